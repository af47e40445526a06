/*
 * Robolectric tests for the TasbihBR widget receiver, run against two placed widgets. Each test
 * resets the receiver's static state, then sends an update broadcast or taps buttons on the first
 * widget. It then checks through assertShown that both widgets show the result.
 */
package fenrono.digitaltasbeeh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TasbihBRTest.Host.class)
public class TasbihBRTest {

    /** The launcher's part: a partial update merges into each shown widget. */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            for (int id : ids) {
                // Reapplying onto the existing view keeps earlier text and click listeners, unlike
                // a full update, which recreates the views.
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
            }
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager host;
    private int[] ids;

    @Before
    public void place() {
        // count and player are static, so they would otherwise carry over between tests.
        TasbihBR.count = 0;
        TasbihBR.player = null;
        // Gives every data source a default MediaInfo so the shadow player can load the sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        host = shadowOf(AppWidgetManager.getInstance(context));
        // A full update replaces the shown views, as after the launcher restarts.
        host.setAlwaysRecreateViewsDuringUpdate(true);
        // Two widgets let each test see that a tap on one updates the other too.
        ids = host.createWidgets(TasbihBR.class, R.layout.main_layout, 2);
    }

    private void tap(int button) {
        host.getViewFor(ids[0]).findViewById(button).performClick();
        // Runs the queued broadcast and widget updates before any assertion reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertShown(int view, String text) {
        for (int id : ids) {
            assertEquals(text, ((TextView) host.getViewFor(id).findViewById(view)).getText().toString());
        }
    }

    @Test
    public void updateBroadcastShowsCountAndWiresButtons() {
        TasbihBR.count = 7;
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(R.id.counter, "Count: 7");
        for (int button : new int[] {R.id.countButton, R.id.refreshButton, R.id.cb_isSound}) {
            // Checks the second widget, whose views the full update recreated, so the listeners
            // must come from that update.
            assertTrue(host.getViewFor(ids[1]).findViewById(button).hasOnClickListeners());
        }
    }

    @Test
    public void countAddsOneAndClicksOnlyWithSound() {
        tap(R.id.countButton);
        assertShown(R.id.counter, "Count: 1");
        assertNull(TasbihBR.player);

        tap(R.id.cb_isSound);
        // Advances the clock so the sound started by the toggle has finished before the count tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(TasbihBR.player.isPlaying());
        tap(R.id.countButton);
        assertShown(R.id.counter, "Count: 2");
        assertShown(R.id.cb_isSound, "Sound/OFF");
        assertTrue(TasbihBR.player.isPlaying());
    }

    @Test
    public void resetStartsCountAgain() {
        tap(R.id.countButton);
        tap(R.id.countButton);
        tap(R.id.refreshButton);
        // The cleared count shows as 000, yet the next tap still starts again from 1.
        assertShown(R.id.counter, "Count: 000");
        tap(R.id.countButton);
        assertShown(R.id.counter, "Count: 1");
    }

    @Test
    public void soundTogglesPlayerAndLabel() {
        tap(R.id.cb_isSound);
        assertTrue(TasbihBR.player.isPlaying());
        assertShown(R.id.cb_isSound, "Sound/OFF");

        tap(R.id.cb_isSound);
        // Turning sound off drops the player rather than only pausing it.
        assertNull(TasbihBR.player);
        assertShown(R.id.cb_isSound, "Sound/ON");
    }
}

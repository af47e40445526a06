/*
 * Keeps a tap counter for a home-screen widget in static fields, so every placed instance shows
 * the same count within one process. onUpdate draws the layout with the current count and points
 * the count, reset and sound buttons at broadcasts back to this provider. onReceive then branches
 * on the broadcast's action to increment, reset or toggle the click sound. Each branch pushes a
 * partial update to all placed instances.
 */
package fenrono.digitaltasbeeh;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.RemoteViews;

public class TasbihBR extends AppWidgetProvider {

    private static final String COUNT_BUTTON = "count_clicked";
    /**
     * Shared by every widget instance and kept only in memory, so it starts again from 0 in a new
     * process.
     */
    public static int count = 0;
    private static final String RESET_BUTTON = "reset_clicked";
    private static final String SOUND_BUTTON = "sound_clicked";
    /**
     * Doubles as the sound switch: non-null means a click plays on each count.
     */
    public static MediaPlayer player;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        final int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this
        // provider
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            // Get the layout for the App Widget and attach on-click listeners
            // to its buttons
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.main_layout);
            // Shows the count with no padding, so a count of 7 reads "Count: 7".
            views.setTextViewText(R.id.counter, "Count: " + count);
            views.setOnClickPendingIntent(R.id.countButton, getPendingSelfIntent(context, COUNT_BUTTON));
            views.setOnClickPendingIntent(R.id.refreshButton, getPendingSelfIntent(context, RESET_BUTTON));
            views.setOnClickPendingIntent(R.id.cb_isSound, getPendingSelfIntent(context, SOUND_BUTTON));

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called first so the standard widget broadcasts still reach onUpdate before the custom
        // actions are checked.
        super.onReceive(context, intent);
        if (COUNT_BUTTON.equals(intent.getAction())) {
            count++;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.main_layout);
            ComponentName thisWidget = new ComponentName(context, TasbihBR.class);

            views.setTextViewText(R.id.counter, "Count: " + count);
            // A partial update of every placed instance keeps the click intents set in onUpdate.
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), views);
            // Stays silent unless the sound toggle has created a player.
            if (player != null)
                player.start();
        } else if (RESET_BUTTON.equals(intent.getAction())) {
            count = 0;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.main_layout);
            ComponentName thisWidget = new ComponentName(context, TasbihBR.class);

            // The reset text differs from the usual format; after one further tap the label reads
            // "Count: 1".
            views.setTextViewText(R.id.counter, "Count: 000");
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), views);
        } else if (SOUND_BUTTON.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.main_layout);
            ComponentName thisWidget = new ComponentName(context, TasbihBR.class);
            views.setTextViewText(R.id.counter, "Count: " + count);
            // Toggle the click sound: a non-null player means sound is on
            if (player != null) {
                // The player is released and then nulled, so the next toggle creates a fresh one
                // instead of reusing a released player.
                player.release();
                player = null;
                // The label names the state that a further tap switches to.
                views.setTextViewText(R.id.cb_isSound, "Sound/ON");
            } else {
                player = MediaPlayer.create(context, R.raw.click);
                views.setTextViewText(R.id.cb_isSound, "Sound/OFF");
                player.start();
            }
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), views);

        }

    }

    /**
     * Request code and flags are both 0, and the three buttons still get distinct PendingIntents
     * because the action is part of intent matching.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

}

/*
 * Home-screen widget with five mood buttons and a line showing the time of the last mood check.
 * The update callback and any received broadcast both rebuild every instance of this widget from
 * scratch. The last mood time is read from default shared preferences.
 */
package com.jalbemex.alive;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.jalbemex.alive.prefs.UserPrefs;
import com.jalbemex.alive.tools.AppUtils;

public class WidgetAlive extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateAll(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // super.onReceive passes update broadcasts on to onUpdate, so those redraw through both
        // paths; every other broadcast redraws all instances through updateWidgets.
        updateWidgets(context);
    }

    private void updateWidgets(Context context) {
        // получим идентификаторы конкретно наших виджетов
        ComponentName widget = new ComponentName(context, WidgetAlive.class);
        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        updateAll(context, wm, wm.getAppWidgetIds(widget));
    }

    private void updateAll(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Any exception is printed and ends the loop, which leaves the remaining widget ids
        // unchanged.
        try{
            // пробежим по всем виджетам
            for (int j : appWidgetIds) {
                // Create the RemoteViews object in code
                RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.widget);

                // Define your OnClickListeners
                setMoodClick(context, widget, 1, R.id.mood_1);
                setMoodClick(context, widget, 2, R.id.mood_2);
                setMoodClick(context, widget, 3, R.id.mood_3);
                setMoodClick(context, widget, 4, R.id.mood_4);
                setMoodClick(context, widget, 5, R.id.mood_5);

                // setting textView
                widget.setTextViewText(R.id.last_mood, formatLastMood(context, UserPrefs.getLong(PreferenceManager.getDefaultSharedPreferences(context), "hLastMoodTime")));

                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(j, widget);
            }
        }
        catch (Exception gex){
            gex.printStackTrace();
        }
    }

    private String formatLastMood(Context context, long moodTime) {
        // -1 marks that no time is recorded and leaves the text empty.
        if (moodTime == -1)
            return "";
        return String.format(context.getString(R.string.last_mood_check), AppUtils.formatRelativeDate(context, moodTime));
    }

    private void setMoodClick(Context context, RemoteViews widget, int value, int viewId) {

        // Intent that opens the app with the chosen mood
        Intent i = new Intent(context, ActivityLogin.class);
        i.putExtra("Mood", value);
        // All five PendingIntents use request code 0, and PendingIntent matching ignores extras,
        // so the distinct actions "1" to "5" keep them separate; without those actions,
        // FLAG_UPDATE_CURRENT would leave every button carrying the last mood value.
        i.setAction(Integer.toString(value));

        PendingIntent pIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        widget.setOnClickPendingIntent(viewId, pIntent);
    }

}

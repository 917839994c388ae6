/*
 * Home-screen widget that draws a garden bitmap from history counts kept in default shared
 * preferences and opens ActivityLogin when tapped. For each widget id, loadWidgetSizes writes the
 * current dimensions into instance fields, and render reads them right after, so those two calls
 * must stay in that order within one iteration. Update callbacks and every other received
 * broadcast both redraw all instances.
 */
package com.jalbemex.alive;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.jalbemex.alive.prefs.UserPrefs;

public class WidgetGarden extends AppWidgetProvider {

    // sizes of the flower area on the widget
    private int maxWidth;
    private int maxHeight;
    private int minWidth;
    private int minHeight;

    /**
     * Set from a resource boolean on each loadWidgetSizes call, so it follows the current
     * configuration.
     */
    private boolean isPortrait = false;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateAll(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        updateWidgets(context);
    }

    private void updateWidgets(Context context) {
        // получим идентификаторы конкретно наших виджетов
        ComponentName widget = new ComponentName(context, WidgetGarden.class);
        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        updateAll(context, wm, wm.getAppWidgetIds(widget));
    }

    private void updateAll(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // initiating garden image
        final FlowerBackground flowerBackground = new FlowerBackground(context);
        float scale = context.getResources().getDisplayMetrics().density;
        try {
            // пробежим по всем виджетам
            for (int j : appWidgetIds) {
                // Create the RemoteViews object in code
                //here you specify the layout for your appwidget
                RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.widget_g);

                loadWidgetSizes(context, j);
                // drawing the flowers
                Bitmap flowers = flowerBackground.render(
                        (int) (scale * (isPortrait ? maxHeight : minHeight)),
                        (int) (scale * (isPortrait ? minWidth : maxWidth)),
                        UserPrefs.getIntArray(PreferenceManager.getDefaultSharedPreferences(context), "History_CntEvTypes"),
                        UserPrefs.getInt(PreferenceManager.getDefaultSharedPreferences(context), "History_CntEvents")
                );
                widget.setImageViewBitmap(R.id.img_garden, flowers);

                // the intent to open the app
                Intent intent = new Intent(context, ActivityLogin.class);
                // With the same intent, request code 0 and FLAG_UPDATE_CURRENT, every instance
                // shares one PendingIntent that opens the app.
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                widget.setOnClickPendingIntent(R.id.img_garden, pIntent);

                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(j, widget);
            }
        }
        catch (Exception gex){
            gex.printStackTrace();
        }

    }

    private void loadWidgetSizes(Context context, int appWidgetId) {
        isPortrait = context.getResources().getBoolean(R.bool.isPort);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);

        // default value
        maxWidth = appWidgetInfo.minWidth;
        minHeight = appWidgetInfo.minHeight;
        maxHeight = appWidgetInfo.minHeight;
        minWidth = appWidgetInfo.minWidth;

        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        // Options count only when they report a positive minimum width; otherwise the provider's
        // declared minimums fill both the min and max fields.
        if ((options != null && options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) > 0)) {
            minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
            minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        } else {
            maxWidth = appWidgetInfo.minWidth;
            maxHeight = appWidgetInfo.minHeight;
            minWidth = appWidgetInfo.minWidth;
            minHeight = appWidgetInfo.minHeight;
        }
        // The fixed 8 and 18 are subtracted after either branch, so a 250 by 110 size becomes 242
        // by 92.
        maxWidth -= 8;
        maxHeight -= 18;
        minWidth -= 8;
        minHeight -= 18;
    }

}

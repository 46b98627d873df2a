/*
 * Builds the home-screen list widget and keeps it refreshed. On each update it gives every placed
 * widget a RemoteViews whose list rows come from WidgetService. Row taps go through one shared
 * template that opens SplashActivity. After all widgets are rebuilt, it tells their lists that the
 * data changed.
 */
package com.pririnor.encyclopedia;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.pririnor.encyclopedia.activity.SplashActivity;
import com.pririnor.encyclopedia.holidays.premium.R;

/**
 * Home-screen widget: the list of the next holidays, served by WidgetService
 */
public class DesktopWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // every placed widget is refreshed, whichever ids the update names
        int[] placedWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, DesktopWidget.class));
        for (int widgetId : placedWidgetIds) {
            Intent serviceIntent = new Intent(context, WidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // Intent equality ignores extras, so putting the whole intent into its data URI makes
            // each widget's intent distinct; otherwise all widgets could share one service factory
            // bound to the first id.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
            views.setRemoteAdapter(R.id.widget, serviceIntent);
            // the rows fill in this intent to open the app
            views.setPendingIntentTemplate(R.id.widget, PendingIntent.getActivity(context, 0,
                    new Intent(context, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
            appWidgetManager.updateAppWidget(widgetId, views);
        }
        // Called once after the loop for all ids, so each list asks its factory for data again;
        // with no placed widgets the loop does nothing and the array is empty.
        appWidgetManager.notifyAppWidgetViewDataChanged(placedWidgetIds, R.id.widget);
    }
}

/*
 * Supplies the rows of the home-screen widget list. Rows are read from the database adapter when
 * the factory is created and each time the data set changes, and they are dropped on destroy. Each
 * row is drawn from the widget list layout, using the text size, text colour and background colour
 * read from default shared preferences. Every row carries a fill-in intent that opens the splash
 * activity.
 */
package com.pririnor.encyclopedia;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.pririnor.encyclopedia.activity.SplashActivity;
import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.fragment.Settings;
import com.pririnor.encyclopedia.holidays.premium.R;

public class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context = null;
    /**
     * Each row holds the description at index 0 and the date text at index 1.
     */
    private String[][] widgetList;

    public WidgetRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
    }

    public void onCreate() {
        // Loads the data right away, so getCount works before the host asks for any refresh.
        onDataSetChanged();
    }

    public void onDataSetChanged() {
        updateWidgetListView();
    }

    private void updateWidgetListView() {
        widgetList = DBAdapter.getInstance().getWidgetData();
    }

    public void onDestroy() {
        widgetList = null;
    }

    /**
     * Valid only between onCreate and onDestroy, because widgetList is null outside that window.
     */
    public int getCount() {
        return widgetList.length;
    }

    public RemoteViews getViewAt(int index) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_list_element);
        int textSize;
        // The preference is stored as a string and parsed here. A value that does not parse, such
        // as "abc", throws, and the catch falls back to the default size resource.
        try {
            textSize = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(Settings.PREF_KEY_WIDGET_TEXT_SIZE, context.getResources().getString(R.string.settings_widget_default_text_size)));
        } catch (Exception e) {
            textSize = Integer.valueOf(context.getResources().getString(R.string.settings_widget_default_text_size));
        }
        remoteView.setTextColor(R.id.widgetBigElementDescriptionTextView, PreferenceManager.getDefaultSharedPreferences(context).getInt(Settings.PREF_KEY_WIDGET_TEXT_COLOUR, context.getResources().getColor(R.color.widget_default_text_colour)));
        remoteView.setTextColor(R.id.widgetBigElementDateTextView, PreferenceManager.getDefaultSharedPreferences(context).getInt(Settings.PREF_KEY_WIDGET_TEXT_COLOUR, context.getResources().getColor(R.color.widget_default_text_colour)));
        remoteView.setTextViewTextSize(R.id.widgetBigElementDateTextView, TypedValue.COMPLEX_UNIT_SP, textSize);
        remoteView.setTextViewTextSize(R.id.widgetBigElementDescriptionTextView, TypedValue.COMPLEX_UNIT_SP, textSize);
        remoteView.setInt(R.id.widget_list_element, "setBackgroundColor", PreferenceManager.getDefaultSharedPreferences(context).getInt(Settings.PREF_KEY_WIDGET_BG_COLOUR, context.getResources().getColor(R.color.widget_default_bg_colour)));
        remoteView.setTextViewText(R.id.widgetBigElementDateTextView, widgetList[index][1]);
        remoteView.setTextViewText(R.id.widgetBigElementDescriptionTextView, widgetList[index][0]);

        // A fill-in intent only works when the hosting collection view has a pending intent
        // template that it can be merged into.
        Intent defineIntent = new Intent(context, SplashActivity.class);
        remoteView.setOnClickFillInIntent(R.id.widget_list_element, defineIntent);

        return remoteView;
    }

    public RemoteViews getLoadingView() {
        // Returning null makes the host show its default loading view.
        return null;
    }

    public int getViewTypeCount() {
        return 1;
    }

    /**
     * The row position doubles as its id; hasStableIds returns false because positions move
     * whenever the data reloads.
     */
    public long getItemId(int position) {
        return position;
    }

    public boolean hasStableIds() {
        return false;
    }
}

/*
 * Places a DesktopWidget through Robolectric's AppWidgetManager shadow and builds WidgetService's
 * list factory for it. Its rows are checked against the next ten system holidays from today, in
 * text size 14. A ListView filled with a prepared row plays the home screen, and clicking it
 * starts SplashActivity. Setting the widget text size to 18 then sends a widget update broadcast,
 * and the rows follow after onDataSetChanged.
 */
package com.pririnor.encyclopedia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.pririnor.encyclopedia.activity.SplashActivity;
import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.entity.Holiday;
import com.pririnor.encyclopedia.fragment.Settings;
import com.pririnor.encyclopedia.holidays.premium.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class WidgetTest extends RunningApp {

    /**
     * A row of the widget's list, as the home screen's adapter makes it
     */
    private static View row(RemoteViewsService.RemoteViewsFactory factory, int index, Context context) {
        // RemoteViews only describe views, and apply inflates them into real ones under a parent
        // made just for this call.
        RemoteViews views = factory.getViewAt(index);
        // Marks the row as a child of a collection, as a host's list adapter does for each row.
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return views.apply(context, new FrameLayout(context));
    }

    private static float textSize(View row) {
        TextView date = (TextView) row.findViewById(R.id.widgetBigElementDateTextView);
        // Converts pixels back to sp; for example, 28 px at a scaled density of 2 gives 14.
        return date.getTextSize() / date.getResources().getDisplayMetrics().scaledDensity;
    }

    @Test
    public void thePlacedWidgetListsTheNextTenHolidaysInTheTextSizeOfTheSettings() {
        Activity activity = launch();
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(DesktopWidget.class, R.layout.widget);
        ListView widget = (ListView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);

        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetService.class)
                .onGetViewFactory(new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        factory.onCreate();
        // The expected rows are system holidays dated today or later, in the order
        // getSystemHolidays returns them, capped at ten and cut to the line after the first
        // newline.
        String today = Holidays.getInstance().getCurrentDatePatternedString();
        List<String> next = new ArrayList<>();
        for (Holiday holiday : DBAdapter.getInstance().getSystemHolidays()) {
            // The dates are compared as strings, which orders them by date only because month
            // comes first, as in the MM.dd dates of the other tests.
            if (holiday.getDate().compareTo(today) >= 0 && next.size() < 10) {
                next.add(holiday.getShortDescription().split("\n")[1]);
            }
        }
        assertEquals(10, factory.getCount());
        assertEquals(1, factory.getViewTypeCount());
        for (int i = 0; i < next.size(); i++) {
            View row = row(factory, i, app);
            assertEquals(next.get(i), ((TextView) row.findViewById(R.id.widgetBigElementDescriptionTextView)).getText().toString());
            assertEquals(14f, textSize(row), 0.1f);
        }

        // the home screen puts the rows into the widget's list and passes the click on to the widget's template
        View first = row(factory, 0, app);
        // Every position gets the same prepared first row, which is all a click on position 0
        // needs.
        widget.setAdapter(new ArrayAdapter<String>(app, 0, next) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return first;
            }
        });
        // The layout pass creates the child views that getChildAt(0) returns.
        widget.layout(0, 0, 320, 480);
        widget.performItemClick(widget.getChildAt(0), 0, 0);
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        openDrawerItem(activity, 8);
        ((ListPreference) ((Settings) fragment(activity)).findPreference(Settings.PREF_KEY_WIDGET_TEXT_SIZE)).setValue("18");
        // The last broadcast is the widget update sent when the text size setting changed.
        Intent update = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(DesktopWidget.class.getName(), update.getComponent().getClassName());
        idle();
        // Called by hand, as a host would after that update, so the factory reads the new size
        // before the row is built again.
        factory.onDataSetChanged();
        assertEquals(18f, textSize(row(factory, 0, app)), 0.1f);
    }
}

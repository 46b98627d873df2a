/*
 * Robolectric tests of navigation through the drawer: the calendar, search, the about screen and
 * exit. They use RunningApp helpers to launch the app, open drawer items, let queued work run and
 * read the shown fragment.
 */
package com.pririnor.encyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.TextView;

import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.entity.Holiday;
import com.pririnor.encyclopedia.fragment.IndexFragmentMaterial;
import com.pririnor.encyclopedia.holidays.premium.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BrowseTest extends RunningApp {

    /**
     * Finds the on-screen cell of the day, failing if the calendar does not show it. It then sends
     * a press and a release at the cell's center and lets the resulting work run.
     */
    private static void tap(CalendarView calendar, Calendar day) {
        Rect bounds = new Rect();
        assertTrue(calendar.getBoundsForDate(day.getTimeInMillis(), bounds));
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, bounds.exactCenterX(), bounds.exactCenterY(), 0));
        }
        idle();
    }

    @Test
    public void pickingADateInTheCalendarOpensTheListAtThatDate() {
        Activity activity = launch();
        openDrawerItem(activity, 1);
        CalendarView calendar = (CalendarView) activity.findViewById(R.id.calendarView);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(calendar.getDate());
        // Picks the 15th, or the 16th when the shown date is already the 15th, so the tap always
        // selects a different day than the current one.
        day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 15 ? 16 : 15);
        tap(calendar, day);

        assertTrue(fragment(activity) instanceof IndexFragmentMaterial);
        String date = new SimpleDateFormat("MM.dd").format(day.getTime());
        // Keeps the records in the map's iteration order; the assertions below rely on that order
        // being by date.
        List<Holiday> records = new ArrayList<>(DBAdapter.getInstance().getRecordsMap().values());
        int position = Holidays.getInstance().getPosition();
        // Together these checks require the position to be the first record dated on or after the
        // picked day, or the last record if none is. For example, with dates 01.01, 05.01, 12.25
        // and a pick of "05.15", the position must be 2.
        assertTrue(records.get(position).getDate().compareTo(date) >= 0 || position == records.size() - 1);
        assertTrue(position == 0 || records.get(position - 1).getDate().compareTo(date) < 0);
    }

    @Test
    public void searchShowsTheHolidaysWhoseTextHoldsTheQuery() {
        Activity activity = launch();
        openDrawerItem(activity, 3);
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("CHRISTMAS");
        idle();
        TextView title = (TextView) activity.findViewById(R.id.holidayNameTextView);
        assertEquals("Christmas Day", title.getText().toString());
        assertEquals(1, ((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.recordsListView)).getAdapter().getItemCount());
    }

    @Test
    public void aboutShowsTheNumberOfHolidaysAndTheVersions() {
        Activity activity = launch();
        openDrawerItem(activity, 10);
        assertEquals("Holidays in the encyclopedia: 14", ((TextView) activity.findViewById(R.id.holidaysAmountTextView)).getText().toString());
        assertEquals("Version 1.0\nRevision 1", ((TextView) activity.findViewById(R.id.aboutVersionCodeTextView)).getText().toString());
        // 14 and 22 are the record count and data version of the bundled data checked in
        // LaunchTest.
        assertEquals("Data version: 22", ((TextView) activity.findViewById(R.id.infoFragmentHolidaysDBInfoTextView)).getText().toString());
        assertTrue(Holidays.getInstance().getFloatingButton().isShown());
    }

    @Test
    public void exitGoesToTheHomeScreen() {
        Activity activity = launch();
        openDrawerItem(activity, 11);
        // The exit item must start an activity in the home category.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}

/*
 * Tests the first start and a later start. The first start loads the bundled data (version 22, 14
 * holidays), opens the list at today's date and opens the drawer. A later start, after the drawer
 * has been used, keeps the drawer closed.
 */
package com.pririnor.encyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pririnor.encyclopedia.activity.IndexActivity;
import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.entity.Holiday;
import com.pririnor.encyclopedia.holidays.premium.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LaunchTest extends RunningApp {

    @Test
    public void firstRunLoadsTheBundledHolidaysAndOpensTheListAtToday() {
        IndexActivity activity = launch();

        assertEquals("Holidays", activity.getTitle().toString());
        assertEquals(22, (int) DBAdapter.getInstance().getDataVersion());
        List<Holiday> records = new ArrayList<>(DBAdapter.getInstance().getRecordsMap().values());
        assertEquals(14, records.size());
        String today = Holidays.getInstance().getCurrentDatePatternedString();
        int first = 0;
        // Finds the first record dated on or after today, stopping at the last index. For example,
        // if today is "12.30" and every date is earlier, first is 13.
        while (first < records.size() - 1 && records.get(first).getDate().compareTo(today) < 0) {
            first++;
        }
        LinearLayoutManager list = (LinearLayoutManager) ((RecyclerView) activity.findViewById(R.id.recordsListView)).getLayoutManager();
        // Either the list starts at that record, or it is scrolled to the end because the
        // remaining records cannot reach the top.
        assertTrue(list.findFirstVisibleItemPosition() == first || list.findLastCompletelyVisibleItemPosition() == records.size() - 1);
        // The card title is the second line of the short description.
        String title = records.get(first).getShortDescription().split("\n")[1];
        assertEquals(title, ((TextView) list.findViewByPosition(first).findViewById(R.id.holidayNameTextView)).getText().toString());

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.drawerList)));
        assertEquals(View.GONE, Holidays.getInstance().getFloatingButton().getVisibility());
    }

    @Test
    public void onceTheDrawerIsUsedTheNextStartKeepsItClosed() {
        openDrawerItem(launch(), 0);
        IndexActivity activity = launch();
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawerLayout)).isDrawerOpen(activity.findViewById(R.id.drawerList)));
        // Relaunching leaves 14 records, so the bundled data is not added a second time.
        assertEquals(14, DBAdapter.getInstance().getDataSize());
    }
}

package com.pririnor.encyclopedia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pririnor.encyclopedia.Constants;
import com.pririnor.encyclopedia.Holidays;
import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.drawer.DrawerItemClickListener;
import com.pririnor.encyclopedia.holidays.premium.R;

/**
 * Base activity: sets up the navigation drawer of the content view and loads the holidays
 */
public class HolidaysActivity extends Activity {

    protected DBAdapter dbAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbAdapter = DBAdapter.getInstance(this);

        // The content view must already hold drawerLayout and drawerList; without it findViewById
        // returns null and setAdapter below throws.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        ListView drawerList = (ListView) findViewById(R.id.drawerList);
        drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_menu_array)));
        drawerList.setOnItemClickListener(new DrawerItemClickListener(drawerLayout, drawerList, this));
        // Holidays keeps the drawer list, so it is reachable outside this activity.
        Holidays.getInstance().setDrawer(drawerList);

        // the records of the holiday list, positioned at today, as the drawer's holiday list loads them
        Holidays.getInstance().setUserHolidaysOnly(false);
        dbAdapter.resetPosition();

        // Opens the drawer only while the property is true; LaunchTest shows that once the drawer
        // is used, the next start keeps it closed.
        if (dbAdapter.getBooleanProperty(Constants.SHOW_DRAWER_ON_STARTUP)) {
            drawerLayout.openDrawer(drawerList);
        }
    }
}

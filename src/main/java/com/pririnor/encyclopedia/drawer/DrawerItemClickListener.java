/*
 * Turns a tap on a navigation drawer row into a screen change: each click runs selectItem, which
 * picks and configures a fragment by row index, swaps it into the activity's fragment container,
 * marks the row checked and closes the drawer. Before choosing, it stores that the drawer need not
 * open on startup and hides the shared floating button, which only the info row shows again.
 * Several rows also set the global user-holidays-only flag and reset the database adapter's
 * position, so the index fragment they open starts afresh. The row at index 11 leaves for the home
 * screen instead of swapping a fragment.
 */
package com.pririnor.encyclopedia.drawer;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pririnor.encyclopedia.Constants;
import com.pririnor.encyclopedia.Holidays;
import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.fragment.CalendarFragment;
import com.pririnor.encyclopedia.fragment.FeedbackFragment;
import com.pririnor.encyclopedia.fragment.FillFeedbackFormFragment;
import com.pririnor.encyclopedia.fragment.HolidaysFragment;
import com.pririnor.encyclopedia.fragment.IndexFragmentMaterial;
import com.pririnor.encyclopedia.fragment.InfoFragment;
import com.pririnor.encyclopedia.fragment.ManageUserHolidays;
import com.pririnor.encyclopedia.fragment.SearchFragmentMaterial;
import com.pririnor.encyclopedia.fragment.Settings;
import com.pririnor.encyclopedia.fragment.adduserholiday.GetDate;
import com.pririnor.encyclopedia.holidays.premium.R;

/**
 * Listener for nav drawer
 */
public class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private Activity activity;
    /**
     * Shared by every listener instance and fetched lazily on the first click from the activity
     * given to the constructor.
     */
    private static DBAdapter dbAdapter = null;

    public DrawerItemClickListener(DrawerLayout drawerLayout, ListView drawerList, Activity activity) {
        mDrawerLayout = drawerLayout;
        mDrawerList = drawerList;
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectItem(position);
    }

    /**
     * Performs actual changing of fragments in main pane after selecting newly selected item
     * in the nav drawer
     *
     * @param position - position of selected item in the nav list
     */
    private void selectItem(int position) {
        // Each fragment branch fills this bundle; the menu number stored in it is one-based
        // because of the increment below.
        Bundle args = new Bundle();
        if (dbAdapter == null) {
            dbAdapter = DBAdapter.getInstance(activity);
        }
        dbAdapter.setProperty(Constants.SHOW_DRAWER_ON_STARTUP, false + "");
        Fragment fragmentToShow;
        // From here position is one-based: the switch undoes the shift with position - 1, while
        // MENU_ITEM_NUMBER receives the shifted value, so the row at index 2 passes 3.
        position++;
        Holidays.getInstance().getFloatingButton().hide();
        switch (position - 1) {
            // Rows 0 and 2 both open the index fragment over all holidays; they differ only in the
            // menu number the fragment receives, 1 versus 3.
            case 0: {
                fragmentToShow = new IndexFragmentMaterial();
                args.putInt(HolidaysFragment.MENU_ITEM_NUMBER, position);
                Holidays.getInstance().setUserHolidaysOnly(false);
                dbAdapter.resetPosition();
                fragmentToShow.setArguments(args);

                break;
            }
            case 1: {
                fragmentToShow = new CalendarFragment();
                args.putInt(HolidaysFragment.MENU_ITEM_NUMBER, position);
                Holidays.getInstance().setUserHolidaysOnly(false);
                fragmentToShow.setArguments(args);

                break;
            }
            case 2: {
                Holidays.getInstance().setUserHolidaysOnly(false);
                dbAdapter.resetPosition();
                fragmentToShow = new IndexFragmentMaterial();
                args.putInt(HolidaysFragment.MENU_ITEM_NUMBER, position);
                fragmentToShow.setArguments(args);

                break;
            }
            case 3: {
                fragmentToShow = new SearchFragmentMaterial();
                args.putInt(HolidaysFragment.MENU_ITEM_NUMBER, position);
                Holidays.getInstance().setUserHolidaysOnly(false);
                dbAdapter.resetPosition();
                fragmentToShow.setArguments(args);

                break;
            }
            case 4: {
                // The resource string is split on semicolons and its third part is used, so it
                // must hold at least three parts or arr[2] throws; the raw-file newline
                // placeholder is then turned into real line separators.
                String[] arr = Holidays.getInstance().getResources().getString(R.string.add_holiday_fragment_title).split(";");

                // Unlike the other rows, this one passes a form heading and a fragment title
                // rather than MENU_ITEM_NUMBER.
                fragmentToShow = new FillFeedbackFormFragment();
                args.putString(FillFeedbackFormFragment.TITLE, arr[2].replace(Constants.NEW_LINE_IN_RAW_FILES_STRING_TEMPLATE, Constants.LINE_SEPARATOR));
                args.putString(HolidaysFragment.FRAGMENT_TITLE, Holidays.getInstance().getResources().getString(R.string.drawer_request_a_holiday));
                fragmentToShow.setArguments(args);

                break;
            }
            case 5: {
                fragmentToShow = new GetDate();
                args.putInt(HolidaysFragment.MENU_ITEM_NUMBER, position);
                fragmentToShow.setArguments(args);

                break;
            }
            // Same index fragment as row 0, but with the user-holidays-only flag set to true, so
            // the list holds just the user's own holidays.
            case 6: {
                fragmentToShow = new IndexFragmentMaterial();
                args.putInt(HolidaysFragment.MENU_ITEM_NUMBER, position);
                Holidays.getInstance().setUserHolidaysOnly(true);
                dbAdapter.resetPosition();
                fragmentToShow.setArguments(args);

                break;
            }
            case 7: {
                fragmentToShow = new ManageUserHolidays();
                args.putInt(HolidaysFragment.MENU_ITEM_NUMBER, position);
                Holidays.getInstance().setUserHolidaysOnly(true);
                fragmentToShow.setArguments(args);

                // A short toast hints at swipe-to-delete as the management screen opens.
                Holidays.getInstance().showText(R.string.manage_user_holidays_swipe_to_delete, Toast.LENGTH_SHORT);
                break;
            }
            case 8: {
                fragmentToShow = new Settings();
                args.putInt(HolidaysFragment.MENU_ITEM_NUMBER, position);
                fragmentToShow.setArguments(args);

                break;
            }
            case 9: {
                fragmentToShow = new FeedbackFragment();
                args.putInt(HolidaysFragment.MENU_ITEM_NUMBER, position);
                fragmentToShow.setArguments(args);

                break;
            }
            case 10: {
                fragmentToShow = new InfoFragment();
                args.putInt(HolidaysFragment.MENU_ITEM_NUMBER, position);
                fragmentToShow.setArguments(args);
                // The only branch that shows the floating button again after it was hidden above.
                Holidays.getInstance().getFloatingButton().show();
                break;
            }
            case 11: {
                // Closes the drawer and sends the home-screen intent, then returns early, so no
                // fragment is replaced and no row is marked checked.
                mDrawerLayout.closeDrawer(mDrawerList);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                return;
            }
            default: {
                // An index with no branch is reported by email and the index fragment over all
                // holidays is shown as a fallback.
                Holidays.getInstance().sendEmail("ALARM!!!! No such menu!!!!. Here we have menu index " + (position - 1));
                fragmentToShow = new IndexFragmentMaterial();
                args.putInt(HolidaysFragment.MENU_ITEM_NUMBER, position);
                Holidays.getInstance().setUserHolidaysOnly(false);
                dbAdapter.resetPosition();
                fragmentToShow.setArguments(args);

            }
        }
        FragmentManager fragmentManager = activity.getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragmentToShow).commit();

        // position - 1 restores the zero-based index of the tapped row for the checked state.
        mDrawerList.setItemChecked(position - 1, true);
        mDrawerLayout.closeDrawer(mDrawerList);
    }
}

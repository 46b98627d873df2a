/*
 * Base for the app's fragments: its onCreateView only sets the activity title and returns null.
 * Subclasses call it first for that effect and then inflate their own views.
 */
package com.pririnor.encyclopedia.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pririnor.encyclopedia.holidays.premium.R;

/**
 * Base fragment class for the application; sets the activity title.
 */
public class HolidaysFragment extends Fragment {

    public static final String FRAGMENT_TITLE = "com.pririnor.encyclopedia.fragment_title";
    public static final String MENU_ITEM_NUMBER = "com.pririnor.encyclopedia.menu_item_number";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String title;
        // getInt returns 0 when the key is absent. A nonzero n picks element n-1 of the drawer
        // menu array (3 gives index 2), while 0 falls back to the FRAGMENT_TITLE string. Arguments
        // must be set before the view is created.
        int menuItemPosition = getArguments().getInt(MENU_ITEM_NUMBER);
        if (menuItemPosition != 0) {
            title = getResources().getStringArray(R.array.drawer_menu_array)[menuItemPosition - 1];
        } else {
            title = getArguments().getString(FRAGMENT_TITLE);
        }
        getActivity().setTitle(title);
        return null;
    }
}

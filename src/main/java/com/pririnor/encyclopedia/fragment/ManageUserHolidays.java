/*
 * Lists the user's own holidays from DBAdapter in a DynamicListView that supports swipe-to-delete
 * with undo. UserHolidaysAdapter renders each row and is wrapped in a SimpleSwipeUndoAdapter. When
 * a swipe is confirmed, the dismiss callback calls remove, which deletes the holiday from the
 * adapter and the database and then reloads the user records. Tapping a row instead opens the
 * GetDate fragment with that holiday, starting the edit flow.
 */
package com.pririnor.encyclopedia.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.entity.Holiday;
import com.pririnor.encyclopedia.fragment.adduserholiday.AbstractAddHolidayFragment;
import com.pririnor.encyclopedia.fragment.adduserholiday.GetDate;
import com.pririnor.encyclopedia.holidays.premium.R;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.SimpleSwipeUndoAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class ManageUserHolidays extends HolidaysFragment {

    private DBAdapter dbAdapter;

    public ManageUserHolidays() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View fragment = inflater.inflate(R.layout.manage_user_records, container, false);

        DynamicListView lv = (DynamicListView) fragment.findViewById(R.id.user_records);

        // Uses the no-argument getInstance, while the other fragments pass the activity.
        dbAdapter = DBAdapter.getInstance();

        // Declared final because the dismiss callback below refers to it.
        final UserHolidaysAdapter adapter = new UserHolidaysAdapter(dbAdapter.getUserHolidays());
        SimpleSwipeUndoAdapter swipeUndoAdapter = new SimpleSwipeUndoAdapter(adapter, getActivity(),
                new OnDismissCallback() {
                    /**
                     * Called when an item is dismissed
                     */
                    @Override
                    public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
                        // Positions come sorted in descending order, so removing one never shifts
                        // an index still to be removed; with [4,1], item 4 goes first and item 1
                        // is still at index 1.
                        for (int position : reverseSortedPositions) {
                            adapter.remove(position);
                        }
                    }
                });
        // Links the undo wrapper to the list view whose rows it manages.
        swipeUndoAdapter.setAbsListView(lv);
        lv.setAdapter(swipeUndoAdapter);
        // Turns on swiping rows away with the undo row that getUndoView supplies.
        lv.enableSimpleSwipeUndo();
        return fragment;
    }

    public class UserHolidaysAdapter extends ArrayAdapter<Holiday> implements UndoAdapter {

        /**
         * Kept alongside the list given to ArrayAdapter so getItem reads positions straight from
         * it.
         */
        private List<Holiday> userHolidays;

        public UserHolidaysAdapter(List<Holiday> userHolidays) {
            super(getActivity(), android.R.layout.simple_list_item_1, userHolidays);
            this.userHolidays = userHolidays;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled through convertView; a new one is inflated only when none is
                // offered.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.manage_user_records_list_element, null);
            }
            final Holiday holiday = getItem(position);

            TextView holidayDate = (TextView) convertView.findViewById(R.id.manage_user_holidays_holiday_date);
            TextView holidayTitle = (TextView) convertView.findViewById(R.id.manage_user_holidays_holiday_title);

            LinearLayout holidayArea = (LinearLayout) convertView.findViewById(R.id.manage_user_holidays_holiday_area);

            holidayDate.setText(getHolidayDate(holiday));
            holidayTitle.setText(holiday.getShortDescription());

            holidayArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GetDate firstStepToEditFragment = new GetDate();
                    Bundle data = new Bundle();
                    // The holiday is passed under HOLIDAY, and FRAGMENT_TITLE supplies the edit
                    // title because no menu item number is set.
                    data.putSerializable(AbstractAddHolidayFragment.HOLIDAY, holiday);
                    data.putString(HolidaysFragment.FRAGMENT_TITLE, getResources().getString(R.string.title_edit_my_holiday));
                    firstStepToEditFragment.setArguments(data);

                    FragmentManager fragmentManager =
                            getActivity().getFragmentManager();
                    // replace discards this list screen without adding a back-stack entry.
                    fragmentManager.beginTransaction()
                            .replace(R.id.fragmentContainer, firstStepToEditFragment)
                            .commit();
                }
            });

            return convertView;
        }

        @Override
        public Holiday getItem(int position) {
            return userHolidays.get(position);
        }

        @Override
        public void remove(Holiday holiday) {
            // The adapter is updated first; then the holiday is deleted from the database and the
            // user records are reloaded through initUserRecords.
            super.remove(holiday);
            dbAdapter.deleteUserHoliday(holiday);
            dbAdapter.initUserRecords();
        }

        /**
         * Formats a "month.day" date as the day followed by the full month name.
         */
        private String getHolidayDate(Holiday holiday) {
            Calendar c = Calendar.getInstance();
            String date = holiday.getDate();

            // split takes a regex in which a bare dot matches any character, so the dot is quoted;
            // "3.8" gives ["3","8"].
            String[] data = date.split(Pattern.quote("."));

            // Calendar months are zero-based, so month 3 becomes index 2 (March); the current year
            // is kept.
            c.set(c.get(Calendar.YEAR), Integer.valueOf(data[0]) - 1, Integer.valueOf(data[1]));

            // The day text is returned as stored, so "3.08" shows "08" followed by the month name
            // in the default locale, e.g. "08 March" in English. A non-numeric part makes
            // Integer.valueOf throw NumberFormatException.
            return data[1] + " " + c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());

        }

        public void remove(int position) {
            // Resolves the position to its holiday first, so remove(Holiday) has the object for
            // the database deletion.
            remove(getItem(position));
        }

        @NonNull
        @Override
        public View getUndoView(final int position, final View convertView, @NonNull final ViewGroup parent) {
            // A fresh row is inflated on every call rather than reusing convertView; it shows the
            // undo text and puts the deleted message where the date normally goes.
            View wholeRow = getActivity().getLayoutInflater().inflate(R.layout.manage_user_records_list_element, null);
            View undoTextView = wholeRow.findViewById(R.id.manage_user_holidays_undo_text);
            undoTextView.setVisibility(View.VISIBLE);
            TextView holidayDate = (TextView) wholeRow.findViewById(R.id.manage_user_holidays_holiday_date);
            holidayDate.setText(R.string.manage_user_holidays_deleted_text);

            wholeRow.setBackgroundColor(0xFFA5D6A7);
            return wholeRow;
        }

        @NonNull
        @Override
        public View getUndoClickView(@NonNull final View view) {
            // Returning the whole undo row makes a tap anywhere on it trigger the undo.
            return view;
        }
    }
}

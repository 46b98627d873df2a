/*
 * Shows a calendar and, when the user picks a day other than the one last selected, switches the
 * main pane to the holiday index starting at that day. The picked date is formatted twice: as
 * month.day.year text to detect a real change, and in the database pattern to move the database
 * adapter's position before the index fragment is created. It then marks the first drawer row
 * checked so the drawer matches the index screen.
 */
package com.pririnor.encyclopedia.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import com.pririnor.encyclopedia.Constants;
import com.pririnor.encyclopedia.Holidays;
import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.holidays.premium.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarFragment extends HolidaysFragment {

    private CalendarView mCalendar = null;
    private String selectedDate;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragment = inflater.inflate(R.layout.calendar, container, false);

        mCalendar = (CalendarView) fragment.findViewById(R.id.calendarView);

        mContext = getActivity().getBaseContext();
        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");
        // Starts from the calendar's shown date, so a callback for that same day does not open the
        // index.
        selectedDate = sdf.format(mCalendar.getDate());

        mCalendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");
                // the picked day comes as the arguments: getDate() keeps the first date on API 21+
                Calendar pickedDate = new GregorianCalendar(year, month, dayOfMonth);
                // Month is zero-based both in the callback and in GregorianCalendar, so month 0,
                // day 5 formats as 01.05 followed by the four-digit year.
                String currentDate = sdf.format(pickedDate.getTime());
                // Only a change of day gets past this check; picking the same day again leaves the
                // screen as it is.
                if (!selectedDate.equals(currentDate)) {
                    selectedDate = currentDate;

                    SimpleDateFormat dbDateFormat = new SimpleDateFormat(Constants.DATE_FORMATTER_PATTERN);
                    String dbDate = dbDateFormat.format(pickedDate.getTime());

                    // Open the index fragment positioned at the selected date
                    DBAdapter dbAdapter = DBAdapter.getInstance(mContext);
                    // Passing the date moves the adapter's position there, so the index fragment
                    // created next opens at that day.
                    dbAdapter.resetPosition(dbDate);
                    Fragment fragmentToShow = new IndexFragmentMaterial();
                    Bundle args = new Bundle();
                    // Titles the index with the first drawer menu entry and checks drawer row 0 to
                    // match; no MENU_ITEM_NUMBER is passed here.
                    args.putString(FRAGMENT_TITLE, getResources().getStringArray(R.array.drawer_menu_array)[0]);
                    Holidays.getInstance().getDrawer().setItemChecked(0, true);
                    fragmentToShow.setArguments(args);
                    FragmentManager fragmentManager = Holidays.getInstance().getActivity().getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragmentToShow).commit();
                }
            }
        });
        return fragment;
    }
}

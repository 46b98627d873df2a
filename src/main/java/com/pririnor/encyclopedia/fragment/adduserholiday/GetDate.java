/*
 * First wizard step: it shows the holiday's month and day in a date picker and saves the chosen
 * date as a string. assignElements preselects a date that is already stored. The stepProcessor
 * formats the picker's date with Constants.DATE_FORMATTER_PATTERN into holiday, and the next
 * button runs that check before opening GetShortDescription.
 */
package com.pririnor.encyclopedia.fragment.adduserholiday;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import com.pririnor.encyclopedia.Constants;
import com.pririnor.encyclopedia.holidays.premium.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GetDate extends AbstractAddHolidayFragment {

    private DatePicker datePicker;
    private Button dateNextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.add_holiday_get_date, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        return fragment;
    }

    @Override
    public void assignElements() {
        dateNextButton = (Button) fragment.findViewById(R.id.add_holiday_date_next_button);
        datePicker = (DatePicker) fragment.findViewById(R.id.add_holiday_date_picker);

        if (holiday.getDate() != null) {
            // The stored date is split on dots, with the first part read as a 1-based month and
            // the second as the day, while the year is always the current one. For example,
            // "03.08" gives month index 2 and day 8.
            String[] holidayDate = holiday.getDate().split("\\.");
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.getInstance().get(Calendar.YEAR), Integer.valueOf(holidayDate[0]) - 1, Integer.valueOf(holidayDate[1]));

            datePicker.getCalendarView().setDate(calendar.getTimeInMillis());
        }
    }

    @Override
    public void assignFunctionalBlocks() {
        stepProcessor = new StepProcessor() {
            @Override
            public boolean processData() {
                // Reads the same calendar view that assignElements set, so an untouched picker
                // saves the preselected date.
                Date date = new Date(datePicker.getCalendarView().getDate());
                SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMATTER_PATTERN);
                String dbDate = sdf.format(date);

                holiday.setDate(dbDate);

                return true;
            }
        };

        dateNextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToNextStep();
                    }
                }
        );
    }

    /**
     * Swaps in the next step through the activity's FragmentManager, carrying the holiday and the
     * wizard title in its arguments.
     */
    protected void nextStep() {
        GetShortDescription nextFragment = new GetShortDescription();
        Bundle args = new Bundle();
        args.putSerializable(HOLIDAY, holiday);
        args.putString(FRAGMENT_TITLE, getArguments().getString(FRAGMENT_TITLE));
        nextFragment.setArguments(args);
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.fragmentContainer, nextFragment).commit();
    }

    /**
     * As the first step it has no earlier step to show, so this does nothing.
     */
    protected void previousStep() {
    }
}

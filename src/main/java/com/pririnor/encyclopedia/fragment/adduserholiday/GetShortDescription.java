/*
 * Second wizard step, where the user types the holiday's short description. The EditText is filled
 * from holiday. The stepProcessor copies the text back only when it is not empty; otherwise it
 * shows a short toast and keeps the user on this step. The next button opens GetFullDescription
 * and the back button opens GetDate, both through Holidays.replaceFragment with holiday and the
 * wizard title in their arguments.
 */
package com.pririnor.encyclopedia.fragment.adduserholiday;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pririnor.encyclopedia.Holidays;
import com.pririnor.encyclopedia.holidays.premium.R;

public class GetShortDescription extends AbstractAddHolidayFragment {

    private EditText shortDescEditText;
    private Button shortDescBackButton;
    private Button shortDescNextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.add_holiday_short_descr, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        return fragment;
    }

    @Override
    public void assignElements() {
        shortDescEditText = (EditText) fragment.findViewById(R.id.add_holiday_short_name_edit_text);
        shortDescBackButton = (Button) fragment.findViewById(R.id.add_holiday_short_desc_back_button);
        shortDescNextButton = (Button) fragment.findViewById(R.id.add_holiday_short_desc_next_button);
        // Prefills the field when an existing holiday is edited or the user returns from a later
        // step.
        shortDescEditText.setText(holiday.getShortDescription());
    }

    @Override
    public void assignFunctionalBlocks() {
        stepProcessor = new StepProcessor() {
            @Override
            public boolean processData() {
                boolean isValid = false;

                // An empty field returns false and leaves the stored description alone, so
                // goToNextStep stays here. Text made only of spaces counts as not empty.
                if (!shortDescEditText.getText().toString().isEmpty()) {
                    holiday.setShortDescription(shortDescEditText.getText().toString());
                    isValid = true;
                } else {
                    Holidays.getInstance().showText(R.string.add_holiday_short_desc_validation_error, Toast.LENGTH_SHORT);
                }

                return isValid;
            }
        };

        shortDescNextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToNextStep();
                    }
                }
        );

        shortDescBackButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        returnToPreviousStep();
                    }
                }
        );
    }

    /**
     * Runs only after processData returned true, so holiday already carries the typed text.
     */
    protected void nextStep() {
        GetFullDescription nextFragment = new GetFullDescription();
        Bundle args = new Bundle();
        args.putSerializable(HOLIDAY, holiday);
        args.putString(FRAGMENT_TITLE, getArguments().getString(FRAGMENT_TITLE));
        Holidays.getInstance().replaceFragment(nextFragment, args);
    }

    /**
     * Going back skips processData, so an edit made here is not saved into holiday before GetDate
     * opens.
     */
    protected void previousStep() {
        GetDate previousFragment = new GetDate();
        Bundle args = new Bundle();
        args.putSerializable(HOLIDAY, holiday);
        args.putString(FRAGMENT_TITLE, getArguments().getString(FRAGMENT_TITLE));
        Holidays.getInstance().replaceFragment(previousFragment, args);
    }
}

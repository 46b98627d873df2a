/*
 * Third wizard step, where the user types the holiday's full description. The EditText is filled
 * from holiday, and the stepProcessor copies its text back only when it is not empty; otherwise it
 * shows a short toast and keeps the user on this step. The next button opens GetPreviewImage and
 * the back button opens GetShortDescription. Both pass holiday and the wizard title through
 * Holidays.replaceFragment.
 */
package com.pririnor.encyclopedia.fragment.adduserholiday;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.Toast;

import com.pririnor.encyclopedia.Holidays;
import com.pririnor.encyclopedia.holidays.premium.R;

public class GetFullDescription extends AbstractAddHolidayFragment {

    private Button fullDescNextButton;
    private Button fullDescBackButton;
    private TableRow fullDescTableRow;
    private EditText fullDescEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.add_holiday_full_descr, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        return fragment;
    }

    @Override
    public void assignElements() {
        fullDescNextButton = (Button) fragment.findViewById(R.id.add_holiday_full_desc_next_button);
        fullDescBackButton = (Button) fragment.findViewById(R.id.add_holiday_full_desc_back_button);
        fullDescEditText = (EditText) fragment.findViewById(R.id.add_holiday_full_desc_edit_text);
        // Prefills the field when an existing holiday is edited or the user comes back from a
        // later step.
        fullDescEditText.setText(holiday.getFullDescription());
        fullDescTableRow = (TableRow) fragment.findViewById(R.id.add_holiday_full_desc_table_row);
    }

    @Override
    public void assignFunctionalBlocks() {
        stepProcessor = new StepProcessor() {
            @Override
            public boolean processData() {
                boolean isValid = false;

                // An empty field returns false and leaves the stored description untouched, so
                // goToNextStep does not advance. Text made only of spaces counts as not empty and
                // passes.
                if (!fullDescEditText.getText().toString().isEmpty()) {
                    holiday.setFullDescription(fullDescEditText.getText().toString());
                    isValid = true;
                } else {
                    Holidays.getInstance().showText(R.string.add_holiday_full_desc_validation_error, Toast.LENGTH_SHORT);
                }

                return isValid;
            }
        };

        fullDescNextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToNextStep();
                    }
                }
        );

        fullDescBackButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        returnToPreviousStep();
                    }
                }
        );
    }

    /**
     * Runs only after processData returned true, so holiday already holds the text from the field.
     */
    protected void nextStep() {
        GetPreviewImage nextFragment = new GetPreviewImage();
        Bundle args = new Bundle();
        args.putSerializable(HOLIDAY, holiday);
        args.putString(FRAGMENT_TITLE, getArguments().getString(FRAGMENT_TITLE));
        Holidays.getInstance().replaceFragment(nextFragment, args);
    }

    /**
     * Going back skips processData, so text changed here is not written into holiday before
     * GetShortDescription opens.
     */
    protected void previousStep() {
        GetShortDescription previousFragment = new GetShortDescription();
        Bundle args = new Bundle();
        args.putSerializable(HOLIDAY, holiday);
        args.putString(FRAGMENT_TITLE, getArguments().getString(FRAGMENT_TITLE));
        Holidays.getInstance().replaceFragment(previousFragment, args);
    }
}

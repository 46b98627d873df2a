/*
 * Base for the steps of a wizard that builds or edits a user holiday. onCreateView takes the
 * Holiday from the arguments, or makes a new one of type USER, and then calls assignElements and
 * assignFunctionalBlocks, which each step overrides to find its views and to set stepProcessor and
 * its click handlers. goToNextStep calls nextStep only when stepProcessor.processData returns
 * true, while returnToPreviousStep goes back with no check. getBitmap decodes a picked image for
 * the image steps.
 */
package com.pririnor.encyclopedia.fragment.adduserholiday;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pririnor.encyclopedia.Holidays;
import com.pririnor.encyclopedia.entity.Holiday;
import com.pririnor.encyclopedia.fragment.HolidaysFragment;

import java.io.FileDescriptor;
import java.io.IOException;

public abstract class AbstractAddHolidayFragment extends HolidaysFragment {

    /**
     * Bundle key under which every step passes the holiday it is editing to the step it opens.
     */
    public static final String HOLIDAY = "com.pririnor.holidays.addholiday.holiday";
    protected View fragment;
    protected Holiday holiday;
    /**
     * Default check that always passes, so a step that does not replace it in
     * assignFunctionalBlocks always moves on.
     */
    protected StepProcessor stepProcessor = new StepProcessor() {
        @Override
        public boolean processData() {
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A holiday stored in the arguments wins, and a new one is made only when there is none.
        if (getArguments() != null && getArguments().getSerializable(HOLIDAY) != null) {
            holiday = (Holiday) (getArguments().getSerializable(HOLIDAY));
        } else {
            holiday = new Holiday();
            holiday.setType(Holiday.TYPE.USER);
        }

        // Runs after holiday is set because subclasses read its fields to fill their views.
        // Subclasses must inflate fragment before calling this method.
        assignElements();
        assignFunctionalBlocks();

        return null;
    }

    protected boolean validateStep() {
        return stepProcessor.processData();
    }

    protected void goToNextStep() {
        if (validateStep()) {
            nextStep();
        }
    }

    protected void returnToPreviousStep() {
        previousStep();
    }

    protected abstract void assignElements();

    protected abstract void assignFunctionalBlocks();

    protected abstract void nextStep();

    protected abstract void previousStep();

    /**
     * Returns null when the Uri cannot be opened or decoded. An IOException is also reported
     * through sendEmail, but a SecurityException is not.
     */
    public Bitmap getBitmap(Uri uri) {
        Bitmap image;
        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    getActivity().getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves the
            // decoded image's memory. Dithering softens the lost colour depth.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;
            image = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            parcelFileDescriptor.close();
        } catch (IOException e) {
            Holidays.getInstance().sendEmail(e);
            image = null;
        } catch (SecurityException e) {
            image = null;
        }
        return image;
    }
}

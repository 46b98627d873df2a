/*
 * Last wizard step: it lets the user pick the full-size image and then saves the holiday. A picked
 * image comes back in onActivityResult. It is decoded with getBitmap, scaled and written by
 * ImageConverter, and its path is stored in holiday with a "file:" prefix, after which the old
 * file is deleted. The finish button has no check of its own and always calls
 * finishCreatingHoliday. That method inserts or updates the holiday through DBAdapter and shows
 * the holiday list.
 */
package com.pririnor.encyclopedia.fragment.adduserholiday;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pririnor.encyclopedia.Holidays;
import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.fragment.IndexFragmentMaterial;
import com.pririnor.encyclopedia.holidays.premium.R;

import java.io.File;
import java.io.IOException;

public class GetFullImage extends AbstractAddHolidayFragment {

    /**
     * Request code given to ImagePickerListener and matched in onActivityResult. It differs from
     * the preview step's code of 1.
     */
    private static final int LOAD_FULL_IMAGE_RESULTS = 2;
    private TextView infoText;
    private Button fullImageSelectImageButton;
    private Button fullImageBackButton;
    private Button fullImageFinishButton;

    private DBAdapter dbAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.add_holiday_full_image, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        // Used only in finishCreatingHoliday.
        dbAdapter = DBAdapter.getInstance();

        return fragment;
    }

    @Override
    public void assignElements() {
        fullImageFinishButton = (Button) fragment.findViewById(R.id.add_holiday_select_full_image_next_button);
        fullImageBackButton = (Button) fragment.findViewById(R.id.add_holiday_select_full_image_back_button);
        infoText = (TextView) fragment.findViewById(R.id.AddUserHolidayFullImageInfoText);
        fullImageSelectImageButton = (Button) fragment.findViewById(R.id.add_holiday_select_full_image_button);

        // An existing image is shown as the button background in place of the button text.
        if (holiday.getImageName() != null) {
            fullImageSelectImageButton.setBackground(getButtonBackground(holiday.getImageName()));
            fullImageSelectImageButton.setText("");
        }
    }

    @Override
    public void assignFunctionalBlocks() {
        // The listener gets this fragment and the same request code that onActivityResult checks.
        fullImageSelectImageButton.setOnClickListener(
                new ImagePickerListener(this, LOAD_FULL_IMAGE_RESULTS)
        );

        // No stepProcessor is set in this step, so the base one returns true and finishing is
        // never blocked, even without an image.
        fullImageFinishButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToNextStep();
                    }
                }
        );

        fullImageBackButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        returnToPreviousStep();
                    }
                }
        );
    }

    protected void nextStep() {
        finishCreatingHoliday();
    }

    protected void previousStep() {
        GetPreviewImage previousFragment = new GetPreviewImage();
        Bundle args = new Bundle();
        args.putSerializable(HOLIDAY, holiday);
        args.putString(FRAGMENT_TITLE, getArguments().getString(FRAGMENT_TITLE));
        Holidays.getInstance().replaceFragment(previousFragment, args);
    }

    private void finishCreatingHoliday() {
        // A holiday without an id has never been saved and is inserted. One with an id is updated,
        // and its notification dates are updated too when notifications are enabled.
        if (holiday.getId() == null) {
            dbAdapter.insertUserHoliday(holiday);
        } else {
            dbAdapter.update(holiday);
            if (holiday.isNotificationEnabled()) {
                dbAdapter.updateHolidayNotificationsDate(holiday);
            }
        }

        // Both adapter calls run before the list fragment is built. The list then opens as menu
        // item 0 with the holiday list title.
        dbAdapter.initAllRecords();
        dbAdapter.resetPosition();

        IndexFragmentMaterial indexFragment = new IndexFragmentMaterial();
        Bundle args = new Bundle();
        args.putInt(MENU_ITEM_NUMBER, 0);
        args.putString(FRAGMENT_TITLE, getResources().getString(R.string.drawer_holiday_list));
        indexFragment.setArguments(args);
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.fragmentContainer, indexFragment).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case LOAD_FULL_IMAGE_RESULTS:
                // A cancelled pick or a result without data leaves holiday and the button as they
                // were.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri pickedImage = data.getData();

                    Bitmap image = getBitmap(pickedImage);
                    if (image == null) {
                        infoText.setText(R.string.add_holidays_cant_get_image_uri_error_text);
                    } else {
                        String newImagePath;
                        try {
                            newImagePath = ImageConverter.convertImage(image);
                        } catch (IOException e) {
                            Holidays.getInstance().sendEmail(e);
                            // If the file cannot be written, the error is reported and holiday
                            // keeps its previous image.
                            return;
                        }

                        // delete previous image
                        if (holiday.getImageName() != null) {
                            // The old file is deleted only after the new one is written, so a
                            // failed conversion never loses the current image. The "file:" prefix
                            // is stripped to get a plain path.
                            deletePreviousImageFile(holiday.getImageName().replace("file:", ""));
                        }

                        // The "file:" prefix is added here, and getButtonBackground and the delete
                        // step strip it again.
                        holiday.setImageName("file:" + newImagePath);
                        fullImageSelectImageButton.setBackground(getButtonBackground(holiday.getImageName()));
                        fullImageSelectImageButton.setText("");
                    }
                }
                break;
        }
    }

    /**
     * A missing file is skipped, and the result of delete is ignored.
     */
    private void deletePreviousImageFile(String imageName) {
        File previousImage = new File(imageName);
        if (previousImage.exists()) {
            previousImage.delete();
        }
    }

    @NonNull
    private Drawable getButtonBackground(String imageName) {
        return Drawable.createFromPath(imageName.replace("file:", ""));
    }
}

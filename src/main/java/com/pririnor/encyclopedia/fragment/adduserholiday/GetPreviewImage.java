/*
 * Fourth wizard step, where the user picks the holiday's preview image. The picked image comes
 * back in onActivityResult and is decoded with getBitmap. ImageConverter then scales it and writes
 * it to a new file, whose path is stored in holiday with a "file:" prefix while the earlier file
 * is deleted. The next button opens GetFullImage and the back button opens GetFullDescription,
 * each passing holiday and the wizard title through Holidays.replaceFragment.
 */
package com.pririnor.encyclopedia.fragment.adduserholiday;

import android.app.Activity;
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
import com.pririnor.encyclopedia.holidays.premium.R;

import java.io.File;
import java.io.IOException;

public class GetPreviewImage extends AbstractAddHolidayFragment {

    /**
     * Request code given to ImagePickerListener and matched in onActivityResult. It is kept apart
     * from the full-image step's code of 2.
     */
    private static final int LOAD_PREVIEW_IMAGE_RESULTS = 1;
    private Button previewImageSelectImageButton;
    private TextView infoText;
    private Button previewImageNextButton;
    private Button previewImageBackButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.add_holiday_preview_image, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        return fragment;
    }

    @Override
    public void assignElements() {
        previewImageNextButton = (Button) fragment.findViewById(R.id.add_holiday_select_preview_image_next_button);
        previewImageBackButton = (Button) fragment.findViewById(R.id.add_holiday_select_preview_image_back_button);
        infoText = (TextView) fragment.findViewById(R.id.AddUserHolidayPreviewImageInfoText);
        previewImageSelectImageButton = (Button) fragment.findViewById(R.id.add_holiday_select_preview_image_button);

        // A holiday that already has a preview image shows it as the button background in place of
        // the text.
        if (holiday.getPreviewImageName() != null) {
            previewImageSelectImageButton.setBackground(getButtonBackground(holiday.getPreviewImageName()));
            previewImageSelectImageButton.setText("");
        }
    }

    @Override
    public void assignFunctionalBlocks() {
        // The listener gets this fragment and the same request code that onActivityResult checks.
        previewImageSelectImageButton.setOnClickListener(
                new ImagePickerListener(this, LOAD_PREVIEW_IMAGE_RESULTS)
        );

        previewImageBackButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        returnToPreviousStep();
                    }
                }
        );

        // No stepProcessor is set in this step, so the base one returns true and the user can move
        // on without choosing an image.
        previewImageNextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToNextStep();
                    }
                }
        );
    }

    protected void nextStep() {
        GetFullImage nextFragment = new GetFullImage();
        Bundle args = new Bundle();
        args.putSerializable(HOLIDAY, holiday);
        args.putString(FRAGMENT_TITLE, getArguments().getString(FRAGMENT_TITLE));
        Holidays.getInstance().replaceFragment(nextFragment, args);
    }

    protected void previousStep() {
        GetFullDescription previousFragment = new GetFullDescription();
        Bundle args = new Bundle();
        args.putSerializable(HOLIDAY, holiday);
        args.putString(FRAGMENT_TITLE, getArguments().getString(FRAGMENT_TITLE));
        Holidays.getInstance().replaceFragment(previousFragment, args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case LOAD_PREVIEW_IMAGE_RESULTS:
                // A cancelled pick or a result without data changes nothing.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri pickedImage = data.getData();

                    Bitmap image = getBitmap(pickedImage);
                    if (image == null) {
                        // Decoding failed, so the user sees an error text and the stored image
                        // stays as it was.
                        infoText.setText(R.string.add_holidays_cant_get_image_uri_error_text);
                    } else {
                        String newImagePath;
                        try {
                            newImagePath = ImageConverter.convertImage(image);
                        } catch (IOException e) {
                            Holidays.getInstance().sendEmail(e);
                            // On a write failure the error is reported and the previous preview
                            // image is kept.
                            return;
                        }

                        // delete previous image
                        if (holiday.getPreviewImageName() != null) {
                            // Deleting only after the new file exists means a failed conversion
                            // never loses the current image. The "file:" prefix is stripped to get
                            // a plain path.
                            deletePreviousImageFile(holiday.getPreviewImageName().replace("file:", ""));
                        }

                        // The "file:" prefix added here is removed again by getButtonBackground
                        // and the delete step.
                        holiday.setPreviewImageName("file:" + newImagePath);
                        previewImageSelectImageButton.setBackground(getButtonBackground(holiday.getPreviewImageName()));
                        previewImageSelectImageButton.setText("");
                    }
                }
                break;
        }
    }

    @NonNull
    private Drawable getButtonBackground(String imageName) {
        return Drawable.createFromPath(imageName.replace("file:", ""));
    }

    /**
     * A path with no file behind it is skipped, and the result of delete is ignored.
     */
    private void deletePreviousImageFile(String imageName) {
        File previousImage = new File(imageName);
        if (previousImage.exists()) {
            previousImage.delete();
        }
    }
}

package com.pririnor.encyclopedia.fragment.adduserholiday;

import android.app.Fragment;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * Asks the user's gallery app for an image; it comes back to the fragment's onActivityResult with the request code
 */
public class ImagePickerListener implements View.OnClickListener {

    private final Fragment fragment;
    private final int requestCode;

    public ImagePickerListener(Fragment fragment, int requestCode) {
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        // The picked image comes back as the data URI of the result intent; a cancelled pick
        // returns RESULT_CANCELED.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Started from the fragment, so the result reaches the fragment's onActivityResult; the
        // request code must differ from its other requests.
        fragment.startActivityForResult(intent, requestCode);
    }
}

/*
 * Scales a bitmap to the screen width minus 2 pixels while keeping its aspect ratio. It writes the
 * result as a JPEG file into the internal resource folder and returns the file's absolute path.
 * Write errors reach the caller as IOException.
 */
package com.pririnor.encyclopedia.fragment.adduserholiday;

import android.graphics.Bitmap;

import com.pririnor.encyclopedia.Constants;
import com.pririnor.encyclopedia.Holidays;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ImageConverter {

    public static String convertImage(Bitmap imageBitmap) throws IOException {
        int newWidth = getScreenWidth();
        int newHeight = getScaledHeight(imageBitmap, newWidth);

        Bitmap resized = Bitmap.createScaledBitmap(imageBitmap, newWidth, newHeight, true);

        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting. The whole file is built in memory before it is
        // written.
        resized.compress(Bitmap.CompressFormat.JPEG, 100, blob);
        byte[] bitmapData = blob.toByteArray();

        File resourceFolder = new File(Constants.INTERNAL_RESOURCE_FOLDER_PATH);
        if (!resourceFolder.exists()) {
            resourceFolder.mkdir();
        }

        // A random UUID name keeps a new file from overwriting an earlier image. The file is given
        // no extension.
        File newImage = new File(resourceFolder, UUID.randomUUID().toString());
        FileOutputStream fos = new FileOutputStream(newImage);
        try {
            fos.write(bitmapData);
        } finally {
            fos.close();
        }

        return newImage.getAbsolutePath();
    }

    /**
     * Keeps the source aspect ratio. For a 2000x1000 bitmap and a width of 1078, coef is 2000 /
     * 1078 and the height is 1000 / coef = 539, truncated toward zero.
     */
    private static int getScaledHeight(Bitmap imageBitmap, int newWidth) {
        double srcHeight = imageBitmap.getHeight();
        double srcWidth = imageBitmap.getWidth();
        double coef = srcWidth / newWidth;

        return (int) (srcHeight / coef);
    }

    private static int getScreenWidth() {
        return Holidays.getInstance().getResources().getDisplayMetrics().widthPixels - 2;
    }
}

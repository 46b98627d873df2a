/*
 * Background thread that reloads the bundled holiday data when the database looks unusable, then
 * opens the index screen. When the last download is flagged as failed or there are no system
 * holidays, it empties the data folder, extracts the zip raw resource into it and runs the XML
 * processor against the database at the initial data version. It then clears both error flags.
 * Failures are reported through Holidays.sendEmail and are not rethrown, so the launch in finally
 * still runs.
 */
package com.pririnor.encyclopedia.activity;

import android.content.Context;
import android.content.Intent;

import com.pririnor.encyclopedia.Constants;
import com.pririnor.encyclopedia.Holidays;
import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.downloader.fileprocessor.ProcessorFactory;
import com.pririnor.encyclopedia.exception.HolidaysException;
import com.pririnor.encyclopedia.holidays.premium.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class InitialDataValidator extends Thread {

    private DBAdapter dbAdapter;
    private final Context context;

    public InitialDataValidator(DBAdapter dbAdapter, Context context) {
        this.dbAdapter = dbAdapter;
        this.context = context;
    }

    @Override
    public void run() {
        try {

            // Either condition triggers a full reload; otherwise the thread does nothing but
            // launch the index.
            if (dbAdapter.getBooleanProperty(Constants.PROPERTY_IS_ERROR_OCCURRED_WHILE_DOWNLOADING)
                    || dbAdapter.getSystemHolidays().isEmpty()) {

                super.run();

                byte[] buffer = new byte[1024];
                ZipInputStream zis = new ZipInputStream(context.getResources().openRawResource(R.raw.resource));
                ZipEntry ze = zis.getNextEntry();

                //Delete all files from data folder before unzip
                File dataFolder = new File(Constants.DATA_FOLDER);
                // The folder is created if absent, then its direct entries are deleted so stale
                // files from an earlier extraction do not mix with the archive's contents.
                dataFolder.mkdir();
                for (File file : dataFolder.listFiles()) {
                    file.delete();
                }

                while (ze != null) {
                    String fileName = ze.getName();
                    File newFile = new File(dataFolder, fileName);
                    // Entry names may contain subfolders, so parent directories are created before
                    // each file is opened.
                    new File(newFile.getParent()).mkdirs();
                    FileOutputStream fos = new FileOutputStream(newFile);
                    int len;
                    // read returns -1 at the end of the current entry, which ends the copy;
                    // getNextEntry then moves on, and null ends the outer loop.
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    ze = zis.getNextEntry();
                }

                zis.closeEntry();
                zis.close();

                try {
                    // A HolidaysException here is reported but does not stop the flags below from
                    // being reset to false.
                    ProcessorFactory.getProcessor(ProcessorFactory.TYPE.XML, dbAdapter, Constants.INITIAL_DATA_VERSION.intValue()).process();
                } catch (HolidaysException e) {
                    Holidays.getInstance().sendEmail(e);
                }

                dbAdapter.setProperty(Constants.PROPERTY_IS_ERROR_OCCURRED_WHILE_DOWNLOADING, Boolean.FALSE.toString());
                dbAdapter.setProcessingError(Boolean.FALSE);
            }
        } catch (Exception e) {
            Holidays.getInstance().sendEmail(e);
        } finally {
            // Runs after success or any exception; NEW_TASK is required when starting an activity
            // from a context that is not itself an activity.
            Intent i = new Intent(context, IndexActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}

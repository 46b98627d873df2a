/*
 * Downloads an archive over HTTPS to a fixed file, then empties the data folder and unpacks the
 * archive into it, recording the outcome as the database's processing-error flag. Both public
 * entry points run the same private worker on an AsyncTask. The no-argument download waits for
 * that task with get(), while the callback variant returns at once and calls the callback on the
 * main thread once the work ends. Download and extraction errors are caught inside the worker and
 * surface only as the flag and an email.
 */
package com.pririnor.encyclopedia.downloader.filedownloader;

import android.os.AsyncTask;
import android.util.Log;

import com.pririnor.encyclopedia.Constants;
import com.pririnor.encyclopedia.Holidays;
import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.downloader.HolidayCallback;
import com.pririnor.encyclopedia.downloader.NoSSLv3SocketFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

public class ZipDownloader implements FileDownloader {
    /**
     * Package-private, so code outside this package gets instances through FileDownloaderFactory.
     */
    ZipDownloader() {

    }

    @Override
    public void download() throws Exception {
        AsyncTask<String, Void, Void> asyncTask = new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                ZipDownloader.this.doInBackground();
                return null;
            }
        }.execute();

        // get() blocks the calling thread until the background work finishes, which makes this
        // variant synchronous.
        asyncTask.get();
    }

    /**
     * Extraction starts only if the download returned normally, and the error flag is cleared only
     * when both steps complete; any exception sets it instead.
     */
    private void doInBackground() {

        try {
            downloadZip();
            extractZip();
            DBAdapter.getInstance(Holidays.getInstance()).setProcessingError(false);
        } catch (Exception e) {
            Holidays.getInstance().sendEmail(e, "Can't get the current version of data");
            DBAdapter.getInstance(Holidays.getInstance()).setProcessingError(true);
        }

    }

    @Override
    public void download(final HolidayCallback holidayCallback) throws Exception {
        AsyncTask<String, Void, Void> asyncTask = new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                ZipDownloader.this.doInBackground();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs after the worker whether or not the download failed, since failures are
                // caught there; callers must check the error flag to tell the two apart.
                holidayCallback.callbackMethod();
            }
        }.execute();
    }

    private void extractZip() throws IOException {
        byte[] buffer = new byte[1024];
        ZipInputStream zis = new ZipInputStream(new FileInputStream(new File(Constants.ARCHIVE_DATA_FILE)));
        ZipEntry ze = zis.getNextEntry();

        File dataFolder = new File(Constants.DATA_FOLDER);
        // The result of mkdir is ignored; if the folder already exists, its old files are deleted
        // next, so the processors, which read every file in this folder, see only the new
        // archive's contents.
        dataFolder.mkdir();

        for (File oldFile : dataFolder.listFiles())
            oldFile.delete();

        // The trailing separator makes the prefix test exact: with folder /data, an entry that
        // resolves to /data2/x passes startsWith("/data") but fails startsWith("/data/").
        String dataFolderPath = dataFolder.getCanonicalPath() + File.separator;

        while (ze != null) {
            File newFile = new File(dataFolder, ze.getName());
            // Rejects entries such as ../x whose canonical path leaves the data folder, closing
            // the stream before throwing.
            if (!newFile.getCanonicalPath().startsWith(dataFolderPath)) {
                zis.close();
                throw new IOException("Archive entry is outside of the data folder: " + ze.getName());
            }
            // Creates any parent folders needed by nested entry names such as a/b.txt.
            new File(newFile.getParent()).mkdirs();
            FileOutputStream fos = new FileOutputStream(newFile);

            int len;
            // ZipInputStream.read returns -1 at the end of the current entry, so this loop copies
            // exactly one entry's bytes.
            while ((len = zis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }

            fos.close();
            ze = zis.getNextEntry();
        }
        zis.closeEntry();
        zis.close();
    }

    private void downloadZip() throws IOException, NoSuchAlgorithmException, KeyManagementException {
        HttpsURLConnection urlConnection = NoSSLv3SocketFactory.getHttpsConnection(Constants.RESOURCES_URL_FOLDER_NAME + Constants.RESOURCE_FILE_NAME);
        urlConnection.connect();

        InputStream in = urlConnection.getInputStream();
        OutputStream out = new FileOutputStream(new File(Constants.ARCHIVE_DATA_FILE));

        try {
            byte[] buffer = new byte[1024];
            int bytesRead;
            //read from the input stream to buffer
            while ((bytesRead = in.read(buffer, 0, buffer.length)) >= 0) {
                out.write(buffer, 0, bytesRead);
            }
        } finally {
            //close connection
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(getClass().getName(), e.getMessage(), e);
                }
            }
            if (urlConnection != null)
                urlConnection.disconnect();

            // The output file is closed last; an IOException here propagates to the worker and
            // sets the error flag.
            out.close();
        }
    }
}

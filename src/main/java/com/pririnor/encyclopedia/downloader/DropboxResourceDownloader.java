/*
 * Fetches holiday resources from a remote folder, unpacks them and loads them into the database,
 * then stores success or failure as a property. Both execute variants run downloadAndExtract off
 * the main thread. Zips are downloaded first and the DBAdapter processing-error flag is checked;
 * only then does processFiles ask the server for the data version and run the XML processor with
 * it. The version queries share one AsyncTask builder that reads the first line of a remote "ver"
 * file. The blocking form parses that line to an int, and the callback form passes on the raw
 * string.
 */
package com.pririnor.encyclopedia.downloader;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.pririnor.encyclopedia.Constants;
import com.pririnor.encyclopedia.Holidays;
import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.downloader.filedownloader.FileDownloader;
import com.pririnor.encyclopedia.downloader.filedownloader.FileDownloaderFactory;
import com.pririnor.encyclopedia.downloader.fileprocessor.ProcessorFactory;
import com.pririnor.encyclopedia.exception.HolidaysException;
import com.pririnor.encyclopedia.exception.HolidaysRuntimeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;

public class DropboxResourceDownloader implements ResourceDownloader {

    private static DropboxResourceDownloader INSTANCE;

    private DBAdapter dbAdapter;
    /**
     * Version read by the last processFiles run; it is 0 if the server could not be reached or
     * returned a non-number.
     */
    private int version;

    private DropboxResourceDownloader() {
        dbAdapter = DBAdapter.getInstance(Holidays.getInstance());
    }

    static DropboxResourceDownloader getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DropboxResourceDownloader();
        }
        return INSTANCE;
    }

    /**
     * Launches thread to download file
     */
    @Override
    public void execute() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                downloadAndExtract();
            }

        }.start();
    }

    /**
     * Any failure, including the HolidaysRuntimeException thrown after the flag check, lands in
     * the catch, which sets the error property to "true", emails it and returns with the
     * processing-error flag unchanged; only a clean run clears the flag and sets the property to
     * "false".
     */
    private void downloadAndExtract() {
        try {
            downloadAndExtractZips();
            if (dbAdapter.isProcessingErrorOccurred()) {
                dbAdapter.setProperty(Constants.PROPERTY_IS_ERROR_OCCURRED_WHILE_DOWNLOADING, Boolean.TRUE.toString());
                throw new HolidaysRuntimeException();
            } else {
                processFiles();
            }
        } catch (Exception | HolidaysException e) {
            dbAdapter.setProperty(Constants.PROPERTY_IS_ERROR_OCCURRED_WHILE_DOWNLOADING, Boolean.TRUE.toString());
            Holidays.getInstance().sendEmail(e);
            return;
        }

        dbAdapter.setProcessingError(false);
        dbAdapter.setProperty(Constants.PROPERTY_IS_ERROR_OCCURRED_WHILE_DOWNLOADING, Boolean.FALSE.toString());

    }

    @Override
    public void execute(final HolidayCallback callback) {
        // not on the serial executor: the download and the version request wait there for tasks of their own
        new AsyncTask<String, String, Void>() {
            @Override
            protected Void doInBackground(String... strings) {
                downloadAndExtract();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread after the background work whatever the outcome, since
                // downloadAndExtract catches its own errors; callers read the error property to
                // tell success from failure.
                callback.callbackMethod();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void processFiles() throws HolidaysException {
        // Blocks this background thread until the version request finishes; a 0 from a failed
        // request is still passed to the processor.
        version = getVersion();
        ProcessorFactory.getProcessor(ProcessorFactory.TYPE.XML, dbAdapter, version).process();
    }

    private void downloadAndExtractZips() throws Exception, HolidaysException {
        FileDownloader fileDownloader = FileDownloaderFactory.getDownloader(FileDownloaderFactory.TYPE.ZIP);
        if (fileDownloader == null) {
            throw new HolidaysException();
        }
        // Download errors are emailed but not rethrown, so processing continues, and the
        // processing-error flag checked afterwards decides whether the run fails.
        try {
            fileDownloader.download();
        } catch (Throwable t) {
            Holidays.getInstance().sendEmail(t);
        }
    }

    /**
     * Get version of current resources
     *
     * @return version of holidays
     */
    @Override
    public int getVersion() {
        // Runs the version task on the default executor and waits on get(). For example, a first
        // line "7" yields 7, while a missing line (null) or "7a" throws NumberFormatException and
        // the method returns 0.
        try {
            return Integer.valueOf(getAsyncTask(new HolidayCallback() {
                @Override
                public void callbackMethod(Object... args) {

                }
            }).execute().get());
        } catch (InterruptedException e) {
            Holidays.getInstance().sendEmail(e);
        } catch (ExecutionException e) {
            Holidays.getInstance().sendEmail(e);
        } catch (NumberFormatException e) {
            Holidays.getInstance().sendEmail(e);
        }
        return 0;
    }

    @Override
    public void getVersion(final HolidayCallback callback) {
        try {
            // Returns at once; the callback later gets the first line as a String, or null if the
            // request failed, and errors from starting the task show a short toast and are
            // emailed.
            getAsyncTask(callback).execute();
        } catch (Exception e) {
            Holidays.getInstance().showText("can't check the version", Toast.LENGTH_SHORT);
            Holidays.getInstance().sendEmail(e);
        }
    }

    @NonNull
    private AsyncTask<Object, Void, String> getAsyncTask(final HolidayCallback callback) {
        return new AsyncTask<Object, Void, String>() {
            @Override
            protected String doInBackground(Object... params) {

                HttpsURLConnection connection = null;
                InputStream inputStream = null;
                try {
                    // Only the first line of the remote file is read; any error is emailed and the
                    // task yields null, and the finally block closes the stream before
                    // disconnecting on both paths.
                    String url = Constants.RESOURCES_URL_FOLDER_NAME + "ver";
                    connection = NoSSLv3SocketFactory.getHttpsConnection(url);
                    connection.connect();
                    inputStream = connection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    return bufferedReader.readLine();
                } catch (Exception e) {
                    Holidays.getInstance().sendEmail(e, "Can't get the current version of data");
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            Log.e(this.getClass().getName(), e.getMessage(), e);
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                callback.callbackMethod(s);
            }
        };
    }
}

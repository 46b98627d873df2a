/*
 * Lets the user check for and download a newer holiday data set. The layout starts in a neutral
 * state; if the DBAdapter already flags a new version, the download button replaces the check
 * button. Checking asks the resource downloader for the remote version and compares it with the
 * stored data version. Downloading fetches a zip through a FileDownloader, asks again for the
 * remote version, then runs an XML processor on an AsyncTask before clearing the new-version flag.
 * All UI changes go through the view fields filled by assignComponents, so it must run before any
 * other helper.
 */
package com.pririnor.encyclopedia.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririnor.encyclopedia.Constants;
import com.pririnor.encyclopedia.Holidays;
import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.downloader.HolidayCallback;
import com.pririnor.encyclopedia.downloader.ResourceDownloaderFactory;
import com.pririnor.encyclopedia.downloader.filedownloader.FileDownloader;
import com.pririnor.encyclopedia.downloader.filedownloader.FileDownloaderFactory;
import com.pririnor.encyclopedia.downloader.fileprocessor.ProcessorFactory;
import com.pririnor.encyclopedia.exception.HolidaysException;
import com.pririnor.encyclopedia.exception.HolidaysRuntimeException;
import com.pririnor.encyclopedia.holidays.premium.R;

public class UpdateDataFragment extends HolidaysFragment {

    public static final String START_UPDATE_FRAGMENT = "com.pririnor.holidays.start_update_fragment";
    private LinearLayout downloadButtonLayout;
    private TextView title;
    private TextView result;
    private LinearLayout progressBarLayout;
    private DBAdapter dbAdapter;
    private LinearLayout checkForUpdatesButtonLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragment = inflater.inflate(R.layout.update_data_fragment, container, false);

        // Fields must be assigned before hideComponents touches them, and the new-version check
        // below then overrides that baseline.
        assignComponents(fragment);
        hideComponents();
        dbAdapter = DBAdapter.getInstance();

        // Reads a stored flag with no network call, so a version already known to be newer shows
        // the download button at once.
        if (dbAdapter.isNewVersionAvailable()) {
            title.setText(getResources().getString(R.string.update_holidays_new_version_is_available));
            downloadButtonLayout.setVisibility(View.VISIBLE);
            //check button must not be shown if new version is already available
            checkForUpdatesButtonLayout.setVisibility(View.GONE);
        }

        fragment.findViewById(R.id.updateHolidaysButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden as soon as pressed, so a second tap cannot start another download while
                // this one runs.
                downloadButtonLayout.setVisibility(View.GONE);
                setProgressBarVisibilityAndResultText(View.VISIBLE, getResources().getString(R.string.update_holidays_being_updated));
                download();
            }
        });

        fragment.findViewById(R.id.checkForUpdatesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the progress bar stays hidden and only the message shows;
                // the check button stays visible for another try.
                boolean connected = checkConnection();
                if (connected) {
                    processCheckUpdateAction();
                } else {
                    setProgressBarVisibilityAndResultText(View.GONE, getResources().getString(R.string.no_connection));
                }
            }
        });

        return fragment;
    }

    private boolean checkConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) Holidays.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // disconnected.
        if (ni != null && ni.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    private void processCheckUpdateAction() {
        // The check button is hidden for the rest of this view's life unless the view is
        // recreated; a result only brings back the download button.
        checkForUpdatesButtonLayout.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.VISIBLE);
        ResourceDownloaderFactory.getDownloader(ResourceDownloaderFactory.TYPE.DROPBOX)
                .getVersion(new HolidayCallback() {
                    @Override
                    public void callbackMethod(Object... objects) {
                        // A null, empty or null-first result is shown as no new version rather
                        // than as an error.
                        if (objects != null && objects.length != 0 && objects[0] != null) {
                            String version = objects[0].toString();
                            // The remote value must parse as an integer; e.g. remote "12" against
                            // stored 11 shows the download button, while "11" or lower shows the
                            // no-new-version message.
                            if (Integer.valueOf(version) > dbAdapter.getDataVersion()) {
                                setProgressBarVisibilityAndResultText(View.GONE, getString(R.string.update_holidays_new_version_is_available));
                                downloadButtonLayout.setVisibility(View.VISIBLE);
                                checkForUpdatesButtonLayout.setVisibility(View.GONE);
                            } else {
                                setProgressBarVisibilityAndResultText(View.GONE, getString(R.string.update_holidays_no_new_version));
                            }
                        } else {
                            setProgressBarVisibilityAndResultText(View.GONE, getString(R.string.update_holidays_no_new_version));
                        }
                    }
                });
        // Shown after the request starts; the callback later replaces this text with the outcome.
        setProgressBarVisibilityAndResultText(View.VISIBLE, getResources().getString(R.string.update_holidays_checking_new_version));
    }

    private void hideComponents() {
        // Baseline state: the title says no new version, and result, download button and progress
        // bar are hidden; the check button keeps its layout visibility.
        title.setText(getResources().getString(R.string.update_holidays_no_new_version));
        result.setVisibility(View.GONE);
        downloadButtonLayout.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.GONE);
    }

    private void assignComponents(View fragment) {
        title = (TextView) fragment.findViewById(R.id.updateHolidaysTitleTextView);
        result = (TextView) fragment.findViewById(R.id.updateHolidaysResultTextView);
        downloadButtonLayout = (LinearLayout) fragment.findViewById(R.id.updateHolidaysButtonLayout);
        progressBarLayout = (LinearLayout) fragment.findViewById(R.id.updateHolidaysProgressBarLayout);
        checkForUpdatesButtonLayout = (LinearLayout) fragment.findViewById(R.id.checkForUpdatesButtonLayout);
    }

    private void download() {
        FileDownloader fileDownloader;
        try {
            fileDownloader = FileDownloaderFactory.getDownloader(FileDownloaderFactory.TYPE.ZIP);
            fileDownloader.download(new HolidayCallback() {
                @Override
                public void callbackMethod(Object... objects) {
                    // Download failure is read from the adapter's error flag rather than from the
                    // callback arguments.
                    if (dbAdapter.isProcessingErrorOccurred()) {
                        setProgressBarVisibilityAndResultText(View.GONE, getResources().getString(R.string.update_holidays_error_occurred_while_downloading));
                    } else {
                        result.setText(getResources().getString(R.string.update_holidays_downloaded_and_now_processing));
                        // The version is fetched again after the download so the processor
                        // receives the current remote version number.
                        ResourceDownloaderFactory.getDownloader(ResourceDownloaderFactory.TYPE.DROPBOX)
                                .getVersion(new HolidayCallback() {
                                    @Override
                                    public void callbackMethod(Object... objects) {
                                        if (objects[0] == null) {
                                            setProgressBarVisibilityAndResultText(View.GONE, getResources().getString(R.string.update_holidays_error_occurred_while_downloading));
                                            return;
                                        }
                                        processFiles(Integer.valueOf(objects[0].toString()));
                                    }
                                });

                    }
                }
            });
        } catch (Throwable t) {
            // Catches anything thrown while creating the downloader or starting the download;
            // outcomes reported later arrive through the callback instead.
            setProgressBarVisibilityAndResultText(View.GONE, getResources().getString(R.string.update_holidays_error_occurred_while_downloading));
        }
    }

    /**
     * The result text is made visible on every call, even when the progress bar is hidden, so each
     * outcome message stays on screen.
     */
    private void setProgressBarVisibilityAndResultText(int visibility, String resultTextViewText) {
        progressBarLayout.setVisibility(visibility);
        result.setText(resultTextViewText);
        result.setVisibility(View.VISIBLE);
    }

    private void processFiles(final int version) {
        // File processing runs on the AsyncTask background thread; only onPostExecute, on the main
        // thread, touches views.
        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... params) {
                try {
                    ProcessorFactory.getProcessor(ProcessorFactory.TYPE.XML, dbAdapter, version).process();
                    return null;
                } catch (HolidaysException e) {
                    // The checked HolidaysException is rethrown unchecked because doInBackground
                    // cannot declare it.
                    throw new HolidaysRuntimeException(e);
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                finishProcessingFiles();
            }
        }.execute();
    }

    /**
     * Reached only after processing returns normally; clearing the flag makes a later onCreateView
     * show the check button instead of the download button.
     */
    private void finishProcessingFiles() {
        setProgressBarVisibilityAndResultText(View.GONE, getResources().getString(R.string.update_holidays_successfully_updated));
        title.setText(getResources().getString(R.string.update_holidays_no_new_version));
        dbAdapter.setProperty(Constants.NEW_VERSION_IS_AVAILABLE, false);
    }

}

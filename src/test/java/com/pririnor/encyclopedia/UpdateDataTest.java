/*
 * Tests the data update path against the served version file and archive. It covers a check and
 * update from the update screen, failures when one of the two files is missing or the server is
 * down, the background downloader from the factory, and the SQL processor fed from the data
 * folder. Each test writes the served files first, launches the app, then waits on the update
 * screen's result text or reads the database.
 */
package com.pririnor.encyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.downloader.ResourceDownloader;
import com.pririnor.encyclopedia.downloader.ResourceDownloaderFactory;
import com.pririnor.encyclopedia.downloader.fileprocessor.ProcessorFactory;
import com.pririnor.encyclopedia.entity.Holiday;
import com.pririnor.encyclopedia.fragment.Settings;
import com.pririnor.encyclopedia.fragment.UpdateDataFragment;
import com.pririnor.encyclopedia.holidays.premium.R;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateDataTest extends RunningApp {

    /**
     * Replaces the full text of the 01.01 holiday, and ${new_line} comes back as a newline, as the
     * lookups by "Worldwide\nNew Year's Day" show.
     */
    private static final String CHANGED = "<holiday><date>01.01</date><shortDescription>Worldwide${new_line}New Year's Day</shortDescription>"
            + "<fullDescription>Changed text</fullDescription><previewName>a.jpg</previewName><fullImageName>a.jpg</fullImageName>"
            + "<wikiLink>https://en.wikipedia.org/wiki/New_Year</wikiLink></holiday>";
    /**
     * A holiday on 06.05 whose preview name is served as a bare file name, checked below for the
     * prefix it gets when stored.
     */
    private static final String ADDED = "<holiday><date>06.05</date><shortDescription>Worldwide${new_line}World Environment Day</shortDescription>"
            + "<fullDescription>Added</fullDescription><previewName>b.jpg</previewName><fullImageName>b.jpg</fullImageName>"
            + "<wikiLink>https://en.wikipedia.org/wiki/World_Environment_Day</wikiLink></holiday>";

    private static String result(Activity activity) {
        // The tests compare this text with string resources, so they follow the app's wording.
        return ((TextView) activity.findViewById(R.id.updateHolidaysResultTextView)).getText().toString();
    }

    @Test
    public void checksTheServersVersionDownloadsAndLoadsTheNewData() throws Exception {
        serveData(23, CHANGED + ADDED);
        Activity activity = launch();
        openSettingsLink(activity, Settings.PREF_KEY_UPDATES_GO_TO_FRAGMENT, UpdateDataFragment.class);

        activity.findViewById(R.id.checkForUpdatesButton).performClick();
        // The check runs off the main thread, so its message is polled for.
        waitFor(() -> result(activity).equals(activity.getString(R.string.update_holidays_new_version_is_available)));

        activity.findViewById(R.id.updateHolidaysButton).performClick();
        waitFor(() -> result(activity).equals(activity.getString(R.string.update_holidays_successfully_updated)));

        openDrawerItem(activity, 0);
        Map<String, Holiday> shown = new HashMap<>();
        // Keyed by short description, so two records with equal texts would count once.
        for (Holiday holiday : DBAdapter.getInstance().getRecordsMap().values()) {
            shown.put(holiday.getShortDescription(), holiday);
        }
        assertEquals(15, shown.size());
        assertEquals("Changed text", shown.get("Worldwide\nNew Year's Day").getFullDescription());
        // The stored preview name carries the PICTURES_PREVIEW_URL_FOLDER_NAME prefix in front of
        // the served name.
        assertEquals(Constants.PICTURES_PREVIEW_URL_FOLDER_NAME + "b.jpg", shown.get("Worldwide\nWorld Environment Day").getPreviewImageName());

        openDrawerItem(activity, 10);
        // Drawer position 10 shows the database information, whose text ends with the loaded
        // version.
        assertTrue(((TextView) activity.findViewById(R.id.infoFragmentHolidaysDBInfoTextView)).getText().toString().endsWith(" 23"));
    }

    private static void openAndCheck(Activity activity) {
        openSettingsLink(activity, Settings.PREF_KEY_UPDATES_GO_TO_FRAGMENT, UpdateDataFragment.class);
        activity.findViewById(R.id.checkForUpdatesButton).performClick();
        // Waits for the layout of the update button to appear after the check, since the button is
        // clicked right after this.
        waitFor(() -> activity.findViewById(R.id.updateHolidaysButtonLayout).isShown());
    }

    private static void updateEndsIn(Activity activity, int message) {
        activity.findViewById(R.id.updateHolidaysButton).performClick();
        // The message is a string resource id, compared through getString so the wording stays in
        // the resources.
        waitFor(() -> result(activity).equals(activity.getString(message)));
    }

    @Test
    public void aFailedUpdateSaysSoAndTheNextOneWorks() throws Exception {
        serveData(23, CHANGED);
        // The version is served but the archive is not, so the check finds version 23 and only the
        // download fails.
        Files.delete(SERVED.resolve("resources/resource.archive"));
        Activity activity = launch();
        openAndCheck(activity);
        updateEndsIn(activity, R.string.update_holidays_error_occurred_while_downloading);

        // the version is gone by the time the archive is downloaded
        serveData(23, CHANGED);
        openAndCheck(activity);
        Files.delete(SERVED.resolve("resources/ver"));
        updateEndsIn(activity, R.string.update_holidays_error_occurred_while_downloading);

        serveData(23, CHANGED);
        openAndCheck(activity);
        // The two earlier failures leave nothing in the way, so the third attempt loads the data
        // and records version 23.
        updateEndsIn(activity, R.string.update_holidays_successfully_updated);
        // getDataVersion gives an Integer, and the cast picks assertEquals(long, long) over the
        // Object overload.
        assertEquals(23, (int) DBAdapter.getInstance().getDataVersion());
    }

    @Test
    public void theBackgroundDownloaderLoadsTheDataWithTheServersVersionAndReportsAFailure() throws Exception {
        serveData(23, CHANGED);
        launch();
        // The downloader instance field was nulled in resetSingletons, so its state such as the
        // version starts fresh for this test.
        ResourceDownloader downloader = ResourceDownloaderFactory.getDownloader(ResourceDownloaderFactory.TYPE.DROPBOX);
        AtomicBoolean done = new AtomicBoolean();
        // The callback runs when a run ends, whether it worked or not, which the failing second
        // run relies on.
        downloader.execute(args -> done.set(true));
        waitFor(done::get);
        assertEquals(23, (int) DBAdapter.getInstance().getDataVersion());

        // A stopped server makes the second run fail, and the finally block creates one again for
        // the tests that follow.
        server.stop();
        try {
            done.set(false);
            downloader.execute(args -> done.set(true));
            waitFor(done::get);
            assertTrue(DBAdapter.getInstance().getBooleanProperty(Constants.PROPERTY_IS_ERROR_OCCURRED_WHILE_DOWNLOADING));
            // After the failed download the downloader reports version 0.
            assertEquals(0, downloader.getVersion());
        } finally {
            startServer();
        }
    }

    @Test
    public void theSqlProcessorRunsTheStatementsOfTheDataFolder() throws Throwable {
        launch();
        // Empties the data folder so that update.sql is the only file the processor finds.
        for (File file : new File(Constants.DATA_FOLDER).listFiles()) {
            file.delete();
        }
        Files.write(Paths.get(Constants.DATA_FOLDER, "update.sql"),
                "UPDATE MAIN_INFO SET FULL_DESCRIPTION = 'First${new_line}second' WHERE SEARCH_FILED = '01.01'\n".getBytes(StandardCharsets.UTF_8));
        // 24 is the version the processor records after running the statements.
        ProcessorFactory.getProcessor(ProcessorFactory.TYPE.SQL, DBAdapter.getInstance(), 24).process();
        assertEquals(24, (int) DBAdapter.getInstance().getDataVersion());
        // The first system holiday is expected to be the one on 01.01 that the statement changed.
        assertEquals("First\nsecond", DBAdapter.getInstance().getSystemHolidays().get(0).getFullDescription());
    }

    @Test
    public void aCheckWithTheServerDownEndsInNoNewVersion() throws Exception {
        Activity activity = launch();
        openSettingsLink(activity, Settings.PREF_KEY_UPDATES_GO_TO_FRAGMENT, UpdateDataFragment.class);
        // Stopped after the fragment opened, so only the check meets the stopped server, and it
        // ends in "no new version" rather than an error message.
        server.stop();
        try {
            activity.findViewById(R.id.checkForUpdatesButton).performClick();
            waitFor(() -> result(activity).equals(activity.getString(R.string.update_holidays_no_new_version)));
        } finally {
            startServer();
        }
    }
}

/*
 * Base class for the Robolectric tests of the app. Loading the class creates a temporary folder
 * with a resources subfolder, builds a FileServer on it with the keystore given by system
 * properties, and points holidays.url at that server when the property is unset. Before each test
 * it takes the new Application and, by reflection, nulls or empties the static singletons and
 * caches of the app, so nothing made for an earlier test's Application is reused. Tests then write
 * the served version and archive with serveData and launch the app through its launcher intent.
 * They drive the screens with helpers that idle the main looper, poll for background results, open
 * drawer items and fire scheduled alarms.
 */
package com.pririnor.encyclopedia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.pririnor.encyclopedia.activity.IndexActivity;
import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.entity.Holiday;
import com.pririnor.encyclopedia.fragment.Settings;
import com.pririnor.encyclopedia.holidays.premium.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fileserver.FileServer;

/**
 * Runs the app in Robolectric as Android would, against the file server stand-in of stubs/
 * (or the server that the property holidays.url names).
 * Static singletons of the app outlive a test while each test gets a new Application and database:
 * they are reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {

    /**
     * Set by a static initializer that also assigns server and port as side effects, so the server
     * exists before any test runs.
     */
    protected static final Path SERVED = createServedFolder();
    /**
     * startServer replaces it, so a test that calls stop must call startServer in a finally block,
     * or later tests in the same run find no server.
     */
    protected static FileServer server;
    /**
     * Kept from the first creation so that startServer reuses it and the holidays.url already set
     * still points at the server.
     */
    private static int port;

    /**
     * Replaced in resetSingletons before each test.
     */
    protected Application app;

    private static Path createServedFolder() {
        try {
            Path folder = Files.createTempDirectory("served");
            Files.createDirectories(folder.resolve("resources"));
            // Port 0 is used on first creation, and the port the server then reports is what the
            // URL and each later startServer use.
            server = newServer(folder, 0);
            port = server.getPort();
            // Set only when absent, so a URL given on the command line is kept while this local
            // server is still built.
            if (System.getProperty("holidays.url") == null) {
                System.setProperty("holidays.url", "https://localhost:" + port + "/");
            }
            return folder;
        } catch (Exception e) {
            // A failure here fails class initialization, so every test of the subclasses errors
            // instead of running without a server.
            throw new IllegalStateException(e);
        }
    }

    private static FileServer newServer(Path folder, int port) throws Exception {
        // Both values come from system properties, and a missing one makes Paths.get or
        // toCharArray throw a NullPointerException.
        return new FileServer(folder, port, Paths.get(System.getProperty("stub.keystore")),
                System.getProperty("stub.password").toCharArray());
    }

    protected static void startServer() throws Exception {
        // Uses the same folder and port, so files written by serveData and the holidays.url set at
        // startup stay valid after a test has stopped the old server.
        server = newServer(SERVED, port);
    }

    /**
     * Robolectric gives each test a new Application, while static fields of the app outlive the
     * test in the same class loader, which is why these fields are cleared here.
     */
    @Before
    public void resetSingletons() throws Exception {
        app = RuntimeEnvironment.getApplication();
        reset("com.pririnor.encyclopedia.db.DBAdapter", "instance");
        reset("com.pririnor.encyclopedia.db.DatabaseHelper", "instance");
        reset("com.pririnor.encyclopedia.drawer.DrawerItemClickListener", "dbAdapter");
        reset("com.pririnor.encyclopedia.downloader.DropboxResourceDownloader", "INSTANCE");
        reset("com.squareup.picasso.Picasso", "singleton");
        // These DBAdapter maps are emptied in place rather than nulled, and get(null) requires
        // each to be a static field holding a non-null map.
        for (String map : new String[]{"records", "userHolidaysMap", "systemHolidaysMap"}) {
            ((Map<?, ?>) field("com.pririnor.encyclopedia.db.DBAdapter", map).get(null)).clear();
        }
    }

    private static Field field(String className, String name) throws Exception {
        // getDeclaredField finds only fields declared on that class itself, so a renamed or moved
        // field makes every test fail here with NoSuchFieldException.
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void reset(String className, String name) throws Exception {
        // Passing null as the target only works for static fields.
        field(className, name).set(null, null);
    }

    /**
     * Starts the app as the launcher does and waits for the index activity that the splash opens
     */
    protected IndexActivity launch() {
        // Takes the launcher activity from the manifest instead of naming it, so whatever activity
        // the launcher would open is started.
        Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Class<? extends Activity> launcher = Class.forName(launchIntent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives the activity through create, start, resume and visible.
            Robolectric.buildActivity(launcher, launchIntent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The launched activity starts the next one itself, possibly after background work, so the
        // intent is polled for, and getNextStartedActivity gives null until one is recorded.
        Intent started = waitFor(() -> shadowOf(app).getNextStartedActivity());
        // Robolectric only records a started intent, so the IndexActivity is built here from it,
        // whatever component the intent names.
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class, started).setup().get();
        idle();
        return activity;
    }

    /**
     * Lays out the server's data: the version and an archive holding holidays.xml with the given holidays
     */
    protected static void serveData(int version, String holidaysXml) throws Exception {
        // For example, serveData(23, x) writes "23\n" to resources/ver and an archive whose
        // holidays.xml wraps x in MainData and holidays tags; an empty x gives an empty list of
        // holidays.
        Files.write(SERVED.resolve("resources/ver"), (version + "\n").getBytes(StandardCharsets.UTF_8));
        // Overwrites any earlier archive, and tests that need it missing delete it after this
        // call.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(SERVED.resolve("resources/resource.archive")))) {
            zip.putNextEntry(new ZipEntry("holidays.xml"));
            zip.write(("<MainData><holidays>" + holidaysXml + "</holidays></MainData>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
    }

    protected static void idle() {
        // Runs the main-looper tasks that are due now, while delayed ones stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition gives a value (work in background threads and AsyncTasks)
     */
    protected static <T> T waitFor(Supplier<T> condition) {
        // Wall-clock deadline of 20 seconds, checked between rounds that are about 20 ms apart.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            T value = condition.get();
            // Any non-null value other than Boolean.FALSE ends the wait, so a condition may return
            // a boolean or the object waited for; a supplier giving false, false, then true
            // returns true after three rounds.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Waits for the AsyncTasks started so far (they run one after another), then for their results on the main thread
     */
    protected static void finishBackgroundTasks() throws InterruptedException {
        idle();
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in the order given, so this count-down runs
        // only after each AsyncTask queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(20, TimeUnit.SECONDS);
        // The results of those tasks are posted back to the main looper, so they need this second
        // idle.
        idle();
    }

    protected static void openDrawerItem(Activity activity, int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.drawerList);
        // The position also serves as the row id, and getChildAt counts visible children, so the
        // index matches the position only while the list shows its first rows.
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        idle();
    }

    protected static <T extends Fragment> T openSettingsLink(Activity activity, String key, Class<T> opened) {
        // Drawer position 8 must open the Settings fragment for the cast below to hold; the link's
        // listener is then called directly instead of through a tap.
        openDrawerItem(activity, 8);
        Preference link = ((Settings) fragment(activity)).findPreference(key);
        link.getOnPreferenceClickListener().onPreferenceClick(link);
        idle();
        // ClassCastException here means a fragment other than the expected one replaced Settings
        // in fragmentContainer.
        return opened.cast(fragment(activity));
    }

    protected ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Matches on the receiver class named in the PendingIntent's saved intent, and the
            // first scheduled alarm that matches is returned.
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + receiver);
    }

    /**
     * Fires the alarm set for the receiver, as the alarm manager does
     */
    protected void fireAlarm(Class<?> receiver) throws Exception {
        // Sends the PendingIntent itself, and the idle runs what that send posted to the main
        // looper.
        alarmFor(receiver).operation.send();
        idle();
    }

    /**
     * Saves a user holiday as the wizard does and returns it as the database holds it
     */
    protected static Holiday addUserHoliday(String date, String title) {
        Holiday holiday = new Holiday();
        holiday.setType(Holiday.TYPE.USER);
        holiday.setDate(date);
        // The short text is a category line and the title joined by a newline, the same shape as
        // the texts the other tests look up.
        holiday.setShortDescription("Mine\n" + title);
        holiday.setFullDescription(title);
        // The insert gives back no saved row, so the holiday is found again by its short
        // description, and with duplicates the first one listed wins.
        DBAdapter.getInstance().insertUserHoliday(holiday);
        for (Holiday saved : DBAdapter.getInstance().getUserHolidays()) {
            if (saved.getShortDescription().equals(holiday.getShortDescription())) {
                return saved;
            }
        }
        throw new AssertionError("not saved: " + title);
    }

    protected static Fragment fragment(Activity activity) {
        // Null when no fragment is placed in the container.
        return activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }
}

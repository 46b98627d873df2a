/*
 * Drives the user-holiday screens of a launched app. It covers the add wizard with its date, text
 * and image steps, the list of the user's own holidays, the manage list with swipe to delete, undo
 * and edit on tap, and export to and import from holidays.zip in the public Downloads folder.
 * Screens are reached by drawer position or the settings link, and results are read back from
 * DBAdapter. The wizard's image picks are answered with a PNG file written during the test.
 */
package com.pririnor.encyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.entity.Holiday;
import com.pririnor.encyclopedia.fragment.ExportUserHolidays;
import com.pririnor.encyclopedia.fragment.IndexFragmentMaterial;
import com.pririnor.encyclopedia.fragment.Settings;
import com.pririnor.encyclopedia.fragment.adduserholiday.GetFullDescription;
import com.pririnor.encyclopedia.fragment.adduserholiday.GetShortDescription;
import com.pririnor.encyclopedia.holidays.premium.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UserHolidaysTest extends RunningApp {

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /**
     * Idles after the click so that fragment changes and toasts posted by the handler are done
     * before the next check.
     */
    private static void click(Activity activity, int button) {
        activity.findViewById(button).performClick();
        idle();
    }

    /**
     * The user's gallery app: answers the pick with an image file
     */
    private void pickImage(Activity activity, int button) throws Exception {
        click(activity, button);
        // Robolectric records the pick intent instead of opening an app, so the test reads it back
        // and answers it itself.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File image = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 40 by 20 PNG, so code that decodes the picked file gets a valid image.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK with the file URI, the way onActivityResult would receive a gallery's
        // answer.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle();
    }

    private static Holiday onlyUserHoliday() {
        List<Holiday> holidays = DBAdapter.getInstance().getUserHolidays();
        // Fails the test unless exactly one user holiday is stored.
        assertEquals(1, holidays.size());
        return holidays.get(0);
    }

    @Test
    public void theWizardSavesANewHolidayAndRefusesEmptyTexts() throws Exception {
        Activity activity = launch();
        // Drawer position 5 opens the first wizard step with the date picker.
        openDrawerItem(activity, 5);
        ((DatePicker) activity.findViewById(R.id.add_holiday_date_picker)).updateDate(2026, 2, 9);
        click(activity, R.id.add_holiday_date_next_button);

        // Next with an empty field shows a toast and stays on the same step.
        click(activity, R.id.add_holiday_short_desc_next_button);
        assertEquals("Please enter the short text", ShadowToast.getTextOfLatestToast());
        assertTrue(fragment(activity) instanceof GetShortDescription);
        // The short text is a category line and a name line separated by a newline.
        type(activity, R.id.add_holiday_short_name_edit_text, "Family\nGrandma's birthday");
        click(activity, R.id.add_holiday_short_desc_next_button);

        click(activity, R.id.add_holiday_full_desc_next_button);
        assertEquals("Please enter the full text", ShadowToast.getTextOfLatestToast());
        assertTrue(fragment(activity) instanceof GetFullDescription);
        type(activity, R.id.add_holiday_full_desc_edit_text, "Cake at four");
        click(activity, R.id.add_holiday_full_desc_next_button);

        pickImage(activity, R.id.add_holiday_select_preview_image_button);
        click(activity, R.id.add_holiday_select_preview_image_next_button);
        pickImage(activity, R.id.add_holiday_select_full_image_button);
        // The last next of the image steps saves the holiday and returns to the index.
        click(activity, R.id.add_holiday_select_full_image_next_button);

        assertTrue(fragment(activity) instanceof IndexFragmentMaterial);
        Holiday saved = onlyUserHoliday();
        // DatePicker months count from zero, so updateDate(2026, 2, 9) is 9 March, stored as
        // "03.09" with no year.
        assertEquals("03.09", saved.getDate());
        assertEquals("Cake at four", saved.getFullDescription());
        // Image names are stored as file: URIs, and stripping the scheme gives a path that must
        // exist.
        assertTrue(new File(saved.getPreviewImageName().replace("file:", "")).isFile());
        assertTrue(new File(saved.getImageName().replace("file:", "")).isFile());
        assertEquals(15, DBAdapter.getInstance().getRecordsMap().size());
    }

    @Test
    public void myHolidaysListsOnlyTheUsersHolidays() {
        Activity activity = launch();
        // Inserted straight into the database before the list is opened, without going through the
        // wizard.
        addUserHoliday("05.05", "Our day");
        openDrawerItem(activity, 6);
        assertEquals(1, DBAdapter.getInstance().getRecordsMap().size());
        TextView title = (TextView) activity.findViewById(R.id.holidayNameTextView);
        // The card shows only the line after the newline of "Mine\nOur day".
        assertEquals("Our day", title.getText().toString());
    }

    @Test
    public void manageDeletesOnSwipeWithUndoAndEditsOnTap() {
        Activity activity = launch();
        addUserHoliday("05.05", "Our day");
        // Enables a notification so the edit below can be checked to move it to the new date.
        DBAdapter.getInstance().setNotificationEnabled(onlyUserHoliday());
        openDrawerItem(activity, 7);
        DynamicListView list = (DynamicListView) activity.findViewById(R.id.user_records);

        list.dismiss(0);
        // idleFor moves the looper's clock on by two seconds, so the steps the dismiss posted have
        // run before undo is clicked.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.manage_user_holidays_undo_text).performClick();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        onlyUserHoliday();

        // Only the short text is retyped and the full-text step accepts an empty field here, so
        // the wizard opened from a row starts from the holiday's saved values.
        activity.findViewById(R.id.manage_user_holidays_holiday_area).performClick();
        idle();
        ((DatePicker) activity.findViewById(R.id.add_holiday_date_picker)).updateDate(2026, 6, 7);
        click(activity, R.id.add_holiday_date_next_button);
        type(activity, R.id.add_holiday_short_name_edit_text, "Mine\nOur new day");
        click(activity, R.id.add_holiday_short_desc_next_button);
        click(activity, R.id.add_holiday_full_desc_next_button);
        // No image is picked on either image step.
        click(activity, R.id.add_holiday_select_preview_image_next_button);
        click(activity, R.id.add_holiday_select_full_image_next_button);
        Holiday edited = onlyUserHoliday();
        // Month 6 is July, so the date reads "07.07", and the enabled notification moved to that
        // key as well.
        assertEquals("07.07", edited.getDate());
        assertEquals("Mine\nOur new day", edited.getShortDescription());
        assertEquals("07.07", DBAdapter.getInstance().getNotificationsData().keySet().iterator().next());

        openDrawerItem(activity, 7);
        // The manage list is opened again, so the view is looked up anew rather than the earlier
        // reference being reused.
        list = (DynamicListView) activity.findViewById(R.id.user_records);
        list.dismiss(0);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.dismiss(0);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The two dismisses with no undo leave no user holiday.
        assertTrue(DBAdapter.getInstance().getUserHolidays().isEmpty());
    }

    private static String exportScreen(Activity activity, int imageView) throws Exception {
        click(activity, imageView);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The export or import runs in an AsyncTask, so its result text is set only after
        // finishBackgroundTasks.
        finishBackgroundTasks();
        return ((TextView) activity.findViewById(R.id.export_user_holidays_result_text_view)).getText().toString();
    }

    @Test
    public void exportWritesDownloadsHolidaysZipAndImportPutsThoseHolidaysBack() throws Exception {
        Activity activity = launch();
        addUserHoliday("05.05", "Our day");
        Holiday noText = addUserHoliday("07.07", "No text");
        noText.setFullDescription("");
        // An empty full text is saved through update to check that export and import keep it as an
        // empty string.
        DBAdapter.getInstance().update(noText);
        openSettingsLink(activity, Settings.PREF_KEY_EXPORT_IMPORT, ExportUserHolidays.class);
        assertEquals(activity.getString(R.string.export_user_holidays_successfully_exported),
                exportScreen(activity, R.id.export_user_holidays_export_to_file_image_view));
        // Export writes holidays.zip to the public Downloads folder, the same file that import
        // reads.
        File exported = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "holidays.zip");
        assertTrue(exported.isFile());

        // Added after the export with its notification on, so the import must drop it and its
        // notification: two holidays come back and the notifications data is empty.
        DBAdapter.getInstance().setNotificationEnabled(addUserHoliday("06.06", "Another day"));
        assertEquals(activity.getString(R.string.export_user_holidays_successfully_imported),
                exportScreen(activity, R.id.export_user_holidays_import_from_file_image_view));
        List<Holiday> imported = DBAdapter.getInstance().getUserHolidays();
        assertEquals(2, imported.size());
        // The imported order puts "Our day" first.
        assertEquals("Mine\nOur day", imported.get(0).getShortDescription());
        assertEquals("", imported.get(1).getFullDescription());
        assertTrue(DBAdapter.getInstance().getNotificationsData().isEmpty());

        // a file with a tag that the app doesn't know is refused, and my holidays stay
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(exported))) {
            zip.putNextEntry(new ZipEntry("resource.archive"));
            // The date is known, but colour is not a tag the import accepts.
            zip.write("<MainData><holidays><holiday><date>08.08</date><colour>red</colour></holiday></holidays></MainData>".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(activity.getString(R.string.export_user_holidays_cant_import_data_from_file),
                exportScreen(activity, R.id.export_user_holidays_import_from_file_image_view));
        assertEquals(2, DBAdapter.getInstance().getUserHolidays().size());
    }

    @Test
    public void importWithNoFileSaysSo() throws Exception {
        Activity activity = launch();
        // Removes any file an earlier export wrote, so the import finds none.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "holidays.zip").delete();
        openSettingsLink(activity, Settings.PREF_KEY_EXPORT_IMPORT, ExportUserHolidays.class);
        assertEquals(activity.getString(R.string.export_user_holidays_no_import_file),
                exportScreen(activity, R.id.export_user_holidays_import_from_file_image_view));
        // The system data stays loaded after the import that found no file.
        assertFalse(DBAdapter.getInstance().getDataSize() == 0);
    }
}

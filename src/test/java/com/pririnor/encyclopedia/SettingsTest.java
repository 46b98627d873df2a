/*
 * Opens Settings from the drawer and checks the summaries of the notification period and the
 * update period before and after new values. It checks that a seven-day update period moves the
 * update alarm about seven days ahead, then follows the export link.
 */
package com.pririnor.encyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.ListPreference;

import com.pririnor.encyclopedia.fragment.ExportUserHolidays;
import com.pririnor.encyclopedia.fragment.Settings;
import com.pririnor.encyclopedia.notifications.UpdateNotificationReceiver;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

public class SettingsTest extends RunningApp {

    @Test
    public void settingsShowTheChosenPeriodsAndRescheduleTheUpdateCheck() {
        Activity activity = launch();
        openDrawerItem(activity, 8);
        Settings settings = (Settings) fragment(activity);
        assertEquals("Settings", activity.getTitle().toString());
        ListPreference holidaysPeriod = (ListPreference) settings.findPreference(Settings.PREF_KEY_HOLIDAYS_NOTIFICATIONS_PERIOD);
        ListPreference updatesPeriod = (ListPreference) settings.findPreference(Settings.PREF_KEY_UPDATE_NOTIFY_BEFORE);
        assertEquals("Once", holidaysPeriod.getSummary().toString());
        assertEquals("Every day", updatesPeriod.getSummary().toString());

        // Setting the values in code is enough for the summaries and the alarm to change, as the
        // assertions just below require.
        holidaysPeriod.setValue("YEARLY");
        updatesPeriod.setValue("7");
        assertEquals("Every year", holidaysPeriod.getSummary().toString());
        assertEquals("Every week", updatesPeriod.getSummary().toString());
        // One minute is added before toDays truncates: the trigger was set a moment before now, so
        // the raw gap is just under seven days and would count as 6.
        long days = TimeUnit.MILLISECONDS.toDays(alarmFor(UpdateNotificationReceiver.class).triggerAtTime - System.currentTimeMillis() + 60000);
        assertEquals(7, days);

        assertTrue(openSettingsLink(activity, Settings.PREF_KEY_EXPORT_IMPORT, ExportUserHolidays.class) != null);
    }
}

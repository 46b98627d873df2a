/*
 * Tests the daily holiday alarm. Booting schedules the alarms. Then two of three user holidays
 * dated today are marked, and the alarm is fired once with notifications switched off in
 * preferences and once with them on.
 */
package com.pririnor.encyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.entity.Holiday;
import com.pririnor.encyclopedia.notifications.HolidayNotificationReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

public class HolidayNotificationTest extends RunningApp {

    private static Holiday todaysHoliday(String title) {
        // The date uses the app's own current-date pattern, so the holiday falls on today.
        return addUserHoliday(Holidays.getInstance().getCurrentDatePatternedString(), title);
    }

    @Test
    public void theHolidayAlarmPostsOneNotificationForTodaysMarkedHolidaysThenClearsOneOffMarks() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // The boot broadcast must leave exactly two alarms scheduled.
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        DBAdapter.getInstance().setNotificationEnabled(todaysHoliday("First"));
        DBAdapter.getInstance().setNotificationEnabled(todaysHoliday("Second"));
        todaysHoliday("Not marked");
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_key_notification_enabled", false).commit();
        fireAlarm(HolidayNotificationReceiver.class);
        // With the preference off, nothing is posted. The marks stay, since the next run still
        // finds both.
        assertEquals(0, notifications.size());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_key_notification_enabled", true).commit();
        fireAlarm(HolidayNotificationReceiver.class);
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Today's holidays", notification.extras.getString(Notification.EXTRA_TITLE_BIG));
        CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        // One summary notification with a line for each marked holiday; the unmarked one is left
        // out. Afterwards the marks are cleared.
        assertEquals(2, lines.length);
        assertTrue(DBAdapter.getInstance().getNotificationsData().isEmpty());
    }
}

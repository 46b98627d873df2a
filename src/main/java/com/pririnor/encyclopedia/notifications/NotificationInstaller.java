package com.pririnor.encyclopedia.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.pririnor.encyclopedia.Constants;
import com.pririnor.encyclopedia.Holidays;
import com.pririnor.encyclopedia.fragment.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NotificationInstaller {

    public static void setUpdateChecker() {
        Calendar nextTime = Calendar.getInstance();
        nextTime.setTimeInMillis(System.currentTimeMillis());
        nextTime.add(Calendar.MINUTE, 5);
        rescheduleNextCheck(nextTime.getTimeInMillis());
    }

    public static void rescheduleNextCheck(long date) {
        Context context = Holidays.getInstance();
        Intent updateIntent = new Intent(context, UpdateNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        am.set(AlarmManager.RTC_WAKEUP, date, pendingIntent);
    }

    public static void rescheduleNextCheck() {
        rescheduleNextCheck(getNextUpdateCheckDate());
    }

    public static long getNextUpdateCheckDate() {
        // Next update check is the configured number of days from now
        String notifyBefore =
                PreferenceManager
                        .getDefaultSharedPreferences(Holidays.getInstance())
                        .getString(Settings.PREF_KEY_UPDATE_NOTIFY_BEFORE, "1");
        int days = Integer.valueOf(notifyBefore);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR, days * 24);
        return c.getTimeInMillis();
    }

    private static long getNextHolidayNotificationDate(String dateForHolidays) {

        String[] parts = dateForHolidays.split("\\.");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[1]) + 1);
        calendar.set(Calendar.MONTH, Integer.parseInt(parts[0]) - 1);
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);

        return calendar.getTimeInMillis();
    }

    private static int getBroadcastRequestCode(String dateForHolidays) {
        String[] parts = dateForHolidays.split("\\.");
        return Integer.valueOf(
                parts[0] + parts[1]
        );
    }

    public static void rescheduleNextHolidayNotification() {

        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat(Constants.DATE_FORMATTER_PATTERN);
        String patternDate = simpleDateFormat.format(Calendar.getInstance().getTime());

        Context context = Holidays.getInstance();
        Intent updateIntent = new Intent(context, HolidayNotificationReceiver.class);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context,
                        getBroadcastRequestCode(patternDate),
                        updateIntent, 0
                );
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        am.set(
                AlarmManager.RTC_WAKEUP,
                getNextHolidayNotificationDate(patternDate),
                pendingIntent
        );
    }

}

package com.pririnor.encyclopedia.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationInstaller.setUpdateChecker();
        NotificationInstaller.rescheduleNextHolidayNotification();
    }
}

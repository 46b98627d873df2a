package com.pririnor.encyclopedia.notifications;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * "Later" action of the update notification: takes the notification away; the next scheduled check shows it again
 */
public class UpdateNotificationDelayer extends BroadcastReceiver {
    /**
     * Cancels by id alone, which matches the update notification only if it was posted without a
     * tag. Nothing is stored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(UpdateNotificationReceiver.NOTIFICATION_ID);
    }
}

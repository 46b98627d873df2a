package com.pririnor.encyclopedia.notifications;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririnor.encyclopedia.db.DBAdapter;

public class UpdateNotificationCanceller extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DBAdapter.getInstance().setProperty("skip_version", DBAdapter.getInstance().getProperty("new_version_rev"));
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(UpdateNotificationReceiver.NOTIFICATION_ID);
    }
}

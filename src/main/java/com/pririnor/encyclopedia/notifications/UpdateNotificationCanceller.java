package com.pririnor.encyclopedia.notifications;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririnor.encyclopedia.Constants;
import com.pririnor.encyclopedia.db.DBAdapter;

public class UpdateNotificationCanceller extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DBAdapter.getInstance().setProperty(Constants.UPDATE_NOTIFICATION_SKIP_VERSION, DBAdapter.getInstance().getProperty(Constants.NEW_VERSION_REVISION));
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(UpdateNotificationReceiver.NOTIFICATION_ID);
    }
}

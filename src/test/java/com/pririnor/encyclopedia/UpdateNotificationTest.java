/*
 * Serves version 23 with no holidays and fires the update alarm, then checks the new-data
 * notification and its two actions. Each action removes the notification, and after the second one
 * a further alarm posts nothing even once its background work has finished.
 */
package com.pririnor.encyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.pririnor.encyclopedia.notifications.UpdateNotificationReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

public class UpdateNotificationTest extends RunningApp {

    @Test
    public void theUpdateAlarmNotifiesOfANewVersionUntilItIsForgotten() throws Exception {
        serveData(23, "");
        launch();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        fireAlarm(UpdateNotificationReceiver.class);
        // The receiver's check finishes off the main thread, so the notification is polled for.
        Notification notification = waitFor(() -> notifications.getNotification(UpdateNotificationReceiver.NOTIFICATION_ID));
        assertEquals("New holidays data", shadowOf(notification).getContentTitle().toString());

        // The first action only removes this notification, and the next alarm posts it again.
        notification.actions[0].actionIntent.send();
        idle();
        assertNull(notifications.getNotification(UpdateNotificationReceiver.NOTIFICATION_ID));

        fireAlarm(UpdateNotificationReceiver.class);
        notification = waitFor(() -> notifications.getNotification(UpdateNotificationReceiver.NOTIFICATION_ID));

        notification.actions[1].actionIntent.send();
        idle();
        assertNull(notifications.getNotification(UpdateNotificationReceiver.NOTIFICATION_ID));
        fireAlarm(UpdateNotificationReceiver.class);
        // Lets the background check started by the alarm run to its end, so the last assertion
        // sees its final outcome and not a check still in progress.
        finishBackgroundTasks();
        assertNull(notifications.getNotification(UpdateNotificationReceiver.NOTIFICATION_ID));
    }
}

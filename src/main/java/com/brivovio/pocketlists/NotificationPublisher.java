package com.brivovio.pocketlists;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a reminder's alarm and posts the notification it carries, under its request code.
 */
public class NotificationPublisher extends BroadcastReceiver {

	public static String NOTIFICATION_ID = "notification_id";	//Request code of the alarm, also the notification's id.
	public static String NOTIFICATION = "notification";			//The notification built when the alarm was set.

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = intent.getParcelableExtra(NOTIFICATION);
		notificationManager.notify(intent.getIntExtra(NOTIFICATION_ID, 0), notification);
	}
}

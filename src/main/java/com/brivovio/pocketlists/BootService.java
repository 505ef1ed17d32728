package com.brivovio.pocketlists;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

/**
 * Re-arms every alarm stored in the Alarms database, rebuilding each notification from its row.
 */
public class BootService extends IntentService {
	
	public BootService() {
		super("BootService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		SQLiteDatabase myDB;
		myDB = this.openOrCreateDatabase("Alarms", MODE_PRIVATE,null);
		// Creating the table first lets the query run on a fresh install. Every column is TEXT, so
		// the request code and time are parsed below.
		myDB.execSQL("CREATE TABLE IF NOT EXISTS TableAlarms (name TEXT, message TEXT, position TEXT, requestCode TEXT, delay TEXT);");
		
		Cursor c = myDB.rawQuery("SELECT * FROM TableAlarms", null);
		
		if (c.moveToFirst()) {
			
			do {
				
				// Create a new notification
				
				NotificationCompat.Builder mBuilder = 
						new NotificationCompat.Builder(this)
								.setSmallIcon(R.drawable.ic_notification)
								.setLargeIcon(BitmapFactory.decodeResource(getResources(),
					    							 R.mipmap.ic_launcher))
					    		.setContentTitle(c.getString(c.getColumnIndex("name")))
				        		.setContentText(c.getString(c.getColumnIndex("message")))
				        		.setTicker(c.getString(c.getColumnIndex("message")))
				        		.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				        		.setLights(Color.BLUE, 500, 500);								//Notification blinking color for devices with notification LED
				
				// Create an intent
		
				Intent openMainView = new Intent(this, ItemdescriptionActivity.class);
				openMainView.putExtra("add_view", "v");
				openMainView.putExtra("position" , c.getString(c.getColumnIndex("position")));
				openMainView.putExtra("name"     , c.getString(c.getColumnIndex("name")));
				openMainView.putExtra("message"  , c.getString(c.getColumnIndex("message")));
		
				// Back stack for the notification's content intent
		 
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		 
				/*	Adds the back stack for the Intent (but not the Intent itself)
				 * 	Next two instructions add MainActivity as parent of the com.brivovio.pocketlists.ItemdescriptionActivity 	*/
		 
				Intent intentMain = new Intent(this, MainActivity.class);
				stackBuilder.addNextIntent(intentMain);
				// Order sets the back stack: MainActivity sits under ItemdescriptionActivity, so
				// Back from the opened item returns to it.
				stackBuilder.addParentStack(MainActivity.class);
				stackBuilder.addNextIntent(openMainView);
				// A non-numeric requestCode throws here and ends the whole pass.
				int request_code = Integer.parseInt(c.getString(c.getColumnIndex("requestCode")));
				PendingIntent resultPendingIntent =
					            stackBuilder.getPendingIntent(
						                request_code,
						                PendingIntent.FLAG_UPDATE_CURRENT
					            );
				
				mBuilder.setContentIntent(resultPendingIntent);
				
				/* Create an intent for when notification is cleared
				 * (Which will remove the flag that was set for the notification when it was created.)
				 */
				
				Intent removeNotificationFlag = new Intent(this, EditFile.class);	//EditFile receiver will receive this intent when notification is cleared.
																				//when a notification is cleared the alarm rows with this name are removed.
				removeNotificationFlag.putExtra(EditFile.ID, request_code);
				removeNotificationFlag.putExtra(EditFile.NAME, c.getString(c.getColumnIndex("name")));
				// The same request code is shared by three PendingIntents. They target different
				// components, so they stay distinct. FLAG_UPDATE_CURRENT refreshes the extras of
				// an existing match.
				PendingIntent pi = PendingIntent.getBroadcast(this, request_code, removeNotificationFlag, PendingIntent.FLAG_UPDATE_CURRENT);
		        mBuilder.setDeleteIntent(pi);
		        
		        Intent notificationIntent = new Intent(this, NotificationPublisher.class);
				notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, request_code);
				notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, mBuilder.build());
				// ClearfileActivity cancels the alarm with a bare NotificationPublisher intent and
				// this request code, so both must stay the same here.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this, request_code, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
				// "delay" holds an absolute wall-clock time in milliseconds, not an interval. A
				// time already past fires at once.
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(c.getString(c.getColumnIndex("delay"))) , pendingIntent);
				
			} while (c.moveToNext());
		}
		else {
			// An empty table is dropped. Any later open recreates it through CREATE TABLE IF NOT
			// EXISTS.
			myDB.execSQL("DROP TABLE IF EXISTS TableAlarms;");		// Table can be deleted, there's no data in it.
		}
		c.close();
		myDB.close();

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		BootReceiver.completeWakefulIntent(intent);

	}
}

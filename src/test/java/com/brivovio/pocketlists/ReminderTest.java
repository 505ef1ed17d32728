/*
 * Follows one reminder through its life after setReminder places it on Milk. The alarm's
 * PendingIntent is sent by hand and NotificationPublisher posts the notification. Tests then use
 * its content intent, its delete intent or a simulated boot. Each path is checked against the
 * "data" record, the "free_ids" list and the TableAlarms rows, which must drop the code once the
 * reminder is spent.
 */
package com.brivovio.pocketlists;

import static com.brivovio.pocketlists.Screens.alarms;
import static com.brivovio.pocketlists.Screens.data;
import static com.brivovio.pocketlists.Screens.idle;
import static com.brivovio.pocketlists.Screens.items;
import static com.brivovio.pocketlists.Screens.openItem;
import static com.brivovio.pocketlists.Screens.pickReminder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Calendar;

/** A reminder firing, tapped, dismissed, and re-armed after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Set in setReminder before each test; fire and the boot test send or compare against it.
	 */
	private ScheduledAlarm alarm;

	/** Milk gets a reminder through the item screen; its alarm is request code 1. */
	@Before
	public void setReminder() {
		items("Milk", "Tea");
		ItemdescriptionActivity item = openItem(0);
		pickReminder(item, 2030, Calendar.MARCH, 5, 14, 30);
		((EditText) item.findViewById(R.id.message)).setText("buy milk");
		item.findViewById(R.id.save).performClick();
		alarm = shadowOf(alarmManager).getNextScheduledAlarm();
	}

	private Notification fire() throws PendingIntent.CanceledException {
		// Sending the operation delivers the broadcast, which reaches the receiver only when the
		// main looper runs. The notification is looked up by id 1 because the receiver posts under
		// the alarm's request code.
		alarm.operation.send();
		idle();
		return shadowOf(notificationManager).getNotification(1);
	}

	private static long rows() {
		return DatabaseUtils.queryNumEntries(alarms(), "TableAlarms");
	}

	@Test
	public void firedAlarmPostsTheNotificationUnderItsRequestCode() throws Exception {
		Notification notification = fire();
		assertEquals("Milk", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("buy milk", notification.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void tappedNotificationOpensTheItemCancelsItAndFreesItsCode() throws Exception {
		Notification notification = fire();
		// The content intent carries a back stack that starts at MainActivity; its last intent
		// opens the item.
		Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
		assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
		Intent open = stack[stack.length - 1];
		ItemdescriptionActivity item = Robolectric.buildActivity(ItemdescriptionActivity.class, open).setup().get();

		assertEquals("Milk", ((TextView) item.findViewById(R.id.name)).getText().toString());
		// Opening the item from the notification cancels it, returns code 1 to "free_ids" and
		// deletes its row.
		assertNull(shadowOf(notificationManager).getNotification(1));
		assertEquals("1", data().getString("free_ids", ""));
		assertEquals(0, rows());
	}

	@Test
	public void tappedNotificationOfARemovedItemSaysSo() throws Exception {
		// Index 1 is the item intent. Replacing the items with Tea alone removes Milk before that
		// intent is used.
		Intent open = shadowOf(fire().contentIntent).getSavedIntents()[1];
		items("Tea");
		ItemdescriptionActivity item = Robolectric.buildActivity(ItemdescriptionActivity.class, open).setup().get();
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Only the end of the message is checked; it must be the removed-item text.
		assertTrue(message.endsWith(item.getString(R.string.recently_removed)));

		// Backing out of the dialog and then the screen leaves Tea, now at key 1, untouched.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		item.onBackPressed();
		assertTrue(item.isFinishing());
		assertEquals("Tea/t\\general/d\\/r\\/m\\/i\\", data().getString("1", ""));
	}

	@Test
	public void dismissedNotificationClearsTheItemsReminderAndFreesItsCode() throws Exception {
		// Dismissing sends the delete intent, which clears the reminder fields from Milk's record,
		// frees the code and deletes the row.
		fire().deleteIntent.send();
		idle();
		assertEquals("Milk/t\\general/d\\/r\\/m\\/i\\", data().getString("1", ""));
		assertEquals("1", data().getString("free_ids", ""));
		assertEquals(0, rows());
	}

	@Test
	public void bootReArmsEveryStoredAlarmDropsAnEmptyTableAndReleasesTheWakeLock() {
		// Cancelling the alarm first, as a reboot clears alarms, means any alarm found afterwards
		// was set by BootService.
		alarmManager.cancel(alarm.operation);
		// The boot broadcast reaches BootReceiver, which starts BootService while a wake lock is
		// held.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(BootService.class.getName(), start.getComponent().getClassName());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The service's onHandleIntent is called directly here. It must re-arm each stored row and
		// then release the wake lock.
		Robolectric.buildService(BootService.class, start).create().get().onHandleIntent(start);

		ScheduledAlarm again = shadowOf(alarmManager).getNextScheduledAlarm();
		// The re-armed alarm keeps the original trigger time and request code, and the lock is no
		// longer held.
		assertEquals(alarm.getTriggerAtMs(), again.getTriggerAtMs());
		assertEquals(1, shadowOf(again.operation).getRequestCode());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// With the table emptied, another run drops TableAlarms altogether.
		alarms().execSQL("DELETE FROM TableAlarms");
		Robolectric.buildService(BootService.class, start).create().get().onHandleIntent(start);
		assertEquals(0, DatabaseUtils.queryNumEntries(alarms(), "sqlite_master", "name = 'TableAlarms'"));
	}
}

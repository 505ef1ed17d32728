/*
 * Exercises the item screen reached from a tapped list row, from the add field, or from an intent
 * built with "add_view", "position" and "name" extras. Tests seed records with Screens.items and
 * set reminders through the real date and time pickers. They then check three stores that must
 * agree: the record in the "data" preferences, the alarms held by the shadow AlarmManager, and the
 * TableAlarms rows of the "Alarms" database, which map an item name to its request code. Request
 * codes are taken from "free_ids" first, then from "last_id" plus one.
 */
package com.brivovio.pocketlists;

import static com.brivovio.pocketlists.Screens.alarms;
import static com.brivovio.pocketlists.Screens.click;
import static com.brivovio.pocketlists.Screens.data;
import static com.brivovio.pocketlists.Screens.items;
import static com.brivovio.pocketlists.Screens.openItem;
import static com.brivovio.pocketlists.Screens.pickReminder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The item screen: view, edit and save, delete, and set a reminder. */
@RunWith(RobolectricTestRunner.class)
public class ItemdescriptionActivityTest {

	/**
	 * Taken from the same application the activities use, so its shadow sees every alarm they set
	 * or cancel.
	 */
	private final AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);

	/**
	 * Dumps TableAlarms as name=code; pairs in row order, so a test can check both the mapping and
	 * which row was written last. An empty table gives an empty string.
	 */
	private static String rows() {
		StringBuilder rows = new StringBuilder();
		Cursor c = alarms().rawQuery("SELECT name, requestCode FROM TableAlarms", null);
		while (c.moveToNext()) {
			rows.append(c.getString(0)).append('=').append(c.getString(1)).append(';');
		}
		c.close();
		return rows.toString();
	}

	/**
	 * Opens the item at the list row, picks 14:30 on the given day of March 2030, adds a message,
	 * then saves. The day parameter gives each call its own time.
	 */
	private static void setReminder(int row, int day) {
		ItemdescriptionActivity item = openItem(row);
		pickReminder(item, 2030, Calendar.MARCH, day, 14, 30);
		((EditText) item.findViewById(R.id.message)).setText("buy it");
		item.findViewById(R.id.save).performClick();
	}

	/** Types an existing name into the list screen's add field (quick add off), which opens it with a "*" position. */
	private static ItemdescriptionActivity addExisting(String name) {
		// Quick add must be off, or the add button would store the text instead of opening the
		// item screen.
		data().edit().putString("qa", "0").commit();
		FilemanagerActivity list = Robolectric.buildActivity(FilemanagerActivity.class).setup().get();
		((EditText) list.findViewById(R.id.edittext1)).setText(name);
		list.findViewById(R.id.add).performClick();
		// The name already exists, so the started intent carries a "*" position; building from it
		// gives the screen the same input a user's tap would.
		return Robolectric.buildActivity(ItemdescriptionActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	@Test
	public void tappedRowShowsTheRecordAndBackAsksBeforeSavingChanges() {
		// Tags are stored as food then general, so the spinner shows the record's tag, general, at
		// position 1.
		data().edit().putString("tags.0", "2").putString("tags.1", "food").putString("tags.2", "general")
				.putString("0", "1").putString("1", "Milk/t\\general/d\\cold/r\\/m\\/i\\").commit();
		ItemdescriptionActivity item = openItem(0);
		assertEquals("Milk", ((TextView) item.findViewById(R.id.name)).getText().toString());
		assertEquals("cold", ((EditText) item.findViewById(R.id.description)).getText().toString());
		assertEquals("general", ((Spinner) item.findViewById(R.id.spinner1)).getSelectedItem());

		((EditText) item.findViewById(R.id.description)).setText("fresh");
		((Spinner) item.findViewById(R.id.spinner1)).setSelection(0);
		// Back with unsaved edits asks before closing. The positive button saves both the new
		// description and the tag chosen at spinner position 0.
		item.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(item.getString(R.string.save_changes), shadowOf(ask).getTitle());
		click(ask, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Milk/t\\food/d\\fresh/r\\/m\\/i\\", data().getString("1", ""));
		assertTrue(item.isFinishing());

		// An add-mode intent for a name not yet stored asks to save the new item instead.
		Intent add = new Intent().putExtra("add_view", "a").putExtra("position", "2").putExtra("name", "Tea");
		item = Robolectric.buildActivity(ItemdescriptionActivity.class, add).setup().get();
		item.onBackPressed();
		assertEquals(item.getString(R.string.save_new_item), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void reminderFromThePickersSetsAnExactAlarmAndAStoredRow() {
		items("Milk");
		setReminder(0, 5);

		Calendar when = Calendar.getInstance();
		// The expected time is built in the default zone. Milliseconds are zeroed, and the
		// comparison drops them anyway, since the pickers set whole minutes.
		when.set(2030, Calendar.MARCH, 5, 14, 30, 0);
		when.set(Calendar.MILLISECOND, 0);
		ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
		// The alarm wakes the device and has no window, so it fires at an exact time.
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(0, alarm.getWindowLengthMs());
		assertEquals(when.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
		// With no free ids and no last id stored, the first request code is 1. The same number is
		// the notification id the receiver will post under.
		assertEquals(1, shadowOf(alarm.operation).getRequestCode());
		Intent fire = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(NotificationPublisher.class.getName(), fire.getComponent().getClassName());
		assertEquals(1, fire.getIntExtra(NotificationPublisher.NOTIFICATION_ID, 0));
		assertEquals("Milk=1;", rows());
		// The reminder is stored as year, month, day, hour and minute, with the month counted from
		// one (March is 3), followed by the message and the request code.
		assertEquals("Milk/t\\general/d\\/r\\2030M3d5h14m30/m\\buy it/i\\1", data().getString("1", ""));
	}

	@Test
	public void requestCodesReuseFreeIdsFirstAndEachNameKeepsOneRow() {
		items("Apple", "Milk", "Tea");
		// Codes 4 and 7 are free and 9 was the last one issued, so the three reminders take 4,
		// then 7 (emptying the list), then 10.
		data().edit().putString("free_ids", "4,7").putString("last_id", "9").commit();
		setReminder(0, 1);
		assertEquals("7", data().getString("free_ids", ""));
		setReminder(1, 2);
		assertEquals("", data().getString("free_ids", ""));
		setReminder(2, 3);
		assertEquals("10", data().getString("last_id", ""));
		assertEquals("Apple=4;Milk=7;Tea=10;", rows());

		// Setting Milk's reminder again keeps code 7 but rewrites its row, which now comes last.
		// Its earlier alarm is replaced, so three are still scheduled.
		setReminder(1, 9);
		assertEquals("Apple=4;Tea=10;Milk=7;", rows());
		assertEquals(3, shadowOf(alarmManager).getScheduledAlarms().size());
	}

	@Test
	public void deleteRemovesTheRecordShiftsLaterKeysAndCancelsItsReminder() {
		items("Apple", "Milk", "Tea");
		setReminder(1, 5);
		ItemdescriptionActivity item = openItem(1);
		item.findViewById(R.id.delete).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

		// Removing key 2 shifts Tea down from key 3 and removes the old last key, with the count
		// now 2.
		assertEquals("2", data().getString("0", ""));
		assertEquals("Tea/t\\general/d\\/r\\/m\\/i\\", data().getString("2", ""));
		assertNull(data().getString("3", null));
		assertEquals("'Milk' " + item.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
		// Deleting also cancels the alarm, returns code 1 to "free_ids" and removes the
		// TableAlarms row.
		assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
		assertEquals("1", data().getString("free_ids", ""));
		assertEquals("", rows());
	}

	@Test
	public void deleteOfAnExistingNameOpenedFromAddAlsoCancelsItsReminder() {
		items("Apple", "Milk");
		// Opened from the add field, so the position has the "*" prefix; the reminder is saved
		// there with no message.
		ItemdescriptionActivity item = addExisting("milk");
		pickReminder(item, 2030, Calendar.MARCH, 5, 14, 30);
		item.findViewById(R.id.save).performClick();
		// Reopening the same way checks that delete on this path still finds the reminder and
		// cancels it.
		item = addExisting("milk");
		item.findViewById(R.id.delete).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

		assertEquals("1", data().getString("0", ""));
		assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
		assertEquals("1", data().getString("free_ids", ""));
		assertEquals("", rows());
	}
}

package com.brivovio.pocketlists;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers: the stored data, and the app's own screens driven as a user drives them. */
final class Screens {

	static SharedPreferences data() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("data", 0);
	}

	static SQLiteDatabase alarms() {
		return RuntimeEnvironment.getApplication().openOrCreateDatabase("Alarms", 0, null);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores the items, already in name order, under the "general" tag. */
	static void items(String... names) {
		SharedPreferences.Editor editor = data().edit().putString("0", String.valueOf(names.length));
		for (int i = 0; i < names.length; i++) {
			editor.putString(String.valueOf(i + 1), names[i] + "/t\\general/d\\/r\\/m\\/i\\");
		}
		editor.commit();
	}

	/** Opens the list screen and taps the row at the position, which opens the item screen. */
	static ItemdescriptionActivity openItem(int row) {
		FilemanagerActivity list = Robolectric.buildActivity(FilemanagerActivity.class).setup().get();
		shadowOf((ListView) list.findViewById(R.id.listview1)).performItemClick(row);
		return Robolectric.buildActivity(ItemdescriptionActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** Turns the reminder on if it is off (answering the hint once) and picks the date, then the time. */
	static void pickReminder(ItemdescriptionActivity item, int year, int month, int day, int hour, int minute) {
		if (!item.findViewById(R.id.date).isEnabled()) {
			boolean hint = !data().getBoolean("protected", false);
			item.findViewById(R.id.imageview1).performClick();
			if (hint) {
				click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
			}
		}
		item.findViewById(R.id.date_display).performClick();
		idle();
		DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		datePicker.updateDate(year, month, day);
		click(datePicker, DatePickerDialog.BUTTON_POSITIVE);
		TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		timePicker.updateTime(hour, minute);
		click(timePicker, TimePickerDialog.BUTTON_POSITIVE);
	}
}

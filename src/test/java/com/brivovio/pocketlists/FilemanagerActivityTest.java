/*
 * Drives the list screen through Robolectric against the real "data" preferences. There, key "0"
 * holds the item count and keys "1" onward hold one record each, in name order. A record is a name
 * followed by tag, description, reminder, message and request code after the /t\, /d\, /r\, /m\
 * and /i\ markers. Each test seeds those keys, builds the screen with open() so it reads them,
 * then checks either the rows the ListView shows through shown() or the record the screen writes.
 * Adding goes through add(), whose effect depends on the stored "qa" key.
 */
package com.brivovio.pocketlists;

import static com.brivovio.pocketlists.Screens.data;
import static com.brivovio.pocketlists.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The list screen: list by tag, add with details, quick add. */
@RunWith(RobolectricTestRunner.class)
public class FilemanagerActivityTest {

	/**
	 * Builds a new activity through its full create, start and resume cycle on each call, so a
	 * reopened screen reads whatever the preferences hold at that moment; the tests rely on this
	 * after writing keys directly.
	 */
	private FilemanagerActivity open() {
		return Robolectric.buildActivity(FilemanagerActivity.class).setup().get();
	}

	/**
	 * Reads row labels from the adapter, not from laid-out child views, so every row counts. On an
	 * empty list the single row is the empty-list placeholder string.
	 */
	private static List<String> shown(FilemanagerActivity list) {
		ListView listView = list.findViewById(R.id.listview1);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			names.add((String) listView.getAdapter().getItem(i));
		}
		return names;
	}

	private static void add(FilemanagerActivity list, String text) {
		((EditText) list.findViewById(R.id.edittext1)).setText(text);
		// Tapping add acts on whatever the field holds: with quick add off it opens the item
		// screen, and with it on it writes the record directly.
		list.findViewById(R.id.add).performClick();
	}

	@Test
	public void firstStartSeedsGeneralAndEachTagListsItsItemsAndIsRemembered() {
		FilemanagerActivity list = open();
		// With nothing stored, opening seeds one tag, "general", at tags.1, and the list shows a
		// single placeholder row rather than none.
		assertEquals("general", data().getString("tags.1", ""));
		assertEquals(Arrays.asList(list.getString(R.string.empty_list)), shown(list));

		// Two tags and two items under different tags, written already in name order, which is the
		// order records are kept in.
		data().edit().putString("tags.0", "2").putString("tags.1", "food").putString("tags.2", "general")
				.putString("0", "2").putString("1", "Apple/t\\food/d\\/r\\/m\\/i\\").putString("2", "Soap/t\\general/d\\/r\\/m\\/i\\").commit();
		list = open();
		assertEquals(Arrays.asList("Apple", "Soap"), shown(list));

		((Spinner) list.findViewById(R.id.spinner1)).setSelection(0);
		// Tags are stored sorted, so spinner position 0 is "food". The selection reaches the
		// screen only once the main looper runs, and only then can the filtered list and the saved
		// "selected_tag" be checked.
		idle();
		assertEquals(Arrays.asList("Apple"), shown(list));
		assertEquals("food", data().getString("selected_tag", ""));

		// A new instance restores the saved tag, so the spinner starts on "food" and the list is
		// already filtered.
		list = open();
		assertEquals("food", ((Spinner) list.findViewById(R.id.spinner1)).getSelectedItem());
		assertEquals(Arrays.asList("Apple"), shown(list));
	}

	@Test
	public void addOpensTheItemScreenInNameOrderAndSaveStoresTheRecord() {
		// "qa" is left unset, as on a first run: quick add is off.
		data().edit().putString("0", "1").putString("1", "Tea/t\\general/d\\/r\\/m\\/i\\").commit();
		FilemanagerActivity list = open();
		EditText text = list.findViewById(R.id.edittext1);
		text.setText("milk");
		// Sending from the keyboard takes the same path as the add button.
		text.onEditorAction(EditorInfo.IME_ACTION_SEND);

		Intent next = shadowOf(list).getNextStartedActivity();
		// The extras carry mode "a" for add, the key the new record will take in name order
		// ("Milk" sorts before "Tea", so key 1), and the typed name with its first letter raised
		// to upper case.
		assertEquals("a", next.getStringExtra("add_view"));
		assertEquals("1", next.getStringExtra("position"));
		assertEquals("Milk", next.getStringExtra("name"));
		ItemdescriptionActivity item = Robolectric.buildActivity(ItemdescriptionActivity.class, next).setup().get();
		((EditText) item.findViewById(R.id.description)).setText("two litres");
		item.findViewById(R.id.save).performClick();

		// Saving inserts Milk at key 1, moves Tea to key 2 and raises the count to 2. The
		// description goes after /d\, while the reminder, message and request code stay empty.
		assertEquals("2", data().getString("0", ""));
		assertEquals("Milk/t\\general/d\\two litres/r\\/m\\/i\\", data().getString("1", ""));
		assertEquals("Tea/t\\general/d\\/r\\/m\\/i\\", data().getString("2", ""));
		// The item screen closes itself after saving.
		assertTrue(item.isFinishing());
	}

	@Test
	public void addOpensAnExistingNameAndRejectsMarkersAndEmptyText() {
		// Quick add is stored as off here, so add opens the item screen.
		data().edit().putString("qa", "0").putString("0", "2").putString("1", "Milk/t\\general/d\\/r\\/m\\/i\\").putString("2", "Tea/t\\general/d\\/r\\/m\\/i\\").commit();
		FilemanagerActivity list = open();
		// A name typed in another case still matches, so the screen opens that record instead of
		// adding a second one, and shows a toast.
		add(list, "tea");
		assertEquals(list.getString(R.string.item_in_list), ShadowToast.getTextOfLatestToast());
		// A "*" before the key marks an existing record; Tea sits at key 2.
		assertEquals("*2", shadowOf(list).getNextStartedActivity().getStringExtra("position"));

		// Text containing one of the record markers is refused with a dialog, and no screen opens,
		// since the markers separate the stored fields.
		add(list, "a/r\\b");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.characters_title), shadowOf(dialog).getTitle());
		assertNull(shadowOf(list).getNextStartedActivity());

		dialog.dismiss();
		// Empty text does nothing: no screen opens, and the identity check shows no new dialog
		// replaced the dismissed one.
		add(list, "");
		assertNull(shadowOf(list).getNextStartedActivity());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == dialog);
	}

	@Test
	public void quickAddWritesStraightIntoTheSortedListAndSkipsDuplicates() {
		// Opens with nothing stored. Clicking the switch then turns quick add on, stores "1" under
		// "qa", shows the indicator and, on this first use, a help dialog.
		FilemanagerActivity list = open();
		((Switch) list.findViewById(R.id.switch1)).performClick();
		assertEquals("1", data().getString("qa", ""));
		assertEquals(View.VISIBLE, list.findViewById(R.id.qa_on).getVisibility());
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.q_a_help), shadowOf(help).getMessage());
		// Confirming the help stores "first_boot" as "1", which is only visible after the queued
		// work runs.
		help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("1", data().getString("first_boot", ""));

		// In quick add, names are stored as typed, with no capital, under "general", and placed in
		// name order. "pear" then "apple" leaves apple at key 1 and pear at key 2. The second
		// "pear" only raises the toast, so the count stays 2.
		add(list, "pear");
		add(list, "apple");
		add(list, "pear");
		assertEquals(list.getString(R.string.item_in_list), ShadowToast.getTextOfLatestToast());
		assertEquals("2", data().getString("0", ""));
		assertEquals("apple/t\\general/d\\/r\\/m\\/i\\", data().getString("1", ""));
		assertEquals("pear/t\\general/d\\/r\\/m\\/i\\", data().getString("2", ""));
		assertEquals(Arrays.asList("apple", "pear"), shown(list));
	}
}

/*
 * Opens the view screen from the main screen's button7, with two items under different tags.
 * Checks that picking "food" in the spinner narrows the list to Milk. Also checks that searching
 * by name opens the item in view mode, while an unknown name only shows a toast.
 */
package com.brivovio.pocketlists;

import static com.brivovio.pocketlists.Screens.data;
import static com.brivovio.pocketlists.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The view and search screen, opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class ViewActivityTest {

	@Test
	public void browsesByTagAndSearchOpensTheNamedItem() {
		data().edit().putString("tags.0", "2").putString("tags.1", "food").putString("tags.2", "general")
				.putString("0", "2").putString("1", "Milk/t\\food/d\\/r\\/m\\/i\\").putString("2", "Soap/t\\general/d\\/r\\/m\\/i\\").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button7).performClick();
		ViewActivity view = Robolectric.buildActivity(ViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = view.findViewById(R.id.listview1);
		assertEquals(2, list.getAdapter().getCount());
		((Spinner) view.findViewById(R.id.spinner1)).setSelection(0);
		// Tags are stored sorted, so index 0 is "food"; running the looper delivers the selection.
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Milk", list.getAdapter().getItem(0));

		EditText search = view.findViewById(R.id.edittext1);
		search.setText("soap");
		// The match ignores case: "soap" finds Soap at key 2, and the intent carries the stored
		// name with mode "v".
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent open = shadowOf(view).getNextStartedActivity();
		assertEquals("v", open.getStringExtra("add_view"));
		assertEquals("2", open.getStringExtra("position"));
		assertEquals("Soap", open.getStringExtra("name"));

		search.setText("bread");
		// button1 runs the same search; a name not in the list starts nothing.
		view.findViewById(R.id.button1).performClick();
		assertEquals(view.getString(R.string.item_not_in_list), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(view).getNextStartedActivity());
	}
}

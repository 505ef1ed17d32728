/*
 * Tests the tags screen, where tags are kept sorted in the "data" preferences. The count is under
 * "tags.0" and the names under "tags.1" onward; stored() joins them with ";" for comparison. Tags
 * are added through the edit text and add button. A tapped row asks to delete its tag, except for
 * "general", which only gets a toast. Deleting a tag moves its items to "general".
 */
package com.brivovio.pocketlists;

import static com.brivovio.pocketlists.Screens.click;
import static com.brivovio.pocketlists.Screens.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The tags screen, opened from the list screen's tags button. */
@RunWith(RobolectricTestRunner.class)
public class TagsActivityTest {

	/**
	 * Opens from the list screen, so the list's first-start seeding of "general" has already run.
	 */
	private TagsActivity open() {
		FilemanagerActivity list = Robolectric.buildActivity(FilemanagerActivity.class).setup().get();
		list.findViewById(R.id.tags_btn).performClick();
		return Robolectric.buildActivity(TagsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	private static void add(TagsActivity tags, String text) {
		((EditText) tags.findViewById(R.id.edittext1)).setText(text);
		tags.findViewById(R.id.add).performClick();
	}

	/**
	 * Parsing fails when "tags.0" is missing or empty, so call this only after tags were stored.
	 */
	private static String stored() {
		StringBuilder tags = new StringBuilder();
		for (int i = 1; i <= Integer.parseInt(data().getString("tags.0", "")); i++) {
			tags.append(data().getString("tags." + i, "")).append(';');
		}
		return tags.toString();
	}

	@Test
	public void tagsAreAddedInNameOrderAndDuplicatesOrMarkersAreRefused() {
		TagsActivity tags = open();
		// Tags are added out of order; storage sorts them, with the seeded "general" in between.
		add(tags, "work");
		add(tags, "food");
		assertEquals("food;general;work;", stored());
		assertEquals(3, ((ListView) tags.findViewById(R.id.listview1)).getAdapter().getCount());

		add(tags, "work");
		assertEquals(tags.getString(R.string.tag_in_list), ShadowToast.getTextOfLatestToast());
		add(tags, "a/i\\b");
		assertEquals(tags.getString(R.string.characters_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("food;general;work;", stored());
	}

	@Test
	public void withNoTagsStoredThePlaceholderIsNoTagAndOnlyValidTextReplacesIt() {
		// Built directly, without the list screen, so no tag is stored and the list holds only a
		// placeholder row, which a tap ignores.
		TagsActivity tags = Robolectric.buildActivity(TagsActivity.class).setup().get();
		shadowOf((ListView) tags.findViewById(R.id.listview1)).performItemClick(0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Empty text and text with a marker are both refused, and "tags.0" stays empty.
		add(tags, "");
		add(tags, "a/t\\b");
		assertEquals(tags.getString(R.string.characters_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("", data().getString("tags.0", ""));

		add(tags, "work");
		assertEquals("work;", stored());
		// A successful add clears the field.
		assertEquals("", ((EditText) tags.findViewById(R.id.edittext1)).getText().toString());
	}

	@Test
	public void deletedTagsItemsFallBackToGeneralWhichCannotBeDeleted() {
		data().edit().putString("0", "2").putString("1", "Apple/t\\food/d\\red/r\\/m\\/i\\").putString("2", "Hammer/t\\work/d\\/r\\/m\\/i\\").commit();
		TagsActivity tags = open();
		add(tags, "work");
		add(tags, "food");
		ListView list = tags.findViewById(R.id.listview1);

		// Row 1 is "general", which can only show a message.
		shadowOf(list).performItemClick(1);
		assertEquals(tags.getString(R.string.general_tag_message), ShadowToast.getTextOfLatestToast());

		shadowOf(list).performItemClick(0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The question is the string resource followed by the tag name and a closing quote.
		assertEquals(tags.getString(R.string.tags_question) + "food' ?", shadowOf(ask).getMessage());
		click(ask, AlertDialog.BUTTON_POSITIVE);
		assertEquals("general;work;", stored());
		assertEquals("Apple/t\\general/d\\red/r\\/m\\/i\\", data().getString("1", ""));
		assertEquals("Hammer/t\\work/d\\/r\\/m\\/i\\", data().getString("2", ""));

		// The delete button, once confirmed, leaves only "general" here and moves work's item to
		// it.
		tags.findViewById(R.id.delete).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("general;", stored());
		assertEquals("Hammer/t\\general/d\\/r\\/m\\/i\\", data().getString("2", ""));
	}
}

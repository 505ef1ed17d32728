/*
 * Drives the list screen's popup menu by calling the popup's click listener with the chosen item,
 * then checks the intent it starts. The clear-data test first sets one reminder. It then verifies
 * that declining changes nothing, while confirming wipes the items, the id counters, the alarm and
 * the TableAlarms table together. The last test checks that four screens each inflate an AdView
 * under adView.
 */
package com.brivovio.pocketlists;

import static com.brivovio.pocketlists.Screens.alarms;
import static com.brivovio.pocketlists.Screens.data;
import static com.brivovio.pocketlists.Screens.items;
import static com.brivovio.pocketlists.Screens.openItem;
import static com.brivovio.pocketlists.Screens.pickReminder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.PopupMenu;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The list screen's menu: clear all data, more apps; and the ad banner of the screens. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Invokes the listener from the popup shadow rather than clicking a menu row. It returns the
	 * next started intent, or null if the item started none.
	 */
	private static Intent choose(int menuItem) {
		FilemanagerActivity list = Robolectric.buildActivity(FilemanagerActivity.class).setup().get();
		list.findViewById(R.id.menu).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuItem));
		return shadowOf(list).getNextStartedActivity();
	}

	@Test
	public void clearingRemovesEveryItemIdAndAlarmOnlyWhenConfirmed() {
		items("Milk", "Tea");
		// With free ids 3 and 4, Tea's reminder takes code 3, as the next assertion confirms.
		data().edit().putString("free_ids", "3,4").putString("last_id", "5").commit();
		ItemdescriptionActivity tea = openItem(1);
		pickReminder(tea, 2030, Calendar.MARCH, 5, 14, 30);
		tea.findViewById(R.id.save).performClick();

		AlarmManager alarmManager = (AlarmManager) tea.getSystemService(Context.ALARM_SERVICE);
		assertEquals(3, shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getRequestCode());

		ClearfileActivity no = Robolectric.buildActivity(ClearfileActivity.class, choose(R.id.delete_data)).setup().get();
		// No closes the screen and leaves the count at 2.
		no.findViewById(R.id.no).performClick();
		assertTrue(no.isFinishing());
		assertEquals("2", data().getString("0", ""));

		ClearfileActivity yes = Robolectric.buildActivity(ClearfileActivity.class, choose(R.id.delete_data)).setup().get();
		yes.findViewById(R.id.yes).performClick();
		// Yes sets key 0 to an empty string rather than removing it, drops the records, empties
		// "free_ids" and removes "last_id" entirely. It also cancels the alarm and drops the
		// TableAlarms table, which is checked through sqlite_master.
		assertEquals("", data().getString("0", ""));
		assertNull(data().getString("1", null));
		assertEquals("", data().getString("free_ids", ""));
		assertFalse(data().contains("last_id"));
		assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
		assertEquals(0, DatabaseUtils.queryNumEntries(alarms(), "sqlite_master", "name = 'TableAlarms'"));
		assertEquals(yes.getString(R.string.items_deleted_message), ShadowToast.getTextOfLatestToast());
		// Afterwards it reopens the list screen and closes itself.
		assertEquals(FilemanagerActivity.class.getName(), shadowOf(yes).getNextStartedActivity().getComponent().getClassName());
		assertTrue(yes.isFinishing());
	}

	@Test
	public void moreAppsOpensTheStoreAddress() {
		// The more-apps item starts a VIEW intent on the store's developer page.
		Intent store = choose(R.id.more_apps);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/developer?id=SampleStudio", store.getDataString());
	}

	@Test
	public void theListTagsViewAndItemScreensCarryTheAdBanner() {
		// An item is stored so the item screen can be reached from a tapped row.
		items("Milk");
		Activity[] screens = {
				Robolectric.buildActivity(FilemanagerActivity.class).setup().get(),
				Robolectric.buildActivity(TagsActivity.class).setup().get(),
				Robolectric.buildActivity(ViewActivity.class).setup().get(),
				openItem(0)};
		for (Activity screen : screens) {
			assertTrue(screen.findViewById(R.id.adView) instanceof AdView);
		}
	}
}

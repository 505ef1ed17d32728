/*
 * Checks that the package's launch intent resolves to MainActivity and that its three buttons lead
 * where expected. button3 stores "0" under "qa" and opens the list screen, button7 opens the view
 * screen, and button6 finishes the activity.
 */
package com.brivovio.pocketlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher's entry opens MainActivity, and its three buttons work. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherOpensMainMenuAndItsButtonsWork() {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest's launcher entry, so this check pins the
		// activity users start in.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		main.findViewById(R.id.button3).performClick();
		assertEquals("0", app.getSharedPreferences("data", 0).getString("qa", ""));
		assertEquals(FilemanagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.button7).performClick();
		assertEquals(ViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.button6).performClick();
		assertTrue(main.isFinishing());
	}
}

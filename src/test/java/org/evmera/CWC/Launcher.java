package org.evmera.CWC;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The device's launcher, with Robolectric as the host: starts MainActivity and prints what its
 * screen shows. The README's start command runs it; the test command does not.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println(activity.getActionBar().getTitle());
		
		ListAdapter rows = activity.getListAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, activity.getListView());
			if (row instanceof TextView) {
				System.out.println(((TextView) row).getText());
			} else {
				System.out.println("    " + ((TextView) row.findViewById(R.id.title)).getText() + " | " + ((TextView) row.findViewById(R.id.detail)).getText());
			}
		}
		
		Intent next = shadowOf(activity).getNextStartedActivity();
		System.out.println("Started next: " + (next == null ? "nothing" : next.getComponent().getShortClassName()));
	}
}

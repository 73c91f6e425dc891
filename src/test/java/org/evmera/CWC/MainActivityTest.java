/*
 * Tests MainActivity's launch screen and menu under Robolectric. They cover the guidelines listed
 * under language headings, the row colours, the about screen started only on the first launch, and
 * where row clicks and menu items lead. Before each test the launch fields are reset so launch()
 * behaves as the app's first start. actionBarColor is also used by GuidelineActivityTest.
 */
package org.evmera.CWC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void freshProcess() {
		// These static fields otherwise keep the values left by an earlier launch, which would
		// skip the about screen.
		MDGuideline.intialLaunch = true;
		MDGuideline.guidelineList = null;
	}

	private MainActivity launch() {
		// setup() takes the activity through create, start and resume, so its list and options
		// menu exist.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private String rowText(ListAdapter rows, int position, MainActivity activity) {
		// Only item rows have a title view; a heading row is itself the TextView.
		return ((TextView) rows.getView(position, null, activity.getListView()).findViewById(R.id.title)).getText().toString();
	}

	static int actionBarColor(android.app.Activity activity) {
		// The colour set through setBackgroundDrawable is read back from the container view's
		// mBackground field by reflection.
		View bar = activity.getWindow().getDecorView().findViewById(activity.getResources().getIdentifier("action_bar_container", "id", "android"));
		return ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor();
	}

	@Test
	public void launchListsGuidelinesByLanguageAndShowsAboutOnce() {
		MainActivity activity = launch();
		
		ListAdapter rows = activity.getListAdapter();
		// Five rows: two language headings and three guidelines.
		assertEquals(5, rows.getCount());
		assertEquals("English", ((TextView) rows.getView(0, null, activity.getListView())).getText().toString());
		assertEquals("Sample Guideline One", rowText(rows, 1, activity));
		assertEquals("Sample Guideline Two", rowText(rows, 2, activity));
		assertEquals("Français", ((TextView) rows.getView(3, null, activity.getListView())).getText().toString());
		assertEquals("Recommandations d'exemple", rowText(rows, 4, activity));
		// guidelineListTags runs parallel to the rows, with an empty tag at each heading.
		assertEquals(Arrays.asList("", "sample_one", "sample_two", "", "exemple_fr"), MainActivity.guidelineListTags);
		assertEquals(Color.parseColor("#1565C0"), actionBarColor(activity));
		
		// Every other item row of a language takes the alternate colour.
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) rows.getView(1, null, activity.getListView()).getBackground()).getColor());
		// rowCount restarts under each language. sample_two is English row 1 and takes the
		// alternate colour, while exemple_fr is French row 0 and stays transparent.
		assertEquals(Color.parseColor("#E3F2FD"), ((ColorDrawable) rows.getView(2, null, activity.getListView()).getBackground()).getColor());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) rows.getView(4, null, activity.getListView()).getBackground()).getColor());
		
		// The first launch starts AboutActivity; a second launch in the same test starts nothing
		// because the launch fields are no longer reset.
		assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(launch()).getNextStartedActivity());
	}

	@Test
	public void guidelineRowOpensItAndHeadingRowOpensNothing() {
		MainActivity activity = launch();
		ShadowActivity shadow = shadowOf(activity);
		// The about intent is drained here so the next read sees only what the click starts.
		shadow.getNextStartedActivity();
		
		// Position 3 is the Français heading, so the click starts nothing.
		activity.getListView().performItemClick(null, 3, 3);
		assertNull(shadow.getNextStartedActivity());
		
		// Position 2 is sample_two. The click loads it and opens GuidelineActivity with no tab
		// extra, so it opens on the first tab.
		activity.getListView().performItemClick(null, 2, 2);
		Intent intent = shadow.getNextStartedActivity();
		assertEquals(GuidelineActivity.class.getName(), intent.getComponent().getClassName());
		assertNull(intent.getStringExtra("tab"));
		assertEquals("sample_two", MDGuideline.guideline.get("tag"));
	}

	@Test
	public void calculatorsItemFollowsConfigAndOpensFirstGuidelineOnCalculators() {
		MainActivity activity = launch();
		ShadowActivity shadow = shadowOf(activity);
		shadow.getNextStartedActivity();
		assertTrue(shadow.getOptionsMenu().findItem(R.id.action_calculators).isVisible());
		
		// The calculators item loads exemple_fr and opens it with the "calculators" tab extra.
		assertTrue(shadow.clickMenuItem(R.id.action_calculators));
		Intent intent = shadow.getNextStartedActivity();
		assertEquals(GuidelineActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("calculators", intent.getStringExtra("tab"));
		assertEquals("exemple_fr", MDGuideline.guideline.get("tag"));
		
		// With quickCalculators false, a new launch hides the calculators item.
		MDGuideline.quickCalculators = false;
		assertFalse(shadowOf(launch()).getOptionsMenu().findItem(R.id.action_calculators).isVisible());
	}

	@Test
	public void aboutItemOpensAboutWithConfigText() {
		MainActivity activity = launch();
		ShadowActivity shadow = shadowOf(activity);
		shadow.getNextStartedActivity();
		
		assertTrue(shadow.clickMenuItem(R.id.action_about));
		Intent intent = shadow.getNextStartedActivity();
		// AboutActivity is built from the captured intent. Child 0 of the content frame is the
		// TextView it set with setContentView.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Sample guidelines bundled with the app, for reference only.", text.getText().toString());
	}
}

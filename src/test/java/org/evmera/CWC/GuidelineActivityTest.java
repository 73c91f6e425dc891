/*
 * Checks GuidelineActivity against the bundled exemple_fr guideline: the action bar title and
 * colour, its tabs, which tab opens first and the titles listed under a tab. Each test resets
 * MDGuideline's launch fields and loads the guideline first, because the activity reads only that
 * static state.
 */
package org.evmera.CWC;

import static org.junit.Assert.assertEquals;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuidelineActivityTest {

	@Before
	public void loadFrenchGuideline() {
		// These fields are set as in a fresh process so that applicationDidFinishLaunching runs as
		// a first launch.
		MDGuideline.intialLaunch = true;
		MDGuideline.guidelineList = null;
		MDGuideline.applicationDidFinishLaunching(RuntimeEnvironment.getApplication());
		MDGuideline.loadGuidelineWithTag("exemple_fr");
	}

	private static List<String> titles(ListAdapter rows) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			titles.add(((ListViewCommon) rows.getItem(i)).title);
		}
		return titles;
	}

	@Test
	public void showsTabsAndListsTheSelectedSection() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuidelineActivity.class).putExtra("tab", "calculators");
		GuidelineActivity activity = Robolectric.buildActivity(GuidelineActivity.class, intent).setup().get();
		ActionBar ab = activity.getActionBar();
		
		assertEquals("Recommandations d'exemple", ab.getTitle());
		assertEquals(Color.parseColor("#1565C0"), MainActivityTest.actionBarColor(activity));
		assertEquals(4, ab.getTabCount());
		assertEquals("library", ab.getTabAt(3).getText());
		// exemple_fr's tabs are summary, calculators, drugs and library, so the "calculators"
		// extra selects index 1.
		assertEquals(1, ab.getSelectedNavigationIndex());
		assertEquals(Arrays.asList("Indice de masse corporelle", "Clairance de la créatinine"), titles(activity.getListAdapter()));
		
		// "library" has no case of its own in onTabSelected and falls to the default branch, the
		// document nodes.
		ab.selectTab(ab.getTabAt(3));
		assertEquals(Arrays.asList("Texte intégral"), titles(activity.getListAdapter()));
	}

	@Test
	public void opensOnFirstTabWithoutExtra() {
		// Without the extra, indexOf(null) gives -1 and Math.max turns it into 0, so the summary
		// tab opens and lists the chapter titles.
		GuidelineActivity activity = Robolectric.buildActivity(GuidelineActivity.class).setup().get();
		
		assertEquals(0, activity.getActionBar().getSelectedNavigationIndex());
		assertEquals(Arrays.asList("Introduction", "Diagnostic"), titles(activity.getListAdapter()));
	}
}

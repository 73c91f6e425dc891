/*
 * Shows the launcher list of guidelines grouped by language and opens the one chosen. onCreate
 * first runs MDGuideline's one-time setup and colors the action bar. It then walks the configured
 * guideline list once per language, adding a heading row before that language's first guideline
 * and one row for each guideline. guidelineListTags is kept parallel to the rows, with an empty
 * string for each heading, so a clicked position maps straight to a tag. Choosing a row or the
 * quick-calculators action loads that guideline into MDGuideline's static state before
 * GuidelineActivity starts.
 */
package org.evmera.CWC;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ListActivity {
	
	/**
	 * One entry per list row, in the same order as rowItems; heading rows hold "" so clicks on
	 * them are ignored.
	 */
	public static ArrayList<String> guidelineListTags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Must come before mainColor and guidelineList are read below, because this setup fills
		// them.
		MDGuideline.applicationDidFinishLaunching(getBaseContext());
		
		ActionBar ab = getActionBar();
		// mainColor must be a string that Color.parseColor accepts, such as #RRGGBB.
		ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(MDGuideline.mainColor)));
		
		List<ListViewCommon> rowItems = new ArrayList<ListViewCommon>();
		
		guidelineListTags = new ArrayList<String>();
		
		// English
		Boolean headerDrawn = false;
		// rowCount counts only this language's rows and restarts at 0 for each language, so the
		// heading gets 0 and its items get 0, 1, 2 and so on.
		int rowCount = 0;
		for (NSObject object : MDGuideline.guidelineList) {
			NSDictionary guideline = ((NSDictionary) object);
			String icon = "";
			// Entries whose lang matches none of the blocks below are never listed; each listed
			// entry needs lang, tag, title, year and version keys.
			if (guideline.get("lang").toString().equals("en")) {
				if (headerDrawn == false) {
					rowItems.add(new ListViewHeading("English", rowCount));
					guidelineListTags.add("");
					headerDrawn = true;
				}
				guidelineListTags.add(guideline.get("tag").toString());
				String row_title = guideline.get("title").toString();
				// icon is always empty here, so the detail text reads "Published in <year>.
				// Version <version> " with a trailing space.
				String row_detail = "Published in " + guideline.get("year").toString() + ". Version " + guideline.get("version").toString() + " " + icon;
				rowItems.add(new ListViewItem(row_title, row_detail, rowCount));
				rowCount++;
			}
		}
		
		// French
		headerDrawn = false;
		// Each later block repeats this pattern for one language code, and the order of the blocks
		// sets the order of the language sections in the list.
		rowCount = 0;
		for (NSObject object : MDGuideline.guidelineList) {
			NSDictionary guideline = ((NSDictionary) object);
			String icon = "";
			if (guideline.get("lang").toString().equals("fr")) {
				if (headerDrawn == false) {
					rowItems.add(new ListViewHeading("Français", rowCount));
					guidelineListTags.add("");
					headerDrawn = true;
				}
				guidelineListTags.add(guideline.get("tag").toString());
				String row_title = guideline.get("title").toString();
				String row_detail = "Published in " + guideline.get("year").toString() + ". Version " + guideline.get("version").toString() + " " + icon;
				rowItems.add(new ListViewItem(row_title, row_detail, rowCount));
				rowCount++;
			}
		}
		
		// German
		headerDrawn = false;
		rowCount = 0;
		for (NSObject object : MDGuideline.guidelineList) {
			NSDictionary guideline = ((NSDictionary) object);
			String icon = "";
			if (guideline.get("lang").toString().equals("de")) {
				if (headerDrawn == false) {
					rowItems.add(new ListViewHeading("Deutsch", rowCount));
					guidelineListTags.add("");
					headerDrawn = true;
				}
				guidelineListTags.add(guideline.get("tag").toString());
				String row_title = guideline.get("title").toString();
				String row_detail = "Published in " + guideline.get("year").toString() + ". Version " + guideline.get("version").toString() + " " + icon;
				rowItems.add(new ListViewItem(row_title, row_detail, rowCount));
				rowCount++;
			}
		}
		
		// Spanish
		headerDrawn = false;
		rowCount = 0;
		for (NSObject object : MDGuideline.guidelineList) {
			NSDictionary guideline = ((NSDictionary) object);
			String icon = "";
			if (guideline.get("lang").toString().equals("es")) {
				if (headerDrawn == false) {
					rowItems.add(new ListViewHeading("Español", rowCount));
					guidelineListTags.add("");
					headerDrawn = true;
				}
				guidelineListTags.add(guideline.get("tag").toString());
				String row_title = guideline.get("title").toString();
				String row_detail = "Published in " + guideline.get("year").toString() + ". Version " + guideline.get("version").toString() + " " + icon;
				rowItems.add(new ListViewItem(row_title, row_detail, rowCount));
				rowCount++;
			}
		}
		
		// Portuguese
		headerDrawn = false;
		rowCount = 0;
		for (NSObject object : MDGuideline.guidelineList) {
			NSDictionary guideline = ((NSDictionary) object);
			String icon = "";
			if (guideline.get("lang").toString().equals("pt")) {
				if (headerDrawn == false) {
					rowItems.add(new ListViewHeading("Português", rowCount));
					guidelineListTags.add("");
					headerDrawn = true;
				}
				guidelineListTags.add(guideline.get("tag").toString());
				String row_title = guideline.get("title").toString();
				String row_detail = "Published in " + guideline.get("year").toString() + ". Version " + guideline.get("version").toString() + " " + icon;
				rowItems.add(new ListViewItem(row_title, row_detail, rowCount));
				rowCount++;
			}
		}
		
		// Turkish
		headerDrawn = false;
		rowCount = 0;
		for (NSObject object : MDGuideline.guidelineList) {
			NSDictionary guideline = ((NSDictionary) object);
			String icon = "";
			if (guideline.get("lang").toString().equals("tr")) {
				if (headerDrawn == false) {
					rowItems.add(new ListViewHeading("Türkçe", rowCount));
					guidelineListTags.add("");
					headerDrawn = true;
				}
				guidelineListTags.add(guideline.get("tag").toString());
				String row_title = guideline.get("title").toString();
				String row_detail = "Published in " + guideline.get("year").toString() + ". Version " + guideline.get("version").toString() + " " + icon;
				rowItems.add(new ListViewItem(row_title, row_detail, rowCount));
				rowCount++;
			}
		}
		
		// Japanese
		headerDrawn = false;
		rowCount = 0;
		for (NSObject object : MDGuideline.guidelineList) {
			NSDictionary guideline = ((NSDictionary) object);
			String icon = "";
			if (guideline.get("lang").toString().equals("ja")) {
				if (headerDrawn == false) {
					rowItems.add(new ListViewHeading("日本語", rowCount));
					guidelineListTags.add("");
					headerDrawn = true;
				}
				guidelineListTags.add(guideline.get("tag").toString());
				String row_title = guideline.get("title").toString();
				String row_detail = "Published in " + guideline.get("year").toString() + ". Version " + guideline.get("version").toString() + " " + icon;
				rowItems.add(new ListViewItem(row_title, row_detail, rowCount));
				rowCount++;
			}
		}
		
		// Chinese (T)
		headerDrawn = false;
		rowCount = 0;
		for (NSObject object : MDGuideline.guidelineList) {
			NSDictionary guideline = ((NSDictionary) object);
			String icon = "";
			// Codes are compared exactly, so the config must spell zh_Hant and zh_Hans this way.
			if (guideline.get("lang").toString().equals("zh_Hant")) {
				if (headerDrawn == false) {
					rowItems.add(new ListViewHeading("中文(繁)", rowCount));
					guidelineListTags.add("");
					headerDrawn = true;
				}
				guidelineListTags.add(guideline.get("tag").toString());
				String row_title = guideline.get("title").toString();
				String row_detail = "Published in " + guideline.get("year").toString() + ". Version " + guideline.get("version").toString() + " " + icon;
				rowItems.add(new ListViewItem(row_title, row_detail, rowCount));
				rowCount++;
			}
		}
		
		// Chinese (S)
		headerDrawn = false;
		rowCount = 0;
		for (NSObject object : MDGuideline.guidelineList) {
			NSDictionary guideline = ((NSDictionary) object);
			String icon = "";
			if (guideline.get("lang").toString().equals("zh_Hans")) {
				if (headerDrawn == false) {
					rowItems.add(new ListViewHeading("中文(简)", rowCount));
					guidelineListTags.add("");
					headerDrawn = true;
				}
				guidelineListTags.add(guideline.get("tag").toString());
				String row_title = guideline.get("title").toString();
				String row_detail = "Published in " + guideline.get("year").toString() + ". Version " + guideline.get("version").toString() + " " + icon;
				rowItems.add(new ListViewItem(row_title, row_detail, rowCount));
				rowCount++;
			}
		}

		// Assign items to the adapter
		ListViewStandardAdaptor adapter = new ListViewStandardAdaptor(this, rowItems);
		setListAdapter(adapter);
		
		if (MDGuideline.intialLaunch) {
			// The About screen opens once per process, on the first onCreate; clearing the flag
			// also stops applicationDidFinishLaunching from repeating its setup.
			MDGuideline.intialLaunch = false;
			presentAbout();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		
		// Quick Calculators
		MenuItem calculatorsItem = menu.findItem(R.id.action_calculators);
		// The menu entry is shown only when the config's quickCalculators flag is true.
		if (MDGuideline.quickCalculators == true) {
			calculatorsItem.setVisible(true);
		} else {
			calculatorsItem.setVisible(false);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_about:
            	presentAbout();
                return true;
            case R.id.action_calculators:
            	showCalculators();
            	return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		   // position indexes guidelineListTags directly, which works because that list has one
		   // entry per row, headings included.
		   if (!MainActivity.guidelineListTags.get(position).equals("")) {
			   MDGuideline.loadGuidelineWithTag(MainActivity.guidelineListTags.get(position));
			   
		        // Create intent
		        Intent intent = new Intent(this, GuidelineActivity.class);
		        // The bundle is empty here; showCalculators passes a tab key through the same
		        // extras.
		        Bundle b = new Bundle();
		        intent.putExtras(b);
		        startActivity(intent);
            }
	}
	
	/**
	 * Opened from onCreate on the first launch and from the About menu action.
	 */
	void presentAbout() {
		// Create intent
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
	}
	
	void showCalculators() {
		
		// Quick calculators always load the first configured guideline, whatever its language;
		// when the list is empty nothing happens.
		if (MDGuideline.guidelineList.length > 0) {
			NSDictionary guideline = ((NSDictionary) MDGuideline.guidelineList[0]);
			MDGuideline.loadGuidelineWithTag(guideline.get("tag").toString());
			
             // Create intent
	        Intent intent = new Intent(this, GuidelineActivity.class);
	        Bundle b = new Bundle();
	        // "calculators" is the same key loadGuidelineWithTag adds to guidelineTabs for a
	        // calculators section.
	        b.putString("tab", "calculators");
	        intent.putExtras(b); 
	        startActivity(intent);
		}
	}

}

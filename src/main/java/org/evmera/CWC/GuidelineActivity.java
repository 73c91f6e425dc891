package org.evmera.CWC;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.ListActivity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Shows the guideline loaded last by MDGuideline.loadGuidelineWithTag, one action bar tab per
 * entry of MDGuideline.guidelineTabs. The extra "tab" names the tab selected first.
 */
public class GuidelineActivity extends ListActivity implements ActionBar.TabListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		ActionBar ab = getActionBar();
		ab.setTitle(MDGuideline.guideline.get("title"));
		ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(MDGuideline.mainColor)));
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		// indexOf gives -1 without the extra or for a tab this guideline lacks: the first tab then.
		int selected = Math.max(MDGuideline.guidelineTabs.indexOf(getIntent().getStringExtra("tab")), 0);
		for (String tabName : MDGuideline.guidelineTabs) {
			ab.addTab(ab.newTab().setText(tabName).setTabListener(this), ab.getTabCount() == selected);
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		NodeList nodes;
		switch (tab.getText().toString()) {
			case "videos": nodes = MDGuideline.guidelineVideoNodes; break;
			case "summary": nodes = MDGuideline.guidelineChapterNodes; break;
			case "calculators": nodes = MDGuideline.guidelineCalculatorNodes; break;
			case "algorithms": nodes = MDGuideline.guidelineAlgorithmNodes; break;
			case "drugs": nodes = MDGuideline.guidelineDrugNodes; break;
			case "trials": nodes = MDGuideline.guidelineTrialNodes; break;
			case "references": nodes = MDGuideline.guidelineReferencesNodes; break;
			default: nodes = MDGuideline.guidelineDocumentNodes; // library
		}
		
		// The node list also holds the whitespace between entries: only elements are rows.
		List<ListViewCommon> rowItems = new ArrayList<ListViewCommon>();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				String title = ((Element) nodes.item(i)).getElementsByTagName("title").item(0).getTextContent();
				rowItems.add(new ListViewItem(title, "", rowItems.size()));
			}
		}
		setListAdapter(new ListViewStandardAdaptor(this, rowItems));
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}

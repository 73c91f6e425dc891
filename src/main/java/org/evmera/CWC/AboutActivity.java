package org.evmera.CWC;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the about text from the launch config (MDGuideline.mainAbout).
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView text = new TextView(this);
		text.setText(MDGuideline.mainAbout);
		setContentView(text);
	}
}

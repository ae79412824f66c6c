/*
 * Fills the about screen's version line from the versionName that the package manager reports for
 * this app's own package.
 */
package com.galviza.inclineappforandroid;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

/**
 * Shows the app's name, its version from the manifest and what it does.
 */
public class InclineAppAbout extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incline_app_about);

		TextView version = (TextView) findViewById(R.id.version_textView);
		try {
			version.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}

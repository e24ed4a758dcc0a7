/*
 * Builds a one-view about screen in code. A padded TextView shows the app name and, on a second
 * line, the version name read from the package manager.
 */
package com.jalvoria.changelogviewer;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.jalvoria.changelogviewer.util.NetworkUtils;

/**
 * Names the app and its version.
 */
public class AboutActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the version lookup fails, the version text is left empty and the screen still
			// shows.
			version = "";
		}
		TextView text = new TextView(this);
		// 16 dp is converted to pixels for the screen's density and used on all four sides.
		int padding = NetworkUtils.dpToPx(16, this);
		text.setPadding(padding, padding, padding, padding);
		text.setText(getString(R.string.app_name) + "\n" + getString(R.string.about_version, version));
		setContentView(text);
	}
}

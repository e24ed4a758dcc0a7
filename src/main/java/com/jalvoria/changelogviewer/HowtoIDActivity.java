/*
 * Helps the user find a hex device ID, store it under the "pref_id" preference and pass it to
 * DeviceIdSync. onCreate first tries to read it from the settings content provider at sUri.
 * onResume and each return from the diagnostics activity then scan a logcat dump for it. The
 * buttons open that diagnostics activity, ask for the ID by hand, or use su to grant this app
 * READ_LOGS before opening it. updateIdStatus shows the stored value in red or green after each
 * scan and on resume.
 */
package com.jalvoria.changelogviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvoria.changelogviewer.sync.DeviceIdSync;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HowtoIDActivity extends Activity implements View.OnClickListener {

	private static final Uri sUri = Uri
			.parse("content://com.google.android.gsf.gservices");
	/**
	 * Chosen once in onCreate, since the diagnostics service logs under a different tag after
	 * Honeycomb MR2.
	 */
	private String logcatCommand;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.howto_id_layout);
		
		// get the correct version logcat command
		if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
			logcatCommand = "logcat -v tag -d talk:I *:S";
		else
			logcatCommand = "logcat -v tag -d GTalkDiag:I *:S";
		
		// If the provider gives an ID, the "first_time" action closes the screen at once, so it is
		// only shown when an ID still has to be found.
		String id = HowtoIDActivity.getAndroidId(this);
		if (id != null) {
			saveDeviceId(id);
			DeviceIdSync.onIdSaved(this);
			
			if ("first_time".equals(getIntent().getAction())) {
				finish();
			}
		}
	}

	/**
	 * Returns null when the query gives no cursor or no row, when column 1 is missing, or when its
	 * text is not a decimal long. Otherwise it converts the value to hex, so "255" becomes "ff".
	 */
	private static String getAndroidId(Context context) {
		String retValue = null;
		String[] params = { "android_id" };
		Cursor cursor = context.getContentResolver().query(sUri, null, null,
				params, null);
		if (cursor == null) {
			return null;
		}
		try {
			// The value is read from column 1, so at least two columns are needed.
			if (cursor.moveToFirst() && cursor.getColumnCount() >= 2) {
				try {
					retValue = Long.toHexString(Long.parseLong(cursor.getString(1)));
				} catch (NumberFormatException e) {}
			}
		} finally {
			cursor.close();
		}
		return retValue;
	}

	/**
	 * Runs logcat with -d, so it dumps the current log and ends instead of following it. This lets
	 * the read loop reach end of stream.
	 */
	private void readIdFromLogcat() {
		Log.i("Changelog Droid", "Getting ID");
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(logcatCommand);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line;
			final StringBuilder log = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				// Lines are joined with no separator, which is fine because each pattern matches
				// within one log entry.
				log.append(line);
			}

			final String logText = log.toString();
			Log.v("Changelog Droid", "Captured log length: " + logText.length());

			// first check for the "Device ID" format
			Pattern compiledRegex = Pattern
					.compile("Device ID: android-[[a-f][0-9]]*");
			Matcher matcher = compiledRegex.matcher(logText);
			if(matcher.find()) {
				String id = matcher.group();
				id = id.replace("Device ID: android-", "");
				Log.i("Changelog Droid", "ID: " + id);
				saveDeviceId(id);
				DeviceIdSync.onIdSaved(this);
				updateIdStatus();
				// Returning here keeps the "aid" match from replacing an ID already found.
				return;
			}
			
			// then check for the "aid" format
			compiledRegex = Pattern.compile("aid: [[a-f][0-9]]*");
			matcher = compiledRegex.matcher(logText);

			if (matcher.find()) {
				String id = matcher.group();
				id = id.replace("aid: ", "");
				Log.i("Changelog Droid", "ID: " + id);
				saveDeviceId(id);
				DeviceIdSync.onIdSaved(this);
				updateIdStatus();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				// Destroying the logcat process in finally stops it even when reading throws.
				process.destroy();
			}
		}
	}

	private void saveDeviceId(String id) {
		Log.i("Changelog Droid", "Setting Android ID: " + id);

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString("pref_id", id);
		// commit writes synchronously, so the updateIdStatus call right after the save reads the
		// new value.
		editor.commit();
	}

	private void openDiagnostics() {
		final Intent gtalkApp = new Intent();
		if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
			gtalkApp.setClassName("com.google.android.talk", "com.google.android.talk.GTalkDiagnostics");
		else
			gtalkApp.setClassName("com.google.android.gsf", "com.google.android.gsf.gtalkservice.diagnostics.GTalkDiagnostics");
		try {
			startActivityForResult(gtalkApp, 0);
		} catch(ActivityNotFoundException e) {
			// runOnUiThread is needed because the root branch of onClick calls this method from a
			// background thread.
			runOnUiThread(new DiagnosticsMissingRunnable(this));
		}
	}

	final void updateIdStatus() {
		Log.i("Changelog Droid", "Checking ID");

		TextView idStat = (TextView) findViewById(R.id.textViewIDStatus);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A missing preference defaults to "", so absent and empty IDs both show as invalid.
		if (prefs.getString("pref_id", "").equals("")) {
			idStat.setText(getString(R.string.id_invalid));
			idStat.setTextColor(Color.RED);
		} else {
			idStat.setText(getString(R.string.id_valid));
			idStat.setTextColor(Color.GREEN);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		readIdFromLogcat();
		updateIdStatus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Diagnostics is started with request code 0, and returning from it rescans the log for
		// the ID it has just written.
		readIdFromLogcat();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonGetID) {
			// Button IDs are distinct, so only one branch runs per click. The root check is a
			// separate if, but it can never match together with the others.
			openDiagnostics();
		} else if (v.getId() == R.id.buttonGetIDManually) {
			// open the diagnostics so they can get the ID
			openDiagnostics();

			final AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle(getString(R.string.get_id));

			// Set an EditText view to get user input
			final EditText input = new EditText(this);
			alert.setView(input);

			alert.setPositiveButton(getString(android.R.string.ok),
					new ManualIdSaveListener(this, input));
			alert.setNegativeButton(getString(android.R.string.cancel),
					new ManualIdCancelListener(this));

			alert.show();
		}
		if (v.getId() == R.id.buttonGetIDRoot) {
			// Off the UI thread, as su may wait for the user to allow root.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Process p = Runtime.getRuntime().exec("su");
						OutputStreamWriter stdin = new OutputStreamWriter(p.getOutputStream());
						// Only this app is granted the right to read the log.
						stdin.write("pm grant " + getPackageName() + " android.permission.READ_LOGS\n");
						stdin.flush();
						stdin.close();
						// Waits until su exits, so the grant is done before diagnostics open.
						p.waitFor();
						openDiagnostics();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
}

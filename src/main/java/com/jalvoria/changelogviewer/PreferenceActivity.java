/*
 * Settings screen that, before Honeycomb, builds one screen from three preference XML files,
 * adjusts the parts XML cannot express, and binds itself as change and click listener to every
 * leaf preference. From Honeycomb it shows headers whose fragment pages call the same setup and
 * listener methods. Clicks and changes are dispatched by preference key: some clear caches or
 * history, reschedule the update alarm, import or export data, or open other apps. Many of them
 * set a reload or restart flag in the default shared preferences. The notification sound is chosen
 * through the system ringtone picker and stored when its result comes back.
 */
package com.jalvoria.changelogviewer;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.SearchRecentSuggestions;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.jalvoria.changelogviewer.cache.CacheFactory;
import com.jalvoria.changelogviewer.cache.ChangelogDatabase;
import com.jalvoria.changelogviewer.history.HistoryManager;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfoCache;
import com.jalvoria.changelogviewer.receiver.AlarmReceiver;
import com.jalvoria.changelogviewer.util.BackupManager;
import com.hlidskialf.android.preference.SeekBarPreference;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class PreferenceActivity extends SherlockPreferenceActivity implements
		OnPreferenceChangeListener, OnPreferenceClickListener {
	private BackupManager backupManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created first, because the import and export entries in onPreferenceClick use it.
		backupManager = new BackupManager(this);
		// On both paths the theme is set before super.onCreate, so it is in place before any view
		// is built.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setTheme(R.style.ChangelogDroidTheme);
			super.onCreate(savedInstanceState);
		} else {
			setTheme(R.style.Theme_Sherlock);
			super.onCreate(savedInstanceState);

			// The three files are merged into one screen, in this order.
			addPreferencesFromResource(R.xml.preferences);
			addPreferencesFromResource(R.xml.premium_preferences);
			addPreferencesFromResource(R.xml.contact_preferences);

			// some things can't be easily setup with xml
			setupCheckFrequency(getPreferenceScreen());
			setupThemePreferences(getPreferenceScreen());
			setupLanguagePreferences(getPreferenceScreen());

			// give prefs the listeners
			bindPreferenceListeners(getPreferenceScreen());
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	protected void setupCheckFrequency(PreferenceScreen prefScreen) {
		SeekBarPreference checkFreq = (SeekBarPreference) prefScreen
				.findPreference("pref_checkFrequency");

		checkFreq.setSuffix(" " + this.getString(R.string.hours));
		checkFreq.setSavedListener(this);
	}

	protected void setupThemePreferences(PreferenceScreen prefScreen) {
		// get values for logic
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The theme is stored as a string, so it is parsed; when none is stored it counts as 0.
		int theme = Integer.parseInt(prefs.getString("pref_theme", "0"));
		boolean random = prefs.getBoolean("pref_theme_random", false);

		updateHighlightColourState(theme, random,
				prefScreen.findPreference("pref_theme_highlight_colour"));
	}

	protected void setupLanguagePreferences(PreferenceScreen prefScreen) {
		ListPreference langPref = (ListPreference) prefScreen
				.findPreference("pref_changelog_language");
		Locale[] locales = Locale.getAvailableLocales();
		List<String> localeNames = new ArrayList<String>(locales.length);
		List<String> localeValues = new ArrayList<String>(locales.length);
		// Entries show each locale's display name, while the stored value is its toString form,
		// for example en_US.
		for (Locale locale : locales) {
			localeNames.add(locale.getDisplayName());
			localeValues.add(locale.toString());
		}
		langPref.setEntries(localeNames.toArray(new String[] {}));
		langPref.setEntryValues(localeValues.toArray(new String[] {}));

		// set current locale as default because just null is a bad default
		if (langPref.getValue() == null) {
			int index = localeValues.indexOf(Locale.getDefault().toString());
			if (index >= 0 && index < localeValues.size())
				langPref.setValueIndex(index);
		}

		// hide the quick category switch on handsets
		Preference quickSwitchPref = prefScreen
				.findPreference("pref_quick_actionbar_switch");
		boolean showQuickSwitch = getResources().getBoolean(R.bool.showQuickCategorySwitch);
		// The resource flag decides whether the quick category switch stays on this screen.
		if(!showQuickSwitch)
			prefScreen.removePreference(quickSwitchPref);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onBuildHeaders(List<Header> target) {
		// Headers from the three files are appended to target in this order.
		loadHeadersFromResource(R.xml.preference_headers, target);
		loadHeadersFromResource(R.xml.premium_preference_headers, target);
		loadHeadersFromResource(R.xml.contact_preference_headers, target);
	}
	
	@Override
	public boolean onIsMultiPane() {
		return getResources().getBoolean(R.bool.dualMode);
	}

	protected void updateHighlightColourState(int theme, boolean randomEnabled,
			Preference highlightColorPref) {
		// The highlight colour can be chosen only for themes 0 and 2 with random theme off: theme
		// 2 with random off enables it, while theme 1 or random on disables it.
		boolean allowButtonThemes = theme == 0 || theme == 2;
		boolean enabled = !randomEnabled && allowButtonThemes;
		highlightColorPref.setEnabled(enabled);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		// Home closes this screen, and the item is still passed on to super.
		return super.onOptionsItemSelected(item);
	}

	public void bindPreferenceListeners(PreferenceGroup prefGroup) {
		for (int i = 0; i < prefGroup.getPreferenceCount(); i++) {
			Preference pref = prefGroup.getPreference(i);

			// Only leaf preferences get listeners; groups are walked depth first.
			if (pref instanceof PreferenceGroup) { // if it's a subgroup, recurse
				bindPreferenceListeners((PreferenceGroup) pref);
			} else {
				pref.setOnPreferenceChangeListener(this);
				pref.setOnPreferenceClickListener(this);
			}
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();

		Intent intent;

		// Returning true marks the click as handled; a key with no case here returns false.
		if (key == null)
			return false;
		else if (key.equals("pref_clearCache")) {
			// Deletes the files in the app cache directory, marks a reload, and also clears recent
			// search suggestions and the changelog database.
			File[] files = getCacheDir().listFiles();
			for (File file : files)
				file.delete();

			markReloadRequired();

			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					this, SearchHistoryProvider.AUTHORITY,
					SearchHistoryProvider.MODE);
			suggestions.clearHistory();

			ChangelogDatabase db = CacheFactory.getDatabase(this);
			db.clear();
			db.reset();

			Toast.makeText(this, R.string.cache_cleared, Toast.LENGTH_SHORT)
					.show();
			return true;
		} else if (key.equals("pref_delete_history")) {
			// Resets the history singleton, then clears the cache of the instance that getInstance
			// returns afterwards.
			HistoryManager.reset(this);
			HistoryManager.getInstance(this).clearCache();

			markReloadRequired();

			Toast.makeText(this, R.string.history_deleted, Toast.LENGTH_SHORT)
					.show();
			return true;
		} else if (key.equals("pref_hidesystemapps")
				|| key.equals("pref_hide_frozen")) {

			// Changing which apps are listed needs a restart and drops the cached local app list.
			markRestartRequired();
			LocalPInfoCache.invalidate();
			return true;
		} else if (key.equals("pref_checkFrequency")
				|| key.equals("pref_checkUpdatesRegularly")) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			// Reschedules from the stored values, defaulting to off and 12 hours.
			AlarmReceiver.scheduleAlarm(this,
					prefs.getBoolean("pref_checkUpdatesRegularly", false),
					prefs.getInt("pref_checkFrequency", 12));

			return true;
		} else if (key.equals("pref_theme_random")) {
			markRestartRequired();
			// From Honeycomb the premium fragment updates the highlight colour itself before
			// delegating here.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(this);

				int theme = Integer.parseInt(prefs.getString("pref_theme", "0"));
				boolean random = prefs.getBoolean("pref_theme_random", false);

				this.updateHighlightColourState(theme, random,
						findPreference("pref_theme_highlight_colour"));
			}
			return true;
		} else if (key.equals("pref_notificationSound")) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);

			intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
					RingtoneManager.TYPE_NOTIFICATION);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
					getString(R.string.pref_notificationSound_intent));
			// Passes the stored sound as the current choice, or null when none is stored.
			String path = prefs.getString("pref_notificationSound", null);
			Uri uri = null;
			if (path != null)
				uri = Uri.parse(path);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
			// Request code 5 is matched in onActivityResult.
			startActivityForResult(intent, 5);
			return true;
		} else if (key.equals("pref_email")) {
			// Contact entries open a mail chooser or a view intent for a fixed address.
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "developer@mail.example" });
			intent.putExtra(Intent.EXTRA_SUBJECT, "Changelog Droid");
			startActivity(Intent.createChooser(intent, "Send mail..."));
			return true;
		} else if (key.equals("pref_translate")) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri
					.parse("http://translate.example/project"));
			startActivity(intent);
			return true;
		} else if (key.equals("pref_googleplus")) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri
					.parse("https://social.example/profile"));
			startActivity(intent);
			return true;
		} else if (key.equals("pref_twitter")) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://microblog.example/developer"));
			startActivity(intent);
			return true;
		} else if (key.equals("pref_import_observed")) {
			// Imports change local data and mark a reload; exports only write data out and set no
			// flag.
			backupManager.importObserved();
			markReloadRequired();
			return true;
		} else if (key.equals("pref_export_observed")) {
			backupManager.exportObserved();
			return true;
		} else if (key.equals("pref_import_skipped")) {
			backupManager.importSkipped();
			markReloadRequired();
			return true;
		} else if (key.equals("pref_export_skipped")) {
			backupManager.exportSkipped();
			return true;
		} else if (key.equals("pref_choose_system_apps")) {
			markRestartRequired();
			LocalPInfoCache.invalidate();
			startActivity(new Intent(this, ChooseSystemAppsActivity.class));
			return true;
		} else if (key.equals("pref_export_complete_backup")) {
			backupManager.exportBackup();
			return true;
		} else if (key.equals("pref_import_complete_backup")) {
			// A full import needs a restart rather than a reload.
			backupManager.importBackup();
			markRestartRequired();
			return true;
		}
		return false;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		if (key == null)
			return true;

		// Returning false rejects the new value; any value that is not an Integer fails the cast
		// and is rejected.
		if (key.equals("pref_deleteOlder")) {
			try {
				@SuppressWarnings("unused")
				int value = (Integer) newValue;
			} catch (Exception e) {
				// the lazy way
				return false;
			}
		} else if (key.equals("pref_record_history")) {
			// Turning recording off asks whether to clear history; the new value is accepted
			// whatever the answer.
			if (!(Boolean) newValue) {
				final ClearHistoryListener listener = new ClearHistoryListener(
						this);
				new AlertDialog.Builder(this)
						.setMessage(getString(R.string.clear_history_prompt))
						.setPositiveButton(getString(android.R.string.yes),
								listener)
						.setNegativeButton(getString(android.R.string.no),
								listener).show();
			}
		} else if (key.equals("pref_theme")) {
			markRestartRequired();

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(this);

				// The new theme is not stored yet, so it is read from newValue instead of the
				// preferences.
				int theme = Integer
						.parseInt((String) newValue);
				boolean random = prefs.getBoolean("pref_theme_random", false);

				this.updateHighlightColourState(theme, random,
						findPreference("pref_theme_highlight_colour"));
			}
			return true;
		} else if (key.equals("pref_theme_highlight_colour")) {
			markRestartRequired();
			return true;
		} else if(key.equals("pref_quick_actionbar_switch")) {
			markRestartRequired();
		}
		else if (key.equals("pref_icon")) {
			// Value 0 enables the standard launcher alias and disables the premium one, and any
			// other value does the reverse; DONT_KILL_APP keeps the process running.
			boolean standardIcon = newValue.equals("0");
			PackageManager pm = getPackageManager();
			pm.setComponentEnabledSetting(new ComponentName(this,
					"com.jalvoria.changelogviewer.MainActivity-Standard"),
					standardIcon ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
							: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
			pm.setComponentEnabledSetting(new ComponentName(this,
					"com.jalvoria.changelogviewer.MainActivity-Premium"),
					!standardIcon ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
							: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
			markRestartRequired();
		}
		return true;
	}

	final void markReloadRequired() {
		SharedPreferences.Editor prefsE = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		prefsE.putBoolean("reload", true);
		// commit writes synchronously, so the flag is stored before this returns.
		prefsE.commit();
	}

	private void markRestartRequired() {
		SharedPreferences.Editor prefsE = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		prefsE.putBoolean("restart", true);
		prefsE.commit();
	}

	/**
	 * Accepts any fragment name, so header pages can load PreferenceFragment.
	 */
	@Override
	protected boolean isValidFragment(String fragmentName) {
		// everything's fine
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// The picker may return no URI, meaning the silent choice, and then null is stored.
		if (requestCode == 5 && resultCode == RESULT_OK) {
			Uri val = intent
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			String value = null;
			if (val != null)
				value = val.toString();

			SharedPreferences.Editor edit = PreferenceManager
					.getDefaultSharedPreferences(this).edit();
			edit.putString("pref_notificationSound", value);
			edit.commit();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}

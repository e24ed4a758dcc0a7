/*
 * One settings page on Honeycomb and later, whose XML is picked by the settings argument through a
 * key-to-resource map. Once the activity exists, the activity's listeners are bound to every leaf
 * preference, and the premium, system and updates pages run the activity's matching setup. On the
 * premium page, the theme and random-theme preferences are rebound to this fragment, which
 * refreshes the highlight colour state and then delegates to the activity.
 */
package com.jalvoria.changelogviewer;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PreferenceFragment extends android.preference.PreferenceFragment
		implements OnPreferenceChangeListener, OnPreferenceClickListener {
	private PreferenceActivity activity;
	/**
	 * Maps each settings argument to its preference XML; the argument must be one of these keys.
	 */
	private static final Map<String, Integer> prefResources = new HashMap<String, Integer>() {
		{
			put("premium", R.xml.premium_preferences_new);
			put("contact", R.xml.contact_preferences_new);
			put("apps", R.xml.apps_preferences);
			put("history", R.xml.history_preferences);
			put("import_export", R.xml.import_export_preferences);
			put("notification", R.xml.notification_preferences);
			put("system", R.xml.system_preferences);
			put("updates", R.xml.updates_preferences);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// get arguments and set preference
		final String key = getArguments().getString("settings");
		if (key != null) {
			// Added in onCreate, which runs before onActivityCreated, so the preferences exist
			// when listeners are bound there.
			addPreferencesFromResource(prefResources.get(key));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (PreferenceActivity) getActivity();

		final PreferenceScreen prefScreen = getPreferenceScreen();
		activity.bindPreferenceListeners(prefScreen);

		String key = getArguments().getString("settings");
		if (key != null) {
			if (key.equals("premium")) {
				// Set after bindPreferenceListeners, so these two replace the activity as
				// listener.
				findPreference("pref_theme")
						.setOnPreferenceChangeListener(this);
				findPreference("pref_theme_random")
						.setOnPreferenceClickListener(this);
				activity.setupThemePreferences(prefScreen);
			} else if (key.equals("system"))
				activity.setupLanguagePreferences(prefScreen);
			else if (key.equals("updates"))
				activity.setupCheckFrequency(prefScreen);
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Clicks on other keys return false, since only the random-theme preference uses this
		// listener.
		boolean result = false;

		String key = preference.getKey();
		if (key.equals("pref_theme_random")) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(activity);

			int theme = Integer.parseInt(prefs.getString("pref_theme", "0"));
			boolean random = prefs.getBoolean("pref_theme_random", false);

			activity.updateHighlightColourState(theme, random,
					findPreference("pref_theme_highlight_colour"));
			result = activity.onPreferenceClick(preference);
		}

		return result;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		boolean result = false;
		if (key.equals("pref_theme")) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(activity);

			boolean random = prefs.getBoolean("pref_theme_random", false);

			// Parses the new value because the stored theme has not changed yet.
			activity.updateHighlightColourState(
					Integer.parseInt((String) newValue), random,
					findPreference("pref_theme_highlight_colour"));
			result = activity.onPreferenceChange(preference, newValue);
		}

		return result;
	}
}

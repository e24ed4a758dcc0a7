/*
 * Drives the settings activity under Robolectric. It reaches each settings screen the way the
 * header list does, then works its preferences by calling their click and change listeners
 * directly. Each test starts from TestState.reset so the app's shared stores point at the fresh
 * application, and external storage is mounted for the file-based import and export screens.
 * Results are read back from the default shared preferences, the stores, the alarm manager shadow
 * and shown toasts. Pending work is flushed by idling the main looper or by waiting with
 * TestCatalog.await.
 */
package com.jalvoria.changelogviewer;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity.Header;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hlidskialf.android.preference.SeekBarPreference;
import com.jalvoria.changelogviewer.cache.CacheFactory;
import com.jalvoria.changelogviewer.cache.ChangelogDatabase;
import com.jalvoria.changelogviewer.history.HistoryManager;
import com.jalvoria.changelogviewer.market.TestCatalog;
import com.jalvoria.changelogviewer.pinfo2.ChangeEntry;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfo;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfoCache;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfo;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfoStore;
import com.jalvoria.changelogviewer.pinfo2.SkipUpdateInformation;
import com.jalvoria.changelogviewer.pinfo2.SkipUpdateInformation.SkipState;
import com.jalvoria.changelogviewer.util.AppSettings;
import com.jalvoria.changelogviewer.util.ThemeHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {
	private static final String PKG = "com.example.notes";
	private Context context;
	private SharedPreferences prefs;
	private PreferenceActivity activity;

	@Before
	public void setUp() {
		// Reset comes first so that the prefs fetched next and the activity built after it both
		// see the stores bound to this test's application.
		context = TestState.reset();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Export and import write under Environment.getExternalStorageDirectory, so storage is
		// reported as mounted for every test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.setupActivity(PreferenceActivity.class);
	}

	/** Taps the header of the given screen, as the header list does. */
	private PreferenceFragment open(String settings) {
		// Headers are rebuilt on each call. Asserting eight keeps the screens table in
		// eachHeaderOpensItsScreen in step with the real header list.
		List<Header> headers = new ArrayList<Header>();
		activity.onBuildHeaders(headers);
		assertEquals(8, headers.size());
		for (int i = 0; i < headers.size(); i++) {
			// Headers are matched on the "settings" argument of their fragment arguments. A name
			// that matches no header clicks nothing, and the fragment returned is whatever the
			// container already held, possibly null.
			if (settings.equals(headers.get(i).fragmentArguments.getString("settings"))) {
				activity.onHeaderClick(headers.get(i), i);
			}
		}
		// A header click only queues a fragment transaction; executing it here makes the new
		// screen findable at once.
		activity.getFragmentManager().executePendingTransactions();
		// The screen lives in the framework's own "prefs" container, so its id is looked up by
		// name in the android package rather than taken from the app's R.
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(
				activity.getResources().getIdentifier("prefs", "id", "android"));
	}

	/**
	 * Each click reopens the screen and calls the preference's click listener directly, so a
	 * preference without one throws NullPointerException here.
	 */
	private void click(String settings, String key) {
		Preference pref = open(settings).findPreference(key);
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search of a view tree for the first SeekBar. It returns null when there is none.
	 */
	private static SeekBar seekBar(View view) {
		if (view instanceof SeekBar) return (SeekBar) view;
		// The instanceof check in the loop condition lets plain views fall straight through to
		// null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SeekBar found = seekBar(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void eachHeaderOpensItsScreen() {
		// Each pair is a header's settings argument and one preference key expected on that
		// screen.
		String[][] screens = { { "apps", "pref_choose_system_apps" }, { "updates", "pref_checkFrequency" },
				{ "notification", "pref_notificationSound" }, { "history", "pref_delete_history" },
				{ "system", "pref_changelog_language" }, { "import_export", "pref_import_complete_backup" },
				{ "premium", "pref_theme_highlight_colour" }, { "contact", "pref_email" } };
		for (String[] screen : screens) {
			assertNotNull(screen[0], open(screen[0]).findPreference(screen[1]));
		}
		// Under the default configuration the quick category switch is absent;
		// largeScreensOfferTheQuickCategorySwitch covers the large case.
		assertNull(open("system").findPreference("pref_quick_actionbar_switch"));
	}

	@Test
	public void checkFrequencyChangeSchedulesTheAlarm() {
		// Regular checks are switched on first, which is the state in which the test expects a
		// repeating alarm.
		prefs.edit().putBoolean("pref_checkUpdatesRegularly", true).commit();
		SeekBarPreference frequency = (SeekBarPreference) open("updates").findPreference("pref_checkFrequency");
		// onClick is not public on the preference, so it is invoked reflectively to open the
		// slider dialog as a tap would.
		ReflectionHelpers.callInstanceMethod(frequency, "onClick");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Progress 6 becomes an alarm interval of 6 hours, that is 6 * 3,600,000 = 21,600,000 ms,
		// as the assertion below checks.
		seekBar(dialog.getWindow().getDecorView()).setProgress(6);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(6, prefs.getInt("pref_checkFrequency", 0));
		ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(6 * 3600000L, alarm.interval);
	}

	@Test
	public void clearCacheAndDeleteHistoryEmptyTheirStores() throws Exception {
		ChangelogDatabase db = CacheFactory.getDatabase(context);
		db.put(PKG, "cached");
		new File(context.getCacheDir(), "icon").createNewFile();
		HistoryManager.getInstance(context).saveEntry(new ChangeEntry(PKG, "Fix", "1.0", 1, new Date()));

		// The history screen is reopened for each click. The "reload" flag checked at the end is
		// expected to be set by these actions.
		click("history", "pref_clearCache");
		click("history", "pref_delete_history");
		assertTrue(db.getAll().isEmpty());
		assertEquals(0, context.getCacheDir().listFiles().length);
		assertNull(HistoryManager.getInstance(context).getLatest(PKG, false));
		assertTrue(prefs.getBoolean("reload", false));
	}

	@Test
	public void turningRecordingOffAsksAndClearsTheHistory() {
		HistoryManager.getInstance(context).saveEntry(new ChangeEntry(PKG, "Fix", "1.0", 1, new Date()));
		Preference record = open("history").findPreference("pref_record_history");
		// The change listener must accept the new value. The history is only cleared once the
		// confirmation dialog's positive button is pressed.
		assertTrue(record.getOnPreferenceChangeListener().onPreferenceChange(record, false));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(HistoryManager.getInstance(context).getLatest(PKG, false));
	}

	@Test
	public void observedAndSkippedRoundTripThroughExternalStorage() throws Exception {
		// Catalog rows are tab-separated with six fields each. A package whose name is PKG plus a
		// suffix sits beside PKG itself.
		context = TestCatalog.use(PKG + ".pro\tNotes Pro\t3\t3.0\tFix\tnone.png", PKG + "\tNotes\t12\t2.1\tFix\tnone.png");
		ObservedPInfoStore.save(new ObservedPInfo(PKG, "Notes", "2.1", 12, null));
		ChangeEntry entry = new ChangeEntry(PKG, "Fix", "2.0", 7, new Date());
		ChangelogDatabase skipped = CacheFactory.getSkippedCache(context);
		skipped.put(PKG, SkipUpdateInformation.fromChangeEntry(entry));
		click("import_export", "pref_export_observed");
		click("import_export", "pref_export_skipped");
		assertTrue(new File(Environment.getExternalStorageDirectory(), "cd_skipped.json").exists());

		// Both stores are emptied after export so that only the imports can bring the data back.
		ObservedPInfoStore.remove(PKG);
		skipped.clear();
		click("import_export", "pref_import_observed");
		click("import_export", "pref_import_skipped");
		// Imports finish asynchronously. The test waits for four toasts, one per export and import
		// click.
		TestCatalog.await(() -> ShadowToast.shownToastCount() == 4);
		// The catalog property is cleared so that later tests do not read this test's catalog.
		System.clearProperty("market.catalog");
		assertEquals("Notes", ObservedPInfoStore.get(PKG).getLabel());
		assertEquals(SkipState.skipThis, SkipUpdateInformation.getSkipState(entry));
	}

	@Test
	public void importOfAMissingFileShowsTheFailure() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "cd_skipped.json");
		// The file is deleted first so the missing-file path runs whatever an earlier test left in
		// the same directory.
		file.delete();
		click("import_export", "pref_import_skipped");
		TestCatalog.await(() -> ShadowToast.shownToastCount() == 1);
		// The expected text is the failure resource with $FILE replaced by the absolute path of
		// the missing file.
		assertEquals(context.getString(R.string.import_skipped_failure).replace("$FILE", file.getAbsolutePath()),
				ShadowToast.getTextOfLatestToast());

		// an observed list without its array leaves the store saving what is observed later
		Files.write(new File(Environment.getExternalStorageDirectory(), "cd_observed.json").toPath(), "{}".getBytes());
		click("import_export", "pref_import_observed");
		TestCatalog.await(() -> ShadowToast.shownToastCount() == 2);
		ObservedPInfoStore.save(new ObservedPInfo(PKG, "Notes", "2.1", 12, null));
		// Reloading rereads every store from its file, showing that the save made after the "{}"
		// import still reached disk.
		CacheFactory.reload(context);
		assertEquals("Notes", ObservedPInfoStore.get(PKG).getLabel());
	}

	@Test
	public void completeBackupRestoresPreferencesAndHistory() {
		// The theme is set to "2" before export and changed to "1" afterwards, so the import
		// visibly restores "2".
		prefs.edit().putString("pref_theme", "2").commit();
		HistoryManager.getInstance(context).saveEntry(new ChangeEntry(PKG, "Fix", "1.0", 1, new Date()));
		click("import_export", "pref_export_complete_backup");

		prefs.edit().putString("pref_theme", "1").commit();
		HistoryManager.reset(context);
		assertNull(HistoryManager.getInstance(context).getLatest(PKG, false));
		click("import_export", "pref_import_complete_backup");

		assertEquals("2", prefs.getString("pref_theme", null));
		assertEquals("Fix", HistoryManager.getInstance(context).getLatest(PKG, false).getChangelog());
	}

	@Test
	public void choosingASystemAppMakesItListed() {
		// The app is flagged FLAG_SYSTEM and is not listed until it is chosen.
		TestState.install("com.example.system", "System tool", 1, true);
		assertNull(LocalPInfoCache.getPInfo(context, "com.example.system"));
		click("apps", "pref_choose_system_apps");

		ActivityController<ChooseSystemAppsActivity> chooser = Robolectric.buildActivity(
				ChooseSystemAppsActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		ListView list = chooser.get().getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (((LocalPInfo) list.getItemAtPosition(i)).getPackageName().equals("com.example.system")) {
				// Clicking the row's own view toggles the app's selection in the chooser.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		// The assertion is made after pause, the point at which the choice is expected to have
		// been stored.
		chooser.pause();
		assertNotNull(LocalPInfoCache.getPInfo(context, "com.example.system"));
	}

	@Test
	public void highlightColourChoiceColoursTheCardRows() {
		ListPreference colour = (ListPreference) open("premium").findPreference("pref_theme_highlight_colour");
		for (int choice : new int[] { 1, 3 }) {
			ReflectionHelpers.callInstanceMethod(colour, "onClick");
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Choices 1 and 3 are picked by list index, so each must be a valid index into the
			// entry values.
			dialog.getListView().performItemClick(null, choice, choice);
			// the preference posts the dialog's dismissal to its window, which is not attached here
			dialog.dismiss();
			idle();
			// Changing the highlight colour sets the "restart" flag.
			assertTrue(prefs.getBoolean("restart", false));
			// AppSettings is refreshed so the row built next reads the newly stored colour.
			AppSettings.refresh(context);
			TextView label = (TextView) ThemeHelper.createPInfoView(context).findViewById(R.id.textView_pinfo_label);
			// Each entry value is a colour string accepted by Color.parseColor. The row label's
			// text colour must equal it.
			assertEquals(Color.parseColor(colour.getEntryValues()[choice].toString()), label.getCurrentTextColor());
		}
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreensOfferTheQuickCategorySwitch() {
		assertNotNull(open("system").findPreference("pref_quick_actionbar_switch"));
	}
}

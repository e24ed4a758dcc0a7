/*
 * Exercises HistoryManager directly. It covers ordering across recorded versions, the
 * recording-off mode that keeps one version, the rule that empty text never overwrites stored
 * text, and deletion by age driven by the pref_deleteOlder setting. Each test starts from
 * TestState.reset, so history is empty. Most tests use the shared instance from getInstance; one
 * builds a private manager while recording is off.
 */
package com.jalvoria.changelogviewer.history;

import android.content.Context;
import android.preference.PreferenceManager;

import com.jalvoria.changelogviewer.TestState;
import com.jalvoria.changelogviewer.pinfo2.ChangeEntry;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfo;
import com.jalvoria.changelogviewer.util.AppSettings;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {
	private Context context;
	private final ObservedPInfo app = new ObservedPInfo("com.example.app", "App", "1.0", 1, null);

	@Before
	public void setUp() {
		context = TestState.reset();
	}

	@Test
	public void recordingKeepsEveryVersionNewestFirst() {
		HistoryManager history = HistoryManager.getInstance(context);
		assertNull(history.getLatest(app));
		history.recordVersion(app, "first", "1.0", 1);
		history.recordVersion(app, "third", "3.0", 3);
		// Versions are recorded out of order; reads still come back ordered by version code.
		history.recordVersion(app, "second", "2.0", 2);

		assertEquals(3, history.getLatest(app).getVersionCode());
		// Each version renders as name, newline, text and a blank line, newest first.
		assertEquals("3.0\nthird\n\n2.0\nsecond\n\n1.0\nfirst\n\n", history.getFullChangelog(app.getPackageName()));
		assertEquals("2.0", history.getVersionName(app.getPackageName(), 2));
	}

	@Test
	public void recordingOffKeepsOnlyTheNewestVersion() throws Exception {
		// The preference is set before a fresh manager is built below, so that manager starts with
		// recording off.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_record_history", false).commit();
		TestState.reset();
		Field instance = HistoryManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The current slot value is saved and the slot cleared so that getInstance builds a new
		// manager. Restoring the saved value afterwards keeps this manager out of the shared slot.
		HistoryManager shared = (HistoryManager) instance.get(null);
		instance.set(null, null);
		HistoryManager history = HistoryManager.getInstance(context);
		instance.set(null, shared);
		history.recordVersion(app, "first", "1.0", 1);
		history.recordVersion(app, "second", "2.0", 2);

		// With recording off, only the newest version remains.
		assertEquals("2.0\nsecond\n\n", history.getFullChangelog(app.getPackageName()));
		history.deleteForPackage(app.getPackageName());
		assertNull(history.getLatest(app.getPackageName(), false));
	}

	@Test
	public void anEmptyChangelogNeverReplacesStoredText() {
		HistoryManager history = HistoryManager.getInstance(context);
		// The empty save comes first, then text, then empty again. Only the non-empty text
		// survives.
		history.saveEntry(new ChangeEntry(app.getPackageName(), "", "1.0", 1, new Date()));
		history.saveEntry(new ChangeEntry(app.getPackageName(), "text", "1.0", 1, new Date()));
		history.saveEntry(new ChangeEntry(app.getPackageName(), "", "1.0", 1, new Date()));
		assertEquals("text", history.getLatest(app).getChangelog());

		history.saveEntry(new ChangeEntry(app.getPackageName(), "new text", "1.0", 1, new Date()));
		assertEquals("new text", history.getLatest(app).getChangelog());
		// Versions with codes below 2 are removed, which leaves nothing for this package.
		history.deleteBefore(app.getPackageName(), 2);
		assertEquals("", history.getFullChangelog(app.getPackageName()));
	}

	@Test
	public void versionsSavedLongerAgoThanTheDaysKeptAreDeleted() {
		HistoryManager history = HistoryManager.getInstance(context);
		long day = 24L * 60 * 60 * 1000;
		String other = "com.example.other";
		// "other" has a version 100 days old and one 10 days old. "alone" has only a version 100
		// days old.
		history.saveEntry(new ChangeEntry(other, "old", "1.0", 1, new Date(System.currentTimeMillis() - 100 * day)));
		history.saveEntry(new ChangeEntry(other, "recent", "2.0", 2, new Date(System.currentTimeMillis() - 10 * day)));
		history.saveEntry(new ChangeEntry("com.example.alone", "alone", "1.0", 1, new Date(System.currentTimeMillis() - 100 * day)));
		// Pruning by age is applied when a version is recorded. The 100-day version survives a
		// 365-day limit but not a 30-day one.
		for (int days : new int[] { 365, 30 }) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_deleteOlder", days).commit();
			AppSettings.refresh(context);
			history.recordVersion(app, "new", "1.0", 1);
			assertEquals(days == 365, history.getVersionName(other, 1).equals("1.0"));
		}
		assertEquals("recent", history.getLatest(other, false).getChangelog());
		// A package's only version is kept even though it is older than the 30-day limit.
		assertEquals("alone", history.getLatest("com.example.alone", false).getChangelog());
		assertEquals("new", history.getLatest(app.getPackageName(), false).getChangelog());
	}
}

/*
 * Checks the file-backed stores. ChangelogDatabase persists each put unless autosave is off, and
 * ExpiringCache limits both how many entries it keeps and how old they may be.
 */
package com.jalvoria.changelogviewer.cache;

import android.content.Context;

import com.jalvoria.changelogviewer.TestState;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private Context context;

	@Before
	public void setUp() {
		context = TestState.reset();
	}

	@Test
	public void storeSurvivesAReloadFromItsFile() {
		ChangelogDatabase labels = CacheFactory.getLabelStore(context);
		labels.put("com.example.app", "App");
		// A second database opened on the same name and directory reads the value, showing the put
		// was saved at once.
		assertEquals("App", new ChangelogDatabase("labels", context.getFilesDir()).get("com.example.app"));

		// With autosave off, the next put stays in memory. The reload then rereads the file,
		// dropping that entry but keeping the saved one.
		labels.setAutoSave(false);
		labels.put("com.example.other", "Other");
		CacheFactory.reload(context);
		assertNull(labels.get("com.example.other"));
		assertEquals("App", labels.get("com.example.app"));
	}

	@Test
	public void expiringCacheDropsTheOldestAndTheTooOld() {
		// As the assertions show, 2 caps the number of entries and 7 caps their age in days.
		ExpiringCache cache = new ExpiringCache("dates", context.getFilesDir(), 2, 7);
		long now = System.currentTimeMillis();
		cache.put("a", new Date(now - 3 * DAY));
		cache.put("b", new Date(now - 2 * DAY));
		cache.put("c", new Date(now - DAY));
		// The third put drops "a", the oldest of the three.
		assertFalse(cache.getAll().containsKey("a"));
		assertTrue(cache.getAll().containsKey("c"));

		// An entry eight days old exceeds the seven-day limit and is not kept.
		cache.put("old", new Date(now - 8 * DAY));
		assertFalse(cache.getAll().containsKey("old"));
		// Reopened from its file, the cache holds exactly the two entries "b" and "c".
		assertEquals(2, new ExpiringCache("dates", context.getFilesDir()).getAll().size());
	}
}

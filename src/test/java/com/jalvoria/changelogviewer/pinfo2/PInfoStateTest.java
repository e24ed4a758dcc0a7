/*
 * Checks how an app's update state and skip state follow the newest history entry for its package.
 * Each test saves ChangeEntry rows through HistoryManager with store(), then asks the same app
 * object again. The states therefore reflect entries saved after the object was made. Observed
 * apps also follow the version-code store, and skip state follows the skipped cache.
 */
package com.jalvoria.changelogviewer.pinfo2;

import android.content.Context;

import com.jalvoria.changelogviewer.TestState;
import com.jalvoria.changelogviewer.cache.CacheFactory;
import com.jalvoria.changelogviewer.history.HistoryManager;
import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo.UpdateState;
import com.jalvoria.changelogviewer.pinfo2.SkipUpdateInformation.SkipState;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PInfoStateTest {
	private Context context;
	private HistoryManager history;

	@Before
	public void setUp() {
		context = TestState.reset();
		history = HistoryManager.getInstance(context);
	}

	private void store(String packageName, int versionCode) {
		// The version name is "v" followed by the code, so store(..., 4) saves "v4" with code 4.
		history.saveEntry(new ChangeEntry(packageName, "changes", "v" + versionCode, versionCode, new Date()));
	}

	@Test
	public void installedAppComparesItsVersionWithTheNewestEntry() {
		LocalPInfo app = new LocalPInfo("com.example.app", "App", "v5", 5, new Date(), false);
		// With no entry at all, the state is NoChangelog.
		assertEquals(UpdateState.NoChangelog, app.getUpdateState());
		store("com.example.app", 4);
		// The newest entry, 4, is below the installed 5, so the state is ChangelogOutdated. At 5
		// it is UpToDate, and at 6 it is UpdateAvailable.
		assertEquals(UpdateState.ChangelogOutdated, app.getUpdateState());
		store("com.example.app", 5);
		assertEquals(UpdateState.UpToDate, app.getUpdateState());
		store("com.example.app", 6);
		assertEquals(UpdateState.UpdateAvailable, app.getUpdateState());
	}

	@Test
	public void observedAppIsUpToDateOnceMarkedSeen() {
		ObservedPInfo app = new ObservedPInfo("com.example.watched", "Watched", "v1", 1, null);
		ObservedPInfoStore.save(app);
		store("com.example.watched", 1);
		assertEquals(UpdateState.UpToDate, app.getUpdateState());
		store("com.example.watched", 2);
		// The observed app was saved at version 1, and the newest entry is now 2.
		assertEquals(UpdateState.UpdateAvailable, app.getUpdateState());

		// After persistAll, the version-code store holds 2, the newest stored entry, and the app
		// reads as UpToDate again.
		ObservedPInfoStore.persistAll(context);
		assertEquals(2, CacheFactory.getVersionCodeStore(context).get("com.example.watched"));
		assertEquals(UpdateState.UpToDate, app.getUpdateState());
	}

	@Test
	public void skipThisHoldsOnlyForTheSkippedVersion() {
		LocalPInfo app = new LocalPInfo("com.example.app", "App", "v1", 1, new Date(), false);
		assertEquals(SkipState.noSkipping, app.getSkipState());
		store("com.example.app", 2);
		// The skip record is built from the current change entry, which is version 2.
		CacheFactory.getSkippedCache(context).put("com.example.app",
				SkipUpdateInformation.fromChangeEntry(app.getChangeEntry()));
		assertEquals(SkipState.skipThis, app.getSkipState());
		store("com.example.app", 3);
		// A newer entry, version 3, ends the skip meant for version 2.
		assertEquals(SkipState.noSkipping, app.getSkipState());

		CacheFactory.getSkippedCache(context).put("com.example.app",
				new SkipUpdateInformation(SkipState.skipAlways, 0));
		assertEquals(SkipState.skipAlways, app.getSkipState());
	}
}

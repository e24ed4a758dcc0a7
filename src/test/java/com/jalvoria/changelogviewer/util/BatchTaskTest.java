/*
 * Runs BatchTask over lists of apps against a catalog that the test writes. The item callback
 * collects every result in results, and the complete callback counts finished batches in
 * completed. TestCatalog.await drives the main looper until a callback condition holds, because
 * the callbacks are delivered there.
 */
package com.jalvoria.changelogviewer.util;

import android.content.Context;

import com.jalvoria.changelogviewer.TestState;
import com.jalvoria.changelogviewer.market.PInfoSearcher;
import com.jalvoria.changelogviewer.market.TestCatalog;
import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo;
import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo.UpdateState;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfoCache;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfo;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfoStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BatchTaskTest {
	private Context context;
	private final List<Object> results = new ArrayList<Object>();
	private int completed;

	@Before
	public void setUp() throws Exception {
		context = TestCatalog.use(
				"com.example.old\tOld App\t2\t2.0\tFaster\\nfixes\t",
				"com.example.watched\tWatched Thing\t3\t3.0\tSame\t");
	}

	@After
	public void tearDown() {
		System.clearProperty("market.catalog");
	}

	private BatchTask task() {
		BatchTask task = new BatchTask(context);
		// Each item callback adds its argument, which is null for an app the catalog does not
		// find.
		task.setItemCallback(results::add);
		task.setCompleteCallback(item -> completed++);
		return task;
	}

	@Test
	public void checkOfInstalledAndObservedAppsRecordsTheNewVersion() throws Exception {
		// Old is installed at 1 and the catalog has 2. Gone is absent from the catalog. Watched is
		// observed at 3, which equals the catalog.
		TestState.install("com.example.old", "Old", 1, false);
		TestState.install("com.example.gone", "Gone", 1, false);
		ObservedPInfoStore.save(new ObservedPInfo("com.example.watched", "Watched", "3.0", 3, null));
		// The installed list may hold other packages besides these, so later counts compare
		// against apps.size().
		List<AbstractPInfo> apps = new ArrayList<AbstractPInfo>(LocalPInfoCache.getInstalledPInfos(context));
		apps.addAll(ObservedPInfoStore.getAll());

		task().execute(apps);
		TestCatalog.await(() -> completed > 0);

		assertEquals(1, completed);
		// There is one item callback per app, including the nulls, but only old and watched are
		// found.
		assertEquals(apps.size(), results.size());
		Set<String> found = new TreeSet<String>();
		for (Object result : results) {
			if (result != null) {
				found.add(((AbstractPInfo) result).getPackageName());
			}
		}
		assertEquals("[com.example.old, com.example.watched]", found.toString());
		// The observed app is already at the catalog's version, so it reads as UpToDate.
		assertEquals(UpdateState.UpToDate, ObservedPInfoStore.get("com.example.watched").getUpdateState());
	}

	@Test
	public void cancelStopsTheBatch() throws Exception {
		List<AbstractPInfo> apps = new ArrayList<AbstractPInfo>();
		for (int i = 0; i < 5; i++) {
			apps.add(new ObservedPInfo("com.example.app" + i, "App", "1", 1, null));
		}
		BatchTask task = task();
		// Lookups wait for the searcher: at most the first request is taken before cancel.
		synchronized (PInfoSearcher.getInstance(context)) {
			task.execute(apps);
			task.cancel();
		}
		// A one-element array, so that the lambda can change the count.
		final int[] later = { 0 };
		// A second batch on the same searcher runs after the cancelled one. Waiting for it to
		// complete gives the cancelled batch time to deliver any callbacks before the counts are
		// checked.
		BatchTask next = new BatchTask(context);
		next.setCompleteCallback(item -> later[0]++);
		next.execute(Collections.singletonList(apps.get(0)));
		TestCatalog.await(() -> later[0] > 0);

		// The cancelled batch never completes and delivers at most the one item taken before
		// cancel.
		assertEquals(0, completed);
		assertTrue(results.size() <= 1);
	}
}

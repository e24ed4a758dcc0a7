package com.jalvoria.changelogviewer.market;

import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfo;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PInfoSearcherTest {
	private PInfoSearcher searcher;

	@Before
	public void setUp() throws Exception {
		searcher = PInfoSearcher.getInstance(TestCatalog.use(
				"com.example.old\tOld App\t2\t2.0\tFaster\\nfixes\t",
				"com.example.watched\tWatched Thing\t3\t3.0\tSame\t"));
	}

	@After
	public void tearDown() {
		System.clearProperty("market.catalog");
	}

	private String found(String query) {
		List<String> names = new ArrayList<String>();
		for (ObservedPInfo p : searcher.search(query)) {
			names.add(p.getPackageName() + " " + p.getLabel() + " " + p.getVersionCode());
		}
		return names.toString();
	}

	private Boolean fetch(AbstractPInfo app, boolean force) {
		return searcher.fetchChangelogs(Collections.singletonList(app), force).get(app);
	}

	@Test
	public void searchFindsAppsByNameAndByPackage() {
		assertEquals("[com.example.old Old App 2]", found("old APP"));
		assertEquals("[com.example.watched Watched Thing 3]", found("example.watched"));
		assertEquals(2, searcher.search("example").size());
		assertEquals("[]", found("old thing"));
	}

	@Test
	public void ignoredAppIsNotFoundUntilAForcedLookupFindsIt() {
		LocalPInfo old = new LocalPInfo("com.example.old", "Old", "1.0", 1, new Date(), false);
		LocalPInfo gone = new LocalPInfo("com.example.gone", "Gone", "1.0", 1, new Date(), false);
		assertEquals(Boolean.FALSE, fetch(gone, true));

		searcher.setIgnored(old, false);
		assertEquals(Boolean.FALSE, fetch(old, false));
		assertNull(old.getChangeEntry());

		assertEquals(Boolean.TRUE, fetch(old, true));
		assertEquals("Faster\nfixes", old.getChangeEntry().getChangelog());
		assertEquals(AbstractPInfo.UpdateState.UpdateAvailable, old.getUpdateState());
		assertEquals(Boolean.TRUE, fetch(old, false));
	}
}

package com.jalvoria.changelogviewer.market;

import android.content.Context;

import com.jalvoria.changelogviewer.TestState;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fresh app state, with the market stand-in reading a catalog the test writes.
 */
public final class TestCatalog {
	public static Context use(String... lines) throws Exception {
		Context context = TestState.reset();
		File file = File.createTempFile("catalog", ".tsv");
		file.deleteOnExit();
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		System.setProperty("market.catalog", file.getPath());
		return context;
	}

	/** Runs the UI thread's tasks until done, for at most 30 s. */
	public static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		do {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(5);
		} while (System.currentTimeMillis() < end);
		assertTrue("timed out", done.call());
	}
}

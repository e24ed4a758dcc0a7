/*
 * Loads the skipped cache obtained from CacheFactory with the given JSON, running on the
 * BackupTask worker thread.
 */
package com.jalvoria.changelogviewer.util;

import com.jalvoria.changelogviewer.cache.CacheFactory;
import com.jalvoria.changelogviewer.interfaces.ItemCallback;

import org.json.JSONObject;

class SkippedImporter implements ItemCallback {

	final BackupManager backup;

	SkippedImporter(BackupManager backup) {
		this.backup = backup;
	}

	@Override
	public void accept(Object item) {
		applySkipped((JSONObject) item);
	}

	public void applySkipped(JSONObject skippedJson) {
		CacheFactory.getSkippedCache(backup.context).fromJson(skippedJson);
	}
}

/*
 * Restores the observed-package list from JSON and then runs a recursive batch check over all
 * observed packages, blocking until it finishes so the import task reports success only
 * afterwards.
 */
package com.jalvoria.changelogviewer.util;

import com.jalvoria.changelogviewer.interfaces.ItemCallback;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfoStore;

import java.util.concurrent.Semaphore;

import org.json.JSONObject;

class ObservedImporter implements ItemCallback {

	final BackupManager backup;

	ObservedImporter(BackupManager backup) {
		this.backup = backup;
	}

	@Override
	public void accept(Object item) {
		applyObserved((JSONObject) item);
	}

	public void applyObserved(JSONObject observedJson) {
		ObservedPInfoStore.fromJson(observedJson);

		// Do blocking batch check and release semaphore upon completion
		final Semaphore semaphore = new Semaphore(0);
		BatchTask task = new BatchTask(backup.context, true);
		task.setCompleteCallback(
			new SemaphoreReleaser(this, semaphore)
		);
		task.execute(ObservedPInfoStore.getAll());
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}

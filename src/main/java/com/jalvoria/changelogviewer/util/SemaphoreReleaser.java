/*
 * Completion callback that ignores its argument and releases one permit to wake the thread waiting
 * in ObservedImporter.
 */
package com.jalvoria.changelogviewer.util;

import com.jalvoria.changelogviewer.interfaces.ItemCallback;

import java.util.concurrent.Semaphore;

class SemaphoreReleaser implements ItemCallback {

	final ObservedImporter parent;
	final Semaphore semaphore;

	SemaphoreReleaser(ObservedImporter parent, Semaphore semaphore) {
		this.parent = parent;
		this.semaphore = semaphore;
	}

	@Override
	public void accept(Object item) {
		onComplete((Void) item);
	}

	public void onComplete(Void nothing) {
		semaphore.release();
	}
}

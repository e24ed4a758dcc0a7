/*
 * Counts results for one BatchTask on the shared loader, forwards each result to the task's item
 * callback, and once the expected total arrives unregisters itself and fires the completion
 * callback.
 */
package com.jalvoria.changelogviewer.util;

import com.jalvoria.changelogviewer.loader.ChangelogRequest;
import com.jalvoria.changelogviewer.interfaces.ItemCallback;

import java.util.concurrent.atomic.AtomicInteger;

class BatchCompletionListener implements ItemCallback {

	final BatchTask task;
	final int total;
	private final AtomicInteger completed;

	BatchCompletionListener(BatchTask task, int total) {
		this.task = task;
		this.total = total;
		this.completed = new AtomicInteger(0);
	}

	@Override
	public void accept(Object item) {
		onItemResult((ChangelogRequest) item);
	}

	public void onItemResult(ChangelogRequest request) {
		// The loader is shared, so results from other tasks are skipped by comparing tags.
		if (request.getTag().equals(task.tag)) {
			if (task.itemCallback != null)
				task.itemCallback.accept(request.getResult());
			// The atomic counter counts concurrent results once each, and the equality test fires
			// completion only once, e.g. on the third of three.
			int sum = completed.incrementAndGet();
			if (sum == total) {
				task.executor.removeListener(this);
				if (task.completeCallback != null)
					task.completeCallback.accept(null);
			}
		}
	}
}

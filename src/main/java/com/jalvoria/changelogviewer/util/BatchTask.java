/*
 * Checks a list of packages as one batch: execute turns them into ChangelogRequests tagged with
 * this instance's unique tag, registers a BatchCompletionListener expecting one result per
 * package, and enqueues them on the shared ChangelogLoader. Callbacks and the recursive flag must
 * be set before execute, which may run only once per instance; cancel removes queued work by the
 * same tag.
 */
package com.jalvoria.changelogviewer.util;

import android.content.Context;

import com.jalvoria.changelogviewer.loader.ChangelogLoader;
import com.jalvoria.changelogviewer.loader.ChangelogRequest;
import com.jalvoria.changelogviewer.interfaces.ItemCallback;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BatchTask {

	/**
	 * Static and starting at 1, so tags read "checktask1", "checktask2" and so on, and no two
	 * instances share one.
	 */
	private static final AtomicInteger idCounter = new AtomicInteger(1);

	final ChangelogLoader executor;
	final String tag;

	ItemCallback itemCallback = null;
	ItemCallback completeCallback = null;
	private boolean recursive = false;
	private boolean executing = false;

	public BatchTask(Context context) {
		this.executor = ChangelogLoader.getInstance(context);
		this.tag = "checktask" + idCounter.getAndIncrement();
	}

	public BatchTask(Context context, boolean recursive) {
		this(context);
		this.recursive = recursive;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	public void setItemCallback(ItemCallback itemCallback) {
		this.itemCallback = itemCallback;
	}

	public void setCompleteCallback(ItemCallback completeCallback) {
		this.completeCallback = completeCallback;
	}

	public void execute(List packageInfos) {
		// The flag is never reset, so each instance runs one batch at most.
		if (executing)
			throw new IllegalStateException("Task " + tag + " already executing.");
		executing = true;
		int amount = packageInfos.size();
		if (amount == 0) {
			// An empty list completes immediately on the calling thread without touching the
			// loader.
			if (completeCallback != null)
				completeCallback.accept(null);
		} else {
			List<ChangelogRequest> requests = ChangelogRequest.createRequests(packageInfos, tag, recursive, true);
			// Registered before anything is enqueued so no early result is missed; the total is
			// the size of the input list.
			executor.addListener(new BatchCompletionListener(this, amount));
			for (ChangelogRequest r : requests)
				executor.enqueue(r);
		}
	}

	public void cancel() {
		executor.cancel(tag);
	}
}

package com.jalvoria.changelogviewer.util;

import com.jalvoria.changelogviewer.loader.ChangelogRequest;
import com.jalvoria.changelogviewer.interfaces.ItemCallback;

import java.util.concurrent.atomic.AtomicInteger;

class BatchCompletionListener implements ItemCallback {

	final BatchTask outer;
	final int total;
	private final AtomicInteger completed;

	BatchCompletionListener(BatchTask outer, int total) {
		this.outer = outer;
		this.total = total;
		this.completed = new AtomicInteger(0);
	}

	@Override
	public void accept(Object item) {
		onItemResult((ChangelogRequest) item);
	}

	public void onItemResult(ChangelogRequest request) {
		if (request.getTag().equals(outer.tag)) {
			if (outer.itemCallback != null)
				outer.itemCallback.accept(request.getResult());
			int sum = completed.incrementAndGet();
			if (sum == total) {
				outer.executor.removeListener(this);
				if (outer.completeCallback != null)
					outer.completeCallback.accept(null);
			}
		}
	}
}

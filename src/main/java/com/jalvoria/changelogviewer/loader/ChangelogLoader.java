package com.jalvoria.changelogviewer.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvoria.changelogviewer.interfaces.ItemCallback;
import com.jalvoria.changelogviewer.market.PInfoSearcher;
import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs changelog requests one at a time off the UI thread through PInfoSearcher, and hands each
 * finished request to every listener and callback on the UI thread. A row's lookup (load) goes
 * ahead of the queued batch requests (enqueue); cancel drops the queued requests of a tag.
 */
public class ChangelogLoader {
	private static ChangelogLoader instance;

	private final Context context;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final LinkedList<ChangelogRequest> queue = new LinkedList<ChangelogRequest>();
	// A listener may remove itself while it is told: the list is copied on change.
	private final List<ItemCallback> listeners = new CopyOnWriteArrayList<ItemCallback>();

	private ChangelogLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ChangelogLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ChangelogLoader(context);
		}
		return instance;
	}

	public void addListener(ItemCallback listener) {
		listeners.add(listener);
	}

	public void removeListener(ItemCallback listener) {
		listeners.remove(listener);
	}

	public void load(ChangelogRequest request) {
		synchronized (queue) {
			queue.addFirst(request);
		}
		executor.execute(runNext);
	}

	public void enqueue(ChangelogRequest request) {
		synchronized (queue) {
			queue.addLast(request);
		}
		executor.execute(runNext);
	}

	public void cancel(String tag) {
		synchronized (queue) {
			for (Iterator<ChangelogRequest> it = queue.iterator(); it.hasNext();) {
				if (it.next().getTag().equals(tag)) {
					it.remove();
				}
			}
		}
	}

	private final Runnable runNext = new Runnable() {
		@Override
		public void run() {
			final ChangelogRequest request;
			synchronized (queue) {
				request = queue.poll();
			}
			// Gone when it was cancelled.
			if (request == null) {
				return;
			}
			AbstractPInfo info = request.getInfo();
			request.found = PInfoSearcher.getInstance(context)
					.fetchChangelogs(Collections.singletonList(info), request.force).get(info);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					for (ItemCallback listener : listeners) {
						listener.accept(request);
					}
				}
			});
		}
	};
}

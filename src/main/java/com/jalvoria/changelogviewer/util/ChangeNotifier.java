/*
 * Process-wide registry of list fragments kept in two sets, each guarded by its own lock.
 * reloadAll invalidates the local package cache, reloads only the primary listeners and then
 * refreshes the icon cache; reloadSecondary reloads only the secondary ones. Fragments must be
 * removed when destroyed, since the sets keep them otherwise.
 */
package com.jalvoria.changelogviewer.util;

import android.content.Context;

import com.jalvoria.changelogviewer.BasePInfoListFragment;
import com.jalvoria.changelogviewer.MyApplication;
import com.jalvoria.changelogviewer.pinfo2.IconCache;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfoCache;

import java.util.HashSet;
import java.util.Set;

public class ChangeNotifier {
	private static final ChangeNotifier INSTANCE = new ChangeNotifier();
	private final Set<BasePInfoListFragment> listeners = new HashSet<BasePInfoListFragment>();
	private final Set<BasePInfoListFragment> secondaryListeners = new HashSet<BasePInfoListFragment>();

	public static ChangeNotifier getInstance() {
		return INSTANCE;
	}

	public void addListener(BasePInfoListFragment listener) {
		// Null is ignored, and because the set is a HashSet, adding the same fragment twice keeps
		// one entry.
		if (listener != null) {
			synchronized (listeners) {
				listeners.add(listener);
			}
		}
	}

	/**
	 * Drops a destroyed page from both lists.
	 */
	public void removeListener(BasePInfoListFragment listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
		synchronized (secondaryListeners) {
			secondaryListeners.remove(listener);
		}
	}

	public void reloadAll() {
		// Invalidated before reloading so the fragments rebuild from fresh data rather than the
		// cached list.
		LocalPInfoCache.invalidate();
		synchronized (listeners) {
			// Iteration holds the lock, so other threads cannot change the set mid-loop; secondary
			// listeners are not reloaded here.
			for (BasePInfoListFragment listener : listeners) {
				listener.reload();
			}
		}
		
		Context context = MyApplication.getAppContext();
		IconCache.getInstance(context).refresh(context);
	}

	public void addSecondaryListener(BasePInfoListFragment listener) {
		if (listener != null) {
			synchronized (secondaryListeners) {
				secondaryListeners.add(listener);
			}
		}
	}

	public void reloadSecondary() {
		synchronized (secondaryListeners) {
			for (BasePInfoListFragment listener : secondaryListeners) {
				listener.reload();
			}
		}
	}
}

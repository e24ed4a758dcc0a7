package com.jalvoria.changelogviewer.util;

import android.content.Context;

import com.jalvoria.changelogviewer.BasePInfoListFragment;
import com.jalvoria.changelogviewer.MyApplication;
import com.jalvoria.changelogviewer.pinfo2.IconCache;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfoCache;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ChangeNotifier {
	private static final ChangeNotifier INSTANCE = new ChangeNotifier();
	private final Set listeners = new HashSet();
	private final Set secondaryListeners = new HashSet();

	public static ChangeNotifier getInstance() {
		return INSTANCE;
	}

	public void addListener(BasePInfoListFragment listener) {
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
		LocalPInfoCache.invalidate();
		synchronized (listeners) {
			for (Iterator it = listeners.iterator(); it.hasNext();) {
				((BasePInfoListFragment) it.next()).reload();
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
			for (Iterator it = secondaryListeners.iterator(); it.hasNext();) {
				((BasePInfoListFragment) it.next()).reload();
			}
		}
	}
}

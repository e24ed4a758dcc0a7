/*
 * Runnable that refreshes the given IconCache with the captured Context on whichever thread runs
 * it.
 */
package com.jalvoria.changelogviewer.pinfo2;

import android.content.Context;

class CacheRefreshTask implements Runnable {
	final IconCache cache;
	final Context context;
	
	CacheRefreshTask(IconCache cache, Context context) {
		this.cache = cache;
		this.context = context;
	}
	
	@Override
	public void run() {
		cache.refresh(context);
	}
}

package com.valmeza.list.adapter;

import android.widget.ListView;

/**
 * Scrolls by newHeight - off, the same distance as the direct path, over 330 ms.
 */
class ScrollRunnable implements Runnable {
	final ExpandClickListener owner;
	final ListView list;
	final int newHeight;
	final int off;

	ScrollRunnable(ExpandClickListener owner, ListView list, int newHeight, int off) {
		this.owner = owner;
		this.list = list;
		this.newHeight = newHeight;
		this.off = off;
	}

	@Override
	public void run() {
		list.smoothScrollBy(newHeight - off, 330);
	}
}

package com.valmeza.list.adapter;

import android.widget.ListView;

/**
 * Scrolls by newHeight - off, the same distance as the direct path, over 330 ms.
 */
class ScrollRunnable implements Runnable {
	final ExpandClickListener owner;
	final ListView list;
	final int top;
	final int delta;

	ScrollRunnable(ExpandClickListener inner, ListView list, int head, int offset) {
		super();
		this.owner = inner;
		this.list = list;
		this.top = head;
		this.delta = offset;
	}

	@Override
	public void run() {
		list.smoothScrollBy(top - delta, 330);
	}
}

package com.valmeza.list.adapter;

import android.view.View;
import android.widget.ListView;

/**
 * Told when a row of an {@link AnimatedListAdapter} is about to expand its hidden view.
 */
public interface ExpandListener {
	void onExpand(View hiddenView, View rowView, ListView list);
}

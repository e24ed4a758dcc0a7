package com.valmeza.list.adapter;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * Gives every row of the wrapped adapter a click that expands or collapses the row's hidden view
 * (found by id). Set it as the list's scroll listener too, so it knows what is visible.
 */
public class AnimatedListAdapter extends SectionIndexerAdapter implements AbsListView.OnScrollListener {
	static View expandedView;
	static Handler handler = new Handler();

	int firstVisible, visibleCount, itemCount;
	final ExpandListener expandListener;
	private final int hiddenViewId;

	public AnimatedListAdapter(ListAdapter adapter, int hiddenViewId, ExpandListener expandListener) {
		super(adapter, 0, 0);
		this.hiddenViewId = hiddenViewId;
		this.expandListener = expandListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Recycled rows keep the listener they got when they were created.
		if (view != convertView)
			view.setOnClickListener(new ExpandClickListener(this, view.findViewById(hiddenViewId)));
		return view;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstVisible = firstVisibleItem;
		visibleCount = visibleItemCount;
		itemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}

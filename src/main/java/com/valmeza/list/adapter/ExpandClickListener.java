package com.valmeza.list.adapter;

import android.view.View;
import android.widget.ListView;

/**
 * Toggles one item's hidden view. Only one item across all adapters is tracked as open, since
 * expandedView is static.
 */
class ExpandClickListener implements View.OnClickListener {
	final AnimatedListAdapter adapter;
	final View itemView;

	ExpandClickListener(AnimatedListAdapter adapter, View view) {
		this.adapter = adapter;
		this.itemView = view;
	}

	@Override
	public void onClick(View view) {
		view.setAnimation(null);
		boolean expanded = itemView.getVisibility() == View.VISIBLE;
		ExpandAnimation animation = new ExpandAnimation(itemView, 330, expanded ? 1 : 0);
		if (!expanded) {
			ListView list;
			View rel = view;
			View parent = view;
			// Precondition: the clicked view sits inside a ListView. rel ends as the list's direct
			// child that holds it.
			while (!(parent instanceof ListView)) {
				rel = parent;
				parent = (View) parent.getParent();
			}
			list = (ListView) parent;
			if (adapter.expandListener != null)
				adapter.expandListener.onExpand(itemView, rel, list);
			int listHeight = parent.getHeight();
			if ((AnimatedListAdapter.expandedView != null) && (AnimatedListAdapter.expandedView != itemView)
					&& (AnimatedListAdapter.expandedView.getVisibility() == View.VISIBLE)) {
				ExpandAnimation collapseAnimation = new ExpandAnimation(AnimatedListAdapter.expandedView,
						330, 1);
				AnimatedListAdapter.expandedView.startAnimation(collapseAnimation);
			}
			int rvBottom = rel.getBottom();
			// Example: with an 800 px list, a row bottom at 700 and an item height of 200, off is
			// 100 and newHeight is 250, so the list scrolls 150 px.
			int newHeight = itemView.getLayoutParams().height + 50;
			int off = listHeight - rvBottom;
			AnimatedListAdapter.expandedView = itemView;
			if (off < newHeight) {
				if (((adapter.firstVisible + adapter.visibleCount) - adapter.itemCount > 1)
						|| ((list.indexOfChild(rel) != (list.getChildCount() - 1)) && (list.indexOfChild(rel) != (list
								.getChildCount() - 2)))) {
					list.smoothScrollBy(newHeight - off, 330);
				} else {
					// Last rows of the list: expand at once and scroll shortly afterwards
					animation.applyTransformation(1, null);
					// Returning skips startAnimation because the item is already at its end state.
					AnimatedListAdapter.handler.postDelayed(new ScrollRunnable(this, list, newHeight, off), 10);
					return;
				}
			}
		} else if (AnimatedListAdapter.expandedView == itemView)
			AnimatedListAdapter.expandedView = null;
		view.startAnimation(animation);
	}
}

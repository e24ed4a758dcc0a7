/*
 * Long-click listener that consumes the click only when it shows a content-description toast.
 */
package com.jalvoria.changelogviewer.layout;

import android.view.View;

final class ToastLongClickListener implements View.OnLongClickListener {
	@Override
	public boolean onLongClick(final View v) {
		return ToastHelper.showToastNearView(v, v.getContentDescription());
	}
}

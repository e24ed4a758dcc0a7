package com.jalvoria.changelogviewer;

import android.view.View;

/**
 * Receives the actions of a list row that the list itself does not handle, such as opening the
 * history of an app.
 */
public interface ItemActionListener {
	void onItemAction(View view, Object item, int action);
}

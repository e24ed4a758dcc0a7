/*
 * ListView built with a theme-wrapped context, so attributes from the FastscrollThemedListView
 * style apply to this list alone.
 */
package com.jalvoria.changelogviewer.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.ListView;

import com.jalvoria.changelogviewer.R;

public class FastscrollThemedListView extends ListView {

	public FastscrollThemedListView(Context context, AttributeSet attrs) {
		super(new ContextThemeWrapper(context, R.style.FastscrollThemedListView), attrs);
	}
}

/*
 * Variant of SimplePInfoView that inflates the classic layout and paints its header with a color
 * resource passed at construction.
 */
package com.jalvoria.changelogviewer.layout;

import android.content.Context;

import com.jalvoria.changelogviewer.R;

public class ClassicPInfoView extends SimplePInfoView {
	public ClassicPInfoView(Context context, int headerColorRes) {
		super(context, R.layout.pinfo_item_layout_classic);
		setHeaderBackground(headerColorRes);
	}

	private void setHeaderBackground(int colorRes) {
		getLayout().findViewById(R.id.layout_classic_header).setBackgroundResource(colorRes);
	}
}

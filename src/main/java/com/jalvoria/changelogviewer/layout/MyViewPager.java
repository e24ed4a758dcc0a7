/*
 * ViewPager that lets a ScrollableButtonBar keep horizontal drags while the bar can still scroll,
 * and otherwise falls back to the stock check.
 */
package com.jalvoria.changelogviewer.layout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * This ViewPager is aware of ScrollableButtonBar views.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyViewPager(Context context) {
		super(context);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// Negating dx turns the finger movement into the bar's scroll direction.
		if(checkV && v instanceof ScrollableButtonBar){
			return ((ScrollableButtonBar)v).canScroll(-dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}

}

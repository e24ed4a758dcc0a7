package com.jalvoria.changelogviewer.util;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ViewPagerHelper {

	/** No overscroll glow at the first and last page. */
	public static void setup(ViewPager viewPager) {
		viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
}

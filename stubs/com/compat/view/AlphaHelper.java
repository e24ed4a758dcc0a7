/*
 * Stand-in for the compat helper that sets a view's alpha on every Android version; it hands on to
 * NineOldAndroids' ViewHelper, which does that work.
 */
package com.compat.view;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class AlphaHelper {
	public static void setAlpha(View view, float alpha) {
		ViewHelper.setAlpha(view, alpha);
	}
}

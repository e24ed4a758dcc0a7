package com.jalvoria.changelogviewer.util;

import android.animation.LayoutTransition;
import android.view.ViewGroup;

public class WindowHelper {

	/**
	 * Animates the panes' size changes. The transition is set after the first layout, so the
	 * window doesn't animate its first appearance.
	 */
	public static void setup(ViewGroup windowLayout) {
		LayoutTransition transition = new LayoutTransition();
		transition.enableTransitionType(LayoutTransition.CHANGING);
		windowLayout.getViewTreeObserver().addOnGlobalLayoutListener(new TransitionRestorer(windowLayout, transition));
	}
}

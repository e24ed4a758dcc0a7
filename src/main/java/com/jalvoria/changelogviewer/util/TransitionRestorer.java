/*
 * On each global layout pass, sets the stored LayoutTransition back on the container; nothing here
 * unregisters it, so it repeats on every later layout.
 */
package com.jalvoria.changelogviewer.util;

import android.animation.LayoutTransition;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

final class TransitionRestorer implements ViewTreeObserver.OnGlobalLayoutListener {
	final ViewGroup container;
	final LayoutTransition transition;

	TransitionRestorer(ViewGroup container, LayoutTransition transition) {
		this.container = container;
		this.transition = transition;
	}

	@Override
	public void onGlobalLayout() {
		container.setLayoutTransition(transition);
	}
}

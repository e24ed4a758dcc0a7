package com.jalvoria.changelogviewer.util;

import android.view.View;
import android.view.ViewTreeObserver;

public class AnimationHelper {

	/** Runs the runnable once, after the view's next layout pass. */
	public static void runAfterLayout(final View view, final Runnable runnable) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				runnable.run();
			}
		});
	}
}

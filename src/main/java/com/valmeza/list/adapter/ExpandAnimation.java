package com.valmeza.list.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view of fixed height in or out by moving its bottom margin between minus its height
 * and 0. Type 0 expands the view, type 1 collapses it and hides it at the end.
 */
public class ExpandAnimation extends Animation {
	private final View view;
	private final ViewGroup.MarginLayoutParams params;
	private final boolean collapse;
	private final int marginStart, marginEnd;

	public ExpandAnimation(View view, int duration, int type) {
		setDuration(duration);
		this.view = view;
		params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		collapse = type == 1;
		marginStart = collapse ? 0 : -params.height;
		marginEnd = collapse ? -params.height : 0;
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void applyTransformation(float interpolatedTime, Transformation t) {
		if (interpolatedTime < 1f) {
			params.bottomMargin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
		} else {
			params.bottomMargin = marginEnd;
			if (collapse)
				view.setVisibility(View.GONE);
		}
		view.requestLayout();
	}
}

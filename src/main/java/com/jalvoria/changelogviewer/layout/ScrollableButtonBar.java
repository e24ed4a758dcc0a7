/*
 * Horizontally scrolling strip of image buttons: one horizontal LinearLayout is created inside the
 * scroll view, buttons are added to it or cleared from it, and one shared click listener is
 * applied to current and later buttons. Styling comes from XML attributes read at construction,
 * and canScroll reports whether the strip can still move in a given direction.
 */
package com.jalvoria.changelogviewer.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvoria.changelogviewer.R;

public class ScrollableButtonBar extends HorizontalScrollView {

	/**
	 * Kept because buttons are created in code after construction.
	 */
	private final Context context;
	/**
	 * All four stay 0 when the view is built without attributes.
	 */
	private int buttonMinWidth, buttonPadding, buttonMargin, buttonBackground = 0;
	private LinearLayout buttonBar;
	private OnClickListener clickListener;

	public ScrollableButtonBar(Context context) {
		super(context);
		this.context = context;
		applyAttributes(null, 0);
	}

	public ScrollableButtonBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		applyAttributes(attrs, 0);
	}

	public ScrollableButtonBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		applyAttributes(attrs, defStyle);
	}

	private void applyAttributes(AttributeSet attrs, int defStyle) {
		buttonBar = new LinearLayout(context);
		buttonBar.setOrientation(LinearLayout.HORIZONTAL);
		buttonBar.setGravity(Gravity.CENTER_VERTICAL);
		addView(buttonBar);

		buttonBar.setOnClickListener(new BarClickListener(this));

		if (attrs != null) {
			// A value of 0 means "keep the button's default".
			final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ScrollableButtonBar, defStyle, 0);
			try {
				buttonBackground = a.getResourceId(R.styleable.ScrollableButtonBar_buttonBackground, 0);
				buttonMinWidth = a.getDimensionPixelSize(R.styleable.ScrollableButtonBar_buttonMinWidth, 0);
				buttonPadding = a.getDimensionPixelSize(R.styleable.ScrollableButtonBar_buttonPadding, 0);
				buttonMargin = a.getDimensionPixelSize(R.styleable.ScrollableButtonBar_buttonMargin, 0);
			} finally {
				a.recycle();
			}
		}
	}

	public void clearButtons() {
		buttonBar.removeAllViews();
	}

	/**
	 * Resolves the resources and appends the button, since -1 never falls in the valid index
	 * range.
	 */
	public void addButton(int id, int descriptionRes, int iconRes) {
		addButton(id, context.getString(descriptionRes), context.getResources().getDrawable(iconRes), -1);
	}
	
	public void addButton(int id, String description, Drawable icon, int index) {
		final ImageButton button = new ImageButton(context);
		if (buttonBackground != 0) {
			button.setBackgroundResource(buttonBackground);
		}
		if (buttonPadding != 0) {
			button.setPadding(buttonPadding, 0, buttonPadding, 0);
		}
		button.setId(id);
		button.setImageDrawable(icon);
		button.setContentDescription(description);
		button.setScaleType(ImageView.ScaleType.CENTER);
		// The id is stored as the tag too, so listeners can read it from either.
		button.setTag(id);
		ToastHelper.enableLongClickToast(button);

		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		if (buttonMinWidth != 0) {
			// A nonzero value replaces WRAP_CONTENT with that fixed width.
			lp.width = buttonMinWidth;
		}
		if (buttonMargin != 0) {
			lp.setMargins(buttonMargin, 0, buttonMargin, 0);
		}
		// Out-of-range indexes append: with three buttons, index 1 inserts the button second,
		// while -1 or 5 adds it at the end.
		if (index > -1 && index < buttonBar.getChildCount()) {
			buttonBar.addView(button, index, lp);
		} else {
			buttonBar.addView(button, lp);
		}
		if (clickListener != null) {
			button.setOnClickListener(clickListener);
		}
	}

	public int getButtonCount() {
		return buttonBar.getChildCount();
	}

	public void setOnButtonClickListener(OnClickListener listener) {
		// A null listener is ignored, and the previous one stays on every button.
		if (listener != null) {
			clickListener = listener;
			final int count = buttonBar.getChildCount();
			for (int i = 0; i < count; i++) {
				buttonBar.getChildAt(i).setOnClickListener(listener);
			}
		}
	}

	public boolean canScroll(int direction) {
		boolean canScroll = false;
		final int width = getWidth();

		final int barWidth = buttonBar.getWidth();
		// If the strip exactly fits the padded width, there is nothing to scroll.
		if (width - getPaddingLeft() - getPaddingRight() != barWidth) {
			final int current = computeHorizontalScrollOffset();
			int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
			if (range != 0) {
				if (direction < 0) {
					canScroll = current > 0;
				} else {
					// Treats the last pixel as the end: with a range of 100 and an offset of 99
					// the test is 99 < 99, so no further right scroll is reported.
					range--;
					canScroll = current < range;
				}
			}
		}
		return canScroll;

	}

}

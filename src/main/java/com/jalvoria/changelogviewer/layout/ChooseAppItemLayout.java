/*
 * Row view for picking apps: it shows an icon, a label, a sub-label and a checkbox, and reports
 * its checked state through Checkable so a list can drive selection directly on the row.
 */
package com.jalvoria.changelogviewer.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvoria.changelogviewer.R;

public class ChooseAppItemLayout extends RelativeLayout implements Checkable {

	private ImageView iconView;
	private TextView labelView, subLabelView;
	private CheckBox checkBox;

	public ChooseAppItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ChooseAppItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChooseAppItemLayout(Context context) {
		super(context);
	}

	/**
	 * Children are looked up only once inflation finishes, so the setters below must not run
	 * before then, or they reach null fields.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		iconView = (ImageView) findViewById(R.id.imageView_icon);
		labelView = (TextView) findViewById(R.id.textView_label);
		subLabelView = (TextView) findViewById(R.id.textView_sub_label);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
	}

	public void setLabel(String string) {
		labelView.setText(string);
	}

	public void setSubLabel(String string) {
		subLabelView.setText(string);
	}

	public void setIcon(Bitmap bitmap) {
		iconView.setImageBitmap(bitmap);
	}

	public void setIcon(Drawable drawable) {
		iconView.setImageDrawable(drawable);
	}

	/**
	 * Checked state lives only in the checkbox; the row keeps no copy of it.
	 */
	@Override
	public void setChecked(boolean b) {
		checkBox.setChecked(b);
	}

	@Override
	public boolean isChecked() {
		return checkBox.isChecked();
	}

	/**
	 * Flipping the checkbox here means isChecked reflects the change immediately.
	 */
	@Override
	public void toggle() {
		checkBox.toggle();
	}

}

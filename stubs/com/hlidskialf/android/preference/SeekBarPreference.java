/*
 * Stand-in for the SeekBar preference library class, which no package registry serves: a dialog
 * with a SeekBar that stores an int. setSuffix sets the text shown after the value;
 * setSavedListener names who hears of a click once the chosen value is stored.
 */
package com.hlidskialf.android.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private final int max;
	private int value;
	private String suffix = "";
	private Preference.OnPreferenceClickListener savedListener;
	private SeekBar seekBar;
	private TextView valueText;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public void setSavedListener(Preference.OnPreferenceClickListener listener) {
		savedListener = listener;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		value = restore ? getPersistedInt(value) : (Integer) defaultValue;
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		valueText = new TextView(getContext());
		seekBar = new SeekBar(getContext());
		seekBar.setMax(max);
		seekBar.setProgress(value);
		seekBar.setOnSeekBarChangeListener(this);
		layout.addView(valueText);
		layout.addView(seekBar);
		showValue(value);
		return layout;
	}

	private void showValue(int shown) {
		valueText.setText(shown + suffix);
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		showValue(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			int chosen = seekBar.getProgress();
			if (callChangeListener(chosen)) {
				value = chosen;
				persistInt(chosen);
				if (savedListener != null) {
					savedListener.onPreferenceClick(this);
				}
			}
		}
	}
}

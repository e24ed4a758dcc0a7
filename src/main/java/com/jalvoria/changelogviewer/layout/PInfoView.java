/*
 * Abstract LinearLayout that defines the setters an app-update item view must provide;
 * CardPInfoView and SimplePInfoView implement it, and each decides for itself how update state,
 * skip state and online version combine on screen.
 */
package com.jalvoria.changelogviewer.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo;
import com.jalvoria.changelogviewer.pinfo2.SkipUpdateInformation;

public abstract class PInfoView extends LinearLayout {

	public PInfoView(Context context) {
		super(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract void setTitle(String string);

	public abstract void setSubTitle(String string);

	public abstract void setIcon(Drawable icon);

	public abstract void setUpdateState(AbstractPInfo.UpdateState state);

	public abstract void setOnlineVersion(String string);

	public abstract void setSkipState(SkipUpdateInformation.SkipState state);

	public abstract void setChangelog(CharSequence string);

	public abstract void setChangelogVersion(String string);

	/**
	 * Clears remembered update and skip state so the view can be filled for another item; the
	 * implementations here leave title, icon and changelog text untouched.
	 */
	public abstract void reset();

}

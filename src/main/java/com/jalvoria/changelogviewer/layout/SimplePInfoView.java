/*
 * Item view for app-update information built from a layout chosen by the caller; a single
 * online-version line in it reports either a skip notice or the available version. Update state,
 * skip state and online version are stored, and each of their setters calls updateViews, which
 * derives that line and the changelog-version line from all three, so the call order does not
 * matter.
 */
package com.jalvoria.changelogviewer.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvoria.changelogviewer.MyApplication;
import com.jalvoria.changelogviewer.R;
import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo;
import com.jalvoria.changelogviewer.pinfo2.SkipUpdateInformation;

public class SimplePInfoView extends PInfoView {
	private ImageView iconView;
	private TextView changelogView, onlineVersionView, changelogVersionView, labelView, dateView;
	private ViewGroup layoutRoot;

	private AbstractPInfo.UpdateState updateState = null;
	/**
	 * Starts as an empty string, so before setOnlineVersion runs the version text is just the
	 * label and a space.
	 */
	private String onlineVersion = "";
	private SkipUpdateInformation.SkipState skipState = null;

	/**
	 * Looked up once at class load and shared by every instance.
	 */
	private static final String onlineVersionLabel = MyApplication.getAppContext().getString(R.string.online_version);

	public SimplePInfoView(Context context, int layoutRes) {
		super(context);
		inflateLayout(context, layoutRes);
	}

	private void inflateLayout(Context context, int layoutRes) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		// When attaching, inflate returns this view itself, so layoutRoot is this view and
		// getLayout lets subclasses find views in the inflated layout.
		layoutRoot = (ViewGroup) inflater.inflate(layoutRes, this, true);
		changelogView = (TextView) layoutRoot.findViewById(R.id.textView_pinfo_changelog);
		changelogView.setMovementMethod(LinkMovementMethod.getInstance());
		onlineVersionView = (TextView) layoutRoot.findViewById(R.id.textView_pinfo_onlineVersion);
		changelogVersionView = (TextView) layoutRoot.findViewById(R.id.textView_changelog_version);
		labelView = (TextView) layoutRoot.findViewById(R.id.textView_pinfo_label);
		dateView = (TextView) layoutRoot.findViewById(R.id.textView_pinfo_date);
		iconView = (ImageView) layoutRoot.findViewById(R.id.imageView_pinfo_icon);
	}
	
	protected final ViewGroup getLayout(){
		return layoutRoot;
	}

	@Override
	public void setTitle(String string) {
		labelView.setText(string);
	}

	@Override
	public void setSubTitle(String string) {
		dateView.setText(string);
	}

	@Override
	public void setIcon(Drawable icon) {
		iconView.setImageDrawable(icon);
	}

	@Override
	public void setUpdateState(AbstractPInfo.UpdateState state) {
		this.updateState = state;
		updateViews();
	}

	@Override
	public void setOnlineVersion(String string) {
		this.onlineVersion = string;
		updateViews();
	}

	@Override
	public void setSkipState(SkipUpdateInformation.SkipState state) {
		this.skipState = state;
		updateViews();
	}

	@Override
	public void setChangelog(CharSequence string) {
		changelogView.setText(string);
	}

	@Override
	public void setChangelogVersion(String string) {
		changelogVersionView.setText(string);
	}

	@Override
	public void reset() {
		updateState = null;
		skipState = null;
		// Clears the stored state and hides the online-version line directly, without running
		// updateViews.
		onlineVersion = "";
		onlineVersionView.setVisibility(GONE);
	}

	/**
	 * Priority: skipAlways wins over any update state; then an available update shows either the
	 * skipThis notice or the version text; otherwise the line hides. Example: UpdateAvailable,
	 * noSkipping and version "2.1" show the label, a space and 2.1.
	 */
	private void updateViews() {
		if (skipState == SkipUpdateInformation.SkipState.skipAlways) {
			onlineVersionView.setVisibility(VISIBLE);
			onlineVersionView.setText(R.string.skip_always);
		} else if (updateState == AbstractPInfo.UpdateState.UpdateAvailable) {
			if (skipState == SkipUpdateInformation.SkipState.skipThis) {
				onlineVersionView.setVisibility(VISIBLE);
				onlineVersionView.setText(R.string.skip_this);
			} else {
				onlineVersionView.setVisibility(VISIBLE);
				onlineVersionView.setText(onlineVersionLabel + " " + onlineVersion);
			}
		} else {
			onlineVersionView.setVisibility(GONE);
		}

		// Shown only for ChangelogOutdated, whatever the skip state is.
		if (updateState == AbstractPInfo.UpdateState.ChangelogOutdated) {
			changelogVersionView.setVisibility(VISIBLE);
		} else {
			changelogVersionView.setVisibility(GONE);
		}
	}
}

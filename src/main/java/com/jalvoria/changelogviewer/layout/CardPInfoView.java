/*
 * Card-style item view for an app's update information: it inflates a card layout into itself, and
 * its setters either write text straight into child views or record the update and skip states.
 * Apart from the accent color, those two states are all it remembers. Every change to them,
 * including reset, runs updateVisibility, which recomputes which of the online-version,
 * skip-status, separator and changelog-version views show. Because visibility is rebuilt from both
 * fields each time, the setters can be called in any order.
 */
package com.jalvoria.changelogviewer.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvoria.changelogviewer.MyApplication;
import com.jalvoria.changelogviewer.R;
import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo;
import com.jalvoria.changelogviewer.pinfo2.SkipUpdateInformation;

public class CardPInfoView extends PInfoView {
	private TextView changelogView, onlineVersionView, changelogVersionView, labelView, dateView, skipStatusView;
	private ImageView iconView;
	private LinearLayout bodyLayout;
	/**
	 * Accent color for the title text and the separator; it is final, so every constructor must
	 * assign it before initViews reads it.
	 */
	private final int accentColor;
	private View separatorView, onlineSkipLayout;

	private final int availableCardRes = R.drawable.yellow_card;
	private final int greyCardRes = R.drawable.grey_card;
	private AbstractPInfo.UpdateState updateState = null;
	private SkipUpdateInformation.SkipState skipState = null;

	/**
	 * Resolved once when the class is first loaded and shared by all instances.
	 */
	private static final String onlineVersionLabel = MyApplication.getAppContext().getString(R.string.online_version);

	public CardPInfoView(Context context) {
		super(context);
		accentColor = Color.parseColor("#33b5e5");
		initViews(context);
	}

	public CardPInfoView(Context context, int color) {
		super(context);
		accentColor = color;
		initViews(context);
	}

	public CardPInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		accentColor = Color.parseColor("#33b5e5");
		initViews(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CardPInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		accentColor = Color.parseColor("#33b5e5");
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// When attaching, inflate returns this view itself, so the lookups below search the
		// children just added to it.
		View root = inflater.inflate(R.layout.pinfo_item_layout_card, this, true);
		changelogView = (TextView) root.findViewById(R.id.textView_pinfo_changelog);
		changelogView.setMovementMethod(LinkMovementMethod.getInstance());
		onlineVersionView = (TextView) root.findViewById(R.id.textView_pinfo_onlineVersion);
		changelogVersionView = (TextView) root.findViewById(R.id.textView_changelog_version);
		labelView = (TextView) root.findViewById(R.id.textView_pinfo_label);
		dateView = (TextView) root.findViewById(R.id.textView_pinfo_date);
		iconView = (ImageView) root.findViewById(R.id.imageView_pinfo_icon);
		skipStatusView = (TextView) root.findViewById(R.id.textView_pinfo_skipStatus);
		separatorView = root.findViewById(R.id.pinfo_card_separator1);
		onlineSkipLayout = root.findViewById(R.id.layoutOnlineSkip);
		bodyLayout = (LinearLayout) root.findViewById(R.id.linearLayout_pinfo_body);

		labelView.setTextColor(accentColor);
		root.findViewById(R.id.pinfo_card_separator1).setBackgroundColor(accentColor);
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
		updateVisibility();
	}

	@Override
	public void setOnlineVersion(String string) {
		// Only sets the text; whether the line shows is decided by updateVisibility from the
		// update state.
		onlineVersionView.setText(onlineVersionLabel + " " + string);
	}

	@Override
	public void setSkipState(SkipUpdateInformation.SkipState state) {
		this.skipState = state;
		switch (skipState) {
		case noSkipping:
			skipStatusView.setText(R.string.skip_reset);
			break;
		case skipAlways:
			skipStatusView.setText(R.string.skip_always);
			break;
		case skipThis:
			skipStatusView.setText(R.string.skip_this);
			break;
		default:
			skipStatusView.setText("");
			break;
		}
		updateVisibility();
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
		// Clears both states so that updateVisibility hides every optional view and restores the
		// separator; texts already set are left as they were.
		updateState = null;
		skipState = null;
		updateVisibility();
	}

	/**
	 * Example: UpdateAvailable together with skipThis shows both the online version and the skip
	 * status, and the block ends up with the grey background because the skip branch runs second
	 * and overrides the yellow one.
	 */
	private void updateVisibility() {

		boolean showOnlineSkipLayout = false;

		if (updateState == AbstractPInfo.UpdateState.UpdateAvailable) {
			onlineVersionView.setVisibility(VISIBLE);
			onlineSkipLayout.setBackgroundResource(availableCardRes);
			showOnlineSkipLayout = true;
		} else {
			onlineVersionView.setVisibility(GONE);
		}

		if (skipState == SkipUpdateInformation.SkipState.skipThis || skipState == SkipUpdateInformation.SkipState.skipAlways) {
			skipStatusView.setVisibility(VISIBLE);
			showOnlineSkipLayout = true;
			onlineSkipLayout.setBackgroundResource(greyCardRes);
		} else {
			skipStatusView.setVisibility(GONE);
		}

		// While the online/skip block shows, the separator is hidden and the body stops clipping
		// its children and padding; otherwise the separator returns and clipping is restored.
		separatorView.setVisibility(showOnlineSkipLayout ? GONE : VISIBLE);
		bodyLayout.setClipChildren(!showOnlineSkipLayout);
		bodyLayout.setClipToPadding(!showOnlineSkipLayout);
		onlineSkipLayout.setVisibility(showOnlineSkipLayout ? VISIBLE : GONE);

		// The changelog-version line depends only on the update state, whatever the skip setting
		// is.
		if (updateState == AbstractPInfo.UpdateState.ChangelogOutdated) {
			changelogVersionView.setVisibility(VISIBLE);
		} else {
			changelogVersionView.setVisibility(GONE);
		}
	}
}

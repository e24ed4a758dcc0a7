package com.jalvoria.changelogviewer;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.jalvoria.changelogviewer.interfaces.Labeled;
import com.viewpagerindicator.TitlePageIndicator;

/**
 * Pages of one section of the main screen. The installed section's page names are the default
 * titles; the updates page (0) shows the badge count.
 */
public abstract class PagerAdapterBase extends FragmentPagerAdapter {

	private final Context context;
	private ItemActionListener actionListener;
	private TitlePageIndicator indicator;
	private int badgeCount;

	public PagerAdapterBase(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	/**
	 * Hears the row actions that the pages' fragments don't handle themselves.
	 */
	public void setActionListener(ItemActionListener actionListener) {
		this.actionListener = actionListener;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object page = super.instantiateItem(container, position);
		if (page instanceof BasePInfoListFragment) {
			((BasePInfoListFragment) page).setActionListener(actionListener);
		}
		return page;
	}

	public void setIndicator(TitlePageIndicator indicator) {
		this.indicator = indicator;
	}

	public void setSearchQuery(String query) {
		onSearchChanged(query);
		Labeled target = getSearchTarget();
		if (target != null) {
			target.setLabel(query);
		}
	}

	public abstract Labeled getSearchTarget();

	protected void onSearchChanged(String query) {
	}

	/**
	 * May be called off the UI thread while a list loads, hence postInvalidate.
	 */
	public void setBadgeCount(int count) {
		badgeCount = count;
		if (indicator != null) {
			indicator.postInvalidate();
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title = context.getResources().getStringArray(R.array.installed_pages)[position];
		if (position == 0 && badgeCount > 0) {
			return title + " (" + badgeCount + ")";
		}
		return title;
	}
}

package com.jalvoria.changelogviewer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jalvoria.changelogviewer.interfaces.Labeled;

/**
 * The observed section: one page listing the observed apps. It has no search page.
 */
public class ChangelogPagerAdapter extends PagerAdapterBase {

	private final Context context;

	public ChangelogPagerAdapter(Context context, FragmentManager fm) {
		super(fm, context);
		this.context = context;
	}

	@Override
	public Fragment getItem(int index) {
		Fragment fragment = new AllAppsFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	@Override
	public int getCount() {
		return 1;
	}

	/**
	 * Both sections share the pager, and FragmentPagerAdapter finds a page's fragment by this id:
	 * the installed section uses the positions, so this one starts after its pages.
	 */
	@Override
	public long getItemId(int position) {
		return 10 + position;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return context.getString(R.string.page_observed);
	}

	@Override
	public Labeled getSearchTarget() {
		return null;
	}

	@Override
	public String toString() {
		return context.getString(R.string.observed);
	}
}

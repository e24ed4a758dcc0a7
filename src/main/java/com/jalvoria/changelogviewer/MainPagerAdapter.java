/*
 * Pager for the installed-apps view, with updates, reverse-sorted apps, history and market pages.
 * A fifth search page appears after the first search. getItem builds a fresh fragment with empty
 * arguments for pages 0 to 3, and page 4 returns the single search fragment created in
 * onSearchChanged. pageCount starts at PAGE_COUNT and grows only once.
 */
package com.jalvoria.changelogviewer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jalvoria.changelogviewer.interfaces.Labeled;

public class MainPagerAdapter extends PagerAdapterBase {

    private final Context context;

    private SearchResultsFragment searchFragment;
	private int pageCount;
	
	public MainPagerAdapter(Context context, FragmentManager supportFragmentManager) {
		super(supportFragmentManager, context);
		this.context = context;
		// The search page is not counted until a query arrives, so the pager starts with 4 pages.
		this.pageCount = PAGE_COUNT;
	}

	@Override
	public Labeled getSearchTarget() {
		return getSearchFragment();
	}
	
	public BasePInfoListFragment createFragment(int position) {
		BasePInfoListFragment fragment = null;
		switch (position) {
		case 0:
			fragment = new UpdatesFragment();
			fragment.setArguments(new Bundle());
			break;
		case 1:
			fragment = new ReverseSortedAppsFragment();
			fragment.setArguments(new Bundle());
			break;
		case 2:
			fragment = new HistoryFragment();
			fragment.setArguments(new Bundle());
			break;
		case 3:
			fragment = new MarketFragment();
			fragment.setArguments(new Bundle());
			break;
		case 4:
			// The stored instance is returned, not a new one, so its current query survives.
			fragment = searchFragment;
			break;
		// Unknown positions yield null.
		default:
			break;
		}

		return fragment;
	}
	
	private static final int PAGE_COUNT = 4;
	
	@Override
    public Fragment getItem(int index) {
		return createFragment(index);
	}

	@Override
    public int getCount() {
        return pageCount;
    }

	@Override
	protected void onSearchChanged(String newQuery) {
	    // Only the first query adds the page: pageCount goes from 4 to 5 and this check then
	    // fails. Later queries leave the existing fragment, which getSearchTarget exposes for
	    // relabelling.
	    if (pageCount == PAGE_COUNT) {
	        searchFragment = SearchResultsFragment.newInstance(newQuery); 
    		pageCount++;
    		// The pager must be told its count changed before it can show the new page.
    		notifyDataSetChanged();
	    }
	}
	
	public SearchResultsFragment getSearchFragment() {
	    return searchFragment;
	}

	@Override
    public String toString() {
        // This text is used as the label of the button that toggles between adapters.
        return context.getString(R.string.installed);
    }
}

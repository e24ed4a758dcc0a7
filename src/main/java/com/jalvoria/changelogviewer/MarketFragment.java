/*
 * Builds the page of installed apps that have a changelog, kept in label order, and grows it live.
 * loadItems filters the installed list into a SortedArrayList and keeps a reference to it. While
 * the view exists, the fragment listens to the shared ChangelogLoader. Each finished request for
 * an installed app with a changelog is inserted into that list, and the adapter is told to redraw.
 */
package com.jalvoria.changelogviewer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvoria.changelogviewer.interfaces.ItemCallback;
import com.jalvoria.changelogviewer.interfaces.SortedArrayList;
import com.jalvoria.changelogviewer.loader.ChangelogLoader;
import com.jalvoria.changelogviewer.loader.ChangelogRequest;
import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfo;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfoCache;
import com.jalvoria.changelogviewer.util.NetworkUtils;

import java.util.List;

/**
 * Installed apps the market knows: those with a stored changelog, sorted by label. Apps join as
 * the changelog loader finds their changelogs.
 */
public class MarketFragment extends AppActionsFragment implements ItemCallback {

	/**
	 * Held so that accept can add newly found apps without a full reload; it stays null until the
	 * first load finishes.
	 */
	private SortedArrayList marketList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registered as the view is built and removed in onDestroyView, so loader callbacks stop
		// once the view is gone.
		ChangelogLoader.getInstance(getActivity()).addListener(this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		ChangelogLoader.getInstance(getActivity()).removeListener(this);
		super.onDestroyView();
	}

	@Override
	protected List loadItems(Context context) {
		// Each insert keeps label order, so no sort is needed after the loop.
		SortedArrayList items = new SortedArrayList(NetworkUtils.labelComparator);
		for (LocalPInfo pinfo : (List<LocalPInfo>) LocalPInfoCache.getInstalledPInfos(context)) {
			if (pinfo.getChangeEntry() != null)
				items.insertSorted(pinfo);
		}
		// Set on the worker thread when loading finishes, replacing the list that accept adds to.
		marketList = items;
		return items;
	}

	@Override
	public void accept(Object param) {
		AbstractPInfo pinfo = ((ChangelogRequest) param).getInfo();
		// Skips observed apps, requests that returned no changelog and apps already listed. A null
		// marketList means no load has finished yet.
		if (marketList != null && pinfo instanceof LocalPInfo && pinfo.getChangeEntry() != null
				&& !marketList.contains(pinfo)) {
			marketList.insertSorted(pinfo);
			getAdapter().notifyDataSetChanged();
		}
	}
}

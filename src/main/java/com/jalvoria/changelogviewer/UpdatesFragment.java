/*
 * Lists installed packages that have an update and no skip, sorted by label, and sets the pager's
 * badge to their count. The list is rebuilt on every load. While the view exists, the fragment
 * listens to ChangelogLoader, and each loaded changelog that reveals a new unskipped update is
 * added to the list and refreshes the rows and the badge.
 */
package com.jalvoria.changelogviewer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvoria.changelogviewer.interfaces.ItemCallback;
import com.jalvoria.changelogviewer.interfaces.SortedArrayList;
import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo;
import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo.UpdateState;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfo;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfoCache;
import com.jalvoria.changelogviewer.pinfo2.SkipUpdateInformation.SkipState;
import com.jalvoria.changelogviewer.loader.ChangelogLoader;
import com.jalvoria.changelogviewer.loader.ChangelogRequest;
import com.jalvoria.changelogviewer.util.NetworkUtils;

import java.util.List;

public class UpdatesFragment extends AppActionsFragment implements ItemCallback {
	
	/**
	 * Null until the first load, and onChangelogLoaded ignores events until then.
	 */
	private SortedArrayList updatableList;
	/**
	 * The installed pager adapter, which shows the badge. It stays null when the host is not a
	 * MainActivity.
	 */
	private MainPagerAdapter pagerParent;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The listener is added once the view exists and removed in onDestroyView, so events
		// arrive only while the list can show them.
		ChangelogLoader.getInstance(getActivity()).addListener(this);
		return v;
	}

	@Override
	public void onDestroyView() {
		// The listener is removed before super.onDestroyView runs.
		ChangelogLoader.getInstance(getActivity()).removeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() instanceof MainActivity) {
			// Only a MainActivity provides the badge target, so other hosts get no badge updates.
			pagerParent = ((MainActivity)getActivity()).installedPages;
		}
	}

	@Override
	protected List loadItems(Context context) {
		List<LocalPInfo> items = LocalPInfoCache.getInstalledPInfos(context);
		// Rebuilt on every load. onChangelogLoaded adds to whichever list is current.
		updatableList = new SortedArrayList(NetworkUtils.labelComparator);

		for (LocalPInfo pinfo : items) {
			if (pinfo.getUpdateState() == UpdateState.UpdateAvailable
					&& pinfo.getSkipState() == SkipState.noSkipping)
				updatableList.insertSorted(pinfo);
		}

		// If this runs before onActivityCreated, pagerParent is still null and the badge waits for
		// a later load or loaded changelog.
		updateBadge();

		return updatableList;
	}

	private void updateBadge() {
		// Both checks are needed, because loads and changelog events can arrive before
		// onActivityCreated or before the first load.
		if (pagerParent != null && updatableList != null)
			pagerParent.setBadgeCount(updatableList.size());
	}

	@Override
	public void accept(Object param) {
		onChangelogLoaded((ChangelogRequest)param);
	}
	
	public void onChangelogLoaded(ChangelogRequest req) {
		// A changelog event that arrives before the first load has no list to update and is
		// dropped.
		if (updatableList == null)
			return;
		
		AbstractPInfo pinfo = req.getInfo();
		// Only installed packages belong on this page.
		if (pinfo instanceof LocalPInfo) {
			if (pinfo.getUpdateState() == UpdateState.UpdateAvailable
					&& pinfo.getSkipState() == SkipState.noSkipping && !updatableList.contains(pinfo)) {
				updatableList.insertSorted(pinfo);
				// The list returned by loadItems is modified in place, so the adapter is told to
				// redraw, then the badge count is updated.
				getAdapter().notifyDataSetChanged();
				updateBadge();
			}
		}
	}
}

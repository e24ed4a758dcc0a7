package com.jalvoria.changelogviewer;

import android.content.Context;

import com.jalvoria.changelogviewer.interfaces.SortedArrayList;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfo;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfoCache;
import com.jalvoria.changelogviewer.util.NetworkUtils;

import java.util.List;

/**
 * Installed apps the market knows: those with a stored changelog, sorted by label.
 */
public class MarketFragment extends AppActionsFragment {

	@Override
	protected List loadItems(Context context) {
		SortedArrayList items = new SortedArrayList(NetworkUtils.labelComparator);
		for (LocalPInfo pinfo : (List<LocalPInfo>) LocalPInfoCache.getInstalledPInfos(context)) {
			if (pinfo.getChangeEntry() != null)
				items.insertSorted(pinfo);
		}
		return items;
	}
}

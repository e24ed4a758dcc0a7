package com.jalvoria.changelogviewer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockListFragment;
import com.jalvoria.changelogviewer.cache.CacheFactory;
import com.jalvoria.changelogviewer.history.HistoryManager;
import com.jalvoria.changelogviewer.layout.ScrollableButtonBar;
import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo;
import com.jalvoria.changelogviewer.pinfo2.ChangeEntry;
import com.jalvoria.changelogviewer.pinfo2.SkipUpdateInformation;
import com.jalvoria.changelogviewer.util.ChangeNotifier;
import com.jalvoria.changelogviewer.util.NetworkUtils;
import com.valmeza.list.adapter.AnimatedListAdapter;

import java.util.List;

/**
 * A page of apps. The items come from loadItems, run off the UI thread on every reload. A click on
 * a row opens its button bar; the buttons this class handles are 2 history (passed to the action
 * listener), 3 market page, 6 skip this update and 7 share the changelog.
 */
public abstract class BasePInfoListFragment extends SherlockListFragment implements PInfoActionListener {
	private PInfoAdapter adapter;
	private ItemActionListener actionListener;

	protected abstract List loadItems(Context context);

	/**
	 * The default adapter shows observed apps.
	 */
	protected PInfoAdapter createAdapter() {
		return new ObservedAppsAdapter(getSafeContext());
	}

	public void setActionListener(ItemActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public PInfoAdapter getAdapter() {
		return adapter;
	}

	/**
	 * The activity while attached, else the application.
	 */
	protected Context getSafeContext() {
		Context context = getActivity();
		return context != null ? context : MyApplication.getAppContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pinfo_list_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (adapter == null) {
			adapter = createAdapter();
			adapter.setActionListener(this);
		}
		AnimatedListAdapter listAdapter = new AnimatedListAdapter(adapter, R.id.pinfoButtonBarLayout, adapter);
		getListView().setOnScrollListener(listAdapter);
		setListAdapter(listAdapter);
		reload();
	}

	/**
	 * A destroyed page leaves the notifier, and its adapter the shared loaders.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		ChangeNotifier.getInstance().removeListener(this);
		if (adapter != null)
			adapter.removeListeners();
	}

	/**
	 * Loads the items anew. Before the adapter exists there is nothing to fill; the first load
	 * follows when the fragment's activity is created.
	 */
	public void reload() {
		if (adapter == null)
			return;
		final Context context = getSafeContext();
		new AsyncTask<Void, Void, List>() {
			@Override
			protected List doInBackground(Void... params) {
				return loadItems(context);
			}

			@Override
			protected void onPostExecute(List items) {
				adapter.setItems(items);
			}
		}.execute();
	}

	/**
	 * Called after an action changed what the lists show.
	 */
	protected void onContentChanged() {
		reload();
	}

	@Override
	public void onItemAction(View view, Object item, int action) {
		handleAction(view, (AbstractPInfo) item, action);
	}

	@Override
	public void onBarAction(ScrollableButtonBar bar, Object item) {
		bar.clearButtons();
		bar.addButton(2, R.string.history, R.drawable.ic_menu_history);
		bar.addButton(3, R.string.quick_market, R.drawable.ic_menu_shop_holo_light);
		bar.addButton(6, R.string.quick_skip, R.drawable.ic_menu_mark);
		bar.addButton(7, R.string.share, R.drawable.ic_menu_share_holo_light);
	}

	public void handleAction(View view, AbstractPInfo pinfo, int action) {
		Context context = getSafeContext();
		ChangeEntry latest;
		switch (action) {
		case 2:
			if (actionListener != null)
				actionListener.onItemAction(view, pinfo, action);
			break;
		case 3:
			try {
				context.startActivity(NetworkUtils.getMarketIntent(pinfo.getPackageName()));
			} catch (Exception e) {
				Logger.logError("Market launch failed", e);
			}
			break;
		case 6:
			// Only a stored changelog names the version to skip.
			latest = HistoryManager.getInstance(context).getLatest(pinfo);
			if (latest != null) {
				CacheFactory.getSkippedCache(context).put(pinfo.getPackageName(),
						SkipUpdateInformation.fromChangeEntry(latest));
				onContentChanged();
			}
			break;
		case 7:
			latest = HistoryManager.getInstance(context).getLatest(pinfo);
			if (latest != null)
				NetworkUtils.shareText(pinfo.getLabel() + " " + latest.getVersionName() + "\n\n"
						+ latest.getChangelog(), context);
			break;
		default:
			break;
		}
	}
}

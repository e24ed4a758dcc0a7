/*
 * Base list adapter for package-info rows, where subclasses decide which infos they handle and
 * bind each row's own fields. getView reuses a PInfoView and records which info it shows in a
 * two-way map. It then reads the latest change entry from the shared history manager and,
 * depending on the update state, either shows that entry or asks the shared changelog loader for
 * one. When the loader reports back through accept, the row still showing that info is rebound in
 * place. Section letters for fast scrolling are rebuilt whenever the data set changes, and button
 * clicks go to the action listener with the info of their row.
 */
package com.jalvoria.changelogviewer;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalvoria.changelogviewer.history.HistoryManager;
import com.jalvoria.changelogviewer.interfaces.ItemCallback;
import com.jalvoria.changelogviewer.layout.PInfoView;
import com.jalvoria.changelogviewer.layout.ScrollableButtonBar;
import com.jalvoria.changelogviewer.loader.ChangelogLoader;
import com.jalvoria.changelogviewer.loader.ChangelogRequest;
import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo;
import com.jalvoria.changelogviewer.pinfo2.ChangeEntry;
import com.jalvoria.changelogviewer.pinfo2.PInfoStore;
import com.jalvoria.changelogviewer.pinfo2.PInfoUpdateEvent;
import com.jalvoria.changelogviewer.pinfo2.SkipUpdateInformation;
import com.jalvoria.changelogviewer.util.ThemeHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections15.BidiMap;
import org.apache.commons.collections15.bidimap.DualHashBidiMap;
import org.apache.commons.collections15.map.HashedMap;

public abstract class PInfoAdapter extends ArrayAdapter<AbstractPInfo> implements OnClickListener,
		SectionIndexer, com.valmeza.list.adapter.ExpandListener, ItemCallback {
	/**
	 * Gives each adapter a distinct id within the process: pinfoadapter1, pinfoadapter2 and so on.
	 */
	private final static AtomicInteger idCounter = new AtomicInteger(1);
	static Handler handler = new Handler();
	protected static String onlineVersionLabel;
	private static String loadingLabel;
	@SuppressWarnings("all")
	private static final Set<String> requestedChangelogs = new HashSet<String>();
	private static final ChangelogLoader changelogLoader;
	private List<AbstractPInfo> items;
	private PInfoActionListener actionListener;
	// SectionIndexer stuff
	private String[] sectionNames;
	private List<String> sectionLetters;
	private Map<String, Integer> sectionPositions;
	private static final HistoryManager historyManager;
	private static final PInfoStore pinfoStore;
	private final PInfoStoreListener storeListener = new PInfoStoreListener(this);

	@Override
	public void accept(Object obj) {
		onChangelogUpdated((ChangelogRequest) obj);
	}
	protected abstract boolean acceptsInfo(AbstractPInfo info);
	protected final String adapterId;
	/**
	 * Because the map is two-way, putting a recycled view with a new info drops the view's old
	 * pairing, so each info maps to at most the one view now showing it.
	 */
	protected final BidiMap viewToInfo = new DualHashBidiMap();
	
	
	static {
		// Runs once, on first use of the class, and needs the application context to be available
		// by then.
		Context context = MyApplication.getAppContext();
		onlineVersionLabel = context.getString(R.string.online_version);
		loadingLabel = context.getString(R.string.loading_string);
		changelogLoader = ChangelogLoader
				.getInstance(context);
		historyManager = HistoryManager.getInstance(context);
		pinfoStore = PInfoStore.getInstance();
	}
	
	
	/**
	 * Registers with the shared loader and store on construction, so every instance receives their
	 * callbacks until removeListeners.
	 */
	public PInfoAdapter(Context context, int textViewResourceId,
			List<AbstractPInfo> objects) {
		super(context, textViewResourceId, objects);
		items = objects;
		changelogLoader.addListener(this);
		adapterId = "pinfoadapter" + idCounter.getAndIncrement();
		
		pinfoStore.addListener(storeListener);
	}

	/**
	 * Leaves the shared loader and store, once the page that shows this adapter is destroyed.
	 */
	public void removeListeners() {
		changelogLoader.removeListener(this);
		pinfoStore.removeListener(storeListener);
	}

	@Override
	public void notifyDataSetChanged() {
		// we need to recalculate sections
		super.notifyDataSetChanged();
		rebuildSections();
	}
	

	@Override
	public int getCount() {
		return items.size();
	}

	public void setItems(List<AbstractPInfo> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	public void setActionListener(PInfoActionListener actionListener) {
		this.actionListener = actionListener;
	}

	@Override
	public void clear() {
		super.clear();
		rebuildSections();
	}

	private void rebuildSections() {
		sectionLetters = new ArrayList<String>();
		sectionPositions = new HashedMap();

		char lastLetter = '?';
		// A section starts only where the first letter differs from the previous item's, so labels
		// apple, avocado, Banana, cherry give sections A, B and C at positions 0, 2 and 3;
		// unsorted items can give the same letter twice. As lastLetter starts at '?', leading
		// empty labels start no section.
		for (AbstractPInfo item : items) {
			String label = item.getLabel();

			char letter;
			if (label.length() > 0)
				letter = Character.toUpperCase(label.charAt(0));
			else
				letter = '?';
			if (letter != lastLetter) {
				sectionLetters.add("" + letter);
				sectionPositions.put("" + letter, items.indexOf(item));

				lastLetter = letter;
			}
		}

		sectionNames = sectionLetters.toArray(new String[] {});
	}

	@Override
	public Object[] getSections() {
		return sectionNames;
	}

	@Override
	public int getPositionForSection(int section) {
		// Section 0 and below map to the top, and a section past the end is clamped to the last
		// one.
		if (section <= 0)
			return 0;
		if (section >= sectionNames.length)
			section = sectionNames.length - 1;

		return sectionPositions.get(sectionNames[section]);
	}

	@Override
	public int getSectionForPosition(int position) {
		String label = items.get(position).getLabel();
		// The letter is taken as rebuildSections takes it, and looked up in list order, as the
		// items need not be sorted A to Z.
		String firstLetter = label.length() > 0 ? "" + Character.toUpperCase(label.charAt(0)) : "?";
		int section = sectionLetters.indexOf(firstLetter);

		return section == -1 ? 0 : section;
	}

	public void onChangelogUpdated(final ChangelogRequest request) {
		final AbstractPInfo info = request.getInfo();
		// Rebinds only when this adapter handles the info and a row is currently bound to it; an
		// info without a row is read from history again by the getView that next shows it.
		if (acceptsInfo(info) && viewToInfo.containsValue(info)) {
			ChangeEntry result = historyManager.getLatest(info);
			bindChangelogView((PInfoView) viewToInfo.getKey(info), info,
					result);
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		PInfoView pinfoView;

		if (view == null) {
			// The click listener is attached only when the view is first built, since recycled
			// views keep it.
			pinfoView = ThemeHelper.createPInfoView(getContext());
			
			TextView textView = (TextView) pinfoView.findViewById(R.id.textView_pinfo_changelog);
			textView.setOnClickListener(new TextRowClickListener(this, textView));
		} else {
			pinfoView = (PInfoView) view;
		}

		final AbstractPInfo info = items.get(position);

		// Recorded on every bind so the map follows view recycling; the loader callback and clicks
		// look rows up here.
		viewToInfo.put(pinfoView, info);
		bindInfoView(pinfoView, info);

		final ChangeEntry loadedEntry = historyManager.getLatest(info);
		AbstractPInfo.UpdateState state = info.getUpdateState(loadedEntry);

		switch(state) {
		// With no entry yet, the row shows the loading label and a load is always requested; the
		// loader reports back through accept.
		case NoChangelog:
			bindEmptyView(pinfoView, info);
			ChangelogRequest request = new ChangelogRequest(info, adapterId, true, false);
			changelogLoader.load(request);
			break;
		case ChangelogOutdated:
			// look if we should renew the changelog
			bindChangelogView(pinfoView, info, loadedEntry);
			// The stale entry stays on screen while a refresh is requested, once per package name.
			boolean requested = requestedChangelogs.contains(info.getPackageName());
			
			if (!requested) {
				requestedChangelogs.add(info.getPackageName());
				// don't make the changelog request when we already do have one
				ChangelogRequest changelogRequest = new ChangelogRequest(info, adapterId, true, false);
				changelogLoader.load(changelogRequest);
			}
			break;
		case UpToDate:
		case UpdateAvailable:
			// no need for other tasks here, just reflect state
			bindChangelogView(pinfoView, info, loadedEntry);
			break;
		default:
			break;
		}
		
		lastPosition = position;
		return pinfoView;
	}
	
	protected abstract void bindInfoView(PInfoView v, AbstractPInfo info);

	protected void bindEmptyView(PInfoView v, AbstractPInfo info) {
		v.reset();
		v.setChangelog(loadingLabel);
	}

	protected void bindChangelogView(PInfoView v, AbstractPInfo info,
			ChangeEntry loadedEntry) {
		// A missing entry becomes a placeholder with an empty changelog and version, so the row
		// still binds.
		if (loadedEntry == null)
			loadedEntry = new ChangeEntry(info.getPackageName(), "", "", 0, new Date());

		// Every bind notifies the shared store with this adapter's id.
		pinfoStore.post(new PInfoUpdateEvent(adapterId, true, info));

		v.setChangelog(loadedEntry.getChangelog());
		v.setUpdateState(info.getUpdateState(loadedEntry));
		v.setSkipState(SkipUpdateInformation.getSkipState(loadedEntry));
		v.setOnlineVersion(loadedEntry.getVersionName());
		// The online version and the changelog version both show the entry's version name.
		v.setChangelogVersion(loadedEntry.getVersionName());
		v.findViewById(R.id.textView_pinfo_changelog).setLongClickable(false);
	}

	@SuppressWarnings("unused")
	private int lastPosition = 0;

	@Override
	public void onExpand(View hiddenView, View rowView, ListView list) {
		// rowView is the key getView recorded, so this finds the info shown in the expanded row.
		final AbstractPInfo pInfo = (AbstractPInfo) viewToInfo.get(rowView);

		ScrollableButtonBar bar = (ScrollableButtonBar) hiddenView.findViewById(R.id.pinfoButtonBar);
		// Routes the bar's buttons to onClick below.
		bar.setOnButtonClickListener(this);
		if(actionListener != null)
			actionListener.onBarAction(bar, pInfo);
	}

	@Override
	public void onClick(View v) {
		View row = v;
		// Climbs from the clicked view to the direct child of the ListView, which is the row key
		// in viewToInfo; v must sit inside a ListView.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}

		if (actionListener != null)
			actionListener.onItemAction(row, viewToInfo.get(row), v.getId());
	}
}

package com.valmeza.list.adapter;

import android.widget.ListAdapter;
import android.widget.SectionIndexer;

/**
 * Implements {@link SectionIndexer} interface by delegating to the wrapped
 * adapter.
 */
public class SectionIndexerAdapter extends AdapterWrapper implements SectionIndexer {
	private final SectionIndexer indexer;

	/**
	 * Constructs new {@link SectionIndexerAdapter} instance. The wrapped
	 * {@link ListAdapter} instance must implement {@link SectionIndexer}
	 * interface.
	 * 
	 * @param adapter
	 *            {@link ListAdapter} implementation conforms to
	 *            {@link SectionIndexer} interface.
	 */
	public SectionIndexerAdapter(ListAdapter adapter, int nHeaders, int nFooters) {
		super(adapter, nHeaders, nFooters);
		// A wrapped adapter that is not a SectionIndexer fails here with ClassCastException, not
		// at the first index lookup.
		indexer = (SectionIndexer) adapter;
	}

	@Override
	public int getPositionForSection(int section) {
		// Results come from the wrapped adapter unchanged; no header count is added.
		return indexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return indexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return indexer.getSections();
	}
}

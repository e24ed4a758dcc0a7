/*
 * Keeps a date-stamped map bounded by entry count and age: each put goes through putAndEvict,
 * which drops entries older than maxAgeDays whole days and, when a new key would push the size
 * past maxEntries, evicts the entry with the earliest date. Autosave is switched off during the
 * scan so the inherited save runs at most once per put.
 */
package com.jalvoria.changelogviewer.cache;

import android.text.format.DateUtils;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class ExpiringCache extends ChangelogDatabase {

	private final int maxEntries;
	private final int maxAgeDays;

	// XXX kind of gross
	@Override
	public void put(Object packageName, Object date) {
		// Routing the inherited put through putAndEvict makes every insert evict; a value that is
		// not a Date fails the cast here.
		putAndEvict(packageName, (Date) date);
	}

	public ExpiringCache(String filename, File target) {
		this(filename, target, 20, 7);
	}

	public ExpiringCache(String filename, File target, int maxEntries, int maxAgeDays) {
		super(filename, target);
		this.maxEntries = maxEntries;
		this.maxAgeDays = maxAgeDays;
	}

	public synchronized void putAndEvict(Object key, Date value) {
		Map<Object, Date> cacheMap = getMap();

		boolean updateKey = cacheMap.containsKey(key);

		// Age counts whole days by integer division and must exceed the limit: with maxAgeDays 7,
		// a value 7.9 days old gives 7 and is kept, while one 8 days old is dropped.
		boolean expired = ((System.currentTimeMillis() - value.getTime()) / DateUtils.DAY_IN_MILLIS) > maxAgeDays;

		boolean autoSave = super.isAutoSave();
		// Turned off so the removals and the put below do not each save; the earlier setting is
		// kept in autoSave.
		super.setAutoSave(false);

		Map.Entry<Object, Date> oldestEntry = null;
		boolean removedOld = false;

		for (Iterator<Map.Entry<Object, Date>> it = cacheMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Object, Date> entry = it.next();
			Date date = entry.getValue();

			// Tracks the earliest date seen; the result is used only when nothing expired, so it
			// cannot be an entry already removed.
			oldestEntry = oldestEntry == null ? entry : date.before(oldestEntry.getValue()) ? entry : oldestEntry;

			if (((System.currentTimeMillis() - date.getTime()) / DateUtils.DAY_IN_MILLIS) > maxAgeDays) {
				it.remove();
				removedOld = true;
			}
		}

		// Remove oldest when a new entry is added
		if (!updateKey && !expired && !removedOld) {
			// Only a brand-new, unexpired key with no expiry in this pass can evict, e.g. 20
			// entries and maxEntries 20 drop the oldest first, leaving 20 after the put.
			if (cacheMap.size() >= maxEntries && oldestEntry != null) {
				cacheMap.remove(oldestEntry.getKey());
			}
		}

		// Otherwise replace old value with new value

		if (!expired) {
			// An expired value is never stored, and for an existing key the previous value then
			// remains.
			super.put(key, value);
		}

		// Saves once and restores autosave only if it was on before; otherwise nothing is saved
		// here.
		if (autoSave) {
			super.save();
			super.setAutoSave(true);
		}
	}
}

/*
 * Keeps a map in memory and persists it to one file with Java serialization, loading the file in
 * the constructor. put, remove and clear write the whole map at once unless autosave is off; then
 * save must be called. reset empties the map and deletes the file without writing. toJson and
 * fromJson move the entries to and from JSON, turning SkipUpdateInformation values into nested
 * JSON objects and back.
 */
package com.jalvoria.changelogviewer.cache;

import com.jalvoria.changelogviewer.Logger;
import com.jalvoria.changelogviewer.pinfo2.SkipUpdateInformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A key/value store kept in one file. With autosave on, every change is written at once.
 */
public class ChangelogDatabase {
	private final File file;
	/**
	 * A raw map with any key and value types; every value must be Serializable for save to
	 * succeed.
	 */
	private final Map map = new HashMap();
	private boolean autoSave = true;

	public ChangelogDatabase(String filename, File target) {
		file = new File(target, filename);
		load();
	}

	/**
	 * Replaces the contents with what the file holds; a missing or unreadable file gives an empty
	 * store.
	 */
	synchronized void load() {
		// Cleared first, so a reload after an import drops keys the new file lacks.
		map.clear();
		if (file.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				try {
					// The file must hold a serialized Map. A wrong type or a read error is logged
					// and leaves the store empty.
					map.putAll((Map) in.readObject());
				} finally {
					in.close();
				}
			} catch (Exception e) {
				Logger.logError("Could not read " + file, e);
			}
		}
	}

	public synchronized void save() {
		try {
			// Creates the folder if needed, so the first write into a new files folder works.
			file.getParentFile().mkdirs();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				// A snapshot HashMap is written, so the file always holds a HashMap whatever map
				// type is used here.
				out.writeObject(new HashMap(map));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Logger.logError("Could not write " + file, e);
		}
	}

	private void changed() {
		if (autoSave) {
			save();
		}
	}

	/**
	 * A copy of the entries.
	 */
	public synchronized Map getAll() {
		// A new HashMap, so callers can iterate it while other threads change the store.
		return new HashMap(map);
	}

	/**
	 * The entries themselves; changes through it are saved by the next save().
	 */
	protected Map getMap() {
		return map;
	}

	public synchronized Object get(Object key) {
		return map.get(key);
	}

	public synchronized void put(Object key, Object value) {
		map.put(key, value);
		changed();
	}

	public synchronized void remove(Object key) {
		map.remove(key);
		changed();
	}

	public synchronized void clear() {
		map.clear();
		changed();
	}

	/**
	 * Drops the file, so the store starts anew.
	 */
	public synchronized void reset() {
		map.clear();
		// The file is deleted rather than rewritten, so a later load finds no file and starts
		// empty; autosave plays no part.
		file.delete();
	}

	public boolean isAutoSave() {
		return autoSave;
	}

	public void setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
	}

	public synchronized JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			for (Object o : map.entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				Object value = entry.getValue();
				// Keys become strings. SkipUpdateInformation becomes a nested JSON object, and
				// other values are put as they are.
				json.put(entry.getKey().toString(),
						value instanceof SkipUpdateInformation ? ((SkipUpdateInformation) value).toJson() : value);
			}
		} catch (JSONException e) {
			Logger.logError("Could not convert " + file, e);
		}
		return json;
	}

	public synchronized void fromJson(JSONObject json) {
		try {
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				Object value = json.get(key);
				// Every JSONObject value is read back as SkipUpdateInformation, mirroring toJson.
				// Entries are merged into the existing map rather than replacing it.
				map.put(key, value instanceof JSONObject ? SkipUpdateInformation.fromJson((JSONObject) value) : value);
			}
		} catch (JSONException e) {
			Logger.logError("Could not import into " + file, e);
		}
		// Saved once at the end whatever autosave says, even when a JSON error stopped the import
		// partway.
		save();
	}
}

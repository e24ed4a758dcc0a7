package com.jalvoria.changelogviewer.pinfo2;

import com.jalvoria.changelogviewer.MyApplication;
import com.jalvoria.changelogviewer.cache.CacheFactory;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the user chose to skip for one app, kept in the skipped store under its package name.
 */
public class SkipUpdateInformation implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum SkipState {
		noSkipping, skipThis, skipAlways
	}

	private final SkipState skipState;
	private final int versionCode;

	public SkipUpdateInformation(SkipState skipState, int versionCode) {
		this.skipState = skipState;
		this.versionCode = versionCode;
	}

	/**
	 * skipThis holds only while the entry is the version that was skipped.
	 */
	public static SkipState getSkipState(ChangeEntry entry) {
		if (entry == null) {
			return SkipState.noSkipping;
		}
		SkipUpdateInformation info = (SkipUpdateInformation) CacheFactory.getSkippedCache(
				MyApplication.getAppContext()).get(entry.getPackageName());
		if (info == null || info.skipState == SkipState.skipThis && info.versionCode != entry.getVersionCode()) {
			return SkipState.noSkipping;
		}
		return info.skipState;
	}

	/**
	 * Skips the version of the given entry.
	 */
	public static SkipUpdateInformation fromChangeEntry(ChangeEntry entry) {
		return new SkipUpdateInformation(SkipState.skipThis, entry.getVersionCode());
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("skipState", skipState.name()).put("versionCode", versionCode);
	}

	public static SkipUpdateInformation fromJson(JSONObject json) throws JSONException {
		return new SkipUpdateInformation(SkipState.valueOf(json.getString("skipState")), json.getInt("versionCode"));
	}
}

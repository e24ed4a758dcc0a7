/*
 * Static access to the persistent store of observed apps, keyed by package name, with
 * ObservedPInfo values. Besides get, save and remove, it copies each observed app's version code
 * into a separate store and checks installation against LocalPInfoCache. It also exports and
 * imports the observed package names as JSON.
 */
package com.jalvoria.changelogviewer.pinfo2;

import android.content.Context;

import com.jalvoria.changelogviewer.Logger;
import com.jalvoria.changelogviewer.MyApplication;
import com.jalvoria.changelogviewer.market.PInfoSearcher;
import com.jalvoria.changelogviewer.cache.CacheFactory;
import com.jalvoria.changelogviewer.cache.ChangelogDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObservedPInfoStore {
	/**
	 * Created once at class load from the application context, so every caller shares one store.
	 */
	private static ChangelogDatabase store = CacheFactory
			.getObservedStore(MyApplication.getAppContext());
	
	public static List getAll() {
		// Returns a new list, so callers can change it without changing the store.
		return new ArrayList(store.getAll().values());
	}
	
	public static ObservedPInfo get(String appPackage) {
		return (ObservedPInfo) store.get(appPackage);
	}
	
	public static void save(ObservedPInfo observedPInfo) {
		if (observedPInfo != null) {
			store.put(observedPInfo.getPackageName(), observedPInfo);
		} else {
			Logger.logError("Observed app was null and was not saved");
		}
	}
	
	public static void remove(String appPackage) {
		store.remove(appPackage);
	}
	
	public static void persistAll(Context context) {
		// Stores the version code of every observed app
		ChangelogDatabase versionCodes = CacheFactory.getVersionCodeStore(context);
		// The version-code store is saved once, after every observed app has been written.
		for (ObservedPInfo observed : (List<ObservedPInfo>) ObservedPInfoStore.getAll()) {
			versionCodes.put(observed.getPackageName(),
					observed.getPInfo().getVersionCode());
		}
		versionCodes.save();
	}
	
	public static boolean isInstalled(Context context, ObservedPInfo key) {
		return LocalPInfoCache.getPInfo(context, key.getPackageName()) != null;
	}
	
	public static JSONObject toJson() {
		List<ObservedPInfo> observedPInfos = ObservedPInfoStore.getAll();
		
		JSONObject jsonObject = new JSONObject();
		JSONArray packageNames = new JSONArray();
		// The output has the form {"packageNames": [...]}, the same key that fromJson reads.
		for (ObservedPInfo observed : observedPInfos) {
			packageNames.put(observed.getPackageName());
		}
		
		try {
			jsonObject.put("packageNames", packageNames);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject;
	}
	
	public static boolean fromJson(JSONObject jsonObject) {
		try {
			// Autosave is off during the import so the store is written once at the end rather
			// than after each added app; the catch turns autosave back on without saving.
			store.setAutoSave(false);
			// get apps to observe
			JSONArray appPackagesJson = jsonObject.getJSONArray("packageNames");
			for (int i = 0; i < appPackagesJson.length(); i++) {
				String s = appPackagesJson.getString(i);
				ObservedPInfo alreadyExists = ObservedPInfoStore.get(s);
				// Packages already observed are skipped. Others are searched by name and only the
				// first result is kept.
				if (alreadyExists == null) {
					List<ObservedPInfo> results = PInfoSearcher.getInstance(
							MyApplication.getAppContext()).search(s);
					if (!results.isEmpty()) {
						ObservedPInfoStore.save(results.get(0));
					} else {
						Logger.logError("Failed importing " + s);
					}
				}
			}
			store.setAutoSave(true);
			store.save();
		} catch (JSONException e) {
			e.printStackTrace();
			store.setAutoSave(true);
			return false;
		}
		
		return true;
	}
}

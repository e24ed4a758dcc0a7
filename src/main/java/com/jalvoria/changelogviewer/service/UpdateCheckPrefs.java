/*
 * Keeps the update service's run state in a private "UpdateCheckService" SharedPreferences file,
 * so separate instances of the service and its callers see the same values. It holds a running
 * flag, an abort request polled between check batches, and a comma-joined queue of pending tasks.
 * Tasks are added while offline and cleared once processed.
 */
package com.jalvoria.changelogviewer.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvoria.changelogviewer.Logger;

class UpdateCheckPrefs  {
	private final SharedPreferences prefs;

	public UpdateCheckPrefs(Context context) {
		prefs = context.getSharedPreferences("UpdateCheckService", Context.MODE_PRIVATE);
	}

	private void putBoolean(String key, boolean value) {
		// commit writes synchronously, so the value is stored before this method returns.
		prefs.edit().putBoolean(key, value).commit();
	}

	public void setCheckUpdateRunning(boolean value) {
		putBoolean("checkUpdateRunning", value);
	}

	public boolean isCheckUpdateRunning() {
		return prefs.getBoolean("checkUpdateRunning", false);
	}

	public void setAbort(boolean value) {
		putBoolean("abort", value);
	}

	public boolean isAbort() {
		return prefs.getBoolean("abort", false);
	}

	public void addTask(String packageName) {
		Logger.logVerbose("Service scheduling " + packageName);
		// Tasks are joined with commas: adding "a" and then "b" stores "a,b". A package already
		// queued is appended again.
		String tasks = prefs.getString("tasks", "");
		if (!tasks.equals(""))
			tasks += ",";
		tasks += packageName;
		prefs.edit().putString("tasks", tasks).commit();
	}

	public void clearTasks() {
		prefs.edit().putString("tasks", "").commit();
	}

	public String[] getTasks() {
		// An empty stored value splits into a one-element array holding an empty string, not into
		// an empty array.
		return prefs.getString("tasks", "").split(",");
	}

}

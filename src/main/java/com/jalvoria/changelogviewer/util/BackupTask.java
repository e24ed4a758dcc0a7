/*
 * Reads a JSON file on a background thread and hands it to an ItemCallback there, then on the UI
 * thread shows the success or failure toast with the file path and dismisses the progress dialog
 * that BackupManager opened.
 */
package com.jalvoria.changelogviewer.util;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.jalvoria.changelogviewer.interfaces.ItemCallback;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class BackupTask extends AsyncTask<Void, Void, Boolean> {

	final BackupManager backup;
	final File file;
	final ItemCallback callback;
	final int successMessageRes, failMessageRes;
	final ProgressDialog progressDialog;

	BackupTask(
		BackupManager backup,
		File file,
		ItemCallback callback,
		int successMessageRes,
		int failMessageRes,
		ProgressDialog progressDialog
	) {
		this.backup = backup;
		this.file = file;
		this.callback = callback;
		this.successMessageRes = successMessageRes;
		this.failMessageRes = failMessageRes;
		this.progressDialog = progressDialog;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean success;
		try {
			JSONObject json = BackupManager.readJson(file);
			callback.accept(json);
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
			success = false;
		} catch (JSONException e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		showResult(success);
	}

	/**
	 * The dialog is dismissed after the toast in both branches, so it never outlives the task's
	 * result.
	 */
	protected void showResult(Boolean result) {
		if (result) {
			backup.showToast(
				backup.getString(successMessageRes).replace("$FILE", file.getAbsolutePath())
			);
		} else {
			backup.showToast(
				backup.getString(failMessageRes).replace("$FILE", file.getAbsolutePath())
			);
		}

		progressDialog.dismiss();
	}
}

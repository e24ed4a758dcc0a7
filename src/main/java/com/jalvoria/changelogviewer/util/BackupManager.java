/*
 * Moves user data to and from the external storage root in two forms. The observed-package list
 * and the skipped cache are exported as indented JSON files, and imported by BackupTask, which
 * reads the file off the UI thread and passes the JSON to an ObservedImporter or SkippedImporter.
 * A complete backup copies the app's data directory into ChangelogDroidBackup/data and serializes
 * the default shared preferences into ChangelogDroidBackup/prefs; restoring copies the allowed
 * subdirectories back, replaces the preferences and reloads caches. Every outcome is reported with
 * a long toast whose "$FILE" placeholder is replaced by the absolute path involved.
 */
package com.jalvoria.changelogviewer.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.jalvoria.changelogviewer.R;
import com.jalvoria.changelogviewer.cache.CacheFactory;
import com.jalvoria.changelogviewer.history.HistoryManager;
import com.jalvoria.changelogviewer.interfaces.ItemCallback;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfoStore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BackupManager {

	/**
	 * Package-private so the importers can reach the cache and stores with it.
	 */
	final Context context;

	public BackupManager(Context context) {
		this.context = context;
	}

	public void importObserved() {
		runImport(
			"cd_observed.json",
			new ObservedImporter(this),
			R.string.import_observed_success,
			R.string.import_observed_failure
		);
	}

	public void importSkipped() {
		runImport(
			"cd_skipped.json",
			new SkippedImporter(this),
			R.string.import_skipped_success,
			R.string.import_skipped_failure
		);
	}

	/**
	 * The count is the length of the "packageNames" array; if that key is missing the
	 * JSONException is only printed and no file is written and no toast is shown.
	 */
	public void exportObserved() {
		JSONObject json = ObservedPInfoStore.toJson();
		try {
			runExport(
				json,
				"cd_observed.json",
				R.string.export_observed_success,
				R.string.export_observed_failure,
				json.getJSONArray("packageNames").length()
			);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Here the count is the number of top-level keys in the JSON.
	 */
	public void exportSkipped() {
		JSONObject json = CacheFactory.getSkippedCache(context).toJson();
        runExport(
			json,
			"cd_skipped.json",
			R.string.export_skipped_success,
			R.string.export_skipped_failure,
			json.length()
		);
	}

	private void runImport(
		String fileName,
		ItemCallback itemCallback,
		int successMsg,
		int failMsg
	) {
		File inputFile = new File(Environment.getExternalStorageDirectory(), fileName);
		String state = Environment.getExternalStorageState();
		// Importing only reads, so read-only media is enough; in any other state the failure toast
		// is shown and no task starts.
		if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			ProgressDialog dialog = new ProgressDialog(context);
			dialog.setIndeterminate(true);
			dialog.setMessage(getString(R.string.import_progress));
			// Not cancelable, so the dialog stays until BackupTask dismisses it after the toast.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// Passes a single null parameter, which doInBackground ignores.
			new BackupTask(this, inputFile, itemCallback, successMsg, failMsg, dialog).execute((Void) null);
		} else {
			showToast(getString(failMsg).replace("$FILE", inputFile.getAbsolutePath()));
		}
	}

	private void runExport(
		JSONObject json,
		String fileName,
		int successMsg,
		int failMsg,
		int num
	) {
		File outFile = new File(Environment.getExternalStorageDirectory(), fileName);
        // Exporting writes, so unlike import it requires full MEDIA_MOUNTED.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				writeJson(outFile, json);
				// The success text gets the item count appended, e.g. " (12)" for twelve packages.
				showToast(
					getString(successMsg).replace("$FILE", outFile.getAbsolutePath()) +
						" (" + num + ")"
				);
			} catch (IOException e) {
				e.printStackTrace();
				showToast(getString(failMsg).replace("$FILE", outFile.getAbsolutePath()));
			} catch (JSONException e) {
				// A JSON error during writing is only printed; no toast is shown.
				e.printStackTrace();
			}
		} else {
			showToast(getString(failMsg).replace("$FILE", outFile.getAbsolutePath()));
		}
	}

	/**
	 * Any existing file is deleted first and the JSON is written with one space of indentation per
	 * level; the writer is closed even when writing fails.
	 */
	private static void writeJson(File file, JSONObject json) throws IOException, JSONException {
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		BufferedWriter writer = new BufferedWriter(new FileWriter(file), 1024);
		try {
			writer.write(json.toString(1));
		} finally {
			writer.close();
		}
	}

	/**
	 * A missing file raises FileNotFoundException, an IOException, so BackupTask reports it as a
	 * failure. Lines are joined without separators, which is harmless because newlines in JSON are
	 * only whitespace between tokens.
	 */
	static JSONObject readJson(File file) throws IOException, JSONException {
		if (!file.exists())
			throw new FileNotFoundException("File does not exist: " + file.getAbsolutePath());
		BufferedReader reader = new BufferedReader(new FileReader(file), 1024);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			reader.close();
		}
		return new JSONObject(sb.toString());
	}

	/**
	 * Data-directory subfolders that importBackup skips; export still copies them.
	 */
	static final Set EXCLUDED_DIRS = new HashSet(Arrays.asList(
		"lib",
		"cache",
		"shared_prefs"
	));

	private static final FilenameFilter DIR_FILTER = new BackupFileFilter();

	/**
	 * The only class names the preferences stream may resolve: the HashMap written by writePrefs,
	 * the value types preferences can hold, HashSet for string sets, and Number because serialized
	 * Integer, Long and Float also describe that superclass.
	 */
	private static final Set<String> PREF_CLASSES = new HashSet<String>(Arrays.asList(
		"java.util.HashMap",
		"java.util.HashSet",
		"java.lang.String",
		"java.lang.Number",
		"java.lang.Boolean",
		"java.lang.Float",
		"java.lang.Integer",
		"java.lang.Long"
	));

	/**
	 * Any class outside PREF_CLASSES throws InvalidClassException, an IOException, so readPrefs
	 * returns false instead of building that object.
	 */
	private static ObjectInputStream openPrefsStream(File input) throws IOException {
		return new ObjectInputStream(new FileInputStream(input)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!PREF_CLASSES.contains(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in preferences backup");
				}
				return super.resolveClass(desc);
			}
		};
	}

	private void logImported(String string) {
	}

	@SuppressWarnings("unchecked")
	public void exportBackup() {
		// The parent of the files directory is the app's whole data directory, so everything in
		// it, including lib, cache and shared_prefs, is copied on export.
		File dataDir = context.getFilesDir().getParentFile();
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			showResourceToast(R.string.external_storage_not_mounted);
		} else {
			File backupDir = new File(Environment.getExternalStorageDirectory(), "ChangelogDroidBackup");
			File dataBackupDir = new File(backupDir, "data");
			dataBackupDir.mkdirs();
			try {
				org.apache.commons.io.FileUtils.copyDirectory(dataDir, dataBackupDir);

				// Handle preferences
				File prefsBackupFile = new File(backupDir, "prefs");
				if (prefsBackupFile.exists()) {
					prefsBackupFile.delete();
				}
				// A failed preferences write is turned into an IOException so the failure toast is
				// shown even though the data copy succeeded.
				if (!writePrefs(prefsBackupFile)) {
					throw new IOException("Preferences not written: " + prefsBackupFile);
				}
				showToast(
					getString(R.string.export_complete_backup_success)
						.replace("$FILE", dataBackupDir.getAbsolutePath())
				);
			} catch (IOException e) {
				e.printStackTrace();
				showToast(
					getString(R.string.export_complete_backup_fail)
						.replace("$FILE", dataBackupDir.getAbsolutePath())
				);
			}
            // Outside the try, so the flag is set after both success and failure, as long as
            // storage was mounted.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("backupImported", true).commit();
		}
	}

	/**
	 * The history manager is closed before any files are copied over the data directory, and
	 * closeWritable is called only after the copy and the preferences restore, followed by a cache
	 * reload.
	 */
	public void importBackup() {
		HistoryManager historyManager = HistoryManager.getInstance(context);
		historyManager.close();
		File dataDir = context.getFilesDir().getParentFile();
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			showResourceToast(R.string.external_storage_not_mounted);
		} else {
			File backupDir = new File(Environment.getExternalStorageDirectory(), "ChangelogDroidBackup");
			File dataBackupDir = new File(backupDir, "data");

			// Only the data folder is required here; a missing prefs file does not stop the
			// restore.
			if (!dataBackupDir.exists()) {
				showToast(
					getString(R.string.import_complete_backup_fail)
						.replace("$FILE", dataBackupDir.getAbsolutePath())
				);
			} else {
				try {
					// Restore every directory that's not "lib", "cache" or "shared_prefs"
					File[] backupFiles = dataBackupDir.listFiles(DIR_FILTER);
					for (File backupFile : backupFiles) {
						// Each accepted folder is copied into the data directory under its own
						// name, merging with whatever is already there.
						org.apache.commons.io.FileUtils.copyDirectoryToDirectory(backupFile, dataDir);
						logImported("Imported " + backupFile.getName());
					}

					// Handle preferences
					File prefsBackupFile = new File(backupDir, "prefs");
					// A missing prefs file counts as restored, so only a failed read turns the
					// final toast into a failure.
					boolean prefsRestored = !prefsBackupFile.exists() || readPrefs(prefsBackupFile);

					historyManager.closeWritable();
					// Runs after files and preferences are in place so the reloaded caches see the
					// restored data.
					CacheFactory.reload(context);

					showToast(
						getString(prefsRestored ? R.string.import_complete_backup_success : R.string.import_complete_backup_fail)
							.replace("$FILE", dataBackupDir.getAbsolutePath())
					);
				} catch (IOException e) {
					e.printStackTrace();
					showToast(
						getString(R.string.import_complete_backup_fail)
							.replace("$FILE", dataBackupDir.getAbsolutePath())
					);
				}
			}
		}
	}

	/**
	 * Serializes the whole getAll() map with one writeObject call; an exception while opening or
	 * writing returns false, while an error from flush or close is only printed and still returns
	 * true.
	 */
	private boolean writePrefs(File output) {
		boolean success = true;
        Map<String, ?> entries = PreferenceManager.getDefaultSharedPreferences(context).getAll();
		ObjectOutputStream stream = null;
        try {
            stream = new ObjectOutputStream(new FileOutputStream(output));
            stream.writeObject(entries);
        } catch (FileNotFoundException e) {
			success = false;
            e.printStackTrace();
        } catch (IOException e) {
			success = false;
            e.printStackTrace();
        } finally {
			if (stream != null) {
				try {
					stream.flush();
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return success;
	}

	@SuppressWarnings("unchecked")
	private boolean readPrefs(File input) {
		boolean success = true;
		ObjectInputStream stream = null;
		try {
            stream = openPrefsStream(input);
            SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            prefEdit.clear();
            Map<String, ?> entries = (Map<String, ?>) stream.readObject();
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                Object v = entry.getValue();
                String key = entry.getKey();

                // Values are matched by runtime type; an entry of any other type is left out, and
                // a Set is taken to hold only strings.
                if (v instanceof Boolean)
                    prefEdit.putBoolean(key, (Boolean) v);
                else if (v instanceof Float)
                    prefEdit.putFloat(key, (Float) v);
                else if (v instanceof Integer)
                    prefEdit.putInt(key, (Integer) v);
                else if (v instanceof Long)
                    prefEdit.putLong(key, (Long) v);
                else if (v instanceof String)
                    prefEdit.putString(key, ((String) v));
                else if (v instanceof Set)
                    prefEdit.putStringSet(key, (Set<String>) v);
            }
            prefEdit.commit();
        } catch (FileNotFoundException e) {
			success = false;
            e.printStackTrace();
        } catch (IOException e) {
			success = false;
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
			success = false;
            e.printStackTrace();
        } finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return success;
	}

	/**
	 * Unlike importBackup, which needs only the data folder, this reports a backup only when both
	 * the data folder and the prefs file exist.
	 */
	public boolean hasBackup() {
		File backupDir = new File(Environment.getExternalStorageDirectory(), "ChangelogDroidBackup");
		File dataBackupDir = new File(backupDir, "data");
		File prefsBackupFile = new File(backupDir, "prefs");
		return dataBackupDir.exists() && prefsBackupFile.exists();
	}

	/**
	 * Package-private so BackupTask can build its messages.
	 */
	String getString(int resourceId) {
		return context.getString(resourceId);
	}

	void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	private void showResourceToast(int messageId) {
		showToast(getString(messageId));
	}
}

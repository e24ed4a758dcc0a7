/*
 * Accepts only subdirectories whose names are not listed in BackupManager.EXCLUDED_DIRS.
 */
package com.jalvoria.changelogviewer.util;

import java.io.File;
import java.io.FilenameFilter;

final class BackupFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return
            (
				new File(dir, name).isDirectory() &&
				!BackupManager.EXCLUDED_DIRS.contains(name)
			);
    }
}

/*
 * Deletes a directory tree depth-first, removing children before their parent so each directory is
 * empty when it is deleted.
 */
package com.lordefen.ringtoneunlimited.utils;

import com.lordefen.ringtoneunlimited.activities.BaseActivity;

import java.io.File;

public class DownloadUtils {

    public DownloadUtils(BaseActivity activity) {
    }

    public static void deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a plain file, so the recursion stops there and the file is
        // deleted directly.
        if (files != null) {
            for (File file : files) {
                deleteDirectory(file);
            }
        }
        dir.delete();
    }
}

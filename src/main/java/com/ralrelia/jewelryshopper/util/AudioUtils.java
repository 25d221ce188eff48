/*
 * Empties the video cache folder by walking it depth first. Each directory's children are deleted
 * before the directory itself. The walk stops at the first file that will not delete.
 */
package com.ralrelia.jewelryshopper.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class AudioUtils {

    /**
     * Deletes what the video cache (com.danikula.videocache) keeps in <cache dir>/video-cache:
     * the cached lessons. The folder itself stays.
     */
    public static void cleanVideoCacheDir(Context context) throws IOException {
        // The application context gives the same cache folder whichever context is passed.
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "video-cache");
        cleanDirectory(cacheDir);
    }

    private static void cleanDirectory(File dir) throws IOException {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing folder, so a cache that was never created is not an
        // error.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // File.delete fails on a non-empty directory, so its contents go first.
                cleanDirectory(file);
            }
            if (!file.delete()) {
                // Files deleted before this point stay deleted, and the rest are left.
                throw new IOException("Cannot delete " + file.getAbsolutePath());
            }
        }
    }
}

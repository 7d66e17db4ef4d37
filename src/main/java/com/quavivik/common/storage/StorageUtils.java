package com.quavivik.common.storage;

import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /** Below this many free bytes a folder counts as full. */
    private static final long MIN_FREE_SPACE = 10L * 1024 * 1024;

    public static boolean isSdCardWritable() {
        // Only MEDIA_MOUNTED counts; a read-only mount is reported as not writable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasNoMoreFreeSpace(String dir) {
        // A path that does not exist gives 0 free bytes, so it counts as full.
        return getFreeSpace(dir) < MIN_FREE_SPACE;
    }

    /**
     * Free bytes on the volume of the path.
     */
    public static long getFreeSpace(String path) {
        // Usable space for this app, which can be less than the free space on the volume; 0 for a
        // path that does not exist.
        return new File(path).getUsableSpace();
    }

    public static long getTotalSize(String path) {
        return new File(path).getTotalSpace();
    }
}

package com.quavivik.common.storage;

import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /** Below this many free bytes a folder counts as full. */
    private static final long MIN_FREE_SPACE = 10L * 1024 * 1024;

    public static boolean isSdCardWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasNoMoreFreeSpace(String dir) {
        return getFreeSpace(dir) < MIN_FREE_SPACE;
    }

    /**
     * Free bytes on the volume of the path (or of its nearest existing parent).
     */
    public static long getFreeSpace(String path) {
        File file = existing(path);
        return file == null ? 0 : file.getUsableSpace();
    }

    public static long getTotalSize(String path) {
        File file = existing(path);
        return file == null ? 0 : file.getTotalSpace();
    }

    private static File existing(String path) {
        File file = path == null ? null : new File(path).getAbsoluteFile();
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file;
    }
}

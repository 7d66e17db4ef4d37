package com.quavivik.common.util;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * Creates the folder and its parents; returns the same File.
     */
    public static File createFolder(File folder) {
        // A null folder passes through, so a path without a parent does not fail here.
        if (folder != null && !folder.exists()) {
            // The mkdirs result is ignored; the same File is returned either way, so callers must
            // check that it exists.
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Creates an empty file and its parent folders when the file does not exist yet.
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        // An existing path counts as success, even if it is a folder.
        if (file.exists()) {
            return true;
        }
        createFolder(file.getParentFile());
        try {
            // False also when the file appeared between the exists check and this call.
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The folder of a file, with a trailing separator: "/a/b/c.zip" gives "/a/b/".
     */
    public static String getFilePathDir(String filePath) {
        if (filePath == null) {
            return null;
        }
        int index = filePath.lastIndexOf(File.separatorChar);
        // No separator gives "". A path ending in a separator returns itself unchanged.
        return index < 0 ? "" : filePath.substring(0, index + 1);
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        // Null for a plain file, so the recursion stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A folder is deleted only after its children; if any child remains, this returns false.
        return file.delete();
    }

    /**
     * The size in bytes of a file, or of everything in a folder.
     */
    public static long getFileSize(String path) {
        // A null path gives 0, and so does a missing one.
        return path == null ? 0 : getFileSize(new File(path));
    }

    private static long getFileSize(File file) {
        // Null for a file and for an unreadable folder; an unreadable folder counts as 0 bytes.
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += getFileSize(child);
        }
        return size;
    }
}

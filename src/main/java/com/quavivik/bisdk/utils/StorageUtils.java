package com.quavivik.bisdk.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Keeps the kit's uuid and the device id it was made with in a file on shared storage, so both
 * outlive a reinstall: two lines, uuid then device id.
 */
public class StorageUtils {

	private static File getUUIDFile() {
		// Dot-prefixed folder at the root of external storage; readUUID and writeUUID both use
		// this path.
		return new File(Environment.getExternalStorageDirectory(), ".analytics/uuid");
	}

	/**
	 * {uuid, deviceId}, or null when there is no readable uuid.
	 */
	public static String[] readUUID() {
		File file = getUUIDFile();
		if (!file.isFile()) {
			return null;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String uuid = reader.readLine();
			String deviceId = reader.readLine();
			// An empty first line counts as no uuid. A missing second line becomes an empty device
			// id.
			if (uuid == null || uuid.length() == 0) {
				return null;
			}
			return new String[] { uuid, deviceId == null ? "" : deviceId };
		} catch (IOException e) {
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Best effort: without writable shared storage the uuid lives only in memory for this run.
	 */
	public static void writeUUID(String uuid, String deviceId) {
		File file = getUUIDFile();
		FileWriter writer = null;
		try {
			// The mkdirs result is not checked; a missing folder makes FileWriter throw, and that
			// is caught below.
			file.getParentFile().mkdirs();
			writer = new FileWriter(file);
			// Replaces the whole file; the line order must stay as readUUID reads it.
			writer.write(uuid + "\n" + deviceId + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

/*
 * Extracts a zip archive into a directory by streaming its entries in order, creating folders and
 * files and copying each file's bytes, using Apache Commons Compress. Every entry's path is
 * checked by checkInsideDir before anything is created, and an archive with no entries fails.
 * getSizeFromZipFile sums the uncompressed sizes of an archive's files and falls back to the
 * archive's own length when it cannot be read as a zip.
 */
package com.quavivik.ocs.download;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;

/**
 * Zip解压缩帮助类 <br/>
 */
public class ZipHelper {
	private static final int BUFFER_SIZE = 1024;

	/**
	 * 解压Zip文件至指定文件夹 <br/>
	 * 
	 * @param zipFile
	 *            zip压缩包路径 <br/>
	 * @param unzipDir
	 *            解压缩后的文件路径 <br/>
	 * @throws <br/>
	 *             IOException <br/>
	 * @throws <br/>
	 *             IllegalAccessException <br/>
	 */
	public static void unzip(String zipFile, String unzipDir) throws Exception {
		ZipArchiveInputStream zis = new ZipArchiveInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
		try {
			ZipArchiveEntry zipEntry;
			boolean hasEntry = false;
			while ((zipEntry = zis.getNextZipEntry()) != null) {
				hasEntry = true;
				String entryName = zipEntry.getName();
				if (zipEntry.isDirectory()) {
					// Drops the trailing slash of a directory entry name, so "img/" gives the
					// directory "img".
					entryName = entryName.substring(0, entryName.length() - 1);
					File directory = new File(unzipDir + File.separator + entryName);
					// Checked before mkdirs, so a name such as "../x/" is rejected before anything
					// is created outside unzipDir.
					checkInsideDir(unzipDir, directory);
					directory.mkdirs();
				} else {
					File entryFilePath = new File(unzipDir + File.separator + entryName);
					checkInsideDir(unzipDir, entryFilePath);
					// Parent folders are created here because an archive may list a file before,
					// or without, an entry for its folder.
					if (entryFilePath.getParentFile() != null && !entryFilePath.exists()) {
						entryFilePath.getParentFile().mkdirs();
					}
					entryFilePath.createNewFile();

					// FileOutputStream truncates an existing file, so a repeated entry name ends
					// up with the last entry's bytes.
					FileOutputStream writer = new FileOutputStream(entryFilePath);
					try {
						byte[] bytes = new byte[BUFFER_SIZE];
						int len;
						// read returns -1 at the end of the current entry, not of the whole
						// archive, so each file receives only its own data.
						while ((len = zis.read(bytes)) != -1) {
							writer.write(bytes, 0, len);
							writer.flush();
						}
					} finally {
						writer.close();
					}
				}
			}
			// An archive yielding no entries, such as an empty zip or a file with no local
			// headers, ends with IllegalAccessException instead of returning normally.
			if (!hasEntry) {
				throw new IllegalAccessException("invalid zip file");
			}
		} finally {
			zis.close();
		}
	}

	/**
	 * 防止压缩包条目写到解压目录之外 <br/>
	 */
	private static void checkInsideDir(String unzipDir, File target) throws IOException {
		String dirPath = new File(unzipDir).getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The canonical target must equal the directory or lie under it past a separator: with
		// unzipDir /data/x, /data/x/a passes, while /data/xy/a starts with /data/x but not
		// /data/x/ and is rejected.
		if (!targetPath.equals(dirPath) && !targetPath.startsWith(dirPath + File.separator)) {
			throw new IOException("invalid zip entry");
		}
	}

	/**
	 * 获取压缩包中文件的全部大小 <br/>
	 * 
	 * @param fileName
	 *            压缩包路径 <br/>
	 * @return <br/>
	 */
	public static long getSizeFromZipFile(String fileName) {
		long size = 0;

		ZipFile zf = null;
		// A null or empty name returns 0 without touching the file system.
		if (!TextUtils.isEmpty(fileName)) {
			try {
				zf = new ZipFile(new File(fileName));

				Enumeration<ZipArchiveEntry> entries = zf.getEntries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					if (!entry.isDirectory()) {
						// Adds uncompressed sizes read from the archive's entries; directory
						// entries add nothing.
						size += entry.getSize();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

				// On any failure, including a file that is not a zip, the sum so far is replaced
				// by the file's length on disk, which is 0 if the file does not exist.
				File file = new File(fileName);
				size = file.length();
			} finally {
				try {
					if (null != zf) {
						zf.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return size;
	}
}

/*
 * Extracts zip archives entry by entry with a commons-compress streaming reader, refusing any
 * entry whose path resolves outside the target directory, and estimates an archive's unpacked size
 * by summing entry sizes read from the archive.
 */
package com.quavivik.common.util;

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
 * 压缩相关工具类
 * 
 */
public class ZipUtils {

    /**
     * Copy chunk size in bytes used while extracting each entry.
     */
    private static final int BUFFER_SIZE = 1024;

	public static void func1(){
		new NullPointerException("");
		new IOException("");
		new IllegalArgumentException("");
		new ArithmeticException("");
	}

    /**
     * 解压
     * 
     * @param zipFilePath
     * @param targetPath
     * @throws Exception
     */
    public static void unzip(String zipFilePath, String targetPath) throws Exception {
		ZipArchiveInputStream zipArchiveInputStream = new ZipArchiveInputStream(
				new BufferedInputStream(new FileInputStream(zipFilePath)));
		ZipArchiveEntry zipArchiveEntry = null;
		// Stays false when the stream yields no entries, which is how empty or non-zip input is
		// detected.
		boolean isValid = false;
		try {
			while ((zipArchiveEntry = zipArchiveInputStream.getNextZipEntry()) != null) {
				isValid = true;
				String fileName = zipArchiveEntry.getName();
				if (zipArchiveEntry.isDirectory()) {
					// Directory entry names end with a separator, so the last character is
					// dropped; "a/b/" becomes "a/b".
					fileName = fileName.substring(0, fileName.length() - 1);
					File folder = new File(targetPath + File.separator + fileName);
					// The check runs before anything is created on disk for this entry, so a
					// rejected entry leaves nothing of its own behind.
					checkInsideTarget(folder, targetPath, fileName);
					folder.mkdirs();
				} else {
					File file = new File(targetPath + File.separator + fileName);
					checkInsideTarget(file, targetPath, fileName);
					if (file.getParentFile() != null && !file.exists()) {
						file.getParentFile().mkdirs();
					}
					file.createNewFile();
					FileOutputStream out = new FileOutputStream(file);

					try {
						byte[] buffer = new byte[BUFFER_SIZE];
						int len = 0;
						// read returns only the current entry's data and reaches -1 at its end, so
						// this loop copies exactly one file.
						while ((len = zipArchiveInputStream.read(buffer)) != -1) {
							out.write(buffer, 0, len);
							out.flush();
						}
					} finally {
						out.close();
					}
				}
			}
			if (!isValid) {
				// Thrown inside the try so the stream is still closed by the finally block.
				throw new IllegalAccessException("invalid zip file");
			}
		} finally {
			zipArchiveInputStream.close();
		}
    }

    /**
     * 拒绝解压到目标目录之外的条目(如名称中含有"../")
     */
    private static void checkInsideTarget(File file, String targetPath, String entryName) throws IOException {
        // Canonical paths resolve ".." and symbolic links; with target /data/out, an entry named
        // ../x becomes /data/x and is rejected. Appending the separator keeps /data/out2 from
        // passing as a child of /data/out, while the target itself is accepted.
        String targetCanonical = new File(targetPath).getCanonicalPath();
        String fileCanonical = file.getCanonicalPath();
        if (!fileCanonical.equals(targetCanonical) && !fileCanonical.startsWith(targetCanonical + File.separator)) {
            throw new IOException("illegal zip entry: " + entryName);
        }
    }

    /**
     * 计算zip包中所有文件解压后占用的空间
     * 
     * @param archivePath
     * @return
     */
    public static long getSizeFromZipFile(String archivePath) {
        // Returns 0 for an empty path; if the archive cannot be opened or read, the result falls
        // back to the archive file's own length, which is its compressed size.
        long size = 0;
        if (TextUtils.isEmpty(archivePath)) {
            return size;
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(new File(archivePath));
            Enumeration<ZipArchiveEntry> e = zip.getEntries();
            while (e.hasMoreElements()) {
                ZipEntry ze = e.nextElement();
                boolean dir = ze.isDirectory();
                if (!dir) {
                    size += ze.getSize();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            size = new File(archivePath).length();
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

}

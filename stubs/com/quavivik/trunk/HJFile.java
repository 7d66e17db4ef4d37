package com.quavivik.trunk;

import android.content.Context;

/**
 * STAND-IN for the native lesson-permission and decoding library behind HJFile, which can't be
 * had. Like a licence server's stand-in it always refuses: every check returns a non-zero code and
 * decode() decodes nothing (no output file is written). No file, date, setting or user makes a
 * check pass. Only the members the code calls are here.
 */
public class HJFile {

	/** The one code this stand-in answers with: not permitted. */
	private static final int REFUSED = 1;

	private static final HJFile sInstance = new HJFile();

	private HJFile() {
	}

	public static HJFile getInstance() {
		return sInstance;
	}

	public int checkAll(Context context, String lessonId, String userId, String token,
			String trunkFilePath) {
		return REFUSED;
	}

	public int checkOnline(Context context, String token, String trunkFilePath, boolean isBuy) {
		return REFUSED;
	}

	public int validateChunkBaseInfo(Context context, String trunkFilePath) {
		return REFUSED;
	}

	public int validateLessonId(String trunkFilePath, int userId, int lessonId) {
		return REFUSED;
	}

	public int decode(Context context, String lessonId, String userId, String token, String srcPath,
			String dstPath, String trunkFilePath, boolean needHead) {
		return REFUSED;
	}
}

/*
 * Finds a per-user ".tuk" permission file, checks a lesson's permission against it, and when that
 * check fails fetches the file online and checks again. Both checkPermission variants keep the
 * same order: local check, online fetch, then a second local check. Only the callback variant
 * moves the network step onto TaskScheduler. A successful fetch stamps the file's modified time,
 * which getTrunkFileDate reads back as the file's generation time.
 */
package com.quavivik.trunk;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.quavivik.OCSRunTime;
import com.quavivik.XiaomiUtils;
import com.quavivik.common.anotation.UISafe;
import com.quavivik.common.anotation.UIUnSafe;
import com.quavivik.common.concurrent.TaskScheduler;
import com.quavivik.common.storage.HJStorageHelper;
import com.quavivik.common.util.LogUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.Calendar;

public class TrunkFileUtils {
	private static final String TAG = "TrunkFileUtils";
	/**
	 * Result codes. Besides these, callers can receive any other code that HJFile returns
	 * unchanged.
	 */
	public static final int CODE_SUCCESS = 0;
	public static final int ERROR_TOKEN_EMPTY = 88010000;
	public static final int ERROR_TOKEN_ERROR = 88010001;
	public static final int ERROR_IN_BLACKLIST = 88010002;
	public static final int ERROR_DEVICE_MORE_THEN_5 = 88010003;
	public static final int ERROR_SYNC_MORE_THEN_5 = 88010004;
	public static final int ERROR_INVALID_CHANNEL = 88010005;
	public static final int ERROR_NETWORK = 88020004;

	/**
	 * If the local check passes, the callback runs synchronously on the calling thread. Otherwise
	 * it runs later on a TaskScheduler thread, so callers must not assume which thread it uses.
	 */
	@UISafe
	public static void checkPermission(final Context context, final long lessonID,
			final String userID, final String userToken,
			final CheckPermissionCallback callBack) {
		int result = getPermissionInFile(context, userToken, lessonID, userID);
		if (result == CODE_SUCCESS) {
			callBack.checkPermissionFinished(result);
		} else {
			TaskScheduler.execute(new Runnable() {
				@Override
				public void run() {
					int checkResult = checkOnLine(context, userToken, userID,
							false);
					LogUtils.i(TAG, "checkPermissionResult:" + checkResult);
					if (checkResult == CODE_SUCCESS) {
						// The check is repeated after a successful fetch because the new file may
						// still not grant this particular lesson.
						int fileChunkResult = getPermissionInFile(context,
								userToken, lessonID, userID);
						callBack.checkPermissionFinished(fileChunkResult);
					} else {
						callBack.checkPermissionFinished(checkResult);
					}
				}
			});
		}
	}

	@UIUnSafe
	public static int checkPermission(final Context context,
			final long lessonID, final String userID, final String userToken) {
		// This value stays CODE_SUCCESS only when the first local check passes. Otherwise it takes
		// the recheck result or the online error.
		int resutl = CODE_SUCCESS;
		int fileChunkResult = getPermissionInFile(context, userToken, lessonID,
				userID);
		if (fileChunkResult != CODE_SUCCESS) {
			int checkOnLineResult = checkOnLine(context, userToken, userID,
					false);
			if (checkOnLineResult == CODE_SUCCESS) {
				resutl = getPermissionInFile(context, userToken, lessonID,
						userID);
			} else {
				resutl = checkOnLineResult;
			}
		}
		return resutl;

	}

	/**
	 * 读取课文权限文件chunk信息并校验
	 * 
	 * @param context
	 * @param userToken
	 * @param lessonID
	 * @param userID 
	 * @return
	 */
	private static int getPermissionInFile(Context context, String userToken,
			long lessonID, String userID) {
		HJFile hjFile = HJFile.getInstance();
		String trunkFile = getTrunkFile(userID);
		// The lesson ID is passed as a decimal string, for example 42 becomes "42".
		int chunkResult = hjFile.checkAll(context, "" + lessonID,
				userID, userToken, trunkFile);
		return chunkResult;
	}

	/**
	 * 判断是否有权限文件
	 * 
	 * @param userID
	 * @return true:已有权限文件; false：无权限文件
	 */
	public static boolean isTrunkFileExist(String userID) {
		String trunkFile = getTrunkFile(userID);
		File file = new File(trunkFile);
		if (file.exists()) {
			return true;
		}
		// 判断外部存储根目录下是否有权限文件
		{
			// A fixed-name file at the external storage root also counts. Only its existence is
			// tested, and its name does not depend on userID.
			String filePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separatorChar
					+ "mamashuomingzichangdianhuigenganquan.aaa";
			File dFile = new File(filePath);
			if (dFile.exists()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 获取权限文件路径
	 * 
	 * @param userID 用户ID
	 * @return
	 */
	public static String getTrunkFile(String userID) {
		// 额外处理没有登录的情况，用默认假用户-1来处理
		if(TextUtils.isEmpty(userID)){
			// A null or empty userID maps to the shared path "-1.tuk".
			userID = "-1";
		}
		// 有SD卡时存放在SD卡，否则存放在内部存储区
		if (XiaomiUtils.isSDCardExists()) {
			// For example, user "123" gets "<SD store path>/123.tuk", or "<files dir>/123.tuk"
			// when there is no SD card.
			return HJStorageHelper
					.getSDCardStorePath(OCSRunTime.instance().getApplication())
					+ "/" + userID + ".tuk";
		} else {
			return OCSRunTime.instance().getApplication().getFilesDir()
					.getAbsolutePath()
					+ "/" + userID + ".tuk";
		}
	}

	/**
	 * 从在线接口领取权限文件
	 * 
	 * @param userToken
	 * @param userID
	 * @param isBuy
	 *            是否购买
	 * @return：领取结果
	 */
	public static int checkOnLine(Context context, String userToken,
			String userID, boolean isBuy) {
		String trunkFile = getTrunkFile(userID);
		int result = ERROR_NETWORK;
		try {
			// A null token throws here and is caught, so the method returns ERROR_NETWORK. An
			// empty token encodes to "" and is sent as "-1".
			String nuserToken = URLEncoder.encode(userToken, "utf-8");
			if (TextUtils.isEmpty(nuserToken)) {
				nuserToken = "-1";
			}
			HJFile hjFile = HJFile.getInstance();
			result = hjFile.checkOnline(context, nuserToken, trunkFile, isBuy);
			switch (result) {
			case CODE_SUCCESS:
				// The file's modified time becomes the fetch time.
				updateTrunkFileDate(userID);
				break;
			// -1代表网络请求失败
			case -1:
				return ERROR_NETWORK;
			default:
				break;
			}
		} catch (Exception e) {
			// The exception is swallowed. The result keeps ERROR_NETWORK, or the value checkOnline
			// already returned if the failure came later.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 判断权限文件是否有效
	 * 
	 * @param context
	 * @param userID
	 * @return true-有效; false-无效
	 */
	public static boolean isTrunkFileValid(Context context, String userID) {
		HJFile hjFile = HJFile.getInstance();
		String trunkFile = getTrunkFile(userID);
		// Only the file's base info is validated here; no lesson or user is checked.
		int result = hjFile.validateChunkBaseInfo(context, trunkFile);
		if (result == CODE_SUCCESS) {
			return true;
		}
		return false;
	}

	/**
	 * 获取权限文件生成时间
	 * 
	 * @param userId
	 * @return
	 */
	public static long getTrunkFileDate(String userId) {
		if (TextUtils.isEmpty(userId)) {
			return 0;
		}
		File trunkFile = new File(getTrunkFile(userId));
		// File.lastModified also returns 0 when the file does not exist.
		return trunkFile.lastModified();
	}

	/**
	 * 更新权限文件生成时间
	 * 
	 * @param userId
	 * @return
	 */
	public static boolean updateTrunkFileDate(String userId) {
		if (TextUtils.isEmpty(userId)) {
			return false;
		}
		File trunkFile = new File(getTrunkFile(userId));
		// This returns false if the file is missing or its timestamp cannot be changed.
		boolean result = trunkFile.setLastModified(Calendar.getInstance()
				.getTimeInMillis());
		return result;
	}
}

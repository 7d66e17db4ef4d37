/*
 * Builds analytics endpoint URLs by decrypting a stored host and a per-endpoint path with the
 * shared key from WEBApiUrl and joining them. getApi calls getHost and getApiSchema, and both let
 * any AnalyticsCryptoException from decryption propagate.
 */
package com.quavivik.bisdk.utils.crypto;

import android.text.TextUtils;

import com.quavivik.bisdk.analytics.exception.AnalyticsArgumentException;

/**
 * 日志SDK使用的接口
 * */
public class AnalyticsApi {

	/**
	 * 构建完整的API地址
	 * */
	public static String getApi(int uri) throws AnalyticsCryptoException, AnalyticsArgumentException {
		String host = getHost();
		String uriStr = getApiSchema(uri);

		// An unknown code leaves getApiSchema returning null, and an empty decrypted path counts
		// too; either one ends in an AnalyticsArgumentException with an empty message instead of a
		// host-only URL.
		if (TextUtils.isEmpty(uriStr)) {
			throw new AnalyticsArgumentException("");
		} else {
			return host + uriStr;
		}
	}

	/**
	 * WEB服务的API Host地址
	 * */
	public static String getHost() throws AnalyticsCryptoException {
		return AnalyticsCrypto.decrypt(WEBApiUrl.PWD, WEBApiUrl.HOST_MIXED);
	}

	/**
	 * WEB服务的API接口
	 * */
	public static String getApiSchema(int uri) throws AnalyticsCryptoException {
		String url = null;

		// Codes 1 to 12 are handled: 1 and 2 decrypt the same activity-log path, and 8 and 12 the
		// same batch-log path. Any other code falls through and returns null.
		switch (uri) {
			case 1:
				url = AnalyticsCrypto.decrypt(WEBApiUrl.PWD, WEBApiUrl.URL_MIXED_POSTACTIVITYLOG);
				break;
			case 2:
				url = AnalyticsCrypto.decrypt(WEBApiUrl.PWD, WEBApiUrl.URL_MIXED_POSTACTIVITYLOG);
				break;
			case 3:
				url = AnalyticsCrypto.decrypt(WEBApiUrl.PWD, WEBApiUrl.URL_MIXED_POSTEVENT);
				break;
			case 4:
				url = AnalyticsCrypto.decrypt(WEBApiUrl.PWD, WEBApiUrl.URL_MIXED_POSTERROR);
				break;
			case 5:
				url = AnalyticsCrypto.decrypt(WEBApiUrl.PWD, WEBApiUrl.URL_MIXED_POSTCRASH);
				break;
			case 6:
				url = AnalyticsCrypto.decrypt(WEBApiUrl.PWD, WEBApiUrl.URL_MIXED_GETONLINECONFIG);
				break;
			case 7:
				url = AnalyticsCrypto.decrypt(WEBApiUrl.PWD, WEBApiUrl.URL_MIXED_POSTCLIENT);
				break;
			case 8:
				url = AnalyticsCrypto.decrypt(WEBApiUrl.PWD, WEBApiUrl.URL_MIXED_POSTBATCHLOG);
				break;
			case 9:
				url = AnalyticsCrypto.decrypt(WEBApiUrl.PWD, WEBApiUrl.URL_MIXED_POSTTAG);
				break;
			case 10:
				url = AnalyticsCrypto.decrypt(WEBApiUrl.PWD, WEBApiUrl.URL_MIXED_POSTAPPUPDATE);
				break;
			case 11:
				url = AnalyticsCrypto.decrypt(WEBApiUrl.PWD, WEBApiUrl.URL_MIXED_GETLOGCONFIG);
				break;
			case 12:
				url = AnalyticsCrypto.decrypt(WEBApiUrl.PWD, WEBApiUrl.URL_MIXED_POSTBATCHLOG);
				break;
		}

		return url;
	}
}

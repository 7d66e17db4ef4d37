package com.quavivik.bisdk.analytics;

import android.content.Context;

/**
 * One HTTP report of an Info payload; AbsReport is the template that runs these steps.
 */
public interface IReport<Info extends IReportInfo> {

	/**
	 * requestMethod is the HTTP method of the request, such as POST.
	 */
	boolean excute(Context context, String requestMethod, Info info);

	boolean onPreExecute(Info info);

	boolean onPostExecute(int code, byte[] response, Info info);

	void onFailedExecute(int failedCode, String failedMsg, Info info);

	/**
	 * True when the request body is to be sent GZIP-compressed.
	 */
	boolean enableGZip();
}

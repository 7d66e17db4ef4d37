/*
 * Shows short toasts one at a time: each call cancels and drops the toast kept in a static field
 * before creating a new one, and a null context only cancels the old toast.
 */
package com.quavivik.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast统一管理类
 * 
 */
public class ToastUtils {


	private static Toast mToast;

	public static void show(Context context, int resId) {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
		if (context != null) {
			mToast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
			mToast.show();
		}
	}

	public static void show(Context context, CharSequence text) {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
		if (context != null) {
			mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			mToast.show();
		}
	}


}

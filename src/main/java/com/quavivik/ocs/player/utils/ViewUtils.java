package com.quavivik.ocs.player.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ViewUtils {

    /**
     * Swaps the background and keeps the view's padding, which a nine-patch or shape background
     * would otherwise replace.
     */
    public static void setBackgroundResource(View view, int resId) {
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        // The padding is read before the swap, because setting the background can replace it.
        view.setBackgroundResource(resId);
        view.setPadding(left, top, right, bottom);
    }

    public static View inflateView(Context context, int layoutRes) {
        // With no parent, the root's layout parameters from the XML are not applied; the caller
        // sets them when adding the view.
        return LayoutInflater.from(context).inflate(layoutRes, null);
    }
}

package com.quavivik.ocs.player.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Maps the courseware's fixed design canvas onto the screen: positions and sizes in design units
 * are stretched by the screen's width and height ratios, so a page fills the player.
 */
public class CoordinateUtils {

    /** Design canvas of the courseware, in design units. */
    private static final int ORIGINAL_WIDTH = 800;
    private static final int ORIGINAL_HEIGHT = 600;

    private static CoordinateUtils sInstance;

    private int mWindowWidth;
    private int mWindowHeight;

    private CoordinateUtils(int windowWidth, int windowHeight) {
        mWindowWidth = windowWidth;
        mWindowHeight = windowHeight;
    }

    /**
     * One instance, rebuilt when the screen size seen through the context changes (rotation).
     */
    public static synchronized CoordinateUtils getInstance(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The longer side is always taken as the width and the shorter as the height, so portrait
        // and landscape metrics of one screen give the same pair.
        int w = Math.max(dm.widthPixels, dm.heightPixels);
        int h = Math.min(dm.widthPixels, dm.heightPixels);
        if (sInstance == null || sInstance.mWindowWidth != w || sInstance.mWindowHeight != h) {
            sInstance = new CoordinateUtils(w, h);
        }
        return sInstance;
    }

    public int getConvertedX(int x) {
        // Positions scale exactly like sizes; there is no offset, so design point 0 stays at the
        // screen edge.
        return getScaledX(x);
    }

    public int getConvertedY(int y) {
        return getScaledY(y);
    }

    /**
     * Sizes other than positive design units (MATCH_PARENT, WRAP_CONTENT) pass through unchanged.
     */
    public int getScaledX(int width) {
        // The float cast keeps the ratio fractional: on 1280x720, 400 units become round(400 *
        // 1.6) = 640, and 300 units of height become 360.
        return width < 0 ? width : Math.round(width * (float) mWindowWidth / ORIGINAL_WIDTH);
    }

    public int getScaledY(int height) {
        return height < 0 ? height : Math.round(height * (float) mWindowHeight / ORIGINAL_HEIGHT);
    }

    public int getOriginalFullWidth() {
        return ORIGINAL_WIDTH;
    }

    public int getOriginalFullHeight() {
        return ORIGINAL_HEIGHT;
    }

    public int getWindowsHeight() {
        return mWindowHeight;
    }
}

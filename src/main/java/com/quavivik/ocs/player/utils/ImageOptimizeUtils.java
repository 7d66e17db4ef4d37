package com.quavivik.ocs.player.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a local picture down-sampled to about the size it is shown at.
 */
public class ImageOptimizeUtils {

    /**
     * @return the bitmap, or null when the file is missing or not a picture
     */
    public static Bitmap getOptimizedBmp(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass fills only outWidth and outHeight and returns no bitmap; they are -1 when the
        // file cannot be decoded.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // A zero or negative request decodes at full size.
        if (reqWidth > 0 && reqHeight > 0) {
            // Halves while both halves stay at least the requested size.
            while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}

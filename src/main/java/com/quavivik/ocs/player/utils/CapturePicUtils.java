package com.quavivik.ocs.player.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;

import com.quavivik.ocs.player.ui.ele.EleVideoView;

import java.io.File;
import java.io.FileInputStream;

/**
 * Screenshots of the current page. A video surface cannot be drawn from its view, so video frames
 * are read from the media file instead.
 */
public class CapturePicUtils {

    /** The latest capture; replacing it recycles the one before. */
    private static Bitmap sBitmap;

    /**
     * The frame at positionMs of a media file whose first headerOffset bytes are not media, scaled
     * to width x height; null when it cannot be read.
     */
    public static Bitmap CaptureVideo(String mediaFile, long headerOffset, int positionMs, int width, int height) {
        File file = new File(mediaFile);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // Reads from headerOffset to the end of the file. An offset past the end gives a
            // negative length, which ends in the catch and a null result.
            retriever.setDataSource(in.getFD(), headerOffset, file.length() - headerOffset);
            // Milliseconds to microseconds. CLOSEST_SYNC takes the nearest sync frame, which can
            // differ from positionMs.
            Bitmap frame = retriever.getFrameAtTime(positionMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            // A non-positive size returns the frame unscaled.
            if (frame == null || width <= 0 || height <= 0) {
                return frame;
            }
            return Bitmap.createScaledBitmap(frame, width, height, true);
        } catch (Exception e) {
            return null;
        } finally {
            // Errors while releasing or closing are ignored, so they never replace the result.
            try {
                retriever.release();
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Draws the view into a new bitmap of the given size; null for an empty size.
     */
    public static Bitmap CaptureView(View view, int width, int height) {
        if (view == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        return bmp;
    }

    /**
     * Draws the current frame of each video element of the page over its place in bmp.
     */
    public static Bitmap compositeSubVideo(ViewGroup page, Bitmap bmp) {
        if (page == null || bmp == null) {
            return bmp;
        }
        Canvas canvas = new Canvas(bmp);
        drawVideos(page, page, canvas);
        return bmp;
    }

    /**
     * Walks nested groups. Each video rect is mapped into page coordinates, so bmp must match the
     * page's size and origin.
     */
    private static void drawVideos(ViewGroup page, ViewGroup group, Canvas canvas) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EleVideoView) {
                EleVideoView video = (EleVideoView) child;
                // Offset 0: the element's file is read as media from its first byte.
                Bitmap frame = CaptureVideo(video.getVideoPath(), 0, video.getVideoView().getCurrentPosition(),
                        child.getWidth(), child.getHeight());
                if (frame != null) {
                    Rect rect = new Rect();
                    child.getDrawingRect(rect);
                    page.offsetDescendantRectToMyCoords(child, rect);
                    canvas.drawBitmap(frame, null, rect, null);
                }
            } else if (child instanceof ViewGroup) {
                drawVideos(page, (ViewGroup) child, canvas);
            }
        }
    }

    public static synchronized void updateBmp(Bitmap bmp) {
        // Passing the same bitmap again does not recycle it.
        if (sBitmap != null && sBitmap != bmp && !sBitmap.isRecycled()) {
            sBitmap.recycle();
        }
        sBitmap = bmp;
    }
}

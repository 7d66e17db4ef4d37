package com.quavivik.ocs.player.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture of OCSPlayerImageActivity, shown fitted to the view.
 */
public class ImageViewer extends ImageView {

    public ImageViewer(Context context, AttributeSet attrs) {
        // No behaviour of its own; how the picture fits comes from ImageView.
        super(context, attrs);
    }
}

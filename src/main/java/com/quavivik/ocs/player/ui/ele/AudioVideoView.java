/*
 * Base for media element views that are RelativeLayouts: subclasses implement pause() and report
 * start, pause and completion to an OnAudioViewListener held in the protected field.
 */
package com.quavivik.ocs.player.ui.ele;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class AudioVideoView extends RelativeLayout {

    protected OnAudioViewListener onAudioViewListener;

    public AudioVideoView(Context context) {
        super(context);
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnAudioViewListener {
        void onStart();

        void onPause();

        void onCompletion();
    }

    public abstract void pause();
}

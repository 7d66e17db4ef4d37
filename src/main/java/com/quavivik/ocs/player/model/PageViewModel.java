/*
 * Holds the current page's audio and video element views, so that when one starts the others can
 * be paused.
 */
package com.quavivik.ocs.player.model;

import com.quavivik.ocs.player.ui.ele.AudioVideoView;

import java.util.ArrayList;
import java.util.List;

public class PageViewModel {

    private List<AudioVideoView> mEleAudioVideoViews = new ArrayList<AudioVideoView>();

    public List<AudioVideoView> getEleAudioViews() {
        return mEleAudioVideoViews;
    }

    /**
     * 暂停其他音视频的播放
     *
     * @param audioVideoView
     */
    public void stopOtherMinAudio(AudioVideoView audioVideoView) {
        // Matches by reference, so only the given view is left playing.
        for (AudioVideoView item : mEleAudioVideoViews) {
            if (item != audioVideoView) {
                item.pause();
            }
        }
    }
}

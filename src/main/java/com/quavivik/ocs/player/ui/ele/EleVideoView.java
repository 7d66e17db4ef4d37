/*
 * Shows one video clip at its converted place on the page and plays it through a SimpleVideoProxy
 * bound to this view. The clip's file is the current item's media path joined with the element's
 * "url". A tap on the play button runs play(), which hides the button, tells the main track to
 * stop and resumes the proxy. pause() brings the button back, and the proxy's completion callback
 * lets the main track go on. The view and path getters let screenshot code read the current frame
 * from the file.
 */
package com.quavivik.ocs.player.ui.ele;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.quavivik.ocs.R;
import com.quavivik.ocs.player.constant.Constant;
import com.quavivik.ocs.player.entity.OCSItemEntity;
import com.quavivik.ocs.player.media.SimpleVideoProxy;
import com.quavivik.ocs.player.model.OCSPlayerModel;
import com.quavivik.ocs.player.ui.OCSBaseView;
import com.quavivik.ocs.player.ui.page.BasePageView;
import com.quavivik.ocs.player.utils.CoordinateUtils;

import net.sf.json.JSONObject;

/**
 * Video element of a page ("video"): a clip of its own, started with its play button. While it
 * plays the lesson's main track is paused (command 1005 with 0) and it goes on when the clip ends
 * (1005 with 1).
 */
@SuppressLint("ViewConstructor")
public class EleVideoView extends AudioVideoView {

    private VideoView mVideoView;
    private View mLoadingLayout;
    private View mBtnPlay;
    private SimpleVideoProxy mVideoProxy;
    private String mVideoPath;
    private OCSBaseView.INotifyCommand mINotifyCommand;

    public EleVideoView(Context context, JSONObject eleObject, OCSBaseView.INotifyCommand notifyCommand) {
        super(context);
        mINotifyCommand = notifyCommand;
        View v = LayoutInflater.from(context).inflate(R.layout.ocs_player_ele_video_layout, this, false);
        addView(v, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mVideoView = (VideoView) v.findViewById(R.id.videoView);
        mLoadingLayout = v.findViewById(R.id.loadingLayout);
        mBtnPlay = v.findViewById(R.id.btnPlay);

        CoordinateUtils coordinate = CoordinateUtils.getInstance(context);
        // Position goes through getConvertedX/Y and size through getScaledX/Y; a missing attribute
        // reads as 0 through optInt.
        setLayoutParams(BasePageView.getLayoutParams(coordinate.getConvertedX(eleObject.optInt("@x")),
                coordinate.getConvertedY(eleObject.optInt("@y")), coordinate.getScaledX(eleObject.optInt("@width")),
                coordinate.getScaledY(eleObject.optInt("@height"))));

        OCSItemEntity item = OCSPlayerModel.getInstance().getCurrentOCSItem();
        // With no current item the path starts with "/" alone, and a missing "url" gives "" so the
        // path ends in "/".
        mVideoPath = (item == null ? "" : item.mMediaPath) + "/" + eleObject.optString("url");
        mVideoProxy = new SimpleVideoProxy(this);
        mVideoProxy.setContent(mVideoPath);
        // Only completion sends 1; pause() does not, so a paused clip leaves the main track
        // stopped.
        mVideoProxy.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                notifyMainTrack(1);
            }
        });
        mBtnPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                play();
            }
        });
    }

    private void play() {
        // This view is handed to the page model before anything else changes, so other media are
        // dealt with before this clip starts.
        OCSPlayerModel.getInstance().getPageViewModel().stopOtherMinAudio(this);
        // Hiding the button first keeps a second tap from calling play() again while the clip
        // runs.
        mBtnPlay.setVisibility(View.GONE);
        notifyMainTrack(0);
        mVideoProxy.resume();
    }

    /**
     * Does nothing when no listener was given, which happens if BasePageView's static listener was
     * unset when this element was built.
     */
    private void notifyMainTrack(int play) {
        if (mINotifyCommand != null) {
            mINotifyCommand.notifyCommand(Constant.COMMAND_CONTROL_PLAY_INSIDE_VIDEO, new int[] { play }, null);
        }
    }

    @Override
    public void pause() {
        // Called from BasePageView.pending() when the page stops being current, so the button is
        // back for the next visit.
        mVideoProxy.pause();
        setPlayButtonVisible();
    }

    /**
     * Called from BasePageView.release(); the proxy should not be used after this.
     */
    public void release() {
        mVideoProxy.release();
    }

    public VideoView getVideoView() {
        return mVideoView;
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    public void showLoading() {
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    public void dismissLoading() {
        mLoadingLayout.setVisibility(View.GONE);
    }

    public void setPlayButtonVisible() {
        mBtnPlay.setVisibility(View.VISIBLE);
    }
}

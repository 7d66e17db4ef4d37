/*
 * Renders one audio element from a page's JSON either as a long player (play button, seek bar,
 * elapsed time) or as a short button with a frame animation, backed by a SimpleAudioProxy. The
 * constructor reads the url and mode, positions the view from @x/@y, then inflates the layout; the
 * mode has to be settled before initView because it picks the layout. Playing a long clip starts a
 * one-second handler loop that refreshes the seek bar and time until pause or completion sets
 * isAudioStopping. Elements flagged for effects start hidden and are driven through the IAnim
 * calls.
 */
package com.quavivik.ocs.player.ui.ele;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavivik.ocs.R;
import com.quavivik.ocs.player.constant.Constant;
import com.quavivik.ocs.player.media.SimpleAudioProxy;
import com.quavivik.ocs.player.model.OCSPlayerModel;
import com.quavivik.ocs.player.ui.animation.HJAnimationUtils;
import com.quavivik.ocs.player.ui.page.BasePageView;
import com.quavivik.ocs.player.utils.CoordinateUtils;
import com.quavivik.ocs.player.utils.OCSPlayerJsonUtils;
import com.quavivik.ocs.player.utils.StringUtils;
import com.quavivik.ocs.player.utils.WeakReferenceHandler;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

@SuppressLint("ViewConstructor")
public class EleAudioView extends AudioVideoView implements
        SeekBar.OnSeekBarChangeListener, WeakReferenceHandler.OnHandleMessage, EleBaseView.IAnim {

    private View curView;
    private ImageView ivPlayController;
    private TextView mTimeView;
    private SeekBar mSeekBar;
    private JSONObject mEleObject;
    private SimpleAudioProxy mAudioProxy;
    private WeakReferenceHandler mHandler;
    /**
     * Listener for start, pause and completion callbacks; setOnAudioViewListener sets this field,
     * not the inherited one, and the playback paths read it.
     */
    private OnAudioViewListener onAudioViewListener;
    /**
     * True selects the long layout with seek bar and time; false selects the short animated
     * button.
     */
    private boolean isLongAudio;
    private AnimationDrawable audioAnimation;
    /**
     * Set by pause and completion and cleared by startAudio; once it is true the handler loop
     * stops rescheduling itself.
     */
    private boolean isAudioStopping;
    private String mEffFlag = "";
    private HJAnimationUtils mAnimation;

    public EleAudioView(Context context, JSONObject eleObject) {
        super(context);
        mEleObject = eleObject;
        initAttributes();
        resizeLayout(eleObject);
        initView();
    }

    public EleAudioView(Context context, JSONObject eleObject,
            boolean isLongAudio) {
        super(context);
        this.mEleObject = eleObject;
        this.isLongAudio = isLongAudio;
        initAttributes();
        resizeLayout(eleObject);
        initView();
    }

    /**
     * Builds the audio path as mediaPath + "/" + url, e.g. "/sdcard/x" and "a.mp3" give
     * "/sdcard/x/a.mp3". With an empty media path or no url no proxy is created, and the view
     * shows its control but plays nothing.
     */
    private void initAttributes() {
        try {
            String uri = mEleObject.getString("url");
            String currentPath = OCSPlayerModel.getInstance()
                    .getCurrentOCSItem().mMediaPath;
            if (!TextUtils.isEmpty(currentPath)) {
                mAudioProxy = new SimpleAudioProxy(currentPath + "/" + uri);
            }

            String mode = "";
            if (mEleObject.containsKey("@mode")) {
                mode = mEleObject.getString("@mode");
            }
            if (!StringUtils.isBlank(mode)) {
                if (mode.equals(Constant.ELE_ATTRIBUTES_MODE_TYPE_LONG)) {
                    isLongAudio = true;
                } else if (mode.equals(Constant.ELE_ATTRIBUTES_MODE_TYPE_SHORT)) {
                    isLongAudio = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The long branch caps the seek bar at the clip duration up front; the short branch leaves
     * mSeekBar and mTimeView null, so only long-mode code may touch them.
     */
    private void initView() {
        if (isLongAudio) {
            curView = ((LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.ocs_player_ele_audio_layout, null);
            ivPlayController = (ImageView) curView
                    .findViewById(R.id.btn_audioview_play);
            mTimeView = (TextView) curView.findViewById(R.id.tv_audioview_time);
            mSeekBar = (SeekBar) curView
                    .findViewById(R.id.sb_audioview_progress);
            mSeekBar.setOnSeekBarChangeListener(this);
            mSeekBar.setFocusable(false);
            if (mAudioProxy != null) {
                mSeekBar.setMax(mAudioProxy.getDuration());
            }
        } else {
            curView = ((LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.ocs_player_ele_short_audio_layout, null);
            ivPlayController = (ImageView) curView
                    .findViewById(R.id.ivAudioController);
        }
        addView(curView);

        // Messages posted to this handler come back through onHandleMessage, which drives the
        // progress loop.
        mHandler = new WeakReferenceHandler(this);

        ivPlayController.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // With no proxy, for example when the media path was empty, a click does nothing.
                if (mAudioProxy != null) {
                    if (isLongAudio) {
                        if (mAudioProxy.isPlaying()) {
                            pause();
                        } else {
                            startAudio();
                        }
                    } else {
                        if (!mAudioProxy.isPlaying()) {
                            startAudio();
                        } else {
                            pause();
                            stopAnimWhenStopAudio();
                            ivPlayController
                                    .setImageResource(R.drawable.hjplayer_btn_ele_audio_play_mini);
                        }
                    }
                }
            }
        });
        // The completion listener field is already set here, because field initializers run right
        // after super(context) and before the constructor body.
        if (mAudioProxy != null) {
            mAudioProxy.setOnCompletionListener(onCompletionListener);
        }

        /**
         * 初始化eff动画内容
         */
        String version = OCSPlayerJsonUtils.getInstance().getOCSVersion();
        boolean hasEff = mEleObject.containsKey("@effFlag");
        if (version.equals("3") && hasEff) {
            mEffFlag = mEleObject.getString("@effFlag");
        } else if (version.equals("4") && hasEff) {
            mEffFlag = getEffFlag(mEleObject);
        }

        // HJAnimationUtils receives this view and the element JSON, and is driven afterwards
        // through execAnimation and pending.
        if (mEffFlag.equals("true")) {
            mAnimation = new HJAnimationUtils(this, mEleObject);
            this.setVisibility(View.GONE);
        }
    }

    /**
     * "effects" may be a single object or an array; either way, size 0 means no effects, as does a
     * missing key.
     */
    private String getEffFlag(JSONObject eleObject) {
        int size;
        Object object = eleObject.get("effects");

        if (object instanceof JSONObject) {
            size = ((JSONObject) object).size();
        } else {
            size = object instanceof JSONArray ? ((JSONArray) object).size() : 0;
        }

        return size > 0 ? "true" : "false";
    }

    private void resizeLayout(JSONObject eleObject) {
        try {
            if (eleObject.containsKey("@x") && eleObject.containsKey("@y")) {
                int x = eleObject.getInt("@x");
                int y = eleObject.getInt("@y");
                widgetLayout(x, y);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps design coordinates to screen coordinates through CoordinateUtils and keeps the view at
     * its content size.
     */
    private void widgetLayout(int x, int y) {
        RelativeLayout.LayoutParams lp = BasePageView.getLayoutParams(
                CoordinateUtils.getInstance(getContext()).getConvertedX(x),
                CoordinateUtils.getInstance(getContext()).getConvertedY(y),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
    }

    /**
     * Swaps in the animated drawable and starts it; stopAnimWhenStopAudio later stops this same
     * instance.
     */
    private void playAnimWhenPlayAudio() {
        ivPlayController
                .setImageResource(R.drawable.hjplayer_short_audio_controller_anim);
        audioAnimation = (AnimationDrawable) ivPlayController.getDrawable();
        audioAnimation.start();
    }

    /**
     * Does nothing until playAnimWhenPlayAudio has run once, since audioAnimation is null before
     * that.
     */
    private void stopAnimWhenStopAudio() {
        if (audioAnimation != null) {
            audioAnimation.stop();
        }
    }

    /**
     * One tick of the progress loop: for long audio it copies position and duration into the seek
     * bar and time label, then reposts message 1 for a second later unless playback is stopping.
     * Short audio never enters the loop, because only the long branch of startAudio posts the
     * first message.
     */
    @Override
    public void onHandleMessage(Message msg) {
        int position = mAudioProxy.getCurrentPosition();
        int duration = mAudioProxy.getDuration();

        if (isLongAudio) {
            mSeekBar.setMax(duration);
            mSeekBar.setProgress(position);

            mTimeView.setText(StringUtils.getTimeString(position, "mm:ss"));
        }

        if (isAudioStopping) {
            mHandler.removeMessages(1);
        } else {
            mHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * Only user drags seek, so the setProgress calls from the loop and from completion (fromUser
     * false) never feed back into the player. A drag on a paused clip also resumes it.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        if (fromUser && mAudioProxy != null) {
            mAudioProxy.seekTo(progress);
            if (!mAudioProxy.isPlaying()) {
                startAudio();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void setOnAudioViewListener(OnAudioViewListener onAudioViewListener) {
        this.onAudioViewListener = onAudioViewListener;
    }

    /**
     * Removes every pending message and callback so no queued tick reaches the released proxy,
     * then resets the controls to their idle look.
     */
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        if (mAudioProxy != null) {
            mAudioProxy.release();
        }
        if (isLongAudio) {
            ivPlayController.setSelected(false);
            mSeekBar.setProgress(0);
            mTimeView.setText("00:00");
        } else {
            stopAnimWhenStopAudio();
            ivPlayController
                    .setImageResource(R.drawable.hjplayer_btn_ele_audio_play_mini);

        }
    }

    /**
     * Setting isAudioStopping first makes the next handler tick end the loop instead of posting
     * another.
     */
    @Override
    public void pause() {
        isAudioStopping = true;
        if (mAudioProxy != null) {
            mAudioProxy.pauseAudio();
        }

        if (isLongAudio) {
            ivPlayController.setSelected(false);
        } else {
            stopAnimWhenStopAudio();
            ivPlayController
                    .setImageResource(R.drawable.hjplayer_btn_ele_audio_play_mini);
        }
        if (onAudioViewListener != null) {
            onAudioViewListener.onPause();
        }
    }

    /**
     * Callers reach this only with a non-null proxy, since both the click handler and
     * onProgressChanged check it. Long audio schedules the first progress tick and selects the
     * button before calling startAudio on the proxy; short audio swaps in the animation and calls
     * restartAudio.
     */
    private void startAudio() {
        /**
         * 在播放短音频之前停止其他短音频的播放
         */
        OCSPlayerModel.getInstance().getPageViewModel()
                .stopOtherMinAudio(this);
        isAudioStopping = false;
        if (isLongAudio) {
            mHandler.sendEmptyMessageDelayed(1, 1000);
            ivPlayController.setSelected(true);
            mAudioProxy.startAudio();
        } else {
            playAnimWhenPlayAudio();
            mAudioProxy.restartAudio();
        }
        if (onAudioViewListener != null) {
            onAudioViewListener.onStart();
        }
    }

    /**
     * Marks playback as stopping so the loop ends, fills the seek bar to the full duration for
     * long audio or restores the play icon for short audio, then notifies the listener.
     */
    private OnCompletionListener onCompletionListener = new OnCompletionListener() {

        @Override
        public void onCompletion() {
            isAudioStopping = true;
            if (isLongAudio) {
                mSeekBar.setProgress(mAudioProxy.getDuration());
                ivPlayController.setSelected(false);
            } else {
                stopAnimWhenStopAudio();
                ivPlayController
                        .setImageResource(R.drawable.hjplayer_btn_ele_audio_play_mini);
            }
            if (onAudioViewListener != null) {
                onAudioViewListener.onCompletion();
            }
        }
    };

    /**
     * Forwards the playback time to the effect animation; elements without effects ignore it.
     */
    @Override
    public void execAnimation(int sec) {
        if (mAnimation != null) {
            mAnimation.execAnimation(sec);
        }
    }

    /**
     * Clears any running view animation before resetting, so the element is back at its starting
     * state for the next execAnimation.
     */
    @Override
    public void pending() {
        if (mAnimation != null) {
            this.clearAnimation();
            mAnimation.resetAnimation();
        }
    }

}

/*
 * Bottom control bar of the player: play/pause, seek bar, current and total time, page counter,
 * and an area for extra views. show fades the bar in and queues message 1 on a weak-reference
 * handler. When that message arrives after 3000 ms, onHandleMessage calls hide. A running fade-out
 * blocks both show and hide until it ends. Taps on the play, next and previous buttons are routed
 * through the player models and the hosting activity, and the seek bar reports to the caller's
 * listener.
 */
package com.quavivik.ocs.player.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavivik.ocs.R;
import com.quavivik.ocs.player.OCSPlayerUIConfig;
import com.quavivik.ocs.player.activity.OCSPlayerActivity;
import com.quavivik.ocs.player.constant.Constant;
import com.quavivik.ocs.player.model.AnswerModel;
import com.quavivik.ocs.player.model.OCSPlayerModel;
import com.quavivik.ocs.player.utils.DialogUtils;
import com.quavivik.ocs.player.utils.StringUtils;
import com.quavivik.ocs.player.utils.WeakReferenceHandler;

/**
 * 播放器底部工具栏，提供播放进度、播放/暂停功能，以及播放器扩展功能的UI展现，
 */
@SuppressLint("ViewConstructor")
public class PlayerControlPane extends LinearLayout implements WeakReferenceHandler.OnHandleMessage {
    // 缺省Timeout
    private static final int sDefaultTimeout = 3000;
    // 当前页面总数
    private int mPageCount;
    // 播放按钮
    private Button mBtnPlay;
    /**
     * Drives the play button: true means playback is running, so a tap asks IControlClick to
     * pause. It starts true and changes only through changeBtnPlayToPlayState and
     * changeBtnPlayToPauseState.
     */
    public boolean mIsPlaying = true;
    // 播放进度条
    private SeekBar mSeekBar = null;

    // 处理各种消息，自动淡出底部工具栏
    private WeakReferenceHandler mHandler = null;

    private Context mContext;
    // 外部监听器
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;
    private IControlClick mIControlClick;
    // 外部接口，for播放器扩展功能
    private final OCSBaseView.INotifyCommand mINotifyCommand;

    private View mRoot;

    private Button mPreButton;
    private Button mNextButton;

    private TextView mCurrentTime;
    private TextView mEndTime;
    private TextView mPageInfo;

    private int mCurrentPageIndex;
    // 是否正在展现or隐藏中
    private boolean isAnimating;
    // 播放器扩展工具栏，扩展自定义panel
    private LinearLayout mLayout;

    public PlayerControlPane(Context context, SeekBar.OnSeekBarChangeListener listener, IControlClick iControlClick,
                             OCSBaseView.INotifyCommand iNotifyCommand, OCSPlayerUIConfig uiConfig) {
        super(context);

        // Carries the auto-hide message (what == 1) back to onHandleMessage. release sets it to
        // null, and after that no auto-hide is scheduled.
        mHandler = new WeakReferenceHandler(this);

        this.mContext = context;
        mOnSeekBarChangeListener = listener;
        mIControlClick = iControlClick;
        mINotifyCommand = iNotifyCommand;

        // 初始化控制面板UI
        removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        // loadControlView stores the inflated layout in mRoot before initControlPane(mRoot) runs,
        // so this call must come first. The bottomRightLayout lookup also searches this just-added
        // child.
        addView(loadControlView(), layoutParams);
        //BottomBar 布局
        mLayout = (LinearLayout) findViewById(R.id.bottomRightLayout);
        if (uiConfig != null) {
            // When uiConfig is null, the extension area is left as inflated.
            uiConfig.onBottomRightLayoutConfig(context, mLayout);
        }
        // 初始化控制面板
        initControlPane(mRoot);
    }

    /**
     * 工具栏panel加载
     *
     * @return
     */
    private View loadControlView() {
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRoot = inflate.inflate(R.layout.ocs_player_controller, null);

        return mRoot;
    }

    /**
     * 设置工具栏子控件在不同事件下的响应
     *
     * @param v
     */
    private void initControlPane(View v) {
        // The previous and next buttons are looked up in the hosting Activity's window, not in
        // mRoot. The context must therefore be an Activity, and those buttons must already be in
        // its content view when this pane is built. The click handlers further cast it to
        // OCSPlayerActivity.
        mPreButton = (Button) ((Activity) mContext).findViewById(R.id.btn_pre);

        mNextButton = (Button) ((Activity) mContext).findViewById(R.id.btn_next);

        mBtnPlay = (Button) v.findViewById(R.id.control_play);

        mEndTime = (TextView) v.findViewById(R.id.time);
        mCurrentTime = (TextView) v.findViewById(R.id.time_current);

        mPageInfo = (TextView) v.findViewById(R.id.page);

        mSeekBar = (SeekBar) v.findViewById(R.id.mediacontroller_progress);

        //界面被点击时，出发界面被点击消息发送
        mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the bar's background is forwarded as COMMAND_CONTROL_CONTROL_PANE with
                // no parameters; the receiver decides what that does.
                mINotifyCommand.notifyCommand(Constant.COMMAND_CONTROL_CONTROL_PANE, null, null);
            }
        });

        if (mPreButton != null) {
            mPreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OCSPlayerActivity) mContext).goPrePage();
                }
            });
        }
        if (mNextButton != null) {
            mNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moving forward is gated by AnswerModel for the current page position. When
                    // it refuses, a short toast asks the user to answer first and the page stays
                    // where it is.
                    if (AnswerModel.getInstance().canPassPagePos(OCSPlayerModel.getInstance().getCurPagePostion())) {
                        ((OCSPlayerActivity) mContext).goNextPage();
                    } else {
                        DialogUtils.showToastShort(mContext, "请先答题");
                    }
                }
            });
        }

        mBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a pause page the play button acts as a next-page button, with the same answer
                // gate. On other pages it toggles playback. The toggle only calls IControlClick
                // and does not change mIsPlaying itself, so the callback side must call one of the
                // changeBtnPlay methods to flip the icon and the flag.
                if (OCSPlayerModel.getInstance().isPausePage(OCSPlayerModel.getInstance().getCurPagePostion())) {
                    if (AnswerModel.getInstance().canPassPagePos(OCSPlayerModel.getInstance().getCurPagePostion())) {
                        ((OCSPlayerActivity) mContext).goNextPage();
                    } else {
                        DialogUtils.showToastShort(mContext, "请先答题");
                    }
                } else {
                    if (mIsPlaying) {
                        mIControlClick.onClickPause();
                    } else {
                        mIControlClick.onClickPlay();
                    }
                }
            }
        });
        // The seek bar does not take focus, and its changes go straight to the listener supplied
        // by the caller.
        mSeekBar.setFocusable(false);
        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }


    @SuppressWarnings("ResourceType")
    public void setExtendBottomBar(View view, LinearLayout.LayoutParams layoutParams) {
        //扩展自定义BottomBar布局
        mLayout.addView(view, layoutParams);
    }


    /**
     * 【控制面板】显示或隐藏
     */
    public void togglePane() {
        // VISIBLE hides; any other visibility shows with the default 3000 ms auto-hide.
        if (this.getVisibility() == View.VISIBLE) {
            hide();
        } else {
            show(sDefaultTimeout);
        }
    }

    public void show() {
        show(sDefaultTimeout);
    }

    private void show(int timeout) {
        // 如果正在展现or隐藏中，不影响
        if (this.isAnimating)
            return;

        // isAnimating is set only while a fade-out runs, so a show request during one is ignored
        // and the bar still ends up GONE. clearAnimation cancels a fade-in that is still running
        // before visibility is checked.
        this.clearAnimation();
        // 展示
        if (this.getVisibility() == View.GONE) {
            this.setVisibility(View.VISIBLE);
            Animation animationIn = AnimationUtils.loadAnimation(mContext, R.anim.ocs_player_anim_fade_in);
            this.startAnimation(animationIn);
        }
        // The activity's previous and next buttons follow the bar's visibility. They appear with
        // it here and disappear in hide.
        if (mPreButton.getVisibility() == View.GONE)
            mPreButton.setVisibility(View.VISIBLE);
        if (mNextButton.getVisibility() == View.GONE)
            mNextButton.setVisibility(View.VISIBLE);
        // 设置自动淡出效果
        setFadingOutAnim(timeout);
    }

    public void hide() {
        if (this.isAnimating)
            return;

        this.clearAnimation();
        // GONE is set only when the fade-out ends, which is why isAnimating guards both show and
        // hide in between. The page buttons below vanish at once, without animation.
        if (this.getVisibility() == View.VISIBLE) {
            Animation animationOut = AnimationUtils.loadAnimation(mContext, R.anim.ocs_player_anim_fade_out);
            animationOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);
                    isAnimating = false;
                }
            });
            this.startAnimation(animationOut);
        }
        if (mPreButton.getVisibility() == View.VISIBLE)
            mPreButton.setVisibility(View.GONE);
        if (mNextButton.getVisibility() == View.VISIBLE)
            mNextButton.setVisibility(View.GONE);
    }

    /**
     * 设置【控制面板】自动淡出
     *
     * @param timeout 淡出时间毫秒
     */
    private void setFadingOutAnim(int timeout) {
        if (null != mHandler && timeout > 0) {
            // Any pending auto-hide is removed before the new one is queued, so each show restarts
            // the countdown. Shown at t=0 and again at t=2000, the bar hides at t=5000, not at
            // t=3000.
            Message msg = mHandler.obtainMessage(1);
            mHandler.removeMessages(1);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public void release() {
        if (mHandler != null)
            mHandler.removeMessages(1);

        // With the handler gone, setFadingOutAnim skips scheduling, so the bar stays visible until
        // hide or togglePane is called.
        mHandler = null;
    }

    public void changeBtnPlayToPlayState() {
        // While playing, the button shows the pause graphic; changeBtnPlayToPauseState does the
        // reverse.
        mBtnPlay.setBackgroundResource(R.drawable.hjplayer_btn_pause_selector);
        mIsPlaying = true;
    }

    public void changeBtnPlayToPauseState() {
        mBtnPlay.setBackgroundResource(R.drawable.hjplayer_btn_play_selector);
        mIsPlaying = false;
    }

    /**
     * 设置进度条最大时间
     *
     * @param max
     */
    public void setSeekBarMax(int max) {
        mSeekBar.setMax(max);
        // Secondary progress is set to the full length, so the secondary track always appears
        // complete.
        mSeekBar.setSecondaryProgress(max);
        String format = "mm:ss";
        // Values are milliseconds: 3,600,000 and above use HH:mm:ss, so 3,599,999 prints as mm:ss
        // and exactly one hour prints as HH:mm:ss. The end label is written only here; the current
        // label is written by the update methods.
        if (max >= 60 * 60 * 1000) { //Duration more than an hour, set format to "HH:mm:ss"
            format = "HH:mm:ss";
        }
        mEndTime.setText(StringUtils.getTimeString(max, format));
    }

    /**
     * 设置进度条当前进度
     *
     * @param progress
     */
    public void updateSeekBarTo(int progress) {
        // Moves the thumb and rewrites the current-time label. updateCurrentTime rewrites only the
        // label and leaves the thumb where it is.
        mSeekBar.setProgress(progress);
        String format = "mm:ss";
        if (progress >= 60 * 60 * 1000) { //Duration more than an hour, set format to "HH:mm:ss"
            format = "HH:mm:ss";
        }
        mCurrentTime.setText(StringUtils.getTimeString(progress, format));
    }

    /**
     * 设置播放时间
     *
     * @param progress
     */
    public void updateCurrentTime(int progress) {
        String format = "mm:ss";
        if (progress >= 60 * 60 * 1000) { //Duration more than an hour, set format to "HH:mm:ss"
            format = "HH:mm:ss";
        }
        mCurrentTime.setText(StringUtils.getTimeString(progress, format));
    }

    public void refreshPagePanel(int pageIndex, int pageCount) {
        mCurrentPageIndex = pageIndex;
        mPageCount = pageCount;
        if (mPageInfo != null) {
            // The index is shown as passed, with no offset: page 3 of 10 reads " 第3/10页 ". The
            // three refresh methods keep both fields, so either one can change alone.
            mPageInfo.setText(" 第" + mCurrentPageIndex + "/" + mPageCount + "页 ");
        }
    }

    public void refreshPageNO(int pageIndex) {
        mCurrentPageIndex = pageIndex;
        if (mPageInfo != null) {
            mPageInfo.setText(" 第" + mCurrentPageIndex + "/" + mPageCount + "页 ");
        }
    }

    public void refreshPageCount(int pageCount) {
        mPageCount = pageCount;
        if (mPageInfo != null) {
            mPageInfo.setText(" 第" + mCurrentPageIndex + "/" + mPageCount + "页 ");
        }
    }

    public int getCurrentSeekBarProgress() {
        return mSeekBar.getProgress();
    }

    @Override
    public void onHandleMessage(Message msg) {
        // Only what == 1, the auto-hide posted by setFadingOutAnim, is handled. It runs the same
        // fade-out as a manual hide and is skipped if a fade-out is already running.
        switch (msg.what) {
            // handler 消息响应 （底部工作面板自动淡出）
            case 1:
                hide();
                break;
            default:
                break;
        }
    }

    /**
     * Implemented by the player's owner. These calls only request a state change; the pane's icon
     * and mIsPlaying follow once the owner calls changeBtnPlayToPlayState or
     * changeBtnPlayToPauseState.
     */
    public interface IControlClick {
        public void onClickPause();

        public void onClickPlay();
    }

}

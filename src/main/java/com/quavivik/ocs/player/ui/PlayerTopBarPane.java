/*
 * Top bar of the player, showing the lesson title and an exit button, with a slot for extra views.
 * show fades the bar in and queues message 1 on a weak-reference handler. When that message
 * arrives after 3000 ms, onHandleMessage calls hide. A fade-out in progress blocks both show and
 * hide until it ends. Exit clicks go to the listener passed in, and taps on the bar's background
 * go to INotifyCommand.
 */
package com.quavivik.ocs.player.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivik.ocs.R;
import com.quavivik.ocs.player.OCSPlayerUIConfig;
import com.quavivik.ocs.player.constant.Constant;
import com.quavivik.ocs.player.utils.WeakReferenceHandler;

@SuppressLint("ViewConstructor")

public class PlayerTopBarPane extends LinearLayout implements WeakReferenceHandler.OnHandleMessage {

    // 缺省Timeout
    private static final int sDefaultTimeout = 3000;
    // 处理各种消息，自动淡出顶部工具栏
    private WeakReferenceHandler mHandler = null;

    private Context mContext;
    // 外部监听器
    private View.OnClickListener mListener;
    // 外部接口，for播放器扩展功能
    private final OCSBaseView.INotifyCommand mINotifyCommand;

    private View mRoot;
    // 是否正在展现or隐藏中
    private boolean isAnimating;
    // 播放器扩展工具栏，扩展自定义panel
    private LinearLayout mLayout;

    private TextView mTvShowTitle;
    private Button btnSetAlreadyStudied;

    public PlayerTopBarPane(Context context,View.OnClickListener listener,OCSBaseView.INotifyCommand iNotifyCommand,OCSPlayerUIConfig uiConfig) {
        super(context);

        // Must exist before any show call, since setFadingOutAnim posts through it. release sets
        // it to null, and auto-hide stops.
        mHandler = new WeakReferenceHandler(this);

        this.mContext = context;
        mListener = listener;
        mINotifyCommand = iNotifyCommand;

        removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        // loadControlView fills mRoot first, and both the topRightLayout lookup and
        // initControlPane(mRoot) depend on it, so this order is fixed.
        addView(loadControlView(), layoutParams);
        //TopBar 布局
        mLayout = (LinearLayout) findViewById(R.id.topRightLayout);
        if (uiConfig != null) {
            uiConfig.onTopRightLayoutConfig(context, mLayout);
        }
        // 初始化设置面板
        initControlPane(mRoot);
    }

    /**
     * 工具栏panel加载
     *
     * @return
     */
    private View loadControlView() {
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the constructor then adds it with MATCH_PARENT width and
        // WRAP_CONTENT height.
        mRoot = inflate.inflate(R.layout.ocs_player_topbar, null);

        //界面被点击时，出发界面被点击消息发送
        mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Background taps report COMMAND_CONTROL_CONTROL_PANE with no arguments, the same
                // command the bottom bar sends.
                mINotifyCommand.notifyCommand(Constant.COMMAND_CONTROL_CONTROL_PANE, null, null);
            }
        });
        return mRoot;
    }

    /**
     * 设置工具栏子控件在不同事件下的响应
     *
     * @param v
     */
    private void initControlPane(View v) {

        ImageButton btnExit = (ImageButton) v.findViewById(R.id.btnExitPlay);
        // The exit button has no handling of its own; the caller's listener receives the click.
        btnExit.setOnClickListener(mListener);
        mTvShowTitle = (TextView) v.findViewById(R.id.tvTitle);

    }

    @SuppressWarnings("ResourceType")
    public void setExtendTopBar(View view, LinearLayout.LayoutParams layoutParams) {
        //扩展自定义TopBar布局
        mLayout.addView(view, layoutParams);
    }

    public void refreshTitle(String lessonName) {
        mTvShowTitle.setText(lessonName);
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

        // A fade-in that is still running is cancelled here. During a fade-out the isAnimating
        // check has already returned, so the bar still ends up GONE.
        this.clearAnimation();
        // 展示
        if (this.getVisibility() == View.GONE) {
            this.setVisibility(View.VISIBLE);
            Animation animationIn = AnimationUtils.loadAnimation(mContext, R.anim.ocs_player_anim_fade_in);
            this.startAnimation(animationIn);
        }
        // 设置自动淡出效果
        setFadingOutAnim(timeout);
    }

    public void hide() {
        if (this.isAnimating)
            return;

        this.clearAnimation();
        // Visibility turns GONE only at the end of the fade-out, so isAnimating covers the whole
        // span from start to end and blocks show and hide meanwhile.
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
    }

    /**
     * 设置【控制面板】自动淡出
     *
     * @param timeout 淡出时间毫秒
     */
    private void setFadingOutAnim(int timeout) {
        if (null != mHandler && timeout > 0) {
            // The queued message is removed first, so only the latest show counts. Shown at t=0
            // and at t=1000, the bar hides at t=4000.
            Message msg = mHandler.obtainMessage(1);
            mHandler.removeMessages(1);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public void release(){
        if (mHandler != null)
            mHandler.removeMessages(1);

        // Once the handler is gone, show no longer schedules an auto-hide, and the bar stays until
        // hide or togglePane is called.
        mHandler = null;
    }

    @Override
    public void onHandleMessage(Message msg) {
        // what == 1 is the auto-hide message queued by setFadingOutAnim. It is ignored if a
        // fade-out is already running, because hide checks isAnimating.
        switch (msg.what) {
            // handler 消息响应 （顶部工作面板自动淡出）
            case 1:
                hide();
                break;
            default:
                break;
        }
    }
}

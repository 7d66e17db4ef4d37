/*
 * Runs a full-screen course player that plays one item's media while a pager of pages follows the
 * playback time. In onCreate the item's course data is parsed in the background, then the audio
 * service is bound; once it connects, initAudio starts the media, and
 * initUIAfterMediaPlayerPrepare builds the pages, restores the saved position and starts a
 * once-a-second ticker. Each tick reads the position and, while mCanSendMessage is true, sends a
 * message through mHandler to onHandleMessage. That handler moves the seek bar, runs page
 * animations, turns pages at their timestamps and starts timed or open-ended pauses. Seek bar,
 * buttons, swipes, page commands and keys all go through seekTo, pauseAudio, resumeAudio and
 * setCurPageItem, which share the flags mCanSendMessage, hasPause, mTimer and isMediaCompleted. At
 * the end of the media it saves progress and may load the next item in place; finish saves
 * progress and releases the service, models and receivers.
 */
package com.quavivik.ocs.player.activity;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.quavivik.bi.BIUtils;
import com.quavivik.common.concurrent.TaskScheduler;
import com.quavivik.common.util.LogUtils;
import com.quavivik.ocs.R;
import com.quavivik.ocs.player.OCSPlayer;
import com.quavivik.ocs.player.OCSPlayerCallback;
import com.quavivik.ocs.player.OCSPlayerConfig;
import com.quavivik.ocs.player.OCSPlayerUIConfig;
import com.quavivik.ocs.player.adapter.OCSPagerAdapter;
import com.quavivik.ocs.player.constant.Constant;
import com.quavivik.ocs.player.entity.OCSItemEntity;
import com.quavivik.ocs.player.media.MediaProxy;
import com.quavivik.ocs.player.media.OCSPlayerAudioService;
import com.quavivik.ocs.player.model.AnswerModel;
import com.quavivik.ocs.player.model.OCSPlayerModel;
import com.quavivik.ocs.player.receiver.HomeReceiver;
import com.quavivik.ocs.player.receiver.PlayerReceiver;
import com.quavivik.ocs.player.ui.OCSBaseView;
import com.quavivik.ocs.player.ui.OCSViewPager;
import com.quavivik.ocs.player.ui.PlayerControlPane;
import com.quavivik.ocs.player.ui.PlayerTopBarPane;
import com.quavivik.ocs.player.ui.QuestionAlertDialog;
import com.quavivik.ocs.player.ui.StudyCompleteDialog;
import com.quavivik.ocs.player.ui.ViewPager;
import com.quavivik.ocs.player.ui.page.BasePageView;
import com.quavivik.ocs.player.utils.DialogUtils;
import com.quavivik.ocs.player.utils.OCSPlayerJsonUtils;
import com.quavivik.ocs.player.utils.WeakReferenceHandler;

import java.util.Timer;

/**
 * OCS播放器
 */
public class OCSPlayerActivity extends FragmentActivity implements WeakReferenceHandler.OnHandleMessage, OCSBaseView.INotifyCommand, HomeReceiver.OnHomeListener
{
    /** 用于关闭OCS播放器Activity的Action **/
    public static final String ACTION_CLOSE = "com.quavivik.cctalk.ocsplayer.close";

    private static final int MESSAGE_DELAY = 1000;

    /**
     * The frg_container layout; it is shown only when addBtnOneEvent places a fragment in it.
     */
    private LinearLayout mContainer;

    /**
     * Shown instead of the pager while course data or the next item is loading;
     * initUIAfterMediaPlayerPrepare swaps the two back.
     */
    private LinearLayout mLoadingLayout;

    private PlayerTopBarPane mPlayerTopBarPane;

    private PlayerControlPane mPlayerControlPane;

    private OCSPagerAdapter mOCSPagerAdapter;

    /**
     * The pager's current item is the zero-based page index; the page number shown in the control
     * pane is this index plus one.
     */
    private OCSViewPager mOCSViewPager;

    /**
     * Shows the milliseconds left in a timed pause; its max is set to the full pause length in
     * milliseconds.
     */
    private ProgressBar mTimerProgressBar;

    /** 当前播放时长 **/
    private volatile int mCurPlayerTime;

    /** 已经播放实际时长 **/
    private int mRealPlayTime;

    /**
     * Null until onServiceConnected; pauseAudio, resumeAudio and the getters check for null, but
     * seekTo and the page listener expect it to be set.
     */
    private OCSPlayerAudioService mOCSPlayerAudioService;

    /**
     * Created in initUIAfterMediaPlayerPrepare just before startTimer, so the ticker's first
     * sendEmptyMessage finds it set.
     */
    private WeakReferenceHandler mHandler;

    /**
     * Media length in milliseconds from the service. It is also the seek bar max, and a user drag
     * that lands exactly on it counts as completion.
     */
    private int mDuration;

    /** 原始seekto进度 **/
    private int mOriginalProgress;

    /**
     * The position onHandleMessage last pushed to the seek bar; pauseAudio reports this value, not
     * mCurPlayerTime.
     */
    private int mCurrentProgress;

    /**
     * Appended to the item's media path to form the file handed to the audio service and returned
     * by getMediaPath.
     */
    private String mMediaName = "/index.hjmp3";

    /**
     * Set after parsing; the last page index is mPageCount - 1, which is where automatic page
     * turning stops.
     */
    private int mPageCount;

    /**
     * The item now playing; the next-item task replaces it on a background thread before the new
     * media is loaded.
     */
    protected OCSItemEntity curOCSItemEntity;

    /**
     * Non-null only while a timed pause counts down; while it is set, onHandleMessage does nothing
     * and turns the ticks off.
     */
    private CountDownTimer mTimer;

    /**
     * Lowered by setCurPageItem for page changes made by code, so onPageSelected does not seek
     * back to the start of the page.
     */
    private boolean mPageFromUser = true;

    /**
     * Starts at -100 so that the first tick, even at position 0, differs from it and runs the page
     * animation.
     */
    private int mLastAnimProgress = -100;

    /**
     * Gates both the tick messages and the real play time count. It is false while paused, after
     * completion, and during dialogs or pause points.
     */
    private boolean mCanSendMessage = true;

    /**
     * Set when the timer map gives 0 for the current second; the player then stays paused until
     * play is pressed or the page changes, both of which call cancelPause.
     */
    private boolean hasPause;

    private PlayerReceiver mPlayerReceiver;

    /**
     * Created on first use and reused for later completions.
     */
    private StudyCompleteDialog mCompleteDialog;

    private Context mContext;

    /**
     * Set by setCompleteStatus. While it is true, pressing play first rewinds to 0 and the first
     * page.
     */
    private boolean isMediaCompleted;

    private Timer mOCSPlayerTimer;

    /**
     * Saved exit position in milliseconds, read from the user's play data.
     */
    private int mLastPlayPosition;

    /**
     * Saved exit page index; 0 is treated as unknown, and the page is then derived from the saved
     * time.
     */
    private int mLastPlayPageIndex;

    /**
     * Shown when a seek would skip an unanswered page. While it is showing, onHandleMessage stops
     * ticks and releasing the seek bar does not resume audio.
     */
    private QuestionAlertDialog mClassAlertDialog;

    /**
     * The next-lesson prompt; the showing check keeps a second completion from opening another
     * prompt over it.
     */
    private QuestionAlertDialog continueDialog;

    /**
     * Read from the launching intent and may be null; every call through it is null-checked.
     */
    private OCSPlayerCallback mOCSPlayerCallback;

    /**
     * For video, only the first playing tick reads the real position; later ticks add 1000 ms to
     * it.
     */
    private boolean isFirstStart  = true;

    /**
     * Set in finish; the ticker then returns without scheduling its next run.
     */
    private boolean mTickerStopped = false;

    /**
     * True once the service has connected; cleared while a course or the next item is loading.
     */
    protected boolean isPlayerPrepared = false;

	/**
	 * Read from the application's manifest meta-data key isTV and false when missing. It is passed
	 * to the parser and limits the home-key handling to TV builds.
	 */
	private boolean isTV = false;

    //事件广播接收者
    private HomeReceiver homeReceiver = new HomeReceiver();

    //设置定时器用来更新播放时间
    Handler mTimeHandler = new Handler();
    //设置计时任务
    Runnable mTicker = null;


    /**
     * 进度条监听器
     */
    private SeekBar.OnSeekBarChangeListener mListener = new SeekBar.OnSeekBarChangeListener()
    {
        // Only moves made by the user seek here; the progress callback below fires for every
        // change.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if (fromUser)
            {
                // A drag to the very end counts as completion rather than a seek; for example,
                // with mDuration 300000 and progress 300000, setCompleteStatus runs and may offer
                // the next item.
                if (progress == mDuration)
                {
                    setCompleteStatus();
                }
                else
                {
                    // Dragging back from the end clears the completed state, so play no longer
                    // rewinds to 0.
                    if (isMediaCompleted)
                    {
                        isMediaCompleted = false;
                    }
                    seekTo(progress, fromUser);
                }
            }

            //进度条变化回调
            if (mOCSPlayerCallback != null)
            {
                // For user drags, mCurPlayerTime was already updated by seekTo above, so the
                // callback gets the new time.
                mOCSPlayerCallback.onProgressChanged(curOCSItemEntity, mCurPlayerTime, mDuration);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            // Playback is paused while dragging and resumed on release, unless the seek is refused
            // and the question dialog shows; the position at touch start is kept for the seek
            // callback and as the place to snap back to if the seek is refused.
            pauseAudio();
            mOriginalProgress = seekBar.getProgress();
        }

        // Reports the from and to positions, then lets userSeekTo decide whether the target page
        // may be reached.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            //seek回调
            if (mOCSPlayerCallback != null)
            {
                // mOriginalProgress is the bar position at touch start; for example, a drag from
                // 60000 to 150000 reports those two values.
                mOCSPlayerCallback.onSeek(curOCSItemEntity, mOriginalProgress, seekBar.getProgress(), mDuration);
            }

            userSeekTo(seekBar.getProgress());
            // If userSeekTo refused the seek, the dialog is now showing, and resuming would play
            // on past the blocked page.
            if (mClassAlertDialog == null || !mClassAlertDialog.isShowing())
            {
                resumeAudio();
            }
        }
    };

    /**
     * Sets mCurPlayerTime before seeking so the next tick and the handler work from the new time,
     * including for video, where the ticker only adds to this value. A user seek already moved the
     * bar, so only the time label is updated; a seek made by code moves the bar itself.
     */
    protected void seekTo(int progress, boolean fromUser)
    {
        //seekTo后的毫秒值
        mCurPlayerTime = progress;
        mOCSPlayerAudioService.seekTo(progress);
        if (fromUser)
        {
            mPlayerControlPane.updateCurrentTime(progress);
        }
        else
        {
            mPlayerControlPane.updateSeekBarTo(progress);
        }
    }

    /**
     * Seeks and moves the bar, then applies the page check. If that check refuses, the bar snaps
     * back to mOriginalProgress, the last touch-start position, not to this progress.
     */
    protected void setSeekTime(int progress)
    {
        //首先seek到那一时刻，其次是重置page，或者是保持page页
        seekTo(progress, false);
        // 用户seek
        userSeekTo(progress);
    }

    /** 关闭广播 **/
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {

        // Any component can close the player by broadcasting ACTION_CLOSE; the receiver is
        // registered in onCreate.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (ACTION_CLOSE.equals(action))
            {
                OCSPlayerActivity.this.finish();
            }
        }
    };

    /**
     * Click handler given to the top bar; it closes the player.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            OCSPlayerActivity.this.finish();
        }
    };

    /** 播放/暂停 ***/
    private PlayerControlPane.IControlClick mIControlClick = new PlayerControlPane.IControlClick()
    {
        // Play after completion first rewinds to 0 and page 0. Any timed or open-ended pause is
        // also ended, because either one would otherwise keep onHandleMessage from running.
        @Override
        public void onClickPlay()
        {
            if (isMediaCompleted)
            {
                resetAudio();
            }
            resumeAudio();

            if (mTimer != null)
            {
                cancelTimer();
            }
            if (hasPause)
            {
                cancelPause();
            }
        }

        @Override
        public void onClickPause()
        {
            pauseAudio();
        }
    };

    private ServiceConnection mServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {

        }

        // Keeps the service and shares it with the model, then starts the media. The phone and
        // capture receiver is registered only once a service exists, and the player is marked
        // prepared last.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            OCSPlayerAudioService.ServiceBinder serviceBinder = (OCSPlayerAudioService.ServiceBinder)service;
            mOCSPlayerAudioService = serviceBinder.getService();
            OCSPlayerModel.getInstance().setOCSPlayerAudioService(mOCSPlayerAudioService);
            initAudio();
            registerReceiver();
            isPlayerPrepared = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A manifest without meta-data makes getBoolean throw here; the exception is swallowed and
        // isTV stays false.
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            isTV = appInfo.metaData.getBoolean("isTV", false);
        } catch (Exception e) {

        }

        // requestWindowFeature must run before setContentView, so this order has to stay.
        setScreenConfig();
        setupContentView();
        mContext = this;
        curOCSItemEntity = OCSPlayerModel.getInstance().getCurrentOCSItem();
        // With no current item in the model there is nothing to play, so the screen closes at
        // once.
        if (curOCSItemEntity == null)
        {
            finish();
        }
        else
        {
            try
            {
                // initViews reads the callback from the intent, so it must run before onOpen is
                // reported; any failure while setting up the views closes the screen.
                initViews();
                setupExtendViews();
                loadingXMLDataBackground();

                //打开OCSPlayer回调
                if (mOCSPlayerCallback != null)
                {
                    mOCSPlayerCallback.onOpen(curOCSItemEntity);
                }
            }
            catch (Exception e)
            {
                finish();
                return;
            }

            // 注册Home键广播接收
            homeReceiver.setHomeListener(OCSPlayerActivity.this);
            // Registration failures are ignored; onDestroy likewise ignores a failed unregister.
            try {
                registerReceiver(homeReceiver, HomeReceiver.filterHome);
            }catch (Exception e) {

            }

            try
            {
                registerReceiver(mBroadcastReceiver, new IntentFilter(ACTION_CLOSE));
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * 设置自定义布局
     */
    protected void setupContentView()
    {
        // Subclasses may swap the layout, but it must still contain every id that initViews looks
        // up.
        setContentView(R.layout.ocs_player_main_container);
    }

    /**
     * 初始化扩展的view
     */
    protected void setupExtendViews()
    {

    }

    /**
     * For subclasses, typically from setupExtendViews; the control pane exists only after
     * initViews has run.
     */
    protected void setupExtendBottomBar(View view, LinearLayout.LayoutParams params)
    {
        mPlayerControlPane.setExtendBottomBar(view, params);
    }

    /**
     * Same as setupExtendBottomBar, but for the top bar pane.
     */
    protected void setupExtendTopBar(View view, LinearLayout.LayoutParams params)
    {
        mPlayerTopBarPane.setExtendTopBar(view, params);
    }

    /**
     * The adapter is null until the media is prepared, so the first resume skips the refresh.
     */
    @Override
    protected void onResume()
    {
        if (mOCSPagerAdapter != null)
        {
            mOCSPagerAdapter.notifyDataSetChanged();
        }
        super.onResume();
        BIUtils.onResume(this);
    }

    @Override
    protected void onPause()
    {
        BIUtils.onPause(this);
        super.onPause();
    }

    /**
     * Saves progress and reports closing with the total real play time. It then stops messages,
     * timers and audio and releases the shared models. Each unbind or unregister has its own try
     * block, so one failure does not skip the rest before super.finish.
     */
    @Override
    public void finish() {
        try {
            LogUtils.e("finish the OCSPlayerActivity=====");
            // Stops the ticker first so no tick runs against the models being released below.
            mTickerStopped = true;
            if (mPlayerControlPane != null)
            {
                OCSPlayerModel.getInstance().saveUserPlayData(mPlayerControlPane.getCurrentSeekBarProgress());
            }
            //退出开课，回调
            if (mOCSPlayerCallback != null)
            {
                mOCSPlayerCallback.onClose(curOCSItemEntity, mDuration, OCSPlayerModel.getInstance().getRealPlayTime());
            }

            if (mHandler != null)
            {
                // A null token drops every pending tick message and the delayed page turns posted
                // by notifyCommand.
                mHandler.removeCallbacksAndMessages(null);
            }

            if (mTimer != null)
            {
                cancelTimer();
            }
            if (mOCSPlayerAudioService != null)
            {
                mOCSPlayerAudioService.releaseAudio();
            }

            if (mOCSPlayerTimer != null)
            {
                mOCSPlayerTimer.cancel();
            }

            mCanSendMessage = false;
            //停止timer任务
            mTickerStopped = true;
            // These singletons are set up again by the next player session through initModel and
            // the parser's init.
            OCSPlayerJsonUtils.getInstance().release();
            AnswerModel.getInstance().release();
            OCSPlayerModel.getInstance().release();
        }
        catch (Exception e)
        {
            // If cleanup threw partway through, the audio is still released so playback does not
            // outlive the screen.
            if (mOCSPlayerAudioService != null)
            {
                mOCSPlayerAudioService.releaseAudio();
            }
            LogUtils.e("onDestroy Excption" + e.toString());
        }
        try
        {
            // Throws when the service was never bound, for example when parsing failed; the
            // exception is caught and logged.
            unbindService(mServiceConnection);
        }
        catch (Exception e)
        {
            LogUtils.e("unbindService(mServiceConnection) Exception" + e.toString());
        }

        try
        {
            // This receiver is unregistered again in onDestroy; that second attempt throws and is
            // ignored.
            unregisterReceiver(mBroadcastReceiver);
        }
        catch (Exception e)
        {
            LogUtils.e("unregisterReceiver(mBroadcastReceiver) Exception:" + e.toString());
        }

        try
        {
            // mPlayerReceiver is null when the service never connected, and that case ends in the
            // catch.
            unregisterReceiver(mPlayerReceiver);
        }
        catch (Exception e)
        {
            LogUtils.e("unregisterReceiver(mPlayerReceiver) Exception:" + e.toString());
        }
        super.finish();
    }

    @Override
    protected void onDestroy()
    {
        try {
            // The home receiver is unregistered only here, not in finish, so home presses are
            // still heard until the screen is destroyed.
            unregisterReceiver(homeReceiver);
        } catch (Exception e) {

        }

        try
        {
            unregisterReceiver(mBroadcastReceiver);
        }
        catch (Exception e)
        {
        }

        super.onDestroy();
    }

    /**
     * Gives the service the media file and the video flag, and routes media completion to
     * setCompleteStatus. Audio items start playing and build the pages at once; for video, this
     * method does not call initUIAfterMediaPlayerPrepare, which is public for another caller.
     */
    private void initAudio()
    {
        // 媒体类型5为视频
        mOCSPlayerAudioService.setAudioContent(this, curOCSItemEntity.mMediaPath + mMediaName, curOCSItemEntity.mMediaType == OCSItemEntity.MEDIA_TYPE_VIDEO, new MediaProxy.MediaProxyListener()
        {
            @Override
            public void onCompletion()
            {
                OCSPlayerActivity.this.setCompleteStatus();
            }
        });
        if (curOCSItemEntity.mMediaType != OCSItemEntity.MEDIA_TYPE_VIDEO)
        {
            resumeAudio();
            initUIAfterMediaPlayerPrepare();
        }
    }


    /**
     * Builds the pages, restores the saved place and starts the ticker. For example, with saved
     * page 0 and saved time 95000, the page comes from second 95. The seek then goes to the saved
     * time if it lies past the saved page's start, and otherwise to that start; for instance, page
     * 3 starting at 120 s with a saved time of 100000 seeks to 120000.
     */
    public void initUIAfterMediaPlayerPrepare() {
        mLoadingLayout.setVisibility(View.GONE);
        mOCSViewPager.setVisibility(View.VISIBLE);
        // 页面命令接口设置
        BasePageView.setNotifyCommandListener(this);

        // Set again here so the model holds the service after the next item is loaded as well.
        OCSPlayerModel.getInstance().setOCSPlayerAudioService(mOCSPlayerAudioService);

        mOCSPagerAdapter = new OCSPagerAdapter(this, mPageCount, String.valueOf(curOCSItemEntity.mLessonID));
        mOCSViewPager.setAdapter(mOCSPagerAdapter);

        // Must exist before startTimer, because the ticker sends its messages through it.
        mHandler = new WeakReferenceHandler(this);

        mDuration = mOCSPlayerAudioService.getDuration();

        mPlayerControlPane.setSeekBarMax(mDuration);
        mLastPlayPosition = AnswerModel.getInstance().getOCSUserPlayData().getExitTimeInMills();
        mLastPlayPageIndex = AnswerModel.getInstance().getOCSUserPlayData().getExitPageNO();
        // An exit page of 0 is treated as unknown, so the page is looked up from the saved seconds
        // instead.
        if (mLastPlayPageIndex == 0)
        {
            setCurPageItem(OCSPlayerModel.getInstance().getPageIdBySec(mLastPlayPosition / 1000), false);
        }
        else
        {
            setCurPageItem(mLastPlayPageIndex, false);
        }

        if (mLastPlayPosition > OCSPlayerModel.getInstance().getPageTimePosition(mLastPlayPageIndex) * 1000)
        {
            seekTo(mLastPlayPosition, true);
        }
        else
        {
            seekTo(OCSPlayerModel.getInstance().getPageTimePosition(mLastPlayPageIndex) * 1000, true);
        }

        // Restoring onto a pause page keeps the player paused, as if the page had been reached
        // during playback.
        if (OCSPlayerModel.getInstance().isPausePage(mLastPlayPageIndex))
        {
            //答题暂停
            pauseAudio();
        }

        // Creates the ticker only on the first call; for later items the running ticker carries
        // on.
        startTimer();
    }

    /**
     * Uses the platform FragmentManager, not the support one, which is why API 11 is required;
     * each call replaces whatever fragment the container held before.
     */
    @TargetApi(11)
    public void addBtnOneEvent(Fragment fragment)
    {

        mContainer.setVisibility(View.VISIBLE);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frg_container, fragment);
        transaction.commit();
    }

    private void loadingXMLDataBackground()
    {
        // The pager stays hidden until initUIAfterMediaPlayerPrepare has built its adapter.
        mOCSViewPager.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);

        isPlayerPrepared = false;
        // Parsing runs off the main thread; a zero result binds the audio service, a non-zero
        // one (ERROR_BAD_SOURCE if parsing threw) closes the activity with an error.
        TaskScheduler.execute(new TaskScheduler.Task<Object, Integer>(null)
        {
            @Override
            protected Integer onDoInBackground(Object param)
            {
                int ret = 0;
                try
                {
                    ret = OCSPlayerJsonUtils.getInstance().init(curOCSItemEntity.mMediaPath, isTV);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    ret = OCSPlayer.ERROR_BAD_SOURCE;
                }
                return ret;
            }

            @Override
            protected void onPostExecuteForeground(Integer ret)
            {
                // On success the models are set up and the service is bound. onServiceConnected
                // arrives later on the main thread, so mPageCount is set here before
                // initUIAfterMediaPlayerPrepare reads it.
                if (ret == 0)
                {
                    try
                    {
                        initModel();
                        initAudioService();
                        mPageCount = OCSPlayerJsonUtils.getInstance().getPageCount();
                        // Shows the current page number against the new page count; exceptions in
                        // this block are printed and the screen stays open.
                        mPlayerControlPane.refreshPagePanel(mOCSViewPager.getCurrentItem() + 1, mPageCount);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    if (mOCSPlayerCallback != null)
                    {
                        mOCSPlayerCallback.onError(curOCSItemEntity, ret, "解析课件失败");
                    }
                    OCSPlayerActivity.this.finish();
                }
            }
        });
    }

    /**
     * The answer model is set up before the player model; both are released again in finish.
     */
    private void initModel()
    {
        AnswerModel.getInstance().init();
        OCSPlayerModel.getInstance().init();
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed; the result arrives in mServiceConnection, and
     * the service is unbound in finish.
     */
    private void initAudioService()
    {
        Intent audioIntent = new Intent(OCSPlayerActivity.this, OCSPlayerAudioService.class);
        bindService(audioIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    private void initViews()
    {
        mContainer = (LinearLayout)findViewById(R.id.frg_container);
        mLoadingLayout = (LinearLayout)findViewById(R.id.loadingLayout);
        mOCSViewPager = (OCSViewPager)findViewById(R.id.pager_mainpage_container);
        mTimerProgressBar = (ProgressBar)findViewById(R.id.timer_progress_bar);

        // Both extras may be absent; the callback is then null, and the UI config is passed to
        // both panes as it is.
        mOCSPlayerCallback = (OCSPlayerCallback) getIntent().getSerializableExtra(Constant.INTENT_KEY_CALLBACK);
        OCSPlayerUIConfig ocsPlayerUIConfig = (OCSPlayerUIConfig) getIntent().getSerializableExtra(Constant.INTENT_KEY_CONFIG_CALLBACK);


        mPlayerControlPane = new PlayerControlPane(this, mListener, mIControlClick, this, ocsPlayerUIConfig);
        LinearLayout controlPaneContainer = (LinearLayout)findViewById(R.id.control_pane_container);
        controlPaneContainer.addView(mPlayerControlPane);

        mPlayerTopBarPane = new PlayerTopBarPane(this, mOnClickListener, this, ocsPlayerUIConfig);
        mPlayerTopBarPane.refreshTitle(curOCSItemEntity.mLessonName);
        LinearLayout topBarPaneContainer = (LinearLayout)findViewById(R.id.topbar_pane_container);
        topBarPaneContainer.addView(mPlayerTopBarPane);
        mPlayerTopBarPane.show();
        mPlayerControlPane.show();

        mOCSViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            // Pause pages pause playback and hide both bars. When a user lands on a normal page,
            // the player seeks to that page's start (for example, a page starting at 45 s seeks to
            // 45000) and restores the play state saved before the pause page: 1 resumes, 2 stays
            // paused, and either one resets the state to 0.
            @Override
            public void onPageSelected(int pagePosition)
            {
                OCSPlayerModel.getInstance().setCurPagePostion(pagePosition);
                // Moving off the last page clears completion, so pressing play does not rewind to
                // the start.
                if (pagePosition < mPageCount - 1 && isMediaCompleted)
                {
                    isMediaCompleted = false;
                }
                if (OCSPlayerModel.getInstance().isPausePage(pagePosition))
                {
                    // 播放器状态：0 初始，1 播放，2 暂停
                    if (OCSPlayerModel.getInstance().getPlayerStateBeforePausePage() == 0)
                    {
                        // The state is recorded only when the page is not flanked by pause pages
                        // on both sides, so a run of pause pages keeps the state saved before its
                        // first page.
                        if (!OCSPlayerModel.getInstance().isPausePage(pagePosition - 1) || !OCSPlayerModel.getInstance().isPausePage(pagePosition + 1))
                        {
                            int playerState = OCSPlayerActivity.this.mOCSPlayerAudioService.isPlaying() ? 1 : 2;
                            OCSPlayerModel.getInstance().setPlayerStateBeforePausePage(playerState);
                        }
                    }
                    pauseAudio();
                    mPlayerTopBarPane.hide();
                    mPlayerControlPane.hide();
                }
                // Page changes made by code keep the current position; only user page changes jump
                // to the page start.
                if (mPageFromUser && !OCSPlayerModel.getInstance().isPausePage(pagePosition))
                {
                    mCurPlayerTime = OCSPlayerModel.getInstance().getPageTimePosition(pagePosition) * 1000;
                    mOCSPlayerAudioService.seekTo(mCurPlayerTime);
                    // While ticks are off, nothing else moves the bar, so it is updated here.
                    if (!mCanSendMessage)
                    {
                        mPlayerControlPane.updateSeekBarTo(mCurPlayerTime);
                    }
                    if (OCSPlayerModel.getInstance().getPlayerStateBeforePausePage() == 1)
                    {
                        resumeAudio();
                        OCSPlayerModel.getInstance().setPlayerStateBeforePausePage(0);
                    }
                    else if (OCSPlayerModel.getInstance().getPlayerStateBeforePausePage() == 2)
                    {
                        pauseAudio();
                        OCSPlayerModel.getInstance().setPlayerStateBeforePausePage(0);
                    }
                }

                // Any page change ends a timed or open-ended pause and turns ticks back on.
                if (mTimer != null)
                {
                    cancelTimer();
                }
                if (hasPause)
                {
                    cancelPause();
                }
                mPlayerControlPane.refreshPageNO(pagePosition + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

    }

    /**
     * Converts milliseconds to whole seconds to find the page; for example, 125400 becomes second
     * 125. If the page may be reached, it is selected without a second seek. If not, the bar snaps
     * back to the touch-start position, the play state is saved, audio pauses and the question
     * dialog opens.
     */
    private void userSeekTo(int progress)
    {
        int pageId = OCSPlayerModel.getInstance().getPageIdBySec(progress / 1000);
        if (AnswerModel.getInstance().canPassPagePos(pageId))
        {
            setCurPageItem(pageId, false);
            // When ticks are off, the time label would otherwise keep showing the old time.
            if (!mCanSendMessage)
            {
                mPlayerControlPane.updateCurrentTime(progress);
            }
        }
        else
        {
            // Copied to a local so the dialog's buttons keep this value even after later touches
            // change the field.
            final int originalProgress = mOriginalProgress;
            mPlayerControlPane.updateSeekBarTo(mOriginalProgress);
            OCSPlayerModel.getInstance().setPlayerStateBeforePausePage(mOCSPlayerAudioService.isPlaying() ? 1 : 2);
            pauseAudio();
            showQuestionAlertDialog(originalProgress);
        }
    }

    /**
     * The dialog is built once, but both buttons are re-bound on each call so they use the latest
     * originalProgress. Both buttons return to the original position and turn ticks back on.
     */
    private void showQuestionAlertDialog(final int originalProgress)
    {
        if (mClassAlertDialog == null)
        {
            mClassAlertDialog = new QuestionAlertDialog(this);
            mClassAlertDialog.setMessage("开始做题");
            mClassAlertDialog.setMessageTextSize(15f);
            mClassAlertDialog.setCancelable(false);
        }

        mClassAlertDialog.setLeftButton("开始", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mClassAlertDialog.dismiss();
                // Starting the questions returns to the original time and opens the earliest
                // unpassed page without resuming the audio.
                mPlayerControlPane.updateSeekBarTo(originalProgress);
                mCurPlayerTime = originalProgress;
                mOCSPlayerAudioService.seekTo(originalProgress);
                int latelyUnpassPage = AnswerModel.getInstance().getLatelyUnpassPagePos();
                setCurPageItem(latelyUnpassPage, false);
                mCanSendMessage = true;
            }
        });

        mClassAlertDialog.setRightButton("继续学习", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Continuing returns to where the drag began and resumes playback.
                mCurPlayerTime = originalProgress;
                mClassAlertDialog.dismiss();
                mPlayerControlPane.updateSeekBarTo(originalProgress);
                mOCSPlayerAudioService.seekTo(originalProgress);
                resumeAudio();
                mCanSendMessage = true;
            }
        });

        mClassAlertDialog.show();

    }

    /**
     * The page index is captured before the move so analytics logs the page the user left; being a
     * user move, onPageSelected seeks to the new page's start.
     */
    public void goNextPage()
    {
        int page = mOCSViewPager.getCurrentItem();
        setCurPageItem(mOCSViewPager.getCurrentItem() + 1, true);

        BIUtils.biClickPlayerPageNext(this, page, curOCSItemEntity.mClassID, curOCSItemEntity.mLessonID);
    }

    /**
     * Mirrors goNextPage in the other direction.
     */
    public void goPrePage()
    {
        int page = mOCSViewPager.getCurrentItem();
        setCurPageItem(mOCSViewPager.getCurrentItem() - 1, true);

        BIUtils.biClickPlayerPagePrior(this, page, curOCSItemEntity.mClassID, curOCSItemEntity.mLessonID);
    }

    /**
     * Ticks are turned off first, so the handler does not move the bar or pages while paused. The
     * callback gets mCurrentProgress, the last position the handler saw.
     */
    public void pauseAudio()
    {
        mCanSendMessage = false;

        if (mOCSPlayerAudioService != null)
        {
            mOCSPlayerAudioService.pauseAudio();
        }
        mPlayerControlPane.changeBtnPlayToPauseState();

        //暂停回调
        if (mOCSPlayerCallback != null)
        {
            mOCSPlayerCallback.onPause(curOCSItemEntity, mCurrentProgress, mDuration);
        }
    }

    /**
     * startAudio runs on a new thread and any exception from it is dropped. The button, the tick
     * flag and the callback are updated at once, without waiting for playback to start.
     */
    public void resumeAudio()
    {
        isMediaCompleted = false;
        if (mOCSPlayerAudioService != null)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        mOCSPlayerAudioService.startAudio();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }).start();
        }
        mPlayerControlPane.changeBtnPlayToPlayState();
        mCanSendMessage = true;

        //播放回调
        if (mOCSPlayerCallback != null)
        {
            mOCSPlayerCallback.onPlay(curOCSItemEntity, mDuration);
        }
    }

    private void setScreenConfig()
    {
        // 去掉标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full screen plus the landscape lock; keeping the screen on depends on the static config.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 设置屏幕显示方向
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // 屏幕是否保持常亮
        if (OCSPlayerConfig.SCREEN_ALWAYS_ON)
        {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Handles one tick: it stops when a pause, countdown or dialog is active, then updates the bar
     * and animation. For video it then checks for the end of the media. On normal pages it finally
     * handles automatic page turning and timed pauses.
     */
    @Override
    public void onHandleMessage(Message msg)
    {
        try
        {
            if (mOCSPlayerAudioService != null)
            {
                // Returning with ticks off stops further messages until play, a page change or the
                // end of a countdown turns them back on.
                if (hasPause || mTimer != null || (mClassAlertDialog != null && mClassAlertDialog.isShowing()))
                {
                    mCanSendMessage = false;
                    return;
                }

                mCurrentProgress = mCurPlayerTime;
                mPlayerControlPane.updateSeekBarTo(mCurrentProgress);

                //程序调用seekto的时候animation已经在设置了，这个mLastAnimProgress就是提供一个没有设置过的power给后期list判断
                if (mLastAnimProgress != mCurrentProgress)
                {
                    // Each position is animated once; an unchanged position, for example while
                    // paused, does not run the animation again.
                    mOCSPagerAdapter.execAnimation(mCurrentProgress);
                    mLastAnimProgress = mCurrentProgress;
                }

                // Video time is estimated by adding 1000 per tick, so reaching the duration is
                // treated as the end of the media.
                if (curOCSItemEntity.mMediaType == OCSItemEntity.MEDIA_TYPE_VIDEO && mCurPlayerTime >= mDuration)
                {
                    setCompleteStatus();
                }
                int pageID = mOCSViewPager.getCurrentItem();
                // Pause pages neither turn automatically nor start timers.
                if (OCSPlayerModel.getInstance().isPausePage(pageID))
                {
                    return;
                }
                // The list entry for the current page is compared, in seconds, as the point where
                // it hands over to the next page. For example, an entry of 60 and progress 60300
                // gives 60 <= 60, so the player moves to the next page, except on the last page.
                if (OCSPlayerModel.getInstance().sTimeStampList.get(pageID) <= mCurrentProgress / 1000 && mPageCount - 1 != pageID)
                {
                    setCurPageItem(pageID + 1, false);
                }
                // The timer map is looked up with a long key in whole seconds. A value of 0 means
                // pause until the user acts; any other value is a countdown in seconds.
                Integer timer = OCSPlayerJsonUtils.getInstance().getTimerMap().get(mCurrentProgress / 1000L);
                if (timer != null)
                {
                    if (timer == 0)
                    {
                        hasPause = true;
                        int playerState = mOCSPlayerAudioService.isPlaying() ? 1 : 2;
                        OCSPlayerModel.getInstance().setPlayerStateBeforePausePage(playerState);
                        pauseAudio();
                    }
                    else
                    {
                        // For example, a value of 5 pauses for 5000 ms; the bar's max becomes 5000
                        // and it is refreshed once a second.
                        doSomethingWhenTimerStart(timer * 1000);
                        mTimer = new CountDownTimer(timer * 1000, 1000)
                        {
                            @Override
                            public void onTick(long millisUntilFinished)
                            {
                                mTimerProgressBar.setProgress((int)millisUntilFinished);
                            }

                            @Override
                            public void onFinish()
                            {
                                // When the countdown ends, the bar is cleared, ticks are turned
                                // back on and playback resumes, whatever state was saved.
                                cancelTimer();
                                resumeAudio();
                            }
                        };
                        mTimer.start();
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Records whether audio was playing so that pause pages can restore it, then pauses and shows
     * the countdown bar with max equal to the pause length in milliseconds.
     */
    private void doSomethingWhenTimerStart(int max)
    {
        int playerState = mOCSPlayerAudioService.isPlaying() ? 1 : 2;
        OCSPlayerModel.getInstance().setPlayerStateBeforePausePage(playerState);
        pauseAudio();

        mTimerProgressBar.setVisibility(View.VISIBLE);
        mTimerProgressBar.setMax(max);
    }

    private void doSomethingWhenTimerFinish()
    {
        mTimerProgressBar.setProgress(0);
        mTimerProgressBar.setMax(0);
        mTimerProgressBar.setVisibility(View.GONE);
    }

    /**
     * Callers check mTimer first, because it is dereferenced here; it turns ticks back on and
     * hides the bar.
     */
    private void cancelTimer()
    {
        mCanSendMessage = true;
        mTimer.cancel();
        mTimer = null;
        doSomethingWhenTimerFinish();
    }

    private void cancelPause()
    {
        mCanSendMessage = true;
        hasPause = false;
    }


    /**
     * Skipped while the screen is closing, since showing a dialog then would fail.
     */
    private void showCompleteDialog()
    {
        if (isFinishing())
        {
            return ;
        }
        if (mCompleteDialog == null)
        {
            mCompleteDialog = new StudyCompleteDialog(this);
        }
        mCompleteDialog.show();
    }

    private void startTimer()
    {
        if (mTicker == null)
        {
            mTicker = new Runnable()
            {
                public void run()
                {
                    // Once finish has run, the ticker stops rescheduling itself.
                    if (mTickerStopped)
                    {
                        return;
                    }
                    // The position is read only while playing; while paused the tick still runs
                    // and reschedules itself.
                    if (mOCSPlayerAudioService.isPlaying())
                    {
                        //因为视频播放的时候累加的时间并不准确，所以重新从MediaPlayer中获取，
                        // 第一次的时候获取之后就会和音频的时间同步，但是可能与实际时长存在1秒内的误差
                        if (OCSPlayerModel.getInstance().getCurrentOCSItem() != null
                            && OCSPlayerModel.getInstance().getCurrentOCSItem().mMediaType == OCSItemEntity.MEDIA_TYPE_VIDEO)
                        {
                            // For video, the first playing tick syncs with the player and later
                            // ticks add 1000. The estimate can differ from the real position by up
                            // to a second.
                            if (isFirstStart)
                            {
                                mCurPlayerTime = mOCSPlayerAudioService.getCurrentProgress();
                                isFirstStart = false;
                            }
                            else
                            {
                                mCurPlayerTime = mCurPlayerTime + 1000;
                            }
                        }
                        else
                        {
                            mCurPlayerTime = mOCSPlayerAudioService.getCurrentProgress();
                        }

                    }
                    if (mCanSendMessage)
                    {
                        mHandler.sendEmptyMessage(0);
                        // Real play time grows by 1000 for each tick that is allowed to send a
                        // message, not by wall-clock time.
                        mRealPlayTime = mRealPlayTime + 1000;
                        OCSPlayerModel.getInstance().setRealPlayTime(mRealPlayTime);
                    }
                    // Aligns the next run to the next whole second of uptime. For example, 12345
                    // gives 12345 + 655 = 13000, and exactly 13000 gives 14000.
                    long millisNow = SystemClock.uptimeMillis();
                    long nextTickMillis = millisNow + (1000 - millisNow % 1000);
                    mTimeHandler.postAtTime(mTicker, nextTickMillis);
                }
            };
            // The first run is on a new thread. Every later run is posted to mTimeHandler, which
            // was created with the activity and so runs on the main thread.
            new Thread(mTicker).start();
        }
    }

    /**
     * Used by both replay after completion and relearn: it seeks to 0 and moves the bar, then
     * shows page 0 without a further seek.
     */
    private void resetAudio()
    {
        seekTo(0, false);
        setCurPageItem(0, false);
    }

    /**
     * Marks the media as complete and turns ticks off. It seeks to the full duration, shows the
     * play button and jumps to the last page if not already there. It then pauses if still
     * playing, saves progress and reports completion before possibly offering the next item.
     */
    private void setCompleteStatus()
    {
        isMediaCompleted = true;
        mCanSendMessage = false;
        seekTo(mOCSPlayerAudioService.getDuration(), false);
        mPlayerControlPane.changeBtnPlayToPauseState();
        if (mPageCount - 1 != mOCSViewPager.getCurrentItem())
        {
            // The last page is taken from the adapter's count, not from mPageCount.
            setCurPageItem(mOCSPagerAdapter.getCount() - 1, false);
        }
        if (mOCSPlayerAudioService.isPlaying())
        {
            mOCSPlayerAudioService.pauseAudio();

        }
        OCSPlayerModel.getInstance().saveUserPlayData(mPlayerControlPane.getCurrentSeekBarProgress());

        //完成回调
        if (mOCSPlayerCallback != null)
        {
            mOCSPlayerCallback.onComplete(curOCSItemEntity, mDuration);
        }

        playNextOCSItem();
    }


    /**
     * The flag is lowered only for the length of the setCurrentItem call, so it affects only a
     * page-selected callback that arrives during that call. Any exception, for example from a bad
     * index, is swallowed.
     */
    private void setCurPageItem(int pageIndex, boolean isFromUser)
    {
        try
        {
            mPageFromUser = isFromUser;
            mOCSViewPager.setCurrentItem(pageIndex);
            mPageFromUser = true;
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Commands come from pages through BasePageView. ret and o carry per-command data: for
     * example, ret[0] chooses pause or resume, the three scores come in ret[0..2], and o is the
     * layout that receives the video surface.
     */
    @Override
    public void notifyCommand(int cmd, int[] ret, Object o)
    {
        switch (cmd)
        {
            case Constant.COMMAND_CONTROL_PANE_TOGGLE:
                // 切换控制栏显示
                mPlayerControlPane.togglePane();
                mPlayerTopBarPane.togglePane();
                break;
            case Constant.COMMAND_CONTROL_CONTROL_PANE:
                // 显示控制栏
                mPlayerTopBarPane.show();
                mPlayerControlPane.show();
                break;

            case Constant.COMMAND_CONTROL_STUDY_COMPLETED:
                // Completion of study is also stored in the play data, which finish saves.
                showCompleteDialog();

                //完成学习反馈回调
                if (mOCSPlayerCallback != null)
                {
                    mOCSPlayerCallback.onCompleteLearning(curOCSItemEntity);
                }

                AnswerModel.getInstance().getOCSUserPlayData().setIsStudyCompleted(true);
                break;
            case Constant.COMMAND_CONTROL_PLAY_INSIDE_VIDEO:
                // 暂停或继续播放
                if (ret[0] == 0)
                {
                    pauseAudio();
                }
                else
                {
                    resumeAudio();
                }
                break;
            case Constant.COMMAND_CONTROL_PLAY_ANSWER_COMPLETE:
                // 延时翻到下一页
                int delay = 1500;
                // The page turns after 1500 ms by default, or at once when ret[0] is 0. It turns
                // only if the page is unchanged when the delay ends, so a manual page change in
                // the meantime leaves the page alone.
                if (ret != null && ret[0] == 0)
                {
                    delay = 0;
                }
                final int pagePre = mOCSViewPager.getCurrentItem();
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        int pageNow = mOCSViewPager.getCurrentItem();
                        if (pagePre == pageNow)
                        {
                            setCurPageItem(pageNow + 1, true);
                        }
                    }
                }, delay);

                break;
            case Constant.COMMAND_CONTROL_PLAY_SUBMIT:
                int scoreTeacher = ret[0];
                int scoreContent = ret[1];
                int scoreDesign = ret[2];
                //总结页评分反馈给使用者
                if (mOCSPlayerCallback != null)
                {
                    mOCSPlayerCallback.onSubmitSummaryPage(curOCSItemEntity, scoreTeacher, scoreContent, scoreDesign);
                }
                break;

            case Constant.COMMAND_CONTROL_VIDEOMARK_RESUMED:
                // 把视频的SurfaceView移到新容器中
                if (mOCSPlayerAudioService != null && mOCSPlayerAudioService.getSurfaceView() != null)
                {
                    // The surface is taken out of its old parent, and that parent loses all its
                    // children, before being added to the new layout.
                    if (mOCSPlayerAudioService.getSurfaceView() != null && mOCSPlayerAudioService.getSurfaceView().getParent() != null)
                    {
                        LinearLayout parent = (LinearLayout)mOCSPlayerAudioService.getSurfaceView().getParent();
                        parent.removeAllViews();
                    }
                    ((LinearLayout)o).addView(mOCSPlayerAudioService.getSurfaceView());
                }
                break;

            case Constant.COMMAND_CONTROL_RESTUDY:
                // 重新播放
                resetAudio();
                resumeAudio();
                //reset过后，第一次记录走秒点的时候要以那时为基准
                OCSPlayerModel.getInstance().clearStudyRecord();
                break;
        }
    }

    /**
     * Asks only when another item exists and no prompt is showing. The negative button just closes
     * the prompt; the positive one checks play rights for the next item in the background and, on
     * success, reparses its course data.
     */
    private void playNextOCSItem()
    {
        if (OCSPlayerModel.getInstance().hasNextOCSItem())
        {
            isPlayerPrepared = false;
            if (continueDialog == null || !continueDialog.isShowing())
            {
                continueDialog = DialogUtils.showAlert(mContext, "继续播放下一课？", false, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        continueDialog.dismiss();
                    }
                }, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        continueDialog.dismiss();
                        mOCSViewPager.setVisibility(View.GONE);
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        TaskScheduler.execute(new TaskScheduler.Task<Object, Integer>(null)
                        {
                            @Override
                            protected Integer onDoInBackground(Object param)
                            {
                                // The item is replaced before its rights are checked, so any
                                // failure is reported for the new item.
                                curOCSItemEntity = OCSPlayerModel.getInstance().getNextOCSItem();
                                // A result of 0 means the item may play; any other code skips
                                // parsing and is reported below.
                                int ret = OCSPlayer.instance().checkPlayCode(curOCSItemEntity.mUserID, curOCSItemEntity.mUserToken, curOCSItemEntity.mLessonID, curOCSItemEntity.mMediaPath);
                                if (ret == 0)
                                {
                                    OCSPlayerJsonUtils.getInstance().release();
                                    try
                                    {
                                        ret = OCSPlayerJsonUtils.getInstance().init(curOCSItemEntity.mMediaPath, isTV);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        ret = OCSPlayer.ERROR_BAD_SOURCE;
                                    }
                                    if (ret == 0)
                                    {
                                        // The model is reset only when both the rights check and
                                        // the parse succeed.
                                        OCSPlayerModel.getInstance().reset();
                                    }
                                }
                                return ret;
                            }

                            @Override
                            protected void onPostExecuteForeground(Integer ret)
                            {
                                if (ret == 0)
                                {
                                    // Clears the old position and flags, takes the new page count
                                    // and restarts the media. For audio items, initAudio then
                                    // rebuilds the adapter through initUIAfterMediaPlayerPrepare.
                                    resetDataBeforePlayNext();
                                    mPageCount = OCSPlayerJsonUtils.getInstance().getPageCount();
                                    mOCSPlayerAudioService.releaseAudio();
                                    initAudio();
                                    mPlayerControlPane.refreshPagePanel(mOCSViewPager.getCurrentItem() + 1, mPageCount);
                                    mPlayerTopBarPane.refreshTitle(curOCSItemEntity.mLessonName);
                                }
                                else if (ret == OCSPlayer.ERROR_NO_SOURCE || ret == OCSPlayer.ERROR_BAD_SOURCE)
                                {
                                    //解析课件失败
                                    if (mOCSPlayerCallback != null)
                                    {
                                        // A missing or unreadable course gets the parse-failure
                                        // message; every other non-zero code gets the
                                        // rights-failure message below.
                                        mOCSPlayerCallback.onError(curOCSItemEntity, ret, "解析课件失败");
                                    }
                                    OCSPlayerActivity.this.finish();
                                }
                                else
                                {
                                    if (mOCSPlayerCallback != null)
                                    {
                                        mOCSPlayerCallback.onError(curOCSItemEntity, ret, "权限认证不通过");
                                    }
                                    OCSPlayerActivity.this.finish();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Returns the per-item state to its start values. mPageCount is zeroed here and set again
     * right after by the caller.
     */
    private void resetDataBeforePlayNext()
    {
        mDuration = 0;
        mOriginalProgress = 0;
        mPageFromUser = true;
        mCurrentProgress = 0;
        mPageCount = 0;
        hasPause = false;
        mLastAnimProgress = -100;
        mCurPlayerTime = 0;
        isMediaCompleted = false;
        isFirstStart = true;
        mRealPlayTime = 0;
    }

    /**
     * 注册广播接收
     */
    private void registerReceiver()
    {
        // This no-argument overload is the activity's own; the two-argument call inside is the
        // platform one. The receiver is created once, listens for one app-defined action plus
        // outgoing-call and phone-state broadcasts, and is unregistered in finish.
        if (mPlayerReceiver == null)
        {
            mPlayerReceiver = new PlayerReceiver(OCSPlayerActivity.this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("hujiangclass.action.capture");
            filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
            filter.addAction("android.intent.action.PHONE_STATE");
            registerReceiver(mPlayerReceiver, filter);
        }
    }

    /**
     * Returns whole seconds of the service's position, or 0 when no service is bound.
     */
    protected int getCurrentTime()
    {
        int time = 0;
        if (mOCSPlayerAudioService != null)
        {
            time = mOCSPlayerAudioService.getCurrentProgress() / 1000;
        }
        return time;
    }

    protected boolean isOCSPlaying() {
        boolean isPlaying = false;
        if (null != mOCSPlayerAudioService) {
            isPlaying = mOCSPlayerAudioService.isPlaying();
        }

        return isPlaying;
    }

    /**
     * Reads the current item, so it relies on onCreate having found one.
     */
    public boolean isVideo()
    {
        return curOCSItemEntity.mMediaType == OCSItemEntity.MEDIA_TYPE_VIDEO;
    }

    /**
     * Builds the same path that initAudio hands to the service.
     */
    public String getMediaPath()
    {
        return curOCSItemEntity.mMediaPath + mMediaName;
    }

    public OCSViewPager getViewPager()
    {
        return mOCSViewPager;
    }

    public OCSPagerAdapter getViewPagerAdapter()
    {
        return mOCSPagerAdapter;
    }

    public OCSPlayerAudioService getPlayerProxy()
    {
        return mOCSPlayerAudioService;
    }

    /**
     * True while a posted key action runs; onKeyDown consumes and ignores keys during that time.
     */
    private boolean inProgressing = false;
    /**
     * Time of the last accepted key press, in wall-clock milliseconds.
     */
    private long keytime = 0;

    /**
     * Presses within 500 ms of the last accepted one are consumed and dropped. For example, with
     * keytime 10000, a key at 10400 gives 400 <= 500 and is ignored; ignored presses do not update
     * keytime. Volume and play keys run through posted actions; the left key is consumed, and
     * other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        if(inProgressing || (System.currentTimeMillis()-keytime)<=500)
            return true;
        keytime = System.currentTimeMillis();
        Log.e("LOG", "OCSPlayer onKeyDown");

        boolean res = true;

        switch(keyCode){
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // 左方向键直接消费
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_DPAD_UP:
                // The volume change runs after onKeyDown returns, on this thread's looper, and
                // shows the volume UI with a sound.
                new Handler().post(new Runnable() {
                    public void run() {
                        inProgressing = true;
                        try{
                            AudioManager mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
                            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC
                                    ,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                            BIUtils.biClickPlayerVolUp(OCSPlayerActivity.this, curOCSItemEntity.mClassID, curOCSItemEntity.mLessonID);
                        }catch(Exception e){
                            Log.e("LOG","onKeyUp => err:" + e.getMessage());
                        }
                        inProgressing = false;
                    }

                });
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                new Handler().post(new Runnable() {
                    public void run() {
                        inProgressing = true;
                        try{
                            AudioManager mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
                            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC
                                    ,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                            BIUtils.biClickPlayerVolDown(OCSPlayerActivity.this, curOCSItemEntity.mClassID, curOCSItemEntity.mLessonID);
                        }catch(Exception e){
                            Log.e("LOG","onKeyUp => err:" + e.getMessage());
                        }
                        inProgressing = false;
                    }

                });
                break;
            // Shows both bars, then toggles according to the control pane's own playing flag,
            // using the same paths as the on-screen buttons.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                mPlayerTopBarPane.show();
                mPlayerControlPane.show();
                if(mPlayerControlPane.mIsPlaying){
                    new Handler().post(new Runnable() {
                        public void run() {
                            inProgressing = true;
                            try{
                                mIControlClick.onClickPause();
                                BIUtils.biClickPlayerPause(OCSPlayerActivity.this, curOCSItemEntity.mClassID, curOCSItemEntity.mLessonID);
                            }catch(Exception e){
                                Log.e("LOG","onKeyUp => err:" + e.getMessage());
                            }
                            inProgressing = false;
                        }
                    });
                }else{
                    new Handler().post(new Runnable() {
                        public void run() {
                            inProgressing = true;
                            try{
                                mIControlClick.onClickPlay();
                                BIUtils.biClickPlayerResume(OCSPlayerActivity.this, curOCSItemEntity.mClassID, curOCSItemEntity.mLessonID);
                            }catch(Exception e){
                                Log.e("LOG","onKeyUp => err:" + e.getMessage());
                            }
                            inProgressing = false;
                        }
                    });
                }
                break;

            // Other keys, such as back, keep their default behaviour and return value.
            default:
                res = super.onKeyDown(keyCode, event);
                break;
        }
        return res;
    }

    /**
     * Only on TV builds does home close the player, after telling the application it was paused by
     * home; a failed cast is ignored.
     */
    @Override
    public void onHomeKeyClicked() {
        if (isTV) {
            try {
                ((TVAppInterface)getApplication()).setPausedByHome(true);
            } catch (Exception e) {

            }

            OCSPlayerActivity.this.finish();
        }
    }

    @Override
    public void onRecentAppKeyClicked() {

    }
}

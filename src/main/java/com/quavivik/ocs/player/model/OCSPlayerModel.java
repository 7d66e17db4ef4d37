/*
 * Holds the player state for a list of lesson items: the current item and page, a per-page time
 * table and the pause pages taken from the page JSON, elapsed play time, and two preloaded answer
 * sounds. Callers must set the item list before init(), because calTimeList() and getUserDataKey()
 * read the current item. reset() rebuilds the AnswerModel singleton. isStudyCompleted() combines
 * AnswerModel's quiz progress with play time. saveUserPlayData() copies AnswerModel's score and
 * answers into its play-data object and stores that object as JSON in shared preferences.
 */
package com.quavivik.ocs.player.model;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;

import com.quavivik.OCSRunTime;
import com.quavivik.common.util.JSONUtils;
import com.quavivik.common.util.LogUtils;
import com.quavivik.ocs.R;
import com.quavivik.ocs.player.constant.IndexValue;
import com.quavivik.ocs.player.entity.OCSItemEntity;
import com.quavivik.ocs.player.entity.OCSUserPlayDataDto;
import com.quavivik.ocs.player.media.OCSPlayerAudioService;
import com.quavivik.ocs.player.ui.page.BasePageView;
import com.quavivik.ocs.player.utils.OCSPlayerJsonUtils;
import com.quavivik.ocs.player.utils.SharedPrefUtils;
import com.quavivik.ocs.player.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;

/**
 * Class function
 * OCS播放器 数据Model
 */

public class OCSPlayerModel {

    /**
     * Created lazily by getInstance(), which logs an error each time it has to create one, and
     * cleared by release().
     */
    private static OCSPlayerModel mOCSPlayerModel;
    /**
     * 最小学习时间(毫秒)
     */
    private final static int MIN_STUDY_TIME = 3 * 60 * 1000;

    /**
     * 最大同时最多播放数量
     */
    private static final int SOUND_POOL_MAX_STREAMS = 1;
    /**
     * 当前PageView的model
     */
    private PageViewModel mPageViewModel;
    /**
     * 当前PageView View
     */
    private BasePageView mCurPageView;
    /**
     * 暂停页（卡点页）列表
     */
    private List<Integer> mPausePageIndexList;

    /**
     * 当前OCSItem位置
     */
    private int curOCSItemEntityPos;
    /**
     * 音视频服务
     */
    private OCSPlayerAudioService mOCSPlayerAudioService;
    /**
     * 当前PageView 的位置
     */
    private int curPagePostion;
    /**
     * 播放器上一次的状态
     * 是否在 播放中
     */
    private boolean mPlayerState;
    /**
     * 真实的播放时长
     */
    private int mRealPlayTime;

    /**
     * 音效效果
     */
    private SoundPool sSoundPool;
    /**
     * 错误回答语音加载ID
     */
    private int wrongSoundLoadId;
    /**
     * 正确回答语音加载ID
     */
    private int rightSoundLoadId;
    /**
     * OCSItem对象列表
     */
    private List<OCSItemEntity> mOCSItemEntities;

    /**
     * 每一页的时间戳（秒）
     */
    public List<Integer> sTimeStampList;

    /**
     * 暂停页之前播放器的状态
     */
    private int mPlayerStateBeforePausePage;

    private OCSPlayerModel() {

    }

    public static OCSPlayerModel getInstance() {

        if (mOCSPlayerModel == null) {
            LogUtils.e("mOCSPlayerModel is null");
            mOCSPlayerModel = new OCSPlayerModel();
        }
        return mOCSPlayerModel;
    }

    /**
     * 初始化OCSPlayerModel
     * 1.加载正确、错误声音
     * 2.计算页面时间等信息
     */
    public void init() {
        // With one stream, at most one answer effect plays at a time; both effects are loaded here
        // so playAnswerSound() only triggers the preloaded IDs.
        sSoundPool = new SoundPool(SOUND_POOL_MAX_STREAMS, AudioManager.STREAM_MUSIC, 100);
        rightSoundLoadId = sSoundPool.load(OCSRunTime.instance().getContext(), R.raw.hjplayer_right, 1);
        wrongSoundLoadId = sSoundPool.load(OCSRunTime.instance().getContext(), R.raw.hjplayer_wrong, 1);

        // calTimeList() reads the current item's version, so the item list and position must be
        // set before init().
        calTimeList();
    }

    /**
     * 重置OCSPlayerModel
     */
    public void reset() {
        mPlayerStateBeforePausePage = 0;
        curPagePostion = 0;

        // Emptying the pause list makes isPausePage() report false until calTimeList() runs again;
        // the time table and sounds are kept.
        if (mPausePageIndexList != null) {
            mPausePageIndexList.clear();
        }
        mPlayerState = false;
        mRealPlayTime = 0;

        // release() nulls the AnswerModel singleton, so the next getInstance() builds a new one
        // for init() to reload from the item or saved data.
        AnswerModel.getInstance().release();
        AnswerModel.getInstance().init();
    }

    /**
     * 播放音效（预加载音源）
     *
     * @param isRight true：播放正确音源，false：播放错误音源
     */
    public void playAnswerSound(boolean isRight) {
        // Exceptions, such as the pool being null before init() or after release(), are printed
        // rather than thrown.
        try {
            if (isRight) {
                playMinAudio(rightSoundLoadId);
            }
            else {
                playMinAudio(wrongSoundLoadId);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放指定ID的音频
     *
     * @param soundLoadId
     */
    public void playMinAudio(int soundLoadId) {

        // Plays at full left and right volume, priority 1, with no loop and normal rate.
        sSoundPool.play(soundLoadId, 1, 1, 1, 0, 1f);
    }

    /**
     * 获取音频音量
     *
     * @return
     */
    public static int getCurVolume() {
        AudioManager audioManager = (AudioManager) OCSRunTime.instance().getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 析构PlayerModel
     *
     */
    public void release() {
        // Frees the sounds and clears the time table, then drops the singleton, so the next
        // getInstance() returns a model with no items, service or sounds.
        if (sSoundPool != null) {
            sSoundPool.release();
            sSoundPool = null;
        }

        if (sTimeStampList != null) {
            sTimeStampList.clear();
        }

        mOCSPlayerModel = null;

        LogUtils.e("release the OCSPlayerModel");
    }

    /**
     * 超过了一定的时长
     * @return
     */
    public boolean isPlayTimePassed() {
        // The minimum is 3 * 60 * 1000 = 180000 ms. Media shorter than that passes at once;
        // otherwise real play time must reach it, so 150000 ms played of a 600000 ms track is not
        // enough. Needs setOCSPlayerAudioService() first.
        return mOCSPlayerAudioService.getDuration() < MIN_STUDY_TIME || mRealPlayTime >= MIN_STUDY_TIME;
    }

    /**
     * 是否学习完毕
     * @return
     */
    public boolean isStudyCompleted() {
        boolean completed = false;
        // With questions, all pause pages must be cleared and then either the 80 percent rate or
        // the time rule must hold; without questions, only the time rule counts.
        if (AnswerModel.getInstance().hasQuestion()) {
            if (AnswerModel.getInstance().isQuestionCompleted()) {
                // 正确率达到80%， 或者学习累计时间达到事件限制
                if (AnswerModel.getInstance().isCorrectRatePassed() || isPlayTimePassed()) {
                    completed = true;
                }
            }
        }
        else {
            completed = isPlayTimePassed();
        }

        return completed;
    }

    public boolean isTrialLesson() { //1 为 试听课
        return getCurrentOCSItem().mLessonType == 1;
    }

    // 清除学习记录
    public void clearStudyRecord() {
        // Removes only the stored JSON; the item's in-memory play data and AnswerModel state stay
        // as they are.
        SharedPrefUtils.remove(getUserDataKey());
    }

    /**
     * 是否是暂停页
     *
     * @param pagePos
     * @return
     */
    public boolean isPausePage(int pagePos) {
        // False until calTimeList() has built the list, and again after reset() empties it.
        return mPausePageIndexList != null && mPausePageIndexList.contains(pagePos);
    }

    /**
     * 保存用户数据
     *
     * @param exitTimeInMills
     */
    public void saveUserPlayData(int exitTimeInMills) {
        // Nothing is written unless the current item allows saving. The data object is the one
        // AnswerModel.init() took from the item or from preferences, so that shared instance is
        // updated before it is serialised.
        if (getCurrentOCSItem().mDoSavePlayData) {
            OCSUserPlayDataDto userPlayData = AnswerModel.getInstance().getOCSUserPlayData();
            if (userPlayData != null) {
                userPlayData.setCorrectQuestionCount(AnswerModel.getInstance().getCorrectQuestionCount());
                userPlayData.setExitPageNO(getCurPagePostion());
                userPlayData.setExitTimeInMills(exitTimeInMills);
                userPlayData.setUserScore(AnswerModel.getInstance().getUserScore());
                userPlayData.setUserAnswer(JSONUtils.toJsonString(AnswerModel.getInstance().getUserAnswers()));
                // Completion is evaluated at save time from the current answer and play-time
                // state.
                userPlayData.setIsStudyCompleted(getInstance().isStudyCompleted());

                LogUtils.e(getUserDataKey() + "=======>保存用户数据开始");
                SharedPrefUtils.putString(getUserDataKey(), JSONUtils.toJsonString(userPlayData));
                LogUtils.e(getUserDataKey() + "=======>保存用户数据结束");
            }
        }
    }

    /**
     * 获取保存的用户数据
     *
     * @return
     */
    public OCSUserPlayDataDto getUserData() {
        String userData = SharedPrefUtils.getString(getUserDataKey(), "");
        // Returns null when nothing has been saved for this user and lesson.
        return !TextUtils.isEmpty(userData) ? JSONUtils.fromJsonString(userData, OCSUserPlayDataDto.class) : null;
    }

    /**
     * 保存用户回答结果
     *
     * @param userPlayData
     */
    public void saveUserPlayData(OCSUserPlayDataDto userPlayData) {
        // Unlike the other overload, this writes whatever the item's save flag says and stores the
        // given object as it is.
        SharedPrefUtils.putString(getUserDataKey(), JSONUtils.toJsonString(userPlayData));
    }

    /**
     * 获取题目数量
     *
     * @return
     */
    public int getQuestionCount() {
        return AnswerModel.getInstance().getQuestionCount();
    }

    /**
     * 根据秒获取ID
     *
     * @param sec
     * @return
     */
    public int getPageIdBySec(int sec) {
        // Finds the first page whose stamp is greater than sec, else the last index, and 0 for an
        // empty table. With [0, 10, 10, 25], sec 5 gives 1, while sec 10 and sec 40 both give 3.
        int count = sTimeStampList.size();
        int index = 0;
        for (int i = 0; i < count; i++) {
            int s = sTimeStampList.get(i);
            if (s > sec) {
                index = i;
                break;
            }
            else if (i == count - 1) {
                index = i;
            }
        }
        return index;
    }

    /**
     * 计算秒数列表
     */
    public void calTimeList() {
        // Rebuilds both tables with one time entry per page; a missing page list leaves both
        // empty.
        sTimeStampList = new ArrayList<Integer>();
        mPausePageIndexList = new ArrayList<Integer>();
        // Version 3 reads @timeStamp and version 4 reads @endTime; any other version keeps the
        // previous page's stamp, starting from an empty string.
        String version = OCSPlayerModel.getInstance().getCurrentOCSItem().mVersion;
        JSONArray pageList = OCSPlayerJsonUtils.getInstance().getPageInfoInJSONObject();
        int pageCount = 0;
        if (pageList != null) {
            pageCount = pageList.size();
        }

        // 当前卡点之前的最后一个非卡点页面的时间戳
        // 因为卡点页面和前一个非卡点页面的时间是一样的
        String timeStamp = "";
        String lastNormalPageTimeStamp = "00:00";

        for (int i = 0; i < pageCount; i++) {

            int pageType = pageList.getJSONObject(i).getInt("@pageType");

            // 根据不同version生成不同的时间戳
            if (version.equals("3")) {
                timeStamp = pageList.getJSONObject(i).getString("@timeStamp");
            }
            else if (version.equals("4")) {
                timeStamp = pageList.getJSONObject(i).getString("@endTime");
            }

            long msec = 0;
            // Every type other than normal, summary and intro is a pause page and takes the last
            // normal page's time. So normal 01:20, a pause page, then normal 02:05 give [80, 80,
            // 125] and a pause list of [1].
            if (pageType != IndexValue.PAGETYPE_NORMAL_PAGE && pageType != IndexValue.PAGETYPE_SUMMARY_PAGE
                    && pageType != IndexValue.PAGETYPE_INTRO_PAGE) {

                mPausePageIndexList.add(i);

                // 卡点页面时间戳计算为前一段的时间戳
                timeStamp = lastNormalPageTimeStamp;
                msec = StringUtils.getLongFromTimeString(timeStamp, "mm:ss");
                lastNormalPageTimeStamp = StringUtils.getTimeString(msec, "mm:ss");
            }
            else {
                // 记录此段的时间戳
                lastNormalPageTimeStamp = timeStamp;
                msec = StringUtils.getLongFromTimeString(timeStamp, "mm:ss");
            }
            // The parsed mm:ss value is divided by 1000 and stored as whole seconds.
            int timeInSec = msec == 0 ? 0 : (int) (msec / 1000);
            sTimeStampList.add(timeInSec);
        }
    }

    public List<Integer> getPausePageList() {
        return mPausePageIndexList;
    }

    /**
     * 获取页面的时间长度
     *
     * @param pageId
     * @return
     */
    public int getPageTimePosition(int pageId) {
        // pageId is 1-based. A zero stamp on any page but the first falls back to the previous
        // page recursively, so [15, 0, 30] gives 15 for page 2. An out-of-range ID gives 0.
        int result = 0;
        if (sTimeStampList != null && pageId > 0 && pageId <= sTimeStampList.size()) {
            result = sTimeStampList.get(pageId - 1);
            if (result == 0 && pageId != 1) {
                result = getPageTimePosition(pageId - 1);
            }
        }
        return result;
    }

    public PageViewModel getPageViewModel() {
        return mPageViewModel;
    }

    public void setPageViewModel(PageViewModel pageViewModel) {
        this.mPageViewModel = pageViewModel;
    }

    public void setOCSPlayerAudioService(OCSPlayerAudioService ocsPlayerService) {
        this.mOCSPlayerAudioService = ocsPlayerService;
    }

    public OCSPlayerModel getOCSPlayerModel() {
        return mOCSPlayerModel;
    }

    /**
     * Replaces the static singleton, which every later getInstance() returns.
     */
    public void setOCSPlayerModel(OCSPlayerModel ocsPlayerModel) {
        OCSPlayerModel.mOCSPlayerModel = ocsPlayerModel;
    }

    public void setPlayerStateBeforePausePage(int playerStateBeforePausePage) {
        this.mPlayerStateBeforePausePage = playerStateBeforePausePage;
    }

    public int getPlayerStateBeforePausePage() {
        return mPlayerStateBeforePausePage;
    }

    public int getCurPagePostion() {
        return curPagePostion;
    }

    public void setCurPagePostion(int curPagePostion) {
        this.curPagePostion = curPagePostion;
    }

    public boolean isPlayerState() {
        return mPlayerState;
    }

    public void setRealPlayTime(int realPlayTime) {
        this.mRealPlayTime = realPlayTime;
    }

    public int getRealPlayTime() {
        return mRealPlayTime;
    }

    public void setCurOCSItemEntityPos(int curOCSItemEntityPos) {
        this.curOCSItemEntityPos = curOCSItemEntityPos;
    }

    public void setOCSItemEntities(List<OCSItemEntity> ocsItemEntities) {
        this.mOCSItemEntities = ocsItemEntities;
    }

    public OCSItemEntity getCurrentOCSItem() {
        // Null until setOCSItemEntities() is called; the position must lie within the list.
        return mOCSItemEntities == null ? null : mOCSItemEntities.get(curOCSItemEntityPos);
    }

    public OCSItemEntity getNextOCSItem() {
        if (hasNextOCSItem()) {
            // The position moves forward before returning, so getCurrentOCSItem() and
            // getUserDataKey() then refer to the next item. At the last item the position is kept
            // and null is returned.
            curOCSItemEntityPos++;
            return mOCSItemEntities.get(curOCSItemEntityPos);
        }
        return null;
    }

    public boolean hasNextOCSItem() {
        // Requires the item list to have been set.
        return mOCSItemEntities.size() > curOCSItemEntityPos + 1;
    }

    public String getUserDataKey() {
        // Saved play data is stored and looked up by the current item's user ID and lesson ID.
        return "OCS_USER_PLAY_DATA" + getCurrentOCSItem().mUserID + getCurrentOCSItem().mLessonID;
    }

}

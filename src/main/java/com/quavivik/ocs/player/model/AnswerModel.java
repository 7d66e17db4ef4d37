/*
 * Tracks quiz progress for one lesson: the correct answers, the learner's answers, the pause pages
 * still to clear, and a running score and correct-question count. init() needs OCSPlayerModel to
 * have a current item, because it seeds state from that item's play data, or else from JSON saved
 * under OCSPlayerModel's user-data key, and reads lesson data from OCSPlayerJsonUtils.
 * OCSPlayerModel.saveUserPlayData later copies the score, count and answers back into that same
 * play-data object.
 */
package com.quavivik.ocs.player.model;

import android.text.TextUtils;

import com.quavivik.common.util.JSONUtils;
import com.quavivik.ocs.player.entity.AnswerEntity;
import com.quavivik.ocs.player.entity.OCSUserPlayDataDto;
import com.quavivik.ocs.player.utils.OCSPlayerJsonUtils;
import com.quavivik.ocs.player.utils.SharedPrefUtils;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Class function: answer model
 */
public class AnswerModel {
    private static AnswerModel sAnswerModel;

    /**
     * Holds the lesson ID, the pending pause-page indexes, the correct-answer map and the
     * user-answer map; it is null before init() and after release().
     */
    private AnswerEntity sAnswerEntity;

    private int mCorrectQuestionCount;

    private int mUserScore;

    private OCSUserPlayDataDto mOCSUserPlayData;

    /**
     * Points per question; getSummeryScore multiplies this by the question count, so 3 questions
     * give a maximum of 300.
     */
    public static final int DEFAULT_QUESTION_SCORE = 100;

    private AnswerModel() {
    }

    public static AnswerModel getInstance() {
        if (sAnswerModel == null) {
            sAnswerModel = new AnswerModel();
        }

        return sAnswerModel;
    }

    public void init() {
        if (sAnswerEntity == null) {
            sAnswerEntity = new AnswerEntity();
        }

        // The current item's in-memory play data wins; preferences are read only when it is null,
        // and a new DTO is used when nothing was saved.
        mOCSUserPlayData = OCSPlayerModel.getInstance().getCurrentOCSItem().mUserPlayData;
        if (mOCSUserPlayData == null) { //没有上一次的有效数据
            String userPlayDataStr = SharedPrefUtils.getString(OCSPlayerModel.getInstance().getUserDataKey(), "");
            if (!TextUtils.isEmpty(userPlayDataStr)) {
                mOCSUserPlayData = JSONUtils.fromJsonString(userPlayDataStr, OCSUserPlayDataDto.class);
            }
            else {
                mOCSUserPlayData = new OCSUserPlayDataDto();
            }
        }
        JSONObject lessonObject = OCSPlayerJsonUtils.getInstance().getLessonInfoInJSONObject();
        sAnswerEntity.lessonID = lessonObject.getString("lessonID");
        sAnswerEntity.questionPagePageIndexList = OCSPlayerJsonUtils.getInstance().getFreezePageIndex();
        sAnswerEntity.rightAnswerMap = OCSPlayerJsonUtils.getInstance().getTotalQuestionAnswer();

        mUserScore = mOCSUserPlayData.getUserScore();
        mCorrectQuestionCount = mOCSUserPlayData.getCorrectQuestionCount();

        if (!TextUtils.isEmpty(mOCSUserPlayData.getUserAnswer())) {
            JSONObject userAnswerObject = JSONObject.fromObject(mOCSUserPlayData.getUserAnswer());

            sAnswerEntity.userAnswerMap = (Map<String, String>) JSONObject.toBean(userAnswerObject, Map.class);
            // 删除已经答题的页面PageId
            for (int i = 0; i < sAnswerEntity.userAnswerMap.size(); i++) {
                // Each saved answer drops one pending page from the front of the list, so 3 saved
                // answers with pending pages [4, 9, 15, 20] leave [20].
                setPagePass();
            }
        }
        else {
            sAnswerEntity.userAnswerMap = new HashMap<String, String>();
        }
    }

    /**
     * Drops the singleton too, so the next getInstance() returns a new model that needs init()
     * before its map methods are used.
     */
    public void release() {
        sAnswerModel = null;
        sAnswerEntity = null;
    }

    // 跳过当前卡点页面
    // 不管用户有没有真正的通过卡点
    public void setPagePass() {
        if (sAnswerEntity != null) {
            if (!sAnswerEntity.questionPagePageIndexList.isEmpty())
                sAnswerEntity.questionPagePageIndexList.remove(0);
        }
    }

    public int getLatelyUnpassPagePos() {
        return sAnswerEntity != null && !sAnswerEntity.questionPagePageIndexList.isEmpty() ? sAnswerEntity.questionPagePageIndexList
                .get(0) : -1;
    }

    /**
     * With pending pages [5], position 4 passes and position 5 does not.
     */
    public boolean canPassPagePos(int curPagePos) {
        return sAnswerEntity == null || sAnswerEntity.questionPagePageIndexList.isEmpty()
                || sAnswerEntity.questionPagePageIndexList.get(0) > curPagePos;
    }

    public boolean hasBeenAnswered(String questionID) {
        return sAnswerEntity.userAnswerMap.get(questionID) != null;
    }

    /**
     * Writes into the correct-answer map, so a new question ID raises getQuestionCount() and the
     * maximum score.
     */
    public void setQuestionAnswer(String questionID, String answer) {
        sAnswerEntity.rightAnswerMap.put(questionID, answer);
    }

    public void setUserAnswer(String questionID, String answer) {
        sAnswerEntity.userAnswerMap.put(questionID, answer);
    }

    public String getUserAnswer(String questionID) {
        return sAnswerEntity.userAnswerMap.get(questionID);
    }

    public Map<String, String> getUserAnswers() {
        return sAnswerEntity == null ? null : sAnswerEntity.userAnswerMap;
    }

    public boolean hasQuestion() {
        return sAnswerEntity != null && sAnswerEntity.rightAnswerMap != null && sAnswerEntity.rightAnswerMap.size() > 0;
    }

    public boolean isCorrectRatePassed() {
        return OCSPlayerJsonUtils.getInstance().getTotalQuestionNumbers() == 0 || getCorrectRate() >= 80;
    }

    /**
     * With 3 questions, a user score of 200 gives 200 * 100 / 300 = 66 after integer truncation,
     * and 240 reaches the 80 needed by isCorrectRatePassed().
     */
    public int getCorrectRate() {
        return OCSPlayerJsonUtils.getInstance().getTotalQuestionNumbers() == 0 ? 100 : mUserScore * 100 / getSummeryScore();
    }

    /**
     * Scales the percentage to 0-10 with truncation, so 66 gives 6.
     */
    public int getScore() {
        return getCorrectRate() * 10 / 100;
    }

    public int getQuestionCount() {
        return sAnswerEntity.rightAnswerMap.size();
    }

    public int getCorrectQuestionCount() {
        return mCorrectQuestionCount;
    }

    public void increaseQuestionCount() {
        mCorrectQuestionCount++;
    }

    public boolean isQuestionCompleted() {
        return sAnswerEntity.questionPagePageIndexList == null || sAnswerEntity.questionPagePageIndexList.size() == 0;
    }

    public int getUserScore() {
        return mUserScore;
    }

    public void addUserScore(int userScore) {
        mUserScore += userScore;
    }

    public int getSummeryScore() {
        return getQuestionCount() * DEFAULT_QUESTION_SCORE;
    }

    public OCSUserPlayDataDto getOCSUserPlayData() {
        return mOCSUserPlayData;
    }
}

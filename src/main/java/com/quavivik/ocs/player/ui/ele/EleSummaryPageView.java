/*
 * Builds the end-of-chapter summary screen each time resumed is called: it clears its children,
 * reads the completion and trial state from the shared player model, and reports completion
 * through the notify callback. It then inflates one of three layouts and fills it. A trial lesson
 * always gets the no-question layout. Otherwise a completed study picks the scored or unscored
 * layout by whether the answer model has questions, and an unfinished one gets the restudy layout.
 * Star ratings are offered only while the "isStudy" preference is not true and a network is
 * connected, and submitting them sets that preference.
 */
package com.quavivik.ocs.player.ui.ele;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivik.ocs.R;
import com.quavivik.ocs.player.constant.Constant;
import com.quavivik.ocs.player.model.AnswerModel;
import com.quavivik.ocs.player.model.OCSPlayerModel;
import com.quavivik.ocs.player.ui.OCSBaseView;
import com.quavivik.ocs.player.ui.RatingBarView;
import com.quavivik.ocs.player.ui.RoundProgressScoreBar;
import com.quavivik.ocs.player.ui.page.BasePageView;
import com.quavivik.ocs.player.utils.CoordinateUtils;
import com.quavivik.ocs.player.utils.SharedPrefUtils;
import com.quavivik.ocs.player.utils.ViewUtils;

/**
 * 章节总结页
 * 
 */
@SuppressLint("ViewConstructor")
public class EleSummaryPageView extends RelativeLayout{
    
    /**
     * Receives the completion, rating-submit and restudy commands this page raises; it is called
     * without a null check.
     */
    private OCSBaseView.INotifyCommand mINotifyCommand;
    private Context mContext;
    /**
     * Mirrors the "isStudy" preference, which is kept as text and parsed, so any stored value
     * other than "true" (ignoring case) reads as false; once true, the rating panel is hidden on
     * every later rebuild.
     */
    private boolean isStudy;
    /**
     * Refreshed on every loadContent and read again by updatePassedPageWithoutQuestion to keep
     * ratings off trial lessons.
     */
    private boolean mIsTrialLesson;
    public EleSummaryPageView(Context context, OCSBaseView.INotifyCommand iNotifyCommand) {
        super(context);
        mINotifyCommand = iNotifyCommand;
        mContext = context;
        // Read only once here; afterwards this view's own submit handler keeps the field in step
        // by setting it directly.
        isStudy = Boolean.parseBoolean(SharedPrefUtils.getString("isStudy", "false"));
    }
    
    /**
     * Rebuilds the whole page, so calling it again discards the previous layout and any stars
     * chosen but not submitted.
     */
    public void resumed() {
        loadContent();
    }
    
    private void loadContent() {
        // Without this each resume would stack another inflated layout on top of the last one.
        removeAllViews();
        boolean pass = OCSPlayerModel.getInstance().isStudyCompleted();
        mIsTrialLesson = OCSPlayerModel.getInstance().isTrialLesson();
        // Completion is reported before a layout is chosen, so a trial lesson is reported as
        // completed even when its study is unfinished.
        if (pass || mIsTrialLesson) {
            mINotifyCommand.notifyCommand(Constant.COMMAND_CONTROL_STUDY_COMPLETED, null, null);
        }
        int layoutRes;
        // The trial check comes first, so a trial lesson shows the no-question page even when it
        // has questions and is finished.
        if(mIsTrialLesson){
            layoutRes = R.layout.ocs_player_ele_summary_without_question; 
        }else if (pass) {
            if (AnswerModel.getInstance().hasQuestion()) {
                layoutRes = R.layout.ocs_player_ele_summary_page; // 带题且完成学习
            } else {
                layoutRes = R.layout.ocs_player_ele_summary_without_question; // 无题且完成学习
            }
        } else {
            layoutRes = R.layout.ocs_player_ele_summary_uncomplete; // 未完成学习
        }
        // Example: finished, not a trial, no questions, so the no-question layout is inflated and
        // its score later shows 10.
        View v = ViewUtils.inflateView(getContext(), layoutRes);
        // The view is filled before it is attached; updateView dispatches on the same resource id
        // chosen above, so any new layout needs its own branch there.
        updateView(layoutRes, v);
        addView(v);
    }

    private void updateView(int layoutResId, View v) {
        if (layoutResId == R.layout.ocs_player_ele_summary_page) {
            updatePassedPageWithQuestion(v);
        } else if (layoutResId == R.layout.ocs_player_ele_summary_uncomplete) {
            updateUnPassedPage(v);
        } else if (layoutResId == R.layout.ocs_player_ele_summary_without_question) {
            updatePassedPageWithoutQuestion(v);
        }
        // This runs for whichever of the three layouts was inflated, stretching its container to
        // fill the page and centring it both ways.
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.ll_summaryPage_container);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
        layout.setLayoutParams(lp);
    }
    
    private void updatePassedPageWithQuestion(View v) {

        TextView rate = (TextView) v.findViewById(R.id.tv_summarypage_rate);
        TextView score = (TextView) v.findViewById(R.id.tv_summarypage_score);
        RoundProgressScoreBar roundProgressScoreBar = (RoundProgressScoreBar) v
                .findViewById(R.id.round_progress_score);
        // The ring's maximum is the question count and its progress the correct count, so 8
        // questions with 6 right fills six eighths of it.
        roundProgressScoreBar.setMax(AnswerModel.getInstance().getQuestionCount());

        // 评分设置
        if (!isStudy && isNetworkAvailable()) {
            submitRatings(v);
        } else {
            LinearLayout ratingContainer = (LinearLayout) v.findViewById(R.id.ll_summaryPage_rating);
            ratingContainer.setVisibility(View.GONE);
        }
        // Shown as a percentage, e.g. 75 becomes "75%"; the score is turned into text by appending
        // it to an empty string.
        int rightRate = AnswerModel.getInstance().getCorrectRate();

        roundProgressScoreBar.setProgress(AnswerModel.getInstance().getCorrectQuestionCount());
        rate.setText(rightRate + "%");
        score.setText(AnswerModel.getInstance().getScore() + "");
    }

    private void updatePassedPageWithoutQuestion(View v) {
        TextView score = (TextView) v.findViewById(R.id.tv_summarypage_score);
        score.setText(String.valueOf(10));// 默认无题的整章视频的分数为10

        // Unlike the scored page this also hides ratings for trial lessons; when ratings are shown
        // the done image is hidden, otherwise the rating container is hidden.
        if (!isStudy && isNetworkAvailable() && !mIsTrialLesson) {
            ImageView cccat = (ImageView) v.findViewById(R.id.iv_summarypage_cccat_done);
            cccat.setVisibility(View.GONE);
            submitRatings(v);
        } else {
            LinearLayout llSummarypageContainer = (LinearLayout) v.findViewById(R.id.ll_summaryPage_cccatdone);
            llSummarypageContainer.setVisibility(View.GONE);
        }
    }

    private void updateUnPassedPage(View v) {
        // Only the unfinished-study layout has this button wired.
        Button btnReStudy = (Button) v.findViewById(R.id.btnReStudy);
        btnReStudy.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // The saved study record is cleared before the answers are re-initialised from it,
                // and play time reset to zero before command 1010, so the restart begins from a
                // clean state.
                AnswerModel.getInstance().release();
                OCSPlayerModel.getInstance().clearStudyRecord();
                OCSPlayerModel.getInstance().getCurrentOCSItem().mUserPlayData = null;
                AnswerModel.getInstance().init();
                OCSPlayerModel.getInstance().setRealPlayTime(0);
                mINotifyCommand.notifyCommand(Constant.COMMAND_CONTROL_RESTUDY, null, null);
            }
        });
    }

    /**
     * Enables the three star bars and wires the submit button; nothing is sent until that button
     * is pressed.
     */
    private void submitRatings(View v) {
        final RatingBarView ratingBarViewTeacher = (RatingBarView) v.findViewById(R.id.rb_teacher_player);
        final RatingBarView ratingBarViewContent = (RatingBarView) v.findViewById(R.id.rb_content_player);
        final RatingBarView ratingBarViewDesign = (RatingBarView) v.findViewById(R.id.rb_design_player);
        ratingBarViewTeacher.setClickable(true);
        ratingBarViewContent.setClickable(true);
        ratingBarViewDesign.setClickable(true);

        final Button btnSubmit = (Button) v.findViewById(R.id.btn_submit_player);
        btnSubmit.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                
                // The preference is set before the command goes out, so a later rebuild hides the
                // rating panel whatever the host does with the scores.
                SharedPrefUtils.putString("isStudy", "true");
                isStudy = true;
                int scoreTeacher = ratingBarViewTeacher.getStarCount();
                int scoreContent = ratingBarViewContent.getStarCount();
                int scoreDesign = ratingBarViewDesign.getStarCount();
                
                // The scores go out in a fixed order of teacher, content and design, e.g. {5, 4,
                // 3}, so the receiver must read them by position.
                mINotifyCommand.notifyCommand(Constant.COMMAND_CONTROL_PLAY_SUBMIT, new int[] { scoreTeacher,
                        scoreContent, scoreDesign }, null);
                
                //提交完后不能再打分
                v.setEnabled(false);
                // With the bars locked and the button disabled, ratings can be given only once per
                // inflated page.
                ratingBarViewTeacher.setClickable(false);
                ratingBarViewContent.setClickable(false);
                ratingBarViewDesign.setClickable(false);
                btnSubmit.setText("已提交");
                Toast.makeText(getContext(), "提交成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Converts a design-space position and size to screen values through CoordinateUtils and
     * applies them as this view's layout params.
     */
    private void widgetLayout(int x, int y, int width, int height) {

        LayoutParams lp = BasePageView.getLayoutParams(
                CoordinateUtils.getInstance(getContext()).getConvertedX(x),
                CoordinateUtils.getInstance(getContext()).getConvertedY(y),
                CoordinateUtils.getInstance(getContext()).getScaledX(width),
                CoordinateUtils.getInstance(getContext()).getScaledY(height));

        setLayoutParams(lp);
    }
    
    /**
     * Returns true as soon as any network reports CONNECTED, and false when the service is missing
     * or the network list is null or empty.
     */
    private boolean isNetworkAvailable() {
        boolean result = false;
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo[] info = manager.getAllNetworkInfo();
            if (info!=null && info.length>0) {
            	for (NetworkInfo networkInfo : info) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
}

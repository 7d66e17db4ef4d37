/*
 * Shows a placeholder for a question type the player cannot render, with one button. On its first
 * tap the button records the question as answered with default credit, and every tap asks the page
 * to advance.
 */
package com.quavivik.ocs.player.ui.ele;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quavivik.ocs.R;
import com.quavivik.ocs.player.constant.Constant;
import com.quavivik.ocs.player.model.AnswerModel;
import com.quavivik.ocs.player.ui.OCSBaseView;
import com.quavivik.ocs.player.ui.page.BasePageView;
import com.quavivik.ocs.player.utils.OCSPlayerJsonUtils;

import net.sf.json.JSONObject;

/**
 * 不支持的题型，点击按钮后设置该题型默认已作答并翻页
 */
@SuppressLint("ViewConstructor")
public class EleQuestionNoSupportView extends RelativeLayout
{
    private Button btnPassPage;
    /**
     * mQuestionId 为题目 Id mUserAnswer 为答案
     */
    private String mQuestionId;

    /**
     * Answer read from the element, which is stored as the user's answer when the button is first
     * tapped.
     */
    private String mUserAnswer;
    /**
     * mVersion 为当前OCS版本
     */
    private String mVersion;
    /**
     * 回调
     */
    private OCSBaseView.INotifyCommand mINotifyCommand;

    /**
     * @param context
     * @param jsonObject
     * @param iNotifyCommand
     */
    public EleQuestionNoSupportView(Context context, JSONObject jsonObject, OCSBaseView.INotifyCommand iNotifyCommand)
    {
        super(context);
        mINotifyCommand = iNotifyCommand;
        initView(jsonObject);
    }

    /**
     * 更新问题和答案
     */
    private void updateQuestionAndAnswer()
    {
        // Runs only while no answer is stored for this question, so repeated taps or a revisit
        // never add score twice. When it runs, it adds DEFAULT_QUESTION_SCORE, counts the question
        // as right, marks the page passed and stores the element's own answer.
        if (AnswerModel.getInstance().getUserAnswer(mQuestionId) == null)
        {
            AnswerModel.getInstance().addUserScore(AnswerModel.DEFAULT_QUESTION_SCORE);
            AnswerModel.getInstance().increaseQuestionCount();
            AnswerModel.getInstance().setPagePass();
            AnswerModel.getInstance().setUserAnswer(mQuestionId, mUserAnswer);
        }
    }
    
    /**
     * 初始化界面
     */
    private void initView(JSONObject jsonObject)
    {
        // Fills the parent in both directions, positioned at 0,0 through
        // BasePageView.getLayoutParams.
        setLayoutParams(getLocalLayoutParams());
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout directly, so v is this view.
        View v = inflater.inflate(R.layout.ocs_player_ele_question_no_support_layout, this );
        
        btnPassPage = (Button)v.findViewById(R.id.btn_pass_page);
        btnPassPage.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                updateQuestionAndAnswer();
                // The completion command is sent on every tap, even when updateQuestionAndAnswer
                // recorded nothing, with an int array holding 0 as its argument.
                mINotifyCommand.notifyCommand(Constant.COMMAND_CONTROL_PLAY_ANSWER_COMPLETE, new int[] { 0 }, null);
            }
        });
        mVersion = OCSPlayerJsonUtils.getInstance().getOCSVersion();
        try
        {
            // Version 3 takes the id and answer from "@questionID" and "@answer"; an exception
            // leaves the remaining fields null and the view still shows.
            if (mVersion.equals("3"))
            {
                mQuestionId = jsonObject.getString("@questionID");
                mUserAnswer = jsonObject.getString("@answer");
            }
            else if (mVersion.equals("4"))
            {
                // v4 暂无处理
            }
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * 
     * 得到本地的布局参数
     * 
     * @return RelativeLayout.LayoutParams
     */
    private RelativeLayout.LayoutParams getLocalLayoutParams()
    {
        return BasePageView.getLayoutParams(0, 0, LayoutParams.MATCH_PARENT,
                                                                      LayoutParams.MATCH_PARENT);
    }
}

/*
 * Renders a fill-in-the-blank question from an OCS element in either the version 3 or version 4
 * layout, and grades it when the user submits. The constructor builds the question text, audio and
 * picture first. It then creates one EleFillItemView per blank from the standard answer, and only
 * after that restores any stored answer, because restoring fills those items by index. On submit,
 * the blanks are joined with "|" and each is compared against its "/"-separated alternatives; the
 * result goes to AnswerModel as score, correct count and stored answer before the analysis is
 * shown. Taps that land outside every leaf child toggle the player pane.
 */
package com.quavivik.ocs.player.ui.ele;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavivik.ocs.R;
import com.quavivik.ocs.player.activity.OCSPlayerImageActivity;
import com.quavivik.ocs.player.constant.Constant;
import com.quavivik.ocs.player.entity.OCSItemEntity;
import com.quavivik.ocs.player.model.AnswerModel;
import com.quavivik.ocs.player.model.OCSPlayerModel;
import com.quavivik.ocs.player.ui.OCSBaseView;
import com.quavivik.ocs.player.utils.CoordinateUtils;
import com.quavivik.ocs.player.utils.ImageOptimizeUtils;
import com.quavivik.ocs.player.utils.OCSPlayerJsonUtils;
import com.quavivik.ocs.player.utils.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 填空题类
 */
@SuppressLint("ViewConstructor")
public class EleQuestionFillView extends RelativeLayout
{

    /**
     * 题目格式图片View
     */
    private ImageView mImageQuestion = null;

    /**
     * Bitmap decoded for a local question picture and shown in mImageQuestion; the previous one is
     * recycled before a new one replaces it.
     */
    private Bitmap mBmp = null;

    /**
     * 题目格式文字View
     */
    private TextView mTxtQuestion = null;

    /**
     * 题目格式语音View
     */
    private LinearLayout mAudioQuestions = null;

    /**
     * 题目选项View
     */
    private LinearLayout mOptionLayout = null;

    /**
     * Submit button; it is disabled on the first tap, so grading runs at most once per view.
     */
    private Button mBtSubmit = null;

    /**
     * Key under which AnswerModel stores and looks up this question's answer.
     */
    private String mQuestionId = null;

    /**
     * Standard answer: blanks are separated by "|" and accepted alternatives within a blank by
     * "/", so "cat/kitten|dog" has two blanks.
     */
    private String mAnswer = null;
    
    /**
     * One EleFillItemView per blank, in the same order as the "|" parts of mAnswer; the casts in
     * updateAnswer, getUserAnswer and disableFillItems rely on that type.
     */
    private ArrayList<View> mFillItems = new ArrayList<View>();
    
    /**
     * Set by judgeCoordinate during a touch pass and reset at the start of each intercepted event.
     */
    private boolean mIsInRange = false;
    private Context mContext;
    private OCSBaseView.INotifyCommand mINotifyCommand;

    private LinearLayout analysisLayout;
    private TextView tvAnalysis;
    /**
     * Element whose "content" holds the analysis text; while it is null the analysis stays hidden.
     */
    private JSONObject analysisObj;
    private String mVersion;
    private ScrollView mainScrollView;

    /**
     * 构造
     * 
     * @param pContext
     * @param eleObject
     * @param pINotifyCommand
     */
    public EleQuestionFillView(Context pContext, JSONObject eleObject, OCSBaseView.INotifyCommand pINotifyCommand)
    {
        super(pContext);
        mContext = pContext;
        mINotifyCommand = pINotifyCommand;
        // loadContent must run first because it creates the fill items that updateAnswer fills by
        // index.
        loadContent(eleObject);
        updateAnswer();
    }

    /**
     * 加载内容
     */
    private void loadContent(JSONObject eleObject)
    {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no root, so the layout root's XML layout params are ignored and addView
        // gives it default params.
        View v = inflater.inflate(R.layout.ocs_player_ele_question_fill_layout, null);
        addView(v);
        mImageQuestion = (ImageView)v.findViewById(R.id.imgContainer);
        mTxtQuestion = (TextView)v.findViewById(R.id.txtTitle);
        mAudioQuestions = (LinearLayout)v.findViewById(R.id.audioContainer);
        mOptionLayout = (LinearLayout)v.findViewById(R.id.options);
        analysisLayout = (LinearLayout)v.findViewById(R.id.analysisLayout);
        tvAnalysis = (TextView)v.findViewById(R.id.tvAnalysis);
        mainScrollView = (ScrollView)v.findViewById(R.id.mainScrollView);
        
        // Only versions "3" and "4" are handled: version 3 uses "@"-prefixed keys and a nested
        // "ele" array, and version 4 uses flat keys.
        mVersion = OCSPlayerJsonUtils.getInstance().getOCSVersion();
        if (mVersion.equals("3"))
        {
            mQuestionId = eleObject.getString("@questionID");
            mAnswer = eleObject.getString("@answer");
            switchQuestionV3(eleObject);
        }
        else if (mVersion.equals("4"))
        {
            mQuestionId = eleObject.getString("questionId");
            mAnswer = eleObject.getString("answer");
            switchQuestionV4(eleObject);
        }
        mBtSubmit = (Button)v.findViewById(R.id.btnSumbit);
        // 判断题目是否作答
        // 没有作答时，提交后，禁用任意事件
        if (AnswerModel.getInstance().getUserAnswer(mQuestionId) != null)
        {
            mBtSubmit.setText("\u5df2\u63d0\u4ea4");
            mBtSubmit.setEnabled(false);
            mBtSubmit.setBackgroundColor(Color.parseColor("#e8e8e8"));
        }

        else
        {
            mBtSubmit.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    mBtSubmit.setText("\u5df2\u63d0\u4ea4");
                    mBtSubmit.setEnabled(false);
                    mBtSubmit.setBackgroundColor(Color.parseColor("#e8e8e8"));
                    // 禁用任意事件
                    disableFillItems();
                    // 判题：逐空比对，忽略大小写和前后空格
                    String userAnswer = getUserAnswer();
                    // judge also sets mRightCount and summaryFillCount, which the score line below
                    // reads.
                    boolean isRight = judge(mAnswer, userAnswer);
                    // 播放作答音效
                    OCSPlayerModel.getInstance().playAnswerSound(isRight);
                    if (isRight)
                    {
                        // 正确数 +1
                        AnswerModel.getInstance().increaseQuestionCount();
                    }
                    // Partial credit in integer percent of blanks right: 2 of 3 right gives
                    // 2*100/3 = 66.
                    AnswerModel.getInstance().addUserScore(mRightCount*100/summaryFillCount);
                    // Storing the answer makes a later rebuild of this view take the
                    // already-answered branch.
                    AnswerModel.getInstance().setUserAnswer(mQuestionId, userAnswer);
                    AnswerModel.getInstance().setPagePass();
                    // 实现翻页
                    if (isRight)
                    {
                        // Only a fully correct answer sends the completion command.
                        mINotifyCommand.notifyCommand(Constant.COMMAND_CONTROL_PLAY_ANSWER_COMPLETE, null, null);
                    }
                    showAnswerAnalysis();
                    
                    // The delay lets the analysis, which was just made visible, be laid out before
                    // the scroll to the bottom brings it into view.
                    view.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }, 200 );
                    
                }
            });
        }

        updateContentBox();
    }

    /**
     * In version 4 one object carries the text, audio, picture and analysis fields, so it is
     * passed to each updater and also kept as analysisObj.
     */
    private void switchQuestionV4(JSONObject eleObject)
    {
        // 将多种样式的题目兼容到一个view上
        updateTextQuestion(eleObject);
        updateAudioQuestion(eleObject);
        updatePicQuestion(eleObject);
        analysisObj = eleObject;
    }

    private void switchQuestionV3(JSONObject eleObject)
    {
        // 将多种样式的题目兼容到一个view上
        JSONArray eleArray = eleObject.getJSONArray("ele");
        for (int i = 0; i < eleArray.size(); i++)
        {
            String type = eleArray.getJSONObject(i).getString("@eleType");
            JSONObject subEleObject = eleArray.getJSONObject(i);
            switch (type)
            {
                case "questionTxt":
                case "questionTxtArea":
                case "questionTxtTitle":
                    updateTextQuestion(subEleObject);
                    break;
                case "questionAudio":
                    updateAudioQuestion(subEleObject);
                    break;
                case "questionPic":
                    updatePicQuestion(subEleObject);
                    break;
                case "questionSolution":
                    analysisObj = subEleObject;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 恢复已作答的答案，并禁用作答
     */
    private void updateAnswer()
    {
        String userAnswerString = AnswerModel.getInstance().getUserAnswer(mQuestionId);
        if (userAnswerString != null)
        {
            // Splitting without a limit drops trailing empty parts, so a stored "a||" restores
            // only the first blank and the others stay empty.
            String reg = "\\|";
            String[] userAnswers = userAnswerString.split(reg);
            int len = userAnswers.length;
            EleFillItemView item;
            for (int i = 0; i < len; i++)
            {
                item = (EleFillItemView)mFillItems.get(i);
                item.setAnswer(userAnswers[i]);
                
                if( len > 1 )
                {
                    // The "1.", "2." numbering matches what updateContentBox gives multi-blank
                    // questions.
                    item.setEditTextOrder((i + 1) + ".");
                }
            }

            // A restored question is locked and shows its analysis, as after a fresh submit.
            disableFillItems();
            showAnswerAnalysis();
        }
    }
    
    private void showAnswerAnalysis()
    {
        if (analysisObj != null)
        {
            String content = StringUtils.trim(analysisObj.getString("content"));
            analysisLayout.setVisibility(View.VISIBLE);
            // "\r\n" becomes "<br/>" because Html.fromHtml treats raw line breaks as spaces.
            tvAnalysis.setText(Html.fromHtml(content.replace("\r\n", "<br/>")));
        }
    }

    /**
     * @return 各空答案，以 "|" 分隔
     */
    private String getUserAnswer()
    {
        // Blanks "a", "" and "c" give "a||c"; with no blanks the result is the empty string.
        String userAnswer = "";
        View v;
        for (int i = 0; i < mFillItems.size(); i++)
        {
            v = mFillItems.get(i);
            String answer = ((EleFillItemView)v).getAnswer();
            if (i > 0)
            {
                userAnswer += "|";
            }
            // A "|" typed in a blank would split it in two; "/" keeps it one part and, like "|",
            // matches no single standard answer.
            userAnswer += answer.replace("|", "/");
        }
        return userAnswer;
    }

    /**
     * 判断单空答案是否与任一标准答案（以 "/" 分隔）匹配
     * 
     * @param standardAnswer
     * @param userAnswer
     * @return
     */
    protected boolean checkAnswer(String standardAnswer, String userAnswer)
    {
        boolean matched = false;
        // "\/+" splits on runs of slashes, so "cat//kitten" yields "cat" and "kitten".
        String reg = "\\/+";
        String[] standardAnswers = standardAnswer.split(reg);

        for (String candidate : standardAnswers)
        {
            // Standard "cat/kitten" and user " Kitten " match on the second candidate once both
            // are trimmed and compared ignoring case.
            if (candidate.trim().equalsIgnoreCase(userAnswer.trim()))
            {
                matched = true;
                break;
            }
        }

        return matched;
    }
    
    /**
     * Number of blanks judged right and total blanks in the standard answer; judge sets both and
     * the submit handler reads them for the score.
     */
    private int mRightCount;
    private int summaryFillCount;

    /**
     * 判题，逐空比对（忽略大小写和前后空格）
     * 
     * @param answer
     * @param userAnswer
     * @return
     */
    private boolean judge(String answer, String userAnswer)
    {
        boolean rt = true;

        String reg = "\\|";
        // Answer "cat/kitten|dog" with user "Kitten|" gives parts ["cat/kitten","dog"] and
        // ["Kitten",""]; blank one matches and blank two does not, so the result is false,
        // mRightCount rises by one and summaryFillCount is 2.
        String[] standardAnswers = answer.split(reg);
        summaryFillCount = standardAnswers.length;
        // The limit -1 keeps trailing empty strings, so empty last blanks are compared too.
        String[] userAnswers = userAnswer.split(reg, -1);
        int len = userAnswers.length;

        if (len == 0)
        {
            rt = false;
        }

        // Every blank is checked even after a miss, so mRightCount counts all the right blanks for
        // partial credit.
        for (int i = 0; i < len; i++)
        {
            if (!checkAnswer(standardAnswers[i], userAnswers[i]))
            {
                rt = false;
            }
            else
            {
                mRightCount ++;
            }
        }

        return rt;
    }

    /**
     * 禁用所有填空项及提交按钮
     */
    private void disableFillItems()
    {
        int count = mFillItems.size();
        View v;
        for (int i = 0; i < count; i++)
        {
            // Each fill item must implement EleQuestionItemView.IQuestionItem for this cast.
            v = mFillItems.get(i);
            ((EleQuestionItemView.IQuestionItem)v).disableItem();
        }
        // 题目不可用，翻页方可进行
        setEnabled(false);
        mBtSubmit.setEnabled(false);
        mBtSubmit.clearFocus();
        mBtSubmit.setFocusable(false);
    }

    /**
     * 设置项目的内容
     */
    private void updateContentBox()
    {
        String[] fillArr = null;

        // A blank standard answer creates no fill items, so the answer area stays empty.
        if (!StringUtils.isBlank(mAnswer))
        {
            fillArr = mAnswer.split("\\|");
        }

        if (fillArr != null)
        {
            LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                 LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsText.setMargins(0, 10, 0, 10);

            int length = fillArr.length;

            EleFillItemView itemView;

            for (int i = 0; i < length; i++)
            {
                itemView = new EleFillItemView(getContext());
                // Each item gets its own blank's standard answer and no listener.
                itemView.setAnswerListener(null, fillArr[i]);
                
                // Blanks are numbered only when there is more than one; a single blank stays
                // unnumbered.
                if( length > 1 )
                {
                itemView.setEditTextOrder((i + 1) + ".");
                }
                
                mFillItems.add(itemView);
                mOptionLayout.addView(itemView, paramsText);
            }
        }
    }

    /**
     * 更新文字题目
     * 
     * @param subEleObject
     */
    private void updateTextQuestion(JSONObject subEleObject)
    {
        String content = "";
        // Version 3 keeps the question text in "content" and version 4 in "context".
        if (mVersion.equals("3"))
        {
            content = StringUtils.trim(subEleObject.getString("content"));
        }
        else if (mVersion.equals("4"))
        {
            content = StringUtils.trim(subEleObject.getString("context"));
        }
        if (!StringUtils.isBlank(content))
        {
            mTxtQuestion.setText(Html.fromHtml(content.replace("\r\n", "<br/>")));
            mTxtQuestion.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新音频题目
     * 
     * @param subEleObject
     */
    private void updateAudioQuestion(JSONObject subEleObject)
    {
        if (subEleObject != null)
        {
            String url = null;
            if (mVersion.equals("3"))
            {
                url = StringUtils.trim(subEleObject.getString("url"));
            }
            else if (mVersion.equals("4"))
            {
                // Version 4 nests the audio under "contextAudio" and uses "[]" for none, which is
                // treated as blank here.
                url = StringUtils.trim(subEleObject.getJSONObject("contextAudio").getString("url"));
                if (url.equals("[]"))
                {
                    url = "";
                }
            }
            // A blank URL hides the audio container; otherwise a new EleAudioView is appended and
            // shown.
            if (!StringUtils.isBlank(url))
            {
                mAudioQuestions.addView(getAudioQuestionView(subEleObject));
                mAudioQuestions.setVisibility(View.VISIBLE);
            }
            else
            {
                mAudioQuestions.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取音频Element的View
     * 
     * @param subEleObject
     * @return
     */
    private EleAudioView getAudioQuestionView(JSONObject subEleObject)
    {
        EleAudioView eleAudioView = new EleAudioView(getContext(), subEleObject, true);
        // Each audio view created here is also added to the current page view model's audio list.
        OCSPlayerModel.getInstance().getPageViewModel().getEleAudioViews().add(eleAudioView);
        return eleAudioView;
    }

    /**
     * 更新图片题目
     * 
     * @param subEleObject
     */
    private void updatePicQuestion(JSONObject subEleObject)
    {
        if (subEleObject != null)
        {
            // Version 3 names the picture in "url", version 4 in "contextImage", "[]" when there
            // is none.
            String url = mVersion.equals("3") ? subEleObject.getString("url")
                    : subEleObject.getJSONObject("contextImage").getString("url");
            // The "[]" test covers the version 4 marker for no picture.
            if (!StringUtils.isBlank(url) && !url.equals("[]"))
            {
                // URLs beginning with "http" in any letter case go to asyncLoadContent; anything
                // else is treated as a path under the current item's media path.
                if (url.toLowerCase(Locale.getDefault()).startsWith("http"))
                {
                    // 网络图片url，异步加载
                    asyncLoadContent(url);
                }
                else
                {
                    String currentPath = "";

                    // Without a current OCS item, currentPath stays empty and the picture is not
                    // shown.
                    OCSItemEntity ocsItemEntity = OCSPlayerModel.getInstance().getCurrentOCSItem();
                    if(ocsItemEntity !=null )
                    {
                        currentPath = ocsItemEntity.mMediaPath;
                    }
                    
                    if (mVersion.equals("3"))
                    {
                        url = currentPath + "/" + StringUtils.trim(subEleObject.getString("url"));
                    }
                    else if (mVersion.equals("4"))
                    {
                        if (!subEleObject.getJSONObject("contextImage").getString("url").equals("[]"))
                        {
                            // A media path "m" and a url "a.png" give "m/a.png".
                            url = currentPath + "/" + subEleObject.getJSONObject("contextImage").getString("url");
                        }
                    }
                    // 若url没有http字样，则判断为是本地图片url
                    // 调用优化图片载入方法
                    if(!currentPath.equals(""))
                    {
                        // The decode target is 100 by 75 design units, scaled to the screen by
                        // CoordinateUtils.
                        int width = 100;
                        int height = 75;
                        int w = CoordinateUtils.getInstance(getContext()).getScaledX(width);
                        int h = CoordinateUtils.getInstance(getContext()).getScaledY(height);
                        if(mBmp !=null && !mBmp.isRecycled())
                        {
                            mBmp.recycle();
                            mBmp = null;
                        }
                        mBmp = ImageOptimizeUtils.getOptimizedBmp(url, w, h);
                        mImageQuestion.setImageBitmap(mBmp);
                        mImageQuestion.setVisibility(View.VISIBLE);

                        // The listener needs an effectively final copy of the path; a tap opens
                        // OCSPlayerImageActivity with it as the "imgUrl" extra.
                        final String finalUrl = url;
                        mImageQuestion.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!TextUtils.isEmpty(finalUrl)) {
                                    Intent intent = new Intent(mContext, OCSPlayerImageActivity.class);
                                    intent.putExtra("imgUrl", finalUrl);
                                    mContext.startActivity(intent);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 异步加载网络图片（空实现）
     * 
     * @param url
     */
    private void asyncLoadContent(String url)
    {
    }

    /**
     * 重写拦截触摸事件,判断坐标是否在控件区域内
     * 
     * @param ev
     * @return
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Only ACTION_UP acts: if the raw tap point lies outside every leaf child, the pane-toggle
        // command is sent. Returning super's result leaves delivery to the children unchanged.
        mIsInRange = false;
        int action = ev.getAction();
        float x = ev.getRawX();
        float y = ev.getRawY();

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                judgeCoordinate(this, x, y);
                if (!mIsInRange)
                {
                    mINotifyCommand.notifyCommand(Constant.COMMAND_CONTROL_PANE_TOGGLE, null, null);
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 判断坐标是否在控件区域内，结果记录在 mIsInRange
     * 
     * @param vg
     * @param x
     * @param y
     */
    private void judgeCoordinate(ViewGroup vg, float x, float y)
    {
        // Recurses through nested groups and tests only leaf views; any hit sets mIsInRange and a
        // miss never clears it. A leaf at (100,200) that is 50 by 40 covers x 100 to 149 and y 200
        // to 239. A view with zero width or height can never match.
        int count = vg.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View v = vg.getChildAt(i);
            if (v instanceof ViewGroup)
            {
                judgeCoordinate((ViewGroup)v, x, y);
            }
            else
            {
                if (v != null)
                {
                    // 获取控件的坐标
                    int[] location = new int[2];
                    v.getLocationInWindow(location);
                    if (x >= location[0] && x < location[0] + v.getWidth() && y >= location[1]
                        && y < location[1] + v.getHeight())
                    {
                        mIsInRange = true;
                    }
                }
            }
        }
    }
}

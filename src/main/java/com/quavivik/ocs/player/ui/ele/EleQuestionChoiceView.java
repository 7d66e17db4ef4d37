/*
 * Builds a choice-question view from one JSON element. The element is parsed in either the "3" or
 * the "4" layout, chosen by the version that OCSPlayerJsonUtils reports, and fills in the question
 * text, audio and picture. Each option becomes a view in mChoiceItems, and its 1-based position is
 * its answer id. After parsing, the options are placed in the options container and any answer
 * saved in AnswerModel is restored. A live answer arrives through mOnAnsweredListener, which marks
 * the correct option, shows the analysis, scores, stores the answer and locks the options. Touch
 * interception toggles the control pane when a tap lifts outside every leaf child view.
 */
package com.quavivik.ocs.player.ui.ele;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.quavivik.ocs.player.utils.ViewUtils;

import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 单选和多选Item的容器View
 * 
 */
@SuppressLint("ViewConstructor")
public class EleQuestionChoiceView extends RelativeLayout {
	
	/**
	 * 选项列表
	 */
	private ArrayList<View> mChoiceItems = new ArrayList<View>();

	/**
	 * 正确答案的选项序号
	 */
	private int mAnswerIndex;

	/**
	 * 问题id
	 */
	private String mQuestionId;

	/**
	 * 选择题图片区域
	 */
	private ImageView mImageQuestion;

	/**
	 * 选择题文本区域
	 */
	private  TextView mTxtQuestion;

	/**
	 * 音频列表
	 */
	private LinearLayout mAudioQuestions = null;

	/**
	 * 选项外部容器
	 */
	private LinearLayout mChoiceItemsLayout = null;

	/**
	 * 行图片Layout
	 */
	private LinearLayout mCurRowLinearLayout = null;

	/**
	 * Kept for building option views and for starting the full-screen image activity from the
	 * picture click handler.
	 */
	private Context mContext;

	private String mPageIndex;

	/**
	 * 是否在区域内
	 */
	private boolean mIsInRange = false;

	/**
	 * Receives the control-pane toggle for taps outside child views, and the answer-complete
	 * command after a correct submitted answer.
	 */
	private OCSBaseView.INotifyCommand mINotifyCommand;
	
	/**
	 * In version "3" this is the questionSolution sub-element, read through "content"; in version
	 * "4" it is the whole element, read through "solution". It stays null when a version "3"
	 * element has no solution, and showAnswerAnalysis then does nothing.
	 */
	private JSONObject analysisObj;
	private LinearLayout analysisLayout;
	private TextView tvAnalysis;
	
	/**
	 * Read once in loadContent, and every update method branches on it; any value other than "3"
	 * or "4" leaves the question id unset and builds no options.
	 */
	private String mVersion;
	/**
	 * Scrolled to the bottom after a submitted answer so the revealed analysis comes into view.
	 */
	private ScrollView mainScrollView;
	
	/**
	 * 初始化EleQuestionChoiceView
	 * @param context 上下文环境
	 * @param eleObject jsonobject对象
	 * @param pageIndex 页面索引
	 * @param iNotifyCommand notify通知
	 */
	public EleQuestionChoiceView(Context context, JSONObject eleObject,
			String pageIndex, OCSBaseView.INotifyCommand iNotifyCommand) {
		super(context);
		mINotifyCommand = iNotifyCommand;
		mContext = context;
		mPageIndex = pageIndex;
		// The field initializer for mOnAnsweredListener has already run when this body executes,
		// so option views created during loadContent receive a non-null listener.
		loadContent(eleObject);
	}

	/**
	 * 禁用所有选项
	 */
	private void disableChoiceItems() {
		// Each entry is cast to IQuestionItem, so every view put into mChoiceItems must implement
		// that interface.
		int count = mChoiceItems.size();
		for (int i = 0; i < count; i++) {
			View v = mChoiceItems.get(i);
			((EleQuestionItemView.IQuestionItem) v).disableItem();
		}
	}

	/**
	 * 加载内容
	 * @param eleObject jsonobject对象
	 */
	private void loadContent(JSONObject eleObject) {

		// The layout is inflated without a parent and then attached with addView, so the root's
		// layout params come from this RelativeLayout's defaults.
		View v = ((LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.ocs_player_ele_question_choice_layout, null);
		addView(v);
		mImageQuestion = (ImageView) v.findViewById(R.id.imgContainer);
		mTxtQuestion = (TextView) v.findViewById(R.id.txtTitle);
		mAudioQuestions = (LinearLayout) v.findViewById(R.id.audioContainer);
		mChoiceItemsLayout = (LinearLayout) v.findViewById(R.id.options);
		
		analysisLayout = (LinearLayout) v.findViewById(R.id.analysisLayout);
		tvAnalysis = (TextView) v.findViewById(R.id.tvAnalysis);
		mainScrollView = (ScrollView) v.findViewById(R.id.mainScrollView);
		
		mVersion = OCSPlayerJsonUtils.getInstance().getOCSVersion();
		if(mVersion.equals("3")){
			mQuestionId = eleObject.getString("@questionID");
			mAnswerIndex = eleObject.getInt("@answer");
			switchQuestionV3(eleObject);
		}else if(mVersion.equals("4")){
			mQuestionId = eleObject.getString("questionId");
			mAnswerIndex = eleObject.getInt("answer");
			switchQuestionV4(eleObject);
		}
		// This order is required: updateContentBox places the option views that the parse step
		// created, and updateAnswer indexes into the finished mChoiceItems list.
		updateContentBox();
		/*
		 * 根据保存数据恢复答题状态
		 */
		updateAnswer();
	}
	
	private void switchQuestionV4(JSONObject eleObject){
		
		updateTextQuestion(eleObject);
		updateAudioQuestion(eleObject);
		updatePicQuestion(eleObject);
		
		// Options are read only when "options" is a JSON object; a string or an array under that
		// key is skipped.
		if(eleObject.get("options") instanceof JSONObject){
			JSONObject eleTxts = eleObject.getJSONObject("options");
			if(eleTxts.size()>0){
				JSONArray optionsTxt = eleTxts.getJSONArray("option");
				// When the first option text is "[]", the options carry no text and each option is
				// labelled with its 1-based position.
				if(!optionsTxt.getString(0).equals("[]")){
					// Counted from 1, so with "answer" 2 the second option is created as the
					// correct one.
					int currentAnswerIndex = 0;
					for(int i=0;i<optionsTxt.size();i++){
						currentAnswerIndex++;
						updateTextQuestionOption(optionsTxt.getString(i),currentAnswerIndex == mAnswerIndex,currentAnswerIndex);
					}
				}else{

					for(int i=0;i<optionsTxt.size()+1;i++){
						updateTextQuestionOption(String.valueOf(i+1),(i+1) == mAnswerIndex,i+1);
					}
				}
			}
		}
		
		// Picture options are appended after any text options, and each takes its id from its
		// position in mChoiceItems plus one.
		if(eleObject.get("optionImages") instanceof JSONObject){
			JSONObject optionsImgs = eleObject.getJSONObject("optionImages");
			if(optionsImgs.size()>0){
				JSONArray optionsImg = optionsImgs.getJSONArray("optionImage");
				for(int i=0;i<optionsImg.size();i++)
					updateChoicePicItems(optionsImg.getJSONObject(i));
			}
		}
		
		if(eleObject.get("optionAudios") instanceof JSONObject){
			JSONObject optionsAudios = eleObject.getJSONObject("optionAudios");
			if(optionsAudios.size()>0){
				JSONArray optionsAudio = optionsAudios.getJSONArray("optionAudio");
				// The audio at position i is attached to the option already at position i; a
				// missing position or a picture option there is skipped.
				for(int i=0;i<optionsAudio.size();i++)
					updateChoiceAudioItemsV4(optionsAudio.getJSONObject(i),i);
			}
		}
		
		analysisObj = eleObject;
	}
	
	private void switchQuestionV3(JSONObject eleObject){
		// Sub-elements are handled in document order, so a text option's id is its rank among text
		// options, and an audio option attaches to whichever option was added last.
		JSONArray eleArray = eleObject.getJSONArray("ele");
		int currentAnswerIndex = 0 ;
		for (int i = 0; i < eleArray.size(); i++) {
			String type = eleArray.getJSONObject(i).getString("@eleType");
			JSONObject subEleObject = eleArray.getJSONObject(i);
			switch (type) {
			/*
			 * 文本问题
			 */
			case "questionTxt":
			case "questionTxtArea":
			case "questionTxtTitle":
				updateTextQuestion(subEleObject);
				break;
			/*
			 * 音频问题
			 */
			case "questionAudio":
				updateAudioQuestion(subEleObject);
				break;
			// 图片问题
			case "questionPic":
				updatePicQuestion(subEleObject);
				break;
			/*
			 * 图片选项
			 */
			case "questionPicOption":
				updateChoicePicItems(subEleObject);
				break;
			/*
			 * 文本选项
			 */
			case "questionTxtOption":
				currentAnswerIndex++;
				updateTextQuestionOption(subEleObject,
						currentAnswerIndex == mAnswerIndex,currentAnswerIndex);
				break;
			/*
			 * 音频选项
			 */
			case "questionAudioOption":
				updateChoiceAudioItemsV3(subEleObject);
				break;
			/*
			 * 题目解答
			 */
			case "questionSolution":
				// A later questionSolution element replaces an earlier one.
				analysisObj = subEleObject;
				break;
			}
		}
	}
	
	/**
	 * 加载音频问题
	 * @param subEleObject 问题对象
	 */
	private void updateAudioQuestion(JSONObject subEleObject) {
		if (subEleObject != null) {
			String url = "";
			if(mVersion.equals("3")){
				url = StringUtils.trim(subEleObject.getString("url"));
			}else if(mVersion.equals("4")){
				url = StringUtils.trim(subEleObject.getJSONObject("contextAudio").getString("url"));
				// A "[]" URL is treated as no audio, so the container is hidden.
				if(url.equals("[]"))
					url = "";
			}
			if (!StringUtils.isBlank(url)) {
				if(mVersion.equals("3"))
					mAudioQuestions.addView(getAudioQuestionView(subEleObject));
				else if(mVersion.equals("4"))
					mAudioQuestions.addView(getAudioQuestionView(subEleObject.getJSONObject("contextAudio")));

				mAudioQuestions.setVisibility(View.VISIBLE);
			} else {
				mAudioQuestions.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 更新答题状态
	 */
	private void updateAnswer() {
		
		// Restoring a saved answer locks the options first. The stored value is parsed as an
		// integer, so a non-numeric value throws NumberFormatException.
		if (AnswerModel.getInstance().hasBeenAnswered(mQuestionId)) {
			disableChoiceItems();
			int userAnswer = Integer.parseInt(AnswerModel.getInstance()
					.getUserAnswer(mQuestionId));
			// The stored answer is 1-based, so 3 selects the view at index 2; 0 or below selects
			// nothing.
			if (userAnswer > 0) {
				((EleQuestionItemView.IQuestionItem) mChoiceItems.get(userAnswer - 1)).setAnswer("");
			}
			
			// On restore the analysis appears only for a wrong answer, while the live listener
			// shows it for every answer.
			if(userAnswer!=mAnswerIndex)
				showAnswerAnalysis();
		}
	}
	
	private void showAnswerAnalysis(){
		if(analysisObj != null){
			String content = "";
			if(mVersion.equals("3"))
				content = StringUtils.trim(analysisObj.getString("content"));
			else if(mVersion.equals("4"))
				content = analysisObj.getString("solution");
			analysisLayout.setVisibility(View.VISIBLE);
			// CRLF pairs become <br/> because Html.fromHtml does not keep plain line breaks.
			tvAnalysis.setText(Html.fromHtml(content.replace("\r\n", "<br/>")));
		}
	}

	/**
	 * 更新内容布局
	 */
	private void updateContentBox() {
		// Text options take the full width, and picture options are packed two to a row. For
		// example, items text, pic, pic, pic give a text line, a row with the first two pictures
		// and a row with the third.
		int count = mChoiceItems.size();
		int imageCount = 0;
		LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsText.setMargins(0, 10, 0, 10);
		LinearLayout.LayoutParams paramsPic = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsPic.setMargins(10, 10, 10, 10);
		for (int i = 0; i < count; i++) {
			View v = mChoiceItems.get(i);
			
			if (v instanceof EleChoicePicItemView) {
				// An even picture count starts a new horizontal row, so pictures 0 and 1 share a
				// row and picture 2 opens the next one.
				if (imageCount % 2 == 0) {
					mCurRowLinearLayout = new LinearLayout(getContext());
					mChoiceItemsLayout.addView(mCurRowLinearLayout);
					mCurRowLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
				}
				if (mCurRowLinearLayout != null) {
					mCurRowLinearLayout.addView(v, paramsPic);
				}
				imageCount++;
				
			} else {
				mChoiceItemsLayout.addView(v, paramsText);
			}
		}
	}

	/**
	 * 文本问题区域
	 * @param subEleObject 问题对象
	 */
	private void updateTextQuestion(JSONObject subEleObject) {
		String content = "";
		if(mVersion.equals("3"))
			content = StringUtils.trim(subEleObject.getString("content"));
		else if(mVersion.equals("4"))
			content = StringUtils.trim(subEleObject.getString("context"));
		if (!StringUtils.isBlank(content)) {
			mTxtQuestion.setText(Html.fromHtml(content.replace("\r\n", "<br/>")));
			mTxtQuestion.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 文本问题选项
	 * @param subEleObject 问题选项对象
	 * @param isAnswer 是否为正确答案
	 * @param itemID 选项排位id
	 */
	private void updateTextQuestionOption(JSONObject subEleObject,
			boolean isAnswer,int itemID) {
		EleChoiceItemView itemView = new EleChoiceItemView(mContext, subEleObject, isAnswer);
		itemView.setAnswerListener(mOnAnsweredListener,itemID);
		mChoiceItems.add(itemView);
	}
	
	private void updateTextQuestionOption(String option,
			boolean isAnswer,int itemID) {
		EleChoiceItemView itemView = new EleChoiceItemView(mContext, option, isAnswer);
		itemView.setAnswerListener(mOnAnsweredListener,itemID);
		mChoiceItems.add(itemView);
	}

	/**
	 * 图片问题区域
	 * @param subEleObject 问题对象
	 */
	private void updatePicQuestion(JSONObject subEleObject) {
		Bitmap bitmap = null;
		String currentPath = "";
		String url = "";
		OCSItemEntity ocsItemEntity = OCSPlayerModel
				.getInstance().getCurrentOCSItem();
		if (ocsItemEntity != null) {
			currentPath = ocsItemEntity.mMediaPath;
		}
		// The image path is the current item's media path joined to the element's relative URL
		// with "/".
		if(mVersion.equals("3"))
			url = currentPath + "/" + subEleObject.getString("url");
		else if(mVersion.equals("4")){
			if(!subEleObject.getJSONObject("contextImage").getString("url").equals("[]"))
				url = currentPath + "/" + subEleObject.getJSONObject("contextImage").getString("url");
		}
		// The picture is shown only when the current item has a media path. In version "4" a "[]"
		// URL leaves url empty, and the click handler then ignores taps.
		if (!currentPath.equals("")) {
			// The bitmap is decoded for a target size of 100 by 75 in scaled coordinates.
			int w = CoordinateUtils.getInstance(getContext()).getScaledX(100);
			int h = CoordinateUtils.getInstance(getContext()).getScaledY(75);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = ImageOptimizeUtils.getOptimizedBmp(url, w, h);
			mImageQuestion.setImageBitmap(bitmap);
			mImageQuestion.setVisibility(View.VISIBLE);
			final String finalUrl = url;
			mImageQuestion.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(finalUrl)) {
						Intent intent = new Intent(mContext,
								OCSPlayerImageActivity.class);
						intent.putExtra("imgUrl", finalUrl);
						mContext.startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * 图片问题选项
	 * @param subEleObject 问题选项对象
	 */
	private void updateChoicePicItems(JSONObject subEleObject) {
		// The new option's id is the list size plus one, so the third option added gets id 3 and
		// is correct when mAnswerIndex is 3.
		int nextIndex = mChoiceItems.size();
		EleChoicePicItemView itemView = new EleChoicePicItemView(getContext(), subEleObject,
				mAnswerIndex == nextIndex + 1);
		itemView.setAnswerListener(mOnAnsweredListener,nextIndex+1);
		mChoiceItems.add(itemView);
	}

	/**
	 * 选项中的音频
	 * @param subEleObject jsonobject对象
	 */
	private void updateChoiceAudioItemsV3(JSONObject subEleObject) {
		// The version "3" audio option merges into the last added text option. Removing it and
		// adding it back at the end keeps the list order unchanged.
		int count = mChoiceItems.size();
		if (count > 0) {
			View v = mChoiceItems.get(count - 1);
			if (v instanceof EleChoiceItemView) {
				((EleChoiceItemView) v).updateAudioContent(subEleObject);
				mChoiceItems.remove(count - 1);
				mChoiceItems.add(v);
			}
		}
	}
	
	private void updateChoiceAudioItemsV4(JSONObject subEleObject,int i) {
		int count = mChoiceItems.size();
		if (count > i) {
			View v = mChoiceItems.get(i);
			if (v instanceof EleChoiceItemView) {
				((EleChoiceItemView) v).updateAudioContent(subEleObject);
				mChoiceItems.remove(i);
				mChoiceItems.add(i,v);
			}
		}
	}

	/**
	 * 音频区域
	 * @param subEleObject jsonobject对象
	 * @return EleAudioView对象
	 */
	private EleAudioView getAudioQuestionView(JSONObject subEleObject) {
		// Each question audio view is registered in the page view model's audio list as well as
		// being returned for display.
		EleAudioView eleAudioView = new EleAudioView(getContext(), subEleObject,true);
		OCSPlayerModel.getInstance().getPageViewModel().getEleAudioViews().add(eleAudioView);

		return eleAudioView;
	}

	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The flag is reset on every event and checked only on ACTION_UP. Returning the superclass
		// result means the touch still reaches the children.
		mIsInRange = false;
		int action = ev.getAction();
		float x = ev.getRawX();
		float y = ev.getRawY();
		switch (action) {
		case MotionEvent.ACTION_UP:
			
			judgeCoordinate(this,x,y);
			if(!mIsInRange){
				// 点击落在所有子控件之外
				mINotifyCommand.notifyCommand(Constant.COMMAND_CONTROL_PANE_TOGGLE, null, null);
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * 判断点击的坐标位置
	 * @param vg 外部容器
	 * @param x x坐标
	 * @param y y坐标
	 */
	private void judgeCoordinate(ViewGroup vg,float x,float y){
		// This walks the tree depth-first and tests only leaf views; a container never counts as a
		// hit by itself. The range is half-open, so a point on a child's right or bottom edge
		// misses.
		int count = vg.getChildCount();
		for(int i=0;i<count;i++){
			View child = vg.getChildAt(i);
			if (child instanceof ViewGroup){
			   judgeCoordinate((ViewGroup) child,x,y);
			}else{
				if(child != null){
					int []location = new int[2] ;
					child.getLocationInWindow(location);
					if(x >= location[0] && x < location[0] + child.getWidth()
							&& y >= location[1] && y < location[1] + child.getHeight()){
						mIsInRange = true;
					}
				}
			}
		}
	}

	private EleQuestionItemView.OnAnsweredListener mOnAnsweredListener = new EleQuestionItemView.OnAnsweredListener() {

		@Override
		public void onAnsweredListener(Object answer, boolean needSubmit) {
			// The answer is a 1-based Integer. On a wrong answer, the option at mAnswerIndex - 1
			// gets the right-answer background and icon, which requires that option to be an
			// EleBaseChoiceItemView.
			int userAnswerIndex = (Integer) answer;
			
			if (mAnswerIndex != userAnswerIndex) {
				ViewUtils.setBackgroundResource(((EleBaseChoiceItemView)mChoiceItems.get(mAnswerIndex - 1)).getItemView(), R.drawable.btn_qu_choose_right);
				((EleBaseChoiceItemView)mChoiceItems.get(mAnswerIndex - 1)).getRightImageView().setVisibility(VISIBLE);
			}
			
			// The analysis is shown on every answer callback, including correct ones and callbacks
			// with needSubmit false.
			showAnswerAnalysis();
			
			
			// The score is only added with the answer that is stored, and only while no answer is
			// stored yet, so re-answering a question cannot score twice. This check must come
			// before setUserAnswer below.
			if(needSubmit && AnswerModel.getInstance().getUserAnswer(
					mQuestionId) == null && mAnswerIndex == userAnswerIndex){
				
				AnswerModel.getInstance().addUserScore(AnswerModel.DEFAULT_QUESTION_SCORE);
				AnswerModel.getInstance().increaseQuestionCount();
			}
			
			
			// Only a submitted answer locks the options, stores the answer and marks the page as
			// passed. Only a correct submitted answer sends the answer-complete command.
			if (needSubmit) {
				disableChoiceItems();
				AnswerModel.getInstance().setUserAnswer(
						mQuestionId, String.valueOf(userAnswerIndex));
				AnswerModel.getInstance().setPagePass();
				
				if(mAnswerIndex == userAnswerIndex){
					// 答对后通知翻页
					mINotifyCommand.notifyCommand(Constant.COMMAND_CONTROL_PLAY_ANSWER_COMPLETE, null, null);	
				}
				
				// The 200 ms delay gives layout time to include the newly visible analysis before
				// fullScroll moves to the bottom.
				mainScrollView.postDelayed(new Runnable(){

					@Override
					public void run() {
						mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
					
				}, 200);
			}
		}
	};

}

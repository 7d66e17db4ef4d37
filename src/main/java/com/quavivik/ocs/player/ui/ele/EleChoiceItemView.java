/*
 * Shows one option of a choice question as a radio button whose text comes from a plain string or
 * from an element's HTML content, with optional short audio beside it. Checking the button runs
 * updateAnswer, which marks it right or wrong and plays a sound, then submitAnswer, which reports
 * the option index to the listener. Both read the button's enabled state to tell a live choice
 * from a restored one.
 */
package com.quavivik.ocs.player.ui.ele;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.quavivik.ocs.R;
import com.quavivik.ocs.player.model.OCSPlayerModel;
import com.quavivik.ocs.player.utils.StringUtils;
import com.quavivik.ocs.player.utils.ViewUtils;

import net.sf.json.JSONObject;

/**
 * 选择题组件的答案分两类：文本型答案、图文混合型答案
 */
public class EleChoiceItemView extends EleBaseChoiceItemView implements EleQuestionItemView.IQuestionItem {
	/**
	 * Container in the inflated layout that receives the option's audio view.
	 */
	private LinearLayout mPlayerLayout = null;
	private JSONObject mJSONObject;
	
	/** 答案为文本类型 **/
	public EleChoiceItemView(Context context, String option, boolean isRight) {
		super(context);
		mIsAnswer = isRight;
		loadContent();
		updateTextContent(option);
	}
	
	/** 答案为图文混合类型 **/
	public EleChoiceItemView(Context context, JSONObject subEleObject, boolean isRight) {
		super(context);
		mIsAnswer = isRight;
		mJSONObject = subEleObject;
		loadContent();
		updateTextContent(mJSONObject);
		updateAudioContent(mJSONObject);
	}

	private void loadContent() {
		View v = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.ocs_player_ele_question_choice_item, null);
		addView(v);

		mItemView = (RadioButton) v.findViewById(R.id.txtOption);
		mItemView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				updateAnswer(isChecked);
				submitAnswer();
			}
		});
		mImgRight = (ImageView) v.findViewById(R.id.imgRight);
		mImgWrong = (ImageView) v.findViewById(R.id.imgWrong);
		mImgWrong.setVisibility(View.INVISIBLE);
		mImgRight.setVisibility(View.INVISIBLE);
		mPlayerLayout = (LinearLayout) v.findViewById(R.id.player_item_layout);
	}

	/**
	 * obj must be an Integer; it becomes the index passed to the listener.
	 */
	public void setAnswerListener(OnAnsweredListener l, Object obj) {
		mAnswer = (Integer) obj;
		mListener = l;
	}

	/**
	 * needSubmit is false once the item is disabled, which lets the listener tell a restored
	 * answer from a new one.
	 */
	private void submitAnswer() {
		boolean needSubmit = mItemView.isEnabled();
		if (mListener != null)
			mListener.onAnsweredListener(mAnswer, needSubmit);
	}
	
	/**
	 * The content is trimmed, stripped by replaceHtml, and has its CRLF line breaks turned into
	 * <br/> before Html.fromHtml renders it; blank text leaves the button's layout text unchanged.
	 */
	private void updateTextContent(JSONObject subEleObject){
		if (subEleObject != null) {
			String content = StringUtils.trim(subEleObject.getString("content"));
			// html格式化内容
			String htmStr = StringUtils.trim(content);
			String txtStr = StringUtils.replaceHtml(htmStr);
			if (!StringUtils.isBlank(txtStr)) {
				mItemView.setGravity(Gravity.CENTER_VERTICAL);
				mItemView.setText(Html.fromHtml(txtStr.replaceAll("\r\n",
								"<br/>")));
			}
		}
	}
	
	/**
	 * option must not be null; an empty string keeps the layout's text.
	 */
	private void updateTextContent(String option){
		if(!option.equals("")){
			String htmStr = StringUtils.trim(option);
			String txtStr = StringUtils.replaceHtml(htmStr);
			if (!StringUtils.isBlank(txtStr)) {
				mItemView.setGravity(Gravity.CENTER_VERTICAL);
				mItemView.setText(Html.fromHtml(txtStr.replaceAll("\r\n",
								"<br/>")));
			}
		}
	}

	/**
	 * Only the checked transition changes anything; unchecking leaves the mark and the background
	 * as they were.
	 */
	private void updateAnswer(boolean isChecked) {
		boolean needSound = mItemView.isEnabled();
		if (isChecked) {
			if (mIsAnswer) {
				if (needSound) {
					playSound(true);
				}
				ViewUtils.setBackgroundResource(mItemView,
						R.drawable.btn_qu_choose_right);
				mImgRight.setVisibility(View.VISIBLE);
			} else {
				if (needSound) {
					playSound(false);
				}
				ViewUtils.setBackgroundResource(mItemView,
						R.drawable.btn_qu_choose_wrong);
				mImgWrong.setVisibility(View.VISIBLE);
			}
		}
	}

	public void updateAudioContent(JSONObject subEleObject) {
		if (subEleObject != null) {
			String url = null;
			if (subEleObject.containsKey("url")) {
				url = StringUtils.trim(subEleObject.getString("url"));
			}
			if (!StringUtils.isBlank(url)) {
				mPlayerLayout.addView(getAudioView(subEleObject, false));
			}
		}
	}

	private EleAudioView getAudioView(JSONObject subEleObject,
			boolean isLongAudio) {
		EleAudioView eleAudioView = new EleAudioView(getContext(),
				subEleObject, isLongAudio);
		OCSPlayerModel.getInstance().getPageViewModel().getEleAudioViews()
				.add(eleAudioView);
		return eleAudioView;
	}
	
	/**
	 * Disables both this container and the radio button, so later checks report needSubmit false
	 * and play no sound.
	 */
	@Override
	public void disableItem() {
		setEnabled(false);
		mItemView.setTextColor(Color.WHITE);
		mItemView.setEnabled(false);
		mItemView.setFocusable(false);
	}

	/**
	 * Disables before checking, so restoring an answer plays no sound and the listener gets
	 * needSubmit false.
	 */
	@Override
	public void setAnswer(String answer) {
		disableItem();
		mItemView.setChecked(true);
	}

}

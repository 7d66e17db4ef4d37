/*
 * Shows one option of a choice question as an image with a radio button, marking it right or wrong
 * and reporting its index when checked, the same way as the text option. The image is decoded from
 * the current item's media folder at a size scaled from a 246 by 134 box, and the bitmap is
 * recycled when it is replaced or on release.
 */
package com.quavivik.ocs.player.ui.ele;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.quavivik.ocs.R;
import com.quavivik.ocs.player.entity.OCSItemEntity;
import com.quavivik.ocs.player.model.OCSPlayerModel;
import com.quavivik.ocs.player.utils.CoordinateUtils;
import com.quavivik.ocs.player.utils.ImageOptimizeUtils;
import com.quavivik.ocs.player.utils.StringUtils;
import com.quavivik.ocs.player.utils.ViewUtils;

import java.util.Locale;

import net.sf.json.JSONObject;

public class EleChoicePicItemView extends EleBaseChoiceItemView implements EleQuestionItemView.IQuestionItem {
	private Bitmap mBmp = null;
	private ImageView mImageView = null;

	public EleChoicePicItemView(Context context, JSONObject subEleObject,
			boolean isRight) {
		super(context);
		loadContent(subEleObject);
		// mIsAnswer is read only when the button gets checked, so assigning it after loadContent
		// still takes effect.
		mIsAnswer = isRight;
	}

	private void loadContent(final JSONObject subEleObject) {
		View v = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.ocs_player_ele_question_image_item, null);
		addView(v);
		mImageView = (ImageView) v.findViewById(R.id.imgContent);
		mItemView = ((RadioButton) v.findViewById(R.id.txtOption));
		mItemView
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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
		updateImageContent(subEleObject);
	}

	/**
	 * needSubmit mirrors the enabled state, so answers restored through setAnswer report false.
	 */
	protected void submitAnswer() {
		boolean needSubmit = mItemView.isEnabled();
		if (mListener != null)
			mListener.onAnsweredListener(mAnswer, needSubmit);
	}

	protected void updateAnswer(boolean isChecked) {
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

	private void updateImageContent(JSONObject subEleObject) {
		if (subEleObject != null) {
			String url = StringUtils.trim(subEleObject.getString("url"));
			if (!StringUtils.isBlank(url)) {
				if (url.toLowerCase(Locale.getDefault()).startsWith("http")) {
					asyncLoadContent(url);
				} else {
					String currentPath = "";
                    // With no current item the path stays empty and no image is shown.
                    OCSItemEntity ocsItemEntity = OCSPlayerModel.getInstance().getCurrentOCSItem();
                    if(ocsItemEntity != null){
                     currentPath = ocsItemEntity.mMediaPath;
                    }
					if (!currentPath.equals("")) {
						// Both sizes are scaled through CoordinateUtils and passed as the
						// requested width and height for decoding.
						int width = 246;
						int height = 134;
						int w = CoordinateUtils.getInstance(getContext())
								.getScaledX(width);
						int h = CoordinateUtils.getInstance(getContext())
								.getScaledY(height);
						// The previous bitmap is recycled before a new one is decoded, so repeated
						// loads do not hold two at once.
						if (mBmp != null && !mBmp.isRecycled()) {
							mBmp.recycle();
							mBmp = null;
						}
						mBmp = ImageOptimizeUtils.getOptimizedBmp(currentPath
								+ "/" + url, w, h);
						mImageView.setImageBitmap(mBmp);
						mImageView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	private void asyncLoadContent(String url) {
	}

	// 释放资源
	public void release() {
		// Recycles the decoded bitmap and drops the reference; mImageView still points at it, so
		// this belongs at teardown only.
		setTag(null);
		if (mBmp != null && !mBmp.isRecycled()) {
			mBmp.recycle();
			mBmp = null;
		}
	}

	public void setAnswerListener(OnAnsweredListener l, Object obj) {
		mListener = l;
		mAnswer = (Integer) obj;
	}
	
	/**
	 * Unlike the text option, this leaves the text color unchanged.
	 */
	@Override
	public void disableItem() {
		setEnabled(false);
		mItemView.setEnabled(false);
		mItemView.setFocusable(false);
	}

	/**
	 * Disabling first means the check plays no sound and reports needSubmit false.
	 */
	@Override
	public void setAnswer(String answer) {
		disableItem();
		mItemView.setChecked(true);
	}
}

/*
 * Shared state for one answer option of a choice question: the option's radio button, its right
 * and wrong marks, whether it is the correct answer, and the listener and index it reports answers
 * with.
 */
package com.quavivik.ocs.player.ui.ele;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.quavivik.ocs.player.model.OCSPlayerModel;

public class EleBaseChoiceItemView extends EleQuestionItemView {
	protected RadioButton mItemView = null;
	protected ImageView mImgWrong = null;
	protected ImageView mImgRight = null;
	protected Boolean mIsAnswer = false;
	protected MediaPlayer mPlayer = null;
	/**
	 * Option index passed to the listener; it stays -1 until a subclass's setAnswerListener sets
	 * it.
	 */
	protected int mAnswer = -1;
	protected OnAnsweredListener mListener = null;

	public EleBaseChoiceItemView(Context context) {
		super(context);
	}

	protected void playSound(boolean isRight) {
		OCSPlayerModel.getInstance().playAnswerSound(isRight);
	}

	protected boolean isRightAnswer() {
		return mIsAnswer.booleanValue();
	}

	protected Button getItemView() {
		return mItemView;
	}

	protected ImageView getRightImageView() {
		return mImgRight;
	}

}

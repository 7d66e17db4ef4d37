/*
 * Builds a two-button question dialog from a layout and lets callers fill in its title, two
 * description lines and buttons. The constructor calls initAlertDialog, which inflates the layout
 * and caches each view so every setter can use it directly. Setters that put text on the title or
 * a description also make that view visible. The second description's text-size setter does the
 * same. Color, size and gravity setters leave visibility as it is, and each button can be given a
 * label with a click listener or be removed with GONE.
 */
package com.quavivik.ocs.player.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quavivik.ocs.R;

public class QuestionAlertDialog extends Dialog {

	TextView mTitleTextView = null;
	TextView mFirstDescriptionTextView = null;
	TextView mSecondDescriptionTextView = null;
	Button mLeftButton = null;
	Button mRightButton = null;

	public QuestionAlertDialog(Context context) {
		super(context);
		initAlertDialog();
	}

	public void initAlertDialog() {
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A ColorDrawable made with no color is transparent, so only the layout's own background
		// is drawn.
		this.getWindow().setBackgroundDrawable(new ColorDrawable());
		setContentView(R.layout.ocs_player_question_alert);
		mTitleTextView = (TextView) findViewById(R.id.title);
		mFirstDescriptionTextView = (TextView) findViewById(R.id.first_description);
		mSecondDescriptionTextView = (TextView) findViewById(R.id.second_description);
		mLeftButton = (Button) findViewById(R.id.left_button);
		mRightButton = (Button) findViewById(R.id.right_button);
	}

	public void setSencondDescriptionMessage(String message) {
		mSecondDescriptionTextView.setText(message);
		mSecondDescriptionTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Also makes the second description visible, so setting only its size shows it with whatever
	 * text the layout holds.
	 */
	public void setSencondDescriptionMessageTextSize(float t) {
		mSecondDescriptionTextView.setTextSize(t);
		mSecondDescriptionTextView.setVisibility(View.VISIBLE);
	}

	public void setMessage(String message) {
		mFirstDescriptionTextView.setText(message);
		mFirstDescriptionTextView.setVisibility(View.VISIBLE);
	}

	public void setMessageGravity(int gravity) {
		mFirstDescriptionTextView.setGravity(gravity);
	}

	/**
	 * This overloads Dialog.setTitle(CharSequence) rather than overriding it. A call with a String
	 * argument picks this version and writes to the layout's title view.
	 */
	public void setTitle(String title) {
		mTitleTextView.setText(title);
		mTitleTextView.setVisibility(View.VISIBLE);
	}

	public void setTitleColor(int color) {
		mTitleTextView.setTextColor(color);
	}

	public void setMessgeColor(int color) {
		mFirstDescriptionTextView.setTextColor(color);
	}

	public void setMessageTextSize(float size) {
		mFirstDescriptionTextView.setTextSize(size);
	}

	public void setTitleTextSize(float size) {
		mTitleTextView.setTextSize(size);
	}

	public void setLeftButtomGone() {
		mLeftButton.setVisibility(View.GONE);
	}

	public void setLeftButtonTextColor(int color) {
		mLeftButton.setTextColor(color);
	}

	public void setRightButtonTextColor(int color) {
		mRightButton.setTextColor(color);
	}

	public void setLeftButtonTextSize(float size) {
		mLeftButton.setTextSize(size);
	}

	public void setRightButtonTextSize(float size) {
		mRightButton.setTextSize(size);
	}

	public void setRightButtomGone() {
		mRightButton.setVisibility(View.GONE);
	}

	/**
	 * The listener replaces any earlier one. Nothing here dismisses the dialog on click, so the
	 * listener has to do that if it is wanted.
	 */
	public void setLeftButton(String text, android.view.View.OnClickListener onClickListener) {
		mLeftButton.setText(text);
		mLeftButton.setOnClickListener(onClickListener);
	}

	public void setRightButton(String text, android.view.View.OnClickListener onClickListener) {
		mRightButton.setText(text);
		mRightButton.setOnClickListener(onClickListener);
	}

	/**
	 * resid is a drawable resource id and replaces the button's current background.
	 */
	public void setRightButtonBackground(int resid) {
		mRightButton.setBackgroundResource(resid);
	}
}

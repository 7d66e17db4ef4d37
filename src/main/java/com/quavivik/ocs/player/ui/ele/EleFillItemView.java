/*
 * A fill-in-the-blank answer row: it inflates a layout holding a single-line labelled edit field
 * and two hidden right and wrong marker images. The expected answer arrives through
 * setAnswerListener and is stored. When disableItem runs, the typed text is compared with that
 * answer, the matching marker is shown and the field is locked, so setAnswerListener has to run
 * before disableItem. Pressing Enter in the field, or calling release, hides the soft keyboard.
 */
package com.quavivik.ocs.player.ui.ele;

import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivik.ocs.R;
import com.quavivik.ocs.player.ui.OrderedEditText;

/**
 * 填空题型答案项.由两部分组成，答案和提示
 */
public class EleFillItemView extends EleQuestionItemView implements TextView.OnEditorActionListener, EleQuestionItemView.IQuestionItem {

    /**
     * 编辑区域.
     */
    private OrderedEditText                mEditText           = null;
    
    /**
     * Shown by judge when the typed answer does not match; it stays hidden until then.
     */
    private ImageView                          mImgWrong           = null;
    
    private ImageView                          mImgRight           = null;
    
    /**
     * Expected answer, stored by setAnswerListener and read only in disableItem.
     */
    private String                             mAnswer             = null;
    
    public EleFillItemView(Context context) {
        super(context);
        loadContent();
    }
    
    private void loadContent() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
                                      Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.ocs_player_ele_question_fill_item, null);
        addView(v);
        mEditText = (OrderedEditText)v.findViewById(R.id.myTxt);
        mEditText.setOnEditorActionListener(this);
        mEditText.setSingleLine(true);
        mImgRight = (ImageView)v.findViewById(R.id.imgRight);
        mImgWrong = (ImageView)v.findViewById(R.id.imgWrong);
        // Both markers start hidden so that no verdict shows before judging.
        mImgWrong.setVisibility(GONE);
        mImgRight.setVisibility(GONE);
    }
    
    String getAnswer() {
        Editable text = mEditText.getText();
        return text != null ? text.toString() : null;
    }
    
    @Override
    public void setAnswer(String value) {
        mEditText.setText(value);
    }
    
    public void setEditTextOrder(String order) {
        mEditText.setLabel(order);
    }
    
    /**
     * Makes exactly one marker visible and leaves the other one as it is.
     */
    void judge(boolean isRight) {
        if (isRight) {
            mImgRight.setVisibility(VISIBLE);
        } else {
            mImgWrong.setVisibility(VISIBLE);
        }
    }
    
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only real Enter key events hide the keyboard; editor actions that arrive with a null
        // event leave it open. Returning false lets the field's own action handling go on.
        if (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            hideSoftInput(v.getApplicationWindowToken());
        }
        return false;
    }
    
    public void setAnswerListener(OnAnsweredListener listener, Object answer) {
        // Only the expected answer is kept, and the cast means it must be a String.
        mAnswer = (String)answer;
    }
    
    @Override
    public void disableItem() {
        String userAnswer = getAnswer();
        // Leading and trailing spaces and letter case are ignored: expected " Paris " and typed
        // "paris" trim to "Paris" and "paris", which match, so the right marker shows.
        boolean isRight = mAnswer.trim().equalsIgnoreCase(userAnswer.trim());
        judge(isRight);
        // Focus is cleared before the field is disabled and made unfocusable, so input leaves it.
        mEditText.clearFocus();
        setEnabled(false);
        mEditText.setFocusable(false);
        mEditText.setEnabled(false);
    }
    
    public void release() {
        // Clears the typed text and hides the keyboard using this view's window token.
        mEditText.setText(null);
        hideSoftInput(getApplicationWindowToken());
    }
    
    private void hideSoftInput(IBinder token) {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
                                     Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
}

/*
 * Declares the callbacks shared by question views: OnAnsweredListener reports an answer and
 * whether to submit, and IQuestionItem lets a question disable an item or restore its answer.
 */
package com.quavivik.ocs.player.ui.ele;

import android.content.Context;
import android.widget.RelativeLayout;

public class EleQuestionItemView extends RelativeLayout
{
    // 作答回调
    public interface OnAnsweredListener
    {
        public void onAnsweredListener(Object answer, boolean needSubmit);
    }
    
    public interface IQuestionItem
    {
        public void disableItem();
        
        public void setAnswer(String answer);
    }
    
    
    public EleQuestionItemView(Context context)
    {
        super(context);
    }

}

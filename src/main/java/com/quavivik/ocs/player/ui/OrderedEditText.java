package com.quavivik.ocs.player.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * An EditText that draws a fixed label inside its left padding, in front of the typed text.
 */
public class OrderedEditText extends EditText {
    //Paint to draw the label
    private Paint mLabelPaint;
    //Label
    private String mLabel;
    //Label draw start position (X Coordinate)
    private final static int LABEL_PADDING_LEFT_DEFAULT = 20;
    //Baseline of the label
    private float mLabelBaseLine = 0;

    public OrderedEditText(Context context) {
        super(context);
        mLabel = "";
        init();
    }

    public OrderedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLabel = "";
        init();
    }

    public OrderedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLabel = "";
        init();
    }


    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // The baseline is computed once, on the first draw, and then cached. If the view's height
        // changes later, the label is not re-centred. A computed value of exactly 0 is treated as
        // not yet computed.
        if (mLabelBaseLine == 0) {
            Paint.FontMetrics fontMetrics = mLabelPaint.getFontMetrics();
            mLabelBaseLine =
                    getMeasuredHeight() / 2 + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        }
        // Adding scrollX keeps the label fixed while the single-line text scrolls horizontally.
        canvas.drawText(mLabel, getScrollX() + LABEL_PADDING_LEFT_DEFAULT, mLabelBaseLine, mLabelPaint);
        // The label is drawn before super.onDraw, so the text and cursor are painted over it.
        super.onDraw(canvas);
    }

    /**
     * Init resources
     */
    private void init() {
        //Set padding of this view
        setPadding(80, 18, LABEL_PADDING_LEFT_DEFAULT, 18);
        mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //Light grey
        mLabelPaint.setColor(0XCCCCCC);
        //16sp for the label
        mLabelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getContext().getResources().getDisplayMetrics()));
        //Use the current text color for drawing the label
        mLabelPaint.setColor(getCurrentTextColor());
        //Set single line to fix some style problems
        setSingleLine();
    }

    /**
     * Set the label with input text
     *
     * @param label
     */
    public void setLabel(String label) {
        // A null label is passed to drawText on the next draw. The new label shows only when the
        // view is next redrawn, since this method does not invalidate.
        mLabel = label;
    }


    /**
     * 设置右侧图标显示
     *
     * @param drawableRight
     */
    public void setDrawableRight(Drawable drawableRight) {
        // Bounds must be set, because setCompoundDrawables does not size the drawable itself.
        drawableRight.setBounds(0, 0,
                drawableRight.getMinimumWidth(),
                drawableRight.getMinimumHeight());
        setCompoundDrawables(null, null, drawableRight, null);
    }
}

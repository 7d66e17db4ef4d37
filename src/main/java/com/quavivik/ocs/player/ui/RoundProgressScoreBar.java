/*
 * Draws a background circle, then a progress arc from the top, sweeping clockwise in proportion to
 * mProgress / mMax, then optionally the whole percentage in the centre. Colours, ring width, text
 * size, the maximum and the style (outline or filled sector) come from RoundProgressRatingBar
 * attributes; setMax and setProgress clamp their input and redraw.
 */
package com.quavivik.ocs.player.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quavivik.ocs.R;

/**
 * Ring showing progress out of max, with the percentage in its centre.
 */
public class RoundProgressScoreBar extends View {

    /**
     * Style value for an outlined arc; any other value draws a filled sector out to the centre.
     */
    private static final int STROKE = 0;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mRoundColor;
    private final int mRoundProgressColor;
    private final float mRoundWidth;
    private final int mTextColor;
    private final float mTextSize;
    private final boolean mTextIsDisplayable;
    private final int mStyle;
    private int mMax;
    private int mProgress;

    public RoundProgressScoreBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressRatingBar);
        mRoundColor = a.getColor(R.styleable.RoundProgressRatingBar_rating_roundColor, Color.LTGRAY);
        mRoundProgressColor = a.getColor(R.styleable.RoundProgressRatingBar_rating_roundProgressColor, Color.GREEN);
        // Defaults are raw pixels, a 5 px ring and 15 px text, not dp.
        mRoundWidth = a.getDimension(R.styleable.RoundProgressRatingBar_rating_roundWidth, 5);
        mTextColor = a.getColor(R.styleable.RoundProgressRatingBar_rating_textColor, Color.BLACK);
        mTextSize = a.getDimension(R.styleable.RoundProgressRatingBar_rating_textSize, 15);
        mMax = a.getInteger(R.styleable.RoundProgressRatingBar_rating_max, 100);
        mTextIsDisplayable = a.getBoolean(R.styleable.RoundProgressRatingBar_rating_textIsDisplayable, true);
        mStyle = a.getInt(R.styleable.RoundProgressRatingBar_rating_style, STROKE);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the smaller side and sits in the top-left square: a 200 by 300 view gives
        // centre 100.
        float centre = Math.min(getWidth(), getHeight()) / 2f;
        // Inset by half the stroke so the stroke stays inside the view: width 10 on centre 100
        // gives radius 95.
        float radius = centre - mRoundWidth / 2;
        mPaint.setStrokeWidth(mRoundWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mRoundColor);
        canvas.drawCircle(centre, centre, radius, mPaint);

        // Degrees to sweep: progress 25 of max 100 gives 90, a quarter turn; max 0 draws no arc.
        float sweep = mMax > 0 ? 360f * mProgress / mMax : 0;
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
        mPaint.setColor(mRoundProgressColor);
        mPaint.setStyle(mStyle == STROKE ? Paint.Style.STROKE : Paint.Style.FILL_AND_STROKE);
        // -90 starts at the top, since 0 degrees is three o'clock; useCenter only for the filled
        // style, which gives a pie slice.
        canvas.drawArc(oval, -90, sweep, mStyle != STROKE, mPaint);

        if (mTextIsDisplayable && mMax > 0) {
            // Integer division rounds down: 2 of 3 shows 66%.
            String percent = (mProgress * 100 / mMax) + "%";
            // Stroke width 0 and FILL keep the text from being outlined at the ring's width.
            mPaint.setStrokeWidth(0);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mTextColor);
            mPaint.setTextSize(mTextSize);
            // Centred horizontally by the measured width; the baseline sits half the text size
            // below the centre, which roughly centres the glyphs.
            canvas.drawText(percent, centre - mPaint.measureText(percent) / 2, centre + mTextSize / 2, mPaint);
        }
    }

    public synchronized void setMax(int max) {
        // Negative values become 0, which stops both the arc and the percentage from being drawn.
        mMax = Math.max(0, max);
        invalidate();
    }

    public synchronized void setProgress(int progress) {
        // Clamped against the current max, so setMax has to come first: with max 100, 150 becomes
        // 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }
}

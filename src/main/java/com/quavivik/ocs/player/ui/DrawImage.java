/*
 * Touch drawing view: each finger-down starts a new Path, moves and the lift extend it with
 * straight segments, and onDraw paints every stored Path as a blue stroke 6dp wide with round
 * joins and caps. Strokes stay in mStrokes until clean() empties the list.
 */
package com.quavivik.ocs.player.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Free-hand drawing board: each touch stroke is drawn as a line until clean() wipes the board.
 */
public class DrawImage extends View {

    /**
     * All strokes since the last clean(), drawn in order, so later strokes cover earlier ones.
     */
    private final List<Path> mStrokes = new ArrayList<Path>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The stroke being drawn; null between gestures, so stray MOVE events add nothing.
     */
    private Path mCurrent;

    public DrawImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLUE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // 6dp in pixels: on a density-2.0 screen the line is 12 px wide.
        mPaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The board keeps the gesture, so the pager does not turn the page while drawing.
                getParent().requestDisallowInterceptTouchEvent(true);
                mCurrent = new Path();
                mCurrent.moveTo(x, y);
                // Added at DOWN, so even a tap with no movement leaves a stroke in the list.
                mStrokes.add(mCurrent);
                break;
            case MotionEvent.ACTION_MOVE:
            // UP also adds its point before ending the stroke, so the last finger position is
            // kept.
            case MotionEvent.ACTION_UP:
                if (mCurrent != null) {
                    mCurrent.lineTo(x, y);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mCurrent = null;
                }
                break;
            // Other actions, such as CANCEL or a second pointer going down, end the stroke without
            // adding a point.
            default:
                mCurrent = null;
                break;
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Path stroke : mStrokes) {
            canvas.drawPath(stroke, mPaint);
        }
    }

    public void clean() {
        mStrokes.clear();
        mCurrent = null;
        invalidate();
    }
}

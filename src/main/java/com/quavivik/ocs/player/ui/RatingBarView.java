/*
 * Builds starCount ImageViews (5 by default) from styled attributes and shows the first N with the
 * fill drawable and the rest with the empty one. Each star's click listener sets N to that star's
 * 1-based index; setClickable(true) on the bar lets taps change it, and getStarCount reads N back.
 */
package com.quavivik.ocs.player.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavivik.ocs.R;

/**
 * Row of stars for a rating. A tap on a star fills the stars up to it, but only while the view is
 * clickable; it starts with no star filled and not clickable.
 */
public class RatingBarView extends LinearLayout {

    private int mStarCount;
    private Drawable mStarEmpty;
    private Drawable mStarFill;

    public RatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatingBarView);
        // Without starImageSize each star uses WRAP_CONTENT for width and height.
        int starImageSize = a.getDimensionPixelSize(R.styleable.RatingBarView_starImageSize, LayoutParams.WRAP_CONTENT);
        int maxStars = a.getInteger(R.styleable.RatingBarView_starCount, 5);
        mStarEmpty = a.getDrawable(R.styleable.RatingBarView_starEmpty);
        mStarFill = a.getDrawable(R.styleable.RatingBarView_starFill);
        a.recycle();
        for (int i = 0; i < maxStars; i++) {
            // Captured per star: the third star, i = 2, sets a rating of 3.
            final int stars = i + 1;
            ImageView star = new ImageView(context);
            star.setLayoutParams(new LayoutParams(starImageSize, starImageSize));
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the bar's clickable flag, not the star's; setting a click listener
                    // already makes each star clickable.
                    if (isClickable()) {
                        setStar(stars);
                    }
                }
            });
            addView(star);
        }
        setStar(0);
        setClickable(false);
    }

    private void setStar(int starCount) {
        mStarCount = starCount;
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(i < starCount ? mStarFill : mStarEmpty);
        }
    }

    /**
     * The number of filled stars.
     */
    public int getStarCount() {
        return mStarCount;
    }
}

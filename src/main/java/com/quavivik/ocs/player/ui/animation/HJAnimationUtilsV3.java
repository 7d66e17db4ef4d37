/*
 * Drives one view's visibility and alpha from an element's start and end effect names and times.
 * The times are read once as "mm:ss" and kept in whole seconds, and a time of 0 counts as unset.
 * execAnimation is called with the current second and picks the case with both times, only a start
 * or only an end. At the exact start second the view is shown, with a fade-in for the alpha type.
 * At the exact end second it is faded out and then hidden by a listener, or hidden at once. Other
 * seconds just set visibility, and resetAnimation sets the state before playback.
 */
package com.quavivik.ocs.player.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import com.quavivik.ocs.player.constant.IndexValue;
import com.quavivik.ocs.player.utils.StringUtils;

import net.sf.json.JSONObject;

public class HJAnimationUtilsV3 {

	private long mStartEffTime;
	private long mEndEffTime;
	private String mStartEffName;
	private String mEndEffName;

	/**
	 * This view is also used by the fade-out listener.
	 */
	private View mTargetView;

	/** Hides the view once its fade-out has run, with its full alpha back for the next show. */
	private final AnimatorListenerAdapter mHideAfterFadeOut = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			mTargetView.setVisibility(View.GONE);
			mTargetView.setAlpha(1f);
		}
	};

	public HJAnimationUtilsV3(View view, JSONObject eleObject) {
		this.mStartEffName = eleObject.getString("@startEffName");
		// In seconds, as curSeconds is compared with them.
		this.mStartEffTime = StringUtils.getLongFromTimeString(eleObject.getString("@startEffTime"), "mm:ss") / 1000;
		this.mEndEffName = eleObject.getString("@endEffName");
		this.mEndEffTime = StringUtils.getLongFromTimeString(eleObject.getString("@endEffTime"), "mm:ss") / 1000;
		this.mTargetView = view;
	}

	public void execAnimation(int curSeconds) {
		// For example, with start 5 and end 12: second 3 gives GONE, and second 5 shows the view
		// and fades it in for the alpha type. Second 8 gives VISIBLE, second 12 runs the end
		// effect, and second 15 gives GONE. Effects fire only on exact seconds, so a second the
		// caller skips gets only the plain visibility change.
		if (mStartEffTime > 0 && mEndEffTime > 0) {
			if (curSeconds < mStartEffTime) {
				mTargetView.setVisibility(View.GONE);
			}else if (curSeconds == mStartEffTime) {
				mTargetView.setVisibility(View.VISIBLE);
				if (mStartEffName.equals(IndexValue.ELEANIMATION_TYPE_ALPHA)) {// fade in
					// The fade runs from alpha 0 to 1 over 300 ms.
					ObjectAnimator.ofFloat(mTargetView, "alpha", 0f, 1f).setDuration(300).start();
				}
			}else if (curSeconds > mStartEffTime && curSeconds < mEndEffTime) {
				mTargetView.setVisibility(View.VISIBLE);
			}else if (curSeconds == mEndEffTime) {
				// A fade-out runs on the shown view, which is hidden when it ends.
				if (mEndEffName.equals(IndexValue.ELEANIMATION_TYPE_ALPHA)) {
					// The view stays visible while it fades, and the listener then hides it and
					// resets alpha to 1. Without that reset, the next show would leave it
					// invisible.
					ObjectAnimator fadeOut = ObjectAnimator.ofFloat(mTargetView, "alpha", 1f, 0f).setDuration(300);
					fadeOut.addListener(mHideAfterFadeOut);
					fadeOut.start();
				} else {
					mTargetView.setVisibility(View.GONE);
				}
			}else if (curSeconds > mEndEffTime){
				mTargetView.setVisibility(View.GONE);
			}
		}else if (mStartEffTime > 0 && mEndEffTime == 0) {
			if (curSeconds < mStartEffTime) {
				mTargetView.setVisibility(View.GONE);
			}else if (curSeconds == mStartEffTime) {
				mTargetView.setVisibility(View.VISIBLE);
				if (mStartEffName.equals(IndexValue.ELEANIMATION_TYPE_ALPHA)) {// fade in
					ObjectAnimator.ofFloat(mTargetView, "alpha", 0f, 1f).setDuration(300).start();
				}
			}else if (curSeconds > mStartEffTime){
				mTargetView.setVisibility(View.VISIBLE);
			}	
		}else if (mStartEffTime == 0 && mEndEffTime > 0) {
			if (curSeconds < mEndEffTime) {
				mTargetView.setVisibility(View.VISIBLE);
			}else if (curSeconds == mEndEffTime) {
				if (mEndEffName.equals(IndexValue.ELEANIMATION_TYPE_ALPHA)) {
					ObjectAnimator fadeOut = ObjectAnimator.ofFloat(mTargetView, "alpha", 1f, 0f).setDuration(300);
					fadeOut.addListener(mHideAfterFadeOut);
					fadeOut.start();
				} else {
					mTargetView.setVisibility(View.GONE);
				}
			}else if (curSeconds > mEndEffTime) {
				mTargetView.setVisibility(View.GONE);
			}
		}
		
		// A flash runs at both the start and end seconds when either name is the flash type. With
		// a repeat count of 7, the 150 ms animator plays 8 times, about 1200 ms in all.
		if (mStartEffName.equals(IndexValue.ELEANIMATION_TYPE_FLASH) || mEndEffName.equals(IndexValue.ELEANIMATION_TYPE_FLASH)) {
			if (curSeconds == mStartEffTime || curSeconds == mEndEffTime) {
				ObjectAnimator animator = ObjectAnimator.ofFloat(mTargetView, "alpha", 0f, 1f);
				animator.setRepeatCount(7);
				animator.setDuration(150);
				animator.start();
			}
		}
	}

	/**
	 * Sets the state before playback from the times alone. For example, start 10 and end 30 give
	 * GONE, while start 40 and end 20 give VISIBLE. With neither time set, the view is left
	 * unchanged.
	 */
	public void resetAnimation() {
		if (mStartEffTime > 0 && mEndEffTime > 0) {
			if (mStartEffTime > mEndEffTime) {
				mTargetView.setVisibility(View.VISIBLE);
			}else {
				mTargetView.setVisibility(View.GONE);
			}
		}else if (mStartEffTime > 0 ) {
			mTargetView.setVisibility(View.GONE);
		}else if (mEndEffTime > 0) {
			mTargetView.setVisibility(View.VISIBLE);
		}
	}
}

/*
 * Shows or hides one view by following an item's effect settings: a boolean effect flag, start and
 * end effect times given as "mm:ss" and cut to whole seconds, and start and end effect names. The
 * constructor reads these once and calls resetAnimation to set the view's state before playback.
 * procAnimation is then called with the current second, and it runs the start phase (GONE to
 * VISIBLE) and then the end phase (VISIBLE to GONE) through doAnimation. Each phase loads a fade
 * animation when its name matches the alpha type and a flash animation otherwise. While the flag
 * is off, nothing here touches the view.
 */
package com.quavivik.ocs.player.ui.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quavivik.ocs.R;
import com.quavivik.ocs.player.constant.IndexValue;
import com.quavivik.ocs.player.utils.StringUtils;

import net.sf.json.JSONObject;

public class HJAnimation {
	View mView = null;
	JSONObject mItem = null;
	private boolean mEffectFlagIsOn = false;
	private int mStartEffectSec = 0;
	private int mEndEffectSec = 0;

	public HJAnimation(View view, JSONObject item) {
		mView = view;
		mItem = item;
		// item must be non-null here, because the time getters call item.getString with no null
		// check. Only the effect-name getters check for null.
		mEffectFlagIsOn = effectFlagIsOn(item);
		mStartEffectSec = getStartEffectTime(item);
		mEndEffectSec = getEndEffectTime(item);
		resetAnimation();
	}

	private static Animation getFlashAnimation(Context ctx) {
		return AnimationUtils.loadAnimation(ctx, R.anim.ocs_player_flash);
	}

	private static Animation getInAnimation(Context ctx) {
		return AnimationUtils.loadAnimation(ctx, R.anim.ocs_player_anim_fade_in);
	}

	private static Animation getOutAnimation(Context ctx) {
		return AnimationUtils.loadAnimation(ctx, R.anim.ocs_player_anim_fade_out);
	}

	private static int getStartEffectTime(JSONObject item) {
		// Divided by 1000 into whole seconds, the unit that procAnimation's sec is compared with.
		return (int) (StringUtils.getLongFromTimeString(item.getString("@startEffTime"), "mm:ss") / 1000);
	}

	private static String getStartEffectType(JSONObject item) {
		String rt = null;
		if (item != null) {
			rt = item.getString("@startEffName");
		}
		return rt;
	}

	private static int getEndEffectTime(JSONObject item) {
		return (int) (StringUtils.getLongFromTimeString(item.getString("@endEffTime"), "mm:ss") / 1000);
	}

	private static String getEndEffectType(JSONObject item) {
		String rt = null;
		if (item != null) {
			rt = StringUtils.trim(item.getString("@endEffName"));
		}
		return rt;
	}

	public static boolean effectFlagIsOn(JSONObject item) {
		return item.getBoolean("@effFlag");
	}

	private boolean effectFlagIsOn() {
		return mEffectFlagIsOn;
	}

	private int getStartEffectSec() {
		return mStartEffectSec;
	}

	private int getEndEffectSec() {
		return mEndEffectSec;
	}

	public void release() {

	}

	/**
	 * A time of 0 counts as unset. For example, start 10 and end 30 start GONE because the view
	 * appears later, while start 40 and end 20 start VISIBLE. With only a start time the view is
	 * GONE, and with only an end time it is VISIBLE. With neither set, the view is left as it is.
	 */
	public void resetAnimation() {
		if (effectFlagIsOn()) {
			if (getStartEffectSec() > 0 && getEndEffectSec() > 0) {
				if (getStartEffectSec() > getEndEffectSec()) {
					mView.setVisibility(View.VISIBLE);
				} else {
					mView.setVisibility(View.GONE);
				}
			} else if (getStartEffectSec() > 0) {
				mView.setVisibility(View.GONE);
			} else if (getEndEffectSec() > 0) {
				mView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Both phases run on every call. For start 10 and end 30 at second 20, the start phase sets
	 * VISIBLE. The end phase, still before 30, finds the view not in its target state GONE and
	 * leaves it visible.
	 */
	public void procAnimation(int sec) {
		if (effectFlagIsOn()) {
			int startSec = getStartEffectSec();
			int endSec = getEndEffectSec();
			doAnimation(true, startSec, sec);
			doAnimation(false, endSec, sec);
		}
	}

	/**
	 * A beginSec of 0 means the phase is off. Before beginSec, the view is put back to its begin
	 * state, which also undoes the phase after a seek backward. From beginSec on, the phase's
	 * animation is loaded and either started inside its window or replaced by a plain visibility
	 * change after it.
	 */
	private void doAnimation(boolean isStart, int beginSec, int curSec) {
		if (beginSec > 0) {
			int beginStatus = isStart ? View.GONE : View.VISIBLE;
			int targetStatus = isStart ? View.VISIBLE : View.GONE;
			if (curSec >= beginSec) {
				Animation anim = isStart ? getStartAnimation() : getEndAnimation();
				if (anim != null) {
					// The duration is truncated to whole seconds, so a 500 ms animation gives 0
					// and the window covers only curSec == beginSec.
					int durationSec = (int) (anim.getDuration() / 1000);
					if (curSec <= beginSec + durationSec) {
						// The delay before the animation starts is set to the milliseconds already
						// past beginSec, which is 0 at the exact begin second.
						anim.setStartOffset((curSec - beginSec) * 1000L);
						// A new animation starts only when none is attached or the last one has
						// ended. Without this check, calls in later seconds of the window would
						// restart it.
						if (mView.getAnimation() == null || mView.getAnimation().hasEnded()) {
							if (mView.getVisibility() == beginStatus) {
								mView.setVisibility(targetStatus);
							}
							mView.startAnimation(anim);
						}
					} else {
						// After the window, the view is snapped to its target state, but only once
						// no animation is still running.
						if (mView.getAnimation() == null || mView.getAnimation().hasEnded()) {
							if (mView.getVisibility() == beginStatus) {
								mView.setVisibility(targetStatus);
							}
						}
					}
				}
			} else {
				if (mView.getVisibility() == targetStatus) {
					mView.setVisibility(beginStatus);
				}
			}
		}
	}

	private boolean isSpecificAnimation(boolean isStartEffect, String animationType) {
		boolean rt = false;

		if (isStartEffect) {
			String type = getStartEffectType(mItem);
			rt = StringUtils.trimmedEqualsIgnoreCase(type, animationType);
		} else {
			String type = getEndEffectType(mItem);
			rt = StringUtils.trimmedEqualsIgnoreCase(type, animationType);
		}

		return rt;
	}

	/**
	 * The alpha type gives a fade-in. Any other name, including null, gives the flash.
	 */
	private Animation getStartAnimation() {
		Animation anim = null;
		if (isSpecificAnimation(true, IndexValue.ELEANIMATION_TYPE_ALPHA)) {
			anim = getInAnimation(mView.getContext());
		} else {
			anim = getFlashAnimation(mView.getContext());
		}

		return anim;
	}

	private Animation getEndAnimation() {
		Animation anim = null;
		if (isSpecificAnimation(false, IndexValue.ELEANIMATION_TYPE_ALPHA)) {
			anim = getOutAnimation(mView.getContext());
		} else {
			anim = getFlashAnimation(mView.getContext());
		}

		return anim;
	}
}

/*
 * Reads an element's "effects"/"eff" entries, which may be one object or an array, into three
 * slots: in, out and stress. Each entry's "@eleType" picks the slot, "0", "1" or "2". A later
 * entry of the same type overwrites an earlier one, and other types are ignored. Each slot keeps a
 * time in whole seconds and an effect value, and its type flag becomes "1" once filled.
 * execAnimation follows the same in/out timeline as the V3 handler, based on which slots are
 * filled, and calls switchAnim at the exact in, out and stress seconds. resetAnimation sets the
 * state before playback.
 */
package com.quavivik.ocs.player.ui.animation;

import android.animation.ObjectAnimator;
import android.view.View;

import com.quavivik.ocs.player.utils.StringUtils;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class HJAnimationUtilsV4 {

	/**
	 * An empty type flag means no entry of that kind was read. initAnimValue sets it to "1".
	 */
	private String mEffTypeIn = "";
	private long mTimeStampIn = 0L;
	private String mEffectValueIn = "";

	private String mEffTypeOut = "";
	private long mTimeStampOut = 0L;
	private String mEffectValueOut = "";
	
	private String mEffTypeStress = "";
	private long mTimeStampStress = 0L;
	private String mEffectValueStress = "";

	private View mTargetView;

	public HJAnimationUtilsV4(View view, JSONObject eleObject) {
		JSONObject effects = eleObject.getJSONObject("effects");

		// "eff" is either a single object or an array of effects
		Object effsObject = effects.get("eff");
		// get returns the raw value so its shape can be checked before the matching typed getter
		// is used.
		if (effsObject instanceof JSONArray) {
			JSONArray effs = effects.getJSONArray("eff");
			for (int i = 0; i < effs.size(); i++) {
				JSONObject effObj = effs.getJSONObject(i);
				initAnimValue(effObj);
			}
		} else {
			JSONObject effs = effects.getJSONObject("eff");
			initAnimValue(effs);
		}

		this.mTargetView = view;
	}

	private void initAnimValue(JSONObject effObj) {
		String type = effObj.getString("@eleType");
		String effectValue = effObj.getString("@effectValue");
		// Divided by 1000 into whole seconds, matching curSeconds in execAnimation.
		long timeStamp = StringUtils.getLongFromTimeString(effObj.getString("@timeStamp"), "mm:ss") / 1000;

		switch (type) {
		case "0":
			mEffTypeIn = "1";
			mTimeStampIn = timeStamp;
			mEffectValueIn = effectValue;
			break;
		case "1":
			mEffTypeOut = "1";
			mTimeStampOut = timeStamp;
			mEffectValueOut = effectValue;
			break;
		case "2":
			mEffTypeStress = "1";
			mTimeStampStress = timeStamp;
			mEffectValueStress = effectValue;
			break;
		default:
			break;
		}
	}

	public void execAnimation(int curSeconds) {
		// The cases depend on which entries exist, not on their times, so an entry at "00:00"
		// still counts here. For example, with in at 10 and out at 20: second 5 gives GONE and
		// second 15 gives VISIBLE. Second 25 gives GONE.
		if (mEffTypeIn.equals("1") && mEffTypeOut.equals("1")) {
			if (curSeconds < mTimeStampIn) {
				mTargetView.setVisibility(View.GONE);
			} else if (curSeconds == mTimeStampIn) {
				// At the exact in second, visibility is left to switchAnim. Values "0", "1" and
				// "5" change nothing, so the view stays as it was until the next second sets
				// VISIBLE.
				switchAnim(mEffectValueIn);
			} else if(curSeconds > mTimeStampIn && curSeconds < mTimeStampOut){
				mTargetView.setVisibility(View.VISIBLE);
			} else if(curSeconds == mTimeStampOut){
				// Value "4" fades the view out while leaving it VISIBLE. The next second's branch
				// then hides it.
				switchAnim(mEffectValueOut);
			} else if(curSeconds > mTimeStampOut){
				mTargetView.setVisibility(View.GONE);
			}
		}else if(mEffTypeIn.equals("1") && !mEffTypeOut.equals("1")) {
			if (curSeconds < mTimeStampIn) {
				mTargetView.setVisibility(View.GONE);
			} else if (curSeconds == mTimeStampIn) {
				switchAnim(mEffectValueIn);
			} else if(curSeconds > mTimeStampIn){
				mTargetView.setVisibility(View.VISIBLE);
			}
		}else if(!mEffTypeIn.equals("1") && mEffTypeOut.equals("1")) {
			if (curSeconds < mTimeStampOut) {
				mTargetView.setVisibility(View.VISIBLE);
			} else if (curSeconds == mTimeStampOut) {
				switchAnim(mEffectValueOut);
			} else if(curSeconds > mTimeStampOut) {
				mTargetView.setVisibility(View.GONE);
			}
		}
		
		// The stress check comes after the in/out handling, so at a shared second its animation
		// starts last.
		if (mEffTypeStress.equals("1")) {
			if (curSeconds == mTimeStampStress) {
				switchAnim(mEffectValueStress);
			}
		}

	}

	/**
	 * Value "2" fades in, "3" flashes, and "4" fades out. Every other value leaves the view
	 * unchanged.
	 */
	private void switchAnim(String effValue) {
		switch (effValue) {
		case "0":
			break;
		case "1":
			break;
		case "2":
			mTargetView.setVisibility(View.VISIBLE);
			ObjectAnimator.ofFloat(mTargetView, "alpha", 0f, 1f).setDuration(300).start();
			break;
		case "3":
			mTargetView.setVisibility(View.VISIBLE);
			ObjectAnimator animator = ObjectAnimator.ofFloat(mTargetView, "alpha", 0f, 1f);
			// A repeat count of 7 plays the 150 ms animator 8 times.
			animator.setRepeatCount(7);
			animator.setDuration(150);
			animator.start();
			break;
		case "4":
			mTargetView.setVisibility(View.VISIBLE);
			ObjectAnimator.ofFloat(mTargetView, "alpha", 1f, 0f).setDuration(300).start();
			break;
		case "5":
			break;
		default:
			break;
		}
	}

	/**
	 * Unlike execAnimation, this uses the times rather than the type flags, so an entry at second
	 * 0 counts as absent here. For example, in at 10 and out at 30 give GONE.
	 */
	public void resetAnimation() {
		if (mTimeStampIn > 0 && mTimeStampOut > 0) {
			if (mTimeStampIn > mTimeStampOut) {
				mTargetView.setVisibility(View.VISIBLE);
			} else {
				mTargetView.setVisibility(View.GONE);
			}
		} else if (mTimeStampIn > 0) {
			mTargetView.setVisibility(View.GONE);
		} else if (mTimeStampOut > 0) {
			mTargetView.setVisibility(View.VISIBLE);
		}
	}
}

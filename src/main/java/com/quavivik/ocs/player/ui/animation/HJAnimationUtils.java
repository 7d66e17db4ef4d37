/*
 * Picks an animation handler for a view by the OCS version string held by the shared
 * OCSPlayerJsonUtils instance. Version "3" builds an HJAnimationUtilsV3 and version "4" builds an
 * HJAnimationUtilsV4. execAnimation and resetAnimation then forward to whichever matches the same
 * stored version. For any other version neither handler is built and both calls do nothing. The
 * static helpers load the flash, fade-in and fade-out animation resources.
 */
package com.quavivik.ocs.player.ui.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quavivik.ocs.R;
import com.quavivik.ocs.player.utils.OCSPlayerJsonUtils;

import net.sf.json.JSONObject;

public class HJAnimationUtils {
	private String mOcsVersion;
	private HJAnimationUtilsV3 mHJAnimationUtilsV3;
	private HJAnimationUtilsV4 mHJAnimationUtilsV4;

	public HJAnimationUtils(View view, JSONObject eleObject) {
		// The version is read once, so later calls always go to the handler built here, even if
		// the shared value changes.
		this.mOcsVersion = OCSPlayerJsonUtils.getInstance().getOCSVersion();
		
		if(mOcsVersion.equals("3")){
			mHJAnimationUtilsV3 = new HJAnimationUtilsV3(view, eleObject);
		}else if(mOcsVersion.equals("4")){
			mHJAnimationUtilsV4 = new HJAnimationUtilsV4(view, eleObject);
		}
	}

	public static Animation getFlashAnimation(Context ctx) {
		return AnimationUtils.loadAnimation(ctx, R.anim.ocs_player_flash);
	}

	public static Animation getInAnimation(Context ctx) {
		return AnimationUtils.loadAnimation(ctx, R.anim.ocs_player_anim_fade_in);
	}

	public static Animation getOutAnimation(Context ctx) {
		return AnimationUtils.loadAnimation(ctx, R.anim.ocs_player_anim_fade_out);
	}

	public void execAnimation(int curSeconds) {
		if(mOcsVersion.equals("3")){
			mHJAnimationUtilsV3.execAnimation(curSeconds);
		}else if(mOcsVersion.equals("4")){
			mHJAnimationUtilsV4.execAnimation(curSeconds);
		}
	}

	public void resetAnimation() {
		if(mOcsVersion.equals("3")){
			mHJAnimationUtilsV3.resetAnimation();
		}else if(mOcsVersion.equals("4")){
			mHJAnimationUtilsV4.resetAnimation();
		}
	}
}

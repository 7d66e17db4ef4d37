/*
 * Listens for broadcasts on behalf of an OCSPlayerActivity. A capture action turns the current
 * page into a bitmap and passes it to CapturePicUtils.updateBmp. Every broadcast also pauses the
 * activity's audio when a call is being placed or the phone is ringing. Capture reads the pager,
 * adapter and player proxy from the activity, then builds the bitmap on the UI thread.
 */
package com.quavivik.ocs.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.quavivik.OCSRunTime;
import com.quavivik.common.util.LogUtils;
import com.quavivik.ocs.player.activity.OCSPlayerActivity;
import com.quavivik.ocs.player.adapter.OCSPagerAdapter;
import com.quavivik.ocs.player.media.OCSPlayerAudioService;
import com.quavivik.ocs.player.ui.OCSViewPager;
import com.quavivik.ocs.player.utils.CapturePicUtils;

public class PlayerReceiver extends BroadcastReceiver {
	
	private OCSPlayerActivity mActivity;
	private TelephonyManager tm;
	
	public PlayerReceiver(OCSPlayerActivity activity){
		this.mActivity = activity;
		
		// The telephony service is fetched once from the OCSRunTime context and reused by
		// checkCallState on every broadcast. A null result only disables the ringing check.
		tm = (TelephonyManager)OCSRunTime.instance().getContext().getSystemService(Context.TELEPHONY_SERVICE);  
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if("hujiangclass.action.capture".equals(action)) {
			capture();
		}

		// No else links these two checks, so a capture broadcast also falls through to
		// checkCallState. An outgoing call pauses at once, without reading the call state; any
		// other action pauses only if the phone is ringing at that moment.
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)){//拨出
			LogUtils.d("call out >>>");
			onCalling();
		} else {
			checkCallState();
		}
	}

	private void capture(){
        final OCSViewPager mViewPager = mActivity.getViewPager();
        final OCSPagerAdapter mAdapter = mActivity.getViewPagerAdapter();
        final OCSPlayerAudioService mPlayerProxy = mActivity.getPlayerProxy();

        // Returns before anything is posted to the UI thread if the activity has no pager, adapter
        // or player yet, so the runnable never sees these as null.
        if (mAdapter == null || mViewPager == null || null == mPlayerProxy) {
            return;
        }
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
        boolean isVideo = mActivity.isVideo();
        ViewGroup v = mAdapter.getCurrentPageView();
        if (v == null) {
            return;
        }
        // Video pages with a video mark are grabbed from the media file at the player's current
        // progress and sized to the pager. Other pages are drawn from the page view and then
        // merged by compositeSubVideo. A null bitmap from either path is dropped.
        if (isVideo) {
            Bitmap bmp = null;
            if (mAdapter.getCurrentPageView().hasVideoMark()) {
                bmp = CapturePicUtils.CaptureVideo(mActivity.getMediaPath(),2012L, mPlayerProxy.getCurrentProgress(),
                        mViewPager.getWidth(), mViewPager.getHeight());
            } else {
                bmp = CapturePicUtils.CaptureView(v, v.getWidth(), v.getHeight());
                bmp = CapturePicUtils.compositeSubVideo(v, bmp);

            }
            if (bmp != null) {
                CapturePicUtils.updateBmp(bmp);
            }
        } else {
            Bitmap bmp = CapturePicUtils.CaptureView(v, v.getWidth(), v.getHeight());
            bmp = CapturePicUtils.compositeSubVideo(v, bmp);
            if (bmp != null) {
                CapturePicUtils.updateBmp(bmp);
            }
        }
			}
		});
	}

	private void onCalling(){
		if(mActivity != null){
			mActivity.pauseAudio();
		}
	}

	/**  
	 *  检测通话状态，来电响铃时暂停音频  
	 */
	private void checkCallState(){
		if(tm != null){
			// Only CALL_STATE_RINGING pauses. IDLE and any state without a case here, such as
			// off-hook, leave playback alone.
			switch (tm.getCallState()){
			case TelephonyManager.CALL_STATE_IDLE : //无活动状态  
				break ;
			case TelephonyManager.CALL_STATE_RINGING : //来电铃声  
				LogUtils.d("call in <<<");
				onCalling();
			} 
		}
	}
}

/*
 * Bound service that hosts a single MediaProxy for the player screen; clients bind, take the
 * instance from ServiceBinder.getService and call its methods directly. setAudioContent builds a
 * VideoProxy or AudioProxy and loads the uri, and every other playback method forwards to that
 * proxy, so it must be called first; only getSurfaceView and releaseAudio check for a missing
 * proxy. For video, fillbackData runs before the proxy is created and digoutData runs on release,
 * both built from the current OCSItemEntity in OCSPlayerModel.
 */
package com.quavivik.ocs.player.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.view.SurfaceView;

import com.quavivik.common.util.NumberUtils;
import com.quavivik.ocs.player.entity.OCSItemEntity;
import com.quavivik.ocs.player.model.OCSPlayerModel;
import com.quavivik.ocs.player.utils.OCSPlayerUtils;
import com.quavivik.trunk.TrunkFileUtils;

public class OCSPlayerAudioService extends Service 
{
	private MediaProxy mMediaProxy;
	
	private ServiceBinder mServiceBinder = new ServiceBinder();
	private Context mContext;
	private boolean mIsVideo;
	
	@Override
	public IBinder onBind(Intent intent) {
		return mServiceBinder;
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 添加绑定服务
	 *
	 */
	public class ServiceBinder extends Binder
	{
		public OCSPlayerAudioService getService()
		{
			return OCSPlayerAudioService.this;
		}
	}
	
	/**
	 * 设置Audio播放的内容
	 * @param context 传入的Activity的Context
	 * @param uri 音频的URI
	 */
	public void setAudioContent( Context context, String uri, boolean isVideo, MediaProxy.MediaProxyListener mediaProxyListener )
	{
		// Both fields are set before fillbackData, which reads mContext and mIsVideo.
		mIsVideo = isVideo;
		mContext = context;
		
		if (mIsVideo)
		{
			fillbackData();
			mMediaProxy = new VideoProxy( context );
		}
		else 
		{
			// Each call replaces mMediaProxy with a new instance; the previous proxy is released
			// only through releaseAudio.
			mMediaProxy = new AudioProxy();
		}

		mMediaProxy.setAudioContent( uri );
		
		// With a null listener the new proxy has none, so completion goes unreported to the
		// caller.
		if (mediaProxyListener != null)
		{
			mMediaProxy.setMediaProxyListener( mediaProxyListener );
		}
	}
	
	/**
	 * 获取当前播放的时刻点
	 * @return
	 */
	public int getCurrentProgress()
	{
		return mMediaProxy.getCurrentPosition();
	}
	
	/**
	 * 获取MediaPlayer播放总时间
	 * @return
	 */
	public int getDuration()
	{
		return mMediaProxy.getDuration();
	}
	
	/**
	 * 快进或者快退播放的时刻点
	 * @param msec 参数是前进或者后退的时间片
	 */
	public void seekTo( int msec )
	{
		mMediaProxy.seekTo( msec );
	}
	
	/**
	 * 开始播放
	 */
	public void startAudio()
	{
		mMediaProxy.startAudio();
	}
	
	/**
	 * 暂停播放
	 */
	public void pauseAudio()
	{
		mMediaProxy.pauseAudio();
	}
	
	/**
	 * 获取绑定的SurfaceView
	 * @return
	 */
	public SurfaceView getSurfaceView()
	{
		// Null before any content is set, and also for audio because AudioProxy returns no
		// surface.
		SurfaceView rt = null;
		
		if ( mMediaProxy != null )
		{
			rt = mMediaProxy.getSurfaceView();
		}
		
		return rt;
	}
	
	/**
	 * 判断是否正在播放
	 * @return
	 */
	public boolean isPlaying()
	{
		return mMediaProxy.isPlaying();
	}

	/**
	 * 释放掉mediaPlayer占用的资源 
	 */
	public void releaseAudio()
	{
		if ( mMediaProxy != null )
		{
			mMediaProxy.releaseAudio();
		}
		
		//如果是视频播放，释放token
		if (mIsVideo)
		{
			// Runs before mContext is cleared below, since digoutData passes it on.
			digoutData();
		}
		
		mIsVideo = false;
		mContext = null;
	}
	
	/**
	 * 是否播放完毕
	 * @return
	 */
	public boolean isCompleted()
	{
		return mMediaProxy.isCompleted();
	}
	/**
	 * 填充视频相关的Token
	 */
	private void fillbackData()
	{
		OCSItemEntity ocsItemEntity = OCSPlayerModel.getInstance().getCurrentOCSItem();
		String userID = ocsItemEntity.mUserID;
		String chunkFilePath = TrunkFileUtils.getTrunkFile(userID);
		
		// The media file is the item's mMediaPath plus "/index.hjmp3", e.g. "/data/lesson" becomes
		// "/data/lesson/index.hjmp3"; the last argument is !mIsVideo, which is false here because
		// this method is only called for video.
		OCSPlayerUtils.fillbackData(mContext, NumberUtils.toString(ocsItemEntity.mLessonID), 
				userID, ocsItemEntity.mUserToken, 
				ocsItemEntity.mMediaPath + "/index.hjmp3", chunkFilePath, !mIsVideo );
	}
	
	/**
	 * 释放视频相关的Token
	 */
	private void digoutData()
	{
		OCSItemEntity ocsItemEntity = OCSPlayerModel.getInstance().getCurrentOCSItem();
		String userID = ocsItemEntity.mUserID;
		OCSPlayerUtils.digoutData(mContext, NumberUtils.toString(ocsItemEntity.mLessonID), 
				userID, ocsItemEntity.mUserToken, 
				ocsItemEntity.mMediaPath + "/index.hjmp3", !mIsVideo );
	}
}

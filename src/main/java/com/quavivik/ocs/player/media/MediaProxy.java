package com.quavivik.ocs.player.media;

import android.view.SurfaceView;

/**
 * Common interface over audio and video playback; positions and durations are in milliseconds.
 */
public abstract class MediaProxy 
{
	//播放完毕的监听器
	protected MediaProxyListener mediaProxyListener;

	/**
	 * Only one listener is kept; a later call replaces it, and null removes it.
	 */
	public void setMediaProxyListener( MediaProxyListener listener )
	{
		mediaProxyListener = listener;
	}
	
	/**
	 * 设置播放的音频
	 * @param uri 音频的URI
	 */
	public abstract void setAudioContent( String uri );
	
	/**
	 * 开始播放
	 */
	public abstract void startAudio();
	
	/**
	 * 暂停播放
	 */
	public abstract void pauseAudio();
	
	/**
	 * 跳到某个时间节点
	 * @param msec
	 */
	public abstract void seekTo( int msec );
	
	/**
	 * 释放掉MediaPlayer占用的资源
	 */
	public abstract void releaseAudio();
	
	/**
	 * 获取当前的MediaPlayer的播放时间
	 * @return
	 */
	public abstract int getCurrentPosition();
	
	/**
	 * 获取文件的时间
	 * @return
	 */
	public abstract int getDuration();
	
	//是否播放完毕
	public abstract boolean isCompleted();
	
	//是否正在播放
	public abstract boolean isPlaying();
	
	//获取音频文件绑定的 Surface
	public abstract SurfaceView getSurfaceView();
	
	/**
	 * MediaProxyListener接口
	 *
	 */
	public interface MediaProxyListener
	{
		/**
		 * 当播放完毕的时候会被调用
		 */
		public void onCompletion();
	}
}

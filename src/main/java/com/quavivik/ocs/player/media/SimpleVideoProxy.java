/*
 * Drives the VideoView of an EleVideoView through a small state machine kept in mState: NONE_DATA
 * before loading, INITIALIZED once a path is set, PREPARED when the view reports readiness, STATE
 * while playing, and STOPPED after a pause. setContent only stores the URL; resume loads it or
 * restarts a paused video. onPrepared starts playback on its own and hides the loading indicator
 * that loadData showed. Completion shows the play button and is forwarded to the AudioVideoView
 * listener.
 */
package com.quavivik.ocs.player.media;

import android.media.MediaPlayer;
import android.os.Message;
import android.widget.VideoView;

import com.quavivik.ocs.player.ui.ele.AudioVideoView;
import com.quavivik.ocs.player.ui.ele.EleVideoView;

public class SimpleVideoProxy implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener
{
	private static final int NONE_DATA = 0;
	private static final int INITIALIZED = 1;
	private static final int PREPARED = 2;
	private static final int STATE = 3;	
	private static final int STOPPED = 4;
	
	private VideoView mPlayer = null;
	
	private String mUrl = null;

	private int mState = NONE_DATA;
	
	private EleVideoView mEleVideoView;
	
	private AudioVideoView.OnCompletionListener onCompletionListener;
	
	public SimpleVideoProxy( EleVideoView v )
	{
		mEleVideoView = v;
		mPlayer = v.getVideoView();
		
		reInitMediaPlayer();  
	}
	
	private void reInitMediaPlayer()
	{
		mPlayer.requestFocus();
		//设置完成监听器，用于播放完之后的后续处理
		mPlayer.setOnCompletionListener( this );
		
		mPlayer.setOnPreparedListener( this );
	}
	
	public void setContent(String url) 
	{
		mUrl = url;
	}
	
	private void loadData( String url) 
	{
		if (mPlayer == null)
		{
			return;
		}
		
		// The state moves to INITIALIZED and the loading indicator appears before the path is set;
		// the view reports readiness later through onPrepared.
		mState = INITIALIZED;
		notifyMsg(STATE, mState);
		
		mEleVideoView.showLoading();
		
		try 
		{
			mPlayer.setVideoPath( url );
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	
	
	/*
	 * 处理状态改变
	 */
	private void notifyMsg(int what, int value) 
	{
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = value;
	}


	private void start() 
	{
		if ( mPlayer == null ) 
		{
			return;
		}

		// Playback starts only from PREPARED or STOPPED; in NONE_DATA, INITIALIZED or STATE the
		// call does nothing.
		if (mState == PREPARED || mState == STOPPED) 
		{
			mPlayer.start();
			mState = STATE;
			notifyMsg(STATE, mState);
		}
	}

	public void resume() 
	{
		// NONE_DATA loads mUrl, STOPPED continues through start, and INITIALIZED, PREPARED or
		// STATE load mUrl again; after release the state is NONE_DATA, but loadData returns at
		// once because mPlayer is null.
		if ( mState == NONE_DATA) 
		{
			// 是否是异常处理
			loadData(mUrl);
		}
		else if (mState == STOPPED ) {
			start();
		} 
		else 
		{
			// 重试
			loadData(mUrl);
		}
	}
	
	public void pause() 
	{
		// Only a playing video moves to STOPPED; other states are left unchanged.
		if (mPlayer != null && mState == STATE) 
		{
			try
			{
				mPlayer.pause();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			mState = STOPPED;
		}

		notifyMsg(STATE, mState);
	}

	public void seekTo(int msec) 
	{
		try
		{
			if (mPlayer != null) 
			{
				mPlayer.seekTo(msec);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public int getCurrentPosition() 
	{
		int rt = 0;

		try
		{
			if ( mPlayer != null ) 
			{
				rt = mPlayer.getCurrentPosition();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return rt;
	}

	 
	//获取当前视频的总的播放时间
	public int getDuration()
	{
		int rt = 0;

		try
		{
			if ( mPlayer != null ) 
			{
				rt = mPlayer.getDuration();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return rt;
	}

	public int getWidth() 
	{
		int rt = 0;

		try
		{
			if ( mPlayer != null ) 
			{
				rt = mPlayer.getWidth();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return rt;
	}


	public int getHeight() 
	{
		int rt = 0;

		try
		{
			if ( mPlayer != null ) 
			{
				rt = mPlayer.getHeight();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return rt;
	}

	public void release() 
	{
		if ( mPlayer == null || mState == NONE_DATA) 
		{
			return;
		}
		
		try
		{
			mPlayer.stopPlayback();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		// With mPlayer null, the getters return 0 and loadData and start return early, and nothing
		// in this class assigns it again.
		mPlayer = null;

		mState = NONE_DATA;
		notifyMsg(STATE, mState);
	}

	//初始化完毕后的回调
	@Override
	public void onPrepared(MediaPlayer mp) 
	{
		mState = PREPARED;
		notifyMsg(STATE, mState);
		
		// PREPARED is set first so that start passes its state check and moves on to STATE.
		start();
		
		mEleVideoView.dismissLoading();
	}

	//当播放完毕后的回调
	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		// Completion leaves the state at STATE rather than STOPPED, so a later resume reloads the
		// video instead of calling start.
		mState = STATE;
		
		mEleVideoView.setPlayButtonVisible();
		
		notifyMsg(STATE, mState);
		
		if (onCompletionListener != null)
		{
			onCompletionListener.onCompletion();
		}
	}
	
	public void setOnCompletionListener(
			AudioVideoView.OnCompletionListener onCompletionListener) {
		this.onCompletionListener = onCompletionListener;
	}
}

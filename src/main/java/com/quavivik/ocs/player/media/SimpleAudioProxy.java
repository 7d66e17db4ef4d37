/*
 * Plays one audio URI with a single MediaPlayer that this object also listens to for completion,
 * errors and buffering. The constructor calls initAudioPlayer, which builds the player and
 * synchronously prepares it through loadData, so startAudio can run at once. release drops the
 * player to null, and startAudio, restartAudio and onError each build a new one when needed.
 * Completion is passed on to the AudioVideoView listener set through setOnCompletionListener;
 * buffering updates are ignored.
 */
package com.quavivik.ocs.player.media;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.quavivik.ocs.player.ui.ele.AudioVideoView;

import java.io.IOException;

/**
 * 简单的处理Audio播放的Proxy
 *
 */
public class SimpleAudioProxy implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener
{
	private MediaPlayer mMediaPlayer;
	private String mUri;
	
	private AudioVideoView.OnCompletionListener onCompletionListener;
	
	public SimpleAudioProxy( String uri )
	{
		mUri = uri;
		
		initAudioPlayer();
	}
	
	/**
	 * 初始化音频播放器
	 */
	private void initAudioPlayer()
	{
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        
        loadData();
	}

	public void setAudioContent(String uri) 
	{
		// Only stores the uri; a playing or paused player keeps its loaded file until loadData
		// runs again through restartAudio, a rebuild after release, or onError.
		mUri = uri;
	}
	
	/**
	 * 开始播放
	 */
	public void startAudio() 
	{
        if (mMediaPlayer != null) 
        {
            if (mMediaPlayer.isPlaying()) 
            {
                // A playing player is stopped, prepared again and then started from the beginning.
                mMediaPlayer.stop();
                try
                {
                    mMediaPlayer.prepare();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        } 
        else 
        {
            // Rebuilding also prepares the player, so start below finds it ready.
            initAudioPlayer();
        }
        
        // Reached on every path: a paused player resumes from its position, while a playing one
        // starts again from the beginning after the re-prepare above.
        mMediaPlayer.start();
	}
	
	/**
	 * 暂停播放
	 */
	public void pauseAudio()
	{
		// Pausing a released or already paused player does nothing.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) 
		{
            mMediaPlayer.pause();
        }
	}
	
	public void release()
	{
		if (mMediaPlayer != null) 
		{
			try
			{
				// reset then release frees the player, and nulling it makes getCurrentPosition and
				// getDuration return 0 and isPlaying return false until a rebuild; if either call
				// throws, the field keeps the old player.
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null; 
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
        }
	}
	
	/**
	 * 加载数据到Player
	 */
	private void loadData() 
	{
        try 
        {
            mMediaPlayer.setDataSource( mUri );
            // Prepared before returning, so the callers' start finds the player ready.
            mMediaPlayer.prepare();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
    }
	
	public void restartAudio()
	{
        try
        {
        	if (mMediaPlayer == null)
        	{
        		initAudioPlayer();
        	}
        	else
        	{
        		// reset returns the existing player to its idle state so loadData may set the data
        		// source again, reloading the current mUri from the start.
        		mMediaPlayer.reset();
        		loadData();
        	}
        	
        	// Any exception from rebuilding, reloading or starting is caught and discarded without
        	// being printed.
        	mMediaPlayer.start();
        }
        catch (Exception e) 
        {
		}
	}
	
	/**
	 * 跳到某个时间点
	 * @param msec
	 */
	public void seekTo( int msec )
	{
		try
		{
			if ( mMediaPlayer != null )
			{
				mMediaPlayer.seekTo( msec );
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取当前播放的时刻点
	 * @return
	 */
	public int getCurrentPosition()
	{
		int result = 0;
		
		try
		{
			if ( mMediaPlayer != null)
			{
				result = mMediaPlayer.getCurrentPosition();
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 获取总时间
	 * @return
	 */
	public int getDuration()
	{
		int result = 0;
		
		try
		{
			if ( mMediaPlayer != null)
			{
				result = mMediaPlayer.getDuration();
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 是否在播放
	 * @return
	 */
	public boolean isPlaying()
	{
		return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
	}

	@Override
	public void onCompletion( MediaPlayer mp ) 
	{
		if ( onCompletionListener != null )
		{
			onCompletionListener.onCompletion();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) 
	{
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

        // A fresh player replaces the failed one, which is released first, and returning true
        // marks the error as handled.
        release();
        initAudioPlayer();

		return true;
	}
	
	public void setOnCompletionListener(
			AudioVideoView.OnCompletionListener onCompletionListener) {
		this.onCompletionListener = onCompletionListener;
	}
}

/*
 * Plays an audio file through one of two backends, chosen once at construction: the native
 * AudioDec decoder when its library exists, and the platform MediaPlayer otherwise. Every playback
 * method checks whether mNDKPlayer is non-null and forwards to that backend. Completion from
 * either backend sets isCompleted and calls the listener inherited from MediaProxy.
 * setAudioContent prepares synchronously, so it must run before startAudio, and releaseAudio ends
 * use of the backend.
 */
package com.quavivik.ocs.player.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceView;

import com.quavivik.media.AudioDec;

import java.io.IOException;

public class AudioProxy extends MediaProxy {
	private MediaPlayer mMediaPlayer;
	// Made only when the native library exists: without it the constructor's native call fails.
	private AudioDec mNDKPlayer = AudioDec.existNDKAudioLib() ? new AudioDec() : null;
	/**
	 * True once either backend reports completion; cleared by startAudio and, for the native
	 * backend, by its onPlaying callback.
	 */
	private boolean isCompleted;
	
	public AudioProxy()
	{
		if ( !AudioDec.existNDKAudioLib() )
		{
			mNDKPlayer = null;
		}
		
		if (mNDKPlayer == null)
		{
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isCompleted = true;
					if (mediaProxyListener != null)
					{
						mediaProxyListener.onCompletion();
					}
				}
			});
		}
		else 
		{
			mNDKPlayer.setOnStateUpdateListener(new AudioDec.OnStateUpdateListener() {
				
				@Override
				public void onStopped(AudioDec dec) {
					
				}
				
				@Override
				public void onPlaying(AudioDec dec) {
					isCompleted = false;
				}
				
				@Override
				public void onPaused(AudioDec dec) {
					
				}
				
				@Override
				public void onComplete(AudioDec dec) {
					
					isCompleted = true;
					
					if (mediaProxyListener != null)
					{
						mediaProxyListener.onCompletion();
					}
				}
			});
		}
	}
	
	@Override
	public void setAudioContent(String uri) {
		try
		{
			// Only the native decoder gets a rewritten path: every ".dat" becomes ".hjmp3", so
			// "a/song.dat" is opened as "a/song.hjmp3", while MediaPlayer receives uri unchanged.
			if (mNDKPlayer != null)
			{
				//替换当前路径Media文件的格式
				String path = uri.replace(".dat", ".hjmp3");

				mNDKPlayer.setDataSource(path);
				mNDKPlayer.prepare();
			}
			else
			{
				mMediaPlayer.setDataSource(uri);
				mMediaPlayer.prepare();
			}
		}
		catch (IOException e) 
		{
			// Failures are only printed; the method returns normally and the caller is not told
			// that the content was not prepared.
			e.printStackTrace();
		} catch (AudioDec.DecodeException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startAudio() 
	{
		// Cleared before starting, so isCompleted reads false right after a restart without
		// waiting for a backend callback.
		isCompleted = false;
		
		if (mNDKPlayer != null)
		{
			// Starting is skipped while already playing, so a repeated call neither restarts nor
			// rewinds.
			if ( !mNDKPlayer.isPlaying() )
			{
				mNDKPlayer.start();
			}
		}
		else 
		{
			if ( !mMediaPlayer.isPlaying() )
			{
				mMediaPlayer.start();
			}
		}
	}

	@Override
	public void pauseAudio() 
	{
		if (mNDKPlayer != null)
		{
			mNDKPlayer.pause();
		}
		else 
		{
			mMediaPlayer.pause();
		}
	}

	@Override
	public void seekTo(int msec) 
	{
		if (mNDKPlayer != null)
		{
			mNDKPlayer.seekTo(msec);
		}
		else 
		{
			mMediaPlayer.seekTo(msec);
		}
	}

	@Override
	public void releaseAudio() 
	{
		if (mNDKPlayer != null)
		{
			mNDKPlayer.release();
		}
		else 
		{
			mMediaPlayer.release();
		}
	}

	@Override
	public int getCurrentPosition() 
	{
		if (mNDKPlayer != null)
		{
			return mNDKPlayer.getCurrentPosition();
		}
		else 
		{
			return mMediaPlayer.getCurrentPosition();
		}
	}

	@Override
	public int getDuration() 
	{
		if (mNDKPlayer != null)
		{
			return mNDKPlayer.getDuration();
		}
		else 
		{
			return mMediaPlayer.getDuration();
		}
	}

	@Override
	public SurfaceView getSurfaceView() 
	{
		// 音频不需要实现这一方法
		return null;
	}

	@Override
	public boolean isPlaying() 
	{
		if (mNDKPlayer != null)
		{
			return mNDKPlayer.isPlaying();
		}
		else 
		{
			return mMediaPlayer.isPlaying();
		}
	}

	@Override
	public boolean isCompleted() 
	{
		return isCompleted;
	}
}

/*
 * Plays a video file with one MediaPlayer drawn on a SurfaceView that this proxy creates and
 * watches: the player is attached to the surface in surfaceCreated and detached in
 * surfaceDestroyed. setAudioContent opens the file and prepares asynchronously; when preparation
 * ends, the context gets resumeAudio and then initUIAfterMediaPlayerPrepare, so it must be an
 * OCSPlayerActivity for the casts to succeed. Completion sets isCompleted and calls the inherited
 * listener. releaseAudio sets the player to null; getCurrentPosition, isPlaying and pauseAudio
 * handle that, while startAudio, seekTo and getDuration need a live player.
 */
package com.quavivik.ocs.player.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quavivik.ocs.player.activity.OCSPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class VideoProxy extends MediaProxy implements SurfaceHolder.Callback 
{
	private MediaPlayer mPlayer = null;
	
	private SurfaceView mSurfaceView = null;
	private SurfaceHolder mHolder = null;
	private Context mContext;
	private String mUri;
	private boolean isCompleted;

	public VideoProxy( Context context )
	{
		init( context );
	}
	
	private void init( Context context )
	{
		mContext = context;
		
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				
				isCompleted = true;
				
				if (mediaProxyListener != null)
				{
					mediaProxyListener.onCompletion();
				}
			}
		});
        
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			public void onPrepared(MediaPlayer mp) {
				((OCSPlayerActivity)mContext).resumeAudio();
				((OCSPlayerActivity)mContext).initUIAfterMediaPlayerPrepare();
			}
		});
        
        mSurfaceView = new SurfaceView( context );
        mHolder = mSurfaceView.getHolder();
        mHolder.addCallback(this);
	}

	@Override
	public void setAudioContent(String uri) 
	{
		mUri = uri;
		FileInputStream fileInputStream = null;
		
		if ( mPlayer != null )
		{
			try
			{
				Log.e("LOG", "setAudioContent => Before setDataSource");
				File f = new File(uri);
				fileInputStream = new FileInputStream(f);
                // The player reads the file through its descriptor, starting at a fixed byte
                // offset rather than at the beginning of the file.
                mPlayer.setDataSource(fileInputStream.getFD(), 2012, f.length());
                // Returns at once; nothing plays until the prepared callback reaches the activity.
                mPlayer.prepareAsync();
				Log.e("LOG", "setAudioContent => After setDataSource");
			}
			catch ( Exception e)
			{
				e.printStackTrace();
			} 
			finally
			{
				// Closes the stream whether or not setup succeeded; setDataSource has already
				// taken the descriptor by then.
				try
				{
					if ( fileInputStream != null )
					{
						fileInputStream.close();
					}
				}
				catch ( IOException e )
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void startAudio() 
	{
		if ( !isPlaying() )
		{
			mPlayer.start();
		}
		
		// Cleared even when the player was already playing.
		isCompleted = false;
	}
	
	@Override
	public void pauseAudio() 
	{
		if ( isPlaying() )
		{
			mPlayer.pause();
		}
	}
	
	@Override
	public void releaseAudio() 
	{
		if ( mPlayer != null )
		{
			Log.e("LOG", "releaseAudio => Before release");
			
			mPlayer.release();
			
			Log.e("LOG", "releaseAudio => After release");
			
			mPlayer = null;
		}
	}
	 
	//跳到某个时间节点播放
	public void seekTo( int msec )
	{
		mPlayer.seekTo( msec );
	}

	public void surfaceCreated( SurfaceHolder holder ) 
	{
		if ( mPlayer != null )
		{
			Log.e("LOG", "surfaceCreated => Before setDisplay");
			
			mPlayer.setDisplay(mHolder);
			
			Log.e("LOG", "surfaceCreated => After setDisplay");
		}
	}

	//获取当前系统的播放时间
	public int getCurrentPosition()
	{
		int rt = 0;
		
		// Returns 0 once releaseAudio has nulled the player.
		if ( mPlayer != null )
		{
			rt = mPlayer.getCurrentPosition();
		}
		
		return rt;
	}
	
	//获取当前视频的总的播放时间
	public int getDuration()
	{
		return mPlayer.getDuration();
	}
	
	@Override
	public void surfaceChanged( SurfaceHolder holder, int format, int width, int height ) 
	{
        
	}

	@Override
	public void surfaceDestroyed( SurfaceHolder holder ) 
	{
		if ( mPlayer != null )
		{
			// Detaching the display lets the surface go, and a later surfaceCreated attaches it
			// again.
			mPlayer.setDisplay( null );
		}
	}

	@Override
	public SurfaceView getSurfaceView() 
	{
		return mSurfaceView;
	}

	@Override
	public boolean isCompleted() 
	{
		return isCompleted;
	}
	
	@Override
	public boolean isPlaying() 
	{
		boolean isPlaying = false;
		
		try
		{
			isPlaying = mPlayer.isPlaying();
		}
		catch ( Exception e )
		{
			//mPlayer被releaseAudio释放后这里会抛出异常，捕获后视为未在播放
		}
		
		return isPlaying;
	}
}

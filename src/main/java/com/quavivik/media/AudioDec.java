/*
 * Plays an audio file through a native decoder library: each public control or query method
 * forwards to a private native method, and the Java layer keeps no playback state or call-order
 * checks of its own. Events come in through postEventFromNative, which resolves the weak reference
 * handed to audioSetup and queues a Message on EventHandler. handleMessage then dispatches it on
 * that handler's looper thread to whichever listener is set. start, pause, stop and release also
 * hold or drop the optional wake lock configured by setWakeMode.
 */
package com.quavivik.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Just like MediaPlayer, AudioDec is a class for play back an
 * audio file. Its capability depends on the native library.
 */
public class AudioDec {
	/**
	 * The what codes handleMessage switches on; any other code is ignored there.
	 */
	public static final int AUDIO_DEC_ERROR = 1;
	public static final int AUDIO_DEC_EVENT_GETINFO_FINISHED = 2;
	public static final int AUDIO_DEC_EVENT_THREAD_INIT = 3;
	public static final int AUDIO_DEC_EVENT_THREAD_RUNING = 4;
	public static final int AUDIO_DEC_EVENT_THREAD_FINISHED = 5;
	public static final int AUDIO_DEC_EVENT_SEEKED = 6;
	public static final int AUDIO_DEC_EVENT_PLAYING = 7;
	public static final int AUDIO_DEC_EVENT_FRAME_DECODED = 8;
	public static final int AUDIO_DEC_EVENT_PAUSED = 9;
	public static final int AUDIO_DEC_EVENT_STOPPED = 10;
	public static final int AUDIO_DEC_EVENT_COMPLETE = 11;



	public interface OnErrorListener {
		void onError(AudioDec mp, int what, int extra);
	}

	public interface OnInfoListener {
		void onInfo(AudioDec mp, int what, int extra);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(AudioDec mp, int msec);
	}
	
	public interface OnFrameDecodedListener {
		void onFrameDecoded(AudioDec mp, int num, int total_num);
	}
	
	public interface OnStateUpdateListener {
		void onPlaying(AudioDec mp);
		void onPaused(AudioDec mp);
		void onStopped(AudioDec mp);
		void onComplete(AudioDec mp);		
	}

	/**
	 * An inner, non-static class, so constructing one needs an enclosing AudioDec; getExtra
	 * returns null when the one-argument constructor was used.
	 */
	public class DecodeException extends Exception {
		private static final long serialVersionUID = 1L;
		private String mExtra;
		public DecodeException(String message) {
			super(message);
		}
		public DecodeException(String message, String extra){
			super(message);
			mExtra = extra;
		}
		public String getExtra() {
			return mExtra;
		}
	}

	private PowerManager.WakeLock mWakeLock = null;

	/**
	 * Records whether the library loaded; a missing library is swallowed here, and any native
	 * method call then fails with UnsatisfiedLinkError.
	 */
	static boolean existNDKAudioLib = false; 
	static {
		try {
			System.loadLibrary("audiodec");
			existNDKAudioLib = true;
		} catch (UnsatisfiedLinkError e) {
			existNDKAudioLib = false;
		}
	}

	public static boolean existNDKAudioLib() {
		return existNDKAudioLib;
	}

	private static final native void initAudioEngine();

	private native void setAudioDataSource(String path) throws FileNotFoundException, IOException,
			IllegalArgumentException, IllegalStateException, DecodeException;

	private native void audioSetup(Object audiodec_this);

	private native void audioPrepare() throws FileNotFoundException, IOException, IllegalStateException;

	private native void audioStart() throws IllegalStateException;

	private native void audioStop() throws IllegalStateException;

	private native void audioPause() throws IllegalStateException;

	private native void audioSeekTo(int msec) throws IllegalStateException;

	private native int audioGetCurrentPosition();

	private native int audioGetDuration();

	private native void audioRelease();

	private native boolean audioIsLooping();

	private native boolean audioIsPlaying();

	private native boolean audioIsPaused();

	private native boolean audioIsStopped();

	OnErrorListener mOnErrorListener;
	OnInfoListener mOnInfoListener;
	OnSeekCompleteListener mOnSeekCompleteListener;
	OnFrameDecodedListener mOnFrameDecodedListener;
	OnStateUpdateListener mOnStateUpdateListener;

	/**
	 * Binds events to the calling thread's looper, or to the main looper if the calling thread has
	 * none; with neither, mEventHandler stays null and events are dropped. The native side
	 * receives a WeakReference rather than this, so holding that object alone does not keep the
	 * decoder reachable.
	 */
	public AudioDec() {
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}
		initAudioEngine();
		audioSetup(new WeakReference<AudioDec>(this));
	}
	
	private EventHandler mEventHandler;
	private class EventHandler extends Handler {
		private AudioDec mDec;

		public EventHandler(AudioDec dec, Looper looper) {
			super(looper);
			mDec = dec;
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs on the looper thread; arg1 and arg2 mean different things per code: error what
			// and extra, an info detail, a seek position in msec, or frame number and total.
			switch (msg.what) {
			case AUDIO_DEC_ERROR:
				if (mOnErrorListener != null) {
					mOnErrorListener.onError(mDec, msg.arg1, msg.arg2);
				}
				break;
			case AUDIO_DEC_EVENT_GETINFO_FINISHED:
			case AUDIO_DEC_EVENT_THREAD_INIT:
			case AUDIO_DEC_EVENT_THREAD_RUNING:
			case AUDIO_DEC_EVENT_THREAD_FINISHED:
				if (mOnInfoListener != null) {
					mOnInfoListener.onInfo(mDec, msg.what, msg.arg1);
				}
				break;
			case AUDIO_DEC_EVENT_SEEKED:
				if (mOnSeekCompleteListener != null) {
					mOnSeekCompleteListener.onSeekComplete(mDec, msg.arg1);
				}
				break;
			case AUDIO_DEC_EVENT_PLAYING:
				if (mOnStateUpdateListener != null) {
					mOnStateUpdateListener.onPlaying(mDec);
				}
				break;
			case AUDIO_DEC_EVENT_FRAME_DECODED:
				if (mOnFrameDecodedListener != null) {
					mOnFrameDecodedListener.onFrameDecoded(mDec, msg.arg1, msg.arg2);
				}
				break;
			case AUDIO_DEC_EVENT_PAUSED:
				if (mOnStateUpdateListener != null) {
					mOnStateUpdateListener.onPaused(mDec);
				}
				break;
			case AUDIO_DEC_EVENT_STOPPED:
				if (mOnStateUpdateListener != null) {
					mOnStateUpdateListener.onStopped(mDec);
				}
				break;
			case AUDIO_DEC_EVENT_COMPLETE:
				if (mOnStateUpdateListener != null) {
					mOnStateUpdateListener.onComplete(mDec);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * A cleared reference means the decoder was already collected, so the event is dropped;
	 * otherwise the call only enqueues, and listeners run later on the handler's thread, not the
	 * caller's.
	 */
	private static void postEventFromNative(Object audiodec_ref, int what, int arg1, int arg2, Object obj) {
		AudioDec dec = (AudioDec) ((WeakReference) audiodec_ref).get();
		if (dec == null) {
			return;
		}

		if (dec.mEventHandler != null) {
			Message m = dec.mEventHandler.obtainMessage(what, arg1, arg2, obj);
			dec.mEventHandler.sendMessage(m);
		}
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}
	
	public void setOnStateUpdateListener(OnStateUpdateListener listener) {
		mOnStateUpdateListener = listener;
	}
	
	public void setOnFrameDecodedListener(OnFrameDecodedListener listener) {
		mOnFrameDecodedListener = listener;
	}
	
	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}
	
	/**
	 * Replaces any existing lock and carries over whether it was held: an old lock that was held
	 * is released and the new one is acquired at once. ON_AFTER_RELEASE is OR'd into mode, and the
	 * lock is not reference counted, so one release undoes any number of acquires.
	 */
	public void setWakeMode(Context context, int mode) {
		boolean washeld = false;
		if (mWakeLock != null) {
			if (mWakeLock.isHeld()) {
				washeld = true;
				mWakeLock.release();
			}
			mWakeLock = null;
		}

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE, AudioDec.class.getName());
		mWakeLock.setReferenceCounted(false);
		if (washeld) {
			mWakeLock.acquire();
		}
	}
	
	/**
	 * Does nothing until setWakeMode has created a lock; the isHeld checks keep repeated calls
	 * from acquiring or releasing twice.
	 */
	private void stayAwake(boolean awake) {
		if (mWakeLock != null) {
			if (awake && !mWakeLock.isHeld()) {
				mWakeLock.acquire();
			} else if (!awake && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
	}
	
	public void setDataSource(String path) throws FileNotFoundException, IOException,
			IllegalArgumentException, IllegalStateException, DecodeException {
		setAudioDataSource(path);	
	}

	public void prepare() throws FileNotFoundException, IOException, IllegalStateException {
		audioPrepare();	
	}

	/**
	 * Holds the wake lock, if one is set, for as long as playback runs; pause, stop and release
	 * drop it.
	 */
	public void start() throws IllegalStateException {
		stayAwake(true);
		audioStart();	
	}

	public void stop() throws IllegalStateException {
		stayAwake(false);
		audioStop();	
	}

	public void pause() throws IllegalStateException {
		stayAwake(false);
		audioPause();	
	}
	
	/**
	 * Listeners are cleared before the native release, so events still queued on EventHandler find
	 * null listeners and are dropped instead of reaching the caller.
	 */
	public void release() {
		stayAwake(false);
		mOnStateUpdateListener = null;
		mOnSeekCompleteListener = null;
		mOnErrorListener = null;
		mOnInfoListener = null;
		mOnFrameDecodedListener = null;
		audioRelease();
	}

	public void seekTo(int msec) throws IllegalStateException {
		audioSeekTo(msec);	
	}

	public int getCurrentPosition() {
		return audioGetCurrentPosition();
	}

	public int getDuration() {
		return audioGetDuration();
	}

	/**
	 * These queries read native state on each call; nothing is cached on the Java side.
	 */
	public boolean isLooping() {
		return audioIsLooping();
	}

	public boolean isPlaying() {
		return audioIsPlaying();
	}

	public boolean isPaused() {
		return audioIsPaused();
	}

	public boolean isStopped() {
		return audioIsStopped();
	}

}

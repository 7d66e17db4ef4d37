/*
 * Plays audio from a remote URI and caches it as a local mp3, named after the URI's MD5, in the
 * app's external audio cache. A process-wide singleton holds at most one MediaPlayer at a time.
 * Each play path first calls stopPlay, then builds a fresh player, prepares it asynchronously and
 * starts it once it is prepared. The string play method reuses a non-empty cached file, or else
 * schedules a background download through DownloadHelper and plays the file from the foreground
 * step; playOnline streams directly without caching.
 */
package com.quavivik.common.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;

import com.quavivik.common.concurrent.TaskScheduler;
import com.quavivik.common.download.DownloadHelper;
import com.quavivik.common.storage.HJStorageHelper;
import com.quavivik.common.util.SecurityUtils;

import java.io.File;
import java.io.IOException;

public class MediaPlayHelper {

    private static MediaPlayHelper mInstance;

    private MediaPlayer mMediaPlayer;

    private File mCacheDir;

    /**
     * Double-checked creation: the Context of the first call fixes the cache directory for the
     * life of the process, and later contexts are ignored.
     */
    public static MediaPlayHelper instance(Context context) {
        if (mInstance == null) {
            synchronized (MediaPlayHelper.class) {
                if (mInstance == null) {
                    mInstance = new MediaPlayHelper(context);
                }
            }
        }
        return mInstance;
    }

    private MediaPlayHelper(Context context) {
        mCacheDir = HJStorageHelper.getExternalAudioCacheDir(context);
    }

    public String buildVoiceFilePath(String onlineUri) {
        // The 32-digit MD5 hex of the URI gives a filename free of URL characters, so the same URI
        // always maps to the same cached file: the audio cache directory, a separator, the 32 hex
        // digits, then .mp3.
        return mCacheDir.getAbsolutePath() + File.separator + SecurityUtils.MD5.get32MD5String(onlineUri) + ".mp3";
    }

    public void play(String onlineUri, final OnPreparedListener onPreparedListener, final OnCompletionListener onCompletionListener) {
        final File localVoiceFile = new File(buildVoiceFilePath(onlineUri));
        // A zero-length file counts as a miss, so an empty leftover from an earlier attempt is
        // deleted and fetched again.
        if (localVoiceFile.exists() && localVoiceFile.length() > 0) {
            play(localVoiceFile, onPreparedListener, onCompletionListener);
        } else {
            localVoiceFile.delete();
            TaskScheduler.execute(new TaskScheduler.Task<String, String>(onlineUri) {
                @Override
                protected String onDoInBackground(String input) {
                    DownloadHelper.simpleDownload(input, localVoiceFile.getAbsolutePath());
                    return localVoiceFile.getAbsolutePath();
                }

                @Override
                protected void onPostExecuteForeground(String path) {
                    MediaPlayHelper.this.play(localVoiceFile, onPreparedListener, onCompletionListener);
                }
            });
        }
    }

    public void play(File localFile, final OnPreparedListener onPreparedListener, OnCompletionListener onCompletionListener) {
        // Stopping first releases any previous player, so only one plays at a time and no earlier
        // native player is left unreleased.
        stopPlay();

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mMediaPlayer.setDataSource(localFile.getAbsolutePath());
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts before the caller's listener runs, so the listener sees a
                    // player that is already playing.
                    mMediaPlayer.start();
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared(mp);
                    }
                }
            });
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
        } catch (IOException e) {
            e.printStackTrace();
            releaseFailedSource(onCompletionListener);
        }
    }

    public void playOnline(String onlineUri, final OnPreparedListener onPreparedListener, OnCompletionListener onCompletionListener) {
        stopPlay();

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mMediaPlayer.setDataSource(onlineUri);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer.start();
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared(mp);
                    }
                }
            });
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
        } catch (IOException e) {
            e.printStackTrace();
            releaseFailedSource(onCompletionListener);
        }
    }

    /**
     * As MediaPlayer does with an error no listener handles: the unprepared player is released and
     * the caller hears completion.
     */
    private void releaseFailedSource(OnCompletionListener onCompletionListener) {
        // The field is cleared before release so that isPlaying and stopPlay never touch the
        // released player; the completion listener still receives the released instance.
        MediaPlayer failed = mMediaPlayer;
        mMediaPlayer = null;
        failed.release();
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(failed);
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void stopPlay() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            // Nulling the field makes repeated stopPlay calls do nothing and makes isPlaying
            // return false.
            mMediaPlayer = null;
        }
    }
}

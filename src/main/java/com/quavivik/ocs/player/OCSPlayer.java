/*
 * Entry point for launching playback of one item or a list of items. Every play overload ends in
 * the five-argument list version. That version checks the list and position, then runs a
 * background task that saves the chosen item's play data in a static field and calls
 * checkPlayCode: a permission check, then a look for index.hjmp3 in the media directory. On the
 * foreground result it either stores the list and position in OCSPlayerModel and starts the player
 * activity, or passes the error code to the callback. The other methods forward to OCSPlayerModel
 * or send a close broadcast.
 */
package com.quavivik.ocs.player;

import android.content.Context;
import android.content.Intent;

import com.quavivik.OCSRunTime;
import com.quavivik.common.concurrent.TaskScheduler;
import com.quavivik.common.util.FileUtils;
import com.quavivik.ocs.player.activity.OCSPlayerActivity;
import com.quavivik.ocs.player.constant.Constant;
import com.quavivik.ocs.player.entity.OCSItemEntity;
import com.quavivik.ocs.player.entity.OCSUserPlayDataDto;
import com.quavivik.ocs.player.model.OCSPlayerModel;
import com.quavivik.trunk.TrunkFileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OCSPlayer {
	
	/**
	 * Returned by checkPlayCode when the permission check passes but index.hjmp3 is not in the
	 * media directory.
	 */
	public static final int ERROR_NO_SOURCE = -2;
	public static final int ERROR_BAD_SOURCE = -4;
	
	// 用于暂时存储用户回放数据
	public static OCSUserPlayDataDto sOCSUserPlayDataDto;

	/**
	 * Lazily created singleton; instance() checks it once outside the lock and again inside, so
	 * calls after creation skip synchronization.
	 */
	private static OCSPlayer mInstance;

	public static OCSPlayer instance() {
		if (mInstance == null) {
			synchronized (OCSPlayer.class) {
				if (mInstance == null) {
					mInstance = new OCSPlayer();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Private, so instance() is the only way to get an OCSPlayer.
	 */
	private OCSPlayer() {
	}

    /**
     * 检测回放状态是否允许, 可在预览时检测, 避免在播放器中出现异常处理 
     * 当且仅当返回值为0时表示此条目可以正常播放
     * @param userID
     * @param token
     * @param lessonId
     * @param mediaPath
     * @return 当前结果返回码, 0为正确, 非0时错误码
     */
    public int checkPlayCode(String userID,String token, long lessonId, String mediaPath){
        // Permission code from TrunkFileUtils; any nonzero value is returned unchanged and the
        // index file check is skipped.
        int retCode = TrunkFileUtils.checkPermission(OCSRunTime.instance().getApplication(), lessonId, userID, token);
        if(retCode == 0){
            // Accepts either a directory or a file inside it: for an existing file, the path
            // becomes FileUtils.getFilePathDir's result, so index.hjmp3 is looked up beside it.
            mediaPath = new File(mediaPath).isFile() ? FileUtils.getFilePathDir(mediaPath) : mediaPath;
            File index = new File(mediaPath, "index.hjmp3");
            if (!index.exists()) {
                retCode = OCSPlayer.ERROR_NO_SOURCE;
            }
        }
        return retCode;
    }
	

	/**
	 * 播放回放条目
	 * 
	 * @param ocsItem
	 */
	public void play(OCSItemEntity ocsItem) {
		play(ocsItem, null);
	}

	/**
	 * 播放回放条目
	 * 
	 * @param ocsItem
	 * @param _OCSPlayCallback
	 */
	public void play(OCSItemEntity ocsItem, OCSPlayerCallback _OCSPlayCallback) {
		play(ocsItem, _OCSPlayCallback, null);
	}

	/**
	 * 播放回放条目
	 * 
	 * @param ocsItem
	 * @param _OCSPlayCallback
	 * @param nOCSPlayerUIConfig 若不设为null,则自定义播放器UI
	 */
	public void play(OCSItemEntity ocsItem, OCSPlayerCallback _OCSPlayCallback, OCSPlayerUIConfig nOCSPlayerUIConfig) {
		play(ocsItem, _OCSPlayCallback, nOCSPlayerUIConfig, null);
	}

	/**
	 * 播放回放条目
	 * 
	 * @param ocsItem
	 * @param _OCSPlayCallback
	 * @param nOCSPlayerUIConfig 若不设为null,则自定义播放器UI
	 * @param playerActivity
	 *            如若自定义播放器 传入自定义播放器
	 */
	public void play(final OCSItemEntity ocsItem, final OCSPlayerCallback _OCSPlayCallback,
			final OCSPlayerUIConfig nOCSPlayerUIConfig, final Class<? extends OCSPlayerActivity> playerActivity) {
		if (ocsItem == null) {
			throw new NullPointerException("ocsItem can not be null!!!");
		}
		// Wraps the single item in a one-element list at position 0, so the list overload does the
		// checks and the launch.
		List<OCSItemEntity> ocsItems = new ArrayList<OCSItemEntity>(1);
		ocsItems.add(ocsItem);
		play(ocsItems, 0, _OCSPlayCallback, nOCSPlayerUIConfig, playerActivity);
	}

	/**
	 * 播放单元的回放列表
	 * 
	 * @param lessonItems
	 * @param curOCSItemPos
	 */
	public void play(List<OCSItemEntity> lessonItems, int curOCSItemPos) {
		play(lessonItems, curOCSItemPos, null);
	}

	/**
	 * 播放单元的回放列表
	 * 
	 * @param ocsItems
	 * @param curOCSItemPos
	 * @param _OCSPlayCallback
	 */
	public void play(List<OCSItemEntity> ocsItems, int curOCSItemPos, OCSPlayerCallback _OCSPlayCallback) {
		play(ocsItems, curOCSItemPos, _OCSPlayCallback, null, null);
	}

	/**
	 * 播放单元的回放列表
	 * 
	 * @param ocsItems
	 * @param curOCSItemPos
	 * @param _OCSPlayCallback
	 * @param nOCSPlayerUIConfig
	 *            若不设为null,则自定义播放器UI
	 */
	public void play(List<OCSItemEntity> ocsItems, int curOCSItemPos, OCSPlayerCallback _OCSPlayCallback,
			OCSPlayerUIConfig nOCSPlayerUIConfig) {
		play(ocsItems, curOCSItemPos, _OCSPlayCallback, nOCSPlayerUIConfig, null);
	}

	/**
	 * 播放单元的回放列表
	 * 
	 * @param ocsItems
	 * @param curOCSItemPos
	 * @param _OCSPlayCallback
	 * @param nOCSPlayerUIConfig
	 *            若不设为null,则自定义播放器UI
	 * @param playerActivity
	 *            如若自定义播放器 传入自定义播放器
	 */
	public void play(final List<OCSItemEntity> ocsItems, final int curOCSItemPos,
			final OCSPlayerCallback _OCSPlayCallback, final OCSPlayerUIConfig nOCSPlayerUIConfig, final Class<? extends OCSPlayerActivity> playerActivity) {
		// An empty list is also reported as a NullPointerException, not as a separate exception
		// type.
		if (ocsItems == null || ocsItems.size() == 0) {
			throw new NullPointerException("ocsItems can't be null or empty!!!");
		}
		// Only the upper bound is checked; e.g. with size 3, position 3 throws and position 2
		// passes.
		if (ocsItems.size() <= curOCSItemPos) {
			throw new IndexOutOfBoundsException("ocsItems's size is " + ocsItems.size() + ",but curOCSItemPos is "
					+ curOCSItemPos);
		}
		
		// The index file check touches the file system, so checks run in onDoInBackground and the
		// launch or error report follows in onPostExecuteForeground.
		TaskScheduler.execute(new TaskScheduler.Task<Object, Integer>(null) {

			@Override
			protected Integer onDoInBackground(Object param) {
				// The item at the requested position is the one checked.
				OCSItemEntity  item = ocsItems.get(curOCSItemPos);
				// Stored before the check, so the static field is set even when the check fails.
				sOCSUserPlayDataDto = item.mUserPlayData;
				int result = checkPlayCode(item.mUserID, item.mUserToken, item.mLessonID , item.mMediaPath);
				
				return result;
			}
		
			@Override
			protected void onPostExecuteForeground(Integer result) {
				// Only code 0 launches; any other value, from the permission check or
				// ERROR_NO_SOURCE, goes to onError.
				if(result == 0){
					
					// The model gets the position and list before startActivity, so they are in
					// place when the player activity is created.
					OCSPlayerModel.getInstance().setCurOCSItemEntityPos(curOCSItemPos);
					OCSPlayerModel.getInstance().setOCSItemEntities(ocsItems);
					
					Intent intent;
					// A null playerActivity falls back to the default OCSPlayerActivity.
					if (playerActivity == null) {
						intent = new Intent(OCSRunTime.instance().getContext(), OCSPlayerActivity.class);
					} else {
						intent = new Intent(OCSRunTime.instance().getContext(), playerActivity);
					}
					intent.putExtra(Constant.INTENT_KEY_CALLBACK, _OCSPlayCallback);
					intent.putExtra(Constant.INTENT_KEY_CONFIG_CALLBACK, (Serializable) nOCSPlayerUIConfig);
					// Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
					// Context that is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					OCSRunTime.instance().getContext().startActivity(intent);
					
				}else {
					// Without a callback, a failed check is dropped with no report.
					if ( _OCSPlayCallback != null) {
						// The item passed is the one checked, and the message is always empty.
						_OCSPlayCallback.onError(ocsItems.get(curOCSItemPos), result, "");
					}
				}
			
			}
		});
		
		
	
	}

	/**
	 * 关闭播放器
	 * 
	 * @param context
	 */
	public void close(Context context) {
		// Sends a broadcast with a fixed close action string; the given context only delivers it.
		Intent nIntent = new Intent("com.quavivik.cctalk.ocsplayer.close");
		context.sendBroadcast(nIntent);
	}

	/**
	 * 获取当前条目的用户学习信息
	 * 
	 * @return
	 */
	public OCSUserPlayDataDto getOCSUserPlayDataDto() {
		// Reads from OCSPlayerModel, not from the static sOCSUserPlayDataDto that play sets.
		return OCSPlayerModel.getInstance().getUserData();
	}

	/**
	 * 获取当前条目的学习状态
	 * 
	 * @return 是否已完成学习
	 */
	public boolean getStudtStatus() {
		return OCSPlayerModel.getInstance().isStudyCompleted();
	}

	/**
	 * 转移本地数据存储的用户数据
	 * 
	 * @param _OCSUserPlayData
	 */
	public boolean migrateUserData(OCSUserPlayDataDto _OCSUserPlayData) {
		// Any Exception from saving is caught and reported as false.
		try {
			OCSPlayerModel.getInstance().saveUserPlayData(_OCSUserPlayData);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}

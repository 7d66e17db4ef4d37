package com.quavivik.ocs.player.activity;

/**
 * Lets a player note that it was paused by the Home key.
 */
public interface TVAppInterface {

	/**
	 * 设置是否由Home键暂停
	 * @param paused 是否由Home键暂停
	 */
	public void setPausedByHome(boolean paused);
	
}

package com.quavivik.ocs.player;

import com.quavivik.ocs.player.entity.OCSItemEntity;

import java.io.Serializable;

/**
 * 播放回调
 */
public class OCSPlayerCallback implements Serializable{

	
	/**
	 * Every hook is an empty default, so subclasses override only the events they need. The class
	 * is Serializable because it travels as an Intent extra. Fields in a subclass must also be
	 * serializable.
	 */
	public void onError(OCSItemEntity curOCSItem, int errorCode, String message){}
	
	/**
	 * 提交总结页评分
	 * @param curOCSItem
	 * @param scoreOfTeacher
	 * @param scoreOfContent
	 * @param scoreOfPageDesign
	 */
	public void onSubmitSummaryPage(OCSItemEntity curOCSItem, int scoreOfTeacher, int scoreOfContent, int scoreOfPageDesign){}

	


	/** 条目完成回调 */
	public void onCompleteLearning(OCSItemEntity curOCSItem) {}

	/**
	 * 打开当前条目
	 * 
	 * @param curOCSItem
	 */
	public void onOpen(OCSItemEntity curOCSItem) {
	}

	/**
	 * 开始或继续回放当前条目
	 * 
	 * @param curOCSItem
	 * @param durationInMills
	 */
	public void onPlay(OCSItemEntity curOCSItem, int durationInMills) {
	}

	/**
	 * 暂停回放当前条目
	 * 
	 * @param curOCSItem
	 * @param currentProgress
	 * @param durationInMills
	 */
	public void onPause(OCSItemEntity curOCSItem, int currentProgress,
			int durationInMills) {
	}

	/**
	 * 拖动播放进度
	 * 
	 * @param curOCSItem
	 * @param orginalTimeInMills
	 * @param targetTimeInMills
	 * @param durationInMills
	 */
	public void onSeek(OCSItemEntity curOCSItem, int orginalTimeInMills,
			int targetTimeInMills, int durationInMills) {
	}

	/**
	 * 播放进度变化
	 * 
	 * @param curOCSItem
	 * @param currentProgress
	 * @param durationInMills
	 */
	public void onProgressChanged(OCSItemEntity curOCSItem, int currentProgress,
			int durationInMills) {
	}

	/**
	 * 退出回放当前条目
	 * 
	 * @param curOCSItem
	 * @param durationInMills
	 * @param realPlayTime
	 */
	public void onClose(OCSItemEntity curOCSItem, int durationInMills,
			int realPlayTime) {
	}
	
	/**
	 * 完成回放
	 * 
	 * @param curOCSItem
	 * @param durationInMills
	 */
	public void onComplete(OCSItemEntity curOCSItem, int durationInMills) {
	}
}

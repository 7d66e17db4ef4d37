/*
 * Mutable holder for a user's saved playback state: answer string, exit time, score, correct
 * count, exit page and completion flag. Each value has a getter and setter with no checks, and
 * defaults to null, 0 or false until it is set.
 */
package com.quavivik.ocs.player.entity;

public class OCSUserPlayDataDto {
	//用户答案
	private String mUserAnswer;
	//记录退出时间点(毫秒数)
	private int mExitTimeInMills;
	//用户所得分数
	private int mUserScore;
	//正确答题数
	private int mCorrectQuestionCount;
	//退出时页面索引
	private int mExitPageNO;
	// 用户是否完成学习任务
	private boolean mIsStudyCompleted;

	public String getUserAnswer() {
		return mUserAnswer;
	}

	public void setUserAnswer(String answer) {
		mUserAnswer = answer;
	}

	public int getExitTimeInMills() {
		return mExitTimeInMills;
	}

	/**
	 * An int of milliseconds reaches its limit at Integer.MAX_VALUE, about 24.8 days.
	 */
	public void setExitTimeInMills(int timeInMills) {
		mExitTimeInMills = timeInMills;
	}

	public int getUserScore() {
		return mUserScore;
	}

	public void setUserScore(int score) {
		mUserScore = score;
	}

	public int getCorrectQuestionCount() {
		return mCorrectQuestionCount;
	}

	public void setCorrectQuestionCount(int count) {
		this.mCorrectQuestionCount = count;
	}

	public int getExitPageNO() {
		return mExitPageNO;
	}

	/**
	 * Stored as given; no range check against the lesson's page count.
	 */
	public void setExitPageNO(int pageNO) {
		this.mExitPageNO = pageNO;
	}

	public boolean isStudyCompleted() {
		return mIsStudyCompleted;
	}

	public void setIsStudyCompleted(boolean isCompleted) {
		this.mIsStudyCompleted = isCompleted;
	}

	@Override
	public String toString() {
		return "OCSUserPlayDataDto{" +
				"mUserAnswer='" + mUserAnswer + '\'' +
				", mExitTimeInMills=" + mExitTimeInMills +
				", mUserScore=" + mUserScore +
				", mCorrectQuestionCount=" + mCorrectQuestionCount +
				", mExitPageNO=" + mExitPageNO +
				", mIsStudyCompleted=" + mIsStudyCompleted +
				'}';
	}
}

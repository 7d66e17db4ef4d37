/*
 * Describes one lesson to play: lesson and class ids and names, media path, resume position, user
 * identity and token, media and lesson type, saved answers and play data. The constructors each
 * fill a different subset of fields, and fields not passed keep their defaults: 0, null, false,
 * and true for mDoSavePlayData. The two constructors without a mediaPath argument build the path
 * from the download manager's directory. The others store the path exactly as given.
 */
package com.quavivik.ocs.player.entity;

import com.quavivik.ocs.download.OCSDownloadManager;

public class OCSItemEntity {

	/**
	 * MEDIA_TYPE_VIDEO has the same value, 5, as Constant.MediaType_Video.
	 */
	public final static int MEDIA_TYPE_AUDIO = 3;
	public final static int MEDIA_TYPE_VIDEO = 5;
	/**
	 * Values for mLessonType.
	 */
	public final static int LESSON_TYPE_NORMAL = 0;
	public final static int LESSON_TYPE_TRIAL = 1;//试听课

	public long mLessonID;
	public String mLessonName;
	public long mClassID;
	public String mClassName;
	public String mMediaPath;
	public int mPlayPosition;
	public String mUserName;
	public String mUserID;
	public String mUserToken;
	/**
	 * No constructor sets this; unless a caller assigns it, it stays 0, which matches neither
	 * MEDIA_TYPE_AUDIO nor MEDIA_TYPE_VIDEO.
	 */
	public int mMediaType;
	/**
	 * 这里记录课件类型：普通课件或者试听课
	 */
	public int mLessonType;
	/**
	 * 保存所有的答案
	 */
	public String mAnswerRecords;
	public String mVersion;
	public OCSUserPlayDataDto mUserPlayData;
	//是否需要从外界保存用户数据，播放数据会保存到本地缓存中
	public boolean mDoSavePlayData = true;
	public int mStudyStatus;
	/**
	 * Like mVersion and mMediaType, no constructor sets this; only direct assignment changes it
	 * from 0.
	 */
	public int isTasteClass;

	/**
	 * 听课
	 *
	 * @param lessonID
	 * @param classID
	 * @param userID
	 * @param userName
	 * @param userToken
	 */
	public OCSItemEntity(long lessonID, long classID, String userID, String userName, String userToken) {
		this.mLessonID = lessonID;
		this.mClassID = classID;
		this.mUserID = userID;
		this.mUserName = userName;
		this.mUserToken = userToken;
		// Example: download dir "/d", classID 7 and lessonID 42 give "/d/7/42". The path is built
		// at construction, so OCSDownloadManager.instance() must be usable at that point.
		this.mMediaPath = OCSDownloadManager.instance().getDownloadDir() + "/" + String.valueOf(classID) + "/" + String
				.valueOf(lessonID);
	}

	/**
	 * Path taken as given; answers and play data stay null, and mDoSavePlayData keeps its default,
	 * true.
	 */
	public OCSItemEntity(long lessonID, String lessonName, long classID, String className, String mediaPath, int playPosition,
						 String userID, String userName, String userToken) {
		this.mLessonID = lessonID;
		this.mLessonName = lessonName;
		this.mClassID = classID;
		this.mClassName = className;
		this.mMediaPath = mediaPath;
		this.mPlayPosition = playPosition;
		this.mUserID = userID;
		this.mUserName = userName;
		this.mUserToken = userToken;
	}

	/**
	 * 播放选中的课件
	 *
	 * @param lessonID
	 * @param lessonName
	 * @param classID
	 * @param className
	 * @param mediaPath
	 * @param playPosition
	 * @param userID
	 * @param userName
	 * @param userToken
	 * @param answerRecords
	 * @param entity
	 * @param saveData
	 */

	public OCSItemEntity(long lessonID, String lessonName, long classID, String className, String mediaPath, int playPosition,
						 String userID, String userName, String userToken, String answerRecords, OCSUserPlayDataDto entity, boolean saveData) {
		this.mLessonID = lessonID;
		this.mLessonName = lessonName;
		this.mClassID = classID;
		this.mClassName = className;
		this.mMediaPath = mediaPath;
		this.mPlayPosition = playPosition;
		this.mUserName = userName;
		this.mUserID = userID;
		this.mUserToken = userToken;
		this.mAnswerRecords = answerRecords;
		this.mUserPlayData = entity;
		// Unlike the shorter constructors, this lets the caller turn off the default true.
		this.mDoSavePlayData = saveData;
	}

	/**
	 * The only constructor that sets mStudyStatus and mLessonType; its user-name parameter is
	 * spelled UserName.
	 */
	public OCSItemEntity(long lessonID, String lessonName, long classID, String className, String mediaPath, int playPosition,
						 String userID, String UserName, String userToken, String answerRecords, int mStudyStatus, int mLessonType, OCSUserPlayDataDto entity, boolean saveData) {
		this.mLessonID = lessonID;
		this.mLessonName = lessonName;
		this.mClassID = classID;
		this.mClassName = className;
		this.mMediaPath = mediaPath;
		this.mPlayPosition = playPosition;
		this.mUserName = UserName;
		this.mUserID = userID;
		this.mUserToken = userToken;
		this.mAnswerRecords = answerRecords;
		// The parameter has the same name as the field, so this. is needed; without it the field
		// would stay 0.
		this.mStudyStatus = mStudyStatus;
		this.mLessonType = mLessonType;
		this.mUserPlayData = entity;
		this.mDoSavePlayData = saveData;
	}

	/**
	 * No play position is given, so mPlayPosition stays 0.
	 */
	public OCSItemEntity(long lessonID, String lessonName, long classID, String className, String mediaPath,
						 String userID, String userName, String userToken) {
		this.mLessonID = lessonID;
		this.mLessonName = lessonName;
		this.mClassID = classID;
		this.mClassName = className;
		this.mMediaPath = mediaPath;
		this.mUserName = userName;
		this.mUserID = userID;
		this.mUserToken = userToken;
	}


	/**
	 * Same derived media path as the first constructor, but lesson and class names are also
	 * stored.
	 */
	public OCSItemEntity(long lessonID, String lessonName, long classID, String className, String userID,
						 String userName, String userToken) {
		this.mLessonID = lessonID;
		this.mLessonName = lessonName;
		this.mClassID = classID;
		this.mClassName = className;
		this.mUserID = userID;
		this.mUserName = userName;
		this.mUserToken = userToken;
		this.mMediaPath = OCSDownloadManager.instance().getDownloadDir() + "/" + String.valueOf(classID) + "/" + String
				.valueOf(lessonID);
	}

	/**
	 * Default
	 */
	public OCSItemEntity() {
	}

	@Override
	public String toString() {
		// Prints every field, mUserToken included; the play data is printed through its own
		// toString, or as "null".
		return "OCSItemEntity{" +
			"mLessonID=" + mLessonID +
			", mLessonName='" + mLessonName + '\'' +
			", mClassID=" + mClassID +
			", mClassName='" + mClassName + '\'' +
			", mMediaPath='" + mMediaPath + '\'' +
			", mPlayPosition=" + mPlayPosition +
			", mUserName='" + mUserName + '\'' +
			", mUserID='" + mUserID + '\'' +
			", mUserToken='" + mUserToken + '\'' +
			", mMediaType=" + mMediaType +
			", mAnswerRecords='" + mAnswerRecords + '\'' +
			", mVersion='" + mVersion + '\'' +
			", mLessonType=" + mLessonType +
			", mUserPlayData=" + (mUserPlayData == null ? "null" : mUserPlayData.toString()) +
			", mDoSavePlayData=" + mDoSavePlayData +
			", mStudyStatus=" + mStudyStatus +
			", isTasteClass=" + isTasteClass +
			'}';
	}
}

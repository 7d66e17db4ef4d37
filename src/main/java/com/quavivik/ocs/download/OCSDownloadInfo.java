/*
 * Holds one lesson download record and moves it between three forms: a database row read through a
 * Cursor and written back as ContentValues under the same column names, an Android Parcel for
 * passing between components, and a fresh record built from a download URL, user id and class and
 * lesson info. The parcel path carries all twenty-five fields in one fixed order shared by
 * writeToParcel and the Parcel constructor, so a new field has to be added at the same position in
 * both. Apart from these, the class is mostly plain getters and setters.
 */
package com.quavivik.ocs.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class OCSDownloadInfo implements Parcelable {
	/**
	 * Row key under the _id column; it is 0 for a record made by the no-argument or URL
	 * constructor until setId is called.
	 */
	private long mId = 0;
	/**
	 * Stored under download_id; the URL constructor leaves it at 0.
	 */
	private long mDownloadId = 0;
	private String mUserId;
	private long mClassId;
	private String mClassName;
	private String mClassKey;
	private long mLessonId;
	private String mLessonName;
	/**
	 * Lesson category is not read from the cursor or ContentValues, so it is lost on a database
	 * round trip; a parcel keeps it.
	 */
	private String mLessonCategory;
	private int mLessonIndex;
	private int mLessonVersion;
	private int mIsLock;
	private String mDownloadUrl;
	private int mDownloadStatus;
	private long mFileSize;
	private long mDownloadedSize;
	private String mFilePath;
	private int mErrorCode;
	/**
	 * Add and modify times stay 0 unless read from a row or parcel or set through their setters;
	 * nothing in this class fills them in.
	 */
	private long mAddTime = 0;
	private long mModifyTime = 0;
	private int mPrompted;
	private int mHttpStatus;
	/**
	 * mIsStudy, mIsDraft and mMediaType are also absent from the cursor and ContentValues, so they
	 * fall back to 0 after a reload; a parcel keeps them.
	 */
	private int mIsStudy = 0;

	public int getIsStudy() {
		return mIsStudy;
	}

	public void setIsStudy(int isStudy) {
		this.mIsStudy = isStudy;
	}

	public int getIsDraft() {
		return mIsDraft;
	}

	public void setIsDraft(int isDraft) {
		this.mIsDraft = isDraft;
	}

	/**
	 * Declared below its accessors; the position changes nothing, since field initializers run
	 * before any constructor body.
	 */
	private int mIsDraft = 0;
	/**
	 * 媒体类型
	 */

	private int mMediaType = 0;

	/**
	 * Leaves every field at its default, numbers 0 and strings null.
	 */
	public OCSDownloadInfo() {
	}

	/**
	 * Reads the cursor's current row, so the caller must have moved the cursor onto a row first;
	 * getColumnIndexOrThrow throws IllegalArgumentException if any of the 21 named columns is
	 * missing from the query's projection.
	 */
	public OCSDownloadInfo(Cursor cursor) {
		mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		mDownloadId = cursor.getLong(cursor.getColumnIndexOrThrow("download_id"));
		mUserId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
		mClassId = cursor.getLong(cursor.getColumnIndexOrThrow("class_id"));
		mClassName = cursor.getString(cursor.getColumnIndexOrThrow("class_name"));
		mClassKey = cursor.getString(cursor.getColumnIndexOrThrow("class_key"));
		mLessonId = cursor.getLong(cursor.getColumnIndexOrThrow("lesson_id"));
		mLessonName = cursor.getString(cursor.getColumnIndexOrThrow("lesson_name"));
		mLessonIndex = cursor.getInt(cursor.getColumnIndexOrThrow("lesson_index"));
		mLessonVersion = cursor.getInt(cursor.getColumnIndexOrThrow("lesson_version"));
		mIsLock = cursor.getInt(cursor.getColumnIndexOrThrow("islock"));
		mDownloadUrl = cursor.getString(cursor.getColumnIndexOrThrow("download_url"));
		mDownloadStatus = cursor.getInt(cursor.getColumnIndexOrThrow("download_status"));
		mFileSize = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
		mDownloadedSize = cursor.getLong(cursor.getColumnIndexOrThrow("downloaded_size"));
		mFilePath = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
		mErrorCode = cursor.getInt(cursor.getColumnIndexOrThrow("error_code"));
		mAddTime = cursor.getLong(cursor.getColumnIndexOrThrow("add_time"));
		mModifyTime = cursor.getLong(cursor.getColumnIndexOrThrow("modify_time"));
		mPrompted = cursor.getInt(cursor.getColumnIndexOrThrow("prompted"));
		mHttpStatus = cursor.getInt(cursor.getColumnIndexOrThrow("http_status"));
	}

	/**
	 * Reads values strictly in the order writeToParcel wrote them: a Parcel has no field tags, so
	 * one reordered or missing read shifts every later value into the wrong field. CREATOR routes
	 * parcels here.
	 */
	public OCSDownloadInfo(Parcel parcel) {
		mId = parcel.readLong();
		mDownloadId = parcel.readLong();
		mUserId = parcel.readString();
		mClassId = parcel.readLong();
		mClassName = parcel.readString();
		mClassKey = parcel.readString();
		mLessonId = parcel.readLong();
		mLessonName = parcel.readString();
		mLessonIndex = parcel.readInt();
		mLessonVersion = parcel.readInt();
		mIsLock = parcel.readInt();
		mDownloadUrl = parcel.readString();
		mDownloadStatus = parcel.readInt();
		mFileSize = parcel.readLong();
		mDownloadedSize = parcel.readLong();
		mFilePath = parcel.readString();
		mErrorCode = parcel.readInt();
		mAddTime = parcel.readLong();
		mModifyTime = parcel.readLong();
		mPrompted = parcel.readInt();
		mHttpStatus = parcel.readInt();
		// The last four values are those with no database column; both this constructor and
		// writeToParcel place them after the twenty-one column-backed values.
		mLessonCategory = parcel.readString();
		mIsStudy = parcel.readInt();
		mIsDraft = parcel.readInt();
		mMediaType = parcel.readInt();
	}

	/**
	 * Copies the class and lesson fields and the lock flag, leaving ids, status, sizes, file path,
	 * error code, times, lesson category and media type at 0 or null. A null classInfo or
	 * lessonInfo throws NullPointerException at its first field read.
	 */
	public OCSDownloadInfo(String downloadUrl, String userId, ClassInfo classInfo, LessonInfo lessonInfo, int isLock) {
		this.mDownloadUrl = downloadUrl;
		this.mUserId = userId;
		this.mClassId = classInfo.classId;
		this.mClassName = classInfo.className;
		this.mClassKey = classInfo.classKey;
		this.mLessonId = lessonInfo.lessonId;
		this.mLessonName = lessonInfo.lessonName;
		this.mLessonIndex = lessonInfo.lessonIndex;
		this.mLessonVersion = lessonInfo.lessonVersion;
		this.mIsLock = isLock;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written into the parcel, so no special contents are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mId);
		dest.writeLong(mDownloadId);
		dest.writeString(mUserId);
		dest.writeLong(mClassId);
		dest.writeString(mClassName);
		dest.writeString(mClassKey);
		dest.writeLong(mLessonId);
		dest.writeString(mLessonName);
		dest.writeInt(mLessonIndex);
		dest.writeInt(mLessonVersion);
		dest.writeInt(mIsLock);
		dest.writeString(mDownloadUrl);
		dest.writeInt(mDownloadStatus);
		dest.writeLong(mFileSize);
		dest.writeLong(mDownloadedSize);
		dest.writeString(mFilePath);
		dest.writeInt(mErrorCode);
		dest.writeLong(mAddTime);
		dest.writeLong(mModifyTime);
		dest.writeInt(mPrompted);
		dest.writeInt(mHttpStatus);
		dest.writeString(mLessonCategory);
		dest.writeInt(mIsStudy);
		dest.writeInt(mIsDraft);
		dest.writeInt(mMediaType);
	}

	/**
	 * Puts the same 21 column names the Cursor constructor reads, so a row stored from these
	 * values reloads with every key present; _id is included even when it is 0.
	 */
	public ContentValues convert2ContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("_id", mId);
		contentValues.put("download_id", mDownloadId);
		contentValues.put("user_id", mUserId);
		contentValues.put("class_id", mClassId);
		contentValues.put("class_name", mClassName);
		contentValues.put("class_key", mClassKey);
		contentValues.put("lesson_id", mLessonId);
		contentValues.put("lesson_name", mLessonName);
		contentValues.put("lesson_index", mLessonIndex);
		contentValues.put("lesson_version", mLessonVersion);
		contentValues.put("islock", mIsLock);
		contentValues.put("download_url", mDownloadUrl);
		contentValues.put("download_status", mDownloadStatus);
		contentValues.put("file_size", mFileSize);
		contentValues.put("downloaded_size", mDownloadedSize);
		contentValues.put("file_path", mFilePath);
		contentValues.put("error_code", mErrorCode);
		contentValues.put("add_time", mAddTime);
		contentValues.put("modify_time", mModifyTime);
		contentValues.put("prompted", mPrompted);
		contentValues.put("http_status", mHttpStatus);

		return contentValues;
	}

	public long getId() {
		return mId;
	}

	public long getDownloadId() {
		return mDownloadId;
	}

	public String getUserId() {
		return mUserId;
	}

	public long getClassId() {
		return mClassId;
	}

	public String getClassName() {
		return mClassName;
	}

	public String getClassKey() {
		return mClassKey;
	}

	public long getLessonId() {
		return mLessonId;
	}

	public String getLessonName() {
		return mLessonName;
	}

	public int getLessonIndex() {
		return mLessonIndex;
	}

	public int getLessonVersion() {
		return mLessonVersion;
	}

	public int getIsLock() {
		return mIsLock;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	public int getDownloadStatus() {
		return mDownloadStatus;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public long getDownloadedSize() {
		return mDownloadedSize;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public long getAddTime() {
		return mAddTime;
	}

	public long getModifyTime() {
		return mModifyTime;
	}

	public int getPrompted() {
		return mPrompted;
	}

	public void setId(long id) {
		this.mId = id;
	}

	public void setDownloadId(long downloadId) {
		this.mDownloadId = downloadId;
	}

	public void setUserId(String userId) {
		this.mUserId = userId;
	}

	public void setClassId(long classId) {
		this.mClassId = classId;
	}

	public void setClassName(String className) {
		this.mClassName = className;
	}

	public void setClassKey(String classKey) {
		this.mClassKey = classKey;
	}

	public void setLessonId(long lessonId) {
		this.mLessonId = lessonId;
	}

	public void setLessonName(String lessonName) {
		this.mLessonName = lessonName;
	}

	public void setLessonIndex(int lessonIndex) {
		this.mLessonIndex = lessonIndex;
	}

	public void setLessonVersion(int lessonVersion) {
		this.mLessonVersion = lessonVersion;
	}

	public void setIsLock(int isLock) {
		this.mIsLock = isLock;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.mDownloadUrl = downloadUrl;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.mDownloadStatus = downloadStatus;
	}

	public void setFileSize(long fileSize) {
		this.mFileSize = fileSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.mDownloadedSize = downloadedSize;
	}

	public void setFilePath(String filePath) {
		this.mFilePath = filePath;
	}

	public void setErrorCode(int errorCode) {
		this.mErrorCode = errorCode;
	}

	public void setAddTime(long addTime) {
		this.mAddTime = addTime;
	}

	public void setModifyTime(long modifyTime) {
		this.mModifyTime = modifyTime;
	}

	public void setPrompted(int prompted) {
		this.mPrompted = prompted;
	}

	public int getHttpStatus() {
		return mHttpStatus;
	}

	public void setHttpStatus(int httpStatus) {
		this.mHttpStatus = httpStatus;
	}

	@Override
	public String toString() {
		// Prints only the 21 column-backed fields; lesson category, study, draft and media type
		// are left out of the text.
		return "OCSDownloadInfo{" +
				"mId=" + mId +
				", mDownloadId=" + mDownloadId +
				", mUserId='" + mUserId + '\'' +
				", mClassId=" + mClassId +
				", mClassName='" + mClassName + '\'' +
				", mClassKey='" + mClassKey + '\'' +
				", mLessonId=" + mLessonId +
				", mLessonName='" + mLessonName + '\'' +
				", mLessonIndex=" + mLessonIndex +
				", mLessonVersion=" + mLessonVersion +
				", mIsLock=" + mIsLock +
				", mDownloadUrl='" + mDownloadUrl + '\'' +
				", mDownloadStatus=" + mDownloadStatus +
				", mFileSize=" + mFileSize +
				", mDownloadedSize=" + mDownloadedSize +
				", mFilePath='" + mFilePath + '\'' +
				", mErrorCode=" + mErrorCode +
				", mAddTime=" + mAddTime +
				", mModifyTime=" + mModifyTime +
				", mPrompted=" + mPrompted +
				", mHttpStatus=" + mHttpStatus +
				'}';
	}

	/**
	 * Android's Parcelable mechanism looks up this public static field by name to rebuild
	 * instances; createFromParcel hands the parcel to the Parcel constructor, and newArray only
	 * allocates an array of nulls for typed array reads.
	 */
	public static final Creator<OCSDownloadInfo> CREATOR = new Creator<OCSDownloadInfo>() {
		@Override
		public OCSDownloadInfo createFromParcel(Parcel source) {
			return new OCSDownloadInfo(source);
		}

		@Override
		public OCSDownloadInfo[] newArray(int size) {
			return new OCSDownloadInfo[size];
		}
	};

	public String getLessonCategory() {
		return mLessonCategory;
	}

	public void setLessonCategory(String lessonCategory) {
		this.mLessonCategory = lessonCategory;
	}

	public int getMediaType() {
		return mMediaType;
	}

	public void setMediaType(int mediaType) {
		this.mMediaType = mediaType;
	}
}

/*
 * Carries one download task row and converts it between three forms: a database Cursor row,
 * ContentValues keyed by the DownloadColumns names, and a Parcel. Each form covers the same
 * eighteen fields. The Parcel writer and the Parcel constructor rely on one shared field order.
 * The ContentValues constructor expects every column that convert2ContentValues puts, so a new
 * field has to be added at all five conversion points together.
 */
package com.quavivik.download.model;

import static com.quavivik.download.model.DownloadColumns.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavivik.download.DownloadStatus;

/**
 * 下载任务info
 */
public class DownloadInfo implements Parcelable
{
	/**
	 * 无效ID
	 */
	public static final int ID_INVALID = 0;

	/**
	 * 任务ID
	 */
	private long mId = ID_INVALID;

	/**
	 * 任务标识
	 */
	private String mTag;

	/**
	 * 任务URL
	 */
	private String mUrl;

	/**
	 * 文件保存路径
	 */
	private String mPath;

	/**
	 * 优先级
	 */
	private int mPriority = 10;

	/**
	 * 任务状态
	 */
	private int mStatus = DownloadStatus.STATUS_PENDING;

	/**
	 * 任务总大小
	 */
	private long mTotalSize = 0;

	/**
	 * 已下载字节数
	 */
	private long mDownloadedBytes = 0;

	/**
	 * 任务错误码
	 */
	private int mErrorCode = 0;

	/**
	 * http请求返回的状态
	 */
	private int mHttpStatus;

	/**
	 * 任务添加的时间
	 */
	private long mAddTime = 0;

	/**
	 * 任务修改时间
	 */
	private long mModifyTime = 0;

	/**
	 * 任务名称
	 */
	private String mTaskName;

	/**
	 * 任务文件名
	 */
	private String mFileName;

	/**
	 * 第三方字段1
	 */
	private String mPlusInfo1;

	/**
	 * 第三方字段2
	 */
	private String mPlusInfo2;

	/**
	 * 第三方字段3
	 */
	private String mPlusInfo3;

	/**
	 * 文件MIMETYPE
	 */
	private String mMimeType;


	/**
	 * 默认构造函数
	 */
	public DownloadInfo()
	{
	}

	/**
	 * Builds an info for an existing row id; every other field keeps its default, such as priority
	 * 10, pending status and zero sizes.
	 */
	public DownloadInfo(long id)
	{
		mId = id;
	}

	/**
	 * Describes a new task before it has a row id: the id stays ID_INVALID, the file name and the
	 * three plus-info fields stay null, and priority, status and sizes keep their defaults.
	 */
	public DownloadInfo(String tag, String url, String path, String name, String mimeType)
	{
		mTag = tag;
		mUrl = url;
		mPath = path;
		mTaskName = name;
		mMimeType = mimeType;
	}

	public long getId()
	{
		return mId;
	}

	public String getTag()
	{
		return mTag;
	}

	public String getUrl()
	{
		return mUrl;
	}

	public String getPath()
	{
		return mPath;
	}

	public int getPriority()
	{
		return mPriority;
	}

	public int getStatus()
	{
		return mStatus;
	}

	public long getTotalSize()
	{
		return mTotalSize;
	}

	public long getDownloadedBytes()
	{
		return mDownloadedBytes;
	}

	public int getErrorCode()
	{
		return mErrorCode;
	}

	public long getAddTime()
	{
		return mAddTime;
	}

	public long getModifyTime()
	{
		return mModifyTime;
	}

	public String getTaskName()
	{
		return mTaskName;
	}

	public String getFileName()
	{
		return mFileName;
	}

	public String getPlusInfo1()
	{
		return mPlusInfo1;
	}

	public String getPlusInfo2()
	{
		return mPlusInfo2;
	}

	public String getPlusInfo3()
	{
		return mPlusInfo3;
	}

	public String getMimeType()
	{
		return mMimeType;
	}

	public void setId(long id)
	{
		mId = id;
	}

	public void setTag(String tag)
	{
		mTag = tag;
	}

	public void setUrl(String url)
	{
		this.mUrl = url;
	}

	public void setPath(String path)
	{
		mPath = path;
	}

	public void setPriority(int priority)
	{
		mPriority = priority;
	}

	public void setStatus(int status)
	{
		mStatus = status;
	}

	public void setTotalSize(long totalSize)
	{
		mTotalSize = totalSize;
	}

	public void setDownloadedBytes(long downloadedBytes)
	{
		mDownloadedBytes = downloadedBytes;
	}

	public void setErrorCode(int errorCode)
	{
		mErrorCode = errorCode;
	}

	public void setAddTime(long addTime)
	{
		mAddTime = addTime;
	}

	public void setModifyTime(long modifyTime)
	{
		mModifyTime = modifyTime;
	}

	public void setTaskName(String taskName)
	{
		this.mTaskName = taskName;
	}

	public void setFileName(String filename)
	{
		this.mFileName = filename;
	}

	public void setPlusInfo1(String plusinfo1)
	{
		this.mPlusInfo1 = plusinfo1;
	}

	public void setPlusInfo2(String plusinfo2)
	{
		this.mPlusInfo2 = plusinfo2;
	}

	public void setPlusInfo3(String plusinfo3)
	{
		this.mPlusInfo3 = plusinfo3;
	}

	public void setMimeType(String mimeType)
	{
		mMimeType = mimeType;
	}

	/**
	 * Zero until set, since the field has no initializer.
	 */
	public int getHttpStatus()
	{
		return mHttpStatus;
	}

	public void setHttpStatus(int httpStatus)
	{
		mHttpStatus = httpStatus;
	}

	/**
	 * Expects every numeric column to be present. ContentValues.getAsLong and getAsInteger return
	 * null for a missing key or an unconvertible value, and unboxing that null into the primitive
	 * field throws NullPointerException. String columns may be absent and then simply read as
	 * null. A map from convert2ContentValues always meets this, because it puts all eighteen keys.
	 */
	public DownloadInfo(ContentValues contentValues)
	{
		mId = contentValues.getAsLong(COLUMN_TASK_ID);
		mTag = contentValues.getAsString(COLUMN_TASK_TAG);
		mUrl = contentValues.getAsString(COLUMN_TASK_URL);
		mPath = contentValues.getAsString(COLUMN_TASK_PATH);
		mPriority = contentValues.getAsInteger(COLUMN_TASK_PRIORITY);
		mStatus = contentValues.getAsInteger(COLUMN_TASK_STATUS);
		mTotalSize = contentValues.getAsLong(COLUMN_TASK_TOTAL);
		mDownloadedBytes = contentValues.getAsLong(COLUMN_TASK_DOWNLOADED);
		mErrorCode = contentValues.getAsInteger(COLUMN_TASK_ERROR);
		mAddTime = contentValues.getAsLong(COLUMN_TASK_ADD_TIME);
		mModifyTime = contentValues.getAsLong(COLUMN_TASK_MODIFY_TIME);
		mTaskName = contentValues.getAsString(COLUMN_TASK_NAME);
		mFileName = contentValues.getAsString(COLUMN_TASK_FILENAME);
		mPlusInfo1 = contentValues.getAsString(COLUMN_TASK_PLUSINFO_VAR_1);
		mPlusInfo2 = contentValues.getAsString(COLUMN_TASK_PLUSINFO_VAR_2);
		mPlusInfo3 = contentValues.getAsString(COLUMN_TASK_PLUSINFO_VAR_3);
		mMimeType = contentValues.getAsString(COLUMN_TASK_MIME_TYPE);
		mHttpStatus = contentValues.getAsInteger(COLUMN_TASK_HTTP_STATUS);
	}

	/**
	 * Reads the row the cursor currently points at, so the caller must have moved it to a valid
	 * position first. Columns are found by name, so their order in the projection is free. Each of
	 * the eighteen must be present, though, or getColumnIndexOrThrow throws
	 * IllegalArgumentException; querying with DownloadColumns.COLUMNS satisfies this.
	 */
	public DownloadInfo(Cursor cursor)
	{
		mId = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TASK_ID));
		mTag = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TASK_TAG));
		mUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TASK_URL));
		mPath = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TASK_PATH));
		mPriority = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_TASK_PRIORITY));
		mStatus = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_TASK_STATUS));
		mTotalSize = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TASK_TOTAL));
		mDownloadedBytes = cursor.getLong(cursor
				.getColumnIndexOrThrow(COLUMN_TASK_DOWNLOADED));
		mErrorCode = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_TASK_ERROR));
		mAddTime = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TASK_ADD_TIME));
		mModifyTime = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TASK_MODIFY_TIME));
		mTaskName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TASK_NAME));
		mFileName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TASK_FILENAME));
		mPlusInfo1 = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TASK_PLUSINFO_VAR_1));
		mPlusInfo2 = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TASK_PLUSINFO_VAR_2));
		mPlusInfo3 = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TASK_PLUSINFO_VAR_3));
		mMimeType = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TASK_MIME_TYPE));
		mHttpStatus = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_TASK_HTTP_STATUS));
	}

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes the fields in a fixed order that the Parcel constructor reads back one for one. A
	 * parcel carries no field names, so swapping two writes of the same type would silently swap
	 * the two values on the reading side.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeLong(mId);
		out.writeString(mTag);
		out.writeString(mUrl);
		out.writeString(mPath);
		out.writeInt(mPriority);
		out.writeInt(mStatus);
		out.writeLong(mTotalSize);
		out.writeLong(mDownloadedBytes);
		out.writeInt(mErrorCode);
		out.writeLong(mAddTime);
		out.writeLong(mModifyTime);
		out.writeString(mTaskName);
		out.writeString(mFileName);
		out.writeString(mPlusInfo1);
		out.writeString(mPlusInfo2);
		out.writeString(mPlusInfo3);
		out.writeString(mMimeType);
		out.writeInt(mHttpStatus);
	}

	/**
	 * Must read in exactly the order writeToParcel writes; one extra or missing read shifts every
	 * later field.
	 */
	public DownloadInfo(Parcel in)
	{
		mId = in.readLong();
		mTag = in.readString();
		mUrl = in.readString();
		mPath = in.readString();
		mPriority = in.readInt();
		mStatus = in.readInt();
		mTotalSize = in.readLong();
		mDownloadedBytes = in.readLong();
		mErrorCode = in.readInt();
		mAddTime = in.readLong();
		mModifyTime = in.readLong();
		mTaskName = in.readString();
		mFileName = in.readString();
		mPlusInfo1 = in.readString();
		mPlusInfo2 = in.readString();
		mPlusInfo3 = in.readString();
		mMimeType = in.readString();
		mHttpStatus = in.readInt();
	}

	/**
	 * Lets Android rebuild DownloadInfo objects, and arrays of them, from a parcel by delegating
	 * to the Parcel constructor.
	 */
	public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>()
	{
		public DownloadInfo createFromParcel(Parcel in)
		{
			return new DownloadInfo(in);
		}

		public DownloadInfo[] newArray(int size)
		{
			return new DownloadInfo[size];
		}
	};

	/**
	 * Puts all eighteen fields, null strings included, so the result can go straight back into the
	 * ContentValues constructor without missing keys.
	 */
	public ContentValues convert2ContentValues()
	{
		ContentValues values = new ContentValues();

		// The id goes in even while it is still ID_INVALID, so a fresh task's map carries _id 0.
		values.put(COLUMN_TASK_ID, mId);
		values.put(COLUMN_TASK_TAG, mTag);
		values.put(COLUMN_TASK_URL, mUrl);
		values.put(COLUMN_TASK_PATH, mPath);
		values.put(COLUMN_TASK_PRIORITY, mPriority);
		values.put(COLUMN_TASK_STATUS, mStatus);
		values.put(COLUMN_TASK_TOTAL, mTotalSize);
		values.put(COLUMN_TASK_DOWNLOADED, mDownloadedBytes);
		values.put(COLUMN_TASK_ERROR, mErrorCode);
		values.put(COLUMN_TASK_ADD_TIME, mAddTime);
		values.put(COLUMN_TASK_MODIFY_TIME, mModifyTime);
		values.put(COLUMN_TASK_NAME, mTaskName);
		values.put(COLUMN_TASK_FILENAME, mFileName);
		values.put(COLUMN_TASK_PLUSINFO_VAR_1, mPlusInfo1);
		values.put(COLUMN_TASK_PLUSINFO_VAR_2, mPlusInfo2);
		values.put(COLUMN_TASK_PLUSINFO_VAR_3, mPlusInfo3);
		values.put(COLUMN_TASK_MIME_TYPE, mMimeType);
		values.put(COLUMN_TASK_HTTP_STATUS, mHttpStatus);

		return values;
	}

	/**
	 * Behaves the same as the ContentValues constructor, including its need for every numeric
	 * column.
	 */
	public static DownloadInfo from(ContentValues contentValues)
	{
		return new DownloadInfo(contentValues);
	}

	/**
	 * Returns null for a null array and an empty array for an empty one. Each element maps to the
	 * same index, and a null element makes the call throw NullPointerException.
	 */
	public static ContentValues[] convert2ContentValuesArray(DownloadInfo[] downloadInfo)
	{
		ContentValues[] valuesArray = null;
		if (downloadInfo != null)
		{
			valuesArray = new ContentValues[downloadInfo.length];
			for (int index = 0, size = downloadInfo.length; index < size; index++)
			{
				valuesArray[index] = downloadInfo[index].convert2ContentValues();
			}
		}
		return valuesArray;
	}
}

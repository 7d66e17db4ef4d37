/*
 * Keeps a database of lesson download records per user and drives each record through download,
 * unzip and decode, reporting every status change to observers. Public calls post work to
 * TaskScheduler or SequenceTaskScheduler, which read and write rows through OCSDownloadDBHelper.
 * Runnable records go into mTaskQueue, and scheduleTask moves up to mMaxActiveTask of them into
 * mActivePool, handing each to the shared DownloadManager engine or to the unzip or decode steps.
 * Engine callbacks in mDownloadTaskListener write progress and status back into rows matched by
 * download_id, and a COMPLETE status chains into unzip and then decode. notifyUpdateStatus frees a
 * slot when a record pauses, fails or finishes, which starts the next one. Rows under
 * DEFAULT_USER_ID are shared with the signed-in user: queries merge both, filterDuplicatedItems
 * keeps one row per lesson, and changeUser migrates them.
 */
package com.quavivik.ocs.download;

import android.content.ContentValues;
import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.quavivik.OCSBI;
import com.quavivik.OCSRunTime;
import com.quavivik.XiaomiUtils;
import com.quavivik.common.anotation.UIUnSafe;
import com.quavivik.common.concurrent.SequenceTaskScheduler;
import com.quavivik.common.concurrent.TaskScheduler;
import com.quavivik.common.db.Condition;
import com.quavivik.common.db.ConditionGroup;
import com.quavivik.common.db.OrderBy;
import com.quavivik.common.db.QueryParameter;
import com.quavivik.common.db.operator.OperatorFactory;
import com.quavivik.common.storage.HJStorageHelper;
import com.quavivik.common.storage.MIMEType;
import com.quavivik.common.storage.StorageUtils;
import com.quavivik.common.util.ArrayUtils;
import com.quavivik.common.util.FileUtils;
import com.quavivik.common.util.LogUtils;
import com.quavivik.common.util.NetworkUtils;
import com.quavivik.common.util.NumberUtils;
import com.quavivik.common.util.StringUtils;
import com.quavivik.common.util.UrlUtils;
import com.quavivik.download.AbsDownloadManager;
import com.quavivik.download.DownloadError;
import com.quavivik.download.DownloadManager;
import com.quavivik.download.DownloadObserver;
import com.quavivik.download.model.DownloadInfo;
import com.quavivik.framework.monitor.NetworkEventListener;
import com.quavivik.framework.monitor.SystemEventMonitor;
import com.quavivik.framework.preference.PreferenceHelper;
import com.quavivik.trunk.HJFile;
import com.quavivik.trunk.TrunkFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton reached through instance(). It is typed on OCSDownloadInfo records and
 * OCSDownloadObserver observers from AbsDownloadManager. It relies on the inherited notify helpers
 * and the inherited mHandler to reach observers and to post work to the foreground.
 */
public class OCSDownloadManager extends AbsDownloadManager<OCSDownloadInfo, OCSDownloadObserver> {

    /**
     * Set once by instance() and reset to null by close(), so the next instance() call builds a
     * fresh manager that registers its listeners again.
     */
    private static OCSDownloadManager sOCSDownloadManager;

    /**
     * Every record read and write goes through this helper. close() sets it to null, so the
     * instance must not be used after close().
     */
    private OCSDownloadDBHelper mOCSDownloadDBHelper;

    /**
     * Read only by genDownloadPath. With DOWNLOAD_MODEL_INDEPENDENT the user id becomes an extra
     * directory level, so each user gets separate files for the same lesson.
     */
    private int mDownloadModel = DOWNLOAD_MODEL_SHARE;// 默认多用户共享一份数据

    /**
     * Capacity of mActivePool, checked in scheduleTask. It changes only through setMaxRunningTask,
     * which also passes the new value to the engine.
     */
    private int mMaxActiveTask = DEFAULT_MAX_ACTIVE_TASK;

    /**
     * New records are stored under this id, and queries match rows owned by it or by
     * DEFAULT_USER_ID. changeUser replaces it and maps null to "0".
     */
    private String mUserId = DEFAULT_USER_ID;

    /**
     * Passed with mUserId to TrunkFileUtils.checkPermission and to the decoder. changeUser stores
     * "" when given null.
     */
    private String mToken = "";

    /**
     * Becomes true after the first tryPreProcessData call, so the startup repair of stale statuses
     * runs once per manager instance.
     */
    private boolean mIsDataPreProcessed = false;

    /**
     * Lowest network type allowed to download. NetworkUtils.type values are compared numerically
     * against it in hasNetworkPermission and checkNetworkPermission, so any type ordered below it
     * counts as not allowed.
     */
    private int mDownloadNetwork = NetworkUtils.TYPE_MOBILE_2G;

    /**
     * Outside listeners. mNetworkEventListener forwards each network change to them after running
     * its own pause check.
     */
    private List<NetworkEventListener> mNetworkEventListeners = new ArrayList<>();

    /**
     * Records waiting or running. A record stays here while it runs and leaves only through
     * removeTask or removeAllTasks. Copy-on-write, so the loop in scheduleTask reads a stable
     * snapshot.
     */
    private List<OCSDownloadInfo> mTaskQueue = new CopyOnWriteArrayList<>();

    /**
     * Record id mapped to the records already handed off to run. Its size, compared with
     * mMaxActiveTask, limits how many run at once.
     */
    private ConcurrentHashMap<Long, OCSDownloadInfo> mActivePool = new ConcurrentHashMap<>();

    /**
     * Guards changes that touch mTaskQueue and mActivePool together, so a scheduling decision sees
     * both in a consistent state.
     */
    private Object mTaskLock = new Object();

    private static final String TAG = "OCSDownloadManager";

    // 设置下载模型：多用户共享一份下载资源
    public static final int DOWNLOAD_MODEL_SHARE = 1;

    // 设置下载模型：下载资源彼此独立
    public static final int DOWNLOAD_MODEL_INDEPENDENT = 2;

    /**
     * Media file expected in the lesson directory after unzip. It is the decoder's input and is
     * deleted once a decode succeeds and leaves the target file behind.
     */
    public static final String RAW_MEDIA_NAME = "index.dat";

    /**
     * Decoder output in the lesson directory. resumeSmartly decodes when the raw file exists and
     * this one does not; processDecodeEvent counts this file alone as a finished decode.
     */
    public static final String TARGET_MEDIA_NAME = "index.hjmp3";

    /**
     * Media type codes compared with the value ParseMediaType.getHJMediaType reads from index.xml.
     * Only VIDEO changes the decode mode in needDecodeHead, and NOTYPE is the fallback when the
     * file cannot be parsed.
     */
    public static final int DECODE_MEDIA_TYPE_NOTYPE = 0;

    public static final int DECODE_MEDIA_TYPE_AUDIO = 3;

    public static final int DECODE_MEDIA_TYPE_VIDEO = 5;

    public static final int DECODE_MEDIA_TYPE_PPT = 8;

    /**
     * Starting cap for both this scheduler and the engine. setMaxRunningTask replaces it.
     */
    public static final int DEFAULT_MAX_ACTIVE_TASK = 1;

    /**
     * Public and mutable, and shared by every instance. Rows under this id are shared with whoever
     * is signed in. It is read on every query, so changing it through defineDefaultUserId after
     * rows exist changes which rows count as shared.
     */
    public static String DEFAULT_USER_ID = "0";

    /**
     * Root for paths built by genDownloadPath, read from preferences when the instance is created.
     * Existing rows keep the paths they were given when they were added.
     */
    private String mDownloadDirPath = PreferenceHelper.getString(OCSDownloadConfig.PREF_DOWNLOAD_STORE_DIR, OCSDownloadConfig.DEF_DOWNLOADSTORE_DIR);

    /**
     * Java runs every field initializer, including mDownloadTaskListener and mNetworkEventListener
     * declared further down, before this body, so both are non-null when registered here. An empty
     * preferred directory falls back to the SD card store path when a card exists, and to the
     * app's internal files directory otherwise.
     */
    private OCSDownloadManager() {
        if (TextUtils.isEmpty(mDownloadDirPath)) {
            if (XiaomiUtils.isSDCardExists()) {
                mDownloadDirPath = HJStorageHelper.getSDCardStorePath(OCSRunTime.instance().getApplication());
            } else {
                mDownloadDirPath = OCSRunTime.instance().getApplication().getFilesDir().getAbsolutePath();
            }
        }
        // Creates the root once, so that genDownloadPath only has to create the lesson subfolders.
        // The result of mkdirs is not checked.
        if (!new java.io.File(mDownloadDirPath).exists()) {
            new File(mDownloadDirPath).mkdirs();
        }

        mOCSDownloadDBHelper = new OCSDownloadDBHelper(OCSRunTime.instance().getApplication());
        // The engine is set to the same default cap and to model 2 before this manager subscribes
        // to its callbacks.
        DownloadManager.instance().setMaxRunningTask(DEFAULT_MAX_ACTIVE_TASK);
        DownloadManager.instance().setModel(2);
        DownloadManager.instance().registerDownloadObserver(mDownloadTaskListener);
        SystemEventMonitor.instance().addListener(mNetworkEventListener);
    }

    /**
     * Lazy creation: the null check is repeated inside the lock, so two threads racing on the
     * first call still build only one manager.
     */
    public static OCSDownloadManager instance() {
        if (sOCSDownloadManager == null) {
            synchronized (OCSDownloadManager.class) {
                if (sOCSDownloadManager == null) {
                    sOCSDownloadManager = new OCSDownloadManager();
                }
            }
        }
        return sOCSDownloadManager;
    }

    /**
     * Null or empty input is ignored. Any other value replaces the static default for all
     * instances and affects every later query, deduplication and changeUser merge.
     */
    public void defineDefaultUserId(String defaultUserId) {
        if(TextUtils.isEmpty(defaultUserId)){
            return;
        }
        DEFAULT_USER_ID = defaultUserId;
    }

    /**
     * Null is ignored. Duplicates are not checked, so a listener registered twice is called twice
     * per change.
     */
    public void registerNetworkEventListener(NetworkEventListener networkEventListener) {
        if (networkEventListener != null) {
            mNetworkEventListeners.add(networkEventListener);
        }
    }

    public void unregisterNetworkEventListener(NetworkEventListener networkEventListener) {
        mNetworkEventListeners.remove(networkEventListener);
    }

    /**
     * 预处理数据（主要是将标记成下载中的资源标记成下载暂停，避免在没有真实下载行为时出现下载中的状态）
     */
    private void tryPreProcessData() {
        // Every query path calls this first. The three bulk updates below apply to rows of every
        // user, not only the current one.
        if (!mIsDataPreProcessed) {
            QueryParameter queryParameter = new QueryParameter();
            // Same status set as buildPauseAllCondition: running, pending and the raw codes 188
            // and 191.
            queryParameter.setCondition(new Condition()
                    .add("download_status", OperatorFactory.equal(), OCSDownloadStatus.STATUS_RUNNING).or()
                    .add("download_status", OperatorFactory.equal(), OCSDownloadStatus.STATUS_PENDING).or()
                    .add("download_status", OperatorFactory.equal(), 188).or()
                    .add("download_status", OperatorFactory.equal(), 191));
            ContentValues contentValues = new ContentValues();
            contentValues.put("download_status", OCSDownloadStatus.STATUS_PAUSED);
            mOCSDownloadDBHelper.update(contentValues, queryParameter);

            // 解压中的资源改为解压暂停
            queryParameter = new QueryParameter();
            queryParameter.setCondition(new Condition()
                    .add("download_status", OperatorFactory.equal(), OCSDownloadStatus.STATUS_UNZIP).or()
                    .add("download_status", OperatorFactory.equal(), OCSDownloadStatus.STATUS_PENDING_UNZIP));
            contentValues = new ContentValues();
            contentValues.put("download_status", OCSDownloadStatus.STATUS_UNZIP_ERROR);
            mOCSDownloadDBHelper.update(contentValues, queryParameter);

            // 解码中的资源改为解码暂停
            queryParameter = new QueryParameter();
            queryParameter.setCondition(new Condition()
                    .add("download_status", OperatorFactory.equal(), OCSDownloadStatus.STATUS_DECODE)
                    .or().add("download_status", OperatorFactory.equal(), OCSDownloadStatus.STATUS_PENDING_DECODE));
            contentValues = new ContentValues();
            contentValues.put("download_status", OCSDownloadStatus.STATUS_DECODE_ERROR);
            mOCSDownloadDBHelper.update(contentValues, queryParameter);

            // Brings each record's downloaded size in line with the file on disk, whatever its
            // status.
            OCSDownloadInfo[] ocsDownloadInfos = mOCSDownloadDBHelper.queryAll();
            if (!ArrayUtils.isEmpty(ocsDownloadInfos)) {
                for (OCSDownloadInfo item : ocsDownloadInfos) {
                    File file = new File(item.getFilePath());
                    if (file.exists()) {
                        item.setDownloadedSize(file.length());
                    } else {
                        item.setDownloadedSize(0);
                        // A missing file resets progress to 0. A file size of 0 means no total was
                        // ever recorded, so the row becomes ERROR; otherwise it becomes PAUSED.
                        // Example: file size 5000 and no file gives downloaded 0 and PAUSED, so a
                        // resume starts over.
                        item.setDownloadStatus(item.getFileSize() == 0 ? OCSDownloadStatus.STATUS_ERROR : OCSDownloadStatus.STATUS_PAUSED);
                    }
                }
                // All reconciled records are written back in one batch call.
                mOCSDownloadDBHelper.update(ocsDownloadInfos);
            }
        }
        mIsDataPreProcessed = true;
    }

    /**
     * In the background it runs the repair and loads rows of the current or default user, newest
     * add_time first. The foreground callback then receives the deduplicated array with
     * ERROR_SUCCESS. A null callback means the result is dropped.
     */
    @Override
    public void queryAllItems(QueryCallback<OCSDownloadInfo> callback) {
        final QueryCallback<OCSDownloadInfo> queryCallback = callback;
        TaskScheduler.execute(new TaskScheduler.Task<Object, OCSDownloadInfo[]>(null) {
            @Override
            protected OCSDownloadInfo[] onDoInBackground(Object param) {
                tryPreProcessData();

                QueryParameter queryParameter = new QueryParameter()
                        .setCondition(new Condition()
                                .add("user_id", OperatorFactory.equal(), mUserId).or()
                                .add("user_id", OperatorFactory.equal(), DEFAULT_USER_ID))
                        .setOrderBy(new OrderBy(OrderBy.Order.DESCEND, "add_time"));
                OCSDownloadInfo[] ocsDownloadInfos = mOCSDownloadDBHelper.query(queryParameter);

                return ocsDownloadInfos;
            }

            @Override
            protected void onPostExecuteForeground(OCSDownloadInfo[] result) {
                if (queryCallback != null) {
                    queryCallback.onQueryFinished(DownloadError.ERROR_SUCCESS, filterDuplicatedItems(result));
                }
            }
        });
    }

    /**
     * 查询已下载的资源
     *
     * @param callback 执行结果回调
     */
    @Override
    public void queryCompleteItems(QueryCallback<OCSDownloadInfo> callback) {
        // Only rows in STATUS_ALL_COMPLETE for the current or default user, sorted by ascending
        // lesson_index, then deduplicated.
        final QueryCallback<OCSDownloadInfo> queryCallback = callback;
        TaskScheduler.execute(new TaskScheduler.Task<Object, OCSDownloadInfo[]>(null) {
            @Override
            protected OCSDownloadInfo[] onDoInBackground(Object param) {
                tryPreProcessData();

                QueryParameter queryParameter = new QueryParameter()
                        .setCondition(new ConditionGroup()
                                .add(new Condition().add("user_id", OperatorFactory.equal(), mUserId).or()
                                        .add("user_id", OperatorFactory.equal(), DEFAULT_USER_ID)).and()
                                .add("download_status", OperatorFactory.equal(), OCSDownloadStatus.STATUS_ALL_COMPLETE))
                        .setOrderBy(new OrderBy(OrderBy.Order.ASCEND, "lesson_index"));
                OCSDownloadInfo[] ocsDownloadInfos = mOCSDownloadDBHelper.query(queryParameter);

                return ocsDownloadInfos;
            }

            @Override
            protected void onPostExecuteForeground(OCSDownloadInfo[] result) {
                if (queryCallback != null) {
                    queryCallback.onQueryFinished(DownloadError.ERROR_SUCCESS, filterDuplicatedItems(result));
                }
            }
        });
    }

    /**
     * Uses the caller's condition unchanged, with no user filter added, but still deduplicates the
     * rows per lesson before returning them.
     */
    @Override
    public void query(QueryParameter queryParameter, QueryCallback<OCSDownloadInfo> callback) {
        final QueryParameter parameter = queryParameter;
        final QueryCallback<OCSDownloadInfo> queryCallback = callback;
        TaskScheduler.execute(new TaskScheduler.Task<QueryParameter, OCSDownloadInfo[]>(parameter) {
            @Override
            protected OCSDownloadInfo[] onDoInBackground(QueryParameter param) {
                tryPreProcessData();

                return mOCSDownloadDBHelper.query(parameter);
            }

            @Override
            protected void onPostExecuteForeground(OCSDownloadInfo[] result) {
                if (queryCallback != null) {
                    queryCallback.onQueryFinished(DownloadError.ERROR_SUCCESS, filterDuplicatedItems(result));
                }
            }
        });
    }

    /**
     * Rows of the current or default user in one class, by ascending lesson_index, deduplicated so
     * each lesson appears once.
     */
    public void query(final long classId, QueryCallback<OCSDownloadInfo> callback) {
        final QueryCallback<OCSDownloadInfo> queryCallback = callback;
        TaskScheduler.execute(new TaskScheduler.Task<Object, OCSDownloadInfo[]>(null) {
            @Override
            protected OCSDownloadInfo[] onDoInBackground(Object param) {
                tryPreProcessData();
                QueryParameter queryParameter = new QueryParameter();
                queryParameter.setCondition(new ConditionGroup()
                        .add(new Condition().add("user_id", OperatorFactory.equal(), mUserId).or()
                                .add("user_id", OperatorFactory.equal(), DEFAULT_USER_ID)).and()
                        .add("class_id", OperatorFactory.equal(), classId))
                        .setOrderBy(new OrderBy(OrderBy.Order.ASCEND, "lesson_index"));
                return mOCSDownloadDBHelper.query(queryParameter);
            }

            @Override
            protected void onPostExecuteForeground(OCSDownloadInfo[] result) {
                if (queryCallback != null) {
                    queryCallback.onQueryFinished(DownloadError.ERROR_SUCCESS, filterDuplicatedItems(result));
                }
            }
        });
    }

    /**
     * After deduplication this yields at most one row per lesson: the current user's row when one
     * exists, otherwise the default user's.
     */
    public void query(final long classId, final long lessonId, QueryCallback<OCSDownloadInfo> callback) {
        final QueryCallback<OCSDownloadInfo> queryCallback = callback;
        TaskScheduler.execute(new TaskScheduler.Task<Object, OCSDownloadInfo[]>(null) {
            @Override
            protected OCSDownloadInfo[] onDoInBackground(Object param) {
                tryPreProcessData();
                QueryParameter queryParameter = new QueryParameter();
                queryParameter.setCondition(new ConditionGroup()
                        .add(new Condition().add("user_id", OperatorFactory.equal(), mUserId).or()
                                .add("user_id", OperatorFactory.equal(), DEFAULT_USER_ID)).and()
                        .add("class_id", OperatorFactory.equal(), classId).and()
                        .add("lesson_id", OperatorFactory.equal(), lessonId));
                return mOCSDownloadDBHelper.query(queryParameter);
            }

            @Override
            protected void onPostExecuteForeground(OCSDownloadInfo[] result) {
                if (queryCallback != null) {
                    queryCallback.onQueryFinished(DownloadError.ERROR_SUCCESS, filterDuplicatedItems(result));
                }
            }
        });
    }

    /**
     * Runs entirely on the calling thread, including the first-time repair. Any exception returns
     * null. When no row matches, reading index 0 of an empty array throws, so that case also
     * returns null.
     */
    public OCSDownloadInfo syncQuery(final long classId,
                                     final long lessonId) {
        OCSDownloadInfo downloadInfo = null;
        try {
            tryPreProcessData();
            QueryParameter queryParameter = new QueryParameter();
            queryParameter.setCondition(new ConditionGroup()
                    .add(new Condition().add("user_id", OperatorFactory.equal(), mUserId).or()
                            .add("user_id", OperatorFactory.equal(), DEFAULT_USER_ID)).and()
                    .add("class_id", OperatorFactory.equal(), classId).and()
                    .add("lesson_id", OperatorFactory.equal(), lessonId));
            OCSDownloadInfo[] ocsDownloadInfos = mOCSDownloadDBHelper.query(queryParameter);
            ocsDownloadInfos = filterDuplicatedItems(ocsDownloadInfos);

            downloadInfo = ocsDownloadInfos[0];
        } catch (Exception e) {

        }
        return downloadInfo;
    }

    // 默认用户和非默认用户下载资源有重复，过滤掉
    private OCSDownloadInfo[] filterDuplicatedItems(OCSDownloadInfo[] ocsDownloadInfos) {

        // Groups rows by genTag(classId, lessonId). LinkedHashMap keeps each key in order of first
        // appearance, so the query's sort order survives. Example: rows (default,12,34),
        // (u7,12,34), (default,12,35) form groups "12_34" and "12_35".
        final Map<String, List<OCSDownloadInfo>> ocsDownloadItemGroups = new LinkedHashMap<>();
        for (final OCSDownloadInfo item : ocsDownloadInfos) {
            final String key = genTag(item.getClassId(), item.getLessonId());
            if (ocsDownloadItemGroups.containsKey(key)) {
                final List<OCSDownloadInfo> groupItems = ocsDownloadItemGroups.get(key);
                groupItems.add(item);
            } else {
                final List<OCSDownloadInfo> groupItems = new ArrayList<>();
                groupItems.add(item);
                ocsDownloadItemGroups.put(key, groupItems);
            }
        }

        final List<OCSDownloadInfo> dests = new ArrayList<>();
        final Collection<List<OCSDownloadInfo>> groupValues = ocsDownloadItemGroups.values();
        for (final List<OCSDownloadInfo> items : groupValues) {
            // Takes the first row not owned by DEFAULT_USER_ID, or the first row if every row is
            // the default's. Continuing the example, the result is (u7,12,34) then
            // (default,12,35).
            OCSDownloadInfo destItem = items.get(0);
            for (final OCSDownloadInfo item : items) {
                if (!DEFAULT_USER_ID.equals(item.getUserId())) {
                    destItem = item;
                    break;
                }
            }
            dests.add(destItem);
        }

        final OCSDownloadInfo[] result = new OCSDownloadInfo[dests.size()];
        dests.toArray(result);
        return result;
    }

    /**
     * Every row not in STATUS_ALL_COMPLETE, so paused, failed, unzip and decode stages are all
     * included, oldest add_time first, deduplicated.
     */
    @Override
    public void queryUnCompleteItems(QueryCallback<OCSDownloadInfo> queryCallback) {
        final QueryCallback<OCSDownloadInfo> callback = queryCallback;
        TaskScheduler.execute(new TaskScheduler.Task<Object, OCSDownloadInfo[]>(null) {
            @Override
            protected OCSDownloadInfo[] onDoInBackground(Object param) {
                tryPreProcessData();

                QueryParameter queryParameter = new QueryParameter()
                        .setCondition(new ConditionGroup()
                                .add(new Condition().add("user_id", OperatorFactory.equal(), mUserId).or()
                                        .add("user_id", OperatorFactory.equal(), DEFAULT_USER_ID)).and()
                                .add("download_status", OperatorFactory.notEqual(), OCSDownloadStatus.STATUS_ALL_COMPLETE))
                        .setOrderBy(new OrderBy(OrderBy.Order.ASCEND, "add_time"));
                OCSDownloadInfo[] ocsDownloadInfos = mOCSDownloadDBHelper.query(queryParameter);

                return ocsDownloadInfos;
            }

            @Override
            protected void onPostExecuteForeground(OCSDownloadInfo[] result) {
                if (callback != null) {
                    callback.onQueryFinished(DownloadError.ERROR_SUCCESS, filterDuplicatedItems(result));
                }
            }
        });
    }

    /**
     * Returns rows without deduplication, so callers see every user's row. isSharedItem and
     * scheduleTask need to see rows owned by other users.
     */
    private void queryRawData(QueryParameter queryParameter, QueryCallback<OCSDownloadInfo> callback) {
        final QueryParameter parameter = queryParameter;
        final QueryCallback<OCSDownloadInfo> queryCallback = callback;
        TaskScheduler.execute(new TaskScheduler.Task<QueryParameter, OCSDownloadInfo[]>(parameter) {
            @Override
            protected OCSDownloadInfo[] onDoInBackground(QueryParameter param) {
                tryPreProcessData();

                return mOCSDownloadDBHelper.query(queryParameter);
            }

            @Override
            protected void onPostExecuteForeground(OCSDownloadInfo[] result) {
                if (queryCallback != null) {
                    queryCallback.onQueryFinished(DownloadError.ERROR_SUCCESS, result);
                }
            }
        });
    }

    /**
     * Statuses that a pause applies to: running, pending, 188 and 191. These are the same values
     * isPauseDownloadEnable accepts.
     */
    private Condition buildPauseAllCondition() {
        return new Condition()
                .add("download_status", OperatorFactory.equal(), OCSDownloadStatus.STATUS_RUNNING).or()
                .add("download_status", OperatorFactory.equal(), OCSDownloadStatus.STATUS_PENDING).or()
                .add("download_status", OperatorFactory.equal(), 188).or()
                .add("download_status", OperatorFactory.equal(), 191);
    }

    /**
     * Limited to the current and default user's downloading rows. Records in unzip or decode
     * stages are left alone.
     */
    @Override
    public void pauseAll() {
        QueryParameter queryParameter = new QueryParameter()
                .setCondition(new ConditionGroup()
                        .add(new Condition().add("user_id", OperatorFactory.equal(), mUserId).or()
                                .add("user_id", OperatorFactory.equal(), DEFAULT_USER_ID)).and()
                        .add(buildPauseAllCondition()));
        pauseEvent(queryParameter, null);
    }

    /**
     * Matches by record _id alone. pauseEvent then writes PAUSED to that row whatever its status
     * was.
     */
    @Override
    public void pause(long downloadInfoId) {
        QueryParameter queryParameter = new QueryParameter();
        queryParameter.setCondition(new Condition().add("_id", OperatorFactory.equal(), downloadInfoId));
        pauseEvent(queryParameter, null);
    }

    @Override
    public void pause(QueryParameter queryParameter) {
        pauseEvent(queryParameter, null);
    }

    /**
     * Order: read the matching rows, drop them from the queue (removeTask also starts the next
     * waiting record), write PAUSED to every row the same query matches, notify each record, then
     * post the engine pause. The callback receives the array, possibly null or empty, on this
     * background task.
     */
    private void pauseEvent(final QueryParameter q, SimpleCallback callback) {
        final SimpleCallback simpleCallback = callback;
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {

                OCSDownloadInfo[] pauseItems = mOCSDownloadDBHelper.query(q);
                LogUtils.i(TAG, "PauseCount:" + (pauseItems == null ? 0 : pauseItems.length));

                if (!ArrayUtils.isEmpty(pauseItems)) {
                    removeTask(pauseItems);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("download_status", OCSDownloadStatus.STATUS_PAUSED);
                    mOCSDownloadDBHelper.update(contentValues, q);
                    final List<String> ids = new ArrayList<>();
                    for (OCSDownloadInfo ocsDownloadInfo : pauseItems) {
                        ocsDownloadInfo.setDownloadStatus(OCSDownloadStatus.STATUS_PAUSED);
                        notifyUpdateStatus(ocsDownloadInfo);
                        // A download id of 0 or less means the engine has no task for this record
                        // yet, so there is nothing to pause there.
                        if (ocsDownloadInfo.getDownloadId() > 0) {
                            ids.add(NumberUtils.toString(ocsDownloadInfo.getDownloadId()));
                        }
                        LogUtils.i(TAG, String.format("%d,%s,%s", ocsDownloadInfo.getDownloadId(), ocsDownloadInfo.getClassName(), ocsDownloadInfo.getLessonName()));
                    }
                    if (ids.size() > 0) {
                        final QueryParameter queryParameter = new QueryParameter();
                        // Engine ids are passed as strings into an IN condition of that many
                        // slots, and the engine pause itself is posted through mHandler.
                        queryParameter.setCondition(new Condition().add("_id", OperatorFactory.in(ids.size()), ids));
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                DownloadManager.instance().pause(queryParameter);
                            }
                        });
                    }
                }
                if (simpleCallback != null) {
                    simpleCallback.onCallback(pauseItems);
                }
            }
        });
    }

    /**
     * Resumable when there is data left to fetch or no total is known yet, and the status is
     * ERROR, PAUSED, -1 or REMOVED. Example: 400 of 1000 bytes and PAUSED gives true; 1000 of 1000
     * and PAUSED gives false.
     */
    private boolean isResumeDownloadEnable(OCSDownloadInfo ocsDownloadInfo) {
        return ((ocsDownloadInfo.getDownloadedSize() < ocsDownloadInfo.getFileSize()) || ocsDownloadInfo.getFileSize() == 0)
                && (ocsDownloadInfo.getDownloadStatus() == OCSDownloadStatus.STATUS_ERROR
                || ocsDownloadInfo.getDownloadStatus() == OCSDownloadStatus.STATUS_PAUSED
                || ocsDownloadInfo.getDownloadStatus() == -1
                || ocsDownloadInfo.getDownloadStatus() == OCSDownloadStatus.STATUS_REMOVED);
    }

    /**
     * Statuses from which a fresh unzip can start: the download has finished, or an earlier unzip
     * failed or was paused.
     */
    private boolean isResumeUnzipEnable(int downloadStatus) {
        return (downloadStatus == OCSDownloadStatus.STATUS_COMPLETE || downloadStatus == OCSDownloadStatus.STATUS_UNZIP_ERROR);
    }

    /**
     * Statuses from which a decode can start: unzip has finished, or an earlier decode failed or
     * was paused.
     */
    private boolean isResumeDecodeEnable(int downloadStatus) {
        return (downloadStatus == OCSDownloadStatus.STATUS_UNZIP_COMPLETE || downloadStatus == OCSDownloadStatus.STATUS_DECODE_ERROR);
    }

    /**
     * Chooses the step to restart from. A download comes first, then a decode, then an unzip.
     * Example: PAUSED at 400/1000 resumes the download; COMPLETE with no raw media file unzips; a
     * status that matches no branch, such as STATUS_ALL_COMPLETE, does nothing.
     */
    public void resumeSmartly(OCSDownloadInfo ocsDownloadInfo) {
        int downloadStatus = ocsDownloadInfo.getDownloadStatus();
        if (isResumeDownloadEnable(ocsDownloadInfo)) {
            OCSBI.catResumeDownloadEvent(ocsDownloadInfo);

            resumeDownloadEvent(ocsDownloadInfo);
        } else {
            // 如果解码失败的或者需要解码的，直接解码
            final File rawFile = new File(FileUtils.getFilePathDir(ocsDownloadInfo.getFilePath()), RAW_MEDIA_NAME);
            // Both files sit in the directory of the downloaded archive, which is where the unzip
            // step extracts to.
            final File targetFile = new File(FileUtils.getFilePathDir(ocsDownloadInfo.getFilePath()), TARGET_MEDIA_NAME);

            // && binds tighter than ||, so this decodes when the status allows it, or when the raw
            // file exists and the target does not. Checking this before unzip means a lesson that
            // is already unzipped is not unzipped again.
            if (isResumeDecodeEnable(downloadStatus) || rawFile.exists() && !targetFile.exists()) {
                OCSBI.catResumeDecodeEvent(ocsDownloadInfo);

                decode(ocsDownloadInfo);
            } else if (isResumeUnzipEnable(downloadStatus)) {
                OCSBI.catResumeUnzipEvent(ocsDownloadInfo);

                // 需要解压
                unzipAndDecode(ocsDownloadInfo);
            }
        }
    }

    /**
     * Same four statuses as buildPauseAllCondition, meaning the record is still in the engine's
     * hands.
     */
    private boolean isPauseDownloadEnable(int downloadStatus) {
        return downloadStatus == 188
                || downloadStatus == OCSDownloadStatus.STATUS_PENDING
                || downloadStatus == 191
                || downloadStatus == OCSDownloadStatus.STATUS_RUNNING;
    }

    /**
     * A waiting unzip, or a finished download whose unzip has not started yet.
     */
    private boolean isPauseUnzipEnable(int downloadStatus) {
        return downloadStatus == OCSDownloadStatus.STATUS_PENDING_UNZIP
                || downloadStatus == OCSDownloadStatus.STATUS_COMPLETE;
    }

    /**
     * A waiting decode, or a finished unzip whose decode has not started yet.
     */
    private boolean isPauseDecodeEnable(int downloadStatus) {
        return downloadStatus == OCSDownloadStatus.STATUS_PENDING_DECODE
                || downloadStatus == OCSDownloadStatus.STATUS_UNZIP_COMPLETE;
    }

    /**
     * Reloads the record by id so the decision uses the stored status, not the caller's copy. In
     * the downloading case it only posts an engine pause; this branch neither writes the row nor
     * notifies observers. Any other status is mapped, written, removed from the queue and
     * reported.
     */
    public void pauseSmartly(final OCSDownloadInfo ocsDownloadInfo) {

        SequenceTaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                final OCSDownloadInfo downloadInfo = mOCSDownloadDBHelper.query(ocsDownloadInfo.getId());
                if (downloadInfo != null) {
                    if (isPauseDownloadEnable(downloadInfo.getDownloadStatus())) {
                        // 下载中
                        downloadInfo.setDownloadStatus(OCSDownloadStatus.STATUS_PAUSED);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                DownloadManager.instance().pause(downloadInfo.getDownloadId());
                            }
                        });
                    } else {
                        // Unzip stages become UNZIP_ERROR and decode stages become DECODE_ERROR,
                        // so resumeSmartly later restarts the right step. Other statuses are
                        // written back unchanged.
                        if (isPauseUnzipEnable(downloadInfo.getDownloadStatus())) {
                            // 解压中
                            downloadInfo.setDownloadStatus(OCSDownloadStatus.STATUS_UNZIP_ERROR);
                        } else if (isPauseDecodeEnable(downloadInfo.getDownloadStatus())) {
                            // 解码中
                            downloadInfo.setDownloadStatus(OCSDownloadStatus.STATUS_DECODE_ERROR);
                        }
                        mOCSDownloadDBHelper.update(downloadInfo);
                        removeTask(downloadInfo.getId());
                        notifyUpdateStatus(downloadInfo);
                    }
                }
            }
        });
    }

    /**
     * Picks rows below STATUS_UNZIP in numeric order, other than RUNNING and COMPLETE, for the
     * current or default user. Each one goes through resumeSmartly, which makes the final choice
     * and may reject it.
     */
    @Override
    public void resumeAll() {
        SequenceTaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                QueryParameter queryParameter = new QueryParameter()
                        .setCondition(new ConditionGroup()
                                .add(new Condition().add("user_id", OperatorFactory.equal(), mUserId).or()
                                        .add("user_id", OperatorFactory.equal(), DEFAULT_USER_ID)).and()
                                .add("download_status", OperatorFactory.notEqual(), OCSDownloadStatus.STATUS_RUNNING).and()
                                .add("download_status", OperatorFactory.notEqual(), OCSDownloadStatus.STATUS_COMPLETE).and()
                                .add("download_status", OperatorFactory.lessThan(), OCSDownloadStatus.STATUS_UNZIP));


                OCSDownloadInfo[] resumeItems = mOCSDownloadDBHelper.query(queryParameter);
                if (!ArrayUtils.isEmpty(resumeItems)) {
                    for (OCSDownloadInfo resumeItem : resumeItems) {
                        resumeSmartly(resumeItem);
                    }
                }
            }
        });
    }

    /**
     * The row is loaded in the background. A missing id is ignored, and resumeSmartly runs in the
     * foreground callback.
     */
    @Override
    public void resume(final long downloadInfoId) {
        final long ocsDownLoadId = downloadInfoId;
        SequenceTaskScheduler.execute(new SequenceTaskScheduler.SequenceTask<Long, OCSDownloadInfo>(Long.valueOf(downloadInfoId)) {
            @Override
            protected OCSDownloadInfo onDoInBackground(Long param) {
                return mOCSDownloadDBHelper.query(ocsDownLoadId);
            }

            @Override
            protected void onPostExecuteForeground(OCSDownloadInfo result) {
                if (result != null) {
                    resumeSmartly(result);
                }
            }
        });
    }

    /**
     * With the allowed network the record becomes PENDING, is saved and is queued. Without it, it
     * is saved as PAUSED and not queued, and notifying PAUSED then only tries to remove it from
     * the queue again.
     */
    private void resumeDownloadEvent(final OCSDownloadInfo ocsDownloadInfo) {
        SequenceTaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                // 下载失败的重新加入队列
                if (ocsDownloadInfo != null) {
                    ocsDownloadInfo.setDownloadStatus(hasNetworkPermission() ? OCSDownloadStatus.STATUS_PENDING : OCSDownloadStatus.STATUS_PAUSED);
                    mOCSDownloadDBHelper.update(ocsDownloadInfo);
                }

                if (hasNetworkPermission()) {
                    addTask(ocsDownloadInfo);
                }

                notifyUpdateStatus(ocsDownloadInfo);
            }
        });
    }

    /**
     * Any rows matching the caller's condition, with no user filter. Each is routed through
     * resumeSmartly.
     */
    @Override
    public void resume(QueryParameter queryParameter) {
        final QueryParameter q = queryParameter;
        SequenceTaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                OCSDownloadInfo[] resumeItems = mOCSDownloadDBHelper.query(q);
                if (!ArrayUtils.isEmpty(resumeItems)) {
                    for (OCSDownloadInfo ocsDownloadInfo : resumeItems) {
                        resumeSmartly(ocsDownloadInfo);
                    }
                }
            }
        });
    }


    /**
     * Used once a queued record with an engine task gets a slot. The engine resumes that task, and
     * observers see the record's current status.
     */
    private void processResumeDownloadEvent(final OCSDownloadInfo ocsDownloadInfo) {
        DownloadManager.instance().resume(ocsDownloadInfo.getDownloadId());
        notifyUpdateStatus(ocsDownloadInfo);
    }

    /**
     * delete uses this after removing its own row: when no row for the lesson remains, under any
     * user, the files and the engine task are removed. The result reaches the callback in the
     * foreground.
     */
    private void isSharedItem(OCSDownloadInfo ocsDownloadInfo, final SimpleCallback<Boolean> callback) {
        // 删除前，需要判断是否为其他用户共享资源，如果是，则不删除硬盘文件
        QueryParameter queryParameter = new QueryParameter();
        queryParameter.setCondition(new Condition()
                .add("class_id", OperatorFactory.equal(), ocsDownloadInfo.getClassId()).and()
                .add("lesson_id", OperatorFactory.equal(), ocsDownloadInfo.getLessonId()));
        queryRawData(queryParameter, new QueryCallback<OCSDownloadInfo>() {
            @Override
            public boolean onQueryFinished(int errorCode, OCSDownloadInfo[] items) {
                if (callback != null) {
                    // A lesson counts as shared when any row is left for it across all users;
                    // every caller has already deleted the row being removed.
                    callback.onCallback(!ArrayUtils.isEmpty(items) && items.length > 0);
                }
                return true;
            }
        });
    }

    /**
     * Reads the row, deletes it and drops it from the queue, in that order. The callback gets a
     * one-element array, but only when the row existed; an unknown id calls nothing. Files are
     * touched only if the record had an engine task and the lesson is not shared.
     */
    @Override
    public void delete(long downloadInfoId, final DeleteCallback<OCSDownloadInfo> callback) {
        final long id = downloadInfoId;
        final DeleteCallback<OCSDownloadInfo> deleteCallback = callback;
        SequenceTaskScheduler.execute(new SequenceTaskScheduler.SequenceTask<Long, OCSDownloadInfo>(Long.valueOf(downloadInfoId)) {
            @Override
            protected OCSDownloadInfo onDoInBackground(Long param) {
                OCSDownloadInfo downloadInfo = mOCSDownloadDBHelper.query(id);
                mOCSDownloadDBHelper.delete(id);
                if(downloadInfo!= null){
                    removeTask(downloadInfo.getId());
                }
                return downloadInfo;
            }

            @Override
            protected void onPostExecuteForeground(final OCSDownloadInfo result) {
                if (result != null) {
                    if (deleteCallback != null) {
                        deleteCallback.onDeleteFinished(DownloadError.ERROR_SUCCESS, result == null ? null : new OCSDownloadInfo[]{result});
                    }

                    if (result.getDownloadId() > 0) {
                        isSharedItem(result, new SimpleCallback<Boolean>() {
                            @Override
                            public void onCallback(Boolean data) {
                                if (!data) {
                                    // Removes the directory holding the downloaded file, together
                                    // with whatever was extracted or decoded beside it.
                                    deleteAllOCSFile(new File(result.getFilePath()).getParent());
                                    // The engine task goes too. Its callback ignores the result.
                                    DownloadManager.instance().delete(result.getDownloadId(), new DeleteCallback<DownloadInfo>() {
                                        @Override
                                        public boolean onDeleteFinished(int errorCode, DownloadInfo... items) {
                                            return true;
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * A null or empty id list does nothing and never calls the callback. Rows are read before
     * deletion so they can be returned, then every row is checked for sharing as in the single-id
     * form.
     */
    @Override
    public void delete(final DeleteCallback<OCSDownloadInfo> callback, final long... downloadInfoIds) {
        final long[] infoIds = downloadInfoIds;
        final DeleteCallback<OCSDownloadInfo> deleteCallback = callback;
        if (infoIds != null && infoIds.length != 0) {
            SequenceTaskScheduler.execute(new SequenceTaskScheduler.SequenceTask<long[], OCSDownloadInfo[]>(downloadInfoIds) {
                @Override
                protected OCSDownloadInfo[] onDoInBackground(long[] param) {
                    String[] queryIds = new String[param.length];
                    for (int i = 0; i < param.length; i++) {
                        queryIds[i] = NumberUtils.toString(param[i]);
                    }
                    QueryParameter queryParameter = new QueryParameter();
                    // Ids become strings for an IN condition sized to the list.
                    queryParameter.setCondition(new Condition().add("_id", OperatorFactory.in(infoIds.length), queryIds));
                    OCSDownloadInfo[] items = mOCSDownloadDBHelper.query(queryParameter);
                    mOCSDownloadDBHelper.delete(infoIds);
                    if (!ArrayUtils.isEmpty(items)) {
                        removeTask(items);
                    }
                    return items;
                }

                @Override
                protected void onPostExecuteForeground(OCSDownloadInfo[] result) {
                    if (deleteCallback != null) {
                        deleteCallback.onDeleteFinished(DownloadError.ERROR_SUCCESS, result);
                    }
                    if (!ArrayUtils.isEmpty(result)) {
                        for (final OCSDownloadInfo info : result) {
                            if (info.getDownloadId() > 0) {
                                isSharedItem(info, new SimpleCallback<Boolean>() {
                                    @Override
                                    public void onCallback(Boolean data) {
                                        if (!data) {
                                            deleteAllOCSFile(new File(info.getFilePath()).getParent());
                                            DownloadManager.instance().delete(info.getDownloadId(), new DeleteCallback<DownloadInfo>() {
                                                @Override
                                                public boolean onDeleteFinished(int errorCode, DownloadInfo... items) {
                                                    return true;
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Deletes the given path through FileUtils on a background task, so the caller does not wait.
     */
    private void deleteAllOCSFile(final String pathName) {
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.delete(pathName);
            }
        });
    }

    /**
     * Runs on the calling thread and returns the helper's delete result, or -2 on any exception,
     * for example when no row exists and info is null. Unlike the callback forms it leaves the
     * queue, the files and the sharing check alone.
     */
    public int delete(long classId, long lessonId) {
        int result;
        try {
            OCSDownloadInfo info = mOCSDownloadDBHelper.query(classId, lessonId);
            result = mOCSDownloadDBHelper.delete(info.getId());
            DownloadManager.instance().delete(info.getDownloadId(), null);
        } catch (Exception e) {
            result = -2;
        }
        return result;
    }

    /**
     * A null condition does nothing. Otherwise the flow matches the id-list delete, but rows are
     * selected by the caller's condition with no user filter.
     */
    @Override
    public void delete(QueryParameter queryParameter, final DeleteCallback<OCSDownloadInfo> callback) {
        final QueryParameter q = queryParameter;
        final DeleteCallback<OCSDownloadInfo> deleteCallback = callback;
        if (q != null) {
            SequenceTaskScheduler.execute(new SequenceTaskScheduler.SequenceTask<QueryParameter, OCSDownloadInfo[]>(q) {
                @Override
                protected OCSDownloadInfo[] onDoInBackground(QueryParameter param) {
                    OCSDownloadInfo[] items = mOCSDownloadDBHelper.query(param);
                    mOCSDownloadDBHelper.delete(param);
                    if (!ArrayUtils.isEmpty(items)) {
                        removeTask(items);
                    }
                    return items;
                }

                @Override
                protected void onPostExecuteForeground(OCSDownloadInfo[] result) {
                    if (deleteCallback != null) {
                        deleteCallback.onDeleteFinished(DownloadError.ERROR_SUCCESS, result);
                    }
                    if (!ArrayUtils.isEmpty(result)) {
                        for (final OCSDownloadInfo info : result) {
                            if (info.getDownloadId() > 0) {
                                isSharedItem(info, new SimpleCallback<Boolean>() {
                                    @Override
                                    public void onCallback(Boolean data) {
                                        if (!data) {
                                            deleteAllOCSFile(new File(info.getFilePath()).getParent());
                                            DownloadManager.instance().delete(info.getDownloadId(), new DeleteCallback<DownloadInfo>() {
                                                @Override
                                                public boolean onDeleteFinished(int errorCode, DownloadInfo... items) {
                                                    return true;
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The first pass sets user, times, path and status on every item, and genDownloadPath creates
     * each lesson folder, before any item is checked. The second pass checks and inserts each item
     * separately, so one rejected item does not block the rest, and the callback can fire once per
     * item.
     */
    @Override
    public void add(final AddCallback<OCSDownloadInfo> callback, final OCSDownloadInfo... downloadInfos) {
        final AddCallback<OCSDownloadInfo> addCallback = callback;
        final OCSDownloadInfo[] ocsDownloadInfos = downloadInfos;
        if (ocsDownloadInfos != null && ocsDownloadInfos.length != 0) {
            SequenceTaskScheduler.execute(new Runnable() {
                @Override
                public void run() {
                    int size = ocsDownloadInfos.length;
                    for (int i = 0; i < size; i++) {
                        OCSDownloadInfo ocsDownloadInfo = ocsDownloadInfos[i];
                        String localPath = genDownloadPath(mUserId, ocsDownloadInfo.getClassId(), ocsDownloadInfo.getLessonId(), ocsDownloadInfo.getDownloadUrl());
                        ocsDownloadInfo.setUserId(mUserId);
                        ocsDownloadInfo.setAddTime(System.currentTimeMillis());
                        ocsDownloadInfo.setModifyTime(System.currentTimeMillis());
                        ocsDownloadInfo.setFilePath(localPath);
                        ocsDownloadInfo.setDownloadStatus(hasNetworkPermission() ? OCSDownloadStatus.STATUS_PENDING : OCSDownloadStatus.STATUS_PAUSED);
                    }
                    for (OCSDownloadInfo ocsDownloadInfo : ocsDownloadInfos) {
                        if (checkAddTaskValidation(addCallback, ocsDownloadInfo)) {
                            // The record returned by the helper is the one queued and reported,
                            // not the argument.
                            final OCSDownloadInfo info = mOCSDownloadDBHelper.add(ocsDownloadInfo);
                            if (hasNetworkPermission()) {
                                addTask(info);
                            }
                            notifyUpdateStatus(info);
                            if (addCallback != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Without the allowed network the row is still stored, as
                                        // PAUSED, and the callback gets ERROR_NETWORK_DISALLOW
                                        // instead of success.
                                        addCallback.onAddFinished(hasNetworkPermission() ? DownloadError.ERROR_SUCCESS : DownloadError.ERROR_NETWORK_DISALLOW, new OCSDownloadInfo[]{info});
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Only the ids are real: names and keys are empty, lesson index is 0, and isLock is 0.
     */
    public void add(String url, long classId, long lessonId, AddCallback<OCSDownloadInfo> callback) {
        add(url, new ClassInfo(classId, "", ""),
                new LessonInfo(lessonId, "", 0), 0, callback);
    }

    public void add(String url, ClassInfo classInfo, LessonInfo lessonInfo,
                    boolean isLock, AddCallback<OCSDownloadInfo> callback) {
        // true is stored as 1 and false as 0.
        add(url, classInfo, lessonInfo, isLock ? 1 : 0, callback);
    }

    public void add(String url, ClassInfo classInfo, LessonInfo lessonInfo,
                    int isLock, AddCallback<OCSDownloadInfo> callback) {
        // Copies the class and lesson fields into a new record. add(info, callback) then sets
        // user, times, path and status again.
        OCSDownloadInfo ocsDownloadInfo = new OCSDownloadInfo();
        ocsDownloadInfo.setDownloadUrl(url);
        ocsDownloadInfo.setUserId(mUserId);
        // 课程
        ocsDownloadInfo.setClassId(classInfo.classId);
        ocsDownloadInfo.setClassName(classInfo.className);
        ocsDownloadInfo.setClassKey(classInfo.classKey);

        // 课件
        ocsDownloadInfo.setLessonId(lessonInfo.lessonId);
        ocsDownloadInfo.setLessonName(lessonInfo.lessonName);
        ocsDownloadInfo.setLessonIndex(lessonInfo.lessonIndex);
        ocsDownloadInfo.setLessonVersion(lessonInfo.lessonVersion);

        ocsDownloadInfo.setIsLock(isLock);

        long now = System.currentTimeMillis();
        ocsDownloadInfo.setAddTime(now);
        ocsDownloadInfo.setModifyTime(now);
        add(ocsDownloadInfo, callback);
    }

    /**
     * Fields and the lesson folder are set on the calling thread, while checking and inserting run
     * on SequenceTaskScheduler. Network permission is read three times, for the status, the
     * queueing and the callback, so a change in between can make them disagree.
     */
    @Override
    public void add(final OCSDownloadInfo ocsDownloadInfo, final AddCallback<OCSDownloadInfo> callback) {
        final AddCallback<OCSDownloadInfo> addCallback = callback;
        String localPath = genDownloadPath(mUserId, ocsDownloadInfo.getClassId(), ocsDownloadInfo.getLessonId(), ocsDownloadInfo.getDownloadUrl());
        long now = System.currentTimeMillis();
        ocsDownloadInfo.setUserId(mUserId);
        ocsDownloadInfo.setAddTime(now);
        ocsDownloadInfo.setModifyTime(now);
        ocsDownloadInfo.setFilePath(localPath);
        ocsDownloadInfo.setDownloadStatus(hasNetworkPermission() ? OCSDownloadStatus.STATUS_PENDING : OCSDownloadStatus.STATUS_PAUSED);

        SequenceTaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                if (checkAddTaskValidation(addCallback, ocsDownloadInfo)) {
                    final OCSDownloadInfo info = mOCSDownloadDBHelper.add(ocsDownloadInfo);
                    if (hasNetworkPermission()) {
                        addTask(info);
                    }
                    notifyUpdateStatus(ocsDownloadInfo);
                    if (addCallback != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                addCallback.onAddFinished(hasNetworkPermission() ? DownloadError.ERROR_SUCCESS : DownloadError.ERROR_NETWORK_DISALLOW, new OCSDownloadInfo[]{info});
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Checks run in order: storage writable, free space, HTTP URLs, no existing row. The first
     * failure posts its error and rejects the whole batch. A null or empty batch returns false
     * without calling back.
     */
    private boolean checkAddTaskValidation(final AddCallback<OCSDownloadInfo> callback, final OCSDownloadInfo... downloadInfos) {
        boolean result;
        if (downloadInfos != null && downloadInfos.length > 0) {

            // An unreachable network only posts ERROR_NETWORK. It does not set the result, so the
            // checks below still decide whether the items are accepted.
            if (!NetworkUtils.isNetWorkAvailable(OCSRunTime.instance().getApplication())) {
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAddFinished(DownloadError.ERROR_NETWORK, downloadInfos);
                        }
                    });
                }
            }
            if (!StorageUtils.isSdCardWritable()) {
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAddFinished(DownloadError.ERROR_SDCARD_INVALID, downloadInfos);
                        }
                    });
                }
                result = false;
            } else {
                // Free space is checked once, in the directory of the first item only.
                File file = new File(downloadInfos[0].getFilePath());
                if (StorageUtils.hasNoMoreFreeSpace(file.getParent())) {
                    if (callback != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onAddFinished(DownloadError.ERROR_SDCARD_FULL, downloadInfos);
                            }
                        });
                    }
                    result = false;
                } else {
                    // Any item whose URL UrlUtils.isHttpUrl rejects fails the batch, and only
                    // those items are reported.
                    List<OCSDownloadInfo> invalidUrl = new ArrayList<>();
                    for (OCSDownloadInfo info : downloadInfos) {
                        if (!UrlUtils.isHttpUrl(info.getDownloadUrl())) {
                            invalidUrl.add(info);
                        }
                    }
                    if (invalidUrl != null && !invalidUrl.isEmpty()) {
                        if (callback != null) {
                            OCSDownloadInfo[] tmpInfos = new OCSDownloadInfo[invalidUrl.size()];
                            invalidUrl.toArray(tmpInfos);
                            callback.onAddFinished(DownloadError.ERROR_INVALID_URL, tmpInfos);
                        }
                        result = false;
                    } else {
                        // A row for the same class and lesson under the current user counts as a
                        // duplicate. Rows under the default user are not checked here.
                        final List<OCSDownloadInfo> downloadInfosInDB = new ArrayList<>();
                        for (OCSDownloadInfo info : downloadInfos) {
                            OCSDownloadInfo[] infos = mOCSDownloadDBHelper.query(new QueryParameter().setCondition(
                                    new Condition().add("user_id", OperatorFactory.equal(), mUserId).and()
                                            .add("class_id", OperatorFactory.equal(), info.getClassId()).
                                            and().add("lesson_id", OperatorFactory.equal(), info.getLessonId())));
                            if (infos != null && infos.length > 0) {
                                downloadInfosInDB.add(info);
                            }
                        }
                        if (downloadInfosInDB != null && !downloadInfosInDB.isEmpty()) {
                            if (callback != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        OCSDownloadInfo[] tmpInfos = new OCSDownloadInfo[downloadInfosInDB.size()];
                                        downloadInfosInDB.toArray(tmpInfos);
                                        callback.onAddFinished(DownloadError.ERROR_DUPLICATE_DOWNLOAD, tmpInfos);
                                    }
                                });
                            }
                            result = false;
                        } else {
                            result = true;
                        }
                    }
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Builds one engine request per record and adds them in one call. The engine callback fills in
     * download ids or marks the records failed.
     */
    private void postAddEvent(final OCSDownloadInfo... ocsDownloadInfos) {
        if (ocsDownloadInfos != null) {
            int size = ocsDownloadInfos.length;
            DownloadInfo[] downloadInfos = new DownloadInfo[ocsDownloadInfos.length];
            for (int i = 0; i < size; i++) {
                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.setUrl(ocsDownloadInfos[i].getDownloadUrl());
                downloadInfo.setPath(ocsDownloadInfos[i].getFilePath());
                downloadInfo.setFileName(ocsDownloadInfos[i].getLessonName());
                downloadInfo.setTaskName(ocsDownloadInfos[i].getLessonName());
                downloadInfo.setMimeType(MIMEType.OCS);
                // Tag is genTag(classId, lessonId), for example "12_34". The success branch below
                // uses it to match returned engine records back to these records.
                downloadInfo.setTag(genTag(ocsDownloadInfos[i].getClassId(), ocsDownloadInfos[i].getLessonId()));
                downloadInfo.setPlusInfo1(NumberUtils.toString(ocsDownloadInfos[i].getClassId()));
                downloadInfo.setPlusInfo2(NumberUtils.toString(ocsDownloadInfos[i].getLessonId()));
                downloadInfos[i] = downloadInfo;
            }
            DownloadManager.instance().add(new AddCallback<DownloadInfo>() {
                @Override
                public boolean onAddFinished(int errorCode, final DownloadInfo... items) {
                    // On success each record takes the id of the engine record with its tag, the
                    // records are saved, and then they are shown as PENDING. On failure each is
                    // set to ERROR with the engine's code and notified without a database write;
                    // notifyUpdateStatus then frees its slot.
                    if (errorCode == DownloadError.ERROR_SUCCESS) {
                        SequenceTaskScheduler.execute(new SequenceTaskScheduler.SequenceTask<OCSDownloadInfo[], OCSDownloadInfo[]>(ocsDownloadInfos) {
                            @Override
                            protected OCSDownloadInfo[] onDoInBackground(OCSDownloadInfo[] param) {
                                for (OCSDownloadInfo ocsDownloadInfo : param) {
                                    String tag = genTag(ocsDownloadInfo.getClassId(), ocsDownloadInfo.getLessonId());
                                    for (DownloadInfo downloadInfo : items) {
                                        if (tag.equals(downloadInfo.getTag())) {
                                            ocsDownloadInfo.setDownloadId(downloadInfo.getId());
                                            break;
                                        }
                                    }
                                }
                                mOCSDownloadDBHelper.update(param);
                                return param;
                            }

                            @Override
                            protected void onPostExecuteForeground(OCSDownloadInfo[] result) {
                                for (OCSDownloadInfo info : result) {
                                    info.setDownloadStatus(OCSDownloadStatus.STATUS_PENDING);
                                    notifyUpdateStatus(info);
                                }
                            }
                        });

                    } else {
                        for (OCSDownloadInfo info : ocsDownloadInfos) {
                            info.setDownloadStatus(OCSDownloadStatus.STATUS_ERROR);
                            info.setErrorCode(errorCode);
                            notifyUpdateStatus(info);
                        }
                    }
                    return true;
                }
            }, downloadInfos);
        }
    }

    /**
     * Null is ignored. Records are appended in order, so scheduleTask starts them first-in
     * first-out. Nothing checks whether the record is already queued.
     */
    private void addTask(OCSDownloadInfo addedItem) {
        if (addedItem != null) {
            synchronized (mTaskLock) {
                mTaskQueue.add(addedItem);
                scheduleTask();
            }
        }
    }

    /**
     * Scans from the end and removes only the last entry with this id. It also frees the pool
     * slot, then tries to start the next waiting record.
     */
    private void removeTask(long itemId) {
        synchronized (mTaskLock) {
            for (int i = mTaskQueue.size() - 1; i >= 0; i--) {
                if (mTaskQueue.get(i).getId() == itemId) {
                    mTaskQueue.remove(i);
                    break;
                }
            }
            mActivePool.remove(itemId);
            scheduleTask();
        }
    }

    private void removeTask(long[] itemIds) {
        if (itemIds != null) {
            synchronized (mTaskLock) {
                for (long id : itemIds) {
                    for (int i = mTaskQueue.size() - 1; i >= 0; i--) {
                        if (mTaskQueue.get(i).getId() == id) {
                            mTaskQueue.remove(i);
                            break;
                        }
                    }
                    mActivePool.remove(id);
                }
                scheduleTask();
            }
        }
    }

    /**
     * Same removal for each record, followed by a single scheduling attempt once all are out.
     */
    private void removeTask(OCSDownloadInfo[] downloadInfos) {
        if (downloadInfos != null) {
            synchronized (mTaskLock) {
                for (OCSDownloadInfo item : downloadInfos) {
                    for (int i = mTaskQueue.size() - 1; i >= 0; i--) {
                        if (mTaskQueue.get(i).getId() == item.getId()) {
                            mTaskQueue.remove(i);
                            break;
                        }
                    }
                    mActivePool.remove(item.getId());
                }
                LogUtils.i(TAG, "removeTasks:" + mActivePool.size() + "::" + mTaskQueue);
                scheduleTask();
            }
        }
    }

    /**
     * Clears both collections without scheduling anything. Engine tasks already handed off are not
     * stopped by this. changeUser calls it before pausing.
     */
    private void removeAllTasks() {
        synchronized (mTaskLock) {
            mTaskQueue.clear();
            mActivePool.clear();
        }
    }

    private boolean contains(long id, OCSDownloadInfo[] infos) {
        boolean result = false;
        if (!ArrayUtils.isEmpty(infos)) {
            for (OCSDownloadInfo info : infos) {
                if (info.getId() == id) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 任务调度（只有在队列中的资源才会被运行）
     */

    private void scheduleTask() {
        // Runs only while the active pool has a free slot and something is waiting. It takes the
        // first queued item that is not running yet but leaves it in mTaskQueue, so a running item
        // stays queued until removeTask drops it. Callers hold mTaskLock, and each call starts at
        // most one item. For example, with mMaxActiveTask 1, a second queued item waits until the
        // first reaches a status that notifyUpdateStatus treats as finished.
        OCSDownloadInfo waiting = null;
        for (OCSDownloadInfo item : mTaskQueue) {
            if (waiting == null && !mActivePool.containsKey(item.getId())) {
                waiting = item;
            }
        }
        if (mActivePool.size() < mMaxActiveTask && waiting != null) {
            final OCSDownloadInfo info = waiting;
            // The slot is taken before the work is posted, so a scheduleTask call made in the
            // meantime skips this item and does not start it twice.
            mActivePool.put(info.getId(), info);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The runnable reads the record's status when it runs. Finished or paused
                    // unzip stages go to unzip, decode stages go to decode, and anything else is
                    // treated as a download.
                    if (info.getDownloadStatus() == OCSDownloadStatus.STATUS_COMPLETE
                            || info.getDownloadStatus() == OCSDownloadStatus.STATUS_UNZIP_ERROR
                            || info.getDownloadStatus() == OCSDownloadStatus.STATUS_PENDING_UNZIP) {
                        processUnzipAndDecodeEvent(info);
                    } else if (info.getDownloadStatus() == OCSDownloadStatus.STATUS_DECODE_ERROR
                            || info.getDownloadStatus() == OCSDownloadStatus.STATUS_PENDING_DECODE) {
                        processDecodeEvent(info);
                    } else {
                        // With an engine task, a file that is fully downloaded goes straight to
                        // unzip. Example: 1000 of 1000 bytes unzips, while 400 of 1000, or 0 of 0,
                        // resumes the engine task.
                        if (info.getDownloadId() > 0) {// 下载
                            if (info.getDownloadedSize() == info.getFileSize() && info.getFileSize() > 0) {
                                processUnzipAndDecodeEvent(info);
                            } else {
                                processResumeDownloadEvent(info);
                            }
                        } else {
                            // No engine id yet: the engine is asked for a task whose task_id
                            // equals this record's tag, for example "12_34".
                            QueryParameter queryParameter = new QueryParameter();

                            queryParameter.setCondition(new Condition()
                                    .add("task_id", OperatorFactory.equal(), genTag(info.getClassId(), info.getLessonId())));

                            DownloadManager.instance().query(queryParameter, new QueryCallback<DownloadInfo>() {
                                @Override
                                public boolean onQueryFinished(int errorCode, final DownloadInfo[] downloadInfos) {
                                    // No engine task means a new one is created through
                                    // postAddEvent.
                                    if (ArrayUtils.isEmpty(downloadInfos)) {
                                        postAddEvent(info);
                                    } else {
                                        QueryParameter q = new QueryParameter();
                                        // An engine task exists, so look for another record of the
                                        // same lesson with a different _id, such as another user's
                                        // row.
                                        q.setCondition(new Condition().add("_id", OperatorFactory.notEqual(), info.getId()).and()
                                                .add("class_id", OperatorFactory.equal(), info.getClassId())
                                                .and().add("lesson_id", OperatorFactory.equal(), info.getLessonId()));

                                        queryRawData(q, new QueryCallback<OCSDownloadInfo>() {
                                            @Override
                                            public boolean onQueryFinished(int errorCode, OCSDownloadInfo[] items) {
                                                // If there is none, adopt the engine task's state.
                                                // Otherwise copy the other record's download fields,
                                                // so both records share one engine task and one set
                                                // of files.
                                                if (ArrayUtils.isEmpty(items)) {
                                                    mergeDownloadTask(info, downloadInfos[0]);
                                                } else {
                                                    // 同一课件存在其他用户下载的记录，合并
                                                    mergeOtherDownloadTask(info, items[0]);
                                                }
                                                return true;
                                            }
                                        });
                                    }
                                    return true;
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies the download id, status, sizes, URL, path and error fields from the other record,
     * with add and modify times set to now. Once saved, observers are told and scheduleTask(info)
     * runs the next step directly; the record still holds the slot scheduleTask gave it.
     */
    private void mergeOtherDownloadTask(final OCSDownloadInfo ocsDownloadInfo, OCSDownloadInfo item) {
        ocsDownloadInfo.setDownloadId(item.getDownloadId());
        ocsDownloadInfo.setDownloadStatus(item.getDownloadStatus());
        ocsDownloadInfo.setDownloadedSize(item.getDownloadedSize());
        ocsDownloadInfo.setDownloadUrl(item.getDownloadUrl());
        ocsDownloadInfo.setFileSize(item.getFileSize());
        ocsDownloadInfo.setFilePath(item.getFilePath());
        ocsDownloadInfo.setAddTime(System.currentTimeMillis());
        ocsDownloadInfo.setErrorCode(item.getErrorCode());
        ocsDownloadInfo.setHttpStatus(item.getHttpStatus());
        ocsDownloadInfo.setModifyTime(System.currentTimeMillis());
        update(new UpdateCallback() {
            @Override
            public boolean onUpdateFinished() {
                notifyUpdateStatus(ocsDownloadInfo);
                scheduleTask(ocsDownloadInfo);
                return true;
            }
        }, ocsDownloadInfo);
    }

    // 合并task  downloadId ~= taskId
    private void mergeDownloadTask(final OCSDownloadInfo info, DownloadInfo downloadInfo) {
        // The engine's status code is stored as the record status unchanged. scheduleTask(info)
        // then compares it with OCSDownloadStatus values after the save finishes.
        info.setDownloadId(downloadInfo.getId());
        info.setDownloadStatus(downloadInfo.getStatus());
        info.setDownloadedSize(downloadInfo.getDownloadedBytes());
        info.setDownloadUrl(downloadInfo.getUrl());
        info.setFileSize(downloadInfo.getTotalSize());
        info.setFilePath(downloadInfo.getPath());
        info.setAddTime(System.currentTimeMillis());
        info.setErrorCode(downloadInfo.getErrorCode());
        info.setHttpStatus(downloadInfo.getHttpStatus());
        info.setModifyTime(System.currentTimeMillis());
        update(new UpdateCallback() {
            @Override
            public boolean onUpdateFinished() {
                notifyUpdateStatus(info);
                scheduleTask(info);
                return true;
            }
        }, info);
    }


    /**
     * Same dispatch as the queued runnable, but it runs on the caller's thread with no pool check.
     * STATUS_ALL_COMPLETE does nothing here; in the merge callbacks, notifyUpdateStatus has
     * already freed that record's slot.
     */
    private void scheduleTask(OCSDownloadInfo info) {
        if (info.getDownloadStatus() == OCSDownloadStatus.STATUS_COMPLETE
                || info.getDownloadStatus() == OCSDownloadStatus.STATUS_UNZIP_ERROR
                || info.getDownloadStatus() == OCSDownloadStatus.STATUS_PENDING_UNZIP) {
            processUnzipAndDecodeEvent(info);
        } else if (info.getDownloadStatus() == OCSDownloadStatus.STATUS_DECODE_ERROR
                || info.getDownloadStatus() == OCSDownloadStatus.STATUS_PENDING_DECODE) {
            processDecodeEvent(info);
        } else if (info.getDownloadStatus() != OCSDownloadStatus.STATUS_ALL_COMPLETE) {// 下载
            if (info.getDownloadedSize() == info.getFileSize() && info.getFileSize() > 0) {
                processUnzipAndDecodeEvent(info);
            } else {
                processResumeDownloadEvent(info);
            }
        }
    }

    private static <T> boolean isEmpty(T... items) {
        if (ArrayUtils.isEmpty(items)) {
            return true;
        } else {
            for (T t : items) {
                if (t != null) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Null or empty input does nothing and never calls the callback. Otherwise every record is
     * saved in one background task and the callback runs in the foreground.
     */
    public void update(final UpdateCallback callback, final OCSDownloadInfo... downloadInfos) {
        final UpdateCallback updateCallback = callback;
        final OCSDownloadInfo[] ocsDownloadInfos = downloadInfos;
        if (ocsDownloadInfos != null && ocsDownloadInfos.length != 0) {
            SequenceTaskScheduler.execute(new SequenceTaskScheduler.SequenceTask<Object, Object>(null) {
                @Override
                protected Object onDoInBackground(Object param) {
                    mOCSDownloadDBHelper.update(ocsDownloadInfos);
                    return null;
                }

                @Override
                protected void onPostExecuteForeground(Object result) {
                    if (updateCallback != null) {
                        updateCallback.onUpdateFinished();
                    }
                }
            });
        }
    }

    /**
     * Joins the ids with an underscore: class 12 and lesson 34 give "12_34". It serves as the
     * grouping key and as the engine tag.
     */
    private String genTag(long classId, long lessonId) {
        return classId + "_" + lessonId;
    }

    /**
     * Builds root/[userId/]classId/lessonId/name, with the file name taken from the URL by
     * StringUtils.getFileNameFromUrl. Example: root "/sdcard/ocs", class 12, lesson 34 gives
     * "/sdcard/ocs/12/34/<name>"; the independent model for user 7 gives
     * "/sdcard/ocs/7/12/34/<name>". It creates the parent folder under the class lock as a side
     * effect.
     */
    private String genDownloadPath(String userId, long classId, long lessonId, String fileUrl) {
        StringBuilder pathBuilder = new StringBuilder(mDownloadDirPath);
        pathBuilder.append("/");
        if (mDownloadModel == DOWNLOAD_MODEL_INDEPENDENT) {
            pathBuilder.append(userId).append("/");
        }
        pathBuilder.append(classId).append("/").append(lessonId).append("/").append(StringUtils.getFileNameFromUrl(fileUrl));
        String path = pathBuilder.toString();
        File file = new File(path).getParentFile();
        if (file != null) {
            synchronized (OCSDownloadManager.class) {
                FileUtils.createFolder(file);
            }
        }
        return path;
    }

    /**
     * Returns the first row owned by the current or default user, or null when there is none or
     * mUserId is empty. A status change for an engine task that only other users' rows use is
     * saved but not reported.
     */
    private OCSDownloadInfo getAssociatedOCSDownloadInfo(OCSDownloadInfo[] downloadInfos) {
        OCSDownloadInfo info = null;
        if (!ArrayUtils.isEmpty(downloadInfos)) {
            for (OCSDownloadInfo ocsDownloadInfo : downloadInfos) {
                if (!TextUtils.isEmpty(mUserId)
                        && (mUserId.equals(ocsDownloadInfo.getUserId()) || DEFAULT_USER_ID.equals(ocsDownloadInfo.getUserId()))) {
                    info = ocsDownloadInfo;
                    break;
                }
            }
        }
        return info;
    }

    private void processUnzipAndDecodeEvent(final OCSDownloadInfo ocsDownloadInfo) {
        // Starts only when not already unzipping and either every byte is present or the status is
        // COMPLETE or later in numeric order. Otherwise the record just leaves the queue, which
        // frees its slot.
        if (ocsDownloadInfo.getDownloadStatus() != OCSDownloadStatus.STATUS_UNZIP
                && (ocsDownloadInfo.getDownloadedSize() >= ocsDownloadInfo.getFileSize()
                || ocsDownloadInfo.getDownloadStatus() >= OCSDownloadStatus.STATUS_COMPLETE)) {
            TaskScheduler.execute(new Runnable() {
                @Override
                public void run() {
                    // The status becomes UNZIP before any work, so a second call for the same
                    // record fails the guard above and does not unzip twice.
                    updateDownloadStatus(ocsDownloadInfo, OCSDownloadStatus.STATUS_UNZIP, DownloadError.ERROR_SUCCESS);

                    long size = StorageUtils.getFreeSpace(FileUtils.getFilePathDir(ocsDownloadInfo.getFilePath()));
                    long actSize = ZipHelper.getSizeFromZipFile(ocsDownloadInfo.getFilePath());

                    if (!StorageUtils.isSdCardWritable()) {
                        updateDownloadStatus(ocsDownloadInfo, OCSDownloadStatus.STATUS_UNZIP_ERROR, DownloadError.ERROR_SDCARD_INVALID);
                    } else if (actSize <= 0) {
                        updateDownloadStatus(ocsDownloadInfo, OCSDownloadStatus.STATUS_UNZIP_ERROR, DownloadError.ERROR_UNZIP);
                    } else if (size - 2 * actSize <= 0) {

                        // The checks require free space greater than twice the archive size
                        // reported by ZipHelper. Example: 500 MB free and a 300 MB archive gives
                        // 500 - 600 <= 0, so the record fails with ERROR_SDCARD_FULL. Each failure
                        // sets UNZIP_ERROR, which frees the slot.
                        updateDownloadStatus(ocsDownloadInfo, OCSDownloadStatus.STATUS_UNZIP_ERROR, DownloadError.ERROR_SDCARD_FULL);
                    } else {
                        String zipFilePath = ocsDownloadInfo.getFilePath();
                        String decompressToDirPath = FileUtils.getFilePathDir(zipFilePath);

                        try {
                            // Extracts into the archive's own directory, where resumeSmartly and
                            // processDecodeEvent look for the raw media file.
                            ZipHelper.unzip(zipFilePath, decompressToDirPath);
                            updateDownloadStatus(ocsDownloadInfo, OCSDownloadStatus.STATUS_UNZIP_COMPLETE, DownloadError.ERROR_SUCCESS);
                            // Decode is posted straight away. UNZIP_COMPLETE is not a status that
                            // frees a slot, so the record keeps its slot through the decode.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    processDecodeEvent(ocsDownloadInfo);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();

                            updateDownloadStatus(ocsDownloadInfo, OCSDownloadStatus.STATUS_UNZIP_ERROR, DownloadError.ERROR_UNZIP);
                        }
                    }
                }
            });
        } else {
            removeTask(ocsDownloadInfo.getId());
        }
    }

    /**
     * Does not unzip here. It marks the record PENDING_UNZIP and queues it; once a slot is free,
     * scheduleTask routes that status to processUnzipAndDecodeEvent.
     */
    public void unzipAndDecode(final OCSDownloadInfo ocsDownloadInfo) {
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                updateDownloadStatus(ocsDownloadInfo, OCSDownloadStatus.STATUS_PENDING_UNZIP, DownloadError.ERROR_SUCCESS);
                addTask(ocsDownloadInfo);// 加入队列
            }
        });
    }

    private void processDecodeEvent(final OCSDownloadInfo ocsDownloadInfo) {
        // Runs only when not already decoding and the status is UNZIP_COMPLETE or later in numeric
        // order. Otherwise the record leaves the queue.
        if (ocsDownloadInfo.getDownloadStatus() != OCSDownloadStatus.STATUS_DECODE
                && ocsDownloadInfo.getDownloadStatus() >= OCSDownloadStatus.STATUS_UNZIP_COMPLETE) {
            TaskScheduler.execute(new Runnable() {
                @Override
                public void run() {
                    // Marking DECODE first keeps a repeated call from starting a second decode.
                    updateDownloadStatus(ocsDownloadInfo, OCSDownloadStatus.STATUS_DECODE, DownloadError.ERROR_SUCCESS);
                    final int code = TrunkFileUtils.checkPermission(OCSRunTime.instance().getApplication(),
                            ocsDownloadInfo.getLessonId(), mUserId, mToken);

                    LogUtils.i(TAG, "code:" + code);

                    // A non-zero permission code is stored as the error code with status 306, and
                    // no decode is attempted.
                    if (code != 0) {
                        updateDownloadStatus(ocsDownloadInfo, 306, code);
                    } else {
                        File rawMediaFile = new File(FileUtils.getFilePathDir(ocsDownloadInfo.getFilePath()), RAW_MEDIA_NAME);
                        File targetMediaFile = new File(FileUtils.getFilePathDir(ocsDownloadInfo.getFilePath()), TARGET_MEDIA_NAME);
                        // With the raw media file missing there is nothing to decode: a lesson
                        // decoded earlier is complete, any other fails as decode's own check (12).
                        if (rawMediaFile.exists()) {
                            int result = decode(OCSRunTime.instance().getApplication().getApplicationContext(),
                                    mUserId, mToken, rawMediaFile, targetMediaFile, ocsDownloadInfo);
                            // Decoder result 0 stores status 305. Any other result stores 306 with
                            // that result as the error code.
                            if (result == 0) {
                                updateDownloadStatus(ocsDownloadInfo, 305, 0);
                            } else {
                                ocsDownloadInfo.setDownloadStatus(306);
                                updateDownloadStatus(ocsDownloadInfo, 306, result);
                            }
                        } else {
                            updateDownloadStatus(ocsDownloadInfo, targetMediaFile.exists() ? 305 : 306, targetMediaFile.exists() ? 0 : 12);
                        }
                    }
                }
            });
        } else {
            removeTask(ocsDownloadInfo.getId());
        }
    }

    /**
     * Like unzipAndDecode, this only marks the record PENDING_DECODE and queues it. scheduleTask
     * routes it to processDecodeEvent once a slot is free.
     */
    public void decode(final OCSDownloadInfo ocsDownloadInfo) {
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                updateDownloadStatus(ocsDownloadInfo, OCSDownloadStatus.STATUS_PENDING_DECODE, DownloadError.ERROR_SUCCESS);

                addTask(ocsDownloadInfo);// 加入队列
            }
        });
    }

    /**
     * Writes the new status, error code and the record's current HTTP status to the row identified
     * by the _id placed in the values, then notifies. Callers run it from background tasks.
     */
    private void updateDownloadStatus(OCSDownloadInfo ocsDownloadInfo, int status, int errorCode) {
        ocsDownloadInfo.setDownloadStatus(status);
        ocsDownloadInfo.setErrorCode(errorCode);
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", ocsDownloadInfo.getId());
        contentValues.put("download_status", ocsDownloadInfo.getDownloadStatus());
        contentValues.put("error_code", ocsDownloadInfo.getErrorCode());
        contentValues.put("http_status", ocsDownloadInfo.getHttpStatus());
        mOCSDownloadDBHelper.update(contentValues);
        notifyUpdateStatus(ocsDownloadInfo);
    }

    /**
     * After the base notification and the analytics event, any of these five statuses removes the
     * record from the queue and frees its slot. COMPLETE and UNZIP_COMPLETE are not in the list,
     * so a record keeps its slot from download through unzip and decode.
     */
    @Override
    protected void notifyUpdateStatus(OCSDownloadInfo item) {
        super.notifyUpdateStatus(item);
        OCSBI.catUpdateStatusEvent(item);
        if (item.getDownloadStatus() == OCSDownloadStatus.STATUS_PAUSED
                || item.getDownloadStatus() == OCSDownloadStatus.STATUS_DECODE_ERROR
                || item.getDownloadStatus() == OCSDownloadStatus.STATUS_UNZIP_ERROR
                || item.getDownloadStatus() == OCSDownloadStatus.STATUS_ALL_COMPLETE
                || item.getDownloadStatus() == OCSDownloadStatus.STATUS_ERROR) {
            removeTask(item.getId());
        }
    }

    /**
     * Engine observer. It maps engine download ids to rows through the download_id column.
     */
    private DownloadObserver mDownloadTaskListener = new DownloadObserver() {
        @Override
        @UIUnSafe
        public void onWriteFile(long downloadId, long receiveBytes, long totalBytes) {
            // Runs on the engine's calling thread and writes straight to the database. Every row
            // with this download_id is updated, so users sharing the task advance together. HTTP
            // status is set to 200 on each write.
            ContentValues contentValues = new ContentValues();
            contentValues.put("downloaded_size", receiveBytes);
            contentValues.put("file_size", totalBytes);
            contentValues.put("modify_time", System.currentTimeMillis());
            contentValues.put("download_status", OCSDownloadStatus.STATUS_RUNNING);
            contentValues.put("http_status", 200);// 默认是正常返回的
            mOCSDownloadDBHelper.update(contentValues, new QueryParameter().setCondition(new Condition().add("download_id", OperatorFactory.equal(), downloadId)));
        }

        @Override
        public void onDownloadProgress(DownloadInfo[] downloadInfos) {
            // Loads the rows for all reported engine ids in the background and sends progress only
            // when at least one row matches.
            final DownloadInfo[] downloadItems = downloadInfos;
            TaskScheduler.execute(new TaskScheduler.Task<DownloadInfo[], OCSDownloadInfo[]>(downloadItems) {
                @Override
                protected OCSDownloadInfo[] onDoInBackground(DownloadInfo[] param) {
                    String[] ids = new String[param.length];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = NumberUtils.toString(param[i].getId());
                    }

                    QueryParameter queryParameter = new QueryParameter()
                            .setCondition(new Condition().add("download_id", OperatorFactory.in(ids.length), ids));
                    return mOCSDownloadDBHelper.query(queryParameter);
                }

                @Override
                protected void onPostExecuteForeground(OCSDownloadInfo[] result) {
                    if (!ArrayUtils.isEmpty(result)) {
                        notifyProgress(result);
                    }
                }
            });
        }

        @Override
        public void onUpdateDownloadStatus(final DownloadInfo downloadInfo) {
            // Copies the engine's status, error, HTTP status, bytes and path into every row with
            // this download_id and saves them. Only the row chosen by getAssociatedOCSDownloadInfo
            // is reported. A COMPLETE status sets downloaded size equal to file size and starts
            // the unzip.
            TaskScheduler.execute(new TaskScheduler.Task<Object, OCSDownloadInfo[]>(null) {
                @Override
                protected OCSDownloadInfo[] onDoInBackground(Object param) {
                    QueryParameter queryParameter = new QueryParameter()
                            .setCondition(new Condition().add("download_id", OperatorFactory.equal(), downloadInfo.getId()));
                    OCSDownloadInfo[] ocsDownloadInfos = mOCSDownloadDBHelper.query(queryParameter);
                    if (!ArrayUtils.isEmpty(ocsDownloadInfos)) {
                        for (OCSDownloadInfo item : ocsDownloadInfos) {
                            item.setDownloadStatus(downloadInfo.getStatus());
                            item.setErrorCode(downloadInfo.getErrorCode());
                            item.setHttpStatus(downloadInfo.getHttpStatus());
                            item.setDownloadedSize(downloadInfo.getDownloadedBytes());
                            item.setFilePath(downloadInfo.getPath());
                        }
                        mOCSDownloadDBHelper.update(ocsDownloadInfos);
                    } else {
                        ocsDownloadInfos = null;
                    }
                    return ocsDownloadInfos;
                }

                @Override
                protected void onPostExecuteForeground(OCSDownloadInfo[] result) {
                    final OCSDownloadInfo info = getAssociatedOCSDownloadInfo(result);
                    if (info != null) {
                        notifyUpdateStatus(info);
                        if (info.getDownloadStatus() == OCSDownloadStatus.STATUS_COMPLETE) {
                            LogUtils.i(TAG, "onUpdateStatusComplete:" + info.getLessonName());
                            info.setDownloadedSize(info.getFileSize());
                            processUnzipAndDecodeEvent(info);
                        }
                    }
                }
            });
        }
    };

    /**
     * validateLessonId must return 0 before the decoder runs. Any other value is returned
     * unchanged. userId is parsed as an int for that check.
     */
    private int decode(Context context, String userId, String accessToken,
                       File rawMediaFile, File targetMediaFile, OCSDownloadInfo ocsDownloadInfo) {
        int result;
        // Code 12 is returned when there is no raw file or no record, and the decoder is never
        // called, and when the decoder throws.
        if (rawMediaFile == null || !rawMediaFile.exists() || ocsDownloadInfo == null) {
            result = 12;
        } else {
            HJFile hj = HJFile.getInstance();
            String trunkPath = TrunkFileUtils.getTrunkFile(userId);
            result = hj.validateLessonId(trunkPath, Integer.parseInt(userId), (int) ocsDownloadInfo.getLessonId());
            if (result == 0) {
                try {
                    result = hj.decode(context, NumberUtils.toString(ocsDownloadInfo.getLessonId()), userId, accessToken,
                            rawMediaFile.getPath(),
                            targetMediaFile.getPath(), trunkPath, needDecodeHead(ocsDownloadInfo));
                    // The raw file is deleted only when the decoder returns 0 and the target
                    // exists, so a success with no output keeps the raw file for another attempt.
                    if (result == 0) {
                        if (targetMediaFile.exists()) {
                            rawMediaFile.delete();// 删除源文件
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = 12;
                }
            }
        }
        return result;
    }

    // 音视频和文档解码方式不一样
    private static boolean needDecodeHead(OCSDownloadInfo ocsDownloadInfo) {
        // Reads index.xml from the lesson directory. A parse failure leaves NOTYPE, which still
        // means true, so only a file identified as VIDEO returns false.
        int mediaType = DECODE_MEDIA_TYPE_NOTYPE;
        try {
            mediaType = ParseMediaType.getHJMediaType(FileUtils.getFilePathDir(ocsDownloadInfo.getFilePath()) + "/index.xml");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaType != DECODE_MEDIA_TYPE_VIDEO;// video decode alone;
    }

    // Token会变
    public void changeUser(String userId, String accessToken) {
        // Acts only when the user id or the token differs. A null userId never equals mUserId, so
        // it always proceeds and is stored as the literal "0".
        if (!mUserId.equals(userId) || !mToken.equals(accessToken)) {
            String originUserId = mUserId;
            String originToken = mToken;
            mUserId = userId == null ? "0" : userId;
            mToken = accessToken == null ? "" : accessToken;

            // Queued records are cleared before the pause so none of them start after the switch.
            // Nothing is rescheduled here.
            removeAllTasks();

            // Pauses downloads of the default user, plus the previous user when that user was not
            // the default.
            Condition condition = new Condition();
            condition.add("user_id", OperatorFactory.equal(), DEFAULT_USER_ID);
            if (!DEFAULT_USER_ID.equals(originUserId)) {
                condition.or().add("user_id", OperatorFactory.equal(), originUserId);
            }

            QueryParameter queryParameter = new QueryParameter()
                    .setCondition(new ConditionGroup()
                            .add(condition).and()
                            .add(buildPauseAllCondition()));
            // The callback runs inside pauseEvent's background task after the PAUSED writes, so
            // the migration below sees paused rows and does its database work off the caller's
            // thread.
            pauseEvent(queryParameter, new SimpleCallback() {
                @Override
                public void onCallback(Object data) {
                    // Skipped when switching to the default user, since there is nothing to move
                    // to.
                    if (!DEFAULT_USER_ID.equals(mUserId)) {
                        QueryParameter q = new QueryParameter()
                                .setCondition(new Condition()
                                        .add("user_id", OperatorFactory.equal(), DEFAULT_USER_ID));
                        OCSDownloadInfo[] defUserOCSDownloadInfos = mOCSDownloadDBHelper.query(q);
                        if (!ArrayUtils.isEmpty(defUserOCSDownloadInfos)) {
                            q = new QueryParameter()
                                    .setCondition(new Condition()
                                            .add("user_id", OperatorFactory.equal(), mUserId));
                            OCSDownloadInfo[] newUserOCSDownloadInfos = mOCSDownloadDBHelper.query(q);
                            for (OCSDownloadInfo info : defUserOCSDownloadInfos) {
                                // For each default row, the new user's row for the same class and
                                // lesson decides the outcome: if found, its missing engine data is
                                // filled from the default row, which is then deleted; if not
                                // found, the default row is reassigned to the new user.
                                OCSDownloadInfo userOCSDownloadInfo = find(info.getClassId(), info.getLessonId(), newUserOCSDownloadInfos);
                                if (userOCSDownloadInfo != null) {
                                    if (userOCSDownloadInfo.getDownloadId() <= 0) {
                                        // newUser无资源，迁移defUser资源信息到newUser
                                        migrateDownloadInfo(info, userOCSDownloadInfo);
                                        mOCSDownloadDBHelper.update(userOCSDownloadInfo);
                                    }
                                    // newUser和defUser都有该资料，删除defUser
                                    mOCSDownloadDBHelper.delete(info.getId());
                                } else {
                                    // 对于Default的其他有用的数据修改userId为新的userId
                                    info.setUserId(mUserId);
                                    mOCSDownloadDBHelper.update(info);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies only download state: sizes, times, errors, status, engine id, path and URL. Identity,
     * user, class and lesson fields stay as they were. Nothing happens if either side is null.
     */
    private void migrateDownloadInfo(OCSDownloadInfo from, OCSDownloadInfo to) {
        if (from != null && to != null) {
            to.setDownloadedSize(from.getDownloadedSize());
            to.setFileSize(from.getFileSize());
            to.setModifyTime(from.getModifyTime());
            to.setErrorCode(from.getErrorCode());
            to.setHttpStatus(from.getHttpStatus());
            to.setAddTime(from.getAddTime());
            to.setDownloadStatus(from.getDownloadStatus());
            to.setDownloadId(from.getDownloadId());
            to.setFilePath(from.getFilePath());
            to.setDownloadUrl(from.getDownloadUrl());
        }
    }

    /**
     * First record matching both ids, or null when none matches or the array is empty.
     */
    private OCSDownloadInfo find(long classId, long lessonId, OCSDownloadInfo[] infos) {
        OCSDownloadInfo result = null;
        if (!ArrayUtils.isEmpty(infos)) {
            for (OCSDownloadInfo info : infos) {
                if (classId == info.getClassId() && lessonId == info.getLessonId()) {
                    result = info;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Values of 0 or less are ignored. scheduleTask is not called here, so a larger limit takes
     * effect the next time a record is added or removed.
     */
    public void setMaxRunningTask(int maxRunningTask) {
        if (maxRunningTask > 0) {
            mMaxActiveTask = maxRunningTask;
            DownloadManager.instance().setMaxRunningTask(maxRunningTask);
        }
    }

    /**
     * Any value other than the two model constants falls back to sharing, for example 3 becomes
     * DOWNLOAD_MODEL_SHARE. It affects only paths built afterwards.
     */
    public void setDownloadModel(int downloadModel) {
        mDownloadModel = downloadModel;
        if (downloadModel != DOWNLOAD_MODEL_SHARE && downloadModel != DOWNLOAD_MODEL_INDEPENDENT) {
            mDownloadModel = DOWNLOAD_MODEL_SHARE;
        }
    }

    /**
     * Only the five listed types are accepted; any other value keeps the previous setting. The
     * network check runs either way, so a stricter setting pauses downloads at once.
     */
    public void setDownloadNetwork(int networkType) {
        if ((networkType == NetworkUtils.TYPE_MOBILE_2G)
                || (networkType == NetworkUtils.TYPE_MOBILE)
                || (networkType == NetworkUtils.TYPE_OTHER)
                || (networkType == NetworkUtils.TYPE_NONE)
                || (networkType == NetworkUtils.TYPE_WIFI)) {
            mDownloadNetwork = networkType;
        }
        checkNetworkPermission();
    }

    /**
     * Empty input is ignored. Only paths built afterwards use the new root, and the directory is
     * not created here.
     */
    public void setDownloadDir(String downloadDir) {
        if (!TextUtils.isEmpty(downloadDir)) {
            mDownloadDirPath = downloadDir;
        }
    }

    public String getDownloadDir() {
        return mDownloadDirPath;
    }

    /**
     * Receives the byte total computed by getDownloadedSize.
     */
    public interface CalculateFolderSizeCallback {
        public void onCalculateFinished(long size);
    }

    /**
     * Totals the whole download root, across every user and lesson, in the background. The
     * callback gets the total in the foreground.
     */
    public void getDownloadedSize(final CalculateFolderSizeCallback callback) {
        TaskScheduler.execute(new TaskScheduler.Task<Object, Long>(null) {
            @Override
            protected Long onDoInBackground(Object param) {
                return FileUtils.getFileSize(mDownloadDirPath);
            }

            @Override
            protected void onPostExecuteForeground(Long result) {
                if (callback != null) {
                    callback.onCalculateFinished(result);
                }
            }
        });
    }

    /**
     * Total and free space are those StorageUtils reports for the volume holding the download
     * root.
     */
    public long getSDCardSize() {
        return StorageUtils.getTotalSize(mDownloadDirPath);
    }

    public long getFreeSpace() {
        return StorageUtils.getFreeSpace(mDownloadDirPath);
    }

    /**
     * After this call the instance cannot be used again, because its helper is null. Clearing
     * sOCSDownloadManager makes the next instance() build a new manager that registers fresh
     * listeners with the engine and the system monitor.
     */
    @Override
    public void close() {
        mNetworkEventListeners.clear();
        mOCSDownloadDBHelper.close();
        mTaskQueue.clear();
        mActivePool.clear();
        clearAllObserver();
        SystemEventMonitor.instance().removeListener(mNetworkEventListener);
        DownloadManager.instance().unregisterDownloadObserver(mDownloadTaskListener);
        DownloadManager.instance().close();
        mOCSDownloadDBHelper.close();
        mOCSDownloadDBHelper = null;
        sOCSDownloadManager = null;
    }

    /**
     * Pauses everything when there is no network or the type ranks below mDownloadNetwork. It
     * never resumes; downloads restart only through a resume call.
     */
    private void checkNetworkPermission() {
        if (NetworkUtils.isNetWorkAvailable(OCSRunTime.instance().getApplication())) {
            if (NetworkUtils.type(OCSRunTime.instance().getApplication()) < mDownloadNetwork) {
                pauseAll();
            }
        } else {
            pauseAll();
        }
    }

    /**
     * True only when a network is up and its type value is at least mDownloadNetwork. Example:
     * with the default TYPE_MOBILE_2G floor, any available type ordered at or above it passes.
     */
    private boolean hasNetworkPermission() {
        return NetworkUtils.isNetWorkAvailable(OCSRunTime.instance().getApplication())
                && NetworkUtils.type(OCSRunTime.instance().getApplication()) >= mDownloadNetwork;
    }

    /**
     * Runs the pause check first, then forwards the change to every registered outside listener in
     * registration order.
     */
    private NetworkEventListener mNetworkEventListener = new NetworkEventListener() {
        @Override
        public void onNetworkStatusChanged(NetworkInfo networkInfo) {
            checkNetworkPermission();
            for (NetworkEventListener item : mNetworkEventListeners) {
                item.onNetworkStatusChanged(networkInfo);
            }
        }
    };
}

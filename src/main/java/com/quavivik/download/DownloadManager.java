/*
 * Keeps download records through DownloadDBHelper and drives DownloadEngine, reporting to the
 * observers. Most public calls queue their database work on SequenceTaskScheduler's single thread
 * and act on the result in onPostExecuteForeground on the main thread, where startTask, pauseTask
 * and removeTasks change mActiveTasks and the engine. Each status change goes back to the database
 * through writeStatus on that same sequential thread, so writes land in the order they were made,
 * and notifyUpdateStatus is called from there. Engine callbacks arrive at mDownloadTaskListener;
 * finishTask removes the task from mActiveTasks before writing, so only one ending is saved and
 * reported.
 */
package com.quavivik.download;

import com.quavivik.common.concurrent.SequenceTaskScheduler;
import com.quavivik.common.db.Condition;
import com.quavivik.common.db.QueryParameter;
import com.quavivik.common.db.operator.OperatorFactory;
import com.quavivik.download.model.DownloadInfo;
import com.quavivik.download.model.DownloadTask;
import com.quavivik.framework.app.RunTimeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 通用下载管理: the rows of downloads.db (DownloadDBHelper) and the running HTTP downloads
 * (DownloadEngine). Database work runs in order on the SequenceTaskScheduler thread; the engine is
 * only touched on the main thread. A task ends in one of the final states paused (193), error
 * (196) or complete (197), and each ending is reported to the observers once.
 */
public class DownloadManager extends AbsDownloadManager<DownloadInfo, DownloadObserver> {

    /**
     * Set by instance() and cleared by close, so the next instance() builds a fresh manager with a
     * new database helper and engine.
     */
    private static DownloadManager sDownloadManager;

    private DownloadDBHelper mDownloadDBHelper;

    private DownloadEngine mDownloadEngine = new DownloadEngine();

    /**
     * Tasks handed to the engine that have not reached a final state yet, by id.
     */
    private Map<Long, DownloadInfo> mActiveTasks = new ConcurrentHashMap<Long, DownloadInfo>();

    private DownloadManager() {
        // RunTimeManager must already hold the Application; the database helper is opened with it.
        mDownloadDBHelper = new DownloadDBHelper(RunTimeManager.instance().getApplication());
    }

    /**
     * The outer check skips the lock once the manager exists; the inner one keeps two threads that
     * both saw null from each building a manager.
     */
    public static DownloadManager instance() {
        if (sDownloadManager == null) {
            synchronized (DownloadManager.class) {
                if (sDownloadManager == null) {
                    sDownloadManager = new DownloadManager();
                }
            }
        }
        return sDownloadManager;
    }

    public void setMaxRunningTask(int count) {
        mDownloadEngine.setMaxRunningTask(count);
    }

    /**
     * OCSDownloadManager sets 2: each add is a download record of its own, the only model here.
     */
    public void setModel(int model) {
    }

    @Override
    public void close() {
        // The active map is emptied first, so engine callbacks that come in during shutdown find
        // no task and write nothing; then the engine stops and the database closes.
        mActiveTasks.clear();
        mDownloadEngine.shutDown();
        mDownloadDBHelper.close();
        sDownloadManager = null;
    }

    @Override
    public void add(DownloadInfo task, AddCallback<DownloadInfo> callback) {
        // A single add goes through the varargs form, so both share one path.
        add(callback, task);
    }

    @Override
    public void add(final AddCallback<DownloadInfo> callback, final DownloadInfo... tasks) {
        // Inserts run on the sequence thread; tasks are started only in onPostExecuteForeground,
        // on the main thread where the engine is touched.
        SequenceTaskScheduler.execute(new SequenceTaskScheduler.SequenceTask<DownloadInfo[], Integer>(tasks) {
            @Override
            protected Integer onDoInBackground(DownloadInfo[] param) {
                for (DownloadInfo info : param) {
                    // A row id of 0 or less counts as a failed insert: the loop stops there and
                    // returns ERROR_IO, rows inserted before it stay in the database, and no task
                    // of this call is started.
                    if (mDownloadDBHelper.add(info).getId() <= 0) {
                        return DownloadError.ERROR_IO;
                    }
                }
                return DownloadError.ERROR_SUCCESS;
            }

            @Override
            protected void onPostExecuteForeground(Integer result) {
                // Either every task of the call starts or none does; the callback gets the same
                // array in both cases.
                if (result == DownloadError.ERROR_SUCCESS) {
                    for (DownloadInfo info : tasks) {
                        startTask(info);
                    }
                }
                if (callback != null) {
                    callback.onAddFinished(result, tasks);
                }
            }
        });
    }

    @Override
    public void pause(final long id) {
        // pauseTask is posted through the inherited mHandler instead of the sequence queue, since
        // it needs no database read before it acts.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                pauseTask(id);
            }
        });
    }

    @Override
    public void pause(QueryParameter parameter) {
        SequenceTaskScheduler.execute(new SequenceTaskScheduler.SequenceTask<QueryParameter, DownloadInfo[]>(parameter) {
            @Override
            protected DownloadInfo[] onDoInBackground(QueryParameter param) {
                // pauseAll passes null here; only rows whose ids are still in mActiveTasks are
                // affected, because pauseTask ignores the rest.
                return mDownloadDBHelper.query(param);
            }

            @Override
            protected void onPostExecuteForeground(DownloadInfo[] result) {
                if (result != null) {
                    for (DownloadInfo info : result) {
                        pauseTask(info.getId());
                    }
                }
            }
        });
    }

    @Override
    public void pauseAll() {
        // The null parameter goes on to the database query, whereas delete(QueryParameter) treats
        // null as no rows.
        pause((QueryParameter) null);
    }

    /**
     * Resumes from the bytes already in the file. A task that is complete reports its state again;
     * an unknown id is reported as error (196).
     */
    @Override
    public void resume(final long id) {
        SequenceTaskScheduler.execute(new SequenceTaskScheduler.SequenceTask<Long, DownloadInfo>(id) {
            @Override
            protected DownloadInfo onDoInBackground(Long param) {
                return mDownloadDBHelper.query(param);
            }

            @Override
            protected void onPostExecuteForeground(DownloadInfo result) {
                // For an unknown id, a DownloadInfo holding only that id carries the error to the
                // observers; nothing is written to the database.
                if (result == null) {
                    result = new DownloadInfo(id);
                    result.setStatus(DownloadStatus.STATUS_ERROR);
                    result.setErrorCode(DownloadError.ERROR_UNKNOWN);
                    notifyUpdateStatus(result);
                } else if (result.getStatus() == DownloadStatus.STATUS_COMPLETE) {
                    notifyUpdateStatus(result);
                } else {
                    // Any other status goes to startTask, which returns at once for an id already
                    // active.
                    startTask(result);
                }
            }
        });
    }

    @Override
    public void resume(QueryParameter parameter) {
        SequenceTaskScheduler.execute(new SequenceTaskScheduler.SequenceTask<QueryParameter, DownloadInfo[]>(parameter) {
            @Override
            protected DownloadInfo[] onDoInBackground(QueryParameter param) {
                return mDownloadDBHelper.query(param);
            }

            @Override
            protected void onPostExecuteForeground(DownloadInfo[] result) {
                if (result != null) {
                    for (DownloadInfo info : result) {
                        // Complete rows are skipped here; rows already active are skipped inside
                        // startTask.
                        if (info.getStatus() != DownloadStatus.STATUS_COMPLETE) {
                            startTask(info);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void resumeAll() {
        resume((QueryParameter) null);
    }

    @Override
    public void delete(long id, DeleteCallback<DownloadInfo> callback) {
        // A single delete goes through the varargs form.
        delete(callback, id);
    }

    @Override
    public void delete(final DeleteCallback<DownloadInfo> callback, long... ids) {
        SequenceTaskScheduler.execute(new SequenceTaskScheduler.SequenceTask<long[], DownloadInfo[]>(ids) {
            @Override
            protected DownloadInfo[] onDoInBackground(long[] param) {
                List<DownloadInfo> deleted = new ArrayList<DownloadInfo>();
                // Each row is read before it is deleted, so removeTasks still has its path; ids
                // with no row are left out, so the callback can get fewer items than the ids asked
                // for.
                for (long id : param) {
                    DownloadInfo info = mDownloadDBHelper.query(id);
                    if (info != null) {
                        mDownloadDBHelper.delete(id);
                        deleted.add(info);
                    }
                }
                return deleted.toArray(new DownloadInfo[deleted.size()]);
            }

            @Override
            protected void onPostExecuteForeground(DownloadInfo[] result) {
                removeTasks(result, callback);
            }
        });
    }

    @Override
    public void delete(QueryParameter parameter, final DeleteCallback<DownloadInfo> callback) {
        SequenceTaskScheduler.execute(new SequenceTaskScheduler.SequenceTask<QueryParameter, DownloadInfo[]>(parameter) {
            @Override
            protected DownloadInfo[] onDoInBackground(QueryParameter param) {
                // A null parameter deletes nothing and reports an empty array.
                if (param == null) {
                    return new DownloadInfo[0];
                }
                // The query runs before the delete so that the files of the removed rows can be
                // found.
                DownloadInfo[] infos = mDownloadDBHelper.query(param);
                mDownloadDBHelper.delete(param);
                return infos;
            }

            @Override
            protected void onPostExecuteForeground(DownloadInfo[] result) {
                removeTasks(result, callback);
            }
        });
    }

    @Override
    public void query(QueryParameter parameter, final QueryCallback<DownloadInfo> callback) {
        SequenceTaskScheduler.execute(new SequenceTaskScheduler.SequenceTask<QueryParameter, DownloadInfo[]>(parameter) {
            @Override
            protected DownloadInfo[] onDoInBackground(QueryParameter param) {
                return mDownloadDBHelper.query(param);
            }

            @Override
            protected void onPostExecuteForeground(DownloadInfo[] result) {
                if (callback != null) {
                    // Always reports ERROR_SUCCESS, whatever the helper returned, null included.
                    callback.onQueryFinished(DownloadError.ERROR_SUCCESS, result);
                }
            }
        });
    }

    @Override
    public void queryAllItems(QueryCallback<DownloadInfo> callback) {
        // A null parameter goes straight to the helper's query.
        query(null, callback);
    }

    @Override
    public void queryCompleteItems(QueryCallback<DownloadInfo> callback) {
        // Gives the selection "task_status=?" with the single arg "197", made by String.valueOf in
        // Condition.add.
        query(new QueryParameter().setCondition(new Condition()
                .add("task_status", OperatorFactory.equal(), DownloadStatus.STATUS_COMPLETE)), callback);
    }

    @Override
    public void queryUnCompleteItems(QueryCallback<DownloadInfo> callback) {
        // "task_status<>?" matches every row that is not complete: paused, error and active ones
        // alike.
        query(new QueryParameter().setCondition(new Condition()
                .add("task_status", OperatorFactory.notEqual(), DownloadStatus.STATUS_COMPLETE)), callback);
    }

    /**
     * Main thread. The download continues after the bytes the file already holds (DownloadTask
     * appends to it and asks for the rest with a Range header).
     */
    private void startTask(DownloadInfo info) {
        // An active id returns here, so the engine never runs two downloads for one id.
        if (mActiveTasks.containsKey(info.getId())) {
            return;
        }
        File file = new File(info.getPath());
        // A 40000-byte partial file makes the engine ask from byte 40000; a missing file starts at
        // 0.
        final long offset = file.exists() ? file.length() : 0;
        info.setDownloadedBytes(offset);
        info.setStatus(DownloadStatus.STATUS_PENDING);
        info.setErrorCode(DownloadError.ERROR_SUCCESS);
        // Registered before addTask, since the listener looks each id up in mActiveTasks and
        // ignores ids it cannot find.
        mActiveTasks.put(info.getId(), info);
        // The pending state is saved without notifying observers; the first notification comes
        // with an ending.
        writeStatus(info, false);
        mDownloadEngine.addTask(info.getId(), info.getUrl(), info.getPath(), offset, mDownloadTaskListener);
    }

    /**
     * Main thread.
     */
    private void pauseTask(long id) {
        // Removing first means the engine's later onCanceled or onError for this id find nothing,
        // so the pause is the only ending recorded.
        DownloadInfo info = mActiveTasks.remove(id);
        if (info != null) {
            mDownloadEngine.cancelTask(id);
            // The saved count comes from the file's length rather than the last progress, so it
            // matches what a resume will append after.
            info.setDownloadedBytes(new File(info.getPath()).length());
            info.setStatus(DownloadStatus.STATUS_PAUSED);
            writeStatus(info, true);
        }
    }

    /**
     * Main thread. The file goes with the row: a new download of the same path would append to it.
     */
    private void removeTasks(DownloadInfo[] infos, DeleteCallback<DownloadInfo> callback) {
        if (infos != null) {
            for (DownloadInfo info : infos) {
                // Removing from the map before cancelling keeps the engine's callbacks for this id
                // from writing a status for a row that is gone.
                mActiveTasks.remove(info.getId());
                mDownloadEngine.cancelTask(info.getId());
                new File(info.getPath()).delete();
                // The removed status is set only on the objects handed to the callback; nothing is
                // written and notifyUpdateStatus is not called.
                info.setStatus(DownloadStatus.STATUS_REMOVED);
            }
        }
        if (callback != null) {
            // Always reports ERROR_SUCCESS; infos may be empty.
            callback.onDeleteFinished(DownloadError.ERROR_SUCCESS, infos);
        }
    }

    /**
     * Ends an active task in a final state. Only the first ending counts: the engine's later
     * onCanceled, onError or onDisconnected for the same task find it gone.
     */
    private void finishTask(long id, int status, int errorCode, int httpStatus, long downloadedBytes, long totalBytes) {
        // ConcurrentHashMap.remove hands the value to only one caller, so even two endings
        // arriving at once lead to a single write.
        DownloadInfo info = mActiveTasks.remove(id);
        if (info != null) {
            info.setStatus(status);
            info.setErrorCode(errorCode);
            info.setHttpStatus(httpStatus);
            info.setDownloadedBytes(downloadedBytes);
            // A total of 0 or less, an unknown length, keeps the size already known.
            if (totalBytes > 0) {
                info.setTotalSize(totalBytes);
            }
            writeStatus(info, true);
        }
    }

    private void writeStatus(final DownloadInfo info, final boolean notify) {
        // The fields are copied now, on the calling thread, so the queued update saves this
        // moment's state even if info changes before it runs; info itself still goes to
        // notifyUpdateStatus, which sees its fields as they are by then.
        final int status = info.getStatus();
        final int errorCode = info.getErrorCode();
        final int httpStatus = info.getHttpStatus();
        final long downloadedBytes = info.getDownloadedBytes();
        final long totalBytes = info.getTotalSize();
        SequenceTaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                // The time stamp is taken when the write runs, not when it was queued.
                mDownloadDBHelper.update(info.getId(), status, errorCode, downloadedBytes, totalBytes,
                        System.currentTimeMillis(), httpStatus);
                if (notify) {
                    notifyUpdateStatus(info);
                }
            }
        });
    }

    private DownloadTask.DownloadTaskListener mDownloadTaskListener = new DownloadTask.DownloadTaskListener() {
        @Override
        public void onConnectStart(long taskId) {
        }

        @Override
        public void onStart(long taskId, long downloadedSize, long totalSize) {
            // Ids no longer active, e.g. after a pause, are ignored.
            DownloadInfo info = mActiveTasks.get(taskId);
            if (info != null) {
                info.setStatus(DownloadStatus.STATUS_RUNNING);
                // The running state is saved without notifying observers.
                info.setTotalSize(totalSize);
                writeStatus(info, false);
            }
        }

        @Override
        public void onProgress(long taskId, long downloadedSize, long totalSize) {
            DownloadInfo info = mActiveTasks.get(taskId);
            if (info != null) {
                info.setDownloadedBytes(downloadedSize);
                info.setTotalSize(totalSize);
                // The sizes are written straight through the helper on the listener's calling
                // thread, not queued like writeStatus; observers then get onWriteFile and
                // notifyProgress.
                mDownloadDBHelper.updateSize(taskId, downloadedSize, totalSize);
                for (DownloadObserver observer : mObservers) {
                    observer.onWriteFile(taskId, downloadedSize, totalSize);
                }
                notifyProgress(info);
            }
        }

        @Override
        public void onFinished(long taskId, long downloadedSize, long totalSize) {
            // A stream that ends before the total is a broken connection.
            boolean complete = totalSize > 0 && downloadedSize == totalSize;
            // With a total of 1000 and 1000 bytes received the task ends complete (197) with
            // ERROR_SUCCESS; 900 of 1000, or an unknown total of 0, ends as error (196) with
            // ERROR_NETWORK. The HTTP status is saved as 200 either way.
            finishTask(taskId, complete ? DownloadStatus.STATUS_COMPLETE : DownloadStatus.STATUS_ERROR,
                    complete ? DownloadError.ERROR_SUCCESS : DownloadError.ERROR_NETWORK, 200, downloadedSize, totalSize);
        }

        @Override
        public void onCanceled(long taskId, long downloadedSize, long totalSize) {
            // pauseTask, removeTasks and finishTask have already taken the task out.
        }

        @Override
        public void onError(long taskId, int statusCode, int errorCode, String errorMsg) {
            // The lookup supplies the path and total; an id no longer active is ignored.
            DownloadInfo info = mActiveTasks.get(taskId);
            if (info != null) {
                // The downloaded count is the file's length, so a later resume goes on from what
                // is on disk.
                finishTask(taskId, DownloadStatus.STATUS_ERROR, errorCode, statusCode,
                        new File(info.getPath()).length(), info.getTotalSize());
            }
        }

        @Override
        public void onDisconnected(long taskId) {
            // The connection closed with neither an ending nor an error, e.g. with no body.
            onError(taskId, 0, DownloadError.ERROR_NETWORK, null);
        }
    };
}

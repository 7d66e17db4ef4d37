/*
 * Base for download managers over a task type T: subclasses implement adding, pausing, resuming,
 * deleting and querying tasks and report results through the callback interfaces, while this class
 * keeps the registered observers and delivers progress and status changes to them. Notifications
 * may be raised from any thread; they are posted to the main looper and fan out to the observer
 * list there, in the order they were posted.
 */
package com.quavivik.download;

import android.os.Handler;
import android.os.Looper;

import com.quavivik.common.anotation.UISafe;
import com.quavivik.common.db.QueryParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理基类,管理下载任务的增删改查,获取下载进度和下载状态更新
 * 
 * @param <T>
 *            下载任务类型
 */
public abstract class AbsDownloadManager<T, OBSERVER extends AbsDownloadManager.IDownloadObserver> {

    /**
     * Bound to the main looper, so the notifications posted through it reach observers on the UI
     * thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Iterated inside posted runnables on the main thread with an enhanced for loop, so it should
     * be changed on the main thread as well and not from within an observer callback.
     */
    protected List<OBSERVER> mObservers = new ArrayList<OBSERVER>();

    public void clearAllObserver() {
        mObservers.clear();
    }

    public void registerDownloadObserver(OBSERVER observer) {
        // Null and already registered observers are skipped, so each observer gets one callback
        // per notification.
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unregisterDownloadObserver(OBSERVER observer) {
        mObservers.remove(observer);
    }

    protected void notifyProgress(final T... tasks) {
        // The list is read when the runnable runs, not when it is posted, so an observer
        // registered in between still receives this update and one removed in between does not.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OBSERVER observer : mObservers) {
                    observer.onDownloadProgress(tasks);
                }
            }
        });
    }

    protected void notifyUpdateStatus(final T task) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OBSERVER observer : mObservers) {
                    observer.onUpdateDownloadStatus(task);
                }
            }
        });

    }

    /**
     * 释放资源
     */
    @UISafe
    public abstract void close();

    /**
     * 暂停全部的下载任务
     */
    @UISafe
    public abstract void pauseAll();

    /**
     * 恢复全部的下载任务
     */
    @UISafe
    public abstract void resumeAll();

    /**
     * 增加下载任务
     *
     * @param tasks
     *            任务
     * @param callback
     */
    @UISafe
    public abstract void add(AddCallback<T> callback, T... tasks);

    /**
     * Single-task form of the vararg add.
     */
    @UISafe
    public abstract void add(T task, AddCallback<T> callback);

    /**
     * 暂停id标识的下载任务
     * 
     * @param id
     *            任务id
     */
    @UISafe
    public abstract void pause(long id);

    /**
     * Pauses the tasks matching a QueryParameter rather than a single id.
     */
    @UISafe
    public abstract void pause(QueryParameter parameter);

    /**
     * 恢复id标识的下载任务
     * 
     * @param id
     *            任务id
     */
    @UISafe
    public abstract void resume(long id);

    @UISafe
    public abstract void resume(QueryParameter parameter);

    /**
     * 删除id标识的下载任务
     * 
     * @param callback
     * @param ids
     *            任务id数组
     */
    @UISafe
    public abstract void delete(DeleteCallback<T> callback, long... ids);

    @UISafe
    public abstract void delete(long id, DeleteCallback<T> callback);

    /**
     * 删除符合查询条件的下载任务
     * 
     * @param callback
     * @param parameter
     */
    @UISafe
    public abstract void delete(QueryParameter parameter, DeleteCallback<T> callback);

    /**
     * 查询任务
     * 
     * @param parameter
     * @param callback
     */
    @UISafe
    public abstract void query(QueryParameter parameter, QueryCallback<T> callback);

    /**
     * 获取所有的下载任务列表,通过callback返回
     */
    @UISafe
    public abstract void queryAllItems(QueryCallback<T> callback);

    /**
     * 获取所有已完成的任务列表,通过callback返回
     */
    @UISafe
    public abstract void queryCompleteItems(QueryCallback<T> callback);

    /**
     * 获取所有未完成下载的任务列表,通过callback返回
     */
    @UISafe
    public abstract void queryUnCompleteItems(QueryCallback<T> callback);

    public interface IDownloadObserver<Data> {

        /**
         * 进度发生改变的时候，回调给UI展示
         * 
         * @param datas
         */
        @UISafe
        public void onDownloadProgress(Data[] datas);

        /**
         * Called with the single task whose download status changed, as posted from
         * notifyUpdateStatus.
         */
        @UISafe
        public void onUpdateDownloadStatus(Data data);
    }

    public interface QueryCallback<Data> {
        public boolean onQueryFinished(int progressCode, Data[] datas);
    }

    public interface DeleteCallback<Data> {
        public boolean onDeleteFinished(int progressCode, Data[] datas);
    }

    public interface AddCallback<Data> {
        public boolean onAddFinished(int progressCode, Data[] datas);
    }

    public interface UpdateCallback {
        public boolean onUpdateFinished();
    }

}

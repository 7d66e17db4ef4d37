/*
 * Runs download tasks with a cap on how many execute at once: five, unless a positive count is
 * given. addTask puts a new DownloadTask on the pending queue, and each scheduleTask call moves at
 * most one task from there into the running queue and executes it. Every task reports to one inner
 * listener, which forwards each event to the listener passed in the latest addTask call. On
 * finish, error or disconnect the inner listener removes the task from the running queue, and on
 * those events and on cancel it schedules the next pending task.
 */
package com.quavivik.download;

import com.quavivik.common.util.LogUtils;
import com.quavivik.download.model.DownloadTask;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadEngine {
	private static final String TAG = "DownloadEngine";

	private static final int DEFAULT_ACTIVE_TASK_COUNT = 5;

	/**
	 * The upper bound that scheduleTask compares with the running queue's size.
	 */
	private int mActiveTaskCount = DEFAULT_ACTIVE_TASK_COUNT;

	/**
	 * Replaced by each addTask call, so events for every task, including ones added earlier, go to
	 * the listener from the most recent call.
	 */
	private DownloadTask.DownloadTaskListener mDownloadTaskListener;

	/**
	 * Pending tasks in arrival order. ConcurrentLinkedQueue lets the loops below iterate while
	 * entries are being removed, without a ConcurrentModificationException.
	 */
	private Queue<DownloadTask> mPreDownloadTasks = new ConcurrentLinkedQueue<DownloadTask>();
	private Queue<DownloadTask> mDownloadingTasks = new ConcurrentLinkedQueue<DownloadTask>();

	public DownloadEngine() {

	}

	public DownloadEngine(int activeTaskCount) {
		setMaxRunningTask(activeTaskCount);
	}

	public void setMaxRunningTask(int count) {
		// Zero or negative counts are ignored. A new limit applies only at the next scheduleTask,
		// so lowering it stops no running task and raising it starts no extra task until one is
		// added or one ends.
		if (count > 0) {
			this.mActiveTaskCount = count;
		}
	}

	public void addTask(long taskId, String url, String storePath, long rangeOffset,
			DownloadTask.DownloadTaskListener downloadTaskListener) {
		// The listener is replaced before the duplicate check, so even a rejected call changes who
		// receives events.
		this.mDownloadTaskListener = downloadTaskListener;

		// A task id that is already pending or running is ignored, so repeating a call creates no
		// second task.
		if (isPreDownloadTask(taskId) || isDownloadingTask(taskId)) {
			return;
		}

		DownloadTask task = new DownloadTask(taskId, url, storePath, rangeOffset,
				mInnerDownloadTaskListener);
		mPreDownloadTasks.add(task);

		LogUtils.i("zhoulei", "addTask************");
		scheduleTask();

	}

	private void scheduleTask() {

		// Starts at most one task per call: with a limit of 5, four running and two pending, one
		// is started and the other waits for the next finish, error, disconnect or cancel.
		if (mDownloadingTasks.size() < mActiveTaskCount) {
			DownloadTask task = mPreDownloadTasks.poll();
			if (task != null) {
				mDownloadingTasks.add(task);
				task.execute();
			}
		}
	}

	public void cancelTask(long taskId) {
		// Removes a running task and cancels it, then drops the same id from the pending queue.
		// The cancel's onCanceled calls scheduleTask, which starts the next pending task.
		cancelDownloadingTask(taskId);
		cancelPreDownloadTask(taskId);
	}

	private void cancelDownloadingTask(long taskId) {

		DownloadTask task = findDownloadingTask(taskId);
		if (task != null) {
			// Taken out first, so the scheduleTask that onCanceled runs sees the freed slot.
			this.mDownloadingTasks.remove(task);
			task.cancel();
		}
	}

	private void cancelPreDownloadTask(long taskId) {
		DownloadTask task = findPreDownloadTask(taskId);
		if (task != null) {
			// A pending task was never executed by scheduleTask, so it is only removed here, not
			// cancelled.
			this.mPreDownloadTasks.remove(task);
		}
	}

	private boolean isPreDownloadTask(long taskId) {
		DownloadTask task = findPreDownloadTask(taskId);
		return task != null;
	}

	private boolean isDownloadingTask(long taskId) {
		DownloadTask task = findDownloadingTask(taskId);
		return task != null;
	}

	private DownloadTask findPreDownloadTask(long taskId) {
		for (DownloadTask task : mPreDownloadTasks) {
			// Returns the first match; the duplicate check in addTask keeps ids unique across both
			// queues.
			if (task.getTaskId() == taskId) {
				return task;
			}
		}

		return null;
	}

	private DownloadTask findDownloadingTask(long taskId) {
		for (DownloadTask task : mDownloadingTasks) {
			if (task.getTaskId() == taskId) {
				return task;
			}
		}

		return null;
	}

	public void shutDown() {

		// Pending tasks are cancelled as well, even though scheduleTask never started them;
		// afterwards both queues are emptied.
		for (DownloadTask task : mPreDownloadTasks) {
			task.cancel();
		}

		for (DownloadTask task : mDownloadingTasks) {
			task.cancel();
		}

		mPreDownloadTasks.clear();
		mDownloadingTasks.clear();
	}

	/**
	 * Each DownloadTask is built with this listener rather than the caller's, so the engine can
	 * update its queues around each event it passes on.
	 */
	private DownloadTask.DownloadTaskListener mInnerDownloadTaskListener = new DownloadTask.DownloadTaskListener() {

		@Override
		public void onError(long taskId, int httpStatus,int errorCode,
				String msg) {
			
			if (mDownloadTaskListener != null) {
				mDownloadTaskListener.onError(taskId, httpStatus, errorCode, msg);
			}

			// The failed task leaves the running queue before scheduleTask runs, so its slot
			// counts as free for the next pending task.
			cancelDownloadingTask(taskId);
			LogUtils.i("zhoulei", "onError************");
			scheduleTask();
		}

		@Override
		public void onProgress(long taskId, long downloadedSize,
				long totalContentSize) {

			if (mDownloadTaskListener != null) {
				mDownloadTaskListener.onProgress(taskId, downloadedSize,
						totalContentSize);
			}
		}

		@Override
		public void onCanceled(long taskId, long downloadedSize,
				long totalContentSize) {
			if (mDownloadTaskListener != null) {
				mDownloadTaskListener.onCanceled(taskId, downloadedSize,
						totalContentSize);
			}

			LogUtils.i("zhoulei", "onCanceled************");
			// cancelTask removes the task before cancelling it, so this call can fill the freed
			// slot.
			scheduleTask();
		}

		@Override
		public void onStart(long taskId, long downloadedSize,
				long totalContentSize) {
			
			if (mDownloadTaskListener != null) {
				mDownloadTaskListener.onStart(taskId, downloadedSize,
						totalContentSize);
			}
		}

		@Override
		public void onFinished(long taskId, long downloadedSize,
				long totalContentSize) {
			
			LogUtils.i(TAG, "onFinished:" + taskId + ":" + downloadedSize + ":" + totalContentSize);
			
			if (mDownloadTaskListener != null) {
				mDownloadTaskListener.onFinished(taskId, downloadedSize,
						totalContentSize);
			}

			// The finished task is taken out of the running queue first, so scheduleTask sees one
			// slot fewer in use.
			cancelDownloadingTask(taskId);
			LogUtils.i("zhoulei", "onFinished************");
			scheduleTask();
		}

		@Override
		public void onConnectStart(long taskId) {
			if (mDownloadTaskListener != null) {
				mDownloadTaskListener.onConnectStart(taskId);
			}
		}

		@Override
		public void onDisconnected(long taskId) {
			
			if (mDownloadTaskListener != null) {
				mDownloadTaskListener.onDisconnected(taskId);
			}

			// A disconnected task gives up its slot the same way as a failed one.
			cancelDownloadingTask(taskId);
			LogUtils.i("zhoulei", "onDisConnected************");
			scheduleTask();
		}
	};
}

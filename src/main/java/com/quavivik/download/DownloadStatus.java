package com.quavivik.download;

/**
 * Status numbers of a download task, as kept in downloads.task_status and reported to observers.
 * Paused, error and complete are the final states: a task that reaches one of them has stopped.
 */
public class DownloadStatus {

	public static final int STATUS_PENDING = 190;

	public static final int STATUS_RUNNING = 192;

	/**
	 * A task is active only while pending or running; paused, error and complete all end it.
	 */
	public static final int STATUS_PAUSED = 193;

	public static final int STATUS_ERROR = 196;

	public static final int STATUS_COMPLETE = 197;

	/**
	 * Set on the items handed to a delete callback; their rows are gone.
	 */
	public static final int STATUS_REMOVED = 204;
}

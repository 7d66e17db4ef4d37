/*
 * Runs Task objects and plain Runnables on a cached thread pool, so independent jobs may run at
 * the same time. asRunnable turns a task into one Runnable: it calls onDoInBackground with the
 * task's input on the pool thread, then posts onPostExecuteForeground with that output to a
 * Handler on the main looper. SequenceTaskScheduler reuses the same wrapper on its single thread.
 * The Handler is built lazily, once, under the class lock.
 */
package com.quavivik.common.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a background pool. A task's onPostExecuteForeground is delivered on the main
 * thread.
 */
public class TaskScheduler {

    /**
     * A cached pool adds a thread for each concurrent job and reuses idle ones, so tasks given
     * here have no order among themselves.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    private static Handler sMainHandler;

    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }

    public static <I, O> void execute(com.quavivik.common.concurrent.Task<I, O> task) {
        sExecutor.execute(asRunnable(task));
    }

    /**
     * The background step, then the foreground step posted to the main thread.
     */
    static <I, O> Runnable asRunnable(final com.quavivik.common.concurrent.Task<I, O> task) {
        return new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread; the output is final so the posted Runnable can carry it
                // to the main thread.
                final O output = task.onDoInBackground(task.mInput);
                mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        task.onPostExecuteForeground(output);
                    }
                });
            }
        };
    }

    /**
     * Synchronized so two pool threads reaching this at once cannot each create a Handler.
     */
    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    public static abstract class Task<I, O> extends com.quavivik.common.concurrent.Task<I, O> {

        public Task(I input) {
            super(input);
        }
    }
}

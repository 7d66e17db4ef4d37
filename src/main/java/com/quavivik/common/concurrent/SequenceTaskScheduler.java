package com.quavivik.common.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work one item at a time, in the order given, on a single background thread. A task's
 * onPostExecuteForeground is delivered on the main thread.
 */
public class SequenceTaskScheduler {

    /**
     * One thread for the process, so tasks never overlap and run in the order they were submitted.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }

    public static <I, O> void execute(com.quavivik.common.concurrent.Task<I, O> task) {
        sExecutor.execute(TaskScheduler.asRunnable(task));
    }

    /**
     * Adds nothing to the common Task; a task of either subclass runs on either scheduler.
     */
    public static abstract class SequenceTask<I, O> extends com.quavivik.common.concurrent.Task<I, O> {

        public SequenceTask(I input) {
            super(input);
        }
    }
}

/*
 * Checks the two background schedulers under Robolectric. With TaskScheduler, onDoInBackground
 * runs off the main thread and its result reaches onPostExecuteForeground on the main thread. With
 * SequenceTaskScheduler, queued work runs one item at a time, in submission order, on a single
 * thread. Await.until idles the paused main looper so the foreground callbacks get a chance to
 * run.
 */
package com.quavivik.common.concurrent;

import android.os.Looper;

import com.quavivik.common.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {

    @Test
    public void taskWorksInTheBackgroundAndAnswersOnTheMainThread() throws Exception {
        final Thread[] threads = new Thread[2];
        final List<Integer> results = new ArrayList<Integer>();
        // The constructor argument 20 becomes the input of onDoInBackground, which returns 21.
        TaskScheduler.execute(new TaskScheduler.Task<Integer, Integer>(20) {
            @Override
            protected Integer onDoInBackground(Integer input) {
                threads[0] = Thread.currentThread();
                return input + 1;
            }

            @Override
            protected void onPostExecuteForeground(Integer output) {
                threads[1] = Thread.currentThread();
                results.add(output);
            }
        });
        // The main looper advances only while it is idled, so the foreground result can appear
        // only inside Await.until.
        Await.until(() -> !results.isEmpty());
        assertEquals(21, (int) results.get(0));
        assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
        assertSame(Looper.getMainLooper().getThread(), threads[1]);
    }

    @Test
    public void sequenceRunsOneAtATimeInOrder() throws Exception {
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        final Set<Thread> threads = Collections.synchronizedSet(new HashSet<Thread>());
        for (int i = 0; i < 30; i++) {
            final int n = i;
            SequenceTaskScheduler.execute(() -> {
                threads.add(Thread.currentThread());
                order.add(n);
            });
        }
        final List<Integer> done = new ArrayList<Integer>();
        // This task is submitted last, so it sees order.size() equal to 30 only if all thirty
        // earlier runnables finished before it started.
        SequenceTaskScheduler.execute(new SequenceTaskScheduler.SequenceTask<Void, Integer>(null) {
            @Override
            protected Integer onDoInBackground(Void input) {
                return order.size();
            }

            @Override
            protected void onPostExecuteForeground(Integer size) {
                done.add(size);
            }
        });
        Await.until(() -> !done.isEmpty());
        assertEquals(30, (int) done.get(0));
        for (int i = 0; i < 30; i++) {
            assertEquals(i, (int) order.get(i));
        }
        // A single entry in the set shows that all thirty runnables ran on one worker thread.
        assertEquals(1, threads.size());
    }
}

/*
 * Drives DownloadManager end to end against LocalFileServer. It covers add, completion and query,
 * pause and resume with a ranged request, servers that ignore Range or send no length, a dropped
 * connection, and a new manager resuming a closed one's task. It also covers deletion, the
 * running-task limit and failures. A shared observer appends each write, progress and status
 * callback to lists, and waitFor idles the main looper until an expected entry appears.
 */
package com.quavivik.download;

import static com.quavivik.download.LocalFileServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.quavivik.common.db.Condition;
import com.quavivik.common.db.QueryParameter;
import com.quavivik.common.db.operator.OperatorFactory;
import com.quavivik.download.model.DownloadInfo;
import com.quavivik.framework.app.RunTimeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * Holds copies of each status callback's DownloadInfo, so every entry keeps the status, error
     * code and byte count seen at that callback even if the passed object changes later.
     */
    private final List<DownloadInfo> mStatuses = new CopyOnWriteArrayList<DownloadInfo>();
    private final List<Long> mWritten = new CopyOnWriteArrayList<Long>();
    private final List<Long> mProgress = new CopyOnWriteArrayList<Long>();
    private LocalFileServer mServer;
    private DownloadManager mManager;

    /**
     * Each test gets a new server and registers the shared observer on the manager, and tearDown
     * closes both.
     */
    @Before
    public void setUp() throws Exception {
        RunTimeManager.instance().init(RuntimeEnvironment.getApplication(), "1.0", "test");
        mServer = new LocalFileServer();
        mManager = DownloadManager.instance();
        mManager.registerDownloadObserver(mObserver);
    }

    private final DownloadObserver mObserver = new DownloadObserver() {
            @Override
            public void onWriteFile(long downloadId, long receivedBytes, long totalBytes) {
                mWritten.add(receivedBytes);
            }

            @Override
            public void onDownloadProgress(DownloadInfo[] infos) {
                mProgress.add(infos[0].getDownloadedBytes());
            }

            @Override
            public void onUpdateDownloadStatus(DownloadInfo info) {
                DownloadInfo copy = new DownloadInfo(info.getId());
                copy.setStatus(info.getStatus());
                copy.setErrorCode(info.getErrorCode());
                copy.setDownloadedBytes(info.getDownloadedBytes());
                mStatuses.add(copy);
            }
        };

    @After
    public void tearDown() {
        mManager.close();
        mServer.stop();
    }

    /**
     * Seeding Random with the size gives the same content for the same size, so a finished file
     * can be compared byte for byte with its source.
     */
    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    /**
     * Puts the data on the server, adds a task whose target lies in the app files dir, and waits
     * for the add callback. The test requires progress code 0 and a positive id written back into
     * info.
     */
    private DownloadInfo add(String name, byte[] data) throws Exception {
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), name).getPath();
        final DownloadInfo info = new DownloadInfo("tag_" + name, mServer.put(name, data), path, name, "application/zip");
        // Starts at -1 so the wait can tell when the callback has run, since any reported code of
        // 0 or more ends it.
        final int[] code = {-1};
        mManager.add(new AbsDownloadManager.AddCallback<DownloadInfo>() {
            @Override
            public boolean onAddFinished(int progressCode, DownloadInfo[] datas) {
                code[0] = progressCode;
                return true;
            }
        }, info);
        waitFor("add", () -> code[0] >= 0);
        assertEquals(0, code[0]);
        assertTrue(info.getId() > 0);
        return info;
    }

    /**
     * Scans every recorded status rather than only the latest, so a status that was passed before
     * this call still counts; the last matching copy is returned.
     */
    private DownloadInfo waitForStatus(final long id, final int status) throws Exception {
        final DownloadInfo[] found = new DownloadInfo[1];
        waitFor("status " + status, () -> {
            for (DownloadInfo info : mStatuses) {
                if (info.getId() == id && info.getStatus() == status) {
                    found[0] = info;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Queries with a single column equality and waits for the callback; a null datas would keep
     * the wait going until it times out.
     */
    private DownloadInfo[] query(String column, Object value) throws Exception {
        final DownloadInfo[][] result = new DownloadInfo[1][];
        mManager.query(new QueryParameter().setCondition(new Condition().add(column, OperatorFactory.equal(), value)),
                new AbsDownloadManager.QueryCallback<DownloadInfo>() {
                    @Override
                    public boolean onQueryFinished(int progressCode, DownloadInfo[] datas) {
                        result[0] = datas;
                        return true;
                    }
                });
        waitFor("query", () -> result[0] != null);
        return result[0];
    }

    @Test
    public void addDownloadsWithProgressToCompleteAndQueryFindsIt() throws Exception {
        byte[] data = bytes(100000);
        DownloadInfo info = add("a.zip", data);

        waitForStatus(info.getId(), DownloadStatus.STATUS_COMPLETE);
        assertArrayEquals(data, Files.readAllBytes(new File(info.getPath()).toPath()));
        assertFalse(mWritten.isEmpty());
        waitFor("progress", () -> !mProgress.isEmpty());

        DownloadInfo[] rows = query("task_id", "tag_a.zip");
        assertEquals(1, rows.length);
        assertEquals(DownloadStatus.STATUS_COMPLETE, rows[0].getStatus());
        assertEquals(data.length, rows[0].getDownloadedBytes());
        assertEquals(data.length, rows[0].getTotalSize());
    }

    @Test
    public void pauseAndResumeContinueFromTheBytesOnDisk() throws Exception {
        byte[] data = bytes(65536);
        // The first response stalls after 16384 bytes, so the pause lands while part of the file
        // is already on disk.
        mServer.holdAfter(16384);
        DownloadInfo info = add("b.zip", data);
        waitFor("first bytes", () -> !mWritten.isEmpty());

        mManager.pause(info.getId());
        waitForStatus(info.getId(), DownloadStatus.STATUS_PAUSED);
        // The held response is let go only after the paused status has been recorded.
        mServer.release();

        mManager.resume(info.getId());
        waitForStatus(info.getId(), DownloadStatus.STATUS_COMPLETE);
        assertArrayEquals(data, Files.readAllBytes(new File(info.getPath()).toPath()));
        // the file is whole only if the second request asked for exactly the bytes it lacked
        assertEquals(2, mServer.ranges.size());
        // The second request's start must fall strictly inside the file, above 0 so it is not a
        // restart and below 65536.
        assertTrue(mServer.rangeStart(1) > 0 && mServer.rangeStart(1) < data.length);
    }

    @Test
    public void aServerThatIgnoresTheRangeGivesTheWholeFileAgain() throws Exception {
        byte[] data = bytes(40000);
        // Here the ranged request gets 200 and the full file, yet the finished file must still
        // equal the source, so the partial bytes cannot simply be kept and appended to.
        mServer.ignoreRange = true;
        mServer.holdAfter(8192);
        DownloadInfo info = add("i.zip", data);
        waitFor("first bytes", () -> !mWritten.isEmpty());
        mManager.pause(info.getId());
        waitForStatus(info.getId(), DownloadStatus.STATUS_PAUSED);
        mServer.release();

        mManager.resume(info.getId());
        waitForStatus(info.getId(), DownloadStatus.STATUS_COMPLETE);
        assertArrayEquals(data, Files.readAllBytes(new File(info.getPath()).toPath()));
    }

    @Test
    public void aBodyOfUnknownLengthCompletesAlsoAfterADroppedConnection() throws Exception {
        // With chunked set the server sends no Content-Length, and the completed status must still
        // carry the real byte count of 30000.
        mServer.chunked = true;
        byte[] data = bytes(30000);
        DownloadInfo whole = add("g.zip", data);
        assertEquals(data.length, waitForStatus(whole.getId(), DownloadStatus.STATUS_COMPLETE).getDownloadedBytes());
        assertArrayEquals(data, Files.readAllBytes(new File(whole.getPath()).toPath()));

        // loopj retries the dropped request, which asks for the bytes after those on disk
        mServer.holdAfter(8192);
        // mWritten already holds entries from g.zip, so the wait compares against its size instead
        // of checking for emptiness.
        int written = mWritten.size();
        DownloadInfo dropped = add("h.zip", data);
        waitFor("first bytes", () -> mWritten.size() > written);
        mServer.drop();
        waitForStatus(dropped.getId(), DownloadStatus.STATUS_COMPLETE);
        assertArrayEquals(data, Files.readAllBytes(new File(dropped.getPath()).toPath()));
    }

    @Test
    public void aNewManagerResumesWhereTheClosedOneStopped() throws Exception {
        byte[] data = bytes(50000);
        mServer.holdAfter(8192);
        DownloadInfo info = add("f.zip", data);
        waitFor("first bytes", () -> !mWritten.isEmpty());
        // Closing the manager mid-download must leave enough state for a new instance to resume
        // with a ranged request.
        mManager.close();
        mServer.release();

        // instance() after close() must return a working manager, and the observer has to be
        // registered again.
        mManager = DownloadManager.instance();
        mManager.registerDownloadObserver(mObserver);
        mManager.resume(info.getId());
        waitForStatus(info.getId(), DownloadStatus.STATUS_COMPLETE);
        assertArrayEquals(data, Files.readAllBytes(new File(info.getPath()).toPath()));
        assertEquals(2, mServer.ranges.size());
        assertTrue(mServer.rangeStart(1) > 0 && mServer.rangeStart(1) < data.length);
    }

    @Test
    public void closingTheHelperOfAnExistingDatabaseReleasesItsConnection() {
        // The first helper creates the database file, so the second opens an existing one, and
        // closing it must close the database it handed out.
        new DownloadDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().close();
        DownloadDBHelper helper = new DownloadDBHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getReadableDatabase();
        helper.close();
        assertFalse(db.isOpen());
    }

    @Test
    public void deleteRemovesTheRowAndTheFile() throws Exception {
        DownloadInfo info = add("c.zip", bytes(1000));
        waitForStatus(info.getId(), DownloadStatus.STATUS_COMPLETE);

        final DownloadInfo[][] deleted = new DownloadInfo[1][];
        mManager.delete(info.getId(), new AbsDownloadManager.DeleteCallback<DownloadInfo>() {
            @Override
            public boolean onDeleteFinished(int progressCode, DownloadInfo[] datas) {
                deleted[0] = datas;
                return true;
            }
        });
        waitFor("delete", () -> deleted[0] != null);
        // The delete callback reports STATUS_REMOVED, after which the file and the row must both
        // be gone.
        assertEquals(DownloadStatus.STATUS_REMOVED, deleted[0][0].getStatus());
        assertFalse(new File(info.getPath()).exists());
        assertEquals(0, query("_id", info.getId()).length);
    }

    @Test
    public void pausingTheRunningTaskStartsTheNextQueuedOne() throws Exception {
        // With one running slot and the first task held after 4096 bytes, the second add must stay
        // pending and send no request.
        mManager.setMaxRunningTask(1);
        mServer.holdAfter(4096);
        DownloadInfo first = add("d.zip", bytes(20000));
        waitFor("first bytes", () -> !mWritten.isEmpty());
        DownloadInfo second = add("e.zip", bytes(3000));
        assertEquals(1, mServer.ranges.size());
        assertEquals(DownloadStatus.STATUS_PENDING, query("_id", second.getId())[0].getStatus());

        // Pausing the first task frees the slot; e.zip is 3000 bytes, below the 4096 hold, so it
        // is served whole once started.
        mManager.pause(first.getId());
        waitForStatus(first.getId(), DownloadStatus.STATUS_PAUSED);
        mServer.release();
        waitForStatus(second.getId(), DownloadStatus.STATUS_COMPLETE);
    }

    @Test
    public void failuresEndInTheErrorStatus() throws Exception {
        // none.zip is never put on the server, so the request gets a 404 with a nine-byte body.
        DownloadInfo missing = new DownloadInfo("tag_x", mServer.url("none.zip"),
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "x.zip").getPath(), "x", "application/zip");
        mManager.add(null, missing);
        waitFor("id", () -> missing.getId() > 0);
        assertTrue(waitForStatus(missing.getId(), DownloadStatus.STATUS_ERROR).getErrorCode() != 0);
        // the server's error page is not the file
        assertEquals(0, new File(missing.getPath()).length());

        // No task has id 9999, and resuming it must still report STATUS_ERROR through the
        // observer.
        mManager.resume(9999);
        waitForStatus(9999, DownloadStatus.STATUS_ERROR);
    }
}

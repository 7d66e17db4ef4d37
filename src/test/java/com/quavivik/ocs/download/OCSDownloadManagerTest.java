/*
 * Exercises OCSDownloadManager against a LocalFileServer that serves lesson zips. setUp does the
 * Application's share: it mounts external storage, initialises the runtime, loads OCSRunTime,
 * points the manager at a lessons folder and checks that lesson 11 of class 7 has no record. The
 * add helper queues one lesson of class 7 and waits for its callback; waitForStatus and queryTasks
 * poll the manager's records and DownloadManager's tasks. Each served lesson zip ends at
 * STATUS_DECODE_ERROR after TrunkFileUtils refuses it. The tests cover the queue's slots, pause
 * and resume, offline adds, parcels, delete and user changes.
 */
package com.quavivik.ocs.download;

import static com.quavivik.download.LocalFileServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import com.quavivik.OCSRunTime;
import com.quavivik.common.db.Condition;
import com.quavivik.common.db.QueryParameter;
import com.quavivik.common.db.operator.OperatorFactory;
import com.quavivik.download.AbsDownloadManager;
import com.quavivik.download.DownloadManager;
import com.quavivik.download.LocalFileServer;
import com.quavivik.download.model.DownloadInfo;
import com.quavivik.framework.app.RunTimeManager;
import com.quavivik.trunk.TrunkFileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class OCSDownloadManagerTest {
    private Application mApp;
    private LocalFileServer mServer;
    private OCSDownloadManager mManager;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the Application's part: the runtime, then the download module's runtime
        RunTimeManager.instance().init(mApp, "1.0", "test");
        RunTimeManager.instance().load(OCSRunTime.class, OCSRunTime.instance());
        mServer = new LocalFileServer();
        mManager = OCSDownloadManager.instance();
        // Downloads land under files/lessons in class/lesson folders, for example 7/11.
        mManager.setDownloadDir(new File(mApp.getFilesDir(), "lessons").getPath());
        assertNull(mManager.syncQuery(7, 11));
    }

    @After
    public void tearDown() {
        // The manager is closed before the file server stops.
        mManager.close();
        mServer.stop();
    }

    private void add(long lessonId, byte[] zip) throws Exception {
        // -1 means no callback yet. The one-element array lets the anonymous callback write the
        // code, and a normal add must report 0.
        final int[] code = {-1};
        String name = "lesson/" + lessonId + ".zip";
        // With zip null the URL is made without put, so the server has nothing there and that
        // download fails (lesson 10 below). put stores the bytes and returns their URL.
        mManager.add(zip == null ? mServer.url(name) : mServer.put(name, zip), new ClassInfo(7, "Class", "key"),
                new LessonInfo(lessonId, "Lesson " + lessonId, (int) lessonId), 0,
                new AbsDownloadManager.AddCallback<OCSDownloadInfo>() {
                    @Override
                    public boolean onAddFinished(int progressCode, OCSDownloadInfo[] datas) {
                        code[0] = progressCode;
                        return true;
                    }
                });
        // The callback may run after add returns, so the result is polled, not read at once.
        waitFor("add", () -> code[0] >= 0);
        assertEquals(0, code[0]);
    }

    private OCSDownloadInfo waitForStatus(final long lessonId, final int status) throws Exception {
        waitFor("status " + status, () -> {
            // syncQuery returns null until the record exists, hence the null check.
            OCSDownloadInfo info = mManager.syncQuery(7, lessonId);
            return info != null && info.getDownloadStatus() == status;
        });
        return mManager.syncQuery(7, lessonId);
    }

    private DownloadInfo[] queryTasks(String tag) throws Exception {
        final DownloadInfo[][] result = new DownloadInfo[1][];
        // Tasks are matched on task_id; the tag used below, "7_11", joins the class and lesson
        // ids.
        DownloadManager.instance().query(new QueryParameter().setCondition(new Condition()
                .add("task_id", OperatorFactory.equal(), tag)), new AbsDownloadManager.QueryCallback<DownloadInfo>() {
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
    public void lessonsDownloadUnzipAndStopAtTheRefusedDecodeOneAfterAnother() throws Exception {
        // Lesson 10 has no bytes on the server, so its download fails; 11 and 12 are real zips.
        add(10, null);
        add(11, ZipHelperTest.lessonZip(3, 5000));
        add(12, ZipHelperTest.lessonZip(5, 5000));

        OCSDownloadInfo info = waitForStatus(11, OCSDownloadStatus.STATUS_DECODE_ERROR);
        // The code TrunkFileUtils gives for lesson 11 must be a refusal and must equal the error
        // code stored on the record.
        int refusal = TrunkFileUtils.checkPermission(mApp, 11, "0", "");
        assertNotEquals(TrunkFileUtils.CODE_SUCCESS, refusal);
        assertEquals(refusal, info.getErrorCode());
        // The zip was saved in 7/11 and unpacked, since index.xml and index.dat exist, but the
        // media file was never produced after the refusal.
        File folder = new File(mManager.getDownloadDir(), "7/11");
        assertEquals(new File(folder, "11.zip").getPath(), info.getFilePath());
        assertTrue(new File(folder, "index.xml").exists());
        assertTrue(new File(folder, "index.dat").exists());
        assertFalse(new File(folder, OCSDownloadManager.TARGET_MEDIA_NAME).exists());
        // one slot: the missing package's failure (196) freed it for 11, and 11's 306 for 12
        assertEquals(196, mManager.syncQuery(7, 10).getDownloadStatus());
        waitForStatus(12, OCSDownloadStatus.STATUS_DECODE_ERROR);
    }

    @Test
    public void withTwoRunningTasksTheNextLessonStartsBesideTheFirst() throws Exception {
        // Two slots, and the server stalls each response after 4096 bytes. Lesson 11's 20000-size
        // zip therefore stays held while 12's small one can finish beside it.
        mManager.setMaxRunningTask(2);
        mServer.holdAfter(4096);
        add(11, ZipHelperTest.lessonZip(3, 20000));
        add(12, ZipHelperTest.lessonZip(3, 1000));

        waitForStatus(12, OCSDownloadStatus.STATUS_DECODE_ERROR);
        // 11 still shows 192, the status the first progress callback reports in the pause test,
        // while 12 has already ended.
        assertEquals(192, mManager.syncQuery(7, 11).getDownloadStatus());
        // Releasing the hold lets 11 complete.
        mServer.release();
        waitForStatus(11, OCSDownloadStatus.STATUS_DECODE_ERROR);
        // each lesson was fetched once
        assertEquals(2, mServer.ranges.size());
    }

    @Test
    public void aRecordPassedInAParcelKeepsItsLessonFields() {
        OCSDownloadInfo info = new OCSDownloadInfo();
        info.setLessonCategory("listening");
        info.setIsStudy(1);
        info.setIsDraft(1);
        info.setMediaType(5);
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        OCSDownloadInfo copy = OCSDownloadInfo.CREATOR.createFromParcel(parcel);
        assertEquals("listening", copy.getLessonCategory());
        assertEquals(1, copy.getIsStudy());
        assertEquals(1, copy.getIsDraft());
        assertEquals(5, copy.getMediaType());
        parcel.recycle();
    }

    @Test
    public void aLessonAddedOfflineIsStoredPausedAndResumesOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept so it can be restored later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        network.setActiveNetworkInfo(null);
        final int[] code = {-1};
        mManager.add(mServer.put("lesson/11.zip", ZipHelperTest.lessonZip(3, 1000)), new ClassInfo(7, "Class", "key"),
                new LessonInfo(11, "Lesson 11", 11), 0, (progressCode, datas) -> (code[0] = progressCode) >= 0);
        // Offline, add reports 13 instead of 0, and the record is stored as 193, the status
        // pauseSmartly also leads to.
        waitFor("add", () -> code[0] == 13);
        assertEquals(193, mManager.syncQuery(7, 11).getDownloadStatus());

        network.setActiveNetworkInfo(online);
        // Once the network is back, resumeSmartly runs the stored record to the decode refusal.
        mManager.resumeSmartly(mManager.syncQuery(7, 11));
        waitForStatus(11, OCSDownloadStatus.STATUS_DECODE_ERROR);
    }

    @Test
    public void pauseSmartlyAndResumeSmartlyContinueTheDownload() throws Exception {
        // Copy-on-write because progress callbacks may come from another thread; only each batch's
        // first record is kept.
        final List<OCSDownloadInfo> progress = new CopyOnWriteArrayList<OCSDownloadInfo>();
        mManager.registerDownloadObserver(new OCSDownloadObserver() {
            @Override
            public void onDownloadProgress(OCSDownloadInfo[] datas) {
                progress.add(datas[0]);
            }

            @Override
            public void onUpdateDownloadStatus(OCSDownloadInfo data) {
            }
        });
        // The hold keeps lesson 11 mid-download so the pause can catch it.
        mServer.holdAfter(4096);
        add(11, ZipHelperTest.lessonZip(3, 20000));
        waitFor("progress", () -> !progress.isEmpty());
        OCSDownloadInfo running = progress.get(0);
        assertEquals(192, running.getDownloadStatus());

        mManager.pauseSmartly(running);
        OCSDownloadInfo paused = waitForStatus(11, 193);
        // The pause happened before the end: downloaded size is below file size.
        assertTrue(paused.getDownloadedSize() < paused.getFileSize());
        mServer.release();

        mManager.resumeSmartly(paused);
        waitForStatus(11, OCSDownloadStatus.STATUS_DECODE_ERROR);
        // The second request starts past byte 0, so resume continued the file rather than
        // restarting it.
        assertEquals(2, mServer.ranges.size());
        assertTrue(mServer.rangeStart(1) > 0);
    }

    @Test
    public void deleteByClassAndLessonRemovesTheLessonAndItsTask() throws Exception {
        add(11, ZipHelperTest.lessonZip(3, 1000));
        waitForStatus(11, OCSDownloadStatus.STATUS_DECODE_ERROR);

        // delete by class and lesson returns the count removed, 1 here.
        assertEquals(1, mManager.delete(7, 11));
        assertNull(mManager.syncQuery(7, 11));
        // The task disappears from DownloadManager later than the record, so the test polls.
        waitFor("task deleted", () -> queryTasks("7_11").length == 0);
    }

    @Test
    public void changeUserHandsTheDefaultUsersLessonsToTheNewUser() throws Exception {
        add(11, ZipHelperTest.lessonZip(3, 1000));
        waitForStatus(11, OCSDownloadStatus.STATUS_DECODE_ERROR);

        // The lesson was added under the user setUp leaves in place; switching to "42" must move
        // the record to that user.
        OCSRunTime.instance().onUserChanged("42", "token");
        waitFor("moved", () -> "42".equals(mManager.syncQuery(7, 11).getUserId()));
        // The runtime is shared, so the user is switched back to "0" for the tests that follow.
        OCSRunTime.instance().onUserChanged("0", "");
    }

    @Test
    public void aLessonSharedByTwoUsersKeepsItsFilesWhenOneDeletesIt() throws Exception {
        OCSRunTime.instance().onUserChanged("5", "t5");
        add(11, ZipHelperTest.lessonZip(3, 1000));
        OCSDownloadInfo first = waitForStatus(11, OCSDownloadStatus.STATUS_DECODE_ERROR);

        OCSRunTime.instance().onUserChanged("6", "t6");
        // The second add under user 6 reuses the first download: same downloadId, record now user
        // 6, and still one range on the server.
        add(11, ZipHelperTest.lessonZip(3, 1000));
        waitFor("shared", () -> {
            OCSDownloadInfo info = mManager.syncQuery(7, 11);
            return "6".equals(info.getUserId()) && info.getDownloadId() == first.getDownloadId()
                    && info.getDownloadStatus() == OCSDownloadStatus.STATUS_DECODE_ERROR;
        });
        assertEquals(1, mServer.ranges.size());

        final boolean[] deleted = {false};
        mManager.delete(mManager.syncQuery(7, 11).getId(), new AbsDownloadManager.DeleteCallback<OCSDownloadInfo>() {
            @Override
            public boolean onDeleteFinished(int progressCode, OCSDownloadInfo[] datas) {
                deleted[0] = true;
                return true;
            }
        });
        waitFor("delete", () -> deleted[0]);
        File index = new File(mManager.getDownloadDir(), "7/11/index.xml");
        // For 300 ms the test keeps idling the main looper and checks index.xml each time. Any
        // file deletion posted to the looper would run here, so the files must outlive the delete
        // while user 5 still has the lesson.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(index.exists());
            Thread.sleep(5);
        }
        // The shared task also remains after one user's delete.
        assertEquals(1, queryTasks("7_11").length);
        OCSRunTime.instance().onUserChanged("0", "");
    }
}

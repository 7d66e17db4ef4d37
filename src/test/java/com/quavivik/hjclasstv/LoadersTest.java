/*
 * Runs each loader against the local class server and collects results through a registered
 * listener. load() starts the loader once per wanted result and waits for each delivery in turn.
 * The tests cover free classes, my classes by token, and a refused token with the error it leaves
 * in API. They also cover lessons merged with a download already stored on the device, and update
 * info.
 */
package com.quavivik.hjclasstv;

import android.content.Context;
import android.content.Loader;

import com.quavivik.common.Await;
import com.quavivik.hjclasstv.api.API;
import com.quavivik.hjclasstv.api.DataMyClass;
import com.quavivik.hjclasstv.api.DataUpdate;
import com.quavivik.hjclasstv.loader.FreeClassLoader;
import com.quavivik.hjclasstv.loader.FreeLessonLoader;
import com.quavivik.hjclasstv.loader.LessonLoader;
import com.quavivik.hjclasstv.loader.MyClassLoader;
import com.quavivik.hjclasstv.loader.UpdateLoader;
import com.quavivik.ocs.download.ClassInfo;
import com.quavivik.ocs.download.LessonInfo;
import com.quavivik.ocs.download.OCSDownloadDBHelper;
import com.quavivik.ocs.download.OCSDownloadInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import classserver.ClassServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The loaders against the class server stand-in, delivered the way MainActivity listens to them. */
@RunWith(RobolectricTestRunner.class)
public class LoadersTest {
    private ClassServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // The data directory is served as is, without testData's extra classes, so class 201 has
        // two lessons and there are two free classes.
        server = AppHost.INSTANCE.serve(new File("stubs/classserver/data"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the loader and returns every result it delivers until the given count has come. */
    @SuppressWarnings("unchecked")
    private static <T> List<T> load(Loader<T> loader, int starts) throws Exception {
        final List<T> results = new ArrayList<T>();
        final int[] delivered = {0};
        // delivered is a one-element array so the lambda can increment it.
        loader.registerListener(0, (l, data) -> {
            results.add(data);
            delivered[0]++;
        });
        // Each start waits for its own delivery before the next, so with starts = 2 the list holds
        // exactly two results in order.
        for (int i = 0; i < starts; i++) {
            final int want = i + 1;
            loader.startLoading();
            Await.until(() -> delivered[0] >= want);
        }
        return results;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void freeClassesLoadOnEveryStart() throws Exception {
        // Two starts show the loader delivers again on every start and not only once; the second
        // result is the one checked.
        List<List<DataMyClass>> results = load(new FreeClassLoader(ctx), 2);
        assertEquals(2, results.size());
        List<DataMyClass> list = results.get(1);
        assertEquals(2, list.size());
        assertEquals("Free Korean Taster", list.get(0).getClass_name());
        assertEquals(2, list.get(0).getTotal_lesson_num());
        assertTrue(list.get(0).isFree());
        assertTrue(list.get(1).getClass_big_icon_url().endsWith("/files/icons/class202.png"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void myClassesByTokenAndRefusedToken() throws Exception {
        MyClassLoader loader = new MyClassLoader(ctx);
        loader.setToken("token-1002");
        List<DataMyClass> mine = (List<DataMyClass>) load(loader, 1).get(0);
        assertEquals(1, mine.size());
        assertEquals(102L, mine.get(0).getClass_id());
        // LAST_ERROR is 0 after an accepted token; with an unknown token the loader delivers null
        // and LAST_ERROR holds the server's refused status.
        assertEquals(0, API.INSTANCE.getLAST_ERROR());

        MyClassLoader refused = new MyClassLoader(ctx);
        refused.setToken("token-unknown");
        assertNull(load(refused, 1).get(0));
        assertEquals(ClassServer.STATUS_TOKEN_REFUSED, API.INSTANCE.getLAST_ERROR());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void lessonsOfMyAndFreeClassWithLocalState() throws Exception {
        // a lesson already downloaded on this TV
        OCSDownloadInfo local = new OCSDownloadInfo("http://127.0.0.1/x.zip", "0",
                new ClassInfo(101, "Japanese for Beginners", "key101"), new LessonInfo(10102, "Numbers", 0), 0);
        // The file must exist at the path the record points to; the loader then reports the
        // record's status 305 and file path for lesson 10102.
        File lesson = new File(ctx.getFilesDir(), "class_download_path/10102.zip");
        lesson.getParentFile().mkdirs();
        lesson.createNewFile();
        OCSDownloadDBHelper db = new OCSDownloadDBHelper(ctx);
        // The record returned by add is the one updated below, not the one built above.
        local = db.add(local);
        local.setFilePath(lesson.getPath());
        local.setDownloadStatus(305);
        db.update(local);

        LessonLoader mine = new LessonLoader(ctx);
        mine.setToken("token-1001");
        mine.setClassId(101);
        mine.setClassName("Japanese for Beginners");
        List<OCSDownloadInfo> lessons = (List<OCSDownloadInfo>) load(mine, 1).get(0);
        assertEquals(3, lessons.size());
        // Lessons come in server order: the first, with no local record, has status 0; the second
        // takes the local 305 and path; the third is locked and carries the class key and a URL
        // under /files/lessons.
        assertEquals(0, lessons.get(0).getDownloadStatus());
        assertEquals(305, lessons.get(1).getDownloadStatus());
        assertEquals(lesson.getPath(), lessons.get(1).getFilePath());
        assertEquals(1, lessons.get(2).getIsLock());
        assertEquals("key101", lessons.get(2).getClassKey());
        assertTrue(lessons.get(2).getDownloadUrl().endsWith("/files/lessons/10103.zip"));

        FreeLessonLoader free = new FreeLessonLoader(ctx);
        free.setClassId(201);
        free.setClassName("Free Korean Taster");
        List<OCSDownloadInfo> freeLessons = (List<OCSDownloadInfo>) load(free, 1).get(0);
        // No token is set for free lessons; class 201 has two, the second of them unlocked.
        assertEquals(2, freeLessons.size());
        assertEquals("Hello", freeLessons.get(1).getLessonName());
        assertEquals(0, freeLessons.get(1).getIsLock());
        // Resets the runtime and download manager this test brought up, since they outlive the
        // test's application.
        AppState.reset();
    }

    @Test
    public void updateInfo() throws Exception {
        // A single start yields version 2 with its title and an APK URL under /files/update.
        DataUpdate update = load(new UpdateLoader(ctx), 1).get(0);
        assertEquals(2, update.getVer());
        assertEquals("New version 2", update.getTitle());
        assertTrue(update.getUrl().endsWith("/files/update/hjclasstv-2.apk"));
    }
}

package com.quavivik.hjclasstv;

import android.content.Context;
import android.os.Environment;

import com.quavivik.hjclasstv.api.API;
import com.quavivik.hjclasstv.api.DataLocalUser;
import com.quavivik.hjclasstv.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import classserver.ClassServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: the saved user, the storage warnings, the API's error codes. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * MB is long, so products like 4000 * MB are computed in long.
     */
    private static final long MB = 1024 * 1024;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void savedUserRestoresAndUserIdZeroMeansNone() {
        assertNull(DataLocalUser.Companion.fromConfig(ctx));
        new DataLocalUser(42, "token-42", "carol").toConfig(ctx);
        assertEquals(new DataLocalUser(42, "token-42", "carol"), DataLocalUser.Companion.fromConfig(ctx));
        // User id 0 reads back as no user, even with a token and name saved.
        new DataLocalUser(0, "token-kept", "nobody").toConfig(ctx);
        assertNull(DataLocalUser.Companion.fromConfig(ctx));
    }

    /** The data partition (no card mounted) with the given sizes; ShadowStatFs blocks are 4 KB. */
    private static void dataPartition(long totalBytes, long availableBytes) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        int block = 4096;
        // Sizes become 4096-byte blocks: 4000 MB is 1,024,000 blocks, 199 MB is 50,944. The int
        // cast limits a volume to 2^31 - 1 blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (totalBytes / block),
                (int) (availableBytes / block), (int) (availableBytes / block));
    }

    @Test
    public void redDotAndDiskFullRules() throws Exception {
        // plenty of room, a small app: no warning
        dataPartition(4000 * MB, 1000 * MB);
        assertFalse(StorageUtils.INSTANCE.isShowRedDotSync(ctx));
        assertFalse(StorageUtils.INSTANCE.isDiskFullByOtherApp(ctx));

        // under 200 MB free while the app is small: others filled the disk
        dataPartition(4000 * MB, 199 * MB);
        // 199 MB is just under the 200 MB mark, so both warnings show.
        assertTrue(StorageUtils.INSTANCE.isShowRedDotSync(ctx));
        assertTrue(StorageUtils.INSTANCE.isDiskFullByOtherApp(ctx));

        // the app holds more than half of the volume
        File big = new File(ctx.getFilesDir(), "big.bin");
        try (FileOutputStream out = new FileOutputStream(big)) {
            out.write(new byte[64 * 1024]);
        }
        // A 64 KB volume (16 blocks) that the 64 KB file fills: the app holds over half, so the
        // red dot shows, but the disk is not full because of other apps.
        dataPartition(64 * 1024, 1000 * MB);
        assertTrue(StorageUtils.INSTANCE.isShowRedDotSync(ctx));
        assertFalse(StorageUtils.INSTANCE.isDiskFullByOtherApp(ctx));
    }

    @Test
    public void apiErrorCodes() throws Exception {
        ClassServer server = AppHost.INSTANCE.serve(new File("stubs/classserver/data"));
        try {
            // class_lesson_list succeeds with status 10; a class that isn't the user's is refused
            assertNotNull(API.INSTANCE.getMyClassLessonList("token-1002", 102, "Business English"));
            // After a success LAST_ERROR reads 0, so each check sees the outcome of the latest
            // call.
            assertEquals(0, API.INSTANCE.getLAST_ERROR());
            assertNull(API.INSTANCE.getMyClassLessonList("token-1002", 101, "Japanese for Beginners"));
            assertEquals(ClassServer.STATUS_NOT_FOUND, API.INSTANCE.getLAST_ERROR());

            // a paid class is no free class
            assertNull(API.INSTANCE.getFreeClassLessonList("", 101, "Japanese for Beginners"));
            assertEquals(ClassServer.STATUS_NOT_FOUND, API.INSTANCE.getLAST_ERROR());

            // An unknown token gets its own code, distinct from a class not found.
            assertNull(API.INSTANCE.setLessonRecord("token-unknown", 102, 10201, 1000));
            assertEquals(ClassServer.STATUS_TOKEN_REFUSED, API.INSTANCE.getLAST_ERROR());
        } finally {
            // Stopped in finally so a failed assert doesn't leave the server running.
            server.stop();
        }
    }
}

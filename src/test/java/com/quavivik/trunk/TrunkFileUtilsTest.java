/*
 * Checks, under Robolectric with OCSRunTime loaded, that checkPermission gives the same
 * non-success code whether it returns it directly or hands it to a callback, and that the trunk
 * file path is built from the user id.
 */
package com.quavivik.trunk;

import static com.quavivik.download.LocalFileServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.quavivik.OCSRunTime;
import com.quavivik.XiaomiUtils;
import com.quavivik.common.storage.HJStorageHelper;
import com.quavivik.framework.app.RunTimeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrunkFileUtilsTest {

    @Test
    public void permissionIsRefusedInBothFormsAndTheTrunkFileIsPerUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RunTimeManager.instance().init(app, "1.0", "test");
        RunTimeManager.instance().load(OCSRunTime.class, OCSRunTime.instance());

        int code = TrunkFileUtils.checkPermission(app, 11, "42", "token");
        assertNotEquals(TrunkFileUtils.CODE_SUCCESS, code);
        // An array so the lambda can write to it; MIN_VALUE marks "callback not called yet".
        final int[] async = {Integer.MIN_VALUE};
        TrunkFileUtils.checkPermission(app, 11, "42", "token", result -> async[0] = result);
        // Polls until the callback has stored its result, since it may arrive on another thread.
        waitFor("callback", () -> async[0] != Integer.MIN_VALUE);
        assertEquals(code, async[0]);

        // Expected folder: the SD-card store when a card is present, else the app's files folder.
        String dir = XiaomiUtils.isSDCardExists() ? HJStorageHelper.getSDCardStorePath(app)
                : app.getFilesDir().getAbsolutePath();
        assertEquals(dir + "/42.tuk", TrunkFileUtils.getTrunkFile("42"));
        // An empty user id maps to "-1.tuk" rather than ".tuk".
        assertEquals(dir + "/-1.tuk", TrunkFileUtils.getTrunkFile(""));
    }
}

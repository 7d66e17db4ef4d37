/*
 * Exercises several utility classes against the Robolectric application. ZipUtils reports sizes,
 * unpacks archives and rejects an entry whose path leaves the target folder. HJStorageHelper
 * builds the app folders, DeviceIdUtils shapes the device id, ToastUtils replaces the previous
 * toast and ResourceUtils looks up resources by name. TemporaryFolder gives each test its own
 * files and removes them afterwards.
 */
package com.quavivik.common.util;

import android.app.Application;

import com.quavivik.common.storage.HJStorageHelper;
import com.quavivik.hjclasstv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The arguments come in pairs of entry name then text, written as UTF-8, so their count must
     * be even.
     */
    private File zip(String... namesAndTexts) throws Exception {
        File file = tmp.newFile();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            out.putNextEntry(new ZipEntry(namesAndTexts[i]));
            out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
        }
        out.close();
        return file;
    }

    @Test
    public void zipUnpacksAndRefusesEntriesOutsideTheTarget() throws Exception {
        File archive = zip("index.xml", "<lesson/>", "media/a.txt", "abc");
        // 12 is the sum of the uncompressed entry sizes: nine bytes for <lesson/> plus three for
        // abc.
        assertEquals(12, ZipUtils.getSizeFromZipFile(archive.getPath()));
        File target = tmp.newFolder("lesson");
        ZipUtils.unzip(archive.getPath(), target.getPath());
        assertEquals("abc", new String(Files.readAllBytes(new File(target, "media/a.txt").toPath()), "UTF-8"));

        try {
            // The ../ entry would resolve to the parent of target, which is tmp's root, so the
            // test checks both for the IOException and that no evil.txt appeared there.
            ZipUtils.unzip(zip("../evil.txt", "x").getPath(), target.getPath());
            fail("entry outside the target was written");
        } catch (java.io.IOException expected) {
            assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        }
    }

    @Test
    public void storageHelperBuildsTheAppFolders() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(HJStorageHelper.getSDCardStorePath(app).endsWith("/HJApp/hjclasstv"));
        File audio = HJStorageHelper.getExternalAudioCacheDir(app);
        assertTrue(audio.isDirectory());
        assertEquals(app.getExternalCacheDir(), audio.getParentFile());
        assertTrue(new File(app.getExternalCacheDir(), ".nomedia").exists());
    }

    @Test
    public void deviceIdIsStableAndCutToLength() {
        Application app = RuntimeEnvironment.getApplication();
        String id = DeviceIdUtils.getDeviceUniqueId(app);
        // The default id must be 23 lowercase hex characters and equal to asking for length 23. A
        // shorter length cuts it, and a negative one gives an empty string.
        assertTrue(id, id.matches("[0-9a-f]{23}"));
        assertEquals(id, DeviceIdUtils.getDeviceUniqueId(app, 23));
        assertEquals(16, DeviceIdUtils.getDeviceUniqueId(app, 16).length());
        assertEquals("", DeviceIdUtils.getDeviceUniqueId(app, -3));
    }

    @Test
    public void toastShowsOnlyTheLatestAndResourcesResolveByName() {
        Application app = RuntimeEnvironment.getApplication();
        ToastUtils.show(app, "first");
        ToastUtils.show(app, R.string.app_name);
        assertEquals(app.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        // Showing the second toast must cancel the first, so only the latest stays visible.
        assertTrue(shadowOf(shadowOf(app).getShownToasts().get(0)).isCancelled());

        assertEquals(R.id.btnAll, ResourceUtils.getId(app, "btnAll"));
        assertEquals(R.string.app_name, ResourceUtils.getStringId(app, "app_name"));
        // An unknown layout name resolves to 0 instead of throwing.
        assertEquals(0, ResourceUtils.getLayoutId(app, "no_such_layout"));
    }
}

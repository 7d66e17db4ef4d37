package com.quavivik.hjclasstv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavivik.common.Await;
import com.quavivik.hjclasstv.api.API;
import com.quavivik.hjclasstv.api.DataLocalUser;
import com.quavivik.hjclasstv.api.DataUpdate;
import com.quavivik.hjclasstv.dialog.DiskFullDialog;
import com.quavivik.hjclasstv.dialog.ExitDialog;
import com.quavivik.hjclasstv.dialog.LogoutDialog;
import com.quavivik.hjclasstv.dialog.UpdateDialog;
import com.quavivik.hjclasstv.receiver.NetworkReceiver;
import com.quavivik.hjclasstv.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import classserver.ClassServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dialogs and screens MainActivity starts, and the network-lost toast. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void logoutClearsTheUserOnlyOnConfirm() {
        // The user goes into both stored config and Config, so the confirm path can show that both
        // get cleared.
        DataLocalUser user = new DataLocalUser(1001, "token-1001", "alice");
        user.toConfig(ctx);
        Config.INSTANCE.setLOCAL_USER(user);

        // The cancel path is built first; it must finish with RESULT_CANCELED.
        LogoutDialog cancelled = Robolectric.buildActivity(LogoutDialog.class).setup().get();
        cancelled.findViewById(R.id.btnCancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        // After cancel, the stored user is unchanged.
        assertEquals(user, DataLocalUser.Companion.fromConfig(ctx));

        LogoutDialog confirmed = Robolectric.buildActivity(LogoutDialog.class).setup().get();
        // OK, unlike cancel, must return RESULT_OK and clear the user from both stored config and
        // Config.
        confirmed.findViewById(R.id.btnOK).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(confirmed).getResultCode());
        assertNull(DataLocalUser.Companion.fromConfig(ctx));
        assertNull(Config.INSTANCE.getLOCAL_USER());
        // Resets shared app state so this logout does not reach other tests.
        AppState.reset();
    }

    @Test
    public void exitAndDiskFull() {
        ExitDialog exit = Robolectric.buildActivity(ExitDialog.class).setup().get();
        assertEquals(exit.getString(R.string.exit_hint), ((TextView) exit.findViewById(R.id.tvHint)).getText().toString());
        exit.findViewById(R.id.btnOK).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());

        // A second ExitDialog checks that cancel returns RESULT_CANCELED, the value MainActivity
        // must not treat as exit.
        ExitDialog stay = Robolectric.buildActivity(ExitDialog.class).setup().get();
        stay.findViewById(R.id.btnCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(stay).getResultCode());

        DiskFullDialog full = Robolectric.buildActivity(DiskFullDialog.class).setup().get();
        // Only checks that the hint is non-empty, not its wording.
        assertFalse(((TextView) full.findViewById(R.id.tvHint)).getText().toString().isEmpty());
        full.findViewById(R.id.btnOK).performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void updateDownloadsThePackageAndStartsItsInstall() throws Exception {
        ClassServer server = AppHost.INSTANCE.serve(new File("stubs/classserver/data"));
        try {
            DataUpdate info = API.INSTANCE.getUpdateInfo(ctx);
            Intent intent = new Intent(ctx, UpdateDialog.class).putExtra("info", info);
            UpdateDialog dialog = Robolectric.buildActivity(UpdateDialog.class, intent).setup().get();
            assertEquals("New version 2", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
            dialog.findViewById(R.id.btnOK).performClick();
            // The dialog finishes only once the download is done, so progress is read after the
            // wait.
            Await.until(dialog::isFinishing);

            // A progress of 100 shows the whole package arrived.
            assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pbDownload)).getProgress());
            Intent install = shadowOf(dialog).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The install intent's data is a file path; a non-empty file there shows the package
            // was written to disk.
            File apk = new File(install.getData().getPath());
            assertTrue(apk.length() > 0);
        } finally {
            server.stop();
        }
    }

    @Test
    public void forcedUpdateCancelEndsTheApp() {
        // The last argument, true, makes this update forced. Only cancel is pressed afterwards.
        DataUpdate info = new DataUpdate(2, "http://127.0.0.1:1/x.apk", "d", "t", "2026-12-01", true);
        Intent intent = new Intent(ctx, UpdateDialog.class).putExtra("info", info);
        UpdateDialog dialog = Robolectric.buildActivity(UpdateDialog.class, intent).setup().get();
        dialog.findViewById(R.id.btnCancel).performClick();
        assertTrue(dialog.isFinishing());
        // On a forced update, cancel must do more than finish: the first broadcast the application
        // recorded carries this terminate action.
        assertEquals("com.quavivik.hjclasstv.terminate",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void cleanShowsUsageAndKeepsWhatCleanStorageKeeps() throws Exception {
        File files = ctx.getFilesDir();
        // junk.txt and the nested cache file are expected to be deleted. The .tuk file, the rList
        // file, the download folder and the image cache are expected to remain.
        for (String name : new String[]{"junk.txt", "cache/a/b.bin", "1001.tuk", "rList-1001",
                "class_download_path/10101/index.hjmp3", "image_cache/class101.png"}) {
            File f = new File(files, name);
            // mkdirs creates the nested folders, such as cache/a and class_download_path/10101,
            // before the file is made.
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        TextView usage = activity.findViewById(R.id.tvUsageInfo);
        // The usage text is filled in later, so the test waits for it before pressing clean.
        Await.until(() -> usage.getText().length() > 0);

        Button clean = activity.findViewById(R.id.btnClean);
        clean.performClick();
        // The label switches to the cleaning text at once on click and to the cleaned text only
        // when cleaning ends.
        assertEquals(activity.getString(R.string.btn_cleaning), clean.getText().toString());
        Await.until(() -> clean.getText().toString().equals(activity.getString(R.string.btn_cleaned)));

        String[] left = files.list();
        Arrays.sort(left);
        // The list is sorted so the compare ignores file order. "cache" is missing here: the whole
        // folder went, not just its contents.
        assertEquals(Arrays.asList("1001.tuk", "class_download_path", "image_cache", "rList-1001"), Arrays.asList(left));
        // Files inside a kept folder survive too.
        assertTrue(new File(files, "class_download_path/10101/index.hjmp3").exists());
    }

    @Test
    public void feedbackShowsTitleAndCode() {
        TvFeedBackActivity activity = Robolectric.buildActivity(TvFeedBackActivity.class).setup().get();
        assertEquals(activity.getString(R.string.title_tv_feedback),
                ((TextView) activity.findViewById(R.id.tvTvFeedBackTitle)).getText().toString());
        // A drawable on the QR view shows the feedback code was set.
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.ivTvFeedBackQrCode)).getDrawable());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void networkLostToast() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // While the default network is still connected, a connectivity change raises no toast.
        new NetworkReceiver().onReceive(ctx, change);
        assertNull(ShadowToast.getTextOfLatestToast());

        // Removing the active network and sending the same change yields the disconnected toast.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new NetworkReceiver().onReceive(ctx, change);
        assertEquals(ctx.getString(R.string.toast_network_disconnected), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives LoginDialog under Robolectric and checks both of its startup outcomes. With the network
 * up, the QR code is drawn and the test plays the phone: it sends an act=token GET to the dialog's
 * own server and waits for the dialog to finish. It then checks that the user was saved to stored
 * config, to Config.LOCAL_USER and to OCSRunTime's user id, and that destroying the activity drops
 * the server. With no active network, the no-network text replaces the QR code and getServer
 * returns null.
 */
package com.quavivik.hjclasstv;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivik.OCSRunTime;
import com.quavivik.common.Await;
import com.quavivik.hjclasstv.api.DataLocalUser;
import com.quavivik.hjclasstv.dialog.LoginDialog;
import com.quavivik.hjclasstv.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login by QR code: the phone is played by a plain GET to the dialog's TVServer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    @Test
    public void phoneTokenSavesUserAndEndsWithOk() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // setup() runs create, start and resume, so the QR image and the server exist before the
        // asserts read them.
        ActivityController<LoginDialog> controller = Robolectric.buildActivity(LoginDialog.class).setup();
        LoginDialog dialog = controller.get();
        ImageView qr = dialog.findViewById(R.id.ivQrCode);
        assertEquals(View.VISIBLE, qr.getVisibility());
        // A non-zero bitmap width shows a code was actually rendered into the view, not just that
        // the view is visible.
        assertTrue(((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() > 0);
        assertEquals(View.GONE, dialog.findViewById(R.id.tvNoNetwork).getVisibility());

        // The port is read back from the dialog's server, so the GET reaches whatever port it
        // bound.
        int port = dialog.getServer().getListeningPort();
        // userid 1001, token "token-1001" and username "alice" are the three values the asserts
        // below expect back as one DataLocalUser.
        URL url = new URL("http://127.0.0.1:" + port + "/quavivik?act=token&userid=1001&token=token-1001&username=alice");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        assertEquals(200, conn.getResponseCode());
        conn.disconnect();

        // The 200 can arrive before the dialog has finished, so the result code is read only after
        // isFinishing turns true.
        Await.until(dialog::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(new DataLocalUser(1001, "token-1001", "alice"), DataLocalUser.Companion.fromConfig(ctx));
        assertEquals(new DataLocalUser(1001, "token-1001", "alice"), Config.INSTANCE.getLOCAL_USER());
        assertEquals("1001", OCSRunTime.instance().getUserId());
        // Destroying the activity must release the server; the next line checks that getServer is
        // then null.
        controller.destroy();
        assertNull(dialog.getServer());
        AppState.reset();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void noNetworkShowsText() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info is cleared before the activity is built, because the dialog picks its
        // branch during setup.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginDialog dialog = Robolectric.buildActivity(LoginDialog.class).setup().get();
        TextView text = dialog.findViewById(R.id.tvNoNetwork);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(dialog.getString(R.string.login_no_network), text.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.ivQrCode).getVisibility());
        assertNull(dialog.getServer());
    }
}

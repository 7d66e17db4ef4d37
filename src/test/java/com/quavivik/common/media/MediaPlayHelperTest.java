/*
 * Serves a short clip from a local HttpServer and checks four things about MediaPlayHelper. It
 * downloads the clip to the path buildVoiceFilePath gives, then prepares and plays it. A second
 * play of the same URL is served from that file without another request. stopPlay ends playback.
 */
package com.quavivik.common.media;

import android.media.MediaPlayer;

import com.quavivik.common.Await;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayHelperTest {

    @Test
    public void clipIsDownloadedCachedAndPlayed() throws Exception {
        final byte[] clip = "ID3 a short clip".getBytes("UTF-8");
        // Counts requests for the clip, and the second play must leave it at 1.
        final AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp3", ex -> {
            hits.incrementAndGet();
            ex.sendResponseHeaders(200, clip.length);
            ex.getResponseBody().write(clip);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp3";
            MediaPlayHelper helper = MediaPlayHelper.instance(RuntimeEnvironment.getApplication());
            File cached = new File(helper.buildVoiceFilePath(url));
            // ShadowMediaPlayer can prepare a data source only once media info is registered for
            // it; here the duration is 1000 ms and the preparation delay is 0.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));

            final AtomicInteger prepared = new AtomicInteger();
            MediaPlayer.OnPreparedListener listener = mp -> prepared.incrementAndGet();
            helper.play(url, listener, null);
            Await.until(() -> prepared.get() == 1);
            assertArrayEquals(clip, Files.readAllBytes(cached.toPath()));
            assertTrue(helper.isPlaying());

            helper.play(url, listener, null);
            Await.until(() -> prepared.get() == 2);
            assertEquals(1, hits.get());

            helper.stopPlay();
            assertFalse(helper.isPlaying());
        } finally {
            server.stop(0);
        }
    }
}

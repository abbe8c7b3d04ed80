/*
 * Runs NetUtil.downloadFile against an HttpServer on the loopback interface, once for a real
 * package and once for a tiny reply. startServer fills map and registers both paths before each
 * test, and stopServer frees the port after it. download blocks the test thread and pumps the main
 * looper until one listener callback has set savedPath or failure. The assertions then read the
 * written file, those two fields and the latest dialog Robolectric recorded.
 */
package com.calvira.dradavo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.calvira.R;
import com.calvira.dradavo.activity.UtilApplcation;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

/**
 * Downloading a file with the progress dialog, from a small server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UtilApplcation.class)
public class NetUtilTest {

    private HttpServer server;
    private final byte[] map = new byte[40000];

    private String savedPath;
    private Throwable failure;

    @Before
    public void startServer() throws Exception {
        // A fixed seed gives the same 40000 bytes in every run, so the file read back can be
        // compared byte by byte.
        new Random(7).nextBytes(map);
        // Port 0 lets the system pick a free port; url() reads the real one back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/maps/tile.zip", exchange -> {
            exchange.sendResponseHeaders(200, map.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(map);
            }
        });
        // Status 200 with a 9-byte body, so the download is expected to fail on the size of the
        // content and not on the HTTP status.
        server.createContext("/maps/missing.zip", exchange -> {
            byte[] page = "not found".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void download(Activity activity, String url, File target) throws InterruptedException {
        NetUtil.downloadFile(activity, url, target.getAbsolutePath(), new NetUtil.DownloadListen() {
            @Override
            public void onDownloadFinish(Context context, String savePath) {
                savedPath = savePath;
            }

            @Override
            public void onError(Context context, Throwable e) {
                failure = e;
            }
        });
        // Waits up to 20 seconds, checking every 20 ms. Each round idles the main looper so
        // callbacks posted there can run and set the fields. If neither field is set in time, the
        // loop just ends and the assertions fail.
        long end = System.currentTimeMillis() + 20000;
        while (savedPath == null && failure == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void fileIsDownloadedWhileTheProgressDialogShows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The test does not create this subfolder, so the assertions also need downloadFile to
        // create it.
        File target = new File(activity.getCacheDir(), "下载/tile.zip");

        download(activity, url("/maps/tile.zip"), target);

        assertNull(failure);
        assertEquals(target.getAbsolutePath(), savedPath);
        assertArrayEquals(map, Files.readAllBytes(target.toPath()));
        // Here the latest dialog is the progress dialog, which must be closed once the download
        // has finished.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
    }

    @Test
    public void aReplyOfOneKilobyteOrLessIsTakenForAWrongAddress() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File target = new File(activity.getCacheDir(), "下载/missing.zip");

        download(activity, url("/maps/missing.zip"), target);

        assertNull(savedPath);
        assertNotNull(failure);
        assertTrue(failure.getMessage(), failure.getMessage().startsWith("下载路径不正确"));
        // The rejected reply must leave no file at the target.
        assertFalse(target.exists());
        // After the failure, the latest dialog is a message dialog that stays open and shows the
        // same text as the error.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        TextView message = shown.findViewById(R.id.dialog_message_tv);
        assertTrue(message.getText().toString().contains("下载路径不正确"));
    }
}

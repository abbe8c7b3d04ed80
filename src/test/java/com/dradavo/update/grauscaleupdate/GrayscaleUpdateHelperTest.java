package com.dradavo.update.grauscaleupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.calvira.dradavo.listen.UniCallBack;
import com.dradavo.update.R;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.dradavo.update.grauscaleupdate.bean.UpdateStatusBean;
import com.dradavo.update.standin.UpdateServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The app's update check as the settings screen runs it, against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GrayscaleUpdateHelperTest {

    private UpdateServerStandIn server;
    private Application app;
    private String savedBase;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Created before the helper runs, so the config is bound to this test's application and
        // not made without a context.
        MapzoneConfig.getInstance(app);
        server = new UpdateServerStandIn();
        // baseUpdatePath is a static field shared by every test in the JVM, so its value is saved
        // here and restored in tearDown.
        savedBase = GrayScaleUpdateStrings.baseUpdatePath;
        GrayScaleUpdateStrings.baseUpdatePath = server.baseUrl();
    }

    @After
    public void tearDown() throws Exception {
        GrayScaleUpdateStrings.baseUpdatePath = savedBase;
        server.stop();
        // the settings singleton holds this test's application; leave none behind
        java.lang.reflect.Field config = MapzoneConfig.class.getDeclaredField("mzConfig");
        config.setAccessible(true);
        config.set(null, null);
    }

    /**
     * The callback may arrive on another thread. The values go into atomics, and the latch
     * releases the waiting test only after all three have been set.
     */
    private static class Result {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicInteger state = new AtomicInteger();
        final AtomicReference<String> msg = new AtomicReference<>();
        final AtomicReference<UpdateStatusBean> bean = new AtomicReference<>();
    }

    private Result check(String appId) throws Exception {
        GrayscaleUpdateHelper helper = GrayscaleUpdateHelper.getInstance();
        // initParams is repeated before each update because the second test checks two app ids on
        // the same helper.
        helper.initParams(app, "AUTH-1", appId, "device-1", "");
        Result r = new Result();
        helper.update(new UniCallBack<UpdateStatusBean>() {
            @Override
            protected void onResult_try(int state, String msg, UpdateStatusBean bean) {
                r.state.set(state);
                r.msg.set(msg);
                r.bean.set(bean);
                r.done.countDown();
            }
        });
        // Waits twenty seconds at most, so a missing callback fails with this message instead of
        // hanging the run.
        assertTrue("no answer from the update check", r.done.await(20, TimeUnit.SECONDS));
        return r;
    }

    @Test
    public void newerReleaseIsOfferedAndItsPackageDownloads() throws Exception {
        byte[] apk = "APK 2.0.0 content".getBytes(StandardCharsets.UTF_8);
        server.publish("APP1", 200, "2.0.0", "新增数据同步", false, apk, "2026-12-01");

        Result r = check("APP1");
        assertEquals(1000, r.state.get());
        UpdateStatusBean bean = r.bean.get();
        assertNotNull(bean);
        assertTrue(bean.getNeed_update());
        assertEquals("2.0.0", bean.getVersion());
        assertEquals("新增数据同步", bean.getUpdate_info());
        assertFalse(bean.getForce_update());

        // the update dialog is opened with what the release brings
        Intent started = null;
        // Runs up to 50 rounds of idling the main looper and sleeping 50 ms, about 2.5 seconds in
        // all. The activity start can come after the update callback, so it is polled instead of
        // read once; the loop stops at the first recorded start.
        for (int i = 0; i < 50 && started == null; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            started = Shadows.shadowOf(app).getNextStartedActivity();
            if (started == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull(started);
        assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("2.0.0", started.getStringExtra(GrayScaleUpdateStrings.NEWVERSION));
        assertEquals("新增数据同步", started.getStringExtra(GrayScaleUpdateStrings.UPDATEINFO));
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, started).setup().get();
        assertTrue(dialog.findViewById(R.id.update_dialog_ll).isShown());
        assertEquals("版本：2.0.0", ((TextView) dialog.findViewById(R.id.dialog_app_version)).getText().toString());
        assertTrue(dialog.findViewById(R.id.dialog_sure).isShown());

        // the package comes from the address the check handed back
        CountDownLatch downloaded = new CountDownLatch(1);
        AtomicReference<String> path = new AtomicReference<>();
        GrayscaleUpdateHelper.getInstance().grayscaleUpdateManager.downloadSoftware(new UniCallBack<Message>() {
            @Override
            protected void onResult_try(int code, String msg, Message m) {
                // Only a message with what 2 and arg1 100 carries the saved file path in obj. A
                // message with what 1 also releases the latch but leaves path null, which the
                // "download failed" assertion then reports. All other messages are ignored.
                if (m.what == 2 && m.arg1 == 100) {
                    path.set((String) m.obj);
                    downloaded.countDown();
                } else if (m.what == 1) {
                    downloaded.countDown();
                }
            }
        });
        assertTrue(downloaded.await(20, TimeUnit.SECONDS));
        assertNotNull("download failed", path.get());
        assertArrayEquals(apk, Files.readAllBytes(new File(path.get()).toPath()));
    }

    @Test
    public void sameVersionOrUnknownAppBringsNoUpdate() throws Exception {
        server.publish("APP2", 0, "1.0.0", "first", false, new byte[]{1}, "2026-11-01");
        Result latest = check("APP2");
        assertEquals(1010, latest.state.get());
        assertNull(latest.bean.get());

        Result none = check("NOSUCHAPP");
        assertEquals(1020, none.state.get());
        assertNull(none.bean.get());
    }
}

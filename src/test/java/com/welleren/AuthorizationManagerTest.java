package com.welleren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.calvira.dradavo.utils.MapzoneConfig;

import android.app.AlertDialog;
import android.widget.TextView;

import com.welleren.standin.LicenceServerStandIn;
import com.welleren.utils.AuthorizationUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The licence check as the app starts it: with no licence the module is refused; asking the
 * online licence service for one is refused too, and no licence file is written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthorizationManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void freshDevice() throws Exception {
        forgetSingletons();
        MapzoneConfig.getInstance(RuntimeEnvironment.getApplication());
        // the device-info files' paths are fixed when their class loads, in whichever test uses it
        // first: start as a fresh device (none of the files) whose shared storage has the Android
        // folder every device has (the last of the files lives there, and is the one read back)
        AuthorizationUtils.deleteDiviceFile();
        java.lang.reflect.Field android = AuthorizationUtils.class.getDeclaredField("ANDROID_DIVICEINFO_PATH");
        android.setAccessible(true);
        new File((String) android.get(null)).getParentFile().mkdirs();
    }

    @After
    public void forgetSingletons() throws Exception {
        // the settings singleton holds a test's application, and the licence manager the result
        // listeners of the apps that earlier tests ran under (each app registers its own on start):
        // this test's host registered none, so it starts with a fresh manager and leaves none behind
        java.lang.reflect.Field config = MapzoneConfig.class.getDeclaredField("mzConfig");
        config.setAccessible(true);
        config.set(null, null);
        java.lang.reflect.Field manager = AuthorizationManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
    }


    @Test
    public void licenceCheckIsRefused() throws Exception {
        MapzoneConfig.getInstance(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountDownLatch done = new CountDownLatch(1);
        AtomicBoolean success = new AtomicBoolean();
        AtomicReference<ModuleBean> module = new AtomicReference<>();
        AuthorizationResultListener listener = new AuthorizationResultListener() {
            @Override
            public void authorizationError(ModuleBean m, long errorCode) {
                module.set(m);
                done.countDown();
            }

            @Override
            public void authorizationSuccess(ModuleBean m) {
                success.set(true);
                done.countDown();
            }

            @Override
            public void countDownEnd() {
            }
        };
        AuthorizationManager manager = AuthorizationManager.getInstance();
        manager.addAuthorizationResultListener(listener);
        try {
            manager.verifyAuthorization(activity, tmp.newFolder("lic").getAbsolutePath(), "1");
            for (int i = 0; i < 200 && done.getCount() > 0; i++) {
                ShadowLooper.idleMainLooper();
                done.await(50, TimeUnit.MILLISECONDS);
            }
            assertTrue("no answer from the licence check", done.getCount() == 0);
            assertFalse(success.get());
            ModuleBean login = manager.getLoginModule();
            assertTrue(login == null || login.getnLicenseStatus() <= 0);
            assertEquals(login, module.get());
        } finally {
            manager.removeAuthorizationResultListener(listener);
        }
    }

    @Test
    public void onlineLicenceIsRefused() throws Exception {
        MapzoneConfig.getInstance(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File licDir = tmp.newFolder("online");
        File uid = new File(licDir, "device.uid");
        Files.write(uid.toPath(), "DEVICE-UID-1".getBytes(StandardCharsets.UTF_8));

        LicenceServerStandIn server = new LicenceServerStandIn();
        String savedServer = AuthorizationBeanOL.LIC_SERVER;
        AuthorizationBeanOL.LIC_SERVER = server.baseUrl();
        try {
            AuthorizationManager manager = AuthorizationManager.getInstance();
            // the app checks the licence on start before it offers the online one
            manager.verifyAuthorization(activity, licDir.getAbsolutePath(), "1");
            for (int i = 0; i < 100; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            AuthorizationBeanOL bean = new AuthorizationBeanOL(activity, uid.getAbsolutePath(), "13800000000", "1001",
                    "1", "SN-123", "MapZone");
            manager.showVerifyOnlineAuthorization(activity, bean);

            AlertDialog shown = null;
            for (int i = 0; i < 200 && shown == null; i++) {
                ShadowLooper.idleMainLooper();
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                if (latest != null && latest.isShowing()) {
                    TextView message = latest.findViewById(android.R.id.message);
                    if (message != null && message.getText().toString().contains("授权被拒绝")) {
                        shown = latest;
                    }
                }
                Thread.sleep(50);
            }
            assertTrue("the refusal was not shown", shown != null);

            List<JSONObject> asked = server.licenceRequests();
            assertEquals(1, asked.size());
            assertEquals("SN-123", asked.get(0).getString("serialNum"));
            assertEquals("1", asked.get(0).getString("productId"));
            assertFalse(new File(bean.getLicPath()).exists());
        } finally {
            AuthorizationBeanOL.LIC_SERVER = savedServer;
            server.stop();
        }
    }
}

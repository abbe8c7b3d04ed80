package com.welleren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.calvira.dradavo.utils.MapzoneConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** The licence check as the app starts it: with no licence the module is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthorizationManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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
}

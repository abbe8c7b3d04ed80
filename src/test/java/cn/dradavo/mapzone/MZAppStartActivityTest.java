/*
 * Tests the app's start. In the first test the start screen runs with the test package's
 * signature; it refuses it with a toast and finishes without starting any screen. The second test
 * does by hand what the start screen does after a passing check: it points the server addresses at
 * a local PatrolServer and makes the app folders. It then logs in on the login screen and waits
 * for the main patrol screen to start. setUp gives the server one user and one form template
 * before starting it, and tearDown stops it after each test.
 */
package cn.dradavo.mapzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.activity.XHMainActivity;
import com.zallabex.zmnmodule.activity.XhLoginActivity;
import com.zallabex.zmnmodule.utils.net.HttpConstatnt;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.patrol.PatrolServer;

/**
 * The program's start: the start screen's signature check refuses a package not signed with the
 * maker's key; behind the check, the login screen logs in against the patrol server (its stand-in)
 * and opens the main map screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MZAppStartActivityTest {
    /**
     * A new server for each test, so users and templates never carry over between tests.
     */
    private PatrolServer server;

    @Before
    public void setUp() throws Exception {
        // a device has its shared storage mounted (the app's public folders are kept there)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // server.address() later gives the address that the app's requests are pointed at.
        server = new PatrolServer(0);
        // The phone number and password are the ones typed on the login screen below; the JSON is
        // the user record that the server holds for them.
        server.addUser("13800000001", "patrol-123", new JSONObject().put("user_id", "1").put("real_name", "巡护员")
                .put("user_department", "巡护队").put("sos_sms_phone", "").put("sos_call_phone", "").put("sex", "")
                .put("education", "").put("nation", "").put("maritalStatus", "").put("position", "")
                .put("org_id", "1").put("org_bh", "42").put("org_name", "林场").put("layer_version", "1")
                .put("zqcode", "420100").put("zqInfo", "林区"));
        // One template, key xunhu at version 1, so the login has a template to receive.
        server.addTemplate("xunhu", 1, new JSONObject().put("key", "xunhu").put("name", "巡护事件")
                .put("icon", "").put("color", "#2E7D32").put("historyview", new JSONObject().put("item", "remark"))
                .put("editview", new JSONObject().put("form_id", "xunhu").put("title", "巡护事件")));
        // The server starts only after the user and template are added.
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startScreenRefusesAnotherSignature() {
        MZAppStartActivity start = Robolectric.buildActivity(MZAppStartActivity.class).setup().get();
        // The check runs after the screen is set up, so two seconds of the main looper are run to
        // let it finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("签名不正确，请确保软件的版本是否正确。", ShadowToast.getTextOfLatestToast());
        // The refusal finishes the start screen and opens nothing, so no intent is queued.
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void loginBehindTheCheckOpensTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what the start screen does after its check: server settings (here: the stand-in), app folders
        MZAppStartActivity start = Robolectric.buildActivity(MZAppStartActivity.class).setup().get();
        // These static fields decide where the login screen sends its requests; setting them after
        // the start screen's setup overrides whatever that setup wrote.
        HttpConstatnt.ROOT_IP_PORT = server.address();
        HttpConstatnt.ROOT_IP_PORT_ROOT = server.address();
        HttpConstatnt.ROOT_PROJECT_SERVICE = app.getString(com.lorvetec.zmn.R.string.ROOT_PROJECT_SERVICE);
        // Makes the app's folders on the mounted shared storage, as the start screen would after
        // its check.
        start.initMZDir();

        XhLoginActivity login = Robolectric.buildActivity(XhLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edit_user_phone_num)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_edit_user_password)).setText("patrol-123");
        login.findViewById(R.id.login_btn).performClick();

        // The login answer comes from another thread, so the loop waits up to 20 seconds of real
        // time. Each round runs 100 ms of the main looper, takes the next started intent and
        // sleeps 20 ms.
        Intent next = null;
        long end = System.currentTimeMillis() + 20000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(login).getNextStartedActivity();
            // An intent without a component is a system request, not one of the program's screens,
            // so the wait goes on.
            if (next != null && next.getComponent() == null) {
                next = null; // the permission request, not a screen of the program
            }
            Thread.sleep(20);
        }
        assertNotNull("no screen opened after the login", next);
        assertEquals(XHMainActivity.class.getName(), next.getComponent().getClassName());
        // The successful login stores the phone number under last_login_phone in user_info.
        assertEquals("13800000001", app.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .getString("last_login_phone", ""));
        assertTrue(login.isFinishing());
    }
}

/*
 * Runs the login screen against a PatrolServer built and started in setUp on the port of the
 * configured server address, with one registered user and one form template. logIn types both
 * fields, presses 登录 and drives the main looper until either a screen is started or the attempt
 * has visibly ended with a message. The tests then read the returned Intent, the UserManager
 * token, the shared preferences and the latest dialog. Each test builds its own activity, and the
 * failure test builds a new one for each try.
 */
package com.zallabex.zmnmodule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.net.HttpConstatnt;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.dradavo.mapzone.ViewTree;

import standin.patrol.PatrolServer;

/**
 * The patrol login screen against the patrol server's stand-in: a right phone number and password
 * open the patrol main screen; a wrong password or an empty field keeps the user on the login
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class XhLoginActivityTest {
    /**
     * Built and started in setUp and stopped in tearDown, so each test has a server of its own and
     * its port is freed.
     */
    private PatrolServer server;

    @Before
    public void setUp() throws Exception {
        // The server address constants are static, so they are set before any activity is built.
        android.content.Context context = RuntimeEnvironment.getApplication();
        // what MZAppStartActivity does before it shows this screen: the server address settings
        HttpConstatnt.ROOT_IP_PORT = context.getString(com.lorvetec.zmn.R.string.ROOT_IP_PORT);
        HttpConstatnt.ROOT_IP_PORT_ROOT = context.getString(com.lorvetec.zmn.R.string.ROOT_IP_PORT_ROOT);
        HttpConstatnt.ROOT_PROJECT_SERVICE = context.getString(com.lorvetec.zmn.R.string.ROOT_PROJECT_SERVICE);
        // mkdirs creates any missing parent folders and does nothing if the folder is already
        // there.
        new File(MapzoneConfig.getInstance().getMZRootPath()).mkdirs();
        // the user has granted what the screen asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        // The server listens on the port taken from ROOT_IP_PORT, so the app's requests reach it;
        // getPort gives -1 if that address names no port.
        server = new PatrolServer(android.net.Uri.parse(HttpConstatnt.ROOT_IP_PORT).getPort());
        // Only this phone and password pair is registered, so "13900000009" in the failure test is
        // an unknown user and "wrong" is a wrong password.
        server.addUser("13800000001", "secret", new JSONObject()
                .put("user_id", "u1").put("real_name", "张三").put("user_department", "巡护队")
                .put("sos_sms_phone", "").put("sos_call_phone", "").put("sex", "男").put("education", "")
                .put("nation", "汉").put("maritalStatus", "").put("position", "护林员")
                .put("org_id", "1").put("org_bh", "42").put("org_name", "林场").put("layer_version", "1"));
        // One template, key "sjsb", version 1, added before the server starts like the user above.
        server.addTemplate("sjsb", 1, new JSONObject().put("key", "sjsb").put("name", "事件上报")
                .put("icon", "sjsb.png").put("color", "#3C93FC,#3C93FC").put("order", 0)
                .put("historyview", new JSONObject().put("item", "SJMS"))
                .put("editview", new JSONObject().put("form_name", "事件上报").put("form_id", "sjsb")));
        // Started only after the user and template are added.
        server.start();
    }

    @After
    public void tearDown() {
        // Stopping the server releases its port before the next test starts another one on the
        // same port.
        server.stop();
    }

    /** Types the phone number and password, presses 登录 and waits for the screen that the login opens (null: none). */
    static Intent logIn(XhLoginActivity activity, String phone, String password) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.login_edit_user_phone_num)).setText(phone);
        ((EditText) activity.findViewById(R.id.login_edit_user_password)).setText(password);
        ((Button) activity.findViewById(R.id.login_btn)).performClick();
        // The same button is read on each pass to see whether the attempt has ended.
        Button button = (Button) activity.findViewById(R.id.login_btn);
        // A 15-second wall-clock cap; if neither ending shows up by then, next stays null and the
        // caller's assertions decide.
        long end = System.currentTimeMillis() + 15000;
        Intent next = null;
        // until a screen is started, or the button is back to "登录" with the failure's message shown (the attempt
        // is over; an offline login goes on in the background after the button is back)
        while (next == null && System.currentTimeMillis() < end) {
            // Idling the main looper runs work posted to it, including results handed back from
            // background threads.
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                next = null; // the screen's permission request, not a screen
            }
            Dialog message = ShadowDialog.getLatestDialog();
            // All four must hold to stop early: no screen started, the button enabled again, its
            // text back to 登录 and a dialog showing; breaking here returns null.
            if (next == null && button.isEnabled() && "登录".contentEquals(button.getText())
                    && message != null && message.isShowing()) {
                break;
            }
            // The 20 ms sleep gives background threads time between idle passes.
            Thread.sleep(20);
        }
        return next;
    }

    @Test
    public void rightPasswordOpensThePatrolMainScreen() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be filled.
        XhLoginActivity activity = Robolectric.buildActivity(XhLoginActivity.class).setup().get();
        Intent next = logIn(activity, "13800000001", "secret");
        assertNotNull("no screen after the login", next);
        assertEquals(XHMainActivity.class.getName(), next.getComponent().getClassName());
        // A non-empty token after the login shows that the login stored a session for the user.
        assertTrue(UserManager.getInstance().getUserToken().length() > 0);
    }

    @Test
    public void loginWithRememberPasswordOffKeepsNoPassword() throws Exception {
        XhLoginActivity activity = Robolectric.buildActivity(XhLoginActivity.class).setup().get();
        Intent next = logIn(activity, "13800000001", "secret");
        assertNotNull("no screen after the login", next);
        SharedPreferences sp = RuntimeEnvironment.getApplication()
                .getSharedPreferences("user_info", Context.MODE_PRIVATE);
        assertEquals("13800000001", sp.getString("last_login_phone", ""));
        // Read under the key "passdword" exactly as written; the "" default means the check passes
        // whether no entry exists or an empty one does.
        assertEquals("", sp.getString("passdword", ""));
    }

    @Test
    public void wrongPasswordUnknownUserOrEmptyFieldStaysOnTheLoginScreenWithItsMessage() throws Exception {
        // Each try is phone, password and the text its message must contain, e.g. an empty
        // password must show 您还没有输入密码.
        String[][] tries = {{"13800000001", "wrong", "登录失败"}, {"13900000009", "secret", "用户不存在"},
                {"13800000001", "", "您还没有输入密码"}, {"", "secret", "您还没有输入电话号码"}};
        for (String[] t : tries) {
            // A new activity for each try, so a dialog or field left by the last try doesn't carry
            // over.
            XhLoginActivity activity = Robolectric.buildActivity(XhLoginActivity.class).setup().get();
            Intent next = logIn(activity, t[0], t[1]);
            assertNull("login " + t[0] + "/" + t[1] + " must not go on", next);
            assertTrue(((Button) activity.findViewById(R.id.login_btn)).isEnabled());
            // ViewTree.texts gathers the text under the latest dialog's window, so the expected
            // message is found wherever it sits in the dialog.
            String shown = ViewTree.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(t[0] + "/" + t[1] + ": " + shown, shown.contains(t[2]));
        }
    }
}

/*
 * Checks the user calls of NetManager against a local PatrolServer. startServer sets the request
 * addresses from the app's string resources and seeds the server with one user. login is shared
 * with the other request tests: it sends the login, waits, requires code "0", lets UserManager
 * parse the answer and returns the token UserManager then holds. Result is the listener every
 * request gets, and its await pumps the main looper until a code or a failure arrives. The tests
 * cover reading the user info, changing the password, a background login with a stored wrong
 * password, and the addresses two task calls are sent to.
 */
package com.zallabex.zmnmodule.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.helper.user_status.BackOnLineLogin;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.string.StringUtils;
import com.zallabex.zmnmodule.utils.weight.UploadDataUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.patrol.PatrolServer;

/**
 * The background login to the patrol server (its stand-in on the address the settings name), as
 * BackOnLineLogin does it: NetManager's UserForRequest, UserManager reads the answer, the user info
 * follows; and the password change of the reset-password screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UserForRequestTest {
    /**
     * One server per test, started in setUp and stopped in tearDown.
     */
    private PatrolServer server;

    /** What a request's listener was told: code and answer, or the failure. */
    public static class Result implements ZenveTroExpandListener {
        /**
         * Set only by the two-argument callback. It stays null until then, which is how done tells
         * that a request is still pending.
         */
        public String code;
        public String response;
        public String failure;

        @Override
        public void onActionResponse(String tokenCode, String jsonData) {
            code = tokenCode;
            response = jsonData;
        }

        /**
         * Ignored, so a request that answers only through this callback leaves done false, and
         * await runs to its ten-second limit.
         */
        @Override
        public void onActionResponse(String data) {
        }

        @Override
        public void onFailure(String data) {
            failure = data;
        }

        /**
         * True once either a coded answer or a failure has arrived.
         */
        boolean done() {
            return code != null || failure != null;
        }

        public Result await() throws InterruptedException {
            // Waits at most 10000 ms. Each pass runs the work queued on the main looper, so
            // callbacks posted there reach this listener, then sleeps 20 ms so background request
            // threads can progress.
            long end = System.currentTimeMillis() + 10000;
            while (!done() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // One last idle delivers anything posted during the final pass. await returns even on
            // timeout, with code and failure still null, so the caller's assertions are what
            // report it.
            shadowOf(Looper.getMainLooper()).idle();
            return this;
        }
    }

    /** Points the module at the stand-in the way MZAppStartActivity does and starts it there. */
    public static PatrolServer startServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The request classes build their addresses from these static fields, so all three must be
        // set before any request is sent.
        HttpConstatnt.ROOT_IP_PORT = context.getString(com.lorvetec.zmn.R.string.ROOT_IP_PORT);
        HttpConstatnt.ROOT_IP_PORT_ROOT = context.getString(com.lorvetec.zmn.R.string.ROOT_IP_PORT_ROOT);
        HttpConstatnt.ROOT_PROJECT_SERVICE = context.getString(com.lorvetec.zmn.R.string.ROOT_PROJECT_SERVICE);
        // The server listens on the port of ROOT_IP_PORT, so requests built from that address
        // reach it.
        PatrolServer server = new PatrolServer(Uri.parse(HttpConstatnt.ROOT_IP_PORT).getPort());
        // The seeded profile: user_id u1, real_name 张三 and org_bh 42 are the values later tests
        // query and assert.
        server.addUser("13800000001", "secret", new JSONObject()
                .put("user_id", "u1").put("real_name", "张三").put("user_department", "巡护队")
                .put("sos_sms_phone", "").put("sos_call_phone", "").put("sex", "男").put("education", "")
                .put("nation", "汉").put("maritalStatus", "").put("position", "护林员")
                .put("org_id", "1").put("org_bh", "42").put("org_name", "林场").put("layer_version", "1")
                .put("zqcode", "420100").put("zqInfo", "武汉"));
        server.start();
        return server;
    }

    public static String login(String user, String password) throws Exception {
        Result result = new Result();
        // Fails the calling test at once if the login fails or answers any code but "0".
        NetManager.getInstance().getUserForRequest().login(user, password, result);
        result.await();
        assertNull(result.failure, result.failure);
        assertEquals("0", result.code);
        // parseLoginParams must succeed for UserManager to hold the token, so getUserToken returns
        // the token from this login.
        assertTrue(UserManager.getInstance().parseLoginParams(result.response));
        return UserManager.getInstance().getUserToken();
    }

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logsInAndReadsTheUserInfo() throws Exception {
        String token = login("13800000001", "secret");
        assertFalse(token == null || token.isEmpty());

        Result info = new Result();
        NetManager.getInstance().getUserForRequest().getUserInfo(token, info);
        info.await();
        assertEquals("0", info.code);
        // UploadDataUtil.getUser turns the info answer into an XhUser. The asserted fields echo
        // the seeded profile.
        XhUser user = UploadDataUtil.getUser(info.response);
        assertEquals("u1", user.getUser_id());
        assertEquals("张三", user.getReal_name());
        assertEquals("42", user.getOrg_bh());
    }

    @Test
    public void changedPasswordCountsFromThenOn() throws Exception {
        String token = login("13800000001", "secret");
        Result wrongOld = new Result();
        // A wrong old password must be refused with THE_ORIGINAL_PASSWORD_WRONG. The next change,
        // which passes the right old password, relies on the password still being "secret".
        NetManager.getInstance().getUserForRequest().updateUserPwd(token, "nope", "secret2", wrongOld);
        wrongOld.await();
        assertEquals(HttpConstatnt.THE_ORIGINAL_PASSWORD_WRONG, wrongOld.code);

        Result changed = new Result();
        NetManager.getInstance().getUserForRequest().updateUserPwd(token, "secret", "secret2", changed);
        changed.await();
        assertEquals("0", changed.code);
        // login asserts success, so this proves the new password is accepted.
        login("13800000001", "secret2");
        Result old = new Result();
        NetManager.getInstance().getUserForRequest().login("13800000001", "secret", old);
        old.await();
        // refused: a failure, or an answer other than a login (0)
        assertTrue(old.failure != null || !"0".equals(old.code));
    }

    @Test
    public void aBackgroundLoginWithAWrongPasswordIsReported() throws Exception {
        // The background login's stored phone and a wrong password. They are written with commit,
        // which saves synchronously, so they are on disk before onLineLogin runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putString("last_login_phone", "13800000001").putString("passdword", "wrong").commit();
        // An array, so the lambda can write to it. A value of 0 means nothing has been heard yet,
        // and the test expects -1 for the refused login.
        final int[] told = {0};
        BackOnLineLogin login = new BackOnLineLogin();
        login.setLoginResultListener((result, msg) -> told[0] = result);
        login.onLineLogin();
        // The same pump-and-sleep wait as Result.await, bounded at 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (told[0] == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(-1, told[0]);
    }

    @Test
    public void theTaskCallsAskForTheTaskActions() throws Exception {
        // Neither call is awaited, and the log is read right away. The test therefore depends on
        // each address being logged when the call is made, not when it is answered.
        NetManager.getInstance().getUserForRequest().checkTaskIsUpdate("mapzone", "u1", "0", new Result());
        NetManager.getInstance().getUserForRequest().getTaskPageList("mapzone", "u1", "10", "1",
                "1970-01-01 01:01:01", "2026-01-01 00:00:00", new Result());
        // the addresses the two requests went to, as the module logs them
        StringBuilder sent = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(StringUtils.TAG)) {
            sent.append(item.msg).append('\n');
        }
        // Each path must sit between a slash and the start of the query string, so the constant
        // must match the whole last path segment.
        assertTrue(sent.toString(), sent.indexOf("/" + HttpConstatnt.XH_TASK_IS_HAVE_NEW + "?") >= 0);
        assertTrue(sent.toString(), sent.indexOf("/" + HttpConstatnt.XH_TASK_PAGES + "?") >= 0);
    }
}

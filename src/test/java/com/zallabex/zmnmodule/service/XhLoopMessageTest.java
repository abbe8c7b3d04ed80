/*
 * Runs the notice heartbeat, XhLoopMessage.requestMessage, against a PatrolServer after a login
 * and with a user database opened. heartBeat installs a counting listener, starts one request and
 * polls until the listener has been called. One test runs the beat twice and checks the notice
 * table keeps a single row. The other clears the listener and polls the table itself, since the
 * notice must be stored with no listener registered. Both tests open a database first, as the
 * notices are stored there.
 */
package com.zallabex.zmnmodule.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.zallabex.zmnmodule.bean.XhNotice;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.net.UserForRequestTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import standin.patrol.PatrolServer;

/**
 * Notices: the heart beat brings the server's new notices, which are stored for the notice list
 * once each.
 */
@RunWith(RobolectricTestRunner.class)
public class XhLoopMessageTest {
    /**
     * Taken from UserForRequestTest in setUp and stopped in tearDown.
     */
    private PatrolServer server;

    @Before
    public void setUp() throws Exception {
        server = UserForRequestTest.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Gives the number of listener calls seen within 10 seconds of one request, or 0 if none came.
     */
    private static int heartBeat() throws InterruptedException {
        // A one-element array because a lambda cannot assign a captured local variable.
        final int[] told = {0};
        // Replaces any listener left from an earlier beat, so each call counts from zero.
        XhLoopMessage.setNoticeInsertInterface(() -> told[0]++);
        XhLoopMessage.requestMessage();
        long end = System.currentTimeMillis() + 10000;
        while (told[0] == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return told[0];
    }

    @Test
    public void heartBeatStoresEachNewNoticeOnce() throws Exception {
        // The returned token is not used here.
        UserForRequestTest.login("13800000001", "secret");
        // the login screen opens the user's database
        new File(MapzoneConfig.getInstance().getMZRootPath()).mkdirs();
        // The database is keyed by this phone.
        DBManager.getInstance().initDB("13800000001");
        server.addNotice(new JSONObject().put("content", "防火期禁止野外用火").put("time", "2026-12-17 08:00:00")
                .put("sender", "林场").put("urgency", "1"));

        // The first beat tells the listener exactly once.
        assertEquals(1, heartBeat());
        List<XhNotice> notices = DBManager.getInstance().getNotificationDatabaseOperations().selectAllBy();
        assertEquals(1, notices.size());
        assertEquals("防火期禁止野外用火", notices.get(0).getMsg_content());
        assertEquals("林场", notices.get(0).getSender());

        // The second beat still calls the listener, yet the table stays at one row, so a notice
        // already stored is not stored again.
        assertTrue(heartBeat() > 0);
        assertEquals(1, DBManager.getInstance().getNotificationDatabaseOperations().selectAllBy().size());
    }

    /** The background heartbeat runs from the start; the 信息 tab, which registers for new notices, may not be shown yet. */
    @Test
    public void heartBeatBeforeTheInfoTabShowsStoresTheNotice() throws Exception {
        UserForRequestTest.login("13800000001", "secret");
        new File(MapzoneConfig.getInstance().getMZRootPath()).mkdirs();
        // initDB gets a name of its own here, so rows left by the other test are not counted.
        DBManager.getInstance().initDB("before-info-tab"); // a database of its own (the manager is one for all tests)
        server.addNotice(new JSONObject().put("content", "防火期禁止野外用火").put("time", "2026-12-17 08:00:00")
                .put("sender", "林场").put("urgency", "1"));
        // With the listener cleared, only the table shows whether the notice arrived.
        XhLoopMessage.setNoticeInsertInterface(null);
        XhLoopMessage.requestMessage();
        long end = System.currentTimeMillis() + 10000;
        // Polls the table itself for up to 10 seconds.
        while (DBManager.getInstance().getNotificationDatabaseOperations().selectAllBy().isEmpty()
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs any work posted after the row appeared, before the counts are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The server handed this phone's notice out once during the single request.
        assertEquals(1, server.noticesDelivered("13800000001"));
        assertEquals(1, DBManager.getInstance().getNotificationDatabaseOperations().selectAllBy().size());
    }
}

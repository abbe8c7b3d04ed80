/*
 * Follows one event through the business calls against a local PatrolServer. uploadBusinessJson
 * sends an event row, and the server's events() list shows what it stored. getEventList2 returns
 * the event. eventHandle then changes its state, and a second listing with another state filter
 * comes back empty. The login from UserForRequestTest gives the token that the list and handle
 * calls take; the upload passes none. Each call is awaited through a Result listener.
 */
package com.zallabex.zmnmodule.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import standin.patrol.PatrolServer;

/**
 * Reporting an event: the event row goes to the server as the event upload sends it, the server
 * holds it, and the event list brings it back; handling it changes its state.
 */
@RunWith(RobolectricTestRunner.class)
public class ZmnBusinessForRequestTest {
    private PatrolServer server;

    @Before
    public void setUp() throws Exception {
        server = UserForRequestTest.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void reportsAnEventThatTheServerHoldsAndLists() throws Exception {
        String token = UserForRequestTest.login("13800000001", "secret");
        // A random GUID ties the upload, the server's stored row and the listing together.
        String guid = UUID.randomUUID().toString();
        // Columns are sent under upper-case names, and the server holds them under lower-case keys
        // such as guid, sjms and lon. The description carries Chinese text and an ampersand, so
        // any loss in encoding along the way shows in the comparison.
        JSONObject row = new JSONObject().put("GUID", guid).put("COLLECTION_TIME", "2026-12-17 09:00:00")
                .put("UPLOADE_TIME", "2026-12-17 09:01:00").put("LONGITUDE", "114.31").put("LATITUDE", "30.52")
                .put("SJMS", "发现火情 & 烟");

        UserForRequestTest.Result upload = new UserForRequestTest.Result();
        NetManager.getInstance().getBusinessForRequest().uploadBusinessJson("1", "sjsb", row.toString(), guid, null, upload);
        upload.await();
        assertNull(upload.failure, upload.failure);
        assertEquals("0", upload.code);
        assertEquals(1, server.events().size());
        JSONObject held = server.events().get(0);
        assertEquals(guid, held.getString("guid"));
        assertEquals("发现火情 & 烟", held.getString("sjms"));
        // LONGITUDE was sent as the string "114.31" but is held as a number.
        assertEquals(114.31, held.getDouble("lon"), 1e-9);

        UserForRequestTest.Result list = new UserForRequestTest.Result();
        // Org code 42 is the seeded user's org_bh. This listing and the one after handling differ
        // only in the sixth argument: "10" here, "0" there.
        NetManager.getInstance().getBusinessForRequest().getEventList2(token, "42", "sjsb", "1", "10", "10", "", "", list);
        list.await();
        assertEquals("0", list.code);
        JSONArray events = new JSONObject(list.response).getJSONObject("data").getJSONArray("events");
        assertEquals(1, events.length());
        assertEquals(guid, events.getJSONObject(0).getString("guid"));

        UserForRequestTest.Result handle = new UserForRequestTest.Result();
        // Moves the event to state "2", with a note, a handling time and user u1. After this, the
        // listing with "0" returns no events.
        NetManager.getInstance().getBusinessForRequest().eventHandle(token, guid, "sjsb", "2", "已处置", "2026-12-17 10:00:00", "u1", handle);
        handle.await();
        assertEquals("0", handle.code);
        UserForRequestTest.Result undisposed = new UserForRequestTest.Result();
        NetManager.getInstance().getBusinessForRequest().getEventList2(token, "42", "sjsb", "1", "10", "0", "", "", undisposed);
        undisposed.await();
        assertEquals(0, new JSONObject(undisposed.response).getJSONObject("data").getJSONArray("events").length());
    }
}

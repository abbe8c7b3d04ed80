/*
 * Runs the track path end to end against a local PatrolServer. TrackDataBase opens a track and
 * saves four GPS points into it. The track row and its points are read back by creation time and
 * passed to the track upload. The check-track listing is then asked for the same user. The login
 * shared from UserForRequestTest supplies the token the listing needs. Answers arrive through
 * listener callbacks, so each request is followed by await, which keeps pumping the main looper
 * until the listener has heard something.
 */
package com.zallabex.zmnmodule.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvira.dradavo.utils.MapzoneConfig;

import main.cn.dradavo.mapzone.map_controls.gis.track.TrackBean;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackDataBase;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackPoint;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import standin.patrol.PatrolServer;

/**
 * A patrol track recorded point by point, uploaded when it ends and listed from the server, as the
 * main screen's track helper and the track check do.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackForRequestTest {
    /**
     * Kept so the test can inspect the tracks the server received and stop it early to cause a
     * failure.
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

    @Test
    public void recordsATrackUploadsAndListsIt() throws Exception {
        String token = UserForRequestTest.login("13800000001", "secret");

        // the program's start makes its root folder, where the track store lives
        new File(MapzoneConfig.getInstance().getMZRootPath()).mkdirs();
        TrackDataBase db = new TrackDataBase();
        // startTrackDB opens a new track. Its creation time, in yyyyMMddHHmmss form, is the key
        // both later queries use.
        db.startTrackDB();
        String createTime = db.getTrackCreateTime();
        // Parsed back to milliseconds so point times can be laid out after the start. Point i sits
        // (i + 1) minutes later: the first at start + 60000 ms, the fourth at start + 240000 ms.
        long start = new SimpleDateFormat("yyyyMMddHHmmss").parse(createTime).getTime();
        SimpleDateFormat gpsTime = new SimpleDateFormat("yyyyMMddHHmmss");
        for (int i = 0; i < 4; i++) {
            TrackPoint point = new TrackPoint();
            // Longitudes step by 0.001 from 114.30, so the first is 114.3, which the server must
            // receive as the string "114.3".
            point.setPointLon(114.30 + i * 0.001);
            point.setPointLat(30.50 + i * 0.001);
            point.setPointGpsTime(gpsTime.format(start + (i + 1) * 60000L));
            point.setPointGpsTimeLong(start + (i + 1) * 60000L);
            point.setPointDistance(i * 100);
            point.setPointValid(2);
            db.saveTrackDBPoint(point);
        }
        // A count of 4 confirms that every saved point was stored under this track's creation
        // time.
        TrackBean track = db.querySimTrack(createTime);
        List<TrackPoint> points = db.queryTrackPointsByCreateTime(createTime);
        assertEquals(4, points.size());

        UserForRequestTest.Result upload = new UserForRequestTest.Result();
        NetManager.getInstance().getTrackForRequest().uploadTrack(track, points, upload);
        upload.await();
        assertNull(upload.failure, upload.failure);
        assertEquals("0", upload.code);
        assertEquals(1, server.tracks().size());
        // Each uploaded track is held as JSON with a points array, and the first element of each
        // entry is the longitude.
        JSONArray sent = server.tracks().get(0).getJSONArray("points");
        assertEquals(4, sent.length());
        assertEquals("114.3", sent.getJSONArray(0).getString(0));

        UserForRequestTest.Result list = new UserForRequestTest.Result();
        // Page 1 with size 1000 for user u1, with the two trailing filters left empty. This
        // listing answers code "200", not the "0" of the upload.
        NetManager.getInstance().getBusinessForRequest().getCheckTrackContent(token, "u1", 1, 1000, "", "", list);
        list.await();
        assertEquals("200", list.code);
        JSONArray listed = new JSONObject(list.response).getJSONArray("data");
        assertEquals(1, listed.length());
        // The listed trackUUID must equal the mzguid of the locally stored track, which ties the
        // listing back to the upload.
        assertEquals(track.getMzguid(), listed.getJSONObject(0).getString("trackUUID"));
        assertTrue(listed.getJSONObject(0).getString("startTime").length() > 0);

        // with the server gone the listing's listener hears of the failure
        server.stop();
        UserForRequestTest.Result down = new UserForRequestTest.Result();
        NetManager.getInstance().getBusinessForRequest().getCheckTrackContent(token, "u1", 1, 1000, "", "", down);
        down.await();
        // Only a failure is required here; the code is not checked.
        assertNotNull(down.failure);
    }
}

/*
 * Builds a BusinessContentBean by hand whose JSON carries an ADJUNCT array with one photo path,
 * writes a 1234-byte file at that path, and passes the bean to UploadEventUtils. The attachment is
 * checked as soon as uploadData returns, while the event's fields are waited for. That difference
 * is what pins the photo-before-fields order. The server's recorded event is read by lower-case
 * keys.
 */
package com.zallabex.zmnmodule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallabex.zmnmodule.bean.BusinessContentBean;
import com.zallabex.zmnmodule.utils.weight.UploadEventUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.device.DeviceTabHost;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/**
 * An event saved with a name and a photo (the form's adjunct field ADJUNCT) is uploaded as the
 * patrol server takes it: the photo first (uploadAttach.do, under the event's id), then the event's
 * fields, its photo marked as uploaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class, DeviceTabHost.ShadowDeviceTabHost.class,
        DeviceTabHost.ShadowDeviceTabSpec.class})
public class XHMainActivityEventPhotoTest {
    @Rule
    public PatrolMainScreen screen = new PatrolMainScreen();

    @Test
    public void eventWithAPhotoReachesTheServerPhotoFirst() throws Exception {
        screen.open();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "20240401120000.jpg");
        // 1234 zero bytes. The size the server records must match, which shows the whole file was
        // sent.
        Files.write(photo.toPath(), new byte[1234]);
        BusinessContentBean event = new BusinessContentBean();
        event.setBnusinessUid("e-1");
        event.setBnusinessKey("xunhu");
        event.getBusinessStatus().setCurrentAction("1");
        // ADJUNCT is stored as a JSON string inside the event's JSON, not as a nested array. Its
        // entry has no updateStatus, so the photo counts as not yet uploaded.
        event.setBnusinessJson(new JSONObject().put("MZGUID", "e-1").put("GUID", "e-1").put("SJ_MINGCHENG", "松林枯死")
                .put("ADJUNCT", new JSONArray().put(new JSONObject().put("fileType", 1).put("sourcePath", photo.getPath()))
                        .toString()).toString());
        UploadEventUtils.getInstance().uploadData(event);

        // Read without idling, so the attachment must already be on the server when uploadData
        // returns.
        List<JSONObject> attachments = screen.server.attachments();
        assertEquals(1, attachments.size());
        assertEquals("e-1", attachments.get(0).getString("eventCode"));
        assertEquals(1234, attachments.get(0).getInt("size"));
        // The fields arrive later. The test idles up to 100 times until the server has an event.
        for (int i = 0; i < 100 && screen.server.events().isEmpty(); i++) {
            PatrolMainScreen.idle();
        }
        List<JSONObject> events = screen.server.events();
        assertEquals(1, events.size());
        assertEquals("松林枯死", events.get(0).getString("sj_mingcheng"));
        // An updateStatus of 1 in the adjunct that was sent shows the photo was marked as uploaded
        // before the fields went out.
        assertEquals(1, new JSONArray(events.get(0).getString("adjunct")).getJSONObject(0).getInt("updateStatus"));
    }
}

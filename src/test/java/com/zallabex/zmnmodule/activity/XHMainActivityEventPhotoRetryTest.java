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
import org.robolectric.annotation.Config;

import standin.device.DeviceTabHost;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/**
 * The upload of an event is tried again after its photo went up on an earlier attempt (the photo
 * marked as uploaded in ADJUNCT): the photo is not sent again, the event's fields are sent once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class, DeviceTabHost.ShadowDeviceTabHost.class,
        DeviceTabHost.ShadowDeviceTabSpec.class})
public class XHMainActivityEventPhotoRetryTest {
    @Rule
    public PatrolMainScreen screen = new PatrolMainScreen();

    @Test
    public void eventWhosePhotoWentUpEarlierIsSentOnce() throws Exception {
        screen.open();
        BusinessContentBean event = new BusinessContentBean();
        event.setBnusinessUid("e-1");
        event.setBnusinessKey("xunhu");
        event.getBusinessStatus().setCurrentAction("1");
        event.setBnusinessJson(new JSONObject().put("MZGUID", "e-1").put("GUID", "e-1").put("SJ_MINGCHENG", "松林枯死")
                .put("ADJUNCT", new JSONArray().put(new JSONObject().put("fileType", 1)
                        .put("sourcePath", "/sdcard/20240401120000.jpg").put("updateStatus", 1)).toString()).toString());
        UploadEventUtils.getInstance().uploadData(event);

        for (int i = 0; i < 100 && screen.server.events().isEmpty(); i++) {
            PatrolMainScreen.idle();
        }
        // a second sending of the fields would arrive meanwhile
        for (int i = 0; i < 20; i++) {
            PatrolMainScreen.idle();
        }
        assertTrue(screen.server.attachments().isEmpty());
        assertEquals(1, screen.server.events().size());
    }
}

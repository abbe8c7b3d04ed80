/*
 * Tests that a clock-in saved from the patrol main screen reaches the patrol server carrying the
 * name of the division that contains the GPS fix. The test adds an attendance template with one
 * text cell, a division server holding one square outline, and the geocoder address, then opens
 * the main screen through the PatrolMainScreen rule. It enables GPS, sends a fix and opens the
 * attendance form from the third tab. It fills the form's text through the topmost window and
 * saves, then polls the patrol server's events and checks their address_discribe.
 */
package com.zallabex.zmnmodule.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import com.zallabex.zmnmodule.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import cn.dradavo.mapzone.StartProgram;
import cn.dradavo.mapzone.ViewTree;
import standin.device.DeviceTabHost;
import standin.device.ShadowLegacyGpsStatusLocationManager;
import standin.division.DivisionServerStandIn;

/** A clock-in (考勤 → 保存) at a fix inside a division's outline reaches the server with the place's name. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class, DeviceTabHost.ShadowDeviceTabHost.class,
        DeviceTabHost.ShadowDeviceTabSpec.class})
public class XHMainActivityAttendanceTest {
    // The rule starts the servers and opens nothing; the test calls open itself after adding its
    // template and division data.
    @Rule
    public PatrolMainScreen screen = new PatrolMainScreen();

    @Test
    public void anAttendanceHoldsThePlaceOfItsFix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The template is added before the screen opens; it holds a single text cell whose value
        // goes to SJ_MIAOSHU.
        screen.server.addTemplate("ATTENDANCE", 1, new JSONObject().put("key", "ATTENDANCE").put("name", "考勤打卡")
                .put("icon", "").put("color", "#1565C0").put("editview", new JSONObject().put("form_id", "ATTENDANCE")
                        .put("form_name", "考勤打卡").put("save_type", "SUBMIT_SAVE").put("views", new JSONArray().put(
                                new JSONObject().put("type", "text").put("title", "说明").put("data_key", "SJ_MIAOSHU")))));
        DivisionServerStandIn divisions = new DivisionServerStandIn(60000);
        // The outline is the square from longitude 120 to 121 and latitude 30 to 31; the fix at
        // 120.05, 30.39 falls inside it.
        divisions.put(330110005, 0, "330110005", "良渚街道", 6, "POLYGON ((120 30, 121 30, 121 31, 120 31, 120 30))");
        StartProgram.sendGeocoderTo(divisions.geocoderAddress());
        XHMainActivity main = screen.open();
        StartProgram.runServices(app);
        LocationManager gps = app.getSystemService(LocationManager.class);
        // The GPS provider is enabled before the fix is sent.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(120.05);
        fix.setLatitude(30.39);
        shadowOf(gps).simulateLocation(fix);
        PatrolMainScreen.idle();
        // Tab indexes start at 0, so index 2 is the third tab.
        main.mTabHost.getTabWidget().getChildTabViewAt(2).performClick();
        Intent form = null;
        // This waits up to 100 rounds, each idling the main looper for 100 ms plus a 20 ms sleep,
        // for the form's intent to carry a component.
        for (int i = 0; i < 100 && (form == null || form.getComponent() == null); i++) {
            PatrolMainScreen.idle();
            form = shadowOf(main).getNextStartedActivity();
        }
        XmFormActivity attendance = Robolectric.buildActivity(XmFormActivity.class, form).setup().get();
        PatrolMainScreen.idle();
        // Tapping the cell opens an input panel in its own window rather than in the activity's
        // view tree.
        attendance.findViewById(R.id.ll_content_cell_view_layout).performClick();
        PatrolMainScreen.idle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The newest window is last in the list, so that is the input panel just opened.
        View panel = windows.get(windows.size() - 1);
        ViewTree.first(panel, EditText.class).setText("上班打卡");
        panel.findViewById(R.id.txt_sure_btn).performClick();
        attendance.findViewById(R.id.tv_bottom_button_base_form_activity).performClick();
        // The loop polls until the server has recorded an event or 100 rounds have passed.
        for (int i = 0; i < 100 && screen.server.events().isEmpty(); i++) {
            PatrolMainScreen.idle();
        }
        divisions.stop();
        // get(0) throws if no event arrived, so an empty list also fails the test.
        assertEquals("良渚街道", screen.server.events().get(0).getString("address_discribe"));
    }
}

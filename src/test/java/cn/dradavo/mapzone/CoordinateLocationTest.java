/*
 * Drives 坐标定位 from the 我的 menu on an open project. It first checks the messages for empty input
 * and for an out-of-range longitude, and that such input leaves the map centre where it was. Valid
 * degrees are then typed, and the new centre is projected back to geographic coordinates to
 * compare with what was typed.
 */
package cn.dradavo.mapzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/** 坐标定位 (菜单 → 我的): typed coordinates centre the map; empty or wrong ones get their message. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class})
public class CoordinateLocationTest {

    @After
    public void closeProject() {
        MainScreen.close();
    }

    @Test
    public void typedDegreesCentreTheMap() throws Exception {
        // The controller is kept, not just the activity, because myMapTool takes it.
        ActivityController<MZAppMainActivity> screen = MainScreen.screen();
        MZAppMainActivity main = screen.get();
        MainScreen.openProject(main);
        MainMenu.myMapTool(screen, "坐标定位");

        // the 度 tab: no history yet, and none is offered
        main.findViewById(R.id.coordinate_location_d).performClick();
        MainScreen.idle();
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        // This passes either when no dialog has been shown or when the latest one lacks "没有历史记录".
        assertTrue(shown == null || !ViewTree.texts(shown.getWindow().getDecorView()).contains("没有历史记录"));
        EditText lon = main.findViewById(R.id.et_coordinate_loacation_d_j);
        EditText lat = main.findViewById(R.id.et_coordinate_loacation_d_w);
        MapControl map = main.getMapControl();
        // Recorded so the rejected inputs below can be shown not to move the map.
        GeoPoint before = map.getGeoMap().getMapCenterPoint();

        // Both fields are still empty at this point.
        main.findViewById(R.id.bt_location_cll).performClick();
        assertEquals("没有输入值或者输入格式正确", ShadowToast.getTextOfLatestToast());
        // A longitude of 200 is outside the accepted range, even with a valid latitude.
        lon.setText("200");
        lat.setText("30");
        main.findViewById(R.id.bt_location_cll).performClick();
        assertEquals("输入值范围不正确", ShadowToast.getTextOfLatestToast());
        // Only X is compared against the saved centre.
        assertEquals(before.getX(), map.getGeoMap().getMapCenterPoint().getX(), 1e-6);

        lon.setText("114.2");
        lat.setText("30.1");
        main.findViewById(R.id.bt_location_cll).performClick();
        MainScreen.idle();
        GeoPoint centre = map.getGeoMap().getMapCenterPoint();
        // An empty point in the geographic system of the map's origin coordinate system receives
        // the projected centre.
        GeoPoint geo = new GeoPoint(map.getGeoMap().getOriginCoordinateSystem().getGeographicCoordinateSystem(), 0, 0);
        CoordinateSystem.projectPoint(centre, geo);
        // The centre is stored in map units, so it is checked only after conversion back to
        // degrees, within 1e-6.
        assertEquals(114.2, geo.getX(), 1e-6);
        assertEquals(30.1, geo.getY(), 1e-6);
        // The history panel stays hidden after a successful locate.
        assertFalse(main.findViewById(R.id.coordinate_location_history_ll).isShown());
    }
}

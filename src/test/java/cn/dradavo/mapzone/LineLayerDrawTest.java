/*
 * Checks that a three-vertex line keeps all its vertices both as a drawn feature and as a recorded
 * track. The test opens a project with an extra polyline layer ROAD and picks ROAD as the edit
 * layer from the layer pop-up. It taps a V on the map, finishes, and polls the layer's drawables
 * cache until the feature shows, then checks its vertex count. It then gives a history track
 * overlay three WGS84 points, draws it onto an off-screen bitmap with the map's transform, and
 * checks the displayed line.
 */
package cn.dradavo.mapzone;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import main.cn.dradavo.mapzone.map_controls.assist.template.DTLayer;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.layer.cache.GeometryDrawablesCache;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.HistoryTrackOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/**
 * A line of three taps (a V) drawn in a line layer of geographic coordinates keeps its corner on the
 * map after 完成, as does a recorded track's line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class})
public class LineLayerDrawTest {

    @After
    public void closeProject() {
        // The data manager and the remembered last project outlive the test, so they are cleared
        // here; otherwise the next test's screen would find this project.
        MainScreen.close();
    }

    @Test
    public void aVLineAndATrackKeepTheirCornersOnTheMap() throws Exception {
        MZAppMainActivity main = MainScreen.start();
        // ROAD comes after XB, so opening the project checks that two feature layers are loaded.
        MainScreen.openProject(main, new DTLayer("ROAD", "道路", CoordinateSystem.create(4490), GeometryType.GeometryTypePolyline));
        main.findViewById(R.id.create_feature_main_activity).performClick();
        MainScreen.idle();
        // The edit-layer button opens the pop-up list whose 道路 row makes ROAD the layer that the
        // taps add vertices to.
        main.findViewById(R.id.editlayer_detail_layout).performClick();
        MainScreen.idle();
        MainMenu.click(MainMenu.popupList(), "道路");
        MapControl map = main.getMapControl();
        float cx = map.getWidth() / 2f, cy = map.getHeight() / 2f;
        // The taps go to the two upper corners and the lower middle, for example (cx-100, cy-100),
        // (cx, cy+100) and (cx+100, cy-100), so the corner of the V is the middle vertex.
        MainScreen.tap(map, cx - 100, cy - 100);
        MainScreen.tap(map, cx, cy + 100);
        MainScreen.tap(map, cx + 100, cy - 100);
        MainScreen.find(main.getWindow().getDecorView(), "完成").performClick();
        // the map's layers are queried for drawing on a thread of their own
        GeometryDrawablesCache shown = null;
        // Each round idles the main looper for 500 ms; the loop stops as soon as the cache exists
        // and holds something, and it gives up after 100 rounds.
        for (int i = 0; i < 100 && (shown == null || shown.getSize() == 0); i++) {
            MainScreen.idle();
            shown = map.getGeoMap().getFeatureLayerByTableName("ROAD").getGeometryDrawablesCache();
        }
        assertEquals(1, shown.getSize());
        // Three points means the middle corner was not merged away when the line was saved and
        // drawn.
        assertEquals(3, ((GeoLine) shown.get(0).getGeometry()).getPointCount());

        // a recorded track (WGS84 fixes) shown on the map as the track screens show it, once the GNSS is on
        map.getGeoMap().setGpsLocationProvider(GpsLocationProvider.getInstance(main));
        HistoryTrackOverlayLayer track = new HistoryTrackOverlayLayer(map);
        CoordinateSystem wgs84 = CoordinateSystem.createWGS84();
        // The middle fix lies 0.001 degrees south and east of the first, so the three fixes form a
        // V with its corner at the second point.
        track.addGeoLine(Arrays.asList(new GeoPoint(wgs84, 114, 27.1), new GeoPoint(wgs84, 114.001, 27.099), new GeoPoint(wgs84, 114.002, 27.1)));
        // The bitmap matches the map's size and the map's own transform is used, so the line is
        // projected as it is on screen.
        track.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)), map.getMapTransform(), null);
        // The overlay's lstDisplayLine holds the lines as projected for display; the first of them
        // must still have all three points.
        assertEquals(3, track.lstDisplayLine.get(0).getPointCount());
    }
}

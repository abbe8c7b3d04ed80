/*
 * Builds a MapControl inside a Robolectric activity and registers the test with EventBus, so
 * point-change sketch events collect their measurement arrays in measures. The tests then drive
 * the control with synthetic MotionEvents passed straight to dispatchTouchEvent, or with clicks on
 * the views of its coordinate input. After each step the main looper is advanced, so delayed
 * gesture handling and posted work finish before anything is checked. Results are read back from
 * the MapViewTransform, the GeoMap's centre point or the last measure event.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.PointF;
import android.os.SystemClock;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.calvira.dradavo.utils.MapzoneConfig;
import main.cn.dradavo.mapzone.map_controls.gis.giscore.InitGISCore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import main.cn.dradavo.mapzone.map_controls.gis.event.SkecthEvent;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.navigation.Navigation;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;

/**
 * The map control's own jobs as the app uses them, on a map in CGCS2000 3-degree zone 38
 * (metres): panning and zooming by gestures, measuring the area of points tapped on the map, and
 * moving to a point entered in the navigation's coordinate input.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapControlTest {

    private Activity activity;
    private MapControl mapControl;
    /**
     * Holds each point-change event's array, in order. A test reads the last array as length at
     * index 0, area at index 1 and vertex count at index 2.
     */
    private final List<double[]> measures = new ArrayList<>();

    /**
     * Called by EventBus because openMap registers this instance; events with other codes are
     * ignored.
     */
    @Subscribe
    public void onSketchEvent(SkecthEvent event) {
        if (event.eventCode == SkecthEvent.SKECTH_POINT_CHANGE) {
            measures.add((double[]) event.eventContent);
        }
    }

    @Before
    public void openMap() throws Exception {
        // tearDown unregisters the instance, because the default bus outlives it and is shared
        // with later tests.
        EventBus.getDefault().register(this);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapzoneConfig.getInstance(activity);
        InitGISCore.LoadLib();
        mapControl = new MapControl(activity);
        activity.setContentView(mapControl);
        // Runs queued main-thread work, such as laying out the content view just set, before the
        // map is initialised.
        idle();
        mapControl.initGeoMap();
        // EPSG 4526 is the CGCS2000 3-degree zone 38 system. Its easting carries the zone number
        // 38 in front, so 38500000 is the zone's central easting of 500000 m.
        mapControl.getGeoMap().setCoordinateSystem(CoordinateSystem.create(4526), false);
        mapControl.setMapCenter(38500000, 3000000);
        // The 1:2000 scale fixes the resolution, in metres per pixel, that each test reads from
        // the transform.
        mapControl.setMapScale(2000);
        idle();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void panAndZoomFollowTheGestures() {
        MapViewTransform t = mapControl.getMapTransform();
        double resolution = t.getResolutionInMapUnit();
        float cx = mapControl.getWidth() / 2f;
        float cy = mapControl.getHeight() / 2f;

        // a finger drag 100 px left and 50 px up moves the centre 100 px east and 50 px south
        double x0 = t.getMapCenterX();
        double y0 = t.getMapCenterY();
        // At resolution r, the centre should end at x0 + 100r and y0 − 50r. For example, r = 0.5
        // moves it 50 m east and 25 m south.
        drag(cx, cy, cx - 100, cy - 50);
        assertEquals(x0 + 100 * resolution, t.getMapCenterX(), 1e-6);
        assertEquals(y0 - 50 * resolution, t.getMapCenterY(), 1e-6);

        // a double tap at the centre halves the resolution and keeps the centre
        doubleTap(cx, cy);
        // The double tap is at the view centre, so zooming about it leaves the centre where the
        // drag put it.
        assertEquals(resolution / 2, t.getResolutionInMapUnit(), 1e-9);
        assertEquals(x0 + 100 * resolution, t.getMapCenterX(), 1e-6);
        assertEquals(y0 - 50 * resolution, t.getMapCenterY(), 1e-6);
    }

    @Test
    public void measuresTheAreaOfTappedPoints() {
        double resolution = mapControl.getMapTransform().getResolutionInMapUnit();
        SketchTool measureTool = new SketchTool("SketchTool", "图形采集");
        mapControl.setCurrentTool(measureTool);
        assertTrue(measureTool.startMeasurePolygonSketch());
        // In this sub-command each confirmed single tap from tapRectangle adds one vertex, which
        // gives the four counted at last[2].
        measureTool.doSubCommand(SketchTool.CommandFreehandPoint);
        tapRectangle(200, 100);

        // Only the last event is read, because it reflects all four taps.
        double[] last = measures.get(measures.size() - 1);
        assertEquals(4, last[2], 0);
        // The expected area is built from pixel sizes. For example, r = 0.5 makes the rectangle
        // 100 m by 50 m, or 5000 m², checked within 0.1%.
        double expectedArea = 200 * resolution * 100 * resolution;
        assertEquals(expectedArea, last[1], expectedArea * 1e-3);
        // the length (getLengthEx with a zone width) runs along the tapped points; the area-and-length
        // measure leaves the ring open, so it is three sides of the rectangle
        double expectedLength = (200 + 100 + 200) * resolution;
        assertEquals(expectedLength, last[0], expectedLength * 1e-3);
    }

    @Test
    public void aPointLandsOnTheSamePixelAloneAndInABatch() {
        // a point 2.6 px east and north of the centre, as the location marker (alone) and a
        // feature's vertex (in a batch) are drawn
        MapViewTransform t = mapControl.getMapTransform();
        // The fractional 2.6-pixel offset makes any difference in rounding or float precision
        // between the single and array conversions show up.
        double x = t.getMapCenterX() + 2.6 * t.getResolutionInMapUnit();
        double y = t.getMapCenterY() + 2.6 * t.getResolutionInMapUnit();
        PointF alone = t.mapPoint2ScreenPoint(new GeoPoint(t.getCoordinateSystem(), x, y));
        float[] batch = t.mapPoints2ScreenPoints(new double[]{x, y});
        // A delta of 0 requires both conversion paths to give the very same float.
        assertEquals(batch[0], alone.x, 0);
        assertEquals(batch[1], alone.y, 0);
    }

    @Test
    public void coordinateInputMovesTheMapToTheMetreAndDmsPointsEntered() {
        // 输入坐标点 of the map's navigation, its metre mode: a point 1 km east and 2 km north
        View input = openCoordinateInput();
        // Picks metre entry before typing, so the metre fields are the ones read when the input is
        // confirmed.
        input.findViewById(com.mz_map_controlas.R.id.xy_radiobutton_m).performClick();
        ((EditText) input.findViewById(com.mz_map_controlas.R.id.xy_m_x_coordinate)).setText("38501000");
        ((EditText) input.findViewById(com.mz_map_controlas.R.id.xy_m_y_coordinate)).setText("3002000");
        input.findViewById(com.mz_map_controlas.R.id.xy_confirme).performClick();
        idle();
        GeoPoint centre = mapControl.getGeoMap().getMapCenterPoint();
        // The entered 38501000 is 1000 m east of the starting 38500000, and 3002000 is 2000 m
        // north of 3000000; the tolerance is 0.1 m.
        assertEquals(38501000, centre.getX(), 0.1);
        assertEquals(3002000, centre.getY(), 0.1);

        // its degree-minute-second mode: 114°1'30" E, 27°6'0" N
        input = openCoordinateInput();
        input.findViewById(com.mz_map_controlas.R.id.xy_radiobutton_degrees_of_minute).performClick();
        int[] fields = {com.mz_map_controlas.R.id.xy_degrees_of_minute_x_degrees, com.mz_map_controlas.R.id.xy_degrees_of_minute_x_minute,
                com.mz_map_controlas.R.id.xy_degrees_of_minute_x_second, com.mz_map_controlas.R.id.xy_degrees_of_minute_y_degrees,
                com.mz_map_controlas.R.id.xy_degrees_of_minute_y_minute, com.mz_map_controlas.R.id.xy_degrees_of_minute_y_second};
        // 114°1'30" is 114 + 1/60 + 30/3600 = 114.025, and 27°6'0" is 27 + 6/60 = 27.1, the values
        // in expected.
        String[] values = {"114", "1", "30", "27", "6", "0"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) input.findViewById(fields[i])).setText(values[i]);
        }
        input.findViewById(com.mz_map_controlas.R.id.xy_confirme).performClick();
        idle();
        double[] expected = {114.025, 27.1};
        // The degrees are taken as WGS84 longitude and latitude and transformed in place into zone
        // 38 metres, the map's own system, before being compared with the centre.
        CoordinateSystem.getTransformer(CoordinateSystem.createWGS84(), CoordinateSystem.create(4526)).transform(expected);
        centre = mapControl.getGeoMap().getMapCenterPoint();
        assertEquals(expected[0], centre.getX(), 0.1);
        assertEquals(expected[1], centre.getY(), 0.1);
    }

    /** The navigation's choices, 输入坐标点 picked: its coordinate input. */
    private View openCoordinateInput() {
        // Set only when missing, so a second call in the same test keeps the first provider.
        if (mapControl.getGeoMap().getGpsLocationProvider() == null) {
            // as the map's location view gives the map its provider
            mapControl.getGeoMap().setGpsLocationProvider(new GpsLocationProvider(activity));
        }
        // AppCompat's AlertDialog needs an AppCompat theme, which the plain test activity lacks,
        // so the wrapper supplies one.
        Context themed = new ContextThemeWrapper(activity, androidx.appcompat.R.style.Theme_AppCompat_Light);
        new Navigation(themed, mapControl).openNavigationListPopup(mapControl);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        // The click does not return the input view, so every window root is searched. The isShown
        // check passes over roots that are still registered but hidden, such as one left by an
        // earlier call in the same test.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if (root.findViewById(com.mz_map_controlas.R.id.xy_radiogroup) != null && root.isShown()) {
                return root;
            }
        }
        // Fails the test when no shown window holds the coordinate input.
        throw new AssertionError("no coordinate input shown");
    }

    /**
     * Taps the corners of a w x h pixel rectangle around the centre of the control.
     */
    private void tapRectangle(float w, float h) {
        // With w = 200 and h = 100 on a control 720 by 1280 px, the corners are (260,590),
        // (460,590), (460,690) and (260,690), taken clockwise on screen.
        float cx = mapControl.getWidth() / 2f;
        float cy = mapControl.getHeight() / 2f;
        float[][] corners = {{cx - w / 2, cy - h / 2}, {cx + w / 2, cy - h / 2}, {cx + w / 2, cy + h / 2}, {cx - w / 2, cy + h / 2}};
        for (float[] c : corners) {
            long t = SystemClock.uptimeMillis();
            // A down and an up at the same spot 50 ms apart make a tap, not a drag or a long
            // press.
            mapControl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
            mapControl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, c[0], c[1], 0));
            // past the double-tap timeout, so each is a confirmed single tap
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        }
        idle();
    }

    /**
     * The second tap follows the first within the double-tap timeout and at the same point, so the
     * pair is taken as one double tap.
     */
    private void doubleTap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        mapControl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapControl.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        long t2 = SystemClock.uptimeMillis();
        mapControl.dispatchTouchEvent(MotionEvent.obtain(t2, t2, MotionEvent.ACTION_DOWN, x, y, 0));
        mapControl.dispatchTouchEvent(MotionEvent.obtain(t2, t2 + 40, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void drag(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        mapControl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            // The five moves step evenly to the end point. For example, from (360,640) to
            // (260,590) each step is −20 px and −10 px.
            float x = x0 + (x1 - x0) * i / 5f;
            float y = y0 + (y1 - y0) * i / 5f;
            mapControl.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        mapControl.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    /**
     * Advances the main looper's clock by 500 ms and runs what falls due, such as tap confirmation
     * and queued redraws.
     */
    private void idle() {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }
}

/*
 * Runs four tests on the main screen's layers popup, each started through MainScreen and closed in
 * tearDown. They check the function grid's labels, icons and no-project message. They also check
 * that a tile package on external storage becomes a layer that one tap shows and a second tap
 * hides. Two more check that an empty .zti file beside the package does not drop it, and that a
 * reused row view acts only on its own row. The rendering test polls the map's tile bitmap at the
 * screen centre against the tile server's colour for that tile.
 */
package cn.dradavo.mapzone.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.MainScreen;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.KjtcLayerSettingsAdapter;
import cn.dradavo.mapzone.ViewTree;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.service.LocationService;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTLayer;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzLocalTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileCoord;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import standin.device.LocalTilePackage;
import standin.device.ShadowLegacyGpsStatusLocationManager;
import tileserver.LocalTileServer;

/** The main screen's 图层 button opens the layers panel with its grid of functions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class})
public class ShortcutLayerManagerPopupWindowTest {

    @After
    public void tearDown() {
        LocationService.setmConnection(null);
        MainScreen.close();
        // bottomMenus is a static list that the first test adds to. Clearing it keeps the next
        // test's grid from showing those entries again.
        APPConfiguration.ShortCutLayer.bottomMenus.clear();
    }

    @Test
    public void theLayersButtonOpensThePanelWithItsFunctionGrid() {
        MZAppMainActivity main = MainScreen.start();
        // the location service that the main screen starts (GNSS修正 reads its state)
        Intent location = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric records the service start without running it, so the service is built and
        // given the start command here.
        Robolectric.buildService(LocationService.class, location).create().startCommand(0, 1);
        // the panel's functions: the app's configuration names 影像下载 and 高级管理, a product adds the others
        APPConfiguration.ShortCutLayer.bottomMenus.addAll(Arrays.asList("一键透明", "GNSS修正", "地图配准"));
        main.findViewById(R.id.kuaijietuceng).performClick();
        MainScreen.idle();
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GridView grid = panel.findViewById(R.id.kuaijietuceg_gva);
        assertTrue(grid.isShown());
        // Labels come in grid order, each followed by a space: the configuration's two, then the
        // three added above. So child index 2 is 一键透明.
        assertEquals("影像下载 高级管理 一键透明 GNSS修正 地图配准 ", ViewTree.texts(grid));
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Index 1 of the compound drawables is the top one (the order is left, top, right,
            // bottom), which is the icon above each label.
            assertNotNull("no icon", ((TextView) grid.getChildAt(i)).getCompoundDrawables()[1]);
        }
        // with no project open, 一键透明 says so
        grid.getChildAt(2).performClick();
        MainScreen.idle();
        String said = ViewTree.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(said, said.contains("当前没有打开工程"));
    }

    /** A tile package copied onto the device, picked in the 本地影像 grid, shows at once; picked again it goes. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedLocalTilePackageShowsAndGoesAtOnce() throws Exception {
        // The package is made before the main screen starts, and the main screen then lists it as
        // a layer named pkg.
        LocalTilePackage.make(new File(Environment.getExternalStorageDirectory(), "MAPZONE影像"), "pkg",
                120.0, 30.35, 120.1, 30.42, 12, 12);
        MZAppMainActivity main = MainScreen.start();
        MapControl map = main.getMapControl();
        MzLocalTileLayer layer = (MzLocalTileLayer) map.getTileLayerManager().getLayer("pkg");
        // 120.05, 30.385 is the midpoint of 120.0/120.1 and 30.35/30.42 passed to make above, so
        // the level-12 tile found here is one the package covers.
        Point tile = layer.getTileSchema().getTileIndex(120.05, 30.385, 12);
        TileCoord c = layer.getTileSchema().getTileCoord(12, tile.x, tile.y);
        // Centring on the middle of that tile puts the screen's centre pixel on it.
        map.setMapCenter((c.left + c.right) / 2, (c.top + c.bottom) / 2);
        // Setting the alpha byte to ff makes the expected colour comparable with the ARGB value
        // that Bitmap.getPixel returns.
        int colour = 0xff000000 | LocalTileServer.tileColor("pkg", 12, tile.x, tile.y);
        main.findViewById(R.id.kuaijietuceng).performClick();
        MainScreen.idle();
        View item = ((android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.kuaijietuceg_gv)).getChildAt(0);
        item.performClick();
        assertTrue(centreShows(map, colour, true));
        item.performClick();
        assertTrue(centreShows(map, colour, false));
    }

    /** An incomplete copy of another package (an empty .zti) beside it leaves the good package listed. */
    @Test
    public void anEmptyZtiBesideAPackageLeavesThePackageListed() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "MAPZONE影像");
        LocalTilePackage.make(dir, "pkg", 120.0, 30.35, 120.1, 30.42, 12, 12);
        assertTrue(new File(dir, "copy.zti").createNewFile());
        MZAppMainActivity main = MainScreen.start();
        // Starting must still register pkg even though copy.zti has no content.
        assertNotNull(main.getMapControl().getTileLayerManager().getLayer("pkg"));
    }

    /** A layer's row without a table, shown in a row view the list reuses, leaves the other layer's settings alone. */
    @Test
    public void aRowWithoutTableInAReusedRowViewTogglesNoOtherLayer() throws Exception {
        MZAppMainActivity main = MainScreen.start();
        MainScreen.openProject(main, new DTLayer("ROAD", "道路", CoordinateSystem.create(4526), GeometryType.GeometryTypePolyline));
        main.findViewById(R.id.kuaijietuceng).performClick();
        MainScreen.idle();
        ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.kjtc_layer_drag_listview);
        KjtcLayerSettingsAdapter adapter = (KjtcLayerSettingsAdapter) rows.getAdapter();
        // Row 0's view is built first and then passed as the convert view for row 1, the way a
        // list reuses a row. Row 1's table name is emptied before it is bound.
        View firstRow = adapter.getView(0, null, rows);
        adapter.getData().get(1).setTableName("");
        View reused = adapter.getView(1, firstRow, rows);
        ILayer first = main.getMapControl().getGeoMap().getDataLayers().get(0);
        // The first data layer's visibility before the tap is the value that both checks below
        // expect to find unchanged.
        boolean shown = first.getLayerVisible();

        reused.findViewById(R.id.layer_show_shortcut_layer_setting).performClick();
        MainScreen.idle();
        assertEquals(shown, first.getLayerVisible());
        assertEquals(shown, adapter.getData().get(0).isVisible());
    }

    /** Whether the map's tile picture has (or has not) the colour at the map's centre within ten seconds. */
    private static boolean centreShows(MapControl map, int colour, boolean shown) throws InterruptedException {
        // Runs up to 100 rounds, each sleeping 100 ms of real time, before giving up.
        for (int i = 0; i < 100; i++) {
            Bitmap picture = map.getGeoMap().getTileRenderedCanvas().getBitmap();
            float[] p = map.getMapTransform().mapPoints2ScreenPoints(new double[]{
                    map.getMapTransform().getMapCenterX(), map.getMapTransform().getMapCenterY()});
            // The bitmap may still be null before the first render. Comparing the match against
            // shown lets the same loop wait for the colour either to appear or to go.
            if (picture != null && (picture.getPixel((int) p[0], (int) p[1]) == colour) == shown) {
                return true;
            }
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return false;
    }
}

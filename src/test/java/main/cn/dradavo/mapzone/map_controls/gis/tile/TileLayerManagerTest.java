package main.cn.dradavo.mapzone.map_controls.gis.tile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.MapzoneConfigs;
import com.draderio.mapzone.data.core.DataManager;
import main.cn.dradavo.mapzone.map_controls.gis.giscore.InitGISCore;

import cn.dradavo.mapzoneloginmodule.LoginSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;
import tileserver.LocalTileServer;

/**
 * A web tile layer turned on in the map's tile layer manager loads the tiles of the view from the
 * tile server named by the tile address setting into the tile cache the map draws from; without
 * the network it loads the tiles downloaded to its offline map folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TileLayerManagerTest {

    private LocalTileServer server;
    private Activity activity;

    @After
    public void tearDown() throws InterruptedException {
        // the tile loaders read the settings: let them end before this test's settings go
        java.util.concurrent.ThreadPoolExecutor loaders = TileLayerManager.getTitleThreadPoolExecutor();
        loaders.getQueue().clear();
        long end = System.currentTimeMillis() + 10000;
        while (loaders.getActiveCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        MapzoneConfigs.forget();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void webTileLayerLoadsTheServersTiles() throws Exception {
        MapControl mapControl = openMapOnTileServer();

        MzWebTileLayer layer = showLayer(mapControl, TileLayerManager.LINDIXB_2020);
        assertEquals(TileLayerManager.LINDIXB_2020_KEY, layer.getSourceKey());
        int level = centreLevel(mapControl, layer);
        Point index = centreTile(mapControl, layer);

        // the tile under the centre of the view is fetched from the server and kept for drawing
        MzTileBean centre = new MzTileBean(layer.getSourceKey(), level, index.x, index.y);
        assertTrue(waitForTile(centre));
        assertTrue(server.getServedPaths().contains(
                "/" + TileLayerManager.LINDIXB_2020_KEY + "/" + level + "/" + index.x + "/" + index.y));
    }

    @Test
    public void offlineTilesAreLoadedWithoutTheNetwork() throws Exception {
        MapzoneConfig config = startApp();
        // offline only: no tile is fetched from the network
        config.putInt("loadWebtileType", 3);
        MapControl mapControl = openMap();
        MzWebTileLayer layer = (MzWebTileLayer) mapControl.getTileLayerManager().getLayer(TileLayerManager.GUOJIAJU_18);

        // the downloaded tile under the centre of the view, in the offline map folder of the layer
        int level = centreLevel(mapControl, layer);
        Point index = centreTile(mapControl, layer);
        MzTileBean centre = new MzTileBean(layer.getSourceKey(), level, index.x, index.y);
        File file = new File(layer.getTileOfflineRootPath() + File.separator + layer.getSourceKey()
                + File.separator + centre.getRelativePath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), LocalTileServer.makeTile("offline", level, index.x, index.y));
        MzTileBean neighbour = new MzTileBean(layer.getSourceKey(), level, index.x + 1, index.y);

        showLayer(mapControl, TileLayerManager.GUOJIAJU_18);
        assertTrue(waitForTile(centre));
        // a tile with no file stays out of the cache
        assertNull(MzTileCache.getInstance().getMzTileFromMemory(neighbour));
    }

    /**
     * A base map picked in the 图层 panel (the refreshing form of setLayerVisible) takes over the
     * map's picture; hiding the top one shows the one under it again from the tiles in memory.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedBaseMapIsDrawnOnTheMap() throws Exception {
        MapControl mapControl = openMapOnTileServer();
        TileLayerManager manager = mapControl.getTileLayerManager();

        manager.setLayerVisible(TileLayerManager.GUOJIAJU_13, true, true);
        assertTrue(waitForCentreTileDrawn(mapControl, TileLayerManager.GUOJIAJU_13));
        manager.setLayerVisible(TileLayerManager.GUOJIAJU_16, true, true);
        assertTrue(waitForCentreTileDrawn(mapControl, TileLayerManager.GUOJIAJU_16));
        manager.setLayerVisible(TileLayerManager.GUOJIAJU_16, false, true);
        assertTrue(waitForCentreTileDrawn(mapControl, TileLayerManager.GUOJIAJU_13));
    }

    /**
     * Zoomed out and back in, the map shows that level's own tiles again, from the tiles in memory
     * (the centre tile wholly in a view of a phone's size, not the old level's picture enlarged).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w720dp-h1280dp")
    public void aLevelSeenBeforeIsDrawnAgain() throws Exception {
        MapControl mapControl = openMapOnTileServer();
        mapControl.getTileLayerManager().setLayerVisible(TileLayerManager.GUOJIAJU_13, true, true);
        assertTrue(waitForCentreTileDrawn(mapControl, TileLayerManager.GUOJIAJU_13));
        mapControl.ZoomOut();
        assertTrue(waitForCentreTileDrawn(mapControl, TileLayerManager.GUOJIAJU_13));
        mapControl.ZoomIn();
        assertTrue(waitForCentreTileDrawn(mapControl, TileLayerManager.GUOJIAJU_13));
    }

    private MapzoneConfig startApp() {
        DataManager.getInstance().setDbEngine(DataManager.DBEngineType.DBEngineNative);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // this test's settings, not a config left by an earlier test
        MapzoneConfigs.forget();
        MapzoneConfig config = MapzoneConfig.getInstance(activity);
        // the public imagery folder (offline maps) that the start screen sets on the shared storage
        config.setInternalSDCardPublicScreenageDir(new java.io.File(
                android.os.Environment.getExternalStorageDirectory(), "MAPZONE影像").getPath());
        InitGISCore.LoadLib();
        // the login settings are set up on the main thread at start (not signed in here)
        assertTrue(!LoginSet.tileLogin.isLogin());
        return config;
    }

    private MapControl openMapOnTileServer() throws Exception {
        server = new LocalTileServer(60000);
        MapzoneConfig config = startApp();
        config.putString(TileLayerManager.WEB_TILE_URL_KEY, server.getBaseUrl());
        // load web tiles on any network
        config.putInt("loadWebtileType", 2);
        return openMap();
    }

    private MapControl openMap() throws Exception {
        MapControl mapControl = new MapControl(activity);
        activity.setContentView(mapControl);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        mapControl.initGeoMap();
        mapControl.getGeoMap().setCoordinateSystem(CoordinateSystem.create(4490), false);
        mapControl.setMapCenter(116.39, 39.91);
        mapControl.setMapScale(50000);
        return mapControl;
    }

    private MzWebTileLayer showLayer(MapControl mapControl, String name) {
        TileLayerManager manager = mapControl.getTileLayerManager();
        manager.setLayerVisible(name, true);
        MzWebTileLayer layer = (MzWebTileLayer) manager.getTopVisibleLayer();
        assertEquals(name, layer.getName());
        mapControl.getGeoMap().refreshAsync();
        return layer;
    }

    private int centreLevel(MapControl mapControl, MzWebTileLayer layer) {
        return layer.getTileSchema().getLevelByResolution(mapControl.getMapTransform().getResolutionInMapUnit());
    }

    private Point centreTile(MapControl mapControl, MzWebTileLayer layer) {
        MapViewTransform t = mapControl.getMapTransform();
        return layer.getTileSchema().getTileIndex(t.getMapCenterX(), t.getMapCenterY(), centreLevel(mapControl, layer));
    }

    /**
     * Whether the map's tile picture shows the layer's tile under the centre of the view, in the
     * tile server's colour for it (within about ten seconds).
     */
    private boolean waitForCentreTileDrawn(MapControl mapControl, String name) throws InterruptedException {
        MzWebTileLayer layer = (MzWebTileLayer) mapControl.getTileLayerManager().getLayer(name);
        int level = centreLevel(mapControl, layer);
        Point index = centreTile(mapControl, layer);
        int colour = 0xff000000 | LocalTileServer.tileColor(layer.getSourceKey(), level, index.x, index.y);
        Rect rect = layer.getTileScreenRect(mapControl.getMapTransform(),
                new MzTileBean(layer.getSourceKey(), level, index.x, index.y));
        for (int i = 0; i < 100; i++) {
            Bitmap picture = mapControl.getGeoMap().getTileRenderedCanvas().getBitmap();
            if (picture != null && rect.intersect(0, 0, picture.getWidth(), picture.getHeight())
                    && picture.getPixel(rect.centerX(), rect.centerY()) == colour) {
                return true;
            }
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return false;
    }

    /**
     * Whether the tile reaches the tile cache that the map draws from (within about ten seconds).
     */
    private boolean waitForTile(MzTileBean tile) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (MzTileCache.getInstance().getMzTileFromMemory(tile) != null) {
                return true;
            }
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return false;
    }
}

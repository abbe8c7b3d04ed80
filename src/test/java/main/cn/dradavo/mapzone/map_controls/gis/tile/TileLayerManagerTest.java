package main.cn.dradavo.mapzone.map_controls.gis.tile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.MapzoneConfigs;
import com.draderio.mapzone.data.core.DataManager;
import com.lorvetec.api.InitialSo;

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
 * A web tile layer turned on in the map's tile layer manager loads its tiles from the tile
 * server named by the tile address setting and draws them into the map's tile cache; without the
 * network it draws the tiles downloaded to its offline map folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileLayerManagerTest {

    private LocalTileServer server;
    private Activity activity;

    @After
    public void tearDown() {
        MapzoneConfigs.forget();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void webTileLayerDrawsTheServersTiles() throws Exception {
        server = new LocalTileServer(60000);
        MapzoneConfig config = startApp();
        config.putString(TileLayerManager.WEB_TILE_URL_KEY, server.getBaseUrl());
        // load web tiles on any network
        config.putInt("loadWebtileType", 2);
        MapControl mapControl = openMap();

        MzWebTileLayer layer = showLayer(mapControl, TileLayerManager.LINDIXB_2020);
        assertEquals(TileLayerManager.LINDIXB_2020_KEY, layer.getSourceKey());
        Point index = centreTile(mapControl, layer);
        int level = centreLevel(mapControl, layer);
        int expected = 0xff000000 | LocalTileServer.tileColor(layer.getSourceKey(), level, index.x, index.y);

        assertEquals(Integer.toHexString(expected), Integer.toHexString(waitForCentrePixel(mapControl, expected)));
        assertTrue(server.getServedTiles() > 0);
    }

    @Test
    public void offlineTilesAreDrawnWithoutTheNetwork() throws Exception {
        MapzoneConfig config = startApp();
        // offline only: no tile is fetched from the network
        config.putInt("loadWebtileType", 3);
        MapControl mapControl = openMap();
        MzWebTileLayer layer = (MzWebTileLayer) mapControl.getTileLayerManager().getLayer(TileLayerManager.GUOJIAJU_18);

        // the downloaded tiles of the view, in the offline map folder of the layer
        int level = centreLevel(mapControl, layer);
        Point index = centreTile(mapControl, layer);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                MzTileBean tile = new MzTileBean(layer.getSourceKey(), level, index.x + dx, index.y + dy);
                File file = new File(layer.getTileOfflineRootPath() + File.separator + layer.getSourceKey()
                        + File.separator + tile.getRelativePath());
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), LocalTileServer.makeTile("offline", level, tile.x, tile.y));
            }
        }
        showLayer(mapControl, TileLayerManager.GUOJIAJU_18);
        int expected = 0xff000000 | LocalTileServer.tileColor("offline", level, index.x, index.y);
        assertEquals(Integer.toHexString(expected), Integer.toHexString(waitForCentrePixel(mapControl, expected)));
    }

    private MapzoneConfig startApp() throws Exception {
        DataManager.getInstance().setDbEngine(DataManager.DBEngineType.DBEngineNative);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // this test's settings, not a config left by an earlier test
        MapzoneConfigs.forget();
        MapzoneConfig config = MapzoneConfig.getInstance(activity);
        // the native graphics first used here on the test's thread, not on a tile loader's thread
        // (the JVM aborts on a class lookup when a loader thread is the first)
        Bitmap warm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(warm).drawBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), 0, 0, null);
        warm.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(64));
        byte[] png = LocalTileServer.makeTile("warm", 1, 0, 0);
        android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length);
        InitialSo.LoadLib();
        // the login settings are set up on the main thread at start (not signed in here)
        assertTrue(!LoginSet.tileLogin.isLogin());
        return config;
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
     * The pixel at the centre of the map's tile cache, once it shows the expected colour (or
     * after about ten seconds).
     */
    private int waitForCentrePixel(MapControl mapControl, int expected) throws InterruptedException {
        int cx = mapControl.getWidth() / 2;
        int cy = mapControl.getHeight() / 2;
        int pixel = 0;
        for (int i = 0; i < 100 && pixel != expected; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Bitmap bitmap = mapControl.getGeoMap().getTileRenderedCanvas().getBitmap();
            if (bitmap != null) {
                pixel = bitmap.getPixel(cx, cy);
            }
        }
        return pixel;
    }
}

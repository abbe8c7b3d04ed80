package main.cn.dradavo.mapzone.map_controls.gis.tile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.calvira.dradavo.utils.MapzoneConfig;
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

import java.util.concurrent.TimeUnit;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;
import tileserver.LocalTileServer;

/**
 * A web tile layer turned on in the map's tile layer manager loads its tiles from the tile
 * server named by the tile address setting and draws them into the map's tile cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileLayerManagerTest {

    private LocalTileServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void webTileLayerDrawsTheServersTiles() throws Exception {
        server = new LocalTileServer(60000);
        DataManager.getInstance().setDbEngine(DataManager.DBEngineType.DBEngineNative);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapzoneConfig config = MapzoneConfig.getInstance(activity);
        InitialSo.LoadLib();
        // the login settings are set up on the main thread at start (not signed in here)
        assertTrue(!LoginSet.tileLogin.isLogin());
        config.putString(TileLayerManager.WEB_TILE_URL_KEY, server.getBaseUrl());
        // load web tiles on any network
        config.putInt("loadWebtileType", 2);

        MapControl mapControl = new MapControl(activity);
        activity.setContentView(mapControl);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        mapControl.initGeoMap();
        GeoMap geoMap = mapControl.getGeoMap();
        geoMap.setCoordinateSystem(CoordinateSystem.create(4490), false);
        mapControl.setMapCenter(116.39, 39.91);
        mapControl.setMapScale(50000);

        TileLayerManager manager = mapControl.getTileLayerManager();
        manager.setLayerVisible(TileLayerManager.LINDIXB_2020, true);
        MzWebTileLayer layer = (MzWebTileLayer) manager.getTopVisibleLayer();
        assertEquals(TileLayerManager.LINDIXB_2020_KEY, layer.getSourceKey());

        geoMap.refreshAsync();
        MapViewTransform t = mapControl.getMapTransform();
        TileSchema schema = layer.getTileSchema();
        int level = schema.getLevelByResolution(t.getResolutionInMapUnit());
        Point index = schema.getTileIndex(t.getMapCenterX(), t.getMapCenterY(), level);
        int expected = 0xff000000 | LocalTileServer.tileColor(TileLayerManager.LINDIXB_2020_KEY, level, index.x, index.y);

        int cx = mapControl.getWidth() / 2;
        int cy = mapControl.getHeight() / 2;
        int pixel = 0;
        for (int i = 0; i < 100 && pixel != expected; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Bitmap bitmap = geoMap.getTileRenderedCanvas().getBitmap();
            if (bitmap != null) {
                pixel = bitmap.getPixel(cx, cy);
            }
        }
        assertTrue(server.getServedTiles() > 0);
        assertEquals(Integer.toHexString(expected), Integer.toHexString(pixel));
    }
}

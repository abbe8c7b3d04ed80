package cn.dradavo.mapzone.wiget.offline.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.MapzoneConfigs;
import com.draderio.mapzone.data.core.DataManager;
import com.lorvetec.api.geometry.mzConverter;
import com.lorvetec.api.geometry.mzGeometry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import cn.dradavo.mapzone.MZAppStartActivity;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.offline.DownloadManager;
import cn.dradavo.mapzone.offline.bean.MzOfflineDownloadTask;
import cn.dradavo.mapzone.offline.download.DownloadService;
import cn.dradavo.mapzone.offline.download.MzOfflineTaskManager;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;
import main.cn.dradavo.mapzone.map_controls.gis.giscore.InitGISCore;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import tileserver.LocalTileServer;

/**
 * Offline imagery: a download task over an area (as the map's download panel makes it for a
 * division's shape) fetches the tiles of the chosen levels from the tile server into the offline
 * map folder, and the offline map screen lists it as finished.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapActivityTest {
    private LocalTileServer server;
    private MzOfflineDownloadTask task;

    @After
    public void tearDown() throws Exception {
        if (task != null) {
            MzOfflineTaskManager.getInstance().deleteTask(task);
        }
        // the task manager (a process-wide singleton) keeps the task databases of this test's folders
        for (String name : new String[]{"taskDatabase", "publicDataBase"}) {
            java.lang.reflect.Field field = MzOfflineTaskManager.class.getDeclaredField(name);
            field.setAccessible(true);
            android.database.sqlite.SQLiteDatabase db = (android.database.sqlite.SQLiteDatabase) field.get(MzOfflineTaskManager.getInstance());
            if (db != null) {
                db.close();
            }
            field.set(MzOfflineTaskManager.getInstance(), null);
        }
        DownloadManager.getInstance().close(RuntimeEnvironment.getApplication());
        MapzoneConfigs.forget();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void tilesOfTheChosenAreaAreDownloadedAndListedAsFinished() throws Exception {
        server = new LocalTileServer(60000);
        DataManager.getInstance().setDbEngine(DataManager.DBEngineType.DBEngineNative);
        // the app's folders, as the start screen makes them (its signature check refuses this build)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MZAppStartActivity start = Robolectric.buildActivity(MZAppStartActivity.class).setup().get();
        start.initMZDir();
        MapzoneConfig config = MapzoneConfig.getInstance();
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        InitGISCore.LoadLib();
        config.putString(TileLayerManager.WEB_TILE_URL_KEY, server.getBaseUrl());
        // 影像下载 on any network (the setting "offline_download_all_network")
        config.putInt("offlineDownloadType", 2);
        new File(config.getOfflineMapPath()).mkdirs();

        MapControl mapControl = new MapControl(main);
        main.setContentView(mapControl);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        mapControl.initGeoMap();
        mapControl.getGeoMap().setCoordinateSystem(CoordinateSystem.create(4490), false);
        MzOfflineTaskManager.getInstance().init(main, mapControl);
        TileLayerManager tiles = mapControl.getTileLayerManager();
        tiles.setLayerVisible(TileLayerManager.LINDIXB_2020, true);
        MzWebTileLayer layer = (MzWebTileLayer) tiles.getTopVisibleLayer();

        // the area (a division's shape comes as WKT in WGS84) and two levels, as the panel builds its task
        mzGeometry shape = mzConverter.WKT2mzGeom("POLYGON ((116.30 39.85, 116.45 39.85, 116.45 39.98, 116.30 39.98, 116.30 39.85))");
        IGeometry area = GeometryUtils.mzGeometry2IGeometry(shape);
        area.setCoordinateSystem(CoordinateSystem.createWGS84());
        int[] levels = {9, 10};
        String savePath = config.getOfflineMapPath() + File.separator + layer.getTileLayerParameter().getSourceKey();
        task = new MzOfflineDownloadTask(layer.getName() + "(区域)", layer.getTileLayerParameter().getDataPath(),
                layer.getTileLayerParameter().getSourceKey(), savePath, levels, layer.getTileSchema(), area);
        task.setState(6);
        MzOfflineTaskManager.getInstance().addTask(task);
        assertEquals(0, DownloadManager.getInstance().startDownloadTask(main, task));

        // the download service works each request it is sent (tile counting, then the download)
        long end = System.currentTimeMillis() + 60000;
        while (!task.isDownloadFinish() && System.currentTimeMillis() < end) {
            Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (request != null && DownloadService.class.getName().equals(request.getComponent().getClassName())) {
                Robolectric.buildService(DownloadService.class, request).create().startCommand(0, 1);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue("state " + task.getState() + ", " + task.getDownloadCount() + " of " + task.getTileCount(),
                task.isDownloadFinish());
        assertTrue(task.getTileCount() > 0);
        assertEquals(task.getTileCount(), server.getServedPaths().size());
        String served = server.getServedPaths().get(0);
        assertTrue(served, served.startsWith("/" + TileLayerManager.LINDIXB_2020_KEY + "/"));
        assertTrue(new File(savePath, "9").isDirectory());

        // 离线影像管理: the finished tab lists the task
        OfflineMapActivity offline = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
        offline.findViewById(R.id.tv_finished_offline_tab).performClick();
        ShadowLooper.idleMainLooper();
        ListView finished = offline.findViewById(R.id.fl_content_offline_manager_activity).findViewById(R.id.lv_task_download_finish_fragment);
        assertEquals(1, finished.getAdapter().getCount());
        TextView name = finished.getAdapter().getView(0, null, finished).findViewById(R.id.tv_name_item_offline_map);
        assertEquals(task.getTaskName(), name.getText().toString());
    }
}

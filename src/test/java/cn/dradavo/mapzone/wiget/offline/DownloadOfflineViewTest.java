package cn.dradavo.mapzone.wiget.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.MapzoneConfigs;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.MZAppStartActivity;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.offline.DownloadManager;
import cn.dradavo.mapzone.offline.bean.MzOfflineDownloadTask;
import cn.dradavo.mapzone.offline.download.MzOfflineTaskManager;
import cn.dradavo.mapzone.util.ToolBoxHelper;
import cn.dradavo.mapzone.wiget.offline.ui.OfflineMapActivity;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.ZQHelper;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import standin.division.DivisionServerStandIn;
import tileserver.LocalTileServer;

/**
 * Choosing an administrative division for an offline imagery download on the main map: the
 * division list (from the division server's stand-in) opens level by level, a county's locate
 * button puts its outline on the map as the area to download, and the download task of a level
 * over it is named after the county.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadOfflineViewTest {
    private ActivityController<MZAppMainActivity> mainScreen;
    private final String hostBefore = ZQHelper.HOST_QUERY;
    private DivisionServerStandIn divisions;
    private LocalTileServer tiles;
    private MzOfflineDownloadTask task;

    @Before
    public void mainScreenStateFree() {
        // the main screen's state (a process-wide singleton) is bound to the main screen that is open
        // until that screen ends; one left open by another test is ended here
        if (EventBus.getDefault().isRegistered(MainPageStateBiz.getInstance())) {
            EventBus.getDefault().unregister(MainPageStateBiz.getInstance());
        }
    }

    @After
    public void tearDown() throws Exception {
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
        }
        if (task != null) {
            MzOfflineTaskManager.getInstance().deleteTask(task);
        }
        DownloadManager.getInstance().pauseDownload(RuntimeEnvironment.getApplication());
        DownloadManager.getInstance().close(RuntimeEnvironment.getApplication());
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
        ZQHelper.HOST_QUERY = hostBefore;
        ZQHelper.getInstance().clear();
        DownloadOfflineView.isInTheLocation = false;
        DownloadOfflineView.taskName = "";
        MapzoneConfigs.forget();
        if (divisions != null) {
            divisions.stop();
        }
        if (tiles != null) {
            tiles.stop();
        }
    }

    @Test
    public void aCountyChosenFromTheDivisionListBecomesTheDownloadArea() throws Exception {
        divisions = new DivisionServerStandIn(60000);
        divisions.put(330000, 200001, "330000", "浙江省", 3, null);
        divisions.put(330100, 330000, "330100", "杭州市", 4, null);
        divisions.put(330106, 330100, "330106", "西湖区", 5,
                "POLYGON ((120.05 30.20 0, 120.16 30.20 0, 120.16 30.30 0, 120.05 30.30 0, 120.05 30.20 0))");
        ZQHelper.HOST_QUERY = divisions.address();
        tiles = new LocalTileServer(60000);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(MZAppStartActivity.class).setup().get().initMZDir();
        MapzoneConfig config = MapzoneConfig.getInstance();
        config.putString(TileLayerManager.WEB_TILE_URL_KEY, tiles.getBaseUrl());
        config.putInt("offlineDownloadType", 2);
        new File(config.getOfflineMapPath()).mkdirs();
        mainScreen = Robolectric.buildActivity(MZAppMainActivity.class).setup();
        MZAppMainActivity main = mainScreen.get();
        idle();
        MapControl map = MapzoneApplication.getInstance().getMainMapControl();
        map.getTileLayerManager().setLayerVisible(TileLayerManager.LINDIXB_2020, true);

        // 影像下载 (the shortcut menu of the map): the download panel opens on the division list
        assertTrue(ToolBoxHelper.downloadMap(main));
        idle();
        ListView list = main.findViewById(R.id.lv_political_division_list);
        assertNotNull("division list shown", list);
        assertEquals("华东监测区", rowText(list, 0));

        tapRow(list, "华东监测区");
        tapRow(list, "浙江省");
        tapRow(list, "杭州市");
        View row = rowView(list, "西湖区");
        View locate = row.findViewById(R.id.btn_location_tree_list_item_political);
        assertEquals(View.VISIBLE, locate.getVisibility());
        locate.performClick();
        idle();

        List<ILayer> overlays = map.getGeoMap().getOverlayLayers();
        DownloadOfflineLayer area = (DownloadOfflineLayer) overlays.get(overlays.size() - 1);
        assertNotNull(divisions.asked().toString(), area.getSelectGeometry());
        assertTrue(DownloadOfflineView.isInTheLocation);
        assertEquals("西湖区", DownloadOfflineView.taskName);
        assertTrue(divisions.asked().toString(), divisions.asked().contains("/web-ws/ws/rest/zq/queryByCode/330106/2"));

        // the lowest level, then 下载: the task of the county's imagery goes to the offline map screen
        GridView levels = main.findViewById(R.id.gv_select_level_download_offline_pager);
        levels.getAdapter().getView(0, null, levels).performClick();
        assertTrue(((TextView) main.findViewById(R.id.tv_title_count_download_offline_pager)).getText().toString().startsWith("数量 ：约"));
        main.findViewById(R.id.tv_dowload_clip_pager).performClick();
        idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(OfflineMapActivity.class.getName(), next.getComponent().getClassName());
        List<MzOfflineDownloadTask> tasks = MzOfflineTaskManager.getInstance().getWebTileLayerTasks(TileLayerManager.LINDIXB_2020_KEY);
        assertEquals(1, tasks.size());
        task = tasks.get(0);
        assertTrue(task.getTaskName(), task.getTaskName().endsWith("(西湖区)"));
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_name_expansion_item_tree_adapter)).getText().toString();
    }

    private static View rowView(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(rowText(list, i))) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void tapRow(ListView list, String name) throws InterruptedException {
        rowView(list, name).performClick();
        long end = System.currentTimeMillis() + 10000;
        int before = list.getAdapter().getCount();
        while (list.getAdapter().getCount() == before && System.currentTimeMillis() < end) {
            idle();
        }
    }
}

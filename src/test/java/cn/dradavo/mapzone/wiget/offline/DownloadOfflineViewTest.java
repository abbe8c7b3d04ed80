package cn.dradavo.mapzone.wiget.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.MapzoneConfigs;
import com.tornelor.standin.DataServerStandIn;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.MZAppStartActivity;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.AutoLoginActivity;
import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzoneloginmodule.LoginSet;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.offline.DownloadManager;
import cn.dradavo.mapzone.offline.bean.MzOfflineDownloadTask;
import cn.dradavo.mapzone.offline.download.MzOfflineTaskManager;
import cn.dradavo.mapzone.config.APPConfigReflection;
import cn.dradavo.mapzone.offline.download.DownloadService;
import cn.dradavo.mapzone.wiget.offline.ui.OfflineMapActivity;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.ZQHelper;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileCache;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import standin.division.DivisionServerStandIn;
import tileserver.LocalTileServer;

/**
 * Offline imagery from the main map's 图层 panel: with an online base map on, 影像下载 opens the
 * division list (from the division server's stand-in) level by level; a county's locate button puts
 * its outline on the map as the area; 下载 fetches the tiles of the chosen level from the tile server
 * into the offline map folder, 离线影像管理 lists the task as finished, and its 定位 shows the area
 * on the map from the stored tiles without the network.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadOfflineViewTest {
    private ActivityController<MZAppMainActivity> mainScreen;
    private final String hostBefore = ZQHelper.HOST_QUERY;
    private DivisionServerStandIn divisions;
    private LocalTileServer tiles;
    private DataServerStandIn dataService;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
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
        if (dataService != null) {
            dataService.stop();
        }
        LoginSet.userLogin.setLoginInfo(null);
    }

    @Test
    public void aDivisionsTilesAreDownloadedStoredAndShownOffline() throws Exception {
        divisions = new DivisionServerStandIn(60000);
        divisions.put(330000, 200001, "330000", "浙江省", 3, null);
        divisions.put(330100, 330000, "330100", "杭州市", 4, null);
        divisions.put(330106, 330100, "330106", "西湖区", 5,
                "POLYGON ((120.05 30.20 0, 120.16 30.20 0, 120.16 30.30 0, 120.05 30.30 0, 120.05 30.20 0))");
        ZQHelper.HOST_QUERY = divisions.address();
        tiles = new LocalTileServer(60000);
        dataService = new DataServerStandIn(tmp.newFolder("data-service"));
        dataService.putUser("surveyor", "s3cret-7", "7", "调查员", "330106", "西湖区");
        Constances.setSERVICE_IP(dataService.address());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MZAppStartActivity start = Robolectric.buildActivity(MZAppStartActivity.class).setup().get();
        start.initMZDir();
        // the function list the start screen reads (the 图层 panel's 影像下载)
        assertTrue(new APPConfigReflection(start).reflectionConfig());
        MapzoneConfig config = MapzoneConfig.getInstance();
        config.putString(TileLayerManager.WEB_TILE_URL_KEY, tiles.getBaseUrl());
        // 设置: offline imagery is downloaded on any network; the map shows only offline imagery
        config.putInt("offlineDownloadType", 2);
        config.putInt("loadWebtileType", 3);
        mainScreen = Robolectric.buildActivity(MZAppMainActivity.class).setup();
        MZAppMainActivity main = mainScreen.get();
        idle();
        MapControl map = MapzoneApplication.getInstance().getMainMapControl();

        // 图层: an online base map on, then 影像下载; the download panel opens on the division list
        main.findViewById(R.id.kuaijietuceng).performClick();
        idle();
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // (the base map asks for the data service's login first: signed in, it is tapped again)
        press(panel, "2013版影像");
        AutoLoginActivity login = Robolectric.buildActivity(AutoLoginActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) login.findViewById(R.id.login_cas_user)).setText("surveyor");
        ((EditText) login.findViewById(R.id.login_cas_pwd)).setText("s3cret-7");
        login.findViewById(R.id.login_cas_login).performClick();
        for (int i = 0; i < 20 && !login.isFinishing(); i++) {
            idle();
        }
        press(panel, "2013版影像");
        assertTrue(map.getTileLayerManager().getLayer("2013版影像").getLayerVisible());
        press(panel, "影像下载");
        idle();
        ListView list = main.findViewById(R.id.lv_political_division_list);
        assertNotNull("division list shown", list);
        tapRow(list, "华东监测区");
        tapRow(list, "浙江省");
        tapRow(list, "杭州市");
        // the county's locate button puts its outline on the map as the area to download
        rowView(list, "西湖区").findViewById(R.id.btn_location_tree_list_item_political).performClick();
        idle();
        assertEquals("西湖区", DownloadOfflineView.taskName);
        assertTrue(divisions.asked().toString(), divisions.asked().contains("/web-ws/ws/rest/zq/queryByCode/330106/2"));

        // the level 12, then 下载: the task goes to 离线影像管理, which downloads it
        GridView levels = main.findViewById(R.id.gv_select_level_download_offline_pager);
        levels.getAdapter().getView(2, null, levels).performClick();
        main.findViewById(R.id.tv_dowload_clip_pager).performClick();
        idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OfflineMapActivity.class.getName(), next.getComponent().getClassName());
        task = MzOfflineTaskManager.getInstance().getWebTileLayerTasks(TileLayerManager.GUOJIAJU_13_KEY).get(0);
        assertTrue(task.getTaskName(), task.getTaskName().endsWith("(西湖区)"));
        OfflineMapActivity offline = Robolectric.buildActivity(OfflineMapActivity.class, next).setup().get();
        long end = System.currentTimeMillis() + 60000;
        while (!task.isDownloadFinish() && System.currentTimeMillis() < end) {
            Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (request != null && DownloadService.class.getName().equals(request.getComponent().getClassName())) {
                Robolectric.buildService(DownloadService.class, request).create().startCommand(0, 1);
            }
            idle();
        }
        assertTrue(task.getDownloadCount() + " of " + task.getTileCount(), task.isDownloadFinish());
        assertEquals(task.getTileCount(), tiles.getServedPaths().size());

        // 已完成 lists it; its 定位 shows the county on the map from the stored tiles
        offline.findViewById(R.id.tv_finished_offline_tab).performClick();
        idle();
        ListView finished = offline.findViewById(R.id.lv_task_download_finish_fragment);
        assertEquals(1, finished.getAdapter().getCount());
        finished.getAdapter().getView(0, null, finished).findViewById(R.id.tv_location_offline_item_offline_map).performClick();
        idle();
        MzWebTileLayer layer = (MzWebTileLayer) map.getTileLayerManager().getLayer("2013版影像");
        MapViewTransform view = map.getMapTransform();
        int level = layer.getTileSchema().getLevelByResolution(view.getResolutionInMapUnit());
        assertTrue("level " + level, level >= 10 && level <= 12);
        Point centre = layer.getTileSchema().getTileIndex(view.getMapCenterX(), view.getMapCenterY(), level);
        MzTileBean shown = new MzTileBean(layer.getSourceKey(), level, centre.x, centre.y);
        for (int i = 0; i < 50 && MzTileCache.getInstance().getMzTileFromMemory(shown) == null; i++) {
            idle();
        }
        assertNotNull("the centre tile drawn from the offline store", MzTileCache.getInstance().getMzTileFromMemory(shown));
        assertEquals(task.getTileCount(), tiles.getServedPaths().size());

        // counting a task's tiles again (as the next task does) leaves no more counting threads behind
        int counters = tileCounters().size();
        Intent count = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .putExtra(DownloadService.INTENT_KEY_ACTION_TYPE, DownloadService.ACTION_TYPE_CALC_TILE).putExtra(DownloadService.INTENT_KEY_TASK_ID, task.getId());
        Robolectric.buildService(DownloadService.class, count).create().startCommand(0, 1);
        end = System.currentTimeMillis() + 20000;
        while (!(tileCounters().size() <= counters && tileCounters().stream().allMatch(t -> t.getState() == Thread.State.WAITING))
                && System.currentTimeMillis() < end) {
            idle();
        }
        assertEquals(counters, tileCounters().size());
    }

    /** The live threads of the pools that count a task's tiles. */
    private static java.util.List<Thread> tileCounters() {
        java.util.List<Thread> found = new java.util.ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().contains("创建任务数据库")) {
                found.add(t);
            }
        }
        return found;
    }

    /** Presses the panel's view that shows the text (its clickable container). */
    private static void press(View panel, String text) throws InterruptedException {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        panel.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View v = found.get(0);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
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

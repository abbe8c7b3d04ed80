/*
 * Each test logs in through XhLoginActivity against a PatrolServer started in setUp, then builds
 * the main screen from the intent that the login returned. setUp seeds one event template and one
 * notice and runs the start screen's initMZDir so the app folders exist. tearDown closes
 * DataManager and stops the server. The helpers mix main-looper time with real sleeps so that
 * background work can finish: opened waits for a given activity to be started and builds it, onTop
 * waits for a view in the newest window, and tab presses a tab and gives it time to settle.
 */
package com.zallabex.zmnmodule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draderio.mapzone.data.core.DataManager;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.utils.net.HttpConstatnt;
import com.zallabex.zmnmodule.utils.net.UserForRequestTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;

import cn.dradavo.mapzone.MZAppStartActivity;
import cn.dradavo.mapzone.StartProgram;
import cn.dradavo.mapzone.ViewTree;
import standin.device.DeviceTabHost;
import standin.device.ShadowLegacyGpsStatusLocationManager;
import standin.patrol.PatrolServer;

/**
 * The screens that the patrol main screen's tools and tabs open, after a login, on a device that
 * refuses an activity its manifest does not declare: 公告 (the notices the server sent), 培训 (the
 * training page), 信息 → 我的轨迹 (the patrol just walked), 信息 → an event type (the events reported) and
 * the 我的 tab (its rows; offline, its tip).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class, DeviceTabHost.ShadowDeviceTabHost.class,
        DeviceTabHost.ShadowDeviceTabSpec.class})
public class XHMainActivityScreensTest {
    // The login phone. It is also the key of the server's user record that the SMS test reads
    // back.
    private static final String PHONE = "13800000001";

    private final Application app = RuntimeEnvironment.getApplication();
    private PatrolServer server;

    @Before
    public void setUp() throws Exception {
        // Cleared both before and after each test, so a GPS provider left over from one test does
        // not carry into the next.
        PatrolMainScreen.forgetGpsProvider();
        server = UserForRequestTest.startServer();
        // The template's icon is empty. Its historyview item is the description field SJ_MIAOSHU,
        // which the history test expects to see shown as "描述:" followed by the text.
        server.addTemplate("xunhu", 1, new JSONObject().put("key", "xunhu").put("name", "巡护事件")
                .put("icon", "").put("color", "#2E7D32").put("historyview", new JSONObject().put("item", "SJ_MIAOSHU"))
                .put("editview", new JSONObject().put("form_id", "xunhu").put("form_name", "巡护事件")
                        .put("save_type", "SUBMIT_SAVE").put("views", new JSONArray().put(new JSONObject()
                                .put("type", "text").put("title", "描述").put("data_key", "SJ_MIAOSHU")))));
        server.addNotice(new JSONObject().put("content", "周六林区防火检查").put("time", "2024-04-01 08:00:00")
                .put("sender", "林场").put("urgency", "1"));
        // the start screen's steps after its check (app folders), on a device with its shared storage (and Android/)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), "Android").mkdirs();
        // initMZDir is called directly on the built start screen, once external storage is mounted
        // and Android/ exists.
        Robolectric.buildActivity(MZAppStartActivity.class).setup().get().initMZDir();
    }

    @After
    public void tearDown() throws Exception {
        // Closed before the server stops, so no database stays open into the next test.
        DataManager.getInstance().close();
        server.stop();
        PatrolMainScreen.forgetGpsProvider();
    }

    private XHMainActivity logIn() throws Exception {
        // Undeclared activities are allowed while logging in and building the main screen.
        // Checking is switched on only afterwards, so it applies to what the main screen starts.
        shadowOf(app).checkActivities(false);
        XhLoginActivity login = Robolectric.buildActivity(XhLoginActivity.class).setup().get();
        // A null intent means the login did not lead to the main screen.
        Intent main = XhLoginActivityTest.logIn(login, PHONE, "secret");
        assertNotNull("no main screen after the login", main);
        XHMainActivity screen = Robolectric.buildActivity(XHMainActivity.class, main).setup().get();
        // from here on, as a device, an activity that the manifest does not declare is refused
        shadowOf(app).checkActivities(true);
        return screen;
    }

    /** The given screen, once the main screen has started it, opened as the device opens it. */
    private <T extends Activity> T opened(Activity from, Class<T> screen) throws Exception {
        // Polls for up to 10 seconds of real time. Each round advances the main looper by 100 ms,
        // runs the app's services and takes the next started intent. Intents for other screens are
        // dropped from the queue, so the result is the first start of the wanted class. The
        // activity is built from the intent that was caught.
        Intent next = null;
        long end = System.currentTimeMillis() + 10000;
        while (!startsOf(next, screen) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            StartProgram.runServices(app);
            next = shadowOf(from).getNextStartedActivity();
            // The real sleep gives background threads time to post their results to the looper.
            Thread.sleep(20);
        }
        assertTrue(screen.getSimpleName() + " was not started", startsOf(next, screen));
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    // False for a null intent and for an intent with no component.
    private static boolean startsOf(Intent intent, Class<?> screen) {
        return intent != null && intent.getComponent() != null
                && screen.getName().equals(intent.getComponent().getClassName());
    }

    /** The window on top: the dialog or pop-up that the screen shows last. */
    private static View topWindow() {
        // The last entry in the window list is the window added most recently.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1);
    }

    /** The view of the window on top, once that window shows it. */
    private static View onTop(int id) throws InterruptedException {
        // Up to 50 rounds of 100 ms looper time plus a 20 ms sleep. On failure the message lists
        // the texts of the top window.
        View view = null;
        for (int i = 0; i < 50 && view == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            view = topWindow().findViewById(id);
        }
        assertNotNull("not on top: " + ViewTree.texts(topWindow()), view);
        return view;
    }

    private static void tab(XHMainActivity main, int index) {
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(index).performClick();
        // 500 ms of looper time for the tab's page to load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void noticesToolListsTheNoticesTheServerSent() throws Exception {
        XHMainActivity main = logIn();
        main.findViewById(R.id.ll_tongzhigonggao).performClick();
        Activity notices = opened(main, NoticeListActivity.class);
        String shown = ViewTree.texts(notices.getWindow().getDecorView());
        // The notice text comes from setUp. The title shows the right screen opened.
        assertTrue(shown, shown.contains("周六林区防火检查") && shown.contains("通知公告"));
    }

    @Test
    public void trainingToolOpensTheTrainingPage() throws Exception {
        XHMainActivity main = logIn();
        main.findViewById(R.id.ll_peixunzhishi).performClick();
        Activity training = opened(main, PXZSActivity.class);
        // The WebView must have loaded the URL made from the two constants joined together.
        assertEquals(HttpConstatnt.PXZS_ROOT_IP_PORT + HttpConstatnt.PXZS_SERVICE,
                shadowOf((WebView) training.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void myTracksListsThePatrolJustStarted() throws Exception {
        XHMainActivity main = logIn();
        // Services run on both sides of the start press, so the track's service work is done
        // before the tab at index 3 is read.
        StartProgram.runServices(app);
        main.findViewById(R.id.xh_map_start_track_img).performClick();
        StartProgram.runServices(app);
        tab(main, 3);
        RecyclerView entries = main.findViewById(R.id.recy_func_list);
        // 我的轨迹 must be the first row.
        assertEquals("我的轨迹", ((TextView) entries.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        entries.getChildAt(0).performClick();
        Activity tracks = opened(main, XhListTrackActivity.class);
        String shown = ViewTree.texts(tracks.getWindow().getDecorView());
        assertTrue(shown, shown.contains("巡护轨迹") && shown.contains("开始时间"));
    }

    @Test
    public void aPatrolAfterARefusedOneCarriesNothingOfIt() throws Exception {
        XHMainActivity main = logIn();
        LocationManager gps = app.getSystemService(LocationManager.class);
        // The provider is enabled through the shadow so that the simulated fixes reach the app.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        long now = System.currentTimeMillis();
        // Two patrols: the first has one fix at 120.05 taken now, the second one fix at 120.051
        // taken 30 seconds later. Only the first is stopped.
        for (double lon : new double[]{120.05, 120.051}) {
            main.findViewById(R.id.xh_map_start_track_img).performClick();
            StartProgram.runServices(app);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLongitude(lon);
            fix.setLatitude(30.39);
            fix.setAccuracy(5);
            fix.setTime(lon == 120.05 ? now : now + 30000);
            shadowOf(gps).simulateLocation(fix);
            // 15 rounds of 100 ms looper time plus a 100 ms sleep, about 1.5 seconds of real time
            // for the fix to reach the track.
            for (int i = 0; i < 15; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            if (lon == 120.05) { // ended within a minute: refused
                main.findViewById(R.id.main_map_stop_track_btn_rl).performClick();
                // Stopping asks for confirmation, and the sure button is waited for in the top
                // window before it is clicked.
                onTop(cn.dradavo.mapzone.R.id.dialog_sure).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
                // The refusal text is read from the top window after 1500 ms of looper time.
                assertTrue(ViewTree.texts(topWindow()).contains("巡护时长小于1分钟，不计入轨迹"));
                StartProgram.runServices(app);
            }
        }
        // the second patrol has one fix: no distance yet (not the one from the refused patrol's fix)
        assertEquals("0米", ((TextView) main.findViewById(R.id.patrol_status_distance_tv)).getText().toString());
    }

    @Test
    public void eventTypeHistoryShowsTheReportedEventWithItsActions() throws Exception {
        XHMainActivity main = logIn();
        // 事件上报: the event type, its form, its description typed in the field's panel, 保存
        tab(main, 1);
        // The chooser's first item is the only template seeded in setUp.
        onTop(R.id.add_event_item).performClick();
        XmFormActivity form = opened(main, XmFormActivity.class);
        // Tapping the field cell opens a text panel. onTop waits for its sure button, then the
        // text goes into the first EditText of that window.
        form.findViewById(R.id.ll_content_cell_view_layout).performClick();
        onTop(R.id.txt_sure_btn);
        ViewTree.first(topWindow(), EditText.class).setText("林区发现倒木");
        topWindow().findViewById(R.id.txt_sure_btn).performClick();
        // The form's bottom button saves, then 500 ms of looper time let the save settle.
        form.findViewById(R.id.tv_bottom_button_base_form_activity).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        tab(main, 3);
        RecyclerView entries = main.findViewById(R.id.recy_func_list);
        // after 我的轨迹 and 智能日志, the event types
        assertEquals("巡护事件", ((TextView) entries.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());
        entries.getChildAt(2).performClick();
        TimeLineActivity history = opened(main, TimeLineActivity.class);
        // Idled so that the history rows are bound before their texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = ViewTree.texts(history.getWindow().getDecorView());
        // The history line joins the field's title and value: "描述:" plus the typed text plus ";".
        assertTrue(shown, shown.contains("描述:林区发现倒木;"));
        // The more button opens the row's actions. Each action must be shown in the top window.
        history.findViewById(R.id.time_line_item_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int action : new int[]{R.id.time_line_item_location, R.id.time_line_item_layout_delete,
                R.id.time_line_item_layout_navigation}) {
            assertTrue(onTop(action).isShown());
        }
    }

    @Test
    public void myTabShowsItsRowsAndOpensThePasswordChange() throws Exception {
        XHMainActivity main = logIn();
        tab(main, 4);
        View page = main.getWindow().getDecorView();
        // After an online login the offline tip is GONE, not merely hidden.
        assertEquals(View.GONE, main.findViewById(R.id.offline_tip).getVisibility());
        // Each row is found by its exact text and must have a laid-out height, not just exist in
        // the tree.
        for (String row : new String[]{"仅在WiFi下上传", "保存事件时上传", "用户信息", "修改密码", "登录设置", "巡护模式",
                "天地图访问token", "后台运行设置", "APP下载", "问题反馈", "软件更新", "关于", "退出登录"}) {
            TextView shown = ViewTree.withText(page, row);
            assertTrue(row, shown != null && shown.getHeight() > 0);
        }
        main.findViewById(R.id.xh_setting_reset_password).performClick();
        // opened asserts the start itself; nothing more is checked.
        opened(main, XhResetPasswordActivity.class);
    }

    @Test
    public void userInformationSendsTheSmsNumbersSeparated() throws Exception {
        XHMainActivity main = logIn();
        tab(main, 4);
        main.findViewById(R.id.xh_setting_user_info).performClick();
        XhUserInformation info = opened(main, XhUserInformation.class);
        ((EditText) info.findViewById(R.id.xh_user_sms_one)).setText("13800000002");
        ((EditText) info.findViewById(R.id.xh_user_sms_two)).setText("13800000003");
        info.findViewById(R.id.xh_user_submit_btn).performClick();
        long end = System.currentTimeMillis() + 10000;
        // Polls the server's user record for up to 10 seconds of real time until sos_sms_phone is
        // non-empty.
        while (server.user(PHONE).optString("sos_sms_phone").isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Each field is followed by ";", so the two numbers typed above become
        // "13800000002;13800000003;".
        assertEquals("13800000002;13800000003;", server.user(PHONE).optString("sos_sms_phone"));
    }

    @Test
    public void myTabOfAnOfflineLoginShowsTheOfflineTip() throws Exception {
        // The first, online login saves the user. Its screen is finished before the second login.
        logIn().finish();
        // the server cannot be reached: the user saved by the first login logs in offline
        server.stop();
        // logIn still asserts that a main-screen intent came back, now with the server stopped.
        XHMainActivity main = logIn();
        tab(main, 4);
        assertTrue(main.findViewById(R.id.offline_tip).isShown());
        assertTrue(ViewTree.withText(main.getWindow().getDecorView(), "退出登录").isShown());
    }
}

/*
 * Exercises the 我的 screen and the screens it leads to, as a user reaches them from the map screen.
 * Before each test the app's folders are made and the function list is loaded, which sets static
 * flags deciding which rows and tools show. tearDown closes the project and resets those flags,
 * since statics outlive a single test. Screens started by a click are only recorded by
 * Robolectric. Each test therefore takes the recorded intent, builds the next screen from it, and
 * hands results back by hand. Small view helpers at the end read texts and tap preference rows.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.MapzoneConfigs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.dradavo.mapzone.MZAppStartActivity;
import cn.dradavo.mapzone.MainMenu;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.config.APPConfigReflection;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.fragment.SettingFragmentPortrait;
import cn.dradavo.mapzone.util.Constances;
import com.dradavo.update.UpdateCheckActivity;
import com.dradavo.update.grauscaleupdate.GrayScaleUpdateStrings;
import com.dradavo.update.grauscaleupdate.GrayscaleUpdateHelper;
import com.dradavo.update.standin.UpdateServerStandIn;
import com.calvira.dradavo.treeheight.activity.SGMeasureActivity;
import com.tornelor.standin.DataServerStandIn;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.MapTileCache;
import main.com.mapzone_utils_camera.CameraActivity;
import main.com.mapzone_utils_camera.photo.activity.MPhotoGridActivity;
import yangxixi.zxinglib.CaptureActivity;

/**
 * The "我的" screen (main menu 我的, from the map screen) with the function list that the start
 * screen loads: its settings (a setting saved and read back), about and update check; its tools
 * 拍照 and 照片, 清除地图缓存, 扫一扫 and 树高测量; the login row;
 * help; the preset values (main menu 预设值).
 */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsActivityTest {

    @Before
    public void start() {
        // as the start screen does before the main screen opens: the app's folders, the function list
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(MZAppStartActivity.class).setup().get().initMZDir();
        // Asserted here so that a function list that fails to load stops every test at once, not
        // later as a missing button.
        assertTrue(new APPConfigReflection(RuntimeEnvironment.getApplication()).reflectionConfig());
    }

    @After
    public void tearDown() {
        OpenedProject.close();
        // These static flags are set by the function list and would carry over to the next test in
        // the same process, so each is put back to false.
        APPConfiguration.MoreSettings.isShowToolView = false;
        APPConfiguration.MoreSettings.isShowOfflineMap = false;
        APPConfiguration.MoreSettings.isShowSetting = false;
        APPConfiguration.MoreSettings.isShowAbout = false;
        APPConfiguration.MoreSettings.isShowUpdate = false;
        MapzoneConfigs.forget();
    }

    /** 菜单 → 我的 on the map screen. */
    private static MoreSettingsActivity my() {
        OpenedProject.startMainScreen();
        // The main screen must be running before the menu can open 我的 from it.
        return MainMenu.my(OpenedProject.mainScreen()).get();
    }

    @Test
    public void settingsAreSavedAndReadBack() {
        MoreSettingsActivity more = my();
        View settingButton = more.findViewById(R.id.system_setting);
        // The row is visible only because the function list read in start() switched it on.
        assertEquals(View.VISIBLE, settingButton.getVisibility());
        settingButton.performClick();
        // Robolectric records the intent instead of starting the screen, so the settings screen is
        // built below from that intent.
        Intent toSettings = shadowOf(more).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), toSettings.getComponent().getClassName());

        ActivityController<SettingActivity> settingsScreen = Robolectric.buildActivity(SettingActivity.class, toSettings).setup();
        PreferenceFragment fragment = (PreferenceFragment) settingsScreen.get().getFragmentManager()
                .findFragmentById(R.id.setting_fragment_portrait);

        // the server address: its row opens the network setting screen
        tapPreference(fragment, "login_url");
        Intent toNet = shadowOf(settingsScreen.get()).getNextStartedActivity();
        assertEquals(NetSettingActivity.class.getName(), toNet.getComponent().getClassName());
        NetSettingActivity net = Robolectric.buildActivity(NetSettingActivity.class, toNet).setup().get();
        ((EditText) net.findViewById(R.id.et_service_ip_net_setting_activity)).setText(" 127.0.0.1:8085 ");
        net.getMenuView("确定").performClick();
        assertTrue(net.isFinishing());
        // Coming back from the network screen is played as pause then resume; the summary check
        // below depends on the settings screen refreshing on resume.
        settingsScreen.pause().resume();
        assertEquals("127.0.0.1:8085", Constances.getSERVICE_IP());
        assertEquals("127.0.0.1:8085", String.valueOf(fragment.findPreference("login_url").getSummary()));

        // a switch: 采集后自动进入详情 is stored in the app's settings
        boolean before = MapzoneConfig.getInstance().getBoolean("autointodetail");
        tapPreference(fragment, "sketch_other_autoin");
        assertEquals(!before, MapzoneConfig.getInstance().getBoolean("autointodetail"));

        // 地图加载: a mode's box ticks, the group's other boxes untick, and the map-loading mode is stored
        tapPreference(fragment, "load_webtile_only_offline");
        // Choosing only-offline must untick all-network and store LOAD_WEBTILE_ONLY_OFFLINE. The
        // -1 default makes a missing key fail the equality rather than pass by chance.
        assertTrue(((CheckBoxPreference) fragment.findPreference("load_webtile_only_offline")).isChecked());
        assertFalse(((CheckBoxPreference) fragment.findPreference("load_webtile_all_network")).isChecked());
        assertEquals(SettingFragmentPortrait.LOAD_WEBTILE_ONLY_OFFLINE,
                MapzoneConfig.getInstance().getIntValue(SettingFragmentPortrait.LOAD_WEBTILE_TYPE_PREFERENCES_KEY, -1));

        // a value typed into a dialog: the photo wall's scale
        tapPreference(fragment, "photo_wall_show_bl");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.singleline_edittext_et)).setText("20000");
        // This dialog confirms through its own dialog_sure view rather than a standard button;
        // idling runs what that click posts before the value is read.
        dialog.findViewById(R.id.dialog_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default 50000 is returned only when nothing is stored, so reading 20000 proves the
        // save happened.
        assertEquals("20000", MapzoneConfig.getInstance().getString("照片墙显示比例", "50000"));
        assertEquals("20000", String.valueOf(fragment.findPreference("photo_wall_show_bl").getSummary()));
    }

    @Test
    public void anAnsweredColourPickerStaysClosedWhenTheScreenIsRecreated() {
        MoreSettingsActivity more = my();
        more.findViewById(R.id.system_setting).performClick();
        ActivityController<SettingActivity> settingsScreen = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(more).getNextStartedActivity()).setup();
        PreferenceFragment fragment = (PreferenceFragment) settingsScreen.get().getFragmentManager()
                .findFragmentById(R.id.setting_fragment_portrait);

        // 十字丝颜色: the picker opens and is answered with 确定
        tapPreference(fragment, "map_center_cross_color");
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dismissal finish before the screen is recreated, so only a dialog restored by
        // recreation could appear afterwards.
        shadowOf(Looper.getMainLooper()).idle();

        settingsScreen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // A dialog shown again after recreation would become the latest one. Identity with the
        // answered picker shows that none was shown.
        assertTrue("the picker opened again", picker == ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void aPhotoTakenIsListedUnderPhotos() {
        MoreSettingsActivity more = my();
        // Camera and audio permissions are granted on the application up front, as the camera and
        // scanner tools need them.
        shadowOf(more.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent camera = MainMenu.tool(more, "拍照");
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        Bitmap shot = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.rgb(40, 120, 40));
        // savePicture gets empty bytes and a filled 320 by 240 bitmap. The file it writes must be
        // the only one in the folder named by the intent's camera_picture_dir extra.
        Robolectric.buildActivity(CameraActivity.class, camera).create().get().savePicture(new byte[0], shot);
        File[] taken = new File(camera.getStringExtra("camera_picture_dir")).listFiles();
        assertEquals(1, taken.length);

        Intent photos = MainMenu.tool(more, "照片");
        MPhotoGridActivity grid = Robolectric.buildActivity(MPhotoGridActivity.class, photos).setup().get();
        // The photo grid fills after opening, so the test waits until the saved file's name
        // appears among its texts.
        assertTrue(OpenedProject.await(() -> texts(grid.getWindow().getDecorView()).contains(taken[0].getName())));
    }

    @Test
    public void clearingTheMapCacheEmptiesTheTileCache() throws Exception {
        MoreSettingsActivity more = my();
        File cache = MapTileCache.getDiskCachePath(more);
        // A tile two folders down checks that clearing removes nested content; the later exists
        // check requires the cache folder itself to be gone.
        assertTrue(new File(cache, "web/12").mkdirs());
        assertTrue(new File(cache, "web/12/3_4.png").createNewFile());
        MainMenu.tool(more, "清除地图缓存");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        // The toast appears once clearing is done, so waiting for its text orders the folder check
        // after the work.
        assertTrue(OpenedProject.await(() -> "缓存清除完成".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(cache.exists());
    }

    @Test
    public void aScannedCodeAsksItsComputerForData() throws Exception {
        MoreSettingsActivity more = my();
        shadowOf(more.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent scan = MainMenu.tool(more, "扫一扫");
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        int closedPort;
        // Binding port 0 takes a free port from the system. Closing the socket at once leaves a
        // port nobody listens on, so the connection named in the code must fail.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // the scanner stand-in takes the typed code (user-version-port-addresses) and hands it back
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The scanner screen's content holds one group: its first child is the code field and its
        // second the control that submits it.
        android.view.ViewGroup fields = (android.view.ViewGroup) ((android.view.ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("user-1-" + closedPort + "-127.0.0.1");
        fields.getChildAt(1).performClick();
        // The scanner's result is delivered to 我的 against the same intent that started it.
        shadowOf(more).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        // nothing listens at the code's address: the download says so
        assertTrue(OpenedProject.await(() -> {
            android.app.Dialog shown = ShadowDialog.getLatestDialog();
            // Matched by containment, because texts() joins every text in the dialog with '|'
            // separators.
            return shown != null && texts(shown.getWindow().getDecorView()).contains("客户端连接失败! ip:127.0.0.1");
        }));
    }

    @Test
    public void theLoginRowLogsInAgainstTheDataServer() throws Exception {
        // A local data server in a temporary folder holds one user. SERVICE_IP points at it before
        // 我的 opens, so the login goes there.
        DataServerStandIn server = new DataServerStandIn(java.nio.file.Files.createTempDirectory("login").toFile());
        server.putUser("13800000001", "patrol-123", "1", "巡护员", "330110", "余杭区");
        Constances.setSERVICE_IP(server.address());
        MoreSettingsActivity more = my();
        // Before login the row reads 未登录; afterwards it reads 已登录 with the name 巡护员 that the
        // server holds for the user.
        assertEquals("未登录", text(more, R.id.user_type));
        more.findViewById(R.id.user_info).performClick();
        Intent toLogin = MainMenu.next(more);
        AutoLoginActivity login = Robolectric.buildActivity(AutoLoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.login_cas_user)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_cas_pwd)).setText("patrol-123");
        login.findViewById(R.id.login_cas_login).performClick();
        // Login finishes in the background; the screen finishing marks it done before its result
        // is handed back.
        assertTrue(OpenedProject.await(login::isFinishing));
        shadowOf(more).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals("已登录", text(more, R.id.user_type));
        assertEquals("巡护员", text(more, R.id.user_name));
    }

    @Test
    public void treeHeightOpensTheMeasuringScreen() {
        Intent measure = MainMenu.tool(my(), "树高测量");
        assertEquals(SGMeasureActivity.class.getName(), measure.getComponent().getClassName());
    }

    @Test
    public void aPresetValueAddedIsKept() {
        // 预设值 (main menu)
        EnvironmentActivity presets = Robolectric.buildActivity(EnvironmentActivity.class).setup().get();
        presets.getMenuView("添加").performClick();
        // This add dialog is an androidx AlertDialog, unlike the platform dialogs in the other
        // tests, so it is cast to that type.
        androidx.appcompat.app.AlertDialog add = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_var_name_environment_add_dialog)).setText("调查员");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(MapzoneConfig.getInstance().getEnvironmentVarManager().containsKey("调查员"));
        // read back by the screen when it opens again
        EnvironmentActivity again = Robolectric.buildActivity(EnvironmentActivity.class).setup().get();
        again.getMenuView("删除").performClick();
        android.app.Dialog delete = ShadowDialog.getLatestDialog();
        assertTrue(texts(delete.getWindow().getDecorView()).contains("调查员"));
    }

    @Test
    public void aboutShowsTheVersionAndSevenTapsSwitchToTestMode() throws Exception {
        MoreSettingsActivity more = my();
        more.findViewById(R.id.about).performClick();
        Intent toAbout = shadowOf(more).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), toAbout.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, toAbout).setup().get();
        String appName = about.getString(R.string.app_name);
        // The name row is app_name and official joined with no separator.
        assertEquals(appName + about.getString(R.string.official), text(about, R.id.appname));
        assertEquals("v 1.0", text(about, R.id.tv_app_version_code));
        assertTrue(text(about, R.id.mapzone_version_and_copright_tv).startsWith("平台版本：" + about.getString(R.string.mapzone_version)));

        View logo = about.findViewById(R.id.about_iclucher);
        // Seven taps on the logo store test under SWITCHMODEL in the upgrade preferences and raise
        // an alert saying so.
        for (int i = 0; i < 7; i++) {
            logo.performClick();
        }
        assertEquals("test", about.getSharedPreferences("upgrade", 0).getString("SWITCHMODEL", ""));
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("已切换到测试模式"));

        // 检查更新: the update server holds a newer release, which the check reports
        UpdateServerStandIn server = new UpdateServerStandIn();
        // baseUpdatePath is a static shared with other tests, so it is saved here and restored in
        // finally, with the server stopped, even when an assertion fails.
        String base = GrayScaleUpdateStrings.baseUpdatePath;
        try {
            GrayScaleUpdateStrings.baseUpdatePath = server.baseUrl();
            String appId = about.getString(com.calvira.R.string.secondary_mapzone_id);
            // A release with version code 2 and name 2.0.0 is published, so the check finds a
            // version to report.
            server.publish(appId, 2, "2.0.0", "巡护事件上报改进", false, new byte[]{0}, "2024-04-01");
            GrayscaleUpdateHelper.getInstance().initParams(about.getApplicationContext(),
                    about.getString(com.calvira.R.string.mapzone_id), appId, "device-1", "");
            more.findViewById(R.id.upgrade).performClick();
            Intent toUpdate = shadowOf(more).getNextStartedActivity();
            UpdateCheckActivity update = Robolectric.buildActivity(UpdateCheckActivity.class, toUpdate).setup().get();
            TextView newVersion = update.findViewById(com.dradavo.update.R.id.ac_app_new_version);
            // The check runs in the background; the field must come to read v2.0.0, which is v
            // followed by the published name.
            assertTrue(OpenedProject.await(() -> "v2.0.0".equals(newVersion.getText().toString())));
        } finally {
            GrayScaleUpdateStrings.baseUpdatePath = base;
            server.stop();
        }
    }

    @Test
    public void helpListsItsQuestionsAndOpensTheAnswer() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView questions = help.findViewById(R.id.help_problem_lv);
        // Six questions. The row at position 2 is named 2, and that name travels in the
        // PROBLEMNAME extra to the answer screen, which shows it.
        assertEquals(6, questions.getAdapter().getCount());
        View row = questions.getAdapter().getView(2, null, questions);
        assertEquals("2", ((TextView) row.findViewById(R.id.problems_name_tv)).getText().toString());
        // The click goes to the row's inner layout rather than to the list as an item click.
        row.findViewById(R.id.problems_rl).performClick();

        Intent toAnswer = shadowOf(help).getNextStartedActivity();
        assertEquals("2", toAnswer.getStringExtra("PROBLEMNAME"));
        SolutionActivity answer = Robolectric.buildActivity(SolutionActivity.class, toAnswer).setup().get();
        assertEquals("2", text(answer, R.id.tv_problem_solution_activity));
    }

    /**
     * Collects the text of every TextView in the tree, depth first, each followed by '|'. A
     * ListView also adds each adapter item's toString, so rows not yet drawn are still found.
     * Callers match the result with contains.
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        if (v instanceof ListView) {
            ListAdapter adapter = ((ListView) v).getAdapter();
            // Checking adapter != null in the loop condition ends the loop at once for a list that
            // has no adapter.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                sb.append(adapter.getItem(i)).append('|');
            }
        }
        return sb.toString();
    }

    private static String text(android.app.Activity activity, int id) {
        // Fails with a cast or null error if the id is not a TextView on that screen.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the row showing the keyed preference, as a user would, and runs the work the click
     * posts. Fails with no row for the key when the preference is not listed on this screen.
     */
    private static void tapPreference(PreferenceFragment fragment, String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        Preference wanted = fragment.findPreference(key);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by object identity with the found Preference, not by key or title.
            if (adapter.getItem(i) == wanted) {
                // Passes the row's own view and id so the list's click handling receives what a
                // real tap would give it.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }
}

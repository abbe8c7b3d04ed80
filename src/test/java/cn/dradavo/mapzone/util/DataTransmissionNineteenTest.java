package cn.dradavo.mapzone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvira.dradavo.config.AppSettingsConfig;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.MapzoneConfigs;
import com.draderio.mapzone.ZdbProject;
import com.tornelor.ExWorkspaceRestore;
import com.tornelor.standin.DataServerStandIn;
import com.tornelor.utils.ExDataServiceDefine;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.MZAppStartActivity;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.ViewTree;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.activity.AutoLoginActivity;
import cn.dradavo.mapzone.activity.CreateLayerActivityTest;
import cn.dradavo.mapzone.config.APPConfigReflection;
import cn.dradavo.mapzoneloginmodule.LoginCASActivity;
import cn.dradavo.mapzoneloginmodule.LoginSet;

/**
 * 数据下载 and 数据上传 of the main map's menu: the user signs in to the data service, picks a
 * division under the account's, the data service (its stand-in) packs the project that comes down onto the device and
 * opens on the map; a plot added there goes up as an increment and is merged on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTransmissionNineteenTest {
    private ActivityController<MZAppMainActivity> mainScreen;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DataServerStandIn server;

    @Before
    public void mainScreenStateFree() {
        // the main screen's state (a process-wide singleton) is bound to the main screen that is open
        // until that screen ends; one left open by another test is ended here
        if (EventBus.getDefault().isRegistered(MainPageStateBiz.getInstance())) {
            EventBus.getDefault().unregister(MainPageStateBiz.getInstance());
        }
    }

    @After
    public void tearDown() {
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
        }
        LoginSet.userLogin.setLoginInfo(null);
        com.draderio.mapzone.data.core.DataManager.getInstance().close();
        MapzoneConfigs.forget();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void theAccountsDivisionComesDownOpensAndItsChangesGoUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(MZAppStartActivity.class).setup().get().initMZDir();
        // the function list the start screen reads (app_configuration.conf: the menu's data entries)
        assertTrue(new APPConfigReflection(RuntimeEnvironment.getApplication()).reflectionConfig());

        server = new DataServerStandIn(tmp.newFolder("server"));
        File project = tmp.newFolder("server-side", "西湖区");
        File zdb = ZdbProject.create(project);
        SQLiteDatabase s = SQLiteDatabase.openDatabase(zdb.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        s.execSQL("INSERT INTO FL_SYS_GEODATASET VALUES ('plots', 'POINT')");
        s.execSQL("INSERT INTO plots (MZGUID, XMMC, MJ, DL) VALUES ('g-1', '一号', 5.0, '03')");
        s.close();
        assertTrue(new ExWorkspaceRestore(zdb.getAbsolutePath()).CreateIncrecementMechanism());
        Files.write(new File(project, "西湖区.mzmap").toPath(), "<Map srid=\"4490\"/>".getBytes(StandardCharsets.UTF_8));
        server.putProject(Constances.getDataProject(), project);
        server.putDivision("330106", "330106001", "北山街道");
        server.putUser("surveyor", "s3cret-7", "7", "调查员", "330106", "西湖区");
        // the server address, as typed in 网络设置
        Constances.setSERVICE_IP(server.address());

        mainScreen = Robolectric.buildActivity(MZAppMainActivity.class).setup();
        MZAppMainActivity main = mainScreen.get();
        idle();
        // 数据下载 (main menu) asks for the data service's login first; it signs in and comes back
        main.findViewById(R.id.fl_menu_main_activity).performClick();
        CreateLayerActivityTest.clickPopupItem("数据下载");
        Intent toLogin = shadowOf(main).getNextStartedActivityForResult().intent;
        AutoLoginActivity login = Robolectric.buildActivity(AutoLoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.login_cas_user)).setText("surveyor");
        ((EditText) login.findViewById(R.id.login_cas_pwd)).setText("s3cret-7");
        login.findViewById(R.id.login_cas_login).performClick();
        for (int i = 0; i < 50 && !login.isFinishing(); i++) {
            idle();
        }
        assertEquals(LoginCASActivity.LOGIN_RESULT, shadowOf(login).getResultCode());
        assertEquals("西湖区", LoginSet.userLogin.getLoginInfo().getZqInfo());
        main.findViewById(R.id.fl_menu_main_activity).performClick();
        CreateLayerActivityTest.clickPopupItem("数据下载");
        idle();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        ListView divisions = choose.findViewById(R.id.tree_listview);
        assertEquals(1, divisions.getAdapter().getCount());
        // the account's division opens onto its children (the app service's division query)
        divisions.performItemClick(divisions.getAdapter().getView(0, null, divisions), 0, 0);
        for (int i = 0; i < 20 && divisions.getAdapter().getCount() < 2; i++) {
            idle();
        }
        assertEquals(2, divisions.getAdapter().getCount());
        divisions.performItemClick(divisions.getAdapter().getView(1, null, divisions), 1, 1);
        idle();
        View start = choose.getButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(start.isEnabled());
        start.performClick();

        // the download dialog follows the transfer; 完成 ends it
        View finish = null;
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            finish = progress == null ? null : progress.findViewById(R.id.dialog_finish);
            if (finish != null && finish.getVisibility() == View.VISIBLE && finish.isEnabled()
                    && String.valueOf(((TextView) progress.findViewById(R.id.down_message)).getText()).contains("下载成功")) {
                break;
            }
        }
        assertNotNull(finish);
        assertEquals(1, server.requests().size());
        JSONObject conditions = server.requests().get(0).getJSONObject("dataConditionKeyValuePairs");
        assertEquals("330106", conditions.getString("县"));
        assertEquals("330106001", conditions.getString("乡"));
        File local = new File(MapzoneConfig.getInstance().getMZRootPath(), "数据/西湖区/survey.zdb");
        assertTrue(local.isFile());
        SQLiteDatabase d = SQLiteDatabase.openDatabase(local.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = d.rawQuery("SELECT XMMC FROM plots", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("一号", c.getString(0));
        } finally {
            d.close();
        }
        // 完成 opens the project that came down on the map
        finish.performClick();
        // (the map document is the last the opening sets)
        File mzmap = new File(local.getParentFile(), "西湖区.mzmap");
        for (int i = 0; i < 50 && !mzmap.getAbsolutePath().equals(MapzoneConfig.getInstance().getDataMzmapPath()); i++) {
            idle();
        }
        assertEquals(mzmap.getAbsolutePath(), MapzoneConfig.getInstance().getDataMzmapPath());
        assertEquals(local.getAbsolutePath(), MapzoneConfig.getInstance().getDataZdbPath());

        // a plot added on the device goes up with 数据上传 (main menu) as an increment
        SQLiteDatabase w = SQLiteDatabase.openDatabase(local.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        w.execSQL("INSERT INTO plots (MZGUID, XMMC, MJ, DL) VALUES ('g-2', '二号', 3.0, '01')");
        w.close();
        main.findViewById(R.id.fl_menu_main_activity).performClick();
        CreateLayerActivityTest.clickPopupItem("数据上传");
        String log = "";
        end = System.currentTimeMillis() + 30000;
        while (!log.contains("增量数据上传成功") && System.currentTimeMillis() < end) {
            idle();
            AlertDialog upload = ShadowAlertDialog.getLatestAlertDialog();
            TextView message = upload == null ? null : upload.findViewById(R.id.up_message);
            log = message == null ? "" : message.getText().toString();
        }
        assertTrue(log, log.contains("增量数据上传成功"));
        assertEquals(1, server.uploads(Constances.getDataProject()).size());
        File onServer = new File(server.project(Constances.getDataProject()), "survey.zdb");
        SQLiteDatabase check = SQLiteDatabase.openDatabase(onServer.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = check.rawQuery("SELECT XMMC FROM plots ORDER BY MZGUID", null)) {
            StringBuilder names = new StringBuilder();
            while (c.moveToNext()) {
                names.append(c.getString(0)).append(' ');
            }
            assertEquals("一号 二号 ", names.toString());
        } finally {
            check.close();
        }

        // with missions (setting 3), 数据上传 first asks for the mission's details; a login that has
        // expired meanwhile is renewed and the details are asked for again with the new login
        AppSettingsConfig.getInstance().setDownload_data_get_district_data_version(3);
        Files.write(new File(local.getParentFile(), ExDataServiceDefine.PROGRAMME_FILE).toPath(),
                "{\"下载模式\":\"任务\",\"project_id\":\"p-1\",\"mission_id\":\"m-1\"}".getBytes(StandardCharsets.UTF_8));
        server.putMission("m-1", 0);
        server.expireLogins();
        idle(); // (a menu tap within half a second of the last one is dropped)
        main.findViewById(R.id.fl_menu_main_activity).performClick();
        CreateLayerActivityTest.clickPopupItem("数据上传");
        String shown = "";
        end = System.currentTimeMillis() + 30000;
        while (!shown.contains("当前用户不允许上传数据") && !shown.contains("code：106") && System.currentTimeMillis() < end) {
            idle();
            Dialog answer = ShadowDialog.getLatestDialog();
            shown = answer == null ? "" : ViewTree.texts(answer.getWindow().getDecorView());
        }
        assertTrue(shown, shown.contains("当前用户不允许上传数据"));
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}

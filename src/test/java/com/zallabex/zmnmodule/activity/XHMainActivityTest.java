package com.zallabex.zmnmodule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.ZdbProject;
import com.draderio.mapzone.data.core.DataManager;
import com.tornelor.standin.DataServerStandIn;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.utils.net.HttpConstatnt;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import cn.dradavo.mapzone.MZAppStartActivity;
import cn.dradavo.mapzone.activity.MapManageActivity;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import standin.device.DeviceTabHost;
import standin.device.ShadowLegacyGpsStatusLocationManager;
import standin.patrol.PatrolServer;

/**
 * After the login, the patrol main screen shows the map with its tools and the five tabs, and brings
 * the user's patrol layers project down from the data server that the login names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class, DeviceTabHost.ShadowDeviceTabHost.class,
        DeviceTabHost.ShadowDeviceTabSpec.class})
public class XHMainActivityTest {
    private static final String PHONE = "13800000001";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PatrolServer server;
    private DataServerStandIn dataServer;

    @Before
    public void setUp() throws Exception {
        forgetGpsProvider();
        dataServer = new DataServerStandIn(tmp.newFolder("data-server"));
        File layers = tmp.newFolder("xhlayer_" + PHONE);
        ZdbProject.create(layers);
        dataServer.putProject("1_42", layers);
        server = new PatrolServer(0);
        server.addUser(PHONE, "patrol-123", new JSONObject().put("user_id", "1").put("real_name", "巡护员")
                .put("user_department", "巡护队").put("sos_sms_phone", "").put("sos_call_phone", "").put("sex", "")
                .put("education", "").put("nation", "").put("maritalStatus", "").put("position", "")
                .put("org_id", "1").put("org_bh", "42").put("org_name", "林场").put("layer_version", "1")
                .put("zqcode", "420100").put("zqInfo", "林区"));
        server.addTemplate("xunhu", 1, new JSONObject().put("key", "xunhu").put("name", "巡护事件")
                .put("icon", "").put("color", "#2E7D32").put("historyview", new JSONObject().put("item", "remark"))
                .put("editview", new JSONObject().put("form_id", "xunhu").put("title", "巡护事件")));
        server.setDataServerAddress(dataServer.address());
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // what the main screen does when it closes (resetResouce)
        DataManager.getInstance().close();
        server.stop();
        dataServer.stop();
        forgetGpsProvider();
    }

    /** The GNSS provider is kept statically, with the location service of the test that made it. */
    static void forgetGpsProvider() throws Exception {
        Field provider = GpsLocationProvider.class.getDeclaredField("mzGpsLocationProvider");
        provider.setAccessible(true);
        provider.set(null, null);
    }

    @Test
    public void afterLoginTheMainScreenShowsTheMapItsTabsAndTheUsersLayers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the start screen's steps after its check: server settings (the stand-in), app folders
        MZAppStartActivity start = Robolectric.buildActivity(MZAppStartActivity.class).setup().get();
        HttpConstatnt.ROOT_IP_PORT = server.address();
        HttpConstatnt.ROOT_IP_PORT_ROOT = server.address();
        HttpConstatnt.ROOT_PROJECT_SERVICE = app.getString(com.lorvetec.zmn.R.string.ROOT_PROJECT_SERVICE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        start.initMZDir();

        XhLoginActivity login = Robolectric.buildActivity(XhLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edit_user_phone_num)).setText(PHONE);
        ((EditText) login.findViewById(R.id.login_edit_user_password)).setText("patrol-123");
        login.findViewById(R.id.login_btn).performClick();
        Intent next = null;
        long end = System.currentTimeMillis() + 20000;
        while ((next == null || next.getComponent() == null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(login).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull("no screen after the login", next);

        XHMainActivity main = Robolectric.buildActivity(XHMainActivity.class, next).setup().get();
        File project = new File(MapzoneConfig.getInstance().getMZDataPath(), "xhlayer_" + PHONE + "/survey.zdb");
        // the download dialog (数据下载) runs to 下载成功; the user presses 完成 and the project opens
        Dialog dialog = null;
        end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : dialog.findViewById(cn.dradavo.mapzone.R.id.down_message);
            if (message != null && message.getText().toString().contains("下载成功")) {
                break;
            }
            Thread.sleep(20);
        }
        assertTrue("the user's patrol layers did not come down: " + project, project.isFile());
        dialog.findViewById(cn.dradavo.mapzone.R.id.dialog_finish).performClick();
        // opened: the app announces the opened project when its loading thread is done
        end = System.currentTimeMillis() + 20000;
        while (!opened(app) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        View map = main.findViewById(cn.dradavo.mapzone.R.id.localOSMMapView);
        View body = main.findViewById(cn.dradavo.mapzone.R.id.fl_main_content_main_activity);
        assertTrue(map.isShown());
        assertEquals(body.getHeight(), map.getHeight());
        assertTrue(map.getHeight() > main.getWindow().getDecorView().getHeight() / 2);
        assertTrue(main.findViewById(cn.dradavo.mapzone.R.id.zoom_in_main_activity).isShown());
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        assertTrue(tabs.isShown());
        assertEquals(5, tabs.getTabCount());
        assertEquals("地图", ((TextView) tabs.getChildTabViewAt(0).findViewById(R.id.textview)).getText().toString());
        assertEquals("地图", main.mTabHost.getCurrentTabTag());

        assertTrue("the downloaded project was not opened", opened(app));
        assertTrue(DataManager.getInstance().isLoadData());
        assertEquals("xhlayer_" + PHONE, MapzoneConfig.getInstance().getDataName());
    }

    private static boolean opened(Application app) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (MapManageActivity.INTENT_ACTION_OPEN_PROJECT.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}

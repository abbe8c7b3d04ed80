package com.zallabex.zmnmodule.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.ZdbProject;
import com.draderio.mapzone.data.core.DataManager;
import com.tornelor.standin.DataServerStandIn;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.utils.net.HttpConstatnt;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import cn.dradavo.mapzone.MZAppStartActivity;
import cn.dradavo.mapzone.activity.MapManageActivity;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import standin.patrol.PatrolServer;

/**
 * Test set-up of the patrol main screen: the patrol server's stand-in with a user (and an event
 * template without icon), the data server's stand-in with the user's patrol layers project (scheme
 * 1_42, its plots a polygon layer); {@link #open()} logs in on the login screen and opens the main
 * screen, whose download of the user's project runs to its end and opens it. One main screen per
 * test class (its state lives in singletons).
 */
public final class PatrolMainScreen extends ExternalResource {
    static final String PHONE = "13800000001";
    static final String SCHEME = "1_42";

    private final TemporaryFolder tmp = new TemporaryFolder();
    PatrolServer server;
    DataServerStandIn dataServer;

    @Override
    protected void before() throws Throwable {
        tmp.create();
        forgetGpsProvider();
        dataServer = new DataServerStandIn(tmp.newFolder("data-server"));
        File layers = tmp.newFolder("xhlayer_" + PHONE);
        ZdbProject.createWithPolygons(layers);
        dataServer.putProject(SCHEME, layers);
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

    @Override
    protected void after() {
        // what the main screen does when it closes (resetResouce)
        DataManager.getInstance().close();
        server.stop();
        dataServer.stop();
        try {
            forgetGpsProvider();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        tmp.delete();
    }

    /** The GNSS provider is kept statically, with the location service of the test that made it. */
    static void forgetGpsProvider() throws ReflectiveOperationException {
        Field provider = GpsLocationProvider.class.getDeclaredField("mzGpsLocationProvider");
        provider.setAccessible(true);
        provider.set(null, null);
    }

    /** Logs in, and opens the main screen with the user's project downloaded and opened. */
    XHMainActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the start screen's steps after its check: server settings (the stand-in), app folders
        MZAppStartActivity start = Robolectric.buildActivity(MZAppStartActivity.class).setup().get();
        HttpConstatnt.ROOT_IP_PORT = server.address();
        HttpConstatnt.ROOT_IP_PORT_ROOT = server.address();
        HttpConstatnt.ROOT_PROJECT_SERVICE = app.getString(com.lorvetec.zmn.R.string.ROOT_PROJECT_SERVICE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device, with its Android/
        new File(Environment.getExternalStorageDirectory(), "Android").mkdirs();
        start.initMZDir();

        XhLoginActivity login = Robolectric.buildActivity(XhLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edit_user_phone_num)).setText(PHONE);
        ((EditText) login.findViewById(R.id.login_edit_user_password)).setText("patrol-123");
        login.findViewById(R.id.login_btn).performClick();
        Intent next = null;
        long end = System.currentTimeMillis() + 20000;
        while ((next == null || next.getComponent() == null) && System.currentTimeMillis() < end) {
            idle();
            next = shadowOf(login).getNextStartedActivity();
        }
        assertNotNull("no screen after the login", next);

        XHMainActivity main = Robolectric.buildActivity(XHMainActivity.class, next).setup().get();
        File project = new File(MapzoneConfig.getInstance().getMZDataPath(), "xhlayer_" + PHONE + "/survey.zdb");
        // the download dialog (数据下载) runs to 下载成功; the user presses 完成 and the project opens
        Dialog dialog = null;
        end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : dialog.findViewById(cn.dradavo.mapzone.R.id.down_message);
            if (message != null && message.getText().toString().contains("下载成功")) {
                break;
            }
        }
        assertTrue("the user's patrol layers did not come down: " + project, project.isFile());
        dialog.findViewById(cn.dradavo.mapzone.R.id.dialog_finish).performClick();
        // opened: the app announces the opened project when its loading thread is done
        end = System.currentTimeMillis() + 20000;
        while (!opened() && System.currentTimeMillis() < end) {
            idle();
        }
        return main;
    }

    static boolean opened() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (MapManageActivity.INTENT_ACTION_OPEN_PROJECT.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
    }
}

package cn.dradavo.mapzone;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.ZdbProject;
import com.dradavo.update.grauscaleupdate.GrayScaleUpdateStrings;
import com.dradavo.update.grauscaleupdate.GrayscaleUpdateHelper;
import com.dradavo.update.standin.UpdateServerStandIn;
import com.tornelor.standin.DataServerStandIn;
import com.welleren.DeviceUidFactory;
import com.zallabex.zmnmodule.activity.XhLoginActivity;
import com.zallabex.zmnmodule.utils.net.HttpConstatnt;
import com.zallabex.zmnmodule.utils.net.ZmnBusinessForRequest;

import cn.dradavo.mapzone.config.APPConfigReflection;
import main.cn.dradavo.mapzone.map_controls.notify.NotifyManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.device.DeviceTabHost;
import standin.device.ShadowLegacyGpsStatusLocationManager;
import standin.patrol.PatrolServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program in Robolectric as a device would: Robolectric creates the application that the
 * manifest names, the runner starts the manifest's launcher activity and follows every activity
 * that a screen starts. For each screen it prints the activity, its visible texts (and those of a
 * dialog or toast it shows) and saves a picture (target/screens/NN-Name.png).
 *
 * <p>The start screen checks the package's signature against the maker's key. Built here the
 * package is not signed with that key, so the start screen refuses (a toast, and it closes), as it
 * would on a device. The check stays in force; the runner shows the refusal and then begins behind
 * it: it does the start screen's steps after the check through its own public methods (server
 * settings, app folders and files, function list; see behindSignCheck) and starts the screen that
 * the start screen opens next (the login screen, as no user is saved). The patrol server address
 * points at its stand-in on this machine (standin.patrol.PatrolServer, which holds one user); its login
 * answer names the data server (com.tornelor.standin.DataServerStandIn, holding the user's patrol layers
 * project), from which the main screen downloads its project data. On the
 * login screen it types the user name and password (-Dstart.user / -Dstart.password) and presses the
 * login button, as a user would; a permission request is answered "allow", as a user would. The
 * package is signed with a debug certificate (debug-signing.cer beside this class), as an installed
 * debug build is. The TabHost runs the framework's own code, as on a device (standin.device.DeviceTabHost).
 * -Dstart.activity=NAME starts that activity instead of the launcher ("am start -n"), after the start
 * screen's steps behind its check, as on a device where the program has started before.
 * -Dstart.steps="STEP;STEP;..." then works the screens as a user does, one step after the other (see step):
 * press the view that shows a text, type into a field, tap the screen, press back, wait. After each step the
 * runner prints the screen and saves its picture (with the dialogs and pop-ups that lie over it); it follows
 * an activity that a step starts, and goes back to the one below (with its result) when it finishes.
 *
 * <pre>mvn -B test -Dtest=StartProgram</pre>
 *
 * Not a test (no assertions, left out of the plain test run by its name): the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class, DeviceTabHost.ShadowDeviceTabHost.class,
        DeviceTabHost.ShadowDeviceTabSpec.class, standin.device.ShadowDeviceCamera.class,
        standin.device.ShadowDeviceTextureView.class, standin.device.ShadowDeviceSmsManager.class}, qualifiers = "w360dp-h740dp-xhdpi")
public class StartProgram {
    private static final int MAX_SCREENS = Integer.getInteger("start.maxScreens", 8);
    private static final long WAIT_MS = Long.getLong("start.waitMillis", 20000);
    private static final String USER = System.getProperty("start.user", "13800000001");
    private static final String PASSWORD = System.getProperty("start.password", "patrol-123");
    /** The password typed on the login screen (another than the user's shows a failed login). */
    private static final String TYPED_PASSWORD = System.getProperty("start.typedPassword", PASSWORD);
    private static final File OUT = new File(System.getProperty("start.out", "target/screens"));
    private static final String STEPS = System.getProperty("start.steps", "");
    private static final long STEP_WAIT_MS = Long.getLong("start.stepWaitMillis", 1500);
    /** The runner user's role (user_role): 2 is a leader's (图层 → 人员位置汇总). */
    private static final String ROLE = System.getProperty("start.role", "1");

    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();

    private int screenNo;
    private int stepNo;
    /** The activities the run has started and that are not finished, the top last, with their intents. */
    private final List<Activity> stack = new ArrayList<>();
    private final List<Intent> started = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /** The device's wall clock less the program's elapsed time. */
    private long deviceClock;
    /** The patrol server stand-in, and the number of events and attachments it held after the last step. */
    private PatrolServer patrol;
    private int patrolHeld;

    @Test
    public void start() throws Exception {
        deviceClock = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== application: " + app.getClass().getName());
        OUT.mkdirs();
        PatrolServer server = new PatrolServer(0);
        server.addUser(USER, PASSWORD, new JSONObject().put("user_id", "1").put("real_name", "巡护员")
                .put("user_department", "巡护队").put("sos_sms_phone", "").put("sos_call_phone", "").put("sex", "")
                .put("education", "").put("nation", "").put("maritalStatus", "").put("position", "护林员")
                .put("org_id", "1").put("org_bh", "42").put("org_name", "林场").put("layer_version", "1")
                .put("zqcode", "420100").put("zqInfo", "林区").put("user_role", ROLE));
        // a teammate of the same organisation, whose phone sent its live position (图层 → 队员位置)
        server.addUser("13800000002", PASSWORD, new JSONObject().put("user_id", "2").put("real_name", "队员")
                .put("org_id", "1").put("org_bh", "42").put("org_name", "林场").put("user_role", "1"));
        server.putPosition("13800000002", 120.052, 30.391);
        server.addTemplate("xunhu", 1, new JSONObject().put("key", "xunhu").put("name", "巡护事件")
                .put("icon", "xunhu.png").put("color", "#2E7D32")
                .put("historyview", new JSONObject().put("item", "SJ_MINGCHENG@SJ_MIAOSHU"))
                .put("editview", new JSONObject().put("form_id", "xunhu").put("title", "巡护事件").put("form_name", "巡护事件")
                        .put("save_type", "SUBMIT_SAVE").put("views", new JSONArray().put(new JSONObject()
                                .put("type", "text").put("title", "事件名称").put("data_key", "SJ_MINGCHENG")).put(new JSONObject()
                                .put("type", "text").put("title", "描述").put("data_key", "SJ_MIAOSHU"))
                                .put(new JSONObject().put("type", "photo").put("title", "照片").put("data_key", "ZHAOPIAN")).put(new JSONObject()
                                .put("type", "adjunct_view").put("title", "现场照片").put("data_key", "ADJUNCT")))));
        server.addTemplate("huzai", 1, new JSONObject().put("key", "huzai").put("name", "火灾").put("icon", "")
                .put("color", "#C62828").put("historyview", new JSONObject().put("item", "remark"))
                .put("editview", new JSONObject().put("form_id", "huzai").put("title", "火灾")));
        // the attendance (考勤打卡) template that the 考勤 tab's clock-in form opens
        server.addTemplate("ATTENDANCE", 1, new JSONObject().put("key", "ATTENDANCE").put("name", "考勤打卡").put("icon", "")
                .put("color", "#1565C0").put("historyview", new JSONObject().put("item", "SJ_MIAOSHU"))
                .put("editview", new JSONObject().put("form_id", "ATTENDANCE").put("title", "考勤打卡").put("form_name", "考勤打卡")
                        .put("save_type", "SUBMIT_SAVE").put("views", new JSONArray().put(new JSONObject()
                                .put("type", "text").put("title", "说明").put("data_key", "SJ_MIAOSHU")))));
        server.addTask(new JSONObject().put("taskId", "t1").put("batchId", "b1").put("batchName", "春季防火巡查")
                .put("allotedId", "a1").put("allotedUserId", "1").put("allotedUserName", "巡护员")
                .put("allotedDescribe", "巡查东山防火通道").put("allotedSTATUS", "1").put("allotedTime", "2026-12-16 08:00:00"));
        server.addNotice(new JSONObject().put("content", "本周六林区防火检查，请按时巡护。").put("time", "2024-04-01 08:00:00")
                .put("sender", "林场").put("urgency", "1"));
        Bitmap icon = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.rgb(0x2E, 0x7D, 0x32));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.putFile("/" + app.getString(com.lorvetec.zmn.R.string.ROOT_PROJECT_SERVICE) + "/businessIco/xunhu.png",
                png.toByteArray());
        // the data server stand-in (project data download) holds the user's patrol layers project for
        // the scheme the main screen asks for (<mapzone_id>_<first 4 of org_bh>); the login answers its address
        File dataStore = new File(OUT.getParentFile(), "start-data-server");
        DataServerStandIn dataServer = new DataServerStandIn(dataStore);
        File layers = new File(dataStore, "source/xhlayer_" + USER);
        layers.mkdirs();
        new File(layers, "survey.zdb").delete();
        ZdbProject.createWithPolygons(layers);
        String scheme = app.getString(R.string.mapzone_id) + "_42";
        dataServer.putProject(scheme, layers);
        server.setDataServerAddress(dataServer.address());
        server.start();
        // the update server (grey-scale update) on this machine, with a newer release of the app
        UpdateServerStandIn updates = new UpdateServerStandIn();
        updates.publish(app.getString(com.calvira.R.string.secondary_mapzone_id), 2, "2.0.0", "巡护事件上报改进",
                false, new byte[]{0}, "2024-04-01");
        GrayScaleUpdateStrings.baseUpdatePath = updates.baseUrl();
        System.out.println("== patrol server stand-in: " + server.address() + ", user " + USER
                + ", event template xunhu, one notice");
        System.out.println("== data server stand-in: " + dataServer.address() + ", scheme " + scheme + ": "
                + layers.getName());
        try {
            sign(app);
            // the native graphics' JNI constants made on the main thread before the program's worker
            // threads read picture files (offline map tiles): made first on such a thread, they are
            // not found there and the process aborts
            File probe = new File(OUT, "probe.png");
            try (FileOutputStream out = new FileOutputStream(probe)) {
                icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            android.graphics.BitmapFactory.decodeFile(probe.getPath());
            probe.delete();
            // the web tile servers (base maps): the tile server stand-in on this machine
            tileserver.LocalTileServer tiles = new tileserver.LocalTileServer(WAIT_MS * MAX_SCREENS);
            MapzoneConfig.getInstance(app).putString(
                    main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerManager.WEB_TILE_URL_KEY, tiles.getBaseUrl());
            // the division server of the offline map download: its stand-in, holding 浙江省 > 杭州市 > 余杭区 > 良渚街道
            standin.division.DivisionServerStandIn divisions = new standin.division.DivisionServerStandIn(WAIT_MS * MAX_SCREENS);
            divisions.put(330000, 200001, "330000", "浙江省", 3, null);
            divisions.put(330100, 330000, "330100", "杭州市", 4, null);
            divisions.put(330110, 330100, "330110", "余杭区", 5, null);
            divisions.put(330110005, 330110, "330110005", "良渚街道", 6,
                    "POLYGON ((120.02 30.36 0, 120.10 30.36 0, 120.10 30.42 0, 120.02 30.42 0, 120.02 30.36 0))");
            cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.ZQHelper.HOST_QUERY = divisions.address();
            // it also answers the map service's geocoder (place names of a fix), whose host the device sends to it
            sendGeocoderTo(divisions.geocoderAddress());
            // A device has its shared storage mounted (initMZDir keeps the images folder there), with its
            // Android/ folder; it refuses an activity that the manifest does not declare.
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            new File(android.os.Environment.getExternalStorageDirectory(), "Android").mkdirs();
            // a tile package copied into its MAPZONE影像 folder, over 良渚 (standin.device.LocalTilePackage)
            standin.device.LocalTilePackage.make(new File(android.os.Environment.getExternalStorageDirectory(), "MAPZONE影像"), "良渚影像", 120.0, 30.35, 120.1, 30.42, 9, 15);
            // its accelerometer and magnetometer
            standin.device.DeviceSensors.install();
            // with free space on it (2 GB of 4 GB, in 4 kB blocks)
            org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(),
                    1_000_000, 500_000, 500_000);
            shadowOf(app).checkActivities(true);
            // the system's permission screen, which answers a permission request
            ComponentName permissions = new ComponentName(app.getPackageManager().getPermissionControllerPackageName(),
                    "GrantPermissionsActivity");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(permissions);
            android.content.IntentFilter request = new android.content.IntentFilter(PackageManager.ACTION_REQUEST_PERMISSIONS);
            request.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(permissions, request);
            // its dialer, which takes a call (CALL, DIAL) to a tel: number
            ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
            android.content.IntentFilter call = new android.content.IntentFilter(Intent.ACTION_CALL);
            call.addAction(Intent.ACTION_DIAL);
            call.addCategory(Intent.CATEGORY_DEFAULT);
            call.addDataScheme("tel");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, call);
            // it is on WiFi, as a phone at its station is (the offline map download keeps to WiFi by default)
            shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(
                    org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                            android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            String named = System.getProperty("start.activity");
            if (named != null && !named.isEmpty()) {
                launch = new Intent().setComponent(new ComponentName(app.getPackageName(), named));
                MZAppStartActivity start = Robolectric.buildActivity(MZAppStartActivity.class).create().get();
                behindSignCheck(app, start, server);
                start.finish();
                menuDownload(app, dataServer, new File(dataStore, "source/余杭区"));
            }
            if (launch == null) {
                System.out.println("no launcher activity in the manifest");
                return;
            }
            Intent next = launch;
            boolean behindCheck = false;
            while (next != null && screenNo < MAX_SCREENS) {
                Activity activity = show(next);
                if (activity == null) {
                    break;
                }
                next = waitForNext(app, activity, 2000);
                if (next == null && typeLogin(activity)) {
                    next = waitForNext(app, activity, WAIT_MS);
                    picture(activity, "after-login");
                }
                if (next == null && !behindCheck && activity.isFinishing()
                        && activity.getClass() == MZAppStartActivity.class) {
                    behindCheck = true;
                    next = behindSignCheck(app, (MZAppStartActivity) activity, server);
                }
            }
            patrol = server;
            if (!STEPS.isEmpty()) {
                for (String step : STEPS.split(";")) {
                    if (!step.trim().isEmpty() && !step(app, step.trim())) {
                        break;
                    }
                }
            }
            System.out.println();
            System.out.println("== done: " + screenNo + " screen(s), pictures in " + OUT.getAbsolutePath());
            System.out.println("== patrol server stand-in holds " + server.positions().size() + " live position report(s) "
                    + server.positions() + "; notices delivered to " + USER + ": " + server.noticesDelivered(USER));
            for (File file : dataServer.files()) {
                try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file)) {
                    System.out.println("== data server stand-in holds uploaded file " + file.getName() + ": "
                            + java.util.Collections.list(zip.entries()));
                }
            }
            File held = dataServer.project(cn.dradavo.mapzone.util.Constances.getDataProject());
            if (!dataServer.uploads(cn.dradavo.mapzone.util.Constances.getDataProject()).isEmpty() && held != null) {
                // what the data service holds after an upload: the records of the project's layers
                File zdb = held.listFiles((dir, name) -> name.endsWith(".zdb"))[0];
                android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                        zdb.getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
                try (android.database.Cursor tables = db.rawQuery("SELECT S_TABLE_NAME FROM FL_SYS_GEODATASET", null)) {
                    while (tables.moveToNext()) {
                        System.out.println("== data server stand-in holds " + tables.getString(0) + ": "
                                + android.database.DatabaseUtils.queryNumEntries(db, tables.getString(0)) + " record(s)");
                    }
                } finally {
                    db.close();
                }
            }
        } finally {
            server.stop();
            dataServer.stop();
            updates.stop();
        }
    }

    /**
     * The start screen refused on its signature check. What it does after a passed check: it copies the
     * patrol server settings (res strings) into HttpConstatnt and sets up notifications, then (with the
     * permissions allowed) starts its log and makes the app's folders and files (initMzLog, initMZDir),
     * reads its function list (app_configuration.conf), and opens the login screen, or logs in the user
     * saved for automatic login. The runner does these steps through the start screen's own public
     * methods (the grey-scale update check is left out) and opens the login screen. The server address
     * points at this machine: the stand-in's.
     */
    private static Intent behindSignCheck(Application app, MZAppStartActivity start, PatrolServer server) {
        System.out.println();
        System.out.println("== the start screen refused on its signature check (this build is not signed with the"
                + " maker's key); the check stays in force. Beginning behind it: the start screen's steps after"
                + " the check, with the server address pointed at the stand-in " + server.address());
        HttpConstatnt.ROOT_IP_PORT = server.address();
        HttpConstatnt.ROOT_IP_PORT_ROOT = server.address();
        HttpConstatnt.ROOT_PROJECT_SERVICE = app.getString(com.lorvetec.zmn.R.string.ROOT_PROJECT_SERVICE);
        HttpConstatnt.PXZS_ROOT_IP_PORT = server.address();
        HttpConstatnt.PXZS_SERVICE = app.getString(com.lorvetec.zmn.R.string.PXZS_SERVICE);
        ZmnBusinessForRequest.XH_SEND_LOG = app.getString(com.lorvetec.zmn.R.string.XH_SEND_LOG);
        ZmnBusinessForRequest.XH_SEND_APPINFO = app.getString(com.lorvetec.zmn.R.string.XH_SEND_APPINFO);
        NotifyManager.getInstance().init(start, com.draderio.R.drawable.ic_launcher);
        // the permissions it asks for on this Android version, allowed as a user would
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        MZAppStartActivity.initMzLog(start);
        // the grey-scale update's parameters, as its startUpdate sets them (its check waits for a location)
        GrayscaleUpdateHelper.getInstance().initParams(app, app.getString(com.calvira.R.string.mapzone_id),
                app.getString(com.calvira.R.string.secondary_mapzone_id), new DeviceUidFactory(start).getUuid(), "",
                app.getString(R.string.app_version_code));
        start.initMZDir();
        System.out.println("   app folders made: " + MapzoneConfig.getInstance().getMZRootPath());
        boolean configured = new APPConfigReflection(start).reflectionConfig();
        System.out.println("   function list (app_configuration.conf) read: " + configured);
        SharedPreferences sp = app.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (sp.getBoolean("automatic_login", false)) {
            System.out.println("   a user is saved for automatic login: the start screen logs it in; not followed here");
        }
        return new Intent(app, XhLoginActivity.class);
    }

    /**
     * The data service of the main map's menu (数据下载, 数据上传), as a program that has run before has it:
     * the service address that an earlier login saved (the patrol login answers the data server's),
     * the service's user (the runner's, of the division 余杭区 with its streets) and the map project of
     * the scheme the menu's download asks for (the app's data project), made from the app's survey
     * template, its changes tracked for upload.
     */
    private static void menuDownload(Application app, DataServerStandIn dataServer, File project) throws Exception {
        cn.dradavo.mapzone.util.Constances.setSERVICE_IP(dataServer.address());
        dataServer.putUser(USER, PASSWORD, "1", "巡护员", "330110", "余杭区");
        dataServer.putDivision("330110", "330110005", "良渚街道");
        dataServer.putDivision("330110", "330110006", "仓前街道");
        // (the template's symbols take the screen's density, which the map control sets when it starts)
        main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils.setScreenDensity(app.getResources().getDisplayMetrics());
        main.cn.dradavo.mapzone.map_controls.assist.template.DTTemplate template =
                new main.cn.dradavo.mapzone.map_controls.assist.template.DTTemplate();
        try (InputStream in = app.getAssets().open("dttemplates/survey.json")) {
            template.loadFrom(new JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)));
        }
        template.setName(project.getName());
        template.setCoordinateSystem(main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem.create(4490));
        // and a layer of its divisions (政区, by their code XZQDM)
        main.cn.dradavo.mapzone.map_controls.assist.template.DTLayer divisions = new main.cn.dradavo.mapzone.map_controls.assist.template.DTLayer(
                "XZQ", "政区", template.getCoordinateSystem(), main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType.GeometryTypePolygon);
        com.draderio.mapzone.data.core.StructField code = new com.draderio.mapzone.data.core.StructField("XZQDM", "政区代码",
                com.draderio.mapzone.data.core.DataTypes.DBFieldType.DB_FIELDTYPE_STRING);
        code.iMaxLen = 12;
        divisions.getFields().add(code);
        template.addDTLayer(divisions);
        if (project.exists()) {
            try (java.util.stream.Stream<java.nio.file.Path> old = java.nio.file.Files.walk(project.toPath())) {
                old.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        project.getParentFile().mkdirs();
        main.cn.dradavo.mapzone.map_controls.assist.template.DTCreator.create(app, template, project.getParent());
        // its advanced settings name PLOT for the main screen's fuzzy search (搜索), by NAME, and relate the
        // division dictionary XZQ (省 1 to 乡镇 4) to the layer XZQ for the division location on opening
        java.nio.file.Files.write(new File(project, "advanced_settings.cus").toPath(), ("{\"version\":0,\"工程配置\":"
                + "{\"可模糊查询表\":\"PLOT\",\"模糊查询框提示文字\":\"地块名称\",\"模糊查询分页时每页中包含的数量\":\"10\","
                + "\"政区关系\":{\"政区字典域\":\"XZQ\",\"政区顶级级别\":1,\"政区低级级别\":4,"
                + "\"政区图层\":[{\"图层级别\":4,\"图层名\":\"XZQ\",\"政区字段\":\"XZQDM\"}]}},"
                + "\"图层\":[{\"表名称\":\"PLOT\",\"表别名\":\"Plots\",\"模糊查询设置\":{\"结果显示语句\":\"#name#\","
                + "\"被查询字段\":\"NAME\"}}]}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        File zdb = project.listFiles((dir, name) -> name.endsWith(".zdb"))[0];
        // 良渚街道 (the outline the division server stand-in holds) and the dictionary of its divisions
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(zdb.getPath(), null,
                android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        try {
            android.content.ContentValues street = new android.content.ContentValues();
            street.put("MZGUID", java.util.UUID.randomUUID().toString());
            street.put("XZQDM", "330110005");
            street.put("GEOMETRY", new org.locationtech.jts.io.WKBWriter().write(new org.locationtech.jts.io.WKTReader()
                    .read("POLYGON ((120.02 30.36, 120.10 30.36, 120.10 30.42, 120.02 30.42, 120.02 30.36))")));
            long id = db.insertOrThrow("XZQ", null, street);
            db.execSQL("INSERT INTO idx_XZQ_GEOMETRY(pkid, xmin, xmax, ymin, ymax) VALUES (?, 120.02, 120.10, 30.36, 30.42)",
                    new Object[]{id});
            db.execSQL("UPDATE FL_SYS_GEODATASET SET L_XMin = 120.02, L_YMin = 30.36, L_XMax = 120.10, L_YMax = 30.42"
                    + " WHERE S_TABLE_NAME = 'XZQ'");
            Object[][] names = {{901, 0, "33", "浙江省", 1}, {902, 901, "3301", "杭州市", 2}, {903, 902, "330110", "余杭区", 3},
                    {904, 903, "330110005", "良渚街道", 4}};
            for (Object[] n : names) {
                db.execSQL("INSERT INTO FL_SYS_BACKUPDICTS(I_ID, I_PARID, C_CODE, C_DESCRIBE, I_JB, I_ISUSED, C_DOMAINNAME) "
                        + "VALUES (?, ?, ?, ?, ?, 1, 'XZQ')", n);
            }
        } finally {
            db.close();
        }
        new com.tornelor.ExWorkspaceRestore(zdb.getAbsolutePath()).CreateIncrecementMechanism();
        dataServer.putProject(cn.dradavo.mapzone.util.Constances.getDataProject(), project);
        System.out.println("   data service: " + dataServer.address() + ", user " + USER + " (余杭区), scheme \""
                + cn.dradavo.mapzone.util.Constances.getDataProject() + "\": " + project.getName());
        // and the data service's package of it for 数据接收, copied onto the device's storage
        File received = new File(android.os.Environment.getExternalStorageDirectory(), "数据包/" + project.getName() + ".zip");
        received.getParentFile().mkdirs();
        com.tornelor.standin.OnlineDataServerStandIn.writePackage(project, received);
        System.out.println("   data package for 数据接收: " + received);
    }

    /**
     * Gives the installed package its signing certificate, as a device has for every package: the debug
     * certificate debug-signing.cer beside this class, not the maker's release key (the start screen's
     * check compares with that key's fingerprints and refuses this one).
     */
    private static void sign(Application app) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = StartProgram.class.getResourceAsStream("debug-signing.cer")) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
        }
        Signature signature = new Signature(bytes.toByteArray());
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(signingInfo)).setSignatures(new Signature[]{signature});
        info.signingInfo = signingInfo;
        info.signatures = new Signature[]{signature};
    }

    /** Starts the activity of the intent, lets its start work run, prints and saves the screen. */
    private Activity show(Intent intent) {
        ComponentName component = intent.getComponent();
        String name = component == null ? intent.toString() : component.getClassName();
        System.out.println();
        System.out.println("== screen " + (screenNo + 1) + ": " + name);
        ShadowToast.reset();
        Activity activity;
        try {
            Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            // as on a device, the screen below is paused and stopped while this one covers it
            if (!controllers.isEmpty()) {
                lifecycle(controllers.get(controllers.size() - 1), c -> c.pause().stop());
            }
            controller.setup();
            controllers.add(controller);
            activity = controller.get();
        } catch (Throwable e) {
            System.out.println("   failed to start: " + e);
            Throwable cause = e.getCause();
            while (cause != null) {
                System.out.println("   caused by: " + cause);
                cause = cause.getCause();
            }
            e.printStackTrace(System.out);
            return null;
        }
        screenNo++;
        stack.add(activity);
        started.add(intent);
        idle(activity, 1000);
        allowPermissions(activity);
        picture(activity, "");
        return activity;
    }

    /**
     * One step of -Dstart.steps, on the top screen (on its top window first: a dialog or pop-up over it):
     * TEXT presses the view that shows TEXT (its text, description or id name; else one whose text holds
     * TEXT), long:TEXT long-presses it; type:FIELD=VALUE types VALUE into the field FIELD (its id name or hint;
     * an empty FIELD is the focused or first field); tap:X,Y taps the top window at X,Y (fractions of its
     * size, or pixels); swipe:X1,Y1,X2,Y2 draws a finger from X1,Y1 to X2,Y2 (scrolls); tilt:DEG holds the
     * device upright with its camera DEG degrees up (down when negative); back presses the back key;
     * wait:MS lets the program run for MS milliseconds; gps:LON,LAT is a fix that the device's GPS reports
     * there. Returns false when the step cannot be done.
     */
    private boolean step(Application app, String step) throws InterruptedException {
        Activity top = top();
        stepNo++;
        System.out.println();
        System.out.println("== step " + stepNo + ": " + step);
        if (top == null) {
            System.out.println("   no screen is open");
            return false;
        }
        ShadowToast.reset();
        List<View> windows = windows(top);
        View window = windows.get(windows.size() - 1);
        String arg = step.substring(step.indexOf(':') + 1);
        if (step.equals("back")) {
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (step.startsWith("wait:")) {
            long end = System.currentTimeMillis() + Long.parseLong(arg);
            while (System.currentTimeMillis() < end) {
                idle(top, 200);
                runServices(app);
                runJobs(app);
                Thread.sleep(100);
            }
        } else if (step.startsWith("gps:")) {
            // accurate to 5 m, at the device's clock (the wall clock when the run began, moved on as the
            // program's clock runs)
            String[] lonLat = arg.split(",");
            LocationManager locations = app.getSystemService(LocationManager.class);
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLongitude(Double.parseDouble(lonLat[0]));
            fix.setLatitude(Double.parseDouble(lonLat[1]));
            fix.setAccuracy(5);
            fix.setTime(deviceClock + SystemClock.elapsedRealtime());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(fix);
            idle(top, 500);
        } else if (step.startsWith("tap:")) {
            String[] xy = arg.split(",");
            float x = coordinate(xy[0], window.getWidth());
            float y = coordinate(xy[1], window.getHeight());
            long t = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            // past the double-tap timeout, so that it is a single tap
            idle(top, 400);
        } else if (step.startsWith("swipe:")) {
            // a finger drawn slowly from X1,Y1 to X2,Y2 and held before it lifts (a scroll, no fling)
            String[] xy = arg.split(",");
            float x1 = coordinate(xy[0], window.getWidth());
            float y1 = coordinate(xy[1], window.getHeight());
            float x2 = coordinate(xy[2], window.getWidth());
            float y2 = coordinate(xy[3], window.getHeight());
            long t = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
            for (int i = 1; i <= 10; i++) {
                window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE,
                        x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
            }
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x2, y2, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 1050, MotionEvent.ACTION_UP, x2, y2, 0));
        } else if (step.startsWith("tilt:")) {
            standin.device.DeviceSensors.tilt(Double.parseDouble(arg));
        } else if (step.startsWith("type:")) {
            int eq = arg.indexOf('=');
            EditText field = null;
            for (int i = windows.size() - 1; i >= 0 && field == null; i--) {
                field = field(windows.get(i), arg.substring(0, eq));
            }
            if (field == null) {
                System.out.println("   no field \"" + arg.substring(0, eq) + "\"");
                picture(top, "s" + stepNo);
                return false;
            }
            field.requestFocus();
            field.setText(arg.substring(eq + 1));
        } else {
            boolean longPress = step.startsWith("long:");
            String text = longPress ? arg : step;
            View view = null;
            for (int pass = 0; pass < 2 && view == null; pass++) {
                for (int i = windows.size() - 1; i >= 0 && view == null; i--) {
                    view = find(windows.get(i), text, pass == 1);
                }
            }
            for (int i = windows.size() - 1; i >= 0 && view == null; i--) {
                if (scrollTo(windows.get(i), text)) {
                    idle(top, 300);
                    view = find(windows.get(i), text, false);
                }
            }
            if (view == null) {
                System.out.println("   nothing shows \"" + text + "\"");
                picture(top, "s" + stepNo);
                return false;
            }
            press(view, longPress);
        }
        idle(top, 500);
        // a permission that the step asks for, allowed as on the system's permission screen
        allowPermissions(top);
        Intent next = waitForNext(app, top, STEP_WAIT_MS);
        while (next != null) {
            Activity activity = bringForward(app, next);
            activity = activity != null ? activity : show(next);
            if (activity == null) {
                break;
            }
            next = waitForNext(app, activity, 1000);
        }
        // a screen that finished goes, and the one below it gets its result
        while (stack.size() > 1 && top().isFinishing()) {
            Activity done = stack.remove(stack.size() - 1);
            Intent intent = started.remove(started.size() - 1);
            System.out.println("   " + done.getClass().getSimpleName() + " finished; back to "
                    + top().getClass().getSimpleName());
            lifecycle(controllers.remove(controllers.size() - 1), c -> c.pause().stop().destroy());
            try {
                shadowOf(top()).receiveResult(intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            } catch (Throwable notForResult) {
                // started without asking for a result
            }
            // the screen below comes to the front again (onRestart, onStart, onResume)
            lifecycle(controllers.get(controllers.size() - 1), c -> c.restart().resume());
            idle(top(), 500);
        }
        for (String sms : standin.device.ShadowDeviceSmsManager.takeSent()) {
            System.out.println("   SMS sent to " + sms);
        }
        if (patrol.events().size() + patrol.attachments().size() != patrolHeld) {
            // what the patrol server holds after the step: the events reported and their attachments
            patrolHeld = patrol.events().size() + patrol.attachments().size();
            for (JSONObject event : patrol.events()) {
                System.out.println("== patrol server stand-in holds event " + event);
            }
            for (JSONObject attachment : patrol.attachments()) {
                System.out.println("== patrol server stand-in holds attachment " + attachment);
            }
        }
        picture(top(), "s" + stepNo);
        return true;
    }

    /**
     * As a device does for a singleTask activity that is open: the screens above it close, and it
     * comes to the front and takes the intent (onNewIntent); null when the intent's activity is not such.
     */
    private Activity bringForward(Application app, Intent intent) {
        int at = -1;
        for (int i = 0; i < stack.size(); i++) {
            at = stack.get(i).getClass().getName().equals(intent.getComponent().getClassName()) ? i : at;
        }
        try {
            if (at < 0 || app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                    != android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) {
                return null;
            }
        } catch (PackageManager.NameNotFoundException notDeclared) {
            return null;
        }
        System.out.println();
        System.out.println("== screen " + (++screenNo) + ": " + intent.getComponent().getClassName() + " (singleTask: brought"
                + " to the front, onNewIntent)");
        for (int top = stack.size() - 1; top > at; top--) {
            boolean resumed = top == stack.size() - 1;
            stack.remove(top);
            started.remove(top);
            lifecycle(controllers.remove(top), c -> (resumed ? c.pause().stop() : c).destroy());
        }
        lifecycle(controllers.get(at), c -> c.newIntent(intent).restart().resume());
        idle(stack.get(at), 1000);
        picture(stack.get(at), "");
        return stack.get(at);
    }

    /**
     * Runs the jobs that the program has scheduled (JobScheduler) as a device does once they are due:
     * the job's service (kept while it runs) is given onStartJob.
     */
    private static void runJobs(Application app) {
        android.app.job.JobScheduler jobs = app.getSystemService(android.app.job.JobScheduler.class);
        for (android.app.job.JobInfo job : jobs.getAllPendingJobs()) {
            jobs.cancel(job.getId());
            String name = job.getService().getClassName();
            try {
                if (!SERVICES.containsKey(name)) {
                    SERVICES.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create());
                }
                java.lang.reflect.Constructor<?> make = null;
                for (java.lang.reflect.Constructor<?> c : android.app.job.JobParameters.class.getDeclaredConstructors()) {
                    make = make == null || c.getParameterCount() > make.getParameterCount() ? c : make;
                }
                Object[] args = new Object[make.getParameterCount()];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = make.getParameterTypes()[i];
                    args[i] = type == int.class ? (Object) job.getId() : type == boolean.class ? (Object) false
                            : type == long.class ? (Object) 0L : null;
                }
                make.setAccessible(true);
                ((android.app.job.JobService) SERVICES.get(name).get())
                        .onStartJob((android.app.job.JobParameters) make.newInstance(args));
                System.out.println("   job " + job.getId() + " run: " + name);
            } catch (Throwable e) {
                System.out.println("   job " + name + " failed: " + e);
            }
        }
    }

    /** A lifecycle change of a screen of the stack; a failure in it is printed, as the screen's work's are. */
    private static void lifecycle(ActivityController<? extends Activity> controller,
            java.util.function.Consumer<ActivityController<? extends Activity>> change) {
        try {
            change.accept(controller);
        } catch (Throwable e) {
            System.out.println("   while changing " + controller.get().getClass().getSimpleName() + "'s state: " + e);
            e.printStackTrace(System.out);
        }
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private static float coordinate(String value, int size) {
        float v = Float.parseFloat(value.trim());
        return v <= 1 ? v * size : v;
    }

    /** The activity's window and the windows over it (its dialogs and pop-ups), the top one last. */
    private static List<View> windows(Activity activity) {
        List<View> windows = new ArrayList<>();
        windows.add(activity.getWindow().getDecorView());
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context context = root.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == activity && root != windows.get(0) && root.getVisibility() == View.VISIBLE) {
                windows.add(root);
            }
        }
        return windows;
    }

    /** The shown view whose text, description or id name is the given text (or, loosely, holds it). */
    private static View find(View view, String text, boolean loosely) {
        if (!view.isShown()) {
            return null;
        }
        String shown = null;
        try {
            Object value = view.getClass().getMethod("getText").invoke(view);
            shown = value == null ? null : value.toString().trim();
        } catch (ReflectiveOperationException noText) {
            // a view without text
        }
        CharSequence description = view.getContentDescription();
        String id = view.getId() > 0 && view.getResources() != null ? idName(view) : null;
        if (loosely ? shown != null && shown.contains(text)
                : text.equals(shown) || text.equals(id) || description != null && text.equals(description.toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, loosely);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls a shown list to its row that holds the text (as a user scrolls to a row out of sight). */
    private static boolean scrollTo(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, (ViewGroup) list);
                ArrayList<View> found = new ArrayList<>();
                row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                for (View v : found) {
                    if (text.equals(String.valueOf(((TextView) v).getText()).trim())) {
                        System.out.println("   scrolled " + idName(list) + " to row " + i);
                        list.setSelection(i);
                        return true;
                    }
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (scrollTo(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noName) {
            return null;
        }
    }

    /** The shown field with the given id name or hint (empty: the focused one, else the first). */
    private static EditText field(View root, String key) {
        List<EditText> fields = new ArrayList<>();
        collect(root, fields, new ArrayList<>());
        for (EditText field : fields) {
            if (key.isEmpty() ? field.isFocused()
                    : key.equals(idName(field)) || field.getHint() != null && key.equals(field.getHint().toString())) {
                return field;
            }
        }
        return key.isEmpty() && !fields.isEmpty() ? fields.get(0) : null;
    }

    /**
     * Presses the view as a finger does: the view itself or the nearest one around it that takes the press
     * (a row of a list takes it through the list's item listener).
     */
    private static void press(View view, boolean longPress) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (longPress ? v.isLongClickable() : v.isClickable()) {
                System.out.println("   pressed " + v.getClass().getSimpleName() + " " + idName(v));
                if (longPress) {
                    v.performLongClick();
                } else {
                    v.performClick();
                }
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                System.out.println("   pressed row " + position + " of " + list.getClass().getSimpleName() + " " + idName(list));
                if (!longPress) {
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                } else if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
                }
                return;
            }
        }
        view.performClick();
    }

    /** The permission request answered last (each is answered once). */
    private static ShadowActivity.PermissionsRequest answered;

    /** Answers the screen's permission request as a user who allows them all. */
    private static void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered || activity.isFinishing()) {
            return;
        }
        answered = request;
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        System.out.println("   asked for permissions " + Arrays.toString(request.requestedPermissions) + ": allowed");
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle(activity, 500);
    }

    /** Runs the main looper (posted and delayed work) for about the given time. */
    private static void idle(Activity activity, long millis) {
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        } catch (Throwable e) {
            System.out.println("   while running the screen's work: " + e);
            e.printStackTrace(System.out);
        }
    }

    /**
     * Runs the services that the program starts (created, then given their start command) and ends those
     * it stops, and lists those that run, as a device does.
     */
    public static void runServices(Application app) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            try {
                if (!SERVICES.containsKey(name)) {
                    SERVICES.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
                }
                SERVICES.get(name).withIntent(intent).startCommand(0, 1);
                System.out.println("   service started: " + name);
            } catch (Throwable e) {
                System.out.println("   service " + name + " failed: " + e);
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = SERVICES.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
                System.out.println("   service stopped: " + intent.getComponent().getClassName());
            }
        }
        // the device lists the app's services that run (ActivityManager.getRunningServices)
        List<android.app.ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : SERVICES.keySet()) {
            android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            running.add(info);
        }
        shadowOf(app.getSystemService(android.app.ActivityManager.class)).setServices(running);
    }

    /**
     * The device's network sends the map service's geocoder host (api.tianditu.gov.cn, fixed in the code)
     * to the stand-in at host:port through the JVM's proxy selector (which OkHttp follows); other hosts go
     * direct. Set before the program makes its HTTP client.
     */
    public static void sendGeocoderTo(String address) {
        java.net.URI at = java.net.URI.create("http://" + address);
        java.net.Proxy standIn = new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress(at.getHost(), at.getPort()));
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override
            public List<java.net.Proxy> select(java.net.URI uri) {
                return List.of("api.tianditu.gov.cn".equals(uri.getHost()) ? standIn : java.net.Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException e) {
            }
        });
    }

    /**
     * Waits (in real time, as requests run on other threads) up to the given time for the screen or the
     * application to start an activity, running the main looper (and the services started) meanwhile.
     */
    private static Intent waitForNext(Application app, Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle(activity, 100);
            runServices(app);
            runJobs(app);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next != null) {
                if (next.getComponent() != null) {
                    return next;
                }
                System.out.println("   started (not followed): " + next + (next.getData() == null ? "" : ", " + next.getData()));
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            Thread.sleep(50);
        }
    }

    /** Fills a user name and password form and presses its login button, if the screen has one. */
    private static boolean typeLogin(Activity activity) {
        if (activity.isFinishing()) {
            return false;
        }
        View root = activity.getWindow().getDecorView();
        List<EditText> fields = new ArrayList<>();
        List<Button> buttons = new ArrayList<>();
        collect(root, fields, buttons);
        EditText password = null;
        EditText user = null;
        for (EditText field : fields) {
            int variation = field.getInputType() & InputType.TYPE_MASK_VARIATION;
            if (password == null && (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                    || variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)) {
                password = field;
            } else if (user == null) {
                user = field;
            }
        }
        if (password == null && fields.size() >= 2 && user == fields.get(0)) {
            password = fields.get(1);
        }
        Button login = null;
        for (Button button : buttons) {
            String text = String.valueOf(button.getText()).toLowerCase();
            String id = button.getId() == View.NO_ID ? "" : activity.getResources().getResourceEntryName(button.getId());
            if (text.equals("登录") || text.equals("login") || id.equalsIgnoreCase("login_btn")) {
                login = button;
                break;
            }
        }
        if (password == null || user == null || login == null) {
            return false;
        }
        user.setText(USER);
        password.setText(TYPED_PASSWORD);
        System.out.println("   typed the user name " + USER + " and the password, pressed \"" + login.getText() + "\"");
        login.performClick();
        return true;
    }

    private static void collect(View view, List<EditText> fields, List<Button> buttons) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof Button) {
            buttons.add((Button) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), fields, buttons);
            }
        }
    }

    /**
     * Prints the visible texts of the screen (and of the dialogs, pop-ups or toast over it) and saves its
     * picture, with its windows laid where their layout parameters put them.
     */
    private void picture(Activity activity, String suffix) {
        List<View> windows = windows(activity);
        View decor = windows.get(0);
        List<String> texts = new ArrayList<>();
        texts(decor, texts);
        System.out.println("   activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : "")
                + (suffix.isEmpty() ? "" : ", " + suffix));
        System.out.println("   title: " + activity.getTitle());
        System.out.println("   texts: " + texts);
        for (View window : windows.subList(1, windows.size())) {
            List<String> windowTexts = new ArrayList<>();
            texts(window, windowTexts);
            System.out.println("   " + (window.getClass().getName().contains("Popup") ? "pop-up" : "dialog") + ": "
                    + windowTexts);
        }
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        try {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            if (decor.getWidth() == 0 || decor.getHeight() == 0) {
                decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
            }
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // as a device's hardware canvas: bitmaps (a TextureView's cache too) are drawn unscaled by density
            canvas.setDensity(Bitmap.DENSITY_NONE);
            canvas.drawColor(Color.WHITE);
            // a state change's drawable animation (a check box ticking) drawn as it ends, as a user sees it
            // after the step (on this host it would start only at this first draw, so it showed its first frame)
            decor.jumpDrawablesToCurrentState();
            decor.draw(canvas);
            Rect screen = new Rect(0, 0, decor.getWidth(), decor.getHeight());
            for (View window : windows.subList(1, windows.size())) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    Paint dim = new Paint();
                    dim.setColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                    canvas.drawRect(screen, dim);
                }
                Rect frame = new Rect();
                Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity, window.getWidth(),
                        window.getHeight(), screen, lp.x, lp.y, frame, window.getLayoutDirection());
                canvas.save();
                canvas.translate(frame.left, frame.top);
                window.jumpDrawablesToCurrentState();
                window.draw(canvas);
                canvas.restore();
            }
            File file = new File(OUT, String.format("%02d-%s%s.png", screenNo,
                    activity.getClass().getSimpleName(), suffix.isEmpty() ? "" : "-" + suffix));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   picture: " + file.getPath());
        } catch (Throwable e) {
            System.out.println("   no picture: " + e);
        }
    }

    private static void texts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            } else if (view instanceof EditText && ((EditText) view).getHint() != null) {
                out.add("[" + ((EditText) view).getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}

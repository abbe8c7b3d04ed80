package cn.dradavo.mapzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.StructField;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.dradavo.mapzone.activity.MapManageActivity;
import cn.dradavo.mapzone.config.APPConfigReflection;
import cn.dradavo.mapzone.util.HomeScreenHelper;
import cn.dradavo.mapzone.wiget.ImageTextView;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTCreator;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTLayer;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTTemplate;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * The main map screen as a user has it (one per test class: the screen's singletons outlive it):
 * started after the start screen's steps, a project (one polygon layer XB "小班" with a text field
 * MC "名称") opened as the project list opens it, a polygon drawn with its create button.
 */
public final class MainScreen {
    private MainScreen() {
    }

    public static MZAppMainActivity start() {
        return screen().get();
    }

    /** The main screen, started after the start screen's steps behind its check. */
    public static ActivityController<MZAppMainActivity> screen() {
        // a device has its shared storage mounted (the app's public folders are kept there)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // the start screen's steps after its check: the app's configuration, folders and files
        MZAppStartActivity start = Robolectric.buildActivity(MZAppStartActivity.class).setup().get();
        assertTrue(new APPConfigReflection(start).reflectionConfig());
        start.initMZDir();
        ActivityController<MZAppMainActivity> screen = Robolectric.buildActivity(MZAppMainActivity.class).setup();
        idle();
        return screen;
    }

    /** Creates the project (with the layers after XB, if any) and opens it as the project list opens it. */
    public static File openProject(MZAppMainActivity main, DTLayer... more) throws Exception {
        File zdb = createProject(main, more);
        open(main, zdb, 1 + more.length);
        return zdb;
    }

    /** Opens the project of the .zdb as the project list opens it. */
    public static void open(MZAppMainActivity main, File zdb) throws Exception {
        open(main, zdb, 1);
    }

    private static void open(MZAppMainActivity main, File zdb, int layers) throws Exception {
        // the project is opened as the project list opens it; it loads on a thread of its own
        CountDownLatch loading = new CountDownLatch(1);
        CountDownLatch opened = new CountDownLatch(1);
        main.getHomeScreenHelper().registDataOpenListener(new HomeScreenHelper.IDataOpenListener() {
            @Override
            public boolean openDataFailed(String errorMessage) {
                return false;
            }

            @Override
            public void beforeDataOpen(String xmlPath) {
                loading.countDown();
            }

            @Override
            public void afterDataOpen(String xmlPath) {
                opened.countDown();
            }
        });
        main.getHomeScreenHelper().asyncOpenProject(main, new File(zdb.getParentFile(), "survey.mzmap").getPath(), false);
        // the main thread is left alone while the data loads (the loader and the screen share the
        // data manager's tables without locks)
        for (int i = 0; i < 200 && loading.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("the project did not open", opened.await(20, TimeUnit.SECONDS));
        // then the screen announces it (selection, open-project broadcast, page state) on its UI thread
        for (int i = 0; i < 200 && shadowOf(main.getApplication()).getBroadcastIntents().stream()
                .noneMatch(intent -> MapManageActivity.INTENT_ACTION_OPEN_PROJECT.equals(intent.getAction())); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        idle();
        MapControl map = main.getMapControl();
        assertEquals(layers, map.getGeoMap().getFeatureLayers().size());
        map.setMapCenter(38500000, 3000000);
        map.setMapScale(2000);
    }

    /** The advanced settings (advanced_settings.cus) that the project which openProject makes comes with. */
    public static void advancedSettings(String json) throws java.io.IOException {
        File project = new File(MapzoneConfig.getInstance().getMZDataPath(), "survey");
        project.mkdirs();
        java.nio.file.Files.write(new File(project, "advanced_settings.cus").toPath(),
                json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** A polygon drawn with the create button, four taps and 完成. */
    public static void drawPolygon(MZAppMainActivity main) throws InterruptedException {
        drawPolygon(main, 0, 0);
    }

    /** The polygon, its corners moved by dx, dy pixels from the map's centre. */
    public static void drawPolygon(MZAppMainActivity main, float dx, float dy) throws InterruptedException {
        // the create button takes a second press only after CLICK_WAIT_TIME (of the real clock)
        Thread.sleep(com.calvira.dradavo.bean.Const.CLICK_WAIT_TIME + 50);
        MapControl map = main.getMapControl();
        View create = main.findViewById(R.id.create_feature_main_activity);
        assertTrue(create.isShown());
        create.performClick();
        idle();
        assertEquals("小班", ((TextView) main.findViewById(R.id.tv_layer_name_select_layer_button)).getText().toString());
        float cx = map.getWidth() / 2f + dx;
        float cy = map.getHeight() / 2f + dy;
        float[][] corners = {{cx - 100, cy - 50}, {cx + 100, cy - 50}, {cx + 100, cy + 50}, {cx - 100, cy + 50}};
        for (float[] c : corners) {
            tap(map, c[0], c[1]);
        }
        View finish = find(main.getWindow().getDecorView(), "完成");
        assertNotNull(finish);
        finish.performClick();
        idle();
    }

    public static void tap(View map, float x, float y) {
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // past the double-tap timeout, so each is a confirmed single tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** A project made from a template in the app's data folder, as the create-map screen makes it. */
    private static File createProject(MZAppMainActivity main, DTLayer... more) {
        CoordinateSystem cs = CoordinateSystem.create(4526);
        DTTemplate template = new DTTemplate();
        template.setName("survey");
        template.setCoordinateSystem(cs);
        DTLayer layer = new DTLayer("XB", "小班", cs, GeometryType.GeometryTypePolygon);
        StructField name = new StructField("MC", "名称", DataTypes.DBFieldType.DB_FIELDTYPE_STRING);
        name.iMaxLen = 50;
        layer.getFields().add(name);
        template.addDTLayer(layer);
        for (DTLayer other : more) {
            template.addDTLayer(other);
        }
        String data = MapzoneConfig.getInstance().getMZDataPath();
        assertEquals(0, DTCreator.create(main, template, data));
        return new File(data, "survey/survey.zdb");
    }

    public static View find(View v, Object what) {
        if (what instanceof Class ? ((Class<?>) what).isInstance(v)
                : v instanceof ImageTextView && what.equals(((ImageTextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Closes the project; the settings outlive the test (a singleton a render thread may use). */
    public static void close() {
        DataManager.getInstance().close();
        // a later main screen would offer this test's project as the last one
        MapzoneConfig.getInstance().setLastMzmapPath("");
        MapzoneConfig.getInstance().saveLastMzmapPath("");
    }
}

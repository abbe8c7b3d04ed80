package cn.dradavo.mapzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.mzform.view.CellEditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.dradavo.mapzone.activity.DetailsActivity;
import cn.dradavo.mapzone.config.APPConfigReflection;
import cn.dradavo.mapzone.util.HomeScreenHelper;
import cn.dradavo.mapzone.wiget.ImageTextView;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTCreator;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTLayer;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTTemplate;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/**
 * Drawing a feature on the main map screen as a user does: with a project open (one polygon layer
 * XB "小班" with a text field MC "名称"), the user presses the create button; the layer is picked as
 * the one to edit and the freehand tool is on; four taps on the map are the polygon's corners and
 * "完成" saves it. With "enter the details after creating" set, the new feature's form opens; the
 * user fills its field in the field's text panel. The feature and its field are in the project's
 * .zdb.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class})
public class MZAppMainActivityTest {

    @After
    public void closeProject() {
        DataManager.getInstance().close();
        // the settings outlive the test (a singleton; a render thread may still use it): a later
        // main screen would offer this test's project as the last one
        MapzoneConfig.getInstance().setLastMzmapPath("");
        MapzoneConfig.getInstance().saveLastMzmapPath("");
        MapzoneConfig.getInstance().putBoolean("autointodetail", false);
    }

    @Test
    public void drawsAPolygonWithTheCreateToolAndSavesItsForm() throws Exception {
        MZAppMainActivity main = openSurvey().get();
        MapControl map = main.getMapControl();
        MapzoneConfig.getInstance().putBoolean("autointodetail", true);

        View create = main.findViewById(R.id.create_feature_main_activity);
        assertTrue(create.isShown());
        create.performClick();
        idle();
        assertEquals("小班", ((TextView) main.findViewById(R.id.tv_layer_name_select_layer_button)).getText().toString());
        float cx = map.getWidth() / 2f;
        float cy = map.getHeight() / 2f;
        tap(map, new float[][]{{cx - 100, cy - 50}, {cx + 100, cy - 50}, {cx + 100, cy + 50}, {cx - 100, cy + 50}});
        View finish = find(main.getWindow().getDecorView(), "完成");
        assertNotNull(finish);
        finish.performClick();
        idle();

        // the new feature's form, as the create tool opens it
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("XB", form.getStringExtra("tableName"));
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, form).setup().get();
        idle();
        find(details.getWindow().getDecorView(), CellEditText.class).performClick();
        idle();
        Dialog panel = ShadowDialog.getLatestDialog();
        ((EditText) panel.findViewById(R.id.et_content_text_panel_layout)).setText("一号小班");
        panel.findViewById(R.id.tv_submit_text_panel_layout).performClick();
        idle();

        File zdb = new File(MapzoneConfig.getInstance().getMZDataPath(), "survey/survey.zdb");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT PK_UID, mc, GEOMETRY FROM XB", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(form.getStringExtra("PRIMARY_KEY"), c.getString(0));
            assertEquals("一号小班", c.getString(1));
            assertTrue("the drawn shape is stored", c.getBlob(2).length > 0);
        } finally {
            db.close();
        }
    }

    /**
     * The main screen with a project open: one polygon layer XB "小班" with a text field MC "名称",
     * CGCS2000 Gauss-Kruger 3-degree zone 38; the map at 38500000, 3000000, scale 1:2000.
     */
    static ActivityController<MZAppMainActivity> openSurvey() throws Exception {
        // a device has its shared storage mounted (the app's public folders are kept there)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // the start screen's steps after its check: the app's configuration, folders and files
        MZAppStartActivity start = Robolectric.buildActivity(MZAppStartActivity.class).setup().get();
        assertTrue(new APPConfigReflection(start).reflectionConfig());
        start.initMZDir();
        ActivityController<MZAppMainActivity> screen = Robolectric.buildActivity(MZAppMainActivity.class).setup();
        MZAppMainActivity main = screen.get();
        idle();
        File zdb = createProject(main);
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
        idle();
        MapControl map = main.getMapControl();
        assertEquals(1, map.getGeoMap().getFeatureLayers().size());
        map.setMapCenter(38500000, 3000000);
        map.setMapScale(2000);
        return screen;
    }

    /** Taps on the map, each a confirmed single tap. */
    static void tap(MapControl map, float[][] points) {
        for (float[] c : points) {
            long t = SystemClock.uptimeMillis();
            map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, c[0], c[1], 0));
            // past the double-tap timeout
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    /** A project made from a template in the app's data folder, as the create-map screen makes it. */
    private static File createProject(MZAppMainActivity main) {
        CoordinateSystem cs = CoordinateSystem.create(4526);
        DTTemplate template = new DTTemplate();
        template.setName("survey");
        template.setCoordinateSystem(cs);
        DTLayer layer = new DTLayer("XB", "小班", cs, GeometryType.GeometryTypePolygon);
        StructField name = new StructField("MC", "名称", DataTypes.DBFieldType.DB_FIELDTYPE_STRING);
        name.iMaxLen = 50;
        layer.getFields().add(name);
        template.addDTLayer(layer);
        String data = MapzoneConfig.getInstance().getMZDataPath();
        assertEquals(0, DTCreator.create(main, template, data));
        return new File(data, "survey/survey.zdb");
    }

    private static View find(View v, Object what) {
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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}

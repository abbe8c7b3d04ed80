package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvira.dradavo.treeheight.activity.SGMeasureActivity;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.bean.AutofillAreaOrLengthBean;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.mzform.view.CellEditText;
import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzRing;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.ViewTree;
import cn.dradavo.mapzone.config.APPConfigReflection;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.com.mapzone_utils_camera.CameraActivity;
import main.com.mapzone_utils_camera.LocationService;
import main.com.mapzone_utils_camera.photo.activity.MPhotoGridActivity;
import standin.device.DeviceSensors;
import standin.device.ShadowDeviceCamera;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/**
 * The tools of a feature's form (a plot of the Survey project, opened on the main screen as the map
 * opens a feature's form): 拍照 takes a photo with the device's camera and stores it as the plot's
 * adjunct, 浏览照片 shows it; a watermark switched on in the settings is drawn on the photo; 树高测量
 * measures a tree from its foot and its top with the device's tilt. 高级设置's entries: 附件命名定义 names the
 * photo; 获取面积, 获取坐标 and 自动填写 say where to set them while unset, and refuse on a layer whose
 * attributes are locked (属性锁定), whose form shows it; the area that 获取面积 saves shows whole on the
 * reopened form; a field set as 可多选字段 keeps the dictionary values picked in its panel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class, ShadowDeviceCamera.class})
public class FeatureFormToolsTest {
    private final String plotGuid = UUID.randomUUID().toString();

    @After
    public void close() {
        OpenedProject.close();
    }

    @Test
    public void photoTakenOnTheFormIsThePlotsAdjunctAndShownInItsPhotoGrid() throws Exception {
        DetailsActivity form = plotForm();
        File photo = takePhoto(form);
        // the plot's adjunct record (photos are type 1), written after the camera screen closes
        assertTrue(OpenedProject.await(() -> ("1 " + photo.getName()).equals(adjunctOfPlot())));
        // where it was taken, in its EXIF
        float[] place = new float[2];
        assertTrue(new ExifInterface(photo.getPath()).getLatLong(place));
        assertEquals(30.25, place[0], 1e-4);
        assertEquals(120.1, place[1], 1e-4);

        tool(form, "浏览照片");
        MPhotoGridActivity grid = OpenedProject.follow(form, MPhotoGridActivity.class);
        assertTrue("the grid shows the photo",
                OpenedProject.await(() -> ViewTree.texts(grid.getWindow().getDecorView()).contains(photo.getName())));
    }

    @Test
    public void watermarkSwitchedOnInTheSettingsIsDrawnOnThePhoto() throws Exception {
        DetailsActivity form = plotForm();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView entries = settings.findViewById(android.R.id.list);
        for (String entry : new String[]{"开启照片水印", "水印显示日期"}) {
            pressEntry(entries, entry);
        }
        MapProject.idle();
        File photo = takePhoto(form);

        // the date, in the default colour (red) and place (bottom right), on the sky over a field
        Bitmap stored = BitmapFactory.decodeFile(photo.getPath());
        int red = 0;
        for (int y = stored.getHeight() / 2; y < stored.getHeight(); y += 2) {
            for (int x = stored.getWidth() / 2; x < stored.getWidth(); x += 2) {
                int p = stored.getPixel(x, y);
                if (Color.red(p) > 200 && Color.green(p) < 90 && Color.blue(p) < 90) {
                    red++;
                }
            }
        }
        assertTrue("watermark pixels: " + red, red > 100);
    }

    @Test
    public void treeHeightIsMeasuredFromTheTreesFootAndTop() throws Exception {
        DeviceSensors.install();
        DetailsActivity form = plotForm();
        tool(form, "树高测量");
        SGMeasureActivity measure = OpenedProject.follow(form, SGMeasureActivity.class);
        View target = measure.findViewById(com.calvira.R.id.ac_cross_view);
        // 10 m from a 12 m tree, the camera 1.7 m above the ground (the screen's default height)
        DeviceSensors.tilt(-Math.toDegrees(Math.atan(1.7 / 10)));
        target.performClick();
        DeviceSensors.tilt(Math.toDegrees(Math.atan((12 - 1.7) / 10)));
        target.performClick();
        MapProject.idle();

        String result = ViewTree.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // the screen's estimate takes 92% of the geometric height
        assertTrue(result, result.contains("树木高度：11.04m"));
    }

    @Test
    public void multipleChoiceFieldKeepsTheValuesPickedInItsPanel() throws Exception {
        // 高级设置's 可多选字段: the plot's land use (a dictionary field) takes several values
        DetailsActivity form = plotForm();
        DataManager.getInstance().getTable("PLOT").getStructInfo().setMultipleChoiceFieldStr("LAND_USE");
        MapProject.idle();
        ArrayList<View> cells = new ArrayList<>();
        collect(form.getWindow().getDecorView(), CellEditText.class, cells);
        cells.get(1).performClick();
        MapProject.idle();
        for (String item : new String[]{"01-Forest", "03-Water"}) {
            ArrayList<View> found = new ArrayList<>();
            form.getWindow().getDecorView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
            View v = found.get(found.size() - 1);
            while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) {
                v = (View) v.getParent();
            }
            if (v.isClickable()) {
                v.performClick();
            } else {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                list.performItemClick(v, list.getPositionForView(v), 0);
            }
            MapProject.idle();
        }
        form.findViewById(R.id.btn_save_base_panel_fragment).performClick();
        MapProject.idle();
        // both picks stored in the plot (the panel's 确定 saved it empty)
        SQLiteDatabase db = SQLiteDatabase.openDatabase(MapzoneConfig.getInstance().getDataZdbPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT LAND_USE FROM PLOT WHERE MZGUID = ?", new String[]{plotGuid})) {
            assertTrue(c.moveToFirst());
            assertEquals("01,03", c.getString(0));
        } finally {
            db.close();
        }
    }

    @Test
    public void photoIsNamedByTheLayersAttachmentNaming() throws Exception {
        DetailsActivity form = plotForm();
        // 高级设置's 附件命名定义: a word and the plot's name
        DataManager.getInstance().getTable("PLOT").getStructInfo().setAttachmentFileNameExpression("样地[NAME]");
        File photo = takePhoto(form);
        assertTrue(photo.getName(), photo.getName().startsWith("样地一号样地_"));
    }

    @Test
    public void toolsOfTheAdvancedSettingsSayWhereToSetThemAndALockedLayerRefusesThem() throws Exception {
        DetailsActivity form = plotForm();
        String[][] unset = {{"获取面积", "请在高级设置中配置面积或长度！"}, {"获取坐标", "请在高级设置中配置要自动获取的坐标字段!"},
                {"自动填写", "请在高级设置中配置属性自动填写！"}};
        for (String[] tool : unset) {
            tool(form, tool[0]);
            assertTrue(OpenedProject.shownTexts(), OpenedProject.shownTexts().contains(tool[1]));
            ShadowDialog.getLatestDialog().dismiss();
        }
        // 高级设置's 面积自动填写 (square metres, 3-degree zones): the plot's area, saved, shows whole on the reopened form
        DataManager.getInstance().getTable("PLOT").getStructInfo().setAutofillAreaValue(
                new AutofillAreaOrLengthBean("2", "AREA", "平方米", "3", -1));
        mzRing ring = new mzRing();
        ring.AddPoint(120, 30);
        ring.AddPoint(120.5, 30);
        ring.AddPoint(120.5, 30.3);
        ring.AddPoint(120, 30.3);
        mzPolygon square = new mzPolygon();
        square.AddRing(ring);
        square.ReCalBound();
        DataRow plot = form.getFormView().getForm().getDataRow("PLOT", 0);
        plot.setGeometry(new GeoPolygon(CoordinateSystem.create(4490), square));
        assertTrue(plot.save());
        tool(form, "获取面积");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        MapProject.idle();
        form = Robolectric.buildActivity(DetailsActivity.class, form.getIntent()).setup().get();
        MapProject.idle();
        String shown = ViewTree.texts(form.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Area 1602006872.15 "));
        // a structure whose 属性锁定 value is empty: the form opens, not locked
        DataManager.getInstance().getTable("PLOT").getStructInfo().setIsDataClockValue("");
        form = Robolectric.buildActivity(DetailsActivity.class, form.getIntent()).setup().get();
        MapProject.idle();
        shown = ViewTree.texts(form.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Area 1602006872.15 ") && !shown.contains("属性已锁定"));
        // 高级设置's 属性锁定: the form is read-only and its tools refuse
        DataManager.getInstance().getTable("PLOT").getStructInfo().setIsDataClockValue("1");
        form = Robolectric.buildActivity(DetailsActivity.class, form.getIntent()).setup().get();
        assertTrue(form.getTitle() + "", ViewTree.texts(form.getWindow().getDecorView()).contains("属性已锁定"));
        tool(form, "获取面积");
        assertTrue(OpenedProject.shownTexts(), OpenedProject.shownTexts().contains("属性已锁定，无法获取面积/长度值!"));
    }

    /** A plot of the project on the main screen, and its form as the map opens a feature's form. */
    private DetailsActivity plotForm() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MZAppMainActivity main = OpenedProject.openProject();
        // the app's function list, as the start screen reads it (the form's tools are switched on there)
        assertTrue(new APPConfigReflection(main).reflectionConfig());
        DataRow plot = new DataRow("PLOT");
        plot.setValue("MZGUID", plotGuid);
        plot.setValue("NAME", "一号样地");
        assertTrue(plot.save());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("tableName", "PLOT").putExtra("PRIMARY_KEY", plot.getId());
        return Robolectric.buildActivity(DetailsActivity.class, open).setup().get();
    }

    /** The form's tool: a phone's narrow screen puts all of them under 更多. */
    private static void tool(DetailsActivity form, String name) {
        ArrayList<View> more = new ArrayList<>();
        form.getWindow().getDecorView().findViewsWithText(more, "更多", View.FIND_VIEWS_WITH_TEXT);
        more.get(0).performClick();
        CreateLayerActivityTest.clickPopupItem(name);
        MapProject.idle();
    }

    /** 拍照, the shutter (with a GPS fix), 确定: the photo stored in the plot's photo folder. */
    private File takePhoto(DetailsActivity form) {
        // the camera's location service, run for the camera screen that binds it, as on a device
        LocationService gps = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), LocationService.class), gps.onBind(null));
        tool(form, "拍照");
        CameraActivity camera = OpenedProject.follow(form, CameraActivity.class);
        // the device's GPS has a fix (120.1 E, 30.25 N)
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(120.1);
        fix.setLatitude(30.25);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        MapProject.idle();
        View shutter = camera.findViewById(com.lorvetec_utils_camera.R.id.cb_capture_button_camera_view);
        long t = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        MapProject.idle();
        camera.findViewById(com.lorvetec_utils_camera.R.id.btn_confirm_button_camera_view).performClick();
        assertTrue("the camera screen closes once the photo is stored", OpenedProject.await(camera::isFinishing));
        File folder = new File(MapzoneConfig.getInstance().getMZPicturePath(plotGuid, "PLOT"));
        File[] photos = folder.listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, photos == null ? 0 : photos.length);
        return photos[0];
    }

    /** The adjunct records of the plot in the project's database: "type name", one a line. */
    private String adjunctOfPlot() {
        StringBuilder records = new StringBuilder();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(MapzoneConfig.getInstance().getDataZdbPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT ADJUNCT_TYPE, ADJUNCT_NAME FROM FS_DOCUMENT WHERE MAIN_BODY_TABLE_ID = ?"
                + " AND MAIN_BODY_GUID = ?", new String[]{"PLOT", plotGuid})) {
            while (c.moveToNext()) {
                records.append(records.length() == 0 ? "" : "\n").append(c.getInt(0)).append(' ').append(c.getString(1));
            }
        } finally {
            db.close();
        }
        return records.toString();
    }

    private static void collect(View v, Class<?> type, ArrayList<View> found) {
        if (type.isInstance(v)) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, found);
            }
        }
    }

    private static void pressEntry(ListView entries, String title) {
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            Object entry = entries.getAdapter().getItem(i);
            if (entry instanceof Preference && title.equals(String.valueOf(((Preference) entry).getTitle()))) {
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
                return;
            }
        }
        throw new AssertionError("no settings entry " + title);
    }
}

package cn.dradavo.mapzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.mzform.view.CellEditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import cn.dradavo.mapzone.activity.DetailsActivity;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.util.XmlUtils;
import cn.dradavo.mapzone.view.CompassViewSmall;
import main.cn.dradavo.mapzone.map_controls.gis.location.Compass;
import main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands.EditCommand;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.GPSLocationView;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/**
 * Drawing a feature on the main map screen as a user does: with a project open (one polygon layer
 * XB "小班" with a text field MC "名称"), the user presses the create button; the layer is picked as
 * the one to edit and the freehand tool is on; four taps on the map are the polygon's corners and
 * "完成" saves it. With "enter the details after creating" set, the new feature's form opens; the
 * user fills its field in the field's text panel. The feature and its field are in the project's
 * .zdb; a copy edit of it into its layer adds a second.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class})
public class MZAppMainActivityTest {

    @After
    public void closeProject() {
        MainScreen.close();
        MapzoneConfig.getInstance().putBoolean("autointodetail", false);
    }

    @Test
    public void drawsAPolygonWithTheCreateToolAndSavesItsForm() throws Exception {
        MZAppMainActivity main = MainScreen.start();
        File zdb = MainScreen.openProject(main);
        MapzoneConfig.getInstance().putBoolean("autointodetail", true);
        MainScreen.drawPolygon(main);
        // the drawn feature is selected; the edit bar shows its tools
        View split = MainScreen.find(main.getWindow().getDecorView(), "分割");
        assertTrue("the edit bar is shown", split.isShown() && split.getWidth() > 0 && split.getHeight() > 0);

        // the new feature's form, as the create tool opens it
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("XB", form.getStringExtra("tableName"));
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, form).setup().get();
        MainScreen.idle();
        MainScreen.find(details.getWindow().getDecorView(), CellEditText.class).performClick();
        MainScreen.idle();
        Dialog panel = ShadowDialog.getLatestDialog();
        ((EditText) panel.findViewById(R.id.et_content_text_panel_layout)).setText("一号小班");
        panel.findViewById(R.id.tv_submit_text_panel_layout).performClick();
        MainScreen.idle();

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

        // the drawn feature stays selected: a copy edit of it into XB, finished, adds a second
        EditCommand copy = new EditCommand(main.getMapControl());
        copy.startCopyToFeatureEdit("XB");
        copy.doSubCommand(EditCommand.CommandFinish);
        MainScreen.idle();
        assertEquals(2, MenuUndoRedoTest.features(zdb));
        // the configuration turns the create bar's track sketch (轨迹) off: the create tool still draws
        boolean track = APPConfiguration.SketchTool.isShowGnssStreamPoint;
        APPConfiguration.SketchTool.isShowGnssStreamPoint = false;
        try {
            MainScreen.drawPolygon(main, 0, 200);
        } finally {
            APPConfiguration.SketchTool.isShowGnssStreamPoint = track;
        }
        assertEquals(3, MenuUndoRedoTest.features(zdb));
    }

    @Test
    public void closingTheScreenTakesItsLocationViewOffTheSharedCompass() {
        ActivityController<MZAppMainActivity> screen = MainScreen.screen();
        GPSLocationView location = screen.get().findViewById(R.id.v_location_map_control);
        CompassViewSmall pointer = screen.get().findViewById(R.id.compass_pointer);
        screen.pause().stop().destroy();
        assertNull(Compass.getInstance(location.getContext()).unRegisterCompassListen(location));
        assertNull(Compass.getInstance(location.getContext()).unRegisterCompassListen(pointer));
    }

    @Test
    public void defaultSettingsReadTheSameWithoutWhitespaceAfterTheConfigTag() throws Exception {
        // the main screen's first-start settings (defaultconfig.xml), the first setting written
        // right after <config>
        String indented = new Scanner(RuntimeEnvironment.getApplication().getAssets().open("defaultconfig.xml"),
                "UTF-8").useDelimiter("\\A").next();
        String compact = indented.replaceAll("<config>\\s+", "<config>");
        assertEquals(new XmlUtils().parse(new ByteArrayInputStream(indented.getBytes(StandardCharsets.UTF_8))),
                new XmlUtils().parse(new ByteArrayInputStream(compact.getBytes(StandardCharsets.UTF_8))));
    }
}

/*
 * Drives the create-map screen through a template and checks the project it makes. The create
 * screen is paused while the template screen is on top. The template screen's result is handed
 * back by hand and the create screen resumed, as in the real lifecycle. The test then sets the
 * name and coordinate system and presses create. Afterwards it checks the open map's layers, then
 * reads the new .zdb file directly with SQLite for the dictionary row and the layer tables.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;

/**
 * A map from a template: on the create-map screen (工程管理, 新建) the user opens 工程模板, keeps the offered
 * template (its layers are listed) and confirms, names the map, picks a coordinate system and
 * creates it; the new project holds the template's layers with their dictionary, and the main
 * screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTemplatesActivityTest {

    @After
    public void tearDown() {
        OpenedProject.close();
    }

    @Test
    public void createsAndOpensAMapFromTheChosenTemplate() throws Exception {
        OpenedProject.startMainScreen();
        ActivityController<CreateMapActivity> controller = OpenedProject.createMapScreen();
        CreateMapActivity create = controller.get();

        // Paused before the template screen opens and resumed only after its result is delivered,
        // matching the order Android uses for a screen waiting on a result.
        controller.pause();
        create.findViewById(R.id.createmap_template).performClick();
        MapTemplatesActivity templates = OpenedProject.follow(create, MapTemplatesActivity.class);
        ListView layers = templates.findViewById(R.id.maptemplate_detail_list);
        // The layer list is filled after the screen opens, so the test waits for an adapter before
        // counting its rows.
        assertTrue("the template's layers are listed", OpenedProject.await(() -> layers.getAdapter() != null));
        // Two layers, matching the two tables PLOT and SAMPLE looked for in the database at the
        // end.
        assertEquals(2, layers.getAdapter().getCount());
        templates.getMenuView("确定").performClick();
        assertTrue(templates.isFinishing());
        // Robolectric does not pass results between screens by itself. The template screen's
        // result code and intent are delivered to the create screen against the very intent it
        // started, as onActivityResult would receive them.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent,
                shadowOf(templates).getResultCode(), shadowOf(templates).getResultIntent());
        controller.resume();

        ((TextView) create.findViewById(R.id.createmap_mapname_value)).setText("Forest");
        create.findViewById(R.id.createmap_coordinatesystem_value).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView systems = dialog.findViewById(R.id.coordinate_list);
        // Chooses the first coordinate system in the dialog's list; the item click reaches the
        // list's listener even with no row view.
        systems.performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the dialog's button posted before create is pressed, so the choice is
        // applied first.
        shadowOf(Looper.getMainLooper()).idle();
        create.findViewById(R.id.btn_create_project_create_map_activity).performClick();

        assertTrue("the new map opens on the main screen", OpenedProject.await(OpenedProject::projectOpen));
        assertEquals(2, MapzoneApplication.getInstance().getGeoMap().getDataLayers().size());
        // The project lands in a folder named after the map, holding a .zdb file of the same name,
        // under the app's data path.
        File zdb = new File(new File(MapzoneConfig.getInstance().getMZDataPath(), "Forest"), "Forest.zdb");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The template's dictionary must be copied into the new database: a LAND_USE row with code
        // 01 has to exist and carry a description.
        try (Cursor c = db.rawQuery("SELECT C_DESCRIBE FROM FL_SYS_BACKUPDICTS WHERE C_DOMAINNAME='LAND_USE' AND C_CODE='01'", null)) {
            assertTrue(c.moveToFirst());
            assertNotNull(c.getString(0));
            try (Cursor t = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('PLOT','SAMPLE')", null)) {
                // Both template layers became tables in the new database.
                assertEquals(2, t.getCount());
            }
        } finally {
            // Closed in finally so a failed assertion still releases the database file before the
            // next test.
            db.close();
        }
    }
}

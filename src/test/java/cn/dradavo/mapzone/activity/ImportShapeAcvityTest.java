/*
 * Exercises the shapefile import screen end to end. Before each test the project's one drawn
 * polygon is exported to shp/plots.shp on external storage. Each test then drives the activity
 * through the file browser, the target list and the import button, and checks the result in the
 * project's database and on its map. The helpers walk view trees by text or by type, click list
 * rows through their adapters, and pump the main looper after each action so posted work runs
 * before the next step. The shared project is created in the @Before method and closed in @After,
 * so every helper that reads it runs between the two.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.api.spatialdatabase.mzShapeIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import cn.dradavo.mapzone.R;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;

/**
 * Importing a shapefile from 工程属性 ("导入Shape"): the user browses the storage to a .shp
 * file (its coordinate system is read from the .prj beside it), picks the target - a new layer or
 * an existing layer - and presses "导入". The shapefile here is a layer of the project exported
 * before, holding one drawn polygon.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportShapeAcvityTest {

    /**
     * Each test gets a fresh project from exportADrawnPolygon, and closeProject releases it;
     * count() and the map lookups all read from it.
     */
    private MapProject project;

    @After
    public void closeProject() {
        project.close();
    }

    @Before
    public void exportADrawnPolygon() throws Exception {
        project = new MapProject();
        // Exactly one polygon is drawn, so the exported shapefile holds one feature; the new-layer
        // test later expects a count of 1 from the plots table.
        project.drawRectangle(new SketchTool("SketchTool", "图形采集"), 200, 100);
        File dir = new File(Environment.getExternalStorageDirectory(), "shp");
        // A return of 0 is taken as a successful export of the layer's feature class into the shp
        // directory under the name plots.
        assertEquals(0, mzShapeIO.ZdbToShape(project.zdb.getPath(), project.layer.getFeatureClass().getName(),
                dir.getPath(), "plots", "", true));
    }

    @Test
    public void importsTheShapefileAsANewLayer() throws Exception {
        // Target 0 is the new-layer entry of the target list; the other test passes 1 to pick an
        // existing layer.
        pickShapefileAndTarget(0);
        Dialog create = ShadowDialog.getLatestDialog();
        // The create dialog proposes the shapefile's base name as the layer name; only the alias
        // is changed before confirming.
        assertEquals("plots", ((EditText) create.findViewById(R.id.layer_name)).getText().toString());
        ((EditText) create.findViewById(R.id.layer_alans_name)).setText("导入样地");
        clickText(create.getWindow().getDecorView(), "确定");
        // The import finishes in the background, so this polls until a layer with the typed alias
        // is on the map.
        waitFor(() -> project.mapControl.getGeoMap().getFeatureLayer("导入样地") != null);

        // The new table is named after the shapefile and holds its one polygon.
        assertEquals(1, count("plots"));
        FeatureLayer added = project.mapControl.getGeoMap().getFeatureLayer("导入样地");
        assertNotNull("the new layer is on the map", added);
        // The imported layer takes the geometry type of the layer that was exported.
        assertEquals(project.layer.getGeometryType(), added.getGeometryType());
    }

    @Test
    public void importsTheShapefileIntoAnExistingLayer() throws Exception {
        pickShapefileAndTarget(1);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // The target layer already holds the drawn polygon, and the import appends the one
        // exported feature, so the count goes from 1 to 2.
        waitFor(() -> count(MapProject.LAYER) == 2);
        // waitFor returns quietly after its time runs out, so this assertion is what fails if the
        // import never lands.
        assertEquals(2, count(MapProject.LAYER));
    }

    /**
     * Shared path of both tests: open the screen from the project tools, browse into shp, pick
     * plots.shp, pick the target at the given index, and press 导入.
     */
    private void pickShapefileAndTarget(int target) {
        ImportShapeAcvity activity = project.projectTool("导入Shape", ImportShapeAcvity.class);
        MapProject.idle();
        clickItem(activity, "shp");
        clickItem(activity, "plots.shp");
        // The label is filled from the .prj beside the chosen .shp; the test only checks that it
        // contains "2000".
        assertTrue(((TextView) activity.findViewById(R.id.select_shape_layer_sird)).getText().toString().contains("2000"));
        RecyclerView targets = targetList(activity.getWindow().getDecorView());
        // A RecyclerView binds only the rows in view, and findViewHolderForAdapterPosition returns
        // null for unbound positions, so the list is scrolled and the looper pumped first.
        targets.scrollToPosition(target);
        MapProject.idle();
        targets.findViewHolderForAdapterPosition(target).itemView.performClick();
        clickText(activity.getWindow().getDecorView(), "导入");
        MapProject.idle();
    }

    /** The list of target layers (the file browser's layout holds a list of the same id). */
    private static RecyclerView targetList(View v) {
        // The search is by type rather than by id because the file browser reuses the same id; the
        // first RecyclerView in depth-first order that has an adapter is taken.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = targetList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickItem(ImportShapeAcvity activity, String name) {
        // The file list is looked up inside find_shp_layout because its id alone is not unique on
        // the screen.
        ListView files = activity.findViewById(R.id.find_shp_layout).findViewById(R.id.file_list);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so rows that are off screen can be matched
            // too; the fresh row is then handed to performItemClick.
            View row = files.getAdapter().getView(i, null, files);
            if (findText(row, name) != null) {
                files.performItemClick(row, i, i);
                MapProject.idle();
                return;
            }
        }
        // Reached only when no row contains a view with exactly this text.
        throw new AssertionError(name + " not listed");
    }

    private int count(String table) {
        // Opens its own read-only connection to the project's database on every call and closes it
        // in the finally block.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(project.zdb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The table name is wrapped in SQLite bracket quotes so that names such as the layer
        // constant are taken as identifiers.
        try (Cursor c = db.rawQuery("SELECT count(*) FROM [" + table + "]", null)) {
            // count(*) always yields exactly one row, so moving to the first row succeeds even for
            // an empty table.
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    /** The import runs as a background task; its result comes back through the main looper. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks the condition up to 100 times at 50 ms steps (about 5 s), pumping the main looper
        // after each sleep so the posted result can arrive.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            MapProject.idle();
        }
        // One last pump so that callbacks posted together with the result have run before the
        // caller asserts.
        MapProject.idle();
    }

    private static void clickText(View root, String text) {
        View v = findText(root, text);
        assertNotNull(text, v);
        v.performClick();
        MapProject.idle();
    }

    private static View findText(View v, String text) {
        // contentEquals compares against any CharSequence, so styled or spannable text still
        // matches the plain string.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // The search is depth-first and returns the first match in child order, so a duplicate
        // label further down is never reached.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

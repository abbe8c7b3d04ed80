package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataRow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import cn.dradavo.mapzone.R;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;

/**
 * Drawing a feature and exporting it: on the opened project the user draws a polygon with the main
 * screen's drawing tool and finishes it; the feature is in the project's .zdb with its field, and
 * the export screen (工程属性's 导出Shape, the layer picked in its list) writes the layer
 * as a shapefile in the app's Shape folder; exporting it again asks before it overwrites the
 * earlier export.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportShapeActivityTest {

    private MapProject project;

    @After
    public void closeProject() {
        project.close();
    }

    @Test
    public void drawsAFeatureAndExportsTheLayerAsAShapefile() throws Exception {
        project = new MapProject();
        project.drawRectangle(new SketchTool("SketchTool", "图形采集"), 200, 100);

        // the new feature is selected; its field is filled as its form saves it (the form itself:
        // MZAppMainActivityTest)
        List<?> selected = project.mapControl.getGeoMap().getSelectDataRows();
        assertEquals(1, selected.size());
        DataRow dataRow = (DataRow) selected.get(0);
        dataRow.setValue("mc", "一号小班");
        dataRow.save();

        // in the project's database: one feature with its shape and the field typed in its form
        SQLiteDatabase db = SQLiteDatabase.openDatabase(project.zdb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT mc, GEOMETRY FROM " + MapProject.LAYER, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("一号小班", c.getString(0));
            assertTrue("the drawn shape is stored", c.getBlob(1).length > 0);
        } finally {
            db.close();
        }

        // export, as 工程属性 starts it; the layer is picked in the list
        File shp = export();
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(shp.toPath()));
        assertEquals(9994, header.getInt(0));
        assertEquals(5, header.order(ByteOrder.LITTLE_ENDIAN).getInt(32)); // polygons
        assertEquals(1, records(shp));
        assertTrue(new String(Files.readAllBytes(dbf(shp).toPath()), StandardCharsets.UTF_8).contains("一号小班"));
    }

    @Test
    public void asksBeforeOverwritingAnEarlierExportAndThenReplacesIt() throws Exception {
        project = new MapProject();
        project.drawRectangle(new SketchTool("SketchTool", "图形采集"), 200, 100);
        File shp = export();
        assertEquals(1, records(shp));

        // a second polygon beside the first (one drawn over it would be cut to nothing)
        project.mapControl.setMapCenter(38500500, 3000000);
        MapProject.idle();
        project.drawRectangle(new SketchTool("SketchTool", "图形采集"), 200, 100);
        startExportOfTheLayer();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("the earlier export stays until confirmed", 1, records(shp));
        findText(ask.getWindow().getDecorView(), "确定").performClick();
        for (int i = 0; i < 100 && (!shp.exists() || records(shp) != 2); i++) {
            Thread.sleep(50);
            MapProject.idle();
        }
        assertEquals(2, records(shp));
    }

    /** Exports the project's layer from the export screen and waits for its shapefile. */
    private File export() throws Exception {
        startExportOfTheLayer();
        File shp = new File(MapzoneConfig.getInstance().getMZRootPath() + "/Shape/survey/" + project.layer.getName()
                + "/" + project.layer.getName() + ".shp");
        for (int i = 0; i < 100 && !shp.exists(); i++) {
            Thread.sleep(50);
            MapProject.idle();
        }
        assertTrue(shp + " written", shp.isFile());
        return shp;
    }

    private ExportShapeActivity startExportOfTheLayer() {
        ShadowStatFs.registerStats(MapzoneConfig.getInstance().getMZRootPath(), 1 << 20, 1 << 19, 1 << 19);
        ExportShapeActivity export = project.projectTool("导出Shape", ExportShapeActivity.class);
        MapProject.idle();
        ListView list = export.findViewById(R.id.export_shape_listview);
        list.getChildAt(0).performClick();
        findText(export.getWindow().getDecorView(), "导出").performClick();
        MapProject.idle();
        return export;
    }

    private File dbf(File shp) {
        return new File(shp.getParent(), shp.getName().replace(".shp", ".dbf"));
    }

    private int records(File shp) throws Exception {
        File dbf = dbf(shp);
        return dbf.isFile() ? ByteBuffer.wrap(Files.readAllBytes(dbf.toPath())).order(ByteOrder.LITTLE_ENDIAN).getInt(4) : -1;
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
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

package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.mzform.view.CellEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
import cn.dradavo.mapzone.config.APPConfiguration;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;

/**
 * Drawing a feature, filling its form and exporting it: on the opened project the user draws a
 * polygon with the main screen's drawing tool and finishes it; the new feature is selected and its
 * form (the details screen that the create tool opens with tableName and PRIMARY_KEY) is filled in
 * through the field's text panel. The feature is then in the project's .zdb with its field, and the
 * export screen writes the layer as a shapefile in the app's Shape folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportShapeActivityTest {

    @Test
    public void drawsAFeatureSavesItsFormAndExportsTheLayerAsAShapefile() throws Exception {
        MapProject project = new MapProject();
        project.drawRectangle(new SketchTool("SketchTool", "图形采集"), 200, 100);

        // the create tool's finish: the new feature is selected and its form opens
        List<?> selected = project.mapControl.getGeoMap().getSelectDataRows();
        assertEquals(1, selected.size());
        DataRow dataRow = (DataRow) selected.get(0);
        Intent intent = new Intent(project.activity, APPConfiguration.DetailSettings.getActivityClass(dataRow.getTableName()));
        Bundle bundle = new Bundle();
        bundle.putString("tableName", dataRow.getTableName());
        bundle.putString("PRIMARY_KEY", dataRow.getId());
        intent.putExtras(bundle);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        MapProject.idle();
        find(details.getWindow().getDecorView(), CellEditText.class).performClick();
        MapProject.idle();
        Dialog panel = ShadowDialog.getLatestDialog();
        ((EditText) panel.findViewById(R.id.et_content_text_panel_layout)).setText("一号小班");
        panel.findViewById(R.id.tv_submit_text_panel_layout).performClick();
        MapProject.idle();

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

        // export, as the project menu starts it; the layer is picked in the list
        String root = MapzoneConfig.getInstance().getMZRootPath();
        ShadowStatFs.registerStats(root, 1 << 20, 1 << 19, 1 << 19);
        ExportShapeActivity export = Robolectric.buildActivity(ExportShapeActivity.class).setup().get();
        MapProject.idle();
        ListView list = export.findViewById(R.id.export_shape_listview);
        list.getChildAt(0).performClick();
        findText(export.getWindow().getDecorView(), "导出").performClick();
        File shp = new File(root + "/Shape/survey/" + project.layer.getName() + "/" + project.layer.getName() + ".shp");
        for (int i = 0; i < 100 && !shp.exists(); i++) {
            Thread.sleep(50);
            MapProject.idle();
        }
        assertTrue(shp + " written", shp.isFile());
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(shp.toPath()));
        assertEquals(9994, header.getInt(0));
        assertEquals(5, header.order(ByteOrder.LITTLE_ENDIAN).getInt(32)); // polygons
        File dbf = new File(shp.getParent(), project.layer.getName() + ".dbf");
        byte[] table = Files.readAllBytes(dbf.toPath());
        assertEquals(1, ByteBuffer.wrap(table).order(ByteOrder.LITTLE_ENDIAN).getInt(4)); // records
        assertTrue(new String(table, StandardCharsets.UTF_8).contains("一号小班"));
    }

    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

/*
 * Covers field work on the PLOT table behind the "Plots" layer. One test adds a field through the
 * menu and checks it in the SQLite schema, in the alias metadata and in the live feature class.
 * Two tests reopen an existing field's editor straight from an intent and check the dictionary
 * clause kept after saving. The last uses the sort mode to move a field to the end. Every test
 * opens the project through OpenedProject and closes it in tearDown.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.dradavo.mapzone.MainScreen;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFieldInfos;

/**
 * A field for an existing layer: from the layer's menu 字段, the field list's 添加字段 opens the
 * field screen; the new whole-number field becomes a column of the layer's table, is registered
 * with its alias, and the layer's feature class knows it.
 */
@RunWith(RobolectricTestRunner.class)
public class LayerFieldActivityTest {

    @After
    public void tearDown() {
        OpenedProject.close();
    }

    @Test
    public void addsAFieldToALayerOfTheProject() throws Exception {
        OpenedProject.openProject();
        // Opens the field list from the Plots layer's 字段 menu item.
        LayerFieldActivity fields = OpenedProject.layerMenu("Plots", "字段", LayerFieldActivity.class).get();
        ((ViewGroup) fields.findViewById(R.id.menu_bar_activity_base)).getChildAt(0).performClick();
        // The first child of the menu bar is its more button, whose popup holds 添加字段.
        CreateLayerActivityTest.clickPopupItem("添加字段");

        // Picks up the field screen that the list started.
        StructFieldActivity field = OpenedProject.follow(fields, StructFieldActivity.class);
        ((EditText) field.findViewById(R.id.templayer_feildname)).setText("TREES");
        ((EditText) field.findViewById(R.id.templayer_feildalias)).setText("株数");
        field.findViewById(R.id.templayer_feildtype).performClick();
        // The type is chosen from a popup, not typed in.
        CreateLayerActivityTest.clickPopupItem("整型");
        field.getMenuView("确定").performClick();
        // A finishing screen shows that saving was accepted.
        assertTrue(field.isFinishing());

        String zdbPath = MapzoneConfig.getInstance().getString("ZDBPATH");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdbPath, null, SQLiteDatabase.OPEN_READONLY);
        try {
            boolean column = false;
            try (Cursor c = db.rawQuery("PRAGMA table_info(PLOT)", null)) {
                while (c.moveToNext()) {
                    // The name is compared without case, and |= keeps the flag true once a match
                    // is found.
                    column |= "TREES".equalsIgnoreCase(c.getString(1));
                }
            }
            assertTrue("the layer's table has the column", column);
            // The alias is read from the metadata table row keyed by table and field name.
            try (Cursor c = db.rawQuery("SELECT S_FIELDALIASNAME FROM FL_SYS_TABLEMETADATA WHERE S_TABLEID='PLOT' AND S_FIELDNAME='TREES'", null)) {
                assertTrue(c.moveToFirst());
                assertEquals("株数", c.getString(0));
            }
        } finally {
            db.close();
        }
        // Checks the in-memory feature class of the map's layer, not just the database.
        IFieldInfos infos = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer("Plots").getFeatureClass()
                .getFieldInfos();
        boolean known = false;
        for (int i = 0; i < infos.getFieldInfoCount(); i++) {
            known |= "TREES".equalsIgnoreCase(infos.getFieldInfoByIndex(i).getFieldName());
        }
        assertTrue("the feature class knows the field", known);
    }

    @Test
    public void editingAFieldKeepsItsDictionaryWhoseNameHoldsAnd() throws Exception {
        OpenedProject.openProject();
        // a field row's edit button in the layer's field list (LayerField2Adapter)
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), StructFieldActivity.class)
                .putExtra("openStatus", 2).putExtra("tableName", "PLOT").putExtra("fieldName", "LAND_USE");
        // openStatus 2 together with the table and field names opens an existing field, as the
        // list's edit button does.
        StructFieldActivity field = Robolectric.buildActivity(StructFieldActivity.class, edit).setup().get();
        field.getMenuView("确定").performClick();
        assertTrue(field.isFinishing());
        // replace collapses doubled quotes, so the check does not depend on SQL escaping:
        // [C_DOMAINNAME]=''LAND_USE'' becomes [C_DOMAINNAME]='LAND_USE'.
        assertEquals("[C_DOMAINNAME]='LAND_USE'", DataManager.getInstance().getTableByName("PLOT").getStructInfo()
                .getStructField("LAND_USE").sCodeTableWhere.replace("''", "'"));
    }

    @Test
    public void editingAFieldWhoseDictionaryIsNamedInLowerCaseSavesIt() throws Exception {
        OpenedProject.openProject();
        // the field's dictionary as the user named it: Land_use
        DataManager.getInstance().getTempDataProvider()
                .execSql("UPDATE FL_SYS_BACKUPDICTS SET C_DOMAINNAME='Land_use' WHERE C_DOMAINNAME='LAND_USE'");
        DataManager.getInstance().getDictionarys().refreshData();
        StructField landUse = DataManager.getInstance().getTableByName("PLOT").getStructInfo().getStructField("LAND_USE");
        landUse.sCodeTableWhere = landUse.sCodeTableWhere.replace("LAND_USE", "Land_use");

        Intent edit = new Intent(RuntimeEnvironment.getApplication(), StructFieldActivity.class)
                .putExtra("openStatus", 2).putExtra("tableName", "PLOT").putExtra("fieldName", "LAND_USE");
        StructFieldActivity field = Robolectric.buildActivity(StructFieldActivity.class, edit).setup().get();
        // The editor shows the dictionary name with the case it is stored in.
        assertEquals("Land_use", ((TextView) field.findViewById(R.id.templayer_feilddictionary)).getText().toString());
        field.getMenuView("确定").performClick();
        assertTrue(field.isFinishing());
        assertEquals("[C_DOMAINNAME]='Land_use'", DataManager.getInstance().getTableByName("PLOT").getStructInfo()
                .getStructField("LAND_USE").sCodeTableWhere.replace("''", "'"));
    }

    @Test
    public void fieldsPickedByTheirBoxesGoToTheBottomAndAreSaved() throws Exception {
        OpenedProject.openProject();
        LayerFieldActivity fields = OpenedProject.layerMenu("Plots", "字段", LayerFieldActivity.class).get();
        // Pumps the looper so the list is laid out before the menu and its rows are used.
        MainScreen.idle();
        ((ViewGroup) fields.findViewById(R.id.menu_bar_activity_base)).getChildAt(0).performClick();
        // 字段排序 switches the list into its bulk-ordering mode.
        CreateLayerActivityTest.clickPopupItem("字段排序");
        MainScreen.idle();
        ListView list = fields.findViewById(R.id.lv_layer_field);
        // The first field's name is recorded before any change, to compare against the saved
        // order.
        String first = ((StructField) list.getAdapter().getItem(0)).sFieldName;
        // a finger on the first row's box (where the hidden drag handle lay)
        View row = list.getChildAt(0), box = row.findViewById(R.id.left_imageselected_ll);
        // The box's top is relative to its row, so the row's top is added for y; x uses the box's
        // left alone, taking the row to start at the list's left edge.
        MainScreen.tap(list, box.getLeft() + box.getWidth() / 2f, row.getTop() + box.getTop() + box.getHeight() / 2f);
        // Per the final assertion, this button moves the picked field to the end, and
        // bulkorder_save writes the order.
        fields.findViewById(R.id.bulkorder_zhidi).performClick();
        fields.findViewById(R.id.bulkorder_save).performClick();
        java.util.List<StructField> saved = DataManager.getInstance().getTableByName("PLOT").getStructFields();
        // The field that was first is now last in the table's saved field list.
        assertEquals(first, saved.get(saved.size() - 1).sFieldName);
    }
}

/*
 * Opens a generated .zdb project in a temporary folder and checks the data layer end to end. It
 * covers table structure read from metadata, rows saved and queried back with their dictionary
 * names, a dictionary loaded from FL_SYS_BACKUPDICTS, and the advanced_settings.cus file beside
 * the project being kept, upgraded or left unchanged. Each test writes its settings file before
 * the project is opened, because the upgrade test shows that opening reads and rewrites it. The
 * last test opens the project through DataManager step by step, so that an Activity can be passed
 * to initProject.
 */
package com.draderio.mapzone.data.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.MapzoneConfigs;
import com.draderio.mapzone.ZdbProject;
import com.draderio.mapzone.ZdbTestSupport;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.data.dictionary.Dictionarys;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** A .zdb project opened by the data layer: a row written with a dictionary field and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataManagerTest {
    /**
     * Each test gets its own folder for the .zdb and its settings file, so files from one test
     * never reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void rowIsSavedAndReadBackWithItsDictionaryName() {
        // The field names passed to getStructField are lower case (xmmc, mj), as StructField
        // stores them, while row values below are set with upper-case names.
        DataManager dm = ZdbTestSupport.open(ZdbProject.create(tmp.getRoot()));
        Table table = dm.getTable(ZdbProject.TABLE);
        assertNotNull(table);
        // A struct field's toString is expected to give its display name from the metadata, here
        // 名称.
        assertEquals("名称", table.getStructField("xmmc").toString());
        assertEquals(DataTypes.FieldType.FIELD_TYPE_DOUBLE, table.getStructField("mj").dataType);

        // The row is made from the table name alone, and save must insert it, so the copy queried
        // back must carry the same id.
        DataRow row = new DataRow(ZdbProject.TABLE);
        row.setValue("XMMC", "一号");
        // MJ is a double field but is given as text, and it comes back as the same text "12.5".
        row.setValue("MJ", "12.5");
        row.setValue("DL", "03");
        assertTrue(row.save());
        assertEquals(DataTypes.DataRowState.DataRowSaved, row.getRowState());

        // Query takes a column list and a where clause, and the fresh folder means exactly one row
        // can match.
        RecordSet rs = table.Query("*", "XMMC='一号'");
        assertEquals(1, rs.size());
        DataRow back = rs.get(0);
        assertEquals(row.getId(), back.getId());
        assertEquals("12.5", back.getValue("MJ"));
        // getValueName turns the stored code 03 into its dictionary name 林地, while getValue
        // returns the stored text as it is.
        assertEquals("林地", back.getValueName("DL"));

        // an edit saves over the same row
        back.setValue("MJ", "20");
        // Changing a value on a row read back from a query puts it in DataRowInEditing, and a
        // fresh query after save must then read 20.
        assertEquals(DataTypes.DataRowState.DataRowInEditing, back.getRowState());
        assertTrue(back.save());
        assertEquals("20", table.Query("MJ", "XMMC='一号'").get(0).getValue("MJ"));
    }

    @Test
    public void dbRowIsSavedAndShowsItsDictionaryName() {
        DataManager dm = ZdbTestSupport.open(ZdbProject.create(tmp.getRoot()));
        // DBRow is used like DataRow, but its setValue reports success as a boolean, and its
        // getValueName resolves a dictionary code before the row is saved.
        DBRow row = new DBRow(ZdbProject.TABLE);
        assertEquals(ZdbProject.TABLE, row.getTableName());
        assertTrue(row.setValue("XMMC", "二号"));
        row.setValue("DL", "03");
        assertEquals("林地", row.getValueName("DL"));
        assertTrue(row.save());
        assertEquals(DataTypes.DataRowState.DataRowSaved, row.getRowState());
        // Only the DL column is queried, and what comes back is the stored code 03, not its name.
        assertEquals("03", dm.getTable(ZdbProject.TABLE).Query("DL", "XMMC='二号'").get(0).getValue("DL"));
    }

    @Test
    public void dictionaryWithAnEnableFieldLoadsWithoutACondition() {
        // Only the opening matters here, so the returned DataManager is not kept.
        ZdbTestSupport.open(ZdbProject.create(tmp.getRoot()));
        // The condition argument is empty, and loading must still work and find the item with code
        // 03.
        DictionaryItem item = Dictionarys.createDictionary("全部", "FL_SYS_BACKUPDICTS", "").find("03");
        assertNotNull(item);
        assertEquals("林地", item.name);
    }

    @Test
    public void savingALayerKeepsItsFuzzySearchAndWatermarkSettings() throws Exception {
        File zdb = ZdbProject.create(tmp.getRoot());
        File cus = new File(tmp.getRoot(), "advanced_settings.cus");
        try (FileOutputStream out = new FileOutputStream(cus)) {
            // The plots layer has both a fuzzy-search block and a watermark block, and the save
            // below must keep both.
            out.write(("{\"version\":21,\"图层\":[{\"表名称\":\"plots\",\"面积\":\"\",\"长度\":\"\",\"获取坐标\":\"\","
                    + "\"模糊查询设置\":{\"结果显示语句\":\"[XMMC]\",\"被查询字段\":\"XMMC\"},"
                    + "\"水印设置\":{\"是否显示水印\":true,\"基本参数\":{\"位置\":\"1\",\"字体大小\":\"12\","
                    + "\"字体颜色\":\"#FF0000\",\"字体透明度\":\"0\",\"背景颜色\":\"\",\"背景透明度\":\"\"},"
                    + "\"显示字段\":\"XMMC\"}}]}").getBytes("UTF-8"));
        }
        DataManager dm = ZdbTestSupport.open(zdb);
        // saveProperties writes the table's struct info to the given path and is expected to
        // return true.
        assertTrue(dm.getTable(ZdbProject.TABLE).getStructInfo().saveProperties(cus.getPath()));

        // The file is read from disk after the save, so the checks below see what was actually
        // written.
        JSONObject layer = new JSONObject(StructProperties.readFile(cus)).getJSONArray("图层").getJSONObject(0);
        assertEquals("[XMMC]", layer.getJSONObject("模糊查询设置").getString("结果显示语句"));
        JSONObject watermark = layer.getJSONObject("水印设置");
        assertEquals("XMMC", watermark.getString("显示字段"));
        // The layer entry carries 表名称, and the watermark block must not gain a copy of it.
        assertFalse(watermark.has("表名称"));
    }

    @Test
    public void anOldSettingsFileIsUpgradedAndWrittenBack() throws Exception {
        File zdb = ZdbProject.create(tmp.getRoot());
        File cus = new File(tmp.getRoot(), "advanced_settings.cus");
        try (FileOutputStream out = new FileOutputStream(cus)) {
            // This is a version 3 layer with only name, area and length keys, which opening must
            // raise to version 21.
            out.write("{\"version\":3,\"图层\":[{\"表名称\":\"plots\",\"面积\":\"\",\"长度\":\"\"}]}".getBytes("UTF-8"));
        }
        ZdbTestSupport.open(zdb);

        // The file is read again from disk, so the upgrade must have been written back, and the
        // layer must now have a 水印设置 block.
        JSONObject root = new JSONObject(StructProperties.readFile(cus));
        assertEquals(21, root.getInt("version"));
        assertTrue(root.getJSONArray("图层").getJSONObject(0).has("水印设置"));
    }

    @Test
    public void projectSettingsWithoutQueryableTablesOrRegionsQueryEveryLayer() throws Exception {
        File zdb = ZdbProject.createWithPolygons(tmp.getRoot());
        File cus = new File(tmp.getRoot(), "advanced_settings.cus");
        try (FileOutputStream out = new FileOutputStream(cus)) {
            // The settings hold an empty 工程配置 object and no layers, so no queryable tables and no
            // regions are set.
            out.write("{\"version\":21,\"工程配置\":{},\"图层\":[]}".getBytes("UTF-8"));
        }
        DataManager dm = ZdbTestSupport.open(zdb);

        // With nothing configured, the query tables must still include the plots table, and
        // getRegionRelation must not return null.
        assertTrue(dm.getQueryTables().contains(dm.getTable(ZdbProject.TABLE)));
        assertNotNull(dm.getProperties().getRegionRelation());
    }

    @Test
    public void aSettingsFileThatDoesNotDecryptIsReportedAndLeftAsItIs() throws Exception {
        File zdb = ZdbProject.create(tmp.getRoot());
        File cus = new File(tmp.getRoot(), "advanced_settings.cus");
        // base64 of seven bytes: no 3DES block, so it does not decrypt
        byte[] text = "QUJDREVGRw==".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(cus)) {
            out.write(text);
        }
        // opened from a screen, as the program does (the data layer reports errors in a dialog)
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The config is reset and made again for this test's application before the data manager
        // is set up.
        MapzoneConfigs.forget();
        MapzoneConfig.getInstance(RuntimeEnvironment.getApplication());
        DataManager dm = DataManager.getInstance();
        // getInstance returns a shared DataManager, so closeLeftOver runs before init, then the
        // native engine is chosen and no ZDB data provider is set.
        ZdbTestSupport.closeLeftOver();
        dm.init(RuntimeEnvironment.getApplication());
        dm.setDbEngine(DataManager.DBEngineType.DBEngineNative);
        dm.setZDBDataProvider(null);
        // initProject must still return true even though the settings file cannot be read.
        assertTrue(dm.initProject(screen, zdb.getPath()));

        // The bytes on disk must be unchanged, so a settings file that cannot be read is never
        // overwritten.
        assertArrayEquals(text, Files.readAllBytes(cus.toPath()));
    }
}

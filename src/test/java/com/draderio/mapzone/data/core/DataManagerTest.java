package com.draderio.mapzone.data.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draderio.mapzone.ZdbProject;
import com.draderio.mapzone.ZdbTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A .zdb project opened by the data layer: a row written with a dictionary field and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void rowIsSavedAndReadBackWithItsDictionaryName() {
        DataManager dm = ZdbTestSupport.open(ZdbProject.create(tmp.getRoot()));
        Table table = dm.getTable(ZdbProject.TABLE);
        assertNotNull(table);
        assertEquals("名称", table.getStructField("xmmc").toString());
        assertEquals(DataTypes.FieldType.FIELD_TYPE_DOUBLE, table.getStructField("mj").dataType);

        DataRow row = new DataRow(ZdbProject.TABLE);
        row.setValue("XMMC", "一号");
        row.setValue("MJ", "12.5");
        row.setValue("DL", "03");
        assertTrue(row.save());
        assertEquals(DataTypes.DataRowState.DataRowSaved, row.getRowState());

        RecordSet rs = table.Query("*", "XMMC='一号'");
        assertEquals(1, rs.size());
        DataRow back = rs.get(0);
        assertEquals(row.getId(), back.getId());
        assertEquals("12.5", back.getValue("MJ"));
        assertEquals("林地", back.getValueName("DL"));

        // an edit saves over the same row
        back.setValue("MJ", "20");
        assertEquals(DataTypes.DataRowState.DataRowInEditing, back.getRowState());
        assertTrue(back.save());
        assertEquals("20", table.Query("MJ", "XMMC='一号'").get(0).getValue("MJ"));
    }
}

/*
 * Checks that an MzList's cells keep writing to their own DataRow after a row is removed. It also
 * checks that a tally grid from JCDataProvider, configured without a type field, puts a tree row
 * in the cell for its species and diameter.
 */
package com.draderio.mapzone.mzlistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.jianchi2.JCConfig;
import com.draderio.mapzone.mzlistview_new.jianchi2.JCDataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** A list of records whose cells write back to the rows they show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MzListTest {

    @Test
    public void afterARowIsRemovedACellEditReachesItsOwnRow() {
        MzList list = new MzList();
        // One column shows XMMC of plots, and each of the three rows gets its own name, so an edit
        // that reaches the wrong row shows up.
        list.addColumn(new Column("名称", "plots", "XMMC"));
        ArrayList<DataRow> rows = new ArrayList<DataRow>();
        for (String name : new String[]{"a", "b", "c"}) {
            DataRow row = new DataRow("plots");
            row.setValue("XMMC", name);
            rows.add(row);
        }
        list.setDatas(rows);

        // Once a is removed, b sits at index 0 and c at 1, so the edit at index 1 must change c
        // and leave b as it is.
        list.remove(0);
        list.getCell("XMMC", 1).setValue("c2");
        assertEquals("b", list.get(0).getValue("XMMC"));
        assertEquals("c2", list.get(1).getValue("XMMC"));
    }

    @Test
    public void aTallyGridWithoutATypeFieldHasOneColumnPerSpecies() {
        JCDataProvider tally = new JCDataProvider(RuntimeEnvironment.getApplication(),
                new JCConfig("trees", "SZ", "XJ", "ZS"));
        tally.setTreeSpeciesList(Arrays.asList("01", "02"));
        tally.setDiameterClassList(Arrays.asList("6", "8"));
        DataRow tree = new DataRow("trees");
        tree.setValue("SZ", "02");
        tree.setValue("XJ", "8");
        tally.loadData(new ArrayList<DataRow>(Arrays.asList(tree)));
        // Tree 02 with diameter 8 is the second species and the second diameter, and the grid must
        // return that very row object at Cell(1, 2).
        assertSame(tree, tally.getDataRow(new Cell(1, 2)));
    }
}

/*
 * Opens a fresh ZdbProject through ZdbTestSupport, saves three plots and runs
 * DataCheckHelper.checkSingleTable over all rows. The project's single rule must flag only the
 * first plot. The failing row and the rule are then passed by intent to
 * DefaultShowCheckErrorActivity. The activity's form is used to mend the row, so a second check
 * passes.
 */
package com.draderio.mapzone.checkrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.ZdbProject;
import com.draderio.mapzone.ZdbTestSupport;
import com.draderio.mapzone.checkrule.ui.DefaultShowCheckErrorActivity;
import com.draderio.mapzone.data.core.DataRow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The project's logic check rule run over its rows, and the failing row shown with the rule. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataCheckHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Works like ZdbProject.plot but returns the saved row, so its id can be compared with the
     * rule's error data.
     */
    private static DataRow plot(String name, String mj, String dl) {
        DataRow row = new DataRow(ZdbProject.TABLE);
        row.setValue("XMMC", name);
        row.setValue("MJ", mj);
        row.setValue("DL", dl);
        assertTrue(row.save());
        return row;
    }

    @Test
    public void brokenRuleFindsTheRowAndTheErrorScreenShowsIt() {
        ZdbTestSupport.open(ZdbProject.create(tmp.getRoot()));
        // Only this row breaks the rule, with DL '03' and MJ 0. The second row has an area, and
        // the third has DL '01', so the condition DL='03' leaves it out.
        DataRow bad = plot("无面积林地", "0", "03");
        plot("有面积林地", "5", "03");
        plot("无面积耕地", "0", "01");

        // The where clause 1=1 selects every row of the table.
        List<UniCheckRule> rules = DataCheckHelper.getInstance().checkSingleTable(ZdbProject.TABLE, "1=1");
        assertEquals(1, rules.size());
        UniCheckRule rule = rules.get(0);
        assertEquals(ZdbProject.RULE_NAME, rule.getName());
        assertTrue(rule.isCheckError());
        assertEquals(1, rule.getErrorDataSize());
        assertEquals(bad.getId(), rule.getErrorData().get(0));
        assertEquals(1, DataCheckHelper.getUnpassCheckRules(rules).size());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DefaultShowCheckErrorActivity.class)
                .putExtra("tableName", ZdbProject.TABLE)
                .putExtra("PRIMARY_KEY", bad.getId())
                .putExtra("checkRule", rule);
        DefaultShowCheckErrorActivity activity =
                Robolectric.buildActivity(DefaultShowCheckErrorActivity.class, intent).setup().get();
        assertEquals(ZdbProject.RULE_NAME,
                ((TextView) activity.findViewById(R.id.tv_title_error_check_rule)).getText().toString());
        // Row 0 of the form's table is the row whose key was passed as PRIMARY_KEY.
        assertEquals("无面积林地", activity.form.getDataRow(ZdbProject.TABLE, 0).getValue("XMMC"));

        // mended, the row passes
        DataRow fixed = activity.form.getDataRow(ZdbProject.TABLE, 0);
        fixed.setValue("MJ", "3");
        assertTrue(fixed.save());
        // Rechecking the whole table reads the saved MJ of 3, which now meets MJ>0.
        rule = DataCheckHelper.getInstance().checkSingleTable(ZdbProject.TABLE, "1=1").get(0);
        assertFalse(rule.isCheckError());
    }
}

/*
 * Drives real screens under Robolectric: a check-error screen whose form edits MJ through the
 * number panel, and the species dictionary dialog of TreeCategoryListAdapter. After each view
 * action the main looper is idled, so posted work runs before the next check. The first test
 * writes the layer's value rule to the settings file before opening the project. It then saves a
 * row, runs the table check to get a UniCheckRule, and starts DefaultShowCheckErrorActivity with
 * the table name, the row id and that rule.
 */
package com.draderio.mapzone.mzform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.ZdbProject;
import com.draderio.mapzone.ZdbTestSupport;
import com.draderio.mapzone.checkrule.DataCheckHelper;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.checkrule.ui.DefaultShowCheckErrorActivity;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.mzform.panel.TreeCategoryListAdapter;
import com.draderio.mapzone.uniform.core.UniValueCell;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** A form on a .zdb layer: a value typed on the number panel is saved, one that breaks its value rule is not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UniFormViewTest {
    /**
     * Holds the .zdb project and its settings file for the first test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Finds the view by id under the given root, fails if it is missing, clicks it, and runs
     * whatever the click posted to the main looper.
     */
    private static void click(View root, int id) {
        View key = root.findViewById(id);
        assertNotNull(key);
        key.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void numberPanelSavesTheValueAndTheValueRuleStopsABadOne() throws Exception {
        File zdb = ZdbProject.create(tmp.getRoot());
        // the layer's advanced settings: MJ must lie in [0,100], else it may not be saved
        try (FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), "advanced_settings.cus"))) {
            out.write(("{\"version\":21,\"图层\":[{\"表名称\":\"plots\",\"面积\":\"\",\"长度\":\"\",\"获取坐标\":\"\","
                    + "\"字段检查规则\":[\"MJ#值域#[0,100]#否#面积应在0到100之间\"]}]}").getBytes("UTF-8"));
        }
        ZdbTestSupport.open(zdb);
        // An MJ of 0 lies inside [0,100], so this save passes the rule and gives the form a stored
        // row to load.
        DataRow row = new DataRow(ZdbProject.TABLE);
        row.setValue("XMMC", "无面积林地");
        row.setValue("MJ", "0");
        row.setValue("DL", "03");
        assertTrue(row.save());
        // checkSingleTable over every row (1=1) must return at least one rule, and the first one
        // is handed to the screen.
        UniCheckRule rule = DataCheckHelper.getInstance().checkSingleTable(ZdbProject.TABLE, "1=1").get(0);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DefaultShowCheckErrorActivity.class)
                .putExtra("tableName", ZdbProject.TABLE)
                .putExtra("PRIMARY_KEY", row.getId())
                .putExtra("checkRule", rule);
        DefaultShowCheckErrorActivity activity =
                Robolectric.buildActivity(DefaultShowCheckErrorActivity.class, intent).setup().visible().get();
        // the form builds its cells a frame after it is first drawn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Cells are looked up by #table-field in lower case, at index 0.
        UniValueCell mj = activity.form.getUniValueCell("#plots-mj", 0);
        assertNotNull(mj);
        // Tapping the cell opens the number panel in the activity's window, so its keys are found
        // from the decor view.
        mj.view.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        click(window, R.id.num2);
        click(window, R.id.num5);
        click(window, R.id.edit_sure);
        // Keys 2 and 5 then confirm give 25, which lies inside [0,100], so a fresh query by PK_UID
        // must read 25 from the database.
        assertEquals("25", com.draderio.mapzone.data.core.DataManager.getInstance().getTable(ZdbProject.TABLE).Query("MJ", "PK_UID=" + row.getId()).get(0).getValue("MJ"));

        // a second tap on the same cell counts only after the click guard's wait (Const.CLICK_WAIT_TIME)
        Thread.sleep(com.calvira.dradavo.bean.Const.CLICK_WAIT_TIME + 100);
        mj.view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 500 is outside [0,100] and the rule's handling is 否. Confirm must therefore show a
        // dialog with the rule's message, and the stored value must stay 25.
        click(window, R.id.num5);
        click(window, R.id.num0);
        click(window, R.id.num0);
        click(window, R.id.edit_sure);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The message view belongs to a dialog layout from another module, so its id comes from
        // that module's R class.
        TextView message = dialog.findViewById(com.lorvetec.common.R.id.dialog_message_tv);
        assertTrue(message.getText().toString().contains("面积应在0到100之间"));
        assertEquals("25", com.draderio.mapzone.data.core.DataManager.getInstance().getTable(ZdbProject.TABLE).Query("MJ", "PK_UID=" + row.getId()).get(0).getValue("MJ"));
    }

    @Test
    public void theBackKeyLeavesTheSpeciesDialogOpenAndCancelLetsItOpenAgain() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Dictionary species = new Dictionary("树种", "树种");
        species.add(new DictionaryItem("马尾松", "01", "MWS"));
        // The adapter gets a one-item species dictionary, and it shows its panel as an
        // AlertDialog, which ShadowAlertDialog returns.
        TreeCategoryListAdapter adapter = new TreeCategoryListAdapter(screen, "", species);

        adapter.showDictionaryPanal();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // what the system back key calls on a dialog
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The back key must leave the dialog open.
        assertTrue(dialog.isShowing());

        // Cancel closes the dialog, and the next showDictionaryPanal must build and show a new
        // dialog rather than reuse the closed one.
        click(dialog.getWindow().getDecorView(), R.id.dialog_dic_choice_cancel);
        assertFalse(dialog.isShowing());
        adapter.showDictionaryPanal();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
    }
}

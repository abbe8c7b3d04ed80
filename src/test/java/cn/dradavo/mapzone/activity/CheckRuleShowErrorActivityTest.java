/*
 * Runs the project's check rule on one feature through three screens that Robolectric does not
 * start by itself. The test reads each started intent with getNextStartedActivity and builds the
 * next activity from it: the details screen, the check result screen, then the error form. The
 * data check tool is switched on through a static flag, found in the tool bar or in its 更多 popup
 * list, and pressed. The test then polls until the result screen is requested. tearDown restores
 * the flag, closes the data layer and forgets the configs, because all of these outlive a single
 * test.
 */
package cn.dradavo.mapzone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfigs;
import com.draderio.mapzone.ZdbProject;
import com.draderio.mapzone.ZdbTestSupport;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.checkrule.ui.CheckDataResultActivity;
import com.draderio.mapzone.data.core.DataRow;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.config.APPConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.dradavo.mapzone.ViewTree.texts;
import static cn.dradavo.mapzone.ViewTree.findList;

/**
 * Checking a feature against the project's rules from its details screen: "数据检查" runs the
 * rules, the result screen lists the broken one, and tapping it opens the app's error form
 * (CheckRuleShowErrorActivity) on the failing row with the rule's name.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckRuleShowErrorActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Read once for each test instance, before the test changes it, so tearDown can write the same
     * value back.
     */
    private final boolean showDataCheck = APPConfiguration.DetailSettings.isShowDataCheck;

    @After
    public void tearDown() {
        APPConfiguration.DetailSettings.isShowDataCheck = showDataCheck;
        // the project stays open in the data layer after the screen; the next opener would close it
        DataManager.getInstance().close();
        MapzoneConfigs.forget();
    }

    /**
     * Saves a new row in the project's table and fails the test at once if the save is refused.
     * The row is returned so that its id can open the details screen.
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
    public void brokenRuleOpensTheErrorFormOfTheRow() throws Exception {
        ZdbTestSupport.open(ZdbProject.create(tmp.getRoot()));
        // The row with MJ "0" is the one the test expects to break the rule. The same land class
        // with MJ "5" is also saved, yet the form below opens on the zero-area row at index 0.
        DataRow bad = plot("无面积林地", "0", "03");
        plot("有面积林地", "5", "03");
        // as app_configuration.conf's DetailSettings sets it when the program starts
        APPConfiguration.DetailSettings.isShowDataCheck = true;

        Bundle data = new Bundle();
        data.putString("tableName", ZdbProject.TABLE);
        data.putString("PRIMARY_KEY", bad.getId());
        // The details screen class is taken from the configuration for this table, so the intent
        // and the built activity always match. The cast below is unchecked.
        Intent open = new Intent(RuntimeEnvironment.getApplication(),
                APPConfiguration.DetailSettings.getActivityClass(ZdbProject.TABLE)).putExtras(data);
        BaseDetailsActivity details = (BaseDetailsActivity) Robolectric.buildActivity(
                (Class<? extends BaseDetailsActivity>) APPConfiguration.DetailSettings.getActivityClass(ZdbProject.TABLE), open)
                .setup().get();
        tapTool(details, "数据检查");
        Intent result = null;
        // Each round moves the main looper on by 20 ms and sleeps 10 ms of real time, so work
        // running outside that looper can progress. It stops as soon as a started activity
        // appears; 300 rounds cap the real sleep at about 3 s.
        for (int i = 0; i < 300 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
            result = shadowOf(details).getNextStartedActivity();
        }
        assertNotNull("the check result screen opens", result);
        assertEquals(CheckDataResultActivity.class.getName(), result.getComponent().getClassName());

        CheckDataResultActivity results = Robolectric.buildActivity(CheckDataResultActivity.class, result).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rules = results.findViewById(com.draderio.R.id.elv_check_data_resut_activity);
        // Row 0 is built straight from the adapter, so no layout pass is needed before reading it.
        View ruleRow = rules.getAdapter().getView(0, null, rules);
        assertTrue(texts(ruleRow), texts(ruleRow).contains(ZdbProject.RULE_NAME));
        // Taps the first view in the row that has a click listener; if the row has none, clickable
        // returns null and the call fails.
        clickable(ruleRow).performClick();
        Intent error = shadowOf(results).getNextStartedActivity();
        assertEquals(CheckRuleShowErrorActivity.class.getName(), error.getComponent().getClassName());

        CheckRuleShowErrorActivity form = Robolectric.buildActivity(CheckRuleShowErrorActivity.class, error).setup().get();
        // The form's title must be the name of the broken rule, and its first data row must be the
        // failing plot.
        assertEquals(ZdbProject.RULE_NAME, ((TextView) form.findViewById(R.id.tv_title_error_check_rule)).getText().toString());
        assertEquals("无面积林地", form.form.getDataRow(ZdbProject.TABLE, 0).getValue("XMMC"));
    }

    /** Presses a tool of the details screen: directly, or through its "更多" list on a small screen. */
    private static void tapTool(BaseDetailsActivity details, String name) {
        // Null means the tool is not in the bar, for example on a small screen where it moved into
        // the 更多 list.
        View tool = details.getMenuView(name);
        if (tool != null) {
            tool.performClick();
            return;
        }
        details.getMenuView("更多").performClick();
        // The 更多 press opens a popup window; the search starts from that popup's content view.
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter and matched on all of its texts, and the first
            // row containing the name is clicked.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(name)) {
                list.performItemClick(row, i, 0);
                return;
            }
        }
        // Reached only when neither the bar nor the popup list offers the tool.
        throw new AssertionError("no tool " + name);
    }

    /**
     * Returns the first view with a click listener, checking the view before its children and
     * children in index order, whatever their visibility; returns null if there is none.
     */
    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

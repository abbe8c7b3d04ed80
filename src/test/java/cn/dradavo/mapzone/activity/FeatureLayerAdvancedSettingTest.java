/*
 * Drives the app through Robolectric in one pass: it opens a project with OpenedProject, goes from
 * the Plots layer's menu to the advanced settings page, then from the main menu to the query
 * screen, and at the end reads the project's struct file from disk. After each click the main
 * looper is idled so the work the screens post runs before the next lookup. fragment() finds the
 * page's preference fragment, and press() taps one of its rows by key. tearDown puts the static
 * query type back and closes the project.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.draderio.mapzone.data.core.StructProperties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.dradavo.mapzone.MainMenu;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.ViewTree;
import cn.dradavo.mapzone.fragment.query.QueryFragment;
import cn.dradavo.mapzone.util.FileUtils;

/**
 * 高级设置 of a layer, from 图层属性's tool: the page holds every entry the function list names; its
 * 查询条件字段 answers 功能尚未开放. The condition fields are set on the query screen's own settings
 * (设置): the field picked there is stored in the layer's struct properties (the project's .cus file),
 * and the query then offers that field as its only condition.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureLayerAdvancedSettingTest {

    @After
    public void tearDown() {
        // currentType is static, so whatever the query screen leaves in it outlives this test's
        // screens; it is set back to 1 here.
        QueryFragment.currentType = 1;
        OpenedProject.close();
    }

    @Test
    public void queryConditionFieldsAreSetOnTheQueryScreenNotOnTheLayerPage() throws Exception {
        OpenedProject.openProject();
        LayerSettingActivity layer = OpenedProject.layerMenu("Plots", "图层属性", LayerSettingActivity.class).get();
        // Runs the tasks the screen posted, so the tool grid is filled before a cell is looked up
        // by its text.
        shadowOf(Looper.getMainLooper()).idle();
        ViewTree.withText(layer.findViewById(R.id.gv_tool_layer_setting), "高级设置").performClick();
        FeatureLayerAdvancedSetting_new page = OpenedProject.follow(layer, FeatureLayerAdvancedSetting_new.class);
        shadowOf(Looper.getMainLooper()).idle();
        // getPreferenceCount counts only the screen's direct entries, so 14 is the number of
        // categories and not of the preferences nested in them.
        assertEquals("the page's categories", 14, fragment(page).getPreferenceScreen().getPreferenceCount());
        press(page, "query_field_definition");
        assertEquals("功能尚未开放", ShadowToast.getTextOfLatestToast());

        // The query screen is built from the intent the main menu starts for 查询, so it gets the
        // same extras a real start would give it.
        android.content.Intent query = MainMenu.pick(OpenedProject.mainScreen().get(), "查询");
        QueryNewActivity queryScreen = org.robolectric.Robolectric.buildActivity(QueryNewActivity.class, query).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        queryScreen.findViewById(R.id.query_fragment_setting_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainMenu.click(queryScreen.findViewById(R.id.query_qresult_show_fields_lv), "Name");
        queryScreen.findViewById(R.id.query_filter_fields_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Scans the 图层 array of the open struct file for the entry whose table is PLOT, ignoring
        // case. If no entry matches, stored stays null and the next assertion fails. The stored
        // field is the lower-case "name", while the list showed "Name".
        JSONArray layers = new JSONObject(StructProperties.readFile(new File(FileUtils.getOpenStructPath()))).getJSONArray("图层");
        String stored = null;
        for (int i = 0; i < layers.length(); i++) {
            if ("PLOT".equalsIgnoreCase(layers.getJSONObject(i).getString(StructProperties.JK_TABLE_NAME))) {
                stored = layers.getJSONObject(i).getString(StructProperties.MAYQUERYSHOW_JSONNAME);
            }
        }
        assertEquals("name", stored);
        ListView conditions = queryScreen.findViewById(R.id.tool_query_lv);
        String offered = "";
        // Joins the texts of every row with '|', so a failed count or contains check shows what
        // the list held.
        for (int i = 0; i < conditions.getAdapter().getCount(); i++) {
            offered += ViewTree.texts(conditions.getAdapter().getView(i, null, conditions)) + "|";
        }
        assertEquals(offered, 1, conditions.getAdapter().getCount());
        assertTrue(offered, offered.contains("Name"));
    }

    private static PreferenceFragment fragment(FeatureLayerAdvancedSetting_new page) {
        return (PreferenceFragment) page.getFragmentManager().findFragmentById(R.id.activity_advanced_setting);
    }

    /** Presses the page's row of the preference, as a tap on the list does. */
    private static void press(FeatureLayerAdvancedSetting_new page, String key) {
        // A PreferenceFragment shows its preferences in the ListView android.R.id.list, and its
        // adapter's items are the Preference objects. A row is therefore matched by its key, and
        // items that are not Preferences are skipped.
        ListView list = fragment(page).getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
                // The row's view, position and id go to the list's item click listener, as a tap
                // would, and the search stops at the first match.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }
}

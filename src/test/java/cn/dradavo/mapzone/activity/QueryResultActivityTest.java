package cn.dradavo.mapzone.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.MapzoneConfigs;
import com.draderio.mapzone.ZdbProject;
import com.draderio.mapzone.ZdbTestSupport;
import com.draderio.mapzone.data.core.DataManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.MainScreen;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.groupingstatistics.GroupingStatisticsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.dradavo.mapzone.ViewTree.findList;
import static com.draderio.mapzone.ZdbProject.plot;

/**
 * The result screen of an advanced query (table name and SQL filter as AdvancedQueryFragment passes
 * them): it lists the matching rows, keeps the query for the main screen's back key, and its
 * "分组统计" hands the query on to the statistics; a row's 定位 shows it in the main screen's query
 * bar.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryResultActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // the project stays open in the data layer after the screen; the next opener would close it
        DataManager.getInstance().close();
        MapzoneConfigs.forget();
    }

    @Test
    public void listsTheRowsOfTheQueryAndHandsItOn() throws Exception {
        ZdbTestSupport.open(ZdbProject.create(tmp.getRoot()));
        plot("甲", "12.5", "03");
        plot("乙", "40", "03");
        plot("丙", "7", "01");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryResultActivity.class)
                .putExtra("tableName", ZdbProject.TABLE).putExtra("filter", "DL = '03'");
        QueryResultActivity activity = Robolectric.buildActivity(QueryResultActivity.class, intent).setup().get();
        ListView rows = rows(activity);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(ZdbProject.TABLE, MapzoneConfig.getInstance().getString(QueryResultActivity.CONFIG_KEY_TABLE_NAME));
        assertEquals("DL = '03'", MapzoneConfig.getInstance().getString(QueryResultActivity.CONFIG_KEY_FILTER));
        assertEquals(QueryActivity.QUERY_STATUS_QUERY_RESULT, MapzoneConfig.getInstance().getIntValue(QueryActivity.QUERY_STATUS, 0));

        activity.getMenuView("分组统计").performClick();
        Intent statistics = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupingStatisticsActivity.class.getName(), statistics.getComponent().getClassName());
        assertEquals(ZdbProject.TABLE, statistics.getStringExtra(GroupingStatisticsActivity.INTENT_KEY_TALENAME));
        assertEquals("(DL = '03')", statistics.getStringExtra("QUERYFILTERSQL"));
    }

    @Test
    public void aRowLocatedOnTheMapLeavesAScreenTheSystemCanRecreate() throws Exception {
        ActivityController<MZAppMainActivity> main = MainScreen.screen();
        MainScreen.openProject(main.get());
        MainScreen.drawPolygon(main.get());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryResultActivity.class)
                .putExtra("tableName", "XB").putExtra("filter", "");
        QueryResultActivity activity = Robolectric.buildActivity(QueryResultActivity.class, intent).setup().get();
        ListView rows = rows(activity);
        // the row's 定位 shows it in the main screen's query bar
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_location_query_list_item).performClick();
        MainScreen.idle();
        assertTrue(main.get().findViewById(R.id.tv_table_name_query_item_fragment).isShown());
        main.recreate();
        MainScreen.idle();
        assertTrue(main.get().findViewById(R.id.fl_menu_main_activity).isShown());
    }

    /** The result list, once the rows of the query are in. */
    private static ListView rows(QueryResultActivity activity) throws InterruptedException {
        ListView rows = null;
        for (int i = 0; i < 300 && (rows == null || rows.getAdapter() == null || rows.getAdapter().getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
            rows = findList(activity.findViewById(R.id.fragment_query_result_activity));
        }
        return rows;
    }
}

/*
 * Drives the grouping statistics screen and its field setting screen together. pickField taps a
 * field box, opens the setting screen from the intent it started, selects a field by its alias and
 * confirms. The activity is then paused and resumed so the pick shows. The first test filters four
 * plots to those under 100 in area and sums the area per land class. The second checks that a
 * picked field survives a recreate. The data layer and MapzoneConfigs are process-wide, so
 * tearDown closes and clears both.
 */
package cn.dradavo.mapzone.groupingstatistics;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.dradavo.mapzone.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.dradavo.mapzone.ViewTree.texts;
import static com.draderio.mapzone.ZdbProject.plot;

/**
 * Grouping statistics as the query result's "统计" button opens them (table name, the query's SQL
 * filter and its condition text): the user picks 地类 as grouping field and 面积 as statistics
 * field on the setting screen, presses 统计 and reads the sums per land class.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupingStatisticsActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // the project stays open in the data layer after the screen; the next opener would close it
        DataManager.getInstance().close();
        // Clears the cached configuration, so the next test reads its own project's settings.
        MapzoneConfigs.forget();
    }

    @Test
    public void sumsAreaPerLandClassOfTheQueriedRows() throws Exception {
        ZdbTestSupport.open(ZdbProject.create(tmp.getRoot()));
        // Each plot is name, area and land class code. With MJ < 100 the rows kept are 甲 and 乙 in
        // class 03, summing 12.5 + 40 = 52.5, and 丙 in class 01 with 7; 丁 with 300 is left out.
        plot("甲", "12.5", "03");
        plot("乙", "40", "03");
        plot("丙", "7", "01");
        plot("丁", "300", "01");

        Intent intent = new Intent();
        intent.putExtra("grouping_statistics_table_name", ZdbProject.TABLE);
        // The SQL filter selects the rows; the filter text is what the screen shows.
        intent.putExtra("QUERYFILTERSQL", "MJ < 100");
        intent.putExtra("QUERYFILTERSTR", "MJ:-100");
        ActivityController<GroupingStatisticsActivity> controller =
                Robolectric.buildActivity(GroupingStatisticsActivity.class, intent).setup();
        GroupingStatisticsActivity activity = controller.get();
        // The text "MJ:-100" is shown with the field's alias, as "面积 : -100".
        assertEquals("面积 : -100", ((TextView) activity.findViewById(R.id.tv_statistics_field_grouping_filter)).getText().toString());

        pickField(activity, R.id.tv_grouping_field_grouping_statistics, "地类");
        // Pause and resume mimic coming back from the setting screen; the picked field shows after
        // resume.
        controller.pause().resume();
        pickField(activity, R.id.tv_statistics_field_grouping_statistics, "面积");
        controller.pause().resume();
        assertEquals("地类", ((TextView) activity.findViewById(R.id.tv_grouping_field_grouping_statistics)).getText().toString());
        assertEquals("面积", ((TextView) activity.findViewById(R.id.tv_statistics_field_grouping_statistics)).getText().toString());

        activity.getMenuView("统计").performClick();
        ListView list = activity.findViewById(R.id.lv_grouping_statistics_activity);
        // The sums are computed off the main thread, so the test polls up to 300 times, about 30
        // ms each, until rows appear.
        for (int i = 0; i < 300 && list.getAdapter().getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        ListAdapter adapter = list.getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.append(texts(adapter.getView(i, null, list))).append('|');
        }
        assertTrue(shown.toString(), shown.toString().contains("7"));
        assertTrue(shown.toString(), shown.toString().contains("52.5"));
        // 300 must be absent, because 丁 fails the MJ < 100 filter.
        assertTrue(shown.toString(), !shown.toString().contains("300"));
    }

    /** A screen rotation after 地类 is picked as grouping field keeps it picked. */
    @Test
    public void keepsThePickedFieldWhenTheScreenIsRecreated() throws Exception {
        ZdbTestSupport.open(ZdbProject.create(tmp.getRoot()));
        Intent intent = new Intent();
        intent.putExtra("grouping_statistics_table_name", ZdbProject.TABLE);
        ActivityController<GroupingStatisticsActivity> controller =
                Robolectric.buildActivity(GroupingStatisticsActivity.class, intent).setup();
        pickField(controller.get(), R.id.tv_grouping_field_grouping_statistics, "地类");
        controller.pause().resume();

        // Recreating runs the saved-state path, as a screen rotation does.
        controller.recreate();
        assertEquals("地类", ((TextView) controller.get().findViewById(R.id.tv_grouping_field_grouping_statistics)).getText().toString());
    }

    /** Taps a field box, picks the field by its name on the setting screen and confirms. */
    private static void pickField(GroupingStatisticsActivity activity, int box, String alias) {
        activity.findViewById(box).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        GroupingStatisticsSettingActivity setting =
                Robolectric.buildActivity(GroupingStatisticsSettingActivity.class, next).setup().get();
        ListView fields = setting.findViewById(R.id.lv_field_list_grouping_statistics_setting);
        // -1 marks that nothing was found; if several rows match, the last one wins.
        int position = -1;
        for (int i = 0; i < fields.getAdapter().getCount(); i++) {
            if (texts(fields.getAdapter().getView(i, null, fields)).contains(alias)) {
                position = i;
            }
        }
        assertTrue("field " + alias, position >= 0);
        // Selects the row as a user tap would, passing the row's view and position.
        fields.performItemClick(fields.getAdapter().getView(position, null, fields), position, 0);
        setting.getMenuView("确定").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The 确定 button must close the setting screen, returning the pick to the screen that
        // opened it.
        assertTrue(setting.isFinishing());
    }
}

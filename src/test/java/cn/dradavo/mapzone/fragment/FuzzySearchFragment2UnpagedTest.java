/*
 * Runs the same search as FuzzySearchFragment2Test, but the settings give no page size. One
 * feature named 东山一号小班 must still be listed when 一号 is typed. This shows that a missing page size
 * still produces results.
 */
package cn.dradavo.mapzone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.MainScreen;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.service.LocationService;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/**
 * The main screen's 搜索 on XB with no page size in the advanced settings (a class of its own: one
 * project a JVM): the whole result is listed at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class})
public class FuzzySearchFragment2UnpagedTest {

    @After
    public void tearDown() {
        // Drops the location service connection, so the next test's main screen binds afresh.
        LocationService.setmConnection(null);
        MainScreen.close();
    }

    @Test
    public void findsAFeatureWhenNoPageSizeIsSet() throws Exception {
        MZAppMainActivity main = MainScreen.start();
        MainScreen.advancedSettings("{\"version\":0,\"工程配置\":{\"可模糊查询表\":\"XB\"},\"图层\":[{\"表名称\":\"XB\","
                + "\"表别名\":\"小班\",\"模糊查询设置\":{\"结果显示语句\":\"#mc#\",\"被查询字段\":\"MC\"}}]}");
        MainScreen.openProject(main);
        MainScreen.drawPolygon(main);
        // The drawn polygon is the only XB row.
        DataRow feature = DataManager.getInstance().getTable("XB").Query("*", "").get(0);
        feature.setValue("MC", "东山一号小班");
        assertTrue(feature.save());

        main.findViewById(R.id.fuzzy_search_bt).performClick();
        MainScreen.idle();
        EditText input = main.findViewById(R.id.query_dic_select_et);
        input.setText("一号");
        MainScreen.idle();
        ListView results = main.findViewById(R.id.query_dictionary_select_lv);
        // One match is listed even though no page size is configured.
        assertEquals(1, results.getAdapter().getCount());
    }
}

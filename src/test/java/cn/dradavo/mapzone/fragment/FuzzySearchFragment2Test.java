/*
 * Sets up advanced settings that make XB searchable by MC, with the hint 小班名称 and pages of 10. It
 * draws one polygon, names it 东山一号小班 and then searches the main screen. Typing 一号 lists exactly
 * that feature, shown through its "#mc#" template. Typing 二号, which no name contains, empties the
 * list.
 */
package cn.dradavo.mapzone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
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
import cn.dradavo.mapzone.ViewTree;
import cn.dradavo.mapzone.service.LocationService;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/**
 * The main screen's 搜索 on a project whose advanced settings name XB for fuzzy search (its field MC,
 * shown as "#mc#"): a part of a feature's name finds it; a text no feature holds finds none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class})
public class FuzzySearchFragment2Test {

    @After
    public void tearDown() {
        // Drops the location service connection, so the next test's main screen binds afresh.
        LocationService.setmConnection(null);
        MainScreen.close();
    }

    @Test
    public void findsAFeatureByPartOfItsName() throws Exception {
        MZAppMainActivity main = MainScreen.start();
        MainScreen.advancedSettings("{\"version\":0,\"工程配置\":{\"可模糊查询表\":\"XB\",\"模糊查询框提示文字\":\"小班名称\","
                + "\"模糊查询分页时每页中包含的数量\":\"10\"},\"图层\":[{\"表名称\":\"XB\",\"表别名\":\"小班\","
                + "\"模糊查询设置\":{\"结果显示语句\":\"#mc#\",\"被查询字段\":\"MC\"}}]}");
        MainScreen.openProject(main);
        MainScreen.drawPolygon(main);
        // The freshly drawn polygon is the only XB row, so the first queried row is that polygon.
        DataRow feature = DataManager.getInstance().getTable("XB").Query("*", "").get(0);
        feature.setValue("MC", "东山一号小班");
        assertTrue(feature.save());

        View search = main.findViewById(R.id.fuzzy_search_bt);
        // The search button appears only because the settings name a searchable table.
        assertTrue(search.isShown());
        search.performClick();
        MainScreen.idle();
        EditText input = main.findViewById(R.id.query_dic_select_et);
        assertEquals("小班名称", input.getHint().toString());
        ListView results = main.findViewById(R.id.query_dictionary_select_lv);
        // The idle after each text change lets the search finish before the count is read.
        input.setText("一号");
        MainScreen.idle();
        assertEquals(1, results.getAdapter().getCount());
        // The row's texts are trimmed because the shown line may carry spacing around the name.
        assertEquals("东山一号小班", ViewTree.texts(results.getAdapter().getView(0, null, results)).trim());
        input.setText("二号");
        MainScreen.idle();
        assertEquals(0, results.getAdapter().getCount());
    }
}

/*
 * Configures fuzzy search over XB and then ZD in pages of 2. It adds a ZD layer with an MC field
 * to the opened project and saves three rows per table whose names all contain 东山. It then
 * searches 东山 and scrolls to the last listed row five times. Three pages of two are enough for the
 * six matches, so the extra scrolls must add nothing: the count has to stay at exactly 6, with no
 * row lost or listed twice.
 */
package cn.dradavo.mapzone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.StructField;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.MainScreen;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.service.LocationService;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTLayer;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/**
 * The main screen's 搜索 over two layers, XB then ZD, in pages of 2 (a class of its own: one project
 * a JVM): scrolled to its end, the list goes on with the rows of ZD not yet listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class})
public class FuzzySearchFragment2PagingTest {

    @After
    public void tearDown() {
        // Drops the location service connection, so the next test's main screen binds afresh.
        LocationService.setmConnection(null);
        MainScreen.close();
    }

    @Test
    public void pagingListsEveryMatchOfTheSecondLayer() throws Exception {
        MZAppMainActivity main = MainScreen.start();
        MainScreen.advancedSettings("{\"version\":0,\"工程配置\":{\"可模糊查询表\":\"XB,ZD\","
                + "\"模糊查询分页时每页中包含的数量\":\"2\"},\"图层\":["
                + "{\"表名称\":\"XB\",\"表别名\":\"小班\",\"模糊查询设置\":{\"结果显示语句\":\"#mc#\",\"被查询字段\":\"MC\"}},"
                + "{\"表名称\":\"ZD\",\"表别名\":\"宗地\",\"模糊查询设置\":{\"结果显示语句\":\"#mc#\",\"被查询字段\":\"MC\"}}]}");
        // A polygon layer on SRID 4526 with an MC field of at most 50 characters, the field the
        // search settings name.
        DTLayer zd = new DTLayer("ZD", "宗地", CoordinateSystem.create(4526), GeometryType.GeometryTypePolygon);
        StructField name = new StructField("MC", "名称", DataTypes.DBFieldType.DB_FIELDTYPE_STRING);
        name.iMaxLen = 50;
        zd.getFields().add(name);
        // The ZD layer is passed in so it exists when the project opens.
        MainScreen.openProject(main, zd);
        for (String table : new String[]{"XB", "ZD"}) {
            for (int i = 1; i <= 3; i++) {
                DataRow row = new DataRow(table);
                // Names such as XB东山1 and ZD东山3; each of them contains the search text.
                row.setValue("MC", table + "东山" + i);
                assertTrue(row.save());
            }
        }

        main.findViewById(R.id.fuzzy_search_bt).performClick();
        MainScreen.idle();
        EditText input = main.findViewById(R.id.query_dic_select_et);
        ListView results = main.findViewById(R.id.query_dictionary_select_lv);
        input.setText("东山");
        MainScreen.idle();
        // Each pass selects the last row; the idle after it lets the next page load.
        for (int i = 0; i < 5; i++) {
            // scrolled to the last row listed, which loads the next page
            results.setSelection(results.getAdapter().getCount() - 1);
            MainScreen.idle();
        }
        assertEquals(6, results.getAdapter().getCount());
    }
}

package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dradavo.mapzone.MainMenu;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.groupingstatistics.GroupingStatisticsActivity;

/**
 * 图层属性's tools, as the function list shows them: 字段, 标注, 分类符号 and 高级设置 in one row of the
 * grid, each with its label and in sight; each opens its screen for the layer. The title bar's more
 * menu offers 分组统计 of the layer's table.
 */
@RunWith(RobolectricTestRunner.class)
public class LayerSettingToolsTest {

    @After
    public void tearDown() {
        OpenedProject.close();
    }

    @Test
    public void toolsShowLabelledAndOpenTheirScreensAndTheMenuOpensGroupingStatistics() throws Exception {
        OpenedProject.openProject();
        LayerSettingActivity screen = OpenedProject.layerMenu("Plots", "图层属性", LayerSettingActivity.class).get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView tools = screen.findViewById(R.id.gv_tool_layer_setting);
        String[] names = {"字段", "标注", "分类符号", "高级设置"};
        Class<?>[] opens = {LayerFieldActivity.class, FeatureLayerLabelActivity.class,
                FeatureLayerRendererActivity.class, FeatureLayerAdvancedSetting_new.class};
        assertEquals("all tools laid out", names.length, tools.getChildCount());
        for (int i = 0; i < names.length; i++) {
            TextView tool = (TextView) tools.getChildAt(i);
            assertEquals(names[i], tool.getText().toString());
            // the whole tool (icon and label) lies within the grid
            assertTrue(names[i] + " cut: " + tool.getBottom() + " > " + tools.getHeight(),
                    tool.getHeight() > 0 && tool.getBottom() <= tools.getHeight());
            tool.performClick();
            Intent started = MainMenu.next(screen);
            assertEquals(names[i], opens[i].getName(), started.getComponent().getClassName());
            assertEquals("Plots", started.getStringExtra("FeatureLayerName"));
        }

        View more = screen.findViewById(R.id.menu_bar_activity_base);
        ((android.view.ViewGroup) more).getChildAt(0).performClick();
        CreateLayerActivityTest.clickPopupItem("分组统计");
        Intent statistics = MainMenu.next(screen);
        assertEquals(GroupingStatisticsActivity.class.getName(), statistics.getComponent().getClassName());
        assertEquals("PLOT", statistics.getStringExtra(GroupingStatisticsActivity.INTENT_KEY_TALENAME));
    }
}

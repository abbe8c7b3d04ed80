package cn.dradavo.mapzone;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.device.ShadowLegacyGpsStatusLocationManager;

/**
 * Deleting the selected polygon (the function list shows the controls): the select bar's 删除 and
 * the select tool's 更多 → 删除 list it; its row's 删除 and the question's 确定 take it out of the
 * layer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class})
public class MapDeleteTest {

    @After
    public void closeProject() {
        MainScreen.close();
    }

    @Test
    public void theDeleteButtonsDeleteTheSelectedPolygon() throws Exception {
        MZAppMainActivity main = MainScreen.start();
        File zdb = MainScreen.openProject(main);
        MainScreen.drawPolygon(main);
        MainScreen.drawPolygon(main, 0, 200);
        assertEquals(2, MenuUndoRedoTest.features(zdb));

        main.findViewById(R.id.btn_delete_main_activity).performClick();
        MainScreen.idle();
        deleteTheListed();
        assertEquals(1, MenuUndoRedoTest.features(zdb));

        MainScreen.tap(main.getMapControl(), main.getMapControl().getWidth() / 2f, main.getMapControl().getHeight() / 2f);
        MainScreen.find(main.findViewById(R.id.main_bottom_uni_tool_fragment), "更多").performClick();
        MainScreen.idle();
        MainMenu.click((GridView) MainMenu.shown(R.id.select_tools_view_gridview), "删除");
        deleteTheListed();
        assertEquals(0, MenuUndoRedoTest.features(zdb));
    }

    /** The delete list's row, its 删除 and the question's 确定. */
    private static void deleteTheListed() {
        ListView list = MainMenu.shown(R.id.lv_custom_popup_merge);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MainScreen.idle();
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.editpop_item_select).performClick();
        MainScreen.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        MainScreen.idle();
    }
}

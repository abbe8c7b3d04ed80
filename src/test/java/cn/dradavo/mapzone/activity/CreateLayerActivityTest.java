/*
 * Drives the layer manager's menu through the create-layer screen and the field screen under
 * Robolectric, then checks the result in three places: a row in the manager's list, a feature
 * layer on the map, and the project's .zdb, which must have the table's columns and its field
 * registry. OpenedProject supplies the open project and the activities each screen starts, and
 * tearDown closes it. The two static helpers click by visible text: clickPopupItem in the latest
 * popup window's list, clickButtonWithText on the one matching view in an activity's window. The
 * create screen is paused while the field screen is in front and resumed once that screen
 * finishes.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.dradavo.mapzone.ViewTree.findList;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calvira.dradavo.utils.MapzoneConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

/**
 * Adding a layer: in the layer manager (the main screen's 图层 panel, 高级管理) the menu's 创建图层;
 * the user names a line layer, adds its fields on the field screen and confirms; the project's
 * .zdb gets the layer's table with its fields and their registry, and the map shows the layer.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateLayerActivityTest {

    @After
    public void tearDown() {
        // JUnit runs this after each test, a failed one too, so the next test does not find this
        // project still open.
        OpenedProject.close();
    }

    @Test
    public void createsALineLayerWithItsFieldsInTheProject() throws Exception {
        OpenedProject.openProject();
        // The config path is the open project's database, so the checks at the end read the same
        // file the screens write to.
        String zdbPath = MapzoneConfig.getInstance().getString("ZDBPATH");

        LayerManagerActivity manager = OpenedProject.layerManager().get();
        ViewGroup menuBar = manager.findViewById(R.id.menu_bar_activity_base);
        // The first child of the menu bar opens the menu popup. clickPopupItem reads the latest
        // popup window, so this click must come first.
        menuBar.getChildAt(0).performClick();
        clickPopupItem("创建图层");

        // The activity the manager started is taken with its controller, because the test has to
        // pause and resume this screen around the field screen.
        ActivityController<CreateLayerActivity> create = OpenedProject.followController(manager, CreateLayerActivity.class);
        CreateLayerActivity screen = create.get();
        ((EditText) screen.findViewById(R.id.templayeredit_layername)).setText("ROAD");
        ((EditText) screen.findViewById(R.id.templayeredit_layeralias)).setText("道路");
        screen.findViewById(R.id.templayeredit_layertype_line).performClick();

        // the field screen: a text field saved with 保存并继续添加, then a decimal field with 确定
        create.pause();
        // The create screen is paused just above, as it would be when the field screen comes in
        // front.
        clickButtonWithText(screen, "添加字段");
        StructFieldActivity field = OpenedProject.follow(screen, StructFieldActivity.class);
        ((EditText) field.findViewById(R.id.templayer_feildname)).setText("RNAME");
        ((EditText) field.findViewById(R.id.templayer_feildalias)).setText("路名");
        // Saving this way keeps the field screen open, so WIDTH is typed into the same screen
        // after RNAME.
        field.findViewById(R.id.templayer_feild_add).performClick();
        assertEquals("增加字段成功", ShadowToast.getTextOfLatestToast());
        ((EditText) field.findViewById(R.id.templayer_feildname)).setText("WIDTH");
        ((EditText) field.findViewById(R.id.templayer_feildalias)).setText("路宽");
        // The type button opens a popup, and its 双精度型 item makes WIDTH a decimal field. RNAME
        // keeps the type it started with.
        field.findViewById(R.id.templayer_feildtype).performClick();
        clickPopupItem("双精度型");
        field.getMenuView("确定").performClick();
        assertTrue(field.isFinishing());
        create.resume();
        // Two rows, one for RNAME and one for WIDTH, after the create screen is resumed.
        assertEquals(2, ((ListView) screen.findViewById(R.id.templayeredit_lv)).getAdapter().getCount());

        screen.getMenuView("确定").performClick();
        assertTrue(screen.isFinishing());
        // back in the layer manager, its list shows the new layer at once
        shadowOf(manager).receiveResult(create.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ListView rows = manager.findViewById(R.id.layer_drag_listview);
        java.util.ArrayList<View> named = new java.util.ArrayList<>();
        // Each row view is built and searched for the alias 道路, and exactly one match is expected
        // across the list.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            rows.getAdapter().getView(i, null, rows).findViewsWithText(named, "道路", View.FIND_VIEWS_WITH_TEXT);
        }
        assertEquals("the layer manager lists the new layer", 1, named.size());

        FeatureLayer layer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayerByTableName("ROAD");
        assertNotNull("the map shows the new layer", layer);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdbPath, null, SQLiteDatabase.OPEN_READONLY);
        try {
            Map<String, String> columns = new HashMap<>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(ROAD)", null)) {
                while (c.moveToNext()) {
                    columns.put(c.getString(1).toUpperCase(), c.getString(2).toUpperCase());
                }
            }
            assertTrue(columns.toString(), columns.containsKey("RNAME"));
            assertTrue(columns.toString(), columns.containsKey("WIDTH"));
            Map<String, String> registered = new HashMap<>();
            // FL_SYS_DATAREG gives the table id for the name ROAD, and FL_SYS_TABLEMETADATA holds
            // that table's fields with their aliases.
            try (Cursor c = db.rawQuery("SELECT S_FIELDNAME, S_FIELDALIASNAME FROM FL_SYS_TABLEMETADATA WHERE S_TABLEID IN "
                    + "(SELECT S_TABLEID FROM FL_SYS_DATAREG WHERE S_TABLENAME=?)", new String[]{"ROAD"})) {
                while (c.moveToNext()) {
                    registered.put(c.getString(0).toUpperCase(), c.getString(1));
                }
            }
            assertEquals(registered.toString(), "路名", registered.get("RNAME"));
            assertEquals(registered.toString(), "路宽", registered.get("WIDTH"));
        } finally {
            db.close();
        }
    }

    /**
     * Clicks the first row of the latest popup's list that has a view whose text contains the
     * given string, ignoring case. If no row matches, it throws an AssertionError.
     */
    public static void clickPopupItem(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("a menu is shown", popup);
        ListView items = findList(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View row = items.getAdapter().getView(i, null, items);
            java.util.ArrayList<View> texts = new java.util.ArrayList<>();
            row.findViewsWithText(texts, text, View.FIND_VIEWS_WITH_TEXT);
            if (!texts.isEmpty()) {
                // The row's position is passed as both the position and the id.
                items.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /**
     * Fails unless exactly one view in the window holds the text, so a label that appears twice
     * cannot click the wrong view.
     */
    private static void clickButtonWithText(android.app.Activity screen, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
    }
}

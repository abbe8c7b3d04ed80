/*
 * Creates a preset through the preset screen, points table XB's first auto-fill rule at it, and
 * checks that a drawn polygon gets the preset's value. The screens share state only through two
 * singletons: the environment variable manager in MapzoneConfig and XB's structure info in
 * DataManager. Order matters: the preset must be stored before the rule screen opens, because that
 * screen's spinner must list it, and the rule must be saved before the polygon is drawn. The pick
 * helper selects spinner entries by their text.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.calvira.dradavo.bean.EnvironmentVariables;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.bean.AutoFillFieldValueBean;
import com.draderio.mapzone.data.bean.FieldAutoFillConst;
import com.draderio.mapzone.data.bean.FieldAutoFillEnvironmentVar;
import com.draderio.mapzone.data.core.DataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.MainMenu;
import cn.dradavo.mapzone.MainScreen;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.ViewTree;
import cn.dradavo.mapzone.service.LocationService;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/**
 * 菜单 → 预设值 keeps a value typed for a new preset (the user leaves at once); 小班's 属性自动填写 rule
 * for 名称, switched from 固定值 to 预设值 with that preset, fills it into a polygon drawn then; switched to
 * another preset, the rule asks to be saved when the user leaves with the back key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class})
public class EnvironmentActivityTest {

    // Runs after the test, pass or fail, so the static connection and the opened main screen don't
    // carry into later tests.
    @After
    public void tearDown() {
        LocationService.setmConnection(null);
        MainScreen.close();
    }

    @Test
    public void aPresetFillsTheFieldItsAutoFillNames() throws Exception {
        MZAppMainActivity main = MainScreen.start();
        File zdb = MainScreen.openProject(main);

        // The menu's item yields the Intent it would start; the test checks its target class and
        // then builds that activity itself.
        Intent toPresets = MainMenu.pick(main, "预设值");
        assertEquals(EnvironmentActivity.class.getName(), toPresets.getComponent().getClassName());
        ActivityController<EnvironmentActivity> presets = Robolectric.buildActivity(EnvironmentActivity.class, toPresets).setup();
        presets.get().getMenuView("添加").performClick();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_var_name_environment_add_dialog)).setText("调查员");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainScreen.idle();
        // Takes the first EditText in the form, assuming it is the value field of the preset just
        // added.
        EditText value = ViewTree.first(presets.get().findViewById(R.id.form_view_environment_variables_activity), EditText.class);
        // No save button is pressed: the value must survive the pause, stop and destroy that
        // follow, which the next assertion reads back from the config singleton.
        value.requestFocus();
        value.setText("张三");
        presets.pause().stop().destroy();
        assertEquals("张三", MapzoneConfig.getInstance().getEnvironmentVarManager().getValue("调查员"));

        // 属性自动填写 (小班): its rule for 名称 (a fixed value, as the project brings it) is switched to 预设值 调查员
        DataManager.getInstance().getTable("XB").getStructInfo().addAutoFillFieldValue(
                new AutoFillFieldValueBean("MC", 2, new FieldAutoFillConst(FieldAutoFillConst.CONST_TYPE_NORMAL, "无名")));
        ActivityController<AttributeAutoFillActivity> autoFills = Robolectric.buildActivity(AttributeAutoFillActivity.class,
                new Intent().putExtra("layerName", "小班").putExtra("TableName", "XB")).setup();
        ListView rules = autoFills.get().findViewById(R.id.lv_attribute_auto_fill_activity);
        // Row 0 is expected to be the MC rule added just above. getView with a null convertView
        // makes a fresh row, so the click works even if the list was never laid out.
        rules.performItemClick(rules.getAdapter().getView(0, null, rules), 0, 0);
        // Robolectric records started intents instead of launching them, so the test builds the
        // rule screen from the recorded one. The same happens when the rule is reopened further
        // down.
        Intent toAutoFill = shadowOf(autoFills.get()).getNextStartedActivity();
        AutoFillFieldValueActivity autoFill = Robolectric.buildActivity(AutoFillFieldValueActivity.class, toAutoFill).setup().get();
        // The fill type is switched before the preset is picked, the order a user follows on this
        // screen.
        pick(autoFill.findViewById(R.id.sp_fill_type_auto_fill_field), "预设值");
        pick(autoFill.findViewById(R.id.sp_select_field_name_environment_variable), "调查员");
        autoFill.getMenuView("确定").performClick();
        assertEquals(true, autoFill.isFinishing());

        MainScreen.drawPolygon(main);
        // Reads the project's .zdb file directly and read-only, so the check sees what was written
        // to disk. The first row of XB is taken to be the new polygon.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT mc FROM XB", null)) {
            c.moveToFirst();
            assertEquals("张三", c.getString(0));
        } finally {
            db.close();
        }

        // the rule, opened again and switched to another preset, asks to be saved on leaving with the back key
        MapzoneConfig.getInstance().getEnvironmentVarManager().addEnvironmentVar(new EnvironmentVariables(0, "单位", "林场"));
        rules.performItemClick(rules.getAdapter().getView(0, null, rules), 0, 0);
        autoFill = Robolectric.buildActivity(AutoFillFieldValueActivity.class, shadowOf(autoFills.get()).getNextStartedActivity()).setup().get();
        pick(autoFill.findViewById(R.id.sp_select_field_name_environment_variable), "单位");
        // With an unsaved change, back is expected to raise a confirm dialog instead of closing
        // the screen. Idling lets that dialog appear.
        autoFill.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MainScreen.idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask != null && ViewTree.texts(ask.getWindow().getDecorView()).contains("是否保存当前修改的内容"));
        // Confirming saves and closes. Rule 0 should then name 单位, which the last assertion reads.
        ask.findViewById(R.id.dialog_sure).performClick();
        assertTrue(autoFill.isFinishing());
        AutoFillFieldValueBean rule = DataManager.getInstance().getTable("XB").getStructInfo().getAutoFillFieldValues().get(0);
        assertEquals("单位", ((FieldAutoFillEnvironmentVar) rule.getAutoFillContent()).getFieldName());
    }

    // Compares each adapter item's toString with the wanted text and selects the first match. For
    // example, if 预设值 sits at position 1, setSelection(1) is called. It then idles so the
    // selection listener can run. If no item matches, it throws an AssertionError naming the item
    // and the spinner.
    private static void pick(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                MainScreen.idle();
                return;
            }
        }
        throw new AssertionError("no " + item + " in " + spinner);
    }
}

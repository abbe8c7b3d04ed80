package cn.dradavo.mapzone.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvira.dradavo.bean.Const;
import com.calvira.dradavo.utils.MapzoneConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.MainMenu;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.config.APPConfigReflection;
import cn.dradavo.mapzone.bean.GPSCoordinateParameterBean;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.EllipsoidTransParamType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Coordinate settings. GNSS parameters (菜单 → 我的 → GNSS参数 on the map screen): the user adds a
 * five-parameter shift from Beijing 1954 to WGS84; it is kept in the settings, listed as the pair's
 * active set, and from then on a GNSS position (WGS84) is put into Beijing 1954 with that shift. The
 * map screen's coordinate bar shows what its settings (a tap on the bar) tick.
 */
@RunWith(RobolectricTestRunner.class)
public class CoordinateParameterActivityTest {

    @After
    public void forgetShift() {
        OpenedProject.close();
        // registered transformers are kept in a static map of the app's class
        CoordinateSystem.registTransformer(CoordinateSystem.createWGS84(), CoordinateSystem.createBeijing1954(),
                EllipsoidTransParamType.EllipsoidTransNull, null);
    }

    @Test
    public void addedShiftIsKeptListedAndAppliedToGnssPositions() throws Exception {
        double[] plain = {114.30, 30.50};
        CoordinateSystem.projectPoint(CoordinateSystem.createWGS84(), CoordinateSystem.createBeijing1954(), plain);

        // 菜单 → 我的 → GNSS参数 (the function list, as the start screen loads it)
        OpenedProject.startMainScreen();
        assertTrue(new APPConfigReflection(RuntimeEnvironment.getApplication()).reflectionConfig());
        ActivityController<MoreSettingsActivity> my = MainMenu.my(OpenedProject.mainScreen());
        Intent toParameters = MainMenu.tool(my.get(), "GNSS参数");
        assertEquals(CoordinateParameterActivity.class.getName(), toParameters.getComponent().getClassName());
        my.pause().stop();
        CoordinateParameterActivity screen = Robolectric.buildActivity(CoordinateParameterActivity.class, toParameters)
                .setup().get();
        idle();
        assertEquals(View.GONE, screen.findViewById(R.id.wusisettingll).getVisibility());

        // menu: add
        ViewGroup menus = screen.findViewById(R.id.menu_bar_activity_base);
        menus.getChildAt(0).performClick();
        MainMenu.popupList().performItemClick(null, 0, 0);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Spinner pair = dialog.findViewById(R.id.sp_source_coordinate);
        pair.setSelection(2); // 54参数 -> WGS84
        idle();
        ((EditText) dialog.findViewById(R.id.et_name_coordinate)).setText("测区");

        // no shift typed: refused, the dialog stays
        dialog.findViewById(R.id.dialog_sure).performClick();
        idle();
        assertEquals("请输入转换所需的值", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        Thread.sleep(Const.CLICK_WAIT_TIME + 50); // typing takes a while (quicker taps count as a bounce)
        ((EditText) dialog.findViewById(R.id.et_dx)).setText("-15.5");
        ((EditText) dialog.findViewById(R.id.et_dy)).setText("120.3");
        ((EditText) dialog.findViewById(R.id.et_dz)).setText("60.2");
        dialog.findViewById(R.id.dialog_sure).performClick();
        idle();
        assertFalse(dialog.isShowing());

        // kept in the settings, as the active 54 -> WGS84 set
        MapzoneConfig config = MapzoneConfig.getInstance();
        String key = config.getString("54参数");
        GPSCoordinateParameterBean saved = new GPSCoordinateParameterBean(config.getString(key, ""));
        assertEquals("测区", saved.getGpsSettingName());
        assertEquals("4214", saved.getSourceSrid());
        assertEquals("4326", saved.getTargetSrid());
        assertEquals(120.3, saved.getDy(), 1e-9);

        // listed, checked as the active set
        assertEquals(View.VISIBLE, screen.findViewById(R.id.wusisettingll).getVisibility());
        ListView list = screen.findViewById(R.id.lv_coordinate_transformation);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("测区", ((TextView) row.findViewById(R.id.item_mlist_gps_name)).getText().toString());
        assertTrue(((CheckBox) row.findViewById(R.id.gps_mlist_setting_project_show)).isChecked());

        // a GNSS position is now put into Beijing 1954 with the user's shift instead of the
        // system's default one, and back again
        double[] shifted = {114.30, 30.50};
        CoordinateSystem.projectPoint(CoordinateSystem.createWGS84(), CoordinateSystem.createBeijing1954(), shifted);
        double moved = Math.hypot(shifted[0] - plain[0], shifted[1] - plain[1]);
        assertTrue("moved " + moved + " degrees", moved > 1e-4);
        CoordinateSystem.projectPoint(CoordinateSystem.createBeijing1954(), CoordinateSystem.createWGS84(), shifted);
        assertEquals(114.30, shifted[0], 1e-7);
        assertEquals(30.50, shifted[1], 1e-7);

        // a second set: the add dialog asks for the pair again, then keeps the set beside the active one
        menus.getChildAt(0).performClick();
        MainMenu.popupList().performItemClick(null, 0, 0);
        idle();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name_coordinate)).setText("备用");
        ((EditText) dialog.findViewById(R.id.et_dx)).setText("-20");
        ((EditText) dialog.findViewById(R.id.et_dy)).setText("100");
        ((EditText) dialog.findViewById(R.id.et_dz)).setText("50");
        dialog.findViewById(R.id.dialog_sure).performClick();
        idle();
        assertEquals("请选择坐标系！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((Spinner) dialog.findViewById(R.id.sp_source_coordinate)).setSelection(2); // 54参数 -> WGS84
        idle();
        Thread.sleep(Const.CLICK_WAIT_TIME + 50);
        dialog.findViewById(R.id.dialog_sure).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(2, list.getAdapter().getCount());

        // deleting the second set leaves the active one in use
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("备用", ((TextView) second.findViewById(R.id.item_mlist_gps_name)).getText().toString());
        ((ViewGroup) second).getChildAt(2).performClick(); // the row's more button
        MainMenu.click(MainMenu.popupList(), "删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        idle();
        assertEquals(1, list.getAdapter().getCount());
        double[] again = {114.30, 30.50};
        CoordinateSystem.projectPoint(CoordinateSystem.createWGS84(), CoordinateSystem.createBeijing1954(), again);
        assertEquals(moved, Math.hypot(again[0] - plain[0], again[1] - plain[1]), 1e-9);
    }

    @Test
    public void coordinateBarShowsWhatItsSettingsTick() throws Exception {
        MZAppMainActivity main = OpenedProject.openProject();
        main.findViewById(R.id.coordinatesetting).performClick();
        idle();
        AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        CheckBox projection = settings.findViewById(R.id.isshowtouying);
        CheckBox center = settings.findViewById(R.id.isshowcenter);
        assertEquals("投影", projection.getText().toString());
        assertTrue("the bar shows the projected fix at first", projection.isChecked());

        // a row's tap ticks its box
        settings.findViewById(R.id.shadowcoordinatell).performClick();
        settings.findViewById(R.id.centerpointcheckbox).performClick();
        settings.findViewById(R.id.gaocheng).performClick();
        assertFalse(projection.isChecked());
        assertTrue(center.isChecked());
        settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
        idle();

        // without the projection item each fix shows its own values, in place of the last fix's
        Location fix = new Location("gps");
        fix.setLongitude(120.05);
        fix.setLatitude(30.39);
        fix.setAltitude(12.5);
        TextView bar = main.findViewById(R.id.coordinatesetting);
        main.coordinateTopView.locationChanged(fix);
        idle();
        String once = bar.getText().toString();
        assertTrue(once, once.contains("海  拔 : 12.50"));
        main.coordinateTopView.locationChanged(fix);
        idle();
        assertEquals(once, bar.getText().toString());

        TextView screenCenter = main.findViewById(R.id.screencenter);
        assertEquals(View.VISIBLE, screenCenter.getVisibility());
        assertTrue(screenCenter.getText().toString(), screenCenter.getText().toString().matches("中  心 : [0-9.]+,[0-9.]+"));
        // kept for the next start
        String kept = MapzoneConfig.getInstance().getString("TOPCOORDINATESETTING");
        assertTrue(kept, kept.contains("isshowtouying:false") && kept.contains("isshowcenter:true"));
    }

    private static void idle() {
        // a device draws frames meanwhile (spinners report their choice, lists bind their rows)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}

/*
 * Sets the map's centre and scale, then taps a rectangle through MainScreen.tap with the create
 * tool active. With autointodetail on, 完成 starts DetailsActivity, and the test builds that
 * activity from the captured intent to fill the name field through its text panel. The stored plot
 * is read directly from the project's survey.zdb with SQLite. The upload is then fired through
 * onItemClick_Portrait with a hand-built one-row menu, and the copy the data server received is
 * read with the same query.
 */
package com.zallabex.zmnmodule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.mzform.view.CellEditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;

import cn.dradavo.mapzone.MainScreen;
import cn.dradavo.mapzone.activity.DetailsActivity;
import cn.dradavo.mapzone.view.PopupMenuWindow;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import standin.device.DeviceTabHost;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/**
 * 创建 on the patrol main screen, with no event being edited, is the map's create tool: the layer of
 * the user's project is picked, four taps and 完成 draw a polygon, its form names it; 数据上传 sends
 * it to the scheme of the user's data, and the data server holds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class, DeviceTabHost.ShadowDeviceTabHost.class,
        DeviceTabHost.ShadowDeviceTabSpec.class})
public class XHMainActivityCreateTest {
    @Rule
    public PatrolMainScreen screen = new PatrolMainScreen();

    @Test
    public void aDrawnPolygonIsSavedWithItsFormAndUploaded() throws Exception {
        XHMainActivity main = screen.open();
        // Set before the create tool runs. The form start checked below depends on this setting;
        // without it no DetailsActivity intent would be there to read.
        MapzoneConfig.getInstance().putBoolean("autointodetail", true); // 采集后进入属性 (settings)
        MapControl map = main.getMapControl();
        map.setMapCenter(114.3, 30.6);
        map.setMapScale(2000);
        main.findViewById(cn.dradavo.mapzone.R.id.create_feature_main_activity).performClick();
        PatrolMainScreen.idle();
        // The corners form a 120 by 80 pixel box around the map's centre. For example, on a 480 by
        // 800 map, cx=240 and cy=400 give the points (180,360), (300,360), (300,440) and
        // (180,440), clockwise from the top left.
        float cx = map.getWidth() / 2f;
        float cy = map.getHeight() / 2f;
        float[][] corners = {{cx - 60, cy - 40}, {cx + 60, cy - 40}, {cx + 60, cy + 40}, {cx - 60, cy + 40}};
        for (float[] c : corners) {
            MainScreen.tap(map, c[0], c[1]);
        }
        // the create bar lies over the map, the tabs out of its way
        View finish = MainScreen.find(main.getWindow().getDecorView(), "完成");
        // A width above zero means 完成 was laid out, not merely present in the view tree.
        assertTrue(finish.getWidth() > 0);
        assertFalse(main.mTabHost.isShown());
        finish.performClick();
        PatrolMainScreen.idle();

        // The form start is taken from this activity's own shadow queue. Its tableName extra names
        // the layer that received the polygon.
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("plots", form.getStringExtra("tableName"));
        // Built from the captured intent, so the form opens on the feature that was just drawn.
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, form).setup().get();
        PatrolMainScreen.idle();
        MainScreen.find(details.getWindow().getDecorView(), CellEditText.class).performClick();
        PatrolMainScreen.idle();
        Dialog panel = ShadowDialog.getLatestDialog();
        ((EditText) panel.findViewById(cn.dradavo.mapzone.R.id.et_content_text_panel_layout)).setText("东山一号");
        panel.findViewById(cn.dradavo.mapzone.R.id.tv_submit_text_panel_layout).performClick();
        PatrolMainScreen.idle();
        // The local project folder is named after the user's phone and sits under the data path
        // from MapzoneConfig.
        File zdb = new File(MapzoneConfig.getInstance().getMZDataPath(), "xhlayer_" + PatrolMainScreen.PHONE + "/survey.zdb");
        assertEquals("东山一号", name(zdb));

        // 数据上传 (the main screen's menu action)
        ListView menu = new ListView(main);
        // A one-row adapter, and onItemClick_Portrait is called with position 0, so it reads the
        // 数据上传 entry from this list.
        menu.setAdapter(new ArrayAdapter<>(main, android.R.layout.simple_list_item_1, Collections.singletonList(
                new PopupMenuWindow.Menu("数据上传", cn.dradavo.mapzone.R.drawable.ic_data_upload_normal, true))));
        main.onItemClick_Portrait(menu, null, 0, 0);
        // The upload runs in the background. The test idles up to 200 times until the server
        // records an upload for the scheme.
        for (int i = 0; i < 200 && screen.dataServer.uploads(PatrolMainScreen.SCHEME).isEmpty(); i++) {
            PatrolMainScreen.idle();
        }
        assertEquals("东山一号", name(new File(screen.dataServer.project(PatrolMainScreen.SCHEME), "survey.zdb")));
    }

    /** The name of the project's one plot, which has a shape. */
    private static String name(File zdb) {
        // Opens read-only and closes the database in finally, even when an assertion fails. The
        // cursor is closed first by try-with-resources. Exactly one row is required, and its
        // GEOMETRY blob must be non-empty, so a saved form without a shape fails here.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT XMMC, GEOMETRY FROM plots", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertTrue("the drawn shape is stored", c.getBlob(1).length > 0);
            return c.getString(0);
        } finally {
            db.close();
        }
    }
}

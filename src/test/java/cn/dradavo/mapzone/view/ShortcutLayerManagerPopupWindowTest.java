package cn.dradavo.mapzone.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.MainScreen;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.ViewTree;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.service.LocationService;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/** The main screen's 图层 button opens the layers panel with its grid of functions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class})
public class ShortcutLayerManagerPopupWindowTest {

    @After
    public void tearDown() {
        LocationService.setmConnection(null);
        MainScreen.close();
        APPConfiguration.ShortCutLayer.bottomMenus.clear();
    }

    @Test
    public void theLayersButtonOpensThePanelWithItsFunctionGrid() {
        MZAppMainActivity main = MainScreen.start();
        // the location service that the main screen starts (GNSS修正 reads its state)
        Intent location = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(LocationService.class, location).create().startCommand(0, 1);
        // the panel's functions: the app's configuration names 影像下载 and 高级管理, a product adds the others
        APPConfiguration.ShortCutLayer.bottomMenus.addAll(Arrays.asList("一键透明", "GNSS修正", "地图配准"));
        main.findViewById(R.id.kuaijietuceng).performClick();
        MainScreen.idle();
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GridView grid = panel.findViewById(R.id.kuaijietuceg_gva);
        assertTrue(grid.isShown());
        assertEquals("影像下载 高级管理 一键透明 GNSS修正 地图配准 ", ViewTree.texts(grid));
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertNotNull("no icon", ((TextView) grid.getChildAt(i)).getCompoundDrawables()[1]);
        }
        // with no project open, 一键透明 says so
        grid.getChildAt(2).performClick();
        MainScreen.idle();
        String said = ViewTree.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(said, said.contains("当前没有打开工程"));
    }
}

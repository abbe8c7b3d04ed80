/*
 * Drives the layers panel's create entry end to end. MainScreen starts the main screen and opens a
 * project, and the panel's entry must start CreateLayerActivity with that project's zdb path. The
 * test then builds that activity itself from the recorded intent, fills in a line layer and
 * confirms it. It expects a map layer under the typed table name, not the alias.
 */
package cn.dradavo.mapzone.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.MainScreen;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.CreateLayerActivity;
import cn.dradavo.mapzone.service.LocationService;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/** With a project open, the 图层 panel's 创建图层 opens the new-layer screen, whose 确定 adds the layer to the map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class})
public class ShortcutLayerCreateButtonTest {

    @After
    public void tearDown() {
        // State set on LocationService while the main screen ran is cleared, so the next test
        // starts without it.
        LocationService.setmConnection(null);
        MainScreen.close();
    }

    @Test
    public void thePanelsCreateButtonMakesALayer() throws Exception {
        MZAppMainActivity main = MainScreen.start();
        File zdb = MainScreen.openProject(main);
        main.findViewById(R.id.kuaijietuceng).performClick();
        MainScreen.idle();
        View create = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.shortcut_create_layer_ll);
        assertTrue(create.isShown());
        create.performClick();
        // Robolectric only records started activities, so the screen is built at the next step
        // from this same intent, which carries the same extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateLayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(zdb.getPath(), intent.getStringExtra("zdbpath"));

        CreateLayerActivity screen = Robolectric.buildActivity(CreateLayerActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.templayeredit_layername)).setText("ROAD");
        ((EditText) screen.findViewById(R.id.templayeredit_layeralias)).setText("道路");
        screen.findViewById(R.id.templayeredit_layertype_line).performClick();
        screen.getMenuView("确定").performClick();
        // Lets posted main-looper work run before checking that the screen finished and the layer
        // arrived.
        MainScreen.idle();
        assertTrue(screen.isFinishing());
        assertNotNull("the map shows the new layer", main.getMapControl().getGeoMap().getFeatureLayerByTableName("ROAD"));
    }
}

/*
 * Checks 禁止超边界字段 end to end. It opens a project with an extra polygon layer 边界, saves a rectangle
 * into it directly, and then picks that layer for 小班 through the settings page and the list it
 * opens. The table's structure must then name BOUND. Two plots are drawn: the one inside the
 * rectangle is stored, and the one across its lower edge leaves the feature count unchanged and
 * shows the refusal message.
 */
package cn.dradavo.mapzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzRing;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.dradavo.mapzone.activity.FeatureLayerAdvancedSetting_new;
import cn.dradavo.mapzone.activity.ForbidStrideBoundaryActivity;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTLayer;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/**
 * 高级设置's 禁止超边界字段: with a polygon layer 边界 picked for 小班 on the page, a plot drawn with the
 * create button inside the boundary is saved, one drawn across its edge is refused with its reason.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class})
public class ForbidBeyondBoundaryTest {

    @After
    public void closeProject() {
        MainScreen.close();
    }

    @Test
    public void plotAcrossTheBoundaryIsRefusedAndOneInsideSaved() throws Exception {
        MZAppMainActivity main = MainScreen.start();
        // One coordinate system serves for the layer, the ring's and polygon's srid, and the saved
        // geometry.
        CoordinateSystem cs = CoordinateSystem.create(4526);
        // The returned project file is what features() counts plots in later.
        File zdb = MainScreen.openProject(main, new DTLayer("BOUND", "边界", cs, GeometryType.GeometryTypePolygon));
        // the boundary: 300 x 290 pixels about the map's centre
        MapControl map = main.getMapControl();
        float cx = map.getWidth() / 2f;
        float cy = map.getHeight() / 2f;
        mzRing ring = new mzRing();
        // The corners are screen offsets from the map centre, converted to map coordinates. They
        // span x from cx-150 to cx+150 and y from cy-190 to cy+100, so the lower edge lies 100 px
        // below the centre.
        for (float[] c : new float[][]{{cx - 150, cy - 190}, {cx + 150, cy - 190}, {cx + 150, cy + 100}, {cx - 150, cy + 100}}) {
            GeoPoint p = map.getGeoMap().getTransform().screenPoint2MapPoint(c[0], c[1]);
            ring.AddPoint(p.getX(), p.getY());
        }
        // The ring and the polygon both carry the srid.
        ring.setSrid(cs.getSrid());
        mzPolygon polygon = new mzPolygon();
        polygon.setSrid(cs.getSrid());
        polygon.AddRing(ring);
        // ReCalBound runs after the ring is added, so the polygon's bounds cover it.
        polygon.ReCalBound();
        DataRow boundary = new DataRow("BOUND");
        boundary.setGeometry(new GeoPolygon(cs, polygon));
        // The boundary is written straight to BOUND through DataRow, not drawn in the UI.
        assertTrue(boundary.save());

        // 高级设置 of 小班 (as 图层属性's tool opens it): 禁止超边界字段, the layer 边界, 确定
        Intent settings = new Intent(main, FeatureLayerAdvancedSetting_new.class)
                .putExtra("FeatureLayerName", "小班").putExtra("TableName", "XB");
        // The page is opened with the same extras 图层属性 would send: the layer name 小班 and table XB.
        FeatureLayerAdvancedSetting_new page = Robolectric.buildActivity(FeatureLayerAdvancedSetting_new.class, settings)
                .setup().get();
        MainScreen.idle();
        PreferenceFragment fragment = (PreferenceFragment) page.getFragmentManager()
                .findFragmentById(R.id.activity_advanced_setting);
        ListView rows = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = rows.getAdapter();
        // The rows are searched for the preference keyed forbid_stride_boundary, and that row is
        // clicked. The loop does not stop at the first match.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Preference
                    && "forbid_stride_boundary".equals(((Preference) adapter.getItem(i)).getKey())) {
                rows.performItemClick(adapter.getView(i, null, rows), i, adapter.getItemId(i));
            }
        }
        // The click starts ForbidStrideBoundaryActivity. It is built from the intent the page
        // started.
        ForbidStrideBoundaryActivity layers = Robolectric.buildActivity(ForbidStrideBoundaryActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ListView offered = layers.findViewById(R.id.lv_forbid_stride_boundary);
        // 边界 is the only polygon layer offered.
        assertEquals("the other polygon layer, 边界", 1, offered.getAdapter().getCount());
        offered.performItemClick(offered.getAdapter().getView(0, null, offered), 0, 0);
        layers.getMenuView("确定").performClick();
        MainScreen.idle();
        // The choice is persisted as the table name BOUND in XB's structure info.
        assertEquals("BOUND", DataManager.getInstance().getTable("XB").getStructInfo().getForbidSuperBoundary());

        // inside it, then across its lower edge
        MainScreen.drawPolygon(main, 0, -100);
        assertEquals(1, MenuUndoRedoTest.features(zdb));
        MainScreen.drawPolygon(main, 0, 100);
        // The count stays at 1, so the second plot was not stored.
        assertEquals(1, MenuUndoRedoTest.features(zdb));
        // The refusal reason is read from the latest dialog's text.
        String shown = ViewTree.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("创建失败！\n失败原因:新建图形超出边界"));
    }
}

/*
 * Opens the layer manager on a project, switches to the tile-layer tab and picks its second entry.
 * It then checks that, of all the map's tile layers, only that one is visible.
 */
package cn.dradavo.mapzone.activity;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The layer manager's (图层管理) 影像数据 tab lists the map's tile layers; picking one makes it the
 * map's visible base map.
 */
@RunWith(RobolectricTestRunner.class)
public class LayerManagerTileTabTest {

    @After
    public void tearDown() {
        OpenedProject.close();
    }

    @Test
    public void theTileTabPicksTheBaseMap() throws Exception {
        OpenedProject.openProject();
        LayerManagerActivity manager = OpenedProject.layerManager().get();
        manager.findViewById(R.id.tv_tile_Imager).performClick();
        // The tab's content is a fragment, so the looper is pumped before its list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView tiles = (ListView) ((ViewGroup) manager.findViewById(R.id.fragment_realtab_content)).getChildAt(0);
        // More than one entry is needed so that index 1 exists.
        assertTrue("the tab lists tile layers", tiles.getAdapter().getCount() > 1);

        // Clicks the row view built by the adapter rather than using performItemClick.
        tiles.getAdapter().getView(1, null, tiles).performClick();
        ILayer picked = (ILayer) tiles.getAdapter().getItem(1);
        for (ILayer layer : MapzoneApplication.getInstance().getMainMapControl().getTileLayerManager().getLayers()) {
            // For each tile layer, visibility must equal whether its name matches the picked one;
            // the layer name is the failure message.
            assertEquals(layer.getName(), layer.getName().equals(picked.getName()), layer.getLayerVisible());
        }
    }
}

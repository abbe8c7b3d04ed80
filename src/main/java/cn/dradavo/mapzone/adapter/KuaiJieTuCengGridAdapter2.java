/*
 * Fills the shortcut grid with local tile layers, placing every tile layer group first and the
 * single layers after them, and toggles their visibility on the main map when a tile is tapped.
 * Each row's name comes from the group or layer bean, and its checkmark comes from the map's
 * TileLayerManager, looked up by name. A group is represented by its first member layer. After a
 * toggle, the map XML is saved when data is loaded, and the owning popup is asked to refresh,
 * which re-binds the checkmarks.
 */
package cn.dradavo.mapzone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.ParameterCalculationLayout;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.view.ShortcutLayerManagerPopupWindow;
import cn.dradavo.mapzone.wiget.localtile.TileLayerBean;
import cn.dradavo.mapzone.wiget.localtile.TileLayerGroupBean;

import com.draderio.mapzone.data.core.DataManager;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class KuaiJieTuCengGridAdapter2 extends RecyclerView.Adapter<KuaiJieTuCengGridAdapter2.MyViewHolder> {
    private BaseMainActivity mainActivity;
    private ShortcutLayerManagerPopupWindow container;
    private LayoutInflater inflater;

    /**
     * Single layers and groups are held separately; the grid shows the groups first, and the item
     * count is the sum of both lists.
     */
    private ArrayList<TileLayerBean> allTileLayers;
    private ArrayList<TileLayerGroupBean> allTileLayerGroups;
    private List<MzWebTileLayer> layers;

    public KuaiJieTuCengGridAdapter2(BaseMainActivity mainActivity, ShortcutLayerManagerPopupWindow container, ArrayList<TileLayerBean> allTileLayers, ArrayList<TileLayerGroupBean> allTileLayerGroups) {
        this.mainActivity = mainActivity;
        this.container = container;
        this.allTileLayers = allTileLayers;
        this.allTileLayerGroups = allTileLayerGroups;
        inflater = LayoutInflater.from(mainActivity);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(inflater.inflate(
                R.layout.shortcut_basemap_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        // The position is stored on the row as its tag, and the click handler reads it back from
        // there.
        myViewHolder.itemContainer.setTag(position);
        //如果有分组
        ILayer layer = null;
        int isLayerGroup = 0;
        String title = "";
        // Positions below the group count are groups; the rest index allTileLayers after
        // subtracting that count. With 2 groups and 3 layers, position 3 is allTileLayers[1]. With
        // no groups, the position is used directly.
        if (allTileLayerGroups.size() != 0) {
            if (position < allTileLayerGroups.size()) {
                title = allTileLayerGroups.get(position).getName();
                myViewHolder.tv.setText(title);
                // A group's checkmark follows its first member, so a group must hold at least one
                // tile layer or get(0) throws.
                layer = MapzoneApplication.getInstance().getMainMapControl().getTileLayerManager().getLayer(allTileLayerGroups.get(position).getTileLayers().get(0).getName());
                isLayerGroup = 1;
            } else {
                title = allTileLayers.get(position - allTileLayerGroups.size()).getName();
                myViewHolder.tv.setText(title);
                layer = MapzoneApplication.getInstance().getMainMapControl().getTileLayerManager().getLayer(title);
                isLayerGroup = 0;
            }
        } else {
            title = allTileLayers.get(position).getName();
            myViewHolder.tv.setText(title);
            layer = MapzoneApplication.getInstance().getMainMapControl().getTileLayerManager().getLayer(title);
            isLayerGroup = 0;
        }

        Map<String, Integer> nameAndmap = Constances.nameAndmap;
        // The scan stops at a key equal to the title and uses that key's image. Each key passed
        // before that sets the local or group default, so an unmatched title ends with the default
        // for its kind, and an empty map leaves the old background.
        for (String key : nameAndmap.keySet()) {
            if (key.equals(title)) {
                int vluse = nameAndmap.get(key);
                myViewHolder.ivPreView.setBackgroundResource(vluse);
                break;
            } else {
                if (isLayerGroup == 0) {
                    myViewHolder.ivPreView.setBackgroundResource(R.drawable.ic_local_image);
                } else if (isLayerGroup == 1) {
                    myViewHolder.ivPreView.setBackgroundResource(R.drawable.ic_localgroup_image);
                }
            }
        }
        // When no layer with this name is found, the checkmark is hidden.
        if (layer != null) {
            // 初始化显示状态
            if (!layer.getLayerVisible()) {
                myViewHolder.ivSelected.setVisibility(View.GONE);
            } else {
                myViewHolder.ivSelected.setVisibility(View.VISIBLE);
            }
        } else {
            myViewHolder.ivSelected.setVisibility(View.GONE);
        }

        myViewHolder.itemContainer.setOnClickListener(new MzOnClickListener() {

            @Override
            public void onClick_try(View v) throws Exception {
                MapControl mc = MapzoneApplication.getInstance().getMainMapControl();
                if(ParameterCalculationLayout.isCalulatutioning){
                    AlertDialogs.getInstance().showCustomViewDialog(mainActivity, "正在进行地图配准，请不要切换底图");
                    return;
                }
                // The index comes from the tag set during binding, so it follows the same
                // group-then-layer split.
                int position = (int) v.getTag();
                if (allTileLayerGroups.size() != 0) {
                    if (position < allTileLayerGroups.size()) {
                        String layerName = allTileLayerGroups.get(position).getTileLayers().get(0).getName();
                        ILayer layer = mc.getTileLayerManager().getLayer(layerName);
                        // A group is switched as a whole: when its first member is visible, every
                        // member is hidden; otherwise every member is shown, whatever the other
                        // members' current state.
                        if (layer.getLayerVisible()) {
                            ArrayList<TileLayerBean> tileLayers = allTileLayerGroups.get(position).getTileLayers();
                            for (int i = 0; i < tileLayers.size(); i++) {
                                String tileLayerName = tileLayers.get(i).getName();
                                mc.getTileLayerManager().setLayerVisible(tileLayerName, false, true);
                            }
                        } else {
                            ArrayList<TileLayerBean> tileLayers = allTileLayerGroups.get(position).getTileLayers();
                            for (int i = 0; i < tileLayers.size(); i++) {
                                String tileLayerName = tileLayers.get(i).getName();
                                mc.getTileLayerManager().setLayerVisible(tileLayerName, true, true);
                            }
                        }
                    } else {
                        // A single layer just flips its own visibility, using the same index rule
                        // as binding.
                        String layerName = allTileLayers.get(position - allTileLayerGroups.size()).getName();
                        ILayer layer = mc.getTileLayerManager().getLayer(layerName);
                        if (layer.getLayerVisible()) {
                            mc.getTileLayerManager().setLayerVisible(layerName, false, true);
                        } else {
                            mc.getTileLayerManager().setLayerVisible(layerName, true, true);
                        }
                    }
                } else {
                    String layerName = allTileLayers.get(position).getName();
                    ILayer layer = mc.getTileLayerManager().getLayer(layerName);
                    if (layer.getLayerVisible()) {
                        mc.getTileLayerManager().setLayerVisible(layerName, false, true);
                    } else {
                        mc.getTileLayerManager().setLayerVisible(layerName, true, true);
                    }
                }
                // Saving happens only when DataManager reports data as loaded. The popup refresh
                // that follows re-binds the checkmarks from the map's layer state.
                if (DataManager.getInstance().isLoadData()) {
                    XmlMapManager.getInstance(mainActivity).saveXml(mc);
                }
                container.refreshKuaiJieTuCengGridAdapter();
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per group plus one per single layer, matching the index split in
        // onBindViewHolder.
        return allTileLayers.size() + allTileLayerGroups.size();
    }

    /**
     * Holds the four views of one shortcut_basemap_item row, found once when the row is inflated.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv;
        ImageView ivSelected;
        ImageView ivPreView;
        LinearLayout itemContainer;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.shortcut_basemap_item_name);
            ivSelected = itemView.findViewById(R.id.shortcut_basemap_item_selected);
            ivPreView = itemView.findViewById(R.id.shortcut_basemap_item_preview);
            itemContainer = itemView.findViewById(R.id.shortcut_basemap_item);
        }
    }
}

/*
 * Lists tile map layers as single-choice rows, each a SingleChoiceItemTile that is checked when
 * its layer is visible. Selecting a row hides every tile layer of the main map control and then
 * shows only the chosen one, looked up by name. isChange reports whether any such selection has
 * happened.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.dradavo.mapzone.activity.LayerManagerActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.view.SingleChoiceItemTile;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class TileLayerMapAdapter extends BaseAdapter {

    private LayerManagerActivity activity;
    private Context context;
    private List<ILayer> typeList;
    private int checkedIndex = -1;
    private SparseBooleanArray isChecked;
    private boolean isChange = false;

    public TileLayerMapAdapter(Context context, List<ILayer> typeList,
                               int checkedIndex) {
        this.context = context;
        // The context must be a LayerManagerActivity; any other context throws ClassCastException
        // here.
        activity = (LayerManagerActivity) context;
        this.checkedIndex = checkedIndex;
        this.typeList = typeList;
    }

    public SparseBooleanArray getIsChecked() {
        return isChecked;
    }

    @Override
    public int getCount() {
        return typeList.size();
    }

    @Override
    public Object getItem(int position) {

        return typeList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused as they are, and the check mark is re-read from each layer's visibility
        // on every call. notifyDataSetChanged is therefore enough to redraw after visibility
        // changes.
        if (convertView == null) {
            convertView = new SingleChoiceItemTile(context, this);
        }
        ((SingleChoiceItemTile) convertView).setData(position,
                typeList.get(position));
        ((SingleChoiceItemTile) convertView).setChecked(typeList.get(position)
                .getLayerVisible());
        return convertView;
    }


    public void setItemChecked(int position) {
        MapControl control = MapzoneApplication.getInstance().getMainMapControl();
        // Without a main map control, nothing changes.
        if (control == null) {
            return;
        }

        //清楚所有的可见性
        clearAllVisible();

        // Position -1 hides all tile layers and leaves isChange untouched. Any other position
        // shows that layer, found by its name in the tile layer manager.
        if (position != -1) {
            isChange = true;
            control.getTileLayerManager().setLayerVisible(typeList.get(position).getName(), true);
        }
        notifyDataSetChanged();
    }

    private void clearAllVisible() {
        // Iterates the tile manager's own layer list, not typeList.
        List<ILayer> layers = MapzoneApplication.getInstance().getMainMapControl().getTileLayerManager().getLayers();
        for (ILayer layer : layers) {
            if (layer.getLayerVisible()) {
                // 关闭可视
                layer.setLayerVisible(false);
            }
        }
    }

    public boolean isChange() {
        // Once set to true, it is never reset in this class.
        return isChange;
    }
}

/*
 * Shows a RecyclerView list that mixes tile layers and tile layer groups in one Object list,
 * drawing each row's name and a checked or normal check image. Check state lives in isChecked,
 * keyed by row position, and is read when a row is bound rather than taken from the CheckBox
 * itself. A row tap passes its position to the registered onItemClickListener. selPosition is only
 * stored and returned for callers.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.wiget.localtile.TileLayerBean;
import cn.dradavo.mapzone.wiget.localtile.TileLayerGroupBean;

import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalTileListAdapter extends RecyclerView.Adapter<LocalTileListAdapter.ViewHolder> {
    private onItemClickListener listener;

    private Context context;
    /**
     * Holds TileLayerBean and TileLayerGroupBean objects; a row of any other type keeps whatever
     * name text its recycled view had.
     */
    private ArrayList<Object> tileLayersAndGroups = new ArrayList<>();
    private int selPosition = -1;

    /**
     * Check state by row position. It stays null when the list given to the constructor is empty,
     * and onBindViewHolder reads it, so rows added later need an array supplied through
     * setIsChecked.
     */
    SparseBooleanArray isChecked;


    public int getSelPosition() {
        return selPosition;
    }

    public void setSelPosition(int selPosition) {
        this.selPosition = selPosition;
    }

    public SparseBooleanArray getIsChecked() {
        return this.isChecked;
    }

    /**
     * Replaces the whole check map; rows are redrawn only after the adapter is notified.
     */
    public void setIsChecked(SparseBooleanArray isChecked) {
        this.isChecked = isChecked;
    }


    public LocalTileListAdapter(Context mContext, ArrayList<Object> tileLayersAndGroups) {
        this.context = mContext;
        this.tileLayersAndGroups = tileLayersAndGroups;
        initChecked();
    }

    private void initChecked() {
        if (tileLayersAndGroups.isEmpty()) {
            return;
        }
        isChecked = new SparseBooleanArray();
        isChecked = new SparseBooleanArray();
        // Every position starts out unchecked.
        for (int i = 0; i < tileLayersAndGroups.size(); i++) {
            isChecked.put(i, false);
        }
        for (String layerGroupName : new HashMap<String, ArrayList<String>>().keySet()) {
            for (int i = 0; i < tileLayersAndGroups.size(); i++) {
                Object layerAndGroup = tileLayersAndGroups.get(i);
                if (layerAndGroup instanceof TileLayerBean) {
                    if (layerGroupName.contains(((TileLayerBean) layerAndGroup).getName())) {
                        isChecked.put(i, true);
                        break;
                    }
                } else if (layerAndGroup instanceof TileLayerGroupBean) {
                    if (layerGroupName.contains(((TileLayerGroupBean) layerAndGroup).getName())) {
                        isChecked.put(i, true);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return tileLayersAndGroups.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        if (tileLayersAndGroups.get(position) instanceof TileLayerBean) {
            holder.tile_layers_item_name.setText(((TileLayerBean) tileLayersAndGroups.get(position)).getName());
        } else if (tileLayersAndGroups.get(position) instanceof TileLayerGroupBean) {
            holder.tile_layers_item_name.setText(((TileLayerGroupBean) tileLayersAndGroups.get(position)).getName());
        }

        // The check image is taken from isChecked and set as the background, so a position missing
        // from the array reads as false and shows the normal image.
        if (isChecked.get(position)) {
            holder.tile_layers_item_checkbox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.check_map_checked));
        } else {
            holder.tile_layers_item_checkbox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.check_map_normal));
        }

        // The click reports the position captured when the row was bound. The listener must be set
        // before any row is tapped.
        holder.item_tile_layouts.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View view) throws Exception {
                listener.onItemClick(position);
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout parameters of the layout's root are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_layer, null);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        View item_tile_layouts;
        TextView tile_layers_item_name;
        CheckBox tile_layers_item_checkbox;

        public ViewHolder(View itemView) {
            super(itemView);
            tile_layers_item_name = (TextView) itemView.findViewById(R.id.layer_name);
            tile_layers_item_checkbox = (CheckBox) itemView.findViewById(R.id.layer_map_checkbox);
            item_tile_layouts = itemView.findViewById(R.id.item_tile_layouts);
        }
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }

    //先定义一个接口
    public interface onItemClickListener {
        /**
         * Receives the adapter position of the tapped row.
         */
        void onItemClick(int position);
    }

}

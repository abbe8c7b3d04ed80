/*
 * Lists tile layers and then tile layer groups in one RecyclerView, with one row per entry,
 * showing its name and a check mark. Each adapter position maps into the two lists: positions
 * below tileLayers.size() are layers, and the rest are groups offset by that size. Check state
 * lives in isChecked, keyed by the same position. It is set up once in the constructor, and
 * callers can read or replace it. Row clicks are only passed on to the listener set through
 * setOnItemClickListener, which decides what a click means.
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

public class LocalTileOtherListAdapter extends RecyclerView.Adapter<LocalTileOtherListAdapter.ViewHolder> {

    private int selPosition = -1;

    private Context context;

    private ArrayList<TileLayerBean> tileLayers;

    private ArrayList<TileLayerGroupBean> tileLayerGroups;

    /**
     * Check flag per adapter position; it stays null when both lists are empty at construction,
     * which is harmless because getItemCount is then 0 and no row is ever bound.
     */
    SparseBooleanArray isChecked;

    public LocalTileOtherListAdapter(Context context,ArrayList<TileLayerBean> tileLayers,
                                     ArrayList<TileLayerGroupBean> tileLayerGroups){
        this.context=context;
        this.tileLayers=tileLayers;
        this.tileLayerGroups=tileLayerGroups;
        initChecked();
    }

    public int getSelPosition() {
        return selPosition;
    }

    public void setSelPosition(int selPosition) {
        this.selPosition = selPosition;
    }

    public SparseBooleanArray getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(SparseBooleanArray isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Builds the check table sized to the combined list length; with no items it returns before
     * allocating anything.
     */
    private void initChecked() {
        if (tileLayers.isEmpty() && tileLayerGroups.isEmpty()) {
            return;
        }
        isChecked = new SparseBooleanArray();

        //计算item的数量
        int count = tileLayers.size() + tileLayerGroups.size();
        //初始化每一项checkbox的状态
        isChecked = new SparseBooleanArray();
        // Every position from 0 to count-1 starts unchecked, so isChecked.get never falls back to
        // its default for a bound row.
        for (int i = 0; i < count; ++i) {
            isChecked.put(i, false);
        }
        //取出加入标记表中的数据
        TileLayerGroupBean tileLayerGroupBean = null;
        TileLayerBean tileLayerBean = null;
        HashMap<String, Object> items = new HashMap<>();
        for (String item : items.keySet()) {
            //每一次去检查第i项是否在标记表中
            for (int i = 0; i < count; i++) {
                if (i < tileLayers.size()) {
                    tileLayerBean = tileLayers.get(i);
                    if (item.contains(tileLayerBean.getName())) {
                        //如果标记表中含有这一项，则在isChecked标记为true
                        isChecked.put(i, true);
                        break;
                    }
                } else {
                    if (i >= tileLayers.size()) {
                        tileLayerGroupBean = tileLayerGroups.get(i - tileLayers.size());
                        if (item.contains(tileLayerGroupBean.getName())) {
                            isChecked.put(i, true);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Layers come first, then groups, so the count is simply the sum of both list sizes.
        return tileLayers.size()+tileLayerGroups.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Example: with 3 layers and 2 groups, position 1 shows layer 1, while position 4 falls to
        // the else branch and shows group 4 - 3 = 1.
        if (position<tileLayers.size()) {
            holder.tile_layers_item_name.setText(tileLayers.get(position).getName());
        } else {
            holder.tile_layers_item_name.setText(tileLayerGroups.get(position - tileLayers.size()).getName());
        }

        //如果position这一项在isChecked中为true，则显示勾，反之，则不显示
        if (isChecked.get(position)) {

                // The check mark comes from the checkbox background drawable chosen here, not from
                // the CheckBox checked state, so a changed isChecked only shows after the row is
                // rebound.
                holder.tile_layers_item_checkbox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.check_map_checked));
        } else {

                holder.tile_layers_item_checkbox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.check_map_normal));

        }

        // The position captured at bind time is handed to the listener, so it refers to the
        // combined layer/group index described above.
        holder.item_tile_layouts.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {

                listener.onItemClick(position);

            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

            // Every view type inflates the same row layout.
            view = LayoutInflater.from(context).inflate(R.layout.item_layer_other, null);

        return new ViewHolder(view);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }

    private onItemClickListener listener;

    /**
     * Callback receiving the combined adapter position of the tapped row.
     */
    public interface onItemClickListener {
        //点击事件
        void onItemClick(int position);
    }

    /**
     * Caches the name text, the checkbox and the clickable row container, looked up once per
     * inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tile_layers_item_name;
        CheckBox tile_layers_item_checkbox;
        View item_tile_layouts;
        public ViewHolder(View view) {
            super(view);

            tile_layers_item_name=view.findViewById(R.id.layer_name);
            tile_layers_item_checkbox=view.findViewById(R.id.layer_map_checkbox);
            item_tile_layouts=view.findViewById(R.id.item_tile_layouts);

        }
    }
}

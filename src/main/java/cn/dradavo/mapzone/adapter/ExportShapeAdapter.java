/*
 * Lists layers for shape export, showing each layer's name and an icon picked from its geometry
 * type. Rows are read from the inherited data list by position. Tapping a row's container toggles
 * that position in the inherited selectIndex map and redraws the list, so the selection lives in
 * the base adapter.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.ViewUtils;
import cn.dradavo.mapzone.wiget.StatusLayerBean;

import java.util.ArrayList;

public class ExportShapeAdapter extends MListAdapter<StatusLayerBean> {
    public ExportShapeAdapter(Context context, ArrayList<StatusLayerBean> data) {
        super(context, data);
        // Sets the inherited state value and check box flag before any row is bound; their effect
        // is decided by MListAdapter.
        this.setState(2);
        this.useCheckBox = false;
    }

    @Override
    protected View getMyView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A view is inflated and its children looked up only when there is nothing to recycle;
        // recycled rows reuse the holder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.export_shape_item, parent, false);
            holder = new ViewHolder();
            holder.layer_type = (ImageView) convertView.findViewById(R.id.layer_type);
            holder.layer_name = (TextView) convertView.findViewById(R.id.layer_name);
            holder.layer_item_cbshow = (ImageButton) convertView.findViewById(R.id.layer_item_cbshow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Hidden on every bind, so a recycled row never shows the button.
        holder.layer_item_cbshow.setVisibility(View.GONE);

        StatusLayerBean itemBean = data.get(position);

        holder.layer_name.setText(itemBean.getName());
        holder.layer_type.setImageResource(ViewUtils.getBackgroundResource(itemBean.getGeometryType()));

        return convertView;
    }

    @Override
    protected void onMContainerClick(View view, int position) {
        // Toggles selection: an unselected position is stored as true, while a selected one is
        // deleted rather than set to false, so a deselected row leaves no entry behind.
        if (!this.selectIndex.get(position)) {
            this.selectIndex.put(position, true);
        } else {
            this.selectIndex.delete(position);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Clicks routed here have no effect in this adapter.
     */
    @Override
    protected void onMClick(View view, int position) {

    }

    class ViewHolder {
        private ImageView layer_type;
        private TextView layer_name;
        private ImageButton layer_item_cbshow;
    }


}

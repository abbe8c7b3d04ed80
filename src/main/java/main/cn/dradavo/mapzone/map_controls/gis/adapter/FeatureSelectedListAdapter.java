/*
 * Binds a list of selected-feature beans to list rows, each row showing the feature's name and a
 * checkbox set from its chosen flag. The adapter keeps the caller's list by reference, so the row
 * count and contents follow whatever that list holds when each row is drawn, and getView reuses
 * recycled rows through a ViewHolder stored in the row's tag.
 */
package main.cn.dradavo.mapzone.map_controls.gis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mz_map_controlas.R;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.bean.SelectedFeatureBean;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class FeatureSelectedListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * This is the same list object the caller passed in, not a copy, so list indexes are the
     * adapter positions.
     */
    private ArrayList<SelectedFeatureBean> featureBeans;

    public FeatureSelectedListAdapter(Context context,
                                      ArrayList<SelectedFeatureBean> featureBeans) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.featureBeans = featureBeans;
    }

    @Override
    public int getCount() {
        return featureBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return featureBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        try {
            if (view == null) {
                // The row is inflated without being attached to a parent, and the holder caches
                // its two child views so later binds skip findViewById.
                view = inflater.inflate(R.layout.features_select_list_item, null, false);
                holder = new ViewHolder();
                holder.selectFeatureName = view.findViewById(R.id.select_feature_name);
                holder.isChoosen = view.findViewById(R.id.select_feature_checkbox);
                view.setTag(holder);
            } else {
                // A recycled row's tag was set to a ViewHolder when the row was first inflated.
                holder = (ViewHolder) view.getTag();
            }

            holder.isChoosen.setChecked(featureBeans.get(position).isChoosen());
            holder.selectFeatureName.setText(featureBeans.get(position).getName());
        } catch (Exception e) {
            // Any failure in inflating or binding is passed to saveError instead of being thrown,
            // and the returned view may then be an unbound recycled view or null.
            MapControl.saveError(e);
        }

        return view;
    }

    static class ViewHolder {
        CheckBox isChoosen;
        TextView selectFeatureName;
    }
}

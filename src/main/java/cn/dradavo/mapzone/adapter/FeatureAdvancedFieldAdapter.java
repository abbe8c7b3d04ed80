/*
 * Lists advanced-setting fields by alias name, each row carrying three buttons that share one
 * click listener supplied from outside. Each button's tag holds the row position, so a click
 * handler can tell which field was tapped. A title string set through setTile decides which
 * buttons are visible and how the combined name-value button is labelled. Both setItemChildListen
 * and setTile need to be called before rows are drawn.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bean.AdvancedSettingBean;

import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.List;

public class FeatureAdvancedFieldAdapter extends BaseAdapter {
    private List<AdvancedSettingBean> beans;
    private Context context;
    /**
     * Attached only when a row view is first created, so setting it later does not reach rows that
     * already exist.
     */
    private MzOnClickListener itemChildListen;
    /**
     * Dereferenced on every bind, so it must be non-null before getView runs.
     */
    private String titleValue;

    public FeatureAdvancedFieldAdapter(List<AdvancedSettingBean> beans, Context context) {
        this.beans = beans;
        this.context = context;
    }

    public void setTile(String titleValue) {
        this.titleValue = titleValue;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.feature_advanced_adapter, parent, false);
            holder = new ViewHolder();
            holder.fieldName = (TextView) convertView.findViewById(R.id.field_name);
            holder.custom_name = (Button) convertView.findViewById(R.id.custom_name);
            holder.custom_value = (Button) convertView.findViewById(R.id.custom_value);
            holder.custom_name_value = (Button) convertView.findViewById(R.id.custom_name_value);
            // Bound once per created view, and recycled views keep the listener. A null listener
            // at this point leaves those buttons without one.
            holder.custom_name.setOnClickListener(itemChildListen);
            holder.custom_value.setOnClickListener(itemChildListen);
            holder.custom_name_value.setOnClickListener(itemChildListen);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.fieldName.setText(beans.get(position).getFieldAliasName());
        // Tags are refreshed on every bind because a recycled view moves between positions.
        holder.custom_name.setTag(position);
        holder.custom_value.setTag(position);
        holder.custom_name_value.setTag(position);
        // For this title the name and value buttons are made invisible but still keep their space.
        // The else branch restores them, which recycled rows need.
        if (titleValue.equals("可区分标识定义")) {
            holder.custom_name.setVisibility(View.INVISIBLE);
            holder.custom_value.setVisibility(View.INVISIBLE);
        } else {
            holder.custom_name.setVisibility(View.VISIBLE);
            holder.custom_value.setVisibility(View.VISIBLE);
        }
        // The combined button reads "名_值" for this title and "名:值" for every other title.
        if (titleValue.equals("附件命名定义")) {
            holder.custom_name_value.setText("名_值");
        } else {
            holder.custom_name_value.setText("名:值");
        }
        return convertView;
    }

    class ViewHolder {
        TextView fieldName;
        Button custom_name;
        Button custom_value;
        Button custom_name_value;
    }

    public void setItemChildListen(MzOnClickListener itemListen) {
        this.itemChildListen = itemListen;
    }
}

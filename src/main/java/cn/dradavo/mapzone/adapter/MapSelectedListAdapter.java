/*
 * Shows selected map objects as rows, each holding a name and a check box, with the boxes acting
 * as a single choice. The chosen object is held in currentCheckedObject. Each bind compares the
 * row's object with that field by reference, so the stored object, not a stored position, decides
 * which box is ticked. This keeps the tick on the right object even when the rows are recycled or
 * reordered.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;

public class MapSelectedListAdapter extends BaseAdapter {


    private Context context;
    private ArrayList<MapSelectedObject> mapSelObjects;
    private LayoutInflater inflater;


    /**
     * Held by reference; null means no row is checked, which is also the state before the first
     * tap.
     */
    private MapSelectedObject currentCheckedObject;

    public MapSelectedListAdapter(Context context, ArrayList<MapSelectedObject>objects) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.mapSelObjects = objects;
    }


    @Override
    public int getCount() {
        return mapSelObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mapSelObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.features_select_list_item, null, false);
            viewHolder = new ViewHolder();
            viewHolder.itemName = convertView.findViewById(R.id.select_feature_name);
            viewHolder.checkBox = convertView.findViewById(R.id.select_feature_checkbox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //响应单选框
        viewHolder.checkBox.setChecked(mapSelObjects.get(position) == currentCheckedObject ? true : false);
        // A tap records the row's object (or none when unchecked), and the redraw unchecks the others.
        final MapSelectedObject mapSelObject = mapSelObjects.get(position);
        // A new listener is attached on every bind, so a recycled check box always refers to the
        // object of the row it currently shows.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unticking the current row stores null, and the following notifyDataSetChanged
                // redraws every visible row against the new value.
                currentCheckedObject = ((CheckBox) v).isChecked() ? mapSelObject : null;
                notifyDataSetChanged();
            }
        });

        viewHolder.itemName.setText(mapSelObjects.get(position).getItemName());
        return convertView;
    }

    static class ViewHolder{

        TextView itemName;
        CheckBox checkBox; //单选框
    }
}

/*
 * Shows file entries, each a map holding an "icon" drawable resource id (Integer) and a "name"
 * String. The adapter starts empty. setFileListInfo appends entries and redraws, and nothing here
 * removes entries, so repeated calls accumulate rows. getItem returns the position rather than the
 * entry map.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileManagerAdapter extends BaseAdapter {

    private final List<Map<String, Object>> list;
    private final Context mContext;

    public FileManagerAdapter(Context mContext) {
        super();
        this.list = new ArrayList<>();
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int positon) {
        // Returns the boxed position, not the map at that position.
        return positon;
    }

    @Override
    public long getItemId(int positon) {
        return positon;
    }

    @Override
    public View getView(int positon, View convertView, ViewGroup parent) {
        FileMangerHolder holder;
        if (convertView == null) {
            holder = new FileMangerHolder();
            // Inflated without a parent, so the root's XML layout params are not applied.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.file_item, null);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.file_item_icon);
            holder.name = (TextView) convertView
                    .findViewById(R.id.file_item_name);
            convertView.setTag(holder);
        } else {
            holder = (FileMangerHolder) convertView.getTag();
        }
        // A missing "icon" key yields null, and unboxing it throws NullPointerException. A value
        // of another type throws ClassCastException.
        holder.icon.setImageResource((Integer) list.get(positon).get("icon"));
        holder.name.setText((String) list.get(positon).get("name"));

        return convertView;
    }

    public void setFileListInfo(List<Map<String, Object>> listAll) {
        // Adds to the entries already held rather than replacing them.
        list.addAll(listAll);
        notifyDataSetChanged();

    }

    public class FileMangerHolder {
        public ImageView icon;
        public TextView name;
    }
}

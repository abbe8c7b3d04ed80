/*
 * Lists tables as rows that show each table's alias name. The list passed to the constructor
 * replaces the default empty one. Rows are recycled, and their child views are looked up again on
 * each bind.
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

import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;
import java.util.List;

public class PropertyChildAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty but is overwritten by the constructor's argument, which is kept by reference.
     */
    private List<Table> relationTables = new ArrayList<>();


    public PropertyChildAdapter(Context context, List<Table> relationTables) {
        this.context = context;
        this.relationTables = relationTables;
    }

    @Override
    public int getCount() {
        return relationTables.size();
    }

    @Override
    public Table getItem(int position) {
        return relationTables.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.item_layout_listview_tool, parent, false);

        }

        ImageView imageView = convertView.findViewById(R.id.im_menu_icon_childtable_tool);
        TextView textView = convertView.findViewById(R.id.im_menu_text_childtable_tool);

        // Only the text is set, taken from the table's alias name.
        textView.setText(getItem(position).getTableAliasName());

        return convertView;
    }
}

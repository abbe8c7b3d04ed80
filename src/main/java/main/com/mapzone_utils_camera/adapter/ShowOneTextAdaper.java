/*
 * Adapts a list for a ListView or Spinner, showing each item's text in the first TextView of the
 * row layout. A null list counts as empty. Rows are reused through convertView, and only the text
 * changes per position.
 */
package main.com.mapzone_utils_camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A list of items shown one text each (the item's toString) in the given row layout, whose root
 * or first TextView shows it.
 */
public class ShowOneTextAdaper extends BaseAdapter {
    private final Context context;
    private final int layoutId;
    private final List<?> items;

    public ShowOneTextAdaper(Context context, int layoutId, List<?> items) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so no position is ever requested.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates a new row only when there is none to reuse; otherwise the recycled row keeps
        // its layout and only its text is replaced.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        TextView textView = findText(view);
        if (textView != null) {
            // String.valueOf turns a null item into the text "null" instead of throwing.
            textView.setText(String.valueOf(items.get(position)));
        }
        return view;
    }

    /**
     * Depth-first search that checks the view itself first, then its children in order. A row
     * without any TextView displays nothing.
     */
    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

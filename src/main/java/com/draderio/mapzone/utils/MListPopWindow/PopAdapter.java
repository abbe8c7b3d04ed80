/*
 * Binds a list of strings and an optional parallel list of drawable resource ids into rows for the
 * popup's ListView. Position i shows data[i] and, when the icon list exists, the icon at i. Rows
 * are inflated once and reused through a ViewHolder kept in the view's tag.
 */
package com.draderio.mapzone.utils.MListPopWindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderio.R;

import java.util.ArrayList;

public class PopAdapter extends BaseAdapter {
    private ArrayList<Integer> image;
    private ArrayList<String> data;
    private Context context;

    public PopAdapter(Context context, ArrayList<Integer> image, ArrayList<String> data) {
        this.context = context;
        this.image = image;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null data list yields an empty list; getItem and getView still index data directly.
        if (data == null) {
            return 0;
        } else {
            return data.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder viewHolder;

            // A new row is inflated against the parent without attaching, so its layout params
            // come from the list; the two child views are then cached in the tag for recycled
            // calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_list_uni_popumenu, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.pop_iv = convertView.findViewById(R.id.pop_iv);
                viewHolder.pop_text = convertView.findViewById(R.id.pop_text);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A null icon list hides the icon entirely. A shorter list, or a null or non-positive
            // id, clears the image with resource 0 but keeps the view; for example, 3 names and 2
            // ids leave row 2 without an icon.
            if (image != null) {
                if (position < image.size()) {
                    Integer imageid = image.get(position);
                    if (imageid != null && imageid > 0) {
                        viewHolder.pop_iv.setImageResource(imageid);
                    } else {
                        viewHolder.pop_iv.setImageResource(0);
                    }
                } else {
                    viewHolder.pop_iv.setImageResource(0);
                }
            } else {
                viewHolder.pop_iv.setVisibility(View.GONE);
            }

            viewHolder.pop_text.setText(data.get(position));
            viewHolder.pop_text.setTextColor(context.getResources().getColor(R.color.text_color_normal));
        } catch (Exception e) {
            // Any binding error is printed and the row is returned as bound so far, so one bad row
            // does not stop the list.
            e.printStackTrace();
        }

        return convertView;
    }

    class ViewHolder {
        private ImageView pop_iv;
        private TextView pop_text;
    }

}

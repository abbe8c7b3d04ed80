/*
 * Binds menu labels and an optional parallel list of icon resource ids into rows for this
 * package's popup list. A bottom flag, set before rows are created, chooses between two row
 * layouts. In the default layout each row carries a divider line, which is hidden on the last row.
 * Rows are inflated once and reused through a ViewHolder kept in the view's tag.
 */
package com.draderio.mapzone.utils.popumenu;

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
  public ArrayList<Integer> image;
  private ArrayList<String> data;
  private Context context;
  private boolean isBottom;

  public PopAdapter(Context context, ArrayList<Integer> image, ArrayList<String> data) {
    this.context = context;
    this.image = image;
    this.data = data;
  }

  /**
   * Must be set before the list first asks for views: it fixes the layout at inflation and whether
   * vLine is looked up, and recycled rows keep whatever they were built with.
   */
  public void setBottom(boolean bottom) {
    isBottom = bottom;
  }

  @Override
  public int getCount() {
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

      // In bottom mode no bottom_line lookup happens, so vLine stays null for those rows and is
      // touched only when isBottom is false.
      if (convertView == null) {
        int res_id;
        if (isBottom) {
          res_id = R.layout.item_textview_array_adapter;
        } else {
          res_id = R.layout.item_textview_downward_adapter;
        }
        convertView = LayoutInflater.from(context).inflate(res_id, parent, false);

        viewHolder = new ViewHolder();
        viewHolder.pop_iv = convertView.findViewById(R.id.pop_iv);
        viewHolder.content_tv = convertView.findViewById(R.id.pop_text);
        if (!isBottom) {
          viewHolder.vLine = convertView.findViewById(R.id.bottom_line);
        }
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }
      if (!isBottom) {
        // The divider is hidden on the final row only; for example, with 4 items rows 0 to 2 show
        // it and row 3 does not. VISIBLE is set explicitly because a recycled view may have served
        // as a hidden last row.
        if (position == data.size() - 1) {
          viewHolder.vLine.setVisibility(View.GONE);
        } else {
          viewHolder.vLine.setVisibility(View.VISIBLE);
        }
      }
      // Icons use INVISIBLE rather than GONE, so the text stays aligned across rows with and
      // without icons. clearColorFilter removes any tint left on the loaded drawable.
      if (image != null) {
        if (position < image.size()) {
          Integer imageid = image.get(position);
          if (imageid != null && imageid > 0) {
            viewHolder.pop_iv.setVisibility(View.VISIBLE);
            viewHolder.pop_iv.setImageResource(imageid);
            viewHolder.pop_iv.getDrawable().clearColorFilter();
          } else {
            viewHolder.pop_iv.setVisibility(View.INVISIBLE);
          }
        } else {
          viewHolder.pop_iv.setVisibility(View.INVISIBLE);
        }
      } else {
        viewHolder.pop_iv.setVisibility(View.INVISIBLE);
      }

      viewHolder.content_tv.setText(data.get(position));
    } catch (Exception e) {
      // Errors are printed and the row is returned as bound so far.
      e.printStackTrace();
    }

    return convertView;
  }

  protected class ViewHolder {
    public ImageView pop_iv;
    public TextView content_tv;
    public View vLine;
  }

}

/*
 * Binds PopupMenuWindow.Menu entries (name, icon id and enabled flag) into popup rows, choosing
 * one of two row layouts by the bottom flag and hiding the divider on the last row in the default
 * layout. Disabled entries get a gray text color and a flat gray icon through a color matrix
 * filter. Enabled entries get the normal color with any filter removed. Both colors are resolved
 * once in the constructor.
 */
package com.draderio.mapzone.utils.popumenu;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderio.R;

import java.util.ArrayList;

/**
 * 弹出列表的适配器
 */
public class PopMenuAdapter extends BaseAdapter {
  private Context context;
  private ArrayList<PopupMenuWindow.Menu> data;
  private boolean isBottom;

  private final int normalColor;
  private final int grayColor;
  /** 定义灰度数组 */
  private float[] grayArray =
      { 0, 0, 0, 0, 205, 0, 0, 0, 0, 205, 0, 0, 0, 0, 205, 0, 0, 0, 1, 0 };

  public PopMenuAdapter(Context context, ArrayList<PopupMenuWindow.Menu> data) {
    this.context = context;
    this.data = data;
    normalColor = context.getResources().getColor(R.color.text_normal);
    grayColor = context.getResources().getColor(R.color.grey_c);
  }

  /**
   * Call before rows are created; the layout and the vLine lookup are fixed when a row is
   * inflated.
   */
  public void setBottom(boolean bottom) {
    isBottom = bottom;
  }

  @Override
  public int getCount() {
    return data == null ? 0 : data.size();
  }

  @Override
  public PopupMenuWindow.Menu getItem(int position) {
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

      PopupMenuWindow.Menu menu = getItem(position);
      if (!isBottom) {
        // Only the last row drops its divider; other rows reset it to visible because views are
        // recycled.
        if (position == data.size() - 1) {
          viewHolder.vLine.setVisibility(View.GONE);
        } else {
          viewHolder.vLine.setVisibility(View.VISIBLE);
        }
      }

      // 图标的设置
      if (menu.imageId > 0) {
        // The icon is shown only for a positive imageId; otherwise it turns INVISIBLE and keeps
        // its space so labels stay aligned.
        viewHolder.pop_iv.setVisibility(View.VISIBLE);
        viewHolder.pop_iv.setImageResource(menu.imageId);

        // Both branches set the filter state explicitly, and the text color below likewise follows
        // enabled on every bind, so a recycled row never keeps the previous entry's look.
        if (menu.enabled) {
          viewHolder.pop_iv.getDrawable().clearColorFilter();
        }
        else {
          // grayArray is a 4x5 color matrix in which red, green and blue ignore the source
          // channels and take a constant 205, while alpha is copied, so the icon becomes a uniform
          // light gray shape with its own transparency. mutate gives this drawable its own state,
          // so the filter does not spread to other drawables loaded from the same resource.
          viewHolder.pop_iv.getDrawable().mutate().setColorFilter(new ColorMatrixColorFilter(grayArray));
        }
      } else {
        viewHolder.pop_iv.setVisibility(View.INVISIBLE);
      }

      // 内容的设置
      viewHolder.content_tv.setText(menu.name);

      // 文本的颜色设置
      if (menu.enabled) {
        viewHolder.content_tv.setTextColor(normalColor);
      } else {
        viewHolder.content_tv.setTextColor(grayColor);
      }

    } catch (Exception e) {
      // Binding errors are printed and the row is returned as bound so far.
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

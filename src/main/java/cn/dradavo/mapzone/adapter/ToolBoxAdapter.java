/*
 * Shows each tool bean as a grid cell with an icon and a label, inflating the item layout only
 * when no recycled view is passed in. Labels of "0" show as blank text. For icons, a drawable id
 * of 0 gives a white background. The no-compass drawable is swapped for the compass drawable
 * whenever the shared MapzoneConfig reports the compass as visible. The toolStatus flag is only
 * stored and read back through its accessors, and nothing here uses it when drawing cells.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.wiget.ToolBoxBean;

import com.draderio.mapzone.uniform.panel.utils.ViewHolder;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.List;

public class ToolBoxAdapter extends BaseAdapter {
    private Context context;
    private List<ToolBoxBean> beans;
    private static final int DEFAULT_RECORD = 8;
    private static final int GRIDVIEW_COLUMN_NUM = 4;
    private LayoutInflater inflater;
    private MapzoneConfig mzConfig;
    private boolean toolStatus = false;
    /**
     * Index 0 replaces ic_no_compass in getView when the config says the compass is visible.
     */
    private int[] visibleImgs = {R.drawable.ic_my_compass};

    public ToolBoxAdapter(Context context, List<ToolBoxBean> beans) {
        this.context = context;
        this.beans = beans;
        inflater = LayoutInflater.from(context);
        mzConfig = MapzoneConfig.getInstance();
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    public boolean isToolTools() {
        return toolStatus;
    }

    public void setToolStatus(boolean toolStatus) {
        this.toolStatus = toolStatus;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_tool_box_mapproperty,
                    parent, false);
        }
        ImageView imageView = ViewHolder.get(convertView, R.id.im_item_tool_box);
        TextView textView = ViewHolder.get(convertView, R.id.tv_item_tool_box);
        ToolBoxBean bean = beans.get(position);
        String name = bean.getName();
        // The name must not be null, since equals is called on it; the marker "0" becomes an empty
        // label.
        if (!name.equals("0")) {
            textView.setText(name);
        } else {
            textView.setText("");
        }
        int img = bean.getImg();

        // A drawable id of 0 means the bean has no icon, so the cell gets a plain white background
        // instead of a resource.
        if (img != 0) {
            if (img == R.drawable.ic_no_compass){
                // The config is read on every bind, so a change to compass visibility shows up the
                // next time the grid rebinds.
                if (mzConfig.getCompassVisbility()) {
                    imageView.setBackgroundResource(visibleImgs[0]);
                } else {
                    imageView.setBackgroundResource(img);
                }
            } else {
                imageView.setBackgroundResource(img);
            }
        } else {
            imageView.setBackgroundColor(Color.WHITE);
        }
        return convertView;
    }

}

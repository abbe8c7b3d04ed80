/*
 * Supplies square cells for a grid of selectable map zoom levels. Each Level gets one cell showing
 * its number, styled by whether it is selected. Orientation is fixed at construction: landscape
 * has one cell per level, while portrait adds two blank cells and an icon cell after the levels.
 * Every cell carries its position as its tag and shares one click listener, which reads the tag to
 * tell the cells apart. getSelectLevels collects the selected level numbers for the caller.
 */
package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import java.util.ArrayList;
import java.util.List;

public class LevelsAdapter extends BaseAdapter {
    private View.OnClickListener itemListen;

    /**
     * 清屏样式的目标控件的宽高
     */
    private int columeW = 40;
    /**
     * When true, portrait level cells use the alternate pair of backgrounds and the cells shrink
     * to 30 dp.
     */
    private boolean downloadViewLargeProportion = false;

    private Context context;
    private List<Level> data;
    /**
     * Cell side in pixels, from 40 dp times screen density; for example, a density of 2.0 gives
     * 80. It is used for both width and height.
     */
    private int itemHeight;
    private int selectColor;
    /**
     * Captured once in the constructor, so only a new adapter sees an orientation change.
     */
    private final int ori;
    private final Configuration mConfiguration;

    public LevelsAdapter(Context context) {
        this.context = context;
        this.data = new ArrayList<>();
        this.selectColor = context.getResources().getColor(R.color.black);

        float density = context.getResources().getDisplayMetrics().density;
        itemHeight = (int) (columeW * density);
        mConfiguration = context.getResources().getConfiguration();
        ori = mConfiguration.orientation;
    }

    public void setItemListen(View.OnClickListener itemListen) {
        this.itemListen = itemListen;
    }

    /**
     * Stores the list as given without notifying, so the grid shows the new data only after
     * notifyDataSetChanged is called.
     */
    public void setData(List<Level> data) {
        this.data = data;
    }

    public List<Level> getData() {
        return data;
    }

    @Override
    public int getCount() {
        // Portrait example: five levels give a count of 8. Positions 0 to 4 are levels, 5 and 6
        // are blank and 7 is the icon.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return data.size();
        } else {
            // 多三个：两个空格和一个图标
            return data.size() + 3;
        }
    }

    @Override
    public Level getItem(int position) {
        // Valid only for positions below the data size; getView never asks for the padding
        // positions.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built on every call and convertView is not reused.
        View view = null;
        TextView tv = new TextView(context);
        tv.setHeight(itemHeight);
        tv.setWidth(itemHeight);
        tv.setGravity(Gravity.CENTER);
        tv.setOnClickListener(itemListen);
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            // The tag holds the position so the shared click listener can find the Level behind
            // the cell.
            tv.setTag(position);
            Level level = getItem(position);
            tv.setText(Integer.toString(level.getLevel(), 10));
            tv.setTextColor(level.isSelect() ? selectColor : 0xffbbbbbb);
            tv.setBackgroundResource(
                    level.isSelect() ? R.drawable.shape_select_level_selected2 : R.drawable.shape_select_level_normal);
            view = tv;
        } else if (position < data.size()) {
            tv.setTag(position);
            Level level = getItem(position);
            tv.setText(Integer.toString(level.getLevel(), 10));
            tv.setTextColor(level.isSelect() ? selectColor : 0xffbbbbbb);
            if (downloadViewLargeProportion){
                tv.setBackgroundResource(
                        level.isSelect() ? R.drawable.shape_select_level_selected3 : R.drawable.shape_select_level_normal2);
            }else {
                tv.setBackgroundResource(
                        level.isSelect() ? R.drawable.shape_select_level_selected2 : R.drawable.shape_select_level_normal);
            }

            view = tv;
        } else if (position >= data.size()) {
            // The first two positions after the levels are blank spacer cells; the position after
            // them is the icon.
            if (position == data.size() || position == data.size() + 1) {
                tv.setTag(position);
                tv.setText(" ");
                view = tv;
            } else {
                // The icon gets the same listener and a position tag equal to the data size plus
                // two, which is how a click on it can be told apart.
                ImageView imageView = new ImageView(context);
                view = imageView;
                imageView.setTag(position);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setOnClickListener(itemListen);
                imageView.setBackgroundResource(R.drawable.download_map_level_i);
                imageView.setLayoutParams(
                        new ViewGroup.LayoutParams(itemHeight, itemHeight));
            }
        }
        return view;
    }

    /**
     * Counts the selected levels first so the array has the exact size, then fills it in list
     * order. For example, levels 10 to 14 with 12 and 14 selected give [12, 14], and none selected
     * gives an empty array.
     */
    public int[] getSelectLevels() {
        List<Level> levels = getData();
        int count = 0;
        for (Level level : levels
        ) {
            if (level.isSelect()) {
                count++;
            }
        }

        int[] selectLevels = new int[count];
        count = 0;
        for (Level level : levels
        ) {
            if (level.isSelect()) {
                selectLevels[count] = level.getLevel();
                count++;
            }
        }
        return selectLevels;
    }

    public void setDownloadViewLargeProportion(boolean downloadViewLargeProportion) {
        this.downloadViewLargeProportion = downloadViewLargeProportion;
        if (downloadViewLargeProportion) {
            // Only the true case changes the size; passing false keeps whatever size is current.
            itemHeight = (int) (30 * context.getResources().getDisplayMetrics().density);
        }
    }
}

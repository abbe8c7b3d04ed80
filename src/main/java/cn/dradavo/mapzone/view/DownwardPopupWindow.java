/*
 * Builds a drop-down list window below an anchor view. Its size comes from the anchor's width and
 * a capped row count, and each row shows text with a check-box style marker. Both constructors
 * compute width and height before createContentView() inflates the ListView, and item clicks go to
 * the listener handed to the superclass. setSelectPosition() chooses which row is drawn as
 * selected the next time rows are bound.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.PopAdapter;

import com.draderio.mapzone.utils.Constance;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;

public class DownwardPopupWindow extends MListPopupWindow {
    public DownwardPopupWindow(Context context, float ratio, int maxitem, View parent,
                               ArrayList<String> data, ArrayList<Integer> imag, AdapterView.OnItemClickListener itemClickListener) {
        super(context, parent, itemClickListener);
        this.data = data;
        this.imag = imag;
        // The anchor must already be laid out, since getWidth() returns 0 before layout. ratio
        // scales that width; for example, 0.5 of a 600 px anchor gives 300.
        this.width = (int) (parent.getWidth() * ratio);
        int itemHeight = Constance.getItemHeight((Activity) context);

        this.maxheight = maxitem * itemHeight;
        // The height is the rows needed, capped at maxitem rows, plus the list margin. With
        // itemHeight 48, maxitem 5 and 7 items, it is min(336, 240) = 240 plus the margin.
        this.height = (int) (Math.min(itemHeight * data.size(), maxheight) + context.getResources().getDimension(R.dimen.list_listview_margin));
        setWidth(this.width);
        setHeight(this.height);
        setContentView(createContentView());

    }

    public DownwardPopupWindow(Context context, int maxitem, View parent, ArrayList<String> data,
                               ArrayList<Integer> imag, AdapterView.OnItemClickListener itemClickListener) {
        super(context, parent, itemClickListener);
        this.data = data;
        this.imag = imag;
        // Same as the other constructor with a ratio of 1, so the list matches the anchor's width.
        this.width = parent.getWidth();
        int itemHeight = Constance.getItemHeight((Activity) context);

        this.maxheight = maxitem * itemHeight;
        this.height = (int) (Math.min(itemHeight * data.size(), maxheight) + context.getResources().getDimension(R.dimen.list_listview_margin));
        setWidth(this.width);
        setHeight(this.height);
        setContentView(createContentView());

    }

    @Override
    protected View createContentView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        lv_group = (ListView) layoutInflater.inflate(R.layout.downpop_layout, null);
        DownwardPopupAdapter downwardPopupAdapter = new DownwardPopupAdapter(context, this.imag, this.data);
        lv_group.setAdapter(downwardPopupAdapter);
        // Uses the click listener that the constructor passed to the superclass.
        lv_group.setOnItemClickListener(getOnItemClickListener());
        return lv_group;
    }

    private int selectPosition = -1;

    /**
     * The value is only stored. Rows pick it up the next time getView() runs, so the adapter must
     * rebind for the change to become visible.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public void show() {
        // Applies the down_pop_show animation; showUpward() shows the window in the same place
        // without setting it.
        setAnimationStyle(R.style.down_pop_show);
        this.showAsDropDown(parent, 0, 0);
    }

    public void showUpward() {
        this.showAsDropDown(parent, 0, 0);
    }

    @Override
    public int getMaxheight() {
        // Returns the computed window height, margin included, rather than the maxheight cap.
        return this.height;
    }

    private class DownwardPopupAdapter extends PopAdapter {

        private LayoutInflater inflater;

        private int itemHeight;

        private int paddingLeft;

        public DownwardPopupAdapter(Context context, ArrayList<Integer> image,
                                    ArrayList<String> textlist) {
            super(context, image, textlist);
            inflater = LayoutInflater.from(context);
            itemHeight = Constance.getItemHeight((Activity) context);
            paddingLeft = (int) SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 2);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.editpop_item_layout, parent, false);
                holder = new ViewHolder();
                holder.ivArrow = (CheckBox) convertView.findViewById(R.id.editpop_item_arrow);
                holder.btnSelect = convertView.findViewById(R.id.editpop_item_select);
                // The delete button from the shared row layout is hidden; only the check box text
                // is used.
                holder.btnSelect.setVisibility(View.GONE);
                holder.ivArrow.setButtonDrawable(R.drawable.measure_uintset_item);
                convertView.setTag(holder);
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
                layoutParams.height = itemHeight;
                // Without images, the row loses its padding and centers its content. The cast
                // requires the row layout's root to be a LinearLayout.
                if (image == null || image.isEmpty()) {
                    convertView.setPadding(0, 0, 0, 0);
                    ((LinearLayout) convertView).setGravity(Gravity.CENTER);
                }
                convertView.setLayoutParams(layoutParams);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Sets the selected state rather than the checked state, so the marker drawable
            // reflects selectPosition for the row at this position.
            holder.ivArrow.setSelected(selectPosition == position);
            holder.ivArrow.setText(data.get(position));
            return convertView;
        }

        class ViewHolder {
            private CheckBox ivArrow;
            private View btnSelect;
            private TextView tvContent;
        }

    }


}

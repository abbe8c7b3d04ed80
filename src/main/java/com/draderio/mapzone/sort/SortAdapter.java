/*
 * Shows the user's chosen sort fields as numbered rows, each with a spinner that picks a field
 * from allFields and an icon area that flips the order direction. Both lists are held by
 * reference, so picking a field or flipping a direction edits the same SortObject instances the
 * caller passed in. On every getView the row's current SortObject is set as the tag of the spinner
 * and of the icon container. Both listeners read the object back from that tag, which keeps them
 * aimed at the right item when rows are recycled.
 */
package com.draderio.mapzone.sort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draderio.R;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;

public class SortAdapter extends BaseAdapter {

    private Context context;

    // 用户设定的排序字段
    private ArrayList<SortObject> sortList = new ArrayList<>();

    //所有字段
    private ArrayList<SortObject> allFields = new ArrayList<>();

    /**
     * One listener is shared by every row. It flips the ASC/DESC order of the SortObject tagged on
     * the clicked container, then redraws so that getView picks the matching icon. Views without a
     * SortObject tag are ignored.
     */
    private MzOnClickListener viewListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) {
          
            Object tag = view.getTag();
            if (tag == null) {
                return;
            }
            if (!(tag instanceof SortObject)) {
                return;
            }
            SortObject data = (SortObject) tag;
            data.toggle();
            notifyDataSetChanged();
        }
    };

    public SortAdapter(Context context, ArrayList<SortObject> allFields, ArrayList<SortObject> sortList) {
        this.context = context;
        this.allFields = allFields;
        this.sortList = sortList;
    }

    @Override
    public int getCount() {
        return sortList.size();
    }

    @Override
    public SortObject getItem(int position) {
        return sortList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {

            ViewGroup container;
            Spinner fields;
            if (convertView == null) {
                // The field adapter and both listeners are attached only when a row is first
                // inflated. Recycled rows keep them and only get new values and tags further down.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_sort_list, parent,
                        false);
                container = (ViewGroup) convertView.findViewById(R.id.rl_image_item_sort_list);
                fields = (Spinner) convertView.findViewById(R.id.sp_order_field_item_sort_list);

                // 绑定点击事件
                container.setOnClickListener(viewListen);
                // 创建适配器
                SortFieldAdapter adapter = new SortFieldAdapter(context, allFields);
                fields.setAdapter(adapter);
                // 添加选择事件
                fields.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                            long id) {
                        Object tag = parent.getTag();
                        if (tag == null) {
                            return;
                        }
                        if (!(tag instanceof SortObject)) {
                            return;
                        }
                        // The spinner position indexes allFields directly, because
                        // SortFieldAdapter lists allFields in the same order. Only the two names
                        // are copied, so the row keeps its own order direction.
                        SortObject data = (SortObject) tag;
                        // 获取选择的数据
                        SortObject selectedData = allFields.get(position);
                        // 修改数据
                        data.setNames(selectedData.getName(), selectedData.getAliasName());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            } else {
                container = (ViewGroup) convertView.findViewById(R.id.rl_image_item_sort_list);
                fields = (Spinner) convertView.findViewById(R.id.sp_order_field_item_sort_list);
            }

            TextView grade = (TextView) convertView.findViewById(R.id.tv_grade_item_sort_list);
            ImageView image = (ImageView) convertView.findViewById(R.id.im_image_item_sort_list);

            SortObject data = getItem(position);
            // Rows are numbered from one, so position 0 shows "1" and position 3 shows "4".
            grade.setText(Integer.toString(position + 1, 10));
            if (data.isASC()) {
                image.setBackgroundResource(R.drawable.ic_order_by_asc);
            } else {
                image.setBackgroundResource(R.drawable.ic_order_by_desc);
            }
            // Moves the spinner to this row's field. A name that is not in allFields falls back to
            // index 0.
            fields.setSelection(getSpinnerPosition(data.getName()));
            // The tags must be reset on every call, since a recycled view may still carry the
            // object of the row it showed before.
            fields.setTag(data);
            container.setTag(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * 获取字段在Spinner中的位置，未找到时返回0
     */
    private int getSpinnerPosition(String fieldName) {
        // A linear scan returns the index of the first entry whose name equals fieldName. For
        // example, with allFields named [x, a, b], "b" gives 2 and "c" gives the fallback 0.
        int position = 0;
        for (SortObject object : allFields) {
            if (fieldName.equals(object.getName())) {
                return position;
            }
            position++;
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

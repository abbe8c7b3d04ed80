/*
 * Binds check-error rows to list items, each holding one TextView per show field in equal-width
 * columns. The activity sets the field array first and the row list later. getView builds the
 * cells once, when an item view is first inflated, then fills them from the row. It turns each raw
 * value into display text through a scratch DataRow of the rule's table.
 */
package com.draderio.mapzone.checkrule.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;

public class CheckRuleErrorListAdapter extends BaseAdapter {

    private ArrayList<DataRow> mData = new ArrayList<>();

    private String[] showFields = new String[0];

    private Context mContext;

    private String tableName;

    /**
     * Empty row of the rule's table, used only to turn a stored value into its display name
     * through getValueName.
     */
    private DataRow drTranslate;

    /**
     * One shared params object with zero width and weight 1 gives every cell an equal share of the
     * item width.
     */
    private LinearLayout.LayoutParams fieldParams;

    public CheckRuleErrorListAdapter(Context context, UniCheckRule checkRule) {
        mContext = context;
        this.tableName = checkRule.getTableName();
        this.drTranslate = new DataRow(this.tableName);
        fieldParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT);
        // 设置TextView的基本布局，两边等比拉伸
        fieldParams.weight = 1;
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are added only when an item is first inflated; recycled views already carry their
        // cells.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_listview_check_rule_error_list, parent, false);
            LinearLayout ll = (LinearLayout) convertView.findViewById(
                    R.id.ll_fields_check_error_item);
            createFieldsView(ll);
        }
        DataRow row = mData.get(position);
        LinearLayout llField = (LinearLayout) convertView.findViewById(R.id.ll_fields_check_error_item);
        initFieldViews(llField, row);
        return convertView;
    }

    private void initFieldViews(LinearLayout llField, DataRow row) {
        // Taking the smaller count keeps both indexes valid when the item holds fewer cells than
        // there are fields.
        int count = Math.min(showFields.length, llField.getChildCount());
        TextView fieldView;
        for (int i = 0; i < count; i++) {
            fieldView = (TextView) llField.getChildAt(i);
            String fieldName = showFields[i];
            String oValue = row.getValue(fieldName);
            fieldView.setText(drTranslate.getValueName(oValue, fieldName));
        }
    }

    private void createFieldsView(LinearLayout llField) {
        int count = showFields.length;
        for (int i = 0; i < count; i++) {
            llField.addView(createFieldView(), fieldParams);
        }
    }

    private View createFieldView() {
        TextView fieldView = new TextView(mContext);
        fieldView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);// 字体大小
        fieldView.setTextColor(0xff000000);
        fieldView.setMaxLines(1);// 只显示一行
        fieldView.setEllipsize(TextUtils.TruncateAt.END);
        fieldView.setGravity(Gravity.CENTER);
        return fieldView;
    }

    /**
     * 描述：设置ListView的显示数据。
     */
    public void setData(ArrayList<DataRow> data) {
        // Keeps the caller's list itself rather than a copy. The caller calls notifyDataSetChanged
        // afterwards.
        mData = data;
    }

    /**
     * 设置显示字段
     */
    public void setShowFields(String[] fields) {
        // Must be set before the first getView, since the number of cells is fixed when an item
        // view is inflated.
        this.showFields = fields;
    }

}

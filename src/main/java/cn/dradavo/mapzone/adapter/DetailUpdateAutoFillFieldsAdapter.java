/*
 * Shows, for each auto-filled field, its display name and its value in an old DataRow and a new
 * DataRow, joined by an arrow. getMyView reads both rows, so setDataRow must be called before the
 * list binds. Display names come from the table looked up by the old row's table name, and fall
 * back to the raw field name when that lookup gives null. Both click handlers are empty, so rows
 * only display.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.bean.AutoFillFieldValueBean;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;

import java.util.List;

public class DetailUpdateAutoFillFieldsAdapter extends MListAdapter {

    DataRow newDataRow;
    DataRow oldDataRow;
    private Table table;

    public DetailUpdateAutoFillFieldsAdapter(Context context, List data) {
        super(context, data);
        setState(2);
        useCheckBox = false;

    }

    public void setDataRow(DataRow oldDataRow, DataRow newDataRow) {

        this.oldDataRow = oldDataRow;
        this.newDataRow = newDataRow;
        // The table is found through the old row's table name, and the new row is assumed to
        // belong to the same table.
        table = DataManager.getInstance().getTable(oldDataRow.getTableName());

    }

    @Override
    protected View getMyView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.dialog_detail_update_auto_fill_fileds_item, parent, false);

            holder = new ViewHolder();
            holder.tv_field_name = convertView.findViewById(R.id.tv_field_name);
            holder.tv_field_old_value = convertView.findViewById(R.id.tv_field_old_value);
            holder.tv_field_sign = convertView.findViewById(R.id.tv_field_sign);
            holder.tv_field_new_value = convertView.findViewById(R.id.tv_field_new_value);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The base adapter is used with a raw type, so items are cast here; every item must be an
        // AutoFillFieldValueBean.
        AutoFillFieldValueBean item = (AutoFillFieldValueBean) data.get(position);
        String fieldName = item.getFieldName();
        holder.tv_field_name.setText(getFieldALiasName(fieldName));
        holder.tv_field_sign.setText("===>");
        // Both rows are queried by the same field name, and getValueName supplies the displayed
        // value text.
        holder.tv_field_old_value.setText(oldDataRow.getValueName(fieldName));
        holder.tv_field_new_value.setText(newDataRow.getValueName(fieldName));


        return convertView;
    }


    /**
     * When the table is known, the field's toString is used as its label; otherwise the raw field
     * name is shown.
     */
    private String getFieldALiasName(String name) {
        if (table != null) {
            return table.getStructField(name).toString();
        }
        return name;
    }


    @Override
    protected void onMClick(View v, int position) {

    }

    @Override
    protected void onMContainerClick(View v, int position) {

    }


    class ViewHolder {
        private TextView tv_field_name;
        private TextView tv_field_old_value;
        private TextView tv_field_sign;
        private TextView tv_field_new_value;
    }
}

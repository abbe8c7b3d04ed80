/*
 * Lists the fields of a layer being defined, showing each StructField's alias, name, type alias
 * and dictionary info. Text size and color are applied once, when a row view is inflated, and the
 * field values are rebound on every call. The menu button offers a single delete action that
 * removes the field from the adapter's list after confirmation. Tapping the row opens
 * StructFieldActivity with the field's table name and field name.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.StructFieldActivity;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.draderio.mapzone.data.core.StructField;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

public class CreateLayerFieldsAdapter extends MListAdapter<StructField> {

    private float textSize = 14;
    private int textColor;

    public CreateLayerFieldsAdapter(Context context, List<StructField> data) {
        super(context, data);
        hasMore = true;
        // The color is resolved once here and reused for every row.
        textColor = context.getResources().getColor(R.color.dimgrey);
    }

    @Override
    protected View getMyView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.temlayeredit_fieldlist_item, parent, false);

            holder = new ViewHolder();

            holder.tvFiedAlias = (TextView) convertView.findViewById(R.id.layeredit_field_alias);
            holder.tvFiedName = (TextView) convertView.findViewById(R.id.layeredit_field_name);
            holder.tvFiedType = (TextView) convertView.findViewById(R.id.layeredit_field_type);
            holder.tvFiedDictionary = (TextView) convertView.findViewById(R.id.layeredit_field_dictionary);

            convertView.setTag(holder);

            // Styling is done only for newly inflated views, because it is the same for all rows
            // and recycled views keep it.
            initData(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StructField bean = data.get(position);
        holder.tvFiedAlias.setText(bean.sFieldAliasName);
        holder.tvFiedName.setText(bean.sFieldName);
        holder.tvFiedType.setText(bean.getFieldTypeAliasName());
        holder.tvFiedDictionary.setText(getDictionaryWhere(bean));

        return convertView;
    }

    /**
     * The dictionary column text comes directly from the field's getDictionaryInfo.
     */
    private String getDictionaryWhere(StructField bean) {

        return bean.getDictionaryInfo();
    }

    private void initData(ViewHolder holder) {
        holder.tvFiedAlias.setTextSize(textSize);
        holder.tvFiedName.setTextSize(textSize);
        holder.tvFiedType.setTextSize(textSize);
        holder.tvFiedDictionary.setTextSize(textSize);

        holder.tvFiedAlias.setTextColor(textColor);
        holder.tvFiedName.setTextColor(textColor);
        holder.tvFiedType.setTextColor(textColor);
        holder.tvFiedDictionary.setTextColor(textColor);
    }

    @Override
    protected void onMClick(View v, final int position) {
        ArrayList<Integer> imgIds = new ArrayList<>();
        imgIds.add(R.drawable.ic_sketch_delete_pressed);

        ArrayList<String> strings = new ArrayList<>();
        strings.add("删除");

        new MListPopupWindow(context, v, imgIds, strings, true, new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position1, long id) {
                // Delete is the only menu entry, so index 0 is the only action. position1 is the
                // menu index, while position is the list row captured from onMClick.
                if (position1 == 0) {
                    String tip = "是否删除字段：" + data.get(position).sFieldName;
                    AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, tip, false, new AlertDialogs.DialogOnClickListener() {
                        @Override
                        public void onClickListener_try(View view, Dialog dialog) {
                            dialog.dismiss();
                            if (view.getId() == R.id.dialog_cancel) {

                                return;

                            } else {

                                // The row is removed from the adapter's own data list and the list
                                // is redrawn; nothing else is notified here.
                                data.remove(position);
                                notifyDataSetChanged();
                            }
                        }
                    });

                }
            }
        });
    }

    @Override
    protected void onMContainerClick(View v, int position) {


        Intent i = new Intent(context, StructFieldActivity.class);
        StructField bean = getItem(position);
        // The editor is opened with openStatus 4 and identifies the field by its table name and
        // field name.
        i.putExtra("openStatus", 4);
        i.putExtra("tableName", bean.dbTableName);
        i.putExtra("fieldName", bean.sFieldName);
        context.startActivity(i);


    }


    private class ViewHolder {
        TextView tvFiedAlias;
        TextView tvFiedName;
        TextView tvFiedType;
        TextView tvFiedDictionary;


    }
}

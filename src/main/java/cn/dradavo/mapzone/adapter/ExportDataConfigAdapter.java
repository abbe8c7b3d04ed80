/*
 * Lists export configurations by name. An entry whose file does not exist is drawn in gray and
 * ignores taps. Tapping an entry whose file exists toggles its position in the inherited
 * selectIndex map and redraws the list.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bean.ExportDataConfigBean;

import java.util.ArrayList;

public class ExportDataConfigAdapter extends MListAdapter {


    public ExportDataConfigAdapter(Context context, ArrayList<ExportDataConfigBean> data) {
        super(context, data);
        setState(2);
        useCheckBox = false;
        customItemListenStatusSelect = true;
    }

    @Override
    protected View getMyView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_export_data_config, parent, false);

            holder = new ViewHolder();
            holder.layer_name = convertView.findViewById(R.id.export_config_name_tv);
            // The default colors are saved at inflation, so a recycled row that was grayed can get
            // its normal color back.
            holder.defaultTextColors = holder.layer_name.getTextColors();
            holder.layer_name.setPadding(10, 0, 0, 0);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExportDataConfigBean item = (ExportDataConfigBean) data.get(position);
        holder.layer_name.setText(item.getExportName());

        // Both branches set a color because views are recycled; otherwise a gray row could keep
        // its gray text when it is reused for an existing file.
        if (!item.isFileExist()) {
            holder.layer_name.setTextColor(context.getResources().getColor(R.color.text_color_gray));
        } else {
            holder.layer_name.setTextColor(holder.defaultTextColors);
        }
        return convertView;
    }


    @Override
    protected void onMClick(View v, int position) {

    }

    @Override
    protected void onMContainerClick(View v, int position) {


        // Entries without a file cannot be selected, so a tap on them changes nothing.
        if (!((ExportDataConfigBean) data.get(position)).isFileExist()) {
            return;
        }

        // Deselecting removes the position with delete instead of storing false, so selectIndex
        // holds only selected positions.
        if (!selectIndex.get(position)) {
            selectIndex.put(position, true);

        } else {

            selectIndex.delete(position);

        }


        notifyDataSetChanged();
    }


    class ViewHolder {
        private TextView layer_name;
        private CheckBox cbShow;
        private ColorStateList defaultTextColors;
    }


}

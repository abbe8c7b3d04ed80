/*
 * Lists the layers of one map template, each row showing the layer name and an icon chosen from
 * the layer's geometry type. Clicking a row opens a popup with one entry. Choosing it shows a
 * confirmation dialog, and confirming removes that layer from the backing list and redraws the
 * rows. A click on the row container opens the layer-creation screen, but only while
 * isContainerClickNeed is set, so the same adapter can also serve as a plain read-only list.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.CreateLayerActivity;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.ViewUtils;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.assist.template.DTLayer;

public class MapTemplateDetailAdapter extends MListAdapter<DTLayer> {

    /**
     * Off by default, and container clicks do nothing while it is false.
     */
    public boolean isContainerClickNeed = false;

    public MapTemplateDetailAdapter(Context context, List<DTLayer> data) {
        super(context, data);
        // Hosting code may reset this after construction, as MapTemplatesListAdapter does for its
        // detail list.
        hasMore = true;
    }


    @Override
    protected void onMClick(View v, final int position) {
        ArrayList<Integer> resIds = new ArrayList();
        resIds.add(R.drawable.ic_sketch_delete_pressed);
        ArrayList<String> texts = new ArrayList<>();
        texts.add("删除");
        // The popup holds a single delete entry, so index 0 is the only choice that acts.
        new MListPopupWindow(context, v, resIds, texts, true, new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int ps, long id) {
                if (ps == 0) {
                    // position is captured when the popup opens and is used later by the removal
                    // below.
                    String msg = "是否删除图层：" + data.get(position).getName();
                    AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, msg, false, new AlertDialogs.DialogOnClickListener() {
                        @Override
                        public void onClickListener_try(View view, Dialog dialog) {
                            // The dialog is dismissed first so that both buttons close it; only
                            // the cancel button then returns without deleting.
                            dialog.dismiss();
                            int id = view.getId();
                            if (id == R.id.dialog_cancel) {
                                return;
                            }
                            // Removal happens only after confirmation. notifyDataSetChanged then
                            // redraws the rows, and the rows after the removed one each move up by
                            // one position.
                            data.remove(position);
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected View getMyView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled: views are inflated and looked up once, and afterwards the holder is
        // read back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_textview_array_adapter, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.pop_iv);
            holder.tvShow = (TextView) convertView.findViewById(R.id.pop_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DTLayer dtLayer = data.get(position);
        holder.tvShow.setText(dtLayer.getName());
        holder.ivIcon.setImageResource(ViewUtils.getBackgroundResource(dtLayer.getGeometryType()));

        return convertView;

    }


    @Override
    protected void onMContainerClick(View v, int position) {
        if (isContainerClickNeed) {
            // context must be an MzTitleBarActivity or the cast throws; 12 is the request code
            // that activity gets back in its result callback.
            Intent intent = new Intent(context, CreateLayerActivity.class);
            ((MzTitleBarActivity) context).startActivityForResult(intent, 12);
        }
    }


    private class ViewHolder {
        ImageView ivIcon;
        TextView tvShow;
    }
}

/*
 * Shows the map templates as a checkable list in which only the row at selectedPosition is ticked,
 * and drives a second ListView that lists the layers of the ticked template. setDetailList
 * attaches that second list and builds its MapTemplateDetailAdapter. After that, a container click
 * moves the tick and reloads the detail adapter with the new template's layers.
 * getSelectDtTemplate hands the ticked template back to callers.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.assist.template.DTLayer;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTTemplate;

public class MapTemplatesListAdapter extends MListAdapter<DTTemplate> {


    private ListView lvMapTemplateDetail;
    private MapTemplateDetailAdapter detailAdapter;
    /**
     * Starts at the first template, so the first row is ticked before any click.
     */
    private int selectedPosition = 0;

    public MapTemplatesListAdapter(Context context, List<DTTemplate> data) {
        // null goes to the base constructor, and the list is assigned on the next line.
        super(context, null);
        this.data = data;
        hasMore = false;
    }

    public void setDetailList(ListView view) {

        lvMapTemplateDetail = view;
        if (lvMapTemplateDetail != null) {
            // This reads data.get(selectedPosition), so data must hold that index when the detail
            // list is attached.
            detailAdapter = new MapTemplateDetailAdapter(context, getDetail(selectedPosition));
            // Turns off the flag that the detail adapter's constructor set to true.
            detailAdapter.hasMore = false;
            lvMapTemplateDetail.setAdapter(detailAdapter);
        }
    }

    @Override
    protected void onMClick(View v, final int position) {
    }

    @Override
    protected View getMyView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_textview_array_adapter, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.pop_iv);
            holder.tvShow = (TextView) convertView.findViewById(R.id.pop_text);
            holder.vIsSelected = (CheckBox) convertView.findViewById(R.id.pop_item_selectedidentify);
            holder.vIsSelected.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int count = data.size();
        DTTemplate dtTemplate = data.get(position);
        holder.tvShow.setText(dtTemplate.getName());
        // Only the row whose position equals selectedPosition is checked; recycled rows are reset
        // here on every bind.
        holder.vIsSelected.setChecked(selectedPosition == position);

        return convertView;

    }

    @Override
    protected void onMContainerClick(View v, int position) {

        // Clicking the row that is already ticked changes nothing.
        if (position != selectedPosition) {
            selectedPosition = position;
            if (lvMapTemplateDetail != null) {
                // Skipped when no detail list was attached, since detailAdapter is then still
                // null.
                detailAdapter.appendData(getDetail(selectedPosition), true);
            }
            notifyDataSetChanged();
        }
    }

    private List<DTLayer> getDetail(int position) {
        return data.get(position).getDtLayers();
    }


    public DTTemplate getSelectDtTemplate() {
        // Returns null when the list no longer reaches selectedPosition, for example
        // selectedPosition 0 with an empty list.
        return selectedPosition >= data.size() ? null : data.get(selectedPosition);
    }


    private class ViewHolder {
        ImageView ivIcon;
        TextView tvShow;
        CheckBox vIsSelected;
    }
}

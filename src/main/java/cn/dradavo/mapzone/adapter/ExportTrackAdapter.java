/*
 * Lists history tracks for export, each row showing the track name and a check box whose
 * background marks the selection. The selection is a public SparseBooleanArray keyed by list
 * position and seeded once in the constructor: every position starts false, then tracks whose
 * creation time matches a key in the activity's map of shown history tracks are marked true.
 * Outside code reads or flips entries through getIsSelected. The adapter does not redraw itself,
 * so such changes appear only after the list is refreshed.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.TrackRecordActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.HistoryTrackOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackBean;

/**
 * @Description: 导出轨迹的listview的适配器
 */
public class ExportTrackAdapter extends BaseAdapter {
    private Context context;
    private List<TrackBean> trackList;
    /**
     * Keyed by position in trackList. It is public and also returned by getIsSelected, so other
     * code can change it directly.
     */
    public SparseBooleanArray isSelected;

    public ExportTrackAdapter(Context context, List<TrackBean> trackList) {
        this.context = context;
        this.trackList = trackList;
        // Selection is computed once from the list as passed in. Later changes to trackList do not
        // realign it.
        initSelected();
    }

    private void initSelected() {
        isSelected = new SparseBooleanArray();
        for (int i = 0; i < trackList.size(); i++) {
            // Every position is written explicitly as false, although get also returns false for
            // keys that were never put.
            isSelected.put(i, false);
        }

        // Keys are compared with track creation times, so a shown track is matched by its
        // creation-time string. A null map leaves every row unchecked.
        HashMap<String, HistoryTrackOverlayLayer> showHistoryTrackList = TrackRecordActivity.getShowHistoryTrackList();
        if (showHistoryTrackList == null) {
            return;
        }
        Set<String> keySet = showHistoryTrackList.keySet();
        for (String key : keySet) {
            for (int i = 0; i < trackList.size(); i++) {
                // Only the first track with an equal creation time is marked before the inner loop
                // breaks. If two tracks share a time, only the lower position is checked.
                if (key.equals(trackList.get(i).getTrackCreateTime())) {
                    isSelected.put(i, true);
                    break;
                }
            }
        }
    }

    /**
     * Returns the last path segment: "a/b/c.png" gives "c.png", and a path without a slash is
     * returned whole. String.split drops trailing empty strings, so "a/b/" gives "b", while "/"
     * yields an empty array and therefore "".
     */
    private String getSubstringName(String imgPath) {
        String result = "";
        String[] split = imgPath.split("/");
        if (split != null && split.length > 0) {
            result = split[split.length - 1];
        }
        return result;
    }

    @Override
    public int getCount() {
        return trackList.size();
    }

    @Override
    public Object getItem(int position) {
        return trackList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the root's XML layout params are not applied. The
            // params set at the end of this method supply them.
            convertView = LayoutInflater.from(context).inflate(R.layout.export_listview_item_track, null);

            holder.item_history_track_rl = (RelativeLayout) convertView.findViewById(R.id.item_history_track_rl);
            holder.track_name_tv = (TextView) convertView.findViewById(R.id.track_name_tv);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.track_name_tv.setText(trackList.get(position).getTrackName());

        // Checked and normal states are shown by swapping the check box background, not by calling
        // setChecked.
        if (isSelected.get(position)) {
            holder.checkbox.setBackgroundResource(R.drawable.check_map_checked);
        } else {
            holder.checkbox.setBackgroundResource(R.drawable.check_map_normal);
        }
        // Full width and a fixed height of 80, in raw pixels.
        convertView.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80));
        return convertView;
    }

    class ViewHolder {
        RelativeLayout item_history_track_rl;
        TextView track_name_tv;
        CheckBox checkbox;
    }

    public SparseBooleanArray getIsSelected() {
        return isSelected;
    }
}

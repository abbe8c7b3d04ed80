/*
 * Shows past navigation records in a ListView, one row per Navigation. Each row gives the end
 * point's longitude as x, its latitude as y, and the navigation time.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.FileUtils;

import com.draderio.mapzone.uniform.panel.utils.ViewHolder;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.track.Navigation;

public class NavRecordAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    List<Navigation> navigationList;


    public NavRecordAdapter(Context context, List<Navigation> navigationList) {
        inflater = LayoutInflater.from(context);
        this.navigationList = navigationList;
    }

    @Override
    public int getCount() {
        // A null list fails here, so the caller must supply one.
        return navigationList.size();
    }

    @Override
    public Object getItem(int position) {
        return navigationList.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled, and its child views are fetched by id
        // through the ViewHolder helper on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_nav_record, parent, false);
        }

        TextView endPointXTv = (TextView) ViewHolder.get(convertView, R.id.end_point_x_tv);
        TextView endPointYTv = (TextView) ViewHolder.get(convertView, R.id.end_point_y_tv);
        TextView timeTv = (TextView) ViewHolder.get(convertView, R.id.time_tv);
        Navigation navigation = navigationList.get(position);
        // Longitude fills the x row and latitude the y row, and both are formatted by
        // FileUtils.doubleToString.
        endPointXTv.setText("x : " + FileUtils.doubleToString(navigation.getNav_lon(), 7, false));
        endPointYTv.setText("y : " + FileUtils.doubleToString(navigation.getNav_lat(), 7, false));
        timeTv.setText("时间 : " + navigation.getNav_time());

        return convertView;
    }
}

/*
 * List adapter that shows Bluetooth RTK devices as rows with their name and MAC. It highlights the
 * row whose position equals select. It puts a connected icon on the device currently held by
 * TopDeviceManage, or else a "last connected" label on the row whose MAC matches CONNECT_RTK_MAC
 * saved in MapzoneConfig. Both sources are read again each time a row is bound, so the marks
 * follow their current values whenever the list redraws.
 */
package com.zallabex.zmnmodule.bluetooth;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.zallabex.zmnmodule.R;

import java.util.List;

public class RTKBlueToothAdapter extends BaseAdapter {


    private Context mContext;

    /**
     * The list is held by reference; getCount, getItem and getView read it directly, so outside
     * changes to it show up in the rows.
     */
    private List<RTKBlueToothBean> mData;

    public RTKBlueToothAdapter(Context context, List<RTKBlueToothBean> mData) {
        this.mContext = context;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public RTKBlueToothBean getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids are not stable when the list is reordered.
        return i;
    }


    public List<RTKBlueToothBean> getmData() {
        return mData;
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged.
     */
    public void setmData(List<RTKBlueToothBean> mData) {
        this.mData = mData;
    }


    /**
     * -1 matches no position, so no row is highlighted until setSelect is given an index.
     */
    private int select = -1;

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {


        ViewHolder holder = null;
        // Rows are inflated once and their child views cached in a ViewHolder tag; recycled views
        // reuse that holder.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.bluetooth_item, viewGroup, false);
            holder = new ViewHolder();
            holder.item_name = (TextView) view.findViewById(R.id.item_name);
            holder.item_mac = (TextView) view.findViewById(R.id.item_mac);
            holder.item_layout = view.findViewById(R.id.item_layout);
            holder.connectBluetooth = (ImageView) view.findViewById(R.id.connect_bluetooth);
            holder.item_last = (TextView) view.findViewById(R.id.last_connect);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        RTKBlueToothBean bean = mData.get(i);
        holder.item_name.setText(bean.getName());
        holder.item_mac.setText(bean.getMac());
        // Both branches set the background because a recycled row may still carry the highlight
        // from another position.
        if (i == select) {
            holder.item_layout.setBackgroundResource(R.color.gps_blue);
        } else {
            holder.item_layout.setBackgroundResource(R.drawable.mlist_item_bg);
        }
        //标记当前已连接的设备，否则标记上次连接的设备
        RTKBlueToothBean topDeviceBean = com.zallabex.zmnmodule.bluetooth.TopDeviceManage.GetInstance(null).getBean();
        // Devices are matched by MAC, not by object identity.
        if (topDeviceBean != null && topDeviceBean.getMac().equals(bean.getMac())) {
            holder.connectBluetooth.setVisibility(View.VISIBLE);
            holder.item_last.setVisibility(View.INVISIBLE);
        } else {
            // Both marks are cleared first so that a recycled row keeps neither.
            holder.connectBluetooth.setVisibility(View.INVISIBLE);
            holder.item_last.setVisibility(View.INVISIBLE);
            // With device AA connected and saved MAC BB, row AA shows the icon, row BB shows the
            // label, and all other rows show neither.
            String CONNECT_RTK_MAC = MapzoneConfig.getInstance().getString("CONNECT_RTK_MAC");
            if (!TextUtils.isEmpty(CONNECT_RTK_MAC)) {
                if (bean.getMac().equals(CONNECT_RTK_MAC)) {
                    holder.item_last.setVisibility(View.VISIBLE);
                }
            }

        }


        return view;

    }

    /**
     * Caches the row's child views so getView avoids repeated findViewById lookups.
     */
    static class ViewHolder {
        public TextView item_name;
        public TextView item_mac;
        public ImageView connectBluetooth;
        public View item_layout;
        public TextView item_last;
    }
}

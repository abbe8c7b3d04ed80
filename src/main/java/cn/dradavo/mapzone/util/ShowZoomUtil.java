/*
 * Shows a dialog listing six fixed map zoom ranges and hands the picked range to a registered
 * listener. showSettingZoomDialog builds the ZoomBean list, turns it into display strings through
 * zoomListToStringArray, and puts them into a list view inside a custom dialog. A tap closes the
 * dialog and passes the bean at the same index to showZoomListener. The listener is read when an
 * item is tapped, so it can be set before or after the dialog opens.
 */
package cn.dradavo.mapzone.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;

public class ShowZoomUtil {

    public Context context;
    public ZoomListener showZoomListener;

    public interface ZoomListener {
        void onItemClickZoomBean(ZoomBean zoomBean);
    }

    public ShowZoomUtil(Context context) {
        this.context = context;
    }

    public void setShowZoomListener(ZoomListener showZoomListener) {
        this.showZoomListener = showZoomListener;
    }

    /**
     * 显示缩放级别的弹框
     */
    public void showSettingZoomDialog() {
        MZLog.MZStabilityLog("");
        // The click handler uses this same list object. The string array keeps the list's order,
        // so a tapped position maps straight back to its bean.
        ArrayList<ZoomBean> zoomList = getZoomList();
        String[] zoomArray = zoomListToStringArray(zoomList);

        View dialogView= LayoutInflater.from(context).inflate(R.layout.dialog_content_listview,null);
        ListView listView=dialogView.findViewById(R.id.listview_dialog_content);
        listView.setDivider(null);
        // setPadding takes raw pixels, not density-independent units.
        listView.setPadding(64,0,64,0);
        ArrayAdapter adapter=new ArrayAdapter(context,R.layout.dialog_tv_item,zoomArray);
        listView.setAdapter(adapter);

        AlertDialog dialog = AlertDialogs.getInstance().showCustomViewDialog(context, dialogView, true);

        listView.setOnItemClickListener(new MzOnItemClickListener() {
                @Override
                public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog closes before the callback runs. With no listener set, a tap only
                    // closes the dialog.
                    dialog.dismiss();
                    if (showZoomListener != null) {
                        showZoomListener.onItemClickZoomBean(zoomList.get(position));
                    }
                }
            }
        );
    }

    /**
     * 级联列表适配器里数据适配
     */
    public String[] zoomListToStringArray(ArrayList<ZoomBean> zoomList) {
        MZLog.MZStabilityLog("");
        // Builds one string per bean, in list order. An empty list yields an empty array.
        String[] zoomArray = new String[zoomList.size()];
        for (int i = 0; i < zoomArray.length; i++) {
            zoomArray[i] = zoomList.get(i).toString();
        }
        return zoomArray;
    }

    /**
     * 获取缩放级别数据源
     */
    private ArrayList<ZoomBean> getZoomList() {
        ArrayList<ZoomBean> zoomList = new ArrayList<>();
        // Arguments are name, zoomOut and zoomIn. A scale of 0 means no limit on that side, so the
        // first entry has no limit in either direction.
        zoomList.add(new ZoomBean("保持显示", 0, 0));
        zoomList.add(new ZoomBean("地块", 50000, 0));
        zoomList.add(new ZoomBean("村级", 250000, 25000));
        zoomList.add(new ZoomBean("乡级", 500000, 100000));
        zoomList.add(new ZoomBean("县级", 1000000, 250000));
        zoomList.add(new ZoomBean("市级", 0, 500000));
        return zoomList;
    }

    /**
     * This is an inner (non-static) class, so each instance needs an enclosing ShowZoomUtil.
     * zoomOut and zoomIn hold scale denominators.
     */
    public class ZoomBean {
        public int zoomOut, zoomIn;
        public String name;

        public ZoomBean(String name, int zoomOut, int zoomIn) {
            this.zoomOut = zoomOut;
            this.zoomIn = zoomIn;
            this.name = name;
        }

        public String formatScale(int value) {
            // Values below 10000 print unchanged. Larger values are divided by 10000 and shown
            // with one decimal and the 万 suffix: 250000 gives "25.0万" and 25000 gives "2.5万".
            if (value < 10000) {
                return String.valueOf(value);
            } else {
                return String.format("%.1f万", (double) value / 10000);
            }
        }

        @Override
        public String toString() {
            String out = zoomOut == 0 ? "不限" : "1:" + formatScale(zoomOut);
            String in = zoomIn == 0 ? "不限" : "1:" + formatScale(zoomIn);
            // The zoomIn bound prints first. For example, 村级 with 250000/25000 gives
            // "村级[1:2.5万-1:25.0万]", and 市级 gives "市级[1:50.0万-不限]".
            return name + "[" + in + "-" + out + "]";
        }
    }
}

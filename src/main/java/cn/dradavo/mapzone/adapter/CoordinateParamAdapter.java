/*
 * Lists coordinate conversion parameter sets, and each row shows the source and target system
 * names, the conversion type and the dx, dy and dz offsets. Each row's menu button opens a popup
 * with one delete entry, which passes the row's position to deleteCoordinateData on the hosting
 * CoordinateParameterActivity. setData must run before the list draws, because getCount reads
 * mData directly.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.CoordinateParameterActivity;
import cn.dradavo.mapzone.bean.GPSCoordinateParameterBean;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;

public class CoordinateParamAdapter extends BaseAdapter {

    private Context mContext;// 上下文对象
    private ArrayList<GPSCoordinateParameterBean> mData;// 坐标转换参数列表

    /**
     * The context must be a CoordinateParameterActivity, because the delete action casts it to
     * that type.
     */
    public CoordinateParamAdapter(Context context) {
        this.mContext = context;
    }

    // 设置数据
    public void setData(ArrayList<GPSCoordinateParameterBean> listBean) {
        // Replaces the list reference without notifying the list, so the caller is responsible for
        // the redraw.
        this.mData = listBean;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gps_param_item, parent, false);
            holder = new ViewHolder();
            holder.item_gps_name = (TextView) convertView.findViewById(R.id.item_gps_name);
            holder.item_gps_type = (TextView) convertView.findViewById(R.id.item_gps_type);
            holder.item_gps_param = (TextView) convertView.findViewById(R.id.item_gps_param);
            holder.list_menu = (ImageButton) convertView.findViewById(R.id.list_menu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GPSCoordinateParameterBean listBean = mData.get(position);
        // The position is stored in the button's tag instead of a captured variable, because a
        // recycled row keeps its old view and must report the position it shows now.
        holder.list_menu.setTag(position);
        initData(holder, listBean);
        return convertView;
    }

    private void initData(final ViewHolder holder, GPSCoordinateParameterBean listBean) {

        // The label puts the Chinese word for "to" between the source and target names.
        String name = listBean.getSourceCoordinateName() + " 到 " + listBean.getTargetCoordinateName();
        holder.item_gps_name.setText(name);
        holder.item_gps_type.setText(listBean.getType());
        String param = "dx=" + listBean.getDx() + " dy= " + listBean.getDy() + " dz= " + listBean.getDz();
        holder.item_gps_param.setText(param);
        // Each bind sets a new listener in place of the old one, and it reads the tag at click
        // time, so it reports the row that is currently shown.
        holder.list_menu.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                showPopMenu(v, (Integer)holder.list_menu.getTag());
            }
        });
    }

    private void showPopMenu(View view, final int pos) {
        // The icon list and label list run in parallel, and index 0 in each is the delete entry.
        ArrayList<Integer> imgList = new ArrayList<Integer>();
        imgList.add(R.drawable.ic_sketch_delete_pressed);// 删除
        ArrayList<String> showList = new ArrayList<String>();
        showList.add("删除");
        new MListPopupWindow(mContext, view, imgList, showList, true, new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View itemView, int itemPosition, long itemId) {
                // pos comes from the button tag, not from itemPosition, which is the index of the
                // entry within the popup.
                setActionInfo("执行删除");
                ((CoordinateParameterActivity) mContext).deleteCoordinateData(0, pos);
            }
        });

    }

    static class ViewHolder {
        public TextView item_gps_name;// 坐标系名称
        public TextView item_gps_type;// 转换的类型
        public TextView item_gps_param;// 转换的参数
        public ImageButton list_menu;// 更多操作按钮
    }
}

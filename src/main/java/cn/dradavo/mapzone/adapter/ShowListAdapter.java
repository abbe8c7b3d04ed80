/*
 * Lists plain strings, one text row each, on top of MListAdapter. Taps on a row or its container
 * are received and ignored. showMorePop builds a two-entry popup whose delete entry removes the
 * item at clickIndex and refreshes the list.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;

public class ShowListAdapter extends MListAdapter<String> {

    public ShowListAdapter(Context context, ArrayList<String> data) {
        super(context, data);
    }

    @Override
    protected View getMyView(int position, View convertView, ViewGroup parent) {

        // The holder is stored as the view's tag, so recycled rows skip the findViewById lookups.
        ShowListAdapter.ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.showlist_container_layout, null);
            holder = new ShowListAdapter.ViewHolder();
            holder.ivIocn = (ImageView) convertView.findViewById(R.id.showlist_container_icon);
            holder.tvShow = (TextView) convertView.findViewById(R.id.showlist_container_show);
            convertView.setTag(holder);
        } else {
            holder = (ShowListAdapter.ViewHolder) convertView.getTag();
        }
        //获取一个数据
        String item = data.get(position);
        //1.1空间展示
        holder.tvShow.setText(item);
        // The icon view is never set here, so it shows whatever the layout defines.
        return convertView;
    }

    @Override
    protected void onMContainerClick(View v, int position) {

    }

    @Override
    protected void onMClick(View v, int position) {

    }

    private void showMorePop(View v) {
        // Icons and labels are parallel lists: entry 0 is properties and entry 1 is delete, and
        // both use the compass icon.
        ArrayList<Integer> data = new ArrayList<>();
        data.add(R.drawable.ic_compass);
        data.add(R.drawable.ic_compass);
        ArrayList<String> data2 = new ArrayList<>();
        data2.add("属 性");
        data2.add("删 除");
        new MListPopupWindow(context, v, data, data2, false, new MzOnItemClickListener() {

            @Override
            public void onItemClick_try(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                switch (arg2) {
                    //属性
                    case 0:
                        // The toast reports the clicked index, which is always 0 in this branch.
                        Toast.makeText(ShowListAdapter.this.context, "打开第" + arg2 + "项属性", Toast.LENGTH_SHORT).show();
                        break;
                    //删除
                    case 1:
                        setActionInfo("删除");
                        // Removes the item at the inherited clickIndex, then redraws the list.
                        deleteData(clickIndex);
                        notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    private class ViewHolder {
        ImageView ivIocn;// 原始数据的图片
        TextView tvShow;// 展示
    }
}

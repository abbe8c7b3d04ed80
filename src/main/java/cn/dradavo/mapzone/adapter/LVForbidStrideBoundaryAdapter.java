/*
 * Binds a list of table names to rows that each show "name:alias" with a check icon. At most one
 * row is marked: the one whose index equals the stored selection. The caller supplies the list and
 * the initial selection, then moves the selection through setSelectPosition.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bean.TableNameBean;

import java.util.ArrayList;

/**
 * ListView的适配器
 */
public class LVForbidStrideBoundaryAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<TableNameBean> data;//ListView的数据
    private LayoutInflater inflater;
    /**
     * -1 matches no row, because row indexes start at 0, so no icon shows until a real index is
     * set.
     */
    private int selectPosition = -1;//选中的Position

    public LVForbidStrideBoundaryAdapter(Context mContext, ArrayList<TableNameBean> data, int selectPosition) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.data = data;
        this.selectPosition = selectPosition;
    }

    /**
     * Only stores the index; the icon moves once the list is redrawn, for example after
     * notifyDataSetChanged.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public TableNameBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            // Inflating with the parent and false applies the row layout's parameters without
            // attaching the view, since the ListView attaches it itself.
            convertView = inflater.inflate(R.layout.lv_forbid_stride_boundary_item, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.tv_table_name = (TextView) convertView.findViewById(R.id.tv_table_name);
            mViewHolder.ib_table_checked = (ImageButton) convertView.findViewById(R.id.ib_table_checked);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        TableNameBean tableNameBean = data.get(position);

        mViewHolder.tv_table_name.setText(tableNameBean.getTableName() + ":" + tableNameBean.getTableAliasName());

        // 显示选中的图标
        if (selectPosition == position) {
            mViewHolder.ib_table_checked.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the text stays aligned with
            // selected rows; recycled rows must be reset here or they would keep a stale icon.
            mViewHolder.ib_table_checked.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_table_name;//图层名
        ImageButton ib_table_checked;//选中标记
    }
}

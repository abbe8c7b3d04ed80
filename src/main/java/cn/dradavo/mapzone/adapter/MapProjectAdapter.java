/*
 * Lists MapProjectBean names and highlights one row: the row whose position equals selectItem gets
 * a sky-blue background, and every other row is white. selectItem starts at -1, which matches no
 * position, so nothing is highlighted until setSelectItem is called. The setter does not refresh
 * the list, so a notifyDataSetChanged call must follow before the change shows.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bean.MapProjectBean;

import com.calvira.dradavo.MzIconButton;

import java.util.List;

/**
 * 工程列表适配器
 */
public class MapProjectAdapter extends BaseAdapter {

	private Context context;
	private List<MapProjectBean> mapProjectBeans;

	private int selectItem = -1;

	public MapProjectAdapter(Context context, List<MapProjectBean> mapProjectBeans) {
		this.context = context;
		this.mapProjectBeans = mapProjectBeans;
	}
	@Override
	public int getCount() {
		return mapProjectBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mapProjectBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_map_project_item, null);
			viewHolder.projectImg = (MzIconButton) convertView.findViewById(R.id.project_img);
			viewHolder.projectName = (TextView) convertView.findViewById(R.id.project_name);
			viewHolder.projectItem = convertView.findViewById(R.id.project_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the color because rows are recycled; a reused view that was
		// highlighted would otherwise stay blue at a different position.
		if (selectItem == position){
			viewHolder.projectItem.setBackgroundColor(context.getResources() .getColor(R.color.skyblue ));
		}else{
			viewHolder.projectItem.setBackgroundColor(context.getResources() .getColor(R.color.white));
		}
		MapProjectBean mapProjectBean = mapProjectBeans.get(position);
		viewHolder.projectName.setText(mapProjectBean.getProjectName());
		return convertView;
	}

	public int getSelectItem() {
		return selectItem;
	}

	/**
	 * Pass -1, or any position outside the list, to clear the highlight.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	class ViewHolder {

		MzIconButton projectImg;
		TextView projectName;
		View projectItem;
	}
}

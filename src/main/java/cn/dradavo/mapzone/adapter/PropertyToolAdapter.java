/*
 * Supplies the entries of a tool grid, each with an icon and a label. The menu either comes from
 * the caller or is built from the flags in APPConfiguration.DetailSettings. Rows are recycled, and
 * every bind sets the icon as a background and the label text.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bean.DetailsMenusBean;
import cn.dradavo.mapzone.config.APPConfiguration;

import java.util.ArrayList;
import java.util.List;

public class PropertyToolAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Starts empty. The first constructor replaces it with the caller's list, and the second fills
	 * it from the settings flags.
	 */
	private List<DetailsMenusBean> menus = new ArrayList<>();

	public PropertyToolAdapter(Context context, List<DetailsMenusBean> menus) {
		this.context = context;
		this.menus = menus;
	}

	/**
	 * Adds entries in a fixed order, with ids 1 to 6, but only for the flags that are on. For
	 * example, with only the camera and coordinate flags on, there are two entries: id 1 at
	 * position 0 and id 5 at position 1. Callers should therefore act on the id, not the position.
	 */
	public PropertyToolAdapter(Context context) {
		this.context = context;

		if (APPConfiguration.DetailSettings.isShowCamera) {
			menus.add(new DetailsMenusBean(1, "拍照", R.drawable.ic_picture_pressed_a));
		}

		if (APPConfiguration.DetailSettings.isShowPhotos) {
			menus.add(new DetailsMenusBean(2, "浏览照片", R.drawable.ic_showphoto_pressed));
		}

		if (APPConfiguration.DetailSettings.isShowDataCheck) {
			menus.add(new DetailsMenusBean(3, "数据检查", R.drawable.ic_data_check_normal));
		}

		if (APPConfiguration.DetailSettings.isShowGetAreaLength) {
			menus.add(new DetailsMenusBean(4, "获取面积/长度", R.drawable.ic_gain_arealength_normal));
		}

		if (APPConfiguration.DetailSettings.isShowGetCoordinate) {
			menus.add(new DetailsMenusBean(5, "获取坐标", R.drawable.ic_get_coordinate_normal));
		}

		if (APPConfiguration.DetailSettings.isShowDetailAutoFillFields) {
			menus.add(new DetailsMenusBean(6, "更新自动获取字段", R.drawable.ic_field_pressed));
		}

	}

	@Override
	public int getCount() {
		return menus.size();
	}

	@Override
	public DetailsMenusBean getItem(int position) {
		return menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, not the menu entry's own id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(R.layout.item_layout_gridview_tool, parent, false);

		}

		ImageView imageView = convertView.findViewById(R.id.im_menu_icon_sidebar_tool);
		TextView textView = convertView.findViewById(R.id.im_menu_text_sidebar_tool);

		DetailsMenusBean detailsMenusBean = getItem(position);

		// The icon is set as the view's background, not as its image.
		imageView.setBackgroundResource(detailsMenusBean.getMenuImgResourceId());

		textView.setText(detailsMenusBean.getMenuName());

		return convertView;
	}

}

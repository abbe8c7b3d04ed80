/*
 * Shows coordinate-parameter beans and keeps one active, stored by field name in MapzoneConfig
 * under the "54-2000参数" key. A checkbox marks the row that matches the stored name. Activating a
 * row registers an EllipsoidTrans3 transformer between the SRIDs parsed from the bean, using its
 * dx, dy and dz. Deactivating a row registers zeros instead. Row menus and delete confirmations
 * rely on clickIndex set in onMClick and defer to CoordinateParameterActivity, which is given 4 as
 * the first argument when it deletes.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.CoordinateParameterActivity;
import cn.dradavo.mapzone.bean.GPSCoordinateParameterBean;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.EllipsoidTransParamType;

public class CoordinateParamWuSiLiangQianMzListAdapter extends MListAdapter<GPSCoordinateParameterBean> {

	/**
	 * Holds the four child views in the row's tag so that reused rows avoid new lookups.
	 */
	class ViewHolder {
		TextView item_mlist_gps_name;
		TextView item_mlist_gps_type;
		TextView item_mlist_gps_param;
		CheckBox gps_mlist_setting_project_show;
	}

	private final MapzoneConfig config;
	/**
	 * Stored value is the active bean's field name; an empty string marks no selection.
	 */
	private String WSLQCANSHU = "54-2000参数";
	private CoordinateParameterActivity coordinateParameterActivity;

	public CoordinateParamWuSiLiangQianMzListAdapter(Context context, List<GPSCoordinateParameterBean> datas) {
		super(context, datas);
		// The cast makes this adapter usable only from a CoordinateParameterActivity.
		this.coordinateParameterActivity = (CoordinateParameterActivity) context;
		this.hasMore = true;
		config = MapzoneConfig.getInstance();
	}

	/**
	 * The list reference is replaced without calling notifyDataSetChanged.
	 */
	public void setData(ArrayList<GPSCoordinateParameterBean> data2) {
		this.data = data2;
	}

	@Override
	protected View getMyView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.gps_param_mzlist_item, parent, false);
			holder = new ViewHolder();
			holder.item_mlist_gps_name = (TextView) convertView.findViewById(R.id.item_mlist_gps_name);
			holder.item_mlist_gps_type = (TextView) convertView.findViewById(R.id.item_mlist_gps_type);
			holder.item_mlist_gps_param = (TextView) convertView.findViewById(R.id.item_mlist_gps_param);
			holder.gps_mlist_setting_project_show = (CheckBox) convertView.findViewById(R.id.gps_mlist_setting_project_show);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		GPSCoordinateParameterBean maxBean = data.get(position);
		initData(holder, maxBean);
		// 设置当前转换参数
		String config_param = config.getString(WSLQCANSHU);
		// Both unchecked branches are needed because reused rows would otherwise carry a stale
		// check.
		if (!TextUtils.isEmpty(config_param))
		{
			if (config_param.equals(maxBean.getFieldName()))
			{
				holder.gps_mlist_setting_project_show.setChecked(true);

			} else
			{
				holder.gps_mlist_setting_project_show.setChecked(false);
			}
		} else
		{
			holder.gps_mlist_setting_project_show.setChecked(false);
		}

		return convertView;
	}

	@Override
	protected void onMClick(View v, int index) {
		// showMorePop and the delete dialog fetch the row through this field, so it must be set
		// first.
		clickIndex = index;
		showMorePop(v);
	}

	// listview点击事件，设置当前转换参数，如果之前已有参数，会提示是否需要替换
	@Override
	protected void onMContainerClick(View v, int index) {
		GPSCoordinateParameterBean maxBean = data.get(index);
		final String fieldName = maxBean.getFieldName();
		String currentValue = config.getString(WSLQCANSHU);// 读取配置文件里的转换参数名称
		// A non-numeric SRID string throws here before the config or transformer registry is
		// touched.
		final int sourceSrid = Integer.parseInt(maxBean.getSourceSrid());
		final int targetSrid = Integer.parseInt(maxBean.getTargetSrid());
		final double dx = maxBean.getDx();
		final double dy = maxBean.getDy();
		final double dz = maxBean.getDz();

		// 如果当前转换参数没有
		if (TextUtils.isEmpty(currentValue))
		{
			config.putString(WSLQCANSHU, fieldName);
			CoordinateSystem source = CoordinateSystem.create(sourceSrid);
			CoordinateSystem target = CoordinateSystem.create(targetSrid);
			CoordinateSystem.registTransformer(source, target, EllipsoidTransParamType.EllipsoidTrans3, new double[]
			{ dx, dy, dz });
			notifyDataSetChanged();
			return;
		}
		// 当前已存在的54到2000参数值
		if (fieldName.equals(currentValue))
		{
			// 取消选中
			config.putString(WSLQCANSHU, "");
			CoordinateSystem source = CoordinateSystem.create(sourceSrid);
			CoordinateSystem target = CoordinateSystem.create(targetSrid);
			CoordinateSystem.registTransformer(source, target, EllipsoidTransParamType.EllipsoidTrans3, new double[]
			{ 0, 0, 0 });
			notifyDataSetChanged();
			return;
		}
		// Both names are split on commas and index 1 is shown; e.g. "x,Zone1" yields Zone1, and a
		// comma-free name throws ArrayIndexOutOfBoundsException.
		String message = "54-2000 转换参数已存在,"
				+ "是否将参数从 " + currentValue.split(",")[1] + " 替换为 " + fieldName.split(",")[1] + "?";

		AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, message, false, new AlertDialogs.DialogOnClickListener() {

			@Override
			public void onClickListener_try(View v, Dialog alertDialog) {
				// Dismissed first, so whichever button was pressed closes the dialog.
				alertDialog.dismiss();
				int id = v.getId();
				// Only the cancel id aborts; every other button replaces the stored key and
				// registers the new offsets.
				if (id == R.id.dialog_cancel)
				{
					return;
				} else
				{

					config.putString(WSLQCANSHU, fieldName);
					CoordinateSystem source = CoordinateSystem.create(sourceSrid);
					CoordinateSystem target = CoordinateSystem.create(targetSrid);
					CoordinateSystem.registTransformer(source, target, EllipsoidTransParamType.EllipsoidTrans3, new double[]
					{ dx, dy, dz });
					// Triggers getMyView again so the checkbox follows the new key.
					notifyDataSetChanged();

				}
			}
		});
	}

	private void initData(ViewHolder holder, GPSCoordinateParameterBean maxBean) {
		String name = maxBean.getGpsSettingName();
		holder.item_mlist_gps_name.setText(name);
		// Only public beans show type and offsets; the others collapse both views with GONE.
		if (maxBean.isPublicable())
		{
			holder.item_mlist_gps_type.setText(maxBean.getType());
			holder.item_mlist_gps_type.setVisibility(View.VISIBLE);
			String dx_dy_dz_value = "dx=" + maxBean.getDx() + " dy= " + maxBean.getDy()
			+ " dz= " + maxBean.getDz();
			holder.item_mlist_gps_param.setText(dx_dy_dz_value);
			holder.item_mlist_gps_param.setVisibility(View.VISIBLE);
		} else
		{
			holder.item_mlist_gps_param.setVisibility(View.GONE);
			holder.item_mlist_gps_type.setVisibility(View.GONE);
		}
	}

	private void showMorePop(View v) {

		MapzoneConfig config = MapzoneConfig.getInstance();
		final GPSCoordinateParameterBean projectSearchBean_selectedBean = data.get(clickIndex);
		final String value = projectSearchBean_selectedBean.getFieldName();
		// Snapshotted here, so a config change while the popup is open is not seen by the menu
		// actions.
		final String config_paramString = config.getString(WSLQCANSHU);// 全局配置中当前使用的参数

		final ArrayList<Integer> imgs = new ArrayList<>();
		final ArrayList<String> memuStrs = new ArrayList<>();
		// For a non-public bean the menu holds only the delete entry, at position 0.
		if (projectSearchBean_selectedBean.isPublicable())
		{
			imgs.add(R.drawable.ic_export_shape_normal);
			memuStrs.add("修改");
		}
		imgs.add(R.drawable.ic_sketch_delete_pressed);
		memuStrs.add("删除");
		new MListPopupWindow(context, v, imgs, memuStrs, true, new MzOnItemClickListener() {

			@Override
			public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
				String menuTxt = memuStrs.get(position);
				switch (menuTxt)
				{
				case "删除":
					showDeleteDialog(value, config_paramString);
					break;
				case "修改":
					// Puts the activity into modification mode before its add dialog opens for the
					// clicked row.
					coordinateParameterActivity.setCurrentisModification(true);
					if (!TextUtils.isEmpty(config_paramString) && !TextUtils.isEmpty(value))
					{
						if (value.equals(config_paramString))
						{
							coordinateParameterActivity.setCurrentIsSelected(true);
						}
					}
					coordinateParameterActivity.showAddDialog(data.get(clickIndex));
					break;
				default:
					break;
				}
			}
		});
	}

	private void showDeleteDialog(final String value, String currentValue) {
		// An empty name means no row can be matched, so nothing happens.
		if (TextUtils.isEmpty(value))
		{
			return;
		}
		// Deleting the active parameter is refused with a message.
		if (value.equals(currentValue))
		{
			AlertDialogs.getInstance().showCustomViewDialog(context, "不允许删除当前正在使用项!");
			return;
		}
		AlertDialogs.getInstance().showCustomViewDialog(context, "删除提示", "确定要删除吗？", false, new AlertDialogs.DialogOnClickListener() {

			@Override
			public void onClickListener_try(View arg0, Dialog alertDialog) {
				alertDialog.dismiss();
				int id = arg0.getId();
				if (id == R.id.dialog_cancel)
				{
					return;
				} else
				{
					// clickIndex is read when the user confirms, not when the dialog opens.
					coordinateParameterActivity.deleteCoordinateData(4, clickIndex);

				}
			}
		});
	}

}

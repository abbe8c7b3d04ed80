/*
 * Shows a bottom popup that lists the layers to which the first selected map feature can be
 * copied, keeping only other editable layers with a compatible geometry family. Tapping a row
 * marks it selected and reveals its copy button; that button checks the target table's lock flag,
 * then opens a dialog with two mutually exclusive options that set the copy type on
 * CopyLayerOperation before EditToolHelper.executeCopyLayer runs. The selected row index is shared
 * by the list click handler, the adapter and the copy handler. Any dismissal, by the close button
 * or after a copy, returns the main page state to select mode.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.EditToolHelper;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.utils.Constance;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.CopyLayerOperation;

/**
 * Construct only while the map has at least one selected object, then call show; the constructor
 * reads the selection and fixes the layer list and window size once.
 */
public class CopyLayerWindow extends PopupWindow implements PopupWindow.OnDismissListener {

		private Context context;
		/**
		 * 大的内容VIEW
		 */
		private View parent;
		/**
		 * 窗口离边缘的间距
		 */
		private int windowSpace = 2;
		/**
		 * 数据
		 */
		List<FeatureLayer> layers = new ArrayList<FeatureLayer>();

		/**
		 * 列表项高度
		 */
		private int itemHeight;
		/**
		 * Holds the target-layer list built in createContentView; its row clicks drive
		 * selectPosition.
		 */
		private ListView listView;
		/**
		 * 父视图高度
		 */
		private int parentHeight;
		/**
		 * 屏幕密度
		 */
		private float density;
		/**
		 * 窗口宽度
		 */
		private int width;
		/**
		 * 高度
		 */
		private int height;
		/**
		 * The same object as context, cast once so window size, the copy call and the lock dialog
		 * can use Activity methods.
		 */
		private Activity activity;

		private SelectSplitListAdapter adapter;
		/**
		 * 选择的positon
		 */
		private int selectPosition = -1;

		public CopyLayerWindow(Context context, View parent) {
			this.context = context;
			this.parent = parent;
			this.context = context;
			this.parent = parent;
			// The cast means the context passed in must be an Activity.
			activity = (Activity) context;

			itemHeight = Constance.getItemHeight(activity);

			parentHeight = parent.getHeight();
			density = context.getResources().getDisplayMetrics().density;

			Point out = new Point();
			activity.getWindowManager().getDefaultDisplay().getSize(out);
			// The window spans the screen minus windowSpace on each side, e.g. a 1080-wide display
			// gives 1080 - 2*2 = 1076.
			width = out.x - windowSpace * 2;
			// 获取地图中的所有图层
			List<FeatureLayer> layerall = MapzoneApplication.getInstance().getGeoMap().getFeatureLayers();
			// 获取第一个选中要素的数据行和几何类型
			DataRow dr = MapzoneApplication.getInstance().getGeoMap().getMapSelectedObjects()
					.get(0).getDataRow();
			// Only the first selected object is used, so with several selected features only that
			// one's table and geometry type decide which layers are offered.
			GeometryType type = MapzoneApplication.getInstance().getGeoMap()
					.getMapSelectedObjects().get(0).getGeometry().getGeometryType();
			// A layer is kept only if its feature class name differs from the selected row's table
			// name, it is editable, and its geometry matches by isGeometryType; an empty result
			// leaves an empty list.
			for (FeatureLayer temp : layerall) {
				// 获取其他可编辑且几何类型相同的图层
				if (!temp.getFeatureClass().getName().equals(dr.getTableName()) && temp.isEditable()
						&& isGeometryType(type, temp.getGeometryType())) {

					layers.add(temp);
				}
			}

			maxheight = itemHeight * 3;

			// The list area is sized for one row more than the layer count and capped at three
			// rows, e.g. itemHeight 100 with 5 layers gives min(600, 300) = 300, and with 1 layer
			// gives min(200, 300) = 200.
			height = Math.min((layers.size() + 1) * itemHeight, maxheight);
			setWidth(width);
			// A fixed 165 is added on top of the list area, so the 300 case becomes a 465-pixel
			// window.
			height = height + 165;
			setHeight(height);

			setFocusable(true);
			setOutsideTouchable(false);
			// An empty ColorDrawable gives the popup a background, which PopupWindow uses to
			// handle touch and back-key dismissal.
			setBackgroundDrawable(new ColorDrawable());
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			setContentView(createContentView());
			// Registering this class as its own dismiss listener routes every dismissal through
			// onDismiss.
			setOnDismissListener(this);
		}

		/**
		 * Treats the single and multi forms as the same family, e.g. Polygon against MultiPolygon
		 * returns true and Point against Polyline returns false; any other type must equal the
		 * target exactly.
		 */
		private boolean isGeometryType(GeometryType type, GeometryType temp) {
			if (type.equals(GeometryType.GeometryTypePoint) || type.equals(GeometryType.GeometryTypeMultiPoint)) {
				return temp.equals(GeometryType.GeometryTypePoint) || temp.equals(GeometryType.GeometryTypeMultiPoint);
			} else if (type.equals(GeometryType.GeometryTypePolyline)
					|| type.equals(GeometryType.GeometryTypeMultiPolyline)) {
				return temp.equals(GeometryType.GeometryTypePolyline)
						|| temp.equals(GeometryType.GeometryTypeMultiPolyline);
			} else if (type.equals(GeometryType.GeometryTypePolygon)
					|| type.equals(GeometryType.GeometryTypeMultiPolygon)) {
				return temp.equals(GeometryType.GeometryTypePolygon)
						|| temp.equals(GeometryType.GeometryTypeMultiPolygon);
			} else {
				return type.equals(temp) ? true : false;
			}
		}

		/**
		 * 最大高度
		 */
		private int maxheight;

		/**
		 * 创建pop内容view
		 */
		private View createContentView() {
			View view = LayoutInflater.from(context).inflate(R.layout.editpop_layout, null);
			TextView title = (TextView) view.findViewById(R.id.editpop_layout_title);
			title.setText("选择一个选中图斑要复制到的目标图层 注意：复制操作不会对目标图斑进行拓扑和分割操作，如果目标位置已经存在图斑会产生重叠面。");
			ImageButton cancelBtn = (ImageButton) view.findViewById(R.id.editpop_close);
			cancelBtn.setOnClickListener(closePopListner);
			listView = (ListView) view.findViewById(R.id.lv_custom_popup_merge);
			// 创建适配器填充目标图层列表
			adapter = new SelectSplitListAdapter(layers);
			listView.setAdapter(adapter);
			// The adapter is refreshed only when a different row is tapped, so repeated taps on
			// the selected row do nothing.
			listView.setOnItemClickListener(new MzOnItemClickListener() {

				@Override
				public void onItemClick_try(AdapterView<?> adapterView, View itemView, int position, long id) {
					if (selectPosition != position) {
						selectPosition = position;
						adapter.notifyDataSetChanged();
					}
				}
			});
			return view;
		}

		/**
		 * 关闭pop的按钮监听
		 */
		MzOnClickListener closePopListner = new MzOnClickListener() {

			@Override
			public void onClick_try(View view) throws Exception {
				closePopWindow();

			}
		};

		/**
		 * 目标图层列表适配器
		 *
		 */
		private class SelectSplitListAdapter extends BaseAdapter {
			private List<FeatureLayer> data;
			private LayoutInflater inflater;

			/**
			 * Caches the row's views in the recycled convertView's tag so findViewById runs only
			 * when a row is first inflated.
			 */
			class ViewHolder {
				private Button btnSelect;
				private CheckBox ivArrow;
			}

			public SelectSplitListAdapter(List<FeatureLayer> data) {
				super();
				this.data = data;
				inflater = LayoutInflater.from(context);
			}

			@Override
			public int getCount() {
				// A null list shows as empty instead of failing.
				return data == null ? 0 : data.size();
			}

			@Override
			public FeatureLayer getItem(int position) {
				return data.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.editpop_item_layout, parent, false);
					holder = new ViewHolder();
					holder.btnSelect = (Button) convertView.findViewById(R.id.editpop_item_select);
					holder.ivArrow = (CheckBox) convertView.findViewById(R.id.editpop_item_arrow);
					convertView.setTag(holder);
					// Inflating with the ListView as parent but without attaching gives
					// AbsListView.LayoutParams, which makes this cast and the fixed itemHeight row
					// height possible.
					AbsListView.LayoutParams param = (AbsListView.LayoutParams) convertView.getLayoutParams();// 得到LayoutParams
					param.height = itemHeight;// 列表项高度设为itemHeight
					convertView.setLayoutParams(param); // 应用布局参数
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				FeatureLayer item = data.get(position);
				// Recycled rows keep their old state, so both branches set the checkbox and
				// button; INVISIBLE keeps the button's space so unselected rows stay the same
				// width.
				if (selectPosition == position) {
					holder.ivArrow.setChecked(true);
					holder.btnSelect.setVisibility(View.VISIBLE);
					holder.btnSelect.setOnClickListener(onClickListener);
					holder.btnSelect.setText("复制");
				} else {
					holder.ivArrow.setChecked(false);
					holder.btnSelect.setVisibility(View.INVISIBLE);
				}

				// The checkbox text carries the layer name, so the checkbox doubles as the row
				// label.
				holder.ivArrow.setText(item.getName());

				return convertView;
			}

		}

		/**
		 * 点击后面复制按钮的监听事件
		 */
		MzOnClickListener onClickListener = new MzOnClickListener() {

			@Override
			public void onClick_try(View view) throws Exception {
				// selectPosition stays -1 until a row is tapped, which this toast covers.
				if (selectPosition == -1) {
					Toast.makeText(context, "请选择复制到哪一个图层", Toast.LENGTH_SHORT).show();
				} else if (selectPosition >= 0) {
					// A locked target stops here; isLayerLocked has already shown the reason.
					if (isLayerLocked(adapter.getItem(selectPosition).getFeatureClass().getName()))
						return;

					View contentView = View.inflate(context, R.layout.copy_layer_dialog, null);
					final CheckBox copy_geometry = (CheckBox) contentView.findViewById(R.id.copy_geometry);
					final CheckBox copy_geometry_property = (CheckBox) contentView
							.findViewById(R.id.copy_geometry_property);
					LinearLayout copy_geometry_ll = (LinearLayout) contentView.findViewById(R.id.copy_geometry_ll);
					LinearLayout copy_geometry_property_ll = (LinearLayout) contentView
							.findViewById(R.id.copy_geometry_property_ll);
					// Tapping either row flips its own box and, when checking, clears the other,
					// so at most one option is ever checked but both may be unchecked.
					copy_geometry_ll.setOnClickListener(new MzOnClickListener() {
						@Override
						public void onClick_try(View v) throws Exception {
							if (copy_geometry.isChecked()) {
								copy_geometry.setChecked(false);
							} else {
								copy_geometry.setChecked(true);
								copy_geometry_property.setChecked(false);
							}
						}
					});
					copy_geometry_property_ll.setOnClickListener(new MzOnClickListener() {
						@Override
						public void onClick_try(View v) throws Exception {
							if (copy_geometry_property.isChecked()) {
								copy_geometry_property.setChecked(false);
							} else {
								copy_geometry_property.setChecked(true);
								copy_geometry.setChecked(false);
							}
						}
					});

					AlertDialogs.DialogOnClickListener dialogOnClickListener = new AlertDialogs.DialogOnClickListener() {
						@Override
						public void onClickListener_try(View view, Dialog dialog) {

							if (view.getId() == R.id.dialog_sure) {

								// With neither box checked the options dialog stays open and only
								// a notice is shown.
								if (!copy_geometry.isChecked() && !copy_geometry_property.isChecked()) {
									AlertDialogs.getInstance().showCustomViewDialog(context, "没有选择项！");
									return;
								}
								dialog.dismiss();

								if (copy_geometry.isChecked()) {
									// The first option sets copy type 1 and the second type 2; the
									// choice is stored statically on CopyLayerOperation before the
									// copy call, which must run afterwards.
									CopyLayerOperation.setCopyType(1);
								} else if (copy_geometry_property.isChecked()) {
									CopyLayerOperation.setCopyType(2);
								}

								// The page state is reset to MAP_STATE_SELECT before the copy runs.
								// onDismiss resets it again when the window closes.
								MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);

								// The selected layer is read again here and executeCopyLayer
								// reports success as a boolean, which picks the result message.
								boolean flag = EditToolHelper.executeCopyLayer(activity,
										adapter.getItem(selectPosition),
										MapzoneApplication.getInstance().getMainMapControl());
								String message = "复制过程出错，复制失败!";
								if (flag) {
									message = "执行复制到已完成，复制成功!";
								}
								AlertDialogs.getInstance().showCustomViewDialog(context, message);
								// Closing the window after the result dialog triggers onDismiss.
								CopyLayerWindow.this.dismiss();

							} else {
								dialog.dismiss();
							}

						}
					};
					AlertDialogs.getInstance().showCustomViewDialog(context, contentView,
							MapzoneConfig.getInstance().getAppName(), dialogOnClickListener);
				}
			}
		};

		/**
		 * 图层是否被锁定
		 */
		private boolean isLayerLocked(String layerName) {
			// A table is treated as locked only when its struct exists and its lock value is
			// non-empty and not "0"; e.g. "1" locks, while "0", an empty value or a missing table
			// do not.
			MZLog.MZStabilityLog("");
			boolean isLock = false;
			Table table = DataManager.getInstance().getTable(layerName);
			Struct struct = table == null ? null : table.getStructInfo();

			if (struct != null && !TextUtils.isEmpty(struct.getIsDataClockValue())
					&& !struct.getIsDataClockValue().equals("0")) {
				// The dialog names the map layer found by table name rather than the raw table
				// name.
				String layerMegName = MapzoneApplication.getInstance().getGeoMap().getFeatureLayerByTableName(layerName)
						.getName();
				AlertDialogs.getInstance().showCustomViewDialog(activity, Constances.app_name,
						"“" + layerMegName + "”图层被锁定，无法编辑");

				isLock = true;
			}
			return isLock;
		}

		@Override
		public void onDismiss() {
			// Every dismissal, by the close button or after a copy, returns the page state to
			// MAP_STATE_SELECT.
			MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
		}

		/**
		 * Goes through dismiss so the onDismiss state reset still happens.
		 */
		public void closePopWindow() {
			dismiss();
		}

		/**
		 * Anchored to the parent view's window at the bottom edge with no offset; the soft input
		 * mode is set again before showing.
		 */
		public void show() {
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// 定位pop位置
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}

}

/*
 * Shows the map's layers as a list, with each row giving the layer name, a geometry icon, a record
 * count and the coordinate system name. The base class calls onMClick and onMContainerClick.
 * onMClick stores the row in selectPosition and opens a popup that leads to the field screen or
 * the settings screen. onMContainerClick goes straight to the settings screen. After a drag-drop,
 * the adapter's data is reordered and the same layer is moved in the map's data-layer list so it
 * sits after the layer now above it. handleLayerStatusConfirm then copies visibility,
 * selectability and editability from each listed layer onto the map layer of the same name and
 * redraws.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.LayerFieldActivity;
import cn.dradavo.mapzone.activity.LayerSettingActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.ViewUtils;
import cn.dradavo.mapzone.view.MListPopupWindow;
import cn.dradavo.mapzone.wiget.OnItemDragDropListener;

import com.draderio.mapzone.data.core.RecordSet;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 图层管理界面ListView控件的适配器
 * @ClassName: ProjectLayersListAdapter
 * @Description: 本类为图层管理界面ListView控件的适配器，主要显示layer对象列表，及控件的相应操作
 *
 */
public class ProjectLayersListAdapter extends MListAdapter<ILayer> implements OnItemDragDropListener {
	/**
	 * Holder of the row being bound right now. getMyView sets it before init and initViewContent
	 * write through it, so those two must not be called on their own.
	 */
	private ViewHolder viewHolder;
	/**
	 * Row whose popup was opened last. The popup's listener reads this field when a menu item is
	 * chosen, so it must be set before the popup is shown.
	 */
	private int selectPosition;

	public List<ILayer> getData() {
		return data;
	}

	public ProjectLayersListAdapter(Context context) {
		super(context, null);
		this.hasMore = true;
	}

	private static class ViewHolder {
		public ImageView layersType; // 图层图标
		public TextView layersName; // 图层名称
		public TextView tv_tuceng_xinxi; // 图层信息
		public TextView tv_tuceng_zuobiaoxinxi; // 图层坐标系
		public LinearLayout dtsx_droplistview;
	}

	@Override
	protected View getMyView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its child views are looked up once, then cached in the tag. A
		// recycled row reuses the cached holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.mlist_item_with_splitline, parent, false);
			init(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ILayer layers = getItem(position);

		initViewContent(layers);

		return convertView;
	}

	@Override
	protected void onMClick(View view, int position) {
		// Stored before showing the popup because the menu listener looks the layer up through
		// selectPosition, not through this call's position.
		selectPosition = position;
		showMorePop(view);

	}

	@Override
	protected void onMContainerClick(View view, int position) {
		ILayer layers = getItem(position);

		goLayerProperty(layers);
	}

	private void showMorePop(View view) {
		ArrayList<Integer> memuIdes = new ArrayList<>();
		memuIdes.add(R.drawable.ic_field_pressed);
		memuIdes.add(R.drawable.ic_property_detail_pressed);

		final ArrayList<String> memuStrs = new ArrayList<>();
		memuStrs.add("图 层 字 段");
		memuStrs.add("图 层 属 性");

		new MListPopupWindow(context, view, memuIdes, memuStrs, true, new MzOnItemClickListener() {
			@Override
			public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
				// The switch matches on the label text, so each case string must stay identical to
				// the label added above, including its spaces.
				switch (memuStrs.get(position)) {
				case "图 层 字 段":
					Intent intent = new Intent(context, LayerFieldActivity.class);
					// The field screen needs the feature class's table name, so this branch
					// expects the selected item to be a FeatureLayer.
					FeatureLayer layer = (FeatureLayer) getItem(selectPosition);
					intent.putExtra("TableName", layer.getFeatureClass().getName());
					intent.putExtra("FeatureLayerName", layer.getName());
					context.startActivity(intent);
					break;
				case "图 层 属 性":
					goLayerProperty(getItem(selectPosition));
					break;
				}
			}
		});

	}

	private void init(View view) {
		viewHolder.layersType = (ImageView) view.findViewById(R.id.kjtc_layer_type);
		viewHolder.layersName = (TextView) view.findViewById(R.id.kjtc_layer_name);
		viewHolder.tv_tuceng_xinxi = (TextView) view.findViewById(R.id.tv_tuceng_xinxi);
		viewHolder.tv_tuceng_zuobiaoxinxi = (TextView) view.findViewById(R.id.tv_tuceng_zuobiaoxinxi);
		viewHolder.dtsx_droplistview = (LinearLayout) view.findViewById(R.id.dtsx_droplistview);
	}

	/**
	 * 初始化视图的内容
	 * 
	 * @Title: initViewContent
	 * @param layers
	 * @return: void
	 */
	private void initViewContent(ILayer layers) {
		viewHolder.layersName.setText(layers.getName());
		if (layers instanceof FeatureLayer) {
			FeatureLayer layer = (FeatureLayer) layers;
			// The icon is chosen from the layer's geometry type. Non-feature layers get their
			// image cleared so a recycled row cannot keep an earlier layer's icon.
			viewHolder.layersType.setImageResource(ViewUtils.getBackgroundResource(layer.getGeometryType()));
		} else {
			viewHolder.layersType.setImageDrawable(null);
		}
		// The record count is shown followed by two spaces. A non-feature layer shows 0.
		viewHolder.tv_tuceng_xinxi.setText(getRecordSize(layers) + "  ");
		viewHolder.tv_tuceng_zuobiaoxinxi.setText(layers.getCoordinateSystem().getName());
	}

	/**
	 * 根据选中的图层对象，跳转到相应的图层属性界面
	 * @Title: goLayerProperty 
	 * @param layers
	 * @return: void   
	 */
	private void goLayerProperty(ILayer layers) {
		Intent intent = new Intent(context, LayerSettingActivity.class);
		intent.putExtra("FeatureLayerName", layers.getName());
		// NEW_TASK lets startActivity run when context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private int getRecordSize(ILayer layers) {

		if (layers instanceof FeatureLayer) {

			FeatureLayer featureLayers = (FeatureLayer) layers;

			// Counts the layer's rows with a SQL count of pk_uid on the feature class table. The
			// table name is bracketed, and the query runs on every bind.
			RecordSet recordSet = featureLayers.getTable().getDataProvider()
					.rawQuery("select count (pk_uid) from [" + featureLayers.getFeatureClass().getName() + "]");

			// A count query returns a single row, so the first column of the first row holds the
			// total.
			return recordSet.get(0).getIntValue(0);//数据库查询记录数

		}
		return 0;

	}

	/**
	 * 保存图层相关属性的修改结果
	 * @Title: handleLayerStatusConfirm 
	 * @return: void   
	 */
	public void handleLayerStatusConfirm() {
		MapControl map = MapzoneApplication.getInstance().getMainMapControl();
		GeoMap geoMap = map.getGeoMap();
		// 修改完成后确认并操作地图
		for (int i = 0, size = getCount(); i < size; i++) {
			ILayer layer = getItem(i);

			// Matches by name, so each listed layer must exist on the main map under the same
			// name.
			FeatureLayer feaLayer = geoMap.getFeatureLayer(layer.getName());

			feaLayer.setLayerVisible(layer.getLayerVisible());
			feaLayer.setIsSelectable(layer.isSelectable());
			feaLayer.setEditable(layer.isEditable());
		}

		// Redraws once, after the flags of all layers have been applied.
		map.getGeoMap().reRedrawUseCache();// 刷新图层
	}

	@Override
	public void onItemDrop(ListView list, View view, final int startPosition, final int endPosition, long id) {

		new TryRunMethod(context) {
			@Override
			public void run_try(Context context) throws Exception {
				setActionInfo("");
				// Moves the dragged item within data. For example, with [A,B,C,D] and a drag from
				// 0 to 2, removing gives [B,C,D] and inserting gives [B,C,A,D].
				ILayer layer = data.remove(startPosition);
				data.add(endPosition, layer);

				// This is the map's own data-layer list, edited in place, so the new order applies
				// to the map itself.
				List<ILayer> classifiedLayers = MapzoneApplication.getInstance().getGeoMap().getDataLayers();
				for (int i = 0; i < classifiedLayers.size(); ++i) {
					if (classifiedLayers.get(i).getName().equals(layer.getName())) {
						ILayer curLayer = classifiedLayers.remove(i);
						boolean processed = false;
						String layerName = "";
						// Finds the moved layer in the new adapter order. At index 0 it goes to
						// the front of the map list. Otherwise the name of the item before it is
						// kept; in the example above that is C.
						for (int j = 0; j < data.size(); j++) {
							if (data.get(j).getName().equals(layer.getName())) {
								if (j == 0) {
									classifiedLayers.add(0, curLayer);
									processed = true;
									break;
								} else {
									layerName = data.get(j - 1).getName();
								}
							}
						}
						if (processed) {
							break;
						}
						// Reinserts the moved layer just after its new predecessor in the map
						// list. In the example, A lands right after C.
						for (int k = 0; k < classifiedLayers.size(); k++) {
							if (classifiedLayers.get(k).getName().equals(layerName)) {
								classifiedLayers.add(k + 1, curLayer);
								break;
							}
						}
					}
				}
				// Applies the layer flags and redraws the map so it reflects the new order.
				handleLayerStatusConfirm();
			}
		};
	}

	@Override
	public int getDragHandler() {
		// Id of the row view that serves as the drag handle.
		return R.id.layer_type;
	}

	@Override
	public void onItemDrag(ListView list, View view, int position, long id) {

	}

}

/*
 * Shows a fixed list of layers, passed in through the constructor, using the same row content as
 * the layer-management list. Each row gives the name, a geometry icon, a record count and the
 * coordinate system name. getView reuses rows through a ViewHolder kept in the view's tag. No
 * clicks, popups or drags are handled here.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.LayerSettingActivity;
import cn.dradavo.mapzone.util.ViewUtils;

import com.draderio.mapzone.data.core.RecordSet;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;

public class ProjectlayersListNewAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list, kept by reference. Changes to it show up once the list is refreshed.
	 */
	private List<ILayer> iLayer;
	/**
	 * Holder of the row being bound right now. getView sets it before init and initViewContent use
	 * it.
	 */
	private ViewHolder viewHolder;

	public ProjectlayersListNewAdapter(Context context,List<ILayer> iLayers) {
		this.context = context;
		this.iLayer= iLayers;
	}
	private static class ViewHolder {
		public ImageView layersType; // 图层图标
		public TextView layersName; // 图层名称
		public TextView tv_tuceng_xinxi; // 图层信息
		public TextView tv_tuceng_zuobiaoxinxi; // 图层坐标系
		public LinearLayout dtsx_droplistview;
	}
	@Override
	public int getCount() {
		return iLayer.size();
	}

	@Override
	public Object getItem(int position) {
		return iLayer.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with no parent, so no layout parameters from the list are applied to the
			// root.
			convertView = LayoutInflater.from(context).inflate(R.layout.mlist_item_with_splitline_new, null);
			init(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ILayer layers = (ILayer) getItem(position);

		initViewContent(layers);

		return convertView;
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
			viewHolder.layersType.setImageResource(ViewUtils.getBackgroundResource(layer.getGeometryType()));
		} else {
			// Non-feature layers get their icon cleared so a recycled row does not keep an earlier
			// image.
			viewHolder.layersType.setImageDrawable(null);
		}
		// The record count is shown followed by two spaces.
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
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Starts the settings screen for the layer, passed by name. NEW_TASK lets the start work
		// from a context that is not an Activity.
		context.startActivity(intent);
	}

	private int getRecordSize(ILayer layers) {

		if (layers instanceof FeatureLayer) {

			FeatureLayer featureLayers = (FeatureLayer) layers;

			// Counts pk_uid rows in the feature class's table, running one query on each bind.
			RecordSet recordSet = featureLayers.getTable().getDataProvider()
					.rawQuery("select count (pk_uid) from [" + featureLayers.getFeatureClass().getName() + "]");

			// An empty result set falls through and returns 0.
			if (recordSet.size() > 0) {
				return recordSet.get(0).getIntValue(0);// 数据库查询记录数
			}

		}
		return 0;

	}

}

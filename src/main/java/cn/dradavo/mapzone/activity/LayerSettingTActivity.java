/*
 * Shows the properties of one map layer or plain attribute table, named by the "FeatureLayerName"
 * intent extra, and lets the user set the layer's visible scale range and transparency. initData
 * resolves either a map FeatureLayer or a DataManager Table, and initView, initMenu and the tool
 * grid then build their views from whichever one was found. Transparency is shared between the
 * seek bar, the percentage text and that text view's tag, which holds the raw alpha that
 * finishSave writes back. On back, the edited values go to the layer and the map document is saved
 * as XML. Map document events with code 2 are shown as alerts while the screen is open.
 */
package cn.dradavo.mapzone.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.LayerToolBoxAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.ShortcutToolBoxBean;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.groupingstatistics.GroupingStatisticsActivity;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.view.LongClickButton;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.text.DecimalFormat;
import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils.MapDocumentOperateEvent;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LayerSettingTActivity extends MzTitleBarActivity {

	/**
	 * Map layer being shown; looked up by name in initData, or taken from the table in initView.
	 * When it stays null, only the table branch of the UI is used.
	 */
	private FeatureLayer featureLayer;
	/**
	 * Set only when no map layer matches the name; a later layer found through it does not clear
	 * it.
	 */
	private Table table;
	/**
	 * Intent extra used as a table-name key both for the map lookup and for DataManager.
	 */
	private String layerName;
	/**
	 * Used by initDefaultMenus to query DataManager again, so initData must run before initMenu.
	 */
	private String tableName;
	/**
	 * Progress runs opposite to alpha: progress equals 255 minus alpha.
	 */
	private SeekBar seekBarAlphy;
	/**
	 * Its tag holds the raw alpha 0..255 that finishSave reads, and its text holds the
	 * transparency percentage that the +/- buttons parse.
	 */
	private TextView tvAlphyValue;
	private TextView tvLayerName, tvLayerTableName, tvLayerType, tvStorageLocation, tvCoordinateSystem,
			tvRecordSize, tvDataRange;
	/**
	 * Out holds the minimum visible scale and In the maximum; finishSave parses both back.
	 */
	private EditText etZoomOut, etZoomIn;


	@Override
	protected boolean keycodeBack() {
		// Unregisters before saving so no event dialog pops up while the screen is closing.
		EventBus.getDefault().unregister(this);
		finishSave();
		return false;
	}

	@Override
	protected void onDestroy_try() throws Exception {
		// The back key may already have unregistered this activity, so unregistering is guarded.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy_try();
	}

	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);
		setContentView(R.layout.activity_layer_setting);
		MZLog.MZStabilityLog("LayerSettingTActivity，工程属性界面包含属性表");
		setActionInfo("工程属性界面包含属性表");
		// initData must come first: initView and initMenu read the layer, table and table name it
		// sets.
		initData();
		initView();
		initMenu();
		EventBus.getDefault().register(this);
	}

	private void initMenu() {
		final ArrayList<Integer> image = new ArrayList<>();
		final ArrayList<String> data = new ArrayList<>();
		initDefaultMenus(image, data);
		// Without any configured entries no "more" button is added at all.
		if (data.isEmpty()) {
			return;
		}
		addMenuButton(R.drawable.icon_more_bg, new MzOnClickListener() {
			@Override
			public void onClick_try(View v) throws Exception {

				showPopMenu(v, image, data);
			}
		});
	}


	/**
	 * 按配置初始化更多菜单
	 */
	private void initDefaultMenus(ArrayList<Integer> image, ArrayList<String> data) {
		// The group statistics entry is only offered for feature tables, and only when the
		// configuration enables it.
		if (DataManager.getInstance().getTable(tableName).isFeatureLayer()) {

			if (APPConfiguration.LayerSettings.isShowMoreGroupStatisticsButton) {
				image.add(R.drawable.ic_add_menu);
				data.add("分组统计");
			}
		}
	}

	private void showPopMenu(View v, final ArrayList<Integer> image, final ArrayList<String> data) {

		new MListPopupWindow(this, v, image, data, false, new MzOnItemClickListener() {

			@Override
			public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the only entry initDefaultMenus can add, so it always means group
				// statistics.
				if (position == 0) {
					setActionInfo("点击分组统计");
					Intent intent = new Intent(LayerSettingTActivity.this, GroupingStatisticsActivity.class);
					intent.putExtra("grouping_statistics_table_name", featureLayer
							.getFeatureClass().getName());
					startActivity(intent);

				}

			}
		});

	}

	private void initData() {
		Intent intent = getIntent();
		layerName = intent.getStringExtra("FeatureLayerName");
		setTitle("图层属性");
		// The extra is looked up as a table name on the main map; null means the name belongs to a
		// table with no loaded layer.
		featureLayer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayerByTableName(layerName);
		if (featureLayer == null) {
			// Fallback: read the table itself from DataManager; its table name replaces the extra.
			table = DataManager.getInstance().getTable(layerName);
			tableName = table.getTableName();
		} else {
			tableName = featureLayer.getTable().getTableName();
		}

	}

	private void initView() {
		// For a feature table with no map layer, the table's base feature class is cast to
		// FeatureLayer so the layer branch of fillData can be used.
		if (featureLayer != null || (table != null && table.isFeatureLayer())) {
			if (featureLayer == null && table.isFeatureLayer()) {
				featureLayer = (FeatureLayer) table.getBaseFeatureClass();
			}

			initViews();
		}
		// Plain attribute tables reuse the same views but hide the coordinate, data range and
		// scale/transparency sections, which have no meaning for them.
		if (table != null && !table.isFeatureLayer()) {
			initViews();
			findViewById(R.id.coordinate_message_lv).setVisibility(View.GONE);
			findViewById(R.id.data_locate).setVisibility(View.GONE);
			findViewById(R.id.show_bili_alpha).setVisibility(View.GONE);

		}
	}

	private void initViews() {
		// 设置GridView内容
		initGridView();

		LinearLayout layoutMainContent = (LinearLayout) findViewById(R.id.main_content_layer_setting);
		tvLayerName = (TextView) layoutMainContent.findViewById(R.id.tv_layer_name_layer_activity);
		tvLayerTableName = (TextView) layoutMainContent.findViewById(R.id.tv_layer_property_table_name);
		tvLayerType = (TextView) layoutMainContent.findViewById(R.id.tv_layer_type_layer_activity);
		tvStorageLocation = (TextView) layoutMainContent.findViewById(R.id.tv_storage_location_layer_activity);
		tvCoordinateSystem = (TextView) layoutMainContent.findViewById(R.id.tv_coordinate_system_layer_activity);
		tvRecordSize = (TextView) layoutMainContent.findViewById(R.id.tv_record_size_layer_activity);
		tvDataRange = (TextView) layoutMainContent.findViewById(R.id.tv_data_range_layer_activity);
		etZoomOut = (EditText) layoutMainContent.findViewById(R.id.et_zoom_out_layer_activity);
		etZoomIn = (EditText) layoutMainContent.findViewById(R.id.et_zoom_in_layer_activity);
		// 设置默认比例尺范围
		View btnSettingZoom = layoutMainContent.findViewById(R.id.btn_setting_zoom_layer_activity);
		btnSettingZoom.setOnClickListener(viewListen);
		// 透明度
		LongClickButton btnAlphyJian = (LongClickButton) layoutMainContent.findViewById(R.id.btn_alphy_jian);
		LongClickButton btnAlphyJia = (LongClickButton) layoutMainContent.findViewById(R.id.btn_alphy_jia);
		tvAlphyValue = (TextView) layoutMainContent.findViewById(R.id.tv_alphy_value);
		seekBarAlphy = (SeekBar) layoutMainContent.findViewById(R.id.seekbar_alphy);
		// 255 matches the alpha range, so progress can be mapped to alpha as 255 minus progress.
		seekBarAlphy.setMax(255);
		btnSettingZoom.setOnClickListener(viewListen);
		// fillData runs before the seek bar listener is attached, so its setProgress call does not
		// fire setAlphaValueAndTag; fillData sets the tag and text itself.
		fillData();

		seekBarAlphy.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setAlphaValueAndTag(progress);
			}
		});

		// Holding a button repeats the step every 30 ms; a single tap steps once through the click
		// listener.
		btnAlphyJian.setLongClickRepeatListener(new LongClickButton.LongClickRepeatListener() {

			@Override
			public void repeatAction() {
				setAlphyJian();

			}
		}, 30L);

		btnAlphyJia.setLongClickRepeatListener(new LongClickButton.LongClickRepeatListener() {

			@Override
			public void repeatAction() {
				setAlphyJia();
			}
		}, 30L);
		btnAlphyJian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAlphyJian();
			}
		});

		btnAlphyJia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAlphyJia();
			}
		});

	}

	private void fillData() {
		// Layer branch; it returns early so the table branch below only runs when there is no
		// layer.
		if (featureLayer != null) {
			tvLayerName.setText(featureLayer.getName());
			tvLayerTableName.setText(featureLayer.getFeatureClass().getName());
			tvLayerType.setText(getLayerType());
			tvStorageLocation.setText(getStroageLocation());
			tvCoordinateSystem.setText(featureLayer.getCoordinateSystem().getName());
			tvRecordSize.setText("" + Integer.toString(getRecordSize()));
			// 设置比例尺范围
			etZoomOut.setText("" + (int) featureLayer.getMinVisibleScale());
			etZoomIn.setText("" + (int) featureLayer.getMaxVisibleScale());
			// 设置数据范围
			DecimalFormat df;
			// Geographic (degree) coordinates keep up to 7 decimals; projected coordinates keep 2.
			if (featureLayer.getCoordinateSystem().isGeographicCoordinateSystem()) {
				df = new DecimalFormat("0.#######");
			} else {
				df = new DecimalFormat("0.##");
			}
			Envelope extent = featureLayer.getEnvelope();
			// An XMin of 0 is taken to mean the stored bounds have not been computed; the dataset
			// bounds are recalculated and the envelope is read again.
			if (extent.getXMin() != 0) {
				tvDataRange.setText("左:" + df.format(extent.getXMin()) + "  右:" + df.format(extent.getXMax()) + "\n下:"
						+ df.format(extent.getYMin()) + "  上:" + df.format(extent.getYMax()));
			} else {
				// 重新计算一遍范围
				((ZDBFeatureClass) featureLayer.getFeatureClass()).getDatasetVector().ReCalcBounds();
				Envelope recalculatedExtent = featureLayer.getEnvelope();

				tvDataRange.setText("左:" + df.format(recalculatedExtent.getXMin()) + "  右:" + df.format(recalculatedExtent.getXMax())
						+ "\n下:" + df.format(recalculatedExtent.getYMin()) + "  上:" + df.format(recalculatedExtent.getYMax()));
			}
			// 设置透明度
			int alphy = featureLayer.getFeatureAlpha();
			int alphyPer = getAlphaValue(alphy);
			tvAlphyValue.setTag(alphy);
			tvAlphyValue.setText(getAlphaPer(alphyPer));
			// Example: alpha 51 gives progress 204 and text "80%".
			seekBarAlphy.setProgress(seekBarAlphy.getMax() - alphy);
			return;
		}

		if (table != null && !table.isFeatureLayer()) {
			tvLayerName.setText(table.getTableAliasName());
			tvLayerTableName.setText(table.getTableId());
			tvLayerType.setText("属性表");
			tvStorageLocation.setText(getStroageLocation());
			// Records are counted by querying every row with an empty filter and taking the result
			// size.
			RecordSet records = table.Query("*", "");
			tvRecordSize.setText("" + records.size());

		}
	}

	private int getRecordSize() {
		// Counts pk_uid in the feature class table; the name is wrapped in brackets so names with
		// special characters still parse as identifiers.
		String sql = "select count (pk_uid) from [" + featureLayer.getFeatureClass().getName() + "]";
		// The count is the first column of the first result row.
		return featureLayer.getTable().getDataProvider().rawQuery(sql).get(0).getIntValue(0);
	}

	/**
	 * 获取存储位置
	 */
	private String getStroageLocation() {
		// Returns the app-wide data path, so every layer or table shows the same location.
		return MapzoneConfig.getInstance().getMZDataPath();
	}

	/**
	 * 获取图层类型
	 */
	private String getLayerType() {
		String type;
		// Single and multi variants of each geometry map to the same label: point, line or
		// polygon.
		switch (featureLayer.getGeometryType()) {
		case GeometryTypePoint:
		case GeometryTypeMultiPoint:
			type = "点";
			break;
		case GeometryTypePolyline:
		case GeometryTypeMultiPolyline:
			type = "线";
			break;

		case GeometryTypePolygon:
		case GeometryTypeMultiPolygon:
			type = "面";
			break;
		default:
			type = "未知类型";
			break;
		}
		return type;
	}

	/**
	 * 设置GridView内容
	 */
	private void initGridView() {
		GridView gv = (GridView) findViewById(R.id.gv_tool_layer_setting);
		// 准备数据
		ArrayList<ShortcutToolBoxBean> listGV = new ArrayList<>();
		int[] imgs;
		String[] labels;
		int[] viewIds;
		imgs = new int[] { R.drawable.ic_field_pressed, R.drawable.ic_label_pressed, R.drawable.ic_class_symbol_pressed,
				R.drawable.ic_advanced_setting_pressed };
		labels = new String[] { "字段", "标注", "分类符号", "高级设置" };
		// These values are passed to ShortcutToolBoxBean; itemListen dispatches on the label text
		// instead.
		viewIds = new int[] { 1, 0, 0, 0 };
		if (APPConfiguration.LayerSettings.isShowFieldSetting) {
			listGV.add(new ShortcutToolBoxBean(imgs[0], labels[0], viewIds[0]));
		}
		// Label and symbol settings need a map layer, so tables without one never show them;
		// itemListen relies on this when it reads featureLayer for those entries.
		if (APPConfiguration.LayerSettings.isShowLabelSetting && featureLayer != null) {
			listGV.add(new ShortcutToolBoxBean(imgs[1], labels[1], viewIds[1]));
		}
		if (APPConfiguration.LayerSettings.isShowSymbolSetting && featureLayer != null) {
			listGV.add(new ShortcutToolBoxBean(imgs[2], labels[2], viewIds[2]));
		}
		if (APPConfiguration.LayerSettings.isShowAdvanceSetting) {
			listGV.add(new ShortcutToolBoxBean(imgs[3], labels[3], viewIds[3]));
		}
		// With no tool entries, the first four children of the main content layout are hidden;
		// this assumes that layout has at least four children.
		if (listGV.isEmpty()) {
			ViewGroup group = (ViewGroup) findViewById(R.id.main_content_layer_setting);
			for (int i = 0; i < 4; i++) {
				group.getChildAt(i).setVisibility(View.GONE);
			}
			return;
		}

		// 创建GridView适配器并绑定数据
		LayerToolBoxAdapter adapter = new LayerToolBoxAdapter(LayerSettingTActivity.this, listGV);
		// 设置适配器
		gv.setAdapter(adapter);
		// Grid clicks reach itemListen, which switches on the clicked view's text, so the labels
		// above must match its cases exactly.
		adapter.setItemOnClickListener(itemListen);
	}

	private View.OnClickListener viewListen = new View.OnClickListener() {
		public void onClick(View v) {
			showDialog();
		}
	};

	private void showDialog() {
		final ArrayList<ZoomBean> zoomList = getZoomList();
		final String[] zoomArray = zoomListToStringArray(zoomList);
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_content_listview, null);
		ListView lv = (ListView) dialogView.findViewById(R.id.listview_dialog_content);
		lv.setDivider(null);
		lv.setPadding(64, 0, 64, 0);
		// Each row's text comes from ZoomBean.toString, and rows keep the order of getZoomList, so
		// a clicked position indexes zoomList directly.
		lv.setAdapter(new ArrayAdapter<String>(context, R.layout.dialog_tv_item, zoomArray));
		final AlertDialog dialog = AlertDialogs.getInstance().showCustomViewDialog(this, dialogView, true);
		lv.setOnItemClickListener(new MzOnItemClickListener() {

			@Override
			public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
				// Only the edit fields change here; the layer itself is updated when finishSave
				// runs.
				setZoomView(zoomList.get(position));
				dialog.dismiss();
			}
		});
	}

	/**
	 * 初始化一些比例尺信息
	 */
	private ArrayList<ZoomBean> getZoomList() {
		// Each preset is (name, zoomOut, zoomIn) in scale denominators, where 0 means no limit on
		// that side; for example, "村级" allows 1:25000 up to 1:250000.
		ArrayList<ZoomBean> zoomList = new ArrayList<>();
		zoomList.add(new ZoomBean("保持显示", 0, 0));
		zoomList.add(new ZoomBean("地块", 50000, 0));
		zoomList.add(new ZoomBean("村级", 250000, 25000));
		zoomList.add(new ZoomBean("乡级", 500000, 100000));
		zoomList.add(new ZoomBean("县级", 1000000, 250000));
		zoomList.add(new ZoomBean("市级", 0, 500000));
		return zoomList;
	}

	/**
	 * 将比例尺范围的列表转化为字符串数组
	 */
	private String[] zoomListToStringArray(ArrayList<ZoomBean> zoomList) {
		int size = zoomList.size();
		String[] zoomArray = new String[size];
		for (int i = 0; i < size; i++) {
			zoomArray[i] = zoomList.get(i).toString();
		}
		return zoomArray;
	}

	/**
	 * 设置客户所选的zoom比例尺到界面上
	 */
	private void setZoomView(ZoomBean selectedZoom) {
		// zoomOut becomes the minimum visible scale and zoomIn the maximum, as finishSave applies
		// them.
		etZoomOut.setText(String.valueOf(selectedZoom.zoomOut));
		etZoomIn.setText(String.valueOf(selectedZoom.zoomIn));
	}

	/**
	 * 关闭当前activity，事前保存所做的修改
	 */
	public void finishSave() {
		// Taken from the application's main map, which is what gets refreshed and written to XML.
		MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
		if (featureLayer != null) {
			String zoomOut = etZoomOut.getText().toString();
			String zoomIn = etZoomIn.getText().toString();
			// Both fields are parsed by FileUtils.parseStringToDouble before being applied to the
			// layer.
			double outScale = Double.valueOf(FileUtils.parseStringToDouble(zoomOut));
			double inScale = Double.valueOf(FileUtils.parseStringToDouble(zoomIn));
			featureLayer.setMinVisibleScale(outScale);
			featureLayer.setMaxVisibleScale(inScale);
			// A 0 to 0 range means "always shown"; only then is the layer marked edit-visible.
			if (outScale == 0 && inScale == 0) {
				featureLayer.setEditVisible(true);
			} else {
				featureLayer.setEditVisible(false);
			}
			// The tag is set by fillData for every layer and then kept up to date by
			// setAlphaValueAndTag.
			int alphaValue = (int) tvAlphyValue.getTag();
			featureLayer.setFeatureAlpha(alphaValue);
			Log.e("TAG", "SETTING");
		}
		// Refreshing and saving run even for plain tables, with no layer changes applied.
		mapControl.getGeoMap().refreshAsync();
		XmlMapManager.getInstance(this).saveXml(mapControl);
	}

	/**
	 * MAIN_ORDERED posts delivery to the main thread queue instead of calling the handler inline
	 * from the posting thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void receiveMessageOnMainThread(MapDocumentOperateEvent event) {
		// Only code 2 events are shown, in a dialog titled with the app name.
		if (event.eventCode == 2) {
			AlertDialogs.getInstance().showAlertDialog(this, getResources().getString(R.string.app_name),
					event.eventDescription);
		}
	}

	/**
	 * 点击事件 用按钮文字判断显示哪个activity
	 */
	private MzOnClickListener itemListen = new MzOnClickListener() {
		public void onClick_try(View v) {
			// The clicked view is cast to TextView, and its label text picks the target screen.
			String Intent = ((TextView) v).getText().toString();
			switch (Intent) {
			case "字段": {
				if (featureLayer != null) {
					Intent intent = new Intent(LayerSettingTActivity.this.context, LayerFieldActivity.class);
					intent.putExtra("TableName", featureLayer.getFeatureClass().getName());
					intent.putExtra("FeatureLayerName", featureLayer.getName());
					startActivity(intent);
				} else if (table != null) {
					Intent intent = new Intent(LayerSettingTActivity.this.context, LayerFieldActivity.class);
					intent.putExtra("TableName", table.getTableId());
					intent.putExtra("FeatureLayerName", table.getTableAliasName());
					startActivity(intent);
				}
				break;
			}
			case "标注": {// 显示标注
				Intent intent = new Intent(LayerSettingTActivity.this.context, FeatureLayerLabelActivity.class);
				// Reached only with a map layer, since initGridView adds this entry only when
				// featureLayer is not null.
				intent.putExtra("FeatureLayerName", featureLayer.getName());
				startActivity(intent);
				break;
			}
			case "分类符号": { // 显示样式
				Intent intent = new Intent(LayerSettingTActivity.this.context, FeatureLayerRendererActivity.class);
				intent.putExtra("FeatureLayerName", featureLayer.getName());
				startActivity(intent);
				break;
			}
			case "高级设置": {
				if (featureLayer != null) {
					Intent intent = new Intent(LayerSettingTActivity.this.context, FeatureLayerAdvancedSetting_new.class);
					intent.putExtra("FeatureLayerName", featureLayer.getName());
					// The layer branch passes the table name shown on screen, which fillData set
					// from the feature class name.
					intent.putExtra("TableName", "" + tvLayerTableName.getText());
					startActivity(intent);
				} else {
					Intent intent = new Intent(LayerSettingTActivity.this, FeatureLayerAdvancedSetting_new.class);
					intent.putExtra("FeatureLayerName", table.getTableAliasName());
					intent.putExtra("TableName", "" + table.getTableId());
					startActivity(intent);
				}
				break;
			}
			}
		}

	};

	/**
	 * 封装一个 比例尺 范围的Bean类
	 */
	private class ZoomBean {
		/**
		 * @param name
		 *            显示的比例尺水平
		 * @param zoomOut
		 *            可视范围下限
		 * @param zoomIn
		 *            可视范围上限
		 */
		public ZoomBean(String name, int zoomOut, int zoomIn) {
			this.zoomOut = zoomOut;
			this.zoomIn = zoomIn;
			this.name = name;
		}

		/**
		 * 显示一个 比例尺范围的名称，例如：地块[大-小]；乡级[大-小]
		 */
		@Override
		public String toString() {
			// 小当前比例尺（无限） 也就意味着，要上调 放大；若是显示采取 逆序 如： 地块 [ 小-大]
			String inString = "不限";
			if (zoomOut != 0) {
				inString = "1:" + formatScale(zoomOut);
			}

			// 大的当前比例尺（无限） 也就意味着，要下调 缩小；若是显示采取 逆序
			String outString = "不限";
			if (zoomIn != 0) {
				outString = "1:" + formatScale(zoomIn);
			}
			return name + "[" + outString + "-" + inString + "]";
		}

		/**
		 * 格式化比例尺，不到1w则直接显示，否则格式成“x万”
		 *
		 */
		public String formatScale(int scale) {
			String result = null;
			// Scales under 10000 print as plain numbers; larger ones print in units of 万 with one
			// decimal, so 50000 becomes "5.0万".
			if (scale < 10000) {
				result = String.valueOf(scale);
			} else {
				result = String.format("%.1f万", scale / 10000.0);
			}
			return result;
		}

		/**
		 * 当前图层可视范围的 比例尺 下限
		 */
		public int zoomOut;
		/**
		 * 当前图层可视范围的 比例尺 上限
		 */
		public int zoomIn;
		/**
		 * 图层范围显示的名称 例如：地块,县级
		 */
		public String name;
	}

	/**
	 * 当 透明度 快捷改变 值加/减时 直接对数值进行处理封装
	 * 
	 * @param value
	 *            进度条的值，换算后在内部存储对应的值，范围[0，255]，并不是百分比
	 */
	private void setAlphaValueAndTag(int value) {
		// Turns seek bar progress into alpha; example: progress 200 stores alpha 55 in the tag and
		// shows "78%".
		value = 255 - value;
		tvAlphyValue.setTag(value);
		tvAlphyValue.setText(getAlphaPer(getAlphaValue(value)));
		return;
	}

	private String getAlphaPer(int alphaValue) {
		return alphaValue + "%";
	}

	/**
	 * 将透明度百分比换算成对应的值，范围[0，255]
	 */
	private int getNoAlphaValue(int alphaValue) {
		setActionInfo("获取程序要保存的不透明度值");
		// Clamps the percentage to 0..100 first, so steps past either end come out as 0 or 255.
		if (alphaValue <= 0) {
			return 0;
		}

		if (alphaValue >= 100) {
			return 255;
		}

		// Example: 40 percent gives 0.4 × 255 = 102, cut down to an int.
		float temp = (alphaValue / 100.0f) * 255f;
		return (int) temp;
	}

	/**
	 * 透明度 增加一个百分比
	 */
	private void setAlphyJia() {
		setActionInfo("设置透明度加");
		// At full progress the method stops instead of stepping further.
		if (seekBarAlphy.getProgress() >= 255) {
			seekBarAlphy.setProgress(255);
			return;
		}

		// Steps by 5 percent from the shown text; the new percentage is turned into a progress
		// value, and onProgressChanged then updates the tag and text. Example: "49%" becomes 54
		// and then progress 137, which maps to alpha 118.
		int alphaPer = Integer.parseInt(tvAlphyValue.getText().toString().replace("%", "")) + 5;
		int rvalue = getNoAlphaValue(alphaPer);
		rvalue = rvalue > 255 ? 255 : rvalue;
		seekBarAlphy.setProgress(rvalue);
	}

	/**
	 * 透明度 减少一个百分比
	 */
	private void setAlphyJian() {
		setActionInfo("设置透明度减");
		if (seekBarAlphy.getProgress() < 0) {
			seekBarAlphy.setProgress(0);
			return;
		}

		// Mirrors setAlphyJia with -5; getNoAlphaValue returns 0 for any percentage at or below 0.
		int alphaPer = Integer.parseInt(tvAlphyValue.getText().toString().replace("%", "")) - 5;
		int value = getNoAlphaValue(alphaPer);
		value = value < 0 ? 0 : value;
		seekBarAlphy.setProgress(value);
	}

	/**
	 * 将透明度对应的值换算成透明度百分比
	 * 
	 * @param alphaValue
	 *            透明度对应的值，范围 [0, 255]
	 * @return 透明度百分比
	 */
	private int getAlphaValue(int alphaValue) {
		// Alpha 0 (fully transparent) and 255 (opaque) map exactly to 100 and 0; other values
		// truncate.
		if (alphaValue == 0) {
			return 100;
		}
		if (alphaValue == 255) {
			return 0;
		}

		// Example: alpha 51 gives (204 / 255) × 100 = 80 percent.
		float temp = ((255 - alphaValue) * 1.0f / 255) * 100.0f;
		return (int) temp;
	}
}

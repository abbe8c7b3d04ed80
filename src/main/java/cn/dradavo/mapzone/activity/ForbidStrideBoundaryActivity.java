/*
 * Lets the user pick at most one polygon layer's table as the "forbid crossing boundary" setting
 * for the layer named in the intent. initData lists every other layer that is not a point or line
 * layer and marks the entry whose table name equals the incoming value as both the initial and the
 * current selection. Tapping a row toggles the selection. Confirm sends a local
 * FORBIDSTRIDEBOUNDARY broadcast only when the selection changed. Back and finish ask for
 * confirmation whenever the selection differs from the one at open.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.LVForbidStrideBoundaryAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.TableNameBean;
import cn.dradavo.mapzone.constances.Constances;

import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

public class ForbidStrideBoundaryActivity extends MzTitleBarActivity {

	private ListView lv_forbid_stride_boundary;
	private ArrayList<TableNameBean> tableNameBeens;
	private LVForbidStrideBoundaryAdapter lvForbidStrideBoundaryAdapter;
	private String featureLayerName;
	/**
	 * -1 means no selection; initialPosition keeps the selection at open, and comparing the two is
	 * how an unsaved change is detected.
	 */
	private int selectPositon = -1;

	private int initialPosition = -1;

	@Override
	protected boolean keycodeBack() {
		// When the selection has changed, a discard prompt is shown instead of leaving directly.
		if (initialPosition != selectPositon) {
			showDialog();
			return true;
		}
		return false;
	}

	private void showDialog() {
		AlertDialogs.getInstance().showCustomViewDialog(this, Constances.app_name, "是否放弃修改", false,
				new AlertDialogs.DialogOnClickListener() {
					@Override
					public void onClickListener_try(View view, Dialog dialog) {

						dialog.dismiss();
						// The cancel button only closes the dialog; any other button also finishes
						// the activity, dropping the change.
						if (view.getId() == R.id.dialog_cancel) {
							return;
						}
						finish();
					}
				});
	}

	@Override
	public boolean beforeActivityFinish() {
		if (initialPosition != selectPositon) {
			showDialog();
		} else {
			finish();
		}
		// Returns false on both paths; finishing is done here, either at once or through the
		// dialog.
		return false;
	}

	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);
		setActionInfo("禁止超边界");
		setContentView(R.layout.activity_forbid_stride_boundary);
		Intent intent = getIntent();
		featureLayerName = intent.getStringExtra("FeatureLayerName");
		String layerAdvanceSetTitle = intent.getStringExtra("INTENTLAYERADVANCESETITLE");
		String layerAdvanceSetValue = intent.getStringExtra("INTENTLAYERADVANCESEVALUE");
		if (!TextUtils.isEmpty(layerAdvanceSetTitle)) {
			setTitle(layerAdvanceSetTitle + " (" + featureLayerName + ")");
		}
		// initData must run before initView, because the adapter is built from its list and from
		// selectPositon; with no layers it returns null, and that null is what the adapter
		// receives.
		tableNameBeens = initData(layerAdvanceSetValue);
		initView();
		initLister();
	}

	/**
	 * 监听
	 */
	private void initLister() {
		lv_forbid_stride_boundary.setOnItemClickListener(new MzOnItemClickListener() {
			@Override
			public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {

				// Tapping the already selected row clears the selection to -1.
				if (selectPositon != position) {
					selectPositon = position;
				} else {
					selectPositon = -1;
				}
				lvForbidStrideBoundaryAdapter.setSelectPosition(selectPositon);
				lvForbidStrideBoundaryAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private ArrayList<TableNameBean> initData(String tableName) {
		MZLog.MZStabilityLog("");
		ArrayList<TableNameBean> tableNameBeens = new ArrayList<>();
		List<FeatureLayer> featureLayers = MapzoneApplication.getInstance().getGeoMap().getFeatureLayers();
		if (featureLayers == null || featureLayers.size() < 1) {
			return null;
		}
		// i counts only the entries that are added, so it matches list positions; if the first
		// layer is a line layer and is skipped, the first polygon layer still gets position 0.
		int i = 0;
		for (FeatureLayer featureLayer : featureLayers) {
			if (featureLayer.getName().equals(featureLayerName)) {
				continue;
			}
			String layerType = getLayerType(featureLayer);
			if (layerType.equals("点")||layerType.equals("线")) {
				continue;
			}
			TableNameBean tableNameBean = new TableNameBean();
			Table table = featureLayer.getTable();
			String name = table.tableEntity.tableName;
			tableNameBean.setTableName(name);
			tableNameBean.setTableAliasName(table.tableEntity.tableAliasName);
			tableNameBeens.add(tableNameBean);
			// Matched by table name, not alias; if several tables match, the last one wins.
			if (name.equals(tableName)) {
				selectPositon = i;
				initialPosition = i;
			}
			i++;
		}
		return tableNameBeens;
	}

	/**
	 * 获取图层类型
	 */
	private String getLayerType(FeatureLayer featureLayer) {

		String layerType = "";
		switch (featureLayer.getGeometryType()) {
			case GeometryTypePoint:
			case GeometryTypeMultiPoint:
				layerType = "点";
				break;
			case GeometryTypePolyline:
			case GeometryTypeMultiPolyline:
				layerType = "线";
				break;
			case GeometryTypePolygon:
			case GeometryTypeMultiPolygon:
				layerType = "面";
				break;
			default:
				layerType = "未知类型";
		}
		return layerType;
	}

	/**
	 * 初始化视图
	 */
	private void initView() {

		lv_forbid_stride_boundary = findViewById(R.id.lv_forbid_stride_boundary);
		lvForbidStrideBoundaryAdapter = new LVForbidStrideBoundaryAdapter(this, tableNameBeens, selectPositon);
		lv_forbid_stride_boundary.setAdapter(lvForbidStrideBoundaryAdapter);
		addMenuButton("确定", new MzOnClickListener() {
			@Override
			public void onClick_try(View v) throws Exception {
				setActionInfo("确认禁止超边界图层");

				// An unchanged selection sends nothing; -1 sends an empty string so the receiver
				// can clear the setting.
				if (initialPosition != selectPositon) {
					Intent intent = new Intent("FORBIDSTRIDEBOUNDARY");
					intent.putExtra("INTENTLAYERADVANCESEVALUE",
							 (selectPositon == -1?"":lvForbidStrideBoundaryAdapter.getItem(selectPositon).getTableName()));
					intent.putExtra("FeatureLayerName", featureLayerName);
					LocalBroadcastManager.getInstance(ForbidStrideBoundaryActivity.this).sendBroadcast(intent);
				}
				finish();
			}
		});
	}

}

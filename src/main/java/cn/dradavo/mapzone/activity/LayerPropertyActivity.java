/*
 * Shows the properties of one web tile map type and lets the user delete its offline cache.
 * onCreate_try reads the tile type and storage path first, then binds the views and fills them
 * with the name, fixed type and coordinate-system labels, the path and the cache size. The clear
 * button opens a confirmation dialog. Confirming runs clearCacheDB, which looks up the matching
 * tile layer, deletes the sqlite file and its journal, shows a toast with the outcome and
 * refreshes the cache display.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.fragment.WebTileTypeObject;
import cn.dradavo.mapzone.util.FileUtils;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;

import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 图层属性
 */
public class LayerPropertyActivity extends MzTitleBarActivity {

	/**
	 * Intent extra key under which the launcher puts a serializable WebTileTypeObject; initData
	 * reads it back.
	 */
	public static final String INTENT_KEY_WEBTITLE = "webTile";

	/**
	 * Stays null when the intent has no such extra, in which case fillData leaves every view
	 * unfilled.
	 */
	private WebTileTypeObject webTileType;
	/**
	 * sqlite文件存放路径
	 */
	private String dbPath = "";
	private TextView tvLayerName;
	private TextView tvLayerType;
	private TextView tvStorageLocation;
	private TextView tvCoordinateSystem;
	private TextView tvCacheSize;
	private LinearLayout llCacheInfo;
	private TextView tvNoCacheWarning;

    private Button btnClearCache;

	/**
	 * Attached only to the clear button, so the clicked view is not checked.
	 */
	private MzOnClickListener viewListen = new MzOnClickListener() {

		@Override
		public void onClick_try(View onClickViewId) throws Exception {
			showClearDialog();
		}
	};

	private void showClearDialog() {
		String message = "确定清除" + webTileType.getName() + "的离线地图?";

		AlertDialogs.getInstance();
		AlertDialogs.showCustomViewDialog(context, Constances.app_name, message, false,
				new AlertDialogs.DialogOnClickListener() {

					@Override
					public void onClickListener_try(View onClickViewId, Dialog dialog) {
						// The dialog is dismissed for either button; only a click on a view other
						// than the cancel one goes on to delete the cache.
						dialog.dismiss();
						if (onClickViewId.getId() == R.id.dialog_cancel) {
							return;
						}
						clearCacheDB();
					}
				});
	}

	private void clearCacheDB() {
		setActionInfo("清除离线地图");

		// Runs before the files are deleted.
		closeWebTileLayerOffLine(webTileType.getMapId());

		boolean result = FileUtils.deleteFile(dbPath);
		if (result) {
			Toast.makeText(this, "离线地图清除完成", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "离线地图清除失败", Toast.LENGTH_LONG).show();
		}
		// SQLite keeps its rollback journal beside the database with a "-journal" suffix; its
		// result is ignored, so the toast reports only the main file.
		FileUtils.deleteFile(dbPath + "-journal");
		// Re-reads the size so the view reflects the deletion; a -1 size hides the size bar and
		// shows the no-cache warning.
		initCache();
	}

	private MzWebTileLayer closeWebTileLayerOffLine(String mapId) {
		MapControl mapctrl = MapzoneApplication.getInstance().getMainMapControl();
		// With no main map control there are no layers to search.
		if (mapctrl == null) {
			return null;
		}

		// Both sides are upper-cased, so "abc" matches a source key "ABC"; mapId must be non-null.
		mapId = mapId.toUpperCase();

		MzWebTileLayer layerFind = null;
		// The first layer whose key matches and which is a MzWebTileLayer wins; a matching key on
		// another layer type is skipped.
		for (ILayer layer : mapctrl.getTileLayerManager().getLayers()) {

			String sourceKey = layer.getSourceKey().toUpperCase();
			if (mapId.equals(sourceKey) && layer instanceof MzWebTileLayer) {
				layerFind = (MzWebTileLayer) layer;
				break;
			}
		}

		return layerFind;
	}

	@Override
	protected boolean keycodeBack() {
		return false;
	}

	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);
		setContentView(R.layout.activity_layer_property);
		setTitle("图层属性");
		setActionInfo("图层属性");

		MZLog.MZStabilityLog("LayerPropertyActivity，图层属性");

		// initData must come first, because fillData, reached from initView, reads webTileType and
		// dbPath.
		initData();
		initView();
	}

	private void initView() {
		LinearLayout llContent = (LinearLayout) findViewById(R.id.main_content_layer_property_setting);
		tvLayerName = (TextView) llContent.findViewById(R.id.tv_layer_property_name_layer_property_activity);
		tvLayerType = (TextView) llContent.findViewById(R.id.tv_layer_property_type_layer_property_activity);
		tvStorageLocation = (TextView) llContent.findViewById(R.id.tv_storage_location_layer_property_activity);
		tvCoordinateSystem = (TextView) llContent.findViewById(R.id.tv_coordinate_system_layer_property_activity);
		tvCacheSize = (TextView) llContent.findViewById(R.id.tv_cache_size_layer_property_activity);
		llCacheInfo = (LinearLayout) llContent.findViewById(R.id.ll_cache_info_bar_layer_property_activity);
		tvNoCacheWarning = (TextView) llContent.findViewById(R.id.tv_no_cache_view_layer_property_activity);

		btnClearCache = (Button) llContent.findViewById(R.id.btn_clear_cache_layer_property_activity);
		btnClearCache.setOnClickListener(viewListen);

		fillData();
	}

	private void fillData() {
		if (webTileType != null) {
			tvLayerName.setText(webTileType.getName());
			tvLayerType.setText(getLayerType());
			tvStorageLocation.setText(dbPath);
			tvCoordinateSystem.setText(getCoordinateSystem());

			initCache();
		}
	}

	private void initCache() {
		long size = FileUtils.getFileSize(dbPath);
		// getFileSize returning -1 is treated as "no cache file"; any other value is formatted for
		// display.
		if (size != -1) {
			String format = FileUtils.formetFileSize(size);
			tvCacheSize.setText(format);
		} else {
			llCacheInfo.setVisibility(View.GONE);
			tvNoCacheWarning.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		// Returns null if the extra is absent.
		webTileType = (WebTileTypeObject) getIntent().getSerializableExtra(INTENT_KEY_WEBTITLE);
		dbPath = this.getStroageLocation();
	}

	/**
	 * Fixed label, the same for every tile type.
	 */
	private String getCoordinateSystem() {
		return "Web墨卡托";
	}

	/**
	 * Fixed label, independent of webTileType.
	 */
	private String getLayerType() {
		return "在线影像";
	}

	private String getStroageLocation() {
		return "";
	}
}

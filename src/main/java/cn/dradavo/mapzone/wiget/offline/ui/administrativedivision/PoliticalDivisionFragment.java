/*
 * Shows a tree list of administrative divisions and, when a row's locate control is tapped,
 * fetches that division's shape, draws it on the map's offline download overlay layer and zooms to
 * it. The district data version setting picks the fetch path: version 1 runs getShape in a
 * background task, version 2 gets the shape through a callback from getShape2, and both end in
 * loadGeometry. After locating, a PoliticalFlagFragment naming the division goes into the portrait
 * popup container or the landscape bottom bar. On stop, the list contents and scroll position are
 * saved in ZQHelper, and initState 1 restores them instead of loading the root.
 */
package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.wiget.offline.DownloadOfflineLayer;
import cn.dradavo.mapzone.wiget.offline.DownloadOfflineView;
import cn.dradavo.mapzone.zq.ZQDataProvider;

import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.config.AppSettingsConfig;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class PoliticalDivisionFragment extends MzTryFragment {
	private OnLocationListen onLocationListen;
	private Configuration mConfiguration;
	private int ori;
	private ZQListAdapter treeAdapter;
	private ListView lvList;
	/**
	 * 0 loads the root node from ZQHelper; any other value reuses the cached list and falls back
	 * to the root when that cache is null or empty. Set it before the view is created, because
	 * onCreateView reads it.
	 */
	private int initState = 0;
	private PoliticalFlagFragment politicalFlagFragment;

	public void setInitState(int value) {
		this.initState = value;
	}

	/**
	 * Each row's tag must hold the ADBean to locate; a version setting other than 1 or 2 makes the
	 * tap do nothing.
	 */
	private MzOnClickListener locationListen = new MzOnClickListener() {
		@Override
		public void onClick_try(View v) throws Exception {
			ADBean node = (ADBean) v.getTag();
			int version = AppSettingsConfig.getInstance().getOffline_get_district_data_version();
			if (version == 1) {
				locationShape(v.getContext(), node);
			} else if (version == 2) {
				locationShape2(v.getContext(), node);
			}
		}
	};

	public void setOnLocationListen(OnLocationListen value) {
		this.onLocationListen = value;
	}

	/**
	 * The geometry arrives through the listener, and loadGeometry casts the context, so the
	 * context must be a BaseMainActivity.
	 */
	private void locationShape2(final Context context, final ADBean node) {
		ZQDataProvider.IGetGeometryListen listen = new ZQDataProvider.IGetGeometryListen() {
			@Override
			public void onSuccessful(IGeometry param) {
				loadGeometry((BaseMainActivity) context, param, node);
			}

			@Override
			public void onFailure(int errorCode, String errorInfo) {
				showError(errorInfo);
			}
		};

		ZQHelper.getInstance().getShape2(context, node, listen);
	}

	private void locationShape(Context context, final ADBean node) {
		// getShape runs in doingOperate and its Result is handed to resultOperate; a code of -1
		// shows the error text, or a fixed message when that text is empty, and stops before
		// anything is drawn.
		new MzCommonTask(context, "获取政区图形中……", new CommonTaskListener() {

			@Override
			public Object doingOperate() {
				return ZQHelper.getInstance().getShape(node);
			}

			@Override
			public boolean resultOperate(Context context, Object data) {
				Result result = (Result) data;
				if (result.getCode() == -1) {
					if (!TextUtils.isEmpty(result.getErrorInfo())) {
						showError(result.getErrorInfo());
					} else {
						showError("获取的图形信息为空！");
					}
					return false;
				}

				IGeometry geometry = (IGeometry) result.getResult();
				loadGeometry((BaseMainActivity) context, geometry, node);

				return false;
			}

			@Override
			public void resultCancel(Context context) {
			}
		}).execute();

	}

	/**
	 * LocationGeometry runs first because it sets DownloadOfflineView.isInTheLocation when the
	 * overlay layer was found; the flag fragment is created only while that flag is true.
	 */
	private void loadGeometry(BaseMainActivity context, IGeometry geometry, ADBean node) {
		LocationGeometry(geometry, node);
		if (DownloadOfflineView.isInTheLocation) {
			// Portrait: the flag replaces the content of the download popup container, which is
			// made visible first.
			if (ori == Configuration.ORIENTATION_PORTRAIT) {
				politicalFlagFragment = new PoliticalFlagFragment();
				politicalFlagFragment.setLastpolitical(node);
				context.findViewById(R.id.ll_show_popup_window_download_offline).setVisibility(View.VISIBLE);
				context.getSupportFragmentManager().beginTransaction()
						.replace(R.id.fl_show_popup_window_download_offline, politicalFlagFragment)
						.commitAllowingStateLoss();
			} else {
				// Landscape: the current tree is cached before the flag is shown, so a later
				// instance with initState 1 can rebuild the same expanded list.
				ZQHelper.getInstance().setZQListCache(treeAdapter.getItems());
				politicalFlagFragment = new PoliticalFlagFragment();
				politicalFlagFragment.setLastpolitical(node);
				context.findViewById(R.id.fl_bottom_bar_main_activity).setVisibility(View.VISIBLE);
				context.findViewById(R.id.main_bottom_uni_tool_fragment).setVisibility(View.VISIBLE);
				context.getSupportFragmentManager().beginTransaction()
						.replace(R.id.main_bottom_uni_tool_fragment, politicalFlagFragment).commitAllowingStateLoss();

			}

		}
	}

	/**
	 * Only the last overlay layer is used; if it is not a DownloadOfflineLayer the method returns
	 * with no message, while a null or empty overlay list shows the failure toast. The geometry is
	 * transformed in place into the map's coordinate system before it is assigned and zoomed to.
	 */
	private void LocationGeometry(IGeometry geometry, ADBean node) {
		MapControl map = MapzoneApplication.getInstance().getMainMapControl();
		List<ILayer> overlayLayers = map.getGeoMap().getOverlayLayers();
		if (overlayLayers != null && overlayLayers.size() > 0) {

			// 获取到我们添加到地图上的离线下载图层
			ILayer layers = overlayLayers.get(overlayLayers.size() - 1);
			if (!(layers instanceof DownloadOfflineLayer)) {
				return;
			}
			DownloadOfflineView.taskName = node.getName();
			// 获取地图的投影坐标系
			CoordinateSystem coordinateSystem = map.getGeoMap().getCoordinateSystem();
			// 转换坐标系到 地图的投影坐标系
			CoordinateSystem.getTransformer(geometry.getCoordinateSystem(), coordinateSystem).transform(geometry);
			// 将数据赋值给图层用来绘制
			((DownloadOfflineLayer) layers).setSelectGeometry(geometry);
			// 定位到图形
			map.getGeoMap().zoomTo(geometry);
			// 全图绘图
			map.getGeoMap().refreshAsync();
			// When the list is hosted in its own PoliticalDivisionActivity, that activity closes
			// once the shape is located.
			if (getActivity() instanceof PoliticalDivisionActivity) {
				getActivity().finish();
			}
			DownloadOfflineView.isInTheLocation = true;
			if (onLocationListen != null) {
				onLocationListen.onLocation();
			}

		} else {
			Toast.makeText(getContext(), "定位图形失败", Toast.LENGTH_LONG).show();
		}
	}

	public interface OnLocationListen {
		void onLocation();
	}

	private void showError(String error) {
		AlertDialogs inst = AlertDialogs.getInstance();
		inst.showCustomViewDialog(getContext(), error);
	}

	@Override
	public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_political_division_layout, null);
		mConfiguration = getActivity().getResources().getConfiguration();
		// The orientation is read once here; loadGeometry and onStop branch on this stored value.
		ori = mConfiguration.orientation;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			view.setBackgroundColor(getActivity().getResources().getColor(R.color.grey_mini));
		}
		initView(view);
		loadData();
		return view;
	}

	private void initView(View view) {

		lvList = (ListView) view.findViewById(R.id.lv_political_division_list);
		treeAdapter = new ZQListAdapter(this.getActivity());
		treeAdapter.setLocationListen(locationListen);
		lvList.setAdapter(treeAdapter);
		if (initState == 1) {
			// Restores the first visible row that onStop saved.
			int lastPosition = ZQHelper.getInstance().getFirstPosition();
			lvList.setSelection(lastPosition);
		}
	}

	private void loadData() {
		ZQHelper.IGetRootListen listen = new ZQHelper.IGetRootListen() {
			@Override
			public void onResult(ADBean value) {
				// The root arrives asynchronously; the list starts with only the root, and the
				// adapter adds its children according to their expansion state.
				if (value != null) {
					ArrayList<Node> items = new ArrayList<Node>();
					items.add(value);
					treeAdapter.setItems(items);
					treeAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getContext(), "获取政区首节点失败.", Toast.LENGTH_LONG).show();

				}
			}
		};

		if (initState == 0) {
			ZQHelper.getInstance().getRoot(getActivity(), listen);
		} else {
			// The cached nodes are copied into a new list, but the node objects are shared, so
			// their expansion state carries over.
			ArrayList<Node> mZQCache = ZQHelper.getInstance().getZQListCache();
			if (mZQCache == null || mZQCache.isEmpty()) {
				ZQHelper.getInstance().getRoot(getActivity(), listen);
			} else {
				ArrayList<Node> items = new ArrayList<Node>();
				items.addAll(mZQCache);
				treeAdapter.setItems(items);
				treeAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onStop_try() throws Exception {
		super.onStop_try();
		// Saving the list and the first visible position lets the next fragment created with
		// initState 1 reopen at the same place.
		ZQHelper.getInstance().setZQListCache(treeAdapter.getItems());
		int lastPosition = lvList.getFirstVisiblePosition();
		ZQHelper.getInstance().setFirstPosition(lastPosition);
		// In landscape the flag added to the bottom bar is removed when this list stops; in
		// portrait it is left in place.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			if (politicalFlagFragment != null) {
				getActivity().getSupportFragmentManager().beginTransaction().remove(politicalFlagFragment)
						.commitAllowingStateLoss();
				politicalFlagFragment = null;
			}
		}

	}

}

/*
 * Lists the main map's base tile layers, local tile layers first and web tile layers after, with
 * the currently visible layer preselected. The adapter built in onCreateView_try is kept so
 * onStop_try can pass its change flag to the host LayerManagerActivity. initTileMapData is static
 * and reads only the main MapControl, so it can be called without this fragment.
 */
package cn.dradavo.mapzone.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.LayerManagerActivity;
import cn.dradavo.mapzone.adapter.TileLayerMapAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;

import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 底图图层列表界面
 *
 */
public class TileFragment extends MzTryFragment {

	private LayerManagerActivity activity;
	private List<ILayer> typeList;
	private TileLayerMapAdapter onLineMapAdapter;

	@Override
	public void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);
		activity = (LayerManagerActivity) getActivity();

	}

	@Override
	public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout's root is the ListView itself, inflated without a parent.
		ListView webTileMapListView = (ListView) inflater.inflate(R.layout.fragment_webtile, null);
		getWebTileListViewContent(webTileMapListView);
		MZLog.MZStabilityLog("矢量数据");
		return webTileMapListView;
	}

	private void getWebTileListViewContent(ListView webTileMapListView) {
		MZLog.MZStabilityLog("");
		typeList = initTileMapData();
		int defaultCheckedIndex = getDefaultCheckedIndex(typeList);
		onLineMapAdapter = new TileLayerMapAdapter(activity, typeList, defaultCheckedIndex);
		webTileMapListView.setAdapter(onLineMapAdapter);

	}

	/**
	 * Takes the name of the first visible base layer and returns the index of the list entry with
	 * the same name, ignoring case, or -1 when no entry matches.
	 */
	private int getDefaultCheckedIndex(List<ILayer> typeList2) {
		String webTileName="";
		MZLog.MZStabilityLog("");
		MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
		List<ILayer> layers = mapControl.getTileLayerManager().getLayers();// 底图图层
		for (ILayer layer : layers) {
			if (layer.getLayerVisible()) {
				webTileName = layer.getName().toUpperCase();
				break;
			}
		}

		for (int i = 0; i < typeList2.size(); i++) {
			if (webTileName.equals(typeList2.get(i).getName().toUpperCase())) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 按本地瓦片图层在前、网络瓦片图层在后的顺序返回底图图层
	 */
	public static List<ILayer> initTileMapData() {
		MZLog.MZStabilityLog("");
		MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
		List<ILayer> layers = mapControl.getTileLayerManager().getLayers();// 底图图层
		List<ILayer> zTemplates = new ArrayList<>();
		List<ILayer> mzTileLayers = new ArrayList<>();
		for (ILayer selectBean : layers) {
			// The web check runs first, so a layer of both types goes to the web group; layers of
			// neither type are left out.
			if (selectBean instanceof MzWebTileLayer) {// 网络瓦片图层
				zTemplates.add(selectBean);
			} else if (selectBean instanceof MzTileLayer) {// 本地瓦片图层
				mzTileLayers.add(selectBean);
			}
		}
		List<ILayer> typeList = new ArrayList<>();
		typeList.addAll(mzTileLayers);
		typeList.addAll(zTemplates);
		return typeList;
	}

	@Override
	public void onStop_try() throws Exception {
		super.onStop_try();
		// Each time the fragment stops, passes the adapter's change flag to the activity.
		activity.setWebLayerChange(onLineMapAdapter.isChange());
	}
}

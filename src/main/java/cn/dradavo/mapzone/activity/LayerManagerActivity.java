/*
 * Hosts the layer management screen. A radio group switches between a vector-layer fragment and a
 * tile-imagery fragment, and a menu offers online imagery, clearing the tile cache, downloading
 * imagery and creating a layer. The starting tab comes from the "key_data" extra. Each fragment is
 * created on first use and reused, and currenteSelectId stops a reselect from replacing the
 * fragment already shown. The map is saved through XmlMapManager on back and before finishing. It
 * is refreshed on destroy when setWebLayerChange has set the flag.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.fragment.LayerManagerFragment;
import cn.dradavo.mapzone.fragment.TileFragment;
import cn.dradavo.mapzone.view.MListPopupWindow;
import cn.dradavo.mapzone.wiget.offline.ui.OfflineMapActivity;

import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzLocalTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.MapTileCache;

public class LayerManagerActivity extends MzTitleBarActivity {

	/**
	 * Values of the "key_data" extra; any value other than INIT_FIRST_PAGER_VECTOR opens the tile
	 * tab.
	 */
	public static final int INIT_FIRST_PAGER_VECTOR = 1;
	public static final int INIT_FIRST_PAGER_WEB = 2;
	private LayerManagerFragment layerManagerFragment;
	private TileFragment tileFragment;
	private Fragment contentFragmnet;
	private RadioGroup rgMapType;
	private View vectorData;
	private View tiles;
	private boolean iswebLayerChange = false;
	private int init_pager = INIT_FIRST_PAGER_VECTOR;
	/**
	 * Stays -1 until the first fragment has been shown.
	 */
	private int currenteSelectId = -1;
    public static final int REQUEST_CREATELAYER = 3;//创建图层的请求

	@Override
	protected boolean keycodeBack() {
		// Saves the main map control through XmlMapManager so changes made on this screen are
		// written before leaving.
		XmlMapManager.getInstance(this).saveXml(
				MapzoneApplication.getInstance().getMainMapControl());
		return false;
	}

	@Override
	public boolean beforeActivityFinish() {
		XmlMapManager.getInstance(this).saveXml(
				MapzoneApplication.getInstance().getMainMapControl());
		return super.beforeActivityFinish();
	}

	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);
		setContentView(R.layout.activity_layermanager_new);
		this.setTitle("图层管理");
		this.setActionInfo("图层管理");
		MZLog.MZStabilityLog("LayerManagerActivity，图层管理");
		setFragmentId(R.id.fragment_realtab_content);
		initView();

	}
	
	private void initFragment(int id){
		// For an id that matches neither tab, the current fragment is kept but still recorded and
		// replaced again.
		if(id == R.id.tv_vector_data){
			if(layerManagerFragment==null){
				layerManagerFragment = new LayerManagerFragment();
			}
			contentFragmnet = layerManagerFragment;
		}else if (id == R.id.tv_tile_Imager) {
			if(tileFragment == null){
				tileFragment = new TileFragment();
			}
			contentFragmnet = tileFragment;
		}
		currenteSelectId = id;
		repaceFragment(contentFragmnet);
	}
	
	public int getIntExtra(int defaultValue) {
		return this.getIntent().getIntExtra("key_data", defaultValue);
	}

	private RadioGroup.OnCheckedChangeListener listen = new RadioGroup.OnCheckedChangeListener() {  
	  
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {  
            if(currenteSelectId!=-1 && currenteSelectId == checkedId) return;
            initFragment(checkedId);
        }  
	};	

	private void initView() {
		init_pager = getIntExtra(INIT_FIRST_PAGER_VECTOR);
		rgMapType = (RadioGroup) findViewById(R.id.layermanage_tab);
		// Example: key_data 2 selects the tile tab; a missing extra falls back to the vector tab.
		int initId = init_pager == INIT_FIRST_PAGER_VECTOR ? R.id.tv_vector_data : R.id.tv_tile_Imager;
		rgMapType.check(initId);
		// The listener is attached only after check(), so the initial check does not fire it; the
		// first fragment is shown by this direct call instead.
		initFragment(initId);
		rgMapType.setOnCheckedChangeListener(listen);
		addMenuButton(R.drawable.icon_more_bg, new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {
				// 弹出基础地图管理菜单
				showPopWindow_basemap(v);
			}
		});
	}

	/*******
	 * 弹出底图管理菜单
	 ********/
	private void showPopWindow_basemap(View v) {
		ArrayList<Integer> icons = new ArrayList<>();
		
		icons.add(R.drawable.ic_online_image_pressed);
		icons.add(R.drawable.ic_select_clear);
		icons.add(R.drawable.ic_shortcut_downloadmap_pressed);
		icons.add(R.drawable.ic_shortcut_createlayer_pressed);
		ArrayList<String> titles = new ArrayList<>();
		titles.add("在线影像管理");
		titles.add("清除影像缓存");
		titles.add("下载影像");
		titles.add("创建图层");
		new MListPopupWindow(this, v, icons,
				titles, false, new MzOnItemClickListener() {
					@Override
					public void onItemClick_try(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions follow the order in which icons and titles were added.
						switch (position) {
						
							case 0:
								setActionInfo("在线影像管理");
								startActivity(new Intent(LayerManagerActivity.this,OfflineMapActivity.class));
								break;
							case 1:
								setActionInfo("清除影像缓存");
								showClearDialog();
								break;
							case 2:
								setActionInfo("下载影像");
								dowloadOfflineMap();
								break;
							case 3:
								setActionInfo("创建图层");
								LayerManagerActivity.this.createLayer();
								break;

							default:
								break;
						} 
					}
				});

	}
	
	
	private void showClearDialog(){
		AlertDialogs.getInstance();
		AlertDialogs.showCustomViewDialog(LayerManagerActivity.this, Constances.app_name,
				"确定清除浏览影像时产生的缓存？", false, new AlertDialogs.DialogOnClickListener() {

					@Override
					public void onClickListener_try(View view, Dialog dialog) {
						// The dialog closes for either button; only the cancel id aborts, and any
						// other view starts the clear.
						dialog.dismiss();
						if (view.getId() == R.id.dialog_cancel) {
							return;
						}
						else {
							MzCommonTask clearTask = new MzCommonTask(
									LayerManagerActivity.this, "") {

								@Override
								protected void onPreExecute_try() throws Exception {
								    super.onPreExecute_try();
								}

								@Override
								protected Object doingOperate() throws Exception {
									File file = MapTileCache
											.getDiskCachePath(LayerManagerActivity.this.getBaseContext());
									// deleteDir works depth first, deleting children before their
									// directory. Its result comes only from deleting the top
									// directory.
									return deleteDir(file);
								}

								private boolean deleteDir(File dir) {
									if (dir.isDirectory()) {
										File[] files = dir.listFiles();

										for (int i = 0; i < files.length; i++) {
											deleteDir(files[i]);
										}
									}
									// 目录此时为空，可以删除
									return dir.delete();
								}

								@Override
								protected boolean resultOperate(Context con, Object result)
										throws Exception {
									// The toast appears whatever deleteDir returned.
									Toast.makeText(LayerManagerActivity.this.getBaseContext(),
											"影像缓存清除完成", Toast.LENGTH_LONG).show();
									return false;
								}

							};
							clearTask.execute(new Void[0]);
						}
					}
				});
	
	}

	/*******
	 * 创建图层 *
	 *
	 *********/
	private void createLayer() {
		Intent intent = new Intent(LayerManagerActivity.this,
				CreateLayerActivity.class);
		intent.putExtra("zdbpath", MapzoneConfig.getInstance().getString(
				"ZDBPATH"));
		// Passes the SRID of the map's original coordinate system together with the data path from
		// the config.
		int coorSric = MapzoneApplication.getInstance().getMainMapControl()
				.getGeoMap().getOriginCoordinateSystem().getSrid();
		intent.putExtra("coorsric",coorSric);
		startActivityForResult(intent, REQUEST_CREATELAYER);
	}
 
	@Override
	protected void onActivityResult_try(int requestCode, int resultCode,
			 Intent data) throws Exception {
 		super.onActivityResult_try(requestCode, resultCode, data);

		//创建图层返回结果
		if(requestCode == REQUEST_CREATELAYER && (contentFragmnet instanceof LayerManagerFragment)){
			if (data != null) {
				boolean isChange = data.getBooleanExtra("isedited", false);
				if (isChange)
					layerManagerFragment.refreshView();
			}
 		}
 	}

	/**
	 * 下载离线影像
	 */
	private void dowloadOfflineMap() {
		ILayer webTiLayerItem = getVisibleWebTileLayer();
		// 判断是否存在可视影像图层
		if (webTiLayerItem == null) {
			Toast.makeText(getBaseContext(), "当前没有选中的底图，请选择底图后下载影像！",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 判断是否为本地影像类型图层
		if (webTiLayerItem instanceof MzLocalTileLayer) {
			Toast.makeText(getBaseContext(), "请选择一个在线影像，本地影像不需要下载！",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 判断是否在下载队列里
		if (checkTaskInDowloadQueue()) {
			Toast.makeText(getBaseContext(), "当前影像已在下载队列中，请稍后下载",
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(
				BaseMainActivity.HOMESCREEN_REQUEST_RECEIVER);
		intent.putExtra("intentFlag", 108);
		// Asks the home screen by broadcast to switch, then returns to it.
		sendBroadcast(intent);// 发送页面切换的广播
		MapzoneApplication.getInstance().returnHomePage();
	}

	/**
	 * 检查离线地图下载队列（目前不做检查，始终返回 false）
	 * 
	 * @return 是否已在下载队列中
	 */
	private boolean checkTaskInDowloadQueue() {
		for (ILayer layer : MapzoneApplication.getInstance()
				.getMainMapControl().getTileLayerManager().getLayers()) {
			if (layer.getLayerVisible()) {
				if (layer instanceof MzWebTileLayer) {
					layer.getSourceKey().toLowerCase();
				}
			}

		}

		// Always answers false, so the queue check in dowloadOfflineMap never blocks.
		return false;
	}

	/**
	 * 获取第一个可见的影像图层
	 * 
	 * @return 可见图层，没有则为 null
	 */
	public static ILayer getVisibleWebTileLayer() {
		ILayer layer = null;
		// Returns the first visible tile layer in the manager's order, local or web, or null when
		// none is visible.
		for (ILayer item : MapzoneApplication.getInstance()
				.getMainMapControl().getTileLayerManager().getLayers()) {
			if (item.getLayerVisible()) {
				return item;
			}
		}
		return layer;
	}

	/**
	 * 判断网络影像类型是否显示
	 * 
	 * @param _webTileLayer
	 * @return 是否为可见的网络影像图层
	 */
	private boolean isWebTileLayerVisible(ILayer _webTileLayer) {
		// 没有可见影像类型图层
		if (_webTileLayer == null) {
			Toast.makeText(getBaseContext(), "当前没有选中的底图，请选择底图后下载影像！",
					Toast.LENGTH_SHORT).show();
		}
		// 有可视影像类型图层
		else {
			// 判断是否是网络影像
			if (_webTileLayer instanceof MzWebTileLayer) {
				// Only an MzWebTileLayer yields true; a null or local layer shows a toast and
				// yields false.
				return true;
			}
			// 若可见图层是本地影像类型
			else {
				Toast.makeText(getBaseContext(), "请选择一个在线影像，本地影像不需要下载！",
						Toast.LENGTH_SHORT).show();
			}
		}
		return false;
	}

	// 销毁之前刷新一次
	@Override
	protected void onDestroy_try() throws Exception {
		super.onDestroy_try();
		// Refreshes the map only when setWebLayerChange set the flag during this screen's life.
		if (this.iswebLayerChange) {
			MapzoneApplication.getInstance().getGeoMap().refreshAsync();
		}
	}

	public void setWebLayerChange(boolean iswebLayerChange) {
		this.iswebLayerChange = iswebLayerChange;
	}
}

/*
 * Base activity for the main map screen: a subclass supplies the MapControl through
 * initMapControl, and setContentView then builds HomeScreenHelper, MainPageStateBiz and the
 * FragmentManager around it. onCreate_try binds LocationService, registers for config changes,
 * registers a broadcast receiver scoped to the process id, and applies defaults from assets. Other
 * screens send requests as broadcasts. The receiver acts on some at once; others it stores in
 * intentExtras and onStartFlag, and handleRequest consumes those during onResume_try. Map
 * selection changes go to the bottom select toolbar, the landscape sidebar form or the portrait
 * identify panel, depending on orientation and page state. keycodeBack unwinds the application
 * stack before the two-press exit, and the IGISPlugIn callbacks open detail screens or locate and
 * select features.
 */
package cn.dradavo.mapzone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.ParentTableBean;
import cn.dradavo.mapzone.bean.ProgrammeFileBean;
import cn.dradavo.mapzone.bean.TextIconButtonBean;
import cn.dradavo.mapzone.bussiness.CopyAttributesBiz;
import cn.dradavo.mapzone.bussiness.FormBussinessInit;
import cn.dradavo.mapzone.bussiness.UIManager;
import cn.dradavo.mapzone.command.FragmentManager;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.command.UniBottomFragmentManager;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.config.ConfigMenu;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.fragment.AnalyzeFragment;
import cn.dradavo.mapzone.fragment.CreateToolFragment;
import cn.dradavo.mapzone.fragment.IdentifyFragment;
import cn.dradavo.mapzone.fragment.NodeListFragment;
import cn.dradavo.mapzone.fragment.PhotoWallFragment2;
import cn.dradavo.mapzone.fragment.SelectToolFragment;
import cn.dradavo.mapzone.fragment.SidebarChildListFragment;
import cn.dradavo.mapzone.fragment.SidebarFormFragment;
import cn.dradavo.mapzone.fragment.query.QueryFragment;
import cn.dradavo.mapzone.listen.MapEditListen;
import cn.dradavo.mapzone.listen.MapSelectListen;
import cn.dradavo.mapzone.listen.identify.IdentifyTool;
import cn.dradavo.mapzone.offline.DownloadManager;
import cn.dradavo.mapzone.offline.download.MzOfflineTaskManager;
import cn.dradavo.mapzone.service.LocationService;
import cn.dradavo.mapzone.service.TrackService;
import cn.dradavo.mapzone.util.DataTransmission_new;
import cn.dradavo.mapzone.util.EditToolHelper;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.HomeScreenHelper;
import cn.dradavo.mapzone.util.XmlUtils;
import cn.dradavo.mapzone.view.CoordinateTopView;
import cn.dradavo.mapzone.view.NavigationPopupWindow;
import cn.dradavo.mapzone.view.PopupMenuWindow;
import cn.dradavo.mapzone.view.PopupMenuWindow.Menu;
import cn.dradavo.mapzone.view.UpdateAdjunctRelshipPopupWindow;
import cn.dradavo.mapzone.wiget.DataSyncDialog;
import cn.dradavo.mapzone.wiget.ImageTextView;
import cn.dradavo.mapzone.wiget.localtile.TileLayerBean;
import cn.dradavo.mapzone.wiget.localtile.TileLayerGroupBean;
import cn.dradavo.mapzone.wiget.localtile.TileLayerHelper;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.ADBean;
import cn.dradavo.mapzone.zq.RegionRelationClass;
import cn.dradavo.mapzone.zq.ZQDataProvider;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.dradavo.update.bean.UpdateHelper;
import com.google.android.material.snackbar.Snackbar;
import com.lorvetec.common.formview.relate.ExpressionUtil;
import com.lorvetec.common.panel.HistoryManager;
import com.draderio.mapzone.business.SecurityCheck;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.IGISPlugIn;
import com.draderio.mapzone.data.core.UniFeatures;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.utils.Utils;
import com.draderio.mapzone.widget.query.LoadTask;
import com.velreria.AppOnlineUpdate_new;
import com.calvira.dradavo.Interface.IGpsProvider;
import com.calvira.dradavo.Interface.MzLocationCallBack;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.bean.EnvironmentVarManager;
import com.calvira.dradavo.config.AppSettingsConfig;
import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzHandler;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.welleren.AuthorizationManager;
import com.welleren.ModuleBean;
import com.tornelor.utils.ExDataServiceDefine;
import com.tordedor.bean.DownLoadMissionsBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.map.IGeoMapListener;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzLocalTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerManager;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerParameter;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.SnapHelper;
import main.java.com.mz_map_adjunct.utils.AdjunctUtil;

/**
 * 描述：主界面基础功能类。子类需实现方法：public MapControl initMapControl()
 * 为程序创建一个地图
 */

public abstract class BaseMainActivity extends MzTitleBarActivity implements
		IGISPlugIn, MapzoneConfig.MapzoneConfigListener, MzLocationCallBack, IGeoMapListener,
		MainPageStateBiz.OnMainPageStateChangeListener {

	/**
	 * Broadcast action that requestBroadcastReceiver listens for. onCreate_try sets it to the
	 * process id as text before registerBroadcastReceiver builds its IntentFilter, so a sender
	 * must use the same pid string as its action. It is static, so every instance shares it.
	 */
	public static String HOMESCREEN_REQUEST_RECEIVER = "";

	public CoordinateTopView coordinateTopView;
	/**
	 * Project type codes. getProjectType returns PROJECT_TYPE_MULTI_DATA here, and initProjectData
	 * shows the project prompt only for that type.
	 */
	public static final int PROJECT_TYPE_MULTI_DATA = 0;
	public static final int PROJECT_TYPE_SINGLE_DATA = 1;
	/**
	 * Double-press exit flag, static and shared. The first exit() call sets it true and mHandler
	 * resets it after 3000 ms. Branches of keycodeBack that move to another screen also reset it,
	 * so a following back press shows the exit toast again instead of quitting.
	 */
	public static boolean isExit = false;
	protected LocationService locationService;
	public static UniBottomFragmentManager RollingShutterFragmentManager;
	protected MapControl mapControl;
	protected ArrayList<String> defaultconfig;
	private static final int REQUEST_EX = 11;
	/**
	 * Value of the "intentFlag" extra that the receiver's switch matches with an empty branch, so
	 * such a broadcast only replaces the activity's intent.
	 */
	public static final int INTENT_FLAG_VALUE_DOWLOAD_OFFLINE_MAP = 108;
	public static final int RESULT_CODE_EX = 12;
	/**
	 * Bottom toolbar host, static and shared. onSelectionChanged and showEditBar call it without a
	 * null check, while closeBottomFragment and the open-project broadcast branch test it for null
	 * first.
	 */
	public static UniBottomFragmentManager uniBottomFragmentManager;
	protected FragmentManager fragmentManager;
	protected HomeScreenHelper homeScreenHelper;
	protected MapzoneConfig mzConfig;
	private int project_type = PROJECT_TYPE_MULTI_DATA;
	/**
	 * Request code openDetailActivity passes to startActivityForResult. The result comes back
	 * through onActivityResult_try.
	 */
	public static final int MAIN_ACTIVITY_FRAGMENT_REF = 117;
	public PhotoWallFragment2 photoWallFragment2;
	/**
	 * Set true by the receiver when a request that waits for resume arrives (measure, navigation,
	 * rolling shutter, coordinate location). handleRequest clears it after acting, except when
	 * intentExtras is empty.
	 */
	protected boolean onStartFlag = false;
	/**
	 * Last known fix. locationChanged always overwrites it, even with null, while the two provider
	 * callbacks replace it only with a non-null result from getBestLocation.
	 */
	protected Location location;
	private CopyAttributesBiz copyAttributesBiz;
	public View track_main_activity;
	private LocationManager locationManager;
	/**
	 * Static side-form mode used by showSideForm: "1" only marks the next selection for location,
	 * any other value opens the form. Once it is "2", a later flag of "1" keeps it at "2".
	 */
	public static String showType = "1";
	protected MapzoneApplication appLication;
	protected MainPageStateBiz mainPageStateBiz;
	protected SidebarFormFragment formFragment;
	protected IdentifyFragment identifyFragment;
	public MapSelectListen mapSelectListen;
	/**
	 * Controls whether locateAndSelFeature shows failure toasts. Its return value reports failure
	 * either way.
	 */
	protected boolean isShowMessage = true;
	/**
	 * 地图比例尺
	 */
	protected double mapScale;

	/**
	 * Removes the identify tool from the map's event listeners and drops the reference, so the
	 * next initIdentify creates a fresh IdentifyTool. Returns true only if a tool was active.
	 */
	public boolean stopIdengity() {
		if (iSearchListen != null) {
			getMapControl().removeMapEventListener(iSearchListen);
			iSearchListen = null;
			return true;
		}
		return false;
	}

	/**
	 * Identify tool created lazily by initIdentify and removed by stopIdengity. After a project
	 * loads, afterDataOpen closes its result popup but keeps the instance.
	 */
	protected IdentifyTool iSearchListen;

	/**
	 * 设置表单业务监听
	 */
	public void setFormBussinessListener(FormBussinessInit.FormListener formListener) {
		// homeScreenHelper must already exist, which requires setContentView to have run initTool.
		// When the helper has no FormBussinessInit, the listener is not stored.
		FormBussinessInit formBussinessInit = homeScreenHelper
				.getFormBussinessInit();
		if (formBussinessInit != null) {
			formBussinessInit.setFormListener(formListener);
		}
	}

	/**
	 * Called once from setContentView, right after the layout is inflated, so implementations can
	 * look up their views. The returned control is stored in mapControl before initTool builds
	 * HomeScreenHelper around it. A null return makes initOffline skip offline setup.
	 */
	protected abstract MapControl initMapControl();

	public MapControl getMapControl() {
		return mapControl;
	}

	public View getCoordinateTopView() {
		return coordinateTopView;
	}

	/**
	 * 返回键处理
	 */
	@Override
	protected boolean keycodeBack() {
		setActionInfo("返回处理");
		// The top entry of the application stack is checked first. Query result, query and
		// property table screens are reopened with filters saved in MapzoneConfig. Then the
		// adjunct popup, the FragmentManager, the page state, plain popups and fragments each get
		// a chance to consume the key, in that order. When none does, exit() runs, which needs a
		// second press within 3 s to quit.
		Object topObject = appLication.getStack(0);
		if (topObject instanceof QueryResultActivity) {
			// The stack entry is popped before the screen is started again. Its table name and
			// filter come from the query_result_* keys in MapzoneConfig, not from the stack
			// object.
			appLication.removeStack(0);
			MapzoneConfig config = MapzoneConfig.getInstance();
			String tableName = config.getString("query_result_tableName");
			String filter = config.getString("query_result_filter");
			Intent intent = new Intent(context, QueryResultActivity.class);
			intent.putExtra("tableName", tableName);
			intent.putExtra("filter", filter);
			startActivity(intent);
			isExit = false;
			return true;
		}
		if (topObject instanceof QueryNewActivity) {
			appLication.removeStack(0);
			startActivity(new Intent(context, QueryNewActivity.class));
			isExit = false;
			return true;
		}
		if (topObject instanceof PropertyTableActivity) {
			appLication.removeStack(0);
			MapzoneConfig config = MapzoneConfig.getInstance();
			String tableName = config.getString("property_tableName");
			String filter = config.getString("property_filter");
			Intent intent = new Intent(context, PropertyTableActivity.class);
			intent.putExtra("tableName", tableName);
			intent.putExtra("filter", filter);
			startActivity(intent);
			isExit = false;
			return true;
		}
		if (topObject instanceof UpdateAdjunctRelshipPopupWindow) {
			((UpdateAdjunctRelshipPopupWindow) topObject).onKeyBackCode();
			isExit = false;
			return true;
		}
		// The fragment manager and the page state see the key before the generic PopupWindow and
		// Fragment entries, so a tool state such as edit or measure unwinds before popups do.
		if (fragmentManager.onKeyBack()) {
			return true;
		}
		if (mainPageStateBiz.onKeyCodeBack()) {
			return true;
		}
		if (topObject instanceof PopupWindow) {
			((PopupWindow) topObject).dismiss();
			MapzoneApplication.getInstance().removeStack(topObject);
			isExit = false;
			return true;
		}
		if (topObject instanceof Fragment) {
			getSupportFragmentManager().beginTransaction()
					.remove((Fragment) topObject).commit();
			MapzoneApplication.getInstance().removeStack(topObject);
			return true;
		}
		// With fewer than two tracked activities the app goes straight to exit(). Otherwise
		// InputTemplate may close its last panel, and exit() runs only when it had none to close.
		if (appLication.howManyActivities() < 2) {
			exit();
			return true;
		}
		if (InputTemplate.closeLastPanel()) {
			return true;
		}
		exit();
		return true;
	}

	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);
		EnvironmentVarManager.getInstance().init();
		setActionInfo("BaseMainActivity程序启动界面初始化");
		initLoginSet();
		// doBindService on the next line calls appLication.setIsStartLocationServer, so the
		// application reference must be set first.
		appLication = (MapzoneApplication) this.getApplication();
		doBindService(true);
		// Built before registerBroadcastReceiver below, whose IntentFilter uses this action. Each
		// process gets its own action string.
		HOMESCREEN_REQUEST_RECEIVER = "" + android.os.Process.myPid();
		setIsShowTitleBar(false);
		this.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		mzConfig = MapzoneConfig.getInstance();
		// After registration, later config changes reach onConfigChanged. initTool also calls
		// onConfigChanged directly for three keys to apply their current values.
		mzConfig.reigisterConfigChangeListener(this);
		
		mzConfig.putBoolean("isShowPhotoWaterMark",
				APPConfiguration.Settings.isShowPhotoWaterMark);		
		// Constructed only for the work its constructor does; no reference is kept.
		new AppOnlineUpdate_new(this);
		// Makes this activity the IGISPlugIn, so DataManager users reach openDetailActivity and
		// the locate callbacks below.
		DataManager.getInstance().setGISPlugIn(this);
		// getAndSetDefaultConfig writes through mzConfig, which is why mzConfig is assigned above
		// before this call.
		getAndSetDefaultConfig();
		initGPS();
		registerBroadcastReceiver();
		// Assigned after initGPS. gpsIsOpen fetches its own manager, but getBestLocation and
		// getNetWorkLocation depend on this field.
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// Stops a TrackService left running from an earlier session before the new screen starts.
		closeTrackService();
		AdjunctUtil.getInstance().setContext(this);

		// The key name is appended directly to the history path, with no separator added here.
		String historyPath = MapzoneConfig.getInstance().getMZHistoryPath()
				+ "form_history";
		HistoryManager.getInstance().init(historyPath);
		
		ExpressionUtil.init(this);
		
		// Called after MapzoneConfig is ready, because it reads and may write CHECK_UPDATE_TIME.
		initCheckUpdateTime();
		
		SecurityCheck.init(this);
	}

	/**
	 * Reads TIANDITU_TOKEN_KEY from MapzoneConfig. If it is empty, stores a fixed default under
	 * that key and uses it. Either way the value goes into the static
	 * TileLayerManager.TIANDITU_TOKEN. onCreate_try runs this before setContentView, so the map
	 * control created there already sees the token.
	 */
	private void initLoginSet() {
		String token = MapzoneConfig.getInstance().getString("TIANDITU_TOKEN_KEY", "");
		if (TextUtils.isEmpty(token)) {
			token = "YOUR_TIANDITU_TOKEN";
			MapzoneConfig.getInstance().putString("TIANDITU_TOKEN_KEY", "YOUR_TIANDITU_TOKEN");
		}
		TileLayerManager.TIANDITU_TOKEN = token;
	}

	/**
	 * 开启IDentify工具
	 */
	public void initIdentify(View v) {
		// The tool is created once and reused until stopIdengity clears it. Each call registers
		// the same instance with the map control again.
		if (iSearchListen == null) {
			iSearchListen = new IdentifyTool(this);
		}
		getMapControl().addMapEventListener(iSearchListen);
	}

	/**
	 * 显示删除工具条
	 */
	public void showDeleteBar() {
		setActionInfo("点击删除");
		mainPageStateBiz.setState(MainPageStateBiz.MAP_STATE_EDIT_DELETE);
	}

	/**
	 * Passes the app root path and the mapzone_id string resource to AuthorizationManager.
	 * onResume_try later compares the same resource against the login module's id.
	 */
	protected void verifyAuthorization(Context context) {
		AuthorizationManager.getInstance().verifyAuthorization(context,
				MapzoneConfig.getInstance().getMZRootPath(),
				context.getResources().getString(R.string.mapzone_id));
	}

	/**
	 * 设置是否启用定时备份的功能
	 * 
	 * @param isChecked
	 */
	private void initAutoBackupConfig(boolean isChecked) {
		// Both auto-backup keys get the same value. initMessageDialog reads
		// autobackup_is_open_data to decide whether to show the backup prompt.
		MapzoneConfig.getInstance().putBoolean(
				"autobackup_is_open_data",
				isChecked);
		MapzoneConfig.getInstance().putBoolean(
				"autobackup_is_close_data",
				isChecked);
	}

	/**
	 * 主页面必须调用
	 */
	@Override
	public void setContentView(int layoutResID) {
		// Order matters here. super inflates the layout, so initMapControl can find its view.
		// mapControl must be set before initTool wraps it in HomeScreenHelper. initOffline needs
		// both the control and the helper.
		super.setContentView(layoutResID);
		mapControl = initMapControl();
		// A failure in initTool is only printed. Any fields it had not set yet, such as
		// mainPageStateBiz or fragmentManager, keep their previous values.
		try {
			this.initTool();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		initOffline();
	}

	/**
	 * 显示弹出框
	 */
	public void initMessageDialog() {

		// The backup prompt appears only while auto-backup on open is enabled (default from
		// APPConfiguration) and isFirstOpenPrjoect is still true, its default. Any click in the
		// dialog dismisses it and stores false, so it shows once. Both paths end in
		// initProjectData.
		if (MapzoneConfig.getInstance().getBoolean(
				"autobackup_is_open_data",
				APPConfiguration.ProjectConfig.defaultUseAutoBackupZdb)
				&& MapzoneConfig.getInstance().getBoolean(
						"isFirstOpenPrjoect", true)) {
			AlertDialogs.getInstance();
			AlertDialogs.showCustomViewDialog(context, "软件自动备份提示",
					(context.getResources().getString(R.string.auto_backup_message)),
					true, new AlertDialogs.DialogOnClickListener() {

						@Override
						public void onClickListener_try(View v, Dialog dialog) {
							dialog.dismiss();
							MapzoneConfig
									.getInstance()
									.putBoolean(
											"isFirstOpenPrjoect",
											false);
							initProjectData();
						}
					});
		} else {
			initProjectData();
		}
	}

	/**
	 * getProjectType returns PROJECT_TYPE_MULTI_DATA here, so the project prompt shows unless a
	 * subclass overrides getProjectType.
	 */
	private void initProjectData() {
		if (getProjectType() == PROJECT_TYPE_MULTI_DATA) {
			homeScreenHelper.showProjectPrompt();
		}
	}

	// ======初始化按钮区========//
	/**
	 * 离线监听
	 */
	private void initOffline() {
		// Without a map control, the offline manager and the data-open listener are not set up,
		// and autoDownload does not run.
		if(mapControl==null){
			return ;
		}
		// 地图控件创建后 ，初始化offline管理
		MzOfflineTaskManager.getInstance().init(context, mapControl);
		// 加载工程后 Offline对象引用新的地图对象
		homeScreenHelper.registDataOpenListener(new HomeScreenHelper.IDataOpenListener() {
            // Called each time HomeScreenHelper finishes opening a project. Everything is posted
            // to the UI thread because it touches fragments, views and the map.
            @Override
            public void afterDataOpen(String dataPath) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MzOfflineTaskManager.getInstance().init(context, mapControl);
                        // Attributes copied from the old project are dropped. Empty temporary
                        // folders for the new project's layers are then removed.
                        if(copyAttributesBiz!=null){
                            copyAttributesBiz.clear();
                        }
                        deleteEmptyCreateFile();//删除项目加载后的空临时文件夹
                        
                        // A visible photo wall is closed and PHOTOWALLISOPEN is stored as false.
                        // The field is nulled so the next open creates a new fragment.
                        if(photoWallFragment2!=null && photoWallFragment2.isVisible()){
        					photoWallFragment2.closeFg();
        					MapzoneConfig.getInstance().putBoolean("PHOTOWALLISOPEN", false);
        					photoWallFragment2 = null;
        				}
                        
                        if(iSearchListen!=null) {
                            iSearchListen.closePopWindow(); // 关闭前项目的识别结果面板
                        }
                        
                        // Runs last, after the offline manager has been pointed at the map control
                        // for the new project.
                        DataSyncDialog.recovery(mapControl); // 恢复项目同步对话框
                    }
                });
            }

			@Override
			public void beforeDataOpen(String dataPath) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
                        // Before a project opens, the photo layer is hidden, but only while the
                        // photo wall is visible and the layer is shown.
                        if(photoWallFragment2!=null && photoWallFragment2.isVisible()){
                            if (mapControl.getIsShowPhotoLayer()){
                                mapControl.setShowPhotoLayer(false);
                            }
                        }
					}
				});
			}

			@Override
			public boolean openDataFailed(String dataPath) {
				// Reports false for every failed open and does nothing else.
				return false;
			}
		});
		// Uses the base context, and only schedules the snackbar; the check itself happens in
		// autoDownload.
		autoDownload(getBaseContext());
	}

	/**
	 * @Title: deleteEmptyCreateFile
	 * @Description: 项目加载后，删除各图层为空的临时文件夹
	 */
	private void deleteEmptyCreateFile() {
		// Each folder path is the data root, "/", the layer's table name and the suffix "临时". For
		// example, root /sdcard/mz and table LD give /sdcard/mz/LD临时. A folder is deleted only if
		// it exists and lists zero entries. Any exception ends the loop, so later layers are not
		// checked.
		try{
			String tempFilePath=MapzoneConfig.getInstance().getDataRootDir();
			List featureLayerList=mapControl.getGeoMap().getFeatureLayers();
			for(int count = 0 ;count<featureLayerList.size();count++){
				String dataPath=tempFilePath+"/"+((FeatureLayer) featureLayerList.get(count)).getTable().getTableName() + "临时";
				File dataFile=new File(dataPath);
				if((dataFile.exists()) && (dataFile.listFiles().length == 0)) // 如果文件存在并且数目为空
				{
					dataFile.delete(); // 将其删除
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public View getSnackbarLayout() {
		// Returns null when the current layout has no snack_bar_layout_main_activity. autoDownload
		// and offlineAutoDownload both stop in that case.
		View view = null;
		try {
			view = findViewById(R.id.snack_bar_layout_main_activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	// 自动下载
	public void autoDownload(Context context) {

		// Three checks must all pass before anything is scheduled: the snackbar host exists, the
		// offline manager has downloading tasks, and checkNetWork returns 0.
		if (getSnackbarLayout() == null) {
			return;
		}

		// 1.判断是否存在未下载完成的离线任务
		if (MzOfflineTaskManager.getInstance().getDownloadingTask().isEmpty()) {
			return;
		}

		// 2.判断网络状态
		int netState = DownloadManager.getInstance().checkNetWork(context);
		// Any other network state returns here. Otherwise the prompt is posted on contentView
		// after 6000 ms, and onDestroy_try removes that pending callback.
		if (netState != 0) {
			return;
		}
		// 延时6秒再显示弹窗
		contentView.postDelayed(offlineAutoDownload, 6000);

	}

	/**
	 * Checks again for the snackbar host, since the layout can change during the 6 s delay. It
	 * shows a 6000 ms snackbar whose action resumes every offline task through DownloadManager
	 * with the application context.
	 */
	private MzRunnable offlineAutoDownload = new MzRunnable(this) {
		@Override
		public void run_try(Context context) throws Exception {
			View view = getSnackbarLayout();
			if (view == null) {
				return;
			}
			Snackbar.make(view, "有离线影像未下载完成是否继续下载？",
					6000)
					.setAction("继续下载", new MzOnClickListener(){
						@Override
						public void onClick_try(View v) throws Exception {
							DownloadManager.getInstance().downloadAllTask(getApplicationContext());
						}
					}).show();
		}
	};

	// ======初始化按钮区========//

	private void initTool() throws Exception {
		// HomeScreenHelper is created first because it sets the map's spatial reference, and
		// onConfigChanged then works on that map.
		homeScreenHelper = new HomeScreenHelper(mapControl, this);
		// 设置地图空间参考
		homeScreenHelper.initMapControl();
		// Applies the current debug, crosshair and transparency settings once at startup. The
		// empty value is ignored, because these cases read from mzConfig.
		onConfigChanged("DEBUG_SHOW_BOOLEAN", "");
		onConfigChanged("CROSS_SHOW_BOOLEAN", "");
		onConfigChanged("MAP_TRANSPARENT_BOOLEAN", "");
		// 编辑、查询工具
		mainPageStateBiz = MainPageStateBiz.getInstance();
		mainPageStateBiz.init(this);
		// The page starts in MAP_STATE_SELECT, which onSelectionChanged treats as the normal mode.
		mainPageStateBiz.setState(MainPageStateBiz.MAP_STATE_SELECT);
		mainPageStateBiz.addStateChangeListener(this);
		// Created last. keycodeBack and startActivityById call it without a null check, so it must
		// exist before the first back press.
		fragmentManager = new FragmentManager(this);
	}

	protected ArrayList<String> getAllLocalTileLayerPath(TileLayerManager tileLayerManager) {

        // Both filterLocalTileLayer and the loop below remove entries from the list that getLayers
        // returned. The loop runs backward so a removal does not shift indexes not yet visited.
        // For example, [A local and present, B web, C local and missing] removes C at i=2, skips
        // B, and returns [A's source key].
        ArrayList<String> allLocalTileLayerPath = new ArrayList<>();

        final List<ILayer> layers = tileLayerManager.getLayers();
        filterLocalTileLayer(layers);

        // 收集本地瓦片路径，移除文件已不存在的本地瓦片图层
        for (int i = layers.size() - 1; i >= 0; i--) {
            ILayer iLayer = layers.get(i);
            if (iLayer instanceof MzLocalTileLayer) {
                MzLocalTileLayer tileLayer = (MzLocalTileLayer) iLayer;
                String sourceKey = tileLayer.getSourceKey();
                if (!new File(sourceKey).exists()) {
                    layers.remove(i);
                } else {
                    allLocalTileLayerPath.add(sourceKey);
                }
            }
        }
        return allLocalTileLayerPath;
    }

	protected void initLocalTileLayer() {

        // Runs on every resume. Any tile file whose absolute path equals the source key of an
        // existing local tile layer is skipped, so resuming again does not add the same file
        // twice.
        TileLayerManager tileLayerMgr = mapControl.getTileLayerManager();

        ArrayList<String> allLocalTileLayerPath = getAllLocalTileLayerPath(tileLayerMgr);

        CoordinateSystem coordinateSystem = mapControl.getGeoMap().getCoordinateSystem();

        TileLayerHelper tileLayerHelper = new TileLayerHelper();

        // Ungrouped user tiles are added first, then each group's tiles. Every new layer starts
        // hidden, for the user to turn on.
        ArrayList<TileLayerBean> tileLayers = getAllUserTileLayer(tileLayerHelper, coordinateSystem);

        ArrayList<TileLayerGroupBean> tileLayerGroups = tileLayerHelper.getTileLayerGroups(coordinateSystem, this);

        for (TileLayerBean tileLayer : tileLayers) {
            String absolutePath = tileLayer.getFile().getAbsolutePath();
            if (allLocalTileLayerPath.contains(absolutePath)) {
                continue;
            }
            TileLayerParameter tileLayerParameter = new TileLayerParameter(tileLayer.getName(), absolutePath);
            ILayer iLayer = new MzLocalTileLayer(tileLayerParameter, mapControl);
            iLayer.setLayerVisible(false);
            tileLayerMgr.addLayer(iLayer);
        }

        for (TileLayerGroupBean group : tileLayerGroups) {
            List<TileLayerBean> tiles = group.getTileLayers();
            for (TileLayerBean tile : tiles) {
                String absolutePath = tile.getFile().getAbsolutePath();
                if (allLocalTileLayerPath.contains(absolutePath)) {
                    continue;
                }
                TileLayerParameter tileLayerParameter = new TileLayerParameter(tile.getName(), absolutePath);
                ILayer iLayer = new MzLocalTileLayer(tileLayerParameter, mapControl);
                iLayer.setLayerVisible(false);
                tileLayerMgr.addLayer(iLayer);
            }
        }
    }

    /**
     * Public hook, so a subclass can change which ungrouped tile files initLocalTileLayer adds. By
     * default it asks TileLayerHelper for tiles that match the map's coordinate system.
     */
    public ArrayList<TileLayerBean> getAllUserTileLayer(TileLayerHelper tileLayerHelper, CoordinateSystem coordinateSystem) {
        return tileLayerHelper.getTileLayers(coordinateSystem, BaseMainActivity.this);
    }

	/**
	 * Removes from the given list every layer whose name exactly equals either of the two fixed
	 * names. It walks from the end so removals do not skip entries. A layer whose getName returns
	 * null would throw.
	 */
	protected void filterLocalTileLayer(List<ILayer> layers) {

		// 过滤谷歌地图
		for (int i = layers.size() - 1; i >= 0; i--) {
			ILayer iLayer = layers.get(i);
			String layerName = iLayer.getName();
			if (layerName.equals("谷歌街道") || layerName.equals("谷歌卫星(标注)")) {
				layers.remove(i);
				continue;
			}
		}

	}

	/**
	 * Finishes every Activity on the application stack that is not a BaseMainActivity.
	 * Non-activity entries such as popups and fragments are left on the stack.
	 */
	private void closeOtherActivity() {
		for (Object object : MapzoneApplication.getInstance().getStack()) {
			if (object instanceof Activity
					&& !(object instanceof BaseMainActivity)) {
				Activity activity = (Activity) object;
				activity.finish();
			}
		}
	}

    /**
     * Called once from onCreate_try, after HOMESCREEN_REQUEST_RECEIVER is set.
     * unRegisterBroadcastReceiver undoes it in onDestroy_try and nulls the field.
     */
    public void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(HOMESCREEN_REQUEST_RECEIVER);
        // The receiver is not exported, so only broadcasts sent from this app with the pid-based
        // action reach requestBroadcastReceiver.
        // The androidx core here (1.3.1) has no ContextCompat.registerReceiver with flags; the
        // platform call takes the flag from Android 13 on; before it only senders holding the
        // app's signature permission reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(requestBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(requestBroadcastReceiver, filter, getPackageName() + ".permission.RECEIVER", null);
        }
    }

    /**
     * 反注册广播
     */
    private void unRegisterBroadcastReceiver() {
        // The null check and the reset make a second call do nothing.
        if (requestBroadcastReceiver != null) {
            unregisterReceiver(requestBroadcastReceiver);
            requestBroadcastReceiver = null;
        }
    }

	/**
	 * Dispatches on the int extra "intentFlag". Project open (101), upload success (115), photo
	 * wall (116) and offline clear (110) act at once. Measure (102), navigation (103), rolling
	 * shutter (111) and location (106) only store their extra string, which handleRequest applies
	 * on the next resume.
	 */
	private BroadcastReceiver requestBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			new TryRunMethod(BaseMainActivity.this) {
				@Override
				public void run_try(Context context) throws Exception {
				    setActionInfo("BaseMainActivity接收请求的广播");
                    if (intent == null) {
                        return;
                    }
                    // 先设置下intent，便于后面取用
                    setIntent(intent);
                    // A missing intentFlag reads as 0 and goes to the default branch.
                    int intentFlag = intent.getIntExtra("intentFlag", 0);

                    Bundle extras = intent.getExtras();
                    switch (intentFlag) {
                        case 101:// 打开工程
                            // Both the extras and the xmlPath key are required; otherwise the
                            // request is dropped. Any open bottom toolbar is closed before the
                            // project loads asynchronously.
                            if (extras != null
                                    && extras.containsKey("xmlPath")) {
                                if (uniBottomFragmentManager != null) {
                                    uniBottomFragmentManager
                                            .closeBottomFragment(BaseMainActivity.this);
                                }

                                String mZMapPackagePath = extras
                                        .getString("xmlPath");
                                // Defaults to false when the sender leaves out isCreateProject.
                                boolean is_create_project = extras.getBoolean(
                                        "isCreateProject", false);
                                /** 打开工程 */
                                homeScreenHelper.asyncOpenProject(
                                        BaseMainActivity.this, mZMapPackagePath,
                                        false, is_create_project);
                            }
                            break;
                        case 102:// 开始测量
                            if (extras == null) {
                                return;
                            }
                            // The extra's value, not a fixed word, goes into intentExtras.
                            // handleRequest switches to measure mode only when that value is
                            // "measureTool".
                            String measureToolRequest = extras.getString("measureTool");
                            if (measureToolRequest != null) {
                                onStartFlag = true;
                                intentExtras = extras.getString("measureTool");
                            }
                            break;
                        case 103:// 定位导航
                            if (extras == null) {
                                return;
                            }
                            String seekerRequest = extras.getString("naviation");
                            if (seekerRequest != null) {
                                onStartFlag = true;
                                intentExtras = extras.getString("naviation");
                                // The coordinates come from the intent itself, not the extras
                                // bundle, and default to 0 when missing. handleRequest passes them
                                // to showNavView.
                                navitaion_coordinate_x = intent.getDoubleExtra(
                                        "x", 0);
                                navitaion_coordinate_y = intent.getDoubleExtra(
                                        "y", 0);
                            }
                            break;
                        // 开始卷帘查看
                        case 111:
                            if (extras == null) {
                                return;
                            }

                            String rolling_shutterTool = extras
                                    .getString("ROLLING_SHUTTERTool");

                            if (rolling_shutterTool != null) {
                                onStartFlag = true;
                                intentExtras = extras.getString("ROLLING_SHUTTERTool");
                            }

                            break;
                        // Upload success and photo wall change the page state immediately, unlike
                        // the stored requests that wait for onResume.
                        case 115:
                            mainPageStateBiz
                                    .setState(MainPageStateBiz.MAP_STATE_UPLOAD_SUCCESS);
                            break;
                        case 116:// 打开图文墙
                            mainPageStateBiz
                                    .setState(MainPageStateBiz.MAP_STATE_START_PHOTO_WALL);

                            break;
                        // This case finishes every other activity before switching to
                        // MAP_STATE_CLEAR_OFFLINE_MAP with the task id.
                        case 110:// OFFLINE
                            // 关闭其他界面
                            closeOtherActivity();

                            extras.getString("weblayerSoruceKey");
                            // getLong returns 0 when task_id is missing; that value still goes to
                            // the offline clear state.
                            long task_id = extras.getLong("task_id");

                            MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_CLEAR_OFFLINE_MAP, task_id);
                            break;
                        case INTENT_FLAG_VALUE_DOWLOAD_OFFLINE_MAP:
                            break;
                        case 106:// 按坐标定位
                            if (extras == null) {
                                return;
                            }
                            // The stored value is used later only if it equals
                            // "coordinatelocation"; handleRequest drops any other value.
                            String locationToolRequest = extras.getString("location");
                            if (locationToolRequest != null) {
                                onStartFlag = true;
                                intentExtras = extras.getString("location");
                            }
                            break;
                        default:
                            break;
                    }
				}
			};
		}

	};

	/**
	 * Despite the name, shows a fragment chosen by id through FragmentManager, with a null
	 * argument. fragmentManager must already exist.
	 */
	public void startActivityById(int startActivityById) {
		fragmentManager.showFragmentById(startActivityById, null);
	}

	/**
	 * Same as the one-argument form, but forwards argObject to the fragment being shown.
	 */
	public void startActivityById(int startActivityById, Object argObject) {
		fragmentManager.showFragmentById(startActivityById, argObject);
	}

	/**
	 * Null until the LocationService connection completes and onBindLocationService stores the
	 * bound service.
	 */
	public LocationService getLocationService() {
		return this.locationService;
	}

	/**
	 * 地图选择图形发生变化
	 */
	@Override
	public void onSelectionChanged() {
		// The cast requires getMapSelectedObjects to return an ArrayList. Checks run in this
		// order: an open paste tool stops everything; the photo wall may close; a non-empty
		// selection updates the select toolbar and, for one object, shows its details; an empty
		// selection closes panels.
		ArrayList<MapSelectedObject> listSelectedObjects = (ArrayList) mapControl.getGeoMap()
				.getMapSelectedObjects();

		// While the paste view is shown, selection changes leave the bottom toolbar and panels
		// alone.
		boolean isPaste = isPasteFragmentShow();
		if(isPaste){
			return ;
		}

		// When a bottom fragment is already showing, it is cast and reused as the select toolbar.
		// A new one is created only when none is current.
		Fragment curFg = uniBottomFragmentManager.getCurrentFragment();

		// 照片墙独占模式下没有选中图形时，关闭照片墙
		int state = mainPageStateBiz.getState();
		String photowallType = MapzoneConfig.getInstance().getString(
				"PHOTOWALLTYPE", "");

		// When the photo wall is open in "ONLY" mode and the selection becomes empty, the photo
		// wall is closed.
		if (state == MainPageStateBiz.MAP_STATE_START_PHOTO_WALL
				&& photowallType.equals("ONLY")
				&& listSelectedObjects.size() == 0) {
			if (photoWallFragment2 != null && photoWallFragment2.isVisible()) {
				photoWallFragment2.closeFg();
			}
		}

		if (isShowBottomTools(listSelectedObjects)) {
			// 正常模式或照片墙独占模式下显示框选工具
			if (state == MainPageStateBiz.MAP_STATE_SELECT
					|| (state == MainPageStateBiz.MAP_STATE_START_PHOTO_WALL && photowallType
							.equals("ONLY"))) {
				// 传入选中的数量
				int count = listSelectedObjects.size();

				// 查询面板
				View querybypoint = findViewById(R.id.querybypoint_main);
				// Defaults to "关" when the querybypoint view is missing. The select toolbar is
				// updated only when the tag equals that text, ignoring case.
				String queryBy = "关";
				if(querybypoint!=null){
					queryBy = (String) querybypoint.getTag();
				}
				if (queryBy.equalsIgnoreCase("关")) {
					SelectToolFragment fg;
					if (curFg == null) {
						fg = getSelectToolFragment();
						uniBottomFragmentManager.setUniBottomFragment(fg,
								BaseMainActivity.this);
					} else {
						fg = (SelectToolFragment) curFg;
					}
					fg.updateButtonState(listSelectedObjects);
				}

				// 只选择1个图形查询信息
				if (count == 1) {
					if (mapSelectListen.isCanISearch()) {
						MapSelectedObject mapSelectedObject = listSelectedObjects
								.get(0);
						selectedObject(mapSelectedObject);
					}
				}
			}
		} else {

			// With no selection, the select tool bar is closed only in MAP_STATE_SELECT. The
			// identify and side panels are always closed.
			if (state == MainPageStateBiz.MAP_STATE_SELECT) {
				if (curFg != null) {
					if (curFg instanceof SelectToolFragment) {
						uniBottomFragmentManager
								.closeBottomFragment(BaseMainActivity.this);
					}
				}
			}
			closeIdentifyFragment();
			closeSideFragment();
		}

	}

    /**
     * 控制是否显示下面的查询工具栏
     * @param listSelectedObjects
     * @return
     */
	public boolean isShowBottomTools(ArrayList<MapSelectedObject> listSelectedObjects) {
		// Public and overridable. Here the select tools show for any non-empty selection; a
		// subclass can require more.
		if (listSelectedObjects.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Factory hook returning a new toolbar on each call. onSelectionChanged calls it only when no
	 * bottom fragment is current.
	 */
	protected SelectToolFragment getSelectToolFragment() {
		return new SelectToolFragment();
	}

	/**
	 * Closes InputTemplate's last panel, then removes the third, child and main sidebar fragments,
	 * in that order. Each removal allows state loss, so it also works after the activity state is
	 * saved.
	 */
	public void closeSideFragment() {
		androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
		InputTemplate.closeLastPanel();
		closeMainActivityFragment(fragmentManager,
				R.id.fl_layout_sidebar_form_third);
		closeMainActivityFragment(fragmentManager,
				R.id.fl_layout_sidebar_form_child);
		closeMainActivityFragment(fragmentManager,
				R.id.fl_layout_sidebar_form);
	}

	/**
	 * @Title: isPasteFragmentShow
	 * @Description: 判断复制工具是否显示
	 * @return
	 */
	protected boolean isPasteFragmentShow() {
		// Stays false until getCopyAttributesBiz has created the helper, which happens on the
		// first copy or paste.
		if (copyAttributesBiz == null) {
			return false;
		}
		return copyAttributesBiz.isShowPasteFragment();
	}

	/**
	 * Removes whatever fragment occupies the container resId and does nothing when the container
	 * is empty. It commits allowing state loss.
	 */
	private void closeMainActivityFragment(androidx.fragment.app.FragmentManager fragmentManager,
			int resId) {
		Fragment childFragment = fragmentManager.findFragmentById(resId);
		if (childFragment != null) {
			fragmentManager.beginTransaction().remove(childFragment)
					.commitAllowingStateLoss();
		}
	}

	/**
	 * In landscape, when the main sidebar slot holds a node list, that list is replaced with a new
	 * one. Otherwise the child and third slots are cleared, and the form is refreshed or created
	 * for the row's table and id. A pending isOnlyLocation skips the form once and is then reset.
	 * Both steps need a non-null row. In portrait, showShortInfo shows the object.
	 */
	public void selectedObject(MapSelectedObject mapSelectedObject) {
		if (Utils.isLandscape()) {
			if (mapSelectedObject != null) {
				androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
				Fragment fragment = fragmentManager
						.findFragmentById(R.id.fl_layout_sidebar_form);
				if (fragment instanceof NodeListFragment) {
					nodeListFragment();
				} else {
					Fragment fm = fragmentManager
							.findFragmentById(R.id.fl_layout_sidebar_form_child);
					if (fm != null) {
						fragmentManager.beginTransaction().remove(fm)
								.commitAllowingStateLoss();
					}
					Fragment fm_third = fragmentManager
							.findFragmentById(R.id.fl_layout_sidebar_form_third);
					if (fm_third != null) {
						fragmentManager.beginTransaction().remove(fm_third)
								.commitAllowingStateLoss();
					}
					DataRow rowObject = mapSelectedObject.getDataRow();
					if (rowObject != null) {
						if (!isOnlyLocation) {
							String tbName = rowObject.getTableName();
							String id = rowObject.getId();
							if (formFragment != null
									&& formFragment.isVisible()) {
								formFragment.refresh(tbName, id);
							} else {
								LinearLayout layoutSidebarForm = (LinearLayout) findViewById(R.id.layout_sidebar_form_layer);
								layoutSidebarForm.setVisibility(View.VISIBLE);
								formFragment = UIManager.getInstance()
										.createSidebarFormFragment(tbName, id,
												R.id.fl_layout_sidebar_form);
								this.getSupportFragmentManager()
										.beginTransaction()
										.replace(R.id.fl_layout_sidebar_form,
												formFragment).commit();
							}
						}
						isOnlyLocation = false;
					}
				}
			}
		} else {
			// 显示短信息界面
			showShortInfo(mapSelectedObject);
		}
	}

	/**
	 * Like selectedObject, but landscape goes through showSideForm with flag "2", which also
	 * clears parentTableBeans and closes InputTemplate's last panel. isOnlyLocation is reset only
	 * when the object has a row. Portrait shows the short-info panel.
	 */
	public void iSearch(MapSelectedObject mapSelectObj) {
		// 横屏时在侧边栏直接显示属性列表
		if (Utils.isLandscape()) {
			if (mapSelectObj != null) {
				DataRow rowObject = mapSelectObj.getDataRow();
				if (rowObject != null) {
					if (!isOnlyLocation) {
						String tableName = rowObject.getTableName();
						String dataId = rowObject.getId();
						showSideForm(tableName, dataId,
								"2");
					}
					isOnlyLocation = false;
				}
			}
		} else {
			// 显示短信息界面
			showShortInfo(mapSelectObj);
		}
	}
	
	/**
	 * Any message resets the static exit flag. exit() sends an empty message 3000 ms after the
	 * first press.
	 */
	MzHandler mHandler = new MzHandler(this) {
		@Override
		public void handleMessage_try(Message msg) throws Exception {
			isExit = false;
		}
	};

	/**
	 * Exit needs two presses. The first shows a toast and arms the 3 s reset. A second press
	 * before the reset stops TrackService if it is running and calls exitApp. For example, presses
	 * at 0 s and 2 s exit; presses at 0 s and 4 s show the toast twice.
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出"+ Constances.app_name, Toast.LENGTH_SHORT)
					.show();
			// 利用handler延迟发送更改状态信息
			mHandler.sendEmptyMessageDelayed(0, 3000);
		} else {

			if (cn.dradavo.mapzone.util.Utils.isServiceRunning(this, TrackService.class.getName())) {
				final Intent intentLocation = new Intent(getApplicationContext(), TrackService.class);
				stopService(intentLocation);
			}

			MapzoneApplication.getInstance().exitApp(this);
		}
	}

	/**
	 * Raw extra string the receiver stored for a deferred request; handleRequest compares it with
	 * fixed values.
	 */
	protected String intentExtras;// 保存其他页面传递的请求内容,用于activity切换后进行的操作
	/**
	 * Navigation coordinates from broadcast 103, read as x and y doubles with a default of 0.
	 */
	protected double navitaion_coordinate_x, navitaion_coordinate_y;// 导航坐标

	/***
	 * 获取APP默认设置的配置
	 */
	private void getAndSetDefaultConfig() {
		// Runs only while DEFAULT is true. On success DEFAULT is stored as false, so later
		// restarts skip this. Indexes 0 to 12 are read in turn: compass visibility, colour and
		// background; map transparency; debug; three track strings; two track colours; two tile
		// flags; and auto APK download. A list shorter than 13 entries or a non-numeric colour
		// throws. That exception is caught after earlier settings were applied, and DEFAULT stays
		// true.
		if (MapzoneConfig.getInstance().getBoolean("DEFAULT")) {
			try {
				defaultconfig = new XmlUtils().parse(this.getAssets().open(
						"defaultconfig.xml"));
				// A flag becomes true only for the exact text "true"; anything else, including
				// "TRUE", gives false.
				mzConfig.setCompassVisbility(defaultconfig.get(0).equals(
						"true") ? true : false);
				mzConfig.setCompassBackGroundColor(Integer
						.parseInt(defaultconfig.get(2)));
				mzConfig.setCompassColor(Integer.parseInt(defaultconfig.get(1)));

				mzConfig.setMapTransparent(defaultconfig.get(3).equals("true") ? true
						: false);

				mzConfig.setDebug(defaultconfig.get(4).equals("true") ? true
						: false);
				mzConfig.setTrackFrequency(defaultconfig.get(5));
				mzConfig.setTrackStepDistance(defaultconfig.get(6));
				mzConfig.setTrackLineWidth(defaultconfig.get(7));
				mzConfig.setTrackCurrentColor(Integer.parseInt(defaultconfig
						.get(8)));
				mzConfig.setTrackHistoryColor(Integer.parseInt(defaultconfig
						.get(9)));
				mzConfig.setOnLineTileIsUseCache(defaultconfig.get(10).equals(
						"true") ? true : false);
				mzConfig.setOnLineTileUploadIsOnlyWIFI(defaultconfig.get(11)
						.equals("true") ? true : false);
				// The auto-download flag goes to the separate "upgrade" preferences file. commit
				// writes it synchronously before DEFAULT is cleared.
				SharedPreferences sharedPreferences = this
						.getSharedPreferences(
								"upgrade",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("AUTOMATION_DOWNLOAD_APK",
						defaultconfig.get(12).equals("true") ? true : false);
				editor.commit();
				MapzoneConfig.getInstance().putBoolean("DEFAULT", false);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onRestart_try() throws Exception {
		super.onRestart_try();
		// Repeats the default import on every restart, which does nothing once DEFAULT has been
		// cleared.
		getAndSetDefaultConfig();
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

    /**
     * 检测更新时间
     */
	private long startTime = 0L;
	/**
	 * Config key holding the first-run time that initCheckUpdateTime records.
	 */
	public String CHECK_UPDATE_TIME = "CHECK_UPDATE_TIME";

	/**
	 * Only when the update-check setting is on: a stored value of 0, meaning nothing is stored, is
	 * replaced by the current time and saved. Later launches keep the first time recorded.
	 */
	private void initCheckUpdateTime() {
		if (APPConfiguration.Settings.isShowCheckUpdate) {
			startTime = MapzoneConfig.getInstance().getLong(CHECK_UPDATE_TIME);
			if (startTime == 0) {
				startTime = System.currentTimeMillis();
				MapzoneConfig.getInstance().putLong(CHECK_UPDATE_TIME,
						startTime);
			}
		}
	}

	@Override
	public void locationChanged(final Location location) {
		new TryRunMethod(BaseMainActivity.this) {
			@Override
			public void run_try(Context context) throws Exception {
				setActionInfo("定位信息");
				setLocation(location);
				// A null fix clears the location shared with the camera module and skips drawing;
				// the field above is still set to null.
				if (location == null) {
					main.com.mapzone_utils_camera.util.Constances.location = null;
					return;
				}
				// Offsets are stored as text and added in degrees to WGS84 longitude and latitude.
				// "0" for both means no offset. For example, longitude 116.30 with GPSOFFSET_LNG
				// "0.005" gives 116.305. A non-numeric offset makes parseDouble throw inside this
				// TryRunMethod.
				String lng_offSet = MapzoneConfig.getInstance().getString(
						"GPSOFFSET_LNG", "0");
				String lat_offSet = MapzoneConfig.getInstance().getString(
						"GPSOFFSET_LAT", "0");

				// While navigation is open, gpslocationtype 1 re-centres the map on the fix and 2
				// only keeps the offset point inside the view. Any other value leaves the map in
				// place.
				if (NavigationPopupWindow.isNavigationOpen) {
					// 导航
					int locationType = MapzoneConfig.getInstance()
							.getIntValue("gpslocationtype", 0);
					if (locationType == 1) {
						mapControl.setCenterToMyLocation(context);
					} else if (locationType == 2) {
						double x = location.getLongitude();
						double y = location.getLatitude();
						GeoPoint geoPoint;
						if (lng_offSet.equalsIgnoreCase("0")
								&& lat_offSet.equalsIgnoreCase("0")) {// 不需要偏移
							geoPoint = new GeoPoint(
									CoordinateSystem.createWGS84(), x, y);
						} else {
							geoPoint = new GeoPoint(
									CoordinateSystem.createWGS84(), x
											+ Double.parseDouble(lng_offSet), y
											+ Double.parseDouble(lat_offSet));
						}
						mapControl.ensurePointInMap(geoPoint);
					}
				}

				// The camera module gets its own Location built with the copy constructor, so
				// later changes to the incoming object do not affect it.
				main.com.mapzone_utils_camera.util.Constances.location = new Location(location);

				GeoPoint geoPoint = null;

				// The offset point is computed again here because the navigation branch keeps its
				// point local.
				if (lng_offSet.equalsIgnoreCase("0")
						&& lat_offSet.equalsIgnoreCase("0")) {// 不需要偏移
					geoPoint = new GeoPoint(CoordinateSystem.createWGS84(),
							location.getLongitude(), location.getLatitude());
				} else {
					geoPoint = new GeoPoint(CoordinateSystem.createWGS84(),
							location.getLongitude()
									+ Double.parseDouble(lng_offSet),
							location.getLatitude()
									+ Double.parseDouble(lat_offSet));
				}
				GeoMap geoMap = mapControl.getGeoMap();
				// 定位点
				if (geoMap.getNavigationOverlayLayer() != null) {
					geoMap.getNavigationOverlayLayer().updateLocation(geoPoint);
					mapControl.refreshByCache();
				}
			}
		};
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Keeps the previous fix when no provider returns one.
		Location location = getBestLocation();
		if (location != null) {
			this.location = location;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		new TryRunMethod(BaseMainActivity.this) {
			@Override
			public void run_try(Context context) throws Exception {
				setActionInfo ("获取定位信息");
				Location location = getBestLocation();
				if (location != null) {
					setLocation(location);
				}
		}};
	}

	/**
	 * 获取最近一次的最佳定位，GPS和网络定位都不可用时返回null
	 */
	private Location getBestLocation() {
		// Taken together, the two clauses return null exactly when GPS is off and either the
		// network provider is off or startlocationbynetwork is false. For example, GPS off,
		// network on and the setting off gives null. GPS on always continues.
		if (!locationManager.isProviderEnabled("gps")
				&& (!locationManager.isProviderEnabled("network")
						|| !MapzoneConfig.getInstance(this).getBoolean("startlocationbynetwork"))
				|| !locationManager.isProviderEnabled("gps")
						&& locationManager.isProviderEnabled("network")
						&& !MapzoneConfig.getInstance(this).getBoolean("startlocationbynetwork")) {
			return null;
		}
		Criteria criteria = new Criteria();
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setAltitudeRequired(true);
		criteria.setBearingAccuracy(Criteria.ACCURACY_HIGH);
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// With enabledOnly set to true, only enabled providers that meet the criteria are
		// considered. An empty result falls back to the network fix when network positioning is
		// enabled in config.
		String bestProvider = locationManager.getBestProvider(criteria, true);
		Location bestLocation;
		if (TextUtils.isEmpty(bestProvider)
				&& MapzoneConfig.getInstance(this).getBoolean("startlocationbynetwork")) {
			bestLocation = getNetWorkLocation(this);
		} else {
			bestLocation = locationManager.getLastKnownLocation(bestProvider);
			// A provider with no cached fix also falls back to the network provider's last fix
			// when network positioning is enabled.
			if (bestLocation == null
					&& MapzoneConfig.getInstance(this).getBoolean("startlocationbynetwork")) {
				bestLocation = getNetWorkLocation(this);
			}
		}
		return bestLocation;
	}

	/**
	 * A result other than 0 (PackageManager.PERMISSION_GRANTED) for coarse location returns null.
	 * Otherwise it returns the network provider's cached fix if that provider is enabled, or null.
	 */
	public Location getNetWorkLocation(Context context) {
		int permission = ActivityCompat.checkSelfPermission(context,
				"android.permission.ACCESS_COARSE_LOCATION");
		if (permission != 0) {
			return null;
		}
		return locationManager.isProviderEnabled("network")
				? locationManager.getLastKnownLocation("network") : null;
	}

	@Override
	protected void onStart_try() throws Exception {
		super.onStart_try();
	}

	@Override
	protected void onDestroy_try() throws Exception {
		super.onDestroy_try();
		// Removes the pending offline snackbar so it cannot fire after destroy. It then
		// unregisters the receiver, hides the compass in shared config and stops LocationService
		// if it is running.
		if (contentView != null) {
			contentView.removeCallbacks(offlineAutoDownload);
		}
		unRegisterBroadcastReceiver();
		mzConfig.setCompassVisbility(false);
		if (cn.dradavo.mapzone.util.Utils.isServiceRunning(this, LocationService.class.getName())) {
			stopService(new Intent(this, LocationService.class));
		}
		// Empty temporary layer folders are cleaned only while a project is loaded, since the
		// cleanup walks the map's feature layers.
		if (DataManager.getInstance().isLoadData()) {
			deleteEmptyCreateFile();
		}
	}

	/**
	 * Starts navigation to the point through EditToolHelper.
	 */
	public void showNavViewPop(GeoPoint geoPoint) {
	    EditToolHelper.startNavigation(geoPoint);
	}

	@Override
	protected void onStop_try() throws Exception {
		super.onStop_try();
		// Leaves map editing mode each time the activity stops.
		mapControl.setInEditing(false);
	}

	/**
	 * 处理其他页面跳转过来的请求，比如离线页面跳转，坐标定位页面跳转
	 */
	public void handleRequest() {
		// This consumes a request stored by the broadcast receiver. "measureTool" goes to
		// MAP_STATE_MEASURE, "coordinatelocation" to MAP_STATE_COORDINATE_LOCATION,
		// "ROLLING_SHUTTERTool" to MAP_STATE_ROLLING_SHUTTER, and "fromMap" or "coordinate" open
		// navigation to the stored x/y. Any other value is dropped once onStartFlag is
		// cleared.
		if (this.onStartFlag) {

			// An empty stored request returns here without clearing onStartFlag, so the flag stays
			// set.
			if (TextUtils.isEmpty(this.intentExtras)) {
				return;
			}

			if (this.intentExtras.equals("measureTool")) {			
				mainPageStateBiz
						.setState(MainPageStateBiz.MAP_STATE_MEASURE);
			} else if (this.intentExtras.equals("fromMap")) {
				// "fromMap" and "coordinate" do the same thing: navigate to the x/y stored by
				// broadcast 103.
				showNavView(intentExtras, navitaion_coordinate_x,
						navitaion_coordinate_y);
			} else if (this.intentExtras.equals("coordinate")) {
				showNavView(intentExtras, navitaion_coordinate_x,
						navitaion_coordinate_y);
			} else if (this.intentExtras.equals("coordinatelocation")) {
				mainPageStateBiz
						.setState(MainPageStateBiz.MAP_STATE_COORDINATE_LOCATION);
			} else if (this.intentExtras.equals("ROLLING_SHUTTERTool")) {
				mainPageStateBiz
						.setState(MainPageStateBiz.MAP_STATE_ROLLING_SHUTTER);
			}
			onStartFlag = false;
		}
	}

	/**
	 * Sets the request fields, opens navigation to a WGS84 point built from x and y, then clears
	 * onStartFlag. intentExtras keeps the passed value afterward.
	 */
	public void showNavView(String extras, double x, double y) {
		onStartFlag = true;
		intentExtras = extras;
		showNavViewPop(new GeoPoint(CoordinateSystem.createWGS84(), x, y));
		onStartFlag = false;
	}

	@Override
	protected void onResume_try() throws Exception {
		super.onResume_try();
		UpdateHelper.getInstance().onResume(this);
		
		// On each resume while authorization is required, AuthorizationActivity opens if the login
		// module is missing, its licence status is 0 or less, or its module id differs from the
		// mapzone_id resource. This activity keeps running beneath it.
		if(MapzoneApplication.getInstance().isAuthorization()){
			// 检查授权，确保授权有效性
			ModuleBean loginBean = AuthorizationManager.getInstance().getLoginModule();
			if(loginBean==null ||loginBean.getnLicenseStatus()<=0 
					|| !context.getResources().getString(R.string.mapzone_id).equals(""+loginBean.getnModuleID())){
				Intent authorizationIntent = new Intent(this, AuthorizationActivity.class);
				startActivity(authorizationIntent);
			}
		}
		
		initMainTrackButton();
		if (isLogin()) {
			AppSettingsConfig appSetting = AppSettingsConfig.getInstance();
			// District data loads only for a logged-in user when either district data version
			// setting equals 2.
			if (appSetting.getDownload_data_get_district_data_version() == 2||  appSetting.getOffline_get_district_data_version() == 2) {
				ZQDataProvider.getInstance().initData();
			}
		}
		// Deferred requests run before the tile layers are refreshed and before the page state's
		// own onResume.
		handleRequest();
		initLocalTileLayer();
		initSkecthSnap();
        if(this.mainPageStateBiz!=null){
        	this.mainPageStateBiz.onResume();
        }

		if (mapControl != null) {
            mapControl.postRefresh();
        }
		
		// Resets the GeoMap pause counter to 0 before an asynchronous refresh. Unlike postRefresh
		// above, this line uses mapControl without a null check.
		this.getMapControl().getGeoMap().setPauseRef(0);
		this.getMapControl().getGeoMap().refreshAsync();
		
		if(APPConfiguration.MainPager.isShowFuzzySearchButton){
			BaseMainActivity.this.findViewById(R.id.fuzzy_search_bt).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause_try() throws Exception {
		super.onPause_try();
		UpdateHelper.getInstance().onPause(this);
	}

	public boolean isLogin() {
		return LoginSet.userLogin.isLogin();
	}

	/**
	 * 初始化草图捕捉设置
	 */
	private void initSkecthSnap() {
		// Uses the application's main map control rather than this.mapControl. The snaptype int,
		// default 1, is turned into a SnapType through SnapType.valueOf.
		MapzoneApplication.getInstance().getMainMapControl().getSnapHelper()
				.setSnapType(SnapHelper.SnapType.valueOf(mzConfig.getIntValue("snaptype", 1)));
	}

	/**
	 * 打开系统定位设置界面，失败时打开系统设置界面
	 */
	public void openGPS(Activity activity) {
		// Tries the location source settings screen first. On ActivityNotFoundException the same
		// intent is retried with the general settings action, and a second failure is only
		// printed.
		Intent intent = new Intent();
		intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			intent.setAction("android.settings.SETTINGS");
			try {
				activity.startActivity(intent);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * When neither GPS nor network location is enabled, a dialog offers settings. The cancel
	 * button only dismisses it; any other button opens openGPS. Separately, a toast reports
	 * missing coarse location permission, even if the dialog is showing.
	 */
	private void initGPS() {
		if (!gpsIsOpen(context)) {
			AlertDialogs.getInstance();
			AlertDialogs.showCustomViewDialog(context, Constances.app_name,
					"当前GNSS处于关闭状态，请开启。", false,
					new AlertDialogs.DialogOnClickListener() {
						@Override
						public void onClickListener_try(View v, Dialog dialog) {
							dialog.dismiss();
							if (v.getId() == R.id.dialog_cancel) {
								return;
							}
							openGPS(BaseMainActivity.this);
						}
					});
		}
		if (!cn.dradavo.mapzone.util.Utils.selfPermissionGranted("android.permission.ACCESS_COARSE_LOCATION", this)) {
			Toast.makeText(this, "获取GNSS权限失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * True when either the GPS or the network provider is enabled. A missing LocationManager gives
	 * false.
	 */
	public boolean gpsIsOpen(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager != null
				&& (manager.isProviderEnabled("gps") || manager.isProviderEnabled("network"));
	}

	/**
	 * Marks the location server as started, then builds a connection. On connect it stores the
	 * service in the application and this activity, calls onBindLocationService, and starts
	 * location updates when startLocation is true. On disconnect it nulls the service and shows a
	 * toast. On API 26 and above, the connection is handed to LocationService.setmConnection
	 * instead of bindService; below 26 it binds with BIND_AUTO_CREATE.
	 */
	public void doBindService(boolean startLocation) {
        setActionInfo("开始绑定服务LocationService");
        appLication.setIsStartLocationServer(true);
        this.mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mBoundService = ((LocationService.LocalBinder) service).getService();
                appLication.setLocationService(mBoundService);
                mIsBound = true;
                onBindLocationService(mBoundService);
                if (startLocation) {
                    mBoundService.startLocation();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // 与服务的连接意外断开
                mBoundService = null;
                Toast.makeText(context, " base diss conn", Toast.LENGTH_LONG).show();
            }
        };

        Intent intentLocation = new Intent(this, LocationService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intentLocation);
        } else {
            startService(intentLocation);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(intentLocation);
            LocationService.setmConnection(mConnection);
        } else {
            bindService(intentLocation, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Stores the service, registers this activity for fixes so locationChanged receives them, and
     * gives the GeoMap the service's GPS provider, cast to GpsLocationProvider. mapControl is used
     * without a null check, so setContentView must run before the connection completes.
     */
    protected void onBindLocationService(LocationService mBoundService) {
        this.locationService = mBoundService;
        appLication.setLocationService(locationService);

        this.locationService.registerGPSChangeListen(this);

        // 将定位服务的GPS提供者设置给地图
        IGpsProvider gpsProvider = this.locationService.getGpsLocationProvider();
        GeoMap geoMap = mapControl.getGeoMap();
        if (geoMap != null) {
            geoMap.setGpsLocationProvider((GpsLocationProvider) gpsProvider);
        }
    }

    private boolean mIsBound = false;
    // 开启定位服务的连接事件
    private ServiceConnection mConnection;
    /**
     * Set when the service connects and nulled on disconnect. registerGPSChangeListen checks it
     * before forwarding.
     */
    private LocationService mBoundService;

	/**
	 * GNSS status and provider status callbacks from the location service are received and
	 * ignored.
	 */
	@Override
	public void gpsStatusChanged(int svCount, int satellitesNums) {
	}

	@Override
	public void gpsStatusNmeaChanged(long timestamp, String nmea) {
	    
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Only forwards to super; this class requests no runtime permissions itself.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	// -----------------DataFormBussiness begin-------------
	@Override
	public boolean openDetailActivity(final String tableName,
			final String primaryKey) {
		// The detail screen class is chosen per table by APPConfiguration.DetailSettings. It
		// receives the table name and PRIMARY_KEY, and its result returns with request code
		// MAIN_ACTIVITY_FRAGMENT_REF.
		new TryRunMethod(BaseMainActivity.this) {
			@Override
			public void run_try(Context context) throws Exception {
				setActionInfo("打开详情界面");
				Intent i = new Intent(BaseMainActivity.this,
				APPConfiguration.DetailSettings.getActivityClass(tableName));
				Bundle data = new Bundle();
				data.putString("tableName", tableName);
				data.putString("PRIMARY_KEY", primaryKey);
				i.putExtras(data);
				BaseMainActivity.this.startActivityForResult(i,
						MAIN_ACTIVITY_FRAGMENT_REF);
			}
		};
		// Returns false whether or not the screen was launched.
		return false;
	}

	/**
	 * 配置项发生改变时触发
	 */
	@Override
	public void onConfigChanged(String key, Object value) {
		// The value argument is ignored; each case reads the current setting from mzConfig, and
		// unknown keys do nothing. Every case uses mapControl, so it must be set before a listed
		// key changes.
		switch (key) {
		case "DEBUG_SHOW_BOOLEAN":
			mapControl.setDebugShow(mzConfig.isDebug());
			break;

		case "MAP_TRANSPARENT_BOOLEAN":
			SymbolUtils.changeFillStatus(mapControl.getGeoMap(),
					!mzConfig.getMapTransparent());
			mapControl.getGeoMap().refreshAsync();

			break;
		case "TRACK_LINE_WIDTH_FLOAT":// 轨迹线宽
			// One width string drives both the current and the history track lines, after
			// FileUtils converts it to a float.
			String lineWith = mzConfig.getTrackLineWidth();

            mapControl.getGeoMap().setHistoryTrackLineWidth(
                    FileUtils.convertStringToFloat(lineWith));

            mapControl.getGeoMap().setTrackLineWidth(
                    FileUtils.convertStringToFloat(lineWith));
            break;
		case "TRACK_LINE_COLLECTION_STEP_DISTANCE_STRING":// 采点距离
			mapControl.getGeoMap().setTrackStepDistance(
					FileUtils.convertStringToInt(mzConfig.getTrackStepDistance()));
			break;
		case "TRACK_LINE_COLLECTION_FREQUENCY_STRING":// 采点频率
			mapControl.getGeoMap().setTrackFrequency(
					FileUtils.convertStringToInt(mzConfig.getTrackFrequency()));
			break;
		case "TRACK_LINE_COLOR_INT":// 轨迹点线颜色
			mapControl.getGeoMap().setTrackCurrentLineColor(
					mzConfig.getTrackCurrentColor());
			break;
		case "TRACK_LINE_HISTORY_COLOR_INT":

			mapControl.getGeoMap().setHistoryTrackLineColor(
					mzConfig.getTrackHistoryColor());
			break;
		case "CROSS_SHOW_BOOLEAN":// 是否显示
			mapControl.setCrossShow(mzConfig.isCross());
			break;
		case "CROSS_SHOW_COLOR_INT":
			mapControl.refreshByCache();

			break;
		case "GNSS_ICON_SHOW_BOOLEAN":// 启用图标显示
			mapControl.setGnssShow(mzConfig.isShowGnssIcon());
			break;
		case "GNSS_ICON_SHOW_COLOR":
			mapControl.refreshGnss();
			break;
			
		case "startlocationbynetwork": // 按网络定位
			// Stopping and re-initialising the shared GpsLocationProvider makes it apply the new
			// network setting.
			GpsLocationProvider.getInstance(this).stopLocationProvider();
			GpsLocationProvider.getInstance(this).initProvider();
			break;
		case "timespace": // GPS采点时间间隔
			// Defaults: 0.1 for the time interval and 3 for the distance interval when the keys
			// are missing.
			MainPageStateBiz.getInstance().getSketchTool().setMinTimeGpsChange(MapzoneConfig.getInstance().getFloatValue("timespace", 0.1f));
			break;
		case "distancespace": // GPS采点距离间隔
			MainPageStateBiz.getInstance().getSketchTool().setMinDistanceGpsChange(MapzoneConfig.getInstance().getFloatValue("distancespace", 3f));
			break;
		}
	}

	/**
	 * Null-safe wrapper: before initTool has set mainPageStateBiz, state requests are dropped.
	 */
	public void setState(int state) {
		if (mainPageStateBiz != null) {
			mainPageStateBiz.setState(state);
		}
	}

	/**
	 * 打开侧边栏
	 */
	public boolean isOnlyLocation = false;

	/**
	 * When the current mode is already "2", a flag of "1" leaves it at "2"; any other flag
	 * replaces the mode. A node list in the main slot is replaced with a new one. In mode "1",
	 * only isOnlyLocation is set, so the next selection skips its form once. Otherwise
	 * parentTableBeans is cleared, the last panel and the child and third slots close, and the
	 * form is refreshed or created. For example, flags "2" then "1" keep mode "2" and open the
	 * form.
	 */
	public void showSideForm(final String tableName, final String dataId,
			String flag) {
		if (flag.equals("1")) {
			if (showType.equals("2")) {
				showType = "2";
			} else {
				showType = flag;
			}
		} else {
			showType = flag;
		}

		Fragment fragmentById = getSupportFragmentManager().findFragmentById(
				R.id.fl_layout_sidebar_form);
		if (fragmentById instanceof NodeListFragment) {
			nodeListFragment();
		} else {
			if (showType.equals("1")) {
				isOnlyLocation = true;
			} else {
				parentTableBeans.clear();// 删除父属性集合
				InputTemplate.closeLastPanel();
				androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
				Fragment fm_slot2 = fragmentManager
						.findFragmentById(R.id.fl_layout_sidebar_form_child);
				if (fm_slot2 != null) {
					fragmentManager.beginTransaction().remove(fm_slot2)
							.commitAllowingStateLoss();
				}
				Fragment fm_third = fragmentManager
						.findFragmentById(R.id.fl_layout_sidebar_form_third);
				if (fm_third != null) {
					fragmentManager.beginTransaction().remove(fm_third)
							.commitAllowingStateLoss();
				}
				if (formFragment != null && formFragment.isVisible()) {
					formFragment.refresh(tableName, dataId);
				} else {
					LinearLayout layoutSidebarForm = (LinearLayout) findViewById(R.id.layout_sidebar_form_layer);
					layoutSidebarForm.setVisibility(View.VISIBLE);
					formFragment = UIManager.getInstance()
							.createSidebarFormFragment(tableName, dataId,
									R.id.fl_layout_sidebar_form);
					this.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.fl_layout_sidebar_form, formFragment)
							.commit();
				}
			}

		}
	}

	// ************************ 获取主界面业务状态 ***********************//
	public MainPageStateBiz getMapStateBiz() {
		return mainPageStateBiz;
	}

	/**
	 * Shows the region location in the top-centre container, using RegionRelationClass's singleton
	 * for this context.
	 */
	public void initRegionRelation() {
		RegionRelationClass.getInstance(context).showRegionLocation(
				R.id.fl_top_center_show_zq_title);
	}

	/**
	 * Returns null when region location is turned off in APPConfiguration. Otherwise it returns
	 * the region bean RegionRelationClass holds.
	 */
	public ADBean getZQLocationBean() {
		if (!APPConfiguration.MainPager.isShowRegionLocation) {
			return null;
		}
		return RegionRelationClass.getInstance(context).getLocationADBean();
	}

	/**
	 * Subclasses override this to return PROJECT_TYPE_SINGLE_DATA, which makes initProjectData
	 * skip the project prompt.
	 */
	protected int getProjectType() {
		return PROJECT_TYPE_MULTI_DATA;
	}

	/**
	 * Parent-record chain for the sidebar forms. showSideForm clears it before opening a new
	 * top-level form, and the getter returns this same list.
	 */
	protected List<ParentTableBean> parentTableBeans = new ArrayList<ParentTableBean>();

	public List<ParentTableBean> getParentTableBeans() {
		return parentTableBeans;
	}

	@Override
	protected void onActivityResult_try(int requestCode, int resultCode,
			Intent data) throws Exception {
		// Result code 113 is tested before any request code, so it takes priority over the 4487
		// and 455 branches. It requires data to carry RESULT_TABLE_NAME and refreshes only sidebar
		// slots whose table matches.
		UpdateHelper.getInstance().onActivityResult(this, requestCode);
		if (resultCode == 113) {
			String resultTableName = data
					.getStringExtra("RESULT_TABLE_NAME");
			if (!TextUtils.isEmpty(resultTableName)) {
				Fragment slot1Fragment = getSupportFragmentManager().findFragmentById(
						R.id.fl_layout_sidebar_form);
				if (slot1Fragment != null) {
					if (slot1Fragment instanceof SidebarFormFragment) {
						SidebarFormFragment slot1Form = (SidebarFormFragment) slot1Fragment;
						if (slot1Form.getTableName().equals(resultTableName)) {
							// The main and third slot forms reload with a null id, while the child
							// slot form calls refreshData. List fragments in any slot call
							// refreshList.
							slot1Form.refresh(resultTableName, null);
						}
					} else if (slot1Fragment instanceof SidebarChildListFragment) {
						SidebarChildListFragment slot1List = (SidebarChildListFragment) slot1Fragment;
						if (slot1List.getTableName().equals(resultTableName)) {
							slot1List.refreshList();
						}
					}
				}

				Fragment slot2Fragment = getSupportFragmentManager().findFragmentById(
						R.id.fl_layout_sidebar_form_child);
				if (slot2Fragment != null) {
					if (slot2Fragment instanceof SidebarFormFragment) {
						SidebarFormFragment slot2Form = (SidebarFormFragment) slot2Fragment;
						if (slot2Form.getTableName().equals(resultTableName)) {
							slot2Form.refreshData();
						}
					} else if (slot2Fragment instanceof SidebarChildListFragment) {
						SidebarChildListFragment slot2List = (SidebarChildListFragment) slot2Fragment;
						if (slot2List.getTableName().equals(resultTableName)) {
							slot2List.refreshList();
						}
					}
				}

				Fragment slot3Fragment = getSupportFragmentManager().findFragmentById(
						R.id.fl_layout_sidebar_form_third);
				if (slot3Fragment != null) {
					if (slot3Fragment instanceof SidebarFormFragment) {
						SidebarFormFragment slot3Form = (SidebarFormFragment) slot3Fragment;
						if (slot3Form.getTableName().equals(resultTableName)) {
							slot3Form.refresh(resultTableName, null);
						}
					} else if (slot3Fragment instanceof SidebarChildListFragment) {
						SidebarChildListFragment slot3List = (SidebarChildListFragment) slot3Fragment;
						if (slot3List.getTableName().equals(resultTableName)) {
							slot3List.refreshList();
						}
					}
				}
			}
		} else if (requestCode == 4487) {
			// 来自工程属性界面的请求
            if (resultCode == 4488) {// 从任务号下载数据
                if (data != null) {
                    DownLoadMissionsBean downLoadMissionBean = (DownLoadMissionsBean) data
                            .getSerializableExtra("RESULT_KEY_MISSION");
                    if (downLoadMissionBean != null) { // 下载数据
                        // Before a download starts, the page returns to select mode and the
                        // identify and side panels close. The transfer then gets this activity as
                        // its context.
                        setState(MainPageStateBiz.MAP_STATE_SELECT);
                        closeIdentifyFragment();
                        closeSideFragment();
                        MapzoneApplication.getInstance().getDataTransmissionNineteen().setContext(this);
                        MapzoneApplication.getInstance().getDataTransmissionNineteen().downloadDataByMission(downLoadMissionBean);
                    }
                }
            } else if (resultCode == 4489) {
                setState(MainPageStateBiz.MAP_STATE_SELECT);
                closeIdentifyFragment();
                closeSideFragment();
                MapzoneApplication.getInstance().getDataTransmissionNineteen().setContext(this);
                // ruleType is read from SCHEME_SCOPE; the JSON scope comes from the separate
                // SCHEME_SCOPE_JSON key.
                String ruleType = data
                        .getStringExtra("SCHEME_SCOPE");
                String schemeId = data
                        .getStringExtra("SCHEME_ID");
                String schemeName = data
                        .getStringExtra("SCHEME_NAME");
                String scope = data
                        .getStringExtra("SCHEME_SCOPE_JSON");
                String projName = data
                        .getStringExtra("SCHEME_PROJECT_NAME");
                MapzoneApplication.getInstance().getDataTransmissionNineteen().downloadDataByScheme(ruleType, schemeId, schemeName, scope, projName);
            }
		}else if (requestCode == 455){
            // Request 455 downloads directly, without the state reset, the panel closing or the
            // setContext call done in the 4487 branch.
            if (4863 == resultCode) {
                DownLoadMissionsBean mission = (DownLoadMissionsBean) data.getSerializableExtra("KEY_MISSION");
                MapzoneApplication.getInstance().getDataTransmissionNineteen().downloadDataByMission(mission);
            } else if( 4864 == resultCode){
                String ruleType = data
                        .getStringExtra("SCHEME_SCOPE");
                String schemeId = data
                        .getStringExtra("SCHEME_ID");
                String schemeName = data
                        .getStringExtra("SCHEME_NAME");
                String scope = data
                        .getStringExtra("SCHEME_SCOPE_JSON");
                String projName = data
                        .getStringExtra("SCHEME_PROJECT_NAME");
                MapzoneApplication.getInstance().getDataTransmissionNineteen().downloadDataByScheme(ruleType, schemeId, schemeName, scope, projName);
            }
        }
		super.onActivityResult_try(requestCode, resultCode, data);
	}

	/**
	 * 显示短信息界面
	 * 
	 * @param selectedObject
	 */
	protected void showShortInfo(MapSelectedObject selectedObject) {
		// identify_is_open defaults to true. When it is off, any open identify panel is closed
		// instead.
		if (!MapzoneConfig.getInstance().getBoolean("identify_is_open", true)) {
			closeIdentifyFragment();
			return;
		}
		// A running panel is reused with the new data. Otherwise a new IdentifyFragment replaces
		// the top-centre container, allowing state loss.
		if (identifyFragment != null && identifyFragment.isRunning()) {
			identifyFragment.setData(selectedObject);
		} else {
			identifyFragment = new IdentifyFragment();
			identifyFragment.setData(selectedObject);
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fl_top_center_pager_main_activity,
							identifyFragment).commitAllowingStateLoss();
		}
	}

	// 关闭短信息界面
    public void closeIdentifyFragment() {
        // Clearing the reference makes the next showShortInfo create a new panel.
        if (identifyFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(identifyFragment).commitAllowingStateLoss();
            identifyFragment = null;
        }
    }

	/**
	 * 复制选中块集合属性
	 */
	public void copyAttributes() {
		new TryRunMethod(BaseMainActivity.this) {
			@Override
			public void run_try(Context context) throws Exception {
				setActionInfo("属性复制");

				// The copy reads from the current map control through the lazily created helper;
				// pasteAttributes writes through the same helper.
				getCopyAttributesBiz().copy(context, getMapControl());
			}
		};
	}

	/**
	 * Creates one helper on first use and keeps it. isPasteFragmentShow and closePasteView never
	 * create it, and a project load clears it.
	 */
	public CopyAttributesBiz getCopyAttributesBiz() {
		if (copyAttributesBiz == null) {
			copyAttributesBiz = new CopyAttributesBiz(this);
		}
		return copyAttributesBiz;
	}


	/**
     * 粘贴复制属性集合
     */
    public void pasteAttributes() {
        new TryRunMethod(BaseMainActivity.this) {
            @Override
            public void run_try(Context context) throws Exception {
                setActionInfo("属性粘贴");

                getCopyAttributesBiz().paste(context, getMapControl());
            }
        };
    }

	/**
	 * Replaces the main sidebar slot with a new NodeListFragment on every call. It uses commit,
	 * which does not allow state loss.
	 */
	public void nodeListFragment() {
        NodeListFragment nodeListFragment = NodeListFragment.createInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_layout_sidebar_form, nodeListFragment)
                .commit();
    }

    //面图形叠加分析
    public void overlayAnalysisFragment() {
        // Only the first selected object is checked. Point, polyline and their multi forms are
        // rejected with a dialog; any other type opens AnalyzeFragment in the main sidebar slot.
        List mapSelectedObjects = mapControl.getGeoMap().getMapSelectedObjects();
        if (mapSelectedObjects.size() == 0) {
            AlertDialogs.getInstance();
            AlertDialogs.showCustomViewDialog(context, "请先选择要分析的的面图斑");
        } else {
            IGeometry geometry = (IGeometry) ((MapSelectedObject) mapSelectedObjects.get(0)).getDataRow().getGeometry();
            if (geometry.getGeometryType() == GeometryType.GeometryTypeMultiPoint
                    || geometry.getGeometryType() == GeometryType.GeometryTypeMultiPolyline
                    || geometry.getGeometryType() == GeometryType.GeometryTypePoint
                    || geometry.getGeometryType() == GeometryType.GeometryTypePolyline) {
                AlertDialogs.getInstance();
                AlertDialogs.showCustomViewDialog(this, "只支持使用面图形叠加分析数据");
            } else {
                AnalyzeFragment analyzeFragment = AnalyzeFragment.createInstance();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fl_layout_sidebar_form, analyzeFragment)
                        .commit();
            }
        }

    }

	/**
	 * Removes the main sidebar fragment only when it is a NodeListFragment, so an open form stays.
	 */
	public void closeNodeList() {
        Fragment fragmentById = getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form);
        if (fragmentById instanceof NodeListFragment) {
            getSupportFragmentManager().beginTransaction().remove(fragmentById).commitAllowingStateLoss();
        }
    }

	/**
	 * 关闭粘贴按钮
	 */
	public void closePasteView() {
		// Does nothing before the copy helper exists.
		if (copyAttributesBiz != null) {
			copyAttributesBiz.close();
		}
	}

	/**
	 * Menu click listener handed to every PopupMenuWindow built by showMorePop. It forwards to
	 * onItemClick_Portrait.
	 */
	public PopupMenuWindow.PopupMenuClickListener menuListens = new PopupMenuWindow.PopupMenuClickListener() {
		@Override
		public boolean onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			return onItemClick_Portrait(parent, view, position, id);
		}
	};

	/**
	 * Dispatches on the clicked Menu's action text. Undo and redo return false; every other known
	 * action returns true. Unknown actions go to customAction. "查询" opens QueryFragment in the
	 * query container in landscape and QueryNewActivity in portrait. "工程属性" opens with request
	 * code 4487 for onActivityResult_try.
	 */
	public boolean onItemClick_Portrait(AdapterView<?> parent, View view,
			int position, long id) {
		boolean consume = true;
		Menu adapter = (Menu) ((BaseAdapter) parent.getAdapter())
				.getItem(position);
		String action = adapter.action;
		switch (action) {
		case "我的":
			personalInformation(this);
			break;
		case "工程管理":
			startActivity(new Intent(BaseMainActivity.this, MapPropertyActivity.class));
			break;
		case "预设值":
			startActivity(new Intent(BaseMainActivity.this, EnvironmentActivity.class));
			break;
		case "工程属性":
			openProjectProperties(BaseMainActivity.this);
			break;
		case "查询":
			if(Utils.isLandscape()){
				QueryFragment queryFragment = new QueryFragment(this);
				getSupportFragmentManager()
						.beginTransaction().replace(R.id.query_fragment_fl, queryFragment)
						.commitAllowingStateLoss();
			}else{
				startActivity(QueryNewActivity.class);
			}
			break;
			// 撤销和重做
		case "撤销":
			this.getMapStateBiz().requestUndo();
			consume = false;
			break;
		case "重做":
			this.getMapStateBiz().requestRedo();
			consume = false;
			break;
		case "数据下载":
			downloadData();
			break;
		case "数据上传":
			uploadData();
			break;
		default:
			consume = customAction(parent, adapter);
			break;
		}
		return consume;
	}

	/**
	 * Subclass hook for menu actions this class does not know; the default reports the click as
	 * handled.
	 */
	protected boolean customAction(AdapterView<?> parent, Menu adapter) {
		return true;
	}

	/**
	 * Opens MoreSettingsActivity through the given activity.
	 */
	public void personalInformation(BaseMainActivity context) {
		context.startActivity(MoreSettingsActivity.class);
	}

	/**
	 * Passes the last opened map package path as XMLPATH. Request code 4487 sends the result to
	 * the mission and scheme download branches of onActivityResult_try.
	 */
	protected void openProjectProperties(Activity context) {
		String xmlPath = MapzoneConfig.getInstance().getLastMzmapPath();
		Intent intent = new Intent(context,
				ProjectPropertyActivity.class);
		intent.putExtra("XMLPATH", xmlPath);
        context.startActivityForResult(intent,
				4487);
	}

	/**
	 * Builds the menu again on every call, so undo, redo and project-dependent items match the
	 * current state.
	 */
	public void showMorePop(View anchor) {

		ArrayList<Menu> menuList = getMainMenus(BaseMainActivity.this);

		PopupMenuWindow menuWindow = new PopupMenuWindow(anchor, menuList,
				false, true);
		menuWindow.setItemListen(menuListens);
		menuWindow.show();
	}

	/**
	 * A project counts as loaded when DataManager has a non-empty data name. With a configured
	 * list, each visible entry becomes a Menu by action; 工程属性 and 数据上传 need a loaded project, 查询
	 * is disabled without one, and undo or redo follow the UndoRedoManager. Unknown actions are
	 * dropped. Without a list, a fixed order is used, gated by APPConfiguration flags.
	 */
	public ArrayList<Menu> getMainMenus(BaseMainActivity context) {
		Menu menu = null;
		ArrayList<Menu> menuList = new ArrayList<Menu>();
		List<ConfigMenu> actionList = APPConfiguration.MainMenu.list;
		boolean isLoadProject = TextUtils.isEmpty(DataManager.getInstance().getDataName()) ? false : true;
		if(actionList!=null){
			for (int i = 0; i < actionList.size(); i ++ ){
				ConfigMenu configMenu = actionList.get(i);
				if(!configMenu.isShow){
					continue;
				}
				String menuAction = configMenu.action;
               	switch (menuAction) {
				case "工程管理":
					menu = new Menu(configMenu.action, configMenu.title, R.drawable.ic_main_map_pressed, true);
                    menuList.add(menu);
					break;
				case "工程属性":
					if(isLoadProject){
						menu = new Menu(configMenu.action, configMenu.title, R.drawable.ic_main_map_pressed, true);
	                    menuList.add(menu);
					}
					break;
				case "预设值":
					menu = new Menu(configMenu.action, configMenu.title, R.drawable.ic_main_search_pressed, true);
                    menuList.add(menu);
					break;

				case "我的":
					menu = new Menu(configMenu.action, configMenu.title, R.drawable.ic_main_my_pressed, true);
                    menuList.add(menu);
					break;
				case "查询":
					menu = new Menu(configMenu.action, configMenu.title, R.drawable.ic_main_search_pressed, isLoadProject);
                    menuList.add(menu);
					break;
				case "数据下载":
					menu = new Menu(configMenu.action, configMenu.title, R.drawable.ic_download_normal, true);
                    menuList.add(menu);
					break;
				case "数据上传":
					if(isLoadProject){
						menu = new Menu(configMenu.action, configMenu.title, R.drawable.ic_data_upload_normal, true);	
	                    menuList.add(menu);
					}
					break;
				case "撤销":
					MapControl mapControl = context.getMapControl();
					menu = new Menu(configMenu.action, configMenu.title, R.drawable.ic_sketch_undo, mapControl.getUndoRedoManager()
							.canUndo());// 不可撤销时置灰
                    menuList.add(menu);
					break;
				case "重做":
					MapControl mapControl1 = context.getMapControl();
					menu = new Menu(configMenu.action, configMenu.title, R.drawable.ic_sketch_redo, mapControl1.getUndoRedoManager()
							.canRedo());// 不可重做时置灰
                    menuList.add(menu);
					break;
				default:
					break;
				}
			}
		}else{
			menu = new Menu("工程管理", R.drawable.ic_main_map_pressed, true);
            menuList.add(menu);
            
			if(isLoadProject){
				menu = new Menu("工程属性", R.drawable.ic_main_map_pressed, true);
                menuList.add(menu);
			}
            if(APPConfiguration.MainPager.isShowQuery){
                menu = new Menu("查询", R.drawable.ic_main_search_pressed, 
                		isLoadProject);
                menuList.add(menu);
            }
            if (APPConfiguration.MainPager.isShowEnvironmentVariable) {
                menu = new Menu("预设值", R.drawable.ic_main_search_pressed, true);
                menuList.add(menu);
            }
    		if(APPConfiguration.MoreSettings.isShowMoreSettings){
    			menu = new Menu("我的", R.drawable.ic_main_my_pressed, true);
                menuList.add(menu);
    		}
			MapControl mapControl = context.getMapControl();
			if(APPConfiguration.MainPager.isShowUnDoButton){
				menu = new Menu("撤销", R.drawable.ic_sketch_undo, mapControl.getUndoRedoManager()
						.canUndo());// 不可撤销时置灰
	            menuList.add(menu);
			}
			if(APPConfiguration.MainPager.isShowReDoButton){
				menu = new Menu("重做", R.drawable.ic_sketch_redo, mapControl.getUndoRedoManager()
						.canRedo());// 不可重做时置灰
	            menuList.add(menu);
			}
		}
		return menuList;
	}
	/**
	 * 
	 * @Title: showEditBar
	 * @Description: 显示创建和编辑工具栏
	 * @return HashMap<String,ImageTextView>
	 */
	public HashMap<String, ImageTextView> showEditBar() {
		// Each enabled flag adds one button. Its text, including the line break in "中心\n落点", is
		// the key setRightBar uses in the returned map.
		ArrayList<TextIconButtonBean> buttonList = new ArrayList<TextIconButtonBean>();
		if(APPConfiguration.MainBottomEditingToolbar.isShowBufferArea){
			buttonList.add(new TextIconButtonBean("点缓冲", R.drawable.ic_geometry_point));
			buttonList.add(new TextIconButtonBean("线缓冲", R.drawable.ic_geometry_polyline));
		}
		if (APPConfiguration.SketchTool.isShowFreeHandPoint) {
			buttonList.add(new TextIconButtonBean("手绘", R.drawable.ic_sketch_freehand));
		}
	        
        if (APPConfiguration.SketchTool.isShowGnssStreamPoint) {
            buttonList.add(new TextIconButtonBean("轨迹", R.drawable.ic_sketch_gnss_track));		        
		}
		  
        if (APPConfiguration.SketchTool.isShowFile) {
        	buttonList.add(new TextIconButtonBean("文件", R.drawable.ic_tool_copy_geometry_pressed));
		}
        
        if (APPConfiguration.SketchTool.isShowCenterPoint) {
            buttonList.add(new TextIconButtonBean("中心\n落点", R.drawable.btn_dxm));
        }
		
		HashMap<String, ImageTextView> map = setRightBar(buttonList,
				new MapEditListen().getOnClickListener());
		// 默认使用手绘工具
		if(APPConfiguration.SketchTool.isShowFreeHandPoint){
			// Clicking the freehand button makes it the default sketch mode when it is shown.
			map.get("手绘").performClick();
		}
		// 当前图层为点图层时关闭轨迹按钮
		if(APPConfiguration.SketchTool.isShowGnssStreamPoint){
			// The track button is disabled for point layers and enabled for any other layer type.
			if (mainPageStateBiz.getCurrentLayerType() == MainPageStateBiz.LAYER_TYPE_POINT) {
				map.get("轨迹").setEnabled(false);
			} else {
				map.get("轨迹").setEnabled(true);
			}
		}
		if(APPConfiguration.MainBottomEditingToolbar.isShowBufferArea){
			// The two buffer buttons are enabled only when the current layer is neither a point
			// nor a line layer.
			if (mainPageStateBiz.getCurrentLayerType() == MainPageStateBiz.LAYER_TYPE_POINT
					|| mainPageStateBiz.getCurrentLayerType() == MainPageStateBiz.LAYER_TYPE_LINE) {
				map.get("点缓冲").setEnabled(false);
				map.get("线缓冲").setEnabled(false);
			} else {
				map.get("点缓冲").setEnabled(true);
				map.get("线缓冲").setEnabled(true);
			}
		}

		// The create toolbar gets the shared sketch tool from the page state and becomes the
		// bottom fragment.
		CreateToolFragment fg = new CreateToolFragment();
		fg.setSketchTool(mainPageStateBiz.getSketchTool());
		uniBottomFragmentManager.setUniBottomFragment(fg, this);

		return map;
	}

	/**
	 * 
	 * @Title: setRightBar
	 * @Description: 设置右边工具条
	 * @param buttonList
	 * @param onClickListener
	 * @return HashMap<String,ImageTextView> 返回右边工具条里的按钮
	 */
	protected HashMap<String, ImageTextView> setRightBar(
			ArrayList<TextIconButtonBean> buttonList,
			View.OnClickListener onClickListener) {
		HashMap<String, ImageTextView> btMap = new HashMap<String, ImageTextView>();
		LinearLayout layout = (LinearLayout) findViewById(R.id.right_tool_bar_main_activity);
		// Old buttons are removed first. An empty list hides the bar and returns an empty map.
		layout.removeAllViews();
		if (buttonList.size() == 0) {
			layout.setVisibility(View.GONE);
			return btMap;
		}
		layout.setVisibility(View.VISIBLE);

		// Padding is 6 dp converted to pixels and truncated; for example, density 2.625 gives
		// 15.75, stored as 15.
		int padding = (int) (getResources().getDisplayMetrics().density * 6);

		LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		for (TextIconButtonBean bean : buttonList) {
			ImageTextView child = new ImageTextView(context, null);
			child.initData(bean.text, bean.imageId);
			child.setPadding(0, padding, 0, padding);
			child.setOnClickListener(onClickListener);
			layout.addView(child, childParams);
			// Keys are button texts, so duplicate texts keep only the last view in the map, though
			// both views are added.
			btMap.put(bean.text, child);
		}

		return btMap;
	}

	/**
	 * Null-safe; closes the current bottom fragment with this activity as host.
	 */
	public void closeBottomFragment() {
		if (uniBottomFragmentManager != null) {
			uniBottomFragmentManager.closeBottomFragment(this);
		}
	}

	/**
	 * Empty in this class; a subclass can override it to react to selection state changes.
	 */
	public void onSelectionStateChanged(int state, boolean isUseNewList) {

	}

	@Override
	public void onTransformChanged() {
		

	}
	/**
	 * Shows or hides the track button according to APPConfiguration; nothing happens while the
	 * view field is null. onResume_try calls this each time.
	 */
	public void initMainTrackButton(){
		if (track_main_activity != null) {
			if(APPConfiguration.MainPager.isShowTrackButton){
				track_main_activity.setVisibility(View.VISIBLE);
			}else{
				track_main_activity.setVisibility(View.GONE);
			}
		}
		
	}
	/**
	 * The requested visibility applies only while the track button is enabled in configuration;
	 * otherwise the button keeps what initMainTrackButton set.
	 */
	public void setMainTrackNutton(int visibility) {
		if (track_main_activity != null) {
			if(APPConfiguration.MainPager.isShowTrackButton){
				track_main_activity.setVisibility(visibility);
			}
		}
	}
	
	/**
	 * 关闭轨迹服务
	 */
	protected void closeTrackService() {
		// Called from onCreate_try, so a track service from an earlier run stops when the screen
		// starts.
		if (cn.dradavo.mapzone.util.Utils.isServiceRunning(this, TrackService.class.getName())) {
			final Intent intentLocation = new Intent(this, TrackService.class);
			stopService(intentLocation);
		}
	}
	
    /**
     * @Title: getHomeScreenHelper
     * @Description: 返回HomeScreenHelper对象
     * @return
     * HomeScreenHelper
     */
    public HomeScreenHelper getHomeScreenHelper() {
        return this.homeScreenHelper;
    }

	public void refreshTopViewProductInformation() {
		runOnUiThread(new MzRunnable(this) {
			@Override
			public void run_try(Context context) throws Exception {
			}
		});
	}

	/**
	 * Forwards to the bound service. Before the connection completes, or after it drops, the
	 * callback is not registered.
	 */
	public void registerGPSChangeListen(MzLocationCallBack callBack) {
		if (mBoundService != null) {
			mBoundService.registerGPSChangeListen(callBack);
		}
	}

	/**
	 * 数据下载，依次选择可用的数据传输方式
	 */
	private void downloadData() {
		// Tries the transfer helpers in order: getDataTransmission, then DataTransmission_new,
		// then the Nineteen helper, which is used without a null check.
		if (MapzoneApplication.getInstance().getDataTransmission() != null) {
			MapzoneApplication.getInstance().getDataTransmission().downloadData(this);
		} else {
			DataTransmission_new dataTransmission_new = MapzoneApplication.getInstance().getDataTransmission_new();
			if (dataTransmission_new != null) {
				dataTransmission_new.downloadData(this);
			} else {
				MapzoneApplication.getInstance().getDataTransmissionNineteen().downloadData(this);
			}
		}
	}

	/**
	 * 数据上传，依次选择可用的数据传输方式
	 */
	private void uploadData() {
		// Same order as downloadData. The first helper gets the data file's parent folder; the
		// others get its absolute path. For example, /a/b/p.zdb gives /a/b to the first. The last
		// also receives the programme file next to the zdb path, or null when that file is
		// missing.
		DataTransmission_new dataTransmission_new = MapzoneApplication.getInstance().getDataTransmission_new();
		if (MapzoneApplication.getInstance().getDataTransmission() != null) {
			MapzoneApplication.getInstance().getDataTransmission()
					.uploadData(new File(DataManager.getInstance().getDataPath()).getParent(), this);
		} else if (dataTransmission_new != null) {
			dataTransmission_new.uploadData(
					new File(DataManager.getInstance().getDataPath()).getAbsolutePath(), this);
		} else {
			File programmeFile = new File(new File(MapzoneConfig.getInstance().getDataZdbPath()).getParent()
					+ "/" + ExDataServiceDefine.PROGRAMME_FILE);
			ProgrammeFileBean programmeFileBean = programmeFile.exists()
					? FileUtils.readProgrammeFile(programmeFile) : null;
			MapzoneApplication.getInstance().getDataTransmissionNineteen()
					.uploadData(new File(DataManager.getInstance().getDataPath()).getAbsolutePath(),
							this, programmeFileBean);
		}
	}

	@Override
	public boolean locateFeature(String tabeleName, String primaryKey) {
		return false;
	}

	@Override
	public boolean locateAndSelFeature(String tabeleName, String primaryKey) {
		// 根据图层的表名和数据主键进行定位选中
		setActionInfo("图层定位");
		// Uses the application's main map control and zooms before checking the layer. A missing
		// or hidden layer returns false, with a toast only when isShowMessage is set. Outside the
		// visible range, the scale becomes the mean of the layer's limits when it is non-zero and
		// below the current scale. For example, limits 0 and 50000 give 25000, applied at 100000
		// but not at 10000. The layer is then selected and the home page shown.
		MapControl mapControl = MapzoneApplication.getInstance()
				.getMainMapControl();
		
		mapControl.getGeoMap().zoomTo(tabeleName, primaryKey);

		// 选中目标要素
		ILayer curLayer = mapControl.getGeoMap().getFeatureLayerByTableName(
				tabeleName);
		if (curLayer == null) {
			if (isShowMessage) {
				Toast.makeText(getApplicationContext(),
						"定位失败！根据图层名" + tabeleName + " 没有获取到图层", Toast.LENGTH_LONG)
						.show();
			}
			return false;
		}

		if (!curLayer.getLayerVisible()) {
			if (isShowMessage) {
				Toast.makeText(getApplicationContext(), "该图层为关闭状态，请打开图层。",
						Toast.LENGTH_LONG).show();
			}
			return false;
		}
		FeatureLayer layer = (FeatureLayer) curLayer;

		if (!layer.getLayerVisibleByMVTForm(mapControl.getMapTransform())) {
			// 如果当前比例尺不在当前图层可视范围内，修改比例尺
			mapScale = mapControl.getMapScale();

			// 获取可视范围值的平均值作为当前的比例尺
			double scale = (layer.getMaxVisibleScale() + layer
					.getMinVisibleScale()) / 2;

			if (scale != 0 && scale < mapScale) {
				mapControl.getGeoMap().setMapScale(scale);
			}
		}

		mapControl.getGeoMap().clearSelections();
		layer.select(primaryKey);

		// 刷新页面
		mapControl.getGeoMap().refreshAsync();
		MapzoneApplication.getInstance().returnHomePage();// 回到地图首页
		return true;
	}
	@Override
	public boolean locateAndSelFeature(
			final ArrayList<DataRow> selectDataRows, final int locationIndex,
			final LoadTask.QueryBean queryBean) {
		return false;
	}

	public void showSelectBar() {
	}
    
	@Override
	public double getFeatureAreaInm2(String tableName, String pk) {
		return 0;
	}
	
	@Override
	public ArrayList<UniFeatures> getSelectedFeatures() {
		return null;
	}
	

}

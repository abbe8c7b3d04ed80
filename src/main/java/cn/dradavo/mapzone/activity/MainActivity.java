/*
 * Runs the main map screen. It builds the toolbar buttons and the right-hand and bottom panels,
 * swaps them as the map state changes, and keeps the coordinate header, scale bar and compass in
 * step with location and map-transform updates. onCreate_try sets up resources, sensors, buttons,
 * the coordinate view and the GPS and network listeners in a fixed order, and then checks the
 * persisted track flags. Those flags may lead it to close a track from an earlier day or to ask
 * whether to resume one. The config singleton's keys (TRACKISOPEN, the track start stamps and the
 * photo-wall keys) carry track and photo-wall state from one run to the next.
 */
package cn.dradavo.mapzone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.QueryData;
import cn.dradavo.mapzone.bean.TextIconButtonBean;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.command.UniBottomFragmentManager;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.fragment.FuzzySearchFragment;
import cn.dradavo.mapzone.fragment.FuzzySearchFragment2;
import cn.dradavo.mapzone.fragment.MeasureFragment;
import cn.dradavo.mapzone.fragment.PhotoWallFragment2;
import cn.dradavo.mapzone.fragment.QueryItemFragment;
import cn.dradavo.mapzone.fragment.RollingShutterFragment;
import cn.dradavo.mapzone.fragment.SelectToolFragment;
import cn.dradavo.mapzone.gpsstatus.GpsStatusProxy;
import cn.dradavo.mapzone.listen.MapSelectListen;
import cn.dradavo.mapzone.service.LocationService;
import cn.dradavo.mapzone.service.TrackService;
import cn.dradavo.mapzone.view.CompassViewSmall;
import cn.dradavo.mapzone.view.CompassWindow;
import cn.dradavo.mapzone.view.CoordinateTopView;
import cn.dradavo.mapzone.view.DebugView;
import cn.dradavo.mapzone.view.NavigationAndTrackPopupWindow;
import cn.dradavo.mapzone.view.ShortcutLayerManagerPopupWindow;
import cn.dradavo.mapzone.wiget.ImageTextView;
import cn.dradavo.mapzone.wiget.ScaleView;
import cn.dradavo.mapzone.wiget.SelectLayerButton;
import cn.dradavo.mapzone.wiget.localtile.TileLayerBean;
import cn.dradavo.mapzone.wiget.localtile.TileLayerHelper;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.utils.Utils;
import com.draderio.mapzone.widget.query.LoadTask;
import com.velreria.NetWorkUtils;
import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.listen.MzDialogOnClickListener;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackBean;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackDataBase;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackPoint;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.GPSLocationView;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;

/**
 * 程序主界面
 */
public class MainActivity extends BaseMainActivity {
    // 检测定位权限
    private final int CODE_LOCATION_PERMISSION = 1;
    /**
     * These are static, so the zoom buttons are shared by every instance of the class;
     * initMenuButton reassigns both each time it runs.
     */
    public static View btnZoomIn;
    public static View btnZoomOut;
    /**
     * initMenuButton looks these up once, and the show*Bar methods then toggle them as the map
     * state changes; showCreateBar and the other bars assume they are non-null.
     */
    protected View btnDelete;
    protected View btnCreate;
    protected View btnEditLayer;
    // 比例尺控件
    private ScaleView scaleView;
    // 地图控件
    public MapControl mapControl;
    // 定义指南针指针
    private CompassViewSmall mPointer;
    // 定义视图页的项目名
    private TextView open_project_name;
    // 定义一个指南针窗口
    private CompassWindow compasswindow;

    /**
     * This popup is created in onCreate_try before the track-resume checks run, because their
     * dialog callbacks read getIsTrack and call show on it.
     */
    private NavigationAndTrackPopupWindow navigationAndTrackPopupWindow;
    /**
     * This field is non-null only while the shortcut-layer popup is open: openFutureManager sets
     * it and its dismiss listener clears it, so onResume refreshes only a popup that is currently
     * showing.
     */
    public ShortcutLayerManagerPopupWindow shortcutLayerManagerPopupWindow;

    /**
     * The tag on this button holds the point-query switch as the string "开" or "关". pointQuery
     * flips it, and the create button reads it. The field stays null if the layout has no such
     * view.
     */
    private ImageButton querybypoint_main;

    private long startTime = 0;

    /**
     * Each track dialog button stores its DialogInterface here before acting, which lets later
     * code reach the dialog that was clicked.
     */
    public DialogInterface dialogInterface;

    public String CHECK_UPDATE_TIME = "CHECK_UPDATE_TIME";

    public GpsStatusProxy proxy;

    /**
     * resetLastTimeCardTrack sets this to true when the track pattern is 1, and
     * startTrackCardsService sends it to TrackService as the "isContinue" extra.
     */
    public boolean isContinue = false;// 是否继续记录轨迹，默认是false 不续记
    public boolean isOverdueEndIng = false;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        // The layout must be inflated before any of the init methods below, since every one of
        // them uses findViewById.
        setContentView(R.layout.activity_main_layout);
        MZLog.MZStabilityLog("MainActivity，MainActivity界面入口");
        setActionInfo("MainActivity程序主界面初始化");

        // This step must come before initServices, which hides mPointer when there is no
        // orientation sensor; mPointer is assigned only here.
        initResources();// 系统资源导入

        initServices();// 初始化系统服务

        // This also creates uniBottomFragmentManager and then calls showSelectBar, so the bottom
        // fragment manager exists before any state change tries to use it.
        initMenuButton();// 初始化主界面按钮

        initCoordinateSetting();// 初始化坐标

        initMessageDialog();// 初始化信件弹窗
        // The observer and receiver registered here are removed in onDestroy_try.
        registerGPSAndNorkChangedListener();

        navigationAndTrackPopupWindow = new NavigationAndTrackPopupWindow(this);

        // resetLastTimeTrack runs before resetLastTimeCardTrack. Each one reads its own pattern
        // key, so both can show a dialog in the same start-up.
        resetLastTimeTrack(); // 处理轨迹逻辑（断开点逻辑）

        resetLastTimeCardTrack(); // 处理轨迹卡片逻辑（断开点逻辑）

        // 需要授权
        if (APPConfiguration.projectFunction.isVerifyAuthorization) {
            // Authorization is checked last, only when the project configuration asks for it.
            verifyAuthorization(context);
        }
    }

    @Override
    public ArrayList<TileLayerBean> getAllUserTileLayer(TileLayerHelper tileLayerHelper, CoordinateSystem coordinateSystem) {
        return super.getAllUserTileLayer(tileLayerHelper, coordinateSystem);
    }

    @Override
    protected boolean keycodeBack() {
        // Index 0 of the application stack is taken as the top entry. An open compass window is
        // hidden there and the back press is consumed, so the activity stays open.
        Object stack = appLication.getStack(0);
        if (stack instanceof CompassWindow) {
            ((CompassWindow) stack).setVisibility(View.GONE);
            return true;
        }
        return super.keycodeBack();
    }

    @Override
    protected MapControl initMapControl() {
        // The map view is looked up from the inflated layout. The same instance is stored in the
        // field and returned, so mapControl and getMapControl stay in step.
        mapControl = findViewById(R.id.localOSMMapView);
        return mapControl;
    }

    public void updateScale() {
        // getScaleView is called for its side effect, which finds the scale view and wires its
        // click the first time, so scaleView is non-null before changeScale uses it.
        getScaleView();
        scaleView.changeScale(mapControl.getMapScale(), mapControl.getGeoMap().getMapLevel());
    }
    /**
     * 初始化主界面所有按钮以及快捷按钮的点击监听事件
     */
    private void initMenuButton() {
        // 底部放在唯一的fragment里,定位统一管理
        uniBottomFragmentManager = new UniBottomFragmentManager(R.id.main_bottom_uni_tool_fragment);
        // The rolling shutter gets its own manager and container, separate from the unified bottom
        // fragment, so showing it leaves the bottom panel alone.
        RollingShutterFragmentManager = new UniBottomFragmentManager(R.id.main_rollingshutter_fragment);
        int[] array = {
                R.id.main_to_location,//定位按钮
                R.id.kuaijietuceng,//快捷图层
                R.id.create_feature_main_activity,//创建要素

                R.id.zoom_in_main_activity,//放大
                R.id.zoom_out_main_activity,//缩小

                R.id.btn_delete_main_activity,//删除
                R.id.fuzzy_search_bt,//模糊查询

                R.id.track_main_activity,//轨迹绘制

                R.id.import_wurenji
        };// 找出所有的按钮组件的布局

        // Each id in the array gets the same listener, and mapControlButtonListener tells the
        // buttons apart by view id.
        findViewAndSetListen(mapControlButtonListener, array);// 批量设置点击事件

        btnDelete = findViewById(R.id.btn_delete_main_activity);
        btnCreate = findViewById(R.id.create_feature_main_activity);
        btnEditLayer = findViewById(R.id.editlayer_detail_layout);

        track_main_activity = findViewById(R.id.track_main_activity);

        btnZoomIn = findViewById(R.id.zoom_in_main_activity);
        btnZoomOut = findViewById(R.id.zoom_out_main_activity);

        // If the point-query view is absent, setOnClickListener throws, the empty catch swallows
        // the exception, and querybypoint_main stays null; later code checks for null before using
        // it.
        try {
            querybypoint_main = findViewById(R.id.querybypoint_main);
            querybypoint_main.setOnClickListener(mapControlButtonListener);
        } catch (Exception e) {
        }

        // 控制显示
        if (APPConfiguration.MainPager.isShowDeleteButton) {
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            btnDelete.setVisibility(View.INVISIBLE);
        }
        if (APPConfiguration.MainPager.isShowCreateButton) {
            btnCreate.setVisibility(View.VISIBLE);
        } else {
            btnCreate.setVisibility(View.INVISIBLE);
        }
        if (APPConfiguration.MainPager.isShowTrackButton) {
            track_main_activity.setVisibility(View.VISIBLE);
        } else {
            track_main_activity.setVisibility(View.INVISIBLE);
        }
        // showSelectBar runs right after the checks above and sets the delete and create buttons
        // again, to VISIBLE or GONE. Their INVISIBLE state above therefore never lasts, and only
        // the track button keeps the visibility set here.
        showSelectBar();
    }

    /**
     * 显示绘制按钮<br/>
     * <ul>
     * <li>"便捷条"底部上移</li>
     * <li>右边按钮隐藏</li>
     * <li>
     * 显示"便捷条"（撤销、重做、移除、完成等按钮）
     * <ul/>
     */
    public void showCreateBar() {
        // The editing row replaces the delete button while a feature is being created.
        btnEditLayer.setVisibility(View.VISIBLE);

        btnDelete.setVisibility(View.INVISIBLE);

        // A new SelectLayerButton is built on every call. It checks the default layer, opens
        // creation, and gets the views returned by showEditBar as its create buttons.
        SelectLayerButton selectLayerButton = new SelectLayerButton(this, mainPageStateBiz);
        selectLayerButton.checkDefaultLayerAndOpenCreate();
        selectLayerButton.setCreateButtons(showEditBar());
        selectLayerButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSelectBar() {
        // The base class runs first, and the select-mode buttons are then set from configuration,
        // this time with GONE rather than INVISIBLE when a button is disabled.
        super.showSelectBar();
        btnEditLayer.setVisibility(View.GONE);
        if (APPConfiguration.MainPager.isShowCreateButton) {
            btnCreate.setVisibility(View.VISIBLE);
        } else {
            btnCreate.setVisibility(View.GONE);
        }
        if (APPConfiguration.MainPager.isShowDeleteButton) {
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            btnDelete.setVisibility(View.GONE);
        }
        // Editing is turned on here and turned off in onStop_try.
        mapControl.setInEditing(true);
        // The right bar lists up to three actions, each included only if its MainPager flag is
        // set. With all three flags off, setRightBar gets an empty list.
        ArrayList<TextIconButtonBean> list = new ArrayList<>();
        if (APPConfiguration.MainPager.isShowSelectActionRegion) {
            list.add(new TextIconButtonBean("框选", R.drawable.ic_select_frame));
        }
        if (APPConfiguration.MainPager.isShowSelectActionAdd) {
            list.add(new TextIconButtonBean("追加", R.drawable.ic_sketch_selectadd));
        }
        if (APPConfiguration.MainPager.isShowSelectActionClear) {
            list.add(new TextIconButtonBean("清空", R.drawable.ic_select_clear));
        }
        // A new MapSelectListen replaces the old one on every call, and the views that setRightBar
        // returns are handed to it so it can drive those same buttons.
        mapSelectListen = new MapSelectListen(this);
        HashMap<String, ImageTextView> hashMap = setRightBar(list, mapSelectListen.getOnClickListener());

        mapSelectListen.setTools(hashMap);

        // The cast requires getMapSelectedObjects to return an ArrayList; any other List type
        // throws ClassCastException here.
        ArrayList<MapSelectedObject> selectedObjects = (ArrayList<MapSelectedObject>) mapControl.getGeoMap().getMapSelectedObjects();

        // Whether the bottom tools show depends on the current selection. When they do, the
        // select-tool fragment is installed and its buttons are updated for that selection;
        // otherwise any bottom fragment is closed.
        if (isShowBottomTools(selectedObjects)) {// 如果满足显示下方的字段的要求，则显示下方的字段
            // 绘制底部弹出框
            SelectToolFragment bottomDraggableFragment = getSelectToolFragment();
            uniBottomFragmentManager.setUniBottomFragment(bottomDraggableFragment, this);
            bottomDraggableFragment.updateButtonState(selectedObjects);
        } else {
            uniBottomFragmentManager.closeBottomFragment(this);
        }
    }


    private void showRollingShutter() {
        // 绘制底部弹出框
        RollingShutterFragment bottomDraggableFragment = new RollingShutterFragment();

        // A new RollingShutterFragment is created on each call and placed in the rolling-shutter
        // container.
        RollingShutterFragmentManager.setUniBottomFragment(bottomDraggableFragment, this);
    }




    /**
     * 切换到测量状态,隐藏底部编辑工具栏和右侧工具栏
     */
    public void showMeasureBar() {
        btnEditLayer.setVisibility(View.GONE);
        btnCreate.setVisibility(View.GONE);
        btnDelete.setVisibility(View.GONE);

        // The right tool bar is hidden here, and nothing in this method shows it again.
        findViewById(R.id.right_tool_bar_main_activity).setVisibility(View.GONE);
        MeasureFragment bottomDraggableFragment = new MeasureFragment();

        uniBottomFragmentManager.setUniBottomFragment(bottomDraggableFragment, this);
    }

    /**
     * 弹出快速图层框
     */
    protected void openFutureManager() {
        setActionInfo("点击快捷图层");
        // A new popup is built on every click, bound to the current map control.
        shortcutLayerManagerPopupWindow = new ShortcutLayerManagerPopupWindow(MainActivity.this, mapControl);
        shortcutLayerManagerPopupWindow.showShortcutLayerPop();// 显示框框
        // Clearing the field on dismiss stops onResume from refreshing a popup that is no longer
        // shown.
        shortcutLayerManagerPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shortcutLayerManagerPopupWindow = null;
            }
        });
    }

    /**
     * 监听主界面按钮点击事件
     */
    private MzOnClickListener mapControlButtonListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) {
            // Dispatch happens by view id. Each branch records an action string through
            // setActionInfo before acting, except the shortcut-layer, delete and point-query
            // branches, which do it inside their own methods or not at all.
            int id = view.getId();
            if (id == R.id.main_to_location) {// 返回定位点（初始地图）
                setActionInfo("GNSS开启");
                // The view is recentred on the last known location held by the base class.
                homeScreenHelper.loction(location);
            } else if (id == R.id.kuaijietuceng) {// 快捷图层管理

                openFutureManager();

            } else if (id == R.id.zoom_out_main_activity) {// 缩小
                setActionInfo("点击缩小");
                mapControl.ZoomOut();

            } else if (id == R.id.zoom_in_main_activity) {// 放大
                setActionInfo("点击放大");
                mapControl.ZoomIn();
            } else if (id == R.id.create_feature_main_activity) {// 创建
                // Creation is refused while point query is on. The tag must be a String, because
                // it is cast before the comparison.
                if (querybypoint_main != null && ((String) querybypoint_main.getTag()).equalsIgnoreCase("开")) {
                    Toast.makeText(MainActivity.this, "请先关闭点查功能", Toast.LENGTH_LONG).show();
                    return;
                }
                setActionInfo("点击创建图层");
                // The create bar is not shown directly here; a change to MAP_STATE_CREATE is
                // requested instead.
                mainPageStateBiz.setState(MainPageStateBiz.MAP_STATE_CREATE);

            } else if (id == R.id.btn_delete_main_activity) {// 删除要素

                showDeleteBar();

            } else if (id == R.id.fuzzy_search_bt) {// 模糊查询
                // Fuzzy search needs loaded data and a configured table; each missing condition
                // shows its own message.
                if (DataManager.getInstance().isLoadData()) {// 加载了数据
                    if (!TextUtils.isEmpty(DataManager.getInstance().getProperties().getFuzzySearchTable())) {
                        setActionInfo("点击模糊查询的表");
                        // In landscape the first search fragment goes into the right-hand
                        // container, and in portrait the second goes into the bottom container.
                        int orientation = Utils.getAppScreenOrientation();
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            FuzzySearchFragment fuzzySearchFragment = new FuzzySearchFragment();
                            getSupportFragmentManager().beginTransaction().replace(R.id.main_rigjt_fuzzy_search_fl, fuzzySearchFragment).commit();
                        } else {
                            FuzzySearchFragment2 fuzzySearchFragment2 = new FuzzySearchFragment2();
                            getSupportFragmentManager().beginTransaction().replace(R.id.main_rigjt_fuzzy_search_fl_bottom, fuzzySearchFragment2).commit();
                        }

                    } else {// 没有设置模糊查询的表
                        AlertDialogs.getInstance().showCustomViewDialog(MainActivity.this, "请到高级配置文件中配置可以模糊查询的表");
                    }
                } else {
                    Toast.makeText(MainActivity.this, "没有加载数据", Toast.LENGTH_SHORT).show();
                }
            } else if (id == R.id.track_main_activity) {// 轨迹记录
                // 判断GPS定位是否打开
                if (!gpsIsOpen(MainActivity.this.context)) {
                    // Recording refuses to start while GPS is off, so the confirm dialog never
                    // appears without a location source.
                    AlertDialogs.getInstance().showCustomViewDialog(MainActivity.this.context, "未开启定位，请打开GNSS。");
                    return;
                }

                // 判断轨迹是否已经在记录
                if (!navigationAndTrackPopupWindow.getIsTrack()) {
                    // The callback only acts for the confirm button; any other button just closes
                    // the dialog. On confirm, tracking is switched on in the popup, the popup is
                    // shown if hidden, and the main track button is set to 4.
                    AlertDialogs.DialogOnClickListener ol = new AlertDialogs.DialogOnClickListener() {
                        @Override
                        public void onClickListener_try(View v, Dialog alertDialog) {
                            if (v.getId() == R.id.dialog_sure) {
                                setActionInfo("开始记录轨迹");
                                navigationAndTrackPopupWindow.setIsTrack(true);// 开启轨迹服务
                                if (!navigationAndTrackPopupWindow.isShowing()) {
                                    navigationAndTrackPopupWindow.show();
                                }
                                setMainTrackNutton(4);
                            }
                            alertDialog.dismiss();
                        }
                    };
                    AlertDialogs.getInstance().showCustomViewDialog(MainActivity.this.context, MapzoneConfig.getInstance().getAppName(), "是否开始记录轨迹？", false, ol);
                } else {
                    AlertDialogs.getInstance().showCustomViewDialog(MainActivity.this.context, "已经在记录轨迹");
                }
            } else if (id == R.id.querybypoint_main) {
                pointQuery();
            }
        }
    };

    /**
     * 点查开关
     */
    protected void pointQuery() {
        setActionInfo("点击点查开关");
        // The tag string decides the direction of the toggle, so it must be either "开" or "关".
        if (((String) querybypoint_main.getTag()).equalsIgnoreCase("开")) {
            stopIdengity();
            querybypoint_main.setImageDrawable(getResources().getDrawable(R.drawable.ic_dianchakaiguan_guan));
            querybypoint_main.setTag("关");
            // Turning point query off stops identify, sets the icon and tag to off, and then calls
            // onSelectionChanged, so the panels match the current selection again.
            onSelectionChanged();
        } else {
            // Turning it on starts identify against the coordinate header view and closes the
            // bottom fragment, so no tool panel covers the query results.
            initIdentify(coordinateTopView);// 初始化查询条件
            querybypoint_main.setImageDrawable(getResources().getDrawable(R.drawable.ic_dianchakaiguan_kai));
            querybypoint_main.setTag("开");
            // 关闭底部图层
            uniBottomFragmentManager.closeBottomFragment(this);
        }
    }


    public void setQueryPointVisible(int visibility) {
        // A null check protects against a layout without the point-query button, which is the case
        // where initMenuButton leaves the field null.
        if (querybypoint_main != null) {
            querybypoint_main.setVisibility(visibility);
        }
    }

    public int getQueryPointVisible() {
        if (querybypoint_main != null) {
            return querybypoint_main.getVisibility();
        }
        return 0;
    }



    @Override
    public MapControl getMapControl() {
        return mapControl;
    }



    public void showQueryDataBar(QueryData queryData) {
        // The query result fragment is shown in the unified bottom container first, and then the
        // map state changes to MAP_STATE_QUERY_LOCATION.
        QueryItemFragment f = QueryItemFragment.newInstance(0, this, queryData);
        uniBottomFragmentManager.setUniBottomFragment(f, this);
        mainPageStateBiz.setState(MainPageStateBiz.MAP_STATE_QUERY_LOCATION);
    }

    @Override
    public boolean locateAndSelFeature(ArrayList<DataRow> objectList, int position, LoadTask.QueryBean queryBean) {
        // The row at the given position decides which feature is located by table name and id. The
        // bottom bar opens only when that lookup succeeds, and it gets the whole list and the
        // position.
        DataRow dataRow = objectList.get(position);
        boolean locateAndSelFeatureFlag = locateAndSelFeature(dataRow.getTableName(), dataRow.getId());
        if (locateAndSelFeatureFlag) {
            QueryData queryData = new QueryData(objectList, position, queryBean);
            showQueryDataBar(queryData);
        }
        return false;
    }

    @Override
    public void locationChanged(Location location) {
        super.locationChanged(location);
        // Each of these location callbacks lets the base class handle it first and then passes the
        // same event to the coordinate header.
        coordinateTopView.locationChanged(location);
    }

    @Override
    public void onProviderEnabled(String provider) {
        super.onProviderEnabled(provider);
        coordinateTopView.onProviderEnabled(provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        super.onProviderDisabled(provider);
        coordinateTopView.onProviderDisabled(provider);
    }

    @Override
    public void gpsStatusChanged(int event, int SatelliteNum) {
        // 开启网络定位且网络已连接时，忽略卫星数为0的更新
        if (MapzoneConfig.getInstance().getBoolean("startlocationbynetwork")) {
            if (NetWorkUtils.isNetworkConnected(this)) {
                if (SatelliteNum != 0) {
                    coordinateTopView.gpsStatusChanged(event, SatelliteNum);
                }
            } else {
                // Without a network connection every update is passed on, including a satellite
                // count of 0. The same holds whenever network location is off.
                coordinateTopView.gpsStatusChanged(event, SatelliteNum);
            }
        } else {
            coordinateTopView.gpsStatusChanged(event, SatelliteNum);
        }
    }

    @Override
    protected void onDestroy_try() throws Exception {
        super.onDestroy_try();
        // The receiver is unregistered only when it is non-null. The content observer is
        // unregistered and mainPageStateBiz is taken off EventBus every time.
        if (connectionReceiver != null) { // 如果 connectionReceiver 非空
            unregisterReceiver(connectionReceiver); // 撤销注册
        }
        getContentResolver().unregisterContentObserver(mGpsMonitor);
        // 解除注册
        EventBus.getDefault().unregister(mainPageStateBiz);
    }

    @Override
    protected void onStop_try() throws Exception {
        super.onStop_try();
        // Editing is switched off when the activity stops; it is switched on again by
        // showSelectBar.
        mapControl.setInEditing(false);
    }

    @Override

    public void onTransformChanged() {
        // A project opens on a worker thread (HomeScreenHelper.loadData), whose transform change
        // reaches here: the views below are touched on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The method posts itself to the UI thread and returns, so the work below runs exactly
            // once, on the main thread.
            runOnUiThread(new MzRunnable(this) {
                @Override
                public void run_try(Context context) {
                    onTransformChanged();
                }
            });
            return;
        }
        // The base class runs first, and then the scale bar, coordinate header and project name
        // label are refreshed for the new transform.
        super.onTransformChanged();
        updateScale();
        coordinateTopView.onTransformChanged();
        // 还原显示
        open_project_name.setText(MapzoneConfig.getInstance().getDataName());
        // Scale-driven opening and closing applies only when the photo-wall type is "ALL" and the
        // wall was left open.
        if (MapzoneConfig.getInstance().getString("PHOTOWALLTYPE", "").equalsIgnoreCase("ALL")) {
            if (MapzoneConfig.getInstance().getBoolean("PHOTOWALLISOPEN", false)) {

                // The config value must parse as an integer, or parseInt throws
                // NumberFormatException. With the default 50000, a scale of 80000 closes the wall
                // and a scale of 20000 opens it.
                if ((int) MapzoneApplication.getInstance().getMainMapControl().getMapTransform().getMapScale() > Integer.parseInt(MapzoneConfig.getInstance().getString("照片墙显示比例", "50000"))) {

                    // When the wall closes because of the scale, both open flags are kept true, so
                    // it can open again once the scale drops back under the threshold.
                    if (photoWallFragment2 != null) {
                        photoWallFragment2.closeFg();
                        MapzoneConfig.getInstance().putBoolean("PHOTOWALLISOPEN", true);
                        MapzoneConfig.getInstance().putBoolean("photolayer_is_open", true);
                    }
                    photoWallFragment2 = null;
                } else {
                    // At a scale exactly equal to the threshold this branch still runs.
                    // openPhotoWall then needs a scale strictly below the threshold, so at that
                    // exact scale no fragment is created.
                    if (photoWallFragment2 == null) {
                        openPhotoWall();

                    }

                }

            }
        }

    }


    public void initCoordinateSetting() {
        // The view is looked up only once; later calls keep the same instance.
        if (coordinateTopView == null) {
            coordinateTopView = (CoordinateTopView) findViewById(R.id.coordinate_top_view_main_activity);
        }
    }

    @Override
    protected void onResume_try() throws Exception {
        super.onResume_try();

        // On each resume the coordinate header is resumed, the debug view is initialized again,
        // and an open shortcut-layer popup is refreshed.
        coordinateTopView.onResume();
        DebugView debugView = (DebugView) findViewById(R.id.debugview);
        debugView.initDebugView();
        if (shortcutLayerManagerPopupWindow != null) {
            shortcutLayerManagerPopupWindow.refresh();
        }

        // The point-query button is made visible only when both query URLs are configured. Nothing
        // here hides it when they are empty.
        String pointUrl = APPConfiguration.ProjectConfig.interfaceForQueryPoint;
        String detailUrl = APPConfiguration.ProjectConfig.interfaceForQueryGetDataDetails;
        if (!TextUtils.isEmpty(pointUrl) && !TextUtils.isEmpty(detailUrl)) {
            setQueryPointVisible(View.VISIBLE);
        }

    }

    public void resetLastTimeCardTrack() {
        // The pattern defaults to 3 when unset. Only pattern 1 has a case, so any other value does
        // nothing.
        int trackDepict = MapzoneConfig.getInstance().getIntValue("track_pattern", 3);//轨迹配置
        MZLog.MZStabilityLog("巡护状态获取："+trackDepict);

        int TrackState = trackDepict;

        switch (TrackState) {
            case 1:
                // isContinue is set before the date check, so it stays true even when the method
                // returns early for a stale track.
                isContinue = true;
                // 获取上次轨迹创建点时的系统时期、日期的String
                String trackCreateTime_started = MapzoneConfig.getInstance().getString("TRACKCREATETIMECARD", "");
                // 日期String数据的格式为：yyyyMMddHHmmss
                if (trackCreateTime_started.length() == 14) {
                    // 当前时间和上次时间不是同一天
                    boolean flag = !trackCreateTime_started.substring(0, 8).
                            equals(new SimpleDateFormat("yyyyMMdd").format(Long.valueOf(new Date().getTime())));
                    // A stamp whose first eight characters, the yyyyMMdd part, differ from today's
                    // date counts as a stale track. The overdue dialog then replaces the resume
                    // prompt, and the method returns. A stamp that is not 14 characters long skips
                    // this check.
                    if (flag) {
                        showOverdueTrackCloseWindows(false);
                        return;
                    }
                }
                // With no open track recorded, nothing is asked.
                if (!MapzoneConfig.getInstance().getBoolean("TRACKISOPEN", false)) {
                    break;
                }
                // Both buttons defer their work the same way: a background thread sleeps 200 ms
                // and then posts the follow-up to the UI thread. The cast in each handler requires
                // context to be a MainActivity.
                AlertDialogs.getInstance().showBaseDialog(context,
                        getString(R.string.app_name),
                        "程序上次关闭时有未结束的轨迹，是否继续记录轨迹？",
                        "继续", new MzDialogOnClickListener(context) {
                            @Override
                            public void onClick_try(DialogInterface dialog, int which) throws Exception {
                                ((MainActivity) MainActivity.this.context).dialogInterface = dialog;
                                new Thread(new MzRunnable(MainActivity.this.context) {
                                    @Override
                                    public void run_try(Context context) throws InterruptedException {
                                        Thread.sleep(200);
                                        runOnUiThread(new MzRunnable(MainActivity.this) {

                                            @Override
                                            public void run_try(Context context) {
                                                reopenLastTrackRecordCard();
                                            }
                                        });
                                    }

                                }).start();
                            }
                        }, "结束", new MzDialogOnClickListener(context) {
                            @Override
                            public void onClick_try(DialogInterface dialog, int which) throws Exception {
                                ((MainActivity) MainActivity.this.context).dialogInterface = dialog;

                                // The end branch mirrors the continue branch, but its follow-up
                                // calls afterTrackCloseCard instead of reopenLastTrackRecordCard.
                                new Thread(new MzRunnable(MainActivity.this.context) {
                                    @Override
                                    public void run_try(Context context) throws InterruptedException {
                                        Thread.sleep(200);
                                        runOnUiThread(new MzRunnable(MainActivity.this) {

                                            @Override
                                            public void run_try(Context context) {
                                                afterTrackCloseCard();
                                            }
                                        });
                                    }

                                }).start();

                            }
                        }, false);
                break;
        }
    }

    /**
     * 主要是处理轨迹逻辑（断开点逻辑）
     */
    private void resetLastTimeTrack() {
        // 默认0
        int trackSettingState = Integer.valueOf(MapzoneConfig.getInstance().getIntValue(
                "track_setting_pattern",
                0));
        // The mode defaults to 0 when unset. Only mode 0 has a case, so any other value skips both
        // the stale-track closing and the resume prompt.
        MZLog.MZStabilityLog("resetLastTimeTrack:" + trackSettingState);
        switch (trackSettingState) {
            case 0:// 续记

                // This flag is read once and used twice: first to close a track from a previous
                // day, then to decide whether the prompt is shown.
                boolean trackIsOpen_getFromLastTime = MapzoneConfig.getInstance().getBoolean("TRACKISOPEN", false);

                if (trackIsOpen_getFromLastTime) {
                    // The stamp is expected as 14 digits in yyyyMMddHHmmss form. Any other length
                    // skips the previous-day check and goes straight to the prompt.
                    String strTrackCreateTime_getFromLastTime = MapzoneConfig.getInstance().getString("TRACKCREATETIME", "");
                    Log.e("resetLastTimeTrack", "trackcreatetime: " + strTrackCreateTime_getFromLastTime);
                    // 如果保存的时间格式正确
                    if (strTrackCreateTime_getFromLastTime.length() == 14) {

                        // Without a track database the previous-day check is skipped, and the
                        // prompt below is still shown.
                        TrackDataBase trackDataBase = TrackManager.getInstance().trackDataBase;
                        if (trackDataBase != null) {
                            // 上次保存的日期
                            String substringStartTime = strTrackCreateTime_getFromLastTime.substring(0, 8);
                            Log.e("resetLastTimeTrack", "substring: " + substringStartTime);
                            // Only the first eight characters, the date, are compared, so a track
                            // started at any time on an earlier day counts as a previous-day
                            // track.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                            // 获取当前的系统时间、日期
                            String currentString = simpleDateFormat.format(Long.valueOf(new Date().getTime()));
                            if (currentString.length() == 14) {
                                // 当前的日期
                                String substringCurrent = currentString.substring(0, 8);
                                Log.e("resetLastTimeTrack", "substringCurrent: " + substringCurrent);
                                // Matching dates fall through to the prompt, so only a track from
                                // the same day is offered for resuming.
                                if (!substringStartTime.equals(substringCurrent)) {
                                    // 跨天：以当天最后一秒结束上次的轨迹
                                    ContentValues values = new ContentValues();
                                    // The end time is the last second of the start day: the stored
                                    // date followed by 235959.
                                    values.put("endTime", substringStartTime + "235959");
                                    try {
                                        // xh_time_sum is the number of seconds from the start
                                        // stamp to the end time. A start of 230000 on the same day
                                        // gives 3599. If parsing fails, the value is left out of
                                        // the update and the update still runs.
                                        long l = (simpleDateFormat.parse(substringStartTime + "235959").getTime() - simpleDateFormat.parse(strTrackCreateTime_getFromLastTime).getTime()) / 1000;
                                        values.put("xh_time_sum", l);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    // The row is matched on its creation stamp, the same string
                                    // that was read from TRACKCREATETIME.
                                    trackDataBase.update("track", values,
                                            " track_create_time = ?", new String[]{strTrackCreateTime_getFromLastTime});
                                    // Clearing the flag stops the next start-up from finding this
                                    // track open again.
                                    MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", false);
                                    // 停止轨迹服务
                                    if (cn.dradavo.mapzone.util.Utils.isServiceRunning(this, TrackService.class.getName())) {
                                        Intent intent = new Intent(this, TrackService.class);
                                        stopService(intent);
                                    }
                                    // TrackManager is shut down, and the method returns without
                                    // showing any dialog.
                                    TrackManager.getInstance().onDestroy();
                                    return;
                                }
                            }
                        } else {
                            Log.e("resetLastTimeTrack", "trackDataBase == null:");
                        }

                    }
                }

                if (trackIsOpen_getFromLastTime) {

                    // The dialog is dismissed before either branch acts. The dialog_sure button
                    // resumes the track, and any other button ends it.
                    AlertDialogs.DialogOnClickListener ol = new AlertDialogs.DialogOnClickListener() {
                        @Override
                        public void onClickListener_try(View v, Dialog alertDialog) {
                            alertDialog.dismiss();
                            if (v.getId() == R.id.dialog_sure) {
                                // The resume waits 1000 ms on a background thread and then runs on
                                // the UI thread, where it checks that GPS is still on.
                                new Thread(new MzRunnable(MainActivity.this.context) {

                                    @Override
                                    public void run_try(Context context) throws Exception {
                                        try {
                                            Thread.sleep(1000);
                                            runOnUiThread(new MzRunnable(MainActivity.this) {

                                                @Override
                                                public void run_try(Context context) throws Exception {
                                                    if (gpsIsOpen(context)) {
                                                        if (!cn.dradavo.mapzone.util.Utils.isServiceRunning(MainActivity.this,
                                                                TrackService.class.getName())) {
                                                            Intent intent = new Intent(MainActivity.this,
                                                                    TrackService.class);
                                                            // API level 26 and above needs
                                                            // startForegroundService to start the service; older
                                                            // levels use startService.
                                                            if (Build.VERSION.SDK_INT >= 26) {
                                                                startForegroundService(intent);
                                                            } else {
                                                                startService(intent);
                                                            }
                                                            mapControl.setTrackStatus(true);
                                                            mapControl.refreshByCache();
                                                            reopenLastTrackRecord();
                                                        } else {
                                                            // If the service is already running, only the map's
                                                            // track status is set, and reopenLastTrackRecord is
                                                            // not called.
                                                            mapControl.setTrackStatus(true);
                                                        }
                                                        // The popup and the main track button change only if
                                                        // tracking is not already flagged and the track
                                                        // button is enabled in configuration.
                                                        if (!navigationAndTrackPopupWindow.getIsTrack()
                                                                && APPConfiguration.MainPager.isShowTrackButton) {
                                                            navigationAndTrackPopupWindow.setIsTrack(true);
                                                            navigationAndTrackPopupWindow.show();
                                                            setMainTrackNutton(4);
                                                        }
                                                    } else {
                                                        // With GPS off the resume is dropped with a message,
                                                        // and TRACKISOPEN is left unchanged.
                                                        AlertDialogs.getInstance().showCustomViewDialog(context,
                                                                "GNSS没有打开无法继续记录程序上次关闭时未结束的轨迹。");
                                                    }
                                                }
                                            });

                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }).start();
                            } else {
                                // Ending clears TRACKISOPEN, stops TrackService if it is running,
                                // and then calls afterTrackClose.
                                MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", false);
                                if (cn.dradavo.mapzone.util.Utils.isServiceRunning(MainActivity.this, TrackService.class.getName())) {
                                    Intent intent = new Intent(MainActivity.this, TrackService.class);
                                    stopService(intent);
                                }
                                afterTrackClose();
                            }

                        }
                    };
                    AlertDialogs.getInstance().showDialog(context, getString(R.string.app_name),
                            "程序上次关闭时有未结束的轨迹，是否继续记录轨迹？",
                            "结束", "继续", ol);
                }
                break;
        }
    }

    /**
     * This is called from the end button of the card-track prompt; its body in this class is
     * empty.
     */
    public void afterTrackCloseCard() {

    }

    /**
     * This is called from the continue button of the card-track prompt; its body in this class is
     * empty.
     */
    public void reopenLastTrackRecordCard() {
    }

    /**
     * This is called after TrackService is started while a previous track is resumed; its body in
     * this class is empty.
     */
    public void reopenLastTrackRecord() {

    }

    /**
     * 存在一跨天检测
     *
     * @param changeTime
     */

    public void showOverdueTrackCloseWindows(final boolean changeTime) {
        // changeTime set to true forces the dialog even while an overdue close is already flagged
        // on TrackManager.
        MZLog.MZStabilityLog("跨天继续巡护弹窗：" + changeTime);
        if (!changeTime) {
            // When changeTime is false, the flag blocks a second overdue dialog while one is
            // pending.
            if (TrackManager.getInstance().isOverdueEndIng) {
                return;
            }
        }
        // The flag is set before the dialog is posted, and nothing in this method clears it.
        TrackManager.getInstance().setOverdueEndIng(true);
        // Posting to the UI thread lets this method be called from any thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Both buttons wait 200 ms on a background thread and then call overdueTrackClose
                // on the UI thread, with true for the sync button and false for the forced end.
                AlertDialogs.getInstance().showBaseDialog(context,
                        getString(R.string.app_name),
                        "检测到您昨日有未结束的轨迹，您可以选择结束并同步",
                        "结束并同步", new MzDialogOnClickListener(context) {
                            @Override
                            public void onClick_try(DialogInterface dialog, int which) throws Exception {
                                ((MainActivity) MainActivity.this.context).dialogInterface = dialog;
                                new Thread(new MzRunnable(MainActivity.this.context) {
                                    @Override
                                    public void run_try(Context context) throws InterruptedException {
                                        Thread.sleep(200);
                                        runOnUiThread(new MzRunnable(MainActivity.this) {

                                            @Override
                                            public void run_try(Context context) {
                                                overdueTrackClose(true);
                                            }
                                        });
                                    }

                                }).start();
                            }
                        }, "强制结束", new MzDialogOnClickListener(context) {
                            @Override
                            public void onClick_try(DialogInterface dialog, int which) throws Exception {
                                ((MainActivity) MainActivity.this.context).dialogInterface = dialog;

                                new Thread(new MzRunnable(MainActivity.this.context) {
                                    @Override
                                    public void run_try(Context context) throws InterruptedException {
                                        Thread.sleep(200);
                                        runOnUiThread(new MzRunnable(MainActivity.this) {

                                            @Override
                                            public void run_try(Context context) {
                                                overdueTrackClose(false);
                                            }
                                        });
                                    }

                                }).start();
                            }
                        }, false);
            }
        });
    }

    /**
     * The overdue dialog calls this with true for the sync button and false for the forced end;
     * its body in this class is empty.
     */
    public void overdueTrackClose(boolean changeTimeXPoint5) {

    }

    @Override
    public boolean gpsIsOpen(Context context) {
        // The check is delegated to the shared Utils helper, so the track button and the resume
        // flow use the same test.
        return Utils.gpsIsOpen(context);
    }

    @Override
    protected void onPause_try() throws Exception {
        super.onPause_try();
        // The compass window is closed on pause, because it is a shared instance bound to this
        // activity in initResources.
        if (compasswindow != null) {
            compasswindow.dismiss();
        }
    }

    private void initResources() {
        // 获取指南针窗口
        compasswindow = CompassWindow.getInstance();
        // 获取指南针指针
        mPointer = (CompassViewSmall) findViewById(R.id.compass_pointer);
        // initService runs on the pointer whether or not a compass window exists; the detail view
        // is bound only when one does.
        mPointer.initService();
        if (compasswindow != null) {
            compasswindow.setContext(this);
            mPointer.bindDetailView(compasswindow);
        }

        // 左上角显示项目名称
        open_project_name = (TextView) findViewById(R.id.open_project_name);
    }

    private void initServices() {

        // 判断是否有指南针
        SensorManager mgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The pointer is hidden when there is no sensor manager or no orientation sensor. The null
        // checks cover a layout without the pointer view.
        if (mgr == null) {
            if (mPointer != null) {
                mPointer.setVisibility(View.INVISIBLE);
            }
            return;
        }
        Sensor sensor = mgr.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (sensor == null) {
            if (mPointer != null) {
                mPointer.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    protected void onBindLocationService(LocationService serviceToVar) {
        super.onBindLocationService(serviceToVar);
        // The inherited locationService field is read after the super call. Its GPS provider feeds
        // the location marker view and the compass pointer.
        GPSLocationView mGPSlocationView = (GPSLocationView) findViewById(R.id.v_location_map_control);
        GpsLocationProvider gpsLocationProvider = (GpsLocationProvider) locationService.getGpsLocationProvider();
        mGPSlocationView.setmMyLocationProvider(gpsLocationProvider);
        mGPSlocationView.setMapControl(mapControl);
        if (mPointer != null) {
            mPointer.setmMyLocationProvider(gpsLocationProvider);
        }
        // 直接传递服务
        if (coordinateTopView != null) {
            // The coordinate header gets the service directly, so it can read location data
            // without going through this activity.
            coordinateTopView.setLocationService(serviceToVar);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is handled entirely by the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * 返回一个比例尺的实例
     *
     * @return
     */
    public ScaleView getScaleView() {
        // The scale view is found and its click target wired on the first call only. Later calls
        // return the cached view, so repeated calls do not add listeners.
        if (scaleView == null) {
            scaleView = (ScaleView) findViewById(R.id.main_scale);
            TextView main_scale_click = findViewById(R.id.main_scale_click);
            main_scale_click.setOnClickListener(scaleView.getOnClickListener());
        }
        return scaleView;
    }

    @Override
    public void setState(int state) {
        // State changes go through mainPageStateBiz, so callers of this activity and of the biz
        // object share one state.
        mainPageStateBiz.setState(state);
    }

    @Override
    public MainPageStateBiz getMapStateBiz() {
        return mainPageStateBiz;
    }

    /**
     * 当地图状态改变时处理不同的逻辑
     */
    @Override
    public void onStateChange(int oldStae, int newState) {
        MZLog.MZStabilityLog("MainActivity，执行onStateChange  状态oldStae：" + oldStae + "   newState: " + newState);
        // States listed without a body here (search, navigation, coordinate location, parameter
        // calculation, open identify) change nothing in this activity.
        switch (newState) {
            case MainPageStateBiz.MAP_STATE_SELECT://地图选择
                showSelectBar();
                break;
            case MainPageStateBiz.MAP_STATE_CREATE://创建要素
                showCreateBar();
                break;
            case MainPageStateBiz.MAP_STATE_ISEARCH:
            case MainPageStateBiz.MAP_STATE_NAVIGATION:
            case MainPageStateBiz.MAP_STATE_COORDINATE_LOCATION:
            case MainPageStateBiz.MAP_STATE_PARAMETER_CALCULATION:
            case MainPageStateBiz.MAP_STATE_OPEN_IDENTIFY:
                break;
            // Selections are cleared and the map redrawn before the shutter fragment is shown.
            // When entered from MAP_STATE_SELECT, the state is then set back to it.
            case MainPageStateBiz.MAP_STATE_ROLLING_SHUTTER: // 卷帘
                mapControl.getGeoMap().clearSelections(true);
                mapControl.getGeoMap().reRedrawUseCache();
                showRollingShutter();
                if (oldStae == MainPageStateBiz.MAP_STATE_SELECT) {
                    MainPageStateBiz.getInstance().setState(oldStae);
                }
                break;
            case MainPageStateBiz.MAP_STATE_MEASURE://测量
                showMeasureBar();
                break;
            case MainPageStateBiz.MAP_STATE_EDIT_MATTING:
                // Matting and splitting both show the edit bar, and the two cases differ only in
                // the state value.
                showEditBar();
                break;
            case MainPageStateBiz.MAP_STATE_EDIT_SPLIT:
                showEditBar();
                break;
            case MainPageStateBiz.MAP_STATE_QUERY_LOCATION:
                // Query-location and close-identify both close the identify fragment.
                closeIdentifyFragment();
                break;
            case MainPageStateBiz.MAP_STATE_CLOSE_IDENTIFY:
                closeIdentifyFragment();
                break;
            case MainPageStateBiz.MAP_STATE_DOWNLOAD_OFFLINE:
                // Offline download hides the five chrome areas through setOtherViewVisible,
                // leaving only the map.
                setOtherViewVisible(View.GONE);
                break;
            case MainPageStateBiz.MAP_STATE_START_PHOTO_WALL://照片墙
                try {
                    // The bottom fragment is closed first so the photo wall does not sit under it.
                    // Any exception is printed and the state change goes on.
                    uniBottomFragmentManager.closeBottomFragment(this);
                    openPhotoWall();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void openPhotoWall() {
        // In "ONLY" mode the wall opens only when exactly one map object is selected. The open
        // flag is set even when nothing is selected and no fragment is made.
        if (MapzoneConfig.getInstance().getString("PHOTOWALLTYPE", "").equalsIgnoreCase("ONLY")) {
            MapzoneConfig.getInstance().putBoolean("PHOTOWALLISOPEN", true);
            FrameLayout main_photo_wall_fragment = findViewById(R.id.main_photo_wall_fragment);
            if (mapControl.getGeoMap().getMapSelectedObjects().size() == 1) {
                // The container is stretched to fill its parent before the fragment goes in.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                main_photo_wall_fragment.setLayoutParams(layoutParams);
                photoWallFragment2 = new PhotoWallFragment2(this);
                // commitAllowingStateLoss lets this run even after the activity state has been
                // saved, for example when the transform callback fires late.
                getSupportFragmentManager().beginTransaction().replace(R.id.main_photo_wall_fragment, photoWallFragment2).commitAllowingStateLoss();
                // The create button is hidden only if it is currently visible. setCreatBtnVisible
                // shows it again.
                if (btnCreate.getVisibility() == View.VISIBLE) {
                    btnCreate.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            FrameLayout main_photo_wall_fragment = findViewById(R.id.main_photo_wall_fragment);
            MapzoneConfig.getInstance().putBoolean("PHOTOWALLISOPEN", true);
            // In any other mode the wall opens only when the scale is strictly below the
            // configured threshold, which defaults to 50000. The open flag is set either way.
            if ((int) MapzoneApplication.getInstance().getMainMapControl().getMapTransform().getMapScale() < Integer.parseInt(MapzoneConfig.getInstance().getString("照片墙显示比例", "50000"))) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                main_photo_wall_fragment.setLayoutParams(layoutParams);
                photoWallFragment2 = new PhotoWallFragment2(this);
                getSupportFragmentManager().beginTransaction().replace(R.id.main_photo_wall_fragment, photoWallFragment2).commitAllowingStateLoss();
                if (btnCreate.getVisibility() == View.VISIBLE) {
                    btnCreate.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    public void setCreatBtnVisible() {
        // This method only ever shows the button; a disabled config flag leaves its current
        // visibility as it is.
        if (APPConfiguration.MainPager.isShowCreateButton) {
            btnCreate.setVisibility(View.VISIBLE);
        }
    }

    public void setOtherViewVisible(int visibility) {
        // The cast requires context to be an Activity. The five ids are the bottom, right, left,
        // top and menu areas of the main layout.
        Activity mainActivity = (Activity) context;
        mainActivity.findViewById(R.id.fl_bottom_bar_main_activity).setVisibility(visibility);
        mainActivity.findViewById(R.id.rl_right_bar_main_activity).setVisibility(visibility);
        mainActivity.findViewById(R.id.rl_left_bar_main_activity).setVisibility(visibility);
        mainActivity.findViewById(R.id.rl_top_area_main_content).setVisibility(visibility);
        mainActivity.findViewById(R.id.fl_menu_main_activity).setVisibility(visibility);

    }

    /**
     * 用来监听GPS以及网络的设置状态
     */
    private final ContentObserver mGpsMonitor = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {//监听GPS开关状态
            super.onChange(selfChange);
            // Header values are reset only when GPS is off and no network location source is
            // available. Either source alone keeps the current values.
            if (!simpleGNSSisOpen() && !newtworkIsOpen()) {
                coordinateTopView.setDefaultValues();
            }
        }
    };

    private void registerGPSAndNorkChangedListener() {
        // The observer watches the secure location-providers setting, and the receiver watches
        // connectivity changes. Both lead to the same reset check.
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, mGpsMonitor);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionReceiver, filter);
    }

    private boolean simpleGNSSisOpen() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts here, and a null LocationManager counts as off.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private boolean newtworkIsOpen() {
        // Network counts only when the "startlocationbynetwork" setting is on. With it off this
        // returns false whatever the connection state.
        boolean enable = MapzoneConfig.getInstance().getBoolean("startlocationbynetwork");
        boolean isLineOpen = false;
        if (enable) {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);//获取移动网络状态
            NetworkInfo network1 = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);//获取WiFi网络状态

            // A connected mobile or Wi-Fi network is enough; a type that getNetworkInfo returns as
            // null is skipped.
            if (network != null) {
                if (network.isConnected()) {
                    isLineOpen = true;
                }
            }

            if (network1 != null) {
                if (network1.isConnected()) {
                    isLineOpen = true;
                }
            }
        }
        return isLineOpen;
    }

    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every connectivity broadcast runs the same check as the GPS setting observer.
            if (!simpleGNSSisOpen() && !newtworkIsOpen()) {
                coordinateTopView.setDefaultValues();
            }
        }
    };


    /**
     * The work runs on a new background thread, so the track database queries stay off the UI
     * thread.
     */
    private void checkTrackException() {
        new Thread() {
            @Override
            public void run() {
                // Every track returned by queryTrack is either deleted or given an end time, and
                // then the manager is shut down.
                TrackManager manager = TrackManager.getInstance();
                // 取出数据库中未关闭的轨迹
                List<TrackBean> trackBeans = manager.queryTrack();
                // 关闭
                for (TrackBean track : trackBeans) {

                    String trackCreateTime = track.getTrackCreateTime();
                    int trackPointsCount = manager.getTrackPointsCount(trackCreateTime);
                    // A track with fewer than 3 points is deleted, so a track of 2 points is
                    // dropped and one of 3 is kept.
                    if (trackPointsCount < 3) {
                        manager.deleteTrack(trackCreateTime);
                    } else {
                        // An empty end time or the string "0" both count as unfinished.
                        if (TextUtils.isEmpty(track.getEndTime()) || "0".equals(track.getEndTime())) {
                            // 查询轨迹点的最后一个,用这个时间来填上结束时间
                            List<TrackPoint> trackPoints = TrackManager.getInstance().queryTrackPoints(track);
                            // The time of the last point becomes the end time. Kept tracks have at
                            // least 3 points, so the list is expected to be non-empty.
                            TrackPoint trackPoint = trackPoints.get(trackPoints.size() - 1);

                            manager.updateData(trackPoint.getPointGpsTime());
                        }
                    }
                }
                manager.onDestroy();
                // 停止轨迹服务
                if (cn.dradavo.mapzone.util.Utils.isServiceRunning(context, TrackService.class.getName())) {
                    // The service is stopped after the manager is shut down, through an intent
                    // built on the application context.
                    Intent stopIntent = new Intent(getApplicationContext(), TrackService.class);
                    stopService(stopIntent);
                }
            }
        }.start();
    }

    public void startTrackCardsService() {
        // 启动轨迹服务
        TrackManager.getInstance().trackDataBase.setContext(this);
        // Unlike startTrackService, this does not check GPS. The service gets two extras: one
        // marks a card-track start, and the other carries isContinue.
        if (!cn.dradavo.mapzone.util.Utils.isServiceRunning(this, TrackService.class.getName())) {
            Intent intent = new Intent(MainActivity.this, TrackService.class);
            intent.putExtra("isStartTrackCardsService", true);
            intent.putExtra("isContinue", isContinue);
            // API level 26 and above needs startForegroundService to start the service; older
            // levels use startService.
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
            mapControl.setTrackStatus(true);
            mapControl.refreshByCache();
            // TRACKISOPEN is set on both paths, so the next start-up sees an open track whether or
            // not the service was already running.
            MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", true);
        } else {
            mapControl.setTrackStatus(true);
            MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", true);
        }
    }

    /**
     * The track database gets this activity as its context before any service start.
     */
    protected void startTrackService() {
        // 启动轨迹服务
        TrackManager.getInstance().trackDataBase.setContext(this);
        // With GPS off the service is not started, TRACKISOPEN is left as it was, and a message is
        // shown instead.
        if (gpsIsOpen(context)) {
            if (!cn.dradavo.mapzone.util.Utils.isServiceRunning(this, TrackService.class.getName())) {
                Intent intent = new Intent(MainActivity.this, TrackService.class);
                // The start path matches startTrackCardsService except that no extras are sent.
                if (Build.VERSION.SDK_INT >= 26) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
                mapControl.setTrackStatus(true);
                mapControl.refreshByCache();
                MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", true);
            } else {
                mapControl.setTrackStatus(true);
                MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", true);
            }
        } else {
            AlertDialogs.getInstance().showCustomViewDialog(context, "需要打开GNSS定位");
        }
    }

    /**
     * This is called after an open track is ended from the resume dialog; its body in this class
     * is empty.
     */
    public void afterTrackClose() {

    }

    @Override
    public View getCoordinateTopView() {
        // The header view is returned as a plain View; it is non-null only after
        // initCoordinateSetting has run.
        return coordinateTopView;
    }

    /**
     * The end of a transform needs no extra work here; the refresh is done in onTransformChanged.
     */
    @Override
    public void onTransformFinish() {
    }


}

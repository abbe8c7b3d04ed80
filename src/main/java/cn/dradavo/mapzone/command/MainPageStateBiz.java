/*
 * Drives the main map screen as a single state machine: an int state (initially MAP_STATE_ORIGIN)
 * picks which tool, popup window or bottom fragment is shown for selecting, editing, merging,
 * deleting, offline download and clearing, coordinate location and map parameter calculation.
 * setState validates a request against the current map selection and editable layers, tears down
 * the old state's views with clear, sets up the new one, then notifies registered
 * OnMainPageStateChangeListeners. Edit results arrive as EditBus events; successful edits push the
 * edited layer name onto an undo stack that mirrors the map's undo/redo manager, so each undo or
 * redo can be refused when its layer is locked. init(activity) must run before setState or
 * listener registration, because the listener collections, map control and activity are set there.
 */
package cn.dradavo.mapzone.command;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.MainActivity;
import cn.dradavo.mapzone.activity.ParameterCalculationLayout;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.fragment.CoordinateLocationTFragment;
import cn.dradavo.mapzone.fragment.CreateBufferAreaFragment;
import cn.dradavo.mapzone.fragment.CreateByInputFragment;
import cn.dradavo.mapzone.listen.MapDeleteListene;
import cn.dradavo.mapzone.listen.OnNavigationStatusListener;
import cn.dradavo.mapzone.offline.bean.MzOfflineDownloadTask;
import cn.dradavo.mapzone.offline.download.MzOfflineTaskManager;
import cn.dradavo.mapzone.view.CopyLayerWindow;
import cn.dradavo.mapzone.view.CreateBufferAreaWindow;
import cn.dradavo.mapzone.view.CreateBySelectWindow;
import cn.dradavo.mapzone.view.DeletePopupWindow;
import cn.dradavo.mapzone.view.MergePopupWindow;
import cn.dradavo.mapzone.view.NavigationAndTrackPopupWindow;
import cn.dradavo.mapzone.view.NavigationPopupWindow;
import cn.dradavo.mapzone.view.SelectSplitWindow;
import cn.dradavo.mapzone.wiget.offline.DownloadOfflineView;
import cn.dradavo.mapzone.wiget.offline.ui.ShowOfflineTaskInfoView;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.event.EditEvent;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.TestBufferAreaLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.map.IGeoMapListener;
import main.cn.dradavo.mapzone.map_controls.gis.tool.SelectTool;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;
import main.cn.dradavo.mapzone.map_controls.gis.tool.toolbase.ITool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//管理主页面状态的类
public class MainPageStateBiz implements IGeoMapListener {
    /**
     * Shared instance: getInstance creates it lazily, and init(activity) also stores the instance
     * it is called on, so later getInstance calls return that one.
     */
    private static MainPageStateBiz singleInstance;

    private Context context;
    private MapControl mapControl;
    private BaseMainActivity activity;

    public BaseMainActivity getActivity() {
        return activity;
    }

    private DownloadOfflineView downloadHelper;
    private ShowOfflineTaskInfoView clearOfflineMapView;
    private NavigationPopupWindow navigationPopupWindow;
    private ParameterCalculationLayout parameterCalculationLayout;
    private SketchTool sketchTool;
    private SelectTool selectTool;
    private MergePopupWindow mergePopupWindow;
    /**
     * 矢量编辑功能
     */
    private SelectSplitWindow selectSplitWindow;
    private CopyLayerWindow copyLayerWindow;
    private CreateBySelectWindow createBySelectWindow;
    private CreateBufferAreaWindow createBufferAreaWindow;
    private CreateByInputFragment fragment;
    private CreateBufferAreaFragment bufferFragment;

    /**
     * Name of the layer being edited; set by checkLayerState, changeEditState and
     * setCurrentLayerName, read by isEditing, getCurrentLayerType and afterDo (which pushes it
     * onto the undo stack).
     */
    private String currentLayerName;


    /**
     * 初始状态
     */
    public static final int MAP_STATE_ORIGIN = -1;
    /* 编制二级菜单状态 */
    /**
     * 选择状态
     */
    public static final int MAP_STATE_SELECT = 0;
    public static final int MAP_STATE_ISEARCH = 1;
    /* 采集编辑二级菜单状态 */
    /**
     * 编辑状态
     */
    public static final int MAP_STATE_CREATE = 2;
    /**
     * 导航状态
     */
    public static final int MAP_STATE_NAVIGATION = 4;
    /**
     * 位置查询状态
     */
    public static final int MAP_STATE_QUERY_LOCATION = 5;
    /**
     * 测量状态
     */
    public static final int MAP_STATE_MEASURE = 6;
    /**
     * 下载离线地图状态
     */
    public static final int MAP_STATE_DOWNLOAD_OFFLINE = 7;
    /**
     * 坐标定位状态
     */
    public static final int MAP_STATE_COORDINATE_LOCATION = 8;
    /**
     * 地图参数计算状态
     */
    public static final int MAP_STATE_PARAMETER_CALCULATION = 9;
    /* 工具二级状态 */
    /**
     * 开启标识点
     */
    public static final int MAP_STATE_OPEN_IDENTIFY = 10;
    /**
     * 关闭标识点
     */
    public static final int MAP_STATE_CLOSE_IDENTIFY = 11;
    /**
     * 清除离线地图
     */
    public static final int MAP_STATE_CLEAR_OFFLINE_MAP = 12;
    //用户自定义工具
    public static final int MAP_STATE_CUSTOM_ITOOL = 99;

    // 当前地图状态
    private int state = MAP_STATE_ORIGIN;
    /**
     * 退出登录状态
     */
    public static final int MAP_STATE_EXIT_LOGIN = 19;
    public static final int MAP_STATE_LOGIN_SUCCESS = 20;
    public static final int MAP_STATE_EXIT_APP = 21;
    public static final int MAP_STATE_UPLOAD_SUCCESS = 22;
    public static final int MAP_STATE_TRACK = 23;
    public static final int MAP_STATE_START_PHOTO_WALL = 24;
    public static final int MAP_STATE_ROLLING_SHUTTER = 18;

    /* 编辑二级菜单状态- START */
    public static final int MAP_STATE_EDIT_MERGE = 33;              //合并
    public static final int MAP_STATE_EDIT_CREATEBYSELECT = 37;     //选择外业采集
    public static final int MAP_STATE_EDIT_COPY_LAYER = 36;         //图层复制
    public static final int MAP_STATE_EDIT_DELETE = 34;             //删除
    public static final int MAP_STATE_EDIT_CREATEBUFFERAREA = 38;   //创建缓冲区
    public static final int MAP_STATE_EDIT_SELECT_SPLIT = 35;       //选择分割


    /**
     * 抠图
     */
    public static final int MAP_STATE_EDIT_MATTING = 31;
    /**
     * 分割
     */
    public static final int MAP_STATE_EDIT_SPLIT = 32;

    /* 编辑二级菜单状态- END */
    public static final int LAYER_TYPE_POINT = 1;
    /**
     * Codes returned by getCurrentLayerType; the point code 1 is also what it returns when no
     * layer can be found.
     */
    public static final int LAYER_TYPE_LINE = 2;
    public static final int LAYER_TYPE_PLANE = 3;

    /**
     * Layer names parallel to the map's undo/redo history: afterDo pushes onto the undo stack,
     * preUndo moves the top name to the redo stack and preRedo moves it back. Example: edits on
     * layers A then B give undo [A, B]; one undo leaves undo [A] and redo [B].
     */
    private Stack<String> undoLayerTableNames;
    private Stack<String> redoLayerTableNames;

    /**
     * Binds the instance to the main activity and subscribes it to EventBus so onEventMainThread
     * receives EditEvents. The listener map and navigation listener list are rebuilt here, so
     * calling init again drops listeners registered before; the undo/redo stacks are kept because
     * init() only creates missing ones.
     */
    public void init(BaseMainActivity activity) {
        MainPageStateBiz.singleInstance = this;
        this.activity = activity;
        EventBus.getDefault().register(this);
        this.context = (Context) activity;
        this.mapControl = MapzoneApplication.getInstance().getMainMapControl();
        stateChangeListeners = new HashMap<>();
        onNavigationStatusListenersList = new ArrayList<>();
        init();
    }

    private MainPageStateBiz() {
    }

    /**
     * Lazy, unsynchronized creation through the private constructor; an instance created here has
     * no activity or map control until init(activity) runs.
     */
    public static MainPageStateBiz getInstance() {
        if (singleInstance == null) {
            singleInstance = new MainPageStateBiz();
        }
        return singleInstance;
    }

    /**
     * Creates each undo/redo stack only when absent, so existing history survives a repeated
     * init(activity).
     */
    private void init() {
        if (redoLayerTableNames == null) {
            redoLayerTableNames = new Stack<>();
        }
        if (undoLayerTableNames == null) {
            undoLayerTableNames = new Stack<>();
        }
    }

    public int getState() {
        return state;
    }

    public boolean setState(final int state) {
        return setState(state, null);
    }

    /**
     * Switches to a new state; returns true when the state is entered or already current, false
     * when the request is ignored or refused. Order matters: validation runs before
     * clear(oldState) so a refused request leaves the old views open, and this.state is assigned
     * only after the new state's setup so clear always receives the state being left.
     */
    public boolean setState(final int state, final Object params) {
        // 退出登录、登录成功、退出操作，都不属于二级菜单操作，不做处理

        if (state == MAP_STATE_EXIT_LOGIN || state == MAP_STATE_LOGIN_SUCCESS
                || state == MAP_STATE_EXIT_APP) {
            // Exit-login, login-success and exit-app codes are not screen states; they are refused
            // without logging or changing anything.
            return false;
        } else {
            MZLog.MZStabilityLog(
                    "MainPageStateBiz，执行setState状态 " + state);

        }

        // 如果要保持当前状态的话就退出
        if (this.state == state) {
            // Re-entering the current state does nothing and reports success, so callers may
            // repeat a request without reopening windows.
            return true;
        }

        // 进行状态的合法性验证
        if (!checkMapState(state, activity)) {
            // checkMapState shows its own dialog explaining the refusal, so callers only need the
            // false result.
            return false;
        }

        // 先进行状态清理
        int oldState = this.state;
        // Closes the windows or fragments belonging to the state being left, before the new
        // state's views are created.
        clear(oldState);

        switch (state) {
            case MAP_STATE_SELECT:     // 选择
                // The select tool is created lazily once and reused on every later entry into the
                // select state.
                mapControl.setCurrentTool(getSelectTool());
                break;
            // params must be the shapefile path String handed to DownloadOfflineView; selections
            // are cleared and the map redrawn before the download view opens.
            case MAP_STATE_DOWNLOAD_OFFLINE:
                // 下载离线地图
                new TryRunMethod(activity) {
                    @Override
                    public void run_try(Context context) throws Exception {
                        setActionInfo("影像下载");
                        mapControl.getGeoMap().clearSelections(true);
                        mapControl.getGeoMap().reRedrawUseCache();
                        downloadOfflineMap((String) params);
                    }

                };
                break;
            case MAP_STATE_CREATE:    // 编辑
                // For MAP_STATE_CREATE, changeEditState only resets the undo/redo stacks (its tool
                // branches are for matting and split); the selection is then cleared with a
                // redraw.
                changeEditState(state);
                clearSelect();
                break;
            case MAP_STATE_EDIT_MATTING:
            case MAP_STATE_EDIT_SPLIT:
                changeEditState(state);
                break;

            //特征合并
            case MAP_STATE_EDIT_MERGE:
                showMergeWindow();
                break;
            //..删除
            case MAP_STATE_EDIT_DELETE:
                // checkMapState has already required a selection for delete; showDeleteView checks
                // again and, when nothing is selected, the state stays unchanged and false is
                // returned, although clear(oldState) has already run.
                if (!showDeleteView()) {
                    return false;
                }
                break;

            //..坐标定位
            case MAP_STATE_COORDINATE_LOCATION:
                new TryRunMethod(context) {
                    @Override
                    public void run_try(Context context) throws Exception {
                        setActionInfo("");
                        showCoordinateLocationFragment();
                    }
                };
                break;

            //地图配准
            case MAP_STATE_PARAMETER_CALCULATION:
                new TryRunMethod(context) {
                    @Override
                    public void run_try(Context context) throws Exception {
                        setActionInfo("地图配准");
                        mapControl.getGeoMap().clearSelections(true);
                        mapControl.getGeoMap().reRedrawUseCache();
                        showParameterCalculation();
                    }
                };
                break;

            // 创建缓冲区
            case MAP_STATE_EDIT_CREATEBUFFERAREA:
                new TryRunMethod(context) {
                    @Override
                    public void run_try(Context context) throws Exception {
                        setActionInfo("生成缓冲区");
                        showBufferArea();
                    }
                };
                break;

            // 选择分割
            case MAP_STATE_EDIT_SELECT_SPLIT:
                new TryRunMethod(context) {
                    @Override
                    public void run_try(Context context) throws Exception {
                        setActionInfo("选择要素分割");
                        showSelectSplit();
                    }
                };
                break;

            // 清除离线地图
            case MAP_STATE_CLEAR_OFFLINE_MAP:
                new TryRunMethod(activity) {
                    @Override
                    public void run_try(Context context) throws Exception {
                        setActionInfo("影像清除");
                        mapControl.getGeoMap().clearSelections(true);
                        mapControl.getGeoMap().reRedrawUseCache();
                        clearOfflineMap((Long) params);
                    }

                };
                break;

            //选择外业采集
            case MAP_STATE_EDIT_CREATEBYSELECT:
                new TryRunMethod(context) {
                    @Override
                    public void run_try(Context context) throws Exception {
                        setActionInfo("选择创建要素");
                        showCreateLayer();
                    }
                };
                break;

            //图层复制
            case MAP_STATE_EDIT_COPY_LAYER:
                new TryRunMethod(context) {
                    @Override
                    public void run_try(Context context) throws Exception {
                        setActionInfo("复制到");
                        showCopyLayer();
                    }
                };
                break;

            //用户自定义状态 执行用户自定义的ITool
            case MAP_STATE_CUSTOM_ITOOL:
                // When no custom tool was set through setCustomizeItool, the state still becomes
                // MAP_STATE_CUSTOM_ITOOL but the current map tool is left as it was.
                if (customizeItool != null) {
                    mapControl.setCurrentTool(customizeItool);
                    clearSelect();
                }
                break;

            case MAP_STATE_QUERY_LOCATION:
            case MAP_STATE_MEASURE:
                break;

            case MAP_STATE_NAVIGATION:
                break;
        }
        // Listeners are told only after the new state is stored, so getState() inside a listener
        // already returns newState.
        this.state = state;
        onStateChange(oldState, state);
        return true;
    }

    private void showCopyLayer() {
        //图层复制
        View parent = activity.getWindow().getDecorView();
        copyLayerWindow = new CopyLayerWindow(context, parent);
        copyLayerWindow.show();

    }

    private void showCreateLayer() {
        //选择外业采集
        View parent = activity.getWindow().getDecorView();
        createBySelectWindow = new CreateBySelectWindow(context, parent);
        createBySelectWindow.show();
    }

    private void showBufferArea() {
        //创建缓冲区
        View parent = activity.getWindow().getDecorView();

        //检查是否有打开界面，有的话关闭
        BaseMainActivity.uniBottomFragmentManager.closeBottomFragment(activity);
        createBufferAreaWindow = new CreateBufferAreaWindow(context, parent);
        createBufferAreaWindow.show();
    }

    private void showSelectSplit() {
        //选择分割
        View parent = activity.getWindow().getDecorView();
        selectSplitWindow = new SelectSplitWindow(context, parent);
        selectSplitWindow.show();
    }

    private void clearOfflineMap(long idTask) {
        // params for MAP_STATE_CLEAR_OFFLINE_MAP is the task id as a Long; when the task manager
        // has no task for that id, no view opens and the state still changes.
        MzOfflineDownloadTask offlineTask = MzOfflineTaskManager.getInstance().getTask(idTask);
        if (offlineTask != null) {
            clearOfflineMapView = new ShowOfflineTaskInfoView(context, mapControl, offlineTask);
            clearOfflineMapView.show();
            MZLog.MZStabilityLog(
                    "MainPageStateBiz，执行clearOfflineMap ");
        }
    }

    private void showParameterCalculation() {
        // 地图参数计算
        parameterCalculationLayout = new ParameterCalculationLayout(activity);
        parameterCalculationLayout.startParameterCalculation();
    }

    /**
     * 跳转到坐标位置查询界面
     */
    private void showCoordinateLocationFragment() {
        // ADJUST_RESIZE makes the window shrink when the soft keyboard opens, keeping the
        // coordinate input fields above it; the fragment replaces whatever occupies the bottom
        // input container.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        CoordinateLocationTFragment fragment = new CoordinateLocationTFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_bottom_navigation_input, fragment)
                .commit();
    }

    /**
     * Only acts when something is selected: listeners first receive (state,
     * MAP_STATE_CLOSE_IDENTIFY) while the stored state stays unchanged, then selections are
     * cleared and the map is redrawn from cache.
     */
    public void clearSelect() {
        GeoMap geoMap = this.mapControl.getGeoMap();
        if (geoMap.hasSelections()) {
            onStateChange(state, MAP_STATE_CLOSE_IDENTIFY);
            geoMap.clearSelections();
            geoMap.reRedrawUseCache();
        }
    }

    private void downloadOfflineMap(String shpPath) {
        downloadHelper = new DownloadOfflineView(activity, mapControl, shpPath);
        downloadHelper.show();
    }

    /**
     * Matting and split both make the sketch tool current and start a sketch on the first selected
     * feature (reshape uses the selected object, split its data row), recording that feature's
     * layer as currentLayerName. checkSelectCount has ensured exactly one selection for these
     * states.
     */
    private void changeEditState(final int state) {
        new TryRunMethod(activity) {

            @Override
            public void run_try(Context context) throws Exception {
                setActionInfo("更新采编状态");
                if (state == MAP_STATE_EDIT_MATTING) {
                    mapControl.setCurrentTool(getSketchTool());

                    MapSelectedObject selectedObject = getFirstSelectObj();
                    getSketchTool().startReshapeFeatureSketch(selectedObject);
                    currentLayerName = selectedObject.getContainer().getName();
                } else if (state == MAP_STATE_EDIT_SPLIT) {
                    mapControl.setCurrentTool(getSketchTool());

                    MapSelectedObject selectedObject = getFirstSelectObj();
                    getSketchTool().startSplitFeatureSketch(selectedObject.getDataRow());
                    currentLayerName = selectedObject.getContainer().getName();
                }
                // Runs for every edit state, including plain create: stacks are emptied whenever
                // the map's undo manager has nothing to undo or redo, so stale layer names cannot
                // pair with a fresh history.
                initUndoRedo();
            }
        };
    }

    public SelectTool getSelectTool() {
        if (selectTool == null) {
            selectTool = new SelectTool(activity, mapControl);
        }
        return selectTool;
    }

    /**
     * 检测是否可以切换MapState
     **/
    private boolean checkMapState(int state, Activity activity) {
        // Delete needs at least one selection; the four edit states below need both a valid
        // selection count and an editable, unlocked layer. Every other state passes without
        // checks.
        if (state == MAP_STATE_EDIT_DELETE && !mapControl.getGeoMap().hasSelections()) {
            AlertDialogs.getInstance().showCustomViewDialog(activity, "请选择要删除的项");
            return false;
        }
        // The count check runs first so checkLayerState can safely read element 0 of the selection
        // for matting, split and merge.
        if (state == MAP_STATE_CREATE || state == MAP_STATE_EDIT_MATTING
                || state == MAP_STATE_EDIT_SPLIT || state == MAP_STATE_EDIT_MERGE) {

            if (!checkSelectCount(state, activity)) {
                return false;
            }
            if (!checkLayerState(state, activity)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Create only needs loaded project data and at least one edit layer name; merge, matting and
     * split also need the first selected feature's layer unlocked, and that layer becomes
     * currentLayerName even if a later check refuses the state.
     */
    private boolean checkLayerState(int state, Activity activity) {
        if (state == MAP_STATE_SELECT) {
            return true;
        } else if (state == MAP_STATE_CREATE) {
            if (!DataManager.getInstance().isLoadData()) {
                AlertDialogs.getInstance().showCustomViewDialog(activity,
                        "没有可编辑的图层，请先打开工程数据");
                return false;
            }

            if (mapControl.getEditLayerNames().size() == 0) {
                AlertDialogs.getInstance().showCustomViewDialog(activity,
                        "没有可编辑的图层，请检查图层设置");
                return false;
            }
            return true;
        } else if (state == MAP_STATE_EDIT_MERGE || state == MAP_STATE_EDIT_MATTING
                || state == MAP_STATE_EDIT_SPLIT) {
            if (mapControl.getEditLayerNames().size() == 0) {
                AlertDialogs.getInstance().showCustomViewDialog(activity,
                        "没有可编辑的图层，请检查图层设置");
                return false;
            }

            // Only the first selection's layer is checked for locking; for merge, the same-layer
            // check below makes that layer stand for all selections.
            MapSelectedObject selectedObject = getSelectObject().get(0);
            FeatureLayer layer = (FeatureLayer) selectedObject.getContainer();
            if (isLayerLocked(layer)) {
                AlertDialogs.getInstance().showCustomViewDialog(context,
                        Constances.app_name, "“" + layer.getName() + "”图层被锁定，无法编辑");
                return false;
            }
            currentLayerName = layer.getName();
        }
        // Merge is refused when selected features come from different layers; a toast is shown
        // instead of a dialog here.
        if (state == MAP_STATE_EDIT_MERGE && !isSameLayerSelectFeatures()) {
            AlertDialogs.getInstance().showShortToast(context, "所选要素不在同一图层，请重新选择");
            return false;
        }
        return true;
    }

    public void setCurrentLayerName(String currentLayerName) {
        this.currentLayerName = currentLayerName;
    }

    /**
     * 判断该图层是否正在编辑中
     **/
    public boolean isEditing(String layerName, Context activity) {
        // Returns true, and shows a dialog, only while in create, split or matting with layerName
        // equal to currentLayerName; in any other state the layer is reported as not being edited.
        boolean flag = (state == MAP_STATE_CREATE || state == MAP_STATE_EDIT_SPLIT
                || state == MAP_STATE_EDIT_MATTING)
                && layerName.equals(currentLayerName);
        if (flag) {
            AlertDialogs.getInstance().showCustomViewDialog(activity,
                    Constances.app_name, "“" + layerName + "”图层正在编辑中，请关闭编辑状态，再进行设置");
        }
        return flag;
    }

    public String getCurrentLayerName() {
        return currentLayerName;
    }

    private void showMergeWindow() {
        View parent = activity.getWindow().getDecorView();
        mergePopupWindow = new MergePopupWindow(context, parent, getSelectObject());
        mergePopupWindow.show();

    }


    //删除
    private DeletePopupWindow deletePopupWindow;
    public List<MapDeleteListene> mapDeleteListenes = new ArrayList<>();

    /**
     * Public so it can be called outside setState; returns false with a dialog when nothing is
     * selected, otherwise opens the delete popup over all current selections.
     */
    public boolean showDeleteView() {
        if (mapControl.getGeoMap().hasSelections()) {
            deletePopupWindow = new DeletePopupWindow(activity,
                    mapControl.getGeoMap().getMapSelectedObjects());
            deletePopupWindow.show();
            return true;
        } else {
            AlertDialogs.getInstance().showCustomViewDialog(activity, "请选择要删除的项");
            return false;
        }
    }

    public void addDeleteListener(MapDeleteListene listene) {
        // Duplicates (by equals) are ignored, so a listener registered twice is notified once.
        if (!mapDeleteListenes.contains(listene)) {
            mapDeleteListenes.add(listene);
        }
    }

    public List<MapDeleteListene> getMapDeleteListenes() {
        return mapDeleteListenes;
    }


    // 获取第一个选中的对象
    private MapSelectedObject getFirstSelectObj() {
        // Caller must ensure at least one selection exists; the list's first element is returned
        // without checking.
        List<MapSelectedObject> selectedObjects = mapControl.getGeoMap().getMapSelectedObjects();
        return selectedObjects.get(0);
    }

    /**
     * Built once, lazily; GPS change thresholds come from MapzoneConfig keys "distancespace" and
     * "timespace", falling back to 3 and 0.1 when unset. Later config changes do not reach an
     * already created tool.
     */
    public SketchTool getSketchTool() {
        if (this.sketchTool == null) {
            this.sketchTool = new SketchTool("SketchTool",
                    "图形采集");

            MapzoneConfig mapzoneConfig = MapzoneConfig.getInstance(context);

            this.sketchTool.setMinDistanceGpsChange(mapzoneConfig.getFloatValue("distancespace", 3f));
            this.sketchTool.setMinTimeGpsChange(mapzoneConfig.getFloatValue("timespace", 0.1f));
        }
        return this.sketchTool;
    }

    /**
     * Null checks let this run before init() has created the stacks.
     */
    private void initUndoRedo() {
        if (!mapControl.getUndoRedoManager().canUndo()
                && undoLayerTableNames != null) {
            undoLayerTableNames.clear();
        }

        if (!mapControl.getUndoRedoManager().canRedo()
                && redoLayerTableNames != null) {
            redoLayerTableNames.clear();
        }
    }

    /**
     * 返回按键
     **/
    public boolean onKeyCodeBack() {
        // Returns whether the back press was consumed by the current state. Coordinate location
        // and the create-by-select, copy-layer, buffer-area and select-split popups are closed
        // here yet return false, so the caller's own back handling still runs for them.
        boolean flag = false;
        switch (state) {
            case MAP_STATE_NAVIGATION:
                exitNavigation();
                flag = true;
                break;
            case MAP_STATE_QUERY_LOCATION:
                closeQueryLocationFragment();
                flag = true;
                break;
            case MAP_STATE_MEASURE:
                closeMeasure();
                flag = true;
                break;
            case MAP_STATE_COORDINATE_LOCATION:
                // Leaves coordinate location by switching to select state, whose clear step has no
                // branch for this state.
                closeMeasure();
                break;
            case MAP_STATE_PARAMETER_CALCULATION:
                parameterCalculationLayout.exit(true);
                parameterCalculationLayout = null;
                flag = true;
                break;
            case MAP_STATE_DOWNLOAD_OFFLINE:
                // closeMapDownload always reports the press as consumed, whether or not the
                // download view let itself close.
                flag = closeMapDownload();
                break;
            case MAP_STATE_EDIT_MERGE:
                if (mergePopupWindow != null) {
                    mergePopupWindow.closePopWindow();
                    mergePopupWindow = null;
                }
                flag = true;
                break;

            // 点返回键关闭窗口
            case MAP_STATE_EDIT_CREATEBYSELECT:
                if (createBySelectWindow != null) {
                    createBySelectWindow.closePopWindow();
                }
                break;
            case MAP_STATE_EDIT_COPY_LAYER:
                if (copyLayerWindow != null) {
                    copyLayerWindow.closePopWindow();
                }
                break;
            case MAP_STATE_EDIT_CREATEBUFFERAREA:
                if (createBufferAreaWindow != null) {
                    createBufferAreaWindow.closePopWindow();
                }
                break;
            case MAP_STATE_EDIT_SELECT_SPLIT:
                if (selectSplitWindow != null) {
                    selectSplitWindow.closePopWindow();
                }
                break;
            case MAP_STATE_CLEAR_OFFLINE_MAP:
                if (clearOfflineMapView != null) {
                    clearOfflineMapView.back();
                }
                flag = true;
                break;
            case MAP_STATE_ROLLING_SHUTTER:
                // Rolling-shutter mode returns to select state (0 is MAP_STATE_SELECT) and shows
                // the zoom buttons again.
                setState(0);
                MainActivity.btnZoomOut.setVisibility(View.VISIBLE);
                MainActivity.btnZoomIn.setVisibility(View.VISIBLE);
                flag = true;
                break;
            default:
                flag = false;

        }
        return flag;
    }

    private boolean closeMapDownload() {
        // The reference is kept when back() returns false, so clear and onResume can still reach
        // the open download view.
        if (downloadHelper != null && downloadHelper.back()) {
            downloadHelper = null;
        }
        return true;
    }

    private void closeQueryLocationFragment() {
        setState(MAP_STATE_SELECT);
    }

    private void closeMeasure() {
        setState(MAP_STATE_SELECT);
    }

    @Override
    public void onSelectionChanged() {
        if (state == MAP_STATE_NAVIGATION) {

        }
    }

    @Override
    public void onTransformChanged() {

    }

    @Override
    public void onTransformFinish() {

    }

    /**
     * Receives the state being left; each branch closes only that state's views and drops
     * references where a new one is created on re-entry. Select, merge, delete and custom-tool
     * states have no teardown here.
     */
    private void clear(int state) {
        if (state == MAP_STATE_QUERY_LOCATION || state == MAP_STATE_MEASURE) {
            activity.closeBottomFragment();

        } else if (state == MAP_STATE_NAVIGATION) {
            if (navigationPopupWindow != null
                    && NavigationPopupWindow.isNavigationOpen) {
                navigationPopupWindow.closeBottomPop();
            }
        } else if (state == MAP_STATE_PARAMETER_CALCULATION) {
            if (parameterCalculationLayout != null) {
                parameterCalculationLayout.inVisibleView();
                parameterCalculationLayout = null;
            }
        } else if (state == MAP_STATE_DOWNLOAD_OFFLINE) {
            if (downloadHelper != null) {
                downloadHelper.closeView();
                downloadHelper = null;
            }

        } else if (state == MAP_STATE_CLEAR_OFFLINE_MAP) {
            if (clearOfflineMapView != null) {
                clearOfflineMapView.closeView();
                clearOfflineMapView = null;
            }

            // 清除选择分割窗口
        } else if (state == MAP_STATE_EDIT_SELECT_SPLIT) {
            if (selectSplitWindow != null) {
                selectSplitWindow.closePopWindow();
            }
            // 清除复制图层窗口
        } else if (state == MAP_STATE_EDIT_COPY_LAYER) {
            if (copyLayerWindow != null) {
                copyLayerWindow.closePopWindow();
            }

            // 清除编辑状态
        } else if (state == MAP_STATE_CREATE || state == MAP_STATE_EDIT_MATTING
                || state == MAP_STATE_EDIT_SPLIT) {
            activity.closeBottomFragment();

            // 清除选择外业窗口
        } else if (state == MAP_STATE_EDIT_CREATEBYSELECT) {
            if (createBySelectWindow != null) {
                createBySelectWindow.closePopWindow();
            }
            // 清除缓冲区窗口
        } else if (state == MAP_STATE_EDIT_CREATEBUFFERAREA) {
            if (createBufferAreaWindow != null) {
                createBufferAreaWindow.closePopWindow();
            }

        }

    }

    /**
     * Compares each selection's container name with the first one's; an empty or null selection
     * counts as not on one layer.
     */
    private boolean isSameLayerSelectFeatures() {
        List<MapSelectedObject> mapSelectedObjects = getSelectObject();
        if (mapSelectedObjects == null || mapSelectedObjects.size() <= 0) {
            return false;
        }
        String tableName = mapSelectedObjects.get(0).getContainer().getName();
        for (MapSelectedObject selectedObject : mapSelectedObjects) {
            if (!selectedObject.getContainer().getName().equals(tableName)) {
                return false;
            }

        }
        return true;
    }

    /**
     * Count rules: zero selections refuses matting, split and merge; one refuses merge; two or
     * more refuses matting and split. Create passes at any count. Example: three features selected
     * for split gives the message ending in 分割.
     */
    private boolean checkSelectCount(int state, Activity activity) {
        ArrayList<MapSelectedObject> mapSelectedObjects = getSelectObject();
        int size = mapSelectedObjects.size();
        if (size == 0) {
            if (state == MAP_STATE_EDIT_MATTING || state == MAP_STATE_EDIT_SPLIT
                    || state == MAP_STATE_EDIT_MERGE) {
                showDialog(activity, "请选择图形后再进行操作！");
                return false;
            }
        } else if (mapSelectedObjects.size() == 1) {
            if (state == MAP_STATE_EDIT_MERGE) {
                showDialog(activity, "最少选择两个才可以进行合并操作！");
                return false;
            }
        } else {
            if (state == MAP_STATE_EDIT_MATTING || state == MAP_STATE_EDIT_SPLIT) {
                String opertion = "";
                opertion = state == MAP_STATE_EDIT_MATTING ? "修边" : "分割";
                showDialog(activity, "只能选择一个图形进行" + opertion + "操作");
                return false;
            }
        }
        return true;
    }

    private void showDialog(Activity activity, String tipInfo) {
        AlertDialogs.getInstance().showCustomViewDialog(activity, Constances.app_name,
                tipInfo);
    }

    private ArrayList<MapSelectedObject> getSelectObject() {
        return (ArrayList<MapSelectedObject>) mapControl.getGeoMap().getMapSelectedObjects();
    }

    /**
     * A layer counts as locked when its struct has a lock value that is non-null, non-empty and
     * not "0"; so "1" locks, while "", "0" or a missing struct do not.
     */
    public boolean isLayerLocked(FeatureLayer featureLayer) {
        Struct structInfo = featureLayer.getTable().getStructInfo();
        return structInfo != null && structInfo.getIsDataClockValue() != null
                && structInfo.getIsDataClockValue().length() != 0
                && !structInfo.getIsDataClockValue().equals("0");
    }

    /**
     * Same lock rule as above but looked up by table name; with withTips, the locked layer's
     * display name is read from the application's GeoMap feature layer for that table and shown in
     * a dialog.
     */
    private boolean isLayerLocked(String tableName, boolean withTips) {
        Table table = DataManager.getInstance().getTable(tableName);
        Struct structInfo = table == null ? null : table.getStructInfo();
        if (structInfo != null && structInfo.getIsDataClockValue() != null
                && structInfo.getIsDataClockValue().length() != 0
                && !structInfo.getIsDataClockValue().equals("0")) {
            if (withTips) {
                String displayName = MapzoneApplication.getInstance().getGeoMap().getFeatureLayerByTableName(tableName)
                        .getName();
                AlertDialogs.getInstance().showCustomViewDialog(activity,
                        Constances.app_name, "“" + displayName + "”图层被锁定，无法编辑");
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取当前图层的类型
     */
    public int getCurrentLayerType() {
        // In select state the layer comes from the first selection, otherwise from
        // currentLayerName; with no such layer the result stays 1. Polyline types map to 2 and
        // polygon types to 3; any other geometry keeps 1.
        int type = 1;
        FeatureLayer layer = null;
        if (state == MAP_STATE_SELECT) {
            List<MapSelectedObject> selectList = mapControl.getGeoMap().getSelections();
            if (selectList != null && !selectList.isEmpty()) {
                MapSelectedObject selectedObject = selectList.get(0);
                layer = (FeatureLayer) selectedObject.getContainer();
            }
        } else {
            layer = mapControl.getGeoMap().getFeatureLayer(currentLayerName);
        }

        if (layer == null) {
            return type;
        }

        switch (layer.getGeometryType()) {
            case GeometryTypePolyline:
            case GeometryTypeMultiPolyline:
                type = LAYER_TYPE_LINE;
                break;
            case GeometryTypePolygon:
            case GeometryTypeMultiPolygon:
                type = LAYER_TYPE_PLANE;
                break;
            default:
                break;
        }

        return type;
    }

    /**
     * EventBus delivers EditEvents on the main thread because the handler opens dialogs and
     * redraws the map; only event code 3 is acted on, every other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final EditEvent event) {
        switch (event.eventCode) {
            case 3:
                new TryRunMethod(activity) {

                    @Override
                    public void run_try(Context context) throws Exception {
                        setActionInfo("采编完成");
                        afterEditFinished(event);
                    }
                };
                break;
        }
    }

    /**
     * 采编完成后的操作
     **/
    private void afterEditFinished(EditEvent event) {
        // Success records currentLayerName for undo and calls onSelectionChanged; each failure
        // type shows its reason and redraws from cache, and business errors only redraw. The merge
        // popup is closed afterwards for every result type.
        switch (event.getEditResultType()) {
            case EditSuccessfull:
                afterDo();
                onSelectionChanged();
                break;
            case EditDataInvalid:
                AlertDialogs.getInstance().showCustomViewDialog(context,
                        "合并失败！\n失败原因:所选要素不相连");
                mapControl.getGeoMap().reRedrawUseCache();
                break;
            case EditBeyondBoundary:
                AlertDialogs.getInstance().showCustomViewDialog(context,
                        "合并失败！\n失败原因:合并后图形超出边界");
                mapControl.getGeoMap().reRedrawUseCache();
                break;
            case EditTOPOLOGYTOOTLError:
                AlertDialogs.getInstance().showCustomViewDialog(context,
                        "合并失败！\n失败原因:跨图层拓扑后，没有需要合并的图形");
                mapControl.getGeoMap().reRedrawUseCache();
                break;
            case EditBusinessError:
                mapControl.getGeoMap().reRedrawUseCache();
                break;
            default:
                break;
        }
        if (mergePopupWindow != null) {
            mergePopupWindow.closePopWindow();
            mergePopupWindow = null;
        }
    }

    /**
     * 是否有采编未完成的状态,true为有
     **/
    public boolean isSketching() {
        // True only when a sketch tool exists and still has steps to undo, meaning an unfinished
        // capture.
        return sketchTool != null && sketchTool.canUndo();
    }

    /**
     * Restores full window opacity after a confirmation dialog is dismissed, writing attributes
     * only when alpha differs from 1.0.
     */
    private void recoverWindowAlpha() {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp.alpha != 1.0f) {
            lp.alpha = 1.0f;
            window.setAttributes(lp);
        }

    }

    /**
     * 弹出撤销一步的对话框
     */
    public void requestUndo() {
        // Nothing to undo shows a notice instead of the confirmation; in the dialog, the cancel
        // button only dismisses it, any other button undoes one step.
        if (canUndo()) {
            AlertDialogs.getInstance().showCustomViewDialog(activity, Constances.app_name,
                    "是否确定进行撤销？", false, new AlertDialogs.DialogOnClickListener() {

                        @Override
                        public void onClickListener_try(View v, Dialog dialog) {
                            dialog.dismiss();
                            recoverWindowAlpha();

                            if (v.getId() == R.id.dialog_cancel) {
                                return;
                            }
                            undo();
                        }
                    });

        }
    }

    /**
     * 弹出重做一步的对话框
     */
    public void requestRedo() {
        if (canRedo()) {
            AlertDialogs.getInstance().showCustomViewDialog(activity, Constances.app_name,
                    "是否确定进行重做？", false, new AlertDialogs.DialogOnClickListener() {

                        @Override
                        public void onClickListener_try(View v, Dialog dialog) {
                            dialog.dismiss();
                            recoverWindowAlpha();

                            if (v.getId() == R.id.dialog_cancel) {
                                return;
                            }
                            redo();
                        }
                    });
        }
    }

    /**
     * Returns false and shows a notice when the map's undo manager has nothing to undo.
     */
    private boolean canUndo() {
        if (!mapControl.getUndoRedoManager().canUndo()) {
            setGroup2Default("没有要撤销的数据");
            return false;
        }

        return true;
    }

    /**
     * 撤销一步操作
     */
    private void undo() {
        // The undo manager runs only when preUndo accepts the top layer; a locked layer leaves
        // both history and stacks unchanged.
        if (mapControl.getUndoRedoManager().canUndo()) {
            if (preUndo()) {
                mapControl.getUndoRedoManager().undo();
            }

        } else {
            setGroup2Default("没有要撤销的数据");
        }
    }

    private boolean canRedo() {
        if (!mapControl.getUndoRedoManager().canRedo()) {
            setGroup2Default("没有要重做的数据");
            return false;
        }

        return true;
    }

    /**
     * 重做一步操作
     */
    private void redo() {
        // Mirrors undo: redo happens only when the manager can redo and preRedo accepts the top of
        // the redo stack.
        if (mapControl.getUndoRedoManager().canRedo() && preRedo()) {
            mapControl.getUndoRedoManager().redo();
        }
    }

    /**
     * 记录do之后的table
     **/
    public void afterDo() {
        // Called after each successful edit so that each undo-manager step has a matching layer
        // name on the undo stack.
        undoLayerTableNames.push(currentLayerName);
    }

    /**
     * 检查对应图层的撤销状态
     **/
    private boolean preUndo() {
        // An empty or null layer name on top blocks the undo without a message; a locked layer
        // blocks it with the lock dialog.
        String layerName = undoLayerTableNames.peek();

        if (TextUtils.isEmpty(layerName)) {
            return false;
        }

        // Moving the name to the redo stack before the undo manager acts keeps the two stacks in
        // step with the manager's history.
        if (!isLayerLocked(layerName, true)) {
            redoLayerTableNames.push(undoLayerTableNames.pop());
            return true;
        }
        return false;
    }

    /**
     * 检查对应图层的重做状态
     **/
    private boolean preRedo() {
        // Same rules as preUndo in the opposite direction: the accepted name moves back onto the
        // undo stack.
        String layerName = redoLayerTableNames.peek();

        if (TextUtils.isEmpty(layerName)) {
            return false;
        }

        if (!isLayerLocked(layerName, true)) {
            undoLayerTableNames.push(redoLayerTableNames.pop());
            return true;
        }
        return false;
    }

    /**
     * 设置PopupWindow的可见性
     *
     * @param point
     */
    public void showNavViewPop(GeoPoint point) {
        // A null point is ignored; an existing popup is reused with the new target instead of
        // creating another.
        if (point == null) {
            return;
        }

        if (navigationPopupWindow == null) {
            navigationPopupWindow = new NavigationPopupWindow(context, point);

        } else {
            navigationPopupWindow.setTargetPoint(point);
        }
        navigationPopupWindow.show();
    }

    /**
     * 关闭导航操作
     */
    private void closeNavigation() {
        // Acts only when the popup exists and NavigationPopupWindow reports navigation open; it
        // returns to select state, clears the navigation flag and drops the popup so the next
        // showNavViewPop creates one.
        if (navigationPopupWindow != null
                && NavigationPopupWindow.isNavigationOpen) {
            MainPageStateBiz.getInstance().setState(MAP_STATE_SELECT);
            NavigationAndTrackPopupWindow.getInstance().setIsNavigation(false);
            navigationPopupWindow.closeNavigation();
            navigationPopupWindow = null;
        }
    }

    /**
     * Unlike the private version, this ignores the navigation-open flag and shows msg as a long
     * toast; with no popup it only logs msg.
     */
    public void closeNavigation(String msg) {
        MZLog.MZStabilityLog("message = " + msg);
        if (navigationPopupWindow != null) {
            MainPageStateBiz.getInstance().setState(MAP_STATE_SELECT);
            NavigationAndTrackPopupWindow.getInstance().setIsNavigation(false);
            navigationPopupWindow.closeNavigation();
            navigationPopupWindow = null;

            AlertDialogs.getInstance().showLongToast(context, msg);
        }
    }

    /**
     * 退出导航方法
     */
    private void exitNavigation() {
        // Called for back presses in navigation state, where the popup is expected to exist.
        navigationPopupWindow.exit();
    }

    private void setGroup2Default(String msg) {
        AlertDialogs.getInstance().showCustomViewDialog(context, msg);
    }


    /**
     * 关闭MapState并且清除状态
     **/
    public void close() {
        // Closes navigation, returns to select state, then exits parameter calculation with
        // exit(false) instead of the exit(true) used on back press.
        closeNavigation();
        closeMeasure();
        closeParameterCalculation();
    }

    private void closeParameterCalculation() {
        if (parameterCalculationLayout != null) {
            parameterCalculationLayout.exit(false);
            parameterCalculationLayout = null;
        }
    }

    public interface OnMainPageStateChangeListener {
        void onStateChange(int oldState, int newState);
    }

    private Map<String, OnMainPageStateChangeListener> stateChangeListeners;

    /**
     * Listeners are keyed by class name, so only the first listener of each class is kept.
     * Example: two instances of the same listener class both added leave only the first
     * registered; exceptions, such as a null listener, are printed instead of thrown.
     */
    public void addStateChangeListener(OnMainPageStateChangeListener l) {
        try {
            String key = l.getClass().getName();
            if (!stateChangeListeners.containsKey(key)) {
                stateChangeListeners.put(key, l);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes by class name, so any instance of the class removes the one that was registered.
     */
    public void removeStateChangeListener(OnMainPageStateChangeListener l) {
        try {
            String key = l.getClass().getName();
            stateChangeListeners.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ArrayList<OnNavigationStatusListener> onNavigationStatusListenersList;

    public void addNavigationStatusListener(OnNavigationStatusListener l) {
        onNavigationStatusListenersList.add(l);
    }

    public void removeNavigationStatusListener(OnNavigationStatusListener l) {
        onNavigationStatusListenersList.remove(l);
    }

    public ArrayList<OnNavigationStatusListener> getOnNavigationStatusListenersList() {
        return onNavigationStatusListenersList;
    }

    /**
     * Notifies every registered listener in HashMap key order, which is unspecified. Also called
     * directly by clearSelect with MAP_STATE_CLOSE_IDENTIFY as newState.
     */
    public void onStateChange(int oldState, int newState) {
        for (String key : stateChangeListeners.keySet()) {
            stateChangeListeners.get(key).onStateChange(oldState, newState);
        }
    }

    /**
     * Forwards the activity's resume to an open offline download view.
     */
    public void onResume() {
        if (downloadHelper != null) {
            downloadHelper.onResume();
        }
    }

    /**
     * 显示通过输入点来采点
     */
    public void showNavigationByInput() {
        // Keeps the point-input fragment visible above the soft keyboard and replaces whatever
        // occupies the bottom input container; the fragment is kept so closeNavigationByInput can
        // remove it.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        fragment = new CreateByInputFragment();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.main_bottom_navigation_input, fragment).commit();
    }

    /**
     * 关闭通过输入点来采点
     */
    public void closeNavigationByInput() {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment != null) {
            // commitAllowingStateLoss lets the removal commit even after the activity has saved
            // its state.
            transaction.remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * 关闭生成缓冲区
     */
    public void closeCreateBufferArea() {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only a resumed buffer fragment is removed; the sketch tool's buffer type is then reset
        // to -1 and the fragment's overlay layer is removed from the map.
        if (bufferFragment != null && bufferFragment.isResumed()) {
            transaction.remove(bufferFragment).commit();
            getSketchTool().setCreateBuffer(-1);
            mapControl.removeOverlayLayer(bufferFragment.getBufferAreaLayer());
        }
    }

    /**
     * 显示生成缓冲区
     */
    public void showCreateBufferArea(int type) {
        // A new fragment is made when none exists or the geometry type differs. With the same
        // type, a resumed fragment means nothing to do (returns early), otherwise its buffer
        // overlay is re-added if no TestBufferAreaLayer is on the map.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (bufferFragment == null) {
            bufferFragment = new CreateBufferAreaFragment();
            bufferFragment.setGeoType(type);
        } else {
            if (bufferFragment.getGeoType() == type) {
                if (bufferFragment.isResumed()) {
                    return;
                }
                // 如果缓冲区图层还在图层列表里，不添加图层，如果不在，添加图层
                List<ILayer> list = mapControl.getGeoMap().getOverlayLayers();
                // Keeps the last TestBufferAreaLayer found among overlays; any match means the
                // overlay is present and must not be added twice.
                TestBufferAreaLayer bufferAreaLayer = null;
                for (ILayer iLayer : list) {
                    if (iLayer instanceof TestBufferAreaLayer)
                        bufferAreaLayer = (TestBufferAreaLayer) iLayer;
                }

                if (bufferAreaLayer == null) {
                    mapControl.getGeoMap().addOverlayLayer(bufferFragment.getBufferAreaLayer());

                }
            } else {
                if (bufferFragment.getGeoType() != type) {
                    bufferFragment = new CreateBufferAreaFragment();
                    bufferFragment.setGeoType(type);
                }
            }
        }

        transaction.replace(R.id.main_bottom_uni_bufferarea_tool_fragment, bufferFragment)
                .commit();
        // The sketch tool receives the buffer type, then is asked to recheck whether the sketch
        // can be finished.
        getSketchTool().setCreateBuffer(type);
        getSketchTool().checkAndPostCanFinishEvent();
    }

    public CreateBufferAreaWindow getCreateBufferAreaWindow() {
        return createBufferAreaWindow;
    }

    public interface CheckDateBeforeDeleteListener {
        /**
         * 删除前，检查某些数据条件是否符合删除要求，返回true可以删除，false不允
         *
         * @param data 需要检查的数据
         */
        boolean beforeDelete(Object data);
    }

    private List<CheckDateBeforeDeleteListener> checkDateBeforeDeleteListeners = new ArrayList<>();

    /**
     * Acts as a veto chain: the first listener returning false stops the loop and blocks the
     * delete; with no listeners deletion is allowed.
     */
    public boolean onBeforeDelete(Object data) {
        for (CheckDateBeforeDeleteListener listener : checkDateBeforeDeleteListeners) {
            if (!listener.beforeDelete(data)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Duplicate registration (by equals) is ignored.
     */
    public void addCheckDateBeforeDeleteListener(CheckDateBeforeDeleteListener listener) {
        if (!checkDateBeforeDeleteListeners.contains(listener)) {
            checkDateBeforeDeleteListeners.add(listener);
        }
    }

    private ITool customizeItool;

    /**
     * Must be set before setState(MAP_STATE_CUSTOM_ITOOL), which is where this tool becomes the
     * current map tool.
     */
    public void setCustomizeItool(ITool customizeItool) {
        this.customizeItool = customizeItool;
    }
}

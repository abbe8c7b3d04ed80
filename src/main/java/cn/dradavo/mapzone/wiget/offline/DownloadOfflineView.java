/*
 * Builds and drives the panel where the user picks an area and zoom levels and then downloads map
 * tiles for offline use. onCreateView inflates the layout, sizes the level grid from the screen
 * orientation, fills the grid with levels taken from the visible web tile layers, and starts in
 * district-selection mode. The tool buttons go through setActionType, which clears the previous
 * tool's state before it opens hand drawing, feature selection or the district list. Level taps
 * and geometry changes both call updateView, which estimates tile count and storage from the
 * current geometry and the selected levels. download builds a task for the first visible tile
 * layer, registers it, starts it and closes the panel.
 */
package cn.dradavo.mapzone.wiget.offline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.MainActivity;
import cn.dradavo.mapzone.offline.DownloadManager;
import cn.dradavo.mapzone.offline.bean.MzOfflineDownloadTask;
import cn.dradavo.mapzone.offline.download.MzOfflineTaskManager;
import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.ViewUtils;
import cn.dradavo.mapzone.wiget.offline.ui.OfflineMapActivity;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.Level;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.LevelsAdapter;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.MapLevelFragment;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.MapLevelStateActivity;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.PoliticalDivisionFragment;
import cn.dradavo.mapzoneloginmodule.LoginCAS;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.calvira.dradavo.config.AppSettingsConfig;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.MzRoute;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerParameter;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileSchema;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TilesIndexBound;
import main.cn.dradavo.mapzone.map_controls.mapbox.util.NetworkUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * Relies on members inherited from BaseOfflineView, such as context, mapControl,
 * downloadOfflineLayer, close and the drawing and selection helpers.
 */
public class DownloadOfflineView extends BaseOfflineView {

    /**
     * 手绘
     */
    public static final int ACTION_TYPE_HAND_PAINTED = 0;
    /**
     * 选择要素
     */
    public static final int ACTION_TYPE_SELECT_FEATURE = 1;
    /**
     * 选择行政区划
     */
    public static final int ACTION_TYPE_SELECT_DISTRICT = 2;
    /**
     * Public static, so it is shared by every instance. clearLastState resets it to "". When it is
     * non-empty, getDefaultTaskName puts it in parentheses after the layer name.
     */
    public static String taskName;
    /**
     * 当前选择工具模式
     */
    private int actionType = -1;
    /**
     * 工具按钮
     */
    private TextView tvHandPainted, tvFeature, tvAdministrativeDivision;
    /**
     * Root of the inflated layout. The view lookups in onCreateView, initGridView and
     * showSelectDialog all search inside it, so it must be set before they run.
     */
    private ViewGroup contentView;
    private Configuration mConfiguration; // 获取设置的配置信息
    /**
     * 数量
     */
    private TextView tvTitleCount;
    /**
     * Shows the storage estimate that updateView works out from the tile count.
     */
    private TextView tvTitleSize;
    /**
     * 可下载的影像等级
     */
    private List<Level> downloadLevels;

    /**
     * gridView控件
     */
    private GridView gvSelectLevel;
    /**
     * GridView 适配器
     */
    private LevelsAdapter levelsAdapter;
    /**
     * 屏幕高度
     */
    private float screenHeightPixels;
    /**
     * 屏幕宽度
     */
    private float screenWidthPixels;
    /**
     * Screen orientation, read once in initScreenHW. It picks the grid column maths, decides
     * whether the extra grid items react to taps, and decides where the level and district
     * fragments are shown.
     */
    private int ori;
    /**
     * 政区选择界面
     */
    private PoliticalDivisionFragment politacalDivisionFragment;
    private static final long SIZE_B = 1l;
    /**
     * Binary multiples of a byte. SIZE_T is 1024 to the fourth power, which still fits in a long.
     */
    private static final long SIZE_K = 1024l;
    private static final long SIZE_M = 1024 * SIZE_K;
    private static final long SIZE_G = 1024 * SIZE_M;
    private static final long SIZE_T = 1024 * SIZE_G;
    /**
     * Handles the five buttons registered in onCreateView. Each tool button first returns the
     * bottom fragment manager to its initial fragment and then switches the mode.
     */
    private MzOnClickListener buttonListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            int id = v.getId();
            if (id == R.id.tv_canel_clip_pager)
                close();
            else if (id == R.id.tv_dowload_clip_pager)
                download();
            else if (id == R.id.tv_hand_painted_download_offline) {
                Toast.makeText(context, "请在地图上绘制要下载影像的范围", Toast.LENGTH_LONG).show();

                // 界面回到初始状态
                MainActivity.uniBottomFragmentManager.initCurrentFragment();
                setActionType(ACTION_TYPE_HAND_PAINTED);

            } else if (id == R.id.tv_selected_feature_download_offline) {
                Toast.makeText(context, "请在地图上选择要下载的图斑（要素）", Toast.LENGTH_LONG).show();

                // 界面回到初始状态
                MainActivity.uniBottomFragmentManager.initCurrentFragment();
                setActionType(ACTION_TYPE_SELECT_FEATURE);
            } else if (id == R.id.tv_selected_administrative_division_download_offline) {
                // 行政区划
                int offlineGetVersion = AppSettingsConfig.getInstance().getOffline_get_district_data_version();
                // When the district data version is 2, district mode needs a logged-in user.
                // Without a login it opens the login screen and returns, leaving the current mode
                // unchanged.
                if (offlineGetVersion == 2) {
                    if (!isLogin()) {
                        Toast.makeText(context, "请登录后，再进行下载。", Toast.LENGTH_LONG).show();
                        user_infor(context);
                        return;
                    }
                }
                Toast.makeText(context, "请在政区列表选择要下载的政区", Toast.LENGTH_LONG).show();

                // 界面回到初始状态
                MainActivity.uniBottomFragmentManager.initCurrentFragment();
                setActionType(ACTION_TYPE_SELECT_DISTRICT);
            }
        }
    };
    /**
     * 点击级别item响应事情
     */
    private MzOnClickListener levelsItemListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            // The adapter stores each item's position as the view tag.
            int position = (int) v.getTag();
            if (ori == Configuration.ORIENTATION_PORTRAIT) {
                // 竖屏才能进入等级详情界面
                if (position == downloadLevels.size() + 2) {// 最后的item 点击事件
                    Intent intent = new Intent(context, MapLevelStateActivity.class);
                    context.startActivity(intent);
                    return;
                } else if (position == downloadLevels.size() + 1 || position == downloadLevels.size()) {// 图片点击事件
                    return;
                }
            }
            // Tapping a level while hand drawing ends the sketch first, so the drawn shape becomes
            // the selected geometry before the estimate is refreshed.
            if (actionType == ACTION_TYPE_HAND_PAINTED) {
                sketchFinish();
            }
            Level level = levelsAdapter.getItem(position);
            // Toggles the tapped level. Only selecting it cascades to the lower levels;
            // deselecting it affects just this level.
            boolean isSelect = !level.isSelect();
            level.setSelect(isSelect);
            if (isSelect)
                autoSelectLevels(level.getLevel());
            levelsAdapter.notifyDataSetChanged();
            // Recomputes the count and size labels for the new set of selected levels.
            updateView();
        }
    };

    /**
     * @param context     Context
     * @param mapControl  MapControl
     * @param downLoadStr
     */
    public DownloadOfflineView(Context context, MapControl mapControl, String downLoadStr) {
        super(context, mapControl, downLoadStr);
        MZLog.MZStabilityLog("DownloadOfflineView，执行影像下载 ");
    }

    /**
     * 跳转到登录界面
     *
     * @param context
     */
    private void user_infor(Context context) {
        // The context is cast to Activity, so this needs an Activity context. The login result
        // comes back with request code 291.
        Bundle bundle = new Bundle();
        bundle.putInt(LoginCAS.ACTIONVERSION, 1001);
        bundle.putString(LoginCAS.VERSION, "1001");
        bundle.putInt(LoginCAS.PROJECTVERSION, 1001);//默认的数据库版本
        bundle.putString(LoginCAS.PROJECTID, "");//默认的项目id
        bundle.putString(LoginCAS.SERVICE, Constances.SERVICE_URL());
        MzRoute.getInstance().startActivityForResult((Activity) context, LoginCAS.LOGIN_ACTIVITY, bundle, 291);
    }

    /**
     * @param level 自动选中level以下的level 只到选中的一个level为止
     */
    private void autoSelectLevels(int level) {
        // Returns as soon as a level above the tapped one is already selected, so the user can
        // pick a level on its own. Otherwise it selects every level at or below the tapped one.
        // With levels 10 to 18 and nothing selected, tapping 14 selects 10 to 14. If 18 is already
        // selected, tapping 12 selects only 12.
        List<Level> levels = levelsAdapter.getData();
        for (Level l : levels) {
            if (l.isSelect() && l.getLevel() > level) {
                return;
            }
        }
        for (Level l : levels) {
            if (l.getLevel() <= level) {
                l.setSelect(true);
            }
        }
    }

    /**
     * 更新界面
     */
    @Override
    protected void updateView() {
        // Counts the tiles for the selected levels, then scales the count by the geometry's area
        // divided by its bounding rectangle's area, then adds 3 percent. For example, 1000 tiles
        // with a polygon that fills half its rectangle gives 500, and 500 × 1.03 rounds to 515.
        // With no geometry both labels show zero.
        int[] levels = levelsAdapter.getSelectLevels();
        IGeometry geometry = getDownloadOffGeometry();
        long tileCount = 0;
        if (geometry != null) {
            tileCount = getTitleCount(geometry, levels);
            GeoPolygon geoPolygonExtent = envelopeToGeometry(geometry.getEnvelope());
            double allArea = geoPolygonExtent.getAreaEx(ZoneType.getZoneTypeByValue(3));
            double selectArea = getGeometrArea(geometry);
            // The cast to long drops the fraction before the 3 percent margin is applied and
            // rounded.
            tileCount = (long) (selectArea / allArea * tileCount);
            tileCount = Math.round(tileCount * 1.03);
        }
        String tvCountStr = "数量 ：约" + getTitleCount(tileCount) + " 张";
        tvTitleCount.setText(tvCountStr);
        // Assumes 15 KB per tile. For 515 tiles that is 7725 KB, or 7,910,400 bytes, which is
        // above SIZE_M and so is shown as about 7.54 MB.
        long N = 15 * SIZE_K;
        long size = tileCount * N;
        String tvSizeStr = "占用内存 ：约" + getTitleSize(size);
        tvTitleSize.setText(tvSizeStr);
    }

    /**
     * Only polygons and multipolygons give an area here. Any other geometry type returns 0, so
     * updateView shows an estimate of zero. The zone type matches the one updateView uses for the
     * rectangle, so the ratio compares areas measured the same way.
     */
    public static double getGeometrArea(IGeometry geometry) {
        double selectArea = 0;
        switch (geometry.getGeometryType()) {
            case GeometryTypePolygon:
                GeoPolygon g = (GeoPolygon) geometry;
                selectArea = g.getAreaEx(ZoneType.getZoneTypeByValue(3));
                break;
            case GeometryTypeMultiPolygon:
                GeoMultiPolygon mulGeo = (GeoMultiPolygon) geometry;
                selectArea = mulGeo.getAreaEx(ZoneType.getZoneTypeByValue(3));
                break;
        }
        return selectArea;
    }

    /**
     * 获取轮廓矩形
     *
     * @param envelope
     * @return
     */
    private GeoPolygon envelopeToGeometry(Envelope envelope) {
        // Builds a closed ring that runs from (min, min) to (max, min) to (max, max) to (min, max)
        // and back to the first point. It keeps the envelope's coordinate system.
        List<GeoPoint> linearRing = new ArrayList<GeoPoint>();
        double x1 = envelope.getXMax();
        double x2 = envelope.getXMin();

        double y1 = envelope.getYMax();
        double y2 = envelope.getYMin();

        CoordinateSystem coordinateSystem = envelope.getCoordinateSystem();

        GeoPoint p1 = new GeoPoint(coordinateSystem, x2, y2);

        GeoPoint p2 = new GeoPoint(coordinateSystem, x1, y2);

        GeoPoint p3 = new GeoPoint(coordinateSystem, x1, y1);
        GeoPoint p4 = new GeoPoint(coordinateSystem, x2, y1);
        linearRing.add(p1);
        linearRing.add(p2);
        linearRing.add(p3);
        linearRing.add(p4);
        linearRing.add(p1);

        return pointToGeoPolygon(linearRing);
    }

    /**
     * 得到title
     *
     * @param size
     * @return
     */
    private String getTitleCount(long size) {
        // Counts above 100,000,000 are shown in units of 亿 and counts above 10,000 in units of 万,
        // with two decimals requested. The limits are strict, so exactly 10,000 prints as the
        // plain number.
        if (size > 100000000) {
            double n = (double) size / 100000000;
            return FileUtils.doubleToString(n, 2, false) + "亿";
        }
        if (size > 10000) {
            double n = (double) size / 10000;
            return FileUtils.doubleToString(n, 2, false) + "万";
        }
        return Long.toString(size);
    }

    /**
     * A zero or negative size, and any size of 1024 bytes or less, falls through every branch and
     * returns " 0MB". Because each limit is a strict greater-than, exactly 1 MB is shown in KB.
     */
    public static String getTitleSize(long n) {
        String size = " 0MB";
        if (n <= 0)
            return size;
        if (n > SIZE_T) {
            double s = (double) n / SIZE_T;
            size = FileUtils.doubleToString(s, 2, false) + "TB";
        } else if (n > SIZE_G) {
            double s = (double) n / SIZE_G;
            size = FileUtils.doubleToString(s, 2, false) + "GB";
        } else if (n > SIZE_M) {
            double s = (double) n / SIZE_M;
            size = FileUtils.doubleToString(s, 2, false) + "MB";
        } else if (n > SIZE_K) {
            double s = (double) n / SIZE_K;
            size = FileUtils.doubleToString(s, 2, false) + "KB";
        }
        return size;
    }

    /**
     * 计算图片数量
     *
     * @param levels
     * @return
     */
    private long getTitleCount(IGeometry geometry, int[] levels) {
        // Counts tiles using the tile schema of the first visible tile layer only. It calls get(0)
        // with no guard, so it needs at least one visible tile layer whenever a geometry and
        // levels are present. It adds up the tile count of every index bound returned for the
        // selected levels.
        long tileCount = 0;
        if (geometry != null && levels.length > 0) {
            ArrayList<MzWebTileLayer> tileLayers = getDownloadWebTileLayers();
            MzWebTileLayer t = tileLayers.get(0);
            List<TilesIndexBound> bounds = MzOfflineDownloadTask.getBounds(geometry, levels, t.getTileSchema());
            for (TilesIndexBound bound : bounds) {
                tileCount = tileCount + bound.getTileCount();
            }
        }
        return tileCount;
    }

    private void download() {
        // Stops here if the network check does not allow offline downloads. The geometry and the
        // levels are checked only after that.
        if (!NetworkUtils.isAllowedDownloadOffline(context, true))
            return;

        IGeometry geometry = getDownloadOffGeometry();
        int[] levels = levelsAdapter.getSelectLevels();

        if (geometry == null) {
            Toast.makeText(context, "未获取到影像下载的图形", Toast.LENGTH_LONG).show();
            return;
        } else if (levels == null || levels.length <= 0) {
            Toast.makeText(context, "请选择影像下载的级别", Toast.LENGTH_LONG).show();
            return;
        }
        ArrayList<MzOfflineDownloadTask> allTask = getAllTask(levels, geometry);

        // With no visible tile layer no task is built, and the panel stays open.
        if (allTask.size() == 0)
            return;

        // getAllTask returns at most one task, so this starts that one task.
        if (allTask.size() == 1) {
            downloadTask(allTask.get(0));
        } else {
            downloadTask(allTask.get(allTask.size() - 1));
        }
        // Closes the panel after the start attempt, whether or not the start succeeded.
        close();
    }

    /**
     * 开始下载
     *
     * @param downloadTask
     */
    private void downloadTask(MzOfflineDownloadTask downloadTask) {
        // 把创建的任务添加到任务管理器中
        MzOfflineTaskManager.getInstance().addTask(downloadTask);
        // 开启下载任务
        int state = DownloadManager.getInstance().startDownloadTask(context, downloadTask);

        // 提示下载错误原因
        if (state == 0 || state == -21) {
            // State codes 0 and -21 open the offline map list. Any other state shows the message
            // that DownloadManager maps to that code. The task was added to the task manager
            // before the start, so it stays registered either way.
            Intent intent = new Intent(context, OfflineMapActivity.class);
            context.startActivity(intent);

        } else {
            String errorMessage = DownloadManager.getInstance().getErrorMessage(state);
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 为第一个可见的影像图层创建下载任务
     *
     * @param levels
     * @param geometry
     * @return
     */
    private ArrayList<MzOfflineDownloadTask> getAllTask(int[] levels, IGeometry geometry) {
        // Builds a task only for the first visible layer. An empty result means no tile layer is
        // visible.
        ArrayList<MzOfflineDownloadTask> tasks = new ArrayList<MzOfflineDownloadTask>();
        ArrayList<MzWebTileLayer> downloadLayers = getDownloadWebTileLayers();
        if (downloadLayers.size() > 0) {
            MzOfflineDownloadTask task = getOfflineDownloadTask(downloadLayers.get(0), levels, geometry);
            tasks.add(task);
        }
        return tasks;
    }

    /**
     * When taskName is set, the name is "layer(taskName)"; if that is taken, a number is appended
     * and raised until the name is free, e.g. "Sat(A1)", then "Sat(A2)". When it is not set, the
     * name uses the highest index among this source key's existing tasks plus one. With indexes 1
     * and 3 that gives "Sat(任务4)", and with no tasks "Sat(任务1)".
     */
    private String getDefaultTaskName(MzWebTileLayer t) {
        String defaultName = t.getName();
        String tempName;
        int maxIndex = 0;
        if (!TextUtils.isEmpty(taskName)) {
            tempName = defaultName + "(" + taskName + ")";
            while (hasSameTaskName(tempName)) {
                tempName = defaultName + "(" + taskName + (++maxIndex) + ")";
            }
            return tempName;
        } else {
            String key = t.getSourceKey();
            List<MzOfflineDownloadTask> webTileLayerTasks = MzOfflineTaskManager.getInstance().getWebTileLayerTasks(key);
            for (MzOfflineDownloadTask task : webTileLayerTasks) {
                int index = task.getIndex();
                maxIndex = Math.max(maxIndex, index);
            }

            defaultName = defaultName + "(任务" + Integer.toString(++maxIndex) + ")";
            return defaultName;
        }
    }

    private boolean hasSameTaskName(String tempName) {
        return MzOfflineTaskManager.getInstance().hasSameTaskName(tempName);
    }

    /**
     * 根据下载图层信息生成下载任务
     *
     * @param t
     * @param levels
     * @return
     */
    private MzOfflineDownloadTask getOfflineDownloadTask(MzWebTileLayer t, int[] levels, IGeometry geometry) {
        // Tiles are saved under the offline map path in a folder named after the layer's source
        // key.
        String name = getDefaultTaskName(t);
        TileLayerParameter parameter = t.getTileLayerParameter();
        String savePath = MapzoneConfig.getInstance().getOfflineMapPath() + File.separator + parameter.getSourceKey();
        String dataName = parameter.getDataPath();
        TileSchema schema = t.getTileSchema();
        int selfLevel = 0;
        // Takes the resolution of the last entry in levels. selfLevel is 0, so it adds no offset.
        int key = levels[levels.length - 1] + selfLevel;
        double resolution = schema.getResolutionByLevel(key);
        GeometryType geometryType = geometry.getGeometryType();
        switch (geometryType) {
            case GeometryTypePolygon:
                // The polygon or multipolygon is passed to the geometry utilities with that
                // resolution before the task is built. The task then receives the same geometry
                // object.
                GeometryUtils.extractPolygon(geometry, resolution, 1);
                break;
            case GeometryTypeMultiPolygon:
                GeometryUtils.extractMultiPolygon(geometry, resolution, 1);
                break;
        }
        MzOfflineDownloadTask task = new MzOfflineDownloadTask(name, dataName, parameter.getSourceKey(), savePath, levels, schema, geometry);
        // New tasks start in the waiting-for-calculation state.
        task.setState(MzOfflineDownloadTask.TASK_STATE_WAITING_CALC);
        return task;
    }

    /**
     * Keeps only the visible tile layers, in the map's order. Index 0 is the layer used for tile
     * counts, level ranges and tasks.
     */
    private ArrayList<MzWebTileLayer> getDownloadWebTileLayers() {
        ArrayList<MzWebTileLayer> downloadLayers = new ArrayList<>();
        List<MzWebTileLayer> tileLayers = mapControl.getGeoMap().getWebTileLayers();
        for (MzWebTileLayer t : tileLayers) {
            if (t.getLayerVisible()) {
                downloadLayers.add(t);
            }
        }
        return downloadLayers;
    }

    /**
     * Choosing the mode that is already active does nothing, except for district mode, which
     * reopens the district list each time. clearLastState runs first so the old tool, highlight
     * and fragment are gone before the new mode's button is highlighted.
     */
    public void setActionType(int actionType) {
        if (actionType == this.actionType && actionType != ACTION_TYPE_SELECT_DISTRICT)
            return;

        clearLastState();
        this.actionType = actionType;
        setCurrentMovement("download");
        if (actionType == ACTION_TYPE_HAND_PAINTED) {
            tvHandPainted.setBackgroundResource(R.color.gps_blue);
            openHandPainted();
            showMaplevelFg();
        } else if (actionType == ACTION_TYPE_SELECT_FEATURE) {
            tvFeature.setBackgroundResource(R.color.gps_blue);
            openSelectTool(false);
            showMaplevelFg();
        } else if (actionType == ACTION_TYPE_SELECT_DISTRICT) {
            tvAdministrativeDivision.setBackgroundResource(R.color.gps_blue);
            showSelectDialog();
        }
    }

    /**
     * 横屏时显示级别选择界面
     */
    private void showMaplevelFg() {
        // Only in landscape does the level fragment replace the popup container. In portrait the
        // level grid inside the panel is used. commitAllowingStateLoss lets the change go through
        // even after the activity has saved its state.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            MapLevelFragment currentFragment = new MapLevelFragment();
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_show_popup_window_download_offline, currentFragment).commitAllowingStateLoss();
        }
    }

    /**
     * 显示下载政区列表，例如省，市，区。。。
     */
    private void showSelectDialog() {
        // Both orientations create a new district fragment. Portrait also shows the popup
        // container and casts the context to BaseMainActivity. Any other orientation value shows
        // nothing and leaves the fragment null.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            politacalDivisionFragment = new PoliticalDivisionFragment();
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_show_popup_window_download_offline, politacalDivisionFragment).commitAllowingStateLoss();
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            politacalDivisionFragment = new PoliticalDivisionFragment();
            View view = contentView.findViewById(R.id.ll_show_popup_window_download_offline);
            view.setVisibility(View.VISIBLE);
            FragmentManager fragmentManager = ((BaseMainActivity) context).getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.fl_show_popup_window_download_offline, politacalDivisionFragment).commitAllowingStateLoss();
        }
    }

    /**
     * 清除上次的操作状态
     */
    @Override
    public void clearLastState() {
        // Removes every button highlight, resets taskName, and ends hand drawing, feature
        // selection and the district list. It then removes the current map tool and redraws the
        // map.
        tvHandPainted.setBackgroundDrawable(null);
        tvFeature.setBackgroundDrawable(null);
        tvAdministrativeDivision.setBackgroundDrawable(null);
        taskName = "";
        // 结束手绘状态
        closeHandPainted();
        closeSelectState();
        closeSelectZQ();
        this.mapControl.setCurrentTool(null);
        this.mapControl.invalidate();
    }

    /**
     * 清除政区图层
     */
    private void closeSelectZQ() {
        // Sets the field to null after the remove, so later calls do nothing until a new fragment
        // is created.
        if (politacalDivisionFragment != null) {
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .remove(politacalDivisionFragment).commitAllowingStateLoss();
            politacalDivisionFragment = null;
        }
    }

    @Override
    protected ViewGroup onCreateView(Context context, ViewGroup parent) {
        // Must run first, because initGridView and initHeight read ori and the screen size.
        // initGridView creates levelsAdapter before setData uses it. setActionType runs last
        // because it needs the button views.
        initScreenHW();
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_download_offline_pager, parent, false);

        int[] ids = {R.id.tv_canel_clip_pager, R.id.tv_selected_feature_download_offline, R.id.tv_dowload_clip_pager,
                R.id.tv_hand_painted_download_offline, R.id.tv_selected_administrative_division_download_offline};
        ViewUtils.findViewAndSetListen(contentView, ids, buttonListen);
        tvHandPainted = (TextView) contentView.findViewById(R.id.tv_hand_painted_download_offline);
        tvFeature = (TextView) contentView.findViewById(R.id.tv_selected_feature_download_offline);
        tvAdministrativeDivision = (TextView) contentView.findViewById(R.id.tv_selected_administrative_division_download_offline);
        tvTitleCount = (TextView) contentView.findViewById(R.id.tv_title_count_download_offline_pager);
        tvTitleSize = (TextView) contentView.findViewById(R.id.tv_title_size_download_offline_pager);
        initGridView();
        initHeight(contentView);
        /*
         * 初始化可下载的影像等级
         */
        downloadLevels = getDownloadLevels(getDownloadWebTileLayers());
        levelsAdapter.setData(downloadLevels);
        setActionType(ACTION_TYPE_SELECT_DISTRICT);
        return contentView;
    }

    /**
     * 初始化等级 不同分辨率 格网的列数不同
     */
    private void initGridView() {
        // Columns are the available width divided by a 45 dp item, rounded down, and the leftover
        // space is spread across the gaps plus 5 dp. On a 1080 px wide portrait screen at density
        // 3, the available width is 810 px and each item is 135 px, giving 6 columns and a spacing
        // of 15 px.
        gvSelectLevel = (GridView) contentView.findViewById(R.id.gv_select_level_download_offline_pager);
        float itemWidth;
        float horSpace;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            itemWidth = 45 * density;
            int margin = 90;
            float availableWidth = screenWidthPixels - margin * density;
            int columns = (int) (availableWidth / itemWidth);
            gvSelectLevel.setNumColumns(columns);
            horSpace = ((availableWidth - itemWidth * columns) / (columns - 1) + 5 * density);
            gvSelectLevel.setHorizontalSpacing((int) horSpace);
        } else {
            Resources resources = context.getResources();

            // In landscape the width comes from a dimension resource instead of the screen, minus
            // a 16 dp margin.
            float width = resources.getDimension(R.dimen.landscape_mapdownload_width);
            int margin = 16;
            itemWidth = 45 * density;
            float availableWidth = width - margin * density;
            int columns = (int) (availableWidth / itemWidth);
            gvSelectLevel.setNumColumns(columns);
            int spacing = (int) ((availableWidth - itemWidth * columns) / (columns - 1) + 5 * density);
            gvSelectLevel.setHorizontalSpacing(spacing);
        }
        levelsAdapter = new LevelsAdapter(context);
        levelsAdapter.setItemListen(levelsItemListen);
        gvSelectLevel.setAdapter(levelsAdapter);
    }

    private void initScreenHW() {
        // Reads the default display's pixel size and the current orientation. Both are used later
        // and are not read again.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenHeightPixels = outMetrics.heightPixels;
        screenWidthPixels = outMetrics.widthPixels;
        mConfiguration = context.getResources().getConfiguration();
        ori = mConfiguration.orientation; // 获取屏幕方向
    }

    /**
     * 竖屏时若级别表格与底栏超过屏幕高度的三分之一，压缩布局
     *
     * @param contentView
     */
    private void initHeight(ViewGroup contentView) {
        // measure(0, 0) measures with unspecified limits, so it gives each view's natural size. If
        // the grid and the bottom bar together are taller than a third of the screen height (780
        // px on a 2340 px screen), the layout is compacted.
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            View todowloadView = contentView.findViewById(R.id.ll_bottom_bar_download_offline);
            contentView.measure(0, 0);

            gvSelectLevel.measure(0, 0);
            int levelGrideHeight = gvSelectLevel.getMeasuredHeight();

            todowloadView.measure(0, 0);
            int todowloadViewHeight = todowloadView.getMeasuredHeight();
            if (levelGrideHeight + todowloadViewHeight > screenHeightPixels / 3) {
                // Public static, so the compact flag is also visible outside this instance. The
                // adapter is also told to use its compact layout.
                downloadViewLargeProportion = true;
                // 修改控件大小
                float density = context.getResources().getDisplayMetrics().density;
                LinearLayout linearLayout = contentView.findViewById(R.id.download_title_ll);
                // The compact size is 35 dp. It sets the title row height and replaces the item
                // width in the column maths. At 810 px available width and density 3, that gives 7
                // columns of 105 px and a spacing of 27 px.
                float itemWidth = 35 * density;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) itemWidth);
                linearLayout.setLayoutParams(layoutParams);

                int margin = 90;
                float availableWidth = screenWidthPixels - margin * density;
                int columns = (int) (availableWidth / itemWidth);
                gvSelectLevel.setNumColumns(columns);
                int horSpace = (int) ((availableWidth - itemWidth * columns) / (columns - 1) + 5 * density);
                gvSelectLevel.setHorizontalSpacing(horSpace);

                if (downloadViewLargeProportion) {
                    int verSpace = (int) (4 * density);
                    gvSelectLevel.setVerticalSpacing(verSpace);
                    levelsAdapter.setDownloadViewLargeProportion(true);
                }
                // 更新界面
                levelsAdapter.notifyDataSetChanged();
                contentView.findViewById(R.id.ll_bottom_bar_download_offline).invalidate();
            }
        }
    }

    /**
     * 根据下载的图层获取可下载的影像等级
     *
     * @param downloadWebTileLayers
     */
    private List<Level> getDownloadLevels(ArrayList<MzWebTileLayer> downloadWebTileLayers) {
        int minLevel = Integer.MAX_VALUE;
        int maxLevel = 0;
        for (MzWebTileLayer t : downloadWebTileLayers) {
            TileSchema tileSchema = t.getTileSchema();
            int min = tileSchema.getMinLevel();
            int max = tileSchema.getMaxLevel();
            // minLevel takes the smallest layer minimum, then the floor below applies. With no
            // visible layer, maxLevel stays 0 and the list is empty.
            minLevel = Math.min(min, minLevel);
            maxLevel = Math.max(max, maxLevel);
        }
        // Levels below 10 are never offered. Layers covering levels 3 to 18 and 1 to 20 give
        // levels 10 to 20, which is 11 entries. If every layer's maximum is below 10, the list is
        // empty.
        minLevel = Math.max(10, minLevel);//确保最小为10级
        ArrayList<Level> result = new ArrayList<>();
        for (int level = minLevel; level <= maxLevel; level++) {
            Level l = new Level(level, false);
            result.add(l);
        }
        return result;
    }

    /**
     * Returns the current selection from the inherited download layer. Null means nothing has been
     * chosen yet.
     */
    public IGeometry getDownloadOffGeometry() {
        return downloadOfflineLayer.getSelectGeometry();
    }

    /**
     * Recomputes the estimate when the screen comes back, in case the selection changed while it
     * was away.
     */
    public void onResume() {
        updateView();
    }

    @Override
    public boolean back() {
        // If the create-tool fragment exists and its "完成" button is enabled, the drawn points are
        // cleared and the method returns false without reaching super.back. This assumes the
        // button map holds that key.
        if (getCreatToolFragment() != null) {
            boolean enable = getCreatToolFragment().getButtons().get("完成").isEnabled();
            if (enable) {
                //范围选择，点击完成断开
                getCreatToolFragment().clearPoints();
                return false;
            }
        }

        // isInTheLocation is set true after "我的位置" is used from district selection. Back restores
        // district mode, clears the flag and refreshes the map instead of leaving the panel.
        if (isInTheLocation) {
            //此时是在政区选择点击了“我的位置”所产生的效果
            //回到政区选择状态
            this.setActionType(ACTION_TYPE_SELECT_DISTRICT);
            isInTheLocation = false;
            mapControl.refreshAll();
            return false;
        } else {
            return super.back();
        }
    }

    /**
     * Set true by initHeight when the portrait layout is compacted.
     */
    public static boolean downloadViewLargeProportion = false;
    public static boolean isInTheLocation = false;

    /**
     * Reads the login state from the login module's shared user object. District mode checks it
     * when the data version is 2.
     */
    public boolean isLogin() {
        return LoginSet.userLogin.isLogin();
    }

    @Override
    public void onGeometryChange(IGeometry geometry) {
        updateView();
    }
}

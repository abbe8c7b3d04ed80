/*
 * Base for a panel that lets the user mark areas on the map for offline download. The constructor
 * adds a DownloadOfflineLayer overlay and listens to it; show places the subclass view in a
 * container chosen by the orientation captured at construction and loads the existing task
 * geometries for sourceKey. Areas are either hand drawn through a SketchTool with a
 * CreateToolFragment toolbar, or picked with DownloadOfflineSelectTool, and both paths store the
 * result as the layer's selected geometry. closeView removes the overlay and flags it so the next
 * show rebuilds it; subclasses supply the view and the clearLastState and updateView hooks.
 */
package cn.dradavo.mapzone.wiget.offline;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.MainActivity;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.fragment.CreateToolFragment;
import cn.dradavo.mapzone.fragment.IdentifyFragment;
import cn.dradavo.mapzone.offline.bean.MzOfflineDownloadTask;
import cn.dradavo.mapzone.offline.download.MzOfflineTaskManager;
import cn.dradavo.mapzone.wiget.ImageTextView;

import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzRing;
import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.HashMap;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public abstract class BaseOfflineView implements DownloadOfflineLayer.IGeometryChangeListen {

    /**
     * Cast to Activity, BaseMainActivity and FragmentActivity throughout, so it must be such an
     * activity.
     */
    protected Context context;

    protected MapControl mapControl;
    /**
     * Created once by the first show and reused; show adds it to a container and closeView removes
     * it.
     */
    private ViewGroup contentView;

    protected DownloadOfflineSelectTool offlineSelectTool;

    protected DownloadOfflineLayer downloadOfflineLayer;

    protected String sourceKey;
    private CreateToolFragment fragment;
    private final Configuration mConfiguration;

    /**
     * Orientation is captured once in the constructor, and every layout branch uses this snapshot
     * rather than the current configuration.
     */
    private final int ori;
    private SketchTool sketchTool;
    private CreateToolFragment.OnClickListener sketchListen;
    private IdentifyFragment identifyFragment;

    /**
     * Starts as "download"; it only affects where openHandPainted places the toolbar in landscape.
     */
    private String currentMovement;

    /**
     * Set by closeView after the overlay is removed, and consumed by show to recreate it.
     */
    private boolean overlayRemoved;

    protected abstract ViewGroup onCreateView(Context context, ViewGroup parent);

    public BaseOfflineView(Context context, MapControl mapControl, String sourceKey) {
        // Handles the toolbar's "完成" and "清除" buttons and returns true when it handled a click;
        // every other label returns false.
        this.sketchListen = new CreateToolFragment.OnClickListener() {
            @Override
            public boolean onClick(View view) {
                String label = ((ImageTextView) view).getText();
                if (label.equals("完成")) {
                    sketchFinish();
                    view.post(new MzRunnable(view.getContext()) {
                        @Override
                        public void run_try(Context ctx) throws Exception {
                            // sketchFinish returns early with fewer than three points, so this
                            // posted call disables the button whether or not a polygon was made.
                            BaseOfflineView.this.fragment.getButtons().get("完成").setEnabled(false);
                        }
                    });
                    updateView();
                    return true;
                }
                // Clearing only acts when something is selected: it drops the selection, resets
                // subclass state and the bottom fragment, then starts a fresh hand drawing.
                if (label.equals("清除") && BaseOfflineView.this.downloadOfflineLayer.getSelectGeometry() != null) {
                    BaseOfflineView.this.downloadOfflineLayer.setSelectGeometry(null);
                    clearLastState();
                    MainActivity.uniBottomFragmentManager.initCurrentFragment();
                    openHandPainted();
                    BaseOfflineView.this.mapControl.refreshByCache();
                    updateView();
                    return true;
                }
                return false;
            }
        };
        this.currentMovement = "download";
        this.context = context;
        this.sourceKey = sourceKey;
        this.mapControl = mapControl;
        // The overlay uses the map's coordinate system as it is at construction; show reads it
        // again when it rebuilds the overlay.
        CoordinateSystem coordinateSystem = mapControl.getGeoMap().getCoordinateSystem();
        this.downloadOfflineLayer = new DownloadOfflineLayer(mapControl, coordinateSystem);
        mapControl.addOverlayLayer(this.downloadOfflineLayer);
        this.downloadOfflineLayer.setGeometryChangeListen(this);
        this.mConfiguration = context.getResources().getConfiguration();
        this.ori = this.mConfiguration.orientation;
    }

    public void show() {
        ViewGroup viewGroup;
        if (this.ori == Configuration.ORIENTATION_LANDSCAPE) {
            viewGroup = (ViewGroup) ((Activity) this.context).findViewById(R.id.download_offline_pop_ll);
        } else {
            viewGroup = (ViewGroup) ((Activity) this.context).findViewById(R.id.fl_main_content_main_activity);
        }
        viewGroup.setVisibility(View.VISIBLE);
        if (this.contentView == null)
            this.contentView = onCreateView(this.context, viewGroup);
        viewGroup.addView(this.contentView);
        // closeView removed the previous overlay from the map, so a new one is built, added and
        // wired to this listener.
        if (this.overlayRemoved) {
            this.downloadOfflineLayer = new DownloadOfflineLayer(this.mapControl, this.mapControl.getGeoMap().getCoordinateSystem());
            this.mapControl.addOverlayLayer(this.downloadOfflineLayer);
            this.downloadOfflineLayer.setGeometryChangeListen(this);
            this.overlayRemoved = false;
        }
        initDownloadOfflineLayer();
        this.mapControl.refreshByCache();
    }

    /**
     * Adds the geometry of every web tile task registered for sourceKey, so existing download
     * areas are drawn on the overlay.
     */
    protected void initDownloadOfflineLayer() {
        for (MzOfflineDownloadTask mzOfflineDownloadTask : MzOfflineTaskManager.getInstance().getWebTileLayerTasks(this.sourceKey))
            this.downloadOfflineLayer.addIGeometry(mzOfflineDownloadTask.getGeometry());
    }

    public void openHandPainted() {
        // A new SketchTool is built on every call. The order matters: points are cleared, the tool
        // is made current and started with its handler, and only then is freehand input selected.
        this.sketchTool = new SketchTool("SketchTool", "图形采集");
        MapzoneConfig systemConfig = MapzoneConfig.getInstance(this.context);
        // 3.0 and 0.1 are passed as the defaults for the distancespace and timespace settings.
        this.sketchTool.setMinDistanceGpsChange(systemConfig.getFloatValue("distancespace", 3.0F));
        this.sketchTool.setMinTimeGpsChange(systemConfig.getFloatValue("timespace", 0.1F));
        this.sketchTool.doSubCommand("CommandClearPoints");
        this.mapControl.setCurrentTool(this.sketchTool);
        this.sketchTool.start(new DownloadSketchHandler());
        this.sketchTool.doSubCommand("CommandFreehandPoint");

        this.fragment = new CreateToolFragment();
        MainPageStateBiz.getInstance().setCurrentLayerName("offlineLayer");
        this.fragment.setDownloadOffline(true);
        this.fragment.setCustomListen(this.sketchListen);
        this.fragment.setSketchTool(this.sketchTool);

        if (this.ori == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the tool bar goes to the main bottom bar for "download", otherwise into
            // the offline tool bar container if it exists.
            if (this.currentMovement.equals("download")) {
                ((BaseMainActivity) this.context).findViewById(R.id.fl_bottom_bar_main_activity).setVisibility(View.VISIBLE);
                ((BaseMainActivity) this.context).findViewById(R.id.main_bottom_uni_tool_fragment).setVisibility(View.VISIBLE);
                MainActivity.uniBottomFragmentManager.setUniBottomFragment(this.fragment, (BaseMainActivity) this.context);
            } else {
                View view = ((BaseMainActivity) this.context).findViewById(R.id.fl_handle_tool_bar_download_offline);
                // If the landscape container is missing, the method returns with the fragment
                // created but not attached.
                if (view == null)
                    return;
                view.setVisibility(View.VISIBLE);
                ((FragmentActivity) this.context).getSupportFragmentManager().beginTransaction().replace(R.id.fl_handle_tool_bar_download_offline, this.fragment).commitAllowingStateLoss();
            }
        } else {
            View view = ((BaseMainActivity) this.context).findViewById(R.id.ll_show_popup_window_download_offline);
            if (view != null)
                view.setVisibility(View.INVISIBLE);
            int id = R.id.fl_handle_tool_bar_download_offline;
            // In portrait the toolbar lives inside contentView, so show must have run first.
            this.contentView.findViewById(id).setVisibility(View.VISIBLE);
            ((FragmentActivity) this.context).getSupportFragmentManager().beginTransaction().replace(id, this.fragment).commitAllowingStateLoss();
        }
    }

    public void openSelectTool(boolean selectOfflineFeature) {
        if (this.ori == Configuration.ORIENTATION_PORTRAIT) {
            View view = ((BaseMainActivity) this.context).findViewById(R.id.ll_show_popup_window_download_offline);
            if (view != null)
                view.setVisibility(View.INVISIBLE);
        }
        // A new select tool is built on each call; its callback stores the picked geometry, opens
        // the identify panel only when a map object came with it, and returns false.
        this.offlineSelectTool = new DownloadOfflineSelectTool(this.downloadOfflineLayer);
        this.offlineSelectTool.setSelectListen(new DownloadOfflineSelectTool.OnSelectListen() {
            @Override
            public boolean onSelectGeometry(IGeometry geometry, MapSelectedObject selectedObject) {
                BaseOfflineView.this.downloadOfflineLayer.setSelectGeometry(geometry);
                BaseOfflineView.this.mapControl.refreshByCache();
                if (selectedObject != null)
                    BaseOfflineView.this.iSearch(selectedObject);
                BaseOfflineView.this.updateView();
                return false;
            }
        });
        this.offlineSelectTool.setSelectOfflineFeature(selectOfflineFeature);
        this.mapControl.setCurrentTool(this.offlineSelectTool);
    }

    private void iSearch(MapSelectedObject selectedObject) {
        // A running identify fragment just receives the new object; otherwise a new one replaces
        // the top center pager content.
        if (this.identifyFragment != null) {
            if (this.identifyFragment.isRunning()) {
                this.identifyFragment.setData(selectedObject);
                return;
            }
        }
        this.identifyFragment = new IdentifyFragment();
        this.identifyFragment.setData(selectedObject);
        ((BaseMainActivity) this.context).findViewById(R.id.rl_top_area_main_content).setVisibility(View.VISIBLE);
        ((BaseMainActivity) this.context).findViewById(R.id.fl_top_center_pager_main_activity).setVisibility(View.VISIBLE);
        ((BaseMainActivity) this.context).getSupportFragmentManager().beginTransaction().replace(R.id.fl_top_center_pager_main_activity, this.identifyFragment).commitAllowingStateLoss();
    }

    public void closeHandPainted() {
        // Tool cleanup only runs while a sketch is active; the selection is cleared either way.
        if (this.sketchTool != null) {
            this.sketchTool.doSubCommand("CommandClearPoints");
            this.mapControl.setCurrentTool(null);
            closeSketchTool();
            this.sketchTool = null;
        }
        this.downloadOfflineLayer.setSelectGeometry(null);
    }

    public void closeSelectState() {
        this.downloadOfflineLayer.setSelectGeometry(null);
        if (this.identifyFragment != null) {
            ((FragmentActivity) this.context).getSupportFragmentManager().beginTransaction().remove(this.identifyFragment).commitAllowingStateLoss();
            this.identifyFragment = null;
        }
    }

    private void closeSketchTool() {
        // Hides the container inside contentView and removes the toolbar fragment from whichever
        // container hosts it.
        this.contentView.findViewById(R.id.fl_handle_tool_bar_download_offline).setVisibility(View.GONE);
        ((FragmentActivity) this.context).getSupportFragmentManager().beginTransaction().remove(this.fragment).commitAllowingStateLoss();
    }

    public void sketchFinish() {
        // Needs at least three points; with two, nothing changes. The points become the selected
        // polygon, drawing stops, and the fragment's "反向", "回退" and "完成" buttons must exist in its
        // map or get returns null.
        if (this.sketchTool == null)
            return;
        List<GeoPoint> points = this.sketchTool.getPoints();
        if (points.size() < 3)
            return;

        GeoPolygon polygon = pointToGeoPolygon(points);

        this.sketchTool.doSubCommand("CommandClearPoints");
        this.mapControl.setCurrentTool(null);
        this.downloadOfflineLayer.setSelectGeometry(polygon);
        this.mapControl.refreshByCache();

        HashMap<String, ImageTextView> buttons = this.fragment.getButtons();
        buttons.get("反向").setEnabled(false);
        buttons.get("回退").setEnabled(false);
        buttons.get("完成").setEnabled(false);
    }

    public GeoPolygon pointToGeoPolygon(List<GeoPoint> points) {
        // Builds one ring from the points in order and takes the SRID and coordinate system from
        // the last point. Example: four points give a four-vertex ring; two points or null give
        // null.
        if (points != null && points.size() > 2) {
            mzRing mzRing = new mzRing();
            mzPolygon mzPolygon = new mzPolygon();
            GeoPoint geoPoint = null;
            for (int index = 0; index < points.size(); index++) {
                geoPoint = points.get(index);
                mzRing.AddPoint(geoPoint.getX(), geoPoint.getY());
            }
            int srid = geoPoint.getCoordinateSystem().getSrid();
            mzRing.setSrid(srid);
            mzPolygon.setSrid(srid);
            mzPolygon.AddRing(mzRing);
            mzPolygon.ReCalBound();
            return new GeoPolygon(geoPoint.getCoordinateSystem(), mzPolygon);
        }
        return null;
    }

    /**
     * Takes an Android View visibility constant for the main activity's bars; closeView passes
     * View.VISIBLE to restore them.
     */
    public void setOtherViewVisible(int visibility) {
        Activity activity = (Activity) this.context;
        // Applies the same visibility to the bottom, right, left, top and menu bars.
        activity.findViewById(R.id.fl_bottom_bar_main_activity).setVisibility(visibility);
        activity.findViewById(R.id.rl_right_bar_main_activity).setVisibility(visibility);
        activity.findViewById(R.id.rl_left_bar_main_activity).setVisibility(visibility);
        activity.findViewById(R.id.rl_top_area_main_content).setVisibility(visibility);
        activity.findViewById(R.id.fl_menu_main_activity).setVisibility(visibility);
    }

    /**
     * Back is treated the same as close.
     */
    public boolean back() {
        return close();
    }

    public boolean close() {
        // Only switches the page state to select; the panel itself is removed by closeView.
        MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
        return true;
    }

    public void closeView() {
        // Subclass state is cleared first, then the orientation snapshot decides which container
        // gives up contentView; landscape also hides that container and the bottom bars.
        clearLastState();
        if (this.ori == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup viewGroup = (ViewGroup) ((Activity) this.context).findViewById(R.id.download_offline_pop_ll);
            if (viewGroup != null) {
                viewGroup.removeView(this.contentView);
                viewGroup.setVisibility(View.GONE);
                ((Activity) this.context).findViewById(R.id.main_bottom_uni_tool_fragment).setVisibility(View.GONE);
                ((Activity) this.context).findViewById(R.id.fl_bottom_bar_main_activity).setVisibility(View.GONE);
            }
        } else {
            ViewGroup viewGroup = (ViewGroup) ((Activity) this.context).findViewById(R.id.fl_main_content_main_activity);
            if (viewGroup != null)
                viewGroup.removeView(this.contentView);
        }
        setOtherViewVisible(View.VISIBLE);
        // The overlay leaves the map here, and overlayRemoved makes the next show add a fresh one.
        this.mapControl.removeOverlayLayer(this.downloadOfflineLayer);
        this.overlayRemoved = true;
        this.mapControl.refreshByCache();
    }

    public void setCurrentMovement(String movement) {
        // Takes effect on the next openHandPainted, and only in landscape.
        this.currentMovement = movement;
    }

    public CreateToolFragment getCreatToolFragment() {
        return this.fragment;
    }

    /**
     * Called by the clear button and at the start of closeView.
     */
    protected abstract void clearLastState();

    /**
     * Called after finishing a sketch, clearing, and each map selection.
     */
    protected abstract void updateView();
}

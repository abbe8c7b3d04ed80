/*
 * Drives the bottom-toolbar button that picks which feature layer new features are sketched into,
 * and starts the sketch tool on that layer. A layer can come from the popup list or from
 * setSelectedCurrentLayer. When none is given, getCreateLayer supplies one: it prefers the layer
 * remembered for the current map file, and otherwise takes the first editable, visible, unlocked
 * data layer. checkLayerAndOpenCreate stores the layer in currentLayer and rejects locked, hidden,
 * out-of-scale or coordinate-mismatched layers with a dialog. On success, openCreateTool remembers
 * the layer, starts the sketch and calls initView() to refresh the label, icon and create-mode
 * buttons; the popup and setSelectedCurrentLayer post a SkecthEvent only then.
 */
package cn.dradavo.mapzone.wiget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.ViewUtils;
import cn.dradavo.mapzone.view.ShowEditableLayersPopupWindow;

import com.draderio.mapzone.data.core.Struct;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.event.SkecthEvent;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页底部工具栏，选择图层按钮
 */
public class SelectLayerButton {

    /**
     * Request codes for checkLayerAndOpenCreate: 0 words its dialogs about the last-edited layer,
     * and any other value words them about the selected layer.
     */
    public final int CREATE_REQUEST = 0; // 创建
    public final int SELECT_REQUEST = 1; // 选择

    /**
     * Text shown on the button. initView() sets it to the layer name, or to the prompt text when
     * there is no layer, and also hands it to mapStateBiz.
     */
    private String currentLayerName = "";
    /**
     * Layer last passed through checkLayerAndOpenCreate, kept even when that check returns false;
     * openCreateTool and initView() read it.
     */
    protected FeatureLayer currentLayer = null;

    private LinearLayout btnSelectLayer;
    private ImageView imLayerType;
    private TextView tvLayerName;
    private Activity activity;
    private HashMap<String, ImageTextView> createButtons;
    private MapControl mapControl;
    private SketchTool sketchTool;
    private ShowEditableLayersPopupWindow popupWindow;
    private MainPageStateBiz mapStateBiz;

    public SelectLayerButton(Activity activity, MainPageStateBiz mapStateBiz) {
        super();
        this.activity = activity;
        this.mapStateBiz = mapStateBiz;
        // The main map control comes from the application singleton, so it must exist before this
        // button is built.
        this.mapControl = MapzoneApplication.getInstance().getMainMapControl();
        this.sketchTool = mapStateBiz.getSketchTool();
        initView(activity);
    }

    private void initView(Activity activity) {
        // The activity layout must contain these views; every later label and icon update goes
        // through btnSelectLayer, imLayerType and tvLayerName.
        btnSelectLayer = activity.findViewById(R.id.editlayer_detail_layout);
        imLayerType = btnSelectLayer.findViewById(R.id.im_layer_type_select_layer_button);
        tvLayerName = btnSelectLayer.findViewById(R.id.tv_layer_name_select_layer_button);
        tvLayerName.setText(currentLayerName);
        btnSelectLayer.setOnClickListener(new MzOnClickListener() {

            @Override
            public void onClick_try(View v) throws Exception {
                showLayerSelectPop(btnSelectLayer, currentLayerName);
            }
        });
    }

    public void showLayerSelectPop(View layerView, String layerName) {
        popupWindow = new ShowEditableLayersPopupWindow(activity, layerName, layerView,
                getCreatedFeatureLayer(), new MzOnItemClickListener() {
                    @Override
                    public void onItemClick_try(AdapterView<?> parent, View view, int position,
                            long id) {
                        // An empty name gives a null layer, which makes checkLayerAndOpenCreate
                        // fall back to getCreateLayer(). popupWindow is already assigned by the
                        // time a click arrives.
                        String selectName = popupWindow.getSelectName(position);
                        if (checkLayerAndOpenCreate(
                                TextUtils.isEmpty(selectName) ? null
                                        : mapControl.getGeoMap().getLayer(selectName),
                                SELECT_REQUEST))
                            EventBus.getDefault()
                                    .post(new SkecthEvent(11)
                                            .setYes(true));
                    }
                }) {
            @Override
            public void show() {
                setAnimationStyle(R.style.down_pop_show);
                showAsDropDown(parent, 0, 0);
            }
        };
        // A result of 0 is treated as having no visible layer to offer and is answered only with a
        // dialog.
        int showReslut = popupWindow.showReslut();
        if (showReslut == 0) {
            AlertDialogs.getInstance().showCustomViewDialog(activity, "没有可见图层，请到快捷栏设置");
            return;
        }
    }

    public List<FeatureLayer> getCreatedFeatureLayer() {
        return mapControl.getGeoMap().getFeatureLayers();
    }

    /**
     * 点击命令按键时自动设置当前图层为选择的图层
     *
     * @param name 图层名称
     */
    public void setSelectedCurrentLayer(String name) {

        // Same path as a popup click: an empty name falls back to the default layer, and the event
        // is posted only when drawing opened.
        if (checkLayerAndOpenCreate(
                TextUtils.isEmpty(name)
                        ? null
                        : mapControl.getGeoMap().getLayer(name),
                SELECT_REQUEST))
            EventBus.getDefault()
                    .post(new SkecthEvent(11)
                            .setYes(true));
    }

    /**
     * 设置当前图层，都需要设置按钮状态
     *
     * @param createButtons 创建模式按钮
     */
    public void setCreateButtons(HashMap<String, ImageTextView> createButtons) {
        // Only stored here; the buttons change on the next initView() call.
        this.createButtons = createButtons;
    }

    /**
     * 获取创建等操作的图层
     */
    public ILayer getCreateLayer() {
        // The remembered layer is keyed by "last" plus the file name of the last map path, the
        // same key openCreateTool writes. For example, /maps/site1.map gives the key
        // "lastsite1.map".
        String name = MapzoneConfig.getInstance(activity)
                .getString("last" + new File(MapzoneConfig.getInstance().getLastMzmapPath()).getName());

        ILayer layer = null;

        if (!TextUtils.isEmpty(name)) {
            layer = mapControl.getGeoMap().getLayer(name);
            // A remembered layer is only checked for editability here; lock, scale and visibility
            // are checked later in checkLayerAndOpenCreate.
            if (layer != null) {
                // 已选择过，但图层不可编辑，应该继续选择
                if (!layer.isEditable()) {
                    layer = null;
                }
            }
        }
        if (null == layer) {
            // Fallback scan in data-layer order: the first layer that is editable, visible at the
            // current map transform and not locked wins. Each layer is cast to FeatureLayer for
            // the lock check.
            for (ILayer iLayer : mapControl.getGeoMap().getDataLayers()) {
                if (!iLayer.isEditable())
                    continue;
                boolean ret = iLayer.getLayerVisibleByMVTForm(mapControl.getMapTransform());
                boolean isLocked = isLayerLocked((FeatureLayer) iLayer, false);
                if (ret && !isLocked) { // 当图层不可用（被锁定，选择无效果，应该继续选择可编辑图层）
                    layer = iLayer;
                    break;
                }
            }
        }
        if (null == layer) { // 可编辑图层比例尺范围之外
            AlertDialogs.showCustomViewDialog(activity,
                    "在当前的比例尺内没有获取到可编辑图层，请检查当前比例尺是否在图层可见范围内或图层是否被锁定");
        }

        return layer;
    }

    public boolean checkDefaultLayerAndOpenCreate() {
        // Passes request 0, so any dialog names the last-edited layer.
        return checkLayerAndOpenCreate(null);
    }

    /**
     * 判断,创建， 选择 ，切换处的代码重复
     *
     * @param layer 图层，为null时取默认可编辑图层
     * @return 是否已开启绘制
     */
    public boolean checkLayerAndOpenCreate(ILayer layer) {
        boolean changeLayer = checkLayerAndOpenCreate(layer, 0);
        // On failure the page state loses its current layer name; the two-argument overload leaves
        // it unchanged.
        if (!changeLayer) {
            mapStateBiz.setCurrentLayerName(null);
        }
        return changeLayer;
    }

    /**
     * 判断,创建， 选择 ，切换处的代码重复
     *
     * @param layer 图层，为null时取默认可编辑图层
     * @param request 0为上一编辑图层，其他为所选图层
     * @return 是否已开启绘制
     */
    public boolean checkLayerAndOpenCreate(ILayer layer, int request) {
        // A null layer means the default from getCreateLayer(), which shows its own dialog when it
        // finds nothing, so the null return below adds none.
        currentLayer = (FeatureLayer) ((null == layer) ? getCreateLayer() : layer);
        if (null == currentLayer) {
            return false;
        }
        // Lock is checked first, so a locked layer is reported as locked even when it is also out
        // of scale.
        boolean isLocked = isLayerLocked(currentLayer, false);
        String tip = "上一编辑";
        if (isLocked) {
            AlertDialogs.getInstance().showCustomViewDialog(activity,
                    (request != 0 ? "所选" : tip) + "“" + currentLayer.getName() + "”图层被锁定，请重新选择");
            return false;
        }
        // Only state 0 opens drawing and returns true. Every other state shows a matching dialog
        // and falls through to false; for example, state 1 asks to zoom in and state 2 to zoom
        // out.
        int state = getLayerVisibleStateByMVTForm(currentLayer);
        if (state == -1) {
            AlertDialogs.getInstance().showCustomViewDialog(activity,
                    (request != 0 ? "所选" : tip) + "“" + currentLayer.getName() + "”图层坐标系不匹配");
        } else if (state == 0) { // 在可见范围内
            openCreateTool();
            return true;
        } else if (state == 1) {
            AlertDialogs.getInstance().showCustomViewDialog(activity,
                    "当前比例尺超出" + (request != 0 ? "所选图层" : (tip + "图层")) + "“" + currentLayer.getName() + "”可见范围，请放大地图");

        } else if (state == 2) {
            AlertDialogs.getInstance().showCustomViewDialog(activity,
                    "当前比例尺超出" + (request != 0 ? "所选图层" : (tip + "图层")) + "“" + currentLayer.getName() + "”可见范围，请缩小地图");
        } else if (state == 3) {
            AlertDialogs.getInstance().showCustomViewDialog(activity,
                    (request != 0 ? "所选" : tip) + "图层“" + currentLayer.getName() + "”不可见，请到快捷栏设置为可见");
        }
        return false;
    }

    /**
     * 开启绘制
     */
    public void openCreateTool() {
        // 清理之前的点
        sketchTool.doSubCommand("CommandClearPoints");
        // 记录下上次选择的图层名称
        MapzoneConfig mapConfig = MapzoneConfig.getInstance(activity);
        // Stores the layer name under the same per-map key getCreateLayer reads, so the next
        // default pick returns to this layer.
        mapConfig.putString("last" + (new File(MapzoneConfig.getInstance().getLastMzmapPath()).getName()),
                currentLayer.getName());
        mapControl.clearSelections();
        mapControl.getGeoMap().reRedrawUseCache();
        // 编辑图层必然有效
        ensureEditLayerValid(currentLayer);
        mapControl.setCurrentTool(sketchTool);
        sketchTool.startCreateFeatureSketch(currentLayer);

        sketchTool.doSubCommand("CommandFreehandPoint");

        // Refreshes the button and create-mode buttons for the new layer and pushes its name to
        // mapStateBiz.
        initView();
    }

    /**
     * 初始化视图
     */
    public void initView() {
        // Without a bound button the label and icon are skipped, but createButtons and mapStateBiz
        // are still updated.
        if (btnSelectLayer != null) {
            currentLayerName = currentLayer == null ? "请选择编辑图层" : currentLayer.getName();
            imLayerType.setImageResource(getImageId(currentLayer));
            tvLayerName.setText(currentLayerName);
        }

        // createButtons holds the keys "轨迹", "点缓冲" and "线缓冲" only while their options are on.
        // HashMap.get returns null for a missing key.
        if (null != createButtons) {
            // 当为点图层时，[轨迹]模式无效，禁止此按钮
            if (APPConfiguration.SketchTool.isShowGnssStreamPoint) {
                // The track button stays enabled with no layer and is disabled only for point and
                // multipoint layers.
                createButtons.get("轨迹").setEnabled(
                        currentLayer == null || !(currentLayer.getGeometryType() == (GeometryType.GeometryTypePoint)
                                || currentLayer.getGeometryType() == (GeometryType.GeometryTypeMultiPoint)));
            }

            // With no current layer the buffer buttons are left as they are; only polygon and
            // multipolygon layers enable them.
            if (APPConfiguration.MainBottomEditingToolbar.isShowBufferArea && currentLayer != null) {
                if (currentLayer.getGeometryType() != GeometryType.GeometryTypeMultiPolygon
                        && currentLayer.getGeometryType() != GeometryType.GeometryTypePolygon) {
                    // Besides disabling both buffer buttons, buffer creation is closed and the
                    // sketch tool re-checks whether the sketch can be finished.
                    createButtons.get("点缓冲").setEnabled(false);
                    createButtons.get("线缓冲").setEnabled(false);
                    //设置不能创建缓冲区
                    MainPageStateBiz.getInstance().closeCreateBufferArea();
                    MainPageStateBiz.getInstance().getSketchTool().checkAndPostCanFinishEvent();
                } else {
                    createButtons.get("点缓冲").setEnabled(true);
                    createButtons.get("线缓冲").setEnabled(true);
                }
            }
        }
        if (mapStateBiz != null) {
            // With no layer this passes the prompt text, not null.
            mapStateBiz.setCurrentLayerName(currentLayerName);
        }
    }

    /**
     * 获取图层类型对应的图片ResId
     *
     * @param layer 图层
     * @return int
     */
    private int getImageId(ILayer layer) {
        // Returns 0 for no layer instead of a type icon; any layer given must be a FeatureLayer.
        if (layer == null) {
            return 0;
        }
        return ViewUtils
                .getBackgroundResource(((FeatureLayer) layer).getGeometryType());
    }

    /**
     * 设置当前编辑该图层
     *
     * @param layer 图层
     */
    private void ensureEditLayerValid(ILayer layer) {
        // Also overwrites the singleton page state's layer name and forces the layer visible,
        // editable and selectable before the sketch starts on it.
        MainPageStateBiz.getInstance().setCurrentLayerName(layer.getName());
        layer.setLayerVisible(true);
        layer.setEditable(true);
        layer.setIsSelectable(true);
    }

    /**
     * 获取图层在当前比例尺下的可见状态
     *
     * @return 0可见，1或2超出可见范围，3图层不可见，-1坐标系不匹配
     */
    protected int getLayerVisibleStateByMVTForm(ILayer layer) {
        double currentScale = mapControl.getMapScale();
        double minVisibleScale = layer.getMinVisibleScale();
        double maxVisibleScale = layer.getMaxVisibleScale();


        int res;
        boolean layerVisible = layer.getLayerVisible();
        if (!layerVisible) {
            res = 3;
        } else {
            // A bound of 0 means no limit on that side; otherwise min must be at least the current
            // scale and max at most it. With min 50000 and max 1000, a current scale of 10000
            // gives 0, 100000 gives 1 (zoom in) and 500 gives 2 (zoom out).
            if ((minVisibleScale == 0 && maxVisibleScale == 0)
                    || (minVisibleScale == 0 && maxVisibleScale != 0 && maxVisibleScale <= currentScale)
                    || (minVisibleScale != 0 && maxVisibleScale == 0 && minVisibleScale >= currentScale)
                    || (minVisibleScale != 0 && maxVisibleScale != 0 && minVisibleScale >= currentScale
                    && maxVisibleScale <= currentScale)) {
                res = 0; // 可见
            } else if (maxVisibleScale > currentScale) {
                res = 2;
            } else if (minVisibleScale < currentScale) {
                res = 1;
            } else {
                res = -1;
            }
            // 图层坐标系与地图坐标系不同且图层不可投影时，坐标系不匹配
            CoordinateSystem layerCoord = layer.getCoordinateSystem();
            // Runs after the scale check and overrides any result with -1 when the layer has its
            // own coordinate system that differs from the map's and cannot be projected. A hidden
            // layer returns 3 without this check.
            boolean coordValue = (layerCoord == null
                    || layerCoord.equals(mapControl.getMapTransform().getCoordinateSystem())
                    || layer.getProjectable());
            if (!coordValue) {
                res = -1;
            }
        }
        return res;
    }

    protected boolean isLayerLocked(FeatureLayer layer, boolean tip) {
        Struct structInfo = layer.getTable().getStructInfo();
        // Locked means the struct info has a non-empty lock value other than "0"; missing struct
        // info means unlocked. Calls in this class pass tip false and show their own dialogs
        // instead.
        if (structInfo != null && !TextUtils.isEmpty(structInfo.getIsDataClockValue())
                && !structInfo.getIsDataClockValue().equals("0")) {
            if (tip)
                AlertDialogs.getInstance().showCustomViewDialog(activity, Constances.app_name,
                        "“" + layer.getName() + "”图层被锁定，无法编辑");
            return true;
        }
        return false;
    }

    /**
     * 设置是否显示
     */
    public void setVisibility(int visibility) {
        btnSelectLayer.setVisibility(visibility);
    }

}

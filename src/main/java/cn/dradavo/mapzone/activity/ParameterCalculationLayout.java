/*
 * Runs the map registration overlay, in which the user collects pairs of a source point and a
 * target point and solves coordinate transformation parameters from them.
 * startParameterCalculation inflates the panel onto the window's decor view, picks the target
 * system from the top visible tile layer and the source layer from feature layers of a different
 * system, then appends one empty pair. A single click listener handles paging, adding, deleting
 * and placing points on the pair list that the map's registration layer supplies. On finish, the
 * points are reprojected into a shared 3-degree Gauss zone and passed to the coordinate library.
 * The result is saved to configuration, registered as the active transformer, and the overlay is
 * removed.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.GPSCoordinateParameterBean;
import cn.dradavo.mapzone.bean.ShortcutToolBoxBean;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.ToolBoxHelper;
import cn.dradavo.mapzone.view.ShowEditableLayersPopupWindow;
import cn.dradavo.mapzone.wiget.TextIconButton;

import com.lorvetec.api.coordinate.mzCoordinate;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.GPSParameterCalculationBean;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystemHelper;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.EllipsoidTransParamType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class ParameterCalculationLayout {
    // Key pair for the coordinate calculation library; supply the real values.
    private static final long COORDINATE_KEY_1 = 0L;
    private static final long COORDINATE_KEY_2 = 0L;

    /**
     * Static, so other code can read it without an instance; set true when the panel is shown and
     * false in inVisibleView.
     */
    public static boolean isCalulatutioning = false;
    private View contentView;
    /**
     * Feature layer whose coordinate system supplies fromSrid; null until a visible layer of a
     * different system is found or picked in the popup.
     */
    private FeatureLayer formLayer;
    private TextView formView;
    private int fromSrid;
    /**
     * Becomes true once a start or end point is placed and false again when the only pair is
     * deleted; while true the source layer cannot be switched, because existing points were taken
     * in its system.
     */
    public boolean isGettingParameterBeans;
    /**
     * The registration layer's pair list, obtained in startParameterCalculation; every navigation
     * index below is an index into it.
     */
    private List<GPSParameterCalculationBean> parameterBeans;
    private ShowEditableLayersPopupWindow popupWindow;
    /**
     * Pair the toolbar edits, shown by the index text as its 1-based position.
     */
    private GPSParameterCalculationBean selectBeans;
    private int toSrid;
    private mzCoordinate mzcoordinate = new mzCoordinate();
    /**
     * Shared by the index label, the six toolbar buttons, finish and exit, and dispatches on the
     * clicked view's id.
     */
    private final MzOnClickListener listener = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) throws Exception {
            // Held in a final local because the replace dialogs below use it after this call has
            // returned.
            final MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
            // The index label shows "current/total"; paging and deleting parse the number before
            // the slash back out of it.
            final TextView textView = (TextView) ParameterCalculationLayout.this.contentView.findViewById(R.id.parameter_index);
            int id = view.getId();
            if (id == R.id.parameter_index) {
                // Tapping the index recentres the map on the selected pair.
                ParameterCalculationLayout.this.locationSelectBean();
            } else if (id == R.id.parameter_back) {
                // Example: text "3/5" gives 3, so the pair at list index 1 is selected and the
                // label becomes "2/5"; at 1 there is nothing earlier, and an empty label also
                // stops here.
                String indexText = textView.getText().toString().split("/")[0];
                if (TextUtils.isEmpty(indexText)) {
                    return;
                }
                int currentNumber = Integer.parseInt(indexText);
                if (currentNumber == 1) {
                    return;
                }
                ParameterCalculationLayout.this.selectBeans = ParameterCalculationLayout.this.parameterBeans.get(currentNumber - 2);
                textView.setText((currentNumber - 1) + "/" + ParameterCalculationLayout.this.parameterBeans.size());
                ParameterCalculationLayout.this.locationSelectBean();
                ParameterCalculationLayout.this.changeSAndE();
            } else if (id == R.id.parameter_next) {
                // Example: text "3/5" gives 3, which as a 0-based index is the fourth pair, so the
                // label becomes "4/5"; when current equals the list size the click is ignored.
                String indexText = textView.getText().toString().split("/")[0];
                if (TextUtils.isEmpty(indexText)) {
                    return;
                }
                int currentNumber = Integer.parseInt(indexText);
                if (currentNumber == ParameterCalculationLayout.this.parameterBeans.size()) {
                    return;
                }
                ParameterCalculationLayout.this.selectBeans = ParameterCalculationLayout.this.parameterBeans.get(currentNumber);
                textView.setText((currentNumber + 1) + "/" + ParameterCalculationLayout.this.parameterBeans.size());
                ParameterCalculationLayout.this.locationSelectBean();
                ParameterCalculationLayout.this.changeSAndE();
            } else if (id == R.id.parameter_add) {
                // The new empty pair goes to the end of the list and becomes selected, so the
                // label always reads "n/n".
                ParameterCalculationLayout.this.selectBeans = new GPSParameterCalculationBean();
                ParameterCalculationLayout.this.parameterBeans.add(ParameterCalculationLayout.this.selectBeans);
                textView.setText(ParameterCalculationLayout.this.parameterBeans.size() + "/" + ParameterCalculationLayout.this.parameterBeans.size());
                ParameterCalculationLayout.this.changeSAndE();
            } else if (id == R.id.parameter_del) {
                AlertDialogs.getInstance();
                // The deletion happens only after the user confirms; the index is re-read inside
                // the callback, when the dialog closes.
                AlertDialogs.showCustomViewDialog(ParameterCalculationLayout.this.activity, Constances.app_name, "是否删除当前选择的起点和终点", false, new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener_try(View dialogView, Dialog dialog) {
                        dialog.dismiss();
                        if (dialogView.getId() == R.id.dialog_sure) {
                            String indexText = textView.getText().toString().split("/")[0];
                            if (TextUtils.isEmpty(indexText)) {
                                return;
                            }
                            // Example: "3/5" removes list index 2, leaving four pairs, and the
                            // code below then selects index 1 and shows "2/4"; deleting "1/5"
                            // selects the new first pair and shows "1/4".
                            int removeIndex = Integer.parseInt(indexText) - 1;
                            // When only one pair exists, it is replaced by a fresh empty pair
                            // rather than leaving the list empty, and placing points is marked as
                            // not in progress.
                            if (ParameterCalculationLayout.this.parameterBeans.size() > 1) {
                                ParameterCalculationLayout.this.parameterBeans.remove(removeIndex);
                            } else {
                                ParameterCalculationLayout.this.isGettingParameterBeans = false;
                                ParameterCalculationLayout.this.parameterBeans.remove(removeIndex);
                                ParameterCalculationLayout.this.parameterBeans.add(new GPSParameterCalculationBean());
                            }
                            if (ParameterCalculationLayout.this.parameterBeans.size() == 0) {
                                ParameterCalculationLayout.this.selectBeans = null;
                                textView.setText("0/0");
                            } else if (ParameterCalculationLayout.this.parameterBeans.size() == 1) {
                                ParameterCalculationLayout.this.selectBeans = ParameterCalculationLayout.this.parameterBeans.get(0);
                                textView.setText("1/" + ParameterCalculationLayout.this.parameterBeans.size());
                            } else {
                                // Select the previous pair, or the new first one when the first was removed
                                int selectIndex = removeIndex > 0 ? removeIndex - 1 : 0;
                                ParameterCalculationLayout.this.selectBeans = ParameterCalculationLayout.this.parameterBeans.get(selectIndex);
                                textView.setText((selectIndex + 1) + "/" + ParameterCalculationLayout.this.parameterBeans.size());
                            }
                            // Redrawing the map drops the markers of the removed pair.
                            MapzoneApplication.getInstance().getMainMapControl().refreshByCache();
                            ParameterCalculationLayout.this.changeSAndE();
                        }
                    }
                });
            } else if (id == R.id.parameter_set_s) {
                // On the first point placement only, parameters already in use for this datum pair
                // are cleared and the user is told so; that click is then consumed and the next
                // one places the point.
                if (ParameterCalculationLayout.this.hasValidParameters()) {
                    AlertDialogs.getInstance();
                    AlertDialogs.showCustomViewDialog(ParameterCalculationLayout.this.activity, "正在使用配准参数，该参数会被取消使用");
                    return;
                }
                if (ParameterCalculationLayout.this.selectBeans == null) {
                    return;
                }
                // An existing start point is replaced only after confirmation; otherwise the map
                // centre is taken directly.
                if (ParameterCalculationLayout.this.selectBeans.getFormGeoPoints() != null) {
                    AlertDialogs.getInstance();
                    AlertDialogs.showCustomViewDialog(ParameterCalculationLayout.this.activity, Constances.app_name, "起点已经设置，是否替换", false, new AlertDialogs.DialogOnClickListener() {
                        @Override
                        public void onClickListener_try(View dialogView, Dialog dialog) {
                            dialog.dismiss();
                            if (dialogView.getId() == R.id.dialog_sure) {
                                ParameterCalculationLayout.this.selectBeans.setFormGeoPoints(mapControl.getCenterPoint());
                                mapControl.refreshByCache();
                                ParameterCalculationLayout.this.changeSAndE();
                            }
                        }
                    });
                } else {
                    ParameterCalculationLayout.this.isGettingParameterBeans = true;
                    // The start point is the current map centre, in the map's own coordinate
                    // system; finish reprojects it later.
                    ParameterCalculationLayout.this.selectBeans.setFormGeoPoints(mapControl.getCenterPoint());
                    mapControl.refreshByCache();
                    ParameterCalculationLayout.this.changeSAndE();
                }
            } else if (id == R.id.parameter_set_e) {
                // Same flow as the start point, applied to the end point of the selected pair.
                if (ParameterCalculationLayout.this.hasValidParameters()) {
                    AlertDialogs.getInstance();
                    AlertDialogs.showCustomViewDialog(ParameterCalculationLayout.this.activity, "正在使用配准参数，该参数会被取消使用");
                    return;
                }
                if (ParameterCalculationLayout.this.selectBeans == null) {
                    return;
                }
                if (ParameterCalculationLayout.this.selectBeans.getToGeoPoints() != null) {
                    AlertDialogs.getInstance();
                    AlertDialogs.showCustomViewDialog(ParameterCalculationLayout.this.activity, Constances.app_name, "终点已经设置，是否替换", false, new AlertDialogs.DialogOnClickListener() {
                        @Override
                        public void onClickListener_try(View dialogView, Dialog dialog) {
                            dialog.dismiss();
                            if (dialogView.getId() == R.id.dialog_sure) {
                                ParameterCalculationLayout.this.selectBeans.setToGeoPoints(mapControl.getCenterPoint());
                                mapControl.refreshByCache();
                                ParameterCalculationLayout.this.changeSAndE();
                            }
                        }
                    });
                } else {
                    ParameterCalculationLayout.this.isGettingParameterBeans = true;
                    ParameterCalculationLayout.this.selectBeans.setToGeoPoints(mapControl.getCenterPoint());
                    mapControl.refreshByCache();
                    ParameterCalculationLayout.this.changeSAndE();
                }
            } else if (id == R.id.parameter_finish) {
                // Bring all point pairs into 3-degree Gauss zones and solve the transformation parameters
                CoordinateSystem fromSystem = CoordinateSystem.create(ParameterCalculationLayout.this.fromSrid);
                CoordinateSystem toSystem = CoordinateSystem.create(ParameterCalculationLayout.this.toSrid);
                // Both ellipsoids are looked up from the systems chosen at start, before any of
                // the temporary reprojections below change fromSystem.
                double[] fromEllipsoid = ParameterCalculationLayout.this.getSemimajorAxisAndFlattening(ParameterCalculationLayout.this.fromSrid);
                double[] toEllipsoid = ParameterCalculationLayout.this.getSemimajorAxisAndFlattening(ParameterCalculationLayout.this.toSrid);
                // Longitude ends as the X of the last complete pair, read after the from points are
                // reprojected into fromSrid. The branches below may replace it.
                double longitude = 0.0;
                // Only pairs with both points count; half-filled pairs are skipped here and again
                // when the arrays are filled, so the two stay in step.
                int pairCount = 0;
                for (GPSParameterCalculationBean bean : ParameterCalculationLayout.this.parameterBeans) {
                    GeoPoint formGeoPoints = bean.getFormGeoPoints();
                    GeoPoint toGeoPoints = bean.getToGeoPoints();
                    if (formGeoPoints != null && toGeoPoints != null) {
                        pairCount++;
                    }
                }
                if (pairCount == 0) {
                    AlertDialogs.getInstance();
                    AlertDialogs.showCustomViewDialog(ParameterCalculationLayout.this.activity, Constances.app_name, "设置的起点或终点不完整，请重新设置");
                    return;
                }
                // Start points are captured in map coordinates, so they are first reprojected into
                // the source layer's system before any longitude is read.
                ParameterCalculationLayout.this.changeFormGeoPoints();
                for (GPSParameterCalculationBean bean : ParameterCalculationLayout.this.parameterBeans) {
                    if (bean.getFormGeoPoints() != null && bean.getToGeoPoints() != null) {
                        longitude = bean.getFormGeoPoints().getX();
                    }
                }
                String fromName = fromSystem.getName();
                // A Beijing local source is moved to the geographic system 4214 so that a 3-degree
                // zone can be derived from a real longitude, taken here from the first pair with a
                // start point.
                if (fromName.contains("北京地方")) {
                    ParameterCalculationLayout.this.changeGeoPoints(true, 4214);
                    fromSystem = CoordinateSystem.create(4214);
                    for (GPSParameterCalculationBean bean : ParameterCalculationLayout.this.parameterBeans) {
                        GeoPoint formGeoPoints = bean.getFormGeoPoints();
                        if (formGeoPoints != null) {
                            longitude = formGeoPoints.getX();
                            break;
                        }
                    }
                }
                // A Mercator source is handled the same way, through geographic 4326.
                if (fromName.contains("墨卡托")) {
                    ParameterCalculationLayout.this.changeGeoPoints(true, 4326);
                    fromSystem = CoordinateSystem.create(4326);
                    for (GPSParameterCalculationBean bean : ParameterCalculationLayout.this.parameterBeans) {
                        GeoPoint formGeoPoints = bean.getFormGeoPoints();
                        if (formGeoPoints != null) {
                            longitude = formGeoPoints.getX();
                            break;
                        }
                    }
                }
                // A geographic source is projected into the 3-degree Gauss zone that contains the
                // chosen longitude; the name is assembled so CoordinateSystemHelper can resolve it
                // to an SRID.
                if (!fromSystem.isProjectCoordinateSystem()) {
                    int zoneCode = CoordinateSystemHelper.getZoneCodebyZone(longitude, 3);
                    String projectedName = fromSystem.getName();
                    if (projectedName.contains("北京")) {
                        projectedName = "北京54坐标系3度分带" + zoneCode + "带(加带号)";
                    } else if (projectedName.contains("墨卡托") || projectedName.contains("WGS84")) {
                        projectedName = "WGS84高斯投影坐标系3度分带" + zoneCode + "带(加带号)";
                    } else if (projectedName.contains("西安")) {
                        projectedName = "西安80坐标系3度分带" + zoneCode + "带(加带号)";
                    } else if (projectedName.contains("国家2000")) {
                        projectedName = "国家2000坐标系3度分带" + zoneCode + "带(加带号)";
                    }
                    int projectedSrid = CoordinateSystemHelper.GetCoorSrid(projectedName);
                    ParameterCalculationLayout.this.changeGeoPoints(true, projectedSrid);
                    fromSystem = CoordinateSystem.create(projectedSrid);
                } else {
                    // An already projected source whose name has no zone prefix is switched to the
                    // matching system with the prefix, so the zone number can be parsed from its
                    // name below.
                    String projectedName = fromSystem.getName();
                    if (projectedName.contains("不加带号")) {
                        int projectedSrid = CoordinateSystemHelper.GetCoorSrid(projectedName.replace("不加带号", "加带号"));
                        ParameterCalculationLayout.this.changeGeoPoints(true, projectedSrid);
                        fromSystem = CoordinateSystem.create(projectedSrid);
                    }
                }
                // Example: "西安80坐标系3度分带39带(加带号)" splits into "西安80" and "3度分带39带(加带号)"; character
                // 0 gives a zone width of 3 and characters 4 to 5 give zone 39, so the parse
                // expects a two-digit zone.
                String[] nameParts = fromSystem.getName().split("坐标系");
                int zoneWidth = Integer.parseInt(nameParts[1].substring(0, 1));
                int zoneNumber = Integer.parseInt(nameParts[1].substring(4, 6));
                String targetName;
                // The target reuses the source's zone suffix, so both point sets end up in the
                // same zone, e.g. "北京54坐标系" plus "3度分带39带(加带号)".
                if (toSystem.getName().contains("北京地方")) {
                    targetName = "北京54坐标系" + nameParts[1];
                } else if (toSystem.getName().contains("墨卡托")) {
                    // Mercator target points first pass through geographic 4326 before they are
                    // projected into the Gauss zone.
                    ParameterCalculationLayout.this.changeGeoPoints(false, 4326);
                    targetName = "WGS84高斯投影坐标系" + nameParts[1];
                } else {
                    String[] targetParts = toSystem.getName().split("坐标系");
                    // A WGS84 target is renamed to its Gauss projected family so the composed name
                    // matches a projected system.
                    if (targetParts[0].contains("WGS84")) {
                        targetParts[0] = "WGS84高斯投影";
                    }
                    targetName = targetParts[0] + "坐标系" + nameParts[1];
                }
                int targetSrid = CoordinateSystemHelper.GetCoorSrid(targetName);
                // Target points are projected into the zone system picked above, so both arrays
                // hold plane coordinates from the same zone.
                ParameterCalculationLayout.this.changeGeoPoints(false, targetSrid);
                // The library takes a flat x, y, z triple per pair, with z fixed at 0; two
                // complete pairs give arrays of length 6.
                int length = pairCount * 3;
                double[] fromCoordinates = new double[length];
                double[] toCoordinates = new double[length];
                int index = 0;
                for (GPSParameterCalculationBean bean : ParameterCalculationLayout.this.parameterBeans) {
                    GeoPoint formGeoPoints = bean.getFormGeoPoints();
                    GeoPoint toGeoPoints = bean.getToGeoPoints();
                    if (formGeoPoints != null && toGeoPoints != null) {
                        fromCoordinates[index] = formGeoPoints.getX();
                        toCoordinates[index] = toGeoPoints.getX();
                        fromCoordinates[index + 1] = formGeoPoints.getY();
                        toCoordinates[index + 1] = toGeoPoints.getY();
                        fromCoordinates[index + 2] = 0.0;
                        toCoordinates[index + 2] = 0.0;
                        index += 3;
                    }
                }
                // The key pair is set on the library object before each calculation.
                ParameterCalculationLayout.this.mzcoordinate.Password(COORDINATE_KEY_1, COORDINATE_KEY_2);
                // Each ellipsoid is passed as its semi-major axis and inverse flattening, together
                // with the zone width and number parsed from the source name.
                double[] parameters = ParameterCalculationLayout.this.mzcoordinate.CalculateByXY(fromCoordinates, toCoordinates, pairCount,
                        fromEllipsoid[0], fromEllipsoid[1], toEllipsoid[0], toEllipsoid[1], zoneWidth, zoneNumber);
                ParameterCalculationLayout.this.saveGPSCoordinateParameter(parameters);
                // Exits without the confirmation prompt, because the result has already been saved
                // and applied.
                ParameterCalculationLayout.this.exit(false);
            } else if (id == R.id.parameter_exit) {
                ParameterCalculationLayout.this.exit(true);
            }
        }
    };
    private boolean hasCheckValidParameters = false;
    private FragmentActivity activity;

    /**
     * The context must be a FragmentActivity, and startParameterCalculation also casts it to
     * MzTitleBarActivity for the bar heights.
     */
    public ParameterCalculationLayout(Context context) {
        this.activity = (FragmentActivity) context;
        this.hasCheckValidParameters = false;
    }

    /**
     * Call once per session: each call adds a new overlay view and appends a new empty pair.
     */
    public void startParameterCalculation() {
        MapControl mainMapControl = MapzoneApplication.getInstance().getMainMapControl();
        // The panel sits on the decor view above all content, aligned to the bottom centre with
        // margins for the status and navigation bars.
        ViewGroup viewGroup = (ViewGroup) this.activity.getWindow().getDecorView();
        this.contentView = LayoutInflater.from(this.activity).inflate(R.layout.parameter_calculation_layout, viewGroup, false);
        viewGroup.addView(this.contentView);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.contentView.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = ((MzTitleBarActivity) this.activity).getStatusBarHeight();
        layoutParams.bottomMargin = ((MzTitleBarActivity) this.activity).getNavigationBarHeight();
        this.contentView.setLayoutParams(layoutParams);
        // From here on, add, delete and finish work on this list, so points placed here show in
        // the registration layer.
        this.parameterBeans = mainMapControl.getGeoMap().getGpsParameterCalculationLayer().getGpsParameterCalculationBeans();
        this.contentView.findViewById(R.id.parameter_calculation_layout).setVisibility(View.VISIBLE);
        this.contentView.findViewById(R.id.parameter_calculation_coordinate_layout).setVisibility(View.VISIBLE);
        // When the layout has this container, it is sized to half the screen width.
        View parentView = this.contentView.findViewById(R.id.parameter_calculation_pareant);
        if (parentView != null) {
            parentView.setVisibility(View.VISIBLE);
            Display defaultDisplay = this.activity.getWindowManager().getDefaultDisplay();
            ViewGroup.LayoutParams parentLayoutParams = parentView.getLayoutParams();
            Point point = new Point();
            defaultDisplay.getSize(point);
            parentLayoutParams.width = point.x / 2;
        }
        TextView textView = (TextView) this.contentView.findViewById(R.id.parameter_index);
        textView.setText("");
        textView.setOnClickListener(this.listener);
        // The labels and icons are matched to buttonIds by position, so both lists must keep the
        // same order.
        ArrayList<ShortcutToolBoxBean> toolBoxBeans = new ArrayList<>();
        toolBoxBeans.add(new ShortcutToolBoxBean(R.drawable.parameter_add_normal, "添加", 0));
        toolBoxBeans.add(new ShortcutToolBoxBean(R.drawable.parameter_back_normal, "上一个", 0));
        toolBoxBeans.add(new ShortcutToolBoxBean(R.drawable.parameter_next_normal, "下一个", 0));
        toolBoxBeans.add(new ShortcutToolBoxBean(R.drawable.parameter_point_normal, "矢量点", 0));
        toolBoxBeans.add(new ShortcutToolBoxBean(R.drawable.parameter_point_normal, "影像点", 0));
        toolBoxBeans.add(new ShortcutToolBoxBean(R.drawable.parameter_del_normal, "删除", 0));
        int[] buttonIds = {R.id.parameter_add, R.id.parameter_back, R.id.parameter_next, R.id.parameter_set_s, R.id.parameter_set_e, R.id.parameter_del};
        int color = this.activity.getResources().getColor(R.color.text_normal);
        int i = 0;
        for (ShortcutToolBoxBean shortcutToolBoxBean : toolBoxBeans) {
            TextIconButton textIconButton = (TextIconButton) this.contentView.findViewById(buttonIds[i]);
            textIconButton.init(color, shortcutToolBoxBean.getImg(), shortcutToolBoxBean.getMode(), shortcutToolBoxBean.getName());
            textIconButton.setOnClickListener(this.listener);
            i++;
        }
        this.contentView.findViewById(R.id.parameter_finish).setOnClickListener(this.listener);
        this.contentView.findViewById(R.id.parameter_exit).setOnClickListener(this.listener);
        this.formView = (TextView) this.contentView.findViewById(R.id.parameter_form_text);
        // The target system is that of the top visible tile layer; only feature layers of a
        // different system type can be sources.
        this.toSrid = mainMapControl.getTileLayerManager().getTopVisibleLayer().getCoordinateSystem().getSrid();
        List<FeatureLayer> filterFeatureLayers = filterFeatureLayers(mainMapControl.getGeoMap().getFeatureLayers(), ToolBoxHelper.getSridtype(CoordinateSystem.create(this.toSrid).getName()));
        if (filterFeatureLayers.size() != 0) {
            // The first visible candidate becomes the source; with none visible, formLayer and
            // fromSrid are left as they were.
            int layerIndex = 0;
            while (true) {
                if (layerIndex >= filterFeatureLayers.size()) {
                    break;
                }
                if (filterFeatureLayers.get(layerIndex).getLayerVisible()) {
                    this.formLayer = filterFeatureLayers.get(layerIndex);
                    break;
                }
                layerIndex++;
            }
            if (this.formLayer != null) {
                this.formView.setText("源图层:" + this.formLayer.getName());
                this.fromSrid = this.formLayer.getCoordinateSystem().getSrid();
            }
        }
        // The label opens the layer picker, except once points exist, since changing the source
        // would invalidate them.
        this.formView.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View view) throws Exception {
                if (ParameterCalculationLayout.this.isGettingParameterBeans) {
                    AlertDialogs.getInstance();
                    AlertDialogs.showCustomViewDialog(ParameterCalculationLayout.this.activity, "已存在配准点对，请不要切换源图层");
                } else {
                    ParameterCalculationLayout.this.showFormPop(ParameterCalculationLayout.this.formView, ParameterCalculationLayout.this.formLayer != null ? ParameterCalculationLayout.this.formLayer.getName() : "");
                }
            }
        });
        // Every session starts with a fresh empty pair selected and shown as "1/1".
        this.parameterBeans.add(new GPSParameterCalculationBean());
        this.selectBeans = this.parameterBeans.get(this.parameterBeans.size() - 1);
        textView.setText("1/1");
        changeSAndE();
        isCalulatutioning = true;
    }

    /**
     * Lists the same candidate layers as at start, with layerName marked as current; a pick
     * replaces formLayer and fromSrid but leaves existing points untouched.
     */
    private void showFormPop(View view, String layerName) {
        final MapControl mainMapControl = MapzoneApplication.getInstance().getMainMapControl();
        List<FeatureLayer> filterFeatureLayers = filterFeatureLayers(mainMapControl.getGeoMap().getFeatureLayers(), ToolBoxHelper.getSridtype(CoordinateSystem.create(this.toSrid).getName()));
        this.popupWindow = new ShowEditableLayersPopupWindow(this.activity, layerName, view, filterFeatureLayers, new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> adapterView, View itemView, int position, long itemId) {
                String selectName = ParameterCalculationLayout.this.popupWindow.getSelectName(position);
                ParameterCalculationLayout.this.formLayer = mainMapControl.getGeoMap().getFeatureLayer(selectName);
                ParameterCalculationLayout.this.formView.setText("源图层:" + selectName);
                ParameterCalculationLayout.this.fromSrid = ParameterCalculationLayout.this.formLayer.getCoordinateSystem().getSrid();
            }
        });
        this.popupWindow.show();
    }

    /**
     * Keeps the layers whose coordinate system type differs from sridType, in their original
     * order; an empty input gives an empty list.
     */
    private List<FeatureLayer> filterFeatureLayers(List<FeatureLayer> layers, int sridType) {
        ArrayList<FeatureLayer> filteredLayers = new ArrayList<>();
        for (int i = 0; i < layers.size(); i++) {
            if (sridType != ToolBoxHelper.getSridtype(layers.get(i).getCoordinateSystem().getName())) {
                filteredLayers.add(layers.get(i));
            }
        }
        return filteredLayers;
    }

    // Checked once: if parameters for this datum pair are in use, they are cleared and reset to zero.
    private boolean hasValidParameters() {
        // Later calls return false at once, so at most one placement click per instance is
        // consumed by this check.
        if (this.hasCheckValidParameters) {
            return false;
        }
        String fromName = CoordinateSystem.create(this.fromSrid).getName();
        String toName = CoordinateSystem.create(this.toSrid).getName();
        String registrationName = "地图配准_" + MapzoneConfig.getInstance().getDataName();
        String sourceLabel;
        String targetLabel = "WGS84";
        int sourceType;
        int targetType;
        // Each system's name is mapped to a label found inside stored parameter text and a numeric
        // datum code used to build the config key; an unmatched name gets code 0.
        if (fromName.contains("WGS84") || fromName.contains("墨卡托")) {
            sourceLabel = "WGS84";
            sourceType = 84;
        } else if (fromName.contains("国家2000")) {
            sourceLabel = "2000参数";
            sourceType = 2000;
        } else if (fromName.contains("西安")) {
            sourceLabel = "80参数";
            sourceType = 80;
        } else if (fromName.contains("北京")) {
            sourceLabel = "54参数";
            sourceType = 54;
        } else {
            sourceLabel = null;
            sourceType = 0;
        }
        if (toName.contains("WGS84") || toName.contains("墨卡托")) {
            targetType = 84;
        } else if (toName.contains("国家2000")) {
            targetLabel = "2000参数";
            targetType = 2000;
        } else if (toName.contains("西安")) {
            targetLabel = "80参数";
            targetType = 80;
        } else if (toName.contains("北京")) {
            targetLabel = "54参数";
            targetType = 54;
        } else {
            targetLabel = null;
            targetType = 0;
        }
        String key;
        String value;
        // WGS84 with Xian 80 or Beijing 54 uses a key named after the non-WGS84 datum, e.g. WGS84
        // to Xian 80 looks up "80参数".
        if ((sourceType == 84 && (targetType == 54 || targetType == 80)) || (targetType == 84 && (sourceType == 54 || sourceType == 80))) {
            key = (sourceType == 84 ? targetType + "参数" : sourceType + "参数");
            value = MapzoneConfig.getInstance().getString(key);
        } else {
            // Other pairs try "source-target参数" and then the reverse, e.g. 2000 and 80 try
            // "2000-80参数", then "80-2000参数".
            key = sourceType + "-" + targetType + "参数";
            value = MapzoneConfig.getInstance().getString(key);
            if (TextUtils.isEmpty(value)) {
                key = targetType + "-" + sourceType + "参数";
                value = MapzoneConfig.getInstance().getString(key);
            }
        }
        this.hasCheckValidParameters = true;
        // Parameters count as in use only when the stored value mentions both labels; the entry is
        // then blanked and a zero three-parameter transformer replaces it.
        boolean inUse = !TextUtils.isEmpty(value) && value.contains(sourceLabel) && value.contains(targetLabel);
        if (inUse) {
            MapzoneConfig.getInstance().putString(key, "");
            CoordinateSystem.registTransformer(CoordinateSystem.create(this.fromSrid), CoordinateSystem.create(this.toSrid), EllipsoidTransParamType.EllipsoidTrans3, new double[]{0.0, 0.0, 0.0});
            MapzoneApplication.getInstance().getGeoMap().refreshAsync();
        }
        return inUse;
    }

    /**
     * Shows whether the selected pair has its start and end points: a placed point gets the
     * selected icon and highlight text, a missing one the normal icon and black text.
     */
    private void changeSAndE() {
        TextIconButton startButton = (TextIconButton) this.contentView.findViewById(R.id.parameter_set_s);
        TextIconButton endButton = (TextIconButton) this.contentView.findViewById(R.id.parameter_set_e);
        int color = this.activity.getResources().getColor(R.color.gps_blue);
        // With no selection, both buttons fall back to the unset look.
        if (this.selectBeans == null) {
            int textColor = Color.parseColor("#000000");
            startButton.setIconSelector(R.drawable.parameter_point_normal, R.drawable.parameter_point_pressed);
            startButton.setTextSelector(textColor, color);
            endButton.setIconSelector(R.drawable.parameter_point_normal, R.drawable.parameter_point_pressed);
            endButton.setTextSelector(textColor, color);
            return;
        }
        if (this.selectBeans.getFormGeoPoints() != null) {
            int textColor = Color.parseColor("#FFB90F");
            startButton.setIconSelector(R.drawable.parameter_point_select_normal, R.drawable.parameter_point_select_pressed);
            startButton.setTextSelector(textColor, color);
            startButton.setSelectState(false);
        } else {
            int textColor = Color.parseColor("#000000");
            startButton.setIconSelector(R.drawable.parameter_point_normal, R.drawable.parameter_point_pressed);
            startButton.setTextSelector(textColor, color);
            startButton.setSelectState(false);
        }
        if (this.selectBeans.getToGeoPoints() != null) {
            int textColor = Color.parseColor("#FFB90F");
            endButton.setIconSelector(R.drawable.parameter_point_select_normal, R.drawable.parameter_point_select_pressed);
            endButton.setTextSelector(textColor, color);
            endButton.setSelectState(false);
            return;
        }
        int textColor = Color.parseColor("#000000");
        endButton.setIconSelector(R.drawable.parameter_point_normal, R.drawable.parameter_point_pressed);
        endButton.setTextSelector(textColor, color);
        endButton.setSelectState(false);
    }

    /**
     * Centres the map on the selected pair's start point, or its end point when no start exists; a
     * pair with neither leaves the map where it is.
     */
    private void locationSelectBean() {
        GeoPoint point;
        if (this.selectBeans != null) {
            if (this.selectBeans.getFormGeoPoints() != null) {
                point = this.selectBeans.getFormGeoPoints();
            } else {
                point = this.selectBeans.getToGeoPoints() != null ? this.selectBeans.getToGeoPoints() : null;
            }
            if (point != null) {
                MapzoneApplication.getInstance().getMainMapControl().getGeoMap().SetMapCenter(point);
            }
        }
    }

    /**
     * Stores the solved parameters as a registration entry and activates them; the direction is
     * normalised so only the directions handled below are kept.
     */
    private void saveGPSCoordinateParameter(double[] parameters) {
        GPSCoordinateParameterBean parameterBean = new GPSCoordinateParameterBean(GPSCoordinateParameterBean.ParameterSourceType.ParameterFromRegistration);
        CoordinateSystem fromSystem = CoordinateSystem.create(this.fromSrid);
        CoordinateSystem toSystem = CoordinateSystem.create(this.toSrid);
        String fromName = fromSystem.getName();
        String toName = toSystem.getName();
        String sourceSrid = null;
        String sourceLabel = null;
        String targetLabel = null;
        String targetSrid = null;
        // Each name is mapped to a label and the geographic SRID of its datum, using the same name
        // tests as hasValidParameters.
        if (fromName.contains("WGS84") || fromName.contains("墨卡托")) {
            sourceLabel = "WGS84";
            sourceSrid = "4326";
        } else if (fromName.contains("国家2000")) {
            sourceLabel = "2000参数";
            sourceSrid = "4490";
        } else if (fromName.contains("西安")) {
            sourceLabel = "80参数";
            sourceSrid = "4610";
        } else if (fromName.contains("北京")) {
            sourceLabel = "54参数";
            sourceSrid = "4214";
        }
        if (toName.contains("WGS84") || toName.contains("墨卡托")) {
            targetLabel = "WGS84";
            targetSrid = "4326";
        } else if (toName.contains("国家2000")) {
            targetLabel = "2000参数";
            targetSrid = "4490";
        } else if (toName.contains("西安")) {
            targetLabel = "80参数";
            targetSrid = "4610";
        } else if (toName.contains("北京")) {
            targetLabel = "54参数";
            targetSrid = "4214";
        }
        // For these directions, the entry is written from target to source, with the parameter
        // signs flipped to match.
        if ((sourceSrid.equals("4326") && targetSrid.equals("4610")) || ((sourceSrid.equals("4610") && targetSrid.equals("4214")) || ((sourceSrid.equals("4490") && targetSrid.equals("4214")) || ((sourceSrid.equals("4490") && targetSrid.equals("4610")) || (sourceSrid.equals("4326") && targetSrid.equals("4214")))))) {
            // Parameters are stored in the reverse direction, so negate them
            for (int i = 0; i < parameters.length; i++) {
                parameters[i] = -parameters[i];
            }
            parameterBean.setData(targetSrid, sourceSrid, targetLabel, sourceLabel, "五参数", parameters, "地图配准_" + MapzoneConfig.getInstance().getDataName());
        } else if ((sourceSrid.equals("4610") && targetSrid.equals("4326")) || ((sourceSrid.equals("4214") && targetSrid.equals("4610")) || ((sourceSrid.equals("4214") && targetSrid.equals("4490")) || ((sourceSrid.equals("4610") && targetSrid.equals("4490")) || (sourceSrid.equals("4214") && targetSrid.equals("4326")))))) {
            parameterBean.setData(sourceSrid, targetSrid, sourceLabel, targetLabel, "五参数", parameters, "地图配准_" + MapzoneConfig.getInstance().getDataName());
        }
        // "GPSCANSHUSETTINGNAME" holds a colon-separated list of entry names; this entry's name is
        // appended once, and only when it has no stored value yet.
        String fieldNames = MapzoneConfig.getInstance().getString("GPSCANSHUSETTINGNAME", "");
        if (TextUtils.isEmpty(fieldNames)) {
            MapzoneConfig.getInstance().putString("GPSCANSHUSETTINGNAME", parameterBean.getFieldName());
        } else if (TextUtils.isEmpty(MapzoneConfig.getInstance().getString(parameterBean.getFieldName()))) {
            boolean found = false;
            String[] nameArray = fieldNames.split(":");
            for (int i = 0; i < nameArray.length; i++) {
                if (nameArray[i].equals(parameterBean.getFieldName())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                MapzoneConfig.getInstance().putString("GPSCANSHUSETTINGNAME", fieldNames + ":" + parameterBean.getFieldName());
            }
        }
        // The entry itself is stored under its own field name and is overwritten on every save.
        MapzoneConfig.getInstance().putString(parameterBean.getFieldName(), parameterBean.toString());
        selectGPSCoordinateParameterBean(parameterBean);
    }

    /**
     * Points the datum pair's selector key at this entry, using the same key names that
     * hasValidParameters reads, then registers its shift as the live transformer.
     */
    private void selectGPSCoordinateParameterBean(GPSCoordinateParameterBean parameterBean) {
        String sourceSrid = parameterBean.getSourceSrid();
        String targetSrid = parameterBean.getTargetSrid();
        MapzoneConfig mapzoneConfig = MapzoneConfig.getInstance();
        // Example: source 4610 with target 4326 sets "80参数"; a pair not listed here sets no key
        // but is still registered below.
        if (("" + sourceSrid).equals("4610") && ("" + targetSrid).equals("4326")) {
            mapzoneConfig.putString("80参数", parameterBean.getFieldName());
        } else if (("" + sourceSrid).equals("4214") && ("" + targetSrid).equals("4610")) {
            mapzoneConfig.putString("54-80参数", parameterBean.getFieldName());
        } else if (("" + sourceSrid).equals("4214") && ("" + targetSrid).equals("4490")) {
            mapzoneConfig.putString("54-2000参数", parameterBean.getFieldName());
        } else if (("" + sourceSrid).equals("4610") && ("" + targetSrid).equals("4490")) {
            mapzoneConfig.putString("80-2000参数", parameterBean.getFieldName());
        } else if (("" + sourceSrid).equals("4214") && ("" + targetSrid).equals("4326")) {
            mapzoneConfig.putString("54参数", parameterBean.getFieldName());
        }
        // Only dx, dy and dz are passed, as a three-parameter ellipsoid transformation.
        CoordinateSystem.registTransformer(CoordinateSystem.create(Integer.parseInt(sourceSrid)), CoordinateSystem.create(Integer.parseInt(targetSrid)), EllipsoidTransParamType.EllipsoidTrans3, new double[]{parameterBean.getDx(), parameterBean.getDy(), parameterBean.getDz()});
        MapzoneApplication.getInstance().getGeoMap().refreshAsync();
    }

    /**
     * Reprojects every start point into fromSrid, the source layer's system, so the points can be
     * read in that layer's coordinates.
     */
    private void changeFormGeoPoints() {
        // The global transformation switch is off during the projection and back on afterwards, so
        // projectPoint runs with that switch disabled.
        CoordinateSystem.setAllGeoCoordTransParamsEnable(false);
        for (int i = 0; i < this.parameterBeans.size(); i++) {
            GeoPoint formGeoPoints = this.parameterBeans.get(i).getFormGeoPoints();
            if (formGeoPoints != null) {
                // A new point in the target system is filled by projectPoint, and it replaces the
                // stored point.
                GeoPoint geoPoint = new GeoPoint(CoordinateSystem.create(this.fromSrid), 0.0, 0.0);
                CoordinateSystem.projectPoint(formGeoPoints, geoPoint);
                this.parameterBeans.get(i).setFormGeoPoints(geoPoint);
            }
        }
        CoordinateSystem.setAllGeoCoordTransParamsEnable(true);
    }

    /**
     * Reprojects every start point (isFrom true) or every end point (false) into srid; pairs
     * lacking that point are left alone.
     */
    private void changeGeoPoints(boolean isFrom, int srid) {
        CoordinateSystem.setAllGeoCoordTransParamsEnable(false);
        for (int i = 0; i < this.parameterBeans.size(); i++) {
            GeoPoint formGeoPoints = isFrom ? this.parameterBeans.get(i).getFormGeoPoints() : this.parameterBeans.get(i).getToGeoPoints();
            if (formGeoPoints != null) {
                GeoPoint geoPoint = new GeoPoint(CoordinateSystem.create(srid), 0.0, 0.0);
                CoordinateSystem.projectPoint(formGeoPoints, geoPoint);
                if (isFrom) {
                    this.parameterBeans.get(i).setFormGeoPoints(geoPoint);
                } else {
                    this.parameterBeans.get(i).setToGeoPoints(geoPoint);
                }
            }
        }
        CoordinateSystem.setAllGeoCoordTransParamsEnable(true);
    }

    /**
     * Gives the semi-major axis in metres and the inverse flattening for the ellipsoid matched by
     * name, e.g. 6378245 and 298.3 for Beijing; an unmatched name leaves both values at 0.
     */
    private double[] getSemimajorAxisAndFlattening(int srid) {
        double[] result = new double[2];
        String name = CoordinateSystem.create(srid).getName();
        if (name.contains("WGS84") || name.contains("墨卡托")) {
            result[0] = 6378137.0d;
            result[1] = 298.25722356d;
        } else if (name.contains("国家2000")) {
            result[0] = 6378137.0d;
            result[1] = 298.2572221d;
        } else if (name.contains("西安")) {
            result[0] = 6378140.0d;
            result[1] = 298.257d;
        } else if (name.contains("北京")) {
            result[0] = 6378245.0d;
            result[1] = 298.3d;
        }
        return result;
    }

    /**
     * askFirst shows a confirmation dialog and leaves only when the user confirms; false leaves at
     * once.
     */
    public void exit(boolean askFirst) {
        if (askFirst) {
            AlertDialogs.getInstance();
            AlertDialogs.showCustomViewDialog(this.activity, Constances.app_name, "是否退出地图配准?", false, new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener_try(View view, Dialog dialog) {
                    dialog.dismiss();
                    if (view.getId() == R.id.dialog_sure) {
                        ParameterCalculationLayout.this.reflushState();
                    }
                }
            });
        } else {
            reflushState();
        }
    }

    /**
     * Removes the panel, redraws the map, empties the registration layer's pair list and returns
     * the main page to selection mode.
     */
    private void reflushState() {
        inVisibleView();
        MapControl mainMapControl = MapzoneApplication.getInstance().getMainMapControl();
        mainMapControl.refreshByCache();
        mainMapControl.getGeoMap().getGpsParameterCalculationLayer().getGpsParameterCalculationBeans().clear();
        MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
    }

    /**
     * Detaching contentView and clearing the pair list must follow startParameterCalculation,
     * which sets both.
     */
    public void inVisibleView() {
        isCalulatutioning = false;
        ((ViewGroup) this.activity.getWindow().getDecorView()).removeView(this.contentView);
        this.parameterBeans.clear();
    }
}

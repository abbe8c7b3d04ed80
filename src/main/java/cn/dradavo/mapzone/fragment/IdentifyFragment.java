/*
 * Shows a summary panel for one map object picked on the map: the layer name, a description built
 * from the layer table's stored description expression, and the geometry's length and area in
 * units the user picks. A caller passes the object through setData; refreshView then runs
 * initData, which looks up the table and its Struct, measures the geometry and fills the views.
 * Unit choices and the "don't ask again" flag for the close prompt are kept in MapzoneConfig, so
 * they persist across uses. A local broadcast receiver, registered when the view is created and
 * unregistered in onDestroy, picks up an edited description expression for the current layer and
 * redraws the panel.
 */
package cn.dradavo.mapzone.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.FeatureLayerAdvancedSettingItem_new;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.view.MeasureSettingPopupWindow;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.text.NumberFormat;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.java.com.mz_map_adjunct.AdjunctManager;

public class IdentifyFragment extends MzTryFragment {

    /**
     * Feature class name of the selected object's layer, used to look up its Table and passed on
     * to the description editor.
     */
    public String tableName;

    FeatureLayer featureLayer;

    public static final int GET_IMAGE_VIA_CAMERA = 1;

    public static final int TAKE_PICTURE = 2;
    /**
     * Set by the constructor, so getInstance returns the most recently constructed fragment, or
     * null before any has been built.
     */
    public static IdentifyFragment instance;

    public static IdentifyFragment getInstance() {
        return instance;
    }

    public static String REQUEST_CODE = "requestcode";

    private TextView identfy_title;
    private TextView identfy_message;
    private TextView identfy_custom;
    private TextView identfy_area;
    private TextView identfy_length;
    private View tvCustomNoMessage;
    private ScrollView custom_sv;

    private MapControl mapControl;

    protected View iSearchView;

    /**
     * Layer table's structure info, the source of the description; null when the selected object's
     * container is not a FeatureLayer.
     */
    private Struct struct;

    protected MapSelectedObject selectObject;

    public static final String CUSTORM_SETTING_ACTION = "custorm_setting";

    /**
     * 视图创建后为true，onDestroy时置为false
     */
    public boolean isRunning = false;

    private int lengthUnitCode;

    private int areaUnitCode;

    MapzoneApplication appLication;

    private AdjunctManager adjunctManager;

    /**
     * Visibility overrides applied by refreshView after initData; -1 means no override, so the
     * geometry type alone decides.
     */
    private int lengthVisible = -1;

    private int areaVisible = -1;

    public IdentifyFragment() {

        instance = this;
    }

    /**
     * Passing the object already shown does nothing. Before the view exists only the field is
     * stored, and onCreateView's initData uses it later.
     */
    public void setData(MapSelectedObject selectObject) {
        if (selectObject == this.selectObject) {
            return;
        }
        this.selectObject = selectObject;
        if (isRunning) {
            refreshView();
        }
    }

    MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {

            switch (v.getId()) {
                case R.id.identfy_area:
                case R.id.identfy_length:
                    showMoreSetting();
                    break;
                // Both the message text and the "no message" placeholder open the
                // description-expression editor, sending the layer name so a later broadcast can
                // be matched to this layer.
                case R.id.identfy_custom:
                case R.id.identfy_custom_nomessage:
                    if (struct != null) {
                        Intent intent = new Intent();
                        intent.putExtra("FeatureLayerName", featureLayer.getName());//用于返回时判断是否为当前表
                        intent.putExtra("INTENTLAYERADVANCESEISEDIT", true);
                        intent.putExtra("TableName", tableName);
                        intent.putExtra("INTENTLAYERADVANCESETITLE", "简要信息定义");
                        intent.putExtra("INTENTLAYERADVANCESEVALUE", struct.getDescriptionExpression());
                        intent.setClass(getContext(), FeatureLayerAdvancedSettingItem_new.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.fl_close_identify_fragment:
                    // The confirm dialog appears only until the user accepts it once; after that
                    // the flag makes the close button remove the panel right away.
                    if (!MapzoneConfig.getInstance().getBoolean("DONTSHOWDIALOGAGAIN")) {
                        showCloseDialog();
                    } else {
                        close();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent == null) {
                return;
            }
            // Work runs inside TryRunMethod, which takes the exception handling for the body.
            new TryRunMethod(getActivity()) {
                @Override
                public void run_try(Context context) throws Exception {
                    setActionInfo("广播接收的图层");
                    String action = intent.getAction();
                    switch (action) {
                        case CUSTORM_SETTING_ACTION:
                            String layerName = intent.getStringExtra("FeatureLayerName");

                            // The layer-name match ignores case and needs a loaded featureLayer;
                            // broadcasts for any other layer are dropped.
                            if (!TextUtils.isEmpty(layerName) && featureLayer != null && featureLayer.getName().equalsIgnoreCase(layerName)) {
                                String value = intent.getStringExtra("INTENTLAYERADVANCESEVALUE");
                                if (struct != null) {
                                    // A null or empty value is stored as an empty expression. The
                                    // Struct is saved to the open-struct path before the redraw so
                                    // the change persists.
                                    struct.setDescriptionExpression(TextUtils.isEmpty(value) ? "" : value);
                                    struct.saveProperties(FileUtils.getOpenStructPath());
                                    refreshView();
                                }
                            }

                            break;
                        default:
                            break;
                    }
                }
            };
        }
    };

    public static final int CUSTORM_SETTING = 1;

    public View getiSearchView() {
        return iSearchView;
    }

    /**
     * Stores a View visibility constant such as View.GONE; it takes effect on the next
     * refreshView.
     */
    public void setLenghtViewV(int lengthVisible) {

        this.lengthVisible = lengthVisible;
    }

    public void setAreaViewV(int areaVisible) {

        this.areaVisible = areaVisible;
    }


    /**
     * Most recent measurements in metres and square metres, kept so a unit change can re-format
     * them without measuring again.
     */
    double length;
    double area;

    /**
     * 0位存放长度，1位存放面积
     */
    public static double[] getAreaOrLength(IGeometry geo) {
        double[] doubles = new double[2];
        if (geo instanceof GeoLine) {
            GeoLine line = (GeoLine) geo;
            doubles[0] = line.getLengthEx(ZoneType.ZoneType3);
        }
        if (geo instanceof GeoMultiLine) {
            GeoMultiLine line = (GeoMultiLine) geo;
            doubles[0] = line.getLengthEx(ZoneType.ZoneType3);
        }
        if (geo instanceof GeoMultiPolygon) {
            GeoMultiPolygon polygon = (GeoMultiPolygon) geo;
            doubles[0] = polygon.getLengthEx(ZoneType.ZoneType3);
            doubles[1] = polygon.getAreaEx(ZoneType.ZoneType3);
        }
        if (geo instanceof GeoPolygon) {
            GeoPolygon polygon = (GeoPolygon) geo;
            doubles[0] = polygon.getLengthEx(ZoneType.ZoneType3);
            doubles[1] = polygon.getAreaEx(ZoneType.ZoneType3);
        }
        return doubles;
    }

    protected void close() {
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state, where a plain commit would throw.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    protected void showCloseDialog() {
        AlertDialogs.DialogOnClickListener listener = new AlertDialogs.DialogOnClickListener() {

            @Override
            public void onClickListener_try(View view, Dialog dialog) {

                // The flag is written before closing, so later taps on the close button skip this
                // dialog.
                MapzoneConfig.getInstance().putBoolean("DONTSHOWDIALOGAGAIN", true);
                close();
                dialog.dismiss();
            }

        };

        AlertDialogs.getInstance().showCustomViewDialog(getActivity(), Constances.app_name, "如不需使用I键快捷面板,可以在高级设置中关闭.", true, listener);

    }

    /**
     * The managers are fetched before the null check, so they are set even when there is no
     * selected object yet.
     */
    private void initData() {
        this.adjunctManager = AdjunctManager.getInstance();
        this.appLication = MapzoneApplication.getInstance();
        if (this.selectObject == null) {
            return;
        }
        ILayer layer = this.selectObject.getContainer();

        if (layer instanceof FeatureLayer) {
            featureLayer = ((FeatureLayer) layer);

            tableName = featureLayer.getFeatureClass().getName();

            Table table = DataManager.getInstance().getTable(tableName);
            // A missing table is logged and the method returns before the title or measurements
            // are touched, leaving the views as they were.
            if (table == null) {
                MZLog.MZStabilityLog("IdentifyFragment，initData时table不存在 tableName ： " + tableName);
                return;
            }
            this.struct = table.getStructInfo();
        } else {
            this.struct = null;
        }

        //图层名称
        this.identfy_title.setText(this.selectObject.getContainer().getName());
        IGeometry geomtry = this.selectObject.getGeometry();
        // Without geometry every detail view is hidden and only the title stays.
        if (geomtry == null) {
            this.tvCustomNoMessage.setVisibility(View.GONE);
            this.identfy_message.setVisibility(View.GONE);
            this.identfy_area.setVisibility(View.GONE);
            this.identfy_length.setVisibility(View.GONE);
            // 定制信息
            this.identfy_custom.setVisibility(View.GONE);
            return;
        }
        // Visibility is set by geometry type first; the unit formatting that follows fills the
        // text.
        initAreaOrLength(geomtry);
        double[] data = IdentifyFragment.getAreaOrLength(geomtry);
        this.length = data[0];
        this.area = data[1];
        setMeasureAreaAndLength();


        this.identfy_title.setText(this.selectObject.getContainer().getName());
        // With no Struct (a non-feature layer) the message is null, which takes the "no message"
        // branch below.
        String message = this.struct == null ? null : this.struct.getDescription(this.selectObject.getDataRow());

        if (TextUtils.isEmpty(message)) {
            identfy_message.setVisibility(View.GONE);
            this.tvCustomNoMessage.setVisibility(View.VISIBLE);
            // 定制信息
            this.identfy_custom.setVisibility(View.GONE);
        } else {
            identfy_message.setVisibility(View.VISIBLE);
            this.tvCustomNoMessage.setVisibility(View.GONE);
            // 定制信息
            this.identfy_custom.setVisibility(View.VISIBLE);
            this.identfy_message.setText(message);
        }


        final DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Posted so the TextView has been laid out before its line count is read. Example: at
        // density 2.0 the cap is 200 px, and text of four lines or fewer measuring over 160 px
        // gets the fixed 200 px height too.
        identfy_message.post(new Runnable() {

            @Override
            public void run() {
                if (identfy_message.getLineCount() > 4) { //行数>4,ScrollView设置固定高度100dp
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (100 * dm.density));
                    custom_sv.setLayoutParams(params);
                } else { //行数<=4,测量高度超过80dp时固定为100dp,否则包裹内容
                    identfy_message.measure(0, 0);
                    int measuredHeight = identfy_message.getMeasuredHeight();
                    if (measuredHeight > 80 * dm.density) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (100 * dm.density));
                        custom_sv.setLayoutParams(params);
                    } else {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        custom_sv.setLayoutParams(params);

                    }
                }
            }
        });
    }

    private void initAreaOrLength(IGeometry geometry) {
        // Polygons show area and perimeter, lines only length, and any other geometry neither.
        if (geometry instanceof GeoMultiPolygon || geometry instanceof GeoPolygon) {
            identfy_area.setVisibility(View.VISIBLE);
            identfy_length.setVisibility(View.VISIBLE);
        } else if (geometry instanceof GeoLine || geometry instanceof GeoMultiLine) {
            identfy_area.setVisibility(View.GONE);
            identfy_length.setVisibility(View.VISIBLE);
        } else {
            identfy_area.setVisibility(View.GONE);
            identfy_length.setVisibility(View.GONE);
        }

    }


    private void showMoreSetting() {
        // The popup is anchored to the length view and opened with the current unit codes as its
        // starting selection.
        MeasureSettingPopupWindow popupWindow = new MeasureSettingPopupWindow(getActivity(), identfy_length, areaUnitCode, lengthUnitCode);

        popupWindow.setOnMItemSelectListener(new MeasureSettingPopupWindow.OnMItemSelectListener() {
            @Override
            public void onMItemSelect(final int selectType, final int selectResult) {
                new TryRunMethod(getActivity()) {
                    @Override
                    public void run_try(Context activity) throws Exception {
                        // Type 1 selects the area unit and type 0 the length unit; each choice is
                        // written to MapzoneConfig, which setMeasureAreaAndLength reads back
                        // before re-formatting.
                        switch (selectType) {
                            case 1: {
                                areaUnitCode = selectResult;
                                MapzoneConfig.getInstance().putInt("areauint", areaUnitCode);
                            }
                            break;
                            case 0: {
                                lengthUnitCode = selectResult;
                                MapzoneConfig.getInstance().putInt("lengthuint", lengthUnitCode);
                            }
                            break;
                            default:
                                break;
                        }
                        setMeasureAreaAndLength();
                    }
                };
            }
        });
        popupWindow.show();

    }

    private void setMeasureAreaAndLength() {

        // Guards calls made before initView has found the views.
        if (identfy_length == null) {
            return;
        }
        //面积、长度单位
        lengthUnitCode = MapzoneConfig.getInstance().getIntValue("lengthuint", 0);
        areaUnitCode = MapzoneConfig.getInstance().getIntValue("areauint", 0);

        String lengthAreaArea = null;
        String lengthAreaLength = null;

        // 长度单位默认米
        switch (lengthUnitCode) {
            case 0:
                String liculitres = FileUtils.doubleToString(length, 2, true);
                lengthAreaLength = String.format("%s 米", liculitres);
                break;
            // Kilometres without digit grouping, for example 1500 m shows as "1.5 公里". A code
            // other than 0 or 1 leaves the string null.
            case 1:
                NumberFormat format1 = NumberFormat.getInstance();
                format1.setGroupingUsed(false);
                lengthAreaLength = String.format("%s 公里", format1.format(length / 1000.0));
                break;
        }

        // Zero area, as with lines and non-polygon geometry, sets only the length text and leaves
        // the area view's text unchanged.
        if (area == 0) {
            identfy_length.setText(lengthAreaLength);
            return;
        }
        NumberFormat format = NumberFormat.getInstance();
        format.setGroupingUsed(false);

        // 面积单位默认平方米
        switch (areaUnitCode) {
            case 0:
                String rvalue = FileUtils.doubleToString(area, 2, true);
                lengthAreaArea = String.format("%s 平方米", rvalue);
                break;
            case 1:
                // Square metres times 0.0015 gives mu, so 1000 m² shows as "1.5 亩".
                lengthAreaArea = String.format("%s 亩", format.format(area * 0.0015));
                break;
            case 2:
                // Dividing by 10000 gives hectares, so 25000 m² shows as "2.5 公顷".
                lengthAreaArea = String.format("%s 公顷", format.format(area / 10000));
                break;

        }

        identfy_length.setText(lengthAreaLength);
        identfy_area.setText(lengthAreaArea);
    }

    /**
     * 刷新
     */
    public void refreshView() {
        initData();
        // The overrides run after initData so they replace the visibility it chose from the
        // geometry type.
        if (lengthVisible != -1) {
            identfy_length.setVisibility(lengthVisible);
        }
        if (areaVisible != -1) {
            identfy_area.setVisibility(areaVisible);
        }

    }

    public boolean isRunning() {
        return isRunning;
    }


    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        this.iSearchView = inflater.inflate(R.layout.pager_identify_layout, viewGroup, false);
        // Kept so onDestroy can clear the main map's identify overlay.
        mapControl = MapzoneApplication.getInstance().getMainMapControl();

        initView();
        initData();
        registCustomInfoReceiver();
        // Set only after the views are found and filled, so setData calls from here on refresh at
        // once.
        isRunning = true;
        MZLog.MZStabilityLog("IdentifyFragment，I键功能");
        return this.iSearchView;
    }

    private void initView() {
        this.identfy_title = (TextView) this.iSearchView.findViewById(R.id.identfy_title);
        this.identfy_message = (TextView) this.iSearchView.findViewById(R.id.identfy_message);// 有定制信息的
        this.tvCustomNoMessage = this.iSearchView.findViewById(R.id.identfy_custom_nomessage);// 无定制信息的
        this.identfy_custom = (TextView) this.iSearchView.findViewById(R.id.identfy_custom);
        this.identfy_area = (TextView) this.iSearchView.findViewById(R.id.identfy_area);
        this.identfy_length = (TextView) this.iSearchView.findViewById(R.id.identfy_length);

        this.iSearchView.findViewById(R.id.fl_close_identify_fragment).setOnClickListener(onClickListener);
        this.identfy_area.setOnClickListener(onClickListener);
        this.identfy_length.setOnClickListener(onClickListener);
        this.identfy_custom.setOnClickListener(onClickListener);
        this.tvCustomNoMessage.setOnClickListener(onClickListener);

        this.custom_sv = iSearchView.findViewById(R.id.custom_sv);

    }

    
    
    @Override
    public void onResume_try() throws Exception {
        super.onResume_try();

        // Redraws on every resume, picking up unit or description changes made elsewhere.
        refreshView();

    }


    @Override
    public void onDestroy_try() throws Exception {
        super.onDestroy_try();
        isRunning = false;
        // Clears the overlay layer and redraws the map so no identify highlight stays after the
        // panel is gone.
        if (this.mapControl != null) {
            if (mapControl.getIdentifyOverlayLayer() != null) {
                mapControl.getIdentifyOverlayLayer().clear();
            }
            mapControl.refreshAll();
        }

        // Pairs with the registration in onCreateView; it must use the same receiver instance.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localBroadcastReceiver);
    }

    private void registCustomInfoReceiver() {
        IntentFilter filter = new IntentFilter();

        filter.addAction(CUSTORM_SETTING_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localBroadcastReceiver, filter);
    }

}

/*
 * Lets the user type one coordinate pair, either longitude/latitude in degrees or plane X/Y, and
 * use it against the map's current layer. initView reads the current layer's coordinate system
 * once, caches it in featureLayer and featureLayerSys, and picks the starting input mode, kept in
 * anIntType. Every click runs through onClickListener: the locate, add-point and mode-switch
 * actions all first pass checkxy. They then convert the typed pair between the typed system and
 * the layer's system with CoordinateSystem.projectPoint. Locating draws a marker overlay on the
 * map, and closing or destroying the fragment clears that overlay again.
 */
package cn.dradavo.mapzone.fragment;

import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;

import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzHandler;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.view.AlertDialogs;

import java.text.DecimalFormat;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * Relies on initView having run before any click: mainMapControl, featureLayer, featureLayerSys
 * and both formats are null until then.
 */
public class CreateByInputFragment extends MzTryFragment {

    /**
     * Every action reads this flag to decide how to parse the two fields. It is set from the
     * layer's system in initView and changed only by the two mode tabs after a successful
     * conversion or a reset.
     */
    private int anIntType = 1;//1 经纬度 2平面
    /**
     * Up to seven fraction digits, used whenever degrees are written back to the fields, e.g.
     * 116.39123456 becomes "116.3912346".
     */
    private DecimalFormat df;
    /**
     * Up to two fraction digits, used whenever plane coordinates are written back, e.g.
     * 39512345.678 becomes "39512345.68".
     */
    private DecimalFormat xyFormat;
    private TextView navigation_x;
    private TextView navigation_x_et;
    private TextView navigation_y;
    private TextView navigation_y_et;
    private View jingweidu_type_line;
    private View pingmian_type_line;
    private FeatureLayer featureLayer;
    /**
     * Same object as featureLayer.getCoordinateSystem(), cached so the click paths can test
     * geographic or projected without going back to the layer.
     */
    private CoordinateSystem featureLayerSys;


    /**
     * Taken from the application singleton in initView, so this panel always works on the main map
     * rather than on a map of its own.
     */
    private MapControl mainMapControl;

    /**
     * The fixed panel size applies only in portrait and only when the screen is wider than 500 dp
     * (pixels divided by density). For example, 1080 px at density 2.0 is 540 dp and gets the
     * dimension-based size, while 1080 px at density 3.0 is 360 dp and keeps the inflated layout's
     * size.
     */
    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //获取实例
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.navigation_input_layout, container, false);
        //设置宽高
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            float phoneWidth = dm.widthPixels;
            float phoneDensity = dm.density;
            if (phoneWidth / phoneDensity > 500) {
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams((int) getActivity().getResources().getDimension(R.dimen.main_navigation_input_w), (int) getActivity().getResources().getDimension(R.dimen.main_navigation_input_h));
                view.setLayoutParams(layoutParam);
            }
        }
        //初始化数据
        initView(view);
        // initView has already run at this point, so the cached layer, system and mode are set
        // before the view can receive any click.
        return view;
    }

    /**
     * Binds the views and wires every control to the shared onClickListener, then reads the
     * current layer and its coordinate system. The layer lookup uses the name held by
     * MainPageStateBiz, so that layer must exist in the main map's GeoMap, or the
     * getCoordinateSystem calls fail.
     */
    private void initView(LinearLayout view) {

        TextView current_create_layer = view.findViewById(R.id.current_create_layer);
        navigation_x = view.findViewById(R.id.navigation_x);
        navigation_x_et = view.findViewById(R.id.navigation_x_et);
        navigation_y = view.findViewById(R.id.navigation_y);
        navigation_y_et = view.findViewById(R.id.navigation_y_et);
        TextView jingweidu_type = view.findViewById(R.id.jingweidu_type);
        jingweidu_type.setOnClickListener(onClickListener);
        TextView pingmian_type = view.findViewById(R.id.pingmian_type);
        pingmian_type.setOnClickListener(onClickListener);
        jingweidu_type_line = view.findViewById(R.id.jingweidu_type_line);
        pingmian_type_line = view.findViewById(R.id.pingmian_type_line);
        //定位
        TextView location_tv = view.findViewById(R.id.location_tv);
        location_tv.setOnClickListener(onClickListener);
        //新增
        TextView create_point_tv = view.findViewById(R.id.create_point_tv);
        create_point_tv.setOnClickListener(onClickListener);
        //使用地图中点位置
        TextView input_map_center_ponit = view.findViewById(R.id.input_map_center_ponit);
        input_map_center_ponit.setOnClickListener(onClickListener);

        //关闭
        ImageView close_iv = view.findViewById(R.id.close_iv);
        close_iv.setOnClickListener(onClickListener);
        //x加
        ImageView add_x = view.findViewById(R.id.add_x);
        // The add and delete (plus/minus) images share the same listener, but the listener has no
        // branch for their ids, so a click on them does nothing.
        add_x.setOnClickListener(onClickListener);
        //y加
        ImageView add_y = view.findViewById(R.id.add_y);
        add_y.setOnClickListener(onClickListener);
        //x减
        ImageView delete_x = view.findViewById(R.id.delete_x);
        delete_x.setOnClickListener(onClickListener);
        //y减
        ImageView delete_y = view.findViewById(R.id.delete_y);
        delete_y.setOnClickListener(onClickListener);

        String currentLayerName = MainPageStateBiz.getInstance().getCurrentLayerName();

        mainMapControl = MapzoneApplication.getInstance().getMainMapControl();
        //判断图层类型
        featureLayer = mainMapControl.getGeoMap().getFeatureLayer(currentLayerName);

        current_create_layer.setText("当前图层坐标系（" + featureLayer.getCoordinateSystem().getName() + ")");
        df = new DecimalFormat(".#######");
        xyFormat = new DecimalFormat(".##");
        // Cached once here, so a later change of the current layer is not seen until the fragment
        // is created again.
        featureLayerSys = featureLayer.getCoordinateSystem();
        //判断当前坐标系类型
        if (featureLayerSys.isGeographicCoordinateSystem()) {
            anIntType = 1;
        } else {
            anIntType = 2;
        }

        //平面坐标输入状态
        if (anIntType == 2) {
            navigation_x.setText("X");
            navigation_y.setText("Y");
            navigation_x_et.setText("");
            navigation_y_et.setText("");

            //判断是否带号坐标系
            if (isDaiHaoSys(featureLayerSys.getSrid())) {
                navigation_x_et.setHint("需要输入带号");
            } else {
                navigation_x_et.setHint("");
            }

            jingweidu_type_line.setVisibility(View.INVISIBLE);
            pingmian_type_line.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Dispatches on the view id. The two tab branches act only when the current mode differs from
     * the tab pressed, so pressing the active tab does nothing.
     */
    MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            int id = v.getId();
            if (id == R.id.close_iv) {//关闭
                closeFragment();
            } else if (id == R.id.location_tv) {//定位
                autoLocation();
            } else if (id == R.id.create_point_tv) {//新增
                // Queued before validation, so the marker overlay switches to type 2 about 100 ms
                // later even if checkxy then rejects the input.
                coordinateLocationhandler.sendEmptyMessageDelayed(0, 100);
                if (checkxy()) {
                    String xs = navigation_x_et.getText().toString();
                    String ys = navigation_y_et.getText().toString();
                    GeoPoint create_xy = null;
                    //        AnIntType(1 经纬度,2平面)
                    if (anIntType == 1) {
                        if (featureLayerSys.isGeographicCoordinateSystem()) {
                            create_xy = new GeoPoint(featureLayerSys, Double.parseDouble(xs), Double.parseDouble(ys));
                        } else if (featureLayerSys.isProjectCoordinateSystem()) {
                            CoordinateSystem coordinateSystem = featureLayerSys.getGeographicCoordinateSystem();
                            //经纬度
                            GeoPoint start = new GeoPoint(coordinateSystem, Double.parseDouble(xs), Double.parseDouble(ys));
                            create_xy = new GeoPoint(featureLayerSys, 0, 0);
                            CoordinateSystem.projectPoint(start, create_xy);
                        }
                    } else if (anIntType == 2) {
                        // Plane input on a geographic layer has no system of its own, so
                        // getSridByJWDAndX derives one from the zone prefix of X. The point is
                        // then projected back to the layer's geographic system, and an
                        // unrecognised prefix stops with a dialog before anything is added.
                        if (featureLayerSys.isGeographicCoordinateSystem()) {
                            //平面坐标转经纬度
                            int anInt = getSridByJWDAndX(featureLayerSys, xs);
                            if (anInt == 0) {
                                AlertDialogs.getInstance();
                                AlertDialogs.showCustomViewDialog(getActivity(), "无法识别输入的坐标");
                                return;
                            }
                            CoordinateSystem coordinateSystem1 = CoordinateSystem.create(anInt);
                            GeoPoint duYuanZhuang = new GeoPoint(coordinateSystem1, Double.parseDouble(xs), Double.parseDouble(ys));
                            create_xy = new GeoPoint(featureLayerSys, 0, 0);
                            CoordinateSystem.projectPoint(duYuanZhuang, create_xy);
                        } else if (featureLayerSys.isProjectCoordinateSystem()) {
                            create_xy = new GeoPoint(featureLayerSys, Double.parseDouble(xs), Double.parseDouble(ys));
                        }
                    }
                    //新增点位
                    MainPageStateBiz.getInstance().getSketchTool().addPointOperationByManual(create_xy);
                    mainMapControl.ensurePointInMap(create_xy);
                }
            } else if (id == R.id.pingmian_type) {//平面

                // With both fields filled, the typed degrees are converted to plane values, and
                // the mode changes only if checkxy passes. With either field empty, the fields are
                // cleared and the mode changes at once.
                if (anIntType == 1) {
                    String xs = navigation_x_et.getText().toString();
                    String ys = navigation_y_et.getText().toString();
                    if (!TextUtils.isEmpty(xs) && !TextUtils.isEmpty(ys)) {
                        if (checkxy()) {
                            GeoPoint dingweiDian = null;
                            GeoPoint pingMian;
                            // A geographic layer has no plane system, so one is chosen from the
                            // longitude in pingMian using 3-degree zones. A projected layer
                            // converts from its geographic base straight into itself.
                            if (featureLayerSys.isGeographicCoordinateSystem()) {
                                dingweiDian = new GeoPoint(featureLayerSys, Double.parseDouble(xs), Double.parseDouble(ys));

                                //按经度取3度带平面坐标系
                                CoordinateSystem planeCoordinaSystem = CoordinateSystem.getPlaneCoordinaSystem(featureLayer.getCoordinateSystem(), dingweiDian.getX(), ZoneType.ZoneType3, true);
                                pingMian = new GeoPoint(planeCoordinaSystem, 0, 0);
                            } else {
                                //经纬度
                                CoordinateSystem coordinateSystem = featureLayerSys.getGeographicCoordinateSystem();
                                dingweiDian = new GeoPoint(coordinateSystem, Double.parseDouble(xs), Double.parseDouble(ys));

                                pingMian = new GeoPoint(featureLayerSys, 0, 0);
                            }
                            CoordinateSystem.projectPoint(dingweiDian, pingMian);
                            // Plane values get two decimals. For a geographic layer, X comes from
                            // the zone-prefixed system chosen above, which makes it the 8-digit
                            // form that checkxy then requires.
                            navigation_x_et.setText(xyFormat.format(pingMian.getX()) + "");
                            navigation_y_et.setText(xyFormat.format(pingMian.getY()) + "");
                            anIntType = 2;
                            jingweidu_type_line.setVisibility(View.INVISIBLE);
                            pingmian_type_line.setVisibility(View.VISIBLE);
                            navigation_x.setText("X");
                            navigation_y.setText("Y");
                        }
                    } else {
                        navigation_x.setText("X");
                        navigation_y.setText("Y");
                        navigation_x_et.setText("");
                        navigation_y_et.setText("");
                        //判断是否带号坐标系
                        if (isDaiHaoSys(featureLayerSys.getSrid())) {
                            navigation_x_et.setHint("需要输入带号");
                        } else {
                            navigation_x_et.setHint("");
                        }
                        anIntType = 2;
                        jingweidu_type_line.setVisibility(View.INVISIBLE);
                        pingmian_type_line.setVisibility(View.VISIBLE);
                    }
                }

            } else if (id == R.id.jingweidu_type) {//经纬度
                // Mirrors the plane tab: filled fields are converted back to degrees, and empty
                // fields just reset the labels, hint and mode.
                if (anIntType == 2) {
                    String xs = navigation_x_et.getText().toString();
                    String ys = navigation_y_et.getText().toString();
                    if (!TextUtils.isEmpty(xs) && !TextUtils.isEmpty(ys)) {
                        if (checkxy()) {
                            int anInt = 0;
                            // A projected layer's input is already in its own SRID. A geographic
                            // layer's plane input must carry a zone prefix that getSridByJWDAndX
                            // can map, or anInt stays 0 and the dialog is shown.
                            if (featureLayerSys.isProjectCoordinateSystem()) {
                                anInt = featureLayerSys.getSrid();
                            } else {
                                anInt = getSridByJWDAndX(featureLayerSys, xs);
                            }

                            if (anInt == 0) {
                                AlertDialogs.getInstance();
                                AlertDialogs.showCustomViewDialog(getActivity(), "无法识别输入的坐标");
                                return;
                            }
                            CoordinateSystem coordinateSystem1 = CoordinateSystem.create(anInt);
                            GeoPoint duYuanZhuang = new GeoPoint(coordinateSystem1, Double.parseDouble(xs), Double.parseDouble(ys));

                            //获取经纬度
                            GeoPoint create_xy;
                            // The target is always a geographic system: the layer itself, or the
                            // geographic base of a projected layer.
                            if (featureLayerSys.isGeographicCoordinateSystem()) {
                                create_xy = new GeoPoint(featureLayerSys, 0, 0);
                            } else {
                                CoordinateSystem coordinateSystem = featureLayerSys.getGeographicCoordinateSystem();
                                create_xy = new GeoPoint(coordinateSystem, 0, 0);
                            }
                            CoordinateSystem.projectPoint(duYuanZhuang, create_xy);
                            navigation_x_et.setText(df.format(create_xy.getX()) + "");
                            navigation_y_et.setText(df.format(create_xy.getY()) + "");
                            anIntType = 1;
                            jingweidu_type_line.setVisibility(View.VISIBLE);
                            pingmian_type_line.setVisibility(View.INVISIBLE);
                            navigation_x.setText("经度");
                            navigation_y.setText("纬度");
                        }
                    } else {
                        navigation_x.setText("经度");
                        navigation_y.setText("纬度");
                        navigation_x_et.setText("");
                        navigation_y_et.setText("");
                        navigation_x_et.setHint("仅支持输入度");
                        anIntType = 1;
                        jingweidu_type_line.setVisibility(View.VISIBLE);
                        pingmian_type_line.setVisibility(View.INVISIBLE);
                    }
                }

            } else if (id == R.id.input_map_center_ponit) {//使用地图中点
                initXY();
            }
        }


    };

    /**
     * Clears the location markers and refreshes before the fragment removes itself, so no marker
     * stays on the map after the panel closes.
     */
    private void closeFragment() {
        mainMapControl.getGeoMap().clearCoordinateLocationGeoPoints();
        mainMapControl.refreshByCache();
        getActivity().getSupportFragmentManager().beginTransaction().remove(CreateByInputFragment.this).commit();
    }


    /**
     * 使用地图中点位置
     */
    private void initXY() {
        // The map centre is first projected into the layer's system. That result is then shown
        // directly, or converted again, depending on the mode and the layer type.
        GeoPoint mapCenterPoint = mainMapControl.getGeoMap().getMapCenterPoint();

        GeoPoint geoPoint = new GeoPoint(featureLayer.getCoordinateSystem(), 0, 0);
        CoordinateSystem.projectPoint(mapCenterPoint, geoPoint);
        // In degree mode a projected layer's centre needs a second projection back to its
        // geographic base. A geographic layer's centre is already degrees.
        if (anIntType == 1) {
            if (featureLayerSys.isGeographicCoordinateSystem()) {
                navigation_x_et.setText(df.format(geoPoint.getX()) + "");
                navigation_y_et.setText(df.format(geoPoint.getY()) + "");
            } else {
                CoordinateSystem coordinateSystem = featureLayerSys.getGeographicCoordinateSystem();
                GeoPoint start = new GeoPoint(coordinateSystem, 0, 0);
                CoordinateSystem.projectPoint(geoPoint, start);
                navigation_x_et.setText(df.format(start.getX()) + "");
                navigation_y_et.setText(df.format(start.getY()) + "");
            }


        } else if (anIntType == 2) {
            // Plane mode on a geographic layer picks a 3-degree zone system from the centre
            // longitude, the same choice the plane tab makes for typed degrees.
            if (featureLayerSys.isGeographicCoordinateSystem()) {

                // 平面带号
                CoordinateSystem planeCoordinaSystem = CoordinateSystem.getPlaneCoordinaSystem(featureLayerSys, geoPoint.getX(), ZoneType.ZoneType3, true);
                GeoPoint pingMian = new GeoPoint(planeCoordinaSystem, 0, 0);
                CoordinateSystem.projectPoint(geoPoint, pingMian);
                navigation_x_et.setText(xyFormat.format(pingMian.getX()) + "");
                navigation_y_et.setText(xyFormat.format(pingMian.getY()) + "");
            } else {
                navigation_x_et.setText(xyFormat.format(geoPoint.getX()) + "");
                navigation_y_et.setText(xyFormat.format(geoPoint.getY()) + "");
            }

        }

    }


    /**
     * 定位
     */
    private void autoLocation() {
        // Old location markers are removed before validation, so even a rejected input clears the
        // previous marker.
        mainMapControl.getGeoMap().clearCoordinateLocationGeoPoints();
        if (checkxy()) {
            String xs = navigation_x_et.getText().toString();
            String ys = navigation_y_et.getText().toString();
            GeoPoint geoPoint = null;
            //        AnIntType(1 经纬度,2平面)
            if (anIntType == 1) {

                if (featureLayerSys.isGeographicCoordinateSystem()) {
                    geoPoint = new GeoPoint(featureLayerSys, Double.parseDouble(xs), Double.parseDouble(ys));
                } else {
                    CoordinateSystem coordinateSystem = featureLayer.getCoordinateSystem().getGeographicCoordinateSystem();
                    GeoPoint start = new GeoPoint(coordinateSystem, Double.parseDouble(xs), Double.parseDouble(ys));
                    geoPoint = new GeoPoint(featureLayer.getCoordinateSystem(), 0, 0);
                    CoordinateSystem.projectPoint(start, geoPoint);
                }


            } else if (anIntType == 2) {
                if (featureLayerSys.isGeographicCoordinateSystem()) {
                    //平面坐标转经纬度
                    int anInt = getSridByJWDAndX(featureLayerSys, xs);
                    if (anInt == 0) {
                        AlertDialogs.getInstance();
                        AlertDialogs.showCustomViewDialog(getActivity(), "无法识别输入的坐标");
                        return;
                    }
                    CoordinateSystem coordinateSystem1 = CoordinateSystem.create(anInt);
                    GeoPoint duYuanZhuang = new GeoPoint(coordinateSystem1, Double.parseDouble(xs), Double.parseDouble(ys));

                    //获取经纬度
                    geoPoint = new GeoPoint(featureLayerSys, 0, 0);
                    CoordinateSystem.projectPoint(duYuanZhuang, geoPoint);
                } else if (featureLayerSys.isProjectCoordinateSystem()) {
                    //直接使用
                    geoPoint = new GeoPoint(featureLayerSys, Double.parseDouble(xs), Double.parseDouble(ys));
                }

            }
            // geoPoint stays null when the layer is neither geographic nor projected, and then the
            // map is not moved.
            if (geoPoint != null) {
                coordinateLocation(geoPoint);
            }
        }
    }


    /**
     * 坐标定位
     *
     * @param geoPoint
     */
    private void coordinateLocation(GeoPoint geoPoint) {
        // Centres the map, makes sure the location overlay is attached, marks it as type 1, places
        // the point and redraws from cache. The add-point path later switches the type to 2
        // through coordinateLocationhandler.
        mainMapControl.getGeoMap().SetMapCenter(geoPoint);
        mainMapControl.getGeoMap().addCoordinateLocationOverlayer(mainMapControl);
        mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(1);
        mainMapControl.getGeoMap().updateCoordinateLocationPoint(geoPoint);
        mainMapControl.getGeoMap().reRedrawUseCache();
    }


    /**
     * Runs only the delayed message queued by the add-point click. It switches the location
     * overlay to type 2 and redraws from cache, without moving the point.
     */
    private MzHandler coordinateLocationhandler = new MzHandler(getActivity()) {
        @Override
        public void handleMessage_try(Message msg) throws Exception {
            mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(2);
            mainMapControl.getGeoMap().reRedrawUseCache();
        }
    };

    /**
     * 弹框
     *
     * @param textView
     */
    private void showPop(TextView textView) {

        //显示PopupWindow
        final PopupWindow popupWindow = new PopupWindow(getActivity());
        // Edits the given TextView through a centred popup: the popup starts with the view's
        // current text, and only the confirm button writes the edited text back.
        View contentView = View.inflate(getContext(), R.layout.main_navigation_input_pop, null);
        final EditText navigation_input_et = (EditText) contentView.findViewById(R.id.navigation_input_et);
        String currentText = textView.getText().toString();
        if (!TextUtils.isEmpty(currentText)) {
            navigation_input_et.setText(currentText);
        }
        TextView navigation_input_cancel = (TextView) contentView.findViewById(R.id.navigation_input_cancel);//取消
        TextView navigation_input_sure = (TextView) contentView.findViewById(R.id.navigation_input_sure);//确定
        popupWindow.setWidth((int) getActivity().getResources().getDimension(R.dimen.main_navigation_input_pop_w));
        popupWindow.setHeight((int) getActivity().getResources().getDimension(R.dimen.main_navigation_input_pop_h));
        //取消按钮
        navigation_input_cancel.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                popupWindow.dismiss();
            }
        });
        //确定按钮
        navigation_input_sure.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                popupWindow.dismiss();
                textView.setText(navigation_input_et.getText().toString());
            }
        });
        //pop消失的监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //恢复透明
                setBackgroundAlpha(1f);
            }
        });
        popupWindow.setContentView(contentView);
        // Focusable so the EditText inside the popup can take keyboard input. Outside touches do
        // not dismiss it, so only the cancel and confirm buttons do.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Dims the screen while the popup shows. The dismiss listener resets the alpha to 1 on
        // every dismissal, whichever button caused it.
        setBackgroundAlpha(0.6f);
        //第一个参数：View，这个View对象随便找Activity中的就可以
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * 判断格式
     *
     * @return
     */
    private boolean checkxy() {
        // Rules apply in order: both fields must be filled, neither may be negative, then digit
        // counts are checked on the part before the first dot. A dialog explains the first rule
        // that fails, and the method returns false.
        CoordinateSystem featureLayerSys = featureLayer.getCoordinateSystem();
        String xs = navigation_x_et.getText().toString();
        String ys = navigation_y_et.getText().toString();

        if (TextUtils.isEmpty(xs) || TextUtils.isEmpty(ys)) {
            AlertDialogs.getInstance();
            AlertDialogs.showCustomViewDialog(getActivity(), "坐标录入不完整，无法进行该操作");
            return false;
        }
        // This parse happens before any length check, so the text must already parse as a double
        // at this point.
        if (Double.parseDouble(xs) < 0 || Double.parseDouble(ys) < 0) {
            AlertDialogs.getInstance();
            AlertDialogs.showCustomViewDialog(getActivity(), "坐标不能录入为负值！");
            return false;
        }
        if (anIntType == 1) {

            // Keeps only the integer digits for the length test. A split length above 3 means
            // three or more dots. Example: "116.39" becomes "116" (3 digits, allowed), while
            // "1163.9" becomes "1163" and is rejected.
            String[] split = xs.split("[.]");
            if (xs.contains(".")) {

                xs = split[0];
            }

            String[] split1 = ys.split("[.]");
            if (ys.contains(".")) {
                ys = split1[0];
            }
            // Longitude allows up to 3 integer digits and latitude up to 2, so "39.9" passes as
            // latitude but "100.5" does not.
            if (xs.length() > 3 || ys.length() > 2 || split.length > 3 || split1.length > 3) {
                AlertDialogs.getInstance();
                AlertDialogs.showCustomViewDialog(getActivity(), "录入值不符合当前坐标系规则,经度整数位长度不得大于3，纬度整数位长度不得大于2。");
                return false;
            }

        } else {
            String[] split = xs.split("[.]");
            if (xs.contains(".")) {
                xs = split[0];
            }
            String[] split1 = ys.split("[.]");
            if (ys.contains(".")) {

                ys = split1[0];
            }
            //判断带号坐标系
            if (featureLayerSys.isGeographicCoordinateSystem()) {
                //需要带号
                if (xs.length() != 8 || ys.length() > 7 || split.length > 3 || split1.length > 3) {
                    AlertDialogs.getInstance();
                    AlertDialogs.showCustomViewDialog(getActivity(), "录入值不符合当前坐标系规则,需要输入带带号平面坐标。");
                    return false;
                }

            } else if (featureLayerSys.isProjectCoordinateSystem()) {
                //判断带号坐标系
                if (isDaiHaoSys(featureLayerSys.getSrid())) {
                    //需要带号
                    if (xs.length() != 8 || ys.length() > 7 || split.length > 3 || split1.length > 3) {
                        AlertDialogs.getInstance();
                        AlertDialogs.showCustomViewDialog(getActivity(), "录入值不符合当前坐标系规则,需要输入带带号平面坐标。");
                        return false;
                    }
                }
                if (isNoDaiHaoSys(featureLayerSys.getSrid())) {
                    // Without a zone prefix, X may have at most 6 integer digits and Y at most 7.
                    if (xs.length() > 6 || ys.length() > 7 || split.length > 3 || split1.length > 3) {
                        AlertDialogs.getInstance();
                        AlertDialogs.showCustomViewDialog(getActivity(), "录入值不符合当前坐标系规则，无带号坐标系X整数位长度不得大于6，Y整数位长度不得大于7。");
                        return false;
                    }
                }

            }
        }

        // Only reached when every rule that applies has passed. The callers then parse both fields
        // again on their own.
        return true;
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // An alpha of exactly 1 also removes the dim flag, so restoring full opacity undoes both
        // parts of the dimming.
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(lp);
    }


    /**
     * 通过经纬度坐标系和带号平面x坐标获取平面坐标系srid
     *
     * @param featureLayerSys
     * @param xs
     * @return
     */
    private int getSridByJWDAndX(CoordinateSystem featureLayerSys, String xs) {
        // Returns 0 for any case it cannot map, and every caller treats 0 as "unrecognised" and
        // shows a dialog. Input shorter than 8 characters is never mapped.
        int srid = featureLayerSys.getSrid();

        //判断输入坐标的格式
        int length = xs.length();
        // The first two characters are the zone number. Prefixes 25 to 45 are read as 3-degree
        // zones and 13 to 23 as 6-degree zones, while 24, 12 and 46 match neither range and give
        // 0.
        if (length >= 8) {
            //带号坐标系 取前2位带号
            int i = Integer.parseInt(xs.substring(0, 2));
            //判断是不是24-46之间3度带数据
            if (i > 24 && i < 46) {
                // Each supported geographic SRID shifts the zone number to a base. Example: layer
                // SRID 4490 with X "39512345.6" gives i = 39 and 39 + 4512 - 24 = 4527, which
                // isDaiHaoSys accepts.
                if (srid == 4214) {
                    return i + 2400 - 24;//3度带带号
                } else if (srid == 4610) {
                    return i + 2348 - 24;//3度带带号
                } else if (srid == 4326) {
                    return i + 1000022 - 24;//3度带带号
                } else if (srid == 4490) {
                    return i + 4512 - 24;//3度带带号
                } else {
                    return 0;
                }
            }

            //判断是不是12-24之间6度带数据
            if (i > 12 && i < 24) {
                if (srid == 4214) {
                    return i + 21412 - 12;
                } else if (srid == 4610) {
                    return i + 2326 - 12;
                } else if (srid == 4326) {
                    return i + 1000000 - 12;
                } else if (srid == 4490) {
                    return i + 4490 - 12;
                } else {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Switches the activity's soft input mode to adjust-nothing and clears the location markers
     * here too. This matters when the fragment goes away without closeFragment running.
     */
    @Override
    public void onDestroy_try() throws Exception {
        //设置不被其他布局压缩
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        //清空坐标定位图层数据
        mainMapControl.getGeoMap().clearCoordinateLocationGeoPoints();
        super.onDestroy_try();
    }


    /**
     * 判断带号坐标系
     */
    public boolean isDaiHaoSys(int postion) {
        // Each range is exclusive at both ends and covers exactly the values getSridByJWDAndX can
        // return for one base. For example, 3-degree zones 25 to 45 on base 2400 - 24 give 2401 to
        // 2421, and 6-degree zones 13 to 23 give 11 values.
        if ((postion > 2400 && postion < 2422)
                || (postion > 21412 && postion < 21424)
                || (postion > 2348 && postion < 2370)
                || (postion > 2326 && postion < 2338)
                || (postion > 4512 && postion < 4534)
                || (postion > 4490 && postion < 4502)

                || (postion > 1000022 && postion < 1000044)
                || (postion > 1000000 && postion < 1000012)
        ) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 判断是不带号坐标系
     */
    public boolean isNoDaiHaoSys(int postion) {
        // Each range starts right after the matching zone-prefixed range, e.g. 2422 to 2442
        // follows 2401 to 2421. No SRID is in both sets, so checkxy's two plane-length rules never
        // apply together.
        if ((postion > 2421 && postion < 2443)
                || (postion > 21452 && postion < 21464)
                || (postion > 2369 && postion < 2391)
                || (postion > 2337 && postion < 2349)
                || (postion > 4533 && postion < 4555)
                || (postion > 4501 && postion < 4513)
                || (postion > 1000043 && postion < 1000065)
                || (postion > 1000011 && postion < 1000023)
        ) {
            return true;
        } else {
            return false;
        }
    }
}

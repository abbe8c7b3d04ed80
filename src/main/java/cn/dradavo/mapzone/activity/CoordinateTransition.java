/*
 * Validates a point typed as planar metres, decimal degrees, or degrees, minutes and seconds, and
 * turns it into a GeoPoint in the map's origin coordinate system. handleCoorTrans reads the
 * checked radio button and the matching fields from the public view and checks each value's
 * presence and range. At the first failed check it shows a toast and returns false. Valid planar
 * input goes through transPlaneCoor; degree input goes through transLongtiLatiCoor, after
 * dDMMSSToDegree for the third format. A non-null result is stored in geoPoint and true is
 * returned, while the click listener clears one axis's input fields per button.
 */
package cn.dradavo.mapzone.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;

import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.view.AlertDialogs;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

public class CoordinateTransition {


    private Context context;
    private EditText xy_degrees_of_minute_x_degrees;//度分秒坐标中X轴的度编辑控件
    private EditText xy_degrees_of_minute_x_minute; //度分秒坐标中X轴的分编辑控件
    private EditText xy_degrees_of_minute_x_second; //度分秒坐标中X轴的秒编辑控件
    private EditText xy_degrees_of_minute_y_degrees;//度分秒坐标中Y轴的度编辑控件
    private EditText xy_degrees_of_minute_y_minute; //度分秒坐标中Y轴的分编辑控件
    private EditText xy_degrees_of_minute_y_second; //度分秒坐标中Y轴的秒编辑控件
    private EditText xy_degrees_x_coordinate;  //经纬度的X轴的编辑框
    private EditText xy_degrees_y_coordinate;  //经纬度的Y轴的编辑框
    private EditText xy_m_x_coordinate;        //平面坐标的X轴编辑框
    private EditText xy_m_y_coordinate;        //平面坐标的Y轴编辑框
    private AlertDialogs dialogs = AlertDialogs.getInstance();

    /**
     * Must be assigned before handleCoorTrans, since the radio group and every input are looked up
     * through it.
     */
    public View view;
    /**
     * Result of the last successful handleCoorTrans; left unchanged when it returns false.
     */
    public GeoPoint geoPoint;

    public CoordinateTransition(Context context) {
        this.context = context;
        initCoordinateView();
    }

    private void initCoordinateView() {

    }

    /**
     * Each clear button empties the fields of its own axis and format, and the two
     * degree-minute-second buttons empty all three parts. It writes to the member fields, not to
     * views found through view.
     */
    private MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            int sId = v.getId();

            if (sId == R.id.xy_m_x_clear) {
                xy_m_x_coordinate.setText("");
            } else if (sId == R.id.xy_m_y_clear) {
                xy_m_y_coordinate.setText("");
            } else if (sId == R.id.xy_degrees_x_clear) {
                xy_degrees_x_coordinate.setText("");
            } else if (sId == R.id.xy_degrees_y_clear) {
                xy_degrees_y_coordinate.setText("");
            } else if (sId == R.id.xy_degrees_of_minute_x_clear) {
                //度分秒坐标的X轴
                xy_degrees_of_minute_x_degrees.setText("");
                xy_degrees_of_minute_x_minute.setText("");
                xy_degrees_of_minute_x_second.setText("");
            } else if (sId == R.id.xy_degrees_of_minute_y_clear) {
                //度分秒坐标的Y轴
                xy_degrees_of_minute_y_degrees.setText("");
                xy_degrees_of_minute_y_minute.setText("");
                xy_degrees_of_minute_y_second.setText("");
            }


        }
    };

    /**
     * Only the branch for the checked button runs; within it X is checked before Y, so only the
     * first problem is reported.
     */
    public boolean handleCoorTrans() {
        RadioGroup rg2 = (RadioGroup) view.findViewById(R.id.xy_radiogroup);
        // The map's origin system decides both how the input is transformed and which system the
        // resulting point carries.
        int coor_sysid = MapzoneApplication.getInstance().getGeoMap().getOriginCoordinateSystem().getSrid();
        // Each branch replaces this array; if none of the three buttons is checked, the zero array
        // survives and the point is built at (0, 0) with true returned.
        double[] coor_trans = new double[2];
        int rgId = rg2.getCheckedRadioButtonId();
        if (rgId == R.id.xy_radiobutton_m) {
            EditText xyM_x = (EditText) view.findViewById(R.id.xy_m_x_coordinate);
            EditText xyM_y = (EditText) view.findViewById(R.id.xy_m_y_coordinate);
            String xyM_x_Str = xyM_x.getText().toString();
            String xyM_y_Str = xyM_y.getText().toString();
            // An empty field fails before parsing, so blank input never reaches
            // Double.parseDouble.
            if (TextUtils.isEmpty(xyM_x_Str)) {
                dialogs.showShortToast(context, R.string.error_x_plane_coor_length);
                return false;
            }

            if (TextUtils.isEmpty(xyM_y_Str)) {
                dialogs.showShortToast(context, R.string.error_y_plane_coor_length);
                return false;
            }
            // Non-numeric text throws NumberFormatException here rather than showing a toast.
            double xyM_X = Double.parseDouble(xyM_x_Str);
            double xyM_Y = Double.parseDouble(xyM_y_Str);

            // X is accepted from 100000 to 99999999 inclusive, so 99999 is rejected.
            if (xyM_X <= 99999999 && xyM_X >= 100000) {

            } else {
                dialogs.showShortToast(context, R.string.error_x_plane_coor_input);
                return false;
            }

            // Y must lie from 1000000 to 9999999 inclusive: 3500000 passes and 35000000 fails.
            if (xyM_Y < 1000000 || xyM_Y > 9999999) {
                dialogs.showShortToast(context, R.string.error_y_plane_coor_input);
                return false;
            }
            // The raw strings are passed on and parsed again inside transPlaneCoor.
            coor_trans = transPlaneCoor(context, coor_sysid, xyM_x_Str, xyM_y_Str);
        } else if (rgId == R.id.xy_radiobutton_degrees) {
            EditText xyDegree_x_Edit = (EditText) view.findViewById(R.id.xy_degrees_x_coordinate);
            EditText xyDegree_y_Edit = (EditText) view.findViewById(R.id.xy_degrees_y_coordinate);
            String xyDegree_x = xyDegree_x_Edit.getText().toString();
            if (TextUtils.isEmpty(xyDegree_x)) {
                dialogs.showShortToast(context, R.string.error_x_plane_coor_length_degree);
                return false;
            }
            String xyDegree_y = xyDegree_y_Edit.getText().toString();

            if (TextUtils.isEmpty(xyDegree_y)) {
                dialogs.showShortToast(context, R.string.error_y_plane_coor_length_degree);
                return false;
            }
            double x_longtitude_coor = Double.parseDouble(xyDegree_x);
            double y_lagtitude_coor = Double.parseDouble(xyDegree_y);

            // The bounds are inclusive, so exactly 180 or -90 is allowed.
            if (x_longtitude_coor < (-180) || x_longtitude_coor > 180) {
                dialogs.showShortToast(context, R.string.error_x_plane_coor_input_degree);
                return false;
            }

            if (y_lagtitude_coor < (-90) || y_lagtitude_coor > 90) {
                dialogs.showShortToast(context, R.string.error_y_plane_coor_input_degree);
                return false;
            }
            coor_trans = transLongtiLatiCoor(context, coor_sysid, x_longtitude_coor, y_lagtitude_coor);
        } else if (rgId == R.id.xy_radiobutton_degrees_of_minute) {
            EditText x_degrees_of_minute = (EditText) view.findViewById(R.id.xy_degrees_of_minute_x_degrees);
            EditText x_minute = (EditText) view.findViewById(R.id.xy_degrees_of_minute_x_minute);
            EditText x_second = (EditText) view.findViewById(R.id.xy_degrees_of_minute_x_second);
            EditText y_degrees_of_minute = (EditText) view.findViewById(R.id.xy_degrees_of_minute_y_degrees);
            EditText y_minute = (EditText) view.findViewById(R.id.xy_degrees_of_minute_y_minute);
            EditText y_second = (EditText) view.findViewById(R.id.xy_degrees_of_minute_y_second);

            String x_degree_str = x_degrees_of_minute.getText().toString();
            if (TextUtils.isEmpty(x_degree_str)) {
                dialogs.showShortToast(context, R.string.error_x_plane_coor_length_degree);
                return false;
            }

            String x_minute_str = x_minute.getText().toString();
            if (TextUtils.isEmpty(x_minute_str)) {
                dialogs.showShortToast(context, R.string.error_x_plane_coor_length_min);
                return false;
            }

            String x_second_str = x_second.getText().toString();
            if (TextUtils.isEmpty(x_second_str)) {
                dialogs.showShortToast(context, R.string.error_x_plane_coor_length_second);
                return false;
            }
            String y_degree_str = y_degrees_of_minute.getText().toString();
            if (TextUtils.isEmpty(y_degree_str)) {
                dialogs.showShortToast(context, R.string.error_y_plane_coor_length_degree);
                return false;
            }
            String y_minute_str = y_minute.getText().toString();
            if (TextUtils.isEmpty(y_minute_str)) {
                dialogs.showShortToast(context, R.string.error_y_plane_coor_length_min);
                return false;
            }
            String y_second_str = y_second.getText().toString();
            if (TextUtils.isEmpty(y_second_str)) {
                dialogs.showShortToast(context, R.string.error_y_plane_coor_length_second);
                return false;
            }
            // The parts are parsed as integers, so a fractional second such as 30.5 throws
            // NumberFormatException.
            int x_longtitude_coor = Integer.parseInt(x_degree_str);
            int x_lagtitude_coor = Integer.parseInt(x_minute_str);
            int x_second_coor = Integer.parseInt(x_second_str);
            int y_longtitude_coor = Integer.parseInt(y_degree_str);
            int y_lagtitude_coor = Integer.parseInt(y_minute_str);
            int y_second_coor = Integer.parseInt(y_second_str);

            if (x_longtitude_coor < -180 || x_longtitude_coor > 180) {
                dialogs.showShortToast(context, R.string.error_x_plane_coor_input_degree);
                return false;
            }
            // Minutes and seconds must lie in 0 to 59; 60 is rejected rather than carried over.
            if (x_lagtitude_coor >= 60 || x_lagtitude_coor < 0) {
                dialogs.showShortToast(context, R.string.error_x_plane_coor_input_min);
                return false;
            }

            if (x_second_coor >= 60 || x_second_coor < 0) {
                dialogs.showShortToast(context, R.string.error_x_plane_coor_input_second);
                return false;
            }

            if (y_longtitude_coor < -90 || y_longtitude_coor > 90) {
                dialogs.showShortToast(context, R.string.error_y_plane_coor_input_degree);
                return false;
            }
            if (y_lagtitude_coor >= 60 || y_lagtitude_coor < 0) {
                dialogs.showShortToast(context, R.string.error_y_plane_coor_input_min);
                return false;
            }
            if (y_second_coor >= 60 || y_second_coor < 0) {
                dialogs.showShortToast(context, R.string.error_y_plane_coor_input_second);
                return false;
            }
            // For 116, 23 and 30 this gives 116 + (23 + 30 / 60) / 60 = 116.3916...
            double x_degree_value = dDMMSSToDegree(x_longtitude_coor, x_lagtitude_coor, x_second_coor);
            double y_degree_value = dDMMSSToDegree(y_longtitude_coor, y_lagtitude_coor, y_second_coor);
            coor_trans = transLongtiLatiCoor(context, coor_sysid, x_degree_value, y_degree_value);
        }
        // Both transform helpers show their own toast before returning null, so the user then sees
        // this general one as well.
        if (coor_trans == null) {
            dialogs.showShortToast(context, R.string.error_coor_trans);
        } else {

            // The point carries a system created from the same srid that was used for the
            // transform.
            geoPoint = new GeoPoint(CoordinateSystem.create(coor_sysid), coor_trans[0], coor_trans[1]);
            return true;
        }
        return false;
    }


    /**
     * 度分秒转化为10进制度数
     */
    public double dDMMSSToDegree(double dfmDegree, double dfmDegrees, double dfmSedconds) {
        // The sign comes from the degree part alone: minutes and seconds are added as absolute
        // values and the sign is reapplied, so -116, 23, 30 gives -116.3916... A degree of 0 has
        // no sign, so 0, 30, 0 gives 0.5 whatever was typed.
        double jdDegree = 0.0;
        if (dfmDegree < 0) {
            jdDegree = -(Math.abs(dfmDegree) + (Math.abs(dfmDegrees) + Math.abs(dfmSedconds) / 60) / 60);
        } else {
            jdDegree = Math.abs(dfmDegree) + (Math.abs(dfmDegrees) + Math.abs(dfmSedconds) / 60) / 60;
        }

        return jdDegree;
    }

    private double[] transPlaneCoor(Context context, int coor_sysid, String xCoor_str, String yCoor_str) {
        // Planar input passes through unchanged only for a projected system. Otherwise a toast is
        // shown and null is returned.
        double[] xy_coor = new double[]{Double.parseDouble(xCoor_str), Double.parseDouble(yCoor_str)};
        double[] result = null;
        CoordinateSystem coorSys_p = CoordinateSystem.create(coor_sysid);
        // The geographic test runs first, so a system that reports both kinds takes the rejection
        // path.
        if (coorSys_p.isGeographicCoordinateSystem()) {
            dialogs.showShortToast(context, "当前地图文档坐标系是：经纬度坐标系。不能输入平面坐标，请输入经纬度坐标!");
        } else if (coorSys_p.isProjectCoordinateSystem()) {
            result = xy_coor;
        } else {
            dialogs.showShortToast(context, R.string.error_coor_trans_system);
        }


        return result;
    }

    /**
     * Returns the decimal degrees unchanged for a geographic map, projects them into the map's
     * system for a projected one, and returns null with a toast otherwise.
     */
    private double[] transLongtiLatiCoor(Context context, int coor_sysid, double x_coor_str, double y_coor_str) {
        double[] xy_coor = new double[]{x_coor_str, y_coor_str};
        double[] result = new double[2];
        CoordinateSystem coorSys_p = CoordinateSystem.create(coor_sysid);
        if (coorSys_p.isGeographicCoordinateSystem()) {
            result = xy_coor;
        } else if (coorSys_p.isProjectCoordinateSystem()) {
            // The input degrees are read in the geographic system underlying the projected one and
            // then projected into it.
            CoordinateSystem geoCoor_sys = coorSys_p.getGeographicCoordinateSystem();
            GeoPoint src_lagandlati_pt = new GeoPoint(geoCoor_sys, xy_coor[0], xy_coor[1]);
            // The target starts at (0, 0) from the fresh result array; projectPoint fills it, and
            // its coordinates are copied back into result.
            GeoPoint tgt_planecoor_pt = new GeoPoint(coorSys_p, result[0], result[1]);
            CoordinateSystem.projectPoint(src_lagandlati_pt, tgt_planecoor_pt);
            result[0] = tgt_planecoor_pt.getX();
            result[1] = tgt_planecoor_pt.getY();

        } else {
            dialogs.showShortToast(context, R.string.error_coor_trans_system);
            result = null;
        }

        return result;
    }

}

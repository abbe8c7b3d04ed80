/*
 * Shows a live GPS fix in a form panel and writes the chosen coordinates back. onCreateView
 * registers this fragment with the LocationManager for fixes and satellite status. Each
 * onLocationChanged then fills the live fields and, while the averaging checkbox is on, adds the
 * fix to three lists and shows their means. Projected X/Y and the coordinate system name come from
 * the optional GPSPanelListener; without it the plain longitude and latitude are shown. commit
 * reads the displayed text of either the live or the average fields, then returns "X-Y-altitude"
 * through setValue or saves the values into the DataRow's coordinate fields; closing or destroying
 * the panel clears the averages and unregisters both listeners.
 */
package com.draderio.mapzone.mzform.panel;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.draderio.R;
import com.draderio.mapzone.data.bean.CustomCoordinateObject;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzform.additional.AdditionalCoordication;
import com.draderio.mapzone.mzform.additional.AdditionalManager;
import com.calvira.dradavo.listen.MzCOnCheckedChangeListener;
import com.calvira.dradavo.utils.GPSDateCorrect;
import com.calvira.dradavo.utils.MZLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements both GPS callback interfaces itself, so the same object is registered in
 * initGpsListener and removed in unRegisterGpsProvider.
 */
public class GpsFragment extends BasePanelFragment implements LocationListener, GpsStatus.Listener {

    /**
     * 记录的gps坐标
     */
    private Location location;

    /**
     * Set only by the getInstance factories; used for the location service lookup, the permission
     * checks and toasts.
     */
    private Context context;
    /**
     * Row being edited; when null, commit hands back a joined string through setValue instead of
     * saving.
     */
    private DataRow dataRow;
    /**
     * Optional, and must be set before onCreateView for the system name to be looked up at start.
     * When null, the projected fields show plain degrees and the system label reads WGS84.
     */
    private GPSPanelListener gpsPanelListener;
    /**
     * Kept so the same instance can later remove the updates and the status listener; stays null
     * if the service lookup returns null.
     */
    private LocationManager locationManager;

    public void setGpsPanelListener(GPSPanelListener gpsPanelListener) {
        this.gpsPanelListener = gpsPanelListener;
    }

    /**
     * 提供给外部调用，通知外部 gps面板的动作
     */
    public interface GPSPanelListener {
        /**
         * Called at the end of saveGPSInfo with the row and the result of its last save step: the
         * row save, or the additional coordinate insert when both X and Y fields exist.
         */
        boolean afterDataRowSaved(DataRow dataRow, boolean b);

        /**
         * @param longi 给一个经度（经纬度坐标），为了判断当前投影坐标的投影坐标系
         * @return 对应经度的投影坐标系名称
         */
        String getProjectionCoordinateSystemName(double longi, String tableName);

        /**
         * The returned SRID text is parsed as an int in saveGPSInfo, where empty becomes 0; an
         * empty reply falls back to the table's own coordinate system.
         */
        String getProjectionCoordinateSystemSrid(double longi, String tableName);

        /**
         * @param tableName 业务表名称
         * @param coordinate 经纬坐标 （经度-纬度）
         * @return  返回x-y经过投影转换后的坐标值（投影坐标X-投影坐标Y）
         */
        String projectionCoordinate(String tableName, String coordinate);

        /**
         * Field names whose non-empty row values are joined with "_" to key the additional
         * coordinate record; null or empty falls back to MZGUID.
         */
        String[] getSavedCondinateInfoUniqueKey();

    }


    /**
     * Builds a panel with no DataRow, so commit returns its value through setValue.
     */
    public static GpsFragment getInstance(Context context) {
        GpsFragment fragment = new GpsFragment();
        fragment.setContext(context);
        return fragment;
    }

    /**
     * Builds a panel bound to a row, so commit writes into that table's coordinate fields.
     */
    public static GpsFragment getInstance(Context context, DataRow dataRow) {
        GpsFragment fragment = new GpsFragment();
        fragment.setContext(context);
        fragment.setDataRow(dataRow);
        return fragment;
    }




    private void setContext(Context context) {
        this.context = context;
    }

    private void setDataRow(DataRow dataRow) {
        this.dataRow = dataRow;
    }

    /**
     * 经度
     */
    private TextView long_curr;
    /**
     * 纬度
     */
    private TextView lati_curr;
    /**
     * 实时投影坐标X
     */
    private TextView projX_curr;
    /**
     * 实时投影坐标Y
     */
    private TextView projY_curr;
    /**
     * 实时高程
     */
    private TextView alti_curr;
    /**
     * 卫星个数
     */
    private TextView satellite_count;
    /**
     * GPS精度(平面)
     */
    private TextView gps_accuracy;
    /**
     * 获取gps定位数据时间
     */
    private TextView gps_get_time;
    /**
     * 投影坐标系(实时）
     */
    private TextView projection_coordinate_system_curr;
    /**
     * 均值布局
     */
    private LinearLayout avg_select_ll;
    /**
     * 均值存在时才有值，表示经度均值
     */
    private TextView avg_long_coordinate;
    /**
     * 均值存在时才有值，表示纬度均值
     */
    private TextView avg_lati_coordinate;
    /**
     * 投影坐标X均值
     */
    private TextView avg_projX;
    /**
     * 投影坐标Y均值
     */
    private TextView avg_projY;
    /**
     * 高程均值
     */
    private TextView avg_alti;
    /**
     * 投影坐标系(均值)
     */
    private TextView avg_proj_coordinate_system;
    /**
     * 均值点数
     */
    private TextView avg_point_count;
    /**
     * 均值模式开关
     */
    private CheckBox cb_choice_model;


    /**
     * Joins the "longitude-latitude" string sent to projectionCoordinate and splits its "X-Y"
     * reply, e.g. "116.3-39.9".
     */
    public static String COORDINATE_SPLIT_CHAR = "-";

    @Override
    void onCreateView(ViewGroup viewGroup) {
        // Order matters: the layout must be set before views are looked up, and initView must fill
        // the average fields before initData sets their visibility and text.
        setContentView(R.layout.layout_gps_panel_base);
        initGpsListener();
        initTitleView();
        initView();
        initData();
    }


    private void initGpsListener() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            // Without either location permission no updates are requested, so the panel keeps its
            // placeholder values and commit reports no fix.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // A minimum time and distance of 0 request every fix, so each one is added to the
            // average while the mode is on.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            locationManager.addGpsStatusListener(this);
        }
    }

    private void initTitleView() {
        contentView.findViewById(R.id.btn_save_base_panel_fragment).setVisibility(View.VISIBLE);
        cb_choice_model = contentView.findViewById(R.id.cb_choice_model);
        cb_choice_model.setVisibility(View.VISIBLE);
        cb_choice_model.setText("使用均值");
        // The layout and the shared GpsManagerAvg flag change together, so the choice carries over
        // to the next panel; unchecking also drops the collected points.
        cb_choice_model.setOnCheckedChangeListener(new MzCOnCheckedChangeListener() {
            @Override
            public void onCheckedChanged_try(CompoundButton compoundButton, boolean isChecked) {
                setAvgLayout(isChecked);
                GpsManagerAvg.getInstance().setUsedAverageValue(isChecked);
            }
        });
    }

    private void initView() {
        long_curr = contentView.findViewById(R.id.long_curr);
        lati_curr = contentView.findViewById(R.id.lati_curr);
        projX_curr = contentView.findViewById(R.id.projX_curr);
        projY_curr = contentView.findViewById(R.id.projY_curr);
        alti_curr = contentView.findViewById(R.id.alti_curr);
        projection_coordinate_system_curr = contentView.findViewById(R.id.projection_coordinate_system_curr);
        avg_select_ll = contentView.findViewById(R.id.avg_select_ll);
        avg_long_coordinate = contentView.findViewById(R.id.long_avg_coordinate);
        avg_lati_coordinate = contentView.findViewById(R.id.lati_avg_coordinate);
        avg_projX = contentView.findViewById(R.id.projX_curr_avg);
        avg_projY = contentView.findViewById(R.id.projY_curr_avg);
        avg_alti = contentView.findViewById(R.id.haiba_avg);
        avg_proj_coordinate_system = contentView.findViewById(R.id.projection_coordinate_system_avg_tv);
        avg_point_count = contentView.findViewById(R.id.count_avg);
        satellite_count = contentView.findViewById(R.id.satellite_count);
        gps_accuracy = contentView.findViewById(R.id.gps_accuracy);
        gps_get_time = contentView.findViewById(R.id.gps_get_time);
    }

    private void initData() {
        initAvgCheckbox();
        // Longitude 0.0 is only a placeholder before any fix; setProjectionCoorName retries with
        // the real longitude while the label still shows the "getting" text.
        initProjectionCoorSystemName(0.0);
    }

    private void initProjectionCoorSystemName(double longi) {
        if (gpsPanelListener != null) {
            // With a listener but no row there is no table name, so both labels keep their layout
            // text.
            if (dataRow == null) {
                return;
            }
            String projectionCooentionSystem = gpsPanelListener.getProjectionCoordinateSystemName(longi, dataRow.getTableName());
            // An empty name shows the "getting" placeholder, which makes setProjectionCoorName
            // retry on the next fix.
            if (TextUtils.isEmpty(projectionCooentionSystem)) {
                projection_coordinate_system_curr.setText(getResources().getString(R.string.txt_is_getting));
                avg_proj_coordinate_system.setText(getResources().getString(R.string.txt_is_getting));
            } else {
                projection_coordinate_system_curr.setText(projectionCooentionSystem);
                avg_proj_coordinate_system.setText(projectionCooentionSystem);
            }
        } else {
            projection_coordinate_system_curr.setText("WGS84坐标系 经纬度");
            avg_proj_coordinate_system.setText("WGS84坐标系 经纬度");
        }
    }

    private void initAvgCheckbox() {
        // Restores the mode from the singleton so a reopened panel starts as the last one was
        // left.
        boolean isUsedAverageValue = GpsManagerAvg.getInstance().isUsedAverageValue();
        cb_choice_model.setChecked(isUsedAverageValue);
        setAvgLayout(isUsedAverageValue);
    }

    /**
     * 设置均值布局的显示与隐藏，隐藏时清空均值数据
     */
    private void setAvgLayout(boolean isChecked) {
        if (isChecked) {
            avg_select_ll.setVisibility(View.VISIBLE);
        } else {
            // Clearing first means turning the mode back on starts a fresh average; the
            // placeholder text is also what commit checks before using average values.
            clearAvgList();
            avg_select_ll.setVisibility(View.GONE);
            avg_long_coordinate.setText(getResources().getString(R.string.txt_is_getting));
            avg_lati_coordinate.setText(getResources().getString(R.string.txt_is_getting));
            avg_projX.setText(getResources().getString(R.string.txt_is_getting));
            avg_projY.setText(getResources().getString(R.string.txt_is_getting));
            avg_alti.setText(getResources().getString(R.string.txt_is_getting));
            avg_point_count.setText(getResources().getString(R.string.txt_is_getting));
        }
    }

    /**
     * 显示定位信息
     */
    private void showLocation() {
        // A null fix shows a toast and leaves every field unchanged.
        if (null == location) {
            Toast.makeText(context, "未获取到GNSS信号！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Live values first, then the average, which also records this fix, then the system name
        // once a real longitude is known.
        setLocationInfo();
        setAVGLocationInfo();
        setProjectionCoorName();
    }

    private void setProjectionCoorName() {
        String projectionCoorName = projection_coordinate_system_curr.getText().toString();
        // Re-queries only while the label shows the placeholder, so a resolved name is kept for
        // later fixes.
        if (projectionCoorName.equals(getResources().getString(R.string.txt_is_getting))) {
            initProjectionCoorSystemName(location.getLongitude());
        }
    }

    /**
     * 设置相应的数据信息  ---数据实时在变，不受均值模式影响
     */
    private void setLocationInfo() {
        // df keeps up to seven decimals for degrees and decimalFormat two for altitude, e.g.
        // 116.123456789 shows as 116.1234568 and 45.678 m as 45.68.
        long_curr.setText(df.format(location.getLongitude()));
        lati_curr.setText(df.format(location.getLatitude()));
        alti_curr.setText(decimalFormat.format(location.getAltitude()));
        parseCoordinate(location.getLongitude(), location.getLatitude(), projX_curr, projY_curr);
        // The fix time is passed through GPSDateCorrect.correctGpsTime, then formatted in the
        // device's default time zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(GPSDateCorrect.correctGpsTime(location.getTime())));
        gps_get_time.setText(time);
        // Accuracy is shown with plain float-to-string conversion, in metres as Location reports
        // it.
        gps_accuracy.setText(location.getAccuracy() + "");
    }

    /**
     * 保证均值相关信息会受到均值模式的控制，要存就都存、要都不存就都不存
     */
    private void setAVGLocationInfo() {
        // Nothing is collected while the mode is off, so the lists hold only fixes taken since it
        // was last turned on.
        if (!cb_choice_model.isChecked()) return;
        addAvgList();
        // Each list gains one entry per addAvgList call, so the count divides every sum, e.g.
        // longitudes 116.0 and 116.2 give 232.2 / 2 = 116.1.
        double avgLongi = getAVGResult(logList);
        double avgLati = getAVGResult(latiList);
        avg_long_coordinate.setText(df.format(avgLongi));
        avg_lati_coordinate.setText(df.format(avgLati));
        avg_alti.setText(decimalFormat.format(getAVGResult(altiList)));
        avg_point_count.setText(avgLocatoinCount + "");
        // The projected average comes from projecting the averaged degrees, not from averaging
        // projected values.
        parseCoordinate(avgLongi, avgLati, avg_projX, avg_projY);
    }

    private double getAVGResult(List<Double> list) {
        // An empty list gives 0.0.
        if (list.size() == 0) return 0.00;
        double total = 0.0;
        for (Double e : list) {
            total += e;
        }
        // divide returns 0 when the total or the count is 0.
        return divide(total, avgLocatoinCount);
    }

    private void addAvgList() {
        // The counter and the three lists grow together here and are reset together in
        // clearAvgList.
        avgLocatoinCount++;
        logList.add(location.getLongitude());
        latiList.add(location.getLatitude());
        altiList.add(location.getAltitude());
    }


    /**
     * Null or empty text gives 0.0; other non-numeric text throws NumberFormatException.
     */
    public double parseStringToDouble(String value) {
        return TextUtils.isEmpty(value) ? 0.0 : Double.parseDouble(value);
    }

    /**
     * Null or empty text gives 0; saveGPSInfo uses it for the SRID.
     */
    public int parseStringToInt(String value) {
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }


    private void clearAvgList() {
        avgLocatoinCount = 0;
        if (logList != null) logList.clear();
        if (latiList != null) latiList.clear();
        if (altiList != null) altiList.clear();
    }

    /**
     * With a listener, the reply is split on the separator and its first two parts are shown; an
     * empty reply, or one without the separator, leaves both views unchanged. Without a listener
     * the degrees are shown with seven decimals.
     */
    public void parseCoordinate(double longitude, double latitude, TextView coorX, TextView coorY) {
        if (gpsPanelListener != null) {
            String coordinate = longitude + COORDINATE_SPLIT_CHAR + latitude;
            String tableName = dataRow.getTableName();
            String value = gpsPanelListener.projectionCoordinate(tableName, coordinate);
            if (!TextUtils.isEmpty(value) && value.contains(COORDINATE_SPLIT_CHAR)) {
                String[] coor = value.split(COORDINATE_SPLIT_CHAR);
                coorX.setText(coor[0]);
                coorY.setText(coor[1]);
            }
        } else {
            coorX.setText(df.format(longitude));
            coorY.setText(df.format(latitude));
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        // Logs the wall-clock time of receipt, not the fix time.
        MZLog.MZStabilityLog("时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis())
                + " gps面板经纬度:" + location.getLongitude() + "," + location.getLatitude());
        showLocation();
    }

    @Override
    public void commit() {
        // No fix yet: the panel closes without writing anything.
        if (location == null) {
            Toast.makeText(getContext(), "未定位成功，无法获取当前坐标", Toast.LENGTH_SHORT).show();
            closeGPSPanel();
            return;
        }
        String projX = "";
        String projY = "";
        String alti = "";
        // Values are read back from the displayed text, so what is committed is the rounded text
        // shown on screen.
        if (GpsManagerAvg.getInstance().isUsedAverageValue()) {
            // 使用均值模式
            projX = avg_projX.getText().toString();
            projY = avg_projY.getText().toString();
            alti = avg_alti.getText().toString();
            String getting = getResources().getString(R.string.txt_is_getting);
            if (projX.equals(getting) || projX.equals(getting) || alti.equals(getting)) {
                Toast.makeText(getContext(), "均值未定位成功，无法获取当前坐标", Toast.LENGTH_SHORT).show();
                closeGPSPanel();
                return;
            }
            // Empty text becomes "0" so the Double.parseDouble calls in saveGPSInfo receive a
            // number.
            if (TextUtils.isEmpty(projX)) projX = "0";
            if (TextUtils.isEmpty(projY)) projY = "0";
            if (TextUtils.isEmpty(alti)) alti = "0";
        } else {
            // 使用实时模式
            projX = projX_curr.getText().toString();
            projY = projY_curr.getText().toString();
            alti = alti_curr.getText().toString();
            String getting = getResources().getString(R.string.txt_is_getting);
            if (projX.equals(getting) || projY.equals(getting) || alti.equals(getting)) {
                Toast.makeText(getContext(), "未定位成功，无法获取当前坐标", Toast.LENGTH_SHORT).show();
                closeGPSPanel();
                return;
            }
            if (TextUtils.isEmpty(projX)) projX = "0";
            if (TextUtils.isEmpty(projY)) projY = "0";
            if (TextUtils.isEmpty(alti)) alti = "0";
        }
        if (dataRow == null) {
            // 给外部返回坐标信息：投影坐标X-Y-高程
            // dataRow == null  表示目前为业务表以外的调用方
            String value = projX + "-" + projY + "-" + alti;
            // E.g. X 500123.45, Y 4412345.6 and altitude 45.68 give "500123.45-4412345.6-45.68",
            // passed as both arguments.
            setValue(value, value);
        } else {
            // 需要将信息保存到对应field中
            saveGPSInfo(dataRow, projX, projY, alti);
        }
        // Reached on success as well, so every path through commit unregisters GPS and closes the
        // panel.
        closeGPSPanel();
    }

    /**
     * 保存gps坐标到业务表定义的坐标字段中，同时依据业务表定义的坐标字段的精度属性设保留位数
     *
     * @param projX   投影坐标X
     * @param projY   投影坐标Y
     * @param alti    高程
     */
    private void saveGPSInfo(DataRow dataRow, String projX, String projY, String alti) {
        String tableName = dataRow.getTableName();
        Table table = DataManager.getInstance().getTable(tableName);

        // ----------------------判断三个坐标字段的精度属性-------------------
        CustomCoordinateObject ccObj = table.getStructInfo().getCustomCoordinateObject();
        // Without a CustomCoordinateObject nothing is written and afterDataRowSaved is not called.
        if (ccObj == null) return;
        String coorFieldX = ccObj.getFieldX();
        String coorFieldY = ccObj.getFieldY();
        String coorFieldAlti = ccObj.getFieldElevation();
        // A precision of -1 means use the field's own decimal digits; an empty field name gives 0.
        int accuracyX = ccObj.getAccuracyX();
        int accuracyY = ccObj.getAccuracyY();
        int accuracyAlti = ccObj.getAccuracyElevation();
        // 平面坐标精度
        accuracyX = getAccuracy(accuracyX, coorFieldX, dataRow.getTableName());
        accuracyY = getAccuracy(accuracyY, coorFieldY, dataRow.getTableName());
        accuracyAlti = getAccuracy(accuracyAlti, coorFieldAlti, dataRow.getTableName());
        // ---------------------------------------------------------------------------------
        boolean canSetValueAlti = !TextUtils.isEmpty(coorFieldAlti) && table.getField(coorFieldAlti) != null;// 表中定义了高程坐标字段
        boolean canSetValueX = !TextUtils.isEmpty(coorFieldX) && table.getField(coorFieldX) != null;// 表中定义了X坐标字段
        boolean canSetValueY = !TextUtils.isEmpty(coorFieldY) && table.getField(coorFieldY) != null;// 表中定义了Y坐标字段
        // Each value is written only if its field is named and exists in the table, rounded to
        // that field's precision, e.g. "45.678" with precision 1 becomes "45.7".
        if (canSetValueAlti) {
            dataRow.setValue(coorFieldAlti, doubleToString(Double.parseDouble(alti), accuracyAlti, false));
        }
        if (canSetValueX) {
            // projX is replaced by the rounded text so the additional record stores the same
            // number as the row.
            projX = doubleToString(Double.parseDouble(projX), accuracyX, false);
            dataRow.setValue(coorFieldX, projX);
        }
        if (canSetValueY) {
            projY = doubleToString(Double.parseDouble(projY), accuracyY, false);
            dataRow.setValue(coorFieldY, projY);
        }
        // The row is saved before the additional record, and isSave is overwritten by the insert
        // result when that runs.
        boolean isSave = dataRow.save();
        if (canSetValueX && canSetValueY) {
            // 定义了X、Y坐标字段时，同时保存经纬度附加坐标信息
            // 投影坐标系ID
            String coordinateSystem = "";
            // Without a listener the SRID stays empty and is stored as 0.
            if (gpsPanelListener != null) {
                coordinateSystem = gpsPanelListener.getProjectionCoordinateSystemSrid(location.getLongitude(), tableName);
                if (TextUtils.isEmpty(coordinateSystem))
                    coordinateSystem = ccObj.getCoordinateSystem();
            }
            AdditionalManager am = AdditionalManager.getInstance();
            String mainGuid = getMainGUID();
            // Stores the raw longitude and latitude of the last fix, even in average mode, with
            // the rounded projected X/Y, keyed by table name and getMainGUID.
            AdditionalCoordication ac = new AdditionalCoordication(tableName, mainGuid,
                    location.getLongitude(), location.getLatitude(), parseStringToInt(coordinateSystem), "",
                    parseStringToDouble(projX), parseStringToDouble(projY));
            isSave = am.insertOrUpdate(ac);
        }
        if (gpsPanelListener != null) {
            gpsPanelListener.afterDataRowSaved(dataRow, isSave);
        }
    }

    /**
     * 获取值的精度属性，为-1时取字段定义的小数位数
     */
    private int getAccuracy(int accuracy, String strField, String tableName) {
        // An empty field name returns 0 before any field lookup.
        if (TextUtils.isEmpty(strField)) return 0;
        if (accuracy == -1) {
            Table temp = DataManager.getInstance().getTable(tableName);
            // Falls back to the field's iDecimalDigits, looked up again through DataManager by
            // table name.
            accuracy = temp.getField(strField).iDecimalDigits;
        }
        return accuracy;
    }

    /**
     * 获取主键信息
     */
    private String getMainGUID() {
        // Without a listener, or when it gives no key fields, the row's MZGUID value is the key.
        if (gpsPanelListener == null) {
            return dataRow.getValue("MZGUID");
        }
        String[] keys = gpsPanelListener.getSavedCondinateInfoUniqueKey();
        if (keys == null || keys.length == 0) {
            return dataRow.getValue("MZGUID");
        }
        String gid = "";
        String value;
        // Empty values are skipped and the "_" prefix is chosen by index, e.g. keys A,B with
        // values "x","y" give "x_y", and with A empty give "_y".
        for (int i = 0; i < keys.length; i++) {
            value = dataRow.getValue(keys[i]);
            if (TextUtils.isEmpty(value)) continue;
            if (i == 0) {
                gid += value;
            } else {
                gid += "_" + value;
            }
        }
        return gid;
    }


    /**
     * 关闭 gps面板
     */
    public void closeGPSPanel() {
        // Averages are cleared and GPS unregistered before the base panel closes.
        clearListAndUnRegisterGPS();
        closePanel();
    }

    private void clearListAndUnRegisterGPS() {
        clearAvgList();
        unRegisterGpsProvider();
    }

    private void unRegisterGpsProvider() {
        if (locationManager != null) {
            // Both registrations used this same instance, so one call each removes them.
            locationManager.removeUpdates(this);
            locationManager.removeGpsStatusListener(this);
        }
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // Only satellite status events update the count: the number of satellites GpsStatus lists,
        // capped at getMaxSatellites; a null status shows 0.
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            GpsStatus gpsStatus = getGpsStatus();
            int outOfService = 0;
            if (null != gpsStatus) {
                for (GpsSatellite satellite : gpsStatus.getSatellites()) {
                    outOfService++;
                }
                outOfService = Math.min(gpsStatus.getMaxSatellites(), outOfService);
            }
            satellite_count.setText(outOfService + "");
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public boolean close() {
        // Always returns true after closing the panel.
        closeGPSPanel();
        return true;
    }

    public GpsStatus getGpsStatus() {
        GpsStatus gsStatus = null;
        try {
            // A SecurityException leaves the result null, which onGpsStatusChanged shows as 0
            // satellites.
            gsStatus = locationManager.getGpsStatus(null);
        } catch (SecurityException e) {

        }

        return gsStatus;
    }

    @Override
    public void onDestroy_try() {
        super.onDestroy_try();
        // Destruction also clears averages and unregisters GPS, so the listeners are removed even
        // when the panel never went through closeGPSPanel.
        clearListAndUnRegisterGPS();
        InputTemplate.clearGPSPanel();
    }


    /**
     * 把double转成String，并GroupingUsed为false,就是去掉千分位
     */
    public String doubleToString(double value, int MaxFractionDigits, boolean GroupingUsed) {
        // Locale.US makes the decimal separator a dot, e.g. 1234.5678 with 2 digits gives
        // "1234.57"; with grouping on, replaceAll still strips the commas.
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setMaximumFractionDigits(MaxFractionDigits);
        nf.setGroupingUsed(GroupingUsed);
        return nf.format(value).replaceAll(",", "");
    }

    private double divide(double a, int b) {
        // A zero numerator or count returns 0, so an empty average shows 0 rather than NaN.
        if (a == 0 || b == 0) {
            return 0;
        }
        return a / b;
    }


    /**
     * 经度集合
     */
    private List<Double> logList = new ArrayList<Double>();

    /**
     * 纬度集合
     */
    private List<Double> latiList = new ArrayList<Double>();

    /**
     * 高程集合
     */
    private List<Double> altiList = new ArrayList<Double>();
    /**
     * 均值记录次数
     */
    private int avgLocatoinCount = 0;


    //设置坐标小数点保留位数
    DecimalFormat df = new DecimalFormat("##.#######", new DecimalFormatSymbols(Locale.US));
    /**
     * "##.##" keeps at most two decimals and drops trailing zeros, e.g. 45.0 shows as "45".
     */
    DecimalFormat decimalFormat = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));
}

/*
 * Dialog that displays live position data pushed by an IGPSProvider and saves the latest position
 * on confirm. initData registers the panel as a listener with the provider. Each onLocationChange
 * call stores the given LocationBean and refreshes the satellite count, precision, elevation,
 * time, raw and saved coordinates and coordinate system name, and detaching from the window
 * unregisters the panel. Confirm reads the saved location from the last bean received and hands
 * its coordinates and elevation to the GPSPanelListen callback. LocationBean is the mutable holder
 * the provider fills in.
 */
package com.lorvetec.common.panel;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvetec.common.R;
import com.lorvetec.common.bean.GPSListener;
import com.lorvetec.common.bean.IGPSProvider;
import main.java.com.mz_map_adjunct.util.PointD;
import com.lorvetec.common.util.Utils;

import java.util.List;

public class GPSPanel extends BasePanel implements GPSListener {

    private TextView tvSatelliteSize;
    private TextView tvSatellitePrecision;
    private TextView tvElevation;
    private TextView tvTime;
    private TextView tvGpsLocation;
    private TextView tvSaveLocation;
    private GPSPanelListen GPSPanelListener;
    /**
     * Decimal places for the saved coordinates only; it starts at 8, and the raw GPS coordinates
     * always use 8.
     */
    private int decimalDigits;
    private IGPSProvider gpsProvider;
    private TextView tvSaveLocationSrid;
    /**
     * Last bean received from the provider; it is null until the first update, which makes confirm
     * refuse to save.
     */
    private LocationBean locationBean;

    public GPSPanel(Context context, String field, IGPSProvider gpsProvider) {
        super(context);
        this.gpsProvider = gpsProvider;

        setTitle(field);
        setConfirmButtonText("保存");
        // The layout is set here and its views are looked up right after, so every text view field
        // is bound by the time the constructor returns.
        setContentView(R.layout.panel_auto_get_gps_panel_layout);
        initViews();
        decimalDigits = 8;
    }


    private void initViews() {
        tvSatelliteSize = (TextView) findViewById(R.id.tv_satellite_size_gps_panel);
        tvSatellitePrecision = (TextView) findViewById(R.id.tv_satellite_precision_gps_panel);
        tvElevation = (TextView) findViewById(R.id.tv_elevation_gps_panel);
        tvTime = (TextView) findViewById(R.id.tv_time_gps_panel);
        tvGpsLocation = (TextView) findViewById(R.id.tv_gps_location_gps_panel);
        tvSaveLocation = (TextView) findViewById(R.id.tv_save_location_gps_panel);
        tvSaveLocationSrid = (TextView) findViewById(R.id.tv_save_location_srid_gps_panel);
    }

    public void setGPSPanelListener(GPSPanelListen listener) {
        this.GPSPanelListener = listener;
    }

    @Override
    public void onClickConfirmButton() {
        // The saved location is read from the stored bean at click time, so it reflects whatever
        // the bean holds now, including a clear() done after the last update.
        PointD saveLocation = locationBean == null ? null : locationBean.getSaveLocation();
        if (saveLocation == null) {
            Toast.makeText(getContext(), "未获取到gps信号。", Toast.LENGTH_SHORT).show();
            return;
        }
        // The listener receives coordinates from a clone of the saved point rather than from the
        // bean's own PointD object.
        PointD pointD = saveLocation.clone();

        if (GPSPanelListener != null) {
            // Unlike GPSEditPanel, the listener's return value is ignored, and the dialog closes
            // after any save that gets past the null check.
            GPSPanelListener.onGPSValueChange(pointD.getX(),
                    pointD.getY(), locationBean.elevation);
        }

        dismiss();
    }


    /**
     * Replaces the provider given to the constructor and registers this panel with it under the
     * field name, text and modes. It returns the provider's result, or false when the provider is
     * null and nothing is registered.
     */
    public boolean initData(String fieldName, String text, IGPSProvider gpsProvider,
                            List<String> modes) {
        this.gpsProvider = gpsProvider;
        if (gpsProvider != null) {
            return gpsProvider.registerGpsLister(fieldName, text, GPSPanel.this, modes);
        }
        return false;
    }

    public void setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }


    @Override
    public void onLocationChange(LocationBean locationBean) {
        // Keeps a reference, not a snapshot, so later changes to the same bean show up on confirm
        // even before the next update.
        this.locationBean = locationBean;

        tvSatelliteSize.setText("卫星个数：" + getSize(locationBean));
        tvSatellitePrecision.setText("卫星精度：" + getSatellitePrecision(locationBean));
        tvElevation.setText("海拔：" + getElevation(locationBean));
        tvTime.setText(getTime(locationBean));

        tvGpsLocation.setText(getLocationStr(locationBean.gpsLocation, 8));

        tvSaveLocation.setText(getLocationStr(locationBean.saveLocation,
                decimalDigits));

        tvSaveLocationSrid.setText(locationBean.getCoordinateSystemName());
    }

    /**
     * 获取海拔展示内容
     */
    private String getElevation(LocationBean locationBean) {
        // Zero means not yet received, so a real elevation of exactly 0 also shows the
        // placeholder; otherwise the value gets one decimal and a metre unit.
        return locationBean.elevation == 0 ? "获取中……" : Utils.double2Str(locationBean.elevation, 1) + " 米";
    }

    /**
     * 获取卫星精度展示内容
     */
    private String getSatellitePrecision(LocationBean locationBean) {
        return locationBean.satellitePrecision == 0 ? "获取中……" : Utils.double2Str(locationBean.satellitePrecision, 1) + " 米";
    }

    /**
     * 获取卫星个数展示内容
     */
    private String getSize(LocationBean locationBean) {
        return locationBean.satelliteSize == 0 ? "获取中……" : String.valueOf(locationBean.satelliteSize);
    }

    /**
     * 获取时间展示内容
     */
    private String getTime(LocationBean locationBean) {
        return TextUtils.isEmpty(locationBean.time) ? "获取中……" : locationBean.time;

    }

    private String getLocationStr(PointD point, int num) {
        // A null point shows the placeholder instead of coordinates; otherwise x and y are
        // formatted to num places and joined with " , ".
        if (point == null) {
            return "获取中……";
        } else {
            return Utils.double2Str(point.getX(), num) + " , " + Utils.double2Str(point.getY(), num);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregisters before the base detach so the provider stops calling into a panel that is
        // leaving the window.
        if (gpsProvider != null) {
            gpsProvider.unRegisterGpsLister(GPSPanel.this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * gps面板数据封装类
     */
    public static class LocationBean {

        private String coordinateSystemName;
        private double elevation;
        private PointD gpsLocation;
        /**
         * Point handed to the confirm callback; it is null until set and again after clear().
         */
        private PointD saveLocation;
        private int maxSatelliteSize;
        private String time;
        private double satellitePrecision;
        private int satelliteSize;

        public LocationBean() {

        }

        /**
         * 卫星数量
         */
        public int getSatelliteSize() {
            return satelliteSize;
        }

        /**
         * 设置卫星个数
         */
        public void setSatelliteSize(int satelliteSize) {
            this.satelliteSize = satelliteSize;
        }

        /**
         * 获取卫星精度
         */
        public double getSatellitePrecision() {
            return satellitePrecision;
        }

        /**
         * 设置卫星精度，单位米
         */
        public void setSatellitePrecision(double satellitePrecision) {
            this.satellitePrecision = satellitePrecision;
        }

        /**
         * 获取高程
         */
        public double getElevation() {
            return elevation;
        }

        /**
         * 设置高程
         */
        public void setElevation(double elevation) {
            this.elevation = elevation;
        }

        /**
         * 获取时间
         */
        public String getTime() {
            // Null is reported as an empty string; the panel reads the field directly and treats
            // null and empty alike through TextUtils.isEmpty.
            return time == null ? "" : time;
        }

        /**
         * 设置时间
         */
        public void setTime(String time) {
            this.time = time;
        }

        /**
         * 获取gps坐标
         */
        public PointD getGpsLocation() {
            return gpsLocation;
        }

        /**
         * 设置gps坐标
         */
        public void setGpsLocation(PointD gpsLocation) {
            this.gpsLocation = gpsLocation;
        }

        /**
         * 设置gps坐标
         */
        public void setGpsLocation(double x, double y) {
            // Allocates a PointD only when none is held. Later calls update the existing object
            // through setXY, so a reference taken earlier from getGpsLocation is the same object.
            if (this.gpsLocation == null) {
                this.gpsLocation = new PointD(x, y);
            } else {
                this.gpsLocation.setXY(x, y);
            }
        }

        /**
         * 获取保存的坐标
         */
        public PointD getSaveLocation() {
            return saveLocation;
        }

        /**
         * 设置保存的坐标
         */
        public void setSaveLocation(PointD saveLocation) {
            this.saveLocation = saveLocation;
        }

        /**
         * 设置保存的坐标
         */
        public void setSaveLocation(double x, double y) {
            // Same rule as setGpsLocation(double, double): after the first call the held point is
            // updated through setXY rather than replaced.
            if (this.saveLocation == null) {
                this.saveLocation = new PointD(x, y);
            } else {
                this.saveLocation.setXY(x, y);
            }

        }

        /**
         * 获取坐标系名称
         */
        public String getCoordinateSystemName() {
            return coordinateSystemName;
        }

        public void setCoordinateSystemName(String coordinateSystemName) {
            this.coordinateSystemName = coordinateSystemName;
        }

        /**
         * 设置最大卫星个数
         */
        public void setMaxSatelliteSize(int maxSatelliteSize) {
            this.maxSatelliteSize = maxSatelliteSize;
        }

        /**
         * 数据清理
         */
        public void clear() {
            // Resets the bean to its empty state, which the panel shows as placeholders and
            // confirm treats as no signal. The coordinate system name is left as is.
            satelliteSize = 0;
            maxSatelliteSize = 0;
            satellitePrecision = 0;
            elevation = 0;
            time = "";
            gpsLocation = null;
            saveLocation = null;
        }
    }

}

/*
 * Turns location callbacks into one GPSPanel.LocationBean and passes it to a GPSListener. The bean
 * holds WGS84 longitude and latitude, altitude, accuracy, a formatted time and a coordinate system
 * name. It also holds a save point, projected to srid when one is known. If no srid is given, one
 * is resolved from the longitude and table at the first fix and then kept for later fixes.
 * FormFragment creates one helper per registration and calls close before unregistering it.
 */
package cn.dradavo.mapzone.common;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.ToolBoxHelper;

import com.lorvetec.common.bean.GPSListener;
import com.lorvetec.common.panel.GPSPanel;
import com.calvira.dradavo.Interface.MzLocationCallBack;
import com.calvira.dradavo.utils.GPSDateCorrect;

import java.text.SimpleDateFormat;
import java.util.Date;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

/**
 * GPS帮助类。
 *
 */

public class GPSHelper implements MzLocationCallBack {

    /**
     * One bean is reused for every update, so the listener receives the same object each time with
     * new values.
     */
    private GPSPanel.LocationBean locationBean;

    /**
     * 需要生成的投影坐标系id。
     */
    private String srid;

    /**
     * Resolved first with longitude 0 in the constructor; if that gives nothing, it is resolved
     * again at the next fix using the real longitude.
     */
    private String coordinateSystemName;

    private GPSListener gpsListener;

    private SimpleDateFormat dateFormat;

    private String tableName;

    public GPSHelper(String srid, String tableName, GPSListener gpsListener) {
        this.srid = srid;
        this.tableName = tableName;
        this.gpsListener = gpsListener;
        locationBean = new GPSPanel.LocationBean();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        coordinateSystemName = getCoordinateSystemName(0, tableName);
        locationBean.setCoordinateSystemName(coordinateSystemName);
    }

    @Override
    public void locationChanged(Location location) {
        locationBean.setGpsLocation(location.getLongitude(), location.getLatitude());
        locationBean.setElevation(location.getAltitude());
        locationBean.setSatellitePrecision(location.getAccuracy());

        // The fix time goes through GPSDateCorrect before being formatted as yyyy-MM-dd HH:mm:ss.
        Date date = new Date(GPSDateCorrect.correctGpsTime(location.getTime()));
        String time = dateFormat.format(date);
        locationBean.setTime(time);

        if (TextUtils.isEmpty(coordinateSystemName)) {
            coordinateSystemName = getCoordinateSystemName(location.getLongitude(), tableName);
            locationBean.setCoordinateSystemName(coordinateSystemName);
        }

        //保存值
        double[] saveData = new double[]{location.getLongitude(), location.getLatitude()};
        if (!TextUtils.isEmpty(srid)) {
            saveData = getProjectionCoordinate(location.getLongitude(), location.getLatitude(),
                    FileUtils.parseStringToInt(srid));
        }
        if (saveData != null) {
            locationBean.setSaveLocation(saveData[0], saveData[1]);
        } else {
            // A failed transform must not leave an earlier fix's point to be saved.
            locationBean.setSaveLocation(null);
        }

        locationChanged();
    }

    /**
     * 生成投影坐标系的坐标
     */
    public static double[] getProjectionCoordinate(double longitude, double latitude, int srid) {
        // The array is transformed in place from WGS84 into the target system; null is returned
        // when the transform reports failure.
        double[] results = new double[]{longitude, latitude};
        CoordinateSystem from = CoordinateSystem.createWGS84();
        CoordinateSystem to = CoordinateSystem.create(srid);
        if (!CoordinateSystem.getTransformer(from, to).transform(results)) {
            results = null;
        }
        return results;
    }

    /**
     * 获取投影坐标系的名字。
     */
    public String getCoordinateSystemName(double longitude, String tableName) {
        String name = "";
        String srid = this.srid;
        //没指定
        if (TextUtils.isEmpty(srid)) {
            srid = ToolBoxHelper.getProjectCoordinateSrid(longitude, tableName);
        }
        if (TextUtils.isEmpty(srid)) {
            return name;
        } else {
            this.srid = srid;
            name = ToolBoxHelper.getCoordinateSystemName(FileUtils.parseStringToInt(srid));
        }
        return name;
    }

    private void locationChanged() {
        if (gpsListener != null) {
            gpsListener.onLocationChange(locationBean);
        }
    }

    @Override
    public void gpsStatusChanged(int satelliteCount, int status) {
        // The status value is ignored; only the satellite count is updated, and the listener is
        // still notified.
        locationBean.setSatelliteSize(satelliteCount);
        locationChanged();
    }

    @Override
    public void gpsStatusNmeaChanged(long timestamp, String nmea) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {
        // Clears the bean without notifying the listener.
        locationBean.clear();
    }

    public void close() {

    }
}

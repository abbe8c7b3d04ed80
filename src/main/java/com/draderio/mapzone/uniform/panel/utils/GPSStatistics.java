/*
 * Holds the latest GPS fix (longitude, latitude, altitude, time, accuracy) in one shared instance
 * and keeps running means of the three coordinates. Callers set the coordinates and add to the fix
 * count. Each average getter then folds the current value into its mean once, guarded by a
 * per-axis flag that the matching setter clears. Means change only when their getters run, not
 * when values are set.
 */
package com.draderio.mapzone.uniform.panel.utils;

import android.util.Log;

/**
 * GPS信息统计
 */
public class GPSStatistics {
	
	private static GPSStatistics instance = null;
	
	/** 经度 */
	private double longitude = 0;
	/** 纬度 */
	private double latitude = 0;
	/** 高度 */
	private double altitude = 0;
	/** GPS时间 */
	private String gpsTime;
	/** 精度 */
	private float accuracy = 0;
	/** 平均经度 */
	private double avgLon;
	/** 平均纬度 */
	private double avgLat;
	/** 平均高度 */
	private double avgAlt;
	
	/** 累计的定位次数，用于计算平均值 */
	private int gpsCount = 0;
	/** 当前经度、纬度、高度是否已计入平均值；每个定位值只计入一次 */
	private boolean lonAveraged, latAveraged, altAveraged;
	
	private GPSStatistics() {
	}
	
	/**
	 * Created on the first call and reused afterwards, so every caller reads and updates the same
	 * coordinates, counts and means.
	 */
	public static GPSStatistics getInstance() {
		if (instance == null) {
			instance = new GPSStatistics();
		}
		return instance;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
		// Clearing the flag lets the next getAvgLon fold this new longitude into the mean exactly
		// once.
		lonAveraged = false;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
		latAveraged = false;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
		altAveraged = false;
	}

	public String getGpsTime() {
		return gpsTime;
	}

	public void setGpsTime(String gpsTime) {
		this.gpsTime = gpsTime;
	}
	
	/** 累加计数，而非直接赋值 */
	public void setGpsCount(int gpsCount) {
		this.gpsCount += gpsCount;
	}

	public double getAvgLon() {
		// Logs the state under the tag "GPS" before and after the update, so the effect of one
		// fold can be seen in logcat.
		Log.i("GPS", "before: gpsCount = " + gpsCount + ", avgLon = " + this.avgLon + ", longi = " + this.longitude);
		// With gpsCount at zero nothing is folded, and the stored mean (0 until the first fold) is
		// returned.
		if (this.gpsCount > 0 && !lonAveraged) {
			// Running mean that folds the current longitude in once per fix. With avg 10, count 3
			// and longitude 13 it gives (10*2+13)/3 = 11. A second call without a new fix returns
			// 11 again.
			this.avgLon = (this.avgLon * (this.gpsCount - 1) + this.longitude) / this.gpsCount;
			lonAveraged = true;
		}
		Log.i("GPS", "after : gpsCount = " + gpsCount + ", avgLon = " + this.avgLon + ", longi = " + this.longitude);
		return this.avgLon;
	}

	public double getAvgLat() {
		// Same fold as the longitude mean: with avg 30, count 2 and latitude 32 it gives
		// (30*1+32)/2 = 31.
		if (this.gpsCount > 0 && !latAveraged) {
			this.avgLat = (this.avgLat * (this.gpsCount - 1) + this.latitude) / gpsCount;
			latAveraged = true;
		}
		return this.avgLat;
	}

	public double getAvgAlt() {
		// With gpsCount 1 the old mean has weight zero, so the mean becomes the current altitude
		// itself.
		if (this.gpsCount > 0 && !altAveraged) {
			this.avgAlt = (this.avgAlt * (this.gpsCount - 1) + this.altitude) / this.gpsCount;
			altAveraged = true;
		}
		return this.avgAlt;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

}

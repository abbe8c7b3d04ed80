/*
 * Keeps track-recording settings in static fields with plain static getters and setters. One value
 * is shared by every caller in the process, and a setter replaces it without any range check. The
 * public final constants beside them cannot change at run time.
 */
package main.cn.dradavo.mapzone.map_controls.gis.track;

public class Environment {

	/** 采点记录的最小距离 */
	private static long minDistanceforRecord = 1;
	/** 定义移动的时候采点最小距离(米) */
	private static long minDistanceforUpload = 1;
	/** 最大时间间隔 */
	private static long maxTimeSpan = 300;
	/** 系统默认提交的时间 3s */
	private static long minGPSEventInterval = 3 * 1000;
	/** 是否使用GPS定位过滤器 */
	private static boolean isUseGpsFixFilter = true;
	/** 是否使用道格拉斯算法 */
	private static boolean isUseDouglas = true;
	/** 重要性阈值(阈值越小,保存的点越多) */
	private static double douglasParameter = 4;
	/** 1.认定差的精度(米) */
	public final static float MAX_ACCURACY_ALLOWED = 200;
	/** 缓存点距离队列缓存大小 */
	public static final int DIST_QUEUE_SIZE = 5;
	/** 异常速度最大倍数偏移量 */
	public static final float ABNORMAL_SPEED_TIMES = 8.0F;
	/** 2.最小的精度(米)。此参数也控制滤波器行为。 */
	private static float KALMAN_MIN_ACCURACY = 15;
	/** 3.最大的预计速度(米每秒)。此参数也控制滤波器行为 */
	private static float KALMAN_MIN_SPEED = 10.3F;

	public static long getMaxTimeSpan() {
		return maxTimeSpan;
	}

	public static void setMaxTimeSpan(long timeSpan) {
		maxTimeSpan = timeSpan;
	}

	public static long getMinDistanceforRecord() {
		return minDistanceforRecord;
	}

	public static void setMinDistanceforRecord(long distance) {
		minDistanceforRecord = distance;
	}

	public static long getMinDistanceforUpload() {
		return minDistanceforUpload;
	}

	public static void setMinDistanceforUpload(long distance) {
		minDistanceforUpload = distance;
	}

	public static long getMinGPSEventInterval() {
		return minGPSEventInterval;
	}

	/**
	 * The value is stored as given, so callers should pass milliseconds to match the 3000 default
	 * that the getter returns unchanged.
	 */
	public static void setMinGPSEventInterval(long interval) {
		minGPSEventInterval = interval;
	}

	public static boolean isUseGpsFixFilter() {
		return isUseGpsFixFilter;
	}

	/**
	 * Only stores the flag; whatever reads isUseGpsFixFilter decides what it changes.
	 */
	public static void setUseGpsFixFilter(boolean useGpsFixFilter) {
		isUseGpsFixFilter = useGpsFixFilter;
	}

	public static boolean isUseDouglas() {
		return isUseDouglas;
	}

	public static void setUseDouglas(boolean useDouglas) {
		isUseDouglas = useDouglas;
	}

	public static double getDouglasParameter() {
		return douglasParameter;
	}

	public static void setDouglasParameter(double douglasParameter) {
		Environment.douglasParameter = douglasParameter;
	}

	/**
	 * Despite its upper-case name, KALMAN_MIN_ACCURACY is not final, so the setter below changes
	 * it for every caller; the same holds for KALMAN_MIN_SPEED.
	 */
	public static float getKALMAN_MIN_ACCURACY() {
		return KALMAN_MIN_ACCURACY;
	}

	public static void setKALMAN_MIN_ACCURACY(float KALMAN_MIN_ACCURACY) {
		Environment.KALMAN_MIN_ACCURACY = KALMAN_MIN_ACCURACY;
	}

	public static float getKALMAN_MIN_SPEED() {
		return KALMAN_MIN_SPEED;
	}

	public static void setKALMAN_MIN_SPEED(float KALMAN_MIN_SPEED) {
		Environment.KALMAN_MIN_SPEED = KALMAN_MIN_SPEED;
	}
}

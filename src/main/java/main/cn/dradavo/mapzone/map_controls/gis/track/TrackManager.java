/*
 * Filters raw Android location fixes into track points for one recording session and keeps the
 * session's running distance, duration and drawing cache. It also routes storage, queries,
 * deletion and stopping to a file or database back end, chosen by the static storage mode.
 * addPoint runs each fix through a fixed chain of checks: range box, accuracy, reported speed,
 * ordering, time gap, stationary position, windowed speed and accuracy, and distance grade. Only
 * after that does it update the totals and the last-point state and return the point;
 * saveTrackPoint persists a point separately. A session runs startTrack, then repeated addPoint
 * calls, then stopTrack, which writes the end data and then resets through onDestroy.
 */
package main.cn.dradavo.mapzone.map_controls.gis.track;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.calvira.dradavo.utils.GPSDateCorrect;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.Douglas;
import main.cn.dradavo.mapzone.map_controls.gis.utilities.MapUtility;
import main.cn.dradavo.mapzone.map_controls.mapbox.util.DateUtils;

public class TrackManager {
	/**
	 * Holds only one message at a time, written by the private helper of the same name; the 100 km
	 * rejection in addPoint leaves the previous message in place.
	 */
	public StringBuilder addPointErrorString = new StringBuilder();

	/**
	 * 轨迹存储方式
	 */
	public enum TrackStorageMethod {
		// 只存文件
		TrackStorageMethod_File,
		// 只存数据库
		TrackStorageMethod_DB,
		// 同时存文件和数据库
		TrackStorageMethod_File_And_DB
	}

	/**
	 * Static and shared by every instance; each save, query, count, delete and stop switch reads
	 * it at call time, so changing it mid-session sends later calls to another back end.
	 */
	public static TrackStorageMethod defaultTrackStorageMethod = TrackStorageMethod.TrackStorageMethod_DB;

	/**
	 * Accepted points of the current session, appended by addPoint and used as input when
	 * calcCachePointsAfterTrackPointsLoadFromDB rebuilds the drawing cache.
	 */
	List<TrackPoint> trackPointsList = new ArrayList<TrackPoint>();

	/**
	 * Compared with Location.getAccuracy, in metres; a fix above it is dropped before any distance
	 * work.
	 */
	private static final float MAX_ACCURACY_ALLOWED = 400;

	public TrackFiles trackFiles = new TrackFiles();
	public TrackDataBase trackDataBase = new TrackDataBase();
	private String trackFileSavePath;
	private String trackFileDirName;
	private String currentTrackName;// 当前是对哪一个轨迹文件进行数据操作

	/**
	 * 异常速度的倍数
	 */
	private static final float ABNORMAL_SPEED_TIMES = 8.0f;

	// 缓冲区队列
	private static final int DIST_QUEUE_SIZE = 5;
	/**
	 * Sliding windows of at most DIST_QUEUE_SIZE recent distances, accuracies and speeds used by
	 * trackDistanceValid, which averages them before adding the current value.
	 */
	private Queue<Double> distQueue = new LinkedList<Double>();
	private Queue<Float> accuracyQueue = new LinkedList<Float>();
	private Queue<Float> speedQueue = new LinkedList<Float>();
	/**
	 * Seconds from the session start to the wall-clock time of the last accepted point, formatted
	 * by getTrackTimeStr.
	 */
	private long trackDuration; // 轨迹时长

	/**
	 * Flat list of x,y pairs in millionths of a degree, so size()/2 is the point count; Douglas
	 * compression thins it in place.
	 */
	List<Integer> drawPointXY = new ArrayList<Integer>();
	private int trackPointCountNum = 0;// 轨迹点数量

	private double trackDistance;// 轨迹长度
	private long xh_time_sum;// 用时间
	private long lastGpsTime = 0;
	/**
	 * lastPoint is the previous accepted point in Mercator, used for step distance;
	 * lastUploadPoint moves only on grade-2 points, so the distance to it keeps growing across
	 * grade-1 points.
	 */
	private GeoPoint lastPoint = null, lastUploadPoint = null;
	/**
	 * Pair count left after the latest compression, letting cacheDrawPoint tell how many pairs
	 * arrived since.
	 */
	private long lastPointCountAfterDouglas = 0;
	Location lastLocation;

	private String startTime;// 起始时间
	private long startTimeLong = 0l;// 起始时间(毫秒)
	private long endTimeLong = 0l;// 结束时间(毫秒)
	public static TrackManager track;
	/**
	 * Locale.US keeps the decimal separator a dot, which the Double.parseDouble round trip in
	 * addPoint depends on.
	 */
	private DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));// 保留两位小数点

	/**
	 * When set, stopTrack ends the track at 235959 on its create day instead of at the current
	 * time.
	 */
	public boolean isOverdueEndIng = false;// 记录是否是跨天点

	public boolean isOverdueEndIng() {
		return isOverdueEndIng;
	}

	public void setOverdueEndIng(boolean isOverdueEndIng) {
		this.isOverdueEndIng = isOverdueEndIng;
	}

	/**
	 * 异常距离
	 */
	public int abnormalDistance = 500;
	/**
	 * 异常时间间隔
	 */
	public int abnormalTimeSpan = 300;

	/**
	 * 格式化时间字符串（long类型）
	 * 
	 * @param timeString
	 * @param format
	 *            例如yyyyMMddhhmmss
	 */
	public static long formatTimeStringToLong(String timeString, String format) {
		// Empty input or unparsable text yields the current time rather than 0, unlike
		// formatConvert; parsing uses the device's default locale and time zone.
		if (TextUtils.isEmpty(timeString) || TextUtils.isEmpty(format)) {
			return System.currentTimeMillis();
		}

		Date d = null;
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		long time;
		try {
			if (!TextUtils.isEmpty(timeString)) {
				d = sdf.parse(timeString);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return System.currentTimeMillis();
		}

		if (d == null) {// 时间为空的时候，返回当前时间
			return System.currentTimeMillis();
		}

		time = d.getTime();

		return time;
	}

	private ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();

	public static TrackManager getInstance() {
		// Lazy creation under the class lock; onDestroy sets track to null in the database modes,
		// so the next call builds a fresh instance whose constructor may restore an open track.
		synchronized (TrackManager.class) {
			if (track == null)
				track = new TrackManager();
		}
		return track;
	}

	public void initTrackFile(String trackFileSavePath, String trackFileDir) {

		this.trackFileSavePath = trackFileSavePath;
		this.trackFileDirName = trackFileDir;

		// 路径未设置时使用默认轨迹存储路径
		initDefaultTrackFilePath();
		// Defaults must be applied before initPath, and the current track name can be read from
		// trackFiles only after its path is set.
		trackFiles.initPath(this.trackFileSavePath, this.trackFileDirName);
		currentTrackName = trackFiles.getCurrentTrackFileName();// 初始化当前轨迹文件赋值操作

	}

	/**
	 * 初始化为默认轨迹存储路径
	 */
	private void initDefaultTrackFilePath() {
		// The default save path applies only when both the path and the directory are empty; a
		// directory given alone keeps whatever save path was passed.
		if (TextUtils.isEmpty(trackFileSavePath) && TextUtils.isEmpty(trackFileDirName)) {
			this.trackFileSavePath = MapzoneConfig.getInstance().getMZTRACKPath();
		}
	}

	public TrackPoint addPoint(Location location) {

		if (location == null) {
			return null;
		}

		// This WGS84 point serves only the range test; distances later use a Mercator point built
		// from the same longitude and latitude.
		GeoPoint lastGeoPoint = new GeoPoint(CoordinateSystem.createWGS84(), location.getLongitude(),
				location.getLatitude());

		// 屏蔽国外坐标点
		boolean isOut = checkIsOutChinaRange(lastGeoPoint);

		if (isOut) {
			return null;
		}

		long gpsTime = GPSDateCorrect.correctGpsTime(location.getTime());

		float speed = location.getSpeed();

		float accuracy = location.getAccuracy();

		MZLog.MZStabilityLog("speedToLastPoint:位置变化: " + location.getLongitude() + "  ," + location.getLatitude());
		MZLog.MZStabilityLog("轨迹：位置变化: " + location.getLongitude() + "  " + "," + location.getAltitude() + 		 //gps海拔
				",  speed: " + speed + "    accuracy:" + accuracy);

		double altitude = location.getAltitude();
		double direction = location.getBearing();
		// Once a previous accepted location exists, the bearing from it replaces the device
		// bearing; the first point keeps Location.getBearing.
		if (lastLocation != null) {
			direction = lastLocation.bearingTo(location);
		}

		// lastGpsTime is seeded from the first fix seen, even if that fix is rejected below, so
		// later ordering and gap checks compare against it.
		if (lastGpsTime == 0) {
			lastGpsTime = gpsTime;// 只为第一个点获取时间
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			dateFormat.format(gpsTime);
			dateFormat.format(lastGpsTime);
		}

		if (accuracy > MAX_ACCURACY_ALLOWED) {
			MZLog.MZStabilityLog("轨迹：位置变化:   " + "accuracy: " + accuracy + "    精度太差，点抛弃");
			addPointErrorString("GPS精度过低" + accuracy);
			return null;
		}

		// Location.getSpeed is in metres per second; a reported value above 100 is discarded
		// regardless of distance.
		if (speed > 100) {
			MZLog.MZStabilityLog("轨迹：位置变化:   " + "speed: " + speed + "    " + "gps源数据提供的速度超过100m/s，点抛弃");
			addPointErrorString("GPS源数据异常速度" + speed);
			return null;
		}

		GeoPoint currentPoint = new GeoPoint(CoordinateSystem.createMercator(),
				location.getLongitude(), location.getLatitude());

		// A first fix with accuracy above 200 but at most 400 does not return here. It falls
		// through with lastGpsTime equal to its own time, so timeSpan is 0, and with the default
		// minimum gap of 3 it is rejected. A first fix at 200 or better returns with grade 2 and
		// id 0 without entering trackPointsList.
		if (lastPoint == null) {// 第一个点不处理，直接记录
			if (accuracy <= 200) {
				MZLog.MZStabilityLog("轨迹：位置变化:  第一个点");

				lastPoint = currentPoint;
				lastLocation = location;

				return createTrackPoint(location.getLongitude(),
						location.getLatitude(), gpsTime, 2, speed, altitude, direction, false);
			}
		}

		// 乱序则抛弃
		if (gpsTime < lastGpsTime) {
			MZLog.MZStabilityLog("轨迹：" + "GPS乱序点");
			addPointErrorString("GPS乱序点");
			return null;
		}

		double distanceToLastPoint = distanceToLastPoint(currentPoint);
		double distanceToLastUploadPoint = distanceToLastUploadPoint(currentPoint);
		MZLog.MZStabilityLog("轨迹：distanceToLastPoint：" + distanceToLastPoint + ",  distanceToLastUploadPoint:" + distanceToLastUploadPoint);

		// Whole seconds, truncated: a 4500 ms gap gives 4 and passes the default minimum of 3,
		// while 2900 ms gives 2 and is rejected.
		long timeSpan = (gpsTime - lastGpsTime) / 1000;
		
		MZLog.MZStabilityLog("轨迹：时间间隔：" + timeSpan);

		if (timeSpan < addPointTraverseTime) {
			addPointErrorString("GPS时间差小于" + addPointTraverseTime + "秒");
			return null;
		}

		if (trackPointsList.size() > 0 && gpsTime - lastGpsTime < 999) {
			MZLog.MZStabilityLog("轨迹：GPS时间差小于1s");
			addPointErrorString("GPS时间差小于1s");
			return null;
		}

		// A position identical to the previous accepted point is dropped once the session already
		// holds points.
		if (distanceToLastPoint == 0 && trackPointsList.size() > 0) {
			MZLog.MZStabilityLog("轨迹：GPS坐标恒定点");
			addPointErrorString("GPS坐标恒定点");
			return null;
		}
		// trackDistanceValid also feeds its averaging windows, so it runs only for fixes that
		// passed every earlier check.
		if (!trackDistanceValid(distanceToLastPoint, timeSpan, speed,
				accuracy)) {
			MZLog.MZStabilityLog("轨迹：GPS异常超速点");
			addPointErrorString("GPS异常超速点");
			return null;
		}

		int trackPointValid = 2;

		// A zero distance keeps grade 2 without consulting trackPointValid.
		if (distanceToLastPoint > 0) {
			trackPointValid = trackPointValid(timeSpan, (long) distanceToLastPoint, (long) distanceToLastUploadPoint);
		}

		if (0 == trackPointValid) {
			MZLog.MZStabilityLog("轨迹：GPS距离太近点:dist2last=" + distanceToLastPoint);
			addPointErrorString("GPS距离太近点:dist2last=" + distanceToLastPoint);
			return null;
		}

		// A jump of 100 km or more skips the whole block and returns null at the end, leaving the
		// totals and last-point state unchanged.
		if (distanceToLastPoint < 100000) {
			// 尽量排除信号漂移点，否则可能会出现一条横线，或者拐来拐去的情况
			trackDistance += distanceToLastPoint;
			MZLog.MZStabilityLog("轨迹：trackDistance:" + trackDistance);

			if (trackDistance > 0) {
				// Rounds the total to two decimals through df and back, e.g. 1234.5678 becomes
				// 1234.57.
				trackDistance = Double.parseDouble(df.format(trackDistance));
			}

			MZLog.MZStabilityLog("轨迹：trackDistance:格式化" + trackDistance);

			// Duration uses device wall-clock time, not GPS time; when no start was set, the track
			// create time string is parsed as yyyyMMddHHmmss to supply it.
			endTimeLong = System.currentTimeMillis();

			if (startTimeLong == 0) {
				startTimeLong = formatConvert(trackDataBase.getTrackCreateTime());
			}

			trackDuration = (endTimeLong - startTimeLong) / 1000;
			MZLog.MZStabilityLog("轨迹：trackDuration:" + trackDuration);
			MZLog.MZStabilityLog("轨迹：trackDuration:" + startTimeLong);

			xh_time_sum = (endTimeLong - startTimeLong) / 1000;

			MZLog.MZStabilityLog("轨迹：xh_time_sum:" + xh_time_sum);

			trackDataBase.setTrackTimeSum(xh_time_sum);

			// Incremented before createTrackPoint, so the new point's id equals the count
			// including itself.
			trackPointCountNum++;

			TrackPoint trackPoint = null;

			// A point farther than abnormalDistance and later than abnormalTimeSpan seconds is
			// flagged abnormal through the last argument. With the defaults, 800 m after 400 s is
			// flagged, but 800 m after 200 s is not.
			if (distanceToLastPoint > abnormalDistance && timeSpan > abnormalTimeSpan) {
				trackPoint = createTrackPoint(location.getLongitude(),
						location.getLatitude(), gpsTime, trackPointValid, speed, altitude, direction, true);
			} else {
				trackPoint = createTrackPoint(location.getLongitude(),
						location.getLatitude(), gpsTime, trackPointValid, speed, altitude, direction, false);
			}

			trackPointsList.add(trackPoint);
			addPointErrorString("GPS正常记录:dist2last=" + distanceToLastPoint);

			// Degrees become integer millionths, e.g. longitude 116.397128 becomes 116397128, with
			// any further digits truncated by the cast.
			cacheDrawPoint((int) (location.getLongitude() * 1E6),
					(int) (location.getLatitude() * 1E6));

			lastPoint = currentPoint;
			lastLocation = location;

			// Grade-1 points leave the upload reference in place, so the distance to it
			// accumulates until trackPointValid grades a point 2.
			if (2 == trackPointValid || lastUploadPoint == null) {
				lastUploadPoint = currentPoint;
			}

			lastGpsTime = gpsTime;

			// Points reaching here are graded 1 or 2, since grade 0 returned earlier. By the time
			// this range check runs, the list, counters and last-point state are already updated.
			// A point that passes is also appended, as WGS84, to geoPoints through the
			// addPoint(GeoPoint) overload.
			if (trackPoint != null && trackPoint.getPointValid() != 0) {

				GeoPoint trackPointGeoPoint = new GeoPoint(CoordinateSystem.createWGS84(),
						location.getLongitude(), location.getLatitude());

				// 屏蔽国外坐标点
				boolean isABC = checkIsOutChinaRange(trackPointGeoPoint);

				if (isABC) {
					MZLog.MZStabilityLog("轨迹：TrackManager:   "
							+ "超出四至 " + location.getLongitude() + "   " + location.getLatitude());
					return null;
				}
				addPoint(trackPointGeoPoint);
				MZLog.MZStabilityLog("轨迹：TrackManager:   "
						+ "添加有效点 " + location.getLongitude() + "   " + location.getLatitude());

				return trackPoint;
			}
			return trackPoint;
		}

		String error = "两点距离超过了100公里，计算出两点距离:" + distanceToLastPoint + ",";
		MZLog.MZStabilityLog("轨迹：" + error);
		return null;
	}

	private String longDateConvert(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return sdf.format(new java.sql.Date(time));
	}

	private void addPointErrorString(String errorstring) {
		// Emptying the buffer before appending leaves only the newest message.
		addPointErrorString.delete(0, addPointErrorString.length());
		addPointErrorString.append(errorstring);
	}

	private double distanceToLastPoint(GeoPoint currentPoint) {
		// Returns 0 when no previous point exists, which addPoint reads as no movement.
		if (lastPoint != null) {
			return MapUtility.geoPointDistance(currentPoint, lastPoint);
		}
		return 0;
	}

	private double distanceToLastUploadPoint(GeoPoint currentPoint) {
		if (lastUploadPoint != null) {
			return MapUtility.geoPointDistance(currentPoint, lastUploadPoint);
		}
		return 0;
	}

	private boolean trackDistanceValid(double distanceToLastPoint, long timeSpan, float speed, float accuracy) {

		// 时间间隔超过最小GPS事件间隔的10倍时不做检测
		if (timeSpan > Environment.getMinGPSEventInterval() * 10L / 1000L) {
			return true;
		}

		// Average speed across the gap in metres per second; above 200 the fix is rejected before
		// any window is touched.
		float speedToLastPoint = (float) (distanceToLastPoint / timeSpan);
		if (speedToLastPoint > 200) {
			return false;
		}

		// The first samples seed the empty windows, and while the speed window is empty the point
		// is accepted without comparison.
		if (distQueue.size() == 0 && distanceToLastPoint > 0) {
			distQueue.offer(distanceToLastPoint);
		}

		if (accuracyQueue.size() == 0 && accuracy > 0) {
			accuracyQueue.offer(accuracy);
		}

		if (speedQueue.size() == 0) {
			if (speedToLastPoint > 0) {
				speedQueue.offer(speedToLastPoint);
			}
			return true;
		}

		double sum_dist = 0.0f;
		for (Double dis : distQueue) {
			sum_dist += dis;
		}
		// These averages cover only earlier samples, because the current values are added after
		// the sums.
		float avg_dist = (float) sum_dist / (distQueue.size());

		float sum_accuracy = 0f;
		for (Float accur : accuracyQueue) {
			sum_accuracy += accur;
		}
		float size_accuracy = sum_accuracy / (accuracyQueue.size());

		float sum_speed = 0f;
		for (Float loaclSpeed : speedQueue) {
			sum_speed += loaclSpeed;
		}
		float avgSpeed = sum_speed / (speedQueue.size());

		// The accuracy and speed windows take the current sample before the reject tests, so a
		// rejected fix still enters them; the speed is added only while the average is positive,
		// and the distance window updates only on a pass.
		if (accuracyQueue.size() >= DIST_QUEUE_SIZE) {
			accuracyQueue.poll();
		}
		if (accuracy > 0) {
			accuracyQueue.offer(accuracy);
		}

		if (speedQueue.size() >= DIST_QUEUE_SIZE) {
			speedQueue.poll();
		}
		if (avgSpeed > 0) {
			speedQueue.offer(speedToLastPoint);
		}

		// E.g. an average accuracy of 10 with a current 35 is rejected, since 35 is above both 30
		// and 20; a current 25 passes.
		if (accuracy > 3 * size_accuracy && accuracy > 20) {
			MZLog.MZStabilityLog("精度5点平均过滤:" + "accuracy:" + accuracy + "," + "avgAccuracy:" + size_accuracy);
			return false;
		}

		// E.g. an average of 6 m/s with a current 40 m/s is rejected, since 40 exceeds 30. When
		// the average is 5 or less, the next rule applies a fixed 50 m/s limit instead.
		if (speedToLastPoint > (5 * avgSpeed) && avgSpeed > 5) {
			MZLog.MZStabilityLog("速度5点平均过滤:" + "speedToLastPoint:" + speedToLastPoint + "avgSpeed:" + avgSpeed);
			return false;
		}

		if (avgSpeed <= 5 && speedToLastPoint > 50) {
			MZLog.MZStabilityLog("速度5点平均过滤:" + "speedToLastPoint:" + ">50" + speedToLastPoint + "avgSpeed:" + avgSpeed);
			return false;
		}

		if (distQueue.size() >= DIST_QUEUE_SIZE) {
			distQueue.poll();
		}

		if (distanceToLastPoint > 0) {
			distQueue.offer(distanceToLastPoint);
		}
		return true;

	}

	/**
	 * 轨迹点质量
	 *
	 * @param timeSpan
	 *            与上个点的时间间隔，单位是：秒
	 * @param distanceToLastPoint
	 *            与上个点的距离，单位是：米
	 * @param distanceToLastUploadPoint
	 *            上次上传点距离
	 * @return 0--与上个点的距离太近<br>
	 *         1--优质点，需要但非必须，绘制到地图上<br>
	 *         2--绘制且上传<br>
	 *         这里只算了距离差和时间差
	 */
	public static int trackPointValid(long timeSpan, long distanceToLastPoint,
			long distanceToLastUploadPoint) {
		// The tests run in order: a long gap gives 2 before any distance test, a step below the
		// record minimum gives 0, and then the distance to the upload point decides between 2 and
		// 1.
		int pointValid = 2;

		if (timeSpan > Environment.getMaxTimeSpan()) {
			pointValid = 2;
			return pointValid;
		} else if (distanceToLastPoint < Environment.getMinDistanceforRecord()) {
			pointValid = 0;
			return pointValid;
		} else if (distanceToLastUploadPoint > Environment.getMinDistanceforUpload()) {
			// 当前点是否上传
			pointValid = 2;
			return pointValid;
		}

		pointValid = 1;
		return pointValid;
	}

	private TrackPoint createTrackPoint(double lon, double lat, long gpsTime, int pointValid, double speed,
			double altitude, double direction, boolean isCommited) {
		TrackPoint trackPoint = new TrackPoint();
		trackPoint.setPointId(trackPointCountNum);
		trackPoint.setPointLon(lon);
		trackPoint.setPointLat(lat);
		trackPoint.setPointGpsTime(getConvertDate(gpsTime));
		trackPoint.setPointValid(pointValid);
		trackPoint.setPointGpsTimeLong(gpsTime);
		trackPoint.setPointDistance(trackDistance);
		trackPoint.setAltitude(altitude);
		trackPoint.setDirection(direction);
		trackPoint.setSpeed(speed);
		// The commit state always starts at -1, while the isCommited argument sets only the
		// abnormal flag.
		trackPoint.setIsCommited(-1);
		trackPoint.setAbnormal(isCommited);

		return trackPoint;
	}

	public void saveTrackPoint(TrackPoint trackPoint) {
		// The two-argument overload below always goes to the database, whatever the mode.
		switch (defaultTrackStorageMethod) {
		case TrackStorageMethod_DB:
			trackDataBase.saveTrackDBPoint(trackPoint);
			break;
		case TrackStorageMethod_File:
			saveTrackFilePoint(trackPoint);
			break;
		case TrackStorageMethod_File_And_DB:
			saveTrackFilePoint(trackPoint);
			trackDataBase.saveTrackDBPoint(trackPoint);
			break;
		default:
			break;
		}
	}

	public void saveTrackPoint(TrackPoint trackPoint, String connectTrackCreateTime) {
		trackDataBase.saveTrackDBPoint(trackPoint, connectTrackCreateTime);
	}

	private void saveTrackFilePoint(TrackPoint trackPoint) {
		if (trackFiles != null) {
			trackFiles.savePointToTrackFile(trackPoint);
		}
	}

	private String getConvertDate(long time) {
		return DateUtils.getDateTimeNow(5, time);
	}

	public int updateData(String endTime) {

		int result = 0;

		// Only database mode writes; other modes return 0. Both strings are parsed as
		// yyyyMMddHHmmss, and an unparsable one counts as 0. E.g. a start of 080000 and an end of
		// 093000 on the same day give 5400 s.
		switch (defaultTrackStorageMethod) {
		case TrackStorageMethod_DB:
			startTimeLong = formatConvert(startTime);
			MZLog.MZStabilityLog("轨迹startTimeLong = formatConvert(startTime)：startTimeLong:" + startTimeLong);
			endTimeLong = formatConvert(endTime);
			MZLog.MZStabilityLog("轨迹startTimeLong = formatConvert(startTime)：endTimeLong:" + endTimeLong);
			xh_time_sum = (endTimeLong - startTimeLong) / 1000;
			trackDataBase.setTrackCreateTime(currentTrackName);
			MZLog.MZStabilityLog("轨迹startTimeLong = formatConvert(startTime)：currentTrackName:" + currentTrackName);
			result = trackDataBase.updateData(endTime, trackDistance,
					xh_time_sum);
			break;
		default:
			break;
		}

		return result;
	}

	private long addPointTraverseTime = 3;// 定义两个点之间最小的时间差间隔

	/**
	 * 将yyyyMMddHHmmss格式的时间字符串转换为毫秒，无法解析时返回0
	 */
	public static long formatConvert(String dateStr) {
		Date d = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		long time;
		try {
			if (!TextUtils.isEmpty(dateStr)) {
				d = sdf.parse(dateStr);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (d == null) {
			return 0;
		}

		time = d.getTime();

		return time;
	}

	public List<Integer> getLngLatList() {
		// Rebuilds drawPointXY from trackPointsList before returning it; with three or fewer
		// points the cache is returned unchanged.
		calcCachePointsAfterTrackPointsLoadFromDB(null);

		return drawPointXY;
	}

	private void cacheDrawPoint(int x, int y) {
		drawPointXY.add(x);
		drawPointXY.add(y);

		// Compression runs once more than 100 pairs have arrived since the last one; e.g. if it
		// left 40 pairs, it runs again on the 141st pair.
		if ((drawPointXY.size() / 2 - lastPointCountAfterDouglas) > 100) {
			Douglas douglas = new Douglas();
			douglas.readPointXY(drawPointXY);
			douglas.compress(0, drawPointXY.size() / 2 - 1);
			douglas.getResult(drawPointXY);

			lastPointCountAfterDouglas = drawPointXY.size() / 2;
		}
	}

	public void calcCachePointsAfterTrackPointsLoadFromDB(Context context) {

		// With three or fewer points the cache is left as is; otherwise it is cleared and rebuilt
		// from every stored point, replacing the incremental result.
		if (trackPointsList.size() <= 3) {
			return;
		}

		drawPointXY.clear();
		Douglas douglas = new Douglas();
		douglas.readPoint(trackPointsList);
		douglas.compress(0, trackPointsList.size() - 1);
		douglas.getResult(drawPointXY);

		lastPointCountAfterDouglas = drawPointXY.size() / 2;
	}

	public List<GeoPoint> queryTrackPoints(String trackCreateTime) {
		List<GeoPoint> trackPointsList = new ArrayList<GeoPoint>();

		// Only the database and file modes answer; the combined mode falls to default and returns
		// an empty list.
		switch (defaultTrackStorageMethod) {
		case TrackStorageMethod_DB:
			trackPointsList = trackDataBase.queryTrackPoints(trackCreateTime);
			break;
		case TrackStorageMethod_File:
			if (trackFiles != null) {
				initDefaultTrackFilePath();
				trackPointsList = trackFiles.queryTrackPoints(
						trackFileSavePath, trackFileDirName, trackCreateTime);
			}
			break;
		default:
			break;
		}

		return trackPointsList;
	}

	/**
	 * 查询轨迹点，放于数组
	 * 
	 * @param trackBean
	 */
	public List<TrackPoint> queryTrackPoints(TrackBean trackBean) {

		List<TrackPoint> trackPointsList = new ArrayList<TrackPoint>();

		switch (defaultTrackStorageMethod) {
		case TrackStorageMethod_DB:
			trackPointsList = trackDataBase.queryTrackPoints(trackBean);
			break;
		case TrackStorageMethod_File:
			if (trackFiles != null) {
				initDefaultTrackFilePath();
				trackPointsList = trackFiles.queryTrackPoint(trackFileSavePath,
						trackFileDirName, trackBean.getTrackCreateTime());
			}
			break;
		default:
			break;
		}

		return trackPointsList;
	}

	/**
	 * 获取当前轨迹文件的轨迹点数量
	 */
	public int getTrackPointsCount() {
		return getTrackPointsCount(currentTrackName);
	}

	/**
	 * 获取指定轨迹文件的轨迹点数量
	 */
	public int getTrackPointsCount(String trackCreateTime) {
		int count = 0;

		// An empty name counts as 0 without touching storage.
		if (TextUtils.isEmpty(trackCreateTime)) {
			return count;
		}

		switch (defaultTrackStorageMethod) {
		case TrackStorageMethod_DB:
			trackDataBase.setTrackCreateTime(trackCreateTime);
			count = trackDataBase.getTrackPointsCount();
			break;
		case TrackStorageMethod_File:
			count = trackFiles.queryTrackPoints(trackFileSavePath,
					trackFileDirName, trackCreateTime).size();
			break;
		default:
			break;
		}

		return count;
	}

	public List<TrackBean> queryTrack() {

		List<TrackBean> trackBeanslist = new ArrayList<TrackBean>();

		switch (defaultTrackStorageMethod) {
		case TrackStorageMethod_DB:
			trackBeanslist = trackDataBase.queryTrack();
			break;
		case TrackStorageMethod_File:
			if (trackFiles != null) {
				initDefaultTrackFilePath();
				trackBeanslist = trackFiles.queryTrack(trackFileSavePath,
						trackFileDirName);
			}
			break;
		default:
			break;
		}

		return trackBeanslist;
	}

	public TrackBean queryTrack(String currentTrackName) {

		TrackBean trackBean = null;

		// Only database mode looks anything up; other modes return null.
		switch (defaultTrackStorageMethod) {
		case TrackStorageMethod_DB:
			trackBean = trackDataBase.querySimTrack(currentTrackName);
			break;
		default:
			break;
		}

		return trackBean;
	}

	public String getTrackTimeStr() {
		String timeStr = null;

		// E.g. 125 s gives 2分5秒, and 3725 s gives 1小时2分, dropping the seconds.
		if (trackDuration < 60) {
			timeStr = trackDuration + "秒";
		} else if (trackDuration < 3600) {
			timeStr = trackDuration / 60 + "分" + trackDuration % 60 + "秒";
		} else {
			timeStr = trackDuration / 3600 + "小时" + trackDuration % 3600 / 60 + "分";
		}

		return timeStr;
	}

	public String getTrackDistanceStr() {
		String distanceStr = null;

		// From 1000 m up, the value is divided by 100 and then by 10 to give kilometres, e.g.
		// 2345.6 becomes 2.3456 before two-decimal formatting.
		if (trackDistance < 1000) {
			distanceStr = "" + convertDouble(trackDistance) + "米";
		} else {
			distanceStr = ""
					+ convertDouble((float) (trackDistance / 100.0) / 10.0f)
					+ "公里";
		}

		return distanceStr;
	}

	public String getTrackDistanceStr(double length) {
		String distanceStr = null;

		if (length < 1000) {
			distanceStr = "" + convertDouble(length) + "米";
		} else {
			distanceStr = ""
					+ convertDouble((float) (length / 100.0) / 10.0f)
					+ "公里";
		}
		return distanceStr;
	}

	private String convertDouble(double value) {
		return DateUtils.doubleToString(value, 2, false);
	}

	public void startTrack() {
		// The back end must start first, because setStartTime reads the start time from it.
		switch (defaultTrackStorageMethod) {
		case TrackStorageMethod_DB:
			trackDataBase.startTrackDB();
			// 更新当前轨迹名称
			currentTrackName = trackDataBase.getTrackCreateTime();
			MZLog.MZStabilityLog("startTrack trackCreateTime ->" + currentTrackName);
			break;
		case TrackStorageMethod_File:
			startTrackFile();
			break;
		default:
			break;
		}

		setStartTime();
	}

	private void setStartTime() {
		switch (defaultTrackStorageMethod) {
		case TrackStorageMethod_DB:
			startTimeLong = trackDataBase.getStartTimeLong();
			MZLog.MZStabilityLog("轨迹startTimeLong = trackDataBase.getStartTimeLong();：trackDuration:" + startTimeLong);
			startTime = trackDataBase.getStartTime();
			break;
		case TrackStorageMethod_File:
			startTimeLong = trackFiles.getStartTimeLong();
			MZLog.MZStabilityLog("轨迹startTimeLong = trackFiles.getStartTimeLong();：trackDuration:" + startTimeLong);
			startTime = trackFiles.getStartTime();
			break;
		default:
			break;
		}
	}

	private void startTrackFile() {
		if (TextUtils.isEmpty(trackFileSavePath)) {
			trackFileSavePath = MapzoneConfig.getInstance().getMZTRACKPath();
		}
		// 当前轨迹名称为空时重新初始化轨迹文件路径
		if (TextUtils.isEmpty(currentTrackName)) {
			trackFiles.initPath(trackFileSavePath, trackFileDirName);
			currentTrackName = trackFiles.getCurrentTrackFileName();
		}
		trackFiles.startTrack();
	}

	//删除指定的轨迹
	public void deleteTrack(String trackCreateTime) {

		if (TextUtils.isEmpty(trackCreateTime)) {
			return;
		}

		switch (defaultTrackStorageMethod) {
		case TrackStorageMethod_DB:
			trackDataBase.deleteTrack(trackCreateTime);
			break;
		case TrackStorageMethod_File:
			if (trackFiles != null) {
				trackFiles.deleteTrackFile(trackFileSavePath, trackFileDirName,
						trackCreateTime);
			}
			break;
		case TrackStorageMethod_File_And_DB:
			trackDataBase.deleteTrack(trackCreateTime);
			if (trackFiles != null) {
				trackFiles.deleteTrackFile(trackFileSavePath, trackFileDirName,
						trackCreateTime);
			}
			break;
		default:
			break;
		}
	}

	public void deleteTrack() {
		deleteTrack(currentTrackName);
	}

	public void stopTrack() {
		switch (defaultTrackStorageMethod) {

		case TrackStorageMethod_File:
			// File mode keeps nothing for stopping except deleting the file when no distance and
			// no points were recorded.
			if (trackDistance == 0 && trackPointsList.size() == 0) {
				// 轨迹的长度为0，并且里面没有轨迹点，则把这个轨迹删除
				if (trackFiles != null) {
					trackFiles.deleteTrackFile(trackFileSavePath,
							trackFileDirName, currentTrackName);
				}
			}
			break;
		case TrackStorageMethod_DB:
		case TrackStorageMethod_File_And_DB:
			if (isOverdueEndIng) {
				// The first eight characters of the yyyyMMddHHmmss create time plus 235959 give
				// the last second of the start day.
				updateData(trackDataBase.getTrackCreateTime().substring(0, 8) + "235959");
			} else {
				updateData(getConvertDate(System.currentTimeMillis()));
			}
			break;
		default:
			break;
		}

		// Runs after updateData because it zeroes trackDistance and the start time that the update
		// reads.
		onDestroy();
	}

	public void onDestroy() {
		// onReset and initLastGpsTime reset lastPoint and lastGpsTime separately from this method.
		trackPointsList.clear();
		geoPoints.clear();
		distQueue.clear();
		drawPointXY.clear();

		startTimeLong = 0l;
		MZLog.MZStabilityLog("轨迹startTimeLong=0：");
		endTimeLong = 0l;
		trackDuration = 0l;
		trackDistance = 0;
		startTime = "0";
		currentTrackName = "";

		// In the database modes the database closes and the singleton is dropped, so getInstance
		// builds a new one; file mode keeps this instance.
		if (defaultTrackStorageMethod != TrackStorageMethod.TrackStorageMethod_File) {
			if (trackDataBase != null) {
				trackDataBase.closeDB();
			}
			track = null;
		}
	}

	public void onReset() {
		trackDistance = 0;
		lastPoint = null;
	}

	public void addPoint(GeoPoint p) {
		geoPoints.add(p);
	}

	public ArrayList<GeoPoint> getGeoPoints() {
		return geoPoints;
	}

	public TrackManager() {

		// When a track is marked open and the pattern setting is 0, construction restores that
		// track from the saved create time.
		boolean isOpen = MapzoneConfig.getInstance().getBoolean(
				"TRACKISOPEN", false);
		int trackSettingModel = Integer.valueOf(MapzoneConfig.getInstance()
				.getIntValue("track_setting_pattern", 0));

		// 轨迹对象在创建后就读取保存的轨迹创建的路径
		if (isOpen) {
			if (trackSettingModel == 0) {
				// 持续点
				String trackCreateTime = MapzoneConfig.getInstance().getString(
						"TRACKCREATETIME", "");
				initTrackDataBase(trackCreateTime);
			}
		}

	}

	public void initLastGpsTime() {
		lastGpsTime = 0;
	}

	// 这个只适合持续点轨迹/恢复轨迹点
	public void initTrackDataBase(String trackCreateTime) {

		if (TextUtils.isEmpty(trackCreateTime)) {
			return;
		}

		MapzoneConfig config = MapzoneConfig.getInstance();

		int trackSettingModel = Integer.valueOf(config.getIntValue(
				"track_setting_pattern", 0));

		trackDataBase.setTrackCreateTime(trackCreateTime);
		trackDataBase.setStartTime(trackCreateTime);
		trackDataBase.setTrackName(trackCreateTime);

		startTime = trackCreateTime;
		startTimeLong = formatConvert(startTime);

		MZLog.MZStabilityLog("initTrackDataBase trackcreatetime->" + trackCreateTime);

		List<GeoPoint> geopointlist = trackDataBase
				.queryTrackPoints(trackCreateTime);
		double trackdistance = 0;

		if (geopointlist.size() > 0) {
			if ((trackSettingModel == 0)) {
				MZLog.MZStabilityLog("继续巡护恢复点，手机逻辑->" + trackCreateTime);

				// The loop stops one short: it sums each consecutive segment and clones every
				// point except the last, so three points give two segments and two copies.
				for (int i = 0; i < geopointlist.size() - 1; i++) {
					GeoPoint geopoint = geopointlist.get(i);
					geoPoints.add(geopoint.clone());
					trackdistance = trackdistance
							+ MapUtility.geoPointDistance(geopoint,
									geopointlist.get(i + 1));
				}
			}

			trackDistance = trackdistance;
		}

	}

	public void setCurrentTrackName(String trackShowName) {
		currentTrackName = trackShowName;
		trackDataBase.setTrackCreateTime(trackShowName);
	}

	public String getCurrentTrackName() {
		return currentTrackName;
	}

	public String getStartTime() {
		return startTime;
	}

	/**
	 * 判断点是否超出四至范围，点为空时视为超出
	 */
	public boolean checkIsOutChinaRange(GeoPoint gp) {
		if (gp != null) {
			double lon = gp.getX();
			double lat = gp.getY();
			// The bounds are exclusive, so a longitude of exactly 70 counts as outside; a null
			// point is also outside.
			if (lon > 70 && lon < 145 && lat > 2 && lat < 59) {
				return false;
			}
		}

		return true;
	}

	public long getAddPointTraverseTime() {
		return addPointTraverseTime;
	}

	public void setAddPointTraverseTime(long addPointTraverseTime) {
		this.addPointTraverseTime = addPointTraverseTime;
	}

	/**
	 * 一旦设置了，后续再addPoint的时候，就按这个时间计算了
	 */
	public void setStartTimeLong(long startTimeLong) {
		// addPoint reads a start from trackDataBase only while this value is 0.
		this.startTimeLong = startTimeLong;
		MZLog.MZStabilityLog("继续或结束巡护赋值" + startTimeLong);
	}
}

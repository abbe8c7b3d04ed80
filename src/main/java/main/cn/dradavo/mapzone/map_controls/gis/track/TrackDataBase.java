/*
 * Records GPS tracks in the shared system database and reads them back: one row per track in the
 * "track" table and one row per fix in "trackPoint", linked by the track_create_time string. A
 * recording session calls startTrackDB to stamp the creation time and insert the track row, then
 * saveTrackDBPoint for each fix, which inserts the point and rewrites the track row's end time,
 * distance and time sum. Instance fields such as trackCreateTime, startTime, startTimeLong,
 * trackName and mzguid hold the current session's state, and the methods without a stamp argument
 * act on them. Most database methods hold one per-instance ReentrantLock; because it is reentrant,
 * public methods can call the private writers while already holding it. Query methods turn cursor
 * rows into TrackBean or TrackPoint objects through getTrackBean and getTrackPoint.
 */
package main.cn.dradavo.mapzone.map_controls.gis.track;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.calvira.dradavo.systemDB.ExternalDBHelper;
import com.calvira.dradavo.systemDB.SystemDBHelper;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.mapbox.util.DateUtils;

/**
 * 数据接口
 */
public class TrackDataBase {

    /**
     * Table with one row per track; every lookup and update in this class keys it by
     * track_create_time rather than by its id column.
     */
    private static final String TRACK_TABLE = "track";
    // 轨迹点存储数据库表名
    private static final String TRACK_POINT_TABLE = "trackPoint";
    // 轨迹名称
    private String trackName;
    // 开始时间
    private String startTime;
    // 结束时间
    private String endTime;
    // 轨迹创建时间
    private String trackCreateTime;
    // 开始时间毫秒
    private long startTimeLong;
    // 结束时间时间毫秒
    private long endTimeLong;
    // 轨迹时长毫秒
    private long trackDuration;
    // 轨迹长度米
    private double trackDistance;

    /**
     * Accumulated session time that saveOrUpdateTrack and the one-argument saveTrackDBPoint write
     * to xh_time_sum; it changes only through setTrackTimeSum.
     */
    private long trackTimeSum;

    /**
     * Only read and written through its getter and setter; no database method here uses it.
     */
    private int trackId;
    /**
     * Source of the SharedPreferences read by getUserPhone and by saveOrUpdateTrack's device-track
     * branch, so setContext must be called before starting a track when track_setting_pattern is
     * 1.
     */
    private Context context;

    /**
     * Random UUID given to each new track by startTrackDB and stored in the track row's mzguid
     * column.
     */
    private String mzguid;
    // 数据库操作
    private ExternalDBHelper db;

    /**
     * Lock held by each instance; it does not exclude other TrackDataBase instances, only calls on
     * this one, and its reentrancy lets locked methods call other locked methods.
     */
    private ReentrantLock lockDB = new ReentrantLock();

    /**
     * Takes the system database handle from SystemDBHelper; if that handle exists but is closed,
     * init is run and the handle fetched again. Exceptions are printed and swallowed, so db can
     * remain null, which initDbIfNeed later retries.
     */
    public TrackDataBase() {
        MZLog.MZStabilityLog("TrackDataBase");
        try {
            lockDB.lock();
            // 打开或创建系统数据库
            SystemDBHelper.getInstance();
            db = SystemDBHelper.getDb();
            if (!db.isOpen()) {
                SystemDBHelper.init();
                db = SystemDBHelper.getDb();
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            lockDB.unlock();
        }
    }

    /**
     * Same open-or-reopen logic as the constructor, but it also handles a null db, so a failed
     * construction can be repaired later; deleteTrackPoint and deleteTrack call it when db is
     * null.
     */
    public void initDbIfNeed() {
        MZLog.MZStabilityLog("initDbIfNeed");
        try {
            lockDB.lock();
            // 打开或创建系统数据库
            if (db == null) {
                SystemDBHelper.getInstance();
                db = SystemDBHelper.getDb();
                if (!db.isOpen()) {
                    SystemDBHelper.init();
                    db = SystemDBHelper.getDb();
                }
            } else {
                if (!db.isOpen()) {
                    SystemDBHelper.init();
                    db = SystemDBHelper.getDb();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lockDB.unlock();
        }
    }

    /**
     * 生成轨迹MZguid
     */
    public String buildMZGuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * 新建轨迹时，插入轨迹入库
     */
    public void startTrackDB() {
        // Starts a new track for this instance. Only when both trackCreateTime and startTime are
        // still empty are they filled from the current time; if a stamp was already set (for
        // example through setTrackCreateTime to resume a track) it is kept and startTimeLong is
        // recomputed from it.
        MZLog.MZStabilityLog("startTrackDB");
        try {
            lockDB.lock();
            // SystemDBHelper.init runs unconditionally here, before any time stamp is taken.
            SystemDBHelper.init();
            startTimeLong = System.currentTimeMillis();
            // 记录开始时间
            String dateTimeNow = DateUtils.getDateTimeNow(5, startTimeLong);
            MZLog.MZStabilityLog("startTrackDB trackCreateTime ->" + dateTimeNow);
            if (TextUtils.isEmpty(trackCreateTime) && TextUtils.isEmpty(startTime)) {
                MZLog.MZStabilityLog("startTrackDB 赋值 trackCreateTime ->" + dateTimeNow);
                trackCreateTime = dateTimeNow;

                startTime = getConvertDate(startTimeLong);
            }
            // The stamp must be in yyyyMMddHHmmss form; otherwise parse throws, the catch prints
            // it and the track row is never saved because saveOrUpdateTrack is skipped.
            if (!TextUtils.isEmpty(trackCreateTime) && !TextUtils.isEmpty(startTime)) {
                // 根据创建时间存储的数字 生成 时间毫秒
                startTimeLong = new SimpleDateFormat("yyyyMMddHHmmss").parse(trackCreateTime).getTime();
            }

            // Publishes the active track's stamp in MapzoneConfig under TRACKCREATETIMECARD for
            // code outside this class.
            MapzoneConfig.getInstance().putString("TRACKCREATETIMECARD", trackCreateTime);
            MZLog.MZStabilityLog("创建的轨迹id是:" + trackCreateTime);
            // A track without a name is named after its creation stamp.
            if (TextUtils.isEmpty(getTrackName())) {
                setTrackName(trackCreateTime);
            }
            MZLog.MZStabilityLog("startTrackDB trackCreateTime2 ->" + dateTimeNow);
            // A new UUID is made on every call, but saveOrUpdateTrack inserts only when no row
            // with this stamp exists, so calling startTrackDB twice with the same stamp leaves the
            // first stored guid in the table while the field holds the second.
            setMzguid(buildMZGuid());
            // This sets only the endTime field; the row's endTime column is written empty by
            // saveOrUpdateTrack and filled later by updateData.
            setEndTime("0");
            // 保存轨迹记录
            saveOrUpdateTrack();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lockDB.unlock();
        }
    }

    /**
     * 保存轨迹点入库
     */
    public void saveTrackDBPoint(TrackPoint point) {
        // Tags the point with the session stamp, inserts it, then rewrites the session's track row
        // with the new end time, the point's distance and the current trackTimeSum.
        MZLog.MZStabilityLog("saveTrackDBPoint trackCreateTime ->" + trackCreateTime);
        try {
            lockDB.lock();
            point.setTrackCreateTime(trackCreateTime);
            // 保存数据库
            saveOrUpdateTrackPoint(point);
            // 记录轨迹结束时间
            long pointGpsTimeLong = point.getPointGpsTimeLong();
            String dateTimeNow = "";
            // 点时间早于开始时间时使用开始时间
            if (pointGpsTimeLong < startTimeLong) {
                dateTimeNow = getConvertDate(startTimeLong);
            } else {
                dateTimeNow = getConvertDate(pointGpsTimeLong);
            }
            // 更新轨迹表数据
            updateData(dateTimeNow, point.getPointDistance(), trackTimeSum);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lockDB.unlock();
        }

    }

    /**
     * 删除轨迹点入库
     */
    public void deleteTrackPoint(String trackCreateTime) {
        // Removes every point with the given stamp but leaves the track row in place; if the
        // handle is closed it opens system.db under the MapzoneConfig root path directly.
        try {
            lockDB.lock();
            if (db == null) {
                initDbIfNeed();
            }
            if (db == null || !db.isOpen()) {
                db.openExternalDB(new File(MapzoneConfig.getInstance().getMZRootPath() + "/" + "system.db"));
            }
            // 删除轨迹点
            int rownum = db.delete(TRACK_POINT_TABLE, "track_create_time=?", new String[]{trackCreateTime});
            MZLog.MZStabilityLog("巡护结束时删除原本的轨迹点数量为:" + rownum);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lockDB.unlock();
        }
    }

    /**
     * 删除轨迹入库
     */
    public void deleteTrack(String trackCreateTime) {
        // Removes the track row and then all its points, both matched by the given stamp; the open
        // state is checked again between the two deletes.
        MZLog.MZStabilityLog("deleteTrack");
        try {
            lockDB.lock();
            if (db == null) {
                initDbIfNeed();
            }
            if (db == null || !db.isOpen()) {
                db.openExternalDB(new File(MapzoneConfig.getInstance().getMZRootPath() + "/" + "system.db"));
            }
            // 删除轨迹
            db.delete(TRACK_TABLE, "track_create_time=?", new String[]{trackCreateTime});
            if (db == null || !db.isOpen()) {
                db.openExternalDB(new File(MapzoneConfig.getInstance().getMZRootPath() + "/" + "system.db"));
            }
            // 删除轨迹点
            db.delete(TRACK_POINT_TABLE, "track_create_time=?", new String[]{trackCreateTime});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lockDB.unlock();
        }
    }

    /**
     * Deletes the current session's track and points, using the trackCreateTime field.
     */
    public void deleteTrack() {
        deleteTrack(trackCreateTime);
    }

    /**
     * 将毫秒数值转为时间格式
     */
    private String getConvertDate(long longTime) {
        return DateUtils.getDateTimeNow(5, longTime);
    }

    /**
     * 更新表数据
     */
    public int updateData(String endTime, double trackDistance, long timeSum2) {
        MZLog.MZStabilityLog("updateData——endTime：" + endTime + ";trackDistance:" + trackDistance + ";timeSum:" + timeSum2);
        int rownum = 0;
        try {
            lockDB.lock();
            ContentValues cv = new ContentValues();
            cv.put("endTime", endTime);
            cv.put("distance", Double.valueOf(DateUtils.getFormatTwo(trackDistance)));
            cv.put("xh_time_sum", timeSum2);
            rownum = db.update("track", cv, "track_create_time=?", new String[]{trackCreateTime});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lockDB.unlock();
        }

        MZLog.MZStabilityLog("updateData trackCreateTime ->" + trackCreateTime + "   trackDistance->" + trackDistance + "  endTime->" + endTime);
        return rownum;
    }

    /**
     * 更新表数据
     */
    public int updateTrackStatus(String trackCreateTime, int isCommited) {
        MZLog.MZStabilityLog("updateTrackStatus");
        int rownum = 0;
        try {
            lockDB.lock();
            ContentValues cv = new ContentValues();
            cv.put("xh_is_commited", isCommited);
            rownum = db.update("track", cv, "track_create_time=?", new String[]{trackCreateTime});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lockDB.unlock();
        }

        MZLog.MZStabilityLog("updateTrackStatus trackCreateTime ->" + trackCreateTime);
        return rownum;
    }

    /**
     * 更新表数据
     */
    public int updateTrackSyncStatus() {
        MZLog.MZStabilityLog("updateTrackStatus");
        int rownum = 0;
        try {
            lockDB.lock();
            ContentValues cv = new ContentValues();
            // 标识为已同步
            cv.put("track_synch_state", 1);
            rownum = db.update("track", cv, "track_create_time=?", new String[]{trackCreateTime});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lockDB.unlock();
        }

        MZLog.MZStabilityLog("updateTrackStatus trackCreateTime ->" + trackCreateTime);
        return rownum;
    }

    /**
     * 更新表数据
     */
    public int updateTrackSyncStatus(String trackCreateTime) {
        MZLog.MZStabilityLog("updateTrackStatus");
        int rownum = 0;
        try {
            lockDB.lock();
            ContentValues cv = new ContentValues();
            // 标识为已同步
            cv.put("track_synch_state", 1);
            rownum = db.update("track", cv, "track_create_time=?", new String[]{trackCreateTime});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lockDB.unlock();
        }

        MZLog.MZStabilityLog("updateTrackStatus trackCreateTime ->" + trackCreateTime);
        return rownum;
    }

    /**
     * 更新表数据
     */
    public int updateTrackStatus(String trackCreateTime, String phone, int isCommited) {
        MZLog.MZStabilityLog("updateTrackStatus");
        int rownum = 0;
        try {
            lockDB.lock();
            ContentValues cv = new ContentValues();
            cv.put("xh_is_commited", isCommited);
            rownum = db.update("track", cv, "track_create_time=? and  user_phone_num=?",
                    new String[]{trackCreateTime, phone});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lockDB.unlock();
        }
        return rownum;
    }

    /**
     * 更新表数据
     */
    public int updateTrackPointStatus(String gpsTime, int isCommited) {
        MZLog.MZStabilityLog("updateTrackPointStatus");
        int rownum = 0;
        try {
            lockDB.lock();
            ContentValues cv = new ContentValues();
            cv.put("xh_is_commited", isCommited);
            rownum = db.update("trackPoint", cv, "point_gpstime=?", new String[]{gpsTime});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lockDB.unlock();
        }
        return rownum;
    }

    /**
     * 获取轨迹点
     */
    public List<GeoPoint> queryTrackPoints(String trackCratetime) {
        // Returns the track's points as WGS84 GeoPoints built from longitude and latitude only;
        // the list is empty when nothing matches or on an exception. The query has no ORDER BY, so
        // the order is whatever the database returns.
        Cursor cursor = null;
        List<GeoPoint> Points = new ArrayList<GeoPoint>();
        try {
            lockDB.lock();
            String[] columns = getTrackPointQueryColumns();
            cursor = db.query(TRACK_POINT_TABLE, columns, "track_create_time=?", new String[]{trackCratetime});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    double lon = cursor.getDouble(cursor.getColumnIndex("point_lon"));
                    double lat = cursor.getDouble(cursor.getColumnIndex("point_lat"));
                    GeoPoint point = new GeoPoint(CoordinateSystem.createWGS84(), lon, lat);
                    Points.add(point);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                lockDB.unlock();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lockDB.unlock();
        }
        return Points;
    }

    /**
     * Columns shared by the point queries; getTrackPoint looks up each by name, so it needs every
     * one of them in the cursor.
     */
    private String[] getTrackPointQueryColumns() {
        return new String[]{"track_create_time", "point_id", "point_lon", "point_lat", "point_gpstime",
                "xh_point_speed", "xh_point_altitude", "xh_point_direction", "xh_point_valid", "xh_is_commited"};
    }

    /**
     * 获取轨迹点
     */
    public List<TrackPoint> queryTrackPointsByCreateTime(String trackCreateTime) {
        Cursor cursor = null;
        List<TrackPoint> Points = new ArrayList<TrackPoint>();
        try {
            lockDB.lock();
            String[] columns = getTrackPointQueryColumns();
            cursor = db.query(TRACK_POINT_TABLE, columns, "track_create_time=?", new String[]{trackCreateTime});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TrackPoint point = getTrackPoint(cursor);
                    Points.add(point);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                lockDB.unlock();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lockDB.unlock();
        }
        return Points;
    }

    /**
     * Copies the row the cursor is positioned on into a new TrackPoint; the caller moves the
     * cursor and closes it.
     */
    public TrackPoint getTrackPoint(Cursor cursor) {
        TrackPoint point = new TrackPoint();
        point.setTrackCreateTime(cursor.getString(cursor.getColumnIndex("track_create_time")));
        point.setPointId(cursor.getInt(cursor.getColumnIndex("point_id")));
        point.setPointLon(cursor.getDouble(cursor.getColumnIndex("point_lon")));
        point.setPointLat(cursor.getDouble(cursor.getColumnIndex("point_lat")));
        point.setPointGpsTime(cursor.getString(cursor.getColumnIndex("point_gpstime")));
        point.setSpeed(cursor.getDouble(cursor.getColumnIndex("xh_point_speed")));
        point.setAltitude(cursor.getDouble(cursor.getColumnIndex("xh_point_altitude")));
        point.setDirection(cursor.getDouble(cursor.getColumnIndex("xh_point_direction")));
        point.setPointValid(cursor.getInt(cursor.getColumnIndex("xh_point_valid")));
        point.setIsCommited(cursor.getInt(cursor.getColumnIndex("xh_is_commited")));
        return point;
    }

    /**
     * 获取轨迹点
     */
    public List<TrackPoint> queryTrackPoints(TrackBean track) {
        Cursor cursor = null;
        List<TrackPoint> Points = new ArrayList<TrackPoint>();
        try {
            lockDB.lock();
            String[] columns = getTrackPointQueryColumns();
            cursor = db.query(TRACK_POINT_TABLE, columns, "track_create_time=?",
                    new String[]{track.getTrackCreateTime()});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TrackPoint point = getTrackPoint(cursor);
                    Points.add(point);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                lockDB.unlock();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lockDB.unlock();
        }
        return Points;
    }

    /**
     * 获取轨迹点总数
     */
    public int getTrackPointsCount() {
        Cursor cursor = null;
        int count = -1;
        try {
            lockDB.lock();
            String query_sql = "select count(*) from " + TRACK_POINT_TABLE + " where track_create_time=?";
            cursor = db.rawQuery(query_sql, new String[]{getTrackCreateTime()});
            if (cursor != null && cursor.moveToFirst()) {
                // The count column is looked up by its name "count(*)", which is the label SQLite
                // gives that unaliased expression.
                count = cursor.getInt(cursor.getColumnIndex("count(*)"));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lockDB.unlock();
        }
        return count;
    }

    /**
     * 查询整张轨迹表
     */
    public List<TrackBean> queryTrack() {
        Cursor cursor = null;
        List<TrackBean> tracks = new ArrayList<TrackBean>();
        try {
            lockDB.lock();
            if (db == null) {
                return tracks;
            }
            String query_sql = "select * from " + TRACK_TABLE;
            cursor = db.rawQuery(query_sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TrackBean trackBean = getTrackBean(cursor);
                    tracks.add(trackBean);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                lockDB.unlock();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lockDB.unlock();
        }
        return tracks;
    }

    /**
     * 模拟轨迹
     */
    public TrackBean querySimTrack(String track_create_time) {
        Cursor cursor = null;
        TrackBean trackBean = null;
        try {
            lockDB.lock();
            // Single quotes are doubled so the stamp can sit inside a SQL string literal;
            // String.valueOf turns a null stamp into the text "null".
            String query_sql = "select * from track  where track_create_time =  '"
                    + String.valueOf(track_create_time).replace("'", "''") + "'";
            if (db == null) {
                return null;
            }
            cursor = db.rawQuery(query_sql, null);
            if (cursor != null) {
                // Every matching row is read and each overwrites the previous, so with duplicate
                // stamps the last row returned wins; null comes back when none match, db is null
                // or an exception occurs.
                while (cursor.moveToNext()) {
                    trackBean = getTrackBean(cursor);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                lockDB.unlock();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            lockDB.unlock();
        }
        return trackBean;
    }

    /**
     * 根据条件查询整张轨迹表
     */
    public List<TrackBean> queryTrackByCondition(String where, String[] param) {
        // Caller supplies the where clause and its arguments; null columns select all, which
        // getTrackBean needs.
        Cursor cursor = null;
        List<TrackBean> tracks = new ArrayList<TrackBean>();
        try {
            lockDB.lock();
            if (db == null) {
                return tracks;
            }
            cursor = db.query(TRACK_TABLE, null, where, param);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TrackBean trackBean = getTrackBean(cursor);
                    tracks.add(trackBean);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                lockDB.unlock();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lockDB.unlock();
        }
        return tracks;
    }

    /**
     * 查询整张轨迹表
     */
    public List<TrackBean> queryTrack(String userPhone) {
        // The user's tracks, newest first by id. A null phone becomes the literal text "null", so
        // it matches only rows stored with that text.
        String sql = "select * from " + TRACK_TABLE + " where user_phone_num ='"
                + String.valueOf(userPhone).replace("'", "''") + "' order by id DESC";
        return queryTrackBySql(sql);
    }

    /**
     * 根据轨迹查询轨迹表
     */
    public List<TrackBean> queryTrackBySql(String query_sql) {
        // Runs the given SQL as is; its rows must contain every column getTrackBean reads, which a
        // select * on the track table supplies.
        Cursor cursor = null;
        List<TrackBean> tracks = new ArrayList<TrackBean>();
        try {
            lockDB.lock();
            if (db == null) {
                return tracks;
            }
            cursor = db.rawQuery(query_sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TrackBean trackBean = getTrackBean(cursor);
                    tracks.add(trackBean);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                lockDB.unlock();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lockDB.unlock();
        }
        return tracks;
    }

    /**
     * Maps the current cursor row to a TrackBean; note that the placeName column feeds
     * addressDescribe and distance feeds trackDistance.
     */
    public TrackBean getTrackBean(Cursor cursor) {
        TrackBean trackBean = new TrackBean();
        trackBean.setTrackId(cursor.getInt(cursor.getColumnIndex("id")));
        trackBean.setTrackCreateTime(cursor.getString(cursor.getColumnIndex("track_create_time")));
        trackBean.setTrackName(cursor.getString(cursor.getColumnIndex("trackName")));
        trackBean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
        trackBean.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
        trackBean.setTrackDistance(cursor.getDouble(cursor.getColumnIndex("distance")));
        trackBean.setTimeSum(cursor.getLong(cursor.getColumnIndex("xh_time_sum")));
        trackBean.setUserPhone(cursor.getString(cursor.getColumnIndex("user_phone_num")));
        trackBean.setIsCommited(cursor.getInt(cursor.getColumnIndex("xh_is_commited")));
        trackBean.setMzguid(cursor.getString(cursor.getColumnIndex("mzguid")));
        trackBean.setGhqTrackDistance(cursor.getDouble(cursor.getColumnIndex("ghq_distance")));
        trackBean.setGhqTrackTime(cursor.getString(cursor.getColumnIndex("ghq_time")));
        trackBean.setAddressDescribe(cursor.getString(cursor.getColumnIndex("placeName")));
        trackBean.setActionContent(cursor.getString(cursor.getColumnIndex("actionContent")));
        trackBean.setMacAddress(cursor.getString(cursor.getColumnIndex("mac_address")));
        trackBean.setDeviceTrackId(cursor.getString(cursor.getColumnIndex("device_track_id")));
        trackBean.setTrackSynchState(cursor.getInt(cursor.getColumnIndex("track_synch_state")));
        trackBean.setTrackType(cursor.getInt(cursor.getColumnIndex("track_type")));
        return trackBean;
    }

    /**
     * 根据用户手机号和轨迹创建时间查询轨迹表
     */
    public TrackBean queryTrackByCreateTime(String userPhone, String trackCreateTime) {
        // Never returns null: with no match or a null db the caller receives a new empty
        // TrackBean, so callers must check its fields rather than the reference.
        Cursor cursor = null;
        TrackBean trackBean = new TrackBean();
        try {
            lockDB.lock();
            String query_sql = "select * from " + TRACK_TABLE + " where user_phone_num ='"
                    + String.valueOf(userPhone).replace("'", "''")
                    + "' AND track_create_time='" + String.valueOf(trackCreateTime).replace("'", "''") + "'"
                    + " LIMIT 1";
            if (db == null) {
                return trackBean;
            }
            cursor = db.rawQuery(query_sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    trackBean = getTrackBean(cursor);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                lockDB.unlock();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lockDB.unlock();
        }
        return trackBean;
    }

    /**
     * 新增轨迹
     */
    public void saveOrUpdateTrack() {
        // Logs the whole call stack first, in its own try so that a failure while logging cannot
        // stop the save.
        try {
            // 使用获取当前线程堆栈信息的方法
            StackTraceElement[] temp = new Throwable().getStackTrace();
            StringBuilder lastStackTraceBuilder = new StringBuilder();
            if (temp != null) {
                // 循环遍历每一行堆栈信息并追加到LastStackTraceBuilder中
                for (int i = 0; i < temp.length; i++) {
                    lastStackTraceBuilder.append(temp[i].getClassName());
                    lastStackTraceBuilder.append(".");
                    lastStackTraceBuilder.append(temp[i].getMethodName());
                    lastStackTraceBuilder.append("(");
                    lastStackTraceBuilder.append(temp[i].getFileName());
                    lastStackTraceBuilder.append(":");
                    lastStackTraceBuilder.append(temp[i].getLineNumber() + ")");
                    lastStackTraceBuilder.append("\n");
                }
            }

            // 将StringBuilder转换成字符串
            String stackTrace = lastStackTraceBuilder.toString();

            MZLog.MZStabilityLog("saveOrUpdateTrack trackCreateTime ->" + trackCreateTime);
            MZLog.i("堆栈信息：" + stackTrace);
        } catch (Exception e) {
            MZLog.i(Log.getStackTraceString(e));
        }

        MZLog.MZStabilityLog("saveOrUpdateTrack trackCreateTime ->" + trackCreateTime);
        try {
            // Builds the full track row from the session fields, then inserts it only if no row
            // with this stamp exists; an existing row is left as it is, and later changes go
            // through the update methods.
            lockDB.lock();
            MZLog.MZStabilityLog("saveOrUpdateTrack:");
            ContentValues cv = new ContentValues();
            cv.put("track_create_time", trackCreateTime);
            cv.put("trackName", getTrackName());
            cv.put("startTime", getStartTime());
            cv.put("xh_time_sum", getTrackTimeSum());
            MZLog.MZStabilityLog("轨迹记录：判断是否登录开始");
            // Falls back to "noLogin" when a context exists but no phone is stored.
            String phone = getUserPhone();
            MZLog.MZStabilityLog("轨迹记录：判断是否登录结束");
            cv.put("user_phone_num", phone);
            // A new track starts with commit flag -1; updateTrackStatus changes it later.
            cv.put("xh_is_commited", -1);
            cv.put("endTime", "");
            cv.put("distance", Double.valueOf(DateUtils.getFormatTwo(trackDistance)));
            cv.put("mzguid", mzguid);
            // 0  点选轨迹
            // 1 设备轨迹
            int track_setting_pattern = MapzoneConfig.getInstance().getIntValue("track_setting_pattern", 0);
            if (Integer.valueOf(track_setting_pattern) == 1) {
                // 设置为设备轨迹
                cv.put("track_type", 1);
                // 增加 mac地址 增加  设备轨迹id
                // 拿到mac地址
                cv.put("mac_address", context.getSharedPreferences("patril_cards", Context.MODE_PRIVATE).getString("bluetooth_mac", ""));

                // 拿到设备轨迹id
                cv.put("device_track_id", context.getSharedPreferences("patril_cards", Context.MODE_PRIVATE).getString("track_id", ""));

                // 设备轨迹 自动标识未同步
                cv.put("track_synch_state", 0);
            } else {
                // 设置为 非设备轨迹
                cv.put("track_type", 0);

                // 非设备轨迹 标识为已同步
                cv.put("track_synch_state", 1);
            }

            int count = 0;
            // 轨迹创建时间不一样才新增
            String query_sql = "select count(*) from " + TRACK_TABLE + " where track_create_time = '"
                    + String.valueOf(trackCreateTime).replace("'", "''") + "'";
            MZLog.MZStabilityLog("saveOrUpdateTrack query_sql ->" + query_sql);
            MZLog.MZStabilityLog("saveOrUpdateTrack values ->" + cv.toString());
            // 查询表
            if (db != null) {
                // The loop reads the single count row; count stays 0 if no row comes back.
                Cursor cursor = db.rawQuery(query_sql, new String[]{});
                while (cursor.moveToNext()) {
                    count = cursor.getInt(cursor.getColumnIndex("count(*)"));
                }
                MZLog.MZStabilityLog("saveOrUpdateTrack count ->" + count);
                if (count == 0) {
                    db.insert(TRACK_TABLE, cv);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lockDB.unlock();
        }
    }

    /**
     * 添加轨迹点
     */
    private long saveOrUpdateTrackPoint(TrackPoint point) {
        // Inserts a new point row on every call and returns the insert result, or 0 on an
        // exception. The stamp comes from the point itself, not from the session field, which the
        // local variable shadows here.
        long rownum = 0;
        try {
            lockDB.lock();
            ContentValues cv = new ContentValues();
            String trackCreateTime = point.getTrackCreateTime();
            cv.put("track_create_time", trackCreateTime);
            cv.put("point_id", point.getPointId());
            // Coordinates go through DateUtils.getFormat, while direction, speed and altitude use
            // getFormatTwo; each result is parsed back to Double before storing.
            cv.put("point_lon", Double.valueOf(DateUtils.getFormat(point.getPointLon())));
            cv.put("point_lat", Double.valueOf(DateUtils.getFormat(point.getPointLat())));
            cv.put("point_gpstime", point.getPointGpsTime());
            cv.put("xh_point_direction", Double.valueOf(DateUtils.getFormatTwo(point.getDirection())));
            cv.put("xh_point_speed", Double.valueOf(DateUtils.getFormatTwo(point.getSpeed())));
            cv.put("xh_point_altitude", Double.valueOf(DateUtils.getFormatTwo(point.getAltitude())));
            cv.put("xh_point_valid", point.getPointValid());
            cv.put("xh_is_commited", point.getIsCommited());

            // 添加轨迹点
            rownum = db.insert(TRACK_POINT_TABLE, cv);
            MZLog.MZStabilityLog("轨迹：saveOrUpdateTrackPoint：保存轨迹点到数据库。 TrackCreateTime：" + trackCreateTime);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lockDB.unlock();
        }

        return rownum;
    }

    /**
     * Pass-through without the lock; returns null when db is null or the table name is empty, and
     * the caller must close the cursor.
     */
    public Cursor query(String tableName, String[] columns, String where, String[] param) {
        Cursor cursor = null;
        if (db != null && !TextUtils.isEmpty(tableName)) {
            cursor = db.query(tableName, columns, where, param);
        }
        return cursor;
    }

    /**
     * Pass-through raw query without the lock; null when db is null or the SQL is empty; the
     * caller closes the cursor.
     */
    public Cursor rawQuery(String qSql, String[] params) {
        MZLog.MZStabilityLog("rawQuery sql ->" + qSql);
        Cursor cursor = null;
        if (db != null && !TextUtils.isEmpty(qSql)) {
            cursor = db.rawQuery(qSql, params);
        }
        return cursor;
    }

    /**
     * Returns -1 when db is null or the table name is empty, as opposed to 0 when the update ran
     * but matched no rows.
     */
    public int update(String tableName, ContentValues values, String whereClause, String[] param) {
        MZLog.MZStabilityLog("update tableName ->" + tableName + "   values->" + values.toString());
        int rownum = -1;
        if (db != null && !TextUtils.isEmpty(tableName)) {
            rownum = db.update(tableName, values, whereClause, param);
        }
        return rownum;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTrackCreateTime() {
        return trackCreateTime;
    }

    public void setTrackCreateTime(String trackCreateTime) {
        this.trackCreateTime = trackCreateTime;
    }

    public void setTrackDistance(double trackDistance) {
        this.trackDistance = trackDistance;
    }

    public long getStartTimeLong() {
        return startTimeLong;
    }

    public void setStartTimeLong(long startTimeLong) {
        this.startTimeLong = startTimeLong;
    }

    public long getEndTimeLong() {
        return endTimeLong;
    }

    public void setEndTimeLong(long endTimeLong) {
        this.endTimeLong = endTimeLong;
    }

    public long getTrackDuration() {
        return trackDuration;
    }

    public void setTrackDuration(long trackDuration) {
        this.trackDuration = trackDuration;
    }

    public double getTrackDistance() {
        return trackDistance;
    }

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public long getTrackTimeSum() {
        return trackTimeSum;
    }

    public void setTrackTimeSum(long trackTimeSum) {
        this.trackTimeSum = trackTimeSum;
    }

    public String getMzguid() {
        return mzguid;
    }

    public void setMzguid(String mzguid) {
        this.mzguid = mzguid;
    }

    /**
     * Closes the handle obtained from SystemDBHelper; initDbIfNeed reopens it through
     * SystemDBHelper.init.
     */
    public void closeDB() {
        if (db != null) {
            db.closeDb();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ExternalDBHelper getDb() {
        return db;
    }

    // 更新轨迹距离
    public int updateData(TrackPoint trackPoint) {
        int rownum = 0;
        try {
            lockDB.lock();
            ContentValues cv = new ContentValues();
            cv.put("distance", Double.valueOf(DateUtils.getFormatTwo(trackPoint.getPointDistance())));
            rownum = db.update("track", cv, "track_create_time=?",
                    new String[]{trackPoint.getTrackCreateTime()});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lockDB.unlock();
        }

        MZLog.MZStabilityLog("updateData trackCreateTime ->" + trackPoint.getTrackCreateTime() + "，distance：" + DateUtils.getFormatTwo(trackPoint.getPointDistance()));
        return rownum;
    }

    // 保存轨迹点入库
    public void saveTrackDBPoint(TrackPoint trackPoint, String trackCreateTime) {
        MZLog.MZStabilityLog("saveTrackDBPoint trackCreateTime ->" + trackCreateTime);
        try {
            lockDB.lock();
            trackPoint.setTrackCreateTime(trackCreateTime);
            // 保存数据库
            saveOrUpdateTrackPoint(trackPoint);
            // 更新轨迹表数据
            updateData(trackPoint);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lockDB.unlock();
        }
    }

    /**
     * With a context, reads last_login_phone from the "user_info" preferences and uses "noLogin"
     * when it is empty; without a context, the result is whatever LoginSet.userLogin.getUser()
     * returns.
     */
    public String getUserPhone() {
        String userPhone = "noLogin";
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(
                    "user_info", Context.MODE_PRIVATE);
            if (sp != null) {
                userPhone = sp.getString("last_login_phone", "");
                if (!TextUtils.isEmpty(userPhone)) {
                    return userPhone;
                }
                userPhone = "noLogin";
            }
        } else {
            userPhone = LoginSet.userLogin.getUser();
        }
        return userPhone;
    }

}

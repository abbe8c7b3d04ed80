/*
 * Keeps the shared track-recording state in one lazily created instance: the auto-correction flag,
 * the patrol flag, the record/stop/pause status, the creation time and the upload listener. The
 * two mode settings are read from MapzoneConfig the first time their getter sees the unread
 * marker, and their setters write both the field and the config entry. The track database is
 * fetched again from TrackManager on each getTrackDataBaseMain call. getLastTrackBean and
 * getLastTrackLastPoint query that database for the signed-in user's newest track and its final
 * point.
 */
package com.zallabex.zmnmodule.helper.map_status;

import android.text.TextUtils;

import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.zallabex.zmnmodule.activity.fragment.HomeFragment;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.listener.TrackUploadListener;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.track.TrackBean;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackDataBase;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackPoint;

/**
 * 轨迹状态管理者
 */
public class TrackStatusManager {
    private static TrackStatusManager mapStatusManager;
    private boolean isOpenComparison = false;//是否打开自动纠偏
    /**
     * The field is public, so code that assigns it directly skips the config write that
     * setTrackSettingPattern performs.
     */
    public int trackSettingPattern = -1;//点击顶部状态信息的设置模式，未读取时为-1，默认为0
    public int
            trackPattern =
            0;//点击顶部状态信息的开启轨迹的模式，默认3为双重勾选，未读取时为0
    private boolean cardsPatroling = false; //是否在巡护中 默认没有开启

    private int current_track_status = 2;//目前的轨迹状态  1-录制中，2-停止，3-暂停

    private String trackCreateTime = "";//新建轨迹的时间

    private TrackDataBase trackDataBaseMain;//主线程的轨迹数据库

    private TrackUploadListener trackUploadListener;

    private TrackStatusManager() {

    }

    public static TrackStatusManager getInstance() {
        if (mapStatusManager == null) {
            synchronized (TrackStatusManager.class) {
                if (mapStatusManager == null) {
                    mapStatusManager = new TrackStatusManager();
                }
            }
        }
        return mapStatusManager;
    }

    public boolean isOpenComparison() {
        return isOpenComparison;
    }

    public void setOpenComparison(boolean openComparison) {
        isOpenComparison = openComparison;
    }

    /**
     * 设置轨迹的模式 是快捷模式 还是 双击模式
     */
    public int getTrackSettingPattern() {
        if (trackSettingPattern == -1) {
            // The config is read only while the field still holds -1, with 0 as the fallback.
            // After that the cached value is returned even if the config entry changes elsewhere.
            trackSettingPattern = Integer.valueOf(MapzoneConfig.getInstance().getIntValue("track_setting_pattern", 0));
        }
        return trackSettingPattern;
    }

    public void setTrackSettingPattern(int trackSettingPattern) {
        this.trackSettingPattern = trackSettingPattern;
        //数据存储到文件中
        MapzoneConfig.getInstance().putInt("track_setting_pattern", trackSettingPattern);
    }

    /**
     * 轨迹模式，是双重勾选，还是只录制工作流 或者 轨迹
     */
    public int getTrackPattern() {
        // 0 is the unread marker, so while the field holds 0 every call reads the config again,
        // which falls back to 3 when the key is absent.
        if (trackPattern == 0) {
            trackPattern = Integer.valueOf(MapzoneConfig.getInstance().getIntValue("track_pattern", 3));
        }
        return trackPattern;
    }

    public void setTrackPattern(int trackPattern, HomeFragment fragment) {
        this.trackPattern = trackPattern;
        //数据存储到文件中
        MapzoneConfig.getInstance().putInt("track_pattern", trackPattern);
        MZLog.MZStabilityLog("巡护模式设定：" + trackPattern);
    }

    public boolean isCardsPatroling() {
        return cardsPatroling;
    }

    public void setCardsPatroling(boolean cardsPatroling, HomeFragment fragment) {
        this.cardsPatroling = cardsPatroling;
        // The fragment's track info is refreshed only when a fragment is passed; with null only
        // the flag changes.
        if (fragment != null) {
            fragment.updateTrackInfo();
        }
    }

    public int getCurrent_track_status() {
        return current_track_status;
    }

    public void setCurrent_track_status(int current_track_status) {
        this.current_track_status = current_track_status;
    }

    public String getTrackCreateTime() {
        return trackCreateTime;
    }

    public void setTrackCreateTime(String trackCreateTime) {
        this.trackCreateTime = trackCreateTime;
    }

    public TrackDataBase getTrackDataBaseMain() {
        // TrackManager's database is read again on each call and cached in the field that
        // closeTrackData closes, so closeTrackData has an effect only after this getter has run.
        trackDataBaseMain = TrackManager.getInstance().trackDataBase;
        return trackDataBaseMain;
    }

    public void closeTrackData() {
        if (trackDataBaseMain != null) {
            trackDataBaseMain.closeDB();
            trackDataBaseMain = null;
        }
    }

    /**
     * 获取最新保存的轨迹数据
     */
    public TrackBean getLastTrackBean() {
        String user_phone_num = UserManager.getInstance().getXhUser().getUser_phone_num();
        TrackDataBase trackDataBaseMain = TrackStatusManager.getInstance().getTrackDataBaseMain();

        // An empty phone number or a missing database skips the query and gives null.
        if (!TextUtils.isEmpty(user_phone_num) && trackDataBaseMain != null) {
            //userTrackList，单引号转义以防SQL注入
            List<TrackBean>
                    tracks =
                    trackDataBaseMain.queryTrackBySql("select * from " + "track" + " where user_phone_num ='" + user_phone_num.replace("'", "''") + "' order by track_create_time DESC");
            if (!tracks.isEmpty()) {
                if (tracks.size() != 0) {
                    MZLog.MZStabilityLog("获取的轨迹列表中第一条时间为：" + tracks.get(0).getTrackCreateTime());
                    return tracks.get(0);
                }
            }
        }
        return null;
    }

    public TrackPoint getLastTrackLastPoint() {
        TrackBean trackBean = getLastTrackBean();
        // The field is read directly here; getLastTrackBean has just called the getter, so the
        // field holds TrackManager's current database.
        if (trackBean != null && trackDataBaseMain != null) {
            List<TrackPoint> pointList = trackDataBaseMain.queryTrackPoints(trackBean);
            if (!pointList.isEmpty() && pointList.size() != 0) {
                // The last element of the point list is returned as the track's final point; an
                // empty list gives null.
                return pointList.get(pointList.size() - 1);
            }
        }
        return null;
    }

    public void setTrackUploadListener(TrackUploadListener trackUploadListener) {
        this.trackUploadListener = trackUploadListener;
    }

    public TrackUploadListener getTrackUploadListener() {
        return trackUploadListener;
    }
}

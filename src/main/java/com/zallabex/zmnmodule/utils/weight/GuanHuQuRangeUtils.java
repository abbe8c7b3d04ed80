/*
 * Decides whether the device stands inside a management area stored as polygons in the
 * XH_MANAGE_AREA table, warns the main screen when it does not, and records an attendance sign-in
 * once the device is inside. Each track update enters onTrackStatusChanged, which first runs
 * isOverGuanHuQuRange to confirm the area data is loaded and usable, then intersects the track
 * point with the area layer and either hides the warning and calls signInEvent or shows the
 * warning. signInEvent compares a stored user-and-date key under FIRST_ENTER_GUANHUQU_DATE with
 * the current one, so at most one sign-in is stored and uploaded per user and date string.
 * setContext must be called with an XHMainActivity before updates can act on position.
 */
package com.zallabex.zmnmodule.utils.weight;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.listen.TrackListener;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.zallabex.zmnmodule.activity.XHMainActivity;
import com.zallabex.zmnmodule.bean.BusinessContentBean;
import com.zallabex.zmnmodule.helper.map_status.MapStatusManager;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.more.DateUtils;
import com.zallabex.zmnmodule.utils.string.StringUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.UUID;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchPretreatment;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackPoint;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.json.JSONObject;

public class GuanHuQuRangeUtils implements TrackListener {
    /**
     * Created on the first getInstance call and then returned to every caller, so the activity set
     * through setContext is shared by them all.
     */
    private static GuanHuQuRangeUtils instance;
    private Activity activity;

    public static GuanHuQuRangeUtils getInstance() {
        if (instance == null)
            instance = new GuanHuQuRangeUtils();
        return instance;
    }

    /**
     * The activity is cast to XHMainActivity when a track update is handled; any other Activity
     * type makes that cast throw, which the catch in onTrackStatusChanged swallows, so no warning
     * is shown or hidden and no sign-in is made.
     */
    public void setContext(Activity context) {
        this.activity = context;
    }

    /**
     * @return true 超出范围
     */
    public boolean isOverGuanHuQuRange() {
        // Starts as true so that every early return below reports out of range; the method looks
        // only at whether area data exists, not at the current position.
        boolean isOverG = true;

        if (!DataManager.getInstance().isLoadData()) {
            return isOverG;
        }

        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
        if (mapControl == null || mapControl.getGeoMap() == null) {
            return isOverG;
        }

        FeatureLayer fLayer = mapControl.getGeoMap().getFeatureLayerByTableName(tableName);
        if (fLayer == null) {
            return isOverG;
        }

        GeometryType gType = fLayer.getGeometryType();
        // Only polygon or multipolygon layers can contain a point, so any other geometry type is
        // treated as having no usable area.
        if (gType != GeometryType.GeometryTypeMultiPolygon && gType != GeometryType.GeometryTypePolygon) {
            return isOverG;
        }

        Table guanhuquTable = DataManager.getInstance().getTable(tableName);
        if (guanhuquTable == null) {
            return isOverG;
        }

        // Queries all rows with an empty filter; a table with no rows means there is no area to be
        // inside.
        RecordSet drs = guanhuquTable.Query("*", "");
        if (drs.size() == 0) {
            return isOverG;
        }

        // Reached only when data is loaded and the layer, its polygon type, the table and at least
        // one row all exist.
        return false;
    }

    /**
     * 当前位置是否在区域范围内
     * 在范围内时，以 用户+时间 判断是否已签到，未签到则签到
     */
    @Override
    public void onTrackStatusChanged(Location location, TrackPoint trackPoint) {
        if (trackPoint == null) {
            return;
        }

        // When no usable area exists nothing is shown or signed, so the warning layout keeps
        // whatever state it had.
        if (isOverGuanHuQuRange()) {
            return;
        }

        if (activity == null) {
            return;
        }
        try {
            double gpsX = trackPoint.getPointLon();
            double gpsY = trackPoint.getPointLat();
            // isOverGuanHuQuRange checked these same calls moments earlier; a null here would
            // throw and be caught below.
            MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
            FeatureLayer fLayer = mapControl.getGeoMap().getFeatureLayerByTableName(tableName);
            if (fLayer == null) {
                return;
            }

            // The track point's longitude and latitude are wrapped as a WGS84 point and tested
            // against the features of the area layer; each returned row is an intersecting
            // feature.
            List<DataRow> drs = SketchPretreatment.getIntersectData(fLayer, new GeoPoint(CoordinateSystem.createWGS84(), gpsX, gpsY));

            // A null and an empty result both count as zero hits, meaning the point lies outside
            // every area.
            int lenght = (drs == null || drs.isEmpty()) ? 0 : drs.size();
            boolean isInRange = lenght > 0;
            if (isInRange) {
                //在区域范围内，隐藏提醒并签到
                ((XHMainActivity) activity).showGuanHuQuErrorMsgLayout(false);
                // Called on every in-range update; the stored key checked in signInEvent is what
                // keeps this from signing in repeatedly.
                signInEvent();
            } else {
                //弹框警告用户
                ((XHMainActivity) activity).showGuanHuQuErrorMsgLayout(true);
                MZLog.MZStabilityLog("GuanHuQuRangeUtils: 您当前所在位置超出管护区范围");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //生成 账户+时间
    private String getUserAndFirstEnterTime() {
        String firstEnterTime = DateUtils.getDateTimeNow(4);
        // For user u1 and a date string D the key is "u1-D", so a new key, and thus a new sign-in,
        // appears when either the user or the date string changes.
        firstEnterTime = LoginSet.userLogin.getUser() + "-" + firstEnterTime;
        return firstEnterTime;
    }

    //根据  账户+时间 去决定是否上传签到事件
    private void signInEvent() {
        try {
            // Empty string when no sign-in was ever stored, which never equals a key, since every
            // key contains the "-" separator.
            String firstEnterTime = MapzoneConfig.getInstance().getString(FIRST_ENTER_GUANHUQU_DATE, "");
            String dateTime = getUserAndFirstEnterTime();
            if (dateTime.equalsIgnoreCase(firstEnterTime)) {
                //有当前用户的登录时间，说明已经签到了
                Log.d(StringUtils.TAG, "已进入管护区且签到了，无须重复签到...");
                MZLog.MZStabilityLog("GuanHuQuRangeUtils: 已进入管护区且签到了，无须重复签到...");
            } else {
                //没有当前用户的登录时间，说明没签到
                BusinessContentBean bcBean = new BusinessContentBean();
                bcBean.setBnusinessKey("ATTENDANCE");
                bcBean.setBnusinessUid(UUID.randomUUID().toString());
                bcBean.getBusinessStatus().setCurrentAction("1");
                // The insert date is later parsed with the pattern yyyy-MM-dd HH:mm:ss, so
                // DateUtils format 6 must yield that shape, or the ParseException is caught below
                // and nothing is stored or uploaded.
                bcBean.setInsertDate(DateUtils.getDateTimeNow(6));
                bcBean.setGpsX(MapStatusManager.getInstance().getGpsx());
                bcBean.setGpsY(MapStatusManager.getInstance().getGpsy());
                JSONObject json = new JSONObject();
                //收集时间取当前时间与录入时间中较早的一个
                String nowDateTime = DateUtils.getDateTimeNow(6);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long currentTime = sdf.parse(nowDateTime).getTime();
                String insertDate = bcBean.getInsertDate();
                long upLoadTime = sdf.parse(insertDate).getTime();
                // Both times come from the same clock moments apart; with insert 10:00:00 and now
                // 10:00:01, currentTime is larger and the insert date is used, while equal times
                // select the now string, which has the same value.
                String collectTime = currentTime > upLoadTime ? insertDate : nowDateTime;
                json.put("GUID", bcBean.getBnusinessUid());
                json.put("COLLECTION_TIME", collectTime);
                json.put("UPLOADE_TIME", bcBean.getInsertDate());
                json.put("LONGITUDE", MapStatusManager.getInstance().getGpsx() + "");
                json.put("LATITUDE", MapStatusManager.getInstance().getGpsy() + "");
                json.put("WORK_TYPE", "1");
                bcBean.setBnusinessJson(json.toString());
                bcBean.setUploadLoadStatus(bcBean.getBusinessStatus().getStatusString());
                // The record is saved locally by its UID before any upload, so it exists even when
                // the upload fails.
                DBManager.getInstance().getContentDatabaseOperations().insertOrUpdateByUid(bcBean.getBnusinessUid(), bcBean);

                // The key is stored before the upload result is known, so a failed upload still
                // counts as signed in for this user and date string.
                MapzoneConfig.getInstance().putString(FIRST_ENTER_GUANHUQU_DATE, getUserAndFirstEnterTime());

                // The listener is set before uploadEvent so the result callback is in place when
                // the upload reports back; only statusCode "1" is logged as success, and other
                // codes pass silently.
                UploadEventUtils.getInstance().setUploadEventListener(new UploadEventUtils.UploadEventListener() {
                    @Override
                    public void uploadEventHttpResult(String statusCode, String errorMsg) {
                        if (statusCode.equalsIgnoreCase("1")) {
                            //上传签到事件成功
                            Log.d(StringUtils.TAG, "首次进入管护区，签到成功");
                            MZLog.MZStabilityLog("GuanHuQuRangeUtils: 签到完成");
                        }
                    }
                });
                UploadEventUtils.getInstance().uploadEvent(bcBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String FIRST_ENTER_GUANHUQU_DATE = "first_enter_guanhuqu_date";
    public final static String tableName = "XH_MANAGE_AREA";
}

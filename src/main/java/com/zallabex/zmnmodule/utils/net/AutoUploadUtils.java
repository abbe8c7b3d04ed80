/*
 * Uploads data that is still pending. For business events, it selects records whose
 * uploadLoadStatus matches one of two fixed strings and hands each to UploadEventUtils on a single
 * background thread. For tracks, it selects the logged-in user's uncommitted tracks, skips any
 * still recording or currently in use, and derives an address for each from the centre of its
 * points. The address comes from the Tianditu geocoder when the device is online, or from a fixed
 * message otherwise. It then uploads the track points and writes the commit status and address
 * back to the track table. The static localMsg carries the address from the geocoding step to
 * uploadTrack, which copies it before sending.
 */
package com.zallabex.zmnmodule.utils.net;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.NetworkUtils;
import com.zallabex.zmnmodule.bean.BusinessContentBean;
import com.zallabex.zmnmodule.helper.map_status.MapStatusManager;
import com.zallabex.zmnmodule.helper.map_status.TrackStatusManager;
import com.zallabex.zmnmodule.helper.user_status.BackOnLineLogin;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.listener.TrackUploadListener;
import com.zallabex.zmnmodule.utils.TagUtils;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.string.StringUtils;
import com.zallabex.zmnmodule.utils.weight.UploadEventUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackBean;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackDataBase;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackPoint;

/**
 * <pre>
 *     desc   : 自动上传工具
 * </pre>
 */
public class AutoUploadUtils {

    /**
     * Shared by all tracks. The geocoder callbacks write it, and each upload saves the value
     * it held when that upload started into placeName.
     */
    private static String localMsg = "";
    /**
     * Created on the first autoUploadEvent call. Being single-threaded, it runs event-upload
     * passes one after another in submission order.
     */
    private static ExecutorService executorService;

    private static List<BusinessContentBean> getNotUploadEvent() {

        // Stays an empty list if the query throws, so callers can call size() and isEmpty()
        // without a null check.
        List<BusinessContentBean> temp = new ArrayList<>();
        try {
            String sql = "SELECT * FROM TABLE_BUSINESS_CONTENT WHERE  uploadLoadStatus = '-1_-2_-2_1' OR uploadLoadStatus ='-1_-2_-2_3'";
            temp = DBManager.getInstance().getContentDatabaseOperations().execRawQuery(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return temp;
    }

    /**
     * 自动上传事件
     */
    public static void autoUploadEvent() {

        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // uploadEvents runs on the executor thread, so autoUploadEvent returns before any
                // query or request is made.
                uploadEvents();
            }
        });

    }

    /**
     * 上传未上传的事件
     */
    private static void uploadEvents() {

        //1.获取未上传事件
        List<BusinessContentBean> notUploadEvents = getNotUploadEvent();
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "自动上传事件总记录数：" + notUploadEvents.size());
        if (notUploadEvents.isEmpty() || notUploadEvents.size() == 0) {
            return;
        }

        String userToken = UserManager.getInstance().getUserToken();
        // Without a token, an online login is started and nothing is uploaded on this pass. The
        // events keep their status and are picked up by the next call.
        if (TextUtils.isEmpty(userToken)) {

            BackOnLineLogin backOnLineLogin = new BackOnLineLogin();
            backOnLineLogin.onLineLogin();

            return;
        }

        //2.遍历事件，按顺序执行事件上传
        for (BusinessContentBean item : notUploadEvents) {

            // Items are handed over in query order. How and when each record's status changes
            // after upload depends on UploadEventUtils.
            UploadEventUtils.getInstance().uploadData(item);

        }


    }

    /**
     * 处理上传事件网络请求结果,记录结果
     */
    private static void onDataHttpResult(BusinessContentBean businessContentBean, String addStatus_ss) {

        // Stores the new add status in the bean's status object, rebuilds the combined status
        // string from it, and saves the bean by its uid. Whether it stays selectable by
        // getNotUploadEvent depends on that rebuilt string.
        businessContentBean.getBusinessStatus().setAddStatus(addStatus_ss);
        String upStatus = businessContentBean.getBusinessStatus().getStatusString();
        businessContentBean.setUploadLoadStatus(upStatus);
        DBManager.getInstance().getContentDatabaseOperations().insertOrUpdateByUid(businessContentBean.getBnusinessUid(), businessContentBean);
    }

    /**
     * 自动上传轨迹
     */
    public static void autoUploadTrack() {

        // 1.获取登录用户信息
        String user_phone_num = UserManager.getInstance().getXhUser().getUser_phone_num();
        MZLog.MZStabilityLog("user_phone_num:" + user_phone_num);
        // Tracks are selected per phone number, so without a logged-in number there is nothing to
        // query.
        if (TextUtils.isEmpty(user_phone_num)) {
            return;
        }

        // 2.获取未提交轨迹
        List<TrackBean> listTracks = TrackStatusManager.getInstance().getTrackDataBaseMain().queryTrackByCondition("user_phone_num=? and  xh_is_commited=?", new String[]{user_phone_num, "-1"});
        if (listTracks.isEmpty() || listTracks.size() == 0) {
            return;
        }

        for (TrackBean item : listTracks) {

            if (item != null) {
                //判断是否为正在记录轨迹
                if (item.getTrackType() == 1 && item.getTrackSynchState() == 0) {
                    continue;
                }
            } else {
                continue;
            }
            // 3.获取轨迹创建时间
            String track_create_time = item.getTrackCreateTime();

            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "autoUploadTrack StartTime：" + item.getStartTime() + "   EndTime：" + item.getEndTime() + "    CreateTime:" + item.getTrackCreateTime());
            //没有创建时间，则不进行上传
            if (item == null || StringUtils.stringIsNullOrEmpty(track_create_time)) {
                continue;
            }
            MZLog.MZStabilityLog("TrackStatusManager.getInstance().getTrackCreateTime():" + TrackStatusManager.getInstance().getTrackCreateTime());
            String track_create_time1 = TrackManager.getInstance().trackDataBase.getTrackCreateTime();
            MZLog.MZStabilityLog("trackCreateTime1:" + track_create_time1);
            // 跳过当前正在使用的轨迹
            if (track_create_time1 != null && track_create_time.equalsIgnoreCase(track_create_time1)) {
                continue;
            }

            // 4.获取描述并上传
            getTrackDescribeAndUploadTrack(item, track_create_time);



        }


    }

    /**
     * 根据轨迹对象获取描述，并上传轨迹
     *
     * @param track             轨迹
     * @param track_create_time 轨迹数据库唯一id
     */
    private static void getTrackDescribeAndUploadTrack(TrackBean track, String track_create_time) {

        // 获取轨迹点
        List<GeoPoint> listTrackPoints = TrackManager.getInstance().queryTrackPoints(track_create_time);

        // A track with no points is still uploaded, with an empty address.
        if (listTrackPoints.size() > 0) {

            CoordinateSystem coordinateSystem = listTrackPoints.get(0).getCoordinateSystem();
            GeoLine trackLine = new GeoLine(coordinateSystem);
            trackLine.addPoints(listTrackPoints);
            // 获取轨迹对应描述
            GeoPoint geoPoint = trackLine.getEnvelope().getCentrePoint();
            if (geoPoint != null) {
                double lon = geoPoint.getX();
                double lat = geoPoint.getY();
                // 判断经纬度
                if (lon != 0 && lon != -1 && lat != 0 && lat != -1) {

                    // When offline, the no-network text becomes the address and the upload
                    // proceeds at once, without waiting for geocoding.
                    if (!NetworkUtils.isConnected()) {
                        localMsg = "没有网络";
                        track.setAddressDescribe(localMsg);
                        uploadTrack(track, track_create_time);
                    } else {

                        // Builds the geocode query with lon and lat from the envelope centre and
                        // ver 1. The key is read from MapzoneConfig under TIANDITU_TOKEN.
                        String postStr = "'lon':" + lon + ",'lat':" + lat + ",'ver':1";
                        String requrl = "http://api.tianditu.gov.cn/geocoder?postStr={" + postStr + "}&type=geocode&tk=" + MapzoneConfig.getInstance().getString("TIANDITU_TOKEN");

                        HttpHelper.getInstance().getLocalMsg(requrl, new ZenveTroExpandListener() {
                            @Override
                            public void onActionResponse(String status, String result) {

                                // Cleared first, so any response that does not reach one of the
                                // assignments below leaves the address empty.
                                localMsg = "";
                                // On HTTP "200", the address is taken only when the body has
                                // status "0" and a non-empty result.formatted_address. That
                                // address is also published as the current address in
                                // MapStatusManager.
                                if (status.equals("200")) {//请求正确
                                    if (!TextUtils.isEmpty(result)) {

                                        try {
                                        JSONObject jsonObject = JSONObject.parseObject(result);
                                        if (jsonObject.containsKey("status")) {
                                            String status_ss = (String) jsonObject.get("status");
                                            if (status_ss.equals("0")) {
                                                if (jsonObject.containsKey("result")) {
                                                    JSONObject jsonResult = (JSONObject) jsonObject.get("result");
                                                    if (jsonResult.containsKey("formatted_address")) {
                                                        String addressString = (String) jsonResult.get("formatted_address");
                                                        if (!TextUtils.isEmpty(addressString)) {
                                                            localMsg = addressString;
                                                            MapStatusManager.getInstance().setCurrentAddressInfo(localMsg);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {

                                    // On other statuses, four known error texts are mapped to
                                    // readable hints. Any other body leaves the address empty.
                                    if (!TextUtils.isEmpty(result)) {

                                        if (result.contains("非法Key") || result.contains("{请到API控制台重新申请Key")) {
                                            localMsg = "未获取有效位置,请检查天地图秘钥配置";
                                        } else if (result.contains("no Route matched with those values")) {
                                            localMsg = "未获取有效位置,天地图接口路径不对";
                                        } else if (result.contains("IP不匹配")) {
                                            localMsg = "未获取有效位置,请检查天地图控制台配置的ip白名单";
                                        } else if (result.contains("权限类型错误")) {
                                            localMsg = "未获取有效位置,请使用浏览器端访问";
                                        }
                                    }

                                }

                                track.setAddressDescribe(localMsg);

                                // Both this callback and onFailure end in uploadTrack, so a
                                // geocoding failure never blocks the track upload.
                                uploadTrack(track, track_create_time);

                            }

                            @Override
                            public void onFailure(String errorMsg) {

                                localMsg = "";
                                track.setAddressDescribe(localMsg);
                                uploadTrack(track, track_create_time);

                            }

                            @Override
                            public void onActionResponse(String json) throws IOException {

                            }
                        });
                    }

                } else {
                    localMsg = "中心点异常";
                    track.setAddressDescribe(localMsg);
                    uploadTrack(track, track_create_time);
                }
            } else {
                localMsg = "";
                track.setAddressDescribe(localMsg);
                uploadTrack(track, track_create_time);
            }

        } else {
            localMsg = "";
            track.setAddressDescribe(localMsg);
            uploadTrack(track, track_create_time);
        }
    }

    /**
     * 轨迹上传,并上传后执行「修改对应状态」，与「监听回调」
     *
     * @param track             轨迹对象
     * @param track_create_time 轨迹唯一id
     */
    private static void uploadTrack(TrackBean track, String track_create_time) {
        List<TrackPoint> listTrackPoints = TrackStatusManager.getInstance().getTrackDataBaseMain().queryTrackPointsByCreateTime(track_create_time);
        // Copies the shared static now, because another track's geocoding callback may overwrite
        // localMsg before this request answers.
        final String placeName = localMsg;
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "autoUploadTrack StartTime2：" + track.getStartTime() + "   EndTime：" + track.getEndTime() + "    CreateTime:" + track.getTrackCreateTime());
        NetManager.getInstance().getTrackForRequest().uploadTrack(track, listTrackPoints, new ZenveTroExpandListener() {
            @Override
            public void onActionResponse(String status, String result) {

                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "轨迹上传完成，状态" + status);

                // Any status other than "0" becomes "-1", which has no case below. Such a response
                // leaves the track's status and address as they were.
                String indexString = "";
                switch (status) {
                    case "0":
                        indexString = status;
                        break;
                    default:
                        indexString = "-1";
                }

                switch (indexString) {
                    case "0":
                        TrackDataBase trackDataBase = TrackStatusManager.getInstance().getTrackDataBaseMain();

                        if (trackDataBase != null) {
                            // Status 1 marks the track as committed, so the xh_is_commited=-1
                            // query no longer returns it. The address snapshot is then saved as
                            // placeName.
                            trackDataBase.updateTrackStatus(track_create_time, 1);
                            // 获取当前描述，在网络访问中进行修改
                            ContentValues values = new ContentValues();
                            // Uses the address value set for this track before the request.
                            values.put("placeName", placeName);
                            trackDataBase.update("track", values, " track_create_time = ?", new String[]{track_create_time});
                        }
                        // The listener is notified only after a successful upload, never from
                        // onFailure.
                        TrackUploadListener trackUploadListener = TrackStatusManager.getInstance().getTrackUploadListener();
                        if (trackUploadListener != null) {
                            trackUploadListener.uploadSeccess();
                        }
                        break;
                }

            }

            @Override
            public void onFailure(String errorMsg) {

                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "轨迹上传失败，服务器返回：" + errorMsg);

                // 上传失败，将轨迹状态改为未提交
                TrackStatusManager.getInstance().getTrackDataBaseMain().updateTrackStatus(track_create_time, -1);
                // 获取当前描述，在网络访问中进行修改
                TrackDataBase trackDataBase = TrackStatusManager.getInstance().getTrackDataBaseMain();
                if (trackDataBase != null) {

                    ContentValues values = new ContentValues();
                    values.put("placeName", placeName);
                    trackDataBase.update("track", values, " track_create_time = ?", new String[]{track_create_time});
                }

            }

            @Override
            public void onActionResponse(String json) throws IOException {

            }
        });

    }

    /**
     * 获取今日时长和距离
     *
     * @return 0时长，1距离
     */
    public static int[] getCurrentDayTimeOrDistanceSum() {

        // Index 0 holds the time sum and index 1 the distance sum. Both stay 0 whenever one of the
        // early-return checks below fails.
        int[] totalTime = new int[2];

        TrackDataBase trackDataBase = TrackStatusManager.getInstance().getTrackDataBaseMain();

        if (trackDataBase == null) {

            return totalTime;
        }

        String track_create_time = TrackStatusManager.getInstance().getTrackCreateTime();

        // The first eight characters of the current track's create time are used as a LIKE prefix.
        // Every track whose create time starts with the same eight characters is summed, and a
        // shorter value returns zeros.
        if (TextUtils.isEmpty(track_create_time) || track_create_time.length() <= 8) {

            return totalTime;
        }

        String sql = "SELECT sum(xh_time_sum) as totalTime,sum(distance) as totalDistance  " +
                "FROM track " +
                "where track_create_time  like '" + track_create_time.substring(0, 8) + "%' ";

        Cursor cursor = trackDataBase.rawQuery(sql, null);

        if (cursor == null) {

            return totalTime;
        }

        // The aggregate query yields one row. getInt truncates each sum to an int before it is
        // stored.
        if (cursor.moveToNext()) {

            int timeColumnIndex = cursor.getColumnIndex("totalTime");
            int distanceColumnIndex = cursor.getColumnIndex("totalDistance");

            totalTime[0] = cursor.getInt(timeColumnIndex);
            totalTime[1] = cursor.getInt(distanceColumnIndex);
        }

        if (cursor != null) {
            cursor.close();
        }

        return totalTime;

    }


}

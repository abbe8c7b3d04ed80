/*
 * Uploads the current day's not-yet-submitted track points to the server whenever the track
 * listener reports a change. Registration adds the singleton as a TrackListener on the
 * application. Each callback passes guards for a non-null point, no send in flight, a live network
 * and the login state. uploadRealTimeLocation then limits attempts to one per ten seconds, queries
 * up to 50 uncommitted points, serialises them to JSON and sends them with the day's time and
 * distance sums. The isUploading flag is shared with the request callbacks and blocks overlapping
 * sends, and a reply code of "0" marks the sent points committed so the next query skips them.
 */
package com.zallabex.zmnmodule.utils.net;

import android.database.Cursor;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.listen.TrackListener;

import com.alibaba.fastjson.JSON;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.NetworkUtils;
import com.zallabex.zmnmodule.bean.PositionBean;
import com.zallabex.zmnmodule.helper.map_status.TrackStatusManager;
import com.zallabex.zmnmodule.helper.user_status.BackOnLineLogin;
import com.zallabex.zmnmodule.helper.user_status.LoginStatus;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.TagUtils;
import com.zallabex.zmnmodule.utils.more.DateUtils;
import com.zallabex.zmnmodule.utils.string.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.track.TrackDataBase;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackPoint;

public class MyLocationUploadTask implements TrackListener {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static MyLocationUploadTask instance;
    /**
     * Set true just before a send and cleared in both request callbacks; while it is true, every
     * track callback returns early.
     */
    private boolean isUploading=false;
    /**
     * Wall-clock milliseconds of the last attempt that passed the ten-second throttle; 0 means no
     * attempt yet.
     */
    private long lastUploadRealTime=0;
    public static MyLocationUploadTask getInstance() {
        if (instance==null){
            instance=new MyLocationUploadTask();
        }
        return instance;

    }

    /**
     * 轨迹监听
     */
    public void registerTrackListener() {

        unregisterTrackListener();
        MapzoneApplication.getInstance().addTrackListeners(this);
    }

    public void unregisterTrackListener(){
        MapzoneApplication.getInstance().removeTrackListener(this);
    }

    @Override
    public void onTrackStatusChanged(Location location, TrackPoint trackPoint) {
        MZLog.MZStabilityLog("onTrackStatusChanged");
        // A null track point ends the callback without any upload.
        if (trackPoint==null)
            return;

        if (isUploading)return;

        // If either check fails the update is dropped, not queued; the next track callback simply
        // tries again.
        if (NetworkUtils.NetworkType.NETWORK_NO==NetworkUtils.getNetworkType()|| !NetworkUtils.isConnected()) {
            return;
        }

        // Login status 1 triggers an online re-login first. The upload then runs from its result
        // callback whatever status that callback reports, and this path returns without uploading
        // directly.
        if (1==LoginStatus.getInstance().getCurrentLoginStatus()){
            BackOnLineLogin backOnLineLogin=new BackOnLineLogin();
            backOnLineLogin.setLoginResultListener(new BackOnLineLogin.LoginResultListener() {
                @Override
                public void loginResult(int status, String msg) {
                    uploadRealTimeLocation();
                }
            });
            backOnLineLogin.onLineLogin();
            return;
        }

        MZLog.MZStabilityLog("uploadRealTimeLocation");
        uploadRealTimeLocation();

    }

    /**
     * 定时上传实时位置信息给后台
     */
    public void uploadRealTimeLocation()
    {
        // Only track status 1 allows an upload; any other value returns before the throttle
        // timestamp is touched.
        int current_track_status = TrackStatusManager.getInstance().getCurrent_track_status();
        if (current_track_status != 1) return;
		
		// Throttle example: the first call stores now (say 100000) and continues. A call at 104000
		// returns, since 4000 < 10000. One at 112000 stores 112000 and continues. If the clock
		// reads earlier than the stored time, the stored time is reset and the call continues.
		if (lastUploadRealTime==0)
            lastUploadRealTime=System.currentTimeMillis();
        else{
            long time=System.currentTimeMillis();
            if (time > lastUploadRealTime){
                if (time-lastUploadRealTime<10*1000)
                    return;
                else {
                    lastUploadRealTime=time;
                }
            }
            else lastUploadRealTime=time;

        }
		
		
        // The throttle time is already updated by this point, so an attempt that ends for lack of
        // a token or points still uses up the ten-second window.
        String userToken = UserManager.getInstance().getUserToken();
        if (TextUtils.isEmpty(userToken)) return;

        MZLog.MZStabilityLog("uploadRealTimeLocation   userToken->***");

        final List<TrackPoint> currentDayNotUploadPoint = getCurrentDayNotUploadPoint();
        // An empty list returns before isUploading is set, so no request is made and the flag is
        // unchanged.
        if (currentDayNotUploadPoint.size()==0)
            return;


        // From here until a callback fires, further track callbacks are dropped.
        isUploading=true;

        String positionList = getPositionListValue(currentDayNotUploadPoint);
        // Index 0 is sent as the time sum and index 1 as the distance sum, both as decimal
        // strings.
        int[] ints = AutoUploadUtils.getCurrentDayTimeOrDistanceSum();
        String sumTime = ints[0] + "";
        String sumDist = ints[1] + "";
        NetManager.getInstance().getBusinessForRequest()
                .sendUserPosition(userToken, positionList, sumDist, sumTime, "1", new ZenveTroExpandListener() {
                    @Override
                    public void onActionResponse(String s) throws IOException {

                    }

                    @Override
                    public void onActionResponse(String tokenCode, String jsonData) {
                        Log.e("uploadRealTimeLocation", "接口实时位置上传成功: ");
                        isUploading = false;
                        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "sendUserPosition.do接口实时位置上传成功："+jsonData);
                        // Only code "0" marks points committed. NetRequest also delivers other
                        // non-error codes here, and those leave the points to be sent again.
                        if (tokenCode.equalsIgnoreCase("0")) {
                            //成功后修改提交状态
                            updateTrackPointUploadStatus(currentDayNotUploadPoint);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {

                        Log.i(StringUtils.TAG, "实时位置上传失败" + errorMsg);
                        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "sendUserPosition.do接口实时位置上传失败" + errorMsg);

                        // The points stay uncommitted and are picked up again by a later query.
                        isUploading=false;

                    }
                });


    }

    /**
     * @param currentDayNotUploadPoint 修改点提交后的提交状态为成功
     */
    private void updateTrackPointUploadStatus(List<TrackPoint> currentDayNotUploadPoint) {

        TrackDataBase trackDataBaseMain= TrackStatusManager.getInstance().getTrackDataBaseMain();
        for (TrackPoint point : currentDayNotUploadPoint) {
            // Each sent point is updated by its GPS time string with status 1, the value the
            // pending-points query filters out.
            trackDataBaseMain.updateTrackPointStatus(point.getPointGpsTime(), 1);
        }
    }

    private String getPositionListValue(List<TrackPoint> trackPointList)
    {

        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() +"接口实时位置上传个数："+ trackPointList.size());

        // An empty list yields an empty string rather than a JSON array.
        if (trackPointList==null|| trackPointList.size()==0) return "";
        List<PositionBean> positionBeans=new ArrayList<>();

        for (TrackPoint point : trackPointList) {
            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() +"接口实时位置上传个数：x"+point.getPointLon()+" y: "+point.getPointLat());

            PositionBean bean = new PositionBean();
            bean.setX(point.getPointLon());
            bean.setY(point.getPointLat());
            // The GPS time is parsed with pattern yyyyMMddHHmmss into a long used as ts; x carries
            // longitude and y carries latitude.
            long l = DateUtils.stringTimeParselong(point.getPointGpsTime(), "yyyyMMddHHmmss");

            bean.setTs(l);
            positionBeans.add(bean);
        }
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() +"接口实时位置上传positionBeans个数"+ positionBeans.size());


        // fastjson serialises the beans as a JSON array, one object per point.
        String json = JSON.toJSONString(positionBeans);

        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() +"接口实时位置上传内容"+ json);

        return json;
    }
    private List<TrackPoint> getCurrentDayNotUploadPoint()
    {
        MZLog.MZStabilityLog("getCurrentDayNotUploadPoint ");

        List<TrackPoint> pointList=new ArrayList<TrackPoint>();
        TrackDataBase trackDataBaseMain= TrackStatusManager.getInstance().getTrackDataBaseMain();
        // Without a main track database there is nothing to query, so an empty list is returned.
        if (trackDataBaseMain==null){
            return pointList;
        }

        // The day filter comes from the track manager's database create time, while the rows
        // themselves are read from the main track database.
        String currentTime =TrackManager.getInstance().trackDataBase.getTrackCreateTime();
        MZLog.MZStabilityLog("getCurrentDayNotUploadPoint  currentTime->"+currentTime);
        // Times of eight characters or fewer are rejected, because the next step cuts a prefix of
        // exactly eight.
        if (TextUtils.isEmpty(currentTime)|| currentTime.length()<=8)
            return pointList;
        //取当前天内轨迹点
        //1 取未提交的轨迹点
        currentTime= currentTime.substring(0, 8)+"%";

        // Each batch holds at most 50 rows whose commit flag is null or not 1, so a larger backlog
        // goes out over several throttled uploads.
        String queryTrackPointSql="SELECT * FROM trackPoint where track_create_time  like '"+currentTime+"' and " +
                " (xh_is_commited is null or xh_is_commited != 1 ) limit 50;";

        MZLog.MZStabilityLog("getCurrentDayNotUploadPoint  queryTrackPointSql->"+queryTrackPointSql);

        Cursor cursor=trackDataBaseMain.rawQuery(queryTrackPointSql,null);
        if (cursor==null) return pointList;

        while (cursor.moveToNext()) {
            pointList.add(trackDataBaseMain.getTrackPoint(cursor));
        }

        if (cursor!=null)
            cursor.close();

        return pointList;

    }



}

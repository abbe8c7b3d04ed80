/*
 * Runs a throttled heartbeat poll: getAsyncMessage first asks isCall, which refuses when login
 * status is 1 or when less than a whole minute has passed since the last allowed poll, then
 * uploads the real-time location and calls requestMessage. requestMessage sends today's track time
 * and distance with the heartbeat, and its callback reads the JSON reply into a LoopEntity. A
 * status or code of "9" starts an online re-login, while a status of "0" stores each returned
 * message as an XhNotice and then tells the registered NoticeInsertInterface. All state is static
 * and shared by every caller: lastTime for the throttle and noticeInsertInterface for the
 * callback.
 */
package com.zallabex.zmnmodule.service;

import android.os.SystemClock;
import android.util.Log;

import com.google.gson.Gson;
import com.calvira.dradavo.utils.MZLog;
import com.zallabex.zmnmodule.bean.LoopEntity;
import com.zallabex.zmnmodule.bean.XhNotice;
import com.zallabex.zmnmodule.helper.user_status.BackOnLineLogin;
import com.zallabex.zmnmodule.helper.user_status.LoginStatus;
import com.zallabex.zmnmodule.utils.TagUtils;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.net.AutoUploadUtils;
import com.zallabex.zmnmodule.utils.net.MyLocationUploadTask;
import com.zallabex.zmnmodule.utils.net.ZenveTroExpandListener;
import com.zallabex.zmnmodule.utils.net.NetManager;
import com.zallabex.zmnmodule.utils.string.StringUtils;

import java.io.IOException;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.track.TrackDataBase;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class XhLoopMessage {
    /**
     * Elapsed-realtime milliseconds of the last poll that isCall allowed; 0 means none yet, so the
     * first call skips the time check.
     */
    static  long  lastTime= 0;
    public static final MediaType FORM_CONTENT_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static RequestBody requestBody;
    private static Request request;

    public static void getAsyncMessage() {
        if(!isCall())
            return;
        MyLocationUploadTask.getInstance().uploadRealTimeLocation();
        requestMessage();
    }

    public static void requestMessage() {

        TrackManager trackManager = TrackManager.getInstance();
        TrackDataBase trackDataBase = trackManager.trackDataBase;

        // Both values stay "0" when TrackManager has no track database, so the heartbeat is still
        // sent, just with zero totals.
        String distance = "0";
        String time = "0";
        if(trackDataBase != null){
            // Index 0 holds the day's time sum and index 1 the distance sum; both are sent as
            // decimal strings.
            int[] currentDayTimeOrDistanceSum = AutoUploadUtils.getCurrentDayTimeOrDistanceSum();
            time = "" + currentDayTimeOrDistanceSum[0];
            distance = "" + currentDayTimeOrDistanceSum[1];
        }

        NetManager.getInstance().getTrackForRequest().heartBeat(distance, time, new ZenveTroExpandListener() {

            @Override
            public void onFailure(String cause) {
                // A failure is only logged, so stored notices stay as they were until a later
                // allowed poll succeeds.
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "获取通知公告信息失败,"+cause);
            }

            @Override
            public void onActionResponse(String code, String msg) {
                MZLog.MZStabilityLog("XhloopMessage requestMessage code->" + code + "   msg->" + msg);
                LoopEntity loopEntity = new Gson().fromJson(msg,
                        LoopEntity.class);
                if (loopEntity == null) {

                    MZLog.MZStabilityLog("XhloopMessage requestMessage loopEntity == null");
                    return;
                }
                // Either the parsed status or the raw code equal to "9" counts, and the re-login
                // replaces any message handling for this reply.
                if((loopEntity.getStatus() != null && loopEntity.getStatus().equals("9") ) || code.equalsIgnoreCase("9")){

                    MZLog.MZStabilityLog("XhloopMessage requestMessage loopEntity.getStatus()->" + loopEntity.getStatus());

                    new BackOnLineLogin().onLineLogin();
                    return;
                }else {

                    MZLog.MZStabilityLog("XhloopMessage requestMessage loopEntity.getStatus()2->" + loopEntity.getStatus());

                    // Any status other than "0" or "9", including null, stores nothing and only
                    // reaches the final debug log.
                    if (loopEntity.getStatus() != null && loopEntity.getStatus().equals(
                            "0")) {
                        LoopEntity.Data data = loopEntity.getData();
                        if(data != null){
                            List<LoopEntity.Massage> massages = data.getMassage();
                            if(massages != null){
                                for (LoopEntity.Massage massage: massages) {

                                    // Each message has its own try block, so one bad entry, such
                                    // as a non-numeric urgency that Integer.parseInt rejects, is
                                    // logged and skipped while the rest are still stored.
                                    try {
                                        XhNotice notice = new XhNotice();
                                        notice.setMsg_content(massage.getContent());
                                        notice.setMsg_time(massage.getTime());
                                        notice.setSender(massage.getSender());
                                        notice.setMsg_priority(Integer.parseInt(massage.getUrgency()));
                                        DBManager.getInstance().getNotificationDatabaseOperations().insertOrUpdateByUid(-1, notice);
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                        MZLog.MZStabilityLog("XhloopMessage requestMessage  Exception->" + ex.getMessage());
                                    }
                                }
                                // Fires once per reply whenever the list is present, even if it
                                // was empty or every insert failed; the 信息 tab registers it once shown.
                                if (XhLoopMessage.noticeInsertInterface != null) {
                                    XhLoopMessage.noticeInsertInterface.hasNewVotice();
                                }
                            }else{
                                MZLog.MZStabilityLog("XhloopMessage requestMessage massages = null");
                            }


                        }else{
                            MZLog.MZStabilityLog("XhloopMessage requestMessage data = null");
                        }

                    }

                }
                Log.d(StringUtils.TAG, "XhLoopMessage==>请求成功=== requestMessage==>" + code);
            }

            @Override
            public void onActionResponse(String paramString) throws IOException {

            }
        });
    }

    /**
     * The elapsed time is floored to whole minutes, so 59 s since lastTime gives 0 and blocks
     * while 90 s gives 1 and passes. lastTime changes only when a call is allowed, so blocked
     * calls never push the window forward. SystemClock.elapsedRealtime keeps counting through deep
     * sleep and ignores wall-clock changes.
     */
    private static boolean isCall() {

        int loginStatus = LoginStatus.getInstance().getCurrentLoginStatus();

        boolean isNoLogin = (loginStatus == 1);
        if(isNoLogin){
            return false;
        }

        if(lastTime != 0){
            long currentTime = SystemClock.elapsedRealtime();
            long time = (currentTime - lastTime) / 1000 / 60;
            if(time < 1){
                return false;
            }
        }

        lastTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Callback used to learn that a poll reply carrying a message list has been processed.
     */
    public interface NoticeInsertInterface{
        public void hasNewVotice();
    }

    /**
     * Replaces any earlier listener, since only one is held; passing null stops the notification.
     */
    public static void setNoticeInsertInterface(NoticeInsertInterface noticeInsertInterface) {
        XhLoopMessage.noticeInsertInterface = noticeInsertInterface;
    }

    public static NoticeInsertInterface noticeInsertInterface;
}

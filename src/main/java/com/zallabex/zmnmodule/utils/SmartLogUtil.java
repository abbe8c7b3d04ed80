/*
 * Builds a plain-text summary of one track and sends it as a new content record. The summary
 * starts with the track's distance and duration from getTrackInfo, then lists, per business key,
 * how many content records have an insertDate between the track's start and end times. The two
 * collectEventByCurrentTrack overloads differ only in how they find the track create time. Both
 * pass the finished text to uploadEvent, which stores the record locally and then hands it to
 * UploadEventUtils. parseDateFormat turns the track's time bounds into the text form used in the
 * query.
 */
package com.zallabex.zmnmodule.utils;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.calvira.dradavo.utils.MZLog;
import com.zallabex.zmnmodule.bean.BusinessContentBean;
import com.zallabex.zmnmodule.bean.BusinessStruct;
import com.zallabex.zmnmodule.helper.business_status.BusinessManager;
import com.zallabex.zmnmodule.helper.map_status.MapStatusManager;
import com.zallabex.zmnmodule.helper.map_status.TrackStatusManager;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.net.TrackForRequest;
import com.zallabex.zmnmodule.utils.string.StringUtils;
import com.zallabex.zmnmodule.utils.weight.UploadEventUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import main.cn.dradavo.mapzone.map_controls.gis.track.TrackBean;
import main.cn.dradavo.mapzone.map_controls.mapbox.util.DateUtils;

import org.json.JSONObject;

public class SmartLogUtil {
    /**
     * Uses the current track's create time, or the last track's create time when the current one
     * is empty, to choose which track to summarise.
     */
    public void collectEventByCurrentTrack() {
        MZLog.MZStabilityLog("collectEventByCurrentTrack");
        String trackCreateTime = TrackStatusManager.getInstance().getTrackCreateTime();
        if (TextUtils.isEmpty(trackCreateTime)) {
            TrackBean lastTrackBean = TrackStatusManager.getInstance().getLastTrackBean();
            trackCreateTime = lastTrackBean.getTrackCreateTime();
        }
        MZLog.MZStabilityLog("collectEventByCurrentTrack trackCreateTime->" + trackCreateTime);
        String user_phone_num = UserManager.getInstance().getXhUser().getUser_phone_num();
        // The lookup uses both the logged-in user's phone number and the create time, so the track
        // must belong to that user; if no track is found the method returns without uploading
        // anything.
        TrackBean trackBean = TrackStatusManager.getInstance().getTrackDataBaseMain().queryTrackByCreateTime(user_phone_num, trackCreateTime);
        if (trackBean == null) {
            return;
        }
        String startTime = trackBean.getStartTime();
        String endTime = trackBean.getEndTime();

        // A track is summarised only when both its start and end times are non-empty; otherwise
        // nothing is built, stored or uploaded.
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            MZLog.MZStabilityLog("collectEventByCurrentTrack startTime->" + startTime + "   endTime-> " + endTime);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getTrackInfo(trackBean));
            boolean hasTotal = false;

            // 查询insertDate在开始时间与结束时间之间的事件
            String eventQuerySql = "SELECT bnusinessKey, count(*) FROM TABLE_BUSINESS_CONTENT  WHERE  insertDate >='" + parseDateFormat(startTime) + "' AND insertDate <= '" + parseDateFormat(endTime) + "'  GROUP BY bnusinessKey ;";
            MZLog.MZStabilityLog("collectEventByCurrentTrack eventQuerySql->" + eventQuerySql);

            Cursor cursor = DBManager.getInstance().getContentDatabaseOperations().rawQuery(eventQuerySql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String bnusinessKey = cursor.getString(cursor.getColumnIndex("bnusinessKey"));
                    String  businessCount= cursor.getString(cursor.getColumnIndex("count(*)"));
                    // Rows whose count is empty or "0" add no line to the summary.
                    if (TextUtils.isEmpty(businessCount) || "0".equalsIgnoreCase(businessCount)) {
                        continue;
                    }

                    // A key with no entry in the business map is still listed, with an empty name
                    // before the count.
                    BusinessStruct entity = BusinessManager.getInstance().getBusinessMap().get(bnusinessKey);
                    String businessName = "";
                    if (entity != null) {
                        businessName = entity.getName();
                    }

                    // The heading is added once, just before the first counted row, so a track
                    // with no events gets only the distance and time line.
                    if (!hasTotal) {
                        hasTotal = true;
                        stringBuilder.append("当前巡护的各事件记录数：\n");
                    }
                    stringBuilder.append(businessName + " 总条数:" + businessCount + "\n");

                }
                cursor.close();
            }


            String sj_miaoshu = stringBuilder.toString();
            MZLog.MZStabilityLog("collectEventByCurrentTrack sj_miaoshu->" + sj_miaoshu);

            // The summary is uploaded even when it holds no event counts.
            uploadEvent(sj_miaoshu);
        }
    }

    /**
     * Same steps as the no-argument overload, but it uses the caller's create time as given and
     * has no fallback to the last track.
     */
    public void collectEventByCurrentTrack(String trackCreateTime) {
        MZLog.MZStabilityLog("collectEventByCurrentTrack trackCreateTime->" + trackCreateTime);

        String user_phone_num = UserManager.getInstance().getXhUser().getUser_phone_num();
        TrackBean trackBean = TrackStatusManager.getInstance().getTrackDataBaseMain().queryTrackByCreateTime(user_phone_num, trackCreateTime);
        if (trackBean == null) {
            return;
        }
        String startTime = trackBean.getStartTime();
        String endTime = trackBean.getEndTime();

        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            MZLog.MZStabilityLog("collectEventByCurrentTrack startTime->" + startTime + "   endTime-> " + endTime);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getTrackInfo(trackBean));
            boolean hasTotal = false;

            // 查询insertDate在开始时间与结束时间之间的事件
            String eventQuerySql = "SELECT bnusinessKey, count(*) FROM TABLE_BUSINESS_CONTENT  WHERE  insertDate >='" + parseDateFormat(startTime) + "' AND insertDate <= '" + parseDateFormat(endTime) + "'  GROUP BY bnusinessKey ;";
            MZLog.MZStabilityLog("collectEventByCurrentTrack eventQuerySql->" + eventQuerySql);

            Cursor cursor = DBManager.getInstance().getContentDatabaseOperations().rawQuery(eventQuerySql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String bnusinessKey = cursor.getString(cursor.getColumnIndex("bnusinessKey"));
                    String  businessCount= cursor.getString(cursor.getColumnIndex("count(*)"));
                    if (TextUtils.isEmpty(businessCount) || "0".equalsIgnoreCase(businessCount)) {
                        continue;
                    }

                    BusinessStruct entity = BusinessManager.getInstance().getBusinessMap().get(bnusinessKey);
                    String businessName = "";
                    if (entity != null) {
                        businessName = entity.getName();
                    }

                    if (!hasTotal) {
                        hasTotal = true;
                        stringBuilder.append("当前巡护的各事件记录数：\n");
                    }
                    stringBuilder.append(businessName + " 总条数:" + businessCount + "\n");

                }
                cursor.close();
            }


            String sj_miaoshu = stringBuilder.toString();
            MZLog.MZStabilityLog("collectEventByCurrentTrack sj_miaoshu->" + sj_miaoshu);

            uploadEvent(sj_miaoshu);
        }
    }
    /**
     * The distance string is parsed as a BigDecimal and cut to a whole number by longValue (for
     * example "1234.56" becomes 1234) before formatting. The line ends in "\r\n" so the event
     * counts start on a new line.
     */
    private String getTrackInfo(TrackBean trackBean) {
        return "当前巡护的总里程:" + TrackForRequest.convertDistance(new BigDecimal(trackBean.getTrackDistance()).longValue()) + "，总时间:" + TrackForRequest.convertTime(trackBean.getTimeSum()) + "\r\n";
    }

    /**
     * Builds a content record with business key "ZNRZ", a random UUID, current action "1", the
     * current time and the current GPS position. The summary goes into its JSON under RZ_MIAOSHU.
     * The record is written to the local content table before the upload starts, so it stays
     * stored whatever the upload result.
     */
    private void uploadEvent(String sj_miaoshu) {
        MZLog.MZStabilityLog("uploadEvent");

        BusinessContentBean businessContentBean = new BusinessContentBean();
        businessContentBean.setBnusinessKey("ZNRZ");
        businessContentBean.setBnusinessUid(java.util.UUID.randomUUID().toString());//生成数据唯一标识
        businessContentBean.getBusinessStatus().setCurrentAction("1");
        businessContentBean.setInsertDate(DateUtils.getDateTimeNow(6));
        businessContentBean.setGpsX(MapStatusManager.getInstance().getGpsx());
        businessContentBean.setGpsY(MapStatusManager.getInstance().getGpsy());
        JSONObject jsonObject = new JSONObject();
        try {

            // COLLECTION_TIME comes from a second call to getDateTimeNow, so it can differ
            // slightly from the insertDate used for UPLOADE_TIME.
            String volidateTime = DateUtils.getDateTimeNow(6);

            jsonObject.put("GUID", businessContentBean.getBnusinessUid());
            jsonObject.put("COLLECTION_TIME", volidateTime);
            jsonObject.put("UPLOADE_TIME", businessContentBean.getInsertDate());
            jsonObject.put("LONGITUDE", "" + MapStatusManager.getInstance().getGpsx());
            jsonObject.put("LATITUDE", "" + MapStatusManager.getInstance().getGpsy());
            jsonObject.put("RZ_MIAOSHU", sj_miaoshu);

        } catch (Exception e) {
            e.printStackTrace();
        }
        businessContentBean.setBnusinessJson(jsonObject.toString());
        MZLog.MZStabilityLog("uploadEvent jsonObject.toString()" + jsonObject.toString());

        // The upload status is copied from the business status after setCurrentAction("1"), so it
        // reflects that action.
        businessContentBean.setUploadLoadStatus(businessContentBean.getBusinessStatus().getStatusString());
        MZLog.MZStabilityLog("事件表:uploadEvent");

        DBManager.getInstance().getContentDatabaseOperations().insertOrUpdateByUid(businessContentBean.getBnusinessUid(), businessContentBean);

        //上传事件
        UploadEventUtils.getInstance().setUploadEventListener(new UploadEventUtils.UploadEventListener() {
            @Override
            public void uploadEventHttpResult(String httpStatus, String errorMsg) {
                if (httpStatus.equalsIgnoreCase("1")) {
                    Log.d(StringUtils.TAG, "智能日志事件统计成功");
                    MZLog.MZStabilityLog("uploadEvent 智能日志事件统计成功");

                }
            }
        });
        UploadEventUtils.getInstance().uploadEvent(businessContentBean);
    }

    /**
     * Converts "yyyyMMddHHmmss" text to "yyyy-MM-dd HH:mm:ss". Input that cannot be parsed,
     * including null, falls back to the current time, so that query bound becomes "now" instead of
     * failing.
     */
    private String parseDateFormat(String dateStr) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = null;
        try {
            date = simpleDateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (null == date) {
            date = new Date();
        }

        SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return newFormat.format(date);
    }
}

/*
 * Builds and posts form requests that upload a recorded work track with its GPS points, backfill a
 * missed track, and send heartbeats carrying position, the day's totals and track status.
 * uploadTrack and uploadTrackv2 first pass the TrackBean through checkTackIsLongTime, which can
 * trim its end time and time sum and write them back to the local track table by create time. Each
 * upload then converts the compact yyyyMMddHHmmss times to yyyy-MM-dd HH:mm:ss, meters to
 * kilometers and seconds to hours with two decimals, and hands the request to HttpHelper. The
 * static helpers do these unit and time-format conversions.
 */
package com.zallabex.zmnmodule.utils.net;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.calvira.dradavo.utils.MZLog;
import com.zallabex.zmnmodule.helper.map_status.MapStatusManager;
import com.zallabex.zmnmodule.helper.map_status.TrackStatusManager;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.TagUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackBean;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackDataBase;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackPoint;

/**
 * 轨迹上传和心跳请求
 */
public class TrackForRequest {

    /**
     * Action paths joined after the root and project service; uploadTrack posts to XH_UPLOADTRACK
     * and uploadTrackv2 to the v2 path, while uploadLeaveOutTrack takes its path from
     * HttpConstatnt.
     */
    public final static String XH_UPLOADTRACK = "uploadTrack.do";
    public static final String XH_UPLOADTRACK_V2 = "v2/uploadTrack.do";


    //底部导航开启心跳接口
    public static final String XH_WEB_FUNCTION_HEART_BEAT = "heartBeat.do";


    /**
     * 上传正常上班轨迹和数据  uploadTrack
     *
     * @param trackBean  轨迹对象
     * @param pointList  轨迹点列表
     * @return int
     */
    public int uploadTrack(TrackBean trackBean, List<TrackPoint> pointList, ZenveTroExpandListener listener) {
        NetRequest request;
        NetRequest.Builder builder;
        String startTime;
        String endTime;
        int timeSum;

        // Runs before any field is read because it may rewrite the bean's end time and time sum,
        // and the stored row, for cross-day or overlong tracks; the values sent below are the
        // corrected ones.
        checkTackIsLongTime(trackBean, pointList);
        // A null bean, or further down an empty token, returns 0 without sending; otherwise the
        // result is whatever postForForm returns.
        if (trackBean == null) {
            return 0;
        }
        builder = new NetRequest.Builder();
        if (trackBean != null) {

            // 轨迹id上传
            builder.addParams("trackId", "" + trackBean.getMzguid());

            // Distance goes from meters to kilometers: BigDecimal.longValue drops the fraction,
            // then two decimals are kept, so 12340.8 m is sent as "12.34"; time goes from seconds
            // to hours, so 5400 s is sent as "1.50".
            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "上传轨迹 时间转换前 StartTime：" + trackBean.getStartTime() + "   EndTime：" + trackBean.getEndTime() + "   CreateTime:" + trackBean.getTrackCreateTime());
            // 轨迹开始时间上传
            startTime = formatConvert(trackBean.getStartTime());
            // 轨迹结束时间上传
            endTime = formatConvert(trackBean.getEndTime());
            // 轨迹里程上传
            builder.addParams("distance", get2dotDouble(convertDistanceHasNoDiscripte(new BigDecimal(trackBean.getTrackDistance()).longValue())));
            // 轨迹时长上传
            builder.addParams("time", get2dotDouble(convertTimeByHour(trackBean.getTimeSum())));
        } else {
            startTime = formatConvert("00000000000000");
            endTime = formatConvert("00000000000000");
        }
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "上传轨迹 时间转换后  StartTime：" + startTime + "   EndTime：" + endTime + "   CreateTime:" + trackBean.getTrackCreateTime());

        try {
            // Wall-clock span in seconds between the converted end and start; dateToStamp yields 0
            // for an empty or unparseable time. When the recorded seconds exceed a non-zero span,
            // time is added again with the span, e.g. 08:00:00 to 09:00:00 with 4000 s recorded
            // gives "1.00" instead of "1.11".
            timeSum = (int) ((dateToStamp(endTime) - dateToStamp(startTime)) / 1000);
            if (trackBean.getTimeSum() > timeSum && timeSum != 0) {
                builder.addParams("time", get2dotDouble(convertTimeByHour(timeSum)));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // token参数
        String token = UserManager.getInstance().getUserToken();
        // Uploads are not sent without a token, whereas the heartbeat adds the token without
        // checking it.
        if (TextUtils.isEmpty(token)) {
            return 0;
        } else {
            builder.addParams("token", token);
        }
        // startTime参数
        builder.addParams("startTime", startTime);
        // endTime参数
        builder.addParams("endTime", endTime);


        // 轨迹地点名称上传
        builder.addParams("placeName", trackBean.getAddressDescribe());

        // 轨迹点参数对象的属性数组表示
        String pointModel = "position,time,speed,altitude,direction";
        // pointModel names five fields while each point row below carries six values, with
        // longitude and latitude first where position is named.
        builder.addParams("pointModel", pointModel);
        // 轨迹点内容数组上传
        Gson gson = new Gson();
        JsonArray pointsJsonArray = new JsonArray();

        // Only points whose getPointValid() is 2 are sent. Each becomes a JSON array of six
        // strings [lon, lat, time, speed, altitude, direction], and the whole list goes as one
        // JSON string in the points parameter.
        if (pointList != null && pointList.isEmpty() == false) {
            for (TrackPoint point : pointList) {
                if (point.getPointValid() == 2) {
                    // formatConvert returns an empty or unparseable GPS time unchanged.
                    String pointTime = formatConvert(point.getPointGpsTime());
                    String[] pointWithString = new String[6];
                    pointWithString[0] = point.getPointLon() + "";//经度
                    pointWithString[1] = point.getPointLat() + "";//纬度
                    pointWithString[2] = pointTime + "";//GPS时间 输入格式为yyyy-MM-dd  HH:mm:ss
                    pointWithString[3] = point.getSpeed() + "";//速度
                    pointWithString[4] = point.getAltitude() + "";//高度
                    pointWithString[5] = point.getDirection() + "";//方向角
                    pointsJsonArray.add(gson.toJsonTree(pointWithString));
                }

            }
        }

        builder.addParams("points", pointsJsonArray.toString());

        // 创建网络请求对象
        builder.service(HttpConstatnt.ROOT_IP_PORT_ROOT)
                .projectService(HttpConstatnt.ROOT_PROJECT_SERVICE)
                .actionService(XH_UPLOADTRACK)
                .listener(listener);

        request = builder.build();
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "开始上传轨迹  startTime:" + startTime + "   endTime:" + endTime + "   CreateTime:" + trackBean.getTrackCreateTime());
        // 发送网络请求
        return HttpHelper.getInstance().postForForm(request);
    }

    /**
     * 上传正常上班轨迹和数据  uploadTrack
     *
     * @param trackBean  轨迹对象
     * @param pointList  轨迹点列表
     * @return int
     */
    public int uploadTrackv2(TrackBean trackBean, List<TrackPoint> pointList, ZenveTroExpandListener listener) {
        NetRequest request;
        NetRequest.Builder builder;
        String startTime;
        String endTime;
        int timeSum;

        // Same correction step as in uploadTrack; it runs even for a null bean, which it ignores.
        checkTackIsLongTime(trackBean, pointList);

        MZLog.MZStabilityLog("执行uploadTrack");
        if (trackBean == null) {
            return 0;
        }
        builder = new NetRequest.Builder();
        if (trackBean != null) {

            // 轨迹id上传
            builder.addParams("trackId", "" + trackBean.getMzguid());

            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "上传轨迹 时间转换前 StartTime：" + trackBean.getStartTime() + "   EndTime：" + trackBean.getEndTime() + "   CreateTime:" + trackBean.getTrackCreateTime() + " distance:" + trackBean.getTrackDistance() + " time:" + trackBean.getTimeSum());
            // 轨迹开始时间上传
            startTime = formatConvert(trackBean.getStartTime());
            // 轨迹结束时间上传
            endTime = formatConvert(trackBean.getEndTime());
            // 轨迹里程上传
            builder.addParams("distance", get2dotDouble(convertDistanceHasNoDiscripte(new BigDecimal(trackBean.getTrackDistance()).longValue())));
            // 轨迹时长上传
            builder.addParams("time", get2dotDouble(convertTimeByHour(trackBean.getTimeSum())));

        } else {
            startTime = formatConvert("00000000000000");
            endTime = formatConvert("00000000000000");
        }
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "上传轨迹 时间转换后  StartTime：" + startTime + "   EndTime：" + endTime + "   CreateTime:" + trackBean.getTrackCreateTime());

        // Same span check as in uploadTrack: the recorded hours are replaced by the start-to-end
        // span when they exceed a non-zero span.
        try {
            timeSum = (int) ((dateToStamp(endTime) - dateToStamp(startTime)) / 1000);
            if (trackBean.getTimeSum() > timeSum && timeSum != 0) {
                builder.addParams("time", get2dotDouble(convertTimeByHour(timeSum)));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // token参数
        String token = UserManager.getInstance().getUserToken();
        if (TextUtils.isEmpty(token)) {
            return 0;
        } else {
            builder.addParams("token", token);
        }
        // startTime参数
        builder.addParams("startTime", startTime);
        // endTime参数
        builder.addParams("endTime", endTime);


        // 轨迹地点名称上传
        builder.addParams("placeName", trackBean.getAddressDescribe());

        // 轨迹点内容数组上传
        Gson gson = new Gson();
        JsonArray pointsJsonArray = new JsonArray();

        // Unlike uploadTrack, every point is sent whatever its getPointValid() value, and no
        // pointModel parameter is added.
        if (pointList != null && pointList.isEmpty() == false) {
            for (TrackPoint point : pointList) {
                String pointTime = formatConvert(point.getPointGpsTime());
                String[] pointWithString = new String[6];
                pointWithString[0] = point.getPointLon() + "";//经度
                pointWithString[1] = point.getPointLat() + "";//纬度
                pointWithString[2] = pointTime + "";//GPS时间 输入格式为yyyy-MM-dd  HH:mm:ss
                pointWithString[3] = point.getSpeed() + "";//速度
                pointWithString[4] = point.getAltitude() + "";//高度
                pointWithString[5] = point.getDirection() + "";//方向角
                pointsJsonArray.add(gson.toJsonTree(pointWithString));

            }
        }

        builder.addParams("points", pointsJsonArray.toString());

        // 创建网络请求对象
        builder.service(HttpConstatnt.ROOT_IP_PORT_ROOT)
                .projectService(HttpConstatnt.ROOT_PROJECT_SERVICE)
                .actionService(XH_UPLOADTRACK_V2)
                .listener(listener);

        request = builder.build();
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "开始上传轨迹  startTime:" + startTime + "   endTime:" + endTime + "   CreateTime:" + trackBean.getTrackCreateTime());
        // 发送网络请求
        return HttpHelper.getInstance().postForForm(request);
    }

    /**
     * 检测并修正跨天或超过24小时的轨迹的结束时间和时长
     *
     * @param trackBean  轨迹对象
     * @param pointList  轨迹点列表
     */
    private void checkTackIsLongTime(TrackBean trackBean, List<TrackPoint> pointList) {


        // Every failure, including a parse error or a null start or end time, is caught and
        // printed here. The upload then goes on with whatever changes were already made to the
        // bean and the table.
        try {
            if (trackBean != null) {//判空
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "checkTackIsLongTime StartTime：" + trackBean.getStartTime() + "   EndTime：" + trackBean.getEndTime() + "   CreateTime:" + trackBean.getTrackCreateTime() + " distance:" + trackBean.getTrackDistance() + " time:" + trackBean.getTimeSum());
                String trackCreateTime = trackBean.getTrackCreateTime();
                // Tracks without a create time are left untouched, because the table row is
                // matched by track_create_time.
                if (trackCreateTime != null && TextUtils.isEmpty(trackCreateTime) == false) {
                    String mStartTime = trackBean.getStartTime();
                    String mEndTime = trackBean.getEndTime();
                    long timeSum = trackBean.getTimeSum();//单位为秒
                    // Whole hours by integer division, so duration > 24 below needs at least 90000
                    // s (25 h).
                    long duration = timeSum / 3600L;//时长单位为小时


                    // Only 14-character times are checked; any other length skips both
                    // corrections.
                    if (mStartTime.length() == 14 && mEndTime.length() == 14) {//根据此判断是否是年月日时分秒格式
                        //判断是否跨天
                        String startTimeMonthAndDay = mStartTime.substring(0, 8);//YYYYMMDD
                        String endTimeMonthAndDay = mEndTime.substring(0, 8);//YYYYMMDD
                        // Cross-day case: the end is cut to 23:59:59 of the start day and the time
                        // sum becomes the seconds up to it. For example 20170101220000 to
                        // 20170102013000 gives end 20170101235959 and 7199 s, written to both the
                        // bean and the row.
                        if (startTimeMonthAndDay.equals(endTimeMonthAndDay) == false) {//结束时间不等于开始时间

                            MZLog.MZStabilityLog("上传前检查到轨迹跨天了  trackCreateTime：" + trackCreateTime + "   mStartTime: " + mStartTime + "   mEndTime:" + mEndTime + "   timeSum:" + timeSum);

                            //按照开始的年月日，设置结束时间为当天的最大时间，即235959,忽略毫秒
                            // 要计算上面 的差值
                            SimpleDateFormat dftTimeCount = new SimpleDateFormat("yyyyMMddHHmmss");
                            String newMaxTime = startTimeMonthAndDay + "235959";
                            Date beginTimeCount = dftTimeCount.parse(mStartTime);

                            double countTimeCount = dftTimeCount.parse(newMaxTime).getTime() - beginTimeCount.getTime();// ms

                            long newTimeSum = Math.abs((long) (countTimeCount / 1000L));//秒

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("xh_time_sum", newTimeSum);
                            contentValues.put("endTime", newMaxTime);
                            TrackDataBase trackDataBase = TrackManager.getInstance().trackDataBase;
                            // The row is only updated when TrackManager holds a database, but the
                            // bean is changed either way.
                            if (trackDataBase != null) {
                                String track_create_time = trackCreateTime;
                                trackDataBase.update("track", contentValues, " track_create_time = ?", new String[]{track_create_time});
                            }
                            MZLog.MZStabilityLog("上传前检查到轨迹跨天了,修改结束时间以及轨迹时间 newEndTime：" + newMaxTime + "   xh_time_sum: " + newTimeSum);
                            trackBean.setEndTime(newMaxTime);
                            trackBean.setTimeSum(newTimeSum);
                        }


                        // Uses mStartTime, mEndTime and timeSum as read before the cross-day step.
                        // A track that meets both conditions therefore gets its time sum replaced
                        // here from the original span, while it keeps the trimmed end time.
                        if (duration > 24 || timeSum <= 0) {//判断为超过24小时的轨迹处理,timeSum<0 忽略与mEndTime小于mStartTime的情况

                            MZLog.MZStabilityLog("上传前检查到超长轨迹  trackCreateTime：" + trackCreateTime + "   mStartTime: " + mStartTime + "   mEndTime:" + mEndTime + "   timeSum:" + timeSum);

                            SimpleDateFormat dftTimeCount = new SimpleDateFormat("yyyyMMddHHmmss");
                            double countTimeCount = (double) (dftTimeCount.parse(mEndTime).getTime()
                                    - dftTimeCount.parse(mStartTime).getTime());// ms

                            // A span over 24 h is replaced by a fixed 7200 s; otherwise its
                            // absolute value in seconds is used, so an end before the start still
                            // gives a positive sum. For example 20170101080000 to 20170103080000
                            // (48 h) gives 7200, and updateTimeSum writes the same rule to the
                            // row.
                            trackBean.setTimeSum(Math.abs(countTimeCount) / 1000.0 / 3600.0 > 24 ? 2 * 60 * 60 : Math.abs((long) (countTimeCount / 1000L)));
                            updateTimeSum(trackCreateTime, countTimeCount);
                        }
                    }

                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 修改轨迹时长
     *
     * @param trackCreateTime 轨迹创建时间
     * @param timeSum         时长 毫秒
     */
    private void updateTimeSum(String trackCreateTime, double timeSum) {

        // Takes milliseconds and drops the sign, so it matches the absolute value set on the bean.
        timeSum = Math.abs(timeSum);


        double duration = timeSum / 1000L / 3600L;
        ContentValues contentValues = new ContentValues();
        // Over 24 hours the stored value is 7200 s; otherwise it is seconds as a double, e.g.
        // 5400000 ms stores 5400.0.
        if (duration > 24) {//超过24小时
            contentValues.put("xh_time_sum", 2 * 60 * 60);//默认设为2小时
        } else {
            contentValues.put("xh_time_sum", timeSum/1000.0);
        }

        TrackDataBase trackDataBase = TrackManager.getInstance().trackDataBase;
        MZLog.MZStabilityLog("上传前检查到超长轨迹  修改轨迹时长  xh_time_sum：" + timeSum/1000.0);
        if (trackDataBase != null) {
            String track_create_time = trackCreateTime;
            trackDataBase.update("track",
                    contentValues,
                    " track_create_time = ?",
                    new String[]{track_create_time});
        }
    }


    /**
     * 格式化转换时间
     *
     * @param tempStartTime 时间字符串  20170101120210
     * @return String   2017-01-01 12:02:10
     */
    public static String formatConvert(String tempStartTime) {
        // Parses compact yyyyMMddHHmmss and reprints it with separators. Null, empty or
        // unparseable input is returned unchanged, so strings that are already formatted pass
        // through as they are.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = null;
        try {
            synchronized (simpleDateFormat) {
                if (!TextUtils.isEmpty(tempStartTime)) {
                    date = simpleDateFormat.parse(tempStartTime);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (null == date) {
            return tempStartTime;
        }
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        synchronized (sdf2) {
            return sdf2.format(date);
        }
    }


    /**
     * 转换轨迹时长为小时显示
     *
     * @param timeSum 时长 秒
     * @return String  小时数
     */
    public static String convertTimeByHour(long timeSum) {

        String returnTime = "";
        // Float division, so 5400 gives "1.5" and 1800 gives "0.5"; the uploads pass the result
        // through get2dotDouble for two decimals.
        returnTime = (timeSum / 3600f) + "";
        return returnTime;
    }


    /**
     * 转换轨迹时长显示
     *
     * @param timeSum 时长 秒
     * @return String  x时x分x秒
     */
    public static String convertTime(long timeSum) {// 时长秒
        String time = "";
        Integer second = 0;
        Integer minute = 0;
        Integer hour = 0;

        // The value is cut to int range before it is split. For example 3725 s gives 1时2分5秒, 3605
        // s gives 1时0分5秒, 65 s gives 1分5秒 and 45 s gives 45秒.
        timeSum = (int) timeSum;
        second = (int) (timeSum % 60);
        timeSum = timeSum / 60;
        minute = (int) (timeSum % 60);
        timeSum = timeSum / 60;
        hour = (int) timeSum;
        if (hour == 0 && minute == 0) {
            time = second.toString() + "秒";
        } else if (hour == 0) {
            time = minute.toString() + "分" + second.toString() + "秒";
        } else {
            time = hour.toString() + "时" + minute.toString() + "分" + second.toString() + "秒";
        }
        return time;
    }


    /**
     * 时间字符串转为毫秒
     *
     * @param time   时间字符串
     * @param format 时间字符串格式
     * @return long
     */
    public static long formatTimeStringToLong(String time, String format) {
        // Falls back to the current time for empty input, a parse failure or a null date, so the
        // caller gets the same result for a bad string as for now. A non-empty but invalid pattern
        // throws from the SimpleDateFormat constructor.
        if (TextUtils.isEmpty(time) == false && TextUtils.isEmpty(format) == false) {
            Date date = null;
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            try {
                if (!TextUtils.isEmpty(time)) {
                    date = sdf.parse(time);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return System.currentTimeMillis();
            }
            if (null == date) {
                return System.currentTimeMillis();
            } else {
                return date.getTime();
            }
        }
        return System.currentTimeMillis();
    }

    /**
     * 转换里程显示
     *
     * @param distance 单位米
     * @return String  x公里
     */
    public static String convertDistance(long distance) {// 单位米转换成公里
        // 保留两位小数
        DecimalFormat df = new DecimalFormat("#0.00");
        // Same two-decimal kilometer value as convertDistanceHasNoDiscripte, followed by the unit,
        // e.g. 1500 m gives 1.50公里.
        return df.format(distance / 1000.0) + "公里";
    }

    /**
     * 转换里程显示
     *
     * @param distance 单位米
     * @return String  x.xx
     */
    public static String convertDistanceHasNoDiscripte(long distance) {// 单位米转换成公里
        // 保留两位小数
        DecimalFormat df = new DecimalFormat("#0.00");
        // Used for the upload distance parameter; rounding to two decimals turns 999 m into
        // "1.00".
        return df.format(distance / 1000.0);
    }

    /**
     * Re-parses a numeric string as a float and prints two decimals, e.g. "1.5" becomes "1.50".
     * Null or non-numeric input returns "0", not "0.00".
     */
    public static String get2dotDouble(String str) {
        try {
            DecimalFormat df = new DecimalFormat("#0.00");
            return df.format(Float.parseFloat(str));
        } catch (Exception e) {
            return "0";
        }
    }

    /*
     ************************心跳******************************
     */

    /**
     * 心跳
     *
     * @param distance 里程
     * @param time     时长
     * @return int
     */
    public int heartBeat(String distance, String time, ZenveTroExpandListener listener) {
        // Asynchronous form post; distance and time are sent as given, and the result is the
        // return value of postForForm.
        NetRequest request = getHeartBeatNetRequest(distance, time, listener);
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "开始上传当前位置,获取通知公告信息");
        Log.e("heartBeat","heartBeat: ");
        return HttpHelper.getInstance().postForForm(request);
    }

    /**
     * 开启同步执行心跳
     *
     * @return String
     */
    public String heartBeatExecute() {
        NetRequest request = null;
        String time = "0";
        String distance = "0";
        // Totals stay "0" when TrackManager has no database; otherwise index 0 of the day's sums
        // is the time and index 1 the distance. The request is then sent synchronously with no
        // listener, and the response string is returned.
        TrackDataBase dataBase = TrackManager.getInstance().trackDataBase;
        if (dataBase != null) {

            int[] timeAndDistanceSum = AutoUploadUtils.getCurrentDayTimeOrDistanceSum();
            time = timeAndDistanceSum[0] + "";
            distance = timeAndDistanceSum[1] + "";
        }

        request = getHeartBeatNetRequest(distance, time, null);
        return HttpHelper.getInstance().postForFormExecute(request);
    }

    /**
     * 获取心跳请求
     *
     * @return NetRequest
     */
    private NetRequest getHeartBeatNetRequest(String distance, String time, ZenveTroExpandListener listener) {
        // 创建网络请求对象
        NetRequest.Builder builder;
        NetRequest request;

        builder = new NetRequest.Builder();
        // token参数
        builder.addParams("token", UserManager.getInstance().getUserToken());
        // position参数
        double x = MapStatusManager.getInstance().getGpsx();
        double y = MapStatusManager.getInstance().getGpsy();

        // Coordinates outside the China envelope are sent as -1, giving position "[-1.0,-1.0]";
        // inside it, a fix such as 116.4, 39.9 is sent as "[116.4,39.9]".
        if (!withTheScopeOfChina(x, y)) {
            x = -1;
            y = -1;
        }
        builder.addParams("position", "[" + x + "," + y + "]");

        // 里程参数
        builder.addParams("distance", distance);
        // 时长参数
        builder.addParams("time", time);
        // 轨迹状态参数
        builder.addParams("status", TrackStatusManager.getInstance().getCurrent_track_status() + "");

        builder.service(HttpConstatnt.ROOT_IP_PORT_ROOT)
                .projectService(HttpConstatnt.ROOT_PROJECT_SERVICE)
                .actionService(XH_WEB_FUNCTION_HEART_BEAT)
                .listener(listener);

        request = builder.build();
        return request;

    }

    /**
     * 判断坐标是否在中国范围内
     *
     * @param gpsx x坐标
     * @param gpsy y坐标
     * @return boolean
     */
    private boolean withTheScopeOfChina(double gpsx, double gpsy) {
        // All four bounds are inclusive; gpsx is checked against the X range and gpsy against the
        // Y range.
        Envelope chinaRange = MapStatusManager.getInstance().getChinaRange();
        return gpsx >= chinaRange.getXMin() && gpsx <= chinaRange.getXMax()
                && gpsy >= chinaRange.getYMin() && gpsy <= chinaRange.getYMax();
    }

    public long dateToStamp(String s) throws ParseException {
        long res = 0;
        // Parses the yyyy-MM-dd HH:mm:ss form that formatConvert produces into epoch milliseconds.
        // Empty or unparseable input returns 0 instead of throwing, although ParseException is
        // declared.
        if (TextUtils.isEmpty(s)) {
            return res;
        }
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = simpleDateFormat.parse(s);
            res = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * 补充上传遗漏的轨迹
     *
     * @param trackBean  轨迹对象
     * @param pointList  轨迹点列表
     * @return int
     */
    public int uploadLeaveOutTrack(TrackBean trackBean, List<TrackPoint> pointList, ZenveTroExpandListener listener) {
        NetRequest request;
        NetRequest.Builder builder;
        String startTime;
        String endTime;
        int timeSum;


        // Backfill path: it skips the checkTackIsLongTime correction and sends no placeName.
        // Otherwise it sends the same parameters as uploadTrack, including the filter on
        // getPointValid() == 2.
        if (trackBean == null) {
            return 0;
        }
        builder = new NetRequest.Builder();


        if (trackBean != null) {
            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "上传轨迹 时间转换前 StartTime：" + trackBean.getStartTime() + "   EndTime：" + trackBean.getEndTime());
            // 轨迹id上传
            builder.addParams("trackId", "" + trackBean.getMzguid());
            // 轨迹开始时间上传
            startTime = formatConvert(trackBean.getStartTime());
            // 轨迹结束时间上传
            endTime = formatConvert(trackBean.getEndTime());
            // 轨迹里程上传
            builder.addParams("distance", get2dotDouble(convertDistanceHasNoDiscripte(new BigDecimal(trackBean.getTrackDistance()).longValue())));
            // 轨迹时长上传

            builder.addParams("time", get2dotDouble(convertTimeByHour(trackBean.getTimeSum())));

        } else {
            startTime = formatConvert("00000000000000");
            endTime = formatConvert("00000000000000");
        }
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "上传轨迹 时间转换后 StartTime：" + startTime + "   EndTime：" + endTime);

        try {
            timeSum = (int) ((dateToStamp(endTime) - dateToStamp(startTime)) / 1000);
            if (trackBean.getTimeSum() > timeSum && timeSum != 0) {
                builder.addParams("time", get2dotDouble(convertTimeByHour(timeSum)));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // token参数
        String token = UserManager.getInstance().getUserToken();
        if (TextUtils.isEmpty(token)) {
            return 0;
        } else {
            builder.addParams("token", token);
        }
        // startTime参数
        builder.addParams("startTime", startTime);
        // endTime参数
        builder.addParams("endTime", endTime);
        // 轨迹点参数对象的属性数组表示
        String pointModel = "position,time,speed,altitude,direction";
        builder.addParams("pointModel", pointModel);
        // 轨迹点内容数组上传
        Gson gson = new Gson();
        JsonArray pointsJsonArray = new JsonArray();

        if (pointList != null && pointList.isEmpty() == false) {
            for (TrackPoint point : pointList) {
                if (point.getPointValid() == 2) {
                    String pointTime = formatConvert(point.getPointGpsTime());
                    String[] pointWithString = new String[6];
                    pointWithString[0] = point.getPointLon() + "";//经度
                    pointWithString[1] = point.getPointLat() + "";//纬度
                    pointWithString[2] = pointTime + "";//GPS时间 输入格式为yyyy-MM-dd  HH:mm:ss
                    pointWithString[3] = point.getSpeed() + "";//速度
                    pointWithString[4] = point.getAltitude() + "";//高度
                    pointWithString[5] = point.getDirection() + "";//方向角
                    pointsJsonArray.add(gson.toJsonTree(pointWithString));
                }

            }
        }

        builder.addParams("points", pointsJsonArray.toString());

        // 创建网络请求对象
        builder.service(HttpConstatnt.ROOT_IP_PORT_ROOT)
                .projectService(HttpConstatnt.ROOT_PROJECT_SERVICE)
                .actionService(HttpConstatnt.uploadLeaveOutTrack)
                .listener(listener);

        request = builder.build();
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "开始补充上传轨迹");
        return HttpHelper.getInstance().postForForm(request);
    }

}

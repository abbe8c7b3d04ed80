/*
 * Video media item that stores its length in milliseconds and formats it as a clock string. Its
 * type defaults to 2 and callers can change it.
 */
package main.com.mapzone_utils_camera.bean;

/**
 *
 * 视频资料类
 *
 */

public class VideoBean extends AbstractAdjunct {
    /***
     * 视频时长 毫秒
     */
    private int duration;
    private int type = 2; //视频类型

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    private String durationDescribe;

    /**
     * 计算时长
     * @param duration 毫秒
     * @return 描述
     */
    public static String getDurationDescribe(int duration) {
        String durationDescribe = "";
        // Hours appear only from one hour up: 3,725,000 ms gives 01:02:05, while 125,000 ms gives
        // 02:05.
        if (duration >= 3600 * 1000) {
            int hour = duration / (3600 * 1000);
            durationDescribe += hour < 10 ? "0" + hour : hour;
            durationDescribe += ":";
        }
        // Each remainder removes the whole larger units before the next unit is taken.
        duration = duration % (3600 * 1000);
        int minute = duration / (60 * 1000);
        durationDescribe += minute < 10 ? "0" + minute : minute;
        durationDescribe += ":";
        duration = duration % (60 * 1000);
        int second = duration / 1000;
        durationDescribe += second < 10 ? "0" + second : second;
        return durationDescribe;
    }

    public String getDurationDescribe() {
        // Computed on the first call and cached, so a later setDuration is not reflected.
        if (durationDescribe == null) {
            durationDescribe = getDurationDescribe(this.duration);
        }
        return durationDescribe;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


}

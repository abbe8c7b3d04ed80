/*
 * Formats a count of seconds as zero-padded hours:minutes:seconds, e.g. 3725 gives 01:02:05; hours
 * have no upper limit, so 360000 gives 100:00:00.
 */
package main.com.mapzone_utils_camera.audio;

/**
 *
 * 时间格式转换
 *
 */

public class TimeUtil {

    public static String formatLongToTimeStr(int second) {
        int miniute = 0, hour = 0;
        String strtime = null;
        if (second >= 60) {
            miniute = second / 60;
            second = second % 60;
        }
        if (miniute >= 60) {
            hour = miniute / 60;
            miniute = miniute % 60;
        }
        strtime = (hour < 10 ? "0" + hour : Integer.valueOf(hour)) + ":" + (miniute < 10 ? "0" + miniute : miniute) + ":" + (second < 10 ? "0" + second : second);
        return strtime;
    }
}

/*
 * Corrects a GPS fix time that is far from the device clock. It keeps the fix's local time of day,
 * moves it onto the current local date, and shifts it by one day near midnight.
 */
package com.calvira.dradavo.utils;

import java.util.Calendar;
import java.util.Date;

public class GPSDateCorrect {
    /**
     * 86,400,000 ms; the trailing l makes the product a long.
     */
    private static final long DAY_IN_MILLIS = 24 * 3600 * 1000l;

    public static long correctGpsTime(long gpsTime){
        long time = gpsTime;

        long curtime = System.currentTimeMillis();
        // Times within the fixed threshold of System.currentTimeMillis() are returned unchanged;
        // only larger gaps go to getNewGpsTime.
        if (Math.abs(gpsTime - curtime) > 1471228928) { //gps时间与系统时间相差过大就更正
            time = getNewGpsTime(gpsTime);
        }

        return time;
    }

    //得到新的正确时间
    private static long getNewGpsTime(long gpsTime){
        long curtime = System.currentTimeMillis();
        // The GPS time of day, in ms since local midnight, is added to the start of today to give
        // a candidate on today's date.
        long accessTime = getMillisSecondOfDay(gpsTime);
        //new gps time,the current system time + hour, minute, second, millisecond of gps time
        long newGPSTime = getDayInMillis(curtime) + accessTime;
        long diff = Math.abs(newGPSTime - curtime);
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(newGPSTime));
        //对跨时区进行一个瑕疵性处理，还需要确认设备当前时区的因素
        if (c.get(Calendar.HOUR_OF_DAY)== 23 && diff >= DAY_IN_MILLIS - (3600*1000)){
            return newGPSTime - DAY_IN_MILLIS;
        }

        // The mirror case: a candidate in hour 0 at least 23 hours from now, such as GPS 00:10 at
        // 23:50, moves forward a day.
        if (c.get(Calendar.HOUR_OF_DAY)== 0 && diff >= DAY_IN_MILLIS - (3600*1000)){
            return newGPSTime + DAY_IN_MILLIS;
        }

        return newGPSTime;
    }

    //得到输入时间戳时分秒对应的字面值，减去此值即变成0时的时间表达式
    private static long getMillisSecondOfDay(long time){
        // Both helpers use the default time zone. This one returns ms since local midnight; for
        // example, 01:02:03.004 gives 3,723,004.
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(time);
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long time0 =calendar.getTimeInMillis();

        return time - time0;
    }

    private static long getDayInMillis(long time){
        // Returns the timestamp of the local midnight that starts the given time's day.
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(time);
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

}

/*
 * Formats the current time or a millisecond value with caller-chosen SimpleDateFormat patterns,
 * parses strings back to Date or milliseconds, and builds seven-day and Monday-to-Sunday ranges.
 * Every method creates its own formatter and Calendar, so no state is shared between calls.
 * getCurrentWeekTime calls getBeginDayOfWeek and getEndDayOfWeek. The end is derived from the
 * begin, and both are snapped to the start or end of a day by the two private Timestamp helpers.
 * Parse failures never throw to the caller; each parsing method returns a fallback value instead.
 */
package com.zallabex.zmnmodule.utils.more;

import android.text.TextUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * <pre>
 *     desc   : 时间工具
 * </pre>
 */
public class DateUtils {

    /**
     * 日期格式化样式
     */
    public static final String DATE_FORMAT_1 = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_2 = "yyyy-MM-dd";
    public static final String DATE_FORMAT_3 = "HH:mm:ss";
    public static final String DATE_FORMAT_4 = "yyyy年MM月dd日";
    public static final String DATE_FORMAT_5 = "MM-dd";
    public static final String DATE_FORMAT_6 = "yyyyMMddHHmmss";
    public static final String DATE_FORMAT_7 = "yyyyMMdd";


    /**
     * format is passed straight to SimpleDateFormat, so it can be one of the DATE_FORMAT constants
     * or any other valid pattern.
     */
    public static String getCurrentTime(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date());
    }

    /**
     * 返回当前时间
     * mode =1：得到日期和时间 yyyy-MM-dd_HH:mm:ss
     * mode =2: 得到日期 yyyy-MM-dd
     * mode =3: 得到时间 HH:mm:ss
     * mode =4：得到日期字符串 yyyyMMdd
     * mode =5: 得到日期和时间字符串 yyyyMMddHHmmss
     * mode =6: 得到日期和时间 yyyy-MM-dd HH:mm:ss
     *
     * @return 格式化后的当前时间
     */
    public static String getDateTimeNow(int mode) {
        String strReturn = "";
        Date tmpDate = null;
        SimpleDateFormat date = null;
        tmpDate = new Date();
        // Any mode outside 1 to 6 falls through to the same pattern as mode 1, with an underscore
        // between date and time.
        switch (mode) {
            case 1: // yyyy-MM-dd_HH:mm:ss
                date = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
                break;
            case 2: // yyyy-MM-dd
                date = new SimpleDateFormat("yyyy-MM-dd");
                break;
            case 3:
                date = new SimpleDateFormat("HH:mm:ss");
                break;
            case 4:
                date = new SimpleDateFormat("yyyyMMdd");
                break;
            case 5:
                date = new SimpleDateFormat("yyyyMMddHHmmss");
                break;
            case 6:
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                break;
            default:
                date = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
                break;
        }
        synchronized (date) {
            strReturn = date.format(tmpDate);
        }
        return strReturn;
    }

    /**
     * 把long型毫秒数形式时间，转为指定日期格式的日期串
     *
     * @param time   long型毫秒数的日期
     * @param format 日期格式 "yyyy-MM-dd HH:mm:ss"
     * @return 日期字符串
     */
    public static String longTimeFormatString(long time, String format) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        // SimpleDateFormat.format(Object) accepts the boxed long as a Number of epoch
        // milliseconds.
        return simpleDateFormat.format(time);

    }


    /**
     * 根据字符串时间，转为日期形式
     *
     * @param time   字符串时间
     * @param format 日期格式 "yyyy-MM-dd"
     * @return 日期，解析失败时为当前时间
     */
    public static Date stringTimeParseDate(String time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        try {
            // A ParseException from the parse is caught below, so callers always get a non-null
            // Date.
            date = new Date(sdf.parse(time).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();//解析错误返回当前时间
        }

        return date;
    }

    /**
     * 根据字符串时间，转为long型毫秒数形式
     *
     * @param time   字符串时间
     * @param format 日期格式 "yyyy-MM-dd"
     * @return 毫秒数，解析失败时为当前时间
     */
    public static long stringTimeParselong(String time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Starts at the current time so that, when parsing fails, the catch block leaves this
        // value to be returned.
        long longTime = System.currentTimeMillis();
        try {
            longTime = sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return longTime;
    }

    /**
     * Returns "weekAgo,now" in the given pattern. Both ends come from the same instant, so the
     * first keeps the current time of day, seven calendar days back.
     */
    public static String getBeforeWeekTime(String format) {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, -7);
        Date weekAgo = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String time = sdf.format(weekAgo.getTime()) + "," + sdf.format(date.getTime());
        return time;
    }

    /**
     * 获取7天前到当前的时间
     *
     * @return 时间
     */
    public static ArrayList<Date> getBeforeWeekTime() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, -7);
        Date weekAgo = cal.getTime();
        // Index 0 holds the instant seven days ago and index 1 holds now, matching the order of
        // the string overload.
        ArrayList<Date> dates = new ArrayList<>(2);
        dates.add(0, weekAgo);
        dates.add(1, date);
        return dates;
    }

    /**
     * 得到本周的起始和结束时间
     *
     * @return 周起始结束时间
     */
    public static ArrayList<Date> getCurrentWeekTime() {
        Date firtWeekTime = getBeginDayOfWeek();
        Date endWeekTime = getEndDayOfWeek();
        ArrayList<Date> dates = new ArrayList<>(2);
        dates.add(0, firtWeekTime);
        dates.add(1, endWeekTime);
        return dates;
    }

    /**
     * 获得本周的开始日期
     *
     * @return 本周一的开始时间
     */
    public static Date getBeginDayOfWeek() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int dayofweek = cal.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 through Saturday 7. Sunday is raised to 8 so that 2 - 8 = -6
        // steps back to the previous Monday. For Wednesday (4), 2 - 4 = -2 also lands on Monday.
        if (dayofweek == 1) {
            dayofweek += 7;
        }
        cal.add(Calendar.DATE, 2 - dayofweek);
        return getDayStartTime(cal.getTime());
    }

    /**
     * 获得本周的结束日期
     *
     * @return 结束时间
     */
    private static Date getEndDayOfWeek() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getBeginDayOfWeek());
        // Six days after Monday 00:00 is Sunday. getDayEndTime then moves it to 23:59:59.999, so
        // the range covers the whole week.
        cal.add(Calendar.DAY_OF_WEEK, 6);
        return getDayEndTime(cal.getTime());
    }

    /**
     * 获得某天的结束时间
     *
     * @param date 时间
     * @return 结束时间
     */
    private static Timestamp getDayEndTime(Date date) {
        Calendar cal = Calendar.getInstance();
        // A null date leaves the Calendar at the current time, so the result is the end of today.
        if (null != date) {
            cal.setTime(date);
        }
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 23, 59, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return new Timestamp(cal.getTimeInMillis());
    }

    /**
     * 获得某天的开始时间
     *
     * @param date 时间
     * @return 开始时间
     */
    private static Timestamp getDayStartTime(Date date) {
        Calendar cal = Calendar.getInstance();
        // As in getDayEndTime, a null date yields the start of today. The milliseconds are zeroed
        // separately because set(y, M, d, h, m, s) does not touch them.
        if (null != date) {
            cal.setTime(date);
        }
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return new Timestamp(cal.getTimeInMillis());
    }

    /**
     * 获得指定日期所在星期的起始和结束日期
     *
     * @param date     时间
     * @param strattag 日期格式
     * @return "起始日期,结束日期"
     */
    public static String getTimeInterval(Date date, String strattag) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int dayWeek = cal.get(Calendar.DAY_OF_WEEK);// 获得当前日期是一个星期的第几天
        // A Sunday is moved back to Saturday first, so it is grouped with the Monday before it,
        // not the one after.
        if (1 == dayWeek) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }
        cal.setFirstDayOfWeek(Calendar.MONDAY);// 设置一个星期的第一天，按中国的习惯一个星期的第一天是星期一
        int day = cal.get(Calendar.DAY_OF_WEEK);// 获得当前日期是一个星期的第几天
        // DAY_OF_WEEK keeps Sunday=1..Saturday=7 numbering even after setFirstDayOfWeek. For
        // Saturday (7), MONDAY(2) - 7 = -5 reaches that week's Monday, and the +6 below reaches
        // its Sunday.
        cal.add(Calendar.DATE, cal.getFirstDayOfWeek() - day);// 根据日历的规则，给当前日期减去星期几与一个星期第一天的差值

        SimpleDateFormat sdf = new SimpleDateFormat(strattag);
        String startTime = sdf.format(cal.getTime());
        cal.add(Calendar.DATE, 6);
        return startTime + "," + sdf.format(cal.getTime());
    }


    /**
     * @param time1  时间1
     * @param time2  时间2
     * @param strTag 日期格式
     * @return 小于0，time1<time2
     * 等于0，time1=time2
     * 大于0，time1>time2
     */
    public static int compareDate(String time1, String time2, String strTag) {

        // An empty input yields -1, the same value as "time1 earlier" and as a parse failure.
        if (TextUtils.isEmpty(time1) || TextUtils.isEmpty(time2)) {
            return -1;
        }

        // Texts equal ignoring case return 0 without parsing. Texts that differ but parse to the
        // same instant fall to the final branch and return 1.
        if (time1.equalsIgnoreCase(time2)) {
            return 0;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(strTag);
        boolean iscompare = false;
        try {
            // Only before() is tested, so the result is -1 or 1 from here and never 0.
            iscompare = sdf.parse(time1).before(sdf.parse(time2));
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }

        if (iscompare) {
            return -1;
        } else {
            return 1;
        }

    }
}

/*
 * Formats a decimal coordinate as degree-minute-second text, and changeTo can also produce degrees
 * with decimal minutes. changeToDFM and the clurr == 3 branch of changeTo follow the same steps.
 * They truncate to whole degrees and minutes, carry seconds that round to 60.00 into the minutes
 * and minutes of 60 into the degrees, and print the seconds to two decimals.
 */
package com.zallabex.zmnmodule.utils;

import java.text.DecimalFormat;

public class LocationUtil {
    public static String changeToDFM(double lonlat) {
        StringBuffer stringBuffer = new StringBuffer();
        //度
        int d = (int) (lonlat);
        //分  (减掉度)
        double f1 = (lonlat - (int) lonlat) * 60;

        int f = (int) (f1);
        //秒  （减掉度和分）
        double s1 = (f1 - f) * 60;
        // Seconds that would print as 60.00 roll over. For example, 30.9999999 gives d 30, f 59
        // and s1 ≈ 59.99964, which rounds to 6000 hundredths; the result becomes 31°0'0.00".
        if (Math.round(Math.abs(s1) * 100) >= 6000) {
            s1 = 0;
            f += lonlat < 0 ? -1 : 1;
            if (Math.abs(f) >= 60) {
                f = 0;
                d += lonlat < 0 ? -1 : 1;
            }
        }
        // String.format uses the default locale, so some locales print a decimal comma in the
        // seconds.
        String s = String.format("%.2f", Math.abs(s1));

        // The minus sign is added by hand only when d is 0, because an int zero carries no sign.
        // For example, -0.5 gives d 0 and f -30 and prints as -0°30'0.00".
        stringBuffer.append(lonlat < 0 && d == 0 ? "-" : "").append(d).append("°").append(Math.abs(f)).append("'").append(s).append("\"");

        return stringBuffer.toString();
    }

    public static String changeTo(double lonlat, int clurr) {
        //3：度分秒格式；2：度和小数分格式；其他：原值
        if (clurr == 3) {
            //度
            int d = (int) (lonlat);
            //分  (减掉度)
            double f1 = (lonlat - (int) lonlat) * 60;

            int f = (int) (f1);
            //秒  （减掉度和分）
            double s1 = (f1 - f) * 60;
            if (Math.round(Math.abs(s1) * 100) >= 6000) {
                s1 = 0;
                f += lonlat < 0 ? -1 : 1;
                if (Math.abs(f) >= 60) {
                    f = 0;
                    d += lonlat < 0 ? -1 : 1;
                }
            }
            String s = String.format("%.2f", Math.abs(s1));
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(lonlat < 0 && d == 0 ? "-" : "").append(d).append("°").append(Math.abs(f)).append("'").append(s).append("\"");

            return stringBuffer.toString();
        } else if (clurr == 2) {
            // ".##" keeps at most two decimals and drops trailing zeros.
            DecimalFormat df = new DecimalFormat(".##");
            String dmfs = "";
            // Splits the double's text at the dot; the integer part keeps any minus sign, and the
            // fraction is turned back into minutes. For example, 116.5 gives 0.5 × 60 = 30 and
            // prints 116°30′, using the prime sign rather than an apostrophe.
            String spots = lonlat + "";
            String[] str = spots.split("\\.");
            double du2fen = 0;
            dmfs = str[0] + "°";//度数
            du2fen = Double.parseDouble("0." + str[1]) * 60;
            dmfs += df.format(du2fen) + "′";
            return dmfs;
        }
        return lonlat + "";

    }
}

/*
 * Static Android logging helpers gated by two shared switches: logLevel, which starts at 4, and
 * bOut, which is false until set. d needs only logLevel of at least 3, i needs bOut and logLevel
 * of at least 4, and sysLog needs only bOut and prints to standard output.
 */
package main.cn.dradavo.mapzone.map_controls.assist.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GISLog {

    public final static String GIS_LOG = "GISLog";
    public final static String GIS_TILE = "GISTileLog";

    static public boolean bOut;
    static public int logLevel = 4;

    /**
     * obj must be non-null, because its simple class name and funName form the bracketed prefix,
     * followed by a fresh HH:mm:ss SSS timestamp.
     */
    static public void d(String tag, Object obj, String funName, String text) {
        if (logLevel < 3)
            return;

        Date d1 = new Date();
        SimpleDateFormat format1 = new SimpleDateFormat("HH:mm:ss SSS");

        Log.d(tag, "[" + obj.getClass().getSimpleName() + ":" + funName + "]" + format1.format(d1) + " " + text);
    }

    static public void i(String tag, String text) {
        if (!bOut)
            return;

        if (logLevel < 4)
            return;


        Log.i(tag,  text);
    }

    static public void sysLog(String tag, String text) {
        if (bOut)
            System.out.println(tag + " : " + text);
    }
}

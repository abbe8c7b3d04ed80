/*
 * Writes GPS longitude, latitude and an Artist tag into an image's EXIF data. convert turns
 * decimal degrees into the rational degrees/minutes/seconds text that ExifInterface stores. The
 * static field holds the interface from the most recent call.
 */
package cn.dradavo.mapzone.util;

import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

public class ModifyExif {
    private static ExifInterface exif;

    /**
     * If the file cannot be read, it logs and returns without writing. If saving fails, the error
     * is only logged.
     */
    public static void setExif(String filePath, double longitude, double latitude) {
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            Log.e("Mine", "cannot read exif", e);
            exif = null;
            return;
        }
        // ExifInterface.TAG_GPS_LONGITUDE
        exif.setAttribute("GPSLongitude", convert(longitude));//把第一步转换的经度值，字符串赋给属性值
        exif.setAttribute("GPSLatitude", convert(latitude));//同经度
        exif.setAttribute("Artist", "MAPZONE");
        try {
            exif.saveAttributes();
        } catch (IOException e) {
            Log.e("Mine", "cannot save exif", e);
        }
    }

    //把经度/纬度由double型转换成rational型，即“度/1,分/1,秒/1000”
    public static final String convert(double d) {

        StringBuilder b = new StringBuilder( 20 );
        // The sign is dropped, so -120.5 and 120.5 give the same text. For example 120.5 gives 120
        // degrees, then 30 minutes, then 0 seconds, which becomes "120/1,30/1,0/1000,".
        d = Math.abs( d );
        int degrees = (int) d;
        d = d * 60.0 - degrees * 60.0;
        int minutes = (int) d;
        d = d * 60.0 - minutes * 60.0;
        int seconds = (int) (d * 1000);

        b.setLength( 0 );//重置 StringBuilder
        b.append( String.valueOf( degrees ) );
        b.append("/1").append(',');
        b.append( String.valueOf( minutes ) );
        b.append("/1").append(',');
        b.append( String.valueOf( seconds ) );
        b.append("/1000").append(',');
        return b.toString();
    }
}

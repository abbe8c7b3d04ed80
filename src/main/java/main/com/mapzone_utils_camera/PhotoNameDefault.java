package main.com.mapzone_utils_camera;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A photo the camera is taking or took: its file path, the time it was named
 * (yyyyMMddHHmmss) and its location (x, y) once one is known.
 */
public class PhotoNameDefault implements Serializable {
    private final String path;
    private final String time;
    private double[] location;

    public PhotoNameDefault(String path) {
        this.path = path;
        this.time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
    }

    public String getPath() {
        return path;
    }

    public String getTime() {
        return time;
    }

    public double[] getLocation() {
        return location;
    }
}

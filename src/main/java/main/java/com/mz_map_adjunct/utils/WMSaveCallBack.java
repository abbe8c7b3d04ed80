/*
 * Two callbacks: one returns a String map for a path, the other receives a Location, a path and
 * two strings.
 */
package main.java.com.mz_map_adjunct.utils;

import android.location.Location;

import java.util.HashMap;

public interface WMSaveCallBack {
    HashMap<String , String> setWMContent(String path);
    void onSaveFinish(Location location, String path , String mzid ,String wmContent);
}

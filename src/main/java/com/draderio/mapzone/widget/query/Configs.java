/*
 * Stores and reads string and float settings through Android SharedPreferences. Instance methods
 * use either the default preferences or a private named file, chosen by the constructor. The
 * static helpers always read the default preferences of the given context. Writes use commit, so
 * each set or remove is written synchronously before the call returns.
 */
package com.draderio.mapzone.widget.query;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Configs {

    private SharedPreferences sharedPreferences = null;

    public Configs(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Configs(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    //获取值
    public String getString(String key) {
        // A missing key reads as an empty string rather than null.
        return sharedPreferences.getString(key, "");
    }

    //移除值
    public void remove(String key) {
        sharedPreferences.edit().remove(key).commit();
    }

    //保存值
    public void setString(String key, String value) {
        sharedPreferences.edit().putString(key, value).commit();
    }

    //保存值
    public void setFloat(String key, float value) {
        sharedPreferences.edit().putFloat(key, value).commit();
    }

    //获取值
    public float getFloat(String key) {
        // A missing key reads as 0.
        return sharedPreferences.getFloat(key, 0);
    }

    //获取值
    public float getFloat(String key, float df) {
        return sharedPreferences.getFloat(key, df);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String df) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, df);
    }

    //获取值
    public static double getFloat(Context context, String key) {
        // Delegates to the three-argument overload with a default of 0 and widens the float result
        // to double.
        return getFloat(context, key, 0);
    }

    //获取值
    public static float getFloat(Context context, String key, float df) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, df);
    }
}

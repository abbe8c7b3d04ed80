/*
 * Static helpers that read device and system information: the screen width, the locale language,
 * fields from Build, and two reflection-based HarmonyOS checks. The reflection helpers catch every
 * Throwable and return a fallback value (false or a default string) instead of throwing.
 */
package com.zallabex.zmnmodule.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 手机系统工具类
 */
public class SystemUtil {
    /**
     * 获得屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        // Reads the default display's metrics into a new DisplayMetrics and returns the width in
        // pixels.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * 获取手机当前的系统语言。
     * @return 返回当前系统语言。例如：当前设置的是“中文-中国”，则返回“zh”
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取手机当前的Android系统版本
     *
     * @return String
     */
    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取手机的型号
     *
     * @return String
     */
    public static String getSystemModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取手机的品牌
     *
     * @return String
     */
    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * 判断手机是否是鸿蒙操作系统
     * @return boolean 判断结果
     */
    public static boolean isHarmonyOs() {
        try {
            // Calls the static getOsBrand through reflection on a vendor class. On devices without
            // that class, any Throwable, including ClassNotFoundException, makes the method return
            // false.
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 获取鸿蒙操作系统的版本名字
     * @return String 返回鸿蒙系统版本号，例如：2.0.0
     */
    public static String getHarmonyVersion() {
        // Returns "" when the property is missing or cannot be read.
        return getProp("hw_sc.build.platform.version", "");
    }

    /**
     * 反射获取属性
     * @param property 手机系统属性
     * @param defaultValue 默认返回值
     * @return String 返回手机对应
     */
    private static String getProp(String property, String defaultValue) {
        // Calls the hidden android.os.SystemProperties.get(String) through reflection; the class
        // object is passed as the receiver, which a static method ignores. An empty result or any
        // failure gives defaultValue.
        String value = defaultValue;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getDeclaredMethod("get", String.class);
            value = (String) method.invoke(clz, property);
            if (TextUtils.isEmpty(value)) {
                value = defaultValue;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }
}

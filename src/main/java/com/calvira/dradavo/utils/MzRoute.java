/*
 * Maps string keys to Activity classes in one shared instance and launches the mapped Activity for
 * a result. Callers must register a key with putActivity before startActivityForResult can use it,
 * because launching looks the class up in the same registry.
 */
package com.calvira.dradavo.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

/***
 * 页面跳转的管理类
 */
public class MzRoute {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every caller gets
     * this same object.
     */
    private static MzRoute instance = new MzRoute();
    /**
     * Registry filled by putActivity and read by getActivityClass; putting a key that already
     * exists replaces the earlier class.
     */
    private HashMap<String, Class<?>> activityMap = new HashMap<>();

    private boolean isUseARoute = false;
    private boolean isDebugARoute = false;

    private MzRoute() {
    }

    public static MzRoute getInstance() {
        return instance;
    }

    public void init(Application application) {
    }

    public void setUseARoute(boolean useARoute) {
    }

    public void setDebugARoute(boolean debugARoute) {
        isDebugARoute = debugARoute;
    }

    /**
     * 执行这段代码前，需要先注册Activity
     *
     * @param activity
     * @param targetClass 注册时使用的页面标识
     */
    public void startActivityForResult(Activity activity, String targetClass, Bundle bundle, int requestCode) {
        // The launch goes through the registry only while isUseARoute is false; an unregistered
        // key makes getActivityClass return null, and the method then returns without starting
        // anything or reporting it.
        if (!isUseARoute) {
            Class<?> aClass = getActivityClass(targetClass);
            if (aClass != null) {
                Intent intent = new Intent(activity, aClass);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, requestCode);
            }
        }

    }

    public Class<?> getActivityClass(String targetClass) {
        return activityMap.get(targetClass);
    }

    /**
     * 需要按要求注册Activity
     *
     * @param targetClassName
     * @param aClass
     */
    public void putActivity(String targetClassName, Class<?> aClass) {
        activityMap.put(targetClassName, aClass);
    }
}

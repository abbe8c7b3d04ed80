/*
 * Application subclass that passes itself to MapzoneConfig.getInstance in onCreate, which Android
 * runs before any activity is created.
 */
package com.calvira.dradavo.activity;

import android.app.Application;

import com.calvira.dradavo.utils.MapzoneConfig;

/****************
 * 做一些全局初始化操作
 *
 */
public class UtilApplcation extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MapzoneConfig.getInstance(this);
    }
}

/*
 * Creates the MapzoneConfig singleton with the application context at startup, then stores 1 under
 * "AppScreenOrientation".
 */
package com.dradavo.update.application;

import android.app.Application;

import com.calvira.dradavo.utils.MapzoneConfig;

public class UpdateApplication extends Application {

 @Override
    public void onCreate() {
        super.onCreate();
        MapzoneConfig.getInstance(this);
     MapzoneConfig.getInstance().putInt("AppScreenOrientation", 1);
    }

}

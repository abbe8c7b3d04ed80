/* Stand-in for the hyphenate call kit (not served by any registry): it holds the configuration, the listener and the call screens the program registers, and opens the call screen for a call; no call is carried. */
package com.hyphenate.easecallkit;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.easecallkit.base.EaseCallKitConfig;
import com.hyphenate.easecallkit.base.EaseCallKitListener;
import com.hyphenate.easecallkit.base.EaseCallType;

public class EaseCallKit {
    public enum EaseCallError {
        PROCESS_ERROR, RTC_ERROR, IM_ERROR
    }

    private static final EaseCallKit instance = new EaseCallKit();
    private Context context;
    private EaseCallKitConfig config = new EaseCallKitConfig();
    private EaseCallKitListener listener;
    private Class<?> videoCallClass;
    private Class<?> multipleVideoClass;

    public static EaseCallKit getInstance() {
        return instance;
    }

    public void init(Context context, EaseCallKitConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    public EaseCallKitConfig getCallKitConfig() {
        return config;
    }

    public void registerVideoCallClass(Class<?> clazz) {
        this.videoCallClass = clazz;
    }

    public void registerMultipleVideoClass(Class<?> clazz) {
        this.multipleVideoClass = clazz;
    }

    public void setCallKitListener(EaseCallKitListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the registered call screen for a call to the user (the stand-in carries no call).
     */
    public void startSingleCall(EaseCallType type, String user) {
        if (context == null || videoCallClass == null) {
            return;
        }
        Intent intent = new Intent(context, videoCallClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("easeCallType", type.name());
        intent.putExtra("easeCallUser", user);
        context.startActivity(intent);
    }
}

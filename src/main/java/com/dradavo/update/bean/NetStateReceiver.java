/*
 * Keeps at most one registered receiver, in the static pair receiver and registeredContext. Both
 * methods are synchronized on the class to guard that pair. Registration uses the application
 * context, so the receiver is not tied to the caller's Activity.
 */
package com.dradavo.update.bean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvira.dradavo.listen.UniCallBack;

/**
 * Waits for the network to come back for an update check that found none: registerReceiver
 * listens for connectivity changes and, once connected, calls the callback (code 0) and stops
 * listening; unRegisterReceiver stops listening.
 */
public class NetStateReceiver extends BroadcastReceiver {

    private static NetStateReceiver receiver;
    /**
     * Kept because unregistering must go through the same context used to register. The context
     * passed to unRegisterReceiver is not used.
     */
    private static Context registeredContext;

    private final UniCallBack<Object> callBack;

    private NetStateReceiver(UniCallBack<Object> callBack) {
        this.callBack = callBack;
    }

    public static synchronized void registerReceiver(Context context, UniCallBack<Object> callBack) {
        // Dropping the earlier registration first keeps one live receiver, so a repeated call
        // replaces the previous callback.
        unRegisterReceiver(context);
        receiver = new NetStateReceiver(callBack);
        registeredContext = context.getApplicationContext();
        registeredContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized void unRegisterReceiver(Context context) {
        if (receiver != null && registeredContext != null) {
            try {
                registeredContext.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // not registered any more
            }
        }
        receiver = null;
        registeredContext = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // Unregistering before calling back means a later connectivity broadcast cannot fire
            // the callback again. Broadcasts that arrive while still disconnected leave the
            // registration in place.
            unRegisterReceiver(context);
            callBack.onResult(0, "", null);
        }
    }
}

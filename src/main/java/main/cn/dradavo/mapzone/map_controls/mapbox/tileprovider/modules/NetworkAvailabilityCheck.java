/*
 * Reports which kind of network is active by asking the system ConnectivityManager on each call;
 * nothing is cached between calls.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.modules;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络连接的类型
 */
public class NetworkAvailabilityCheck {
    private final ConnectivityManager mConnectionManager;

    public NetworkAvailabilityCheck(Context context) {
        // getSystemService can return null, which getConnectedType treats as not connected.
        mConnectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * @return ConnectivityManager.TYPE_*；未连接为 -1
     */
    public int getConnectedType() {
        if (mConnectionManager == null) {
            return -1;
        }
        NetworkInfo info = mConnectionManager.getActiveNetworkInfo();
        // A network that exists but is not yet connected also yields -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }
}

package com.zallabex.zmnmodule.network;

import android.content.Context;

import com.zallabex.zmnmodule.helper.server_status.ServerStatus;

/**
 * Where the network listener reports a change of connectivity: the server status then checks the
 * connection again (and logs in online when it can).
 */
public class NetworkManager {
    private static final NetworkManager instance = new NetworkManager();

    public static NetworkManager getInstance() {
        return instance;
    }

    public void networkChange(Context context) {
        ServerStatus.getInstance().onConnectionChanged(context);
    }
}

/*
 * Tracks, as a singleton, whether backend calls succeed, and tells registered ServerStatusListener
 * objects of each report. It counts consecutive failures; after more than 8 it asks ServerInfo to
 * switch to the next address. As a ConnectionChangedListener it treats loss of network as a
 * failure and sets login status 1. When the network returns, it reports success and, if status is
 * 1, tries a background online login. A result of 2 shows a popup through mHandler. setContext
 * must be called before that popup can be shown.
 */
package com.zallabex.zmnmodule.helper.server_status;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calvira.dradavo.utils.NetworkUtils;
import com.zallabex.zmnmodule.activity.popupwindow.MXhPopupWindow;
import com.zallabex.zmnmodule.helper.user_status.BackOnLineLogin;
import com.zallabex.zmnmodule.helper.user_status.LoginStatus;
import com.zallabex.zmnmodule.utils.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 接口连接状态判断
 */
public class ServerStatus implements ConnectionChangedListener {


    private static ServerStatus mServerStatus;
    /**
     * The only use is building the popup; onConnectionChanged ignores its own parameter and uses
     * this.
     */
    private Context context;
    private boolean isConnect = false;
    private int connectFailedTimes = 0;
    /**
     * 接口连接失败 最多允许次数
     */
    public final static int CONNECT_FAILED_ON_TIMES = 8;
    /**
     * Plain list, so a listener added twice is called twice; listeners are called in the order
     * they were added.
     */
    List<ServerStatusListener> serverStatusListeners = new ArrayList<ServerStatusListener>();



    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // Message 2 is sent only from the login result callback in
                    // onConnectionChanged.
                    new MXhPopupWindow(context).show();
                    break;
            }
        }
    };
    private ServerStatus() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized ServerStatus getInstance() {
        if (mServerStatus == null) {
            mServerStatus = new ServerStatus();
        }
        return mServerStatus;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void addServerStatusListener(ServerStatusListener listener) {
        serverStatusListeners.add(listener);
    }

    public void removeServerStatusListener(ServerStatusListener listener) {
        serverStatusListeners.remove(listener);
    }

    public boolean isConnect() {
        return isConnect;
    }

    /**
     * Example: the ninth false in a row makes the count 9, which exceeds 8. Listeners first
     * receive that false, then checkServer switches address and the count returns to 0.
     */
    public void setConnect(boolean connect) {
        isConnect = connect;
        // Each false report adds one. A true report resets the count to 0.
        if (!isConnect) {
            connectFailedTimes++;
            Log.d(StringUtils.TAG, "接口连接失败");
        } else {
            connectFailedTimes = 0;
        }
        // Listeners must not add or remove listeners during this callback, because that would
        // change the list while it is being iterated.
        for (ServerStatusListener listener : serverStatusListeners) {
            listener.onServerStatusChange(connect);
        }
        if (connectFailedTimes > CONNECT_FAILED_ON_TIMES) {//地址无效，切换地址
            ServerInfo.getInstance().checkServer();//切换下一个地址
            connectFailedTimes = 0;
        }
    }


    public int getConnectFailedTimes() {
        return connectFailedTimes;
    }

    /**
     * Returns the count before the increment, and triggers neither listeners nor an address
     * switch.
     */
    public int connectFailed() {
        return connectFailedTimes++;
    }

    public void setConnectFailedTimes(int connectFailedTimes) {
        this.connectFailedTimes = connectFailedTimes;
    }


    @Override
    public void onConnectionChanged(Context context) {
        Log.i(StringUtils.TAG ,"网络发生变化......");
        // When no network is present, the failure count rises through setConnect. Only status 0
        // changes to 1; other statuses are left alone.
        if(NetworkUtils.getNetworkType().equals(NetworkUtils.NetworkType.NETWORK_NO)) {
            setConnect(false);
            if (LoginStatus.getInstance().getCurrentLoginStatus() == 0) {
                LoginStatus.getInstance().setCurrentLoginStatus(1);//登录状态设为离线登录
            }
        } else {//有网，尝试在线登录
            // Any network type counts as success and resets the failure count before any server
            // call is made.
            setConnect(true);
             if (1 == LoginStatus.getInstance().getCurrentLoginStatus()) {
                 //当前为离线登录，尝试在线登录
                BackOnLineLogin onLineLogin = new BackOnLineLogin();
                onLineLogin.setLoginResultListener(new BackOnLineLogin.LoginResultListener() {
                    @Override
                    public void loginResult(int currentLoginStatus, String userId) {
                        if (currentLoginStatus == 2) {
                            // Posting through mHandler shows the popup on the handler's looper
                            // thread rather than on the thread that delivers the login result.
                            mHandler.sendEmptyMessage(2);
                        }
                    }
                });
                onLineLogin.onLineLogin();
            }
        }
    }


}

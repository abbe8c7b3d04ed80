/*
 * Watches connectivity changes and forwards each one to NetworkManager.networkChange through a
 * TryRunMethod wrapper. The constructor picks the mechanism by API level: a NetworkCallback on API
 * 21 and later, otherwise a broadcast receiver for CONNECTIVITY_ACTION. Only the field for that
 * branch is set and the other stays null. register and unRegister make the same version check, so
 * they always use the same mechanism.
 */
package com.zallabex.zmnmodule.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import com.calvira.dradavo.error.TryRunMethod;

public class NetworkListener {
    /**
     * Set only below API 21.
     */
    private BroadcastReceiver networkListen; //定义网络监听广播接收器
    /**
     * Set only on API 21 and later.
     */
    private ConnectivityManager.NetworkCallback networkCallback; //定义api21以上的网络监听回调
    /**
     * Kept because the network callbacks receive a Network rather than a Context, and because the
     * pre-21 receiver is registered with it.
     */
    private Context context;

    public NetworkListener(Context context) {
        this.context = context;

        if (Build.VERSION.SDK_INT >= 21)  //只有安卓版本 大于等于21 才会去使用它
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    Log.i("TAG", "网络丢失的回调");
                    // Loss and availability lead to the same call, so NetworkManager must work out
                    // the new state itself.
                    networkChange(getContext()); //网络断开 网络连接 统一调用tryRunMethod函数
                }

                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    Log.i("TAG", "网络可用的回调");
                    networkChange(getContext()); //网络断开 网络连接 统一调用tryRunMethod函数
                }
            };
        else
            networkListen = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.i("TAG", "网络变化的回调");
                    networkChange(context); //网络断开 网络连接 统一调用tryRunMethod函数
                }
            };
    }

    /**
     * 开始监听网络变化
     *
     * @param context
     */
    public void register(Context context) {
        Log.i("TAG", "开始监听网络变化");

        // Before API 21 the receiver is registered on the stored context, while unRegister
        // unregisters it from its argument, so both must be the same context for the unregister to
        // match.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 26 only changes of the system default network are reported; on 21–25 a default
        // NetworkRequest is used, so each matching network can raise its own available or lost
        // callback.
        if (Build.VERSION.SDK_INT >= 26) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } else if (Build.VERSION.SDK_INT >= 21) {  //5.0以上
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        } else {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            this.context.registerReceiver(networkListen, intentFilter);
        }
    }

    /**
     * 结束监听网络变化
     */
    public void unRegister(Context context) {
        Log.i("TAG", "结束监听网络变化");
        // One unregisterNetworkCallback call covers both kinds of callback registration.
        if (Build.VERSION.SDK_INT >= 21) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } else
            context.unregisterReceiver(networkListen);
    }

    public Context getContext() {
        return context;
    }

    /**
     * 通过TryRunMethod通知网络管理器网络已变化
     *
     * @param context
     */

    private void networkChange(Context context) {
        // The NetworkManager call is made inside a TryRunMethod subclass created with the given
        // context.
        new TryRunMethod(context) {
            @Override
            public void run_try(Context context) throws Exception {
                NetworkManager.getInstance().networkChange(context);
            }
        };
    }
}

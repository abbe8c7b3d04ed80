/*
 * Decides whether network conditions block a download, returning true when they do. The dialog
 * variant checks the device network, then server reachability, then login state. It shows a
 * message for the first two failures and starts an online login for the third. The quiet variant
 * checks the device network through two APIs and then login state, with no server check and no
 * feedback.
 */
package com.zallabex.zmnmodule.utils.weight;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvira.dradavo.utils.NetworkUtils;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.helper.server_status.ServerStatus;
import com.zallabex.zmnmodule.helper.user_status.BackOnLineLogin;
import com.zallabex.zmnmodule.helper.user_status.LoginStatus;

/**
 * @description: 下载时网络判断封装
 */
public class DownloadConditionUtils {

    private static DownloadConditionUtils downloadConditionUtils;

    /**
     * Creates the single instance on first use under a class lock. The object keeps no state
     * between calls.
     */
    public static DownloadConditionUtils getInstance() {
        if (null == downloadConditionUtils) {
            synchronized (DownloadConditionUtils.class) {
                if (null == downloadConditionUtils) {
                    downloadConditionUtils = new DownloadConditionUtils();
                }
            }
        }
        return downloadConditionUtils;
    }

    /**
     *@description: 判断当前网络条件是否符合要求，
     * 如果不符合要求则弹出Dialog，有就绪提示信息
     *@param context
     *@return 不合法true  合法 false
     *
     */
    public boolean isNetConditionNotOkWidthDialog(Context context){
        // A NETWORK_NO type or a disconnected state each counts as unavailable and stops the
        // remaining checks.
        if(NetworkUtils.getNetworkType()==NetworkUtils.NetworkType.NETWORK_NO||!NetworkUtils.isConnected()){

            AlertDialogs.showAlertDialog(context,"网络连接不可用，检查网络是否打开！");
            return true;
        }
        // 检查网络服务器状态
        if (!ServerStatus.getInstance().isConnect()) {
            AlertDialogs.showAlertDialog(context,"网络连接不可用，检查网络是否连通！");
            return true;
        }
        // Any status other than 1 passes. When login is started, true is still returned, so this
        // download is refused even if the login later succeeds.
        if (1 == LoginStatus.getInstance()
                .getCurrentLoginStatus()) {// 未登录
            new BackOnLineLogin().onLineLogin();// 在线登录
            return true;
        }
        return false;
    }


    public boolean isNetConditionNotOkNoDialog(Context context){
        if(NetworkUtils.getNetworkType()==NetworkUtils.NetworkType.NETWORK_NO||!NetworkUtils.isConnected()){
            return true;
        }
        // Also asks ConnectivityManager directly, and unlike the dialog variant skips the server
        // status check.
        if(!isNetworkConnected(context)){
            return true;
        }
        if (1 == LoginStatus.getInstance()
                .getCurrentLoginStatus()) {// 未登录
            return true;
        }
        return false;
    }

    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null context or no active network yields false. Otherwise the active network's
            // isAvailable decides.
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
}

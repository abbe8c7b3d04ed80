/*
 * Decides whether offline map downloads may run now by combining the user's stored setting (Wi-Fi
 * only or any network) with the current connection type. The constructor reads both once; after
 * registerReceiver, connectivity broadcasts and config changes each refresh one input and call
 * updateState, which recomputes downloadEnable and reports it, with the cause, to the listener.
 * Nothing is reported until the first event after registration. registerReceiver and
 * unregisterReceiver form a pair, since the receiver is registered with the context and the config
 * listener with MapzoneConfig.
 */
package cn.dradavo.mapzone.wiget.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvira.dradavo.utils.MapzoneConfig;

/**
 * 环境帮助类
 */
public class EnvironmentalHelper {
    private Context context;
    private NetWorkStateReceiver netWorkStateReceiver;
    private IEnvironmentalChangeListen environmentalListen;
    /**
     * Config key holding the download setting; the config listener compares keys ignoring case.
     */
    public String OFFLINE_DOWNLOAD_TYPE_PREFERENCES_KEY="offlineDownloadType";
    /**
     * Starts as Wi-Fi only, the same default used when the key has no stored value.
     */
    private int configState = OFFLINE_DOWNLOAD_ONLY_WIFI;
    private int netWorkState = NET_WORK_STATE_NULL;
    /**
     * Stays false until the first updateState, even when the constructor already sees Wi-Fi.
     */
    private boolean downloadEnable = false;

    public EnvironmentalHelper(Context context,IEnvironmentalChangeListen environmentalListen) {
        this.context = context;
        // Reads the stored setting, falling back to Wi-Fi only.
        configState = MapzoneConfig.getInstance().getIntValue(OFFLINE_DOWNLOAD_TYPE_PREFERENCES_KEY,OFFLINE_DOWNLOAD_ONLY_WIFI);
        netWorkState = getNetworkState(context);
        this.environmentalListen = environmentalListen;
    }

    public void setEnvironmentalListen(IEnvironmentalChangeListen environmentalListen) {
        this.environmentalListen = environmentalListen;
    }

    public static final int OFFLINE_DOWNLOAD_ONLY_WIFI = 1;//离线地图只能Wifi下下载
    public static final int OFFLINE_DOWNLOAD_ALL_NETWORK = 2;//离线地图Wifi和移动数据下都能下载

    public static final int NET_WORK_STATE_NULL = 0;
    public static final int NET_WORK_STATE_MOBILE = 1;
    public static final int NET_WORK_STATE_WIFI = 2;

    public static final int OFFLINE_USER_SETTING_CHANGE = 1;//用户设置更改
    public static final int OFFLINE_NET_WORKER_CHANGE = 2;//网络更改

    /**
     * Any network allows download with any connection; Wi-Fi only requires Wi-Fi. Example: on
     * mobile data (state 1), setting 1 gives false and setting 2 gives true. Any other setting
     * value leaves downloadEnable unchanged. The listener is called on every event, even when the
     * result did not change.
     */
    private void updateState(int type) {
        if (configState == OFFLINE_DOWNLOAD_ALL_NETWORK) {
            downloadEnable = netWorkState != NET_WORK_STATE_NULL;
        } else if (configState == OFFLINE_DOWNLOAD_ONLY_WIFI) {
            downloadEnable = netWorkState == NET_WORK_STATE_WIFI;
        }
        if (environmentalListen != null) {
            environmentalListen.onEnvironmentalChange(type, downloadEnable);
        }
    }

    /**
     * The receiver is created on first use; after this, CONNECTIVITY_ACTION broadcasts reach
     * NetWorkStateReceiver.
     */
    public void registerReceiver() {
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver();
        }
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(netWorkStateReceiver, intentFilter);

        //注册配置更改监听
        MapzoneConfig.getInstance().reigisterConfigChangeListener(listener);
    }

    public void unregisterReceiver() {
        if (netWorkStateReceiver != null) {
            // Setting the receiver to null makes a later registerReceiver create a new one.
            context.unregisterReceiver(netWorkStateReceiver);
            netWorkStateReceiver = null;
        }

        //解注册配置更改监听
        MapzoneConfig.getInstance().unReigisterConfigChangeListener(listener);
    }

    /**
     * No active network, or one that is not available, gives NULL; mobile gives MOBILE and Wi-Fi
     * gives WIFI. Any other connection type also gives NULL, so it counts as no network.
     */
    private int getNetworkState(Context mContext) {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // 无网络连接
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return NET_WORK_STATE_NULL;
        } else {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                return NET_WORK_STATE_MOBILE;
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                return NET_WORK_STATE_WIFI;
            }

            return NET_WORK_STATE_NULL;
        }
    }

    public interface IEnvironmentalChangeListen {
        void onEnvironmentalChange(int type, boolean downloadEnable);
    }

    public class NetWorkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state is read again from ConnectivityManager instead of from the intent.
            netWorkState = getNetworkState(context);
            updateState(OFFLINE_NET_WORKER_CHANGE);
        }
    }

    private MapzoneConfig.MapzoneConfigListener listener = new MapzoneConfig.MapzoneConfigListener() {
        @Override
        public void onConfigChanged(String key, Object value) {
            // Changes to other keys are ignored, and the passed value is not used: the setting is
            // read again from the config.
            if (!key.equalsIgnoreCase(OFFLINE_DOWNLOAD_TYPE_PREFERENCES_KEY)) {
                return;
            }

            configState = MapzoneConfig.getInstance().getIntValue(OFFLINE_DOWNLOAD_TYPE_PREFERENCES_KEY, OFFLINE_DOWNLOAD_ONLY_WIFI);
            updateState(OFFLINE_USER_SETTING_CHANGE);
        }
    };
}

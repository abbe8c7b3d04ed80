/*
 * Holds the process-wide Bluetooth state for patrol cards as a lazily created singleton shared by
 * BlueToothManage and its callers. The flags (link state, consent to enable, auto-connection,
 * system connection, QR-code wait) live only in memory, so a new process starts from their initial
 * values. The bound MAC, its info string and the track id are also written to the "patril_cards"
 * SharedPreferences. Each getter for those three reloads from preferences only while its cached
 * value is empty.
 */
package com.zallabex.zmnmodule.patrolcards;

import android.content.Context;
import android.text.TextUtils;

import com.calvira.dradavo.utils.MZLog;
import com.zallabex.zmnmodule.patrolcards.bean.PatrolCardsBean;

public class BlueToothStateManage {
    //蓝牙连接状态
    private boolean BlueToothLinkState = false;
    // 蓝牙开启请求是否被允许了，如果被拒绝了，那么就直接走手动开启去
    private boolean BlueToothOpenConsent = true;
    //是否允许自动连接
    private boolean isOpenAutoConnection = true;
    //是否系统开启
    private boolean isSystemConnectionRunning = false;
    //自动连接
    private boolean isAutoConnection = false;
    private String blueToothMac = "";

    private String blueToothMacInfo = "";

    /**
     * Kept in memory and in preferences under "track_id".
     */
    private String trackId = "";

    public String getOtaFileName() {
        return otaFileName;
    }

    public void setOtaFileName(String otaFileName) {
        this.otaFileName = otaFileName;
    }

    private String otaFileName = "";

    private static volatile BlueToothStateManage mBlueToothStateManage;
    /**
     * True while codeConnectionBlueTooth waits for a system connection to end; connectionBlueTooth
     * returns -4 while it is set.
     */
    private boolean isCodeConnectionAwait = false;

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    private String newVersion = "";

    private PatrolCardsBean patrolCardsBean;

    public PatrolCardsBean getPatrolCardsBean() {
        return patrolCardsBean;
    }

    public void setPatrolCardsBean(PatrolCardsBean mPatrolCardsBean) {
        patrolCardsBean = mPatrolCardsBean;
    }


    public String getBlueToothMacInfo(Context context) {
        // An empty cached value triggers a preferences read on every call, until a non-empty value
        // is stored.
        if (TextUtils.isEmpty(blueToothMacInfo)) {
            blueToothMacInfo = context.getSharedPreferences("patril_cards", Context.MODE_PRIVATE).getString("bluetooth_macinfo", "");
        }
        if (TextUtils.isEmpty(blueToothMacInfo)) {
            return blueToothMacInfo;
        }
        // A stored value of "12345" is returned as "SN12345"; an empty value is returned as ""
        // without the prefix.
        return "SN" + blueToothMacInfo;
    }

    public String getBlueToothMac(Context context) {
        if (TextUtils.isEmpty(blueToothMac)) {
            blueToothMac = context.getSharedPreferences("patril_cards", Context.MODE_PRIVATE).getString("bluetooth_mac", "");
        }
        return blueToothMac;
    }

    public void setBlueToothMac(Context context, String blueToothMac, String blueToothMacInfo) {
        // The new MAC is compared with the cached field, not with preferences. Passing the same
        // MAC again therefore leaves the info string unchanged as well. commit writes to disk
        // synchronously, once for each key.
        if (!this.blueToothMac.equals(blueToothMac)) {
            MZLog.MZStabilityLog(System.currentTimeMillis() + "蓝牙绑定卡：" + blueToothMacInfo);
            context.getSharedPreferences("patril_cards", Context.MODE_PRIVATE).edit().putString("bluetooth_mac", blueToothMac).commit();
            context.getSharedPreferences("patril_cards", Context.MODE_PRIVATE).edit().putString("bluetooth_macinfo", blueToothMacInfo).commit();
            this.blueToothMac = blueToothMac;
            this.blueToothMacInfo = blueToothMacInfo;
        }
    }

    public String getTrackId(Context context) {
        // An empty track id is treated as not loaded, so it is looked up in preferences again on
        // the next call.
        if (TextUtils.isEmpty(trackId)) {
            trackId = context.getSharedPreferences("patril_cards", Context.MODE_PRIVATE).getString("track_id", "");
        }
        return trackId;
    }

    public void setTrackId(Context context, String trackId) {
        this.trackId = trackId;
        // Unlike setBlueToothMac, this always writes to preferences, even when the value is
        // unchanged.
        context.getSharedPreferences("patril_cards", Context.MODE_PRIVATE).edit().putString("track_id", trackId).commit();
    }

    public boolean isBlueToothLinkState() {
        return BlueToothLinkState;
    }

    public void setBlueToothLinkState(boolean blueToothLinkState) {
        BlueToothLinkState = blueToothLinkState;
        // A successful link restores consent, so connectionBlueTooth will again try enable() if
        // the adapter is later turned off.
        if (BlueToothLinkState) {
            BlueToothOpenConsent = true;
        }
    }

    public boolean isBlueToothOpenConsent() {
        return BlueToothOpenConsent;
    }

    public void setBlueToothOpenConsent(boolean blueToothOpenConsent) {
        BlueToothOpenConsent = blueToothOpenConsent;
    }

    public boolean isOpenAutoConnection() {
        return isOpenAutoConnection;
    }

    public void setOpenAutoConnection(boolean openAutoConnection) {
        isOpenAutoConnection = openAutoConnection;
    }

    public boolean isAutoConnection() {
        return isAutoConnection;
    }

    public void setAutoConnection(boolean autoConnection) {
        isAutoConnection = autoConnection;
    }

    public boolean isSystemConnectionRunning() {
        return isSystemConnectionRunning;
    }

    public void setSystemConnectionRunning(boolean systemConnectionRunning) {
        isSystemConnectionRunning = systemConnectionRunning;
    }

    public static BlueToothStateManage getInstance() {
        if (mBlueToothStateManage == null) {
            synchronized (BlueToothStateManage.class) {
                if (mBlueToothStateManage == null) {
                    mBlueToothStateManage = new BlueToothStateManage();
                }
            }
        }
        return mBlueToothStateManage;
    }

    public boolean isCodeConnectionAwait() {
        return isCodeConnectionAwait;
    }

    public void setCodeConnectionAwait(boolean codeConnectionAwait) {
        isCodeConnectionAwait = codeConnectionAwait;
    }
}

/*
 * Declares the commands sent to the patrol card. The setters hand in the PatrolCardsCallback and
 * PatrolCardsSyncCallback whose methods carry the card's reports. Of its 24 methods, 13 return
 * boolean and 11 are void.
 */
package com.zallabex.zmnmodule.patrolcards;

import android.content.Context;
import android.widget.ProgressBar;

import com.zallabex.zmnmodule.bluetooth.TopDeviceManage;
import com.zallabex.zmnmodule.patrolcards.bean.BlueToothBean;

/**
 * The commands that the patrol card takes over Bluetooth.
 */
public interface PatrolCardsInterfaces {
    void stopBlueTooth();

    void setPatrilCardsCallBack(PatrolCardsCallback callback, Context context);

    void setBlueToothOtaCallBack(PatrolCardsCallback callback);

    void setBlueToothStataCallBack(PatrolCardsCallback callback);

    void setPatrolCardsSyncCallback(PatrolCardsSyncCallback callback);

    void connectBluetooth(Context context);

    void connectClose();

    /**
     * This overload takes a BlueToothBean as well as the context; the other form takes the context
     * only.
     */
    void connectBluetooth(Context context, BlueToothBean blueToothBean);

    boolean setQueryState(boolean isOpenPatrol);

    boolean getQueryState(boolean isShowPatrolState);

    void getFirmwareVersion();

    void getElectricQuantity();

    boolean getAllLocationInfo(String fTime, ProgressBar pb);

    boolean deleteAllLocationInfo();

    boolean deleteAllLog();

    boolean setLocationFrequency(int interval);

    boolean getLocationFrequency();

    boolean getResidualSpace();

    boolean getAllLog();

    boolean openLocationListener();

    void getCurrentLocationState();

    boolean setConnectChangedListener(TopDeviceManage.RTKConnectChangedListener connectChangedListener);

    boolean verificationPatrolCardsTime();

    /**
     * Takes the image's SHA-256 together with its path; BytesUtils.hashV2 computes such a digest
     * from a path.
     */
    boolean patrilCardsFota(byte[] sha256, String path);
}

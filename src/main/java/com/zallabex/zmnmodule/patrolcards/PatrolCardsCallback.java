/*
 * Gathers the card's reports as methods with empty bodies that a listener can override. Code that
 * reports to it can call any method, and a listener need only override the ones it uses. The two
 * syncAllLocationSucceed overloads differ in taking a list of LocationBeans or a byte array; each
 * other method carries its own values.
 */
package com.zallabex.zmnmodule.patrolcards;

import com.zallabex.zmnmodule.patrolcards.bean.LocationBean;
import com.zallabex.zmnmodule.patrolcards.bean.LogBean;
import com.zallabex.zmnmodule.patrolcards.bean.PatrolCardsBean;

import java.util.List;

/**
 * What the patrol card reports: the Bluetooth link, patrol state, battery, stored locations and
 * logs, record frequency and space, firmware version and upgrade progress. A listener overrides
 * the reports it needs; the others do nothing.
 */
public class PatrolCardsCallback {

    public void blueToothLinkResult(boolean success) {
    }

    public void patrolStateSetResult(int orderResult, String uuIdTrack) {
    }

    public void gainPatrolState(boolean atPresent, String uuIdTrack) {
    }

    public void gainPatrolStateShow(boolean show, String uuIdTrack) {
    }

    public void gainElectricQuantity(int electricity) {
    }

    /**
     * Chosen over the byte[] overload by argument type, so a call passing a bare null as the first
     * argument needs a cast to pick one.
     */
    public void syncAllLocationSucceed(List<LocationBean> locationBeans, boolean succeed) {
    }

    public void syncAllLog(List<LogBean> logBeanList) {
    }

    public void deleteRecordResult(boolean deleteResult) {
    }

    public void gainLocationFrequency(int time) {
    }

    public void gainResidualSpace(int zeroSpace, int allSpace) {
    }

    public void gainLocation(LocationBean locationBean) {
    }

    public void gainFirmwareVersion(PatrolCardsBean patrolCardsBean) {
    }

    public void fotaProgress(String msg) {
    }

    public void gainLocationState(int locationState) {
    }

    public void queryCardsState(int status) {
    }

    /**
     * This and the other byte[] methods take byte arrays, which BytesUtils can read as
     * little-endian numbers.
     */
    public void electricQuantity(byte[] data) {
    }

    public void residualSpace(byte[] data, int space) {
    }

    public void locationFrequency(int fre) {
    }

    public void locationInfo(byte[] data) {
    }

    public void syncAllLocationSucceed(byte[] data, boolean isSync) {
    }

    public void deleteAllLocationInfo(boolean isSuccesssDeleteAllLocationInfo) {
    }

    public void reFotaedCard(String patri_fota_version) {
    }
}

package com.zallabex.zmnmodule.patrolcards;

import com.zallabex.zmnmodule.patrolcards.bean.LocationBean;

import java.util.List;

/**
 * Told when the card's stored locations have been read out (or the read failed).
 */
public class PatrolCardsSyncCallback {
    public void syncAllLocationSucceed(List<LocationBean> locationBeans, boolean isSucceed) {
    }
}

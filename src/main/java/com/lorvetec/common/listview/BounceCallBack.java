/*
 * Callbacks that start a pull-to-refresh or a load-more action.
 */
package com.lorvetec.common.listview;

public interface BounceCallBack {
    void startRefresh();

    void startLoadingMore();
}

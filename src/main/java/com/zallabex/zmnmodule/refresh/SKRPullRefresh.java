package com.zallabex.zmnmodule.refresh;

import android.view.View;

/**
 * A view that can be pulled down to refresh and up to load more.
 */
public interface SKRPullRefresh {

    void stopRefresh();

    void stopLoadmore();

    /**
     * Told when a pull asks for a refresh or for more items.
     */
    interface OnStartListener {
        void onStartRefresh(SKRPullRefresh refresh);

        void onStartLoadmore(SKRPullRefresh refresh);
    }

    /**
     * The states of the pull's header view.
     */
    interface RefreshViewListener {
        void onPulling(View view, float pullDistance);

        void onRefresh(View view);

        void onReset(View view);

        void onSuccess(View view);

        void onFailed(View view);
    }
}

/*
 * Callback that receives a Context whenever network connectivity changes.
 */
package com.zallabex.zmnmodule.helper.server_status;

import android.content.Context;

/**
 * 网络状态变化监听
 */
public interface ConnectionChangedListener {

    void onConnectionChanged(Context context);

}

package com.zallabex.zmnmodule.helper.server_status;

/**
 * 接口连接状态监听器
 */
public interface ServerStatusListener {
    /**
     * 服务器状态变化回调
     * @param connect 连接状态
     */
    public void onServerStatusChange(boolean connect);
}

package com.zallabex.zmnmodule.helper.listener;

/**
 * 双击退出按钮的监听
 */
public interface DoubleExitListener {
    /**
     * 点击返回按钮
     */
    void backCmdForExit();
}

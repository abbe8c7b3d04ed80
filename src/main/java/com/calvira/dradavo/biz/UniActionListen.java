/*
 * Hooks called before and after a named action with its parameter; beforeAction returns a boolean
 * to its caller.
 */
package com.calvira.dradavo.biz;

import android.content.Context;

/**
 * 业务动作（如“数据上传”“生成增量”）前后的监听，通过 UniActionListenManager 按动作名注册
 */
public interface UniActionListen {

    boolean beforeAction(Context context, String actionName, Object param);

    void afterAction(Context context, String actionName, Object param);
}

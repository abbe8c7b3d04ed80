package com.draderio.mapzone.data.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字段自动填写的内容（跨图层获取、固定值、计算、预设值）
 */
public interface IFieldAutoFill {
    /**
     * 写成配置中的 JSON 对象
     */
    JSONObject toJsonObject() throws JSONException;

    /**
     * 内容是否未填写
     */
    boolean isEmpty();

    /**
     * 填写方式的名称
     */
    String getTypeName();
}

/*
 * Holds one environment variable: a type number and a name, both fixed, and a text value that can
 * change later. toJSON writes all three as a JSON object, and toString yields the name alone.
 */
package com.calvira.dradavo.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 环境变量：名称、类型（表单控件类型）与值
 */
public class EnvironmentVariables {

    private int type;
    private String name;
    private String value;

    public EnvironmentVariables(int type, String name, String value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * 保存到 environment_variables.json 的形式，与读取时的键一致
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json removes a key whose value is null, so a null name or value leaves that key
            // out of the object instead of failing.
            jsonObject.put("name", name);
            jsonObject.put("type", type);
            jsonObject.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 列表中显示的名称
     */
    @Override
    public String toString() {
        return name;
    }
}

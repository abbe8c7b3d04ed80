/*
 * IDataBean backed by an org.json JSONObject: values are read and written as strings by key, the
 * table id defaults to "", and the adjunct model stays null until it is set. The String
 * constructor parses the text and passes it through Utils.jsonKeyToUpperCase, falling back to an
 * empty object on empty or malformed text, while the JSONObject constructor keeps the given object
 * as is. save does nothing and reports false.
 */
package com.lorvetec.common.formview.bean;

import android.text.TextUtils;

import com.lorvetec.common.formview.model.IAdjunctModel;
import com.lorvetec.common.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataBean implements IDataBean {

    private JSONObject jsonObject;
    private IAdjunctModel adjunctModel;
    private String tableId;

    public JsonDataBean() {
        this("");
    }

    public JsonDataBean(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            jsonObject = new JSONObject();
        } else {
            try {
                jsonObject = new JSONObject(jsonStr);
                jsonObject = Utils.jsonKeyToUpperCase(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = new JSONObject();
            }
        }
        tableId = "";
    }

    public void setAdjunctModel(IAdjunctModel adjunctModel) {
        this.adjunctModel = adjunctModel;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    /**
     * Keeps the caller's own object without key conversion, so later setValue calls change that
     * object too.
     */
    public JsonDataBean(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        tableId = "";
    }

    @Override
    public String getTableId() {
        return tableId;
    }

    @Override
    public String getValue(String key) {
        // Keys are matched exactly; a null, empty or absent key gives "", and getString returns
        // non-string values such as numbers as their text.
        if (!TextUtils.isEmpty(key) && jsonObject.has(key)) {
            try {
                return jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    @Override
    public boolean setValue(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        boolean isSuccess = false;

        try {
            // org.json's put with a null value removes the key, after which getValue returns "".
            jsonObject.put(key, value);
            isSuccess = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    @Override
    public IAdjunctModel getAdjunctModel() {
        return adjunctModel;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    @Override
    public boolean save() {
        // Nothing is persisted here; the result is always false.
        return false;
    }
}

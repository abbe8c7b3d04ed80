/*
 * Keeps form values in a HashMap whose keys are stored upper-cased, so reads and writes ignore key
 * case. The table id starts empty and changes only through setTableId. The bean has no adjunct
 * model, and save always reports false, so nothing is persisted from here.
 */
package com.lorvetec.common.formview.bean;

import com.lorvetec.common.formview.model.IAdjunctModel;

import java.util.ArrayList;
import java.util.HashMap;

public class MapDataBean implements IDataBean {

    private HashMap<String, String> values;

    private String tableId;

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public MapDataBean() {
        this.values = new HashMap<>();
        tableId = "";
    }

    /**
     * The given map is used as it is, not copied, so the caller's own map has its keys rewritten
     * in place. The loop walks a snapshot of the keys because it removes and re-adds entries in
     * that same map. For example, {"name":"x"} becomes {"NAME":"x"}.
     */
    public MapDataBean(HashMap<String, String> values) {
        this.values = values;
        tableId = "";
        // key 统一转为大写
        if (null != values) {
            for (String key : new ArrayList<>(values.keySet())) {
                String value = values.remove(key);
                values.put(key.toUpperCase(), value);
            }
        }
    }

    @Override
    public String getTableId() {
        return tableId;
    }

    @Override
    public String getValue(String key) {
        if (null == key) {
            return "";
        }

        // A null key and a key that is not present both read as an empty string, so a caller can't
        // tell a missing value from one stored as "".
        return values.containsKey(key.toUpperCase()) ? values.get(key.toUpperCase()) : "";
    }

    @Override
    public boolean setValue(String key, String value) {
        if (null == key) {
            return false;
        }

        values.put(key.toUpperCase(), value);
        return true;
    }

    @Override
    public IAdjunctModel getAdjunctModel() {
        return null;
    }

    @Override
    public boolean save() {
        return false;
    }
}

package com.zallabex.zmnmodule.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * An event (business) template as the patrol server sends it (read with Gson): key, name, icon,
 * colour, order, the history view (which fields a list item shows) and the edit form (editview,
 * set as text after parsing). getStructMap maps each form field's data_key to its title.
 */
public class BusinessStruct {
    private String key;
    private String name;
    private String icon;
    private String color;
    private int order;
    private HistoryView historyview;
    private transient String editview;
    private transient HashMap<String, String> structMap;

    public static class HistoryView {
        private String item;

        public String getItem() {
            return item;
        }
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public String getColor() {
        return color;
    }

    public HistoryView getHistoryview() {
        return historyview;
    }

    public String getEditview() {
        return editview;
    }

    public void setEditview(String editview) {
        this.editview = editview;
        this.structMap = null;
    }

    /**
     * The field labels of the edit form by data_key (built once from editview).
     */
    public HashMap<String, String> getStructMap() {
        if (structMap == null) {
            structMap = new HashMap<>();
            if (editview != null) {
                try {
                    collect(new JSONObject(editview), structMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return structMap;
    }

    private static void collect(Object node, HashMap<String, String> map) {
        if (node instanceof JSONObject) {
            JSONObject json = (JSONObject) node;
            String dataKey = json.optString("data_key", "");
            if (!dataKey.isEmpty() && json.has("title")) {
                map.put(dataKey, json.optString("title"));
            }
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                collect(json.opt(keys.next()), map);
            }
        } else if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                collect(array.opt(i), map);
            }
        }
    }
}

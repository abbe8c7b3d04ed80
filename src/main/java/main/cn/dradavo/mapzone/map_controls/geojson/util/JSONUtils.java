/*
 * Null-tolerant helpers over org.json values. isEmpty treats a null object or array like an empty
 * one. The optString overloads return the default for a missing or JSON-null entry, but plain null
 * when the container itself is null. The shorter overloads pass a null default.
 */
package main.cn.dradavo.mapzone.map_controls.geojson.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtils {
    public static boolean isEmpty(JSONObject json){
        if(json == null || json.length() <= 0)
            return true;
        return false;
    }

    public static boolean isEmpty(JSONArray json){
        if(json == null || json.length() <= 0)
            return true;
        return false;
    }

    public static String optString(JSONObject json, String key){
        return optString(json, key, null);
    }

    public static String optString(JSONObject json, String key, String defValue){
        if(json==null)
            return null;
        // isNull is true for an absent key as well as for JSON null, so both yield defValue.
        if(json.isNull(key))
            return defValue;
        else
            return json.optString(key, defValue);
    }

    public static String optString(JSONArray json, int index){
        return optString(json, index, null);
    }

    public static String optString(JSONArray json, int index, String defValue){
        if(json==null)
            return null;
        if(json.isNull(index))
            return defValue;
        else
            return json.optString(index, defValue);
    }
}

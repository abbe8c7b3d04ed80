/*
 * Wraps an org.json object whose keys are all lowercased, and every getter lowercases its key, so
 * lookups ignore case. setJsonObject builds that lowercased copy and keeps the object it was given
 * as srcJson. Null or unparsable input installs a shared empty placeholder, which isEmpty detects
 * by identity. The getters catch JSONException and return a default value, an empty list or null
 * when a key is missing or its value has an unsupported type.
 */
package com.calvira.dradavo.bean;

import android.content.Context;
import android.text.TextUtils;

import com.calvira.dradavo.utils.FileUtils;
import com.calvira.dradavo.utils.NumberUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MzJson {
    /**
     * Shared by every instance built from null input. putString swaps it out before writing, so it
     * stays empty for all the other instances.
     */
    private static final JSONObject EMPTY = new JSONObject();
    /**
     * The object last passed to setJsonObject, with its original key case. It stays null for null
     * input and for the no-argument constructor.
     */
    private JSONObject srcJson;
    private JSONObject jsonObject;

    /**
     * Starts with a fresh object rather than EMPTY, so isEmpty returns false here.
     */
    public MzJson() {
        jsonObject = new JSONObject();
    }

    public MzJson(String jsonString) {
        JSONObject jsonObject = null;
        // Empty or unparsable text leaves jsonObject null, and setJsonObject turns that into
        // EMPTY.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setJsonObject(jsonObject);
    }

    public MzJson(JSONObject jsonObject) {
        setJsonObject(jsonObject);
    }

    public static MzJson createByFile(String filePath) {
        String json = FileUtils.getStringByFile(filePath);
        return new MzJson(json);
    }

    public static MzJson createByAssets(Context context, String fileName) {
        String json = FileUtils.getStringByAssets(context, fileName);
        return new MzJson(json);
    }

    public List<MzJson> getJsonArray(String key) {
        List<MzJson> result = new ArrayList<>();
        if (TextUtils.isEmpty(key)) {
            return result;
        }
        key = key.toLowerCase();
        if (jsonObject.has(key)) {
            try {
                Object o = jsonObject.get(key);
                if (o instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) o;
                    int length = jsonArray.length();
                    // Each element must be a JSON object. At the first element that is not,
                    // getJSONObject throws, and the list keeps only the elements before it. A
                    // value that is not an array gives an empty list.
                    for (int i = 0; i < length; i++) {
                        JSONObject subJsonObject = jsonArray.getJSONObject(i);
                        result.add(new MzJson(subJsonObject));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public boolean has(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        String mkey = key.toLowerCase();
        return jsonObject.has(mkey);
    }

    public String getString(String key, String defaultValue) {
        if (key == null) {
            return defaultValue;
        }
        key = key.toLowerCase();
        if (jsonObject.has(key)) {
            try {
                Object o = jsonObject.get(key);
                // Whole numbers come back as text, and other numbers are truncated first, so 2.75
                // gives "2". Booleans, arrays and objects fall through to the default.
                if (o instanceof Integer) {
                    return Integer.toString((int) o);
                } else if (o instanceof Number) {
                    return Integer.toString(((Number) o).intValue());
                } else if (o instanceof String) {
                    return (String) o;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public double getDouble(String key) {
        return getDouble(key, 0);
    }

    public double getDouble(String key, double defaultValue) {
        // Reads through getString(key), so a missing key arrives as an empty string. That text and
        // defaultValue are passed on to NumberUtil.str2Double.
        return NumberUtil.str2Double(getString(key), defaultValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        if (key == null) {
            return defaultValue;
        }
        key = key.toLowerCase();
        if (jsonObject.has(key)) {
            try {
                Object o = jsonObject.get(key);
                if (o instanceof Integer) {
                    return (int) o;
                } else if (o instanceof Number) {
                    // Non-integer numbers are truncated, so 2.9 gives 2. Strings are parsed by
                    // NumberUtil.str2Int without this method's default.
                    return ((Number) o).intValue();
                } else if (o instanceof String) {
                    return NumberUtil.str2Int((String) o);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public JSONArray getJSONArray(String key) {
        if (key == null) {
            return null;
        }
        key = key.toLowerCase();
        if (jsonObject.has(key)) {
            try {
                Object o = jsonObject.get(key);
                // Returns the stored array itself, so changes made to it show up in this wrapper.
                if (o instanceof JSONArray) {
                    return (JSONArray) o;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (key == null) {
            return defaultValue;
        }
        key = key.toLowerCase();
        if (jsonObject.has(key)) {
            try {
                Object o = jsonObject.get(key);
                // Accepts a real boolean or the text true or false in any case. Anything else,
                // such as "yes" or 1, gives the default.
                if (o instanceof Boolean) {
                    return (boolean) o;
                } else if (o instanceof String) {
                    String str = (String) o;
                    if ("true".equalsIgnoreCase(str)) {
                        return true;
                    } else if ("false".equalsIgnoreCase(str)) {
                        return false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public JSONObject getJsonObject(String key) {
        if (key == null) {
            return null;
        }
        key = key.toLowerCase();
        if (jsonObject.has(key)) {
            try {
                Object o = jsonObject.get(key);
                // A string value gives a new empty object rather than null; only a missing key or
                // some other type gives null. A nested object is returned with its keys in their
                // stored case.
                if (o instanceof String) {
                    return new JSONObject();
                } else if (o instanceof JSONObject) {
                    return (JSONObject) o;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public MzJson getJson(String key) {
        // A missing or non-object value gives a wrapper around EMPTY, so callers can test isEmpty
        // instead of checking for null.
        JSONObject jsonObject = getJsonObject(key);
        return new MzJson(jsonObject);
    }

    public void setJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            this.jsonObject = EMPTY;
            return;
        }
        this.srcJson = jsonObject;
        boolean err = false;
        JSONObject result = new JSONObject();
        try {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = jsonObject.get(key);
                // Keys that differ only in case, such as "Name" and "NAME", collapse into one
                // entry, and the one met later while iterating wins.
                result.put(key.toLowerCase(), value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            err = true;
        }
        // If reading any key failed, the given object is used as it is, with its keys not
        // lowercased.
        this.jsonObject = err ? jsonObject : result;
    }

    /**
     * Returns the lowercased working object, not srcJson.
     */
    public JSONObject getSrcData() {
        return jsonObject;
    }

    public boolean isEmpty() {
        // This is an identity check, so an object that is empty but is not EMPTY, such as one
        // parsed from "{}", reports false.
        return jsonObject == EMPTY;
    }

    public void putString(String key, String value) {
        if (jsonObject == EMPTY) {
            jsonObject = new JSONObject();
        }
        try {
            // The key is lowercased so that the getters, which also lowercase, can find it.
            jsonObject.put(key == null ? null : key.toLowerCase(), value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return jsonObject.toString();
    }

    public JSONObject getSrcJson() {
        return srcJson;
    }
}

/*
 * Wraps a JSONObject so lookups ignore key case: setJsonObject copies top-level entries under
 * lower-cased keys, and each getter lower-cases the requested key before looking it up. Getters
 * swallow JSONException and fall back to an empty string, zero, the given default or null. Nested
 * objects get the same treatment only when wrapped again through getJsonHelper or getJson.
 */
package com.lorvetec.common.util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json帮助类，读写json数据
 *
 */

public class JsonHelper {
    /**
     * Starts empty, so a helper built from null or unparsable input still answers every getter
     * with its fallback.
     */
    private JSONObject jsonObject = new JSONObject();

	public JsonHelper() {
		jsonObject = new JSONObject();
	}

    /**
     * A parse failure leaves the local null, which setJsonObject ignores, keeping the empty
     * object.
     */
    public JsonHelper(String value) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setJsonObject(jsonObject);

	}

    public JsonHelper(JSONObject jsonObject) {
		setJsonObject(jsonObject);
	}

    public String getString(String key) {
        // Missing keys and values that cannot be read as strings give ""; org.json coerces other
        // values, so {"Age":5} with getString("AGE") yields "5".
        String value = "";
        if (key == null) {
            return "";
		}
		String lowerKey = key.toLowerCase();
		if (jsonObject.has(lowerKey)) {
			try {
				value = jsonObject.getString(lowerKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        return value;
    }

    /**
     * Checks the key exactly as given, while stored keys are lower case, so callers must pass
     * lower-case keys here.
     */
    public boolean has(String key) {
        return jsonObject.has(key);
    }

    public String getString(String key, String def) {
        if (key == null) {
            return def;
        }
        String lowerKey = key.toLowerCase();
        if (jsonObject.has(lowerKey))
            try {
                def = jsonObject.getString(lowerKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return def;

    }

    /**
     * org.json coerces numeric strings, so "12" gives 12; a missing key or a non-number gives 0.
     */
    public int getInt(String key) {
        int value = 0;
        if (key == null) {
            return 0;
        }
        String lowerKey = key.toLowerCase();
		if (jsonObject.has(lowerKey)) {
			try {
				value = jsonObject.getInt(lowerKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        return value;
	}

    public int getInt(String key, int def) {
        if (key == null) {
            return def;
        }
        String lowerKey = key.toLowerCase();
        if (jsonObject.has(lowerKey))
            try {
                def = jsonObject.getInt(lowerKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return def;
    }

    public JSONArray getJSONArray(String key) {
        JSONArray jsonArray = null;
        if (key == null) {
            return null;
        }

        String lowerKey = key.toLowerCase();

		if (jsonObject.has(lowerKey)) {
			try {
				jsonArray = jsonObject.getJSONArray(lowerKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonArray;
	}

    /**
     * A null key returns false, not def.
     */
    public boolean getBoolean(String key, boolean def) {
        if (key == null) {
            return false;
        }

        String lowerKey = key.toLowerCase();
		if (jsonObject.has(lowerKey)) {
			try {
                def = jsonObject.getBoolean(lowerKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

        return def;
	}

    public JSONObject getJsonObject(String key) {
        JSONObject jsonObject = null;
        if (key == null) {
            return null;
        }

        String lowerKey = key.toLowerCase();

		if (this.jsonObject.has(lowerKey)) {
			try {
				jsonObject = this.jsonObject.getJSONObject(lowerKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

        return jsonObject;
	}

    /**
     * Returns null when the key is missing or not an object.
     */
    public JsonHelper getJsonHelper(String key) {
        JSONObject jsonObject = getJsonObject(key);
        if (jsonObject != null) {
            return new JsonHelper(jsonObject);
        }
		return null;
	}

    /**
     * Always returns a helper: a missing key gives an empty one, since a null object leaves the
     * default empty JSONObject in place.
     */
    public JsonHelper getJson(String key) {
        JSONObject jsonObject = getJsonObject(key);
		return new JsonHelper(jsonObject);
	}

    /**
     * 入参jsonObject中的所有key，全部转换为lowerKey
     */
    public void setJsonObject(JSONObject jsonObject) {
        if (jsonObject == null)
            return;
        boolean exc = false;
        JSONObject temp = new JSONObject();
		try {
			Iterator<String> key0s = jsonObject.keys();
			while (key0s.hasNext()) {
				String key = key0s.next();
				Object cc = jsonObject.get(key);
				String lowerKey = key.toLowerCase();
				temp.put(lowerKey, cc);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			exc = true;
		}
        this.jsonObject = exc ? jsonObject : temp;
    }
}

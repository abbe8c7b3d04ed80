/*
 * Parses a JSON response string into state, msg and data, accepting three envelope shapes. A
 * JSONException, from bad JSON, a missing message key or a data value that is not an object, is
 * only printed. Fields set before the failure keep their values, and the rest stay null.
 */
package com.zallabex.zmnmodule.utils.net;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultEntity {

    String state;

    String msg;

    JSONObject data;



    public ResultEntity(String result){
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Shape {"result":{"state","msg","data"}}: msg and data are required here, but a
            // missing state becomes "" through optString.
            if (jsonObject.has("result")) {
                JSONObject jsonObject_result = jsonObject.getJSONObject("result");
                state = jsonObject_result.optString("state");
                msg = jsonObject_result.getString("msg");
                data = jsonObject_result.getJSONObject("data");
            } else if (jsonObject.has("status") && jsonObject.has("msg")) {
                state =jsonObject.optString("status");
                msg = jsonObject.getString("msg");
                if (jsonObject.has("data")) {
                    data = jsonObject.getJSONObject("data");
                }
            } else {
                state =jsonObject.optString("status");
                msg = jsonObject.getString("message");
                if (jsonObject.has("data")) {
                    data = jsonObject.getJSONObject("data");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public String getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    public JSONObject getData() {
        return data;
    }
}

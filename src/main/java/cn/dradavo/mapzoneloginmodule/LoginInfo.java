/*
 * Holds what a login yields and turns it into JSON, either plain or with each text value passed
 * through DESedeUtil.get3DesString. Both infoDes3Json and toJsonString build a fresh JSONObject
 * through toJson. toJson writes only the fields that are set, so the output depends on which
 * setters ran before the call.
 */
package cn.dradavo.mapzoneloginmodule;

import com.draderio.mapzone.utils.DESedeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a login to the login server yields: account, token and the user's info.
 */
public class LoginInfo {
    private String user;
    private String pwd;
    private String token;
    private String zqcode;
    private String zqInfo;
    private String userName;
    private String userID;
    private String userTel;
    private String actionData;
    private String projectData;
    /**
     * Written as a plain number in both JSON forms and never passed through get3DesString; it is 0
     * when never set.
     */
    private long lastLoginTime;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getZqcode() {
        return zqcode;
    }

    public void setZqcode(String zqcode) {
        this.zqcode = zqcode;
    }

    public String getZqInfo() {
        return zqInfo;
    }

    public void setZqInfo(String zqInfo) {
        this.zqInfo = zqInfo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public void setActionData(String actionData) {
        this.actionData = actionData;
    }

    public void setProjectData(String projectData) {
        this.projectData = projectData;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    /**
     * Some keys differ from the field names: zqcode goes out as zqCode and zqInfo as zqName, so a
     * reader must look up the JSON keys. On a JSONException the stack trace is printed and the
     * object filled so far is returned.
     */
    private JSONObject toJson(boolean des3) {
        JSONObject json = new JSONObject();
        try {
            put(json, "user", user, des3);
            put(json, "pwd", pwd, des3);
            put(json, "token", token, des3);
            put(json, "zqCode", zqcode, des3);
            put(json, "zqName", zqInfo, des3);
            put(json, "userName", userName, des3);
            put(json, "userID", userID, des3);
            put(json, "userTel", userTel, des3);
            put(json, "actionData", actionData, des3);
            put(json, "projectData", projectData, des3);
            json.put("lastLoginTime", lastLoginTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A null value adds no key at all, so unset fields are missing from the JSON rather than
     * written as null. Any other value goes in as it is, or through get3DesString when des3 is
     * true.
     */
    private static void put(JSONObject json, String key, String value, boolean des3) throws JSONException {
        if (value == null) {
            return;
        }
        json.put(key, des3 ? DESedeUtil.get3DesString(value) : value);
    }

    /**
     * The info as JSON with each text value 3DES-encrypted (read back with DESedeUtil).
     */
    public String infoDes3Json() {
        return toJson(true).toString();
    }

    /**
     * Uses the same fields and keys as infoDes3Json, with text values left unchanged.
     */
    public String toJsonString() {
        return toJson(false).toString();
    }
}

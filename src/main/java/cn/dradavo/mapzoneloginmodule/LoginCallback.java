package cn.dradavo.mapzoneloginmodule;

import org.json.JSONObject;

/**
 * Lets a program take over the parsing of a login step's answer ("publicKey", "auth",
 * "getUserInfo"); returns true when it handled it.
 */
public interface LoginCallback {
    boolean onParseResult(String action, JSONObject jsonObject);
}

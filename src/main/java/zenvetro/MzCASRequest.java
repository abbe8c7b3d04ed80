/*
 * Builds a JSON parameter string for a service call and then acts as the OkHttp callback that
 * interprets the reply. The Builder fills in the param, url, file and listener fields, and
 * ZenveTro.call sends them with getVersion as the version field. When the reply arrives,
 * onResponse strips quoting, checks the version prefix against "1001" and passes the JSON to
 * disposeResponse1. That method reports to the ZenveTroListener and, when projectData is present,
 * first to the optional attach listener. A listener must be supplied through the Builder, because
 * every path ends in a call on it.
 */
package zenvetro;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MzCASRequest implements Callback {
    public static final String JSON_KEY_VERSION = "version";
    private static final String JSON_KEY_ACTION = "action";
    private static final String JSON_KEY_STATUS = "status";
    private static final String JSON_KEY_MSG = "msg";
    private static final String JSON_KEY_ACTION_DATA = "actionData";
    private static final String JSON_KEY_PROJECT_DATA = "projectData";
    private static final String RESPONSE_STATUS_1 = "1";
    /**
     * Used both as the default request version and as the only response prefix onResponse accepts.
     */
    private static final String REQUEST_VERSION = "1001";

    private ZenveTroListener zenveTroListener;
    private ZenveTroAttachListener mzProjectAttachListener;

    private String url;
    private File file;
    private String param;
    /**
     * Only affects what is sent. onResponse still matches replies against the constant, so after
     * setVersion("2") a reply prefixed "2" is rejected as a version error.
     */
    private String version = REQUEST_VERSION;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void onFailure(Call call, IOException e) {
        this.zenveTroListener.onFailure(" " + e.toString());
        Log.v("", "onFailure44");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Only the HTTP status code is reported here; the error body is not read.
        if (!response.isSuccessful()) {
            this.zenveTroListener.onFailure(" code=" + response.code());
            Log.v("", "onFailure53");
            return;
        }

        //得到返回的数据
        String result = response.body().string();

        //解析得到的数据
        result = result.trim();
        // Drops one leading and one trailing quote and unescapes \" to ". For example,
        // "1001{\"status\":\"1\"}" becomes 1001{"status":"1"}.
        if (result.startsWith("\""))
            result = result.substring(1, result.length());
        if (result.endsWith("\""))
            result = result.substring(0, result.lastIndexOf("\""));
        result = result.replaceAll("\\\\\"", "\"");

        //解析得到的数据
        int index = result.indexOf("{");
        if (index < 0) {
            this.zenveTroListener.onFailure(" " + result);
            return;
        }
        String version = result.substring(0, index);
        String data = result.substring(index);
        // The text before the first brace must equal "1001" exactly. An empty prefix, as with a
        // bare JSON object, also lands in the default branch.
        switch (version) {
            case REQUEST_VERSION:
                disposeResponse1(data);
                break;
            default:
                this.zenveTroListener.onFailure(" Response version error, response version: " + version);
                break;
        }
    }
    

    /**
     * Requires action and status, while msg may be absent and then stays empty. On status "1",
     * actionData is required; a missing key throws JSONException and falls into the catch below.
     * Any other status reports msg as a server error.
     */
    private void disposeResponse1(String resultData) throws IOException {
        JSONObject jsonObject;
        String action;
        String status;
        String msg = "";
        String actionData;
        String projectData;
        try {
            jsonObject = new JSONObject(resultData);
            action = jsonObject.getString(JSON_KEY_ACTION);
            status = jsonObject.getString(JSON_KEY_STATUS);
            if (jsonObject.has(JSON_KEY_MSG)) {
                msg = jsonObject.getString(JSON_KEY_MSG);
            }
            if (RESPONSE_STATUS_1.equals(status)) {
                actionData = jsonObject.getString(JSON_KEY_ACTION_DATA);
                //如果项目传回项目后台要使用的数据，通过接口将其返回
                if (jsonObject.has(JSON_KEY_PROJECT_DATA)) {
                    projectData = jsonObject.getString(JSON_KEY_PROJECT_DATA);
                    if (this.mzProjectAttachListener != null) {
                        this.mzProjectAttachListener.onNetAttachListener(action, projectData);
                    }
                }
                // Joins action and actionData with a tilde, so action "login" with actionData
                // {"id":"5"} is delivered as login~{"id":"5"}.
                this.zenveTroListener.onActionResponse(action + "~" + actionData);
            } else {
                this.zenveTroListener.onFailure("服务器返回错误: " + msg);
                Log.v("", "onFailure74");
            }
        } catch (JSONException ep) {
            // Second attempt for malformed or incomplete replies: if actionData is an object
            // carrying msg, that msg is reported. Otherwise the original parse error text is
            // reported.
            try {
                jsonObject = new JSONObject(resultData).getJSONObject(JSON_KEY_ACTION_DATA);
                this.zenveTroListener.onFailure("服务器返回错误: " + jsonObject.getString(JSON_KEY_MSG));
            } catch (JSONException e) {
                e.printStackTrace();
                this.zenveTroListener.onFailure(" " + ep.toString());
                Log.v("", "onFailure84");
            }
        }
    }


    public String param() {
        return param;
    }

    public String url() {
        return url;
    }

    public File file() {
        return file;
    }

    public ZenveTroListener zenveTroListener() {
        return zenveTroListener;
    }

    public MzCASRequest() {

    }

    public void setMzProjectAttachListener(ZenveTroAttachListener listener) {
        this.mzProjectAttachListener = listener;
    }

    /**
     * Collects the fields for build(). Added keys go into HashMaps, so a repeated key keeps its
     * last value and the key order in the output is not fixed.
     */
    public static class Builder {
        private String beputyId;
        private String projectId;
        private String token;
        private Map actionData = new HashMap();
        private Map projectData = new HashMap();
        /**
         * Both parameter blocks default to version 1001 unless overridden.
         */
        private int actionVersion = Integer.parseInt(REQUEST_VERSION);
        private int projectParamVersion = Integer.parseInt(REQUEST_VERSION);
        private ZenveTroListener listener;
        private String service;
        private File file;

        public Builder beputyId(String beputyId) {
            this.beputyId = beputyId;
            return this;
        }

        public Builder actionVersion(int actionVersion) {
            this.actionVersion = actionVersion;
            return this;
        }

        public Builder listener(ZenveTroListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder service(String service) {
            this.service = service;
            return this;
        }

        public Builder projectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder addActionData(String key, String value) {
            this.actionData.put(key, value);
            return this;
        }

        public Builder addProjectData(String key, String value) {
            this.projectData.put(key, value);
            return this;
        }

        public Builder file(File file) {
            this.file = file;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder projectParamVersion(int projectParamVersion) {
            this.projectParamVersion = projectParamVersion;
            return this;
        }

        /**
         * Writes the JSON by hand, as in
         * {"projectId":"p","beputyId":"b","actionParam":{"version":"1001","k":"v"},"projectParam":{"version":"1001"}}.
         * A projectId or beputyId left unset is written as the text null.
         */
        public MzCASRequest build() {
            MzCASRequest req = new MzCASRequest();
            req.zenveTroListener = this.listener;
            StringBuilder param = new StringBuilder("{");
            param.append("\"projectId\":\"");
            param.append(this.projectId);
            param.append("\",");
            param.append("\"beputyId\":\"");
            param.append(this.beputyId);
            param.append("\",");
            // The token entry is written only when the token is neither null nor empty.
            if (!TextUtils.isEmpty(this.token)) {
                param.append("\"token\":\"");
                param.append(this.token);
                param.append("\",");
            }
            param.append("\"actionParam\":{");
            param.append("\"version\":\"");
            param.append(this.actionVersion);
            param.append("\",");
            for (Object key : this.actionData.keySet()) {
                param.append("\"");
                param.append((String) key);
                param.append("\":\"");
                param.append(this.actionData.get(key));
                param.append("\",");
            }
            // The last character is always a comma here, either after the version entry or after
            // the last data entry, so removing it leaves a well-formed object even when no data
            // was added.
            param.deleteCharAt(param.length() - 1);
            param.append("},");
            param.append("\"projectParam\":{");
            param.append("\"version\":\"");
            param.append(this.projectParamVersion);
            param.append("\",");
            for (Object key : this.projectData.keySet()) {
                param.append("\"");
                param.append((String) key);
                param.append("\":\"");
                param.append(this.projectData.get(key));
                param.append("\",");
            }
            param.deleteCharAt(param.length() - 1);
            param.append("}").append("}");
            req.param = param.toString();
            // The service string is used unchanged as the full request URL.
            req.url = this.service;
            req.file = this.file;
            return req;
        }
    }
}

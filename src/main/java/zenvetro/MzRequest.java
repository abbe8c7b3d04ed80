/*
 * Builds a login-style service request and acts as the OkHttp callback that interprets the reply.
 * The Builder composes an http URL from host, project path and app path, writes a JSON param
 * string and stores the listener and optional file. ZenveTro.call then posts version "1" with that
 * param. On reply, onResponse unwraps the text, requires the prefix "1" and hands the JSON to
 * disposeResponse1. That method notifies the optional attach listener and then the
 * ZenveTroListener, or reports a failure. Every failure message here except the actionData.msg
 * fallback carries the same fixed prefix.
 */
package zenvetro;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MzRequest implements Callback {
    public static final String JSON_KEY_VERSION = "version";
    private static final String JSON_KEY_ACTION = "action";
    private static final String JSON_KEY_STATUS = "status";
    private static final String JSON_KEY_MSG = "msg";
    private static final String JSON_KEY_ACTION_DATA = "actionData";
    private static final String JSON_KEY_PROJECT_DATA = "projectData";
    private static final String RESPONSE_STATUS_1 = "1";
    private static final String RESPONSE_STATUS_2 = "2";
    private static final String RESPONSE_STATUS_3 = "3";

    public static final String RESPONSE_VERSION_1 = "1001";
    /**
     * Sent as the version field by ZenveTro.call through version(), and the only response prefix
     * accepted.
     */
    public static final String REQUEST_VERSION = "1";

    public static final String SERVICE_APP = "AppService.do";


    private ZenveTroListener zenveTroListener;
    private ZenveTroAttachListener mzProjectAttachListener;

    private String url;
    private File file;
    private String action;
    private String param;

    /**
     * A transport error whose text contains "timed out" becomes a fixed timeout message, and any
     * other error keeps its exception text.
     */
    public void onFailure(Call call, IOException e) {
        if (e.toString().contains("timed out")) {
            this.zenveTroListener.onFailure("链接超时");
        } else {
            this.zenveTroListener.onFailure("登录失败: " + e.toString());
        }
        Log.v("", "onFailure44");
    }

    /**
     * Unlike MzCASRequest, a non-success reply reports the response body text, not the status
     * code.
     */
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            this.zenveTroListener.onFailure("登录失败: " + response.body().string());
            Log.v("", "onFailure53");
            return;
        }

        //得到返回的数据
        String result = response.body().string();

        //解析得到的数据
        result = result.trim();
        // Removes one surrounding quote pair and unescapes \", so "1{\"status\":\"1\"}" becomes
        // 1{"status":"1"} with version "1".
        if (result.startsWith("\""))
            result = result.substring(1, result.length());
        if (result.endsWith("\""))
            result = result.substring(0, result.lastIndexOf("\""));
        result = result.replaceAll("\\\\\"", "\"");

        //解析得到的数据
        int index = result.indexOf("{");
        if (index < 0) {
            this.zenveTroListener.onFailure("登录失败: " + result);
            return;
        }
        String version = result.substring(0, index);
        String data = result.substring(index);
        // Only an exact prefix of "1" is processed. A reply prefixed "1001" is reported as a
        // version error.
        switch (version) {
            case REQUEST_VERSION:
                disposeResponse1(data);
                break;

            default:
                this.zenveTroListener.onFailure("登录失败: Response version error, response version: " + version);
                break;
        }
    }

    /**
     * Stricter than the MzCASRequest variant: status and msg are both required, and on status "1"
     * both actionData and projectData must be present, or JSONException leads to the catch branch.
     */
    private void disposeResponse1(String resultData) throws IOException {
        JSONObject jsonObject;
        String action;
        String status;
        String msg;
        String actionData;
        String projectData;
        try {
            jsonObject = new JSONObject(resultData);
            // optString yields an empty string when action is missing, so a reply without action
            // is still accepted.
            action = jsonObject.optString(JSON_KEY_ACTION);
            status = jsonObject.getString(JSON_KEY_STATUS);
            msg = jsonObject.getString(JSON_KEY_MSG);
            if (RESPONSE_STATUS_1.equals(status)) {
                actionData = jsonObject.getString(JSON_KEY_ACTION_DATA);
                projectData = jsonObject.getString(JSON_KEY_PROJECT_DATA);
                if (this.mzProjectAttachListener != null) {
                    this.mzProjectAttachListener.onNetAttachListener(action, projectData);
                }
                // Only actionData is delivered, with no action prefix, and only after the attach
                // listener has seen projectData.
                this.zenveTroListener.onActionResponse(actionData);
            } else {
                this.zenveTroListener.onFailure("登录失败: " + msg);
                Log.v("", "onFailure74");
            }
        } catch (JSONException ep) {
            // Fallback for replies that fail the strict parse: an actionData object with msg is
            // reported without the fixed prefix. Otherwise the first parse error is reported with
            // the prefix.
            try {
                jsonObject = new JSONObject(resultData).getJSONObject(JSON_KEY_ACTION_DATA);
                this.zenveTroListener.onFailure(jsonObject.getString(JSON_KEY_MSG));
            } catch (JSONException e) {
                e.printStackTrace();
                this.zenveTroListener.onFailure("登录失败: " + ep.toString());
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

    public String version() {
        return REQUEST_VERSION;
    }



    public MzRequest(){

    }

    public void setMzProjectAttachListener(ZenveTroAttachListener listener) {
        this.mzProjectAttachListener = listener;
    }

    /**
     * Collects URL parts and parameters for build(). Data keys live in HashMaps, so a repeated key
     * overwrites and the output order is not fixed.
     */
    public static class Builder {
        private String service_app;
        private String service;
        private String projectService;
        private String projectId;
        private String action;
        private String token;
        private Map actionData = new HashMap();
        private Map projectData = new HashMap();
        /**
         * Both versions default to 0 when not set.
         */
        private int actionVersion;
        private int projectParamVersion = 0;
        private ZenveTroListener listener;
        private File file;

        public Builder() {
        }

        public Builder action(String action) {
            this.action = action;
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

        public Builder service_app(String service_app) {
            this.service_app = service_app;
            return this;
        }

        public Builder projectService(String projectService) {
            this.projectService = projectService;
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
         * Produces a param such as
         * {"action":"a","projectId":"p","actionParam":{"version":"0","k":"v"},"projectParam":{"version":"0"}}.
         * Unlike MzCASRequest, no token is written.
         */
        public MzRequest build() {
            MzRequest req = new MzRequest();

            StringBuilder url = new StringBuilder("http://" + this.service + "/" + this.projectService + "/" + this.service_app + "?version=" + REQUEST_VERSION + "&");
            req.zenveTroListener = this.listener;

            // Keeps the action on the request as well as inside the param JSON.
            req.action = this.action;
            StringBuilder param = new StringBuilder("{");
            param.append("\"action\":\"");
            param.append(this.action);
            param.append("\",");

            param.append("\"projectId\":\"");
            param.append(this.projectId);
            param.append("\",");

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
            // Trims the comma after the last entry; the version entry guarantees at least one, so
            // empty data still gives valid JSON.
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
            param.append("}");

            param.append("}");

            // The request's param is the plain JSON; ZenveTro.call sends it as a form field or
            // encodes it into the URL itself.
            req.param = param.toString();

            url.append("param=");
            try {
                url.append(URLEncoder.encode(param.toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            req.url = "http://" + this.service + "/" + this.projectService + "/" + this.service_app;
            req.file = this.file;

            return req;
        }

    }
}

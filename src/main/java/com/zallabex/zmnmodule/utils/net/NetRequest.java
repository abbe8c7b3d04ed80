/*
 * Carries one HTTP request's URL, parameters, JSON body, file and listener, and serves as the
 * OkHttp callback that turns the reply into listener calls. The Builder joins three path parts
 * into the URL. Every listener call is posted to NetManager's shared Handler. onResponse reads the
 * body on a MzThread, closes it, and on HTTP success passes the text to disposeResponse1. That
 * method Base64-decodes non-JSON replies, splits off a leading status character, and routes codes
 * 1, 8 and 9 to onFailure and every other code to onActionResponse.
 */
package com.zallabex.zmnmodule.utils.net;

import android.text.TextUtils;

import cn.dradavo.mapzone.application.MapzoneApplication;

import com.alibaba.fastjson.JSON;
import com.calvira.dradavo.error.MzThread;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.helper.server_status.ServerStatus;
import com.zallabex.zmnmodule.utils.TagUtils;
import com.zallabex.zmnmodule.utils.string.CryptographyUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import zenvetro.ZenveTroListener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetRequest implements Callback {

    private File file;
    private String url;
    private String jsonData;
    private Map<String, String> param;
    private ZenveTroExpandListener zenveTroListener;


    @Override
    public void onFailure(Call call, final IOException e) {
        NetManager.getInstance().getRequestHandler().post(new Runnable() {
            @Override
            public void run() {
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "接口返回结果：" + e.getMessage());
                // Any exception whose text contains "timed out" is reported as a timeout; every
                // other exception passes its own text.
                if (e.toString().contains("timed out")) {
                    zenveTroListener.onFailure("链接超时！");
                } else {
                    zenveTroListener.onFailure("链接失败！: " + e.toString());
                }

            }
        });

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read off the OkHttp callback thread in a MzThread, and only the outcome is
        // posted back to the Handler thread.
        new MzThread(null) {
            @Override
            public void run_try() throws Exception {
                final ResponseBody body = response.body();
                final String responseText;
                try {
                    // A read error reports failure and returns; the finally block still closes the
                    // body first.
                    responseText = inputstream2String(body.byteStream()).trim();
                } catch (final Exception e) {
                    NetManager.getInstance().getRequestHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "接口返回失败：" + e.getMessage());
                            zenveTroListener.onFailure("链接失败！" + e.getMessage());
                        }
                    });
                    return;
                } finally {
                    if (body != null) {
                        body.close();
                    }
                }
                NetManager.getInstance().getRequestHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A non-2xx status reports failure with the body text and never
                            // reaches status-code parsing.
                            if (!response.isSuccessful()) {
                                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "接口返回失败：" + responseText);
                                zenveTroListener.onFailure("链接失败！: " + responseText);
                                return;
                            }
                            // Any 2xx reply marks the server reachable, even if its content later
                            // resolves to an error code.
                            ServerStatus.getInstance().setConnect(true);

                                if (body != null) {
                                    disposeResponse1(responseText);
                                } else {
                                    MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "接口返回失败：" + responseText);
                                    zenveTroListener.onFailure("链接失败！: " + responseText);
                                }
                        } catch (Exception e) {
                            e.printStackTrace();
                            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "接口返回失败：" + e.getMessage());
                            zenveTroListener.onFailure("链接失败！" + e.getMessage());
                        }
                    }
                });

            }
        }.start();
    }

    /**
     * Reads in 256-byte chunks to the end of the stream, then decodes all the bytes with the
     * platform default charset.
     */
    public String inputstream2String(InputStream is) throws IOException {

        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int len = 0;
        while ((len = is.read(buffer)) != -1) {
            sb.write(buffer, 0, len);
        }
        //全部读取后再解码，避免多字节汉字被缓冲区截断
        return new String(sb.toByteArray());

    }


    private void disposeResponse1(String responseText) {
        // Because the caller trims the text, a reply of only whitespace also arrives here as
        // empty.
        if (TextUtils.isEmpty(responseText) || responseText.length() == 0) {
            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "返回结果为空值");
            zenveTroListener.onFailure("返回结果为空值" + responseText);
            return;
        }
        // Text that does not start with "{" is treated as Base64 and decoded. If the decoded text
        // equals "101", an alert is shown and the listener gets no callback at all.
        if (!responseText.startsWith("{") ) {
            responseText = CryptographyUtil.convertBase64ToString(responseText);
            if (responseText.equals("101")) {
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "接口返回结果解密后的值：" + responseText);
                AlertDialogs.showAlertDialog(MapzoneApplication.getInstance(), "数据解析出现异常！");
                return;
            }
        }
        // The default "1" means an unrecognised reply shape is routed as a server error.
        String flag = "1";

        if (!responseText.startsWith("{")) {
            //首位字符为状态码，其余为内容
            flag = responseText.substring(0, 1);
            if (responseText.length() > 1) {
                responseText = responseText.substring(1);
            }

            //针对于返回数据类似:1{......}状态外放解析Tokencode与内容分离情况，
            if (responseText.startsWith("{") && JSON.parseObject(responseText).containsKey("status")) {
                // When the remaining content is JSON with a "status" key, its state replaces the
                // leading character as the code.
                flag = new ResultEntity(responseText).getState();
            }
        } else {
            // Replies that already start with "{" take their code from ResultEntity's state.
            ResultEntity resultEntity = new ResultEntity(responseText);
            flag = resultEntity.getState();
        }
        // A missing or empty state falls back to "1", which routes the reply to failure.
        if (TextUtils.isEmpty(flag)){
            flag="1";
        }
        String serverCode = flag;

        // Codes "1", "8" and "9" go to onFailure with the content appended, and "8" and "9" are
        // also logged. Every other code, "0" included, goes to onActionResponse along with the
        // content.
        switch (serverCode) {
            //服务器返回错误
            case "1":
                zenveTroListener.onFailure("服务器异常，请您稍后再试！" + responseText);
                break;
            case "9":
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "tokencode = 9 接口返回结果解密后的值：" + responseText);
                zenveTroListener.onFailure("服务器异常，请您稍后再试！" + responseText);
                break;
            case "8":
                zenveTroListener.onFailure("服务器异常，请您稍后再试！" + responseText);
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "tokencode = 8 接口返回结果解密后的值：" + responseText);
                break;
            default:
                //0 及其余状态按服务器返回成功处理
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "接口返回结果解密后的值：" + responseText);
                zenveTroListener.onActionResponse(serverCode, responseText);
                break;
        }
    }

    public Map<String, String> param() {
        return param;
    }

    public String getJsonData() {
        return jsonData;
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

    /**
     * Returns the constant "1" for every request.
     */
    public String version() {
        return "1";
    }

    /**
     * Each setter returns this for chaining, and build can be called more than once on the same
     * builder.
     */
    public static class Builder {
        private String service;
        private String projectService;
        private String actionService;
        private String jsonData;
        private Map<String, String> param;
        private File file;
        private ZenveTroExpandListener listener;

        public Builder service(String service) {
            this.service = service;
            return this;
        }

        public Builder projectService(String projectService) {
            this.projectService=projectService;
            return this;
        }

        public Builder actionService(String actionService) {
            this.actionService=actionService;
            return this;
        }

        /**
         * The map is created on first use, and a repeated key keeps its last value.
         */
        public Builder addParams(String key, String value) {
            if (param == null) {
                param = new HashMap<>();
            }
            param.put(key, value);
            return this;
        }

        public Builder addJsonData(String json) {
            this.jsonData = json;
            return this;
        }

        public Builder listener(ZenveTroExpandListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder file(File file) {
            this.file = file;
            return this;
        }

        public NetRequest build() {
            NetRequest mzInternetRequest = new NetRequest();
            // The parts are joined as service/projectService/actionService with a trailing "?", so
            // "s", "p", "a" gives "s/p/a?". An unset part becomes the text "null" through string
            // concatenation.
            StringBuilder stringBuilder = new StringBuilder(service + "/" + projectService + "/"+actionService+"?");
            mzInternetRequest.zenveTroListener=listener;
            // The builder's own map is assigned, not copied, so later addParams calls on the same
            // builder also change this request's parameters.
            mzInternetRequest.param = param;
            mzInternetRequest.url = stringBuilder.toString();
            mzInternetRequest.file = file;
            mzInternetRequest.jsonData=jsonData;
            return mzInternetRequest;
        }
    }
}

/*
 * Checks a server for an app update, uploads device and app details to it, and downloads the
 * offered APK, all through asynchronous OkHttp calls. getUpdateStatus posts a JSON body and, on
 * server code "1000", keeps the version, update text and download address. It also writes that
 * address into the shared static GrayScaleUpdateStrings.downLoadBaseUpdatePath, which
 * downloadSoftware reads, so a successful check has to come before a download. Results reach the
 * caller through UniCallBack on OkHttp's worker thread, while error dialogs and stopping
 * UpdateLocationService go through two Handlers bound to the constructing thread's Looper.
 */
package com.dradavo.update.grauscaleupdate;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dradavo.update.grauscaleupdate.bean.UpdateStatusBean;
import com.calvira.dradavo.listen.UniCallBack;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below keep what the last calls stored and are never reset. A later response that
 * lacks a key leaves the earlier value in place, and both dialogs and downloads read these values.
 */
public class GrayscaleUpdateManager {
    private Context context;
    /**
     * Set only from a "1000" check response; it appears in the download prompt and in the
     * downloaded APK file name.
     */
    public String downLoadVersion = "";//下载的版本号
    private String updateinfo = "";//更新信息
    private String downloadaddress = "";//下载地址
    /**
     * Overwritten by each getUpdateStatus or uploadSoftwareInfo call, even when that call fails
     * validation; the download prompt sends whatever was stored last.
     */
    private Location location;
    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that constructs the
     * manager, and construction throws on a thread without one. Dispatch: what 1/arg1 1 opens an
     * error dialog; what 2/arg1 0 opens the download prompt; what 2/arg1 1 opens an error dialog
     * and stops the location service; what 6 and 7 only stop the service and log.
     */
    private Handler mHadler = new Handler() {//弹出提示， 有新版本，是否更新 或 错误信息
        public void handleMessage(Message msg) {
            // With no context there is nothing to start activities from, so every message is
            // dropped.
            if (context == null) {
                return;
            }
            // what 1 only comes from uploadSoftwareInfoError; it shows the error but leaves
            // UpdateLocationService running.
            if (msg.what == 1) {
                if (msg.arg1 == 1) {
                    // FLAG_ACTIVITY_NEW_TASK is needed because context may be a non-Activity
                    // context such as a service or the application.
                    Intent intent = new Intent(context, DialogActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(GrayScaleUpdateStrings.IntentType, GrayScaleUpdateStrings.INTENTTYPE_ERROR);
                    intent.putExtra(GrayScaleUpdateStrings.MESSAGE, (String) msg.obj);
                    context.startActivity(intent);
                }
            } else if (msg.what == 2) {

                // Download prompt: passes the stored location, version and update text that a
                // successful check left in the fields.
                if (msg.arg1 == 0) {
                    Intent intent = new Intent(context, DialogActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(GrayScaleUpdateStrings.IntentType, GrayScaleUpdateStrings.INTENTTYPE_DOWNLOAD);

                    //位置信息以列表形式传入
                    ArrayList<Location> locationLists = new ArrayList<>();
                    // If no location was supplied, the list holds a single null element rather
                    // than being empty.
                    locationLists.add(location);
                    // DialogActivity has to read the list back with the literal key "Location"
                    // rather than a GrayScaleUpdateStrings constant.
                    intent.putParcelableArrayListExtra("Location", locationLists);

                    intent.putExtra(GrayScaleUpdateStrings.NEWVERSION, downLoadVersion);
                    intent.putExtra(GrayScaleUpdateStrings.UPDATEINFO, updateinfo);
                    context.startActivity(intent);
                } else if (msg.arg1 == 1) {
                    // Reached from getUpdateStatusError, so every failed update check shows this
                    // dialog.
                    Intent intent = new Intent(context, DialogActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(GrayScaleUpdateStrings.IntentType, GrayScaleUpdateStrings.INTENTTYPE_ERROR);
                    intent.putExtra(GrayScaleUpdateStrings.MESSAGE, (String) msg.obj);
                    context.startActivity(intent);
                    // sendEmptyMessageAtTime takes an absolute uptime, and 1000 ms of uptime has
                    // already passed on a running device, so the stop message is handled on the
                    // next pass of updateHandler's queue rather than a second later.
                    updateHandler.sendEmptyMessageAtTime(1, 1000);//关闭更新的服务
                }

            } else if (msg.what == 6) {
                //当前已经是最新版本
                updateHandler.sendEmptyMessageAtTime(1, 1000);//关闭更新的服务
                // Up-to-date case (server code "1010"): no dialog, only the service stop and a log
                // line.
                MZLog.MZStabilityLog("当前已是最新版本。");
            } else if (msg.what == 7) {
                //没有符合更新的版本
                updateHandler.sendEmptyMessageAtTime(1, 1000);//关闭更新的服务
                // No matching version (server code "1020"): handled the same way as the up-to-date
                // case, apart from the log text.
                MZLog.MZStabilityLog("没有符合更新的版本。");
            }


        }


    };

    /**
     * The context stays in place for the manager's lifetime; a null context makes both handlers do
     * nothing and makes downloadSoftware return without calling back.
     */
    public GrayscaleUpdateManager(Context context) {
        this.context = context;
    }

    /**
     * 对外调用函数
     *
     * @param auth_code  授权码
     * @param app_id     应用ID
     * @param device_id  设备唯一标识
     * @param run_mode   授权模式
     * @param app_vesion 当前版本号
     * @param location   经纬度信息
     * @param uniCallBack
     */
    public void getUpdateStatus(final String auth_code, final String app_id,
                                final String device_id, final String run_mode,
                                final String app_vesion, Location location, final UniCallBack<UpdateStatusBean> uniCallBack) {
        // Stored before validation, so even a rejected call replaces the location that a later
        // prompt would show.
        this.location = location;
        // All five string inputs are required; any empty or null one reports code 1 and opens the
        // error dialog without sending a request.
        if (TextUtils.isEmpty(auth_code) || TextUtils.isEmpty(app_id) || TextUtils.isEmpty(device_id) || TextUtils.isEmpty(run_mode) || TextUtils.isEmpty(app_vesion)) {
            getUpdateStatusError(1, "存在使用的参数为空的情况", uniCallBack);
            return;
        }

        // A fresh client per call with 600 s connect, read and write timeouts, so a stalled server
        // can hold a phase for up to ten minutes before onFailure runs.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(600, TimeUnit.SECONDS)
                .writeTimeout(600, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        MZLog.MZStabilityLog("baseUpdatePath->" + GrayScaleUpdateStrings.baseUpdatePath);
        MZLog.MZStabilityLog("verifyAppUpdatePath->" + GrayScaleUpdateStrings.verifyAppUpdatePath);

        // The endpoint is the base path plus the verify path, both read from static strings at
        // call time.
        String url = GrayScaleUpdateStrings.baseUpdatePath + GrayScaleUpdateStrings.verifyAppUpdatePath;
        MZLog.MZStabilityLog("url->" + url);

        // Location keys are always present: with no location each is sent as an empty string, so
        // the server sees the same shape either way.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(GrayScaleUpdateStrings.auth_code, auth_code);
            jsonObject.put(GrayScaleUpdateStrings.app_id, app_id);
            jsonObject.put(GrayScaleUpdateStrings.device_id, device_id);
            jsonObject.put(GrayScaleUpdateStrings.run_mode, run_mode);


            if (location != null) {
                jsonObject.put(GrayScaleUpdateStrings.location_lon, location.getLongitude() + "");
                jsonObject.put(GrayScaleUpdateStrings.location_lat, location.getLatitude() + "");
                // The fix time is sent as local wall-clock text in the pattern yyyy-MM-dd
                // HH:mm:ss, not as epoch milliseconds.
                String date = MUpdateUtils.longTimeFormatString(location.getTime(), "yyyy-MM-dd HH:mm:ss");
                jsonObject.put(GrayScaleUpdateStrings.location_time, date + "");
            } else {
                Log.e("getUpdateStatus", "location != null false ");
                MZLog.MZStabilityLog("GrayscaleUpdate->location = null");
                jsonObject.put(GrayScaleUpdateStrings.location_lon, "");
                jsonObject.put(GrayScaleUpdateStrings.location_lat, "");
                jsonObject.put(GrayScaleUpdateStrings.location_time, "");
            }

            // Device model, brand, SDK level (as text, e.g. "30") and release string come from
            // android.os.Build.
            jsonObject.put(GrayScaleUpdateStrings.device_model, Build.MODEL);
            jsonObject.put(GrayScaleUpdateStrings.device_brand, Build.BRAND);
            jsonObject.put(GrayScaleUpdateStrings.android_version, Build.VERSION.SDK_INT + "");
            jsonObject.put(GrayScaleUpdateStrings.system_version, Build.VERSION.RELEASE);
            jsonObject.put(GrayScaleUpdateStrings.app_version, app_vesion);

        } catch (JSONException e) {
            // A JSONException here is only printed; the request still goes out with whatever
            // fields were added before the failure.
            e.printStackTrace();
        }
        //日志中不输出授权码
        String logJson = jsonObject.toString().replace(auth_code, "***");
        // The masking replaces every occurrence of the auth code text, so with code "abc" a device
        // id "xabcx" would also be logged as "x***x".
        Log.e("getUpdateStatus", "jsonObject.toString():" + logJson);
        MZLog.MZStabilityLog("getUpdateStatus: " + logJson);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // Callbacks run on an OkHttp worker thread, so uniCallBack.onResult is called off the UI
        // thread, while dialogs go through mHadler.
        client.newCall(request).enqueue(//异步请求
                new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        Log.e("getUpdateStatus", "onFailure e: " + e.toString());
                        MZLog.MZStabilityLog("GrayscaleUpdate->getUpdateStatus 验证更新失败，服务返回信息：" + e.toString());
                        // Network failures always report code 1 with the exception text.
                        getUpdateStatusError(1, e.toString(), uniCallBack);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        int code = response.code();
                        Log.e("getUpdateStatus", "onResponse code: " + code);
                        MZLog.MZStabilityLog("GrayscaleUpdate->onResponse code: " + code);
                        // Only HTTP 200 is parsed; any other status closes the response and
                        // reports code 1 with text such as "返回code = 500".
                        if (code == 200) {

                            try {
                                // string() reads the whole body and closes it, so this branch
                                // needs no separate close.
                                final String string = response.body().string();
                                Log.e("getUpdateStatus", "onResponse string: " + string);
                                MZLog.MZStabilityLog("GrayscaleUpdate->onResponse string: " + string);
                                JSONObject jsonObject = new JSONObject(string);
                                // The envelope must carry "code"; without it the failure is
                                // reported as code 1.
                                if (jsonObject.has("code")) {

                                    // The cast needs "code" to be a JSON string; a numeric 1000
                                    // throws ClassCastException, which the catch below reports as
                                    // code 1.
                                    String successCode = (String) jsonObject.get("code");
                                    ((Boolean) jsonObject.get("success")).booleanValue();
                                    // get throws when "msg" is absent, so "msg" is required as
                                    // well, even on success.
                                    String msg = (String) jsonObject.get("msg");

                                    Log.e("getUpdateStatus", "onResponse successCode: " + successCode);
                                    MZLog.MZStabilityLog("GrayscaleUpdate->getUpdateStatus onResponse successCode: " + successCode);
                                    if (successCode.equals("1000")) {
                                        // A "1000" response without "datas" is treated as a
                                        // failure rather than as "no update".
                                        if (!jsonObject.has("datas")) {
                                            Log.e("getUpdateStatus", "jsonObject.has(datas) false ");
                                            MZLog.MZStabilityLog("GrayscaleUpdate->getUpdateStatus jsonObject.has(datas) false ");
                                            getUpdateStatusError(1, "JsonObject not has(datas)", uniCallBack);
                                            return;
                                        }
                                        //保存通过接口返回的信息
                                        String datas = jsonObject.get("datas").toString();
                                        Log.e("getUpdateStatus", "onResponse datas: " + datas);
                                        MZLog.MZStabilityLog("GrayscaleUpdate->getUpdateStatus onResponse datas: " + datas);
                                        // datas is re-parsed from its text form; if it is not a
                                        // JSON object the constructor throws and the catch reports
                                        // code 1.
                                        JSONObject jsonObject1 = new JSONObject(datas);

                                        // need_update and force_update default to false when the
                                        // server omits them.
                                        boolean need_update = false;
                                        if (jsonObject1.has(GrayScaleUpdateStrings.need_update)) {//判断从接口中返回的数值里面是否包含了 needupdate 如果包含 则直接取对应的状态
                                            need_update = jsonObject1.getBoolean(GrayScaleUpdateStrings.need_update);
                                        }
                                        if (jsonObject1.has(GrayScaleUpdateStrings.download_address)) {//判断从接口中返回的数值里面是否包含了 downloadaddress 如果包含 则直接取对应的状态
                                            downloadaddress = jsonObject1.getString(GrayScaleUpdateStrings.download_address);
                                            if (!TextUtils.isEmpty(downloadaddress)) {//如果地址不为空 那么就替换掉原有的地址
                                                // Writes process-wide static state: every instance
                                                // and downloadSoftware use this address from now on.
                                                // An empty address keeps the previous one.
                                                GrayScaleUpdateStrings.downLoadBaseUpdatePath = downloadaddress;
                                            }
                                        }

                                        if (jsonObject1.has(GrayScaleUpdateStrings.downversion)) {
                                            downLoadVersion = jsonObject1.getString(GrayScaleUpdateStrings.downversion);
                                        }

                                        if (jsonObject1.has(GrayScaleUpdateStrings.update_info)) {
                                            updateinfo = jsonObject1.getString(GrayScaleUpdateStrings.update_info);
                                        }

                                        boolean force_update = false;
                                        if (jsonObject1.has(GrayScaleUpdateStrings.force_update)) {//判断从接口中返回的数值里面是否包含了 force_update 如果包含 则直接取对应的状态
                                            force_update = jsonObject1.getBoolean(GrayScaleUpdateStrings.force_update);
                                        }

                                        if (uniCallBack != null) {


                                            // The message handed to the caller on success is
                                            // version and info joined by a colon, e.g. "2.1:修复问题".
                                            String errorMessage = downLoadVersion + ":" + updateinfo;
                                            // The bean always gets the current field values, which
                                            // may be left over from an earlier check if this
                                            // response omitted some keys.
                                            UpdateStatusBean updateStatusBean = new UpdateStatusBean(need_update, downloadaddress, downLoadVersion, updateinfo, force_update);
                                            uniCallBack.onResult(1000, errorMessage, updateStatusBean);
                                        }
                                    } else if (successCode.equals("1010")) {
                                        //当前已经是最新版本
                                        MZLog.MZStabilityLog("GrayscaleUpdate->当前已经是最新版本 ");
                                        // Posted to mHadler, whose case 6 stops
                                        // UpdateLocationService.
                                        mHadler.sendEmptyMessageAtTime(6, 100);
                                        if (uniCallBack != null) {
                                            uniCallBack.onResult(1010, "当前已经是最新版本", null);
                                        }
                                    } else if (successCode.equals("1020")) {
                                        //没有符合更新的版本
                                        MZLog.MZStabilityLog("GrayscaleUpdate->没有符合更新的版本 ");
                                        mHadler.sendEmptyMessageAtTime(7, 100);
                                        if (uniCallBack != null) {
                                            uniCallBack.onResult(1020, "没有符合更新的版本", null);
                                        }
                                    } else {
                                        try {
                                            // Unknown codes are passed on numerically, so "2001"
                                            // reaches the caller as 2001 with the server's msg.
                                            getUpdateStatusError(Integer.parseInt(successCode), msg, uniCallBack);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // A non-numeric code such as "E01" falls back to code
                                            // 1.
                                            getUpdateStatusError(1, msg, uniCallBack);
                                        }


                                    }
                                } else {

                                    getUpdateStatusError(1, "返回的JSON结构中没有code", uniCallBack);
                                }


                            } catch (Exception e) {
                                // Any parsing or cast failure in the 200 branch ends here as code
                                // 1 with the exception text.
                                e.printStackTrace();

                                Log.e("getUpdateStatus", "Exception :" + e.toString());
                                MZLog.MZStabilityLog("GrayscaleUpdate->getUpdateStatus Exception " + e.getMessage());
                                getUpdateStatusError(1, e.toString(), uniCallBack);

                            }
                        } else {

                            // Closing releases the connection, because the body is never read on
                            // this path.
                            response.close();
                            getUpdateStatusError(1, "返回code = " + code, uniCallBack);
                        }

                    }
                }
        );
    }


    /**
     * Tells the caller first, with the given code and no bean, then queues the error dialog one
     * second later. The queued message is what 2/arg1 1 with the code in arg2, so mHadler also
     * stops UpdateLocationService.
     */
    private void getUpdateStatusError(int what, String message, UniCallBack<UpdateStatusBean> uniCallBack) {
        if (uniCallBack != null) {
            uniCallBack.onResult(what, message, null);
        }
        Message message1 = Message.obtain();
        message1.what = 2;
        message1.obj = "检查更新失败，返回：" + message;
        message1.arg1 = 1;
        message1.arg2 = what;
        // This delay is relative to now, unlike the absolute times used with
        // sendEmptyMessageAtTime.
        mHadler.sendMessageDelayed(message1, 1000);

    }

    /**
     * 上传设备与软件信息
     */
    public void uploadSoftwareInfo(String auth_code, String app_id, String device_id, String run_mode, String exinfo, String app_vesion, Location location, final UniCallBack<String> uniCallBack) {
        this.location = location;
        // exinfo is not checked; if it is null, JSONObject.put drops the key instead of sending
        // it.
        if (TextUtils.isEmpty(auth_code) || TextUtils.isEmpty(app_id) || TextUtils.isEmpty(device_id) || TextUtils.isEmpty(run_mode) || TextUtils.isEmpty(app_vesion)) {
            uploadSoftwareInfoError(1, "上传软件信息失败，存在使用的参数为空的情况", "", uniCallBack);
            return;
        }
        // Same client settings as getUpdateStatus.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(600, TimeUnit.SECONDS)
                .writeTimeout(600, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        //设备基本信息上传
        String url = GrayScaleUpdateStrings.baseUpdatePath + GrayScaleUpdateStrings.uploadAppInfo;
        Log.e("uploadSoftwareInfo", "baseUpdatePath: " + GrayScaleUpdateStrings.baseUpdatePath + "    uploadAppInfo:" + GrayScaleUpdateStrings.uploadAppInfo);
        Log.e("uploadSoftwareInfo", "url: " + url);
        MZLog.MZStabilityLog("GrayscaleUpdate->uploadSoftwareInfo  url" + url);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(GrayScaleUpdateStrings.auth_code, auth_code);
            jsonObject.put(GrayScaleUpdateStrings.app_id, app_id);
            jsonObject.put(GrayScaleUpdateStrings.device_id, device_id);
            if (location != null) {
                jsonObject.put(GrayScaleUpdateStrings.location_lon, location.getLongitude() + "");
                jsonObject.put(GrayScaleUpdateStrings.location_lat, location.getLatitude() + "");

                String date = MUpdateUtils.longTimeFormatString(location.getTime(), "yyyy-MM-dd HH:mm:ss");
                jsonObject.put(GrayScaleUpdateStrings.location_time, date + "");
            } else {
                jsonObject.put(GrayScaleUpdateStrings.location_lon, "");
                jsonObject.put(GrayScaleUpdateStrings.location_lat, "");
                jsonObject.put(GrayScaleUpdateStrings.location_time, "");
            }
            jsonObject.put(GrayScaleUpdateStrings.device_model, Build.MODEL);
            jsonObject.put(GrayScaleUpdateStrings.device_brand, Build.BRAND);
            jsonObject.put(GrayScaleUpdateStrings.system_version, Build.VERSION.RELEASE);
            jsonObject.put(GrayScaleUpdateStrings.android_version, Build.VERSION.SDK_INT + "");
            jsonObject.put(GrayScaleUpdateStrings.app_version, app_vesion);
            jsonObject.put(GrayScaleUpdateStrings.run_mode, run_mode);
            jsonObject.put(GrayScaleUpdateStrings.exinfo, exinfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(//异步请求
                new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {

                        MZLog.MZStabilityLog("GrayscaleUpdate->上传软件信息 失败，服务返回信息：" + e.toString());
                        Log.e("uploadSoftwareInfo", "onFailure: " + e.toString());
                        // Uses getMessage(), which can be null, so the text may end in "null".
                        uploadSoftwareInfoError(1, "上传软件信息失败，服务返回信息： ", e.getMessage(), uniCallBack);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The outer catch covers anything outside the JSON parsing, such as a
                        // failure while reading the body.
                        try {
                            int code = response.code();
                            Log.e("uploadSoftwareInfo", "onResponse: code" + code);
                            MZLog.MZStabilityLog("GrayscaleUpdate->uploadSoftwareInfo onResponse: code" + code);
                            // Only HTTP 200 is accepted; other statuses report code 1 with the
                            // status number appended.
                            if (code == 200) {

                                final String string = response.body().string();
                                Log.e("uploadSoftwareInfo", "onResponse: string" + string);
                                MZLog.MZStabilityLog("GrayscaleUpdate->uploadSoftwareInfo onResponse: string" + string);
                                try {
                                    JSONObject jsonObject = new JSONObject(string);

                                    if (jsonObject.has("code")) {

                                        // getString converts non-string values to text, so here a
                                        // numeric code 1000 still matches, unlike in
                                        // getUpdateStatus.
                                        String code1 = jsonObject.getString("code");
                                        if (code1.equals("1000")) {
                                            MZLog.MZStabilityLog("上传软件信息成功。");
                                            Log.e("uploadSoftwareInfo", "上传软件信息成功");
                                            if (uniCallBack != null) {
                                                // On success the message argument is the whole
                                                // response JSON and the data is the fixed success
                                                // text.
                                                uniCallBack.onResult(1000, jsonObject.toString(), "上传软件信息成功");
                                            }

                                        } else {
                                            String message = "";
                                            // msg is optional here; without it the failure text
                                            // ends after the code.
                                            if (jsonObject != null && jsonObject.has("msg")) {
                                                message = (String) jsonObject.get("msg");
                                            }

                                            uploadSoftwareInfoError(1, "上传软件信息失败，原因：code = " + code1, message, uniCallBack);
                                        }
                                    } else {
                                        MZLog.MZStabilityLog("GrayscaleUpdate->uploadSoftwareInfo onResponse: jsonObject.has(code) = false");
                                        uploadSoftwareInfoError(1, "上传软件信息失败，原因：", "返回的JSON结构中没有code", uniCallBack);

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    uploadSoftwareInfoError(1, "上传软件信息失败，原因：", e.getMessage(), uniCallBack);
                                }


                            } else {

                                uploadSoftwareInfoError(1, "上传软件信息失败，返回code：", code + "", uniCallBack);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            uploadSoftwareInfoError(1, "上传软件信息失败，原因：", e.getMessage(), uniCallBack);
                        }
                    }
                }
        );
    }

    /**
     * The caller always gets code 1 with the joined text and data "false", whatever the what
     * argument. The Handler message uses what, and all calls in this class pass 1, so mHadler
     * shows the error dialog without stopping the service.
     */
    private void uploadSoftwareInfoError(int what, String stringBefore, String message, UniCallBack<String> uniCallBack) {
        if (uniCallBack != null) {
            uniCallBack.onResult(1, stringBefore + message, "false");
        }
        Message message1 = Message.obtain();
        message1.what = what;
        message1.obj = stringBefore + message;
        message1.arg1 = 1;
        mHadler.sendMessageDelayed(message1, 1000);
    }


    /**
     * Downloads the APK from the address a successful check stored. Results come as Messages: what
     * 1 is a failure with the reason in obj, and what 2 is progress with the percentage in arg1
     * and the file path in obj. uniCallBack is called without a null check, so it must not be
     * null.
     */
    public void downloadSoftware(final UniCallBack<Message> uniCallBack) {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(600, TimeUnit.SECONDS)
                .writeTimeout(600, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        String url = GrayScaleUpdateStrings.downLoadBaseUpdatePath;
        MZLog.MZStabilityLog("downloadSoftware->url " + url);
        // Also rejects the literal text "null", which an address field can carry when it came from
        // a JSON value converted to a string.
        if (TextUtils.isEmpty(url) || url == null || url.equals("null")) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = "下载软件失败，失败原因：返回的安装包地址错误";
            uniCallBack.onResult(1, "下载软件失败，失败原因：返回的安装包地址错误", message);
            return;
        }
        // A plain GET with no body or auth fields, so the address must be usable on its own.
        Request request = new Request.Builder()
                .url(url)
                .build();


        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = Message.obtain();
                message.what = 1;
                message.obj = "下载软件失败，失败原因：" + e.getMessage();
                MZLog.MZStabilityLog("下载软件失败，服务返回信息：" + e.getMessage());
                uniCallBack.onResult(1, "下载软件失败，失败原因：" + e.getMessage(), message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    Headers headers = response.headers();
                    Log.e("uploadSoftwareInfo", "s1:   " + headers.get("Content-Disposition"));
                    Log.e("uploadSoftwareInfo", "headers:   " + headers.toString() + "       response.toString()" + response.toString() + "   response.message()" + response.message());
                    Log.e("uploadSoftwareInfo", "downloadSoftware:  code  " + response.code());
                    // isSuccessful covers HTTP 200 to 299.
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();

                        // contentLength is -1 when the server sends no Content-Length, e.g. with
                        // chunked transfer.
                        long contentLength = body.contentLength();
                        Log.e("uploadSoftwareInfo", "contentLength :  " + contentLength);
                        // An unknown or zero length is rejected, since the percentage below
                        // divides by it.
                        if (contentLength <= 0) {
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = "下载软件失败，失败原因：返回的安装包大小错误 ContentLength = " + contentLength;
                            uniCallBack.onResult(1, "下载软件失败，失败原因：返回的安装包大小错误", message);

                            return;
                        }

                        if (context == null) {
                            // Returns without any callback, so the caller never hears about this
                            // case.
                            return;
                        }
                        InputStream fis = body.byteStream();


                        // The file name is the configured app name, "v" and the stored version,
                        // e.g. name "App" and version "2.1" give "Appv2.1.apk"; an empty version
                        // gives "Appv.apk".
                        String apkName = MapzoneConfig.getInstance().getAppName() + "v" + downLoadVersion;
                        String path = null;
                        // From API 24 (N) the file goes to the app's internal files directory;
                        // older devices use the configured download directory through getSavePath.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            path = context.getFilesDir().getAbsolutePath() + "/" + apkName + ".apk";
                        } else {
                            path = getSavePath(apkName + ".apk");
                        }
                        Log.e("uploadSoftwareInfo", "path :  " + path);

                        //若文件已存在则先删除
                        File file = new File(path);
                        // A leftover file with the same name is deleted first, so a repeated
                        // download of one version starts from empty.
                        if (file.exists()) {
                            file.delete();
                        }
                        file.createNewFile();
                        //写入到文件中
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            int data;
                            // The buffer holds 1024 bytes, and one progress callback is sent per
                            // read, so large files produce many callbacks on the worker thread.
                            byte[] buffer = new byte[1024];
                            int downloadSize = 0;//当前下载的大小
                            while ((data = fis.read(buffer)) != -1) {
                                downloadSize += data;
                                Log.e("uploadSoftwareInfo", "downloadSize :  " + downloadSize);
                                fos.write(buffer, 0, data);
                                Message message = Message.obtain();
                                message.what = 2;
                                // The product is formed in long to avoid int overflow: 30,000,000
                                // bytes times 100 would exceed the int range. With 512,000 of
                                // 1,024,000 bytes read the value is 50.
                                message.arg1 = (int) ((100L * downloadSize) / contentLength);
                                message.obj = path;
                                Log.e("uploadSoftwareInfo", "arg1 :  " + message.arg1);
                                // Progress still uses code 1, the same code as failures, so
                                // callers have to tell them apart by message.what.
                                uniCallBack.onResult(1, "下载软件中", message);
                            }
                        } finally {
                            // Both streams are closed even if a read or write throws; the
                            // exception then reaches the outer catch as a failure message.
                            fis.close();
                            fos.close();
                        }
                        // No separate completion callback follows; the last progress message, at
                        // 100 when the body matches Content-Length, is the only sign of
                        // completion.
                        Log.e("uploadSoftwareInfo", "write over :  ");
                    } else {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = "下载软件失败，失败原因：Response.isSuccessful() = false";
                        uniCallBack.onResult(1, "下载软件失败，失败原因：返回的安装包大小错误", message);
                    }


                } catch (Exception e) {
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = "下载软件失败，失败原因：" + e.getMessage();
                    // Any exception, including file creation or write errors, is reported as a
                    // what 1 failure with the exception message.
                    uniCallBack.onResult(1, "下载软件失败", message);
                    e.printStackTrace();

                }


            }
        });


    }

    /**
     * Resolves fileName inside the configured download directory, creating the missing parent
     * directories; the result of mkdirs is not checked.
     */
    public String getSavePath(String fileName) {
        String downloadDir = MapzoneConfig.getInstance().getDownloadDir();
        File file = new File(downloadDir, fileName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file.getAbsolutePath();
    }


    /**
     * Any message, whatever its what, stops UpdateLocationService; the field is public so other
     * code can post to it.
     */
    public Handler updateHandler = new Handler() {//停止更新定位服务
        public void handleMessage(Message msg) {
            if (context == null) {
                return;
            }

            Intent intent = new Intent(context, UpdateLocationService.class);
            // stopService on a service that is not running just returns false, so repeated stop
            // messages cause no harm.
            context.stopService(intent);


        }
    };


}

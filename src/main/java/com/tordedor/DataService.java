package com.tordedor;

import android.database.Cursor;
import android.text.TextUtils;

import cn.dradavo.mapzoneloginmodule.LoginInfo;
import cn.dradavo.mapzoneloginmodule.LoginResultListener;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.lorvetec.api.replica.mzReplicaConnection;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.provider.ICursorParse;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.data.provider.UniNativeDBCursor;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tornelor.AttachmentBean;
import com.tornelor.UploadAndDownMessage;
import com.tornelor.utils.DataServiceUtils;
import com.tornelor.utils.ExDataServiceDefine;
import com.tornelor.utils.ExSqliteDatabaseHelper;
import com.tornelor.utils.IncrementPackageManager;
import com.tordedor.bean.DownLoadMissionsBean;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统网络相关API接口。
 */
public class DataService {

    /**
     * Ceiling for requestErrorCount. A failing state poll or mission download is retried while the
     * counter is below 3, so with a reset counter one operation gets the first attempt plus up to
     * three retries, four tries in all, before the error is final.
     */
    private static final int REQUEST_ERROR_MAX = 3;

    /**
     * Progress and result listener. It may be null, and every use in this class checks for null
     * first, so a DataService built without one runs silently apart from the stability log.
     */
    private UploadAndDownMessage message;
    /**
     * One client serves every request in this class. It is built in both constructors with 60
     * second connect, read and write timeouts, and retryOnConnectionFailure lets OkHttp repeat a
     * request on its own after a connection failure, on top of the retry counting done here.
     */
    private OkHttpClient okHttpClient;

    /**
     * Sent as the "version" value in the JSON bodies of requestData and upLoadData. It stays 0
     * unless setRequestDataVersion changes it.
     */
    private int requestDataVersion = 0;
    /**
     * Stop flag for upLoadAttachments. That method resets it to false when it starts and checks it
     * before each package, so setUpLoadExit(true) during an upload skips the packages that remain
     * but lets the one in flight finish.
     */
    private boolean isUpLoadExit = false;
    /**
     * Body of the last upload poll that ended in N or Y. getUpLoadState and
     * getUpLoadStateByMission set it to null at the start of each poll, so after an error state
     * the upload methods read it to decide which _M rows to keep. If it is null there, they fall
     * back to resetting RecordState.
     */
    private JSONObject stateJson;

    /**
     * Working folders under the dataDir given to the constructor: downloaded zips are cached here,
     * upload packages and the shared attachment folder sit under DIR_UPZIP_DATA, and each
     * increment database lives in DIR_ZDB_DATA/<uuid>/.
     */
    private String DIR_DOWN_CACHE;
    private String DIR_UPZIP_DATA;
    private String DIR_ZDB_DATA;
    private String DIR_INCREMENT_PACKAGE;
    private String DIR_ATTCHMENT_BACKUPS;
    private String DIR_UP_CACHE;

    String schemeErrorLog;

    /**
     * Text of the last automatic login failure, written by loginResultListener. The methods send
     * it as the failure message when re-login fails, and upLoadAttachments compares a package
     * result with it to tell a login failure, which stops the loop, from an ordinary upload
     * failure.
     */
    private String loginErrorLog = "";
    /**
     * Last generation percent shown by getRequestStateByMission. requestDataByScheme and
     * requestDataByMission clear it first, so the first percent of a new request is always shown
     * and later polls with the same percent send nothing.
     */
    private String oldPercent = "";
    /**
     * Shared retry counter for getRequestState, getRequestStateByMission and both
     * downloadByMission overloads. Callers set it to 0 before a request and again after every
     * poll, so the limit applies to one poll or one download and does not add up over a long wait.
     */
    private int requestErrorCount = 0;

    /**
     * Receives the result of the automatic re-login started when the server answers code 106 or
     * "无效的token". Count 0 records the reason given. Count -1 means the stored user name or
     * password was rejected: it blanks the saved encrypted login entry and the in-memory login
     * info before recording a fixed message.
     */
    private LoginResultListener loginResultListener = new LoginResultListener() {
        @Override
        public void onLoginResult(int count, String describe) {
            if (count == 0) {
                loginErrorLog = "token失效，自动登录失败：" + describe;
            }
            // Clearing the saved credentials here means a later re-login cannot reuse the rejected
            // user name and password from the stored login data.
            if (count == -1) {
                MapzoneConfig.getInstance().putString(LoginSet.userLogin.LOGININFO_ENCRYPT_JSON, "");
                LoginSet.userLogin.setLoginInfo(null);
                loginErrorLog = "token失效，自动登录失败：" + "服务器返回错误：用户名或密码错误";
            }
        }
    };

    /**
     * 初始化DataService
     *
     * @param dataDir  数据传输根目录
     */
    public DataService(String dataDir) {
        // Folders are set up before the client exists. Neither needs the listener, so this
        // constructor leaves message null until setMessage is called.
        CreateSubDirectorys(dataDir);
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true).build();
    }

    /**
     * Same setup as the single-argument constructor, but progress and failures go to the given
     * listener from the first call on.
     */
    public DataService(String dataDir, UploadAndDownMessage message) {
        CreateSubDirectorys(dataDir);
        this.message = message;
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true).build();
    }

    /**
     * Builds each folder path by appending to dataDir and creates four of them, for example "/x"
     * gives "/x/CacheDown/", "/x/DataUpZip/", "/x/DataZDB/" and "/x/增量/". Later code joins these
     * with another "/", so paths contain a double slash, which the file system treats as one.
     */
    private void CreateSubDirectorys(String dataDir) {
        DIR_DOWN_CACHE = dataDir + "/CacheDown/";
        DataServiceUtils.CreateDir(DIR_DOWN_CACHE);
        DIR_UPZIP_DATA = dataDir + "/DataUpZip/";
        DataServiceUtils.CreateDir(DIR_UPZIP_DATA);
        DIR_ZDB_DATA = dataDir + "/DataZDB/";
        DataServiceUtils.CreateDir(DIR_ZDB_DATA);
        DIR_INCREMENT_PACKAGE = dataDir + "/增量/";
        DIR_ATTCHMENT_BACKUPS = dataDir + "/Attchment_Backups/";
        DataServiceUtils.CreateDir(DIR_INCREMENT_PACKAGE);
    }

    /**
     * Maps the count to listener calls: 0 goes only to onFail, 100 goes to onSuccess and then
     * onReceiveMessage(100, ...), and any other value, including -1, goes only to
     * onReceiveMessage. For example sendMsg(100, "下载成功") fires onSuccess and then
     * onReceiveMessage. Every message is written to the stability log, even when no listener is
     * set.
     */
    public void sendMsg(int count, String describe) {
        MZLog.MZStabilityLog("数据传输：" + describe);
        if (message != null) {
            if (count==0){
                message.onFail(describe,null);
                MZLog.MZStabilityLog("数据传输失败："+describe);
            } else {
                if (count==100){
                    message.onSuccess(describe,null);
                }
                message.onReceiveMessage(count, describe, null);
            }
        }
    }

    /**
     * 请求数据
     *
     * @param projectName 工程名
     * @param serverIp    服务器Ip
     * @param dataSchemeId    工程id
     * @param uuid    uuid
     * @param conditions    条件
     */
    public void requestData(String projectName, String serverIp, String dataSchemeId, String uuid, Map<String,Object> conditions) {
        // Both this create URL and the later getState and download URLs are built from the same
        // dataSchemeId and uuid pair, which is how the server ties the three calls to one job.
        String url = "http://" + serverIp + "/dataSyncService/projectdata/create/" + dataSchemeId + "/" + uuid;
        // The poll loop below uses getRequestState, which counts IO retries on this field, so it
        // starts from zero for this request.
        requestErrorCount = 0;

        // Request body is {"version":..., "mapProjectName":...,
        // "dataConditionKeyValuePairs":{...}} with one key per map entry, copied as given. An
        // empty map sends an empty object.
        JSONObject params = new JSONObject();
        JSONObject dataConditionObject = new JSONObject();
        try {
            params.put("version", requestDataVersion);
            params.put("mapProjectName", projectName);
            for (String title : conditions.keySet()) {
                dataConditionObject.put(title, conditions.get(title));
            }
            params.put("dataConditionKeyValuePairs", dataConditionObject);
        } catch (JSONException e1) {
            sendMsg(0, ("请求数据json错误：" + e1.toString() + "\n地址：" + url));
            e1.printStackTrace();
            return;
        }

        String paramData = params.toString();
        // The JSON travels as a form field named msg_body, not as a raw JSON body.
        FormBody requestBody = new FormBody.Builder()
                .add("msg_body", paramData)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        InputStream isr = null;
        StringBuilder resultData = new StringBuilder();
        String str;

        try {
            // Blocking call. A non-200 status reports failure with the code and URL and ends the
            // request without polling.
            Response response = okHttpClient.newCall(request).execute();
            if (response == null || response.code() != 200) {
                sendMsg(0, ("服务器：请求数据失败 code：" + response.code() + " \n地址：" + url));
                response.close();
                return;
            }

            // Lines are joined with no separator. That is enough here because only the JSON text
            // is parsed afterwards.
            isr = response.body().byteStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(isr));
            while ((str = br.readLine()) != null) {
                resultData.append(str);
            }
            br.close();
            isr.close();
        } catch (IOException e) {
            sendMsg(0, ("发送数据请求错误：" + e.toString() + " \n地址：" + url));
            e.printStackTrace();
            return;
        }

        MZLog.MZStabilityLog("请求数据完成");
        try {
            // Success is the string "100" in retCode. Any other code is reported with the server
            // message, if present, and no polling or download happens.
            JSONObject jsonObject = new JSONObject(resultData.toString());
            String code = jsonObject.getString("retCode");
            sendMsg(10, "开始请求数据 uuid:" + uuid);
            if ("100".equals(code)) {
                // Repeats while getRequestState answers wait, with a 3 second pause between polls.
                // STATE_SUC starts download and ends the loop. STATE_ERROR ends it silently here
                // because getRequestState has already sent the failure message.
                while (true) {
                    MZLog.MZStabilityLog("等待服务器生成数据");
                    int state = getRequestState(serverIp, dataSchemeId, uuid);
                        // Resets the counter after each poll so the three IO retries inside
                        // getRequestState apply to one poll, not to the whole wait.
                        requestErrorCount = 0;
                    sendMsg(20, "等待服务器生成数据");
                    if (state == ExDataServiceDefine.STATE_SUC) {
                        sendMsg(30, "服务器数据生成完成");
                        MZLog.MZStabilityLog("服务器数据生成完成");
                        download(projectName, serverIp, dataSchemeId, uuid);
                        break;
                    } else if (state == ExDataServiceDefine.STATE_ERROR) {
                        break;
                    }
                    Thread.sleep(3000);
                }
            } else {
                String tmpStr = "服务器：数据请求失败 json返回code：" + code;
                if (jsonObject.has("message")) {
                    tmpStr += ("  \nmessage：" + jsonObject.getString("message"));
                }
                sendMsg(0, (tmpStr + " \n地址：" + url + " \nuuid："+uuid));
            }
        } catch (JSONException e1) {
            sendMsg(0, ("数据请求返回json错误：" + e1.toString() + " \n地址：" + url + " \nuuid："+uuid + " \njson:" + resultData));
            e1.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据已有方案下载工程
     *
     * @param projectName 工程名
     * @param serverIp    服务器Ip
     * @param scopeMessage    范围描述
     * @param schemeId    方案id
     * @param schemeName    声明进程信息文件-方案名称
     * @param scopes    声明进程信息文件-范围json
     */
    public void requestDataByScheme(String projectName, String serverIp, String scopeMessage, String schemeId, String schemeName, String scopes) {
        // Download by a saved scheme. The server creates a project and returns projectID, workerID
        // and missionID, the worker is polled until done, and downloadByMission fetches the result
        // and records the scheme details in the project info file.
        requestErrorCount = 0;
        sendMsg(10, "方案名："+schemeName + "\n范围："+scopes);
        sendMsg(20, "正在请求工程id");
        String projectId;
        String workId;
        String missionID = "";
        // Clears the last shown percent so the first progress value of this job is reported even
        // if it equals one from an earlier job.
        oldPercent = "";
        // Multipart form carrying the current token and user id from the login info, plus the
        // scheme id, project name and scopes JSON. The scopes string is passed through as it is.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", LoginSet.userLogin.getLoginInfo().getToken())
                .addFormDataPart("user_id", LoginSet.userLogin.getLoginInfo().getUserID())
                .addFormDataPart("scheme_id", schemeId)
                .addFormDataPart("project_name", projectName)
                .addFormDataPart("scopes", scopes)
                .build();
        String url = "http://" + serverIp + "/v1/create_project_by_scheme.do";
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        String jsonStr = "";
        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response == null || response.code() != 200) {
                response.close();
                sendMsg(0, ("请求工程id失败 code：" + response.code() + " \n地址：" + url));
                return;
            }
            jsonStr = response.body().string();
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Code "100" is success. "106" is handled as an expired token: it logs in again with
            // the stored user name and password, executes the same request once more, and fails if
            // that second answer is not "100". Any other code fails at once with the server
            // message.
            String code = jsonObject.getString("code");
            if (!"100".equals(code)) {
                if (code.equals("106")) {
                    LoginInfo loginInfo = LoginSet.userLogin.getLoginInfo();
                    boolean result = LoginSet.userLogin.getPublicKeyNotOpenThread(loginInfo.getUser(), loginInfo.getPwd(), loginResultListener);
                    if (!result) {
                        sendMsg(0, loginErrorLog);
                        return;
                    }
                    // A Request can be executed again by a new Call, so the prepared form is sent
                    // again without being rebuilt.
                    Response response2 = okHttpClient.newCall(request).execute();
                    if (response2 == null || response2.code() != 200) {
                        response2.close();
                        sendMsg(0, ("请求工程id失败 code：" + response2.code() + " \n地址：" + url));
                        return;
                    }
                    jsonStr = response2.body().string();
                    jsonObject = new JSONObject(jsonStr);
                    code = jsonObject.getString("code");
                    if (!"100".equals(code)) {
                        sendMsg(0, ("服务器：请求工程id失败：code：" + code + " \n地址：" + url + " \nmessage：" + jsonObject.getString("message")));
                        return;
                    }
                } else {
                    sendMsg(0, ("服务器：请求工程id失败：code：" + code + " \n地址：" + url + " \nmessage：" + jsonObject.getString("message")));
                    return;
                }
            }
            // workerID identifies the server job for both polling and download. missionID is only
            // kept to be written into the project info file.
            jsonObject = jsonObject.getJSONObject("data");
            projectId = jsonObject.getString("projectID");
            workId = jsonObject.getString("workerID");
            missionID = jsonObject.getString("missionID");
            sendMsg(50, "projectID:" + projectId + " \nworkerID:" + workId);
        } catch (IOException e) {
            sendMsg(0, ("请求工程id失败：" + e.toString() + " \n地址：" + url));
            e.printStackTrace();
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            sendMsg(0, ("请求工程id失败：" + e.toString() + " \n地址：" + url + " \njson:" + jsonStr));
            return;
        }


        sendMsg(50, "等待服务器生成数据");
        // Polls the worker every 3 seconds until it reports Y, which starts the download, or N or
        // an error, which ends the loop after the failure was already reported. An interrupted
        // sleep restores the interrupt flag and stops waiting.
        while (true) {
            MZLog.MZStabilityLog("等待服务器生成数据");
            int state = getRequestStateByMission(serverIp, workId, projectId);
                // Resets the retry counter after each poll, so the IO retries in
                // getRequestStateByMission count per poll and downloadByMission starts from zero.
                requestErrorCount = 0;
            if (state == ExDataServiceDefine.STATE_SUC) {
                sendMsg(70, "服务器工程生成完成");
                downloadByMission(projectName, serverIp, workId, projectId, scopeMessage, schemeId, schemeName, scopes, missionID);
                break;
            } else if (state == ExDataServiceDefine.STATE_ERROR) {
                break;
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    /**
     * 根据任务下载工程
     *
     * @param projectName 工程名
     * @param serverIp    服务器Ip
     * @param downLoadMissionsBean    任务信息
     */
    public void requestDataByMission(String projectName, String serverIp, DownLoadMissionsBean downLoadMissionsBean) {
        // Same flow as requestDataByScheme, but the server builds the project from a mission id.
        // The bean goes on to the download so its fields end up in the project info file.
        requestErrorCount = 0;
        sendMsg(10, "任务名："+downLoadMissionsBean.getMissionName());
        sendMsg(20, "正在请求工程id");
        String projectId;
        String workId;
        oldPercent = "";
        // Only mission_id and project_name identify the job here. No scheme id or scopes are sent.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", LoginSet.userLogin.getLoginInfo().getToken())
                .addFormDataPart("user_id", LoginSet.userLogin.getLoginInfo().getUserID())
                .addFormDataPart("mission_id", downLoadMissionsBean.getMissionID())
                .addFormDataPart("project_name", projectName)
                .build();
        String url = "http://" + serverIp + "/v1/create_project_by_mission.do";
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        String jsonStr = "";
        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response == null || response.code() != 200) {
                response.close();
                sendMsg(0, "请求工程id失败 code："+response.code()+" \n地址："+url);
                return;
            }
            jsonStr = response.body().string();
            JSONObject jsonObject = new JSONObject(jsonStr);
            String code = jsonObject.getString("code");
            // Same code rule as the scheme request: "100" passes, "106" triggers one re-login and
            // one repeat of the request, and anything else fails with the server message.
            if (!"100".equals(code)) {
                if (code.equals("106")) {
                    LoginInfo loginInfo = LoginSet.userLogin.getLoginInfo();
                    boolean result = LoginSet.userLogin.getPublicKeyNotOpenThread(loginInfo.getUser(), loginInfo.getPwd(), loginResultListener);
                    if (!result) {
                        sendMsg(0, loginErrorLog);
                        return;
                    }
                    Response r2 = okHttpClient.newCall(request).execute();
                    if (r2 == null || r2.code() != 200) {
                        r2.close();
                        sendMsg(0, "请求工程id失败 code："+r2.code()+" 地址："+url);
                        return;
                    }
                    jsonStr = r2.body().string();
                    jsonObject = new JSONObject(jsonStr);
                    code = jsonObject.getString("code");
                    if (!"100".equals(code)) {
                        sendMsg(0, ("服务器：请求工程id失败：code："+code+" \n地址："+url+" \nmessage："+jsonObject.getString("message")));
                        return;
                    }
                } else {
                    sendMsg(0, ("服务器：请求工程id失败：code："+code+" \n地址："+url+" \nmessage："+jsonObject.getString("message")));
                    return;
                }
            }
            jsonObject = jsonObject.getJSONObject("data");
            projectId = jsonObject.getString("projectID");
            workId = jsonObject.getString("workerID");
            sendMsg(50, "projectID:"+projectId+" \nworkerID:"+workId);
        } catch (IOException e) {
            sendMsg(0, "请求工程id失败："+e.toString()+" \n地址："+url);
            e.printStackTrace();
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            sendMsg(0, "请求工程id失败："+e.toString()+" \n地址："+url+" \njson:"+jsonStr);
            return;
        }


        sendMsg(50, "等待服务器生成数据");
        // Same 3 second polling as the scheme flow. Here an interrupted sleep is only logged and
        // the loop goes on polling.
        while (true) {
            MZLog.MZStabilityLog("等待服务器生成数据");
            int state = getRequestStateByMission(serverIp, workId, projectId);
                requestErrorCount = 0;
            if (state == ExDataServiceDefine.STATE_SUC) {
                sendMsg(70, "服务器工程生成完成");
                downloadByMission(projectName, serverIp, workId, projectId, downLoadMissionsBean);
                break;
            } else if (state == ExDataServiceDefine.STATE_ERROR) {
                break;
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载数据
     *
     * @param projectName 工程名
     * @param serverIp    服务器Ip
     * @param dataSchemeId    工程id
     * @param uuid    uuid
     */
    private void download(String projectName, String serverIp, String dataSchemeId, String uuid){
        // Streams the generated data for a dataSchemeId and uuid pair into
        // DIR_DOWN_CACHE/<projectName>.zip, unzips it into the configured data path, deletes the
        // zip and reports the project name and path. This path has no retries: any failure ends
        // with a 0 message.
        sendMsg(40, "正在下载数据");
        // The zip name comes from projectName, so a second download of the same project overwrites
        // the earlier cached zip.
        String zipFileName = DIR_DOWN_CACHE + "/" + projectName + ".zip";
        String url = "http://" + serverIp + "/dataSyncService/projectdata/download/" + dataSchemeId + "/" + uuid;

        // The server takes a POST with an empty form-encoded body. Everything it needs is in the
        // URL path.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "");
        // Accept-Encoding identity asks for an uncompressed body. Setting this header also stops
        // OkHttp from adding gzip and decoding it on its own, so contentLength counts the same
        // bytes the loop reads.
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Accept-Encoding", "identity")
                .build();
        InputStream is = null;
        // 1 MiB read buffer, so a fast connection gives few progress checks per megabyte.
        byte[] buf = new byte[1024 * 1024];
        int len = 0;
        FileOutputStream fos = null;

        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response == null || response.code() != 200) {
                response.close();
                sendMsg(0, "服务器：下载数据失败 code："+response.code()+" \n地址："+url+" \nuuid："+uuid);
                return;
            }

            is = response.body().byteStream();
            // 总长度
            long total = response.body().contentLength();
            // sum counts bytes written so far and tmpValue holds the last percent sent. Starting
            // tmpValue at 0 means no message is sent until the first whole percent is reached.
            long sum = 0;
            int tmpValue = 0;
            File zipFile = new File(zipFileName);
            fos = new FileOutputStream(zipFile);

            while ((len = is.read(buf)) != -1) {
                sum += len;
                // 计算当前下载百分比
                int progress = (int) (sum * 100 / total);
                // Sends only when the integer percent changes. For example, with total 5,000,000
                // and sum 1,048,576 the percent is 20, so one "已下载：20%" message is sent and
                // further reads stay quiet until 21. A length of -1 (unknown) still runs the
                // division but sends nothing.
                if (progress != tmpValue) {
                    tmpValue = progress;
                    if (total != -1) {
                        sendMsg(80, "已下载："+progress+"%");
                    }
                }
                fos.write(buf, 0, len);
            }
            // The zip must be fully flushed and closed before upZipFileReDbPath reads it below.
            fos.flush();

            is.close();
            fos.close();
        } catch (IOException e) {
            sendMsg(0, "下载数据错误："+e.toString()+" \n地址："+url+" \nuuid："+uuid);
            e.printStackTrace();
            return;
        } finally {
            try {
                if (is != null)
                {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null)
                {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        MZLog.MZStabilityLog("下载数据完成");
        String downFilePath = "";
        try {
            // Unzips into the configured data path and returns the path whose file name and
            // absolute path are reported to the listener. If unzipping fails, the cached zip is
            // left in place.
            downFilePath = DataServiceUtils.upZipFileReDbPath(new File(zipFileName), MapzoneConfig.getInstance().getMZDataPath());
        } catch (IOException e) {
            sendMsg(0, "解压数据失败："+e.toString()+" \nuuid："+uuid);
            e.printStackTrace();
            return;
        }

        sendMsg(80, "正在清理临时文件");
        // 删除下载zip文件
        new File(zipFileName).delete();

        // The project name and the path after the "%%" marker are sent as separate count-90
        // messages before the final success message.
        sendMsg(90, "工程名:" + new File(downFilePath).getName());
        sendMsg(90, "工程路径%%" + new File(downFilePath).getAbsolutePath());
        sendMsg(100, "下载成功");
    }

    /**
     * 根据方案下载服务器生成的工程
     *
     * @param projectName 工程名
     * @param serverIp    服务器Ip
     * @param workId    服务器生成的workId
     * @param projectID    服务器生成的projectID
     * @param scopeMessage    范围描述
     * @param schemeId    方案id
     * @param schemeName    方案名称
     * @param scopes    范围json
     * @param missionId    任务id
     */
    private void downloadByMission(String projectName, String serverIp, String workId, String projectID, String scopeMessage, String schemeId, String schemeName, String scopes, String missionId) {
        // Download step for scheme-based projects. It posts token, user id and worker id to
        // /v1/download.do, saves the zip, unzips it, writes the project info file with the scheme
        // details, copies attachments from a project marked for deletion if there is one, and
        // reports success. Failures before unzipping are retried by calling itself.
        String zipFileName = DIR_DOWN_CACHE + "/" + projectName + ".zip";
        String url = "http://" + serverIp + "/v1/download.do";
        RequestBody requestBody = new FormBody.Builder()
                .add("token", LoginSet.userLogin.getLoginInfo().getToken())
                .add("user_id", LoginSet.userLogin.getLoginInfo().getUserID())
                .add("worker_id", workId)
                .build();
        // Besides asking for an uncompressed body, "Connection: close" stops this long download
        // from reusing a pooled connection.
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Accept-Encoding", "identity")
                .addHeader("Connection", "close")
                .build();
        InputStream is = null;
        byte[] buf = new byte[1024 * 1024];
        int len = 0;
        FileOutputStream fos = null;

        sendMsg(80, "正在下载数据");
        // The File handle is made before the request so the retry branches can delete a partial
        // zip before trying again.
        File zipFile = new File(zipFileName);

        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response == null || response.code() != 200) {
                response.close();
                // Retry rule: while requestErrorCount is below 3 it adds one, deletes any partial
                // zip, sends a count-0 message that says it is retrying, and calls itself with the
                // same arguments. With a fresh counter that means four attempts. Each retry
                // message still goes through onFail, so the listener sees failure callbacks even
                // when a later attempt succeeds.
                if (requestErrorCount < REQUEST_ERROR_MAX) {
                    requestErrorCount++;
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }
                    sendMsg(0, ("服务器：下载数据失败 code：" + response.code() + " \n地址：" + url + "\nprojectID:" + projectID + " \nworkerID:" + workId + "\n正在尝试重新下载"));
                    downloadByMission(projectName, serverIp, workId, projectID, scopeMessage, schemeId, schemeName, scopes, missionId);
                } else {
                    sendMsg(0, ("服务器：下载数据失败 code：" + response.code() + " \n地址：" + url + "\nprojectID:" + projectID + " \nworkerID:" + workId));
                }
                return;
            }

            is = response.body().byteStream();
            // 总长度
            long total = response.body().contentLength();
            long sum = 0;
            int tmpValue = 0;
            // The output file is opened only after a 200 status, so a rejected response never
            // truncates an existing zip.
            fos = new FileOutputStream(zipFile);

            // Same progress rule as download: a count-80 message only when the whole percent
            // changes and the length is known.
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // 计算当前下载百分比
                int progress = (int) (sum * 100 / total);
                if (progress != tmpValue) {
                    if (total != -1) {
                        sendMsg(80, "已下载："+progress+"%");
                    }
                    tmpValue = progress;
                }
            }


        } catch (IOException e) {
            // IO errors during the request or the copy follow the same counter rule as a bad
            // status: delete the partial zip and call this method again, or report the final error
            // once the counter has reached 3.
            if (requestErrorCount < REQUEST_ERROR_MAX) {
                requestErrorCount++;
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                sendMsg(0, ("下载数据错误："+e.toString()+" \n地址："+url+"\nprojectID:"+projectID+" \nworkerID:"+workId+"\n正在尝试重新下载"));
                downloadByMission(projectName, serverIp, workId, projectID, scopeMessage, schemeId, schemeName, scopes, missionId);
            } else {
                sendMsg(0, ("下载数据错误："+e.toString()+" \n地址："+url+"\nprojectID:"+projectID+" \nworkerID:"+workId));
                e.printStackTrace();
            }
            return;
        } finally {
            try {
                if (is != null)
                {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null)
                {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        String downFilePath = "";
        try {
            downFilePath = DataServiceUtils.upZipFileReDbPath(new File(zipFileName), MapzoneConfig.getInstance().getMZDataPath());
        } catch (IOException e) {
            sendMsg(0, "解压数据失败："+e.toString()+"\nprojectID:"+projectID+" \nworkerID:"+workId);
            e.printStackTrace();
            return;
        }

        sendMsg(80, "正在清理临时文件");
        // 删除下载zip文件
        new File(zipFileName).delete();

        sendMsg(90, "正在生成工程信息文件");
        // The info file goes inside the unzipped project folder. If createNewFile fails,
        // writeProjcetConfig still opens the file for writing, which creates it when the folder
        // exists.
        File programmeFile = new File(downFilePath + "/" + ExDataServiceDefine.PROGRAMME_FILE);
        try {
            programmeFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        writeProjcetConfig(programmeFile, projectID, scopeMessage, schemeId, schemeName, scopes, projectName, missionId);


        // A path stored under DELETE_PROJECT_PATH points at an older copy of a project. Its
        // sibling 附件 folder is copied into the new project, so "/a/old/p.db" copies "/a/old/附件/"
        // to "<downFilePath>/附件".
        String deleteProjectPath = MapzoneConfig.getInstance().getString(ExDataServiceDefine.DELETE_PROJECT_PATH,"");
        if (!TextUtils.isEmpty(deleteProjectPath)){
            File deleteProjectFile = new File(deleteProjectPath);
            File deleteProjectParentFile = deleteProjectFile.getParentFile();
            File deleteFujianFile = new File( deleteProjectParentFile+"/附件/" );
            String[] lsit = deleteFujianFile.list();
            // list() returns null when the folder does not exist, so the copy runs only for an
            // existing folder with at least one entry. A copy error is only logged and the
            // download is still reported as a success.
            if (lsit !=null && lsit.length > 0){
                sendMsg(90, "正在拷贝附件到新工程中");
                File upCpFile = new File(downFilePath);
                try {
                    DataServiceUtils.copyDir(deleteFujianFile.getAbsolutePath(),upCpFile.getAbsolutePath()+"/附件",null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        sendMsg(90, "工程名:" + new File(downFilePath).getName());
        sendMsg(90, "工程路径%%" + new File(downFilePath).getAbsolutePath());
        sendMsg(100, "下载成功");
    }

    /**
     * 根据任务下载工程
     *
     * @param projectName 工程名
     * @param serverIp    服务器Ip
     * @param workId    服务器生成的workId
     * @param projectID    服务器生成的projectID
     * @param missions    任务信息
     */
    private void downloadByMission(String projectName, String serverIp, String workId, String projectID, DownLoadMissionsBean missions) {
        // Mission overload of the download step: the request, retry counting, unzip and attachment
        // copy are the same, but the project info file is written from the DownLoadMissionsBean
        // and retries call this overload.
        String zipFileName = DIR_DOWN_CACHE + "/" + projectName + ".zip";
        String url = "http://" + serverIp + "/v1/download.do";
        RequestBody requestBody = new FormBody.Builder()
                .add("token", LoginSet.userLogin.getLoginInfo().getToken())
                .add("user_id", LoginSet.userLogin.getLoginInfo().getUserID())
                .add("worker_id", workId)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Accept-Encoding", "identity")
                .addHeader("Connection", "close")
                .build();
        InputStream is = null;
        byte[] buf = new byte[1024 * 1024];
        int len = 0;
        FileOutputStream fos = null;

        sendMsg(80, "正在下载数据");
        File zipFile = new File(zipFileName);

        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response == null || response.code() != 200) {
                response.close();
                // Same retry rule as the scheme overload: up to three recursive retries on the
                // shared counter, each after deleting the partial zip and sending a count-0
                // message.
                if (requestErrorCount < REQUEST_ERROR_MAX) {
                    requestErrorCount++;
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }
                    sendMsg(0, ("服务器：下载数据失败 code：" + response.code() + " \n地址：" + url + "\nprojectID:" + projectID + " \nworkerID:" + workId + "\n正在尝试重新下载"));
                    downloadByMission(projectName, serverIp, workId, projectID, missions);
                } else {
                    sendMsg(0, ("服务器：下载数据失败 code：" + response.code() + " \n地址：" + url + "\nprojectID:" + projectID + " \nworkerID:" + workId));
                }
                return;
            }

            is = response.body().byteStream();
            // 总长度
            long total = response.body().contentLength();
            long sum = 0;
            int tmpValue = 0;
            fos = new FileOutputStream(zipFile);

            // Progress is checked before each write, unlike the scheme overload, which writes
            // first. The percent sent is the same.
            while ((len = is.read(buf)) != -1) {
                sum += len;
                // 计算当前下载百分比
                int progress = (int) (sum * 100 / total);
                if (progress != tmpValue) {
                    tmpValue = progress;
                    if (total != -1) {
                        sendMsg(80, "已下载："+progress+"%");
                    }
                }
                fos.write(buf, 0, len);
            }


        } catch (IOException e) {
            // IOException path: retry by recursion with the same bean while the counter allows,
            // otherwise report the final error and stop.
            if (requestErrorCount < REQUEST_ERROR_MAX) {
                requestErrorCount++;
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                sendMsg(0, ("下载数据错误："+e.toString()+" \n地址："+url+"\nprojectID:"+projectID+" \nworkerID:"+workId+"\n正在尝试重新下载"));
                downloadByMission(projectName, serverIp, workId, projectID, missions);
            } else {
                sendMsg(0, ("下载数据错误："+e.toString()+" \n地址："+url+"\nprojectID:"+projectID+" \nworkerID:"+workId));
                e.printStackTrace();
            }
            return;
        } finally {
            try {
                if (is != null)
                {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null)
                {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        String downFilePath = "";
        try {
            downFilePath = DataServiceUtils.upZipFileReDbPath(new File(zipFileName), MapzoneConfig.getInstance().getMZDataPath());
        } catch (IOException e) {
            sendMsg(0, "解压数据失败："+e.toString()+"\nprojectID:"+projectID+" \nworkerID:"+workId);
            e.printStackTrace();
            return;
        }

        sendMsg(80, "正在清理临时文件");
        // 删除下载zip文件
        new File(zipFileName).delete();

        sendMsg(90, "正在生成工程信息文件");
        File programmeFile = new File(downFilePath + "/" + ExDataServiceDefine.PROGRAMME_FILE);
        try {
            programmeFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bean is passed as Object. writeProjcetConfig writes the file only when it is a
        // DownLoadMissionsBean, which it always is here.
        writeProjcetConfig(programmeFile, projectID, missions);


        String deleteProjectPath = MapzoneConfig.getInstance().getString(ExDataServiceDefine.DELETE_PROJECT_PATH,"");
        if (!TextUtils.isEmpty(deleteProjectPath)){
            File deleteProjectFile = new File(deleteProjectPath);
            File deleteProjectParentFile = deleteProjectFile.getParentFile();
            File deleteFujianFile = new File( deleteProjectParentFile+"/附件/" );
            String[] lsit = deleteFujianFile.list();
            if (lsit !=null && lsit.length > 0){
                sendMsg(90, "正在拷贝附件到新工程中");
                File upCpFile = new File(downFilePath);
                try {
                    DataServiceUtils.copyDir(deleteFujianFile.getAbsolutePath(),upCpFile.getAbsolutePath()+"/附件",null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        sendMsg(90, "工程名:" + new File(downFilePath).getName());
        sendMsg(90, "工程路径%%" + new File(downFilePath).getAbsolutePath());
        sendMsg(100, "下载成功");
    }

    /**
     * 生成并上传数据包
     *
     * @param projectName 工程名
     * @param serverIp    服务器Ip
     * @param dataSchemeId    工程id
     * @param uuid    uuid
     * @param tableNames ：表名（多个表用分号分隔），如果为空则上传全部表数据
     * @param attachment AttachmentBean 附件上传信息类
     */
    public void createDiff(String projectName, String serverIp, String dataSchemeId, String uuid, String tableNames, AttachmentBean attachment, final String missionId) {
        // Builds and uploads one change package. It generates an increment .zdb for the chosen
        // tables, zips it under the next free number, uploads it to the uuid endpoint or, when
        // missionId is set, to the mission endpoint, and waits for the server's verdict. After
        // that it packs the changed attachments into batches of about 2 MB and uploads them, but
        // only if the data upload worked or there was no data to send.
        sendMsg(10, "正在初始化上传目录");

        // dirName names this project's subfolder under DIR_UPZIP_DATA, where its numbered zips and
        // attachment-list text files are kept.
        final String dirName = DataServiceUtils.getFileName(projectName);
        // The increment database has a folder of its own named after the uuid. That whole folder
        // is zipped later, and the attachment copies are staged under it too.
        String zdbFilePath = DIR_ZDB_DATA + "/" + uuid + "/" + uuid + ".zdb";
        String[] upLoadTableNames;
        List<String> diffTableNames = new ArrayList<>();
        List<String> regTableNames = new ArrayList<>();
        List<String> needAddOpenidList_adj = new ArrayList<>();

        // A non-empty argument is split on ';', so "road;pipe" uploads two tables. Null or an
        // empty string selects every table listed in the metadata through getUpLoadTableNames.
        if (tableNames!=null&&tableNames.length()!=0){
            upLoadTableNames = tableNames.split(";");
        }else {
            upLoadTableNames = getUpLoadTableNames();
        }

        //生成数据包
        File zfFile_zf = new File(DIR_UPZIP_DATA + "/" + dirName + "/");
        if (!zfFile_zf.exists()){
            zfFile_zf.mkdirs();
        }
        // The new number is the highest existing number plus 1 and the old one is the highest
        // itself, both left-padded with zeros to UploadFileDigitNum digits. With a width of 4 and
        // package 7 as the highest, new is "0008" and old is "0007". With no package yet the
        // highest is -1, so new pads "0" and old pads "-1", which names no file, and the earlier
        // attachment list comes back empty.
        int num = getMaxUploadZipNum(dirName);
        String newZipNum = "" + (num + 1);
        String oldZipNum = "" ;
        while (newZipNum.length() < ExDataServiceDefine.UploadFileDigitNum) {
            newZipNum = "0" + newZipNum;
        }
        oldZipNum = ""+num;
        while (oldZipNum.length() < ExDataServiceDefine.UploadFileDigitNum) {
            oldZipNum = "0" + oldZipNum;
        }
        // The zip and the .txt share one numbered name. The .txt records every attachment path
        // packed so far, and the next run reads it as the earlier list.
        String diffFileName = DIR_UPZIP_DATA + "/" + dirName + "/" + ExDataServiceDefine.UploadFileHead + newZipNum + ".zip";
        String addJmBxhList = DIR_UPZIP_DATA + "/" + dirName + "/" + ExDataServiceDefine.UploadFileHead + newZipNum + ".txt";
        // Attachment packages from every project go into one shared folder. upLoadAttachments
        // later sends whatever packages it finds there, including ones left from earlier failed
        // runs.
        String diffFileName_adj = DIR_UPZIP_DATA + "/附件/";

        // Makes sure the increment file and its folder exist before the increment is generated
        // into it. A creation error is only logged.
        File zdbFile = new File(zdbFilePath);
        if (!zdbFile.exists()) {
            try {
                if (!zdbFile.getParentFile().exists())
                {
                    zdbFile.getParentFile().mkdirs();
                }
                zdbFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        sendMsg(30, "正在生成数据增量");
        // Sets RecordState to 0 in every selected _M table before generating the increment. The
        // replica connection is closed, disposed and released right after Generate.
        mzReplicaConnection dbReplicaConnection = IncrementPackageManager.CreateDBConnection(projectName, null);
        setUpErrorItem(null, upLoadTableNames);
        boolean state = IncrementPackageManager.Generate(dbReplicaConnection, upLoadTableNames, zdbFilePath, null);
        MZLog.MZStabilityLog("adu生成完成");
        if (dbReplicaConnection!=null){
            dbReplicaConnection.Close();
            dbReplicaConnection.dispose();
            IncrementPackageManager.ReleaseDbConnection(null);
        }

        // Generate can report success with no change tables. When the increment has no _A, _U or
        // _D table the data upload is skipped, but FL_SYS_DATAREG is still created in the file.
        List<String> tableNameList = getIncreTableNames(zdbFilePath);
        if (tableNameList.size() == 0){
            state =  false;
        }
        createDataRegTable(zdbFilePath, tableNameList);
        if (state){
            // Zips the whole increment folder, not just the .zdb. This runs before attachment
            // copies are staged under that folder, so they are not included in the data package.
            DataServiceUtils.Zip(zdbFile.getParent(), diffFileName);
        }  else{
            sendMsg(40, "没有需要生成的数据增量");
        }
        // Splits any oversized attachment package already in the shared folder, such as one left
        // by an earlier failed run, before new packages are added.
        editErrorAdjunct(diffFileName_adj);


        sendMsg(50, "正在生成附件上传包");
        List<String> tableInfoList =  selectIncrementAdjunct(zdbFilePath, projectName);
        List<String> nowZipNum过adj = read上次附件路径(DIR_UPZIP_DATA + "/" + dirName + "/" + ExDataServiceDefine.UploadFileHead + oldZipNum + ".txt");
        //本次需要添加的附件
        List<String> needAddOpenidList_voa = DataServiceUtils.getNeedAddOpenidList(tableInfoList, nowZipNum过adj);
        // needAddOpenidList_voa is built by DataServiceUtils.getNeedAddOpenidList from this
        // increment's attachment paths and the paths recorded by the previous package.
        MZLog.MZStabilityLog("本次要生成的附件数为："+needAddOpenidList_voa.size());
        // The new .txt starts as a copy of the previous list (overwrite mode), and
        // createIncrementAdjunct appends each batch it packs, so the file ends up with every path
        // handled so far.
        write本次附件路径(nowZipNum过adj, addJmBxhList, false);
        createIncrementAdjunct(needAddOpenidList_voa, addJmBxhList, diffFileName_adj, dirName, zdbFilePath, projectName);
        MZLog.MZStabilityLog("附件生成完成");
        File file = new File(diffFileName_adj);
        String[] lsits = file.list();
        boolean diffState = true;
        if (state){
            // A null missionId chooses the dataSyncService upload, which is keyed by dataSchemeId
            // and uuid. Otherwise the /v1 upload sends the mission id as project_id.
            if (missionId == null) {
                diffState = upLoadData(diffFileName, serverIp, dataSchemeId, uuid, attachment, projectName, upLoadTableNames);
            } else {
                diffState = upLoadDataByMission(diffFileName, serverIp, attachment, projectName, upLoadTableNames, missionId);
            }
        } else {
            diffState = true;
            if (message != null) message.onReceiveMessage(100, "没有需要上传的数据增量,开始上传附件增量", null);
        }
        // Attachments are uploaded only when the data upload returned true or there was no data
        // increment. A failed data upload leaves the attachment packages on disk for the next run.
        if (diffState != false) {
            if (message != null) message.onReceiveMessage(0, "正在上传附件包", null);
            upLoadAttachments(diffFileName_adj, attachment);
        }
    }

    /**
     * 解包大附件包再打包
     */
    private void editErrorAdjunct(String bigAdjson){
        // Finds attachment packages of at least 10 MB (length/1024 ≥ 10240 KB) and splits each
        // into packages of about 2 MB. The package is unzipped into editErrorFile, and its files
        // are copied one at a time into editErrorFile2; whenever the copied total reaches 2048 KB,
        // that folder's contents are zipped as <prefix>_<fileCount>_<uuid>.zip and the folder is
        // cleared. Both scratch folders are deleted before the scan and after each package.
        File zipDirFile = new File(MapzoneConfig.getInstance().getMZRootPath() + "/editErrorFile");
        File zipDirFileNew = new File(MapzoneConfig.getInstance().getMZRootPath() + "/editErrorFile2");
        if (zipDirFile.exists()){
            DataServiceUtils.delFile(zipDirFile.getAbsolutePath());
        }
        if (zipDirFileNew.exists()){
            DataServiceUtils.delFile(zipDirFileNew.getAbsolutePath());
        }

        File adjFile = new File(bigAdjson);
        if (!adjFile.exists()){
            return;
        }
        File[] lsits = adjFile.listFiles();
        if (lsits == null || lsits.length == 0){
            return;
        }

        for (File file:lsits){
            if (file.length()/1024 >= 1024*10){
                // The prefix is the text before the first '_' of the old name. Keeping the pattern
                // <prefix>_<count>_... lets upLoadAttachments read the file count at split index
                // 1.
                String cf = file.getName().split("_")[0];
                sendMsg(50, "检测到附件包\n"+file.getName()+"过大，开始对附件包\n"+file.getName()+"重新分包");
                if (!zipDirFile.exists()){
                    zipDirFile.mkdirs();
                }
                if (!zipDirFileNew.exists()){
                    zipDirFileNew.mkdirs();
                }
                try {
                    List<String> pathList = DataServiceUtils.upZipFileReFilePath(file,zipDirFile.getAbsolutePath());
                    List<String> canliu = new ArrayList<>();
                    long len = 0;
                    for (String path:pathList){
                        // Each unzipped path is mapped to the same place under editErrorFile2 by
                        // swapping the folder name in the path string.
                        String newPath = path.replace("editErrorFile","editErrorFile2");
                        File newFile = new File(newPath);
                        DataServiceUtils.copyfile(new File(path),newFile,true);
                        len += (newFile.length()/1024);
                        canliu.add(newPath);
                        //2M（单位KB）
                        long G2 = 1024*2;
                        // Sizes are summed in whole kilobytes per file. For example, files of 1500
                        // KB and 700 KB reach 2200 KB on the second file, so both go into one
                        // package named <prefix>_2_<uuid>.zip.
                        if (len >= G2){
                            String Uuid = UUID.randomUUID().toString();
                            File newAdjZipFile = new File(bigAdjson +"/"+cf+"_"+canliu.size()+"_"+Uuid+".zip");
                            DataServiceUtils.zipFileList(zipDirFileNew.listFiles(),newAdjZipFile,"");
                            canliu.clear();
                            DataServiceUtils.delFile(zipDirFileNew.getAbsolutePath());
                            len = 0;
                        }
                    }
                    // Files left over after the last full batch form one smaller package.
                    if (canliu.size()>0){
                        String Uuid = UUID.randomUUID().toString();
                        File newAdjZipFile = new File(bigAdjson +"/"+cf+"_"+canliu.size()+"_"+Uuid+".zip");
                        DataServiceUtils.zipFileList(zipDirFileNew.listFiles(),newAdjZipFile,"");
                        canliu.clear();
                    }
                    // The original large package is deleted only if unzipping and repacking
                    // finished without an IOException. Otherwise it stays and is split again on
                    // the next run.
                    DataServiceUtils.delFile(file.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                DataServiceUtils.delFile(zipDirFile.getAbsolutePath());
                DataServiceUtils.delFile(zipDirFileNew.getAbsolutePath());
            }
        }
    }

    /**
     * 复制附件到指定目录并打包
     *
     * @param jmbxhList      ：将要复制的附件路径列表
     * @param fn_jmbxh_path  ：本次附件路径记录文件
     * @param diffFileName_adj ：附件包输出目录
     * @param fileName       ：附件包名前缀
     */
    private void createIncrementAdjunct(List<String> jmbxhList, String fn_jmbxh_path, String diffFileName_adj, String fileName, String zdbFilePath, String projectName) {
        // Copies each listed attachment from the project folder into a staging 附件 folder beside
        // the increment file, and zips a package whenever about 2 MB (2048 KB) has been staged.
        // Packages are named <prefix>_<count>_<uuid>.zip, where the prefix is fileName with every
        // '_' turned into '!', so "my_proj" gives "my!proj_5_<uuid>.zip" and split("_")[1] is
        // still "5". After each package its paths are appended to the .txt list.
        List<String> fjPathList = new ArrayList<>();
        // projectName is a file path here. Attachments are read relative to the folder that holds
        // it, for example "<project folder>/附件/roads/a.jpg".
        String floderPath = new File(projectName).getParent();
        File zdbParentFile = new File(new File(zdbFilePath).getParent());
        File zipFile = new File(diffFileName_adj);
        if (!zipFile.exists()) {
            zipFile.mkdirs();
        }

        long len = 0;
        for (int jmbxhCount = 0; jmbxhCount < jmbxhList.size(); jmbxhCount++) {
            String jmbxhFhPath = jmbxhList.get(jmbxhCount);
            File openidFile = new File(floderPath + "/" + jmbxhFhPath);
            File tmpFile = new File(zdbParentFile.getAbsolutePath() + "/" + jmbxhFhPath);
            // A listed file that no longer exists is skipped. It adds no size and no count and is
            // not written to the .txt list.
            if (openidFile.exists()) {
                DataServiceUtils.copyfile(openidFile, tmpFile, true);
                len += (tmpFile.length()/1024);
                fjPathList.add(jmbxhFhPath);
            }
            //2M（单位KB）
            long G2 = 1024*2;
            if (len >= G2){
                String Uuid = UUID.randomUUID().toString();
                // The count in the name is fjPathList.size(), the number of files in this batch.
                // upLoadAttachments adds these counts to get its total and its progress.
                File newAdjZipFile = new File(diffFileName_adj +"/"+fileName.replace("_","!")+"_"+fjPathList.size()+"_"+Uuid+".zip");
                DataServiceUtils.zipFileList(new File(zdbParentFile.getAbsolutePath() + "/附件/").listFiles(),newAdjZipFile,"");
                // Clears the staging folder so the next batch zips only the files copied after
                // this point.
                DataServiceUtils.delFile(zdbParentFile.getAbsolutePath() + "/附件/");
                write本次附件路径(fjPathList,fn_jmbxh_path,true);
                fjPathList.clear();
                len = 0;
            }
        }
        // The last, smaller batch is zipped with DataServiceUtils.Zip on the staging folder
        // instead of zipFileList, then the folder is cleared and the paths are appended in the
        // same way.
        if (fjPathList.size()>0){
            String Uuid = UUID.randomUUID().toString();
            File newAdjZipFile = new File(diffFileName_adj +"/"+fileName.replace("_","!")+"_"+fjPathList.size()+"_"+Uuid+".zip");
            DataServiceUtils.Zip(zdbParentFile.getAbsolutePath()+"/附件/", newAdjZipFile.getAbsolutePath());
            DataServiceUtils.delFile(zdbParentFile.getAbsolutePath() + "/附件/");
            write本次附件路径(fjPathList,fn_jmbxh_path,true);
            fjPathList.clear();
        }
    }

    /**
     * Mission upload: computes a CRC32 of the package, posts it with the file to /v1/upload.do,
     * and polls the returned workerID every 3 seconds. On Y it empties the _M tables and returns
     * true. On N it trims them from the server's error detail and returns false. Every other
     * failure reports and returns false.
     */
    private boolean upLoadDataByMission(String bagName, String serverIp, AttachmentBean attachment, String projectName, String[] upLoadTableNames, String missionid) {
        // CRC32 over the whole zip in 1 KB chunks, sent as a decimal string. If the file cannot be
        // read the value stays 0 and the upload still goes ahead.
        long crcValue = 0;
        try {
            InputStream inputStream = new BufferedInputStream(new FileInputStream(bagName));
            CRC32 crc32 = new CRC32();
            int cnt;
            byte[] b = new byte[1024];
            while ((cnt = inputStream.read(b)) != -1) {
                crc32.update(b, 0, cnt);
            }
            inputStream.close();
            crcValue = crc32.getValue();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        MediaType mediaType = MediaType.parse("multipart/form-data");
        RequestBody fileBody = RequestBody.create(mediaType, new File(bagName));
        // project_id carries the mission id given by the caller, not a project id from a download.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", LoginSet.userLogin.getLoginInfo().getToken())
                .addFormDataPart("user_id", LoginSet.userLogin.getLoginInfo().getUserID())
                .addFormDataPart("project_id", missionid)
                .addFormDataPart("crc", crcValue + "")
                .addFormDataPart("file", "file", fileBody)
                .build();
        String url = "http://" + serverIp + "/v1/upload.do";
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        String jsonStr = "";
        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response == null || response.code() != 200) {
                response.close();
                sendMsg(0, ("上传数据失败 code：" + response.code() + " \n地址：" + url));
                return false;
            }
            jsonStr = response.body().string();
            JSONObject jsonObject = new JSONObject(jsonStr);
            String code = jsonObject.getString("code");
            // Same code rule as the download requests: "100" passes, "106" leads to one re-login
            // and one repeat of the upload, anything else fails with its code and message.
            if (!"100".equals(code)) {
                if (code.equals("106")) {
                    LoginInfo loginInfo = LoginSet.userLogin.getLoginInfo();
                    boolean result = LoginSet.userLogin.getPublicKeyNotOpenThread(loginInfo.getUser(), loginInfo.getPwd(), loginResultListener);
                    if (!result) {
                        sendMsg(0, loginErrorLog);
                        return false;
                    }
                    Response r2 = okHttpClient.newCall(request).execute();
                    if (r2 == null || r2.code() != 200) {
                        r2.close();
                        sendMsg(0, ("上传数据失败 code：" + r2.code() + " \n地址：" + url));
                        return false;
                    }
                    jsonStr = r2.body().string();
                    jsonObject = new JSONObject(jsonStr);
                    code = jsonObject.getString("code");
                    if (!"100".equals(code)) {
                        String temp = "上传数据失败 json返回code：" + code;
                        if (jsonObject.has("message")) {
                            temp += ("  \nmessage：" + jsonObject.getString("message"));
                        }
                        sendMsg(0, (temp + " \n地址：" + url));
                        return false;
                    }
                } else {
                    String temp = "上传数据失败 json返回code：" + code;
                    if (jsonObject.has("message")) {
                        temp += ("  \nmessage：" + jsonObject.getString("message"));
                    }
                    sendMsg(0, (temp + " \n地址：" + url));
                    return false;
                }
            }

            jsonObject = jsonObject.getJSONObject("data");
            String workId = jsonObject.getString("workerID");
            sendMsg(70, "数据增量已上传服务器，等待服务器处理上传结果  \nworkId:" + workId);
            // Each pass sends a count-70 "等待中" message, so a long server job produces a steady
            // stream of these messages.
            while (true) {
                sendMsg(70, "等待中");

                MZLog.MZStabilityLog("等待服务器处理上传结果");
                int state = getUpLoadStateByMission(serverIp, workId);
                // Success clears every uploaded table's _M change log, so the next increment
                // starts from later edits only.
                if (state == ExDataServiceDefine.STATE_SUC) {
                    // 上传成功
                    clearTableM(upLoadTableNames);
                    if (message != null) message.onReceiveMessage(100, "增量数据上传成功", null);
                    MZLog.MZStabilityLog("数据上传成功 包名" + projectName);
                    return true;
                } else if (state == ExDataServiceDefine.STATE_ERROR) {
                    // 上传失败
                    if (stateJson == null) {
                        setUpErrorItem(null, upLoadTableNames);
                    } else {
                        // The server puts the detail under data.detailMessage as a JSON string.
                        // partialSubmission is read from it only when that string is non-empty.
                        // Example detail: {"partialSubmission":true,"errorItems":[...]}.
                        Boolean aBoolean = !TextUtils.isEmpty(stateJson.getJSONObject("data").getString("detailMessage"))
                                && new JSONObject(stateJson.getJSONObject("data").getString("detailMessage")).getBoolean("partialSubmission");
                        // Partial submission keeps only the rows that failed, through errorItem
                        // and setUpErrorItem. A full failure resets RecordState to 0 and keeps all
                        // rows for the next attempt.
                        if (aBoolean) {
                            if (TextUtils.isEmpty(stateJson.getJSONObject("data").getString("detailMessage"))) {
                                setUpErrorItem(null, upLoadTableNames);
                            } else {
                                setUpErrorItem(errorItem(stateJson.getJSONObject("data").getString("detailMessage")), upLoadTableNames);
                            }

                            MZLog.MZStabilityLog(stateJson.toString());
                        } else {
                            setUpErrorItem(null, upLoadTableNames);
                        }
                        StringBuilder tache = new StringBuilder();
                        if (stateJson.has("detailMessage")) {
                            tache.append("detailMessage：").append(stateJson.getString("detailMessage"));
                        }
                        if (stateJson.has("message")) {
                            tache.append("  message：").append(stateJson.getString("message"));
                        }
                        // The failure message shows the whole poll body, not the detail and
                        // message gathered above it.
                        sendMsg(0, ("上传失败  workId：" + workId + " \n服务器返回错误：" + stateJson));
                    }
                    return false;
                }
                Thread.sleep(3000);
            }
        } catch (IOException e) {
            e.printStackTrace();
            sendMsg(0, ("上传数据失败：" + e.toString() + " \n地址：" + url));
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            sendMsg(0, ("上传数据失败 解析json错误：" + e.toString() + " \njson:" + jsonStr));
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Upload to the dataSyncService endpoint keyed by dataSchemeId and uuid. The version JSON goes
     * in the URL query and the zip in a multipart body, after which the getState endpoint is
     * polled every 3 seconds. The outcome rules match the mission upload: Y clears the _M tables,
     * N trims them from detailMessage, and both return their result.
     */
    private boolean upLoadData(String bagName, String serverIp, String dataSchemeId, String uuid, AttachmentBean attachment, String projectName, String[] upLoadTableNames) {
        String url = "http://" + serverIp + "/dataSyncService/projectdata/upload/" + dataSchemeId + "/" + uuid;

        JSONObject params = new JSONObject();
        try {
            params.put("version", requestDataVersion);
        } catch (JSONException e1) {
            sendMsg(0, ("上传数据json错误：" + e1.toString()));
            e1.printStackTrace();
            return false;
        }
        String paramData = params.toString();
        try {
            // The query value is URL-encoded, so {"version":0} is sent as
            // msg_body=%7B%22version%22%3A0%7D.
            url = url + "?msg_body=" + URLEncoder.encode(paramData, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        MediaType mediaType = MediaType.parse("application/x-zip-compressed");
        RequestBody fileBody = RequestBody.create(mediaType, new File(bagName));
        // No setType call, so OkHttp uses its default multipart/mixed type. The file part uses the
        // uuid as its file name.
        RequestBody requestBody = new MultipartBody.Builder()
                .addFormDataPart("file", uuid, fileBody)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        InputStream inputStream = null;


        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response == null || response.code() != 200) {
                response.close();
                sendMsg(0, ("上传数据失败 code：" + response.code() + " \n地址：" + url + " \nuuid:" + uuid));
                return false;
            }
            inputStream = response.body().byteStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder resultData = new StringBuilder();
            String str;
            while ((str = br.readLine()) != null) {
                resultData.append(str);
            }
            br.close();
            inputStream.close();

            JSONObject jsonObject = new JSONObject(resultData.toString());
            String code = jsonObject.getString("retCode");
            MZLog.MZStabilityLog("数据已上传服务器");
            // retCode "100" means the package was accepted. Only then does polling begin, and
            // other codes return false right away.
            if ("100".equals(code)) {
                sendMsg(70, "数据增量已上传服务器，等待服务器处理上传结果");
                while (true) {
                    sendMsg(70, "等待中");

                    MZLog.MZStabilityLog("等待服务器处理上传结果");
                    int state = getUpLoadState(serverIp, dataSchemeId, uuid);
                    if (state == ExDataServiceDefine.STATE_SUC) {
                        // 上传成功
                        clearTableM(upLoadTableNames);
                        if (message != null) message.onReceiveMessage(100, "增量数据上传成功", null);
                        MZLog.MZStabilityLog("数据上传成功 包名" + projectName);
                        return true;
                    } else if (state == ExDataServiceDefine.STATE_ERROR) {
                        // 上传失败
                        if (stateJson == null) {
                            setUpErrorItem(null, upLoadTableNames);
                        } else {
                            // Unlike the mission endpoint, detailMessage sits at the top level of
                            // the poll body and is parsed as JSON at once to read
                            // partialSubmission.
                            JSONObject jsonObject1 = new JSONObject(stateJson.getString("detailMessage"));
                            Boolean aBoolean = jsonObject1.getBoolean("partialSubmission");
                            if (aBoolean) {
                                if (TextUtils.isEmpty(stateJson.getString("detailMessage"))) {
                                    setUpErrorItem(null, upLoadTableNames);
                                } else {
                                    setUpErrorItem(errorItem(stateJson.getString("detailMessage")), upLoadTableNames);
                                }

                                MZLog.MZStabilityLog(stateJson.toString());
                            } else {
                                setUpErrorItem(null, upLoadTableNames);
                            }
                            StringBuilder tache = new StringBuilder();
                            if(stateJson.has("detailMessage")) {
                                tache.append("detailMessage：").append(stateJson.getString("detailMessage"));
                            }
                            if (stateJson.has("message")) {
                                tache.append("  message：").append(stateJson.getString("message"));
                            }
                            // This endpoint's failure message is built from the gathered
                            // detailMessage and message text plus the uuid.
                            sendMsg(0, ("上传失败 服务器返回错误：" + tache.toString() + " \nuuid:" + uuid));
                        }
                        return false;
                    }
                    Thread.sleep(3000);
                }
            } else {
                String temp = "上传数据失败 json返回code：" + code;
                if (jsonObject.has("message")) {
                    temp += ("  message：" + jsonObject.getString("message"));
                }
                sendMsg(0, (temp));
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            sendMsg(0, ("上传数据失败：" + e.toString()) + " 地址：" + url);
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            sendMsg(0, ("上传数据失败：" + e.toString()));
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 创建同步日志文件
     *
     * @param string ：文件内容
     */
    private void createErrorLogFile(String string) {
        // Appends the text to a file in the configured log folder named "dataService_" plus a
        // yyMMddHHmmss timestamp, using the platform default charset. Calls in the same second
        // reuse the same file.
        File errorFile = new File(MapzoneConfig.getInstance().getMZLogPath());
        if (!errorFile.exists()) {
            errorFile.mkdirs();
        }
        Date nowDate = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddHHmmss");
        String dateStr = simpleDateFormat.format(nowDate);

        File txtFile = new File(errorFile.getAbsolutePath() + "/dataService_" + dateStr);
        try {
            if (!txtFile.exists()) {
                txtFile.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(txtFile, true);

            fileOutputStream.write(string.getBytes());
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 在增量文件中创建数据注册表
     *
     * @param zdbFilePath ：增量文件路径
     * @param diffTableNames ：需要注册的表名
     */
    private void createDataRegTable(String zdbFilePath, List<String> diffTableNames) {
        // Adds an FL_SYS_DATAREG table to the increment database and inserts one row per changed
        // table, with S_TABLEID and S_TABLENAME both set to the table name. The other columns stay
        // null.
        ExSqliteDatabaseHelper exSqliteDatabaseHelper = new ExSqliteDatabaseHelper(zdbFilePath);
        String sql="CREATE TABLE [FL_SYS_DATAREG]"+
                "(OBJECTID INT64,"+
                "I_GROUPNAME VARCHAR(50),"+
                "I_VERSION INT64,"+
                "S_TABLEID VARCHAR(50),"+
                "S_TABLENAME VARCHAR(50),"+
                "S_SERVICEID VARCHAR(50),"+
                "S_CONNECTIONID VARCHAR(50),"+
                "S_TABLEALIASNAME VARCHAR(50));";
        exSqliteDatabaseHelper.exeSql(sql);
        for (String tablename:diffTableNames){
            // Names go through quoteSqlLiteral, so a name with an apostrophe becomes a valid
            // quoted literal.
            exSqliteDatabaseHelper.exeSql("INSERT INTO [FL_SYS_DATAREG] (S_TABLEID,S_TABLENAME) VALUES ("+quoteSqlLiteral(tablename)+","+quoteSqlLiteral(tablename)+")");
        }
        exSqliteDatabaseHelper.close();
    }

    /**
     * 获取数据库可上传的表名
     *
     * @return ：String[] 本次可上传的表
     */
    private String[] getUpLoadTableNames() {
        // Reads the first column of every row of the geometry metadata table through the metadata
        // provider and returns the values as an array. An empty table gives an empty array.
        IDataProvider iDataProvider = DataManager.getInstance().getMetaDataProvider();
        final List<String> diffTableNames = new ArrayList<>();
        iDataProvider.rawQuery(new ICursorParse() {
            // The provider delivers either an Android Cursor or a native cursor. Only the native
            // callback collects names, so results given as an Android Cursor add nothing.
            @Override
            public void parseCursor(Cursor cursor) {}

            @Override
            public void parseNativeCursor(UniNativeDBCursor cursor) {
                if (cursor.isClosed()) {
                    return;
                }
                // Collects into the final list declared outside, because the anonymous class can
                // only capture effectively final locals.
                while (cursor.moveToNext()) {
                    String tempValue = cursor.getValue(0);
                    diffTableNames.add(tempValue);
                }
            }
        }, "select " + ExDataServiceDefine.SysGeomTb_TableName + " from " + ExDataServiceDefine.SysGeomTbName);
        String[] result = new String[diffTableNames.size()];
        for (int i = 0;i< diffTableNames.size();i++){
            result[i] = diffTableNames.get(i);
        }
        return result;
    }

    /**
     * 根据源文件目录返回已有增量包的最大Num
     *
     * @param dirName ：文件目录
     * @return ： 已有增量包最大Num，没有时为-1
     */
    private int getMaxUploadZipNum(String dirName) {
        // Returns the highest number among this project's upload zips, or -1 if none match. For
        // example, with the head H and a width of 4, the files H0003.zip and H0012.zip give 12.
        // Names that fail the pattern are ignored, and createDiff creates the folder first so the
        // listing has a folder to read.
        File zfFile_up = new File(DIR_UPZIP_DATA + "/" + dirName + "/");
        File[] fils_zip_up = zfFile_up.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".zip");
            }
        });
        int maxZipNum_up = -1;
        Pattern p_up = Pattern.compile(getUploadFileNameFmt());
        for (File f : fils_zip_up) {
            String fName = f.getName();
            if (p_up.matcher(fName).matches()) {
                // The number is the text between the head and the first '.', so the pattern check
                // above must pass first or parseInt could get non-digits.
                String numStr = fName.substring((ExDataServiceDefine.UploadFileHead.length()), fName.indexOf("."));
                maxZipNum_up = (Integer.parseInt(numStr) > maxZipNum_up) ? Integer.parseInt(numStr) : maxZipNum_up;
            }
        }
        return maxZipNum_up;
    }

    /**
     * Builds the regex ^\b<head>\d{N}\b.zip$, where N is UploadFileDigitNum. The head is inserted
     * as regex text without quoting.
     */
    private String getUploadFileNameFmt() {
        String str_num = "{" + ExDataServiceDefine.UploadFileDigitNum + "}";
        return "^\\b" + ExDataServiceDefine.UploadFileHead + "\\d" + str_num + "\\b.zip$";
    }

    /**
     * 通过文件路径获取表名列表
     *
     * @param path ：文件路径
     * @return ：表名列表
     */
    private List<String> getIncreTableNames(String path) {
        // Returns the base names of tables in the increment file that end in _A, _U or _D in any
        // case, without duplicates and in first-seen order. For example, ROAD_A, ROAD_D and PIPE_U
        // give [ROAD, PIPE]. Names shorter than two characters and other tables are skipped.
        ExSqliteDatabaseHelper exSqliteDatabaseHelper = new ExSqliteDatabaseHelper(path);
        List<String> retTableList = new ArrayList<>();
        Boolean isExsit = false;
        for (String name : exSqliteDatabaseHelper.GetTableNames()) {
            if (name.length() < 2) {
                continue;
            }
            String last2char = name.substring(name.length() - 2);
            if (last2char.toUpperCase().equals("_A") || last2char.toUpperCase().equals("_U") || last2char.toUpperCase().equals("_D")) {
                name = name.substring(0, name.length() - 2);
                isExsit = false;
                for (String retname : retTableList) {
                    if (retname.equals(name)) {
                        isExsit = true;
                        break;
                    }
                }
                if (!isExsit) {
                    retTableList.add(name);
                }
            }
        }
        exSqliteDatabaseHelper.close();
        return retTableList;
    }

    /**
     *
     * @param serverIp ：服务器地址
     * @param dataSchemeId ：工程id
     * @param uuid ：uuid
     * @return ：int 状态值 ExDataServiceDefine.STATE_WAIT 等待，ExDataServiceDefine.STATE_ERROR 错误（服务器内部错误、网络频繁中断） ExDataServiceDefine.STATE_SUC 成功
     */
    private int getRequestState(String serverIp, String dataSchemeId, String uuid) {//等待数据生成
        // Polls the dataSyncService job: the top-level "state" C means wait, N means error
        // (reported here), Y means done, and any other value also counts as wait. A non-200 status
        // fails at once. An IOException retries by recursion while requestErrorCount is below 3,
        // and the caller's loop resets the counter after each poll.
        String url = "http://" + serverIp + "/dataSyncService/projectdata/getState/" + dataSchemeId + "/" + uuid;

        RequestBody requestBody = new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        StringBuilder result = new StringBuilder();
        String readLine;
        InputStream inputStream = null;

        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response == null || response.code() != 200) {
                response.close();
                sendMsg(0, ("获取任务状态 code：" + response.code() + " \n地址：" + url+" \nuuid："+uuid));
                return ExDataServiceDefine.STATE_ERROR;
            } else {
                inputStream = response.body().byteStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                while ((readLine = br.readLine()) != null) {
                    result.append(readLine);
                }
                br.close();
                inputStream.close();

                JSONObject jsonObject = new JSONObject(result.toString());
                String state = jsonObject.getString("state");
                if (state.toUpperCase().equals("C")) {
                    return ExDataServiceDefine.STATE_WAIT;
                } else if (state.toUpperCase().equals("N")) {
                    sendMsg(0, "获取任务失败： " + jsonObject.toString() + " \n地址：" + url + " \nuuid：" + uuid);
                    return ExDataServiceDefine.STATE_ERROR;
                } else if (state.toUpperCase().equals("Y")) {
                    return ExDataServiceDefine.STATE_SUC;
                }
            }
        } catch (IOException e) {
            if (requestErrorCount < REQUEST_ERROR_MAX) {
                requestErrorCount++;
                return getRequestState(serverIp, dataSchemeId, uuid);
            } else {
                e.printStackTrace();
                sendMsg(0, ("获取任务状态 " + e.toString() + " \n地址：" + url+" \nuuid："+uuid));
                return ExDataServiceDefine.STATE_ERROR;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sendMsg(0, ("获取任务状态返回json错误 " + e.toString() + " \njson:" + result+" \n地址：" + url+" \nuuid："+uuid));
            return ExDataServiceDefine.STATE_ERROR;
        }
        return ExDataServiceDefine.STATE_WAIT;
    }

    /**
     * Polls a /v1 job by worker id. The response code must be "100", and "106" gets one re-login
     * and one repeat. data.state C means wait, N error, Y done, and any other value also counts as
     * wait. While waiting or on completion, a changed data.percent is reported as a count-50
     * message. IO errors retry by recursion while requestErrorCount is below 3.
     */
    private int getRequestStateByMission(String serverIp, String workId, String projectId) {//等待数据生成
        String url = "http://" + serverIp + "/v1/get_progress.do";
        RequestBody requestBody = new FormBody.Builder()
                .add("token", LoginSet.userLogin.getLoginInfo().getToken())
                .add("user_id", LoginSet.userLogin.getLoginInfo().getUserID())
                .add("worker_id", workId)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Connection", "close")
                .build();
        StringBuilder result = new StringBuilder();
        String readLine;
        InputStream inputStream = null;

        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response == null || response.code() != 200) {
                response.close();
                sendMsg(0, ("生成工程失败 code：" + response.code() + " \n地址：" + url+"\nprojectID:"+projectId+" \nworkerID:"+workId));
                return ExDataServiceDefine.STATE_ERROR;
            } else {
                inputStream = response.body().byteStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                while ((readLine = br.readLine()) != null) {
                    result.append(readLine);
                }
                br.close();
                inputStream.close();

                JSONObject jsonObject = new JSONObject(result.toString());
                String code = jsonObject.getString("code");
                if (!"100".equals(code)) {
                    if (code.equals("106")) {
                        LoginInfo loginInfo = LoginSet.userLogin.getLoginInfo();
                        boolean state = LoginSet.userLogin.getPublicKeyNotOpenThread(loginInfo.getUser(), loginInfo.getPwd(), loginResultListener);
                        if (!state) {
                            sendMsg(0, loginErrorLog);
                            return ExDataServiceDefine.STATE_ERROR;
                        }
                        response = okHttpClient.newCall(request).execute();
                        if (response == null || response.code() != 200) {
                            response.close();
                            sendMsg(0, ("生成工程失败 code：" + response.code() + " \n地址：" + url+"\nprojectID:"+projectId+" \nworkerID:"+workId));
                            return ExDataServiceDefine.STATE_ERROR;
                        }
                        jsonObject = new JSONObject(response.body().string());
                        code = jsonObject.getString("code");
                        if (!"100".equals(code)) {
                            sendMsg(0, "服务器：生成工程失败 code=" + code + " \nmessage=" +jsonObject.getString("message") + " \n地址=" + url+"\nprojectID:"+projectId+" \nworkerID:"+workId);
                            return ExDataServiceDefine.STATE_ERROR;
                        }
                    } else {
                        sendMsg(0, "服务器：生成工程失败 code=" + code + " \nmessage=" +jsonObject.getString("message") + " \n地址=" + url+"\nprojectID:"+projectId+" \nworkerID:"+workId);
                        return ExDataServiceDefine.STATE_ERROR;
                    }
                }

                JSONObject dataObject = jsonObject.getJSONObject("data");
                String state = dataObject.getString("state");
                if (state.toUpperCase().equals("C")) {
                    try {
                        // The local message string here is the response's message text and shadows
                        // the listener field inside this block. sendMsg still uses the field. Any
                        // error while reading the percent is swallowed because progress text is
                        // optional.
                        if (dataObject.has("percent")) {
                            String message = jsonObject.getString("message");
                            String newPercent = dataObject.getString("percent");
                            // Only a change is reported: if polls return "40", "40", "55", the
                            // messages show 40 and then 55.
                            if (!newPercent.equals(oldPercent)) {
                                oldPercent = newPercent;
                                sendMsg(50, "生成数据中进度：" + newPercent + "%," +message);
                            }
                        }
                    } catch (Exception e) {

                    }
                    return ExDataServiceDefine.STATE_WAIT;
                } else if (state.toUpperCase().equals("N")) {
                    sendMsg(0, "服务器 生成工程失败： " + jsonObject.toString() + " \n地址=" + url+"\nprojectID:"+projectId+" \nworkerID:"+workId);
                    return ExDataServiceDefine.STATE_ERROR;
                } else if (state.toUpperCase().equals("Y")) {
                    try {
                        if (dataObject.has("percent")) {
                            String message = jsonObject.getString("message");
                            String newPercent = dataObject.getString("percent");
                            if (!newPercent.equals(oldPercent)) {
                                oldPercent = newPercent;
                                sendMsg(50, "生成数据中进度：" + newPercent + "%," +message);
                            }
                        }
                    } catch (Exception e) {

                    }
                    return ExDataServiceDefine.STATE_SUC;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (requestErrorCount < REQUEST_ERROR_MAX) {
                requestErrorCount++;
                return getRequestStateByMission(serverIp, workId, projectId);
            } else {
                sendMsg(0, ("生成工程失败 " + e.toString() + " \n地址：" + url+"\nprojectID:"+projectId+" \nworkerID:"+workId));
                return ExDataServiceDefine.STATE_ERROR;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sendMsg(0, ("生成工程失败返回json错误 " + e.toString() + " \njson:" + result.toString()+"\nprojectID:"+projectId+" \nworkerID:"+workId));
            return ExDataServiceDefine.STATE_ERROR;
        }
        return ExDataServiceDefine.STATE_WAIT;
    }

    /**
     *
     * @param serverIp ：服务器地址
     * @param workId ：任务Id
     * @return ：int 状态值 ExDataServiceDefine.STATE_WAIT 等待，ExDataServiceDefine.STATE_ERROR 错误（服务器内部错误、网络频繁中断） ExDataServiceDefine.STATE_SUC 成功
     */
    private int getUpLoadStateByMission(String serverIp, String workId) {
        // Polls an upload job by worker id and keeps the whole body in stateJson when the state is
        // N or Y, so the caller can read data.detailMessage. Code "106" gets one re-login and
        // repeat. Unlike the request polls, an IOException here is not retried and ends as
        // STATE_ERROR.
        stateJson = null;
        String url = "http://" + serverIp + "/v1/get_progress.do";
        RequestBody requestBody = new FormBody.Builder()
                .add("token", LoginSet.userLogin.getLoginInfo().getToken())
                .add("user_id", LoginSet.userLogin.getLoginInfo().getUserID())
                .add("worker_id", workId)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        JSONObject jsonObject = null;
        String jsonStr = "";

        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response == null || response.code() != 200) {
                response.close();
                sendMsg(0, ("获取任务状态 code：" + response.code() + " \n地址：" + url+"  \nworkId："+workId));
                return ExDataServiceDefine.STATE_ERROR;
            } else {
                jsonStr = response.body().string();
                jsonObject = new JSONObject(jsonStr);
                String code = jsonObject.getString("code");
                if (!"100".equals(code)) {
                    if (code.equals("106")) {
                        LoginInfo loginInfo = LoginSet.userLogin.getLoginInfo();
                        boolean state = LoginSet.userLogin.getPublicKeyNotOpenThread(loginInfo.getUser(), loginInfo.getPwd(), loginResultListener);
                        if (state) {
                            response = okHttpClient.newCall(request).execute();
                            if (response == null || response.code() != 200) {
                                response.close();
                                sendMsg(0, ("获取任务状态 code：" + response.code() + " \n地址：" + url+"  \nworkId："+workId));
                                return ExDataServiceDefine.STATE_ERROR;
                            } else {
                                jsonStr = response.body().string();
                                jsonObject = new JSONObject(jsonStr);
                                code = jsonObject.getString("code");
                                if (!"100".equals(code)) {
                                    String str = "服务器：上传数据失败  \nworkId：" + workId + " \njson返回code：" + jsonObject.getString("code");
                                    if (jsonObject.has("message")) {
                                        str += ("  message：" + jsonObject.getString("message"));
                                    }
                                    sendMsg(0, str);
                                    return ExDataServiceDefine.STATE_ERROR;
                                }
                            }
                        } else {
                            sendMsg(0, loginErrorLog);
                            return ExDataServiceDefine.STATE_ERROR;
                        }
                    } else {
                        String str = "服务器：上传数据失败   \nworkId：" + workId + "  \njson返回code：" + jsonObject.getString("code");
                        if (jsonObject.has("message")) {
                            str += ("  message：" + jsonObject.getString("message"));
                        }
                        sendMsg(0, str);
                        return ExDataServiceDefine.STATE_ERROR;
                    }
                }
                jsonObject = jsonObject.getJSONObject("data");
                String state = jsonObject.getString("state");
                if (state.toUpperCase().equals("C")) {
                    return ExDataServiceDefine.STATE_WAIT;
                } else if (state.toUpperCase().equals("N")) {
                    stateJson = new JSONObject(jsonStr);
                    return ExDataServiceDefine.STATE_ERROR;
                } else if (state.toUpperCase().equals("Y")) {
                    stateJson = new JSONObject(jsonStr);
                    return ExDataServiceDefine.STATE_SUC;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            sendMsg(0, ("获取任务状态错误 " + e.toString() + " \n地址：" + url+"  \nworkId："+workId));
            return ExDataServiceDefine.STATE_ERROR;
        } catch (JSONException e) {
            e.printStackTrace();
            sendMsg(0, ("获取任务状态返回json错误 " + e.toString() + " \njson:" + jsonStr+" \n地址：" + url+"  \nworkId："+workId));
            return ExDataServiceDefine.STATE_ERROR;
        }
        return ExDataServiceDefine.STATE_WAIT;
    }

    /**
     *
     * @param serverIp ：服务器地址
     * @param dataSchemeId ：工程id
     * @param uuid ：uuid
     * @return ：int 状态值 ExDataServiceDefine.STATE_WAIT 等待，ExDataServiceDefine.STATE_ERROR 错误（服务器内部错误、网络频繁中断） ExDataServiceDefine.STATE_SUC 成功
     */
    private int getUpLoadState(String serverIp, String dataSchemeId, String uuid) {
        // Polls a dataSyncService upload by dataSchemeId and uuid. The top-level state C means
        // wait, and N or Y also stores the body in stateJson for the caller. Network and JSON
        // errors are reported and return STATE_ERROR with no retry.
        stateJson = null;
        String url = "http://" + serverIp + "/dataSyncService/projectdata/getState/" + dataSchemeId + "/" + uuid;

        RequestBody requestBody = new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        StringBuilder result = new StringBuilder();
        String readLine;
        InputStream inputStream = null;

        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response == null || response.code() != 200) {
                response.close();
                sendMsg(0, ("获取任务状态 code：" + response.code() + " \n地址：" + url+" \nuuid:"+uuid));
                return ExDataServiceDefine.STATE_ERROR;
            } else {
                inputStream = response.body().byteStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                while ((readLine = br.readLine()) != null) {
                    result.append(readLine);
                }
                br.close();
                inputStream.close();

                JSONObject jsonObject = new JSONObject(result.toString());
                String state = jsonObject.getString("state");
                if (state.toUpperCase().equals("C")) {
                    return ExDataServiceDefine.STATE_WAIT;
                } else if (state.toUpperCase().equals("N")) {
                    stateJson = new JSONObject(result.toString());
                    return ExDataServiceDefine.STATE_ERROR;
                } else if (state.toUpperCase().equals("Y")) {
                    stateJson = new JSONObject(result.toString());
                    return ExDataServiceDefine.STATE_SUC;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            sendMsg(0, ("获取任务状态错误 " + e.toString() + " \n地址：" + url+" \nuuid:"+uuid));
            return ExDataServiceDefine.STATE_ERROR;
        } catch (JSONException e) {
            e.printStackTrace();
            sendMsg(0, ("获取任务状态返回json错误 " + e.toString() + " \n地址：" + url+" \nuuid:"+uuid+" \njson："+result.toString()));
            return ExDataServiceDefine.STATE_ERROR;
        }
        return ExDataServiceDefine.STATE_WAIT;
    }

    /**
     * 解析同步错误日志（将错误的MZGUID保存到一个表中）
     * @param errorMessage ：解析json
     * @return ：map（表名为key，同步错误列表为value）
     */
    public Map<String, List<String>> errorItem(String errorMessage) {
        // Parses a detailMessage string such as
        // {"errorItems":[{"tableName":"Road","insertrecord":[{"MZGUID":"g1"}]}]} into {road=[g1]}.
        // Insert, update and delete GUIDs are merged into one list per lower-cased table name, and
        // a table that appears twice keeps only the later entry. Malformed JSON returns null,
        // which setUpErrorItem handles by only resetting RecordState.
        try {
            Map<String, List<String>> mapList = new HashMap<>();
            JSONObject jsonObject = new JSONObject(errorMessage);
            JSONArray errorItems = jsonObject.getJSONArray("errorItems");
            for (int errorItemsCount = 0; errorItemsCount < errorItems.length(); errorItemsCount++) {
                List<String> errorTmpList = new ArrayList<>();
                JSONObject errorObjectItem = errorItems.getJSONObject(errorItemsCount);
                String tabelName = errorObjectItem.getString("tableName");
                if (errorObjectItem.has("insertrecord")) {
                    errorTmpList.addAll(getErrorMzguid(errorObjectItem.getJSONArray("insertrecord")));
                }
                if (errorObjectItem.has("updaterecord")) {
                    errorTmpList.addAll(getErrorMzguid(errorObjectItem.getJSONArray("updaterecord")));
                }
                if (errorObjectItem.has("deleterecord")) {
                    errorTmpList.addAll(getErrorMzguid(errorObjectItem.getJSONArray("deleterecord")));
                }
                mapList.put(tabelName.toLowerCase(), errorTmpList);
            }
            return mapList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取同步失败的MZGUID
     * @param mzGUIDJsonArray ：解析json
     * @return ：同步失败的MZGUID列表
     */
    private List<String> getErrorMzguid(JSONArray mzGUIDJsonArray) throws JSONException {
        // Reads MZGUID from each object in the array. An entry without it throws JSONException,
        // which errorItem catches, so the whole result becomes null.
        List<String> errorMZGUIDList = new ArrayList<>();
        for (int mzGUIDJsonArrayCount = 0; mzGUIDJsonArrayCount < mzGUIDJsonArray.length(); mzGUIDJsonArrayCount++) {
            JSONObject insertError = mzGUIDJsonArray.getJSONObject(mzGUIDJsonArrayCount);
            String errorMZGUID = insertError.getString("MZGUID");
            errorMZGUIDList.add(errorMZGUID);
        }
        return errorMZGUIDList;
    }

    /**
     * Trims the <table>_M change tables after a partial failure. For each uploaded table
     * (lower-cased), the rows whose MZGUID is not in its failed list are deleted and RecordState
     * is set to 0 on the rest, while a table with no entry in the map is emptied. For example,
     * {road=[g1,g2]} with tables ROAD and PIPE keeps g1 and g2 in road_M and empties pipe_M. A
     * null map only sets RecordState to 0 in every table and deletes nothing.
     */
    private void setUpErrorItem(Map<String, List<String>> errorItem, String[] upLoadTableNames) {
        IDataProvider iDataProvider = DataManager.getInstance().getMetaDataProvider();
        if (errorItem!=null){
            for (String tableName:upLoadTableNames){
                tableName = tableName.toLowerCase();
                if (errorItem.containsKey(tableName)){
                    String sql = "";
                    List<String> tempList = errorItem.get(tableName);
                    for (int i = 0;i<tempList.size();i++){
                        // Joins the quoted GUIDs with commas and no trailing comma, so [a, b]
                        // becomes 'a','b'.
                        if (i ==(tempList.size()-1)){
                            sql +=(quoteSqlLiteral(tempList.get(i)));
                        } else {
                            sql +=(quoteSqlLiteral(tempList.get(i))+",");
                        }
                    }
                    sql = "delete from ["+tableName+"_M] "+" where MZGUID not in (" + sql + ")";
                    iDataProvider.execSql(sql);
                    iDataProvider.execSql("UPDATE ["+tableName+"_M] SET RecordState = 0");
                } else  {
                    iDataProvider.execSql("delete from ["+tableName+"_M]");
                }
            }
        }else {
            // The null-map branch keeps the table names in their given case, while the branch
            // above lower-cases them.
            for (String tableName:upLoadTableNames){
                iDataProvider.execSql("UPDATE ["+tableName+"_M] SET RecordState = 0");
            }
        }
    }

    /**
     * Wraps a value for an SQL statement by doubling every single quote, so it's becomes 'it''s'.
     * Null becomes the bare keyword NULL.
     */
    private static String quoteSqlLiteral(String value) {
        if (value == null) {
            return "NULL";
        }
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Runs after a confirmed upload. It deletes every row of each uploaded table's _M change
     * table.
     */
    private void clearTableM(String[] upLoadTableNames) {
        IDataProvider iDataProvider = DataManager.getInstance().getMetaDataProvider();
        for (String tableName:upLoadTableNames){
            iDataProvider.execSql("delete from ["+tableName+"_M]");
        }
    }

    /**
     * 从增量数据查询工程附件信息（用于对比上次已上传附件并获取差集）
     *
     * @param zdbFilePath ：增量数据文件
     * @param projectName : 工程文件路径
     * @return ：附件列表
     */
    private List<String> selectIncrementAdjunct(String zdbFilePath, String projectName) {
        // Lists attachment paths recorded in the increment's FS_DOCUMENT_A and FS_DOCUMENT_U
        // tables as "/附件/<ADJUNCT_PATH>/<ADJUNCT_NAME>". For example, path roads/p1 and name a.jpg
        // give "/附件/roads/p1/a.jpg", which createIncrementAdjunct resolves against the project
        // folder. Either table may be missing, in which case it contributes nothing.
        List<String> selectAdjunctList = new ArrayList<>();
        ExSqliteDatabaseHelper exSqliteDatabaseHelper = new ExSqliteDatabaseHelper(zdbFilePath);
        if (exSqliteDatabaseHelper.tabbleIsExist("FS_DOCUMENT_A")) {
            Cursor cursor = exSqliteDatabaseHelper.rawQuery("SELECT * FROM FS_DOCUMENT_A");
            StringBuilder builder = new StringBuilder();
            String ADJUNCT_PATH = "";
            String ADJUNCT_NAME = "";
            // In the _A table the column names are matched without regard to case. The _U loop
            // below looks them up by their exact upper-case spelling.
            String[] columnNames = cursor.getColumnNames();
            for (String columnName : columnNames) {
                if (columnName.toUpperCase().equals("ADJUNCT_PATH")) {
                    ADJUNCT_PATH = columnName;
                }
                if (columnName.toUpperCase().equals("ADJUNCT_NAME")) {
                    ADJUNCT_NAME = columnName;
                }
            }
            while (cursor.moveToNext()) {
                builder.delete(0, builder.length());
                String path = cursor.getString(cursor.getColumnIndex(ADJUNCT_PATH));
                String name = cursor.getString(cursor.getColumnIndex(ADJUNCT_NAME));
                builder.append("/附件/").append(path).append("/").append(name);
                selectAdjunctList.add(new File(builder.toString()).getAbsolutePath());
            }
            cursor.close();
        }
        if (exSqliteDatabaseHelper.tabbleIsExist("FS_DOCUMENT_U")) {
            Cursor cursor = exSqliteDatabaseHelper.rawQuery("SELECT * FROM FS_DOCUMENT_U");
            StringBuilder builder = new StringBuilder();
            while (cursor.moveToNext()) {
                builder.delete(0, builder.length());
                String oldPath = cursor.getString(cursor.getColumnIndex("ADJUNCT_PATH"));
                String name = cursor.getString(cursor.getColumnIndex("ADJUNCT_NAME"));
                builder.append("/附件/").append(oldPath).append("/").append(name);
                selectAdjunctList.add(new File(builder.toString()).getAbsolutePath());
            }
            cursor.close();
        }
        exSqliteDatabaseHelper.close();
        return selectAdjunctList;
    }

    /**
     * 上传附件包
     *
     * @param filePath ：文件夹内保存了附件包
     * @param attachment ： AttachmentBean类
     */
    private void upLoadAttachments(String filePath, AttachmentBean attachment) {
        // Uploads every package in the attachment folder in turn. The file count in each name,
        // <prefix>_<count>_..., is summed first to get the total, and a total of 0 ends with a
        // count-100 "nothing to upload" message. Each package is sent after a 500 ms pause and
        // deleted when it succeeds. A failed package is kept on disk and counted, and a login
        // failure stops the loop. Finally a summary with totals is sent as count 100.
        isUpLoadExit = false;
        File file = new File(filePath);
        File[] files = file.listFiles();
        String errorMessage = "没有需要上传的附件包";
        int failureCount = 0;
        int successCount = 0;
        int allCount = 0;
        for (int count = 0; count < files.length; count++) {
            String name = files[count].getName();
            String[] split = name.split("_");
            // Index 1 of the '_'-split name is the file count written by createIncrementAdjunct
            // and editErrorAdjunct, which is why both replace '_' in their prefixes.
            String numString =split[1];
            allCount += Integer.parseInt(numString);

        }
        if (allCount==0){
            if (message != null) message.onReceiveMessage(100, errorMessage, null);
            return;
        }
        for (int count = 0; count < files.length; count++) {
            if (isUpLoadExit) {
                break;
            }
            File fileItem = files[count];
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String message1 = upLoadAttachment(fileItem.getAbsolutePath(), attachment);
            String name = fileItem.getName();
            String[] split = name.split("_");
            String numString =split[1];
            int num  = Integer.parseInt(numString);
            if (TextUtils.isEmpty(message1)) {
                successCount+=num;
                fileItem.delete();
            } else {
                // A result equal to loginErrorLog means re-login failed, so later packages would
                // fail too. The loop stops after onFail and skips the failure count for this
                // package.
                if (message1.equals(loginErrorLog)) {
                    if (message != null) message.onFail(message1, null);
                    break;
                }
                failureCount+=num;
                if (message != null) message.onReceiveMessage(-1, "\n附件包上传失败：\n包名：" + fileItem.getName() + "\n"+message1+"\n", null);
                MZLog.MZStabilityLog("附件包"+fileItem.getName()+"上传失败："+message1);
            }
            // Progress is weighted by file count, not by package count. For example, packages of 5
            // and 3 files give a total of 8, so after the first succeeds the value is 5/8 × 100 =
            // 62.5, sent as 62 with "title" as the third argument.
            double v = (double) (successCount + failureCount) / ((double) allCount) * 100;
            int intv= (int) v;
            if (message != null) message.onReceiveMessage(intv,"(总数："+allCount+"，成功："+successCount+"，失败："+failureCount+")"  , "title");
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("数据上传完成，共有附件");
        stringBuilder.append(allCount).append("个");
        stringBuilder.append("，上传成功").append(successCount).append("个");
        stringBuilder.append("，失败").append(failureCount).append("个");

        String s2= stringBuilder.toString();
        s2+=failureCount > 0 ? "\r\n" +
                "部分附件上传失败，可能是因为网络不稳定造成的,请在检查网络后重新执行上传功能。" : "";
        if (message != null) message.onReceiveMessage(100, s2, null);
        if (failureCount > 0) {
            if (message != null) message.onReceiveMessage(100, "上传失败的附件在\"程序目录/DataUpZip/附件\"下，失败信息可以使用\"我的\"界面中的问题反馈功能发送至问题反馈邮箱", null);
        }
    }

    /**
     * 上传单个附件包
     *
     * @param filePath ：附件包路径
     * @param attachment ： AttachmentBean类
     */
    private String upLoadAttachment(String filePath, AttachmentBean attachment) {
        // Posts one attachment zip as the raw request body, application/x-zip, to the attachment
        // URL, with version=1001 and a URL-encoded param JSON of token, projectId,
        // actionParam{fjHash: MD5 of the file, version "1001"} and projectParam{version "1001"}.
        // It returns an empty string on success and error text otherwise.
        JSONObject localParams = new JSONObject();
        File file = new File(filePath);
        InputStream inputStream;
        try {
            //local params
            localParams.put("token", attachment.getToken());
            localParams.put("projectId", attachment.getProjectId());

            //action param
            JSONObject actionParamJson = new JSONObject();
            actionParamJson.put("fjHash", DataServiceUtils.getMD5Checksum(filePath));
            actionParamJson.put("version", "1001");
            localParams.put("actionParam", actionParamJson);

            //project param
            JSONObject projectParams = new JSONObject();
            projectParams.put("version", "1001");
            localParams.put("projectParam", projectParams);

            String param = localParams.toString();
            MediaType mediaType = MediaType.parse("application/x-zip");
            RequestBody requestBody = RequestBody.create(mediaType, file);
            String url = String.format("%s?%s=%s&%s=%s", attachment.getAttachmentURL(), "version", URLEncoder.encode("1001", "UTF-8"), "param", URLEncoder.encode(param, "UTF-8"));
            Request request = new Request.Builder().url(url).post(requestBody).build();
            Response response = okHttpClient.newCall(request).execute();
            if (response.code() != 200) {
                return "错误信息:服务器code返回" + response.code() + "\n地址：" + attachment.getAttachmentURL();
            }
            inputStream = response.body().byteStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder resultData = new StringBuilder();
            String str;
            while ((str = br.readLine()) != null) {
                resultData.append(str);
            }
            br.close();
            inputStream.close();
            // The result is judged by phrases in the body. "服务器异常" is an error, "上传成功" is a
            // success, and "无效的token" leads to a re-login and a recursive retry. A body with none
            // of these reaches the final return of an empty string, which the caller counts as a
            // success.
            if (resultData.toString().contains("服务器异常")){
                return "错误信息:服务器返回:" + resultData.toString() + "\n地址：" + attachment.getAttachmentURL();
            } else if (resultData.toString().contains("上传成功")) {
                MZLog.MZStabilityLog("附件上传成功");
                return "";
            } else if (resultData.toString().contains("无效的token")) {
                // After a successful re-login the whole upload is repeated by recursion. If login
                // fails, loginErrorLog is returned, which upLoadAttachments takes as the signal to
                // stop.
                LoginInfo loginInfo = LoginSet.userLogin.getLoginInfo();
                boolean state = LoginSet.userLogin.getPublicKeyNotOpenThread(loginInfo.getUser(), loginInfo.getPwd(), loginResultListener);
                if (state) {
                    return upLoadAttachment(filePath, attachment);
                } else {
                    return loginErrorLog;
                }
            }
        } catch (JSONException e) {
            return ("错误信息:" + e.toString()) + "\n地址：" + attachment.getAttachmentURL();
        } catch (UnsupportedEncodingException e) {
            return ("错误信息:" + e.toString()) + "\n地址：" + attachment.getAttachmentURL();
        } catch (IOException e) {
            return ("错误信息:" + e.toString()) + "\n地址：" + attachment.getAttachmentURL();
        } catch (Exception e) {
            return ("错误信息:" + e.toString()) + "\n地址：" + attachment.getAttachmentURL();
        }
        return "";
    }

    /**
     * 读取上次已上传列表
     *
     * @param oldZipNumPath ：路径
     * @return ：上次已上传列表
     */
    private List<String> read上次附件路径(String oldZipNumPath) {
        // Reads the attachment paths recorded by the previous package, one per line. A missing
        // file gives an empty list, and a read error keeps the lines read before it.
        List<String> jmbxhList = new ArrayList<>();
        File _144zip_taxt = new File(oldZipNumPath);
        if (!_144zip_taxt.exists())
        {
            return jmbxhList;
        }
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(_144zip_taxt));
            String str;
            while ((str = bufferedReader.readLine()) != null) {
                jmbxhList.add(str);
            }
            bufferedReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jmbxhList;
    }

    /**
     * 写入本次已上传列表
     *
     * @param jmbxhList ：附件路径列表
     * @param addJmBxhList ：写入文件路径
     * @param iscy ：是否追加写入
     */
    private void write本次附件路径(List<String> jmbxhList, String addJmBxhList, boolean iscy) {
        // Writes one path per line using the platform line separator and default charset. iscy
        // true appends, which createIncrementAdjunct uses after each batch; false replaces the
        // file, which createDiff uses to seed it with the previous list.
        File addJmBxhListFile = new File(addJmBxhList);
        try {
            if (!addJmBxhListFile.exists()) {
                addJmBxhListFile.createNewFile();
            }
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(addJmBxhListFile, iscy)));
            for (String jmbxhLine : jmbxhList) {
                bufferedWriter.write(jmbxhLine);
                bufferedWriter.newLine();
            }
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the scheme-download project info as one JSON object, replacing any earlier content of
     * the file. The "下载模式" key holds the fixed text "选择方案范围下载", which tells these files apart from
     * mission-download ones. A JSON error leaves out the keys after it, but the file is still
     * written.
     */
    private void writeProjcetConfig(File programmeFile, String projectId, String scopeMessage, String schemeId, String schemeName, String scopeJson, String projcetName,String missionid) {
        JSONObject confge = new JSONObject();
        try {
            confge.put("下载模式", "选择方案范围下载");
            confge.put("project_id",projectId);
            confge.put("scheme_id", schemeId);
            confge.put("scheme_name", schemeName);
            confge.put("scope_message", scopeMessage);
            confge.put("scope_json", scopeJson);
            confge.put("projcet_name",projcetName);
            confge.put("mission_id",missionid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(programmeFile, false));
            BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
            bufferedWriter.write(confge.toString());
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入冗余字段
     *
     * @param programmeFile 工程信息文件
     * @param projectId     服务器工程id
     * @param missions      各种冗余的信息
     */
    private void writeProjcetConfig(File programmeFile, String projectId, Object missions) {
        // Writes the mission-download project info from the bean, with "下载模式" set to "选择任务下载" plus
        // the ids, name, creator, creation time and upload/download flags. Any other object type
        // leaves the file as it is.
        if (missions instanceof DownLoadMissionsBean) {
            DownLoadMissionsBean downLoadMissionsBean = (DownLoadMissionsBean) missions;
            JSONObject confge = new JSONObject();
            try {
                confge.put("下载模式", "选择任务下载");
                confge.put("project_id", projectId);
                confge.put("mission_id", downLoadMissionsBean.getMissionID());
                confge.put("scheme_id", downLoadMissionsBean.getSchemeID());
                confge.put("mission_name", downLoadMissionsBean.getMissionName());
                confge.put("create_time", downLoadMissionsBean.getCreateTime());
                confge.put("create_user", downLoadMissionsBean.getCreateUserID());
                confge.put("is_upload", downLoadMissionsBean.isEnableUpload());
                confge.put("is_download", downLoadMissionsBean.isEnableDownload());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(programmeFile, false));
                BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
                bufferedWriter.write(confge.toString());
                bufferedWriter.flush();
                bufferedWriter.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public UploadAndDownMessage getMessage() {
        return message;
    }

    /**
     * 设置反馈信息接口类，外部设置后会回调信息
     */
    public void setMessage(UploadAndDownMessage message) {
        this.message = message;
    }

    public int getRequestDataVersion() {
        return requestDataVersion;
    }

    /**
     * 设置请求服务器数据版本，服务器传输时必传，默认为0
     */
    public void setRequestDataVersion(int requestDataVersion) {
        this.requestDataVersion = requestDataVersion;
    }

    /**
     * Passing true stops upLoadAttachments before its next package. It does not cancel the request
     * in flight or the data upload, and the next upLoadAttachments call sets the flag back to
     * false.
     */
    public void setUpLoadExit(boolean upLoadExit) {
        isUpLoadExit = upLoadExit;
    }
}

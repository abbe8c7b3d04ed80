/*
 * Runs project data downloads and uploads against a remote service, handing each transfer to a
 * DataTransmissionCASToDistrict built here with overridden hooks. A settings value (1, 2 or 3)
 * picks the download flow. Setting 3 also makes an upload first ask the server for permission.
 * Callers set the listener, upload tables and delete-old-file flag, then call downloadData,
 * uploadData or uploadDataByMission; each of these starts auto login instead when the user is
 * logged out. The fields context, beforeMap, selectCode and dataTransmission are written by those
 * entry methods and by the hooks, then read back in onSuccess and onFail. Those two callbacks open
 * a downloaded project, back up a replaced one, or notify the listener.
 */
package cn.dradavo.mapzone.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.DownLoadDataActivity;
import cn.dradavo.mapzone.activity.MapPropertyActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.ProgrammeFileBean;
import cn.dradavo.mapzone.bussiness.AutoLoginBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.zq.ZQDataProvider;
import cn.dradavo.mapzoneloginmodule.LoginInfo;
import cn.dradavo.mapzoneloginmodule.LoginResultListener;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.utils.treeadapter.TreeAdapterBean;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.config.AppSettingsConfig;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.tornelor.utils.ExDataServiceDefine;
import com.tordedor.DataTransmissionCASToDistrict;
import com.tordedor.DownLoadAlertDialog;
import com.tordedor.UploadAndDown;
import com.tornelor.UploadAndDownMessage;
import com.tordedor.bean.DownLoadMissionsBean;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UploadAndDownMessage and passes itself as the first constructor argument of every
 * UploadAndDown and DataTransmissionCASToDistrict it builds.
 */
public class DataTransmissionNineteen implements UploadAndDownMessage {

    /**
     * Last district code given to getTablecondition; onSuccess passes it to the listener's
     * onDownLoadSuccess.
     */
    private String selectCode;
    /**
     * Not set by the constructor. It is set by downloadData, uploadData, uploadDataByMission and
     * setContext. The create methods read it when they build a transfer object, so it must be set
     * before the first build.
     */
    private Context context;
    private DataTransmissionNineTeenListener dataTransmissionListener;
    private DownloadDataListen downloadDataListen;
    /**
     * Passed to districtBefore and to downloadData in the version 1 and 2 download flows.
     */
    private boolean isDeleteOldFile = false;
    /**
     * Replaced on every upload and every download start, but reused by downloadDataByMission and
     * downloadDataByScheme when it already exists; onSuccess reads getmDatas from it.
     */
    private DataTransmissionCASToDistrict dataTransmission;
    /**
     * Map returned by the listener's districtBefore. Null means the download started at once; its
     * entries are copied first into every table condition map.
     */
    private Map<String, Object> beforeMap;
    private OkHttpClient okHttpClient;
    private String projectId;
    /**
     * Table names for upload, separated by ";" when more than one, since the project's tables are
     * appended with that separator.
     */
    private String uploadTables = null;
    /**
     * Error text filled by loginResultListener when a re-login fails; returned as the
     * permission-check message.
     */
    private String loginErrorLog = "";
    /**
     * Last code from loginResultListener. It is reset to 1 before each permission check, and only
     * -1 makes the error dialog start a new login.
     */
    private int loginErrorState = 1;

    /**
     * Computes only projectId; the context argument is not kept, so setContext or an entry method
     * must supply one later.
     */
    public DataTransmissionNineteen(Context context) {
        String getProjectId = getProjectId(context);
        projectId = getProjectId;
    }

    public void setDeleteOldFile(boolean isDelete) {
        isDeleteOldFile = isDelete;
    }

    public String getUploadTables() {
        return uploadTables;
    }

    /**
     * 上传表名称
     */
    public void setUploadTables(String uploadTables) {
        this.uploadTables = uploadTables;
    }

    public void setDataTransmissionListener(
            DataTransmissionNineTeenListener dataTransmissionListener) {
        this.dataTransmissionListener = dataTransmissionListener;
    }

    /**
     * Optional veto asked first by the version 2 isAllowDownload hook, before the level check.
     */
    public interface DownloadDataListen {
        boolean isAllowDownload(TreeAdapterBean treeAdapterBean);
    }

    public DataTransmissionNineTeenListener getDataTransmissionListener() {
        return dataTransmissionListener;
    }

    public void setDownloadDataListen(DownloadDataListen downloadDataListen) {
        this.downloadDataListen = downloadDataListen;
    }

    /**
     * Joins the two resource ids with "-" when the secondary one is not empty, e.g. "P" and "S"
     * give "P-S", while an empty secondary gives just "P".
     */
    public static String getProjectId(Context context) {
        Resources res = context.getResources();
        String mapzone_id = res.getString(R.string.secondary_mapzone_id);
        String projectId = res.getString(R.string.mapzone_id);
        if (!TextUtils.isEmpty(mapzone_id)) {
            projectId += "-" + mapzone_id;
        }
        return projectId;
    }

    /**
     * Logged-out users get auto login and no download; the stored context is what the transfer
     * object and dialogs use afterwards.
     */
    public void downloadData(final Context context) {
        MZLog.MZStabilityLog("");
        if (!isLogin()) {
            AutoLoginBiz.login(context);
            return;
        }
        this.context = context;
        initDataTransmission(context);
    }
    /**
     * Unlike the other entry points this skips the login check and uses the stored context. The
     * URL is service IP, "/" and the scheme project, with no protocol prefix.
     */
    public void downloadDataByMission(DownLoadMissionsBean bean) {
        if (dataTransmission == null) {
            dataTransmission = createDataTransmissionCAS();
        }
        dataTransmission.getUploadAndDown()
                .downloadDataByMission(bean.getMissionName(),
                        Constances.getSERVICE_IP() + "/"
                                + Constances.downloadDataSchemeProject,
                        Constances.getDataProject(),
                        context, bean);

    }
    /**
     * All ids and the target path are handed straight to the transfer object with the same URL
     * form as downloadDataByMission.
     */
    public void downloadDataByScheme(final String userid,
                                     final String projectid, final String planid, final String serverName,
                                     final String path) {
        if (dataTransmission == null) {
            dataTransmission = createDataTransmissionCAS();
        }
        dataTransmission.getUploadAndDown()
                .downloadDataByScheme(Constances.getSERVICE_IP() + "/"
                                + Constances.downloadDataSchemeProject,
                        context, userid, projectid, planid, serverName,
                        path);

    }

    private boolean isLogin() {
        return LoginSet.userLogin.isLogin();
    }

    /**
     * Builds a fresh transfer object for every upload. With setting 3 the upload waits for a
     * permission check; otherwise it starts at once.
     */
    public void uploadData(final String path, final Context context, final ProgrammeFileBean programmeFileBean) {
        MZLog.MZStabilityLog("");
        if (!isLogin()) {
            AutoLoginBiz.login(context);
            return;
        }
        this.context = context;
        dataTransmission = createDataTransmissionCAS();
        // With uploadTables "a;b" and project tables "c" the list is "a;b;c". An empty project
        // value keeps uploadTables as it is, even null. An empty uploadTables gives just "c".
        String projectTbUpDataBase = DataManager.getInstance().getProperties().getUpDateTable();
        // the project's increment tables join the set list for this upload only
        final String tables = TextUtils.isEmpty(projectTbUpDataBase) ? uploadTables
                : TextUtils.isEmpty(uploadTables) ? projectTbUpDataBase : uploadTables + ";" + projectTbUpDataBase;
        // Only setting 3 checks permission. Every other value uploads directly, without setIp and
        // without the bean's project id.
        if (AppSettingsConfig.getInstance().getDownload_data_get_district_data_version() == 3) {
            // doingOperate returns null when upload is allowed, or an error text; resultOperate
            // uploads on a null msg and shows any other msg in a dialog.
            new MzCommonTask(context, "正在检查上传权限", new CommonTaskListener() {
                @Override
                public boolean resultOperate(Context context, Object msg) {
                    if (msg == null) {
                        // The IP is set right before the four-argument upload, which also carries
                        // the bean's project id.
                        dataTransmission.setIp(Constances.getSERVICE_IP() + "/"
                                + Constances.downloadDataSchemeProject);
                        dataTransmission.uploadData(path, tables, programmeFileBean.getProjectId(), null);
                    } else {
                        String message = (String) msg;
                        AlertDialogs.getInstance().showCustomViewDialog(context, cn.dradavo.mapzone.constances.Constances.app_name, message, true, new AlertDialogs.DialogOnClickListener() {
                            @Override
                            public void onClickListener_try(View view, Dialog dialog) {
                                dialog.dismiss();
                                // Only a failed re-login that cleared the stored login (state -1)
                                // leads to a fresh login, and only when login verification is on.
                                if (loginErrorState == -1 && APPConfiguration.MainPager.isLoginVerification) {
                                    AutoLoginBiz.getInstance();
                                    AutoLoginBiz.login(context, false);
                                }
                            }
                        });
                    }
                    return false;
                }

                @Override
                public Object doingOperate() {
                    // Reset so a -1 left by an earlier check cannot trigger a login after this
                    // one.
                    loginErrorState = 1;
                    // Returning a text here also keeps resultOperate from touching a null bean,
                    // because it uploads only on a null msg.
                    if (programmeFileBean == null) {
                        return "数据目录下没有" + ExDataServiceDefine.PROGRAMME_FILE + "文件无法上传";
                    }
                    // A separate client with one-hour (3600 s) connect, read and write timeouts
                    // for this single check.
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(3600, TimeUnit.SECONDS)
                            .readTimeout(3600, TimeUnit.SECONDS)
                            .writeTimeout(3600, TimeUnit.SECONDS)
                            .build();
                    // The check always uses plain http to the mission_info.do endpoint under the
                    // scheme project.
                    String url = "http://"
                            + Constances.getSERVICE_IP() + "/"
                            + Constances.downloadDataSchemeProject + "/v1/mission_info.do";

                    // Token and user id come from the current login; mission_id ties the check to
                    // the bean's mission.
                    FormBody body = new FormBody.Builder()
                            .add("token", LoginSet.userLogin.getLoginInfo().getToken())
                            .add("user_id", LoginSet.userLogin.getLoginInfo().getUserID())
                            .add("mission_id", programmeFileBean.getMissionID())
                            .build();
                    Request request = new Request.Builder().url(url).post(body).build();
                    try {
                        Response response = okHttpClient.newCall(request).execute();
                        // Any status other than 200, or a null response, falls to the error text
                        // at the end of this branch.
                        if (response != null && response.code() == 200) {
                            JSONObject jsob = new JSONObject(response.body().string());
                            String code = jsob.getString("code");
                            // Only code "100" passes. Code "106" leads to one re-login and one
                            // retry, and every other code returns the server's message.
                            if (!"100".equals(code)) {
                                if (code.equals("106")) {
                                    LoginInfo loginInfo = LoginSet.userLogin.getLoginInfo();
                                    // Logs in again with the stored user and password. On false,
                                    // loginErrorLog holds the text that loginResultListener set.
                                    boolean publicKeyNotOpenThread = LoginSet.userLogin.getPublicKeyNotOpenThread(loginInfo.getUser(), loginInfo.getPwd(), loginResultListener);
                                    if (!publicKeyNotOpenThread) {
                                        return loginErrorLog;
                                    } else {
                                        // the request again, with the token of the new login
                                        request = new Request.Builder().url(url).post(new FormBody.Builder()
                                                .add("token", LoginSet.userLogin.getLoginInfo().getToken())
                                                .add("user_id", LoginSet.userLogin.getLoginInfo().getUserID())
                                                .add("mission_id", programmeFileBean.getMissionID())
                                                .build()).build();
                                        // Only one retry is made; a second non-100 code or a
                                        // non-200 status ends the check with an error text.
                                        Response response2 = okHttpClient.newCall(request).execute();

                                        if (response2 != null && response2.code() == 200) {
                                            JSONObject jsob2 = new JSONObject(response2.body().string());
                                            String code2 = jsob2.getString("code");
                                            if (!"100".equals(code2)) {
                                                return "服务器：获取任务详情失败：code：" + code2
                                                        + " 地址：" + url + " message：" + jsob2.getString("message");
                                            } else {
                                                // The retry's JSON replaces the first one, so the
                                                // data read below comes from the accepted answer.
                                                jsob = jsob2;
                                            }

                                        } else {
                                            return "检查上传权限失败 code：" + response2.code() + " 地址：" + url;
                                        }
                                    }

                                } else {
                                    return "服务器：获取任务详情失败：code：" + code + " 地址：" + url + " message：" + jsob.getString("message");

                                }
                            }

                            // A reply without "data" throws JSONException, which becomes the
                            // parse-failure text below.
                            JSONObject data = jsob.getJSONObject("data");
                            // A missing enableUpload counts as allowed; only the value 0 blocks
                            // the upload.
                            int enableUpload = 1;
                            if (data.has("enableUpload")) {
                                enableUpload = data.getInt("enableUpload");
                            }
                            if (enableUpload == 0) {
                                return "当前用户不允许上传数据";
                            }


                        } else {
                            return "检查上传权限失败 code：" + response.code() + " 地址：" + url;
                        }
                    } catch (IOException e) {
                        // Network failures become a message that names the exception and the URL.
                        return "检查上传权限失败 ：" + e.toString() + " 地址：" + url;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return "解析任务详情json信息失败 ：" + e.toString() + " 地址：" + url;
                    }
                    // Null tells resultOperate that upload is allowed.
                    return null;
                }

                @Override
                public void resultCancel(Context context) {

                }
            }).execute();

        } else {
            dataTransmission.uploadData(path, tables);
        }
    }

    /**
     * Same table merge as uploadData but with no permission check, whatever the setting;
     * programmeID goes in as the path argument.
     */
    public void uploadDataByMission(String programmeID,
                                    final Context context) {
        MZLog.MZStabilityLog("");
        if (!isLogin()) {
            AutoLoginBiz.login(context);
            return;
        }
        this.context = context;
        dataTransmission = createDataTransmissionCAS();
        String projectTbUpDataBase = DataManager.getInstance().getProperties().getUpDateTable();
        // the project's increment tables join the set list for this upload only
        final String tables = TextUtils.isEmpty(projectTbUpDataBase) ? uploadTables
                : TextUtils.isEmpty(uploadTables) ? projectTbUpDataBase : uploadTables + ";" + projectTbUpDataBase;
        dataTransmission.uploadData(programmeID, tables);
    }

    /**
     * Picks the download flow by the settings value. Values other than 1, 2 or 3 do nothing.
     * Versions 1 and 2 build the transfer object before anything else runs.
     */
    public void initDataTransmission(final Context pager) {
        MZLog.MZStabilityLog("");
        int download_data_get_district_data_version = AppSettingsConfig.getInstance().getDownload_data_get_district_data_version();
        if (download_data_get_district_data_version == 1) {
            dataTransmission = createDataTransmissionCAS();
            if (dataTransmissionListener != null) {
                beforeMap = null;
                // A non-null map from districtBefore means the listener starts the download
                // itself. Its entries are copied into every table condition map, and a null map
                // starts the download here.
                beforeMap = dataTransmissionListener
                        .districtBefore(dataTransmission, isDeleteOldFile);
                if (beforeMap == null) {
                    dataTransmission.downloadData(isDeleteOldFile);
                }
            } else {
                dataTransmission.downloadData(isDeleteOldFile);
            }
        } else if (download_data_get_district_data_version == 2) {
            // The version 2 object adds tree hooks; the download waits until getDownloadInfo
            // answers.
            dataTransmission = createDataTransmissionCAS2();
            ZQDataProvider.getInstance().getDownloadInfo(new ZQDataProvider.InitListen() {
                @Override
                public void onResult(List<String> result) {
                    // The first result entry is shown as an alert on the stored context before the
                    // download starts.
                    if (!result.isEmpty()) {
                        String appName = MapzoneConfig.getInstance().getAppName();
                        AlertDialogs.getInstance().showAlertDialog(context, appName, result.get(0));
                    }
                    if (dataTransmissionListener != null) {
                        beforeMap = null;
                        beforeMap = dataTransmissionListener
                                .districtBefore(dataTransmission, isDeleteOldFile);
                        if (beforeMap == null) {
                            dataTransmission.downloadData(isDeleteOldFile);
                        }
                    } else {
                        dataTransmission.downloadData(isDeleteOldFile);
                    }
                }
            });
        } else if (download_data_get_district_data_version == 3) {
            // Only one version 3 download may run at a time; a second request shows a notice and
            // returns.
            if (DownLoadAlertDialog.getInstance().isStart()) {
                AlertDialogs.getInstance().showCustomViewDialog(pager, cn.dradavo.mapzone.constances.Constances.app_name, "已经有正在下载的数据，请等待数据下载完成后再下载新的数据");
                return;
            }

            // onSuccess backs up a project only when this key is non-empty, so clearing it here
            // keeps a path from an earlier run from being used.
            MapzoneConfig.getInstance().putString(ExDataServiceDefine.DELETE_PROJECT_PATH, "");
            dataTransmission = createDataTransmissionCAS();
            // pager must be an Activity, or the cast fails; the actual selection happens in
            // DownLoadDataActivity.
            Intent intent = new Intent(pager, DownLoadDataActivity.class);
            ((Activity) pager).startActivityForResult(intent, 455);
        }
    }

    /**
     * The anonymous subclass feeds shared state into the transfer. Conditions merge beforeMap, the
     * district prefixes, the user id and the listener's edits, and districtAfter goes to the
     * listener.
     */
    public DataTransmissionCASToDistrict createDataTransmissionCAS() {
        return new DataTransmissionCASToDistrict(this, context,
                projectId, Constances.SERVICE_URL(), Constances.getSERVICE_IP(),
                Constances.getDataProject()) {

            @Override
            public Map<String, Object> getTablecondition(String selectcode) {
                // Order matters: beforeMap entries go in first, district keys and the user id
                // overwrite them, and the listener edits last, so its values win.
                Map<String, Object> map = new HashMap<String, Object>();
                if (beforeMap != null) {
                    Set<String> keySet = beforeMap.keySet();
                    for (String key : keySet) {
                        Object object = beforeMap.get(key);
                        map.put(key, object);
                    }
                }
                selectCode = selectcode;
                // For "123456" the keys 省, 市 and 县 get "12", "1234" and "123456"; levels left at
                // "-1" are not added.
                String[] district = obtainDistrict(selectcode);
                if (!district[0].equals("-1")) {
                    map.put("省", district[0]);
                }
                if (!district[1].equals("-1")) {
                    map.put("市", district[1]);
                }
                if (!district[2].equals("-1")) {
                    map.put("县", district[2]);
                }
                if (!district[3].equals("-1")) {
                    map.put("乡", district[3]);
                }
                if (!district[4].equals("-1")) {
                    map.put("村", district[4]);
                }
                map.put("用户ID", LoginSet.userLogin.getLoginInfo().getUserID());
                if (dataTransmissionListener != null) {
                    dataTransmissionListener.getTablecondition(selectcode, map);
                }
                return map;
            }

            // Without a listener nothing handles the result and false is returned.
            @Override
            public boolean districtAfter(AlertDialog alertDialog, DataTransmissionCASToDistrict dataTransmission, Map<String, Object> map, String s, Context context) {
                if (dataTransmissionListener != null) {
                    return dataTransmissionListener.districtAfter(alertDialog, dataTransmission, map, s, context);
                }
                return false;
            }

            @Override
            public String getZdbName(String zdbName) {
                return zdbName;
            }

        };
    }

    /**
     * getTablecondition, districtAfter and getZdbName behave as in createDataTransmissionCAS. The
     * extra hooks take the district tree, download permission and parameters from ZQDataProvider.
     */
    private DataTransmissionCASToDistrict createDataTransmissionCAS2() {
        return new DataTransmissionCASToDistrict(this, context,
                projectId, Constances.SERVICE_URL(), Constances.getSERVICE_IP(),
                Constances.getDataProject()) {
            @Override
            public Map<String, Object> getTablecondition(String selectcode) {
                Map<String, Object> map = new HashMap<String, Object>();
                if (beforeMap != null) {
                    Set<String> keySet = beforeMap.keySet();
                    for (String key : keySet) {
                        Object object = beforeMap.get(key);
                        map.put(key, object);
                    }
                }
                selectCode = selectcode;
                String[] district = obtainDistrict(selectcode);
                if (!district[0].equals("-1")) {
                    map.put("省", district[0]);
                }
                if (!district[1].equals("-1")) {
                    map.put("市", district[1]);
                }
                if (!district[2].equals("-1")) {
                    map.put("县", district[2]);
                }
                if (!district[3].equals("-1")) {
                    map.put("乡", district[3]);
                }
                if (!district[4].equals("-1")) {
                    map.put("村", district[4]);
                }
                map.put("用户ID", LoginSet.userLogin.getLoginInfo().getUserID());
                if (dataTransmissionListener != null) {
                    dataTransmissionListener.getTablecondition(selectcode, map);
                }
                return map;
            }

            @Override
            public boolean districtAfter(AlertDialog alertDialog, DataTransmissionCASToDistrict dataTransmission, Map<String, Object> map, String s, Context context) {
                if (dataTransmissionListener != null) {
                    return dataTransmissionListener.districtAfter(alertDialog, dataTransmission, map, s, context);
                }
                return false;
            }

            @Override
            public String getZdbName(String zdbName) {
                return zdbName;
            }

            // Goes through the outer overridable beforeDownload, passing this transfer object.
            @Override
            public boolean beforeDownload(Context context, TreeAdapterBean treeAdapterProject) {
                return DataTransmissionNineteen.this.beforeDownload(context, this, treeAdapterProject);
            }

            // The optional listener can only refuse; if it allows, the item's level decides
            // through ZQDataProvider.
            @Override
            public boolean isAllowDownload(TreeAdapterBean item) {
                if (downloadDataListen != null && !downloadDataListen.isAllowDownload(item)) {
                    return false;
                }
                int level = item.getLevel();
                return ZQDataProvider.getInstance().isAllowDownload(level);
            }

            // The item name is the district code. For name "1234" at level 2 the map gains code
            // "1234", level "2", 省 "12" and 市 "1234", plus the user id.
            @Override
            public Map<String, Object> initDownloadParam(TreeAdapterBean item) {
                String code = item.getName();
                Map<String, Object> map = getTablecondition(code);
                map.put("code", code);
                map.put("level", Integer.toString(item.getLevel()));
                return map;
            }

            // This transfer object is passed as the last argument, with the node's name and desc.
            @Override
            public void loadDistrict(TreeAdapterBean treeAdapterBean) {
                ZQDataProvider.getInstance().getNodeChildren(DataTransmissionNineteen.this.context,
                        treeAdapterBean.getName(),
                        treeAdapterBean.getDesc(),
                        this);
            }

            // Appends one root node to the given list and returns the same list. The root is a
            // copy of the user's node when one exists, or one built from the login's zqcode at
            // level 0.
            @Override
            public List<TreeAdapterBean> initDistrictDatas(List<TreeAdapterBean> districtDatas) {
                TreeAdapterBean userZQ = ZQDataProvider.getInstance().getUserZQ();
                if (userZQ != null) {
                    districtDatas.add(new TreeAdapterBean(userZQ.get_id(), userZQ.getpId(), userZQ.getName(), userZQ.getDesc(), userZQ.getLevel()));
                } else {
                    String zqcode = LoginSet.userLogin.getLoginInfo().getZqcode();
                    // A zqcode that does not parse as an int leaves the node id at 0 while the
                    // name keeps the raw text.
                    int code = 0;
                    try {
                        code = Integer.parseInt(zqcode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    districtDatas.add(new TreeAdapterBean(code, 0L, zqcode, LoginSet.userLogin.getLoginInfo().getZqInfo(), 0));

                }
                return districtDatas;
            }
        };
    }


    /**
     * Always allows the download here; being public and non-final, a subclass can override it.
     */
    public boolean beforeDownload(final Context context, final DataTransmissionCASToDistrict dataTransmission, TreeAdapterBean treeAdapterBean) {
        return true;
    }

    /**
     * Returns five levels, each a prefix of the code: 2, 4, 6, 9 and 12 characters. A level the
     * code's length does not reach stays "-1".
     */
    private String[] obtainDistrict(String districtCode) {
        MZLog.MZStabilityLog("");
        // For "123456789" the result is "12", "1234", "123456", "123456789", "-1". Lengths other
        // than those listed fall through every branch and keep all five "-1".
        String[] district = {"-1", "-1", "-1", "-1", "-1"};
        if (districtCode.length() <= 2) {
            district[0] = districtCode.substring(0, 2);
        } else if (districtCode.length() <= 4) {
            district[0] = districtCode.substring(0, 2);
            district[1] = districtCode.substring(0, 4);
        } else if (districtCode.length() == 6) {
            district[0] = districtCode.substring(0, 2);
            district[1] = districtCode.substring(0, 4);
            district[2] = districtCode.substring(0, 6);
        } else if (districtCode.length() == 9) {
            district[0] = districtCode.substring(0, 2);
            district[1] = districtCode.substring(0, 4);
            district[2] = districtCode.substring(0, 6);
            district[3] = districtCode;
        } else if (districtCode.length() == 12) {
            district[0] = districtCode.substring(0, 2);
            district[1] = districtCode.substring(0, 4);
            district[2] = districtCode.substring(0, 6);
            district[3] = districtCode.substring(0, 9);
            district[4] = districtCode;
        }
        return district;
    }

    /**
     * Builds an UploadAndDown bound to this object and the root path; the Activity argument is not
     * read.
     */
    public void isUnfinishedTask(Activity a) {
        UploadAndDown uploadAndDown = new UploadAndDown(this, MapzoneConfig.getInstance()
                .getMZRootPath());
    }

    @Override
    public void onReceiveMessage(int state, String msg, Object errorMsg) {

    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onFail(String msg, Object errorMsg) {
        if (errorMsg instanceof String) {
            String errorStr = (String) errorMsg;
            if (errorStr.equals("用户名或密码错误")) {
                if (APPConfiguration.MainPager.isLoginVerification) {
                    AutoLoginBiz.getInstance();
                    AutoLoginBiz.login(context, false);
                }
            }
        }

    }

    @Override
    public void onSuccess(String msg, Object result) {
        File file = new File(msg);
        if (file.exists()) {
            if (dataTransmissionListener != null) {
                // A true return from the listener means it handled the result, so the default
                // project open is skipped.
                if (dataTransmissionListener.onDownLoadSuccess(selectCode, dataTransmission.getmDatas(), context)) {
                    return;
                }
            }
            String path = file.getAbsolutePath();
            MZLog.MZStabilityLog("打开工程");
            OpenProjectHelper.asyncOpenProject(context,path);
        } else if (msg.equals("增量数据上传成功")) {
            if (dataTransmissionListener != null) {
                dataTransmissionListener.onZDBUpDataSuccess(context);
            }
        } else if (msg.contains("下载成功")) {

            // Read and cleared together so each stored path is handled by one success message
            // only.
            String delete_path = MapzoneConfig.getInstance().getString(ExDataServiceDefine.DELETE_PROJECT_PATH, "");
            MapzoneConfig.getInstance().putString(ExDataServiceDefine.DELETE_PROJECT_PATH, "");
            if (!TextUtils.isEmpty(delete_path)) {
                //查看更新的文件是不是当前打开的工程

                String curentProject = new File(MapzoneConfig.getInstance().getDataZdbPath()).getName();
                // Only file names are compared, so a project with the same name in another folder
                // also closes the open map.
                if (new File(delete_path).getName().equals(curentProject)) {
                    //是同一个工程
                    OpenProjectHelper.closeProject(context, MapzoneApplication.getInstance().getMainMapControl());
                }
                // The old project folder is moved into a backup before the new project opens. The
                // list refresh, listener call and open wait in resultOperate until the move
                // finishes.
                new MzCommonTask(context, "备份更新前的数据中", new CommonTaskListener() {
                    @Override
                    public boolean resultOperate(Context context, Object errorMessage) {
                        Activity activity = MapzoneApplication.getInstance().getShowActivity();
                        if (activity instanceof MapPropertyActivity) {
                            ((MapPropertyActivity) activity).refProjectList();
                        }
                        if (dataTransmissionListener != null) {
                            dataTransmissionListener.onDownLoadSuccess(selectCode, dataTransmission.getmDatas(), context);
                        }
                        // For msg "...%%/r/q/b.zdb" the split gives "/r/q/b.zdb" at index 1; a msg
                        // without "%%" has no index 1 and throws.
                        String path = msg.split("%%")[1];
                        MZLog.MZStabilityLog("resultOperate");
                        OpenProjectHelper.asyncOpenProject(MapzoneApplication.getInstance().getShowActivity(), path);
                        return false;
                    }

                    @Override
                    public Object doingOperate() {
                        // The parent folder is what gets backed up, e.g. "/r/p/a.zdb" moves folder
                        // "/r/p" to root + "/beforeUpdataFile/p/". An IOException is only printed,
                        // and the new project is still opened.
                        File bfproject_path = new File(delete_path).getParentFile();
                        File datafile = new File(bfproject_path.getAbsolutePath());
                        try {
                            FileUtils.shearDirectiory(datafile.getAbsolutePath(), MapzoneConfig.getInstance().getMZRootPath() + "/" + "beforeUpdataFile" + "/" + datafile.getName() + "/");
                            FileUtils.deleteDir(datafile.getAbsolutePath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public void resultCancel(Context context) {
                    }

                }).execute();
            } else {
                // With no stored path there is nothing to back up, so the same steps as
                // resultOperate run at once.
                Activity activity = MapzoneApplication.getInstance().getShowActivity();
                if (activity instanceof MapPropertyActivity) {
                    ((MapPropertyActivity) activity).refProjectList();
                }
                if (dataTransmissionListener != null) {
                    dataTransmissionListener.onDownLoadSuccess(selectCode, dataTransmission.getmDatas(), context);
                }
                String path = msg.split("%%")[1];
                MZLog.MZStabilityLog("TextUtils.isEmpty(delete_path)");
                OpenProjectHelper.asyncOpenProject(MapzoneApplication.getInstance().getShowActivity(), path);
            }
        } else {
            // Any other message is treated as an upload success.
            if (dataTransmissionListener != null) {
                dataTransmissionListener.onUpDataSuccess(context);
            }
        }

    }

    /**
     * Stores each result code in loginErrorState for the permission check. Codes 0 and -1 set the
     * failure text, and -1 also drops the saved login.
     */
    private LoginResultListener loginResultListener = new LoginResultListener() {

        @Override
        public void onLoginResult(int code, String message) {
            loginErrorState = code;
            if (code == 0) {
                loginErrorLog = "token失效，自动登录失败：" + message;
            }
            if (code == -1) {
                // Both the saved encrypted login and the in-memory login info are cleared, so the
                // next login has no stored credentials.
                MapzoneConfig.getInstance().putString(LoginSet.userLogin.LOGININFO_ENCRYPT_JSON, "");
                LoginSet.userLogin.setLoginInfo(null);
                loginErrorLog = "token失效，自动登录失败：" + message;
            }
        }
    };
}

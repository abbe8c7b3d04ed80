/*
 * Fetches a project's download scheme from the service and then runs a
 * DataTransmissionCASToDistrict transfer that downloads or uploads field data. downloadData and
 * uploadData both begin with downloadFile. It asks downloadFile.do for a list of URLs, fetches the
 * tile schema when that list has one, remembers the config zip URL, and fetches and parses the
 * download scheme. The parsed scheme fills tableRequestTemplet, maxZqCode and longZqCode, and sets
 * the zone URL on the transfer object, whose hooks are overridden in initDataTransmission. The
 * transfer is started only after that chain returns 0. When onSuccess reports a finished download,
 * the config zip is unpacked into the new project folder and that project is opened.
 */
package cn.dradavo.mapzone.util;

import android.content.Context;
import android.text.TextUtils;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.OtherBuildRequestBean;
import cn.dradavo.mapzone.bussiness.AutoLoginBiz;
import cn.dradavo.mapzone.listen.BuildRequestListen;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.draderio.mapzone.data.core.DataManager;
import com.velreria.data_update.FileUtils;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.tornelor.DataTransmissionCASToDistrict;
import com.tornelor.ExTableRequest;
import com.tornelor.UploadAndDownMessage;
import com.tornelor.utils.DataServiceUtils;
import com.tornelor.utils.ExDataServiceDefine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerManager;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerParameter;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the transfer's results through the UploadAndDownMessage callbacks, because
 * initDataTransmission passes this object to DataTransmissionCASToDistrict as its message
 * receiver.
 */
public class DataTransmission_new implements UploadAndDownMessage {


    /**
     * Set by downloadData and uploadData before initDataTransmission runs; onSuccess later uses it
     * for the listener, the follow-up task and the upload notice.
     */
    private Context context;
    /**
     * Optional. When it is null, a finished download always goes on to fetch the config file and
     * open the new project.
     */
    private DataTransmissionListener dataTransmissionListener;
    /**
     * Optional. Supplies extra per-table where text that BuildHNGYLRequest puts in front of the
     * matching filters.
     */
    private BuildRequestListen buildRequestListen;
    /**
     * Replaced with a new instance on every downloadData or uploadData call; the scheme parsers
     * then write the zone URL and format flag into that current instance.
     */
    private DataTransmissionCASToDistrict dataTransmission;
    /**
     * Built lazily with 30-second connect and read timeouts by whichever request method runs
     * first, then reused by all of them.
     */
    private OkHttpClient okHttpClient;
    /**
     * Zone code of the latest BuildHNGYLRequest call; handed to the listener when the download
     * succeeds.
     */
    private String selectCode;
    /**
     * Sent as projectId in every request to the service and passed to the transfer object.
     */
    private String projectId;
    /**
     * Comes from the scheme's longZqCode flag. When it is false, obtainDistrict leaves every level
     * as "-1".
     */
    private boolean longZqCode;
    // 下载用的表请求模板
    private List<ExTableRequest> tableRequestTemplet;
    /**
     * Code length of the scheme's top zone level (2, 4, 6, 9 or 12). It stays 0 until a scheme
     * names a known level, and while it is 0 isAllowDown accepts every code.
     */
    private int maxZqCode;
    /**
     * Set by getZdbPath during a download. unZipConfigFile and onSuccess read this field and
     * xmlFile, so neither may be used before that hook has run.
     */
    private File zdbFile;
    private File xmlFile;
    /**
     * Assigned only when the file list has a configFile.zip entry. An empty value makes
     * downloadConfigFile return false.
     */
    private String configFileUrl;
    /**
     * Cleared at the start of each scheme fetch. The failing step stores the HTTP status, the
     * exception text or the raw response here, and the error dialog shows it.
     */
    private String errorLog;
    //删除原有数据
    private boolean isDeleteOldFile = false;

    /**
     * Passed to dataTransmission.downloadData once the scheme fetch succeeds.
     */
    public void setDeleteOldFile(boolean deleteOldFile) {
        isDeleteOldFile = deleteOldFile;
    }

    public String getUploadTables() {
        return uploadTables;
    }

    /**
     * Extra upload tables, separated by ';'. uploadData merges them with the tables from the
     * DataManager properties; null or empty means only those tables are sent.
     */
    public void setUploadTables(String uploadTables) {
        this.uploadTables = uploadTables;
    }


    public boolean isUploadAttachment() {
        return isUploadAttachment;
    }

    /**
     * Forwarded as the attachment flag of dataTransmission.uploadData; it defaults to true.
     */
    public void setUploadAttachment(boolean uploadAttachment) {
        isUploadAttachment = uploadAttachment;
    }

    //需要上传的表
    private String uploadTables = null;
    private boolean isUploadAttachment = true;

    /**
     * Only derives projectId from the app resources. The context argument is not kept, so
     * downloadData or uploadData must supply one later.
     */
    public DataTransmission_new(String loginUser, Context context) {
        //获取二级节点的code
        String secondMapzoneCode = context.getResources().getString(R.string.secondary_mapzone_id);
        String mapzoneId = context.getResources().getString(R.string.mapzone_id);
        // Example: mapzone_id "P" with secondary_mapzone_id "S" gives projectId "P-S"; an empty
        // secondary id leaves just "P".
        if (!TextUtils.isEmpty(secondMapzoneCode)) {

            projectId = mapzoneId + "-" + secondMapzoneCode;
        } else {
            projectId = mapzoneId;
        }

    }

    public void setBuildRequestListen(BuildRequestListen buildRequestListen) {
        this.buildRequestListen = buildRequestListen;
    }

    public void setDataTransmissionListener(DataTransmissionListener dataTransmissionListener) {
        this.dataTransmissionListener = dataTransmissionListener;
    }

    /**
     * Starts a download. A task first fetches and parses the scheme through downloadFile, and only
     * on result 0 is dataTransmission told to download. Any other result shows a dialog that
     * matches the failure stage, with errorLog attached.
     */
    public void downloadData(Context context) {
        MZLog.MZStabilityLog("");
        this.context = context;
        initDataTransmission();
        // When the user is not logged in, only an auto-login is started, and this call ends
        // without downloading anything.
        if (!LoginSet.userLogin.isLogin()) {
            AutoLoginBiz.login(context);
        } else {
            // 获取下载方案
            new MzCommonTask(context, R.string.get_downloadscheme, false,
                    new CommonTaskListener() {

                        @Override
                        public Object doingOperate() {
                            // Cleared first so the dialog shows only the details of this attempt.
                            errorLog = "";
                            return downloadFile();
                        }

                        @Override
                        public boolean resultOperate(Context context, Object data) {
                            // data is the int returned by downloadFile: 0 on success, or one of
                            // the negative stage codes it lists.
                            int resultCode = (int) data;
                            switch (resultCode) {
                                case 0:
                                    // Set only after a successful scheme parse, which has already
                                    // passed the scheme's data address to Constances.setDATA_IP.
                                    dataTransmission.setDataURL(Constances.DATA_URL());
                                    // Hands control to the transfer object, which was built with
                                    // this class as its message receiver; completion comes back
                                    // through onSuccess.
                                    dataTransmission.downloadData(isDeleteOldFile);
                                    break;
                                case -1:
                                case -3:
                                    AlertDialogs.getInstance().showAlertDialog(context, "提示", "解析下载方案失败\n" + errorLog);
                                    break;
                                case -2:
                                    AlertDialogs.getInstance().showAlertDialog(context, "提示", "获取下载方案失败\n" + errorLog);
                                    break;
                                case -4:
                                    AlertDialogs.getInstance().showAlertDialog(context, "提示", "获取下载地址失败\n" + errorLog);
                                    break;
                                case -5:
                                    AlertDialogs.getInstance().showAlertDialog(context, "提示", "解析下载文件json失败\n" + errorLog);
                                    break;
                            }
                            return false;
                        }

                        @Override
                        public void resultCancel(Context context) {

                        }
                    }).execute(new Void[0]);

        }

    }

    /**
     * Runs the whole scheme chain in one call: file list, then tile schema and config URL, then
     * download scheme. It returns 0 only when the download scheme was fetched and parsed.
     */
    private int downloadFile() {
        MZLog.MZStabilityLog("");
        //先获取下载地址和下载配置文件
        //-1,json解析错误，-2连接错误 -3解析下载配置文件错误，-4获取下载地址错误 -5解析下载文件错误
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                    .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                    .build();
        }
        JSONObject downloadFileParma = new JSONObject();
        String result = "";
        try {
            // The parameters travel as URL-encoded JSON in the query string, and the POST body is
            // empty. For example, the URL is SERVICE_URL()+"downloadFile.do?version=1001&param="
            // followed by the encoded JSON object.
            downloadFileParma.put("token", LoginSet.userLogin.getLoginInfo().getToken());
            downloadFileParma.put("projectId", projectId);
            JSONObject actionParam = new JSONObject();
            actionParam.put("nameType", 1);
            actionParam.put("version", "1001");
            actionParam.put("downloadName", "initData");
            downloadFileParma.put("actionParam", actionParam);
            JSONObject downloadFileProject = new JSONObject();
            downloadFileProject.put("version", "1001");
            downloadFileParma.put("projectParam", downloadFileProject);
            //添加参数
            result = downloadFileParma.toString();
            String url = String.format("%s?%s=%s&%s=%s", Constances.SERVICE_URL() + "downloadFile.do", "version",
                    URLEncoder.encode("1001", "UTF-8"),
                    "param", URLEncoder.encode(result, "UTF-8")
            );

            MediaType mediaType = MediaType.parse("application/param; charset=utf-8");
            RequestBody requestBody = RequestBody.create(mediaType, "");
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Response response = okHttpClient.newCall(request).execute();
            // Any status other than 200 is reported as a connection failure (-2), with the code
            // kept in errorLog.
            if (response.code() != 200) {
                errorLog = "response.code=" + response.code();
                response.close();
                return -2;
            }
            //获取response
            if (response != null) {
                //请求执行成功
                InputStream ins = response.body().byteStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
                StringBuffer sb = new StringBuffer();
                String s = "";
                // readLine drops line breaks, so a multi-line response is joined into one string
                // before analysisDownloadFile strips its wrapper.
                while ((s = reader.readLine()) != null) {
                    sb.append(s);
                }
                reader.close();
                ins.close();
                //解析返回的json
                result = sb.toString();
                return analysisDownloadFile(result);
            } else {
                errorLog = "response=null";
                return -4;
            }

        } catch (JSONException e) {
            // A JSON error while building the request maps to -1. IO errors from the call or the
            // read map to -2.
            e.printStackTrace();
            errorLog = e.toString();
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            errorLog = e.toString();
            return -2;
        }
    }

    /**
     * Runs the same scheme fetch as downloadData before uploading, so the data address, the zone
     * URL and the format flag are in place. xmlName is passed through unchanged.
     */
    public void uploadData(String xmlName, Context context) {
        MZLog.MZStabilityLog("");
        this.context = context;
        initDataTransmission();
        if (!LoginSet.userLogin.isLogin()) {
            AutoLoginBiz.login(context);
        } else {
            // 获取下载方案
            new MzCommonTask(context, R.string.get_downloadscheme, false,
                    new CommonTaskListener() {

                        @Override
                        public Object doingOperate() {
                            // Cleared so the dialog reports only this attempt.
                            errorLog = "";
                            return downloadFile();
                        }

                        @Override
                        public boolean resultOperate(Context context, Object data) {
                            int resultCode = (int) data;
                            switch (resultCode) {
                                case 0:
                                    dataTransmission.setDataURL(Constances.DATA_URL());
                                    // The table list from the DataManager properties is appended
                                    // after the field value. For example, field "A;B" and
                                    // properties "C" give "A;B;C"; an empty field gives "C"; empty
                                    // properties leave the field value as it is, null included.
                                    String uploadTables = DataManager.getInstance()
                                            .getProperties().getUpDateTable();
                                    String tables = DataTransmission_new.this.uploadTables;
                                    if (!TextUtils.isEmpty(uploadTables)) {

                                        tables = TextUtils.isEmpty(tables) ? uploadTables : tables +
                                                ";" + uploadTables;
                                    }
                                    // Sends the merged table list and the attachment flag;
                                    // completion comes back through onSuccess as UPLOADSUC.
                                    dataTransmission.uploadData(xmlName, tables, isUploadAttachment);
                                    break;
                                case -1:
                                case -3:
                                    AlertDialogs.getInstance().showAlertDialog(context, "提示", "解析下载方案失败\n" + errorLog);
                                    break;
                                case -2:
                                    AlertDialogs.getInstance().showAlertDialog(context, "提示", "获取下载方案失败\n" + errorLog);
                                    break;
                                case -4:
                                    AlertDialogs.getInstance().showAlertDialog(context, "提示", "获取下载地址失败\n" + errorLog);
                                    break;
                                case -5:
                                    AlertDialogs.getInstance().showAlertDialog(context, "提示", "解析下载文件json失败\n" + errorLog);
                                    break;
                            }
                            return false;
                        }

                        @Override
                        public void resultCancel(Context context) {

                        }
                    }).execute(new Void[0]);

        }
    }


    /**
     * Creates a new transfer object bound to the current context, projectId and service URLs, and
     * overrides three of its hooks with this class's zone and path rules. It must run before
     * downloadFile, because scheme parsing writes the zone URL and format flag into this instance.
     */
    public void initDataTransmission() {
        MZLog.MZStabilityLog("");
        dataTransmission = new DataTransmissionCASToDistrict(this, context, projectId,
                Constances.DATA_URL(), Constances.SERVICE_URL()) {
            @Override
            public boolean isAllowDown(String curZqCode) {
                // Allows a zone only when its code is at least as long as the top level's code.
                // Example: with maxZqCode 6 (county), "4301" is refused, while "430102" and
                // "430102003" are allowed.
                if (maxZqCode <= curZqCode.length()) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public String getZdbPath(String newZdbPath) {

                // Every download gets a new folder named after a timestamp, so an earlier project
                // is not overwritten.
                long currentTime = System.currentTimeMillis();
                //设置新的数据文件夹
                newZdbPath += new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(currentTime));
                String oldXmlPath = MapzoneConfig.getInstance().getLastMzmapPath();
                oldXmlPath = oldXmlPath.replace(".mzmap", ".zdb");
                //设置新的路径
                zdbFile = new File(MapzoneConfig.getInstance().getMZDataPath() + "/" + newZdbPath + "/" + newZdbPath + ".zdb");
                xmlFile = new File(zdbFile.getAbsolutePath().replace(".zdb", ".mzmap"));
                return zdbFile.getAbsolutePath();
            }

            // Fills every template with the chosen zone and target database and turns each
            // filter's placeholders into real conditions, then returns the same list it changed in
            // place. zoneCode needs at least two characters, because only its first two go into
            // the zone code field.
            @Override
            public List<ExTableRequest> BuildHNGYLRequest(String zoneCode, String mdbPath) {
                selectCode = zoneCode;
                // codes holds the province, city, county, township and village codes; any level
                // not known for this zone is "-1".
                String[] codes = obtainDistrict(zoneCode);
                List<OtherBuildRequestBean> beans = null;
                if (buildRequestListen != null) {

                    // The listener's list is read once per call and applied to every template
                    // below.
                    beans = buildRequestListen.whereString();
                }
                //给列表赋值
                for (ExTableRequest exTableRequest : tableRequestTemplet) {
                    //区划代码只取前两位
                    exTableRequest.setmZoneCode(zoneCode.substring(0, 2));
                    exTableRequest.setmTargetDb(mdbPath);

                    // The split needs whitespace on both sides and is case-sensitive, so "AND", or
                    // "and" without surrounding spaces, stays inside one clause.
                    String[] filterStrings = exTableRequest.getmQueryFilter().split("\\s+and\\s+");
                    String curFilterString = "";
                    int i = 0;
                    for (String filterString : filterStrings) {
//                        用户这么写  “表单1. 经办人 like #用户# and 表单2.合同人 = #用户#”
                        if (filterString.contains("#用户#")) {
                            // A clause containing "like" gets a prefix pattern: with user name u,
                            // "JBR like #用户#" becomes "JBR like 'u%'". Otherwise the name is
                            // quoted exactly.
                            if (filterString.contains("like")) {
                                filterString = filterString.replace("#用户#", "'" +
                                        LoginSet.userLogin.getLoginInfo().getUserName() + "%'");
                            } else {
                                filterString = filterString.replace("#用户#", "'" +
                                        LoginSet.userLogin.getLoginInfo().getUserName() + "'");
                            }
                        }
                        if (filterString.contains("#省#")) {
                            if (filterString.contains("like")) {
                                // When codes[0] is "-1" the province is unknown. The operator then
                                // becomes "!=" and is compared with '-1' instead of filtering by
                                // province. Example: "SF like #省#" becomes "SF != '-1'", while
                                // with codes[0] "43" it becomes "SF like '43%'".
                                if (codes[0].equals("-1")) {
                                    filterString = filterString.replace("like", "!=").replace("#省#", "'" +
                                            codes[0] + "'");
                                } else {
                                    filterString = filterString.replace("#省#", "'" +
                                            codes[0] + "%'");
                                }
                            } else {
                                if (codes[0].equals("-1")) {
                                    // For an equality clause, the same fallback replaces every "="
                                    // in the clause with "!=".
                                    filterString = filterString.replace("=", "!=").replace("#省#", "'" +
                                            codes[0] + "'");
                                } else {
                                    filterString = filterString.replace("#省#", "'" +
                                            codes[0] + "'");
                                }
                            }
                        }
                        // Same rule as for the province, using codes[1], the four-digit city code.
                        if (filterString.contains("#市#")) {
                            if (filterString.contains("like")) {
                                if (codes[1].equals("-1")) {
                                    filterString = filterString.replace("like", "!=").replace("#市#", "'" +
                                            codes[1] + "'");
                                } else {
                                    filterString = filterString.replace("#市#", "'" +
                                            codes[1] + "%'");
                                }
                            } else {
                                if (codes[1].equals("-1")) {
                                    filterString = filterString.replace("=", "!=").replace("#市#", "'" +
                                            codes[1] + "'");
                                } else {
                                    filterString = filterString.replace("#市#", "'" +
                                            codes[1] + "'");
                                }
                            }
                        }
                        // Same rule, using codes[2], the six-digit county code.
                        if (filterString.contains("#县#")) {
                            if (filterString.contains("like")) {
                                if (codes[2].equals("-1")) {
                                    filterString = filterString.replace("like", "!=").replace("#县#", "'" +
                                            codes[2] + "'");
                                } else {
                                    filterString = filterString.replace("#县#", "'" +
                                            codes[2] + "%'");
                                }
                            } else {
                                if (codes[2].equals("-1")) {
                                    filterString = filterString.replace("=", "!=").replace("#县#", "'" +
                                            codes[2] + "'");
                                } else {
                                    filterString = filterString.replace("#县#", "'" +
                                            codes[2] + "'");
                                }
                            }

                        }
                        // Same rule, using codes[3], the nine-digit township code.
                        if (filterString.contains("#乡#")) {
                            if (filterString.contains("like")) {
                                if (codes[3].equals("-1")) {
                                    filterString = filterString.replace("like", "!=").replace("#乡#", "'" +
                                            codes[3] + "'");
                                } else {
                                    filterString = filterString.replace("#乡#", "'" +
                                            codes[3] + "%'");
                                }
                            } else {
                                if (codes[3].equals("-1")) {
                                    filterString = filterString.replace("=", "!=").replace("#乡#", "'" +
                                            codes[3] + "'");
                                } else {
                                    filterString = filterString.replace("#乡#", "'" +
                                            codes[3] + "'");
                                }
                            }

                        }
                        // Same rule, using codes[4], the twelve-digit village code.
                        if (filterString.contains("#村#")) {
                            if (filterString.contains("like")) {
                                if (codes[4].equals("-1")) {
                                    filterString = filterString.replace("like", "!=").replace("#村#", "'" +
                                            codes[4] + "'");
                                } else {
                                    filterString = filterString.replace("#村#", "'" +
                                            codes[4] + "%'");
                                }
                            } else {
                                if (codes[4].equals("-1")) {
                                    filterString = filterString.replace("=", "!=").replace("#村#", "'" +
                                            codes[4] + "'");
                                } else {
                                    filterString = filterString.replace("#村#", "'" +
                                            codes[4] + "'");
                                }
                            }
                        }
                        // Rejoins the clauses with " and ", with no separator after the last one.
                        // Example: filter "XZQ like #县# and ZT = 1", zone "430102" and longZqCode
                        // true give "XZQ like '430102%' and ZT = 1".
                        if (i == filterStrings.length - 1) {
                            curFilterString += filterString;
                        } else {
                            curFilterString += (filterString + " and ");
                        }
                        i++;
                    }

                    if (beans != null) {
                        for (OtherBuildRequestBean where : beans) {
                            // Table names are compared case-insensitively. Each matching bean adds
                            // its text, so two matches add two prefixes.
                            if (where.getTableName().toLowerCase().equals(exTableRequest.getmTargetTable().toLowerCase())) {

                                // The bean text is put directly in front with no separator, so it
                                // must end with its own connector, such as "A = 1 and ".
                                curFilterString = where.getWhereString() + curFilterString;
                            }
                        }
                    }

                    // Overwrites the template's own filter, so the placeholders are gone from
                    // tableRequestTemplet after this call; the templates are rebuilt only when a
                    // scheme is parsed again.
                    exTableRequest.setmQueryFilter(curFilterString);
                }
                return tableRequestTemplet;
            }
        };
    }


    /**
     * On a finished download, the listener may take over. Otherwise a task fetches and unpacks the
     * config zip, then opens the new project. On a finished upload, only a notice is shown.
     */
    @Override
    public void onSuccess(String message, Object data) {
        //下载成功

        if (ExDataServiceDefine.DOWNSUCCESS.equals(message)) {

            if (dataTransmissionListener != null) {
                // A true result from the listener means the data went into an existing project, so
                // no new project folder is set up or opened.
                boolean isCoverProject = dataTransmissionListener.onDownLoadSuccess(selectCode, dataTransmission.getmDatas(),
                        tableRequestTemplet, context);
                //如果是覆盖数据，则不需要新建工程路径
                if (isCoverProject) {
                    return;
                }
            }


            // Relies on zdbFile and xmlFile, which getZdbPath set during this download.
            new MzCommonTask(context, R.string.get_configfile, false,
                    new CommonTaskListener() {

                        @Override
                        public Object doingOperate() {
                            return downloadConfigFile();
                        }

                        @Override
                        public boolean resultOperate(Context context, Object data) {
                            // 打开工程
                            String filePath;
                            // true means the config was unpacked and the .mzmap was put in place,
                            // so the project opens from xmlFile's folder; otherwise it opens from
                            // zdbFile's folder. Both paths come from getZdbPath and normally share
                            // one folder.
                            if ((boolean) data) {
                                filePath = xmlFile.getParent();
                            } else {
                                filePath = zdbFile.getParent();
                            }
                            MZLog.MZStabilityLog(" DataTracnsmission_new   resultOperate");
                            //异步打开工程
                            OpenProjectHelper.asyncOpenProject(context, filePath);
                            return false;
                        }

                        @Override
                        public void resultCancel(Context context) {

                        }
                    }).execute(new Void[0]);
        }
        // An upload success only triggers the notice; nothing else is reset.
        if (ExDataServiceDefine.UPLOADSUC.equals(message)) {
            ToolBoxHelper.noticeUploadSuccess(context);
        }

    }

    /**
     * Transfer failures are not acted on here.
     */
    @Override
    public void onFail(String message, Object data) {
    }

    /**
     * Progress messages from the transfer are ignored.
     */
    @Override
    public void onReceiveMessage(int max, String messageDesc, Object data) {
    }

    /**
     * Zips every entry in the app's GPX folder into track.zip inside the current data folder, and
     * posts it to uploadFile.do with its MD5 hash. It returns the server's actionData.msg, or a
     * fixed message when there is nothing to send or any step fails; it never throws.
     */
    public String uploadTrack() {
        MZLog.MZStabilityLog("");
        //获取轨迹文件的路径（轨迹界面“批量导出”写出 .tra 文件的目录）
        String trackPath = new File(android.os.Environment.getExternalStorageDirectory(),
                cn.dradavo.mapzone.constances.Constances.app_name + "/GPX").getAbsolutePath();
        String trackZipPath = new File(MapzoneConfig.getInstance().getMZDataPath() + "/" +
                MapzoneConfig.getInstance().getDataName() + "/track.zip").getAbsolutePath();
        //判断轨迹文件夹是否存在，不存在则直接警告本期没有轨迹需要上传。
        if (!new File(trackPath).exists()) {
            return "没有可上传的轨迹";
        }
        // Every entry in the folder is added, subfolders included, without any filter on the file
        // type.
        File[] files = new File(trackPath).listFiles();
        List<File> fileList = new ArrayList<>();
        for (File file : files) {
            fileList.add(file);
        }
        ZipUtils.zipFileList(fileList, new File(trackZipPath));
        // A zero-length zip is treated as no tracks and is not sent.
        if (new File(trackZipPath).length() == 0) {
            return "没有可上传的轨迹";
        }
        //开始上传轨迹
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                    .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                    .build();
        }
        JSONObject uploadtrackParma = new JSONObject();
        File uploadFile = new File(trackZipPath);
        String result = null;
        RequestBody requestBody;
        try {
            uploadtrackParma.put("token", LoginSet.userLogin.getLoginInfo().getToken());
            uploadtrackParma.put("projectId", projectId);
            JSONObject actionParam = new JSONObject();
            // The hash is computed from the zip on disk, so it must be taken after zipping and
            // before the upload.
            actionParam.put("fjHash", DataServiceUtils.getMD5Checksum(trackZipPath));
            actionParam.put("fjType", "zip");
            actionParam.put("userId", LoginSet.userLogin.getLoginInfo().getUserID());
            actionParam.put("version", "1001");
            uploadtrackParma.put("actionParam", actionParam);
            JSONObject downloadFileProject = new JSONObject();
            downloadFileProject.put("version", "1001");
            // fileOperate tells the upload service which handler processes the zip.
            downloadFileProject.put("fileOperate", "TrackHandler");
            uploadtrackParma.put("projectParam", downloadFileProject);
            //添加参数
            result = uploadtrackParma.toString();
            MediaType mediaType = MediaType.parse("application/x-zip");
            // The zip file is the POST body, and the JSON parameters go in the query string, as in
            // downloadFile.
            requestBody = RequestBody.create(mediaType, uploadFile);

            String url = String.format("%s?%s=%s&%s=%s", Constances.SERVICE_URL() + "uploadFile.do", "version",
                    URLEncoder.encode("1001", "UTF-8"),
                    "param", URLEncoder.encode(result, "UTF-8")
            );
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Response response = okHttpClient.newCall(request).execute();
            // Any status other than 200 returns the failure message without reading the body.
            if (response.code() != 200) {
                response.close();
                return "轨迹上传失败";
            }
            //请求执行成功
            InputStream ins = response.body().byteStream();
            BufferedReader reader;
            reader = new BufferedReader(new InputStreamReader(ins));
            StringBuffer sb = new StringBuffer();
            String s = "";
            while ((s = reader.readLine()) != null) {
                sb.append(s);
            }
            reader.close();
            ins.close();
            //解析返回的json
            String resultStr = sb.toString();
            resultStr = resultStr.trim();
            // Removes one outer pair of quotes and unescapes \" so the reply parses as JSON.
            // Example: "{\"actionData\":{\"msg\":\"ok\"}}" in quotes becomes
            // {"actionData":{"msg":"ok"}}, and "ok" is returned.
            if (resultStr.startsWith("\"")) {
                resultStr = resultStr.substring(1);
            }
            if (resultStr.endsWith("\"")) {
                resultStr = resultStr.substring(0, resultStr.lastIndexOf("\""));
            }
            resultStr = resultStr.replaceAll("\\\\\"", "\"");
            // Unlike analysisDownloadFile, there is no check for a missing "{" here; the resulting
            // substring exception reaches the last catch and gives the failure message.
            int start = resultStr.indexOf("{");

            JSONObject resultJson = new JSONObject(resultStr.substring(start));
            JSONObject actionData = resultJson.getJSONObject("actionData");
            return actionData.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
            return "轨迹上传失败";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "轨迹上传失败";
        } catch (IOException e) {
            e.printStackTrace();
            return "轨迹上传失败";
        } catch (Exception e) {
            // Catches everything else, such as null or index exceptions, so callers always get a
            // message string.
            e.printStackTrace();
            return "轨迹上传失败";
        }

    }

    /**
     * Prepares an empty configFile.zip and an empty configFile folder under the root path,
     * downloads configFileUrl into the zip, and unpacks it. It returns false when there is no URL
     * or on an IOException during the download; errors while preparing the files are only printed.
     */
    private boolean downloadConfigFile() {
        MZLog.MZStabilityLog("");
        File downloadFile = new File(MapzoneConfig.getInstance().getMZRootPath() + "/configFile.zip");
        File downloadDir = new File(MapzoneConfig.getInstance().getMZRootPath() + "/configFile");
        try {
            //创建文件夹
            if (downloadFile.exists()) {
                // Deleting and recreating the zip and the folder clears anything left over from an
                // earlier run before the new download.
                downloadFile.delete();
                downloadFile.createNewFile();
            } else {
                downloadFile.createNewFile();
            }
            if (downloadDir.exists()) {
                FileUtils.delFile(downloadDir.getAbsolutePath());
                downloadDir.mkdirs();
            } else {
                downloadDir.mkdirs();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                    .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                    .build();
        }
        int len = 0;
        // The check comes after the cleanup, so a missing URL still leaves an empty zip and folder
        // behind.
        if (TextUtils.isEmpty(configFileUrl)) {
            return false;
        }
        try {
            Request request = new Request.Builder()
                    .url(configFileUrl).build();
            Response response = okHttpClient.newCall(request).execute();
            // Copies the body in chunks of up to 1 MB, writing only the len bytes that each read
            // returned.
            byte[] buf = new byte[1024 * 1024];
            InputStream is = response.body().byteStream();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(downloadFile);
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
                // 下载完成
            } finally {
                // Both streams are closed even when a write fails; the IOException still reaches
                // the outer catch and gives false.
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
            }
            // The unzip result decides whether onSuccess opens the project from xmlFile's folder.
            return unZipConfigFile(downloadFile, downloadDir);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 解压出配置文件并赋值mzmap
     */
    public boolean unZipConfigFile(File configZipFile, File configDir) {
        // Needs zdbFile and xmlFile from getZdbPath, because every kept entry is moved or copied
        // into xmlFile's folder, the new project folder. Only top-level entries of the zip are
        // inspected.
        MZLog.MZStabilityLog("");
        try {
            List<File> otherFile = new ArrayList<>();
            //解压
            FileUtils.upZipFileFromWindows(configZipFile, configDir.getAbsolutePath());
            File[] files = configDir.listFiles();
            File cusFile = null;
            File[] biaodanFiles = null;
            File mzmapFile = null;
            //如果是mzmap则复制到新建的mzmap中
            for (File file : files) {
                if (file.isFile() && file.getName().toUpperCase().endsWith(".MZMAP")) {
                    //更新mzmap
                    TransmissionFileUtils.upDatamzmap(file.getAbsolutePath(), zdbFile.getName());
                    mzmapFile = file;
                } else if (file.isFile() && file.getName().toUpperCase().endsWith(".CUS")) {
                    cusFile = file;
                } else if (file.isDirectory() && file.getName().equals("表单")) {
                    // Only the files directly inside the 表单 folder are collected; they are moved
                    // after the loop.
                    biaodanFiles = file.listFiles();
                } else if (file.isFile() && file.getName().toUpperCase().endsWith(".CALCULATION")) {
                    otherFile.add(file);
                } else if (file.isDirectory()) {
                    // Other folders are copied, not moved; the extracted originals are removed in
                    // the finally block.
                    FileUtils.copyDir(file.getAbsolutePath(), xmlFile.getParent() + "/" + file.getName(), null);
                } else {
                    // Any other top-level file is moved straight into the project folder.
                    file.renameTo(new File(xmlFile.getParent() + "/" + file.getName()));
                }
            }
            //移动cus
            if (cusFile != null) {
                // The .cus file is moved under its own name.
                cusFile.renameTo(new File(xmlFile.getParent() + "/" + cusFile.getName()));
            }
            // The 表单 folder is created in the project even when the zip has none.
            File biaodanDir = new File(xmlFile.getParent() + "/表单");
            if (!biaodanDir.exists()) {
                biaodanDir.mkdirs();
            }
            if (biaodanFiles != null) {
                for (File file : biaodanFiles) {
                    // renameTo results are not checked, so an entry that fails to move is deleted
                    // with configDir.
                    file.renameTo(new File(biaodanDir.getAbsolutePath() + "/" + file.getName()));
                }
            }
            //移动mzmap
            if (mzmapFile != null) {
                //重命名
                mzmapFile.renameTo(new File(xmlFile.getParent() + "/" + xmlFile.getName()));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            //删除configFile文件夹
            FileUtils.delFile(configZipFile.getAbsolutePath());
            FileUtils.delFile(configDir.getAbsolutePath());
        }

        // true only means that no IOException was thrown.
        return true;
    }

    /**
     * Dispatches on the scheme's top-level "version" string: "1001" and "1002" return 0, and any
     * other value returns -3 with the raw text in errorLog. JSON errors propagate to
     * downloadScheme, which maps them to -3.
     */
    private int analysisDownloadScheme(String downloadFileStr) throws JSONException {
        MZLog.MZStabilityLog("");
        JSONObject downloadSchemeJson = new JSONObject(downloadFileStr);
        String version = downloadSchemeJson.getString("version");
        switch (version) {
            case "1001":
                analysisDownloadScheme1001(downloadSchemeJson);
                break;
            case "1002":
                analysisDownloadScheme1002(downloadSchemeJson);
                break;
            default:
                errorLog = downloadFileStr;
                return -3;

        }
        return 0;

    }

    /**
     * The file-list reply is a version prefix glued to JSON and possibly wrapped in quotes with
     * escaped inner quotes. Example: "1001{\"actionData\":...}" in quotes becomes version "1001"
     * with JSON {"actionData":...}. Every failure here returns -5.
     */
    private int analysisDownloadFile(String downloadFileStr) {
        MZLog.MZStabilityLog("");
        try {
            String version = "";
            //去掉外层引号和转义
            String headStr = "\"";
            downloadFileStr = downloadFileStr.trim();
            if (downloadFileStr.startsWith(headStr)) {
                downloadFileStr = downloadFileStr.substring(1);
            }
            if (downloadFileStr.endsWith(headStr)) {
                downloadFileStr = downloadFileStr.substring(0, downloadFileStr.lastIndexOf(headStr));
            }
            // The regex matches a backslash followed by a quote and replaces the pair with a plain
            // quote.
            downloadFileStr = downloadFileStr.replaceAll("\\\\\"", "\"");
            // Without a "{" there is no JSON to parse, so the whole text is logged and -5 is
            // returned.
            int start = downloadFileStr.indexOf("{");
            if (start < 0) {
                errorLog = downloadFileStr;
                return -5;
            }
            // Everything before the first "{" is taken as the version, so stray spaces or text
            // there send the reply to the default branch.
            version = downloadFileStr.substring(0, start);

            JSONObject downloadFileJson = new JSONObject(downloadFileStr.substring(start));
            switch (version) {
                case "1001":
                    return analysisDownloadFile1001(downloadFileJson);
                default:
                    errorLog = downloadFileStr;
                    return -5;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            errorLog = downloadFileStr;
            return -5;
        }

    }

    /**
     * Reads actionData.url, a map from file name to URL, in whatever order its keys come. The tile
     * schema is fetched and applied immediately during the loop. It returns -5 when no
     * downloadSchema.schema URL is present, otherwise the result of downloadScheme.
     */
    private int analysisDownloadFile1001(JSONObject downloadFileJson) throws JSONException {
        String downloadSchemeUrl = "";
        MZLog.MZStabilityLog("");

        JSONObject actionData = downloadFileJson.getJSONObject("actionData");
        JSONObject urlJson = actionData.getJSONObject("url");
        Iterator<String> urls = urlJson.keys();
        while (urls.hasNext()) {
            String urlKey = urls.next();
            String urlValue = urlJson.getString(urlKey);
            switch (urlKey) {
                case "downloadSchema.schema":
                    downloadSchemeUrl = urlValue;
                    break;
                case "configFile.zip":
                    configFileUrl = urlValue;
                    break;
                case "app_tilelist.schema":
                    // A tile schema failure is only printed, so it never changes the result code.
                    tileScheme(urlValue);
                    break;
            }
        }
        if (TextUtils.isEmpty(downloadSchemeUrl)) {
            errorLog = downloadFileJson.toString();
            return -5;
        }
        // The result of this call (0, -2 or -3) becomes the final result of downloadFile.
        return downloadScheme(downloadSchemeUrl);

    }

    /**
     * Saves the downloaded tile schema as app_tilelist.schema in the config path, then rebuilds
     * the web tile layers from it. cleanWebLayer runs first, so the previous web layers are gone
     * even if no new layer is added.
     */
    private void tileScheme(String url) {
        MZLog.MZStabilityLog("");
        //下载瓦片配置文件并解析
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                    .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                    .build();
        }
        Request request = new Request.Builder()
                .url(url).build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            InputStream ins = response.body().byteStream();
            // Decodes the body as UTF-8 in 1024-character chunks; read returns -1 at the end,
            // which stops the loop.
            char[] buffer = new char[1024];              //定义一个1024个字符的数组转存
            StringBuilder stringBuilder = new StringBuilder(); //定义一个字符串构造器构造字符串
            Reader reader = new InputStreamReader(ins, "UTF-8");  //定义一个读取流，以UTF-8的格式读取
            int len = -1;
            while ((len = reader.read(buffer, 0, buffer.length)) >= 0) {   //读取流，存入到数组中
                stringBuilder.append(buffer, 0, len);                              //根据读取流的的长度，将buffer存入的字符串存入到stringBuilder中
            }
            ins.close();
            reader.close();
            File tileListSchema = new File(MapzoneConfig.getInstance().getConfigPath() + "/app_tilelist.schema");
            if (tileListSchema.exists()) {
                tileListSchema.delete();
            }
            tileListSchema.createNewFile();
            // FileWriter uses the platform's default charset, not the UTF-8 used for reading.
            FileWriter fileWriter = new FileWriter(tileListSchema);
            fileWriter.write(stringBuilder.toString());
            fileWriter.close();
            //重新加载瓦片
            TileLayerManager tileLayerManager = MapzoneApplication.getInstance().getMainMapControl().getTileLayerManager();
            tileLayerManager.cleanWebLayer();
            // The same text that was saved is parsed, so the file on disk and the loaded layers
            // match.
            List<TileLayerParameter> tileLayerParameters = tileLayerManager.analysisTileSchemaFile(new JSONObject(stringBuilder.toString()));
            for (TileLayerParameter tileLayerParameter : tileLayerParameters) {
                // Each layer from the schema is added through addLayerAndSetUnVisible.
                tileLayerManager.addLayerAndSetUnVisible(tileLayerParameter);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Fetches the download scheme with a GET and decodes it as UTF-8. IO failures return -2 and
     * parse failures return -3, each with the exception text in errorLog.
     */
    private int downloadScheme(String downloadSchemeUrl) {
        MZLog.MZStabilityLog("");
        //下载配置文件并解析
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                    .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                    .build();
        }
        Request request = new Request.Builder()
                .url(downloadSchemeUrl).build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            InputStream ins = response.body().byteStream();
            char[] buffer = new char[1024];              //定义一个1024个字符的数组转存
            StringBuilder stringBuilder = new StringBuilder(); //定义一个字符串构造器构造字符串
            Reader reader = new InputStreamReader(ins, "UTF-8");  //定义一个读取流，以UTF-8的格式读取
            int len = -1;
            while ((len = reader.read(buffer, 0, buffer.length)) >= 0) {   //读取流，存入到数组中
                stringBuilder.append(buffer, 0, len);                              //根据读取流的的长度，将buffer存入的字符串存入到stringBuilder中
            }
            ins.close();
            reader.close();
            //解析配置文件
            String resultStr = stringBuilder.toString();

            // 0 here means tableRequestTemplet, maxZqCode, longZqCode and the zone URL are all set
            // for the transfer.
            return analysisDownloadScheme(resultStr);

        } catch (IOException e) {
            e.printStackTrace();
            errorLog = e.toString();
            return -2;
        } catch (JSONException e) {
            e.printStackTrace();
            errorLog = e.toString();
            return -3;
        }
    }

    /**
     * Rebuilds tableRequestTemplet from dataConfigure.dataCondition, one ExTableRequest per key
     * with its condition text. Every value read with getString, getBoolean or getJSONObject is
     * required; a missing one throws JSONException and leaves the template list partly built.
     */
    private void analysisDownloadScheme1001(JSONObject downloadSchema) throws JSONException {
        MZLog.MZStabilityLog("");
        tableRequestTemplet = new ArrayList<>();
        JSONObject dataConfigureJSON = downloadSchema.getJSONObject("dataConfigure");
        JSONObject dataCondition = dataConfigureJSON.getJSONObject("dataCondition");
        Iterator<String> conditions = dataCondition.keys();
        while (conditions.hasNext()) {
            String conditionName = conditions.next();
            String condition = dataCondition.getString(conditionName);
            // The key is trimmed because BuildHNGYLRequest compares it with bean table names.
            ExTableRequest exTableRequest = new ExTableRequest(conditionName.trim(), null, condition, true, null);
            tableRequestTemplet.add(exTableRequest);
        }
        longZqCode = dataConfigureJSON.getBoolean("longZqCode");
        String typeZq = dataConfigureJSON.getString("topZqLevel");
        String address = dataConfigureJSON.getString("address");
        // The scheme's data address is stored globally before downloadData or uploadData reads
        // Constances.DATA_URL().
        Constances.setDATA_IP(address);

        // topZqLevel maps to a code length: 省 2, 市 4, 县 6, 乡 9, 村 12, the same lengths
        // obtainDistrict recognises. An unknown level keeps the previous maxZqCode.
        switch (typeZq) {
            case "村":
                maxZqCode = 12;
                break;
            case "乡":
                maxZqCode = 9;
                break;
            case "县":
                maxZqCode = 6;
                break;
            case "市":
                maxZqCode = 4;
                break;
            case "省":
                maxZqCode = 2;
                break;
            default:
                break;
        }
        JSONObject zqJSON = downloadSchema.getJSONObject("getZQ");
        String zqURL = zqJSON.getString("address");
        if (TextUtils.isEmpty(Constances.getServiceProject())) {
            dataTransmission.setZqURL("http://" + zqURL + "/" + Constances.getDataProject() + "/");
        } else {

            dataTransmission.setZqURL("http://" + zqURL + "/" + Constances.getServiceProject() + "/" + Constances.getDataProject() + "/");
        }
    }

    /**
     * Same steps as the 1001 parser, plus the required useGenerateFileExt flag, which is passed on
     * to the transfer object.
     */
    private void analysisDownloadScheme1002(JSONObject downloadSchema) throws JSONException {
        MZLog.MZStabilityLog("");
        tableRequestTemplet = new ArrayList<>();
        JSONObject dataConfigureJSON = downloadSchema.getJSONObject("dataConfigure");
        JSONObject dataCondition = dataConfigureJSON.getJSONObject("dataCondition");
        Iterator<String> conditions = dataCondition.keys();
        while (conditions.hasNext()) {
            String conditionName = conditions.next();
            String condition = dataCondition.getString(conditionName);
            ExTableRequest exTableRequest = new ExTableRequest(conditionName.trim(), null, condition, true, null);
            tableRequestTemplet.add(exTableRequest);
        }
        longZqCode = dataConfigureJSON.getBoolean("longZqCode");
        String typeZq = dataConfigureJSON.getString("topZqLevel");
        String address = dataConfigureJSON.getString("address");
        //是否使用新格式的下载文件
        boolean useNewRequestData = dataConfigureJSON.getBoolean("useGenerateFileExt");
        // Written into the transfer object created by initDataTransmission for this call.
        dataTransmission.setUseNewRequestData(useNewRequestData);
        Constances.setDATA_IP(address);

        switch (typeZq) {
            case "村":
                maxZqCode = 12;
                break;
            case "乡":
                maxZqCode = 9;
                break;
            case "县":
                maxZqCode = 6;
                break;
            case "市":
                maxZqCode = 4;
                break;
            case "省":
                maxZqCode = 2;
                break;
            default:
                break;
        }
        JSONObject zqJSON = downloadSchema.getJSONObject("getZQ");
        String zqURL = zqJSON.getString("address");
        if (TextUtils.isEmpty(Constances.getServiceProject())) {
            dataTransmission.setZqURL("http://" + zqURL + "/" + Constances.getDataProject() + "/");
        } else {

            dataTransmission.setZqURL("http://" + zqURL + "/" + Constances.getServiceProject() + "/" + Constances.getDataProject() + "/");
        }
    }

    //根据code获取省市县乡村的code，未知级别为"-1"
    private String[] obtainDistrict(String curZqCode) {
        MZLog.MZStabilityLog("");
        // All five levels start as "-1", which BuildHNGYLRequest turns into a "!= '-1'"
        // comparison.
        String[] codes = new String[5];
        codes[0] = "-1";
        codes[1] = "-1";
        codes[2] = "-1";
        codes[3] = "-1";
        codes[4] = "-1";
        // When longZqCode is false, no level is filled in, whatever the code.
        if (longZqCode) {
            // Lengths 2, 4, 6, 9 and 12 fill the province, city, county, township and village
            // levels in turn; lengths 5, 7, 8, 10, 11 and above 12 leave every level at "-1".
            if (curZqCode.length() <= 2) {
                codes[0] = curZqCode.substring(0, 2);
            } else if (curZqCode.length() <= 4) {
                codes[0] = curZqCode.substring(0, 2);
                codes[1] = curZqCode.substring(0, 4);
            } else if (curZqCode.length() == 6) {
                codes[0] = curZqCode.substring(0, 2);
                codes[1] = curZqCode.substring(0, 4);
                codes[2] = curZqCode.substring(0, 6);
            } else if (curZqCode.length() == 9) {
                codes[0] = curZqCode.substring(0, 2);
                codes[1] = curZqCode.substring(0, 4);
                codes[2] = curZqCode.substring(0, 6);
                // Example: "430102003" gives {"43", "4301", "430102", "430102003", "-1"}.
                codes[3] = curZqCode;
            } else if (curZqCode.length() == 12) {
                codes[0] = curZqCode.substring(0, 2);
                codes[1] = curZqCode.substring(0, 4);
                codes[2] = curZqCode.substring(0, 6);
                codes[3] = curZqCode.substring(0, 9);
                codes[4] = curZqCode;
            }
        }
        // Always five entries, indexed province 0 to village 4, as BuildHNGYLRequest expects.
        return codes;
    }

}

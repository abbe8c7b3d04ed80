/*
 * Wraps the client's calls to the patrol server: submitting business records, fetching business
 * JSON and icons, downloading event pictures, uploading event attachments, listing and handling
 * events, reporting user position, paging tracks, and uploading app logs and device info. Most
 * methods fill a NetRequest.Builder with ROOT_IP_PORT, a project service path, an action name and
 * form parameters, build it, and pass it to the shared HttpHelper instance. They then return
 * HttpHelper's int key or string, and where a listener is given it is attached to the request. The
 * track, log and app-info methods instead build their own OkHttpClient on each call, with a
 * 3-second connect timeout, and post multipart or url-encoded forms directly. The global flag
 * APPConfiguration.DetailSettings.isShowEventEditor switches record upload and event listing to
 * their v2 endpoints, and the class has no instance fields, so it imposes no call order.
 */
package com.zallabex.zmnmodule.utils.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import cn.dradavo.mapzone.config.APPConfiguration;

import com.alibaba.fastjson.JSONObject;
import com.calvira.dradavo.utils.MZLog;
import com.zallabex.zmnmodule.bean.XhEventPicture;
import com.zallabex.zmnmodule.utils.TagUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holds no per-instance data, so any caller can create an instance and use methods independently.
 * Host and project paths are read from HttpConstatnt each time a method runs.
 */
public class ZmnBusinessForRequest {
    /**
     * The action names below are handed to NetRequest.Builder.actionService rather than used as
     * full URLs. XH_REGISTER_DATA_TABLE_OPT is posted by uploadBusinessJson under either the plain
     * or the "/v2/" project path.
     */
    public static final String XH_REGISTER_DATA_TABLE_OPT = "dataTableOpt.do";// 事件数据表
    /**
     * Unlike the action names, XH_SEND_APPINFO and XH_SEND_LOG start with "/" and are appended
     * directly to ROOT_IP_PORT with no project service segment. Both are non-final, so any
     * assignment to them changes the URL used by uploadAppInfo and uploadAppLog.
     */
    public static String XH_SEND_APPINFO = "/patrol/mobile/app/uploadAppInfo";
    public static String XH_SEND_LOG = "/patrol/mobile/app/uploadAppLog";
    public static final String XH_EVENT_HANDLE = "eventHandle.do";// 事件处置接口

    public static final String XH_GET_EVENT_LIST = "getEventList.do";// 事件列表接口
    /**
     * getEventList2 picks XH_GET_EVENT_LIST_351_v2 when the event editor flag is on and
     * XH_GET_EVENT_LIST_351 otherwise. XH_GET_EVENT_LIST is used only by getEventList.
     */
    public static final String XH_GET_EVENT_LIST_351 = "v3.5.1/getEventList.do";// 事件列表接口3.5.1版本接口
    public static final String XH_GET_EVENT_LIST_351_v2 = "v3.5.1/v2/getEventList.do";// 事件列表接口3.5.1版本v2接口

    public static final String XH_REGISTER_GET_BUSINESS_JSON = "v2/getBusinessJson.do";// 获取业务关联json
    /**
     * Ends in "/" because downloadIcon appends the icon file name to form the action, e.g.
     * "businessIco/" + "road.png" gives "businessIco/road.png".
     */
    public static final String XH_REGISTER_GET_BUSINESS_ICON = "businessIco/";// 获取icon

    public static final String XH_SEND_USER_POSITION_351 = "v3.5.1/sendUserPosition.do";// 发送实时位置3.5.1

    /**
     * Shared by uploadAdjunctFile and uploadAdjunctFileExecute, which send identical requests and
     * differ only in how HttpHelper runs them.
     */
    public static final String XH_WEB_FUNCTION_UPLOAD_ATTACHMENT = "uploadAttach.do";// 上传事件的附件

    /**
     * 上传卷宗业务数据；<br>
     * 事件编辑开关打开时使用 v2 路径下的 dataTableOpt.do，<br>
     * 关闭时使用原路径下的 dataTableOpt.do。
     *
     * @param actionType          业务类型
     * @param structKey           业务key
     * @param businessJson        业务数据
     * @param businessGuid        业务guid
     * @param businessPictureList 卷宗对应的文件名
     * @param listener            结果回调
     * @return 请求key
     */
    public int uploadBusinessJson(String actionType, String structKey,
                                  String businessJson, String businessGuid,
                                  List<XhEventPicture> businessPictureList,
                                  ZenveTroExpandListener listener) {
        // An empty or null action type returns 0 before anything is logged or sent; 0 is the
        // result of every early exit in this method, meaning no request was made.
        if (TextUtils.isEmpty(actionType)) {
            return 0;
        }
        MZLog.MZStabilityLog("actionType->" + actionType + "   structKey->" + structKey + "  businessJson->" + businessJson
                + "   businessGUID->" + businessGuid + "  deletePictures->");
        NetRequest.Builder requestBuilder = new NetRequest.Builder();
        String JSONData = "";
        // Action codes map to payload builders: "1" add, "2" delete by GUID, "3" update with
        // optional picture deletions. Any other code returns 0 without a request.
        if ("1".equals(actionType)) { // add
            JSONData = getAddJSONData(structKey, businessJson);
        } else if ("2".equals(actionType)) { // delete
            JSONData = getDeleteJSONData(structKey, businessGuid);
        } else if ("3".equals(actionType)) { // update
            JSONData = getUpdateJSONData(structKey, businessGuid, businessJson, businessPictureList);
        } else {
            return 0;
        }
        // The builders return null when UTF-8 encoding fails. TextUtils.isEmpty treats null like
        // "", so a failed encoding also ends here with 0.
        if (TextUtils.isEmpty(JSONData)) {
            return 0;
        }
        //事件编辑
        if (APPConfiguration.DetailSettings.isShowEventEditor) {
            // With the editor flag on, the same action is posted under ROOT_PROJECT_SERVICE +
            // "/v2/", otherwise under ROOT_PROJECT_SERVICE. Either way the encoded payload travels
            // in the single form field "data" with the caller's listener.
            requestBuilder.service(HttpConstatnt.ROOT_IP_PORT)
                    .projectService(HttpConstatnt.ROOT_PROJECT_SERVICE + "/v2/")
                    .actionService(XH_REGISTER_DATA_TABLE_OPT).addParams("data", JSONData).listener(listener);
        } else {
            requestBuilder.service(HttpConstatnt.ROOT_IP_PORT)
                    .projectService(HttpConstatnt.ROOT_PROJECT_SERVICE)
                    .actionService(XH_REGISTER_DATA_TABLE_OPT).addParams("data", JSONData).listener(listener);
        }

        NetRequest netRequest = requestBuilder.build();

        HttpHelper httpHelper = HttpHelper.getInstance();
        // The int returned by HttpHelper.postForForm is handed back unchanged as this method's
        // request key.
        return httpHelper.postForForm(netRequest);
    }

    /**
     * 业务数据新增拼接json，仅供uploadBusinessJson方法调用
     *
     * @param structKey    业务key
     * @param businessJson 业务数据
     * @return 编码后的json，编码失败时为null
     */
    private String getAddJSONData(String structKey, String businessJson) {
        // ude.add records the struct key, the operation name "add" and the raw business JSON. The
        // entity's toString output becomes the payload text.
        UploadDataEntity ude = new UploadDataEntity();
        ude.add(structKey, "add", businessJson);
        String retJSONData = "";
        try {
            // The entity text is URL-encoded as UTF-8 so it can be carried as a form value. On
            // UnsupportedEncodingException the method returns null, which uploadBusinessJson
            // rejects with 0.
            retJSONData = URLEncoder.encode(new String(ude.toString().getBytes(), "UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            retJSONData = null;
        }
        return retJSONData;
    }

    /**
     * 业务数据删除拼接json，仅供uploadBusinessJson方法调用
     *
     * @param structKey    业务key
     * @param businessGuid 业务guid
     * @return 编码后的json，编码失败时为null
     */
    private String getDeleteJSONData(String structKey, String businessGuid) {
        UploadDataEntity ude = new UploadDataEntity();
        // The delete payload carries only the GUID, wrapped as a single-quoted object literal; for
        // example a GUID of abc gives {GUID:'abc'}.
        String businessJson = "{GUID:'" + businessGuid + "'}";
        ude.add(structKey, "delete", businessJson);
        String retJSONData = "";
        try {
            // Same UTF-8 URL encoding and null-on-failure rule as getAddJSONData.
            retJSONData = URLEncoder.encode(new String(ude.toString().getBytes(), "UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            retJSONData = null;
        }
        return retJSONData;
    }

    /**
     * 业务数据更新拼接json，仅供uploadBusinessJson方法调用
     *
     * @param structKey              业务key
     * @param businessGUID           业务guid
     * @param businessJson           业务数据
     * @param businessPictureDeleted 卷宗删除对应的文件名
     * @return 编码后的json，编码失败时为null
     */
    private String getUpdateJSONData(String structKey, String businessGUID, String businessJson, List<XhEventPicture> businessPictureDeleted) {
        String deletePictures = "";
        // Each picture name may be a full path, but only its final file name is kept and the names
        // are joined with commas. For example "/sdcard/p/1.jpg" and "/sdcard/p/2.jpg" give
        // "1.jpg,2.jpg" once the trailing comma is cut.
        if (businessPictureDeleted != null && businessPictureDeleted.size() > 0) {
            for (XhEventPicture element : businessPictureDeleted) {
                File file = new File(element.getXh_event_picture_name());
                deletePictures += file.getName() + ",";
            }
            // Runs only when at least one name was appended, so the string always ends in a comma
            // and this removes exactly that one character.
            deletePictures = deletePictures.substring(0, deletePictures.length() - 1);
        }
        UploadDataEntity ude = new UploadDataEntity();
        ude.add(structKey, "update", businessJson);
        // Deleted pictures are attached under the business GUID only when the list produced at
        // least one name. A null or empty list sends a plain update.
        if (deletePictures != null && !deletePictures.equals("")) {
            ude.addDeletePicture(businessGUID, deletePictures);
        }
        String retJSONData = "";
        try {
            // Same UTF-8 URL encoding and null-on-failure rule as the add and delete builders.
            retJSONData = URLEncoder.encode(new String(ude.toString().getBytes(), "UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            retJSONData = null;
        }
        return retJSONData;
    }

    /**
     * 获取关联表json
     *
     * @param key 业务关联表key
     * @return 关联表json
     */
    public String getBusinessJson(String key) {

        // The listener is null because the result comes back from this call itself through
        // getSync.
        NetRequest.Builder requestBuilder = new NetRequest.Builder();
        requestBuilder.service(HttpConstatnt.ROOT_IP_PORT)
                .projectService(HttpConstatnt.ROOT_PROJECT_SERVICE)
                .actionService(XH_REGISTER_GET_BUSINESS_JSON).addParams("key", key).listener(null);

        NetRequest netRequest = requestBuilder.build();

        HttpHelper httpHelper = HttpHelper.getInstance();

        try {
            // Returns whatever getSync yields for the "key" parameter; an IOException is printed
            // and turned into an empty string.
            return httpHelper.getSync(netRequest);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 下载卷宗图片
     *
     * @param attachUrl 图片地址在服务器存储的url
     * @param savePath  图片本机位置
     */
    public boolean downBusinessEventPic(String attachUrl, String savePath) {
        // Both arguments are required. Empty or null values return false without touching the
        // network or the disk.
        if (TextUtils.isEmpty(attachUrl) || TextUtils.isEmpty(savePath)) {
            return false;
        }

        // savePath is treated as a directory and created along with any missing parents. The
        // mkdirs result is ignored; if the directory still cannot be used, opening the output
        // stream throws and the method returns false.
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        int byteread = 0;
        InputStream inStream = null;
        FileOutputStream fs = null;
        byte[] buffer = new byte[2048];

        try {

            HttpHelper httpHelper = HttpHelper.getInstance();
            // Unlike downloadIcon, the raw attachUrl string is passed to HttpHelper.DownloadFile
            // instead of a built NetRequest.
            inStream =  httpHelper.DownloadFile(attachUrl);

            // 文件名取自url的最后一段
            String fileName = attachUrl.substring(attachUrl.lastIndexOf("/"), attachUrl.length());

            // fileName keeps its leading "/", so a URL ending in "/a/b.jpg" saves to savePath +
            // "/b.jpg". A URL with no "/" makes lastIndexOf return -1, substring throws, and the
            // method returns false.
            File downloadFile = new File(savePath + fileName);
            if (downloadFile.exists()) {
                downloadFile.delete();
            }
            fs = new FileOutputStream(downloadFile);
            // Copies in 2048-byte chunks until read returns -1 at end of stream. Only the bytes
            // actually read are written, so a short last chunk is not padded.
            while ((byteread = inStream.read(buffer)) != -1) {
                fs.write(buffer, 0, byteread);
            }
            fs.flush();

        } catch (Exception e) {
            // 下载文件出错
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed whether or not the copy succeeded. A close failure returns
            // false from the finally block, so the method reports failure even after a complete
            // copy.
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (fs != null) {
                    fs.close();
                }
            } catch (IOException e) {
                // 关闭流失败
                e.printStackTrace();
                return false;
            }
        }

        // Reached only after the whole stream was written and flushed, and both streams were
        // closed without error.
        return true;
    }

    /**
     * 下载业务icon
     *
     * @param iconName 协会的iconName必须带图片类型格式，例如：XX.png等等
     * @param savePath 图标保存目录
     * @return 是否下载成功
     */
    public boolean downloadIcon(String iconName, String savePath) {
        // Same required-argument check as downBusinessEventPic.
        if (TextUtils.isEmpty(iconName) || TextUtils.isEmpty(savePath)) {
            return false;
        }

        NetRequest.Builder requestBuilder = new NetRequest.Builder();
        // The action is XH_REGISTER_GET_BUSINESS_ICON + iconName, so iconName goes straight into
        // the request path under the project service.
        requestBuilder.service(HttpConstatnt.ROOT_IP_PORT)
                .projectService(HttpConstatnt.ROOT_PROJECT_SERVICE)
                .actionService(XH_REGISTER_GET_BUSINESS_ICON + iconName).listener(null);

        NetRequest netRequest = requestBuilder.build();

        InputStream inStream = null;

        try {

            HttpHelper httpHelper = HttpHelper.getInstance();
            inStream = httpHelper.DownloadFile(netRequest);

            // The target path is a plain concatenation with no separator added, so savePath must
            // end with one. For example "/icons/" + "a.png" gives "/icons/a.png", but "/icons"
            // would give "/iconsa.png".
            File downloadFile = new File(savePath + iconName);
            if (downloadFile.exists()) {
                downloadFile.delete();
            }
            // The downloaded bytes are decoded into a Bitmap and then re-encoded, so the saved
            // file is PNG data whatever format the server sent. If the data cannot be decoded,
            // decodeStream returns null, the compress call throws, and the method returns false.
            Bitmap bitmap = BitmapFactory.decodeStream(inStream);

            FileOutputStream os = new FileOutputStream(downloadFile);

            // The inner finally always closes the output file, even if compress throws. That
            // exception then reaches the outer catch, which returns false.
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                inStream.close();
                os.flush();
            } finally {
                os.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The input stream is closed again here on every path. A failure while closing it
            // returns false even when the icon was already written.
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * 上传事件附件
     *
     * @param token     用户登陆认证的token
     * @param eventCode 事件的UUID
     * @param attachNum 附件对应的索引号
     * @param filePath  附件的本地存储路径
     * @param listener  上传结果回调接口
     * @return 上传对应的key
     */
    public int uploadAdjunctFile(String token, String eventCode, String attachNum, String filePath,
                                 ZenveTroExpandListener listener) {
        // Only filePath is checked, and 0 signals that no upload was started. token, eventCode and
        // attachNum are sent as given.
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        NetRequest.Builder netRequestBuilder = new NetRequest.Builder();
        // Form fields are token, attachType (taken from attachNum) and eventCode, plus the file
        // itself. uploadAdjunctFileExecute builds the same request.
        netRequestBuilder.service(HttpConstatnt.ROOT_IP_PORT).projectService(HttpConstatnt.ROOT_PROJECT_SERVICE)
                .actionService(XH_WEB_FUNCTION_UPLOAD_ATTACHMENT).addParams("token", token)
                .addParams("attachType", attachNum).addParams("eventCode", eventCode).file(new File(filePath))
                .listener(listener);
        NetRequest netRequest = netRequestBuilder.build();
        HttpHelper httpHelper = HttpHelper.getInstance();
        // Returns HttpHelper.uploadFile's int key unchanged.
        int uploadKey = httpHelper.uploadFile(netRequest);
        return uploadKey;
    }

    /**
     * 上传事件附件
     *
     * @param token     用户登陆认证的token
     * @param eventCode 事件的UUID
     * @param attachNum 附件对应的索引号
     * @param filePath  附件的本地存储路径
     * @param listener  上传结果回调接口
     * @return 上传的返回值
     */
    public String uploadAdjunctFileExecute(String token, String eventCode, String attachNum, String filePath,
                                           ZenveTroExpandListener listener) {
        // An empty filePath returns "" here rather than 0, because this variant returns a String.
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        NetRequest.Builder netRequestBuilder = new NetRequest.Builder();
        netRequestBuilder.service(HttpConstatnt.ROOT_IP_PORT).projectService(HttpConstatnt.ROOT_PROJECT_SERVICE)
                .actionService(XH_WEB_FUNCTION_UPLOAD_ATTACHMENT).addParams("token", token)
                .addParams("attachType", attachNum).addParams("eventCode", eventCode).file(new File(filePath))
                .listener(listener);
        NetRequest netRequest = netRequestBuilder.build();
        HttpHelper httpHelper = HttpHelper.getInstance();

        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "开始执行上传事件的附件");

        // Unlike uploadAdjunctFile, this runs the request through uploadFileExecute and returns
        // its String result unchanged; the listener is still set on the request.
        String uploadResultsStr = httpHelper.uploadFileExecute(netRequest);
        return uploadResultsStr;
    }

    /**
     * 事件列表接口
     *
     * @param token      用户登陆认证的token
     * @param orgBh      单位编号
     * @param eventType  事件编号
     * @param pagenum    页码
     * @param rowsnum    每页行数
     * @param handleType 处置方式
     * @param listener   服务连接回调
     * @return 上传对应的key
     */
    public int getEventList(String token, String orgBh, String eventType, String pagenum, String rowsnum,
                            String handleType, String startTime, String endTime, ZenveTroExpandListener listener) {

        // Posts to getEventList.do with token, org_bh, event_type, pagenum, rowsnum and
        // handle_type. getEventList2 is the variant that also sends start_date and end_date.
        NetRequest.Builder requestBuilder = new NetRequest.Builder();
        requestBuilder.service(HttpConstatnt.ROOT_IP_PORT).projectService(HttpConstatnt.ROOT_PROJECT_SERVICE)
                .actionService(XH_GET_EVENT_LIST).addParams("token", token).addParams("org_bh", orgBh)
                .addParams("event_type", eventType).addParams("pagenum", pagenum).addParams("rowsnum", rowsnum)
                .addParams("handle_type", handleType).listener(listener);
        // The Info log lists every form value except the token.
        Log.i("params", "org_bh: " + orgBh + ",event_type: " + eventType + ",pagenum:" + pagenum + ",rowsnum:" + rowsnum + ",handle_type:" + handleType);
        NetRequest netRequest = requestBuilder.build();

        HttpHelper httpHelper = HttpHelper.getInstance();

        // Returns postForForm's key unchanged.
        int returnKey = httpHelper.postForForm(netRequest);

        return returnKey;
    }

    /**
     * 事件列表接口
     *
     * @param token      用户登陆认证的token
     * @param orgBh      单位编号
     * @param eventType  事件编号
     * @param pagenum    页码
     * @param rowsnum    每页行数
     * @param handleType 处置方式
     * @param startTime  开始日期
     * @param endTime    结束日期
     * @param listener   服务连接回调
     * @return 上传对应的key
     */
    public int getEventList2(String token, String orgBh, String eventType, String pagenum, String rowsnum,
                             String handleType, String startTime, String endTime, ZenveTroExpandListener listener) {
        NetRequest.Builder requestBuilder = new NetRequest.Builder();
        //事件编辑
        if (APPConfiguration.DetailSettings.isShowEventEditor) {
            // With the editor flag on, the list comes from v3.5.1/v2/getEventList.do, otherwise
            // from v3.5.1/getEventList.do. Both branches send the same eight form fields, with
            // startTime and endTime sent under the keys start_date and end_date.
            requestBuilder.service(HttpConstatnt.ROOT_IP_PORT)
                    .projectService(HttpConstatnt.ROOT_PROJECT_SERVICE).actionService(XH_GET_EVENT_LIST_351_v2)
                    .addParams("token", token).addParams("org_bh", orgBh).addParams("event_type", eventType)
                    .addParams("pagenum", pagenum).addParams("rowsnum", rowsnum).addParams("handle_type", handleType)
                    .addParams("start_date", startTime).addParams("end_date", endTime).listener(listener);
        } else {
            requestBuilder.service(HttpConstatnt.ROOT_IP_PORT)
                    .projectService(HttpConstatnt.ROOT_PROJECT_SERVICE).actionService(XH_GET_EVENT_LIST_351)
                    .addParams("token", token).addParams("org_bh", orgBh).addParams("event_type", eventType)
                    .addParams("pagenum", pagenum).addParams("rowsnum", rowsnum).addParams("handle_type", handleType)
                    .addParams("start_date", startTime).addParams("end_date", endTime).listener(listener);
        }


        NetRequest netRequest = requestBuilder.build();

        HttpHelper httpHelper = HttpHelper.getInstance();

        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "开始执行事件列表的下载");

        // Returns postForForm's key unchanged, after the stability log has noted the download
        // start.
        return httpHelper.postForForm(netRequest);
    }

    /**
     * 事件处置接口
     *
     * @param token        用户登陆认证的token
     * @param event_uuid   事件UUID
     * @param event_type   事件编号
     * @param handle_type  处置方案
     * @param handle_desc  处置描述
     * @param handle_time  处置时间
     * @param handle_user  处置人
     * @param listener     服务连接回调
     * @return 上传对应的key
     */
    public int eventHandle(String token, String event_uuid, String event_type, String handle_type,
                           String handle_desc, String handle_time, String handle_user, ZenveTroExpandListener listener) {

        NetRequest.Builder requestBuilder = new NetRequest.Builder();
        // handle_desc is sent under the form key "handle_describe"; every other key matches its
        // parameter name.
        requestBuilder.service(HttpConstatnt.ROOT_IP_PORT).projectService(HttpConstatnt.ROOT_PROJECT_SERVICE)
                .actionService(XH_EVENT_HANDLE).addParams("token", token).addParams("event_uuid", event_uuid)
                .addParams("event_type", event_type).addParams("handle_type", handle_type)
                .addParams("handle_describe", handle_desc).addParams("handle_time", handle_time)
                .addParams("handle_user", handle_user).listener(listener);

        NetRequest netRequest = requestBuilder.build();

        HttpHelper httpHelper = HttpHelper.getInstance();

        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "开始执行事件处置接口");

        return httpHelper.postForForm(netRequest);
    }


    /**
     * 发送用户3.5.1实时位置
     *
     * @param token    用户登陆认证的token
     * @param position 当前用户的实时位置
     * @param distance 距离
     * @param time     发送用户实时位置的时间
     * @param status   上传状态
     * @param listener 服务连接回调
     * @return 上传对应的key
     */
    public int sendUserPosition(String token, String position, String distance, String time, String status,
                                ZenveTroExpandListener listener) {
        NetRequest.Builder requestBuilder = new NetRequest.Builder();
        // token, position, distance, time and status are passed through as strings with no checks.
        requestBuilder.service(HttpConstatnt.ROOT_IP_PORT).projectService(HttpConstatnt.ROOT_PROJECT_SERVICE)
                .actionService(XH_SEND_USER_POSITION_351).addParams("token", token)
                .addParams("position", position).addParams("distance", distance).addParams("time", time)
                .addParams("status", status).listener(listener);

        NetRequest netRequest = requestBuilder.build();

        HttpHelper httpHelper = HttpHelper.getInstance();

        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "sendUserPosition.do接口实时位置上传");

        // Returns postForForm's key unchanged.
        return httpHelper.postForForm(netRequest);
    }


    //分页获取轨迹，结果通过listener异步返回
    public String getCheckTrackContent(String token, String userId, int pagenum, int rowsnum, String startTime, String endTime, ZenveTroExpandListener listener) {

        // Without a token the method returns "" and sends nothing. It also returns "" after
        // queuing the call, so its return value never carries data; results come only through the
        // listener.
        if (TextUtils.isEmpty(token)) {
            return "";
        }
        // A new client with a 3000 ms connect timeout is built on every call, and its other
        // timeouts stay at OkHttp's defaults.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .build();

        // Unlike the builder-based calls, the URL is assembled by hand here: ROOT_IP_PORT, "/",
        // ROOT_PROJECT_SERVICE, then "/track/page".
        String url = HttpConstatnt.ROOT_IP_PORT + "/" + HttpConstatnt.ROOT_PROJECT_SERVICE + "/track/page";

        MultipartBody.Builder builder = new MultipartBody.Builder();

        builder.setType(MultipartBody.FORM);

        builder.addFormDataPart("token", token);
        builder.addFormDataPart("userId", userId);
        // Page number and row count are ints converted to decimal strings, e.g. 2 becomes "2".
        builder.addFormDataPart("pagenum", pagenum + "");
        builder.addFormDataPart("rowsnum", rowsnum + "");
        builder.addFormDataPart("startTime", startTime);
        builder.addFormDataPart("endTime", endTime);
        MultipartBody requestBody = builder.build();


        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // enqueue runs the call on OkHttp's dispatcher thread, so both callbacks reach the
        // listener off the calling thread. Listener code that touches UI must switch threads
        // itself.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("obsUploadAdjunct", e.toString());
                // Connection errors and timeouts arrive here and go to listener.onFailure as a
                // fixed failure note followed by the exception text.
                listener.onFailure("链接失败！: " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP status, including error codes, is delivered through onActionResponse as
                // the code string plus the body text. Reading the body with string() consumes it
                // fully.
                listener.onActionResponse(response.code() + "", response.body().string());
                Log.e("obsUploadAdjunct", response.message());
            }
        });

        return "";

    }

    //同步方式上传
    public boolean uploadAppLog(String authId, String appName, String phoneNumber, File file,
                                String token, String userId, String userName, String logContent, String adjunctName,
                                String appId) {


        // Starts false, so any path that never reads a "success" flag, including non-200 codes and
        // exceptions, reports failure.
        boolean returnBoolean = false;

        try {

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(3000, TimeUnit.MILLISECONDS) //超时时间
                    .build();

            // The URL is ROOT_IP_PORT followed directly by XH_SEND_LOG, with no project service
            // segment.
            String url = HttpConstatnt.ROOT_IP_PORT + XH_SEND_LOG;

            MultipartBody.Builder builder = new MultipartBody.Builder();

            builder.setType(MultipartBody.FORM);

            // The log file is sent as the "file" part under its own name, followed by the nine
            // string fields as separate form parts.
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            builder.addFormDataPart("file", file.getName(), body);
            builder.addFormDataPart("authId", authId);
            builder.addFormDataPart("appName", appName);
            builder.addFormDataPart("phoneNumber", phoneNumber);
            builder.addFormDataPart("token", token);
            builder.addFormDataPart("userId", userId);
            builder.addFormDataPart("userName", userName);
            builder.addFormDataPart("logContent", logContent);
            builder.addFormDataPart("adjunctName", adjunctName);
            builder.addFormDataPart("appId", appId);
            MultipartBody requestBody = builder.build();


            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            // execute blocks the calling thread until a response or an error arrives, so this
            // method must not be called on Android's main thread.
            Response response = client
                    .newCall(request)
                    .execute();
            int code = response.code();
            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "日志上传code：" + code);
            // Only HTTP 200 bodies are parsed, and the result is the JSON "success" value cast to
            // Boolean. For example {"success":true} gives true, a body without that key stays
            // false, and a null or non-Boolean value throws inside the try, so the method returns
            // false.
            if (code == 200){
                String json = response.body().string();
                JSONObject jsonObject = JSONObject.parseObject(json);
                if (jsonObject.containsKey("success")) {
                    returnBoolean = (Boolean) jsonObject.get("success");
                    if (returnBoolean) {
                        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "日志上传成功" + file.getName());
                    } else {
                        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "日志上传失败" + file.getName());
                    }
                }else {
                    MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "日志上传失败" + file.getName());
                }
            }else {
                // Non-200 responses are closed without their body being read.
                response.close();
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "日志上传失败" + file.getName());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // False unless a 200 response carried "success": true.
        return returnBoolean;

    }

    /**
     * 上传app信息
     * @return 服务端是否返回成功
     */
    public boolean uploadAppInfo(String authId, String appId, String userId, String phoneNumber, String userName,
                              String deviceId, String deviceModel, String deviceBrand,
                              String uiVersion, String systemVersion, String androidVersion, String appVersion,
                              String exInfo, String token){
        // Each argument is written to the stability log in parameter order, one line per value.
        MZLog.MZStabilityLog("上传信息：uploadAppInfo->" + authId);
        MZLog.MZStabilityLog("上传信息：uploadAppInfo->" + appId);
        MZLog.MZStabilityLog("上传信息：uploadAppInfo->" + userId);
        MZLog.MZStabilityLog("上传信息：uploadAppInfo->" + phoneNumber);
        MZLog.MZStabilityLog("上传信息：uploadAppInfo->" + userName);
        MZLog.MZStabilityLog("上传信息：uploadAppInfo->" + deviceId);
        MZLog.MZStabilityLog("上传信息：uploadAppInfo->" + deviceModel);
        MZLog.MZStabilityLog("上传信息：uploadAppInfo->" + deviceBrand);
        MZLog.MZStabilityLog("上传信息：uploadAppInfo->" + uiVersion);
        MZLog.MZStabilityLog("上传信息：uploadAppInfo->" + systemVersion);
        MZLog.MZStabilityLog("上传信息：uploadAppInfo->" + androidVersion);
        MZLog.MZStabilityLog("上传信息：uploadAppInfo->" + appVersion);
        MZLog.MZStabilityLog("上传信息：uploadAppInfo->" + exInfo);
        // token不写入日志，只标记是否存在
        MZLog.MZStabilityLog("上传信息：uploadAppInfo->" + (TextUtils.isEmpty(token) ? token : "***"));
        // Starts false, and only a 200 response whose "success" value is true changes it.
        boolean returnBoolean = false;
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(3000, TimeUnit.MILLISECONDS) //超时时间
                    .build();
            String url = HttpConstatnt.ROOT_IP_PORT + XH_SEND_APPINFO;
            MZLog.MZStabilityLog("上传信息：" + url);
            // Unlike uploadAppLog, the fields go as a url-encoded FormBody rather than multipart,
            // with no file attached. All fourteen values, including the token, are sent.
            RequestBody body = new FormBody
                    .Builder()
                    .add("authId", authId)
                    .add("appId", appId)
                    .add("userId", userId)
                    .add("phoneNumber", phoneNumber)
                    .add("userName", userName)
                    .add("deviceId", deviceId)
                    .add("deviceModel", deviceModel)
                    .add("deviceBrand", deviceBrand)
                    .add("uiVersion", uiVersion)
                    .add("systemVersion", systemVersion)
                    .add("androidVersion", androidVersion)
                    .add("appVersion", appVersion)
                    .add("exInfo", exInfo)
                    .add("token", token)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            // execute blocks the calling thread until a response or an error arrives, so this
            // method must not be called on Android's main thread.
            Response response = client
                    .newCall(request)
                    .execute();
            int code = response.code();
            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "软件信息上传code：" + code);
            // Same result rule as uploadAppLog: only a 200 body is parsed, and "success" decides
            // the outcome.
            if (code == 200){
                String json = response.body().string();
                JSONObject jsonObject = JSONObject.parseObject(json);
                if (jsonObject.containsKey("success")) {
                    returnBoolean = (Boolean) jsonObject.get("success");
                    if (returnBoolean) {
                        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "软件信息上传成功");
                    } else {
                        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "软件信息上传失败");
                    }
                }else {
                    MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "软件信息上传失败");
                }
            }else {
                // Non-200 responses are closed without their body being read.
                response.close();
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "软件信息上传失败");
            }
        } catch (Exception e) {
            // Parse errors, network errors, and a null or non-Boolean "success" value all land
            // here; the message is logged and the method returns false.
            MZLog.MZStabilityLog("uploadAppInfo Exception :" + e.getMessage());
            e.printStackTrace();
            returnBoolean = false;
        }
        return returnBoolean;
    }

}

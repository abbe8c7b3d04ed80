/*
 * Uploads a stored business event to the server: attachments listed in the event's ADJUNCT field
 * are sent one by one, then the event text. uploadEvent queues each job on one shared
 * single-thread executor, so events go up one at a time in submission order. uploadPicAndText logs
 * in first when there is no token. uploadData walks the attachments, keeping counts in an
 * UploadStatusBean, and uploadText drops missing files and sends the JSON. Results go through
 * onDataHttpResult, which writes the status into the bean, saves it by uid and tells the one
 * listener held by the singleton.
 */
package com.zallabex.zmnmodule.utils.weight;

import android.text.TextUtils;
import android.util.Log;

import com.calvira.dradavo.utils.MZLog;
import com.zallabex.zmnmodule.bean.BusinessContentBean;
import com.zallabex.zmnmodule.cloudstorage.CloudConstant;
import com.zallabex.zmnmodule.helper.user_status.BackOnLineLogin;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.TagUtils;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.more.DateUtils;
import com.zallabex.zmnmodule.utils.net.ZenveTroExpandListener;
import com.zallabex.zmnmodule.utils.net.NetManager;
import com.zallabex.zmnmodule.utils.string.CryptographyUtil;
import com.zallabex.zmnmodule.utils.string.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadEventUtils {

    /**
     * Held on the singleton, and the static result paths read it through getInstance(), so one
     * listener receives results for every queued event.
     */
    private UploadEventListener uploadEventListener;

    private static UploadEventUtils instance;
    /**
     * Static and created once with a single worker thread, so uploads never overlap and run in the
     * order uploadEvent queued them.
     */
    private static ExecutorService executorService;

    public static UploadEventUtils getInstance() {
        if (instance == null) {
            instance = new UploadEventUtils();
        }
        return instance;
    }


    private UploadEventUtils() {
        if (executorService == null) {
            //创建一个线程池
            executorService = Executors.newSingleThreadExecutor();
        }
    }

    public void uploadEvent(final BusinessContentBean businessContentBean) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                uploadPicAndText(businessContentBean);
            }
        });
    }

    /**
     * Runs on the executor thread. With an empty token an online login is tried: result status 1
     * continues with uploadData, while any other status tells the listener "-1" directly, without
     * saving a status to the database as onDataHttpResult would.
     */
    private void uploadPicAndText(final BusinessContentBean businessContentBean) {
        // 判断用户是否登录
        final String token = UserManager.getInstance().getUserToken();
        if (TextUtils.isEmpty(token)) {
            Log.i(StringUtils.TAG, "用户登录失败，请先登录！");

            BackOnLineLogin backOnLineLogin = new BackOnLineLogin();
            backOnLineLogin.setLoginResultListener(new BackOnLineLogin.LoginResultListener() {
                @Override
                public void loginResult(int resultStatus, String msg) {
                    if (resultStatus != 1) {
                        if (UploadEventUtils.getInstance().getUploadEventListener() != null)
                            UploadEventUtils.getInstance().getUploadEventListener().uploadEventHttpResult("-1", "用户登录失败，请先登录！");
                    } else {
                        uploadData(businessContentBean);
                    }
                }
            });
            backOnLineLogin.onLineLogin();
        } else {
            uploadData(businessContentBean);
        }
    }

    /**
     * 如果事件有附件，则先上传附件再上传文本
     *
     * @param businessContentBean
     */
    public void uploadData(final BusinessContentBean businessContentBean) {
        try {
            final String token = UserManager.getInstance().getUserToken();
            Log.i("doService", "上传事件：" + businessContentBean.getBnusinessJson());
            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "上传事件：" + businessContentBean.getBnusinessJson());
            JSONObject dataJsonObject = new JSONObject(businessContentBean.getBnusinessJson());
            UploadStatusBean uploadStatusBean = new UploadStatusBean();
            // Without ADJUNCT the fresh UploadStatusBean has count and total both 0, so isSuccess
            // is true and the text is sent directly.
            if (dataJsonObject.has("ADJUNCT")) {
                String adjunctionName = dataJsonObject.getString("ADJUNCT");
                // ADJUNCT holds the attachment array serialized as a string, so it is parsed a
                // second time.
                JSONArray jsonArrayAdjunction = new JSONArray(adjunctionName);
                // Each attachment adds at most one to uploadAdjunctCount: when it is already
                // uploaded, missing on disk, or answered "0" by the server. A failed upload adds
                // nothing. For example, three attachments with one uploaded earlier, one missing
                // and one failing give 2 of 3, and isSuccess is false.
                uploadStatusBean.adjunctTotal = jsonArrayAdjunction.length();

                Log.d("TAGT", "附件数量adjunctTotal:" + uploadStatusBean.adjunctTotal);

                long current = new Date().getTime();
                // The date is used only by the two log lines below, where substring(0, 6) keeps
                // the year and month digits.
                String monthDate = DateUtils.longTimeFormatString(current, "yyyyMMdd");

                Log.i("uploadData", "yyyyMM：" + monthDate.substring(0, 6));
                Log.i("uploadData", "yyyyMMdd：" + monthDate);
                for (int i = 0; i < jsonArrayAdjunction.length(); i++) {//逐个上传附件
                    JSONObject fileObject = jsonArrayAdjunction.getJSONObject(i);
                    if (fileObject == null) {
                        continue;
                    }
                    // An attachment with a nonzero updateStatus is counted, not resent. With a
                    // nonzero cloud storage type, reaching the total here sends the text right
                    // away from inside the loop.
                    if (fileObject.has("updateStatus") && fileObject.getInt("updateStatus") != 0) {
                        uploadStatusBean.uploadAdjunctCount++;
                        if (CloudConstant.cloudStorageType != 0 && uploadStatusBean.isSuccess()) {
                            uploadText(businessContentBean, uploadStatusBean);
                        }
                        Log.d("TAGT", "附件上传成功，无须重复上传:" + uploadStatusBean.uploadAdjunctCount);
                        continue;
                    }
                    String sourcePath = fileObject.getString("sourcePath");
                    // A missing file counts as done, and its index is recorded (in ascending
                    // order) so uploadText can drop it from ADJUNCT before sending.
                    if (!new File(sourcePath).exists()) {
                        uploadStatusBean.noexistslist.add(i);

                        Log.d("TAGT", "附件new File(sourcePath).exists():" + uploadStatusBean.uploadAdjunctCount);
                        uploadStatusBean.uploadAdjunctCount++;
                        if (CloudConstant.cloudStorageType != 0 && uploadStatusBean.isSuccess()) {
                            uploadText(businessContentBean, uploadStatusBean);
                        }
                        continue;
                    }
                    int fileType = fileObject.getInt("fileType");
                    //上传附件
                    String uploadAdjunctInfo = NetManager.getInstance().getBusinessForRequest().uploadAdjunctFileExecute(token, businessContentBean.getBnusinessUid(), "" + fileType, sourcePath, null);
                    if (TextUtils.isEmpty(uploadAdjunctInfo) || uploadAdjunctInfo.length() == 0) {
                        Log.d(StringUtils.TAG, "附件上传失败，path=" + sourcePath);
                        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "附件上传失败，path=" + sourcePath);
                    } else {
                        // The answer is Base64-decoded, and only a decoded "0" counts. The new
                        // updateStatus is written back into the ADJUNCT string and saved at once,
                        // so a later run skips this file even if the text upload fails.
                        uploadAdjunctInfo = CryptographyUtil.convertBase64ToString(uploadAdjunctInfo);
                        Log.d(StringUtils.TAG, "2222附件上传成功，返回结果：" + uploadAdjunctInfo);
                        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "附件上传成功，返回结果：" + uploadAdjunctInfo);
                        /** 修改附件上传成功状态*/
                        if ("0".equalsIgnoreCase(uploadAdjunctInfo)) {
                            fileObject.put("updateStatus", 1);
                            jsonArrayAdjunction.put(i, fileObject);
                            dataJsonObject.put("ADJUNCT", jsonArrayAdjunction.toString());
                            businessContentBean.setBnusinessJson(dataJsonObject.toString());
                            // 更新数据库
                            DBManager.getInstance().getContentDatabaseOperations().insertOrUpdateByUid(businessContentBean.getBnusinessUid(), businessContentBean);
                            //让文件上传结果累积
                            uploadStatusBean.uploadAdjunctCount++;
                        }
                    }

                }

                // With cloud storage type 0 the text is sent only here, after the loop. A
                // shortfall in the count reports failure whatever the storage type.
                if (CloudConstant.cloudStorageType == 0 && uploadStatusBean.isSuccess()) {//每个附件都上传成功
                    uploadText(businessContentBean, uploadStatusBean);
                } else if (!uploadStatusBean.isSuccess()) {
                    uploadFailure(businessContentBean);
                }
            } else {
                //无附件，直接上传文本
                uploadText(businessContentBean, uploadStatusBean);
            }
        } catch (Exception e) {
            // Any JSON, file or network exception above is reported as "-1" with its message, and
            // that status is saved.
            e.printStackTrace();
            onDataHttpResult(businessContentBean, "-1", e.getMessage());
        }
    }

    private static void uploadFailure(BusinessContentBean businessContentBean) {

        onDataHttpResult(businessContentBean, "-1", "附件上传失败,请稍后重试");

    }

    private void uploadText(final BusinessContentBean businessContentBean, final UploadStatusBean uploadStatusBean) {
        // Captured before the request, so the callback reports the attachment state as it was at
        // send time.
        final boolean unloadAdjunctStatus = uploadStatusBean.isSuccess();
        Log.d(StringUtils.TAG, "unloadAdjunctStatus:" + unloadAdjunctStatus + "  uid: " + businessContentBean.getBnusinessUid());
        Log.d(StringUtils.TAG, "附件adjunctTotal:" + uploadStatusBean.adjunctTotal + "  ，uploadAdjunctCount: " + uploadStatusBean.uploadAdjunctCount);
        // Indices are removed from the highest down, so each removal leaves the indices still to
        // remove in place; for example, [1, 3] on five entries removes 3 and then 1. An index past
        // the end is skipped. On a JSON error the text is sent without pruning.
        if (uploadStatusBean.noexistslist.size() > 0) {
            //删除不存在文件
            try {
                JSONObject dataJsonObject = new JSONObject(businessContentBean.getBnusinessJson());
                if (dataJsonObject.has("ADJUNCT")) {
                    String adjunctionName = dataJsonObject.getString("ADJUNCT");
                    JSONArray jsonArrayAdjunction = new JSONArray(adjunctionName);
                    for (int i = uploadStatusBean.noexistslist.size() - 1; i > -1; i--) {
                        int v = uploadStatusBean.noexistslist.get(i);
                        if (jsonArrayAdjunction.length() > v)
                            jsonArrayAdjunction.remove(v);
                    }
                    dataJsonObject.put("ADJUNCT", jsonArrayAdjunction.toString());
                    businessContentBean.setBnusinessJson(dataJsonObject.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Results arrive both as the int return value and through the listener; onFailure reports
        // "-1" with the error message.
        int updateType = NetManager.getInstance().getBusinessForRequest().uploadBusinessJson(businessContentBean.getBusinessStatus().getCurrentAction(), businessContentBean.getBnusinessKey(), businessContentBean.getBnusinessJson(), businessContentBean.getBnusinessUid(), null, new ZenveTroExpandListener() {
            @Override
            public void onFailure(String errorMsg) {
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "事件更新失败:" + errorMsg);
                onDataHttpResult(businessContentBean, "-1", errorMsg);
            }

            @Override
            public void onActionResponse(String s) throws IOException {

            }

            @Override
            public void onActionResponse(String businessStatus, String backInfo) {
                // Only businessStatus "0" is handled, and other values are ignored here. Even
                // after the text is accepted, the saved status is "1" only when every attachment
                // was counted, otherwise "-1".
                if ("0".equalsIgnoreCase(businessStatus)) {
                    String status, msg;
                    Log.d(StringUtils.TAG, "附件unloadAdjunctStatus2:" + unloadAdjunctStatus + "  uid2: " + businessContentBean.getBnusinessUid());
                    MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "unloadAdjunctStatus2:" + unloadAdjunctStatus + "  uid2: " + businessContentBean.getBnusinessUid());
                    if (unloadAdjunctStatus) {
                        status = "1";
                        msg = "上传成功";
                    } else {
                        status = "-1";
                        msg = "附件上传失败";
                    }
                    onDataHttpResult(businessContentBean, status, msg);

                    Log.d(StringUtils.TAG, "附件事件更新成功:" + businessStatus + ",----." + backInfo + ",businessStatus:" + status);
                    MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "事件更新成功:" + businessStatus + ",----." + backInfo);
                }
            }
        });
        // A return value of 0 reports a text upload failure.
        if (updateType == 0) {
            onDataHttpResult(businessContentBean, "-1", "文本上传失败");

        }
    }

    /**
     * Converts bytes to MB by dividing by 1048576 (2^20) and formats with "#.00". For example,
     * 1572864 bytes gives "1.50", and 524288 gives ".50" with no leading zero. A length of 0,
     * which File.length also returns for a missing file, gives "0".
     */
    public static String getFileMbSize(File data) {
        long size = data.length();
        final DecimalFormat df = new DecimalFormat("#.00");
        if (size == 0) {
            return "0";
        }
        return df.format(size / 1048576.0);
    }

    /**
     * The add status is set, getStatusString() is copied into uploadLoadStatus, and the bean is
     * saved by uid before the listener, if any, is called.
     */
    private static void onDataHttpResult(BusinessContentBean businessContentBean, String status, String msg) {

        businessContentBean.getBusinessStatus().setAddStatus(status);
        businessContentBean.setUploadLoadStatus(businessContentBean.getBusinessStatus().getStatusString());
        DBManager.getInstance().getContentDatabaseOperations().insertOrUpdateByUid(businessContentBean.getBnusinessUid(), businessContentBean);
        UploadEventListener eventListener = UploadEventUtils.getInstance().getUploadEventListener();
        if (eventListener != null) {
            eventListener.uploadEventHttpResult(status, msg);
        }
    }

    public void setUploadEventListener(UploadEventListener uploadEventListener) {
        this.uploadEventListener = uploadEventListener;
    }

    public UploadEventListener getUploadEventListener() {
        return uploadEventListener;
    }

    public interface UploadEventListener {
        void uploadEventHttpResult(String code, String msg);
    }

    /**
     * Counts for one uploadData run, created fresh per call. isSuccess is true when the count
     * reaches the total, including 0 of 0.
     */
    public class UploadStatusBean {
        public int uploadAdjunctCount = 0;
        public int adjunctTotal = 0;
        public ArrayList<Integer> noexistslist = new ArrayList<>();

        public boolean isSuccess() {
            return uploadAdjunctCount == adjunctTotal;
        }
    }
}

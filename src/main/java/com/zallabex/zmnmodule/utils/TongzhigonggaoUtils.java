/*
 * Fetches notices from the server through the heartbeat request, saves each message to the local
 * notification table, and then opens NoticeListActivity if any notices are stored. A progress
 * dialog is shown before the background task starts and is dismissed in the task's result
 * callback. When there is no network the request is skipped and the stored notices are shown
 * directly. The static instance refers to the most recently constructed object.
 */
package com.zallabex.zmnmodule.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.NetworkUtils;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.activity.NoticeListActivity;
import com.zallabex.zmnmodule.bean.LoopEntity;
import com.zallabex.zmnmodule.bean.XhNotice;
import com.zallabex.zmnmodule.utils.constant.AppConstant;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.net.NetManager;
import com.zallabex.zmnmodule.utils.string.CryptographyUtil;
import com.zallabex.zmnmodule.utils.weight.CustomProgressDialog2;

import java.util.List;

public class TongzhigonggaoUtils {
    private CustomProgressDialog2 progressDialog2;
    private Context context;

    /**
     * Null until the first constructor call; each new constructor call replaces it.
     */
    public static TongzhigonggaoUtils instance;

    public TongzhigonggaoUtils(Context context) {
        this.context = context;
        instance = this;
    }

    public static TongzhigonggaoUtils getInstance() {
        return instance;
    }

    //通知公告
    public void executeTZGG() {
        long currentTime = System.currentTimeMillis();
        // The request time is saved before the request, so it is recorded even when the device is
        // offline or the request fails.
        MapzoneConfig.getInstance().putLong("NOTICE_UPDATE_TIME", currentTime);  //保存本次请求通知公告的时间

        requestNotificationData();
    }

    /**
     * 请求通知公告
     */
    public void requestNotificationData() {

        // The network counts as available only if a network type is present and the device reports
        // a connection; otherwise the user goes straight to the stored notices.
        boolean isNetAvailable = NetworkUtils.getNetworkType() != NetworkUtils.NetworkType.NETWORK_NO && NetworkUtils.isConnected();

        if (!isNetAvailable) {
            skipNotificationListActivity();
            return;
        }

        // 显示进度对话框
        showCustomProgressDialog();

        MzCommonTask task = new MzCommonTask(context, "数据请求中...", new CommonTaskListener() {
            @Override
            public Object doingOperate() throws Exception {
                // Runs in the task's background step. An empty response or "0" stops with false. A
                // response that does not start with "{" is Base64-decoded first, and a decoded
                // "101" also stops with false.
                String response = NetManager.getInstance().getTrackForRequest().heartBeatExecute();
                //接口无返回则跳出请求
                if (TextUtils.isEmpty(response) || response.length() == 0 || response.equals("0")) {
                    return false;
                }
                if (!response.startsWith("{")) {
                    //返回的字符串不是JSON时需由Base64解码
                    response = CryptographyUtil.convertBase64ToString(response);
                    if (response.equals("101")) {
                        return false;
                    }
                }
                //解析返回的数据
                LoopEntity loopEntity = new Gson().fromJson(response, LoopEntity.class);
                if (loopEntity == null) {
                    return false;
                }
                // Messages are saved only when the status is "0"; any other status returns true
                // without saving anything.
                if (loopEntity.getStatus() != null && loopEntity.getStatus().equals("0")) {
                    LoopEntity.Data data = loopEntity.getData();
                    if (data == null) {
                        return true;
                    }
                    List<LoopEntity.Massage> massageList = data.getMassage();
                    if (massageList == null) {
                        return true;
                    }
                    //保存消息的核心处理
                    for (LoopEntity.Massage massage : massageList) {
                        XhNotice notice = new XhNotice();
                        notice.setMsg_content(massage.getContent());
                        notice.setMsg_time(massage.getTime());
                        notice.setSender(massage.getSender());
                        // A non-numeric urgency makes Integer.parseInt throw out of doingOperate,
                        // so the messages after it in the list are not saved.
                        notice.setMsg_priority(Integer.parseInt(massage.getUrgency()));
                        DBManager.getInstance().getNotificationDatabaseOperations().insertOrUpdateByUid(-1, notice);
                    }
                }
                return true;
            }

            @Override
            public boolean resultOperate(Context context, Object obj) throws Exception {
                // The returned obj is not checked, so the list opens (or the "no notices" alert
                // shows) after every completed task, using whatever is stored.
                skipNotificationListActivity();
                // 关闭等待动画效果
                dimissCustomProgressDialog();
                return false;
            }

            @Override
            public void resultCancel(Context context) throws Exception {

            }
        });

        //不使用任务自带的进度框，由自定义进度框手动关闭
        task.setShowProgressDialog(false);
        task.execute();
    }

    /**
     * 跳转到消息列表
     */
    private void skipNotificationListActivity() {
        // FLAG_ACTIVITY_NEW_TASK lets the activity start even when the context is not an Activity.
        // If the table is empty, an alert is shown instead of the list.
        Intent notificationIntent = new Intent(context, NoticeListActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<XhNotice> xhAllNotice = DBManager.getInstance().getNotificationDatabaseOperations().selectAllBy();
        if (xhAllNotice == null || xhAllNotice.isEmpty()) {
            AlertDialogs.showAlertDialog(context, "没有收到通知公告！");
            return;
        }
        AppConstant.openActivityAnimate(context);
        context.startActivity(notificationIntent);

    }

    private void showCustomProgressDialog() {

        // A dialog is created only when none is held, so repeated calls do not stack dialogs.
        if (progressDialog2 == null) {
            progressDialog2 = new CustomProgressDialog2(context, "等待...", R.anim.frame);
            progressDialog2.show();
        }
    }

    private void dimissCustomProgressDialog() {
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
            // Clearing the reference lets the next request create a new dialog.
            progressDialog2 = null;
        }
    }
}

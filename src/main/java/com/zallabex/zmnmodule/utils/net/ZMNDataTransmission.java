/*
 * Starts project data downloads through one shared UploadAndDown and, on success, opens the
 * downloaded project as the current map project. downloadData stores the context and the xhlayer_
 * project name that the success callback later reads, so it must run before a result arrives. On
 * success the open project is closed, one older entry with the same name prefix is deleted, the
 * new file is opened asynchronously and the listener is told. Failures go straight to the
 * listener.
 */
package com.zallabex.zmnmodule.utils.net;

import android.content.Context;
import android.text.TextUtils;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.OpenProjectHelper;

import com.draderio.mapzone.data.core.DataManager;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tordedor.UploadAndDown;
import com.tornelor.UploadAndDownMessage;
import com.zallabex.zmnmodule.utils.TagUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ZMNDataTransmission {
    private UploadAndDown uploadAndDown;
    private Context context;
    private String zdbName;

    /**
     * 上传数据完成的结果监听器
     */
    private UploadDataMessageListener uploadDataMessageListener;

    public void setUploadDataMessageListener(UploadDataMessageListener uploadDataMessageListener) {
        this.uploadDataMessageListener = uploadDataMessageListener;
    }

    /**
     * The instance is created on the first call, and init runs before it is returned, so callers
     * get one whose uploadAndDown is set.
     */
    public static ZMNDataTransmission getInstance() {
        if (dataTransmission == null) {
            dataTransmission = new ZMNDataTransmission();
            dataTransmission.init();
        }
        return dataTransmission;
    }

    private static ZMNDataTransmission dataTransmission;

    private void init() {
        // message is an instance field initializer, so it is already assigned when the constructor
        // finishes and init passes it here.
        uploadAndDown = new UploadAndDown(message, MapzoneConfig.getInstance().getMZRootPath());
    }

    /**
     * 开启下载数据
     * @param dwcode
     * @param usercode
     * @param orgcode
     */
    public void downloadData(Context context, String dwcode, String usercode, String orgcode, String zqcode, String ip, String projectName) {
        this.context = context;
        zdbName = "xhlayer_" + projectName;
        Map<String, Object> map = new HashMap<>();
        map.put("dwcode", dwcode);
        map.put("usercode", usercode);
        map.put("orgcode", orgcode);
        // A null or empty zqcode is sent as "0".
        if (TextUtils.isEmpty(zqcode)) {
            zqcode = "0";
        }
        map.put("zqcode", zqcode);
        String o = orgcode;
        // Only the first four characters of orgcode name the project: "33010203" gives o = "3301"
        // and a projectId of the mapzone_id string plus "_3301". A code of four or fewer
        // characters is used whole.
        if (!TextUtils.isEmpty(orgcode) && orgcode.length() > 4) {
            o = orgcode.substring(0, 4);
        }
        String projectId = context.getResources().getString(R.string.mapzone_id) + "_" + o;
        // the data upload sends the project's data to this same scheme
        Constances.setDataProject(projectId);
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "开始下载数据ip:" + ip + " 工程名称:" + zdbName + " 项目标识:" + projectId + " 项目参数：dwcode:" + dwcode + "  usercode:" + usercode + "  orgcode:" + orgcode + "  zqcode:" + zqcode);
        uploadAndDown.RequestBlockActivity(zdbName, ip, projectId, map, context);
    }

    private UploadAndDownMessage message = new UploadAndDownMessage() {
        @Override
        public void onSuccess(String filePath, Object obj) {
            String deleteFile = "";
            // The path may carry an extra file before a %% marker, so "old%%new" sets deleteFile
            // to "old" and opens "new". Without the marker, deleteFile stays empty.
            if (filePath.contains("%%")) {
                String[] split = filePath.split("%%");
                deleteFile = split[0];
                filePath = split[1];
            }
            File file = new File(filePath);
            // A missing file ends the callback at this point, so the listener hears neither
            // success nor failure.
            if (file.exists() == false) return;
            filePath = file.getAbsolutePath();
            MZLog.MZStabilityLog("打开工程");
            if (DataManager.getInstance().isLoadData()) {
                OpenProjectHelper.closeProject(context, MapzoneApplication.getInstance().getMainMapControl());
            }
            File[] files = new File(MapzoneConfig.getInstance().getMZDataPath()).listFiles();
            // At most one entry is deleted: the first whose name starts with zdbName but differs
            // from the new file's name.
            for (File f : files) {
                if (f.getName().startsWith(zdbName) && !f.getName().equals(file.getName())) {
                    FileUtils.deleteDir(f.getAbsolutePath());
                    break;
                }
            }
            OpenProjectHelper.asyncOpenProject(context, filePath);
            if (uploadDataMessageListener != null) {
                uploadDataMessageListener.uploadDataSuccess(deleteFile, obj);
            }
        }

        @Override
        public void onFail(String result, Object o) {
            if (uploadDataMessageListener != null) {
                uploadDataMessageListener.uploadDataFail(result, o);
            }
        }

        @Override
        public void onReceiveMessage(int i, String s, Object o) {

        }
    };

    public interface UploadDataMessageListener {
        void uploadDataSuccess(String deleteFile, Object obj);

        void uploadDataFail(String result, Object o);
    }
}

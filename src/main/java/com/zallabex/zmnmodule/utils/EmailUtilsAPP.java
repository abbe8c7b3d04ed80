/*
 * Uploads the app's log folder as a zip at most once per calendar day, and reports device and
 * app-version details once per version for each login phone number, both from a background thread.
 * uploadAppLog drives both steps. It first compares the stored LOGUPLOADDATE with today's date
 * string before calling createZipAndUpload. It then compares the version stored under a key built
 * from the app name and last login phone with the app_version_code resource before calling
 * uploaAppInfo. Each upload records its success in MapzoneConfig, and that shared state is what
 * suppresses repeats on later calls.
 */
package com.zallabex.zmnmodule.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.velreria.NetWorkUtils;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.welleren.DeviceUidFactory;
import com.tornelor.utils.DataServiceUtils;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.net.NetManager;
import com.zallabex.zmnmodule.utils.string.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EmailUtilsAPP {
    /**
     * Last result of getNetType, shared by all callers; it reads 1 until getNetType has run once.
     */
    static int netType = 1;
    /**
     * Sent as the extra-info argument of every app-info upload; starts empty.
     */
    public static String exInfo = "";

    private String userName = "logs@mail.example";

    private String userPassword = "YOUR_PASSWORD";

    /**
     * The hour uses the 12-hour hh pattern with no AM/PM marker, so two times twelve hours apart
     * format the same.
     */
    private String getTimeNow() {
        return new SimpleDateFormat("yyyy-MM-dd_hhmmss").format(new Date());
    }

    /**
     * 网络类型：1 wifi，2 其他网络，0 无网络
     *
     * @param context
     * @return
     */
    public static int getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeinfo = manager.getActiveNetworkInfo();
        // Any active network other than wifi counts as 2, and no active network gives 0; the
        // result is also stored in the static netType.
        if (manager != null && activeinfo != null) {
            if (activeinfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            } else {
                netType = 2;
            }
        } else {
            netType = 0;
        }
        return netType;

    }

    public static boolean stringIsNullOrEmpty(String strValue) {
        // The literal four-letter text "null" counts as empty, alongside a null reference and "".
        return strValue == null || strValue.equals("") || strValue.equals("null");
    }public void uploadOBS(String fileName,Context context){

        // Returns before any thread starts when the name is empty or no network is connected.
        if (TextUtils.isEmpty(fileName)){
            return ;
        }
        if (!NetWorkUtils.isNetworkConnected(context)){
            return ;
        }


        // The thread only reads LOGUPLOADDATE and logs when it equals today's string from
        // StringUtils.getDateTimeNow(2).
        Thread thread=new Thread(){
            @Override
            public void run() {

                String loguploaddate = MapzoneConfig.getInstance().getString("LOGUPLOADDATE","");
                if (!TextUtils.isEmpty(loguploaddate) && loguploaddate.equals(StringUtils.getDateTimeNow(2))){
                    MZLog.MZStabilityLog("今日已经上传过数据");
                    Log.e("PutObject", "今日已经上传过数据");
                }

            }
        };

        thread.start();
    }


    /**
     * Both uploads run one after the other on a single new thread, keeping the blocking network
     * calls off the caller's thread; the log upload's result does not affect whether the info
     * upload runs.
     */
    public void uploadAppLog(Context context) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                //上传obs
                String loguploaddate = MapzoneConfig.getInstance().getString("LOGUPLOADDATE","");
                // An unset LOGUPLOADDATE triggers an upload. Otherwise the upload runs only when
                // the stored day differs from today's string: yesterday's value uploads, and
                // today's value skips.
                if (TextUtils.isEmpty(loguploaddate)){
                    MZLog.MZStabilityLog("TextUtils.isEmpty(loguploaddate)");
                    createZipAndUpload(context);

                }else {
                    if (loguploaddate.equals(StringUtils.getDateTimeNow(2))){
                        MZLog.MZStabilityLog("今日已经上传过数据");
                        Log.e("PutObject", "今日已经上传过数据");

                    }else {
                        createZipAndUpload(context);
                    }
                }

                //上传应用信息
                SharedPreferences xHPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                MZLog.MZStabilityLog("上传信息：xhPreferences");
                String userPhone = xHPreferences.getString("last_login_phone", "");
                // The key joins the app name, a fixed word and the last login phone, so each phone
                // number gets its own stored version and its own info upload.
                String name = context.getString(R.string.app_name)+"版本"+userPhone;
                String name版本 = MapzoneConfig.getInstance().getString(name,"");
                MZLog.MZStabilityLog("上传信息："+name版本);
                // With no version stored for this key, the info is sent now.
                if (TextUtils.isEmpty(name版本)){
                    MZLog.MZStabilityLog("上传信息：TextUtils.isEmpty(name版本)");
                    uploaAppInfo(context);
                }else {
                    //版本不一致时重新上传应用信息
                    String app_version_code = context.getResources().getString(R.string.app_version_code);
                    MZLog.MZStabilityLog("上传信息："+app_version_code);
                    // The info is resent only when the version resource is non-empty and differs
                    // from the stored value; equal versions skip the upload.
                    if (!TextUtils.isEmpty(app_version_code)&& !name版本.equals(app_version_code)) {
                        uploaAppInfo(context);
                    }
                }

            }
        });
        thread.start();

    }

    /**
     * Gathers ids from string resources, the login phone, the current user, a padded device id and
     * Build fields, and sends them. Only a successful send stores the current version, so a failed
     * send is retried on the next uploadAppLog call.
     */
    private boolean uploaAppInfo(Context context) {

        MZLog.MZStabilityLog("上传信息：uploaAppInfo");
        String token = UserManager.getInstance().getUserToken();
        MZLog.MZStabilityLog("上传信息：uploaAppInfo"+token);
        String appId = context.getString(R.string.mapzone_id);
        String zg_id = context.getString(R.string.secondary_mapzone_id);
        SharedPreferences xHPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        MZLog.MZStabilityLog("上传信息：xhPreferences");
        String userPhone = xHPreferences.getString("last_login_phone", "");
        MZLog.MZStabilityLog("上传信息：uploaAppInfo"+userPhone);
        //当前登录用户
        XhUser xhUser = UserManager.getInstance().getXhUser();
        MZLog.MZStabilityLog("上传信息：xhUser");

        String deviceId = getUUID(context);
        MZLog.MZStabilityLog("上传信息：deviceId->"+deviceId);

        // Blocks until the request returns its boolean. The arguments are positional: model,
        // brand, an empty field, the OS release, and the SDK level as text.
        boolean isOK = NetManager.getInstance()
                .getBusinessForRequest()
                .uploadAppInfo(appId,zg_id,xhUser.getUser_id(),userPhone,xhUser.getReal_name(),
                        deviceId, Build.MODEL,Build.BRAND,"", Build.VERSION.RELEASE, Build.VERSION.SDK_INT+"",
                        context.getResources().getString(R.string.app_version_code),exInfo,token);
        // This key must match the one built in uploadAppLog exactly; otherwise the version check
        // there never finds the stored value.
        if (isOK) {
            String appName = context.getString(R.string.app_name)+"版本"+userPhone;
            MapzoneConfig.getInstance().putString(appName, context.getResources().getString(R.string.app_version_code));
        }
        return  isOK;
    }

    /**
     * Zips the log folder under the root path into a sibling zip and uploads it. On success it
     * marks today as uploaded and deletes the zip along with the log entries whose names lack
     * today's date string.
     */
    public boolean createZipAndUpload(Context context) {
        MZLog.MZStabilityLog("上传日志：createZipAndUpload");
        String filePath = MapzoneConfig.getInstance().getMZRootPath() + "/日志";
        boolean b =false;
        if (TextUtils.isEmpty(filePath))
        {
            return false;
        }

        // A zip left over from an earlier run is removed before zipping.
        File fileZip = new File(MapzoneConfig.getInstance().getMZRootPath() + "/日志.zip");
        if (fileZip.exists()){
            fileZip.delete();
        }
        File Allfile = new File(filePath);
        if (DataServiceUtils.Zip(Allfile.getPath(), MapzoneConfig.getInstance().getMZRootPath() + "/日志.zip")) {
            // Same path as the zip target; the upload runs only if the file really exists after
            // Zip reports success.
            File file = new File(MapzoneConfig.getInstance().getMZRootPath() + "/日志"+".zip");
            if (file.exists()) {

                String token = UserManager.getInstance().getUserToken();
                String appId = context.getString(R.string.mapzone_id);
                String zg_id = context.getString(R.string.secondary_mapzone_id);
                SharedPreferences xHPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                String userPhone = xHPreferences.getString("last_login_phone", "");

                //当前登录用户
                XhUser xhUser = UserManager.getInstance().getXhUser();
                 // b stays false unless both zipping and this upload succeed.
                 b = NetManager.getInstance()
                        .getBusinessForRequest()
                        .uploadAppLog(appId,context.getString(R.string.app_name),userPhone,file,token,xhUser.getUser_id(),
                                xhUser.getReal_name(),"","",zg_id);

            }

        }
        // LOGUPLOADDATE is set only after a successful upload, so a failed upload leaves the old
        // date and the next uploadAppLog call tries again.
        if (b){
            //修改上传日期标识为当天上传标识
            String dateTimeNow = StringUtils.getDateTimeNow(2);
            MapzoneConfig.getInstance().putString("LOGUPLOADDATE", dateTimeNow);
            try {
                //上传完成后删除日志文件
                fileZip.delete();
                File fileAlllog = new File(filePath);
                if (fileAlllog.exists()&&fileAlllog.isDirectory()){
                    File[] files = fileAlllog.listFiles();
                    List<File> delFiles = new ArrayList<>();
                    if (files != null) {
                        for (int i=0; i<files.length;i++){
                            File itemFile = files[i];
                            // Entries whose names contain today's date string are kept, and all
                            // others are deleted. Today's logs therefore survive the cleanup,
                            // while earlier days' logs, already sent inside the zip, are removed.
                            if (!itemFile.getName().contains(dateTimeNow)){
                                delFiles.add(itemFile);
                            }
                        }
                        if (delFiles.size()>0){
                            for (int i=0; i<delFiles.size();i++){
                                File delFile = delFiles.get(i);
                                if (delFile.exists()){
                                    delFile.delete();
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // A cleanup failure is only logged; the upload has already succeeded, so the
                // method still returns true.
                MZLog.MZStabilityLog("OBS Exception："+e.getMessage());
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }


    /**
     * Prefers DeviceUidFactory's id after init and falls back to the Android ID when that id is
     * null or empty. Ids shorter than 20 characters are right-padded with x, longer ones are kept
     * as they are, and an empty or null result is returned unpadded.
     */
    private String getUUID(Context context) {
        String uuid = null;
        DeviceUidFactory deviceUidFactory = new DeviceUidFactory(context);
        deviceUidFactory.init();
        uuid = deviceUidFactory.getUuid();

        if (uuid == null || TextUtils.isEmpty(uuid)) {
            uuid = deviceUidFactory.getThisDiviceInfo().getAndroidId();
        }
        //不足20位时用x补齐
        if (!TextUtils.isEmpty(uuid)) {
            // Example: a 16-character id gives len = 4, so four x characters are appended to reach
            // 20.
            if (uuid.length() < 20) {
                int len = 20 - uuid.length();
                StringBuffer sbf = new StringBuffer();
                sbf.append(uuid);
                for (int i = 0; i < len; i++) {
                    sbf.append("x");
                }
                uuid = sbf.toString();
            }
        }
        return uuid;
    }
}

/*
 * Runs an app update check that needs the device's position. A single shared instance keeps the
 * identifying values set by initParams: auth code, deputy ID, device ID, app version, exif and run
 * mode. It starts UpdateLocationService, gets the resulting position through onLocationFinished,
 * and passes those values with that position to the manager's network calls. startUpdate chains
 * the steps: getLocationInfo starts the service, the service later calls onLocationFinished, and
 * that fires the stored callback, whose handler calls update. initParams must run first, because
 * it sets the context and creates the manager; without it the network methods return early and
 * getLocationInfo starts nothing.
 */
package com.dradavo.update.grauscaleupdate;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dradavo.update.grauscaleupdate.bean.UpdateStatusBean;
import com.calvira.dradavo.listen.UniCallBack;
import com.calvira.dradavo.utils.AppUtil;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.NetworkUtils;

import java.util.ArrayList;

public class GrayscaleUpdateHelper {

    /**
     * Replaced by a new instance on every initParams call, and null before the first one, which
     * the network methods check for.
     */
    public GrayscaleUpdateManager grayscaleUpdateManager;
    /**
     * Each getLocationInfo call overwrites this, so only the most recent caller is notified when
     * the location step ends.
     */
    private UniCallBack<String> getLocationFinishCallBack;
    private String authcode;   //机构授权码
    private String deputyID;  //ID
    private String device_id;  //本机设备号
    private String appVersion;  //系统版本号
    private String exif;  //EXIF模块
    private String runMode;  //运行环境 0，测试  1，生产
    /**
     * Set by onLocationFinished, either from the service's fix or from the saved
     * "longitude:latitude" string; it stays null if neither exists and is sent to the manager as
     * it is.
     */
    private Location location;

    private Context context;

    /**
     * Filled from the first part of a two-part "version:info" message when update gets state 1000;
     * empty until then.
     */
    public String downLoadVersion ="";
    private String updateinfo="";

    /**
     * Created on the first getInstance call; UpdateLocationService reaches the helper through
     * getInstance.
     */
    public static GrayscaleUpdateHelper grayscaleUpdateHelper;

    private GrayscaleUpdateHelper() {

    }

    public static GrayscaleUpdateHelper getInstance() {
        if (grayscaleUpdateHelper == null) {
            grayscaleUpdateHelper = new GrayscaleUpdateHelper();
        }
        return grayscaleUpdateHelper;
    }

    /**
     * An empty or null appVersion falls back to the installed version as text, e.g. 23 becomes
     * "23". An empty device_id falls back to ANDROID_ID when context is non-null, else "". runMode
     * is "0" only when SWITCHMODEL is "test"; any other value, including the default "official",
     * gives "1".
     */
    public void initParams(Context context, String authcode, String deputyID,
                           String device_id, String exif, String appVersion) {
        this.context = context;

        this.authcode = authcode;
        this.deputyID = deputyID;
        int newAppVersion = AppUtil.getAppVersion(context);
        this.appVersion = TextUtils.isEmpty(appVersion) ? newAppVersion + "" : appVersion;
        if (TextUtils.isEmpty(device_id)) {
            device_id = "";
            if (context != null) {
                device_id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            this.device_id = device_id;
        } else {
            this.device_id = device_id;
        }

        if (MapzoneConfig.getInstance().getString("SWITCHMODEL", "official").equals("test")) {
            this.runMode = "0";
        } else {
            this.runMode = "1";
        }
        this.exif = exif;
        grayscaleUpdateManager = new GrayscaleUpdateManager(context);
    }

    /**
     * Same as the six-argument form, except appVersion always comes from the installed version.
     */
    public void initParams(Context context, String authcode, String deputyID,
                           String device_id, String exif) {
        this.context = context;
        this.authcode = authcode;
        this.deputyID = deputyID;
        int newAppVersion = AppUtil.getAppVersion(context);
        this.appVersion = newAppVersion + "";
        if (TextUtils.isEmpty(device_id)) {
            device_id = "";
            if (context != null) {
                device_id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            this.device_id = device_id;
        } else {
            this.device_id = device_id;
        }

        if (MapzoneConfig.getInstance().getString("SWITCHMODEL", "official").equals("test")) {
            this.runMode = "0";
        } else {
            this.runMode = "1";
        }
        this.exif = exif;
        grayscaleUpdateManager = new GrayscaleUpdateManager(context);
    }

    /**
     * Calls update with no result callback once the location step reports, whatever state or
     * content the report carries.
     */
    public void startUpdate(){
        getLocationInfo(new UniCallBack<String>() {
            @Override
            protected void onResult_try(int state, String msg, String content) throws Exception {
                update(null);
            }
        });
    }


    /**
     * The callback is stored before the context check, so a later onLocationFinished can still
     * notify it. The service starts only if it is not already running; on Android O and later it
     * must call startForeground soon after startForegroundService, which the service does in
     * onCreate.
     */
    public void getLocationInfo(UniCallBack<String> getLocationFinishCallBack) {
        this.getLocationFinishCallBack = getLocationFinishCallBack;
        if(context ==null ){
            return;
        }

        //判断是否在运行
        if(!MUpdateUtils.isServiceRunning(context,UpdateLocationService.class.getName())){
            Intent intent = new Intent(context, UpdateLocationService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }

    }

    /**
     * Called from UpdateLocationService's handler with the accepted fix, or with null after its
     * timeout.
     */
    public void onLocationFinished(Location location){

        if(location ==null){
            // Fallback when there is no fix: a saved "116.4:39.9" gives longitude 116.4 and
            // latitude 39.9. A string without exactly two parts leaves the previous location in
            // place, and non-numeric parts make parseDouble throw NumberFormatException.
            String loc = MapzoneConfig.getInstance().getString(GrayScaleUpdateStrings.UPDATE_LOCATION);
            if(!TextUtils.isEmpty(loc) && loc.contains(":")){
                String[] str = loc.split(":");
                if( str.length ==2){
                    Location savelocation = new Location("UPDATE");
                    savelocation.setLongitude(Double.parseDouble(str[0]));      //经度值
                    savelocation.setLatitude(Double.parseDouble(str[1]));       //纬度值
                    savelocation.setTime(System.currentTimeMillis());
                    this.location =savelocation;
                }
            }
        }else{
            this.location =location;
        }

        // Built from the parameter, not the fallback, so it is empty whenever the fix was null,
        // even if a saved position was loaded.
        String msgStr ="";
        if (location != null) {
            msgStr = location.getLongitude() + "   " + location.getLatitude();
        }

        //停止定位
        if (context != null) {
            // Stopping the service runs its onDestroy, which removes pending handler messages and
            // releases the GPS provider.
            if (MUpdateUtils.isServiceRunning(context, UpdateLocationService.class.getName())) {
                Intent intent = new Intent(context, UpdateLocationService.class);
                context.stopService(intent);
            }
        }


        if (getLocationFinishCallBack != null) {
            getLocationFinishCallBack.onResult(GrayScaleUpdateStrings.locationFinished,"获取位置结束", msgStr);
        }

    }

    /**
     * Like getUpdateStatus and update, this returns without calling the callback when there is no
     * network or no manager.
     */
    public void uploadSofrWareInfo(UniCallBack<String> uniCallBack) {
        if (NetworkUtils.getNetworkType() == NetworkUtils.NetworkType.NETWORK_NO || !NetworkUtils.isConnected()) {
            return;
        }
        if (grayscaleUpdateManager == null) {
            return;
        }
        grayscaleUpdateManager.uploadSoftwareInfo(authcode, deputyID, device_id, runMode, exif, appVersion, location, uniCallBack);
    }

    public void getUpdateStatus(UniCallBack<UpdateStatusBean> uniCallBack) {
        if (NetworkUtils.getNetworkType() == NetworkUtils.NetworkType.NETWORK_NO || !NetworkUtils.isConnected()) {
            return;
        }
        if (grayscaleUpdateManager == null) {
            return;
        }
        grayscaleUpdateManager.getUpdateStatus(authcode, deputyID, device_id, runMode, appVersion, location, uniCallBack);
    }

    public void update(UniCallBack<UpdateStatusBean> uniCallBack) {
        if (NetworkUtils.getNetworkType() == NetworkUtils.NetworkType.NETWORK_NO || !NetworkUtils.isConnected()) {
            return;
        }
        if (grayscaleUpdateManager == null) {
            return;
        }
        // Passes the result to the caller's callback first, then acts on state 1000 itself.
        grayscaleUpdateManager.getUpdateStatus(authcode, deputyID, device_id, runMode, appVersion, location, new UniCallBack<UpdateStatusBean>() {
            @Override
            protected void onResult_try(int state, String msg, UpdateStatusBean updateStatusBean) throws Exception {
                if (uniCallBack != null) {
                    uniCallBack.onResult(state, msg, updateStatusBean);
                }

                if (state == 1000) {

                    // A message such as "2.1:notes" sets downLoadVersion to "2.1" and updateinfo
                    // to "notes"; any other shape keeps the earlier values.
                    String[] strinfo = msg.split(":");
                    if(strinfo.length ==2){
                        downLoadVersion =strinfo[0];
                        updateinfo =strinfo[1];
                    }

                    if (context != null) {
                        // FLAG_ACTIVITY_NEW_TASK lets an activity start from a context that may
                        // not be an Activity. The dialog gets a one-element list holding the
                        // current location, plus version, info and force flag taken from the bean,
                        // not from the parsed message.
                        Intent intent = new Intent(context, DialogActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(GrayScaleUpdateStrings.IntentType, GrayScaleUpdateStrings.INTENTTYPE_DOWNLOAD);
                        ArrayList <Location>locations =new ArrayList<>();
                        locations.add(location);
                        intent.putParcelableArrayListExtra("Location", locations);
                        intent.putExtra(GrayScaleUpdateStrings.NEWVERSION, updateStatusBean.getVersion());
                        intent.putExtra(GrayScaleUpdateStrings.UPDATEINFO, updateStatusBean.getUpdate_info());
                        intent.putExtra(GrayScaleUpdateStrings.FORCEUPDATE, updateStatusBean.getForce_update());
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * The setters change values used by later network calls; a later initParams overwrites them
     * again.
     */
    public String getAuthcode() {
        return authcode;
    }

    public void setAuthcode(String authcode) {
        this.authcode = authcode;
    }

    public String getDeputyID() {
        return deputyID;
    }

    public void setDeputyID(String deputyID) {
        this.deputyID = deputyID;
    }

    public String getExif() {
        return exif;
    }

    public void setExif(String exif) {
        this.exif = exif;
    }

    public String getRunMode() {
        return runMode;
    }

    public void setRunMode(String runMode) {
        this.runMode = runMode;
    }

    public String getDeviceid() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public GrayscaleUpdateManager getGrayscaleUpdateManager() {
        return grayscaleUpdateManager;
    }
}

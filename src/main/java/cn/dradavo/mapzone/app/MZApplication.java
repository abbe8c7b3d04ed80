/*
 * Sets up the application at start-up. In debug builds it enables StrictMode logging, then runs
 * the base initialisation and the analytics SDK. It then applies fixed project settings for layout
 * adaption, backups, cloud storage, voice and the tile token. It also registers itself as the
 * layout adaption parameter source, so two specific device models are treated as mobile with a
 * screen size enlarged by 0.5. Back presses are resolved against the base class's stack of
 * activities and fragments, and closing the app stops LocationService first.
 */
package cn.dradavo.mapzone.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.fragment.CollectCoordinateFragment;
import cn.dradavo.mapzone.service.LocationService;
import cn.dradavo.mapzone.util.Utils;

import com.lorvetec.common.activity.FormActivity;
import com.lorvetec.zmn.R;
import com.calvira.dradavo.base.MzTryActivity;
import com.calvira.dradavo.bean.IAdaptionParams;
import com.calvira.dradavo.utils.LayoutAdaption;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.umeng.commonsdk.UMConfigure;
import com.zallabex.zmnmodule.activity.XHMainActivity;
import com.zallabex.zmnmodule.cloudstorage.CloudConstant;
import com.zallabex.zmnmodule.utils.constant.AppConstant;
import com.zallabex.zmnmodule.helper.listener.DoubleExitListener;

import main.com.mapzone_utils_camera.photo.activity.ShowPhotoHelper;

public class MZApplication extends MapzoneApplication implements IAdaptionParams {

    @Override
    public void onCreate() {
        // The debuggable flag from the manifest decides the mode, so StrictMode logging only
        // applies to debuggable builds.
        boolean isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;// 判断当前环境
        Log.d("MZApplication", "Current run mode  = " + (isDebug ? "Debug" : "Release"));
        //如果是Debug模式，那么就开始监听StrictMode
        if (isDebug) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()  // 检测尽可能多的内容
                    .penaltyLog() // 检测之后的反应, 把检测之后的结果信息输出到LogCat
                    .build());

            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()  // 检测尽可能多的内容
                    .penaltyLog() // 检测这些问题之后的反应, 把检测之后的结果信息输出到LogCat
                    .build());
        }
        // The StrictMode policies are installed before the base onCreate, so its start-up work is
        // checked too.
        super.onCreate();
        // 预初始化SDK
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "shengtai001");
        // Initialisation follows the pre-init call and uses the same key and channel.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "shengtai001", UMConfigure.DEVICE_TYPE_PHONE, "");

        createInCheckSign();
        // This is the message FormActivity shows for read-only content: the item was reported over
        // 24 hours ago and may not be changed.
        FormActivity.showContentWIsReadonly = "(已上报超24小时,不允许修改)";
        // Registers this object as the IAdaptionParams implementation, which supplies isMobile and
        // getScreenSize.
        LayoutAdaption.setAdaptionParams(this);
    }

    private void createInCheckSign() {

        // 重置为默认配置
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        // A fresh Configuration reset with setToDefaults replaces the current one, so settings
        // such as font scale go back to their defaults before any layout is measured.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        LayoutAdaption.isDoAction = true;
        setMainActivityClass(XHMainActivity.class);

        // The sizes are set to general defaults first, then overridden for the PDC680 model, which
        // uses 3.7 for both normal and HD screens.
        LayoutAdaption.SCREEN_SIZE = 4f;
        LayoutAdaption.HD_SCREEN_SIZE = 7.5F;

        if ("PDC680".equals(Build.MODEL)) {
            LayoutAdaption.SCREEN_SIZE = 3.7f;
            LayoutAdaption.HD_SCREEN_SIZE = 3.7F;
        }

        ShowPhotoHelper.init();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }

        APPConfiguration.projectFunction.isVerifyAuthorization = false;
        // 影像的授权码
        MapzoneConfig.getInstance().putString("TIANDITU_TOKEN_KEY", getString(R.string.TIANDITU_TOKEN));
        // 不进行自动备份
        APPConfiguration.ProjectConfig.defaultUseAutoBackupZdb = false;

        // The close and open backup flags are both stored as false, matching the default that
        // disables automatic backup.
        MapzoneConfig.getInstance().putBoolean("autobackup_is_close_data", false);
        MapzoneConfig.getInstance().putBoolean("autobackup_is_open_data", false);
        CloudConstant.cloudStorageType = 0;
        // video calls with colleagues (通讯录): the main screen sets up the chat/call kit
        AppConstant.isUserVoice = true;
    }

    @Override
    public boolean onBack(FragmentActivity mHomeActivity, KeyEvent event) {
        // With fewer than two stacked entries nothing is removed and true is returned.
        if (howManyActivities() >= 2) {
            Object stack = getStack(0);
            // If entry 0 is an Activity, the loop looks for another Activity from index 1 on. At
            // the first one found, a DoubleExitListener home runs its exit command and returns
            // true; otherwise an MzTryActivity home is taken off the stack and false is returned.
            // If no second Activity is found, control falls through to return true.
            if (stack instanceof Activity) {
                for (int i = 1; i < howManyActivities(); i++) {
                    stack = getStack(i);
                    if (stack instanceof Activity) {
                        if (mHomeActivity instanceof DoubleExitListener) {
                            ((DoubleExitListener) mHomeActivity).backCmdForExit();
                            return true;
                        }
                        if (mHomeActivity instanceof MzTryActivity) {
                            removeStack(mHomeActivity);
                        }
                        return false;
                    }
                }
            } else if (stack instanceof Fragment) {
                // A CollectCoordinateFragment is only dropped from the stack; any other fragment
                // is also removed through a transaction, and that transaction tolerates state
                // loss.
                if (getStack(0) instanceof CollectCoordinateFragment) {
                    removeStack(0);
                    return true;
                } else {
                    mHomeActivity.getSupportFragmentManager().beginTransaction().remove((Fragment) getStack(0)).commitAllowingStateLoss();
                }
                removeStack(getStack(0));
            }
        }

        return true;
    }

    @Override
    public void closeApp() {
        // LocationService is stopped before the base class closes the app.
        closeService();
        super.closeApp();
    }

    private void closeService() {
        // The check matches the service by its class name and only stops it when it is running.
        if (Utils.isServiceRunning(this, LocationService.class.getName())) {
            Intent intent = new Intent(this, LocationService.class);
            stopService(intent);
            MZLog.MZStabilityLog("通知: 关闭LocationService");
        }
    }

    @Override
    public boolean isMobile(String model, boolean defaultV) {
        Log.e("isMobile", "defaultValue: " + defaultV);
        MZLog.MZStabilityLog("isMobile mobile->" + model + "  defaultValue->" + defaultV);
        boolean ret = defaultV;
        // The model must not be null. Matching ignores case, and only these two models are forced
        // to mobile; every other model keeps the default.
        if (model.equalsIgnoreCase("23013RK75C")) {
            ret = true;
        } else if (model.equalsIgnoreCase("V1813BA")) {
            ret = true;
        }
        return ret;
    }

    @Override
    public float getScreenSize(String model, float defaultV) {
        Log.e("getScreenSize", "v: " + defaultV);
        MZLog.MZStabilityLog("getScreenSize mobile->" + model + "  defaultV->" + defaultV);
        float ret = defaultV;
        if (model.equalsIgnoreCase("23013RK75C")) {
            // For the two listed models the size grows by 0.5; for example, a default of 6.0 gives
            // 6.5. Other models keep the default unchanged.
            ret = defaultV + 0.5f;
        } else if (model.equalsIgnoreCase("V1813BA")) {
            ret = defaultV + 0.5f;
        }
        return ret;
    }

}

/*
 * Application subclass that holds app-wide state and services for the map app. It keeps one shared
 * stack of open activities and fragments with the newest entry at index 0, and back handling, page
 * clearing and shutdown all read or change that stack. onCreate builds configuration, native
 * libraries, check-rule and authorization listeners and routing in a fixed order. Authorization
 * results from the listeners are posted to a handler that shows screens or dialogs on the activity
 * last resumed. Exit runs as a task: exitApp closes the project, then closeApp stops tracking,
 * notifications and fragments before closeActivity ends the process.
 */
package cn.dradavo.mapzone.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.multidex.MultiDex;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.AuthorizationActivity;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.CoordinateParameterActivity;
import cn.dradavo.mapzone.activity.AutoLoginActivity;
import cn.dradavo.mapzone.bean.GPSCoordinateParameterBean;
import cn.dradavo.mapzone.bussiness.DefaultDynamicFormBusiness;
import cn.dradavo.mapzone.bussiness.UploadCheck;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.form.IFormCellValueChangeListen;
import cn.dradavo.mapzone.fragment.CollectCoordinateFragment;
import cn.dradavo.mapzone.fragment.SidebarChildListFragment;
import cn.dradavo.mapzone.listen.CheckRuleListen;
import cn.dradavo.mapzone.listen.ChildTableListen;
import cn.dradavo.mapzone.listen.ProjectOperationListen;
import cn.dradavo.mapzone.listen.TrackListener;
import cn.dradavo.mapzone.offline.DownloadManager;
import cn.dradavo.mapzone.service.LocationService;
import cn.dradavo.mapzone.service.TrackService;
import cn.dradavo.mapzone.util.BackupUtils;
import cn.dradavo.mapzone.util.DataTransmission;
import cn.dradavo.mapzone.util.DataTransmissionNineteen;
import cn.dradavo.mapzone.util.DataTransmission_new;
import cn.dradavo.mapzone.util.OpenProjectHelper;
import cn.dradavo.mapzone.util.UncaughtExceptionHandlerImpl;
import cn.dradavo.mapzone.util.Utils;
import cn.dradavo.mapzoneloginmodule.LoginCAS;
import cn.dradavo.mapzoneloginmodule.LoginResultListener;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import main.cn.dradavo.mapzone.map_controls.gis.giscore.InitGISCore;
import com.lorvetec.common.formview.business.FormBusinessManager;
import com.lorvetec.common.formview.relate.ExpressionUtil;
import com.draderio.mapzone.business.SecurityCheck;
import com.draderio.mapzone.checkrule.DataCheckHelper;
import com.draderio.mapzone.data.bean.DBConstant;
import com.draderio.mapzone.data.core.DataManager;
import com.calvira.dradavo.Interface.IAppInterface;
import com.calvira.dradavo.Interface.ILocationService;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.listen.MzHandler;
import com.calvira.dradavo.utils.LayoutAdaption;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.MzRoute;
import com.calvira.dradavo.view.AlertDialogs;
import com.welleren.AuthorizationGPSResultListener;
import com.welleren.AuthorizationManager;
import com.welleren.AuthorizationResultListener;
import com.welleren.ModuleBean;
import com.tornelor.utils.ExDataServiceDefine;
import com.tornelor.utils.Notify;
import com.tordedor.DownLoadAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class MapzoneApplication extends Application implements IAppInterface {

    /**
     * Tag passed to TrafficStats in onCreate; it labels network traffic from the calling thread
     * only, which is the thread that runs onCreate.
     */
    private static final int THREAD_ID = 10000;
    /**
     * APP在后台运行
     */
    public static final int STATE_ONSTOP = 0;
    /**
     * APP在前台运行
     */
    public static final int STATE_ONRESUME = 1;

    /**
     * Public message codes; nothing in this class sends or handles them.
     */
    public static final int MESSAGE_WHAT_OFFLINE_DOWLOAD_START = 2;
    public static final int MESSAGE_WHAT_OFFLINE_DOWLOAD_SUCCEED = 3;

    /**
     * Set in onCreate, so getInstance() returns null for any code that runs before that
     * assignment.
     */
    private static MapzoneApplication instance;
    private SidebarChildListFragment.ChildListIsShowCreate childListIsShowCreate;

    public SidebarChildListFragment.ChildListIsShowCreate getChildListIsShowCreate() {

        return childListIsShowCreate;
    }

    public void setChildListIsShowCreate(
        SidebarChildListFragment.ChildListIsShowCreate childListIsShowCreate) {

        this.childListIsShowCreate = childListIsShowCreate;
    }


    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);
        // Installs the secondary dex files as soon as the base context is attached, before
        // onCreate and before any class that may live outside the primary dex is loaded.
        MultiDex.install(this);
    }

    /**
     * Shared navigation stack of activities and fragments. addStack inserts at index 0, so
     * getStack(0) is always the newest entry, and removal by object matches on class rather than
     * identity.
     */
    private Stack<Object> stack = new Stack<Object>();
    private MapControl mainMapControl;
    private Context context;
    private DataTransmission dataTransmission;
    /**
     * Public, so other code can read or replace it directly as well as through the getter and
     * setter further down.
     */
    public DataTransmission_new dataTransmission_new;
    private DataTransmissionNineteen dataTransmissionNineteen;
    private boolean mIsBound;

    private LocationService mLocationService;
    private CheckRuleListen checkRuleListen;
    private ChildTableListen childTableListen;

    public int appState = -1;// 应用在前台还是后台：0：在后台，1：在前台，-1：未知状态
    public Notify appStateNotify;

    private ServiceConnection mConnection;
    private ProjectOperationListen projectOperationListen;
    private BackupUtils backupUtils;

    public ChildTableListen getChildTableListen() {

        return childTableListen;
    }

    // 表单事件
    private HashMap<String, IFormCellValueChangeListen> cellValueChangeListMap = new HashMap<String, IFormCellValueChangeListen>();

    public void registerFormCellValueChangeListen(String tableGroupName, IFormCellValueChangeListen listenerInter) {

        cellValueChangeListMap.put(tableGroupName, listenerInter);
    }

    public IFormCellValueChangeListen getFormCellValueChangeListen(String tableGroupName) {

        return cellValueChangeListMap.get(tableGroupName);
    }

    /**
     * 关联表的增删改查回掉监听函数
     */
    public void setChildTableListen(ChildTableListen childTableListen) {

        this.childTableListen = childTableListen;
    }

    /**
     * Defaults to false until a caller turns averaging on.
     */
    private boolean isShowGPSPanelAVG = false;

    /*** 主界面 主控件显示精度时  是否要轨迹取点的均值 */
    public boolean isShowGPSPanelAVG() {

        return isShowGPSPanelAVG;
    }

    public void setShowGPSPanelAVG(boolean isShowGPSPanelAVG) {

        this.isShowGPSPanelAVG = isShowGPSPanelAVG;
    }

    /*** 临时存储，Tag */
    public HashMap<String, Object> tags = new HashMap<String, Object>();

    /**
     * The containsKey check makes a missing key return null, which is the same result tags.get
     * gives on its own, so a key stored with a null value also reads as null.
     */
    public Object getTag(String key) {

        if (tags.containsKey(key)) {
            return tags.get(key);
        }
        return null;
    }

    private UploadCheck.ICheckListen checkListen;

    public void setCheckListen(UploadCheck.ICheckListen checkListen) {

        this.checkListen = checkListen;
    }

    public void setTag(String key, Object obj) {

        tags.put(key, obj);
    }

    public ProjectOperationListen getProjectOperationListen() {

        return projectOperationListen;
    }

    public void setProjectOperationListen(ProjectOperationListen projectOperationListen) {

        this.projectOperationListen = projectOperationListen;
    }

    @Override
    public void onCreate() {

        Log.i("MZLog", "MapzoneApplication.onCreate()");
        // 应用启动加载配置文件
        LayoutAdaption.isDoAction = true;
        // The layout-adaption values are set before anything else in onCreate so they are in place
        // for any layout work that follows.
        LayoutAdaption.PHONE_MAX_SMALL_WIDTH = 399;
        LayoutAdaption.SCREEN_SIZE = (float) 6.8;

        // The database engine is chosen before super.onCreate and before initData, because
        // DBConstant.init runs inside initData.
        DataManager.getInstance().setDbEngine(DataManager.DBEngineType.DBEngineNative);
        super.onCreate();
        // 注册一个全局的异常处理器
        UncaughtExceptionHandlerImpl.getInstance().init(MapzoneApplication.this);

        // Initializes the configuration singleton with this context; every no-argument
        // MapzoneConfig.getInstance() call below comes after this line.
        MapzoneConfig.getInstance(MapzoneApplication.this);

        // Resets the stored delete-project path to an empty string on each start.
        MapzoneConfig.getInstance().putString(ExDataServiceDefine.DELETE_PROJECT_PATH, "");

        // Registered before any activity can resume, so showActivity and the background
        // notification in onStop follow every activity from the first one.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        instance = this;
        initData();

        InitGISCore.LoadLib();// 加载so库
        checkRuleListen = new CheckRuleListen();
        // The same CheckRuleListen is later reached by setDefaultCheckErrorActivity, so that
        // method must not run before onCreate has got this far.
        DataCheckHelper.getInstance().setCheckRuleListen(checkRuleListen);

        // Both authorization listeners only post AUTHORIZATION_ERROR or AUTHORIZATION_SUC to
        // handler; the real work happens in handleMessage_try on the handler's thread.
        AuthorizationManager.getInstance().setAuthorizationGPSResultListener(authorizationGPSResultListener);
        AuthorizationManager.getInstance().addAuthorizationResultListener(authorizationResultListener);

        // 修改GNSS底层参数（15版本之前）
        modificationGNSSParamBefore15();

        // Built through the overridable factory so that a subclass can supply its own
        // DataTransmissionNineteen.
        dataTransmissionNineteen = createDataTransmissionNineteen();

        // 默认照相模式
        MapzoneConfig.getInstance().putBoolean("PHOTOWALLISOPEN", false);
        MzRoute.getInstance().init(this);
        // 注册登录Activity路由
        MzRoute.getInstance().putActivity(LoginCAS.LOGIN_ACTIVITY, AutoLoginActivity.class);
        // Replaces the 6.8 set at the top of onCreate; code that runs between the two assignments
        // sees 6.8, and everything after it sees 4.5.
        LayoutAdaption.SCREEN_SIZE = (float) 4.5;

        //初始化函数解析工具
        ExpressionUtil.init(this);

        // 系统流量统计
        TrafficStats.setThreadStatsTag(THREAD_ID);

        FormBusinessManager.getInstance().setDefaultDynamicFormBusiness(new DefaultDynamicFormBusiness());
    }

    /**
     * checkRuleListen is only created in onCreate, so calling this earlier throws a
     * NullPointerException.
     */
    public void setDefaultCheckErrorActivity(final Class<?> cls) {

        checkRuleListen.setDefaultCheckErrorActivity(cls);
    }

    protected DataTransmissionNineteen createDataTransmissionNineteen() {
        return new DataTransmissionNineteen(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * 设置数据下载监听
     */
    public void setDownloadDataListen(DataTransmissionNineteen.DownloadDataListen downloadDataListen) {

        // The null check keeps a listener set before onCreate from throwing; that listener is
        // simply dropped.
        if (dataTransmissionNineteen != null) {
            dataTransmissionNineteen.setDownloadDataListen(downloadDataListen);
        }
    }

    /**
     * 修改GNSS底层参数（15版本之前）
     */
    private void modificationGNSSParamBefore15() {

        // 修改之前参数
        boolean isModificationGNSS = MapzoneConfig.getInstance().getBoolean("GNSSISMODIFICATION");
        // The flag is written before the migration starts, so the migration runs at most once per
        // install even if it stops halfway with an exception.
        if (!isModificationGNSS) {
            // 修改之前参数的标识 首次进入应用只修改一次
            MapzoneConfig.getInstance().putBoolean("GNSSISMODIFICATION", true);
            String[] gpsSettingKeyList = CoordinateParameterActivity.getGpsSettingKeyList();
            if (gpsSettingKeyList != null && gpsSettingKeyList.length > 0) {
                for (String key : gpsSettingKeyList) {
                    // An empty key ends the whole method through return, so later keys in the list
                    // are not migrated.
                    if (TextUtils.isEmpty(key)) return;
                    String value = MapzoneConfig.getInstance().getString(key, "");
                    if (!TextUtils.isEmpty(value)) {
                        // The key is expected to hold a pair name before its first comma, split by
                        // 到 into source and target. Without a 到, sCanshu[1] throws
                        // ArrayIndexOutOfBoundsException.
                        String ckey = key.split(",")[0];
                        String[] sCanshu = ckey.split("到");
                        String canshu1 = sCanshu[0];
                        String canshu2 = sCanshu[1];
                        // These three pairs keep their stored offsets. Every other pair with a
                        // stored value has its translation reversed.
                        if ((canshu1.equals("54参数") && canshu2.equals("80参数")) || (canshu1.equals("54参数") && canshu2.equals("2000参数")) || (
                            canshu1.equals("80参数") && canshu2.equals("2000参数"))) {
                            continue;
                        }
                        GPSCoordinateParameterBean bean = new GPSCoordinateParameterBean(value);
                        // Example: a stored dx of 12.5 becomes -12.5; dy and dz are negated the
                        // same way, and the same three values also go into the parameter array.
                        double dx = 0 - bean.getDx();
                        double dy = 0 - bean.getDy();
                        double dz = 0 - bean.getDz();
                        bean.setDx(dx);
                        bean.setDy(dy);
                        bean.setDz(dz);
                        bean.setCanshu(new double[]{dx, dy, dz});

                        // Written back under the bean's own field name, which overwrites the old
                        // entry only if getFieldName() matches the key that was read.
                        MapzoneConfig.getInstance().putString(bean.getFieldName(), bean.toString());
                    }
                }
            }
        }
    }

    public static MapzoneApplication getInstance() {
        return instance;
    }

    /**
     * 清除所有Fragment
     */
    public void clearFragment() {
        String str = "";
        MZLog.MZStabilityLog(str);

        // Walks from the end toward index 0 so that removing the current entry never shifts an
        // entry that has not been visited yet.
        for (int i = stack.size() - 1; i > -1; i--) {
            Object obj = stack.get(i);
            if (obj != null && obj instanceof Fragment) {
                Fragment fragment = (Fragment) obj;
                FragmentActivity fragmentActivity = fragment.getActivity();
                if (fragmentActivity != null) {
                    // commitAllowingStateLoss lets this run even after the host activity has saved
                    // its state, for example during shutdown.
                    fragmentActivity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
                // Only fragments leave the stack. Activities stay and are logged below.
                stack.remove(obj);
            }
        }

        for (int i = 0; i < stack.size(); i++) {
            str += ("," + stack.get(i).getClass().getName());
        }
        MZLog.MZStabilityLog("clearFragment " + str);
    }

    /**
     * 初始化配置文件
     */
    private void initData() {
        Constances.app_name = getResources().getString(R.string.app_name);
        MapzoneConfig option = MapzoneConfig.getInstance(MapzoneApplication.this);

        option.setAppName(Constances.app_name);
        // The root directory name is the app-name string resource that getPackagePath returns.
        option.setMZ_DIR_ROOT(getPackagePath());

        option.putInt("query status", 0);

        // Only logs whether a marker file exists under the root path; the result does not change
        // what initData does.
        File killFlag = new File(MapzoneConfig.getInstance().getMZRootPath() + "/beMurderedFile");
        MZLog.MZStabilityLog("initData: Check MAPZONE_WAS_KILL_BY_CRASHHANDLER = " + killFlag.exists() + "\n\rbeMurderedFile = " + killFlag
            .getAbsolutePath() + "\n\rBuild.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);

        DBConstant.init();
    }

    /**
     * 关闭软件
     */
    public void closeApp() {
        // closeApp does its steps in order: downloads, tracking, track service, notifications,
        // fragments, log and finally activities. closeActivity comes last because it ends the
        // process.
        DownloadManager.getInstance().exitApp(getBaseContext());

        if (mainMapControl != null) {
            // Recording is switched off on the map control only if it is currently on.
            if (mainMapControl.getTrackStatus()) {
                mainMapControl.setTrackStatus(false);
            }
        }

        stopTrackService();

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Must run while the stack still holds the fragments; closeActivity goes through the same
        // stack afterwards.
        clearFragment();
        MZLog.stop();
        closeActivity();
    }

    /**
     * 点击返回键或菜单返回键退出APP，执行如下操作：
     * <p/>
     * 1. 关闭工程
     * <p/>
     * 2. 关闭停止轨迹记录功能
     * <p/>
     * 3. 停止轨迹记录服务
     * <p/>
     * 4. 关闭程序制定的notification
     * <p/>
     * 5. 关闭MAPZONE.LOG日志系统(程序运行期间会占用此日志文件)
     * <p/>
     * 6. 关闭软件
     */
    @Override
    public void exitApp(final Context context) {
        MZLog.MZStabilityLog("MapzoneApplication，退出程序中");
        // The task's doingOperate result, a possibly empty error list, is passed to resultOperate.
        new MzCommonTask(context, "退出程序中……", new CommonTaskListener() {

            @Override
            public Object doingOperate() {
                List<ProjectCheckErrorBean> errorBeans = new ArrayList<ProjectCheckErrorBean>();
                try {
                    List<ProjectCheckErrorBean> checkErrorBeans = OpenProjectHelper.closeProject(context, getMainMapControl());
                    errorBeans.addAll(checkErrorBeans);
                    // The CHECKDATA flag for the current data name is set to true only when
                    // closing the project reported no errors and a data name is set.
                    if (errorBeans.size() == 0) {
                        String dataName = MapzoneConfig.getInstance().getDataName();
                        if (!TextUtils.isEmpty(dataName)) {
                            SharedPreferences sp = context.getSharedPreferences("CHECKDATA", 0);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean(dataName, true);
                            editor.commit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception is turned into an error entry with code -200, so it goes down
                    // the same dialog path as check errors instead of quitting at once.
                    errorBeans.add(new ProjectCheckErrorBean("退出程序出错", "错误信息: " + e.toString(), -200));

                    MZLog.MZStabilityLog("退出程序出错，错误信息: " + e.toString());
                }

                return errorBeans;
            }

            @Override
            public void resultCancel(Context context) {
            }

            @Override
            public boolean resultOperate(Context context, Object result) {
                List<ProjectCheckErrorBean> errorBeans = (List<ProjectCheckErrorBean>) result;

                // With errors the dialog is shown and closeApp waits for its button. Without
                // errors the app closes at once. In both cases the method returns false.
                if (errorBeans != null && errorBeans.size() > 0) {
                    showErrorMessage(context, errorBeans);
                    return false;
                }

                closeApp();
                return false;
            }
        }
        ).execute();

    }

    @Override
    public ILocationService getBoundService() {
        return mLocationService;
    }

    private void showErrorMessage(Context context, List<ProjectCheckErrorBean> errorBeans) {
        String projectName = MapzoneConfig.getInstance().getAppName();

        // The empty start value is only a placeholder; it is always replaced by the joined text
        // below.
        String errMsg = "";
        StringBuilder message = new StringBuilder();
        // Builds one line per error message and writes each one to the stability log. An empty
        // list gives an empty message.
        for (ProjectCheckErrorBean erroBean : errorBeans) {
            message.append(erroBean.getCheckErrorMesage());
            message.append("\n");
            MZLog.MZStabilityLog(erroBean.getCheckErrorMesage());
        }
        errMsg = message.toString();

        // The dialog title is the app name, and its single button closes the app whatever the
        // errors were.
        AlertDialogs.getInstance()
            .showDialog(context, projectName, errMsg, "退出程序", false, new AlertDialogs.DialogOnClickListener() {

                @Override
                public void onClickListener_try(View v, Dialog dialog) {
                    dialog.dismiss();
                    closeApp();
                }
            }
            );
    }

    /**
     * 关闭轨迹Service 在关闭程序的时候调用
     */
    public void stopTrackService() {

        // The service is stopped only if Utils reports it running, so calling this when tracking
        // never started does nothing.
        boolean bmThreadStatus = Utils.isServiceRunning(MapzoneApplication.this, TrackService.class.getName());

        if (bmThreadStatus) {
            Intent serviceIntent = new Intent(MapzoneApplication.this, TrackService.class);
            stopService(serviceIntent);
        }
    }

    public void closeActivity() {

        // Every Activity in the stack is finished, whatever its position; fragments are skipped.
        Iterator<Object> it = stack.iterator();

        while (it.hasNext()) {

            Object obj = it.next();
            if (obj instanceof Activity) {
                Activity c = (Activity) obj;
                c.finish();
            }
        }
        // Ends the process. Nothing in the stack gets a chance to do further work after the
        // activities above are finished.
        System.exit(1);
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses("com.lorvetec.zmn:xg_vip_service");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // 入栈
    @Override
    public void addStack(Object o) {
        String str = "";
        // Both branches put the new entry at index 0; on an empty stack add and add(0) give the
        // same result.
        if (stack.size() < 1) {
            stack.add(o);
        } else {
            stack.add(0, o);
        }
        for (int i = 0; i < stack.size(); i++) {
            str += ("," + stack.get(i).getClass().getName());
        }
        MZLog.MZStabilityLog("add " + str);
    }

    @Override
    public void removeStack(Object object) {
        String str = "";
        for (int i = 0; i < stack.size(); i++) {
            // Matches on class, not identity, and stops at the first hit. Since index 0 is newest,
            // this removes the most recent entry of the same class as the argument.
            if (stack.get(i).getClass().equals(object.getClass())) {
                stack.remove(i);
                break;
            }
        }

        for (int i = 0; i < stack.size(); i++) {
            str += ("," + stack.get(i).getClass().getName());
        }
        MZLog.MZStabilityLog("remove " + str);
    }

    @Override
    public boolean onBack(FragmentActivity activity, KeyEvent keyCode) {

        // Counts every stack entry, fragments included. With fewer than two entries, back always
        // means exiting the main screen.
        if (howManyActivities() >= 2) {
            Object resumeObj = getStack(0);
            if (resumeObj instanceof Activity) {
                // The passed activity, not the stack entry, is cast to BaseMainActivity, so
                // callers on this path must be a BaseMainActivity.
                if (resumeObj instanceof BaseMainActivity) {
                    ((BaseMainActivity) activity).exit();
                    return true;
                } else {
                    // false leaves back handling to the calling activity when the newest entry is
                    // an ordinary activity.
                    return false;
                }
            } else if (resumeObj instanceof Fragment) {
                // A CollectCoordinateFragment is only popped from the stack; unlike other
                // fragments, no fragment transaction is made for it here.
                if (getStack(0) instanceof CollectCoordinateFragment) {
                    removeStack(0);
                    return true;
                } else {
                    // Other fragments are removed from the activity's fragment manager, then from
                    // the stack by class match.
                    activity.getSupportFragmentManager().beginTransaction().remove((Fragment) getStack(0)).commit();
                    removeStack(getStack(0));
                    return true;
                }
            }
        } else {
            ((BaseMainActivity) activity).exit();
            return true;
        }

        return true;
    }

    public void removeStack(int index) {
        String str = "";
        if (!stack.isEmpty()) {
            // An empty stack is left as is, but an index past the end on a non-empty stack still
            // throws.
            stack.remove(index);
        }
        for (int i = 0; i < stack.size(); i++) {
            str += ("," + stack.get(i).getClass().getName());
        }
        MZLog.MZStabilityLog("removeStack " + str);
    }

    public void removeAllStack() {
        if (stack != null) {
            stack.clear();
        }
    }

    public Object getStack(int index) {
        // Returns null for an empty stack only; an out-of-range index on a non-empty stack throws.
        return (stack.isEmpty()) ? null : stack.get(index);
    }

    public void returnHomePage() {
        String str = "";
        MZLog.MZStabilityLog(str);

        // Finishes every activity except BaseMainActivity instances. The entries are not removed
        // from the stack here.
        for (int i = stack.size() - 1; i > -1; i--) {
            Object obj = stack.get(i);
            if (obj != null && obj instanceof Activity) {
                if (obj instanceof BaseMainActivity) {
                    continue;
                }
                ((Activity) obj).finish();
            }
        }

        for (int i = 0; i < stack.size(); i++) {
            str += ("," + stack.get(i).getClass().getName());
        }
        MZLog.MZStabilityLog("returnHomePage " + str);
    }

    public Stack<Object> getStack() {
        // Returns the live stack, so callers that change it affect every stack method in this
        // class.
        return stack;
    }

    /**
     * 当前有多少个Activity
     */
    public int howManyActivities() {
        // Despite the name, this is the full stack size and includes fragments.
        return stack.size();
    }

    /**
     * 关闭所有打开的界面
     */
    public void finishAllActivities() {
        // The size is read once; the loop only finishes activities and does not change the stack,
        // so the bound stays valid.
        int size = stack.size();
        for (int i = 0; i < size; i++) {
            if (stack.get(i) != null && stack.get(i) instanceof Activity) {
                Activity activity = (Activity) stack.get(i);
                activity.finish();
            }
        }
        // Clears fragments as well as activities, leaving an empty stack.
        stack.clear();
    }

    /**
     * 图控件设置函数
     */
    public void setMainMapControl(MapControl mainMapControl) {

        this.mainMapControl = mainMapControl;
    }

    /**
     * 图控件的返回函数
     */
    public MapControl getMainMapControl() {
        return mainMapControl;
    }

    /**
     * 通过图控件接口获取对地图操作的对象的函数
     */
    public GeoMap getGeoMap() {
        // Needs setMainMapControl to have been called first; before that mainMapControl is null
        // and this throws.
        return mainMapControl.getGeoMap();
    }

    /**
     * 当指向文件夹不存在的时候,创建新的目录
     */
    private void notExistMkdirs(String path) {

        File file = new File(path);
        if (!file.exists()) {
            // Creates any missing parent directories too; the result of mkdirs is ignored.
            file.mkdirs();
        }
    }

    /**
     * 返回项目根目录名（即应用名）
     */
    public String getPackagePath() {

        return getResources().getString(R.string.app_name);
    }

    public void onStop(Class<? extends Activity> activityClass) {
        // Called when any activity stops. The notification is shown only once no process of this
        // package is in the foreground.
        if (!isAppOnForeground()) {
            appState = STATE_ONSTOP;
            // Created once and reused, so its texts are built from the app name only the first
            // time.
            if (appStateNotify == null) {
                Constances.app_name = getResources().getString(R.string.app_name);

                String localAppName = Constances.app_name;
                String NotifyTitle = localAppName + "进入后台运行";
                String NotifyContent = localAppName + "正在后台运行";
                appStateNotify = new Notify(this, NotifyTitle, NotifyContent, localAppName + "正在后台，点击进入程序", null);
            }
            // Points the notification's tap target at the activity that just stopped, so the most
            // recent stop decides where the user returns.
            appStateNotify.setContentIntent_Activity(getBaseContext(), activityClass);
            appStateNotify.closeShake();
            appStateNotify.show(5231);
        }
    }

    @Override
    public void onResume() {
        if (isAppOnForeground()) {
            // Only the change from background to foreground closes the notification. While the
            // state is still unknown (-1), nothing is closed.
            if (appState == STATE_ONSTOP) {
                appState = STATE_ONRESUME;
                if (appStateNotify != null)
                    appStateNotify.close();
            }
        }

        // Runs on every call, whether or not the app state changed.
        SecurityCheck.init(this);
    }

    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        // A null process list is treated as background.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    /**
     * Defaults to "official"; only setModel changes it.
     */
    private String SWITCHVERSION = "official";

    public void setModel(String SWITCHVERSION) {

        this.SWITCHVERSION = SWITCHVERSION;
    }

    public String getModel() {

        return SWITCHVERSION;
    }

    public LocationService getLocationService() {
        return mLocationService;
    }

    public void setLocationService(LocationService mLocationService) {
        this.mLocationService = mLocationService;
    }

    public DataTransmission getDataTransmission() {
        return dataTransmission;
    }

    public void setDataTransmission(DataTransmission dataTransmission) {
        this.dataTransmission = dataTransmission;
    }

    public DataTransmission_new getDataTransmission_new() {
        return dataTransmission_new;
    }

    public void setDataTransmission_new(DataTransmission_new dataTransmission_new) {
        this.dataTransmission_new = dataTransmission_new;
    }

    public DataTransmissionNineteen getDataTransmissionNineteen() {

        return dataTransmissionNineteen;
    }

    public void setDataTransmissionNineteen(DataTransmissionNineteen dataTransmissionNineteen) {

        this.dataTransmissionNineteen = dataTransmissionNineteen;
    }

    public BackupUtils getBackupUtils() {
        return backupUtils;
    }

    /**
     * 获取版本名
     */
    public String getVersionName() {

        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // If the package cannot be found, the exception is printed and an empty string is
            // returned.
            return packInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static boolean isApkDebugable(Context context) {

        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Reads only the debuggable flag from the manifest's application info. Any exception
            // gives false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 授权错误
     */
    private void authorizationError() {
        // Uses the activity last resumed. If that is already the authorization screen it is
        // refreshed instead of starting a second copy.
        if (!(showActivity instanceof AuthorizationActivity)) {
            Intent intent = new Intent(showActivity, AuthorizationActivity.class);
            showActivity.startActivity(intent);
        } else {
            AuthorizationActivity activity = (AuthorizationActivity) showActivity;
            activity.refreshView();// 刷新界面
        }
    }

    /**
     * 授权成功
     */
    private void authorizationSuccess() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        try {

            // 授权时间
            Date currentTime = new Date(AuthorizationManager.getInstance().getLoginModule().getAuthorizationTime());

            // Both dates are turned into yyyyMMdd numbers, for example 20240105, and passed to
            // daysBetween as strings.
            long currentCalendar = Long.parseLong(simpleDateFormat.format(currentTime));
            // 授权到期时间
            long stopCalendar = Long.parseLong(AuthorizationManager.getInstance().getLoginModule().getStrStopTime());

            // 获取当前时间距离到期时间天数
            long days = Utils.daysBetween("" + currentCalendar, "" + stopCalendar);

            // Each band below stores its own code under authorizationToastTime, so the dialog
            // appears once per band, not on every success.
            boolean isPopSuccessView = false;
            // 记录提示类型（用于避免同一类型多次提示）
            int intValue = MapzoneConfig.getInstance().getIntValue("authorizationToastTime", -1);
            // Example: with days = 15 and a stored code of 1, the code becomes 2 and the dialog
            // shows. With days = 14 later, code 2 is already stored, so no dialog shows. More than
            // 30 days or a negative count matches no band and shows nothing.
            if (days <= 30 && days > 20) {// 授权剩余时间30-20天
                if (intValue != 1) {
                    MapzoneConfig.getInstance().putInt("authorizationToastTime", 1);
                    isPopSuccessView = true;
                }

            } else if (days <= 20 && days > 10) {// 授权剩余时间20-10天
                if (intValue != 2) {
                    MapzoneConfig.getInstance().putInt("authorizationToastTime", 2);
                    isPopSuccessView = true;
                }

            } else if (days <= 10 && days > 5) {// 授权剩余时间10-5天
                if (intValue != 3) {
                    MapzoneConfig.getInstance().putInt("authorizationToastTime", 3);
                    isPopSuccessView = true;
                }

            } else if (days <= 5 && days > 2) {// 授权剩余时间5-2天
                if (intValue != 4) {
                    MapzoneConfig.getInstance().putInt("authorizationToastTime", 4);
                    isPopSuccessView = true;
                }

            } else if (days == 2) {// 授权剩余时间2天
                if (intValue != 5) {
                    MapzoneConfig.getInstance().putInt("authorizationToastTime", 5);
                    isPopSuccessView = true;
                }
            } else if (days == 1) {// 授权剩余时间1天
                if (intValue != 6) {
                    MapzoneConfig.getInstance().putInt("authorizationToastTime", 6);
                    isPopSuccessView = true;
                }
            } else if (days == 0) {// 授权剩余时间0天（本日到期）
                if (intValue != 7) {
                    MapzoneConfig.getInstance().putInt("authorizationToastTime", 7);
                    isPopSuccessView = true;
                }
            }

            // Start and stop strings are parsed as yyyyMMdd and then shown in the longer Chinese
            // date format. A parse failure ends in the catch block with no dialog.
            if (isPopSuccessView) {// 弹框提示
                Date startTimeDate = simpleDateFormat.parse(AuthorizationManager.getInstance().getLoginModule().getStrStartTime());
                Date stopTimeDate = simpleDateFormat.parse(AuthorizationManager.getInstance().getLoginModule().getStrStopTime());

                String authorizationTime;
                String frontPart;
                simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");

                // Zero days gets an expires-today text. Any other count is shown with its number
                // of days.
                if (days == 0) {// 本日到期
                    frontPart = "授权将于本日到期 \n有效期:";
                } else {// 距到期剩余天数
                    frontPart = "授权剩余时间" + days + "天 \n有效期:";
                }
                authorizationTime = frontPart + simpleDateFormat.format(startTimeDate) + "到" + simpleDateFormat.format(stopTimeDate);

                AlertDialogs.getInstance()
                    .showCustomViewDialog(showActivity, Constances.app_name, authorizationTime, true, new AlertDialogs.DialogOnClickListener() {
                        @Override
                        public void onClickListener_try(View v, Dialog dialog) {
                            // Dismissing the reminder also closes the authorization screen if that
                            // screen is current.
                            if (showActivity instanceof AuthorizationActivity) {
                                showActivity.finish();
                            }
                            dialog.dismiss();
                        }
                    }
                    );
            } else {
                // 是否关闭过期提示页面
                if (showActivity instanceof AuthorizationActivity) {
                    showActivity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Class<?> mainActivityClass;

    public void setMainActivityClass(Class<?> mainActivityClass) {

        this.mainActivityClass = mainActivityClass;
    }

    public Class<?> getMainActivityClass() {
        return mainActivityClass;
    }

    /**
     * countDownEnd is ignored; both results are only posted to handler, so the work runs in
     * handleMessage_try and not on the listener's own thread.
     */
    private AuthorizationResultListener authorizationResultListener = new AuthorizationResultListener() {
        @Override
        public void countDownEnd() {
        }

        @Override
        public void authorizationError(ModuleBean module, long cheksum) {
            handler.sendEmptyMessage(AUTHORIZATION_ERROR);
        }

        @Override
        public void authorizationSuccess(ModuleBean module) {
            handler.sendEmptyMessage(AUTHORIZATION_SUC);
        }
    };

    private AuthorizationGPSResultListener authorizationGPSResultListener = new AuthorizationGPSResultListener() {

        @Override
        public void authorizationError(ModuleBean module, long cheksum) {
            handler.sendEmptyMessage(AUTHORIZATION_ERROR);
        }

        @Override
        public void authorizationSuccess(ModuleBean module) {
            handler.sendEmptyMessage(AUTHORIZATION_SUC);
        }
    };

    /**
     * 授权失败
     */
    public static final int AUTHORIZATION_ERROR = 4;
    /**
     * 授权成功
     */
    public static final int AUTHORIZATION_SUC = 5;

    /**
     * Both messages set isAuthorization to true, so that flag only means an authorization result
     * has arrived, success or not.
     */
    private MzHandler handler = new MzHandler(null) {
        @Override
        public void handleMessage_try(Message msg) throws Exception {
            setContext(getBaseContext());
            isAuthorization = true;
            switch (msg.what) {
                case AUTHORIZATION_ERROR:
                    MZLog.MZStabilityLog("授权结束 失败");
                    authorizationError();
                    break;
                case AUTHORIZATION_SUC:
                    MZLog.MZStabilityLog("授权结束 成功");
                    authorizationSuccess();
                    // After the reminder logic, the stored login info is decrypted with the
                    // current activity.
                    Utils.decryptLoginInfo(showActivity);
                    break;
            }

        }
    };

    /**
     * 获取当前的页面
     */
    public Activity getShowActivity() {
        return showActivity;
    }

    /**
     * Updated only in onActivityResumed, so it stays null until the first activity resumes and
     * keeps pointing at an activity after it pauses.
     */
    private Activity showActivity;

    private ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            showActivity = activity;
            // The download dialog is always given the foreground activity to draw on.
            DownLoadAlertDialog.getInstance().setActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Every activity stop goes to onStop, which decides from the process importance
            // whether the app is really in the background.
            onStop(activity.getClass());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    private boolean isStartLocationServer = false;

    public void setIsStartLocationServer(boolean isStartLocationServer) {
        this.isStartLocationServer = isStartLocationServer;
    }

    public boolean isStartLocationServer() {
        return isStartLocationServer;
    }

    private boolean isAuthorization = false;

    public boolean isAuthorization() {
        return isAuthorization;
    }

    public UploadCheck.ICheckListen getCheckListen() {
        return checkListen;
    }


    // 自动重新登陆之后的回调函数
    private LoginResultListener autoLoginResultListener = new LoginResultListener() {
        // Only status -1 is handled: the stored encrypted login and the in-memory login are
        // cleared, then login verification runs again. Other statuses are ignored.
        @Override
        public void onLoginResult(final int status, final String message) {
            // 登錄失败
            if (-1 == status) {
                MapzoneConfig.getInstance().putString(LoginSet.userLogin.LOGININFO_ENCRYPT_JSON, "");
                LoginSet.userLogin.setLoginInfo(null);
                Utils.loginVerification(MapzoneApplication.getInstance());
            }
        }
    };

    public LoginResultListener getAutoLoginResultListener() {
        return autoLoginResultListener;
    }

    public void setAutoLoginResultListener(LoginResultListener autoLoginResultListener) {
        this.autoLoginResultListener = autoLoginResultListener;
    }
    //是否应该打开新的照片墙。
    protected boolean isOpenNewPhotoW = true;

    public boolean getIsOpenNewPhotoW() {
        return isOpenNewPhotoW;
    }

    /**
     * 使用接口的方式进行轨迹的监听回调
     */
    private List<TrackListener> trackListeners = new ArrayList<>();

    public List<TrackListener> getTrackListeners() {
        return trackListeners;
    }

    public void addTrackListeners(TrackListener trackListener) {
        // Duplicates are skipped, so each listener is notified at most once per event by code that
        // walks this list.
        if (!trackListeners.contains(trackListener)) {
            trackListeners.add(trackListener);
        }
    }

    public boolean removeTrackListener(TrackListener trackListener) {
        // Returns false when the listener was not registered, without touching the list.
        return trackListeners.contains(trackListener) && trackListeners.remove(trackListener);
    }

}

/*
 * Checks which license modules this device may use, by driving the mzDradavoAuth calls, and
 * reports the outcome to registered listeners. Each verify entry point stores the context, path
 * and module ID, starts GPS updates and a connectivity receiver, then in the background sets the
 * device ID, initialises from the path and calls authorizationModule. authorizationModule settles
 * a reference time (GPS fix, HTTP Date header, or the device clock checked against a stored day),
 * builds one ModuleBean per module and picks the login module. If the time came from the device
 * clock, a later GPS fix or network change runs realTimeAuthorization to check again and tell the
 * GPS listener. All of this shares the fields of the one lazily created instance, such as time,
 * loginModule, moduleBeans and isSuccess.
 */
package com.welleren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lorvetec.api.superauthority.mzDradavoAuth;
import com.lorvetec.api.superauthority.mzModuleInfo;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 授权管理类
 *
 */
public class AuthorizationManager3 {

    /**
     * Cleared before every check and refilled in place by authorizationModule; isInRestrictRegion
     * scans it and getModuleBeans hands out this same list object.
     */
    private List<ModuleBean> moduleBeans = new ArrayList<>();
    /**
     * 登录模块
     */
    private ModuleBean loginModule;

    //调用时间同步网站
    private static String urls[] = {"https://www.baidu.com", "https://www.taobao.com", "https://www.360.cn"};
    /**
     * Time-source codes stored in each ModuleBean as its authorization time type: 3 for a GPS fix,
     * 1 for the device clock, 2 for a web Date header. authorizationModule also stores 0 when the
     * device clock is not behind the stored day. Only code 1 keeps the GPS listener and network
     * receiver acting on later events.
     */
    private static int GPSTIMETYPE = 3;
    private static int ANDROIDTIMETYPE = 1;
    private static int URLTIMETYPE = 2;
    /**
     * Sub-module ID that marks candidates for the login module.
     */
    private static int LOGIN = 181;
    /**
     * Sub-module ID of the module whose module ID is passed to the region check.
     */
    private static int REGION = 1025;
    /**
     * Reference time in milliseconds; -1 means none yet. A GPS fix, a Date header or
     * System.currentTimeMillis sets it, and every check puts it back to -1 at the end, so the next
     * check has to obtain it again.
     */
    private long time = -1;
    private Context context;
    /**
     * Set by authorizationSuccess and never cleared in this class. The two-argument
     * showVerifyAuthorization returns early while it is true, and the countdown runnable does
     * nothing once it is true.
     */
    private boolean isSuccess = false;
    /**
     * Used as a set: each listener is both key and value, so adding the same listener twice keeps
     * one entry. Iteration order follows HashMap and is not fixed.
     */
    private Map<AuthorizationResultListener, AuthorizationResultListener> authorizationResultListenerMap =
            new HashMap<>();
    /**
     * Last GPS position as "latitude,longitude"; it stays empty until the first fix and is
     * attached to online authorization requests when present.
     */
    private String latLon = "";
    /**
     * Stores the Base64 of the last trusted day as yyyyMMdd, so a later check that has only the
     * device clock can tell whether that clock has been set back.
     */
    private File timeFile = new File(MapzoneConfig.getInstance().getMZRootPath() + "/authorization.time");
    private String moduleID;
    private String filePath;
    private Handler handler = new Handler();
    /**
     * 离线授权：设定计算时间为20分钟
     */
    private long errorTime = 1200 * 1000;
    /**
     * Countdown tick, run once per second: it takes 1000 ms off errorTime. While not successful
     * and not yet negative, it gives the remaining milliseconds to each listener that is not an
     * Activity and posts itself again. Starting from 1,200,000, the first tick reports 1,199,000;
     * tick 1200 reports 0, and tick 1201 reaches -1000 and calls countDownEnd on every listener.
     * Any exception is swallowed, which also stops the chain.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                errorTime = errorTime - 1000;
                if (!isSuccess) {
                    if (errorTime < 0) {
                        for (Iterator<AuthorizationResultListener> it = authorizationResultListenerMap.keySet().iterator(); it.hasNext(); ) {
                            AuthorizationResultListener listener = it.next();
                            listener.countDownEnd();
                        }
                    } else {
                        for (AuthorizationResultListener listener : authorizationResultListenerMap.keySet()) {
                            if (listener instanceof Activity) continue;
                            listener.authorizationError(loginModule, errorTime);
                        }
                        // Reposting happens only here, so the chain stops on success, at expiry or
                        // after an exception.
                        handler.postDelayed(this, 1000);
                    }
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * A new receiver is registered on each verify call. It is unregistered only when the login
     * module's time type is not the device clock.
     */
    private NetWorkStateReceiver netWorkStateReceiver;
    /**
     * GPS时间监听
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Recorded on every fix, before the time test, so online requests can carry the latest
            // position.
            latLon = location.getLatitude() + "," + location.getLongitude();
            //判断需不需要重新获取时间
            if (loginModule != null && loginModule.getAuthorizationTimeType() == ANDROIDTIMETYPE) {
                if (time == -1) {
                    time = location.getTime();
                    realTimeAuthorization(context, filePath, moduleID);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };
    /**
     * Created by the three-argument entry points and realTimeAuthorization. The two-argument
     * showVerifyAuthorization and the online path use whichever factory an earlier call left here.
     */
    private DeviceUidFactory uidFactory;

    /**
     * 提示授权错误的 弹出提示框
     */
    private Handler authorizationOLHandler = new Handler() {
        // Message 1 carries the error text under "message" and shows it in a dialog built on the
        // last stored context. The dialog's own setCancelable(false) overrides the builder's true,
        // so only the button closes it.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String message = msg.getData().getString("message");
                String tip = message;
                // The connection-timeout text is shown as it is; any other text gets the
                // server-error prefix.
                if (!("链接超时".equals(tip))) {
                    tip = "服务器返回错误:" + tip;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true).setMessage(tip).setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
            super.handleMessage(msg);
        }
    };
    private AuthorizationGPSResultListener authorizationGPSResultListener;

    /**
     * Private so that instances come only from getInstance.
     */
    private AuthorizationManager3() {
    }

    private static AuthorizationManager3 instance = null;

    /**
     * Lazy creation with a second null check inside the class lock, so threads that race on the
     * first call end up with one instance.
     */
    public static AuthorizationManager3 getInstance() {
        if (instance == null) {
            synchronized (AuthorizationManager3.class) {
                if (instance == null) {
                    instance = new AuthorizationManager3();
                }
            }
        }
        return instance;
    }

    /**
     * 授权方法
     *
     * @param context  上下文
     * @param filePath uid序列号文件的存放路径
     */
    public void showVerifyAuthorization(final Context context, final String filePath) {

        // Unlike the three-argument overload, this one neither sets moduleID nor creates
        // uidFactory, so both must come from an earlier call. After any success it returns right
        // away.
        this.context = context;
        this.filePath = filePath;
        if (isSuccess) {
            return;
        }
        loginModule = null;
        moduleBeans.clear();
        // GPS updates with zero interval and distance, plus the connectivity receiver, let a later
        // fix or network change replace a device-clock time.
        final LocationManager locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        //获取GPS时间
        locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        netWorkStateReceiver = new NetWorkStateReceiver();
        context.registerReceiver(netWorkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // doingOperate does the whole check; resultOperate returns false and resultCancel does
        // nothing.
        new MzCommonTask(context, "请稍后", false, new CommonTaskListener() {

            @Override
            public boolean resultOperate(Context arg0, Object arg1) {
                return false;
            }

            @Override
            public Object doingOperate() {
                // The order matters: the device ID is set before init reads the file at filePath,
                // and the module count is taken after init, because authorizationModule reads
                // modules by index.
                mzDradavoAuth.FSSetDeviceID(uidFactory.getUuid());
                mzDradavoAuth.FSInit(filePath);
                int modelCount = mzDradavoAuth.FSGetModuleCount();
                authorizationModule(modelCount);
                // Success needs a login module, a positive license status and the requested ID;
                // for example moduleID "3" matches a login module ID of 3 through the string "3".
                if (loginModule != null && loginModule.getnLicenseStatus() > 0 && moduleID.equals(loginModule.getnModuleID() + "")) {
                    //授权成功提示
                    authorizationSuccess(true);
                } else {
                    AuthorizationManager3.this.authorizationError(true);
                }
                //判断是否启动了网络时间线程
                if (loginModule != null && loginModule.getAuthorizationTimeType() != ANDROIDTIMETYPE) {
                    locMan.removeUpdates(locationListener);
                    context.unregisterReceiver(netWorkStateReceiver);
                }
                // Reset so the next check obtains a fresh time and does not reuse this one.
                time = -1;
                return null;
            }

            @Override
            public void resultCancel(Context arg0) {

            }
        }).execute();
    }

    /**
     * 授权方法
     *
     * @param context  上下文
     * @param filePath uid序列号文件的存放路径
     * @param moduleID 验证的模块ID
     */
    public void showVerifyAuthorization(final Context context, final String filePath, final String moduleID) {
        // Same flow as the two-argument overload, except that it records moduleID, builds a new
        // DeviceUidFactory and runs even after an earlier success.
        this.moduleID = moduleID;
        this.context = context;
        this.filePath = filePath;
        uidFactory = new DeviceUidFactory(context);
        loginModule = null;
        moduleBeans.clear();
        final LocationManager locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        //获取GPS时间
        locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        netWorkStateReceiver = new NetWorkStateReceiver();
        context.registerReceiver(netWorkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        new MzCommonTask(context, "请稍后", false, new CommonTaskListener() {

            @Override
            public boolean resultOperate(Context arg0, Object arg1) {
                return false;
            }

            @Override
            public Object doingOperate() {
                mzDradavoAuth.FSSetDeviceID(uidFactory.getUuid());
                mzDradavoAuth.FSInit(filePath);
                int modelCount = mzDradavoAuth.FSGetModuleCount();
                authorizationModule(modelCount);
                if (loginModule != null && loginModule.getnLicenseStatus() > 0 && moduleID.equals(loginModule.getnModuleID() + "")) {
                    //授权成功提示
                    authorizationSuccess(true);
                } else {
                    AuthorizationManager3.this.authorizationError(true);
                }
                //判断是否启动了网络时间线程
                if (loginModule != null && loginModule.getAuthorizationTimeType() != ANDROIDTIMETYPE) {
                    locMan.removeUpdates(locationListener);
                    context.unregisterReceiver(netWorkStateReceiver);
                }
                time = -1;
                return null;
            }

            @Override
            public void resultCancel(Context arg0) {

            }
        }).execute();
    }

    /**
     * 验证授权方法
     *
     * @param filePath 授权登录路径
     * @param moduleID 要登录的模块ID
     */
    public void verifyAuthorization(final Context context, final String filePath, final String moduleID) {
        // Same check as showVerifyAuthorization, but on a plain Thread, so listeners are called on
        // that thread.
        this.moduleID = moduleID;
        this.context = context;
        this.filePath = filePath;
        uidFactory = new DeviceUidFactory(context);
        loginModule = null;
        moduleBeans.clear();
        final LocationManager locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        //获取GPS时间
        locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        netWorkStateReceiver = new NetWorkStateReceiver();
        context.registerReceiver(netWorkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        new Thread() {
            public void run() {
                mzDradavoAuth.FSSetDeviceID(uidFactory.getUuid());
                mzDradavoAuth.FSInit(filePath);
                int modelCount = mzDradavoAuth.FSGetModuleCount();
                // With zero modules no login module is found, so listeners get this error and then
                // the one from the else branch below: two calls in total.
                if (modelCount == 0) {
                    AuthorizationManager3.this.authorizationError(true);
                }
                authorizationModule(modelCount);
                if (loginModule != null && loginModule.getnLicenseStatus() > 0 && moduleID.equals(loginModule.getnModuleID() + "")) {
                    authorizationSuccess(true);
                } else {
                    authorizationError(true);
                }
                //判断是否启动了网络时间线程
                if (loginModule != null && loginModule.getAuthorizationTimeType() != ANDROIDTIMETYPE) {
                    locMan.removeUpdates(locationListener);
                    context.unregisterReceiver(netWorkStateReceiver);
                }
                time = -1;
            }

            ;
        }.start();
    }

    /**
     * 重新检测授权是否可以登录
     *
     * @param filePath 授权登录的uid路径
     */
    private void realTimeAuthorization(final Context context, final String filePath, final String moduleID) {
        // Repeat check after a GPS fix or network change. It passes false, so only the GPS
        // listener hears of the result, and it registers no new receiver. The time comes from the
        // fix when one was set, otherwise authorizationModule tries the web.
        uidFactory = new DeviceUidFactory(context);
        loginModule = null;
        moduleBeans.clear();
        final LocationManager locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        new Thread() {
            public void run() {
                mzDradavoAuth.FSSetDeviceID(uidFactory.getUuid());
                mzDradavoAuth.FSInit(filePath);
                int modelCount = mzDradavoAuth.FSGetModuleCount();
                authorizationModule(modelCount);
                if (loginModule != null && loginModule.getnLicenseStatus() > 0 && moduleID.equals(loginModule.getnModuleID() + "")) {
                    authorizationSuccess(false);
                } else {
                    authorizationError(false);
                }
                //判断是否启动了网络时间线程
                if (loginModule != null && loginModule.getAuthorizationTimeType() != ANDROIDTIMETYPE) {
                    locMan.removeUpdates(locationListener);
                    context.unregisterReceiver(netWorkStateReceiver);
                }
                time = - 1;
            }

            ;
        }.start();
    }

    /**
     * 读取授权时间文件
     *
     * @return
     */
    private String readTimeFile() {
        // Returns null when no file exists, otherwise the Base64-decoded text of the whole file.
        // Any read or decode exception gives "0", which authorizationModule treats as a plain
        // device-clock fallback.
        if (!timeFile.exists()) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder("");
        try {
            FileInputStream fin = new FileInputStream(timeFile);
            byte buffer[] = new byte[1024];
            int length = fin.read(buffer);
            while (length > 0) {
                stringBuilder.append(new String(buffer, 0, length));
                length = fin.read(buffer);
            }
            fin.close();
            byte[] returnValue = Base64.decode(stringBuilder.toString(), Base64.DEFAULT);
            return new String(returnValue);
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }

    }

    /**
     * 把当前时间写入文件中
     */
    private void writeTimeFile() {
        // The local time string hides the field, so the day written is taken from this.time.
        // IOExceptions are printed only, which can leave the file deleted or empty.
        if (timeFile.exists()) {
            //把原来文件删除
            timeFile.delete();
        }
        try {
            timeFile.createNewFile();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            formatter.setLenient(false);
            String time = formatter.format(new Date(this.time));
            String encoded = Base64.encodeToString(time.getBytes("utf-8"), Base64.DEFAULT);
            FileOutputStream fout = new FileOutputStream(timeFile);
            fout.write(encoded.getBytes());
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 在授权过程中出现错误的时候，就每隔一段时间，启动一次，判断是否授权成功
     */
    private void operationAtNoAuthorization() {
        // Starts the once-a-second countdown in runnable.
        handler.postDelayed(runnable, 1000);
    }

    /**
     * 授权成功动作
     *
     * @param isIni 第一次的是否需要全部的监听者返回信息
     */
    private void authorizationSuccess(boolean isIni) {
        // First checks (isIni true) tell every listener. Repeat checks tell only the GPS listener,
        // and only when there was no earlier success. Both paths end with isSuccess set.
        if (isIni) {
            for (AuthorizationResultListener listener : authorizationResultListenerMap.keySet()) {
                listener.authorizationSuccess(loginModule);
            }
            isSuccess = true;
        } else {
            if (!isSuccess) {
                if (authorizationGPSResultListener != null) {
                    authorizationGPSResultListener.authorizationSuccess(loginModule);
                }
            }
            isSuccess = true;
        }
    }

    /**
     * 授权失败动作
     *
     * @param isIni 第一次的是否需要全部的监听者返回信息
     */
    private void authorizationError(boolean isIni) {
        // First checks pass the current countdown value to every listener. A failing repeat check
        // reaches the GPS listener only after an earlier success, and isSuccess is left set.
        if (isIni) {
            for (AuthorizationResultListener listener : authorizationResultListenerMap.keySet()) {
                listener.authorizationError(loginModule, errorTime);
            }
        } else {
            if (isSuccess && authorizationGPSResultListener != null) {
                authorizationGPSResultListener.authorizationError(loginModule, errorTime);
            }
        }

    }

    /**
     * 获取设备ID
     */
    public String getUid() {
        // Reads back the device ID last given to FSSetDeviceID.
        return mzDradavoAuth.FSGetDeviceID();
    }

    ;

    /**
     * 检查模块有效性
     *
     * @param moduleBean
     * @param context
     * @return
     */
    private ModuleBean GTestFSCheckModuleValid(ModuleBean moduleBean, Context context) {
        // Formats the reference time as a yyyyMMdd number and asks FSCheckModuleValid for the
        // status. For any license type other than 1 it also compares the stop time with that day:
        // a smaller stop day sets -1, while an equal day keeps the status. A stop time that is not
        // numeric makes parseInt throw out of authorizationModule.
        Date date = new Date(time);
        moduleBean.setAuthorizationTime(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String day = formatter.format(date);
        Log.i("Authorization", day);

        int iRet = mzDradavoAuth.FSCheckModuleValid(moduleBean.getnModuleID(), moduleBean.getnSubModuleID(), day);

        moduleBean.setnLicenseStatus(iRet);
        if (moduleBean.getnLicenseType() != 1) {
            int endDay = Integer.parseInt(moduleBean.getStrStopTime());
            int today = Integer.parseInt(day);
            if (endDay < today) moduleBean.setnLicenseStatus(-1);
        }
        return moduleBean;
    }

    /**
     * 判断网络是否可用
     *
     * @param context
     * @return
     */
    private boolean isNetworkAvailable(Context context) {
        // True only when an active network exists and reports itself both connected and in the
        // CONNECTED state.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo net = manager.getActiveNetworkInfo(); //获取可用网络相关信息
            if (net != null && net.isConnected() && net.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 利用网络和网络时间进行检测
     */
    private void getTimeByURL(Context context) {
        //判断当前网络是否可用
        boolean isNetWorkAvailable = isNetworkAvailable(context);
        // Without a network, time stays -1 and the caller falls back to the device clock.
        if (isNetWorkAvailable) {
        // Tries each site in order with a 3-second connect timeout and keeps the first non-zero
        // Date header. A failing site is printed and the next one is tried; if time is already
        // set, nothing is fetched.
        for (String urlStr : urls) {
            //判断是不是已经获取了连接
            if (time != -1) break;
            try {
                    URL url = new URL(urlStr);
                    URLConnection uc = url.openConnection();//生成连接对象
                    uc.setConnectTimeout(3000);
                    uc.connect(); //发出连接
                    if (uc.getDate() != 0) {
                    time = uc.getDate(); //读取时间
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (time != -1) {
                    break;
                }
            }
        }
    }

    /**
     * Listeners receive results of first checks and the countdown; repeat checks go only to the
     * GPS listener.
     */
    public void addAuthorizationResultListener(AuthorizationResultListener authorizationResultListener) {
        authorizationResultListenerMap.put(authorizationResultListener, authorizationResultListener);
    }

    public void removeAuthorizationResultListener(AuthorizationResultListener authorizationResultListener) {
        if (authorizationResultListenerMap.containsKey(authorizationResultListener)) {
            authorizationResultListenerMap.remove(authorizationResultListener);
        }
    }

    /**
     * 调用限制区域判断方法
     *
     * @param x1    第一个X坐标
     * @param y1    第一个Y坐标
     * @param x2    第二个X坐标
     * @param y2    第二个坐标
     */
    public boolean isInRestrictRegion(double x1, double y1, double x2, double y2) {
        // The first module in list order with the region sub-ID decides the answer. With no such
        // module, or before any check has filled the list, the result is false.
        for (ModuleBean moduleBean : moduleBeans) {
            if (moduleBean.getnSubModuleID() == REGION) {
                return mzDradavoAuth.FSIsInRestrictRegion(moduleBean.getnModuleID(), x1, y1, x2, y2);
            }
        }
        return false;
    }

    /**
     * Returns the live list, which the next check clears and refills.
     */
    public List<ModuleBean> getModuleBeans() {
        return moduleBeans;
    }

    public ModuleBean getLoginModule() {
        return loginModule;
    }

    /**
     * 在线授权方法
     *
     */
    public void showVerifyOnlineAuthorization(Context context, AuthorizationBeanOL authorizationBeanOL) {

        // Adds the last GPS position when there is one, then starts the online request.
        this.context = context;
        if (!TextUtils.isEmpty(latLon)) {
            authorizationBeanOL.setLocation(latLon);
        }
        new AuthorizationOL(context, authorizationBeanOL) {
            @Override
            public void success(AuthorizationBeanOL authorizationBeanOL) {
                // After an online success the module list is rebuilt from the folder of the
                // returned uid file. The success test uses the moduleID field left by an earlier
                // verify call.
                loginModule = null;
                moduleBeans.clear();
                mzDradavoAuth.FSSetDeviceID(uidFactory.getUuid());
                mzDradavoAuth.FSInit(new File(authorizationBeanOL.getUidPath()).getParent());
                int modelCount = mzDradavoAuth.FSGetModuleCount();
                authorizationModule(modelCount);
                if (loginModule != null && loginModule.getnLicenseStatus() > 0 && AuthorizationManager3.this.moduleID.equals(loginModule
                        .getnModuleID() + "")) {
                    //授权成功提示
                    authorizationSuccess(true);
                    // Listeners hear the result first, then AuthorizationOLResult gets the same
                    // verdict and login module.
                    AuthorizationOLResult(true, loginModule);
                } else {
                    AuthorizationManager3.this.authorizationError(true);
                    AuthorizationOLResult(false, loginModule);
                }
                // Resets time but leaves the GPS listener and receiver as they are.
                time = -1;
                getDialog().dismiss();
            }

            @Override
            public void error(String message) {
                // The text goes through authorizationOLHandler, so the dialog is shown on that
                // handler's thread and not on the callback's thread.
                getDialog().dismiss();
                //发送提示消息
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("message", message);
                msg.setData(data);
                msg.what = 1;
                authorizationOLHandler.sendMessage(msg);
            }
        }.startAuthorization();
    }

    /**
     * 授权模块
     *
     * @param modelCount
     */
    private void authorizationModule(int modelCount) {
        // First chooses the reference time and a preset status (ret); 0 means each module is
        // checked for real. A time already set (GPS) is used as it is, written to the file, and
        // gets type 3. Otherwise a web Date header is tried, which gets type 2 and is written too.
        int ret = 0;
        int authorizationTime = 0;
        if (time == -1) {
            getTimeByURL(context);
            // Fallback to the device clock. With no stored day, modules are checked with type 1.
            // With "0" or an unparsable day, every module gets status -3 with no check. If today's
            // number is below the stored day, every module gets -2. Otherwise they are checked
            // with type 0.
            if (time == -1) {
                //说明获取时间失败，采用安卓的时间进行计时
                String msg = readTimeFile();
                time = System.currentTimeMillis();
                ret = -3;
                if (msg == null) {
                    authorizationTime = ANDROIDTIMETYPE;
                    ret = 0;
                } else {
                    if (msg.equals("0")) {
                        authorizationTime = ANDROIDTIMETYPE;
                    } else {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                        formatter.setLenient(false);
                        String currentTime = formatter.format(new Date(time));
                        long currenTime = 0;
                        long readTime = 0;
                        try {
                            currenTime = Long.parseLong(currentTime);
                            readTime = Long.parseLong(msg);
                            if (currenTime < readTime) {
                                authorizationTime = ANDROIDTIMETYPE;
                                ret = -2;
                            } else {
                                authorizationTime = 0;
                                ret = 0;
                            }
                        } catch (Exception e) {
                            authorizationTime = ANDROIDTIMETYPE;
                        }
                    }
                }
            } else {
                authorizationTime = URLTIMETYPE;
                //把时间写入文件
                writeTimeFile();
            }
        } else {
            //把时间写入文件
            writeTimeFile();
            authorizationTime = GPSTIMETYPE;
        }
        // Builds one bean per index. A preset ret is taken as the status without calling the
        // check.
        for (int i = 0; i < modelCount; i++) {
            ModuleBean moduleBean = new ModuleBean();
            mzModuleInfo info = mzDradavoAuth.FSGetModuleByIndex(i);
            moduleBean.setModuleName(info.GetModuleName());
            moduleBean.setSubmoduleName(info.GetSubModuleName());
            moduleBean.setnModuleID(info.GetModuleID());
            moduleBean.setnSubModuleID(info.GetSubModuleID());
            moduleBean.setStrDeviceCode(info.GetDeviceCode());
            moduleBean.setnLicenseType(info.GetLicenseType());
            moduleBean.setStrStartTime(info.GetStartTime());
            moduleBean.setStrStopTime(info.GetStopTime());
            moduleBean.setnUseTimes(info.GetUseTimes());
            moduleBean.setnReserved(info.GetReserved());
            if (ret != 0) {
                moduleBean.setnLicenseStatus(ret);
            } else {
                moduleBean = GTestFSCheckModuleValid(moduleBean, context);
            }
            moduleBean.setAuthorizationTimeType(authorizationTime);
            moduleBeans.add(moduleBean);
            //判定最关键的登录模块
            if (moduleBean.getnSubModuleID() == LOGIN && loginModule == null) {
                loginModule = moduleBean;
            } else {
                // A later type-1 login module replaces a non-type-1 one and ends the method at
                // once, so modules after it are not added to moduleBeans.
                if (moduleBean.getnSubModuleID() == LOGIN && loginModule.getnLicenseType() != 1 && moduleBean.getnLicenseType() == 1) {
                    loginModule = moduleBean;
                    return;
                }
                // A valid candidate beats an invalid current one. When both are valid or both
                // invalid, the later stop time wins: stop 100 then 200 picks 200. A stop time that
                // does not parse keeps the current module.
                if (moduleBean.getnSubModuleID() == LOGIN && loginModule.getnLicenseStatus() <= 0 && moduleBean.getnLicenseStatus() > 0) {
                    loginModule = moduleBean;
                } else if (moduleBean.getnSubModuleID() == LOGIN && ((loginModule.getnLicenseStatus() <= 0 && moduleBean
                        .getnLicenseStatus() <= 0) || (loginModule.getnLicenseStatus() > 0 && moduleBean.getnLicenseStatus() > 0))) {
                    //判断过期时间
                    try {
                        double loginTime = Double.parseDouble(loginModule.getStrStopTime());
                        double moduleTime = Double.parseDouble(moduleBean.getStrStopTime());
                        if (loginTime < moduleTime) {
                            loginModule = moduleBean;
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * This listener gets only the results of repeat checks run by realTimeAuthorization.
     */
    public void setAuthorizationGPSResultListener(AuthorizationGPSResultListener authorizationGPSResultListener) {
        this.authorizationGPSResultListener = authorizationGPSResultListener;
    }

    /**
     * Null until a three-argument verify call or a repeat check has run.
     */
    public DeviceUidFactory getUidFactory() {
        return uidFactory;
    }

    /**
     * 网络状态 变更广播接收类
     */
    public class NetWorkStateReceiver extends BroadcastReceiver {

        /**
         * Acts only when the last check used the device clock and no time is pending;
         * realTimeAuthorization then tries a web Date header.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (loginModule != null && loginModule.getAuthorizationTimeType() == ANDROIDTIMETYPE) {
                if (time == -1) {
                    // Below API 21 a connected Wi-Fi or mobile network triggers the check; from
                    // API 21 any network in getAllNetworks does.
                    if (Build.VERSION.SDK_INT < 21) {
            // 获得ConnectivityManager对象
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获取ConnectivityManager对象对应的NetworkInfo对象
            // 获取WIFI连接的信息
            NetworkInfo wifiNetworkInfo = connMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // 获取移动数据连接的信息
            NetworkInfo dataNetworkInfo = connMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifiNetworkInfo.isConnected() || dataNetworkInfo.isConnected()) {
                            realTimeAuthorization(context, filePath, moduleID);
                        }
                    } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = cm.getAllNetworks();
            if (networks != null && networks.length > 0) {
                            realTimeAuthorization(context, filePath, moduleID);
                        }
                    }
                }
            }
        }
    }
}

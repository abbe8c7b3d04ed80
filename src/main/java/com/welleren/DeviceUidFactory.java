/*
 * Builds a fingerprint of the device from build fields, screen metrics, processor count and the
 * wlan0 MAC address, and decides which ID getUuid exposes. The constructor runs init, which
 * compares this fingerprint with a record read back through AuthorizationUtils. uuid is taken from
 * that record only when the two match. When neither a record nor a license file exists, a fresh
 * record is created, written and adopted. When a license file exists without a record, init only
 * stamps the in-memory fingerprint with a serial-based ID, which createOldUuidDiviceInfo can later
 * write and adopt.
 */
package com.welleren;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.utils.MZLog;
import com.welleren.bean.DeviceInfo;
import com.welleren.utils.AuthorizationDESUtil;
import com.welleren.utils.AuthorizationUtils;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

/**
 * 生成设备唯一标识（非IMEI）
 */
public class DeviceUidFactory {

    /**
     * Record read back from storage; after a fresh record is created, it is the same object as
     * thisDiviceInfo.
     */
    private DeviceInfo pathDiviceInfo;
    private DeviceInfo thisDiviceInfo;
    /**
     * Stays null when the saved record does not match this device, or when only the serial-based
     * ID was prepared.
     */
    private String uuid;
    private Context context;

    public String getUuid() {
        return uuid;
    }

    public DeviceUidFactory(Context context) {
        this.context = context;
        // Assigned before init() so the shared static path is already set when init's helper calls
        // run.
        if (Build.VERSION.SDK_INT >= 30) {
            AuthorizationUtils.ANDROIDDATA_DIVICEINFO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Md5("rootPath_device_info");
        }
        init();
    }

    /**
     * 获取uuid，有就file里读取，没有就返回设备生成的
     */
    public void init() {
        new TryRunMethod(context) {

            @Override
            public void run_try(Context context) {

                // Reset first so that a repeated init never keeps an ID from an earlier run.
                uuid = null;
                setActionInfo("生成uid文件");
                // Must run before any use of thisDiviceInfo below, because this call creates it.
                createThisDiviceInfo(this);
                pathDiviceInfo = AuthorizationUtils.readDiviceInfo(this);
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // 获取Wifi当前连接的相关信息
                WifiInfo info = wm.getConnectionInfo();
                MZLog.MZStabilityLog("本机:" + AuthorizationDESUtil.get3DesString(thisDiviceInfo.createDiviceJson().toString()));
                if (pathDiviceInfo != null) {
                    MZLog.MZStabilityLog("文件:" + AuthorizationDESUtil.get3DesString(pathDiviceInfo.createDiviceJson().toString()));
                    AuthorizationUtils.logDiviceInfo("文件:" + pathDiviceInfo.createDiviceJson().toString());
                }
                MZLog.MZStabilityLog("wifi状况:" + info.toString());
                MZLog.MZStabilityLog("andorid版本:" + Build.VERSION.RELEASE);
                setActionInfo("生成授权日志");
                AuthorizationUtils.logDiviceInfo("本机:" + thisDiviceInfo.createDiviceJson().toString());
                AuthorizationUtils.logDiviceInfo("wifi状况:" + info.toString());
                AuthorizationUtils.logDiviceInfo("andorid版本:" + Build.VERSION.RELEASE);

                setActionInfo("检查lic文件");
                boolean hasLicFile = AuthorizationUtils.hasLicFile();

                setActionInfo("生成uid文件种子");
                if (pathDiviceInfo == null) {// 不存在uuid文件的情况下，这里有几种情况
                    if (hasLicFile) {// 已有lic文件，保留原始的ID（由序列号生成）
                        // Md5 returns 16 hex characters, so the ID has 20 characters ending in
                        // 0001. Only thisDiviceInfo receives it: uuid stays null and nothing is
                        // written here.
                        String SERIAL = android.os.Build.SERIAL;
                        if ("unknown".equalsIgnoreCase(SERIAL) || TextUtils.isEmpty(SERIAL)) {// 获取不到序列号
                            SERIAL = getUUID();
                        }
                        thisDiviceInfo.setUuid(Md5(SERIAL) + "0001");
                    } else {/// 全新的就是这个本机的产生的类
                        // The two fields now refer to one object, so the ID created next is also
                        // held in thisDiviceInfo.
                        pathDiviceInfo = thisDiviceInfo;
                        pathDiviceInfo.createUUid();
                        AuthorizationUtils.writeDiviceInfo(pathDiviceInfo);
                        uuid = pathDiviceInfo.getUuid();
                    }
                } else {// 存在uuid文件的情况下，先比对关键，相同取file中保存的
                    // On a mismatch, uuid remains null and the saved record is left unchanged.
                    if (AuthorizationUtils.matchingDiviceInfo(pathDiviceInfo, thisDiviceInfo))
                        uuid = pathDiviceInfo.getUuid();
                }

            }
        };
    }

    @SuppressLint("WifiManagerLeak")
    public void test() {
        // Logs the getUUID seed and the serial-style ID built from it the same way as init's
        // fallback.
        String test = getUUID();
        Log.i("cry", "x2  " + test);
        Log.i("cry", "x3  " + Md5(test) + "0001");
    }

    /**
     * 获取指定网卡的mac地址
     *
     * @param interfaceName interface name, wlan0 for wifi and eth0 for ethernet.
     * @return mac address of the interface or empty string if failed.
     */
    private String getMacAddress(String interfaceName) {
        // From Android 11 (R) on, the lookup is delegated to getMacAddress11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            return getMacAddress11(interfaceName);
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            // Only the first interface whose name matches, ignoring case, is used. If none
            // matches, the loop ends and an empty string is returned.
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase(interfaceName)) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon, and the trailing
                    // colon is removed, e.g. six bytes give 0A:1B:2C:3D:4E:5F.
                    res1.append(String.format("%02X:", b));
                }
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 兼容Api 30，始终返回空字符串
     *
     * @param interfaceName interface name, wlan0 for wifi and eth0 for ethernet.
     */
    private String getMacAddress11(String interfaceName) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return "";
    }

    /**
     * 将字符串转换成md5，取中间16位
     */
    public String Md5(String string) {
        byte[] hash;
        StringBuffer hex = null;
        try {
            // getBytes() uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
            hex = new StringBuffer("");
            for (int i = 0; i < hash.length; i++) {
                // Maps the signed byte to 0..255, e.g. -1 becomes 255 ("ff") and 5 is padded to
                // "05", so each byte adds exactly two hex digits.
                int temp = (hash[i] < 0 ? 256 + hash[i] : hash[i]);
                if (temp < 16) {
                    hex.append("0");
                }
                hex.append(Integer.toHexString(temp));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The 32-digit hex string is cut to characters 8 through 23, the hex of digest bytes 4 to
        // 11, giving 16 characters.
        return hex.toString().substring(8, 24);
    }

    /**
     * 根据设备参数和mac地址生成ID
     */
    @SuppressLint("MissingPermission")
    private String getUUID() {
        // The expression starts with a String, so each length modulo 10 is appended as one digit
        // instead of summed; e.g. a 7-character BOARD adds "7" and a 12-character one adds "2".
        // Six fields plus "35" give eight characters, followed by the MAC, which is empty on API
        // 30 and later.
        String m_szDevIDShort = "35" + //we make this look like a valid IMEI
                Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                getMacAddress("wlan0");
        return m_szDevIDShort;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @SuppressLint("MissingPermission")
    private void createThisDiviceInfo(TryRunMethod theTryRunMethod) {
        String ANDROID_ID;
        String SERIAL;
        String MacAddress;
        String BOARD;
        String BRAND;
        String DEVICE;
        String DISPLAY;
        String HARDWARE;
        String MANUFACTURER;
        DisplayMetrics dm;
        String dencity;
        String indexdei;
        String cpuname;
        ANDROID_ID = Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SERIAL = android.os.Build.SERIAL;
        // An unreadable serial is stored as an empty string, whereas init's fallback substitutes
        // getUUID.
        if ("unknown".equalsIgnoreCase(SERIAL) || TextUtils.isEmpty(SERIAL)) {// 获取不到序列号
            SERIAL = "";
        }
        theTryRunMethod.setActionInfo("授权获取mac地址");
        MacAddress = getMacAddress("wlan0");
        theTryRunMethod.setActionInfo("授权获取主板信息");
        BOARD = android.os.Build.BOARD;
        theTryRunMethod.setActionInfo("授权获取系统定制商");
        BRAND = Build.BRAND;
        theTryRunMethod.setActionInfo("授权获取设备参数");
        DEVICE = Build.DEVICE;
        theTryRunMethod.setActionInfo("授权获取显示屏参数");
        DISPLAY = Build.DISPLAY;
        theTryRunMethod.setActionInfo("授权获取硬件名称");
        HARDWARE = Build.HARDWARE;
        theTryRunMethod.setActionInfo("授权获取硬件制造商");
        MANUFACTURER = Build.MANUFACTURER;
        dm = context.getResources().getDisplayMetrics();
        theTryRunMethod.setActionInfo("授权屏幕密度");
        // density is the float scale factor and densityDpi the integer dots per inch, e.g. "2.0"
        // and "320".
        dencity = dm.density + "";
        indexdei = dm.densityDpi + "";//Dpi
        cpuname = Runtime.getRuntime().availableProcessors() + "";//可用处理器数量
        thisDiviceInfo = new DeviceInfo(ANDROID_ID, SERIAL, MacAddress, BOARD, BRAND, DEVICE, DISPLAY, HARDWARE, MANUFACTURER, dencity, indexdei, cpuname);
    }

    /**
     * Writes the in-memory fingerprint as the saved record and adopts its ID, including any
     * serial-based ID init stamped on it; thisDiviceInfo must already have been created by init.
     */
    public void createOldUuidDiviceInfo() {
        pathDiviceInfo = thisDiviceInfo;
        // 写入设备信息文件
        AuthorizationUtils.writeDiviceInfo(pathDiviceInfo);
        uuid = pathDiviceInfo.getUuid();
    }

    public DeviceInfo getPathDiviceInfo() {
        return pathDiviceInfo;
    }

    public DeviceInfo getThisDiviceInfo() {
        return thisDiviceInfo;
    }


    @SuppressLint("MissingPermission")
    public void createDiviceInfoFile() {
        String ANDROID_ID;
        String SERIAL;
        String MacAddress;
        String BOARD;
        String BRAND;
        String DEVICE;
        String DISPLAY;
        String HARDWARE;
        String MANUFACTURER;
        DisplayMetrics dm;
        String dencity;
        String indexdei;
        String cpuname;
        ANDROID_ID = Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SERIAL = android.os.Build.SERIAL;
        if ("unknown".equalsIgnoreCase(SERIAL) || TextUtils.isEmpty(SERIAL)) {// 获取不到序列号
            SERIAL = "";
        }
        MacAddress = getMacAddress("wlan0");
        BOARD = android.os.Build.BOARD;
        BRAND = Build.BRAND;
        DEVICE = Build.DEVICE;
        DISPLAY = Build.DISPLAY;
        HARDWARE = Build.HARDWARE;
        MANUFACTURER = Build.MANUFACTURER;
        dm = context.getResources().getDisplayMetrics();
        dencity = dm.density + "";
        indexdei = dm.densityDpi + "";//Dpi
        cpuname = Runtime.getRuntime().availableProcessors() + "";//可用处理器数量
        DeviceInfo theDiviceInfo = new DeviceInfo(ANDROID_ID, SERIAL, MacAddress, BOARD, BRAND, DEVICE, DISPLAY, HARDWARE, MANUFACTURER, dencity, indexdei, cpuname);
        theDiviceInfo.createUUid();
        // 写入设备信息文件
        AuthorizationUtils.writeDiviceInfo(theDiviceInfo);
    }
}

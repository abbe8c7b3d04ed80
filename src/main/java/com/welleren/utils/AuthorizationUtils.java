/*
 * Keeps an encrypted device-fingerprint record in five copies across storage locations, reads it
 * back and matches it against freshly collected device data. writeDiviceInfo turns a DeviceInfo
 * into JSON, encrypts it through AuthorizationDESUtil and writes the same text to all five paths.
 * readDiviceInfo first copies the highest-priority non-empty copy over the others, then decrypts
 * one copy and rebuilds a DeviceInfo. matchingDiviceInfo compares by serial, then Android id list,
 * then MAC list, appending newly seen values and rewriting every copy. The class also keeps a
 * Base64 date file, appends a log and scans the root folder for uid and lic files.
 */
package com.welleren.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.welleren.bean.DeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationUtils {
    /**
     * File names come from Md5 of fixed labels, giving 16 hex characters each; these paths are
     * built when the class loads, so MapzoneConfig must already report its root path at first use.
     */
    private final static String APP_DIVICEINFO_PATH = MapzoneConfig.getInstance().getMZRootPath() + "/" + AuthorizationUtils.Md5("dataPath_device_info") + ".info";
    /**
     * Unlike the other paths this one is public and not final, so other code can repoint it before
     * reads and writes.
     */
    public static String ANDROIDDATA_DIVICEINFO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + AuthorizationUtils.Md5("appPath_device_info");
    private final static String ROOTPATH_DIVICEINFO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AuthorizationUtils.Md5("rootPath_device_info");
    private final static String DOCUMENTS_DIVICEINFO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/documents/" + AuthorizationUtils.Md5("documents_device_info");
    private final static String ANDROID_DIVICEINFO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/" + AuthorizationUtils.Md5("android_device_info");
    /**
     * Holds the Base64 form of a yyyyMMdd string written by writeTimeFile.
     */
    private static final File timeFile = new File(MapzoneConfig.getInstance().getMZRootPath() + "/authorization.time");
    /**
     * Created on the first logDiviceInfo call and reused afterwards.
     */
    private static File diviceLogFile;

    public static DeviceInfo readDiviceInfo(TryRunMethod mTryRunMethod) {
        File file1 = new File(APP_DIVICEINFO_PATH);
        File file2 = new File(ANDROIDDATA_DIVICEINFO_PATH);
        File file3 = new File(ROOTPATH_DIVICEINFO_PATH);
        File file4 = new File(DOCUMENTS_DIVICEINFO_PATH);
        File file5 = new File(ANDROID_DIVICEINFO_PATH);
        // Array order sets which copy wins in copyDivicefile: the Android/data copy first and the
        // app-root copy last.
        File[] fileArray = {file2, file3, file4, file5, file1};
        if (!file2.exists() && !file3.exists() && !file4.exists() && !file5.exists() && !file1.exists()) {
            return null;//无文件则返回null
        }
        // File.length() is 0 for missing files too, so this also covers a mix of missing and empty
        // copies.
        if (file2.length() == 0 && file3.length() == 0 && file4.length() == 0 && file5.length() == 0 && file1.length() == 0) {
            return null;//有文件，但是文件大小都为0
        }
        // Records an action label on mTryRunMethod before the copy step runs.
        mTryRunMethod.setActionInfo("授权生成缺失文件");
        copyDivicefile(fileArray);
        // After copyDivicefile, file5 holds the chosen source's content, or is the source itself,
        // so decrypting it reads the winning copy.
        String readFileContent = AuthorizationDESUtil.getDe3DesString(readFile(file5));
        try {
            // getString throws JSONException when any of the 13 keys below is absent, so a record
            // missing one of them makes this method return null.
            JSONObject diviceInfo = new JSONObject(readFileContent);
            String androidId = diviceInfo.getString("androidId");
            String serial = diviceInfo.getString("serial");
            String mac = diviceInfo.getString("mac");
            String board = diviceInfo.getString("board");
            String brand = diviceInfo.getString("brand");
            String device = diviceInfo.getString("device");
            String display = diviceInfo.getString("display");
            String hardware = diviceInfo.getString("hardware");
            String manufacturer = diviceInfo.getString("manufacturer");
            String density = diviceInfo.getString("density");
            String densityDpi = diviceInfo.getString("densityDpi");
            String processors_count = diviceInfo.getString("processors_count");
            String uuid = diviceInfo.getString("uuid");
            DeviceInfo diviceInfo1 = new DeviceInfo(androidId, serial, mac, board, brand, device,
                    display, hardware, manufacturer, density, densityDpi, processors_count);
            // uuid is not a constructor argument, so it is set separately.
            diviceInfo1.setUuid(uuid);
            return diviceInfo1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 复制File数组中第一个存在且文件大小不为0的File到其他File
     *
     * @param files
     */
    private static void copyDivicefile(File[] files) {
        // Picks the first existing, non-empty file in array order; readDiviceInfo's checks ensure
        // one exists before this is called.
        File file = null;
        for (File file1 : files) {
            if (file1.exists() && file1.length() > 0) {
                file = file1;
                break;
            }
        }
        for (File file1 : files) {
            // The source is skipped by comparing file names only, not full paths.
            if (!file1.getName().equals(file.getName())) {
                // Each target is emptied and recreated before copying. If createNewFile throws,
                // for example because a parent folder is missing, that target is skipped and the
                // loop carries on.
                file1.delete();
                try {
                    file1.createNewFile();
                    copyFile(file.getAbsolutePath(), file1.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes all five device-info copies; the time file and the uid and lic files are left alone.
     */
    public static void deleteDiviceFile() {
        File file1 = new File(APP_DIVICEINFO_PATH);
        File file2 = new File(ANDROIDDATA_DIVICEINFO_PATH);
        File file3 = new File(ROOTPATH_DIVICEINFO_PATH);
        File file4 = new File(DOCUMENTS_DIVICEINFO_PATH);
        File file5 = new File(ANDROID_DIVICEINFO_PATH);

        if (file1.exists()) {
            file1.delete();
        }

        if (file2.exists()) {
            file2.delete();
        }

        if (file3.exists()) {
            file3.delete();
        }

        if (file4.exists()) {
            file4.delete();
        }

        if (file5.exists()) {
            file5.delete();
        }
    }

    /**
     * 将设备信息加密后写入本地各文件
     *
     * @param diviceInfo
     */
    public static void writeDiviceInfo(DeviceInfo diviceInfo) {
        JSONObject jsonObject = diviceInfo.createDiviceJson();
        // The Base64 text may contain line breaks; readFile removes them when joining lines, so
        // decryption still sees one continuous string.
        String writeFileContent = AuthorizationDESUtil.get3DesString(jsonObject.toString());
        File file1 = new File(APP_DIVICEINFO_PATH);
        File file2 = new File(ANDROIDDATA_DIVICEINFO_PATH);
        File file3 = new File(ROOTPATH_DIVICEINFO_PATH);
        File file4 = new File(DOCUMENTS_DIVICEINFO_PATH);
        File file5 = new File(ANDROID_DIVICEINFO_PATH);
        try {
            if (!file1.exists()) {
                file1.createNewFile();
            }
            writeFile(file1, writeFileContent);

            if (!file2.exists()) {
                file2.createNewFile();
            }
            writeFile(file2, writeFileContent);

            if (!file3.exists()) {
                file3.createNewFile();
            }
            writeFile(file3, writeFileContent);

            // Only the documents copy gets its parent folders created here. Every step shares one
            // try block, so an IOException from any createNewFile stops the writes that follow it.
            if (!file4.exists()) {
                File file = file4.getParentFile();
                if (!file.exists()) {
                    file.mkdirs();
                }
                file4.createNewFile();
            }
            writeFile(file4, writeFileContent);

            if (!file5.exists()) {
                file5.createNewFile();
            }
            writeFile(file5, writeFileContent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins trimmed, non-empty lines with no separator, which undoes the Base64 line breaks; a
     * missing or unreadable file gives "" or whatever was read before the error.
     */
    private static String readFile(File file) {
        // 读取文件，去掉每行首尾空白并跳过空行后拼接
        String strResult = "";
        InputStream in = null;
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            in = new FileInputStream(file);

            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            // 使用读取器BufferedReader的readLine方法每次读取一行
            String line;
            while ((line = reader.readLine()) != null) {
                try {
                    String rstr = line.trim();
                    if (TextUtils.isEmpty(rstr)) {
                        continue;
                    }
                    builder.append(rstr);
                } catch (Exception e) {
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        strResult = builder.toString();
        return strResult;
    }

    /**
     * @param toFile
     * @param content
     * @return write success return true, or return false
     */
    public static boolean writeFile(File toFile, String content) {
        // Overwrites any earlier content and returns false if opening or writing fails.
        FileOutputStream fOut;
        try {
            if (!toFile.exists()) {
                toFile.createNewFile();
            }
            fOut = new FileOutputStream(toFile);
        } catch (Exception e) {
            return false;
        }

        try {
            fOut.write(content.getBytes("UTF-8"));
            fOut.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 对比设备信息是否一致，（同时对androidId，mac地址进行追加）
     *
     * @param deviceInfo1 需要追加androidId的DiviceInfo
     * @param deviceInfo2 输入的DiviceInfo
     */
    public static boolean matchingDiviceInfo(DeviceInfo deviceInfo1, DeviceInfo deviceInfo2) {
        // deviceInfo1 stores MACs and Android ids as semicolon-separated lists. A match is tried
        // first on equal serials when both are non-empty, then on the incoming Android id being in
        // the list, then on the incoming MAC being in the list. A serial or Android id match
        // appends an unseen MAC, a MAC match appends an unseen Android id, and each append
        // rewrites all five copies. Example: stored mac "A;B", Android id matches, incoming mac
        // "C" gives stored "A;B;C".
        String[] divicemacs = deviceInfo1.getMac().split(";");
        String[] diviceandroidIds = deviceInfo1.getAndroidId().split(";");
        // When both serials are non-empty but differ, control falls through to the Android id
        // check.
        if (!TextUtils.isEmpty(deviceInfo1.getSerial()) && !TextUtils.isEmpty(deviceInfo2.getSerial())) {//serial不等于空时
            MZLog.MZStabilityLog("Serial匹配成功");
            if (deviceInfo1.getSerial().equals(deviceInfo2.getSerial())) {
                if (!matchingMac(divicemacs, deviceInfo2.getMac())) {
                    MZLog.MZStabilityLog("mac地址进行追加" + deviceInfo2.getMac());
                    deviceInfo1.setMac(deviceInfo1.getMac() + ";" + deviceInfo2.getMac());
                    writeDiviceInfo(deviceInfo1);
                }
                return true;
            }
        }
        if (matchingMac(diviceandroidIds, deviceInfo2.getAndroidId())) {
            MZLog.MZStabilityLog("androidId匹配成功");
            if (!matchingMac(divicemacs, deviceInfo2.getMac())) {
                MZLog.MZStabilityLog("mac地址进行追加" + deviceInfo2.getMac());
                deviceInfo1.setMac(deviceInfo1.getMac() + ";" + deviceInfo2.getMac());
                writeDiviceInfo(deviceInfo1);
            }
            return true;
        }

        if (matchingMac(divicemacs, deviceInfo2.getMac())) {
            MZLog.MZStabilityLog("mac地址匹配成功");
            if (!matchingMac(diviceandroidIds, deviceInfo2.getAndroidId())) {
                deviceInfo1.setAndroidId(deviceInfo1.getAndroidId() + ";" + deviceInfo2.getAndroidId());
                writeDiviceInfo(deviceInfo1);
            }
            return true;
        }
        return false;
    }

    /**
     * 匹配string
     *
     * @param diviceinfos
     * @param diviceinfo
     * @return
     */
    private static boolean matchingMac(String[] diviceinfos, String diviceinfo) {
        // Exact, case-sensitive equality against each list element; it is also used for Android id
        // lists.
        for (String info : diviceinfos) {
            if (info.equals(diviceinfo)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 读取时间文件，Base64解码后返回日期字符串
     *
     * @return
     */
    public static String readTimeFile() {
        // Returns null when the file is missing, "0" when reading or decoding throws, and
        // otherwise the decoded date text.
        if (!timeFile.exists()) {
            return null;
        }
        FileInputStream fis = null;
        StringBuilder builder = new StringBuilder("");
        String result = "";

        try {
            fis = new FileInputStream(timeFile);
            byte[] buf = new byte[1024];
            int byteCount = fis.read(buf);
            // Reads in 1024-byte chunks until read returns -1 or 0, appending each chunk as text.
            while (byteCount > 0) {//为了避免有时候文件大，一次性没读完，因此要每次累积读取
                builder.append(new String(buf, 0, byteCount));
                byteCount = fis.read(buf);
            }
            fis.close();
            byte[] decode = Base64.decode(builder.toString(), Base64.DEFAULT);
            result = new String(decode);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * 创建并写入文件
     *
     * @param lassAuthorizationTime
     */
    public static void writeTimeFile(long lassAuthorizationTime) {
        // Keeps only the calendar day of the timestamp, as eight yyyyMMdd digits in the default
        // time zone, so later reads cannot recover the time of day.
        if (timeFile.exists()) {
            timeFile.delete();
        }
        try {
            timeFile.createNewFile();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            // Non-lenient mode only changes parsing; formatting, as used here, is unaffected.
            sdf.setLenient(false);
            String time = sdf.format(new Date(lassAuthorizationTime));

            String base64Str = Base64.encodeToString(time.getBytes("utf-8"), Base64.DEFAULT);
            FileOutputStream fos = new FileOutputStream(timeFile);
            fos.write(base64Str.getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否存在网络
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true only when a ConnectivityManager exists and the active network reports
        // connected with state CONNECTED.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Deletes files in the root folder whose text after the last dot is "uid", ignoring case.
     */
    public static void deleteUidFile() {
        File rootFile = new File(MapzoneConfig.getInstance().getMZRootPath());
        File[] files = rootFile.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String fileName = file.getName();
            // For a name with no dot, lastIndexOf gives -1 and substring(0) is the whole name, so
            // a file named just "uid" is deleted too.
            if (fileName.substring(fileName.lastIndexOf(".") + 1).equalsIgnoreCase("uid")) {
                file.delete();
            }
        }
    }

    /**
     * 判断是否有可用的LIC文件
     */
    public static boolean hasLicFile() {
        // Uses the same extension test as deleteUidFile, so a dotless file named "LIC" also
        // counts.
        File rootFile = new File(MapzoneConfig.getInstance().getMZRootPath());
        File[] files = rootFile.listFiles();
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                if (fileName.substring(fileName.lastIndexOf(".") + 1).equalsIgnoreCase("lic")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取String的Md5加密后的String
     *
     * @param content
     * @return
     */
    public static String Md5(String content) {
        // Builds the 32-character hex MD5 of the default-charset bytes and returns characters 8 to
        // 23, 16 characters in all.
        MessageDigest md;
        StringBuffer buff = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(content.getBytes());
            byte[] result = md.digest();
            buff = new StringBuffer();
            int i = 0;

            while (i < result.length) {
                int value = result[i];
                // Java bytes are signed, so -1 becomes 255 and prints as "ff".
                if (value < 0) {
                    value += 256;
                }

                // Pads single hex digits, so 10 becomes "0a" and every byte adds exactly two
                // characters.
                if (value < 16) {
                    buff.append("0");
                }

                buff.append(Integer.toHexString(value));
                i++;
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String md5 = buff.toString();
        return md5.substring(8, 24);
    }

    /**
     * 获取String首位字符
     *
     * @param content
     * @return
     */
    public static String getFirstString(String content) {
        // Returns the first UTF-16 char, or "" for null or empty content.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return content.substring(0, 1);
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     * @return boolean
     */
    public static boolean copyFile(String oldPath, String newPath) {
        // Overwrites newPath. Returns false if the source is missing, not a regular file or
        // unreadable, or if any exception occurs while copying.
        try {
            int byteread = 0;
            File oldFile = new File(oldPath);
            if (!oldFile.exists()) {
                return false;
            } else if (!oldFile.isFile()) {
                return false;
            } else if (!oldFile.canRead()) {
                return false;
            }
            InputStream inStream = new FileInputStream(oldPath); //读入原文件
            FileOutputStream fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            while ((byteread = inStream.read(buffer)) != -1) {
                fs.write(buffer, 0, byteread);
            }
            inStream.close();
            fs.flush();
            fs.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 追加写入设备信息日志
     *
     * @param log
     */
    public static void logDiviceInfo(String log) {
        // Appends "timestamp  log" plus a newline, opening the file in append mode on each call.
        String startTime = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(
                System.currentTimeMillis()));
        if (diviceLogFile == null) {
            diviceLogFile = new File(MapzoneConfig.getInstance().getMZLogPath() + File.separator
                    + "MZdiviceInfo.log");
            if (!diviceLogFile.exists()) {
                try {
                    diviceLogFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String string = startTime + "  " + log + "\n";
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(diviceLogFile, true);
            fOut.write(string.getBytes());
            fOut.flush();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

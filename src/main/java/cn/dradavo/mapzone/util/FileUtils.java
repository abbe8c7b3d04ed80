/*
 * Static helpers covering file reading, writing, copying, moving and deleting, lenient
 * string-to-number conversion and number formatting, free-space and storage-volume queries, and
 * launching other apps. Project discovery runs from getOpenMapProjectBean to getMapProjectBeans,
 * then getMapProjectBeanss, then createProjectBean. createProjectBean turns a subfolder into a
 * MapProjectBean, parses its programme file, picks its .mzmap via initMzmap, names it through the
 * registered ProjectIdenfityListener and flags it open by comparing paths with DataManager. Tile
 * offsets round-trip through one JSON file: saveTileOffset writes a new document or merges into an
 * existing one, and loadTileOffsetFile reads it back. getFileSize_Ansy sums a directory tree with
 * either the FileSizeFinder fork/join task or the TotalFileSizeHelper thread pool, and reports the
 * totals through OnGetFileInfo.
 */
package cn.dradavo.mapzone.util;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.JsonWriter;
import android.util.Log;

import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.MapProjectBean;
import cn.dradavo.mapzone.bean.ProgrammeFileBean;
import cn.dradavo.mapzone.bean.TileOffsetBean;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.utils.DBUtil;
import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tornelor.utils.ExDataServiceDefine;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RecursiveAction;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import main.cn.dradavo.mapzone.map_controls.assist.log.GISLog;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * All state lives in static fields, so the four storage directory paths and the identify listener
 * are shared across the whole process and hold whatever was last set.
 */
public class FileUtils {

    /**
     * Receives the result of an asynchronous size scan: the scanned path, the total bytes of the
     * regular files beneath it and how many such files were counted; a single file reports its own
     * length and a count of 1.
     */
    public interface OnGetFileInfo {
        void onGetFileInfo(String filePath, long size, long count);
    }

    //获取文件大小
    public static long getFileSize(String filePath) {
        // An empty or null path returns -1 just like a missing file, so the result alone does not
        // tell the two cases apart.
        if (TextUtils.isEmpty(filePath)) {
            return -1;
        }
        return getFileSize(new File(filePath));
    }

    public static long getFileSize(File f) {
        if (f == null || !f.exists()) {
            return -1;
        }
        long size = 0;
        // A directory sums its contents recursively. A file's size is its length, or 0 if opening
        // it fails. A null or missing file gives -1.
        if (f.isDirectory()) {
            File[] flist = f.listFiles();
            // listFiles gives null when the directory cannot be read; the sum so far, 0 at this
            // point, is returned instead of failing.
            if (flist == null) {
                return size;
            }
            for (File aFlist : flist) {
                size = size + getFileSize(aFlist);
            }
        } else {
            if (f.exists()) {
                FileInputStream fis;
                try {
                    fis = new FileInputStream(f);
                    size = f.length();
                    fis.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    //格式化单位
    public static String formetFileSize(long size) {
        // The pattern "#.00" always prints two decimals and drops a zero integer part, so 1536
        // gives "1.50K", 500 gives "500.00B" and 0 gives ".00B". Unit thresholds are powers of
        // 1024, and the decimal separator follows the device's default locale.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1024 / 1024) + "M";
        } else {
            fileSizeString = df.format((double) size / 1024 / 1024 / 1024) + "G";
        }
        return fileSizeString;
    }

    /**
     * Returns the text from the last dot to the end, dot included, so "map/a.zdb" gives ".zdb";
     * with no dot it gives "" and null gives null. The search covers the whole string, so a dot in
     * a directory name also matches when the file name itself has none.
     */
    public static String getExtension(String uri) {
        if (uri == null) {
            return null;
        }
        int dot = uri.lastIndexOf(".");
        if (dot >= 0) {
            return uri.substring(dot);
        } else {
            return "";
        }
    }

    /**
     * Constant directory name. The four path fields below have no defaults, so each getter returns
     * null until its matching setter has been called.
     */
    public static final String SCREENAGE_DIR = "MAPZONE影像";

    //内部存储器内应用专属文件夹路径
    private static String internalSDCardAppScreenageDir;

    public static String getInternalSDCardAppScreenageDir() {
        return internalSDCardAppScreenageDir;
    }

    public static void setInternalSDCardAppScreenageDir(String internalSDCardAppScreenageDir) {
        FileUtils.internalSDCardAppScreenageDir = internalSDCardAppScreenageDir;
    }

    //外置SD卡的路径
    private static String externalSDCardAppScreenageDir;

    public static String getExternalSDCardAppScreenageDir() {
        return externalSDCardAppScreenageDir;
    }

    public static void setExternalSDCardAppScreenageDir(String externalSDCardAppScreenageDir) {
        FileUtils.externalSDCardAppScreenageDir = externalSDCardAppScreenageDir;
    }

    //内部存储器存储根目录
    private static String internalSDCardPublicScreenageDir;

    public static String getInternalSDCardPublicScreenageDir() {
        return internalSDCardPublicScreenageDir;
    }

    public static void setInternalSDCardPublicScreenageDir(String internalSDCardPublicScreenageDir) {
        FileUtils.internalSDCardPublicScreenageDir = internalSDCardPublicScreenageDir;
    }

    //外置SD卡存储根目录
    private static String externalSDCardPublicScreenageDir;

    public static String getExternalSDCardPublicScreenageDir() {
        return externalSDCardPublicScreenageDir;
    }

    public static void setExternalSDCardPublicScreenageDir(String externalSDCardPublicScreenageDir) {
        FileUtils.externalSDCardPublicScreenageDir = externalSDCardPublicScreenageDir;
    }

    //选择存储文件路径时用，获取某一路径下所有文件夹
    public static ArrayList<File> getCurrentDirList(String dir) {
        // Lists only the immediate subdirectories of dir, not nested ones. An empty, missing or
        // unreadable dir yields an empty list rather than null, and "." and ".." entries are
        // skipped if a listing contains them.
        ArrayList<File> dirList = new ArrayList<File>();
        if (TextUtils.isEmpty(dir)) return dirList;
        File[] files = new File(dir).listFiles();
        if (null == files || files.length == 0) return dirList;
        for (File file : files) {
            if (null == file || !file.isDirectory()) continue;
            if (".".equals(file.getName()) || "..".equals(file.getName())) continue;
            dirList.add(file);
        }
        return dirList;
    }

    /**
     * Empty or null maps to 0, but any other non-integer text such as "1.5" or "abc" throws
     * NumberFormatException; parseInt below is the variant that catches that.
     */
    public static int convertStringToInt(String s) {
        return !TextUtils.isEmpty(s) ? Integer.parseInt(s) : 0;
    }

    /**
     * Same contract as convertStringToInt, for floats: empty gives 0 and malformed text throws
     * NumberFormatException.
     */
    public static float convertStringToFloat(String s) {
        return !TextUtils.isEmpty(s) ? Float.parseFloat(s) : 0;
    }

    //小数变成合适的字符串形式
    public static String doubleToString(double value, int numOfFrac, boolean grouping) {
        // Locale.US fixes '.' as the decimal point whatever the device locale. A numOfFrac of 0
        // does not mean zero digits: it leaves DecimalFormat's default of at most three fraction
        // digits. Grouping separators are stripped at the end, so doubleToString(1234.5678, 2,
        // true) formats "1,234.57" and returns "1234.57".
        DecimalFormat format = new DecimalFormat();
        format.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        if (numOfFrac != 0) {
            format.setMaximumFractionDigits(numOfFrac);
        }
        format.setGroupingUsed(grouping);
        // 默认的format是带有“,”的，这与sqlite的类型不兼容
        String str = format.format(value);
        return str.replaceAll(",", "");
    }

    /**
     * Formats without grouping; numOfFrac follows the same rule as the three-argument overload.
     */
    public static String doubleToString(double value, int numOfFrac) {
        return doubleToString(value, numOfFrac, false);
    }

    //查找mzmap
    //获取该路径下所有mzmap格式的文件，与ZDB的名字做对比
    private static void initMzmap(List<File> MzmapList, MapProjectBean One, File filePath) {
        // With zero or one candidate there is nothing to choose, because createProjectBean has
        // already stored the only .mzmap path. With several, the one named after the ZDB wins,
        // compared case-insensitively: "Forest.zdb" selects "forest.MZMAP". If none matches, the
        // last .mzmap seen during the folder scan stays.
        if (MzmapList.size() <= 1) return;
        String zdbPath = One.getProjectZdbPath();
        File zdbFile = new File(zdbPath);
        String fileName = zdbFile.getName();
        // lastIndexOf returns -1 for a name without a dot, and substring then throws, so the ZDB
        // path must carry an extension here.
        fileName = fileName.substring(0, fileName.lastIndexOf("."));
        fileName += ".mzmap";
        for (File mMzmap : MzmapList) {
            if (fileName.equalsIgnoreCase(mMzmap.getName())) {
                One.setProjectMzmapPath(mMzmap.getAbsolutePath());
            }
        }
    }


    /**
     * 字符串为空或为"null"时转换为0.0
     */
    public static double parseStringToDouble(String number) {
        // Only the literal lowercase "null" is special-cased; "NULL" or any other non-numeric text
        // reaches parseDouble and throws NumberFormatException.
        if (TextUtils.isEmpty(number) || number.equals("null")) {
            return 0;
        }
        return Double.parseDouble(number);
    }

    //将String转换为Float
    public static float parseStringToFloat(String number) {
        // Empty or null gives 0; malformed text throws NumberFormatException.
        return !TextUtils.isEmpty(number) ? Float.parseFloat(number) : 0;
    }

    public static int parseStringToInt(String number) {
        // Falls back to 0 for empty or unparsable input without throwing.
        return parseInt(number, 0);
    }

    //将String转换为Int，如果String为空则返回指定的数
    public static int parseInt(String number, int value) {
        // value doubles as the default: it is returned unchanged when number is empty or parsing
        // fails, so parseInt("12a", 5) logs the exception and returns 5.
        if (!TextUtils.isEmpty(number)) {
            try {
                value = Integer.parseInt(number);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    //将String转换为Long
    public static long parseStringToLong(String number) {
        // Unlike parseStringToInt, malformed input throws NumberFormatException here.
        return !TextUtils.isEmpty(number) ? Long.parseLong(number) : 0;
    }

    /**
     * 读文件响应行内容
     *
     * @param path
     * @return
     */
    public static List<String> getFileLineList(File path) {
        // Reads the file as UTF-8 and returns its lines without terminators. If opening fails the
        // list is empty; if reading fails midway, the lines gathered so far are returned.
        List<String> lineList = new ArrayList<String>();
        BufferedReader bufferedReader = null;
        try {
            InputStreamReader reader = new InputStreamReader(new FileInputStream(path), "utf-8");
            bufferedReader = new BufferedReader(reader);
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                lineList.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return lineList;
    }

    //在指定路径中找到所有后缀为mzmap的文件，并放在list中
    public static ArrayList<File> getFiles(String path, String filterName) {
        // Scans only the direct children of path and keeps regular files whose name ends in
        // ".mzmap" with exact case, so "A.MZMAP" is not included. A missing or unreadable path
        // gives an empty list.
        ArrayList<File> list = new ArrayList<>();
        File[] files = new File(path).listFiles();
        if (files == null) return list;
        for (File file : files) {
            if (file.isFile()) {
                if (file.getName().endsWith(".mzmap")) {
                    list.add(file);
                }
            }
        }
        return list;
    }

    //判断一个文件或文件夹是否存在
    public static boolean isExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    public static boolean copyAssetsFileToSdCard(Context mContext, String fileName, String filePath) {
        // The target is created together with its parent directories and written from the start.
        // True is returned only after every byte of the asset has been written and flushed; an
        // IOException leaves false and possibly a partial file.
        byte[] buffer = new byte[BUFFER];
        InputStream input = null;
        OutputStream output = null;
        boolean bo = false;
        try {
            try {
                File file = new File(filePath);
                File parentFile = file.getParentFile();
                // getParentFile is null for a bare file name, so filePath must include a directory
                // part.
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                input = new BufferedInputStream(mContext.getAssets().open(fileName));
                output = new FileOutputStream(file);
                int len = 0;
                while ((len = input.read(buffer, 0, BUFFER)) != -1) {
                    output.write(buffer, 0, len);
                }
                output.flush();
                bo = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bo;
    }

    /**
     * Copy buffer of 20 × 1024 = 20480 bytes, used by copyAssetsFileToSdCard. Being a compile-time
     * constant, it is already set even though it is declared below its first use.
     */
    private static final int BUFFER = 20 * 1024;

    /**
     * 将文件删除
     *
     * @param path
     */
    public static boolean deleteFile(String path) {
        // Deletes only regular files. A directory or a missing path returns false without touching
        // anything; use deleteDir for folders.
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 获取当前打开的工程
     *
     * @return
     */
    public static MapProjectBean getOpenMapProjectBean() {
        // Scans every project folder under the configured data path and returns the first bean
        // that isOpenData flagged, or null when nothing loaded matches. Each call rebuilds all
        // beans, including parsing every programme file.
        MapProjectBean bean = null;
        // 所有目录
        List<String> listPaths = new ArrayList<String>();
        listPaths.add(MapzoneConfig.getInstance().getMZDataPath());
        List<MapProjectBean> listMapProjectBean = getMapProjectBeans(listPaths);
        for (MapProjectBean mapProjectBean : listMapProjectBean) {
            if (mapProjectBean.isOpen) {
                bean = mapProjectBean;
                break;
            }
        }
        return bean;
    }

    //获取当前数据多结构的路径
    public static String getOpenStructPath() {
        // Lookup order: advanced_settings.cus beside the ZDB, then a .cus named after the
        // lowercased ZDB file name, so "Forest.ZDB" gives "forest.cus". If neither exists, the
        // advanced_settings.cus path is still returned, so callers must check that the file
        // exists.
        File zdbFile = new File(MapzoneConfig.getInstance().getDataZdbPath());
        String zdbPath = zdbFile.getParent();
        File execuCusPath = new File(zdbPath, "advanced_settings.cus");
        if (!execuCusPath.exists()) {
            //没有默认配置文件时查找与zdb同名的cus文件
            File openCus = new File(zdbPath, zdbFile.getName().toLowerCase().replace(".zdb", ".cus"));
            if (openCus.exists()) {
                return openCus.getAbsolutePath();
            } else {
                openCus = new File(zdbPath, "advanced_settings.cus");
                if (openCus.exists()) {
                    return openCus.getAbsolutePath();
                }
            }
        }
        return execuCusPath.getAbsolutePath();
    }

    /**
     * 获取所以工程 一个工程为第一层
     *
     * @param listPath
     * @return
     */
    public static List<MapProjectBean> getMapProjectBeans(List<String> listPath) {
        // Each entry in listPath is a root whose immediate subfolders are project candidates; the
        // results from all roots are appended into one list in scan order.
        List<MapProjectBean> listMapProjectBean = new ArrayList<MapProjectBean>();
        for (String path : listPath) {
            //判断该路径是否为存在的文件夹
            getMapProjectBeanss(path, listMapProjectBean);
        }
        return listMapProjectBean;
    }

    private static void getMapProjectBeanss(String path, List<MapProjectBean> listMapProjectBean) {
        // Missing paths and plain files contribute nothing. Only direct subdirectories are
        // examined, and each becomes a project only when createProjectBean returns non-null.
        File directoryFile = new File(path);
        if (!directoryFile.exists()) {
            return;
        }
        if (directoryFile.isFile()) {
            return;
        }
        //获取该路径下所有目录
        File[] listFiles = directoryFile.listFiles();
        for (File dirFile : listFiles) {
            if (dirFile.isDirectory()) {
                MapProjectBean mapProjectBean = createProjectBean(dirFile.getAbsolutePath());
                if (mapProjectBean != null) {
                    listMapProjectBean.add(mapProjectBean);
                }
            }
        }
    }

    private static MapProjectBean createProjectBean(String path) {
        // Builds a project from one folder's direct contents. Names are lowercased before the
        // suffix tests, so ".ZDB" and ".MzMap" count. Every .mzmap overwrites the stored path,
        // which leaves the last one seen until initMzmap picks a better match.
        File directoryFile = new File(path);
        if (!directoryFile.exists()) {
            return null;
        }
        if (directoryFile.isFile()) {
            return null;
        }
        File[] listFiles = directoryFile.listFiles();
        List<File> listMzmap = new ArrayList<File>();
        MapProjectBean bean = new MapProjectBean();
        List<File> listZdb = new ArrayList<File>();
        for (File file : listFiles) {
            String fileName = file.getName().toLowerCase();
            if (fileName.endsWith(".zdb")) {
                listZdb.add(file);
            } else if (fileName.endsWith(".mzmap")) {
                bean.setProjectMzmapPath(file.getAbsolutePath());
                listMzmap.add(file);
            } else if (fileName.equals(ExDataServiceDefine.PROGRAMME_FILE)) {
                bean.setDownload(true);
                // 方案文件解析
                ProgrammeFileBean programmeFileBean = readProgrammeFile(file);
                bean.setProgrammeFileBean(programmeFileBean);
            }
        }
        // The ZDB path must be set before isEmpty, initMzmap, setProjectBeanName and isOpenData
        // run, because each of them reads it. A bean that reports itself empty is dropped.
        bean.setProjectZdbPath(DBUtil.getZdbPath(directoryFile));
        if (bean.isEmpty()) {
            return null;
        }
        //判断mzmap文件
        initMzmap(listMzmap, bean, directoryFile);
        bean.setParentPath(directoryFile.getAbsolutePath());
        setProjectBeanName(directoryFile, bean);
        bean.isOpen = isOpenData(bean);
        return bean;
    }

    /**
     * 读取方案文件
     *
     * @param file
     */
    public static ProgrammeFileBean readProgrammeFile(File file) {
        // Trimmed non-empty lines are joined with no separator and parsed as one JSON object.
        // "下载模式" and "project_id" are read with getString and must be present: if either is
        // missing, the JSONException is logged and the bean keeps only what was set before it.
        // Every later key is optional. A new bean is returned even when the file cannot be opened,
        // so the result is never null.
        ProgrammeFileBean programmeFileBean = new ProgrammeFileBean();
        InputStream in = null;
        try {
            in = new FileInputStream(file.getAbsoluteFile());
            StringBuilder builder = new StringBuilder();
            BufferedReader reader;
            String line;
            try {
                reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                while ((line = reader.readLine()) != null) {
                    try {
                        line = line.trim();
                        if (TextUtils.isEmpty(line)) {
                            continue;
                        }
                        builder.append(line);
                    } catch (Exception e) {
                        //nothing
                    }
                }
                JSONObject jsonObject = new JSONObject(builder.toString());
                programmeFileBean.setDownLoadType(jsonObject.getString("下载模式"));
                programmeFileBean.setProjectId(jsonObject.getString("project_id"));
                if (jsonObject.has("mission_id")) {
                    programmeFileBean.setMissionID(jsonObject.getString("mission_id"));
                }

                if (jsonObject.has("scheme_id")) {
                    programmeFileBean.setSchemeID(jsonObject.getString("scheme_id"));
                }
                if (jsonObject.has("scheme_name")) {
                    programmeFileBean.setSchemeName(jsonObject.getString("scheme_name"));
                }

                if (jsonObject.has("mission_name")) {
                    programmeFileBean.setMissionName(jsonObject.getString("mission_name"));
                }

                if (jsonObject.has("create_time")) {
                    programmeFileBean.setCreateTime(jsonObject.getString("create_time"));
                }

                if (jsonObject.has("create_user")) {
                    programmeFileBean.setCreateUserID(jsonObject.getString("create_user"));
                }

                if (jsonObject.has("is_upload")) {
                    // is_upload and is_download are read as integers; a non-numeric value throws
                    // JSONException, and every key after it is skipped.
                    programmeFileBean.setEnableUpload(jsonObject.getInt("is_upload"));
                }

                if (jsonObject.has("is_download")) {
                    programmeFileBean.setEnableDownload(jsonObject.getInt("is_download"));
                }
                if (jsonObject.has("scope_json")) {
                    programmeFileBean.setScopeJson(jsonObject.getString("scope_json"));
                }
                if (jsonObject.has("scope_message")) {
                    programmeFileBean.setScopeMessage(jsonObject.getString("scope_message"));
                }
                if (jsonObject.has("projcet_name")) {
                    programmeFileBean.setProjcetName(jsonObject.getString("projcet_name"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return programmeFileBean;
    }

    /**
     * 设置工程名称
     */
    public static void setProjectBeanName(File dirFile, MapProjectBean bean) {
        // If the registered identify listener returns "XJ" for folder "Plot1", the name becomes
        // "XJ-Plot1". An empty identifier, or no listener, leaves just the folder name.
        String projectIdentify = getProjectIdentify(bean.getProjectZdbPath());
        boolean isNull = TextUtils.isEmpty(projectIdentify);
        if (isNull) {
            bean.setProjectName(dirFile.getName());
        } else {
            bean.setProjectName(projectIdentify + "-" + dirFile.getName());
        }

    }

    /**
     * 检测是否是标识文本
     */
    public static String getProjectIdentify(String path) {
        // Without a listener there is no identifier, and "" makes setProjectBeanName fall back to
        // the bare folder name.
        if (projectIdenfityListener == null) {
            return "";
        }
        return projectIdenfityListener.getProjectIdentify(path);
    }

    /**
     * Callback that maps a ZDB path to a project identifier string; an empty or null result means
     * there is none.
     */
    public interface ProjectIdenfityListener {
        String getProjectIdentify(String path);
    }

    //所选中的工程是否是当前打开的工程
    public static boolean isOpenData(MapProjectBean bean) {
        // A project counts as open only when DataManager reports loaded data whose path still
        // exists on disk. The open path is made absolute and lowercased. Because && binds tighter
        // than ||, a .zdb open path is compared with the bean's ZDB path and a .mzmap open path
        // with its .mzmap path, both case-insensitively.
        boolean isOpenData = false;
        boolean isLoadData = DataManager.getInstance().isLoadData();
        if (isLoadData) {
            String openZdbPath = DataManager.getInstance().getDataPath();
            File dataPath = new File(openZdbPath);
            if (dataPath.exists()) {
                openZdbPath = dataPath.getAbsolutePath().toLowerCase();
                if (openZdbPath.endsWith(".zdb") && openZdbPath.equalsIgnoreCase(bean.getProjectZdbPath()) ||
                        openZdbPath.endsWith(".mzmap") && openZdbPath.equalsIgnoreCase(bean.getProjectMzmapPath())) {
                    isOpenData = true;
                }
            }
        }
        return isOpenData;
    }

    //更新mzmap文件路径
    public static void upDatamzmap(String path, String zdb_path) {
        //获取该类的实例对象
        DocumentBuilderFactory domFac = DocumentBuilderFactory.newInstance();
        // 禁止解析外部实体
        try {
            // If the parser rejects either feature, the exception is only logged and parsing
            // continues with the factory's defaults.
            domFac.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domFac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        // Any failure from here on is caught below and only printed, so the caller cannot tell
        // whether the file was rewritten.
        try {
            //获取DocumentBuilder对象
            DocumentBuilder documentBuilder = domFac.newDocumentBuilder();
            //获取文档对象（Document）
            //指定需要解析的文档
            Document document = documentBuilder.parse(new File(path));
            //将文档标准化
            document.normalize();
            // Visits every DataSource element anywhere in the document. Among its direct child
            // elements, each whose name attribute equals "file" has its whole text replaced by
            // zdb_path. Deeper descendants are not searched, text and comment nodes are skipped by
            // the ELEMENT_NODE test, and a missing attribute reads as "", so it never matches.
            NodeList dataSources = document.getElementsByTagName("DataSource");
            for (int i = 0; i < dataSources.getLength(); i++) {
                Element element = (Element) dataSources.item(i);
                NodeList data = element.getChildNodes();
                for (int k = 0; k < data.getLength(); k++) {
                    if (data.item(k).getNodeType() == Node.ELEMENT_NODE) {
                        Element e = (Element) data.item(k);
                        if (e.getAttribute("name").equals("file")) {
                            //修改内容
                            e.setTextContent(zdb_path);
                        }
                    }
                }
            }
            //将dom树转化为对应的xml文件
            //生成对应的源
            DOMSource domSource = new DOMSource(document);
            //写入对应的路径下
            File file = new File(path);
            // The file is reopened for writing only after parsing has succeeded, so a parse
            // failure leaves the original untouched. The finally block closes the stream even if
            // the transform throws.
            FileOutputStream outputStream = new FileOutputStream(file);
            StreamResult streamResult = new StreamResult(outputStream);
            try {
                //生成相应的变换器
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                //获取相应的实例化变换器
                Transformer transformer = transformerFactory.newTransformer();
                //进行相应参数的设置
                //该项设置确定内容换行
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.transform(domSource, streamResult);
            } finally {
                outputStream.close();
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }

    /*
     * 剪切整个目录
     *
     */
    public static void shearDirectiory(String sourceDir, String targetDir) throws IOException {
        //建立目的目录
        if (!new File(targetDir).exists()) {
            // The target tree is created on demand and merged with whatever already exists there.
            new File(targetDir).mkdirs();
        }
        //获取源文件夹当前下的文件
        File[] file = (new File(sourceDir)).listFiles();
        // sourceDir must be an existing readable directory, because listFiles returns null
        // otherwise and the loop would throw. Files are moved one by one through shearFile, and
        // subfolders recurse with '/'-joined paths. Only files leave the source; its folders stay
        // in place.
        for (int i = 0; i < file.length; i++) {
            if (file[i].isFile()) {
                //源文件
                File sourceFile = file[i];
                //目的文件
                File targetFile = new File(new File(targetDir).getAbsolutePath() + File.separator + file[i].getName());
                shearFile(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath());
            }
            if (file[i].isDirectory()) {
                //准备剪切的源文件夹
                String dir1 = sourceDir + "/" + file[i].getName();
                //准备剪切的目的文件夹
                String dir2 = targetDir + "/" + file[i].getName();
                shearDirectiory(dir1, dir2);
            }
        }
    }

    /*
     *
     * 剪切文件
     *
     */
    public static boolean shearFile(String sourceFilePath, String targetFilePath) {

        FileInputStream input = null;
        FileOutputStream output = null;

        try {
            // A move done by copying: the source is deleted only after the full copy has been
            // written and flushed. On any failure the source remains and false is returned, though
            // a partial target may exist. An existing target is overwritten.
            File temp = new File(sourceFilePath);
            if (!temp.exists()) {
                return false;
            }
            input = new FileInputStream(sourceFilePath);
            output = new FileOutputStream(targetFilePath);
            byte[] b = new byte[1024 * 20];
            int len;
            while ((len = input.read(b)) != -1) {
                output.write(b, 0, len);
            }
            output.flush();
            temp.delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     *
     * 复制文件
     *
     */
    public static boolean copyFile(String sourceFilePath, String targetFilePath) {

        FileInputStream input = null;
        FileOutputStream output = null;

        try {
            // Same byte copy as shearFile, in 20480-byte chunks, but the source is kept. An
            // existing target is truncated and overwritten, and failures are logged through GISLog
            // as well as the stack trace.
            File temp = new File(sourceFilePath);
            if (!temp.exists()) {
                return false;
            }
            input = new FileInputStream(sourceFilePath);
            output = new FileOutputStream(targetFilePath);
            byte[] b = new byte[1024 * 20];
            int len;
            while ((len = input.read(b)) != -1) {
                output.write(b, 0, len);
            }
            output.flush();
            return true;
        } catch (Exception e) {
            GISLog.sysLog("", "复制单个文件操作出错");
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将目录删除
     *
     * @param path
     */
    public static void deleteDir(String path) {
        // Removes the directory and everything beneath it. A missing path or a plain file is
        // ignored, so this never deletes a single file.
        File dir = new File(path);
        deleteDirWihtFile(dir);
    }

    /**
     * 删除指定文件下的所有文件/文件夹
     */
    private static void deleteDirWihtFile(File dir) {
        // Post-order: children go first because File.delete cannot remove a non-empty directory.
        // Individual delete failures are ignored, so a file that cannot be deleted leaves it and
        // its ancestors in place without any signal.
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                deleteDirWihtFile(file);
            }
        }
        dir.delete();

    }

    public static boolean saveFileFromString(String conetnt, File file) {
        // Defaults to append mode, so repeated calls add to the file rather than replace its
        // content.
        return saveFileFromString(conetnt, file, true);
    }

    // 将字符串写入文件，isEditUrl为true时追加写入
    public static boolean saveFileFromString(String conetnt, File file, boolean isEditUrl) {

        // Content is UTF-8 encoded, and passing false truncates the file first. The file is
        // created if absent, but its parent directory must already exist; otherwise createNewFile
        // throws and false is returned. conetnt must be non-null.
        if (file == null) {
            return false;
        }
        FileOutputStream stream = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            stream = new FileOutputStream(file, isEditUrl);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        try {
            stream.write(conetnt.getBytes("UTF-8"));
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 从String写到File，将fileContent写到File指定的fileName
     *
     * @param fileContent 文件内容
     * @param fileDir     文件保存的文件夹
     * @param fileName    文件名
     * @return
     */
    public static boolean saveFile2FromString(String fileContent, File fileDir, String fileName) {
        // Always overwrites, because the stream is opened with append false. fileDir must already
        // exist: a missing directory makes createNewFile throw, and the method logs and returns
        // false.
        if (fileDir == null) {
            return false;
        }
        File file = new File(fileDir, fileName);
        FileOutputStream stream = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            stream = new FileOutputStream(file, false);
        } catch (Exception e) {
            Log.e("FileUtils", "Exception:" + e.getMessage());
            return false;
        }
        try {
            stream.write(fileContent.getBytes("UTF-8"));
            stream.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * 从Json写到文件
     *
     * @param fileContent 文件内容json
     * @param fileDir     文件保存的文件夹
     * @param fileName    文件名
     * @return
     */
    public static boolean saveFile2FromJSON(JSONObject fileContent, File fileDir, String fileName) {
        // PrintStream.print writes fileContent.toString(), the compact single-line JSON text,
        // using the platform default charset rather than UTF-8. The file is truncated before
        // writing.
        if (fileDir == null) {
            return false;
        }
        File file = new File(fileDir, fileName);
        FileOutputStream stream = null;
        PrintStream p = null;

        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            stream = new FileOutputStream(file);
        } catch (Exception e) {
            Log.e("FileUtils", "Exception:" + e.getMessage());
            return false;
        }

        try {
            p = new PrintStream(stream);
            p.print(fileContent);
            p.close();
            stream.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * 转化成String
     *
     * @param file
     * @return
     */
    public static String writeFile2String(File file) {
        // Loads the whole file into memory and decodes it with the platform default charset. An
        // empty file gives "" because writeFile2OutputStream returns without reading it.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        writeFile2OutputStream(file, os);
        return new String(os.toByteArray());
    }

    public static boolean hasEnoughMemory(String dataPath) {
        File file = new File(dataPath);
        // file.length() is 0 for a missing file, in which case any positive free space passes.
        long dataSize = file.length();
        String sdAvailableSize = getSDAvailableSize();
        if (sdAvailableSize == null) {
            return false;
        }
        long sdSpaceSize = Long.parseLong(sdAvailableSize);
        // Requires more than twice the data size free on external storage: a 300 MB file needs
        // over 600 MB available. Unmounted storage already returned false above.
        if (sdSpaceSize > dataSize * 2) {
            //判断是否有足够空闲空间,
            return true;
        }
        return false;
    }

    // 获取当前可用空间
    public static String getSDAvailableSize() {
        // Reports free bytes on primary external storage as a decimal string, or null when it is
        // not mounted; callers must handle null before calling Long.parseLong.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File pathFile = Environment.getExternalStorageDirectory();
            return getAvailableSize(pathFile.toString());
        }
        return null;
    }

    public static String getSystemAvailableSize() {
        // Free space of the /data partition, in bytes, as a decimal string.
        String path = "/data";
        return getAvailableSize(path);
    }

    public static String getAvailableSize(String path) {
        StatFs fs = new StatFs(path);
        fs.restat(path);
        int availableBlocks = fs.getAvailableBlocks();
        int blockSize = fs.getBlockSize();
        // Both counts are widened to long before multiplying because the product easily exceeds
        // int range: 1,000,000 blocks × 4096 bytes = 4,096,000,000, which is above 2,147,483,647.
        long sizeOrg = (long) availableBlocks * (long) blockSize;
        return String.valueOf(sizeOrg);
    }

    public static void writeFile2OutputStream(File file, OutputStream out) {
        // Copies with a 1024-byte buffer and closes out afterwards; the ownership rules of the
        // three-argument overload apply.
        writeFile2OutputStream(file, out, 1024);
    }

    //将文件写入输出流
    public static void writeFile2OutputStream(File file, OutputStream out, int size) {
        // out is closed here only after a full copy. For a zero-length file the method returns
        // early, and on an IOException only the input is closed, so in those cases the caller must
        // close out itself.
        long len = file.length();
        if (len == 0) {
            return;
        }
        if (len < size) {
            size = (int) len;
        }
        // 如果文件字节数太少，则建立一个等于其大小的buffer
        byte[] bs = new byte[size];
        int tag;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
            // Each chunk is flushed as soon as it is written, so out receives data progressively
            // rather than only at close.
            while ((tag = fin.read(bs)) != -1) {
                out.write(bs, 0, tag);
                out.flush();
                bs = new byte[size];
            }
            out.close();
            fin.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

    }

    /*
     * 复制整个目录
     *
     */
    public static void copyDirectiory(String sourceDir, String targetDir) throws IOException {
        //建立目的目录
        if (!new File(targetDir).exists()) {
            // Recursively copies files into targetDir, creating it and its subfolders as needed.
            // Same-named files are overwritten and unrelated existing files are left in place.
            // sourceDir must be a readable directory, since a null listing would throw. Per-file
            // failures are only logged by copyFile, and the walk continues.
            new File(targetDir).mkdirs();
        }
        File[] file = (new File(sourceDir)).listFiles();
        for (int i = 0; i < file.length; i++) {
            if (file[i].isFile()) {
                //源文件
                File sourceFile = file[i];
                //目的文件
                File targetFile = new File(new File(targetDir).getAbsolutePath() + File.separator + file[i].getName());
                copyFile(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath());
            }
            if (file[i].isDirectory()) {
                //准备复制的源文件夹
                String dir1 = sourceDir + "/" + file[i].getName();
                //准备复制的目的文件夹
                String dir2 = targetDir + "/" + file[i].getName();
                copyDirectiory(dir1, dir2);
            }
        }
    }


    //获取可用内存数据卡的路径
    public static String getStoragePath(Context context, boolean is_removale) {
        // Walks the storage volumes in the order StorageManager reports them, through reflection,
        // and returns the path of the first whose removable flag equals is_removale: false asks
        // for a built-in volume, true for a removable one. Reflection failures are logged and,
        // like finding no match, yield "".
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        //通过反射获取存储卷
        try {
            Class<?> storageVlumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = sm.getClass().getMethod("getVolumeList");
            Method getPath = storageVlumeClazz.getMethod("getPath");
            Method isRemovable = storageVlumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(sm);
            final int len = Array.getLength(result);
            for (int i = 0; i < len; i++) {
                Object storageValumeElement = Array.get(result, i);

                String path = (String) getPath.invoke(storageValumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageValumeElement);
                if (is_removale == removable) {
                    return path;
                }
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 加载影像偏移文件里面的数据
     *
     * @param file
     */
    public static List<TileOffsetBean> loadTileOffsetFile(File file) {
        // Expected format: {"影像":[{"影像名":name,"偏移X":x,"偏移Y":y}, ...]}. Offsets go through
        // getString and then parseDouble, which accepts both the numbers writerToNewFile writes
        // and the strings writerToFile writes. Any error is logged and the entries parsed before
        // it are still returned; a missing file gives an empty list.
        List<TileOffsetBean> list = new ArrayList<>();
        if (!file.exists()) {
            return list;
        }
        try {
            FileInputStream stream = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

            StringBuilder builder = new StringBuilder();
            String s;
            while ((s = reader.readLine()) != null) {
                builder.append(s);
            }
            reader.close();
            stream.close();

            JSONObject jsonObject = new JSONObject(builder.toString());
            JSONArray jsonArray = jsonObject.getJSONArray("影像");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                TileOffsetBean offsetBean = new TileOffsetBean();
                offsetBean.setLayerName(jsonObject1.getString("影像名"));
                offsetBean.setOffsetX(Double.parseDouble(jsonObject1.getString("偏移X")));
                offsetBean.setOffsetY(Double.parseDouble(jsonObject1.getString("偏移Y")));
                list.add(offsetBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 保存瓦片的偏移值
     */
    public static void saveTileOffset(TileOffsetBean offsetBean, File file) {
        // A missing file gets a fresh single-entry document, while an existing one is merged by
        // layer name. I/O and JSON errors are only logged, so the offset may go unsaved without
        // the caller knowing. The parent directory must already exist.
        try {
            if (!file.exists()) {
                file.createNewFile();
                //如果文件不存在
                writerToNewFile(offsetBean, file);
            } else {
                //如果文件存在
                writerToFile(offsetBean, file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 如果文件是新的
     *
     * @param offsetBean
     * @param file
     */
    private static void writerToNewFile(TileOffsetBean offsetBean, File file) throws IOException {
        // Overwrites the whole file with a one-element array, UTF-8 encoded, with the offsets
        // stored as JSON numbers. Closing the writer flushes it and closes the underlying stream.
        FileOutputStream outputStream = new FileOutputStream(file);
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(outputStream, "UTF-8"));
        writer.beginObject();
        writer.name("影像");
        writer.beginArray();
        writer.beginObject();
        writer.name("影像名").value(offsetBean.getLayerName());
        writer.name("偏移X").value(offsetBean.getOffsetX());
        writer.name("偏移Y").value(offsetBean.getOffsetY());
        writer.endObject();
        writer.endArray();
        writer.endObject();
        writer.close();
    }

    /**
     * 如果文件不是新的
     *
     * @param offsetBean
     * @param file
     */
    private static void writerToFile(TileOffsetBean offsetBean, File file) throws IOException, JSONException {
        FileInputStream inputStream = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        StringBuilder builder = new StringBuilder();
        String s;
        while ((s = reader.readLine()) != null) {
            builder.append(s);
        }
        reader.close();
        inputStream.close();

        String value = builder.toString();
        if (TextUtils.isEmpty(value)) {
            //如果文件中的内容为空直接新建文件写入
            writerToNewFile(offsetBean, file);
            return;
        }

        // The first entry whose 影像名 equals the layer name exactly is replaced in place; otherwise
        // a new entry is appended. Offsets are stored as strings here, so 1.5 becomes "1.5", and
        // loadTileOffsetFile reads both forms.
        JSONObject jsonObject = new JSONObject(builder.toString());
        JSONArray jsonArray = jsonObject.getJSONArray("影像");
        boolean update = false;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            String name = object.getString("影像名");
            if (offsetBean.getLayerName().equals(name)) {
                object.put("影像名", offsetBean.getLayerName());
                object.put("偏移X", offsetBean.getOffsetX() + "");
                object.put("偏移Y", offsetBean.getOffsetY() + "");
                jsonArray.put(i, object);
                update = true;
                break;
            }
        }
        if (!update) {
            JSONObject object = new JSONObject();
            object.put("影像名", offsetBean.getLayerName());
            object.put("偏移X", offsetBean.getOffsetX() + "");
            object.put("偏移Y", offsetBean.getOffsetY() + "");
            jsonArray.put(object);
        }

        // Truncates the file and rewrites the whole merged document as compact JSON, encoded with
        // the platform default charset.
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        fileOutputStream.write(jsonObject.toString().getBytes());
        fileOutputStream.flush();
        fileOutputStream.close();
    }


    //当前系统时间
    public static String getTime() {
        // Produces a 14-digit stamp running from year down to seconds in the device's default time
        // zone, which sorts chronologically as plain text.
        final long timestamp = System.currentTimeMillis();
        String time = "yyyyMMddHHmmss";
        SimpleDateFormat format = new SimpleDateFormat(time);
        String date = format.format(new Date(timestamp));
        return date;
    }

    //复制文字到剪贴板
    public static void copyText(Context mcontext, String text) {
        // Uses the text-only ClipboardManager API, replacing the current clipboard contents.
        ClipboardManager cm = (ClipboardManager) mcontext.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(text);
    }

    /**
     * 打开QQ
     */
    public static void gotoQQ(Context mContext) {
        // getLaunchIntentForPackage returns null when the package is not installed, and
        // startActivity throws on null, so callers must make sure the app is present.
        Intent i = mContext.getPackageManager()
                .getLaunchIntentForPackage("com.tencent.mobileqq");
        mContext.startActivity(i);
    }

    /**
     * QQ聊天
     *
     * @param qq qq账号
     */

    public static void gotoQQAndChat(final Context mcontext, String qq) {
        // The account is appended to the URI unencoded, and an ACTION_VIEW intent is sent; without
        // an installed handler for this scheme, startActivity throws ActivityNotFoundException.
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
        mcontext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }

    /**
     * 打开微信
     */
    public static void gotoWeiXin(Context mcontext) {
        // Targets the launcher activity by explicit component. FLAG_ACTIVITY_NEW_TASK lets this
        // start from a context that is not an Activity.
        Intent in = new Intent(Intent.ACTION_MAIN);
        in.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
        in.addCategory(Intent.CATEGORY_LAUNCHER);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mcontext.startActivity(in);
    }

    /**
     * 快速获取内置和外部存储器路径
     *
     * @return 所有存储器路径
     */
    public static List<String> getStoragePath(Context mContext) {
        // Returns every volume path, internal and removable alike, in the order the system reports
        // them. On a reflection failure, the paths gathered before it are returned.
        StorageManager sm = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        //通过反射获取存储卷
        List<String> list = new ArrayList<>();
        try {
            Class<?> storageVlumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = sm.getClass().getMethod("getVolumeList");
            Method getPath = storageVlumeClazz.getMethod("getPath");
            Method isRemovable = storageVlumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(sm);
            final int len = Array.getLength(result);
            for (int i = 0; i < len; i++) {
                Object storageValumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageValumeElement);
                list.add(path);
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 异步取指定文件（夹）内所有文件总大小
     *
     * @param filePath 目标文件或目录
     * @param onlyUser 线程数
     * @param listener 获取结果后回调
     */
    private static void getFileSize_Ansy(String filePath, int onlyUser, final OnGetFileInfo listener) {
        // A plain file answers at once on the calling thread, with its length and a count of 1.
        // Anything else, a missing path included, is treated as a directory and scanned with
        // onlyUser threads: ForkJoinPool from API level LOLLIPOP upward, the fixed thread pool
        // helper below it.
        File file = new File(filePath);
        if (file.isFile()) {
            listener.onGetFileInfo(filePath, file.length(), 1L);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getSizeForkJoinPool(file, onlyUser, listener);
            } else {
                TotalFileSizeHelper helper = new TotalFileSizeHelper(onlyUser);
                helper.getTotalSizeOfFile(file, listener);
            }
        }
    }

    /**
     * 使用ForkJoinPool计算
     *
     * @param file       目标文件或目录
     * @param threadSize 并行线程数
     * @param listen     获取结果后回调
     */
    private static void getSizeForkJoinPool(final File file, final int threadSize, final OnGetFileInfo listen) {
        Thread subThreaD = new Thread(new MzRunnable(null) {
            @Override
            public void run_try(Context mContext) throws Exception {
                // invoke blocks until the whole FileSizeFinder tree has finished, so the totals
                // are complete before shutdown; awaitTermination then only waits, for up to 60
                // seconds, for the pool's threads to stop.
                ForkJoinPool forkJoinPool = new ForkJoinPool(threadSize);
                FileSizeFinder finder = new FileSizeFinder(file);
                forkJoinPool.invoke(finder);
                forkJoinPool.shutdown();
                try {
                    forkJoinPool.awaitTermination(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                listen.onGetFileInfo(file.getAbsolutePath(), finder.getSize(), finder.getCount());
            }
        });
        subThreaD.run();
    }

    /**
     * 文件夹内所有文件总大小，ForkJoinPool使用的类.
     */
    private static class FileSizeFinder extends RecursiveAction {
        /**
         * Totals for this task's subtree. A parent adds each child's totals after the child
         * completes, so the root ends with the sum of the whole tree.
         */
        private File file;
        private AtomicLong size = new AtomicLong();
        private AtomicLong count = new AtomicLong();

        public FileSizeFinder(File file) {
            this.file = file;
            size.set(0);//总大小
            count.set(0);
        }

        @Override
        public void compute() {
            // Files directly inside a directory are summed inline, and only subdirectories become
            // subtasks. Example: a root holding a.txt (10 bytes) and sub/b.txt (5 bytes) adds 10
            // and count 1 itself, one subtask adds 5 and count 1, and the root ends with size 15
            // and count 2. An unreadable directory lists as null and counts as empty.
            if (file.isFile()) {
                size.addAndGet(file.length());
                count.incrementAndGet();
            } else {
                File[] children = file.listFiles();
                if (children != null) {
                    List<FileSizeFinder> tasks = new ArrayList<>();
                    for (File child : children) {
                        if (child.isFile()) {
                            size.addAndGet(child.length());
                            count.incrementAndGet();
                        } else {
                            tasks.add(new FileSizeFinder(child));

                        }
                    }
                    // invokeAll forks every subtask and waits for them all, so join returns at
                    // once here; it only guarantees completion before each child's totals are
                    // read.
                    for (FileSizeFinder task : invokeAll(tasks)) {
                        //等待每个分片任务完成
                        task.join();
                        size.addAndGet(task.getSize());
                        count.addAndGet(task.getCount());
                    }
                }
            }
        }

        public long getSize() {
            return size.get();
        }

        public long getCount() {
            return count.get();
        }
    }

    /**
     * 线程池获取文件夹内所有文件总大小
     */
    private static class TotalFileSizeHelper {

        /**
         * The pool is shut down after a single scan, so each helper instance serves one
         * getTotalSizeOfFile call.
         */
        private ExecutorService service;
        private AtomicLong size = new AtomicLong();
        private AtomicLong count = new AtomicLong();
        /**
         * Number of directory tasks that have been submitted but have not yet finished; reaching
         * zero triggers shutdown of the pool.
         */
        private AtomicLong pending = new AtomicLong();

        public TotalFileSizeHelper(int onlyUser) {
            service = Executors.newFixedThreadPool(onlyUser);
        }

        private void startExploreDir(final File file) {
            // pending is raised before the task is queued and lowered in finally after it runs. A
            // parent submits its subdirectories while its own task is still counted, so the count
            // cannot reach zero until every directory is done. The task that brings it to zero
            // shuts the pool down, which releases awaitTermination in getTotalSizeOfFile.
            pending.incrementAndGet();
            service.execute(new MzRunnable(null) {
                @Override
                public void run_try(Context mContext) throws Exception {
                    try {
                        exploreDir(file);
                    } finally {
                        if (pending.decrementAndGet() == 0) {
                            service.shutdown();
                        }
                    }
                }
            });
        }


        private void exploreDir(final File file) {
            if (file.isFile()) {
                //是文件的话将大小累加到size上
                size.addAndGet(file.length());
                count.incrementAndGet();
            } else {
                //列出当前目录的所有子项目，如果子项目是文件则将文件大小累加到size上
                //如果子项目是目录则交给线程池处理
                File[] children = file.listFiles();
                // Unreadable directories list as null and add nothing.
                if (children != null) {
                    for (File child : children) {
                        if (child.isFile()) {
                            size.addAndGet(child.length());
                            count.incrementAndGet();
                        } else {
                            startExploreDir(child);
                        }
                    }
                }
            }
        }

        public void getTotalSizeOfFile(final File file, final OnGetFileInfo listener) {
            Thread subThreaD = new Thread(new MzRunnable(null) {
                @Override
                public void run_try(Context mContext) throws Exception {
                    // The counters are reset on the background thread before the first task is
                    // submitted. The wait is capped at 60 seconds; after that, shutdownNow
                    // attempts to stop the remaining tasks and the callback reports the totals
                    // reached so far. The listener runs on this background thread, not on the
                    // caller's.
                    size.set(0);
                    count.set(0);
                    pending.set(0);
                    try {

                        startExploreDir(file);
                        service.awaitTermination(60, TimeUnit.SECONDS);

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        service.shutdownNow();
                    }

                    if (listener != null) {
                        listener.onGetFileInfo(file.getAbsolutePath(), size.get(), count.get());
                    }


                }
            });
            subThreaD.start();
        }
    }

    /**
     * Shared by every caller; while it is null, getProjectIdentify returns "" and project names
     * are just folder names.
     */
    private static ProjectIdenfityListener projectIdenfityListener;

    /**
     * Although this is an instance method, it replaces the single static listener used by all
     * FileUtils calls.
     */
    public void setProjectIdenfityListener(ProjectIdenfityListener projectIdenfityListener) {
        FileUtils.projectIdenfityListener = projectIdenfityListener;
    }

    /**
     * 计算两点间长度
     *
     * @param startPoint
     * @param endPoint
     * @return
     */
    public static double distance(GeoPoint startPoint, GeoPoint endPoint) {
        // Both points are first converted to a geographic coordinate system by GeometryUtils, then
        // measured with distanceTo; a null point gives 0.
        if (null != startPoint && null != endPoint) {
            GeoPoint startPoint84 = GeometryUtils.getPointWithGeographicCoordinateSystem(startPoint);
            GeoPoint endPoint84 = GeometryUtils.getPointWithGeographicCoordinateSystem(endPoint);
            return GeometryUtils.distanceTo(startPoint84, endPoint84);
        }
        return 0;

    }

    public static String getStringByFile(File file) {
        // Lines are joined without separators, so "a\nb" reads back as "ab", and FileReader
        // decodes with the platform default charset. A missing or unreadable file yields "" or the
        // text read before the error.
        StringBuilder content = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content.toString();
    }

    public static JSONArray getJsonArrayByFile(File file) {
        // Returns null when the file is missing, empty or not a JSON array, and a top-level JSON
        // object also gives null after logging, so callers must null-check.
        if (file.exists()) {
            String fileString = getStringByFile(file);
            if (!TextUtils.isEmpty(fileString)) {
                try {
                    return new JSONArray(fileString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String getAssetsJson(String fileName, Context context) {
        // A null context falls back to the application instance. Lines are concatenated without
        // separators and decoded with the platform default charset; a missing asset gives "".
        if (context == null) context = MapzoneApplication.getInstance();
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
            try {
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            } finally {
                bf.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

}

package com.tornelor.utils;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * File, zip and upload-record helpers of the data transfer (ExDataService, DataService).
 * Each upload zip has a ".config" file beside it that records whether it was uploaded, its data
 * key and the tables it holds.
 */
public class DataServiceUtils {

    private static final String CONFIG_UPLOADED = "uploaded";
    private static final String CONFIG_DATAKEY = "datakey";
    private static final String CONFIG_TABLES = "tables";

    /** Makes the folder (and its parents) when it is missing. */
    public static boolean CreateDir(String path) {
        File dir = new File(path);
        return dir.exists() || dir.mkdirs();
    }

    /** Deletes a file or a folder with all it holds. */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /** Deletes the file or folder at the path. */
    public static void delFile(String path) {
        deleteFile(new File(path));
    }

    /** The file's name without its extension: "/a/b/data.zdb" gives "data". */
    public static String getFileName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Copies a file, making the target's folder; an existing target is replaced only when rewrite is true. */
    public static void copyfile(File fromFile, File toFile, Boolean rewrite) {
        if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
            return;
        }
        if (!toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }
        if (toFile.exists()) {
            if (!rewrite) {
                return;
            }
            toFile.delete();
        }
        try (InputStream in = new FileInputStream(fromFile); OutputStream out = new FileOutputStream(toFile)) {
            copyStream(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Copies a folder's content into another folder, leaving out the names in ignoreFiles. */
    public static void copyDir(String fromPath, String toPath, List<String> ignoreFiles) throws IOException {
        File from = new File(fromPath);
        File[] children = from.listFiles();
        if (children == null) {
            return;
        }
        CreateDir(toPath);
        for (File child : children) {
            if (ignoreFiles != null && ignoreFiles.contains(child.getName())) {
                continue;
            }
            File target = new File(toPath, child.getName());
            if (child.isDirectory()) {
                copyDir(child.getAbsolutePath(), target.getAbsolutePath(), ignoreFiles);
            } else {
                try (InputStream in = new FileInputStream(child); OutputStream out = new FileOutputStream(target)) {
                    copyStream(in, out);
                }
            }
        }
    }

    /** Zips a folder's content (or a single file) into zipPath. */
    public static boolean Zip(String srcPath, String zipPath) {
        return Zip(srcPath, zipPath, null);
    }

    /** Zips the entries of a folder whose names are in names (all when null) into zipPath. */
    public static boolean Zip(String srcPath, String zipPath, List<String> names) {
        File src = new File(srcPath);
        if (!src.exists()) {
            return false;
        }
        File zip = new File(zipPath);
        if (zip.getParentFile() != null && !zip.getParentFile().exists()) {
            zip.getParentFile().mkdirs();
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            if (src.isFile()) {
                addToZip(out, src, src.getName());
            } else {
                File[] children = src.listFiles();
                if (children != null) {
                    for (File child : children) {
                        if (child.getAbsolutePath().equals(zip.getAbsolutePath())) {
                            continue;
                        }
                        if (names != null && !names.contains(child.getName())) {
                            continue;
                        }
                        addToZip(out, child, child.getName());
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            zip.delete();
            return false;
        }
    }

    /** Zips the given files and folders into zipFile, their entries under rootPath; false when it fails. */
    public static boolean zipFileList(File[] files, File zipFile, String rootPath) {
        if (zipFile.getParentFile() != null && !zipFile.getParentFile().exists()) {
            zipFile.getParentFile().mkdirs();
        }
        String root = TextUtils.isEmpty(rootPath) ? "" : (rootPath.endsWith("/") ? rootPath : rootPath + "/");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            if (files != null) {
                for (File file : files) {
                    addToZip(out, file, root + file.getName());
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            zipFile.delete();
            return false;
        }
    }

    private static void addToZip(ZipOutputStream out, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(entryName + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addToZip(out, child, entryName + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new FileInputStream(file)) {
            copyStream(in, out);
        }
        out.closeEntry();
    }

    /** Unzips into folderPath (which must exist). */
    public static void upZipFile(File zipFile, String folderPath) throws IOException {
        unzip(zipFile, folderPath);
    }

    /** Unzips into folderPath; createDir makes the folder when it is missing. */
    public static void upZipFile(File zipFile, String folderPath, boolean createDir) throws IOException {
        if (createDir) {
            CreateDir(folderPath);
        }
        unzip(zipFile, folderPath);
    }

    /** Unzips into folderPath and gives the paths of the files written. */
    public static List<String> upZipFileReFilePath(File zipFile, String folderPath) throws IOException {
        CreateDir(folderPath);
        return unzip(zipFile, folderPath);
    }

    /**
     * Unzips a downloaded project into folderPath and gives the folder that holds its database
     * (.zdb); the first folder written when there is none.
     */
    public static String upZipFileReDbPath(File zipFile, String folderPath) throws IOException {
        CreateDir(folderPath);
        List<String> paths = unzip(zipFile, folderPath);
        for (String path : paths) {
            if (path.toLowerCase().endsWith(".zdb")) {
                return new File(path).getParent();
            }
        }
        return paths.isEmpty() ? folderPath : new File(paths.get(0)).getParent();
    }

    private static List<String> unzip(File zipFile, String folderPath) throws IOException {
        List<String> written = new ArrayList<String>();
        File folder = new File(folderPath);
        String folderCanon = folder.getCanonicalPath();
        try (ZipFile zf = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(folder, entry.getName());
                String targetCanon = target.getCanonicalPath();
                if (!targetCanon.equals(folderCanon) && !targetCanon.startsWith(folderCanon + File.separator)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                if (!target.getParentFile().exists()) {
                    target.getParentFile().mkdirs();
                }
                try (InputStream in = zf.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    copyStream(in, out);
                }
                written.add(target.getAbsolutePath());
            }
        }
        return written;
    }

    /** Hex MD5 of a file's content. */
    public static String getMD5Checksum(String filePath) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        try (InputStream in = new BufferedInputStream(new FileInputStream(filePath))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md5.update(buffer, 0, n);
            }
        }
        return BytesToHexString(md5.digest());
    }

    /** Upper-case hex text of the bytes (what ExWorkspaceRestore.HexStringToBytes reads back); "" for null. */
    public static String BytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /** The attachments of this time that the last upload did not hold. */
    public static List<String> getNeedAddOpenidList(List<String> nowList, List<String> lastList) {
        List<String> result = new ArrayList<String>();
        for (String item : nowList) {
            if (lastList == null || !lastList.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /** Table type (ExDataServiceDefine.T*) of a geometry description of FL_SYS_GEODATASET. */
    public static String GetTableTypeByGeomDes(String geomDes) {
        if (geomDes == null) {
            return ExDataServiceDefine.TUNKNOW;
        }
        String des = geomDes.trim().toUpperCase();
        if (des.equals("POINT") || des.equals("MULTIPOINT")) {
            return ExDataServiceDefine.TPOINT;
        }
        if (des.equals("POLYLINE") || des.equals("LINESTRING") || des.equals("MULTILINESTRING")) {
            return ExDataServiceDefine.TPOLYLINE;
        }
        if (des.equals("POLYGON") || des.equals("MULTIPOLYGON")) {
            return ExDataServiceDefine.TPOLYGON;
        }
        return ExDataServiceDefine.TUNKNOW;
    }

    /** Geometry description written to FL_SYS_GEODATASET for a table type. */
    public static String GetGeomDesByTableType(String tableType) {
        if (ExDataServiceDefine.TPOINT.equals(tableType)) {
            return "POINT";
        }
        if (ExDataServiceDefine.TPOLYLINE.equals(tableType)) {
            return "POLYLINE";
        }
        if (ExDataServiceDefine.TPOLYGON.equals(tableType)) {
            return "POLYGON";
        }
        return "";
    }

    private static File configOf(String path) {
        return new File(path.endsWith(".zip") ? path.substring(0, path.length() - 4) + ".config" : path);
    }

    /** Writes the record beside an upload zip: uploaded or not, its data key and its tables. */
    public static boolean CreateUploadedConfig(String zipPath, boolean isUploaded, String dataKey, String[] tables) {
        Properties p = new Properties();
        p.setProperty(CONFIG_UPLOADED, String.valueOf(isUploaded));
        p.setProperty(CONFIG_DATAKEY, dataKey == null ? "" : dataKey);
        p.setProperty(CONFIG_TABLES, tables == null ? "" : TextUtils.join(";", tables));
        return storeConfig(configOf(zipPath), p);
    }

    /** Marks the upload zip (or its .config) as uploaded or not. */
    public static boolean MarkUploadedIsSuccess(String path, boolean isSuccess) {
        File config = configOf(path);
        Properties p = loadConfig(config);
        if (p == null) {
            return false;
        }
        p.setProperty(CONFIG_UPLOADED, String.valueOf(isSuccess));
        return storeConfig(config, p);
    }

    /**
     * Reads the record of an upload zip. Gives {uploaded (Boolean), data key (String), tables
     * (String[]), read (Boolean)}; when the record can't be read the first three are the values
     * handed in and read is false.
     */
    public static Object[] GetUploadedInfo(String zipPath, boolean isUploaded, String dataKey, String[] tables) {
        Properties p = loadConfig(configOf(zipPath));
        if (p == null) {
            return new Object[]{isUploaded, dataKey, tables, false};
        }
        String t = p.getProperty(CONFIG_TABLES, "");
        String[] tableNames = TextUtils.isEmpty(t) ? new String[0] : t.split(";");
        return new Object[]{Boolean.parseBoolean(p.getProperty(CONFIG_UPLOADED, "false")),
                p.getProperty(CONFIG_DATAKEY, ""), tableNames, true};
    }

    /** Deletes an upload zip and its record. */
    public static boolean DelUploaded(String zipPath) {
        File zip = new File(zipPath);
        File config = configOf(zipPath);
        boolean ok = true;
        if (zip.exists()) {
            ok = zip.delete();
        }
        if (config.exists()) {
            ok = config.delete() && ok;
        }
        return ok;
    }

    private static Properties loadConfig(File config) {
        if (!config.exists()) {
            return null;
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(config)) {
            p.load(in);
            return p;
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean storeConfig(File config, Properties p) {
        try (OutputStream out = new FileOutputStream(config)) {
            p.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}

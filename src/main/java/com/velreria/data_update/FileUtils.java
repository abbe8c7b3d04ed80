/*
 * Static helpers for file-system work: extracting a zip with a chosen encoding for entry names,
 * building zip files through zip4j with optional password encryption, and recursive copy, move and
 * delete of files and folders. Extraction reuses copyDir and delFile to lift the contents of a
 * lone folder named after the archive up into the target folder. renameFile is built from the same
 * copy-then-delete pair. Smaller helpers read a UTF-8 file into lines, append a string to a file,
 * filter a folder listing by name or suffix, and create directories. Many failures are printed and
 * turned into null or false, while the copy and extraction methods throw IOException to the
 * caller.
 */
package com.velreria.data_update;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipException;

import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class FileUtils {

    public static final String ENCODING_FORMAT_UTF8 = "UTF-8";
    /**
     * Default encoding used to decode entry names when upZipFileFromWindows is called without one.
     */
    public static final String ENCODING_FORMAT_GB18030 = "GB18030";

    /**
     * Extracts with GB18030 entry names by passing that encoding to the three-argument form.
     */
    public static void upZipFileFromWindows(File zipFile, String folderPath) throws ZipException, IOException {
        upZipFileFromWindows(zipFile, folderPath, FileUtils.ENCODING_FORMAT_GB18030);
    }

    /**
     * 将Windows下压缩的中文文件进行解码
     */
    public static void upZipFileFromWindows(File zipFile, String folderPath, String feformat) throws ZipException, IOException {

        // Declared outside the try so the finally block can close whatever an exception leaves
        // open in the loop.
        ZipFile zfile = null;
        OutputStream os = null;
        InputStream is = null;
        try {
            // The encoding argument decides how entry names are decoded from the archive's bytes,
            // which keeps non-UTF-8 names readable.
            zfile = new ZipFile(zipFile, feformat);
            Enumeration zList = zfile.getEntries();
            ZipEntry ze = null;
            // Reads below are capped at 1024 bytes per call, so only the first 1024 slots of this
            // buffer are ever filled.
            byte[] buf = new byte[1024 + 18];
            if (zList != null) {
                while (zList.hasMoreElements()) {
                    ze = (ZipEntry) zList.nextElement();
                    // Directory entries write nothing; folders are made on demand from each file
                    // entry's parent path instead.
                    if (ze.isDirectory()) {
                        continue;
                    }
                    // Only entries with a positive recorded size are written, so empty files and
                    // entries whose size is unknown (-1) produce nothing on disk.
                    if (ze.getSize() > 0) {
                        File file = new File(folderPath + File.separator + ze.getName());
                        // 跳过会写到目标目录之外的条目
                        if (!file.getCanonicalPath().startsWith(new File(folderPath).getCanonicalPath() + File.separator)) {
                            continue;
                        }
                        // An existing file is kept here; the FileOutputStream below truncates it
                        // and writes over it.
                        if (!file.exists()) {
                            File parentFile = file.getParentFile();
                            if (!parentFile.exists()) {
                                parentFile.mkdirs();
                            }
                            file.createNewFile();
                        }
                        // A new stream pair is opened and closed for each entry, so only one
                        // entry's streams are open at a time.
                        os = new BufferedOutputStream(new FileOutputStream(file));
                        is = zfile.getInputStream(ze);
                        int readLen = 0;
                        // 进行一些内容复制操作
                        while ((readLen = is.read(buf, 0, 1024)) >= 0) {
                            os.write(buf, 0, readLen);
                        }
                        os.flush();
                        os.close();
                        is.close();
                    }
                }
            }
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
            zfile.close();

            // Strips every extension, not only the last: "maps.v2.zip" becomes "maps.v2" and then
            // "maps".
            String zipButNotExtname = zipFile.getName();
            while (true) {
                int dot = zipButNotExtname.lastIndexOf(".");
                if (dot != -1) {
                    zipButNotExtname = zipButNotExtname.substring(0, dot);
                } else {
                    break;
                }
            }

            final String zipButNotExtname2 = zipButNotExtname;
            File folder = new File(folderPath);
            // Collects names in the target folder other than the one equal, ignoring case, to the
            // stripped archive name.
            String[] strs = folder.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    name = name.toLowerCase();
                    if (name.equals(".") || name.equals("..")) {
                        return false;
                    }
                    if (name.equals(zipButNotExtname2.toLowerCase())) {
                        return false;
                    }
                    return true;
                }
            });
            // Returns when the listing fails or anything else is in the folder, so the flattening
            // below runs only when it holds nothing but a folder named after the archive, for
            // example maps.zip having produced only maps/.
            if (strs == null || strs.length > 0) {
                return;
            }

            // 只解出与压缩包同名的目录时,将其内容移到目标目录
            zipButNotExtname = folderPath + "/" + zipButNotExtname;
            // That folder's contents are copied up into folderPath with copyDir, and then the
            // folder itself is removed with delFile.
            folder = new File(zipButNotExtname);
            if (folder.exists() && folder.isDirectory()) {
                String[] list = folder.list();
                for (String path : list) {
                    copyDir(zipButNotExtname, folderPath, null);
                }
                delFile(zipButNotExtname);
            }
        } finally {
            // Closes whatever is still open when the loop exits early through an exception.
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
            if (zfile != null) {
                zfile.close();
            }
        }
    }

    /**
     * Compresses a file or folder with deflate at normal level and returns the zip path, or null
     * when zip4j reports an error. With addFolderAsRoot false, a folder's children go at the top
     * level of the archive instead of under the folder's own name.
     */
    public static String zipFile(String absoluteZipFilePath, String destinationPath, boolean addFolderAsRoot, String password) {
        File absoluteZipFile = new File(absoluteZipFilePath);

        String destinationZipFilePath = buildDestinationZipFilePath(absoluteZipFile, destinationPath);

        ZipParameters zipParameters = new ZipParameters();
        zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        // A null or empty password leaves the archive unencrypted; any other password turns on
        // standard zip encryption.
        if (!TextUtils.isEmpty(password)) {
            // Set password
            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            zipParameters.setPassword(password.toCharArray()); // 设置压缩密码
        }

        try {
            net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(destinationZipFilePath);

            if (absoluteZipFile.isDirectory()) {
                if (!addFolderAsRoot) {
                    File[] files = absoluteZipFile.listFiles();
                    ArrayList<File> fileList = new ArrayList<File>();
                    // addFiles writes a sub-folder as an empty entry, so folders go in whole.
                    for (File child : files) {
                        if (child.isDirectory()) {
                            zipFile.addFolder(child, zipParameters);
                        } else {
                            fileList.add(child);
                        }
                    }

                    if (!fileList.isEmpty()) {
                        zipFile.addFiles(fileList, zipParameters);
                    }
                } else {
                    zipFile.addFolder(absoluteZipFile, zipParameters);
                }
            } else {
                zipFile.addFile(absoluteZipFile, zipParameters);
            }
            return destinationZipFilePath;
        } catch (net.lingala.zip4j.exception.ZipException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Moves oldPath to newPath by copying and then deleting the source, after first deleting any
     * file or folder already at newPath. Returns false only when the source does not exist.
     */
    public static boolean renameFile(String oldPath, String newPath) throws IOException {
        File file = new File(newPath);
        if (file.exists() || file.isDirectory()) {
            delFile(newPath);
        }
        file = new File(oldPath);
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            copyDir(oldPath, newPath, null);
        } else {
            copyFile(oldPath, newPath);
        }
        delFile(oldPath);
        return true;
    }

    // copy文件
    public static void copyDir(String fromPath, String toPath, final List<String> ignoreFiles) throws IOException {
        File data = new File(fromPath);
        File saveTo = new File(toPath);
        InputStream in = null;
        OutputStream out = null;
        try {
            if (!data.isDirectory()) {
                in = new FileInputStream(data);
                out = new FileOutputStream(saveTo);
                int len;
                byte[] buffer = new byte[1024];
                // The loop stops on the first read that returns 0 or fewer bytes.
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } else {
                if (!saveTo.exists()) {
                    saveTo.mkdirs();
                }
                String[] list;
                if (ignoreFiles != null) {
                    list = data.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            for (String file : ignoreFiles) {
                                if (name.toLowerCase().endsWith(file.toLowerCase())) {
                                    return false;
                                }
                            }
                            return true;
                        }
                    });
                } else {
                    list = data.list();
                }

                for (String path : list) {
                    copyDir(fromPath + "/" + path, toPath + "/" + path, ignoreFiles);
                }
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    //复制文件
    public static void copyFile(String sourcePath, String newPath) throws IOException {
        // A missing source makes this a silent no-op; an existing target is truncated and
        // overwritten.
        if (!new File(sourcePath).exists()) {
            return;
        }
        InputStream inStream = new FileInputStream(sourcePath); //读入原文件
        try {
            FileOutputStream fs = new FileOutputStream(newPath);
            try {
                byte[] buffer = new byte[1024];
                int byteread = 0;
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
            } finally {
                fs.close();
            }
        } finally {
            inStream.close();
        }

    }


    public static final int BUFF_SIZE = 1048576;// 1M Byte
    // 删除文件夹

    public static void delFile(String folderPath) {
        try {
            File folder = new File(folderPath);
            if (folder.isDirectory()) {
                String[] list = folder.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return !".".equals(name) && !"..".equals(name);
                    }
                });

                for (String path : list) {
                    delFile(folder.getPath() + "/" + path);
                }
            }
            folder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With an empty destination, /data/a.txt gives /data/a.zip and folder /data/maps gives
     * /data/maps.zip. A destination ending in the separator is a folder, so /out/ gives
     * /out/a.zip, while /out/x.zip is used as it stands.
     */
    private static String buildDestinationZipFilePath(File fileToZip, String destinationPath) {
        String destinationZipFilePath = destinationPath;
        try {
            if (TextUtils.isEmpty(destinationPath)) {
                if (fileToZip.isDirectory()) {
                    destinationZipFilePath = fileToZip.getParent() + File.separator + fileToZip.getName() + ".zip";
                } else {
                    String fileNameWithOutExt = getNameWithoutExt(fileToZip);
                    destinationZipFilePath = fileToZip.getParent() + File.separator + fileNameWithOutExt + ".zip";
                }
            } else {
                createDestDirectoryIfNecessary(destinationPath);

                if (destinationPath.endsWith(File.separator)) {
                    String fileName = "";
                    if (fileToZip.isDirectory()) {
                        fileName = fileToZip.getName();
                    } else {
                        fileName = getNameWithoutExt(fileToZip);
                    }
                    destinationZipFilePath = destinationPath + fileName + ".zip";
                } else {
                    destinationZipFilePath = destinationPath;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return destinationZipFilePath;
    }

    /**
     * Removes only the last extension: "a.b.txt" gives "a.b", and a name with no dot is returned
     * unchanged.
     */
    private static String getNameWithoutExt(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf(".");
        return dot == -1 ? name : name.substring(0, dot);
    }

    /**
     * Creates the folder part of destinationPath: the whole path when it ends with the separator,
     * otherwise everything before the last separator.
     */
    private static void createDestDirectoryIfNecessary(String destinationPath) {
        try {
            File destDir = null;
            if (destinationPath.endsWith(File.separator)) {
                destDir = new File(destinationPath);
            } else {
                destDir = new File(destinationPath.substring(0, destinationPath.lastIndexOf(File.separator)));
            }
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the file as UTF-8 into lines without line terminators; on any error the lines read so
     * far are returned, which may be none.
     */
    public static List<String> getFileLineList(File file) {
        List<String> lineList = new ArrayList<String>();
        BufferedReader br = null;
        try {
            String string = "";
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
            while ((string = br.readLine()) != null) {
                lineList.add(string);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return lineList;
    }

    /**
     * Lists files in dir whose lowercased name ends with filterFile when isSuffix is true, or
     * whose name equals filterFile exactly otherwise. Only the name is lowercased, so suffix
     * matching ignores case only when filterFile is lowercase.
     */
    public static File[] getFiles(String dir, final String filterFile, final boolean isSuffix) {

        File fileDir = new File(dir);
        return fileDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (isSuffix) {
                    if (name.toLowerCase().endsWith(filterFile)) {
                        return true;
                    }
                    return false;
                } else {
                    if (name.equals(filterFile)) {
                        return true;
                    }
                    return false;
                }
            }
        });
    }


    /**
     * 生成文件
     */
    public static boolean saveFileFromString(String fileStr, File file) {
        if (file == null) {
            return false;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        try {
            byte[] bytes = fileStr.getBytes(ENCODING_FORMAT_UTF8);
            fos.write(bytes);
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 创建目录(不存在时)
     */
    public static String createFile(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            // 创建文件夹
            folder.mkdirs();
        }
        return path;
    }

}

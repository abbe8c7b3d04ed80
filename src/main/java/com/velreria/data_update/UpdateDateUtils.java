/*
 * Reads update package configuration and stages packages on disk. getConfigFileName finds an
 * mzupdateconfig*.xml in a folder, and getUpdateConfigBeanByStream turns such a file into an
 * UpdateConfigBean. unzipUpdatePackeg combines them: it extracts a package into a temp folder,
 * validates its config, and extracts the nested database package. It then renames the result to
 * mz_update_folder, where UpdateData.executUpdate reads it.
 */
package com.velreria.data_update;

import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UpdateDateUtils implements UpdateConstants {

    /**
     * @param tmpStream 配置文件流
     */
    public static UpdateConfigBean getUpdateConfigBeanByStream(InputStream tmpStream) throws ParserConfigurationException, SAXException, IOException {
        UpdateConfigBean updateConfigBean = null;
        DocumentBuilderFactory fct = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = fct.newDocumentBuilder();
        Document document = builder.parse(tmpStream);
        Element rootElement = document.getDocumentElement();
        NodeList versionNodeList = rootElement.getElementsByTagName("Version");
        int version = Integer.parseInt(versionNodeList.item(0).getFirstChild().getNodeValue());
        if (version != 3) {
            return updateConfigBean;
        }
        updateConfigBean = new UpdateConfigBean();
        Element updatePackageElement = (Element) rootElement.getElementsByTagName("UpdatePackageRelate").item(0);
        NodeList pkgNodeList = updatePackageElement.getElementsByTagName("FileKey");
        String pkgFileName = pkgNodeList.item(0).getFirstChild().getNodeValue();
        if (!TextUtils.isEmpty(pkgFileName)) {
            updateConfigBean.setUpdateFile(pkgFileName);
        }
        // Each ExcludeFileInfo's ExcludePath becomes a name that executUpdate skips when copying
        // package files into the working copy.
        NodeList ignoreNodeList = updatePackageElement.getElementsByTagName("ExcludeFileInfo");
        for (int i = 0; i < ignoreNodeList.getLength(); i++) {
            Element el = (Element) ignoreNodeList.item(i);
            String excludePath = el.getAttribute("ExcludePath");
            updateConfigBean.addIgnoreFiles(excludePath);
        }
        NodeList updateDbFileNodeList = updatePackageElement.getElementsByTagName("UpdateDbFileInfo");
        if (updateDbFileNodeList != null && updateDbFileNodeList.getLength() > 0) {
            Element el = (Element) updateDbFileNodeList.item(0);
            String dbFilePath = el.getAttribute("DbFilePath");
            // The database package path is both recorded and excluded, so the archive itself is
            // never copied into the target. Only its extracted contents in mz_update_db_folder are
            // used, and that folder is excluded unconditionally below.
            if (!TextUtils.isEmpty(dbFilePath)) {
                updateConfigBean.setDbUpdateFile(dbFilePath);
                updateConfigBean.addIgnoreFiles(dbFilePath);
            }
        }

        updateConfigBean.addIgnoreFiles("mz_update_db_folder");

        // DocumentFilePath names the map document that executUpdate rewrites into the working
        // copy's .mzmap file; without it the map step is skipped.
        NodeList documentNodeList = updatePackageElement.getElementsByTagName("UpdateDocumentInfo");
        if (documentNodeList != null && documentNodeList.getLength() > 0) {
            Element documentEl = (Element) documentNodeList.item(0);
            String documentFilePath = documentEl.getAttribute("DocumentFilePath");
            if (!TextUtils.isEmpty(documentFilePath)) {
                updateConfigBean.setDocumentFile(documentFilePath);
            }
        }
        return updateConfigBean;
    }

    /**
     * 从配置文件路径获取配置文件名称和版本号
     */
    public static Pair<String, Integer> getConfigFileName(String updateFolderPath) {
        File folder = new File(updateFolderPath);
        String[] fileNames = folder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.toLowerCase().startsWith("mzupdateconfig") && filename.toLowerCase().endsWith(".xml")) {
                    return true;
                }
                return false;
            }
        });
        if (fileNames == null || fileNames.length == 0) {
            return null;
        }
        GetLastVersionConfig getLastVersionConfig = new GetLastVersionConfig(fileNames).invoke();
        String fileName = getLastVersionConfig.getFileName();
        int version = getLastVersionConfig.getUpdateVersion();

        Pair<String, Integer> pair = new Pair<String, Integer>(updateFolderPath + "/" + fileName, version);
        return pair;
    }

    /**
     * Uses the same strict containment rule as UpdateData: canonical paths, a separator-terminated
     * base, and the folder itself not counted as inside.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * 解压缩升级更新包
     */
    public static int unzipUpdatePackeg(String updateFolderPath, String updateZipFilePath, boolean noZip) {
        String temFile = updateFolderPath + "/temp";// 将压缩文件解压缩到此目录,用于校验
        File zipFile = new File(updateZipFilePath);
        try {
            // The charset passed to upZipFileFromWindows depends on the extension: "pkg.ZIP" gives
            // "zip" and GB18030, and anything else gives UTF-8. A path with no dot yields the
            // whole path as its extension, so it also gets UTF-8.
            String extendName = updateZipFilePath.substring(updateZipFilePath.lastIndexOf(".") + 1);
            if (extendName.toLowerCase().equals("zip")) {
                FileUtils.upZipFileFromWindows(zipFile, temFile, "GB18030"); // 解压缩升级更新包
            } else {
                FileUtils.upZipFileFromWindows(zipFile, temFile, "UTF-8");//解压缩升级更新包
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -3;
        }

        Pair<String, Integer> configFileInfo = getConfigFileName(temFile);
        UpdateConfigBean updateConfigBean = null;
        if (configFileInfo == null) {
            return -3;
        }
        InputStream configStream = null;
        try {
            configStream = new FileInputStream(new File(configFileInfo.first));
            updateConfigBean = getUpdateConfigBeanByStream(configStream);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return -3;
        } catch (SAXException e) {
            e.printStackTrace();
            return -3;
        } catch (IOException e) {
            e.printStackTrace();
            return -3;
        } finally {
            if (configStream != null) {
                try {
                    configStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (updateConfigBean == null) {
            return -3;
        }

        // The nested database archive is extracted into temp/mz_update_db_folder and then deleted,
        // leaving only its contents for executUpdate to search for mzdbupdate*.xml.
        if (!TextUtils.isEmpty(updateConfigBean.getDbUpdateFile())) {// 解压更新包中的数据库更新包
            File dbFile = new File(temFile + "/" + updateConfigBean.getDbUpdateFile());
            String dbUpdateFolder = temFile + "/mz_update_db_folder";
            try {
                if (!isInsideFolder(new File(temFile), dbFile)) {
                    return -12;
                }
                String extendName = dbFile.getPath();
                extendName = extendName.substring(extendName.lastIndexOf(".") + 1);
                if (extendName.toLowerCase().equals("zip")) {
                    FileUtils.upZipFileFromWindows(dbFile, dbUpdateFolder, "GB18030"); // 解压缩升级更新包
                } else {
                    FileUtils.upZipFileFromWindows(dbFile, dbUpdateFolder, "UTF-8");//解压缩升级更新包
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -12;
            }
            dbFile.delete();
        }

        // Any package staged earlier is deleted before the rename, so the new one replaces it
        // rather than merging with it; a rename that returns false or throws gives -13.
        String file = updateFolderPath + "/mz_update_folder";
        FileUtils.delFile(file);//删除更新目录中已经存在的数据更新文件

        try {
            if (true == FileUtils.renameFile(temFile, file)) {
                return 0;
            } else {
                return -13;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -13;
        }

    }
}

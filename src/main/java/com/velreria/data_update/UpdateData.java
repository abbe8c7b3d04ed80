/*
 * Applies an on-device data update to a target directory. A package unpacked under appPath's
 * update folder is applied in stages: executUpdate zips a timestamped backup of the target, copies
 * the target into a working folder and lays the package files over it. It then points the map
 * document's file data sources at dataSourcePath, runs the package's SQLite script, and renames
 * the working folder over the target. The public entry points differ only in what runs before and
 * after executUpdate: updateData first checks for a parsable config, importConfig first unpacks a
 * package file through UpdateDateUtils.unzipUpdatePackeg, and importConfig and executeUpdateData
 * can delete the update folder afterwards. Results are integer codes: 0 for success, 2 when the
 * target is already at or above the package version, 1 from updateData when it finds no config,
 * and negative values for failures at each stage.
 */
package com.velreria.data_update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.velreria.R;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.utils.MZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UpdateData implements UpdateConstants {

    /**
     * Returns 1 when no mzupdateconfig*.xml sits directly in the update folder and -2 when that
     * config fails to parse or is not version 3; otherwise it returns the executUpdate code. This
     * check looks at the update folder itself, while executUpdate reads its config from the
     * mz_update_folder subfolder, so both places need a config for the update to run.
     */
    public int updateData(String appPath, String tarDir, String dataSourcePath, UpdateDataCallback callBack) {
        String updateFolderPath = appPath + "/数据更新";
        // 解析配置文件
        Pair<String, Integer> configPathVersion = UpdateDateUtils.getConfigFileName(updateFolderPath);
        if (configPathVersion == null) {
            return 1;
        }
        String configFolderName = configPathVersion.first;
        if (parseUpdateConfigFile(configFolderName) == null) {
            return -2;
        }

        return executUpdate(updateFolderPath, tarDir, dataSourcePath, callBack);
    }

    /**
     * Runs updateData as the doingOperate body of an MzCommonTask labelled with
     * R.string.update_data. doingOperate returns the integer code, and resultOperate does not look
     * at it, so on success the caller learns the outcome through callBack.onFinish.
     */
    public void updateDataTask(Context context, final String appPath, final String tarDir, final String dataSourcePath, final UpdateDataCallback callBack) {
        MzCommonTask task = new MzCommonTask(context, R.string.update_data, false, new CommonTaskListener() {

            @Override
            public Object doingOperate() {
                return updateData(appPath, tarDir, dataSourcePath, callBack);
            }

            @Override
            public boolean resultOperate(Context context, Object data) {
                return false;
            }

            @Override
            public void resultCancel(Context context) {

            }
        });
        task.execute();
    }

    /**
     * Returns -3 when filePath is not an existing regular file, and the nonzero code from
     * unzipUpdatePackeg when unpacking into the update folder fails; otherwise it returns the
     * executUpdate code. The whole update folder, including the unpacked package, is deleted after
     * executUpdate whatever its result.
     */
    public int importConfig(String filePath, String appPath, String tarDir, String dataSourcePath, UpdateDataCallback callBack) {
        File zipFile = new File(filePath);
        if (!zipFile.isFile()) { // 如果文件不存在
            return -3;
        }
        String updateFolderPath = appPath + "/数据更新";
        int up = UpdateDateUtils.unzipUpdatePackeg(updateFolderPath, filePath, false);
        if (up != 0) { // 如果解压失败,则返回错误码,终止流程
            return up;
        }
        int result = executUpdate(updateFolderPath, tarDir, dataSourcePath, callBack);
        FileUtils.delFile(updateFolderPath);
        return result;
    }


    /**
     * 执行数据更新
     *
     * @param appPath        应用目录
     * @param delZip         执行后是否删除数据更新目录
     */
    public int executeUpdateData(String appPath, String tarDir, String dataSourcePath, UpdateDataCallback callBack, boolean delZip) {
        String updateFolderPath = appPath + "/数据更新";

        int result = executUpdate(updateFolderPath, tarDir, dataSourcePath, callBack);

        if (delZip) {
            FileUtils.delFile(updateFolderPath);
        }

        return result;
    }

    /**
     * @param updateRoot     升级包根目录
     * @param targetPath     需要升级的目录
     * @param dataSourcePath 数据源路径
     */
    private int executUpdate(String updateRoot, String targetPath, String dataSourcePath, UpdateDataCallback callBack) {
        String tempRoot = updateRoot + "/tempDataPath";
        String updateFolderPath = updateRoot + "/mz_update_folder";

        long currentTimeMillis = System.currentTimeMillis();// 当前毫秒数
        Date date = new Date(currentTimeMillis);
        // The formatter names the backup: for a target ".../maps" the backup is
        // "maps-<yyyy_MM_dd_HH_mm_ss>.bak" in the backup folder, so each run in a different second
        // gets its own file name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

        // 1. 备份目标文件夹,再将其拷入临时文件夹:tempDataPath
        //备份保存在与数据更新文件夹同级的目录。
        try {
            File file = new File(updateRoot);
            String parentRoot = file.getParent();
            String backupFolderPath = parentRoot + "/数据更新备份";

            File backupFile = new File(backupFolderPath);
            if (!backupFile.exists() || !backupFile.isDirectory()) {
                backupFile.mkdirs();
            }

            File zipFile = new File(targetPath);
            FileUtils.zipFile(targetPath, backupFolderPath + "/" + zipFile.getName() + "-" + sdf.format(date) + ".bak", true, "");
            // The working copy starts as a full copy of the target, so files the package does not
            // ship still exist after the final rename replaces the target with it.
            FileUtils.copyDir(targetPath, tempRoot, null);
        } catch (IOException e) {
            e.printStackTrace();
            FileUtils.delFile(tempRoot);
            return -8;
        }
        // 2. 解析升级包的配置文件,检查版本号.如果版本号大于当前版本,则执行下面的操作
        // 获取升级包整合和数据库升级文件的根目录
        int updateResult = 0;
        Pair<String, Integer> configPathVersion = UpdateDateUtils.getConfigFileName(updateFolderPath);
        if (configPathVersion == null) {
            FileUtils.delFile(tempRoot);
            return -3;
        }
        // 判断版本是否匹配
        String configFileName = configPathVersion.first;
        int updateVersion = configPathVersion.second;

        File tempConfig = null;
        // The target's own config, now in the working copy, gives the installed version. For
        // example, installed 5 with package 5 returns 2, while package 6 continues. A target
        // without any config is treated as older than any package.
        Pair<String, Integer> tempConfigPathVersion = UpdateDateUtils.getConfigFileName(tempRoot);
        if (tempConfigPathVersion != null) {
            String tmpFolderName = tempConfigPathVersion.first;
            tempConfig = new File(tmpFolderName);
            int tempConfigVersion = tempConfigPathVersion.second;
            if (tempConfigVersion >= updateVersion) {
                FileUtils.delFile(tempRoot);
                return 2;
            }
        }

        UpdateConfigBean updateConfigBean = parseUpdateConfigFile(configFileName);
        if (updateConfigBean == null) {
            FileUtils.delFile(tempRoot);
            return -2;
        }
        // 4. 升级文件拷入临时文件夹
        try {
            // ignoreFiles holds the ExcludeFileInfo paths plus the database package name and
            // mz_update_db_folder, so the database script material is not copied into the working
            // copy.
            FileUtils.copyDir(updateFolderPath, tempRoot, updateConfigBean == null ? null : updateConfigBean.ignoreFiles);
        } catch (IOException e) {
            e.printStackTrace();
            FileUtils.delFile(tempRoot);
            return -9;
        }
        // 5. 解析地图配置文件,更新数据源
        File systemConfigFile = new File(tempRoot);
        // The .mzmap file now in the working copy, either the target's or one copied from the
        // package, decides the output name. File.list gives no defined order, so with several
        // matches any one may be picked; with none, the document step is skipped.
        String[] mapFiles = systemConfigFile.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.toLowerCase().endsWith(".mzmap")) {
                    return true;
                }
                return false;
            }
        });

        if (mapFiles.length > 0) {
            String mapFileName = mapFiles[0];
            if (!TextUtils.isEmpty(updateConfigBean.getDocumentFile())) {
                File mapFile = new File(tempRoot + "/" + updateConfigBean.getDocumentFile());
                File newMapFile = new File(tempRoot + "/" + mapFileName);
                try {
                    // The document path comes from the package config, so it is canonicalised and
                    // must resolve strictly inside the working copy; a path such as "../x.mzmap"
                    // gives -10.
                    if (!isInsideFolder(new File(tempRoot), mapFile)) {
                        FileUtils.delFile(tempRoot);
                        return -10;
                    }
                    DocumentBuilderFactory fct = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = fct.newDocumentBuilder();
                    Document document = builder.parse(mapFile);
                    Element rootElement = document.getDocumentElement();
                    NodeList mapLayers = rootElement.getElementsByTagName("Layer");
                    for (int i = 0; i < mapLayers.getLength(); i++) {// 遍历图层
                        Element layer = (Element) mapLayers.item(i);
                        NodeList dataSources = layer.getElementsByTagName("DataSource");// 获取图层下面的数据源
                        for (int j = 0; j < dataSources.getLength(); j++) {// 遍历数据源
                            Element dataSource = (Element) dataSources.item(j);
                            NodeList parameters = dataSource.getElementsByTagName("Parameter");
                            for (int k = 0; k < parameters.getLength(); k++) {
                                Element parameter = (Element) parameters.item(k);
                                // Only Parameter elements whose name attribute equals "file",
                                // ignoring case, are rewritten, and the break stops at the first
                                // such Parameter in each DataSource. A parameter with no child
                                // gets a new text node; otherwise its first child's value is
                                // replaced.
                                String parameterName = parameter.getAttribute("name").toLowerCase();
                                if ("file".equals(parameterName)) {// 修改数据库的路径
                                    Node node = parameter.getFirstChild();
                                    if (node == null) {
                                        parameter.appendChild(document.createTextNode(dataSourcePath));
                                    } else {
                                        node.setNodeValue(dataSourcePath);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    DOMSource domSource = new DOMSource(document);

                    FileOutputStream out = new FileOutputStream(newMapFile);
                    try {
                        PrintWriter pw = new PrintWriter(out);
                        StreamResult xml = new StreamResult(pw);
                        TransformerFactory factory = TransformerFactory.newInstance();
                        Transformer transformer = factory.newTransformer();
                        // The output is indented UTF-8 and is written over the chosen .mzmap file
                        // name.
                        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                        transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
                        transformer.transform(domSource, xml);
                    } finally {
                        out.close();
                    }

                    // When the document is a different file from that .mzmap, it is removed so
                    // only the rewritten map remains; with equal names it has just been
                    // overwritten in place.
                    if (!updateConfigBean.getDocumentFile().equals(mapFileName)) {
                        mapFile.delete();
                    }
                } catch (SAXException e) {
                    e.printStackTrace();
                    FileUtils.delFile(tempRoot);
                    return -10;
                } catch (IOException e) {
                    e.printStackTrace();
                    FileUtils.delFile(tempRoot);
                    return -10;
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                    FileUtils.delFile(tempRoot);
                    return -10;
                } catch (TransformerConfigurationException e) {
                    e.printStackTrace();
                    FileUtils.delFile(tempRoot);
                    return -10;
                } catch (TransformerException e) {
                    e.printStackTrace();
                    String eMessage = e.getMessage();
                    System.out.print(eMessage);
                    FileUtils.delFile(tempRoot);
                    return -10;
                }
            }
        }
        // 6. 执行数据库升级文件
        // 其中只取第0个升级文件
        if (!TextUtils.isEmpty(updateConfigBean.getDbUpdateFile())) {
            // unzipUpdatePackeg extracts the database package into this folder. Because the folder
            // is in ignoreFiles, the script files are read from the package folder and never from
            // the working copy.
            String dbUpdateFolder = updateFolderPath + "/mz_update_db_folder";
            // 查询升级文件夹中所有的升级文件
            File fileUpdateFolder = new File(dbUpdateFolder);
            // The filter matches names such as "MzDbUpdate_1.XML" whatever their case; if the
            // folder is missing or holds no match, the result is -4.
            File[] files = fileUpdateFolder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.toLowerCase().startsWith("mzdbupdate") && filename.toLowerCase().endsWith(".xml")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });// 获取符号规范的所有升级文件
            if (files == null || files.length < 1) {
                updateResult = -4;
                FileUtils.delFile(tempRoot);
                return updateResult;
            }
            // listFiles returns no defined order, so with several matching files the one that runs
            // depends on the file system.
            File latestUpateFile = files[0];// 只执行第一个升级文件
            DbUpdateConfigBean updateBean = null;
            try {
                DocumentBuilderFactory fct = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = fct.newDocumentBuilder();
                Document document = builder.parse(latestUpateFile);
                Element rootElement = document.getDocumentElement();
                // The script must declare Version 3. Any other version leaves updateBean null and
                // ends in -4, as do the parse and I/O errors caught below.
                int version = Integer.parseInt(rootElement.getElementsByTagName("Version").item(0).getFirstChild().getNodeValue());
                if (version == 3) {
                    updateBean = new DbUpdateConfigBean();
                    NodeList targetDbInfo = rootElement.getElementsByTagName("TargetDbInfo");
                    // Only the first TargetDbInfo element is read; its TargetDB path, DbType and
                    // IsUseTransaction flag come from attributes, and its Sql and Cmd children
                    // fill the bean.
                    if (targetDbInfo == null || 1 <= targetDbInfo.getLength()) {
                        Element el = (Element) targetDbInfo.item(0);
                        updateBean.setTargetDb(el.getAttribute("TargetDB"));
                        updateBean.setDbType(Integer.parseInt(el.getAttribute("DbType")));
                        updateBean.setUseTransaction(Integer.parseInt(el.getAttribute("IsUseTransaction")));
                        NodeList sqlNodes = el.getElementsByTagName("Sql");
                        for (int i = 0; i < sqlNodes.getLength(); i++) {
                            Element sqlEl = (Element) sqlNodes.item(i);
                            String sql = sqlEl.getAttribute("SqlString");
                            // A %SRCBIN% placeholder in a statement becomes the script folder
                            // path, so SQL can refer to files shipped with the script.
                            if (sql.indexOf("%SRCBIN%") != -1) {
                                sql = sql.replace("%SRCBIN%", dbUpdateFolder);
                            }
                            updateBean.addSql(sql);
                        }

                        NodeList cmds = el.getElementsByTagName("Cmd");
                        for (int i = 0; i < cmds.getLength(); i++) {
                            Element cmdEl = (Element) cmds.item(i);
                            String cmdSrc = cmdEl.getAttribute("CmdSrc");
                            // CmdSrc names a database file to attach later and must resolve
                            // strictly inside the script folder, otherwise the result is -4. It is
                            // stored under CmdString, which the command loop below reads as the
                            // key.
                            if (!isInsideFolder(new File(dbUpdateFolder), new File(dbUpdateFolder + "/" + cmdSrc))) {
                                updateResult = -4;
                                FileUtils.delFile(tempRoot);
                                return updateResult;
                            }
                            updateBean.addCmd(cmdEl.getAttribute("CmdString"), cmdSrc);
                        }
                    }
                }
            } catch (SAXException e) {
                e.printStackTrace();
                updateResult = -4;
                FileUtils.delFile(tempRoot);
                return updateResult;
            } catch (IOException e) {
                e.printStackTrace();
                updateResult = -4;
                FileUtils.delFile(tempRoot);
                return updateResult;
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                updateResult = -4;
                FileUtils.delFile(tempRoot);
                return updateResult;
            }
            if (updateBean == null) {
                updateResult = -4;
                FileUtils.delFile(tempRoot);
                return updateResult;
            }
            SQLiteDatabase db = null;
            // Only DbType 5 continues to the SQLiteDatabase path; any other value gives -6.
            if (updateBean.getDbType() != 5) {
                updateResult = -6;
                FileUtils.delFile(tempRoot);
                return updateResult;
            }
            // For example, TargetDB "%DSTBIN%/db/data.db" becomes
            // "<updateRoot>/tempDataPath/db/data.db", so the script edits the working copy's
            // database, which reaches the target with the final rename. "%DATA_SOURCE%" instead
            // resolves to dataSourcePath directly. openOrCreateDatabase creates the file if it is
            // absent.
            String targetFileName = updateBean.targetDb.replace("%DSTBIN%", tempRoot).replace("%DATA_SOURCE%", dataSourcePath);
            db = SQLiteDatabase.openOrCreateDatabase(targetFileName, null);
            if (!db.isOpen()) {
                updateResult = -5;
                FileUtils.delFile(tempRoot);
                return updateResult;
            }
            try {
                // Each key is a ";"-separated list of command names run against the attached file.
                // For example, "UpdateDict;UpdateCheck" with value "dict.db" attaches
                // dbUpdateFolder/dict.db and, inside one transaction, replaces every row of
                // FL_SYS_BACKUPDICTS and FS_DATACHECK_ITEM with the attached copies, then
                // detaches. Unknown names add no statements, leaving an empty transaction.
                java.util.Iterator<String> sqlKeys = updateBean.getCmdMap().keySet().iterator();
                while (sqlKeys.hasNext()) {
                    String nextKey = sqlKeys.next();
                    String[] sqlCmds = nextKey.split(";");
                    String valueString = updateBean.getCmdMap().get(nextKey);
                    String attachDbFile = dbUpdateFolder + "/" + valueString;
                    List<String> sqlList = new ArrayList<String>();
                    sqlList.add("ATTACH DATABASE '" + attachDbFile + "' as ANDROIDUPDATEATTACHDB");
                    sqlList.add("BEGIN TRANSACTION");
                    for (String keySql : sqlCmds) {
                        switch (keySql) {
                            case "UpdateDict":
                                sqlList.add("DELETE FROM FL_SYS_BACKUPDICTS;");
                                sqlList.add("insert into FL_SYS_BACKUPDICTS" + " SELECT * FROM ANDROIDUPDATEATTACHDB.FL_SYS_BACKUPDICTS;");
                                break;
                            case "UpdateCheck":
                                sqlList.add("DELETE FROM FS_DATACHECK_ITEM;");
                                sqlList.add("insert into FS_DATACHECK_ITEM" + " SELECT * FROM ANDROIDUPDATEATTACHDB.FS_DATACHECK_ITEM;");
                                break;
                            default:
                                break;
                        }
                    }
                    sqlList.add("COMMIT");
                    sqlList.add("DETACH DATABASE ANDROIDUPDATEATTACHDB;");
                    for (String sql : sqlList) {
                        db.execSQL(sql);
                    }
                }
                // The Sql statements run in getSqlList order, inside one transaction only when
                // IsUseTransaction is nonzero; otherwise SQLite autocommits each one. Each
                // statement is logged through MZLog before it executes.
                if (updateBean.useTransaction != 0) {
                    db.execSQL("BEGIN TRANSACTION");
                }
                Iterator<String> iterator = updateBean.getSqlList().iterator();
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    MZLog.MZStabilityLog(next);
                    db.execSQL(next);
                }
                if (updateBean.useTransaction != 0) {
                    db.execSQL("COMMIT");
                }

                // VACUUM runs after COMMIT because SQLite rejects VACUUM inside an open
                // transaction.
                db.execSQL("VACUUM");// 整理数据库的碎片
            } finally {
                db.releaseReference();
                db.close();
            }
        }
        // 7. 删除临时备份的配置文件
        if (tempConfig != null && tempConfig.isFile() && tempConfig.exists()) {
            tempConfig.delete();// 删除原来的配置文件
        }

        // The rename replaces the target with the working copy. onFinish receives the package
        // folder, the target, the package version and the result 0; if the rename throws, the code
        // becomes -8 and onFinish is not called.
        if (updateResult == 0) {
            try {
                FileUtils.renameFile(tempRoot, targetPath);// 替换原有目录里面的文件
                if (callBack != null) {
                    callBack.onFinish(updateFolderPath, targetPath, updateVersion, updateResult);
                }
            } catch (IOException e) {
                e.printStackTrace();
                updateResult = -8;
            }
        } else {
            FileUtils.delFile(tempRoot);
        }
        return updateResult;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Appending the separator
     * stops a sibling such as "/a/tempX" from matching the base "/a/temp", and the folder itself
     * does not count as inside.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Returns null for an unreadable file, malformed XML, a Version other than 3, or any runtime
     * exception from missing elements, so callers need only a null check. The stream is closed by
     * try-with-resources in every case.
     */
    private UpdateConfigBean parseUpdateConfigFile(String pathName) {
        try (FileInputStream in = new FileInputStream(new File(pathName))) {
            return UpdateDateUtils.getUpdateConfigBeanByStream(in);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return null;
        } catch (SAXException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}

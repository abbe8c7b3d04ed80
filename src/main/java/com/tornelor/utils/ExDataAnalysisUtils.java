/*
 * Turns a received data package into a local database and builds an upload package from a local
 * database. analysisData unzips the package, opens one timestamped .zdb through an
 * ExWorkspacePool, and creates and imports one table per file in the data folder. It then moves
 * the configuration files next to that .zdb and returns the .mzmap path, the .zdb path, or "".
 * dataSubmit builds an incremental database and writes the changed tables as chunked JSON plus
 * copied attachments, then zips everything into the submit folder. Both entry points clear the
 * shared static errorLog first and fill it before returning "" on failure.
 */
package com.tornelor.utils;

import android.database.Cursor;
import android.text.TextUtils;

import com.lorvetec.api.replica.mzReplicaConnection;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.data.provider.SQLiteDataProvider;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tornelor.ExDataPackage;
import com.tornelor.ExField;
import com.tornelor.ExTable;
import com.tornelor.ExWorkspacePool;
import com.tornelor.ExWorkspaceRestore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 包含数据解析与提交中使用的工具函数
 *
 */
public class ExDataAnalysisUtils {

    /**
     * Static and shared by every call, so it holds only the message of the most recent failure.
     * Callers should read it right after a "" result, before another call clears it.
     */
    public static String errorLog = "";

    public static String analysisData(String datapackage) {
        errorLog = "";
        // 设置解析路径
        String zdbName, zdbPath, tempPath, dataZipPath, configDataZipPath;
        File zipFileObj = new File(datapackage);

        // The target name is the package base name plus a yyMMddHHmmss stamp, so repeated imports
        // of "survey.zip" land in distinct folders such as survey<stamp>/survey<stamp>.zdb. The
        // package file name must contain a dot: with lastIndexOf returning -1, substring throws.
        zdbName = zipFileObj.getName().substring(0, (zipFileObj.getName().lastIndexOf(".")))
                + new SimpleDateFormat("yyMMddHHmmss").format(new Date(System.currentTimeMillis()));
        // Work folder unZip sits beside the package. The outer zip must be expanded first because
        // data.zip and configFile.zip are read from inside it.
        tempPath = zipFileObj.getParent() + "/unZip/";
        dataZipPath = tempPath + "/data.zip";
        configDataZipPath = tempPath + "/configFile.zip";

        try {
            DataServiceUtils.upZipFile(new File(datapackage), tempPath, true);

            DataServiceUtils.upZipFile(new File(dataZipPath),
                    tempPath + "/data", true);

            DataServiceUtils.upZipFile(new File(configDataZipPath),
                    tempPath + "/configFile", true);

        } catch (Exception e) {
            // Any extraction failure removes the whole work folder, so no partial data is left for
            // the next run.
            DataServiceUtils.deleteFile(new File(tempPath));
            errorLog = "解压文件失败: " + e.toString();
            return "";
        }

        // 创建datapackage，开始处理json文件
        ExDataPackage edp = new ExDataPackage(tempPath + "/data");
        // 创建ExWorkspace时必须在一个ExWorkspacePool中创建
        ExWorkspacePool pool = new ExWorkspacePool();
        // 找到目录下的json文件 从文件名上读取表名
        File data = new File(tempPath + "/data");
        // Each entry in the extracted data folder is handed to GetTable by its file name and
        // becomes one table.
        String[] filesNames = data.list();
        if (filesNames.length > 0) {
            for (int i = 0; i < filesNames.length; i++) {
                ExTable table = edp.GetTable(filesNames[i]);

                ExWorkspaceRestore workspace;

                // The pool is keyed by the full .zdb path, which does not change inside the loop.
                // The first file therefore opens and registers the workspace, and every later file
                // reuses it, so all tables go into one database.
                if (pool.Contain(MapzoneConfig.getInstance().getMZDataPath() + zdbName + "/" + zdbName + ".zdb")) {
                    workspace = pool
                            .GetExWorkspace(MapzoneConfig.getInstance().getMZDataPath() + zdbName + "/"
                                    + zdbName + ".zdb");
                } else {
                    workspace = new ExWorkspaceRestore(MapzoneConfig.getInstance().getMZDataPath() + zdbName + "/" + zdbName + ".zdb");
                    workspace.Open();
                    pool.Put(MapzoneConfig.getInstance().getMZDataPath() + zdbName + "/" + zdbName + ".zdb", workspace);

                }

                try {
                    // A table that cannot be created stops the whole import. The work folder is
                    // deleted and the error is recorded with the CREATETABLEERROE prefix.
                    workspace.CreateTable(table);
                } catch (Exception e) {
                    // 删除解压版数据
                    DataServiceUtils.deleteFile(new File(tempPath));

                    errorLog = ExDataServiceDefine.CREATETABLEERROE + ":" + e.toString();
                    return "";
                }

                // Import runs only after CreateTable succeeds for the same table, so the rows have
                // a schema to go into.
                workspace.ImportData(table);
            }

        }

        // Spatial indexes and the increment mechanism are built once, after every table is
        // imported and while the pooled workspaces are still open. They are then closed and
        // removed from the pool.
        pool.CreateSpaitalIndexAndIncrecementMechanism();

        pool.CloseAndClear();

        // 存储数据的zdb路径
        zdbPath = MapzoneConfig.getInstance().getMZDataPath() + zdbName + "/"
                + zdbName + ".zdb";
        // 解析并存储data包之后进行配置文件的解析
        File zdbFileObj = new File(zdbPath);
        File file = new File(tempPath + "/configFile");

        //从配置文件中解析出mzmap并更新mzmap内部的zdb文件名
        boolean bol = unZipConfigFile(file, zdbFileObj);
        //删除解压版数据
        DataServiceUtils.deleteFile(new File(tempPath));
        // The work folder is already gone here. On success the .mzmap renamed by unZipConfigFile
        // (e.g. survey<stamp>.mzmap beside survey<stamp>.zdb) is preferred, and the .zdb path is
        // returned when no map was shipped.
        if (bol) {
            File fileObj = new File(zdbFileObj.getParent() + "/"
                    + zdbName + ".mzmap");
            if (fileObj.exists()) {
                return fileObj.getAbsolutePath();
            } else {
                return zdbFileObj.getAbsolutePath();
            }
        }
        return "";
    }

    /**
     * 生成数据提交包
     *
     * @param zdbFilePath 数据库文件路径
     * @return 提交包路径，失败时返回空字符串
     */
    public static String dataSubmit(String zdbFilePath) {
        // Output goes to a "数据提交" folder under the root path, which is created on first use.
        errorLog = "";

        String submitPath, adjunctPath;
        File submitFileObj = null;
        Map<String, String> zoneCodeMap = new HashMap<>();
        submitPath = MapzoneConfig.getInstance().getMZRootPath() + "/数据提交";// 数据提交文件夹
        submitFileObj = new File(submitPath);
        if (!submitFileObj.exists()) {
            submitFileObj.mkdirs();
        }

        // The temporary folder is emptied at the start of every run, so files from an earlier run
        // cannot end up in the new package.
        File temporaryFolderObj = new File(submitFileObj + "/临时");// 临时目录文件夹
        if (temporaryFolderObj.exists()) {
            DataServiceUtils.deleteFile(temporaryFolderObj);
        }

        temporaryFolderObj.mkdirs();

        // 产生增量数据的文件路径
        String strTime = new SimpleDateFormat("yyMMddHHmmss")
                .format(new Date(System.currentTimeMillis()));
        // The incremental database is named "adu" plus the same stamp that later names the
        // package. The helper is created now but opened only after Generate has written that file.
        String zdbFilePathTemp = temporaryFolderObj.getAbsolutePath() + "/adu"
                + strTime + ".zdb";
        ExSqliteDatabaseHelper zdbHelper = new ExSqliteDatabaseHelper(
                zdbFilePathTemp, false);
        // 产生增量数据库
        File zdbFilObj = new File(zdbFilePath);
        if (!zdbFilObj.exists()) {
            // 删除创建的临时目录
            DataServiceUtils.deleteFile(temporaryFolderObj);

            errorLog = ExDataServiceDefine.ZDBNOT;
            return "";
        }

        // The list of tables to diff comes from DataManager's current ZDB provider through
        // GetDiffTableNames, not from the path passed in.
        String[] createDiff = CreateDiff(zdbFilePath);

        mzReplicaConnection odIn = IncrementPackageManager.CreateDBConnection(
                zdbFilePath, null);

        if (odIn == null) {
            // 删除创建的临时目录
            DataServiceUtils.deleteFile(temporaryFolderObj);

            errorLog = ExDataServiceDefine.CREATEDBERROR;
            return "";
        }

        // 删除_Merge_Success表中的数据
        IncrementPackageManager.DeleteMSuccessRecs(odIn, null);

        // 生成增量数据库
        boolean isOk = IncrementPackageManager.Generate(odIn, createDiff,
                zdbFilePathTemp, null);
        if (!isOk) {
            // 删除创建的临时目录
            DataServiceUtils.deleteFile(temporaryFolderObj);

            errorLog = ExDataServiceDefine.GENERATEERROR;
            return "";
        }

        // 读取增量数据库中的_A,_U,_D数据表
        zdbHelper.openDB();
        // Collects base names of tables that have _A, _U or _D companions in the incremental
        // database.
        List<String> increTableNames = GetIncreTableNames(zdbHelper);

        // 添加附件
        CreateIncrementAdjunct(zdbHelper,
                new File(zdbFilePath).getParentFile().getName(),
                temporaryFolderObj, zdbFilePath);

        // 对文件夹进行压缩形成完整的增量数据包
        if (new File(temporaryFolderObj.getAbsolutePath() + "/附件/").exists()) {
            // adjunct.zip is produced only when CreateIncrementAdjunct copied at least one file
            // into 附件.
            adjunctPath = temporaryFolderObj.getAbsolutePath()
                    + "/adjunct.zip";
            DataServiceUtils.Zip(temporaryFolderObj.getAbsolutePath() + "/附件/",
                    adjunctPath);
        } else {
            adjunctPath = "";
        }

        // The package is abandoned only when there are neither changed tables nor attachments;
        // either one alone is enough to continue.
        if ((increTableNames.size() <= 0) && (TextUtils.isEmpty(adjunctPath))) {// 没有增量数据，放弃处理未增量包索引
            // 删除创建的临时目录
            DataServiceUtils.deleteFile(temporaryFolderObj);

            errorLog = ExDataServiceDefine.GENERATEINDEXERROR;
            return "";
        }

        // 创建临时生成的表路径
        String tempJsonPath = temporaryFolderObj.getAbsolutePath() + "/json/";
        File jsonFile = new File(tempJsonPath);
        if (jsonFile.exists()) {
            DataServiceUtils.deleteFile(jsonFile);
        }
        DataServiceUtils.CreateDir(tempJsonPath);

        // Maps table name to zone code; an empty map simply leaves every table without a code.
        getZoneCode(zoneCodeMap);

        // 创建datapackage对象
        ExDataPackage edp = new ExDataPackage(tempJsonPath);
        // Each changed table is written in chunks of up to 60 rows per read. A table missing from
        // the zone map gets "", which CreateJsonTables treats as "no code".
        for (String tabName : increTableNames) {
            String zoneCode = zoneCodeMap.containsKey(tabName) ? zoneCodeMap.get(tabName) : "";
            CreateJsonTables(edp, zdbHelper, tabName,
                    60, zoneCode);
        }

        String jsonZipName = temporaryFolderObj.getAbsolutePath() + "/data.zip";
        DataServiceUtils.Zip(tempJsonPath, jsonZipName);

        // 对已生成的文件进行打包
        List<String> listPathName = new ArrayList<>();
        // Entry names inside the temporary folder passed to the final Zip. Both names are listed
        // even when no adjunct.zip was made.
        listPathName.add("adjunct.zip");
        listPathName.add("data.zip");
        // 整体压缩
        File zdbFile = new File(zdbFilePath);
        // For "survey.zdb" the package becomes survey_<stamp>.zip in the submit folder.
        String fileName = zdbFile.getName().substring(0,
                (zdbFile.getName().lastIndexOf("."))) + "_" + strTime;

        // 进行压缩
        DataServiceUtils.Zip(temporaryFolderObj.getAbsolutePath(),
                submitFileObj.getAbsolutePath() + "/" + fileName + ".zip",
                listPathName);

        // The temporary folder is removed once the package exists, and only the package path is
        // returned.
        DataServiceUtils.deleteFile(temporaryFolderObj);

        return submitFileObj.getAbsolutePath() + "/" + fileName + ".zip";

    }

    /**
     * Returns true unless an exception occurs. For example, listFiles yields null for a missing
     * folder, and the loop then throws; that case sets errorLog and returns false.
     */
    private static boolean unZipConfigFile(File unZipFolderPath,
                                           File zdbFile) {
        try {
            String zdbFileName = zdbFile.getName();
            // configfile临时文件和表单文件
            File configFile = null, formFile = null;

            // Entries are sorted three ways. A file ending in .mzmap (any case) gets its input
            // path updated and is remembered; a folder named 表单 is remembered; everything else is
            // moved next to the .zdb. With several .mzmap files only the last one seen is renamed
            // later, and the rest are removed with the work folder.
            for (File unZipfiles : unZipFolderPath.listFiles()) {
                if (unZipfiles.isFile()
                        && unZipfiles.getName().toUpperCase().endsWith(".MZMAP")) {

                    // 若为数据库文件的配置文件，则更新内部的输入文件路径
                    TransmissionFileUtils.upDatamzmap(
                            unZipfiles.getAbsolutePath(), zdbFileName);

                    configFile = unZipfiles;
                } else if (unZipfiles.isDirectory()
                        && unZipfiles.getName().equals("表单")) {
                    formFile = unZipfiles;
                } else {
                    unZipfiles.renameTo(new File(zdbFile.getParent() + "/"
                            + unZipfiles.getName()));
                }

            }
            // 添加第三方表单
            String destForm = zdbFile.getParent() + "/表单";
            File destFormObj = new File(destForm);
            // The 表单 folder next to the database is created even when the package carries no
            // forms.
            if (!destFormObj.exists()) {
                destFormObj.mkdirs();
            }
            if (formFile != null) {
                for (File file : formFile.listFiles()) {
                    file.renameTo(new File(destFormObj.getAbsolutePath() + "/"
                            + file.getName()));
                }
            }

            // 将配置文件重命名为与数据库文件同名
            if (configFile != null) {
                // Renaming the map to the database base name is what lets analysisData find
                // survey<stamp>.mzmap.
                String fileName = zdbFileName.substring(0,
                        (zdbFileName.lastIndexOf(".")));
                configFile.renameTo(new File(zdbFile.getParent() + "/"
                        + fileName + ".mzmap"));
            }

            return true;
        } catch (Exception e) {
            errorLog = "释放配置文件失败:" + e.toString();
            e.printStackTrace();
            return false;
        }

    }

    private static String[] CreateDiff(String zdbpath) {

        IDataProvider odIn = null;
        // The zdbpath argument is not read; the provider comes from DataManager.
        odIn = DataManager.getInstance().getZDBDataProvider();
        return GetDiffTableNames(odIn);
    }

    /**
     * 获取调查分区代码列表
     *
     * @param map 表名与分区代码的对应表
     */
    public static void getZoneCode(Map<String, String> map) {
        // Fills the map with Name to ZoneCode from every row of SYS_ZoneCode. It returns silently
        // when there is no provider, the provider is not SQLite-based, or the table is missing; a
        // repeated Name keeps the last row's code.
        String strTab = "SYS_ZoneCode";
        IDataProvider zdb = DataManager.getInstance().getZDBDataProvider();
        if (zdb == null) return;

        if (zdb instanceof SQLiteDataProvider) {

            SQLiteDataProvider sqlDp = (SQLiteDataProvider) zdb;

            if (sqlDp == null) return;

            if (!sqlDp.isHaveTable(strTab)) {
                return;
            }

            RecordSet zoneCodeRs = sqlDp.rawQuery("select * from '"
                    + strTab + "'");
            if (zoneCodeRs != null && zoneCodeRs.size() > 0) {
                for (DataRow zoneCodeDr : zoneCodeRs.getDataRows()) {
                    String name = zoneCodeDr.getValue("Name");
                    String code = zoneCodeDr.getValue("ZoneCode");
                    map.put(name, code);
                }
            }

        }
    }

    public static String[] GetDiffTableNames(IDataProvider zdb) {
        if (zdb == null)
            return new String[0];
        // Lists the table names stored in the system geometry table. A null or empty result yields
        // an empty array, so Generate receives no tables to diff.
        RecordSet geomTbsSet = zdb
                .rawQuery("select "
                        + ExDataServiceDefine.SysGeomTb_TableName
                        + " from "
                        + ExDataServiceDefine.SysGeomTbName);
        if (geomTbsSet == null)
            return (new String[0]);
        if (geomTbsSet.size() <= 0)
            return (new String[0]);
        List<String> diffTableNames = new ArrayList<>();
        for (DataRow geomTbDr : geomTbsSet.getDataRows())
            diffTableNames.add(geomTbDr
                    .getValue(ExDataServiceDefine.SysGeomTb_TableName));
        String[] createDiff = new String[diffTableNames.size()];
        for (int i = 0; i < diffTableNames.size(); i++)
            createDiff[i] = diffTableNames.get(i);
        return createDiff;
    }

    /**
     * 根据ExSqliteDatabaseHelper获取存在增量数据的表
     *
     * @param zdbHelper ZDB对应的ExSqliteDatabaseHelper对象
     * @return 返回存在增量数据的表名列表
     */
    private static List<String> GetIncreTableNames(ExSqliteDatabaseHelper zdbHelper) {
        List<String> tableNamesList = new ArrayList<>();
        // Strips a trailing _A, _U or _D (any case) and keeps each base name once. For example
        // PARCEL_A, PARCEL_U and ROAD_D give [PARCEL, ROAD]. Names shorter than two characters and
        // names without such a suffix are ignored.
        for (String tbname : zdbHelper.GetTableNames()) {
            if (tbname.length() < 2)
                continue;
            String incrementMark = tbname.substring(tbname.length() - 2);
            if (incrementMark.toUpperCase().equals("_A")
                    || incrementMark.toUpperCase().equals("_U")
                    || incrementMark.toUpperCase().equals("_D")) {
                tbname = tbname.substring(0, tbname.length() - 2);
                boolean exitTable = false;
                for (String geomName : tableNamesList) {
                    if (geomName.equals(tbname))
                        exitTable = true;
                }

                if (!exitTable)
                    tableNamesList.add(tbname);
                continue;
            }
        }
        return tableNamesList;
    }

    /**
     * 产生增量的附件
     *
     * @param zdbHelper 数据库操作对象
     * @param zdbName   数据库所在文件夹名
     * @param outPath   目标文件夹位置
     * @param zdbpath   数据库文件路径
     */
    private static void CreateIncrementAdjunct(ExSqliteDatabaseHelper zdbHelper, String zdbName,
                                               File outPath, String zdbpath) {
        // Passed as the last argument of every copyfile call below.
        boolean fromEncode = true;
        // 所有需要加入到文件中的附件
        String tmpAdjunctPath, tmpAdjunctName, MZPath;
        StringBuilder filePath = new StringBuilder();
        Cursor adjunctCursor;

        // 存在_A表，获取附件信息
        if (zdbHelper.tabbleIsExist("FS_DOCUMENT_A")) {
            // Each added document row points to 附件/ADJUNCT_PATH/ADJUNCT_NAME beside the source
            // database. The file is copied to the same relative place under outPath, and rows
            // whose file no longer exists are skipped.
            adjunctCursor = zdbHelper.rawQuery("SELECT * FROM FS_DOCUMENT_A");

            MZPath = new File(zdbpath).getParent()
                    + "/附件/";
            while (adjunctCursor.moveToNext()) {
                // The builder is reused across rows, so it must be cleared before each path is
                // assembled.
                filePath.delete(0, filePath.length());

                tmpAdjunctPath = adjunctCursor.getString(adjunctCursor.getColumnIndex("ADJUNCT_PATH"));
                tmpAdjunctName = adjunctCursor.getString(adjunctCursor.getColumnIndex("ADJUNCT_NAME"));

                filePath.append(MZPath).append(tmpAdjunctPath).append("/").append(tmpAdjunctName);
                File fileTemp = new File(filePath.toString());
                // 加入到需要拷贝的文件中
                File outFile = new File(outPath.getAbsolutePath() + "/附件/"
                        + tmpAdjunctPath + "/" + tmpAdjunctName);
                if (fileTemp.exists()) {
                    DataServiceUtils.copyfile(fileTemp, outFile, fromEncode);
                }
            }
        }

        // Updated document rows are handled exactly like added ones. Deleted documents (_D) bring
        // no files along.
        if (zdbHelper.tabbleIsExist("FS_DOCUMENT_U")) {
            adjunctCursor = zdbHelper.rawQuery("SELECT * FROM FS_DOCUMENT_U");

            MZPath = new File(zdbpath).getParent()
                    + "/附件/";
            while (adjunctCursor.moveToNext()) {
                filePath.delete(0, filePath.length());

                tmpAdjunctPath = adjunctCursor.getString(adjunctCursor.getColumnIndex("ADJUNCT_PATH"));
                tmpAdjunctName = adjunctCursor.getString(adjunctCursor.getColumnIndex("ADJUNCT_NAME"));

                filePath.append(MZPath).append(tmpAdjunctPath).append("/").append(tmpAdjunctName);
                File fileTemp = new File(filePath.toString());
                // 加入到需要拷贝的文件中
                File outFile = new File(outPath.getAbsolutePath() + "/附件/"
                        + tmpAdjunctPath + "/" + tmpAdjunctName);
                if (fileTemp.exists()) {
                    DataServiceUtils.copyfile(fileTemp, outFile, fromEncode);
                }
            }
        }
    }

    /**
     * Returns false before writing anything if any of the three readers fails to start, the _A
     * table has no field list, or there is no MZ_GUID field. The field list read from the _A table
     * is used for all three kinds of rows.
     */
    private static boolean CreateJsonTables(ExDataPackage edp, ExSqliteDatabaseHelper helper,
                                            String tableName, int count, String zoneCode) {
        SqliteTableReader reader_A = new SqliteTableReader();
        SqliteTableReader reader_D = new SqliteTableReader();
        SqliteTableReader reader_U = new SqliteTableReader();
        // 创建读取数据的对象
        if (!reader_A.StartReader(helper, tableName + "_A", ""))
            return false;
        if (!reader_D.StartReader(helper, tableName + "_D", ""))
            return false;
        if (!reader_U.StartReader(helper, tableName + "_U", ""))
            return false;
        // 获取表结构
        List<ExField> exField = helper.GetFieldsInfo(tableName + "_A");
        if (exField == null)
            return false;
        // 判断是否含主键字段
        boolean hasPkuid = false;
        for (ExField field : exField) {
            // Field names are compared upper-cased, so pk_uid also counts as the primary key.
            if (field.fieldName.toUpperCase().equals(ExDataServiceDefine.StrPK_UID)) {
                hasPkuid = true;
                break;
            }
        }
        // 获取mz_guid在list中的坐标
        int fieldIndex = GetGUIDFieldIndex(exField);
        if (fieldIndex < 0)
            return false;
        // 获取表中图形字段的名字和表类型
        String geomFieldName = GetGeomFieldName(helper, tableName);
        String tableType = GetTableType(helper, tableName);
        // One SRID, taken from the first row of the geometry system table, is applied to every
        // table.
        int srid = GetSrid(helper);
        // 创建三个JSONArray以接受数据
        JSONArray json_A = reader_A.Read(exField, count, true);
        // The delete reader gets the MZ_GUID position, while the insert and update readers get the
        // flag true.
        JSONArray json_D = reader_D.Read(exField, fieldIndex, count);
        JSONArray json_U = reader_U.Read(exField, count, true);

        int index = 0;
        // 当循环读到三个JSONArray都为空时停止读取数据
        while (true) {
            if (json_A == null && json_D == null && json_U == null)
                break;
            ExTable tmpTable = new ExTable();
            tmpTable.setHasPkuid(hasPkuid);
            tmpTable.setVersion("1.0");
            tmpTable.setDataName(tableName);
            tmpTable.setTableName(tableName);
            tmpTable.setFields(exField);
            tmpTable.setSrid(srid);
            // 当表类型为几何表时设置几何字段名
            if (tableType.equals(ExDataServiceDefine.TPOINT)
                    || tableType.equals(ExDataServiceDefine.TPOLYLINE)
                    || tableType.equals(ExDataServiceDefine.TPOLYGON)) {
                tmpTable.setGeomertyFieldName(geomFieldName);
            } else {
                tmpTable.setGeomertyFieldName("");
            }
            tmpTable.setTableType(tableType);
            tmpTable.setInsertRow(json_A);
            tmpTable.setDeleteRow(json_D);
            tmpTable.setUpdateRow(json_U);

            // 设置表在包中的名字
            String fName = tableName + "_" + index + ".json";
            tmpTable.setFileName(fName);

            // The code is set only when one was found in SYS_ZoneCode.
            if (!TextUtils.isEmpty(zoneCode)) {
                tmpTable.setCode(zoneCode);
            }

            edp.addTable(tmpTable);
            index = index + 1;
            // 获取三个新JSONArray
            json_A = reader_A.Read(exField, count, true);
            json_D = reader_D.Read(exField, fieldIndex, count);
            json_U = reader_U.Read(exField, count, true);
        }

        return true;
    }

    /**
     * Returns the zero-based position of MZ_GUID, matched in any case. For [PK_UID, MZ_GUID, NAME]
     * the result is 1; if the field is absent the result is -1.
     */
    private static int GetGUIDFieldIndex(List<ExField> exField) {
        int index = -1;
        for (ExField field : exField) {
            index = index + 1;
            if (field.fieldName.toUpperCase().equals(
                    ExDataServiceDefine.StrMZ_GUID))
                return index;
        }
        return -1;
    }

    private static String GetGeomFieldName(ExSqliteDatabaseHelper helper, String tableName) {
        // Only the first matching row is used; no row or a null cursor gives "".
        Cursor cursor = helper.rawQuery("select ["
                + ExDataServiceDefine.SysGeomTb_GeomName + "] from ["
                + ExDataServiceDefine.SysGeomTbName + "] where "
                + ExDataServiceDefine.SysGeomTb_TableName + "='" + tableName
                + "'");
        if (cursor == null)
            return "";
        while (cursor.moveToNext()) {
            return cursor.getString(cursor
                    .getColumnIndex(ExDataServiceDefine.SysGeomTb_GeomName));
        }
        return "";
    }

    private static String GetTableType(ExSqliteDatabaseHelper helper, String tableName) {
        String sql = "select ["
                + ExDataServiceDefine.SysGeomTb_GeomType
                + "] from ["
                + ExDataServiceDefine.SysGeomTbName
                + "] where ["
                + ExDataServiceDefine.SysGeomTb_TableName
                + "] = '"
                + tableName
                + "'";
        String TableType = ExDataServiceDefine.TUNKNOW;
        Cursor cursor = helper.rawQuery(sql);
        // A table with no row in the geometry system table counts as a pure attribute table.
        // Otherwise the stored geometry description is mapped by GetTableTypeByGeomDes.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                String geomType = cursor.getString(cursor
                        .getColumnIndex(ExDataServiceDefine.SysGeomTb_GeomType));
                TableType = DataServiceUtils.GetTableTypeByGeomDes(geomType);
            }
        } else { // 找不到几何字段则为属性表
            TableType = ExDataServiceDefine.TPURETABLE;
        }
        return TableType;
    }

    private static int GetSrid(ExSqliteDatabaseHelper helper) {
        String sql = "select ["
                + ExDataServiceDefine.SysGeomTb_Srid + "] from ["
                + ExDataServiceDefine.SysGeomTbName + "]";
        int srid;
        Cursor cursor = helper.rawQuery(sql);

        // No cursor or no rows gives 0.
        if (cursor == null) {
            return 0;
        }

        if (cursor.getCount() == 0) {
            return 0;
        }

        while (cursor.moveToNext()) {
            String tmpSrid;
            tmpSrid = cursor.getString(cursor.getColumnIndex(ExDataServiceDefine.SysGeomTb_Srid));
            // Only the first row is read. An empty string counts as 0, and any other value must
            // parse as an integer or parseInt throws.
            if (tmpSrid.isEmpty()) {
                srid = 0;
            } else {
                srid = Integer.parseInt(tmpSrid);
            }
            return srid;
        }

        return 0;
    }

}

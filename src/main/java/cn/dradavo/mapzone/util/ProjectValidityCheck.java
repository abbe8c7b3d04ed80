/*
 * Checks that a project directory can be opened before use. It finds the project's .zdb SQLite
 * database, checks that against any .mzmap map documents, opens it read-write and runs a chain of
 * stages: data integrity, data tidying, required system tables, usability, registered fields and
 * the map document. A stage that fails returns at once, and later stages run only after the
 * earlier ones pass. Fatal problems go into a caller-supplied list of ProjectCheckErrorBean
 * entries with negative codes. Non-fatal findings collect in the singleton's shared warning list,
 * which projectCheck clears when a run starts. asyncProjectCheck runs the same chain inside an
 * MzCommonTask and hands the resulting list to a listener.
 */
package cn.dradavo.mapzone.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.draderio.mapzone.business.SecurityCheck;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.ProcessDataUtil;
import com.draderio.mapzone.utils.DBUtil;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.utils.ListUtils;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;

import org.w3c.dom.Document;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMap;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 工程有效性检查
 */
public class ProjectValidityCheck {
    /**
     * Created eagerly and returned by getInstance, so every caller works with this one object and
     * shares its warning list.
     */
    private static ProjectValidityCheck instance = new ProjectValidityCheck();

    private ProjectValidityCheck() {
    }

    public static ProjectValidityCheck getInstance() {
        return instance;
    }

    /**
     *
     * 工程检查警告数据
     */
    private List<String> warning = new ArrayList<String>();

    /**
     * Returns the live list itself rather than a copy. It holds the non-fatal findings of the
     * latest projectCheck run: field registration errors and layer configuration problems from the
     * map document. The next run clears it.
     */
    public List<String> getWarning() {
        return warning;
    }

    /**
     * 异步方式检查工程
     *
     * @param context
     * @param projectPath
     * @param projectCheckListen
     */
    public void asyncProjectCheck(Context context, final String projectPath, final IProjectCheckListen projectCheckListen) {
        // The anonymous task passes itself into projectCheck so each stage can report its progress
        // text through setMessage. The list that doingOperate returns is later read back in
        // resultOperate as errorObject.
        new MzCommonTask(context, "工程检查中……") {
            @Override
            public Object doingOperate() {
                return projectCheck(projectPath, this);
            }

            // Posts the message change through runOnUiThread wrapped in MzRunnable, because
            // Android views such as the ProgressDialog may only be changed on the UI thread.
            public void showOpenMessage(Activity context, final ProgressDialog progressDialog, final String message) {
                context.runOnUiThread(new MzRunnable(context) {
                    @Override
                    public void run_try(Context context) throws Exception {
                        progressDialog.setMessage(message);
                    }
                });
            }

            @Override
            public boolean resultOperate(Context context, Object errorObject) {
                // The raw List cast lets the ProjectCheckErrorBean list be handed to onComplete
                // unchanged. The listener is optional, and the list is empty when every stage
                // passed.
                List errorBeanList = (List) errorObject;
                if (projectCheckListen != null) {
                    projectCheckListen.onComplete(errorBeanList);
                }
                return false;
            }
        }.execute();
    }

    /**
     * 显示检查信息
     *
     * @param context
     * @param errorBeanList
     */
    public static void showErrorMessage(Context context, List<ProjectCheckErrorBean> errorBeanList) {
        // Puts each error message on its own line under the app name as the dialog title, and also
        // writes each message to the stability log. An empty list still shows a dialog, with an
        // empty message.
        String title = MapzoneConfig.getInstance().getAppName();
        StringBuilder message = new StringBuilder();
        for (ProjectCheckErrorBean bean : errorBeanList) {
            message.append(bean.getCheckErrorMesage());
            message.append("\n");
            MZLog.MZStabilityLog(bean.getCheckErrorMesage());
        }
        AlertDialogs.showAlertDialog(context, title, message.toString());
    }

    /**
     * 工程检查
     * 该方法为同步方式执行，建议开启子线程执行，以免造成ANR
     *
     * @param projectPath dir
     */
    public List<ProjectCheckErrorBean> projectCheck(String projectPath, MzCommonTask commonTask) {
        // Clearing first means getWarning afterwards reflects only this run. The zdb lookup also
        // checks the map documents, so a project with several unmatched .mzmap files stops here
        // before the database is opened.
        warning.clear();
        MZLog.MZStabilityLog("projectPath = " + projectPath);
        List<ProjectCheckErrorBean> errorBeanList = new ArrayList<ProjectCheckErrorBean>();
        String zdbPath = getZdbPath(projectPath, errorBeanList);
        MZLog.MZStabilityLog("getZdbPath = " + zdbPath);
        // getZdbPath has already added the reason to the list (empty or missing directory, no zdb,
        // ambiguous or mismatched map document), so the caller receives that entry alone.
        if (TextUtils.isEmpty(zdbPath)) {
            return errorBeanList;
        }
        // Opened read-write on the path that getZdbPath chose. The -200 code used for an open
        // failure is the same one getZdbPath uses for its own failures.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(zdbPath, null, SQLiteDatabase.OPEN_READWRITE);
        if (database == null) {
            errorBeanList.add(new ProjectCheckErrorBean("打开数据库失败", "打开数据库失败，zdb路径=" + zdbPath, -200));
        } else {
            projectCheck(projectPath, database, errorBeanList, commonTask);
        }

        // mapDocumentCheck closes the database before it generates a new map document, so the
        // isOpen test prevents a second close here.
        if (database != null && database.isOpen()) {
            database.close();
        }
        return errorBeanList;
    }

    /**
     * 检查工程
     *
     * @param projectPath
     * @param database
     * @param errorBeanList
     * @param commonTask
     * @return
     */
    public List<ProjectCheckErrorBean> projectCheck(String projectPath, SQLiteDatabase database, List<ProjectCheckErrorBean> errorBeanList, MzCommonTask commonTask) {
        // The zdb path is read back from the open database, so the tidying and map document stages
        // work on the same file. Each stage returns the list as soon as it reports failure, and
        // the progress text shown by commonTask moves forward stage by stage.
        String zdbPath = database.getPath();
        // 数据有效性检查（检查数据是否完整）
        commonTask.setMessage("数据有效性检查");
        // Returns true when the data is complete. Any entries describing what is incomplete are
        // added to errorBeanList by DatabaseValidityCheck itself.
        boolean isComplete = DatabaseValidityCheck.getInstance().dataIntegrityCheck(database, errorBeanList);
        boolean errorResult = !isComplete;
        MZLog.MZStabilityLog("数据有效性检查是否出错:" + errorResult);
        if (errorResult) {
            return errorBeanList;
        }

        // 数据整理，在系统表检查之前执行
        commonTask.setMessage("数据整理（当前操作比较耗时，大约需要几分钟的时间。）");
        // The zdb file path goes in where tidyData names its parameter projectPath, and tidyData
        // passes it on to ProcessDataUtil.disposeData. Tidying does nothing when
        // FL_SYS_BACKUPDICTS already exists. The inline comment requires it to come before the
        // system table check.
        errorResult = !tidyData(database, zdbPath, errorBeanList);
        MZLog.MZStabilityLog("数据整理是否出错:" + errorResult);
        if (errorResult) {
            // 项目整理失败时
            return errorBeanList;
        }

        // 系统表检查
        errorResult = !systemTableCheck(database, errorBeanList);
        // A missing required system table stops the check. systemTableCheck adds one -500 entry
        // per missing table before this return.
        if (errorResult) {
            return errorBeanList;
        }

        // 数据可用性检查（检查数据是否可以正常使用）
        commonTask.setMessage("数据可用性检查");
        // The usability check gets both the project directory and the open database, and adds its
        // own entries on failure.
        errorResult = !DatabaseValidityCheck.getInstance().usabilityCheck(projectPath, database, errorBeanList);
        MZLog.MZStabilityLog("数据可用性检查是否出错:" + errorResult);
        if (errorResult) {
            return errorBeanList;
        }

        // 表单有效性检查
        commonTask.setMessage("表单有效性检查");
        boolean formResult = formIntegrityCheck(projectPath, errorBeanList);
        if (!formResult) {
            return errorBeanList;
        }


        // 注册表检查
        commonTask.setMessage("注册表检查");

        // 字段注册检查
        commonTask.setMessage("注册字段检查");
        // Problems with field registration are recorded only in warning, so this stage never stops
        // the chain.
        registerFeildCheck(database);

        // 地图文档有效性检查
        commonTask.setMessage("地图文档检查");
        // This is the last stage, and its outcome is only logged here. Anything it finds reaches
        // the caller as -300 range entries in the list or as warnings.
        errorResult = !mapDocumentCheck(projectPath, zdbPath, database, errorBeanList);
        MZLog.MZStabilityLog("地图文档检查是否出错:" + errorResult);

        return errorBeanList;
    }

    /**
     * 检查注册表中的数据 都存在于系统表中
     *
     * @param database
     * @return
     */
    private boolean registerTableCheck(SQLiteDatabase database) {
        String sql = "SELECT s_tableid FROM FL_SYS_TABLE where s_tableid in (SELECT s_tableid FROM FL_SYS_DATAREG)";
        List<String> list = getList(database, sql);
        if (ListUtils.isEmpty(list)) {
            return true;
        }
        boolean result = true;
        for (String element : list) {
            if (tableExists(database, element)) {
                continue;
            }
            result = false;
            warning.add("【" + element + "】实体表不存在。\n");
        }
        return result;

    }

    /**
     * 检查系统表
     *
     * @param database
     * @param errorBeanList
     * @return
     */
    private boolean systemTableCheck(SQLiteDatabase database, List<ProjectCheckErrorBean> errorBeanList) {
        // Every table is tested instead of stopping at the first gap, so a single run reports all
        // missing system tables, each as its own -500 entry.
        boolean result = true;
        // 注册表
        String registeTable = "FL_SYS_DATAREG";
        if (!tableExists(database, registeTable)) {
            errorBeanList.add(new ProjectCheckErrorBean("系统表检查", "系统表【" + registeTable + "】不存在。", -500));
            result = false;
        }
        // 系统表
        String sysTable = "FL_SYS_TABLE";
        if (!tableExists(database, sysTable)) {
            errorBeanList.add(new ProjectCheckErrorBean("系统表检查", "系统表【" + sysTable + "】不存在。", -500));
            result = false;
        }
        // 附属数据表
        String tableMetaData = "FL_SYS_TABLEMETADATA";
        if (!tableExists(database, tableMetaData)) {
            errorBeanList.add(new ProjectCheckErrorBean("系统表检查", "系统表【" + tableMetaData + "】不存在。", -500));
            result = false;
        }
        // 非测试模式下 再检查此表,版本加密入库也不能检查。
        String testModel = MapzoneConfig.getInstance().getString("SWITCHMODEL", "official");
        // FL_SYS_GEODATASET is required only outside test mode and when the data is not encrypted.
        // SWITCHMODEL falls back to "official" when unset, so by default this table is required.
        if (!testModel.equalsIgnoreCase("test") && !SecurityCheck.IS_ENCRYPT_DATA) {
            if (!tableExists(database, "FL_SYS_GEODATASET")) {
                errorBeanList.add(new ProjectCheckErrorBean("系统表检查", "系统表【FL_SYS_GEODATASET】不存在。", -500));
                result = false;
            }
        }
        return result;
    }

    /**
     * 判断指定数据库下是否存在指定表
     *
     * @param database
     * @param tableName
     * @return
     */
    private boolean tableExists(SQLiteDatabase database, String tableName) {
        // The name is trimmed but compared with = on sqlite_master, which SQLite's default BINARY
        // collation makes case-sensitive. hasTableNameZdb instead upper-cases both sides.
        String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
        Cursor cursor = database.rawQuery(sql, new String[]{tableName.trim()});
        boolean result = false;
        if (cursor.moveToNext()) {
            if (cursor.getInt(0) > 0) {
                result = true;
            }
        }
        cursor.close();
        return result;
    }


    /**
     * 检查 已经注册表中的表，属性字段是否可用。
     *
     * @param database
     * @return
     */
    private boolean registerFeildCheck(SQLiteDatabase database) {
        // For each registered table that is not in the system table list below and does have an
        // entity table, all of its registered fields are selected in one query with limit 1.
        // SQLite prepares the statement when the cursor is created, so an unknown column throws,
        // and the exception's message becomes a warning.
        String sql = "SELECT s_tableid FROM FL_SYS_TABLE where s_tableid in (SELECT s_tableid FROM FL_SYS_DATAREG)";
        List<String> list = getList(database, sql);
        if (ListUtils.isEmpty(list)) {
            return true;
        }
        List<String> systemTables = new ArrayList<String>();
        systemTables.add("FL_SYS_DATAREG");
        systemTables.add("FL_SYS_TABLE");
        systemTables.add("FL_SYS_GEODATASET");
        systemTables.add("FL_SYS_TABLEMETADATA");

        systemTables.add("FL_SYS_BACKUPDICTS");
        systemTables.add("FL_SYS_SJZDB");
        systemTables.add("FL_SYS_ZYSJZD");
        systemTables.add("FS_DOCUMENT");
        systemTables.add("FS_DATACHECK_ITEM");

        // The metadata table may have the plain name or the project-tag suffix; getTableMetaData
        // picks the one to query.
        String tableMetaData = getTableMetaData(database);

        for (String element : list) {
            // Upper-cased so that the system table list and the UPPER(s_tableid) comparison match
            // whatever case the id was stored in.
            String tableName = element.trim().toUpperCase();
            if (systemTables.contains(tableName)) {
                continue;
            }
            // 判断 对应的表是否存在
            if (!hasTableNameZdb(database, tableName)) {
                continue;
            }

            // 查询可用字段
            String fieldSql = "SELECT s_fieldname FROM " + tableMetaData + " where UPPER(s_tableid) = ?";
            List<String> fieldList = getList(database, fieldSql, new String[]{tableName});
            if (ListUtils.isEmpty(fieldList)) {
                continue;
            }

            // For example, fields code and area on table PARCEL become "[code],[area]", giving
            // "SELECT [code],[area] FROM [PARCEL] limit 1". The brackets let SQLite accept names
            // that are keywords or contain spaces.
            String fieldStr = "[" + ListUtils.list2String(fieldList, "],[") + "]";
            // 测试注册字段能否查询
            String testSql = "SELECT " + fieldStr + " FROM [" + tableName + "] limit 1";
            try {
                Cursor cursor = database.rawQuery(testSql, null);
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Keeps only the text before "while compiling", which drops the SQL that SQLite
                // echoes back. A message without that phrase is kept whole.
                String errMsg = e.getMessage().split("while compiling", 2)[0];
                warning.add("检查【" + tableName + "】字段注册错误:\n" + errMsg);
            }
        }

        return true;
    }

    /**
     * 获取字段数据的表名
     *
     * @param database
     * @return
     */
    private String getTableMetaData(SQLiteDatabase database) {
        // Returns FL_SYS_TABLEMETADATA when a table of exactly that name exists. Otherwise it
        // appends SecurityCheck.getProjectTag(), and the suffixed name is returned without
        // checking that it exists.
        String geodataSetName = null;
        String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name = 'FL_SYS_TABLEMETADATA'";
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToNext()) {
            if (cursor.getInt(0) > 0) {
                geodataSetName = "FL_SYS_TABLEMETADATA";
            }
        }
        cursor.close();
        if (TextUtils.isEmpty(geodataSetName)) {
            geodataSetName = "FL_SYS_TABLEMETADATA" + SecurityCheck.getProjectTag();
        }
        return geodataSetName;
    }

    /**
     * 搜索指定sql语句查询的结果
     *
     * @param sql
     * @return
     */
    private List<String> getList(SQLiteDatabase database, String sql) {
        return getList(database, sql, null);
    }

    /**
     * Reads column 0 of every row, trimmed, in cursor order. A query with no rows gives an empty
     * list, and the cursor is closed on both paths.
     */
    private List<String> getList(SQLiteDatabase database, String sql, String[] selectionArgs) {
        List<String> list = new ArrayList<String>();
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        if (!cursor.moveToFirst()) {
            cursor.close();
        } else {
            do {
                String name = cursor.getString(0).trim();
                list.add(name);
            } while (cursor.moveToNext());
            cursor.close();
        }
        return list;
    }


    /**
     * 创建空词典
     */
    private void createEmptyDictionary(SQLiteDatabase database) {
        if (!hasDictionaryTable(database)) {
            ProcessDataUtil.createDictionaryTable(database);
        }
    }

    /**
     * 判断是否存在词典
     *
     * @return
     */
    private boolean hasDictionaryTable(SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("select count(*)  from sqlite_master where type='table' and name = 'FL_SYS_BACKUPDICTS'", null);
        boolean isProcess = true;
        if (cursor.moveToNext()) {
            isProcess = cursor.getInt(0) > 0;
        }
        cursor.close();
        return isProcess;
    }

    /**
     * 地图文档有效性检查（检测各地图文档中，各个图层，数据源是否可以正常使用。
     * 并且样式，切换之类的，不存在图层中的，就不管了。）
     *
     * @param projectPath
     * @return
     */
    public boolean mapDocumentCheck(String projectPath, String zdbPath, SQLiteDatabase database, List<ProjectCheckErrorBean> errorBeanList) {
        // Passing the zdb file name lets getMzmapPathByProject choose among several documents. A
        // null result means none exists, and "-1" (several, none matching) also fails the exists
        // test, so both lead to creating a document.
        String mzmapPath = getMzmapPathByProject(projectPath, (new File(zdbPath)).getName());
        MZLog.MZStabilityLog("getMzmapPathByProject:" + mzmapPath);
        if (TextUtils.isEmpty(mzmapPath) || !new File(mzmapPath).exists()) {
            String mzmapName = getDefaultMzmapName(zdbPath);
            MZLog.MZStabilityLog("getDefaultMzmapName： " + mzmapName);
            // 创建地图文档,依据对应的zdb
            if (database.isOpen()) {
                // The database is closed before createMzmap, which may reopen the same zdb through
                // ZDBWorkspace. projectCheck's later close checks isOpen, so it does not close it
                // again.
                database.close();
            }
            return createMzmap(projectPath, zdbPath, mzmapName, errorBeanList);
        } else {
            // 检查地图文档格式是否正确
            Document document = checkDocumentFormat(mzmapPath, errorBeanList);
            // A document that fails to parse has already added its -30x entry, so the usability
            // check is skipped.
            if (document == null) {
                return false;
            }
            // 检查地图文档可用性
            return checkDocumentUsability(document, database, errorBeanList);
        }
    }

    /**
     * 错误码 -300
     * 检查地图文档格式
     *
     * @param mzmapPath
     * @param errorBeanList
     * @return
     */
    private Document checkDocumentFormat(String mzmapPath, List<ProjectCheckErrorBean> errorBeanList) {
        // Error codes: -300 for an empty file, -301 for a missing file, -302 for a parser setup
        // failure or no root element, -303 for an I/O failure, and -304 for XML syntax errors,
        // which include the parser's message. The parsed DOM is returned only when none of these
        // occur, and the stream is closed in finally on every path.
        Document document = null;
        // 判断文件是否为空
        File file = new File(mzmapPath);
        // File.length also returns 0 for a file that does not exist, so a vanished map document is
        // reported here as empty (-300) and the -301 branch is not reached.
        if (file.length() <= 0) {
            MZLog.MZStabilityLog(" 地图文档格式检查:地图文档已损坏：地图文档文件大小为0KB");
            // 文件大小为 0，说明地图文档异常
            errorBeanList.add(new ProjectCheckErrorBean("checkDocumentFormat", "地图文档已损坏：地图文档文件大小为0KB", -300));
            return null;
        }
        // 第一步检测地图文档是否存在，第二步检测文档打开格式
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(mzmapPath);
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            document = builder.parse(inputStream);
            Element documentElement = document.getDocumentElement();
            if (documentElement == null) {
                errorBeanList.add(new ProjectCheckErrorBean("checkDocumentFormat", "地图文档xml格式不正确", -302));
                document = null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            MZLog.MZStabilityLog(" 地图文档格式检查:地图文档丢失");
            errorBeanList.add(new ProjectCheckErrorBean("checkDocumentFormat", "地图文档丢失", -301));
            document = null;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            MZLog.MZStabilityLog(" 地图文档格式检查:地图文档xml格式不正确");
            errorBeanList.add(new ProjectCheckErrorBean("checkDocumentFormat", "地图文档xml格式不正确", -302));
            document = null;
        } catch (IOException e) {
            e.printStackTrace();
            MZLog.MZStabilityLog(" 地图文档格式检查:地图文档已损坏,无法正常打开");
            errorBeanList.add(new ProjectCheckErrorBean("checkDocumentFormat", "地图文档已损坏,无法正常打开。", -303));
            document = null;
        } catch (SAXException e) {
            e.printStackTrace();
            MZLog.MZStabilityLog(" 地图文档格式检查:地图文档xml格式不正确");
            errorBeanList.add(new ProjectCheckErrorBean("checkDocumentFormat", "地图文档xml格式不正确：" + e.getMessage(), -304));
            document = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return document;
    }

    private boolean checkDocumentUsability(Document document, SQLiteDatabase database, List<ProjectCheckErrorBean> errorBeanList) {
        // The spatial reference database is optional. When spatialreference.cfg under the app root
        // is missing or fails to open, srDataBase stays null and every srid test below is skipped
        // rather than failed.
        SQLiteDatabase srDataBase = null;
        try {
            String srPath = MapzoneConfig.getInstance().getMZRootPath() +
                    File.separator + "spatialreference.cfg";
            File file = new File(srPath);
            if (file.exists()) {
                srDataBase = SQLiteDatabase.openDatabase(srPath, null, SQLiteDatabase.OPEN_READONLY);
            } else {
                MZLog.i("spatialreference.cfg 文件不存在：" + srPath);
            }
        } catch (Exception e) {
            MZLog.i(Log.getStackTraceString(e));
        }

        boolean result = true;
        Element rootElement = document.getDocumentElement();
        // A missing srid attribute becomes "", which verifySrid rejects, so when the reference
        // database is available a Map without srid fails.
        String mapSrid = getAttribute(rootElement, "srid");
        MZLog.i("地图文档 Map 节点中 srid=" + mapSrid);
        // A bad Map srid fails the whole document with a -310 entry, and the reference database is
        // closed before returning. Bad layer srids below only add warnings and let the loop
        // continue.
        if (srDataBase != null && !verifySrid(srDataBase, mapSrid)) {
            String message = "地图文档配置错误：Map 节点中 srid=\"" + mapSrid + "\"配置的不正确";
            errorBeanList.add(new ProjectCheckErrorBean("checkDocumentUsability", message, -310));
            srDataBase.close();
            return false;
        }

        // Only direct child elements tagged "Layer" are examined; text nodes, comments and other
        // tags are skipped, and nested elements are not visited. Each layer problem adds a warning
        // and sets result to false, but the loop goes on, so one pass lists every faulty layer.
        NodeList layerNodeList = rootElement.getChildNodes();
        for (int i = 0; i < layerNodeList.getLength(); i++) {
            Node layerNode = layerNodeList.item(i);
            if (layerNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element layerElement = (Element) layerNode;
            String layerName = getAttribute(layerElement, "name");

            if (!layerElement.getTagName().equals("Layer")) {
                continue;
            }

            String srid = getAttribute(layerElement, "srid");
            MZLog.i("地图文档配置错误：Layer = \"" + layerName + "\"" + "  标签中 srid =" + srid);
            if (srDataBase != null && !verifySrid(srDataBase, srid)) {
                String message = "地图文档配置错误：Layer = \"" + layerName + "\"" + "  标签中 srid 配置的不正确";
                warning.add(message);
                result = false;
            }

            Element dataSource = getDataSource(layerElement, "DataSource");
            if (dataSource == null) {
                warning.add("地图文档配置错误：Layer = \"" + layerName + "\"" + "  没有配置 DataSource ");
                result = false;
                continue;
            }

            String tableName = getTableName(dataSource);
            if (TextUtils.isEmpty(tableName)) {
                warning.add("地图文档配置错误：Layer = \"" + layerName + "\"" + "  -> DataSource中没有配置table。");
                result = false;
                continue;
            }

            // 项目内附加库，不检查
            if (DataManager.IS_ATTACH_DATABASE) {
                continue;
            }

            // For example, a layer whose table is registered in FL_SYS_DATAREG but has no row in
            // sqlite_master gets state -2 and the "no entity table" text below.
            int state = hasTableNameProject(database, tableName);
            if (state == 0) {
                continue;
            }

            // Turns the state code into text: -2 means no entity table, -3 means no geometry entry
            // in the geodataset table, and any other non-zero value (that is, -1) means not
            // registered in FL_SYS_DATAREG.
            String msg = "";
            if (state == -2) {
                msg = "数据库中不存在" + tableName + "的实体表。";
            } else if (state == -3) {
                msg = "在 FL_SYS_GEODATASET 中没有配置" + tableName + "的信息。";
            } else {
                msg = "在 FL_SYS_DATAREG 没有注册。";
            }
            result = false;
            warning.add("地图文档配置错误：Layer name=\"" + layerName + "\" -> DataSource 标签中配置 table " + msg);
        }

        if (srDataBase != null) {
            srDataBase.close();
        }
        return result;
    }

    /**
     * 是否存在于实体表中（仅适用于项目附加库中）
     *
     * @param tableName
     * @return
     */
    private boolean hasTableNameZdb(SQLiteDatabase database, String tableName) {
        // Matching ignores case because both the argument and tbl_name are upper-cased, so
        // "parcel" finds a table created as "Parcel". A null or empty name counts as absent
        // without a query.
        if (TextUtils.isEmpty(tableName)) {
            return false;
        }
        tableName = tableName.trim().toUpperCase();
        String sql = "select sql from sqlite_master where UPPER(tbl_name) = ? and type = 'table'";
        return isExistQueryResult(database, sql, new String[]{tableName});
    }

    /**
     * 是否存在于实体表中
     *
     * @param tableName
     * @return 0
     * -1 未注册
     * -2 不存在实体表
     * -3 数据集不存在
     */
    private int hasTableNameProject(SQLiteDatabase database, String tableName) {
        // Tests run in order and the first failure sets the code. First comes registration by
        // S_TABLENAME in FL_SYS_DATAREG (-1), then an entity table in sqlite_master (-2), then,
        // only in official mode, a geodataset row with a non-empty geometry column (-3). A result
        // of 0 means every test passed.
        if (TextUtils.isEmpty(tableName)) {
            return -1;
        }
        tableName = tableName.trim().toUpperCase();
        // 验证注册表中是否存在
        String sql = "SELECT S_TABLEID FROM FL_SYS_DATAREG where UPPER(S_TABLENAME)= ?";
        boolean existResult = isExistQueryResult(database, sql, new String[]{tableName});
        if (!existResult) {
            return -1;
        }
        //验证实体是否存在
        sql = "select sql from sqlite_master where UPPER(tbl_name) = ? and type = 'table'";
        existResult = isExistQueryResult(database, sql, new String[]{tableName});
        if (!existResult) {
            return -2;
        }

        if (MapzoneConfig.getInstance().getString("SWITCHMODEL", "official").equalsIgnoreCase("official")) {
            String geoTableName;
            if (SecurityCheck.IS_ENCRYPT_DATA) {
                // 加密数据，验证加密数据集表
                sql = "SELECT * FROM " + SecurityCheck.getEncryDataSetTableName() + " where UPPER(s_table_name) = ? and S_GEOMETRY_COLUMN is not null and S_GEOMETRY_COLUMN <> ''";
                // For encrypted data the lookup uses the encrypted dataset table, matched against
                // the name with the upper-cased project tag appended. For example, table PARCEL
                // with tag abc is searched as PARCELABC.
                geoTableName = tableName + SecurityCheck.getProjectTag().toUpperCase();

            } else {
                // 是否存在于数据集中
                sql = "SELECT * FROM FL_SYS_GEODATASET where UPPER(s_table_name) = ? and S_GEOMETRY_COLUMN is not null and S_GEOMETRY_COLUMN <> ''";
                geoTableName = tableName;
            }
            existResult = isExistQueryResult(database, sql, new String[]{geoTableName});
            if (!existResult) {
                return -3;
            }

        }

        return 0;
    }

    /**
     * 获取表名称
     *
     * @param dataSource
     * @return
     */
    private String getTableName(Element dataSource) {
        // Returns the text of the first child element whose name attribute is "table", read from
        // its first child node. That element having no children gives null, and so does having no
        // such element; the caller treats both the same as an empty name.
        NodeList nodeList = dataSource.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element element = (Element) node;
            String name = element.getAttribute("name");
            if (!name.equals("table")) {
                continue;
            }
            Node valueNode = element.getFirstChild();
            String value = valueNode == null ? null : valueNode.getNodeValue();
            return value;
        }
        return null;
    }

    /**
     * 获取指定的子节点元素
     *
     * @return
     */
    private Element getDataSource(Element element, String tagName) {
        // Returns the first direct child element whose tag matches tagName exactly, or null. It
        // works for any tag, not only DataSource.
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element childElement = (Element) node;
            if (!childElement.getTagName().equals(tagName)) {
                continue;
            }
            return childElement;
        }
        return null;
    }

    /**
     * 验证 srid 参考系的有效性
     *
     * @param dataBase
     * @param srid
     * @return
     */
    private boolean verifySrid(SQLiteDatabase dataBase, String srid) {
        // An empty srid fails without a query. Otherwise it passes only when spatial_ref_sys has
        // at least one row with that srid, bound as a string parameter.
        if (TextUtils.isEmpty(srid)) {
            return false;
        }
        String sql = "SELECT srid FROM spatial_ref_sys where srid= ?";
        return isExistQueryResult(dataBase, sql, new String[]{srid});
    }

    /**
     * 获取标签值
     *
     * @param element 被查找的标签
     * @param tag     要查找的值
     * @return
     */
    private String getAttribute(Element element, String tag) {
        // Returns "" for an absent attribute, so callers can use TextUtils.isEmpty and string
        // concatenation without null checks.
        return element.hasAttribute(tag) ? element.getAttribute(tag) : "";
    }

    /**
     * 获取标签值
     *
     * @param element 被查找的标签
     * @param tag     要查找的值
     * @param value   默认值
     * @return
     */
    private String getAttribute(Element element, String tag, String value) {
        return element.hasAttribute(tag) ? element.getAttribute(tag) : value;
    }


    /**
     * 创建地图文档
     *
     * @param zdbPath
     * @param mzmapName
     * @return
     */
    public boolean createMzmap(String projectPath, String zdbPath, String mzmapName, List<ProjectCheckErrorBean> errorBeanList) {
        // Tries the .zmp route first. Only when that produces nothing does it build a document
        // from the zdb structure, and only that second route adds error entries.
        boolean result = createDefaultMzmapByzmp(projectPath, mzmapName);
        MZLog.MZStabilityLog("从TB_SYS_MZMAP表生成默认地图文档，createDefaultMzmapByzmp结果:" + result);
        if (result) {
            return true;
        }
        result = createDefaultMzmapByzdb(zdbPath, mzmapName, errorBeanList);
        MZLog.MZStabilityLog("从zdb结构中生成默认地图文档,createDefaultMzmapByzdb" + result);
        return result;
    }

    /**
     * 依据zdb结构创建地图文档
     *
     * @param zdbPath
     * @param mzmapName
     * @return
     */
    private boolean createDefaultMzmapByzdb(String zdbPath, String mzmapName, List<ProjectCheckErrorBean> errorBeanList) {
        // Opens the zdb again through ZDBWorkspace, adding a -200 entry if that fails. The
        // generated document is saved next to the zdb file under mzmapName, saveMzmap reports its
        // own failures into errorBeanList, and the workspace is closed afterwards.
        ZDBWorkspace workspace = new ZDBWorkspace();
        boolean isOpen = workspace.open(zdbPath);
        if (!isOpen) {
            String errorMsg = "打开数据库失败(ZDBWorkspace)：数据库路径 " + zdbPath;
            errorBeanList.add(new ProjectCheckErrorBean("打开数据库失败", errorMsg, -200));
            return false;
        }

        boolean result = false;
        String mzmapPath = new File(new File(zdbPath).getParent(), mzmapName).getAbsolutePath();
        XmlMapManager manager = XmlMapManager.getInstance(null);
        XmlMap document = manager.createDefaultMzmap(workspace, zdbPath);
        result = manager.saveMzmap(document, mzmapPath, errorBeanList);
        workspace.close();
        return result;
    }

    /**
     * 由zmp文件生成地图文档
     *
     * @return
     */
    private boolean createDefaultMzmapByzmp(String projectPath, String mzmapName) {
        // Needs a .zmp file in the project directory. The new document path sits next to that file
        // under the default name, and the return value of XmlUtils.copyMzmapToZmp is passed back
        // as this route's result.
        File zmpFile = getZmpFile(projectPath);
        if (zmpFile == null) {
            return false;
        }
        String mzmapPath = new File(zmpFile.getParent(), mzmapName).getAbsolutePath();
        return XmlUtils.copyMzmapToZmp(zmpFile.getAbsolutePath(), mzmapPath);
    }

    /**
     * 获取项目中的 zmp 文件
     *
     * @param projectPath
     * @return
     */
    private File getZmpFile(String projectPath) {
        File parentFile = new File(projectPath);

        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                String name = filename.toLowerCase();
                return name.endsWith(".zmp");
            }
        };

        // Takes the first match in listFiles order, which File does not sort. A missing or
        // unreadable directory gives null, handled the same as no match.
        File[] files = parentFile.listFiles(filter);
        if (files != null && files.length > 0) {
            return files[0];
        }

        return null;
    }

    /**
     * 获取zmapPath
     *
     * @param projectPath
     * @return
     */
    public static String getMzmapPathByProject(String projectPath) {
        // With no zdb found, the name is empty, which makes the overload skip its zdb-name match.
        String zdbPath = DBUtil.getZdbPath(projectPath);
        String zdbName = !TextUtils.isEmpty(zdbPath) ? (new File(zdbPath)).getName() : "";
        return getMzmapPathByProject(projectPath, zdbName);
    }

    /**
     * 获取地图文档路径，有多个地图文档但没有匹配时返回 "-1"
     *
     * @param zdbName
     * @return
     */
    public static String getMzmapPathByProject(String projectPath, String zdbName) {
        File projectFile = new File(projectPath);
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                String name = filename.toLowerCase();
                return name.endsWith(".mzmap");
            }
        };

        // Possible results: null when there are no .mzmap files or the directory cannot be listed;
        // the only file when there is exactly one; otherwise the file named after the project
        // directory, then the one named after the zdb, and failing both "-1". For example,
        // directory "farm" holding farm.mzmap and a.mzmap returns farm.mzmap. Names compare
        // case-insensitively.
        String result = null;
        File[] files = projectFile.listFiles(filter);
        if (files == null || files.length == 0) {
            return result;
        } else if (files.length == 1) {
            return files[0].getAbsolutePath();
        }

        // 优先匹配工程目录相同的地图文档
        String mzmapName = projectFile.getName() + ".mzmap";
        for (File file : files) {
            if (file.getName().equalsIgnoreCase(mzmapName)) {
                result = file.getAbsolutePath();
                break;
            }
        }
        if (result == null && !TextUtils.isEmpty(zdbName)) {
            // 匹配地图文档和数据库同名的地图文档
            int position = zdbName.lastIndexOf(".");
            mzmapName = zdbName.substring(0, position) + ".mzmap";
            for (File file : files) {
                if (file.getName().equalsIgnoreCase(mzmapName)) {
                    result = file.getAbsolutePath();
                    break;
                }
            }
        }
        if (result == null) {
            result = "-1";
        }
        return result;
    }

    /**
     * 获取默认地图文档名称
     *
     * @param zdbPath
     * @return
     */
    public static String getDefaultMzmapName(String zdbPath) {
        // Replaces everything after the last dot of the file name: "/p/farm.zdb" gives
        // "farm.mzmap". Only the name is returned, and callers join it with a directory.
        int position = 0;
        File file = new File(zdbPath);
        String name = file.getName();
        position = name.lastIndexOf('.');
        name = name.substring(0, position) + ".mzmap";
        return name;
    }

    /**
     * 工程整理
     *
     * @param database 数据库
     * @return
     */
    public boolean tidyData(SQLiteDatabase database, String projectPath, List<ProjectCheckErrorBean> errorBeanList) {
        // Does nothing when FL_SYS_BACKUPDICTS already exists and returns true. Otherwise
        // disposeData's state decides the result: 0 or above succeeds, and any negative value
        // fails.
        boolean result = true;
        boolean needProcess = isDataNeedProcessed(database);
        if (needProcess) { // 需要处理旧数据
            // 开始计时
            long startTime = System.currentTimeMillis();
            // 数据整理
            int state = ProcessDataUtil.getInstance().disposeData(projectPath);
            // 计时完成，返回总的耗时时间，单位：毫秒
            long costTime = System.currentTimeMillis() - startTime;
            // The elapsed time is written only into the failure message; success logs no timing.
            MZLog.MZStabilityLog(state >= 0 ? "整理数据成功" : "整理数据失败， 耗时：" + costTime + "ms");

            String errorInfo = "";
            switch (state) {
                case -1:
                    errorInfo = "没有找到可用的数据库文件。";
                    break;
                case -2:
                    errorInfo = "当前打开的工程目录内包含两个zdb文件，请处理后再打开。";
                    break;
                case -3:
                    errorInfo = ProcessDataUtil.getErrorInfo();
                    break;
                case -10:
                    errorInfo = "整理表 FS_DATA_DATAREG 时出错，请检查数据后再打开。";
                    break;
                case -11:
                    errorInfo = "整理表 FL_SYS_TABLE 时出错，请检查数据后再打开。";
                    break;
                case -12:
                    errorInfo = "整理表 FL_SYS_TABLEMETADATA 时出错，请检查数据后再打开。";
                    break;
                default:
                    break;
            }

            // A known failure code adds one -200 entry with its explanation, and -3 takes its text
            // from ProcessDataUtil.getErrorInfo. A negative state not listed in the switch leaves
            // errorInfo empty, so the stage fails without adding an entry.
            if (!TextUtils.isEmpty(errorInfo)) {
                // 错误说明
                MZLog.MZStabilityLog("整理数据失败原因：" + errorInfo);
                errorBeanList.add(new ProjectCheckErrorBean(" 整理数据", "整理数据失败：" + errorInfo, -200));
            }

            // 数据整理成功标示
            result = state >= 0;
        }
        return result;
    }


    /**
     * 检测是否需要处理数据
     *
     * @return boolean
     */
    public boolean isDataNeedProcessed(SQLiteDatabase database) {
        // The presence of FL_SYS_BACKUPDICTS is taken to mean the data has already been tidied.
        // upper(name) makes the match ignore case.
        String sql = "select name from sqlite_master where type='table' and upper(name) = 'FL_SYS_BACKUPDICTS'";
        return !isExistQueryResult(database, sql);
    }

    /**
     * 判断是否有查询结果
     *
     * @param sql
     * @return true 有查询的结果
     * false 查询结果为空
     */
    public boolean isExistQueryResult(SQLiteDatabase database, String sql) {
        return isExistQueryResult(database, sql, null);
    }

    private boolean isExistQueryResult(SQLiteDatabase database, String sql, String[] selectionArgs) {
        // getCount runs the query and counts its rows, so the result is true for one or more rows.
        // The cursor is closed before returning.
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    /**
     * 工程检查，获取对应的zdb路径【包含地图文档的检查】
     *
     * @param projectPath
     * @param errorBeanList
     * @return
     */
    public String getZdbPath(String projectPath, List<ProjectCheckErrorBean> errorBeanList) {
        // Every failure returns null after adding one entry: -200 for an empty path, a missing
        // directory or no zdb, and -203, -204 or -205 for map document problems. projectCheck
        // stops when the path is empty.
        if (TextUtils.isEmpty(projectPath)) {
            errorBeanList.add(new ProjectCheckErrorBean("projectCheckGetZdbPath", "工程目录不能为空", -200));
            return null;
        }

        File projectFile = new File(projectPath);
        if (!projectFile.exists()) {
            errorBeanList.add(new ProjectCheckErrorBean("projectCheckGetZdbPath", "工程目录不存在", -200));
            return null;
        }

        String zdbPath = getZdbPath(projectFile);
        if (TextUtils.isEmpty(zdbPath)) {
            errorBeanList.add(new ProjectCheckErrorBean("projectCheckGetZdbPath", "工程目录不存在zdb数据库", -200));
            return null;
        }

        File zdbFile = new File(zdbPath);
        String zdbFileName = zdbFile.getName();
        // A null map path means the project has no .mzmap file, and the zdb path is returned
        // directly. "-1" means several documents with neither the project nor the zdb name, which
        // fails with -203.
        String mzmapPath = getMzmapPathByProject(projectPath, zdbFileName);
        if (!TextUtils.isEmpty(mzmapPath)) {
            if (mzmapPath.equals("-1")) {
                errorBeanList.add(new ProjectCheckErrorBean("projectCheckGetZdbPath", "当前工程有多个地图文档，但是没有与工程名或数据库名（zdb）相同的地图文档。", -203));
                return null;
            }

            File mzmapFile = new File(projectPath, zdbFileName);
            if (!mzmapFile.exists()) {
                errorBeanList.add(new ProjectCheckErrorBean("projectCheckGetZdbPath", "当前地图文档内配置的数据库路径不存在", -204));
                return null;
            }

            if (!zdbFile.getName().equalsIgnoreCase(mzmapFile.getName())) {
                errorBeanList.add(new ProjectCheckErrorBean("projectCheckGetZdbPath", "当前地图文档内配置的数据库名称与当前工程下的数据库(zdb)名称不一致。", -205));
                return null;
            }
        } else {
            return zdbFile.getAbsolutePath();
        }
        return zdbFile.getAbsolutePath();
    }

    /**
     * 获取工程下的 zdb 文件
     *
     * @param projectFile
     * @return
     */
    public String getZdbPath(File projectFile) {
        // Lists the names ending in .zdb, ignoring case, and logs each name checked. One file is
        // returned as it is. With several, the one named after the directory is preferred
        // ("farm/farm.zdb"), falling back to the first listed name. Null is returned when there is
        // none or the directory cannot be listed.
        String path = null;
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                MZLog.MZStabilityLog("打开数据文件查询：" + filename);
                String name = filename.toLowerCase();
                return name.endsWith(".zdb");
            }
        };
        String[] files = projectFile.list(filter);
        if (files != null) {
            MZLog.MZStabilityLog("打开数据文件查询list数量:" + files.length);
        }

        if (files == null || files.length <= 0) {
            return path;
        }

        path = projectFile.getAbsolutePath() + File.separator + files[0];
        MZLog.MZStabilityLog("打开数据文件查询zdbName:" + path);

        if (files.length <= 1) {
            return path;
        }

        String dbName = projectFile.getName() + ".zdb";
        for (String name : files) {
            if (name.equalsIgnoreCase(dbName)) {
                path = projectFile.getAbsolutePath() + File.separator + name;
                return path;
            }
        }

        return path;
    }

    /**
     * 表单有效性检查
     *
     * @param projectPath
     * @param errorBeanList
     * @return
     */
    public boolean formIntegrityCheck(String projectPath, List<ProjectCheckErrorBean> errorBeanList) {
        return true;
    }

    /**
     * 异步 工程检查 监听
     */
    public interface IProjectCheckListen {
        /**
         * Called with the error list when the asynchronous check completes. asyncProjectCheck does
         * not use the returned boolean.
         */
        boolean onComplete(List<String> errorList);
    }

}

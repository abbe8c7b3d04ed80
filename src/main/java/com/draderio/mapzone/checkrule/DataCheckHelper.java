/*
 * Loads data-check rules from a metadata table, runs them against a table and, if asked, its child
 * tables at every depth, then opens screens that show the results and the failing data. The single
 * instance holds all shared state. That state is the rule lists keyed by lowercase table name,
 * per-table error screens, two listeners, and per-rule ignore lists. initData must run first: it
 * sets the ignore file path and loads both the rules and the ignore lists. Checks flow from
 * checkRelationsTable or checkSingleTable into checkTable, which runs each rule with optional
 * before and after hooks. The async variants then start CheckDataResultActivity unless a callback
 * takes the result.
 */
package com.draderio.mapzone.checkrule;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.fragment.app.FragmentActivity;

import com.draderio.mapzone.checkrule.ui.CheckDataResultActivity;
import com.draderio.mapzone.checkrule.ui.DefaultShowCheckErrorActivity;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.data.provider.SQLiteDataProvider;
import com.calvira.dradavo.asynctask.MzCommonTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * All state lives in the one instance; the private constructor keeps callers on getInstance.
 */
public class DataCheckHelper {
    /**
     * 检查一次参与检查的数据的GUID字段名称
     */
    public static final String CHECK_RULE_DATA_KEY = "MZGUID";
    /**
     * Keys read from each rule's JSON parameter by createRule and checkData; a missing key makes
     * getString throw, so that row yields no rule.
     */
    private static final String PARA_RESULT = "LogicResult";
    private static final String PARA_CONDITION = "LogicCondition";
    private static final String PARA_TYPE = "Type";
    private static final String PARA_REALDATASOURCE = "RealDataSource";
    private static final String PARA_METADATASOURCE = "MetadataDataSource";
    private static final String PARA_METAFIELDS = "MetadataFields";
    /**
     * Used as a column name: queryCheckRules loads only rows whose value in this column equals
     * DOMAINDATACHECKITEM.
     */
    private static final String PARA_DATACHECTITEMID = "I_DATACHECTITEMID";

    private static final String DOMAINDATACHECKITEM = "LogicRelationCheckItem";
    //质检规则表名
    private static final String CHECK_TABLENAME = "FS_DATACHECK_ITEM";
    /**
     * Read into the rule id, which is also the key for that rule's ignore data.
     */
    private static final String FIELD_OBJECTID = "OBJECTID";
    private static final String FIELD_TITLENAME = "C_DATACHECTITEMNAME";
    /**
     * String参数
     */
    private static final String FIELD_PARAMETER = "B_DATACHECKPARAMETER";

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private final static DataCheckHelper instance = new DataCheckHelper();
    /**
     * key table name
     * value check item
     */
    private HashMap<String, List<UniCheckRule>> dataCheckRuleMap = new HashMap<String, List<UniCheckRule>>();
    /**
     * 当前应用程序中设置过的检查详细窗口集合
     */
    private HashMap<String, Class<?>> checkErrorActivitys = new HashMap<String, Class<?>>();
    // 检查前后的补充
    private IDataCheckListen seccondCheckListen;

    /**
     * When set, it gets the first chance to show a rule's error data; a true return from its open
     * method means it handled the display.
     */
    private ICheckRuleListen checkRuleListen;

    private static final String IGNORE_FILE_NAME = "checkRuleIgnore.config";
    /**
     * Set only by initData, as the database file's directory joined with IGNORE_FILE_NAME; both
     * reading and saving the ignore data use this path.
     */
    private String ignoreFilePath;
    /**
     * Keyed by rule id; each value holds either IGNORE_DATAS_ALL or a list of ignored row ids in
     * the form ",'id1','id2',".
     */
    private SparseArray<IgnoreItem> ignoreDatas = new SparseArray<IgnoreItem>();
    /**
     * Stored as a rule's whole ignore value to mean the rule is switched off; no id list is kept
     * alongside it.
     */
    public static final String IGNORE_DATAS_ALL = "*";

    private DataCheckHelper() {
    }

    public static DataCheckHelper getInstance() {
        return instance;
    }

    public ICheckRuleListen getCheckRuleListen() {
        return checkRuleListen;
    }

    public void setCheckRuleListen(ICheckRuleListen checkRuleListen) {
        this.checkRuleListen = checkRuleListen;
    }

    /**
     * 判断检查结果是否通过
     *
     * @param checkRules
     * @return
     */
    public static boolean isResultPass(List<UniCheckRule> checkRules) {
        // Stops at the first rule flagged as an error; an empty list counts as a pass.
        for (UniCheckRule checkRule : checkRules) {
            if (checkRule.isCheckError()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取检查规则中未通过的检查项目
     *
     * @param checkRules
     * @return
     */
    public static List<UniCheckRule> getUnpassCheckRules(List<UniCheckRule> checkRules) {
        // Keeps the input order of the failing rules.
        List<UniCheckRule> checkUnPassRules = new ArrayList<UniCheckRule>();
        for (UniCheckRule checkRule : checkRules) {
            if (checkRule.isCheckError()) {
                checkUnPassRules.add(checkRule);
            }
        }
        return checkUnPassRules;
    }

    /**
     * 获取检查规则中未通过的检查项目
     *
     * @param relationResult
     * @return
     */
    public static List<UniCheckRule> getUnpassCheckRules(HashMap<String, List<UniCheckRule>> relationResult) {
        List<UniCheckRule> checkUnPassRules = new ArrayList<UniCheckRule>();
        // Tables are visited in HashMap order, so failing rules from different tables come out in
        // no fixed order.
        for (List<UniCheckRule> checkRules : relationResult.values()) {
            for (UniCheckRule checkRule : checkRules) {
                if (checkRule.isCheckError()) {
                    checkUnPassRules.add(checkRule);
                }
            }
        }
        return checkUnPassRules;
    }

    /**
     * 设置对数据检查前后要做的操作
     *
     * @param listen
     */
    public void setDataCheckListen(IDataCheckListen listen) {
        // checkTable calls this listener before any rule runs, then again after all rules run with
        // only the failed rules and their error rows.
        this.seccondCheckListen = listen;
    }

    /**
     * 判断检查结果是否都通过,为提高效率，如果有一条不通过，即返回false
     *
     * @param checktableRules
     * @return
     */
    public static boolean isResultPass(HashMap<String, List<UniCheckRule>> checktableRules) {
        // An empty map, or tables whose lists are empty, count as a pass.
        for (List<UniCheckRule> checkRules : checktableRules.values()) {
            for (UniCheckRule checkRule : checkRules) {
                if (checkRule.isCheckError()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 注册质检规则不通过的错误规则显示界面详细界面
     *
     * @param tableName
     * @param ActivityClass
     */
    public void registerCheckErrorActivity(String tableName, Class<?> ActivityClass) {
        // The key is lowercased so getCheckErrorActivity matches any case; registering the same
        // table again replaces the earlier class.
        this.checkErrorActivitys.put(tableName.toLowerCase(), ActivityClass);
    }

    public Class<?> getCheckErrorActivity(String tableName) {
        return this.checkErrorActivitys.get(tableName.toLowerCase());
    }

    /**
     * 同步执行检查表及关联表的质检规则
     *
     * @param mainTableName
     * @param pkName
     * @param tableName
     * @return
     */
    public HashMap<String, List<UniCheckRule>> checkRelationsTable(String mainTableName, String pkName,
                                                                   String tableName) {
        // Defaults to also checking child tables.
        return checkRelationsTable(mainTableName, pkName, tableName, true);
    }

    /**
     * 同步执行检查表及关联表的质检规则
     *
     * @param mainTableName
     * @param pkName
     * @param tableName
     * @param isCheckChild  是否检查子表
     * @return
     */
    public HashMap<String, List<UniCheckRule>> checkRelationsTable(String mainTableName, String pkName,
                                                                   String tableName, boolean isCheckChild) {
        // Keys use the table names as they were passed, not lowercased; a table with no rules gets
        // no entry.
        HashMap<String, List<UniCheckRule>> result = new HashMap<>();
        if (TextUtils.isEmpty(tableName))
            tableName = mainTableName;
        // mainTableName and pkName go unchanged to every level, so rules on child tables are run
        // against the main table's condition too.
        List<UniCheckRule> checkResult = checkTable(mainTableName, pkName, tableName);
        if (checkResult != null)
            result.put(tableName, checkResult);
        if (isCheckChild) {
            List<String> childTables = DataManager.getInstance().getChildTables(tableName);
            if (childTables != null && childTables.size() > 0) {
                for (String childTableName : childTables) {
                    // The recursion uses the three-argument overload, which defaults isCheckChild
                    // to true. So once the top call checks children, grandchildren are checked
                    // too. For example, A with child B with child C gives keys A, B and C. A table
                    // reached through two parents is checked again and its key written again.
                    HashMap<String, List<UniCheckRule>> temp = checkRelationsTable(mainTableName, pkName, childTableName);
                    result.putAll(temp);
                }
            }
        }
        return result;
    }

    /**
     * 检查单表
     *
     * @param tableName
     * @param pkName
     * @return
     */
    public List<UniCheckRule> checkSingleTable(String tableName, String pkName) {
        // Lowercasing here makes the returned list line up with the lowercase rule-map keys. Null
        // comes back when the table has no rules.
        tableName = tableName.toLowerCase();
        List<UniCheckRule> checkResult = checkTable(tableName, pkName, tableName);
        return checkResult;
    }

    private List<UniCheckRule> checkTable(String mainTableName, String pkName, String tableName) {
        mainTableName = mainTableName.toLowerCase();
        tableName = tableName.toLowerCase();
        // Looked up in lowercase because queryCheckRules stores keys that way. No rules, or an
        // empty list, makes this return null, which callers skip.
        List<UniCheckRule> checkRules = dataCheckRuleMap.get(tableName);
        if (null != checkRules && checkRules.size() > 0) {
            // Requires DataManager to know every table that has rules, since the provider is taken
            // from that table at once.
            IDataProvider dataProvider = DataManager.getInstance().getTableByName(tableName).getDataProvider();
            if (this.seccondCheckListen != null) {
                this.seccondCheckListen.beforeCheckData(tableName, checkRules);
            }
            // The rules are the same objects held in dataCheckRuleMap, and their error state comes
            // from executeCheck. So the returned list is that same list, and a later check of the
            // table replaces these results.
            for (UniCheckRule checkItem : checkRules) {
                checkItem.executeCheck(dataProvider, mainTableName, pkName);
            }
            if (this.seccondCheckListen != null) {
                // The listener receives only the failed rules plus their rows with duplicates
                // removed by row id.
                List<DataRow> errorDatas = getErrorData(getUnpassCheckRules(checkRules));
                this.seccondCheckListen.afterCheckData(tableName, pkName, getUnpassCheckRules(checkRules),
                        errorDatas);
            }
            return checkRules;
        } else
            return null;
    }

    /**
     * Collects error rows from all given rules and keeps the first row for each id. For example,
     * rule 1 failing rows a and b and rule 2 failing b and c gives a, b, c. The HashMap serves
     * only as a set of ids seen.
     */
    private List<DataRow> getErrorData(List<UniCheckRule> checkRules) {
        List<DataRow> result = new ArrayList<>();
        HashMap<String, Object> dataLog = new HashMap<>();
        for (UniCheckRule r : checkRules) {
            for (DataRow row : r.getErrorDataRows()) {
                if (!dataLog.containsKey(row.getId())) {
                    result.add(row);
                    dataLog.put(row.getId(), null);
                }
            }
        }
        return result;
    }

    /**
     * 异步执行检查表及关联表的质检规则
     *
     * @param mainTableName
     * @param pkName
     * @param tableName
     */
    @Deprecated
    public void asyncCheckData(Context context, String mainTableName, String pkName, String tableName) {
        // Passes a null callback, so the result screen always opens.
        asyncCheckData(context, mainTableName, pkName, tableName, null);
    }

    /**
     * 异步执行检查表及关联表的质检规则
     *
     * @param context
     * @param mainTableName
     * @param pkName
     * @param callback
     */
    public void asyncCheckData(Context context, String mainTableName, String pkName, ICheckResultListen callback) {
        // Starts the check at the main table itself.
        asyncCheckData(context, mainTableName, pkName, mainTableName, callback);
    }

    /**
     * 异步执行检查表及关联表的质检规则
     *
     * @param context
     * @param mainTableName
     * @param pkName
     * @param tableName
     * @param callback
     */
    public void asyncCheckData(Context context, String mainTableName, String pkName, String tableName,
                               final ICheckResultListen callback) {
        // 0 means no particular error-list display mode is requested.
        asyncCheckData(context, mainTableName, pkName, tableName, callback, 0);
    }

    public void asyncCheckSingleTable(Context context, String tableName, String pkName) {
        asyncCheckSingleTable(context, tableName, pkName, null, 0);
    }

    public void asyncCheckSingleTable(Context context, final String tableName, final String pkName, final ICheckResultListen callback, final int howShowErrorData) {
        // Runs the single-table check in doingOperate, then resultOperate casts the object it
        // returns back to the table-to-rules map.
        new MzCommonTask(context, "") {

            @Override
            protected Object doingOperate() throws Exception {
                // checkSingleTable lowercases the name for its own lookup, but the map below is
                // keyed by the caller's spelling.
                List<UniCheckRule> rules = checkSingleTable(tableName, pkName);
                HashMap<String, List<UniCheckRule>> result = new HashMap<>();
                if (rules != null)
                    result.put(tableName, rules);
                return result;
            }

            @Override
            protected boolean resultOperate(Context context, Object result) throws Exception {
                @SuppressWarnings("unchecked")
                HashMap<String, List<UniCheckRule>> checkResult = (HashMap<String, List<UniCheckRule>>) result;
                // A callback that returns true has taken over the result, so no screen is started.
                if (callback != null && callback.afterCheckRule(checkResult)) {
                    return false;
                }
                Intent i = new Intent(context, CheckDataResultActivity.class);
                // Both table extras carry the same name, since a single-table check has no
                // separate main table.
                i.putExtra("main_tableName", tableName);
                i.putExtra("tableName", tableName);
                i.putExtra("filter", pkName);
                // The map goes in as a Serializable extra, so every UniCheckRule in it must
                // serialize too.
                i.putExtra("checkRules", checkResult);
                i.putExtra("showErrorType", howShowErrorData);
                i.putExtra("isCheckChildTable", false);

                Table _t = DataManager.getInstance().getTableByName(tableName);
                if (_t != null) {
                    IDataProvider _dp = _t.getDataProvider();
                    String tempTableName2 = tableName;
                    // Wraps the name in brackets unless it already contains '[' at all. For
                    // example, road becomes [road].
                    if (tempTableName2.indexOf('[') < 0)
                        tempTableName2 = "[" + tempTableName2 + "]";

                    // pkName goes in verbatim as the whole WHERE condition. The limit of 2 lets
                    // size() == 1 prove exactly one row matched; with two matches no pk_uid is
                    // sent.
                    String sql = "SELECT * FROM " + tempTableName2
                            + " WHERE " + pkName + " limit 2";
                    RecordSet _rs = _dp.rawQuery(sql);
                    if (_rs != null && _rs.size() == 1) {
                        String _key = _rs.get(0).getId();
                        if (!TextUtils.isEmpty(_key))
                            i.putExtra("pk_uid", _key);
                    }
                }
                // No FLAG_ACTIVITY_NEW_TASK is added here, so the context given to the task
                // decides whether this start is allowed.
                context.startActivity(i);
                return true;
            }
        }.execute();
    }

    /**
     * 异步执行检查表及关联表的质检规则
     *
     * @param context
     * @param mainTableName
     * @param pkName        查询条件
     * @param tableName     检查的表名
     * @param callback
     * @param howShowErrorData 若不指定错误列表的显示方式，传入0
     */
    public void asyncCheckData(Context context, final String mainTableName, final String pkName, final String tableName, final ICheckResultListen callback, final int howShowErrorData) {

        new MzCommonTask(context, "") {

            @Override
            protected Object doingOperate() throws Exception {
                // Uses the overload that also checks child tables at every depth.
                return checkRelationsTable(mainTableName, pkName, tableName);
            }

            @Override
            protected boolean resultOperate(Context context, Object result) throws Exception {
                @SuppressWarnings("unchecked")
                HashMap<String, List<UniCheckRule>> checkResult = (HashMap<String, List<UniCheckRule>>) result;
                if (callback != null && callback.afterCheckRule(checkResult)) {
                    return false;
                }
                Intent i = new Intent(context, CheckDataResultActivity.class);
                // Unlike the single-table variant, the main table and the checked table may differ
                // here.
                i.putExtra("main_tableName", mainTableName);
                i.putExtra("tableName", tableName);
                i.putExtra("filter", pkName);
                i.putExtra("checkRules", checkResult);
                i.putExtra("showErrorType", howShowErrorData);
                i.putExtra("isCheckChildTable", true);
                // The provider comes from the checked table, while the one-row lookup below reads
                // the main table through it.
                Table _t = DataManager.getInstance().getTableByName(tableName);
                if (_t != null) {
                    IDataProvider _dp = _t.getDataProvider();
                    String tempTableName2 = mainTableName;
                    if (tempTableName2.indexOf('[') < 0)
                        tempTableName2 = "[" + tempTableName2 + "]";

                    String sql = "SELECT * FROM " + tempTableName2
                            + " WHERE " + pkName + " limit 2";
                    RecordSet _rs = _dp.rawQuery(sql);
                    if (_rs != null && _rs.size() == 1) {
                        String _key = _rs.get(0).getId();
                        if (!TextUtils.isEmpty(_key))
                            i.putExtra("pk_uid", _key);
                    }
                }

                context.startActivity(i);
                return true;
            }
        }.execute();
    }

    /**
     * Order matters: the ignore path must be set before getIgnoreDatas reads it. Calling this
     * again reloads the rules and the ignore data wholesale.
     */
    public void initData(String dbPath) {
        long start = System.currentTimeMillis();
        File dataFile = new File(dbPath);
        // For example, dir/data.db gives dir/checkRuleIgnore.config.
        this.ignoreFilePath = dataFile.getParent() + File.separator + IGNORE_FILE_NAME;
        this.dataCheckRuleMap = queryCheckRules();
        ignoreDatas = getIgnoreDatas();

        Log.i("TAG", "加载所有质检项耗时：" + (System.currentTimeMillis() - start) + "ms");
    }

    public boolean contains(String tableName) {
        // Case-insensitive. A true result also means at least one rule exists, since
        // queryCheckRules creates a list only when it adds a rule to it.
        return dataCheckRuleMap.keySet().contains(tableName.toLowerCase());
    }

    public HashMap<String, List<UniCheckRule>> getDataCheckRuleMap() {
        // Returns the live map, not a copy, so changes made by callers affect later checks.
        return dataCheckRuleMap;
    }

    private HashMap<String, List<UniCheckRule>> queryCheckRules() {
        HashMap<String, List<UniCheckRule>> resultDatas = new HashMap<String, List<UniCheckRule>>();
        IDataProvider metaDataProvider = DataManager.getInstance().getMetaDataProvider();
        // A metadata provider that cannot confirm the rule table yields an empty map, which means
        // no table has rules.
        if (!checkHaveTable(metaDataProvider, CHECK_TABLENAME)) {
            return resultDatas;
        }
        // Reads id, title and JSON parameter for each rule whose item id equals
        // DOMAINDATACHECKITEM.
        StringBuilder strSQLBuilder = new StringBuilder("SELECT ")
                .append(FIELD_OBJECTID + "," + FIELD_TITLENAME + "," + FIELD_PARAMETER).append(" FROM ")
                .append(CHECK_TABLENAME).append(" where ").append(PARA_DATACHECTITEMID + "='" + DOMAINDATACHECKITEM + "' ");
        RecordSet datas = metaDataProvider.rawQuery(strSQLBuilder.toString(), true);
        if ((datas != null) && (datas.size() > 0)) {
            ArrayList<DataRow> rows = datas.getDataRows();
            // The try wraps the whole loop: an exception escaping createRule stops the loop, but
            // rules already collected are still returned.
            try {
                for (DataRow row : rows) {
                    UniCheckRule bean = createRule(row);
                    if (bean == null) {
                        Log.i("DataCheckLogic", "bean is null, bean:" + row.getValue(FIELD_TITLENAME));
                    } else {
                        // The rule id here is what the ignore-data methods take as checkRuleId.
                        bean.setId(row.getIntValue(FIELD_OBJECTID));
                        // Grouped under the lowercase of the rule's table name, which is the key
                        // checkTable looks up.
                        String tableName = bean.getTableName().toLowerCase();
                        List<UniCheckRule> rules = resultDatas.get(tableName);
                        if (rules == null) {
                            rules = new ArrayList<>();
                            resultDatas.put(tableName, rules);
                        }
                        rules.add(bean);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultDatas;
    }

    private boolean checkHaveTable(IDataProvider metaDataProvider, String tableName) {
        // Only SQLite providers can report whether a table exists; any other provider counts as
        // not having it.
        if (metaDataProvider instanceof SQLiteDataProvider)
            return ((SQLiteDataProvider) metaDataProvider).isHaveTable(tableName);
        return false;
    }

    private UniCheckRule createRule(DataRow row) throws UnsupportedEncodingException, JSONException {
        String jsonString = null;
        // The parameter column is read from the row JSON under its lowercase name.
        Object stringValue = row.getJSON().get(FIELD_PARAMETER.toLowerCase());
        if (stringValue instanceof byte[]) {
            // BLOB bytes are decoded as GB2312 text. String values are used as they are. Any other
            // type, such as null, gives no rule.
            String value = new String((byte[]) stringValue, "GB2312");
            String utf8 = new String(value.getBytes("UTF-8"), "UTF-8");
            jsonString = utf8;
        } else if (stringValue instanceof String) {
            jsonString = (String) stringValue;
        } else {
            return null;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
            // Rules whose metadata table or listed fields are unknown are dropped before being
            // built.
            if (!checkData(jsonObject)) {
                Log.i("DataCheckLogic", "bean不合格bean:" + row.getValue(FIELD_TITLENAME));
                return null;
            }
            // Arguments are the title, metadata source, condition, result and fields. Only exact
            // CRLF pairs in the condition and result become spaces, so "a>1\r\nAND b<2" becomes
            // "a>1 AND b<2", while a bare "\n" stays.
            UniCheckRule checkTableBean = new UniCheckRule(row.getValue(FIELD_TITLENAME), jsonObject.getString(PARA_METADATASOURCE),
                    (jsonObject.getString(PARA_CONDITION)).replaceAll("\r\n"," "), 
                    (jsonObject.getString(PARA_RESULT)).replaceAll("\r\n"," "),
                    jsonObject.getString(PARA_METAFIELDS));
            return checkTableBean;
        } catch (JSONException e) {
            Log.i("DataCheckLogic", "convertLogicRelationToCheckBean:error" + row.getValue(FIELD_TITLENAME));
            e.printStackTrace();
            return null;
        }
    }

    private boolean checkData(JSONObject jsonObject) throws JSONException {
        String metaDataSource = jsonObject.getString(PARA_METADATASOURCE);
        // The metadata source must name a table DataManager knows.
        Table tb = DataManager.getInstance().getTableByName(metaDataSource);
        if (tb == null) {
            Log.i("DataCheckLogic", "数据库中不存在表：" + metaDataSource);
            return false;
        }
        String fields = jsonObject.getString(PARA_METAFIELDS).trim();
        // An empty field list needs no field check and passes.
        if (TextUtils.isEmpty(fields)) {
            return true;
        }
        // CRLF pairs become spaces before splitting on commas, and each piece is passed on as it
        // is, without trimming.
        String[] fieldsPara = (fields.replaceAll("\r\n", " ")).split(",");
        for (String field : fieldsPara) {
            // The first unknown field rejects the whole rule.
            if ((tb.getStructField(field) == null)) {
                Log.i("DataCheckLogic", "表" + metaDataSource + "不存在字段：" + field);
                return false;
            }
        }
        return true;
    }

    /**
     * 打开质检规则对应的错误详细
     *
     * @param context
     * @param rule
     */
    public void openCheckRuleErrorData(Context context, ArrayList<UniCheckRule> checkRuleList, UniCheckRule rule, String errorTableName,
                                       String pkName) {
        // Uses display mode 0, meaning no particular mode.
        openCheckRuleErrorData(context, checkRuleList, rule, errorTableName, pkName, 0);
    }

    /**
     * 打开质检规则对应的错误详细
     *
     * @param context
     * @param rule
     */
    public void openCheckRuleErrorData(Context context, ArrayList<UniCheckRule> checkRuleList, UniCheckRule rule, String errorTableName,
                                       String pkName, int howShowErrorData) {
        // The listener may handle the display itself; a true return ends the method before any
        // activity is chosen.
        if (null != this.checkRuleListen
                && this.checkRuleListen.openCheckRuleErrorData(rule, errorTableName, pkName)) {
            return;
        }
        // A class registered for the rule's table with registerCheckErrorActivity takes precedence
        // over any default.
        Class<?> activity = getCheckErrorActivity(rule.getTableName().toLowerCase());
        Intent i = new Intent();
        if (activity == null) {
            if (checkRuleListen != null) {
                // The mode-specific default is tried first, then the listener's general default.
                activity = checkRuleListen.getDefaultErrorActivity(howShowErrorData);
                if (activity == null)
                    activity = checkRuleListen.getDefaultErrorActivity();
                // The flag is added whenever the listener is consulted in this branch, even if it
                // returned no class.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 加入该标志，用在Activity以外的Context启动
            }
        }
        // With neither a registered class nor a listener default, DefaultShowCheckErrorActivity is
        // opened.
        i.setClass(context, activity == null ? DefaultShowCheckErrorActivity.class : activity);
        i.putExtra("tableName", rule.getTableName());
        i.putExtra("PRIMARY_KEY", pkName);
        // 选中的检查项规则
        i.putExtra("checkRule", rule);
        // Both the chosen rule and the full list travel as Serializable extras.
        i.putExtra("checkRuleList", checkRuleList);
        context.startActivity(i);
    }
    /**
     * 判断规则的所有规则是否都忽略
     * @param checkRuleId
     * @return
     */
    public boolean isIgnoreAllData(int checkRuleId) {
        String ignoreData = getCheckRuleIgnoreDatas(checkRuleId);
        // True only when the stored value is exactly IGNORE_DATAS_ALL; a rule with no entry
        // returns false.
        return ignoreData != null && ignoreData.equals(IGNORE_DATAS_ALL);
    }
    /**
     * 设置规则忽略指定数据
     *
     * @param checkRuleId
     * @param id
     */
    public void checkRuleAddIgnoreData(final int checkRuleId, String id) {
        // Ids are stored as ",'a','b',". Adding a to nothing gives ",'a',", and adding b then
        // gives ",'a','b',". The commas around each quoted id make contains match whole ids only,
        // so 'b' never matches inside 'ab'. A rule already set to IGNORE_DATAS_ALL stays
        // unchanged.
        String ignoreData = getCheckRuleIgnoreDatas(checkRuleId);
        if (TextUtils.isEmpty(ignoreData))
            ignoreData = ",";
        else {
            if (ignoreData.equals(IGNORE_DATAS_ALL) || ignoreData.contains(",'" + id + "',"))
                return;
        }
        setCheckRuleIgnoreDatas(checkRuleId, ignoreData + "'" + id + "',");
    }

    public void checkRuleRemoveIgnoreData(final int checkRuleId, String id) {
        String ignoreData = getCheckRuleIgnoreDatas(checkRuleId);
        if (!TextUtils.isEmpty(ignoreData)
                && ignoreData.contains(",'" + id + "',")) {
            // Replacing ",'a'," with "," keeps the format intact: ",'a','b'," becomes ",'b',".
            ignoreData = ignoreData.replace(",'" + id + "',", ",");
            if (ignoreData.equals(",")) {
                // A lone comma means no ids are left, so the entry is removed instead of storing
                // an empty list.
                ignoreData = null;
            }
            setCheckRuleIgnoreDatas(checkRuleId, ignoreData);
        }
    }

    public void setCheckRuleIsExecte(final int checkRuleId, boolean isExecte) {
        // true deletes the rule's entry, including any single ignored ids; false replaces whatever
        // was stored with IGNORE_DATAS_ALL.
        setCheckRuleIgnoreDatas(checkRuleId, isExecte ? null : IGNORE_DATAS_ALL);
    }

    /**
     * 设置忽略编号
     *
     * @param checkRuleId
     * @param datas
     */
    private void setCheckRuleIgnoreDatas(final int checkRuleId, String datas) {
        // A null value removes the entry. A null value for a rule with no entry returns without
        // writing the file. Every other path rewrites the file, even when the value did not
        // change.
        IgnoreItem item = ignoreDatas.get(checkRuleId);
        if (item == null) {
            if (datas == null)
                return;
            ignoreDatas.put(checkRuleId, new IgnoreItem(checkRuleId, datas));
        } else {
            if (datas == null) {
                ignoreDatas.remove(checkRuleId);
            } else {
                String odatas = item.getIgnoreDataIds();
                if (!odatas.equals(datas))
                    item.setIgnoreDataIds(datas);
            }
        }
        saveIgnoreDatas(ignoreDatas);
    }

    private void saveIgnoreDatas(SparseArray<IgnoreItem> ignores) {
        // The file holds one JSON array of every item's toJSON and is rewritten in full, not
        // appended.
        JSONArray array = new JSONArray();
        int count = ignores.size();
        for (int i = 0; i < count; i++) {
            IgnoreItem item = ignores.valueAt(i);
            array.put(item.toJSON());
        }
        Writer writer = null;
        try {
            FileOutputStream fos;
            fos = new FileOutputStream(ignoreFilePath, false);

            // The default charset is used for both writing and reading, so the two stay consistent
            // on one device.
            writer = new OutputStreamWriter(fos);
            writer.write(array.toString());
        } catch (IOException e) {
            // A failed write is only printed; the in-memory ignore data keeps the new value
            // regardless.
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 读取规则忽略数据
     */
    private SparseArray<IgnoreItem> getIgnoreDatas() {
        SparseArray<IgnoreItem> datas = new SparseArray<IgnoreItem>();
        // A missing file simply means nothing is ignored yet.
        if (!new File(ignoreFilePath).exists()) {
            return datas;
        }
        BufferedReader reader = null;
        try {
            FileInputStream fis;
            fis = new FileInputStream(ignoreFilePath);
            reader = new BufferedReader(new InputStreamReader(fis));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators before the whole text is parsed as one JSON
                // array.
                result.append(line);
            }
            JSONArray jsonArray = (JSONArray) new JSONTokener(result.toString()).nextValue();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                IgnoreItem item = new IgnoreItem(jsonObject);
                // If two entries share a rule id, the later one replaces the earlier.
                datas.put(item.getCheckRuleId(), item);
            }
        } catch (JSONException e) {
            // A parse error partway keeps the items read before it.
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
        return datas;
    }

    /**
     * 获取被忽略的编号
     *
     * @param checkRuleId
     * @return
     */
    public String getCheckRuleIgnoreDatas(int checkRuleId) {
        IgnoreItem item = ignoreDatas.get(checkRuleId);
        // Returns null when the rule has no entry, which the add and remove methods treat as an
        // empty list.
        return item == null ? null : item.getIgnoreDataIds();
    }

    /**
     * 错误信息显示。
     *
     * @param context
     * @param rule
     */
    public boolean showErrorList(FragmentActivity context, UniCheckRule rule) {
        // Only the listener can show this list; false means there is no listener or it declined.
        // The rule's own error data is passed along.
        return checkRuleListen != null && checkRuleListen.openCheckRuleErrorData(context,rule, rule.getTableName(), rule.getErrorData());
    }

}

/*
 * Holds the per-layer settings of one table (display templates, query definitions, autofill,
 * coordinate capture, field rules, export flags, watermark and more) and moves them between fields
 * and one layer object in a project settings file. loadProperties fills the fields from a layer
 * JSON object; saveProperties reads the whole file, finds or appends the object whose table-name
 * entry equals structName, overwrites it through putJsonValue and writes the file back. readFile
 * accepts plain JSON or text that AdvancedSettingsDESUtil can decrypt, while writeFile always
 * writes the encrypted form. Both directions expect DataManager.getInstance().getTable(structName)
 * to return a table, since its alias is copied into the layer object and into each custom query.
 * getDescription, getDistinguishable and getAttachmentFileName expand bracketed field names in the
 * stored templates against a DataRow.
 */
package com.draderio.mapzone.data.core;

import android.text.TextUtils;

import com.draderio.mapzone.data.bean.AutoFillFieldValueBean;
import com.draderio.mapzone.data.bean.AutofillAreaOrLengthBean;
import com.draderio.mapzone.data.bean.CustomCoordinateObject;
import com.draderio.mapzone.data.bean.CustomQueryBean;
import com.draderio.mapzone.data.bean.CustomQueryFieldBean;
import com.draderio.mapzone.data.bean.ExtendsFieldRuleBean;
import com.draderio.mapzone.data.bean.FieldAutoFillCalculate;
import com.draderio.mapzone.data.bean.FieldAutoFillConst;
import com.draderio.mapzone.data.bean.FieldAutoFillCrossLayer;
import com.draderio.mapzone.data.bean.FieldAutoFillEnvironmentVar;
import com.draderio.mapzone.data.bean.FieldAutoIncrementRule;
import com.draderio.mapzone.data.bean.IFieldAutoFill;
import com.draderio.mapzone.data.bean.TimeFieldBean;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.mzform.valuerule.ValueRule;
import com.draderio.mapzone.mzform.valuerule.ValueRuleManager;
import com.draderio.mapzone.mzform.valuerule.ValueRuleUtil;
import com.draderio.mapzone.utils.AdvancedSettingsDESUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图层属性
 */
public class StructProperties {
    /**
     * Written as the root "version" entry on every save, both when a layer is updated in an
     * existing file and when a new file is built.
     */
    public static final int version = 21;
    public static final String JK_TABLE_NAME = "表名称";
    /**
     * Key read by parseAllowShowHistoryFields; the names found under it are kept upper-cased in
     * allowSavedHistoryFields.
     */
    public static final String ALLOW_SAVED_HISTORY_FIELDS = "允许保存历史记录的字段";
    public static final String JK_AUTO_FILL_FIELD_VALUE = "自动填写字段值";
    public static final String SHOW_CHILDTABLE = "是否显示子表";
    public static final String CHILDTABLE = "子表配置";
    public static final String SHOW_CHILDTABLELISTE = "子表列表";
    public static final String APPENDIX_CUSTOM_NAME = "附件自定义值内容设置";
    public static final String APPENDIX_USE_ZDB_FIELD_TYPE = "使用数据库照片类型";

    public static final String ISEARCH_JSONNAME = "简要信息定义";
    public static final String DISTINGUISHABLE_JSONNAME = "可区分标识定义";
    public static final String DARA_LOCK_JSONNAME = "数据锁定";
    public static final String FORBID_TOPOLOGY_JSONNAME = "禁用拓扑";
    public static final String FORBID_TOPOLOGY_TO_OTHERLAYER_JSONNAME = "跨图层拓扑";
    public static final String FORBID_SUPER_BOUNDARY_JSONNAME = "禁止超边界";
    public static final String FORBID_LAYER_INTERSECT_JSONNAME = "禁止图层相交";
    public static final String QUERYSHOW_JSONNAME = "显示字段定义";
    public static final String QUERY_FULL_SCREEN_SHOW_JSONNAME = "全屏显示字段定义";
    public static final String MAYQUERYSHOW_JSONNAME = "被查询字段定义";
    public static final String PHOTONAME_JSONNAME = "附件命名定义";

    public static final String QUERYFIELD_JSONNAME = "查询字段定义";
    public static final String QUERYFIELD_JSONNAME_NAME = "名称";
    public static final String QUERYFIELD_JSONNAME_TYPE = "类型";
    /**
     * Query type values decide the shape of the query-fields entry: "1" saves an object of
     * field-to-value pairs, "2" saves an array of field names.
     */
    public static final String QUERYFIELD_JSONNAME_TYPE_KV = "1";
    public static final String QUERYFIELD_JSONNAME_TYPE_FUZZY = "2";
    public static final String QUERYFIELD_JSONNAME_QUERY_FIELDS = "查询字段";
    public static final String QUERYFIELD_JSONNAME_QUERY_RESULT_FIELDS = "结果字段";

    public static final String TABLE_TOOLS = "工具箱配置";
    public static final String OPTIONAL_FIELD = "可多选字段";
    public static final String FUZZY_SEARCH_SETTING = "模糊查询设置";
    public static final String FUZZY_SEARCH_FORMAT = "结果显示语句";
    public static final String FUZZY_SEARCH_FIELD = "被查询字段";
    /**
     * Both fuzzy-search strings are read from, and written back to, the two entries of the
     * FUZZY_SEARCH_SETTING object.
     */
    private String fuzzySearchField = "";
    private String fuzzySearchFormat = "";
    /**
     * Table name of this layer; saving matches it against each layer object's JK_TABLE_NAME entry,
     * and custom queries are filtered by it.
     */
    protected String structName;// 表名称

    public static final String GET_IMPORT_SHAPE = "是否可以导入shape";
    public static final String GET_EXPORT_SHAPE = "是否可以导出shape";
    public static final String GET_EXPORT_APPENDIX = "是否导出附件";
    public static final String GET_EXPORT_FILTER = "导出条件";
    public static final String GET_EXPORT_CATALOGUE = "导出目录";
    public static final String GET_EXPORT_CATALOGUE_ISGROUPING = "目录是否分组";
    public static final String GET_EXPORT_CATALOGUE_ISTRANSLATE = "是否对导出目录翻译";
    public static final String GET_EXPORT_ISCLASSIFY = "是否分类";
    public static final String GET_EXPORT_FILENAME = "导出附件命名格式";
    private boolean isImportShape = true;
    private boolean isExportShape = true;
    private boolean isExportAppendix = true;
    private String exportFilter = "";
    private String exportCatalogue = "";
    private boolean exportCatalogueIsGrouping = false;
    private boolean exportIsClassify = false;
    private boolean exportCatalogueIsTranslate = false;
    private String exportFileName = "";

    private String descriptionExpression = "";
    /**
     * The same "[mzguid]" default is used by loadProperties when the attachment-name key is
     * missing, so a file without that key loads back to this value.
     */
    private String attachmentFileNameExpression = "[mzguid]";
    private int attachmentFileUnique = 0;
    private String distinguishableValue = "";
    /**
     * Kept as a string; "0" is both the initial value and the fallback loadProperties uses for a
     * missing key.
     */
    private String dataClockValue = "0";
    private String forbidTopology = "0";
    private String forbidSuperBoundary = "";
    private String forbidLayerIntersect = "";
    private String fieldsQueryStr = "";
    private String fieldsInListViewStr = "";
    private String fieldsInFullScreenListViewStr = "";
    /**
     * Raw watermark object as loaded or set; putJsonValue writes it as it stands, so it is the
     * source of the saved watermark entry rather than the individual waterM* fields.
     */
    private JSONObject waterMarkSetting = null;
    /**
     * Replaced as a whole when the layer object has the autofill key; beans reporting isEmpty are
     * left out on save.
     */
    private List<AutoFillFieldValueBean> autoFillFieldValues = new ArrayList<AutoFillFieldValueBean>();
    private List<TimeFieldBean> timeFieldBean = new ArrayList<>();

    public static final String JSONOBJ_COUNTCASE = "计算方案";
    public static final String JSONOBJ_SELECTEDFIELD = "字段";
    public static final String JSONOBJ_SELECTEDUNIT = "单位";
    public static final String JSONOBJ_PROJECTIONCOORDINATE = "投影坐标系";

    public static final String LENGTH_JSONNAME = "长度";
    public static final String AREA_JSONNAME = "面积";

    public static final String CASCADED_JSONNAME = "级联字段定义";
    public static final String GET_COORDINATE = "获取坐标";
    public static final String GET_COORDINATE_SRID = "坐标系";
    public static final String GET_COORDINATE_PROJECTION_METHOD = "投影方式";
    public static final String GET_COORDINATE_IS_USED_PARAM = "是否使用参数";
    public static final String GET_COORDINATE_USED_AVG_COOR = "使用平均坐标";
    public static final String GET_COORDINATE_FIELDX = "字段x";
    public static final String GET_COORDINATE_FIELDY = "字段y";
    public static final String GET_COORDINATE_ELEVATION = "高程";
    public static final String GET_DECIMAL_ACCURACY = "小数位精度";
    public static final String GET_DECIMAL_ACCURACY_FIELDX = "字段x小数位精度";
    public static final String GET_DECIMAL_ACCURACY_FIELDY = "字段y小数位精度";
    public static final String GET_DECIMAL_ACCURACY_ELEVATION = "高程小数位精度";
    public static final String FIELD_CHECK_RULE = "字段检查规则";

    public static final String UINT_MU = "亩";
    public static final String UINT_M = "米";
    public static final String UINT_KM = "公里";
    public static final String UINT_HECTURE = "公顷";
    public static final String UINT_SQUAREM = "平方米";


    public static final String TIME_TYPE = "时间格式化字段配置";
    public static final String TIME_TYPE_FIELD = "字段";
    public static final String TIME_TYPE_FIELD_TYPE = "字段类型";
    public static final String TIME_TYPE_FIELD_FORMAT = "格式化规则";

    public static final String FIELD_AUTOINCREASE_RULE = "字段编号自增规则";
    public static final String FIELD_AUTOINCREASE_RULE_FIELDNAME = "字段名";
    public static final String FIELD_AUTOINCREASE_RULE_CODING_STEP = "编码自增步长";
    public static final String FIELD_AUTOINCREASE_RULE_CODING_LENGTH = "编码长度";
    public static final String FIELD_AUTOINCREASE_RULE_CODING_RANGE = "编码范围";
    public static final String FIELD_AUTOINCREASE_RULE_FIELD_FILL_ZERO_RULE = "字段补0规则";
    public static final String FIELD_AUTOINCREASE_RULE_FIELD_FILL_CHAR = "编号字段填充字符";

    public static final String FIELD_EXTENDS_FIELD_RULE = "继承字段规则";
    public static final String FIELD_EXTENDS_FIELD_RULE_FOREIGN_KEY = "外键字段";
    public static final String FIELD_EXTENDS_FIELD_RULE_MAX_VALUE_XH_FIELD = "取最大值的序号字段";
    public static final String FIELD_EXTENDS_FIELD_RULE_EXTENDS_FIELD = "继承字段";

    /**
     * Empty strings with accuracy -1 are also what parseAreaJsonObject returns when the stored
     * entry is not a JSON object, so an unset and an unreadable area or length setting look the
     * same.
     */
    private AutofillAreaOrLengthBean autofillAreaBean = new AutofillAreaOrLengthBean("", "", "", "", -1);
    private AutofillAreaOrLengthBean autofillLengthBean = new AutofillAreaOrLengthBean("", "", "", "", -1);

    private String multipleChoiceFieldStr = "";
    /**
     * Lower-cased lookup copy of multipleChoiceFieldStr split on commas; both setters rebuild it
     * so isMultipleChoiceField sees the current string.
     */
    private ArrayList<String> multipleChoiceFieldList = new ArrayList<String>();
    private List<CustomQueryBean> customQueryBeanList = new ArrayList<CustomQueryBean>();
    private CustomCoordinateObject customCoordinateObject = new CustomCoordinateObject();
    private List<StructField> customStructFields;
    private List<String> fieldsOfDataIntegrity;
    private List<String> primaryKeys;


    private List<String> tableTools = new ArrayList<>();
    private List<String> childList = new ArrayList<>();
    /**
     * Starts as "1"; saveTableChild turns an empty or null value into "0" before writing and
     * stores that back here.
     */
    private String showChildTable = "1";

    /**
     * Each inner list is one cascade group; it is saved as one comma-joined string and split on
     * commas again when loaded.
     */
    private List<List<String>> cascadeFieldsGroup = new ArrayList<>();
    /**
     * Rules loaded from a layer object are also registered with ValueRuleManager, so this list and
     * the manager hold the same rule objects.
     */
    private List<ValueRule> rules = new ArrayList<ValueRule>(); // 字段检查规则
    private List<String> allowSavedHistoryFields = new ArrayList<String>();
    private FieldAutoIncrementRule fieldAutoIncrementRule = new FieldAutoIncrementRule();
    private ExtendsFieldRuleBean extendsFieldRuleBean = new ExtendsFieldRuleBean();

    private String waterMTLocation = "";
    private String waterMTSize = "";
    private String waterMTColor = "";
    private String waterMTAlpha = "";
    private String waterMBcolor = "";
    private String waterMBalpha = "";
    private String waterMShowC = "";
    private String appendixCustomName = "";
    private boolean isUsedZdbFiled = false;
    private boolean waterMIsShow;
    /**
     * Public and mutable; saved as a JSON array under FORBID_TOPOLOGY_TO_OTHERLAYER_JSONNAME, and
     * loading appends to whatever it already holds.
     */
    public List<String> topologyToOtL = new ArrayList<>();

    /**
     * Creates the file if needed and merges this layer into it; true on success, false after
     * printing the stack trace for any IOException or JSONException, including text readFile
     * cannot decrypt, in which case the file is left as it was.
     */
    public boolean saveProperties(String projFile) {
        try {
            File myFile = new File(projFile);
            if (myFile.exists() == false) {
                myFile.createNewFile();
            }
            writerToFile(myFile);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Read-modify-write of the whole settings document: other layers and any keys putJsonValue
     * does not write are carried over unchanged.
     */
    private void writerToFile(File myFile) throws IOException, JSONException {
        String content = readFile(myFile);
        // Null or empty text means there is nothing to merge into, so a fresh document holding
        // only this layer is written instead.
        if (TextUtils.isEmpty(content)) { // 需要创建整个文件
            writerToNewFile(myFile);
            return;
        }
        JSONObject root = new JSONObject(content);
        boolean isHasTable = false;
        JSONArray arr;
        // A root without the layer array gets an empty one attached first, so the search below
        // finds nothing and the append branch adds this layer.
        if (root.has("图层")) {
            arr = root.getJSONArray("图层");
        } else {
            arr = new JSONArray();
            root.put("图层", arr);
        }

        for (int i = 0; i < arr.length(); i++) {
            JSONObject tableObj = arr.getJSONObject(i);
            // getString throws JSONException for a layer object without the table-name entry; that
            // ends the save with false and the file is not rewritten.
            String tableName = tableObj.getString("表名称");
            if (structName.equals(tableName)) {
                // put overwrites each key this class owns inside the existing object, so extra
                // keys a layer object carries survive the save; break means only the first
                // matching layer is updated.
                putJsonValue(tableObj);
                arr.put(i, tableObj);
                isHasTable = true;
                break;
            }
        }
        // No layer matched structName, so a new object is appended at the end of the array.
        if (isHasTable == false) { // 需要添加
            JSONObject tableObj = new JSONObject();
            putJsonValue(tableObj);
            arr.put(tableObj);
        }

        // The version is overwritten even when the file held another value, so a saved file always
        // carries this class's version.
        root.put("version", version);
        writeFile(myFile, root);
    }

    /**
     * Lines are concatenated without separators; JSON tolerates the lost line breaks, and the
     * joined text is what decryption is attempted on.
     */
    public static String readFile(File file) throws IOException {
        FileInputStream is = new FileInputStream(file);
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }

        br.close();
        is.close();

        String orString = sb.toString();
        JSONObject obj = null;
        String JiemiString = null;
        try {
            // Text that parses as a JSON object is returned exactly as read; any parse failure,
            // including an empty file, sends the text to decryption instead.
            obj = new JSONObject(orString);
        } catch (Exception e) {
            JiemiString = AdvancedSettingsDESUtil.getDe3DesString(orString);
            // Text that does not decrypt fails the read, so the caller does not overwrite the file.
            if (JiemiString == null && !orString.isEmpty()) {
                throw new IOException("cannot decrypt " + file);
            }
            // The decrypted text is not parsed here; writerToFile's new JSONObject call throws if
            // it is not JSON.
            return JiemiString;
        }
        return orString;
    }

    /**
     * The document is encrypted with AdvancedSettingsDESUtil before writing, so files written here
     * are never plain JSON; FileOutputStream without append replaces the previous contents.
     */
    public static void writeFile(File file, JSONObject root) throws IOException {

        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(file);
        OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
        String string = AdvancedSettingsDESUtil.get3DesString(root.toString());
        osw.write(string);
        osw.flush();
        osw.close();
        fos.close();
    }

    /**
     * Fills one layer object with every setting; the child-table object must be put before
     * saveTableChildList runs because that method adds the child list inside it.
     */
    private void putJsonValue(JSONObject tableObj) throws JSONException {
        tableObj.put(JK_TABLE_NAME, structName);
        // The alias is looked up again on each save, so the stored alias follows the table's
        // current alias.
        String tableAliastringName = DataManager.getInstance().getTable(structName).getTableAliasName();
        tableObj.put("表别名", tableAliastringName);
        tableObj.put(ISEARCH_JSONNAME, descriptionExpression);
        tableObj.put(DISTINGUISHABLE_JSONNAME, distinguishableValue);
        tableObj.put(DARA_LOCK_JSONNAME, dataClockValue);
        tableObj.put(FORBID_TOPOLOGY_JSONNAME, forbidTopology);
        tableObj.put(FORBID_SUPER_BOUNDARY_JSONNAME, forbidSuperBoundary);
        tableObj.put(FORBID_LAYER_INTERSECT_JSONNAME, forbidLayerIntersect);
        tableObj.put(QUERYSHOW_JSONNAME, fieldsInListViewStr);
        tableObj.put(QUERY_FULL_SCREEN_SHOW_JSONNAME, fieldsInFullScreenListViewStr);
        tableObj.put(OPTIONAL_FIELD, multipleChoiceFieldStr);
        tableObj.put(MAYQUERYSHOW_JSONNAME, fieldsQueryStr);
        tableObj.put(PHOTONAME_JSONNAME, attachmentFileNameExpression);
        // The value is either "" (no custom queries or a JSON failure) or an array holding only
        // the queries of this table.
        tableObj.put(QUERYFIELD_JSONNAME, saveQueryFieldsJson(structName));
        tableObj.put(AREA_JSONNAME, saveAutofillAreaOrLength(autofillAreaBean));
        tableObj.put(LENGTH_JSONNAME, saveAutofillAreaOrLength(autofillLengthBean));
        tableObj.put(CASCADED_JSONNAME, getGradeFieldJson());
        tableObj.put(GET_COORDINATE, saveAutoGetCoordinateObject(customCoordinateObject));
        tableObj.put(JK_AUTO_FILL_FIELD_VALUE, getAutoFillFieldJsonArray());
        tableObj.put(FIELD_CHECK_RULE, ValueRuleUtil.rulesToJSONArray(getValueRuleList()));
        tableObj.put(TABLE_TOOLS, saveTableTools());
        tableObj.put(CHILDTABLE, saveTableChild());
        tableObj.put(FIELD_AUTOINCREASE_RULE, saveAutoIncreaseFieldBH());
        // Depends on the CHILDTABLE object put on the line above; moving this call earlier makes
        // getJSONObject fail and the child list is not saved.
        saveTableChildList(tableObj);
        tableObj.put(FIELD_EXTENDS_FIELD_RULE, saveExtendsFieldRule());
        saveTimeFieldBean(tableObj);
        saveFuzzeSearchContent(tableObj);
        tableObj.put(GET_IMPORT_SHAPE, isImportShape);
        tableObj.put(GET_EXPORT_SHAPE, isExportShape);
        tableObj.put(GET_EXPORT_APPENDIX, isExportAppendix);
        tableObj.put(GET_EXPORT_FILTER, exportFilter);
        tableObj.put(GET_EXPORT_CATALOGUE, exportCatalogue);
        tableObj.put(GET_EXPORT_CATALOGUE_ISGROUPING, exportCatalogueIsGrouping);
        tableObj.put(GET_EXPORT_ISCLASSIFY, exportIsClassify);
        tableObj.put(GET_EXPORT_CATALOGUE_ISTRANSLATE, exportCatalogueIsTranslate);
        tableObj.put(GET_EXPORT_FILENAME, exportFileName);

        // org.json removes a key when put is given null, so while no watermark object has been
        // loaded or set, an existing watermark entry is dropped from the layer object.
        tableObj.put(WATERMARK_SETTING, waterMarkSetting);
        saveAppdendixCustomName(tableObj);
        saveIsUsedAdbFieldTForAdjuctT(tableObj);
        saveTopologyToOtL(tableObj);
        savelayerAbbreviation(tableObj);
        saveIncrementSetting(tableObj);
    }

    /**
     * Writes one nested object with the increment-show flag, the field names and the landscape and
     * portrait column counts; any failure is printed and the key is simply not written.
     */
    private void saveIncrementSetting(JSONObject tableObj) {
        try {
            JSONObject object = new JSONObject();
            object.put(INCREMENT_SHOW, isIncrementShow);
            JSONArray array = new JSONArray();
            for (String f : incrementShowFields) {
                array.put(f);
            }
            object.put(INCREMENT_SHOW_FIELD, array);
            object.put(INCREMENT_SHOW_HENGPING, getHengPingRow());
            object.put(INCREMENT_SHOW_SHUPING, getShuPingRow());
            tableObj.put(INCREMENT_SETTING, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults of 5 landscape and 3 portrait columns; parseIncrementSetting restores these same
     * numbers when the stored object lacks either key.
     */
    private int hengPingRow = 5;
    private int shuPingRow = 3;

    public int getHengPingRow() {
        return hengPingRow;
    }

    public void setHengPingRow(int hengPingRow) {
        this.hengPingRow = hengPingRow;
    }

    public int getShuPingRow() {
        return shuPingRow;
    }

    public void setShuPingRow(int shuPingRow) {
        this.shuPingRow = shuPingRow;
    }

    /**
     * Read with getBoolean by parseIncrementSetting, which treats this key as required for the
     * rest of the increment setting to load.
     */
    private boolean isIncrementShow = false;
    public static final String INCREMENT_SHOW = "是否设置为选择节点";
    public static final String INCREMENT_SHOW_FIELD = "节点展示字段";
    public static final String INCREMENT_SHOW_HENGPING = "横屏显示列数";
    public static final String INCREMENT_SHOW_SHUPING = "竖屏显示列数";

    public static final String INCREMENT_SETTING = "以记录为单位上传配置";
    public static final String LAYER_ABBREVIATION = "图层简称";


    private String layerAbbreviation = "";


    /**
     * Written even when empty, so loading always finds the key after a save.
     */
    private void savelayerAbbreviation(JSONObject tableObj) {
        try {
            tableObj.put(LAYER_ABBREVIATION, layerAbbreviation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the list into a JSON array in list order; parseTopologyToOtL reads it back element by
     * element as strings.
     */
    private void saveTopologyToOtL(JSONObject tableObj) {
        try {
            JSONArray array = new JSONArray();
            for (String string : topologyToOtL) {
                array.put(string);
            }
            tableObj.put(FORBID_TOPOLOGY_TO_OTHERLAYER_JSONNAME, array);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saved as a JSON boolean; parseIsUsedZdbFieldForAdjunctType reads it with getBoolean and
     * keeps the old value if the key is absent.
     */
    private void saveIsUsedAdbFieldTForAdjuctT(JSONObject tableObj) {
        try {
            tableObj.put(APPENDIX_USE_ZDB_FIELD_TYPE, isUsedZdbFiled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saved as a plain string and read back unchanged by parseAppendixCustomName.
     */
    private void saveAppdendixCustomName(JSONObject tableObj) {
        try {
            tableObj.put(APPENDIX_CUSTOM_NAME, appendixCustomName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveWaterMarkContent(JSONObject tableObj) {
        try {
            JSONObject basicSetting = new JSONObject();
            basicSetting.put(WATERMARK_TEXT_LOCATION, waterMTLocation);
            basicSetting.put(WATERMARK_TEXT_SIZE, waterMTSize);
            basicSetting.put(WATERMARK_TEXT_COLOR, waterMTColor);
            basicSetting.put(WATERMARK_TEXT_ALPHA, waterMTAlpha);
            basicSetting.put(WATERMARK_BACKGROUND_COLOR, waterMBcolor);
            basicSetting.put(WATERMARK_BACKGROUND_ALPHA, waterMBalpha);

            JSONObject watermarkSetting = new JSONObject();
            watermarkSetting.put(WATERMARK_SETTING_ISSHOW, waterMIsShow);
            watermarkSetting.put(WATERMARK_BASIC_SETTING, basicSetting);
            watermarkSetting.put(WATERMARK_SHOWCONTENTS, waterMShowC);
            tableObj.put(WATERMARK_SETTING, watermarkSetting);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 模糊查询设置 结果显示文本+被查询字段定义
    private void saveFuzzeSearchContent(JSONObject tableObj) {
        try {
            JSONObject fuzzyObj = new JSONObject();
            fuzzyObj.put(FUZZY_SEARCH_FORMAT, fuzzySearchFormat);
            fuzzyObj.put(FUZZY_SEARCH_FIELD, fuzzySearchField);
            tableObj.put(FUZZY_SEARCH_SETTING, fuzzyObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each bean becomes an object with field, field-type and format entries; a bean whose entries
     * cannot be put is left out while the others are still written, and the array is written even
     * when empty.
     */
    private void saveTimeFieldBean(JSONObject tableObj) {
        JSONArray timeFieldArr = new JSONArray();
        for (TimeFieldBean bean : timeFieldBean) {
            JSONObject timeFieldObj = new JSONObject();
            try {
                timeFieldObj.put(TIME_TYPE_FIELD, bean.getFieldName());
                timeFieldObj.put(TIME_TYPE_FIELD_TYPE, bean.getFieldType());
                timeFieldObj.put(TIME_TYPE_FIELD_FORMAT, bean.getFieldFormat());
                timeFieldArr.put(timeFieldObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            tableObj.put(TIME_TYPE, timeFieldArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty rule yields an empty object; parseExtendsFieldsRule then finds no extends-field key
     * and leaves the rule bean as it is, so an empty rule round-trips as empty.
     */
    private JSONObject saveExtendsFieldRule() {
        JSONObject resultObj = new JSONObject();

        if (extendsFieldRuleBean.isEmpty()) {
            return resultObj;
        }
        try {
            resultObj.put(FIELD_EXTENDS_FIELD_RULE_FOREIGN_KEY, extendsFieldRuleBean.getForeignKey());
            resultObj.put(FIELD_EXTENDS_FIELD_RULE_MAX_VALUE_XH_FIELD, extendsFieldRuleBean.getMaxValueXHField());
            JSONArray fieldsArr = new JSONArray();
            List<String> fields = extendsFieldRuleBean.getExtendsFields();
            for (String field : fields) {
                fieldsArr.put(field);
            }
            resultObj.put(FIELD_EXTENDS_FIELD_RULE_EXTENDS_FIELD, fieldsArr);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultObj;
    }


    /**
     * 子表列表
     */
    private void saveTableChildList(JSONObject tableObj) {
        try {
            // The child list is stored inside the child-table object, not at layer level, which is
            // where parseTableChildList reads it from.
            JSONObject object = tableObj.getJSONObject(CHILDTABLE);
            JSONArray tools = new JSONArray();
            for (String tool : childList) {
                tools.put(tool);
            }
            object.put(SHOW_CHILDTABLELISTE, tools);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty rule yields an empty object; parseFieldAutoIncreaseRule returns early when the
     * field-name key is missing, so nothing is applied on load.
     */
    private JSONObject saveAutoIncreaseFieldBH() {
        JSONObject rule = new JSONObject();
        if (fieldAutoIncrementRule.isEmpty()) {
            return rule;
        }

        try {
            rule.put(FIELD_AUTOINCREASE_RULE_FIELDNAME, fieldAutoIncrementRule.getFieldNamle());
            rule.put(FIELD_AUTOINCREASE_RULE_CODING_STEP, fieldAutoIncrementRule.getCodingAutoIncreaseStep());
            rule.put(FIELD_AUTOINCREASE_RULE_CODING_LENGTH, fieldAutoIncrementRule.getCodingLength());
            // The range is written as a comma-separated string and fed back through
            // setCodingRange(String) when loaded.
            rule.put(FIELD_AUTOINCREASE_RULE_CODING_RANGE, fieldAutoIncrementRule.getCodingRangeByCommaStr());
            // Adds an entry whose key is explanatory text about the fill-rule codes 0, 1 and 2 and
            // whose value is empty; loading never reads it.
            rule.put("//字段填充规则: 0【左填充】1【右填充】,2【不填充】默认情况0", "");
            rule.put(FIELD_AUTOINCREASE_RULE_FIELD_FILL_ZERO_RULE, fieldAutoIncrementRule.getFieldFillZeroRule());
            rule.put(FIELD_AUTOINCREASE_RULE_FIELD_FILL_CHAR, fieldAutoIncrementRule.getFillchar());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rule;
    }

    private JSONObject saveTableChild() {
        JSONObject childTable = new JSONObject();
        // The "0" written for an empty value is also stored in the field, so getShowChildTable
        // returns "0" after saving.
        if (TextUtils.isEmpty(showChildTable)) {
            showChildTable = "0";
        }
        try {
            childTable.put(SHOW_CHILDTABLE, showChildTable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return childTable;
    }

    /**
     * Null and empty lists both produce an empty array, so the key is always present in the saved
     * object.
     */
    private JSONArray saveTableTools() {
        JSONArray pTools = new JSONArray();
        if (tableTools == null || tableTools.size() == 0) {
            return pTools;
        }

        for (String tool : tableTools) {
            pTools.put(tool);
        }
        return pTools;
    }


    public List<ValueRule> getValueRuleList() {
        return rules;
    }

    public void setValueRuleList(List<ValueRule> rules) {
        this.rules = rules;
    }

    public void addValueRuleList(ValueRule rule) {
        rules.add(rule);
    }

    /**
     * Joins each group with commas, e.g. [["prov","city"],["zone"]] becomes ["prov,city","zone"];
     * parseCascadeFieldsGroup reverses this by splitting on commas.
     */
    private JSONArray getGradeFieldJson() {
        JSONArray gfArray = new JSONArray();
        if (cascadeFieldsGroup != null && cascadeFieldsGroup.size() > 0) {
            for (List<String> gradeField : cascadeFieldsGroup) {
                StringBuilder fString = new StringBuilder();
                for (int i = 0, len = gradeField.size(); i < len; i++) {
                    fString.append(gradeField.get(i));
                    if (i != len - 1) {
                        fString.append(",");
                    }
                }
                gfArray.put(fString.toString());
            }
        }
        return gfArray;
    }

    private JSONArray getAutoFillFieldJsonArray() {
        JSONArray fvArray = new JSONArray();
        // A JSONException ends the loop; beans already converted stay in the returned array and
        // the rest are not saved.
        if (autoFillFieldValues != null && autoFillFieldValues.size() > 0) {
            try {
                for (AutoFillFieldValueBean bean : autoFillFieldValues) {
                    if (bean.isEmpty()) {
                        continue;
                    }
                    JSONObject obj = autoFillBeanToJsonObject(bean);
                    fvArray.put(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return fvArray;
    }

    /**
     * The three keys are the ones parseAutoFillFieldBean reads back; the content object comes from
     * the fill strategy's own toJsonObject.
     */
    private JSONObject autoFillBeanToJsonObject(AutoFillFieldValueBean bean) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("字段名", bean.getFieldName());
        obj.put("填写方式", bean.getFillType());
        obj.put("填写内容", bean.getAutoFillContent().toJsonObject());
        return obj;
    }

    /**
     * 将面积/长度自动填写的配置内容存入json对象
     */
    private JSONObject saveAutofillAreaOrLength(AutofillAreaOrLengthBean autofillAreaBean) {
        // The parameter shadows the field of the same name and takes either the area or the length
        // bean; an unset accuracy is written as -1.
        String countCase = autofillAreaBean.getCountCase();
        String selectedField = autofillAreaBean.getSelectedField();
        String selectedUnit = autofillAreaBean.getSelectedUnit();
        String selectedProjectionCoordinate = autofillAreaBean.getProjectionCoordinate();
        int accuracy = autofillAreaBean.getAccuracy();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(JSONOBJ_COUNTCASE, countCase);
            jsonObj.put(JSONOBJ_SELECTEDFIELD, selectedField);
            jsonObj.put(JSONOBJ_SELECTEDUNIT, selectedUnit);
            jsonObj.put(JSONOBJ_PROJECTIONCOORDINATE, selectedProjectionCoordinate);
            jsonObj.put(GET_DECIMAL_ACCURACY, accuracy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;

    }

    /**
     * Returns "" when there are no custom queries or a JSON step fails; otherwise an array that
     * may be empty when no query belongs to this table.
     */
    private Object saveQueryFieldsJson(String tableName) {

        List<CustomQueryBean> customQueryList = getCustomQueryBeanList();
        if (customQueryList == null || customQueryList.size() == 0) {
            return "";
        }
        JSONArray array;
        try {
            array = new JSONArray();
            for (CustomQueryBean beanDan : customQueryList) {
                // Queries of other tables are skipped, so each layer object only carries its own
                // queries.
                if (beanDan.getTableName().equals(tableName)) {

                    String queryName = beanDan.getCustomQueryName();
                    String queryType = beanDan.getCustomQueryType();
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put(QUERYFIELD_JSONNAME_NAME, queryName);
                    jsonObj.put(QUERYFIELD_JSONNAME_TYPE, queryType);
                    Object queryFieldsObj = saveQueryFieldsJson(beanDan);
                    jsonObj.put(QUERYFIELD_JSONNAME_QUERY_FIELDS, queryFieldsObj);

                    JSONArray jsonarr = saveQueryResultFields(beanDan);
                    jsonObj.put(QUERYFIELD_JSONNAME_QUERY_RESULT_FIELDS, jsonarr);
                    array.put(jsonObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return array;

    }

    /**
     * Shapes the query-fields entry by type: type "1" gives an object, type "2" an array of names,
     * anything else or an empty field list gives "".
     */
    private Object saveQueryFieldsJson(CustomQueryBean beanDan) throws JSONException {

        List<CustomQueryFieldBean> queryFiledBeanList = beanDan.getQueryFieldBeanList();

        if (queryFiledBeanList == null || queryFiledBeanList.size() == 0) {

            return "";
        }

        String queryType = beanDan.getCustomQueryType();

        // 分两种 1：字段 = 值 ；2：字段
        if (queryType.equals(QUERYFIELD_JSONNAME_TYPE_KV)) {// 类型为“1”

            JSONObject eqObj = new JSONObject();
            for (CustomQueryFieldBean beanFiled : queryFiledBeanList) {
                // Duplicate field names keep only the last value, because put replaces an existing
                // key; e.g. XMMC=a then XMMC=b saves {"XMMC":"b"}.
                eqObj.put(beanFiled.getQueryField(), beanFiled.getQueryFieldValue());
            }

            return eqObj;

        } else if (queryType.equals(QUERYFIELD_JSONNAME_TYPE_FUZZY)) {// 类型为“2”
            JSONArray fArr = new JSONArray();
            // Values are dropped for fuzzy queries; getCustomQueryFieldBeen rebuilds each bean
            // with an empty value.
            for (int i = 0, size = queryFiledBeanList.size(); i < size; i++) {
                fArr.put(queryFiledBeanList.get(i).getQueryField());
            }

            return fArr;
        }
        return "";
    }


    /**
     * The keys match those parseCoordinateJsonObject reads, so the coordinate setting round-trips
     * through the layer object.
     */
    private JSONObject saveAutoGetCoordinateObject(CustomCoordinateObject customCoordinateObject) {
        JSONObject jo = new JSONObject();
        try {
            jo.put(GET_COORDINATE_FIELDX, customCoordinateObject.getFieldX());
            jo.put(GET_COORDINATE_FIELDY, customCoordinateObject.getFieldY());
            jo.put(GET_COORDINATE_ELEVATION, customCoordinateObject.getFieldElevation());
            jo.put(GET_COORDINATE_SRID, customCoordinateObject.getCoordinateSystem());
            jo.put(GET_COORDINATE_PROJECTION_METHOD, customCoordinateObject.getProjectionMethod());
            jo.put(GET_COORDINATE_IS_USED_PARAM, customCoordinateObject.getIsUsedParams());
            jo.put(GET_COORDINATE_USED_AVG_COOR, customCoordinateObject.getIsUsedAVGCoordinate());
            jo.put(GET_DECIMAL_ACCURACY_FIELDX, customCoordinateObject.getAccuracyX());
            jo.put(GET_DECIMAL_ACCURACY_FIELDY, customCoordinateObject.getAccuracyY());
            jo.put(GET_DECIMAL_ACCURACY_ELEVATION, customCoordinateObject.getAccuracyElevation());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * A missing or non-object entry gives a default object; missing string keys become "" through
     * optString and missing accuracies become -1.
     */
    private CustomCoordinateObject parseCoordinateJsonObject(Object object) {

        if (object == null || !(object instanceof JSONObject)) {
            return new CustomCoordinateObject();
        }

        JSONObject jsonObj = (JSONObject) object;
        if (jsonObj == null) {
            return new CustomCoordinateObject();
        }

        String fieldX = jsonObj.optString(GET_COORDINATE_FIELDX);
        String fieldY = jsonObj.optString(GET_COORDINATE_FIELDY);
        String elevation = jsonObj.optString(GET_COORDINATE_ELEVATION);
        String srid = jsonObj.optString(GET_COORDINATE_SRID);
        String isUsedParam = jsonObj.optString(GET_COORDINATE_IS_USED_PARAM);
        String isUsedAvg = jsonObj.optString(GET_COORDINATE_USED_AVG_COOR);
        String projectionMethod = jsonObj.optString(GET_COORDINATE_PROJECTION_METHOD, "");
        int accuracyX = jsonObj.optInt(GET_DECIMAL_ACCURACY_FIELDX, -1);
        int accuracyY = jsonObj.optInt(GET_DECIMAL_ACCURACY_FIELDY, -1);
        int accuracyElevation = jsonObj.optInt(GET_DECIMAL_ACCURACY_ELEVATION, -1);
        return new CustomCoordinateObject(fieldX, fieldY, elevation, srid, projectionMethod, isUsedParam, isUsedAvg,
                accuracyX, accuracyY, accuracyElevation);
    }

    // 获取查询结果的字段
    private JSONArray saveQueryResultFields(CustomQueryBean beanDan) {

        // Null and empty result lists both give an empty array; otherwise names are copied in list
        // order.
        JSONArray jsonarr = new JSONArray();
        List<String> beanList = beanDan.getQueryResultList();
        if (beanList == null || beanList.size() == 0) {
            return jsonarr;
        }

        for (int i = 0; i < beanList.size(); i++) {
            jsonarr.put(beanList.get(i));
        }
        return jsonarr;
    }

    /**
     * Builds the whole document from scratch: the version plus a layer array holding only this
     * layer's object.
     */
    private void writerToNewFile(File myFile) throws JSONException, IOException {
        JSONObject content = new JSONObject();

        content.put("version", version);

        JSONArray arr = new JSONArray();
        JSONObject tableObj = new JSONObject();
        putJsonValue(tableObj);

        arr.put(tableObj);
        content.put("图层", arr);

        writeFile(myFile, content);
    }

    private String AutofillAreaOrLengthJsonToString(AutofillAreaOrLengthBean bean) {
        JSONObject jObj = saveAutofillAreaOrLength(bean);
        if (jObj != null) {
            return jObj.toString();
        }
        return "";
    }

    private String getQueryFieldValueJson() {
        Object obj = saveQueryFieldsJson(structName);
        if (obj instanceof String) {
            return "";
        } else if (obj instanceof JSONArray) {
            JSONArray arr = (JSONArray) obj;
            return arr.toString();
        }
        return "";
    }


    /**
     * Returns false only when JSON reading fails here; helper parsers print and swallow their own
     * errors, so true does not mean every section was read.
     */
    public boolean loadProperties(JSONObject tableObj) {
        try {
            // The fallbacks match the field initializers, so a missing key resets a setting to its
            // initial value rather than keeping a previous one.
            descriptionExpression = tableObj.optString(ISEARCH_JSONNAME, "");
            distinguishableValue = tableObj.optString(DISTINGUISHABLE_JSONNAME, "");
            dataClockValue = tableObj.optString(DARA_LOCK_JSONNAME, "0");
            forbidTopology = tableObj.optString(FORBID_TOPOLOGY_JSONNAME, "0");
            forbidSuperBoundary = tableObj.optString(FORBID_SUPER_BOUNDARY_JSONNAME, "");
            forbidLayerIntersect = tableObj.optString(FORBID_LAYER_INTERSECT_JSONNAME, "");
            fieldsInListViewStr = tableObj.optString(QUERYSHOW_JSONNAME, "");
            fieldsInFullScreenListViewStr = tableObj.optString(QUERY_FULL_SCREEN_SHOW_JSONNAME, "");
            fieldsQueryStr = tableObj.optString(MAYQUERYSHOW_JSONNAME, "");
            String muti = tableObj.optString(OPTIONAL_FIELD, "");
            // Goes through setMultipleChoiceFieldStr so the lower-cased lookup list is rebuilt
            // together with the string.
            parseMultipleChoiceField(muti);

            attachmentFileNameExpression = tableObj.optString(PHOTONAME_JSONNAME, "[mzguid]");
            // Each query is tagged with structName and the table's current alias, not with the
            // table name stored in the file.
            customQueryBeanList = parseCustomQueryList(tableObj);
            // get throws JSONException when the area or length key is absent; the catch below then
            // returns false and every setting after this line keeps its earlier value.
            autofillAreaBean = parseAreaJsonObject(tableObj.get(AREA_JSONNAME));
            autofillLengthBean = parseAreaJsonObject(tableObj.get(LENGTH_JSONNAME));
            parseCascadeFieldsGroup(tableObj);
            parseAutoFillFieldValue(tableObj);
            parseFieldCheckRule(tableObj);
            parseAllowShowHistoryFields(tableObj);

            parseTableTools(tableObj);
            parseTableChild(tableObj);
            // 自动递增字段规则
            parseFieldAutoIncreaseRule(tableObj);
            parseTableChildList(tableObj);
            // Same requirement as the area and length keys: an absent coordinate key stops loading
            // here and returns false.
            customCoordinateObject = parseCoordinateJsonObject(tableObj.get(GET_COORDINATE));
            parseExtendsFieldsRule(tableObj);
            parseTimeType(tableObj);
            parseFuzzySearchContent(tableObj);
            // Missing import, export and appendix flags fall back to true, the grouping, classify
            // and translate flags to false.
            isImportShape = tableObj.optBoolean(GET_IMPORT_SHAPE, true);
            isExportShape = tableObj.optBoolean(GET_EXPORT_SHAPE, true);
            isExportAppendix = tableObj.optBoolean(GET_EXPORT_APPENDIX, true);
            exportFilter = tableObj.optString(GET_EXPORT_FILTER, "");
            exportCatalogue = tableObj.optString(GET_EXPORT_CATALOGUE, "");
            exportCatalogueIsGrouping = tableObj.optBoolean(GET_EXPORT_CATALOGUE_ISGROUPING, false);
            exportIsClassify = tableObj.optBoolean(GET_EXPORT_ISCLASSIFY, false);
            exportCatalogueIsTranslate = tableObj.optBoolean(GET_EXPORT_CATALOGUE_ISTRANSLATE, false);
            exportFileName = tableObj.optString(GET_EXPORT_FILENAME, "");

            parseWaterMarkSetting(tableObj);

            parseAppendixCustomName(tableObj);
            parseIsUsedZdbFieldForAdjunctType(tableObj);
            parseTopologyToOtL(tableObj);
            parseLayerAbbreviation(tableObj);
            parseIncrementSetting(tableObj);


        } catch (JSONException e) {
            e.printStackTrace();
            // The three get calls for area, length and coordinate are the only statements in this
            // method that raise JSONException, so false means one of those keys was missing.
            return false;
        }
        return true;
    }

    /**
     * Only acts when the increment-setting key exists; a missing key keeps the current flag,
     * column counts and fields.
     */
    private void parseIncrementSetting(JSONObject tableObj) {
        try {
            if (tableObj.has(INCREMENT_SETTING)) {
                JSONObject object = tableObj.getJSONObject(INCREMENT_SETTING);
                // getBoolean is required; if it fails, the exception is caught and the column
                // counts and field list keep their earlier values.
                isIncrementShow = object.getBoolean(INCREMENT_SHOW);

                // Each missing column count falls back to its default (5 landscape, 3 portrait)
                // instead of keeping a previous value.
                if (object.has(INCREMENT_SHOW_HENGPING)) {
                    hengPingRow = object.getInt(INCREMENT_SHOW_HENGPING);
                } else {
                    hengPingRow = 5;
                }
                if (object.has(INCREMENT_SHOW_SHUPING)) {
                    shuPingRow = object.getInt(INCREMENT_SHOW_SHUPING);
                } else {
                    shuPingRow = 3;
                }
                JSONArray array = object.getJSONArray(INCREMENT_SHOW_FIELD);
                // A new list replaces the old one; a non-string element makes the cast fail,
                // leaving the list with the names read before it.
                incrementShowFields = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    incrementShowFields.add((String) array.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The abbreviation is only overwritten when the key exists; otherwise the current value stays.
     */
    private void parseLayerAbbreviation(JSONObject tableObj) {

        try {
            if (tableObj.has(LAYER_ABBREVIATION)) {
                layerAbbreviation = tableObj.getString(LAYER_ABBREVIATION);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries are appended to the existing list in array order.
     */
    private void parseTopologyToOtL(JSONObject tableObj) {
        try {
            if (tableObj.has(FORBID_TOPOLOGY_TO_OTHERLAYER_JSONNAME)) {
                JSONArray array = tableObj.getJSONArray(FORBID_TOPOLOGY_TO_OTHERLAYER_JSONNAME);
                for (int i = 0; i < array.length(); i++) {
                    topologyToOtL.add(array.getString(i));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseIsUsedZdbFieldForAdjunctType(JSONObject tableObj) {
        try {
            if (tableObj.has(APPENDIX_USE_ZDB_FIELD_TYPE)) {
                isUsedZdbFiled = tableObj.getBoolean(APPENDIX_USE_ZDB_FIELD_TYPE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseAppendixCustomName(JSONObject tableObj) {
        try {
            if (tableObj.has(APPENDIX_CUSTOM_NAME)) {
                appendixCustomName = tableObj.getString(APPENDIX_CUSTOM_NAME);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 解析水印设置
    private void parseWaterMarkSetting(JSONObject tableObj) {
        // Reads the flag, the basic parameters and the shown fields separately; a failed getString
        // leaves the fields read before it updated and skips the rest.
        try {
            if (tableObj.has(WATERMARK_SETTING)) {
                JSONObject watermarkSettting = tableObj.getJSONObject(WATERMARK_SETTING);
                if (watermarkSettting.has(WATERMARK_SETTING_ISSHOW)) {
                    waterMIsShow = watermarkSettting.getBoolean(WATERMARK_SETTING_ISSHOW);
                }
                if (watermarkSettting.has(WATERMARK_BASIC_SETTING)) {
                    JSONObject basicSetting = watermarkSettting.getJSONObject(WATERMARK_BASIC_SETTING);
                    waterMTLocation = basicSetting.getString(WATERMARK_TEXT_LOCATION);
                    waterMTSize = basicSetting.getString(WATERMARK_TEXT_SIZE);
                    waterMTColor = basicSetting.getString(WATERMARK_TEXT_COLOR);
                    waterMTAlpha = basicSetting.getString(WATERMARK_TEXT_ALPHA);
                    waterMBcolor = basicSetting.getString(WATERMARK_BACKGROUND_COLOR);
                    waterMBalpha = basicSetting.getString(WATERMARK_BACKGROUND_ALPHA);
                }
                if (watermarkSettting.has(WATERMARK_SHOWCONTENTS)) {
                    waterMShowC = watermarkSettting.getString(WATERMARK_SHOWCONTENTS);
                }
                // The raw object is stored only after every read above succeeded, so putJsonValue
                // writes back exactly what was loaded.
                waterMarkSetting = watermarkSettting;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 解析模糊查询设置
    private void parseFuzzySearchContent(JSONObject tableObj) {
        // Walks the keys and keeps only the format and field entries; other keys are ignored, and
        // a non-string value makes the cast fail and is printed.
        if (tableObj.has(FUZZY_SEARCH_SETTING)) {
            try {
                JSONObject fuzzyObj = tableObj.getJSONObject(FUZZY_SEARCH_SETTING);

                Iterator<String> it = fuzzyObj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    if (key.equals(FUZZY_SEARCH_FORMAT)) {
                        fuzzySearchFormat = (String) fuzzyObj.get(key);
                    } else if (key.equals(FUZZY_SEARCH_FIELD)) {
                        fuzzySearchField = (String) fuzzyObj.get(key);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each element must have all three string entries; the first element that lacks one ends the
     * loop, keeping the beans added before it.
     */
    private void parseTimeType(JSONObject tableObj) {
        if (tableObj.has(TIME_TYPE)) {
            try {
                JSONArray array = tableObj.getJSONArray(TIME_TYPE);
                for (int i = 0; i < array.length(); i++) {
                    String field = array.getJSONObject(i).getString(TIME_TYPE_FIELD);
                    String fieldType = array.getJSONObject(i).getString(TIME_TYPE_FIELD_TYPE);
                    String fieldFormat = array.getJSONObject(i).getString(TIME_TYPE_FIELD_FORMAT);
                    TimeFieldBean bean = new TimeFieldBean(field, fieldType, fieldFormat);
                    timeFieldBean.add(bean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the rule only when the value is an object whose extends-field entry is an array;
     * otherwise the rule bean keeps its current contents.
     */
    private void parseExtendsFieldsRule(JSONObject tableObj) {
        if (tableObj.has(FIELD_EXTENDS_FIELD_RULE)) {
            try {
                Object object = tableObj.get(FIELD_EXTENDS_FIELD_RULE);
                if (object == null || !(object instanceof JSONObject)) {
                    return;
                }

                JSONObject jsonObj = (JSONObject) object;
                if (!jsonObj.has(FIELD_EXTENDS_FIELD_RULE_EXTENDS_FIELD)) {
                    return;
                }
                Object fieldObj = jsonObj.get(FIELD_EXTENDS_FIELD_RULE_EXTENDS_FIELD);
                if (fieldObj == null || !(fieldObj instanceof JSONArray)) {
                    return;
                }
                JSONArray fieldArr = (JSONArray) fieldObj;
                List<String> listField = new ArrayList<String>();
                for (int i = 0; i < fieldArr.length(); i++) {
                    listField.add(fieldArr.getString(i));
                }

                // Foreign key and max-value field are optional and default to "".
                String foreignKey = jsonObj.optString(FIELD_EXTENDS_FIELD_RULE_FOREIGN_KEY, "");
                String maxVueXH = jsonObj.optString(FIELD_EXTENDS_FIELD_RULE_MAX_VALUE_XH_FIELD, "");

                // The setters run only after the field array was read completely, so a failure
                // part-way through leaves the rule bean unchanged.
                extendsFieldRuleBean.setForeignKey(foreignKey);
                extendsFieldRuleBean.setMaxValueXHField(maxVueXH);
                extendsFieldRuleBean.setExtendsFields(listField);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the list from inside the child-table object and appends its names; a missing list key
     * is printed and the list stays as it was.
     */
    private void parseTableChildList(JSONObject childObj) {
        if (childObj.has(CHILDTABLE)) {
            try {
                JSONObject jsonobj = childObj.getJSONObject(CHILDTABLE);
                JSONArray arr = jsonobj.getJSONArray(SHOW_CHILDTABLELISTE);

                for (int i = 0; i < arr.length(); i++) {

                    childList.add(arr.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Applies the rule only when the entry is an object with a field-name key, which is also the
     * test an empty saved rule fails.
     */
    private void parseFieldAutoIncreaseRule(JSONObject autIncreaseRuleObj) {
        if (autIncreaseRuleObj.has(FIELD_AUTOINCREASE_RULE)) {
            try {

                Object object = autIncreaseRuleObj.get(FIELD_AUTOINCREASE_RULE);
                if (object == null || !(object instanceof JSONObject)) {
                    return;
                }

                JSONObject jsonObj = (JSONObject) object;
                if (!jsonObj.has(FIELD_AUTOINCREASE_RULE_FIELDNAME)) {
                    return;
                }
                String fieldName = jsonObj.getString(FIELD_AUTOINCREASE_RULE_FIELDNAME);

                // Step, length, range and fill rule are required: getInt and getString throw when
                // any is missing, while the fill character defaults to "0".
                int codingStep = jsonObj.getInt(FIELD_AUTOINCREASE_RULE_CODING_STEP);
                int codingLength = jsonObj.getInt(FIELD_AUTOINCREASE_RULE_CODING_LENGTH);
                String codingRangeStr = jsonObj.getString(FIELD_AUTOINCREASE_RULE_CODING_RANGE);
                int fieldFillZeroRule = jsonObj.getInt(FIELD_AUTOINCREASE_RULE_FIELD_FILL_ZERO_RULE);
                String fillChar = jsonObj.optString(FIELD_AUTOINCREASE_RULE_FIELD_FILL_CHAR, "0");

                // All values are read before the first setter, so a failed read leaves the
                // existing rule untouched.
                fieldAutoIncrementRule.setFieldNamle(fieldName);
                fieldAutoIncrementRule.setCodingAutoIncreaseStep(codingStep);
                fieldAutoIncrementRule.setCodingLength(codingLength);
                fieldAutoIncrementRule.setCodingRange(codingRangeStr);
                fieldAutoIncrementRule.setFieldFillZeroRule(fieldFillZeroRule);
                fieldAutoIncrementRule.setFillchar(fillChar);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * getString throws when the show flag is missing inside the child-table object; the exception
     * is printed and the current value stays.
     */
    private void parseTableChild(JSONObject childObj) {
        if (childObj.has(CHILDTABLE)) {
            try {
                JSONObject jsonobj = childObj.getJSONObject(CHILDTABLE);
                showChildTable = jsonobj.getString(SHOW_CHILDTABLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Names are appended to the existing list in array order.
     */
    private void parseTableTools(JSONObject tableToolsObj) {
        if (tableToolsObj.has(TABLE_TOOLS)) {
            try {
                JSONArray tableToolsArr = tableToolsObj.getJSONArray(TABLE_TOOLS);
                int len = tableToolsArr.length();
                for (int i = 0; i < len; i++) {

                    String fieldName = tableToolsArr.getString(i);
                    tableTools.add(fieldName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the key exists, the rules are rebuilt for the table named in the object's own
     * JK_TABLE_NAME entry, not structName.
     */
    private void parseFieldCheckRule(JSONObject tableObj) {
        if (tableObj.has(FIELD_CHECK_RULE)) {
            String checkTable = "";
            List<ValueRule> rules = new ArrayList<ValueRule>();
            try {
                checkTable = tableObj.getString(JK_TABLE_NAME);
                Object objArr = tableObj.get(FIELD_CHECK_RULE);
                if (objArr instanceof JSONArray) {
                    rules = ValueRuleUtil.jsonArray2Rules((JSONArray) objArr, checkTable);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even when reading failed, so an unreadable rule entry registers an empty list
            // and replaces this layer's rules with it.
            ValueRuleManager.getInstance().addRules(rules);
            setValueRuleList(rules);
        }
    }

    /**
     * The existing list is cleared only when the key exists; empty names are skipped and the rest
     * upper-cased, e.g. ["xmmc","",""] gives ["XMMC"].
     */
    private void parseAllowShowHistoryFields(JSONObject tableObj) {
        String key = ALLOW_SAVED_HISTORY_FIELDS;
        if (tableObj.has(key)) {
            allowSavedHistoryFields.clear();
            try {
                Object object = tableObj.get(key);
                if (object instanceof JSONArray) {
                    JSONArray jsonArr = (JSONArray) object;
                    int len = jsonArr.length();
                    for (int i = 0; i < len; i++) {
                        String fieldName = jsonArr.getString(i);
                        if (!TextUtils.isEmpty(fieldName)) {
                            allowSavedHistoryFields.add(fieldName.toUpperCase());
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The list is replaced only when the key exists; entries that cannot be parsed are dropped by
     * parseAutoFillFieldBean returning null.
     */
    private void parseAutoFillFieldValue(JSONObject jsonTable) {

        if (jsonTable.has(JK_AUTO_FILL_FIELD_VALUE)) {
            List<AutoFillFieldValueBean> autoFillFieldList = new ArrayList<AutoFillFieldValueBean>();
            try {
                Object obj = jsonTable.get(JK_AUTO_FILL_FIELD_VALUE);
                if (obj instanceof JSONArray) {
                    JSONArray arr = (JSONArray) obj;
                    int len = arr.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jobj = arr.getJSONObject(i);
                        AutoFillFieldValueBean bean = parseAutoFillFieldBean(jobj);
                        if (bean != null) {
                            autoFillFieldList.add(bean);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Assigned even after a failure, so the list then holds the beans read before the
            // failing element.
            this.autoFillFieldValues = autoFillFieldList;
        }
    }

    /**
     * Builds one bean from its field name, fill type and content object; returns null when any
     * required entry is missing.
     */
    private AutoFillFieldValueBean parseAutoFillFieldBean(JSONObject jsonObj) {
        try {

            String fieldName = jsonObj.getString("字段名");
            int fillType = jsonObj.getInt("填写方式");
            JSONObject contentObj = jsonObj.getJSONObject("填写内容");
            IFieldAutoFill autoFill = null;
            // Fill types 1 to 4 select the strategy class and the content keys it needs; case 4
            // reads its variable name from the "fieldName" key.
            switch (fillType) {
                case 1:// 跨图层属性获取
                    String crossLayerTableName = contentObj.getString("属性获取表名");
                    String crossLayerFieldName = contentObj.getString("属性获取字段名");
                    int rule = contentObj.getInt("属性获取规则");
                    autoFill = new FieldAutoFillCrossLayer(rule, crossLayerTableName, crossLayerFieldName);

                    break;

                case 2:// 固定值填充
                    int type = contentObj.getInt("类型");
                    String constValue = contentObj.getString("固定值");
                    autoFill = new FieldAutoFillConst(type, constValue);
                    break;

                case 3:// 计算填充
                    int caculateMode = contentObj.getInt("属性获取方式");
                    String caculateField = contentObj.getString("属性获取字段名");
                    String caculateFormat = contentObj.getString("属性获取字段名格式化");
                    autoFill = new FieldAutoFillCalculate(caculateMode, caculateField, caculateFormat);
                    break;

                case 4:// 环境变量
                    String varName = contentObj.getString("fieldName");
                    autoFill = new FieldAutoFillEnvironmentVar(varName);
                    break;
            }
            // An unrecognised fill type leaves autoFill null, so null is returned and the caller
            // skips the entry.
            if (autoFill != null) {
                AutoFillFieldValueBean bean = new AutoFillFieldValueBean(fieldName, fillType, autoFill);
                return bean;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Delegates so the lookup list is rebuilt together with the string.
     */
    private void parseMultipleChoiceField(String str) {
        setMultipleChoiceFieldStr(str);
    }

    private void parseCascadeFieldsGroup(JSONObject tableObj) {
        try {
            // Cleared first, so a layer object without the cascade key leaves no groups at all.
            cascadeFieldsGroup.clear();
            if (tableObj.has(CASCADED_JSONNAME)) {
                Object cFileldObj = tableObj.get(CASCADED_JSONNAME);
                if (cFileldObj instanceof JSONArray) {
                    JSONArray gradeFieldArr = (JSONArray) cFileldObj;
                    int len = gradeFieldArr.length();
                    for (int i = 0; i < len; i++) {
                        String fString = gradeFieldArr.getString(i);
                        // String.split drops trailing empty pieces, so "prov,city," becomes
                        // ["prov","city"]; inner spaces are kept as they are.
                        String[] arr = fString.split(",");
                        List<String> gradeField = new ArrayList<String>();
                        for (String field : arr) {
                            gradeField.add(field);
                        }
                        cascadeFieldsGroup.add(gradeField);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing or non-object entry gives the same default bean as the field initializers; missing
     * keys inside the object fall back to "" and -1.
     */
    private AutofillAreaOrLengthBean parseAreaJsonObject(Object obj) {
        if (obj == null || !(obj instanceof JSONObject)) {
            return new AutofillAreaOrLengthBean("", "", "", "", -1);
        }
        JSONObject jsonObj = (JSONObject) obj;
        if (jsonObj == null) {
            return new AutofillAreaOrLengthBean("", "", "", "", -1);
        }
        String countCase = jsonObj.optString(JSONOBJ_COUNTCASE, "");
        String selectedField = jsonObj.optString(JSONOBJ_SELECTEDFIELD, "");
        String selectedUnit = jsonObj.optString(JSONOBJ_SELECTEDUNIT, "");
        String projectionCoordinate = jsonObj.optString(JSONOBJ_PROJECTIONCOORDINATE, "");
        int accuracy = jsonObj.optInt(GET_DECIMAL_ACCURACY, -1);
        return new AutofillAreaOrLengthBean(countCase, selectedField, selectedUnit, projectionCoordinate, accuracy);
    }

    private List<CustomQueryBean> parseCustomQueryList(JSONObject _jsonTable) {

        List<CustomQueryBean> beanList = new ArrayList<CustomQueryBean>();

        try {
            // get throws when the key is missing, which the catch turns into an empty list; a
            // saved "" (no queries) also gives an empty list through the instanceof test.
            Object object = _jsonTable.get(QUERYFIELD_JSONNAME);

            if (object == null || !(object instanceof JSONArray)) {
                return beanList;
            }

            JSONArray array = (JSONArray) object;
            // Looked up once for all queries; every bean gets structName and this alias.
            Table taga = DataManager.getInstance().getTable(structName);
            String tableaa = taga.getTableAliasName();
            for (int i = 0; i < array.length(); i++) {
                JSONObject objectdan = (JSONObject) array.get(i);

                String queryName = objectdan.getString(QUERYFIELD_JSONNAME_NAME);
                String queryType = objectdan.getString(QUERYFIELD_JSONNAME_TYPE);

                CustomQueryBean bean = new CustomQueryBean();

                bean.setTableName(structName);
                bean.setTableAliasName(tableaa);
                bean.setCustomQueryName(queryName);
                bean.setCustomQueryType(queryType);

                // A JSONException from either helper ends the loop; queries added before it are
                // kept and returned.
                List<CustomQueryFieldBean> beenGet = getCustomQueryFieldBeen(objectdan, queryType);
                bean.setQueryFieldBeanList(beenGet);
                List<String> resultFieldsList = getQueryResultFields(objectdan);
                bean.setQueryResultList(resultFieldsList);
                beanList.add(bean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return beanList;
    }

    /**
     * Copies each element of the result-field array as a string, keeping array order; an empty
     * array gives an empty list.
     */
    private List<String> getQueryResultFields(JSONObject objectdan) throws JSONException {

        List<String> resultFieldsList = new ArrayList<String>();
        JSONArray resultFieldsArrays = (JSONArray) objectdan.get(QUERYFIELD_JSONNAME_QUERY_RESULT_FIELDS);
        if (resultFieldsArrays == null || "".equals(resultFieldsArrays)) {
            return resultFieldsList;
        }
        if (resultFieldsArrays.length() == 0) {
            return resultFieldsList;
        }
        for (int j = 0; j < resultFieldsArrays.length(); j++) {

            String fieldResultString = (String) resultFieldsArrays.get(j);
            resultFieldsList.add(fieldResultString);
        }
        return resultFieldsList;
    }

    // 分两种 1：字段 = 值 ；2：字段
    private List<CustomQueryFieldBean> getCustomQueryFieldBeen(JSONObject object, String type) throws JSONException {
        List<CustomQueryFieldBean> beenList = new ArrayList<CustomQueryFieldBean>();
        // For type "1", a non-object or empty query-fields entry gives an empty list; otherwise
        // each key becomes a field bean with its value.
        if (type.equals(QUERYFIELD_JSONNAME_TYPE_KV)) {

            Object fieldsObj = object.get(QUERYFIELD_JSONNAME_QUERY_FIELDS);
            JSONObject jArrFields = fieldsObj instanceof JSONObject ? (JSONObject) fieldsObj : null;
            if (jArrFields == null || "".equals(jArrFields)) {
                return beenList;
            }
            if (jArrFields.length() == 0) {
                return beenList;
            }

            Iterator<String> it = jArrFields.keys();
            while (it.hasNext()) {
                String fieldName = it.next();
                String value = jArrFields.getString(fieldName);
                CustomQueryFieldBean bean = new CustomQueryFieldBean(fieldName, value);
                beenList.add(bean);
            }

        } else if (type.equals(QUERYFIELD_JSONNAME_TYPE_FUZZY)) {
            // For type "2", getJSONArray throws when the entry is not an array, which propagates
            // to parseCustomQueryList and stops its loop.
            JSONArray jArrFields = object.getJSONArray(QUERYFIELD_JSONNAME_QUERY_FIELDS);
            if (jArrFields == null || "".equals(jArrFields)) {
                return beenList;
            }
            if (jArrFields.length() == 0) {
                return beenList;
            }

            for (int i = 0; i < jArrFields.length(); i++) {
                String fieldName = (String) jArrFields.get(i);
                // Fuzzy fields carry no value; the empty string matches what saving drops for this
                // type.
                CustomQueryFieldBean bean = new CustomQueryFieldBean(fieldName, "");
                beenList.add(bean);
            }
        }

        return beenList;
    }

    public List<CustomQueryBean> getCustomQueryBeanList() {
        return customQueryBeanList;
    }

    public AutofillAreaOrLengthBean getAutofillAreaValue() {
        return autofillAreaBean;
    }

    public void setAutofillAreaValue(AutofillAreaOrLengthBean autofillAreaBean) {
        this.autofillAreaBean = autofillAreaBean;
    }

    public AutofillAreaOrLengthBean getAutofillLengthValue() {
        return autofillLengthBean;
    }

    public void setAutofillLengthValue(AutofillAreaOrLengthBean autofillLengthBean) {
        this.autofillLengthBean = autofillLengthBean;
    }

    public void setCustomQueryBeanList(List<CustomQueryBean> customQueryBeanList) {
        this.customQueryBeanList = customQueryBeanList;
    }

    public String getFieldsInFullScreenListViewStr() {
        return fieldsInFullScreenListViewStr;
    }

    public void setFieldsInFullScreenListViewStr(String fieldsInFullScreenListViewStr) {
        this.fieldsInFullScreenListViewStr = fieldsInFullScreenListViewStr;
    }

    public String getFieldsInListViewStr() {
        return fieldsInListViewStr;
    }

    /**
     * Returns a new list each time, so callers cannot change the stored tools through the result.
     */
    public List<String> getTableTools() {
        if (tableTools == null || tableTools.isEmpty()) {
            return new ArrayList<>();
        }
        return clone(tableTools);
    }

    private List<String> clone(List<String> src) {
        List<String> result = new ArrayList<String>();
        result.addAll(src);
        return result;
    }

    /**
     * Returns the stored list itself; changes made by a caller are saved with the layer.
     */
    public List<String> getTableChildList() {
        return childList;
    }

    public String getShowChildTable() {
        return showChildTable;
    }

    public List<TimeFieldBean> getTimeFieldBean() {
        return timeFieldBean;
    }

    public void setFieldsInListViewStr(String fieldsInListViewStr) {
        this.fieldsInListViewStr = fieldsInListViewStr;
    }

    public String getQueryFieldsStr() {
        return fieldsQueryStr;
    }

    public void setQueryFieldsStr(String fieldsQueryStr) {
        this.fieldsQueryStr = fieldsQueryStr;
    }

    /**
     * Expands descriptionExpression for one row: text outside brackets is copied, and each
     * bracketed name is replaced by the row's value for that field.
     */
    public String getDescription(DataRow row) {
        Table table = DataManager.getInstance().getTable(row.getTableName());
        StringBuilder resultBuilder = new StringBuilder();
        StringBuilder fieldNameBuilder = new StringBuilder();
        boolean rDetectField = false;
        // Scans one character at a time; text after a "[" that is never closed is collected as a
        // field name but never written out.
        for (int i = 0; i < this.descriptionExpression.length(); i++) {
            String ch = descriptionExpression.substring(i, i + 1);
            if ("[".equals(ch)) {
                rDetectField = true;
            } else if ("]".equals(ch)) {
                rDetectField = false;

                // The field is looked up in the table of the row, which may differ from
                // structName.
                StructField structField = table.getStructField(fieldNameBuilder.toString());
                if (structField != null && structField.hasDictionary()) {

                    String dicValue = row.getValue(fieldNameBuilder.toString());
                    Dictionary dictionary = row.getDictionary(structField);
                    // A dictionary with both name and key empty is treated as having no entries,
                    // so the raw stored value is used as is.
                    if (TextUtils.isEmpty(dictionary.getDictionaryName()) && TextUtils.isEmpty(dictionary.getDictionaryKey())) {
                        resultBuilder.append(dicValue);
                    } else {
                        // Multi-value codes are split on commas and each code is replaced by its
                        // item name, or kept when no item matches, e.g. "01,02" with only 01 known
                        // as Forest gives "Forest,02".
                        String[] dic = dicValue.split(",");
                        for (int j = 0; j < dic.length; j++) {
                            DictionaryItem item = dictionary.getDicItemByCode(dic[j]);
                            if (item != null) {
                                if (j == dic.length - 1) {
                                    resultBuilder.append(item.name);
                                } else {
                                    resultBuilder.append(item.name);
                                    resultBuilder.append(",");
                                }
                            } else {

                                if (j == dic.length - 1) {
                                    resultBuilder.append(dic[j]);
                                } else {
                                    resultBuilder.append(dic[j]);
                                    resultBuilder.append(",");
                                }
                            }
                        }
                    }

                } else {
                    // Fields without a dictionary, or not found in the table, use getValueName,
                    // the row's display value for that field.
                    resultBuilder.append(row.getValueName(fieldNameBuilder.toString()));// 字段名转别名
                }
                // Clearing the name buffer here lets the next bracket start from an empty name.
                fieldNameBuilder.delete(0, fieldNameBuilder.length());
            } else {
                if (rDetectField) {
                    fieldNameBuilder.append(ch);
                } else
                    resultBuilder.append(ch);
            }
        }
        return resultBuilder.toString();
    }


    /**
     * Same bracket expansion over attachmentFileNameExpression; with the default "[mzguid]" the
     * result is row.getValueName("mzguid").
     */
    public String getAttachmentFileName(DataRow row) {
        StringBuilder resultBuilder = new StringBuilder();
        StringBuilder fieldNameBuilder = new StringBuilder();
        boolean rDetectField = false;
        for (int i = 0; i < this.attachmentFileNameExpression.length(); i++) {
            String ch = attachmentFileNameExpression.substring(i, i + 1);
            if ("[".equals(ch)) {
                rDetectField = true;
            } else if ("]".equals(ch)) {
                rDetectField = false;
                // This placeholder name is copied into the result literally instead of being read
                // from the row.
                if (fieldNameBuilder.toString().equals("自定义值")) {
                    resultBuilder.append("自定义值");
                } else {
                    resultBuilder.append(row.getValueName(fieldNameBuilder.toString()));
                }
                fieldNameBuilder.delete(0, fieldNameBuilder.length());
            } else {
                if (rDetectField) {
                    fieldNameBuilder.append(ch);
                } else {
                    resultBuilder.append(ch);
                }
            }
        }
        return resultBuilder.toString();
    }


    /**
     * Same bracket expansion over distinguishableValue, with dictionary fields shown by item
     * names.
     */
    public String getDistinguishable(DataRow row) {

        Table table = DataManager.getInstance().getTable(row.getTableName());
        StringBuilder resultBuilder = new StringBuilder();
        StringBuilder fieldNameBuilder = new StringBuilder();
        boolean rDetectField = false;
        for (int i = 0; i < this.distinguishableValue.length(); i++) {
            String ch = distinguishableValue.substring(i, i + 1);
            if ("[".equals(ch)) {
                rDetectField = true;
            } else if ("]".equals(ch)) {
                rDetectField = false;
                StructField structField = table.getStructField(fieldNameBuilder.toString());
                if (structField != null && structField.hasDictionary()) {

                    String dicValue = row.getValue(fieldNameBuilder.toString());
                    String[] dr = dicValue.split(",");
                    Dictionary dictionary = row.getDictionary(structField);
                    for (int j = 0; j < dr.length; j++) {
                        DictionaryItem item = dictionary.getDicItemByCode(dr[j]);
                        // Unlike getDescription, codes without a dictionary item are skipped
                        // rather than kept, so "01,02" with only 01 known as Forest gives
                        // "Forest," here.
                        if (item != null) {
                            if (j == dr.length - 1) {
                                resultBuilder.append(item.name);
                            } else {
                                resultBuilder.append(item.name);
                                resultBuilder.append(",");
                            }
                        }
                    }
                } else {
                    resultBuilder.append(row.getValueName(fieldNameBuilder.toString()));// 字段名转别名
                }
                fieldNameBuilder.delete(0, fieldNameBuilder.length());
            } else {
                if (rDetectField) {
                    fieldNameBuilder.append(ch);
                } else {
                    resultBuilder.append(ch);
                }

            }
        }
        return resultBuilder.toString();
    }

    public String getAttachmentFileNameExpression() {
        return attachmentFileNameExpression;
    }

    public String getDescriptionExpression() {

        return descriptionExpression;
    }

    public void setDescriptionExpression(String descriptionExpression) {

        this.descriptionExpression = descriptionExpression;
    }

    public void setAttachmentFileNameExpression(String attachmentFileNameExpression) {

        this.attachmentFileNameExpression = attachmentFileNameExpression;
    }

    public String getDistinguishableValue() {
        return distinguishableValue;
    }

    public void setDistinguishableValue(String distinguishableValue) {
        this.distinguishableValue = distinguishableValue;
    }

    public String getIsDataClockValue() {
        return dataClockValue;
    }

    public void setIsDataClockValue(String dataClockValue) {
        this.dataClockValue = dataClockValue;
    }

    public int getAttachmentFileUnique() {
        return attachmentFileUnique;
    }

    public void setAttachmentFileUnique(int attachmentFileUnique) {
        this.attachmentFileUnique = attachmentFileUnique;
    }

    public String getForbidSuperBoundary() {
        return forbidSuperBoundary;

    }

    public void setForbidSuperBoundary(String forbidSuperBoundary) {
        this.forbidSuperBoundary = forbidSuperBoundary;
    }

    public String getForbidTopology() {
        return forbidTopology;
    }

    public void setForbidTopology(String forbidTopology) {
        this.forbidTopology = forbidTopology;
    }

    public String getForbidLayerIntersect() {
        return forbidLayerIntersect;
    }

    public void setForbidLayerIntersect(String forbidLayerIntersect) {
        this.forbidLayerIntersect = forbidLayerIntersect;
    }

    public String getMultipleChoiceFieldStr() {
        return multipleChoiceFieldStr;
    }

    /**
     * The string is stored in its given case while the lookup list is lower-cased, e.g. "XMMC,Dm"
     * keeps that text and yields ["xmmc","dm"]; pieces are not trimmed.
     */
    public void setMultipleChoiceFieldStr(String multipleChoiceFieldStr) {
        if (multipleChoiceFieldStr == null)
            multipleChoiceFieldStr = "";
        this.multipleChoiceFieldStr = multipleChoiceFieldStr;
        multipleChoiceFieldList.clear();
        String lowerStr = multipleChoiceFieldStr.toLowerCase();
        if (TextUtils.isEmpty(lowerStr)) {
            return;
        }
        String[] fields = lowerStr.split(",");
        for (String f : fields) {
            multipleChoiceFieldList.add(f);
        }
    }

    /**
     * Case-insensitive match against the lookup list: with list ["xmmc","dm"], "DM" and "Dm" both
     * return true.
     */
    public boolean isMultipleChoiceField(String fieldName) {
        String lowerStr = fieldName.toLowerCase();
        for (String str : multipleChoiceFieldList) {
            if (lowerStr.equals(str)) {
                return true;
            }
        }
        return false;

    }

    public CustomCoordinateObject getCustomCoordinateObject() {
        return customCoordinateObject;

    }

    public void setCustomCoordinateObject(CustomCoordinateObject customCoordinateObject) {
        this.customCoordinateObject = customCoordinateObject;
    }

    /**
     * For the saved string, each name is trimmed, lower-cased and stripped of one leading "[" and
     * one trailing "]": ["[XMMC]", " Dm "] becomes "xmmc,dm". The lookup list is a new list holding
     * the same cleaned names.
     */
    public void setMultipleChoiceField(ArrayList<String> multipleChoiceField) {
        if (multipleChoiceField == null || multipleChoiceField.size() == 0) {
            multipleChoiceFieldStr = "";
            multipleChoiceFieldList.clear();
            return;
        }
        this.multipleChoiceFieldList = new ArrayList<String>();
        int len = multipleChoiceField.size();
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < len; i++) {
            String fName = multipleChoiceField.get(i).trim().toLowerCase();
            if (fName.startsWith("[")) {
                fName = fName.substring(1);
            }
            if (fName.endsWith("]")) {
                fName = fName.substring(0, fName.length() - 1);
            }
            multipleChoiceFieldList.add(fName);
            ids.append(fName);
            if (i != len - 1) {
                ids.append(",");
            }
        }
        multipleChoiceFieldStr = ids.toString();
    }

    /**
     * The string is rebuilt from empty: each name is added followed by a comma and the final comma
     * is then cut, so [a, b] gives "a,b". An empty list leaves the string unchanged.
     */
    public void setFieldsInListView(List<String> fieldsInListView) {
        if (fieldsInListView.size() > 0) {
            fieldsInListViewStr = "";
            for (String field : fieldsInListView) {
                fieldsInListViewStr += field + ",";
            }
            fieldsInListViewStr = fieldsInListViewStr.substring(0, fieldsInListViewStr.length() - 1);
        }
    }

    /**
     * Returns the stored list, so additions through it or addAutoFillFieldValue are saved with the
     * layer.
     */
    public List<AutoFillFieldValueBean> getAutoFillFieldValues() {
        return autoFillFieldValues;
    }

    public void addAutoFillFieldValue(AutoFillFieldValueBean bean) {
        autoFillFieldValues.add(bean);
    }

    /**
     * Holds only names from the layer object, upper-cased, so callers should compare with
     * upper-cased field names.
     */
    public List<String> getAllowSavedHistoryFields() {
        return allowSavedHistoryFields;
    }

    public FieldAutoIncrementRule getFieldAutoIncrementRule() {
        return fieldAutoIncrementRule;
    }

    public void setFieldAutoIncrementRule(FieldAutoIncrementRule fieldAutoIncrementRule) {
        this.fieldAutoIncrementRule = fieldAutoIncrementRule;
    }

    public ExtendsFieldRuleBean getExtendsFieldRuleBean() {
        return extendsFieldRuleBean;
    }

    public void setExtendsFieldRuleBean(ExtendsFieldRuleBean extendsRule) {

        this.extendsFieldRuleBean = extendsRule;
    }

    public String getFuzzySearchFormat() {
        return fuzzySearchFormat;
    }

    public String getFuzzySearchField() {
        return fuzzySearchField;
    }

    public boolean isImportShape() {
        return isImportShape;
    }

    public boolean isExportShape() {
        return isExportShape;
    }

    public void setExportShape(boolean isExportShape) {
        this.isExportShape = isExportShape;
    }

    public boolean isExportAppendix() {
        return isExportAppendix;
    }

    public String getExportFilter() {
        return exportFilter;
    }

    public void setExportFilter(String exportFilter) {
        this.exportFilter = exportFilter;
    }

    public String getGetExportCatalogue() {
        return exportCatalogue;
    }

    public boolean exportCatalogueIsGrouping() {
        return exportCatalogueIsGrouping;
    }

    public boolean exportIsClassify() {
        return exportIsClassify;
    }

    public boolean exportCatalogueIsTranslate() {
        return exportCatalogueIsTranslate;
    }

    public String getExportFilename() {
        return exportFileName;
    }

    public void setExportFilename(String exportFileName) {
        this.exportFileName = exportFileName;
    }

    public String getWaterMTLocation() {
        return waterMTLocation;
    }

    public String getWaterMTSize() {
        return waterMTSize;
    }

    public String getWaterMTColor() {
        return waterMTColor;
    }

    public String getWaterMTAlpha() {
        return waterMTAlpha;
    }

    public String getWaterMBcolor() {
        return waterMBcolor;
    }

    public String getWaterMBalpha() {
        return waterMBalpha;
    }

    public String getWaterMShowC() {
        return waterMShowC;
    }

    public boolean getWaterMIsShow() {
        return waterMIsShow;
    }

    public String getAppendixCustomName() {
        return appendixCustomName;
    }

    public boolean getIsUsedZdbFieldsForAdjunctT() {
        return isUsedZdbFiled;
    }

    public List<String> getTopologyToOtL() {
        return topologyToOtL;
    }

    /**
     * Keys shared by parseWaterMarkSetting and refreshWmSetting; the literal keys in
     * refreshWmSetting hold the same text as these constants.
     */
    public static final String WATERMARK_SETTING = "水印设置";
    public static final String WATERMARK_SHOWCONTENTS = "显示字段";
    public static final String WATERMARK_SETTING_ISSHOW = "是否显示水印";
    public static final String WATERMARK_BASIC_SETTING = "基本参数";
    public static final String WATERMARK_TEXT_LOCATION = "位置";
    public static final String WATERMARK_TEXT_SIZE = "字体大小";
    public static final String WATERMARK_TEXT_COLOR = "字体颜色";
    public static final String WATERMARK_TEXT_ALPHA = "字体透明度";
    public static final String WATERMARK_BACKGROUND_COLOR = "背景颜色";
    public static final String WATERMARK_BACKGROUND_ALPHA = "背景透明度";

    public String getLayerAbbreviation() {
        return layerAbbreviation;
    }

    public void setLayerAbbreviation(String layerAbbreviation) {
        this.layerAbbreviation = layerAbbreviation;
    }

    public boolean isIncrementShow() {
        return isIncrementShow;
    }

    public void setIncrementShow(boolean incrementShow) {
        isIncrementShow = incrementShow;
    }

    /**
     * Replaced by a new list when the increment setting is loaded, so a reference kept by a caller
     * no longer reflects the stored fields after a reload.
     */
    public List<String> getIncrementShowFields() {
        return incrementShowFields;
    }

    public void setIncrementShowFields(List<String> incrementShowFields) {
        this.incrementShowFields = incrementShowFields;
    }

    private List<String> incrementShowFields = new ArrayList<>();

    /**
     * Stores the object that putJsonValue writes, then copies its entries into the individual
     * waterM* fields; with null the refresh fails inside its try and the fields keep their old
     * values.
     */
    public void setWaterMarkSetting(JSONObject waterMarkSetting) {
        this.waterMarkSetting = waterMarkSetting;
        refreshWmSetting(waterMarkSetting);
    }

    /**
     * Same reads as parseWaterMarkSetting; a failed getString in the basic parameters leaves the
     * fields read before it updated and skips the rest.
     */
    private void refreshWmSetting(JSONObject watermarkSettting) {
        try {
            if (watermarkSettting.has("是否显示水印")) {
                waterMIsShow = watermarkSettting.getBoolean("是否显示水印");
            }
            if (watermarkSettting.has("基本参数")) {
                JSONObject basicSetting = watermarkSettting.getJSONObject("基本参数");
                waterMTLocation = basicSetting.getString(WATERMARK_TEXT_LOCATION);
                waterMTSize = basicSetting.getString(WATERMARK_TEXT_SIZE);
                waterMTColor = basicSetting.getString(WATERMARK_TEXT_COLOR);
                waterMTAlpha = basicSetting.getString(WATERMARK_TEXT_ALPHA);
                waterMBcolor = basicSetting.getString(WATERMARK_BACKGROUND_COLOR);
                waterMBalpha = basicSetting.getString(WATERMARK_BACKGROUND_ALPHA);
            }
            if (watermarkSettting.has("显示字段")) {
                waterMShowC = watermarkSettting.getString("显示字段");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored object itself, which is what the next save writes under
     * WATERMARK_SETTING.
     */
    public JSONObject getWterMarkSetting() {
        return waterMarkSetting;
    }
}

/*
 * Describes one table column: its names, storage and input types, dictionary binding, length and
 * decimal limits, and display flags. Instances come either from a metadata row through
 * createFromDataRow or from the three-argument constructor, and both derive the input dataType
 * from a storage type. getInputType, isNumberField and getFormatValue read dataType and
 * sCodeTablePK to decide how values are entered and rounded. buildCreateSQL and updateRegisterInfo
 * turn the field back into SQL, one as a column definition and one as an update of the metadata
 * table. Last-input values live in DataManager's shared preferences, keyed by the display name
 * from toString.
 */
package com.draderio.mapzone.data.core;

import android.text.TextUtils;

import com.draderio.mapzone.data.bean.DBConstant;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.draderio.mapzone.uniform.rule.UniValueRule;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StructField {
    /**
     * Shared by every instance through doubleToString. Grouping is off, so 1234.5 prints without
     * separators, and HALF_UP rounding turns 0.125 at two digits into 0.13. Digit settings made by
     * one call stay in place for the next call.
     */
    private static DecimalFormat df = new DecimalFormat();
    /**
     * Display orders for a dictionary entry, used by getShowText: with code "01" and name "Pine",
     * CODE_NAME gives "01-Pine", NAME_CODE gives "Pine-01", CODE gives "01" and NAME gives "Pine".
     */
    public final static int SHOW_TYPE_CODE_NAME=1;
    public final static int SHOW_TYPE_NAME_CODE=2;
    public final static int SHOW_TYPE_CODE=3;
    public final static int SHOW_TYPE_NAME=4;
    public final static String SHOW_TEXT_SPLIT_CHAR="-";
    /**
     * Compared after trimming with the s_canshow and s_iskey columns; only an exact match clears
     * visible or bIsKey, and any other text keeps them true.
     */
    private static final String VISIBLE_IS_NO = "否";

    static {
        df.setGroupingUsed(false);
        df.setRoundingMode(RoundingMode.HALF_UP);
    }


    /**
     * Null until the first addValueRule call, so checkInputValue and hasValueRule both treat null
     * as having no rules.
     */
    private List<UniValueRule> valueRules;
    public int iMaxLen;
    /**
     * 表名
     */
    public String sTableID = "";
    /**
     * Fraction digits that getFormatValue rounds number fields to; it stays 0 when the metadata
     * column is empty.
     */
    public int iDecimalDigits;
    /**
     * 字段名
     */
    public String sFieldName = "";
    public boolean visible = true;
    public String sFieldAliasName = "";
    /**
     * 唯一号
     */
    int iFieldID;
    int iObjectID;
    int iVersion;
    int iControlWidth;
    boolean bIsAuto = true;
    boolean bIsKey = true;
    boolean bAllowNull = true;
    /**
     * 是否只读，只读的字段不允许用户修改
     */
    public boolean bReadOnly = true;
    public boolean bDefaultValue=false;
    public String defaultValue="";
    public boolean useLastInput= false;
    String sUniqueGroup = "";
    String sUnit = "";
    /**
     * 字段的类型
     */
    public DataTypes.FieldType dataType;
    /**
     * 字典表名
     */
    public String sCodeTablePK = "";
    /**
     * 取码表所使用的查询条件
     */
    public String sCodeTableWhere = "";
    /**
     * 是否是自定义字典
     */
    public boolean isConfigDictionary = false;
    /**
     * 关联自定义字典的ID
     */
    public String configDictionaryName = "";
    String sCodeGetScript = "";
    String sCodeSetScript = "";
    String sCodeRule;
    String sCodeRuleExp = "";
    public String sControlType = "";
    String sRelationGroup = "";
    public int iRelationIndex;
    /**
     * Default order used by the instance getShowText overloads.
     */
    private int showType = SHOW_TYPE_CODE_NAME;

    String sGroup = "";
    private boolean bIsEssential = true;
    private boolean bIsCrucial = true;
    private String sFieldReg = "";
    private String sDbPath = "";
    public String dbTableName="";
    /**
     * Defaults to STRING, so a field made with the no-argument constructor yields a VARCHAR column
     * unless this is set.
     */
    public DataTypes.DBFieldType dbFieldType=DataTypes.DBFieldType.DB_FIELDTYPE_STRING;

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getsRelationGroup() {
        return sRelationGroup;
    }

    public void setsTableID(String sTableID) {
        this.sTableID = sTableID;
    }

    public void setRelationGroup(String relationGroup) {
        this.sRelationGroup = relationGroup;
    }

    public void setiRelationIndex(int index) {
        this.iRelationIndex = index;
    }

    public StructField() {

    }

    /**
     * 字段名称
     * 字段显示名称
     * 字段类型
     */
    public StructField(String fieldName,String fieldAliasName,DataTypes.DBFieldType fieldType) {
        // The name is stored lower-cased; isSystemField ignores case and updateRegisterInfo
        // upper-cases it for its WHERE clause. A null name throws NullPointerException here.
        this.sFieldName = fieldName.toLowerCase();
        this.sFieldAliasName = fieldAliasName;
        this.dbFieldType=fieldType;

        // Storage types with no case of their own, such as TIME's date neighbours aside, fall back
        // to the string input type in the default branch.
        switch (fieldType) {
            case DB_FIELDTYPE_BLOB:
                this.dataType = DataTypes.FieldType.FIELD_TYPE_BLOB;
                break;
            case DB_FIELDTYPE_DATE:
                this.dataType = DataTypes.FieldType.FIELD_TYPE_DATE;
                break;
            case DB_FIELDTYPE_TIME:
                this.dataType = DataTypes.FieldType.FIELD_TYPE_TIME;
                break;
            case DB_FIELDTYPE_DATETIME:
                this.dataType = DataTypes.FieldType.FIELD_TYPE_DATE_AND_TIME;
                break;
            case DB_FIELDTYPE_DOUBLE:
                this.dataType = DataTypes.FieldType.FIELD_TYPE_DOUBLE;
                break;
            case DB_FIELDTYPE_INTEGER:
                this.dataType = DataTypes.FieldType.FIELD_TYPE_INTEGER;
                break;
            case DB_FIELDTYPE_STRING:
                this.dataType = DataTypes.FieldType.FIELD_TYPE_STRING;
                break;
            default:
                this.dataType = DataTypes.FieldType.FIELD_TYPE_STRING;
                break;

        }
    }

    /**
     * Copies the metadata columns into a new field and maps the s_datatype text onto both dataType
     * and dbFieldType; the other flags keep their declared defaults.
     */
    public static StructField createFromDataRow(DataRow row) {
        StructField structField = new StructField();
        structField.sTableID = row.getValue("s_tableid").toString();
        structField.sFieldName = row.getValue("s_fieldname").toString().toLowerCase();
        //设置字典表名
        structField.sCodeTablePK = row.getValue("s_codetablepk").toString();
        //设置取码表条件
        structField.sCodeTableWhere = row.getValue("s_codetablewhere").toString();
        //字段别名
        structField.sFieldAliasName = row.getValue("s_fieldaliasname").toString();
        //设置关联组
        structField.sRelationGroup = row.getValue("s_relationgroup").toString();
        //设置控件类型
        structField.sControlType = row.getValue("s_controltype").toString().toLowerCase();
        //设置关联索引
        String a = row.getValue("i_relationindex").toString();
        // An empty index leaves iRelationIndex at 0; text that is not an integer throws
        // NumberFormatException out of this method, as do the two numeric columns below.
        if (!TextUtils.isEmpty(a)) {
            structField.iRelationIndex = Integer.valueOf(a);
        }
        String decimalDigits = row.getValue("I_DECIMALDIGITS");
        if (!TextUtils.isEmpty(decimalDigits)) {
            structField.iDecimalDigits = Integer.parseInt(decimalDigits);
        }
        String maxLen = row.getValue("I_MAXLEN");
        if (!TextUtils.isEmpty(maxLen)) {
            structField.iMaxLen = Integer.parseInt(maxLen);
        }
        // Upper-casing lets "varchar" match "VARCHAR". Every name getFieldTypeName writes except
        // BLOB maps back to the same type here (INT32 to integer). Unlisted names, including an
        // empty value, become string fields.
        String fieldType = row.getValue("s_datatype").toString().toUpperCase();
        switch (fieldType) {
            case "TEXT":
            case "VARCHAR":
            case "STRING":
                structField.dataType = DataTypes.FieldType.FIELD_TYPE_STRING;
                structField.dbFieldType=DataTypes.DBFieldType.DB_FIELDTYPE_STRING;
                break;
            case "DATE":
                structField.dataType = DataTypes.FieldType.FIELD_TYPE_DATE;
                structField.dbFieldType=DataTypes.DBFieldType.DB_FIELDTYPE_DATE;
                break;
            case "DATETIME":
                structField.dataType = DataTypes.FieldType.FIELD_TYPE_DATE_AND_TIME;
                structField.dbFieldType=DataTypes.DBFieldType.DB_FIELDTYPE_DATETIME;
                break;
            case "TIME":
                structField.dataType = DataTypes.FieldType.FIELD_TYPE_TIME;
                structField.dbFieldType=DataTypes.DBFieldType.DB_FIELDTYPE_TIME;
                break;
            case "INT16":
            case "INT32":
            case "INT64":
            case "INT":
            case "INTEGER":
                structField.dataType = DataTypes.FieldType.FIELD_TYPE_INTEGER;
                structField.dbFieldType=DataTypes.DBFieldType.DB_FIELDTYPE_INTEGER;
                break;
            case "DOUBLE":
            case "FLOAT":
                structField.dbFieldType=DataTypes.DBFieldType.DB_FIELDTYPE_DOUBLE;
                structField.dataType = DataTypes.FieldType.FIELD_TYPE_DOUBLE;
                break;
            default:
                structField.dataType = DataTypes.FieldType.FIELD_TYPE_STRING;
                structField.dbFieldType=DataTypes.DBFieldType.DB_FIELDTYPE_STRING;
                break;
        }
        // Only the exact marker hides the field; an empty or different value leaves it visible.
        String visibleStr = row.getValue("s_canshow").toString();
        if (!TextUtils.isEmpty(visibleStr) && visibleStr.trim().equals(VISIBLE_IS_NO)){
            structField.visible=false;
        }
        String keyStr = row.getValue("s_iskey").toString();
        if (!TextUtils.isEmpty(keyStr) && keyStr.trim().equals(VISIBLE_IS_NO)){
            structField.bIsKey=false;
        }
        return structField;
    }

    /**
     * A field counts as a dictionary field when it names a code table or is flagged as a
     * configured dictionary.
     */
    public boolean hasDictionary() {
        return !TextUtils.isEmpty(sCodeTablePK) || isConfigDictionary;
    }

    public UniInputType getInputType() {
        //先判断是否有码表:如果有码表则为层次码表
        if (hasDictionary()) {
            // With a dictionary, a tree-category type or a display name containing "树种组成" selects
            // tree-category input; any other dictionary field uses level-dictionary input.
            if (this.dataType==DataTypes.FieldType.FIELD_TYPE_TREE_CATEGORY||this.toString().contains("树种组成")){
                return UniInputType.UniValueFormatTreeCategorg;
            }else {
                return UniInputType.UniValueFormatLevelDictionary;
            }
        }
        //没有码表且dataType为FieldType.FIELD_TYPE_DICLAYOUT则为字典表
        if (this.dataType==DataTypes.FieldType.FIELD_TYPE_DICLAYOUT){
            return UniInputType.UniValueFormatLayoutDictionary;
        }
        //根据属性判断
        UniInputType result = UniInputType.UniValueFormatText;
        switch (dataType) {
            case FIELD_TYPE_STRING:
                result = UniInputType.UniValueFormatText;
                break;
            case FIELD_TYPE_DATE_AND_TIME:
                result = UniInputType.UniValueFormatDateAndTime;
                break;
            case FIELD_TYPE_DATE:
                result = UniInputType.UniValueFormatDate;
                break;
            case FIELD_TYPE_TIME:
                result = UniInputType.UniValueFormatTime;
                break;
            case FIELD_TYPE_GPS_DATE:
                result = UniInputType.UniValueFormatGPSTime;
                break;
            case FIELD_TYPE_INTEGER:
                result = UniInputType.UniValueFormatInt;
                break;
            case FIELD_TYPE_DOUBLE:
                result = UniInputType.UniValueFormatDouble;
                break;
            case FIELD_TYPE_GPSX:
                result = UniInputType.UniValueFormatGPSX;
                break;
            case FIELD_TYPE_GPSY:
                result = UniInputType.UniValueFormatGPSY;
                break;
            case FIELD_TYPE_GPSZ:
                result = UniInputType.UniValueFormatGPSZ;
                break;
            case FIELD_TYPE_TREE_CATEGORY:
                result = UniInputType.UniValueFormatTreeCategorg;
                break;
            case FIELD_TYPE_GPSX80:
                result = UniInputType.UniValueFormatGPSX80;
                break;
            case FIELD_TYPE_GPSY80:
                result = UniInputType.UniValueFormatGPSY80;
                break;
        }
        return result;
    }

    /**
     * A field with a code table is never a tree-category field here, whatever its dataType.
     */
    public boolean isTreeCategorgField() {
        if(!TextUtils.isEmpty(sCodeTablePK)){
            return false;
        }
        boolean result = dataType == DataTypes.FieldType.FIELD_TYPE_TREE_CATEGORY;
        return result;
    }

    public boolean isNumberField() {
        // A code-table field is never numeric, so getFormatValue leaves dictionary codes unrounded
        // even when dataType is integer or double.
        if(!TextUtils.isEmpty(sCodeTablePK)){
            return false;
        }
        boolean result = false;
        switch (dataType) {
            case FIELD_TYPE_INTEGER:
            case FIELD_TYPE_DOUBLE:
            case FIELD_TYPE_GPSX:
            case FIELD_TYPE_GPSY:
            case FIELD_TYPE_GPSZ:
            case FIELD_TYPE_GPSX80:
            case FIELD_TYPE_GPSY80:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Unlike isNumberField, this test ignores sCodeTablePK and looks only at dataType.
     */
    public boolean isTextField() {
        boolean result = false;
        switch (this.dataType) {

            case FIELD_TYPE_STRING:
            case FIELD_TYPE_DATE_AND_TIME:
            case FIELD_TYPE_DATE:
            case FIELD_TYPE_TIME:
            case FIELD_TYPE_GPS_DATE:
            case FIELD_TYPE_TREE_CATEGORY:
            case FIELD_TYPE_DICLAYOUT:
                result = true;
                break;
        }
        return result;
    }

    @Override
    public String toString() {
        // The alias wins when present; this name keys the stored last input and is searched by
        // getInputType.
        if (TextUtils.isEmpty(this.sFieldAliasName)) {
            return this.sFieldName;
        } else {
            return this.sFieldAliasName;
        }
    }

    /**
     * 获得上次输入的值
     */
    public String getLastInput() {
        // The key is the display name, so two fields with the same alias read and write the same
        // stored value.
        return DataManager.getInstance().getSharedConfig().getPreferenceString(toString(), "");
    }

    /**
     * 保存上次输入的值
     */
    public void saveLastInput(String value) {
        DataManager.getInstance().getSharedConfig().setPreferenceString(toString(), value);
    }
    /**
     * Stays -1 until setPanelCommand is called.
     */
    private int panelCommand=-1;
    public void setPanelCommand(int panelCommand) {
        this.panelCommand = panelCommand;
    }


    /**
     * Uses the caller's key, not this field's name, in the same preference store as saveLastInput.
     */
    public void setPreferenceString(String field,String value) {
        DataManager.getInstance().getSharedConfig().setPreferenceString(field, value);
    }
    public String getPreferenceString(String field) {
       return DataManager.getInstance().getSharedConfig().getPreferenceString(field,"");
    }

    /**
     * 格式化数据
     */
    public String getFormatValue(String value) {
        // With iDecimalDigits 2, "3.14159" has five fraction digits, more than 2, so it is rounded
        // to "3.14"; "3." loses its point and gives "3"; "3.1" is returned unchanged, not padded.
        String result = "";
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            // Non-number fields pass through as typed; for number fields a value with too many
            // decimals that does not parse lands in the catch and yields "".
            if (this.isNumberField()) {
                if (value.endsWith(".")) {
                    value = value.substring(0, value.length() - 1);
                }
                // Digits after the point are length minus point index minus one: "3.14159" gives 7
                // - 1 - 1 = 5.
                if (value.indexOf('.') != -1 && value.length()-value.indexOf('.')-1>this.iDecimalDigits) {
                    value = doubleToString(Double.parseDouble(value), this.iDecimalDigits);
                }
                result=value;
            } else {
                result = value;
            }


        } catch (Exception e) {
            result = "";
        }

        return result;
    }

    public String doubleToString(double value, int decimalDigits) {
        // Passing -1 keeps whatever digit limits the shared format last received. Example: 2.5 at
        // 0 digits gives "3" under HALF_UP.
        if (-1 != decimalDigits) {
            df.setMinimumFractionDigits(decimalDigits);
            df.setMaximumFractionDigits(decimalDigits);
        }
        return df.format(value);
    }

    /**
     * Digit counts 0 to 6 pick a fixed pattern and any other count uses two places; digits 3 with
     * "1.5" gives "1.500". A zero value gives "", and text that is not a number throws
     * NumberFormatException to the caller.
     */
    public String getFormat(int digits, String value) {
        DecimalFormat decimalFormat = null;
        switch (digits) {
            case 0:
                decimalFormat = new DecimalFormat("##0");
                break;
            case 1:
                decimalFormat = new DecimalFormat("##0.0");
                break;
            case 2:
                decimalFormat = new DecimalFormat("##0.00");
                break;
            case 3:
                decimalFormat = new DecimalFormat("##0.000");
                break;
            case 4:
                decimalFormat = new DecimalFormat("##0.0000");
                break;
            case 5:
                decimalFormat = new DecimalFormat("##0.00000");
                break;
            case 6:
                decimalFormat = new DecimalFormat("##0.000000");
                break;
            default:
                decimalFormat = new DecimalFormat("##0.00");
                break;
        }
        double a = Double.parseDouble(value);
        if (a == 0) {
            return "";
        } else {
            return decimalFormat.format(a);
        }
    }
    public List<UniValueRule> getValueRules() {
        return valueRules;
    }
    /**
     * Rules are kept in insertion order, which is the order checkInputValue tests them; the same
     * rule may be added twice.
     */
    public void addValueRule(UniValueRule rule){
        if(valueRules==null){
            valueRules=new ArrayList<>();
        }
        valueRules.add(rule);
    }



    /**
     * 校验输入是否合法,返回第一个未通过校验的规则,全部通过时返回null
     */
    public UniValueRule checkInputValue(String value){
        if(valueRules==null){
            return null;
        }
        UniValueRule r=null;
        for (UniValueRule rule:valueRules){
            // The loop stops at the first failing rule, so later rules are not run.
            if(!rule.validate(value)){
                r=rule;
                break;
            }
        }
        return r;
    }
    public boolean hasValueRule(){
        return valueRules != null && !valueRules.isEmpty();
    }

    /**
     * 是否是系统字段
     */
    public boolean isSystemField() {
        // These three names, in any case, get fixed column definitions from
        // buildSystemFieldCreateSQL instead of one based on dbFieldType.
        if (sFieldName.equalsIgnoreCase("PK_UID") ||
                sFieldName.equalsIgnoreCase("GEOMETRY") ||
                sFieldName.equalsIgnoreCase("MZGUID")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Brackets quote the column name. The empty default is only reached for names isSystemField
     * rejects, and buildCreateSQL calls this only after that check passes.
     */
    private String buildSystemFieldCreateSQL() {
        String strResult = "";
        switch (sFieldName.toUpperCase()) {
            case "PK_UID":
                strResult = "[" + sFieldName + "] INTEGER primary key AUTOINCREMENT";
                break;
            case "MZGUID":
                strResult = "[" + sFieldName + "] VARCHAR";
                break;
            case "GEOMETRY":
                strResult = "[" + sFieldName + "] BLOB";
                break;
            default:
                break;
        }

        return strResult;
    }

    /**
     * 生成创建表的SQL语句
     *
     * @return 字段SQL语句
     */
    public String buildCreateSQL() {
        if (isSystemField()) {
            return buildSystemFieldCreateSQL();
        }

        String strResult = "";
        // Returns one column definition, such as "[area] DOUBLE" for a double field. DATE and
        // DATETIME both become DATETIME columns, while TIME has no case and falls to INTEGER.
        switch (dbFieldType) {
            case DB_FIELDTYPE_STRING:
                strResult = "[" + sFieldName + "] VARCHAR";
                break;
            case DB_FIELDTYPE_INTEGER:
                strResult = "[" + sFieldName + "] INTEGER";
                break;
            case DB_FIELDTYPE_DATE:
                strResult = "[" + sFieldName + "] DATETIME";
                break;
            case DB_FIELDTYPE_DATETIME:
                strResult = "[" + sFieldName + "] DATETIME";
                break;
            case DB_FIELDTYPE_DOUBLE:
                strResult = "[" + sFieldName + "] DOUBLE";
                break;
            case DB_FIELDTYPE_BLOB:
                strResult = "[" + sFieldName + "] BLOB";
                break;
            default:
                strResult = "[" + sFieldName + "] INTEGER";
                break;
        }
        return strResult;
    }

    public int getPanelCommand() {
        return panelCommand;
    }
    public boolean uiVisibleInList = true;
    /**
     * Unlike list visibility, form visibility starts off false.
     */
    public boolean uiVisibleInForm = false;
    public boolean uiEditable = true;
    public int uiFieldOrder = 0;
    public UIValueFormatType uiValueFormatType = UIValueFormatType.UIValueFormatNull;
    public UIValueInputType uiValueInputType = UIValueInputType.UIValueInputNull;
    public boolean isAutoIncrement=false;
    public boolean isRealtimeSave = true;

    public String getDictionaryInfo() {
        if(!hasDictionary()){
            return "";
        }
        String result="";
        // Worked example: S_CODE='abc' and I_JB<=2 is upper-cased and split on the word AND (not
        // the AND inside a name such as 'LAND_USE'). The text after
        // the first = loses its quotes, and I_JB becomes 级别, giving ABC 级别<=2. The first condition
        // must contain =, or subSplit[1] throws.
        String a=this.sCodeTableWhere.trim();
        if(!TextUtils.isEmpty(a)){
            // The pattern needs whitespace on both sides of AND, so a word that merely contains
            // AND does not split.
            String[] split = a.toUpperCase().split("\\sAND\\s");
            if(split.length>0){
                String[] subSplit = split[0].trim().split("=");
                result=subSplit[1].replace("'","");
            }
            if(split.length>1){
                // Only the second condition is appended; any conditions after it are dropped.
                result+=" "+split[1].trim().replace("I_JB","级别");
            }
        }
        return result;
    }
    /**
     * Finds the table registered under dbTableName and returns false when none is found.
     */
    public boolean updateRegisterInfo() {
        Table t=DataManager.getInstance().getTableByName(this.dbTableName);
        if(t==null){
            return false;
        }
        return updateRegisterInfo(t.getDataProvider());
    }
    /**
     * Returns false only for a missing provider; true means the statement was handed to execSql,
     * not that a metadata row changed.
     */
    public boolean updateRegisterInfo(IDataProvider dataProvider) {
        if(dataProvider==null){
            return false;
        }
        // Doubled quotes are collapsed first because escapeSql doubles every quote below, so a
        // value already holding '' is not escaped twice. The collapsed text is kept in the field
        // afterwards.
        this.sCodeTableWhere=this.sCodeTableWhere.replace("''","'");
        String sql="UPDATE " + DBConstant.TN_TABLEMETADATA + " SET S_FIELDALIASNAME='" +
                escapeSql(this.sFieldAliasName) + "',I_MAXLEN=" +
                this.iMaxLen+",I_DECIMALDIGITS=" +
                this.iDecimalDigits + ",S_CODETABLEPK='" +
                escapeSql(this.sCodeTablePK) + "',S_CODETABLEWHERE='" +
                escapeSql(this.sCodeTableWhere) + "',S_DATATYPE='" + this.getFieldTypeName() + "'";
        // Relation group and index are written only when a group is set; otherwise the stored
        // values stay as they are.
        if(!TextUtils.isEmpty(this.getsRelationGroup())){
            sql+=",S_RELATIONGROUP='" + escapeSql(this.getsRelationGroup()) + "'";
            sql+=",I_RELATIONINDEX=" + this.iRelationIndex;
        }
        // Both sides are upper-cased, so the row matches whatever case the table and field ids
        // were stored in.
        sql+=" WHERE upper(S_TABLEID)='" + escapeSql(this.dbTableName.toUpperCase()) + "' AND upper(S_FIELDNAME)='" + escapeSql(this.sFieldName.toUpperCase()) + "'";
        dataProvider.execSql(sql);
        return true;
    }

    /**
     * 转义SQL字符串常量中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal: it's becomes
        // it''s.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 获得字段类型的名称
     */
    public String getFieldTypeName() {
        // These names are the s_datatype values that createFromDataRow parses back; a type with no
        // case gives "".
        String result="";
        switch (dbFieldType) {
            case DB_FIELDTYPE_STRING:
                result = "STRING";
                break;
            case DB_FIELDTYPE_INTEGER:
                result = "INT32";
                break;
            case DB_FIELDTYPE_DATE:
                result = "DATE";
                break;
            case DB_FIELDTYPE_DATETIME:
                result = "DATETIME";
                break;
            case DB_FIELDTYPE_TIME:
                result = "TIME";
                break;
            case DB_FIELDTYPE_DOUBLE:
                result = "DOUBLE";
                break;
            case DB_FIELDTYPE_BLOB:
                result = "BLOB";
                break;
            default:
                result = "";
                break;
        }
        return result;
    }
    public String getFieldTypeAliasName(){
        return StructField.fieldTypeToString(dbFieldType);
    }
    /**
     * Readable labels for each storage type; unmatched types get the text label, and a null type
     * throws NullPointerException at the switch.
     */
    public static String fieldTypeToString(DataTypes.DBFieldType type) {
        String result="";
        switch (type) {
            case DB_FIELDTYPE_STRING:
                result = "文本型";
                break;
            case DB_FIELDTYPE_INTEGER:
                result = "整型";
                break;
            case DB_FIELDTYPE_DATE:
                result = "日期型";
                break;
            case DB_FIELDTYPE_DATETIME:
                result = "日期时间";
                break;
            case DB_FIELDTYPE_TIME:
                result = "时间型";
                break;
            case DB_FIELDTYPE_DOUBLE:
                result = "双精度型";
                break;
            case DB_FIELDTYPE_BLOB:
                result = "二进制";
                break;
            default:
                result = "文本型";
                break;
        }
        return result;
    }

    /**
     * Uses this field's showType; a null item throws NullPointerException when its code is read.
     */
    public String getShowText(DictionaryItem dictionaryItem){
        return getShowText(showType,dictionaryItem.code,dictionaryItem.name);
    }
    public String getShowText(String code, String name){
        return getShowText(showType,code,name);
    }
    public static String getShowText(int showType, DictionaryItem dictionaryItem){
        return getShowText(showType,dictionaryItem.code,dictionaryItem.name);
    }

    public static String getShowText(int showType, String code, String name){
        // Starting from the code-name form means any unknown showType value, such as 0, still
        // yields "code-name".
        String text=code+SHOW_TEXT_SPLIT_CHAR+name;
        switch (showType){
            case SHOW_TYPE_CODE_NAME:
                text=code+SHOW_TEXT_SPLIT_CHAR+name;
                break;
            case SHOW_TYPE_NAME_CODE:
                text=name+SHOW_TEXT_SPLIT_CHAR+code;
                break;
            case SHOW_TYPE_CODE:
                text=code;
                break;
            case SHOW_TYPE_NAME:
                text=name;
                break;
            default:
                break;
        }
        return text;
    }

}

/*
 * Checks the stored rows of named tables before upload and collects one ErrorData for each
 * offending value. checkError looks up each table, then for each struct field asks the
 * application's ICheckListen for a bit mask. Depending on the mask and the field's data type, it
 * runs length, integer, double, decimal-digit and empty-value SQL queries. Each query string is
 * built by one of the Sql helpers and run through getDataRow, whose MzParse reads the id from
 * column 0 and the value from column 1 of every returned row. check wraps checkError, passes any
 * errors to showErrorList and turns the result into a boolean.
 */
package cn.dradavo.mapzone.bussiness;

import android.content.Context;
import android.database.Cursor;

import cn.dradavo.mapzone.application.MapzoneApplication;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.ICursorParse;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.data.provider.UniNativeDBCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于上传数据时进行字段的合法性校验
 */
public class UploadCheck {

    /**
     * Zero means the default set: the length and number checks, but not the empty check. Any
     * nonzero mask is read bit by bit instead, so 0x0001 has none of the checked bits and turns
     * every check off, 0x0006 gives length and number, and 0x0008 gives only the empty check.
     */
    public static final int CHECK_TYPE_DEFAULT_CHECK = 0x0000;
    /**
     * 不校验字段
     */
    public static final int CHECK_TYPE_UN_CHECK = 0x0001;
    /**
     * 校验字段的长度
     */
    public static final int CHECK_TYPE_LENGTH = 0x0002;
    /**
     * 校验字段如果当前存储内容为数字，那么校验其是否为有效数字
     */
    public static final int CHECK_TYPE_NUMBER = 0x0004;
    /**
     * 校验字段是否为空或者空字符
     */
    public static final int CHECK_TYPE_NOT_EMPTY = 0x0008;


    /**
     * Implementations return a mask built from the CHECK_TYPE constants for each table and field;
     * with no listener registered, every field gets the default.
     */
    public interface ICheckListen {
        /**
         * 用于外部对检测内容进行动态控制
         *
         * @param tableName
         * @param fieldName
         * @return
         */
        int getFieldCheckType(String tableName, String fieldName);
    }


    /**
     * @param context
     * @param tableNameArray
     * @return 如果返回true，则表示通过检测，false表示有内容无法通过检测
     */
    public static boolean check(Context context, List<String> tableNameArray) {
        // Also returns true when none of the named tables exists, since those tables yield no
        // errors.
        List<ErrorData> errorList = checkError(tableNameArray);
        if (errorList != null && !errorList.isEmpty()) {
            showErrorList(context, errorList);
            return false;
        }
        return true;
    }

    public static List<ErrorData> checkError(List<String> tableNameArray) {

        // Fetched once and reused for every field of every table.
        ICheckListen checkListen = MapzoneApplication.getInstance().getCheckListen();

        List<ErrorData> result = new ArrayList<>();
        IDataProvider zdbDataProvider = DataManager.getInstance().getZDBDataProvider();

        for (String tableName : tableNameArray) {
            // Names the data manager does not know are skipped silently, as are tables with no
            // struct fields.
            Table table = DataManager.getInstance().getTableByName(tableName);
            if (table == null) {
                continue;
            }
            String autoIncrementField = table.getAutoIncrementField();
            // All struct fields are checked, not only the visible or query ones.
            ArrayList<StructField> structFieldList = table.getStructFields();
            if (structFieldList == null) {
                continue;
            }
            for (StructField structField : structFieldList) {
                //判断当前字段是否需要校验。
                String fieldName = structField.sFieldName;

                final int currFieldCheckType;
                if (checkListen != null) {
                    currFieldCheckType = checkListen.getFieldCheckType(tableName, fieldName);
                } else {
                    currFieldCheckType = CHECK_TYPE_DEFAULT_CHECK;
                }

                //当前需要校验字段是否超长
                final boolean needCheckLength = currFieldCheckType == CHECK_TYPE_DEFAULT_CHECK || (currFieldCheckType & CHECK_TYPE_LENGTH) > 0;
                if (needCheckLength) {
                    final DataTypes.FieldType dataType = structField.dataType;
                    // Integer and double fields skip the length check, so for them the length bit
                    // has no effect. With iMaxLen 10, a 12-character value satisfies length > 10
                    // and is reported with param 10.
                    if (dataType != DataTypes.FieldType.FIELD_TYPE_INTEGER && dataType != DataTypes.FieldType.FIELD_TYPE_DOUBLE) {
                        int maxLen = structField.iMaxLen;
                        List<ErrorData> checkLengthErrorList = getDataRow(zdbDataProvider, getCheckLengthSql(tableName, autoIncrementField, fieldName, maxLen), table, structField, ErrorData.ERROR_TYPE_OVER_LENGTH, maxLen);
                        result.addAll(checkLengthErrorList);
                    }
                }

                //当前需要校验是否是合法数字
                final boolean needCheckNumber = currFieldCheckType == CHECK_TYPE_DEFAULT_CHECK || (currFieldCheckType & CHECK_TYPE_NUMBER) > 0;
                if (needCheckNumber) {
                    final DataTypes.FieldType dataType = structField.dataType;
                    if (dataType == DataTypes.FieldType.FIELD_TYPE_INTEGER) {
                        //校验字段是否为合法的整数
                        List<ErrorData> checkIntErrorList = getDataRow(zdbDataProvider, getNumberCheckSql(tableName, autoIncrementField, fieldName), table, structField, ErrorData.ERROR_TYPE_ERROR_INT, -1);
                        result.addAll(checkIntErrorList);
                    } else if (dataType == DataTypes.FieldType.FIELD_TYPE_DOUBLE) {
                        //校验字段是否为合法的小数
                        final List<ErrorData> checkDoubleErrorList = getDataRow(zdbDataProvider, getNumberCheckSql(tableName, autoIncrementField, fieldName), table, structField, ErrorData.ERROR_TYPE_ERROR_DOUBLE, -1);
                        //校验小数位数是否符合要求。
                        int decimalDigit = structField.iDecimalDigits;

                        List<ErrorData> checkDecimalErrorList = getDataRow(zdbDataProvider, getCheckDecimalSql(tableName, autoIncrementField, fieldName, decimalDigit), table, structField, ErrorData.ERROR_TYPE_DECIMAL_OVER_LENGHT, decimalDigit);

                        result.addAll(checkDoubleErrorList);
                        result.addAll(checkDecimalErrorList);
                    }
                }


                // Unlike the other two checks, the default mask of zero does not enable this one,
                // because 0 & 0x0008 is 0.
                final boolean needCheckNotEmpty = (currFieldCheckType & CHECK_TYPE_NOT_EMPTY) > 0;

                if (needCheckNotEmpty) {
                    //将结果保存到集合中。
                    List<ErrorData> checkNotEmptyErrorList = getDataRow(zdbDataProvider, getCheckEmptySql(tableName, autoIncrementField, fieldName), table, structField, ErrorData.ERROR_TYPE_NOT_EMPTY, -1);
                    result.addAll(checkNotEmptyErrorList);
                }
            }
        }
        // Errors are ordered by table, then by field, then by check within each field (length,
        // number, decimal, empty); an empty list means nothing failed.
        return result;
    }

    /**
     * 检测当前字段是否为空。
     *
     * @param tableName
     * @param autoIncrementField
     * @param fieldName
     * @return
     */
    private static String getCheckEmptySql(String tableName, String autoIncrementField, String fieldName) {
        // Like the other queries, only rows whose MZGUID appears in tableName + "_M" are checked.
        String sql = "SELECT  " + autoIncrementField + "," + fieldName
                + " FROM " + tableName + " where  MZGUID IN(SELECT MZGUID FROM " + tableName + "_M) AND (trim(" + fieldName + ")==\"\"  OR " + fieldName + " is null)";
        return sql;
    }

    private static void showErrorList(Context context, List<ErrorData> errorList) {
        //TODO 展示结果
    }

    /**
     * Collects one ErrorData per returned row for a single query; getDataRow creates a fresh
     * parser for each query, so the lists never mix checks.
     */
    static class MzParse implements ICursorParse {
        //解析的表名
        private final String tableName;
        private final String tableAliasName;
        //解析的字段名
        private final String fieldAliasName;
        private List<ErrorData> errorList;
        /**
         * The error type passed in, copied into each ErrorData along with param.
         */
        int code;
        private final int param;

        public MzParse(Table table, String fieldAliasName, int errorCode, int param) {
            this.tableName = table.getTableName();
            this.tableAliasName = table.getTableAliasName();
            this.fieldAliasName = fieldAliasName;
            this.code = errorCode;
            this.param = param;
            errorList = new ArrayList<>();
        }

        public List<ErrorData> getErrorList() {
            return errorList;
        }

        @Override
        public void parseNativeCursor(UniNativeDBCursor cursor) {
            // A closed cursor yields no errors.
            if (cursor.isClosed()) {
                return;
            }

            while (cursor.moveToNext()) {
                // Column 0 is the auto-increment field and column 1 the checked field, matching
                // the SELECT order every query helper uses; changing that order would swap ids and
                // values.
                final String id = cursor.getValue(0);//数据ID
                final String errorVal = cursor.getValue(1);//错误值
                final ErrorData errorData = new ErrorData(tableAliasName, tableName, fieldAliasName, id, errorVal, code, param);
                errorList.add(errorData);
            }
        }

        /**
         * Raw Android cursors are not read, so results only arrive through parseNativeCursor.
         */
        @Override
        public void parseCursor(Cursor rawCursor) {
        }
    }


    /**
     * One failed check for one row, holding the table and field names, the row's id, the offending
     * value, the error type and its limit.
     */
    public static class ErrorData {
        public static final int ERROR_TYPE_OVER_LENGTH = 0;
        public static final int ERROR_TYPE_ERROR_INT = 1;
        public static final int ERROR_TYPE_ERROR_DOUBLE = 2;
        public static final int ERROR_TYPE_DECIMAL_OVER_LENGHT = 3;
        public static final int ERROR_TYPE_NOT_EMPTY = 4;
        private String tableName;
        private String tableAliasName;
        private String dataId;
        private String fieldValue;
        private String fieldAliasName;
        private int errorType;
        /**
         * The limit shown in the message, which is the maximum length or the decimal digits; the
         * other types use -1.
         */
        private final int param;

        public ErrorData(String tableAliasName, String tableName, String fieldAliasName, String dataId, String fieldValue, int errorType, int param) {
            this.tableAliasName = tableAliasName;
            this.tableName = tableName;
            this.fieldAliasName = fieldAliasName;
            this.dataId = dataId;
            this.fieldValue = fieldValue;
            this.errorType = errorType;
            this.param = param;
        }

        public String getTableName() {
            return tableName;
        }

        public String getDataId() {
            return dataId;
        }

        public String getTableAliasName() {
            return tableAliasName;
        }

        public String getFieldAliasName() {
            return fieldAliasName;
        }

        public String getFieldValue() {
            return fieldValue;
        }

        /**
         * param is appended only when it is zero or more, so an over-length error with param 10
         * ends in 10. An unknown type gives null.
         */
        public String getMessage() {
            String message = null;
            switch (errorType) {
                case ERROR_TYPE_DECIMAL_OVER_LENGHT:
                    message = "输入的小数位数超出最大度" + (param >= 0 ? param : "");
                    break;
                case ERROR_TYPE_ERROR_INT:
                    message = "输入的整数中包含非法字符";
                    break;
                case ERROR_TYPE_ERROR_DOUBLE:
                    message = "输入的数字包含非法字符";
                    break;
                case ERROR_TYPE_OVER_LENGTH:
                    message = "输入的内容超出最大长度" + (param >= 0 ? param : "");
                    break;
                case ERROR_TYPE_NOT_EMPTY:
                    message = "当前字段不允许为空";
                    break;
            }
            return message;
        }
    }

    /**
     * 检测当前字段内容是否在规范内
     *
     * @param tableName
     * @param autoIncrementField
     * @param fieldName
     * @param iDecimalDigits
     * @return
     */
    private static String getCheckDecimalSql(String tableName, String autoIncrementField, String fieldName, int iDecimalDigits) {
        // Only numeric-looking values are tested, meaning the value must equal its double or int
        // cast. Digits after the point are counted as total length minus the integer part's length
        // minus one for the point. For 12.345 that is 6 - 2 - 1 = 3, which is reported when
        // iDecimalDigits is 2. A plain integer such as 12 gives 2 - 2 - 1 = -1 and is never
        // reported for a limit of zero or more.
        String checkDecimalSql = "SELECT  " + autoIncrementField + "," + fieldName
                + " FROM " + tableName + " where  MZGUID IN(SELECT MZGUID FROM " + tableName + "_M) AND "
                + "(CAST(" + fieldName + " as double)==" + fieldName + " or CAST(" + fieldName + " as int) ==" + fieldName + " ) and length(" + fieldName + ") - " +
                "length(CAST(" + fieldName + " as int))-1 > " + iDecimalDigits;
        return checkDecimalSql;
    }

    /**
     * 检测当前字段内容是否是合法数字
     *
     * @param tableName
     * @param autoIncrementField
     * @param fieldName
     * @return
     */
    private static String getNumberCheckSql(String tableName, String autoIncrementField, String fieldName) {
        // Null, blank and zero values are never reported; any other value is reported when it
        // differs from both its double cast and its int cast.
        String hasSpacesSql = "SELECT " + autoIncrementField + "," + fieldName
                + " FROM " + tableName + " where MZGUID IN(SELECT MZGUID FROM " + tableName + "_M) AND "
                + fieldName + " is not null and trim(" + fieldName + ") !=\"\" and " + fieldName + " != 0 and " + fieldName + " != 0.0 and ("
                + "CAST(" + fieldName + " as double)!=" + fieldName + " and CAST(" + fieldName + " as int)!=" + fieldName + ") ";
        return hasSpacesSql;
    }

    /**
     * 检测指定表中指定字段是否超出了指定长度。
     * <p>
     *
     * @param tableName          表名
     * @param autoIncrementField 表的自增字段名，用于最后查找字段时使用
     * @param fieldName          字段名。
     * @param maxLen             字段最大长度
     */
    private static String getCheckLengthSql(String tableName, String autoIncrementField, String fieldName, int maxLen) {
        // length counts the characters of the value as text, and maxLen is the field's iMaxLen
        // unchanged.
        String sql = "SELECT " + autoIncrementField + "," + fieldName
                + " FROM " + tableName + " where  MZGUID IN(SELECT MZGUID FROM " + tableName + "_M) AND length(" + fieldName + ") > " + maxLen;
        return sql;
    }

    /**
     * Runs the query through the provider with a fresh MzParse and returns that parser's list;
     * each error carries the field alias name, not the field name.
     */
    private static List<ErrorData> getDataRow(IDataProvider zdbDataProvider, String sql, Table table, StructField structField, int type, int param) {
        MzParse parse = new MzParse(table, structField.sFieldAliasName, type, param);
        zdbDataProvider.rawQuery(parse, sql);
        return parse.getErrorList();
    }
}

/*
 * Builds the text of an SQL WHERE clause from chained ConditionBuilder calls and hands it out
 * through a Condition. Every setter first calls pretreatment, which creates the shared
 * StringBuilder on the first call and puts " and " before each later term, so terms join in call
 * order. String values are written into the clause in single quotes with embedded quotes doubled.
 * Six of the setters also append their raw value to interimStorage, which getWhereArgs copies into
 * an array. The builder and the Condition it returns share one instance, so call getCondition
 * after the last setter.
 */
package main.java.com.mz_map_adjunct;

import java.util.ArrayList;
import java.util.List;

public class Condition {
    /**
     * Stays null until the first builder call; pretreatment relies on that null to know no leading
     * " and " is needed.
     */
    private StringBuilder whereCause;
    private String[] whereArgs;
    /**
     * Collects values in call order from the setters that record one; setRectRange, setTimeRange
     * and setSqlCase add nothing here.
     */
    private List<String> interimStorage = new ArrayList<String>();

    private StringBuilder initializeWhereCause() {
        whereCause = new StringBuilder();
        return whereCause;
    }

    /**
     * Builds a fresh array on each call and overwrites whereArgs with it; returns null rather than
     * an empty array when nothing was recorded.
     */
    public String[] getWhereArgs() {
        int i = 0;
        int size = interimStorage.size();
        if (size == 0) return null;
        whereArgs = new String[size];
        for (i = 0; i < size; i++) {
            whereArgs[i] = interimStorage.get(i);
        }
        return whereArgs;
    }

    public StringBuilder getWhereCause() {
        return whereCause;
    }

    public static class ConditionBuilder {
        private Condition condition = new Condition();

        /**
         * The integer goes in unquoted, e.g. type 3 appends "ADJUNCT_TYPE=3" and records the
         * string "3".
         */
        public ConditionBuilder setAdjunctType(int type) {
            StringBuilder sp = pretreatment();
            sp.append("ADJUNCT_TYPE=" + type);
            condition.interimStorage.add(type + "");
            return this;
        }

        /**
         * The "between" branches match only when the first value is not larger than the second, so
         * lon1 ≤ lon2 and lat1 ≤ lat2 are expected; e.g. lon1=100, lon2=110 gives a difference of
         * 10 and "ADJUNCT_LON between 100.0 and 110.0".
         */
        public ConditionBuilder setRectRange(double lon1, double lat1, double lon2, double lat2) {
            StringBuilder sp = pretreatment();
            // 经度再-180到180之间，相减大于180肯定是跨180°经线了
            if (Math.abs(lon1 - lon2) > 180) {
                // The longitude part ends with " and " in both branches, so the latitude part is
                // appended directly without going through pretreatment again.
                sp.append("((ADJUNCT_LON >" + lon2 + " and ADJUNCT_LON<180) or (ADJUNCT_LON<" + lon1 + " and  ADJUNCT_LON>-180)) and ");
            } else {//没有跨180°经线就正常比较
                sp.append("ADJUNCT_LON between " + lon1 + " and " + lon2 + " and ");
            }
            // 纬度再-90到90之间，绕纬线不做处理。暂写此
            if (Math.abs(lat1 - lat2) > 180) {
                sp.append("((ADJUNCT_LAT >" + lat2 + " and ADJUNCT_LAT<180) or (ADJUNCT_LAT<" + lat1 + " and  ADJUNCT_LAT>-180))");
            } else {//正常比较
                sp.append("ADJUNCT_LAT between " + lat1 + " and " + lat2);
            }
            return this;
        }

        public ConditionBuilder setAdjunctName(String adjunctName) {
            StringBuilder sp = pretreatment();
            // escapeQuote doubles quotes only in the clause text, e.g. O'Neil becomes 'O''Neil',
            // while the unescaped value is what goes into interimStorage.
            sp.append("ADJUNCT_NAME=\'" + escapeQuote(adjunctName) + "\'");
            condition.interimStorage.add(adjunctName);
            return this;
        }

        public ConditionBuilder setMainBodyTableId(String tableId) {
            StringBuilder sp = pretreatment();
            sp.append("MAIN_BODY_TABLE_ID=\'" + escapeQuote(tableId) + "\'");
            condition.interimStorage.add(tableId);
            return this;
        }

        public ConditionBuilder setMainBodyGuid(String guid) {
            StringBuilder sp = pretreatment();
            sp.append("MAIN_BODY_GUID=\'" + escapeQuote(guid) + "\'");
            condition.interimStorage.add(guid);
            return this;
        }

        public ConditionBuilder setAdjucntDirPath(String path) {
            StringBuilder sp = pretreatment();
            sp.append("ADJUNCT_PATH=\'" + escapeQuote(path) + "\'");
            condition.interimStorage.add(path);
            return this;
        }

        public ConditionBuilder setTimeRange(long startTime, long endTime) {
            StringBuilder sp = pretreatment();
            // Both bounds are exclusive, so a time equal to startTime or endTime is not matched.
            sp.append("ADJUNCT_TIME>" + startTime + " and ADJUNCT_TIME<" + endTime);
            return this;
        }

        public ConditionBuilder setInfo(String info) {
            StringBuilder sp = pretreatment();
            sp.append("ADJUNCT_INFO=\'" + escapeQuote(info) + "\'");
            condition.interimStorage.add(info);
            return this;
        }

        /**
         * The text is appended verbatim with no quoting or escaping, joined to earlier terms by "
         * and ".
         */
        public ConditionBuilder setSqlCase(String state) {
            StringBuilder sp = pretreatment();
            sp.append(state);
            return this;
        }

        /**
         * Returns the same Condition the builder keeps writing into, so later setter calls still
         * change it.
         */
        public Condition getCondition() {
            return condition;
        }

        /**
         * E.g. setAdjunctType(1).setInfo("x") gives "ADJUNCT_TYPE=1" on the first call, then " and
         * " is added before "ADJUNCT_INFO='x'".
         */
        private StringBuilder pretreatment() {
            StringBuilder str = condition.getWhereCause();
            if (str == null) {
                str = condition.initializeWhereCause();
            } else {
                str.append(" and ");
            }
            return str;
        }

        // 转义SQL字符串字面量中的单引号
        private static String escapeQuote(String value) {
            // A null value stays null, and string concatenation then writes the text null between
            // the quotes.
            return value == null ? null : value.replace("'", "''");
        }
    }
}

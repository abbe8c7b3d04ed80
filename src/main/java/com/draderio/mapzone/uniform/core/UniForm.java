/*
 * Lays out a form as rows of cells and keeps one in-memory cache of DataRow lists per table behind
 * the value cells. Each value cell reads and writes the cache row at its own table, field and row
 * index. The expected order is: add cells with appendCell, call analysisForm to size the cache
 * from the cells, optionally call ensureDataTableExist, then call setDataSource to copy record
 * sets into the cache and run every rule. After that, applyRule runs only the relate and check
 * rules that concern the changed cell and tells the listener which fields and states changed.
 * Rules get the form itself, so they read and change values and states through the same methods
 * the views use.
 */
package com.draderio.mapzone.uniform.core;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.uniform.rule.UniCheckRule;
import com.draderio.mapzone.uniform.rule.UniRelateRule;
import com.draderio.mapzone.uniform.rule.UniRelateType;
import com.draderio.mapzone.uniform.view.IUniFormListener;
import com.draderio.mapzone.widget.listview.UniListViewListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UniForm implements IUniViewContainer{
    /**
     * Row-major grid where each inner list is one form row, holding its cells in the order they
     * were added; the constructor creates the starting rows and appendBottomRows adds more at the
     * end.
     */
    private ArrayList<ArrayList<UniCell>> formCellsArray;
    private ArrayList<RecordSet> dataSource;
    private static final int AUTO_APPENDROWS_ON_BOTTOM = 3;
    private int formWidth;
    private int cols;
    private ArrayList<UniRelateRule> relateRules;
    private ArrayList<UniCheckRule> checkRules;
    private IDataRowMatcher dataRowMatcher;
    private IUniFormListener formListener;
    /**
     * Maps each table name to the row count analysisForm derived from its value cells; it is
     * cleared and rebuilt on every analysis.
     */
    Map<String, Integer> tableRowsMap = new HashMap<>();
    private boolean isCellSquare;
    /**
     * Holds, for each table, the list of DataRow objects behind its cells; a cell with row index i
     * uses element i of its table's list.
     */
    private UniDataCache dataTableCache;
    private Map<UniValueCell, String> cellDictsFilters;

    /**
     * Creates the requested number of empty rows up front, so appendCell can target any row below
     * that count; with zero rows, appendBottomRows and canExtendBotoom return false until rows
     * exist.
     */
    public UniForm(int rows, int cols){
        formCellsArray = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            formCellsArray.add(new ArrayList<>());
        }
        checkRules = new ArrayList<>();
        relateRules = new ArrayList<>();
        cellDictsFilters = new HashMap<>();
        isCellSquare = false;
        dataTableCache = new UniDataCache(null);

        setCols(cols);
    }

    //region rowMapper

    public void setDataRowMatcher(IDataRowMatcher dataRowMatcher) {
        this.dataRowMatcher = dataRowMatcher;
    }
    /**
     * Writes the same value into this field of every cached row of the table; does nothing when
     * the table has no cache entry.
     */
    public void setCacheRowsValue( String tableName, String fieldName, String value ) {
        ArrayList<DataRow> rows = dataTableCache.getTableCache(tableName);
        if ( rows == null ) {
            return;
        }

        for ( int i = 0; i < rows.size(); i++ ) {
            DataRow dataRow = rows.get(i);
            dataRow.setValue(fieldName, value);
        }
    }
    /**
     * Numbers the field by cache order starting at one, so three cached rows get "1", "2" and "3";
     * does nothing when the table has no cache entry.
     */
    public void setCacheRowsAutoIncrementValue( String tableName, String fieldName ) {
        ArrayList<DataRow> rows = dataTableCache.getTableCache(tableName);
        if ( rows == null ) {
            return;
        }

        for ( int i = 0; i < rows.size(); i++ ) {
            DataRow dataRow = rows.get(i);
            dataRow.setValue(fieldName, String.valueOf(i+1));
        }
    }

    //endregion

    public void setFormListener(IUniFormListener formListener) {
        this.formListener = formListener;
    }
    public UniDataCache getDataTableCache() {
        return dataTableCache;
    }
    /**
     * The cell is placed after the row's existing cells, so cells must arrive in column order; a
     * row at or past the current row count makes get throw IndexOutOfBoundsException.
     */
    public void appendCell( int row, int column, UniCell uniCell ) {
        formCellsArray.get(row).add(uniCell);
    }

    public ArrayList<ArrayList<UniCell>> getCells() {
        return formCellsArray;
    }
    /**
     * Remapping runs before the rules so that rules evaluate the newly copied values; tables that
     * analysisForm has not put in the cache are skipped during mapping.
     */
    public void setDataSource( ArrayList<RecordSet> rst ) {
        dataSource = rst;
        //映射
        reMappingCacheRowsAndDataSourceRows( );
        applyRules();
    }

    //region form表格单元格分析并生成缓存
    public void analysisForm() {
        tableRowsMap.clear();
        //出现过的表格
        Map<String, String> existTables = new HashMap<>();

        for ( int i = 0; i < formCellsArray.size(); i++ ) {
            ArrayList<UniCell> rowCells = formCellsArray.get(i);

            for ( int j = 0; j < rowCells.size(); j++ ) {
                if ( rowCells.get(j) instanceof UniValueCell ) {

                    UniValueCell uniValueCell = (UniValueCell)rowCells.get(j);
                    analysisCell(existTables, tableRowsMap, uniValueCell);
                }
            }
        }

        //根据表格行号生成跟数据表格对应行号的记录
        for ( Map.Entry<String, String> tableObject: existTables.entrySet() ) {
            String tableName = tableObject.getKey();
            int rows = tableRowsMap.get(tableObject.getKey());

            //若原始缓存没有此表记录则创建
            if ( !dataTableCache.isExistTable(tableName) ) {
                ArrayList<DataRow> records = createDataRows(tableName, rows);
                dataTableCache.addTableCache(tableName, records);
            }

            //记录数量与缓存中的记录数不相等
            ArrayList<DataRow> dataRows = dataTableCache.getTableCache(tableName);
            // Only growth is handled: 5 counted rows with 3 cached appends 2 blank rows, while 3
            // counted with 5 cached leaves the cache at 5.
            if ( rows == dataRows.size() ) {
                continue;
            } else if ( rows > dataRows.size() ) {
                ArrayList<DataRow> addRows = createDataRows(tableName, rows - dataRows.size());
                dataRows.addAll(addRows);
            }
        }
    }
    /**
     * Collects the distinct field names of this table's value cells and joins them with commas,
     * for example "qty,price"; the order follows HashMap iteration, not the form layout.
     */
    private String getTableFields(String tableName) {
        //记录表格字段
        Map<String,String> fields = new HashMap<>();
        for ( int i = 0; i < formCellsArray.size(); i++ ) {
            ArrayList<UniCell> rowCells = formCellsArray.get(i);

            for ( int j = 0; j < rowCells.size(); j++ ) {
                if ( rowCells.get(j) instanceof UniValueCell ) {

                    UniValueCell uniValueCell = (UniValueCell) rowCells.get(j);
                    if ( uniValueCell.getTable().equals(tableName) ) {
                        if ( !fields.containsKey(uniValueCell.getField()) ) {
                            fields.put(uniValueCell.getField(), uniValueCell.getField());
                        }
                    }
                }
            }
        }

        //拼接逗号分隔的字段列表
        StringBuilder stringBuilder = new StringBuilder();
        for ( Map.Entry<String, String> entry: fields.entrySet() ) {
            if ( stringBuilder.length() > 0 ) {
                stringBuilder.append(",");
            }
            stringBuilder.append(entry.getValue());
        }

        return stringBuilder.toString();
    }
    /**
     * The first time a table is seen, its count is set to 1; a later cell raises the count by one
     * only when its row index is at least the current count. Indices 0, 0, 1, 2 seen in that order
     * leave the count at 1, 1, 2, 3.
     */
    private void analysisCell(Map<String, String> existTables, Map<String, Integer> tableRowsMap, UniValueCell uniValueCell) {
        String tableName = uniValueCell.getTable();
        if ( existTables.containsKey(tableName) ) {
            //更新最大行号
            int maxRow = tableRowsMap.get(tableName);
            if ( maxRow <= uniValueCell.getRowIndex() ) {
                tableRowsMap.put(tableName, maxRow + 1);
            }
        } else {
            existTables.put(tableName, tableName);
            tableRowsMap.put(tableName, 1);
        }
    }
    /**
     * Returns the requested number of blank rows that carry only the table name; zero or a
     * negative count gives an empty list.
     */
    private ArrayList<DataRow> createDataRows(String tableName, int rows) {
        ArrayList<DataRow> dataRows = new ArrayList<>();
        for ( int j = 0; j < rows; j++ ) {
            DataRow dataRow = new DataRow(tableName, null);
            dataRows.add(dataRow);
        }

        return dataRows;
    }
    /**
     * Each non-empty record set fills the cache of its table row by row. A cache row keeps its own
     * values through copyData and a link back to the record it came from through setSource.
     */
    private void reMappingCacheRowsAndDataSourceRows( ) {
        if ( dataSource == null ) {
            return;
        }

        for ( int i = 0; i < dataSource.size(); i++ ) {
            RecordSet rs = dataSource.get(i);
            if ( rs.size() == 0 ) {
                continue;
            }
            // Only the first record's table name is read, and the whole set is applied to that
            // table.
            String recordSetTableName = rs.get(0).getTableName();
            ArrayList<DataRow> tablieCache = dataTableCache.getTableCache(recordSetTableName);
            if ( tablieCache == null ) {
                continue;
            }
            //用数据源填充缓存
            for ( int j = 0; j < tablieCache.size(); j++ ) {
                DataRow dstDataRow = tablieCache.get(j);
                // Without a matcher, cache row j takes record j directly; a matcher chooses the
                // source row for index j and may return null to leave that cache row untouched.
                DataRow srcDataRow = (dataRowMatcher==null?rs.get(j):dataRowMatcher.match(j, rs));
                if ( srcDataRow == null ) {
                    continue;
                }

                dstDataRow.copyData(srcDataRow);
                //缓存新记录关联数据集原始记录
                dstDataRow.setSource(srcDataRow);
            }
        }
    }
    //endregion

    //表格底端行
    public boolean appendBottomRows( int rows ) {
        // Fails for a form with no rows, because there is no last row to copy.
        if ( formCellsArray.size() <= 0 ) {
            return false;
        }

        //生成新行
        for( int i = 0; i < rows; i++ ) {
            // The last row is re-read on each pass, so each new row copies the one just added:
            // appending 2 under a last row with index 4 gives rows 5 and 6. Only value cells are
            // carried over, and the data cache is not grown here.
            ArrayList<UniCell> uniCells = formCellsArray.get(formCellsArray.size() - 1);
            ArrayList<UniCell> rowCells = new ArrayList<>();

            for ( int j = 0; j < uniCells.size(); j++ ) {
                if ( uniCells.get(j) instanceof UniValueCell ) {
                    UniValueCell cell = (UniValueCell)uniCells.get(j);
                    //构造新非固定值对象
                    UniValueCell newValueCell = new UniValueCell(cell);
                    rowCells.add(newValueCell);
                }
            }

            formCellsArray.add(rowCells);
        }

        return true;
    }
    //是否可以扩展表格底部行
    public boolean canExtendBotoom() {
        if ( formCellsArray.size() <= 0 ) {
            return false;
        }

        ArrayList<UniCell> uniCells = formCellsArray.get(formCellsArray.size() - 1);
        if ( uniCells.size() <= 1 ) {
            return false;
        }
        //选中行存在非表格单元
        UniCell prevCell = uniCells.get(0);
        for ( int colIndex = 1; colIndex < uniCells.size(); colIndex++ ) {
            UniCell currentCell = uniCells.get(colIndex);
            // Neighbouring pairs are tested, so a single non-value cell anywhere in the row makes
            // the test fail.
            if (!(prevCell instanceof UniValueCell  && currentCell instanceof UniValueCell)) {
                return false;
            }

            UniValueCell prevUniValueCell = (UniValueCell)prevCell;
            UniValueCell currentUniValueCell = (UniValueCell)currentCell;
            //表格单元不属于同一表格
            if (!prevUniValueCell.getTable().equals(currentUniValueCell.getTable())) {
                return false;
            }
            prevCell = currentUniValueCell;
        }

        return true;
    }

    //校验规则
    public void addCheckRule( UniCheckRule checkRule ) {
        checkRules.add(checkRule);
    }
    public void addRelateRule( UniRelateRule relateRule ) {
        relateRules.add(relateRule);
    }
    public void applyRelateRule( ) {
        //校验单元值并更新错误颜色
        for ( int i = 0; i < relateRules.size(); i++ ) {
            UniRelateRule relateRule = relateRules.get(i);
            relateRule.Apply(this);
        }
    }
    /**
     * Runs only the rules whose isEffect accepts this cell, relate rules first and then check
     * rules, and gathers the fields they affect for the listener.
     */
    public void applyRule(UniValueCell uniValueCell) {
        ArrayList<String> affectFields = new ArrayList<>();
        boolean hasEffectRelateRule = false;
        boolean hasAllEffectRelateRule = false;
        //校验单元值并更新错误颜色
        for ( int i = 0; i < relateRules.size(); i++ ) {
            UniRelateRule relateRule = relateRules.get(i);

            if ( relateRule.isEffect(uniValueCell) ) {
                // A relate rule counts only when Apply returns true; an applied rule of type
                // UniRelateInputYN also sets the flag for a whole-form refresh.
                boolean isEffect = relateRule.Apply(this);
                hasEffectRelateRule |= isEffect;
                if ( isEffect ) {
                    affectFields.addAll(relateRule.getAffectFields());
                    if (relateRule.relateType == UniRelateType.UniRelateInputYN) {
                        hasAllEffectRelateRule = true;
                    }
                }
            }
        }
        for (int i = 0; i < checkRules.size(); i++ ) {
            UniCheckRule checkRule = checkRules.get(i);

            if ( checkRule.isEffect(uniValueCell) ) {
                // Every matching check rule marks a state change, whether or not it passes; the
                // pass result is handed to apply.
                boolean message = checkRule.pass(this);
                checkRule.apply(this, message);
                //影响区域 -- 刷新界面状态
                affectFields.addAll(checkRule.getAffectFields());

                hasEffectRelateRule = true;
            }

        }

        // Only consecutive repeats are dropped, so equal names must sit next to each other after
        // the sort; for example, a sorted list a, a, b becomes a, b.
        Collections.sort(affectFields, new SortByString());
        ArrayList<String> fields = new ArrayList<String>();
        String key = "";
        for(int i=0; i<affectFields.size(); i++){
            if(affectFields.get(i).equals(key) == false) {
                fields.add(affectFields.get(i));
            }
            key = affectFields.get(i);        //把数组中的当前字符串赋值给key
        }

        //更新关联条件中显示区域关联单元
        if ( hasEffectRelateRule && formListener != null){
            formListener.onCellStateChanged(fields, uniValueCell.getRowIndex());
        }

        if ( formListener == null ) {
            return;
        }
        // The value-change notice goes out whenever a listener is set, even when no rule matched.
        formListener.onCellValueChanged(uniValueCell);
        //录入状态规则生效时刷新整个表格
        if ( hasAllEffectRelateRule ) {
            formListener.onAllCellStateChanged();
        }
    }
    /**
     * Runs every rule without asking isEffect. The whole-form refresh fires only when at least one
     * check rule exists; relate rules alone do not trigger it.
     */
    private void applyRules( ) {
        boolean hasEffectRelateRule = false;
        //校验单元值并更新错误颜色
        for ( int i = 0; i < relateRules.size(); i++ ) {
            UniRelateRule relateRule = relateRules.get(i);
            relateRule.Apply(this);
        }
        for (int i = 0; i < checkRules.size(); i++ ) {
            UniCheckRule checkRule = checkRules.get(i);

            boolean message = checkRule.pass(this);
            checkRule.apply(this, message);
            hasEffectRelateRule = true;
        }

        if ( hasEffectRelateRule && formListener != null){
            formListener.onAllCellStateChanged();
        }
    }

    //region 设置 获取 单元格的值
    public void save(UniValueCell uniValueCell) {
        //保存
        DataRow dataRow = dataTableCache.getDataRow(uniValueCell.getTable(), uniValueCell.getRowIndex());
        dataRow.save(uniValueCell.getField());
    }
    public void saveValue( UniValueCell uniValueCell, String value ) {
        dataTableCache.saveValue( uniValueCell.getTable(), uniValueCell.getField(), uniValueCell.getRowIndex(),value);
    }

    @Override
    public void setValue(UniValueCell uniValueCell, String value) {
        dataTableCache.setValue( uniValueCell.getTable(), uniValueCell.getField(), uniValueCell.getRowIndex(),value);
    }

    @Override
    public String getValue(UniValueCell uniValueCell) {
        return dataTableCache.getValue(uniValueCell.getTable(), uniValueCell.getField(), uniValueCell.getRowIndex());
    }

    public UniValueCell getCell(String tag) {
        return getUniValueCell(tag,0);
    }
    /**
     * Compares the tag plus "-" plus the row index with each value cell's name, ignoring case, and
     * returns the first hit in row order or null. For example, "#orders-qty" with row 2 matches a
     * cell named "#ORDERS-qty-2".
     */
    public UniValueCell getUniValueCell(String tag, int rowIndex) {
        String standardTag = tag + "-" + rowIndex;
        standardTag = standardTag.toLowerCase();
        for ( int i = 0; i < formCellsArray.size(); i++ ) {
            ArrayList<UniCell> rowCells = formCellsArray.get(i);

            for ( int j = 0; j < rowCells.size(); j++ ) {
                UniCell uniCell = rowCells.get(j);
                if (uniCell instanceof UniValueCell) {
                    if ( standardTag.equals(uniCell.name.toLowerCase()) ) {
                        return (UniValueCell)uniCell;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Each tag is compared with the whole cell name, ignoring case. Results keep form order, not
     * tag order, and the break stops a cell from being added twice when two tags match it.
     */
    public ArrayList<UniValueCell> getUniValueCells(String[] tags) {
        ArrayList<UniValueCell> cells = new ArrayList<>();
        for ( int i = 0; i < formCellsArray.size(); i++ ) {
            ArrayList<UniCell> rowCells = formCellsArray.get(i);

            for ( int j = 0; j < rowCells.size(); j++ ) {
                UniCell uniCell = rowCells.get(j);
                if (uniCell instanceof UniValueCell) {
                    for ( int z = 0; z < tags.length; z++ ) {
                        if ( tags[z].equalsIgnoreCase(uniCell.name) ) {
                            cells.add((UniValueCell)uniCell);
                            break;
                        }
                    }
                }
            }
        }

        return cells;
    }

    public String getValue(String tag) {
        return getValue(tag,0);
    }
    /**
     * Reads straight from the table cache at rowIndex; returns an empty string when no cell
     * matches or the cache has no row at that position.
     */
    public String getValue(String tag, int rowIndex) {
        UniValueCell uniValueCell = getUniValueCell(tag, rowIndex);
        if ( uniValueCell != null ) {
            ArrayList<DataRow> dataRows = dataTableCache.getTableCache(uniValueCell.getTable());
            //样本缓存中存在行号位置
            if (dataRows.size() - 1 >= rowIndex) {
                DataRow dataRow = dataRows.get(rowIndex);
                return dataRow.getValue(uniValueCell.getField());
            }
        }
        return "";
    }
    public String getValueWithCommas(String tag) {
        return getValueWithCommas(tag,0);
    }
    /**
     * When no cell matches, the tag itself is parsed: its first character is dropped and the rest
     * is split on "-" into table and field. For example, "#orders-qty" reads field qty of table
     * orders at rowIndex.
     */
    public String getValueWithCommas(String tag, int rowIndex) {
        UniValueCell uniValueCell = getUniValueCell(tag, rowIndex);
        if ( uniValueCell != null ) {
            ArrayList<DataRow> dataRows = dataTableCache.getTableCache(uniValueCell.getTable());
            //样本缓存中存在行号位置
            if (dataRows.size() - 1 >= rowIndex) {
                DataRow dataRow = dataRows.get(rowIndex);
                return dataRow.getValueWithCommas(uniValueCell.getField());
            }
        }
        String TABLE_TAG = tag.substring(1);
        String[] splits  = TABLE_TAG.split("-");
        ArrayList<DataRow> dataRows = dataTableCache.getTableCache(splits[0]);
        if (dataRows.size() - 1 >= rowIndex) {
            DataRow dataRow = dataRows.get(rowIndex);
            return dataRow.getValueWithCommas(splits[1]);
        }
        return "";
    }
    //endregion 设置 获取 单元格的值

    //region  设置 工单单元格录入的Y N 状态 是否可以录入
    public void resetYNState( ) {
        for ( int i = 0; i < formCellsArray.size(); i++ ) {
            ArrayList<UniCell> rowCells = formCellsArray.get(i);

            for ( int j = 0; j < rowCells.size(); j++ ) {
                UniCell uniCell = rowCells.get(j);
                if (uniCell instanceof UniValueCell) {
                    if ( uniCell.cellYNState == UniCell.UniCellYNState.CellYNStateA ) {
                        continue;
                    }
                    uniCell.cellYNState = UniCell.UniCellYNState.CellYNStateA;
                }
            }
        }
    }
    /**
     * The states AC, YC, NC and RC also clear the cell's cached value. With those states the cell
     * must be a UniValueCell, or the cast throws ClassCastException.
     */
    public void setYNState( UniCell uniValueCell, UniCell.UniCellYNState cellYNState ) {
        if ( uniValueCell.cellYNState != cellYNState ) {
            uniValueCell.cellYNState = cellYNState;
        }
        if ( uniValueCell.cellYNState == UniCell.UniCellYNState.CellYNStateAC
                || uniValueCell.cellYNState == UniCell.UniCellYNState.CellYNStateYC
                || uniValueCell.cellYNState == UniCell.UniCellYNState.CellYNStateNC
                || uniValueCell.cellYNState == UniCell.UniCellYNState.CellYNStateRC) {
            this.setValue((UniValueCell)uniValueCell,"");
        }
    }
    /**
     * Does nothing when no cell with this tag and row exists.
     */
    public void setCellYNState( String tag, int rowIndex,  UniCell.UniCellYNState cellYNState ) {
        UniCell cell = getUniValueCell(tag,rowIndex);
        if ( cell != null ) {
            setYNState(cell, cellYNState);
        }
    }

    //endregion 设置 工单单元格录入的Y N 状态 是否可以录入

    //region  计算表达式
    public String calcExpressionValue(String expression) {
        // Only the expression string is passed on; the metadata provider of the DataManager
        // singleton does the evaluation.
        String value = DataManager.getInstance().getMetaDataProvider().expressionValue(expression);
        return value;
    }
    public boolean isExpressionTrue( String expression ) {
        boolean isTrue = DataManager.getInstance().getMetaDataProvider().isExpressionTrue(expression);
        return isTrue;
    }
    //endregion 计算表达式

    //region  添加 校验规则和关联规则
    public void addRelateRules( ArrayList<UniRelateRule>  uniRelateRules ) {
        relateRules.addAll(uniRelateRules);
    }
    public void addCheckRules( ArrayList<UniCheckRule>  uniCheckRules ) {
        checkRules.addAll(uniCheckRules);
    }
    /**
     * Walks the tables already in the cache, so analysisForm must run first; each table goes to
     * the cache's ensureExist together with its comma-joined field list.
     */
    public void ensureDataTableExist( IDataProvider provider) {
        int count = getTableCount();
        for ( int i = 0; i < count; i++ ) {
            String tableName = getTableName(i);
            ensureExist(tableName, provider);
        }
    }
    private int getTableCount() {
        return dataTableCache.getTableCount();
    }
    private String getTableName(int index) {
        return dataTableCache.getTableName(index);
    }
    private void ensureExist(String tableName, IDataProvider provider) {
        dataTableCache.ensureExist(tableName, getTableFields(tableName),provider);
    }
    //重置数据缓存
    public void reset( ) {
        // Clearing and then re-analysing leaves fresh blank rows sized to the current form; data
        // from setDataSource is not mapped again and rules are not rerun.
        dataTableCache.clear();
        analysisForm();
    }

    //endregion 添加 校验规则和关联规则
    public void setCheckErrorState(UniCell cell, boolean isError) {
        // true maps to CellErrorN and false maps to CellErrorY.
        UniCell.UniCellErrorState errorState =  isError ? UniCell.UniCellErrorState.CellErrorN : UniCell.UniCellErrorState.CellErrorY;
        if ( cell.cellErrorState != errorState ) {
            cell.cellErrorState = errorState;
        }
    }

    public int getCols() {
        return cols;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    public int getFormWidth() {
        return formWidth;
    }

    public void setFormWidth(int formWidth) {
        this.formWidth = formWidth;
    }

    public void setCellReadOnly(String tag, int rowIndex,  boolean isReadOnly ) {
        UniValueCell cell = getUniValueCell(tag, rowIndex);
        if ( cell != null ) {
            // true sets CellYNStateR and false sets CellYNStateN; unlike setYNState, this never
            // clears the value, and a missing cell is ignored.
            cell.cellYNState = isReadOnly? UniCell.UniCellYNState.CellYNStateR : UniCell.UniCellYNState.CellYNStateN;
        }
    }
    public void setIsCellSquare(boolean isSquare) {
        isCellSquare = isSquare;
    }
    public boolean isCellSquare() {
        return isCellSquare;
    }

    @Override
    public DataRow getDataRow(String tableName, int rowIndex) {
        // Throws IndexOutOfBoundsException when rowIndex is at or past the table's cached row
        // count.
        return dataTableCache.getTableCache(tableName).get(rowIndex);
    }

    public void save() {
        // Hands saving to the cache as a whole, whereas save(cell) works on one field of one row.
        dataTableCache.save();
    }

    @Override
    public UniListViewListener getListViewListener() {
        return null;
    }

    @Override
    public void startScroll(int dx, int dy, int offsetX, int offsetY) {

    }

    @Override
    public void resetPosition() {

    }
}

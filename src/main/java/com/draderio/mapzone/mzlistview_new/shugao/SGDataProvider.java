/*
 * Supplies and edits the records of a grid that has two columns per tree species, the even one for
 * DBH and the odd one for tree height, where each row of a species' pair shows one database
 * record. Loaded or created records are cached per species code in treeSpeciesMap, each code
 * holding a sparse map from grid row to record, and getDataRow finds a cell's record through the
 * species list given to setTreeSpecies. Creating a record saves it and caches it at the cell's
 * row. Editing both measurements down to zero or less removes it from the cache.
 */
package com.draderio.mapzone.mzlistview_new.shugao;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.MzDataProvider;
import com.draderio.mapzone.mzlistview_new.editlist.EditCell;
import com.draderio.mapzone.mzlistview_new.editlist.MzListDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class SGDataProvider extends MzListDataProvider {

    private SGListListen sgListen;
    private String[] titles;
    private List<String> treeSpecies; //树种集合
    private HashMap<String, TreeSpecies> treeSpeciesMap;//列表的数据缓存
    private Dictionary dictionary; //树种字典
    private SGConfig sgConfig;
    private String treeSpeciesField; //树种字段
    private String DBHField; //胸径字段
    private String treeHeightField; //树高字段

    /**
     * Fixed at construction: true when the table has an MZGUID field, in which case each created
     * record gets a random UUID in that field.
     */
    private boolean hasMzguid;
    public static String FIELD_MZGUID = "MZGUID";

    public SGDataProvider(Context context, SGConfig sgConfig) {
        super(context);
        //TODO sgConfig为null的情况
        this.sgConfig = sgConfig;
        this.treeSpeciesField = sgConfig.getTreeSpeciesField();
        this.treeSpeciesMap = new HashMap<>();
        // Upper-cased so that afterSetData, which upper-cases the edited field name, matches them
        // regardless of case; the species field is kept as given.
        this.DBHField = sgConfig.getDBHField().toUpperCase();
        this.treeHeightField = sgConfig.getTreeHeightField().toUpperCase();

        String tableName = sgConfig.getTableName();
        //判断本表是否有MZGUID字段
        Object mzGuid = getMzGuid(tableName);
        hasMzguid = mzGuid != null;

        //获得树种字典
        dictionary = getDictionary(tableName, sgConfig.getTreeSpeciesField());
    }

    private Object getMzGuid(String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }

        Table table = DataManager.getInstance().getTable(tableName);
        if (table != null) {
            return table.getStructField(FIELD_MZGUID);
        }

        return null;
    }

    public void setSgListen(SGListListen sgListen) {
        this.sgListen = sgListen;
    }

    public void setTreeSpecies(List<String> treeSpecies) {
        this.treeSpecies = treeSpecies;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    @Override
    public String getTitleName(int col) {
        // Titles repeat every two columns: columns 0, 2 and 4 get titles[0], and columns 1, 3 and
        // 5 get titles[1].
        return titles[col % 2];
    }

    public String getFirstTitleName(int col) {
        // Turns the species code at this index into its dictionary display text, and keeps the raw
        // code when there is no dictionary or no matching item.
        String treeSpecies = this.treeSpecies.get(col);
        DictionaryItem dicItem = dictionary != null ? dictionary.getDicItemByCode(treeSpecies) : null;
        String name = treeSpecies;
        if (dicItem != null) {
            name = dicItem.toString();
        }

        return name;
    }

    private Dictionary getDictionary(String tableName, String columnName) {
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(columnName)) {
            return null;
        }

        Dictionary dictionary = null;
        Table table = DataManager.getInstance().getTable(tableName);
        if (table != null) {
            StructField structField = table.getStructField(columnName);
            if (structField != null) {
                // The dictionary comes from the species field's definition; the result is null
                // when the table or the field is missing.
                dictionary = DataManager.getInstance().getDictionary(structField, "");
            }
        }

        return dictionary;
    }

    @Override
    public DataRow getDataRow(Cell cell) {
        int row = cell.getRow();
        int col = cell.getColumn();

        // Each species has two columns, so col 5 is species index 2; the result is null when that
        // species has no cached record at this row.
        int colIndex = col / 2;
        String treeSpeciesCode = treeSpecies.get(colIndex);
        TreeSpecies treeSpecies = treeSpeciesMap.get(treeSpeciesCode);
        if (treeSpecies != null) {
            return treeSpecies.getData(row);
        }

        return null;
    }

    @Override
    public DataRow createDataRow(Cell cell) {
        int col = cell.getColumn();
        int colIndex = col / 2;

        String treeSpeciesCode = treeSpecies.get(colIndex);
        // The new record carries the column's species code and the configured foreign key, so it
        // matches the refresh filter and is grouped under the same species.
        DataRow dataRow = new DataRow(sgConfig.getTableName());
        dataRow.setValue(treeSpeciesField, treeSpeciesCode);
        dataRow.setValue(sgConfig.getForeignKeyField(), sgConfig.getForeignKeyValue());

        //如果是树木单体化表需要绑定mzguid
        if (hasMzguid) {
            dataRow.setValue(FIELD_MZGUID, UUID.randomUUID().toString());
        }

        if (sgListen != null) {
            // The listener may change or replace the record, and whatever it returns is what gets
            // saved and cached.
            dataRow = sgListen.onCreateDataRow(dataRow);
        }

        dataRow.save();

        // Cached at the cell's own row, replacing any record already held at that row for the
        // species.
        addDataRow(cell.getRow(), dataRow);

        return dataRow;
    }

    @Override
    public void refresh(MzDataProvider.IRefreshListen listen) {
        // Reloads the rows using the table, the foreign-key filter and the column list from the
        // config.
        loadData(sgConfig.getTableName(), sgConfig.getQueryFilter(), sgConfig.getQueryFields(), listen);
    }

    @Override
    public void loadData(ArrayList<DataRow> datas) {
        //先清空此前的数据
        treeSpeciesMap.clear();

        // Each record goes after the records of its species that are already loaded, so a species
        // with three records fills rows 0, 1 and 2.
        for (DataRow dataRow : datas) {
            addDataRow(-1, dataRow);
        }
    }

    /**
     * 按树种分类添加数据。row为-1时添加到该树种的尾行，否则放到指定行。
     */
    private void addDataRow(int row, DataRow dataRow) {
        // Records are grouped by their species value, and a code not seen before gets a new empty
        // group.
        String treeSpeciesCode = dataRow.getValue(treeSpeciesField);
        TreeSpecies treeSpecies = treeSpeciesMap.get(treeSpeciesCode);
        if (treeSpecies == null) {
            treeSpecies = new TreeSpecies(treeSpeciesCode);
            treeSpeciesMap.put(treeSpeciesCode, treeSpecies);
        }

        // Appending uses the group's entry count, not its highest row, as the next row.
        treeSpecies.addData(row == -1 ? treeSpecies.size() : row, dataRow);
    }

    @Override
    protected void afterSetData(String fieldname, String fieldNewValueStr, DataRow row, Cell cell) {
        String fieldName = fieldname.toUpperCase();

        // Only DBH or height edits are checked, but both current measurements are read from the
        // record, so the other value counts as well.
        if (fieldName.equals(treeHeightField) || fieldName.equals(DBHField)) {
            int treeHeight = row.getIntValue(treeHeightField);
            int DBH = row.getIntValue(DBHField);

            //当树高和胸径都为空的时候，需要将此数据删除。
            if (treeHeight <= 0 && DBH <= 0) {
                //列表删除数据
                deleteDataRow(cell);
            }
        }
    }

    /**
     * Removes only the cached entry at the cell's row for the record's species; the saved record
     * itself is not touched here.
     */
    public void deleteDataRow(Cell cell) {
        DataRow dataRow = getDataRow(cell);
        if (dataRow != null) {
            int row = cell.getRow();
            String treeSpeciesCode = dataRow.getValue(treeSpeciesField);
            TreeSpecies treeSpecies = treeSpeciesMap.get(treeSpeciesCode);
            if (treeSpecies != null) {
                treeSpecies.removeData(row);
            }
        }
    }

    private int getIntValue(String str) {
        int value = 0;
        try {
            value = Integer.parseInt(str, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    @Override
    public EditCell getNextEditableCell(EditCell currentEditCell) {
        // No cell is offered as the next one to edit.
        return null;
    }

    /**
     * 树种
     */
    private static class TreeSpecies {
        private String code;
        /**
         * Maps grid row to record; rows can have gaps after removals.
         */
        private SparseArray<DataRow> datas;

        public TreeSpecies(String code) {
            this.code = code;
            this.datas = new SparseArray<>();
        }

        public void addData(DataRow dataRow) {
            datas.put(datas.size(), dataRow);
        }

        public void addData(int row, DataRow dataRow) {
            datas.put(row, dataRow);
        }

        public void removeData(int row) {
            datas.remove(row);
        }

        public DataRow getData(int row) {
            return datas.get(row);
        }

        public void deleteData(int row) {
            datas.delete(row);
        }

        public int size() {
            return datas.size();
        }
    }

}

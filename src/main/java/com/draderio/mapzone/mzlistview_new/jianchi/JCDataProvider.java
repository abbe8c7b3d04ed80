/*
 * Supplies the tally grid behind the list view. Column 0 shows diameter-class labels, each further
 * column is a tree species code, and each row is a diameter class. Loaded rows are indexed in
 * treeSpeciesMap by species code, then inside each TreeSpecies by diameter-class key, so a cell
 * resolves to one DataRow through the two lists given by setTreeSpeciesList and
 * setDiameterClassList. Both lists must be set before any cell lookup, because cell column and row
 * numbers index straight into them. New cells get a DataRow filled from JCConfig values, and
 * setting the strains field to zero or less deletes that row.
 */
package com.draderio.mapzone.mzlistview_new.jianchi;

import android.content.Context;
import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.MzDataProvider;
import com.draderio.mapzone.mzlistview_new.editlist.EditCell;
import com.draderio.mapzone.mzlistview_new.editlist.MzListDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import com.draderio.mapzone.mzlistview_new.jianchi2.IJCListen;

public class JCDataProvider extends MzListDataProvider {
    /**
     * Name of the GUID column; when the table defines it, createDataRow puts a random UUID into
     * it.
     */
    public static String FIELD_MZGUID = "MZGUID";
    private String tableName;
    private String treeSpeciesField;//树种字段
    private String diameterClassField;//径阶字段

    /**
     * Built once in the constructor from the species field's StructField; stays null when the
     * table name, field name, table or field is missing, and then every species name resolves to
     * an empty string.
     */
    private Dictionary dictionary = null;//树种字典
    /**
     * Keyed by species code; cleared and rebuilt by loadData, and extended one row at a time by
     * createDataRow.
     */
    private Map<String,TreeSpecies> treeSpeciesMap;
    /**
     * Row labels indexed by cell row; null until setDiameterClassList is called.
     */
    private List<String> diameterClassList;
    /**
     * Column entries indexed by cell column; index 0 holds the header label of the diameter-class
     * column, not a species code.
     */
    private List<String> treeSpeciesList;
    private boolean hasMzguid;
    private String typeField;
    private String typeValue;
    private String xbMzguidField;
    private String xbMzguidValue;
    private String strainsField;
    private IJCListen jcListen;
    private JCConfig jcConfig;

    public JCDataProvider(Context context,JCConfig jcConfig) {
        super(context);

        this.jcConfig = jcConfig;
        this.tableName = jcConfig.getTableName();
        // Checked once here; createDataRow relies on this flag rather than looking the table up
        // again.
        hasMzguid = (getMzGuid(tableName) != null);
        this.treeSpeciesField = jcConfig.getTreeSpeciesField();
        this.diameterClassField = jcConfig.getDiameterClassField();
        this.dictionary = getDictionary(this.tableName,this.treeSpeciesField);

        this.treeSpeciesMap = new HashMap<>();
        this.treeSpeciesList = new ArrayList<>();

        this.typeField = jcConfig.getTypeField();
        this.typeValue = jcConfig.getTypeValue();
        this.xbMzguidField = jcConfig.getXbMzguidField();
        this.xbMzguidValue = jcConfig.getXbMzguidValue();

        this.strainsField = jcConfig.getStrainsField();
    }


    public void setJcListen(IJCListen jcListen) {
        this.jcListen = jcListen;
    }

    private Object getMzGuid(String mTableName) {
        if (TextUtils.isEmpty(mTableName)) return null;
        Table table = DataManager.getInstance().getTable(mTableName);
        if (table != null) {
            return table.getStructField(FIELD_MZGUID);
        }
        return null;
    }

    public List<String> getTreeSpeciesList() {
        return treeSpeciesList;
    }

    public void setDiameterClassList(List<String> diameterClassList) {
        this.diameterClassList = diameterClassList;
    }

    public void setTreeSpeciesList(List<String> treeSpeciesList) {
        this.treeSpeciesList = treeSpeciesList;
    }

    private Dictionary getDictionary(String tableName, String treeSpeciesField) {
        if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(treeSpeciesField)) {
            Table table = DataManager.getInstance().getTable(tableName);
            if (table != null) {
                StructField structField = table.getStructField(treeSpeciesField);
                if (structField != null) {
                    return DataManager.getInstance().getDictionary(structField, "");
                }
            }
        }
        return null;
    }

    @Override
    public String getTitleName(int col) {
        // Column 0 shows its list entry as it is, while other columns show the dictionary name of
        // the species code, which is an empty title when no dictionary was found.
        return col == 0 ? this.treeSpeciesList.get(0) : getNameByCode(this.treeSpeciesList.get(col));
    }

    @Override
    public void loadData(ArrayList<DataRow> dataRows) {
        // Clears the index first so rows from an earlier load do not linger; the row and column
        // lists are left as they are.
        treeSpeciesMap.clear();
        for (DataRow dataRow : dataRows) {
            addDataRow(dataRow);
        }
    }

    private void addDataRow(DataRow dataRow) {
        String treeSpeciesCode = dataRow.getValue(this.treeSpeciesField);
        TreeSpecies treeSpecies = this.treeSpeciesMap.get(treeSpeciesCode);
        if (treeSpecies == null) {
            treeSpecies = new TreeSpecies(treeSpeciesCode, getNameByCode(treeSpeciesCode));
            this.treeSpeciesMap.put(treeSpeciesCode,treeSpecies);
        }

        // Rows with the same species code and diameter-class key share one slot, so a later row
        // replaces an earlier one in the inner map.
        String key = getJJKey(dataRow);
        treeSpecies.putDiameterClass(key, dataRow);
    }

    private String getJJKey(DataRow dataRow) {
        // Trims a trailing ".0" so a class stored as a decimal matches the integer labels built
        // for the rows, e.g. "12.0" becomes "12"; ".0" on its own stays because its length is not
        // over 2.
        String key = dataRow.getValue(this.diameterClassField);
        if (key.length() > 2 && key.endsWith(".0")) {
            key = key.substring(0, key.length() - 2);
        }
        return key;
    }

    @Override
    protected void afterSetData(String fieldName, String newValue, DataRow dataRow,Cell cell) {
        // Only edits of the strains field trigger deletion; a value that fails to parse counts as
        // 0, so "" or "abc" deletes the row just as "0" does.
        if (fieldName.equalsIgnoreCase(this.strainsField) && getIntValue(newValue) <= 0) {
            //删除
            this.deleteDataRow(cell);
        }
    }

    private int getIntValue(String newValue) {
        int intValue = 0;
        try {
            intValue = Integer.parseInt(newValue, 10);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return intValue;
    }

    /**
     * Removes the row from the in-memory index first, then deletes it from the database; returns
     * null and leaves the database alone when the column's species has no rows or the cell's class
     * has no row.
     */
    public DataRow deleteDataRow(Cell cell) {
        DataRow dataRow = null;
        TreeSpecies treeSpecies = this.getTreeSpecies(treeSpeciesList.get(cell.getColumn()));
        if (treeSpecies != null) {
            dataRow = treeSpecies.clearValue(diameterClassList.get(cell.getRow()));
            if (dataRow != null) {
                dataRow.deleteInDB();//更新到数据库中
            }
        }
        return dataRow;
    }

    private String getNameByCode(String treeSpeciesCode) {
        String treeSpeciesName = "";
        if (this.dictionary != null) {
            treeSpeciesName = this.dictionary.getNameByCode(treeSpeciesCode);
        }
        return treeSpeciesName;
    }

    private TreeSpecies getTreeSpecies(String treeSpeciesCode) {
        return this.treeSpeciesMap.get(treeSpeciesCode);
    }

    @Override
    public String getData(Cell cell) {
        String data = "";
        int col = cell.getColumn();
        if (col == 0) {
            // Column 0 is the label column, so its data is the row's diameter class rather than a
            // stored value.
            data = this.diameterClassList.get(cell.getRow());
        } else {
            data = super.getData(cell);
        }
        return data;
    }

    @Override
    public String getValueName(Cell cell) {
        String name = "";
        int col = cell.getColumn();
        if (col == 0) {
            name = this.diameterClassList.get(cell.getRow());
        } else {
            name = super.getValueName(cell);
        }
        return name;
    }

    @Override
    public DataRow getDataRow(Cell cell) {
        return getDataRow(cell.getColumn(), cell.getRow());
    }

    @Override
    public DataRow createDataRow(Cell cell) {
        // Species and diameter class come from the cell's column and row, so once the row is
        // indexed below, getDataRow finds it again at the same cell.
        int row = cell.getRow();
        int col = cell.getColumn();
        String treeSpecies = this.treeSpeciesList.get(col);
        String diameterClass = this.diameterClassList.get(row);

        DataRow dataRow = new DataRow(tableName);
        dataRow.setValue(this.treeSpeciesField, treeSpecies);
        dataRow.setValue(this.diameterClassField, diameterClass);

        if (!TextUtils.isEmpty(this.typeField)) {
            dataRow.setValue(this.typeField, this.typeValue);
        }
        if (!TextUtils.isEmpty(this.xbMzguidField)) {
            dataRow.setValue(this.xbMzguidField, this.xbMzguidValue);
        }
        // The foreign key is always set, unlike the two optional fields above, which are skipped
        // when their field name is empty.
        dataRow.setValue(this.jcConfig.getForeignKeyField(), this.jcConfig.getForeignKeyValue());

        if (this.hasMzguid) {
            dataRow.setValue(FIELD_MZGUID, UUID.randomUUID().toString());
        }
        // The listener runs after all default values are set and before indexing, so any change it
        // makes to species or diameter class decides which map slot the row lands in.
        if (jcListen != null) {
            jcListen.onCreateDataRow(dataRow);
        }

        addDataRow(dataRow);
        return dataRow;
    }

    /**
     * Resolves the cell's column to a species entry, then the cell's row to that species' row;
     * null when either level is absent, as for an empty cell.
     */
    private DataRow getDataRow(int col, int row) {
        DataRow dataRow = null;
        TreeSpecies treeSpecies = this.getTreeSpecies(this.treeSpeciesList.get(col));
        if (treeSpecies != null) {
            dataRow = treeSpecies.getValue(this.diameterClassList.get(row));
        }
        return dataRow;
    }

    @Override
    public void refresh(MzDataProvider.IRefreshListen iRefreshListen) {
        // Re-queries with the table, filter and field list held in JCConfig.
        loadData(jcConfig.getTableName(),
                jcConfig.getQueryFilter(),
                jcConfig.getQueryFields(),
                iRefreshListen);
    }

    @Override
    public EditCell getNextEditableCell(EditCell cell) {
        // Reports no next editable cell for any cell.
        return null;
    }

    /**
     * One species column: its code, its display name and, per diameter-class key, the single
     * DataRow stored for that class.
     */
    private static class TreeSpecies{
        private String code;//代码
        private String name;//名称
        private Map<String,DataRow> diameterClassMap;//径阶

        public TreeSpecies(String code,String name) {
            this.code = code;
            this.name = name;
            this.diameterClassMap = new HashMap<>();
        }

        public void putDiameterClass(String key, DataRow dataRow) {
            this.diameterClassMap.put(key,dataRow);
        }

        public DataRow getValue(String key) {
            return this.diameterClassMap.get(key);
        }

        public DataRow clearValue(String key) {
            return this.diameterClassMap.remove(key);
        }
    }
}

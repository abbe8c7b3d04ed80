/*
 * Backs a tally grid in which rows are diameter classes and columns are tree species, optionally
 * split further by a configured type. Each cell holds at most one database record, whose strains
 * field is the count. The constructor reads table and field names from JCConfig.
 * setDiameterClassList and setTreeSpeciesList must then build their value-to-index maps before
 * loadData or createDataRow can place records. Records are kept in cacheData by column and row,
 * the same coordinates Cell objects use, so reads, deletes and column sums are direct lookups.
 * Listeners added through addJcListen hear of each new record and each value change.
 */
package com.draderio.mapzone.mzlistview_new.jianchi2;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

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
import java.util.UUID;
import com.draderio.mapzone.mzlistview_new.jianchi.BaseJianChiActivity.JCType;

public class JCDataProvider extends MzListDataProvider {

    /**
     * Name of the optional unique-id field; when the table declares it, each record made by
     * createDataRow gets a fresh random UUID there.
     */
    public static String FIELD_MZGUID = "MZGUID";

    //树种对应的树种简码字典
    private Dictionary dictionary = null;


    /**
     * Maps an integer diameter class to its row index. It is rebuilt by setDiameterClassList, so a
     * duplicate class value keeps only its last row.
     */
    private SparseArray<Integer> jingJieMap;

    /**
     * Maps a species code to its species index, not its column; getColumn turns that index into a
     * column using dclxSize, the type index and an offset of one.
     */
    private HashMap<String, Integer> treeMap;


    private String treeSpeciesField;// 树种字段
    private String diameterClassField;// 胸（地）径字段


    private JCConfig jcConfig;

    private String tableName;

    /**
     * Keyed by column, then by row. Column 0 never gets entries because getColumn always adds one.
     */
    private SparseArray<SparseArray<DataRow>> cacheData;// 二维

    private List<String> treeSpeciesList;
    private List<String> diameterClassList;

    private String typeField;

    /**
     * Maps each type code to its position in the configured type list, which is its offset inside
     * a species' block of columns.
     */
    private HashMap<String, Integer> dclxMap;
    private int dclxSize;

    private String xbMzguidField;
    private String xbMzguidValue;

    private String strainsField;

    private List<IJCListen> jcListenList = new ArrayList<>();

    /**
     * True when the table has the MZGUID field; checked once in the constructor.
     */
    private boolean hasMzguid;

    public void addJcListen(IJCListen listen) {
        jcListenList.add(listen);
    }

    public void removeJcListen(IJCListen listen) {
        jcListenList.remove(listen);

    }

    /**
     * The field definition serves only as a presence marker: the constructor tests it against null
     * and does not otherwise use it.
     */
    private Object getMzGuid(String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        Table table = DataManager.getInstance().getTable(tableName);
        if (table != null) {
            StructField structField = table.getStructField(FIELD_MZGUID);
            return structField;
        }
        return null;

    }




    public List<String> getTreeSpeciesList() {
        return treeSpeciesList;
    }

    /**
     * Row index follows list order. Each label is parsed through getIntValue, so "12" and "12.0"
     * both key row 12's lookup, and an unparsable label keys 0.
     */
    public void setDiameterClassList(List<String> diameterClassList) {
        this.diameterClassList = diameterClassList;
        jingJieMap = new SparseArray<>();
        int i = 0;
        for (String jingJie : diameterClassList) {
            jingJieMap.put(getIntValue(jingJie),
                    i++);
        }

    }

    public void setTreeSpeciesList(List<String> treeSpeciesList) {
        this.treeSpeciesList = treeSpeciesList;
        treeMap = new HashMap<>();
        int i = 0;
        for (String treeCode : treeSpeciesList) {
            treeMap.put(treeCode, i++);
        }

    }


    public JCDataProvider(Context context, JCConfig config) {
        super(context);
        this.jcConfig = config;
        tableName = jcConfig.getTableName();
        hasMzguid = getMzGuid(tableName) != null;
        treeSpeciesField = jcConfig.getTreeSpeciesField();
        diameterClassField = jcConfig.getDiameterClassField();
        dictionary = getDictionary(tableName, treeSpeciesField);
        cacheData = new SparseArray<>();
        treeSpeciesList = new ArrayList<>();
        typeField = jcConfig.getTypeField();
        xbMzguidField = jcConfig.getXbMzguidField();
        xbMzguidValue = jcConfig.getXbMzguidValue();
        strainsField = jcConfig.getStrainsField();

        // The order of the type list fixes the column order within each species and the index
        // stored in dclxMap.
        List<JCType> dclxList = jcConfig.getDclxList();
        // getTitleName and createDataRow divide by it to split a column into species and type.
        // Without a type field it may be zero, and createDataRow then does not divide by it.
        dclxSize = dclxList.size();
        dclxMap = new HashMap<>();
        int i = 0;
        for (JCType jcType : dclxList) {
            dclxMap.put(jcType.getType(), i++);
        }


    }


    private Dictionary getDictionary(String tableName, String filedName) {
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(filedName)) {
            return null;
        }
        Table table = DataManager.getInstance().getTable(tableName);
        if (table != null) {
            StructField structTable = table.getStructField(filedName);
            if (structTable != null) {
                Dictionary dictionary = DataManager.getInstance().getDictionary(structTable, "");
                return dictionary;
            }
        }
        return null;

    }


    @Override
    public EditCell getNextEditableCell(EditCell cell) {
        return null;
    }

    @Override
    public String getTitleName(int groupId, int columnOrRow) {
        String result = "";

        try {
            if (groupId == 0) {
                if (columnOrRow == 0) {
                    return "径阶";
                } else {
                    // The species index is columnOrRow - 1, so this header row has one cell per
                    // species rather than one per data column.
                    return getNameByCode(treeSpeciesList.get(columnOrRow - 1));
                }
            }
            if (groupId == 1) {
                if (columnOrRow == 0) {
                    return result;
                }
                return jcConfig.getDclxList().get((columnOrRow - 1) % dclxSize).getName();
            }

            if (groupId == 2) {
                if (columnOrRow == 0) {
                    return "合计";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }


        return result;

    }


    @Override
    public void loadData(ArrayList<DataRow> data) {
        try {
            cacheData.clear();
            for (DataRow dataRow : data) {
                try {
                    addDataToCache(dataRow);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A second record with the same species, type and diameter class replaces the first in the
     * cache.
     */
    private void addDataToCache(DataRow dataRow) {
        int column = getColumn(dataRow);

        int row = getRow(dataRow);
        SparseArray<DataRow> cacheRow = cacheData.get(column);
        if (cacheRow == null) {
            cacheRow = new SparseArray<>();
            cacheData.put(column, cacheRow);
        }
        cacheRow.put(row, dataRow);
    }

    private int getRow(DataRow dataRow) {
        int diameterClass = (int) dataRow.getDoubleValue(diameterClassField);
        // The diameter class must be in the configured list. Otherwise the lookup gives null and
        // unboxing throws, and loadData skips that record.
        return jingJieMap.get(diameterClass);
    }

    /**
     * Example: species index 2 with three types and type index 1 gives 2 * 3 + 1 + 1 = 8. An
     * unknown species or type code makes a map lookup return null, and unboxing then throws.
     */
    private int getColumn(DataRow dataRow) {

        String treeSpecies = dataRow.getValue(treeSpeciesField);
        int column = treeMap.get(treeSpecies);
        if (!TextUtils.isEmpty(typeField)) {
            column = column * dclxSize + dclxMap.get(dataRow.getValue(typeField));
        }

        return column + 1;
    }

    @Override
    protected void afterSetData(String field, String newValue, DataRow dataRow, Cell content) {
        if (field.equalsIgnoreCase(strainsField)) {
            if (getIntValue(newValue) <= 0) {
                deleteDataRow(content);
            }
        }

        if (jcListenList != null) {
            for (IJCListen jcListen : jcListenList) {
                jcListen.afterCellValueChange(field, newValue, content);
            }
        }


    }

    /**
     * Adds the strains value of every cached record in the column; an empty or unknown column sums
     * to 0.
     */
    public int getColumnSum(int sumColumn) {
        int result = 0;
        SparseArray<DataRow> dataRowSparseArray = cacheData.get(sumColumn);
        if (dataRowSparseArray != null) {
            for (int i = 0, size = dataRowSparseArray.size(); i < size; i++) {
                result += dataRowSparseArray.valueAt(i).getIntValue(strainsField);

            }
        }
        return result;
    }

    /**
     * Truncates toward zero, so "3.9" gives 3; null or non-numeric text is logged and gives 0.
     */
    private int getIntValue(String newValue) {
        int result = 0;
        try {
            result = (int) Double.parseDouble(newValue);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return result;
    }

    /**
     * Returns the removed record, or null when the cell held none, in which case nothing is
     * deleted.
     */
    public DataRow deleteDataRow(Cell content) {
        int coulmn = content.getColumn();
        int row = content.getRow();
        SparseArray<DataRow> cacheRow = cacheData.get(coulmn);
        if (cacheRow != null) {
            DataRow dataRow = cacheRow.get(row);
            if (dataRow != null) {
                cacheRow.remove(row);
                dataRow.deleteInDB();
                return dataRow;
            }
        }
        return null;

    }




    private String getNameByCode(String treeSpeciesCode) {
        if (dictionary != null) {
            return dictionary.getNameByCode(treeSpeciesCode);
        }
        return "";
    }

    @Override
    public String getData(Cell param) {
        if (param.getColumn() == 0) {
            return diameterClassList.get(param.getRow());
        }
        return super.getData(param);
    }

    @Override
    public String getValueName(Cell param) {
        if (param.getColumn() == 0) {
            return diameterClassList.get(param.getRow());
        }
        return super.getValueName(param);
    }


    @Override
    public DataRow getDataRow(Cell cell) {
        return getDataRow(cell.getColumn(), cell.getRow());
    }

    @Override
    public DataRow createDataRow(Cell newCell) {
        int row = newCell.getRow();
        int column = newCell.getColumn();
        DataRow result = new DataRow(tableName);
        String treeSpeciesValue = treeSpeciesList.get(TextUtils.isEmpty(typeField)
                ? column - 1 : (column - 1) / dclxSize);
        String diameterClassValue = diameterClassList.get(row);
        result.setValue(treeSpeciesField, treeSpeciesValue);
        result.setValue(diameterClassField, diameterClassValue);

        if (!TextUtils.isEmpty(typeField)) {
            String type = jcConfig.getDclxList().get((column - 1) % dclxSize)
                    .getType();
            result.setValue(typeField, type);
        }

        if (!TextUtils.isEmpty(xbMzguidField)) {
            result.setValue(xbMzguidField, xbMzguidValue);
        }
        // 设置外键
        result.setValue(jcConfig.getForeignKeyField(),
                jcConfig.getForeignKeyValue());

        if (hasMzguid) {
            result.setValue(FIELD_MZGUID, UUID.randomUUID().toString());
        }


        if (jcListenList != null) {
            for (IJCListen jcListen : jcListenList) {
                jcListen.onCreateDataRow(result);
            }
        }

        addDataToCache(result);

        return result;

    }

    private DataRow getDataRow(int column, int row) {
        SparseArray<DataRow> colunmCache = cacheData.get(column);
        if (colunmCache != null) {
            return colunmCache.get(row);
        }
        return null;
    }

    @Override
    public void refresh(MzDataProvider.IRefreshListen refreshListen) {

        try {
            String tablename = jcConfig.getTableName();
            String filter = jcConfig.getQueryFilter();
            String queryFileds = jcConfig.getQueryFields();

            loadData(tablename, filter, queryFileds, refreshListen);


        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}

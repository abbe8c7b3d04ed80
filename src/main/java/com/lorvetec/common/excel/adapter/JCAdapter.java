/*
 * Shows a table whose row labels come from rows and whose headers come from columns, with column 0
 * holding the row labels. Each data cell maps to a bean keyed by row label and column header
 * joined by a dash, and new beans are made through ExcelListen with both keys preset. Counts,
 * labels and bean ids all read those two lists, so set them before the grid is bound.
 */
package com.lorvetec.common.excel.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.DictionaryItem;
import com.lorvetec.common.excel.bean.ExcelField;
import com.lorvetec.common.excel.bean.JCExcelConfig;
import com.lorvetec.common.excel.view.RecycleGridDivider;
import com.lorvetec.common.formview.bean.IDataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JCAdapter extends ExcelAdapter {
    private JCExcelConfig jcConfig;
    private List<String> rows;
    private List<String> columns;
    private final String hDataKey;
    private final String vDataKey;
    private final String cDataKey;
    /**
     * Input type for every column but 0; starts at 0, which onClickCellView treats as add one.
     */
    private int inputType;
    /**
     * Taken from the vField; when set, row labels are normalized as doubles when bean ids are
     * built.
     */
    private boolean jjIsDouble;

    public JCAdapter(Context context, JCExcelConfig jcConfig) {
        super(context);
        this.jcConfig = jcConfig;
        this.rows = new ArrayList<>();
        this.columns = new ArrayList<>();
        this.hDataKey = jcConfig.gethField().getDataKey();
        this.vDataKey = jcConfig.getvField().getDataKey();
        this.cDataKey = jcConfig.getcField().getDataKey();
        this.inputType = 0;
        // Rows cycle through the gradient colors by default.
        setShowGradientBackground(true);
        // 是否含有小数
        this.jjIsDouble = jcConfig.getvField().isDouble();
    }

    @Override
    protected int getInputType(int row, int column) {
        // Column 0 holds row labels and returns -1, so taps there end before the selection moves.
        return (column == 0) ? -1 : inputType;
    }

    @Override
    public View createTitle(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);

        // Header texts are the column list, column 0 included, each swapped for its dictionary
        // item text when hField has a dictionary and the code is found.
        List<String> titles = getTitles(jcConfig.gethField(), columns);
        if (titles == null || titles.isEmpty()) {
            return null;
        }

        TitleAdapter adapter = new TitleAdapter(context, titles);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, titles.size());
        if (recyclerView.getItemDecorationCount() > 0) {
            RecyclerView.ItemDecoration itemDecoration = recyclerView.getItemDecorationAt(0);
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
        }
        // titles has one entry per column, so the title count and the column count given to the
        // divider agree.
        recyclerView.addItemDecoration(new RecycleGridDivider(titles.size(), getColumnCount(), getSplitLineColor(), getSplitLineSize()));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * Codes not found in the dictionary are kept unchanged; without a dictionary the list is
     * copied as is.
     */
    private List<String> getTitles(ExcelField field, List<String> titles) {
        List<String> result = new ArrayList<>();
        Dictionary dictionary = getDictionary(field);
        if (dictionary != null) {
            for (String code : titles) {
                DictionaryItem item = dictionary.getDictionaryItemByCode(code);
                if (item != null) {
                    code = item.toString();
                }
                result.add(code);
            }
        } else {
            result.addAll(titles);
        }
        return result;
    }

    public boolean isJjIsDouble() {
        return jjIsDouble;
    }

    public void setRows(List<String> rows) {
        this.rows = rows;
    }

    /**
     * Inserts the vField title at index 0 of the given list itself, so data columns start at 1;
     * each call inserts again, so pass a new list each time.
     */
    public void setColumns(List<String> columns) {
        this.columns = columns;
        String name = jcConfig.getvField().getTitle();
        this.columns.add(0, name);
    }

    @Override
    protected IDataBean createDataBean(int row, int column) {
        // Both keys are preset so the bean's id from getDataBeanId(IDataBean) matches this cell;
        // with no ExcelListen it returns null and nothing is cached.
        String columnValue = this.columns.get(column);
        String rowValue = this.rows.get(row);
        HashMap<String, String> defaultValue = new HashMap<>();
        defaultValue.put(this.hDataKey, columnValue);
        defaultValue.put(this.vDataKey, rowValue);
        return (excelListen == null) ? null : excelListen.createDataBean(jcConfig, defaultValue);
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    protected ExcelField getField(int row, int column) {
        // Column 0 uses vField and every other column the same cField, so all data cells read and
        // write one data key.
        return (column == 0) ? jcConfig.getvField() : jcConfig.getcField();
    }

    @Override
    public String getValue(int row, int column) {
        if (column == 0) {
            // Row labels come straight from rows, not from a bean.
            return rows.get(row);
        }
        return super.getValue(row, column);
    }

    @Override
    protected String getDataBeanId(int row, int column) {
        String rowStr = rows.get(row);
        // With jjIsDouble, "3" becomes "3.0", giving id "3.0-A" for column "A"; a label that is
        // not a number just gets ".0" appended.
        if (jjIsDouble) {
            try {
                rowStr = String.valueOf(Double.parseDouble(rowStr));
            } catch (NumberFormatException e) {
                rowStr = rowStr + ".0";
            }
        }
        return rowStr + "-" + columns.get(column);
    }

    @Override
    protected String getDataBeanId(IDataBean dataBean) {
        // Joins the vDataKey value and the hDataKey value with a dash, the same row-then-column
        // order as the position-based id.
        Object value1 = dataBean.getValue(vDataKey);
        Object value2 = dataBean.getValue(hDataKey);
        return value1 + "-" + value2;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    @Override
    public int getItemViewType(int row, int column) {
        // Every cell, column 0 included, is a clickable value view; getInputType keeps column 0
        // from acting.
        return ExcelAdapter.CELL_VIEW_TYPE_VALUE_VIEW;
    }
}

/*
 * One choosable sub-field of a group cell: a single-selection MzCell with its own dictionary key,
 * the DictionaryItem chosen for it, and a running error count. getCode and getName return empty
 * strings while nothing is chosen, and isEmpty reports that state.
 */
package com.lorvetec.common.formview.bean;

import com.lorvetec.common.dictionary.DictionaryItem;

/**
 * 单字段 (用于组字段类型)
 *
 */
public class MzField extends MzCell {

    private int errorCount;
    private DictionaryItem value;

    public MzField(String title, String dataKey, String dictionaryKey) {
        super(MzCell.CELL_TYPE_SINGLE_SELECTION, title, dataKey);
        setDictionaryKey(dictionaryKey);
        errorCount = 0;
    }

    public DictionaryItem getValue() {
        return value;
    }

    public String getCode() {
        return value == null ? "" : value.getCode();
    }

    public void setValue(DictionaryItem value) {
        this.value = value;
    }

    public String getName() {
        return value == null ? "" : value.toString();
    }

    public boolean isEmpty() {
        return value == null;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    /**
     * Pre-increments, so the new count is returned. On a fresh field the first call returns 1.
     */
    public int errorCountAdd() {
        return ++errorCount;
    }
}

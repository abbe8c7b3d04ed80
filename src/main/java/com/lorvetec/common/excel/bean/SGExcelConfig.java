/*
 * Holds a configuration that passes a fixed 2 to ExcelConfig, plus one ExcelField p and a list cs.
 * Both are set together by init, and cs replaces the initial empty list, so passing null makes
 * getcFields return null.
 */
package com.lorvetec.common.excel.bean;

import java.util.ArrayList;
import java.util.List;

public class SGExcelConfig extends ExcelConfig {

    private ExcelField pField;
    private List<ExcelField> cFields = new ArrayList<>();

    public SGExcelConfig(int tableType, String title, String dicCode) {
        super(tableType, title, dicCode, 2);
    }

    public void init(ExcelField p, List<ExcelField> cs) {
        this.pField = p;
        this.cFields = cs;
    }

    public ExcelField getpField() {
        return pField;
    }

    public List<ExcelField> getcFields() {
        return cFields;
    }
}

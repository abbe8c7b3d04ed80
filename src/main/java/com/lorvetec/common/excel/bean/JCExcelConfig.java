/*
 * Configuration for the basic table type. It is constructed with EXCEL_TYPE_JCDC and filled by
 * init; ExcelConfigManager calls init only after all three fields have parsed.
 */
package com.lorvetec.common.excel.bean;

/**
 * 说   明：基础表单配置
 */
public class JCExcelConfig extends ExcelConfig {

    private ExcelField hField;  // 列标题
    private ExcelField vField;  // 行标题
    private ExcelField cField;  // 内容

    public JCExcelConfig(int version, String excelId, String excelName) {
        super(version, excelId, excelName, EXCEL_TYPE_JCDC);
    }

    /**
     * Until this is called, all three getters return null.
     */
    public void init(ExcelField hField, ExcelField vField, ExcelField cField) {
        this.hField = hField;
        this.vField = vField;
        this.cField = cField;
    }

    public ExcelField gethField() {
        return hField;
    }

    public ExcelField getvField() {
        return vField;
    }

    public ExcelField getcField() {
        return cField;
    }

}

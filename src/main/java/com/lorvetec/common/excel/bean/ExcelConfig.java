/*
 * Base table configuration: version, id, name and a type code. Subclasses fix the type
 * (JCExcelConfig passes EXCEL_TYPE_JCDC), and nothing changes after construction since there are
 * no setters.
 */
package com.lorvetec.common.excel.bean;

/**
 * Excel配置，包括basic，sgdc和jcdc标准
 */
public class ExcelConfig {

    /**
     * 基础表
     */
    public static final int EXCEL_TYPE_JCDC = 1;
    /**
     * 双向滚动表
     */
    public static final int EXCEL_TYPE_SGDC = 2;
    /**
     * 列表数据表单
     */
    public static final int EXCEL_TYPE_LIST = 3;

    /**
     * 当前支持模板的最高版本号
     */
    public static final int MAX_VERSION = 1;

    /**
     * 配置文件版本号
     */
    private int version;
    /**
     * 当前表单配置的唯一标识id
     */
    private String excelId;
    /**
     * 表单名称
     */
    private String excelName;

    /**
     * 表格类型
     */
    private int type;

    public ExcelConfig(int version, String excelId, String excelName, int type) {
        this.version = version;
        this.excelId = excelId;
        this.excelName = excelName;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public String getExcelName() {
        return excelName;
    }

    public String getExcelId() {
        return excelId;
    }

}

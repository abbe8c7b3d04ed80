/*
 * Carries an export name and a file-exists flag. The no-argument constructor leaves the flag at
 * true and the name null until it is set.
 */
package cn.dradavo.mapzone.bean;

/**
 * 数据封装
 */

public class ExportDataConfigBean {
    private String exportName;
    private boolean isFileExist = true;

    public ExportDataConfigBean() {

    }

    public ExportDataConfigBean(String exportName, boolean isFileExist) {
        this.exportName = exportName;
        this.isFileExist = isFileExist;
    }

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String tableName) {
        this.exportName = tableName;
    }

    public boolean isFileExist() {
        return isFileExist;
    }

    public void setFileExist(boolean fileExist) {
        isFileExist = fileExist;
    }

}

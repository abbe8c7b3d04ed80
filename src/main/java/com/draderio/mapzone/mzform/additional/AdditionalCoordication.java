/*
 * Holds one row of FL_ADDITIONAL: a table name and record GUID that identify the row, the GPS
 * coordinates, and the projection code, parameter and projected coordinates. toString and
 * getFieldName produce matching value and column lists, in the same order, and those lists become
 * the two halves of an INSERT statement.
 */
package com.draderio.mapzone.mzform.additional;

/**
 * <h4> 表（FL_ADDITIONAL）对应实体类</h4>
 * <li>地图坐标与采集坐标辅助信息表对应对象
 */
public class AdditionalCoordication {

    /**
     * String fields start as empty strings, so a row built with the no-argument constructor
     * inserts '' for them rather than null.
     */
    private String tableName = "";
    private String mzguid = "";
    private double gpsx;
    private double gpsy;
    private int projection;
    private String projectParam = "";
    private double projX;
    private double projY;

    public AdditionalCoordication() {

    }
    public AdditionalCoordication(String tableName, String mzguid, double gpsx, double gpsy, int projection, String projectParam, double projx, double projy) {
        this.tableName = tableName;
        this.mzguid = mzguid;
        this.gpsx = gpsx;
        this.gpsy = gpsy;
        this.projection = projection;
        this.projectParam = projectParam;
        this.projX = projx;
        this.projY = projy;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getMzguid() {
        return mzguid;
    }

    public void setMzguid(String mzguid) {
        this.mzguid = mzguid;
    }

    public double getGpsx() {
        return gpsx;
    }

    public void setGpsx(double gpsx) {
        this.gpsx = gpsx;
    }

    public double getGpsy() {
        return gpsy;
    }

    public void setGpsy(double gpsy) {
        this.gpsy = gpsy;
    }

    public int getProjection() {
        return projection;
    }

    public void setProjection(int projection) {
        this.projection = projection;
    }

    public String getProjectParam() {
        return projectParam;
    }

    public void setProjectParam(String projectParam) {
        this.projectParam = projectParam;
    }

    public double getProjX() {
        return projX;
    }

    public void setProjX(double projx) {
        this.projX = projx;
    }

    public double getProjY() {
        return projY;
    }

    public void setProjY(double projy) {
        this.projY = projy;
    }

    /**
     * <h4>描述</h4>
     * <li>值字符串，包括'值','值',值,值,值,'值',值,值
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The value order must match getFieldName exactly, because insert pairs the two lists by
        // position. Strings are escaped and quoted and numbers are left bare, for example
        // 'T','G',1.5,2.0,4326,'p',10.0,20.0.
        sb.append("'" + AdditionalCondition.escape(getTableName()) + "',");
        sb.append("'" + AdditionalCondition.escape(getMzguid()) + "',");
        sb.append(getGpsx() + ",");
        sb.append(getGpsy() + ",");
        sb.append(getProjection() + ",");
        sb.append("'" + AdditionalCondition.escape(getProjectParam()) + "',");
        sb.append(getProjX() + ",");
        sb.append(getProjY());
        return sb.toString();
    }

    /**
     * A fixed column list; it does not depend on the instance's values, only on the order that
     * toString relies on.
     */
    public String getFieldName(){
        StringBuilder sb = new StringBuilder();
        sb.append("MZTABNAME,");
        sb.append("MZMAINGUID,");
        sb.append("MZGPSX,");
        sb.append("MZGPSY,");
        sb.append("MZPROJECTION,");
        sb.append("MZPROJECTPARAM,");
        sb.append("MZPROJX,");
        sb.append("MZPROJY");
        return sb.toString();
    }
}

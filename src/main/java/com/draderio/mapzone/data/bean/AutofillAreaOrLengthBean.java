/*
 * Mutable holder of the area or length autofill settings, filled through the full constructor or
 * the setters. isValid checks only the target field, so the other values can stay at their
 * defaults.
 */
package com.draderio.mapzone.data.bean;

import android.text.TextUtils;

/**
 * 面积/长度字段自动填写的设置：计算方式、填写字段、单位、投影坐标系、小数位数（-1 为不限）
 */
public class AutofillAreaOrLengthBean {
    /**
     * The strings start as "" rather than null, so a bean built with the no-argument constructor
     * and left unset never returns null from its getters.
     */
    private String countCase = "";
    private String selectedField = "";
    private String selectedUnit = "";
    private String projectionCoordinate = "";
    private int accuracy = -1;

    public AutofillAreaOrLengthBean() {
    }

    public AutofillAreaOrLengthBean(String countCase, String selectedField, String selectedUnit,
                                    String projectionCoordinate, int accuracy) {
        this.countCase = countCase;
        this.selectedField = selectedField;
        this.selectedUnit = selectedUnit;
        this.projectionCoordinate = projectionCoordinate;
        this.accuracy = accuracy;
    }

    /**
     * 设置了填写字段才有效
     */
    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, so a field set to null through the
        // constructor or the setter also makes the bean invalid.
        return !TextUtils.isEmpty(selectedField);
    }

    public String getCountCase() {
        return countCase;
    }

    public void setCountCase(String countCase) {
        this.countCase = countCase;
    }

    public String getSelectedField() {
        return selectedField;
    }

    public void setSelectedField(String selectedField) {
        this.selectedField = selectedField;
    }

    public String getSelectedUnit() {
        return selectedUnit;
    }

    public void setSelectedUnit(String selectedUnit) {
        this.selectedUnit = selectedUnit;
    }

    public String getProjectionCoordinate() {
        return projectionCoordinate;
    }

    public void setProjectionCoordinate(String projectionCoordinate) {
        this.projectionCoordinate = projectionCoordinate;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }
}

/*
 * Carries a coordinate configuration between Android components as a Parcelable. It holds the
 * names of the fields for x, y and elevation, coordinate-system text, two flag strings, a
 * projection-method code, and per-axis accuracy integers. writeToParcel and CREATOR must use the
 * same sequence of seven strings followed by three ints, or the fields shift on read. isSridValue
 * derives whether the projection method selects SRID handling.
 */
package com.draderio.mapzone.data.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class CustomCoordinateObject implements Parcelable {
    /**
     * String fields start as "" so a default object holds no nulls. Constructors, setters and
     * createFromParcel can still store null, because readString returns null for a written null.
     */
    private String fieldX = "";
    private String fieldY = "";
    private String fieldElevation = "";
    private String coordinateSystem = "";
    private String isUsedParams = "";
    private String isUsedAVGCoordinate = "";
    private String projectionMethod = "";
    //x/y/z坐标精度
    private int accuracyX = -1;
    private int accuracyY = -1;
    private int accuracyElevation = -1;

    public CustomCoordinateObject() {
    }

    /**
     * This short constructor leaves projectionMethod as "" and all accuracies at -1, so
     * isSridValue() returns false for such objects.
     */
    public CustomCoordinateObject(String fieldX, String fieldY, String fieldElevation, String coordinateSystem, String isUsedParams, String isUsedAVGCoordinate) {
        this.fieldX = fieldX;
        this.fieldY = fieldY;
        this.fieldElevation = fieldElevation;
        this.coordinateSystem = coordinateSystem;
        this.isUsedParams = isUsedParams;
        this.isUsedAVGCoordinate = isUsedAVGCoordinate;
    }

    /**
     * In this constructor projectionMethod comes before isUsedParams, while the six-argument form
     * has isUsedParams directly after coordinateSystem. Argument order differs between the two.
     */
    public CustomCoordinateObject(String fieldX, String fieldY, String fieldElevation, String coordinateSystem, String projectionMethod, String isUsedParams, String isUsedAVGCoordinate, int accuracyX, int accuracyY, int accuracyElevation) {
        this.fieldX = fieldX;
        this.fieldY = fieldY;
        this.fieldElevation = fieldElevation;
        this.coordinateSystem = coordinateSystem;
        this.projectionMethod = projectionMethod;
        this.isUsedParams = isUsedParams;
        this.isUsedAVGCoordinate = isUsedAVGCoordinate;
        this.accuracyX = accuracyX;
        this.accuracyY = accuracyY;
        this.accuracyElevation = accuracyElevation;
    }

    public String getFieldX() {
        return fieldX;
    }

    public void setFieldX(String fieldX) {
        this.fieldX = fieldX;
    }

    public String getFieldY() {
        return fieldY;
    }

    public void setFieldY(String fieldY) {
        this.fieldY = fieldY;
    }

    public String getFieldElevation() {
        return fieldElevation;
    }

    public void setFieldElevation(String fieldElevation) {
        this.fieldElevation = fieldElevation;
    }

    public String getCoordinateSystem() {
        return coordinateSystem;
    }

    public void setCoordinateSystem(String coordinateSystem) {
        this.coordinateSystem = coordinateSystem;
    }

    public String getIsUsedParams() {
        return isUsedParams;
    }

    public void setIsUsedParams(String isUsedParams) {
        this.isUsedParams = isUsedParams;
    }

    public String getIsUsedAVGCoordinate() {
        return isUsedAVGCoordinate;
    }

    public void setIsUsedAVGCoordinate(String isUsedAVGCoordinate) {
        this.isUsedAVGCoordinate = isUsedAVGCoordinate;
    }

    public int getAccuracyX() {
        return accuracyX;
    }

    public void setAccuracyX(int accuracyX) {
        this.accuracyX = accuracyX;
    }

    public int getAccuracyY() {
        return accuracyY;
    }

    public void setAccuracyY(int accuracyY) {
        this.accuracyY = accuracyY;
    }

    public int getAccuracyElevation() {
        return accuracyElevation;
    }

    public void setAccuracyElevation(int accuracyElevation) {
        this.accuracyElevation = accuracyElevation;
    }

    public String getProjectionMethod() {
        return projectionMethod;
    }

    public void setProjectionMethod(String projectionMethod) {
        this.projectionMethod = projectionMethod;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fieldX);
        dest.writeString(fieldY);
        dest.writeString(fieldElevation);
        dest.writeString(coordinateSystem);
        dest.writeString(isUsedParams);
        dest.writeString(isUsedAVGCoordinate);
        dest.writeString(projectionMethod);
        dest.writeInt(accuracyX);
        dest.writeInt(accuracyY);
        dest.writeInt(accuracyElevation);
    }

    /**
     * This is a substring test against "1,3": projectionMethod "1" or "3" yields true, while "2"
     * or "13" yields false.
     */
    public boolean isSridValue() {
        //投影方式为 1 或 3 时使用 SRID
        boolean result = false;
        // Null and "" both count as empty through TextUtils.isEmpty, so a missing method means no
        // SRID.
        if (TextUtils.isEmpty(projectionMethod)) {
            result = false;
        } else {
            if ("1,3".contains(projectionMethod)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors or other special objects.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<CustomCoordinateObject> CREATOR =
            new Creator<CustomCoordinateObject>() {
                @Override
                public CustomCoordinateObject createFromParcel(Parcel source) {
                    // Starts from the no-argument object and then overwrites every field, so no
                    // default survives the read.
                    CustomCoordinateObject object = new CustomCoordinateObject();
                    object.fieldX = source.readString();
                    object.fieldY = source.readString();
                    object.fieldElevation = source.readString();
                    object.coordinateSystem = source.readString();
                    object.isUsedParams = source.readString();
                    object.isUsedAVGCoordinate = source.readString();
                    object.projectionMethod = source.readString();

                    object.accuracyX = source.readInt();
                    object.accuracyY = source.readInt();
                    object.accuracyElevation = source.readInt();
                    return object;
                }

                @Override
                public CustomCoordinateObject[] newArray(int size) {
                    return new CustomCoordinateObject[size];
                }
            };
}

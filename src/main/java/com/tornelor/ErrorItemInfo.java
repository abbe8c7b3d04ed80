/*
 * Carries one error entry as four public fields and lets it travel between Android components as a
 * Parcelable. The constructor that reads from a Parcel must read in the same order that
 * writeToParcel writes: the int first, then the three strings.
 */
package com.tornelor;

import android.os.Parcel;
import android.os.Parcelable;

public class ErrorItemInfo implements Parcelable {
    public int OperType;
    public String LayerName;
    public String MZGUID;
    public String errorMsg;

    public ErrorItemInfo() {
    }

    /**
     * Used only by CREATOR, rebuilding the object from a parcel produced by writeToParcel.
     */
    protected ErrorItemInfo(Parcel in) {
        OperType = in.readInt();
        LayerName = in.readString();
        MZGUID = in.readString();
        errorMsg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(OperType);
        dest.writeString(LayerName);
        dest.writeString(MZGUID);
        dest.writeString(errorMsg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<ErrorItemInfo> CREATOR = new Creator<ErrorItemInfo>() {
        @Override
        public ErrorItemInfo createFromParcel(Parcel in) {
            return new ErrorItemInfo(in);
        }

        @Override
        public ErrorItemInfo[] newArray(int size) {
            return new ErrorItemInfo[size];
        }
    };
}

/*
 * Immutable pairing of an error flag with an int value, set in the constructor and read through
 * getters.
 */
package com.calvira.dradavo.bean;

public class IntResult {
    private boolean isError;
    private int iValue;

    public IntResult(boolean isError, int iValue) {
        this.isError = isError;
        this.iValue = iValue;
    }

    public boolean isError() {
        return isError;
    }

    public int getValue() {
        return iValue;
    }

}

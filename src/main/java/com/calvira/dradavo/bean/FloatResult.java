/*
 * Immutable pairing of an error flag with a float value, both fixed in the constructor and read
 * back through getters.
 */
package com.calvira.dradavo.bean;

public class FloatResult {
    private boolean isError;
    private float fValue;

    public FloatResult(boolean isError, float fValue) {
        this.isError = isError;
        this.fValue = fValue;
    }

    public boolean isError() {
        return isError;
    }

    public float getValue() {
        return fValue;
    }

}

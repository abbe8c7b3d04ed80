/*
 * Immutable pairing of an error flag with a double value, both fixed in the constructor and read
 * back through getters.
 */
package com.calvira.dradavo.bean;

public class DoubleResult {
    private boolean isError;
    private double dValue;

    public DoubleResult(boolean isError, double dValue) {
        this.isError = isError;
        this.dValue = dValue;
    }

    public boolean isError() {
        return isError;
    }

    public double getValue() {
        return dValue;
    }

}

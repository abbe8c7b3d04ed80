/*
 * Immutable pairing of an error flag with a long value, set in the constructor and read through
 * getters.
 */
package com.calvira.dradavo.bean;

public class LongResult {

    private boolean isError;
    private long lValue;

    public LongResult(boolean isError, long lValue) {
        this.isError = isError;
        this.lValue = lValue;
    }

    public boolean isError() {
        return isError;
    }

    public long getValue() {
        return lValue;
    }

}

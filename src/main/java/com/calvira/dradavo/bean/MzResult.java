/*
 * Mutable status record holding a code, a message and an optional exception. A code of zero or
 * more means success, and a negative code means error. Every setter returns this so calls can be
 * chained. The setErrorMessage overloads can also copy the status from another MzResult or from a
 * Result.
 */
package com.calvira.dradavo.bean;

public class MzResult {
    private int code;
    private String message;
    private Exception exception;

    public MzResult() {
        // Defaults to code 0, so a new result counts as successful.
        this(0, "");
    }

    public MzResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Leaves any earlier exception in place.
     */
    public MzResult setErrorMessage(int code, String message) {
        this.code = code;
        this.message = message;
        return this;
    }

    public MzResult setErrorMessage(MzResult mzResult) {
        this.code = mzResult.getCode();
        this.message = mzResult.getMessage();
        this.exception = mzResult.getException();
        return this;
    }

    public MzResult setErrorMessage(Result result) {
        this.code = result.getCode();
        this.message = result.getMessage();
        this.exception = result.getException();
        return this;
    }

    public MzResult setErrorMessage(int code, String message, Exception exception) {
        this.code = code;
        this.message = message;
        this.exception = exception;
        return this;
    }

    public int getCode() {
        return code;
    }

    public MzResult setCode(int code) {
        this.code = code;
        return this;
    }

    public boolean isSuccessful() {
        // isSuccessful and isError are exact opposites: code -1 is an error, while 0 and 1 are
        // both successes.
        return code >= 0;
    }

    public boolean isError() {
        return code < 0;
    }

    public String getMessage() {
        return message;
    }

    public MzResult setMessage(String message) {
        this.message = message;
        return this;
    }

    public Exception getException() {
        return exception;
    }

    public MzResult setException(Exception exception) {
        this.exception = exception;
        return this;
    }
}

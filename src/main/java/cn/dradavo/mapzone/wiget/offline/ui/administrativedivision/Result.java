package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

/**
 * Result of a request for regions: code 0 success, -1 error (with its text), and the value.
 */
public class Result<T> {
    private int code;
    private String errorInfo;
    private T result;

    public Result() {
    }

    public Result(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** An error text makes the result an error. */
    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
        this.code = -1;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}

package com.zallabex.zmnmodule.network;

/**
 * The common answer of the service API: code (200 = success), the data, a message for the user
 * and one for the log.
 */
public class BaseResponse {
    private int code;
    private Object data;
    private String msg;
    private String errorMsg;

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}

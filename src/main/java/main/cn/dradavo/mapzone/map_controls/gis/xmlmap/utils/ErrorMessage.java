/*
 * Immutable pair of an error code and a message, used for map document reading and writing.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils;

/**
 * 地图文档读写的错误：错误码（0 无错）与信息
 */
public class ErrorMessage {
    /**
     * Shared no-error value; because the class is immutable, one instance can be reused
     * everywhere.
     */
    public static final ErrorMessage EMPTY = new ErrorMessage(0, "");

    private final int code;
    private final String message;

    public ErrorMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

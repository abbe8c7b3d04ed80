/*
 * Immutable record of one check failure: a title, a message and a numeric code, all set once in
 * the constructor. Only the message and the code can be read from outside.
 */
package main.cn.dradavo.mapzone.map_controls.gis.bean;

/**
 * 工程检查（打开、备份等）中的一条错误：环节、信息与错误码
 */
public class ProjectCheckErrorBean {
    private final String checkErrorTitle;
    private final String checkErrorMesage;
    private final int checkErrorCode;

    public ProjectCheckErrorBean(String checkErrorTitle, String checkErrorMesage, int checkErrorCode) {
        this.checkErrorTitle = checkErrorTitle;
        this.checkErrorMesage = checkErrorMesage;
        this.checkErrorCode = checkErrorCode;
    }

    public String getCheckErrorMesage() {
        return checkErrorMesage;
    }

    public int getCheckErrorCode() {
        return checkErrorCode;
    }
}

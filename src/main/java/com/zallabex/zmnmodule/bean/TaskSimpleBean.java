/*
 * Carries one task record as plain text: who allotted it and who responded, their organisation
 * codes and names, batch, position and geometry, status and time stamps, attached file text and
 * paging figures. Every field is a String that starts as null and changes only through its own
 * setter, so the class parses, checks and derives nothing. It implements Serializable and holds
 * only String fields, so Java serialization can write and read back a whole instance without
 * custom code.
 */
package com.zallabex.zmnmodule.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. Adding, removing or
 * retyping a field changes that value, and copies serialized before the change will then fail to
 * read back.
 */
public class TaskSimpleBean implements Serializable {
    private String allotedUserId; //分配人员id（xh_user_id）
    private String allotedUserName;
    private String allotedPosition; //采集坐标
    private String allotedSystemCode;
    private String allotedSystemName;
    private String allotedDescribe;
    private String responseUserId; //任务响应人员id（xh_user_id）
    private String responseUserName;
    private String allotedSTATUS; //任务分配状态
    private String responseTime; //任务响应时间
    private String allotedTime; //任务分配时间
    private String contentText; //上报 文件用文件标签保存
    /**
     * allotedId and taskId are separate fields, and neither setter fills the other, so a record
     * can carry both ids with different values.
     */
    private String allotedId; //任务id（ALLOTED_TASK_ID）
    private String responseDescribe; //响应状态描述信息
    private String responseStatus; //响应状态
    private String recordStatus;
    private String describe; //描述信息

    /**
     * The file list is held as one String that the bean never splits or checks, so its format is
     * whatever the code that sets it chooses.
     */
    private String files; //文件列表

    private String mzguid;

    private String batchId; //批次id
    private String batchName;
    private String taskId; //任务id
    private String taskPosition; //任务坐标 中心点
    /**
     * taskPosition and wkt are stored side by side but independently, so setting one leaves the
     * other unchanged.
     */
    private String wkt; //坐标
    private String zqDescribe; //待办描述信息
    private String dataType; //待办数据类型

    private String userId;
    private String userName;
    /**
     * Times such as creatTime, allotedTime and responseTime are kept as text with no format
     * enforced, so comparing or sorting them needs parsing by the caller.
     */
    private String creatTime;
    private String enable;

    /**
     * Three triples of code, name and full name follow (xhZzjg, allotXhZzjg, handleXhZzjg). Each
     * member has its own setter, and nothing keeps a triple consistent.
     */
    private String xhZzjgCode;
    private String xhZzjgName;
    private String xhZzjgFullName;

    private String allotXhZzjgCode;
    private String allotXhZzjgName;
    private String allotXhZzjgFullName;

    private String handleXhZzjgCode;
    private String handleXhZzjgName;
    private String handleXhZzjgFullName;
    private String doTaskTime; //任务处理时间(需要处理时填写)

    /**
     * Paging figures are text too and are not linked to each other here. With rowCount "45" and
     * pageSize "10", pageCount stays whatever was set rather than "5", unless the caller computes
     * it and sets it.
     */
    private String pageCount;
    private String pageNumber;
    private String pageSize;
    private String rowCount;

    /**
     * Getters return the stored String reference. Strings are immutable, so a caller cannot change
     * the bean through a returned value.
     */
    public String getPageCount() {
        return pageCount;
    }

    public void setPageCount(String pageCount) {
        this.pageCount = pageCount;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(String pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getRowCount() {
        return rowCount;
    }

    public void setRowCount(String rowCount) {
        this.rowCount = rowCount;
    }

    /**
     * The setter for mzguid sits apart from its getter further down, and both work on the same
     * field.
     */
    public void setMzguid(String mzguid) {
        this.mzguid = mzguid;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskPosition() {
        return taskPosition;
    }

    public void setTaskPosition(String taskPosition) {
        this.taskPosition = taskPosition;
    }

    public String getWkt() {
        return wkt;
    }

    public void setWkt(String wkt) {
        this.wkt = wkt;
    }

    public String getZqDescribe() {
        return zqDescribe;
    }

    public void setZqDescribe(String zqDescribe) {
        this.zqDescribe = zqDescribe;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getAllotedSystemCode() {
        return allotedSystemCode;
    }

    public void setAllotedSystemCode(String allotedSystemCode) {
        this.allotedSystemCode = allotedSystemCode;
    }

    public String getAllotedSystemName() {
        return allotedSystemName;
    }

    public void setAllotedSystemName(String allotedSystemName) {
        this.allotedSystemName = allotedSystemName;
    }

    public String getAllotedUserId() {
        return allotedUserId;
    }

    public void setAllotedUserId(String allotedUserId) {
        this.allotedUserId = allotedUserId;
    }

    public String getAllotedUserName() {
        return allotedUserName;
    }

    public void setAllotedUserName(String allotedUserName) {
        this.allotedUserName = allotedUserName;
    }

    public String getAllotedPosition() {
        return allotedPosition;
    }

    public void setAllotedPosition(String allotedPosition) {
        this.allotedPosition = allotedPosition;
    }

    public String getAllotedDescribe() {
        return allotedDescribe;
    }

    public void setAllotedDescribe(String allotedDescribe) {
        this.allotedDescribe = allotedDescribe;
    }

    public String getAllotedSTATUS() {
        return allotedSTATUS;
    }

    /**
     * Status values such as allotedSTATUS, responseStatus and recordStatus are free text, and no
     * set of allowed values is checked.
     */
    public void setAllotedSTATUS(String allotedSTATUS) {
        this.allotedSTATUS = allotedSTATUS;
    }

    public String getAllotedTime() {
        return allotedTime;
    }

    public void setAllotedTime(String allotedTime) {
        this.allotedTime = allotedTime;
    }

    /**
     * receivedTime is declared further down the class. Java lets accessors refer to a field
     * declared after them, so moving the declaration changes nothing.
     */
    public String getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(String receivedTime) {
        this.receivedTime = receivedTime;
    }

    /**
     * doTaskTime has no default and stays null until set, so readers must allow for null.
     */
    public String getDoTaskTime() {
        return doTaskTime;
    }

    public void setDoTaskTime(String doTaskTime) {
        this.doTaskTime = doTaskTime;
    }

    public String getResponseUserId() {
        return responseUserId;
    }

    public void setResponseUserId(String responseUserId) {
        this.responseUserId = responseUserId;
    }

    public String getResponseUserName() {
        return responseUserName;
    }

    public void setResponseUserName(String responseUserName) {
        this.responseUserName = responseUserName;
    }

    public String getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(String responseTime) {
        this.responseTime = responseTime;
    }

    public String getResponseDescribe() {
        return responseDescribe;
    }

    public void setResponseDescribe(String responseDescribe) {
        this.responseDescribe = responseDescribe;
    }

    public String getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }

    public String getRecordStatus() {
        return recordStatus;
    }

    public void setRecordStatus(String recordStatus) {
        this.recordStatus = recordStatus;
    }

    /**
     * This field is declared after the accessors that use it, and it starts as null like every
     * other field.
     */
    private String receivedTime; //接收时间(需要处理时填写)

    public String getXhZzjgCode() {
        return xhZzjgCode;
    }

    public void setXhZzjgCode(String xhZzjgCode) {
        this.xhZzjgCode = xhZzjgCode;
    }

    public String getXhZzjgName() {
        return xhZzjgName;
    }

    public void setXhZzjgName(String xhZzjgName) {
        this.xhZzjgName = xhZzjgName;
    }

    public String getXhZzjgFullName() {
        return xhZzjgFullName;
    }

    public void setXhZzjgFullName(String xhZzjgFullName) {
        this.xhZzjgFullName = xhZzjgFullName;
    }

    public String getAllotXhZzjgCode() {
        return allotXhZzjgCode;
    }

    public void setAllotXhZzjgCode(String allotXhZzjgCode) {
        this.allotXhZzjgCode = allotXhZzjgCode;
    }

    public String getAllotXhZzjgName() {
        return allotXhZzjgName;
    }

    public void setAllotXhZzjgName(String allotXhZzjgName) {
        this.allotXhZzjgName = allotXhZzjgName;
    }

    public String getAllotXhZzjgFullName() {
        return allotXhZzjgFullName;
    }

    public void setAllotXhZzjgFullName(String allotXhZzjgFullName) {
        this.allotXhZzjgFullName = allotXhZzjgFullName;
    }

    public String getHandleXhZzjgCode() {
        return handleXhZzjgCode;
    }

    public void setHandleXhZzjgCode(String handleXhZzjgCode) {
        this.handleXhZzjgCode = handleXhZzjgCode;
    }

    public String getHandleXhZzjgName() {
        return handleXhZzjgName;
    }

    public void setHandleXhZzjgName(String handleXhZzjgName) {
        this.handleXhZzjgName = handleXhZzjgName;
    }

    public String getHandleXhZzjgFullName() {
        return handleXhZzjgFullName;
    }

    public void setHandleXhZzjgFullName(String handleXhZzjgFullName) {
        this.handleXhZzjgFullName = handleXhZzjgFullName;
    }

    /**
     * contentText, like files, holds whatever text the caller sets, and the bean never inspects or
     * trims it.
     */
    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getMzguid() {
        return mzguid;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * As with every field here, the getter returns null until setAllotedId has been called.
     */
    public String getAllotedId() {
        return allotedId;
    }

    public void setAllotedId(String allotedId) {
        this.allotedId = allotedId;
    }
}

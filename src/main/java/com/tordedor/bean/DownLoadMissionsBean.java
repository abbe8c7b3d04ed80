/*
 * Serializable value holder for one mission record: an all-arguments constructor fills every
 * field, and each field has a plain getter and setter with no checks or conversion.
 */
package com.tordedor.bean;

import java.io.Serializable;

public class DownLoadMissionsBean implements Serializable {
    private String createTime;
    private String createUserID;
    /**
     * Stored as int, not boolean, and isEnableDownload returns that int unchanged, so callers
     * compare against numbers rather than test a flag; enableUpload follows the same pattern.
     */
    private int enableDownload;
    private int enableUpload;
    private String missionID;
    private String missionName;
    /**
     * Held as long, unlike the other numeric fields.
     */
    private long projectCount;
    private String schemeID;

    /**
     * Arguments come in the same order as the fields are declared; nothing is validated, so null
     * strings are kept as given.
     */
    public DownLoadMissionsBean(String createTime, String createUserID, int enableDownload, int enableUpload
            , String missionID, String missionName, long projectCount, String schemeID) {
        this.createTime = createTime;
        this.createUserID = createUserID;
        this.enableDownload = enableDownload;
        this.enableUpload = enableUpload;
        this.missionID = missionID;
        this.missionName = missionName;
        this.projectCount = projectCount;
        this.schemeID = schemeID;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateUserID() {
        return createUserID;
    }

    public void setCreateUserID(String createUserID) {
        this.createUserID = createUserID;
    }

    /**
     * Returns the raw int, so any value, not only zero or one, passes through to the caller.
     */
    public int isEnableDownload() {
        return enableDownload;
    }

    public void setEnableDownload(int enableDownload) {
        this.enableDownload = enableDownload;
    }

    public int isEnableUpload() {
        return enableUpload;
    }

    public void setEnableUpload(int enableUpload) {
        this.enableUpload = enableUpload;
    }

    public String getMissionID() {
        return missionID;
    }

    public void setMissionID(String missionID) {
        this.missionID = missionID;
    }

    public String getMissionName() {
        return missionName;
    }

    public void setMissionName(String missionName) {
        this.missionName = missionName;
    }

    public long getProjectCount() {
        return projectCount;
    }

    public void setProjectCount(long projectCount) {
        this.projectCount = projectCount;
    }

    public String getSchemeID() {
        return schemeID;
    }

    public void setSchemeID(String schemeID) {
        this.schemeID = schemeID;
    }
}

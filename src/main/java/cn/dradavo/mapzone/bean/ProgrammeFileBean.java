/*
 * Plain holder for a project's download programme, with a getter and setter for each field except
 * projectCount. That field has only a getter, so the shown code never changes it from 0. The
 * upload and download flags start at 1, so a new bean allows both until a setter changes them.
 */
package cn.dradavo.mapzone.bean;

/**
 * The download programme of a project (the JSON file a data download leaves in the project
 * folder): scheme, mission, scope and whether up- and download are allowed (1 yes, 0 no).
 */
public class ProgrammeFileBean {
    private String downLoadType;
    private String projectId;
    private String missionID;
    private String missionName;
    private String schemeID;
    private String schemeName;
    private String createTime;
    private String createUserID;
    /**
     * Flags are ints, not booleans: 1 allows the transfer and 0 forbids it. The default of 1 means
     * allowed.
     */
    private int enableUpload = 1;
    private int enableDownload = 1;
    private String scopeJson;
    private String scopeMessage;
    private String projcetName;
    /**
     * No setter is shown for this field, so a bean made with new reports 0.
     */
    private long projectCount;

    public String getDownLoadType() {
        return downLoadType;
    }

    public void setDownLoadType(String downLoadType) {
        this.downLoadType = downLoadType;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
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

    public String getSchemeID() {
        return schemeID;
    }

    public void setSchemeID(String schemeID) {
        this.schemeID = schemeID;
    }

    public String getSchemeName() {
        return schemeName;
    }

    public void setSchemeName(String schemeName) {
        this.schemeName = schemeName;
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
     * Returns the int flag despite the "is" name. Callers must compare it with 1 or 0 rather than
     * use it as a condition.
     */
    public int isEnableUpload() {
        return enableUpload;
    }

    public void setEnableUpload(int enableUpload) {
        this.enableUpload = enableUpload;
    }

    /**
     * Same int convention as isEnableUpload: 1 allows download and 0 forbids it.
     */
    public int isEnableDownload() {
        return enableDownload;
    }

    public void setEnableDownload(int enableDownload) {
        this.enableDownload = enableDownload;
    }

    public String getScopeJson() {
        return scopeJson;
    }

    public void setScopeJson(String scopeJson) {
        this.scopeJson = scopeJson;
    }

    public String getScopeMessage() {
        return scopeMessage;
    }

    public void setScopeMessage(String scopeMessage) {
        this.scopeMessage = scopeMessage;
    }

    public String getProjcetName() {
        return projcetName;
    }

    public void setProjcetName(String projcetName) {
        this.projcetName = projcetName;
    }

    public long getProjectCount() {
        return projectCount;
    }
}

package com.tornelor;

/**
 * Where and as whom the attachments of an upload are sent: the local attachment folder, the
 * attachment service's URL, the project and the login (name and token). toCAS 0 sends to the
 * plain attachment server, 1 to the CAS one.
 */
public class AttachmentBean {
    private String attachmentPath;
    private String attachmentURL;
    private String projectId;
    private String loginName;
    private String token;
    private int toCAS;

    public AttachmentBean(String attachmentPath, String attachmentURL, String projectId, String loginName, String token) {
        this.attachmentPath = attachmentPath;
        this.attachmentURL = attachmentURL;
        this.projectId = projectId;
        this.loginName = loginName;
        this.token = token;
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public String getAttachmentURL() {
        return attachmentURL;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getToken() {
        return token;
    }

    public int getToCAS() {
        return toCAS;
    }

    public void setToCAS(int toCAS) {
        this.toCAS = toCAS;
    }
}

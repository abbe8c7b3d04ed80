package com.tordedor.bean;

/**
 * One download scheme of the data server: when it was made, whether it is enabled (1) or not,
 * its id and its name.
 */
public class DownLoadSchemeBean {
    private String createTime;
    private int enable;
    private String schemeID;
    private String schemeName;

    public DownLoadSchemeBean(String createTime, int enable, String schemeID, String schemeName) {
        this.createTime = createTime;
        this.enable = enable;
        this.schemeID = schemeID;
        this.schemeName = schemeName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getEnable() {
        return enable;
    }

    public String getSchemeID() {
        return schemeID;
    }

    public String getSchemeName() {
        return schemeName;
    }
}

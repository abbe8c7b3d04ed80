package com.zallabex.zmnmodule.bean;

/**
 * One entry of the server's list of event templates ("key:version,..."): its key, version, place
 * in the list and the template JSON once known.
 */
public class BusinessCheckEntity {
    private String key;
    private int version;
    private int order;
    private String businessJson;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getBusinessJson() {
        return businessJson;
    }

    public void setBusinessJson(String businessJson) {
        this.businessJson = businessJson;
    }
}

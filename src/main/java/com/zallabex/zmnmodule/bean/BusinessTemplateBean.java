/*
 * Describes one business template: name, key, version, JSON definition, icon and sort order. The
 * static factory builds one from a BusinessCheckEntity.
 */
package com.zallabex.zmnmodule.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessTemplateBean {
    public static final String bnusinessName_ = "bnusinessName";
    public static final String bnusinessKey_ = "bnusinessKey";
    public static final String bnusinessVersion_ = "bnusinessVersion";
    public static final String bnusinessJson_ = "bnusinessJson";
    public static final String icon_ = "icon";
    public static final String sortOrder_ = "sortOrder";
    private Integer id;
    private String bnusinessName;
    private String bnusinessKey;
    private String bnusinessVersion;
    private String bnusinessJson;
    private String icon;
    private int sortOrder;

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getBnusinessName() {
        return bnusinessName;
    }

    public void setBnusinessName(String bnusinessName) {
        this.bnusinessName = bnusinessName;
    }

    public String getBnusinessKey() {
        return bnusinessKey;
    }

    public void setBnusinessKey(String bnusinessKey) {
        this.bnusinessKey = bnusinessKey;
    }

    public String getBnusinessVersion() {
        return bnusinessVersion;
    }

    public void setBnusinessVersion(String bnusinessVersion) {
        this.bnusinessVersion = bnusinessVersion;
    }

    public String getBnusinessJson() {
        return bnusinessJson;
    }

    public void setBnusinessJson(String bnusinessJson) {
        this.bnusinessJson = bnusinessJson;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * A null entity returns null. Order, version and key are copied before any parsing, and the
     * int version becomes text by concatenation, so 3 becomes "3". An empty JSON still returns the
     * bean, with name, icon and JSON left null. If "icon" or "name" is missing, getString throws,
     * and the caught exception makes the method return null even though some fields were already
     * set.
     */
    public static BusinessTemplateBean mergeBusinessCheckEntity(BusinessCheckEntity entity) {
        if (entity == null) {
            return null;
        }
        BusinessTemplateBean templateBean = new BusinessTemplateBean();
        templateBean.setSortOrder(entity.getOrder());
        templateBean.setBnusinessVersion("" + entity.getVersion());
        templateBean.setBnusinessKey(entity.getKey());
        try {
            String json = entity.getBusinessJson();
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                // These removals change only the local parsed object. The stored JSON is the
                // entity's original string, so it still contains these keys.
                jsonObject.remove("color");
                jsonObject.remove("historyview");
                jsonObject.remove("todayview");
                templateBean.setBnusinessJson(entity.getBusinessJson());
                templateBean.setIcon(jsonObject.getString("icon"));
                templateBean.setBnusinessName(jsonObject.getString("name"));
            }

            return templateBean;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}

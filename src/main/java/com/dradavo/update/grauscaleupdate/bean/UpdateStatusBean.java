/*
 * Carries one remote update-check result: whether an update is needed, where to download it, its
 * version and notes, and whether it is forced. The fields are public and also reachable through
 * getters and setters that only read or assign the matching field, and mToString renders all five
 * for logging.
 */
package com.dradavo.update.grauscaleupdate.bean;

/**
 * 远程更新信息表
 */
public class UpdateStatusBean {
    /**
     * 是否需要更新
     */
    public boolean need_update;
    /**
     * 更新地址
     */
    public String download_address;
    /**
     * 本次更新的版本号
     */
    public String version;

    /**
     * 更新说明
     */
    public String update_info;
    /**
     * 是否强制更新
     */
    public boolean force_update = false;

    /**
     * Leaves need_update false and the three strings null; force_update is false through its field
     * initializer.
     */
    public UpdateStatusBean() {
    }

    public UpdateStatusBean(boolean need_update, String download_address, String version, String update_info, boolean force_update) {
        this.need_update = need_update;
        this.download_address = download_address;
        this.version = version;
        this.update_info = update_info;
        this.force_update = force_update;
    }

    public boolean getNeed_update() {
        return need_update;
    }

    public void setNeed_update(boolean need_update) {
        this.need_update = need_update;
    }

    public String getDownload_address() {
        return download_address;
    }

    public void setDownload_address(String download_address) {
        this.download_address = download_address;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpdate_info() {
        return update_info;
    }

    public void setUpdate_info(String update_info) {
        this.update_info = update_info;
    }

    public boolean getForce_update() {
        return force_update;
    }

    public void setForce_update(boolean force_update) {
        this.force_update = force_update;
    }

    /**
     * Writes force_update before update_info, and a null string shows as the text null, e.g.
     * need_update:false  download_address:null  version:null  force_update:false
     * update_info:null.
     */
    public String mToString(){
        StringBuilder builder = new StringBuilder();
        builder.append("need_update:").append(need_update)
                .append("  download_address:").append(download_address)
                .append("  version:").append(version)
                .append("  force_update:").append(force_update)
                .append("  update_info:").append(update_info);
        return builder.toString();
    }
}

/*
 * Holds attachment settings fixed at construction: whether attachments may be downloaded, a
 * service address, a relative path and a download mode number.
 */
package com.calvira.dradavo.config;

/**
 * 附件设置
 */
public class AdjunctSettingBean {

    private boolean isAllowedDownloadAdjunct;
    private String serviceAddress;
    private String relativePath;
    private int downloadMode;

    public AdjunctSettingBean(boolean isAllowedDownloadAdjunct, String serviceAddress, String relativePath, int downloadMode) {
        this.isAllowedDownloadAdjunct = isAllowedDownloadAdjunct;
        this.serviceAddress = serviceAddress;
        this.relativePath = relativePath;
        this.downloadMode = downloadMode;
    }
}

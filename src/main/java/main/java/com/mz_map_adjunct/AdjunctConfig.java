/*
 * Holds the settings for fetching attachments: a download-enabled flag, a service address, a
 * relative path and a numeric download mode. All four are set by the sole constructor and can be
 * changed later through setters. The shown code gives downloadMode no fixed set of values.
 */
package main.java.com.mz_map_adjunct;

/**
 * 附件配置参数
 */
public class AdjunctConfig {
	/**
	 * The false initializer never survives construction, because the only constructor always
	 * assigns this field.
	 */
	private boolean isAllowedDownloadAdjunct = false;
	private String serviceAddress;
	private String relativePath;
	private int downloadMode;
	
	public AdjunctConfig(boolean isAllowedDownloadAdjunct, String serviceAddress, String relativePath, int downloadMode) {
		super();
		this.isAllowedDownloadAdjunct = isAllowedDownloadAdjunct;
		this.serviceAddress = serviceAddress;
		this.relativePath = relativePath;
		this.downloadMode = downloadMode;
	}

	public boolean isAllowedDownloadAdjunct() {
		return isAllowedDownloadAdjunct;
	}
	public void setAllowedDownloadAdjunct(boolean isAllowedDownloadAdjunct) {
		this.isAllowedDownloadAdjunct = isAllowedDownloadAdjunct;
	}
	public String getServiceAddress() {
		return serviceAddress;
	}
	public void setServiceAddress(String serviceAddress) {
		this.serviceAddress = serviceAddress;
	}
	public String getRelativePath() {
		return relativePath;
	}
	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}
	public int getDownloadMode() {
		return downloadMode;
	}
	public void setDownloadMode(int downloadMode) {
		this.downloadMode = downloadMode;
	}
}

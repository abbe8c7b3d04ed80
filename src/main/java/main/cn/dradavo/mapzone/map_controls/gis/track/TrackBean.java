/*
 * Plain data holder for one track record: private fields with matching getters and setters, no
 * checks and no derived values, so each getter returns exactly what its setter last stored.
 */
package main.cn.dradavo.mapzone.map_controls.gis.track;

/**
 * 轨迹的bean
 */
public class TrackBean {
	/**
	 * Numeric fields start at 0 until they are set; isCommited is an int, and this class gives no
	 * meaning to any of its values.
	 */
	private int trackId;// 轨迹id
	private String userPhone;// 用户电话
	private int isCommited;// 是否已提交
	private long timeSum;// 轨迹所耗时间
	/**
	 * The start, end, create and ghq times are Strings, so their format is whatever the caller
	 * writes; nothing here parses or compares them.
	 */
	private String startTime;// 轨迹起始时间
	private String endTime;// 轨迹结束时间
	private String mzguid;// 唯一id
	private String ghqTrackTime;
	/**
	 * Kept apart from trackDistance, and no method here keeps the two distances consistent.
	 */
	private double ghqTrackDistance;// 轨迹距离
	private String addressDescribe;// 地理描述
	private String actionContent;// 操作内容

	/**
	 * macAddress and deviceTrackId start as empty strings, so their getters return "" rather than
	 * null before any set; the other String fields start as null.
	 */
	private String macAddress = "";// mac地址
	private String deviceTrackId = "";// 编号
	/**
	 * trackSynchState and trackType are raw ints, and the values they may take are decided outside
	 * this class.
	 */
	private int trackSynchState;// 轨迹同步状态
	private int trackType;// 当前采集轨迹的类型
	private String trackName;// 轨迹名称
	private String trackCreateTime; // 轨迹创建时间
	private double trackDistance; // 轨迹总长度

	public String getMacAddress() {
		return macAddress;
	}

	/**
	 * Accepts null, which replaces the empty-string default.
	 */
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getDeviceTrackId() {
		return deviceTrackId;
	}

	public void setDeviceTrackId(String deviceTrackId) {
		this.deviceTrackId = deviceTrackId;
	}

	public int getTrackSynchState() {
		return trackSynchState;
	}

	public void setTrackSynchState(int trackSynchState) {
		this.trackSynchState = trackSynchState;
	}

	public int getTrackType() {
		return trackType;
	}

	public void setTrackType(int trackType) {
		this.trackType = trackType;
	}

	public String getTrackName() {
		return trackName;
	}

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	public String getTrackCreateTime() {
		return trackCreateTime;
	}

	public void setTrackCreateTime(String trackCreateTime) {
		this.trackCreateTime = trackCreateTime;
	}

	public double getTrackDistance() {
		return trackDistance;
	}

	public void setTrackDistance(double trackDistance) {
		this.trackDistance = trackDistance;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getTrackId() {
		return trackId;
	}

	public void setTrackId(int trackId) {
		this.trackId = trackId;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public int getIsCommited() {
		return isCommited;
	}

	public void setIsCommited(int isCommited) {
		this.isCommited = isCommited;
	}

	public long getTimeSum() {
		return timeSum;
	}

	public void setTimeSum(long timeSum) {
		this.timeSum = timeSum;
	}

	public String getMzguid() {
		return mzguid;
	}

	public void setMzguid(String mzguid) {
		this.mzguid = mzguid;
	}

	public String getGhqTrackTime() {
		return ghqTrackTime;
	}

	public void setGhqTrackTime(String ghqTrackTime) {
		this.ghqTrackTime = ghqTrackTime;
	}

	public double getGhqTrackDistance() {
		return ghqTrackDistance;
	}

	public void setGhqTrackDistance(double ghqTrackDistance) {
		this.ghqTrackDistance = ghqTrackDistance;
	}

	public String getAddressDescribe() {
		return addressDescribe;
	}

	public void setAddressDescribe(String addressDescribe) {
		this.addressDescribe = addressDescribe;
	}

	public String getActionContent() {
		return actionContent;
	}

	public void setActionContent(String actionContent) {
		this.actionContent = actionContent;
	}

}

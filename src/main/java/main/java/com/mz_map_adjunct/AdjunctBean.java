/*
 * Holds one media attachment record: its type, owning project, the row it is linked to, file path
 * and name, coordinates, time, info and auth text. The constructors give each record a fresh
 * random MZGUID. They store the coordinates as strings after passing them through
 * standardLocation, and the longitude and latitude setters reuse the same step. getFieldNames
 * returns a column list and toString returns a quoted value list in the same order, so the two
 * must always be edited together. pkUid, DeviceType and YawDegree appear in neither list.
 */
package main.java.com.mz_map_adjunct;

import android.text.TextUtils;

import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MzFormatUtil;

import java.io.Serializable;
import java.util.UUID;

/**
 * 多媒体附件实体类
 */
public class AdjunctBean implements Serializable {
	private int pkUid;//主键UID
	private int adjunctType;//附件类型  照片 视频 录音
	private String projectId;
	private String projectName;
	private String mainBodyTableId;//主体操作的实体的表名
	private String mainBodyGuid;//主体操作的实体的MZGUID
	private String adjunctPath;
	private String adjunctNameFormat;//附件名称格式
	private String adjunctName;//附件名称
	private String adjunctLon;
	private String adjunctLat;
	private String adjunctTime;
	private String adjunctInfo = "";
	private String adjunctAuth = "";
	private String MZGUID;//主键GUID
	/**
	 * Starts as the mobile value; isDronePicture is true only when this equals DEVICE_TYPE_DRONE,
	 * so any other number, such as 2, counts as not a drone.
	 */
	private int DeviceType = DEVICE_TYPE_MOBILE_DEVICES;//设备类型 0：移动设备  1：无人机
	private int YawDegree = 0;//偏航角度
	
	public final static int DEVICE_TYPE_MOBILE_DEVICES = 0; //手机设备
	public final static int DEVICE_TYPE_DRONE = 1;  //无人机设备
	
	public int getDeviceType() {
		return DeviceType;
	}

	public void setDeviceType(int deviceType) {
		DeviceType = deviceType;
	}

	public int getYawDegree() {
		return YawDegree;
	}

	public void setYawDegree(int yawDegree) {
		YawDegree = yawDegree;
	}
	
	
	/**
	 * Leaves MZGUID, the coordinates and the other strings null, except adjunctInfo and
	 * adjunctAuth, which stay empty. Callers must fill these through the setters before building
	 * SQL with toString.
	 */
	public AdjunctBean() {
		
	}
	
	/**
	 * Assigns a new random MZGUID on every call and copies projectId into projectName too.
	 * adjunctInfo and adjunctAuth keep their empty-string defaults. Each coordinate is run through
	 * MzFormatUtil.round with 8, and the double result is then stored as text.
	 */
	public AdjunctBean(int adjunctType, String projectId, String mainBodyTableId,
			String mainBodyGuid, String adjunctPath,
			String adjunctNameFormat, String adjunctName, double adjunctLon,
			double adjunctLat, String adjunctTime) {
		super();
		this.MZGUID = UUID.randomUUID().toString();
		this.adjunctType = adjunctType;
		this.adjunctName = adjunctName;
		this.projectId = projectId;
		this.projectName = projectId;
		this.mainBodyTableId = mainBodyTableId;
		this.mainBodyGuid = mainBodyGuid;
		this.adjunctPath = adjunctPath;
		this.adjunctNameFormat = adjunctNameFormat;
		double[] standard = standardLocation(adjunctLon, adjunctLat);
		this.adjunctLon = standard[0] + "";
		this.adjunctLat = standard[1] + "";
		this.adjunctTime = adjunctTime;
	}
	
	/**
	 * Same steps as the constructor above, and also replaces the empty adjunctInfo default, even
	 * when null is passed.
	 */
	public AdjunctBean(int adjunctType, String projectId, String mainBodyTableId,
					   String mainBodyGuid, String adjunctPath,
					   String adjunctNameFormat, String adjunctName, double adjunctLon,
					   double adjunctLat, String adjunctTime, String adjunctInfo) {
		super();
		this.MZGUID = UUID.randomUUID().toString();
		this.adjunctType = adjunctType;
		this.adjunctName = adjunctName;
		this.projectId = projectId;
		this.projectName = projectId;
		this.mainBodyTableId = mainBodyTableId;
		this.mainBodyGuid = mainBodyGuid;
		this.adjunctPath = adjunctPath;
		this.adjunctNameFormat = adjunctNameFormat;
		double[] standard = standardLocation(adjunctLon, adjunctLat);
		this.adjunctLon = standard[0] + "";
		this.adjunctLat = standard[1] + "";
		this.adjunctTime = adjunctTime;
		this.adjunctInfo = adjunctInfo;
	}
	
	/**
	 * Same steps as the constructor above, and also replaces the empty adjunctAuth default.
	 */
	public AdjunctBean(int adjunctType, String projectId, String mainBodyTableId,
					   String mainBodyGuid, String adjunctPath,
					   String adjunctNameFormat, String adjunctName, double adjunctLon,
					   double adjunctLat, String adjunctTime, String adjunctInfo,String adjunctAuth) {
		super();
		this.MZGUID = UUID.randomUUID().toString();
		this.adjunctType = adjunctType;
		this.adjunctName = adjunctName;
		this.projectId = projectId;
		this.projectName = projectId;
		this.mainBodyTableId = mainBodyTableId;
		this.mainBodyGuid = mainBodyGuid;
		this.adjunctPath = adjunctPath;
		this.adjunctNameFormat = adjunctNameFormat;
		double[] standard = standardLocation(adjunctLon, adjunctLat);
		this.adjunctLon = standard[0] + "";
		this.adjunctLat = standard[1] + "";
		this.adjunctTime = adjunctTime;
		this.adjunctInfo = adjunctInfo;
		this.adjunctAuth = adjunctAuth;
	}

	public static interface AdjunctType {
		int PHOTO = 1;// 图片
		int VIDIO = 2;// 视频
		int VOICE = 3;// 录音
	}

	// 返回1.图片、2.视频、3录音 的值
	public static int getTypeByValue(int type) {
		// Codes 1 to 3 map to themselves. Any other value, for example 0 or 7, falls back to 1,
		// the PHOTO value.
		switch (type) {
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		default:
			return 1;
		}
	}
	

	@Override
	public String toString() {
		// Values follow the order of getFieldNames. The type is written unquoted as a number, and
		// the other thirteen fields are wrapped in single quotes. For an adjunctName of O'Brien,
		// the fragment contains 'O''Brien'.
		String attachSql = getAdjunctType() + ",'" + sqlLiteral(projectId) + "','" + sqlLiteral(projectName) + "','"
				+ sqlLiteral(mainBodyTableId) + "','" + sqlLiteral(mainBodyGuid) + "','"
				+ sqlLiteral(adjunctPath) + "','" + sqlLiteral(adjunctNameFormat) + "','" + sqlLiteral(adjunctName)
				+ "','" + sqlLiteral(adjunctLon) + "','" + sqlLiteral(adjunctLat) + "','"
				+ sqlLiteral(adjunctTime) + "','" + sqlLiteral(adjunctInfo) + "','" + sqlLiteral(adjunctAuth) 
				+ "','" + sqlLiteral(MZGUID) + "'";
		// The finished fragment goes to MZLog.MZStabilityLog each time toString runs, including
		// implicit calls made by string concatenation.
		MZLog.MZStabilityLog("照片记录保存信息："+attachSql);
		return attachSql;
	}

	private static String sqlLiteral(String value) {
		// String.valueOf turns a null field into the text null, so a missing value is written as
		// 'null' rather than SQL NULL. Every single quote in the value is doubled.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * 附件信息是否有效
	 * @return 有效返回true，否则为false
	 */
	public boolean isValid() {
		// Only the name is checked: TextUtils.isEmpty treats null and the empty string alike.
		// Path, GUID and coordinates are not examined.
		if (TextUtils.isEmpty(adjunctName)) {
			return false;
		}
		return true;
	}

	/**
	 * @return 获取表字段的排列顺序
	 */
	public String getFieldNames() {
		// Fourteen columns. Any reordering or addition here must be mirrored in toString, or
		// values will land in the wrong columns.
		String attachSql = "ADJUNCT_TYPE" + "," + "PROJECT_ID" + "," + "PROJECT_NAME" + ","+"MAIN_BODY_TABLE_ID" + "," +"MAIN_BODY_GUID" + "," +"ADJUNCT_PATH" + "," +"ADJUNCT_NAME_FORMAT" + "," +"ADJUNCT_NAME" + "," +"ADJUNCT_LON" + "," +"ADJUNCT_LAT" + "," +"ADJUNCT_TIME" + ","+"ADJUNCT_INFO" + ","+"ADJUNCT_AUTH" +"," + "MZGUID";
		return attachSql;
	}
	
	/**经纬度保留8位小数*/
	private double[] standardLocation(double aLon,double aLat){
		// Both coordinates go to MzFormatUtil.round with 8 as the second argument and come back in
		// longitude, latitude order.
		return new double[]{MzFormatUtil.round(aLon, 8),MzFormatUtil.round(aLat, 8)};
	}

	public String getMZGUID() {
		return MZGUID;
	}

	public void setMZGUID(String mZGUID) {
		MZGUID = mZGUID;
	}

	public int getPkUid() {
		return pkUid;
	}

	public void setPkUid(int pkUid) {
		this.pkUid = pkUid;
	}

	public int getAdjunctType() {
		return adjunctType;
	}

	public void setAdjunctType(int adjunctType) {
		this.adjunctType = adjunctType;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	
	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getMainBodyTableId() {
		return mainBodyTableId;
	}

	public void setMainBodyTableId(String mainBodyTableId) {
		this.mainBodyTableId = mainBodyTableId;
	}

	public String getMainBodyGuid() {
		return mainBodyGuid;
	}

	public void setMainBodyGuid(String mainBodyGuid) {
		this.mainBodyGuid = mainBodyGuid;
	}

	public String getAdjunctPath() {
		return adjunctPath;
	}

	public void setAdjunctPath(String adjunctPath) {
		this.adjunctPath = adjunctPath;
	}

	public String getAdjunctNameFormat() {
		return adjunctNameFormat;
	}

	public void setAdjunctNameFormat(String adjunctNameFormat) {
		this.adjunctNameFormat = adjunctNameFormat;
	}

	public String getAdjunctName() {
		return adjunctName;
	}

	public void setAdjunctName(String adjunctName) {
		this.adjunctName = adjunctName;
	}

	public String getAdjunctLon() {
		return adjunctLon;
	}

	public void setAdjunctLon(double adjunctLon) {
		// The 0 only fills the latitude slot; just index 0 of the result is kept.
		double[] standard = standardLocation(adjunctLon,0);
		this.adjunctLon = standard[0] + "";
	}

	public String getAdjunctLat() {
		return adjunctLat;
	}

	public void setAdjunctLat(double adjunctLat) {
		// The 0 only fills the longitude slot; just index 1 of the result is kept.
		double[] standard = standardLocation(0,adjunctLat);
		this.adjunctLat = standard[1] + "";
	}

	public String getAdjunctTime() {
		return adjunctTime;
	}

	public void setAdjunctTime(String adjunctTime) {
		this.adjunctTime = adjunctTime;
	}

	public String getAdjunctInfo() {
		return adjunctInfo;
	}
	/**
	 * 设置对象信息
	 * @param adjunctInfo 对象信息
	 */
	public void setAdjunctInfo(String adjunctInfo) {
		this.adjunctInfo = adjunctInfo;
	}

	public String getAdjunctAuth() {
		return adjunctAuth;
	}

	public void setAdjunctAuth(String adjunctAuth) {
		this.adjunctAuth = adjunctAuth;
	}
	
	/**是否是无人机监测的图片*/
	public boolean isDronePicture(){
		return DeviceType == DEVICE_TYPE_DRONE;
	}

}

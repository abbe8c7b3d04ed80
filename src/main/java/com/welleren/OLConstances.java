/*
 * Holds string keys for the licensing code: request parameter names, the license reply's fields
 * (result, data, message) and its success value, plus device and remark keys.
 */
package com.welleren;

public class OLConstances {

	public static String post_productId = "productId";
	public static String post_version = "version";
	public static String post_platformType = "platformType";
	public static String post_deviceId = "deviceId";
	public static String post_remark = "remark";
	public static String post_validate = "validate";
 	public static String post_serialNum = "serialNum";
	public static String post_phoneNo = "phoneNo";
	public static String post_location = "location";
	public static String post_reasons = "reasons";

	
	/**
	 * AuthorizationOL compares the reply's result with LICRESULTSUC using exact, case-sensitive
	 * equality; any other value is treated as failure and LICMESSAGE is read.
	 */
	public static String LICRESULT = "result";
	public static String LICRESULTSUC = "success";
	public static String LICMESSAGEFAIL = "fail";
	public static String LICDATA = "data";
	public static String LICMESSAGE = "message";
	
	public static String SORFTWARE = "sorftware";
	public static String DEVICE = "device";
	public static String CPUNAME = "cpu";
	public static String ANDROIDID = "ANDROIDID";
	public static String SERIALID = "SERIALID";
	
	public static String REMARK_ANDROIDVERSION = "sdk";//安卓版本
	public static String REMARK_EQUIPMENTNAME = "name";//手机型号
	public static String REMARK_SO = "os";//操作系统
}

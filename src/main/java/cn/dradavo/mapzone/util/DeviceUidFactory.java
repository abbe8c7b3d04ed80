/*
 * Builds a device identifier from the MD5 of the hardware serial with suffix 0001, or from the MD5
 * of the Android ID with suffix 0002 when the serial is null or unknown. Md5 keeps 16 of the 32
 * hex digits, so the identifier is 20 characters long.
 */
package cn.dradavo.mapzone.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceUidFactory {

	private String uuid;
	public String getUuid(){
		return uuid;
	}
	/**
	 * 构造方法 可以生成Uuid，这个Uuid基于设备级别获取，通过重启手机、重启APP都不会改变
	 */
	public DeviceUidFactory(Context pContext){
		if (uuid == null) {
			synchronized (DeviceUidFactory.class) {
				if (uuid == null) {
					if (Build.SERIAL != null && !Build.UNKNOWN.equals(Build.SERIAL)) {
						uuid = Md5(Build.SERIAL) + "0001";
					} else {
						String androidId = Settings.Secure.getString(pContext.getContentResolver(),
								Settings.Secure.ANDROID_ID);
						uuid = Md5(androidId) + "0002";
					}
				}
			}
		}
	}
	/**
	 * 利用md5加密
	 */
	public  String Md5(String strTemp){
		String MD5String = null;
		StringBuffer buffer = null;
		try {
			MessageDigest instance  = MessageDigest.getInstance("MD5");
			instance.update(strTemp.getBytes());
			byte[] digest = instance.digest();
			buffer = new StringBuffer("");
			for (int i = 0; i < digest.length; i++) {
				int value = digest[i];
				// Turns the signed byte into 0 to 255 and pads it to two hex digits: -1 gives ff
				// and 5 gives 05.
				if (value < 0) value += 256;
				 if (value < 16) buffer.append("0");
				 buffer.append(Integer.toHexString(value));
			}
	     } catch (NoSuchAlgorithmException e) {
	                    e.printStackTrace();
	      }
		MD5String = buffer.toString();
		// Keeps hex characters 8 to 23, the middle half of the digest.
		MD5String = MD5String.substring(8,24);
	     return MD5String;
	}
}

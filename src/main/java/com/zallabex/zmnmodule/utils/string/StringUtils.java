/*
 * Static helpers that validate phone numbers, place calls, send a distress SMS, and format numbers
 * and the current time. callPhone dials only numbers that isMobile or isPhone accept, and
 * callSpecialPhone dials only the three numbers isSpecialNumber lists. sendMessge builds its text
 * from the logged-in user, the last GPS position and getDateTimeNow(1), then sends it to each
 * valid mobile in a semicolon-separated list.
 */
package com.zallabex.zmnmodule.utils.string;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.helper.map_status.MapStatusManager;
import com.zallabex.zmnmodule.helper.user_status.UserManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils 
{	
	/**
	 *TAG 日志标记
	 */
	public static String TAG = "啄木鸟";
	
	/**
	 * 判断字符串是否为空
	 * 
	 * @param str
	 * @return
	 */
	public static boolean stringIsNullOrEmpty(String str) 
	{
		// The literal text "null" also counts as empty, so a value stringified from null is
		// treated the same as null.
		return null == str || str.equals("") || str.equals("null") ? true : false;
	}
	
	/**
	 * 判断字符串是否为手机号码格式
	 * 
	 * @param mobile
	 * @return
	 */
	public static boolean isMobile(String mobile) {
		// mobile must be non-null, since length() is called before any other check. The pattern
		// then needs a leading 1 and ten more digits: 13812345678 passes, 23812345678 fails.
		if (mobile.length() != 11) {
			return false;
		}
		Pattern p = Pattern.compile("^[1][0-9][0-9]{9}$"); // 验证手机号
		Matcher m = p.matcher(mobile);
		return m.matches();
	}

	/**
	 * 判断字符串是否为座机号码格式
	 * 
	 * @param mobile
	 * @return
	 */
	public static boolean isPhone(String mobile){
		Pattern p1 = Pattern.compile("^[0][1-9][0-9]{1,2}-[0-9]{5,10}$");  // 验证带区号的
		Pattern p2 = Pattern.compile("^[1-9]{1}[0-9]{5,8}$");         // 验证没有区号的
		// Length picks the pattern. Above nine characters, only the area-code form matches, such
		// as 010-12345678: a 0, a nonzero digit, one or two digits, a hyphen, then 5 to 10 digits.
		// At nine or fewer, only 6 to 9 digits not starting with 0 match, such as 12345678.
		if(mobile.length() > 9){
			return p1.matcher(mobile).matches();
		}else{
			return p2.matcher(mobile).matches();
		}
	}


	/**
	 * 判断是否有SIM卡
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isCanUseSim(Context context) 
	{
		try 
		{
			TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Only SIM_STATE_READY gives true. Absent, locked or unknown states give false, as
			// does any exception thrown while querying.
			return TelephonyManager.SIM_STATE_READY == mTelephonyManager.getSimState();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e("判断SIM卡是否可用出错", e.getMessage());
			return false;
		}
	}

	/**
	 *判断特殊号码
	 */
	public static boolean isSpecialNumber(String mobile){
		if(stringIsNullOrEmpty(mobile)){
			return false;
		}else if(mobile.equals("110") || mobile.equals("120") || mobile.equals("119")){  // 110（报警电话）  120（急救电话）  119（火警电话）
			return true;
		}else{
			return false;
		}
	}

	/**
	 *打电话
	 */
	public static boolean callPhone(Context context, String mobile){
		if(StringUtils.stringIsNullOrEmpty(mobile)){
			return false;
		}else if(isMobile(mobile) || isPhone(mobile)){
			// ACTION_CALL dials at once without the dialer's confirmation, so the app needs the
			// CALL_PHONE permission. Exceptions from startActivity are not caught here.
			Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mobile));
			context.startActivity(call);
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 打电话（特殊处理：110警局、120急救）
	 */
	public static boolean callSpecialPhone(Context context, String mobile){
		if(isSpecialNumber(mobile)){
			Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mobile));
			context.startActivity(call);
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 发送短信
	 *
	 * @param to
	 * @return
	 */
	public static boolean sendMessge(String to) {

		String fromUserName = "";
		// With no logged-in user, the recipient string itself is used as the sender name.
		XhUser user = UserManager.getInstance().getXhUser();
		if (user != null) {
			fromUserName = user.getUserName();
		} else {
			fromUserName = to;
		}

		double gpsx = MapStatusManager.getInstance().getGpsx();
		double gpsy = MapStatusManager.getInstance().getGpsy();
		String sms = "";

		// A position is added only when at least one coordinate is positive. Both at or below zero
		// means no fix.
		if (gpsx <= 0 && gpsy <= 0) {
			sms = "我是：" + fromUserName + ",遇到危险，申请求救，申请时间：" + getDateTimeNow(1);

		} else {
			sms = "我是：" + fromUserName + ",遇到危险，申请求救，当前位置：(" + gpsx + "," + gpsy + "),申请时间：" + getDateTimeNow(1);
		}

		if (!stringIsNullOrEmpty(to)) {

			// Full-width semicolons are converted, so "a；b" splits into the same two recipients as
			// "a;b".
			if (to.contains("；")) {
				to = to.replace("；", ";");
			}

			String[] toUser = to.split(";");

			SmsManager smsManager = SmsManager.getDefault();
			List<String> texts = smsManager.divideMessage(sms); // 因为一条短信对字符有限制，超过指定长度分成多条发送

			if (toUser != null && toUser.length > 0) {
				for (int i = 0; i < toUser.length; i++) {
					for (String text : texts) {
						// Recipients that fail isMobile are skipped silently. Each part of the
						// divided text goes to each valid recipient as its own message. The method
						// still returns true, so true only means a recipient string was given.
						if (isMobile(toUser[i])) {
							smsManager.sendTextMessage(toUser[i], null, text, null, null);
						}
					}
				}
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * 保留7位小数（HALF_DOWN 方式舍入）
	 */
	public static String clipDouble7Last(double sourceDouble) {
		// new BigDecimal(double) keeps the exact binary value, so whether a value that looks
		// halfway rounds up or down depends on its binary form. HALF_DOWN rounds true ties toward
		// zero. toString can use exponent form for tiny magnitudes: 0.0000001 prints as 1E-7.
		BigDecimal sourceBigDecimal = new BigDecimal(sourceDouble);
		sourceBigDecimal = sourceBigDecimal.setScale(7, RoundingMode.HALF_DOWN); // 精确程度与方式决定了精确的结果
		return sourceBigDecimal.toString();
	}

	/**
	 * @param dateTimeMode
	 *            1:"yyyy-MM-dd HH:mm:ss" 2:"yyyy-MM-dd" 3:"HH:mm:ss" 4:"yyyyMMdd" 5:"yyyyMMddHHmmss"
	 */
	public static String getDateTimeNow(int dateTimeMode) {

		SimpleDateFormat sDateFormat = null;
		Date date = new Date();

		// Any mode other than 2 to 5 falls back to mode 1's pattern. A new formatter is built on
		// each call, using the default locale and time zone.
		switch (dateTimeMode) {
		case 1:
			sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			break;
		case 2:
			sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			break;
		case 3:
			sDateFormat = new SimpleDateFormat("HH:mm:ss");
			break;
		case 4:
			sDateFormat = new SimpleDateFormat("yyyyMMdd");
			break;
		case 5:
			sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			break;
		default:
			sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			break;
		}

		return sDateFormat.format(date);
	}
}

/*
 * Static helpers for Android code: converting dp to pixels, turning doubles into text, reading an
 * asset file as UTF-8 text, parsing colors and numbers, and copying a JSONObject with its
 * top-level keys in lower or upper case. The parse methods never throw on bad input; they print
 * the stack trace and return 0. The methods are independent of each other and share no state.
 */
package com.lorvetec.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	public static String TAG = "common";
	
    /**
     * The device independent pixels(dp,dip) to real pixels.
     * 
     * @param ctx
     * @param dpValue
     * @return real pixels
     */
	public static int dpToPx(Context ctx, int dpValue) {
		Resources res = ctx.getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();

		// The cast truncates instead of rounding. At density 1.5, a value of 3 dp gives 4.5, which
		// becomes 4 px.
		int px = (int) (metrics.density * dpValue);
		return px;
	}

	/**
	 * Double to String.
	 * 
	 * @param d
	 * @return String
	 */
	public static String double2Str(double d) {
		String re = "";
		try {
			// Double.toString cannot throw for a primitive double, so this is the value returned.
			// It switches to scientific notation from 10^7 up, so 10000000 gives "1.0E7".
			re = Double.toString(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return re;
	}

	@Deprecated
	public static String double2Str(double d, int decimalDigits) {
		DecimalFormat df = new DecimalFormat();
		df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
		// With 0, the maximum number of fraction digits from the default pattern is kept. With 2,
		// the value 3.14159 formats as "3.14".
		if (decimalDigits != 0) //设置保留小数位 
            df.setMaximumFractionDigits(decimalDigits);
        df.setGroupingUsed(false); //去掉千分位 
        // Grouping is off and US symbols are used, so the decimal point is always '.'. The
        // replaceAll strips any comma that is left.
        return df.format(d).replaceAll(",", "");
	}

	/**
	 * 读取assets中的文件返回str
	 * 
	 * @param mContext
	 * @param file
	 * @return String
	 */
	public static String getAssetsFile(Context mContext, String file) {
		// Each line is appended with "\n", so the result ends with a newline even if the file did
		// not, and "\r\n" endings become "\n". If an IOException occurs, whatever was read so far
		// is returned, or "" if open failed.
		StringBuffer sb = new StringBuffer();
		InputStream is = null;
		try {
			is = mContext.getAssets().open(file);
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String mimeTypeLine = null;
			while ((mimeTypeLine = br.readLine()) != null) {
				sb.append(mimeTypeLine).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					// Closing the underlying stream releases the asset; the reader wrappers hold
					// no other resource.
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	public static int parseColor(String s) {
		int color = 0;
		// Null, empty and blank input all return 0. That is the same int as fully transparent
		// black, so callers such as CommonButton treat 0 as "no color".
		s = s == null ? "" : s.trim();
		if (!TextUtils.isEmpty(s)) {
			try {
				// A "0x" prefix is rewritten to "#", so "0xFF3c9efc" becomes "#FF3c9efc".
				// Color.parseColor throws IllegalArgumentException for an unknown format, and that
				// leaves 0.
				if (s.startsWith("0x")) {
					s = "#" + s.substring(2);
				}
				color = Color.parseColor(s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return color;
	}

	/**
	 * 将字符串转换成Double类型，转换失败返回默认值0
	 * @param s
	 * @return Double
	 */
	public static double parseDouble(String s) {
		double value = 0.0d;
		// Trimming lets " 2.5 " parse as 2.5. Text that is not a number, such as "abc", is caught
		// and gives 0.
		s = s == null ? "" : s.trim();
		if (!TextUtils.isEmpty(s)) {
			try {
				value = Double.parseDouble(s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	public static float parseFloat(String s) {
		float value = 0.0f;
		s = s == null ? "" : s.trim();
		if (!TextUtils.isEmpty(s)) {
			try {
				value = Float.parseFloat(s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * 将字符串转换成Int类型，转换失败返回默认值0
	 * @param s
	 * @return int
	 */
	public static int parseInt(String s) {
		int value = 0;
		// Only whole numbers parse. "12.5" or a value beyond the int range throws
		// NumberFormatException, so the result is 0.
		s = s == null ? "" : s.trim();
		if (!TextUtils.isEmpty(s)) {
			try {
				value = Integer.parseInt(s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * String转double转换失败返回默认值0
	 * @param d
	 * @return double
	 */
	public static double str2Double(String d) {
		double v = 0d;
		// Null or "" gives 0 without trying to parse. Double.parseDouble itself ignores
		// surrounding whitespace.
		if (!TextUtils.isEmpty(d)) {
			try {
				v = Double.parseDouble(d);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return v;
	}

	/**
	 * <br>功能描述：将jsonObject的k全部转换成小写
	 * @param jsonObject
	 * @return
	 */
	public static JSONObject jsonKeyToLowerCase(JSONObject jsonObject) {
		// Null gives a new empty object. Values are copied by reference, so nested objects keep
		// their own key case. Keys that differ only in case, such as "Id" and "ID", collapse into
		// one key, and the one iterated last wins. On a JSONException the original object is
		// returned unchanged.
		if(jsonObject == null) return new JSONObject();
		JSONObject obj_new = new JSONObject();
		boolean succ = true;
		try {
			Iterator<String> it = jsonObject.keys();
			while(it.hasNext()){
				String key = it.next();
				Object tempObj = jsonObject.get(key);
				obj_new.put(key.toLowerCase(), tempObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			succ = false;
		}
		if(succ){
			return obj_new;
		}
		return jsonObject;
	}
	
	/**
	 * <br>功能描述：将jsonObject的k全部转换成大写
	 * @param jsonObject
	 * @return
	 */
	public static JSONObject jsonKeyToUpperCase(JSONObject jsonObject) {
		// This mirrors jsonKeyToLowerCase: null gives an empty object, only top-level keys change,
		// colliding keys keep the last value iterated, and a failure returns the input.
		if(jsonObject == null) return new JSONObject();
		JSONObject obj_new = new JSONObject();
		boolean succ = true;
		try {
			Iterator<String> it = jsonObject.keys();
			while(it.hasNext()){
				String key = it.next();
				Object tempObj = jsonObject.get(key);
				obj_new.put(key.toUpperCase(), tempObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			succ = false;
		}
		if(succ){
			return obj_new;
		}
		return jsonObject;
	}

}

/*
 * Converts doubles to strings and rounds them to a set number of decimal places, using US symbols
 * so the text parses back with Double.parseDouble.
 */
package com.calvira.dradavo.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 格式化工具类
 */
public class MzFormatUtil {

	private MzFormatUtil() {
	}

	/**
	 * double转String，默认为""
	 */
	public static String doubleToString(double d){
		return doubleToString(d, "");
	}

	/**
	 * double转String
	 */
	public static String doubleToString(double d, String defaultValue) {
		String value = defaultValue;
		try {
			value = Double.toString(d);
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return value;
	}
	
	/**
	 * 格式化double
	 * @param bw 小数点后保留几位
	 */
	public static String doubleToString(double d, int bw){
		String strT;
		// A bw of zero or less rounds half up to a whole number: 2.5 gives "3" and -2.5 gives
		// "-2".
		if(bw <= 0){
			strT = Long.toString(Math.round(d));
		}else{
			DecimalFormat format = new DecimalFormat();
			format.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
			// DecimalFormat rounds half-even and drops trailing zeros, so 3.14159 with bw 2 gives
			// "3.14".
			format.setMaximumFractionDigits(bw);
			format.setGroupingUsed(false);
			strT = format.format(d);
			strT = strT.replaceAll(",", "");
		}

		return strT;
	}

	/**
	 * doubled转化为小数点后固定几位
	 */
	public static double round(double d, int bw){
		String bd = doubleToString(d, bw);
		if(!TextUtils.isEmpty(bd)){
			try {
				return Double.parseDouble(bd);
			} catch (Exception e){
				e.printStackTrace();
			}
		}

		// Reached only when the formatted text is empty or fails to parse.
		return 0.0d;
	}
}

/*
 * Reads and writes string settings in a private SharedPreferences file, named "config" unless
 * another name is given. Missing keys read as the caller's default or as "".
 */
package com.draderio.mapzone.data.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 临时配置文件的保存和读取
 */
public class SharedConfig {
	private static final String PREFERENCENAME = "config";
	private SharedPreferences preferences = null;

	public SharedConfig(Context context) {
		preferences = context
				.getSharedPreferences(PREFERENCENAME, Context.MODE_PRIVATE);
	}

	/**
	 * The parameter shadows the constant, so the given name is the one used.
	 */
	public SharedConfig(Context context, String PREFERENCENAME) {
		preferences = context.getSharedPreferences(PREFERENCENAME,
				Context.MODE_PRIVATE);
	}

	public String getPreferenceString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public String getPreferenceString(String key) {
		return preferences.getString(key, "");
	}

	public void setPreferenceString(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit writes to storage before returning, unlike apply.
		editor.commit();
	}
}

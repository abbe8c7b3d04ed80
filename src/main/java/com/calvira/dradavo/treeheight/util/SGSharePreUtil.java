/*
 * Saves and reads string settings in one private SharedPreferences file that both methods open by
 * the same name.
 */
package com.calvira.dradavo.treeheight.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SGSharePreUtil {
    /**
     * {SAVE}
     *
     * @param context
     * @param key
     * @param value
     */
    public static void save(Context context, String key, String value) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("MAPZONE_3_SETTING", Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread.
        mSharedPreferences.edit().putString(key, value).commit();
    }

    /**
     * {GET}
     *
     * @param context
     * @param key
     */
    public static String get(Context context, String key) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("MAPZONE_3_SETTING", Context.MODE_PRIVATE);
        // Returns "" when the key was never saved.
        return mSharedPreferences.getString(key, "");
    }
}

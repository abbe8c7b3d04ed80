/*
 * Stores what the track, business-event and event-editor flows need to return to the map page, in
 * a private SharedPreferences file named PAGE_FOR_MAP_SP held by one lazily created instance.
 * saveEventDataToSharedPreference copies selected Intent extras according to the page type.
 * getIntentEventDataFromSharedPreference rebuilds an Intent from the stored values.
 * clearEventDataToSharedPreference blanks every key, so a later rebuild returns null. getString
 * and putString give direct access to any key in the same file.
 */
package com.zallabex.zmnmodule.helper.module_helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zallabex.zmnmodule.bean.BusinessContentBean;
import com.zallabex.zmnmodule.utils.db.DBManager;

/*
处理异常数据缓存地理数据与轨迹模块特有地理数据、业务事件地理数据通用操作配置文件的加入、读取操作
 */

public class MainFunctionDataSharedPreference {

    private static MainFunctionDataSharedPreference instance;

    SharedPreferences
            eventDataSharedPreference = null;

    private MainFunctionDataSharedPreference(Context context) {
        if (eventDataSharedPreference == null) {
            eventDataSharedPreference = context.getSharedPreferences("PAGE_FOR_MAP_SP", Context.MODE_PRIVATE);
        }

    }

    /**
     * Only the first call's context is used to open the preferences file; later calls ignore their
     * argument and return the same instance.
     */
    public static MainFunctionDataSharedPreference getInstance(Context context) {
        if (instance == null) {
            instance = new MainFunctionDataSharedPreference(context);
        }
        return instance;
    }

    /**
     * 保存轨迹模块及业务事件模块中各种逻辑跳转所需要的数据，intent为null时清空
     *
     * @param intent
     */
    public void saveEventDataToSharedPreference(Intent intent) {
        if (intent == null) {
            clearEventDataToSharedPreference();
            return;
        }
        SharedPreferences.Editor editor = eventDataSharedPreference.edit();

        // Position and page type are written on every save. Page-specific keys are written only
        // for the matching type, so values left by an earlier save of another type stay in the
        // file.
        editor.putString("EVENT_SELECT_POS", intent.getStringExtra("EVENT_SELECT_POS"));
        String pageType = intent.getStringExtra("PAGE_FOR_MAP");

        editor.putString("PAGE_FOR_MAP", pageType);
        if ("PAGE_FROM_TRACK".equals(pageType)) {
            editor.putString("TRACK_NAME", intent.getStringExtra("TRACK_NAME"));
        } else if ("PAGE_FROM_BUSINESS".equals(pageType)) {
            // For a business page only the uid is stored; the full bean is fetched from the
            // database again when the Intent is rebuilt.
            BusinessContentBean businessContentBean = intent.getParcelableExtra("BUSINESS_CONTENT");
            editor.putString("bnusinessUid", businessContentBean.getBnusinessUid());
        } else if ("PAGE_FROM_BUSINESS_EVENT_EDITOR".equals(pageType)) {
            editor.putString("formId", intent.getStringExtra("formId"));
            editor.putString("jsonData", intent.getStringExtra("jsonData"));
            editor.putString("actionOption", intent.getStringExtra("actionOption"));
            editor.putString("EVENT_EDITOR_TYPE", intent.getStringExtra("EVENT_EDITOR_TYPE"));
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after saving already sees the new values.
        editor.apply();
    }

    public void clearEventDataToSharedPreference() {
        SharedPreferences.Editor editor = eventDataSharedPreference.edit();
        // Keys are set to empty strings rather than removed; the rebuild treats an empty page type
        // or position as having nothing to restore.
        editor.putString("EVENT_SELECT_POS", "");
        editor.putString("PAGE_FOR_MAP", "");
        editor.putString("TRACK_NAME", "");
        editor.putString("bnusinessUid", "");
        editor.putString("formId", "");
        editor.putString("jsonData", "");
        editor.putString("actionOption", "");
        editor.putString("EVENT_EDITOR_TYPE", "");

        editor.apply();
    }

    public Intent getIntentEventDataFromSharedPreference() {
        String position = eventDataSharedPreference.getString("EVENT_SELECT_POS", "");
        String pageType = eventDataSharedPreference.getString("PAGE_FOR_MAP", "");

        Log.e("json-getIntent", "positionTag:" + position + " pageType:" + pageType);
        // A missing position or page type means there is no saved jump to restore, so null is
        // returned before any Intent is built.
        if (TextUtils.isEmpty(pageType) || TextUtils.isEmpty(position)) {
            return null;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if ("PAGE_FROM_TRACK".equals(pageType)) {
            String trackName = eventDataSharedPreference.getString("TRACK_NAME", "");
            // An empty track name makes the whole restore return null rather than an Intent
            // without it.
            if (TextUtils.isEmpty(trackName)) return null;
            //数据传递
            bundle.putString("TRACK_NAME", trackName);

        } else if ("PAGE_FROM_BUSINESS".equals(pageType)) {//业务事件
            String bnusinessUid = eventDataSharedPreference.getString("bnusinessUid", "");
            BusinessContentBean
                    businessContentBean =
                    DBManager.getInstance().getContentDatabaseOperations().selectByKey(bnusinessUid);
            // If the stored uid no longer matches a record in the content database, the restore
            // returns null.
            if (businessContentBean == null) return null;
            //数据传递
            bundle.putParcelable("BUSINESS_CONTENT", businessContentBean);
            bundle.putString("BUSINESS_KEY1", businessContentBean.getBnusinessKey());
        } else if ("PAGE_FROM_BUSINESS_EVENT_EDITOR".equals(pageType)) {//进入到业务事件编辑界面
            // The editor case has no checks; missing values are passed along as empty strings.
            bundle.putString("formId", eventDataSharedPreference.getString("formId", ""));
            bundle.putString("jsonData", eventDataSharedPreference.getString("jsonData", ""));
            bundle.putString("actionOption", eventDataSharedPreference.getString("actionOption", ""));
            bundle.putString("EVENT_EDITOR_TYPE", eventDataSharedPreference.getString("EVENT_EDITOR_TYPE", ""));
        }

        // These two extras are added for every page type, so an unrecognised type still yields an
        // Intent that carries only them.
        bundle.putString("PAGE_FOR_MAP", pageType);
        bundle.putString("EVENT_SELECT_POS", position);
        intent.putExtras(bundle);
        return intent;
    }

    public String getString(String key) {
        return eventDataSharedPreference.getString(key, "");
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = eventDataSharedPreference.edit();
        editor.putString(key, value);
        editor.apply();
    }
}

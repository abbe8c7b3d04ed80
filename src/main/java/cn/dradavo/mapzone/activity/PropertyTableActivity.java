/*
 * Property-table screen built on DataListActivity that saves the selected table name and filter
 * into MapzoneConfig and, on back, returns either to LayerManagerActivity or to the home page. The
 * back target comes from the intent when given and is persisted, so a launch without the extra
 * reuses the last stored target.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;

import cn.dradavo.mapzone.application.MapzoneApplication;

import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

public class PropertyTableActivity extends DataListActivity {

    public static final String CONFIG_KEY_TABLE_NAME = "property_tableName";
    public static final String CONFIG_KEY_FILTER = "property_filter";

    public static final String INTENT_KEY_BACK_ACTIVITY = "back_activity";
    public static final int BACK_ACTIVITY_LAYERMANAGER_ACTIVITY = 1;
    public static final int BACK_ACTIVITY_MAIN_ACTIVITY = 2;
    /**
     * The initial value is overwritten in onCreate_try, so it never decides anything on its own.
     */
    private int goBackActivity = BACK_ACTIVITY_LAYERMANAGER_ACTIVITY;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);

        setTitle("属性表");
        setActionInfo("属性表");
        MZLog.MZStabilityLog("PropertyTableActivity，执行属性表");

        // An absent extra reads as 0, meaning "use the stored target".
        goBackActivity = getIntent().getIntExtra(INTENT_KEY_BACK_ACTIVITY, 0);

        if(0 == goBackActivity) {
            // With nothing stored this also stays 0, and goBack then treats it like the
            // main-activity case because only the value 1 selects the layer manager.
            goBackActivity = MapzoneConfig.getInstance().getIntValue(INTENT_KEY_BACK_ACTIVITY, goBackActivity);
        } else {
            MapzoneConfig.getInstance().putInt(INTENT_KEY_BACK_ACTIVITY, goBackActivity);
        }
    }

    /**
     * 保存设置信息
     */
    @Override
    public void saveData(String tableName, String filter) {
        MapzoneConfig config = MapzoneConfig.getInstance();
        // Stored under fixed keys, so each save replaces the previous table and filter.
        config.putString(CONFIG_KEY_TABLE_NAME, tableName);
        config.putString(CONFIG_KEY_FILTER, filter);
    }

    /**
     * 返回
     */
    @Override
    protected void goBack() {
        if (goBackActivity == BACK_ACTIVITY_LAYERMANAGER_ACTIVITY) {
            // Either destination is started before super.goBack runs the base class's own back
            // handling.
            startActivity(LayerManagerActivity.class);
        } else {
            MapzoneApplication.getInstance().returnHomePage();
        }
        super.goBack();
    }
}

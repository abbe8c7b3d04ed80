/*
 * Hosts AdvancedSettingFragment for one feature layer. initData reads the layer and table names
 * from the intent and loads the table's Struct from DataManager before the fragment is added, so
 * the getters return loaded values by the time the fragment is created. The title shows the layer
 * name.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.fragment.AdvancedSettingFragment;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.utils.MZLog;

public class FeatureLayerAdvancedSetting_new extends MzTitleBarActivity {

    String featureLayerName;
    //结构信息
    Struct struct;
    //表名
    String tableName = "";

    public Struct getStruct() {
        return struct;
    }

    public String getFeatureLayerName() {
        return featureLayerName;
    }

    public String getTableName() {
        return tableName;
    }

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_feature_layer_advanced_setting);
        initData();

        //更改Title
        setTitle("高级设置 (" + featureLayerName + ")");
        setActionInfo("高级设置 (" + featureLayerName + ")");

        getFragmentManager().beginTransaction()
            .replace(R.id.activity_advanced_setting, new AdvancedSettingFragment())
            .commit();
    }

    private void initData() {
        MZLog.MZStabilityLog("");
        featureLayerName = getIntent().getStringExtra("FeatureLayerName");
        tableName = getIntent().getStringExtra("TableName");
        // A TableName missing from the intent is passed to getTable as null.
        struct = DataManager.getInstance().getTable(tableName).getStructInfo();
    }

    @Override
    protected boolean keycodeBack() {
        // Returns false; unlike the item screen, back here does not go through a discard prompt.
        return false;
    }
}

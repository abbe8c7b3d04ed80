/*
 * Lists the auto-fill rules stored in a table's Struct and opens AutoFillFieldValueActivity to add
 * or edit one. The layer name from the intent is resolved to a table name, either through the
 * map's feature layer or through the TableName extra. That table name keys every later Struct
 * lookup. The list reloads from the Struct on every resume. Any add, edit or delete sets isModify,
 * and leaving with back then sends a local broadcast with the action "属性自动填写".
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.AttributeAutoFillAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.FileUtils;

import com.draderio.mapzone.data.bean.AutoFillFieldValueBean;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

public class AttributeAutoFillActivity extends MzTitleBarActivity {

    public final static String INTENT_KEY_LAYER_NAME = "layerName";

    private String layerName;
    private String tableName;

    private AttributeAutoFillAdapter adapter;

    /**
     * Set by any add, edit or delete, even when the child screen is left without changes. Nothing
     * in this class resets it.
     */
    private boolean isModify = false;

    private Intent intent;

    @Override
    protected boolean keycodeBack() {
        // The broadcast is sent only when isModify is set, and the action string is its only
        // content.
        if (isModify) {
            Intent intent = new Intent("属性自动填写");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        return false;
    }


    private void saveToConfig() {
        Struct structInfo = getStructInfo();
        if (structInfo == null) {
            return;
        }
        structInfo.saveProperties(FileUtils.getOpenStructPath());
    }

    /**
     * 页面创建时执行(子类覆写此方法,比重写onCreate方法更加安全)
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        // 属性自动填写界面初始化
        setActionInfo("属性自动填写界面初始化");
        setContentView(R.layout.activity_attribute_auto_fill);
        init();
    }

    private void init() {
        // initData must run first, because initView builds the adapter with the tableName it sets.
        String layerName = initData();
        setTitle("属性自动填写（" + layerName + ")");
        MZLog.MZStabilityLog("");
        initView();
    }

    private void initView() {
        ListView listView = findViewById(R.id.lv_attribute_auto_fill_activity);
        // The adapter starts without data; the list is filled in onResume_try.
        this.adapter = new AttributeAutoFillAdapter(this, tableName);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                setActionInfo("点击属性自动填写项");
                ListAdapter adapter = (ListAdapter) parent.getAdapter();
                AutoFillFieldValueBean item = (AutoFillFieldValueBean) adapter.getItem(position);
                isModify = true;
                editAutoFillFieldBean(position, item);
            }
        });
        findViewById(R.id.fl_btn_add_attribute_auto_fill).setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                setActionInfo("新增属性自动填写项");
                addAutoFillFieldBean();
            }
        });
    }

    private void editAutoFillFieldBean(int position, AutoFillFieldValueBean autoFillFieldValueBean) {
        Intent intent = new Intent(getBaseContext(), AutoFillFieldValueActivity.class);
        // The extra named layerName carries the resolved table name, not the layer name.
        intent.putExtra("layerName", tableName);
        intent.putExtra("position", position);
        intent.putExtra("fillBean", autoFillFieldValueBean);
        startActivity(intent);
    }

    private String initData() {
        MZLog.MZStabilityLog("");
        this.intent = getIntent();
        this.layerName = intent.getStringExtra(INTENT_KEY_LAYER_NAME);
        // A missing extra becomes "". getTableNameByLayerName then returns "" at once, so later
        // Struct lookups use an empty name.
        if (TextUtils.isEmpty(layerName)) {
            layerName = "";
        }
        this.tableName = getTableNameByLayerName(this.layerName);
        return this.layerName;
    }

    private String getTableNameByLayerName(String layerName) {
        String tableName = "";
        MZLog.MZStabilityLog("");
        if (TextUtils.isEmpty(layerName)) {
            return "";
        }
        FeatureLayer featureLayer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer(layerName);
        Table table;
        // With no map layer of that name, the TableName extra names the table; otherwise the name
        // comes from the layer's feature class.
        if (featureLayer == null) {
            String tn = intent.getStringExtra("TableName");
            table = DataManager.getInstance().getTable(tn);
        } else {
            String name = featureLayer.getFeatureClass().getName();
            table = DataManager.getInstance().getTable(name);
        }
        // A table that cannot be found leaves the result as "" rather than null.
        if (table != null) {
            tableName = table.getTableName();
        }
        return tableName;
    }

    @Override
    protected void onResume_try() throws Exception {
        super.onResume_try();
        // Reloads on each resume, including the return from AutoFillFieldValueActivity, so the
        // list shows the Struct's current rules.
        List<AutoFillFieldValueBean> data = getData();
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    private List<AutoFillFieldValueBean> getData() {
        MZLog.MZStabilityLog("");
        Struct structInfo = getStructInfo();
        if (structInfo != null) {
            return structInfo.getAutoFillFieldValues();
        }
        // Returns an empty list rather than null, so the adapter always receives a list.
        return new ArrayList<AutoFillFieldValueBean>();
    }

    private Struct getStructInfo() {
        MZLog.MZStabilityLog("");
        // Looked up again on every call rather than cached.
        Table tableByName = DataManager.getInstance().getTableByName(tableName);
        Struct structInfo = null;
        if (tableByName != null) {
            structInfo = tableByName.getStructInfo();
        }
        return structInfo;
    }

    public void addAutoFillFieldBean() {
        MZLog.MZStabilityLog("");
        Struct structInfo = getStructInfo();
        // Without a Struct nothing opens, and isModify stays unchanged.
        if (structInfo == null) {
            return;
        }
        isModify = true;
        // With three rules the child gets position 2 and a null bean; with an empty list it gets
        // -1.
        editAutoFillFieldBean(adapter.getCount() - 1, null);
    }

    public void deleteItem(final int position) {
        AutoFillFieldValueBean item = adapter.getItem(position);
        String message = "确定删除【" + AttributeAutoFillAdapter.getFileAliasName(getStructInfo(), item.getFieldName()) + "】字段的自动填写信息？";
        AlertDialogs.DialogOnClickListener listener = new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View view, Dialog dialog) {
                // Only the dialog_sure button removes the rule, but any button dismisses the
                // dialog.
                if (view.getId() == R.id.dialog_sure) {
                    setActionInfo("确定删除自动填写信息");
                    isModify = true;
                    // Removes the entry at the position captured when the dialog opened from the
                    // list the Struct returns, then gives that list to the adapter.
                    List<AutoFillFieldValueBean> autoFillFieldValues = getStructInfo().getAutoFillFieldValues();
                    autoFillFieldValues.remove(position);
                    adapter.setData(autoFillFieldValues);
                    adapter.notifyDataSetChanged();
                }
                dialog.dismiss();
            }
        };
        AlertDialogs.getInstance();
        AlertDialogs.showCustomViewDialog(AttributeAutoFillActivity.this, Constances.app_name, message, false, listener);
    }

}

/*
 * Edits one advanced setting of a feature layer's table, either the query display fields or the
 * query field definition, by picking fields from a list. onCreate_try runs initView (field limit
 * from screen width), initData (intent values and the table's fields), initListener, then sets the
 * title. List taps toggle fields through the adapter and refresh the setting text. Confirm
 * broadcasts the value and selected fields locally under an action equal to the title. Back and
 * finish both go through close, which returns result code 2 and asks first if the text changed.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.FeatureAdvancedFieldShowQueryFieldAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.Utils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.widget.query.QueryList;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;

public class FeatureLayerAdvancedSettingItem extends MzTitleBarActivity {

    String titleValue;
    String tableName;
    private FeatureAdvancedFieldShowQueryFieldAdapter adapter;
    private String settingValue;
    private ListView fieldListview;
    private Button cleanValue;
    private EditText valueText;
    /**
     * Suggested upper limit of display fields for the current screen width, used only by the
     * confirm warning.
     */
    private int maxCount;
    private int selectCount;
    /**
     * Result code sent by every close path, whether or not edits were kept.
     */
    private int abandonResultCode = 2;
    /**
     * Snapshot of the starting value; close compares the displayed text against it to detect
     * edits.
     */
    private String oldEditText = "";

    /**
     * Back routes into close, which either finishes at once or asks before discarding changes.
     */
    @Override
    protected boolean keycodeBack() {
        close();
        return true;
    }

    /**
     * Finishing also goes through close, so the same change check applies.
     */
    @Override
    public boolean beforeActivityFinish() {
        close();
        return false;
    }

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.advanced_setting_item1);
        initView();
        initData();
        initListener();
        // Prefers the table's display alias in the title and falls back to the raw table name when
        // no alias exists.
        String alias = Utils.getTableShowName(tableName);
        if (!TextUtils.isEmpty(alias)) {
            setTitle(titleValue + " (" + alias + ")");
            setActionInfo(titleValue + " (" + alias + ")");
        } else {
            setTitle(titleValue + " (" + tableName + ")");
            setActionInfo(titleValue + " (" + tableName + ")");
        }
        addMenuButton("确定", new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                // Only the display-field setting is checked against maxCount; for example, with
                // maxCount 5 and 7 fields selected, a warning quoting 7 appears, cancel keeps the
                // screen and confirm proceeds.
                if (titleValue.equals("查询显示字段")) {
                    if (adapter.getSelectFields().size() > maxCount) {
                        int count = adapter.getSelectFields().size();
                        String msg = "建议设置不超过 " + maxCount + "个字段，否则可能会导致设置的字段显示不全，确认是否使用设置的这" + count + "个字段？";
                        AlertDialogs.getInstance().showCustomViewDialog(FeatureLayerAdvancedSettingItem.this, Constances.app_name, msg, false,
                                new AlertDialogs.DialogOnClickListener() {
                                    @Override
                                    public void onClickListener_try(View v, Dialog dialog) {
                                        dialog.dismiss();
                                        if (v.getId() == R.id.dialog_cancel)
                                            return;

                                        // Every confirm path runs the same sequence: remove the
                                        // stack entry, broadcast the result, then finish.
                                        MapzoneApplication.getInstance().removeStack(0);
                                        sendUpdateBradcast(titleValue);
                                        finish();
                                    }
                                });
                        return;
                    } else {
                        MapzoneApplication.getInstance().removeStack(0);
                        sendUpdateBradcast(titleValue);
                        finish();
                    }
                } else {

                    MapzoneApplication.getInstance().removeStack(0);
                    sendUpdateBradcast(titleValue);
                    finish();
                }
            }
        });
    }

    /**
     * The broadcast action equals the title text, and both actions carry the same extras; any
     * other title sends nothing.
     */
    private void sendUpdateBradcast(String titleValue) {
        if (titleValue.equals("查询显示字段")) {
            Intent selectByAttrbuteIntent = new Intent("查询显示字段");
            selectByAttrbuteIntent.putExtra("INTENTLAYERADVANCESEVALUE", settingValue);
            selectByAttrbuteIntent.putStringArrayListExtra("SHOWFIELDSFORQUERYRESULT", adapter.getSelectFields());
            LocalBroadcastManager.getInstance(this).sendBroadcast(selectByAttrbuteIntent);
        } else if (titleValue.equals("查询字段定义")) {
            Intent selectByAttrbuteIntent = new Intent("查询字段定义");
            selectByAttrbuteIntent.putExtra("INTENTLAYERADVANCESEVALUE", settingValue);
            selectByAttrbuteIntent.putStringArrayListExtra("SHOWFIELDSFORQUERYRESULT", adapter.getSelectFields());
            LocalBroadcastManager.getInstance(this).sendBroadcast(selectByAttrbuteIntent);
        }

    }

    private void initListener() {
        cleanValue.setOnClickListener(cleanListener);
        fieldListview.setOnItemClickListener(listListener);
    }

    private void initView() {
        fieldListview = findViewById(R.id.fieldlistview);
        valueText = findViewById(R.id.valuetext);
        cleanValue = findViewById(R.id.cleanvalue);

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = this.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        float screenWidth = metrics.widthPixels;
        float density = metrics.density;
        // Converts the width to density-independent units; for example, 1080 px at density 3.0
        // gives 360 for getMaxShowField.
        float width = screenWidth / density;
        maxCount = QueryList.getMaxShowField((int) width);
    }

    private void initData() {
        MZLog.MZStabilityLog("");

        tableName = getIntent().getStringExtra("TableName");
        titleValue = getIntent().getStringExtra("INTENTLAYERADVANCESETITLE");
        settingValue = getIntent().getStringExtra("INTENTLAYERADVANCESEVALUE");
        // A missing value becomes empty so the adapter, the text box and close's comparison always
        // see a string.
        if (settingValue == null)
            settingValue = "";
        // A null or empty field list becomes an empty list, leaving the picker blank instead of
        // failing in the loop.
        ArrayList<StructField> fields = DataManager.getInstance().getTable(tableName).getStructFields();
        if (fields == null || fields.size() == 0) {
            fields = new ArrayList<StructField>();
        }
        ArrayList<StructField> fieldslist = new ArrayList<>();
        for (int i = 0; i < fields.size(); i++) {
            String name = fields.get(i).sFieldName;
            // Drops three internal columns, matched case-insensitively, so they cannot be picked.
            if (!name.equalsIgnoreCase("EXTBLOB") && !name.equalsIgnoreCase("PK_UID")
                && !name.equalsIgnoreCase("MZGUID")
            ) {
                fieldslist.add(fields.get(i));
            }
        }
        adapter = new FeatureAdvancedFieldShowQueryFieldAdapter(fieldslist, this, settingValue);
        fieldListview.setAdapter(adapter);
        valueText.setText(settingValue);
        // The baseline is taken after the null check, so an absent value compares as empty.
        oldEditText = settingValue;
    }

    private MzOnItemClickListener listListener = new MzOnItemClickListener() {
        @Override
        public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
            // The adapter toggles the tapped row and rebuilds the setting string, which is shown
            // and also saved under "SELECTFIELDS" on every tap.
            adapter.setSelect(position);
            settingValue = adapter.getSettingValue();
            valueText.setText(settingValue);
            MapzoneConfig.getInstance().putString("SELECTFIELDS", settingValue);
        }
    };

    private MzOnClickListener cleanListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            AlertDialogs.getInstance().showCustomViewDialog(FeatureLayerAdvancedSettingItem.this, Constances.app_name, "是否清除所有内容", false,
                    new AlertDialogs.DialogOnClickListener() {

                        @Override
                        public void onClickListener_try(View v, Dialog dialog) {
                            dialog.dismiss();
                            if (v.getId()==R.id.dialog_cancel)
                                return;
                            // Clearing empties the adapter selection and the text but leaves
                            // oldEditText unchanged, so a later close asks for confirmation when
                            // the original value was not empty.
                            adapter.clear();
                            settingValue = "";
                            valueText.setText(settingValue);
                        }
                    });
        }
    };

    public void close() {
        // Compares the displayed text, not settingValue; with no edits the screen finishes
        // immediately with code 2.
        if (valueText.getText().toString().equals(oldEditText)) {
            Intent intent = new Intent();
            intent.putExtra("INTENTLAYERADVANCESEVALUE", settingValue);
            MapzoneApplication.getInstance().removeStack(0);
            setResult(abandonResultCode, intent);
            finish();
        } else {
            AlertDialogs.getInstance().showCustomViewDialog(FeatureLayerAdvancedSettingItem.this, Constances.app_name, "是否放弃修改", false,
                    new AlertDialogs.DialogOnClickListener() {
                        @Override
                        public void onClickListener_try(View v, Dialog dialog) {
                            dialog.dismiss();
                            if (v.getId()==R.id.dialog_cancel)
                                return;

                            // Confirming the abandon still returns the current settingValue with
                            // code 2, the same as the unchanged path.
                            Intent intent = new Intent();
                            intent.putExtra("INTENTLAYERADVANCESEVALUE", settingValue);
                            MapzoneApplication.getInstance().removeStack(0);
                            setResult(abandonResultCode, intent);
                            finish();
                        }
                    });
        }
    }
}

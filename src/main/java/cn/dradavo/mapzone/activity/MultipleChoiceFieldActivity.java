/*
 * Lists the dictionary-typed fields of a layer's table as checkable rows, pre-checks those named
 * in the incoming comma-separated value, and broadcasts the checked field names when the menu
 * button is pressed. onCreate_try puts the list into multiple-choice mode before initData fills
 * it. Row i of the list and entry i of dictionaryFields are the same field, and sendResult relies
 * on that to turn checked rows back into field names.
 */
package cn.dradavo.mapzone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.uniform.core.UniInputType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

/**
 * Choice of the dictionary fields of a layer that take several values. The chosen names go back
 * to the advanced settings as the broadcast "可多选字段" (INTENTLAYERADVANCESEVALUE: the names
 * joined by commas, MULTIPLECHOICEFIELD: the list).
 */
public class MultipleChoiceFieldActivity extends MzTitleBarActivity {
    private ListView fieldListView;
    /**
     * Filled once by initData. Its indices are the list's row positions, so it must not be
     * reordered or changed after the adapter is set.
     */
    private final ArrayList<StructField> dictionaryFields = new ArrayList<>();

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_multiple_choice_field);
        String title = getIntent().getStringExtra("INTENTLAYERADVANCESETITLE");
        setTitle(title);
        setActionInfo(title);
        fieldListView = findViewById(R.id.lv_fields_multiple_choice_field_activity);
        // Without multiple-choice mode, setItemChecked and isItemChecked would not keep several
        // rows checked at once.
        fieldListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        initData();
        addMenuButton("确定", new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                sendResult();
                finish();
            }
        });
    }

    private void initData() {
        String featureLayerName = getIntent().getStringExtra("FeatureLayerName");
        String tableName = getIntent().getStringExtra("TableName");
        String value = getIntent().getStringExtra("INTENTLAYERADVANCESEVALUE");
        FeatureLayer featureLayer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer(featureLayerName);
        // When a layer by that name exists, its feature class name replaces the TableName extra.
        // The extra is used only when no such layer is found.
        if (featureLayer != null) {
            tableName = featureLayer.getFeatureClass().getName();
        }
        ArrayList<StructField> fields = DataManager.getInstance().getTable(tableName).getStructFields();
        if (fields != null) {
            for (StructField field : fields) {
                UniInputType inputType = field.getInputType();
                // Only level and no-level dictionary fields qualify. Fields of any other input
                // type never reach the list.
                if (inputType == UniInputType.UniValueFormatLevelDictionary
                        || inputType == UniInputType.UniValueFormatNoLevelDictionary) {
                    dictionaryFields.add(field);
                }
            }
        }
        List<String> names = new ArrayList<>();
        for (StructField field : dictionaryFields) {
            // Rows show the alias when it is set, but matching and the result use sFieldName. A
            // field NAME with alias "Tree" therefore shows "Tree" and is returned as NAME.
            names.add(TextUtils.isEmpty(field.sFieldAliasName) ? field.sFieldName : field.sFieldAliasName);
        }
        fieldListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // A null or empty value checks nothing. "A,B" gives the items A and B, each compared
        // exactly as split, without trimming.
        List<String> chosen = TextUtils.isEmpty(value) ? new ArrayList<String>() : Arrays.asList(value.split(","));
        for (int i = 0; i < dictionaryFields.size(); i++) {
            for (String name : chosen) {
                // The match ignores case, so an incoming "name" checks the field NAME.
                if (name.equalsIgnoreCase(dictionaryFields.get(i).sFieldName)) {
                    fieldListView.setItemChecked(i, true);
                }
            }
        }
    }

    private void sendResult() {
        ArrayList<String> fields = new ArrayList<>();
        // Walks the fields in table order, so the result follows that order and not the order of
        // the incoming value.
        for (int i = 0; i < dictionaryFields.size(); i++) {
            if (fieldListView.isItemChecked(i)) {
                fields.add(dictionaryFields.get(i).sFieldName);
            }
        }
        Intent intent = new Intent("可多选字段");
        // For example, checked fields A and B give "A,B", and no checked field gives an empty
        // string.
        intent.putExtra("INTENTLAYERADVANCESEVALUE", TextUtils.join(",", fields));
        intent.putStringArrayListExtra("MULTIPLECHOICEFIELD", fields);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}

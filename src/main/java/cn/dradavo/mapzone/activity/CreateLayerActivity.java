/*
 * Collects a layer name, an alias, a geometry type and a field list, checks them, then creates a
 * feature class in the project database at the path passed in the intent and saves the map XML.
 * The field list lives in the public static structFields, so it outlives this activity instance
 * and is visible to other screens. The adapter is re-bound to it on every resume, and it is
 * emptied both after creation and on destroy. While the alias box has never had focus, typing a
 * name copies it into the alias. The back key and the close button both go through the same
 * unsaved-input check.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.CreateLayerFieldsAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.SQLiteDataProvider;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.assist.template.DTCreator;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTLayer;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * @abstract: 新建图层
 */
public class CreateLayerActivity extends MzTitleBarActivity {

    public static final String INTENT_KEY_ZDB_PATH = "zdbpath";
    /**
     * The SRID extra falls back to -1 when absent, and that value is passed unchanged to
     * CoordinateSystem.create.
     */
    public static final String INTENT_KEY_COOR_SRID = "coorsric";

    private EditText etLayerName;
    private EditText etLayerAlias;
    private RadioGroup rgLayerType;
    private ListView lvFields;
    private CreateLayerFieldsAdapter fieldsListAdapter;
    /**
     * Becomes true the first time the alias box gains focus and is never reset, so name-to-alias
     * mirroring stops permanently.
     */
    private boolean etAliasHasFocus;

    private int coorSrid;
    /**
     * Starts as GeometryTypeUnknown, and only the radio listener changes it; submitting is refused
     * while it is still Unknown.
     */
    private GeometryType geometryType;
    private String zdbPath;
    /**
     * Static, so its contents survive between instances; the adapter reads from it and layer
     * creation consumes it.
     */
    public static List<StructField> structFields = new ArrayList<>();

    @Override
    protected boolean keycodeBack() {
        // Back is routed through the same confirmation as the close button; the returned false is
        // handed to the base class.
        checkInterruptCreate();
        return false;
    }

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {

        super.onCreate_try(savedInstanceState);

        setContentView(R.layout.activity_templatelayeredit_main);
        setActionInfo("创建图层");
        setTitle("创建图层");
        initData();
        initViews();
    }

    private void initData() {
        MZLog.MZStabilityLog("");
        geometryType = GeometryType.GeometryTypeUnknown;
        coorSrid = getIntent().getIntExtra(INTENT_KEY_COOR_SRID, -1);
        zdbPath = getIntent().getStringExtra(INTENT_KEY_ZDB_PATH);
    }

    private void initViews() {
        MZLog.MZStabilityLog("");
        etLayerName = (EditText) findViewById(R.id.templayeredit_layername);
        etLayerAlias = (EditText) findViewById(R.id.templayeredit_layeralias);
        rgLayerType = (RadioGroup) findViewById(R.id.templayeredit_layertype);
        lvFields = (ListView) findViewById(R.id.templayeredit_lv);

        // geometryType is still Unknown here, so this hits the default branch and no radio button
        // is checked; it also runs before the listener is attached.
        initGeometryType();
        rgLayerType.setOnCheckedChangeListener(layerTypeChanageListener);
        etLayerName.addTextChangedListener(etNameWatcher);
        etLayerAlias.setOnFocusChangeListener(etAliasListener);

        fieldsListAdapter = new CreateLayerFieldsAdapter(this, structFields);
        lvFields.setAdapter(fieldsListAdapter);

        addMenuButton("确定", new MzOnClickListener() {

            @Override
            public void onClick_try(View v) throws Exception {

                // Checks run in order (empty name, empty alias, unknown type, alias already used
                // by a table, alias already used by a map layer, name already in the temp
                // database), and the first failure shows a toast and stops.
                String tableName = etLayerName.getText().toString().trim();
                String tableAlias = etLayerAlias.getText().toString().trim();

                if (TextUtils.isEmpty(tableName)) {
                    AlertDialogs.getInstance();
                    AlertDialogs.showShortToast(CreateLayerActivity.this, "表名不可以为空");
                } else if (TextUtils.isEmpty(tableAlias)) {
                    AlertDialogs.getInstance();
                    AlertDialogs.showShortToast(CreateLayerActivity.this, "表别名不可以为空");
                } else if (geometryType == GeometryType.GeometryTypeUnknown) {
                    AlertDialogs.getInstance();
                    AlertDialogs.showShortToast(CreateLayerActivity.this, "请选择图层类型");
                } else {

                    for (Table table : DataManager.getInstance().getTables()) {

                        // Exact, case-sensitive comparison of the trimmed alias.
                        if (tableAlias.equals(table.getTableAliasName())) {
                            AlertDialogs.getInstance();
                            AlertDialogs.showShortToast(CreateLayerActivity.this, "表別名重复，请修改后再提交");
                            return;
                        }
                    }

                    List<ILayer> dataLayers = MapzoneApplication.getInstance().getGeoMap().getDataLayers();

                    // Only FeatureLayer entries are compared, by their display name.
                    for (ILayer layer : dataLayers) {
                        if (layer instanceof FeatureLayer) {
                            if (tableAlias.equals(((FeatureLayer)layer).getName())) {
                                AlertDialogs.getInstance();
                                AlertDialogs.showShortToast(CreateLayerActivity.this, "表別名重复，请修改后再提交");
                                return;
                            }
                        }
                    }

                    if (existTable(tableName)) {
                        AlertDialogs.getInstance();
                        AlertDialogs.showShortToast(CreateLayerActivity.this, "表名重复，请修改后再提交");
                        return;
                    }

                    handleResult(tableName, tableAlias);
                }
            }
        });

        setCloseListen(new MzOnClickListener() {

            @Override
            public void onClick_try(View v) throws Exception {

                checkInterruptCreate();
            }
        });

    }

    private boolean existTable(String tableName){
        // Asks the temp data provider whether a table with this name already exists.
        return ((SQLiteDataProvider) DataManager.getInstance().getTempDataProvider()).isHaveTable(tableName);
    }


    private void handleResult(String tableName, String tableAlias) {

        // The layer manager refreshes its list when the result says a layer was made.
        setResult(RESULT_OK, new Intent().putExtra(Constances.TEMPLATE_ISEDITED, createLayerInExistentMap(tableName, tableAlias)));

        // Finishing after setResult lets the caller receive the created flag.
        finish();
    }

    private boolean createLayerInExistentMap(String tableName, String tableAlias) {

        MZLog.MZStabilityLog("");

        CoordinateSystem coorSystem = CoordinateSystem.create(coorSrid);

        DTLayer layer = new DTLayer(tableName, tableAlias, coorSystem, geometryType);
        // Each field is stamped with the new table name before the list is attached to the layer.
        setDbTableName(structFields, tableName);
        layer.setFields(structFields);

        // The static reference is swapped for a fresh list rather than cleared, so the list now
        // held by the layer keeps its fields. The later clear in onDestroy then empties only the
        // new list.
        structFields = new ArrayList<>();

        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();

        boolean isSuccess = DTCreator.createFeatureClassInProject(this, layer, zdbPath, mapControl);

        // The map XML is saved whether or not creation succeeded.
        XmlMapManager.getInstance(this).saveXml(mapControl);

        return isSuccess;
    }

    private void setDbTableName(List<StructField> structFields, String dbTableName) {

        for (StructField field : structFields) {
            // Mutates the shared field objects in place.
            field.dbTableName = dbTableName;
        }
    }

    public void addField(View view) {

        // Starts the field editor with an openStatus extra and does not wait for a result; the
        // static list is re-read in onResume instead.
        Intent intent = new Intent(CreateLayerActivity.this, StructFieldActivity.class);
        intent.putExtra("openStatus", 3);
        startActivity(intent);
    }

    private TextWatcher etNameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change replaces the whole alias with the whole name, so typing "roads" leaves
            // the alias "roads" until the alias box is focused.
            if (!etAliasHasFocus) {
                etLayerAlias.setText(s);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * @desc：别名获得焦点后，名称的输入不再同步到别名
     */
    private View.OnFocusChangeListener etAliasListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Focus loss is ignored; once focus is gained the flag is set and the listener removes
            // itself, so this acts at most once.
            if (hasFocus) {
                etAliasHasFocus = hasFocus;
                etLayerAlias.setOnFocusChangeListener(null);
            }
        }
    };

    private void initGeometryType() {

        // Single and multi variants of a geometry map to the same radio button.
        switch (geometryType) {
            case GeometryTypePoint:
            case GeometryTypeMultiPoint:
                rgLayerType.check(R.id.templayeredit_layertype_point);
                break;
            case GeometryTypePolyline:
            case GeometryTypeMultiPolyline:
                rgLayerType.check(R.id.templayeredit_layertype_line);
                break;
            case GeometryTypePolygon:
            case GeometryTypeMultiPolygon:
                rgLayerType.check(R.id.templayeredit_layertype_polygon);
                break;
            default:
                break;
        }
    }

    private RadioGroup.OnCheckedChangeListener layerTypeChanageListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Any other id leaves geometryType unchanged.
            if (checkedId == R.id.templayeredit_layertype_point) {
                geometryType = GeometryType.GeometryTypePoint;
            } else if (checkedId == R.id.templayeredit_layertype_line) {
                geometryType = GeometryType.GeometryTypePolyline;
            } else if (checkedId == R.id.templayeredit_layertype_polygon) {
                geometryType = GeometryType.GeometryTypePolygon;
            }
        }
    };

    private void checkInterruptCreate() {
        MZLog.MZStabilityLog("");
        String tabelName = etLayerName.getText().toString().trim();
        String tabelAlias = etLayerAlias.getText().toString().trim();

        // Closes silently only when name, alias and field list are all empty; for example, blank
        // texts with one field still prompt.
        if (TextUtils.isEmpty(tabelName) && TextUtils.isEmpty(tabelAlias) && structFields.size() <= 0) {
            finish();
        } else {

            AlertDialogs.getInstance();
            AlertDialogs.showCustomViewDialog(CreateLayerActivity.this, Constances.app_name,
                    "图层编辑中，确认要返回吗？", false, new AlertDialogs.DialogOnClickListener() {

                        @Override
                        public void onClickListener_try(View view, Dialog dialog) {

                            dialog.dismiss();
                            // Cancel only dismisses the dialog; any other button also finishes the
                            // activity.
                            if (view.getId() == R.id.dialog_cancel) {
                                return;
                            }
                            finish();
                        }
                    });
        }
    }

    @Override
    protected void onResume_try() throws Exception {
        super.onResume_try();

        // Re-binding picks up changes made to the static list while another screen was in front.
        fieldsListAdapter.setData(structFields);
    }

    @Override
    protected void onDestroy_try() throws Exception {
        super.onDestroy_try();
        // Emptying the static list here means the next instance starts with no fields.
        structFields.clear();
    }
}

/*
 * Lets the user edit the unique-value (classified) symbols of one feature layer, which is named by
 * the "FeatureLayerName" intent extra. initData loads the layer's renderer and fills a spinner
 * with the table's fields, leaving out id, area and length columns. The default symbol is shown in
 * a RenderTestView, and the per-value items are listed through OthersRenderAdapter. The menu adds
 * items in bulk from distinct column values or from a dictionary, adds a single value through a
 * dialog, or opens a delete mode with a button bar. The shared renderer field is replaced by
 * several of these paths, and each change rebuilds the list adapter. save writes the renderer back
 * to the layer, stores the map XML and redraws; it runs on back and before a symbol editor opens.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.OthersRenderAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.view.MListPopupWindow;
import cn.dradavo.mapzone.view.RenderTestView;
import cn.dradavo.mapzone.wiget.ButtonBar;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzCOnCheckedChangeListener;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.listen.MzOnItemSelectedListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.FeatureRendererItem;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueValueFeatureRender;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.linesymbol.SimplePolylineSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.SimplePointSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol.SimplePolygonSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * Setup runs in onCreate_try, and the title bar, menu button and setActionInfo calls come from
 * MzTitleBarActivity.
 */
public class FeatureLayerRendererActivity extends MzTitleBarActivity {

    /**
     * This back-key hook saves first, so leaving by back writes the current renderer to the layer
     * and to the map file.
     */
    @Override
    protected boolean keycodeBack() {
        // 不需要询问，直接退出
        save();
        return false;
    }

    /**
     * Puts the edited renderer on the layer and sets the layer's unique-value field to the
     * renderer's classification field. It then serializes the main map control's map to XML and
     * repaints it. The layer is updated before saveXml so that the file holds the new symbols.
     * This is called from the back hook and from startEditSymbol.
     */
    private void save() {
        MZLog.MZStabilityLog("");
        featureLayer.setFeatureRenderer(renderer);
        featureLayer.setUniqueValueField(renderer.getRendererFields());

        MapControl mClickMapControl = MapzoneApplication.getInstance().getMainMapControl();
        // 保存底图
        XmlMapManager.getInstance(this).saveXml(mClickMapControl);

        // Repaints the map so the changed symbols show when the user returns to it.
        mClickMapControl.getGeoMap().reRedrawUseCache();
    }

    private Spinner fieldSpinner;
    private RenderTestView defaultRender;
    /**
     * Shows the per-value items. Its adapter is replaced, not updated, after every change to the
     * renderer or the field.
     */
    private ListView otherRenderList;
    /**
     * The delete-mode bar stays hidden until 删除 is chosen while at least one item exists.
     */
    private ButtonBar buttonBar;

    /**
     * Recreated whenever the renderer or the field changes. State 1 is set when delete mode opens
     * and state 0 when it is cancelled.
     */
    private OthersRenderAdapter renderAdapter;

    private ArrayAdapter<String> fieldAdapter;

    /**
     * Also passed on to the symbol editor activities, so they can look up the same layer.
     */
    private String featureLayerName;

    private FeatureLayer featureLayer;
    /**
     * The renderer being edited. Several actions swap in a new instance for a different field, so
     * code reads this field at the time of use instead of keeping its own reference.
     */
    private UniqueValueFeatureRender renderer;
    /**
     * Holds every column of the layer's table. fieldsUse is the same list minus the filtered id,
     * area and length columns, in the same order.
     */
    private ArrayList<StructField> fieldsAll;
    private ArrayList<StructField> fieldsUse;

    /**
     * These two lists are parallel for the single-value dialog. dicValue holds stored values
     * (dictionary codes or distinct column values), and in dictionary mode dicAliasValue holds the
     * matching names at the same index.
     */
    private List<String> dicValue;
    private List<String> dicAliasValue;

    /**
     * Index 0 of both lists is the "请选择" placeholder, followed by one entry per kept field. The
     * spinner shows the alias list.
     */
    private List<String> fieldNames;
    private List<String> fieldAliasNames;
    /**
     * The current classification field, or null while the placeholder is selected. The menu
     * actions show an alert instead of running while it is null.
     */
    private StructField selectField;

    /**
     * A distinct-value count at or above this asks for confirmation before all unique values are
     * added.
     */
    private static final int MAXCOUNT = 200;

    private DataManager dataManager;

    /**
     * These views belong to the single-value dialog and are inflated again on every addOneValue
     * call.
     */
    private View view;
    private TextView oneRenderName;
    private Spinner oneRenderSpinner;
    private CheckBox oneRenderCheck;
    private EditText oneRenderEdit;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);

        // The layout must be set before initView looks up its views.
        setContentView(R.layout.featurelayer_renderer);

        addMenuButton(R.drawable.icon_more_bg, new MzOnClickListener() {

            @Override
            public void onClick_try(View v) throws Exception {
                showPopWondow(v);
            }

        });

        // The order matters. initData uses the views found by initView, and the spinner listener
        // is attached only after initData has selected the renderer's field. Because selectField
        // already matches, a selection callback for that first position keeps the adapter built on
        // the existing renderer.
        initView();
        initData();
        initListener();

        setTitle("图层分类符号" + "(" + featureLayerName + ")");
        setActionInfo("图层分类符号" + "(" + featureLayerName + ")");

    }

    /**
     * Icon i and title i describe the same menu entry, so the two lists must stay in the same
     * order.
     */
    private void showPopWondow(View view) {
        ArrayList<Integer> idList = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();

        idList.add(R.drawable.ic_add_all_unique);
        idList.add(R.drawable.ic_add_all_dicvalue);
        idList.add(R.drawable.ic_add_single_unique);
        idList.add(R.drawable.ic_sketch_delete_pressed);

        titles.add("添加所有唯一值");
        titles.add("添加所有字典值");
        titles.add("添加单个值");
        titles.add("删除");

        new MListPopupWindow(this, view, idList, titles, false, new MzOnItemClickListener() {

            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                // The tapped title is mapped back to an index, so these strings must match the
                // titles added above exactly. A title that does not match leaves -1, and no case
                // runs.
                int chooos = -1;
                switch (titles.get(position)) {
                    case "添加所有唯一值":
                        chooos = 0;
                        break;
                    case "添加所有字典值":
                        chooos = 1;

                        break;
                    case "添加单个值":
                        chooos = 2;
                        break;
                    case "删除":
                        chooos = 3;
                        break;

                }
                switch (chooos) {
                    case 0:
                        setActionInfo("添加所有唯一值");
                        if (selectField != null) {
                            addAllUniqueValue();
                        } else {
                            AlertDialogs.getInstance().showCustomViewDialog(FeatureLayerRendererActivity.this,
                                    Constances.app_name, "\"分类字段\"为空,请选择！");
                        }
                        break;
                    case 1:
                        setActionInfo("添加所有字典值");
                        if (selectField != null) {
                            // A dictionary-backed field is recognised by a non-empty code table
                            // key. addAllDictionaryValue then also checks hasDictionary.
                            if (!TextUtils.isEmpty(selectField.sCodeTablePK)) {
                                addAllDictionaryValue();
                            } else {
                                AlertDialogs.getInstance().showCustomViewDialog(FeatureLayerRendererActivity.this,
                                        Constances.app_name, "请选择\"分类字段\" 为字典类型！");
                            }

                        } else {
                            AlertDialogs.getInstance().showCustomViewDialog(FeatureLayerRendererActivity.this,
                                    Constances.app_name, "请选择\"分类字段\" 为字典类型！");
                        }

                        break;
                    case 2:
                        setActionInfo("添加单个值");
                        if (selectField != null) {
                            addOneValue();
                        } else {
                            AlertDialogs.getInstance().showCustomViewDialog(FeatureLayerRendererActivity.this,
                                    Constances.app_name, "\"分类字段\"为空,请选择！");
                        }

                        break;
                    case 3:
                        setActionInfo("删除");
                        // Delete mode opens only when there is at least one item. The bar supplies
                        // select-all, invert, delete and cancel.
                        if (renderAdapter.getCount() > 0) {
                            renderAdapter.setState(1);
                            buttonBar.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });

    }

    /**
     * Choosing another field clears the shown items: the list gets a fresh, empty renderer for the
     * new field, and the delete bar is closed. The renderer field itself keeps its old value until
     * an add action replaces it. Choosing the placeholder only clears selectField, and choosing
     * the same field again changes nothing.
     */
    private MzOnItemSelectedListener filedListener = new MzOnItemSelectedListener() {

        @Override
        public void onNothingSelected_try(AdapterView<?> parent) {

        }

        @Override
        public void onItemSelected_try(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                selectField = null;
            } else {
                // Position 0 is the placeholder, so spinner position p maps to fieldsUse index
                // p-1. For example, position 3 reads fieldsUse.get(2).
                StructField currsField = fieldsUse.get(position - 1);
                if (selectField == null || !currsField.sFieldName.equals(selectField.sFieldName)) {
                    selectField = currsField;

                    UniqueValueFeatureRender render = new UniqueValueFeatureRender(selectField.sFieldName);

                    renderAdapter = new OthersRenderAdapter(FeatureLayerRendererActivity.this, render);
                    renderAdapter.setSelectField(selectField);

                    if (buttonBar.getVisibility() == View.VISIBLE) {
                        buttonBar.setVisibility(View.GONE);
                    }
                    otherRenderList.setAdapter(renderAdapter);

                }
            }
        }
    };

    private void initListener() {
        fieldSpinner.setOnItemSelectedListener(filedListener);
        defaultRender.setOnClickListener(defaultEdit);
        buttonBar.setOnBarClickListener(buttonBarListener);
    }

    private MzOnClickListener defaultEdit = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) throws Exception {
            // Tapping the default symbol view opens the matching editor with isDef set to true.
            FeatureRendererItem rendererItem = renderer.getDefaultRendererItem();
            startEditSymbol(rendererItem, true);
        }
    };

    private ButtonBar.OnBarClickListener buttonBarListener = new ButtonBar.OnBarClickListener() {

        @Override
        public void onBarClosed() {

        }

        // The positions follow the order of the four buttons added in initData: 0 select all, 1
        // invert, 2 delete, 3 cancel.
        @Override
        public void onBarClick(View v, int position) {

            switch (position) {
                case 0:
                    renderAdapter.selectAll();
                    break;
                case 1:
                    renderAdapter.reverseSelect();
                    break;
                case 2:
                    // The bar hides only when the adapter calls back the listener given to
                    // deleteSelect.
                    renderAdapter.deleteSelect(new MzOnClickListener() {

                        @Override
                        public void onClick_try(View v) throws Exception {
                            buttonBar.setVisibility(View.GONE);

                        }
                    });

                    break;
                case 3:
                    // Leaves delete mode without removing anything.
                    renderAdapter.setState(0);
                    buttonBar.setVisibility(View.GONE);
                    break;
            }

        }
    };

    private void initView() {
        fieldSpinner = (Spinner) findViewById(R.id.renderer_field);
        defaultRender = (RenderTestView) findViewById(R.id.default_render);

        otherRenderList = (ListView) findViewById(R.id.other_render_list);
        buttonBar = (ButtonBar) findViewById(R.id.list_delete_bar);
    }

    /**
     * The intent must name a layer whose renderer is a UniqueValueFeatureRender. The cast below
     * throws ClassCastException for any other renderer type.
     */
    private void initData() {
        MZLog.MZStabilityLog("");
        dicValue = new ArrayList<>();
        dicAliasValue = new ArrayList<>();
        fieldNames = new ArrayList<>();
        fieldAliasNames = new ArrayList<>();

        fieldsUse = new ArrayList<>();

        Intent intent = this.getIntent();
        featureLayerName = intent.getStringExtra("FeatureLayerName");
        featureLayer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer(featureLayerName);
        renderer = (UniqueValueFeatureRender) featureLayer.getFeatureRenderer();

        dataManager = DataManager.getInstance();

        String fiedlSele = renderer.getRendererFields();
        // The fields come from the table behind the layer's feature class, found by the class
        // name.
        Table table = dataManager.getTable(this.featureLayer.getFeatureClass().getName());

        fieldsAll = table.getStructFields();

        int filedAllcountNum = fieldsAll.size();
        for (int j = 0; j < filedAllcountNum; j++) {
            fieldsUse.add(fieldsAll.get(j));

        }

        // 剔除包含uid字样的字段
        // 剔除 guid 字符串
        int selectFieldPostion = 0;
        fieldNames.add("请选择");
        fieldAliasNames.add("请选择");
        // A field is dropped when its name contains one of the listed spellings, and the match is
        // case-sensitive. For example, "SHAPE_LENGTH" and "ROW_GUID" are dropped, while
        // "Shape_Area" is kept. Dropped fields are also removed from fieldsUse, which keeps it in
        // step with the spinner entries.
        for (int i = 0; i < fieldsAll.size(); i++) {
            boolean whether = true;
            if (fieldsAll.get(i).sFieldName.contains("uid") || fieldsAll.get(i).sFieldName.contains("UID")
                    || fieldsAll.get(i).sFieldName.contains("GUID") || fieldsAll.get(i).sFieldName.contains("guid")) {
                fieldsUse.remove(fieldsAll.get(i));
                whether = false;
            }
            // 剔除面积字段和长度字段
            if (fieldsAll.get(i).sFieldName.contains("area") || fieldsAll.get(i).sFieldName.contains("AREA")
                    || fieldsAll.get(i).sFieldName.contains("length") || fieldsAll.get(i).sFieldName.contains("LENGTH")) {
                fieldsUse.remove(fieldsAll.get(i));
                whether = false;
            }

            if (whether) {
                fieldNames.add(fieldsAll.get(i).sFieldName);
                // 设置字段的别名，如果有别名用别名，无别名用字段名。
                if (TextUtils.isEmpty(fieldsAll.get(i).sFieldAliasName)) {
                    fieldAliasNames.add(fieldsAll.get(i).sFieldName);
                } else {
                    fieldAliasNames.add(fieldsAll.get(i).sFieldAliasName);
                }

                // 默认选中选择的字段
                if (fiedlSele.equalsIgnoreCase(fieldsAll.get(i).sFieldName)) {
                    selectField = fieldsAll.get(i);
                    selectFieldPostion = fieldAliasNames.size() - 1;

                }
            }

        }

        loadFieldAdapter(selectFieldPostion);
        // The default symbol view and the item list both start from the layer's existing renderer.
        defaultRender.setiSymbol(renderer.getDefaultRendererItem().getSymbol());
        renderAdapter = new OthersRenderAdapter(this, renderer);
        renderAdapter.setSelectField(selectField);
        otherRenderList.setAdapter(renderAdapter);

        // The order of these buttons fixes the positions handled in buttonBarListener.
        ArrayList<ButtonBar.ButtonContent> barBtns = new ArrayList<>();
        barBtns.add(new ButtonBar.ButtonContent(1, "全选", getString(R.string.qingchuxuanze)));
        barBtns.add(new ButtonBar.ButtonContent(1, "反选", getString(R.string.mz_fanxuan)));
        barBtns.add(new ButtonBar.ButtonContent(1, "删除", getString(R.string.mz_shanchu)));
        barBtns.add(new ButtonBar.ButtonContent(1, "取消", getString(R.string.mz_cancel)));

        buttonBar.setWeightSum(4);
        buttonBar.setContent(barBtns);
    }

    private void loadFieldAdapter(int selectPostion) {
        MZLog.MZStabilityLog("");
        fieldAdapter = new ArrayAdapter<String>(this, R.layout.spinner_drop_item_layout, fieldAliasNames);
        fieldAdapter.setDropDownViewResource(R.layout.spinner_drop_item_layout);
        fieldSpinner.setAdapter(fieldAdapter);
        // This selection is made before initListener attaches the spinner listener.
        fieldSpinner.setSelection(selectPostion);

    }

    // 添加所有字典值项
    private void addAllDictionaryValue() {
        // Adds one item per dictionary entry whose code has no item yet, using the entry name as
        // the label and the code as the value. If the renderer belongs to another field, it is
        // first replaced by a new one for the selected field that keeps the old default label and
        // symbol.
        MZLog.MZStabilityLog("");
        boolean boo = selectField.hasDictionary();
        if (!boo) {
            Toast.makeText(getApplicationContext(), "当前分类字段不是字典类型", Toast.LENGTH_SHORT).show();
            return;
        }
        if (renderer != null) {
            if (!renderer.getRendererFields().equals(selectField.sFieldName)) {
                // 重新选择分类字段，需要重新取字典值
                FeatureRendererItem rendererItem = renderer.getDefaultRendererItem();
                renderer = new UniqueValueFeatureRender(selectField.sFieldName,
                        featureLayer.getGeometryType());
                renderer.setDefaultRendererItem(rendererItem.getLabelName(), rendererItem.getSymbol());
            }
        }

        Table table = dataManager.getTable(this.featureLayer.getFeatureClass().getName());
        ArrayList<DictionaryItem> items = table.getFieldDictionary(selectField).getDictionaryItems();

        FeatureRendererItem defaultItem = renderer.getDefaultRendererItem();

        int borderColor = Color.BLACK;
        float borderSize = 0f;
        // Polygon items take the border colour and width of the default symbol and get a random
        // fill. Other geometries get two random colours and a fixed width of 0.2.
        boolean isPolygon = defaultItem.getSymbol() instanceof SimplePolygonSymbol;
        if (isPolygon) {
            // 面符号
            SimplePolygonSymbol polygonSymbol = (SimplePolygonSymbol) defaultItem.getSymbol();

            borderColor = polygonSymbol.getBorderColor();
            borderSize = polygonSymbol.getBorderWidth();
        }

        GeometryType geometryType = featureLayer.getGeometryType();

        for (int i = 0; i < items.size(); i++) {
            DictionaryItem item = items.get(i);

            // Codes that already have an item are skipped, so a second run over the same
            // dictionary adds nothing.
            if (renderer.getRendererItemToValue(item.code) == null) {
                if (isPolygon) {
                    renderer.addRendererItem(item.name, item.code, SymbolUtils.createSymbol(geometryType,
                            borderColor, getColorRandom(), true, borderSize, 1.0f));
                } else {
                    renderer.addRendererItem(item.name, item.code, SymbolUtils.createSymbol(geometryType,
                            getColorRandom(), getColorRandom(), true, 0.2f, 1.0f));
                }
            }
        }

        // A fresh adapter is needed for the list to show the changed renderer.
        renderAdapter = new OthersRenderAdapter(this, renderer);
        renderAdapter.setSelectField(selectField);
        otherRenderList.setAdapter(renderAdapter);
    }

    // 添加所有唯一值符号
    private void addAllUniqueValue() {
        // The layer's unique-value field is set here, before the user confirms a large add.
        MZLog.MZStabilityLog("");
        FeatureRendererItem rendererItem = renderer.getDefaultRendererItem();
        featureLayer.setUniqueValueField(selectField.sFieldName);
        renderer.setDefaultRendererItem(rendererItem.getLabelName(), rendererItem.getSymbol());

        Table table = dataManager.getTable(this.featureLayer.getFeatureClass().getName());

        // 查询分类字段中的唯一，返回的是记录集
        String sql = "SELECT DISTINCT " + selectField.sFieldName + " FROM " + table.getTableName() + " ";
        // DISTINCT returns one row per stored value, so the row count is the number of candidate
        // items.
        final RecordSet rs = table.getDataProvider().rawQuery(sql);

        // Above 500 rows the message says "more than 500"; otherwise it carries the exact count.
        // For example, 350 rows give "（350个）". The prompt appears only from MAXCOUNT rows up, so
        // 150 rows go straight to the task.
        String msg = "";
        if (rs.getDataRows().size() > 500) {
            msg = "添加分类项过多（大于500个），此操作将会等待较长时间，是否继续?";
        }

        if (msg.equals("")) {
            msg = "添加分类项过多（" + rs.getDataRows().size() + "个），此操作将会等待较长时间，是否继续?";
        }

        // 如果记录集大于200，询问是否要继续
        if (rs.getDataRows().size() >= MAXCOUNT) {
            AlertDialogs.getInstance().showCustomViewDialog(this, Constances.app_name, msg, false,
                    new AlertDialogs.DialogOnClickListener() {

                        @Override
                        public void onClickListener_try(View v, Dialog dialog) {
                            dialog.dismiss();
                            // The cancel button only closes the dialog; any other button continues
                            // with the add.
                            if (v.getId() == R.id.dialog_cancel) {
                                return;
                            }
                            addAllUniqueValue(rs);
                        }
                    });

        } else {
            addAllUniqueValue(rs);
        }

    }

    /**
     * The items are built in MzCommonTask's doingOperate, and resultOperate then rebuilds the
     * list. The renderer is reused if it already classifies by the selected field. Otherwise a new
     * one is created that keeps the current default label and symbol; it receives the items and
     * becomes the renderer.
     */
    private void addAllUniqueValue(final RecordSet rs) {
        MZLog.MZStabilityLog("");
        MzCommonTask commonTask = new MzCommonTask(FeatureLayerRendererActivity.this, "请稍候", new CommonTaskListener() {

            @Override
            public Object doingOperate() {
                UniqueValueFeatureRender uniqueValueFeatureRender;
                if (renderer != null && renderer.getRendererFields().equals(selectField.sFieldName)) {
                    uniqueValueFeatureRender = renderer;
                } else {
                    uniqueValueFeatureRender = new UniqueValueFeatureRender(selectField.sFieldName,
                            featureLayer.getGeometryType());
                    uniqueValueFeatureRender.setDefaultRendererItem(renderer.getDefaultRendererItem().getLabelName(),
                            renderer.getDefaultRendererItem().getSymbol());
                }

                // valueDic blocks a value repeated within this batch, and getRendererItemToValue
                // blocks values that already have an item. A re-run therefore adds only new
                // values.
                List<String> valueDic = new ArrayList<>();
                ArrayList<DataRow> data = rs.getDataRows();
                String fieldName = selectField.sFieldName;

                int borderColor = Color.BLACK;
                float borderSize = 1f;
                // The geometry choice mirrors addAllDictionaryValue. Polygons keep the default
                // border and get a random fill, while other geometries get two random colours and
                // a width of 0.2.
                boolean isPolygon = renderer.getDefaultRendererItem().getSymbol() instanceof SimplePolygonSymbol;
                if (isPolygon) {
                    // 面符号
                    SimplePolygonSymbol polygonSymbol = (SimplePolygonSymbol) uniqueValueFeatureRender.getDefaultRendererItem().getSymbol();

                    borderColor = polygonSymbol.getBorderColor();
                    borderSize = polygonSymbol.getBorderWidth();
                }

                GeometryType geometryType = featureLayer.getGeometryType();

                for (int i = 0; i < data.size(); i++) {
                    String value = data.get(i).getValue(fieldName);

                    // 如果已经有此字典项，就不要再加入

                    if (!valueDic.contains(value) && (uniqueValueFeatureRender.getRendererItemToValue(value) == null)) {
                        valueDic.add(value);


                        if (isPolygon) {
                            // For each row, the label comes from getValueName and the matched
                            // value from getValue.
                            uniqueValueFeatureRender.addRendererItem(data.get(i).getValueName(fieldName), value,
                                    SymbolUtils.createSymbol(geometryType, borderColor,
                                            getColorRandom(), true, borderSize, 1.0f));
                        } else {
                            uniqueValueFeatureRender.addRendererItem(data.get(i).getValueName(fieldName), value,
                                    SymbolUtils.createSymbol(geometryType, getColorRandom(),
                                            getColorRandom(), true, 0.2f, 1.0f));
                        }

                    }
                }

                // The renderer is assigned inside the task, so resultOperate and later saves use
                // the new instance.
                renderer = uniqueValueFeatureRender;
                return renderer;
            }

            @Override
            public boolean resultOperate(Context context, Object obj) {
                renderAdapter = new OthersRenderAdapter(FeatureLayerRendererActivity.this, renderer);
                renderAdapter.setSelectField(selectField);
                otherRenderList.setAdapter(renderAdapter);
                return false;
            }

            @Override
            public void resultCancel(Context context) {

            }
        });

        commonTask.execute();
    }

    /**
     * Opens a dialog to add one value. Dictionary fields pick from the dictionary names. Other
     * fields pick from the column's distinct values or take typed text, and the check box chooses
     * which.
     */
    private void addOneValue() {

        initDialogView();

        dicValue.clear();
        dicAliasValue.clear();

        // In the dictionary branch, both the check box and the text field are hidden, leaving only
        // the spinner of names. dicValue holds the matching codes at the same positions.
        if (!TextUtils.isEmpty(selectField.sCodeTablePK)) {
            oneRenderEdit.setVisibility(View.GONE);
            oneRenderCheck.setVisibility(View.GONE);

            Table table = dataManager.getTable(this.featureLayer.getFeatureClass().getName());
            ArrayList<DictionaryItem> items = table.getFieldDictionary(selectField).getDictionaryItems();

            for (int i = 0; i < items.size(); i++) {
                DictionaryItem item = items.get(i);
                dicValue.add(item.code); // 值
                dicAliasValue.add(item.name); // 别名
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                    dicAliasValue);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            oneRenderName
                    .setText(TextUtils.isEmpty(selectField.sFieldAliasName) ? selectField.sFieldName : selectField.sFieldAliasName);
            oneRenderSpinner.setAdapter(adapter);
        } else {
            // The text field starts hidden and the spinner shown. The check box listener swaps
            // them, and on confirm the checked state decides whether the spinner or the text is
            // read.
            oneRenderEdit.setVisibility(View.GONE);
            oneRenderCheck.setVisibility(View.VISIBLE);

            Table table = dataManager.getTable(this.featureLayer.getFeatureClass().getName());
            // Reads the column for every row with the condition 1=1 and keeps each value once, in
            // first-seen order.
            RecordSet recordSet = table.Query("[" + this.selectField.sFieldName + "]", "1=1");

            for (int i = 0; i < recordSet.getDataRows().size(); i++) {
                DataRow dataRow = recordSet.getDataRows().get(i);
                String value = dataRow.getValue(selectField.sFieldName);
                if (!dicValue.contains(value)) {
                    // 如果列表当中不包含此值，就加
                    dicValue.add(value);
                }

            }

            // 当前字段的属性对应录的属性为空时加个空字符进去。
            if (dicValue.size() == 0) {
                // With one empty entry, the spinner still has a selection at index 0 for the
                // confirm handler to read.
                dicValue.add("");
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                    dicValue);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            oneRenderName
                    .setText(TextUtils.isEmpty(selectField.sFieldAliasName) ? selectField.sFieldName : selectField.sFieldAliasName);
            oneRenderSpinner.setAdapter(adapter);
        }

        AlertDialogs.getInstance().showCustomViewDialog(FeatureLayerRendererActivity.this, view, Constances.app_name, new AlertDialogs.DialogOnClickListener() {

            @Override
            public void onClickListener_try(View v, Dialog dialog) {

                // A renderer for another field is replaced by a new one for the selected field
                // before the item is added.
                if (!selectField.sFieldName.equals(renderer.getRendererFields())) {
                    renderer = new UniqueValueFeatureRender(selectField.sFieldName, featureLayer.getGeometryType());
                }

                if (!TextUtils.isEmpty(selectField.sCodeTablePK)) {
                    int index = oneRenderSpinner.getSelectedItemPosition();

                    // A duplicate value shows a toast and returns before dismiss, so the dialog
                    // stays open for another choice.
                    if (renderer.getRendererItemToValue(dicValue.get(index)) == null) {
                        int borderColor = Color.BLACK;
                        float borderSize = 0f;

                        if (renderer.getDefaultRendererItem().getSymbol() instanceof SimplePolygonSymbol) {
                            // 面符号
                            SimplePolygonSymbol polygonSymbol = (SimplePolygonSymbol) renderer.getDefaultRendererItem().getSymbol();

                            borderColor = polygonSymbol.getBorderColor();
                            borderSize = polygonSymbol.getBorderWidth();

                            renderer.addRendererItem(dicAliasValue.get(index), dicValue.get(index),
                                    SymbolUtils.createSymbol(featureLayer.getGeometryType(),
                                            borderColor, getColorRandom(), true, borderSize, 1.0f));
                        } else {
                            renderer.addRendererItem(dicAliasValue.get(index), dicValue.get(index),
                                    SymbolUtils.createSymbol(featureLayer.getGeometryType(),
                                            getColorRandom(), getColorRandom(), true, 0.2f, 1.0f));
                        }
                    } else {
                        Toast.makeText(FeatureLayerRendererActivity.this, "已有此渲染项", Toast.LENGTH_LONG).show();
                        return;
                    }


                } else {

                    // When checked, the chosen column value serves as both label and value. When
                    // unchecked, the typed text serves as both.
                    if (oneRenderCheck.isChecked()) {
                        int index = oneRenderSpinner.getSelectedItemPosition();

                        if (renderer.getRendererItemToValue(dicValue.get(index)) == null) {
                            renderer.addRendererItem(dicValue.get(index), dicValue.get(index),
                                    SymbolUtils.createSymbol(featureLayer.getGeometryType(),
                                            getColorRandom(), getColorRandom(), true, 0.2f, 1.0f));

                        } else {
                            Toast.makeText(FeatureLayerRendererActivity.this, "已有此渲染项", Toast.LENGTH_LONG).show();
                            return;
                        }

                    } else {
                        if (renderer.getRendererItemToValue(oneRenderEdit.getText().toString()) == null) {
                            renderer.addRendererItem(oneRenderEdit.getText().toString(),
                                    oneRenderEdit.getText().toString(),
                                    SymbolUtils.createSymbol(featureLayer.getGeometryType(),
                                            getColorRandom(), getColorRandom(), true, 0.2f, 1.0f));
                        } else {
                            Toast.makeText(FeatureLayerRendererActivity.this, "已有此渲染项", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }


                }

                // This is reached only after an item was actually added.
                dialog.dismiss();
                renderAdapter = new OthersRenderAdapter(FeatureLayerRendererActivity.this, renderer);
                renderAdapter.setSelectField(selectField);
                otherRenderList.setAdapter(renderAdapter);

            }
        });

    }

    /**
     * Inflates a new dialog view on each call. The check box shows the spinner when checked and
     * the text field when unchecked.
     */
    private void initDialogView() {
        view = LayoutInflater.from(this).inflate(R.layout.add_render_one, null);
        oneRenderName = (TextView) view.findViewById(R.id.one_render_name);
        oneRenderSpinner = (Spinner) view.findViewById(R.id.one_render_spinner);
        oneRenderCheck = (CheckBox) view.findViewById(R.id.one_render_check);
        oneRenderEdit = (EditText) view.findViewById(R.id.one_render_edit);

        oneRenderCheck.setOnCheckedChangeListener(new MzCOnCheckedChangeListener() {

            @Override
            public void onCheckedChanged_try(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    oneRenderEdit.setVisibility(View.GONE);
                    oneRenderSpinner.setVisibility(View.VISIBLE);

                } else {
                    oneRenderEdit.setVisibility(View.VISIBLE);
                    oneRenderSpinner.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * The editor activity is chosen by symbol class; any other symbol type opens nothing and skips
     * the save. Saving first means the layer and the map file hold the current renderer when the
     * editor looks the layer up by name.
     */
    public void startEditSymbol(FeatureRendererItem rendererItem, boolean isDef) {

        MZLog.MZStabilityLog("");
        Intent intent = null;
        if (rendererItem.getSymbol() instanceof SimplePolygonSymbol) {
            intent = new Intent(this, FeatureLayerRendererEditPolygon.class);
        } else if (rendererItem.getSymbol() instanceof SimplePolylineSymbol) {
            intent = new Intent(this, FeatureLayerRendererEditLine.class);
        } else if (rendererItem.getSymbol() instanceof SimplePointSymbol) {
            intent = new Intent(this, FeatureLayerRendererEditPoint.class);
        }


        if (intent != null) {
            save();

            String rendererFiled = renderer.getRendererFields();
            // This local variable hides the field of the same name. It ends as the alias of the
            // renderer's field in fieldsUse, the last match winning, or "" when no kept field
            // matches.
            String selectField = "";
            for (int i = 0; i < fieldsUse.size(); i++) {
                if (rendererFiled.equals(fieldsUse.get(i).sFieldName)) {
                    selectField = fieldsUse.get(i).sFieldAliasName;
                }
            }
            // The editor finds the item by its expression. ISDEF tells it whether this is the
            // default item.
            intent.putExtra("RENDERERITEMNAME", rendererItem.getExpression());

            intent.putExtra("FeatureLayerName", featureLayerName);
            intent.putExtra("ISDEF", isDef);
            intent.putExtra("SELECTFIELD", selectField);
            startActivity(intent);
        }

    }

    public int getColorRandom() {

        // Each channel is Math.random()*255.0 truncated to an int, so it falls between 0 and 254;
        // for example, 0.5 gives 127.
        int r = (int) (Math.random() * 255.0);
        int g = (int) (Math.random() * 255.0);
        int b = (int) (Math.random() * 255.0);
        return Color.rgb(r, g, b);
    }

    /**
     * 返回当前渲染器
     */
    public UniqueValueFeatureRender getRenderer() {
        // Returns the live instance. Later field changes or adds may replace it, so a held
        // reference can go stale.
        return renderer;
    }
}

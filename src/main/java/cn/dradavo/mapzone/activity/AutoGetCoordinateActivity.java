/*
 * Lets the user choose which numeric fields of a table receive X, Y and elevation coordinates, and
 * which projection method and coordinate system apply, then sends the result as a local broadcast.
 * initTitle reads the table name and the table's stored CustomCoordinateObject; initData fills the
 * three field rows, the method spinner and the field list; initMenu adds the confirm button.
 * selectLayoutPos decides which row a list click fills. Each row's TextView shows the alias as
 * text and keeps the raw field name as its tag. saveData validates these tags and broadcasts a new
 * object, while the back and finish hooks compare the tags with the initial names before
 * discarding edits.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.LVForbidStrideBoundaryAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.TableNameBean;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AutoGetCoordinateUtils;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.ToolBoxHelper;
import cn.dradavo.mapzone.wiget.CoordinateSystemChooseDialog;

import com.draderio.mapzone.data.bean.AutofillAreaOrLengthBean;
import com.draderio.mapzone.data.bean.CustomCoordinateObject;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.listen.MzOnItemSelectedListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystemRepository;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

/**
 * 自动获取坐标设置界面
 */
public class AutoGetCoordinateActivity extends MzTitleBarActivity {
    /**
     * Held so the dialog helpers and anonymous listeners can reach the activity as a Context.
     */
    private Context context = this;

    /**
     * Set when the user picks a system in the chooser dialog, or when the stored SRID is restored
     * on the first spinner callback; reset to null when the spinner switches to position 2.
     * getSrid and saveData read it only for method position 2.
     */
    private CoordinateSystem projectionCoordinateSystem;
    private LVForbidStrideBoundaryAdapter adapter;
    private ListView field_listView;
    private TextView coordinateFieldXTV;
    private TextView coordinateFieldYTV;
    private TextView coordinateFieldHaiBaTV;
    private TextView projectionCoorSystemTV;
    private Spinner projectionMethodSP;

    /**
     * Field names loaded from the stored settings; keycodeBack and beforeActivityFinish compare
     * the row tags with these to detect unsaved edits.
     */
    String initFieldX = "";
    String initFieldY = "";
    String initFieldHaiBa = "";//高程字段

    /**
     * Positions in the filtered field list chosen for the X, Y and elevation rows, with -1 meaning
     * no field. They are restored by initFieldSelectPosition, updated by setTextViewValue and
     * reset by the clear dialog; the adapter highlights one of them when its row is tapped.
     */
    int selectFieldXPos = -1;
    int selectFieldYPos = -1;
    int selectFieldHaiBaPos = -1;

    private CustomCoordinateObject customCoordinateObject;
    private FeatureLayer featureLayer;
    private String featureLayerName;
    private String tableName;
    /**
     * Placeholder shown in a row with no field; saveData treats a row whose text equals it as
     * unset.
     */
    private String initFieldValue = "请选择字段";
    /**
     * Active row index: 0 X, 1 Y, 2 elevation. It indexes layout_2 and drives the switches in
     * isSelectedField and setTextViewValue.
     */
    private int selectLayoutPos = 0;
    /**
     * Row container ids ordered to match selectLayoutPos; layoutbg[0] is the highlight colour for
     * the active row, layoutbg[1] the colour for the others.
     */
    private int[] layout_2 = {R.id.field_x_ll, R.id.field_y_ll, R.id.field_haiba_ll};
    private int[] layoutbg = {R.color.item_pressed_color, R.color.white};
    /**
     * Lets only the first spinner callback restore a stored custom coordinate system instead of
     * deriving one from the layer.
     */
    private boolean isFirstLoadCoordinateSystem = true;

    /**
     * 返回
     */
    @Override
    protected boolean keycodeBack() {
        // Tags hold raw field names, so edits are detected by name and not by displayed alias. If
        // any row differs from its initial value, the discard prompt is shown; false is returned
        // either way.
        String initFieldXAfter = (String) coordinateFieldXTV.getTag();
        String initFieldYAfter = (String) coordinateFieldYTV.getTag();
        String initFieldHaiBaAfter = (String) coordinateFieldHaiBaTV.getTag();
        if (!initFieldXAfter.equals(initFieldX) || !initFieldYAfter.equals(initFieldY)
                || !initFieldHaiBaAfter.equals(initFieldHaiBa)) {
            showDialog();
        }
        return false;
    }

    /**
     * Dismisses the prompt first; the cancel button keeps the user on the screen, and any other
     * button finishes the activity without saving.
     */
    private void showDialog() {
        AlertDialogs.getInstance();
        AlertDialogs.showCustomViewDialog(context, Constances.app_name, "是否放弃修改", false,
                new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener_try(View view, Dialog dialog) {
                        dialog.dismiss();
                        int id = view.getId();
                        if (id == R.id.dialog_cancel) {
                            return;
                        }
                        finish();
                    }
                });
    }

    /**
     * 退出Activity
     */
    @Override
    public boolean beforeActivityFinish() {
        // Same comparison as keycodeBack, but here an unchanged screen finishes at once and only
        // an edited one asks for confirmation.
        String initFieldXAfter = (String) coordinateFieldXTV.getTag();
        String initFieldYAfter = (String) coordinateFieldYTV.getTag();
        String initFieldHaiBaAfter = (String) coordinateFieldHaiBaTV.getTag();
        if (initFieldXAfter.equals(initFieldX) && initFieldYAfter.equals(initFieldY)
                && initFieldHaiBaAfter.equals(initFieldHaiBa)) {
            finish();
        } else {
            showDialog();
        }
        return false;
    }

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        // The order matters: initTitle loads tableName and customCoordinateObject, and initView
        // binds the TextViews, before initData writes into them.
        super.onCreate_try(savedInstanceState);
        setActionInfo("自动获取坐标界面初始化");
        setContentView(R.layout.activity_auto_get_coordinate);
        initTitle();
        initView();
        initData();
        initMenu();
    }

    private void initTitle() {
        MZLog.MZStabilityLog("");
        Intent intent = getIntent();
        // featureLayer may be null when no main layer matches the table; updateCoordinateSystem
        // and getSrid then fall back to WGS84.
        featureLayerName = intent.getStringExtra("FeatureLayerName");
        tableName = intent.getStringExtra("TableName");
        featureLayer = ToolBoxHelper.getMainFeatureLayerByTableName(tableName);
        // The stored settings supply the initial field names and, later, the projection method and
        // coordinate system.
        customCoordinateObject = DataManager.getInstance().getTable(tableName).getStructInfo()
                .getCustomCoordinateObject();
        initFieldX = customCoordinateObject.getFieldX();
        initFieldY = customCoordinateObject.getFieldY();
        initFieldHaiBa = customCoordinateObject.getFieldElevation();
        setTitle("自动获取坐标 (" + featureLayerName + ")");
    }

    /**
     * 初始化view
     */
    private void initView() {
        MZLog.MZStabilityLog("");
        coordinateFieldXTV = findViewById(R.id.augo_get_coordinate_field_x);
        coordinateFieldYTV = findViewById(R.id.augo_get_coordinate_field_y);
        coordinateFieldHaiBaTV = findViewById(R.id.augo_get_coordinate_field_haiba);
        projectionCoorSystemTV = findViewById(R.id.get_coordinate_btn);
        projectionMethodSP = findViewById(R.id.get_projection_method_spinner);
        field_listView = findViewById(R.id.field_lv);
        findViewById(R.id.field_x_ll).setOnClickListener(onClickListener);
        findViewById(R.id.field_y_ll).setOnClickListener(onClickListener);
        findViewById(R.id.field_haiba_ll).setOnClickListener(onClickListener);
        findViewById(R.id.field_x_cleanvalue).setOnClickListener(onClickListener);
        findViewById(R.id.field_y_cleanvalue).setOnClickListener(onClickListener);
        findViewById(R.id.field_haiba_cleanvalue).setOnClickListener(onClickListener);
        findViewById(R.id.layer_projection_coor_system).setOnClickListener(onClickListener);
    }


    /**
     * 初始化数据
     */
    private void initData() {
        MZLog.MZStabilityLog("");
        ArrayList<StructField> structFields = getStructFields();
        // Each row shows the field alias, or the name when the alias is empty, and tags the raw
        // name; an empty stored name gives the placeholder with an empty tag.
        setFieldValue(coordinateFieldXTV, initFieldX, structFields);
        setFieldValue(coordinateFieldYTV, initFieldY, structFields);
        setFieldValue(coordinateFieldHaiBaTV, initFieldHaiBa, structFields);
        // Starts with the X row active, so the first list click fills X.
        setLayoutBackground(0);
        initSpinner();
        initListView(structFields);
    }

    private ArrayList<StructField> getStructFields() {
        return DataManager.getInstance().getTable(tableName).getStructFields();
    }

    /**
     * 初始化ListView
     *
     * @param structFields 字段信息
     */
    private void initListView(ArrayList<StructField> structFields) {
        MZLog.MZStabilityLog("");
        // Only numeric, non-system fields are listed; every selectField*Pos value is a position in
        // this filtered list.
        ArrayList<TableNameBean> data = getFieldDataList(structFields);
        initFieldSelectPosition(data);
        // The adapter starts by highlighting the X field, matching the X row made active just
        // before.
        adapter = new LVForbidStrideBoundaryAdapter(this, data, selectFieldXPos);
        field_listView.setAdapter(adapter);
        field_listView.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                setActionInfo("设置字段值和选中位置");
                // A field already used by one of the other two rows is rejected; isSelectedField
                // shows the warning itself.
                if (isSelectedField(position, data)) {
                    return;
                }
                // The text, tag and position are stored first, then the list highlight moves to
                // the clicked item.
                setTextViewValue(position, data);
                updateAdapter(position);
            }
        });
    }

    /**
     * 初始化投影方法和投影坐标系
     */
    private void initSpinner() {
        MZLog.MZStabilityLog("");
        // The stored method string maps to a spinner index. saveField stores position + 1, so
        // spinner position 2 is saved as "3".
        String methodValue = customCoordinateObject.getProjectionMethod();
        int selectPos = AutoGetCoordinateUtils.getProjectionMethodSelectPosition(methodValue);
        String[] projectionMethodDatas = AutoGetCoordinateUtils.getCoordinateProjectionMethod();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.spinner_show2_layout, projectionMethodDatas);
        adapter.setDropDownViewResource(R.layout.spinner_drop_item_layout);
        projectionMethodSP.setAdapter(adapter);
        projectionMethodSP.setSelection(selectPos);
        projectionMethodSP.setOnItemSelectedListener(new MzOnItemSelectedListener() {

            @Override
            public void onItemSelected_try(AdapterView<?> parent, View view, int position,
                                           long id) {
                setActionInfo("更新坐标系");
                // Each selection recomputes the displayed system, except on the first callback,
                // which may restore a stored custom system.
                updateCoordinateSystem(position);
            }

            @Override
            public void onNothingSelected_try(AdapterView<?> parent) {

            }
        });
    }

    private void updateCoordinateSystem(int position) {
        MZLog.MZStabilityLog("");
        // Derives the system from the method unless this is the first callback, the stored method
        // is "3" (spinner position 2, user-chosen system) and a stored system exists. For example,
        // a stored method of "1" on the first callback goes down this branch and derives the name
        // from the layer.
        if (!isFirstLoadCoordinateSystem || !customCoordinateObject.getProjectionMethod().equals("3")
                || TextUtils.isEmpty(customCoordinateObject.getCoordinateSystem())) {
            String projCoorSystemName = "";
            // The layer's own coordinate system is the base for the derived name; WGS84 is used
            // when there is no layer.
            if (featureLayer != null) {
                CoordinateSystem coordinateSystem = featureLayer.getCoordinateSystem();
                projCoorSystemName = AutoGetCoordinateUtils.getProjCoorSystemNameByProjectionMethod
                        (coordinateSystem, position);
            } else {
                projCoorSystemName = AutoGetCoordinateUtils.getProjCoorSystemNameByProjectionMethod
                        (CoordinateSystem.createWGS84(), position);
            }
            projectionCoorSystemTV.setText(projCoorSystemName);
            // Position 2 lets the user pick any system: the earlier pick is cleared, the row
            // becomes clickable and its icon is shown. Other positions lock the row because the
            // system follows from the method.
            if (position == 2) {
                projectionCoordinateSystem = null;
                findViewById(R.id.layer_projection_coor_system).setClickable(true);
                findViewById(R.id.get_coordinate_imgbtn).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layer_projection_coor_system).setClickable(false);
                findViewById(R.id.get_coordinate_imgbtn).setVisibility(View.GONE);
            }
        } else {
            // Restores the stored system by parsing its SRID string and showing that SRID's name.
            // Clearing the flag makes later spinner changes take the derive path.
            int srid = FileUtils.parseStringToInt(customCoordinateObject.getCoordinateSystem());
            projectionCoordinateSystem = CoordinateSystem.create(srid);
            projectionCoorSystemTV.setText(CoordinateSystemRepository.getInstance().getSridName(srid));
            isFirstLoadCoordinateSystem = false;
        }
    }

    /**
     * 根据当前选择的布局位置，弹出提示对话框，确认选择内容，避免重复
     *
     * @param position 数据的对应的ListView位置
     * @param data     ListView的数据源
     * @return 字段已被其它坐标使用时返回true
     */
    private boolean isSelectedField(int position, ArrayList<TableNameBean> data) {
        MZLog.MZStabilityLog("");
        // Uses display text for the comparison: the clicked field's alias is compared with the
        // text of the other rows.
        String tableAliasName = data.get(position).getTableAliasName();
        String coordinateFieldX = this.coordinateFieldXTV.getText().toString();
        String coordinateFieldY = this.coordinateFieldYTV.getText().toString();
        String elevation_field = this.coordinateFieldHaiBaTV.getText().toString();
        // Each case checks only the two rows other than the active one, so re-picking the field
        // already in the active row is allowed.
        switch (selectLayoutPos) {
            case 0:
                if (coordinateFieldY.equals(tableAliasName)) {
                    showMessageDialog(tableAliasName, 1);
                    return true;
                }
                if (elevation_field.equals(tableAliasName)) {
                    showMessageDialog(tableAliasName, 2);
                    return true;
                }
                break;
            case 1:
                if (coordinateFieldX.equals(tableAliasName)) {
                    showMessageDialog(tableAliasName, 0);
                    return true;
                }
                if (elevation_field.equals(tableAliasName)) {
                    showMessageDialog(tableAliasName, 2);
                    return true;
                }
                break;
            case 2:
                if (coordinateFieldX.equals(tableAliasName)) {
                    showMessageDialog(tableAliasName, 0);
                    return true;
                }
                if (coordinateFieldY.equals(tableAliasName)) {
                    showMessageDialog(tableAliasName, 1);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * selectPos names the row that already holds the field: 0 X, 1 Y, 2 elevation.
     */
    private void showMessageDialog(String tableAliasName, int selectPos) {
        String message = "";
        if (selectPos == 0) {
            message = tableAliasName + "已被X坐标使用，请选择其它字段！";
        } else if (selectPos == 1) {
            message = tableAliasName + "已被Y坐标使用，请选择其它字段！";
        } else if (selectPos == 2) {
            message = tableAliasName + "已被高程字段使用，请选择其它字段！";
        }
        AlertDialogs.getInstance();
        AlertDialogs.showCustomViewDialog(context, message);
    }

    /**
     * Moves the list highlight to the given position; -1 is passed when the row has no field.
     */
    private void updateAdapter(int position) {
        adapter.setSelectPosition(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置TextView的值，根据点击的布局位置和所点击的字段值
     *
     * @param position 被点击的字段位置
     */
    private void setTextViewValue(int position, ArrayList<TableNameBean> data) {
        MZLog.MZStabilityLog("");
        // The text gets the alias for display and the tag gets the raw field name, which saveData
        // stores and the leave checks compare.
        TableNameBean tableNameBean = data.get(position);
        switch (selectLayoutPos) {
            case 0:
                selectFieldXPos = position;
                coordinateFieldXTV.setText(tableNameBean.getTableAliasName());
                coordinateFieldXTV.setTag(tableNameBean.getTableName());
                break;
            case 1:
                selectFieldYPos = position;
                coordinateFieldYTV.setText(tableNameBean.getTableAliasName());
                coordinateFieldYTV.setTag(tableNameBean.getTableName());
                break;
            case 2:
                selectFieldHaiBaPos = position;
                coordinateFieldHaiBaTV.setText(tableNameBean.getTableAliasName());
                coordinateFieldHaiBaTV.setTag(tableNameBean.getTableName());
                break;
            default:
                break;
        }
    }

    /**
     * 设置布局的背景色，选中和未选中颜色不一样
     *
     * @param position 布局的位置
     */
    private void setLayoutBackground(int position) {
        // Records the active row before repainting so later list clicks target it. The loop paints
        // that row with the highlight colour and the other two with the plain colour.
        selectLayoutPos = position;
        for (int i = 0; i < layout_2.length; i++) {
            if (i == position) {
                findViewById(layout_2[i]).setBackgroundColor(getResources().getColor(layoutbg[0]));
            } else {
                findViewById(layout_2[i]).setBackgroundColor(getResources()
                        .getColor(layoutbg[1]));
            }
        }
    }

    /**
     * 初始化坐标设置的字段值
     *
     * @param textView     需要设置值的控件
     * @param xy           字段名
     * @param structFields 字段信息
     */
    private void setFieldValue(TextView textView, String xy, ArrayList<StructField> structFields) {
        MZLog.MZStabilityLog("");
        // With no fields the row is left as the layout defines it, without a placeholder or tag.
        if (structFields == null) {
            return;
        }
        if (structFields.isEmpty()) {
            return;
        }
        if (textView == null) {
            return;
        }
        if (TextUtils.isEmpty(xy)) {
            textView.setText(initFieldValue);
            textView.setTag("");
        } else {
            // Looks the field up by its trimmed stored name so stray spaces in the saved settings
            // still match.
            StructField field = DataManager.getInstance().getTable(tableName)
                    .getStructField(xy.trim());
            textView.setText(TextUtils.isEmpty(field.sFieldAliasName) ? field.sFieldName :
                    field.sFieldAliasName);
            textView.setTag(field.sFieldName);
        }
    }

    /**
     * 初始化X、Y坐标和高程已选择的字段位置
     */
    private void initFieldSelectPosition(ArrayList<TableNameBean> datas) {
        MZLog.MZStabilityLog("");
        // Matches by exact, case-sensitive raw name; a stored field missing from the filtered list
        // leaves its position at -1.
        for (int i = 0; i < datas.size(); i++) {
            String tableName = datas.get(i).getTableName();
            if (tableName.equals(initFieldX)) {
                selectFieldXPos = i;
            }
            if (tableName.equals(initFieldY)) {
                selectFieldYPos = i;
            }
            if (tableName.equals(initFieldHaiBa)) {
                selectFieldHaiBaPos = i;
            }
        }
    }

    /**
     * 获取ListView的数据源
     *
     * @param structFields 字段信息
     * @return 返回值
     */
    private ArrayList<TableNameBean> getFieldDataList(ArrayList<StructField> structFields) {
        MZLog.MZStabilityLog("");
        ArrayList<TableNameBean> lvFieldNames = new ArrayList<>();
        for (int i = 0; i < structFields.size(); i++) {
            StructField structField = structFields.get(i);
            String fieldName = structField.sFieldName;
            // Internal fields are skipped whatever their case, for example a field named "pk_uid".
            if (fieldName.equalsIgnoreCase("MZAREA") || fieldName.equalsIgnoreCase("MZLENGTH") ||
                    fieldName.equalsIgnoreCase("PK_UID") || fieldName.equalsIgnoreCase("MZGUID") ||
                    fieldName.equalsIgnoreCase("EXTBLOB")) {
                continue;
            }
            UniInputType uniInputType = structField.getInputType();
            // Only double and integer fields are kept, so coordinates can go only into numeric
            // fields.
            if (UniInputType.UniValueFormatDouble == uniInputType ||
                    UniInputType.UniValueFormatInt == uniInputType) {
                TableNameBean tableNameBean = new TableNameBean();
                tableNameBean.setTableName(structField.sFieldName);
                tableNameBean.setTableAliasName(structField.sFieldAliasName);
                lvFieldNames.add(tableNameBean);
            }
        }
        return lvFieldNames;
    }

    /**
     * 初始化界面按钮
     */
    private void initMenu() {
        // Confirming goes through saveData, which validates and then broadcasts the settings.
        addMenuButton("确定", new MzOnClickListener() {
            @Override
            public void onClick_try(View v) {
                setActionInfo("自动获取坐标设置项保存");
                saveData();
            }
        });
    }

    /**
     * 保存数据
     */
    private void saveData() {
        MZLog.MZStabilityLog("");
        // Tags hold the raw field names of the rows, or "" when a row is empty.
        String initFieldX = (String) coordinateFieldXTV.getTag();
        String initFieldY = (String) coordinateFieldYTV.getTag();
        // Once X or Y is set, both must be set. For example, X set and Y still showing the
        // placeholder gives the message and stops. When both are empty the check passes, so
        // coordinate output can be switched off.
        if (!TextUtils.isEmpty(initFieldX) || !TextUtils.isEmpty(initFieldY)) {
            String coordinateFieldXStr = coordinateFieldXTV.getText().toString();
            String coordinateFieldYStr = coordinateFieldYTV.getText().toString();
            if (coordinateFieldXStr.equals(initFieldValue) || coordinateFieldYStr.equals(initFieldValue)) {
                AlertDialogs.getInstance();
                AlertDialogs.showCustomViewDialog(context, "X坐标字段和Y坐标字段必须选择！");
                return;
            }
        }
        // Text still showing the prompt means no coordinate system name is available yet.
        String projectionStr = projectionCoorSystemTV.getText().toString();
        if (projectionStr.equals("请选择投影坐标系")) {
            AlertDialogs.getInstance();
            AlertDialogs.showCustomViewDialog(context, "请选择投影坐标系！");
            return;
        }
        int projectionMethodSelectPos = projectionMethodSP.getSelectedItemPosition();
        // The user-chosen method needs a system from the chooser dialog before saving.
        if (projectionMethodSelectPos == 2 && projectionCoordinateSystem == null) {
            AlertDialogs.getInstance();
            AlertDialogs.showCustomViewDialog(context, "请选择投影坐标系！");
            return;
        }
        // Brings a row that still holds the placeholder back to the empty string before checking
        // and saving.
        if (initFieldX.equals(initFieldValue)) {
            initFieldX = "";
        }
        if (initFieldY.equals(initFieldValue)) {
            initFieldY = "";
        }
        String initFieldHaiBa = (String) coordinateFieldHaiBaTV.getTag();
        if (initFieldHaiBa.equals(initFieldValue)) {
            initFieldHaiBa = "";
        }
        // A field also used by automatic area or length filling asks for confirmation: confirm
        // saves and finishes, cancel only closes the dialog. With no conflict, saving is
        // immediate.
        String msg = checkFields(initFieldX, initFieldY, initFieldHaiBa);
        if (!TextUtils.isEmpty(msg)) {
            AlertDialogs.getInstance();
            // Copies are needed because initFieldX, initFieldY and initFieldHaiBa are reassigned
            // above, so the anonymous listener cannot capture them directly.
            final String finalFieldX = initFieldX;
            final String finalFieldY = initFieldY;
            final String finalFieldHaiBa = initFieldHaiBa;
            AlertDialogs.showDialog(this, Constances.app_name, msg, "取消", "确定", new AlertDialogs.DialogOnClickListener() {
                        @Override
                        public void onClickListener_try(View view, Dialog dialog) {
                            if (view.getId() == R.id.dialog_sure) {
                                saveField(finalFieldX, finalFieldY, finalFieldHaiBa, projectionMethodSelectPos);
                                finish();
                            }
                            dialog.dismiss();
                        }
                    });
        } else {
            saveField(initFieldX, initFieldY, initFieldHaiBa, projectionMethodSelectPos);
        }
    }

    /**
     * For method position 2 with a chosen system, that system's SRID is returned. Otherwise the
     * SRID is derived from the method and the layer's SRID, or from WGS84's SRID when there is no
     * layer.
     */
    private int getSrid() {
        MZLog.MZStabilityLog("");
        int projectionMethodSelectPosition = projectionMethodSP.getSelectedItemPosition();
        if (projectionMethodSelectPosition == 2 && projectionCoordinateSystem != null) {
            return projectionCoordinateSystem.getSrid();
        }
        if (featureLayer != null) {
            CoordinateSystem coordinateSystem = featureLayer.getCoordinateSystem();
            return AutoGetCoordinateUtils.getCoorSystemSridByProjectionMethod
                    (projectionMethodSelectPosition, coordinateSystem.getSrid());
        }
        return AutoGetCoordinateUtils.getCoorSystemSridByProjectionMethod
                (projectionMethodSelectPosition, CoordinateSystem.createWGS84().getSrid());
    }

    /**
     * 检测字段是否已被自动填写面积或长度使用
     *
     * @param initFieldX     x字段
     * @param initFieldY     y字段
     * @param initFieldHaiBa 高程字段
     * @return 提示信息，无冲突时为空
     */
    private String checkFields(String initFieldX, String initFieldY, String initFieldHaiBa) {
        MZLog.MZStabilityLog("");
        // Checks X, then Y, then elevation, and returns the first conflict message; an empty
        // result means no conflict.
        String msg = checkField(initFieldX);
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        msg = checkField(initFieldY);
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        msg = checkField(initFieldHaiBa);
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        return "";
    }

    /**
     * 保存字段
     *
     * @param initFieldX             x字段
     * @param initFieldY             y字段
     * @param initFieldHaiBa         高程字段
     * @param projectionMethodSelectPosition 投影方式选择的位置
     */
    private void saveField(String initFieldX, String initFieldY, String initFieldHaiBa,
                           final int projectionMethodSelectPosition) {
        MZLog.MZStabilityLog("");
        // Builds a fresh object instead of editing the loaded one, so fields cleared on the screen
        // stay unset in the result.
        CustomCoordinateObject customCoordinateObject = new CustomCoordinateObject();
        customCoordinateObject.setFieldX(initFieldX);
        customCoordinateObject.setFieldY(initFieldY);
        customCoordinateObject.setFieldElevation(initFieldHaiBa);
        // && binds tighter than ||: the method and system are written when both X and Y are set,
        // or when elevation is set. For example, empty X and Y with elevation set still writes
        // them; with all three empty, neither the method nor the system is set.
        if (!TextUtils.isEmpty(initFieldX) && !TextUtils.isEmpty(initFieldY) || !TextUtils.isEmpty(initFieldHaiBa)) {
            // Stored one-based: spinner position 2 becomes "3", the value updateCoordinateSystem
            // checks when restoring.
            customCoordinateObject.setProjectionMethod((projectionMethodSelectPosition + 1) + "");
            customCoordinateObject.setCoordinateSystem(getSrid() + "");
        }
        sendUpdateBroadcast(customCoordinateObject);
    }

    /**
     * 检测字段
     *
     * @param initField 字段名
     * @return 提示信息，无冲突时为空
     */
    private String checkField(String initField) {
        MZLog.MZStabilityLog("");
        // An empty field never conflicts.
        if (TextUtils.isEmpty(initField)) {
            return "";
        }
        Struct struct;
        // Prefers the live map layer's table structure and falls back to the DataManager table
        // when the layer is not on the map.
        FeatureLayer layer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer(featureLayerName);
        if (layer != null) {
            struct = layer.getTable().getStructInfo();
        } else {
            struct = DataManager.getInstance().getTable(tableName).getStructInfo();
        }
        AutofillAreaOrLengthBean areaBean = struct.getAutofillAreaValue();
        if (areaBean != null) {
            String fieldName = areaBean.getSelectedField();
            // Matches names case-insensitively against the field chosen for automatic area
            // filling; the length check below works the same way.
            if (!TextUtils.isEmpty(fieldName) && initField.equalsIgnoreCase(fieldName)) {
                return initField + "已被自动填写面积使用，是否继续使用这个字段。";
            }
        }
        AutofillAreaOrLengthBean lengthBean = struct.getAutofillLengthValue();
        if (lengthBean != null) {
            String fieldName = lengthBean.getSelectedField();
            if (!TextUtils.isEmpty(fieldName) && initField.equalsIgnoreCase(fieldName)) {
                return initField + "已被自动填写长度使用，是否继续使用这个字段。";
            }
        }
        return "";
    }

    /**
     * 发送更新广播，返回坐标设置对象
     */
    private void sendUpdateBroadcast(CustomCoordinateObject customCoordinateObject) {
        // Receivers must register this exact action string and read the object under the extra
        // key; LocalBroadcastManager delivers it only inside this app. The activity finishes after
        // sending.
        Intent intent = new Intent("自动获取坐标");
        intent.putExtra("AUTOGETCOORDINATEOBJECT", customCoordinateObject);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    /**
     * 点击事件
     */
    MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            int id = v.getId();
            // Tapping a row makes it active and moves the list highlight to that row's stored
            // position.
            if (id == R.id.field_x_ll) {
                setLayoutBackground(0);
                updateAdapter(selectFieldXPos);
            } else if (id == R.id.field_y_ll) {
                setLayoutBackground(1);
                updateAdapter(selectFieldYPos);
            } else if (id == R.id.field_haiba_ll) {
                setLayoutBackground(2);
                updateAdapter(selectFieldHaiBaPos);
            } else if (id == R.id.field_x_cleanvalue) {
                // Each clear button first makes its row active, then asks before clearing.
                setLayoutBackground(0);
                showClearDialog("是否清空X坐标字段?", 0);
            } else if (id == R.id.field_y_cleanvalue) {
                setLayoutBackground(1);
                showClearDialog("是否清空Y坐标字段?", 1);
            } else if (id == R.id.field_haiba_cleanvalue) {
                setLayoutBackground(2);
                showClearDialog("是否清空海拔字段?", 2);
            } else if (id == R.id.layer_projection_coor_system) {
                setActionInfo("选择坐标系");
                showCoordinateSystem(v);
            }
        }
    };

    public void showCoordinateSystem(View v) {
        CoordinateSystemChooseDialog coordinateSystemChooseDialog = new CoordinateSystemChooseDialog(this);
        coordinateSystemChooseDialog.show();
        // A non-null system is shown and stored for getSrid and the save check; a null one only
        // shows a message.
        coordinateSystemChooseDialog
                .setOnButtonClickListener(new CoordinateSystemChooseDialog.OnButtonClickListener() {
                    @Override
                    public void onConfirm(final CoordinateSystem cs) {
                        if (cs != null) {
                            projectionCoorSystemTV.setText(cs.getName());
                            projectionCoordinateSystem = cs;
                        } else {
                            AlertDialogs.getInstance();
                            AlertDialogs.showCustomViewDialog(AutoGetCoordinateActivity.this,
                                    context.getResources().getString(R.string.app_name), "没有选择坐标系");

                        }
                    }
                });
    }

    private void showClearDialog(String message, final int clickClearBtnPos) {
        AlertDialogs.getInstance();
        AlertDialogs.showCustomViewDialog(context, Constances.app_name, message, false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View view, Dialog dialog) {
                dialog.dismiss();
                int id = view.getId();
                if (id == R.id.dialog_cancel) {
                    return;
                }
                // Clearing restores the placeholder, an empty tag and position -1 for that row.
                if (clickClearBtnPos == 0) {
                    clearTextView(coordinateFieldXTV);
                    selectFieldXPos = -1;
                } else if (clickClearBtnPos == 1) {
                    clearTextView(coordinateFieldYTV);
                    selectFieldYPos = -1;
                } else if (clickClearBtnPos == 2) {
                    clearTextView(coordinateFieldHaiBaTV);
                    selectFieldHaiBaPos = -1;
                }
                // The list highlight is removed only when the cleared row is the active one; the
                // clear buttons make their row active first, so this is the usual case.
                if (clickClearBtnPos == selectLayoutPos) {
                    updateAdapter(-1);
                }
            }
        });
    }

    /**
     * Leaves the row in the same state setFieldValue gives for an empty stored name.
     */
    private void clearTextView(TextView textView) {
        if (textView == null) {
            return;
        }
        textView.setText(initFieldValue);
        textView.setTag("");
    }

}

/*
 * Screen for setting up automatic area or length filling for one feature layer. The layer name and
 * the mode come in through the Intent. initData reads the layer's stored struct settings and
 * builds the field list and the list of calculation cases. initView and initLister bind the
 * widgets. Picking a field, a unit, a case and a projection only changes this activity's fields.
 * On confirm, saveData validates them and sends a local broadcast with four strings before
 * finishing.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.CountAreaOrLengthCaseAdapter;
import cn.dradavo.mapzone.adapter.LVForbidStrideBoundaryAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.TableNameBean;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.wiget.CoordinateSystemChooseDialog;

import com.draderio.mapzone.data.bean.AutofillAreaOrLengthBean;
import com.draderio.mapzone.data.bean.CustomCoordinateObject;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.listen.MzROnCheckedChangeListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

public class AreaOrLengthFieldSettingActivity extends MzTitleBarActivity {
    /**
     * Field list of the layer's table. Each row's index matches both data and selectPositon.
     */
    private ListView lvField;
    /**
     * Shows the chosen field and unit as one line. Its text is compared with oldEtShow to detect
     * unsaved changes.
     */
    private EditText etShow;
    private RadioGroup rg;
    /**
     * The layer table's struct settings, or null when the table has none. checkField reads it and
     * resetBeTakenSet changes it.
     */
    private Struct structInfo;

    public static final int AREA_SETTING = 0;
    public static final int LENGTH_SETTING = 1;
    public static String SETTING_CODE_KEY = "settingcodekey";
    public static String SETTING_LAYER_KEY = "settinglayerkey";
    /**
     * AREA_SETTING or LENGTH_SETTING. Nearly every method branches on it, so one instance only
     * edits one of the two configurations.
     */
    private int settingCode;
    /**
     * Index in data of the highlighted field row, -1 when none. getBeanFromStructField sets it
     * while data is built, so the stored field is highlighted on open.
     */
    private int selectPositon = -1;
    private LVForbidStrideBoundaryAdapter adapter;
    /**
     * The order must match the radio buttons: the checked button's position 0..2 is used as an
     * index here by updateUint.
     */
    private String[] areaUintStr = {"平方米", "亩", "公顷"};
    /**
     * Only two entries, so the third radio button is hidden in length mode.
     */
    private String[] lengthUintStr = {"米", "公里"};
    private ArrayList<TableNameBean> data;
    private String currenteAreaUint = "", currentLenUint = "";
    private String currenteAreaField = "", currentLenField = "";
    /**
     * Snapshot of etShow taken once in initView. keycodeBack and beforeActivityFinish compare
     * against it to decide whether to ask before leaving.
     */
    private String oldEtShow;
    private String featureLayerName;//需要使用的图层名称

    /**
     * Set from the chooser dialog or rebuilt from a stored SRID in initData. Only read when case
     * "1" is active in area mode.
     */
    private CoordinateSystem slectAreaCoordinateSystem;// 用户选择的面积投影坐标系
    private CoordinateSystem slectLengthCoordinateSystem;// 用户选择的长度投影坐标系

    /**
     * Stored case number as a string, "1".."5" or empty. The same goes for lengthCountCase.
     */
    String aReaCountCase = "";//面积计算方案
    String aReaProjectionCoordinate = "";//面积投影坐标系

    String lengthCountCase = "";//长度计算方案
    String lengthProjectionCoordinate = "";//长度投影坐标系


    String selectCase11 = "";
    /**
     * True only while case "1" is the active case, the only case where the projection view accepts
     * clicks. getSridOrZoneTape sets it.
     */
    private boolean iscaseone = false;
    TextView count_case;
    TextView projection_coordinate_system;
    LinearLayout projection_coordinate_system_ll;
    CoordinateSystem layerCoordinateSystem;
    /**
     * Labels of the selectable calculation cases. A label's position plus one is the case number
     * stored and broadcast, so the order of entries matters.
     */
    ArrayList<String> mData;

    @Override
    protected boolean keycodeBack() {
        // Unsaved changes are detected only through the etShow text, so a changed case or
        // projection alone does not trigger the discard prompt.
        if (!oldEtShow.equals(etShow.getText().toString())) {
            showDialog();
        }
        return false;
    }

    @Override
    public boolean beforeActivityFinish() {
        // Unlike keycodeBack, this path finishes the activity itself when nothing changed.
        if (!oldEtShow.equals(etShow.getText().toString())) {
            showDialog();
        } else {
            AreaOrLengthFieldSettingActivity.this.finish();
        }
        return false;
    }

    private void showDialog() {

        AlertDialogs.showCustomViewDialog(this,
                Constances.app_name,
                "是否放弃修改",
                false,
                new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener_try(View view, Dialog dialog) {
                        // The dialog is dismissed on every click. Only the cancel button keeps the
                        // activity open; any other button discards the edits by finishing.
                        dialog.dismiss();
                        if (view.getId() == R.id.dialog_cancel) {
                            return;
                        }
                        AreaOrLengthFieldSettingActivity.this.finish();
                    }
                });

    }

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_arealength_setting);
        setActionInfo("高级设置面积或长度界面初始化");
        // A missing extra falls back to length mode.
        settingCode = getIntent().getIntExtra(SETTING_CODE_KEY, LENGTH_SETTING);
        featureLayerName = getIntent().getStringExtra(SETTING_LAYER_KEY);
        if (settingCode == LENGTH_SETTING) {
            setTitle("自动填写长度 (" + featureLayerName + ")");
        } else {
            setTitle("自动填写面积 (" + featureLayerName + ")");
        }

        // initData must run first: initView reads the current field and unit, data, mData and
        // iscaseone, all of which it fills. initLister needs lvField, which initView assigns.
        initData();
        initView();
        initLister();
    }


    private void initView() {
        MZLog.MZStabilityLog("");
        lvField = findViewById(R.id.arealen_lv);
        etShow = findViewById(R.id.arealen_valuetext);
        // Example: area mode with field "MJ" and unit "亩" gives "字段:MJ；单位:亩". This initial text
        // has no space before the semicolon, while updateUint and updateField add one, so any
        // later pick changes the text and counts as an edit.
        etShow.setText("字段:" + (settingCode == 0 ? currenteAreaField : currentLenField) + "；单位:" + (settingCode == 0 ? currenteAreaUint : currentLenUint));
        // Taken after the restored values are shown, so reopening without edits leaves nothing to
        // confirm on exit.
        oldEtShow = etShow.getText().toString();
        MZLog.MZStabilityLog("初始化LVForbidStrideBoundaryAdapter");
        adapter = new LVForbidStrideBoundaryAdapter(this, data, selectPositon);
        lvField.setAdapter(adapter);
        rg = findViewById(R.id.arealen_unit);
        // Restoring the checked unit here happens before the listener below is attached, so it
        // does not call updateUint or rewrite etShow.
        if (settingCode == LENGTH_SETTING) {
            initLengthUnitView();
        } else {
            initAreaUnitView();
        }
        rg.setOnCheckedChangeListener(new MzROnCheckedChangeListener() {
            @Override
            public void onCheckedChanged_try(RadioGroup group, int checkedId) throws Exception {
                // Maps the button to index 0, 1 or 2 for updateUint. The log texts name area units
                // even in length mode. A cleared group reports an id that matches no branch, so
                // clear() does not touch the unit text here.
                if (checkedId == R.id.arealen_unit1) {
                    setActionInfo("设置面积或长度单位为平方米");
                    updateUint(0);
                } else if (checkedId == R.id.arealen_unit2) {
                    setActionInfo("设置面积或长度单位为亩");
                    updateUint(1);
                } else if (checkedId == R.id.arealen_unit3) {
                    setActionInfo("设置面积或长度单位为公顷");
                    updateUint(2);
                }
            }
        });
        count_case = findViewById(R.id.count_case);
        count_case.setOnClickListener(mzClickListener);
        projection_coordinate_system_ll = findViewById(R.id.projection_coordinate_system_ll);
        projection_coordinate_system = findViewById(R.id.projection_coordinate_system);
        projection_coordinate_system.setOnClickListener(mzClickListener);
        // iscaseone was set while initData restored the stored case. With no stored case "1", the
        // projection view stays inert until case "1" is picked.
        if (!iscaseone) {
            projection_coordinate_system.setFocusable(false);
            projection_coordinate_system.setClickable(false);
        }

        if (settingCode == LENGTH_SETTING) {//根据类型显示对应值
            // getCountCase turns the stored number into its label, or "" when the number is empty
            // or outside "1".."5".
            count_case.setText(getCountCase(lengthCountCase));

        } else {

            count_case.setText(getCountCase(aReaCountCase));
        }

        // 设置按钮
        addMenuButton("确定", new MzOnClickListener() {
            @Override
            public void onClick_try(View v) {

                // Checks whether the chosen field is already claimed by another autofill setting.
                // If it is, the user must confirm before that claim is dropped and this one saved.
                ErrorInfo cw = checkField(settingCode == 0 ? currenteAreaField : currentLenField);
                if (cw.errorCode == ErrorInfo.NONE) {
                    setActionInfo("获取面积或长度保存数据");
                    saveData();
                    return;
                }


                AlertDialogs.getInstance();
                AlertDialogs.showDialog(AreaOrLengthFieldSettingActivity.this,
                        Constances.app_name,
                        cw.errorMessage,
                        "取消",
                        "确定",
                        new AlertDialogs.DialogOnClickListener() {
                            @Override
                            public void onClickListener_try(View view, Dialog dialog) {
                                if (view.getId() == R.id.dialog_sure) {
                                    // Clears the other setting's claim on the field in structInfo
                                    // before saving, so the two settings do not end up pointing at
                                    // the same field.
                                    resetBeTakenSet(cw);
                                    saveData();
                                }
                                dialog.dismiss();
                            }
                        });


            }
        });
    }

    private void resetBeTakenSet(ErrorInfo ei) {
        // Each error code names exactly one owner, so only that one reference is blanked. NONE and
        // unknown codes change nothing.
        MZLog.MZStabilityLog("");
        if (null == structInfo) {
            return;
        }
        switch (ei.errorCode) {
            case ErrorInfo.SRC_AUTOFILL_AREA:
                structInfo.getAutofillAreaValue().setSelectedField("");
                break;
            case ErrorInfo.SRC_AUTOFILL_LENGTH:
                structInfo.getAutofillLengthValue().setSelectedField("");
                break;
            case ErrorInfo.SRC_AUTOFILL_AREA_COORDINATE_X:
                structInfo.getCustomCoordinateObject().setFieldX("");
                break;
            case ErrorInfo.SRC_AUTOFILL_AREA_COORDINATE_Y:
                structInfo.getCustomCoordinateObject().setFieldY("");
                break;
            case ErrorInfo.SRC_AUTOFILL_AREA_ELEVATION:
                structInfo.getCustomCoordinateObject().setFieldElevation("");
                break;
        }


    }

    /**
     * Result of checkField. errorCode names which other setting already uses the field (NONE when
     * free), and errorMessage holds the prompt shown to the user.
     */
    class ErrorInfo {
        static final int NONE = 0;
        static final int SRC_AUTOFILL_AREA = 1;
        static final int SRC_AUTOFILL_LENGTH = 2;
        static final int SRC_AUTOFILL_AREA_COORDINATE_X = 3;
        static final int SRC_AUTOFILL_AREA_COORDINATE_Y = 4;
        static final int SRC_AUTOFILL_AREA_ELEVATION = 5;

        int errorCode = NONE;
        String errorMessage;

        ErrorInfo() {

        }

        ErrorInfo(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }
    }


    private ErrorInfo checkField(String field) {
        // A null structInfo leaves data empty, so no field can be picked and an empty field
        // returns here before structInfo is dereferenced.
        MZLog.MZStabilityLog("");
        if (TextUtils.isEmpty(field)) {
            return new ErrorInfo();
        }

        StringBuilder sb = new StringBuilder();
        // The mode's own setting is skipped: in area mode the area owner is not checked, and in
        // length mode the length owner is not. Checks run in the order area, length, coordinate X,
        // Y, elevation, and the first match wins. Example: in length mode, field "mj" against
        // area's "MJ" matches case-insensitively and returns SRC_AUTOFILL_AREA.
        if (settingCode != AREA_SETTING) {
            AutofillAreaOrLengthBean autofillAreaOrLengthBean = structInfo.getAutofillAreaValue();
            if (null != autofillAreaOrLengthBean) {
                String befFiled = autofillAreaOrLengthBean.getSelectedField();
                if (!TextUtils.isEmpty(befFiled)) {
                    if (field.equalsIgnoreCase(befFiled)) {
                        sb.append(field)
                                .append("已被自动填写面积使用，是否继续使用这个字段。");
                        return new ErrorInfo(ErrorInfo.SRC_AUTOFILL_AREA, sb.toString());
                    }
                }
            }
        }
        if (settingCode != LENGTH_SETTING) {
            AutofillAreaOrLengthBean autofillLengthOrLengthBean = structInfo.getAutofillLengthValue();
            if (null != autofillLengthOrLengthBean) {
                String beflen = autofillLengthOrLengthBean.getSelectedField();
                if (!TextUtils.isEmpty(beflen)) {
                    if (field.equalsIgnoreCase(beflen)) {
                        sb.append(field)
                                .append("已被自动填写长度使用，是否继续使用这个字段。");
                        return new ErrorInfo(ErrorInfo.SRC_AUTOFILL_LENGTH, sb.toString());
                    }
                }
            }
        }
        CustomCoordinateObject cco = structInfo.getCustomCoordinateObject();
        if (null != cco) {
            String x = cco.getFieldX();
            if (!TextUtils.isEmpty(x)) {
                if (field.equalsIgnoreCase(x)) {
                    sb.append(field)
                            .append("已被自动获取坐标-坐标X使用，是否继续使用这个字段。");
                    return new ErrorInfo(ErrorInfo.SRC_AUTOFILL_AREA_COORDINATE_X, sb.toString());
                }
            }

            String y = cco.getFieldY();
            if (!TextUtils.isEmpty(y)) {
                if (field.equalsIgnoreCase(y)) {
                    sb.append(field)
                            .append("已被自动获取坐标-坐标Y使用，是否继续使用这个字段。");
                    return new ErrorInfo(ErrorInfo.SRC_AUTOFILL_AREA_COORDINATE_Y, sb.toString());
                }
            }

            String elevation = cco.getFieldElevation();
            if (!TextUtils.isEmpty(elevation)) {
                if (field.equalsIgnoreCase(elevation)) {
                    sb.append(field)
                            .append("已被自动获取坐标-高程使用，是否继续使用这个字段。");
                    return new ErrorInfo(ErrorInfo.SRC_AUTOFILL_AREA_ELEVATION, sb.toString());
                }
            }
        }
        return new ErrorInfo();
    }

    private String getCoordiateSystemNameFromSRID(String id) {
        // An empty id gives "". A non-empty id is parsed as an int, so it must hold digits only or
        // parseInt throws.
        MZLog.MZStabilityLog("");
        String result = "";
        if (!TextUtils.isEmpty(id)) {
            int sridId = Integer.parseInt(id);
            result = CoordinateSystem.getCoordinateSystemName(sridId);
        }
        return result;
    }

    private String getCountCase(String id) {
        // Maps case "1".."5" to mData index 0..4. The mapping assumes mData holds at least that
        // many entries for the case given; any other string gives "".
        MZLog.MZStabilityLog("");
        String name = "";
        switch (id) {
            case "1":
                name = mData.get(0);
                break;
            case "2":
                name = mData.get(1);
                break;
            case "3":
                name = mData.get(2);
                break;
            case "4":
                name = mData.get(3);
                break;
            case "5":
                name = mData.get(4);
                break;
        }
        return name;
    }

    /**
     * 清除此次填的数据
     */
    public void clear(View v) {
        // Resets the whole edit for the current mode: the list highlight, the radio check, the
        // field and unit, and the case and projection labels. The chosen projection coordinate
        // system objects are kept.
        MZLog.MZStabilityLog("");
        selectPositon = -1;
        adapter.setSelectPosition(selectPositon);// 设置点击的item背景色
        adapter.notifyDataSetChanged();
        rg.clearCheck();
        // 清除此次操作
        clearField();
        clearCountCase();
    }

    /**
     * 清除配置计算方案
     */
    private void clearCountCase() {
        // The "点击选择" placeholder written here is the same text saveData and
        // saveAutofillAreaOrLength treat as "nothing chosen".
        MZLog.MZStabilityLog("");
        switch (settingCode) {
            case AREA_SETTING:
                this.aReaCountCase = "";
                this.aReaProjectionCoordinate = "";
                count_case.setText("点击选择");
                projection_coordinate_system.setText("点击选择");
                break;
            case LENGTH_SETTING:
                this.lengthCountCase = "";
                this.lengthProjectionCoordinate = "";
                count_case.setText("点击选择");
                projection_coordinate_system.setText("点击选择");
                break;

        }
    }

    /**
     * 设置选中的单位
     */
    private void updateUint(int index) {
        // index comes from the radio listener. In length mode only 0 and 1 are valid, because
        // lengthUintStr has two entries.
        MZLog.MZStabilityLog("");
        switch (settingCode) {
            case AREA_SETTING:
                currenteAreaUint = areaUintStr[index];
                etShow.setText("字段:" + currenteAreaField + " ；单位:" + currenteAreaUint);
                break;
            case LENGTH_SETTING:
                currentLenUint = lengthUintStr[index];
                etShow.setText("字段:" + currentLenField + " ；单位:" + currentLenUint);
                break;
        }
    }

    /**
     * 设置选中的字段
     */
    private void updateField(String str) {
        // Called with the table field name of the clicked row. Only the current mode's field
        // changes; the other mode's value is left as loaded.
        switch (settingCode) {
            case AREA_SETTING:
                currenteAreaField = str;
                etShow.setText("字段:" + currenteAreaField + " ；单位:" + currenteAreaUint);
                break;
            case LENGTH_SETTING:
                currentLenField = str;
                etShow.setText("字段:" + currentLenField + " ；单位:" + currentLenUint);
                break;
        }
    }

    /**
     * 清除之前的选择
     */
    private void clearField() {
        // etShow becomes empty, which differs from oldEtShow, so clearing counts as a change for
        // the exit prompt.
        switch (settingCode) {
            case AREA_SETTING:
                currenteAreaUint = "";
                currenteAreaField = "";
                etShow.setText("");
                break;
            case LENGTH_SETTING:
                currentLenUint = "";
                currentLenField = "";
                etShow.setText("");
                break;
        }
    }

    private void initAreaUnitView() {
        // Assumes the first children of rg are RadioButtons, at least three of them. A button is
        // checked only when its text equals the restored unit exactly, so an empty unit leaves
        // none checked.
        MZLog.MZStabilityLog("");
        for (int i = 0; i < areaUintStr.length; i++) {
            RadioButton radioButton = (RadioButton) rg.getChildAt(i);
            radioButton.setText(areaUintStr[i]);
            radioButton.setChecked(currenteAreaUint.equals(areaUintStr[i]));
        }
    }

    private void initLengthUnitView() {
        MZLog.MZStabilityLog("");
        for (int i = 0; i < lengthUintStr.length; i++) {
            RadioButton radioButton = (RadioButton) rg.getChildAt(i);
            radioButton.setText(lengthUintStr[i]);
            radioButton.setChecked(currentLenUint.equals(lengthUintStr[i]));
        }
        // 长度只有两种单位，隐藏第三个选项
        rg.getChildAt(2).setVisibility(View.INVISIBLE);
    }

    private void initLister() {
        MZLog.MZStabilityLog("");
        // Clicking the row that is already selected does nothing, so etShow and the adapter are
        // not refreshed needlessly.
        lvField.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                setActionInfo("获取面积或长度设置字段");
                if (selectPositon != position) {
                    selectPositon = position;
                    updateField(adapter.getItem(position).getTableName());
                    adapter.setSelectPosition(selectPositon);// 设置点击的item背景色
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    //保存面积或者长度数据
    private void saveData() {
        // When any of case, projection, field or unit is set, all four become required and are
        // checked in that order, field first, stopping at the first one missing. When none is set,
        // the broadcast still goes out, carrying an empty field and unit, case "0" and an empty
        // projection.
        String filed = "";
        String uint = "";
        if (settingCode == AREA_SETTING) {
            filed = currenteAreaField;
            uint = currenteAreaUint;
        } else {
            filed = currentLenField;
            uint = currentLenUint;
        }

        // The label texts are read rather than the stored case fields, because showCountCaseDialog
        // and the chooser dialog only update the labels and the coordinate system objects.
        String keyCaseStr = count_case.getText().toString().trim();
        String keyCoordinateSystemStr = projection_coordinate_system.getText().toString().trim();
        if ((!TextUtils.isEmpty(keyCaseStr) && !keyCaseStr.equalsIgnoreCase("点击选择")) || (!TextUtils.isEmpty(keyCoordinateSystemStr) && !keyCoordinateSystemStr.equalsIgnoreCase("点击选择")) || !TextUtils.isEmpty(filed) || !TextUtils.isEmpty(uint)) {
            if (TextUtils.isEmpty(filed)) {
                String str = "长度";
                if (settingCode == 0) {
                    str = "面积";
                }

                AlertDialogs.getInstance();
                AlertDialogs.showCustomViewDialog(context,
                        "请选择" + str + "字段！");
                return;
            }

            // The radio state is checked, not the unit string, so a restored unit with no matching
            // button still counts as missing.
            if (rg.getCheckedRadioButtonId() == -1) {
                AlertDialogs.getInstance();
                AlertDialogs.showCustomViewDialog(context, "请选择单位！");
                return;
            }

            if (TextUtils.isEmpty(keyCaseStr) || keyCaseStr.equals("点击选择")) {
                AlertDialogs.getInstance();
                AlertDialogs.showCustomViewDialog(context, "请选择计算方案！");
                return;
            }

            if (TextUtils.isEmpty(keyCoordinateSystemStr) || keyCoordinateSystemStr.equals("点击选择")) {
                AlertDialogs.getInstance();
                AlertDialogs.showCustomViewDialog(context, "请选择投影坐标系！");
                return;
            }

            sendUpdateBroadcast();
            finish();
            return;
        }
        sendUpdateBroadcast();
        finish();
    }


    private void sendUpdateBroadcast() {
        // The action and the extra key are the same string, "面积" or "长度", so receivers can tell
        // area and length results apart by either one.
        setActionInfo("保存设置的面积Or长度信息");
        String str = "长度";
        if (settingCode == 0) {
            str = "面积";
        }
        ArrayList<String> fieldList = saveAutofillAreaOrLength(str);
        Intent intent = new Intent(str);
        intent.putStringArrayListExtra(str, fieldList);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.sendBroadcast(intent);

    }

    private ArrayList<String> saveAutofillAreaOrLength(String type) {

        // The placeholder is mapped to "", which is not in mData. indexOf then gives -1, so the
        // case becomes "0" and no case branch in getSridOrZoneTape matches, giving an empty
        // projection.
        String keyCaseStr = count_case.getText().toString().trim();
        if (TextUtils.isEmpty(keyCaseStr) || keyCaseStr.equals("点击选择")) {
            keyCaseStr = "";
        }

        ArrayList<String> fieldValueList = new ArrayList<>();
        // Example: "方案3：使用6度分带方式且跨带时分带计算" at index 2 becomes case "3", whose projection value is
        // "6".
        int posNo = mData.indexOf(keyCaseStr);
        posNo++;
        String select_CASE = "" + posNo;

        //校验完成后获取对应的投影坐标系id
        String getSridOrPrzoneid = getSridOrZoneTape(select_CASE);
        // The list always holds four entries in this order: field, unit, case number, projection
        // value. Receivers depend on the positions.
        if (type.equals("面积")) {
            //拼接对应的数据
            fieldValueList.add(currenteAreaField);
            fieldValueList.add(currenteAreaUint);
            fieldValueList.add(select_CASE);
            fieldValueList.add(getSridOrPrzoneid);

        } else {

            //拼接对应的数据
            fieldValueList.add(currentLenField);
            fieldValueList.add(currentLenUint);
            fieldValueList.add(select_CASE);
            fieldValueList.add(getSridOrPrzoneid);

        }

        return fieldValueList;
    }

    /**
     * 获取对应方案的坐标系id
     */

    private String getSridOrZoneTape(String select_CASE) {
        // Returns the projection value for a case and also updates the projection label, its
        // clickability and iscaseone as a side effect. Case "1" gives the chosen SRID, or "" when
        // none is chosen. "2" gives "3", "3" gives "6", "4" gives "4", "5" gives the layer's zone
        // type, and any other case gives "".
        MZLog.MZStabilityLog("");
        String getresult = "";
        //计算方案
        if (layerCoordinateSystem.getSrid() == 1000000) {
            select_CASE = "4";
        }
        // Looked up again because initData calls this before initView has assigned the field.
        // setContentView has already run by then, so the lookup succeeds.
        projection_coordinate_system = AreaOrLengthFieldSettingActivity.this.findViewById(R.id.projection_coordinate_system);
        String start = getCoordiateSystemNameFromSRID(layerCoordinateSystem.getGeographicCoordinateSystem().getSrid() + "");
        // The layer's geographic system name, with "经纬度" removed, prefixes the zone labels of
        // cases 2, 3 and 5.
        start = start.replace("经纬度", "");
        switch (select_CASE) {
            case "1":
                iscaseone = true;
                if (settingCode == LENGTH_SETTING) {
                    projection_coordinate_system.setFocusable(true);
                    projection_coordinate_system.setClickable(true);
                    if (slectLengthCoordinateSystem != null) {
                        projection_coordinate_system.setText(getCoordiateSystemNameFromSRID(slectLengthCoordinateSystem.getSrid() + ""));
                        getresult = slectLengthCoordinateSystem.getSrid() + "";
                    } else {
                        projection_coordinate_system.setText("点击选择");
                    }
                } else {
                    projection_coordinate_system.setFocusable(true);
                    projection_coordinate_system.setClickable(true);
                    if (slectAreaCoordinateSystem != null) {
                        projection_coordinate_system.setText(getCoordiateSystemNameFromSRID(slectAreaCoordinateSystem.getSrid() + ""));
                        getresult = slectAreaCoordinateSystem.getSrid() + "";
                    } else {

                        projection_coordinate_system.setText("点击选择");
                    }

                }
                break;
            case "2":
                iscaseone = false;
                projection_coordinate_system.setFocusable(false);
                projection_coordinate_system.setClickable(false);
                projection_coordinate_system.setText(start + "3度分带(加分带)");
                getresult = "3";
                break;
            case "3":
                iscaseone = false;
                projection_coordinate_system.setFocusable(false);
                projection_coordinate_system.setClickable(false);
                projection_coordinate_system.setText(start + "6度分带(加分带)");
                getresult = "6";
                break;
            case "4":
                iscaseone = false;
                projection_coordinate_system.setFocusable(false);
                projection_coordinate_system.setClickable(false);
                projection_coordinate_system.setText(getCoordiateSystemNameFromSRID(layerCoordinateSystem.getSrid() + ""));
                getresult = "4";
                break;
            case "5":
                iscaseone = false;
                projection_coordinate_system.setFocusable(false);
                projection_coordinate_system.setClickable(false);
                // The zone type comes from the layer's SRID, and the same string becomes both the
                // return value and part of the label.
                getresult = CoordinateSystem.getCoordinateSystemZoneType(layerCoordinateSystem.getSrid()).toString();
                projection_coordinate_system.setText(start + getresult + "度分带(加分带)");
                break;
        }
        return getresult;
    }


    //初始化数据
    private void initData() {
        // Throws if no feature layer has this name, because featureLayer is used without a null
        // check.
        String showName = featureLayerName;
        FeatureLayer featureLayer = MapzoneApplication.getInstance().getMainMapControl().getGeoMap().getFeatureLayer(showName);
        layerCoordinateSystem = featureLayer.getCoordinateSystem();
        Table table = featureLayer.getTable();
        data = new ArrayList<>();
        int i = 0;
        structInfo = table.getStructInfo();
        if (null == structInfo) {
            currenteAreaField = "";
            currentLenField = "";
            currenteAreaUint = "";
            currentLenUint = "";
            aReaCountCase = "";
            aReaProjectionCoordinate = "";
            lengthCountCase = "";
            lengthProjectionCoordinate = "";
        } else {
            if (settingCode == LENGTH_SETTING) {//根据类型显示对应值
                AutofillAreaOrLengthBean autofillAreaOrLengthBean = structInfo.getAutofillLengthValue();
                lengthCountCase = autofillAreaOrLengthBean.getCountCase();
                lengthProjectionCoordinate = autofillAreaOrLengthBean.getProjectionCoordinate();
                // The stored projection value is either a case marker ("3", "6", "4") or an SRID
                // from case "1". Only the latter is turned back into a CoordinateSystem, so
                // getSridOrZoneTape can show it and return it again.
                if (!TextUtils.isEmpty(lengthProjectionCoordinate) && !lengthProjectionCoordinate.equals("3") && !lengthProjectionCoordinate.equals("6") && !lengthProjectionCoordinate.equals("4")) {
                    int zoneid = Integer.parseInt(lengthProjectionCoordinate);
                    slectLengthCoordinateSystem = CoordinateSystem.create(zoneid);
                }
                // The stored value is replaced by one recomputed from the stored case. This also
                // sets iscaseone and the projection label before initView runs.
                lengthProjectionCoordinate = getSridOrZoneTape(lengthCountCase);
                currentLenField = autofillAreaOrLengthBean.getSelectedField();
                currentLenUint = autofillAreaOrLengthBean.getSelectedUnit();
                currenteAreaField = structInfo.getAutofillLengthValue().getSelectedField();
            } else {
                AutofillAreaOrLengthBean autofillAreaOrLengthBean = structInfo.getAutofillAreaValue();
                aReaCountCase = autofillAreaOrLengthBean.getCountCase();
                aReaProjectionCoordinate = autofillAreaOrLengthBean.getProjectionCoordinate();
                if (!TextUtils.isEmpty(aReaProjectionCoordinate) && !aReaProjectionCoordinate.equals("3") && !aReaProjectionCoordinate.equals("6") && !aReaProjectionCoordinate.equals("4")) {
                    int zoneid = Integer.parseInt(aReaProjectionCoordinate);
                    slectAreaCoordinateSystem = CoordinateSystem.create(zoneid);
                }
                aReaProjectionCoordinate = getSridOrZoneTape(aReaCountCase);
                currenteAreaField = autofillAreaOrLengthBean.getSelectedField();
                currenteAreaUint = autofillAreaOrLengthBean.getSelectedUnit();
                currentLenField = structInfo.getAutofillLengthValue().getSelectedField();
            }
            // i counts only the fields that were kept, so selectPositon lines up with data.
            // Example: fields PK_UID, NAME, MZAREA, TYPE give data [NAME, TYPE], and a stored
            // field TYPE selects index 1.
            for (StructField field : table.getStructFields()) {
                if (getBeanFromStructField(field, i)) {
                    i++;
                }
            }
        }
        mData = new ArrayList<>();
        // The number of cases depends on the layer: one entry for this SRID, four for a projected
        // system found in mokatuo(), five for other projected systems, and three for a system that
        // is not projected. getCountCase and the dialog rely on these lengths.
        if (layerCoordinateSystem.getSrid() == 1000000) {
            mData.add("使用图层坐标系计算");
        } else {
            if (layerCoordinateSystem.isProjectCoordinateSystem()) {
                if (mokatuo().contains(layerCoordinateSystem.getSrid() + "")) {


                    mData.add("方案1：指定投影坐标系计算");
                    mData.add("方案2：使用3度分带方式且跨带时分带计算");
                    mData.add("方案3：使用6度分带方式且跨带时分带计算");
                    mData.add("方案4：使用图层坐标系计算");
                } else {
                    mData.add("方案1：指定投影坐标系计算");
                    mData.add("方案2：使用3度分带方式且跨带时分带计算");
                    mData.add("方案3：使用6度分带方式且跨带时分带计算");
                    mData.add("方案4：使用图层坐标系计算");
                    mData.add("方案5：使用图层分带方式且跨带时分带计算");
                }
            } else {
                mData.add("方案1：指定投影坐标系计算");
                mData.add("方案2：使用3度分带方式且跨带时分带计算");
                mData.add("方案3：使用6度分带方式且跨带时分带计算");
            }
        }
    }


    //判断是否为墨卡托投影
    private ArrayList<String> mokatuo() {
        // The layer SRID is compared as text against these codes. A projected layer in this list
        // loses case 5.
        ArrayList<String> list = new ArrayList<>();
        list.add("900913");
        list.add("3395");
        list.add("3857");
        list.add("102100");
        list.add("102113");
        list.add("54004");
        return list;
    }

    private boolean getBeanFromStructField(StructField field, int i) {
        // System fields are left out of the list and return false, so the caller does not advance
        // its index. The name comparison for the stored field is case-sensitive, unlike
        // checkField.
        MZLog.MZStabilityLog("");
        if (field.sFieldName.equalsIgnoreCase("MZAREA") || field.sFieldName.equalsIgnoreCase("MZLENGTH") || field.sFieldName.equalsIgnoreCase("PK_UID") || field.sFieldName.equalsIgnoreCase("MZGUID") || field.sFieldName.equalsIgnoreCase("EXTBLOB")) {
            return false;
        }
        switch (settingCode) {
            case AREA_SETTING:
                if (field.sFieldName.equals(currenteAreaField)) {
                    selectPositon = i;
                }
                break;
            case LENGTH_SETTING:
                if (field.sFieldName.equals(currentLenField)) {
                    selectPositon = i;
                }
                break;
        }
        TableNameBean bean = new TableNameBean();
        bean.setTableName(field.sFieldName);
        bean.setTableAliasName(field.sFieldAliasName);
        data.add(bean);
        return true;
    }


    //设置投影坐标系对话框

    public void showCoordinateSystemDiolog() {
        // The choice is kept per mode and only in memory. It reaches the broadcast through
        // getSridOrZoneTape when case "1" is saved.
        CoordinateSystemChooseDialog dialog = new CoordinateSystemChooseDialog(this);
        dialog.show();
        dialog.setOnButtonClickListener(new CoordinateSystemChooseDialog.OnButtonClickListener() {
            @Override
            public void onConfirm(CoordinateSystem coordiate) {
                if (coordiate != null) {
                    String coordiatename = coordiate.getName();
                    projection_coordinate_system.setText(coordiatename);
                    if (settingCode == LENGTH_SETTING) {
                        slectLengthCoordinateSystem = coordiate;
                    } else {
                        slectAreaCoordinateSystem = coordiate;
                    }
                } else {
                    AlertDialogs.getInstance();
                    AlertDialogs.showCustomViewDialog(AreaOrLengthFieldSettingActivity.this, context.getResources().getString(R.string.app_name), "没有选择坐标系");

                }
            }
        });
    }


    private void showCountCaseDialog() {
        // One dialog serves both modes. The adapter preselects the stored case number minus one,
        // and -1 when none is stored.
        View v = LayoutInflater.from(this).inflate(R.layout.area_length_choese_count_case_layout, null);
        ListView lv = v.findViewById(R.id.count_case_list);
        CountAreaOrLengthCaseAdapter cala = new CountAreaOrLengthCaseAdapter(this, mData);
        if (settingCode == LENGTH_SETTING) {
            cala.selectedPosition = TextUtils.isEmpty(lengthCountCase) ? -1 : Integer.valueOf(lengthCountCase) - 1;
        } else {
            cala.selectedPosition = TextUtils.isEmpty(aReaCountCase) ? -1 : Integer.valueOf(aReaCountCase) - 1;
        }
        lv.setAdapter(cala);
        lv.setOnItemClickListener(cala.getOnItemClickListener());
        AlertDialogs.getInstance();
        AlertDialogs.showCustomViewDialog(this, v, Constances.app_name, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View view, Dialog dialog) {
                setActionInfo("获取计算方案");
                selectCase11 = cala.getSelectItem();
                count_case.setText(selectCase11);
                // The chosen label's position plus one is the case number. Recomputing the
                // projection right away updates the label and locks or unlocks the projection view
                // for the new case.
                int position = mData.indexOf(selectCase11);
                dialog.dismiss();

                if (settingCode == LENGTH_SETTING) {

                    lengthProjectionCoordinate = getSridOrZoneTape((position + 1) + "");
                } else {
                    aReaProjectionCoordinate = getSridOrZoneTape((position + 1) + "");
                }

            }
        });
    }


    /**
     * Stores the case number string for the current mode. showCountCaseDialog reads this value to
     * preselect a row.
     */
    public void setCountCasePos(String fnum) {
        if (settingCode == LENGTH_SETTING) {
            this.lengthCountCase = fnum;
        } else {
            this.aReaCountCase = fnum;
        }
    }

    MzOnClickListener mzClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            // One listener is shared by the case label and the projection label. The projection
            // label only receives clicks while case "1" made it clickable.
            switch (v.getId()) {
                case R.id.count_case:
                    setActionInfo("设置计算方案");
                    showCountCaseDialog();
                    break;


                case R.id.projection_coordinate_system:
                    setActionInfo("设置投影坐标系");
                    showCoordinateSystemDiolog();
                    break;
            }
        }
    };
}

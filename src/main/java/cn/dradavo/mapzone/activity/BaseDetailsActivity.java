/*
 * Base screen for viewing and editing one record of a map data table, identified by the table name
 * and primary-key value passed in the launching Intent. Creation reads those extras before the
 * base activity setup runs and resolves the primary-key field; getData then reads optional
 * zoom-out and check-rule extras, and subclasses supply the form through getFormView. A popup
 * menu, built from configuration flags, dispatches by its label text to photo, data-check,
 * area/length, coordinate, auto-fill and tree-height actions. The static helpers work on row 0 of
 * the table inside the form, show computed values in a dialog, save the row, and then refresh the
 * affected form cells through saveAdvanceSettingDataAfterEvent. The record itself is queried
 * lazily by primary key and cached, together with the MZGUID that attachments are keyed by.
 */
package cn.dradavo.mapzone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.DetailUpdateAutoFillFieldsAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.DetailsMenusBean;
import cn.dradavo.mapzone.bussiness.ILocalData;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.config.DetailsMenuOptions;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.listen.GPSPanelListen;
import cn.dradavo.mapzone.util.ToolBoxHelper;
import cn.dradavo.mapzone.util.Utils;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.draderio.mapzone.checkrule.DataCheckHelper;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.data.bean.AutoFillFieldValueBean;
import com.draderio.mapzone.data.bean.AutofillAreaOrLengthBean;
import com.draderio.mapzone.data.bean.CustomCoordinateObject;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.mzform.view.UniFormView;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.treeheight.activity.SGMeasureActivity;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.AutoFillAttributeBiz;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.AutoFillAttributeCalcBiz;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchPretreatment;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public abstract class BaseDetailsActivity extends MzTitleBarActivity implements ILocalData {
    /**
     * Intent extra key read by getData; when the key is absent, isShowZoomOut stays false.
     */
    public static final String INTENT_KEY_IS_SHOW_ZOOM_OUT = "isShowZoomOut";

    protected MapzoneApplication appLication;

    protected String primaryKeyValue;// 当前点的primaryKeyValue

    protected String tableName;// 当前点的tableName

    /**
     * Extra key under which keycodeBack returns the table name to the launching activity, with
     * result code 113.
     */
    public static final String RESULT_TABLE_NAME = "RESULT_TABLE_NAME";
    /**
     * 主键字段
     */
    protected String primaryKeyFieldName;// 当前点的primaryKeyField

    protected boolean isShowZoomOut;

    /**
     * Set by getData only when the launching Intent carries a UniCheckRule under "checkRule";
     * otherwise it stays null.
     */
    protected UniCheckRule checkRule;

    /**
     * 该空间属性行对应的 MZGUID，无MZGUID这个字段值为null
     */
    private String mzguid;

    /**
     * Cached record for primaryKeyValue, filled on the first getDataRow call or by setDataRow. It
     * stays null when the query finds nothing, so the next call queries again.
     */
    private DataRow dataRow;

    /**
     * Form that holds the record being edited; the menu actions read row 0 of tableName from its
     * form.
     */
    public abstract UniFormView getFormView();

    @Override
    protected boolean keycodeBack() {
        // Hands the current table name back through the result so the caller can tell which table
        // this screen showed; result code 113 is set on every back press.
        Intent intent = new Intent();
        intent.putExtra(RESULT_TABLE_NAME, tableName);
        setResult(113, intent);
        return false;
    }

    // 判断必填项是否都填写了
    private void checkMustFillIsEmpty() {
        // onClose reports -1 when required fields are still empty; any other value returns without
        // showing anything.
        int result = this.getFormView().onClose();
        if (result == -1) {
            // Every button dismisses the dialog first, and only the confirm button then finishes
            // the activity.
            AlertDialogs.DialogOnClickListener listener = new AlertDialogs.DialogOnClickListener() {

                @Override
                public void onClickListener_try(View v, Dialog dialog) {
                    dialog.dismiss();
                    int id = v.getId();
                    if (id == R.id.dialog_sure) {
                        finish();
                    }
                }

            };

            AlertDialogs.getInstance().showCustomViewDialog(this, Constances.app_name,
                    "有必填项没有填写,确定现在退出吗？", false, listener);
        }
    }

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        // adjustPan:自动平移
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Runs before super.onCreate_try so that tableName, primaryKeyValue and the key field are
        // already set when the base class setup runs.
        initTableData();
        super.onCreate_try(savedInstanceState);
        InputTemplate.closePanel();
        getData();
    }

    private boolean initTableData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, or with an empty table name or key value, the fields keep their previous
        // values and false is returned; onCreate_try does not look at the result.
        if (bundle == null) {
            return false;
        }
        tableName = bundle.getString("tableName");
        primaryKeyValue = bundle.getString("PRIMARY_KEY");
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(primaryKeyValue)) {
            return false;
        }
        // Sets the default key field to the table's auto-increment field. The order matters
        // because the PRIMARY_NAME extra below must be able to override it. Example: a table with
        // auto-increment field ID and extra PRIMARY_NAME=CODE ends with primaryKeyFieldName CODE;
        // without the extra it stays ID.
        setTableName(tableName);
        // 主键名（默认为表的自增字段）
        String primaryName = bundle.getString("PRIMARY_NAME");
        if (!TextUtils.isEmpty(primaryName)) {
            primaryKeyFieldName = primaryName;
        }
        return true;
    }

    private void setTableName(String tableName) {
        this.tableName = tableName;
        Table t = DataManager.getInstance().getTableByName(tableName);
        // If the table is not registered, primaryKeyFieldName keeps whatever value it already had.
        if (t != null) {
            primaryKeyFieldName = t.getAutoIncrementField();
        }
    }

    protected boolean getData() {
        Bundle bundle = getIntent().getExtras();
        // 是否显示缩小按钮
        this.isShowZoomOut = bundle.getBoolean(INTENT_KEY_IS_SHOW_ZOOM_OUT, false);
        Serializable serializable = bundle.getSerializable("checkRule");
        // instanceof is false for null, so an absent extra, or one of another type, leaves
        // checkRule unchanged.
        if (serializable != null && serializable instanceof UniCheckRule) {

            checkRule = (UniCheckRule) serializable;
        }
        return true;
    }

    /**
     * The title is the table's display name. When showLockedTips is set, a red "attribute locked"
     * note is appended as HTML and rendered through Html.fromHtml; otherwise plain text is used.
     * Nothing is set when the table cannot be found.
     */
    public void initDetailsTitle(boolean showLockedTips) {
        Table table = getTable();
        if (table == null) {
            return;
        }
        String tableName = Utils.getTableShowName(table);
        String title = tableName;
        if (showLockedTips) {
            title += "<font color='red'>(属性已锁定)</font>";
            setTitle(Html.fromHtml(title));
        } else {
            setTitle(title);
        }
    }

    /**
     * A table counts as locked when its struct's lock value parses to the integer 1. An empty
     * value or an unknown table counts as unlocked, and a non-numeric value makes Integer.valueOf
     * throw NumberFormatException.
     */
    protected boolean getTableIsLocked() {
        Table table = getTable();
        return table != null && !TextUtils.isEmpty(table.getStructInfo().getIsDataClockValue())
                && Integer.valueOf(table.getStructInfo().getIsDataClockValue()).intValue() == 1;
    }

    // 当前表
    private Table getTable() {
        // Looked up from DataManager on every call rather than cached.
        if (!TextUtils.isEmpty(tableName)) {
            return DataManager.getInstance().getTableByName(tableName);
        }
        return null;
    }

    /**
     * Appends icon and label pairs together, so both lists keep equal length and index i of one
     * matches index i of the other. The labels are the keys that showMenus switches on, so
     * renaming a label here means renaming its case there too.
     */
    protected void initDefaultMenus(ArrayList<Integer> mImageArrayList, ArrayList<String> mTextArrayList) {
        if (APPConfiguration.DetailSettings.isShowCamera) {
            mImageArrayList.add(R.drawable.ic_picture_pressed);
            mTextArrayList.add("拍照");
        }

        if (APPConfiguration.DetailSettings.isShowPhotos) {
            mImageArrayList.add(R.drawable.ic_showphoto_pressed);
            mTextArrayList.add("浏览照片");
        }

        if (APPConfiguration.DetailSettings.isShowDataCheck) {// 数据检查
            mImageArrayList.add(R.drawable.ic_data_check_normal);
            mTextArrayList.add("数据检查");
        }

        if (APPConfiguration.DetailSettings.isShowGetAreaLength) {// 获取面积长度
            mImageArrayList.add(R.drawable.ic_gain_arealength_normal);
            mTextArrayList.add("获取面积/长度");
        }

        if (APPConfiguration.DetailSettings.isShowGetCoordinate) {// 获取坐标
            mImageArrayList.add(R.drawable.ic_get_coordinate_normal);
            mTextArrayList.add("获取坐标");
        }

        if (APPConfiguration.DetailSettings.isShowDetailAutoFillFields) {
            mImageArrayList.add(R.drawable.ic_field_pressed);
            mTextArrayList.add("更新可自动获取属性的字段");
        }

        // 添加 二线用户自定的功能
        if (APPConfiguration.DetailSettings.detailsMenuOptions != null) {
            List<DetailsMenusBean> list = APPConfiguration.DetailSettings.detailsMenuOptions.getDetailsMenusBeanList();
            for (DetailsMenusBean bean : list) {
                mImageArrayList.add(bean.getMenuImgResourceId());
                mTextArrayList.add(bean.getMenuName());
            }
        }
    }

    /**
     * Shows the popup anchored to mRoute. Dispatch uses the clicked item's text, so the lists
     * built by initDefaultMenus must be passed in with their labels unchanged.
     */
    protected void showMenus(View mRoute, ArrayList<Integer> mImageArrayList, ArrayList<String> mTextArrayList) {
        new MListPopupWindow(this, mRoute, mImageArrayList, mTextArrayList, false,
                new MzOnItemClickListener() {

                    @Override
                    public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter item is the label string. Each case records the action name
                        // through setActionInfo, then runs the work inside TryRunMethod with this
                        // activity as the context.
                        String value = (String) parent.getItemAtPosition(position);
                        switch (value) {
                            case "拍照":
                                setActionInfo("拍照");
                                new TryRunMethod(BaseDetailsActivity.this) {
                                    @Override
                                    public void run_try(Context context) throws Exception {
                                        takePhoto();
                                    }
                                };
                                break;
                            case "浏览照片":
                                setActionInfo("浏览照片");
                                new TryRunMethod(BaseDetailsActivity.this) {
                                    @Override
                                    public void run_try(Context context) throws Exception {
                                        browsePictures();
                                    }
                                };
                                break;
                            case "数据检查":
                                setActionInfo("数据检查");
                                new TryRunMethod(BaseDetailsActivity.this) {
                                    @Override
                                    public void run_try(Context context) throws Exception {
                                        String filter = getCheckFilter();
                                        doDataCheck(BaseDetailsActivity.this, tableName, filter);
                                    }
                                };
                                break;
                            // Both the short and the long label lead to the same action. The
                            // recorded action name is the short form, which is also the action
                            // name that saveAdvanceSettingDataAfterEvent switches on.
                            case "获取面积":
                            case "获取面积/长度":
                                setActionInfo("获取面积");
                                new TryRunMethod(BaseDetailsActivity.this) {
                                    @Override
                                    public void run_try(Context context) throws Exception {
                                        getAreaAndLength(getFormView(), tableName);
                                    }
                                };
                                break;
                            case "获取坐标":
                                setActionInfo("获取坐标");
                                new TryRunMethod(BaseDetailsActivity.this) {
                                    @Override
                                    public void run_try(Context context) throws Exception {
                                        showCoordinateInfo(getFormView(), tableName, getQueryFilter());
                                    }
                                };
                                break;
                            case "自动填写":// 属性自动填写
                            case "更新可自动获取属性的字段":
                                setActionInfo("自动填写");
                                new TryRunMethod(BaseDetailsActivity.this) {
                                    @Override
                                    public void run_try(Context context) throws Exception {
                                        updateAutoFillFieldsInfo(getFormView(), tableName);
                                    }
                                };
                                break;
                            // No default menu adds this label, so this case is reached only when a
                            // custom menu entry uses exactly this name; the same holds for the
                            // short area and auto-fill labels.
                            case "树高测量":
                                setActionInfo("树高测量");
                                new TryRunMethod(BaseDetailsActivity.this) {
                                    @Override
                                    public void run_try(Context context) throws Exception {
                                        startActivity(SGMeasureActivity.class);
                                    }
                                };
                                break;
                            // Any other label goes to the configured custom menu handler, along
                            // with the clicked view and position. With no handler configured, the
                            // click does nothing.
                            default:
                                // 添加 二线用户自定的功能
                                if (APPConfiguration.DetailSettings.detailsMenuOptions != null) {
                                    APPConfiguration.DetailSettings.detailsMenuOptions.doMenusOption(context, value, view, position);
                                }
                                break;
                        }
                    }

                });
    }

    /**
     * 做质检
     */
    public static void doDataCheck(Activity activity, String tableName, String filter) {
        // Shortcut for the four-argument form with type 0.
        doDataCheck(activity, tableName, filter, 0);
    }

    public static void doDataCheck(Activity activity, String tableName, String filter, int type) {
        // Checks run asynchronously, and only when DataCheckHelper has rules for this table. The
        // table name is passed both as the table to check and as the fourth argument, with null as
        // the fifth; otherwise a "no check rules" message is shown.
        if (DataCheckHelper.getInstance().contains(tableName)) {
            DataCheckHelper checkHelper = DataCheckHelper.getInstance();

            checkHelper.asyncCheckData(activity, tableName, filter, tableName, null, type);
        } else {
            AlertDialogs.getInstance().showCustomViewDialog(activity, Constances.app_name, "当前表无质检规则！");
        }
    }

    public static void getAreaAndLength(final UniFormView formView, final String tableName) {
        Context context = formView.getContext();
        // Works on row 0 of tableName in the form's data, meaning the values currently held by the
        // form, not a fresh query.
        DataRow dataRow = formView.getForm().getDataRow(tableName, 0);
        Table table = DataManager.getInstance().getTable(tableName);
        Struct struct = table.getStructInfo();

        boolean isLocked = false;
        String isDataClock = struct.getIsDataClockValue();
        // Only the exact string "1" counts as locked here; a locked table stops with a message
        // before anything is calculated.
        if (!TextUtils.isEmpty(isDataClock) && isDataClock.equals("1")) {
            isLocked = true;
        }

        if (isLocked) {
            AlertDialogs.getInstance().showCustomViewDialog(context, "属性已锁定，无法获取面积/长度值!");
            return;
        }

        AutofillAreaOrLengthBean autoArea = struct.getAutofillAreaValue();
        AutofillAreaOrLengthBean autoLength = struct.getAutofillLengthValue();
        // Continues when at least one of area or length is configured; with neither configured,
        // the user is sent to the advanced settings.
        if (!autoArea.isValid() && !autoLength.isValid()) {
            AlertDialogs.getInstance().showCustomViewDialog(context, "请在高级设置中配置面积或长度！");
            return;
        }

        // Result layout used below: [0] length field, [1] length unit, [2] new length, [3] area
        // field, [4] area unit, [5] new area. An empty field name means that measure was not
        // produced and gets no line in the dialog.
        String[] calculateResult = SketchPretreatment.calculateAreaAndLengthByStruct(table, dataRow);
        String areaFieldName = calculateResult[3];
        String lengthFieldName = calculateResult[0];
        String areaUnit = calculateResult[4];
        String lengthUnit = calculateResult[1];

        // Old values are read from the same row before it is changed; a missing field name gives
        // an empty old value.
        String areaOld = TextUtils.isEmpty(areaFieldName) ? "" : dataRow.getValue(areaFieldName);
        String lengthOld = TextUtils.isEmpty(lengthFieldName) ? "" : dataRow.getValue(lengthFieldName);
        List<String> listTips=new ArrayList<>();

        if (!TextUtils.isEmpty(calculateResult[3])) {
            String areaTips = struct.getStructField(areaFieldName).sFieldAliasName + "(" + areaUnit + "):";
            // An empty old value shows as 0 with no line break, while a present value is followed
            // by a newline. Example: alias Area, unit mu, old 2.5, new 3.1 gives Area(mu):原值(2.5),
            // then a new line with 新值(3.1).
            areaTips += TextUtils.isEmpty(areaOld) ? "原值(0)," : "原值(" + areaOld + "),\n";
            areaTips += "新值(" + calculateResult[5] + ")";

            listTips.add(areaTips);
        }
        if (!TextUtils.isEmpty(calculateResult[0])) {
            String lengthTips =  struct.getStructField(lengthFieldName).sFieldAliasName + "(" + lengthUnit + "):";
            lengthTips += TextUtils.isEmpty(lengthOld) ? "原值(0)," : "原值(" + lengthOld + "),\n";
            lengthTips += "新值(" + calculateResult[2] + ")";
            listTips.add(lengthTips);
        }
        // The confirm question is always the last entry; the array conversion keeps the list order
        // for the dialog adapter.
        listTips.add("是否保存？");
        String[] tips=new String[listTips.size()];
        tips=listTips.toArray(tips);
        showAreaAndLengthDialog(formView, tableName, calculateResult, tips);
    }

    /**
     * Shows the tips one per row. Only the confirm button writes calculateResult into row 0, saves
     * it and refreshes the area and length cells; any other button just closes the dialog.
     */
    private static void showAreaAndLengthDialog(final UniFormView formView, final String tableName,
                                                final String[] calculateResult, String[] tips) {
        Context context = formView.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_content_listview, null);
        ListView lv = view.findViewById(R.id.listview_dialog_content);
        ArrayAdapter listad = new ArrayAdapter<>(context, R.layout.dialog_tv_item, tips);
        lv.setAdapter(listad);

        AlertDialogs.getInstance().showCustomViewDialog(context, view,
                "获取小班图形面积/长度", new AlertDialogs.DialogOnClickListener() {

                    @Override
                    public void onClickListener_try(View v, Dialog dialog) {
                        dialog.dismiss();
                        int vId = v.getId();
                        if (vId == R.id.dialog_sure) {
                            // The row is fetched again at click time, so the values go into
                            // whatever row 0 is when the user confirms.
                            DataRow dataRow = formView.getForm().getDataRow(tableName, 0);
                            SketchPretreatment.setCalculateResult(dataRow, calculateResult);
                            dataRow.save();
                            saveAdvanceSettingDataAfterEvent(formView, tableName, "获取面积");
                        }
                    }

                });


    }

    /**
     * Hands the capture and saving of coordinates to ToolBoxHelper, with MZGUID as an extra field.
     * The listener shows the resulting values only when the save was confirmed with OK, and it
     * returns null for the projection SRID.
     */
    public static void showCoordinateInfo(final UniFormView formView, final String tableName,
                                          final String filter) {
        Context context = formView.getContext();
        DataRow dataRow = formView.getForm().getDataRow(tableName, 0);
        GPSPanelListen listener = new GPSPanelListen() {
            @Override
            public boolean afterDataRowSavedSuccessful(DataRow dataRow, boolean isOkClick) {
                // isOkClick 是保存，否则为 取消
                if (isOkClick) {
                    showDialog(formView, tableName, filter);
                }
                return false;
            }

            @Override
            public String getProjectionCoordinateSrid(String toSrid) {
                return null;
            }

        };
        String mzguid = "MZGUID";
        String[] extraFields = {mzguid};
        // The form view's context is cast to Activity, so the form must be hosted directly in an
        // activity or the cast throws ClassCastException.
        ToolBoxHelper.showCoordinateInfo((Activity) context, dataRow, extraFields, listener);
    }

    /**
     * Lists the alias and current row value for each configured X, Y and elevation field of the
     * table's custom coordinate setting, skipping fields whose names are empty.
     */
    private static void showDialog(final UniFormView formView, final String tableName, String filter) {
        Context context = formView.getContext();
        DataRow dataRow = formView.getForm().getDataRow(tableName, 0);
        Table table = DataManager.getInstance().getTable(tableName);
        Struct struct = table.getStructInfo();
        CustomCoordinateObject customCoordinateObject = struct.getCustomCoordinateObject();

        String fieldX = customCoordinateObject.getFieldX();
        String fieldY = customCoordinateObject.getFieldY();
        String fieldElevation = customCoordinateObject.getFieldElevation();

        List<String> listTips=new ArrayList<>();

        if (!TextUtils.isEmpty(fieldX)) {
            String showInfo = struct.getStructField(fieldX).sFieldAliasName + "："
                    + dataRow.getValue(fieldX);
            listTips.add(showInfo);
        }
        if (!TextUtils.isEmpty(fieldY)) {
            String showInfo = struct.getStructField(fieldY).sFieldAliasName + "："
                    + dataRow.getValue(fieldY);
            listTips.add(showInfo);
        }
        if (!TextUtils.isEmpty(fieldElevation)) {
            String showInfo = struct.getStructField(fieldElevation).sFieldAliasName + "："
                    + dataRow.getValue(fieldElevation);
            listTips.add(showInfo);
        }

        String[] items=new String[listTips.size()];
        items=listTips.toArray(items);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_content_listview, null);
        ListView lv = view.findViewById(R.id.listview_dialog_content);
        ArrayAdapter listad = new ArrayAdapter<>(context, R.layout.dialog_tv_item, items);
        lv.setAdapter(listad);

        // Any button click dismisses the dialog and refreshes the coordinate cells. No confirm
        // check is needed because this dialog opens only after the row was saved.
        AlertDialogs.getInstance().showCustomViewDialog(context, "获取坐标值", true,
                new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener_try(View v, Dialog dialog) {
                        dialog.dismiss();
                        saveAdvanceSettingDataAfterEvent(formView, tableName, "获取坐标");
                    }
                }, view);
    }

    /**
     * 获取面积、长度、坐标或自动填写后保存数据，更新页面的相关数据
     */
    public static void saveAdvanceSettingDataAfterEvent(UniFormView formView, String tableName,
                                                        String actionName) {
        // Without a form listener, every cell is redrawn. With one, only the cells for the fields
        // the action touched are refreshed, all at row 0.
        if (formView.getFormViewListener() == null) {
            formView.invalidateCellValues();
            return;
        }

        if (formView.getFormViewListener() != null) {
            DataManager dataManager = DataManager.getInstance();
            Table table = dataManager.getTable(tableName);
            Struct struct = table.getStructInfo();

            // actionName must be one of the three labels below; any other value refreshes nothing.
            switch (actionName) {
                case "获取坐标":
                    CustomCoordinateObject customCoordinateObject = struct.getCustomCoordinateObject();
                    String fieldX = customCoordinateObject.getFieldX();
                    String fieldY = customCoordinateObject.getFieldY();
                    String fieldElevation = customCoordinateObject.getFieldElevation();

                    formView.invalidateCellValue(tableName, fieldX, 0);
                    formView.invalidateCellValue(tableName, fieldY, 0);
                    formView.invalidateCellValue(tableName, fieldElevation, 0);
                    break;
                case "获取面积":
                    AutofillAreaOrLengthBean autoArea = struct.getAutofillAreaValue();
                    AutofillAreaOrLengthBean autoLength = struct.getAutofillLengthValue();

                    String fieldArea = autoArea.getSelectedField();
                    String fieldLength = autoLength.getSelectedField();

                    formView.invalidateCellValue(tableName, fieldArea, 0);
                    formView.invalidateCellValue(tableName, fieldLength, 0);
                    break;
                case "自动填写":// 属性自动填写
                    List<AutoFillFieldValueBean> autoList = struct.getAutoFillFieldValues();
                    // Refreshes every field that has an auto-fill rule, not only the ones the user
                    // chose to update.
                    for (AutoFillFieldValueBean bean : autoList) {
                        String field = bean.getFieldName();
                        formView.invalidateCellValue(tableName, field, 0);
                    }
                    break;
            }
        }
    }

    /**
     * 详情界面的‘更新字段’功能：
     * 先执行"自动填写"与"自动计算"两项操作，
     * 然后弹出一个列表框，用户勾选的字段进行“自动填写”或“自动计算”的强制更新。
     */
    public static void updateAutoFillFieldsInfo(final UniFormView formView, final String tableName) {
        // 手动获取自动填写字段的值
        Context context = formView.getContext();
        DataRow dataRow = formView.getForm().getDataRow(tableName, 0);
        Table table = DataManager.getInstance().getTable(tableName);
        Struct struct = table.getStructInfo();
        boolean isLocked = false;
        String isDataClock = struct.getIsDataClockValue();
        if (!TextUtils.isEmpty(isDataClock) && isDataClock.equals("1")) {
            isLocked = true;
        }
        if (isLocked) {
            AlertDialogs.getInstance().showCustomViewDialog(context, "属性已锁定，无法获取自动填写属性值!");
            return;
        }

        final List<AutoFillFieldValueBean> autoList = struct.getAutoFillFieldValues();
        // A null or empty rule list stops here, before any task is started.
        if (null == autoList || autoList.size() <= 0) {
            AlertDialogs.getInstance().showCustomViewDialog(context, "请在高级设置中配置属性自动填写！");
            return;
        }

        // Snapshot of the row taken before the task runs. It supplies the old values shown in the
        // dialog, serves as the base that confirm builds on, and is what cancel restores.
        final DataRow oldDataRow = new DataRow(tableName);
        oldDataRow.copyData(dataRow);

        // 用需要有一个参照（当前的值）
        MzCommonTask task = new MzCommonTask(context, R.string.load_data, false, new CommonTaskListener() {
            @Override
            public Object doingOperate() {
                MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
                // 执行自动填写操作
                ArrayList<DataRow> list = new ArrayList<>();
                // The form's own row goes into the list, so auto-fill and the calculation write
                // into the row the form is showing; the calculation runs second, after the fill.
                list.add(dataRow);
                AutoFillAttributeBiz autoAttributeBiz = new AutoFillAttributeBiz();
                autoAttributeBiz.setType(0);
                autoAttributeBiz.autoFill(mapControl, table, list);

                // 执行自动计算操作（有参考值了，可使用逻辑表达式）
                AutoFillAttributeCalcBiz autoAttributeCalcBiz = new AutoFillAttributeCalcBiz();
                autoAttributeCalcBiz.setType(0);
                autoAttributeCalcBiz.autoFillCal(mapControl, table, list);

                // The row at index 0 is returned as the task result and arrives in resultOperate.
                return list.get(0);
            }

            @Override
            public boolean resultOperate(Context context, Object result) {
                DataRow newDataRow = (DataRow) result;
                // A null result skips the dialog and leaves the row as the task left it.
                if (newDataRow != null) {
                    showUpdateAutoFillFieldDialog(formView, tableName, autoList, oldDataRow, newDataRow);
                }
                return false;
            }

            @Override
            public void resultCancel(Context context) {

            }
        });
        task.execute();

    }

    /**
     * Lists every auto-fill field with its old and new values, all preselected. The builder's own
     * buttons get empty text, and the layout's cancel and confirm views act as the buttons.
     */
    private static void showUpdateAutoFillFieldDialog(final UniFormView formView, final String tableName,
                                                      final List<AutoFillFieldValueBean> autoList, final DataRow oldDataRow, final DataRow newDataRow) {
        Context context = formView.getContext();
        final DataRow dataRow = formView.getForm().getDataRow(tableName, 0);
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_detail_auto_fill_fields_listview, null);
        ListView lv = mView.findViewById(R.id.listview_dialog_content);
        final DetailUpdateAutoFillFieldsAdapter adapter = new DetailUpdateAutoFillFieldsAdapter(context, autoList);
        adapter.setDataRow(oldDataRow, newDataRow);
        adapter.selectAll();
        lv.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(mView);
        builder.setTitle("重新获取了可自动获取属性的字段，请选择要更新的字段项");
        builder.setPositiveButton("", null);
        builder.setNegativeButton("", null);
        final AlertDialog dialog = builder.create();
        // Click handlers are attached after show() to views inside mView, not to the builder's
        // buttons.
        dialog.show();

        mView.findViewById(R.id.dialog_cancel).setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View view) throws Exception {
                // 恢复之前的值
                dataRow.setJSON(oldDataRow.getJSON());
                formView.invalidateCellValues();
                dialog.dismiss();
            }
        });

        mView.findViewById(R.id.dialog_sure).setOnClickListener(new MzOnClickListener() {

            @Override
            public void onClick_try(View v) throws Exception {
                // 选择更新的字段值到 原有dataRow中
                List<AutoFillFieldValueBean> list = adapter.getSelect();
                // New values are read before dataRow is overwritten below, because the task result
                // may be the same object as dataRow.
                for (AutoFillFieldValueBean bean : list) {
                    String name = bean.getFieldName();
                    String newValue = newDataRow.getValue(name);
                    // 赋值给原值
                    oldDataRow.setValue(name, newValue);
                }
                // Unselected fields keep their snapshot values, so only the chosen fields change
                // before the save. Example: fields A and B were refilled and the user keeps only
                // A, so the saved row has A's new value and B's old one.
                dataRow.setJSON(oldDataRow.getJSON());
                dataRow.save();
                AlertDialogs.getInstance().showCustomViewDialog(formView.getContext(), "可自动获取属性的字段值更新成功！");
                // 刷新界面
                saveAdvanceSettingDataAfterEvent(formView, tableName, "自动填写");
                dialog.dismiss();
            }
        });
    }

    /**
     * True when DataCheckHelper holds rules for the current table.
     */
    protected boolean isHaveCheckItem() {
        return DataCheckHelper.getInstance().contains(tableName);
    }

    /**
     * Checks only this record, using the table-qualified key filter.
     */
    protected void dataCheck() {
        String filter = getCheckFilter();
        DataCheckHelper.getInstance().asyncCheckData(this, tableName, filter, tableName);
    }

    public String getCheckFilter() {
        // Builds a table-qualified equality filter. Example: tableName XB, key field ID and value
        // a'b give XB.ID='a''b'.
        return tableName + "." + primaryKeyFieldName + "=" + "'" + quoteValue(primaryKeyValue) + "'";
    }

    private static String quoteValue(String value) {
        // Doubles each single quote so the value stays inside the quoted literal; null passes
        // through as null.
        return value == null ? null : value.replace("'", "''");
    }

    public void takePhoto() {
        // Attachments are keyed by the record's MZGUID. When there is no value, the message
        // separates a table that lacks the MZGUID field from a record whose value is empty. A
        // table that cannot be found gets the empty-value message.
        String guid = getAdjunctMzguid();
        if (TextUtils.isEmpty(guid)) {
            Table table = DataManager.getInstance().getTable(tableName);
            if (table != null && table.getStructField("MZGUID") == null) {
                AlertDialogs.getInstance().showCustomViewDialog(context, "当前表没有MZGUID 字段");
            } else {
                AlertDialogs.getInstance().showCustomViewDialog(context, "当前记录 MZGUID 的值为空");
            }
        } else {
            DataRow dataRow = getDataRow();
            ToolBoxHelper.takePicture(this, guid, tableName, dataRow);
        }
    }

    /**
     * Same MZGUID checks as takePhoto, then opens the attachment browser for this table and guid.
     */
    public void browsePictures() {
        String guid = getAdjunctMzguid();
        if (TextUtils.isEmpty(guid)) {
            Table table = DataManager.getInstance().getTable(tableName);
            if (table != null && table.getStructField("MZGUID") == null) {
                AlertDialogs.getInstance().showCustomViewDialog(context, "当前表没有MZGUID 字段");
            } else {
                AlertDialogs.getInstance().showCustomViewDialog(context, "当前记录 MZGUID 的值为空");
            }
        } else {
            ToolBoxHelper.browsePictures(this, tableName, guid);
        }
    }

    /**
     * 空间属性记录所对应附件的MZGUID
     */
    public String getAdjunctMzguid() {
        // Caches the first non-empty value; an empty or missing value is looked up again on the
        // next call. The value comes from getDataRow, so a record that is not found leaves the
        // result null.
        if (TextUtils.isEmpty(mzguid)) {
            DataRow dataRow = getDataRow();
            if (dataRow != null) {
                mzguid = dataRow.getValue("MZGUID");
            }
        }

        return mzguid;
    }

    public DataRow getDataRow() {
        // Queries all columns with getQueryFilter and keeps the first match, ignoring any further
        // matches. An unknown table or an empty result returns null without caching anything.
        if (this.dataRow == null) {
            Table table = DataManager.getInstance().getTable(tableName);
            if (table != null) {
                RecordSet records = table.getDataProvider().query(tableName, "*", getQueryFilter(),
                        "", "");
                if (records != null && records.size() > 0) {
                    dataRow = records.get(0);
                }
            }
        }
        return dataRow;
    }

    public String getQueryFilter() {
        // Unqualified form of getCheckFilter, used for queries against the table itself. Example:
        // key field ID and value 42 give ID='42'.
        return String.format("%s='%s'", primaryKeyFieldName, quoteValue(primaryKeyValue));
    }

    /**
     * Replaces the cached record used by getDataRow and the photo actions; getAdjunctMzguid keeps
     * returning an MZGUID it has already cached.
     */
    public void setDataRow(DataRow dataRow) {
        this.dataRow = dataRow;
    }

}

/*
 * Handles the input panel's callbacks for the one cell stored by initData, which must run before
 * any other callback. onPanelInput shows errors live while the user types. onTextChange commits
 * the value: it fills empty input, checks the value rule and the field's length and decimal
 * limits, and then saves through the data provider, the list view and the list listener. Failed
 * checks open a dialog that either forces the save or blocks it. next and isLastInput ask the
 * provider for the next editable cell.
 */
package com.draderio.mapzone.mzlistview_new.editlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.panel.IBasePanelListen;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.mzform.panel.NumberPanelFragment;
import com.draderio.mapzone.mzform.valuerule.ValueRule;
import com.draderio.mapzone.mzform.valuerule.ValueRuleManager;
import com.draderio.mapzone.mzlistview_new.IListView;
import com.draderio.mapzone.mzlistview_new.IListViewListen;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.lorvetec.common.util.AlertDialogBuild;

/**
 * MzListView的编辑框实现监听类
 */
public class PanelListen implements IBasePanelListen {
    /**
     * Set after a successful save and never reset by this class.
     */
    private boolean hasModified = false;
    private Context context;
    /**
     * When null, value-rule validation is skipped and only the field checks run.
     */
    private ValueRule valueRule;
    private StructField structField;
    private MzListDataProvider dataProvider;
    private IListView mzListView;
    private IListViewListen listViewListen;
    /**
     * The cell being edited; each initData replaces it.
     */
    private EditCell cell;

    public PanelListen(Context context, MzListDataProvider dataProvider) {
        super();
        this.context = context;
        this.dataProvider = dataProvider;
    }

    public void setDataProvider(MzListDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void setListViewListen(IListViewListen listViewListen) {
        this.listViewListen = listViewListen;
    }

    public void setMzListView(IListView mzListView) {
        this.mzListView = mzListView;
    }


    @Override
    public void onPanelSizeChange(int heightPX, int heightDP) {
        if (mzListView != null) {
            mzListView.onPanelSizeChange(heightPX, heightDP);
        }
    }

    /**
     * A true return means the value was not saved on this path (a dialog is showing, a listener
     * vetoed, or the save failed); false means it was saved.
     */
    @Override
    public boolean onTextChange(String originalValue, String value) {
        try {
            boolean isEmpty_OldValue = TextUtils.isEmpty(value);
            // Empty input is replaced before any check; for example, with useLastInput on, an
            // empty entry becomes the last saved value.
            originalValue = handleEmptyValue(originalValue);
            // The rule is checked only for a non-empty value and only when the provider has a row
            // for the cell.
            if (valueRule != null && !TextUtils.isEmpty(originalValue)) {
                DataRow dataRow = dataProvider.getDataRow(cell);
                if (dataRow != null) {
                    ValueRule.Result result = valueRule.validate(dataRow, originalValue);
                    if (result.isFailing()) {
                        onSaveErrorData(result.getValueRule(), originalValue);
                        return true;
                    }
                }
            }
            // Field limits are checked only after the rule passes; an error here asks the user
            // whether to force the save.
            String errorInfo = checkField(originalValue);
            if (!errorInfo.isEmpty()) {
                showDialog_MS(errorInfo + "\n 是否需要强制保存当前值？",originalValue);
                return true;
            }
        } catch (Exception e) {
            // After an exception, control falls through to saveData, so the value is saved without
            // the remaining checks.
            e.printStackTrace();
        }
        return saveData(originalValue);
    }

    //true 有警告，或者有检核失败
    private boolean saveData(String value) {

        if (null != listViewListen) {
            // A listener returning true vetoes the save before the provider is touched.
            if (listViewListen.beforeCellChange(cell, value)) {
                return true;
            }
        }

        MZLog.MZStabilityLog("data保存，[" + structField.sFieldName + "]录入属性值：" + value);
        // When the provider rejects the value, a toast is shown and the list view, the last-input
        // store and the listeners are not notified.
        if (!dataProvider.setData(cell, value)) {
            Toast.makeText(context, "保存失败!",
                    Toast.LENGTH_LONG).show();
            return true;
        }
        mzListView.onCellValueChange(cell);
        hasModified = true;

        // Only values that were actually saved are remembered as the last input.
        if (structField.useLastInput) {
            structField.saveLastInput(value);
        }

        if (null != listViewListen) {
            listViewListen.afterCellChanged(cell, value);
        }

        return false;
    }

    @Override
    public boolean isLastInput() {
        // This is the last input when the provider finds no further editable cell.
        EditCell nextCell = getNextEditCellView(cell);
        return nextCell == null;
    }

    @Override
    public void next() {
        EditCell nextCell = getNextEditCellView(cell);
        if (nextCell != null) {
            mzListView.onEditNextCell(nextCell);
        }
    }

    /**
     * 获取下一个可编辑的Cell
     */
    private EditCell getNextEditCellView(EditCell cell) {
        return dataProvider.getNextEditableCell(cell);
    }

    @Override
    public boolean onPanelInput(IBasePanel panel, String oldValue, String curValue) {
        // Live check while typing: the field-check message is shown first, and a failing rule's
        // message replaces it. The method always returns false.
        String errorInfo = checkField(curValue);

        if (valueRule != null && !TextUtils.isEmpty(curValue)) {
            DataRow dataRow = dataProvider.getDataRow(cell);
            ValueRule.Result result = valueRule.validate(dataRow, curValue);
            if (result.isFailing()) {
                errorInfo = result.getErrorMessage();
            }
        }
        panel.setErrorInfo(errorInfo);
        return false;
    }

    @Override
    public int getFieldMaxLength() {
        return structField.iMaxLen;
    }

    private String checkField(String value) {
        String errorInfo = "";
        // Decimal places are checked only for double input types.
        if (structField.getInputType() == UniInputType.UniValueFormatDouble && checkDecimalDigits(value)) {
            errorInfo = "输入已超出最大小数位（" + structField.iDecimalDigits
                    + "），有可能会影响字段值的显示和数据入库、上传。";
        }
        int lenValue = value.length();
        int iMaxLen = structField.iMaxLen;
        // A maximum length of 0 or less means no limit; for example, with a limit of 10 a
        // 12-character value fails. This check runs after the decimal check, so its message wins
        // when both fail.
        if (iMaxLen > 0 && lenValue > iMaxLen) {
            errorInfo = "输入长度（" + lenValue + "）已超出最大长度（" + iMaxLen
                    + "），有可能影响数据入库、上传。";
        }
        return errorInfo;
    }

    /**
     * 检核小数点的位数
     *
     * @param value
     * @return true 超出
     */
    private boolean checkDecimalDigits(String value) {
        boolean exceedNum = false;
        // Counts the characters after the last '.'; for example, "3.14159" with 2 allowed digits
        // gives 7 - 2 = 5, which is more than 2, so it fails.
        int strIndex = value.lastIndexOf(".");
        if (strIndex != -1) {
            int decimalDigitNumLen = value.length() - (strIndex + 1);
            if (decimalDigitNumLen > structField.iDecimalDigits) {
                exceedNum = true;
            }
        }
        return exceedNum;
    }

    /**
     * The last input takes precedence; the default value applies only when useLastInput is off and
     * bDefaultValue is set.
     */
    private String handleEmptyValue(String value) {
        if (value.isEmpty()) {
            if (structField.useLastInput) {
                value = structField.getLastInput();
            } else {
                // 是否需要设置默认值
                if (structField.bDefaultValue) {
                    value = structField.defaultValue;
                }
            }
        }
        return value;
    }

    /**
     * Handle type DO_NOT_SAVE forbids saving outright; any other type lets the user force the save.
     */
    private void onSaveErrorData(ValueRule rule, String value) {
        if (rule.getHandleErrorType() == ValueRule.DO_NOT_SAVE) {
            showDialog_DNS(rule.getErrorMessage()
                    + "\n 当前字段值不允许保存!");
        } else {
            showDialog_MS(rule.getErrorMessage() + "\n 是否需要强制保存当前的值？", value);
        }
    }

    /**
     * The dialog cannot be dismissed by the back key or by touching outside it. Cancel just closes
     * it, leaving the panel open and nothing saved.
     */
    private void showDialog_MS(String errorInfo, final String value) {
        String appName = MapzoneConfig.getInstance().getAppName();
        final AlertDialogBuild alertDialog_Abnormal = new AlertDialogBuild(
                context, appName, 0);
        alertDialog_Abnormal.setMessage(errorInfo).setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Saves without re-running the checks, though a listener veto still
                        // applies; the result is not used.
                        saveData(value);
                        // 如果还有下一个，继续弹下一个
                        IBasePanel panel = InputTemplate.getCurrentPanel();
                        if (panel instanceof NumberPanelFragment) {
                            NumberPanelFragment f = (NumberPanelFragment) panel;
                            if (f.isNext()) {
                                // A number panel that has a next field moves on before the last
                                // panel is closed.
                                f.next();
                            }
                        }
                        // 关闭面板
                        InputTemplate.closeLastPanel();
                    }
                }).setCancelable(false);

        final AlertDialog aleaterDialog = alertDialog_Abnormal.create();
        aleaterDialog.setCanceledOnTouchOutside(false);
        aleaterDialog.show();
    }

    /**
     * Blocking dialog: its single button only dismisses it, and the value is not saved.
     */
    private void showDialog_DNS(String errorInfo) {
        String appName = MapzoneConfig.getInstance().getAppName();
        final AlertDialogBuild alertDialog_Abnormal = new AlertDialogBuild(
                context, appName, 1);
        alertDialog_Abnormal.setMessage(errorInfo).setCancelable(false);

        final AlertDialog aleaterDialog = alertDialog_Abnormal.create();
        // The listener uses the dialog reference, so the dialog is created first.
        alertDialog_Abnormal.setButtonListen(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aleaterDialog.dismiss();
            }
        });
        aleaterDialog.show();
    }

    public void initData(TextView textView, EditCell cell) {
        this.cell = cell;
        structField = cell.getStructField();
        // The rule is looked up by the field's table name and field name each time a cell starts
        // editing.
        valueRule = ValueRuleManager.getInstance().getRule(
                structField.dbTableName, structField.sFieldName);
    }

    public boolean hasModified() {
        return hasModified;
    }

    @Override
    public boolean beforePanelClose(IBasePanel panel, String value) {
        // Always false; no check is made when the panel closes.
        return false;
    }

}

/*
 * Builds a prompt for adding a variable: a name field and a spinner of four type choices, each
 * carrying a fixed integer code. The constructor inflates the layout, fills the spinner and builds
 * the AlertDialog, and show() must then be called to display it. Only after display is the
 * positive button pointed at onPositive, so a failed check leaves the dialog open. onPositive
 * rejects an empty name, asks the listener whether the name already exists, reads the selected
 * SpItem, and passes the name and code to the listener before dismissing.
 */
package cn.dradavo.mapzone.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.dradavo.mapzone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 环境变量新增变量布局
 */
public class EnvironmentVariableAddDialog {

    private EditText etVarName;// 变量名称
    private Spinner spSelectType;// 变量类型

    private IDialogListen dialogListen;

    private View.OnClickListener viewListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }
        }
    };

    private AlertDialog dialog;

    public EnvironmentVariableAddDialog(Activity mActivity) {
        // 创建自定义视图
        View contentView = createContentView(mActivity);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // The positive button gets a null listener here and its real handler is attached in
        // show(), because the builder's handler would close the dialog before the name could be
        // checked.
        dialog = builder.setTitle("预设值").setView(contentView).setPositiveButton("确定", null)
                .setNegativeButton("取消", null).create();
    }

    /**
     * 确定
     */
    private void onPositive(Context context) {

        String varName = etVarName.getText().toString();
        // TextUtils.isEmpty only rejects null or zero length, so a name made only of spaces passes
        // this check.
        if (TextUtils.isEmpty(varName)) {
            Toast.makeText(context, "请填写变量名称", Toast.LENGTH_LONG).show();
            return;
        }

        // The duplicate check depends on the listener; with no listener set, any non-empty name is
        // accepted and the result goes nowhere.
        if (dialogListen != null && dialogListen.hasVarName(varName)) {
            Toast.makeText(context, "变量名\"" + varName + "\"，在变量列表中已存在。", Toast.LENGTH_LONG).show();
            return;
        }

        // The adapter always holds the four items from getSpItems, and the spinner starts at
        // position 0, so a selection normally exists; the null and type check guard the cast
        // below.
        Object item = spSelectType.getSelectedItem();
        if (item == null || (!(item instanceof SpItem))) {
            Toast.makeText(context, "获取变量类型出错", Toast.LENGTH_LONG).show();
            return;
        }
        SpItem spItem = (SpItem) item;
        if (dialogListen != null) {
            // The caller receives the numeric code, not the label; for example, choosing 整数 passes
            // 2.
            dialogListen.onPositive(varName, spItem.type);
        }
        // Dismissing after the callback means the listener runs while the dialog is still shown.
        dismiss();
    }

    /**
     * 所有布局
     */
    private View createContentView(Context mActivity) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_environment_variable_add_layout, null);

        etVarName = view.findViewById(R.id.et_var_name_environment_add_dialog);
        spSelectType = view.findViewById(R.id.spinner_select_type_environment_add_dialog);

        // The spinner is filled during construction, so a default selection exists before show()
        // is ever called.
        initSpinner(mActivity, spSelectType);

        return view;
    }

    /**
     * 显示dialog
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
            // The button exists only once the dialog is shown; replacing its click listener stops
            // AlertDialog from closing itself on tap.
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPositive(v.getContext());
                    }
                });
            }
        }
    }

    /**
     * 隐藏
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the reference makes later show() and dismiss() calls do nothing, so a new
            // instance is needed to prompt again.
            dialog = null;
        }
    }

    /**
     * 字段类型选择数据初始化
     */
    private void initSpinner(Context mActivity, Spinner selectType) {

        List<SpItem> spItems = getSpItems();

        // ArrayAdapter labels each row with SpItem.toString(), which returns name.
        ArrayAdapter<SpItem> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, spItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        selectType.setAdapter(adapter);
    }

    /**
     * 获取当前在spinner上选择的item
     */
    private SpItem getSelectSpItem() {
        return (SpItem) spSelectType.getSelectedItem();
    }

    /**
     * 获取 选择字段类型 spItem
     */
    private List<SpItem> getSpItems() {
        // List order sets spinner positions 0 to 3, while type holds a separate non-consecutive
        // code; for example, position 3, 日期, maps to 8.
        List<SpItem> spItems = new ArrayList<>();
        spItems.add(new SpItem("文本", 0));
        spItems.add(new SpItem("整数", 2));
        spItems.add(new SpItem("小数", 3));
        spItems.add(new SpItem("日期", 8));
        return spItems;
    }

    public void setDialogListen(IDialogListen dialogListen) {
        this.dialogListen = dialogListen;
    }

    /**
     * 功能：字段类型选择Item
     */
    public class SpItem {
        public String name;
        public int type;

        /**
         * 构造方法
         */
        public SpItem(String name, int type) {
            this.name = name;
            this.type = type;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * hasVarName is consulted before onPositive; a true result stops the add and keeps the dialog
     * open.
     */
    public interface IDialogListen {
        void onPositive(String varName, int varType);

        boolean hasVarName(String varName);
    }
}

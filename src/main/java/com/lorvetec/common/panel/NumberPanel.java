/*
 * Runs a numeric keypad dialog that edits a number as text and hands the result to a listener.
 * Every key on the 4-column grid reaches itemListen, which passes it to an editing helper, and
 * each helper writes through setValue. setValue puts the text in the input view and rechecks
 * inputRules to refresh the error hint. The "完成" key calls finish, where the highest-level
 * violated rule decides between saving, asking whether to force the save, or refusing. saveAndExit
 * tidies partial forms such as a trailing point, lets panelListen veto or receive the value under
 * dataKey, then dismisses; the input view's text is the only copy of the current value.
 */
package com.lorvetec.common.panel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.formview.adapter.NumberAdapter;
import com.lorvetec.common.formview.rule.DecimalRule;
import com.lorvetec.common.formview.rule.LengthRule;
import com.lorvetec.common.formview.rule.Rule;
import com.lorvetec.common.util.AlertDialogBuild;
import com.lorvetec.common.util.BigDecimalUtil;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NumberPanel extends BasePanel {

    private RecyclerView recyclerView;

    private NumberAdapter adapter;

    /**
     * Checked in insertion order by checkData. setDecimalDigits and setMaxLen reuse the first rule
     * of their class instead of adding another, while addInputRule appends without looking for
     * duplicates.
     */
    private List<Rule> inputRules;

    private TextView etInputView;

    private TextView txtInputErrorHint;

    /**
     * True until the first key other than "完成" is handled; that first key discards the initial
     * text before it is applied, so typing replaces the preset value instead of extending it.
     */
    private boolean isFirst;

    private String errorHading;

    public static final int NUMBER_TYPE_INT = 2;

    public static final int NUMBER_TYPE_DOUBLE = 3;

    /**
     * Only NUMBER_TYPE_DOUBLE lets point() add a decimal point; any other value, including
     * NUMBER_TYPE_INT, makes it refuse.
     */
    private int numberType;

    /**
     * Used as a case label in finish: a violated rule whose type is 0 still lets the value be
     * saved.
     */
    private final int typeNormalError = 0;

    private final int typeDoubleError = -1;

    private final int typeDecimalDigitsError = -2;

    private final int typeMaxLenError = -3;

    public NumberPanel(Context context, String title, String initText, EditText etInputView) {
        super(context);

        // An empty string stands in for null, so setValue writes empty text to the input view and
        // the rules check "" instead of null.
        if (initText == null) {
            initText = "";
        }

        setTitle(title);

        numberType = NUMBER_TYPE_DOUBLE;

        // Must exist before initInputView runs, because its setValue calls checkData over this
        // list; with no rules yet the initial check passes and the hint is cleared.
        inputRules = new ArrayList<>();

        View btnClose = findViewById(R.id.im_close_number_panel);
        btnClose.setOnClickListener(viewListen);

        initInputView(etInputView, initText);
        // Runs after initInputView, so the adapter is built with the default number type; later
        // setNumberType calls update it directly.
        this.initRecycler(context);

        isFirst = true;

        // The grid gets its adapter only when the dialog is shown; until then the recycler has no
        // adapter and the keys wait in the adapter built by initRecycler.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                recyclerView.setAdapter(adapter);
            }
        });
    }


    /**
     * 关闭面板
     */
    private final MzOnClickListener viewListen = new MzOnClickListener() {

        @Override
        public void onClick_try(View view) {
            dismiss();
        }
    };

    /**
     * Returns MATCH_PARENT whatever the metrics, so the panel asks for the full window height.
     */
    @Override
    protected int getHeight(DisplayMetrics metrics) {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.panel_number_panel_layout;
    }

    /**
     * Left empty: saving goes through the "完成" key and finish, not through the base panel's
     * confirm button.
     */
    @Override
    public void onClickConfirmButton() {

    }

    @Override
    public void setContentView(int layoutResID) {

    }

    /**
     * 隐藏系统键盘
     *
     * @param context  上下文
     * @param editText 输入框
     */
    public static void hideSystemSofeKeyboard(Context context, EditText editText) {
        // On API 11 and above, setShowSoftInputOnFocus(false) is called reflectively so the field
        // keeps its cursor but no keyboard appears on focus; any exception is printed and ignored.
        // Older versions use TYPE_NULL instead.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 11) {
            /**
             * API 11 及以上禁用弹出系统键盘并显示光标
             */
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus; // 方法名
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false); // 调用setShowSoftInputOnFocus方法来显示光标
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            /**
             * API 11 以下禁用弹出系统键盘
             */
            editText.setInputType(InputType.TYPE_NULL);
        }

        // 关闭系统键盘
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // In both branches, any keyboard already open for this field's window is closed
        // afterwards.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 设置输入默认类型
     *
     * @param numberType
     */
    public void setNumberType(int numberType) {
        // isDouble reads this value when the point key is pressed, and the adapter refreshes its
        // point key. Text already entered is not changed, so a point typed earlier stays after
        // switching to NUMBER_TYPE_INT.
        this.numberType = numberType;
        if (this.adapter != null) {
            this.adapter.setNumberType(numberType);
            this.adapter.refreshPointState();
        }
    }

    /**
     * 设置输入小数精度
     *
     * @param decimalDigits
     */
    public void setDecimalDigits(int decimalDigits) {
        // Finds the first DecimalRule, creating and adding one if there is none, then sets its
        // digits. Calling this with 2 and then 3 leaves a single rule set to 3. The current text
        // is not rechecked until the next key press.
        DecimalRule rule = null;

        for (Rule r : this.inputRules) {
            if (r instanceof DecimalRule) {
                rule = (DecimalRule) r;
                break;
            }
        }

        if (rule == null) {
            rule = new DecimalRule(decimalDigits);
            this.inputRules.add(rule);
        }

        rule.setDecimalDigits(decimalDigits);
    }

    /**
     * 添加输入规则
     *
     * @param rule
     */
    public void addInputRule(Rule rule) {
        // Null is ignored; any other rule is appended even when an equal one is already present.
        if (rule != null) {
            this.inputRules.add(rule);
        }
    }

    /**
     * 输入框最大长度
     *
     * @param maxLen
     */
    public void setMaxLen(int maxLen) {
        // Same lookup as setDecimalDigits, but for the first LengthRule, so repeated calls update
        // one rule.
        LengthRule rule = null;

        for (Rule r : this.inputRules) {
            if (r instanceof LengthRule) {
                rule = (LengthRule) r;
                break;
            }
        }

        if (rule == null) {
            rule = new LengthRule(maxLen);
            this.inputRules.add(rule);
        }

        rule.setMaxLen(maxLen);
    }

    private void finish(String inputValue) {
        // The rule type of the returned rule picks the outcome: none or 0 saves, 1 offers a forced
        // save, 2 blocks with a message. checkData never returns a negative type, and types above
        // 2 fall to default, which leaves the panel open with the hint showing.
        Rule error = checkData(inputValue);

        if (error == null) {
            saveAndExit(inputValue);
        } else {
            switch (error.getRuleType()) {
                case typeNormalError:
                    saveAndExit(inputValue);
                    break;
                case 1:
                    this.showDialog_MS(error.getErrorMessages());
                    break;
                case 2:
                    String msg = error.getErrorMessages();
                    this.showInterreptDialog(msg);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 设置数字录入面板的检查方法
     *
     * @param errorHading
     */
    public void setErrorHading(String errorHading) {
        this.errorHading = errorHading;
    }

    /**
     * 检查输入的值，返回违反规则优先级最高的那个规则
     *
     * @param inputValue
     * @return
     */
    private Rule checkData(String inputValue) {
        // Starting at -1 means rules whose type is below 0 are never returned, even when they
        // fail.
        Rule res = null;
        int maxErrorLevel = -1;

        for (Rule rule : this.inputRules) {
            if (!rule.check(null, inputValue)) {
                // Only a strictly higher type replaces the current pick, so among failing rules of
                // equal type the earliest added wins. For example, failing rules of types 1, 2 and
                // 2 return the first type-2 rule.
                if (rule.getRuleType() > maxErrorLevel) {
                    maxErrorLevel = rule.getRuleType();
                    res = rule;
                }
            }
        }

        return res;
    }

    /**
     * 显示不可保存的提示对话框
     *
     * @param errorMsg
     */
    private void showInterreptDialog(String errorMsg) {
        // The only button just closes this dialog, leaving the keypad open with the rejected text
        // so it can be edited. Back and outside taps are disabled, so the button must be pressed.
        String msg = errorMsg + "\n" + " 不可保存当前值，请重新输入！";
        String appName = BigDecimalUtil.getAppName(this.getContext());
        AlertDialogBuild dialog = new AlertDialogBuild(this.getContext(), appName, 1);
        dialog.setMessage(msg)
                .setSingleButtonText("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false);
        AlertDialog alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * 显示是否强制保存的确认对话框
     *
     * @param errorMsg
     */
    private void showDialog_MS(String errorMsg) {
        // Cancel returns to the keypad with the text unchanged. Confirm saves the text currently
        // in the input view without checking the rules again.
        String msg = errorMsg + "\n" + " 是否需要强制保存当前值？";
        String appName = BigDecimalUtil.getAppName(this.getContext());
        AlertDialogBuild dialog = new AlertDialogBuild(this.getContext(), appName, 0);
        dialog.setMessage(msg).setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        saveAndExit(getValue());
                    }
                }).setCancelable(false);
        AlertDialog alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Returns false, so setValue always goes on to write the text.
     */
    private boolean beforeValueChange(String inputValue) {
        return false;
    }

    /**
     * 保存数据并且退出
     *
     * @param inputValue
     */
    private void saveAndExit(String inputValue) {
        // The equality checks run before the trailing-point trim so that "-0." becomes "0" instead
        // of "-0". Examples: "-" gives "", "0." gives "0", "12." gives "12", "-5." gives "-5".
        if (inputValue.equals("-")) {
            inputValue = "";
        }
        if (inputValue.equals("-0") || inputValue.equals("-0.") || inputValue.equals("0.")) {
            inputValue = "0";
        }
        if (inputValue.endsWith("."))//去掉以小数点结尾的值
        {
            inputValue = inputValue.substring(0, inputValue.length() - 1);
        }
        if (this.panelListen != null) {
            // A true result from the listener's beforeValueChange keeps the panel open and skips
            // onValueChange. Without a listener the value is not delivered, but the panel still
            // closes.
            if (this.panelListen.beforeValueChange(this.dataKey, inputValue)) {
                return;
            }

            this.panelListen.onValueChange(this.dataKey, inputValue);
        }

        dismiss();
    }

    /**
     * 输入内容拼接
     *
     * @param value
     * @param msg
     */
    private void input(String value, String msg) {
        // 第一位是0
        if (value.equals("0")) {
            // A lone "0" is replaced rather than extended, so pressing 5 on "0" gives "5", not
            // "05".
            this.setValue(msg);
            return;
        }
        // A lone "-0" keeps its sign: pressing 5 gives "-5".
        if (value.equals("-0")) {
            this.setValue("-" + msg);
            return;
        }

        // Any other text is extended, for example "12" plus 3 gives "123" and "-" plus 7 gives
        // "-7".
        this.setValue(value + msg);
    }

    /**
     * 输入一个0
     *
     * @param value
     */
    private void zero(String value) {
        // Empty text becomes "0". "0" and "-0" stay as they are, so no leading zeros appear.
        // Otherwise one zero is appended, as in "-" to "-0" or "1.0" to "1.00".
        if (TextUtils.isEmpty(value)) {
            this.setValue("0");
        } else if (value.equals("0") || value.equals("-0")) {

        } else {
            this.setValue(value + "0");
        }
    }

    /**
     * 输入2个0
     *
     * @param value
     */
    private void doubleZero(String value) {
        // Empty text gets a single "0", and "-" becomes "-0", so no number starts with "00". "0"
        // and "-0" are left alone, and anything else gets "00", as in "5" to "500".
        if (TextUtils.isEmpty(value)) {
            this.setValue("0");
        } else if (value.equals("0") || value.equals("-0")) {

        } else if (value.equals("-")) {
            this.setValue("-0");
        } else {
            this.setValue(value + "00");
        }
    }

    /**
     * 小数点
     *
     * @param value
     */
    private void point(String value) {
        // 只要点过了就不能再次点
        if (!this.isDouble()) {
            this.showErrorMsg("整数不能输入小数点。");
            return;
        } else if (TextUtils.isEmpty(value)) {
            // Empty text and a lone "-" get a leading zero ("0." and "-0."); text that already has
            // a point is left alone.
            this.setValue("0.");
        } else if (value.contains(".")) {
            return;
        } else if (value.equals("-")) {
            this.setValue("-0.");
        } else {
            this.setValue(value + ".");
        }
    }

    /**
     * 正负
     *
     * @param value
     */
    private void sign(String value) {
        // Toggles a leading minus: "12" gives "-12", "-12" gives "12", "" gives "-" and "-" gives
        // "".
        this.setValue(value.startsWith("-") ? value.substring(1) : "-" + value);
    }

    /**
     * 删除一个字符
     *
     * @param value
     */
    private void back(String value) {
        // Empty text is left alone; otherwise the last character goes, as in "-0." to "-0".
        if (TextUtils.isEmpty(value)) {
            return;
        }

        this.setValue(value.substring(0, value.length() - 1));
    }

    private void clear() {
        this.setValue("");
    }

    /**
     * 设置输入框的值
     *
     * @param value
     */
    private boolean setValue(String value) {
        // A true result means the change was refused and nothing was written. All keypad edits and
        // the initial text pass through here.
        if (this.beforeValueChange(value)) {

            return true;
        }
        // 设置输入框的值
        this.onValueChange(value);

        // Runs after the text is written so the hint always matches the text on screen.
        this.afterValueChange(value);

        return false;
    }

    private void onValueChange(String value) {
        this.etInputView.setText(value);
    }

    private boolean afterValueChange(String value) {
        // Any passing text clears the hint. Otherwise the message of the highest-level failing
        // rule is shown, whatever its type.
        Rule error = this.checkData(value);
        if (error == null) {
            this.showErrorMsg("");
            return true;
        }
        this.showErrorMsg(error.getErrorMessages());

        return false;
    }

    private void showErrorMsg(String errorMessage) {
        this.txtInputErrorHint.setText(errorMessage);

    }

    private String getValue() {
        // Reads the text back from the view, so the external EditText, when one is given, is where
        // the value lives.
        return this.etInputView.getText().toString();
    }

    private boolean isDouble() {
        return this.numberType == NUMBER_TYPE_DOUBLE;
    }

    /**
     * 初始化列表
     */
    private void initRecycler(Context context) {
        recyclerView = findViewById(R.id.rv_recycler_view_number_panel);

        // Four columns and 16 labels give a 4 by 4 keypad laid out in the order of the label
        // string. The labels must match the strings itemListen compares against, or a key falls to
        // input() as a digit.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);

        String keyCodes = "1,2,3,回退,4,5,6,+/-,7,8,9,清除,.,0,00,完成";

        String[] keys = keyCodes.split(",");

        adapter = new NumberAdapter(context);
        adapter.setItemListen(itemListen);
        adapter.setKeys(keys);
        adapter.setNumberType(this.numberType);
    }

    private void initInputView(EditText etInputView, String initText) {
        // With no EditText supplied, the panel's own input view is shown and used. Otherwise the
        // caller's field receives the text. In both branches the hint view is found before
        // setValue, because afterValueChange writes to it.
        if (etInputView == null) {
            this.etInputView = this.findViewById(R.id.tv_input_view_number_panel);
            this.txtInputErrorHint = this.findViewById(R.id.txt_input_error_hint);

            this.etInputView.setVisibility(View.VISIBLE);
            this.setValue(initText);
        } else {
            this.etInputView = etInputView;
            this.txtInputErrorHint = this.findViewById(R.id.txt_input_error_hint);
            this.setValue(initText);
        }

    }


    private View.OnClickListener itemListen = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked key's tag is read as its label, and the current text is taken from the
            // input view.
            String msg = (String) v.getTag();
            String value = getValue();

            // 点击完成
            if (msg.equals("完成")) {
                NumberPanel.this.finish(value);
                return;
            }

            // 第一次的时候，用户输入任何数字都将舍弃值，重新输入新值。以提升功能易用性
            if (isFirst) {
                NumberPanel.this.clear();
                value = "";
            }

            switch (msg) {
                // 点击回退按钮
                case "回退":
                    NumberPanel.this.back(value);
                    break;
                // 点击正负符号
                case "+/-":
                    NumberPanel.this.sign(value);
                    break;
                // 点击清除按钮
                case "清除":
                    NumberPanel.this.clear();
                    break;
                // 点击小数点
                case ".":
                    NumberPanel.this.point(value);
                    break;
                // 输入一个0
                case "0":
                    NumberPanel.this.zero(value);
                    break;
                // 双0
                case "00":
                    NumberPanel.this.doubleZero(value);
                    break;
                default:
                    NumberPanel.this.input(value, msg);
                    break;
            }

            // Reached for every key except "完成", so only the first edit discards the initial text.
            isFirst = false;
        }
    };


}

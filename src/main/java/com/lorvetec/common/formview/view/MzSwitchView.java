/*
 * Builds a form cell that flips between the cell's on and off values. A tap on the content row
 * toggles it unless the cell is disabled. The on/off state lives in the selected flag of tvValue,
 * and the text shows that value's dictionary name. initData loads a Dictionary asynchronously, and
 * setDictionary fills in any missing on or off value from its first two items. The initial value
 * is then applied on a posted runnable. Each toggle calls beforeEditCellView first and
 * onValueChange with the data key afterwards.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Checkable;

import com.lorvetec.common.R;
import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.DictionaryItem;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.model.IDictionaryModel;
import com.lorvetec.common.formview.model.ResponseCallback;

import java.util.List;

/**
 *
 * 类描述: 开关布局
 *
 */
public class MzSwitchView extends MzCellView {

    /**
     * Read and written only by onClicka and setValue_style_a; the active display path uses
     * tvValue's selected state instead.
     */
    private Checkable switchView;
    /**
     * Null until setDictionary runs; while null, getName returns values unchanged.
     */
    private Dictionary dictionary;

    public MzSwitchView(Context context, int fillStyle) {
        super(context,fillStyle);
        // The layout view with this id must implement Checkable, or this cast throws.
        switchView = (Checkable) findViewById(R.id.sc_switch_cell_view_switch);
        // 设置点击事件
        findViewById(R.id.ll_content_cell_view_layout).setOnClickListener(listen);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_swtich_cell_view_layout;
    }

    @Override
    public void setCell(MzCell cell) {
        super.setCell(cell);
    }

    @Override
    protected void continueEditing() {
        // Toggles directly, without the disabled check that the click listener applies.
        switchState();
    }

    /**
     * 点击事件监听
     */
    private final View.OnClickListener listen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Relies on the cell having been set before the first tap.
            if (cell.isUnEnabled()){
                // 未启用，无法操作
                showEditWarning(getContext());
            }else{
                // 切换使用状态
                switchState();
            }
        }
    };


    /**
     * 切换开关状态
     */
    private void switchState() {
        // 回调监听点击事件
        if (cellViewListen != null) {

            cellViewListen.beforeEditCellView(this);
        }

        // The new state is the inverse of tvValue's selected flag, so the view itself holds the
        // current on/off value.
        boolean selected = !tvValue.isSelected();
        // 改变图标状态
        tvValue.setSelected(selected);
        // 改变显示和保存的值
        String value;
        if (selected) {
            value = cell.getOnValue();
        } else {
            value = cell.getOffValue();
        }
        // getName may also show an error if the dictionary has no item for this code.
        setText(getName(value));
        // 回调，值发生变化
        if (cellViewListen != null) {
            cellViewListen.onValueChange(cell.getDataKey(), value);
        }
    }
    private void onClicka(){
        // 回调监听点击事件
        if (cellViewListen != null) {

            cellViewListen.beforeEditCellView(this);
        }

        boolean checked = !switchView.isChecked();
        // 改变图标状态
        switchView.setChecked(checked);
        // 回调，值发生变化
        if (cellViewListen != null) {
            cellViewListen.onValueChange(cell.getDataKey(), checked ? cell.getOnValue() : cell.getOffValue());
        }
    }

    @Override
    public void setValue(String value) {
        // Only the icon style is used; setValue_style_a is not called here.
        setValue_style_b(value);
    }

    /**
     * 设置值,选择器样式使用斜杠表示状态
     *
     * @param value
     */
    private void setValue_style_a(String value) {
        // An empty value is replaced by the cell's initial value and reported as a change, so
        // stored data matches what is shown.
        if (TextUtils.isEmpty(value)) {
            value = cell.getInitValue();
            if (cellViewListen != null) {
                cellViewListen.onValueChange(cell.getDataKey(), value);
            }
        }
        if (value.equals(cell.getOnValue())) {
            switchView.setChecked(true);
        } else if (value.equals(cell.getOffValue())) {
            switchView.setChecked(false);
        } else {
            showError("【" + cell.getTitle() + "】出现异常值：" + value);
            switchView.setChecked(false);
        }
    }

    /**
     * 设置值,选择器样式使用图标变化表示状态
     *
     * @param value
     */
    public void setValue_style_b(String value) {
        // Same fallback as style a: use the cell's initial value and notify the listener.
        if (TextUtils.isEmpty(value)) {
            // 没有值
            // 使用默认值
            value = cell.getInitValue();
            if (cellViewListen != null) {
                // 通知值发生变化
                cellViewListen.onValueChange(cell.getDataKey(), value);
            }
        }
        setText(getName(value));
        // Hides the error view when its text is an abnormal-value message like those built below
        // and in getName; other errors stay visible.
        if (tvErrorView.getText().toString().contains("异常值")){
            tvErrorView.setVisibility(View.GONE);
        }


        // 改变UI显示
        if (value.equals(cell.getOnValue())) {//开

            tvValue.setSelected(true);

        } else if (value.equals(cell.getOffValue())) {//关

            tvValue.setSelected(false);

        } else {

            // A value matching neither on nor off leaves the selected state unchanged and only
            // shows an error with the cell title and value.
            showError("【" + cell.getTitle() + "】出现异常值：" + value);
        }
    }

    /**
     * 根据value查询字典中的名称
     *
     * @param value
     * @return
     */
    private String getName(String value) {

        String displayValue = value;
        if (dictionary != null) {
            DictionaryItem dictionaryItem = dictionary.getDictionaryItemByCode(value);
            if (dictionaryItem != null) {
                displayValue = dictionaryItem.toString();
            } else {
                // An unknown code still comes back as the raw value, with the error shown
                // alongside.
                showError("【" + cell.getTitle() + "】出现异常值：" + value);
            }
        }
        return displayValue;
    }

    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
        // The boolean from initSwitch is ignored. The cell must already be set, and the dictionary
        // must not be null.
        initSwitch(cell, dictionary);
    }

    /**
     * Fills in whichever of on/off is missing, using only the first two dictionary items. Example:
     * items ("0","否"),("1","是"). With on "1" given, off becomes "0". With both empty, item 0's
     * name contains 否, so off is "0" and on is "1". Returns false and changes nothing when there
     * are fewer than two items.
     */
    private boolean initSwitch(MzCell cell, Dictionary dictionary) {
        String onValue = cell.getOnValue();
        String offValue = cell.getOffValue();
        if (!(TextUtils.isEmpty(onValue) || TextUtils.isEmpty(offValue))) {
            return true;
        }

        List<DictionaryItem> dictionaryItems = dictionary.getItems();
        if (dictionaryItems.size() < 2) {
            return false;
        }

        DictionaryItem offItem = dictionaryItems.get(0);
        DictionaryItem onItem = dictionaryItems.get(1);

        if (!TextUtils.isEmpty(onValue)) {
            // Codes are compared ignoring case. A given value that matches neither item leaves its
            // counterpart empty.
            if (onValue.equalsIgnoreCase(offItem.getCode())) {
                cell.setOffValue(onItem.getCode());
            } else if (onValue.equalsIgnoreCase(onItem.getCode())) {
                cell.setOffValue(offItem.getCode());
            }
        } else if (!TextUtils.isEmpty(offValue)) {
            if (offValue.equalsIgnoreCase(offItem.getCode())) {
                cell.setOnValue(onItem.getCode());
            } else if (offValue.equalsIgnoreCase(onItem.getCode())) {
                cell.setOnValue(offItem.getCode());
            }
        } else {
            // With neither value set, an item whose name contains 否, 未 or 不 becomes the off value.
            // Otherwise item 0 is off and item 1 is on.
            if (offItem.toString().contains("否") || offItem.toString().contains("未")
                    || offItem.toString().contains("不")) {
                cell.setOffValue(offItem.getCode());
                cell.setOnValue(onItem.getCode());
            } else if (onItem.toString().contains("否") || onItem.toString().contains("未")
                    || onItem.toString().contains("不")) {
                cell.setOffValue(onItem.getCode());
                cell.setOnValue(offItem.getCode());
            } else {
                cell.setOffValue(offItem.getCode());
                cell.setOnValue(onItem.getCode());
            }
        }
        return true;
    }

    public void initData(IDictionaryModel dictionaryModel, String value) {
        // Shows the raw value at once, before the dictionary arrives to supply its display name.
        setText(value);

        // 初始化字典
        dictionaryModel.getDictionary(cell, null, new ResponseCallback<Dictionary>() {
            @Override
            public void success(Dictionary result) {

                // Runs before setValue so that on/off values exist when the value is compared
                // against them.
                setDictionary(result);
                // Queued on the view's message queue, whichever thread delivers the callback.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setValue(value);
                    }

                });
            }

            @Override
            public void fail(final String errorMsg) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // 显示错误信息
                        showError("【" + cell.getTitle() + "】获取字典失败：" + errorMsg);
                    }

                });
            }
        });
    }

    @Override
    public String getText() {
        // Always empty; the chosen value reaches callers only through onValueChange.
        return "";
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public void setValueIcon(int resId) {

    }
}

/*
 * Cell view for entering a number through a NumberPanel dialog. setCell copies the decimal digits
 * and unit from the cell; the unit is appended in grey to the displayed title and in brackets to
 * the panel title. A click on an enabled cell, or continueEditing, opens the panel configured from
 * the cell's digits, maximum length, range rule and error handling. The panel reports back through
 * panelListen, which formats and stores the value and forwards the change to cellViewListen.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lorvetec.common.R;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.rule.RangeRule;
import com.lorvetec.common.panel.BasePanel;
import com.lorvetec.common.panel.NumberPanel;

public class MzNumberView extends MzCellView {

    private RangeRule rangeRule;
    /**
     * Returned by getType and passed to every panel. init sets it to 2, and setNumberType can
     * change it.
     */
    private int numberType;
    private String unit;
    private int decimalDigits;

    public MzNumberView(Context context, int type) {
        super(context, type);
        // Only this constructor gives panelListen a context. panelListen already exists here
        // because field initializers run before the rest of the constructor body.
        panelListen.setContext(context);
        init();
    }

    public MzNumberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void continueEditing() {
        showPanel(getContext());
    }

    private void showPanel(Context context) {
        if (this.cellViewListen != null) {
            if (this.cellViewListen.beforeEditCellView(this)) {
                return;
            }
        }

        String panelTitle = getPanelTitle();
        // The panel starts from the text currently shown, not from a separately stored value.
        NumberPanel panel = new NumberPanel(context, panelTitle, this.getText(), null);
        int decimalDigit = cell.getDecimalDigits();
        int maxLen = cell.getMaxLen();
        panel.setDecimalDigits(decimalDigit);
        panel.setMaxLen(maxLen);
        panel.addInputRule(this.rangeRule);
        panel.setErrorHading(cell.getErrorHandling());
        panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cellViewListen != null) {
                    cellViewListen.ClearCurrentFocusView();
                }
            }
        });

        panel.setDataKey(cell.getDataKey());

        panel.setNumberType(this.numberType);
        panel.setPanelListen(panelListen);
        panel.show();
    }

    private String getPanelTitle() {
        String title = cell.getTitle();

        // Uses the cell's unit rather than the unit field: title "Area" with unit "m2" gives
        // "Area(m2)".
        if (!TextUtils.isEmpty(cell.getUnit())) {
            title += "(" + cell.getUnit() + ")";
        }

        return title;
    }

    public MzNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Called from every constructor. The default type 2 holds until setNumberType is called, and
     * the value icon is hidden.
     */
    private void init() {
        // 默认数字类型
        setNumberType(2);

        findViewById(R.id.ll_content_cell_view_layout).setOnClickListener(listen);

        // 隐藏值图标
        this.setValueIconVisible(View.INVISIBLE);
    }

    @Override
    protected int getDefaultHint(MzCell cell) {
        return R.string.cell_hint_number;
    }

    public void setNumberType(int numberType) {
        this.numberType = numberType;
    }

    public void setUnit(String unit) {
        // Null becomes an empty string. setTitle then rebuilds the title through
        // getShowTitleContent so that the new unit appears.
        this.unit = unit == null ? "" : unit;
        // 单位变化，需要重新设置标题内容
        setTitle(cell.getTitle());
    }

    @Override
    public void setValue(String value) {
        // Only type-3 cells with a positive digit count go through formatStr. decimalDigits stays
        // zero until setCell runs.
        if (cell.getType() == 3) {//小数
            if (decimalDigits > 0) {
                value = formatStr(value, decimalDigits);
            }
        }
        super.setValue(value);
    }

    /**
     * 设置控件属性
     *
     * @param cell
     */
    @Override
    public void setCell(MzCell cell) {
        super.setCell(cell);

        // Caches the digit count that setValue reads.
        decimalDigits = cell.getDecimalDigits();
        setUnit(cell.getUnit());
    }

    @Override
    public int getType() {
        return numberType;
    }

    /**
     * 标题内容，有单位时以灰色追加单位
     *
     * @return
     */
    @Override
    protected String getShowTitleContent() {
        String showTitleContent = super.getShowTitleContent();
        if (!TextUtils.isEmpty(unit)) {
            // The unit is wrapped in an HTML font tag, e.g. "Area" with unit "m2" becomes "Area"
            // followed by "  (m2)" in #999999.
            showTitleContent += "<font color=\"#999999\">" + "  (" + unit + ")" + "</font>";
        }

        return showTitleContent;
    }

    public void setRangeRule(RangeRule rangeRule) {
        this.rangeRule = rangeRule;
    }

    // ================================特殊控件处理==============================================
    public View clickView;
    private BasePanel.IPanelListen panelListen = new BasePanel.IPanelListen(null) {
        @Override
        public boolean onValueChange_try(String code, String value) {
            // The entered value goes through setValue, so type-3 formatting applies before the
            // listener hears of it.
            MzNumberView.this.setValue(value);

            if (cellViewListen != null) {
                cellViewListen.onValueChange(code, value);
            }
            return false;
        }

        @Override
        public boolean beforeValueChange_try(String code, String value) {
            if (cellViewListen != null) {
                // Passes the listener's answer back to the panel; with no listener it returns
                // false.
                return cellViewListen.beforeValueChange(code, value);
            }
            return false;
        }
    };
    private View.OnClickListener listen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (cell.isUnEnabled()) {
                clickView = v;
                showEditWarning(v.getContext());
                return;
            }
            showPanel(v.getContext());
        }
    };
}

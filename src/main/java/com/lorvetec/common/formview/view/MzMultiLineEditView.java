/*
 * Extends the single-line edit cell into a multi-line text field with a template button. The
 * button opens a TemplateInputPanel whose callbacks either replace the text or append to it; each
 * change is checked through beforeValueChange, reported to cellViewListen, and clears every cell
 * in the child chain. setTemplates supplies the template list and hides the button while it is
 * null. setCell sizes the text area from the configured height.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorvetec.common.R;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.bean.Templates;
import com.lorvetec.common.panel.TemplateInputPanel;

/**
 * 多行可输入文本型属性字段显示控件
 */
public class MzMultiLineEditView extends MzEditView {

    private final View btnTemplate;

    public MzMultiLineEditView(Context context, int cellWidth) {
        super(context, cellWidth);
        // The icon stays hidden, because the empty overrides below ignore later requests to set or
        // show it.
        valueIcon.setVisibility(GONE);

        btnTemplate = findViewById(R.id.im_template);
        btnTemplate.setOnClickListener(viewLsiten);
    }

    private final OnClickListener viewLsiten = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showTemplateInputPanel(v.getContext());
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.view_multi_line_edit_cell_view_layout;
    }

    private void showTemplateInputPanel(Context context) {
        //触发失去焦点
        if (null != cellViewListen) {
            cellViewListen.beforeEditCellView(this);
        }

        TemplateInputPanel panel = new TemplateInputPanel(context, getDataKey(), getTitle());
        // Templates are looked up per form and field key; the last flag tells the panel whether
        // the field is currently empty.
        panel.initData(templates.getTemplateList(), getTemplateKey(), TextUtils.isEmpty(getText()));
        panel.setPanelListen(new TemplateInputPanel.TemplateInputPanelListen() {

            @Override
            public boolean beforeSelectChange(String key, String value) {
                boolean result = false;
                if (null != cellViewListen) {
                    // A null selection is passed on as an empty string.
                    if (value == null) {
                        value = "";
                    }
                    result = cellViewListen.beforeValueChange(key, value);
                }
                return result;
            }

            @Override
            public boolean onSelectItems(String key, String value) {
                if (value == null) {
                    setText("");
                } else {
                    setText(value);
                }
                if (null != cellViewListen) {
                    if (value == null) {
                        value = "";
                    }
                    cellViewListen.onValueChange(key, value);

                    // After the change, every cell reachable through getChildCell is set to empty,
                    // stopping at the first null.
                    MzCell childCell = cell.getChildCell();
                    while (null != childCell) {
                        //清空所有链属性
                        cellViewListen.onValueChange(childCell.getDataKey(), "");
                        childCell = childCell.getChildCell();
                    }
                }
                return false;
            }

            @Override
            public boolean appendValue(String key, String value) {
                //将新添加的文字，追加到已存在的文字末尾
                String tempValue = getText() + value;
                onSelectItems(key, tempValue);
                return false;
            }
        });
        panel.show();
        panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != cellViewListen) {
                    cellViewListen.ClearCurrentFocusView();
                }
            }
        });
    }

    private String getTemplateKey() {
        // For example, formId "f1" and data key "note" give "f1-note".
        return formId + "-" + cell.getDataKey();
    }


    @Override
    public void setValueIcon(int resid) {
        //多行文本，不可以被单行链属性替换掉
    }

    @Override
    public void setValueIconVisible(int visibility) {
        //多行文本，不可以被单行链属性替换掉
    }

    @Override
    protected void forbiddenfNewline() {
        //不用关闭换行输入
    }

    @Override
    public int getType() {
        return 1;
    }

    private Templates templates;

    @Override
    public void setCell(MzCell cell) {
        super.setCell(cell);
        int defaultHeight = cell.getHeight();
        // Positive heights are dp scaled by density, so 100 at density 3.0 gives 300 pixels; -2
        // means wrap content with a 120 dp minimum, and zero or other negatives leave the layout
        // height unchanged.
        if (defaultHeight > 0) {
            ViewGroup.LayoutParams params = tvValue.getLayoutParams();
            params.height = (int) (defaultHeight * getResources().getDisplayMetrics().density);
        } else if (defaultHeight < 0) {
            ViewGroup.LayoutParams params = tvValue.getLayoutParams();
            if (defaultHeight == -2/*wrap*/) {
                //配置文件的高度为 -2时，这里使用wrap，且设置最小高度为120dp
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tvValue.setMinHeight((int) (getResources().getDisplayMetrics().density * 120));
            }
        }
    }

    public void setTemplates(Templates templates) {
        this.templates = templates;
        // Null templates hide the button, so no click can open the panel without a template list.
        btnTemplate.setVisibility(null == templates ? View.GONE : View.VISIBLE);
    }
}

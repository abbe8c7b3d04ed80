/*
 * Shows a bar with an add-field button and an import-template button inside a form. The
 * constructor finds both buttons and attaches one shared click listener; initData then stores the
 * host callbacks and sets each button's visibility from them. The bar holds no value, so its text,
 * key, cell, icon and error overrides do nothing or return an empty string.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;
import android.view.View;

import com.lorvetec.common.R;
import com.lorvetec.common.formview.bean.MzCell;

public class DynamicSplitBar extends MzCellView {
    private View btnAdd;
    private View importTemplate;
    private DynamicCellViewListen dynamicCellViewListen;
    /**
     * Dispatches by view id to the stored callbacks, so initData must run before either button can
     * be tapped.
     */
    private View.OnClickListener viewListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_add_field_dynamic_bar) {
                dynamicCellViewListen.addEditFieldView(v.getContext());
            } else if (id == R.id.btn_import_template_dynamic_bar) {
                dynamicCellViewListen.importTemplate(v.getContext());
            }
        }
    };

    public DynamicSplitBar(Context context) {
        super(context, 1);
        // Called here so both buttons are found and wired before initData uses them.
        initView(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_dynamic_split_bar_cell_view_layout;
    }

    @Override
    public void initView(Context context) {
        btnAdd = findViewById(R.id.btn_add_field_dynamic_bar);
        importTemplate = findViewById(R.id.btn_import_template_dynamic_bar);
        btnAdd.setOnClickListener(viewListen);
        importTemplate.setOnClickListener(viewListen);
    }

    public void initData(DynamicCellViewListen dynamic) {
        dynamicCellViewListen = dynamic;
        // INVISIBLE, not GONE, hides a button while keeping its space in the bar.
        btnAdd.setVisibility(dynamic.isShowAddButton() ? View.VISIBLE : View.INVISIBLE);
        importTemplate.setVisibility(dynamic.isShowImportTemplate() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected String getShowTitleContent() {
        return "";
    }

    @Override
    public void setHint(String hintContent) {

    }

    @Override
    public String getText() {
        return "";
    }

    @Override
    public void setText(String s) {

    }

    @Override
    public void setDataKey(String key) {

    }

    @Override
    public void setCell(MzCell cell) {

    }

    @Override
    public void setTitleIcon(int resId) {

    }

    @Override
    public void setValueIcon(int resId) {

    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void setErrorViewVisiblity(int v) {

    }

    @Override
    public void setSplitLineVisiblity(int v) {

    }
}

/*
 * An EditText used as a cell's input box: the one- and two-argument constructors chain down to the
 * three-argument one, and editability is left to the superclass default.
 */
package com.lorvetec.common.excel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 用于输入的控件
 */
public class CellView extends EditText {
    public CellView(Context context) {
        this(context, null);
    }

    public CellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean click = false;

    @Override
    protected boolean getDefaultEditable() {
        return super.getDefaultEditable();
    }
}

/*
 * Shows a read-only label cell with a text-only layout and the icon hidden, passing a width of 1
 * to the base view. setCell scales a positive configured height, in dp, by screen density onto the
 * value text.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;
import android.view.ViewGroup;

import com.lorvetec.common.R;
import com.lorvetec.common.formview.bean.MzCell;

public class MzLabelView extends MzCellView {

    public MzLabelView(Context context) {
        super(context, 1);

        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_edit_cell_view_layout_h_text_view;
    }

    private void initView() {
        valueIcon.setVisibility(GONE);
    }

    @Override
    public void setCell(MzCell cell) {
        super.setCell(cell);
        int defaultHeight = cell.getHeight();
        if (defaultHeight > 0) {
            ViewGroup.LayoutParams params = tvValue.getLayoutParams();
            // For example, a height of 40 on a density-2.0 screen gives 80 pixels.
            params.height = (int) (defaultHeight * getResources().getDisplayMetrics().density);
        }
    }

    @Override
    public int getType() {
        return 13;
    }
}

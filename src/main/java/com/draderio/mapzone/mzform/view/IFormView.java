package com.draderio.mapzone.mzform.view;

import android.widget.TextView;

/**
 * 表单视图：编辑某个单元格，面板大小变化时调整显示
 */
public interface IFormView {
    /**
     * 编辑该单元格
     */
    void editCellView(TextView textView);

    /**
     * 输入面板大小变化（按面板高度滚动表单，使文本框可见）
     */
    void onPanelSizeChange(int panelWidth, int panelHeight);
}

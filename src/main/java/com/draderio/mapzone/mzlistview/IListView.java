package com.draderio.mapzone.mzlistview;

import android.widget.TextView;

/**
 * 可编辑列表视图
 */
public interface IListView {
    /**
     * 取某行某字段的单元格视图
     */
    TextView getCellView(int position, String field);

    /**
     * 设置当前编辑的单元格
     */
    void setCurrentEditView(TextView tv);

    /**
     * 清除当前编辑单元格
     */
    void clearFocusView();

    /**
     * 输入面板大小变化
     */
    void onPanelSizeChange(int width, int height);
}

package com.draderio.mapzone.widget.listview;

/**
 * 可编辑列表：写入单元格的值并刷新界面
 */
public interface ListViewListener {
    /**
     * 设置某行某字段的值
     */
    void setDataRowValue(String field, String value, int position);

    /**
     * 操作后刷新列表（删除时去掉该行）
     */
    void updateListViewUI(int position, boolean deleteItem);

    /**
     * 选中某行并按操作展开或收起
     */
    void selPosUpdateListViewUi(int groupPosition, String expandOperation);
}

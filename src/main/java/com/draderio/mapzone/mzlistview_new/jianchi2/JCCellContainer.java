/*
 * Builds every list cell as an editable EditCell bound to the single StructField set through
 * setStrainsField.
 */
package com.draderio.mapzone.mzlistview_new.jianchi2;

import android.content.Context;

import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.ListCellContainer;
import com.draderio.mapzone.mzlistview_new.editlist.EditCell;

/**
 * 简易单株检尺列表的单元格容器
 */
public class JCCellContainer extends ListCellContainer {
    /**
     * Null until setStrainsField is called, so cells created before then get a null field.
     */
    private StructField strainsField;


    public JCCellContainer(Context context) {
        super(context);
    }



    /**
     * 设置新建单元格所用的字段
     *
     * */
    public void setStrainsField(StructField strainsField) {
        this.strainsField = strainsField;
    }


    /**
     *
     * 创建可编辑的单元格
     *
     * */
    @Override
    public Cell createCell(int row, int col) {
        EditCell editCell = new EditCell(row, col);
        editCell.setStructField(strainsField);
        return editCell;
    }



}

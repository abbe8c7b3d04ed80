package com.lorvetec.common.formview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;

import java.util.List;

/**
 * Callbacks from cell views to the hosting form.
 */
public interface CellViewListen {
    /**
     * 数据值发生改变。
     */
    void onValueChange(String DataKey, String value);

    /**
     * 通知单元格值变了
     *
     * @param key dataKey
     * @param value 值
     */
    void onInputChanged(String key, String value);

    /**
     * 数据值变化之前，如果返回为true，则不修改当前的值
     *
     * @param dataKey  改变的dataKey
     * @param newValue 新的值
     * @return true 不执行值的修改
     */
    boolean beforeValueChange(String dataKey, String newValue);

    /**
     * 获取字典
     *
     * @param cell       当前字段对象
     * @param parentKeys 父布局DataKey集合
     * @return 当前字段对应的父布局字典对象
     */
    Dictionary getDictionary(MzCell cell, List<String> parentKeys);

    /**
     * For custom cells, createCustomView builds the view and bindCustomView fills it with the cell
     * and its data.
     */
    void bindCustomView(View view, MzCell cell, IDataBean data);

    View createCustomView(Context context, ViewGroup viewGroup, MzCell cell);

    /**
     * 清除表单自动获取焦点的View
     */
    boolean ClearCurrentFocusView();

    /**
     * 当MzCellView即将可编辑时，回调此方法。
     *
     * @param cellView 即将编辑的单元格
     * @return 是否阻止编辑
     */
    boolean beforeEditCellView(MzCellView cellView);
}

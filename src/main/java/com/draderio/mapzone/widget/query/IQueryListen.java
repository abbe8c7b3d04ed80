package com.draderio.mapzone.widget.query;

/**
 * 判断查询条件行是否未填写，并给出未选择时的占位文字
 */
public interface IQueryListen {
    /**
     * @param field     字段
     * @param valueText 关系或值的显示文字
     * @param value     值
     * @return 该行是否未填写完整
     */
    boolean isEmpty(String field, String valueText, String value);

    /**
     * 字段未选择时显示的文字
     */
    String getEmptyField();

    String getEmptyOperator();

    String getEmptyValue();
}

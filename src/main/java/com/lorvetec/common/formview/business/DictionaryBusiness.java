package com.lorvetec.common.formview.business;

import com.lorvetec.common.dictionary.DictionaryItem;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzField;

/**
 * 字典业务类
 */
public abstract class DictionaryBusiness {

    /**
     * 判断给定的候选项内容与value是否匹配
     *
     * @param value
     *         表单当前字段值
     * @param item
     *         待匹配的候选项内容
     */
    public abstract boolean match(String value, String item);

    /**
     * 将选中的字典项转换成表单对应的字段值
     *
     * @param dataField
     *         数据项配置描述
     * @param item
     *         字典项内容
     */
    public abstract String dictionaryItem2Value(MzField dataField, DictionaryItem item);

    /**
     * 字段值改变回调
     * 此回调用于业务层对高度定制的功能支持
     *
     * @param dataBean
     *         表单数据对象
     * @param datakey
     *         字段标识
     * @param value
     *         改变后的值
     */
    public abstract void onValueChange(IDataBean dataBean, String datakey, String value);

}

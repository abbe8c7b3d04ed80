/*
 * Callback through which the form helper reports a changed data classification.
 */
package com.lorvetec.common.listen;

import com.lorvetec.common.bean.DataClasses;

public interface DynamicFormListen {

    /**
     * 数据分类改变监听
     *
     * @param dataClasses 选择的数据分类对象
     */
    void onDataClassChange(DataClasses dataClasses);
}

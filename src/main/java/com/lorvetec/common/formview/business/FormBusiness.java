package com.lorvetec.common.formview.business;

import com.lorvetec.common.formview.model.IDictionaryModel;

/**
 * 属性界面业务类基类
 */
@Deprecated
public abstract class FormBusiness  implements IFormBusiness {
    /**
     * 初始化字典数据模型
     *
     * @param dictionaryModel
     */
    @Override
    public abstract void initDictionaryModel(String formId, IDictionaryModel dictionaryModel);

}

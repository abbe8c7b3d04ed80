package com.lorvetec.common.bean;

import com.lorvetec.common.formview.bean.DetailsForm;
import com.lorvetec.common.formview.bean.FillRule;
import com.lorvetec.common.formview.bean.IDataBean;

/**
 * 填写 规则 执行器
 */
public interface IFillRulesActuator {


    /**
     * 执行填写规则
     *
     * @param contrastFormBean 对比表单
     * @param fillRule         填写规则
     * @param dataBean         数据实现
     * @return 是否已处理此条规则
     */
    boolean execute(DetailsForm contrastFormBean,
                    FillRule fillRule,
                    IDataBean dataBean);
}

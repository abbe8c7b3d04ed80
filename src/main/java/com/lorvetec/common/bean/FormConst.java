package com.lorvetec.common.bean;

/**
 * 涉及Cell类型为MzCell.TYPE_AUTO的业务常量定义
 *
 */
public class FormConst {
    /**
     * 创建应用的主键字段名称
     */
    public static final String FN_APP_ID = "c_app_id";
}

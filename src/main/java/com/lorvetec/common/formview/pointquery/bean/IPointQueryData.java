/*
 * Contract for the content of a point-query popup: a title, a form template with its data, and
 * optional field lists for layout.
 */
package com.lorvetec.common.formview.pointquery.bean;

import com.lorvetec.common.formview.bean.DetailsForm;
import com.lorvetec.common.formview.bean.IDataBean;

import java.util.List;

/**
 * 点选查询内容接口
 */
public interface IPointQueryData {

    /**
     * 点选查询标题显示内容
     */
    String getTitle();


    /**
     * 返回行政区划字段
     */
    List<String> getPoliticalFields();


    /**
     * 返回详情默认显示字段
     */
    List<String> getPriorityShownFields();

    /**
     * Its cells supply the rows shown.
     */
    DetailsForm getForm();

    /**
     * Looked up by each cell's dataKey.
     */
    IDataBean getData();


}

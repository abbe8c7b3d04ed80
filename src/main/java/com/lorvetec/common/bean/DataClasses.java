/*
 * Holds the description of one layer of business data: its id, name, owning user, geometry type
 * and a DetailsForm whose first page provides the field list. Field access goes through getFields,
 * which returns null when there is no form or no first page, so addField and addFields do nothing
 * in that case.
 */
package com.lorvetec.common.bean;

import android.text.TextUtils;

import com.lorvetec.common.formview.bean.DetailsForm;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.bean.MzForm;
import com.lorvetec.common.formview.model.IDictionaryModel;

import java.util.List;

/**
 * 业务数据描述
 */
public class DataClasses {
    /**
     * 用户Id
     */
    private String userId;

    /**
     * 图层编码
     */
    private String dataClassesId;

    /**
     * 图层名称
     */
    private  String dataClassesName;

    /**
     * 图层的几何类型
     */
    private String geomType;

    /**
     * 数据字段
     */
    protected DetailsForm detailsForm;

    public DataClasses(String dataClassesId, String dataClassesName, String userId, String geomType) {
        this.userId = userId;
        this.dataClassesId = dataClassesId;
        this.dataClassesName = dataClassesName;
        this.geomType = geomType;
    }

    @Override
    public String toString() {
        // Reads through the getter, so a subclass override of getDataClassesName is used and
        // stored in the field; a null or empty name falls back to the layer id.
        dataClassesName = getDataClassesName();
        return TextUtils.isEmpty(dataClassesName) ? getDataClassesId() : dataClassesName;
    }

    /**
     * 获取先图层的几何类型
     *
     * @return String 图层的几何类型
     */
    public String getGeomType() {
        return geomType;
    }

    /**
     * 设置图层的几何类型
     *
     * @param geomType 图层的几何类型
     */
    public void setGeomType(String geomType) {
        this.geomType = geomType;
    }


    /**
     * 获取用户Id
     *
     * @return userId 用户Id
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 获取图层编号
     *
     * @return dataClassesId 图层编码
     */
    public String getDataClassesId() {
        return dataClassesId;
    }

    /**
     * 获取图层名称
     *
     * @return dataClassesName
     */
    public String getDataClassesName() {
        return dataClassesName;
    }

    /**
     * 获取默认页的业务字段
     *
     * @return List<MzCell> 字段列表
     */
    public List<MzCell> getFields() {
        if (detailsForm == null) {
            return null;
        }

        // Page 0 is treated as the default page that holds the layer's fields.
        MzForm detailsPage = detailsForm.getForm(0);

        return detailsPage != null ? detailsPage.getCells() : null;
    }

    /**
     * 增加字段
     * @param cellInfo
     */
    public void addField(MzCell cellInfo) {
        List<MzCell> fields = getFields();

        // Adds to whatever list getFields returns; when it is null the cell is dropped without
        // notice.
        if (fields != null) {
            fields.add(cellInfo);
        }
    }

    /**
     * 增加字段
     * @param cellInfo
     */
    public void addFields(List<MzCell> cellInfo) {
        List<MzCell> fields = getFields();

        if (fields != null) {
            fields.addAll(cellInfo);
        }
    }

    public IDictionaryModel getDictionaryModel () {
        // Null when no form is attached.
        if (detailsForm == null) {
            return null;
        }
        return detailsForm.getDictionaryModel();
    }

    public DetailsForm getDetailsForm() {
        return detailsForm;
    }
}

/*
 * Adapts an IDataBean to the camera module's IRecord. The table id and field values come from the
 * bean, and addAdjunct builds a DefaultAdjunctBean with a fresh UUID and the current time, then
 * adds it to the bean's adjunct model. The picture name format and watermark info are both null.
 */
package com.lorvetec.common.formview.bean;

import android.text.TextUtils;

import com.lorvetec.common.formview.model.IAdjunctModel;
import com.calvira.dradavo.utils.DateTimeUtil;

import java.util.UUID;

import main.com.mapzone_utils_camera.bean.IRecord;
import main.com.mapzone_utils_camera.bean.WaterMarkInfo;

public class DefaultRecord implements IRecord {

    private IDataBean dataBean;

    public DefaultRecord(IDataBean dataBean) {
        this.dataBean = dataBean;
    }

    @Override
    public String getTableId() {
        return dataBean.getTableId();
    }

    /**
     * The record id is read from the data bean's "MZGUID" field (a form's JSON keys are upper
     * case), else from "mzguid".
     */
    @Override
    public String getDataId() {
        String dataId = dataBean.getValue("MZGUID");
        return TextUtils.isEmpty(dataId) ? dataBean.getValue("mzguid") : dataId;
    }

    @Override
    public String getValue(String fieldName) {
        return dataBean.getValue(fieldName);
    }

    @Override
    public void addAdjunct(int adjunctType, String groupName, String relativePath, String pictureName) {
        IAdjunctModel adjunctModel = dataBean.getAdjunctModel();
        // When the bean has no adjunct model, as with a JsonDataBean before setAdjunctModel, the
        // new adjunct is silently dropped.
        if (adjunctModel != null) {
            adjunctModel
                    .addAdjunct(createAdjunct(adjunctType, groupName, relativePath, pictureName));
        }
    }

    @Override
    public String getPictureNameFormat() {
        return null;
    }

    @Override
    public WaterMarkInfo getWaterMarkInfo() {
        return null;
    }

    private IAdjunct createAdjunct(int adjunctType, String groupName, String relativePath, String pictureName) {
        // The table and record ids are read when the adjunct is created, so the adjunct keeps the
        // ids the record had at that moment.
        String tableId = getTableId();
        String dataId = getDataId();
        // A random UUID gives each call a distinct adjunct id, even for the same picture name.
        String adjunctId = UUID.randomUUID().toString();
        String createTime = DateTimeUtil.getCurrentDateTime();

        IAdjunct adjunct = new DefaultAdjunctBean(adjunctType, adjunctId, groupName, tableId,
                dataId, createTime, relativePath, pictureName);
        return adjunct;
    }
}

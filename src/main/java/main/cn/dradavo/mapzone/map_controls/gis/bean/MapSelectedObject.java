/*
 * Identifies one feature on a map layer by its layer and id string, and resolves its attribute
 * row, geometry and display text on demand. Nothing is cached: each call to getDataRow or
 * getGeometry runs a fresh query on the FeatureLayer's table that matches pk_uid to the id and
 * takes the first row returned, and toString may run the same query. A layer that is not a
 * FeatureLayer, or one with no table, yields null data and a description built from the id alone.
 */
package main.cn.dradavo.mapzone.map_controls.gis.bean;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.label.ILabel;
import main.cn.dradavo.mapzone.map_controls.gis.label.LabelMultiple;
import main.cn.dradavo.mapzone.map_controls.gis.label.LabelSingle;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;

/**
 * 功能：用于获取地物属性数据
 */
public class MapSelectedObject {
    private String id;
    private ILayer container;

    public MapSelectedObject(ILayer container, String id) {
        this.container = container;
        this.id = id;
    }

    public ILayer getContainer() {
        return container;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Joins the layer name and the id with a colon, so layer "Roads" and id "7" give "Roads: 7".
     */
    public String getItemName() {
        return container.getName() + ": " + getId();
    }

    public DataRow getDataRow() {
        if (container instanceof FeatureLayer) {
            FeatureLayer featureLayer = (FeatureLayer) container;
            Table table = featureLayer.getTable();
            if (table != null) {
                // The id is placed unquoted in the condition, so an id of "12" gives pk_uid=12,
                // and only the first matching row is used.
                DataRow dr = table.Query("*", "pk_uid=" + getId()).get(0);
                return dr;
            }
        }
        return null;
    }

    /**
     * 如果在结构符里面有记录点描述的字段，则会使用描述字段，否则使用标注描述，都没有时使用ID来描述。
     */
    @Override
    public String toString() {
        // This stays empty for a container that is not a FeatureLayer, which gives output such as
        // "() 索引:7".
        String layerName = "";
        String objDescribe = null;
        if (container instanceof FeatureLayer) {
            FeatureLayer featureLayer = (FeatureLayer) container;
            layerName = featureLayer.getName();
            Table table = featureLayer.getTable();
            Struct pStruct = table == null ? null : table.getStructInfo();

            // The struct's distinguishable field is tried first, then the layer label, and the id
            // fallback below is used last.
            if (pStruct != null && !TextUtils.isEmpty(pStruct.getDistinguishableValue())) {
                objDescribe = pStruct.getDistinguishable(table.Query("*", "pk_uid=" + id).get(0));
            } else {
                ILabel pLabel = featureLayer.getiLabel();
                // A label and a table are both needed to fetch the row that the label describes.
                if (pLabel != null && table != null) {
                    DataRow dr = table.Query("*", "pk_uid=" + id).get(0);
                    objDescribe = getLableDescribe(pLabel, dr, table);
                }
            }
        }
        if (TextUtils.isEmpty(objDescribe)) {
            return "(" + layerName + ") 索引" + ":" + id + "";
        }
        return "(" + layerName + ") " + objDescribe;
    }

    /**
     * Builds text from a label: a single label gives alias:value for its field, a multiple label
     * joins the text of its two parts recursively, and any other kind of label gives null.
     */
    private String getLableDescribe(ILabel pLabel, DataRow dr, Table table) {
        String objDescribe = null;
        if (pLabel instanceof LabelSingle) {
            LabelSingle labelSingle = (LabelSingle) pLabel;
            String LabelSingleExpression = labelSingle.getExpression();
            // Drops the first and last characters of the expression, so "[NAME]" gives NAME.
            String fieldName = LabelSingleExpression.substring(1,
                    LabelSingleExpression.length() - 1);
            // If the field is not in the table structure, the bare field name becomes the
            // description.
            objDescribe = fieldName;
            if (table.getStructField(fieldName) != null) {
                objDescribe = table.getStructField(fieldName).sFieldAliasName
                        + ":" + dr.getValueName(fieldName) + " ";
            }
            return objDescribe;
        } else if (pLabel instanceof LabelMultiple) {
            LabelMultiple labelMultiple = (LabelMultiple) pLabel;
            // A null from either part appears as the text "null" in the joined string.
            return getLableDescribe(labelMultiple.getLabA(), dr, table)
                    + getLableDescribe(labelMultiple.getLabB(), dr, table);
        } else {
            return objDescribe;
        }
    }


    public IGeometry getGeometry() {
        DataRow pDataRow = getDataRow();
        if (pDataRow == null) {
            return null;
        }
        // The cast relies on the row's geometry object implementing IGeometry.
        return (IGeometry) pDataRow.getGeometry();
    }

    /**
     * Returns the same value as getId.
     */
    public String getID() {
        return id;
    }
}

/*
 * Fills configured attribute fields of edited rows from fixed or geometry-derived constants,
 * environment variables, or a feature found in another layer. autoFill runs autoFillFieldValue on
 * each row. That method writes constant and environment values at once, groups cross-layer rules
 * by upper-cased table name, and then resolves each group against the matching feature layer.
 * Problems such as missing fields, tables or layers are gathered as text, and autoFill shows one
 * such message in an alert titled with the app name. Exceptions go to MapControl.saveError rather
 * than to the caller.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import android.text.TextUtils;

import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.draderio.mapzone.data.bean.AutoFillFieldValueBean;
import com.draderio.mapzone.data.bean.FieldAutoFillConst;
import com.draderio.mapzone.data.bean.FieldAutoFillCrossLayer;
import com.draderio.mapzone.data.bean.FieldAutoFillEnvironmentVar;
import com.draderio.mapzone.data.bean.IFieldAutoFill;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.MzFormatUtil;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchPretreatment;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class AutoFillAttributeBiz {

    /**
     * Edit kind, meant to hold one of the EDITING_TYPE constants; only setType assigns it.
     */
    private int type = 0;// 编辑类型

    public static final int EDITING_TYPE_ADD = 0;// 添加

    public static final int EDITING_TYPE_MERGE = 1;// 合并

    public static final int EDITING_TYPE_SPLIT = 2;// 分割

    public static final int EDITING_TYPE_RESHAPE = 3;// 修改形状

    public void setType(int t) {
        type = t;
    }


    public void autoFill(MapControl mapControl, Table table, List<DataRow> dataRowList) {
        try {
            // A null or empty list returns before any logging, so no dialog can appear.
            if (dataRowList == null || dataRowList.isEmpty()) {
                return;
            }
            MZLog.MZStabilityLog("属性自动填写功能开始");
            String showMsg = "";

            // Each non-empty message replaces the previous one, so only the last row that reported
            // a problem is shown.
            for (DataRow dataRow : dataRowList) {
                String msg = autoFillFieldValue(mapControl, table, dataRow);
                if (!TextUtils.isEmpty(msg)) {
                    showMsg = msg;
                }
            }// end for

            if (!TextUtils.isEmpty(showMsg)) {
                String appName = MapzoneConfig.getInstance().getAppName();
                AlertDialogs.showAlertDialog(mapControl.getContext(), appName, showMsg);
            }
            MZLog.MZStabilityLog("属性自动填写功能结束");
        } catch (Exception e) {
            // An exception from any row stops the loop, so the rows after it are not filled.
            MapControl.saveError(e);
        }

    }

    /**
     * 自动填写值
     */
    private String autoFillFieldValue(MapControl mapControl, Table table, DataRow dataRow) {
        // Holds the problems for this row, each prefixed with a newline; it stays empty when every
        // rule resolved or none are configured.
        String showMsg = "";
        // 获取自动填写字段
        Struct structInfo = table.getStructInfo();
        List<AutoFillFieldValueBean> autoFillFieldValueBeanList =
                structInfo.getAutoFillFieldValues();
        // With no rules configured, the empty message is returned and the row is left unchanged.
        if (autoFillFieldValueBeanList == null || autoFillFieldValueBeanList.size() <= 0) {
            MZLog.MZStabilityLog("未配置属性自动填写");
            return showMsg;
        }
        // table存储，跨图层的table信息，key:表名，value:AutoFillFieldValueBean
        HashMap<String, List<AutoFillFieldValueBean>> tables = new HashMap<>();
        // First pass: constant and environment values are written now, while cross-layer rules are
        // only collected for the second pass.
        for (AutoFillFieldValueBean autoFillFieldValueBean : autoFillFieldValueBeanList) {
            String fieldName = autoFillFieldValueBean.getFieldName();
            StructField structField = structInfo.getStructField(fieldName);
            // A target field missing from this table is reported and its rule skipped, whatever
            // its fill type.
            if (structField == null) {
                showMsg = showMsg + "\n 目标字段(" + fieldName + ") 不存在";
                continue;
            }
            int fillType = autoFillFieldValueBean.getFillType();
            IFieldAutoFill autoFillContent = autoFillFieldValueBean.getAutoFillContent();
            String autoFillValue = null;// 自动填入的值
            // The table name is upper-cased, so rules naming "parcel" and "PARCEL" share one group
            // and one spatial lookup.
            if (fillType == 1) {// 跨图层
                if (autoFillContent instanceof FieldAutoFillCrossLayer) {// 跨图层字段配置
                    FieldAutoFillCrossLayer crossLayer = (FieldAutoFillCrossLayer) autoFillContent;
                    String tableName = crossLayer.getTableName().toUpperCase();
                    List<AutoFillFieldValueBean> tempAutoFillFieldValueBeanList =
                            tables.get(tableName);
                    if (tempAutoFillFieldValueBeanList == null) {
                        tempAutoFillFieldValueBeanList = new ArrayList<>();
                        tables.put(tableName, tempAutoFillFieldValueBeanList);
                    }
                    tempAutoFillFieldValueBeanList.add(autoFillFieldValueBean);
                }// end if
            } else if (fillType == 2) {// 生成固定值
                // Fill type 2 derives its value from this row's geometry or from the constant's
                // text; see autoFillValueByConst.
                if (autoFillContent instanceof FieldAutoFillConst) {// 固定值字段配置
                    FieldAutoFillConst constFix = (FieldAutoFillConst) autoFillContent;
                    IGeometry geometry = (IGeometry) dataRow.getGeometry();
                    autoFillValue = autoFillValueByConst(geometry, constFix);
                }
            } else if (fillType == 4) {// 生成环境变量值
                // Fill type 4 reads the environment variable named in the config. Other fill
                // types, or content of a mismatched class, leave the value null so nothing is
                // written.
                if (autoFillContent instanceof FieldAutoFillEnvironmentVar) {
                    FieldAutoFillEnvironmentVar fieldAutoFillEnvironmentVar =
                            (FieldAutoFillEnvironmentVar) autoFillContent;
                    String environmentVarName = fieldAutoFillEnvironmentVar.getFieldName();
                    autoFillValue =
                            MapzoneConfig.getInstance().getEnvironmentVarManager().getValue(
                                    environmentVarName);
                }// end if
            }
            // Empty results are never written, so an existing value is kept rather than cleared.
            if (!TextUtils.isEmpty(autoFillValue)) {
                // 生成固定值、生成圖層環境變量值
                if (structField.isNumberField()) {
                    // Numeric fields are parsed as doubles and reformatted to the field's decimal
                    // digits. Text that is not a number makes Double.valueOf throw, and autoFill's
                    // catch then ends processing for all remaining rows.
                    int iDecimalDigits = structField.iDecimalDigits;
                    autoFillValue =
                            MzFormatUtil.doubleToString(Double.valueOf(autoFillValue),
                                    iDecimalDigits);
                }
                MZLog.MZStabilityLog("属性自动填写固定值获取，表名[" + dataRow.getTableName() + "]，字段值["
                        + fieldName + "=" + autoFillValue + "]");
                dataRow.setValue(fieldName, autoFillValue);
            }// end if
        }// 对跨图层的数据进行处理
        // Second pass, once per referenced table. The two cached rows ensure each kind of spatial
        // query runs at most once per table for this row.
        for (String tableName : tables.keySet()) {
            List<AutoFillFieldValueBean> autoFillFieldValueBeans = tables.get(tableName);
            // A null layer makes every rule in this group report a failure instead of filling.
            FeatureLayer layer = mapControl.getGeoMap().getFeatureLayerByTableName(tableName);
            DataRow sourceDataRow = null;// 源要素
            DataRow centerDataRow = null;// 中心点图斑或者最大图斑
            IGeometry geometry = (IGeometry) dataRow.getGeometry();
            for (AutoFillFieldValueBean valueBean : autoFillFieldValueBeans) {
                String autoFillValue = null;
                IFieldAutoFill iFieldAutoFill = valueBean.getAutoFillContent();
                // The cast holds because only FieldAutoFillCrossLayer content is put into tables.
                FieldAutoFillCrossLayer crossLayer = (FieldAutoFillCrossLayer) iFieldAutoFill;
                String fieldName = crossLayer.getFieldName();
                // The table is looked up with the configured name as written, while the layer
                // lookup uses the upper-cased key.
                Table table1 = DataManager.getInstance().getTable(crossLayer.getTableName());
                if (table1 == null) {
                    showMsg = showMsg + "\n 目标表(" + crossLayer.getTableName() + ") 不存在";
                    continue;
                }
                Struct structInfo1 = table1.getStructInfo();
                StructField structField = structInfo1.getStructField(fieldName);
                if (structField == null) {
                    showMsg = showMsg + "\n 目标字段(" + fieldName + ") 不存在";
                    continue;
                }
                if (layer != null) {
                    // Rule 0 reads from the feature returned by getContainsData. Any other rule
                    // reads from getIntersectMaxData's result. If no feature is found, the value
                    // stays null.
                    if (crossLayer.getFillAttributeRules() == 0) {
                        if (sourceDataRow == null) {// 数据赋值给中心的情况
                            sourceDataRow = SketchPretreatment.getContainsData(layer, geometry);
                        }
                        if (sourceDataRow != null) {
                            // The value is read from the source layer's field named in the rule,
                            // which can differ from the target field in this row.
                            autoFillValue = sourceDataRow.getValue(crossLayer.getFieldName());
                        }
                    } else {// 数据赋值给最大的情况
                        if (centerDataRow == null) {
                            centerDataRow =
                                    SketchPretreatment.getIntersectMaxData(layer, geometry);
                        }
                        if (centerDataRow != null) {
                            autoFillValue = centerDataRow.getValue(crossLayer.getFieldName());
                        }
                    }
                } else {
                    showMsg =
                            showMsg + "\n 目标字段(" + structField.toString() + ") 跨图层获取失败：" + crossLayer
                                    .getTableName() + "表不存在";
                    MZLog.MZStabilityLog(
                            "属性自动填写跨图层获取失败：" + crossLayer.getTableName() + "表不存在");
                }
                if (!TextUtils.isEmpty(autoFillValue)) {
                    // The value is written to the bean's own target field, not to the source field
                    // name used for reading.
                    String fieldName1 = valueBean.getFieldName();
                    MZLog.MZStabilityLog(
                            "属性自动填写固定值获取，表名[" + dataRow.getTableName() + "]，字段值[" + fieldName1 + "="
                                    + autoFillValue + "]");
                    dataRow.setValue(fieldName1, autoFillValue);
                }
            }
        }
        return showMsg;
    }

    /**
     * 获取常量值
     */
    private String autoFillValueByConst(IGeometry geometry, FieldAutoFillConst constFix) {
        // For built-in type 1 this text is a code from "0" to "7"; for other types it is the
        // literal value.
        String constValueType = constFix.getValue();
        int type1 = constFix.getType();
        if (type1 == 1) {// 内置属性
            try {
                // The envelope is read before the switch. A null geometry therefore throws even
                // for the user name and id codes, and the result becomes "".
                Envelope envelope = geometry.getEnvelope();
                String value = constValueType;
                // Unknown codes fall through with the code text itself as the value. When login
                // info is missing, codes "6" and "7" also return their own text; for example, "6"
                // returns "6".
                switch (constValueType) {
                    case "0":// 几何中心X
                        value = Double.toString(envelope.getCentrePoint().getX());
                        break;
                    case "1":// 几何中心Y
                        value = Double.toString(envelope.getCentrePoint().getY());
                        break;
                    case "2":// 几何坐标MinX
                        value = Double.toString(envelope.getXMin());
                        break;
                    case "3":// 几何坐标MinY
                        value = Double.toString(envelope.getYMin());
                        break;
                    case "4":// 几何坐标MaxX
                        value = Double.toString(envelope.getXMax());
                        break;
                    case "5":// 几何坐标MaxY
                        value = Double.toString(envelope.getYMax());
                        break;
                    case "6":// 用户名
                        if (LoginSet.userLogin != null && LoginSet.userLogin
                                .getLoginInfo() != null) {
                            value = LoginSet.userLogin.getLoginInfo().getUser();
                        }
                        break;
                    case "7":// 用户id
                        if (LoginSet.userLogin != null && LoginSet.userLogin
                                .getLoginInfo() != null) {
                            value = LoginSet.userLogin.getLoginInfo().getUserID();
                        }
                        break;
                    default:
                        break;
                }
                constValueType = value;
            } catch (Exception e) {
                MapControl.saveError(e);
                // An empty result means the caller writes nothing for this field.
                constValueType = "";
            }
            return constValueType;
        } else {// 自定义
            // Custom constants are returned unchanged, so with a value of "A01" the field receives
            // "A01".
            return constValueType;
        }
    }
}

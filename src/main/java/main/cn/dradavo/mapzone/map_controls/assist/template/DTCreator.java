/*
 * Builds a new ZDB data source from a DTTemplate, adds a single layer to an open project, and
 * exports a map back out as a JSON template. create runs its steps in a fixed order: make the
 * project directory, create the workspace file, create one feature class per template layer, write
 * the dictionary backup table and its items, then generate the map XML. Each layer passes through
 * checkFields, which appends MZAREA and MZLENGTH when they are absent, before its fields are
 * converted into ZDB field infos. Dictionary rows are written as SQL strings quoted with sqlText.
 */
package main.cn.dradavo.mapzone.map_controls.assist.template;

import android.content.Context;
import android.text.TextUtils;

import com.draderio.mapzone.data.bean.DBConstant;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.data.provider.IDataProvider;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.assist.pool.BaseObjectPool;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFieldInfo;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFieldInfos;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFieldInfo;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFieldInfos;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.json.JSONException;
import org.json.JSONObject;

public class DTCreator {

    /**
     * Returns 0 on success, or a negative code for the first step that fails: -1 when the
     * directory cannot be made, -2 when the .zdb file already exists, -3 when the workspace cannot
     * be created, and -4 when the XML generator returns an empty name. For template name Roads
     * under /proj, the file is /proj/Roads/Roads.zdb. Feature classes are created before
     * dictionaries are saved, because saveDictionaryExpand issues an UPDATE keyed on layer and
     * field name, which changes only rows already present.
     */
    public static int create(Context context, DTTemplate dtTemplate, String projectDir) {
        String projDirectory = createProjDirectory(dtTemplate, projectDir);
        if (projDirectory.equals("")) return -1;
        File zdbFile = new File(projDirectory, dtTemplate.getName() + ".zdb");
        if (zdbFile.exists()) return -2;
        String absolutePath = zdbFile.getAbsolutePath();
        IFeatureWorkspace workspace = createDataSource(absolutePath);
        if (workspace == null) return -3;
        createFeatureClasses(workspace, dtTemplate);
        saveDictionarysToZDB(context, dtTemplate, absolutePath, workspace);
        XmlMapManager xmlMapManager = XmlMapManager.getInstance(context);
        //创建xml文件
        String xmlFileName = xmlMapManager.createDefaultXmlForNewData(workspace, absolutePath, dtTemplate.getCoordinateSystem());
        if (TextUtils.isEmpty(xmlFileName)) return -4;
        workspace.close();
        return 0;
    }

    /**
     * Reuses an existing directory. It returns an empty string only when mkdirs fails, and create
     * maps that to -1.
     */
    private static String createProjDirectory(DTTemplate dtTemplate, String projectDir) {
        File dir = new File(projectDir, dtTemplate.getName());
        if (!dir.exists()) {
            if (dir.mkdirs()) {
                return dir.getAbsolutePath();
            }
        } else {
            return dir.getAbsolutePath();
        }
        return "";
    }

    /**
     * Returns null when a file already exists at dataPath or when ZDBWorkspace.create reports
     * failure, so an existing file is never opened.
     */
    private static IFeatureWorkspace createDataSource(String dataPath) {
        if (new File(dataPath).exists()) return null;
        IFeatureWorkspace workspace = new ZDBWorkspace();
        if (!workspace.create(dataPath)) {
            return null;
        }
        return workspace;
    }

    /**
     * Maps the data layer's field type to the integer code passed to ZDB field infos. Any type
     * without a case yields 0.
     */
    private static int getMZFieldType(DataTypes.DBFieldType dbFieldType) {
        int fieldType = 0;
        switch (dbFieldType) {
            case DB_FIELDTYPE_STRING:
                fieldType = 10;//字符型
                break;
            case DB_FIELDTYPE_INTEGER:
                fieldType = 4;
                break;
            case DB_FIELDTYPE_DOUBLE:
                fieldType = 7;
                break;
            case DB_FIELDTYPE_DATE:
                fieldType = 8;
                break;
            case DB_FIELDTYPE_DATETIME:
                fieldType = 22;
                break;
            case DB_FIELDTYPE_BLOB:
                fieldType = 9;
                break;
            default:
                break;
        }
        return fieldType;
    }

    /**
     * Copies the name, the alias, the mapped type, iMaxLen as size and iDecimalDigits as precision
     * into a new ZDBFieldInfo. Every field is marked editable.
     */
    private static IFieldInfo getFieldInfo(StructField field) {
        ZDBFieldInfo fieldInfo = new ZDBFieldInfo();
        String fieldName = field.sFieldName;
        String fieldAliasName = field.sFieldAliasName;
        int fieldType = getMZFieldType(field.dbFieldType);
        int fieldSize = field.iMaxLen;
        int precision = field.iDecimalDigits;

        fieldInfo.setFieldName(fieldName);
        fieldInfo.setFieldAliasName(fieldAliasName);
        fieldInfo.setFieldType(fieldType);
        fieldInfo.setFieldSize(fieldSize);
        fieldInfo.setPrecision(precision);
        fieldInfo.setIsEditable(true);
        return fieldInfo;
    }

    /**
     * Keeps the order of dtLayer.getFields(), so fields appended by checkFields come last.
     */
    private static IFieldInfos getFieldInfos(DTLayer dtLayer) {
        ZDBFieldInfos fieldInfos = new ZDBFieldInfos();
        List<StructField> fields = dtLayer.getFields();
        for (int i = 0; i < fields.size(); i++) {
            IFieldInfo fieldInfo = getFieldInfo(fields.get(i));
            fieldInfos.addFieldInfo(fieldInfo);
        }
        return fieldInfos;
    }

    /**
     * @return 获取矢量元素类型
     */
    private static int getMZGeometryType(GeometryType type) {
        // The single and multi variants of line and of polygon share one code, while point and
        // multipoint get different codes. Any other geometry type yields 0.
        int gType = 0;
        switch (type) {
            case GeometryTypePoint:
                gType = 1;
                break;
            case GeometryTypeMultiPoint:
                gType = 2;
                break;
            case GeometryTypePolyline:
            case GeometryTypeMultiPolyline:
                gType = 5;
                break;
            case GeometryTypePolygon:
            case GeometryTypeMultiPolygon:
                gType = 7;
                break;
        }
        return gType;
    }

    private static int getMZDimension(GeometryType type) {
        // Point types give 0, line types give 1, polygon types give 2, and anything else gives -1.
        int dimension = -1;
        switch (type) {
            case GeometryTypePoint:
            case GeometryTypeMultiPoint:
                dimension = 0;
                break;
            case GeometryTypePolyline:
            case GeometryTypeMultiPolyline:
                dimension = 1;
                break;
            case GeometryTypePolygon:
            case GeometryTypeMultiPolygon:
                dimension = 2;
                break;
        }
        return dimension;
    }

    /**
     * checkFields must run first so that MZAREA and MZLENGTH are included in the field infos. It
     * changes the layer's field list in place, so the DTLayer keeps the added fields afterward.
     * Returns null when the workspace cannot create the class, and in that case no field
     * registration is updated.
     */
    public static FeatureLayer createFeatureClass(IFeatureWorkspace workspace, DTLayer dtLayer) {
        checkFields(dtLayer);
        // 分两步：1、先根据信息创建featureClass
        // 2、根据创建的featureClass去创建featureLayer

        // 创建featureClass
        IFieldInfos fieldInfos = getFieldInfos(dtLayer);
        String layerName = dtLayer.getName();
        String layerAlias = dtLayer.getAliasName();
        int geometryType = getMZGeometryType(dtLayer.getGeometryType());
        int srid = dtLayer.getSrid();
        int dimension = getMZDimension(dtLayer.getGeometryType());

        IFeatureClass featureClass = workspace.createFeatureClass(fieldInfos, layerName, layerAlias,
                geometryType, srid, dimension, 1);

        if (featureClass != null) {
            // 注册字典CODETABLEPK（待优化）
            for (StructField field : dtLayer.getFields()) {
                field.updateRegisterInfo(workspace.getDataProvider());
            }
        }

        FeatureLayer featureLayer = null;
        if (featureClass != null) {
            featureLayer = new FeatureLayer(featureClass);
        }
        return featureLayer;
    }

    /**
     * Looks for the two names with exact, case-sensitive equals and stops early once both are
     * found. Missing ones are appended as DOUBLE fields with 8 decimal digits, area first. A layer
     * that holds only MZLENGTH gets just MZAREA.
     */
    private static void checkFields(DTLayer dtLayer) {
        List<StructField> fields = dtLayer.getFields();
        if (fields == null) return;
        boolean area = false, length = false;
        for (StructField field : fields) {
            if (!length) length = field.sFieldName.equals("MZLENGTH");
            if (!area) area = field.sFieldName.equals("MZAREA");
            if(area && length) break;
        }
        if(!area) {
            StructField areaField = new StructField("MZAREA", "MZAREA", DataTypes.DBFieldType.DB_FIELDTYPE_DOUBLE);
            areaField.iDecimalDigits = 8;
            fields.add(areaField);
        }
        if(!length) {
            StructField lengthField = new StructField("MZLENGTH", "MZLENGTH", DataTypes.DBFieldType.DB_FIELDTYPE_DOUBLE);
            lengthField.iDecimalDigits = 8;
            fields.add(lengthField);
        }
    }

    /**
     * The workspace for projectPathName must already be registered in BaseObjectPool under that
     * exact path, or lockObject throws a RuntimeException. Returns false for an empty or missing
     * path, or when the feature class cannot be created, and then the map and XML stay unchanged.
     * On success the layer is added to the map first, then the XML entry is inserted, and the data
     * manager is reinitialised last.
     */
    public static boolean createFeatureClassInProject(Context context, DTLayer dtLayer, String projectPathName, MapControl mapControl) {
        if (!TextUtils.isEmpty(projectPathName) && new File(projectPathName).exists()) {
            IFeatureWorkspace workspace = (IFeatureWorkspace) BaseObjectPool.getDefault().lockObject(projectPathName);

            FeatureLayer featureLayer = createFeatureClass(workspace, dtLayer);
            if (featureLayer != null) {
                // 把当前图层加入到地图
                mapControl.getGeoMap().addLayer(featureLayer);

                // 更新xml
                XmlMapManager xmlMapManager = XmlMapManager.getInstance(context);
                xmlMapManager.insertDefaultXmlLayer(mapControl, featureLayer, featureLayer.getCoordinateSystem().getSrid(), projectPathName);
                //图层创建完成，更新datamanager
                xmlMapManager.initDataManager(context, projectPathName, workspace);
                return true;
            }
        }
        return false;
    }

    /**
     * The returned layers are discarded; only the feature classes written into the workspace
     * matter here.
     */
    private static void createFeatureClasses(IFeatureWorkspace workspace, DTTemplate dtTemplate) {
        List<DTLayer> dtLayers = dtTemplate.getDtLayers();
        for (int i = 0; i < dtLayers.size(); i++) {
            createFeatureClass(workspace, dtLayers.get(i));
        }
    }

    /**
     * FL_SYS_BACKUPDICTS is created before any item is inserted into it. Only fields with
     * isConfigDictionary set and a non-empty sCodeTablePK take part. The metadata update runs once
     * per field, while dictionary items are collected by key and written once per key.
     */
    private static void saveDictionarysToZDB(Context context, DTTemplate dtTemplate, String zdbPathName, IFeatureWorkspace workspace) {
        //创建字典备份表
        createDictionaryTable(workspace.getDataProvider());
        Map<String, Dictionary> dictionarys = new HashMap<>();
        List<DTLayer> dtLayers = dtTemplate.getDtLayers();
        // 1、分析字典数据
        for (DTLayer dtLayer : dtLayers) {
            List<StructField> fields = dtLayer.getFields();
            for (StructField field : fields) {
                if (field.isConfigDictionary && !TextUtils.isEmpty(field.sCodeTablePK)) {
                    // 1.1 装备字典数据
                    Dictionary dictionary = dtTemplate.getDictionarys().get(field.sCodeTablePK)
                            .getDictionaryCache(field.configDictionaryName);
                    // The key is PK + '%' + dictionary name, so two fields that both use DICT and
                    // Tree share the single entry DICT%Tree.
                    dictionarys.put(field.sCodeTablePK + '%' + field.configDictionaryName, dictionary);

                    // 1.2 修改fl_sys_tablemetadata中的信息
                    saveDictionaryExpand(dtLayer.getName(), field, workspace);
                }
            }
        }

        // 2、保存字典数据
        saveDictionaryItems(dictionarys, workspace);
    }

    /**
     * Points the field's code table at FL_SYS_BACKUPDICTS with the where clause
     * [C_DOMAINNAME]='name'. The name is quoted twice because it sits in a SQL literal inside
     * another SQL literal: O'K becomes O''K in the stored clause and O''''K in the statement.
     * DTTable.fieldsToJson later reads the name back from this clause.
     */
    private static void saveDictionaryExpand(String layerName, StructField field, IFeatureWorkspace workspace) {
        String sql = "update " + DBConstant.TN_TABLEMETADATA + " set S_CODETABLEPK='FL_SYS_BACKUPDICTS',S_CODETABLEWHERE='[C_DOMAINNAME]=''" + sqlText(sqlText(field.configDictionaryName)) + "''' where S_TABLEID='"
                + sqlText(layerName) + "' and S_FIELDNAME='" + sqlText(field.sFieldName) + "'";
        workspace.getDataProvider().execSql(sql);
    }

    /**
     * Turns null into the text null through String.valueOf and doubles each single quote, so O'K
     * becomes O''K.
     */
    private static String sqlText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Writes one row per item, in use (I_ISUSED 1). The value order must match the column list, and
     * FIELD_NAMES[3] is not written.
     */
    private static void saveDictionaryItems(Map<String, Dictionary> dictionarys, IFeatureWorkspace workspace) {
        // Each item of each collected dictionary becomes one INSERT. Every value is quoted with
        // sqlText except the constant 1.
        IDataProvider dataProvider = workspace.getDataProvider();
        for (Map.Entry<String, Dictionary> entry : dictionarys.entrySet()) {
            Dictionary dictionary = entry.getValue();
            List<DictionaryItem> items = dictionary.getDictionaryItems();
            for (DictionaryItem item : items) {
                String sql = "insert into FL_SYS_BACKUPDICTS(" + DTConsts.FIELD_NAMES[0] + "," + DTConsts.FIELD_NAMES[1] + "," + DTConsts.FIELD_NAMES[2] + "," + DTConsts.FIELD_NAMES[4] + "," + DTConsts.FIELD_NAMES[5] + "," + DTConsts.FIELD_NAMES[6] + "," + DTConsts.FIELD_NAMES[7] + ")" +
                        " values('" + sqlText(item.getLID()) + "','" + sqlText(item.parentId) + "','" + sqlText(item.nJb) + "','" + sqlText(dictionary.getDictionaryName()) + "',1,'" + sqlText(item.code) + "','" + sqlText(item.name) + "')";
                dataProvider.execSql(sql);
            }
        }
    }

    /**
     * Runs three statements in order: create the table, register it in FL_SYS_DATAREG, then
     * describe it in FL_SYS_TABLE, where all nine columns are listed and C_CODE,C_DESCRIBE are
     * given as code fields. Returns the table name.
     */
    public static String createDictionaryTable(IDataProvider dataProvider) {
        String tableName = "FL_SYS_BACKUPDICTS";
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(tableName);
        sb.append("(I_ID INTEGER PRIMARY KEY AUTOINCREMENT,I_PARID BIGINT ,C_CODE NVARCHAR(20) ,C_DESCRIBE NVARCHAR(20) ,I_JB INT ,I_ISUSED SMALLINT ,I_ISEDIT SMALLINT ,I_BH INT ,C_DOMAINNAME NVARCHAR(50) )");
        dataProvider.execSql(sb.toString());

        sb.setLength(0);
        sb.append("INSERT INTO FL_SYS_DATAREG(OBJECTID,I_VERSION,I_GROUPNAME,S_TABLEID,S_TABLENAME,S_CONNECTIONID,S_TABLEALIASNAME) VALUES(1,1,'数据字典','");
        sb.append(tableName);
        sb.append("','");
        sb.append(tableName);
        sb.append("','','数据字典')");
        dataProvider.execSql(sb.toString());

        sb.setLength(0);
        sb.append("INSERT INTO FL_SYS_TABLE(I_VERSION,S_TABLEID,S_TABLEALIASNAME,S_TREETABLEFIELD,S_CODETABLEFIELD,I_TABLETYPE,S_TABLEGROUP) VALUES(1,'");
        sb.append(tableName);
        sb.append("','数据字典','I_ID,I_PARID,C_CODE,C_DESCRIBE,I_JB,I_ISUSED,I_ISEDIT,I_BH,C_DOMAINNAME','C_CODE,C_DESCRIBE','1','数据字典')");
        dataProvider.execSql(sb.toString());

        return tableName;
    }


    /**
     * Converts the map to a template and writes the template's JSON. If saveToJson throws, the
     * error goes to MapControl.saveError, a null object is passed to saveJSONToFile, and that
     * call's result is returned.
     */
    public static boolean exportTemplate(GeoMap map, String jsonSavePath) {
        DTTemplate dtTemplate = GeoMapToTemplate.getDTTemplate(map);
        JSONObject jsonObject = null;
        try {
            jsonObject = dtTemplate.saveToJson();
        } catch (JSONException e) {
            MapControl.saveError(e);
        }
        return JSONToFile.saveJSONToFile(jsonObject, jsonSavePath);
    }
}

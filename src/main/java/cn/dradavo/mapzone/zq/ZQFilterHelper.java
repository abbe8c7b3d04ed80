/*
 * Builds the administrative-division tree for the region filter by joining the FL_SYS_BACKUPDICTS
 * dictionary table with the vector layers configured per level in the RegionRelation. The region
 * relation and a domain predicate are read once, when the single instance is created, and every
 * dictionary query starts with that predicate. getRoot and the two getNodeListByCode overloads
 * turn dictionary rows into ADBean nodes. getLocationDataRow finds a node's feature row in its
 * level's layer. getZQInfoByCenterPoint works the other way: it finds the feature under the map
 * centre and rebuilds the chain of ancestor nodes from its code.
 */
package cn.dradavo.mapzone.zq;

import android.text.TextUtils;

import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.ADBean;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.Node;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.ZQHelper;

import com.lorvetec.api.geometry.mzPoint;
import com.draderio.mapzone.data.bean.RegionLayerBean;
import com.draderio.mapzone.data.bean.RegionRelation;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchPretreatment;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class ZQFilterHelper extends ZQConstance {
    /**
     * Created lazily by getInstance; the constructor is private, so every caller shares this one
     * object and the configuration it read.
     */
    private static ZQFilterHelper instance;

    /**
     * Taken from the DataManager properties in the constructor; level limits, layer lookups and
     * the domain name all come from it.
     */
    public RegionRelation regionRelation;

    /**
     * Domain predicate placed in front of every dictionary query; it is empty when no domain name
     * is configured.
     */
    public String QUERY_FILTER;

    /**
     * Double-checked creation: the outer test avoids locking once the instance exists, and the
     * inner test stops two threads that both saw null from each building one.
     */
    public static ZQFilterHelper getInstance() {
        if (instance == null) {
            synchronized (ZQHelper.class) {
                if (instance == null) {
                    instance = new ZQFilterHelper();
                }
            }
        }
        return instance;
    }

    private ZQFilterHelper() {
        MZLog.MZStabilityLog("");
        // Must run before initQueryFilter, which reads the domain name from this relation.
        regionRelation = DataManager.getInstance().getProperties().getRegionRelation();
        initQueryFilter();
    }

    public RegionRelation getRegionRelation() {
        return regionRelation;
    }

    /**
     * 获取配置的顶级级别,未配置时返回-1
     */
    public int getTopLevel() {
        if (regionRelation == null) {
            return -1;
        }

        return regionRelation.getTopLevel();
    }

    /**
     * 获取配置的最低的级别,未配置时返回-1
     */
    public int getBottomLevel() {
        if (regionRelation == null) {
            return -1;
        }

        return regionRelation.getBottomLevel();
    }

    private void initQueryFilter() {
        MZLog.MZStabilityLog("");
        //配置文件配置的值
        String domainName = regionRelation.getDomainName();

        if (TextUtils.isEmpty(domainName)) {
            QUERY_FILTER = "";
        } else {
            QUERY_FILTER = "[C_DOMAINNAME]='" + domainName + "'";
        }
    }

    /**
     * Returns the first dictionary row at the configured top level as a node with no children
     * loaded, or null when no row matches.
     */
    public ADBean getRoot() {
        MZLog.MZStabilityLog("");
        ADBean adBean = null;

        int level = getTopLevel();

        RecordSet recordSet = DataManager.getInstance().getTable("FL_SYS_BACKUPDICTS").Query("I_ID,I_PARID,C_CODE,C_DESCRIBE,I_JB,I_ISUSED,I_ISEDIT,I_BH,C_DOMAINNAME", QUERY_FILTER + " AND I_JB=" + level);

        if (recordSet.size() == 0) {
            return null;
        }

        DataRow dataRow = recordSet.get(0);

        adBean = getADBean(dataRow);

        return adBean;
    }


    /**
     * 根据I_PARID的值获取下一级节点的数据
     * 下一级要验证,防止出现跨级的数据
     *
     * @param ownLevel 当前的级别
     * @param code     当前的code
     */
    public ArrayList<Node> getNodeListByCode(int ownLevel, String code) {
        MZLog.MZStabilityLog("");
        ArrayList<Node> result = new ArrayList<>();

        //配置文件的字典表的数据
        RecordSet recordSet = getDataRowByDictionaryTable(ownLevel, code);

        //获取到配置的矢量图层的数据
        ArrayList<String> recordSet1 = getLayerZQRecordSet(ownLevel, code);

        if (recordSet.size() == 0 || recordSet1.isEmpty()) {
            return result;
        }


        //验证区域数据是否正确的关联
        for (int i = 0; i < recordSet.size(); i++) {

            DataRow dataRow = recordSet.get(i);
            // Matching is exact string equality between C_CODE and the distinct values read from
            // the layer's code field.
            if (recordSet1.contains(dataRow.getValue("C_CODE"))) {
                ADBean adBean = getADBean(dataRow);
                adBean.setParent(true);
                result.add(adBean);
            }
        }

        return result;
    }

    /**
     * 根据调用关系I_PARID获取当前数据的下级数据,不判断是否区域正确关联
     */
    private RecordSet getDataRowByDictionaryTable(int ownLevel, String code) {
        MZLog.MZStabilityLog("");
        //I_PARID=(select I_ID from FL_SYS_BACKUPDICTS where I_JB=2 and C_CODE='65');
        String QUERY_FILTER1 = QUERY_FILTER + " and  I_PARID = (SELECT I_ID FROM FL_SYS_BACKUPDICTS where" + QUERY_FILTER + " AND I_JB=" + ownLevel + " AND C_CODE = '" + code + "')";

        return DataManager.getInstance().getTable("FL_SYS_BACKUPDICTS")
                .Query("I_ID,I_PARID,C_CODE,C_DESCRIBE,I_JB,I_ISUSED,I_ISEDIT,I_BH,C_DOMAINNAME", QUERY_FILTER1);
    }

    /**
     * 判断获取到矢量图层去重之后,获取到的值
     */
    private ArrayList<String> getLayerZQRecordSet(int ownLevel, String ZZZQM) {
        MZLog.MZStabilityLog("");

        ArrayList<String> result = new ArrayList<>();

        RegionLayerBean regionBean = getChildLevel(ownLevel);
        if (regionBean == null) {
            return result;
        }

        //获取图层和字段
        String layerName = regionBean.getLayerName();
        String fieldName = regionBean.getFieldName();

        RecordSet uniqueValuesRS = getUniqueValuesRS(layerName, fieldName);

        if (uniqueValuesRS == null) {
            return result;
        }

        for (DataRow dataRow : uniqueValuesRS.getDataRows()) {
            String CODE = dataRow.getValue(fieldName);
            result.add(CODE);
        }

        return result;
    }

    /**
     * 矢量图层,只是获取字段的值
     */
    private RecordSet getUniqueValuesRS(String layerName, String fieldName) {
        MZLog.MZStabilityLog("");
        if (TextUtils.isEmpty(layerName) || TextUtils.isEmpty(fieldName)) {
            return null;
        }

        Table table = DataManager.getInstance().getTable(layerName);
        if (table == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ");
        builder.append("DISTINCT ");
        builder.append(fieldName);
        builder.append(" ");
        builder.append("FROM  ");
        // Wraps the layer name in brackets unless it already contains one, so a name that is
        // already bracketed is not wrapped twice.
        if (layerName.indexOf('[') < 0) {
            builder.append("[");
            builder.append(layerName);
            builder.append("]");
        } else {
            builder.append(layerName);
        }

        return table.getDataProvider().rawQuery(builder.toString());
    }

    /**
     * 获取层级控制在限定的范围内的下级data
     */
    private RegionLayerBean getChildLevel(int ownLevel) {
        MZLog.MZStabilityLog("");
        if (ownLevel >= regionRelation.getBottomLevel()) {
            return null;
        }

        RegionLayerBean parentLayerData = regionRelation.getLayerBeanByLevel(ownLevel + 1);

        return parentLayerData;
    }


    /**
     * 根据code, 获取数据
     */
    public ArrayList<Node> getNodeListByCode(String code) {
        MZLog.MZStabilityLog("");
        ArrayList<Node> result = new ArrayList<>();

        Table table = DataManager.getInstance().getTable("FL_SYS_BACKUPDICTS");
        if (table == null) {
            return null;
        }

        RecordSet recordSet = table.Query("I_ID,I_PARID,C_CODE,C_DESCRIBE,I_JB,I_ISUSED,I_ISEDIT,I_BH,C_DOMAINNAME",
                QUERY_FILTER + " AND C_CODE='" + code + "'");

        for (int i = 0; i < recordSet.size(); i++) {
            DataRow dataRow = recordSet.get(i);

            ADBean adBean = getADBean(dataRow);
            adBean.setParent(true);

            result.add(adBean);
        }

        return result;
    }

    /**
     * Copies only id, parent id, code, description and level; the other queried columns are not
     * read here.
     */
    private ADBean getADBean(DataRow dataRow) {
        long id = dataRow.getLongValue("I_ID");
        long parId = dataRow.getLongValue("I_PARID");

        String code = dataRow.getValue("C_CODE");

        String name = dataRow.getValue("C_DESCRIBE");

        int ownLevel = dataRow.getIntValue("I_JB");

        ADBean adBean = new ADBean(id, parId, code, name, ownLevel);

        return adBean;
    }

    /**
     * 获取当前ADBean的元数据信息
     */
    public DataRow getLocationDataRow(ADBean adBean) {
        MZLog.MZStabilityLog("");
        RegionLayerBean regionBean = regionRelation.getLayerBeanByLevel(adBean.getOwnLevel());

        if (regionBean == null) {
            return null;
        }

        String layerName = regionBean.getLayerName();
        String whereClause = regionBean.getFieldName() + " ='" + adBean.getCode() + "'";

        Table table = DataManager.getInstance().getTable(layerName);
        if (table == null) {
            return null;
        }

        RecordSet recordSet = table.Query("*", whereClause);

        if (recordSet.size() == 0) {
            return null;
        }

        DataRow dataRow = recordSet.get(0);

        return dataRow;
    }


    /**
     * 根据地图中心点获取所在的区划信息
     */
    public ADBean getZQInfoByCenterPoint(MapControl mapControl) {
        MZLog.MZStabilityLog("");
        //先获取中心点
        GeoPoint centerPoint = createMapCenterPointGeometry(mapControl);

        ADBean adBean = null;

        List<RegionLayerBean> regionLayerList = regionRelation.sortRegionLayerList(2);
        if (regionLayerList == null) {
            return null;
        }

        boolean bFind = false;
        for (RegionLayerBean regionLayerBean : regionLayerList) {
            String layerName = regionLayerBean.getLayerName();

            // Once a code has been found, later layers are ignored even if they would also match.
            if (bFind) {
                break;
            }

            //根据当前级别判断,如果不满足则判断下一个级别
            if (!isContainsLevel(regionLayerBean.getLevel())) {
                continue;
            }

            //获取包含中心点的一个区域数据
            DataRow dataRow = getContainsData(mapControl, centerPoint, layerName);
            if (dataRow == null) {
                continue;
            }

            String ZQCode = dataRow.getValue(regionLayerBean.getFieldName());

            // adBean is still null here, because the loop ends after the first find, so building
            // starts with no child.
            ADBean tempADBean = adBean;

            bFind = true;
            String[] arrayZQCode = obtainDistrict(ZQCode);
            //从下级到上级逐级构建
            for (int level = arrayZQCode.length - 1; level > -1; level--) {
                String code = arrayZQCode[level];
                // "-1" marks levels that the code's length does not reach.
                if (code.equals("-1")) {
                    continue;
                }

                tempADBean = buildADBean(code, tempADBean);
            }

            adBean = tempADBean;
        }

        return adBean;
    }

    private boolean isContainsLevel(int tableLevel) {
        // Inclusive range check; when no relation is configured both limits are -1, so only level
        // -1 passes.
        boolean bContains = tableLevel >= getTopLevel() && tableLevel <= getBottomLevel();

        return bContains;
    }

    //0=省，1=市，2=县，3=乡镇，4=村  532625100008
    private String[] obtainDistrict(String districtDomain) {
        MZLog.MZStabilityLog("");
        String[] arrayZQCode = new String[]{"-1", "-1", "-1", "-1", "-1"};

        if (districtDomain.length() <= 2) {
            arrayZQCode[0] = districtDomain.substring(0, 2);
        } else if (districtDomain.length() <= 4) {
            arrayZQCode[0] = districtDomain.substring(0, 2);
            arrayZQCode[1] = districtDomain.substring(0, 4);
        } else if (districtDomain.length() == 6) {
            arrayZQCode[0] = districtDomain.substring(0, 2);
            arrayZQCode[1] = districtDomain.substring(0, 4);
            arrayZQCode[2] = districtDomain.substring(0, 6);
        } else if (districtDomain.length() == 9) {
            arrayZQCode[0] = districtDomain.substring(0, 2);
            arrayZQCode[1] = districtDomain.substring(0, 4);
            arrayZQCode[2] = districtDomain.substring(0, 6);
            arrayZQCode[3] = districtDomain;
        } else if (districtDomain.length() == 12) {
            arrayZQCode[0] = districtDomain.substring(0, 2);
            arrayZQCode[1] = districtDomain.substring(0, 4);
            arrayZQCode[2] = districtDomain.substring(0, 6);
            arrayZQCode[3] = districtDomain.substring(0, 9);
            arrayZQCode[4] = districtDomain;
        }
        return arrayZQCode;
    }

    /**
     * Looks the code up in the dictionary. If it is not found, the child is returned unchanged, so
     * that level is simply skipped. If exactly one node is found, it becomes the parent of the
     * child. If several are found, the result is null.
     */
    private ADBean buildADBean(String code, ADBean childAdBean) {
        MZLog.MZStabilityLog("");
        ADBean resultAdBean;

        if (!TextUtils.isEmpty(code)) {
            //根据code获取当前ADBean数据
            ArrayList<Node> nodeListByCode = getNodeListByCode(code);
            if (nodeListByCode == null || nodeListByCode.size() == 0) {
                return childAdBean;
            }

            if (nodeListByCode.size() == 1) {
                resultAdBean = (ADBean) nodeListByCode.get(0);
            } else {
                resultAdBean = null;
            }

            if (childAdBean != null) {
                //加上之前的数据
                resultAdBean.addChild(childAdBean);
            }
        } else {
            resultAdBean = childAdBean;
        }

        return resultAdBean;
    }

    /**
     * 获取屏幕的中心点
     */
    private GeoPoint createMapCenterPointGeometry(MapControl mapControl) {
        MZLog.MZStabilityLog("");
        // Copies x, y and the coordinate system's SRID into a new point, so the containment test
        // gets a point that carries its SRID.
        GeoPoint tempCenterPoint = mapControl.getCenterPoint();
        CoordinateSystem coordinateSystem = tempCenterPoint.getCoordinateSystem();

        mzPoint p = new mzPoint();
        p.setX(tempCenterPoint.getX());
        p.setY(tempCenterPoint.getY());
        p.setSrid(coordinateSystem.getSrid());

        GeoPoint centerPoint = new GeoPoint(coordinateSystem, p);

        return centerPoint;
    }

    /**
     * 获取包含中心点的区域数据
     */
    private DataRow getContainsData(MapControl mapControl, GeoPoint centerPoint, String layerName) {
        MZLog.MZStabilityLog("");
        GeoMap geoMap = mapControl.getGeoMap();
        if (geoMap == null) {
            return null;
        }

        FeatureLayer featureLayer = geoMap.getFeatureLayerByTableName(layerName);
        if (featureLayer == null) {
            return null;
        }

        //不可视化的图层,不再解析
        boolean layerVisibleByMVTForm = featureLayer.getLayerVisibleByMVTForm(geoMap.getTransform());
        if (!layerVisibleByMVTForm) {
            return null;
        }

        DataRow dataRow = SketchPretreatment.getContainsData(featureLayer, centerPoint);

        return dataRow;
    }


}

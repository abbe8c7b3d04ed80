/*
 * Maps the five projection choices shown to the user, by list position, to a coordinate-system
 * SRID or to one of three sentinel codes, and turns that SRID or code back into a display name.
 * getProjCoorSystemNameByProjectionMethod chains the two steps: position to SRID or code, then
 * code to name. Sentinels 3 and 6 stand for automatic 3-degree and 6-degree zoning, and -100 means
 * the user still has to pick a system.
 */
package cn.dradavo.mapzone.util;

import com.calvira.dradavo.utils.MZLog;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystemHelper;

public class AutoGetCoordinateUtils {
    /*-------------------------------投影方式-----------------------------------------*/


    public static String[] getCoordinateProjectionMethod() {
        // The array position is the projection code that getCoorSystemSridByProjectionMethod
        // switches on, so the order of these entries must match its cases 0 to 4.
        return new String[]{"投影方式1：原始坐标，不投影", "投影方式2：投影到图层坐标系", "投影方式3：投影到指定坐标系", "投影方式4：投影到图层对应椭球的3度分带", "投影方式5：投影到图层对应椭球的6度分带"};
    }


    /**
     * Turns a stored number string into a zero-based list position by subtracting one, so "3"
     * gives 2; a parsed 0 is kept at 0 rather than becoming -1.
     */
    public static int getProjectionMethodSelectPosition(String coorSystemSrid) {
        MZLog.MZStabilityLog("");
        int srid = FileUtils.parseStringToInt(coorSystemSrid);
        if (srid == 0) {
            srid = 0;

        } else {
            srid -= 1;
        }
        return srid;
    }


    /**
     * Starts from the WGS84 SRID, so case 0 and any index outside 0 to 4 both return it. Cases 3
     * and 4 return the zoning sentinels 3 and 6, and case 2 returns -100;
     * getProjectionCoordinateSystemName resolves these three codes.
     */
    public static int getCoorSystemSridByProjectionMethod(int projection, int layerSrid) {
        MZLog.MZStabilityLog("");
        int srid = CoordinateSystem.createWGS84().getSrid();
        switch (projection) {
            case 0://原始坐标，不投影（地理坐标系）
                break;
            case 1://投影到图层坐标系
                srid = layerSrid;//图层坐标系
                break;
            case 2://投影到指定坐标系
                srid = -100;
                break;
            case 3://3度带坐标系
                srid = 3;
                break;
            case 4://6度带坐标系
                srid = 6;
                break;
        }
        return srid;
    }


    /**
     * 根据投影方式获取投影坐标系名称
     *
     * @param layerCoorSystem
     * @param projectionMethod
     */
    public static String getProjCoorSystemNameByProjectionMethod(CoordinateSystem layerCoorSystem,
            int projectionMethod) {
        MZLog.MZStabilityLog("");
        return getProjectionCoordinateSystemName(layerCoorSystem,
                getCoorSystemSridByProjectionMethod(projectionMethod,
                        layerCoorSystem.getSrid()));
    }

    public static String getProjectionCoordinateSystemName(
            CoordinateSystem layerCoorSystem, int projectionCoordSystemSrid) {
        MZLog.MZStabilityLog("");
        String returnName;

        // The sentinels 3, 6 and -100 are tested before a real SRID, so any other value goes to
        // the helper lookup.
        switch (projectionCoordSystemSrid) {
            case 3://3度带自动获取
                returnName = getCurrentLayerName(layerCoorSystem) + "3度分带(加分带)";
                break;
            case 6://6度带自动获取
                returnName = getCurrentLayerName(layerCoorSystem) + "6度分带(加分带)";
                break;
            case -100:
                returnName = "请选择投影坐标系";
                break;
            default:
                returnName = CoordinateSystemHelper.GetCoordDescription(projectionCoordSystemSrid);
        }
        return returnName;
    }

    /**
     * @description 获取图层地理坐标系的名称（去掉"经纬度"），用作分带名称的前缀
     */
    private static String getCurrentLayerName(CoordinateSystem mSampleEditLayerCoorSystem) {
        MZLog.MZStabilityLog("");
        // Names the layer's geographic system, not the projected one, and drops "经纬度" so the zone
        // suffix can be appended to it.
        String mSampleEditLayerBelongToZoneName = CoordinateSystem.getCoordinateSystemName(
                mSampleEditLayerCoorSystem.getGeographicCoordinateSystem().getSrid());

        return mSampleEditLayerBelongToZoneName.replace("经纬度", "");
    }


}

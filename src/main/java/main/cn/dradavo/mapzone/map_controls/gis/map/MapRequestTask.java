/*
 * Carries the inputs for one layer query run by MapRequestDataService: the layer, filter, map
 * coordinate system and view transform, plus a serial id used to detect cancellation and a counter
 * that several tasks may share. equals and hashCode are not overridden, so the service's maps key
 * tasks by identity.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

import java.util.concurrent.atomic.AtomicInteger;

import main.cn.dradavo.mapzone.map_controls.gis.data.QueryFilter;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 功能描述 ：执行地图渲染任务服务，每一次执行地图渲染均会生成一个MapRequestTask实例
 */
public class MapRequestTask {
	// 渲染任务唯一标示
	private int serialId;
	// 渲染的featureLayer
	private FeatureLayer featureLayer;
	// 过滤条件
	private QueryFilter queryFilter;
	// 坐标系
	private CoordinateSystem mapCoordSystem;
	/**
	 * The requester decrements this after each non-cancelled query and requests a redraw when it
	 * reaches zero, so the same instance can count down a group of tasks.
	 */
	private AtomicInteger atomInt;

	// 矩阵 用于测量计算
	public MapViewTransform viewTransform;

    
	/**
	 * 功能描述：构造方法
	 */
	public MapRequestTask(int id, FeatureLayer featureLayer, QueryFilter queryFilter,
			CoordinateSystem mapCoordSystem, AtomicInteger atomInt) {
		this.serialId = id;
		this.featureLayer = featureLayer;
		this.queryFilter = queryFilter;
		this.mapCoordSystem = mapCoordSystem;
		this.atomInt = atomInt;
	}
    /**
     * 获取featureLayer
     */
    public FeatureLayer getFeautreLayer() {
        return featureLayer;
    }
    public QueryFilter getQueryFilter() {
        return queryFilter;
    }
    public int getSerialId(){
        return serialId;
    }
    /**
     * The requester sets this to 0 once the layer query has finished.
     */
    public void setSerialId(int serialId){
        this.serialId = serialId;
    }
	/**
	 * 获取当前渲染任务的坐标系
	 */
	public CoordinateSystem getMapCoordinateSystem() {
		return mapCoordSystem;
	}

    public AtomicInteger getAtomicInteger() {
		return this.atomInt;

	}

}

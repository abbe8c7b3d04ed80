/*
 * Groups the node entries of one boundary under a caption and the coordinate system they belong
 * to. The caption and coordinate system are fixed at construction. The node list starts empty and
 * is filled through the live list that getDescribeBean returns, kept in the order the caller adds
 * entries.
 */
package main.cn.dradavo.mapzone.map_controls.gis.bean;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

/**
 * 节点列表中的一组节点（一个外边界或岛洞）：说明、坐标系与各节点
 */
public class SelectNodeBean {
    private final String nodeDescribe;
    private final CoordinateSystem coordinateSystem;
    private final List<SelectNodeDescribeBean> describeBean = new ArrayList<SelectNodeDescribeBean>();

    public SelectNodeBean(String nodeDescribe, CoordinateSystem coordinateSystem) {
        this.nodeDescribe = nodeDescribe;
        this.coordinateSystem = coordinateSystem;
    }

    public String getNodeDescribe() {
        return nodeDescribe;
    }

    public CoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }

    public List<SelectNodeDescribeBean> getDescribeBean() {
        return describeBean;
    }
}

package main.cn.dradavo.mapzone.map_controls.gis.geometry;

import com.lorvetec.api.geometry.mzPoint;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.NodeOverlayLayer;

/**
 * 节点的点
 * 
 */
public class GeoNodePoint extends GeoPoint {
	/**
	 * 所在几何对象图层
	 */
	private NodeOverlayLayer parentOverlayLayer;
	/**
	 * 是否选择
	 */
	private boolean isSelected;
	/**
	 * 所属多边形下标
	 */
	private int pathIndex;
	/**
	 * 节点点的下标
	 */
	private int index;

	/**
	 * 构造节点的点
	 * 
	 * @param coordSystem 坐标系
	 * @param _mzPoint    点
	 * @param pathIndex   所属polygon的下标
	 * @param index       节点点的下标
	 */
	public GeoNodePoint(CoordinateSystem coordSystem, com.lorvetec.api.geometry.mzPoint _mzPoint, int pathIndex,
			int index) {
		// pathIndex and index are stored as given and are never checked against the owning
		// geometry.
		super(coordSystem, _mzPoint);
		this.pathIndex = pathIndex;
		this.index = index;
	}

	/**
	 * 构造节点的点
	 * 
	 * @param geoPoint  转换的点对象
	 * @param pathIndex 所属polygon下标
	 * @param index     节点点的下标
	 */
	public GeoNodePoint(GeoPoint geoPoint, int pathIndex, int index) {
		// The other point's internal mzPoint is shared, not copied, so moving this node also moves
		// geoPoint, and the reverse.
		super(geoPoint.getCoordinateSystem(), (mzPoint) geoPoint.getInternalObject());
		this.pathIndex = pathIndex;
		this.index = index;
	}

	/**
	 * 获取index
	 * 
	 * @return
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * 获取pathIndex
	 * 
	 * @return
	 */
	public int getPathIndex() {
		return pathIndex;
	}

	/**
	 * 设置index
	 * 
	 * @param index
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * 设置pathIndex
	 * 
	 * @param pathIndex
	 */
	public void setPathIndex(int pathIndex) {
		this.pathIndex = pathIndex;
	}

	/**
	 * 获取是否选择
	 * 
	 * @return
	 */
	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * 设置是否选择
	 * 
	 * @param b
	 */
	public void setSelected(boolean b) {
		isSelected = b;
	}

	/**
	 * 更新点的位置坐标
	 * 
	 * @param pt
	 */
	public void updatePoint(GeoPoint pt) {
		// Only x and y are copied into the existing internal point. The coordinate system, indices
		// and selection state stay unchanged.
		setXY(pt.getX(), pt.getY());
	}

}

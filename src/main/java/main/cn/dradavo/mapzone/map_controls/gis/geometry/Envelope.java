/*
 * Axis-aligned rectangle in a CoordinateSystem with an emptiness flag. The one-argument
 * constructor makes an empty envelope; extend seeds all four bounds from the first point and then
 * grows them. The five-argument constructor passes the envelope to the coordinate system's
 * limitExtent, which may adjust the bounds, and marks it non-empty. The bound setters leave
 * isEmpty unchanged, so an envelope built empty and filled through setters still fails intersect.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

/**
 * 矩形
 */
public class Envelope {
	private double xMin;
	private double xMax;
	private double yMax;
	private double yMin;
	/**
	 * 坐标系
	 */
	private CoordinateSystem coordSystem;

	/**
	 * 是否是个空Envelope,只有坐标系的构造得到空Envelope,调用extend方法后转变为非空
	 */
	private boolean isEmpty = true;

	public double getXMin() {
		return xMin;
	}

	public double getXMax() {
		return xMax;
	}

	public double getYMax() {
		return yMax;
	}

	public double getYMin() {
		return yMin;
	}

	public Envelope(CoordinateSystem coordSystem) {
		this.coordSystem = coordSystem;
		isEmpty = true;
	}

	public Envelope(CoordinateSystem coordSystem, double xMin, double xMax, double yMin, double yMax) {
		this.coordSystem = coordSystem;
		this.xMin = xMin;
		this.xMax = xMax;
		this.yMin = yMin;
		this.yMax = yMax;
		// limitExtent runs after all four bounds are assigned, so it sees the full rectangle;
		// coordSystem must be non-null here.
		this.coordSystem.limitExtent(this);
		isEmpty = false;
	}

	/**
	 * 设置当前矩形的xmin值
	 * 
	 * @param xMin
	 *           要设置的值
	 */
	public void setXMin(double xMin) {
		this.xMin = xMin;
	}

	/**
	 * 设置当前矩形的xmax值
	 * 
	 * @param xMax
	 *           要设置的值
	 */
	public void setXMax(double xMax) {
		this.xMax = xMax;
	}

	/**
	 * 设置当前矩形的ymax值
	 * 
	 * @param yMax
	 *           要设置的值
	 */
	public void setYMax(double yMax) {
		this.yMax = yMax;
	}

	/**
	 * 设置当前矩形的ymin值
	 * 
	 * @param yMin
	 *           要设置的值
	 */
	public void setYMin(double yMin) {
		this.yMin = yMin;
	}

	/**
	 * 取得当前矩形的中心点
	 * 
	 * @return 中心点
	 */
	public GeoPoint getCentrePoint() {
		// Example: x from 2 to 6 and y from 1 to 3 give the centre (4, 2) in the same coordinate
		// system.
		double cx = (xMin + xMax) / 2;
		double cy = (yMin + yMax) / 2;
		GeoPoint point = new GeoPoint(coordSystem, cx, cy);
		return point;
	}

	@Override
	public String toString() {
		return "[" + xMin + "," + xMax + "],[" + yMin + "," + yMax + "]";
	}

	public CoordinateSystem getCoordinateSystem() {
		return coordSystem;
	}

	public void setCoordSystem(CoordinateSystem coordSystem) {
		this.coordSystem = coordSystem;
	}

	public void extend(double x, double y) {
		// Example: on an empty envelope, extend(3, 5) sets x to 3..3 and y to 5..5, and
		// expandToInclude then changes nothing; a later extend(1, 7) gives x 1..3 and y 5..7.
		if (isEmpty == true) {
			this.xMin = x;
			this.xMax = x;
			this.yMin = y;
			this.yMax = y;
			isEmpty = false;
		}

		expandToInclude(x, y);
	}

	/**
	 * Reads the current bounds without checking isEmpty; on an envelope that is still empty, all
	 * bounds are 0.0, so expandToInclude(3, 5) gives x 0..3 and y 0..5 and leaves it empty.
	 */
	public void expandToInclude(double x, double y) {
		this.xMin = x < this.xMin ? x : this.xMin;
		this.xMax = x > this.xMax ? x : this.xMax;
		this.yMin = y < this.yMin ? y : this.yMin;
		this.yMax = y > this.yMax ? y : this.yMax;
	}

	/**
	 * 是否与指定矩形相交
	 */
	public boolean intersect(Envelope envelope) {
		Envelope envelopeTransform = envelope;
		// When the systems differ, the other envelope is transformed from its own system into this
		// one, so every comparison below uses this envelope's coordinates.
		if (coordSystem.equals(envelope.getCoordinateSystem()) == false) {
			CoordinateSystem targetSRS = envelope.getCoordinateSystem();
			Envelope envelopeResult = CoordinateSystem.transform(targetSRS, this.coordSystem, envelope);
			envelopeTransform = envelopeResult;
		}
		// Emptiness is checked after the transform, on the envelope that is actually compared.
		if (isEmpty == true || envelopeTransform.isEmpty == true) {
			return false;
		}
		// The comparisons are strict, so rectangles that only share an edge or corner count as
		// intersecting.
		if (envelopeTransform.xMin > this.xMax) {
			return false;
		} else if (envelopeTransform.xMax < this.xMin) {
			return false;
		} else if (envelopeTransform.yMin > this.yMax) {
			return false;
		} else if (envelopeTransform.yMax < this.yMin) {
			return false;
		}
		return true;
	}

	public boolean contain(double x, double y) {
		// Bounds are inclusive, and neither isEmpty nor the coordinate system is checked.
		return x >= xMin && x <= xMax && y >= yMin && y <= yMax;
	}
}

/*
 * Holds the four corners of an image as PointD references, named left-top, left-bottom, right-top
 * and right-bottom. The PointD setters and the constructor replace a corner's reference. The float
 * setters create the corner if it is null, otherwise they overwrite its coordinates in place.
 */
package main.java.com.mz_map_adjunct.util;

public class ImgRect {
	private PointD LTPoint;
	private PointD LBPoint;
	private PointD RTPoint;
	private PointD RBPoint;

	/**
	 * Leaves all four corners null, so getters return null until a setter runs.
	 */
	public ImgRect() {
	}

	/**
	 * 初始化照片的四个顶点
	 * 
	 * @param lTPoint
	 * @param lBPoint
	 * @param rTPoint
	 * @param rBPoint
	 */
	public ImgRect(PointD lTPoint, PointD lBPoint, PointD rTPoint, PointD rBPoint) {
		// Stores the given references, not copies, so later changes to these PointD objects show
		// up in this rectangle.
		this.LTPoint = lTPoint;
		this.LBPoint = lBPoint;
		this.RTPoint = rTPoint;
		this.RBPoint = rBPoint;
	}

	public PointD getLTPoint() {
		return LTPoint;
	}

	public void setLTPoint(PointD lTPoint) {
		this.LTPoint = lTPoint;
	}

	public PointD getLBPoint() {
		return LBPoint;
	}

	public void setLBPoint(PointD lBPoint) {
		this.LBPoint = lBPoint;
	}

	public PointD getRTPoint() {
		return RTPoint;
	}

	public void setRTPoint(PointD rTPoint) {
		this.RTPoint = rTPoint;
	}

	public PointD getRBPoint() {
		return RBPoint;
	}

	public void setRBPoint(PointD rBPoint) {
		this.RBPoint = rBPoint;
	}

	/**
	 * Reuses the existing PointD when present, so any other holder of that same object sees the
	 * new coordinates.
	 */
	public void setLTPoint(float x, float y) {
		if (LTPoint == null) {
			LTPoint = new PointD();
		}
		LTPoint.setX(x);
		LTPoint.setY(y);
	}

	public void setLBPoint(float x, float y) {
		if (LBPoint == null) {
			LBPoint = new PointD();
		}
		LBPoint.setX(x);
		LBPoint.setY(y);
	}

	public void setRTPoint(float x, float y) {
		if (RTPoint == null) {
			RTPoint = new PointD();
		}
		RTPoint.setX(x);
		RTPoint.setY(y);
	}

	public void setRBPoint(float x, float y) {
		if (RBPoint == null) {
			RBPoint = new PointD();
		}
		RBPoint.setX(x);
		RBPoint.setY(y);
	}
}

/*
 * Carries the parameters of a spatial query: a comma-separated field list, a where clause, a
 * bounding envelope and a map resolution. Strings default to empty and resolution to -1 until set.
 * The edge getters read straight from the envelope, so one must be set before they are called.
 */
package com.draderio.mapzone.data.core;

public class QueryFilter {

	private GISBox envelope;
	private double resolution = -1;

	private String whereClause = "";
	private String queryFields = "";

	public QueryFilter clone() {
		// The copy shares the same GISBox object, so changing that box through either filter
		// affects both.
		QueryFilter queryFilter = new QueryFilter(queryFields, whereClause,
				envelope, resolution);
		return queryFilter;
	}

	/**
	 * This constructor does not set resolution, so it stays at -1.
	 */
	private QueryFilter(String queryFields, String where, GISBox bounds) {
		this.envelope = bounds;
		this.whereClause = where;
		this.queryFields = queryFields;
	}

	/**
	 * 查询器
	 *
	 * @param queryBounds
	 *            查询边界
	 * @param resolution
	 *            地图分辨率
	 */
	public QueryFilter(String queryFields, String wherePart, GISBox queryBounds,
			double resolution) {
		this.whereClause = wherePart;
		this.envelope = queryBounds;
		this.resolution = resolution;
		this.queryFields = queryFields;
	}

	public void setWhereClause(String where) {
		this.whereClause = where;
	}

	public String getWhereClause() {
		return this.whereClause;
	}

	public void setQueryEnvelope(GISBox bounds) {
		this.envelope = bounds;
	}

	public String getQueryFields() {
		return this.queryFields;
	}

	public void setQueryFields(String queryFields) {
		this.queryFields = queryFields;
	}

	public GISBox getEnvelope() {
		return this.envelope;
	}

	/**
	 * Throws NullPointerException when no envelope has been set, as do the other three edge
	 * getters.
	 */
	public double getLeft() {
		return envelope.getxMin();
	}

	public double getRight() {
		return envelope.getxMax();
	}

	public double getBottom() {
		return envelope.getyMin();
	}

	public double getTop() {
		return envelope.getyMax();
	}

	public double getResolution() {
		return resolution;
	}

	/**
	 * Returns null, not an empty array, when the query fields are null or empty.
	 */
	public String[] getFields() {
		// Splits on bare commas without trimming, so "a, b" gives "a" and " b".
		if (queryFields != null && !queryFields.isEmpty()) {
			return queryFields.split(",");
		}
		return null;
	}

}

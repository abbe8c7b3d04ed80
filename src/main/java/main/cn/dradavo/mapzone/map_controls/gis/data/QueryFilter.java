package main.cn.dradavo.mapzone.map_controls.gis.data;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

/**
 * 用来组织查询条件
 */
public class QueryFilter {
    private Envelope envelope;
    /**
     * Stays -1 unless a resolution is passed to the public constructor.
     */
    private double resolution = -1D;
    private String whereClause = "";
    private String queryFields = "";

    /**
     * Resolution keeps its default of -1.
     */
    private QueryFilter(String fields, String whereClause, Envelope envelope) {
        this.envelope = envelope;
        this.whereClause = whereClause;
        this.queryFields = fields;
    }

    public QueryFilter(String fields, String whereClause, Envelope envelope, double resolution) {
        this.whereClause = whereClause;
        this.envelope = envelope;
        this.resolution = resolution;
        this.queryFields = fields;
    }

    /**
     * The copy shares the same Envelope instance, so changes made inside that envelope show in
     * both filters.
     */
    public QueryFilter clone() {
        return new QueryFilter(queryFields, whereClause, envelope, resolution);
    }


    /**
     * 设置过滤条件语句
     *
     * @param whereClause 类似于mySQL的查询条件语句。
     */
    public void setWhereClause(String whereClause) {
        this.whereClause = whereClause;
    }

    /**
     * <pre>
     * 获取过滤条件语句
     * &#64;return 类似于mySQL的查询条件语句。
     * </pre>
     */
    public String getWhereClause() {
        return this.whereClause;
    }

    /**
     * <pre>
     * 设置用于查询的邻域
     * &#64;param envelope 查询的邻域
     * </pre>
     */
    public void setQueryEnvelope(Envelope envelope) {
        this.envelope = envelope;
    }

    /**
     * <pre>
     * 获取设置的查询字段。
     * &#64;return 查询字段。
     * </pre>
     */
    public String getQueryFields() {
        return this.queryFields;
    }

    public void setQueryFields(String queryFields) {
        this.queryFields = queryFields;
    }

    /**
     * 获取用于查询的邻域
     *
     * @return 查询的邻域
     */
    public Envelope getEnvelope() {
        return this.envelope;
    }

    /**
     * <pre>
     * 获取转换到指定坐标系下的查询邻域
     * &#64;return 查询的邻域
     * </pre>
     */
    public Envelope getEnvelope(CoordinateSystem coordinateSystem) {
        // Needs an envelope to be set. The envelope is converted from its own coordinate system to
        // the one given.
        return CoordinateSystem.transform(envelope.getCoordinateSystem(), coordinateSystem, envelope);
    }

    /**
     * 获取查询邻域的左边
     *
     * @return 邻域的左边
     */
    public double getLeft() {
        // These edge getters all need a non-null envelope.
        return envelope.getXMin();
    }

    /**
     * 获取查询邻域的右边
     *
     * @return 邻域的右边
     */
    public double getRight() {
        return envelope.getXMax();
    }

    /**
     * 获取查询邻域的上边
     *
     * @return 邻域的上边
     */
    public double getTop() {
        // Top is the largest y and bottom the smallest, so y grows upward.
        return envelope.getYMax();
    }

    /**
     * 获取查询邻域的下边
     *
     * @return 邻域的下边
     */
    public double getBottom() {
        return envelope.getYMin();
    }

    /**
     * 获取设置的分辨率
     *
     * @return 分辨率
     */
    public double getResolution() {
        return resolution;
    }

    /**
     * Splits queryFields on commas, so "a,b" gives ["a", "b"]. Null or empty query fields give
     * null rather than an empty array.
     */
    public String[] getFields() {
        if (queryFields == null || queryFields.isEmpty()) {
            return null;
        } else {
            return queryFields.split(",");
        }
    }
}

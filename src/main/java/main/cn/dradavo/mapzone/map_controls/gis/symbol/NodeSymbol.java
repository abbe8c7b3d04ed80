/*
 * Draws the editing view of polygons and polylines that arrive as lists of GeoNodePoint parts.
 * getScreenPoints projects each part into the view's coordinate system, maps it to screen and
 * returns a pair of flat x,y arrays: all vertices, and the selected ones. The outlines of all
 * parts are merged into one path, which is stroked with the border paint and then filled. After
 * that, each part gets vertex markers: generic ones, distinct markers for its first and last
 * point, and a circle on each selected node. The paints and marker symbols are fixed at
 * construction.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoNodePoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.SimplePointSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.tool.DrawSketch;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * NodeSymbol
 */
public class NodeSymbol implements ISymbol {

    // 绘制node边框
    private Paint borderPaint;
    // 绘制面坐标点颜色
    private Paint brushPaint;

    // border宽度和颜色
    private float borderWidth;
    /**
     * Stored by the constructor and applied to the paints only in rebuildPaint.
     */
    private int borderColor, fillColor;

    // 绘制点信息
    private SimplePointSymbol vertexSymbol;
    /**
     * Markers for a part's first and last vertex, drawn over the generic markers.
     */
    private SimplePointSymbol vertexHeadSymbol;
    private SimplePointSymbol vertexTailSymbol;

    /**
     * Marks nodes whose isSelected is true; it is drawn last, so it sits above every other marker.
     */
    private SimplePointSymbol vertexSelectedSymbol;

    /**
     * Initialize
     */
    public NodeSymbol(float borderWidth, int borderColor, int fillColor) {
        // Both paints start bare and get their style, width and color from rebuildPaint.
        borderPaint = new Paint();
        brushPaint = new Paint();
        vertexSymbol = SymbolUtils.createVertexSymbol();

        vertexHeadSymbol = SymbolUtils.createVertexHeadSymbol();
        vertexTailSymbol = SymbolUtils.createVertexTailSymbol();

        vertexSelectedSymbol = new SimplePointSymbol("circle", 1.8f, 0.3f,
                Color.RED, true, Color.GREEN, 255);

        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        this.fillColor = fillColor;

        // Must come after the field assignments above, since rebuildPaint reads borderWidth,
        // borderColor and fillColor.
        rebuildPaint();
    }

    @Override
    public void draw(IGeometry geo, Canvas canvas, MapViewTransform viewTransform) {

    }

    @Override
    public void drawLegend(Canvas canvas) {

    }

    @Override
    public void setAlpha(int alpha) {

    }

    /**
     * Rebuild paint
     */
    private void rebuildPaint() {
        // Outline only, borderWidth wide.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);

        brushPaint.setStyle(Paint.Style.FILL);
        brushPaint.setColor(fillColor);
    }

    /**
     * Draw a single polygon
     *
     * @param canvas          画布
     * @param brushNodePoints 面上的所有点
     */
    private void drawSinglePolygonNode(float[][] brushNodePoints,
                                       Canvas canvas, MapViewTransform transform,
                                       boolean drawAllVertexes) {
        // Takes the pair from getScreenPoints. size counts floats, which is twice the vertex
        // count, so size - 2 and size - 1 are the last vertex; the array must hold at least one
        // vertex.
        int size = brushNodePoints[0].length;
        // With more than two vertices (over four floats), the generic markers get a sub-range
        // starting at float 2 with length - 3 as the last argument; for example, 5 vertices give
        // 10 floats, so 2 and 7. With two or fewer vertices, every vertex gets a generic marker.
        if (drawAllVertexes) {
            // 起点+终点+（最后一个点）不绘制，需要单独绘制
            if (brushNodePoints[0].length > 4) {
                // 顶点绘制
                vertexSymbol.drawPoints(canvas, brushNodePoints[0], 2,
                        brushNodePoints[0].length - 2 - 1);
            } else {
                vertexSymbol.drawPoints(canvas, brushNodePoints[0]);
            }
        }

        // 绘制最后一个顶点
        float[] vertexPoints = new float[]{brushNodePoints[0][size - 2],
                brushNodePoints[0][size - 1]};
        // Drawn after the generic markers, so the tail marker covers any generic one at the last
        // vertex.
        vertexTailSymbol.drawPoints(canvas, vertexPoints);

        // 起点需要单独绘制
        vertexPoints = new float[]{brushNodePoints[0][0], brushNodePoints[0][1]};
        // Drawn after the tail, so with a single vertex the head marker covers the tail marker at
        // the same point.
        vertexHeadSymbol.drawPoints(canvas, vertexPoints);

        // 选中顶点的绘制
        vertexSelectedSymbol.drawPoints(canvas, brushNodePoints[1]);
    }

    /**
     * Draw a single polyline
     *
     * @param canvas            画布
     * @param selectedNodePoint 线上的所有点
     * @param drawAllVertexes   是否绘制所有点
     */
    private void drawSinglePolylineNode(float[][] selectedNodePoint,
                                        Canvas canvas, MapViewTransform transform,
                                        boolean drawAllVertexes) {
        // Follows the same marker order and range rule as drawSinglePolygonNode, for one polyline
        // part.
        int size = selectedNodePoint[0].length;
        if (drawAllVertexes) {
            if (selectedNodePoint[0].length > 4) {
                // 顶点绘制
                // 起点+终点+（最后一个点）不绘制，需要单独绘制
                vertexSymbol.drawPoints(canvas, selectedNodePoint[0],
                        2, (selectedNodePoint[0].length - 2 - 1));
            } else {
                // （最后一个点）也需要绘制
                vertexSymbol.drawPoints(canvas, selectedNodePoint[0]);
            }
        }

        // 绘制最后一个顶点
        float[] vertexPoints = new float[]{selectedNodePoint[0][size - 2],
                selectedNodePoint[0][size - 1]};
        vertexTailSymbol.drawPoints(canvas, vertexPoints);

        // 起点需要单独绘制
        vertexPoints = new float[]{selectedNodePoint[0][0], selectedNodePoint[0][1]};
        vertexHeadSymbol.drawPoints(canvas, vertexPoints);

        // 选中顶点的绘制
        vertexSelectedSymbol.drawPoints(canvas, selectedNodePoint[1]);
    }

    /**
     * 绘制多个面上的点
     *
     * @param points    点集合
     * @param canvas    画布
     * @param transform 视图转换参数
     */
    public void drawPolygon(List<List<GeoNodePoint>> points, Canvas canvas, MapViewTransform transform) {
        // A null or empty list of parts draws nothing. Each inner list must hold at least one
        // node, because getScreenPoints returns null for an empty one and its result is indexed at
        // once.
        if (points == null || points.isEmpty()) {
            return;
        }

        Path brushPath = new Path();

        float[][][] mapNodePoints = new float[points.size()][2][];

        int index = 0;
        for (List<GeoNodePoint> mapNodePoint : points) {
            mapNodePoints[index] = getScreenPoints(mapNodePoint, transform);
            // Passes true for polygon parts and false for polyline parts. All part paths are
            // merged so that the border and the fill each take a single draw call.
            Path tmpFrompPathPolygon = DrawSketch.buildPath(mapNodePoints[index][0], true);
            brushPath.addPath(tmpFrompPathPolygon);
            index++;
        }

        // 边框
        canvas.drawPath(brushPath, borderPaint);
        // 填充
        canvas.drawPath(brushPath, brushPaint);

        // 遍历绘制每个面上的点
        for (float[][] brushNodePoint : mapNodePoints) {
            // Markers are drawn only after every part's outline and fill, so no part's fill covers
            // another part's markers.
            drawSinglePolygonNode(brushNodePoint, canvas, transform, true);
        }
    }

    /**
     * 绘制多个线
     *
     * @param points    点集合
     * @param canvas    画布
     * @param transform 视图转换参数
     */
    public void drawPolyline(List<List<GeoNodePoint>> points, Canvas canvas, MapViewTransform transform) {
        // Follows the same empty-input rule as drawPolygon.
        if (points == null || points.isEmpty()) {
            return;
        }

        Path brushPath = new Path();
        Path tmpFrompPathLine;
        float[][][] mapNodePoints = new float[points.size()][][];

        int index = 0;
        for (List<GeoNodePoint> mapNodePoint
                : points) {
            mapNodePoints[index] = getScreenPoints(mapNodePoint, transform);
            // Android's FILL style fills an open path as if its ends were joined, so the fill
            // paint also shades any area that a line encloses.
            tmpFrompPathLine = DrawSketch.buildPath(mapNodePoints[index][0], false);
            brushPath.addPath(tmpFrompPathLine);
            index++;
        }

        // 边框
        canvas.drawPath(brushPath, borderPaint);
        // 填充
        canvas.drawPath(brushPath, brushPaint);

        // 遍历绘制每条线上的点
        for (float[][] mapNodePoint : mapNodePoints) {
            drawSinglePolylineNode(mapNodePoint, canvas, transform, true);
        }
    }

    /**
     * 返回所有的地图坐标信息
     *
     * @param points    当前图形所有点信息
     * @param transform 视图转换信息
     * @return 地图{顶点, 顶点选中点}坐标信息
     */
    private float[][] getScreenPoints(List<GeoNodePoint> points, MapViewTransform transform) {
        // Returns null for an empty list. Otherwise element 0 holds every vertex and element 1
        // holds only the selected ones, both as x,y pairs in screen pixels.
        int pointCount = points.size();
        if (pointCount == 0) {
            return null;
        }
        // 创建点坐标
        double[] p = new double[2];
        // 包含所有顶点
        double[] geoPoints = new double[pointCount * 2];
        // 所有选中的顶点
        List<Integer> selectedVertexes = new ArrayList<Integer>();

        // Each node is projected in place in the shared p array, from its own coordinate system
        // into the view's, before its pair is stored at 2i and 2i+1. The index of each selected
        // node is recorded for the copy below.
        for (int i = 0; i < pointCount; i++) {
            GeoNodePoint mapNodePoint = points.get(i);
            p[0] = mapNodePoint.getX();
            p[1] = mapNodePoint.getY();

            // 投影变化
            CoordinateSystem.projectPoint(mapNodePoint.getCoordinateSystem(),
                    transform.getCoordinateSystem(), p);

            geoPoints[i * 2] = p[0];
            geoPoints[i * 2 + 1] = p[1];

            // 顶点颜色属性
            if (mapNodePoint.isSelected()) {
                selectedVertexes.add(i);
            }
        }

        // 面上点(顶点+选中的集合点)
        float[][] screenPoints = new float[2][];
        // 选中的顶点
        float[] selectedPoints = new float[selectedVertexes.size() * 2];

        // Mapped to screen in one call after all projections; selected points are then copied out
        // of this array. Example: three points with only the second selected give selectedPoints =
        // screenPoints[0][2], screenPoints[0][3].
        screenPoints[0] = transform.mapPoints2ScreenPoints(geoPoints);

        int index = 0;
        // 获取屏幕坐标中这些点
        for (Integer selectedVertex : selectedVertexes) {
            selectedPoints[index * 2] =
                    screenPoints[0][selectedVertex * 2];
            selectedPoints[index * 2 + 1] =
                    screenPoints[0][selectedVertex * 2 + 1];
            index++;
        }
        // This is an empty array when nothing is selected, so the selected-marker draw gets no
        // points.
        screenPoints[1] = selectedPoints;
        return screenPoints;
    }
}

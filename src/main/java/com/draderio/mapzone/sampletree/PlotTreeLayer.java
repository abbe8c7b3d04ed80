/*
 * Holds one layer's plot trees keyed by id, remembers a single selected tree, draws the trees with
 * symbols supplied by the helper and finds a tree inside a map rectangle. The selection is a
 * separate reference and need not be stored in the layer. draw skips the selected tree in its main
 * pass and paints it last with the select symbol, so it lies on top within this layer. Drawing and
 * querying walk the same id-sorted storage, in opposite directions.
 */
package com.draderio.mapzone.sampletree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;

public class PlotTreeLayer {
    private PointD reusePoint = new PointD();
    /**
     * SparseArray keeps its keys sorted, so valueAt walks the trees in ascending id order, and
     * putting an existing id again replaces its tree.
     */
    private SparseArray<PlotTree> plotTrees = new SparseArray<>();
    private Paint paint = new Paint();
    private Paint textPaint = new Paint();
    /**
     * Null means no selection; setSelectTree with an unknown key also sets it to null.
     */
    private PlotTree selectedPlotTree;

    /**
     * 设置选中树
     *
     * @param key key
     */
    public void setSelectTree(int key) {
        PlotTree plotTree = getPlotTree(key);
        setSelectTree(plotTree);

    }

    /**
     * 设置选中样木
     *
     * @param plotTree MapTree
     */
    public void setSelectTree(PlotTree plotTree) {
        this.selectedPlotTree = plotTree;
    }

    /**
     * 获取当前选择的样木
     *
     * @return MapTree
     */
    public PlotTree getSelectTree() {
        return selectedPlotTree;
    }

    public void setVisible(boolean isVisible) {

    }

    /**
     * 根据Key获取MapTree
     *
     * @param key Key
     * @return MapTree
     */
    public PlotTree getPlotTree(int key) {
        return plotTrees.get(key);
    }

    /**
     * 添加树
     *
     * @param plotTree MapTree
     */
    public void addTree(PlotTree plotTree) {
        plotTrees.put(plotTree.getId(), plotTree);
    }

    /**
     * 绘制所有树的图层
     *
     * @param canvas         画布
     * @param mapTransform   地图变化类
     * @param plotMapHelper 辅助类
     * @param textPain       文字画笔
     */
    public void draw(Canvas canvas, MapTransform mapTransform, IPlotMapHelper plotMapHelper, Paint textPain) {
        int size = plotTrees.size();
        PlotTree plotTree;
        Bitmap bitmap;
        // -1 stands for no selection in the id comparison inside the loop.
        int selectTreeId = selectedPlotTree != null ? selectedPlotTree.getId() : -1;

        Rect rect = new Rect(0, 0, 0, 0);
        int drawX;
        int drawY;
        String treeNO;

        for (int i = 0; i < size; i++) {
            plotTree = plotTrees.valueAt(i);
            bitmap = plotMapHelper.getSymbol(plotTree);
            // The selected tree, matched by id, is left out of the main pass and painted after the
            // loop.
            if (selectTreeId == plotTree.getId()) {
                continue;
            }
            mapTransform.mapPoint2ScreenPoint(plotTree.getX(), plotTree.getY(), reusePoint);
            int treeDrawWidth = bitmap.getWidth() / 2;
            int treeDrawHeight = bitmap.getHeight() / 2;
            drawX = (int) (reusePoint.getX() - treeDrawWidth);
            drawY = (int) (reusePoint.getY() - treeDrawHeight);

            // The label is the row's tree_no value, centered on the point by the same half-size
            // offsets as the symbol.
            treeNO = plotTree.getDataRow().getValueName("tree_no");

            textPain.getTextBounds(treeNO, 0, treeNO.length(), rect);
            canvas.drawBitmap(bitmap, drawX, drawY, this.paint);
            canvas.drawText(treeNO, (float) reusePoint.getX() - rect.width() / 2, (float) reusePoint.getY() + rect.height() / 2, textPain);
        }

        // The selected tree is drawn last with the select symbol, so it covers any tree at the
        // same spot.
        if (selectedPlotTree != null) {
            bitmap = plotMapHelper.getSelectSymbol();
            mapTransform.mapPoint2ScreenPoint(selectedPlotTree.getX(), selectedPlotTree.getY(), reusePoint);
            int treeDrawWidth = bitmap.getWidth() / 2;
            int treeDrawHeight = bitmap.getHeight() / 2;
            drawX = (int) (reusePoint.getX() - treeDrawWidth);
            drawY = (int) (reusePoint.getY() - treeDrawHeight);

            treeNO = selectedPlotTree.getDataRow().getValueName("tree_no");
            textPain.getTextBounds(treeNO, 0, treeNO.length(), rect);
            canvas.drawBitmap(bitmap, drawX, drawY, this.paint);
            canvas.drawText(treeNO, (float) reusePoint.getX() - rect.width() / 2, (float) reusePoint.getY() + rect.height() / 2, textPain);
        }
    }

    /**
     * 查询样木
     *
     * @param rect 查询区域
     * @return MapTree
     */
    public PlotTree queryPlotTree(RectF rect) {
        double left = rect.left;
        double top = rect.top;
        double right = rect.right;
        double bottom = rect.bottom;

        PlotTree plotTree;
        PlotTree resultTree = null;
        double x;
        double y;

        int size = plotTrees.size();
        // Walking from the highest index returns the tree with the largest id among overlapping
        // trees, which is also the one drawn last in the main pass. The bounds are inclusive, top
        // must be the larger y, and null is returned when no tree lies inside.
        for (int i = size - 1; i >= 0; i--) {
            plotTree = plotTrees.valueAt(i);
            x = plotTree.getX();
            y = plotTree.getY();
            if (x >= left && x <= right && y <= top && y >= bottom) {
                return plotTree;
            }
        }
        return resultTree;
    }
}

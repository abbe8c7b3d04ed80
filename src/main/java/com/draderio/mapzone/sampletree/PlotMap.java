/*
 * Displays sample trees on a map that can be zoomed and panned, and turns taps into creating,
 * selecting or moving trees. MapTransform converts between map units and screen pixels.
 * IPlotMapHelper builds PlotTree objects from DataRows, supplies symbols and is told about
 * selection and location changes, and several methods that need it return silently while it is
 * null. Trees sit in two PlotTreeLayer instances: a preloaded layer drawn first and a working
 * layer drawn above it. Anchors live in two id-keyed maps, of which only the origin map is drawn;
 * changes request a redraw through postInvalidate, and a single tap acts according to the current
 * map state.
 */
package com.draderio.mapzone.sampletree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import com.draderio.mapzone.data.core.DataRow;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class PlotMap extends View {

    /*地图状态：空闲*/
    public final static int MAP_STATE_EMPTY = 0;
    /*地图状态：新建*/
    public final static int MAP_STATE_CREATE =1;
    /*地图状态：选择*/
    public final static int MAP_STATE_SELECT = 2;
    /*地图状态：绘制*/
    public final static int MAP_STATE_DRAW = 3;
    /*地图状态：移动*/
    public final static int MAP_STATE_MOVE = 4;


    /**MapTree树属性更新类型，一般更新**/
    public static final int UPDATE_TYPE_NORMAL = 0;
    /**MapTree树属性更新类型，更新原点**/
    public static final int UPDATE_TYPE_ANCHOR = 1;
    /**MapTree树属性更新类型，更新预留空间**/
    public static final int UPDATE_TYPE_DIRECTION_DISTANCE = 2;
    /**MapTree树属性更新类型，更新所有位置**/
    public static final int UPDATE_TYPE_ALL_POSITION = 3;


    // region 变量定义
    /**地图状态：默认为空闲*/
    private int mapState = MAP_STATE_EMPTY;
    /**MapTree工作图层*/
    private PlotTreeLayer treeLayer;
    /**MapTree 旧类型工作图层*/
    private PlotTreeLayer preTreeLayer;
    /**MapTreeMap*/
    private HashMap<String, PlotAnchor> anchorMap = new HashMap<>();
    /**MapTreeMap*/
    private HashMap<String, PlotAnchor> originPointMap = new HashMap<>();
    /**默认原点*/
    private PlotAnchor defaultAnchor;
    /**地图变换类*/
    private MapTransform mapTransform;
    /**地图辅助类*/
    private IPlotMapHelper plotMapHelper;
    /**背景图*/
    private BitmapDraw bitmapDraw;
    /**点击选择样木的像素半径*/
    private float clickRadius;
    /**绘制十字线颜色*/
    private Paint crossPaint;
    /**绘制文字*/
    private Paint textPaint;
    /**十字线大小*/
    private float crossWidth;
    /**缩放量，默认为1.4*/
    private double zoomTime = 1.4;
    /**复用点*/
    private PointD reusePoint = new PointD();
    /**画笔*/
    private Paint paint = new Paint();
    // endregion

    // region 构造方法
    public PlotMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // MapTransform is built from the display's horizontal dots per inch, not from the density
        // factor used for the sizes below.
        mapTransform = new MapTransform(dm.xdpi);

        initGestureDetector(context);
        treeLayer = new PlotTreeLayer();
        preTreeLayer = new PlotTreeLayer();

        // These sizes are given in dp and multiplied by the density factor; at density 2 the tap
        // radius becomes 32 px, so a selection tap searches a 64 by 64 px box, and the cross arms
        // reach 48 px from the center.
        clickRadius = 16 * dm.density;
        crossWidth = 24 * dm.density;

        crossPaint = new Paint();
        crossPaint.setColor(MapzoneConfig.getInstance().getCrossColor());
        crossPaint.setStrokeWidth(2 * dm.density);

        textPaint = new Paint();
        // The label size is 14 sp, converted to pixels by applyDimension, so it follows the user's
        // font scale as well as the screen density.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,dm));
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        // STROKE style makes drawText render outlined glyphs; this one paint is passed to the
        // origin labels and to both tree layers.
        textPaint.setStyle(Paint.Style.STROKE);
    }
    // endregion

    /**
     * 初始化手势检测
     *
     * @param context 上下文
     */
    private void initGestureDetector(Context context) {
        // One listener object serves both detectors and is given this view for its callbacks.
        MapGestureListener gestureListener = new MapGestureListener(this);

        final ScaleGestureDetector mScaleGestureDetector =
                new ScaleGestureDetector(context, gestureListener);

        final GestureDetector mGestureDetector =
                new GestureDetector(context, gestureListener);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event goes to both detectors, the tap and scroll detector first; returning
                // true consumes the whole gesture, which Android requires for the view to keep
                // receiving the events that follow ACTION_DOWN.
                mGestureDetector.onTouchEvent(event);
                mScaleGestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * 获取被预加载数据层
     * @return PreMapTreeLayer
     */
    public PlotTreeLayer getPreTreeLayer() {
        return preTreeLayer;
    }

    /**
     * 获取绘制样木的数据层
     * @return MapTreeLayer
     */
    public PlotTreeLayer getTreeLayer() {
        return treeLayer;
    }

    /**
     * 设置样木层通头高的可见性
     * @param isVisible true可见，否则不可见
     */
    public void setPlotTreeLayerVisible(boolean isVisible) {
        treeLayer.setVisible(isVisible);
    }

    /**
     * 设置预加载数据可见性
     * @param isVisible true可见
     */
    public void setPrePlotTreeLayerVisible(boolean isVisible) {
        preTreeLayer.setVisible(isVisible);
    }

    /**
     * 设置MapTree辅助类
     *
     * @param plotMapHelper 辅助类接口
     */
    public void setPlotMapHelper(IPlotMapHelper plotMapHelper) {
        this.plotMapHelper = plotMapHelper;
    }

    /**
     * 添加一颗样木
     *
     * @param dr 样木DataRow
     */
    public void addTree(DataRow dr) {
        // Without a helper the row cannot be turned into a PlotTree, so the call is dropped
        // without error.
        if (plotMapHelper == null) {
            return;
        }
        PlotTree mapTree = plotMapHelper.createTreeFromDataRow(dr);
        // The layer keys trees by their id, so a row whose tree id is already present replaces the
        // earlier tree.
        treeLayer.addTree(mapTree);

        refresh();
    }

    /**
     * 添加多颗树
     *
     * @param trees 多颗样木
     */
    public void addTrees(ArrayList<DataRow> trees) {
        if (plotMapHelper == null) {
            return;
        }
        // Every row is converted and added before one redraw request is made for the whole batch.
        for (DataRow dr : trees) {
            PlotTree mapTree = plotMapHelper.createTreeFromDataRow(dr);
            treeLayer.addTree(mapTree);
        }
        refresh();
    }

    /**
     * 添加预加载树
     *
     * @param dr 树数据
     */
    public void addPreTree(DataRow dr) {
        if (plotMapHelper == null) {
            return;
        }
        PlotTree mapTree = plotMapHelper.createTreeFromDataRow(dr);
        // Preloaded trees go to the layer drawn beneath the working layer, and tap selection never
        // finds them because it searches only treeLayer.
        preTreeLayer.addTree(mapTree);
        refresh();
    }

    /**
     * 设置MapTree的位置，地图坐标
     *
     * @param key Key
     * @param x   地图X
     * @param y   地图Y
     */
    public void moveTree(int key, double x, double y) {
        if (plotMapHelper == null) {
            return;
        }
        // The coordinates are map units, unlike movePlotTree, which takes screen pixels; the
        // helper is notified only after the position has changed, so it sees the new values.
        PlotTree plotTree = treeLayer.getPlotTree(key);
        plotTree.setXY(x, y);
        plotMapHelper.onUpdateTreeLocation(plotTree);
        refresh();
    }

    /**
     * 设置选中树
     *
     * @param key Key
     */
    public void setSelectTree(int key) {
        // An unknown key makes the layer's selection null, and the method then returns before any
        // recentering or redraw request.
        treeLayer.setSelectTree(key);
        PlotTree plotTree = treeLayer.getSelectTree();
        if (plotTree == null) {
            return;
        }
        double tX = plotTree.getX();
        double tY = plotTree.getY();
        // The map is recentered only when the tree lies off screen, so selecting a tree that is
        // already visible leaves the view where it is.
        if (!mapTransform.isInScreen(new PointD(tX, tY))) {
            mapTransform.setMapCenter(tX, tY);
        }
        refresh();
    }

    /**
     * 获取选中的MapTree
     *
     * @return MapTree
     */
    public PlotTree getSelectTree() {
        return treeLayer.getSelectTree();
    }

    /**
     * 更新MapTree属性
     *
     * @param key  Key
     * @param dr   树属性
     * @param type 类型
     *             <p>{@link #UPDATE_TYPE_NORMAL}</p>
     *             {@link #UPDATE_TYPE_ANCHOR}</p>
     *             {@link #UPDATE_TYPE_DIRECTION_DISTANCE}</p>
     */
    public void updateTreeProperties(int key, DataRow dr, int type) {
        if (plotMapHelper == null) {
            return;
        }
        PlotTree plotTree = treeLayer.getPlotTree(key);
        // A key that is not in the working layer ends the call with nothing changed.
        if (plotTree == null) {
            return;
        }
        // Each type first replaces the tree's row, and NORMAL stops there. ANCHOR also reads the
        // anchor id out of the new row and reports the location change. DIRECTION_DISTANCE passes
        // the tree to calcTreeCoordOnMap, and ALL_POSITION passes it to updataAllpPosition; in
        // both cases the row is saved after the helper call, so the save stores the row as the
        // helper left it. Any other type changes nothing but still requests a redraw.
        switch (type) {
            case UPDATE_TYPE_NORMAL:
                plotTree.setDataRow(dr);
                break;
            case UPDATE_TYPE_ANCHOR:
                plotTree.setDataRow(dr);
                plotTree.setAnchorId(plotMapHelper.getAnchorId(dr));
                plotMapHelper.onUpdateTreeLocation(plotTree);
                break;
            case UPDATE_TYPE_DIRECTION_DISTANCE:
                plotTree.setDataRow(dr);
                plotMapHelper.calcTreeCoordOnMap(plotTree);
                plotTree.getDataRow().save();
                break;
            case UPDATE_TYPE_ALL_POSITION:
                plotTree.setDataRow(dr);
                plotMapHelper.updataAllpPosition(plotTree);
                plotTree.getDataRow().save();
                break;
            default:
                break;
        }
        refresh();
    }

    /**
     * 获取默认坐标
     *
     * @return 默认坐标
     */
    public PlotAnchor getDefaultAnchor() {
        // When no default is set, this returns the first anchor in HashMap iteration order, which
        // is not insertion order; the map must then hold at least one anchor, because next() on an
        // empty iterator throws NoSuchElementException.
        return defaultAnchor == null ? anchorMap.values().iterator().next() : defaultAnchor;
    }

    /**
     * 根据ID查询MapTreeAnchor
     *
     * @param id ID
     * @return MapTreeAnchor
     */
    public PlotAnchor getPlotAnchor(String id) {

        PlotAnchor anchor = anchorMap.get(id);
        // An unknown id falls back to the default anchor instead of returning null.
        return anchor == null ? getDefaultAnchor() : anchor;
    }

    /**
     * 添加MapTreeAnchor
     *
     * @param plotAnchor 数据
     */
    public void addPlotAnchor(PlotAnchor plotAnchor) {
        // Anchors are keyed by id, so adding one with an existing id replaces it; these anchors
        // are looked up but never drawn, unlike those in originPointMap.
        anchorMap.put(plotAnchor.getId(), plotAnchor);
    }

    /**
     * 增加原点位置
     *
     * @param pointAnchor 原点
     */
    public void addOriginPointMap(PlotAnchor pointAnchor) {
        // The entries here are what drawOrigin paints, each labeled with its map key.
        originPointMap.put(pointAnchor.getId(), pointAnchor);
    }

    /**
     * 获取原点Map
     *
     * @return 原点Map
     */
    public HashMap<String, PlotAnchor> getOriginPointMap() {
        return originPointMap;
    }


    /**
     * 设置默认原点
     *
     * @param id ID
     */
    public void setDefaultAnchor(String id) {
        // Only anchorMap is searched; a missing id sets the default to null, which makes
        // getDefaultAnchor fall back to the first map entry.
        defaultAnchor = anchorMap.get(id);
    }

    private void refresh() {
        // postInvalidate may be called from any thread and only schedules onDraw, instead of
        // drawing at once.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layers are painted back to front: background bitmap, origin symbols, the helper's
        // background, preloaded trees, working trees and finally the cross, so later items cover
        // earlier ones. Without a helper only the background bitmap appears. Any exception is
        // printed and the rest of that frame is skipped, so the view does not crash.
        super.onDraw(canvas);
        try {
            if (bitmapDraw != null) {
                bitmapDraw.onDraw(canvas, mapTransform);
            }

            if (plotMapHelper == null) {
                return;
            }
            drawOrigin(canvas, mapTransform, plotMapHelper, textPaint);

            plotMapHelper.drawBackground(canvas, mapTransform);
            preTreeLayer.draw(canvas, mapTransform, plotMapHelper, textPaint);
            treeLayer.draw(canvas, mapTransform, plotMapHelper, textPaint);
            drawCross(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each origin symbol is centered on its anchor's screen position, with the anchor id drawn
     * over it; a 40 by 30 px symbol at screen point (100, 200) has its top-left corner at (80,
     * 185).
     */
    private void drawOrigin(Canvas canvas, MapTransform mapTransform, IPlotMapHelper plotMapHelper, Paint textPaint) {
        PlotAnchor mapTreeAnchor;
        Bitmap orginImage;
        // One Rect is reused to hold every label's measured bounds.
        Rect rect = new Rect(0, 0, 0, 0);

        for (String anchorId : originPointMap.keySet()) {
            mapTreeAnchor = originPointMap.get(anchorId);
            orginImage = plotMapHelper.getPlotAnchorSymbol(mapTreeAnchor);
            // reusePoint is shared scratch space, so the converted position holds only until the
            // next conversion.
            mapTransform.mapPoint2ScreenPoint(mapTreeAnchor.getX(), mapTreeAnchor.getY(), reusePoint);
            int width = orginImage.getWidth() / 2;
            int height = orginImage.getHeight() / 2;
            int drawX = (int) (reusePoint.getX() - width);
            int drawY = (int) (reusePoint.getY() - height);

            textPaint.getTextBounds(anchorId, 0, anchorId.length(), rect);
            canvas.drawBitmap(orginImage, drawX, drawY, this.paint);
            // The label's left edge moves back by half its measured width and the baseline moves
            // down by half its height, so the text sits roughly centered on the point; both halves
            // use integer division.
            canvas.drawText(anchorId, (float) reusePoint.getX() - rect.width() / 2, (float) reusePoint.getY() + rect.height() / 2, textPaint);

        }
    }

    /**
     * 绘制十字线
     *
     * @param canvas 画布
     */
    public void drawCross(Canvas canvas) {
        // Each of the four arms runs from crossWidth down to crossWidth / 6 away from the screen
        // center, leaving the middle open; with crossWidth at 48 px an arm spans 48 to 8 px out,
        // which leaves a 16 px gap around the center point.
        float cX = (float) mapTransform.getScreenCenterX();
        float cY = (float) mapTransform.getScreenCenterY();

        canvas.drawLine(cX, cY - crossWidth, cX, cY - crossWidth / 6, crossPaint);
        canvas.drawLine(cX, cY + crossWidth, cX, cY + crossWidth / 6, crossPaint);
        canvas.drawLine(cX - crossWidth, cY, cX - crossWidth / 6, cY, crossPaint);
        canvas.drawLine(cX + crossWidth, cY, cX + crossWidth / 6, cY, crossPaint);
    }

    /**
     * 放大
     */
    public void zoomIn() {
        // Each zoom step multiplies or divides the scale by zoomTime; starting from 1.0, two
        // zoomIn calls give 1.4 and then 1.96, and one zoomOut brings 1.96 back to 1.4.
        double mapScale = mapTransform.getMapScale();
        mapTransform.setMapScale(mapScale * zoomTime);
        refresh();
    }

    /**
     * 缩小
     */
    public void zoomOut() {
        double mapScale = mapTransform.getMapScale();
        mapTransform.setMapScale(mapScale / zoomTime);
        refresh();
    }

    /**
     * 设置地图状态
     *
     * @param mapState 地图状态
     */
    public void setMapState(int mapState) {
        // Move mode is accepted only while a tree is selected; otherwise a toast is shown and the
        // previous state stays in effect. Any other value, including one outside the constants, is
        // stored as given.
        if (mapState == MAP_STATE_MOVE) {
            PlotTree plotTree = treeLayer.getSelectTree();
            if (plotTree == null) {
                toast("请选择一颗样木在做操作");
                return;
            }
        }
        this.mapState = mapState;
    }

    /**
     * 获取地图状态
     *
     * @return 地图状态
     */
    public int getMapState() {
        return mapState;
    }

    /**
     * 设置在地图中的缩放比例
     *
     * @param mapScale 在地图中的比例
     */
    public void setMapScale(double mapScale) {
        mapTransform.setMapScale(mapScale);
        refresh();
    }

    /**
     * 获取当前地图比例尺,
     *
     * @return 当前地图比例尺
     */
    public double getMapScale() {
        return mapTransform.getMapScale();
    }

    /**
     * 设置地图中心点
     *
     * @param x 地图X
     * @param y 地图Y
     */
    public void setMapCenter(double x, double y) {
        // Unlike setMapScale this requests no redraw, so the new center appears on the next draw.
        mapTransform.setMapCenter(x, y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        try {
            super.onSizeChanged(w, h, oldw, oldh);
            // The transform and the background learn the new size even when no helper is set; only
            // the helper's notification depends on it.
            mapTransform.setScreenSize(w, h);
            if (bitmapDraw != null) {
                bitmapDraw.onSizeChanged(w, h);
            }
            if (plotMapHelper == null) {
                return;
            }
            plotMapHelper.onSizeChanged(w, h);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 滑动
     *
     * @param e1 第一个点
     * @param x  x轴移动的距离
     * @param y  y轴移动的距离
     */
    public void onScroll(MotionEvent e1, float x, float y) {
        mapTransform.move(x, y);
        refresh();
    }

    /**
     * 获取地图变换类
     *
     * @return 地图变换类
     */
    public MapTransform getMapTransform() {
        return mapTransform;
    }

    /**
     * 设置最小比例
     *
     * @param minScale 最小比例
     */
    public void setMinScale(double minScale) {
        mapTransform.setMinScale(minScale);
    }

    /**
     * 设置最大比例
     *
     * @param maxScale 最大比例
     */
    public void setMaxScale(double maxScale) {
        mapTransform.setMaxScale(maxScale);
    }

    /**
     * Taps are ignored while there is no helper. Create mode turns the tap point into a new
     * selected tree, select mode searches a box of clickRadius pixels around the tap, and move
     * mode moves the selected tree to the tap point. The empty and draw states do nothing here.
     */
    public void onSingleTapUp(MotionEvent e) {
        if (plotMapHelper == null) {
            return;
        }
        int mapState = getMapState();
        switch (mapState) {
            case PlotMap.MAP_STATE_CREATE:
                addPlotTreeFromScreenPoint(e.getX(), e.getY());
                break;
            case PlotMap.MAP_STATE_SELECT: {
                // For a tap at (300, 400) with a 32 px radius, the screen corners converted here
                // are (268, 368) and (332, 432).
                reusePoint.setXY(e.getX() - clickRadius, e.getY() - clickRadius);
                PointD p1 = mapTransform.screenPoint2MapPoint(reusePoint, null);
                reusePoint.setXY(e.getX() + clickRadius, e.getY() + clickRadius);
                PointD p2 = mapTransform.screenPoint2MapPoint(reusePoint, null);

                // queryPlotTree accepts a tree only when left <= x <= right and bottom <= y <=
                // top, so the corner from the upper left of the screen supplies left and top, and
                // the lower right corner supplies right and bottom; this assumes map y grows as
                // screen y shrinks.
                RectF queryRect = new RectF((float) p1.getX(), (float) p1.getY(), (float) p2.getX(), (float) p2.getY());
                PlotTree plotTree = treeLayer.queryPlotTree(queryRect);
                // A tap that hits nothing keeps the current selection and does not call the
                // helper.
                if (plotTree != null) {
                    treeLayer.setSelectTree(plotTree);
                    plotMapHelper.onSelectChanged(plotTree);
                    refresh();
                }
                break;
            }
            case PlotMap.MAP_STATE_MOVE:
                // Move mode uses whichever tree is selected at the moment of the tap.
                PlotTree plotTree = treeLayer.getSelectTree();
                movePlotTree(plotTree, e.getX(), e.getY());
                break;
            default:
                break;
        }
    }

    /**
     * 移动一颗树至屏幕坐标上
     *
     * @param plotTree MapTree
     * @param x        屏幕X
     * @param y        屏幕Y
     */
    public void movePlotTree(PlotTree plotTree, double x, double y) {
        // The tap is converted into map units in reusePoint before the tree takes them, and the
        // helper is notified afterwards, so it sees the new position.
        reusePoint.setXY(x, y);
        PointD p = mapTransform.screenPoint2MapPoint(reusePoint, reusePoint);
        plotTree.setXY(p.getX(), p.getY());
        plotMapHelper.onUpdateTreeLocation(plotTree);
        refresh();
    }

    /**
     * 根据屏幕坐标添加树
     *
     * @param x X
     * @param y Y
     */
    public void addPlotTreeFromScreenPoint(double x, double y) {
        // plotMapHelper must already be set. The helper creates the tree at the converted map
        // point, and the tree becomes both a member of the working layer and the selection.
        reusePoint.setXY(x, y);
        PointD p = mapTransform.screenPoint2MapPoint(reusePoint, reusePoint);
        PlotTree plotTree = plotMapHelper.onCreatePlotTree(p.getX(), p.getY());
        treeLayer.addTree(plotTree);
        treeLayer.setSelectTree(plotTree);
        refresh();
    }

    /**
     * 根据地图坐标添加树
     *
     * @param x MapX
     * @param y MapY
     */
    public void addPlotTreeFromMapPoint(double x, double y) {
        // Works like the screen variant, except that the coordinates are already map units and are
        // used without conversion; plotMapHelper must already be set.
        PointD p = new PointD(x, y);
        PlotTree plotTree = plotMapHelper.onCreatePlotTree(p.getX(), p.getY());
        treeLayer.addTree(plotTree);
        treeLayer.setSelectTree(plotTree);
        refresh();
    }

    private PointD getPointByMotionEvent(MotionEvent e) {
        reusePoint.setXY(e.getX(), e.getY());
        return mapTransform.screenPoint2MapPoint(reusePoint, reusePoint);
    }

    private void toast(String str) {
        Toast.makeText(getContext(),str,Toast.LENGTH_LONG).show();
    }

    /**
     * 设置地图截图及其相关信息
     *
     * @param filePath         地图截图文件路径
     * @param bmpPixelM        地图截图像素尺寸
     * @param physicalScreenMM 物理屏像素尺寸
     * @param llPixelM         截图所在区域中心点的地图坐标
     */
    public void setBGBitmapInfo(String filePath, int bmpPixelM, double physicalScreenMM, double llPixelM) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        // If the file cannot be decoded, decodeFile yields null and any earlier background stays
        // in place.
        if (bitmap == null) {
            return;
        }

        // bmpPixelM <= 0 时使用截图本身的宽度
        int bmpEffectiveWidth = bmpPixelM;
        if (bmpPixelM <= 0) {
            bmpEffectiveWidth = bitmap.getWidth();
        }
        // Half of the effective width is divided by physicalScreenMM before px2m converts it,
        // which gives the half extent placed on each side of the center.
        double bmpWidth = MapTransform.px2m(getContext(), (double) bmpEffectiveWidth / 2 / physicalScreenMM);
        // Half of llPixelM serves as both the x and the y of the center, so the image box is a
        // square around (c, c) whose top edge has the larger y; for llPixelM 100 and a half extent
        // of 20, the corners are (30, 70) and (70, 30).
        double centerX = llPixelM / 2;
        PointD tl = new PointD(centerX - bmpWidth, centerX + bmpWidth);
        PointD br = new PointD(centerX + bmpWidth, centerX - bmpWidth);
        // The new background replaces the previous one, and no redraw is requested here.
        bitmapDraw = new BitmapDraw(bitmap, tl, br);
    }

    /**
     * 获取屏幕中点
     *
     * @return 屏幕X
     */
    public double getScreenCenterX() {
        return mapTransform.getScreenCenterX();
    }

    /**
     * 获取屏幕中点
     *
     * @return 屏幕Y
     */
    public double getScreenCenterY() {
        return mapTransform.getScreenCenterY();
    }
}

/*
 * Holds the state of one map view and turns changes to the viewport into rendered bitmaps. The
 * state is a viewport transform, three layer lists and five off-screen CacheCanvas buffers; the
 * layer lists are background layers from a TileLayerManager, data layers and overlay layers.
 * Navigation methods change mapViewTransform under its lockObject, tell the listeners, then call
 * refreshAsync, which runs this object's run_try on a one-slot executor to request tiles and queue
 * one feature query per visible feature layer. Data layers are painted by drawMapInCache into
 * renderingCanvas and copied into renderedCanvas, while DrawTileCacheRun separately composes the
 * two tile rendering buffers into tileRenderedCanvas. Both paths end in postMapControlInvalidate,
 * so a refresh listener must be set before any refresh. Point and envelope hit tests walk overlays
 * from the last added down, then data layers from index 0, the reverse of drawing order, so the
 * layer painted on top answers first.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.transaction.UndoRedoManager;
import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import main.cn.dradavo.mapzone.map_controls.assist.log.GISLog;
import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.data.QueryFilter;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SnapInfo;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.CoordinateLocationOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.GPSParameterCalculationLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.GpsTrackOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.HistoryTrackOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.IdentifyOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.LatLngGridOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.MarkersOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.NavBubbleOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.NavigationOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.NodeListOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.PhotoOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.PosiAggregationDistributeLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.RectifyTileOverLayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.TileXiaoBanScopeOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.UAVPhotoOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzLocalTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.PhotoOverLayerCallBack;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerManager;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.modules.ConfigurablePriorityThreadFactory;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControlRefreshListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

import org.json.JSONObject;

/**
 * Extends MzRunnable so that the map object itself is the task handed to refreshAsyncExe; its
 * run_try is the data-request pass, while tile composition has its own runnable class inside.
 */
public class GeoMap extends MzRunnable {

    private String mapName;
    protected MapViewTransform mapViewTransform;
    /**
     * Free text shown as the last four rows of the drawDebug panel. A non-empty
     * DEBUG_STRING_ONMAP1 also makes the panel's dark background one row taller.
     */
    public String DEBUG_STRING_ONMAP1 = "";
    public String DEBUG_STRING_ONMAP2 = "";
    public String DEBUG_STRING_ONMAP3 = "";
    public String DEBUG_STRING_ONMAP4 = "";
    /**
     * Static, so one counter is shared by every GeoMap in the process. drawDebug prints it in KB
     * up to 1024 and divided by 1024 as MB above that.
     */
    public static double bitmapCountSize;//在线影像流量 单位:KB

    /**
     * Built in the constructor with this map. run_try takes one request serial id from it per pass
     * and submits one MapRequestTask per visible feature layer.
     */
    private MapRequestDataService mapDataService;
    /**
     * Supplies the serial ids for render tasks and runs the MapRenderTask objects queued by
     * addMapRedrawTask.
     */
    private MapRenderService mapRenderService;

    /**
     * drawOverlayLayers paints this list in ascending order, so later entries end up on top, and
     * hit tests scan it from the end. Some add methods insert at index 0 to put a layer at the
     * bottom of the stack instead.
     */
    private List<ILayer> overlayLayers = new ArrayList<>();
    /**
     * drawDataLayers paints from the last index down to 0, so index 0 ends up on top and hit tests
     * scan from index 0. setDataLayers can replace the whole list object, and getDataLayers hands
     * out the live list.
     */
    private List<ILayer> dataLayers = new ArrayList<>();

    /**
     * When true, run_try returns at once and no tiles or feature data are requested; it is set
     * from outside through setInAnimation.
     */
    private boolean inAnimation;//屏幕正在滚动
    /**
     * Stored by suspendTouchScrollOrScale and read back, inverted, by getCanTouchScrollOrScale.
     */
    private boolean suspendTouchScrollOrScale;//停止滚动以及缩放手势

    //绘制比例尺，地图中心点位位置
    private int log_top_margin;
    /**
     * The three log_ values are set in pixels by initLogData from the display density. drawDebug
     * uses log_top_Position as the first text baseline, log_top_margin as the step between rows
     * and log_left_margin as the left edge.
     */
    private int log_left_margin;
    private int log_top_Position;
    private Paint logPaint;

    private Context context;
    /**
     * Stored by setInvalidateHandler; the repaint requests made in this class go through
     * mapControlRefreshListener instead.
     */
    private Handler mapControlInvalidateHandler;

    /**
     * Double buffer for data layers: drawMapInCache paints into renderingCanvas under that
     * buffer's lock, and copyToRenderedCache copies the finished frame into renderedCanvas, which
     * getCacheBitmap exposes for display.
     */
    private CacheCanvas renderedCanvas; //Render好的数据展示在界面上的Canvas
    private CacheCanvas renderingCanvas;//正在Render的数据Canvas

    /**
     * Both are recomputed by getIntersectRect on every partial tile refresh. They hold the screen
     * rectangles of tileRenderedCanvas and tileRenderingCanvas, not of the two data-layer buffers
     * declared above.
     */
    private Rect renderedRect;//renderedCanvas的屏幕rect
    private Rect renderingRect;//renderingCanvas的屏幕Rect

    //地图操作 缓存
    private UndoRedoManager undoRedoManager = new UndoRedoManager();

    //地图切片
    private CacheCanvas tileRenderingCanvas;                        //用于个正在渲染的切片底图的缓存
    /**
     * Receives only the last (topmost) shown tile layer. DrawTileCacheRun lays it over the lower
     * tile layers inside tileRenderedCanvas with drawCover.
     */
    private CacheCanvas topTileRenderingCanvas;                     //最高级次切片缓冲--防止闪烁
    private CacheCanvas tileRenderedCanvas;                         //用于最后正在渲染的切片底图的缓存
    private MapControlRefreshListener mapControlRefreshListener;    //刷新监听
    private float density; //系统默认屏幕分辨率

    /**
     * Optional; when it is null, or has no fix, drawDebug shows the not-located text in place of
     * coordinates.
     */
    private GpsLocationProvider gpsLocationProvider;

    private GpsTrackOverlayLayer gpsTrackOverlayLayer;
    /**
     * Keyed by track file name, so one file is loaded at most once. Each value is also in
     * overlayLayers until removeHistoryTrackPath takes it out of both.
     */
    private HashMap<String, HistoryTrackOverlayLayer> hisTrackOverlayerMap = new HashMap<>();
    private PhotoOverlayLayer photoOverlayLayer;//随手拍,照片覆盖层
    private UAVPhotoOverlayLayer uavPhotoOverlayLayer;//无人机，照片覆盖层


    private NavigationOverlayLayer navigationOverlayLayer;//路径规划
    private NavBubbleOverlayLayer bubbleOverlayLayer;//导航气泡
    private PosiAggregationDistributeLayer posiAggregationDistributeLayer;//展点图层叠加
    private CoordinateLocationOverlayLayer coordinateLocationOverlayLayer;
    private IdentifyOverlayLayer identifyOverlayLayer;
    private NodeListOverlayLayer nodeOverlayLayer;
    private MarkersOverlayLayer markersOverlayLayer;//APP自定义覆盖图层
    private TileXiaoBanScopeOverlayLayer tileXiaoBanScopeOverlayLayer;   //立体巡护时，显示小班边界线

    /**
     * Source of all background layers. When it is null, getBackgroundLayers returns an empty list
     * and a partial DrawTileCacheRun stops before drawing any tile.
     */
    private TileLayerManager tileLayerManager;
    /**
     * Each listener is stored as its own key and value, so the map works as a set and adding the
     * same listener twice keeps one entry. A HashMap gives no iteration order, so listeners are
     * notified in no fixed order.
     */
    private Map<IGeoMapListener, IGeoMapListener> geoMapListenerMap = new HashMap<>();
    private LatLngGridOverlayLayer gridOverlayLayer;


    private RectifyTileOverLayLayer rectifyTileOverLayLayer;        //校正切片
    private GPSParameterCalculationLayer gpsParameterCalculationLayer;  //GPS参数计算层
    private boolean isOpenRectifyTile = false;                      //是否打开校正切片
    private GeoPoint rectifyTileFromPoint;                          //第一个点
    private GeoPoint rectifyTileToPoint;                            //第二个点
    /**
     * Holds TileClearPoint, TileFromPoint or TileToPoint. setOpenRectifyTile(true) and
     * rectifyTileCancel reset it to TileClearPoint; the other values come only from callers
     * through setRectifyTilePoint.
     */
    private int rectifyTilePoint = TileClearPoint;
    public static final int TileClearPoint = 0;                     //清除校正切片参数
    public static final int TileFromPoint = 1;                      //点一
    public static final int TileToPoint = 2;                        //点二
    private CoordinateSystem originCoordinateSystem;                //原始坐标系

    /**
     * Both pools have one thread, a queue of one slot and DiscardOldestPolicy. While a task runs,
     * a new submission evicts any task still waiting, so a burst of requests collapses into one
     * running and one pending task.
     */
    ThreadPoolExecutor refreshAsyncExe;
    ThreadPoolExecutor drawTileCacheExecutor;

    /**
     * The pixel values are defaults only: the constructor overwrites them from the millimetre
     * sizes through SymbolUtils.applyDimension. They are static, so the most recently constructed
     * map sets them for every instance.
     */
    private static float MAPCENTER_CROSS_SIZE_INMM = 3; //十字大小，毫米
    private static float MAPCENTER_CROSS_SIZE_INPIXEL = 50; //十字大小，像素
    private static float MAPCENTER_CROSS_STROKEWIDTH_INMM = 0.2f; //毫米
    private static float MAPCENTER_CROSS_STROKEWIDTH_INPIXEL = 6; //像素

    private String mapUid;
    private String editLayerName;
    /**
     * Shared marker returned when a photo, marker or aggregation overlay took the tap. Its
     * container is null and its id empty, so callers can tell it apart from a feature hit, and
     * updateSelection is never run for it.
     */
    private static MapSelectedObject EMPTY_SELECT_OBJECT = new MapSelectedObject(null, "");

    /**
     * Converted to pixels on each call by getMapSelectToleranceInPixel; the public snap tolerance
     * below is converted the same way by getMapSnapToleranceInPixel.
     */
    private static final float selToleranceInmm = 2.0f;               //选择点中高亮的半径
    public static final float snapToleranceInmm = 1.2f;              //捕捉像素点

    /**
     * All setup sits in one try, so a failure part way through leaves the later fields null and is
     * only recorded by MapControl.saveError. The transform is created before the two services
     * because both are given this map.
     */
    public GeoMap(Context context) {
        super(context);
        try {
            // 初始化地图渲染的执行器
            refreshAsyncExe =
                    new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                            new ArrayBlockingQueue<Runnable>(1),
                            new ConfigurablePriorityThreadFactory(5,
                                    "refreshAsync GeoMap Render Thread Pool."), new ThreadPoolExecutor.DiscardOldestPolicy());
            // 初始化地图切片渲染的执行器
            drawTileCacheExecutor =
                    new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                            new ArrayBlockingQueue<Runnable>(1),
                            new ConfigurablePriorityThreadFactory(5,
                                    "drawTileCacheExecutor GeoMap Render Thread Pool."), new ThreadPoolExecutor.DiscardOldestPolicy());
            this.context = context;

            // Stores the horizontal dots per inch, not the density scale that initLogData uses;
            // getDensity and the navigation overlay receive this dpi value.
            density = context.getResources().getDisplayMetrics().xdpi; //系统默认屏幕分辨率

            mapName = "";
            //按照WGS84坐标系,建立MapTransformation
            mapViewTransform = new MapViewTransform(CoordinateSystem.createWGS84(), 0, 0, 10000, new PointF(0, 0), 480);
            // Both services keep a reference to this map, so the transform and buffers they reach
            // are the ones the map holds at the time.
            mapDataService = new MapRequestDataService(this);
            mapRenderService = new MapRenderService(this);

            // addMapRedrawTask queues nothing while renderingCanvas reports isInited as false;
            // setViewSize is where all five buffers are given a size.
            renderedCanvas = new CacheCanvas();
            renderingCanvas = new CacheCanvas();

            tileRenderingCanvas = new CacheCanvas();//用于个正在渲染的切片底图的缓存
            topTileRenderingCanvas = new CacheCanvas();//最高级次切片缓冲--防止闪烁
            tileRenderedCanvas = new CacheCanvas();//用于最后正在渲染的切片底图的缓存

            initLogData(context);//初始化比例尺,地图中心点参数

            // Created here but not put into overlayLayers: this layer is drawn through drawPW, and
            // setUAVPhotoOverlayLayer is what adds a layer to the overlay list.
            uavPhotoOverlayLayer = new UAVPhotoOverlayLayer(context);

            //初始化识别覆盖层
            identifyOverlayLayer = new IdentifyOverlayLayer(context);
            // Added first, so it sits at the bottom of the overlay stack and is the last overlay
            // that the reverse-order hit tests reach.
            this.addOverlayLayer(identifyOverlayLayer);

            // The screen metrics must reach SymbolUtils before the two applyDimension calls below,
            // which turn the millimetre sizes of the centre cross into pixels.
            SymbolUtils.setScreenDensity(context.getResources()
                    .getDisplayMetrics());
            MAPCENTER_CROSS_SIZE_INPIXEL = SymbolUtils.applyDimension(
                    TypedValue.COMPLEX_UNIT_MM,
                    MAPCENTER_CROSS_SIZE_INMM);
            MAPCENTER_CROSS_STROKEWIDTH_INPIXEL = SymbolUtils.applyDimension(
                    TypedValue.COMPLEX_UNIT_MM,
                    MAPCENTER_CROSS_STROKEWIDTH_INMM);

            gpsParameterCalculationLayer = new GPSParameterCalculationLayer();
            // Second permanent overlay, appended above the identify layer;
            // getGpsParameterCalculationLayer gives callers access to it.
            this.addOverlayLayer(gpsParameterCalculationLayer);
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * 获取相交区域
     */
    int[] xs = new int[4];
    /**
     * Scratch arrays and rectangle reused by every getIntersectRect call so no objects are
     * allocated per refresh; they carry no state between calls. The drawTile calls read
     * tileIntersectRect afterwards.
     */
    int[] ys = new int[4];
    Rect tileIntersectRect = new Rect();

    /**
     * Computes tileIntersectRect, the screen area where the previous tile image still lines up
     * with the new view, in tileRenderedCanvas's screen coordinates. It tries tileRenderingCanvas
     * first, then topTileRenderingCanvas. A rectangle equal to the old one, or one with no
     * overlap, falls through to the next case, and the result is empty when neither applies. Both
     * rendering buffers must already hold the new transform.
     */
    private void getIntersectRect() {

        tileRenderingCanvas.getTransform().getViewBound();
        tileRenderedCanvas.getTransform().getViewBound();

        // Only renderedRect is in its own frame; the two rendering rectangles are expressed in
        // tileRenderedCanvas's transform so all three can be compared directly.
        renderedRect = tileRenderedCanvas.getTransform().getScreenRect();
        renderingRect = tileRenderingCanvas.getTransform().getScreenRect(tileRenderedCanvas.getTransform());
        Rect topRenderingRect = topTileRenderingCanvas.getTransform().getScreenRect(tileRenderedCanvas.getTransform());

        // Rect.intersect both tests for overlap and, when there is one, shrinks renderedRect to
        // the shared area. Because of the short-circuit &&, it only runs when the two rectangles
        // differ.
        if ((renderingRect.left != renderedRect.left ||
                renderingRect.right != renderedRect.right ||
                renderingRect.top != renderedRect.top ||
                renderingRect.bottom != renderedRect.bottom) &&
                renderedRect.intersect(renderingRect)) {

            // Sorting the four edges on each axis leaves the overlap between the second and third
            // values. Example: rendered 0..100 and rendering 40..140 on x; intersect has already
            // shrunk renderedRect to 40..100, so xs sorts to 40,40,100,140 and the overlap is
            // 40..100.
            xs[0] = renderedRect.left;
            xs[1] = renderedRect.right;
            xs[2] = renderingRect.left;
            xs[3] = renderingRect.right;

            ys[0] = renderedRect.top;
            ys[1] = renderedRect.bottom;
            ys[2] = renderingRect.top;
            ys[3] = renderingRect.bottom;

            Arrays.sort(xs);
            Arrays.sort(ys);

            // Rect.set takes left, top, right, bottom, so the middle two sorted values on each
            // axis become the overlap's edges.
            tileIntersectRect.set(xs[1], ys[1], xs[2], ys[2]);

        } else if ((topRenderingRect.left != renderedRect.left ||
                topRenderingRect.right != renderedRect.right ||
                topRenderingRect.top != renderedRect.top ||
                topRenderingRect.bottom != renderedRect.bottom) &&
                renderedRect.intersect(topRenderingRect)) {

            // Reached when the lower buffer matches the old frame exactly or misses it. In both
            // cases renderedRect is unchanged, because intersect only modifies it on success, so
            // the top buffer is tested against the full old rectangle the same way.
            xs[0] = renderedRect.left;
            xs[1] = renderedRect.right;
            xs[2] = topRenderingRect.left;
            xs[3] = topRenderingRect.right;

            ys[0] = renderedRect.top;
            ys[1] = renderedRect.bottom;
            ys[2] = topRenderingRect.top;
            ys[3] = topRenderingRect.bottom;

            Arrays.sort(xs);
            Arrays.sort(ys);

            tileIntersectRect.set(xs[1], ys[1], xs[2], ys[2]);
        } else {
            // No reusable overlap: the tile layers then receive an empty clip rectangle from
            // drawBackgroundLayers.
            tileIntersectRect.setEmpty();
        }
        // After a zoom the old image is only a scaled stand-in, not this level's tiles.
        if (tileRenderingCanvas.getTransform().getResolutionInMapUnit()
                != tileRenderedCanvas.getTransform().getResolutionInMapUnit()) {
            tileIntersectRect.setEmpty();
        }
    }

    private boolean isCleanTileCanvas = false;

    /**
     * 暂停刷新计数，非0时不刷新
     */
    private int pauseRef = 0;

    /**
     * 刷新切片
     *
     * @param tile
     */
    public void refreshTile(MzTileBean tile) {
        // Queues a partial tile refresh, which reuses the overlapping part of the previous tile
        // image before drawing tiles again. Nothing is queued while pauseRef is nonzero, and a
        // pending run may be evicted by a newer one on the one-slot executor.
        try {
            if (pauseRef == 0) {//未暂停刷新
                // 刷新单个tile
                DrawTileCacheRun dtcr = new DrawTileCacheRun(tile);
                drawTileCacheExecutor.execute(dtcr);
            }
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * 刷新切片
     */
    public void refreshTile() {
        // Queues a full tile refresh: both tile rendering buffers are cleared and nothing of the
        // old image is kept, so areas stay empty until their tiles are drawn.
        try {
            if (pauseRef == 0) {//未暂停刷新
                // 刷新所有切片
                DrawTileCacheRun dtcr = new DrawTileCacheRun();
                drawTileCacheExecutor.execute(dtcr);
            }
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * 切片缓存绘制任务
     */
    class DrawTileCacheRun extends MzRunnable {
        /**
         * refreshAll picks the path in run_try: false seeds the buffers from the last frame, true
         * clears them.
         */
        private final MzTileBean tile;
        private final boolean refreshAll;

        DrawTileCacheRun(MzTileBean tile) {
            super(null);
            refreshAll = false;
            this.tile = tile;
        }

        public DrawTileCacheRun() {
            super(null);
            refreshAll = true;
            this.tile = null;
        }


        /**
         * Runs on drawTileCacheExecutor in three phases. First it seeds the rendering buffers from
         * the last frame while holding all three tile locks. Then it draws the tiles with no lock
         * held. Finally it retakes the locks to compose the result into tileRenderedCanvas and
         * asks for a repaint. Both locked phases take the locks in the same order: rendered, then
         * rendering, then top.
         */
        @Override
        public void run_try(Context context) throws Exception {
            long tsLong1 = System.currentTimeMillis();
            if (refreshAll == false) {
                long tsLong2 = System.currentTimeMillis();
                GISLog.sysLog("", "Refresh Track GeoMap-drawTileCacheRun . before tileRenderedCanvas.lockObject-1 clear time =  " + (tsLong2 - tsLong1));
                synchronized (tileRenderedCanvas.lockObject) {
                    long tsLong3 = System.currentTimeMillis();
                    GISLog.sysLog("", "Refresh Track GeoMap-drawTileCacheRun . before tileRenderingCanvas.lockObject-1 lock 1time =  " + (tsLong3 - tsLong2));
                    synchronized (tileRenderingCanvas.lockObject) {
                        synchronized (topTileRenderingCanvas.lockObject) {
                            GISLog.sysLog("", "Refresh Track GeoMap-drawTileCacheRun . before tileRenderingCanvas.lockObject-1 lock 1time =  " + (System.currentTimeMillis() - tsLong3));
                            // Both rendering buffers receive the current view transform before
                            // getIntersectRect, because that method compares their screen
                            // rectangles with tileRenderedCanvas.
                            tileRenderingCanvas.setTransform(getTransform());
                            topTileRenderingCanvas.setTransform(getTransform());
                            //渲染tileRenderingCanvas的相交区域
                            getIntersectRect();

                            // Returning here leaves all three synchronized blocks and releases
                            // their locks; with no manager, no tile is drawn and no repaint is
                            // posted.
                            if (tileLayerManager == null) {
                                return;
                            }
                            // With one shown layer, that layer is drawn into the top buffer, so
                            // the skewed old image goes there and the lower buffer is emptied.
                            // With several layers, the old image seeds the lower buffer and the
                            // top buffer starts empty. With none, both buffers are cleared.
                            if (tileLayerManager.getShowLayers().size() == 1) {
                                topTileRenderingCanvas.drawSkew(tileRenderedCanvas);
                                tileRenderingCanvas.clear();
                            } else if (tileLayerManager.getShowLayers().size() == 0) {
                                topTileRenderingCanvas.clear();
                                tileRenderingCanvas.clear();
                            } else {
                                topTileRenderingCanvas.clear();
                                tileRenderingCanvas.clear();
                                tileRenderingCanvas.drawSkew(tileRenderedCanvas);
                            }
                        }
                    }
                }
            } else {
                // The full path clears both buffers without taking their locks and skips
                // getIntersectRect, so drawTile later receives the rectangle left by the last
                // partial run.
                tileRenderingCanvas.clear();
                topTileRenderingCanvas.clear();
            }
            long tsRendered = System.currentTimeMillis();
            GISLog.sysLog("", "Refresh Track GeoMap-drawTileCacheRun . Draw rendered to rendering run time = " + (tsRendered - tsLong1) + ".");

            // The tile drawing runs here with none of the three locks held; drawBackgroundLayers
            // records any failure itself, so composition below still runs.
            drawBackgroundLayers(tileRenderingCanvas);

            long tsBackground = System.currentTimeMillis();
            GISLog.sysLog("", "Refresh Track GeoMap-drawTileCacheRun . Draw backgroud to rendering run time = " + (tsBackground - tsRendered) + ".");

            GISLog.sysLog("", "Refresh Track GeoMap-drawTileCacheRun . before tileRenderedCanvas.lockObject-2 ");

            synchronized (tileRenderedCanvas.lockObject) {
                long tsLock = System.currentTimeMillis();
                GISLog.sysLog("", "Refresh Track GeoMap-drawTileCacheRun . before tileRenderedCanvas.lockObject-2 lock1 time =  " + (tsLock - tsBackground));
                synchronized (tileRenderingCanvas.lockObject) {
                    synchronized (topTileRenderingCanvas.lockObject) {
                        GISLog.sysLog("", "Refresh Track GeoMap-drawTileCacheRun . before tileRenderedCanvas.lockObject-2 lock2 time =  " + (System.currentTimeMillis() - tsLock));

                        // draw copies the lower buffer into the shown tile image. The paint is
                        // switched to SRC_OVER only for drawCover, so the top buffer blends over
                        // it instead of replacing it, and is then set back to SRC, the mode it
                        // keeps for later draws.
                        tileRenderedCanvas.draw(tileRenderingCanvas);//此时可以绘制到屏幕上实时
                        tileRenderedCanvas.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                        //绘制巡护卷帘遮盖
                        topTileRenderingCanvas.drawRollingShutter();

                        tileRenderedCanvas.drawCover(topTileRenderingCanvas);

                        tileRenderedCanvas.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                    }
                }
            }
            GISLog.sysLog("", "Refresh Track GeoMap-drawTileCacheRun. Draw rendering to tileRendered = " + (System.currentTimeMillis() - tsBackground) + ".");

            postMapControlInvalidate();//切片绘制到Tile,刷新界面绘制
        }

        @Override
        public boolean onError(Exception e, Context context, View view) {
            return true;
        }
    }


    /**
     * 设置监听刷新接口
     *
     * @param mapControlRefreshListener
     */
    public void setMapControlRefreshListener(
            MapControlRefreshListener mapControlRefreshListener) {
        this.mapControlRefreshListener = mapControlRefreshListener;
    }

    /**
     * Hands this map object to refreshAsyncExe, so run_try runs on that thread. Repeated calls
     * during a gesture collapse into at most one waiting run because of the one-slot queue.
     * Failures are written to MZLog and passed to saveError.
     */
    public void refreshAsync() {
        try {
            // Requests are dropped while the screen is off or refresh is paused.
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Both conditions are checked at submission time only; a run already queued still
            // executes if the screen turns off or pauseRef changes afterwards.
            if (powerManager.isScreenOn() && pauseRef == 0) {
                refreshAsyncExe.execute(this);
            }
        } catch (Exception e) {
            showStrackMessage();
            MZLog.MZStabilityLog("refreshAsync-> " + e.getMessage());
            MapControl.saveError(e);
        }
    }

    /**
     * Delegates to GeoMap(Context), then sets the name and replaces the transform that constructor
     * built with a fresh one that uses the same WGS84 defaults.
     */
    public GeoMap(Context context, String name) {
        this(context);
        mapName = name;
        mapViewTransform = new MapViewTransform(CoordinateSystem.createWGS84(), 0, 0, 10000, new PointF(0, 0), 480);
    }

    public PhotoOverlayLayer getPhotoOverlayLayer() {
        return photoOverlayLayer;
    }

    /**
     * 设置随手拍图层
     *
     * @param photoOverlayLayer
     */
    public void setPhotoOverlayLayer(PhotoOverlayLayer photoOverlayLayer) {
        // Swaps the photo overlay. The old layer is unregistered as a listener, removed from the
        // overlays and destroyed before the new one is wired up, and passing null just removes the
        // current layer.
        try {
            if (this.photoOverlayLayer != null) {
                removeSelectionChangedListener(this.photoOverlayLayer);
                removeOverlayLayer(this.photoOverlayLayer);
                this.photoOverlayLayer.onDestory();
                this.photoOverlayLayer = null;
            }

            if (photoOverlayLayer != null) {
                this.photoOverlayLayer = photoOverlayLayer;

                // The callback is copied onto the layer only at this point; a callback set later
                // through setPhotoOverLayerCallBack reaches only layers set after it.
                if (photoOverLayerCallBack != null) {
                    photoOverlayLayer.setPhotoOverLayerCallBack(photoOverLayerCallBack);
                }

                // The check is by class, not by identity, so any PhotoOverlayLayer still in the
                // list blocks the insert while the field and onStart still switch to the new
                // layer.
                boolean exist = false;
                for (int i = 0; i < overlayLayers.size(); i++) {
                    if (overlayLayers.get(i) instanceof PhotoOverlayLayer) {
                        exist = true;
                        break;
                    }
                }
                // Index 0 puts the photo layer at the bottom of the overlay stack, under every
                // overlay added earlier or later with addOverlayLayer.
                if (!exist) overlayLayers.add(0, photoOverlayLayer);
                photoOverlayLayer.onStart();
            }
        } catch (Exception e) {
            MapControl.saveError(e);
        }

    }

    public UAVPhotoOverlayLayer getUAVPhotoOverlayLayer() {
        return uavPhotoOverlayLayer;
    }

    /**
     * Creates the layer only when the field is null, and binds it to the given control on every
     * call; this method does not add it to overlayLayers.
     */
    public UAVPhotoOverlayLayer initUAVPhotoOverlayLayer(MapControl mapControl) {
        if (uavPhotoOverlayLayer == null) {
            uavPhotoOverlayLayer = new UAVPhotoOverlayLayer(context);
        }
        uavPhotoOverlayLayer.setMapControl(mapControl);
        return uavPhotoOverlayLayer;
    }

    /**
     * Clears only the field; a layer already placed in overlayLayers by setUAVPhotoOverlayLayer
     * stays in that list.
     */
    public void removeUAVPhotoOverlayLayer() {
        if (null != uavPhotoOverlayLayer) {
            uavPhotoOverlayLayer = null;
        }
    }

    /**
     * Null is ignored. The layer is inserted once at the bottom of the overlay stack, and a repeat
     * call with the same object does not duplicate it.
     */
    public void setUAVPhotoOverlayLayer(UAVPhotoOverlayLayer uavLayer) {
        if (null != uavLayer) {
            try {
                this.uavPhotoOverlayLayer = uavLayer;
                if (!overlayLayers.contains(uavLayer)) {
                    overlayLayers.add(0, uavLayer);
                }
            } catch (Exception e) {
                MapControl.saveError(e);
            }
        }
    }

    /**
     * Prepares the paint and pixel offsets for the drawDebug panel; a failure leaves logPaint null
     * and is recorded by saveError.
     */
    private void initLogData(Context context) {
        Log.d("GeoMap", "initLogData() <===>初始化数据");

        try {
            // This is the density scale factor, 1.0 on Android's 160 dpi baseline. With 2.0 the
            // left margin is 20 px, the row step 36 px, the first baseline 120 px and the text 28
            // px.
            float xdpi = context.getResources().getDisplayMetrics().density;

            log_left_margin = (int) (10 * xdpi);
            log_top_margin = (int) (18 * xdpi);
            log_top_Position = (int) (60 * xdpi);

            logPaint = new Paint();

            logPaint.setTextSize(14 * xdpi);
            logPaint.setAntiAlias(true);
            logPaint.setColor(Color.YELLOW);
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * Returns the horizontal dpi taken from the display metrics in the constructor, not the
     * density scale factor.
     */
    public float getDensity() {
        return density;
    }

    public GpsLocationProvider getGpsLocationProvider() {
        return gpsLocationProvider;
    }

    public void setGpsLocationProvider(GpsLocationProvider gpsLocationProvider) {
        this.gpsLocationProvider = gpsLocationProvider;
    }

    /**
     * Compares names without regard to case and searches data layers only; the first match in list
     * order wins, and null comes back when none matches or on error.
     */
    public FeatureLayer getFeatureLayer(String layerName) {
        try {
            ILayer layer;
            for (int i = 0; i < dataLayers.size(); i++) {
                layer = dataLayers.get(i);
                if (layer instanceof FeatureLayer) {
                    if (((FeatureLayer) layer).getName().equalsIgnoreCase(layerName)) {
                        return ((FeatureLayer) layer);
                    }
                }
            }
        } catch (Exception e) {
            MapControl.saveError(e);
        }
        return null;
    }

    /**
     * Matches the feature class name without regard to case, so when several layers share one
     * table, the first one in dataLayers is returned.
     */
    public FeatureLayer getFeatureLayerByTableName(String tableName) {
        try {
            ILayer layer;
            for (int i = 0; i < dataLayers.size(); i++) {
                layer = dataLayers.get(i);
                if (layer instanceof FeatureLayer) {
                    if (((FeatureLayer) layer).getFeatureClass().getName().equalsIgnoreCase(tableName)) {
                        return ((FeatureLayer) layer);
                    }
                }
            }
        } catch (Exception e) {
            MapControl.saveError(e);
        }
        return null;
    }

    public GpsTrackOverlayLayer getGpsTrackOverlayLayer() {
        return gpsTrackOverlayLayer;
    }

    public UndoRedoManager getUndoRedoManager() {
        return undoRedoManager;
    }

    /**
     * Does nothing until renderingCanvas is initialised. Each task is tagged with a new serial id
     * from mapRenderService and built from the map's current mapViewTransform field.
     */
    public void addMapRedrawTask(MapViewTransform mapTransform) {
        try {
            if (!canvasIsReady()) {
                return;
            }
            int reqId = mapRenderService.getSerialId();

            MapRenderTask t = new MapRenderTask(reqId, mapViewTransform);
            mapRenderService.executeTaskAsync(t);
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    public void addMapRedrawTask() {
        addMapRedrawTask(mapViewTransform);
    }

    /**
     * Guards against rendering into a buffer that setViewSize has not sized yet.
     */
    private boolean canvasIsReady() {
        return renderingCanvas != null && renderingCanvas.isInited();
    }

    /**
     * Paints the data layers for one transform into renderingCanvas, then publishes the frame. The
     * first log line casts cancel to MapRenderCancel and dereferences it, so cancel must be a
     * non-null MapRenderCancel. Cancellation is checked at three points, and a cancelled run
     * returns before publishing, so renderedCanvas keeps the previous frame.
     */
    void drawMapInCache(MapViewTransform mapTransform, ICancel cancel) {
        try {
            GISLog.sysLog("", "Refresh Track GeoMap-drawMapInCache. current renderID = " + ((MapRenderCancel) cancel).getRenderSerialId() + " last renderID = " + ((MapRenderCancel) cancel).getLastRenderId());
            long tsStart = System.currentTimeMillis();
            synchronized (renderingCanvas.lockObject) {
                if (cancel != null && cancel.isCanceled()) {
                    GISLog.sysLog("", "Refresh Track GeoMap-drawMapInCache. Break1.");
                    return;
                }
                // The buffer is cleared first, then given the transform and the render serial id,
                // so it records which view and which request its pixels belong to.
                renderingCanvas.clear();
                renderingCanvas.setTransform(mapTransform);

                renderingCanvas.setSerialId(((MapRenderCancel) cancel).getRenderSerialId());

                long tsLong1 = System.currentTimeMillis();
                GISLog.sysLog("", "Refresh Track GeoMap-drawMapInCache. Draw BackGround run time = " + (tsLong1 - tsStart) + ".");

                if (cancel != null && cancel.isCanceled()) {
                    GISLog.sysLog("", "Refresh Track GeoMap-drawMapInCache. current renderID = " + ((MapRenderCancel) cancel).getRenderSerialId() + " last renderID = " + ((MapRenderCancel) cancel).getLastRenderId());
                    GISLog.sysLog("", "Refresh Track GeoMap-drawMapInCache. Break2.");
                    return;
                }
                //绘制数据层
                drawDataLayers(renderingCanvas.getCanvas(), renderingCanvas.getTransform(), cancel);

                GISLog.sysLog("", "Refresh Track GeoMap-drawMapInCache. Draw Layers run time = " + (System.currentTimeMillis() - tsLong1) + ".");

                if (cancel != null && cancel.isCanceled()) {
                    GISLog.sysLog("", "Refresh Track GeoMap-drawMapInCache. current renderID = " + ((MapRenderCancel) cancel).getRenderSerialId() + " last renderID = " + ((MapRenderCancel) cancel).getLastRenderId());
                    GISLog.sysLog("", "Refresh Track GeoMap-drawMapInCache. Break2.");
                    return;
                }
            }
            long tsCopy = System.currentTimeMillis();
            GISLog.sysLog("", "Refresh Track GeoMap-drawMapInCache. Draw run time = " + (tsCopy - tsStart) + ".");

            // Called after the rendering lock is released. copyToRenderedCache locks
            // renderedCanvas before renderingCanvas, and calling it inside the block would take
            // the two locks in the opposite order.
            copyToRenderedCache();

            // The centre and scale are saved after every published frame, so the stored view
            // follows what was last rendered.
            saveMapInfo();//缓存地图 中心点等信息
            GISLog.sysLog("", "Refresh Track GeoMap-drawMapInCache. copy+save time = " + (System.currentTimeMillis() - tsCopy) + ".");
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * Draws only the UAV photo layer, with no cancel token, onto the canvas and transform the
     * caller provides.
     */
    public void drawPW(Canvas canvas, MapViewTransform transform) {
        if (uavPhotoOverlayLayer != null)
            uavPhotoOverlayLayer.draw(canvas, transform, null);
    }

    /**
     * Replaces the shown frame with the finished one while holding both locks, rendered first,
     * then asks for a repaint. It is public, so the current rendering buffer can be republished
     * without a new render.
     */
    public void copyToRenderedCache() {
        try {
            GISLog.sysLog("", "Refresh Track GeoMap-copyToRenderedCache.");
            long tsLong1 = System.currentTimeMillis();
            synchronized (renderedCanvas.lockObject) {
                synchronized (renderingCanvas.lockObject) {
                    renderedCanvas.clear();
                    renderedCanvas.draw(renderingCanvas);
                }
            }
            GISLog.sysLog("", "Refresh Track GeoMap-copyToRenderedCache. Draw run time = " + (System.currentTimeMillis() - tsLong1) + ".");
            postMapControlInvalidate();
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * Calls the refresh listener without a null check; setMapControlRefreshListener has to have
     * run before any render or tile pass finishes.
     */
    public void postMapControlInvalidate() {
        GISLog.sysLog("", "Refresh Track GeoMap-postMapControlInvalidate.");
        mapControlRefreshListener.postRefresh();
    }

    /**
     * Appends to the top of the overlay stack; a layer already in the list keeps its place and is
     * not added again.
     */
    public void addOverlayLayer(ILayer layer) {
        try {
            if (!overlayLayers.contains(layer)) {
                overlayLayers.add(layer);
            }
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * Removes the first entry equal to layer; a layer that is not present is ignored.
     */
    public void removeOverlayLayer(ILayer layer) {
        overlayLayers.remove(layer);
    }

    /**
     * Appends without a duplicate check. The new layer gets the highest index and is therefore
     * painted first, under the layers added before it.
     */
    public void addLayer(ILayer layer) {
        dataLayers.add(layer);
    }

    /**
     * Queues a render pass only; unlike refreshAsync, it requests no tiles and issues no feature
     * queries.
     */
    public void reRedrawUseCache() {
        try {
            GISLog.sysLog("", "Refresh Track GeoMap-reRedrawUseCache.");
            addMapRedrawTask();
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * 异步请求各可见图层的数据，没有需要查询的图层时直接重绘
     */
    @Override
    public void run_try(Context context) throws Exception {
        if (inAnimation) return; //动画过程中不请求新数据
        //记录需要异步查询的图层数量
        int queryCount = asyncRequeryLayerCount();
        // One counter is shared by every MapRequestTask of this pass and starts at the number of
        // layers that will be queried. asyncRequeryLayerCount applies the same visibility and
        // FeatureLayer tests as the three loops below, and the two must stay in step.
        AtomicInteger localCount = new AtomicInteger();
        localCount.set(queryCount);
        //==============================
        //获取请求的Id
        int reqId = mapDataService.getRequestSerialId();
        //生成一个查询过滤器，绑定当前地图转换参数
        QueryFilter qf = mapViewTransform.createQueryFilter();
        //==============================
        boolean rendered = false;

        //==============================底图
        List<ILayer> networkTileLayers = getBackgroundLayers();

        // Background layers. Tile layers request tiles for this view, the last one into
        // topTileRenderingCanvas and the rest into tileRenderingCanvas, which is where
        // drawBackgroundLayers draws them. A background FeatureLayer is queried like a data layer.
        // This loop uses every managed layer, not only the shown ones.
        for (int i = 0; i < networkTileLayers.size(); i++) {
            ILayer nl = networkTileLayers.get(i);
            if (nl.getLabelVisibleByMVTForm(mapViewTransform) || nl.getLayerVisibleByMVTForm(mapViewTransform)) {
                if (nl instanceof MzTileLayer) {
                    MzTileLayer mzTileLayer = (MzTileLayer) nl;
                    if (i == networkTileLayers.size() - 1)
                        mzTileLayer.requestTile(mapViewTransform, reqId, topTileRenderingCanvas);//最顶层底图使用顶层切片缓存
                    else {
                        mzTileLayer.requestTile(mapViewTransform, reqId, tileRenderingCanvas);
                    }
                }
                // Each layer gets its own clone, so setting its query fields cannot change the
                // shared filter or another layer's request.
                QueryFilter qf_layer = qf.clone();
                if (nl instanceof FeatureLayer) {
                    ((FeatureLayer) nl).getQueryFields();
                    qf_layer.setQueryFields("");//请求查询所有字段
                    rendererQueryOnLayer(reqId, networkTileLayers.get(i), qf_layer, localCount);
                    rendered = true;
                }

            }
        }
        //==============================数据层
        for (int i = 0; i < dataLayers.size(); i++) {
            // Data layers are the only ones whose request task also carries the view transform,
            // through the five-argument rendererQueryOnLayer.
            ILayer nl = dataLayers.get(i);
            if (nl.getLabelVisibleByMVTForm(mapViewTransform) || nl.getLayerVisibleByMVTForm(mapViewTransform)) {

                QueryFilter qf_layer = qf.clone();

                if (nl instanceof FeatureLayer) {
                    qf_layer.setQueryFields("");//请求查询所有字段

                    rendererQueryOnLayer(reqId, dataLayers.get(i), qf_layer, localCount, mapViewTransform);
                    rendered = true;
                }

            }
        }
        //==============================覆盖层
        for (int i = 0; i < overlayLayers.size(); i++) {
            // Overlays that are feature layers are queried like data layers but without the view
            // transform on the task; other overlay types request nothing here.
            ILayer nl = overlayLayers.get(i);
            if (nl.getLabelVisibleByMVTForm(mapViewTransform) || nl.getLayerVisibleByMVTForm(mapViewTransform)) {

                QueryFilter qf_layer = qf.clone();

                if (nl instanceof FeatureLayer) {
                    ((FeatureLayer) nl).getQueryFields();
                    qf_layer.setQueryFields("");//请求查询所有字段

                    rendererQueryOnLayer(reqId, overlayLayers.get(i), qf_layer, localCount);
                    rendered = true;
                }

            }
        }
        // With no feature query issued, the render is queued here directly; when any query was
        // issued, this method queues no render itself.
        if (!rendered) {
            //没有需要查询的图层时直接重绘
            addMapRedrawTask(mapViewTransform);
        }
    }

    /**
     * Only takes a new request serial id from mapDataService and issues no request; run_try takes
     * one id the same way at the start of each pass.
     */
    public void refreshCanecl() {
        mapDataService.getRequestSerialId();
    }

    /**
     * Counts visible feature layers across background, data and overlay lists. On error, the count
     * reached so far is returned after saveError records the failure.
     */
    private int asyncRequeryLayerCount() {
        int cnt = 0;
        try {
            //底图
            List<ILayer> networkTileLayers = getBackgroundLayers();
            for (int i = 0; i < networkTileLayers.size(); i++) {
                ILayer nl = networkTileLayers.get(i);
                if ((nl.getLabelVisibleByMVTForm(mapViewTransform) || nl.getLayerVisibleByMVTForm(mapViewTransform))
                        && nl instanceof FeatureLayer) {
                    cnt++;
                }
            }
            //数据层
            for (int i = 0; i < dataLayers.size(); i++) {
                ILayer nl = dataLayers.get(i);
                if ((nl.getLabelVisibleByMVTForm(mapViewTransform) || nl.getLayerVisibleByMVTForm(mapViewTransform))
                        && nl instanceof FeatureLayer) {
                    cnt++;
                }
            }
            //覆盖层
            for (int i = 0; i < overlayLayers.size(); i++) {
                ILayer nl = overlayLayers.get(i);
                if ((nl.getLabelVisibleByMVTForm(mapViewTransform) || nl.getLayerVisibleByMVTForm(mapViewTransform))
                        && nl instanceof FeatureLayer) {
                    cnt++;
                }
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
        return cnt;
    }

    /**
     * Non-feature layers are ignored. The task receives the map's coordinate system, read under
     * the transform lock by getCoordinateSystem, and the shared counter.
     */
    private void rendererQueryOnLayer(int reqId, ILayer layer, QueryFilter qf, AtomicInteger lcount) {
        try {
            if (layer instanceof FeatureLayer) {
                GISLog.sysLog("", "Refresh Track GeoMap-rendererQueryOnLayer. layername = " + layer.getName());
                FeatureLayer nl = (FeatureLayer) layer;
                MapRequestTask t = new MapRequestTask(reqId, nl, qf, getCoordinateSystem(), lcount);
                mapDataService.executeTaskAsync(t);
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * Same as the four-argument form, except that the task also gets the view transform to query
     * against.
     */
    private void rendererQueryOnLayer(int reqId, ILayer layer, QueryFilter qf, AtomicInteger lcount, MapViewTransform viewTransform) {
        try {
            if (layer instanceof FeatureLayer) {
                GISLog.sysLog("", "Refresh Track GeoMap-rendererQueryOnLayer. layername = " + layer.getName());
                FeatureLayer nl = (FeatureLayer) layer;
                MapRequestTask t = new MapRequestTask(reqId, nl, qf, getCoordinateSystem(), lcount);
                t.viewTransform = viewTransform;
                mapDataService.executeTaskAsync(t);
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * 绘制覆盖层
     */
    public void drawOverlayLayers(Canvas probufferCanvas, MapViewTransform transform) {
        // Paints in ascending order, so a layer added later covers the earlier ones; overlays are
        // drawn without a cancel token.
        try {
            for (int i = 0; i < overlayLayers.size(); i++)
                layerRenderer(probufferCanvas, transform, overlayLayers.get(i), null);
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }


    /**
     * Runs three passes, each from the last layer to the first: features, then selection
     * highlights, then labels. Highlights therefore sit above every layer's features and labels
     * above every highlight, and index 0 is painted last in each pass. The cancel token is checked
     * before each layer; a cancel returns at once and leaves a partial image.
     */
    public void drawDataLayers(Canvas probufferCanvas, MapViewTransform transform, ICancel cancel) {
        try {
            long tsLong1 = System.currentTimeMillis();
            for (int i = dataLayers.size() - 1; i >= 0; i--) {
                if (cancel != null && cancel.isCanceled()) {
                    return;
                }
                layerRenderer(probufferCanvas, transform, dataLayers.get(i), cancel);
            }
            GISLog.sysLog("", "Refresh Track GeoMap-drawDataLayers. layerRenderer time = " + (System.currentTimeMillis() - tsLong1) + ".");
            tsLong1 = System.currentTimeMillis();

            for (int i = (dataLayers.size() - 1); i >= 0; i--) {
                if (cancel != null && cancel.isCanceled()) {
                    return;
                }
                SelectionRenderer(probufferCanvas, transform, dataLayers.get(i), cancel);
            }
            GISLog.sysLog("", "Refresh Track GeoMap-drawDataLayers. SelectionRenderer time = " + (System.currentTimeMillis() - tsLong1) + ".");
            tsLong1 = System.currentTimeMillis();


            for (int i = (dataLayers.size() - 1); i >= 0; i--) {
                if (cancel != null && cancel.isCanceled()) {
                    return;
                }
                labelRender(probufferCanvas, transform, dataLayers.get(i), cancel);
            }
            GISLog.sysLog("", "Refresh Track GeoMap-drawDataLayers. labelRender time = " + (System.currentTimeMillis() - tsLong1) + ".");
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * Draws the manager's shown layers and skips any whose coordinate system differs from the
     * map's. The last shown layer always goes to topTileRenderingCanvas whatever the argument, and
     * the others go to probufferCanvas, all clipped by the tileIntersectRect from the last
     * getIntersectRect. With no manager, the failure is caught and recorded here.
     */
    public void drawBackgroundLayers(CacheCanvas probufferCanvas) {
        try {
            List<ILayer> networkTileLayers = tileLayerManager.getShowLayers();
            for (int i = 0; i < networkTileLayers.size(); i++) {
                ILayer layer = networkTileLayers.get(i);
                if (i == networkTileLayers.size() - 1) {
                    // Equality with the map's coordinate system is the only filter; tiles in
                    // another system are not reprojected, they are just not drawn.
                    if (layer.getCoordinateSystem().equals(getCoordinateSystem())) {
                        //最顶层切片绘制到顶层缓存
                        if (layer instanceof MzTileLayer) {
                            MzTileLayer l = (MzTileLayer) layer;
                            l.drawTile(topTileRenderingCanvas, tileIntersectRect);
                        }
                    }
                } else {
                    if (layer.getCoordinateSystem().equals(getCoordinateSystem())) {
                        if (layer instanceof MzTileLayer) {
                            MzTileLayer l = (MzTileLayer) layer;
                            l.drawTile(probufferCanvas, tileIntersectRect);
                        }
                    }
                }
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * Uses every managed layer, not only the shown ones. Tile layers among them draw into
     * tileRenderingCanvas through layerRenderer, not into the canvas passed here.
     */
    public void drawBackgroundLayers(Canvas probufferCanvas, MapViewTransform transform) {
        try {

            List<ILayer> networkTileLayers = getBackgroundLayers();
            for (int i = 0; i < networkTileLayers.size(); i++) {
                ILayer l = networkTileLayers.get(i);
                if (l.getCoordinateSystem().equals(getCoordinateSystem()))
                    layerRenderer(probufferCanvas, transform, networkTileLayers.get(i), null);
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * Draws a translucent black panel with nine text rows: scale, GPS position, view centre,
     * online image traffic, coordinate system name and the four DEBUG strings, each one row step
     * below the last.
     */
    public void drawDebug(Canvas canvas, MapViewTransform transform) {
        try {
            int lineYPosition = log_top_Position;

            Paint mPaint = new Paint();
            int backgroundColor = Color.BLACK;
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(backgroundColor);
            mPaint.setAlpha(76);

            //比例尺
            String scale = "比例尺 1:" + (int) getTransform().getMapScale();
            //GPS经纬度
            DecimalFormat decimalFormat = new DecimalFormat();
            // Prints up to six decimal places and drops trailing zeros, so 116.5 is shown as
            // 116.5.
            decimalFormat.applyPattern("#####.######");
            String gpsString = "";

            if (gpsLocationProvider != null) {
                GeoPoint geoPoint = gpsLocationProvider.getGeoPointFromLocation();
                if (geoPoint != null) {
                    gpsString = "gps" + "  " + "经度:" + decimalFormat.format(geoPoint.getX()) + ", " + "纬度:" + decimalFormat.format(geoPoint.getY());
                } else {
                    gpsString = "gps" + " : " + "未定位成功" + " ";
                }
            } else {
                gpsString = "gps" + " : " + "未定位成功" + " ";
            }

            //Center经纬度
            GeoPoint centerPoint = getTransform().getCenterPoint();
            // The centre is projected into WGS84, so the panel shows longitude and latitude
            // whatever the map's own coordinate system.
            GeoPoint coordinateSystemPoint = new GeoPoint(CoordinateSystem.createWGS84(), 0, 0);
            CoordinateSystem.projectPoint(centerPoint, coordinateSystemPoint);
            String centerString = "中心" + " " + "经度:" + decimalFormat.format(coordinateSystemPoint.getX()) + ", " + "纬度:" + decimalFormat.format(coordinateSystemPoint.getY());

            //在线影像流量
            String onlineTrafficStr = "";

            // Above 1024 KB the value is divided by 1024 and labelled mb, e.g. 2048 becomes 2.0mb.
            // The quotient is a double and is printed unrounded.
            if (bitmapCountSize > 1024) {
                onlineTrafficStr = "在线影像流量" + ":" + bitmapCountSize / 1024 + "mb";
            } else {
                onlineTrafficStr = "在线影像流量" + ":" + bitmapCountSize + "kb";
            }

            //当前地图文档坐标系
            String sridStr = "当前地图文档坐标系" + ":" + transform.getCoordinateSystem().getName();


            String[] strs = {scale, gpsString, centerString, onlineTrafficStr, sridStr, DEBUG_STRING_ONMAP1, DEBUG_STRING_ONMAP2, DEBUG_STRING_ONMAP3, DEBUG_STRING_ONMAP4};
            int maxWidth = 0;
            for (String str : strs) {
                Rect bounds = new Rect(0, 0, 0, 0);
                logPaint.getTextBounds(str, 0, str.length(), bounds);
                // maxWidth takes a line's width plus twice its height, but later lines are
                // compared against that padded value. With widths 200 and 230 at height 20, the
                // first gives 240 and the second leaves it at 240, because 230 is not above 240.
                if (maxWidth < bounds.width()) {
                    maxWidth = bounds.width() + bounds.height() * 2;
                }
            }

            Rect rect = new Rect(0, 0, 0, 0);
            // The scale line's text height sets the panel's top, one text height above the first
            // baseline, and half a height of bottom padding.
            logPaint.getTextBounds(scale, 0, scale.length(), rect);

            //绘制矩形
            if (TextUtils.isEmpty(DEBUG_STRING_ONMAP1)) {
                // The background reaches 4 row steps below the first baseline, or 5 when
                // DEBUG_STRING_ONMAP1 has text.
                canvas.drawRect(log_left_margin, log_top_Position - rect.height(), maxWidth, log_top_Position + log_top_margin * 4 + rect.height() / 2, mPaint);
            } else {
                canvas.drawRect(log_left_margin, log_top_Position - rect.height(), maxWidth, log_top_Position + log_top_margin * 5 + rect.height() / 2, mPaint);
            }
            //比例尺
            canvas.drawText(scale, log_left_margin, lineYPosition, logPaint);
            //Gps经纬度
            lineYPosition += log_top_margin;
            canvas.drawText(gpsString, log_left_margin, lineYPosition, logPaint);
            //Center经纬度
            lineYPosition += log_top_margin;
            canvas.drawText(centerString, log_left_margin, lineYPosition, logPaint);
            //在线影像流量
            lineYPosition += log_top_margin;
            canvas.drawText(onlineTrafficStr, log_left_margin, lineYPosition, logPaint);
            //当前地图文档坐标系
            lineYPosition += log_top_margin;
            canvas.drawText(sridStr, log_left_margin, lineYPosition, logPaint);
            //其他参数
            lineYPosition += log_top_margin;
            canvas.drawText(DEBUG_STRING_ONMAP1, log_left_margin, lineYPosition, logPaint);
            lineYPosition += log_top_margin;
            canvas.drawText(DEBUG_STRING_ONMAP2, log_left_margin, lineYPosition, logPaint);
            lineYPosition += log_top_margin;
            canvas.drawText(DEBUG_STRING_ONMAP3, log_left_margin, lineYPosition, logPaint);
            lineYPosition += log_top_margin;
            canvas.drawText(DEBUG_STRING_ONMAP4, log_left_margin, lineYPosition, logPaint);
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    //绘制地图中心的选择十字符，随着地图放大缩小
    public void drawCross(Canvas canvas) {
        // Each arm runs from one sixth of the cross size out to the full size from the screen
        // centre, leaving a gap in the middle. With a size of 30 px the arms cover 5 to 30 px on
        // each side. The size is the 3 mm value converted in the constructor, so the arms stay the
        // same on screen at every scale.
        try {
            Paint paint = new Paint();
            float x = (float) mapViewTransform.getScreenCenterX();
            float y = (float) mapViewTransform.getScreenCenterY();
            // The colour is read from the config on every draw, so a colour change shows on the
            // next frame.
            paint.setColor(MapzoneConfig.getInstance().getCrossColor());
            paint.setStrokeWidth(MAPCENTER_CROSS_STROKEWIDTH_INPIXEL);
            canvas.drawLine(x, y - MAPCENTER_CROSS_SIZE_INPIXEL, x, y
                    - MAPCENTER_CROSS_SIZE_INPIXEL / 6, paint);
            canvas.drawLine(x, y + +MAPCENTER_CROSS_SIZE_INPIXEL, x, y
                    + MAPCENTER_CROSS_SIZE_INPIXEL / 6, paint);
            canvas.drawLine(x - MAPCENTER_CROSS_SIZE_INPIXEL, y, x
                    - MAPCENTER_CROSS_SIZE_INPIXEL / 6, y, paint);
            canvas.drawLine(x + MAPCENTER_CROSS_SIZE_INPIXEL, y, x
                    + MAPCENTER_CROSS_SIZE_INPIXEL / 6, y, paint);
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * Dispatches on the layer's type. Feature, GPS track and history track layers draw onto the
     * given canvas with the given transform and cancel token. Web and local tile layers ignore the
     * canvas and transform and draw into tileRenderingCanvas, clipped by tileIntersectRect.
     */
    private void layerRenderer(Canvas probufferCanvas, MapViewTransform transform, ILayer layer, ICancel cancel) {
        try {
            //判断layer是否是矢量层：Feature || 切片：Tile
            if (layer instanceof FeatureLayer) {
                ((FeatureLayer) layer).draw(probufferCanvas, transform, cancel);
            } else if (layer instanceof MzWebTileLayer) {
                ((MzWebTileLayer) layer).drawTile(tileRenderingCanvas, tileIntersectRect);
            } else if (layer instanceof MzLocalTileLayer) {
                ((MzLocalTileLayer) layer).drawTile(tileRenderingCanvas, tileIntersectRect);
            } else if (layer instanceof GpsTrackOverlayLayer) {
                ((GpsTrackOverlayLayer) layer).draw(probufferCanvas, transform, cancel);
            } else if (layer instanceof HistoryTrackOverlayLayer) {
                ((HistoryTrackOverlayLayer) layer).draw(probufferCanvas, transform, cancel);
            } else {
                // Layers of any other type are drawn with the map's mapViewTransform field rather
                // than the transform argument.
                layer.draw(probufferCanvas, mapViewTransform, cancel);
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * Only FeatureLayer gets selection highlights drawn; the branches for the other types are
     * empty.
     */
    private void SelectionRenderer(Canvas probufferCanvas, MapViewTransform transform, ILayer layer, ICancel cancel) {
        //判断layer是否是矢量层：Feature || 切片：Tile
        try {
            if (layer instanceof FeatureLayer) {
                ((FeatureLayer) layer).drawSelections(probufferCanvas, transform);
            } else if (layer instanceof MzWebTileLayer) {

            } else if (layer instanceof MzLocalTileLayer) {

            } else if (layer instanceof GpsTrackOverlayLayer) {
            } else if (layer instanceof HistoryTrackOverlayLayer) {
            } else {
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * Only feature layers have labels drawn; the cancel token is passed on to drawLabel.
     */
    private void labelRender(Canvas probufferCanvas, MapViewTransform transform, ILayer layer, ICancel cancel) {
        try {
            if (layer instanceof FeatureLayer) {
                ((FeatureLayer) layer).drawLabel(probufferCanvas, transform, cancel);
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }


    /**
     * Selection-only overload used by drawSelections; unlike SelectionRenderer it takes no cancel
     * token.
     */
    private void layerRenderer(Canvas probufferCanvas, MapViewTransform transform, ILayer layer) {
        try {
            if (layer instanceof FeatureLayer) {
                ((FeatureLayer) layer).drawSelections(probufferCanvas, transform);
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    public MapViewTransform getTransform() {
        return mapViewTransform;
    }

    /**
     * Replaces the transform object itself; the buffers keep their own transforms until the next
     * render, tile pass or setViewSize.
     */
    public void setTransform(MapViewTransform _mapTransform) {
        mapViewTransform = _mapTransform;
    }

    /**
     * The repaint request and listener notification run under the transform lock, after the scale
     * has changed; the data refresh is queued after the lock is released.
     */
    public void ZoomIn() {
        try {
            synchronized (mapViewTransform.lockObject) {
                GISLog.sysLog("", "Refresh Track GeoMap-ZoomIn.");
                mapViewTransform.zoomIn();
                postMapControlInvalidate();
                onTransformChanged();
            }
            refreshAsync();
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * Same sequence as ZoomIn, in the other direction.
     */
    public void ZoomOut() {
        try {
            synchronized (mapViewTransform.lockObject) {
                GISLog.sysLog("", "Refresh Track GeoMap-ZoomOut.");
                mapViewTransform.zoomOut();
                postMapControlInvalidate();
                onTransformChanged();
            }
            refreshAsync();
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    //获取全图范围（包含底图）
    public Envelope getFullExtent() {
        // Includes visible background layers; pass true to getFullExtent to leave them out.
        return getFullExtent(false);
    }

    /**
     * 获得一组数据的经纬度范围
     *
     * @param drs 一组数据
     * @return
     */
    public Envelope getDataRowEnv(ArrayList<DataRow> drs) {
        // Builds the bounding box of all rows' geometries, in the coordinate system of the layer
        // whose table matches the first row. An empty list gives null, and so does any failure,
        // such as no layer for that table or a row without geometry.
        Envelope evlope = null;
        try {
            int count = drs.size();
            if (count > 0) {
                CoordinateSystem coordSystem = getFeatureLayerByTableName(drs.get(0).getTableName()).getCoordinateSystem();//CoordinateSystem
                double xmax = 0, xmin = 0, ymax = 0, ymin = 0;
                for (int i = 0; i < count; i++) {
                    IGeometry geo = (IGeometry) drs.get(i).getGeometry();
                    Envelope envelope = geo.getEnvelope();

                    double geoXMax = envelope.getXMax();
                    double geoXMin = envelope.getXMin();

                    double geoYMax = envelope.getYMax();
                    double geoYMin = envelope.getYMin();

                    // 0 doubles as the not-yet-set mark for each bound, so the first row's values
                    // are always taken and a bound equal to 0 is replaced by the next row's value.
                    // Example: envelopes with x 10..20 and 15..30 give xmin 10 and xmax 30.
                    if (xmax == 0 || geoXMax > xmax) {
                        xmax = geoXMax;
                    }
                    if (xmin == 0 || geoXMin < xmin) {
                        xmin = geoXMin;
                    }

                    if (ymax == 0 || geoYMax > ymax) {
                        ymax = geoYMax;
                    }
                    if (ymin == 0 || geoYMin < ymin) {
                        ymin = geoYMin;
                    }
                }
                // The rows are assumed to share the first row's coordinate system; the bounds are
                // not transformed between rows.
                evlope = new Envelope(coordSystem, xmin, xmax, ymin, ymax);
            }
        } catch (Exception e) {
            MapControl.saveError(e);
        }
        return evlope;
    }

    /**
     * 获得地图范围矩形
     *
     * @param excBGLayer 是否排除底图
     * @return
     */
    public Envelope getFullExtent(boolean excBGLayer) {
        // This fixed Xian 1980 box is returned whenever no layer contributes a nonzero bound, or
        // on failure.
        Envelope envelope = new Envelope(CoordinateSystem.createXian1980(), 115.7, 117.4, 39.4, 41.6);//默认范围

        try {
            // Every data layer that is a FeatureLayer or an MzTileLayer counts, whatever its
            // visibility.
            List<ILayer> validLayers = new ArrayList<ILayer>();
            ILayer layer = null;
            for (int i = 0; i < dataLayers.size(); i++) {
                layer = dataLayers.get(i);
                if (layer instanceof FeatureLayer) {
                    validLayers.add(layer);
                }
                if (layer instanceof MzTileLayer) {
                    validLayers.add(layer);
                }
            }
            // Background layers count only when visible, and only as FeatureLayer or
            // MzLocalTileLayer.
            if (!excBGLayer) {
                List<ILayer> nlayers = getBackgroundLayers();
                for (int i = 0; i < nlayers.size(); i++) {
                    layer = nlayers.get(i);
                    if (layer.getLayerVisible()) {
                        if (layer instanceof FeatureLayer) {
                            validLayers.add(layer);
                        }
                        if (layer instanceof MzLocalTileLayer) {
                            validLayers.add(layer);
                        }
                    }
                }
            }
            //==============================
            double xmin = 0, xmax = 0, ymin = 0, ymax = 0;
            // The ...0 variables hold the current layer's bounds; the plain ones hold the merged
            // result.
            double xmin0 = 0, xmax0 = 0, ymin0 = 0, ymax0 = 0;
            Envelope env, env0;
            CoordinateSystem coordSys = null;
            for (int i = 0; i < validLayers.size(); i++) {
                layer = validLayers.get(i);
                // Layers without an envelope are skipped and do not fix the coordinate system.
                env = layer.getEnvelope();
                if (env != null) {
                    //
                    xmin0 = env.getXMin();
                    ymin0 = env.getYMin();
                    xmax0 = env.getXMax();
                    ymax0 = env.getYMax();
                    //==============================
                    if (coordSys == null) {//为空 取第一个
                        // The first layer with an envelope fixes the result's coordinate system,
                        // even if all its bounds are 0; only its nonzero bounds are copied.
                        coordSys = env.getCoordinateSystem();
                        if (xmin0 != 0) xmin = xmin0;
                        if (xmax0 != 0) xmax = xmax0;
                        if (ymin0 != 0) ymin = ymin0;
                        if (ymax0 != 0) ymax = ymax0;

                    } else {
                        // After the first layer, an all-zero envelope is treated as empty and
                        // skipped.
                        if (xmin0 == 0 && ymin0 == 0 && xmax0 == 0 && ymax0 == 0) {
                            continue;
                        }
                        // An envelope in another coordinate system is transformed into the first
                        // layer's system before its bounds are merged.
                        if (!coordSys.equals(env.getCoordinateSystem())) {// 判断 坐标系 转换
                            env0 = CoordinateSystem.transform(env.getCoordinateSystem(), coordSys, env);
                            xmin0 = env0.getXMin();
                            ymin0 = env0.getYMin();

                            xmax0 = env0.getXMax();
                            ymax0 = env0.getYMax();
                        }
                        //==============================

                        if (xmin == 0 || xmin > xmin0) {
                            // 0 means unset for the minima, and a 0 bound never replaces a value.
                            // Example: a first envelope x 10..20 merged with 5..25 gives xmin 5.
                            if (xmin0 != 0) {
                                xmin = xmin0;
                            }
                        }
                        if (ymin == 0 || ymin > ymin0) {
                            if (ymin0 != 0) {
                                ymin = ymin0;
                            }
                        }

                        // The maxima only grow, and 0 is never taken, so a first xmax of 20 merged
                        // with 25 gives 25.
                        if (xmax < xmax0) {
                            if (xmax0 != 0) {
                                xmax = xmax0;
                            }
                        }
                        if (ymax < ymax0) {
                            if (ymax0 != 0) {
                                ymax = ymax0;
                            }
                        }
                    }
                }
            }
            // All four bounds still 0 means no layer contributed, and the default box is returned.
            if (xmin == 0 && xmax == 0 && ymin == 0 && ymax == 0) {
                return envelope;
            }
            envelope = new Envelope(coordSys, xmin, xmax, ymin, ymax);
            return envelope;
        } catch (Exception err) {
            MapControl.saveError(err);
        }
        return envelope;

    }

    /**
     * Moves the view by pos along one axis, notifies listeners under the transform lock, then
     * queues a data refresh.
     */
    public void MoveVertical(int pos) {
        synchronized (mapViewTransform.lockObject) {
            mapViewTransform.MoveVertical(pos);
            onTransformChanged();
        }
        refreshAsync();
    }

    /**
     * Reads under the transform lock, so a concurrent move cannot tear the value.
     */
    public double getMapCenterX() {
        synchronized (mapViewTransform.lockObject) {
            return mapViewTransform.getMapCenterX();
        }
    }

    public double getMapCenterY() {
        synchronized (mapViewTransform.lockObject) {
            return mapViewTransform.getMapCenterY();
        }
    }

    /**
     * Same as MoveVertical, for the horizontal axis.
     */
    public void MoveHorizontal(int pos) {
        synchronized (mapViewTransform.lockObject) {
            mapViewTransform.MoveHorizontal(pos);
            onTransformChanged();
        }
        refreshAsync();
    }

    public void SetMapCenter(double x, double y) {
        SetMapCenter(x, y, true);
    }

    /**
     * Pass blfresh false to set the centre without queuing a refresh, for example when more
     * changes follow.
     */
    public void SetMapCenter(double x, double y, boolean blfresh) {
        synchronized (mapViewTransform.lockObject) {
            mapViewTransform.setMapCenter(x, y);
            onTransformChanged();
        }
        if (blfresh)
            refreshAsync();
    }

    /**
     * Unlike the x/y form, this also reports onTransformFinish, before onTransformChanged, and
     * always queues a refresh.
     */
    public void SetMapCenter(GeoPoint geoPoint) {
        synchronized (mapViewTransform.lockObject) {
            GISLog.sysLog("", "Refresh Track GeoMap-SetMapCenter.");
            mapViewTransform.setMapCenter(geoPoint);
            onTransformFinish();
            onTransformChanged();
        }
        refreshAsync();
    }

    /**
     * Saves the centre, the coordinate system id and the scale into MapzoneConfig after each
     * rendered frame.
     */
    public void saveMapInfo() {
        try {
            double scale = getMapScale();
            double x = getMapCenterX();
            double y = getMapCenterY();

            // Since && binds tighter than ||, this reads as scale invalid OR (x invalid AND y
            // invalid). A centre of (0, 5) is saved; a centre of (0, 0), or a NaN or zero scale,
            // is not.
            if (Double.isNaN(scale) || scale == 0 || (Double.isNaN(x) || x == 0)
                    && (Double.isNaN(y) || y == 0)) {
                return;
            }

            MapzoneConfig config = MapzoneConfig.getInstance();
            config.saveMapCenter(x, y, getCoordinateSystem().getSrid());
            config.saveMapScale(scale);
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * Returns the live list, so callers that change it change what is drawn and queried.
     */
    public List<ILayer> getDataLayers() {
        return dataLayers;
    }

    /**
     * Empties the list in place; references obtained from getDataLayers see the same empty list.
     */
    public void clearDataLayers() {
        try {
            if (dataLayers == null)
                dataLayers = new ArrayList<ILayer>();
            dataLayers.clear();
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * Adopts the caller's list object, so later changes through either reference affect the map.
     */
    public void setDataLayers(List<ILayer> dataLayers) {
        this.dataLayers = dataLayers;
    }

    /**
     * Returns a new list with the data layers that are FeatureLayers, in drawing-list order.
     */
    public List<FeatureLayer> getFeatureLayers() {
        List<FeatureLayer> res = new ArrayList<FeatureLayer>();
        try {
            List<ILayer> layers = dataLayers;
            for (ILayer layer : layers) {
                if (layer instanceof FeatureLayer) {
                    res.add((FeatureLayer) layer);
                }
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
        return res;
    }

    // 地图坐标转换到屏幕坐标
    public PointF mapPoint2ScreenPoint(GeoPoint mapPoint) {
        return mapViewTransform.mapPoint2ScreenPoint(mapPoint);
    }

    // 屏幕坐标转换到地图坐标
    public GeoPoint screenPoint2MapPoint(PointF screenPoint) {
        return mapViewTransform.screenPoint2MapPoint(screenPoint);
    }

    /**
     * The transform lock is taken on the object whose null check follows, so the lock is entered
     * before that check.
     */
    public double getMapScale() {
        synchronized (mapViewTransform.lockObject) {
            if (mapViewTransform == null) {
                MZLog.MZStabilityLog("getMapScale mapViewTransform = null");
            }

            return mapViewTransform.getMapScale();
        }
    }

    /**
     * Errors are logged, not rethrown, and no refresh is queued; callers decide when to refresh.
     */
    public void setMapScale(double mapScale) {
        synchronized (mapViewTransform.lockObject) {
            try {
                mapViewTransform.setMapScale(mapScale);
                onTransformChanged();
            } catch (Exception e) {
                showStrackMessage();
                MZLog.MZStabilityLog("setMapScale->" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取当前地图分辨率-地图单位/像素
     *
     * @return double
     */
    public double getResolution() {
        // Map units per screen pixel, read under the transform lock.
        synchronized (mapViewTransform.lockObject) {
            return mapViewTransform.getResolution();
        }
    }

    /**
     * The current visible extent as the transform reports it, in the map's coordinate system.
     */
    public Envelope getViewBound() {
        synchronized (mapViewTransform.lockObject) {
            return mapViewTransform.getViewBound();
        }
    }

    public CoordinateSystem getCoordinateSystem() {
        synchronized (mapViewTransform.lockObject) {
            return mapViewTransform.getCoordinateSystem();
        }
    }

    public void setCoordinateSystem(CoordinateSystem coordSystem) {
        setCoordinateSystem(coordSystem, true);
    }

    /**
     * 设置坐标系
     *
     * @param coordSystem 坐标系
     * @param blrefresh   是否需要刷新
     */
    public void setCoordinateSystem(CoordinateSystem coordSystem, boolean blrefresh) {
        // Captures the centre and scale before the switch and applies them again afterwards.
        // getMapCenterPoint, getMapScale and setMapScale take the same lockObject again; Java
        // monitors are reentrant, so this nested locking does not block.
        try {
            synchronized (mapViewTransform.lockObject) {
                GeoPoint cp = getMapCenterPoint();
                double mapScale = getMapScale();

                MZLog.MZStabilityLog("mapScale-> " + mapScale);

                if (mapViewTransform == null) {
                    MZLog.MZStabilityLog("mapViewTransform = null ");
                }

                // The switch happens between reading and restoring the view, so the point cp still
                // carries the old coordinate system when it is passed back.
                mapViewTransform.setCoordinateSystem(coordSystem);

                MZLog.MZStabilityLog(" mapViewTransform.setCoordinateSystem(coordSystem)");

                // setMapScale below notifies listeners of the change, while this lock is still
                // held.
                getTransform().setMapCenter(cp);
                MZLog.MZStabilityLog("getTransform().setMapCenter(cp)");


                setMapScale(mapScale);

                MZLog.MZStabilityLog(" setMapScale(mapScale)");
            }

            if (blrefresh) {
                refreshAsync();
                MZLog.MZStabilityLog(" refreshAsync");
            }
        } catch (Exception e) {
            showStrackMessage();
            MZLog.MZStabilityLog(e.getMessage());
            MapControl.saveError(e);
        }
    }

    /**
     * 收集当前调用栈信息
     */
    public void showStrackMessage() {
        final Throwable t = new Throwable();
        StackTraceElement[] trace = t.getStackTrace();
        StringBuilder sb = new StringBuilder();
        if (trace != null) {
            for (int i = 0; i < trace.length; i++) {

                sb.append(trace[i].getClassName());
                sb.append(".");
                sb.append(trace[i].getMethodName());
                sb.append("(");
                sb.append(trace[i].getFileName());
                sb.append(":");
                sb.append(trace[i].getLineNumber() + ")");
                sb.append("\n");
            }
        }
    }

    /**
     * Keeps the map point under screenPoint in place. It centres the view on that point, zooms by
     * factor about the centre, then shifts the view by the touch point's offset from the screen
     * centre. Example: a touch at (300, 200) with the centre at (240, 400) gives a move of (60,
     * -200). No refresh is queued here.
     */
    public void zoomFastAt(PointF screenPoint, double factor) {
        try {
            synchronized (mapViewTransform.lockObject) {
                GeoPoint mapPoint = mapViewTransform.screenPoint2MapPoint(screenPoint);
                mapViewTransform.setMapCenter(mapPoint);
                mapViewTransform.zoomWithFactor(factor);
                PointF cntPoint = mapViewTransform.getScreenCenter();
                // moveFast takes the same transform lock again, which is allowed because the lock
                // is reentrant.
                moveFast(screenPoint.x - cntPoint.x, screenPoint.y - cntPoint.y);
                onTransformChanged();
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * 是否正在进行校正切片
     *
     * @return
     */
    public boolean isOpenRectifyTile() {
        return isOpenRectifyTile;
    }

    /**
     * 设置是否校正切片
     *
     * @param isOpenRectifyTile
     */
    public void setOpenRectifyTile(boolean isOpenRectifyTile) {
        // Closing applies the two chosen points to the first visible local tile layer and removes
        // the correction overlay. Opening resets the points and adds a new overlay.
        try {
            this.isOpenRectifyTile = isOpenRectifyTile;
            if (!isOpenRectifyTile) {
                List<ILayer> layers = getBackgroundLayers();
                for (int i = 0; i < layers.size(); i++) {
                    ILayer layer = layers.get(i);
                    if (layer instanceof MzLocalTileLayer && layer.getLayerVisible()) {
                        MzLocalTileLayer localTileLayer = (MzLocalTileLayer) layer;
                        // The offset is the to point minus the from point in map units: from (100,
                        // 200) to (103, 198) gives 3 and -2. Both points must be set; otherwise
                        // the dereference fails, the offset is not applied and the error is
                        // recorded.
                        localTileLayer.getTileSchema().setOriginXOffsetCumsum(rectifyTileToPoint.getX() - rectifyTileFromPoint.getX());
                        localTileLayer.getTileSchema().setOriginYOffsetCumsum(rectifyTileToPoint.getY() - rectifyTileFromPoint.getY());
                        // Only the first visible local tile layer is corrected. The overlay is
                        // removed only on this path, so with no such layer it stays in the overlay
                        // list.
                        removeOverlayLayer(rectifyTileOverLayLayer);
                        return;
                    }
                }
            } else {
                // Opening starts over: any earlier points are dropped and a new overlay is added
                // on top of the stack.
                rectifyTileFromPoint = null;
                rectifyTileToPoint = null;
                rectifyTilePoint = TileClearPoint;
                rectifyTileOverLayLayer = new RectifyTileOverLayLayer(context);
                this.addOverlayLayer(rectifyTileOverLayLayer);
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * 取消校正切片
     */
    public void rectifyTileCancel() {
        // Closes correction mode and drops the points without changing any tile schema.
        try {
            isOpenRectifyTile = false;
            rectifyTileFromPoint = null;
            rectifyTileToPoint = null;
            rectifyTilePoint = TileClearPoint;
            removeOverlayLayer(rectifyTileOverLayLayer);
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }


    /**
     * Unlike MoveVertical and MoveHorizontal, no refresh is queued; the caller chooses when to
     * fetch data for the new view.
     */
    public void move(float moveXPixels, float moveYPixels) {
        try {
            GISLog.sysLog("", "Refresh Track GeoMap-move.");
            synchronized (mapViewTransform.lockObject) {
                mapViewTransform.move(moveXPixels, moveYPixels);
                onTransformChanged();
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * 与move相同，日志中输出移动的像素
     *
     * @param moveXPixels
     * @param moveYPixels
     */
    public void moveFast(float moveXPixels, float moveYPixels) {
        // Also leaves refreshing to the caller.
        try {
            GISLog.sysLog("", "Refresh Track GeoMap-moveFast." + "moveXPixels = " + moveXPixels + "   moveYPixels = " + moveYPixels);
            synchronized (mapViewTransform.lockObject) {
                mapViewTransform.move(moveXPixels, moveYPixels);
                onTransformChanged();
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    public double getResolutionInMapUnit() {
        synchronized (mapViewTransform.lockObject) {
            return mapViewTransform.getResolutionInMapUnit();
        }
    }

    /**
     * While true, run_try returns at once; setting it back to false does not trigger a refresh by
     * itself.
     */
    public void setInAnimation(boolean inAni) {
        inAnimation = inAni;
    }

    /**
     * Gives the transform the new view size and resizes all five buffers to match. The top tile
     * buffer is also cleared to transparent and records this size as its original size.
     */
    public void setViewSize(int width, int height) {
        try {
            getTransform().setViewSize(width, height);

            //==============================
            renderedCanvas.reSize(getTransform(), width, height);

            renderingCanvas.reSize(getTransform(), width, height);

            //==============================
            tileRenderingCanvas.reSize(getTransform(), width, height);
            tileRenderedCanvas.reSize(getTransform(), width, height);
            topTileRenderingCanvas.reSize(getTransform(), width, height);
            // CLEAR with TRANSPARENT wipes every pixel, so no stale top tiles survive the resize.
            topTileRenderingCanvas.getCanvas().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            topTileRenderingCanvas.setOriginalHeight(height);
            topTileRenderingCanvas.setOriginalWidth(width);
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    public void setInvalidateHandler(Handler invalidateHandler) {
        mapControlInvalidateHandler = invalidateHandler;
    }

    /**
     * The last published data-layer frame; copyToRenderedCache replaces it while holding
     * renderedCanvas's lock.
     */
    public Bitmap getCacheBitmap() {
        return renderedCanvas.getBitmap();
    }


    /**
     * Builds the point from the centre coordinates, in the coordinate system the transform holds
     * at this moment.
     */
    public GeoPoint getMapCenterPoint() {
        if (mapViewTransform == null) {
            MZLog.MZStabilityLog("mapViewTransform = null");
        }

        CoordinateSystem cs = mapViewTransform.getCoordinateSystem();
        if (cs == null) {
            MZLog.MZStabilityLog("coordinateSystem = null");
        }

        double cx = mapViewTransform.getMapCenterX();
        double cy = mapViewTransform.getMapCenterY();

        showStrackMessage();
        return new GeoPoint(cs, cx, cy);
    }

    public GeoPoint screenPoint2MapPoint(float x, float y) {
        return mapViewTransform.screenPoint2MapPoint(x, y);
    }

    /**
     * Only stored here; read back inverted through getCanTouchScrollOrScale.
     */
    public void suspendTouchScrollOrScale(boolean isSuspend) {
        suspendTouchScrollOrScale = isSuspend;
    }

    public boolean getCanTouchScrollOrScale() {
        return !suspendTouchScrollOrScale;
    }

    public List<ILayer> getOverlayLayers() {
        return overlayLayers;
    }

    /**
     * Clears without notifying listeners and without a redraw.
     */
    public boolean clearSelections() {
        return clearSelections(false);
    }

    /**
     * Clears VectorLayer selections in data layers, then in overlays, and returns true if any
     * layer had something to clear. invokeEvent notifies listeners even when nothing was cleared;
     * no redraw is queued.
     */
    public boolean clearSelections(boolean invokeEvent) {
        boolean cleared = false;
        try {
            ILayer layer;
            for (int i = 0; i < dataLayers.size(); i++) {
                layer = dataLayers.get(i);
                if (layer instanceof VectorLayer) {
                    if (((VectorLayer) layer).clearSelections()) {
                        cleared = true;
                    }
                }
            }
            for (int i = 0; i < overlayLayers.size(); i++) {
                layer = overlayLayers.get(i);
                if (layer instanceof VectorLayer) {
                    if (((VectorLayer) layer).clearSelections()) {
                        cleared = true;
                    }
                }
            }
            if (invokeEvent) {
                onSelectionChanged();
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
        return cleared;
    }

    public JSONObject toJSON() {
        new JSONObject();
        return null;
    }

    public static GeoMap FromJSON(JSONObject jo) {
        return null;
    }

    /**
     * 地图选择图层面
     */
    public ArrayList<MapSelectedObject> mapSelect(Envelope env, SelectMode selectMode) {
        return mapSelect(env, selectMode, false);//非点击获取面
    }

    /**
     * Collects the hits for the envelope from every selectable, visible feature layer: overlays
     * from the top down, then data layers from index 0.
     */
    public ArrayList<MapSelectedObject> mapSelect(Envelope env, SelectMode selectMode, boolean single) {
        ArrayList<MapSelectedObject> result = new ArrayList<MapSelectedObject>();
        try {
            ILayer layer;
            List<MapSelectedObject> objs;
            //==============================覆盖层
            for (int i = overlayLayers.size() - 1; i >= 0; i--) {
                layer = overlayLayers.get(i);
                if (layer instanceof FeatureLayer && layer.isSelectable() && layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                    objs = ((FeatureLayer) layer).mapSelect(env, selectMode);
                    result.addAll(objs);
                    // In single mode the search stops at the first layer that yields any hit, and
                    // all hits from that layer are returned.
                    if (single && result.size() > 0) {//一次性单个获取操作
                        reRedrawUseCache();
                        onSelectionChanged();
                        return result;
                    }
                }
            }
            //==============================数据层
            for (int i = 0; i < dataLayers.size(); i++) {
                // Data layers are scanned from index 0, which drawDataLayers paints last and
                // therefore on top.
                layer = dataLayers.get(i);
                if (layer instanceof FeatureLayer && layer.isSelectable() && layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                    objs = ((FeatureLayer) layer).mapSelect(env, selectMode);
                    result.addAll(objs);
                    if (single && result.size() > 0) {//一次性单个获取操作
                        reRedrawUseCache();
                        onSelectionChanged();
                        return result;
                    }
                }
            }
            // The redraw and listener notification run even when nothing was found.
            reRedrawUseCache();
            onSelectionChanged();
        } catch (Exception err) {
            MapControl.saveError(err);
        }
        return result;
    }

    // 地图选择图层标签/点
    public ArrayList<MapSelectedObject> mapLabelSelect(PointF screenPoint, SelectMode selectMode) {
        // Label hits use the screen point directly. The search stops at the first layer that
        // returns any hit, whatever the selection mode.
        ArrayList<MapSelectedObject> result = new ArrayList<MapSelectedObject>();
        try {
            ILayer layer;
            List<MapSelectedObject> objs;
            //==============================覆盖层
            for (int i = overlayLayers.size() - 1; i >= 0; i--) {
                layer = overlayLayers.get(i);
                if (layer instanceof FeatureLayer && layer.isSelectable() && layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                    objs = ((FeatureLayer) layer).mapLabelSelect(screenPoint, selectMode);
                    result.addAll(objs);
                    if (result.size() > 0) {//一次性单个获取操作
                        reRedrawUseCache();
                        onSelectionChanged();
                        return result;
                    }
                }
            }
            //==============================数据层
            for (int i = 0; i < dataLayers.size(); i++) {
                layer = dataLayers.get(i);
                if (layer instanceof FeatureLayer && layer.isSelectable() && layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                    objs = ((FeatureLayer) layer).mapLabelSelect(screenPoint, selectMode);
                    result.addAll(objs);
                    if (result.size() > 0) {//一次性单个获取操作
                        reRedrawUseCache();
                        onSelectionChanged();
                        return result;
                    }
                }
            }
            reRedrawUseCache();
            onSelectionChanged();
        } catch (Exception err) {
            MapControl.saveError(err);
        }
        return result;
    }


    /**
     * Loads a history track file once per file name, adds it on top of the overlays and centres
     * the map on the track's first point.
     */
    public void addHistoryTrackPath(String finame, MapControl mc) {
        try {
            if (!hisTrackOverlayerMap.containsKey(finame)) {
                HistoryTrackOverlayLayer ovLayer = new HistoryTrackOverlayLayer(mc);
                ovLayer.addHistoryTrackFile(finame);

                overlayLayers.add(ovLayer);
                //将地图定位在历史轨迹的起始点上
                ArrayList<GeoPoint> pntList = ovLayer.getGeoPoints();
                if (pntList != null && pntList.size() > 0) {
                    GeoPoint pnt = pntList.get(0);

                    CoordinateSystem srcCoord = pnt.getCoordinateSystem();
                    CoordinateSystem tarCoord = getCoordinateSystem();
                    // With equal SRIDs the point is used as it is; otherwise it is first projected
                    // into the map's coordinate system.
                    if (srcCoord.getSrid() == tarCoord.getSrid()) {
                        SetMapCenter(pnt.getX(), pnt.getY());
                    } else {
                        GeoPoint retPnt = new GeoPoint(tarCoord, 0, 0);

                        CoordinateSystem.projectPoint(pnt, retPnt);
                        SetMapCenter(retPnt.getX(), retPnt.getY());
                    }
                }
                // The file name is recorded only after the layer has been added and the map
                // centred.
                hisTrackOverlayerMap.put(finame, ovLayer);
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    // 移除历史轨迹
    public void removeHistoryTrackPath(String finame) {
        // Removes the layer from both the overlay list and the name map; unknown names are
        // ignored.
        try {
            if (hisTrackOverlayerMap.containsKey(finame)) {

                overlayLayers.remove(hisTrackOverlayerMap.get(finame));
                hisTrackOverlayerMap.remove(finame);
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * Passes the map's dpi to the new layer and appends it on top of the overlay stack.
     */
    public void addNavigationPath(GeoPoint start, GeoPoint end, long Time) {
        try {
            navigationOverlayLayer = new NavigationOverlayLayer(start, end, Time);
            navigationOverlayLayer.setDensity(density);
            overlayLayers.add(navigationOverlayLayer);
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * The layer is closed before it leaves the overlay list, and the field is cleared so a new
     * path can be added.
     */
    public void removeNavigationPath() {
        try {
            if (navigationOverlayLayer != null) {
                navigationOverlayLayer.close();
                overlayLayers.remove(navigationOverlayLayer);
                navigationOverlayLayer = null;
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    private PhotoOverLayerCallBack photoOverLayerCallBack;

    /**
     * Applied only to a photo layer set later through setPhotoOverlayLayer; a layer already set
     * keeps its old callback.
     */
    public void setPhotoOverLayerCallBack(PhotoOverLayerCallBack photoOverLayerCallBack) {
        this.photoOverLayerCallBack = photoOverLayerCallBack;
    }

    public NavBubbleOverlayLayer getNavBubbleOverlayLayer() {
        return bubbleOverlayLayer;
    }

    // 增加气泡层
    public void addNavBubbleLayer() {
        // Created once; later calls do nothing while a bubble layer exists.
        if (bubbleOverlayLayer == null) {
            bubbleOverlayLayer = new NavBubbleOverlayLayer(context, this);
            overlayLayers.add(bubbleOverlayLayer);
        }
    }

    // 展点图层挂接
    public void addCoordinateLocationOverlayer(MapControl mapControl) {
        // The layer object is reused across calls, and it is put back into the overlay list if
        // clearCoordinateLocationGeoPoints took it out.
        if (coordinateLocationOverlayLayer == null) {
            coordinateLocationOverlayLayer = new CoordinateLocationOverlayLayer(mapControl);
        }
        if (!overlayLayers.contains(coordinateLocationOverlayLayer)) {
            overlayLayers.add(coordinateLocationOverlayLayer);
        }
    }

    public PosiAggregationDistributeLayer getPosiAggregationDistributeLayer() {
        return posiAggregationDistributeLayer;
    }

    //整理展点图片挂接
    public void addPosiAggregationDistributeOverLayer() {
        // The aggregation layer is created once and put back on top of the overlays if it is
        // missing.
        if (posiAggregationDistributeLayer == null) {
            posiAggregationDistributeLayer = new PosiAggregationDistributeLayer(context);
        }
        if (!overlayLayers.contains(posiAggregationDistributeLayer)) {
            overlayLayers.add(posiAggregationDistributeLayer);
        }
    }

    //删除展点整理图层
    public void removePosiAggregationDistributeOverlayLayer() {
        // Closes the layer, removes it and clears the field, so the next add creates a new one.
        if (posiAggregationDistributeLayer != null) {
            posiAggregationDistributeLayer.close();
            overlayLayers.remove(posiAggregationDistributeLayer);
            posiAggregationDistributeLayer = null;
        }
    }


    //显示覆盖小班图层
    public void addTileXiaoBanScopeOverlayLayer(TileXiaoBanScopeOverlayLayer l, MapControl mapControl) {
        // Uses the given layer, or builds one when null. Either way, the field now refers to that
        // layer, and it is added if not already present.
        tileXiaoBanScopeOverlayLayer = l;
        if (tileXiaoBanScopeOverlayLayer == null) {
            tileXiaoBanScopeOverlayLayer = new TileXiaoBanScopeOverlayLayer(mapControl);

        }
        if (!overlayLayers.contains(tileXiaoBanScopeOverlayLayer)) {
            overlayLayers.add(tileXiaoBanScopeOverlayLayer);
        }
    }

    //清除覆盖图层
    public void clearTileXiaoBanScopeOverlayLayer() {
        // Removes the layer but keeps the field, so a later add call can reuse or replace it.
        if (tileXiaoBanScopeOverlayLayer != null) {
            //移除覆盖小班层
            overlayLayers.remove(tileXiaoBanScopeOverlayLayer);
        }
    }

    public void setCoordinateLocationOverlayerType(int type) {
        if (coordinateLocationOverlayLayer != null)
            coordinateLocationOverlayLayer.setOverlayerType(type);
    }

    // 清空展点
    public void clearCoordinateLocationGeoPoints() {
        // Empties the points and removes the layer but keeps the field, so
        // addCoordinateLocationOverlayer can put the same layer back.
        if (coordinateLocationOverlayLayer != null) {
            coordinateLocationOverlayLayer.clearGeoPoints();
            overlayLayers.remove(coordinateLocationOverlayLayer);
        }
    }

    // 更新实时位置
    public void updateCoordinateLocationPoint(GeoPoint location) {
        // Requires addCoordinateLocationOverlayer to have run first; there is no null check here.
        coordinateLocationOverlayLayer.setCoordinateLocationPoint(location);
    }

    // 更新气泡导航图层
    public void updatePointBubbleLayer(GeoPoint geoPointPos) {
        if (bubbleOverlayLayer != null) {
            bubbleOverlayLayer.updatePoint(geoPointPos);
        }
    }

    // 移除气泡导航图层
    public void removeNavBubbleLayer() {
        // Closes the bubble layer, removes it and clears the field so addNavBubbleLayer can create
        // it again.
        if (bubbleOverlayLayer != null) {
            bubbleOverlayLayer.close();
            overlayLayers.remove(bubbleOverlayLayer);
            bubbleOverlayLayer = null;
        }
    }

    public NavigationOverlayLayer getNavigationOverlayLayer() {
        return navigationOverlayLayer;
    }

    /**
     * Builds a square around the tap in map units, using the select tolerance of 2 mm converted to
     * pixels.
     */
    public Envelope createSelectEnvelope(PointF screenPoint) {
        try {
            Envelope envelope;
            //构建屏幕 探测范围
            float x = screenPoint.x;
            float y = screenPoint.y;
            // Example: with a tolerance of 12 px and a tap at (100, 100), the corners are (88, 88)
            // and (112, 112) before they are converted to map coordinates.
            float pr = this.getMapSelectToleranceInPixel();

            PointF lefTop = new PointF(x - pr, y - pr);
            GeoPoint g0 = getTransform().screenPoint2MapPoint(lefTop);

            PointF RighBottom = new PointF(x + pr, y + pr);
            GeoPoint g1 = getTransform().screenPoint2MapPoint(RighBottom);
            envelope = new Envelope(getCoordinateSystem());
            // Extending with both corners gives a correct min/max box even where the screen y axis
            // is flipped against the map's y axis.
            envelope.extend(g0.getX(), g0.getY());
            envelope.extend(g1.getX(), g1.getY());
            return envelope;
        } catch (Exception err) {
            MapControl.saveError(err);
        }
        return new Envelope(getCoordinateSystem());
    }

    /**
     * 精确捕捉
     */
    public boolean accurateSnap(GeoPoint geoPoint, List<SnapInfo> snapInfoList) {
        // Collects snap candidates for an exact map point from every visible data feature layer
        // into snapInfoList, which is cleared first. It returns true exactly when the list ends
        // non-empty.
        boolean snapped = false;
        try {
            snapInfoList.clear();
            for (ILayer dataLayer : dataLayers) {
                //可见可执行
                if (dataLayer.getLayerVisibleByMVTForm(getTransform()) && (dataLayer instanceof FeatureLayer)) {
                    FeatureLayer layer = (FeatureLayer) dataLayer;//可捕捉的图层
                    layer.accurateSnap(geoPoint,snapInfoList, this.getCoordinateSystem());
                }
            }
            if (snapInfoList.size() > 0) {
                return true;
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }

        return snapped;
    }


    /**
     * Envelope version of accurateSnap: the tap becomes a box with the 1.2 mm snap tolerance, and
     * each visible data feature layer adds its candidates to the cleared list.
     */
    public boolean snap(PointF screenPoint, List<SnapInfo> snapInfoList) {
        boolean snapped = false;
        try {
            snapInfoList.clear();
            Envelope envelope = createSnapEnvelope(screenPoint);
            for (ILayer dataLayer : dataLayers) {
                //可见可执行
                if (dataLayer.getLayerVisibleByMVTForm(getTransform()) && (dataLayer instanceof FeatureLayer)) {
                    FeatureLayer layer = (FeatureLayer) dataLayer;//可捕捉的图层
                    layer.snap(envelope, snapInfoList);
                }
            }
            if (snapInfoList.size() > 0) {
                return true;
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }

        return snapped;
    }


    /**
     * Same construction as createSelectEnvelope, with the smaller snap tolerance.
     */
    private Envelope createSnapEnvelope(PointF screenPoint) {
        try {
            Envelope envelope;
            float x = screenPoint.x;
            float y = screenPoint.y;
            float pr = this.getMapSnapToleranceInPixel();

            PointF lefTop = new PointF(x - pr, y - pr);
            GeoPoint g0 = getTransform().screenPoint2MapPoint(lefTop);

            PointF RighBottom = new PointF(x + pr, y + pr);
            GeoPoint g1 = getTransform().screenPoint2MapPoint(RighBottom);
            envelope = new Envelope(getCoordinateSystem());
            envelope.extend(g0.getX(), g0.getY());
            envelope.extend(g1.getX(), g1.getY());
            return envelope;
        } catch (Exception err) {
            MapControl.saveError(err);
        }
        return new Envelope(getCoordinateSystem());
    }

    /**
     * 选择容差
     */
    private float getMapSelectToleranceInPixel() {
        // Converted on each call, so the tolerance follows the display metrics that SymbolUtils
        // holds at that moment.
        return SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, selToleranceInmm);
    }

    //捕捉容差
    private float getMapSnapToleranceInPixel() {
        return SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, snapToleranceInmm);
    }

    /**
     * 使用容差选择地图中的首个对象
     **/
    public MapSelectedObject mapSelectOne(PointF screenPoint, SelectMode selectMode) {
        // Photo, marker and aggregation overlays get the tap first. A hit on any of them returns
        // EMPTY_SELECT_OBJECT and leaves feature selections untouched; otherwise the tap becomes a
        // select envelope.
        try {
            if (photoOverlayLayer != null && photoOverlayLayer.mapSelectOne(screenPoint) != null) {
                return EMPTY_SELECT_OBJECT;
            }
            if (markersOverlayLayer != null && markersOverlayLayer.mapSelectOne(screenPoint) != null) {
                return EMPTY_SELECT_OBJECT;
            }
            //展点管理
            if (posiAggregationDistributeLayer != null && posiAggregationDistributeLayer.mapSelectOne(screenPoint) != null) {
                return EMPTY_SELECT_OBJECT;
            }
            Envelope env = createSelectEnvelope(screenPoint);

            return mapSelectOne(env, selectMode);
        } catch (Exception err) {
            MapControl.saveError(err);
        }
        return null;

    }

    /**
     * Returns the first feature hit, from overlays top-down and then data layers from index 0, and
     * applies it to the selection through updateSelection. Returns null when nothing is hit.
     */
    public MapSelectedObject mapSelectOne(Envelope env, SelectMode selectMode) {
        ILayer layer;
        MapSelectedObject obj;
        //==============================覆盖层
        for (int i = overlayLayers.size() - 1; i >= 0; i--) {
            layer = overlayLayers.get(i);
            if (layer instanceof FeatureLayer && layer.isSelectable() && layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                obj = ((FeatureLayer) layer).mapSelectOne(env);
                if (obj != null) {
                    updateSelection((FeatureLayer) layer, selectMode, obj);
                    return obj;
                }
            }
        }
        //==============================数据层
        for (int i = 0; i < dataLayers.size(); i++) {
            layer = dataLayers.get(i);
            if (layer instanceof FeatureLayer && layer.isSelectable() && layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                obj = ((FeatureLayer) layer).mapSelectOne(env);
                if (obj != null) {
                    updateSelection((FeatureLayer) layer, selectMode, obj);
                    return obj;
                }
            }
        }

        return null;
    }

    /**
     * Label counterpart of mapSelectOne, with the same scan order and selection update; errors
     * give null.
     */
    public MapSelectedObject mapLabelSelectOne(PointF screenPoint, SelectMode selectMode) {
        try {
            ILayer layer;
            MapSelectedObject obj;
            //==============================覆盖层
            for (int i = overlayLayers.size() - 1; i >= 0; i--) {
                layer = overlayLayers.get(i);
                if (layer instanceof FeatureLayer && layer.isSelectable() && layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                    obj = ((FeatureLayer) layer).mapLabelSelectOne(screenPoint);
                    if (obj != null) {
                        updateSelection((FeatureLayer) layer, selectMode, obj);
                        return obj;
                    }
                }
            }

            //==============================数据层
            for (int i = 0; i < dataLayers.size(); i++) {
                layer = dataLayers.get(i);
                if (layer instanceof FeatureLayer && layer.isSelectable() && layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                    obj = ((FeatureLayer) layer).mapLabelSelectOne(screenPoint);
                    if (obj != null) {
                        updateSelection((FeatureLayer) layer, selectMode, obj);
                        return obj;
                    }
                }
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
        return null;
    }

    /**
     * Reports the first label under the point without changing any selection, redrawing or
     * notifying listeners. A tap on a photo marker returns EMPTY_SELECT_OBJECT first.
     */
    public MapSelectedObject labelHitTest(PointF hitPoint1) {
        try {
            if (photoOverlayLayer != null && photoOverlayLayer.getClickMarker(hitPoint1.x, hitPoint1.y) != null) {
                return EMPTY_SELECT_OBJECT;
            }
            ILayer layer;
            MapSelectedObject obj;
            //==============================覆盖层
            for (int i = overlayLayers.size() - 1; i >= 0; i--) {
                layer = overlayLayers.get(i);
                if (layer instanceof FeatureLayer && layer.isSelectable() && layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                    obj = ((FeatureLayer) layer).labelHitTest(hitPoint1);
                    if (obj != null) {

                        return obj;
                    }
                }
            }

            //==============================数据层
            for (int i = 0; i < dataLayers.size(); i++) {
                layer = dataLayers.get(i);
                if (layer instanceof FeatureLayer && layer.isSelectable() && layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                    obj = ((FeatureLayer) layer).labelHitTest(hitPoint1);
                    if (obj != null) {
                        return obj;
                    }
                }
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
        return null;
    }

    /**
     * Applies one hit to the selection, then notifies listeners and queues a redraw from the
     * layers' current data.
     */
    private void updateSelection(FeatureLayer selectedLayer, SelectMode selectMode, MapSelectedObject obj) {
        try {
            // A hit with a container is added to its layer's selection. In SelectOne mode all
            // layers are cleared first without firing an event, since onSelectionChanged runs once
            // below.
            if (obj.getContainer() != null) {
                if (selectMode == SelectMode.SelectOne) {
                    clearSelections();//单选时先清除已有选择
                }
                selectedLayer.addMapSelectObject(obj);//层-管理选择item
            } else {
                // 判断是否存在已选择的对象
                if (selectMode == SelectMode.SelectOne) {
                    // A hit without a container changes the selection only in SelectOne mode and
                    // only when something was already selected; the old selection is then replaced
                    // by selecting the hit's id on this layer.
                    if (getSelections().size() > 0) {
                        clearSelections();
                        selectedLayer.select(obj.getId());
                    }
                }
            }
            onSelectionChanged();
            reRedrawUseCache();
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * Registers the listener for selection, transform-change and transform-finish events alike.
     */
    public void addSelectionChangedListener(IGeoMapListener listener) {
        geoMapListenerMap.put(listener, listener);
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeSelectionChangedListener(IGeoMapListener listener) {
        if (geoMapListenerMap.containsKey(listener))
            geoMapListenerMap.remove(listener);
    }

    /**
     * An exception from any listener ends the loop, so the remaining listeners are not notified,
     * and the error is recorded.
     */
    public void onSelectionChanged() {
        try {
            for (Map.Entry<IGeoMapListener, IGeoMapListener> listener : geoMapListenerMap
                    .entrySet()) {
                listener.getValue().onSelectionChanged();
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * Most navigation methods call this while holding the transform lock, so listeners run inside
     * that lock.
     */
    public void onTransformChanged() {
        try {
            for (Map.Entry<IGeoMapListener, IGeoMapListener> listener : geoMapListenerMap
                    .entrySet()) {
                listener.getValue().onTransformChanged();
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * Same loop as onTransformChanged, but for the end of a transform; only SetMapCenter(GeoPoint)
     * fires it in this class.
     */
    public void onTransformFinish() {
        try {
            for (Map.Entry<IGeoMapListener, IGeoMapListener> listener : geoMapListenerMap
                    .entrySet()) {
                listener.getValue().onTransformFinish();
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * Gathers selections from selectable feature layers, overlays first and then data layers, both
     * scanned from the last index down.
     */
    public ArrayList<MapSelectedObject> getSelections() {
        ArrayList<MapSelectedObject> list = new ArrayList<MapSelectedObject>();
        try {
            ILayer layer;
            //==============================覆盖层
            for (int i = overlayLayers.size() - 1; i >= 0; i--) {
                layer = overlayLayers.get(i);
                if (layer.isSelectable() && layer instanceof FeatureLayer) {
                    list.addAll(((FeatureLayer) layer).getSelections());
                }
            }
            //==============================数据层
            for (int i = dataLayers.size() - 1; i >= 0; i--) {
                layer = dataLayers.get(i);
                if (layer.isSelectable() && layer instanceof FeatureLayer) {
                    list.addAll(((FeatureLayer) layer).getSelections());
                }
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
        return list;
    }

    /**
     * Same scan as getSelections, but returns as soon as any layer has a selection.
     */
    public boolean hasSelections() {
        try {
            ILayer layer;
            //==============================覆盖层
            for (int i = overlayLayers.size() - 1; i >= 0; i--) {
                layer = overlayLayers.get(i);
                if (layer.isSelectable() && layer instanceof FeatureLayer) {
                    List<MapSelectedObject> olist = ((FeatureLayer) layer).getSelections();
                    if (olist.size() > 0) {

                        return true;
                    }
                }
            }
            //==============================数据层
            for (int i = dataLayers.size() - 1; i >= 0; i--) {
                layer = dataLayers.get(i);
                if (layer.isSelectable() && layer instanceof FeatureLayer) {
                    List<MapSelectedObject> olist = ((FeatureLayer) layer).getSelections();
                    if (olist.size() > 0) {

                        return true;
                    }
                }
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
        return false;
    }

    /**
     * Keeps the selections held by a FeatureLayer with a table whose pk_uid query yields a first
     * row. A failure ends the loop and returns what was collected so far.
     */
    public List<MapSelectedObject> getMapSelectedObjects() {
        List<MapSelectedObject> list = new ArrayList<MapSelectedObject>();
        try {
            Table tb;
            Object selectContrainer;
            FeatureLayer layer;
            //==============================
            ArrayList<MapSelectedObject> selectes = getSelections();
            for (MapSelectedObject sobj : selectes) {
                selectContrainer = sobj.getContainer();
                if (selectContrainer instanceof FeatureLayer) {
                    layer = (FeatureLayer) selectContrainer;

                    tb = layer.getTable();
                    if (tb != null) {
                        // The id is put into the where clause as it is, without quotes.
                        if (tb.Query("*", "pk_uid=" + sobj.getId()).get(0) != null) {
                            list.add(sobj);
                        }
                    }
                }
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
        return list;
    }

    /**
     * Returns the first row of the pk_uid query for each selection held by a FeatureLayer with a
     * table, in getSelections order.
     */
    public List<DataRow> getSelectDataRows() {
        List<DataRow> list = new ArrayList<DataRow>();
        try {
            Table tb;
            Object selectContrainer;
            FeatureLayer layer;
            //==============================
            ArrayList<MapSelectedObject> selectes = getSelections();
            for (MapSelectedObject sobj : selectes) {
                selectContrainer = sobj.getContainer();
                if (selectContrainer instanceof FeatureLayer) {
                    layer = (FeatureLayer) selectContrainer;

                    tb = layer.getTable();
                    if (tb != null) {
                        list.add(tb.Query("*", "pk_uid=" + sobj.getId()).get(0));
                    }
                }
            }

        } catch (Exception err) {
            MapControl.saveError(err);
        }
        return list;
    }

    /**
     * Draws only selection highlights for the data layers, in ascending order, with no cancel
     * token.
     */
    public void drawSelections(Canvas panCav, MapViewTransform transform) {
        for (int i = 0; i < dataLayers.size(); i++)
            layerRenderer(panCav, transform, dataLayers.get(i));

    }


    // 增加节点图层
    public void addNodeOverlayLayer() {
        // Created once and appended on top of the overlays; later calls do nothing while the layer
        // exists.
        if (nodeOverlayLayer == null) {
            nodeOverlayLayer = new NodeListOverlayLayer(this);
            overlayLayers.add(nodeOverlayLayer);
        }
    }

    // 删除节点图层
    public void removeNodeOverlayLayer() {
        // Removes the layer and clears the field without closing it.
        if (nodeOverlayLayer != null) {
            overlayLayers.remove(nodeOverlayLayer);
            nodeOverlayLayer = null;
        }

    }

    /**
     * Creates and adds the track layer only when none is set; later calls keep the existing layer.
     */
    public void addGPSTrackOverlayLayer(MapControl mapControl) {
        if (gpsTrackOverlayLayer == null) {
            gpsTrackOverlayLayer = new GpsTrackOverlayLayer(context, mapControl);
            overlayLayers.add(gpsTrackOverlayLayer);
        }
    }

    /**
     * A layer passed in while another is already set is ignored.
     */
    public void addGPSTrackOverlayLayer(GpsTrackOverlayLayer trackOverlayLayer) {
        if (gpsTrackOverlayLayer == null) {
            this.gpsTrackOverlayLayer = trackOverlayLayer;
            overlayLayers.add(gpsTrackOverlayLayer);
        }
    }

    public void removeGPSTrackOverlayLayer() {
        try {
            if (gpsTrackOverlayLayer != null) {
                // Tracking stops before the layer leaves the overlay list and the field is
                // cleared.
                gpsTrackOverlayLayer.stopTrack();

                overlayLayers.remove(gpsTrackOverlayLayer);

                gpsTrackOverlayLayer = null;
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * Each track setter does nothing while no GPS track layer is set.
     */
    public void setTrackFrequency(int FM) {
        if (getGpsTrackOverlayLayer() != null)
            gpsTrackOverlayLayer.setTrackFrequency(FM);
    }

    public void setTrackStepDistance(int SD) {
        if (getGpsTrackOverlayLayer() != null)
            gpsTrackOverlayLayer.setTrackStepDistance(SD);
    }

    /**
     * 设置实时轨迹线的颜色
     *
     * @param color
     */
    public void setTrackCurrentLineColor(int color) {
        if (getGpsTrackOverlayLayer() != null)
            gpsTrackOverlayLayer.setTrackLineColor(color);
    }

    public void setTrackLineFillColor(int color) {
        if (getGpsTrackOverlayLayer() != null)
            gpsTrackOverlayLayer.setTrackLineFillColor(color);
    }

    public void setTrackLineWidth(float width) {
        if (getGpsTrackOverlayLayer() != null)
            gpsTrackOverlayLayer.setTrackLineWidth(width);
    }

    /**
     * Applies the width to every history track overlay currently loaded; tracks added later keep
     * their own default.
     */
    public void setHistoryTrackLineWidth(float sfactor) {

        for (ILayer ilayer : overlayLayers
                ) {
            if (ilayer instanceof HistoryTrackOverlayLayer) {
                HistoryTrackOverlayLayer historyTrack = (HistoryTrackOverlayLayer) ilayer;

                historyTrack.setLineWidth(sfactor);

            }
        }

    }

    public void setHistoryTrackLineColor(int scolor) {
        for (ILayer ilayer : overlayLayers
                ) {
            if (ilayer instanceof HistoryTrackOverlayLayer) {
                HistoryTrackOverlayLayer historyTrack = (HistoryTrackOverlayLayer) ilayer;
                historyTrack.setLineColor(scolor);
            }
        }

    }

    /**
     * 自定义覆盖图层 get
     *
     * @return
     */
    public MarkersOverlayLayer getMarkersOverlayLayer() {
        return markersOverlayLayer;
    }

    /**
     * 添加自定义覆盖图层
     */
    public void addMarkersOverlayLayer() {
        // The layer is created once and put back on top of the overlays if it is missing.
        if (markersOverlayLayer == null) {
            markersOverlayLayer = new MarkersOverlayLayer(context);
        }
        if (!overlayLayers.contains(markersOverlayLayer)) {
            overlayLayers.add(markersOverlayLayer);
        }
    }

    /**
     * Closes the markers layer, removes it and clears the field, so a new one is created on the
     * next add.
     */
    public void removeMarkersOverlayLayer() {
        if (markersOverlayLayer != null) {
            markersOverlayLayer.close();
            overlayLayers.remove(markersOverlayLayer);
            markersOverlayLayer = null;
        }
    }

    /**
     * Returns the live map; changing it changes what removeHistoryTrackPath and
     * addHistoryTrackPath see.
     */
    public HashMap<String, HistoryTrackOverlayLayer> getHisTrackOverlayerMap() {
        return hisTrackOverlayerMap;
    }

    public void setHisTrackOverlayerMap(HashMap<String, HistoryTrackOverlayLayer> hisTrackOverlayerMap) {
        this.hisTrackOverlayerMap = hisTrackOverlayerMap;
    }

    /**
     * 以指定屏幕点为中心放大
     *
     * @param screenPoint
     */
    public void ZoomInAt(PointF screenPoint) {
        // Zoom about a screen point under the transform lock, then queue a data refresh.
        try {
            synchronized (mapViewTransform.lockObject) {
                mapViewTransform.zoomInAt(screenPoint);
                onTransformChanged();
            }
            refreshAsync();
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * SetMapCenter(GeoPoint) already notifies listeners and queues a refresh before the extra
     * onTransformChanged call here.
     */
    public void moveTo(IGeometry geo) {
        try {
            GeoPoint cp = geo.getEnvelope().getCentrePoint();
            SetMapCenter(cp);
            onTransformChanged();
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * 将地图缩放至geometry的范围
     *
     * @param geo
     */
    public void zoomTo(IGeometry geo) {
        // A point or multipoint only recentres the view. Any other geometry also zooms so that its
        // extent fits the view with some margin. A data refresh is queued in both cases.
        try {
            Envelope envelope = geo.getEnvelope();
            GeoPoint cp = envelope.getCentrePoint();

            if (geo.getGeometryType() == GeometryType.GeometryTypePoint
                    || geo.getGeometryType() == GeometryType.GeometryTypeMultiPoint) {
                synchronized (mapViewTransform.lockObject) {
                    mapViewTransform.setMapCenter(cp);
                }
            } else {
                // The extent is projected into the map's coordinate system so its width and height
                // can be compared with the view bound.
                Envelope localEnvelope = CoordinateSystem.transform(envelope.getCoordinateSystem(),
                        this.getCoordinateSystem(), envelope);//投影变换


                Envelope thisWindowBound = getTransform().getViewBound();

                // The factor is the larger of the extent-to-view ratios on the two axes, times
                // 1.334 for a margin. Example: a 500 by 200 extent in a 1000 by 1000 view gives
                // max(0.5, 0.2) × 1.334 ≈ 0.667.
                double w2 = Math.max(
                        (localEnvelope.getXMax() - localEnvelope.getXMin())
                                / (thisWindowBound.getXMax() - thisWindowBound.getXMin()),
                        (localEnvelope.getYMax() - localEnvelope.getYMin())
                                / (thisWindowBound.getYMax() - thisWindowBound.getYMin())) * 1.334;

                // The zoom runs outside the transform lock; only the recentring below takes it.
                mapViewTransform.zoomWithFactor(w2);

                synchronized (mapViewTransform.lockObject) {
                    mapViewTransform.setMapCenter(cp);
                }
            }

            refreshAsync();

        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * 在查询结果列表中选择后将地图缩放至相应位置
     *
     * @param tableName 矢量表名
     * @param uid       记录的uid
     * @return 缩放成功返回true
     */
    public boolean zoomTo(String tableName, String uid) {
        // Returns true as soon as the layer exists, even if no row matches uid.
        try {
            FeatureLayer layer = getFeatureLayerByTableName(tableName);
            if (layer != null) {
                zoomTo(layer, uid);
                return true;
            }

        } catch (Exception err) {
            MapControl.saveError(err);
        }

        return false;
    }

    /**
     * 地图缩放至所选择的feature的位置
     *
     * @param layer 矢量Layer
     * @param uid   feature的uid
     */
    public void zoomTo(ILayer layer, String uid) {
        // Looks up the row by uid and zooms to its geometry. When no row matches, getDataRow
        // returns null and the failure is recorded by saveError.
        try {
            // A row without geometry returns without zooming.
            DataRow dr = getDataRow(layer, uid);
            Object obj = dr.getGeometry();
            if (obj == null) {
                return;
            }
            IGeometry geo = (IGeometry) obj;
            zoomTo(geo);

        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * Fetches the first row whose PK_UID equals uid from a feature layer's table; any other layer,
     * no table or no match gives null.
     */
    private DataRow getDataRow(ILayer layer, String uid) {
        try {
            DataRow row = null;
            if (!(layer instanceof FeatureLayer)) {
                return null;
            }

            Table table = ((FeatureLayer) layer).getTable();
            if (table == null) {
                return null;
            }
            // Single quotes are doubled so uid stays inside the literal: a'b becomes PK_UID =
            // 'a''b'. A null uid becomes the text null inside the quotes.
            String where = "PK_UID = '" + (uid == null ? null : uid.replace("'", "''")) + "'";
            ArrayList<DataRow> drs = table.Query("*", where).getDataRows();
            if (drs == null || drs.size() == 0) {
                return null;
            }
            row = drs.get(0);


            return row;
        } catch (Exception e) {
            MapControl.saveError(e);
        }
        return null;
    }

    /**
     * 在查询结果列表中选择后将地图缩放至相应位置
     *
     * @param tableName 矢量表名
     * @param uid       记录的uid
     * @return 缩放成功返回true
     */
    public boolean zoomToAndSelect(String tableName, String uid) {
        // Returns true once the layer is found, even if the zoom later finds no row.
        try {
            FeatureLayer layer = getFeatureLayerByTableName(tableName);
            if (layer != null) {
                zoomToAndSelect(layer, uid);
                return true;
            }

        } catch (Exception err) {
            MapControl.saveError(err);
        }

        return false;
    }

    /**
     * 地图缩放至所选择的feature的位置-查看位置
     *
     * @param layer 矢量Layer
     * @param uid   feature的uid
     */
    public void zoomToAndSelect(ILayer layer, String uid) {
        // Zooms first, then replaces any selection with this feature and notifies listeners;
        // zoomTo has already queued the refresh.
        try {
            DataRow dr = getDataRow(layer, uid);
            Object obj = dr.getGeometry();
            if (obj == null) {
                return;
            }
            IGeometry geo = (IGeometry) obj;
            zoomTo(geo);
            if (layer instanceof VectorLayer) {//将选中的数据框显示出来
                clearSelections();
                ((VectorLayer) layer).select(uid);
                this.onSelectionChanged();
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * Selects first and moves the view afterwards, without changing the scale.
     */
    public void moveToAndSelect(ILayer layer, String uid) {
        try {
            DataRow dr = getDataRow(layer, uid);
            Object obj = dr.getGeometry();
            if (obj == null) {
                return;
            }
            IGeometry geo = (IGeometry) obj;

            if (layer instanceof VectorLayer) {//将选中的数据框显示出来
                clearSelections();
                ((VectorLayer) layer).select(uid);
                this.onSelectionChanged();
            }
            moveTo(geo);
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * 获取指定名字的图层
     *
     * @param layerName
     * @return
     */
    public ILayer getLayer(String layerName) {
        // Exact, case-sensitive name match, searched in background, then data, then overlay
        // layers; the first match wins.
        try {
            List<ILayer> backgroundLayers = getBackgroundLayers();
            for (int i = 0; i < backgroundLayers.size(); i++) {
                ILayer layer = backgroundLayers.get(i);
                if (layer.getName().equals(layerName)) {
                    return layer;
                }
            }
            for (int i = 0; i < dataLayers.size(); i++) {
                ILayer layer = dataLayers.get(i);
                if (layer.getName().equals(layerName)) {
                    return layer;
                }
            }
            for (int i = 0; i < overlayLayers.size(); i++) {
                ILayer layer = overlayLayers.get(i);
                if (layer.getName().equals(layerName)) {
                    return layer;
                }
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
        return null;
    }


    /**
     * 按表名在可选且可见的图层中选择指定的要素
     *
     * @param table
     * @param guidList
     */
    public ArrayList<MapSelectedObject> mapSelect(Table table, List<String> guidList) {
        // Selects the given ids in every selectable, visible feature layer whose feature class
        // name matches the table name exactly, then redraws and notifies once.
        ArrayList<MapSelectedObject> result = new ArrayList<MapSelectedObject>();
        try {
            String tableName = table.getTableName();
            ILayer layer;
            //==============================覆盖层
            List<MapSelectedObject> objs;
            for (int i = overlayLayers.size() - 1; i >= 0; i--) {
                layer = overlayLayers.get(i);
                if (layer.isSelectable() && layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                    if (layer instanceof FeatureLayer) {
                        FeatureLayer vl = (FeatureLayer) layer;
                        // Table names are compared with case, unlike getFeatureLayerByTableName.
                        if (vl.getFeatureClass().getName().equals(tableName)) {
                            objs = vl.mapSelect(guidList);
                            result.addAll(objs);
                        }
                    }
                }

            }
            //==============================数据层
            for (int i = dataLayers.size() - 1; i >= 0; i--) {
                layer = dataLayers.get(i);
                if (layer.isSelectable() && layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                    if (layer instanceof FeatureLayer) {
                        FeatureLayer vl = (FeatureLayer) layer;
                        if (vl.getFeatureClass().getName().equals(tableName)) {
                            objs = vl.mapSelect(guidList);
                            result.addAll(objs);
                        }
                    }
                }
            }
            reRedrawUseCache();
            onSelectionChanged();
        } catch (Exception err) {
            MapControl.saveError(err);
        }
        return result;

    }

    /**
     * 设置指定图层为可选择图层，其余均不可选择
     *
     * @param name
     */
    public void makeLayerSelectable(String name) {
        // Makes the named feature layers selectable and every other feature layer not selectable;
        // layers of other types keep their current flag.
        try {
            ILayer layer;
            //==============================覆盖层
            for (int i = overlayLayers.size() - 1; i >= 0; i--) {
                layer = overlayLayers.get(i);
                if (layer instanceof FeatureLayer) {
                    FeatureLayer vl = (FeatureLayer) layer;
                    if (vl.getName().equals(name)) {
                        vl.setIsSelectable(true);
                    } else {
                        vl.setIsSelectable(false);
                    }
                }
            }
            //==============================数据层
            for (int i = dataLayers.size() - 1; i >= 0; i--) {
                layer = dataLayers.get(i);
                if (layer instanceof FeatureLayer) {
                    FeatureLayer vl = (FeatureLayer) layer;
                    if (vl.getName().equals(name)) {
                        vl.setIsSelectable(true);
                    } else {
                        vl.setIsSelectable(false);
                    }
                }
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    /**
     * Names of editable feature layers, overlays first and then data layers, in list order.
     */
    public ArrayList<String> getEditLayerNames() {
        ArrayList<String> result = new ArrayList<String>();
        try {
            ILayer layer;
            FeatureLayer vl;
            //==============================覆盖层
            for (int i = 0; i < overlayLayers.size(); i++) {
                layer = overlayLayers.get(i);
                if (layer instanceof FeatureLayer) {
                    vl = (FeatureLayer) layer;
                    if (!vl.isEditable()) {//不可编辑的层跳过
                        continue;
                    } else {
                        result.add(vl.getName());
                    }
                }
            }
            //==============================数据层
            for (int i = 0; i < dataLayers.size(); i++) {
                layer = dataLayers.get(i);
                if (layer instanceof FeatureLayer) {
                    vl = (FeatureLayer) layer;
                    if (!vl.isEditable()) {//不可编辑的层跳过
                        continue;
                    } else {
                        result.add(vl.getName());
                    }
                }
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
        return result;
    }


    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public String getMapUid() {
        return mapUid;
    }

    public void setMapUid(String mapUid) {
        this.mapUid = mapUid;
    }

    /**
     * 获取图层上最顶层的网络地图
     *
     * @return
     */
    public MzWebTileLayer getBackgroundTopLayer() {
        // Scans from the last background layer, so the topmost web tile layer is returned; null
        // when there is none.
        try {
            List<ILayer> backgroundLayers = getBackgroundLayers();
            if (backgroundLayers != null || backgroundLayers.size() > 0) {
                for (int i = backgroundLayers.size() - 1; i >= 0; i--) {
                    ILayer layer = backgroundLayers.get(i);
                    if (layer instanceof MzWebTileLayer) {
                        return (MzWebTileLayer) layer;
                    }
                }
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
        return null;
    }

    public CacheCanvas getRenderedCanvas() {
        return renderedCanvas;
    }

    public String getEditLayerName() {
        return editLayerName;
    }

    //设置编辑图层，并使其可选择
    public void setEditLayerName(String editLayerName) {
        // getLayer returns null for an unknown name, and the next line then throws to the caller,
        // since this method has no try.
        this.editLayerName = editLayerName;
        ILayer layer = getLayer(editLayerName);
        layer.setIsSelectable(true);
    }

    public ILayer getEditLayer() {
        // Null when no edit layer name is set or the name resolves to no layer.
        if (editLayerName != null && !TextUtils.isEmpty(editLayerName)) {
            return getLayer(editLayerName);
        }
        return null;
    }

    /**
     * A new empty list on every call when no manager is set. The list covers every managed layer,
     * while tile drawing in DrawTileCacheRun uses only the manager's shown layers.
     */
    private List<ILayer> getBackgroundLayers() {
        return tileLayerManager == null ?
                new ArrayList<ILayer>() : tileLayerManager.getLayers();
    }

    /**
     * 返回所有网络图层
     *
     * @return
     */
    public List<MzWebTileLayer> getWebTileLayers() {
        // Returns a new list of the background layers that are web tile layers, in manager order.
        List<MzWebTileLayer> rets = new ArrayList<MzWebTileLayer>();
        try {
            List<ILayer> baLayers = getBackgroundLayers();
            ILayer layer;
            for (int i = 0; i < baLayers.size(); i++) {
                layer = baLayers.get(i);
                if (layer instanceof MzWebTileLayer) {
                    rets.add((MzWebTileLayer) layer);
                }
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
        return rets;
    }

    /**
     * 返回切片管理器中的网络切片图层
     *
     * @return
     */
    public List<MzWebTileLayer> getUniWebTileLayers() {
        // Returns the manager's own web tile list, or a new empty list when no manager is set.
        return tileLayerManager == null ?
                new ArrayList<MzWebTileLayer>() :
                tileLayerManager.getWebTileLayerList();
    }


    public void setTileLayerManager(TileLayerManager layerManager) {
        tileLayerManager = layerManager;
    }

    public IdentifyOverlayLayer getIdentifyOverlayLayer() {
        return identifyOverlayLayer;
    }

    /**
     * Level of the first managed tile layer at the current resolution; 0 without a manager or tile
     * layer, or on error.
     */
    public float getMapLevel() {
        try {
            if (tileLayerManager == null) {
                return 0;
            }
            List<ILayer> tiles = tileLayerManager.getLayers();
            for (ILayer iTile : tiles
                    ) {
                //取第一个切片图层的级别
                if (iTile instanceof MzTileLayer) {
                    MzTileLayer l = (MzTileLayer) iTile;
                    return l.getTileSchema().getLevelByResolution(getTransform().getResolutionInMapUnit());
                }
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
        return 0;
    }


    public CoordinateSystem getOriginCoordinateSystem() {
        return originCoordinateSystem;
    }

    public void setOriginCoordinateSystem(CoordinateSystem originCoordinateSystem) {
        this.originCoordinateSystem = originCoordinateSystem;
    }


    public GeoPoint getRectifyTileFromPoint() {
        return rectifyTileFromPoint;
    }

    public void setRectifyTileFromPoint(GeoPoint rectifyTileFromPoint) {
        this.rectifyTileFromPoint = rectifyTileFromPoint;
    }

    public GeoPoint getRectifyTileToPoint() {
        return rectifyTileToPoint;
    }

    public void setRectifyTileToPoint(GeoPoint rectifyTileToPoint) {
        this.rectifyTileToPoint = rectifyTileToPoint;
    }

    public int getRectifyTilePoint() {
        return rectifyTilePoint;
    }

    public void setRectifyTilePoint(int rectifyTilePoint) {
        this.rectifyTilePoint = rectifyTilePoint;
    }

    public GPSParameterCalculationLayer getGpsParameterCalculationLayer() {
        return gpsParameterCalculationLayer;
    }

    public CacheCanvas getTileRenderedCanvas() {
        return tileRenderedCanvas;
    }

    public void setCleanTileCanvas(boolean cleanTileCanvas) {
        isCleanTileCanvas = cleanTileCanvas;
    }

    public CacheCanvas getTopTileRenderingCanvas() {
        return topTileRenderingCanvas;
    }

    public NodeListOverlayLayer getNodeOverlayLayer() {
        return nodeOverlayLayer;
    }

    /**
     * Only empties the data layers; overlays, background layers and executors are left as they
     * are.
     */
    public void close() {
        if (dataLayers != null) {
            dataLayers.clear();
        }
    }

    public int getPauseRef() {
        return pauseRef;
    }

    /**
     * Stores the value as given, with no counting. Any nonzero value stops refreshAsync and
     * refreshTile from queueing work until it is set back to 0.
     */
    public void setPauseRef(int pauseRef) {
        this.pauseRef = pauseRef;
    }

}

/*
 * Shows a GeoMap on a TextureView and turns touch input and API calls into map changes and
 * redraws. A frame is drawn by mapControlRunnable on a single background thread: it copies the map
 * transform, locks the surface canvas, layers the cached tile and vector bitmaps, photo wall,
 * overlays, cross, snap marker and active tool, then posts the canvas. refreshByCache and
 * postRefresh queue that frame, while refreshAll asks GeoMap to re-render its caches. Touch events
 * go to gesture detectors whose listeners receive this control. initGeoMap must run before the
 * many methods that dereference geoMap, and most of them catch exceptions and log them through
 * saveError.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.widget.Toast;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.transaction.UndoRedoManager;
import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SnapInfo;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.IdentifyOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.PhotoOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.CacheCanvas;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.map.IGeoMapListener;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileCache;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileNotificationHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tile.PhotoOverLayerCallBack;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerManager;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.IPointCollector;
import main.cn.dradavo.mapzone.map_controls.gis.tool.toolbase.ITool;
import main.cn.dradavo.mapzone.map_controls.mapbox.api.ILatLng;
import main.cn.dradavo.mapzone.map_controls.mapbox.constants.MapboxConstants;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.modules.ConfigurablePriorityThreadFactory;
import main.cn.dradavo.mapzone.map_controls.mapbox.views.util.constants.MapViewConstants;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.IMapEventListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.MapEventsReceiver;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.MapSelectListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.PhotoWallSelected;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.RotateGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.ShoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.listener.MapViewGestureDetectorListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.listener.MoveGestureListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.listener.RotateGestureListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.listener.ScaleGestureDetectorListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.listener.ShoveGestureListener;

public class MapControl extends TextureView implements MapViewConstants, MapEventsReceiver,
    MapboxConstants, TextureView.SurfaceTextureListener, MapControlRefreshListener {
    /**
     * temppaint is used only for the cache bitmaps in drawCacheCanvas, and paint only by
     * clearCanvas, which switches its transfer mode. The two rects are reused by every
     * drawCacheCanvas call rather than allocated per frame.
     */
    Paint temppaint = new Paint();
    Paint paint = new Paint();
    Rect srcCacheRect = new Rect();
    Rect dstCanvasRect = new Rect();
    // 地图类
    private GeoMap geoMap;
    // 刷新控件的handler
    private Handler invalidateMapControlHandler;
    // 当前工具类，放大，缩小，漫游等
    private ITool currentTool;
    // 获取宽和高
    private int width, height;
    /**
     * Horizontal dots-per-inch from the display metrics, set once in the constructor and passed to
     * each new GeoMap's transform in initGeoMap.
     */
    private float screenPPI;
    private GestureDetector gestureDetector;
    // 移动事件
    MoveGestureDetector moveGestureDetector;
    private MoveGestureListener moveGestureListener;
    // 截点检测器类
    private SnapHelper snapHelper;
    // 点采集器
    private PointCollector pointCollector;
    ShoveGestureDetector shoveGestureDetector;
    RotateGestureDetector rotateGestureDetector;
    // 放大缩小事件
    ScaleGestureDetector mScaleGestureDetector;
    // 点击事件
    private GestureListenerManager gestureListenerManager;
    // 标记事件接收
    private MapSelectListener mapSelectListener;
    // 控件画布
    private Canvas controlCanvas;
    // 位置显示
    private GPSLocationView locationView;
    // 瓦片加载完成handel
    private Handler mTileRequestCompleteHandler;
    /**
     * Built with the field, bound to this control in the constructor and handed to every GeoMap
     * made by initGeoMap, so tile layers outlive a map re-initialization.
     */
    private TileLayerManager tileLayerManager = new TileLayerManager();
    private boolean isInEditing = false;
    /**
     * Transform of the cache canvas being drawn, overwritten by each drawCacheCanvas call while
     * that cache's lock is held.
     */
    private MapViewTransform cacheTrans;
    /**
     * Per-frame snapshot of the live map transform, copied under the transform's lock at the start
     * of each frame so that a pan or zoom on another thread cannot change positions partway
     * through drawing. getCenterPoint and the float ScreenPoint2MapPoint also fall back to it when
     * the live map fails.
     */
    private MapViewTransform drawTransform = new MapViewTransform();
    // 是否正在拖拽动画
    public boolean mIsFlinging;
    private boolean trackStatus;
    private boolean historyTrackStatus;
    /**
     * Single-thread executor that runs mapControlRunnable, configured in the constructor and shut
     * down by destroyDrawingCache.
     */
    private ThreadPoolExecutor refreshExecutor;
    private boolean isShowPhotoLayer = false;
    private boolean isDebugShow = false;
    /**
     * Reused list handed to snapHelper.snapTest on every frame.
     */
    private List<SnapInfo> snapTestList = new ArrayList<>();
    // 照片墙图层及管理类
    private PhotoOverlayLayer photoOverlayLayer = null;
    private boolean isDrawing;
    // 叉叉显示判断
    private boolean isCrossShow = true;
    private PhotoOverLayerCallBack photoOverLayerCallBack;
    /**
     * Renders one frame. Later draw calls paint over earlier ones, so the order sets the stacking:
     * white background, tile cache, photo wall, vector cache, overlays, cross, snap marker, then
     * the current tool on top. onError returns true for every exception; how that value is used is
     * up to MzRunnable.
     */
    private MzRunnable mapControlRunnable = new MzRunnable(null) {
        @Override
        public void run_try(Context mcontext) throws Exception {
            long t0 = System.currentTimeMillis();
            // Before initGeoMap there is nothing to draw, so queued frames end here.
            if (geoMap == null) {
                return;
            }
            // 拷贝transform 以起到同步屏幕的作用
            synchronized (geoMap.getTransform().lockObject) {
                geoMap.getTransform().clone(drawTransform);
            }
            // TextureView.lockCanvas returns null while no surface texture is available, for
            // example before onSurfaceTextureAvailable, and the frame is then skipped.
            controlCanvas = lockCanvas();

            if (controlCanvas == null) {
                return;
            }
            // The finally block posts the canvas even if a draw step throws; a canvas left locked
            // would make the next lockCanvas call fail.
            try {
                controlCanvas.drawColor(Color.WHITE);
                long t1 = System.currentTimeMillis();
                // 绘制底图
                drawCacheCanvas(geoMap.getTileRenderedCanvas());
                long t2 = System.currentTimeMillis();
                // The photo wall is drawn between the tile cache and the vector cache, so vector
                // features cover it.
                geoMap.drawPW(controlCanvas, drawTransform);
                drawCacheCanvas(geoMap.getRenderedCanvas());
                long t3 = System.currentTimeMillis();
                geoMap.drawOverlayLayers(controlCanvas, drawTransform);

                long t4 = System.currentTimeMillis();
                if (isCrossShow()) {
                    // 绘制十字
                    geoMap.drawCross(controlCanvas);
                }

                long t5 = System.currentTimeMillis();
                // The snap point is the screen centre read from the live transform, not from the
                // frame snapshot.
                PointF screenCenterPoint = geoMap.getTransform().getScreenCenter();

                // The snap marker is drawn only when snapTest reports a hit at the screen centre.
                if (snapHelper.snapTest(screenCenterPoint, snapTestList)) {
                    snapHelper.draw(screenCenterPoint, controlCanvas,
                        drawTransform);
                }

                long t6 = System.currentTimeMillis();
                if (currentTool != null) {
                    currentTool.draw(controlCanvas, drawTransform);
                }

                long t7 = System.currentTimeMillis();
            } finally {
                unlockCanvasAndPost(controlCanvas);
            }
            long t8 = System.currentTimeMillis();

            // The location view is a separate view that is repainted after each frame;
            // postInvalidate is used because this code runs on the executor thread, not the UI
            // thread.
            if (locationView != null) {
                if (locationView.getVisibility() == View.VISIBLE) {
                    locationView.postInvalidate();
                }
            }

            long t9 = System.currentTimeMillis();
        }

        @Override
        public boolean onError(Exception ex, Context context, View view) {
            // 不运行报错
            return true;
        }
    };
    private PhotoWallSelected photoWallSelected;

    public MapControl(Context context, int tileSizePixel,
        Handler tileRequestCompleteHandler, AttributeSet attrs) {
        super(context, attrs);
        try {
            // One core thread, one maximum thread and a queue of one, with DiscardOldestPolicy:
            // while a frame is drawing, one more request can wait, and any newer request replaces
            // the waiting one. For example, five refresh calls during a long frame leave only the
            // fifth queued, so bursts collapse to at most one extra frame. Because every task is
            // the same runnable, dropping one loses nothing.
            refreshExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue(1),
                new ConfigurablePriorityThreadFactory(5, "MapControl Draw Thread Pool."),
                new ThreadPoolExecutor.DiscardOldestPolicy());
            // Declared opaque because each frame starts by filling the canvas with solid white.
            setOpaque(true);
            // Registers this control as its own surface listener, so the first frame is queued
            // from onSurfaceTextureAvailable.
            setSurfaceTextureListener(this);
            setFocusable(true);
            setFocusableInTouchMode(true);
            // 设置屏幕常亮，避免长时间屏幕不响应
            setKeepScreenOn(true);
            // 设置文件缓存为最大100M
            MzTileCache.init(context, 100 * 1024 * 1024, true);
            setWillNotDraw(false);
            // 获取屏幕分辨率
            screenPPI = context.getResources().getDisplayMetrics().xdpi;
            // 设置符号分辨率
            SymbolUtils.setScreenDensity(context.getResources().getDisplayMetrics());

            // When the caller passes no handler, for example from the two shorter constructors,
            // tile-completion messages go to a MzTileNotificationHandler bound to this control.
            if (tileRequestCompleteHandler == null) {
                tileRequestCompleteHandler = new MzTileNotificationHandler(this);
            }
            mTileRequestCompleteHandler = tileRequestCompleteHandler;
            invalidateMapControlHandler = new InvalidateMapControlHandler(this);
            gestureListenerManager = new GestureListenerManager();
            // The point collector is registered as a map event listener, so it receives the
            // gestures dispatched through gestureListenerManager.
            pointCollector = new PointCollector(this);
            addMapEventListener(pointCollector);
            // 手势检测
            gestureDetector = new GestureDetector(context,
                new MapViewGestureDetectorListener(this));
            moveGestureListener = new MoveGestureListener(this);
            // 移动检测
            moveGestureDetector = new MoveGestureDetector(context, moveGestureListener);
            // 双指平移效果
            shoveGestureDetector = new ShoveGestureDetector(this.getContext(),
                new ShoveGestureListener(this));
            // 双指旋转效果
            rotateGestureDetector = new RotateGestureDetector(this.getContext(),
                new RotateGestureListener(this));
            mScaleGestureDetector = new ScaleGestureDetector(getContext(),
                new ScaleGestureDetectorListener(this));
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            tileLayerManager.initLayer(this);
            snapHelper = new SnapHelper(this);
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    /**
     * Forwards to the move gesture listener; whether dragging pans the map is decided there.
     */
    public void setMoveable(boolean moveable) {
        this.moveGestureListener.setMoveable(moveable);
    }

    public MapControl(Context context) {
        // Delegates with a tile size of 256 and no handler, so the main constructor creates its
        // own tile notification handler.
        this(context, 256, null, null);
    }

    public MapControl(Context context, AttributeSet attrs) {
        this(context, 256, null, attrs);
    }

    /**
     * Besides the View behaviour, this stops the draw thread. After shutdownNow,
     * DiscardOldestPolicy silently discards new tasks, so later refreshByCache calls draw nothing
     * on this instance.
     */
    @Override
    public void destroyDrawingCache() {
        super.destroyDrawingCache();
        try {
            refreshExecutor.shutdownNow();
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * 获取截点设置
     * 
     * @return
     */
    public SnapHelper getSnapHelper() {
        return snapHelper;
    }

    /**
     * 初始化地图
     * 
     * @throws Exception
     */
    public void initGeoMap() throws Exception {
        // Can be called again to replace the map. The old map's refresh is cancelled first, then
        // the new map is wired to the invalidate handler, the refresh listener, the GPS provider,
        // the stored view size, the tile manager and the photo callback. Photo and track state
        // kept in this control is then replayed onto it.
        try {
            if (geoMap != null) {
                // 取消当前进行中的刷新任务
                geoMap.refreshCanecl();
            }
            geoMap = new GeoMap(getContext());
            // 设置分辨率
            geoMap.getTransform().setDensityDPI(this.screenPPI);
            geoMap.setInvalidateHandler(invalidateMapControlHandler);
            geoMap.setMapControlRefreshListener(this);
            if (locationView != null) {
                geoMap.setGpsLocationProvider(locationView.getmMyLocationProvider());
            }
            // 设置宽高，onSizeChanged 可能早于地图初始化执行
            setViewSize(width, height);
            geoMap.setTileLayerManager(tileLayerManager);
            if (photoOverLayerCallBack != null) {
                geoMap.setPhotoOverLayerCallBack(photoOverLayerCallBack);
            }
            // 显示照片图层时，重新生成一个照片图层
            if (isShowPhotoLayer) {
                if (photoOverlayLayer != null) {
                    removeMapEventListener(photoOverlayLayer);
                    photoOverlayLayer.onDestory();
                }
                // 新建一个，重新添加进去
                photoOverlayLayer = new PhotoOverlayLayer(getContext());
                photoOverlayLayer.setPhotoWallSelected(photoWallSelected);
                geoMap.setPhotoOverlayLayer(photoOverlayLayer);
                photoOverlayLayer.setMapControl(this);
            }
            // 设置轨迹追踪
            if (trackStatus) {
                setTrackStatus(true);
            }
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    /**
     * 获取是否显示照片图层
     * 
     * @return
     */
    public boolean getIsShowPhotoLayer() {
        return this.isShowPhotoLayer;
    }

    /**
     * 设置照片类图层
     *
     * @param isShowPhotoLayer 是否显示照片类矢量图层
     */
    public void setShowPhotoLayer(boolean isShowPhotoLayer) {
        try {
            // Passes true for isUpdate, which the two-argument overload does not read.
            setShowPhotoLayer(isShowPhotoLayer, true);
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    /**
     * 照片墙选择事件监听
     * 
     * @param photoWallSelected
     */
    public void setPhotoWallSelected(PhotoWallSelected photoWallSelected) {
        this.photoWallSelected = photoWallSelected;
    }

    /**
     * 设置照片类图层
     *
     * @param isShowPhotoLayer 是否显示照片类矢量图层
     * @param isUpdate 未使用
     */
    public void setShowPhotoLayer(boolean isShowPhotoLayer, boolean isUpdate) {
        // The flag is stored first. If geoMap is still null when enabling, no layer is built here
        // and initGeoMap builds it later. Disabling goes through removeOverlayLayer(), which
        // dereferences geoMap, so with no map the resulting exception is caught and logged there.
        try {
            this.isShowPhotoLayer = isShowPhotoLayer;
            if (!isShowPhotoLayer) {
                removeOverlayLayer();
            } else {
                if (geoMap != null) {
                    // An existing photo layer is kept and only reloads its markers for the current
                    // view; otherwise a new layer is created, linked to the map and this control,
                    // and then loads its markers.
                    if (photoOverlayLayer != null) {
                        photoOverlayLayer.checkAsynGetMarkersInView();
                    } else {
                        photoOverlayLayer = new PhotoOverlayLayer(getContext());
                        photoOverlayLayer.setPhotoWallSelected(photoWallSelected);
                        geoMap.setPhotoOverlayLayer(photoOverlayLayer);
                        photoOverlayLayer.setMapControl(this);
                        photoOverlayLayer.checkAsynGetMarkersInView();
                    }
                }
            }
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    public void addOverlayLayer(ILayer layer) {
        try {
            geoMap.addOverlayLayer(layer);
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * Besides the given layer, this also detaches the map's photo overlay layer from selection
     * listeners and the overlay list. It does not clear the photo layer reference held by geoMap
     * or by this control.
     */
    public void removeOverlayLayer(ILayer layer) {
        try {
            geoMap.removeOverlayLayer(layer);
            geoMap.removeSelectionChangedListener(geoMap.getPhotoOverlayLayer());
            geoMap.removeOverlayLayer(geoMap.getPhotoOverlayLayer());
        } catch (Exception e) {
            MapControl.saveError(e);
        }

    }

    /**
     * Fully detaches the photo overlay: from gesture listeners, from selection listeners and from
     * the overlay list. It then clears both references, so the next enable in setShowPhotoLayer
     * creates a fresh layer.
     */
    public void removeOverlayLayer() {
        try {
            removeMapEventListener(geoMap.getPhotoOverlayLayer());
            geoMap.removeSelectionChangedListener(geoMap.getPhotoOverlayLayer());
            geoMap.removeOverlayLayer(geoMap.getPhotoOverlayLayer());
            geoMap.setPhotoOverlayLayer(null);
            photoOverlayLayer = null;
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    public void addLayer(ILayer layer) {
        try {
            geoMap.addLayer(layer);
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * 获取undo，redo管理类
     *
     * @return
     */
    public UndoRedoManager getUndoRedoManager() {
        return geoMap.getUndoRedoManager();
    }

    public ITool getCurrentTool() {
        return currentTool;
    }

    /**
     * The old tool must agree to deactivate; if deActive returns false, the old tool stays current
     * and false is returned. The new tool is stored before active is called, so a tool whose
     * activation fails still becomes current while false is returned. Passing null deactivates the
     * old tool and always returns false.
     */
    public boolean setCurrentTool(ITool tool) {
        if (this.currentTool != null) {
            if (!this.currentTool.deActive()) {
                return false;
            }
        }
        this.currentTool = tool;
        if (this.currentTool != null) {
            if (tool.active(this)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 屏幕大小改变的
     *
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            // The size is stored so initGeoMap can apply it to a map created after this callback.
            this.width = w;
            this.height = h;
            this.setViewSize(w, h);
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    /**
     * 设置控件大小
     *
     * @param width
     * @param height
     */
    private void setViewSize(int width, int height) {
        try {
            // 宽度或者高度为0时，不设置
            if (geoMap != null) {
                // Skips zero or negative sizes, which a view can report before layout.
                if (width > 0 && height > 0) {
                    geoMap.setViewSize(width, height);
                }
            }
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    /**
     * 返回点采集器
     *
     * @return
     */
    public IPointCollector getPointCollector() {
        return pointCollector;
    }

    public Handler getTileRequestCompleteHandler() {
        return mTileRequestCompleteHandler;
    }

    /**
     * 清空画布内容
     *
     * @param controlCanvas
     */
    public void clearCanvas(Canvas controlCanvas) {
        try {
            // 使用 CLEAR 模式清空画布
            this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            controlCanvas.drawPaint(this.paint);
            this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    /**
     * 放大地图
     */
    public void ZoomIn() {
        try {
            geoMap.ZoomIn();
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    /**
     * 放大地图
     *
     */
    public void ZoomInAt(PointF point) {
        try {
            geoMap.ZoomInAt(point);
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    /**
     * 缩小地图
     */
    public void ZoomOut() {
        try {
            geoMap.ZoomOut();
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    /**
     * 全视范围
     */
    public void FullExtent() {
        try {
            // The full extent is fitted with a 1.1 margin factor, then the map re-renders
            // asynchronously.
            zoomToEnvelope(geoMap.getFullExtent(), 1.1);
            geoMap.refreshAsync();
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    public void setMapCenter(ArrayList<DataRow> dataRowArrayList) {
        try {
            // A null envelope, for example from an empty row list, leaves the view unchanged.
            Envelope envelope = this.geoMap.getDataRowEnv(dataRowArrayList);
            if (envelope == null) {
                return;
            }
            zoomToEnvelope(envelope, 1.1);
            geoMap.refreshAsync();
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    /**
     * 图象向上移动
     */
    public void Up() {
        try {
            // Up and Down pass -50 and 50 to GeoMap.MoveVertical, and Left and Right do the same
            // for MoveHorizontal; the sign picks the direction and the unit is defined by GeoMap.
            geoMap.MoveVertical(-50);
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    /**
     * 图像向下移动
     */
    public void Down() {
        try {
            geoMap.MoveVertical(50);
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    /**
     * 图像向左边移动
     */
    public void Left() {
        try {
            geoMap.MoveHorizontal(-50);
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    /**
     * 图像向右边移动
     */
    public void Right() {
        try {
            geoMap.MoveHorizontal(50);
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    /**
     * 获取当前地图中心点x
     *
     * @return
     */
    public double GetMapCenterX() {
        try {
            return geoMap.getMapCenterX();
        } catch (Exception ex) {
            MapControl.saveError(ex);
            // 0 is returned on failure, for example with no map, so a failure cannot be told apart
            // from a real centre coordinate of 0; the same holds for GetMapCenterY.
            return 0;
        }
    }

    /**
     * 获取当前地图中心点y
     *
     * @return
     */
    public double GetMapCenterY() {
        try {
            return geoMap.getMapCenterY();
        } catch (Exception ex) {
            MapControl.saveError(ex);
            return 0;
        }
    }

    /**
     * 设置地图中心点
     *
     */
    public void setMapCenter(double mapPtX, double mapPtY) {
        try {
            geoMap.SetMapCenter(mapPtX, mapPtY);
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    /**
     * 从地图点坐标转换成屏幕坐标
     *
     * @param mapPt
     * @return
     */
    public PointF mapPoint2ScreenPoint(GeoPoint mapPt) {
        try {
            return geoMap.mapPoint2ScreenPoint(mapPt);
        } catch (Exception ex) {
            MapControl.saveError(ex);
            // Falls back to screen point (0, 0) on failure.
            return new PointF(0, 0);
        }
    }

    /**
     * 从屏幕坐标转换成地图点坐标
     *
     * @param screenPt
     * @return
     */
    public GeoPoint ScreenPoint2MapPoint(PointF screenPt) {
        // Unlike the float overload, exceptions are not caught here and reach the caller.
        return geoMap.screenPoint2MapPoint(screenPt);
    }

    /**
     * 获取当前地图的分辨率
     *
     * @return
     */
    public double GetResolution() {
        return geoMap.getResolution();
    }

    /**
     * 启动GPS
     */
    public void startLocation() {
        if (locationView != null) {
            locationView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置地图中心点为GPS坐标位置
     *
     *
     */
    public boolean setCenterToMyLocation(Context context) {
        // Returns false with no location view, with no fix yet (a toast is shown through the given
        // context), or when centring throws; true only after the map is centred on the fix.
        if (locationView == null) {
            return false;
        }
        try {
            GeoPoint gpsPoint = locationView.getGeoPoint();
            if (gpsPoint != null) {
                geoMap.SetMapCenter(gpsPoint);
                return true;
            } else {
                Toast.makeText(context, "未获取到当前位置", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            MapControl.saveError(e);
        }

        return false;
    }

    /**
     * 获取当前GPS位置
     *
     * @return
     */
    public GeoPoint getMyLocationGeoPoint() {
        if (locationView == null) {
            return null;
        }
        return locationView.getGeoPoint();
    }

    /**
     * 停止GPS
     */
    public void stopLocation() {
        if (locationView != null) {
            locationView.setVisibility(View.GONE);
        }
    }

    /**
     * 获取当前屏幕投影范围
     *
     * @return
     */
    public Envelope GetViewBound() {
        return geoMap.getViewBound();
    }

    /**
     * OnTouchEvent
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        try {
            // The scale detector is fed only while more than one pointer is down, while the move
            // and tap detectors get every event. Returning true claims the whole gesture stream
            // for this view.
            if (event.getPointerCount() != 1) {
                // 说明有双指或者多指点击
                mScaleGestureDetector.onTouchEvent(event);
            }
            moveGestureDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }

        return true;
    }

    /**
     * 获取地图变换
     *
     * @return
     */
    public MapViewTransform getMapTransform() {
        return geoMap.getTransform();
    }

    /**
     * 获取地图
     *
     * @return
     */
    public GeoMap getGeoMap() {
        return geoMap;
    }

    /**
     * 获取当前比例尺
     *
     * @return
     */
    public double getMapScale() {
        return geoMap.getMapScale();
    }

    /**
     * 设置地图比例尺
     *
     * @param mapscale 地图比例尺
     */
    public void setMapScale(double mapscale) {
        try {
            geoMap.setMapScale(mapscale);
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    /**
     * 缩放
     *
     * @param zoomFactor 缩放系数
     */
    public void zoomFastAt(PointF mapCenter, double zoomFactor) {
        try {
            geoMap.zoomFastAt(mapCenter, zoomFactor);
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    /**
     * 移动
     *
     * @param dx
     * @param dy
     */
    public void move(float dx, float dy) {
        // Moves under one pixel on both axes are ignored. Example: dx 0.6 and dy -0.4 return at
        // once, while dx 1.2 still moves.
        if (Math.abs(dx) < 1 && Math.abs(dy) < 1) {
            return;
        }
        try {
            // Queues a frame composited from the cached bitmaps, which drawCacheCanvas shifts to
            // the new transform without re-rendering the layers.
            refreshByCache();
            geoMap.move(dx, dy);
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    public void moveFast(float dx, float dy) {
        try {
            // Unlike move, there is no small-move threshold and no frame is queued here.
            geoMap.moveFast(dx, dy);
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    public void setInAnimation(boolean value) {
        try {
            geoMap.setInAnimation(value);
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    public void addMapEventListener(IMapEventListener listener) {
        try {
            // Only logs when a photo overlay layer registers; the layer is added like any other
            // listener.
            if (listener instanceof PhotoOverlayLayer) {
                Log.e("addMapEventListener", "addMapEventListener: ");
            }
            gestureListenerManager.addMapEventListener(listener);
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    public void removeMapEventListener(IMapEventListener listener) {
        try {
            gestureListenerManager.removeMapEventListener(listener);
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    public void clearMapEventListener() {
        try {
            gestureListenerManager.clear();
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    public GestureListenerManager getGestureListenerManager() {
        return gestureListenerManager;
    }

    /**
     * 返回屏幕中央点位置
     *
     * @return
     */
    public GeoPoint getCenterPoint() {
        try {
            return geoMap.getMapCenterPoint();
        } catch (Exception ex) {
            MapControl.saveError(ex);
            // On failure returns the centre from the last frame's snapshot, not the live map
            // centre.
            return new GeoPoint(drawTransform.getCoordinateSystem(),
                drawTransform.getMapCenterX(), drawTransform.getMapCenterY());
        }
    }

    public GeoPoint ScreenPoint2MapPoint(float x, float y) {

        try {
            return geoMap.screenPoint2MapPoint(x, y);
        } catch (Exception ex) {
            MapControl.saveError(ex);
            return new GeoPoint(drawTransform.getCoordinateSystem(),
                drawTransform.getMapCenterX(), drawTransform.getMapCenterY());
        }
    }

    public void suspendTouchScrollOrScale(boolean b) {
        try {
            geoMap.suspendTouchScrollOrScale(b);
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    public boolean getCanTouchScrollOrScale() {
        try {
            return geoMap.getCanTouchScrollOrScale();
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
        return false;
    }

    public void setLocationView(GPSLocationView locationView) {
        this.locationView = locationView;
    }

    public boolean clearSelections() {
        boolean ret = false;
        try {
            ret = geoMap.clearSelections();
            // The redraw from cache is requested only when clearSelections reports that something
            // was cleared.
            if (ret) {
                // 使用缓存重绘
                getGeoMap().reRedrawUseCache();
            }
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
        return ret;
    }

    /**
     * 获取轨迹追踪状态
     * 
     * @return
     */
    public boolean getTrackStatus() {
        return this.trackStatus;
    }

    /**
     * 设置轨迹追踪状态
     * 
     * @param status
     */
    public void setTrackStatus(boolean status) {
        // The flag is stored before the map call, so it is kept even if adding the overlay fails
        // or no map exists, and initGeoMap replays it when true.
        this.trackStatus = status;
        try {
            if (status) {
                geoMap.addGPSTrackOverlayLayer(this);
            } else {
                geoMap.removeGPSTrackOverlayLayer();
            }
        } catch (Exception e) {
            MapControl.saveError(e);

        }
    }

    public boolean getHistoryTrackStatus() {
        return historyTrackStatus;
    }

    public void setHistoryTrackStatus(boolean historyTrackStatus) {
        // Only stored and returned; no map state changes here.
        this.historyTrackStatus = historyTrackStatus;
    }

    /**
     * 添加历史轨迹图层 或移除轨迹图层
     * 
     * @param pathId
     */
    public void addorRemoveHistoryTrack(boolean isAdd, String pathId) {
        try {
            // Ignored when no map has been created.
            if (this.geoMap != null) {
                if (isAdd) {
                    geoMap.addHistoryTrackPath(pathId, this);
                } else {
                    geoMap.removeHistoryTrackPath(pathId);
                }
            }
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    public void addSelectionChangedListener(IGeoMapListener listener) {
        try {
            geoMap.addSelectionChangedListener(listener);
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    public void removeSelectionChangedListener(IGeoMapListener listener) {
        try {
            geoMap.removeSelectionChangedListener(listener);
        } catch (Exception ex) {
            MapControl.saveError(ex);
        }
    }

    public boolean hasSelections() {
        try {
            return geoMap.hasSelections();
        } catch (Exception e) {
            MapControl.saveError(e);
            return false;
        }
    }

    public boolean isDebugShow() {
        return isDebugShow;
    }

    /**
     * 设置是否显示调试信息
     * 
     * @param isDebugShow
     */
    public void setDebugShow(boolean isDebugShow) {
        try {
            this.isDebugShow = isDebugShow;
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * 缩放到几何对象
     * 
     * @param geometry
     */
    public void zoomTo(IGeometry geometry) {
        try {
            geoMap.zoomTo(geometry);
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    public void MoveTo(IGeometry geometry) {
        try {
            geoMap.moveTo(geometry);
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * 定位到数据行并执行选择高亮
     *
     * @param layerName
     * @param selectCondition
     */
    public void zoomToAndSelect(String layerName,
        String selectCondition) {
        try {
            geoMap.zoomToAndSelect(layerName, selectCondition);
            refreshAll();
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * zoom 到layer
     * 
     * @param layer
     * @param selectCondition
     */
    public void zoomToAndSelect(ILayer layer, String selectCondition) {
        try {
            geoMap.zoomToAndSelect(layer, selectCondition);
            refreshAll();
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * 移动 到layer
     * 
     * @param layer
     * @param selectCondition
     */
    public void MoveToAndSelect(ILayer layer, String selectCondition) {
        try {
            geoMap.moveToAndSelect(layer, selectCondition);
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * 确认图层在当前比例下是否被绘制并保证
     * 
     * @param layer
     */
    public void ensureLayerVisible(ILayer layer) {
        try {
            // When getLayerVisibleByMVTForm returns true for the live transform, the map scale is
            // set one below the layer's maximum visible scale and the whole map is redrawn.
            // Example: a maximum of 10000 gives a new scale of 9999.
            double scale = layer.getMaxVisibleScale();
            if (layer.getLayerVisibleByMVTForm(getMapTransform())) {
                // 重新赋予新的比例尺
                double newScale = scale - 1;
                setMapScale(newScale);
                // 刷新所有图层
                refreshAll();
            }
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    public void ensureLayerVisible(String layerName) {
        try {
            ILayer layer = geoMap.getLayer(layerName);
            // An unknown layer name is ignored.
            if (layer == null) {
                return;
            }
            ensureLayerVisible(layer);
        } catch (Exception e) {
            MapControl.saveError(e);
        }

    }

    public boolean getIsInEditing() {
        return this.isInEditing;
    }

    public void setInEditing(boolean isinW) {
        // Only stored for getIsInEditing; nothing in this control reads it.
        this.isInEditing = isinW;
    }

    /**
     * 获取编辑图层名称List
     * 
     * @return
     */
    public ArrayList<String> getEditLayerNames() {
        try {
            return geoMap.getEditLayerNames();
        } catch (Exception e) {
            MapControl.saveError(e);
        }
        // Failures return an empty list instead of null.
        return new ArrayList<>();
    }

    /**
     * 获取当前图层
     *
     * @return
     */
    public String getEditLayerName() {
        return geoMap.getEditLayerName();
    }

    /**
     * 设置当前图层名称
     *
     * @param layerName
     */
    public void setEditLayerName(String layerName) {
        try {
            geoMap.setEditLayerName(layerName);
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * 显示矢量范围到view中,扩大到默认比例
     * 
     * @param envelope 范围
     */
    public void zoomToEnvelope(Envelope envelope) {
        // Uses 1.3333333333333333 (4/3) as the default enlargement factor.
        this.zoomToEnvelope(envelope, 1.3333333333333333);
    }

    /**
     * 显示矢量范围到view中，
     * 
     * @param envelope 范围
     * @param enlargeMap 扩大范围的尺寸 宽高都放大的因子
     */
    public void zoomToEnvelope(Envelope envelope, double enlargeMap) {
        // Envelopes without a coordinate system are ignored. The envelope is moved into the map's
        // coordinate system and compared with the current view bound on each axis; the larger
        // ratio times enlargeMap goes to zoomWithFactor. Example: an envelope 2000 wide and 500
        // high in a view 1000 by 800 gives d1 = 2 and d2 = 0.625, so the factor is 2 * 1.1 = 2.2.
        // The centre comes from the untransformed envelope, keeping its own coordinate system.
        try {
            if (envelope.getCoordinateSystem() != null) {
                GeoPoint geoPoint = envelope.getCentrePoint();
                // 变换到地图坐标系
                Envelope newEnv = CoordinateSystem.transform(envelope.getCoordinateSystem(),
                    geoMap.getCoordinateSystem(), envelope);
                // 求解最大
                Envelope screenEnv = geoMap.getTransform().getViewBound();
                double d1 = (newEnv.getXMax() - newEnv.getXMin())
                    / (screenEnv.getXMax() - screenEnv.getXMin());
                double d2 = (newEnv.getYMax() - newEnv.getYMin())
                    / (screenEnv.getYMax() - screenEnv.getYMin());
                // 计算出需要放大的系数,然后居中
                double result = Math.max(d1, d2);
                // 需要放大的系数
                double zoomfactor = result * enlargeMap;
                geoMap.getTransform().zoomWithFactor(zoomfactor);
                geoMap.SetMapCenter(geoPoint);
            }
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    public TileLayerManager getTileLayerManager() {
        return tileLayerManager;
    }

    public float getScreenPPI() {
        return screenPPI;
    }

    /**
     * 获取空间查询图层
     */
    public IdentifyOverlayLayer getIdentifyOverlayLayer() {
        return this.geoMap.getIdentifyOverlayLayer();
    }

    /**
     * 确保点位于当前视图内，否则移动到该点
     * 
     * @param gpsPos
     */
    public void ensurePointInMap(GeoPoint gpsPos) {
        try {
            Envelope rect = geoMap.getViewBound();
            // The target point starts as (0, 0) in the map's coordinate system and projectPoint
            // fills it from the GPS position, so the containment test uses map coordinates.
            GeoPoint mappos = new GeoPoint(geoMap.getCoordinateSystem(), 0, 0);
            CoordinateSystem.projectPoint(gpsPos, mappos);
            if (!rect.contain(mappos.getX(), mappos.getY())) {
                MoveTo(mappos);
            }
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    public boolean isCrossShow() {
        return isCrossShow;
    }

    /**
     * 设置是否显示叉叉
     * 
     * @param isCrossShow
     */
    public void setCrossShow(boolean isCrossShow) {
        this.isCrossShow = isCrossShow;
    }

    /**
     * 设置是否显示gps定位信号小人
     * 
     * @param isShow
     */
    public void setGnssShow(boolean isShow) {
        try {
            // The view is hidden whenever isShow is false.
            if (locationView != null && isShow) {
                locationView.setVisibility(View.VISIBLE);
            } else {
                locationView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * 刷新gnss动作
     */
    public void refreshGnss() {
        try {
            if (locationView != null) {
                // invalidate, unlike postInvalidate, is meant for the UI thread.
                locationView.invalidate();
            }
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * 画缓存cacheCanvas
     * 
     * @param cacheCanvas
     */
    private void drawCacheCanvas(CacheCanvas cacheCanvas) {
        // A cache bitmap was rendered with its own transform, so it is placed by mapping its
        // top-left corner through the current frame's transform and scaled by the ratio of the two
        // resolutions. Example: a 1080 by 1920 cache (centre 540, 960) rendered at 2 map units per
        // pixel and shown at 1 gives a ratio of 2. It is drawn 2160 by 3840 from that corner,
        // while a pan of 100 pixels right with no zoom only shifts it 100 pixels.
        try {

            // Holding the cache's lock keeps its bitmap and transform consistent, so a render in
            // progress cannot swap one without the other.
            synchronized (cacheCanvas.lockObject) {
                cacheTrans = cacheCanvas.getTransform();
                // A null transform means the cache has not been rendered yet, and nothing is drawn
                // for it.
                if (cacheTrans == null) {
                    return;
                }

                // 求出缓存左上角的地图坐标，再转为当前屏幕坐标
                GeoPoint mapXY = cacheTrans.screenPoint2MapPoint(0, 0);
                PointF screenXY = this.drawTransform.mapPoint2ScreenPoint(mapXY);
                // 变换图像大小，根据比例尺
                srcCacheRect.left = 0;
                srcCacheRect.top = 0;
                // Twice the cache's screen centre is its full pixel width and height, so the whole
                // bitmap is the source.
                srcCacheRect.right = (int) (cacheTrans.getScreenCenterX() * 2);
                srcCacheRect.bottom = (int) (cacheTrans.getScreenCenterY() * 2);
                double resolutionRatio = cacheTrans.getResolutionInMapUnit()
                    / this.drawTransform.getResolutionInMapUnit();
                int cw = (int) (cacheTrans.getScreenCenterX() * 2 * resolutionRatio);
                int ch = (int) (cacheTrans.getScreenCenterY() * 2 * resolutionRatio);

                dstCanvasRect.left = (int) screenXY.x;
                dstCanvasRect.top = (int) screenXY.y;
                dstCanvasRect.right = (int) screenXY.x + cw;
                dstCanvasRect.bottom = (int) screenXY.y + ch;
                // 绘制缓存画布
                this.controlCanvas.drawBitmap(cacheCanvas.getBitmap(), srcCacheRect, dstCanvasRect,
                    temppaint);
            }
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // First point at which lockCanvas can succeed, so the first frame is queued here.
        postRefresh();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture, per the TextureView
        // contract.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    @Override
    public boolean longPressHelper(ILatLng latLng) {
        // This and singleTapUpHelper always return false, so neither event is handled here.
        return false;
    }

    @Override
    public boolean singleTapUpHelper(ILatLng latLng) {
        return false;
    }

    public boolean isAnimating() {
        return false;
    }

    @Override
    public void postRefresh() {
        refreshByCache();
    }

    /**
     * Unlike refreshByCache, this asks GeoMap to re-render its layers through addMapRedrawTask. It
     * does nothing while the screen is off or while getPauseRef() is not 0.
     */
    public void refreshAll() {
        PowerManager mPowerManager = (PowerManager) getContext()
            .getSystemService(Context.POWER_SERVICE);
        // 亮屏状态执行刷新，后台挂起状态不执行
        boolean screenOnFlag = mPowerManager.isScreenOn();

        if (screenOnFlag) {
            try {
                if (getGeoMap().getPauseRef() == 0) {
                    geoMap.addMapRedrawTask();
                }
            } catch (Exception ex) {
                MapControl.saveError(ex);
            }
        }

    }

    /**
     * 绘制地图
     */
    public void refreshByCache() {
        // Same guards as refreshAll: screen on and getPauseRef() equal to 0. With no map, the null
        // getGeoMap() result throws and is logged.
        PowerManager mPowerManager = (PowerManager) this.getContext()
            .getSystemService(Context.POWER_SERVICE);
        // 亮屏状态执行刷新，后台挂起状态不执行
        boolean screenOnFlag = mPowerManager.isScreenOn();
        if (screenOnFlag) {
            try {
                if (getGeoMap().getPauseRef() == 0) {
                    // Locking the executor makes concurrent submissions take turns on the one-slot
                    // queue.
                    synchronized (refreshExecutor) {
                        refreshExecutor.execute(mapControlRunnable);
                    }
                }
            } catch (Exception ex) {
                MapControl.saveError(ex);
            }
        }

    }

    /**
     * 关闭机制，主要关闭缓存机制
     */
    public void close() {
        try {
            // Closes the cache opened by MzTileCache.init in the constructor.
            MzTileCache.getInstance().close();
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * 保存错误信息
     * 
     * @param ex
     */
    public final static void saveError(Exception ex) {
        // Prints the stack trace and writes the exception message, which may be null, to the
        // stability log; nothing is thrown again.
        ex.printStackTrace();
        MZLog.MZStabilityLog(ex.getMessage());
    }

    public void setPhotoOverLayerCallBack(PhotoOverLayerCallBack callBack) {
        // Only stored; initGeoMap passes it to each new map, and a callback set after that reaches
        // the map only on the next initGeoMap.
        this.photoOverLayerCallBack = callBack;
    }
}

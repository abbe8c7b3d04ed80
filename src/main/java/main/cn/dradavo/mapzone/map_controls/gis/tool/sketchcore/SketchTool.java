/*
 * Collects the vertices of a map sketch from screen taps, freehand drags, the snapped screen
 * centre, single GPS fixes, a filtered GPS stream and typed XY coordinates, draws them, and passes
 * the finished point list to a pluggable ISketchHandler that does the actual feature work. A start
 * method picks the handler and sets either the sketch geometry type or the measure type, which
 * decides how draw renders the points. Interactive points are added through SketchOperation
 * objects run by the UndoRedoManager, and these work on the shared geoPoints list and the static
 * SketchOperation.frontSketchPoints. Every change of finish, undo/redo or has-point state is
 * reported to the UI as a numbered SkecthEvent on the EventBus. active must run before interactive
 * use because it supplies the map control, registers with the point collector and creates the undo
 * manager that most methods call.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.lorvetec.api.geometry.mzPath;
import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzRing;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.transaction.UndoRedoManager;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeature;
import main.cn.dradavo.mapzone.map_controls.gis.event.SkecthEvent;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.TestBufferAreaLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.IMeasureChangeListener;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.SketchOperation;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SketchSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.tool.MeasureDecoration;
import main.cn.dradavo.mapzone.map_controls.gis.tool.command.ICommand;
import main.cn.dradavo.mapzone.map_controls.gis.tool.command.SubCommand;
import main.cn.dradavo.mapzone.map_controls.gis.tool.command.SubCommandType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.edittools.ISketchHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tool.edittools.SketchBufferAreaFeatureHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tool.edittools.SketchCopyLayerFeatureHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tool.edittools.SketchCreateFeatureHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tool.edittools.SketchMeasureHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tool.edittools.SketchReshapeFeatureHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tool.edittools.SketchSelectSplitFeaureHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tool.edittools.SketchSplitFeaureHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tool.toolbase.ITool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.IMapEventListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure.MeasureType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.SnapHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 草图工具，负责地图和图形的交互和显示。
 */
public class SketchTool extends ITool implements ICommand, IPointCollectorListener, IMapEventListener {

    /**
     * Handler chosen by the latest start method; finish, cancel and the sketch geometry type all
     * come from it, and it stays null until a start method has run.
     */
    private ISketchHandler sketchHandler;

    /**
     * Shape used by draw; when it is non-null it takes precedence over measureType, which is why
     * the measure start methods set it to null.
     */
    private SketchGeometryType sketchGeometryType;
    /**
     * Layer geometry type recorded by startCreateFeatureSketch; addSnapPoint reads it so that a
     * point layer receives only the first snapped point.
     */
    private GeometryType editGeometryType;

    /**
     * Values for createBuffer, where -1 means no buffer mode. BUFFER_ALL and BUFFER_POINT are both
     * 0, so a test against either matches the same state, and BUFFER_LINE shares the value 1 with
     * BUFFER_RIGHT.
     */
    public static final int BUFFER_ALL = 0;
    public static final int BUFFER_LINE = 1;
    public static final int BUFFER_POINT = 0;
    public static final int BUFFER_RIGHT = 1;
    public static final int BUFFER_LEFT = 2;

    /**
     * Sub-command names; they are the keys of mapCommands and the cases that doSubCommand maps to
     * numbers.
     */
    public static final String CommandSketchRollback = "CommandSketchRollback"; // 回退
    public static final String CommandReverseSketch = "CommandReverseSketch"; // 反向
    public static final String CommandClearPoints = "CommandClearPoints"; // 清除点
    public static final String CommandSketchCancel = "CommandSketchCancel"; // 取消
    public static final String CommandSketchFinish = "CommandSketchFinish"; // 完成
    public static final String CommandSketchUndo = "CommandSketchUndo"; // 撤销
    public static final String CommandSketchRedo = "CommandSketchRedo"; // 重做
    public static final String CommandTouchPoint = "CommandTouchPoint"; // 触摸点
    public static final String CommandXYPoint = "CommandXYPoint"; // 键盘输入点
    public static final String CommandGPSPoint = "CommandGPSPoint"; // GPS下一点
    public static final String CommandFreehandPoint = "CommandFreehandPoint"; // 徒手画点
    public static final String CommandGPSStreamPoint = "CommandGPSStreamPoint"; // 实时走点
    public static final String CommandScreenCenterPoint = "CommandScreenCenterPoint"; // 屏幕中心
    /**
     * Values of collectPointMode. onScreenTouchPointInput accepts points only in SketchTouchPoint
     * and onScreenFreeHandDeltaInput only in SketchFreehandPoint; the field is null after
     * suspendTouchScrollOrScale(false), and then both reject input.
     */
    public enum SketchPointMode {
        SketchTouchPoint, // 触笔模式（使用中心画线）
        SketchGPSStreamPoint, // 实时走点模式
        SketchFreehandPoint, // 徒手画模式（离开屏幕画线）
    }

    /**
     * Created fresh in active. Point adds, rollback and reverse all go through doOperation so they
     * can be undone, and the history is cleared on cancel, on a successful finish and in
     * clearGeoPoints.
     */
    private UndoRedoManager undoRedoManager;

    private double distan; // 手指从按下到离开的移动距离

    private long sTime;

    private IPointCollector pointCollector; // 点采集器
    private MapControl mapControl; // 地图控件

    /**
     * Map centre captured by onDown at the start of each press while the sketch is ready.
     */
    private GeoPoint mapStartCenterPoint; // 地图的中心点
    private SketchPointMode collectPointMode; // 点采集模式

    /**
     * Press states held in eventCode. onDown sets NONE_POINT when there is no vertex yet, and
     * UNPRESSBEYOND or PRESSBEYOND depending on how far the press is from the last vertex;
     * onScreenTouchPointInput sets PRESS_SINGLE and onMoveEnd adds a point only for LANGPRESS.
     */
    private final int NONE_POINT = 1;
    private final int HAS_POINT = 2;
    private final int LANGPRESS = 3;// 长按
    private int eventCode;  //唯一标示
    private final int UNPRESSBEYOND = 5;
    private final int PRESSBEYOND = 6;
    private final int PRESSBEYOND_NOLANGPRESS = 8;
    private final int PRESS_SINGLE = 9;
    private MeasureType measureType;
    /**
     * Set to true by every start method; most entry points return early while it is false.
     */
    private boolean isStartSketchProgressing; // 是否开始进行绘图操作

    private final int LANGPRESS_CHECKTIME = 200;
    private final int LANGPRESS_CHECKDISTANCE = 30;

    /**
     * Set to true when XY input is requested through CommandXYPoint; isInputingXY reports it.
     */
    boolean isInputing = false;
    float dx = 0, dy = 0;

    /**
     * Filled once in the constructor. getSubCommand returns these shared instances, so a name must
     * be one of the registered commands.
     */
    private Map<String, SubCommand> mapCommands = new HashMap<>(); // 工具名称对应子命令的集合
    /**
     * Vertices of the current sketch in input order. The same list object is handed to
     * MeasureDecoration, to TestBufferAreaLayer overlays and to SketchOperation, and is returned
     * by getPoints, so it is always cleared in place and never replaced; replacing it would leave
     * those holders drawing stale points.
     */
    private List<GeoPoint> geoPoints = new ArrayList<>(); // 已经被收集的点

    private double freeHandDeltaDistSum = 0;

    /**
     * Gates taps and the press and move handlers. Set by CommandFreehandPoint or setSkecthReady,
     * and reset by sketchCancel and clear.
     */
    private boolean isSkecthReady = false;

    /**
     * Last can-finish state reported to the UI; checkAndPostCanFinishEvent posts only when this
     * flips, so callers can call it repeatedly without duplicate events.
     */
    private boolean isCanFinish = false;

    /**
     * Direction flag toggled by reverse each time it runs on a non-empty sketch.
     */
    private boolean isFront = true; // 是否是正向，对应反向功能。

    /**
     * Buffer mode, -1 when off. Any other value changes the drawn shape, the point count needed to
     * finish and where sketchFinish takes its points from.
     */
    private int createBuffer = -1; // 新建缓冲区的标识
    // 草图对地图的显示符号化
    private SketchSymbol sketchSymbol = SymbolUtils.createSketchSymbol();
    /**
     * Five millimetres converted to pixels. A press within this screen distance of the last vertex
     * starts a freehand drag instead of panning the map.
     */
    private double MAX_BEYONG_DISTANCE = SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 5.0F);
    /**
     * Last vertex added, or null when the sketch has no point yet. The switch from null to
     * non-null triggers the first-point event, and onDown measures presses against it.
     */
    private GeoPoint touchDownPoint = null;
    /**
     * Minimum on-screen spacing of freehand vertices, 2.3 mm converted to pixels.
     */
    private double MIN_VERTEX_DISTANCE_INPIXEL = SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 2.3F);
    /**
     * GPS stream thresholds: the time is in seconds and the distance is compared with
     * GeometryUtils.distanceTo between the points converted to geographic coordinates.
     */
    private float minTimeGpsChange; // GPS时间间隔
    private float minDistanceGpsChange; // GPS移动距离
    /**
     * Reference fix for the stream filter. Only accepted points replace it, so rejected points
     * never move the baseline.
     */
    private long lastTimeValidGpsPoint;
    private GeoPoint lastValidGpsPoint;

    /**
     * Optional callback, invoked only for single-point sketches whose handler is not
     * SketchCreateFeatureHandler. Its boolean result does not affect whether the point is kept.
     */
    public CreatePoint createPoint;


    /**
     * Hook called with a point just after it has replaced the one-point sketch and before the map
     * is refreshed.
     */
    public interface CreatePoint {
        /**
         * 新增点之前的回调
         *
         * @param geoPoint
         * @return
         */
        boolean createPointBefore(GeoPoint geoPoint);
    }

    /**
     * Reads the GPS thresholds from configuration, defaulting to 3.0 for distance and 0.1 seconds
     * for time, then registers the 13 sub-commands, all disabled and unchecked.
     */
    public SketchTool(String name, String caption) {
        // GPS采点的距离、时间间隔取自配置
        setMinDistanceGpsChange(MapzoneConfig.getInstance().getFloatValue("distancespace", 3.0F));
        setMinTimeGpsChange(MapzoneConfig.getInstance().getFloatValue("timespace", 0.1F));
        // 子命令：采点方式可勾选，其余为普通按钮
        for (String command : new String[]{CommandSketchRollback, CommandReverseSketch, CommandClearPoints, CommandSketchCancel,
                CommandSketchFinish, CommandSketchUndo, CommandSketchRedo, CommandXYPoint, CommandGPSPoint, CommandScreenCenterPoint}) {
            mapCommands.put(command, new SubCommand(command, SubCommandType.Button, false, false));
        }
        // The three input-mode commands are check buttons because only one collection mode is
        // active at a time.
        for (String command : new String[]{CommandTouchPoint, CommandFreehandPoint, CommandGPSStreamPoint}) {
            mapCommands.put(command, new SubCommand(command, SubCommandType.CheckButton, false, false));
        }
    }

    /**
     * Builds one ring from the points and measures its area with getAreaEx(ZoneType3). It returns
     * 0 for two or fewer points, or when the converted geometry is not a GeoPolygon. The list must
     * not be null, because size is read before any check.
     */
    public static double mesaureArea(List<GeoPoint> geoPoints) {
        mzRing ring = new mzRing();
        mzPolygon mzPolygon = new mzPolygon();
        if (geoPoints.size() <= 2) {
            return 0.0;
        }
        // The first point's coordinate system is the common frame, so a mix of touch and GPS
        // points still forms one consistent ring.
        CoordinateSystem coordinateSystem = geoPoints.get(0).getCoordinateSystem();
        double[] temp = transformPoints(coordinateSystem, geoPoints);
        // temp holds x,y pairs; for example 4 points give 8 doubles and n = 4, with point i stored
        // at indexes 2i and 2i+1.
        int n = temp.length / 2;
        for (int i = 0; i < n; i++) {
            ring.AddPoint(temp[2 * i], temp[2 * i + 1]);
        }
        ring.setSrid(coordinateSystem.getSrid());

        mzPolygon.setSrid(coordinateSystem.getSrid());
        mzPolygon.AddRing(ring);

        IGeometry geometry = GeometryUtils.mzGeometry2IGeometry(mzPolygon);
        if (geometry instanceof GeoPolygon) {
            GeoPolygon geoPolygon = (GeoPolygon) geometry;
            return geoPolygon.getAreaEx(ZoneType.ZoneType3); // 必须转换到统一的坐标系里量算
        }

        return 0.0;
    }

    /**
     * Returns 0 for a null list or fewer than two points. Otherwise the length is measured in
     * ZoneType3 after converting every point to the first point's system.
     */
    public static double mesaureLength(List<GeoPoint> geoPoints, boolean isClosed) {

        if (geoPoints == null || geoPoints.size() < 2) {
            return 0.0;
        }

        mzPath mzPath = new mzPath();

        CoordinateSystem coordinateSystem = geoPoints.get(0).getCoordinateSystem();
        double[] temp = transformPoints(coordinateSystem, geoPoints);
        int n = temp.length / 2;
        for (int i = 0; i < n; i++) {
            mzPath.AddPoint(temp[2 * i], temp[2 * i + 1]);
        }
        // Closing repeats the first vertex, so for A, B, C the measured path is A-B-C-A and
        // includes the C-to-A segment.
        if (isClosed) {
            mzPath.AddPoint(temp[0], temp[1]);
        }
        mzPath.setSrid(coordinateSystem.getSrid());
        return mzPath.getLengthEx(ZoneType.ZoneType3.getValue());
    }

    /**
     * Produces a flat [x0, y0, x1, y1, ...] array in the target system. Each point's coordinates
     * are copied into a new two-element array before any transform, so the source GeoPoints keep
     * their values.
     */
    private static double[] transformPoints(CoordinateSystem targetCoordinateSystem, List<GeoPoint> tempGeoPoints) {
        int gpCount = tempGeoPoints.size();
        double[] result = new double[gpCount * 2];
        for (int i = 0; i < gpCount; i++) {
            GeoPoint tempPoint = tempGeoPoints.get(i);
            CoordinateSystem tempCoordinateSystem = tempPoint.getCoordinateSystem();

            double[] tempResult = {tempPoint.getX(), tempPoint.getY()};
            // Systems are compared only by SRID; points whose SRID already matches are copied
            // without transformation.
            if (tempCoordinateSystem.getSrid() != targetCoordinateSystem.getSrid()) {
                CoordinateSystem.getTransformer(tempCoordinateSystem, targetCoordinateSystem).transform(tempResult);
            }

            result[2 * i] = tempResult[0];
            result[2 * i + 1] = tempResult[1];
        }

        return result;
    }

    /**
     * Both points are converted to a geographic coordinate system before GeometryUtils.distanceTo,
     * so GPS and map points are measured in the same frame.
     */
    private static double distance(GeoPoint locationPoint, GeoPoint interval) {
        return GeometryUtils.distanceTo(GeometryUtils.getPointWithGeographicCoordinateSystem(locationPoint), GeometryUtils.getPointWithGeographicCoordinateSystem(interval));
    }

    /**
     * 启动草图绘制
     *
     * @param
     * @return 成功启动返回true，失败返回false
     */
    public boolean start(ISketchHandler sketchHandler) {


        // Clears decorations first so that a MeasureDecoration left by an earlier measure sketch
        // is not drawn over this one.
        decorations.clear();


        this.sketchHandler = sketchHandler;

        // Only the geometry type comes from the handler. measureType and isCanFinish are left for
        // the caller to set, as startCreateFeatureSketch does both around this call.
        setSketchGeometryType(this.sketchHandler.getSketchGeometryType());
        isStartSketchProgressing = true;

        return true;
    }

    private void removeAllDecoration() {
        decorations.clear();
    }

    /**
     * 开启测线模式
     */
    public boolean startMeasureLineSketch() {

        // Line measuring: the null sketchGeometryType makes draw fall back to measureType, and the
        // measure handler supplies that type.
        MZLog.MZStabilityLog("正在进行合并线图层操作");
        sketchGeometryType = null;
        sketchHandler = new SketchMeasureHandler(MeasureType.MeasureLength);
        removeAllDecoration();
        // The decoration receives the live geoPoints list, so it sees every vertex as it is added
        // without being told.
        addDecoration(new MeasureDecoration(geoPoints, sketchHandler.getMeasureType()));
        setMeasureType(sketchHandler.getMeasureType());
        isStartSketchProgressing = true;


        // The flag is reset without posting an event; the first check after points arrive reports
        // the new state.
        isCanFinish = false;


        return true;
    }

    /**
     * 开启测面模式
     */
    public boolean startMeasurePolygonSketch() {

        MZLog.MZStabilityLog("正在进行合并面操作");
        sketchGeometryType = null;
        // MeasureAreaAndLength makes draw use drawMeasurementPolygon.
        sketchHandler = new SketchMeasureHandler(MeasureType.MeasureAreaAndLength);

        removeAllDecoration();
        addDecoration(new MeasureDecoration(geoPoints, sketchHandler.getMeasureType()));
        setMeasureType(sketchHandler.getMeasureType());
        isStartSketchProgressing = true;


        isCanFinish = false;

        return true;
    }

    /**
     * 启动新建图层要素
     *
     * @param featureLayer 目标图层
     * @return
     */
    public boolean startCreateFeatureSketch(FeatureLayer featureLayer) {

        MZLog.MZStabilityLog("正在进行新建图层操作,图层名[" + featureLayer.getName() + "]");

        // Cleared so that only the polyline and polygon cases below give the sketch a measure
        // type.
        measureType = null;

        // Point and multipoint layers get a point sketch, line layers a polyline with length, and
        // polygon layers a polygon with area. Any other type keeps the handler set earlier, and
        // start reuses it.
        switch (featureLayer.getGeometryType()) {
            case GeometryTypePoint:
            case GeometryTypeMultiPoint:
                // 新建图层要素，并管理编辑过程
                sketchHandler = new SketchCreateFeatureHandler(mapControl, SketchGeometryType.SketchSimplePoint, featureLayer);
                break;
            case GeometryTypePolyline:
            case GeometryTypeMultiPolyline:
                sketchHandler = new SketchCreateFeatureHandler(mapControl, SketchGeometryType.SketchSimplePolyline, featureLayer);
                measureType = MeasureType.MeasureLength;
                break;
            case GeometryTypePolygon:
            case GeometryTypeMultiPolygon:
                sketchHandler = new SketchCreateFeatureHandler(mapControl, SketchGeometryType.SketchSimplePolygon, featureLayer);

                measureType = MeasureType.MeasureArea;
                break;
            default:
                break;
        }
        // Read later by addSnapPoint to decide between a single point and a multi-point snap.
        editGeometryType = featureLayer.getGeometryType();// 关于编辑的图层类型
        start(sketchHandler);
        isCanFinish = false;

        return true;
    }

    /**
     * 开始分割要素
     *
     * @param dataRow 要素对应的DataRow，注意必须包含处理对象的几何图形
     * @return
     */
    public boolean startSplitFeatureSketch(DataRow dataRow) {

        // A null row changes nothing and reports failure.
        if (dataRow == null) {
            return false;
        }

        MZLog.MZStabilityLog("正在进行分割操作，表名[" + dataRow.getTableName() + "]，主键值[" + dataRow.getAutoIncrementField() + "=" + dataRow.getId() + "]");
        // Both types are cleared and then the geometry type is taken from the new handler, so no
        // setting from a previous sketch survives.
        measureType = null;
        sketchGeometryType = null;
        sketchHandler = new SketchSplitFeaureHandler(mapControl, dataRow, (IGeometry) dataRow.getGeometry(), SketchGeometryType.SketchSimplePolyline);
        setSketchGeometryType(sketchHandler.getSketchGeometryType());

        isStartSketchProgressing = true;
        isCanFinish = false;

        return true;
    }

    /**
     * 开始选择要素分割
     *
     * @param featureLayer 目标图层
     * @return
     */
    public boolean startSelectSplitFeatureSketch(FeatureLayer featureLayer, MapControl mapControl) {

        // mapControl and its point collector are taken from the argument here, replacing any set
        // by active.
        this.mapControl = mapControl;
        pointCollector = mapControl.getPointCollector();

        // The first selected object of the map supplies the row whose geometry is used; the map
        // must have a selection.
        DataRow tempDataRow = mapControl.getGeoMap().getMapSelectedObjects().get(0).getDataRow();

        measureType = null;
        sketchGeometryType = null;
        MZLog.MZStabilityLog("正在进行选择要素分割操作，表名[" + tempDataRow.getTableName() + "]，主键值[" + tempDataRow.getAutoIncrementField() + "=" + tempDataRow.getId() + "]");

        // 获取与当前面状图相交的其它要素
        List<IFeature> features = SketchPretreatment.getIntersectFeature(featureLayer, (IGeometry) tempDataRow.getGeometry());
        // Parallel lists: index i of the rows always matches index i of the geometries, because
        // both are appended together or not at all.
        List<DataRow> tempSplitDataRows = new ArrayList<>();
        List<IGeometry> tempSplitGeometries = new ArrayList<>();
        // Each intersecting feature is reread from the layer table by pk_uid so that the handler
        // works with full rows; features whose row cannot be found are left out.
        for (IFeature feature : features) {

            Table table = featureLayer.getTable();
            if (table == null) {
                continue;
            }

            // Filter text such as pk_uid=42 for a feature with id 42.
            String strExp = "pk_uid" + "=" + feature.getId();
            RecordSet tempSearchRows = table.Query("*", strExp);
            DataRow row = tempSearchRows.get(0);

            if (row != null) {
                tempSplitDataRows.add(row);
                tempSplitGeometries.add((IGeometry) row.getGeometry());
            }
        }


        // The handler receives the intersecting rows and geometries plus the selected feature's
        // geometry.
        sketchHandler = new SketchSelectSplitFeaureHandler(mapControl, tempSplitDataRows, tempSplitGeometries, SketchGeometryType.SketchSimplePolyline, (IGeometry) tempDataRow.getGeometry());
        setSketchGeometryType(sketchHandler.getSketchGeometryType());

        isStartSketchProgressing = true;
        isCanFinish = false;


        // 在创建草图之前的一些准备事项
        if (sketchHandler.beforeSketchFinish(geoPoints)) {
            // 完成草图的创建
            int ret = sketchHandler.afterSketchFinished(null);
            // 根据草图的结果做一些后续的处理
            SketchResultType resutType = SketchResultType.valueOf(ret);
            // No points are drawn here: the handler is checked with the current geoPoints and
            // finished with null points in the same call. Success posts event 2 with the handler's
            // extra info; any other result posts event 4 with the failure type and returns false.
            // If beforeSketchFinish refuses, the method still returns true without posting an
            // event. Unlike sketchFinish, success does not clear points or undo history.
            switch (resutType) {
                case SketchSuccessfull:
                    SkecthEvent var = new SkecthEvent(2);
                    var.setSketchResultExtraInfo((SkecthEvent.SketchResultExtraInfo) sketchHandler.getSketchResultExtraInfo());
                    // 调用注册的函数
                    EventBus.getDefault().post(var);
                    break;
                default:
                    // 其它的问题，则发出失败事件，让用户去处理
                    EventBus.getDefault().post(new SkecthEvent(4).setSketchFailType(resutType));
                    return false;
            }
        }

        return true;
    }

    /**
     * 执行缓冲区操作
     *
     * @param context
     * @param featureLayer 目标图层
     * @param obj
     * @param bufferRange  缓冲区范围距离
     * @return
     */
    public boolean startBufferAreaSketch(Context context, FeatureLayer featureLayer, MapControl obj, double bufferRange, int bufferType) {

        // Same flow as the select-split start: the collector comes from the argument and the row
        // from the first map selection.
        this.mapControl = obj;
        pointCollector = mapControl.getPointCollector();

        DataRow tempDataRow = mapControl.getGeoMap().getMapSelectedObjects().get(0).getDataRow();

        measureType = null;
        sketchGeometryType = null;
        MZLog.MZStabilityLog("执行缓冲区操作，表名[" + tempDataRow.getTableName() + "]，主键值[" + tempDataRow.getAutoIncrementField() + "=" + tempDataRow.getId() + "]");
        // Range and type go straight to the handler; createBuffer is not changed by this method.
        sketchHandler = new SketchBufferAreaFeatureHandler(mapControl, tempDataRow, featureLayer, bufferRange, bufferType);
        setSketchGeometryType(sketchHandler.getSketchGeometryType());
        isStartSketchProgressing = true;
        isCanFinish = false;

        // 在创建草图之前的一些准备事项
        if (sketchHandler.beforeSketchFinish(geoPoints)) {
            // 完成草图的创建
            int ret = sketchHandler.afterSketchFinished(null);
            // 根据草图的结果做一些后续的处理
            SketchResultType resutType = SketchResultType.valueOf(ret);
            // Finishes immediately and reports the result as the select-split start does; false
            // only when the handler returns a result other than success.
            switch (resutType) {
                case SketchSuccessfull:
                    SkecthEvent var = new SkecthEvent(2);
                    var.setSketchResultExtraInfo((SkecthEvent.SketchResultExtraInfo) sketchHandler.getSketchResultExtraInfo());
                    // 调用注册的函数
                    EventBus.getDefault().post(var);
                    break;
                default:
                    // 其它的问题，则发出失败事件，让用户去处理
                    EventBus.getDefault().post(new SkecthEvent(4).setSketchFailType(resutType));
                    return false;
            }
        }

        return true;
    }

    /**
     * 执行复制到要素图层
     *
     * @param featureLayer 目标图层
     * @param mapControl
     * @return
     */
    public boolean startCopyLayerFeatureSketch(FeatureLayer featureLayer, MapControl mapControl) {

        // Copies the first selected feature to the target layer and finishes at once, with no
        // drawing step.
        this.mapControl = mapControl;
        pointCollector = mapControl.getPointCollector();

        DataRow tempDataRow = mapControl.getGeoMap().getMapSelectedObjects().get(0).getDataRow();

        measureType = null;
        sketchGeometryType = null;
        MZLog.MZStabilityLog("正在进行复制到操作，表名[" + tempDataRow.getTableName() + "]，主键值[" + tempDataRow.getAutoIncrementField() + "=" + tempDataRow.getId() + "]");
        sketchHandler = new SketchCopyLayerFeatureHandler(mapControl, tempDataRow, featureLayer);
        setSketchGeometryType(sketchHandler.getSketchGeometryType());
        isStartSketchProgressing = true;
        isCanFinish = false;

        // 在创建草图之前的一些准备事项
        if (sketchHandler.beforeSketchFinish(geoPoints)) {
            // 完成草图的创建
            int ret = sketchHandler.afterSketchFinished(null);
            // 根据草图的结果做一些后续的处理
            SketchResultType resutType = SketchResultType.valueOf(ret);
            // Same result handling as the other immediate operations; a refused beforeSketchFinish
            // still returns true.
            switch (resutType) {
                case SketchSuccessfull:
                    SkecthEvent var = new SkecthEvent(2);
                    var.setSketchResultExtraInfo((SkecthEvent.SketchResultExtraInfo) sketchHandler.getSketchResultExtraInfo());
                    // 调用注册的函数
                    EventBus.getDefault().post(var);
                    break;
                default:
                    // 其它的问题，则发出失败事件，让用户去处理
                    EventBus.getDefault().post(new SkecthEvent(4).setSketchFailType(resutType));
                    return false;
            }
        }


        return true;
    }

    /**
     * 执行复制到要素图层
     *
     * @param featureLayer 目标图层
     * @param mapControl
     * @return
     */
    public boolean startCopyLayerFeatureSketch(FeatureLayer featureLayer, MapControl mapControl, DataRow dataRow) {

        // Overload that copies an explicitly given row instead of reading the map selection, so no
        // selection is needed.
        this.mapControl = mapControl;
        pointCollector = mapControl.getPointCollector();

        measureType = null;
        sketchGeometryType = null;
        MZLog.MZStabilityLog("正在进行复制到操作，表名[" + dataRow.getTableName() + "]，主键值[" + dataRow.getAutoIncrementField() + "=" + dataRow.getId() + "]");
        sketchHandler = new SketchCopyLayerFeatureHandler(mapControl, dataRow, featureLayer);
        setSketchGeometryType(sketchHandler.getSketchGeometryType());
        isStartSketchProgressing = true;
        isCanFinish = false;

        // 在创建草图之前的一些准备事项
        if (sketchHandler.beforeSketchFinish(geoPoints)) {
            // 完成草图的创建
            int ret = sketchHandler.afterSketchFinished(null);
            // 根据草图的结果做一些后续的处理
            SketchResultType resutType = SketchResultType.valueOf(ret);
            // Result handling matches the selection-based overload.
            switch (resutType) {
                case SketchSuccessfull:
                    SkecthEvent var = new SkecthEvent(2);
                    var.setSketchResultExtraInfo((SkecthEvent.SketchResultExtraInfo) sketchHandler.getSketchResultExtraInfo());
                    // 调用注册的函数
                    EventBus.getDefault().post(var);
                    break;
                default:
                    // 其它的问题，则发出失败事件，让用户去处理
                    EventBus.getDefault().post(new SkecthEvent(4).setSketchFailType(resutType));
                    return false;
            }
        }


        return true;
    }

    /**
     * 启动修边要素
     *
     * @param mapSelectedObject 修边要素对应的MapSelectedObject，注意必须包含处理对象的几何图形
     * @return
     */
    public boolean startReshapeFeatureSketch(MapSelectedObject mapSelectedObject) {

        // The selected object's container and row go to the reshape handler, which uses the
        // mapControl field set by active.
        DataRow dataRow = mapSelectedObject.getDataRow();

        MZLog.MZStabilityLog("正在进行修边操作，表名[" + dataRow.getTableName() + "]，主键值[" + dataRow.getAutoIncrementField() + "=" + dataRow.getId() + "]");

        sketchGeometryType = null;
        measureType = null;

        sketchHandler = new SketchReshapeFeatureHandler(mapControl, mapSelectedObject.getContainer(), dataRow, (IGeometry) dataRow.getGeometry(), SketchGeometryType.SketchSimplePolyline);

        setSketchGeometryType(sketchHandler.getSketchGeometryType());
        isStartSketchProgressing = true;
        isCanFinish = false;

        return true;
    }

    /**
     * 停止草图绘制
     *
     * @return 停止草图绘制返回true，否则返回false
     */
    public boolean stop() {
        // Delegates to sketchCancel and always reports true, even when no sketch was running.
        sketchCancel();

        return true;
    }

    private void setSketchGeometryType(SketchGeometryType value) {
        sketchGeometryType = value;
    }

    private void setMeasureType(MeasureType value) {
        this.measureType = value;
    }

    /**
     * Maps the command name to a number and then acts on the number. It returns false only when no
     * sketch has been started; unknown names map to -1, do nothing and still return true.
     */
    @Override
    public boolean doSubCommand(String subCommandName) {
        int commandNo = 0;
        if (!isStartSketchProgressing) {
            return false;
        }
        // Every command first resumes map pan and zoom and sets collectPointMode to null. Only the
        // touch, freehand and GPS stream cases set a mode again, so after, for example,
        // CommandSketchUndo, screen taps are ignored until a mode command runs.
        suspendTouchScrollOrScale(false);
        switch (subCommandName) {
            case CommandSketchFinish:
                commandNo = 10;
                break;
            case CommandSketchCancel:
                commandNo = 11;
                break;
            case CommandSketchRollback:
                commandNo = 9;
                break;
            case CommandSketchUndo:
                commandNo = 7;
                break;
            case CommandSketchRedo:
                commandNo = 8;
                break;
            case CommandFreehandPoint:
                commandNo = 1;
                break;
            case CommandGPSStreamPoint:
                commandNo = 2;
                break;
            case CommandTouchPoint:
                commandNo = 0;
                break;
            case CommandScreenCenterPoint:
                commandNo = 3;
                break;
            case CommandGPSPoint:
                commandNo = 4;
                break;
            case CommandReverseSketch:
                commandNo = 6;
                break;
            case CommandXYPoint:
                commandNo = 5;
                break;
            case CommandClearPoints:
                commandNo = 12;
                break;
            default:
                commandNo = -1;
                break;
        }
        switch (commandNo) {
            // Touch mode also closes the GPS stream, but it does not change isSkecthReady.
            case 0:
                collectPointMode = SketchPointMode.SketchTouchPoint;
                pointCollector.closeGPSStreanPoint(this);
                break;
            // Sets touch mode, marks the sketch ready and registers for map events, so onDown can
            // later switch to freehand when a press lands near the last vertex.
            case 1:
                collectPointMode = SketchPointMode.SketchTouchPoint;
                isSkecthReady = true;
                mapControl.addMapEventListener(this);
                pointCollector.closeGPSStreanPoint(this);
                break;
            // Removing the map listener stops onDown and onMoveEnd; points then come only through
            // onGPSStreamPointInput and its filter.
            case 2:
                mapControl.removeMapEventListener(this);
                collectPointMode = SketchPointMode.SketchGPSStreamPoint;
                pointCollector.openGPSStreamPoint(this);
                break;
            case 3:
                addScreenCenterPoint();
                break;
            // Asynchronous: the fix arrives later in onGPSPointInput.
            case 4:
                pointCollector.requestGPSPoint(this);
                break;
            // Typed coordinates arrive later in onXYPointInput.
            case 5:
                pointCollector.requestXYInputPoint(this);// 开始收集键盘点

                setIsInputingXY(true);

                break;
            case 6:
                reverse();
                break;
            case 7:
                sketchUndo();
                break;
            case 8:
                sketchRedo();
                break;
            // Rollback is gated on canUndo, which counts points, so it runs only when the sketch
            // has at least one vertex.
            case 9:
                if (canUndo()) {
                    sketchRollback();
                }
                break;
            case 10:
                sketchFinish();
                break;
            case 11:
                sketchCancel();
                break;
            case 12:
                clearGeoPoints();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 回退(一个Chunk)
     */
    private void sketchRollback() {
        // Runs the rollback through the undo manager so that it can itself be undone, then reports
        // undo availability and the has-point state.
        if (!isStartSketchProgressing) {
            return;
        }

        if (geoPoints.size() <= 0) {
            return;
        }

        undoRedoManager.doOperation(SketchOperation.createRollbackSubOp(geoPoints, mapControl).setMeasureType(measureType));
        postCanUndoRedoEvent(6, true);
        postHasNonePointEvent();
        // Removing points can only lower the count, so the finish state needs rechecking only when
        // it is currently true.
        if (isCanFinish) {
            checkAndPostCanFinishEvent();
        }

        mapControl.refreshByCache();
    }

    /**
     * 取消草图绘制
     */
    private void sketchCancel() {
        if (!isStartSketchProgressing) {
            return;
        }

        // The handler's afterSketchCanceled runs only when beforeSketchCancel agrees; the tool
        // state below is reset either way.
        if (sketchHandler.beforeSketchCancel(geoPoints)) {
            sketchHandler.afterSketchCanceled(geoPoints);
        }


        // The map event listener is always removed, since GPS point input may also have added it.
        if (isSkecthReady) {
            // Not ready after a cancel, so taps and presses are ignored until a freehand command
            // or setSkecthReady enables them again.
            isSkecthReady = false;
        }
        mapControl.removeMapEventListener(this);
        touchDownPoint = null;
        geoPoints.clear();
        // The static front-point list is cleared together with geoPoints so that the next sketch
        // starts with both empty.
        SketchOperation.frontSketchPoints.clear();
        // Clearing history means undo cannot bring back points from the cancelled sketch.
        undoRedoManager.clear();

        // This also removes the collector listener added in active, so point callbacks stop
        // arriving until active runs again.
        pointCollector.closeGPSStreanPoint(this);
        pointCollector.removeListener(this);
        suspendTouchScrollOrScale(false);
    }

    /**
     * 结束草图绘制
     */
    private void sketchFinish() {
        if (!isStartSketchProgressing) {
            return;
        }

        // 这里需要坐标系转换一下，因为收集图形点的时候，
        // 可能来自屏幕触摸的点与GPS的点的坐标系是不同的，从而导到这两种点在一起形成图形点，这时图形对象的坐标系是不同的，

        List<GeoPoint> tmpGeoPoints = new ArrayList<>();

        // In buffer mode the points come from a TestBufferAreaLayer overlay, and the last such
        // layer in the list wins. If there is none, the list stays empty and the method returns
        // below.
        if (createBuffer != -1) {
            List<ILayer> maskLayers = mapControl.getGeoMap().getOverlayLayers();
            for (ILayer mLayer : maskLayers) {
                if (mLayer instanceof TestBufferAreaLayer) {
                    tmpGeoPoints = ((TestBufferAreaLayer) mLayer).getCreateGeoPoint();
                }
            }
        } else {
            // This is the live list, not a copy, so the conversion below rewrites the sketch's own
            // vertices.
            tmpGeoPoints = geoPoints;
        }

        CoordinateSystem tarCoordinateSystem = mapControl.getGeoMap().getCoordinateSystem();
        int gpCount = tmpGeoPoints.size();
        // No points means no handler call and no event; the sketch stays as it is.
        if (gpCount == 0) {
            return;
        }

        // Each point whose SRID differs from the map's is transformed and rewritten in place with
        // the map coordinate system; points already in the map SRID are left untouched, so the
        // handler always receives one coordinate system.
        double[] tmpPoint = new double[2];
        for (int i = 0; i < gpCount; i++) {
            GeoPoint tmpGP = tmpGeoPoints.get(i);
            tmpPoint[0] = tmpGP.getX();
            tmpPoint[1] = tmpGP.getY();
            CoordinateSystem tmpCoordinateSystem = tmpGP.getCoordinateSystem();
            if (tmpCoordinateSystem.getSrid() != tarCoordinateSystem.getSrid()) {
                CoordinateSystem.getTransformer(tmpCoordinateSystem, tarCoordinateSystem).transform(tmpPoint);

                tmpGP.setX(tmpPoint[0]);
                tmpGP.setY(tmpPoint[1]);
                tmpGP.setCoordinateSystem(tarCoordinateSystem);
            }
        }

        // If beforeSketchFinish refuses, nothing is reset and the user can keep editing.
        if (sketchHandler.beforeSketchFinish(tmpGeoPoints)) {

            // 完成草图的创建
            int ret = sketchHandler.afterSketchFinished(tmpGeoPoints);

            // 根据草图的结果做一些后续的处理
            SketchResultType resutType = SketchResultType.valueOf(ret);
            // On any failure result, event 4 carries the failure type and the points and history
            // are kept.
            switch (resutType) {
                case SketchSuccessfull:
                    // 草图创建成功，则进行清理草图状态的一系列操作
                    resetAfterSketchSuccessfull(sketchHandler);
                    break;
                default:
                    // 其它的问题，则发出失败事件，让用户去处理
                    EventBus.getDefault().post(new SkecthEvent(4).setSketchFailType(resutType));
                    return;
            }

        }

    }

    /**
     * 重做
     */
    public void sketchRedo() {
        if (!isStartSketchProgressing) {
            return;
        }
        // The old undo state decides the event. With a single undone add, canUndo is false before
        // redo, so event 6 is posted; the event is also posted when nothing remains to redo.
        boolean bOldCanUndoCommand = undoRedoManager.canUndo();
        undoRedoManager.redo();

        postCanUndoRedoEvent(6, bOldCanUndoCommand == false || undoRedoManager.canRedo() == false);
        checkAndPostCanFinishEvent();
        postHasNonePointEvent();
        mapControl.refreshAll();
    }

    /**
     * 撤销
     */
    public void sketchUndo() {
        // Mirror of sketchRedo using event 5: it posts when redo was unavailable before or when
        // nothing remains to undo. Both then recheck the has-point and finish states and redraw.
        if (!isStartSketchProgressing) {
            return;
        }
        boolean bOldCanRedoCommand = undoRedoManager.canRedo();
        undoRedoManager.undo();

        postCanUndoRedoEvent(5, bOldCanRedoCommand == false || undoRedoManager.canUndo() == false);
        postHasNonePointEvent();
        checkAndPostCanFinishEvent();
        mapControl.refreshAll();
    }

    /**
     * Adds all snapped points as one operation, so a single undo removes the whole snap.
     * oldhasPoint is true when the sketch had no vertex, which triggers the first-point event.
     */
    private void addSnapPointOperation(List<GeoPoint> geoPoints) {
        boolean oldhasPoint = touchDownPoint == null;
        touchDownPoint = geoPoints.get(geoPoints.size() - 1);

        // Event 6 is posted only when redo was unavailable before this add.
        boolean oldHasPoint = undoRedoManager.canRedo() == false;
        undoRedoManager.doOperation(SketchOperation.createAddPointsSubOp(geoPoints, this.geoPoints, mapControl).setMeasureType(measureType));
        postCanUndoRedoEvent(6, oldHasPoint);
        if (!isCanFinish) {
            checkAndPostCanFinishEvent();
        }
        if (oldhasPoint) {
            EventBus.getDefault().post(new SkecthEvent(8).setYes(false));
        }
        mapControl.refreshAll();
    }


    /**
     * Public entry for points supplied by other code; they follow the same path as collected
     * points.
     */
    public void addPointOperationByManual(GeoPoint geoPoint) {
        addPointOperation(geoPoint);
    }

    /**
     * Three cases. With a create-feature handler on a point layer, one point finishes the sketch
     * at once. Any other point handler keeps a one-point sketch that is replaced without undo
     * history. Every other handler gets an undoable add.
     */
    private void addPointOperation(GeoPoint geoPoint) {

        // The create-feature handler is tested through its own field before the general
        // getSketchGeometryType check, so a single point creates a feature immediately.
        if (sketchHandler instanceof SketchCreateFeatureHandler && ((SketchCreateFeatureHandler) sketchHandler).sketchGeometryType == SketchGeometryType.SketchSimplePoint) {
            geoPoints.add(geoPoint);
            sketchFinish();
        } else if (sketchHandler.getSketchGeometryType() == SketchGeometryType.SketchSimplePoint) {
            geoPoints.clear();
            geoPoints.add(geoPoint);

            if (createPoint != null) {
                createPoint.createPointBefore(geoPoint);
            }


            mapControl.refreshByCache();
        } else {


            // True when this is the first vertex, in which case event 8 with false is posted after
            // the redraw.
            boolean oldHasPointStatus = touchDownPoint == null;
            touchDownPoint = geoPoint;


            // The point and the shared list go to the operation, and doOperation runs it, so the
            // add can be undone.
            undoRedoManager.doOperation(SketchOperation.createAddPointSubOp(geoPoint, this.geoPoints, mapControl).setMeasureType(measureType));
            postCanUndoRedoEvent(6, true);
            if (!isCanFinish) {
                checkAndPostCanFinishEvent();
            }


            mapControl.refreshByCache();


            if (oldHasPointStatus) {
                EventBus.getDefault().post(new SkecthEvent(8).setYes(false));
            }
        }


        // 如果是缓冲区功能,需要重新赋值!
        if (createBuffer == BUFFER_ALL) {
            // Buffer value 0 keeps only the newest point; for example, after adding A and then B,
            // geoPoints is [B].
            geoPoints.clear();
            geoPoints.add(geoPoint);
        }

        if (createBuffer != -1) {
            // In any buffer mode the overlay receives the live list so that its preview follows
            // the sketch.
            List<ILayer> maskLayers = mapControl.getGeoMap().getOverlayLayers();
            for (ILayer mLayer : maskLayers) {
                if (mLayer instanceof TestBufferAreaLayer) {
                    ((TestBufferAreaLayer) mLayer).setGeoPoints(geoPoints);
                }
            }
        }
    }

    /**
     * Re-adds the given points in order, each as its own undoable operation, so undo removes them
     * one by one. touchDownPoint ends as the last of them.
     */
    public void revertPointOperation(List<GeoPoint> geoPoints){
        boolean oldHasPointStatus = touchDownPoint == null;
        for (int i =0;i<geoPoints.size();i++){
            touchDownPoint = geoPoints.get(i);

            undoRedoManager.doOperation(SketchOperation.createAddPointSubOp(touchDownPoint, this.geoPoints, mapControl).setMeasureType(measureType));

        }
        postCanUndoRedoEvent(6, true);
        if (!isCanFinish) {
            checkAndPostCanFinishEvent();
        }



        if (oldHasPointStatus) {
            EventBus.getDefault().post(new SkecthEvent(8).setYes(false));
        }

        mapControl.refreshByCache();
    }

    /**
     * Event 2 is posted before clearing so that listeners can read the handler's extra info while
     * the sketch state still exists. Afterwards the points, history, buffer mode and finish flag
     * are reset without posting event 0.
     */
    private void resetAfterSketchSuccessfull(ISketchHandler sketchHandler) {
        SkecthEvent var = new SkecthEvent(2);
        var.setSketchResultExtraInfo((SkecthEvent.SketchResultExtraInfo) sketchHandler.getSketchResultExtraInfo());
        // 调用注册的函数
        EventBus.getDefault().post(var);

        touchDownPoint = null;
        geoPoints.clear();
        undoRedoManager.clear();
        // 缓冲区状态还原
        createBuffer = -1;
        // 草图绘制的绘图状态还原
        SketchOperation.frontSketchPoints.clear();

        isCanFinish = false;
    }

    /**
     * [事件处理]GPS点收集完成 {@code 将采集的地理坐标作用草图工具处理}.
     *
     * @param geoPoint GPS采集所得的空间点
     */
    @Override
    public void onGPSPointInput(GeoPoint geoPoint) {
        // Registers for map events on every fix; sketchCancel removes the listener in all cases.
        if (!isStartSketchProgressing) {
            return;
        }
        mapControl.addMapEventListener(this);
        addPointOperation(geoPoint);
        mapControl.ensurePointInMap(geoPoint);
    }

    /**
     * [事件处理]GPS流点(GPS移动时即采集点) {@code 将采集的地理坐标作用草图工具处理}.
     *
     * @param geoPoint GPS采集所得的空间点
     */
    @Override
    public void onGPSStreamPointInput(GeoPoint geoPoint) {

        if (!isStartSketchProgressing) {
            return;
        }
        // Stream points are added only when both the time and distance thresholds pass.
        if (checkGPSChangeValid(geoPoint)) {
            addPointOperation(geoPoint);
            mapControl.ensurePointInMap(geoPoint);
        }
    }

    /**
     * [事件处理]XY点收集完成 {@code 将采集的地理坐标作用草图工具处理}.
     *
     * @param geoPoint XY采集所得的空间点
     */
    @Override
    public void onXYPointInput(GeoPoint geoPoint) {
        if (!isStartSketchProgressing) {
            return;
        }



        // Typed points bypass the collection mode and readiness checks.
        addPointOperation(geoPoint);


    }

    /**
     * [事件处理]屏幕触摸点{@code 将采集的地理坐标作用草图工具处理}.
     *
     * @param geoPoint 触摸采集所得的空间点
     */
    @Override
    public void onScreenTouchPointInput(GeoPoint geoPoint) {
        if (!isStartSketchProgressing) {
            return;
        }
        // Taps are ignored unless the sketch is ready and in touch mode, and also while eventCode
        // is 5 (UNPRESSBEYOND), the state onDown sets when a press starts near the last vertex.
        if (!isSkecthReady || collectPointMode != SketchPointMode.SketchTouchPoint || eventCode == 5) {
            return;
        }

        // Records that this press ended as a single tap.
        eventCode = PRESS_SINGLE;
        addPointOperation(geoPoint);
    }

    /**
     * [事件处理]屏幕手动画线移动增量点{@code 将采集的地理坐标作用草图工具处理}.
     *
     * @param ptDelta 触摸采集所得的空间点
     */
    @Override
    public void onScreenFreeHandDeltaInput(PointF ptDelta) {
        if (!isStartSketchProgressing) {
            return;
        }
        if (collectPointMode != SketchPointMode.SketchFreehandPoint) {
            return;
        }

        // The delta is converted as a screen position into a map point.
        GeoPoint geoPoint = mapControl.ScreenPoint2MapPoint(ptDelta);

        boolean bValidLength = false;
        // The first freehand point is always taken; later ones must lie at least
        // MIN_VERTEX_DISTANCE_INPIXEL from the last vertex on screen. If that threshold is 14 px,
        // a 10 px move is dropped and a 20 px move adds a vertex.
        if (geoPoints.size() == 0) {
            bValidLength = true;
        } else {
            // 与上一个点的屏幕距离过小则不加点
            PointF fromPt = mapControl.mapPoint2ScreenPoint(geoPoints.get(geoPoints.size() - 1));
            PointF toPt = mapControl.mapPoint2ScreenPoint(geoPoint);

            float deltaX = toPt.x - fromPt.x;
            float deltaY = toPt.y - fromPt.y;

            if (Math.sqrt(deltaX * deltaX + deltaY * deltaY) < MIN_VERTEX_DISTANCE_INPIXEL) {

            } else {
                bValidLength = true;
            }
        }

        if (bValidLength) {
            addPointOperation(geoPoint);
        }
    }

    /**
     * The screen-centre command does nothing unless a sketch has started, then snaps the centre.
     */
    private void addScreenCenterPoint() {
        if (!isStartSketchProgressing) {
            return;
        }
        addSnapPoint();
    }

    /**
     * 获取当前命令的子命令
     *
     * @param subCommand 命令名称
     * @return 返回子命令实例
     */
    @Override
    public SubCommand getSubCommand(String subCommand) {
        // Each call resets the shared instance to disabled and unchecked before returning it; an
        // unregistered name yields no entry.
        SubCommand tmpSCommand = mapCommands.get(subCommand);
        tmpSCommand.setEnable(false);
        tmpSCommand.setCheck(false);
        return tmpSCommand;
    }

    /**
     * Works only with at least one point. It flips isFront, runs the reverse through the undo
     * manager, then takes touchDownPoint from whichever vertex is last after the operation. It
     * posts no events and does not redraw.
     */
    public boolean reverse() {
        if (isStartSketchProgressing == false) {
            return false;
        }
        if (geoPoints.size() > 0) {
            isFront = !isFront;
            undoRedoManager.doOperation(SketchOperation.createReverseSubOp(geoPoints, mapControl));

            touchDownPoint = geoPoints.get(geoPoints.size() - 1);

            return true;
        }
        return false;
    }

    /**
     * 判断GPS状态是否有效
     *
     * @param gp
     * @return
     */
    private boolean checkGPSChangeValid(GeoPoint gp) {
        // The first fix is always accepted and becomes the baseline.
        if (lastValidGpsPoint == null) {
            lastValidGpsPoint = gp;
            lastTimeValidGpsPoint = System.currentTimeMillis();
            return true;
        } else {
            long now = System.currentTimeMillis();
            // Both tests must pass: more than minTimeGpsChange seconds (times 1000 for
            // milliseconds) and more than minDistanceGpsChange from the baseline. With a 3.0
            // distance, fixes at 1 and 2 from the baseline are rejected and one at 3.5 is
            // accepted, because rejected fixes do not move the baseline.
            boolean valid = (now - lastTimeValidGpsPoint) > (minTimeGpsChange * 1000) && distance(gp, lastValidGpsPoint) > minDistanceGpsChange;

            if (valid) {
                lastTimeValidGpsPoint = now;
                lastValidGpsPoint = gp;
            }
            return valid;
        }
    }

    /**
     * Seconds; checkGPSChangeValid multiplies the value by 1000.
     */
    public void setMinTimeGpsChange(float minTimeGpsChange) {
        this.minTimeGpsChange = minTimeGpsChange; // second
    }

    public void setMinDistanceGpsChange(float minDistanceGpsChange) {
        this.minDistanceGpsChange = minDistanceGpsChange;
    }

    /**
     * Returns the live list, so changes made by the caller affect the sketch and every holder of
     * the list.
     */
    public List<GeoPoint> getPoints() {
        return geoPoints;
    }

    /**
     * Lighter reset than clearGeoPoints: it keeps undo history, posts no events and also turns
     * readiness off.
     */
    public void clear() {
        if (!isStartSketchProgressing) {
            return;
        }
        isSkecthReady = false;

        touchDownPoint = null;

        geoPoints.clear();
        SketchOperation.frontSketchPoints.clear();
    }

    /**
     * Runs even without a started sketch. History is cleared so the removed points cannot return
     * through undo, and the finish recheck posts event 0 if finishing was allowed before.
     */
    public void clearGeoPoints() {

        touchDownPoint = null;

        geoPoints.clear();

        SketchOperation.frontSketchPoints.clear();

        undoRedoClear();


        checkAndPostCanFinishEvent();

        mapControl.refreshAll();

    }

    /**
     * Passing false also clears collectPointMode; passing true leaves the mode unchanged.
     */
    private void suspendTouchScrollOrScale(boolean value) {
        if (!value) {
            collectPointMode = null;
        }
        mapControl.suspendTouchScrollOrScale(value);
    }

    /**
     * Draws nothing for an empty sketch or when neither type is set. sketchGeometryType wins over
     * measureType, and buffer values 0 and 1 override the shape with points or a polyline. A
     * measure sketch with a buffer value is still drawn as a measurement, because the buffer test
     * sits inside the geometry branch.
     */
    @Override
    public void draw(Canvas canvas, MapViewTransform viewTransform) {

        if (geoPoints.size() == 0) {
            return;
        }
        if (sketchGeometryType == null && measureType == null) {
            return;
        }
        if (sketchGeometryType != null) {
            if (createBuffer == BUFFER_POINT) {

                sketchSymbol.drawPoint(geoPoints, canvas, viewTransform);
            } else if (createBuffer == BUFFER_LINE) {


                sketchSymbol.drawPolyline(geoPoints, canvas, viewTransform, true);
            } else {
                switch (sketchGeometryType) {
                    case SketchSimplePoint:
                        sketchSymbol.drawPoint(geoPoints, canvas, viewTransform);
                        break;
                    case SketchSimplePolyline:
                        sketchSymbol.drawPolyline(geoPoints, canvas, viewTransform, true);
                        break;
                    case SketchSimplePolygon:


                        sketchSymbol.drawPolygon(geoPoints, canvas, viewTransform, true);
                        break;
                    default:
                        break;
                }
            }
        } else if (measureType != null) {
            switch (measureType) {
                case MeasureAreaAndLength:
                case MeasureArea:

                    sketchSymbol.drawMeasurementPolygon(geoPoints, canvas, viewTransform, true);
                    break;
                case MeasureLength:

                    sketchSymbol.drawPolyline(geoPoints, canvas, viewTransform, true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 注销编辑工具
     */
    @Override
    public boolean deActive() {
        // Deactivating cancels any running sketch.
        return stop();
    }

    /**
     * [事件处理]激活编辑工具.
     *
     * @param mapControl
     */
    @Override
    public boolean active(MapControl mapControl) {
        // Order matters: the map and collector fields must be set before registering, and a new
        // undo manager replaces any previous history before the base class activates.
        this.mapControl = mapControl;
        // 初始化点采集器
        pointCollector = mapControl.getPointCollector();
        pointCollector.addListener(this);

        undoRedoManager = new UndoRedoManager();

        super.active(mapControl);
        return true;
    }

    private boolean isInputingXY() {
        return isInputing;
    }

    public void setIsInputingXY(boolean value) {
        this.isInputing = value;
    }

    /**
     * Null-safe because undoRedoManager exists only after active.
     */
    public boolean canRedo() {
        return undoRedoManager != null && undoRedoManager.canRedo();
    }

    /**
     * Counts points instead of asking the undo manager; doSubCommand uses this to gate rollback.
     */
    public boolean canUndo() {
        return geoPoints.size() > 0;
    }

    public void undoRedoClear() {
        if (undoRedoManager != null) {
            undoRedoManager.clear();
        }
    }

    /**
     * Reversing needs at least two points to change the order.
     */
    private boolean canReverse() {
        return geoPoints.size() >= 2;
    }

    public boolean canCollectGPSPoint() {
        return pointCollector.isGPSAvailable();
    }


    public IPointCollector getPointCollector() {
        return pointCollector;
    }

    /**
     * Move begin and move do not consume the gesture and change no tool state.
     */
    @Override
    public boolean onMoveBegin(MoveGestureDetector detector, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMove(MoveGestureDetector detector, MapControl mapControl) {
        if (isSkecthReady) {
            int currentEventCode = eventCode;
        }
        return false;
    }

    @Override
    public boolean onMoveEnd(MoveGestureDetector detector, MapControl mapControl) {
        // When ready, a long press adds a point at the gesture focus. Then touch mode is restored
        // and map gestures resume so that taps add points again after a freehand drag, and event 7
        // is posted.
        if (isSkecthReady) {
            distan = 0;
            if (eventCode == LANGPRESS) {
                // 画开始点
                addPointOperation(mapControl.ScreenPoint2MapPoint(detector.getmCurrFocusInternal().x, detector.getmCurrFocusInternal().y));
            }

            collectPointMode = SketchPointMode.SketchTouchPoint;
            mapControl.getGeoMap().suspendTouchScrollOrScale(false);

            EventBus.getDefault().post(new SkecthEvent(7));
        }

        return false;
    }

    /**
     * Snaps the screen centre against the current vertices. On a hit, a point layer receives only
     * the first snapped point and other layers receive all of them as one undoable add; a hit with
     * no snapped points adds nothing. Without a hit, the collector's map centre point is added.
     */
    private void addSnapPoint() {

        List<GeoPoint> geoPoints1 = new ArrayList<>();

        // Null when the sketch is empty; otherwise the last vertex, passed to the snap as the
        // anchor.
        GeoPoint geoPoint = null;
        if (this.geoPoints.size() > 0) {
            List<GeoPoint> geoPoints = this.geoPoints;
            GeoPoint touchDownPoint = geoPoints.get(geoPoints.size() - 1);

            geoPoint = touchDownPoint;
        }

        SnapHelper snapHelper = this.mapControl.getSnapHelper();
        List<GeoPoint> geoPoints = this.geoPoints;
        GeoPoint centerPoint = this.mapControl.getCenterPoint();
        MapControl mapControl = this.mapControl;
        // The centre is converted to screen pixels because the snap test takes a screen position.
        PointF pointScreen = mapControl.mapPoint2ScreenPoint(centerPoint);
        boolean hitTest = snapHelper.snap(geoPoint, geoPoints, pointScreen, geoPoints1);
        if (hitTest) {
            if (geoPoints1.size() > 0) {

                if (GeometryType.GeometryTypePoint.equals(editGeometryType)) {
                    addPointOperation(geoPoints1.get(0));
                } else {
                    addSnapPointOperation(geoPoints1);
                }
            }
        } else {

            addPointOperation(pointCollector.getMapCenterPoint());//(1.获取地图中心坐标. 2.并将地图中心坐标转换为地理坐标.)
        }
    }

    /**
     * This and the following gesture callbacks return false and change no tool state.
     */
    @Override
    public boolean onShowPress(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, MapControl mapControl) {
        return false;
    }

    @Override
    public void onDown(GeoPoint mapPoint) {
        // Only while ready: records the centre and time, then classifies the press. If the last
        // vertex is at (100, 100) and the press is at (110, 105), the distance is about 11.2 px;
        // if that is below the 5 mm limit, freehand mode starts and map scrolling is suspended so
        // the drag draws instead of panning.
        if (isSkecthReady) {
            mapStartCenterPoint = mapControl.getCenterPoint();

            sTime = System.currentTimeMillis();
            if (touchDownPoint != null) {
                eventCode = HAS_POINT;
                PointF pntOld = mapControl.mapPoint2ScreenPoint(touchDownPoint);
                PointF pnt = mapControl.mapPoint2ScreenPoint(mapPoint);
                double distance2 = Math.sqrt((pnt.x - pntOld.x) * (pnt.x - pntOld.x) + (pnt.y - pntOld.y) * (pnt.y - pntOld.y));

                if (distance2 < MAX_BEYONG_DISTANCE) {

                    collectPointMode = SketchPointMode.SketchFreehandPoint;
                    mapControl.suspendTouchScrollOrScale(true);
                    eventCode = UNPRESSBEYOND;

                } else {

                    // A press far from the last vertex leaves the map free to pan.
                    eventCode = PRESSBEYOND;

                }

            } else {

                eventCode = NONE_POINT;

            }
        }
    }

    /**
     * 自动或反复判断数据判断草图可完成状态.
     */
    public void checkAndPostCanFinishEvent() {
        // Required points are 3 for a polygon, 2 for a polyline and 1 otherwise, with buffer value
        // 0 forcing 1 and value 1 forcing 2. Event 1 is posted when the count reaches the
        // requirement and event 0 when it falls below it, only when the state changes; for a
        // polygon the third point posts event 1 and an undo back to two posts event 0.
        int numberofPoints = geoPoints.size();

        int maxPointSize = 1;
        if (sketchHandler instanceof SketchCreateFeatureHandler) {
            if (((SketchCreateFeatureHandler) sketchHandler).sketchGeometryType == SketchGeometryType.SketchSimplePolygon) {
                maxPointSize = 3;
            } else if (((SketchCreateFeatureHandler) sketchHandler).sketchGeometryType == SketchGeometryType.SketchSimplePolyline) {
                maxPointSize = 2;
            } else {
                maxPointSize = 1;
            }
        }

        if (createBuffer == BUFFER_POINT) {
            maxPointSize = 1;
        } else if (createBuffer == BUFFER_LINE) {
            maxPointSize = 2;
        }

        if (numberofPoints >= maxPointSize && !isCanFinish) {
            isCanFinish = true;
            EventBus.getDefault().post(new SkecthEvent(1));
        } else if ((numberofPoints == 0 || numberofPoints <= (maxPointSize - 1)) && isCanFinish) {
            isCanFinish = false;
            EventBus.getDefault().post(new SkecthEvent(0));
        }
    }

    /**
     * 判断是否有点，并对界面UI状态进行控制.
     */
    private void postHasNonePointEvent() {
        // An empty sketch clears touchDownPoint and posts event 8 with true. Otherwise event 8
        // with false is posted only on the change from no point, and touchDownPoint follows the
        // last vertex.
        if (geoPoints.size() == 0) {
            touchDownPoint = null;
            EventBus.getDefault().post(new SkecthEvent(8).setYes(true));
        } else {
            if (touchDownPoint == null) {
                EventBus.getDefault().post(new SkecthEvent(8).setYes(false));
            }
            touchDownPoint = geoPoints.get(geoPoints.size() - 1);
        }
    }

    /**
     * 是否能够回退-界面UI更新对应事件.
     *
     * @param eventCode      事件代码
     * @param canBeUndoRedo  true or false
     */
    private void postCanUndoRedoEvent(int eventCode, boolean canBeUndoRedo) {
        // Only codes 5 and 6 are forwarded, and only when the flag is true; any other code is
        // ignored.
        if (eventCode == 5 || eventCode == 6) {

            if (canBeUndoRedo) {
                EventBus.getDefault().post(new SkecthEvent(eventCode));
            }
        }
    }

    /**
     * 点击命中判断.
     * <p>
     * 再业务上不完善.
     *
     * @param testGeometry 当前点(鼠标按下时的空间点).
     * @return 返回真假
     */
    private boolean HitTest(GeoPoint testGeometry) {
        IGeometry hitGeometry = getHitTargetGeometry(testGeometry, geoPoints);
        SpatialAnylize.HitTest(hitGeometry, testGeometry, 1.0, 1);
        return true;
    }

    /**
     * 获取几何图形空间点.
     * <p>
     * 根据点的集合构建几何对象空间点.
     *
     * @param centerGeometry 等等一个空间点(点的形式).
     * @param testGeometries 一个空间点的集合
     * @return 返回组装好的对象
     */
    private IGeometry getHitTargetGeometry(IGeometry centerGeometry, List testGeometries) {
        // 参数为null，则直接返回null
        if (testGeometries == null) {
            return null;
        }

        // 计算一些必要的数据
        double maxDistance = 0;
        int GeometryCount = testGeometries.size();

        IGeometry hitTestGeometry = null;
        for (int i = 0; i < GeometryCount; i++) {
            IGeometry tmpGeometry = (IGeometry) testGeometries.get(i);
            double tmpDistance = SpatialAnylize.Distance(centerGeometry, tmpGeometry, 1);

            if (maxDistance > tmpDistance) {
                hitTestGeometry = tmpGeometry;
            }
        }

        return hitTestGeometry;
    }

    /**
     * @return the createBuffer
     */
    public int getCreateBuffer() {
        return createBuffer;
    }

    /**
     * @param type the createBuffer to set
     */
    public void setCreateBuffer(int type) {
        // Setting value 0 trims the sketch to its last point, so [A, B, C] becomes [C]; this
        // change does not go through the undo manager.
        this.createBuffer = type;

        if (createBuffer == BUFFER_POINT) {
            if (geoPoints.size() > 0) {
                GeoPoint tmp = geoPoints.get(geoPoints.size() - 1);

                geoPoints.clear();
                geoPoints.add(tmp);

            }
        }
    }

    public int getPointSize() {
        return geoPoints.size();
    }

    /**
     * @param isSkecthReady the isSkecthReady to set
     */
    public void setSkecthReady(boolean isSkecthReady) {
        // Readiness gates taps and the press and move handlers; doSubCommand sets it only for the
        // freehand command.
        this.isSkecthReady = isSkecthReady;
    }

    @Deprecated
    public void setMeasureChangeListener(IMeasureChangeListener listener) {

    }

    /**
     * 设置新增点的监听
     * @param createPoint
     */
    public void setCreatePoint(CreatePoint createPoint) {
        // The callback is used only by point sketches whose handler is not
        // SketchCreateFeatureHandler.
        this.createPoint = createPoint;
    }
}

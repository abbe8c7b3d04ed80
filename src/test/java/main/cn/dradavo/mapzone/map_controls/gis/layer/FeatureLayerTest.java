/*
 * Builds a real project and map before each test, then drives a FeatureLayer through the map
 * control. The setup repeats the app's start-up steps: data engine, configuration, GIS library and
 * spatial reference file. It then creates a one-layer polygon project from a DTTemplate in a
 * temporary folder and opens its map document and workspace. The workspace is registered with the
 * object pool and DataManager, feature classes are attached to tables, and the GeoMap and its
 * layers are built. Tests draw by sending touch events through a SketchTool and read features back
 * with a query over the view bound. They check undo, selection, rendered pixels, the selection
 * symbol and label persistence. The main looper is advanced by hand after each step that posts
 * work.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Table;
import main.cn.dradavo.mapzone.map_controls.gis.giscore.InitGISCore;
import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzRing;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import main.cn.dradavo.mapzone.map_controls.assist.pool.BaseObjectPool;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTCreator;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTLayer;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTTemplate;
import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeature;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureCursor;
import main.cn.dradavo.mapzone.map_controls.gis.data.ITable;
import main.cn.dradavo.mapzone.map_controls.gis.data.QueryFilter;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.label.LabelSingle;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueValueFeatureRender;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol.SimplePolygonSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.textsymbol.SimpleTextSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchResultType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMap;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;

/**
 * A layer's jobs on the map as the app joins them: a new project with one polygon layer (CGCS2000
 * 3-degree zone 38, metres) is made from a template and opened on the map the way the app opens a
 * project; a rectangle tapped on the map is drawn on the layer and saved to it, undone and redone,
 * selected, and a stored feature is drawn with the layer's symbol; the layer's label is saved to
 * the map document and read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatureLayerTest {

    /**
     * A fresh folder for each test holds the project, so no test sees another's features.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    private MapControl mapControl;
    /**
     * Set by openNewProject; this is the project's only data layer.
     */
    private FeatureLayer layer;
    @Before
    public void openNewProject() throws Exception {
        // the start-up steps of the application that the map rests on
        DataManager.getInstance().setDbEngine(DataManager.DBEngineType.DBEngineNative);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Initialises the configuration with a context. Later code calls the no-argument
        // getInstance, so this call must come first.
        MapzoneConfig.getInstance(activity);
        InitGISCore.LoadLib();
        // The spatial reference file is copied from assets to the path the configuration names.
        // Its folder is created first, and any existing file is replaced.
        File cfg = new File(MapzoneConfig.getInstance().getMZSpatialreferenceCFGPath());
        cfg.getParentFile().mkdirs();
        try (InputStream in = activity.getAssets().open("spatialreference.cfg")) {
            Files.copy(in, cfg.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        mapControl = new MapControl(activity);
        activity.setContentView(mapControl);
        // Runs the work posted by the content change before the project is built on the control.
        idle();

        // a new project from a template: one polygon layer
        CoordinateSystem cs = CoordinateSystem.create(4526);
        // Uses the same SRID 4526 as the polygon built by hand in the rendering test.
        DTTemplate template = new DTTemplate();
        template.setName("survey");
        template.setCoordinateSystem(cs);
        template.addDTLayer(new DTLayer("XB", "小班", cs, GeometryType.GeometryTypePolygon));
        File projects = folder.newFolder("projects");
        // create returns 0 on success and writes the project into a folder named after the
        // template, survey, which gives the path below.
        assertEquals(0, DTCreator.create(activity, template, projects.getAbsolutePath()));
        File zdb = new File(projects, "survey/survey.zdb");

        // opened as the app opens a project: map document, workspace, data manager, layers
        XmlMap xmlMap = XmlMapManager.getInstance(activity).openMzmap(
                new File(zdb.getParentFile(), "survey.mzmap").getAbsolutePath(), new ArrayList<ProjectCheckErrorBean>());
        assertNotNull(xmlMap);
        ZDBWorkspace workspace = new ZDBWorkspace();
        assertTrue(workspace.open(zdb.getAbsolutePath()));
        // Registered twice in the pool: once keyed by the zdb path and once in its workspace list.
        BaseObjectPool.getDefault().putObject(zdb.getAbsolutePath(), workspace);
        BaseObjectPool.getDefault().addWorkspaces(workspace);
        // Fills in the geometry types of the map document from the workspace before layers are
        // created from it.
        xmlMap.initGemotryType(workspace);
        DataManager.getInstance().setZDBDataProvider(workspace.getDataProvider());
        DataManager.getInstance().initProject(activity, workspace.getSourcePath(), workspace.getDBHandle());
        // Tables with a matching feature class in the workspace get it attached; the others are
        // left as they are.
        for (Table table : DataManager.getInstance().getTables()) {
            if (workspace.getFeatureClass(table.getTableName()) != null) {
                table.setFeatureClass(workspace.getFeatureClass(table.getTableName()));
            }
        }
        mapControl.initGeoMap();
        GeoMap geoMap = mapControl.getGeoMap();
        // The display and origin coordinate systems both come from the document's SRID.
        geoMap.setCoordinateSystem(CoordinateSystem.create(xmlMap.getSrid()), false);
        geoMap.setOriginCoordinateSystem(CoordinateSystem.create(xmlMap.getSrid()));
        XmlMapManager.createFeature(xmlMap, workspace, geoMap);
        XmlMapManager.initFeatureLayerSettings(mapControl, xmlMap, workspace);
        // The template had one layer, so the first data layer is that layer.
        layer = (FeatureLayer) geoMap.getDataLayers().get(0);
        assertEquals(GeometryType.GeometryTypePolygon, layer.getGeometryType());

        // A known centre and scale fix which map window is on screen. Coordinates are in the
        // layer's map units.
        mapControl.setMapCenter(38500000, 3000000);
        mapControl.setMapScale(2000);
        idle();
    }

    @Test
    public void drawsAPolygonAndSavesItToTheLayer() {
        // Map units per screen pixel, r, at scale 2000. A w x h pixel rectangle therefore covers
        // w*r by h*r map units.
        double resolution = mapControl.getMapTransform().getResolutionInMapUnit();
        drawRectangleOnLayer(200, 100);

        List<IGeometry> saved = queryLayer();
        assertEquals(1, saved.size());
        // For 200 by 100 pixels that is 20000 r² square units, checked within 0.1%.
        double expectedArea = 200 * resolution * 100 * resolution;
        assertEquals(expectedArea, ((GeoPolygon) saved.get(0)).getArea(), expectedArea * 1e-3);
    }

    @Test
    public void undoTakesTheDrawnPolygonOutAndRedoPutsItBack() {
        drawRectangleOnLayer(200, 100);
        assertEquals(1, queryLayer().size());
        // Finishing the sketch must have recorded a step that can be undone.
        assertTrue(mapControl.getUndoRedoManager().canUndo());
        mapControl.getUndoRedoManager().undo();
        idle();
        assertEquals(0, queryLayer().size());
        mapControl.getUndoRedoManager().redo();
        idle();
        assertEquals(1, queryLayer().size());
    }

    @Test
    public void selectsTheFeatureInTheGivenExtent() {
        drawRectangleOnLayer(200, 100);
        // A new selection over the whole visible extent must find exactly the drawn feature, and
        // that feature must belong to this layer.
        List<MapSelectedObject> selected = mapControl.getGeoMap().mapSelect(
                mapControl.getMapTransform().getViewBound(), SelectMode.SelectNew);
        assertEquals(1, selected.size());
        assertEquals(layer, selected.get(0).getContainer());
    }

    @Test
    public void drawsTheLayersFeaturesWithTheirSymbol() throws Exception {
        // a 100 px square around the centre, stored in the layer's feature class
        MapViewTransform t = mapControl.getMapTransform();
        // Corners 50 pixels' worth of map units from the centre on each side give a 100 px square.
        double r = t.getResolutionInMapUnit();
        double x = t.getMapCenterX();
        double y = t.getMapCenterY();
        mzRing ring = new mzRing();
        ring.AddPoint(x - 50 * r, y - 50 * r);
        ring.AddPoint(x + 50 * r, y - 50 * r);
        ring.AddPoint(x + 50 * r, y + 50 * r);
        ring.AddPoint(x - 50 * r, y + 50 * r);
        // Both the ring and the polygon carry SRID 4526. ReCalBound updates the polygon's extent
        // after the ring has been added.
        ring.setSrid(4526);
        mzPolygon polygon = new mzPolygon();
        polygon.setSrid(4526);
        polygon.AddRing(ring);
        polygon.ReCalBound();
        ((ITable) layer.getFeatureClass()).insertGeometry(new GeoPolygon(CoordinateSystem.create(4526), polygon));

        // the map draws it filled with the layer's symbol; outside it the data layer stays empty
        UniqueValueFeatureRender renderer = (UniqueValueFeatureRender) layer.getFeatureRenderer();
        // The expected colour is the fill of the renderer's default symbol.
        int fill = ((SimplePolygonSymbol) renderer.getDefaultRendererItem().getSymbol()).getFillColor();
        // Drawing is asynchronous, so the loop polls up to 100 times, 50 ms apart, until the
        // centre pixel equals the fill.
        mapControl.getGeoMap().refreshAsync();
        int cx = mapControl.getWidth() / 2;
        int cy = mapControl.getHeight() / 2;
        int inside = 0;
        // Starts at -1, which is 0xFFFFFFFF with alpha 255, so an outside pixel that is never read
        // fails the alpha check.
        int outside = -1;
        for (int i = 0; i < 100 && inside != fill; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Bitmap bitmap = mapControl.getGeoMap().getRenderedCanvas().getBitmap();
            // Early on, the rendered bitmap may not exist yet.
            if (bitmap != null) {
                inside = bitmap.getPixel(cx, cy);
                // 80 px right and down from the centre lies past the square's 50 px half-width.
                outside = bitmap.getPixel(cx + 80, cy + 80);
            }
        }
        // Compared as hex strings so a mismatch shows both ARGB values.
        assertEquals(Integer.toHexString(fill), Integer.toHexString(inside));
        // Alpha 0 means nothing was drawn at that point on the data layer's canvas.
        assertEquals(0, Color.alpha(outside));
    }

    @Test
    public void takesAUniqueValueRendererWhoseDefaultSymbolIsNotAPolygonSymbol() {
        // A renderer whose default symbol is a point symbol, set on a polygon layer.
        UniqueValueFeatureRender renderer = new UniqueValueFeatureRender("");
        renderer.setDefaultRendererItem("", SymbolUtils.createDefaultPointSymbol());
        layer.setFeatureRenderer(renderer);
        // Even so, the layer's selection symbol is still a SimplePolygonSymbol.
        assertEquals(renderer, layer.getFeatureRenderer());
        // the selection border is 0.2 mm wider than the default polygon symbol's 0.3 mm border
        assertEquals(0.5f, ((SimplePolygonSymbol) layer.getSelectSymbol()).getBorderWidth(), 1e-6f);
    }

    @Test
    public void theSketchToolGivesItsSubCommandsAndKeepsATopologyFailure() {
        SketchTool editTool = new SketchTool("SketchTool", "图形采集");
        // Both sub-commands that drawRectangleOnLayer uses must exist.
        assertNotNull(editTool.getSubCommand(SketchTool.CommandSketchFinish));
        assertNotNull(editTool.getSubCommand(SketchTool.CommandFreehandPoint));
        // the reshape and buffer handlers return this code when related layers clip every result
        assertEquals(SketchResultType.SketchTOPOLOGYError, SketchResultType.valueOf(SketchResultType.SketchTOPOLOGYError.getValue()));
    }

    @Test
    public void aSavedLabelKeepsItsPartsInOrderWhenTheMapIsReopened() {
        SimpleTextSymbol symbol = new SimpleTextSymbol();
        // The label is NAME divided by the union of CODE and AREA.
        layer.setiLabel(new LabelSingle(symbol, "[NAME]").divide(new LabelSingle(symbol, "[CODE]").union(new LabelSingle(symbol, "[AREA]"))));
        XmlMapManager manager = XmlMapManager.getInstance(activity);
        // The document path is read before saving so the same file can be reopened.
        String mzmap = manager.getXmlMap().getXmlPath();
        // Saves the map control's current state, label included, and must report success.
        assertTrue(manager.saveXml(mapControl, false));
        XmlMap reopened = manager.openMzmap(mzmap, new ArrayList<ProjectCheckErrorBean>());
        // getFields(false) lists the label's field names in the order written, each followed by a
        // comma.
        assertEquals("NAME,CODE,AREA,", reopened.getLayers().get(0).getLableStyle().getLabel().getFields(false));
    }

    private void drawRectangleOnLayer(float w, float h) {
        // A new SketchTool each time. It is made current on the control before it starts a create
        // sketch on the layer, which must succeed.
        SketchTool editTool = new SketchTool("SketchTool", "图形采集");
        mapControl.setCurrentTool(editTool);
        assertTrue(editTool.startCreateFeatureSketch(layer));
        // Sets the sketch's sub-command before the taps, so the four taps become the rectangle's
        // vertices.
        editTool.doSubCommand(SketchTool.CommandFreehandPoint);
        tapRectangle(w, h);
        // Finishing the sketch stores the polygon in the layer, which is what queryLayer then
        // finds.
        editTool.doSubCommand(SketchTool.CommandSketchFinish);
        idle();
    }

    private List<IGeometry> queryLayer() {
        // Collects the geometry of each feature the query over the current view bound returns, and
        // closes the cursor after the last one.
        List<IGeometry> list = new ArrayList<>();
        IFeatureCursor cursor = layer.getFeatureClass().rendererQuery(
                new QueryFilter("", "", mapControl.getMapTransform().getViewBound(), -1), null);
        IFeature feature;
        while ((feature = cursor.getNext()) != null) {
            list.add(feature.getGeometry());
        }
        cursor.close();
        return list;
    }

    /**
     * Taps the corners of a w x h pixel rectangle around the centre of the control.
     */
    private void tapRectangle(float w, float h) {
        float cx = mapControl.getWidth() / 2f;
        float cy = mapControl.getHeight() / 2f;
        // Corners in screen order top-left, top-right, bottom-right, bottom-left. For example, on
        // a 480 x 800 control with w 200 and h 100, the first corner is (140, 350).
        float[][] corners = {{cx - w / 2, cy - h / 2}, {cx + w / 2, cy - h / 2}, {cx + w / 2, cy + h / 2}, {cx - w / 2, cy + h / 2}};
        for (float[] c : corners) {
            long t = SystemClock.uptimeMillis();
            // Down and up at the same point, 50 ms apart, make one tap.
            mapControl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
            mapControl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, c[0], c[1], 0));
            // past the double-tap timeout, so each is a confirmed single tap
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        }
        // Runs whatever the last tap posted before the caller goes on.
        idle();
    }

    private void idle() {
        // Runs the main looper's work due within the next 500 ms of simulated time.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }
}

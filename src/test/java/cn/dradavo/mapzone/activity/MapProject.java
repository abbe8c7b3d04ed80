package cn.dradavo.mapzone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import main.cn.dradavo.mapzone.map_controls.assist.pool.BaseObjectPool;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTCreator;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTLayer;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTTemplate;
import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.giscore.InitGISCore;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMap;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * Test set-up of the main map for the feature jobs: a project "survey" made from a template in the
 * app's data folder (one polygon layer XB "小班" with a text field MC "名称", CGCS2000 zone 38), opened
 * on a map control as the main screen opens a project (the steps of HomeScreenHelper.openZdbConnect and
 * initGeoMapSettings), and
 * the map control registered as the application's main map. The main screen itself is not started
 * (its layout is reworked elsewhere); its drawing tool is driven on the same map control.
 */
public final class MapProject {
    public static final String LAYER = "XB";

    public final Activity activity;
    public final MapControl mapControl;
    public final FeatureLayer layer;
    public final File zdb;

    public MapProject() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DataManager.getInstance().setDbEngine(DataManager.DBEngineType.DBEngineNative);
        InitGISCore.LoadLib();
        File cfg = new File(MapzoneConfig.getInstance().getMZSpatialreferenceCFGPath());
        cfg.getParentFile().mkdirs();
        try (InputStream in = activity.getAssets().open("spatialreference.cfg")) {
            Files.copy(in, cfg.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        mapControl = new MapControl(activity);
        activity.setContentView(mapControl);
        MapzoneApplication.getInstance().setMainMapControl(mapControl);
        idle();

        CoordinateSystem cs = CoordinateSystem.create(4526);
        DTTemplate template = new DTTemplate();
        template.setName("survey");
        template.setCoordinateSystem(cs);
        DTLayer dtLayer = new DTLayer(LAYER, "小班", cs, GeometryType.GeometryTypePolygon);
        StructField name = new StructField("MC", "名称", DataTypes.DBFieldType.DB_FIELDTYPE_STRING);
        name.iMaxLen = 50;
        dtLayer.getFields().add(name);
        template.addDTLayer(dtLayer);
        File data = new File(MapzoneConfig.getInstance().getMZDataPath());
        data.mkdirs();
        if (DTCreator.create(activity, template, data.getAbsolutePath()) != 0) {
            throw new AssertionError("project not created");
        }
        zdb = new File(data, "survey/survey.zdb");
        String mzmap = new File(zdb.getParentFile(), "survey.mzmap").getAbsolutePath();

        XmlMap xmlMap = XmlMapManager.getInstance(activity).openMzmap(mzmap, new ArrayList<ProjectCheckErrorBean>());
        ZDBWorkspace workspace = new ZDBWorkspace();
        if (!workspace.open(zdb.getAbsolutePath())) {
            throw new AssertionError("workspace not opened");
        }
        BaseObjectPool.getDefault().putObject(zdb.getAbsolutePath(), workspace);
        BaseObjectPool.getDefault().addWorkspaces(workspace);
        xmlMap.initGemotryType(workspace);
        DataManager.getInstance().setZDBDataProvider(workspace.getDataProvider());
        DataManager.getInstance().initProject(activity, workspace.getSourcePath(), workspace.getDBHandle());
        for (Table table : DataManager.getInstance().getTables()) {
            if (workspace.getFeatureClass(table.getTableName()) != null) {
                table.setFeatureClass(workspace.getFeatureClass(table.getTableName()));
            }
        }
        xmlMap.setZdbPath(zdb.getAbsolutePath());
        MapzoneConfig.getInstance().setDataZdbPath(zdb.getAbsolutePath());
        MapzoneConfig.getInstance().putString("ZDBPATH", zdb.getAbsolutePath());
        MapzoneConfig.getInstance().setLastMzmapPath(mzmap);
        mapControl.initGeoMap();
        GeoMap geoMap = mapControl.getGeoMap();
        geoMap.setCoordinateSystem(CoordinateSystem.create(xmlMap.getSrid()), false);
        geoMap.setOriginCoordinateSystem(CoordinateSystem.create(xmlMap.getSrid()));
        XmlMapManager.createFeature(xmlMap, workspace, geoMap);
        XmlMapManager.initFeatureLayerSettings(mapControl, xmlMap, workspace);
        layer = (FeatureLayer) geoMap.getDataLayers().get(0);
        mapControl.setMapCenter(38500000, 3000000);
        mapControl.setMapScale(2000);
        idle();
    }

    /**
     * Draws a w x h pixel rectangle around the map's centre on the layer as the main screen's
     * create tool does (SelectLayerButton.openCreateTool, CreateToolFragment's finish button).
     */
    public void drawRectangle(SketchTool sketchTool, float w, float h) {
        sketchTool.doSubCommand("CommandClearPoints");
        mapControl.clearSelections();
        mapControl.setCurrentTool(sketchTool);
        sketchTool.startCreateFeatureSketch(layer);
        sketchTool.doSubCommand("CommandFreehandPoint");
        float cx = mapControl.getWidth() / 2f;
        float cy = mapControl.getHeight() / 2f;
        float[][] corners = {{cx - w / 2, cy - h / 2}, {cx + w / 2, cy - h / 2}, {cx + w / 2, cy + h / 2}, {cx - w / 2, cy + h / 2}};
        for (float[] c : corners) {
            long t = SystemClock.uptimeMillis();
            mapControl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
            mapControl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, c[0], c[1], 0));
            // past the double-tap timeout, so each is a confirmed single tap
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        }
        if (sketchTool.canUndo()) {
            sketchTool.doSubCommand("CommandSketchFinish");
        }
        idle();
    }

    /** In 工程属性 (the main menu's project properties), presses the tool and returns the screen started. */
    public <T extends Activity> T projectTool(String tool, Class<T> screen) {
        // the tools that the function list (app_configuration.conf) gives it, read as the program starts
        new cn.dradavo.mapzone.config.APPConfigReflection(activity).reflectionConfig();
        Intent open = new Intent(activity, ProjectPropertyActivity.class)
                .putExtra("XMLPATH", MapzoneConfig.getInstance().getLastMzmapPath());
        ProjectPropertyActivity properties = Robolectric.buildActivity(ProjectPropertyActivity.class, open).setup().get();
        idle();
        OpenedProject.pressTool(properties.findViewById(R.id.gv_tool_box_project_property_activity), tool);
        return OpenedProject.follow(properties, screen);
    }

    /** Closes the project's data, as when the app closes a project, so later tests start clean. */
    public void close() {
        DataManager.getInstance().close();
        DataManager.getInstance().setZDBDataProvider(null);
        BaseObjectPool.getDefault().clear();
        // the settings outlive the test (a singleton; a render thread may still use it): a later
        // main screen would offer this test's project as the last one
        MapzoneConfig.getInstance().setLastMzmapPath("");
        MapzoneConfig.getInstance().saveLastMzmapPath("");
    }

    public static void idle() {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }
}

/*
 * Sets up the main map control and opens map projects, each a .mzmap document with its .zdb
 * databases, into it. asyncOpenProject runs a security check, then openData works on a background
 * thread through numbered stages: a before-open hook, an optional validity check, and
 * openProject's backup, data-update, parsing, form, database and plan stages. The current stage is
 * kept in the shared OpenProjectExecuteStep. Errors go first to the registered IDataOpenListeners
 * and otherwise to showErrorMessage, whose continue choice bumps the stored stage and restarts
 * from the next one. On success loadData builds layers from the workspaces pooled in
 * BaseObjectPool, restores the view and tile offsets, and posts selection, broadcast and page
 * state to the UI thread.
 */
package cn.dradavo.mapzone.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.CoordinateParameterActivity;
import cn.dradavo.mapzone.activity.MapManageActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.GPSCoordinateParameterBean;
import cn.dradavo.mapzone.bean.TileOffsetBean;
import cn.dradavo.mapzone.bussiness.Databasetojson.DatabaseToJson;
import cn.dradavo.mapzone.bussiness.FormBussinessInit;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.listen.ProjectOperationListen;

import com.lorvetec.api.geometry.mzPoint;
import com.lorvetec.common.bean.ErrorMessage;
import com.lorvetec.common.formview.business.FormBusinessManager;
import com.draderio.mapzone.business.SecurityCheck;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.utils.Constance;
import com.velreria.data_update.UpdateData;
import com.velreria.data_update.UpdateDataCallback;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.listen.MzCallBack;
import com.calvira.dradavo.utils.DateTimeUtil;
import com.calvira.dradavo.utils.ListUtils;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.assist.pool.BaseObjectPool;
import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.EllipsoidTransParamType;
import main.cn.dradavo.mapzone.map_controls.gis.giscore.InitGISCore;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzLocalTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMap;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean.XmlLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.SnapHelper;
import main.java.com.mz_map_adjunct.AdjunctManager;

public class HomeScreenHelper {
    /**
     * Used both as a Context and, through casts, as an Activity for runOnUiThread and dialogs;
     * loadData's final UI step also casts it to BaseMainActivity, so it is expected to be the main
     * screen.
     */
    private Context context;

    /**
     * The map that initMapControl prepares and that loadData fills with layers; every open in this
     * class targets this one control.
     */
    private MapControl mapControl;

    /**
     * Created with the same context; stage 6 of openProject loads the project's forms through it.
     */
    private FormBussinessInit formBussinessInit;

    /**
     * Notified in registration order by beforeDataOpen, afterDataOpen and the failure branches of
     * openData; registDataOpenListener keeps out duplicates.
     */
    private ArrayList<IDataOpenListener> dataOpenListeners;

    /**
     * Overwritten by each constructor call, so getInstance returns the most recently built helper,
     * or null before the first one is built.
     */
    private static HomeScreenHelper singleInstance;

    /**
     * Each construction creates its own FormBussinessInit and an empty listener list and then
     * replaces the static instance, so listeners registered on an earlier helper stay with that
     * earlier helper.
     */
    public HomeScreenHelper(MapControl mapControl, Context context) {
        this.context = context;
        this.mapControl = mapControl;
        this.formBussinessInit = new FormBussinessInit(context);
        this.dataOpenListeners = new ArrayList<>();
        singleInstance = this;
    }

    public FormBussinessInit getFormBussinessInit() {
        return this.formBussinessInit;
    }

    public static HomeScreenHelper getInstance() {
        return singleInstance;
    }

    /**
     * 定位
     *
     * @param location
     */
    public void loction(Location location) {
        // Centering is done entirely by mapControl.setCenterToMyLocation with the helper's
        // context.
        mapControl.setCenterToMyLocation(context);
    }

    /**
     * 初始化地图控件
     */
    public void initMapControl() throws Exception {
        // Must run before any project is opened: it creates the GeoMap, gives it a default
        // coordinate system, a centre of (116.391083, 39.907333) and scale 50000, registers the
        // control with the application and installs the GPS datum transformers.
        MZLog.MZStabilityLog("initMapControl");
        // 为控件启用对JNI的支持
        initJni();
        // Runs after initJni, so the native core already has its spatial-reference and backup
        // paths when the GeoMap is created.
        mapControl.initGeoMap();
        CoordinateSystem coorinate = CoordinateSystem.createCGCS2000();
        // The null check only guards the log line; setCoordinateSystem below receives the value
        // either way.
        if (coorinate != null) {
            MZLog.MZStabilityLog("initMapControl->" + coorinate.getSrid());
        }
        mapControl.getMapTransform().setCoordinateSystem(coorinate);
        mapControl.getGeoMap().SetMapCenter(116.391083, 39.907333);
        mapControl.getGeoMap().setMapScale(50000);
        // The control is registered with the application here and again in loadData after each
        // successful project open.
        MapzoneApplication.getInstance().setMainMapControl(mapControl);
        // onTransformChanged is raised once, after the coordinate system, centre and scale are all
        // in place, rather than after each change.
        mapControl.getGeoMap().onTransformChanged();
        // Registers the transformers from the saved GPS coordinate parameters, then sets the
        // GNSSISMODIFICATION flag to true.
        saveGPSCoordinate(CoordinateParameterActivity.getSettingGPSCoordinateParameterList());
        MapzoneConfig.getInstance().putBoolean("GNSSISMODIFICATION", true);

        // 设置捕捉类型
        int snapType = MapzoneConfig.getInstance().getIntValue("snaptype", 0);
        // The stored snaptype maps 0 to SnapNone, 1 to SnapVertex and every other value, for
        // example 2 or -1, to SnapRoute; a missing key reads as 0 and so disables snapping.
        SnapHelper.SnapType curSnapType = null;
        if (snapType == 0) {
            curSnapType = SnapHelper.SnapType.SnapNone;
        } else if (snapType == 1) {
            curSnapType = SnapHelper.SnapType.SnapVertex;
        } else {
            curSnapType = SnapHelper.SnapType.SnapRoute;
        }

        mapControl.getSnapHelper().setSnapType(curSnapType);
    }

    /*
     * 设置jni库使用的空间参考路径和数据备份路径
     */
    private void initJni() {
        // Both native paths are set to the same MZ root directory taken from MapzoneConfig.
        InitGISCore.setSpatialRefPath(MapzoneConfig.getInstance().getMZRootPath());
        InitGISCore.setDataBackupPath(MapzoneConfig.getInstance().getMZRootPath());
    }

    /**
     * 保存GPS坐标系设置到系统
     *
     * @param mzGPSList
     */
    public static void saveGPSCoordinate(ArrayList<GPSCoordinateParameterBean> mzGPSList) {
        // Static so it can run without a helper. Each bean with both SRIDs set leads to one
        // registTransformer call; a later bean for the same pair calls it again.
        MZLog.MZStabilityLog("");
        GPSCoordinateParameterBean gpsCoordinateParameterBean;
        int sourceSrid;
        int targetSrid;
        // The list must not be null; an empty list registers nothing.
        for (int i = 0; i < mzGPSList.size(); i++) {
            gpsCoordinateParameterBean = mzGPSList.get(i);
            if (TextUtils.isEmpty(gpsCoordinateParameterBean.getSourceSrid())
                    || TextUtils.isEmpty(gpsCoordinateParameterBean.getTargetSrid())) {
                continue;
            }
            // A non-empty SRID that is not an integer string throws NumberFormatException and
            // stops the loop.
            sourceSrid = Integer.parseInt(gpsCoordinateParameterBean.getSourceSrid());
            targetSrid = Integer.parseInt(gpsCoordinateParameterBean.getTargetSrid());


            if (TextUtils.isEmpty(sourceSrid + "") || TextUtils.isEmpty(targetSrid + "")) // 未设置GPS坐标系
            {
                continue;
            }

            // Since && binds tighter than ||, this accepts exactly three ordered pairs, (4214,
            // 4610), (4214, 4490) and (4610, 4490); only these register source to target with the
            // bean's dx, dy and dz as given.
            if (sourceSrid == 4214 && targetSrid == 4610 || sourceSrid == 4214
                    && targetSrid == 4490 || sourceSrid == 4610 && targetSrid == 4490) {
                CoordinateSystem.registTransformer(CoordinateSystem.create(sourceSrid), CoordinateSystem.create(targetSrid),
                        EllipsoidTransParamType.EllipsoidTrans3,
                        new double[]{
                                gpsCoordinateParameterBean.getDx(),
                                gpsCoordinateParameterBean.getDy(),
                                gpsCoordinateParameterBean.getDz()
                        });
            } else {
                // Any other pair is registered the other way round, from target to source, with
                // the three shifts negated: source 4610, target 4214 with dx=1, dy=2, dz=3
                // registers 4214 to 4610 with (-1, -2, -3).
                CoordinateSystem.registTransformer(CoordinateSystem.create(targetSrid), CoordinateSystem.create(sourceSrid),
                        EllipsoidTransParamType.EllipsoidTrans3,
                        new double[]{
                                -gpsCoordinateParameterBean.getDx(),
                                -gpsCoordinateParameterBean.getDy(),
                                -gpsCoordinateParameterBean.getDz()
                        });
            }
        }
    }

    /**
     * 当地图数据加载异常时，显示全部
     */
    public static void ensureMapOpenedNormally(MapControl mapControl) {
        // Repairs a view left unusable after loading; it does nothing when the control has no
        // GeoMap.
        MZLog.MZStabilityLog("");
        GeoMap geoMap = mapControl.getGeoMap();
        if (geoMap != null) {
            double mapScale = geoMap.getMapScale();
            double mapCenterX = geoMap.getMapCenterX();
            double mapCenterY = geoMap.getMapCenterY();

            // Because && binds tighter than ||, the reset fires when the scale is NaN or 0, or
            // when both centre coordinates are NaN or 0. A centre of (0, 39.9) with scale 50000 is
            // left alone; a centre of (0, 0) is reset.
            if (Double.isNaN(mapScale) || mapScale == 0
                    || (Double.isNaN(mapCenterX) || mapCenterX == 0)
                    && (Double.isNaN(mapCenterY) || mapCenterY == 0)) {
                // Centre (1, 1) and scale 50000 give a finite starting view before FullExtent
                // zooms to the map's full extent.
                mapControl.setMapCenter(1, 1);
                mapControl.setMapScale(50000);
                FullExtent(mapControl);
            } else if (mapScale < 0) {
                // A negative scale keeps only its magnitude, so -25000 becomes 25000, and the
                // centre is kept.
                mapControl.setMapScale(Math.abs(mapScale));
            }
        }
    }

    /**
     * 全图
     */
    private static void FullExtent(MapControl mapControl) {
        // The envelope from getFullExtent(true) is passed to zoomToEnvelope together with 1.2.
        mapControl.zoomToEnvelope(mapControl.getGeoMap().getFullExtent(true), 1.2);
    }

    /**
     * @param mzmapPath
     * @param executeStep 跳转步骤
     * @return 错误信息列表，加载成功时为 null
     */
    private List<ProjectCheckErrorBean> openProject(Context context, String mzmapPath, MzCommonTask task, int executeStep) {
        // The switch has no breaks, so it starts at the given stage and falls through every later
        // one. Before each stage the stage number is stored in OpenProjectExecuteStep, so after a
        // failure the stored number names the stage that failed. Stages 0, 1 and 2 all start with
        // the backup.
        MZLog.MZStabilityLog("mzmapPath = " + mzmapPath);
        Activity activity = (Activity) context;
        List<ProjectCheckErrorBean> projectCheckErrorBeans = new ArrayList<>();
        XmlMap xmlMap = null;
        OpenProjectExecuteStep openProjectExecuteStep = OpenProjectExecuteStep.getInstance();
        switch (executeStep) {
            case 0:
            case 1:
            case 2:
                openProjectExecuteStep.setExecuteStep(2);
                // openData passes no task, so on that path none of the progress messages are set.
                if (task != null) {
                    task.setMessage("数据备份中……");
                }
                // A failed backup returns the errors it added to the list and skips every later
                // stage.
                boolean isSuccess = AutoBackupProject.getInstance().autoBackupProject(context, mzmapPath, projectCheckErrorBeans, false);
                if (!isSuccess) {
                    return projectCheckErrorBeans;
                }
            case 3:
                // 下载/加载本地数据配置更新文档
                openProjectExecuteStep.setExecuteStep(3);
                // Stage 3 does nothing unless one of the two upgrade switches is on; updateData
                // checks the same switches again.
                if (APPConfiguration.ProjectConfig.isAllowAutoDownloadDataConfigUpgrade
                        || APPConfiguration.ProjectConfig.isAllowLoadLocalDataConfigUpgrade) {
                    if (task != null) {
                        task.setMessage("检测数据更新中……");

                    }
                    updateData(mzmapPath, activity);
                }
            case 4:
                openProjectExecuteStep.setExecuteStep(4);
                if (task != null) {
                    task.setMessage("解析地图文档中……");
                }
                // A null result ends the open and returns the errors the parser added to the list.
                xmlMap = XmlMapManager.getInstance(context).openMzmap(mzmapPath, projectCheckErrorBeans);
                if (xmlMap == null) {
                    return projectCheckErrorBeans;
                }
            case 5:
                // 开始数据加载前
                openProjectExecuteStep.setExecuteStep(5);
                // Listeners' beforeDataOpen runs on this worker thread, after the document is
                // parsed and before forms and databases are opened.
                beforeDataOpen(mzmapPath);
            case 6:
                openProjectExecuteStep.setExecuteStep(6);
                if (task != null) {
                    task.setMessage("加载表单中……");
                }

                ErrorMessage threadErrorMessage = new ErrorMessage();
                // Form errors do not stop the open: the first message is shown in a dialog and the
                // sequence goes on to the database stage.
                formBussinessInit.loadForm(mzmapPath, threadErrorMessage);
                if (threadErrorMessage.hasMessage()) {
                    showDialog(threadErrorMessage);
                }

            case 7:
                // 打开zdb数据连接
                openProjectExecuteStep.setExecuteStep(7);
                if (task != null) {
                    task.setMessage("打开数据库中……");

                }
                // Stage 8 depends on this, because loadProjectPlan looks up the workspace by the
                // zdb path that openZdbConnect stores on the XmlMap and under which openWorkSpace
                // pools it.
                boolean success = openZdbConnect(context, mzmapPath, xmlMap, projectCheckErrorBeans);
                if (!success) {
                    return projectCheckErrorBeans;
                }
            case 8:
                openProjectExecuteStep.setExecuteStep(8);
                if (task != null) {
                    task.setMessage("加载专题方案中……");

                }
                loadProjectPlan(context, mzmapPath, xmlMap, projectCheckErrorBeans);
            case 9:
                openProjectExecuteStep.setExecuteStep(9);
            default:
                if (task != null) {
                    task.setMessage("打开数据中……");
                }

        }

        // Reaching here means every stage from the start step on has run; null, not an empty list,
        // tells openData the open succeeded.
        return null;
    }

    /**
     * Shows only the first collected form error and does nothing when the list is null or empty.
     * The dialog is posted to the UI thread because openProject runs on a worker thread.
     */
    private void showDialog(ErrorMessage message) {
        List<ErrorMessage.ErrorBean> allMessage = message.getAllMessage();
        if (allMessage == null || allMessage.isEmpty()) {
            return;
        }
        String errorMessage = allMessage.get(0).toString();
        Activity activity = (Activity) context;
        activity.runOnUiThread(new MzRunnable(activity) {
            @Override
            public void run_try(Context activity) throws Exception {
                AlertDialogs.getInstance().showAlertDialog(activity, "表单错误", errorMessage);
            }
        });

    }

    /**
     * Derives the database name from the document name, so /sd/proj/a.mzmap gives zdbName a.zdb
     * and parent /sd/proj, and passes both with the MZ root path to UpdateData. The callback
     * ignores its result values and only shows a long toast on the UI thread.
     */
    private void updateData(String path, Activity activity) {

        UpdateDataCallback updateDataCallback = new UpdateDataCallback() {
            @Override
            public void onFinish(String resultMessage, String projectName, int downloadStatus, int upgradeStatus) {

                activity.runOnUiThread(new MzRunnable(activity) {
                    @Override
                    public void run_try(Context activity) throws Exception {
                        Toast.makeText(activity, "数据更新完毕", Toast.LENGTH_LONG).show();
                    }
                });
            }
        };
        if (APPConfiguration.ProjectConfig.isAllowAutoDownloadDataConfigUpgrade
                || APPConfiguration.ProjectConfig.isAllowLoadLocalDataConfigUpgrade) {
            File file = new File(path);
            String xmlName = file.getName();
            String zdbName = xmlName.replace(".mzmap", ".zdb");
            UpdateData updateData = new UpdateData();
            updateData.updateData(MapzoneConfig.getInstance().getMZRootPath(), file.getParent(), zdbName, updateDataCallback);
        }

    }

    /**
     * Lets a worker thread change a ProgressDialog's text by posting setMessage to the activity's
     * UI thread.
     */
    public void showOpenMessage(Activity activity, ProgressDialog dialog, String message) {
        activity.runOnUiThread(new MzRunnable(activity) {
            @Override
            public void run_try(Context context) throws Exception {
                dialog.setMessage(message);
            }
        });
    }

    /*
     * 建立数据连接
     */
    private boolean openZdbConnect(Context context, String xmlPath, XmlMap xMap, List<ProjectCheckErrorBean> projectCheckErrorBeans) {
        // Stage 7: resolves the database path, opens the main workspace and any sibling .zdb
        // files, binds their feature classes to DataManager's tables, and stores the path on the
        // XmlMap and in MapzoneConfig. False means the open cannot go on.
        MZLog.MZStabilityLog("mzmapPath = " + xmlPath);
        // The pool is cleared right after resolving the path and before the path is checked, so
        // even a failed open drops the workspaces pooled by the previously opened project.
        String zdbPath = getZdbPath(xmlPath, xMap, projectCheckErrorBeans);
        // 清空连接
        BaseObjectPool.getDefault().clear();
        // getZdbPath returns null only after adding its error bean, so this false already has its
        // reason in the list.
        if (TextUtils.isEmpty(zdbPath)) {
            return false;
        }


        // 打开数据库
        IFeatureWorkspace workspace = openWorkSpace(zdbPath);
        if (workspace == null) {
            String message = "打开数据库失败(ZDBWorkspace)：" + "数据库路径 " + zdbPath;
            ProjectCheckErrorBean projectCheckErrorBean =
                    new ProjectCheckErrorBean("打开数据库失败", message, -200);
            projectCheckErrorBeans.add(projectCheckErrorBean);
            return false;
        }

        // 设置几何类型
        xMap.initGemotryType(workspace);

        // The provider is set before initProject, which then receives the workspace's source path
        // and database handle.
        DataManager.getInstance().setZDBDataProvider(workspace.getDataProvider());

        DataManager.getInstance().initProject(context, workspace.getSourcePath(), workspace.getDBHandle());

        List<Table> tables = DataManager.getInstance().getTables();

        // Only tables whose name is also a feature class in the workspace get one; other tables
        // are left unchanged.
        for (Table table : tables) {
            if (workspace.getFeatureClass(table.getTableName()) != null) {
                table.setFeatureClass(workspace.getFeatureClass(table.getTableName()));
            }
        }

        // With attaching on, every other .zdb in the same folder is opened and appended under the
        // FL_SYS_ prefix; one that fails to open is skipped without adding an error bean.
        if (DataManager.IS_ATTACH_DATABASE) {
            File zdbFile = new File(zdbPath);
            File zdbFileDir = zdbFile.getParentFile();

            List<String> attachDatabaseNames = getAttachDatabase(zdbFileDir, zdbFile.getName());

            for (String attachDatabaseName : attachDatabaseNames) {
                IFeatureWorkspace _workspace = openWorkSpace(attachDatabaseName);
                if (_workspace == null) {
                    continue;
                }

                xMap.initGemotryType(_workspace);

                DataManager.getInstance().appendZDB(context, attachDatabaseName, "FL_SYS_", _workspace.getDBHandle(), new File(attachDatabaseName).getName());

                // getTables is read again after each append and every table is rescanned, so a
                // table whose name is also a feature class in a later workspace ends up with that
                // later workspace's feature class.
                List<Table> _tables = DataManager.getInstance().getTables();

                for (Table table : _tables) {
                    if (_workspace.getFeatureClass(table.getTableName()) != null) {
                        table.setFeatureClass(_workspace.getFeatureClass(table.getTableName()));
                    }
                }
            }
        }


        xMap.setZdbPath(zdbPath);

        // Default-form generation runs only after the main and attached databases are all open.
        if (Constances.IS_CREATE_DEFAULT_FORM) {
            DatabaseToJson.create();
        }


        // The path is saved both as the data zdb path and under the ZDBPATH key.
        MapzoneConfig.getInstance(context).setDataZdbPath(zdbPath);
        MapzoneConfig.getInstance(context).putString("ZDBPATH", zdbPath);
        return true;
    }

    /**
     * Lists absolute paths of .zdb files in the folder, matched case-insensitively, excluding the
     * main database by name ignoring case. For a folder holding a.zdb as main, b.ZDB and c.txt the
     * result is just the path of b.ZDB. When listFiles returns null the list is empty.
     */
    public List<String> getAttachDatabase(File databaseFileDir, String dataBaseName) {
        List<String> attachDatabaseNamePaths = new ArrayList<>();
        File[] attachFiles = databaseFileDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (!name.toLowerCase().endsWith(".zdb")) return false;

                if (name.equalsIgnoreCase(dataBaseName)) return false;

                return true;
            }
        });
        if (attachFiles != null) {
            for (File attachFile : attachFiles) {
                attachDatabaseNamePaths.add(attachFile.getAbsolutePath());
            }
        }
        return attachDatabaseNamePaths;
    }


    /**
     * A successfully opened workspace is pooled twice: under its file path, for lockObject lookups
     * such as loadProjectPlan's, and in the workspaces list that loadData builds layers from. A
     * failed open returns null and pools nothing.
     */
    private IFeatureWorkspace openWorkSpace(String zdbFileName) {
        IFeatureWorkspace workspace = new ZDBWorkspace();
        boolean open = workspace.open(zdbFileName);
        if (open) {
            BaseObjectPool.getDefault().putObject(zdbFileName, workspace);
            BaseObjectPool.getDefault().addWorkspaces(workspace);
        } else {
            workspace = null;
        }
        return workspace;
    }

    /*
     * 加载工程方案
     *
     * @param mzmapPath
     *
     * @param xmlMap
     */
    private void loadProjectPlan(Context context, String mzmapPath, XmlMap xmlMap, List<ProjectCheckErrorBean> projectCheckErrorBeans) {
        // Stage 8: collects the sibling .mzmap plans and hands them, with the main workspace
        // fetched from the pool by the zdb path stored on xmlMap, to XmlMapManager; its problems
        // go into the shared error list.
        MZLog.MZStabilityLog("mzmapPath = " + mzmapPath);

        Map<String, String> map = getPlans(mzmapPath);
        IFeatureWorkspace defaultWorkspace = (IFeatureWorkspace) BaseObjectPool.getDefault().lockObject(xmlMap.getZdbPath());

        XmlMapManager.getInstance(context).loadProjectPlan(map, defaultWorkspace, projectCheckErrorBeans);
    }

    /**
     * With layers, only the file name of the first layer's data source is kept and resolved in the
     * .mzmap's folder: /sd/proj/a.mzmap with source sub/b.zdb gives /sd/proj/b.zdb. Without layers
     * XmlMapManager chooses the database from the folder.
     */
    private String getZdbPath(String mzmapPath, XmlMap xmlMap, List<ProjectCheckErrorBean> projectCheckErrorBeans) {
        String zdbPath;
        List<XmlLayer> layers = xmlMap.getLayers();
        if (layers != null && layers.size() > 0) {
            String fileName = layers.get(0).getDataSource().getFile();
            File mzmapFile = new File(mzmapPath);
            String mzmapDir = mzmapFile.getParent();
            File zdbFile = new File(mzmapDir, fileName);
            File realName = new File(mzmapDir, zdbFile.getName());
            zdbPath = realName.getAbsolutePath();
        } else {
            String mzmapDir = XmlMapManager.getInstance(null).getZdbPath(mzmapPath);


            // The fallback answers with either a path or a code: -1 becomes error -200, -2 becomes
            // -201, and any other string starting with - becomes -202; each of these returns null.
            if (mzmapDir.equals("-1")) {
                //当前工程目录下没有.zdb 文件，无法打开工程。
                ProjectCheckErrorBean projectCheckErrorBean = new ProjectCheckErrorBean("getZdbPath",
                        "当前工程目录下没有.zdb 文件，无法打开工程。", -200);
                projectCheckErrorBeans.add(projectCheckErrorBean);
            } else if (mzmapDir.equals("-2")) {
                //当前工程目录下有多个.zdb 文件，无法打开工程。
                ProjectCheckErrorBean projectCheckErrorBean = new ProjectCheckErrorBean("getZdbPath",
                        "当前工程目录下有多个.zdb 文件，无法打开工程。", -201);
                projectCheckErrorBeans.add(projectCheckErrorBean);
            } else if (mzmapDir.startsWith("-")) {
                //获取zdb失败
                ProjectCheckErrorBean projectCheckErrorBean = new ProjectCheckErrorBean("getZdbPath",
                        "获取zdb失败", -202);
                projectCheckErrorBeans.add(projectCheckErrorBean);
            } else {
                return mzmapDir;
            }
            return null;
        }
        return zdbPath;
    }

    /*
     * 获取方案
     *
     * @return
     */
    private Map<String, String> getPlans(String mzmapPath) {

        // Maps plan names to the absolute paths of the other .mzmap files in the project folder.
        // The filter sees every entry, so it also records the base name of any .zdb it meets in a
        // one-element array, the only way the anonymous class can write to a local; with several
        // .zdb files the last one listed wins.
        MZLog.MZStabilityLog("");
        Map<String, String> mzmapMap = new HashMap<String, String>();
        File file = new File(mzmapPath);
        final String openXmlName = file.getName().toLowerCase();
        final String[] zdbName = {""};
        // The document being opened is excluded by a case-insensitive name match, and so are
        // folders and non-.mzmap files.
        File[] mzmapFiles = file.getParentFile().listFiles(new FileFilter() {

            @Override
            public boolean accept(File f) {
                if (!f.isFile()) {
                    return false;
                }
                String name = f.getName();
                String lowerCaseName = name.toLowerCase();
                if (lowerCaseName.endsWith(".zdb")) {
                    zdbName[0] = name.substring(0, name.length() - ".zdb".length());
                }
                if (lowerCaseName.endsWith(".mzmap")) {
                    if (!openXmlName.equals(lowerCaseName)) {
                        return true;
                    }
                }
                return false;
            }
        });

        String zdbPath = zdbName[0];

        // With base forest, forest.mzmap is skipped, forest_planA.mzmap becomes planA and
        // other.mzmap becomes other. The skip match ignores case but the prefix match does not.
        // With no .zdb the base is empty, so only a name starting with _ loses that first
        // character.
        for (File mzmapFile : mzmapFiles) {
            String fileName = mzmapFile.getName();

            // 过滤掉zdbPath+.mzmap
            if (fileName.equalsIgnoreCase(zdbPath + ".mzmap")) {
                continue;
            }
            if (fileName.startsWith(zdbPath + "_")) {
                fileName = fileName.substring(zdbPath.length() + 1);
            }
            String planName = fileName.substring(0, fileName.length() - ".mzmap".length());
            // Equal plan names overwrite each other: forest_x.mzmap and x.mzmap both map to x, and
            // the one listed later is kept.
            mzmapMap.put(planName, mzmapFile.getAbsolutePath());
        }
        return mzmapMap;
    }

    /**
     * 载入工程
     */
    private void loadData(String mzmapPath, boolean isOpenNewProject, XmlMap xmlMap) throws Exception {

        // Called on openData's worker thread after openProject succeeds; builds the map from the
        // pooled workspaces, then hands the UI-facing steps to the UI thread.
        MZLog.MZStabilityLog("xmlPath = " + mzmapPath + ", isOpenNewProject = " + isOpenNewProject);

        File file = new File(mzmapPath);
        String projectFolderName = file.getParentFile().getName();




        // The data name is the project folder's name, e.g. proj for /sd/proj/a.mzmap.
        MapzoneConfig.getInstance().setDataName(projectFolderName);
        // The control's own initGeoMap runs before the helper's initGeoMap below, which reads
        // mapControl.getGeoMap().
        mapControl.initGeoMap();

        initGeoMap(xmlMap, BaseObjectPool.getDefault().getWorkspacesList());

        // Runs after the layers are created, and only falls back to the full extent when no usable
        // centre was saved.
        initMapCenter();

        AdjunctManager.reset();

        // Listeners' afterDataOpen runs here on the worker thread, before the map is registered
        // with the application and refreshed.
        afterDataOpen(mzmapPath);

        MapzoneApplication.getInstance().setMainMapControl(mapControl);

        mapControl.getGeoMap().refreshAsync();

        // Selection listeners, including MainPageStateBiz, are attached only when the context is a
        // BaseMainActivity.
        if (context instanceof BaseMainActivity) {

            mapControl.addSelectionChangedListener((BaseMainActivity) context);
            mapControl.addSelectionChangedListener(MainPageStateBiz.getInstance());

        }

        mapControl.getGeoMap().onTransformChanged();

        // Repairs a NaN, zero or negative view left by the saved or document settings.
        ensureMapOpenedNormally(mapControl);
        // Offsets come from a file named after the project folder inside it, e.g.
        // /sd/proj/proj.offset.
        List<TileOffsetBean> tileOffsetBeans = FileUtils.loadTileOffsetFile(new File(file.getParent() + "/" +
                file.getParentFile().getName() + ".offset"));


        List<ILayer> layers = mapControl.getTileLayerManager().getLayers();
        for (int i = 0; i < layers.size(); i++) {
            ILayer layer = layers.get(i);
            if (layer instanceof MzLocalTileLayer) {
                MzLocalTileLayer localTileLayer = (MzLocalTileLayer) layer;
                // Each local tile layer is first reset to zero offsets, so a layer missing from
                // the file, or an empty file, does not keep earlier offsets; the first entry whose
                // layer name matches exactly then sets both offsets.
                localTileLayer.getTileSchema().setOriginXOffset(0);
                localTileLayer.getTileSchema().setOriginYOffset(0);
                for (TileOffsetBean tileOffsetBean : tileOffsetBeans) {
                    if (layer.getName().equals(tileOffsetBean.getLayerName())) {
                        localTileLayer.getTileSchema().setOriginXOffset(tileOffsetBean.getOffsetX());
                        localTileLayer.getTileSchema().setOriginYOffset(tileOffsetBean.getOffsetY());
                        break;
                    }
                }

            }
        }


        // The selection, the opened project and the page state are announced on the UI thread, in
        // turn with the user's own state changes (a state set from this thread while the user
        // opens the create bar left state MAP_STATE_SELECT with the create bar on).
        ((Activity) context).runOnUiThread(() -> {
            mapControl.getGeoMap().onSelectionChanged();
            // isOpenNewProject is openData's isCreate: a newly created project sends the openData
            // broadcast, any other open sends MapManageActivity's open-project action.
            if (isOpenNewProject) {
                MZLog.MZStabilityLog("自动打开创建的工程后，跳到工程属性页面");
                Intent intent = new Intent("openData");
                context.sendBroadcast(intent);
            } else {
                Intent intent = new Intent(MapManageActivity.INTENT_ACTION_OPEN_PROJECT);
                context.sendBroadcast(intent);
            }
            if (APPConfiguration.MainPager.isShowRegionLocation) {
                ((BaseMainActivity) context).initRegionRelation();
            }
            ((BaseMainActivity) context).setState(MainPageStateBiz.MAP_STATE_SELECT);
        });
    }

    /**
     * Shows the full extent only when no centre is saved or both saved coordinates are 0; a saved
     * centre with just one zero coordinate keeps the view set in setMapCenterAndScale.
     */
    private void initMapCenter() {
        double[] mapCenter = MapzoneConfig.getInstance().getMapCenter();

        if (mapCenter == null || (mapCenter[0] == 0 && mapCenter[1] == 0)) {
            mapControl.FullExtent();

        }

    }

    /**
     * 通过map 的xml 和workspace初始化地图
     *
     * @param xmlMap
     * @param workspaces
     */
    public void initGeoMap(XmlMap xmlMap, List<IFeatureWorkspace> workspaces) {
        // Returns without changes when the control has no GeoMap. Settings, including the
        // coordinate system, are applied before the data layers are cleared and recreated.
        MZLog.MZStabilityLog("");
        GeoMap geoMap = mapControl.getGeoMap();
        if (geoMap == null) return;
        initGeoMapSettings(xmlMap, geoMap);
        geoMap.clearDataLayers();
        // 逆向添加图层
        for (int i = workspaces.size() - 1; i >= 0; i--) {
            // Index 0 is handled last and is also the workspace whose settings
            // initFeatureLayerSettings uses, so the list must hold at least one workspace.
            IFeatureWorkspace workspace = workspaces.get(i);
            XmlMapManager.createFeature(xmlMap, workspace, geoMap);
        }
        XmlMapManager.initFeatureLayerSettings(mapControl, xmlMap, workspaces.get(0));
        XmlMapManager.setTileLayerManager(mapControl, xmlMap);
        // Runs last, once feature and tile layers exist, and persists where the opened data lives.
        setMapzoneConfig(xmlMap);
    }

    private void setMapzoneConfig(XmlMap xmlMap) {
        MZLog.MZStabilityLog("");
        // The root dir is the document path up to its last separator, so /sd/proj/a.mzmap gives
        // /sd/proj; the document path is stored under several keys, including XMLPATH.
        String xmlPath = xmlMap.getXmlPath();
        MapzoneConfig mzConf = MapzoneConfig.getInstance();
        mzConf.setMapTransparent(xmlMap.getMapTransparent());
        mzConf.saveLastMzmapPath(xmlPath);
        mzConf.setDataMzmapPath(xmlPath);
        mzConf.setDataZdbPath(xmlMap.getZdbPath());
        mzConf.setDataRootDir(xmlPath.substring(0, xmlPath.lastIndexOf(File.separator)));
        mzConf.putString("XMLPATH", xmlMap.getXmlPath());

    }

    /**
     * 初始化地图的设置
     */
    private void initGeoMapSettings(XmlMap xmlMap, GeoMap geoMap) {
        // Exceptions are logged and swallowed so loadData continues; the map then keeps whatever
        // settings were applied before the failure.
        try {
            MZLog.MZStabilityLog("");
            if (geoMap == null) {
                MZLog.MZStabilityLog("initGeoMapSettings geoMap = null");
            }
            // 4490 is used when no XmlMap is given; otherwise the document's SRID decides.
            int srid = 4490;
            if (xmlMap != null) {
                srid = xmlMap.getSrid();
                MZLog.MZStabilityLog("initGeoMapSettings srid ->" + srid);
            } else {
                MZLog.MZStabilityLog("initGeoMapSettings xmlMap = null");
            }
            CoordinateSystem coorinate = CoordinateSystem.create(srid);
            // 设置基础信息
            geoMap.setMapName(xmlMap.getName());
            geoMap.setMapUid(xmlMap.getUid());
            // The same CoordinateSystem instance becomes both the current and the origin system.
            geoMap.setCoordinateSystem(coorinate, false);
            geoMap.setOriginCoordinateSystem(coorinate);
            // Centre and scale are applied only after the coordinate system is set.
            setMapCenterAndScale(xmlMap, geoMap);
        } catch (Exception e) {
            MZLog.MZStabilityLog(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Prefers the view saved in MapzoneConfig, a centre array of x, y and SRID plus a scale, and
     * falls back to the document's centre and scale when the array is missing or any of the four
     * is 0. Saved {120.5, 30.2, 4490} with scale 10000 is restored as a GeoPoint in SRID 4490;
     * {120.5, 30.2, 0} uses the document instead.
     */
    public static void setMapCenterAndScale(XmlMap xmlMap, GeoMap geoMap) {

        try {
            MZLog.MZStabilityLog("");
            double[] mapCenter = MapzoneConfig.getInstance().getMapCenter();

            double mapScale = MapzoneConfig.getInstance().getMapScale();

            if (mapCenter == null || mapCenter[0] == 0 || mapCenter[1] == 0
                    || mapCenter[2] == 0 || mapScale == 0) {

                geoMap.setMapScale(xmlMap.getMapscale());

                geoMap.SetMapCenter(xmlMap.getCenterx(), xmlMap.getCentery());
            } else {
                mzPoint point = new mzPoint(mapCenter[0], mapCenter[1]);
                point.setSrid((int) mapCenter[2]);

                GeoPoint geoPoint = new GeoPoint(CoordinateSystem.create((int) mapCenter[2]), point);

                geoMap.setMapScale(mapScale);

                geoMap.SetMapCenter(geoPoint);
            }
            // saveMapInfo runs on both branches, after centre and scale are applied.
            geoMap.saveMapInfo();
        } catch (Exception e) {
            // The trace comes from a new Throwable, so the log shows the path into this method
            // rather than the frames of e; e's message and trace are logged after it.
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            StringBuilder sb = new StringBuilder();
            if (stackTrace != null) {
                for (int i = 0; i < stackTrace.length; i++) {
                    sb.append(stackTrace[i].getClassName()).append(".").append(stackTrace[i].getMethodName()).append("(").append(stackTrace[i].getFileName()).append(":").append((stackTrace[i].getLineNumber())).append(")").append("\n");
                }
            }
            MZLog.i("堆栈信息：" + sb.toString());
            MZLog.MZStabilityLog(e.getMessage());
            e.printStackTrace();
        }


    }

    /**
     * 拷贝高级设置
     *
     * @param xmlPath
     */
    private void checkAdvanceSetting(String xmlPath) {
        // Passes the fixed name advanced_settings.cus, the document's folder and
        // Constance.FORM_TEXT_SIZE to TransmissionFileUtils.copyXmlToSdCard; an empty path does
        // nothing.
        if (TextUtils.isEmpty(xmlPath)) {
            return;
        }
        File file = new File(xmlPath);
        TransmissionFileUtils
                .copyXmlToSdCard(context, "advanced_settings.cus", file.getParent(), Constance.FORM_TEXT_SIZE);
    }

    /**
     * 提示上次工程 情况
     */
    public void showProjectPrompt() {
        // Offers to reopen the last project: returns silently when none is stored, shows a toast
        // when its folder is gone or holds no .zdb, and otherwise shows the prompt. A missing
        // .mzmap next to a present .zdb still gets the prompt, with a null path that makes its
        // button show a toast instead of opening.
        MZLog.MZStabilityLog("");
        String lastMapPath = MapzoneConfig.getInstance().getLastMzmapPath();
        // 如果没加载过
        if (TextUtils.isEmpty(lastMapPath)) {
            return;
        }
        File mzmapFile = new File(lastMapPath);
        if (!mzmapFile.getParentFile().exists()) {

            Toast.makeText(context, "上次加载的数据已被删除", Toast.LENGTH_LONG).show();
            return;
        }

        // 路径不合法
        if (lastMapPath.lastIndexOf("/") == -1) {
            return;
        }

        // newPath is the folder, e.g. /sd/proj for /sd/proj/a.mzmap, and it is searched for a
        // .zdb.
        String newPath = lastMapPath.substring(0, lastMapPath.lastIndexOf("/"));
        String zdbName = GetFileName(newPath);


        if (zdbName != null) {
            File zdbFile = new File(newPath + "/" + zdbName);
            String openPath = null;

            if (mzmapFile.exists()) {
                openPath = lastMapPath;
            }
            showProjectPromptDialog(openPath, zdbFile);
        } else {
            Toast.makeText(context, "数据目录下没有zdb文件", Toast.LENGTH_LONG).show();
        }
    }

    /*
     * 获取数据目录下第一个zdb文件的文件名
     *
     * @param dirPath
     *
     * @return
     */
    public static String GetFileName(String dirPath) {
        // Returns the first non-directory entry, in listFiles order, whose trimmed name ends with
        // .zdb in any letter case, or null when there is none; the name itself is returned
        // untrimmed.
        MZLog.MZStabilityLog("");
        String name = null;
        File dirFile = new File(dirPath);
        File[] files = dirFile.listFiles();
        for (File f : files) {
            if (!f.isDirectory()) {
                String fileName = f.getName();
                if (fileName.trim().toLowerCase().endsWith(".zdb")
                        || fileName.trim().toLowerCase().endsWith(".ZDB")) {
                    name = fileName;
                    break;
                }
            }
        }
        return name;
    }

    /**
     * 展示工程提示对话框
     *
     * @param filePath
     * @param mzmapFile
     */
    private void showProjectPromptDialog(String filePath, File mzmapFile) {
        // The second parameter receives the .zdb file from showProjectPrompt. The time shown is
        // the .mzmap's last-modified time when filePath is set, otherwise the .zdb's; the name
        // comes from the folder both share.
        MZLog.MZStabilityLog("");
        long lastUseTime;
        if (filePath != null) {
            File file = new File(filePath);
            lastUseTime = file.lastModified();
        } else {
            lastUseTime = mzmapFile.lastModified();
        }


        // The year, month and day fields carry Chinese unit characters and the time uses a 24-hour
        // clock.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA);

        String dateStr = dateFormat.format(lastUseTime);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_open_data__layout, null);
        TextView tv_map_name = (TextView) view.findViewById(R.id.tv_map_name);
        tv_map_name.setText(getLastProjectName(mzmapFile));

        TextView tv_last_open_time = (TextView) view.findViewById(R.id.tv_last_open_time);
        tv_last_open_time.setText(dateStr);

        TextView dialog_versionname_tv = (TextView) view.findViewById(R.id.dialog_versionname_tv);

        dialog_versionname_tv.setText("版本:" + MapzoneApplication.getInstance().getVersionName());

        // The button reopens with isCheckError true, so the validity check runs unless the
        // CHECKDATA flag skips it; the dialog is dismissed either way.
        AlertDialog dialog = AlertDialogs.getInstance().createDialog(context, view, Constances.app_name, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View view, Dialog dialog) {
                if (filePath != null) {
                    MZLog.MZStabilityLog("打开最近一次使用的工程数据");
                    // 打开最近一次使用的工程
                    asyncOpenProject(context, filePath, true);
                } else {
                    MZLog.MZStabilityLog("mzmap文件丢失，请重新打开工程");
                    AlertDialogs.getInstance().showShortToast(context, "mzmap文件丢失，请重新打开工程");
                }
                dialog.dismiss();
            }
        });
        // The dialog height is adapted through ViewUtils with 370 before it is shown.
        ViewUtils.adaptiveAialogHeight(dialog, 370);
        dialog.show();
    }

    /**
     * 异步打开工程地图
     *
     * @param context      上下文
     * @param mzmapPath    工程地址
     * @param isCheckError 是否检测工程数据有效
     */
    public void asyncOpenProject(final Context context, final String mzmapPath,
                                 final boolean isCheckError) {
        // Opens an existing project: isCreate is false, so loadData later sends the open-project
        // broadcast rather than openData.
        asyncOpenProject(context, mzmapPath, isCheckError, false);
    }

    public void asyncOpenProject(final Context context, final String mzmapPath,
                                 final boolean isCheckError, final boolean isCreate) {

        // A missing .mzmap returns with no message. Otherwise diagnostics are logged,
        // SecurityCheck checks the project folder, and its result is moved to the UI thread before
        // openData runs or an error dialog appears.
        MZLog.MZStabilityLog("打开工程 : mzmapPath = " + mzmapPath);

        File file = new File(mzmapPath);
        if (!file.exists()) {
            return;
        }
        // The diagnostic logging is wrapped so a failure while reading or logging the document
        // cannot stop the open.
        try {
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            StringBuilder sb = new StringBuilder();
            if (stackTrace != null) {
                for (int i = 0; i < stackTrace.length; i++) {
                    sb.append(stackTrace[i].getClassName()).append(".").append(stackTrace[i].getMethodName()).append("(").append(stackTrace[i].getFileName()).append(":").append((stackTrace[i].getLineNumber())).append(")").append("\n");
                }
            }
            String stackTraceMessage = sb.toString();

            File mzmapfile = new File(mzmapPath);
            if (mzmapfile.exists()) {
                MZLog.MZStabilityLog("asyncOpenProject " + mzmapPath + "   \n");

                // The whole document text is logged, followed by the time, the thread name and the
                // caller's stack.
                MZLog.MZStabilityLog(FileUtils.getStringByFile(mzmapfile));
            }

            MZLog.MZStabilityLog("time :  " + DateTimeUtil.getCurrentDateTime() + "   " + System.currentTimeMillis());
            MZLog.MZStabilityLog("当前线程：" + Thread.currentThread().getName());
            MZLog.MZStabilityLog("堆栈信息：" + stackTraceMessage);
        } catch (Exception e) {
            MZLog.MZStabilityLog(Log.getStackTraceString(e));
        }


        SecurityCheck.checkData(context, file.getParentFile().getAbsolutePath(), new MzCallBack<String>() {
            @Override
            protected void onResult_try(boolean isSuccess, String message) throws Exception {

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both outcomes run on the UI thread: openData then starts its own worker
                        // thread, and a failure shows SecurityCheck's message in a dialog.
                        if (isSuccess) {
                            openData(context, mzmapPath, isCheckError, isCreate);
                        } else {
                            AlertDialogs.showCustomViewDialog(context, message);
                        }
                    }
                });
            }
        });
    }

    /**
     * 打开工程数据
     *
     * @param context
     * @param mzmapPath
     * @param isCheckError
     * @param isCreate
     */
    private void openData(Context context, String mzmapPath, boolean isCheckError, boolean isCreate) {

        // Logs the same diagnostics as asyncOpenProject, then does the whole open on a new thread
        // so parsing and database work stay off the UI thread; the stage stored in
        // OpenProjectExecuteStep decides where it starts.
        try {
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            StringBuilder sb = new StringBuilder();
            if (stackTrace != null) {
                for (int i = 0; i < stackTrace.length; i++) {
                    sb.append(stackTrace[i].getClassName()).append(".").append(stackTrace[i].getMethodName()).append("(").append(stackTrace[i].getFileName()).append(":").append((stackTrace[i].getLineNumber())).append(")").append("\n");
                }
            }
            String stackTraceMessage = sb.toString();

            File mzmapfile = new File(mzmapPath);
            if (mzmapfile.exists()) {
                MZLog.MZStabilityLog("openData " + mzmapPath + "   \n");

                MZLog.MZStabilityLog(FileUtils.getStringByFile(mzmapfile));
            }

            MZLog.MZStabilityLog("time :  " + DateTimeUtil.getCurrentDateTime() + "   " + System.currentTimeMillis());
            MZLog.MZStabilityLog("当前线程：" + Thread.currentThread().getName());
            MZLog.MZStabilityLog("堆栈信息：" + stackTraceMessage);
        } catch (Exception e) {
            MZLog.MZStabilityLog(Log.getStackTraceString(e));
        }

        new Thread() {
            @Override
            public void run() {
                // 保存错误信息的集合
                List<ProjectCheckErrorBean> projectCheckErrorBeans = new ArrayList<>();
                // The project folder, e.g. /sd/proj for /sd/proj/a.mzmap, is what the hook and the
                // validity check receive.
                String projectPath = new File(mzmapPath).getParent();


                OpenProjectExecuteStep openProjectExecuteStep = OpenProjectExecuteStep.getInstance();
                // Step 0 means a fresh open. A retry started from showErrorMessage arrives with a
                // higher step and skips the before-open hook, and also the validity check unless
                // the hook raised the warning.
                if (openProjectExecuteStep.getExecuteStep() == 0) {
                    ProjectOperationListen projectOperationListen = MapzoneApplication.getInstance().getProjectOperationListen();
                    if (projectOperationListen != null) {
                        // The step is set to 0 and moves to 1 only when the hook reports nothing,
                        // so after a hook warning the continue choice bumps 0 to 1 and the retry
                        // goes straight to the validity check.
                        OpenProjectExecuteStep.getInstance().setExecuteStep(0);
                        List<ProjectCheckErrorBean> listProjectCheckErrorBeans = projectOperationListen.beforeProjectOpenOperation(projectPath, context);
                        if (listProjectCheckErrorBeans != null && listProjectCheckErrorBeans.size() > 0) {
                            projectCheckErrorBeans.addAll(listProjectCheckErrorBeans);
                        }
                    }
                    if (projectCheckErrorBeans.isEmpty()) {
                        OpenProjectExecuteStep.getInstance().setExecuteStep(1);
                    }
                }
                // Every listener is asked about the first error even after one returns true; the
                // dialog appears only if none does, and the open stops either way.
                if (projectCheckErrorBeans.size() > 0) {
                    boolean isDeal = false;

                    for (IDataOpenListener dataOpenListener : dataOpenListeners) {
                        boolean b = dataOpenListener.openDataFailed(projectCheckErrorBeans.get(0).getCheckErrorMesage());
                        if (b) {
                            isDeal = true;
                        }
                    }
                    if (!isDeal) {
                        showErrorMessage(context, projectCheckErrorBeans, mzmapPath, isCheckError, isCreate);
                    }
                    return;
                }

                if (openProjectExecuteStep.getExecuteStep() == 1) {
                    if (isCheckError) {
                        // The CHECKDATA key is the last path segment, the folder name, e.g. proj
                        // for /sd/proj. A stored true skips the check once and is reset to false,
                        // so the next open checks again.
                        String[] split1 = projectPath.split("/");
                        SharedPreferences sp = context.getSharedPreferences("CHECKDATA", Context.MODE_PRIVATE);
                        if (!sp.getBoolean(split1[split1.length - 1], false)) {//需要检测
                            projectCheckErrorBeans = ProjectValidityCheck.getInstance().projectCheck(projectPath, null);
                        } else {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean(split1[split1.length - 1], false);
                            editor.commit();
                        }

                        // Validity-check errors take the same route as the hook's: listeners
                        // first, then the dialog, and the thread ends.
                        if (projectCheckErrorBeans.size() > 0) {
                            boolean isDeal = false;
                            for (IDataOpenListener dataOpenListener : dataOpenListeners) {
                                boolean b = dataOpenListener.openDataFailed(projectCheckErrorBeans.get(0).getCheckErrorMesage());
                                if (b) {
                                    isDeal = true;
                                }
                            }
                            if (!isDeal) {
                                showErrorMessage(context, projectCheckErrorBeans, mzmapPath, isCheckError, isCreate);
                            }
                            return;
                        }
                    }
                    // Step 2 hands over to openProject, whose stages 0 to 2 all begin with the
                    // backup.
                    OpenProjectExecuteStep.getInstance().setExecuteStep(2);
                }

                // openProject returns null on success; null is turned into an empty list so one
                // size check covers both outcomes.
                List<ProjectCheckErrorBean> openProjectCheckErrorBeans = openProject(context, mzmapPath, null, openProjectExecuteStep.getExecuteStep());
                if (openProjectCheckErrorBeans == null) {
                    openProjectCheckErrorBeans = new ArrayList<>();
                }

                if (openProjectCheckErrorBeans.size() > 0) {
                    boolean isDeal = false;
                    for (IDataOpenListener dataOpenListener : dataOpenListeners) {
                        boolean b = dataOpenListener.openDataFailed(openProjectCheckErrorBeans.get(0).getCheckErrorMesage());
                        if (b) {
                            isDeal = true;
                        }
                    }
                    if (!isDeal) {
                        showErrorMessage(context, openProjectCheckErrorBeans, mzmapPath, isCheckError, isCreate);
                    }

                } else {
                    try {
                        // The XmlMap is read from XmlMapManager instead of being returned by
                        // openProject; an exception from loadData is logged and ends the thread.
                        loadData(mzmapPath, isCreate, XmlMapManager.getInstance(null).getXmlMap());
                    } catch (Exception e2) {
                        MZLog.MZStabilityLog(e2.getMessage());
                        e2.printStackTrace();
                    }
                }
            }
        }.start();
    }


    /**
     * Joins only the stack frames, each followed by two spaces; the exception's message and cause
     * are left out. A two-frame trace gives "A.f(A.java:3)  B.g(B.java:9)  ".
     */
    public static String getExceptionMessage(Exception e) {
        StringBuffer stringBuffer = new StringBuffer();
        StackTraceElement[] stackTrace = e.getStackTrace();
        for (StackTraceElement stackTraceElement : stackTrace) {
            stringBuffer.append(stackTraceElement);
            stringBuffer.append("  ");
        }
        return stringBuffer.toString();
    }

    private void showErrorMessage(final Context context, final List<ProjectCheckErrorBean> projectCheckErrorBeans
            , final String mzmapPath, final boolean isCheckError, final boolean isCreate) {
        // Called from the worker thread, so it re-posts itself to the UI thread with the same
        // arguments and returns; the dialogs are therefore always built on the main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ((Activity) context).runOnUiThread(() -> showErrorMessage(context, projectCheckErrorBeans, mzmapPath, isCheckError, isCreate));
            return;
        }
        String appName = MapzoneConfig.getInstance().getAppName();
        ProjectCheckErrorBean projectCheckErrorBean = projectCheckErrorBeans.get(0);
        String checkErrorMesage = projectCheckErrorBean.getCheckErrorMesage();
        // Only the first error decides, and its sign is dropped: 500 offers to close the loaded
        // database, 400 closes the app, anything below 200 is a warning that may be skipped, and
        // the rest, such as -200 from a failed database open, goes to
        // ProjectValidityCheck.showErrorMessage.
        int checkErrorCode = Math.abs(projectCheckErrorBean.getCheckErrorCode());
        if (checkErrorCode == 500) {
            AlertDialogs.getInstance().showCustomViewDialog(context, appName, checkErrorMesage, true, new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener_try(View view, Dialog dialog) {
                    dialog.dismiss();
                    // The database is closed only if DataManager reports loaded data, using the
                    // zdb path stored in MapzoneConfig.
                    if (DataManager.getInstance().isLoadData()) {
                        OpenProjectHelper.closeProjectDB(MapzoneConfig.getInstance().getDataZdbPath());
                    }
                }
            });
        } else if (checkErrorCode == 400) {
            AlertDialogs.getInstance().showCustomViewDialog(context, appName, checkErrorMesage, true, new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener_try(View view, Dialog dialog) {
                    dialog.dismiss();
                    MapzoneApplication.getInstance().closeApp();
                }
            });
        } else if (checkErrorCode < 200) {

            String message = checkErrorMesage + "\n错误提醒不影响工程的正常打开，是否要继续打开工程？";

            AlertDialogs.getInstance().showDialog(context, appName, message, "继续打开", false
                    , new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener_try(View view, Dialog dialog) {
                    dialog.dismiss();
                    // Cancel just closes the dialog and leaves the open stopped at the stored
                    // stage.
                    if (view.getId() == R.id.dialog_cancel) {
                        return;
                    }
                    // 从下一步继续打开
                    int executeStep = OpenProjectExecuteStep.getInstance().getExecuteStep();
                    // The stored stage names the step that raised the warning, so adding 1 resumes
                    // after it: a backup failure stored at 2 resumes at 3 and skips the backup.
                    // The retry goes through asyncOpenProject and its security check again.
                    executeStep += 1;
                    OpenProjectExecuteStep.getInstance().setExecuteStep(executeStep);
                    asyncOpenProject(context, mzmapPath, isCheckError, isCreate);
                }
            });
        } else {
            ProjectValidityCheck.showErrorMessage(context, projectCheckErrorBeans);
        }

    }

    /**
     * 获取上次打开的工程名
     *
     * @param mzmapFile mzmap文件
     * @return 未配置工程号显示文件夹名否者显示 工程号-工程名
     */
    private String getLastProjectName(File mzmapFile) {
        // Uses the folder name, prefixed with the project identifier when FileUtils finds one:
        // identifier P01 and folder forest give P01-forest, and an empty identifier gives forest.
        MZLog.MZStabilityLog("");
        String name = null;

        String fileName = mzmapFile.getParentFile().getName();
        String projectInfo = FileUtils.getProjectIdentify(mzmapFile.getAbsolutePath());

        if (TextUtils.isEmpty(projectInfo)) {
            name = fileName;
        } else {
            name = projectInfo + "-" + fileName;
        }
        return name;
    }

    /**
     * Listeners run on the calling worker thread; the form refresh and the warning dialog are then
     * posted to the UI thread.
     */
    private void afterDataOpen(String xmlPath) {
        for (IDataOpenListener dataOpenListener : dataOpenListeners) {
            dataOpenListener.afterDataOpen(xmlPath);
        }


        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FormBusinessManager.getInstance().getDefaultDynamicFormBusiness().refresh();
                showCheckError(context);

            }
        });


    }

    /**
     * Shows every warning ProjectValidityCheck holds, each followed by a newline, in one dialog;
     * with no warnings nothing is shown.
     */
    private void showCheckError(Context context) {
        List<String> warning = ProjectValidityCheck.getInstance().getWarning();
        if (ListUtils.isEmpty(warning)) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : warning) {
            stringBuilder.append(s);
            stringBuilder.append("\n");
        }
        AlertDialogs.getInstance().showCustomViewDialog(context, stringBuilder.toString());
    }

    /**
     * Runs at stage 5 of openProject on the worker thread, in registration order.
     */
    private void beforeDataOpen(String xmlPath) {
        for (IDataOpenListener dataOpenListener : dataOpenListeners) {
            dataOpenListener.beforeDataOpen(xmlPath);
        }
    }

    /**
     * Returns the field itself, not a copy, so changes made through it change which listeners are
     * notified.
     */
    public ArrayList<IDataOpenListener> getDataOpenListeners() {
        return dataOpenListeners;
    }

    public void registDataOpenListener(IDataOpenListener dataOpenListener) {
        // contains uses equals, so a listener equal to a registered one is not added a second
        // time.
        if (!dataOpenListeners.contains(dataOpenListener)) {
            dataOpenListeners.add(dataOpenListener);
        }
    }

    public void removeDataOpenListener(IDataOpenListener dataOpenListener) {
        // remove(Object) drops the first equal entry; a listener that was never registered is
        // ignored.
        if (dataOpenListeners.contains(dataOpenListener)) {
            dataOpenListeners.remove(dataOpenListener);
        }
    }

    /**
     * 数据打开监听器
     */
    public interface IDataOpenListener {
        /**
         * 数据打开失败时执行
         *
         * @param errorMessage 错误信息
         * @return 是否自己处理数据打开失败
         */
        boolean openDataFailed(String errorMessage);

        /**
         * 开始打开数据前执行
         *
         * @param xmlPath
         */
        void beforeDataOpen(String xmlPath);

        /**
         * 数据打开后执行
         *
         * @param xmlPath
         */
        void afterDataOpen(String xmlPath);
    }

}

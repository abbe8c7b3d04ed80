/*
 * Loads, switches and saves a map document: an XML file (mzmap) describing layers, styles, view
 * and tile layers, backed by a ZDB spatial data file in the same folder. Loading parses the XML,
 * locates the ZDB, opens a workspace, builds the XmlMap under a lock and starts loading thematic
 * plans in the background. Switching a plan, or the static setup helpers, turn an XmlMap into
 * feature layers, layer settings and visible tile layers on a MapControl. Saving runs the other
 * way: live map state is copied into the XmlMap, a clone is taken under the lock and written to a
 * temp file that replaces the document, with the old one kept as a backup. One shared instance
 * holds the current document, the loaded plans and the last error.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.calvira.dradavo.utils.FileUtils;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import main.cn.dradavo.mapzone.map_controls.assist.pool.BaseObjectPool;
import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueValueFeatureRender;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerManager;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean.XmlLayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean.XmlLayerDataSource;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean.XmlTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils.ErrorMessage;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils.MapDocumentOperateEvent;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlMapManager {
    /**
     * Last failure reported by initXmlMap or openMzmap, either the builder's ErrorMessage or code
     * 2 with the exception text; read back through getErrorInfo.
     */
    private ErrorMessage errorInfo;

    /**
     * Guards replacing xmlMap and cloning it, so saveXml never snapshots a document that
     * initXmlMap or saveDefaultXml is still filling in.
     */
    private final Object lockObject = new Object();
    private static XmlMapManager xmlMapManager;
    /**
     * The currently open document; replaced by initXmlMap, openMzmap and saveDefaultXml, and set
     * to null when a build fails.
     */
    private XmlMap xmlMap;

    /**
     * Static so the static initFeatureLayerByXmlLayer can build renderers and the overloads
     * without a Context can reuse it; it holds whatever Context was given when the instance was
     * first created.
     */
    private static Context context;
    /**
     * Name of the plan last applied by switchProjectPlan; used only to skip switching to the plan
     * that is already active.
     */
    private String projectPlanName = "";
    /**
     * Plan name to parsed XmlMap. A concurrent map because initProjectPlan writes it from a
     * background thread while UI-thread callers may read it.
     */
    private Map<String, XmlMap> projectPlans = new ConcurrentHashMap<>();

    private XmlMapManager(Context context) {
        XmlMapManager.context = context;
    }

    /**
     * Creates the instance on the first call only; later calls return it and ignore their Context,
     * so the static context stays the first one passed in.
     */
    public static XmlMapManager getInstance(Context context) {
        if (xmlMapManager == null) {
            xmlMapManager = new XmlMapManager(context);
        }
        return xmlMapManager;
    }

    // 获取地图配置文件
    public XmlMap getXmlMap() {
        // Null until a document has been loaded, and null again after initXmlMap or openMzmap
        // fails to build one.
        return xmlMap;
    }

    /**
     * 将FeatureLayer打包到XmlLayer
     *
     * @param geoMap GeoMap
     */
    private void saveVecLayerToXml(GeoMap geoMap) {
        // Rebuilds the document's layer entries from the GeoMap's feature layers, in the map's
        // order. An existing XmlLayer with the same name is reused and updated in place by build;
        // the rebuilt list is appended after clearDataLayer empties the old data layers.
        List<FeatureLayer> featureLayerList = geoMap.getFeatureLayers();
        List<XmlLayer> xmlLayerList = new ArrayList<>();
        for (FeatureLayer featureLayer : featureLayerList) {
            XmlLayer xmlLayer = xmlMap.getXmlLayerByName(featureLayer.getName());
            if (xmlLayer == null) {
                xmlLayer = new XmlLayer();
            }
            XmlLayer.Builder.build(featureLayer, xmlLayer);
            xmlLayerList.add(xmlLayer);
        }
        xmlMap.clearDataLayer();
        xmlMap.getLayers().addAll(xmlLayerList);
    }

    /**
     * @param featureLayer featureLayer
     * @param zdbPath      zdbPath
     * @param featureWorkspace featureWorkspace
     * @return XmlLayer
     */
    @Deprecated
    public XmlLayer convertToXmlLayer(FeatureLayer featureLayer, String zdbPath, IFeatureWorkspace featureWorkspace) {
        XmlLayer xmlLayer = new XmlLayer();
        // The data source keeps only the file name, e.g. "/sdcard/p/data.zdb" is stored as
        // "data.zdb", so the reference is resolved relative to the mzmap's folder.
        XmlLayer.Builder.build(featureLayer, xmlLayer);
        xmlLayer.setDataSource(new XmlLayerDataSource(new File(zdbPath).getName(), "zdb", xmlLayer.getTableName()));
        return xmlLayer;
    }

    public void insertDefaultXmlLayer(MapControl mapControl, FeatureLayer featureLayer, int index, String path) {
        // Appends the new entry and then saves through saveXml, which runs asynchronously by
        // default.
        XmlLayer xmlLayer = XmlLayer.Builder.createDefaultXmlLayer(featureLayer, index, path);
        xmlMap.getLayers().add(xmlLayer);
        this.saveXml(mapControl);
    }

    // 保存离线地图图片信息
    public void saveTileLayerToXml(MapControl mapControl) {

        // Syncs tile entries with the tile manager: a visible MzTileLayer gets an entry (created
        // if missing), a hidden one loses its entry, other layer types are skipped. Entries for
        // layers the manager no longer has are left as they are.
        List<ILayer> layers = mapControl.getTileLayerManager().getLayers();
        // 遍历判断图层是否存在,不存在就添加
        for (ILayer layer : layers) {
            if (!(layer instanceof MzTileLayer)) {
                continue;
            }

            XmlTileLayer xmlTileLayer = getXmlMap().getXmlTileLayerByName(layer.getName());
            if (layer.getLayerVisible()) {
                if (xmlTileLayer == null) {
                    xmlTileLayer = new XmlTileLayer();
                    xmlMap.tileLayers.add(xmlTileLayer);
                }
                xmlTileLayer.setName(layer.getName());
            } else {
                if (xmlTileLayer != null) {
                    xmlMap.tileLayers.remove(xmlTileLayer);
                }
            }
        }
    }

    /**
     * Returns 0 when the plan is already active or was applied, -1 when no plans are loaded and -2
     * when the name is unknown. Plans are filled in on a background thread, so a call soon after
     * initXmlMap can get -1 or -2 for a plan that is still loading.
     */
    public int switchProjectPlan(String planName, MapControl mapControl) {
        if (projectPlanName != null && projectPlanName.equals(planName)) {
            return 0;
        }
        XmlMap xmlMap = getProjecPlan(planName);
        if (xmlMap == null) {// -1:没有任何专题方案；-2:该专题方案不存在
            return projectPlans == null || projectPlans.size() == 0 ? -1 : -2;
        }

        projectPlanName = planName;
        // The local plan shadows the field; from here on this.xmlMap is what drives the map setup
        // below.
        xmlMap.clone(this.xmlMap);
        // 关闭全部瓦片图层
        mapControl.getTileLayerManager().setAllLayerVisible(false);

        // Workspace is looked up in the shared object pool by the current document's ZDB path.
        IFeatureWorkspace workspace = (IFeatureWorkspace) BaseObjectPool.getDefault().lockObject(this.xmlMap.getZdbPath());
        GeoMap geoMap = mapControl.getGeoMap();
        // Order matters: the coordinate system and view come first, then layers are added, then
        // per-layer settings are applied to the map's data layers, then tile visibility, and
        // finally an asynchronous redraw.
        initGeoMapSettings(this.xmlMap, geoMap);
        createFeature(this.xmlMap, workspace, geoMap);
        initFeatureLayerSettings(mapControl, this.xmlMap, workspace);
        setTileLayerManager(mapControl, this.xmlMap);
        mapControl.getGeoMap().refreshAsync();
        return 0;
    }

    private void initGeoMapSettings(XmlMap xmlMap, GeoMap geoMap) {

        // 4490 is used only when no document is passed; otherwise the document's srid wins.
        int srid = 4490;
        if (xmlMap != null) {
            srid = xmlMap.getSrid();
            MZLog.MZStabilityLog("initGeoMapSettings->srid :" + srid);
        }
        CoordinateSystem coordinateSystem = CoordinateSystem.create(srid);
        // The same CoordinateSystem becomes both the display and the origin system, so the stored
        // center and scale are read in the document's own srid.
        geoMap.setCoordinateSystem(coordinateSystem, false);

        if (coordinateSystem == null) {
            MZLog.MZStabilityLog("initGeoMapSettings->coordinateSystem == null");
        }
        geoMap.setOriginCoordinateSystem(coordinateSystem);
        double mapScale = xmlMap.getMapscale();
        double centerpoint_x = xmlMap.getCenterx();
        double centerpoint_y = xmlMap.getCentery();
        // Both 0 and -1 mean "not set": a document with mapscale 0 leaves the GeoMap's current
        // scale untouched.
        if (mapScale != 0 && mapScale != -1) {
            geoMap.setMapScale(mapScale);
        }
        // The center is applied only if both coordinates are neither 0 nor -1, so a stored center
        // with x = 0 is treated as unset.
        if (centerpoint_x != 0 && centerpoint_x != -1 && centerpoint_y != 0 && centerpoint_y != -1) {
            geoMap.SetMapCenter(centerpoint_x, centerpoint_y, false);
        }
    }

    public List<String> getProjectPlans() {
        // Returns a fresh list of names; order follows the concurrent map's iteration, not the
        // order plans were added.
        List<String> projectPlanList = new ArrayList<>();
        for (String name : projectPlans.keySet()) {
            projectPlanList.add(name);
        }
        return projectPlanList;
    }

    public XmlMap getProjecPlan(String planName) {
        // Returns null for an unknown name, which switchProjectPlan maps to -1 or -2.
        if (projectPlans != null && projectPlans.containsKey(planName)) {
            return projectPlans.get(planName);
        }
        return null;
    }

    @Deprecated
    public int initXml(String xmlPath, MapControl mapControl) {
        return initXmlMap(mapControl.getContext(), xmlPath);
    }

    /**
     * Loads without thematic plans; initProjectPlan then just clears any previous plans.
     */
    public int initXmlMap(Context context, String xmlPath) {
        return initXmlMap(context, xmlPath, null);
    }

    /**
     * Same as the overload above but uses the Context stored when the instance was created.
     */
    public int initXmlMap(String xmlPath) {
        return initXmlMap(context, xmlPath, null);
    }

    // 初始化工程
    @Deprecated
    public int initXmlMap(Context context, String xmlPath, Map<String, String> projectPlanMap) {
        try {
            Element xmlElement = getDocumentElement(xmlPath);
            String zdbPath = getZdbPath(xmlPath);
            // getZdbPath reports failures as text codes; absolute paths start with a separator, so
            // a leading "-" marks a code, e.g. "-2" becomes -2.
            if (zdbPath.startsWith("-")) {
                return Integer.valueOf(zdbPath);
            }


            IFeatureWorkspace workspace = new ZDBWorkspace();

            // An open failure is turned into an IOException so it lands in the catch below and
            // yields code 2 with the path in the message.
            if (!workspace.open(zdbPath)) {
                throw new IOException("数据文件打开失败：" + zdbPath);
            }
            workspace.initPool(zdbPath);
            synchronized (lockObject) {
                XmlMap.Builder builder = new XmlMap.Builder(xmlElement, workspace);
                xmlMap = builder.build();
                // On a failed build the method returns before plans, paths, config or DataManager
                // are touched, leaving xmlMap null.
                if (xmlMap == null) {
                    // 获取错误信息碼
                    errorInfo = builder.getErrorMessage();
                    return errorInfo.getCode();
                }
                // Starts background plan loading with the same workspace; it returns before the
                // plans are ready.
                initProjectPlan(context, projectPlanMap, workspace);
                xmlMap.setZdbPath(zdbPath);
                xmlMap.setXmlPath(xmlPath);
            }
            // 把ZDB路径保存到配置
            MapzoneConfig.getInstance(context).putString("ZDBPATH", zdbPath);
            // 设置DataManager
            initDataManager(context, new File(xmlPath).getParent(), workspace);
        } catch (Exception e) {
            // Catches everything, including runtime failures from the builder or DataManager, and
            // reports them all as code 2.
            MapControl.saveError(e);
            errorInfo = new ErrorMessage(2, e.getMessage());
            return 2;
        }
        return 0;

    }

    // 同步加载所有专题方案，错误信息加入列表
    public List<ProjectCheckErrorBean> loadProjectPlan(Map<String, String> projectPlanMap, IFeatureWorkspace workspace, List<ProjectCheckErrorBean> errorbiList) {
        MZLog.MZStabilityLog("");
        projectPlans.clear();
        if (projectPlanMap != null && projectPlanMap.size() > 0) {
            XmlMap projecPlan;
            for (Map.Entry<String, String> item : projectPlanMap.entrySet()) {
                // getDocumentElement returns null when a plan file cannot be read or parsed; the
                // builder then receives null.
                Element xmlElement = getDocumentElement(item.getValue());

                XmlMap.Builder builder = new XmlMap.Builder(xmlElement, workspace);
                projecPlan = builder.build();
                if (projecPlan == null) {
                    ErrorMessage errorMessage = builder.getErrorMessage();
                    errorbiList.add(new ProjectCheckErrorBean("loadProjectPlan", errorMessage.getMessage(), -10));
                    continue;
                }

                projectPlans.put(item.getKey(), projecPlan);
            }
        }
        return errorbiList;
    }

    public void initProjectPlan(Context fatherContext, Map<String, String> projectPlan, IFeatureWorkspace workspace) {
        // Cleared on the calling thread before the task starts, so until the task finishes the
        // plan set is empty or partial.
        projectPlans.clear();
        if (projectPlan != null && projectPlan.size() > 0) {
            // Runs on the shared thread pool executor, so plan loading does not wait behind tasks
            // queued with plain execute(), such as asynchronous saves.
            new AsyncTask<Object, Integer, Map<String, String>>() {
                @Override
                protected Map<String, String> doInBackground(Object... params) {
                    // Errors are gathered by plan name and handed to onPostExecute, which runs on
                    // the UI thread where a dialog may be shown.
                    Map<String, String> errorMessagex = new HashMap<>();
                    XmlMap projecPlan;
                    for (String item : projectPlan.keySet()) {
                        String value = projectPlan.get(item);
                        Element xmlElement = getDocumentElement(value);

                        XmlMap.Builder builder = new XmlMap.Builder(xmlElement, workspace);
                        projecPlan = builder.build();
                        if (projecPlan == null) {
                            ErrorMessage errorMessage = builder.getErrorMessage();
                            errorMessagex.put(item, errorMessage.getMessage());
                            continue;
                        }
                        // Written from the worker thread; readers on other threads see plans
                        // appear one at a time.
                        projectPlans.put(item, projecPlan);
                    }
                    return errorMessagex;
                }

                @Override
                protected void onPostExecute(Map<String, String> errorMessages) {

                    // A dialog appears only when at least one plan failed; successful loads stay
                    // silent.
                    if (errorMessages != null && !errorMessages.isEmpty()) {
                        showErrorInfo(fatherContext, errorMessages);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }


    /**
     * Shows just one failure: the loop keeps the first entry in the HashMap's iteration order and
     * breaks, so with several failed plans which one is shown is not fixed.
     */
    private void showErrorInfo(Context context, Map<String, String> errorMessages) {
        String error = "";
        for (String key : errorMessages.keySet()) {
            error = "专题方案（" + key + "）加载失败，错误信息：" + errorMessages.get(key);
            break;
        }

        String title = MapzoneConfig.getInstance().getAppName();
        AlertDialogs.showCustomViewDialog(context, title, error);
    }

    public ErrorMessage getErrorInfo() {
        return errorInfo;
    }


    /**
     * Adds one FeatureLayer per document layer, in document order, for each layer whose table
     * exists in the workspace; layers whose table is missing are skipped without an error.
     */
    public static void createFeature(XmlMap xmlMap, IFeatureWorkspace featureWorkspace, GeoMap geoMap) {

        List<XmlLayer> xmlLayerList = xmlMap.getLayers();
        for (XmlLayer xmlLayer : xmlLayerList) {
            IFeatureClass featureClass = featureWorkspace.getFeatureClass(xmlLayer.getTableName());
            if (featureClass != null) {
                FeatureLayer featureLayer = new FeatureLayer(featureClass, xmlLayer.getName());
                geoMap.addLayer(featureLayer);
            }
        }
    }

    /**
     * Casts every data layer to FeatureLayer; layers with no matching document entry keep their
     * current settings. ensureLayerRightScale must run after the XML settings because it only acts
     * on layers left with scales 0/0 and edit visibility off.
     */
    public static void initFeatureLayerSettings(MapControl mapControl, XmlMap xmlMap, IFeatureWorkspace workspace) {
        for (ILayer layer : mapControl.getGeoMap().getDataLayers()) {
            FeatureLayer featureLayer = (FeatureLayer) layer;
            XmlLayer xmlLayer = xmlMap.getLayer(featureLayer.getName());
            if (xmlLayer == null) {
                continue;
            }
            initFeatureLayerByXmlLayer(featureLayer, xmlLayer);

            ensureLayerRightScale(featureLayer, workspace);
        }
    }

    /**
     * Needs the static context for the renderer, so the singleton must have been created first.
     */
    public static void initFeatureLayerByXmlLayer(FeatureLayer featureLayer, XmlLayer xmlLayer) {

        featureLayer.setFeatureRenderer(xmlLayer.getRenderer(context));
        // A minimum scale of -1 means no scale limit: both scales become 0 and edit visibility is
        // turned on, which makes ensureLayerRightScale skip the layer. A stored pair of 0/0
        // instead gives scales 0/0 with edit visibility off, so the visible range is computed from
        // the data.
        if (xmlLayer.getMinScale() == -1) {
            featureLayer.setMinVisibleScale(0);
            featureLayer.setMaxVisibleScale(0);
            featureLayer.setEditVisible(true);
        } else {
            featureLayer.setMinVisibleScale(xmlLayer.getMinScale());
            featureLayer.setMaxVisibleScale(xmlLayer.getMaxScale());
            featureLayer.setEditVisible(false);
        }
        featureLayer.setLayerVisible(xmlLayer.isVisible());
        featureLayer.setUniqueValueField(xmlLayer.getUniqueValueField());
        featureLayer.setEditable(xmlLayer.isEditable());
        featureLayer.setIsSelectable(xmlLayer.isSelectable());

        featureLayer.setFeatureAlpha(xmlLayer.alpha);

        // Label style is optional; a label max scale of -1 clears both label scale limits the same
        // way.
        if (xmlLayer.getLableStyle() != null) {
            featureLayer.setiLabel(xmlLayer.getLableStyle().getLabel());
            featureLayer.setLabelVisible(xmlLayer.getLableStyle().isCommonInfo_isShow());
            if (xmlLayer.getLableStyle().getCommonInfo_maxScale() == -1) {
                featureLayer.setMaxLabelVisibleScale(0);
                featureLayer.setMinLabelVisibleScale(0);
            } else {
                featureLayer.setMaxLabelVisibleScale(xmlLayer.getLableStyle().getCommonInfo_maxScale());
                featureLayer.setMinLabelVisibleScale(xmlLayer.getLableStyle().getCommonInfo_minScale());
            }
        }

    }

    /**
     * Applies the document's transparency to the map fill, hides every tile layer, then shows each
     * tile layer the document lists, except login-gated ones while the required login is missing.
     */
    public static void setTileLayerManager(MapControl mapControl, XmlMap xmlMap) {
        // 加载完成后读取mzmap文档设置地图透明与否
        SymbolUtils.changeFillStatus(mapControl.getGeoMap(), !xmlMap.getMapTransparent());

        TileLayerManager tileLayerManager = (mapControl.getTileLayerManager());
        if (tileLayerManager != null) {
            // 关闭全部瓦片图层
            tileLayerManager.setAllLayerVisible(false);

            List<XmlTileLayer> xmlTileLayerList = xmlMap.getTileLayers();


            for (XmlTileLayer xmlTileLayer : xmlTileLayerList) {
                String name = xmlTileLayer.getName();
                // 需要登录的图层在未登录时不显示
                if ((name.equals(TileLayerManager.LINDIXB_2018) ||
                        name.equals(TileLayerManager.LINDIXB_2010) ||
                        name.equals(TileLayerManager.LINDIXB_2017) ||
                        name.equals(TileLayerManager.LINDIXB_2019) ||
                        name.equals(TileLayerManager.LINDIXB_2020) ||
                        name.equals(TileLayerManager.GUOJIAJU_10) ||
                        name.equals(TileLayerManager.GUOJIAJU_13) ||
                        name.equals(TileLayerManager.GUOJIAJU_16) ||
                        name.equals(TileLayerManager.GUOJIAJU_17) ||
                        name.equals(TileLayerManager.GUOJIAJU_18) ||
                        name.equals(TileLayerManager.GUOJIAJU_19) ||
                        name.equals(TileLayerManager.GUOJIAJU_20) ||
                        name.equals(TileLayerManager.GUOJIAJU_JISHI) ||
                        name.equals(TileLayerManager.YAMI)) &&
                   (LoginSet.isTileLoginInvalid ? (!LoginSet.userLogin.isLogin()) : (!LoginSet.tileLogin.isLogin()))) {
                    continue;
                }
                tileLayerManager.setLayerVisible(xmlTileLayer.getName(), true, false);
            }
        }
    }

    // 获取ZDB路径
    public String getZdbPath(String xmlPath) {
        File xmlFile = new File(xmlPath);
        String xmlFolder = xmlFile.getParent();

        String zdbName = getZdbNameByMzmap(xmlPath);
        if (!TextUtils.isEmpty(zdbName)) {
            File zdbFile = new File(xmlFolder, zdbName);
            if (zdbFile.exists()) {
                File actualZdbFile = new File(xmlFolder, zdbFile.getName());
                return actualZdbFile.getAbsolutePath();
            }
        }

        // The replacement is case-sensitive and applies to every ".mzmap" in the name, e.g.
        // "a.mzmap" becomes "a.zdb".
        String zdbFileName = xmlFile.getName().replace(".mzmap", ".zdb");
        File file = new File(xmlFolder, zdbFileName);

        if (file.exists()) {
            return file.getAbsolutePath();
        }

        // 文件夹
        File root = new File((xmlFolder));
        // The extension check ignores case; File.list returns null when the folder cannot be
        // listed, which is reported as "-1" like an empty folder.
        String[] names = root.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".zdb");
            }
        });

        if (names == null || names.length == 0) {
            return "-1";
        }

        if (names.length == 1) {
            File actualFile = new File(xmlFolder, names[0]);
            return actualFile.getAbsolutePath();
        } else {
            return "-2";
        }
    }

    // 获取xml结构文本对象
    private Element getDocumentElement(String xmlPath) {
        File xmlFile = new File(xmlPath);

        Element xmlElement = null;
        InputStream inStream = null;
        try {
            inStream = new FileInputStream(xmlFile);
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            Document document = builder.parse(inStream);
            xmlElement = document.getDocumentElement();
        } catch (FileNotFoundException e) {
            MapControl.saveError(e);
        } catch (ParserConfigurationException e) {
            MapControl.saveError(e);
        } catch (IOException e) {
            MapControl.saveError(e);
        } catch (SAXException e) {
            MapControl.saveError(e);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    MapControl.saveError(e);
                }
            }
        }
        return xmlElement;
    }

    public void initDataManager(String exchangeFolder, IFeatureWorkspace featureWorkspace) {
        initDataManager(context, exchangeFolder, featureWorkspace);
    }

    /**
     * Registers the workspace's data provider with the DataManager singleton, initializes it at
     * the workspace's source path, then attaches to each table the feature class with the same
     * name. The loop runs over the tables DataManager holds after initProject, so it must follow
     * that call.
     */
    public void initDataManager(Context context, String exchangeFolder, IFeatureWorkspace featureWorkspace) {
        IDataProvider dataProvider = featureWorkspace.getDataProvider();

        DataManager.getInstance().setZDBDataProvider(dataProvider);

        String folderPath = featureWorkspace.getSourcePath();
        DataManager.getInstance().initProject(context, folderPath);

        // 为每个表设置要素类
        for (Table table : DataManager.getInstance().getTables()) {

            IFeatureClass featureClass = featureWorkspace.getFeatureClass(table.getTableName());
            table.setFeatureClass(featureClass);
        }
    }

    /**
     * Defaults to an asynchronous save.
     */
    public boolean saveXml(MapControl mapControl) {
        return saveXml(mapControl, true);
    }

    public boolean saveXml(MapControl mapControl, boolean isAsync) {
        List<ProjectCheckErrorBean> errorList = new ArrayList<>();
        // Uses a throwaway error list, so the caller of this overload only sees the boolean
        // result.
        return saveXml(mapControl, isAsync, errorList);
    }

    // 保存工程
    public boolean saveXml(MapControl mapControl, boolean isAsync, List<ProjectCheckErrorBean> errorbiList) {
        MZLog.MZStabilityLog("isAsync = " + isAsync);
        Log.i("TAG", "保存地图文档");
        if (xmlMap == null) {
            EventBus.getDefault().post(new MapDocumentOperateEvent(2, "当前没有打开工程"));
            return false;
        }
        final Context context = mapControl.getContext();
        XmlMap xmlMapTemp;
        // The live map is copied into xmlMap and then cloned under the lock, so the writer works
        // on a snapshot while the map keeps changing.
        synchronized (lockObject) {
            updateXmlMap(mapControl);
            xmlMapTemp = xmlMap.clone();
        }

        if (!isAsync) {
            // Without a recorded path, the configured default document path is used.
            String mzmapPathTemp = TextUtils.isEmpty(xmlMap.getXmlPath()) ?
                    MapzoneConfig.getInstance().getDataMzmapPath() : xmlMap.getXmlPath();
            return saveMzmap(xmlMapTemp, mzmapPathTemp);
        }

        // Plain execute() queues on the serial executor, so successive asynchronous saves write
        // one after another in call order.
        new AsyncTask<XmlMap, Integer, Boolean>() {

            // Errors from the background write are collected here and only the first is shown in
            // the failure dialog.
            private List<ProjectCheckErrorBean> mErrorList = new ArrayList<>();

            @Override
            protected Boolean doInBackground(XmlMap... params) {
                Log.i("TAG", "保存地图文档-开始");
                XmlMap xmlMapTemp = params[0];
                String mzmapPathTemp = TextUtils.isEmpty(xmlMapTemp.getXmlPath()) ?
                        MapzoneConfig.getInstance().getDataMzmapPath() : xmlMapTemp.getXmlPath();
                return saveMzmap(xmlMapTemp, mzmapPathTemp, mErrorList);
            }

            @Override
            protected void onPostExecute(Boolean isSaved) {
                Log.i("TAG", "保存地图文档-onPost");
                if (!isSaved) {

                    String title = MapzoneConfig.getInstance().getAppName();
                    String message = "保存地图文档失败：" + (mErrorList.size() > 0 ? mErrorList.get(0) : "");
                    MZLog.MZStabilityLog("保存地图文档失败" + (mErrorList.size() > 0 ? mErrorList.get(0) : ""));
                    AlertDialogs.showCustomViewDialog(context, title, message);
                }
                Log.i("TAG", "保存地图文档-结束");
            }
        }.execute(xmlMapTemp);

        return true;
    }

    /**
     * Despite the name, this saves synchronously on whatever thread calls it.
     */
    public void saveXmlOnPostingThread(MapControl mapControl) {
        saveXml(mapControl, false);
    }

    /**
     * Copies the view into the document: the origin system's srid, the center projected into that
     * system, the scale, the transparency setting, then the vector and tile layer lists. The null
     * checks only log; execution continues.
     */
    private void updateXmlMap(MapControl mapControl) {
        if (mapControl == null) {
            MZLog.MZStabilityLog("projectPoint->null");
        }
        GeoMap geoMap = mapControl.getGeoMap();
        if (geoMap == null) {
            MZLog.MZStabilityLog("geoMap->null");
        }
        GeoPoint gpCenter = geoMap.getMapCenterPoint();
        if (gpCenter == null) {
            MZLog.MZStabilityLog("gpCenter->null");
        }

        // The center point is in the display system; projecting it into the origin system keeps
        // the stored center in the same srid that is stored with it, which is how
        // initGeoMapSettings reads it back.
        GeoPoint gpCenterPrj = new GeoPoint(geoMap.getOriginCoordinateSystem(), 0, 0);
        CoordinateSystem.projectPoint(gpCenter, gpCenterPrj);

        // 投影
        xmlMap.setSrid(geoMap.getOriginCoordinateSystem().getSrid());
        xmlMap.setCenterx(gpCenterPrj.getX());
        xmlMap.setCentery(gpCenterPrj.getY());
        xmlMap.setMapscale(geoMap.getMapScale());

        xmlMap.setMaptransparent(MapzoneConfig.getInstance().getMapTransparent());

        saveVecLayerToXml(geoMap);

        saveTileLayerToXml(mapControl);
    }

    // 创建默认mzmap，新建XmlMap，不影响当前的xmlMap
    public XmlMap createDefaultMzmap(IFeatureWorkspace featureWorkspace, String zdbPath) {
        MZLog.MZStabilityLog("zdbPath = " + zdbPath);
        XmlMap xmlMap = initXmlMap(featureWorkspace, zdbPath, null);
        return xmlMap;
    }

    /**
     * Makes one layer per feature class, named by its alias, with a random default symbol, scales
     * 0/0 and visible, editable and selectable on. The map srid comes from cs or, if cs is null,
     * from the first layer; the scale is set to 50000 and the center is the middle of the union of
     * all layer envelopes.
     */
    public XmlMap initXmlMap(IFeatureWorkspace featureWorkspace, String zdbPath, CoordinateSystem cs) {
        MZLog.MZStabilityLog("zdbPath = " + zdbPath);
        XmlMap xmlMap = new XmlMap();
        xmlMap.setName(getFileName(zdbPath));

        Envelope envelope = null;
        int nLayerCount = featureWorkspace.getFeatureClassCount();
        MZLog.MZStabilityLog("initXmlMap nLayerCount->" + nLayerCount);
        // The data source file is a bare name, e.g. map name "plot" gives "plot.zdb", resolved
        // next to the mzmap.
        String dataSourcePath = xmlMap.getName() + ".zdb";

        for (int i = 0; i < nLayerCount; i++) {
            IFeatureClass featureClass = featureWorkspace.getFeatureClass(i);
            // Grows a single union envelope across all feature classes; it stays in the coordinate
            // system of the first envelope seen.
            envelope = getMaxEnvelope(envelope, featureClass.GetEnvelope());

            XmlLayer xmlLayer = new XmlLayer();
            xmlLayer.setName(featureClass.getAliasName());
            xmlLayer.setTableName(featureClass.getName());

            int srid = featureClass.getCoordinateSystem().getSrid();
            MZLog.MZStabilityLog("initXmlMap featureName->" + featureClass.getName() + "   srid->" + srid);
            xmlLayer.setSrid(srid);

            xmlLayer.setGeometryType(featureClass.getGeometryType());
            xmlLayer.setDataSource(new XmlLayerDataSource(dataSourcePath, "zdb", xmlLayer.getTableName()));

            // 样式
            UniqueValueFeatureRender featureRender = new UniqueValueFeatureRender("", xmlLayer.getGeometryType());
            featureRender.setDefaultRendererItem("", SymbolUtils.createRandomSymbol(featureClass));
            XmlLayer.Builder.buildXmlLayerStyle(featureRender, xmlLayer);

            // Scales 0/0 let ensureLayerRightScale pick a visible range for large polygon layers
            // later.
            xmlLayer.setMinScale(0);
            xmlLayer.setMaxScale(0);
            xmlLayer.setVisible(true);
            xmlLayer.setEditable(true);
            xmlLayer.setSelectable(true);

            xmlMap.getLayers().add(xmlLayer);
        }
        // xml地图投影cs
        if (cs == null && nLayerCount > 0) {
            int srid = xmlMap.getLayers().get(0).getSrid();
            MZLog.MZStabilityLog("initXmlMap-> srid:" + srid);
            xmlMap.setSrid(srid);
            cs = CoordinateSystem.create(xmlMap.getSrid());
        } else if (cs != null) {
            int srid = cs.getSrid();
            MZLog.MZStabilityLog("initXmlMap2-> srid:" + srid);
            xmlMap.setSrid(srid);
        }

        xmlMap.setMapscale(50000);
        if (nLayerCount > 0) {
            // The union is transformed into the map's system before taking its middle, e.g. x
            // 100..300 and y 10..50 give a center of (200, 30).
            Envelope prjEnvelope = CoordinateSystem.transform(envelope.getCoordinateSystem(), cs, envelope);
            double centerx = (prjEnvelope.getXMin() + prjEnvelope.getXMax()) / 2;
            double centery = (prjEnvelope.getYMin() + prjEnvelope.getYMax()) / 2;
            xmlMap.setCenterx(centerx);
            xmlMap.setCentery(centery);
        }
        return xmlMap;
    }

    /**
     * Cuts at the last dot, e.g. "plot.v2.zdb" gives "plot.v2"; getDefaultMzmap cuts at the first
     * dot instead and gives "plot.mzmap" for the same file.
     */
    private String getFileName(String zdbPath) {
        String fileName = new File(zdbPath).getName();
        return fileName.substring(0, fileName.lastIndexOf('.'));
    }

    /**
     * Merges newEnvelope into sourceEnvelope and returns the mutated source; the first call just
     * adopts the new envelope. A value of 0 counts as unset on both sides: a 0 bound never
     * replaces, and a source minimum of 0 is always replaced, e.g. source xMin 0 with new xMin 120
     * gives 120.
     */
    private Envelope getMaxEnvelope(Envelope sourceEnvelope, Envelope newEnvelope) {
        if (sourceEnvelope == null) {
            return newEnvelope;
        }

        double xMin1 = newEnvelope.getXMin();
        double yMin1 = newEnvelope.getYMin();
        double xMax1 = newEnvelope.getXMax();
        double yMax1 = newEnvelope.getYMax();

        double xMin = sourceEnvelope.getXMin();
        double yMin = sourceEnvelope.getYMin();
        double xMax = sourceEnvelope.getXMax();
        double yMax = sourceEnvelope.getYMax();

        // 如果newEnvelope是无效数据，直接用上次的sourceEnvelope
        if (xMin1 == 0 && yMin1 == 0 && xMax1 == 0 && yMax1 == 0) {
            return sourceEnvelope;
        }

        // 投影不一致时，把newEnvelope转换到sourceEnvelope的投影
        CoordinateSystem cs1 = newEnvelope.getCoordinateSystem();
        CoordinateSystem cs = sourceEnvelope.getCoordinateSystem();
        // Envelopes in another system are transformed into the accumulator's system before
        // comparing bounds.
        if (!cs1.equals(cs)) {
            Envelope prjEnvelope = CoordinateSystem.transform(cs1, cs, newEnvelope);
            xMin1 = prjEnvelope.getXMin();
            yMin1 = prjEnvelope.getYMin();
            xMax1 = prjEnvelope.getXMax();
            yMax1 = prjEnvelope.getYMax();
        }

        if ((yMin == 0 || yMin > yMin1) && yMin1 != 0) {
            yMin = yMin1;
        }
        if (xMax < xMax1 && xMax1 != 0) {
            xMax = xMax1;
        }
        if (yMax < yMax1 && yMax1 != 0) {
            yMax = yMax1;
        }
        if ((xMin == 0 || xMin > xMin1) && xMin1 != 0) {
            xMin = xMin1;
        }
        sourceEnvelope.setXMin(xMin);
        sourceEnvelope.setYMin(yMin);
        sourceEnvelope.setXMax(xMax);
        sourceEnvelope.setYMax(yMax);
        return sourceEnvelope;
    }

    public String createDefaultXml(String zdbPath) {
        return createDefaultXml(context, zdbPath);
    }

    /**
     * Opens the ZDB with a fresh workspace, returns null if that fails, records the path in
     * config, then writes a default document with cs null so the srid comes from the first layer.
     * Returns the new mzmap path, or null when writing fails.
     */
    public String createDefaultXml(Context context, String zdbPath) {
        IFeatureWorkspace featureWorkspace = new ZDBWorkspace();//简单打开方式，用于创建默认工程

        // 打开ZDB
        if (!featureWorkspace.open(zdbPath)) {
            return null;
        }

        // 把ZDB路径保存到配置
        MapzoneConfig.getInstance(context).putString("ZDBPATH", zdbPath);

        // 初始化pool
        featureWorkspace.initPool(zdbPath);

        CoordinateSystem coordinateSystem = null;
        return saveDefaultXml(zdbPath, featureWorkspace, coordinateSystem);
    }

    /**
     * Unlike createDefaultXml, the caller supplies an already opened workspace and the target
     * coordinate system, and the config is not updated.
     */
    public String createDefaultXmlForNewData(IFeatureWorkspace featureWorkspace, String zdbPath, CoordinateSystem coordinateSystem) {
        return saveDefaultXml(zdbPath, featureWorkspace, coordinateSystem);
    }

    /**
     * Replaces the current document with the default one and writes it synchronously next to the
     * ZDB.
     */
    private String saveDefaultXml(String zdbPath, IFeatureWorkspace featureWorkspace, CoordinateSystem cs) {
        // 保存地图配置文件到zdb所在目录
        String xmlPath = getDefaultMzmap(zdbPath);

        XmlMap xmlMapTemp;
        synchronized (lockObject) {
            xmlMap = initXmlMap(featureWorkspace, zdbPath, cs);
            xmlMap.setZdbPath(zdbPath);
            xmlMap.setXmlPath(xmlPath);
            xmlMapTemp = xmlMap.clone();
        }
        boolean isSaved = saveMzmap(xmlMapTemp, xmlPath);
        return isSaved ? xmlPath : null;
    }

    // 获取当前ZDB路径的默认mzmap文件路径
    private String getDefaultMzmap(String zdbPath) {
        //xml地图文档名称修改为和zdb一致
        File zdbFile = new File(zdbPath);
        String zdbFileName = zdbFile.getName();
        int index = zdbFileName.indexOf(".");
        zdbFileName = zdbFileName.substring(0, index) + ".mzmap";
        return zdbFile.getParent() + File.separator + zdbFileName;
    }

    /**
     * Points every layer's data source at the given path exactly as passed, then saves
     * asynchronously.
     */
    public void updateDataSource(String zdbPath, MapControl mapControl) {
        for (XmlLayer xmlLayer : xmlMap.getLayers()) {
            xmlLayer.getDataSource().setFile(zdbPath);
        }
        saveXml(mapControl);
    }

    /**
     * Returns the text of the first Parameter start tag that comes directly after a DataSource
     * start tag and has an attribute whose value is "file", e.g. <DataSource><Parameter
     * name="file">x.zdb</Parameter> gives "x.zdb". Returns null when the file is missing, no such
     * tag exists or parsing fails.
     */
    public static String getZdbNameByMzmap(String mzmapPath) {

        File file = new File(mzmapPath);
        if (!file.exists()) {
            return null;
        }

        InputStream is = null;
        String zdbName = null;
        try {
            is = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(is, "UTF-8");               //设置输入流 并指明编码方式

            int eventType = parser.getEventType();
            boolean isDataSource = false;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = parser.getName(); //获取解析器当前指向的结点名称
                    // isDataSource reflects only the previous start tag, because it is reset on
                    // every start tag; so only the first Parameter inside a DataSource is
                    // examined, and a "file" Parameter listed second is not found.
                    if (isDataSource && tagName.equals("Parameter")) {

                        int attributeCount = parser.getAttributeCount();
                        for (int i = 0; i < attributeCount; i++) {
                            // Matches attribute values, not names: any attribute whose value is
                            // "file" qualifies.
                            if (parser.getAttributeValue(i).equals("file")) {
                                // nextText moves the parser past the element's end tag; the break
                                // that follows ends the attribute loop, and the check below ends
                                // the scan.
                                zdbName = parser.nextText();
                                break;
                            }
                        }
                        if (zdbName != null) {
                            break;
                        }
                    }
                    isDataSource = tagName.equals("DataSource");
                }
                eventType = parser.next();
            }
        } catch (FileNotFoundException e) {
            MapControl.saveError(e);
        } catch (XmlPullParserException e) {
            MapControl.saveError(e);
        } catch (IOException e) {
            MapControl.saveError(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    MapControl.saveError(e);
                }
            }
        }

        return zdbName;
    }

    // 根据要素的平均范围计算面图层合适的可见比例尺
    public static void ensureLayerRightScale(FeatureLayer featureLayer, IFeatureWorkspace featureWorkspace) {
        if (featureLayer.getMinVisibleScale() != 0
                || featureLayer.getMaxVisibleScale() != 0
                || featureLayer.isEditVisible()) { // 不需要重新计算
            return;
        }

        if (featureLayer.getGeometryType() != GeometryType.GeometryTypeMultiPolygon
                && featureLayer.getGeometryType() != GeometryType.GeometryTypePolygon) {
            return;
        }

        String tableName = featureLayer.getFeatureClass().getName();
        IDataProvider dataProvider = featureWorkspace.getDataProvider();

        // Counts rows by pk_uid; an empty table gives 0 and returns here.
        RecordSet table = dataProvider.rawQuery("select count(pk_uid) from [" + tableName + "]");
        int recordCount = table.getDataRows().get(0).getIntValue(0);
        if (recordCount < MAX_RECORD_COUNT) { // 记录条数小于20，无需计算比例尺
            return;
        }

        String geoTreeName = "_Geometry";
        // Assumes the feature class is a ZDBFeatureClass; another implementation would throw a
        // ClassCastException here, outside the try block.
        if (((ZDBFeatureClass) featureLayer.getFeatureClass()).getGeometryField().contains("Geometry_c")) {
            geoTreeName = geoTreeName + "_c";
        }
        int[] scales = {0, 0};
        try {
            double avgArea;
            // For geographic data the average width and height in degrees are passed to
            // lonLat2Mercator as a longitude/latitude pair and the two results are multiplied;
            // projected data uses the average box area directly.
            if (featureLayer.getCoordinateSystem().isGeographicCoordinateSystem()) { //地理坐标系
                table = dataProvider.rawQuery("select avg(xmax-xmin) from idx_" + tableName + geoTreeName);
                double minX = table.get(0).getDoubleValue(0);

                table = dataProvider.rawQuery("select avg(ymax-ymin) from idx_" + tableName + geoTreeName);
                double minY = table.get(0).getDoubleValue(0);

                double[] pt = new double[2];
                CoordinateSystem.lonLat2Mercator(minX, minY, pt);
                avgArea = pt[0] * pt[1];
            } else {//投影坐标系
                table = dataProvider.rawQuery("select avg((xmax-xmin)*(ymax-ymin)) from idx_" + tableName + geoTreeName);
                avgArea = Double.valueOf(table.get(0).getValue(0));
            }

            // E.g. an average area of 1,000,000 gives sqrt(200,000,000) = 14142 and
            // sqrt(5,000,000,000) = 70710.
            scales[0] = Double.valueOf(Math.sqrt(avgArea / 0.005)).intValue();
            scales[1] = Double.valueOf(Math.sqrt(avgArea / 0.0002)).intValue();
            // For {14142, 70710}, getScaleRange returns {0, 50000}, so the minimum visible scale
            // becomes 50000 and the maximum 0: index 1 of the range feeds the minimum and index 0
            // the maximum.
            int[] scaleRange = getScaleRange(scales);

            featureLayer.setMinVisibleScale(scaleRange[1]);
            featureLayer.setMaxVisibleScale(scaleRange[0]);
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * Layers with fewer records than this keep unlimited scales.
     */
    private final static int MAX_RECORD_COUNT = 20;
    /**
     * Candidate ranges as {low, high} pairs; the last one has 0 as its high end.
     */
    private static int[][] scaleRanges = {{0, 50000}, {25000, 250000}, {100000, 500000}, {250000, 1000000}, {500000, 0}};

    /**
     * Finds the first range whose high end is at least scales[0], then returns it unless the
     * comparison with the next range's low end picks the next one. E.g. {60000, 300000} skips {0,
     * 50000}, then 300000 is not below 100000 and 25000 - 60000 < 300000 - 100000, so {25000,
     * 250000} is returned. A scales[0] above 1000000 falls through to the last range.
     */
    private static int[] getScaleRange(int[] scales) {
        int scalesCount = scaleRanges.length;

        for (int i = 0; i < scalesCount - 1; i++) {
            if (scales[0] > scaleRanges[i][1]) {
                continue;
            }

            if (scales[1] < scaleRanges[i + 1][0]) {
                return scaleRanges[i];
            } else if (scaleRanges[i][0] - scales[0] < scales[1] - scaleRanges[i + 1][0]) {
                return scaleRanges[i];
            } else {
                return scaleRanges[i + 1];
            }
        }

        return scaleRanges[scalesCount - 1];
    }

    /**
     * Parses without a workspace and replaces the current document, leaving it null on failure, in
     * which case an entry with code -300 is added and null is returned. The ZDB path is not set
     * here.
     */
    public XmlMap openMzmap(String mzmapPath, List<ProjectCheckErrorBean> errorbiList) {
        MZLog.MZStabilityLog("xmlPath = " + mzmapPath);
        Element xmlElement = getDocumentElement(mzmapPath);
        XmlMap.Builder builder = new XmlMap.Builder(xmlElement);
        xmlMap = builder.build();
        if (xmlMap == null) {
            // 获取错误信息碼
            errorInfo = builder.getErrorMessage();
            errorbiList.add(new ProjectCheckErrorBean("openMzmap", errorInfo.getMessage(), -300));
            return null;
        }
        xmlMap.setXmlPath(mzmapPath);
        return xmlMap;
    }

    // 单独创建了mzmap但没保存时，就要为它设置zdb
    public void setZdbPath(String zdbPath) {
        xmlMap.setZdbPath(zdbPath);
    }

    // 保存mzmap
    // 将xml文档保存到临时文件后，将原mzmap修改为后备文件，将临时文件改为原mzmap
    public boolean saveMzmap(XmlMap xmlMap, String mzmapPath) {
        List<ProjectCheckErrorBean> errorList = new ArrayList<>();
        return saveMzmap(xmlMap, mzmapPath, errorList);
    }

    /**
     * Writes to "<path>_temp" first; if that fails the original and any backup are untouched and a
     * failure event is posted. On success the old document becomes "<path>_backup" (or the temp is
     * copied as the backup when there was none) and the temp is renamed into place; an event with
     * code 1 or 2 reports the outcome.
     */
    public boolean saveMzmap(XmlMap xmlMap, String mzmapPath, List<ProjectCheckErrorBean> errorbiList) {
        MZLog.MZStabilityLog("mzmapPath = " + mzmapPath);
        // 创建临时mzmap文件
        File filetemp = new File(mzmapPath + "_temp");
        if (filetemp.exists()) {
            filetemp.delete();
        }
        // 保存到临时文件
        if (!saveXmlmap(xmlMap, filetemp.getAbsolutePath(), errorbiList)) {
            // Relies on saveXmlmap adding an entry on every failure it returns false for, since
            // the first entry builds the message.
            String message = "保存地图文档失败：" + (errorbiList.get(0).getCheckErrorMesage());
            MZLog.MZStabilityLog(message);
            EventBus.getDefault().post(new MapDocumentOperateEvent(2, message));
            return false;
        }

        // 创建后备mzmap文件
        File fileBackup = new File(mzmapPath + "_backup");

        // 源文件不存在时，复制临时文件作为后备文件
        File filemzmap = new File(mzmapPath);
        if (filemzmap.exists()) {
            if (fileBackup.exists()) {
                fileBackup.delete();
            }

            filemzmap.renameTo(fileBackup);
        } else {
            FileUtils.copyFile(filetemp.getAbsolutePath(), fileBackup.getAbsolutePath());
        }

        // 删除源文件
        if (filemzmap.exists()) {
            filemzmap.delete();
        }
        // 重命名临时文件
        boolean isSaved = filetemp.renameTo(filemzmap);
        if (!isSaved) {
            errorbiList.add(new ProjectCheckErrorBean("saveXmlmap", "将临时文件修改为地图文档失败", -300));
        }
        String message = isSaved ? "保存地图文档成功" : "保存地图文档失败：将临时文件修改为地图文档失败";
        MZLog.MZStabilityLog(message);
        EventBus.getDefault().post(new MapDocumentOperateEvent(isSaved ? 1 : 2, message));

        return isSaved;
    }

    // 保存xml文档并检查
    public boolean saveXmlmap(XmlMap xmlMap, String mzmapPath, List<ProjectCheckErrorBean> errorbiList) {
        FileOutputStream outputStream = null;
        boolean isSaved = false;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = factory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            document.appendChild(document.createElement("Map"));
            XmlMap.Translator tran = new XmlMap.Translator(xmlMap);
            tran.translate(document);

            File xmlFile = new File(mzmapPath);
            outputStream = new FileOutputStream(xmlFile);

            // 输出到文件
            StreamResult result = new StreamResult(outputStream);

            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.VERSION, "1.0");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //设置文件编码
            t.setOutputProperty(OutputKeys.INDENT, "yes");   /*设置换行*/

            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");  //设置是否省略xml声明
            t.setOutputProperty(OutputKeys.STANDALONE, "yes");

            t.transform(new DOMSource(document), result);
            isSaved = true;
        } catch (ParserConfigurationException e) {
            MZLog.MZStabilityLog("保存地图文档错误");
            MapControl.saveError(e);
            errorbiList.add(new ProjectCheckErrorBean("saveXmlmap", e.getMessage(), -300));
        } catch (TransformerConfigurationException e) {
            MZLog.MZStabilityLog("保存地图文档错误");
            MapControl.saveError(e);
            errorbiList.add(new ProjectCheckErrorBean("saveXmlmap", e.getMessage(), -300));
        } catch (TransformerException e) {
            MZLog.MZStabilityLog("保存地图文档错误");
            MapControl.saveError(e);
            errorbiList.add(new ProjectCheckErrorBean("saveXmlmap", e.getMessage(), -300));
        } catch (FileNotFoundException e) {
            MZLog.MZStabilityLog("保存地图文档错误");
            MapControl.saveError(e);
            errorbiList.add(new ProjectCheckErrorBean("saveXmlmap", e.getMessage(), -300));
        } finally {
            if (outputStream != null) {
                try {
                    // Flushed and closed in the finally block so the file is complete before
                    // checkXml reads it back.
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    MapControl.saveError(e);
                }
            }
        }
        checkXml(mzmapPath);

        return isSaved;
    }

    /**
     * Parses the written file only to log problems; no result is returned and a failure here does
     * not stop the save.
     */
    private void checkXml(String xmlPath) {
        File xmlFile = new File(xmlPath);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        InputStream inputStream = null;
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            inputStream = new FileInputStream(xmlFile);
            builder.parse(inputStream);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            MZLog.MZStabilityLog("检查地图文档错误：" + e.toString());
        } catch (SAXException e) {
            e.printStackTrace();
            MZLog.MZStabilityLog("检查地图文档错误：" + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            MZLog.MZStabilityLog("检查地图文档错误：" + e.toString());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    MapControl.saveError(e);
                }
            }
        }
    }

    // 备份mzmap文档
    public boolean backupMzmap(String mzmapPath) {
        MZLog.MZStabilityLog("mzmapPath = " + mzmapPath);
        Log.i("TAG", "备份地图文档");
        // 创建临时mzmap文件
        String mzmapTemp = mzmapPath + "_temp";
        File filetemp = new File(mzmapTemp);
        if (filetemp.exists()) {
            filetemp.delete();
        }
        Log.i("TAG", "删除文件");
        Log.i("TAG", "mzmapPath  = " + mzmapPath);
        Log.i("TAG", "tempPath  = " + mzmapTemp);

        // 拷贝文件到临时文件
        if (FileUtils.copyFile(mzmapPath, mzmapTemp)) {
            Log.i("TAG", "复制文件");
            // 重命名临时文件
            String mzmapBackup = mzmapPath + "_backup";
            File fileBackup = new File(mzmapBackup);
            boolean isSaved = filetemp.renameTo(fileBackup);
            Log.i("TAG", "修改名称");
            return isSaved;
        } else {
            return false;
        }
    }

    /**
     * Copies a file in one channel transfer, creating or truncating the target. Failures are only
     * logged, so callers cannot tell whether the copy succeeded.
     */
    public static void copyNio(String from, String to) {
        FileChannel fci = null;
        FileChannel fco = null;
        try {
            fci = new FileInputStream(new File(from)).getChannel();
            fco = new FileOutputStream(new File(to)).getChannel();
            fco.transferFrom(fci, 0, fci.size());
        } catch (Exception e) {
            MapControl.saveError(e);
        } finally {
            if (fci != null) {
                try {
                    fci.close();
                } catch (IOException e) {
                    MapControl.saveError(e);
                }
            }
            if (fco != null) {
                try {
                    fco.close();
                } catch (IOException e) {
                    MapControl.saveError(e);
                }
            }
        }
    }
}

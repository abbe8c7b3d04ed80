/*
 * Lets the user browse external storage for .shp files, pick one, derive its coordinate system
 * from the .prj file beside it, and import it either into a new map layer or into an existing
 * layer that allows shape import. The embedded ShapeFileManageView lists folders and .shp files;
 * choosing a file hides the browser, fills the static shapePath and shapeName, and sets srid and
 * coordinateName. The target list holds the layer manager's importable layers plus a "new layer"
 * entry at index 0, and the import menu button picks a path from selectTargetPos. Both import
 * paths run mzShapeIO.ShapeToZdb through an MzCommonTask and hand any nonzero result code to
 * showSwitch.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.FileManagerAdapter;
import cn.dradavo.mapzone.adapter.ImportShapeAdapter;
import cn.dradavo.mapzone.adapter.ItemDivider;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.fragment.LayerManagerFragment;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.wiget.CoordinateSystemChooseDialog;
import cn.dradavo.mapzone.wiget.StatusLayerBean;

import com.lorvetec.api.spatialdatabase.mzShapeIO;
import com.lorvetec.api.spatialreference.mzSpatialReferenceFactory;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.assist.pool.BaseObjectPool;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystemRepository;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueValueFeatureRender;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.gdal.gdal.gdal;
import org.gdal.osr.SpatialReference;

public class ImportShapeAcvity extends MzTitleBarActivity {

    private Context context = this;
    /**
     * Static, so the last chosen file is held at class level rather than per activity instance;
     * set together by the browser's item click and read by getLayerSrid and both import paths.
     */
    public static String shapeName = "";
    public static String shapePath = "";

    /**
     * Index into beanDataLayers chosen in the recycler list: -1 means nothing is chosen, 0 is the
     * "new layer" entry added by addNewLayerBean, and any larger value is an existing layer.
     */
    public int selectTargetPos = -1;

    private ImportShapeAdapter importShapeAdapterNew;
    private FrameLayout shapeDir;
    private RecyclerView import_shape_recyclerview;
    private TextView open_shape_view;

    /**
     * True while the file browser is visible; the import button refuses to act in that state, and
     * both back handlers use it to decide whether to reopen the browser first.
     */
    private boolean isShowFileList = true;
    /**
     * Set by the import button just before dispatch and read after a successful import to decide
     * whether the new table's struct is updated.
     */
    private boolean isImportNewlayer = false;

    /**
     * Parent of the directory the browser is listing, or empty at the external storage root; the
     * back handlers step up to it while it is non-empty.
     */
    private String mReturnPath = null;

    private ArrayList<StatusLayerBean> beanDataLayers;

    private TextView select_shape_name;
    private TextView select_shape_layer_sird;

    private String coordinateName;

    /**
     * Holds the result of getLayerSrid or the system picked in the chooser: -1 when no file is
     * chosen or the .prj is missing, 0 when the lookup gives no id, and any other value a usable
     * id. It is 0 by default before any file is picked.
     */
    private int srid;
    /**
     * Name of the .prj file derived from shapeName, kept only for the "check whether the file
     * exists" message.
     */
    private String prjName;

    /**
     * Hardware back key: isKeyCodeBackLastStep returns true when it has already handled the step
     * inside the screen.
     */
    @Override
    protected boolean keycodeBack() {
        return isKeyCodeBackLastStep();
    }

    /**
     * Title-bar back: isBackLastStep returns false when it stepped back inside the screen and true
     * only when there is nothing left to step back from.
     */
    @Override
    public boolean beforeActivityFinish() {
        return isBackLastStep();
    }

    // 标题栏返回键
    private boolean isBackLastStep() {
        // From the target-layer view, back reopens the browser instead of leaving; for example,
        // after picking roads.shp, back shows the file list again.
        if (!isShowFileList) {
            isShowOrHideFileDir(true);
            return false;
        } else {
            // 文件管理中返回的方法
            if (shapeFileManageView != null && !TextUtils.isEmpty(mReturnPath)) {
                shapeFileManageView.initList(mReturnPath);
                return false;
            } else {
                return true;
            }
        }
    }

    //系统返回键
    private boolean isKeyCodeBackLastStep() {
        // Same steps as isBackLastStep with the return values inverted: true here means the key
        // press was handled.
        if (!isShowFileList) {
            isShowOrHideFileDir(true);
            return true;
        } else {
            // 文件管理中返回的方法
            if (shapeFileManageView != null && !TextUtils.isEmpty(mReturnPath)) {
                shapeFileManageView.initList(mReturnPath);
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        // The layout has to be set before initView looks up its views.
        setContentView(R.layout.activity_import_shape);
        setTitle("导入Shape");
        setActionInfo("导入Shape");
        MZLog.MZStabilityLog("ImportShapeAcvity，导入Shape");
        initView();
        initMenuButton();
    }

    private void initView() {
        import_shape_recyclerview = findViewById(R.id.import_shape_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        import_shape_recyclerview.setLayoutManager(linearLayoutManager);
        // 分割线
        ItemDivider itemDecoration = new ItemDivider(this, LinearLayoutManager.VERTICAL);
        import_shape_recyclerview.addItemDecoration(itemDecoration);

        // Keeps only layers whose table exists in DataManager and whose struct enables shape
        // import; layers with no table are skipped.
        ArrayList<StatusLayerBean> beanDataLayer = LayerManagerFragment.getBeanDataLayer();
        beanDataLayers = new ArrayList<StatusLayerBean>();
        for (StatusLayerBean statusLayerBean : beanDataLayer) {
            String tableName = statusLayerBean.getTableName();
            Table table = DataManager.getInstance().getTable(tableName);
            if (table != null && table.getStructInfo().isImportShape()) {
                beanDataLayers.add(statusLayerBean);
            }
        }

        // Inserted at index 0 after filtering, which is why the import button treats position 0 as
        // a new layer and higher positions as entries of beanDataLayers.
        addNewLayerBean();
        importShapeAdapterNew = new ImportShapeAdapter(this, beanDataLayers);
        import_shape_recyclerview.setAdapter(importShapeAdapterNew);

        shapeDir = findViewById(R.id.find_shp_layout);
        // The browser's constructor starts listing the external storage root; shapeFileManageView
        // is only assigned after it returns.
        shapeFileManageView = new ShapeFileManageView(this);
        shapeDir.addView(shapeFileManageView);

        select_shape_name = findViewById(R.id.select_shape_name);
        select_shape_layer_sird = findViewById(R.id.select_shape_layer_sird);

        open_shape_view = findViewById(R.id.open_shape_view);
        // Reopens the browser so another file can be picked and resets the coordinate label; srid
        // and coordinateName keep their old values until a new file is chosen.
        open_shape_view.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                isShowOrHideFileDir(true);
                select_shape_layer_sird.setText("请选择坐标系");
            }
        });

        // Only records the choice; nothing is imported until the menu button is pressed.
        importShapeAdapterNew.setOnItemClickListener(new ImportShapeAdapter.OnRecyclerViewItemClicklistener() {
            @Override
            public void onItemClick(View v, int position) {
                selectTargetPos = position;
                importShapeAdapterNew.setSelectPos(position);
            }
        });
    }

    // 添加新图层到数据源之前
    private void addNewLayerBean() {
        // Placeholder entry with no table name, shown first in the list with polygon as its
        // geometry type.
        StatusLayerBean statusLayerBean = new StatusLayerBean();
        statusLayerBean.setGeometryType(GeometryType.GeometryTypePolygon);
        statusLayerBean.setName("导入到新图层");
        beanDataLayers.add(0, statusLayerBean);
    }

    private void initMenuButton() {
        addMenuButton("导入", new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                // While the browser is visible no file is in use, so the import is refused with
                // the same prompt to choose a target layer.
                if (isShowFileList) {
                    Toast.makeText(context, "选择导入的目标图层!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (selectTargetPos == -1) {
                    Toast.makeText(context, "选择导入的目标图层!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (selectTargetPos == 0) {
                    isImportNewlayer = true;
                    // 导入新图层
                    importNewLayer();
                } else {
                    isImportNewlayer = false;
                    // 导入图层
                    importTargetLayer(beanDataLayers.get(selectTargetPos));
                }
            }
        });
    }

    // 导入新图层
    private void importNewLayer() {

        // Re-checks the srid computed when the file was picked: -1 means no .prj was found beside
        // the shape, and 0 means no coordinate system was recognised or chosen.
        if (srid == -1) {
            AlertDialogs.getInstance().showCustomViewDialog(this, "检查当前目录是否存在" + prjName + "文件！");
            return;
        }
        if (srid == 0) {
            AlertDialogs.getInstance().showCustomViewDialog(this, "请选择导入图层坐标系！");
            return;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.creat_new_layer_layout, null);
        EditText layer_name = view.findViewById(R.id.layer_name);
        EditText layer_alans_name = view.findViewById(R.id.layer_alans_name);
        TextView layer_sird = view.findViewById(R.id.layer_sird);
        // Default layer name and alias are the file name without its extension; for example,
        // roads.shp gives roads.
        String s = shapeName.substring(0, shapeName.lastIndexOf("."));
        layer_name.setText(s);
        layer_name.setSelection(layer_name.length());
        layer_alans_name.setText(s);
        layer_alans_name.setSelection(layer_name.length());
        layer_sird.setText(coordinateName);
        AlertDialogs.getInstance().showCustomViewDialog(this, view, "创建图层", new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View v, Dialog dialogs) {
                String layerName = layer_name.getText().toString();
                String alansName = layer_alans_name.getText().toString();
                // Checked again on confirm because the fields may have been edited. The dialog
                // stays open on any failure and is dismissed only after importShape has started
                // the task.
                if (TextUtils.isEmpty(layerName) || TextUtils.isEmpty(alansName) || srid == -1 || srid == 0) {
                    Toast.makeText(ImportShapeAcvity.this, "请填写图层名、图层别名、坐标系！", Toast.LENGTH_LONG).show();
                    return;
                }
                // Layer names must not match an existing DataManager table; aliases are checked
                // separately by tableAliasIsExit.
                if (DataManager.getInstance().getTableByName(layerName) != null) {
                    Toast.makeText(ImportShapeAcvity.this, "图层名已存在！", Toast.LENGTH_LONG).show();
                    return;
                }
                if (tableAliasIsExit(alansName)) {
                    Toast.makeText(ImportShapeAcvity.this, "图层别名已存在！", Toast.LENGTH_LONG).show();
                    return;
                }
                importShape(layerName, alansName);
                dialogs.dismiss();
            }
        });
    }

    /**
     * Scans every table's alias. The input is trimmed and the compare ignores case, so " roads "
     * matches a stored alias "Roads".
     */
    private boolean tableAliasIsExit(String name) {
        boolean isExit = false;
        name = name.trim().toUpperCase();
        for (Table table : DataManager.getInstance().getTables()) {
            if (table.tableEntity.tableAliasName.toUpperCase().equalsIgnoreCase(name)) {
                isExit = true;
                break;
            }
        }

        return isExit;
    }

    private void importShape(final String layerName, final String alansName) {
        // srid and shapePath are copied into finals so that the task uses the values from the
        // moment of submission, even if another file is picked meanwhile. The new layer goes into
        // the database path stored under ZDBPATH in the app config.
        final int nSrid = srid;
        final String shapeFile = shapePath;
        final String zdbFile = MapzoneConfig.getInstance().getString("ZDBPATH");
        MzCommonTask mzCommonTask = new MzCommonTask(context, "导入中....", new CommonTaskListener() {

            @Override
            public boolean resultOperate(Context ct, Object resultObj) {
                // ShapeToZdb returns an int code: 0 is success, and any other value goes to
                // showSwitch.
                int nResult = (Integer) resultObj;
                if (nResult != 0) {
                    showSwitch(nResult);
                } else {

                    MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
                    // Gets the workspace for zdbFile from the shared object pool, opens it, and
                    // fetches the feature class just written under layerName.
                    IFeatureWorkspace workspace = (IFeatureWorkspace) BaseObjectPool.getDefault().lockObject(zdbFile);
                    workspace.open(zdbFile);
                    FeatureLayer newFeatureLayer = new FeatureLayer(workspace.getFeatureClass(layerName), alansName);

                    // Gives the new layer a unique-value renderer with an empty field name, whose
                    // only item is a default symbol built from the layer's feature class.
                    UniqueValueFeatureRender uniqueValueFeatureRender = new UniqueValueFeatureRender(
                            "",
                            newFeatureLayer.getGeometryType());
                    uniqueValueFeatureRender.setDefaultRendererItem("",
                            SymbolUtils.createDefaultSymbol(newFeatureLayer.getFeatureClass()));
                    newFeatureLayer.setFeatureRenderer(uniqueValueFeatureRender);

                    // Adds the layer to the live map, records it in the XML map config with its
                    // srid and database, then reinitialises DataManager from the data path. The
                    // getTable lookups below run after that reinitialisation.
                    mapControl.getGeoMap().addLayer(newFeatureLayer);
                    XmlMapManager xmlMapManager = XmlMapManager.getInstance(ct);
                    xmlMapManager.insertDefaultXmlLayer(mapControl, newFeatureLayer, nSrid, zdbFile);

                    xmlMapManager.initDataManager(ct, MapzoneConfig.getInstance().getMZDataPath(), workspace);

                    mapControl.getGeoMap().refreshAsync();
                    Toast.makeText(ct, "Shape导入成功!", Toast.LENGTH_LONG).show();
                    isShowFileList = false;

                    // Applies only to a new layer, and only when the project setting allows it. It
                    // sets the struct's data-clock value to "1", saves the struct to the open
                    // struct path, and broadcasts ISDATACLOCK with the layer name.
                    if (APPConfiguration.ProjectProperties.isCanEditWhenImportNewLayer == true && isImportNewlayer) {
                        Table table = DataManager.getInstance().getTable(layerName);
                        Struct struct = table.getStructInfo();
                        struct.setIsDataClockValue("1");
                        String path_structure = FileUtils.getOpenStructPath();
                        struct.saveProperties(path_structure);
                        updateSendBroadcast(layerName);
                    }
                    // When the app resource app_controlas_type is "project", a new layer is marked
                    // as not exportable to shape and its struct is saved again.
                    if ("project".equals(getResources().getString(R.string.app_controlas_type))) {
                        if (isImportNewlayer) {
                            Table table = DataManager.getInstance().getTable(layerName);
                            Struct struct = table.getStructInfo();
                            struct.setExportShape(false);
                            String path_structure = FileUtils.getOpenStructPath();
                            struct.saveProperties(path_structure);
                        }
                    }
                }
                return false;
            }

            @Override
            public Object doingOperate() {
                // The task's work step; its boxed int result is unboxed in resultOperate.
                return mzShapeIO.ShapeToZdb(shapeFile, zdbFile,
                                layerName, alansName,
                                nSrid, 2, "");
            }

            @Override
            public void resultCancel(Context ct) {

            }
        });
        mzCommonTask.execute();
    }

    /**
     * Notifies receivers of the ISDATACLOCK action which layer had its data-clock value changed.
     */
    private void updateSendBroadcast(String tableName) {
        Intent intent = new Intent();
        intent.setAction("ISDATACLOCK");
        intent.putExtra("FeatureLayerName", tableName);
        ImportShapeAcvity.this.sendBroadcast(intent);
    }

    /**
     * Imports into an existing layer after a yes/no confirmation. The shape's srid must equal the
     * srid of the layer's coordinate system; for example, a shape with srid 4490 is refused for a
     * layer with 4326.
     */
    public void importTargetLayer(StatusLayerBean selectLayerBean) {
        String msg = "是否把" + shapeName + "导入到" + selectLayerBean.getName() + "中？";
        AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, msg, false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View v, Dialog dialogs) {
                // The cancel button only closes the dialog; any other button goes ahead with the
                // import.
                if (v.getId() == R.id.dialog_cancel) {
                    dialogs.dismiss();
                    return;
                }

                String dsVecName = selectLayerBean.getTableName();
                String dsVecAliasName = selectLayerBean.getName();
                dialogs.dismiss();
                // Looks up the layer on the map by table name. The target database is that layer's
                // workspace source path, not ZDBPATH as for new layers.
                FeatureLayer featureLayerByTableName = MapzoneApplication.getInstance().getGeoMap().getFeatureLayerByTableName(dsVecName);
                int nSrid = featureLayerByTableName.getFeatureClass().getCoordinateSystem().getSrid();
                if (nSrid != srid) {
                    AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "Shape导入失败!Shape的坐标系与图层的坐标系不一致");
                } else {
                    dialogs.dismiss();
                    String shapeFile = shapePath;
                    String zdbFile = MapzoneApplication.getInstance().getGeoMap().getFeatureLayerByTableName(dsVecName)
                            .getFeatureClass().getWorkspace().getDataProvider().getSourcePath();
                    startCommomtask(shapeFile, zdbFile, dsVecName, dsVecAliasName, nSrid);
                }

            }
        });
    }

    /**
     * Same task as the new-layer path but into an existing table, so no layer, renderer or struct
     * changes follow a success.
     */
    private void startCommomtask(final String shapeFile, final String zdbFile, final String zdbDsVecName, final String zdbDsVecAliasName,
                                 final int nSrid) {
        MzCommonTask mzCommonTask = new MzCommonTask(context, "导入中.....", new CommonTaskListener() {
            @Override
            public Object doingOperate() {
                return mzShapeIO.ShapeToZdb(shapeFile, zdbFile,
                                zdbDsVecName, zdbDsVecAliasName,
                                nSrid, 2, "");
            }

            @Override
            public boolean resultOperate(final Context ct, Object resultObj) {
                int nResult = (Integer) resultObj;
                if (nResult != 0) {
                    showSwitch(nResult);
                } else {
                    Toast.makeText(ct, "Shape导入成功!", Toast.LENGTH_LONG).show();
                    isShowFileList = false;
                }
                return false;
            }

            @Override
            public void resultCancel(Context ct) {

            }
        });
        mzCommonTask.execute();
    }

    /**
     * Maps the nonzero codes from ShapeToZdb to messages: 1 bad shape path, 2 shape open failure,
     * 3 dbf open failure, 4 incorrect object, 5 SQL error, 6 database open error, and 9 geometry
     * type mismatch. Any other code shows nothing.
     */
    private void showSwitch(int nResult) {
        switch (nResult) {
            default:
                break;
            case 9:
                AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "Shape导入失败!Shape与当前图层类型不一致");
                break;
            case 1:
                AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "Shape导入失败!Shape文件路径错误");
                break;
            case 2:
                AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "Shape导入失败!打开Shape文件失败");
                break;
            case 3:
                AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "Shape导入失败!打开dbf文件失败");
                break;
            case 4:
                AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "Shape导入失败!对象不正确");
                break;
            case 5:
                AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "Shape导入失败!sql错误");
                break;
            case 6:
                AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "Shape导入失败!zdb打开错误");
                break;

        }
    }

    /**
     * Derives the srid from the first line of the .prj beside the shape. GDAL's SpatialReference
     * parses that line as WKT, converts it from the ESRI dialect and exports a PROJ.4 string,
     * which the factory then looks up.
     */
    public int getLayerSrid() {
        if (TextUtils.isEmpty(shapePath) || TextUtils.isEmpty(shapeName)) {
            return -1;
        }

        int srid = -1;

        File shapeParentFile = new File(shapePath).getParentFile();
        // For example, dir/roads.shp gives prjName roads.prj and prjFilePath dir/roads.prj.
        prjName = shapeName.substring(0, shapeName.lastIndexOf(".")) + ".prj";
        String prjFilePath = shapeParentFile + "/" + prjName;
        File file = new File(prjFilePath);
        if (!file.exists()) {
            return srid;
        }
        List<String> fileLineList = FileUtils.getFileLineList(file);
        String result = "";
        // An empty .prj leaves result as an empty string, which is still handed to GDAL.
        if (fileLineList.size() > 0) {
            result = fileLineList.get(0);
        }
        // GDAL_DATA is pointed at the app's GDAL data folder before the SpatialReference is built.
        gdal.SetConfigOption("GDAL_DATA", MapzoneConfig.getInstance().getMZGDALPath());
        SpatialReference spatialReference = new SpatialReference();
        spatialReference.ImportFromWkt(result);
        spatialReference.MorphFromESRI();
        String projString = spatialReference.ExportToProj4();

        mzSpatialReferenceFactory factory = new mzSpatialReferenceFactory();
        // The trimmed PROJ.4 string is the lookup key; a result of 0 makes
        // setShapeLayerTextViewValue offer the manual chooser.
        srid = factory.GetSridByProj4String(projString.trim());
        return srid;
    }

    /**
     * Switches between the browser (file list shown, "open shape" link hidden) and the
     * target-layer view, keeping isShowFileList in step with what is on screen.
     */
    private void isShowOrHideFileDir(boolean isShow) {
        isShowFileList = isShow;
        if (isShow) {
            shapeDir.setVisibility(View.VISIBLE);
            open_shape_view.setVisibility(View.GONE);
        } else {
            shapeDir.setVisibility(View.GONE);
            open_shape_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after a file is chosen: -1 shows the missing-.prj message, 0 makes the coordinate label
     * open the chooser, and any other value shows the repository's name for that srid.
     */
    private void setShapeLayerTextViewValue() {
        srid = getLayerSrid();
        if (srid == -1) {
            AlertDialogs.getInstance().showCustomViewDialog(this, "检查当前目录是否存在" + prjName + "文件！");
            return;
        }

        if (srid == 0) {
            select_shape_layer_sird.setOnClickListener(new MzOnClickListener() {
                @Override
                public void onClick_try(View v) throws Exception {
                    CoordinateSystemChooseDialog dialog = new CoordinateSystemChooseDialog(ImportShapeAcvity.this);
                    dialog.show();
                    dialog.setOnButtonClickListener(new CoordinateSystemChooseDialog.OnButtonClickListener() {
                        @Override
                        public void onConfirm(CoordinateSystem selectItem) {
                            // The chosen system overwrites srid and coordinateName, which
                            // importNewLayer checks and shows in its dialog.
                            srid = selectItem.getSrid();
                            coordinateName = selectItem.getName();
                            select_shape_layer_sird.setText(coordinateName);
                        }
                    });
                }
            });
        } else {
            coordinateName = CoordinateSystemRepository.getInstance().getSridName(srid);
            select_shape_layer_sird.setText(coordinateName);
        }
    }

    /**
     * File browser placed inside shapeDir. It writes the outer mReturnPath and the static
     * shapePath and shapeName, and calls back into the activity to hide itself once a file is
     * chosen.
     */
    class ShapeFileManageView extends LinearLayout {
        private TextView mCurrentPath;
        private View mPathLine;
        private TextView mReturn;
        private ListView mList;
        private FileManagerAdapter adapter;
        /**
         * Rows of the current listing, each a map with icon, name and path keys; it is replaced on
         * each listing and indexed by list position on click.
         */
        private ArrayList<Map<String, Object>> infos = null;
        Context context;

        public ShapeFileManageView(Context context) {
            super(context);
            this.context = context;
            // 导入布局
            LayoutInflater.from(context).inflate(R.layout.openzdb_list, this);
            initView();
        }

        private void initView() {
            mCurrentPath = findViewById(R.id.file_path);
            mPathLine = findViewById(R.id.file_path_line);
            mReturn = findViewById(R.id.file_return);
            mList = findViewById(R.id.file_list);
            mList.setOnItemClickListener(clickListener);
            mReturn.setOnClickListener(new MzOnClickListener() {
                @Override
                public void onClick_try(View v) throws Exception {
                    // Acts only when the label shows the "return to parent" text, which initList
                    // sets for any directory other than the root.
                    if (mReturn.getText().toString().equals("返回上一级"))
                        initList(mReturnPath);
                }
            });
            // 默认加载SD根目录下的文件
            initList(Environment.getExternalStorageDirectory().getAbsolutePath());
        }

        private final MzOnItemClickListener clickListener = new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position,
                                        long id) {
                setActionInfo("选择文件夹");
                // A directory is opened in place; anything else in the list (only .shp files are
                // listed) becomes the selected file.
                if (new File((String) infos.get(position).get("path")).isDirectory()) {
                    String path = (String) infos.get(position).get("path");
                    initList(path);
                } else {
                    isShowOrHideFileDir(false);
                    select_shape_name.setText("" + infos.get(position).get("name").toString());

                    // Both static fields must be set before setShapeLayerTextViewValue runs,
                    // because it derives the .prj path from them.
                    shapePath = (String) infos.get(position).get("path");
                    shapeName = (String) infos.get(position).get("name");
                    setShapeLayerTextViewValue();
                }
            }
        };

        //获取指定路径下的文件夹和shp文件
        public void initList(String path) {
            // Runs inside TryRunMethod. If listFiles returns null, the method returns before
            // touching the rows, the labels or mReturnPath.
            new TryRunMethod(ImportShapeAcvity.this) {
                @Override
                public void run_try(Context context) throws Exception {

                    setActionInfo("选择目录");
                    File file = new File(path);
                    File[] files = file.listFiles();
                    if (files == null) {
                        return;
                    }
                    infos = new ArrayList<>();
                    Map<String, Object> paddingRow = new HashMap<>();
                    //如果当前目录为SDCard的根目录
                    if (path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                        Drawable img = getResources().getDrawable(R.drawable.icon_dir);
                        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                        mCurrentPath.setCompoundDrawablePadding(10);
                        mCurrentPath.setCompoundDrawables(img, null, null, null);
                        mCurrentPath.setText("根目录列表");
                        mReturn.setText("");
                        mReturn.setVisibility(View.GONE);
                        mPathLine.setVisibility(View.GONE);
                        mReturnPath = "";
                    } else {
                        Drawable img = getResources().getDrawable(R.drawable.icon_dir);
                        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                        mReturn.setCompoundDrawablePadding(10);
                        mReturn.setCompoundDrawables(img, null, null, null);
                        mReturn.setText("返回上一级");
                        // Parent of the listed directory; for example, listing dir/a sets
                        // mReturnPath to dir.
                        mReturnPath = file.getParent();
                        mCurrentPath.setVisibility(View.VISIBLE);
                        mReturn.setVisibility(View.VISIBLE);
                        mPathLine.setVisibility(View.VISIBLE);
                        mCurrentPath.setText(file.getPath());
                    }
                    for (int i = 0; i < files.length; i++) {
                        Map<String, Object> map = new HashMap<>();
                        File tempFile = files[i];
                        if (tempFile.isDirectory()) {
                            map.put("icon", R.drawable.icon_dir);
                            map.put("name", tempFile.getName());
                            map.put("path", tempFile.getAbsolutePath());
                        } else {
                            // Keeps only files whose lowercased extension equals ".shp", so
                            // roads.SHP is listed while roads.dbf and roads.prj are not.
                            String sFileExt = FileUtils.getExtension(tempFile.getName());
                            if (!sFileExt.toLowerCase().equals(".shp")) {
                                continue;
                            }
                            map.put("icon", R.drawable.icon_xml_map);
                            map.put("name", tempFile.getName());
                            map.put("path", tempFile.getAbsolutePath());
                        }
                        infos.add(map);
                    }

                    // 排序
                    Comparator<Map<String, Object>> comparator = new Comparator<Map<String, Object>>() {
                        @Override
                        public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                            String text1 = (String) lhs.get("name");
                            String text2 = (String) rhs.get("name");
                            return text1.compareTo(text2);
                        }

                        @Override
                        public boolean equals(Object object) {
                            return false;
                        }
                    };
                    Collections.sort(infos, comparator);

                    // A new adapter is made for each listing and carries the new rows.
                    adapter = new FileManagerAdapter(context);

                    adapter.setFileListInfo(infos);
                    mList.setAdapter(adapter);
                }
            };

        }
    }

    /**
     * Assigned in initView after the browser's constructor returns; it is null before that, which
     * is why the back handlers check it.
     */
    private ShapeFileManageView shapeFileManageView;
}

/*
 * Lists the current map's data layers that may be exported, lets the user pick some, and writes
 * each picked layer as a set of shape files under a per-project Shape folder, copying the layer's
 * attachments when its table allows it. initView resolves the database path and the output folder,
 * then fills the list through getBeanDataLayer. The export button confirms any overwrite, checks
 * free space in handleExportShape and starts ExportTask. While the task runs, a handler polls the
 * export library's progress text. On success the loose shape files and the staged attachment
 * folder are moved into one folder per layer.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.ExportShapeAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.wiget.StatusLayerBean;

import com.lorvetec.api.spatialdatabase.mzShapeIO;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.calvira.dradavo.asynctask.CustomProgressDialog;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.assist.log.GISLog;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;

public class ExportShapeActivity extends MzTitleBarActivity {
    /**
     * Returned by doingOperate when the adapter has no selection; because it is nonzero,
     * resultOperate shows the failure toast.
     */
    private static final int SELECTORNOTHING = -2;
    /**
     * Read from the "ZDBPATH" config key in initView; projectName is the name of the folder
     * holding this file, and shapePath is root + "/Shape/" + projectName + "/", always ending in a
     * slash so later code appends layer names directly.
     */
    String zdbPath;
    String shapePath;
    String projectName;

    /**
     * Cleared in onPreExecute_try and set at the end of resultOperate; the progress runnable
     * reschedules itself only while it is false.
     */
    private boolean isEnd = false;

    ExportShapeAdapter exportShapeAdapter;
    CustomProgressDialog loadingDialog;
    TextView progress_shape;
    /**
     * Filled by doingOperate and read again by copyFileToDirectory and coppyFJFileToDirectory, so
     * those two depend on the task having run first.
     */
    private ArrayList<StatusLayerBean> selectData;
    File shapeData;

    /**
     * The handler reposts the runnable: the first run comes 1000 ms after onPreExecute_try, then
     * one every 500 ms until isEnd is true.
     */
    private Handler handler = new Handler();
    private MzRunnable runnable = new MzRunnable(this) {

        @Override
        public void run_try(Context context) throws Exception {
            // tableName is the field the export loop updates for each layer, so the label names
            // the layer currently being written next to the library's own progress text.
            String strProgressInfo = mzShapeIO.GetProgressInfo();
            String info = "正在导出 : " + tableName + "\n" + strProgressInfo;
            progress_shape.setText(info);

            // After the task finishes, the last tick replaces the label with the completion text
            // and does not post again, which ends the polling.
            if (isEnd)
                progress_shape.setText("导出完成!");
            else
                handler.postDelayed(this, 500);
        }
    };

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_export_shape);
        setTitle("导出Shape");
        setActionInfo("导出Shape");
        initView();

        addMenuButton("导出", new MzOnClickListener() {

            @Override
            public void onClick_try(View v) throws Exception {
                // The adapter stays null when initView returned early because there was no map or
                // no exportable layer.
                if (exportShapeAdapter == null) {
                    Toast.makeText(ExportShapeActivity.this, "没有可供导出的图层！", Toast.LENGTH_LONG).show();
                    return;
                }
                setActionInfo("执行导出Shape");
                if (exportShapeAdapter != null && exportShapeAdapter.hasSelecte()) {
                    ArrayList<StatusLayerBean> selectDatas = exportShapeAdapter.getSelect();
                    ArrayList<String> shapeDatas = getShapeDatas();
                    // Names that are both selected and already present in the output folder, e.g.
                    // selecting A and B when the folder holds A.shp and A.dbf gives [A].
                    ArrayList<String> selectShapeDatas = getSelectShapedDatas(selectDatas, shapeDatas);
                    if (selectShapeDatas.size() > 0) {
                        // The list's toString adds brackets, so the prompt shows a name such as
                        // [A] inside the quotes.
                        String showStr = "Shape文件目录中已存在" + "\"" + selectShapeDatas.toString() + "\"" + "图层, 继续导出会覆盖已导出内容，确定继续导出？";
                        AlertDialogs.getInstance().showCustomViewDialog(ExportShapeActivity.this, Constances.app_name, showStr,
                                false, new AlertDialogs.DialogOnClickListener() {
                                    @Override
                                    public void onClickListener_try(View buttonClickView, Dialog dialog) {
                                        dialog.dismiss();
                                        // The dialog is dismissed for every button; only the
                                        // cancel button stops, and any other button goes on to the
                                        // export.
                                        if (buttonClickView.getId() == R.id.dialog_cancel) {
                                            return;
                                        }
                                        handleExportShape();
                                    }
                                });
                    } else {
                        handleExportShape();
                    }
                } else {
                    Toast.makeText(ExportShapeActivity.this, "请选择要导出的图层！", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Keeps the selection order and checks each selected display name against the folder names
     * with a linear contains, so a name appears once for each time it is selected.
     */
    private ArrayList<String> getSelectShapedDatas(ArrayList<StatusLayerBean> selectBean, ArrayList<String> shapedDatas) {
        MZLog.MZStabilityLog("");
        ArrayList<String> datas = new ArrayList<>();
        for (int i = 0; i < selectBean.size(); i++) {
            StatusLayerBean statusLayerBean = selectBean.get(i);
            String name = statusLayerBean.getName();
            if (shapedDatas.contains(name)) {
                datas.add(name);
            }
        }
        return datas;
    }

    /**
     * Creates the output folder if it is missing, then reduces every entry to the text before its
     * first dot, skipping repeats. For example A.shp, A.dbf and a folder A附件 give [A, A附件], and a
     * name like .hidden gives an empty string.
     */
    private ArrayList<String> getShapeDatas() {
        MZLog.MZStabilityLog("");
        //2、查询Shape文件目录下的图层信息----遍历文件列表---循环
        ArrayList<String> shapeDatas = new ArrayList<>();
        File shapeFile = new File(shapePath);
        if (!shapeFile.exists()) {
            shapeFile.mkdirs();
        }
        File[] shapedFiles = shapeFile.listFiles();
        if (shapedFiles != null && shapedFiles.length != 0) {
            for (int i = 0; i < shapedFiles.length; i++) {
                File file = shapedFiles[i];
                String fileName = file.getName();
                if (!TextUtils.isEmpty(fileName)) {
                    String[] split = fileName.split("\\.");
                    String data = split[0];
                    if (!shapeDatas.contains(data)) {
                        shapeDatas.add(data);
                    }
                }
            }
        }
        return shapeDatas;
    }

    /**
     * Runs inside TryRunMethod. It starts ExportTask only when the reported free space at
     * shapePath is at least twice the database file's byte length; for example, a 300,000,000-byte
     * database needs a parsed value of at least 600,000,000.
     */
    private void handleExportShape() {
        new TryRunMethod(this) {
            @Override
            public void run_try(Context context) throws Exception {
                MZLog.MZStabilityLog("");
                //2、判断当前系统的剩余空间大小是否足够 导出适量大小
                String availableSize = FileUtils.getAvailableSize(shapePath);
                //2.1、获取当前工程的大小
                String path = zdbPath;
                File file = new File(path);
                // File.length() is 0 for a missing file, so then any nonnegative free-space value
                // passes the check below.
                long length = file.length();
                if (TextUtils.isEmpty(availableSize)) {
                    Toast.makeText(ExportShapeActivity.this, "导出Shape文件位置的剩余空间不足，请释放空间后导出！", Toast.LENGTH_LONG).show();
                    return;
                }
                // An empty string is treated as too little space above; a non-numeric string makes
                // parseLong throw inside the TryRunMethod body.
                if (Long.parseLong(availableSize) < length * 2) {
                    Toast.makeText(ExportShapeActivity.this, "导出Shape文件位置的剩余空间不足，请释放空间后导出！", Toast.LENGTH_LONG).show();
                    return;
                }
                shapeData = new File(shapePath);
                if (!shapeData.exists()) {
                    shapeData.mkdirs();
                }
                // A new task is created for each confirmed export, because each task runs only
                // once.
                ExportTask exportTask = new ExportTask(context, "导出shape");
                exportTask.execute();
            }
        };
    }

    /**
     * Must run before any export, because it sets zdbPath, projectName and shapePath. For example,
     * a database at /x/P1/data.zdb gives shapePath = root + "/Shape/P1/".
     */
    private void initView() {
        ListView listView = findViewById(R.id.export_shape_listview);
        TextView shape_path = findViewById(R.id.shape_path);
        zdbPath = MapzoneConfig.getInstance(this).getString("ZDBPATH");
        File dataFile = new File(zdbPath).getParentFile();
        projectName = dataFile.getName();
        shapePath = MapzoneConfig.getInstance().getMZRootPath() + "/Shape/" + projectName + "/";
        shape_path.setText(shapePath);
        ArrayList<StatusLayerBean> beanDataLayer = getBeanDataLayer();
        // Returning here leaves exportShapeAdapter and progress_shape null; the export button then
        // only shows the no-layers toast.
        if (beanDataLayer == null || beanDataLayer.size() == 0) {
            return;
        }
        exportShapeAdapter = new ExportShapeAdapter(this, beanDataLayer);
        listView.setAdapter(exportShapeAdapter);
        progress_shape = findViewById(R.id.progress_shape);
    }

    /**
     * Returns null when the application has no map and an empty list when the map has no data
     * layers. A layer that is not a FeatureLayer has no table name and is always listed. A
     * FeatureLayer is listed only when its table's struct info allows shape export. Both branches
     * copy the same display properties into the bean.
     */
    public static ArrayList<StatusLayerBean> getBeanDataLayer() {
        MZLog.MZStabilityLog("");
        MapzoneApplication mainApplication = MapzoneApplication.getInstance();
        GeoMap map = mainApplication.getGeoMap();
        if (map == null) {
            return null;
        }
        ArrayList<StatusLayerBean> beanArray = new ArrayList<>();
        List<ILayer> dataLayers = map.getDataLayers();
        if (null == dataLayers || dataLayers.size() == 0) {
            return beanArray;
        }
        int layerCount = dataLayers.size();
        for (int i = 0; i < layerCount; i++) {
            StatusLayerBean StatusLayerBean = new StatusLayerBean();

            ILayer layer = dataLayers.get(i);

            if (layer instanceof FeatureLayer) {
                FeatureLayer featureLayer = (FeatureLayer) layer;
                StatusLayerBean.setTableName(featureLayer.getTable().getTableName());
                StatusLayerBean.setGeometryType(featureLayer.getGeometryType());
                StatusLayerBean.setGeometryLayerName(featureLayer.getFeatureClass().getName());
            }
            String tableName = StatusLayerBean.getTableName();
            if (null == tableName || TextUtils.isEmpty(tableName)) {
                StatusLayerBean.setEditable(layer.isEditable());
                StatusLayerBean.setName(layer.getName());
                StatusLayerBean.setVisible(layer.getLayerVisible());
                StatusLayerBean.setSelect(layer.isSelectable());
                StatusLayerBean.setEditable(layer.isEditable());
                beanArray.add(StatusLayerBean);
            } else {
                //权限控制------
                if (DataManager.getInstance().getTable(StatusLayerBean.getTableName()).getStructInfo().isExportShape()) {
                    StatusLayerBean.setEditable(layer.isEditable());
                    StatusLayerBean.setName(layer.getName());
                    StatusLayerBean.setVisible(layer.getLayerVisible());
                    StatusLayerBean.setSelect(layer.isSelectable());
                    StatusLayerBean.setEditable(layer.isEditable());
                    beanArray.add(StatusLayerBean);
                }
            }
            // Logs every layer, including skipped ones, whose bean name is then still unset.
            Log.e("tag", StatusLayerBean.getName() + " " + StatusLayerBean.isEditable());
        }
        return beanArray;
    }


    /**
     * Holds the display name of the layer being exported, not its database table name; it names
     * the shape output, the attachment staging folder and the progress label.
     */
    private String tableName = "";
    /**
     * The five sidecar extensions that copyFileToDirectory looks for, per layer, as shapePath +
     * name + extension.
     */
    private String[] shapeName = {".cpg", ".dbf", ".prj", ".shp", ".shx"};


    /**
     * Exports each selected layer and then its attachments. The Integer that doingOperate returns
     * is cast and checked in resultOperate, and only 0 counts as success.
     */
    private class ExportTask extends MzCommonTask {
        public ExportTask(Context context, String actionInfo) {
            super(context, actionInfo);
        }

        /**
         * Keeps the last nonzero library result, so per-layer results 0, 3, 0 give 3, and 3, 5
         * give 5; it stays 0 only when every layer returned 0.
         */
        int resultState = 0;

        @Override
        public Object doingOperate() throws Exception {
            setmActionInfo("执行导出Shape");
            // The selection is read again when the task runs and stored in the field for the
            // post-success copy steps.
            selectData = exportShapeAdapter.getSelect();
            if (null != selectData && selectData.size() != 0) {
                IDataProvider mZDBDataProvider = DataManager.getInstance().getZDBDataProvider();
                for (int i = 0; i < selectData.size(); i++) {
                    StatusLayerBean select = selectData.get(i);

                    String shapeLayerName = select.getGeometryLayerName();
                    tableName = select.getName();

                    //2、根据结构表获取是否导出shape,导出的filter
                    String exportFilter = DataManager.getInstance().getTable(select.getTableName()).getStructInfo().getExportFilter();
                    // The bare filter is reused for Query below, while the library call needs it
                    // prefixed, e.g. filter "A=1" becomes "where A=1"; an empty filter exports all
                    // rows.
                    String whereClause = !TextUtils.isEmpty(exportFilter) ? "where " + exportFilter : "";

                    // Writes the geometry layer as shape files named after the display name into
                    // shapePath; a failure is recorded below, and the loop still goes on to the
                    // attachments and the remaining layers.
                    int shapeResult = mzShapeIO.ZdbToShape(zdbPath, shapeLayerName, shapePath, tableName, whereClause, true);
                    //导出附件
                    if (DataManager.getInstance().getTable(select.getTableName()).getStructInfo().isExportAppendix()) {
                        String getExportCatalogue = DataManager.getInstance().getTable(select.getTableName()).getStructInfo().getGetExportCatalogue();
                        boolean exportCatalogueIsTranslate = DataManager.getInstance().getTable(select.getTableName()).getStructInfo().exportCatalogueIsTranslate();
                        boolean exportCatalogueIsGrouping = DataManager.getInstance().getTable(select.getTableName()).getStructInfo().exportCatalogueIsGrouping();
                        boolean exportIsClassify = DataManager.getInstance().getTable(select.getTableName()).getStructInfo().exportIsClassify();
                        String exportFilename = DataManager.getInstance().getTable(select.getTableName()).getStructInfo().getExportFilename();
                        RecordSet recordSet = DataManager.getInstance().getTable(select.getTableName()).Query("*", exportFilter);

                        if (recordSet != null && recordSet.size() > 0) {
                            ArrayList<DataRow> dataRows_Layer = recordSet.getDataRows();
                            for (int j = 0; j < dataRows_Layer.size(); j++) {
                                DataRow dataRow = dataRows_Layer.get(j);
                                //①根据结构表获取到导出目录，在Shape + 图层名 + “附件”大目录下生成一级目录
                                String filePath = "";

                                // Builds a sub-path from the fields listed in the catalogue
                                // setting, separated by "、". It uses display values when
                                // translation is on and raw values otherwise. With grouping on,
                                // values A and B give nested folders A/B; with grouping off they
                                // give A_B. Empty values are skipped, so A and an empty value give
                                // A.
                                if (!TextUtils.isEmpty(getExportCatalogue)) {
                                    String[] exportCatalogue = getExportCatalogue.split("、");
                                    for (int k = 0; k < exportCatalogue.length; k++) {
                                        String s = exportCatalogue[k];
                                        String catalogueValue = "";
                                        if (exportCatalogueIsTranslate) {
                                            catalogueValue = dataRow.getValueName(s);
                                        } else {
                                            catalogueValue = dataRow.getValue(s);
                                        }
                                        if (exportCatalogueIsGrouping) {
                                            if (!TextUtils.isEmpty(catalogueValue)) {
                                                if (TextUtils.isEmpty(filePath)) {
                                                    filePath = catalogueValue;
                                                } else {
                                                    filePath = filePath + "/" + catalogueValue;
                                                }
                                            }
                                        } else {
                                            if (!TextUtils.isEmpty(catalogueValue)) {
                                                if (TextUtils.isEmpty(filePath)) {
                                                    filePath = catalogueValue;
                                                } else {
                                                    filePath = filePath + "_" + catalogueValue;
                                                }
                                            }
                                        }
                                    }

                                }
                                //②提供三个选项   照片 视频 录音
                                //附件名命名规则
                                String data = "";
                                // Expands the file-name template. Literal text is copied, and
                                // [number] stays as the word number to be replaced later by a
                                // counter. [field#x] becomes the field alias followed by the value
                                // in parentheses, and [field] becomes the field's display value.
                                // For example "[XM]-[number]" with XM shown as A1 gives
                                // "A1-number".
                                if (!TextUtils.isEmpty(exportFilename)) {
                                    StringBuilder output = new StringBuilder();
                                    StringBuilder temp = new StringBuilder();
                                    boolean needOutput = false;
                                    boolean isCharacter = true;
                                    for (int k = 0; k < exportFilename.length(); k++) {
                                        String character = exportFilename.substring(k, k + 1);
                                        if ("[".equals(character)) {
                                            needOutput = true;
                                        } else if ("]".equals(character)) {
                                            if (temp.toString().equalsIgnoreCase("number")) {
                                                output.append("number");
                                            } else if (temp.toString().contains("#")) {
                                                String[] split = temp.toString().split("#");
                                                // The alias comes from the struct field of the table
                                                // named by shapeLayerName, looked up by the part
                                                // before "#".
                                                StructField field = DataManager.getInstance().getTable(shapeLayerName).getStructField(split[0]);
                                                String valueName = dataRow.getValueName(split[0]);
                                                if (!TextUtils.isEmpty(valueName)) {
                                                    output.append(field.sFieldAliasName + "(" + valueName + ")");
                                                    isCharacter = true;
                                                } else {
                                                    // An empty field value turns off copying of the
                                                    // literal text that follows until a later field
                                                    // yields a value, so "[XM]-[number]" with XM empty
                                                    // gives just "number".
                                                    isCharacter = false;
                                                }
                                            } else {
                                                String valueName = dataRow.getValueName(temp.toString());
                                                if (!TextUtils.isEmpty(valueName)) {
                                                    output.append(valueName);
                                                    isCharacter = true;
                                                } else {
                                                    isCharacter = false;
                                                }

                                            }
                                            temp.delete(0, temp.length());
                                            needOutput = false;
                                        } else if (needOutput) {
                                            temp.append(character);
                                        } else {
                                            if (isCharacter) {
                                                output.append(character);
                                            }
                                        }
                                    }
                                    data = output.toString();
                                }
                                String root = MapzoneConfig.getInstance().getMZRootPath();

                                // Attachments are first staged in a "<name>附件" folder beside the
                                // shape files, optionally below the catalogue sub-path;
                                // coppyFJFileToDirectory later moves that folder into the layer
                                // folder.
                                String fileDir = shapePath + "/" + tableName + "附件";
                                if (!TextUtils.isEmpty(filePath)) {
                                    fileDir = shapePath + "/" + tableName + "附件" + "/" + filePath;
                                }
                                File file = new File(fileDir);
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                // The row's mzguid is matched against main_body_guid in
                                // FS_DOCUMENT to find that row's attachments.
                                String value = dataRow.getValue("mzguid");
                                if (!TextUtils.isEmpty(value) && mZDBDataProvider != null) {
                                    // escape single quotes so the guid stays a literal
                                    RecordSet fs_document_recordset = mZDBDataProvider.rawQuery("SELECT PK_UID,ADJUNCT_TYPE,MZGUID,PROJECT_ID,PROJECT_NAME,MAIN_BODY_TABLE_ID,MAIN_BODY_GUID,ADJUNCT_PATH,ADJUNCT_NAME_FORMAT,ADJUNCT_NAME,ADJUNCT_LON,ADJUNCT_LAT,ADJUNCT_TIME,ADJUNCT_UPLOAD_TIME,ADJUNCT_ORDER,ADJUNCT_INFO,ADJUNCT_AUTH FROM FS_DOCUMENT where main_body_guid =  '" + value.replace("'", "''") + "'");
                                    if (fs_document_recordset != null && fs_document_recordset.size() > 0) {
                                        ArrayList<DataRow> dataRows = fs_document_recordset.getDataRows();
                                        // The counter restarts for each data row and grows only
                                        // for attachment files that exist on disk, so missing
                                        // files leave no gaps in the numbering.
                                        int number = 0;
                                        String dataName = MapzoneConfig.getInstance().getDataName();
                                        for (int k = 0; k < dataRows.size(); k++) {
                                            DataRow dataRow1 = dataRows.get(k);
                                            String root_fj = dataName + "/附件/";
                                            String path = dataRow1.getValue("adjunct_path") + "/";
                                            String name = dataRow1.getValue("adjunct_name");
                                            // The source path is root + "/数据/" + data name +
                                            // "/附件/" + adjunct_path + "/" + adjunct_name.
                                            String fjPath = root + "/数据/" + root_fj + path + name;
                                            if (new File(fjPath).exists()) {
                                                number = number + 1;
                                                if (!TextUtils.isEmpty(data)) {
                                                    // Renaming keeps the text after the first dot as the
                                                    // extension, e.g. img.jpg with template "A1-number"
                                                    // as the second existing file becomes A1-2.jpg.
                                                    if (data.contains("number")) {
                                                        String s = data.replace("number", "" + number);
                                                        String[] strings = name.split("[.]");
                                                        name = s + "." + strings[1];
                                                    } else {
                                                        String[] strings = name.split("[.]");
                                                        name = data + "." + strings[1];
                                                    }
                                                }
                                                // With classification on, types "1", "2" and "3" go
                                                // to the photo, video and recording subfolders, and
                                                // any other type is not copied; with it off, every
                                                // file goes straight into fileDir.
                                                if (exportIsClassify) {
                                                    String adjunct_type = dataRow1.getValue("adjunct_type");
                                                    if (adjunct_type.equals("1")) {
                                                        File file1 = new File(fileDir + "/照片");
                                                        if (!file1.exists()) {
                                                            file1.mkdirs();
                                                        }
                                                        // copyFile2 leaves the source attachment in place,
                                                        // unlike copyFile, which removes it.
                                                        copyFile2(fjPath, fileDir + "/照片" + "/" + name);
                                                    } else if (adjunct_type.equals("2")) {
                                                        File file1 = new File(fileDir + "/视频");
                                                        if (!file1.exists()) {
                                                            file1.mkdirs();
                                                        }
                                                        copyFile2(fjPath, fileDir + "/视频" + "/" + name);
                                                    } else if (adjunct_type.equals("3")) {
                                                        File file1 = new File(fileDir + "/录音");
                                                        if (!file1.exists()) {
                                                            file1.mkdirs();
                                                        }
                                                        copyFile2(fjPath, fileDir + "/录音" + "/" + name);
                                                    }
                                                } else {
                                                    copyFile2(fjPath, fileDir + "/" + name);
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }

                    if (0 != shapeResult) {
                        resultState = shapeResult;
                    }

                }
                return resultState;
            }
            return SELECTORNOTHING;
        }


        @Override
        protected void onPreExecute_try() throws Exception {
            // Resets the end flag before polling starts, so the runnable keeps running for a
            // second export in the same screen.
            isEnd = false;
            handler.postDelayed(runnable, 1000);
        }

        @Override
        public boolean resultOperate(Context context, Object result) throws Exception {
            // The success branch moves the shape files before moving the attachments.
            // copyFileToDirectory deletes and recreates each layer folder, so doing it second
            // would erase the "附件" subfolder just moved in.
            if (((Integer) result) == 0) {
                setmActionInfo("Shape导出成功");
                Toast.makeText(ExportShapeActivity.this, "Shape导出成功！", Toast.LENGTH_LONG).show();
                copyFileToDirectory();
                coppyFJFileToDirectory();
            } else {
                Toast.makeText(ExportShapeActivity.this, "Shape导出失败！", Toast.LENGTH_LONG).show();
            }
            // Set only after the copies, so the progress label keeps updating until the files are
            // in place; the next tick then shows completion.
            isEnd = true;
            return false;
        }
    }

    /**
     * For each selected layer, copies "<name>附件" into "<name>/附件" and deletes the staging folder
     * only when copyFolder reports success, so a failed copy keeps the original.
     */
    private void coppyFJFileToDirectory() {
        for (int i = 0; i < selectData.size(); i++) {
            //1、创建图层文件夹
            String name = selectData.get(i).getName();
            String filePath = shapePath + name;
            String fjPath = shapePath + name + "附件";
            File file3 = new File(fjPath);
            if (file3.exists()) {
                boolean copyFolder = copyFolder(fjPath, filePath + "/附件");
                if (copyFolder) {
                    FileUtils.deleteDir(fjPath);
                }
            }
        }
    }

    /**
     * For each selected layer, empties or creates the folder shapePath + name + "/" and moves into
     * it each of the five sidecar files that exist. The try surrounds the whole loop, so an
     * exception stops the remaining layers.
     */
    private void copyFileToDirectory() {
        MZLog.MZStabilityLog("");
        try {
            for (int i = 0; i < selectData.size(); i++) {
                //1、创建图层文件夹
                String name = selectData.get(i).getName();
                String filePath = shapePath + name + "/";
                File file1 = new File(filePath);
                if (!file1.exists()) {
                    file1.mkdir();
                } else {
                    // mkdir, not mkdirs, is enough here because handleExportShape already created
                    // shapePath.
                    deleteDirectory(filePath);
                    file1.mkdir();
                }

                //2、复制到图层文件夹
                for (int j = 0; j < shapeName.length; j++) {
                    String fromFileName = shapePath + name + shapeName[j];
                    String toFileName = filePath + name + shapeName[j];
                    File fromFile = new File(fromFileName);
                    if (fromFile.exists()) {
                        copyFile(fromFileName, toFileName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes the directory's contents depth first, then the directory itself, returning false
     * when the path is not an existing directory. A failed file delete breaks out with flag still
     * true, and the final delete of the non-empty directory then returns false.
     */
    public boolean deleteDirectory(String filePath) {
        MZLog.MZStabilityLog("");
        boolean flag = false;
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        flag = true;
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                File file = new File(files[i].getAbsolutePath());
                if (!file.delete()) break;
            } else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        return dirFile.delete();
    }


    /**
     * Streams the file to the new path and then deletes the source, so it acts as a move; a
     * missing source is silently ignored, and errors are logged without being returned.
     */
    public void copyFile(String oldPath, String newPath) {
        MZLog.MZStabilityLog("");
        try {
            File file = new File(oldPath);
            if (file.exists()) //判断文件是否存在
            {
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                int byteread = 0;
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
                File file1 = new File(oldPath);
                file1.delete();
            }
        } catch (Exception e) {
            GISLog.sysLog("", "复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    /**
     * Same streaming copy as copyFile, but the source is kept, because the attachment store must
     * stay intact.
     */
    public void copyFile2(String oldPath, String newPath) {
        MZLog.MZStabilityLog("");
        try {
            File file = new File(oldPath);
            if (file.exists()) //判断文件是否存在
            {
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                int byteread = 0;
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            GISLog.sysLog("", "复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    /**
     * Creates the target, copies plain files, and recurses into subfolders without checking their
     * result. It returns false on the first entry that is missing, not a file or unreadable. If
     * oldPath is not a directory, list() returns null and the exception thrown in the loop is
     * caught, so the method returns false.
     */
    public boolean copyFolder(String oldPath, String newPath) {
        try {

            File newFile = new File(newPath);
            if (!newFile.exists()) {
                boolean mkdirs = newFile.mkdirs();
                if (!mkdirs) {
                    Log.e("--Method--", "copyFolder: cannot create directory.");
                    return false;
                }
            }
            File oldFile = new File(oldPath);
            String[] files = oldFile.list();
            File temp;
            for (String file : files) {
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file);
                } else {
                    temp = new File(oldPath + File.separator + file);
                }
                if (temp.isDirectory()) {   //如果是子文件夹
                    copyFolder(oldPath + "/" + file, newPath + "/" + file);
                } else if (!temp.exists()) {
                    Log.e("--Method--", "copyFolder:  oldFile not exist.");
                    return false;
                } else if (!temp.isFile()) {
                    Log.e("--Method--", "copyFolder:  oldFile not file.");
                    return false;
                } else if (!temp.canRead()) {
                    Log.e("--Method--", "copyFolder:  oldFile cannot read.");
                    return false;
                } else {
                    FileInputStream fis = new FileInputStream(temp);
                    FileOutputStream fos = new FileOutputStream(newPath + "/" + temp.getName());
                    byte[] b = new byte[1024];
                    int len;
                    while ((len = fis.read(b)) != -1) {
                        fos.write(b, 0, len);
                    }
                    fis.close();
                    fos.flush();
                    fos.close();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

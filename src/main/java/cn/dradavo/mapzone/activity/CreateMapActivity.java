/*
 * Runs the two-stage "create project" screen. The first stage reads a project name, a coordinate
 * system chosen in a dialog and an optional template, then builds the project in the background
 * with DTCreator. On success it opens the new project and switches the same screen to a layer
 * stage, which has a toolbox and a layer list. The template and coordinate system are static, so
 * they are shared across instances, and both are cleared once a project is created or the screen
 * is destroyed. The layer stage refreshes its list on resume and whenever an "openData" broadcast
 * arrives.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.ProjectLayersListAdapter;
import cn.dradavo.mapzone.adapter.ToolBoxAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.OpenProjectHelper;
import cn.dradavo.mapzone.wiget.CoordinateSystemChooseDialog;
import cn.dradavo.mapzone.wiget.ToolBoxBean;

import com.calvira.dradavo.asynctask.CustomProgressDialog;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.assist.template.DTCreator;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTLayer;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTTemplate;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;

/**
 * 新建工程Activity
 */
public class CreateMapActivity extends MzTitleBarActivity {
    private String mapName;
    private String dbPath;

    private CustomProgressDialog loadingDialog = null;

    /**
     * Written by the coordinate-system dialog and read when the project is created; static, so the
     * choice outlives a single instance until disposeDtTemplateAfterUsed clears it.
     */
    public static CoordinateSystem coordinateSystem;

    /**
     * Template for the new project; it stays null until a template is supplied through
     * setDtTemplate or getDtTemplate creates an empty one.
     */
    private static DTTemplate dtTemplate;

    private Button btnCreateMap;
    private TextView tvCoordinatesystem;

    public static final int RESULT_MAPTEMPLATES_ACTIVITY = 12;
    public static final int START_TEMPLATEEDIT_ACTIVITY = 12;
    /**
     * Becomes true once a project has been created and the layer stage is showing; it decides
     * back/close behaviour, list refresh on resume and receiver unregistration.
     */
    private boolean isCreateLayer = false;

    public static final String BROADCAST_RECEIVER_ACTION_OPEN_DATA = "openData";

    private ProjectLayersListAdapter layerAdapter;

    /**
     * Set first thing in onDestroy_try so a background task that finishes late does not register a
     * receiver on a destroyed activity.
     */
    private boolean destroyed = false;

    @Override
    protected boolean keycodeBack() {
        checkInterruptCreate();
        return false;
    }

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_createmap_main);

        setActionInfo("创建工程");
        setTitle("创建工程");
        initViews();
    }

    /**
     * Lazily creates an empty template, so project creation works even when none was picked.
     */
    private DTTemplate getDtTemplate() {
        if (dtTemplate == null)
            dtTemplate = new DTTemplate();
        return dtTemplate;
    }

    /**
     * Package-visible, so other classes in this package can hand over a chosen template; passing
     * null discards it.
     */
    static void setDtTemplate(DTTemplate template) {
        dtTemplate = template;
    }

    private void initViews() {
        MZLog.MZStabilityLog("");
        // 显示当前选中的坐标系
        this.tvCoordinatesystem = (TextView) findViewById(R.id.createmap_coordinatesystem_value);

        this.btnCreateMap = (Button) findViewById(R.id.btn_create_project_create_map_activity);
        // The configured data directory is both shown to the user and used as the parent folder of
        // the new project.
        this.dbPath = MapzoneConfig.getInstance(this).getMZDataPath();

        TextView path = (TextView) findViewById(R.id.createmap_mapstorage_value);
        path.setText(dbPath);
        // 新建按钮监听
        this.btnCreateMap.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View view) throws Exception {
                setActionInfo("创建工程");
                createMap();
            }
        });

        // Disables clicks on the title button and text, so leaving goes through the close listener
        // and its confirmation check.
        findViewById(R.id.btn_title_base_activity).setClickable(false);
        findViewById(R.id.tv_title_base_activity).setClickable(false);
        setCloseListen(new MzOnClickListener() {
            @Override
            public void onClick_try(View view) throws Exception {
                checkInterruptCreate();
            }
        });
    }

    /**
     * 展示一个选着坐标系统的对话框
     */
    public void showCoordinateSystem(View view) {
        final CoordinateSystemChooseDialog dialog = new CoordinateSystemChooseDialog(this);
        dialog.show();
        dialog.setOnButtonClickListener(new CoordinateSystemChooseDialog.OnButtonClickListener() {
            @Override
            public void onConfirm(CoordinateSystem coordinateSystem) {
                // 选中的坐标，改变textView联动效果
                CreateMapActivity.this.tvCoordinatesystem.setText(coordinateSystem.getName());
                CreateMapActivity.coordinateSystem = coordinateSystem;
            }
        });
    }

    /**
     * 选择工程模板：模板页确定后，所选模板用于创建工程
     */
    public void showMapTemplates(View view) {
        // The same request code value is also held by RESULT_MAPTEMPLATES_ACTIVITY.
        startActivityForResult(new Intent(this, MapTemplatesActivity.class), START_TEMPLATEEDIT_ACTIVITY);
    }

    public void createMap() {
        MZLog.MZStabilityLog("");
        mapName = ((TextView) findViewById(R.id.createmap_mapname_value)).getText().toString();

        // Both checks stop before any dialog or task starts, so an empty name or missing
        // coordinate system never reaches DTCreator.
        if (TextUtils.isEmpty(mapName)) {
            AlertDialogs.getInstance().showAlertDialog(CreateMapActivity.this,
                    getResources().getString(R.string.app_name), "工程名不能为空");
            return;
        }

        if (CreateMapActivity.coordinateSystem == null) {
            AlertDialogs.getInstance().showAlertDialog(CreateMapActivity.this,
                    getResources().getString(R.string.app_name), "请选择一个坐标系统");
            return;
        }

        // The dialog cannot be dismissed by an outside touch; only onPostExecute dismisses it and
        // clears the field.
        loadingDialog = new CustomProgressDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        // The task constructor runs here on the UI thread and fills in the shared template before
        // the background work begins.
        new CreateMapAsyncTask(mapName, dbPath).execute();
    }

    /**
     * 检查用户中断了工程创建
     */
    private void checkInterruptCreate() {
        String mapName = ((TextView) findViewById(R.id.createmap_mapname_value)).getText().toString();

        // In the layer stage the project already exists, so leaving needs no confirmation.
        if (isCreateLayer) {
            finish();
            return;
        }

        // Closes without asking only when nothing has been entered: no coordinate system, an empty
        // name and no template. Any one of these present triggers the confirmation dialog.
        if (CreateMapActivity.coordinateSystem == null && TextUtils.isEmpty(mapName) && dtTemplate == null) {
            finish();
            return;
        }

        AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "工程还没创建，确认要取消吗？", false,
                new AlertDialogs.DialogOnClickListener() {

                    @Override
                    public void onClickListener_try(View view, Dialog dialog) {
                        dialog.dismiss();
                        // The cancel button only closes the dialog and keeps the screen; any other
                        // button also finishes the activity.
                        if (view.getId() == R.id.dialog_cancel) {

                        } else {
                            finish();
                        }
                    }
                });
    }

    /**
     * 创建工程的异步任务
     */
    private class CreateMapAsyncTask extends AsyncTask<Void, Void, Integer> {
        private String projectName;
        private String projectPath;
        private DTTemplate template;

        /**
         * Layer coordinate systems are updated first, then the name and coordinate system are
         * written onto the shared template. The task keeps its own reference, so clearing the
         * static field later does not affect a running task.
         */
        public CreateMapAsyncTask(String projectName, String projectPath) {
            this.projectName = projectName;
            this.projectPath = projectPath;
            transformCoordinateSystem();
            getDtTemplate().setName(projectName);
            getDtTemplate().setCoordinateSystem(CreateMapActivity.coordinateSystem);
            this.template = getDtTemplate();
        }

        @Override
        protected Integer doInBackground(Void... arg0) {

            // DTCreator returns 0 on success; onPostExecute maps -1 to -4 to messages.
            return DTCreator.create(context, template, projectPath);


        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed before the result is handled, whether the result is
            // success or failure.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            if (result == 0) {
                MZLog.MZStabilityLog("创建成功,打开数据");
                AlertDialogs.getInstance().showShortToast(CreateMapActivity.this, "创建成功");
                // Clears the template and coordinate system so the next creation starts fresh.
                disposeDtTemplateAfterUsed();
                // Rebuilds the project folder as data path plus name. For example, data path
                // /sd/MZData and name Park give /sd/MZData/Park, and that folder is searched for
                // the .MZMAP file.
                String path = cn.dradavo.mapzone.activity.CreateMapActivity.this.dbPath + File.separator + mapName;
                String temple = getXMLPath(path);

                boolean isCreate = true;
                OpenProjectHelper.openProject(CreateMapActivity.this, temple, isCreate);
                // Only switches to the layer stage if the activity was not destroyed during
                // creation.
                if (!destroyed) {
                    setCreateLayerState();
                }
            } else {
                String errorInfo = "创建工程失败：";
                // Codes outside -1 to -4 leave only the "failed" prefix as the message.
                switch (result) {
                    case -1:
                        errorInfo += "创建工程文件目录失败";
                        break;
                    case -2:
                        errorInfo += "工程名已存在，请修改工程名";
                        break;
                    case -3:
                        errorInfo += "创建数据库文件失败";
                        break;
                    case -4:
                        errorInfo += "创建默认地图文档失败";
                        break;
                    default:
                        break;
                }

                MZLog.MZStabilityLog(errorInfo);
                AlertDialogs.getInstance().showAlertDialog(CreateMapActivity.this,
                        CreateMapActivity.this.getResources().getString(R.string.app_name), errorInfo);
            }

        }

    }

    private void disposeDtTemplateAfterUsed() {
        setDtTemplate(null);
        CreateMapActivity.coordinateSystem = null;
    }

    /**
     * 转换图层列表中的图层的坐标系
     */
    private void transformCoordinateSystem() {
        // Each template layer gets the coordinate system selected for the project. A null or empty
        // layer list is skipped.
        List<DTLayer> layers = getDtTemplate().getDtLayers();
        int count = layers == null ? 0 : layers.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                layers.get(i).setCoordinateSystem(CreateMapActivity.coordinateSystem);
            }
        }
    }

    /**
     * 获取工程文件的全路径，以.MZMAP结尾
     *
     * @param mapDir 工程文件夹
     * @return 获取到的文件路径
     */
    private String getXMLPath(String mapDir) {
        // Returns the absolute path of the first regular file whose name ends in .MZMAP, ignoring
        // case, for example Park.mzmap. It returns an empty string when the folder is not a
        // directory or has no such file.
        MZLog.MZStabilityLog("");
        String path = "";
        File fileDir = new File(mapDir);
        if (fileDir.isDirectory()) {
            File[] files = fileDir.listFiles();

            for (File f : files) {
                if (f.isFile() && f.getName().toUpperCase().endsWith(".MZMAP")) {
                    path = f.getAbsolutePath();
                    break;
                }
            }
        }
        return path;
    }

    @Override
    protected void onResume_try() throws Exception {
        super.onResume_try();
        // layerAdapter exists only after setCreateLayerState, so the list is refreshed only in the
        // layer stage.
        if (isCreateLayer) {
            initLayerListView();
        }
    }

    @Override
    protected void onDestroy_try() throws Exception {
        destroyed = true;
        super.onDestroy_try();
        // Clears the static template and coordinate system even when no project was created.
        disposeDtTemplateAfterUsed();
        // The receiver is registered only in setCreateLayerState, which also sets isCreateLayer,
        // so this flag decides whether to unregister.
        if (isCreateLayer) {
            unregisterReceiver(openDataBroad);
        }
    }


    /**
     * 设置新建图层状态
     */
    private void setCreateLayerState() {
        MZLog.MZStabilityLog("");
        // Set before registering the receiver so onDestroy_try will unregister it.
        isCreateLayer = true;
        IntentFilter intentFilter = new IntentFilter(BROADCAST_RECEIVER_ACTION_OPEN_DATA);
        registerReceiver(openDataBroad, intentFilter);
        // Hides the creation form and shows the layer panel within the same activity.
        findViewById(R.id.ll_create_map_start_pager).setVisibility(View.GONE);
        findViewById(R.id.ll_create_layer_create_map).setVisibility(View.VISIBLE);
        initToolBox();
        ListView listView = (ListView) findViewById(R.id.ditushuxing_layer_drag_listview);
        layerAdapter = new ProjectLayersListAdapter(this);
        listView.setAdapter(layerAdapter);
    }

    /**
     * 初始化图层列表
     */
    private void initLayerListView() {
        // Reads data layers from the map opened by OpenProjectHelper; a null result becomes an
        // empty list, so the adapter always gets a list.
        List<ILayer> layers = MapzoneApplication.getInstance().getGeoMap().getDataLayers();
        if (layers == null) {
            layers = new ArrayList<>();
        }
        layerAdapter.setData(layers);
    }

    /**
     * Listens for the "openData" action once the layer stage is active and reloads the layer list
     * when new data is opened.
     */
    public BroadcastReceiver openDataBroad = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, "已打开新建的数据", Toast.LENGTH_SHORT).show();
            initLayerListView();
        }
    };

    /**
     * 初始化工具箱
     */
    private void initToolBox() {
        GridView toolBox = (GridView) findViewById(R.id.gv_tool_box_project_property_activity);
        ArrayList<ToolBoxBean> list = getToolBoxList();
        ToolBoxAdapter adapter = new ToolBoxAdapter(this, list);
        toolBox.setAdapter(adapter);
        toolBox.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                // Actions are chosen by the item's display name, so a name in getToolBoxList must
                // match a case label here for its item to do anything.
                String name = ((ToolBoxBean) parent.getAdapter().getItem(position)).getName();
                int index = -1;
                switch (name) {
                    case "新建图层":
                        index = 0;
                        break;
                    case "导入Shape":
                        index = 1;
                        break;
                    case "导入模板":
                        index = 2;
                        break;
                    case "字典管理":
                        index = 3;
                        break;
                    default:
                        break;
                }

                switch (index) {
                    case 0:
                        setActionInfo("新建图层");
                        createLayer();
                        break;

                    case 1:
                        Intent importShape = new Intent(context, ImportShapeAcvity.class);
                        startActivity(importShape);
                        break;

                    case 2:
                        Intent intent = new Intent(CreateMapActivity.this, MapTemplatesActivity.class);
                        startActivity(intent);
                        break;
                    case 3:
                        startActivity(cn.dradavo.mapzone.activity.DictionaryManagerActivity.class);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * 新建图层
     */
    private void createLayer() {
        MZLog.MZStabilityLog("");
        Intent intent = new Intent(this, CreateLayerActivity.class);
        // A layer can only be created in the opened project's origin coordinate system. When none
        // is available the user is told and nothing starts.
        CoordinateSystem geo = MapzoneApplication.getInstance().getMainMapControl().getGeoMap().getOriginCoordinateSystem();
        if (geo == null) {
            Toast.makeText(this, "获取当前工程系统坐标系失败，无法新建图层", Toast.LENGTH_LONG).show();
            return;
        }
        // Passes the SRID and the configured ZDB path to CreateLayerActivity under the keys it is
        // started with.
        intent.putExtra("coorsric", geo.getSrid());
        intent.putExtra("zdbpath", MapzoneConfig.getInstance().getString("ZDBPATH"));
        startActivity(intent);
    }

    /**
     * 返回工具箱集合
     */
    private ArrayList<ToolBoxBean> getToolBoxList() {
        // The list order sets the grid order: new layer, import Shape, dictionary management.
        ArrayList<ToolBoxBean> list = new ArrayList<>();
        ToolBoxBean toolBoxBean1 = new ToolBoxBean(R.drawable.ic_increment_normal, "新建图层");
        ToolBoxBean toolBoxBean2 = new ToolBoxBean(R.drawable.ic_import_data_normal, "导入Shape");
        ToolBoxBean toolBoxBean3 = new ToolBoxBean(R.drawable.ic_dictionary_manager_normal, "字典管理");
        list.add(toolBoxBean1);
        list.add(toolBoxBean2);
        list.add(toolBoxBean3);
        return list;
    }

}

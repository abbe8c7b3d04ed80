/*
 * Builds the current-project panel: it shows the map's name, storage folder and coordinate system,
 * lists the map's data layers and the attribute tables related to them, and offers a grid of tools
 * switched on by configuration. getToolBoxList decides which tools appear and in what order, and
 * the click handler in initToolBox dispatches each tap by its label to actions such as backup,
 * increment generation, upload, sync and project update. Slow work runs in MzCommonTask objects,
 * whose doingOperate result is handed to resultOperate to choose the dialog shown. createFragment
 * must supply xmlPath and geoMap before the view is created, because initView reads both. onResume
 * then replaces geoMap with the application's map and rebuilds both lists.
 */
package cn.dradavo.mapzone.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.CreateLayerActivity;
import cn.dradavo.mapzone.activity.DictionaryManagerActivity;
import cn.dradavo.mapzone.activity.ExportDataConfigActivity;
import cn.dradavo.mapzone.activity.ExportShapeActivity;
import cn.dradavo.mapzone.activity.ImportShapeAcvity;
import cn.dradavo.mapzone.activity.ImportUpdateConfigAcvity;
import cn.dradavo.mapzone.activity.LayerSettingTActivity;
import cn.dradavo.mapzone.adapter.ProjectPropertyTableLvAdapter;
import cn.dradavo.mapzone.adapter.ProjectlayersListNewAdapter;
import cn.dradavo.mapzone.adapter.ToolBoxAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.ProgrammeFileBean;
import cn.dradavo.mapzone.bussiness.AutoLoginBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.config.ExtraOptions;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.BackupUtils;
import cn.dradavo.mapzone.util.DataTransmission_new;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.OpenProjectHelper;
import cn.dradavo.mapzone.util.ProjectValidityCheck;
import cn.dradavo.mapzone.wiget.DataSyncDialog;
import cn.dradavo.mapzone.wiget.ToolBoxBean;
import cn.dradavo.mapzoneloginmodule.LoginInfo;
import cn.dradavo.mapzoneloginmodule.LoginResultListener;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.ICursorParse;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.data.provider.UniNativeDBCursor;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.biz.UniActionListen;
import com.calvira.dradavo.biz.UniActionListenManager;
import com.calvira.dradavo.config.AppSettingsConfig;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.lorvetec.common.util.AlertDialogBuild;
import com.calvira.dradavo.view.AlertDialogs;
import com.calvira.dradavo.view.DefaultDialogButtonListen;
import com.tornelor.ExDataService;
import com.tornelor.utils.ExDataAnalysisUtils;
import com.tornelor.utils.ExDataServiceDefine;
import com.tordedor.DownLoadAlertDialog;
import com.tordedor.bean.DownLoadMissionsBean;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

// 当前工程 - 地图属性
public class CurrentProjectFragment extends MzTryFragment {

    // 当前工程图层列表
    private ListView lvLayerList;
    /**
     * Adapter over iLayers; initLayerListView builds a new one on every onResume.
     */
    private ProjectlayersListNewAdapter layerAdapter;
    /**
     * Data layers of geoMap; replaced by an empty list when the map returns null, so the adapter
     * always gets a list.
     */
    private List<ILayer> iLayers;
    /**
     * Map file name with ".mzmap" removed, set in initView and shown in the data-update
     * confirmation text.
     */
    private String mapName;
    /**
     * Rebound each time the backup dialog is built; the dialog's confirm handler reads these three
     * fields to reject a confirmation with no target ticked.
     */
    private CheckBox back_up_rootpath;
    private CheckBox back_up_sdpath;
    private CheckBox back_up_utgpath;
    /**
     * Shared transmission helper taken from the application in onCreateView; when it is null,
     * uploadData and uploadTrack fall back to other helpers.
     */
    public DataTransmission_new dataTransmission_new;
    /**
     * Shown only when initShuXingTables finds at least one related table, otherwise set to GONE.
     */
    private LinearLayout shuxing_tables_layout;
    private ListView shuxing_tables_listview;

    /**
     * Called by createFragment; onResume later overwrites the value with the application's current
     * map.
     */
    public void setGeoMap(GeoMap geoMap) {
        this.geoMap = geoMap;
    }

    private GeoMap geoMap;

    /**
     * Built in initView from the storage roots that were found; backUpAlertDialog reads the backup
     * folders and the last backup time from it.
     */
    private BackupUtils utils;// 备份辅助类

    /**
     * Read from the programme file next to the open data file; stays null when that file is
     * missing. The data-update tool is only offered when it is non-null, and upDataProject and
     * showUploadData read it without a null check.
     */
    private ProgrammeFileBean programmeFileBean;
    /**
     * Must be set before onCreateView, because initView splits it on "/" to get the folder and map
     * names.
     */
    private String xmlPath;
    /**
     * Failure text written by loginResultListener; showUploadData returns it as the task result
     * when re-login fails.
     */
    private String loginErrorLog = "";
    /**
     * Reset to 1 at the start of each permission check and overwritten with the login callback
     * code; a value of -1 makes the error dialog start automatic login after it is dismissed.
     */
    private int loginErrorState = 1;

    public void setXmlPath(String xmlPath) {
        this.xmlPath = xmlPath;
    }

    /**
     * Values are passed through setters rather than an arguments Bundle, so they live only in the
     * fragment's fields.
     */
    public static CurrentProjectFragment createFragment(String xmlPath, GeoMap geoMap) {
        CurrentProjectFragment fragment = new CurrentProjectFragment();
        fragment.setXmlPath(xmlPath);
        fragment.setGeoMap(geoMap);
        return fragment;
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_current_project, container, false);
        MZLog.MZStabilityLog("CurrentProjectFragment，执行工程属性");
        // initView needs xmlPath and geoMap already set, and it builds the tool grid, the info
        // texts and the backup helper.
        initView(view);
        // Taken after initView; nothing in initView uses it, while the upload and track actions
        // read it later.
        dataTransmission_new = MapzoneApplication.getInstance().getDataTransmission_new();
        return view;
    }

    /**
     * Toggles the SD and OTG checkboxes when their rows are tapped; the root-path checkbox is not
     * handled here and is toggled directly.
     */
    MzOnClickListener viewListen = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) throws Exception {
            switch (v.getId()) {
                // This row is disabled in backUpAlertDialog when no SD backup folder exists, so
                // the toggle only happens while an SD folder is present.
                case R.id.back_up_sd: {
                    back_up_sdpath.setChecked(!back_up_sdpath.isChecked());
                    break;
                }
                case R.id.back_up_utg: {
                    // The break sits after this block's closing brace, so it still ends the OTG
                    // case.
                    back_up_utgpath.setChecked(!back_up_utgpath.isChecked());
                }
                break;
            }
        }
    };


    /**
     * Passed to getPublicKeyNotOpenThread during the retry in showUploadData, so its code and log
     * feed that task's result and its error dialog.
     */
    private LoginResultListener loginResultListener = new LoginResultListener() {
        @Override
        public void onLoginResult(int code, String log) {
            // Stored so the error dialog in showUploadData can decide whether to start automatic
            // login.
            loginErrorState = code;
            // Code 0 only records the failure text, leaving the stored login untouched.
            if (code == 0) {
                loginErrorLog = "token失效，自动登录失败：" + log;
            }
            // Code -1 also clears the stored encrypted login JSON and the in-memory login info, so
            // the user must log in again; the error dialog then triggers AutoLoginBiz when login
            // verification is configured.
            if (code == -1) {
                MapzoneConfig.getInstance().putString(LoginSet.userLogin.LOGININFO_ENCRYPT_JSON, "");
                LoginSet.userLogin.setLoginInfo(null);
                loginErrorLog = "token失效，自动登录失败：" + log;
            }
        }
    };

    private void initView(View view) {
        // The programme file is expected in the parent folder of the open data file, e.g. data at
        // "/a/b/x.zdb" leads to "/a/b/" plus PROGRAMME_FILE.
        File file = new File(new File(MapzoneConfig.getInstance().getDataZdbPath()).getParent() + "/" + ExDataServiceDefine.PROGRAMME_FILE);
        if (file.exists()) {
            programmeFileBean = FileUtils.readProgrammeFile(file);
        }
        // Must run after programmeFileBean is read, because getToolBoxList only adds the
        // data-update tool when that bean is non-null.
        initToolBox(view);
        TextView sttdbz_mapname = view.findViewById(R.id.map_property_mapname);
        TextView sttdbz_mapstoragelocation = (TextView) view
                .findViewById(R.id.tmap_property_mapstoragelocation);
        TextView tv_tmap_property_coordinatesystem = (TextView) view
                .findViewById(R.id.tmap_property_coordinatesystem);

        String newxmlPaht = xmlPath;

        // Needs at least two path segments; e.g. ".../Proj1/Map.mzmap" gives folder "Proj1" from
        // the second-to-last segment and map name "Map" from the last.
        String[] split = newxmlPaht.split("/");

        String newstr = split[split.length - 2];
        mapName = split[split.length - 1].replace(".mzmap", "");


        // The folder name is appended to the data root directly, with no separator added here.
        String mZDataPath = MapzoneConfig.getInstance().getMZDataPath() + newstr;

        sttdbz_mapname.setText(mapName);
        sttdbz_mapstoragelocation.setText(mZDataPath);
        // geoMap must be non-null at this point, so createFragment or setGeoMap has to run before
        // the view is created.
        tv_tmap_property_coordinatesystem.setText(geoMap.getOriginCoordinateSystem().getName());

        // 图层属性
        lvLayerList = (ListView) view.findViewById(R.id.ditushuxing_layer_drag_listview);
        shuxing_tables_layout = view.findViewById(R.id.shuxing_tables_layout);
        shuxing_tables_listview = view.findViewById(R.id.shuxing_tables_listview);


        // Root used for the phone-memory backup target.
        String exRootPath = FileUtils.getStoragePath(getActivity(), true);
        List<String> storagePath = FileUtils.getStoragePath(getActivity());
        String exSdPath = "";
        // Picks the first storage path that is neither the primary external storage directory nor
        // contains "sd" in any case; if none qualifies, exSdPath stays an empty string and
        // BackupUtils receives it that way.
        for (String path : storagePath) {
            if (!(path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) && !path.toLowerCase().contains("sd")) {
                exSdPath = path;
                break;
            }
        }
        // Built once per view creation; backUpAlertDialog queries it for the target folders and
        // the last backup time.
        utils = new BackupUtils(exRootPath, exSdPath, getActivity());


    }

    /**
     * Runs on every onResume, so the layer list follows the application's current map rather than
     * the one given at creation.
     */
    private void initLayerListView() {
        iLayers = geoMap.getDataLayers();
        if (iLayers == null) {
            iLayers = new ArrayList<>();
        }
        // A new adapter is created each time instead of updating the old one.
        layerAdapter = new ProjectlayersListNewAdapter(getActivity(), iLayers);
        lvLayerList.setAdapter(layerAdapter);
    }


    /**
     * Builds the tool grid from getToolBoxList and routes each tap by the item's label.
     */
    private void initToolBox(View view) {
        GridView toolBox = (GridView) view.findViewById(R.id.gv_tool_box_project_property_activity);
        ArrayList<ToolBoxBean> toolBoxBeans = getToolBoxList();
        // With no tools at all, the label, the scroll containers and the grid are all hidden so no
        // empty section remains.
        if (toolBoxBeans.isEmpty()) {
            //当没有项目属性功能时，隐藏
            view.findViewById(R.id.operate_tv).setVisibility(View.GONE);
            view.findViewById(R.id.operate_hls).setVisibility(View.GONE);
            view.findViewById(R.id.gv_tool_box_project_property_activity).setVisibility(View.GONE);
            view.findViewById(R.id.operate_hsl).setVisibility(View.GONE);
        } else {
            ToolBoxAdapter toolBoxAdapter = new ToolBoxAdapter(getActivity(), toolBoxBeans);
            toolBox.setAdapter(toolBoxAdapter);
            toolBox.setOnItemClickListener(new MzOnItemClickListener() {
                @Override
                public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                    // Dispatch is by label text, so these case strings must match the names set in
                    // getToolBoxList; two spellings are accepted for exporting Shape.
                    ToolBoxBean item = (ToolBoxBean) parent.getAdapter().getItem(position);
                    final String name = item.getName();
                    switch (name) {
                        case "字典管理":
                            Intent intent = new Intent(getActivity(), DictionaryManagerActivity.class);
                            startActivity(intent);
                            break;
                        case "生成增量":
                            makeIncrement();
                            break;
                        case "导入Shape": {
                            intent = new Intent(getActivity(), ImportShapeAcvity.class);
                            startActivity(intent);
                            break;
                        }
                        case "导出Shape":
                        case "导 出 Shape":
                            // Export is refused with a toast when DataManager reports no open data
                            // name.
                            if (TextUtils.isEmpty(DataManager.getInstance().getDataName())) {//判断人有没有打开数据
                                Toast.makeText(getContext(), "只有打开的数据才能导出Shape", Toast.LENGTH_LONG).show();
                                return;
                            }
                            intent = new Intent(getContext(), ExportShapeActivity.class);
                            startActivity(intent);
                            break;
                        case "数据备份": {
                            backUpAlertDialog();
                        }
                        break;
                        case "数据上传":
                            uploadDataAction();
                            break;
                        case "轨迹上传":
                            uploadTrack();
                            break;
                        case "数据提交": {
                            // Runs dataSubmit on the data file's absolute path in the background;
                            // the returned String is the package path, and an empty one means
                            // failure.
                            MzCommonTask mzCommonTask = new MzCommonTask(getContext(), "生成增量包中",
                                    new CommonTaskListener() {

                                        @Override
                                        public Object doingOperate() {
                                            return ExDataAnalysisUtils.dataSubmit(new File(DataManager.getInstance().getDataPath()).getAbsolutePath());
                                        }

                                        @Override
                                        public boolean resultOperate(Context context, Object result) {
                                            String filePath = (String) result;
                                            if (TextUtils.isEmpty(filePath)) {
                                                // On failure the message comes from the static
                                                // errorLog field that dataSubmit leaves behind.
                                                AlertDialogs.getInstance().showAlertDialog(getContext(), getResources().getString(R.string.app_name),ExDataAnalysisUtils.errorLog);
                                            } else {
                                                AlertDialogs.getInstance().showAlertDialog(getContext(), getResources().getString(R.string.app_name),"增量包生成完成：" + filePath);
                                            }
                                            return false;
                                        }

                                        @Override
                                        public void resultCancel(Context context) {

                                        }
                                    });
                            mzCommonTask.execute();
                        }
                        break;
                        case "数据配置导出":
                            intent = new Intent(getActivity(), ExportDataConfigActivity.class);
                            startActivity(intent);
                            break;
                        case "数据配置更新": {
                            intent = new Intent(getActivity(), ImportUpdateConfigAcvity.class);
                            startActivity(intent);
                            break;
                        }
                        case "数据同步": {
                            syncData();
                            break;
                        }
                        case "数据更新": {
                            upDataProject();
                            break;
                        }
                        // Labels not matched above go to the configured extra options, the same
                        // object that supplied the extra grid items, with the tapped view.
                        default:
                            ExtraOptions toolBoxExtraOptions = APPConfiguration.ProjectProperties.toolBoxExtraOptions;
                            if (toolBoxExtraOptions != null) {
                                toolBoxExtraOptions.doOption(getActivity(), name, view);
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Without a login this only starts automatic login and returns, so the user has to tap the
     * tool again afterwards.
     */
    private void syncData() {
        if (!LoginSet.userLogin.isLogin()) {
            AutoLoginBiz.login(getActivity());
            return;
        }
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_syschorized_data, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        TextView tv_title = (TextView) dialogView.findViewById(R.id.dialog_title_tv);
        tv_title.setText("草原监测评价");
        TextView tv_message = (TextView) dialogView.findViewById(R.id.dialog_message_tv);
        Button cancel = (Button) dialogView.findViewById(R.id.dialog_cancel);
        Button middle = (Button) dialogView.findViewById(R.id.dialog_middle);
        Button sure = (Button) dialogView.findViewById(R.id.dialog_sure);
        // Checked once before the dialog is built; the same value decides both the layout and what
        // the "仅更新数据" button does.
        final boolean flag = isUpLoadTable();
        // With pending local edits the middle button offers a full sync and "仅更新数据" needs a second
        // confirmation because local data is overwritten; without them the middle button is made
        // INVISIBLE, keeping its space, and "仅更新数据" starts the update at once.
        if (flag) {
            middle.setVisibility(View.VISIBLE);
            sure.setText("仅更新数据");
            tv_message.setText("检测到当前工程有未上传的数据\n" +
                    "同步数据\n" +
                    "    1、将本地修改数据上传到服务器。\n" +
                    "    2、下载服务器上最新数据和结构。\n" +
                    "仅更新数据\n" +
                    "    1、仅下载最新数据本地数据将会被覆盖");
        } else {
            middle.setVisibility(View.INVISIBLE);
            sure.setText("仅更新数据");
            tv_message.setText("仅更新数据将会从服务器上下载最新数据和结构到本地，本地原有数据将会被清除。\n" +
                    "是否要更新数据？");
        }
        cancel.setOnClickListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        middle.setOnClickListener(new View.OnClickListener() {//同步数据
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The one-argument DataSyncDialog is used for the full sync, while the false-flag
                // form is used for update only.
                new DataSyncDialog(getActivity()).show();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {//仅更新数据
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (flag) {
                    showOnlyUpdateDialog();
                } else {
                    DataSyncDialog dataSyncDialog = new DataSyncDialog(getActivity(), false);
                    dataSyncDialog.show();
                }
            }
        });
        // Keeps the dialog open on outside touches, so only the three buttons close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Second confirmation for update-only; only the confirm button opens DataSyncDialog with the
     * false flag, and cancel just closes.
     */
    private void showOnlyUpdateDialog() {
        final AlertDialogBuild builder = new AlertDialogBuild(getActivity(), Constances.app_name, 0);
        builder.setMessage("仅更新数据将会从服务器上下载最新数据和结构到本地，本地原有数据将会被清除。\n" +
                "是否要更新数据？");
        builder.setCancelable(true);
        //对话框的按钮文字
        builder.setCancelText("取消");
        builder.setConfirmText("确认");
        final AlertDialog alertDialog = builder.create();
        // The listener is attached after create(), and the created dialog is passed in so the
        // wrapper can act on it.
        builder.setButtonListen(new DefaultDialogButtonListen(new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View v, Dialog dialog) {
                dialog.dismiss();
                if (v.getId() == R.id.dialog_sure) {
                    DataSyncDialog dataSyncDialog = new DataSyncDialog(getActivity(), false);
                    dataSyncDialog.show();
                }
            }
        }, alertDialog, true));
        alertDialog.show();
    }

    //数据更新
    private void upDataProject() {
        //  判断账号有无登录
        if (!isLogin()) {
            // Uses the null-safe isLogin check; an unlogged user is sent to automatic login and
            // the update does not continue.
            AutoLoginBiz.login(getActivity());
            return;
        }

        String message = "";
        // The download type recorded in the programme file picks mission wording versus scheme
        // wording; showUploadData makes the same test to decide what result to return.
        if ("选择任务下载".equals(programmeFileBean.getDownLoadType())) {
            message = "注意！数据更新会关闭当前工程并且在更新过程中无法打开\n\n确认更新工程\n工程名称：" + mapName + "\n任务名称：" + programmeFileBean.getMissionName();
        } else {
            message = "注意！数据更新会关闭当前工程并且在更新过程中无法打开\n\n确认更新工程\n工程名称：" + mapName + "\n方案名称：" + programmeFileBean.getSchemeName() + "\n方案范围：" + programmeFileBean.getScopeMessage();
        }
        AlertDialogs.getInstance().showCustomViewDialog(
                getActivity(),
                Constances.app_name,
                message,
                false,
                new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener_try(View v, Dialog dialog) {
                        dialog.dismiss();
                        if (v.getId() == R.id.dialog_cancel) {
                            return;
                        }
                        dialog.dismiss();
                        // Pending uploads lead to a choice: "直接更新" continues to
                        // upDataProjectStart, while "上传数据" uploads instead and does not resume the
                        // update.
                        if (isUpLoadTable()) {
                            final AlertDialogBuild alertDialogBuild = new AlertDialogBuild(getActivity(), Constances.app_name, 0);
                            alertDialogBuild.setMessage("检测到当前工程有未上传的数据，是否先上传数据\n如果选择直接更新，未上传的数据将会被删除");
                            alertDialogBuild.setCancelable(true);
                            alertDialogBuild.setCancelText("直接更新");
                            alertDialogBuild.setConfirmText("上传数据");
                            final AlertDialog alertDialog1 = alertDialogBuild.create();
                            alertDialogBuild.setButtonListen(new DefaultDialogButtonListen(new AlertDialogs.DialogOnClickListener() {
                                @Override
                                public void onClickListener_try(View v, Dialog alertDialog) {
                                    alertDialog.dismiss();
                                    if (v.getId() == R.id.dialog_cancel) {
                                        upDataProjectStart();
                                    } else {
                                        uploadDataAction();
                                    }
                                }
                            }, alertDialog1, true));
                            alertDialog1.show();
                        } else {
                            upDataProjectStart();
                        }
                    }
                });
    }

    /**
     * Last confirmation before the server check; only the confirm button proceeds to
     * showUploadData.
     */
    private void upDataProjectStart() {

        final AlertDialogBuild alertDialogBuild = new AlertDialogBuild(getActivity(), Constances.app_name, 0);
        alertDialogBuild.setMessage("是否确认直接更新，直接更新后未上传的数据将会被删除");
        alertDialogBuild.setCancelable(true);
        alertDialogBuild.setCancelText("取消");
        alertDialogBuild.setConfirmText("确认");
        final AlertDialog alertDialog1 = alertDialogBuild.create();
        alertDialogBuild.setButtonListen(new DefaultDialogButtonListen(new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View v, Dialog alertDialog) {
                alertDialog.dismiss();
                if (v.getId() == R.id.dialog_cancel) {
                    return;
                }
                showUploadData();
            }
        }, alertDialog1, true));
        alertDialog1.show();
    }

    /**
     * Asks the server whether this mission may be downloaded; on success it closes the project and
     * finishes the host activity with a result carrying what is needed to download the project
     * again.
     */
    protected void showUploadData() {
        MzCommonTask mzCommonTask = new MzCommonTask(getActivity(), "正在检查下载权限", new CommonTaskListener() {
            @Override
            public Object doingOperate() {
                // Reset so a value from an earlier run cannot trigger the automatic login prompt.
                loginErrorState = 1;
                // All three timeouts are one hour, so a stalled server keeps the progress task
                // open for that long.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(3600, TimeUnit.SECONDS)//设置连接超时时间
                        .readTimeout(3600, TimeUnit.SECONDS)//设置读取超时时间 秒
                        .writeTimeout(3600, TimeUnit.SECONDS)//设置写入超时时间
                        .build();
                // Mission info endpoint built from the configured service address and path
                // constant.
                String url = "http://" + cn.dradavo.mapzone.util.Constances.getSERVICE_IP() + "/" + cn.dradavo.mapzone.util.Constances.downloadDataSchemeProject + "/v1/mission_info.do";
                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                // Reads the token and user id from the current login info, which must be present
                // after the login checks.
                formBodyBuilder.add("token", LoginSet.userLogin.getLoginInfo().getToken());
                formBodyBuilder.add("user_id", LoginSet.userLogin.getLoginInfo().getUserID());
                formBodyBuilder.add("mission_id", programmeFileBean.getMissionID());
                FormBody formBody = formBodyBuilder.build();
                Request request = new Request.Builder().url(url).post(formBody).build();
                try {
                    Response response = client.newCall(request).execute();
                    if (response == null || response.code() != 200) {
                        if (response != null) {
                            response.close();
                        }
                        return "检查下载权限失败 code：" + response.code() + " 地址：" + url;
                    }
                    //获取项目详情响应字符串
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    String codeMessage = jsonObject.getString("code");
                    // Only "100" is accepted; "106" triggers one fresh login and a single retry
                    // with the new token, and any other code returns the server's message as the
                    // error.
                    if (!"100".equals(codeMessage)) {
                        if (codeMessage.equals("106")) {
                            LoginInfo loginInfo = LoginSet.userLogin.getLoginInfo();
                            // Logs in again on this worker thread; on false the text prepared by
                            // loginResultListener is returned instead.
                            if (!LoginSet.userLogin.getPublicKeyNotOpenThread(loginInfo.getUser(), loginInfo.getPwd(), loginResultListener)) {
                                return loginErrorLog;
                            }
                            // The form is rebuilt because the login above replaced the token held
                            // in the login info.
                            FormBody.Builder retryBodyBuilder = new FormBody.Builder();
                            retryBodyBuilder.add("token", LoginSet.userLogin.getLoginInfo().getToken());
                            retryBodyBuilder.add("user_id", LoginSet.userLogin.getLoginInfo().getUserID());
                            retryBodyBuilder.add("mission_id", programmeFileBean.getMissionID());
                            request = new Request.Builder().url(url).post(retryBodyBuilder.build()).build();
                            Response publicKeyResponse = client.newCall(request).execute();
                            if (publicKeyResponse.code() != 200) {
                                publicKeyResponse.close();
                                return "获取方案详情失败 code=" + publicKeyResponse.code();
                            }
                            //获取方案详情响应字符串
                            jsonObject = new JSONObject(publicKeyResponse.body().string());
                            codeMessage = jsonObject.getString("code");
                            if (!"100".equals(codeMessage)) {
                                return "服务器：获取任务详情失败：code：" + codeMessage + " 地址：" + url + " message：" + jsonObject.getString("message");
                            }
                        } else {
                            return "服务器：获取任务详情失败：code：" + codeMessage + " 地址：" + url + " message：" + jsonObject.getString("message");
                        }
                    }
                    JSONObject data = jsonObject.getJSONObject("data");
                    // A missing enableDownload field counts as 1, so only an explicit 0 stops the
                    // update.
                    int isEnableDownload = data.has("enableDownload") ? data.getInt("enableDownload") : 1;//是否能下载任务  1允许下载 0禁止下载
                    if (isEnableDownload == 0) {
                        return "当前用户不允许更新数据";
                    }
                } catch (IOException e) {
                    // Network and parse failures become message strings, so resultOperate always
                    // receives either null or text.
                    return "检查下载权限失败 ：" + e.toString() + " 地址：" + url;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "解析任务详情json信息失败 ：" + e.toString() + " 地址：" + url;
                }
                // Null signals that the download is allowed; resultOperate treats any non-null
                // value as an error message.
                return null;
            }

            @Override
            public boolean resultOperate(Context context, Object result) {
                if (result == null) {
                    if ("选择任务下载".equals(programmeFileBean.getDownLoadType())) {
                        // Refused while another download is running, so two downloads never
                        // overlap.
                        if (DownLoadAlertDialog.getInstance().isStart()) {
                            AlertDialogs.getInstance().showCustomViewDialog(
                                    context,
                                    Constances.app_name,
                                    "已经有正在下载的数据，请等待数据下载完成后再进行数据更新");
                            return false;
                        }
                        // Repackages the programme file's mission fields for the caller to start
                        // the new download.
                        DownLoadMissionsBean data = new DownLoadMissionsBean(
                                programmeFileBean.getCreateTime(),
                                programmeFileBean.getCreateUserID(),
                                programmeFileBean.isEnableDownload(),
                                programmeFileBean.isEnableUpload(),
                                programmeFileBean.getMissionID(),
                                programmeFileBean.getMissionName(),
                                programmeFileBean.getProjectCount(),
                                programmeFileBean.getSchemeID());
                        // Records the current data path under DELETE_PROJECT_PATH before the
                        // project is closed.
                        MapzoneConfig.getInstance().putString(ExDataServiceDefine.DELETE_PROJECT_PATH, MapzoneConfig.getInstance().getDataZdbPath());
                        OpenProjectHelper.closeProject(context, MapzoneApplication.getInstance().getMainMapControl());
                        Intent intent = new Intent();
                        intent.putExtra("RESULT_KEY_MISSION", data);
                        // The mission branch returns result code 4488 with the mission extra and
                        // the scheme branch returns 4489 with scheme extras; the caller tells the
                        // two apart by that code.
                        getActivity().setResult(4488, intent);
                        // Removed from the application's activity stack before finishing.
                        MapzoneApplication.getInstance().removeStack(getActivity());
                        getActivity().finish();
                    } else {
                        if (DownLoadAlertDialog.getInstance().isStart()) {
                            AlertDialogs.getInstance().showCustomViewDialog(
                                    context,
                                    Constances.app_name,
                                    "已经有正在下载的数据，请等待数据下载完成后再进行数据更新");
                            return false;
                        }
                        MapzoneConfig.getInstance().putString(ExDataServiceDefine.DELETE_PROJECT_PATH, MapzoneConfig.getInstance().getDataZdbPath());
                        OpenProjectHelper.closeProject(context, MapzoneApplication.getInstance().getMainMapControl());
                        Intent intent = new Intent();
                        intent.putExtra("SCHEME_SCOPE", programmeFileBean.getScopeMessage());
                        intent.putExtra("SCHEME_ID", programmeFileBean.getSchemeID());
                        intent.putExtra("SCHEME_NAME", programmeFileBean.getSchemeName());
                        intent.putExtra("SCHEME_SCOPE_JSON", programmeFileBean.getScopeJson());
                        intent.putExtra("SCHEME_PROJECT_NAME", programmeFileBean.getProjcetName());
                        getActivity().setResult(4489, intent);
                        MapzoneApplication.getInstance().removeStack(getActivity());
                        getActivity().finish();
                    }
                } else {
                    // Any non-null result is shown as text; when the dialog closes and the
                    // re-login code was -1 with login verification on, automatic login is started.
                    String message = (String) result;
                    AlertDialogs.getInstance().showCustomViewDialog(
                            getActivity(),
                            Constances.app_name,
                            message,
                            true,
                            new AlertDialogs.DialogOnClickListener() {
                                @Override
                                public void onClickListener_try(View v, Dialog dialog) {
                                    dialog.dismiss();
                                    if (loginErrorState == -1 && APPConfiguration.MainPager.isLoginVerification) {
                                        AutoLoginBiz.getInstance().login(getActivity(), false);
                                    }
                                }
                            });
                }
                return false;
            }

            @Override
            public void resultCancel(Context context) {

            }
        });
        mzCommonTask.execute();
    }

    /**
     * Reports whether any geometry table has rows not yet uploaded; the one-element array lets the
     * anonymous class hand its result back.
     */
    private boolean isUpLoadTable() {
        final boolean[] flag = {false};
        new TryRunMethod(getActivity()) {
            @Override
            public void run_try(Context context) throws Exception {
                setActionInfo("检测上传状态");
                IDataProvider metaDataProvider = DataManager.getInstance().getMetaDataProvider();
                final List<String> diffTableNames = new ArrayList<>();
                // First query collects every table name listed in the system geometry table.
                metaDataProvider.rawQuery(new ICursorParse() {
                    @Override
                    public void parseCursor(Cursor cursor) {

                    }

                    @Override
                    public void parseNativeCursor(UniNativeDBCursor dbCursor) {
                        if (dbCursor.isClosed()) {
                            return;
                        }
                        while (dbCursor.moveToNext()) {
                            String tableName = dbCursor.getValue(0);
                            diffTableNames.add(tableName);
                        }

                    }
                }, "select " + ExDataServiceDefine.SysGeomTb_TableName + " from " + ExDataServiceDefine.SysGeomTbName);
                ICursorParse iCursorParse = new ICursorParse() {
                    @Override
                    public void parseCursor(Cursor cursor) {

                    }

                    @Override
                    public void parseNativeCursor(UniNativeDBCursor cursor) {
                        if (cursor.isClosed()) {
                            return;
                        }
                        while (cursor.moveToNext()) {
                            String value = cursor.getValue(0);
                            // The single column is the row count, parsed from its text form.
                            int i = Integer.parseInt(value);
                            if (i > 0){
                                flag[0] = true;
                            }
                        }
                    }
                };
                for (int i = 0; i < diffTableNames.size(); i++) {
                    // Checks each table's "_m" companion for rows with RecordState '0' and stops
                    // at the first hit; e.g. for tables A and B, a count of 3 in A_m sets the flag
                    // and B_m is never queried.
                    metaDataProvider.rawQuery(iCursorParse, "select count(*) from " + diffTableNames.get(i) + "_m  where RecordState='0'" );
                    if (flag[0]){
                        break;
                    }
                }
            }
        };
        return flag[0];
    }

    /**
     * Without a login only automatic login is started; otherwise a hook registered for "数据上传" may
     * veto the upload before it runs.
     */
    private void uploadDataAction() {
        //  判断账号有无登录
        if (!isLogin()) {
            AutoLoginBiz.login(getActivity());
            return;
        }
        new TryRunMethod(getActivity()) {
            @Override
            public void run_try(Context context) throws Exception {
                this.setActionInfo("数据上传");
                final UniActionListen actionListen = UniActionListenManager.getInstance().getActionListen("数据上传");
                if (actionListen != null) {
                    new MzCommonTask(getActivity(), "执行数据上传前的业务……") {
                        // Set when the hook asks to stop; read on the result side to skip the
                        // upload.
                        boolean isStop = false;

                        @Override
                        protected Object doingOperate() {
                            isStop = false;

                            // beforeAction runs in the background and a true return means the
                            // upload is cancelled.
                            if (actionListen.beforeAction(getActivity(), "数据上传", null)) {
                                isStop = true;
                            }

                            return null;
                        }

                        @Override
                        protected boolean resultOperate(Context Context, Object result) {

                            if (!isStop) {
                                // The upload itself starts from resultOperate, after the hook has
                                // finished.
                                uploadData();
                            }
                            return false;
                        }

                        @Override
                        protected boolean uncaughtException(Context Context, Exception exception) {
                            return false;
                        }
                    }.execute();
                } else {
                    // With no hook registered the upload starts at once.
                    uploadData();
                }
            }
        };

    }


    /**
     * Null-safe on LoginSet.userLogin, unlike the direct isLogin calls in syncData and
     * uploadTrack.
     */
    private boolean isLogin() {
        return LoginSet.userLogin != null && LoginSet.userLogin.isLogin();
    }

    // 执行上传数据
    private void uploadData() {
        // Three helpers are tried in order: the application's main helper receives the data file's
        // parent folder, while the shared new helper and the last fallback receive the data file's
        // absolute path, the last also with programmeFileBean.
        if (MapzoneApplication.getInstance().getDataTransmission() != null) {
            MapzoneApplication.getInstance().getDataTransmission().uploadData(new File(DataManager.getInstance().getDataPath()).getParent(), getActivity());
        } else if (dataTransmission_new != null) {
            dataTransmission_new.uploadData(new File(DataManager.getInstance().getDataPath()).getAbsolutePath(), getActivity());
        } else {
            MapzoneApplication.getInstance().getDataTransmissionNineteen().uploadData(new File(DataManager.getInstance().getDataPath()).getAbsolutePath(), getActivity(), programmeFileBean);
        }
    }

    /**
     * 执行生成增量
     */
    private void makeIncrement() {
        // Runs an optional "生成增量" hook, builds the increment package in the background, then maps
        // the Integer result to a message.
        new MzCommonTask(getContext(), "生成增量中...") {

            boolean isStop;
            @Override
            protected Object doingOperate() {
                isStop = false;

                UniActionListen actionListen = UniActionListenManager.getInstance().getActionListen("生成增量");
                if (actionListen != null) {
                    // A true beforeAction stops the job: no package is built and resultOperate
                    // shows nothing.
                    if (actionListen.beforeAction(getContext(), "生成增量", null)) {
                        isStop = true;
                        return null;
                    }
                }

                ExDataService exDataService = new ExDataService(MapzoneConfig.getInstance().getMZRootPath());
                String dataPath = DataManager.getInstance().getDataPath();
                if (TextUtils.isEmpty(dataPath)) {
                    // -10 means no open data path and maps to the path-failure message below.
                    return -10;
                }
                String updateTable = DataManager.getInstance().getProperties().getUpDateTable();
                // The UpDateTable property is split on ";" into table names, e.g. "t1;t2" gives
                // ["t1","t2"], and an empty property passes null.
                int actionResult = exDataService.CreateIncrementPackage(dataPath,TextUtils.isEmpty(updateTable)?null:updateTable.split(";"),cn.dradavo.mapzone.util.Constances.incrementPackagePattern);

                // afterAction runs only when a package was attempted, never after a veto or a
                // missing path.
                if (actionListen != null) {
                    actionListen.afterAction(getContext(), "生成增量", null);
                }

                return actionResult;
            }

            @Override
            protected boolean resultOperate(Context Context, Object result) {
                // A veto, a null or a non-Integer result ends silently with no dialog.
                if (isStop) {
                    return false;
                }

                if (result == null) {
                    return false;
                }

                if (!(result instanceof Integer)) {
                    return false;
                }

                handleMessage((int) result);
                return false;
            }

            // Known codes 0, -1, -2, -3, -4, -6 and -10 get their own text; any other code, such
            // as -5, shows a dialog with empty text.
            private void handleMessage(int result) {
                String message;
                if (result == 0) {
                    message = "增量生成成功!";
                } else if (result == -1) {
                    message = ExDataServiceDefine.INCREMENT_PACKAGE_ZDBNOT;
                } else if (result == -2) {
                    message = ExDataServiceDefine.INCREMENT_PACKAGE_CREATEDBERROR;
                } else if (result == -3) {
                    message = ExDataServiceDefine.INCREMENT_PACKAGE_GENERATEINDEXERROR;
                } else if (result == -4) {
                    message = ExDataServiceDefine.INCREMENT_PACKAGE_GENERATEERROR;
                } else if(result == -6){
                    message = ExDataServiceDefine.INCREMENT_PACKAGE_NO_GENERAT;
                } else if (result == -10) {
                    message = "获取工程路径失败。";
                } else {
                    message = "";
                }
                AlertDialogs.getInstance().showCustomViewDialog(getContext(), Constances.app_name, message);
            }

            @Override
            protected boolean uncaughtException(Context Context, Exception exception) {
                return false;
            }
        }.execute();
    }

    /**
     * 执行建立图层
     */
    private void createLayer() {
        // Passes the SRID of the main map's origin coordinate system and the ZDBPATH string stored
        // in configuration to the layer creation screen.
        Intent intent = new Intent(getActivity(), CreateLayerActivity.class);
        intent.putExtra("coorsric", MapzoneApplication.getInstance().getMainMapControl().getGeoMap().getOriginCoordinateSystem().getSrid());
        intent.putExtra("zdbpath", MapzoneConfig.getInstance().getString("ZDBPATH"));
        startActivity(intent);
    }

    /**
     * The order of these checks is the order shown in the grid, and the labels here are the keys
     * matched in initToolBox.
     */
    private ArrayList<ToolBoxBean> getToolBoxList() {
        ArrayList<ToolBoxBean> toolBoxBeans = new ArrayList<>();
        if (APPConfiguration.ProjectProperties.isShowImportShape) {
            toolBoxBeans.add(new ToolBoxBean(R.drawable.ic_import_data_normal, "导入Shape"));
        }

        if (APPConfiguration.ProjectProperties.isShowExportShape) {
            toolBoxBeans.add(new ToolBoxBean(R.drawable.ic_export_shape_normal, "导出Shape"));
        }

        if (APPConfiguration.ProjectProperties.isShowCreateIncrement) {
            toolBoxBeans.add(new ToolBoxBean(R.drawable.ic_increment_normal, "生成增量"));
        }

        if (APPConfiguration.ProjectProperties.isShowDictionaryManage) {
            toolBoxBeans.add(new ToolBoxBean(R.drawable.ic_dictionary_manager_normal, "字典管理"));
        }

        if (APPConfiguration.ProjectProperties.isShowDataBackUp) {
            toolBoxBeans.add(new ToolBoxBean(R.drawable.ic_batch_export, "数据备份"));
        }

        if (APPConfiguration.ProjectProperties.isShowDataUpdate) {
            toolBoxBeans.add(new ToolBoxBean(R.drawable.ic_import_data_normal, "数据配置更新"));
        }

        if (APPConfiguration.ProjectProperties.isShowDataExport) {
            toolBoxBeans.add(new ToolBoxBean(R.drawable.ic_export_shape_normal, "数据配置导出"));
        }

        if (APPConfiguration.ProjectProperties.isShowDataUpLoad) {
            toolBoxBeans.add(new ToolBoxBean(R.drawable.ic_data_upload_normal, "数据上传"));
        }

        if (APPConfiguration.ProjectProperties.isShowTrackUpLoad) {
            toolBoxBeans.add(new ToolBoxBean(R.drawable.ic_data_upload_normal, "轨迹上传"));
        }

        if (APPConfiguration.ProjectProperties.isShowDataSubmit) {
            toolBoxBeans.add(new ToolBoxBean(R.drawable.ic_datasubmit_normal, "数据提交"));
        }
        // The data-update tool needs the download version setting equal to 3, a programme file
        // read in initView, and its own flag.
        if (AppSettingsConfig.getInstance().getDownload_data_get_district_data_version() == 3 && programmeFileBean != null) {
            if (APPConfiguration.ProjectProperties.isShowUpData) {
                toolBoxBeans.add(new ToolBoxBean(R.drawable.ic_download_normal, "数据更新"));
            }
        }
        if (APPConfiguration.ProjectProperties.isShowDataSynch) {
            toolBoxBeans.add(new ToolBoxBean(R.drawable.ic_datasubmit_normal, "数据同步"));
        }

        ExtraOptions toolBoxExtraOptions = APPConfiguration.ProjectProperties.toolBoxExtraOptions;
        if (toolBoxExtraOptions != null) {
            // Extra items are appended after all built-in tools, and taps on them reach the
            // default branch of the dispatcher.
            for (ToolBoxBean extraOptions : toolBoxExtraOptions.getExtraOptions()) {
                toolBoxBeans.add(extraOptions);
            }

        }

        return toolBoxBeans;
    }


    /**
     * 备份列表弹出框
     */
    private void backUpAlertDialog() {
        // Name of the open data; an empty name ends the backup with a "没有打开数据" alert.
        String dataName = MapzoneConfig.getInstance().getDataName();
        String sdPathText = "没有发现内存卡";

        if (TextUtils.isEmpty(dataName)) {
            AlertDialogs.getInstance().showCustomViewDialog(getActivity(), Constances.app_name, "没有打开数据");
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(R.layout.back_up_alertdialog, null);
        TextView itemRoomPath = (TextView) view.findViewById(R.id.tv_storage_location_phone_memory);
        TextView itemSDPath = (TextView) view.findViewById(R.id.tv_storage_location_memory_card);
        // Phone-memory backup folder shown as the first target.
        itemRoomPath.setText(utils.getBackUp().getPath());

        // Without an SD backup folder, the SD row shows the "没有发现内存卡" text and is disabled.
        if (utils.getBackUpToSD() != null) {
            itemSDPath.setText(utils.getBackUpToSD().getPath());
        } else {
            itemSDPath.setText(sdPathText);
            view.findViewById(R.id.back_up_sd).setEnabled(false);
        }

        view.findViewById(R.id.back_up_sd).setOnClickListener(viewListen);//外置内存卡点击事件
        view.findViewById(R.id.back_up_utg).setOnClickListener(viewListen);//外置内存卡点击事件

        // The fields are rebound to this dialog's views, replacing those of any earlier dialog.
        back_up_rootpath = (CheckBox) view.findViewById(R.id.back_up_rootpath);
        back_up_sdpath = (CheckBox) view.findViewById(R.id.back_up_sdpath);
        back_up_utgpath = (CheckBox) view.findViewById(R.id.back_up_utgpath);

        //上次备份时间
        TextView last_back_up_time = view.findViewById(R.id.last_back_up_time);

        // 获取到上次备份的时间，格式 yyyyMMddHHmmss

        long lastBackUpTime = utils.getLastBackUpTime();

        Date date = null;


        // The stored time is a long whose digits follow yyyyMMddHHmmss; it is parsed from that
        // text and reformatted for display, and 0 hides the label.
        if (lastBackUpTime == 0) {
            last_back_up_time.setVisibility(View.GONE);
        } else {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                String timeString = lastBackUpTime + "";
                date = formatter.parse(timeString);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            String format = formatter.format(date);
            last_back_up_time.setText("上次备份时间:" + format);
        }


        // SD and OTG rows are hidden when their folder is null or does not exist, leaving only the
        // phone-memory target.
        if (utils.getBackUpToSD() == null || !utils.getBackUpToSD().exists()) {
            view.findViewById(R.id.back_up_sd).setVisibility(View.GONE);
            view.findViewById(R.id.back_up_sd_message_ll).setVisibility(View.GONE);
        }
        if (utils.getBackUpToUSBOTG() == null || !utils.getBackUpToUSBOTG().exists()) {
            view.findViewById(R.id.back_up_utg).setVisibility(View.GONE);
        }

        AlertDialogs.getInstance().showCustomViewDialog(getActivity(), view, "数据备份", new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View v, Dialog dialog) {
                // With no target ticked a toast is shown and the dialog stays open.
                if (!back_up_rootpath.isChecked() && !back_up_sdpath.isChecked() && !back_up_utgpath.isChecked()) {
                    Toast.makeText(v.getContext(), "请选择一个备份位置", Toast.LENGTH_LONG).show();
                    return;
                }
                MzCommonTask mzCommonTask = new MzCommonTask(getActivity(), R.string.loading, false, new CommonTaskListener() {
                    @Override
                    public Object doingOperate() {
                        // The checkboxes are read again from this dialog's own view on the worker
                        // thread.
                        CheckBox back_up_rootpath = (CheckBox) view.findViewById(R.id.back_up_rootpath);
                        CheckBox back_up_sdpath = (CheckBox) view.findViewById(R.id.back_up_sdpath);
                        CheckBox back_up_utgpath = (CheckBox) view.findViewById(R.id.back_up_utgpath);

                        ArrayList<ProjectCheckErrorBean> errorMessageList = new ArrayList<>();

                        try {
                            // Targets run in order root, SD, OTG; the first nonzero return ends
                            // the job with the errors collected so far and skips the remaining
                            // targets.
                            if (back_up_rootpath.isChecked()) {
                                if (utils.backUp("BACKUP_TO_ROOTPATH", errorMessageList) != 0) {
                                    return errorMessageList;
                                }
                            }

                            if (back_up_sdpath.isChecked()) {
                                if (utils.backUp("BACKUP_TO_SDPATH", errorMessageList) != 0) {
                                    return errorMessageList;
                                }
                            }

                            if (back_up_utgpath.isChecked()) {
                                if (utils.backUp("BACKUP_TO_OTSPATH", errorMessageList) != 0) {
                                    return errorMessageList;
                                }
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            // An IOException becomes a String result, which resultOperate shows as
                            // plain text.
                            return "备份失败：" + e.toString();
                        }

                        return errorMessageList;
                    }

                    @Override
                    public boolean resultOperate(Context context, Object result) {

                        // String results come only from the IOException path.
                        if (result instanceof String) {
                            AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, (String) result);
                            return false;
                        }
                        List<ProjectCheckErrorBean> errorMessageList = (List<ProjectCheckErrorBean>) result;

                        // An empty error list means every ticked target succeeded.
                        if (errorMessageList == null || errorMessageList.isEmpty() || errorMessageList.size() == 0) {
                            AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "备份成功");
                            return false;
                        } else {
                            if (errorMessageList.size() == 1) {
                                String app_name = MapzoneConfig.getInstance().getAppName();
                                ProjectCheckErrorBean projectCheckErrorBean = errorMessageList.get(0);
                                String checkErrorMesage = projectCheckErrorBean.getCheckErrorMesage();

                                // A single error with code 400 or -400 shows a dialog whose
                                // dismissal closes the whole app.
                                if (Math.abs(projectCheckErrorBean.getCheckErrorCode()) == 400) {
                                    AlertDialogs.getInstance().showCustomViewDialog(context, app_name, checkErrorMesage, true, new AlertDialogs.DialogOnClickListener() {
                                        @Override
                                        public void onClickListener_try(View v, Dialog dialog) {
                                            dialog.dismiss();
                                            MapzoneApplication.getInstance().closeApp();
                                        }
                                    });
                                    return false;
                                }
                                AlertDialogs.getInstance().showCustomViewDialog(context, app_name, checkErrorMesage);
                            } else {
                                // Several errors are shown together through the project check
                                // error display.
                                ProjectValidityCheck.showErrorMessage(context, errorMessageList);
                            }
                            return false;
                        }
                    }

                    @Override
                    public void resultCancel(Context context) {

                    }

                });
                // The choice dialog is closed before the backup task starts.
                dialog.dismiss();
                mzCommonTask.execute();

            }
        });
    }


    /**
     * 轨迹上传
     */
    private void uploadTrack() {
        //  判断账号有无登录
        if (!LoginSet.userLogin.isLogin()) {
            // Without a login only automatic login is started; the upload does not continue.
            AutoLoginBiz.login(getActivity());
            return;
        }

        new MzCommonTask(getContext(), R.string.get_configfile, false, new CommonTaskListener() {
            @Override
            public Object doingOperate() {
                // Uses the shared helper when present, otherwise a new one built with the current
                // user id.
                String result = (dataTransmission_new != null ? dataTransmission_new
                        : new DataTransmission_new(LoginSet.userLogin.getLoginInfo().getUserID(), getContext())).uploadTrack();
                return result;
            }

            @Override
            public boolean resultOperate(Context context, Object result) {
                String actionInfo = (String) result;
                final String name = MapzoneConfig.getInstance().getMZDataPath() + "/" + MapzoneConfig.getInstance().getDataName() + "/track.zip";
                // The track.zip file in the data folder is deleted after every attempt, whether or
                // not the upload succeeded.
                com.velreria.data_update.FileUtils.delFile(new File(name).getAbsolutePath());
                // The generic success text is replaced with a track-specific one; any other text
                // is shown unchanged.
                if (actionInfo.equals("操作成功")) {
                    actionInfo = "轨迹上传成功";
                }
                AlertDialogs.getInstance().showAlertDialog(context, "提示", actionInfo);
                return false;
            }

            @Override
            public void resultCancel(Context context) {

            }
        }).execute();

    }

    @Override
    public void onResume_try() throws Exception {
        super.onResume_try();
        // Replaces the map given at creation with the application's current map, so both lists
        // follow the map now open.
        geoMap = MapzoneApplication.getInstance().getGeoMap();
        initLayerListView();
        initShuXingTables();
    }

    private void initShuXingTables() {
        // Each data layer is cast to FeatureLayer, so every entry returned here must be one.
        List<ILayer> dataLayers = geoMap.getDataLayers();
        for (int i = 0; i < dataLayers.size(); i++) {
            ILayer iLayer = dataLayers.get(i);
            getRelationTable(((FeatureLayer) iLayer).getTable());
        }
        // With no related table found the whole section is hidden.
        if (relationTable.isEmpty() || relationTable.size() == 0) {
            shuxing_tables_layout.setVisibility(View.GONE);
        } else {
            shuxing_tables_layout.setVisibility(View.VISIBLE);
            ProjectPropertyTableLvAdapter projectPropertyTableLvAdapter = new ProjectPropertyTableLvAdapter(getContext());
            projectPropertyTableLvAdapter.setData(relationTable);
            shuxing_tables_listview.setAdapter(projectPropertyTableLvAdapter);
            shuxing_tables_listview.setOnItemClickListener(new MzOnItemClickListener() {
                @Override
                public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                    //属性表展开
                    Table table = relationTable.get(position);
                    // The table id is passed under the "FeatureLayerName" key to open that table's
                    // settings.
                    Intent intent = new Intent(getActivity(), LayerSettingTActivity.class);
                    intent.putExtra("FeatureLayerName", table.getTableId());
                    getActivity().startActivity(intent);
                }
            });
        }
    }

    /**
     * Filled by getRelationTable and not cleared in this code, so the contains check keeps a table
     * from being listed twice across layers and repeated onResume calls.
     */
    private ArrayList<Table> relationTable = new ArrayList<>();// 属性表集合

    /**
     * Depth-first walk over related tables; e.g. A with children B and C, and B with child D, adds
     * B, then D, then C.
     */
    private void getRelationTable(Table table) {
        ArrayList<Table> subRelationTables = DataManager.getInstance().getSubRelationTables(table.getTableId());
        // No children means this branch of the recursion ends.
        if (subRelationTables.size() <= 0) {//方法递归已经达到终止条件
        } else {
            for (Table tableSub : subRelationTables) {
                if (tableSub != null) {
                    // Each child is added once even if several parents link to it.
                    if (!relationTable.contains(tableSub)) {
                        relationTable.add(tableSub);
                    }
                    //有下级关联表时继续递归
                    if (DataManager.getInstance().getSubRelationTables(tableSub.getTableId()).size() > 0) {
                        getRelationTable(tableSub);
                    }
                }
            }
        }
    }

}

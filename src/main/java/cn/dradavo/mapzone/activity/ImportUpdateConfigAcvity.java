/*
 * Shows the current project's layers plus a prepended "import to new layer" entry, and a file
 * browser rooted at external storage that lists only folders and .zip/.mzz packages. Picking a
 * package stores its path in the static shapePath and asks for confirmation. On confirmation the
 * open project is closed and UpdateData.importConfig is run against that project's folder and
 * database name. The project is reopened when the result code is 0; otherwise the code is mapped
 * to a message. Both back-key paths read mReturnPath, which the browser's initList sets, to step
 * up one folder before letting the activity close.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.FileManagerAdapter;
import cn.dradavo.mapzone.adapter.ImportShapeAdapter;
import cn.dradavo.mapzone.adapter.ItemDivider;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.fragment.LayerManagerFragment;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.OpenProjectHelper;
import cn.dradavo.mapzone.wiget.StatusLayerBean;

import com.draderio.mapzone.data.core.DataManager;
import com.velreria.data_update.UpdateData;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.CustomProgressDialog;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;

/**
 * 数据配置更新
 *
 */
public class ImportUpdateConfigAcvity extends MzTitleBarActivity {

    /**
     * Layer rows shown in the recycler view: the list from LayerManagerFragment.getBeanDataLayer()
     * with one extra entry inserted at index 0 by addNewLayerBean.
     */
    private ArrayList<StatusLayerBean> beanDataLayers;

    private ImportShapeAdapter importShapeAdapterNew;

    private FrameLayout shapeDir;
    private ShapeFileManageView shapeFileManageView;

    private RecyclerView import_shape_recyclerview;

    private CustomProgressDialog customProgressDialog;

    // 选中的图层,从0开始
    public int selectTargetPos = -1;
    /**
     * Set when the activity instance is constructed; used later by the task callbacks and
     * openProject, where a plain this would mean the anonymous listener.
     */
    private Context context = this;

    /**
     * Static, so the chosen package path outlives this instance; set by the file click and read
     * inside the update task, so it must be assigned before startImportUpdateConfig runs.
     */
    public static String shapePath = "";
    public static String shapeName = "";
    private TextView select_shape_name;
    private TextView select_shape_layer_sird;
    private int srid;
    private String prjName;
    private String coordinateName;
    /*
     * 是否显示文件列表
     */
    private boolean isShowFileList = true;

    /**
     * Hardware back key: inside a subfolder it steps up one level and reports true; at the storage
     * root it reports false.
     */
    @Override
    protected boolean keycodeBack() {
        return isKeyCodeBackLastStep();
    }

    /**
     * Title-bar back: returns the opposite of the key path, false when it only stepped up a folder
     * and true at the root, where mReturnPath is empty.
     */
    @Override
    public boolean beforeActivityFinish() {
        return isBackLastStep();
    }

    /**
     * 点击TitleBar 左上角 后退键 触发的 返回。
     *
     * @return 是否应该返回
     */
    private boolean isBackLastStep() {
        if (!isShowFileList) {
            return false;
        } else if (shapeFileManageView != null && !TextUtils.isEmpty(mReturnPath)) {
            // Example: viewing /storage/emulated/0/Download sets mReturnPath to
            // /storage/emulated/0, so this redraws the root list and keeps the activity open.
            shapeFileManageView.initList(mReturnPath);
            return false;
        } else {
            return true;
        }
    }

    /**
     * keyCode 返回键。 如果，成功返回true。false 表示是返回到该页面的上一个页面。
     *
     * @return 是否应该返回
     */
    private boolean isKeyCodeBackLastStep() {
        if (!isShowFileList) {
            return true;
        } else if (shapeFileManageView != null && !TextUtils.isEmpty(mReturnPath)) {

            // Same step-up as the title-bar path, but here true means the press was handled.
            shapeFileManageView.initList(mReturnPath);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The layout must be set before initView looks up its views by id.
     */
    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_import_shape);
        setTitle("数据配置更新");
        setActionInfo("数据配置更新");
        MZLog.MZStabilityLog("ImportUpdateConfigAcvity，数据配置更新");
        initView();
    }

    private void initView() {

        customProgressDialog = new CustomProgressDialog(this, "等待...");

        import_shape_recyclerview = (RecyclerView) findViewById(R.id.import_shape_recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        import_shape_recyclerview.setLayoutManager(layoutManager);

        ItemDivider decoration = new ItemDivider(this, LinearLayout.VERTICAL);
        import_shape_recyclerview.addItemDecoration(decoration);

        // The extra entry is added before the adapter is built, so adapter positions are offset by
        // one: position 0 is the new-layer entry and original layer i appears at i+1.
        beanDataLayers = LayerManagerFragment.getBeanDataLayer();
        addNewLayerBean();

        importShapeAdapterNew = new ImportShapeAdapter(this, beanDataLayers);
        import_shape_recyclerview.setAdapter(importShapeAdapterNew);


        shapeDir = (FrameLayout) findViewById(R.id.find_shp_layout);
        // Building this view immediately lists external storage, which also sets mReturnPath to an
        // empty string.
        shapeFileManageView = new ShapeFileManageView(this);
        shapeDir.addView(shapeFileManageView);

        select_shape_name = (TextView) findViewById(R.id.select_shape_name);
        select_shape_layer_sird = (TextView) findViewById(R.id.select_shape_layer_sird);

        importShapeAdapterNew.setOnItemClickListener(new ImportShapeAdapter.OnRecyclerViewItemClicklistener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only records the choice and highlights the row; the update flow below does not
                // take this index as input.
                selectTargetPos = position;
                importShapeAdapterNew.setSelectPos(position);
            }
        });
    }

    /**
     * Parent folder of the folder being shown; empty at the storage root. It is read by both
     * back-key handlers and by the browser's own return row.
     */
    private String mReturnPath = null;

    /**
     * Folder browser placed inside find_shp_layout; each initList call rebuilds infos and a new
     * adapter, and item clicks index into that same infos list.
     */
    class ShapeFileManageView extends LinearLayout {

        Context context = null;
        ArrayList<Map<String, Object>> infos = null;
        FileManagerAdapter adapter = null;
        private TextView mCurrentPath;
        private TextView mReturn;
        private View mPathLine;
        private ListView mList;

        public ShapeFileManageView(Context context) {
            super(context);
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.openzdb_list, this);
            initView();
        }

        private void initView() {
            mCurrentPath = (TextView) findViewById(R.id.file_path);
            mPathLine = findViewById(R.id.file_path_line);
            mReturn = (TextView) findViewById(R.id.file_return);
            mList = (ListView) findViewById(R.id.file_list);
            mList.setOnItemClickListener(clickListener);
            mReturn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // At the root the return row is hidden and its text is cleared, so this check
                    // keeps a click there from doing anything.
                    if (mReturn.getText().toString().equals("返回上一级")) {
                        initList(mReturnPath);
                    }

                }
            });
            // Starting at the external storage root also selects the root branch in initList,
            // which hides the return row.
            initList(Environment.getExternalStorageDirectory().getAbsolutePath());
        }

        /**
         * Runs the body through TryRunMethod and redraws the header, the return row and the list
         * for path.
         */
        public void initList(final String path) {
            new TryRunMethod(ImportUpdateConfigAcvity.this) {
                @Override
                public void run_try(Context context) throws Exception {
                    setActionInfo("选择目录");
                    File mFile = new File(path);
                    File[] mFiles = mFile.listFiles();
                    // listFiles gives null when the path is not a folder or cannot be read; an
                    // empty array then shows an empty list instead of failing in the loop.
                    if (mFiles == null) {
                        mFiles = new File[0];
                    }
                    infos = new ArrayList<Map<String, Object>>();
                    Map<String, Object> map = new HashMap<String, Object>();
                    // An exact string comparison with the storage root picks the header style; any
                    // other path shows its full text and enables the return row.
                    if (path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                        Drawable drawable = ShapeFileManageView.this.getResources().getDrawable(
                                R.drawable.icon_dir);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        mCurrentPath.setCompoundDrawablePadding(10);
                        mCurrentPath.setCompoundDrawables(drawable, null, null, null);
                        mCurrentPath.setText("根目录列表");
                        mReturn.setText("");
                        mReturn.setVisibility(GONE);
                        mPathLine.setVisibility(GONE);
                        mReturnPath = "";
                    } else {
                        Drawable drawable = ShapeFileManageView.this.getResources().getDrawable(
                                R.drawable.icon_dir);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        mReturn.setCompoundDrawablePadding(10);
                        mReturn.setCompoundDrawables(drawable, null, null, null);
                        mReturn.setText("返回上一级");
                        // Folders are only reached from this list, so they always lie below the
                        // root, and the parent chain leads back to the root branch.
                        mReturnPath = mFile.getParent();

                        mCurrentPath.setVisibility(VISIBLE);
                        mReturn.setVisibility(VISIBLE);
                        mPathLine.setVisibility(VISIBLE);
                        mCurrentPath.setText(mFile.getPath());
                    }
                    // Folders are always kept; files are kept only when their extension,
                    // lowercased, is .zip or .mzz, so Data.ZIP is shown and data.txt is skipped.
                    for (int i = 0; i < mFiles.length; i++) {
                        Map<String, Object> sMap = new HashMap<String, Object>();
                        File file = mFiles[i];
                        if (file.isDirectory()) {
                            sMap.put("icon", R.drawable.icon_dir);
                            sMap.put("name", file.getName());
                            sMap.put("path", file.getAbsolutePath());
                        } else {
                            if (FileUtils.getExtension(file.getName()).toLowerCase().equals(".zip")
                                    || FileUtils.getExtension(file.getName()).toLowerCase().equals(".mzz")) {
                                sMap.put("icon", R.drawable.icon_xml_map);
                                sMap.put("name", file.getName());
                                sMap.put("path", file.getAbsolutePath());
                            } else {
                                continue;
                            }
                        }
                        infos.add(sMap);
                    }
                    // Sorts by the name entry with String.compareTo, which is case-sensitive and
                    // mixes folders and files. For example, "B.zip" sorts before "a" because
                    // uppercase letters come first.
                    Comparator comp = new Comparator<Map<String, Object>>() {

                        @Override
                        public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                            String name1 = (String) lhs.get("name");
                            String name2 = (String) rhs.get("name");
                            return name1.compareTo(name2);
                        }

                        @Override
                        public boolean equals(Object object) {
                            return false;
                        }

                    };

                    // The list is sorted before the adapter is built, so click positions match the
                    // sorted infos.
                    Collections.sort(infos, comp);
                    adapter = new FileManagerAdapter(context);
                    adapter.setFileListInfo(infos);
                    mList.setAdapter(adapter);

                }
            };
        }

        /**
         * Positions index the current infos, which initList replaces on every navigation.
         */
        private MzOnItemClickListener clickListener = new MzOnItemClickListener() {

            @Override
            public void onItemClick_try(AdapterView<?> items, View view, int position, long arg3) {
                setActionInfo("点击文件夹");
                // The stored absolute path decides the action: a folder opens a deeper listing,
                // and a package starts the update prompt.
                File file = new File((String) infos.get(position).get("path"));
                if (file.isDirectory()) {
                    String path = (String) infos.get(position).get("path");
                    initList(path);
                } else {
                    select_shape_name.setText("" + infos.get(position).get("name").toString());
                    // 使用文件的绝对路径，根目录下显示的是“根目录列表”而不是路径
                    shapePath = (String) infos.get(position).get("path");
                    shapeName = (String) infos.get(position).get("name");
                    // The name is only shown in the prompt; the task itself reads the static
                    // shapePath.
                    startImportUpdateConfig(shapeName);
                }
            }
        };
    }

    /**
     * The placeholder has only a polygon geometry type and a display name, and it is inserted at
     * index 0 so it is always the first row.
     */
    private void addNewLayerBean() {
        StatusLayerBean configLayerBean = new StatusLayerBean();
        configLayerBean.setGeometryType(GeometryType.GeometryTypePolygon);
        configLayerBean.setName("导入到新图层");
        beanDataLayers.add(0, configLayerBean);

    }

    /**
     * Nothing changes until the user confirms, and any button first dismisses the dialog.
     */
    private void startImportUpdateConfig(String name) {
        AlertDialogs.getInstance();
        AlertDialogs.showCustomViewDialog(this, Constances.app_name,
                "正在使用升级文件：" + name + "\n进行数据配置更新，更新完成后会重新打开工程，是否继续？", false,
                new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener_try(View v, Dialog dialog) {
                        dialog.dismiss();
                        // A cancel press stops here, leaving the open project and its navigation
                        // untouched.
                        if (v.getId() == R.id.dialog_cancel) {
                            return;
                        }
                        // Closes navigation and clears fragments before the task starts; the task
                        // itself then closes the project data while DataManager still reports
                        // loaded data.
                        closeProject();
                        new MzCommonTask(ImportUpdateConfigAcvity.this, R.string.loading, true,
                                new CommonTaskListener() {
                                    int result;

                                    @Override
                                    public String doingOperate() {
                                        setActionInfo("进行数据配置更新");
                                        // The project has to be closed before importConfig touches
                                        // its files; it is reopened only after success.
                                        if (DataManager.getInstance().isLoadData()) {
                                            OpenProjectHelper.closeProject(ImportUpdateConfigAcvity.this.context, MapzoneApplication.getInstance().getMainMapControl());
                                        }

                                        String rootPath = MapzoneConfig.getInstance().getMZRootPath();
                                        String projectPath = MapzoneConfig.getInstance().getLastMzmapPath();
                                        // The project is the last opened .mzmap file; its folder
                                        // and the database name read from it tell importConfig
                                        // where to apply the package.
                                        String projectDir = new File(projectPath).getParent();
                                        String zdbname = XmlMapManager.getZdbNameByMzmap(projectPath);
                                        UpdateData updateData = new UpdateData();
                                        // The package path comes from the static shapePath; the
                                        // integer result code is kept in the field so
                                        // resultOperate can map it on failure.
                                        result = updateData.importConfig(
                                                shapePath, rootPath, projectDir, zdbname,
                                                null);
                                        // A return code of 0 is the only success: it yields the
                                        // project file path, and any other code yields null.
                                        return result == 0 ? projectPath : null;
                                    }

                                    @Override
                                    public boolean resultOperate(Context context, Object value) {
                                        // A String means success and carries the .mzmap path to
                                        // reopen; any other value shows the stored result code as
                                        // a message.
                                        if (value != null && value instanceof String) {
                                            MZLog.MZStabilityLog("数据配置更新成功，打开工程");
                                            openProject((String) value);
                                            AlertDialogs.getInstance();
                                            AlertDialogs.showShortToast(ImportUpdateConfigAcvity.this,
                                                    "数据配置更新成功");
                                        } else {
                                            // Example: a code of -3 logs and shows
                                            // "升级包格式不正确，找不到配置文件".
                                            MZLog.MZStabilityLog("数据配置更新失败:" + getErrorMessage(result));
                                            AlertDialogs.getInstance();
                                            AlertDialogs.showCustomViewDialog(
                                                    ImportUpdateConfigAcvity.this,
                                                    "数据配置更新失败:" + getErrorMessage(result));

                                        }
                                        return false;
                                    }

                                    @Override
                                    public void resultCancel(Context context) {
                                        // 取消任务

                                    }
                                }).execute();


                    }
                });
    }

    /**
     * asyncOpenProject is given the folder that holds the .mzmap file, not the file path itself.
     */
    private void openProject(String mzmapProjectPath) {
        String path = new File(mzmapProjectPath).getParent();
        MZLog.MZStabilityLog("openProject:" + mzmapProjectPath);
        OpenProjectHelper.asyncOpenProject(context, path);
    }

    /**
     * UI-side cleanup only; it does nothing when no project data is loaded.
     */
    private void closeProject() {
        if (DataManager.getInstance().isLoadData()) {
            MainPageStateBiz.getInstance().closeNavigation("切换工程后，会关闭正在进行的导航！");
            MapzoneApplication.getInstance().clearFragment();
        }
    }

    /**
     * Maps importConfig result codes to user text. Codes -8 and -5 keep the starting message about
     * copying or restoring local files, and codes not listed, including 0, return null.
     */
    private String getErrorMessage(int error) {
        String message = "拷贝或恢复本地文件失败";
        switch (error) {
            case -13:
                message = "解压升级包失败";
                break;
            case -12:
                message = "数据库解压失败";
                break;
            // Codes -11 and 1 share one message.
            case -11:
            case 1:
                message = "没有更新配置文件";
                break;
            case -10:
                message = "数据库升级失败";
                break;
            case -9:
                message = "拷贝升级文件时失败";
                break;
            // These codes fall through with the starting message unchanged.
            case -8:
            case -5:
                break;
            case -7:
                message = "没有找到配置文件中的升级文件";
                break;
            case -6:
                message = "数据库类型错误";
                break;
            case -4:
                message = "数据库升级包格式不正确，找不到配置文件";
                break;
            case -3:
                message = "升级包格式不正确，找不到配置文件";
                break;
            case -2:
                message = "解析配置文件失败";
                break;
            case -1:
                message = "更新失败";
                break;
            case 2:
                message = "没有比数据版本高的更新包";
                break;
            // Any unlisted code replaces the message with null.
            default:
                message = null;
                break;
        }
        return message;
    }

}

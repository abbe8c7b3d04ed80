/*
 * Exports configuration content of the current project into a per-project folder under the app
 * root. On creation, initView finds the project folder from the last opened map path and fills in
 * a default package name. It also builds the export path and lists five content kinds, each
 * flagged by whether matching files or metadata tables exist. The "导出" menu button checks that the
 * package name, the version and at least one selected item are present. showExportDialog then runs
 * ExportData.exportConfigData in a MzCommonTask and reports result -1 or 0. The task reads the
 * exportPath field, so initView must have run before any export.
 */
package cn.dradavo.mapzone.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.ExportDataConfigAdapter;
import cn.dradavo.mapzone.bean.ExportDataConfigBean;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.velreria.data_export.ExportData;
import com.velreria.data_update.FileUtils;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.mapbox.util.DateUtils;

/**
 * 数据配置导出Activity
 */
public class ExportDataConfigActivity extends MzTitleBarActivity
{
    //数据配置导出文件夹
    public static final String EXPORT_DIR = "数据配置导出";
    /**
     * Holds the activity itself so the anonymous click listener can pass it to AlertDialogs.
     */
    private Context context;
    //导出包名
    private EditText etPackageName;
    //导出版本计数
    private EditText etExportVersion;
    //导出路径
    private TextView tvExportConfigPath;
    //导出内容ListView
    private ListView listViewExportConfigContent;
    private ExportDataConfigAdapter exportConfigAdapter;
    private String currentProjectName;
    private String exportPath;

    /**
     * Stores this instance as the context used by the validation dialogs.
     */
    public ExportDataConfigActivity()
    {
        context = this;
    }

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);

        setContentView(R.layout.activity_export_data_config);

        setActionInfo(EXPORT_DIR);
        setTitle(EXPORT_DIR);

        initView();
        addMenu();
    }

    private void initView()
    {
        MZLog.MZStabilityLog("");

        etPackageName = findViewById(R.id.export_config_package_name);
        etExportVersion = findViewById(R.id.export_config_version);

        tvExportConfigPath = findViewById(R.id.export_config_path_tv);
        listViewExportConfigContent = findViewById(R.id.export_config_content_listview);

        //获取跟目录
        String rootPath = MapzoneConfig.getInstance().getMZRootPath();

        //获取当前工程
        String currentDataPath = getCurrentDataPath();

        //获取当前工程名称
        currentProjectName = new File(currentDataPath).getName();

        //获取默认包名称，当前工程名称+日期
        String defaultPackageName = currentProjectName + "_" + DateUtils.getDateTimeNow(5);
        // The default name is the project folder name, an underscore, then the DateUtils output
        // for format 5; the user can still edit it.
        etPackageName.setText(defaultPackageName);
        //设置光标位置
        etPackageName.setSelection(etPackageName.length());

        // For a root "/sdcard/MZ" and project "P1", this gives "/sdcard/MZ/数据配置导出/P1/", with the
        // trailing slash kept.
        exportPath = rootPath + "/" + EXPORT_DIR + "/" + currentProjectName + "/";

        tvExportConfigPath.setText(exportPath);

        // Each entry carries an existence flag computed now, so the list reflects the project
        // state at screen creation only.
        ArrayList<ExportDataConfigBean> arrayList = getExportContent();
        exportConfigAdapter = new ExportDataConfigAdapter(this,arrayList);
        listViewExportConfigContent.setAdapter(exportConfigAdapter);
    }

    private void addMenu()
    {
        addMenuButton("导出", new MzOnClickListener() {
            @Override
            public void onClick_try(View view) throws Exception {

                setActionInfo("导出");

                String packageName = etPackageName.getText().toString();
                if (TextUtils.isEmpty(packageName))
                {
                    AlertDialogs.getInstance().showCustomViewDialog(context,"导出包名必填");
                    return;
                }

                // The version text is required because the exporter rejects a version that has
                // already been used (result -1).
                String expertVersion = etExportVersion.getText().toString();
                if (TextUtils.isEmpty(expertVersion))
                {
                    AlertDialogs.getInstance().showCustomViewDialog(context,"导出版本必填");
                    return;
                }

                // The adapter returns the checked entries; a null or empty result stops the export
                // with a prompt.
                ArrayList<ExportDataConfigBean> selectedBean = exportConfigAdapter.getSelect();
                List<String> selectBean= new ArrayList<>();
                if (selectedBean == null || selectedBean.size() == 0)
                {
                    AlertDialogs.getInstance().showCustomViewDialog(context,"请选择要导出的内容");
                    return;
                }
                else
                {
                    //获取选中项的名称
                    for (ExportDataConfigBean bean : selectedBean)
                    {
                        // Only the display names of the chosen entries are handed to the exporter,
                        // so these names must match what ExportData expects.
                        selectBean.add(bean.getExportName());
                    }
                }

                //显示导出框
                showExportDialog(packageName,expertVersion,selectBean);
            }
        });
    }

    private void showExportDialog(String packageName,String expertVersion,List<String> selectBean)
    {
        MZLog.MZStabilityLog("");

        String taskMessage = "请稍等，正在导出...";
        new MzCommonTask(ExportDataConfigActivity.this, taskMessage, new CommonTaskListener() {

            @Override
            public Object doingOperate() {
                setActionInfo("正在导出数据");
                //数据包路径
                String zdbPath = MapzoneConfig.getInstance().getDataZdbPath();
                // The returned object must be an Integer, because resultOperate casts it to int.
                return new ExportData().exportConfigData(exportPath,zdbPath,packageName,expertVersion,selectBean);
            }

            @Override
            public boolean resultOperate(Context context, Object result) {
                /**
                 int result:-1 版本号已被使用  0 导出成功
                 */

                int resultValue = (int) result;
                // Only -1 (version already used) and 0 (success) produce a message; any other
                // value closes the task silently.
                switch (resultValue)
                {
                    case -1:
                    {
                        AlertDialogs.getInstance().showCustomViewDialog(context,"版本号" + expertVersion + "已被使用，请输入一个未导出过的版本号！");
                        break;
                    }
                    case 0:
                    {
                        AlertDialogs.getInstance().showCustomViewDialog(context,"导出成功");
                        break;
                    }
                }

                return false;
            }

            @Override
            public void resultCancel(Context context) {

            }
        }).execute();
    }

    /**
     * Returns the folder holding the last opened map file; for example ".../P1/a.mzmap" gives
     * ".../P1".
     */
    private String getCurrentDataPath()
    {
        MZLog.MZStabilityLog("");

        //mz地址
        String dataPath = MapzoneConfig.getInstance().getLastMzmapPath();
        //文件夹地址
        File file = new File(dataPath);
        return file.getParent();
    }
    /**
     * Builds five fixed entries. Map documents and advanced settings search the project folder
     * recursively by suffix, forms do a non-recursive match on "表单", and dictionaries and quality
     * checks test for metadata tables.
     */
    private ArrayList<ExportDataConfigBean> getExportContent()
    {
        ArrayList<ExportDataConfigBean> arrayList = new ArrayList<>();
        arrayList.add(new ExportDataConfigBean("地图文档",isExistFile(".mzmap",true)));
        arrayList.add(new ExportDataConfigBean("字典",isTableExist("FL_SYS_BACKUPDICTS")));
        arrayList.add(new ExportDataConfigBean("质检",isTableExist("FS_DATACHECK_ITEM")));
        arrayList.add(new ExportDataConfigBean("表单",isExistFile("表单",false)));
        arrayList.add(new ExportDataConfigBean("高级设置",isExistFile(".cus",true)));
        return arrayList;
    }

    /**
     * Re-reads the project folder on every call and is true only when FileUtils returns a
     * non-empty array.
     */
    private boolean isExistFile(String suffix,boolean isRecursion)
    {
        MZLog.MZStabilityLog("");

        String dataPath = getCurrentDataPath();
        File[] files = FileUtils.getFiles(dataPath,suffix,isRecursion);
        if(files != null && files.length != 0)
        {
            return true;
        }

        return false;
    }

    private boolean isTableExist(String tableName)
    {
        MZLog.MZStabilityLog("");

        // Looks up sqlite_master for a table with exactly this name; any returned row means the
        // table exists.
        String sql = "SELECT * FROM sqlite_master where type='table' and name='" + tableName + "'";
        RecordSet recordSet = DataManager.getInstance().getMetaDataProvider().rawQuery(sql);
        if (recordSet != null && recordSet.size() > 0)
        {
            return true;
        }

        return false;
    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }
}

/*
 * Lets the user walk external storage and pick a database file, then either copies it into a new
 * project folder or hands it to ImportDictionaryActivity, depending on the openWith mode read from
 * the launching intent. initList rebuilds the list for one directory and records the parent path,
 * which both the back key and the "返回上一级" row use to climb one level. Item clicks go deeper into
 * directories or branch to importZDBData or importDictionaryData. The dictionary path may first
 * copy the picked file's folder into a cache directory and process the copy in a task before
 * ImportDictionaryActivity is started and this activity finishes.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.FileManagerAdapter;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.OpenProjectHelper;

import com.draderio.mapzone.data.core.ProcessDataUtil;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Lets the user browse external storage and pick a .zdb file, or in dictionary mode also
 * dradavo.zmd. A picked zdb is either copied into a new project under the data path or handed to
 * ImportDictionaryActivity.
 */
public class OpenZdbActivity extends MzTitleBarActivity {
    /**
     * Intent extra that selects the mode; an absent extra falls back to OPEN_WITH_IMPORT_ZDB in
     * onCreate_try.
     */
    public static final String INTENT_KEY_OPEN_WITH = "openWith";
    public static final int OPEN_WITH_IMPORT_ZDB = 1;
    public static final int OPEN_WITH_IMPORT_DICTIONARY = 2;
    // 导入数据字典的ZDB的临时缓存目录
    public static final String IMPORT_DICTIONARY_CACHE_DIR = "ImportDictionaryCache";
    /**
     * Header label: shows "根目录列表" at the storage root and the full directory path elsewhere.
     */
    private TextView mCurrentPath;
    /**
     * Its text doubles as state: it reads "返回上一级" only when the list is below the storage root,
     * and both back handlers check that text before climbing.
     */
    private TextView mReturn;
    /**
     * Parent of the directory currently listed, set by initList each time a non-root directory is
     * shown.
     */
    private String mReturnPath = null;
    private ListView mList;
    /**
     * Rows of the current listing, each a map with "icon", "name" and "path"; it is sorted before
     * being given to the adapter, so a click position indexes this same list.
     */
    private ArrayList<Map<String, Object>> infos = null;
    private FileManagerAdapter adapter;
    private View mPathLine;
    /**
     * Mode chosen at creation; it decides which files initList shows and what a file click does.
     */
    private int openWith = OPEN_WITH_IMPORT_ZDB;

    @Override
    protected boolean keycodeBack() {
        // 返回上一级
        if (mReturn.getText().toString().equals("返回上一级")) {
            initList(mReturnPath);
            return true;
        } else { //默认，后退
            return false;
        }
    }

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.openzdb_list);
        MZLog.MZStabilityLog("OpenZdbActivity，执行导入字典");

        // Any value other than OPEN_WITH_IMPORT_ZDB is treated as dictionary mode by getTitleName
        // and the click listener.
        openWith = getIntent().getIntExtra(INTENT_KEY_OPEN_WITH, OPEN_WITH_IMPORT_ZDB);

        setActionInfo("执行导入字典");
        setTitle(getTitleName());

        initView();
    }

    /**
     * 获取界面标题
     */
    private String getTitleName() {
        return OPEN_WITH_IMPORT_ZDB == openWith ? "导入zdb" : "导入字典";
    }

    private void initView() {
        mCurrentPath = (TextView) findViewById(R.id.file_path);
        mPathLine = findViewById(R.id.file_path_line);
        mReturn = (TextView) findViewById(R.id.file_return);
        mList = (ListView) findViewById(R.id.file_list);

        mList.setOnItemClickListener(clickListener);

        mReturn.setOnClickListener(new MzOnClickListener() {

            @Override
            public void onClick_try(View v) throws Exception {
                // 返回上一级
                if (mReturn.getText().toString().equals("返回上一级")) {
                    initList(mReturnPath);
                }
            }
        });

        // Browsing starts at the external storage root, which initList recognises by an exact
        // string match on this same absolute path.
        initList(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * Rebuilds the header and list for one directory; the path must match the storage root string
     * exactly for the root layout to be chosen.
     */
    private void initList(String rootPath) {
        File rootFile = new File(rootPath);
        // listFiles returns null for an unreadable directory; the loop below then throws, the
        // catch swallows it, and an empty list is shown.
        File[] files = rootFile.listFiles();

        infos = new ArrayList<Map<String, Object>>();
        // This first map is never added; each row gets a fresh map inside the loop.
        Map<String, Object> map = new HashMap<String, Object>();

        if (rootPath.equals(Environment.getExternalStorageDirectory()
                .getAbsolutePath())) {
            Drawable img = getResources().getDrawable(R.drawable.icon_dir);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            mCurrentPath.setCompoundDrawablePadding(10);
            mCurrentPath.setCompoundDrawables(img, null, null, null);
            mCurrentPath.setText("根目录列表");
            mReturn.setText("");
            mReturn.setVisibility(View.GONE);
            mPathLine.setVisibility(View.GONE);
        } else {
            Drawable img = getResources().getDrawable(R.drawable.icon_dir);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            mReturn.setCompoundDrawables(img, null, null, null);
            mReturn.setText("返回上一级");
            // Saved so that back, either key or row, returns here; for /sdcard/a/b it becomes
            // /sdcard/a.
            mReturnPath = rootFile.getParent();
            mCurrentPath.setVisibility(View.VISIBLE);
            mReturn.setVisibility(View.VISIBLE);
            mPathLine.setVisibility(View.VISIBLE);
            mCurrentPath.setText(rootFile.getPath());
        }

        try {
            // Keeps directories and .zdb files in either mode; dradavo.zmd is kept only in
            // dictionary mode, and everything else is skipped by continue before it reaches the
            // list.
            for (int i = 0; i < files.length; i++) {
                map = new HashMap<String, Object>();
                File file = files[i];
                if (file.isDirectory()) {
                    map.put("icon", R.drawable.icon_dir);
                    map.put("name", file.getName());
                    map.put("path", file.getAbsolutePath());
                } else {
                    // getExtension is compared with a leading dot, so "Data.ZDB" matches through
                    // the lower-casing.
                    if (FileUtils.getExtension(file.getName()).toLowerCase().equals(".zdb")) {
                        map.put("icon", R.drawable.icon_xml_map);
                        map.put("name", file.getName());
                        map.put("path", file.getAbsolutePath());
                    } else if (OPEN_WITH_IMPORT_DICTIONARY == openWith) {
                        if (file.getName().toLowerCase().equals("dradavo.zmd")) {
                            map.put("icon", R.drawable.icon_xml_map);
                            map.put("name", file.getName());
                            map.put("path", file.getAbsolutePath());
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                }

                infos.add(map);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 按字母排序
        Comparator<Map<String, Object>> comparator = new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> map1, Map<String, Object> map2) {
                String name1 = (String) map1.get("name");
                String name2 = (String) map2.get("name");
                return name1.toLowerCase().compareTo(name2.toLowerCase());
            }

            @Override
            public boolean equals(Object o) {
                return false;
            }
        };

        Collections.sort(infos, comparator);
        // A new adapter is built on each listing.
        adapter = new FileManagerAdapter(this);
        adapter.setFileListInfo(infos);
        mList.setAdapter(adapter);
    }

    private MzOnItemClickListener clickListener = new MzOnItemClickListener() {
        @Override
        public void onItemClick_try(AdapterView<?> parent, View view,
                                    final int position, long id) {
            // The row's stored path decides the branch; a directory just reloads the list one
            // level down.
            File file = new File((String) infos.get(position).get("path"));
            if (file.isDirectory()) {// 如果是文件夹，则进入下一级列表
                String path = (String) infos.get(position).get("path");
                initList(path);

            } else {// 如果是文件，则加载文件
                if (OPEN_WITH_IMPORT_ZDB == openWith) {
                    importZDBData(position);
                } else {
                    // In dictionary mode both .zdb and dradavo.zmd files reach here, so the path
                    // passed on may be the zmd.
                    importDictionaryData(file.getAbsolutePath());
                }
            }
        }
    };

    /*
     * 导入字典
     */
    private void importDictionaryData(String zdbFile) {
        MZLog.MZStabilityLog("zdbFile = " + zdbFile);

        // For /sdcard/a/x.zdb this is /sdcard/a; a file that no longer exists yields an empty
        // string.
        String projectDir = getProjectPath(zdbFile);
        // 数据不需要整理时，直接导入就可以了
        if (!ProcessDataUtil.getInstance().isDataNeedProcessed(projectDir)) {
            loadDictionaries(zdbFile);
            return;
        }

        // Copying runs here on the calling thread, before the task starts; an empty result means
        // no .zdb was found in the folder.
        final String copyCacheZDBPath = copyDataToCachePath(zdbFile);

        new MzCommonTask(context, R.string.load_data, false, new CommonTaskListener() {
            @Override
            public Object doingOperate() {
                // With no cached zdb path the task reports -1, which the switch below shows as
                // "没有找到可用的数据库文件。".
                return !TextUtils.isEmpty(copyCacheZDBPath)
                        ? ProcessDataUtil.getInstance().disposeData(copyCacheZDBPath)
                        : -1;
            }

            @Override
            public boolean resultOperate(Context mContext, Object result) {
                // Any non-Integer result stops here with no message and no loading.
                if (!(result instanceof Integer)) {
                    return false;
                }
                String msg;
                switch ((Integer) result) {
                    case -3:
                        msg = ProcessDataUtil.getErrorInfo();
                        break;
                    case -11:// 整理表失败 11
                        msg = "整理表 FL_SYS_TABLE 时出错，请检查数据后再打开";
                        break;
                    case -12:// 整理表失败 12
                        msg = "整理表 FL_SYS_TABLEMETADATA 时出错，请检查数据后再打开";
                        break;
                    case -10:// 整理表失败 10
                        msg = "整理表 FS_DATA_DATAREG 时出错，请检查数据后再打开";
                        break;
                    case -1:// 未找到zdb
                        msg = "没有找到可用的数据库文件。";
                        break;
                    case -2:// 数据目录有两个zdb文件
                        msg = "当前打开的工程目录内包含两个zdb文件，请处理后再打开";
                        break;
                    // Codes not listed above count as success unless ProcessDataUtil recorded
                    // errors; an empty message lets the flow reach loadDictionaries.
                    default:
                        msg = ProcessDataUtil.getInstance().getErrorList().size() > 0
                                ? "整理数据出现异常，无法导入字典"
                                : "";
                        break;
                }

                if (!TextUtils.isEmpty(msg)) {
                    AlertDialogs.getInstance().showCustomViewDialog(mContext, Constances.app_name, msg, true,
                            new AlertDialogs.DialogOnClickListener() {
                                @Override
                                public void onClickListener_try(View v, Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });

                    return false;
                }

                // The processed cache copy, not the user's original file, is what
                // ImportDictionaryActivity receives.
                loadDictionaries(copyCacheZDBPath);

                return false;
            }

            @Override
            public void resultCancel(Context mContext) {
            }
        }).execute();
    }

    /**
     * 点击表格项时，把数据复制一份到根目录下的ImportDictionaryCache目录。
     *
     * @param zdbFilePath 点击的文件路径
     * @return ZDB在缓存目录的路径
     */
    private String copyDataToCachePath(String zdbFilePath) {
        String targetDir = getCacheDataDir();
        File file = new File(targetDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        // 获取当前文件目录所有的ZDB和zmd文件
        File srcDir = new File(zdbFilePath).getParentFile();
        // Keeps every *.zdb and dradavo.zmd in the picked file's folder, not only the picked
        // file.
        File[] files = srcDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (!pathname.isDirectory()) {
                    String fileName = pathname.getName();
                    if (fileName.trim().toLowerCase().endsWith(".zdb")
                            || fileName.trim().toLowerCase().equals("dradavo.zmd")) {
                        return true;
                    }
                }
                return false;
            }
        });

        String cacheZDBPath = "";
        // Every matching file is copied, and the returned path is the cache copy of the last .zdb
        // in listing order, which may not be the one picked when the folder holds several.
        for (File f : files) {
            String fileName = f.getName();
            // targetDir already ends in "/", so plain concatenation gives e.g.
            // <root>/ImportDictionaryCache/x.zdb.
            String zdb = targetDir + f.getName();
            if (fileName.trim().toLowerCase().endsWith(".zdb")) {
                cacheZDBPath = zdb;
            }

            FileUtils.copyFile(f.getAbsolutePath(), zdb);
        }

        return cacheZDBPath;
    }

    /**
     * Path ends with a slash, which copyDataToCachePath relies on when appending file names.
     */
    public String getCacheDataDir() {
        return MapzoneConfig.getInstance().getMZRootPath() + "/" + IMPORT_DICTIONARY_CACHE_DIR + "/";
    }

    /**
     * 加载字典
     */
    private void loadDictionaries(String zdbFile) {
        Intent intent = new Intent(OpenZdbActivity.this, ImportDictionaryActivity.class);
        intent.putExtra("zdbPath", zdbFile);
        startActivity(intent);
        finish();
    }

    /**
     * Returns the absolute parent folder of an existing file, or "" when the file is missing.
     */
    private String getProjectPath(String zdbFile) {
        File file = new File(zdbFile);
        if (file.exists()) {
            File dir = file.getParentFile();
            return dir.getAbsolutePath();
        }

        return "";
    }

    /**
     * 数据拷贝到工程目录
     *
     * @param position
     */
    private void importZDBData(final int position) {
        // 把数据导入到 数据目录下
        final String msg = "是否把"+ infos.get(position).get("name") + "导入到当前数据目录下";
        AlertDialogs.getInstance().showCustomViewDialog(OpenZdbActivity.this, Constances.app_name, msg, false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View v, Dialog dialog) {
                // Any button other than dialog_cancel counts as confirmation.
                if (v.getId() == R.id.dialog_cancel) {
                    dialog.dismiss();
                    return;
                }

                String fileName = infos.get(position).get("name").toString();
                // Cuts at the last dot, so "forest.v2.zdb" gives the project name "forest.v2"; zdb
                // rows always contain a dot, so lastIndexOf never returns -1 here.
                final String projectName = fileName.substring(0, fileName.lastIndexOf("."));

                // 先判断空间是否足够
                boolean isCanLoadData = FileUtils.hasEnoughMemory(infos.get(position).get("path").toString());
                if (isCanLoadData) {
                    // 当前数据目录 + zdb的名字 作为工程目录
                    final File dirFile = new File(MapzoneConfig.getInstance().getMZDataPath() + "/" + projectName);
                    // 如果工程目录不存在
                    if (!dirFile.exists()) {
                        // 创建目录
                        dirFile.mkdirs();

                        new MzCommonTask(OpenZdbActivity.this, R.string.loading, false, new CommonTaskListener() {
                            @Override
                            public Object doingOperate() {
                                // 复制zdb文件到工程目录
                                FileUtils.copyFile(infos.get(position).get("path").toString(), dirFile.getAbsolutePath() + "/" + infos.get(position).get("name").toString());

                                // 复制zmd文件到工程目录
                                File[] files = new File(infos.get(position).get("path").toString()).getParentFile().listFiles(new FilenameFilter() {
                                    @Override
                                    public boolean accept(File dir, String name) {
                                        if (FileUtils.getExtension(name).toLowerCase().equals(".zmd")) {
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                                if (files != null && files.length > 0) {
                                    FileUtils.copyFile(files[0].getAbsolutePath(), dirFile.getAbsolutePath() + "/" + files[0].getName());
                                }

                                return null;
                            }

                            @Override
                            public boolean resultOperate(Context mContext, Object o) {
                                String projectDir = dirFile.getAbsolutePath();
                                MZLog.MZStabilityLog("OpenZdbActivity ：projectDir = " + projectDir);
                                // The freshly filled project folder is opened; resultOperate
                                // ignores the task's null result.
                                OpenProjectHelper.asyncOpenProject(mContext, projectDir);
                                return false;
                            }

                            @Override
                            public void resultCancel(Context mContext) {
                            }
                        }).execute();
                    } else {
                        // 弹出对话框，提示已经存在，是否覆盖
                        final String tipInfo = infos.get(position).get("name").toString() + "在数据目录已存在，是否覆盖";
                        AlertDialogs.getInstance().showCustomViewDialog(OpenZdbActivity.this, Constances.app_name, tipInfo, false, new AlertDialogs.DialogOnClickListener() {
                            @Override
                            public void onClickListener_try(View v, Dialog dialog) {
                                // The dialog closes first, so a cancel simply drops the overwrite.
                                dialog.dismiss();
                                if (v.getId() == R.id.dialog_cancel) {
                                    return;
                                }
                                new MzCommonTask(OpenZdbActivity.this, R.string.loading, false, new CommonTaskListener() {
                                    @Override
                                    public Object doingOperate() {
                                        // 删除目录
                                        FileUtils.deleteDir(dirFile.getAbsolutePath());

                                        // 创建目录
                                        dirFile.mkdirs();

                                        // 复制zdb文件到工程目录
                                        FileUtils.copyFile(infos.get(position).get("path").toString(), dirFile.getAbsolutePath() + "/" + infos.get(position).get("name").toString());

                                        // 复制zmd文件到工程目录
                                        File[] files = new File(infos.get(position).get("path").toString()).getParentFile().listFiles(new FilenameFilter() {
                                            @Override
                                            public boolean accept(File dir, String name) {
                                                if (FileUtils.getExtension(name).toLowerCase().equals(".zmd")) {
                                                    return true;
                                                }
                                                return false;
                                            }
                                        });
                                        if (files != null && files.length > 0) {
                                            FileUtils.copyFile(files[0].getAbsolutePath(), dirFile.getAbsolutePath() + "/" + files[0].getName());
                                        }
                                        return null;

                                    }

                                    @Override
                                    public boolean resultOperate(Context mContext, Object o) {
                                        String projectDir = dirFile.getAbsolutePath();
                                        MZLog.MZStabilityLog("OpenZdbActivity 覆盖 ：projectDir = " + projectDir);
                                        OpenProjectHelper.asyncOpenProject(mContext, projectDir);
                                        return false;
                                    }

                                    @Override
                                    public void resultCancel(Context mContext) {

                                    }
                                }).execute();
                            }
                        });

                    }
                } else {//存储空间不足
                    MZLog.MZStabilityLog("存储空间不足");
                    Toast.makeText(OpenZdbActivity.this, "存储空间不足", Toast.LENGTH_LONG).show();

                }

            }
        });

    }

}

/*
 * Lets the user browse folders on external storage and import a map folder into the app's data
 * directory. Each listing shows only subfolders, sorted by name. A folder counts as a map folder
 * when it directly holds both a .zdb and a .mzmap file. The shared list infos is filled by
 * initList and read by the item click listener, which either opens the clicked folder or asks
 * whether to import it. An import checks for a same-path target and free space, confirms any
 * overwrite, copies the folder in an MzCommonTask and opens the copied project on success.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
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
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.assist.log.GISLog;

//外部导入数据
public class OpenOtherMapActivity extends MzTitleBarActivity {
    /**
     * A new adapter is built on every initList call, so it always reflects the latest listing.
     */
    private FileManagerAdapter adapter;
    private TextView mCurrentPath;
    private TextView mReturn;// 返回上一级
    private ListView mList;// lits控件
    private View mPathLine;
    /**
     * Parent of the folder now listed. It is set only when that folder is not the storage root,
     * and both the back key and the back label navigate to it.
     */
    private String mReturnPath = null;
    /**
     * Rows of the current listing. Each map holds "icon" (a drawable id), "name" and "path". The
     * click listener uses the icon id as the row's type, so it must stay one of the two folder
     * icons.
     */
    private ArrayList<Map<String, Object>> infos = null;

    @Override
    protected boolean keycodeBack() {
        if (mReturn.getText().toString().equals("返回上一级")) {
            initList(mReturnPath);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        // The layout must be set before initView, which looks up its views by id.
        setContentView(R.layout.openzdb_list);
        initView();
        setTitle("导入数据");
        setActionInfo("导入数据");
        MZLog.MZStabilityLog("OpenOtherMapActivity，执行导入数据");
    }


    // 初始化视图
    private void initView() {
        mCurrentPath = (TextView) findViewById(R.id.file_path);
        mPathLine = findViewById(R.id.file_path_line);
        mReturn = (TextView) findViewById(R.id.file_return);
        mList = (ListView) findViewById(R.id.file_list);
        mList.setOnItemClickListener(clickListener);
        mReturn.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                if (mReturn.getText().toString().equals("返回上一级")) {
                    initList(mReturnPath);
                }
            }

        });
        // Browsing always starts at the external storage root.
        initList(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * @param path 文件路径
     */
    private void initList(final String path) {
        new TryRunMethod(this) {

            @Override
            public void run_try(Context context) throws Exception {
                // Clears the action info that onCreate_try set.
                setActionInfo("");
                File f = new File(path);
                // listFiles returns null for an unreadable path. The loop guard below turns that
                // into an empty listing instead of an exception.
                File[] files = f.listFiles();
                infos = new ArrayList<Map<String, Object>>();

                Map<String, Object> map = new HashMap<String, Object>();
                // The root is detected by exact string match. Going back from "<root>/maps" yields
                // the parent string "<root>", which matches, so the back row is hidden again.
                if (path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_dir);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mCurrentPath.setCompoundDrawablePadding(10);
                    mCurrentPath.setCompoundDrawables(drawable, null, null, null);
                    mCurrentPath.setText("根目录列表");
                    mReturn.setText("");
                    mReturn.setVisibility(View.GONE);
                    mPathLine.setVisibility(View.GONE);
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_dir);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mReturn.setCompoundDrawables(drawable, null, null, null);
                    mReturn.setText("返回上一级");
                    // Recorded here so that a later back step returns exactly one level up.
                    mReturnPath = f.getParent();
                    mCurrentPath.setVisibility(View.VISIBLE);
                    mReturn.setVisibility(View.VISIBLE);
                    mPathLine.setVisibility(View.VISIBLE);
                    mCurrentPath.setText(f.getPath());
                }
                // Plain files are skipped, so only folders appear. The map created before the
                // header branch is replaced here and never added.
                for (int i = 0; files != null && i < files.length; i++) {
                    map = new HashMap<String, Object>();
                    File f1 = files[i];
                    if (!f1.isDirectory()) {
                        continue;
                    }

                    // isMapDir lists each subfolder's contents, so building a listing costs one
                    // extra directory read per subfolder.
                    if (isMapDir(f1)) {
                        map.put("icon", R.drawable.icon_xml_map);
                        map.put("name", f1.getName());
                        map.put("path", f1.getAbsolutePath());
                    } else {
                        map.put("icon", R.drawable.icon_dir);
                        map.put("name", f1.getName());
                        map.put("path", f1.getAbsolutePath());
                    }
                    infos.add(map);
                }
                Comparator<Map<String, Object>> comparator = new Comparator<Map<String, Object>>() {

                    @Override
                    public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                        // Uses plain String.compareTo, which is case-sensitive: "Zeta" sorts
                        // before "alpha".
                        return ((String) lhs.get("name")).compareTo((String) rhs.get("name"));
                    }

                    @Override
                    public boolean equals(Object o) {
                        return false;
                    }

                };
                Collections.sort(infos, comparator);
                adapter = new FileManagerAdapter(OpenOtherMapActivity.this);
                adapter.setFileListInfo(infos);
                mList.setAdapter(adapter);
            }

        };
    }

    // 点击普通目录进入下一级，点击地图目录询问是否导入到数据目录
    private MzOnItemClickListener clickListener = new MzOnItemClickListener() {
        @Override
        public void onItemClick_try(AdapterView<?> parent, View view, final int position, long id) {
            // The row type comes from the icon id: the plain-folder icon means navigate, the map
            // icon means offer an import. Any other id does nothing.
            int icon = (Integer) infos.get(position).get("icon");
            if (icon == R.drawable.icon_dir) {
                String dirPath = (String) infos.get(position).get("path");
                initList(dirPath);
            } else if (icon == R.drawable.icon_xml_map) {
                // Asks whether to import the named map folder into the current data directory.
                String text = "是否把" + infos.get(position).get("name") + "导入到当前数据目录下";
                AlertDialogs.getInstance().showCustomViewDialog(OpenOtherMapActivity.this, Constances.app_name, text, false, new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener_try(View v, Dialog dialog) {
                        dialog.dismiss();
                        // Only the cancel button aborts. A click on any other dialog view proceeds
                        // with the import.
                        if (v.getId() == R.id.dialog_cancel) {
                            return;
                        }
                        final String oldPath = (String) infos.get(position).get("path");
                        String name = (String) infos.get(position).get("name");
                        // The target keeps the source folder's name. For example, "<root>/survey"
                        // becomes "<data path>/survey".
                        final File newFile = new File(MapzoneConfig.getInstance().getMZDataPath() + "/" + name);
                        // The selected folder may already be that exact target inside the data
                        // directory. Copying it onto itself would be pointless, so the user is
                        // told it already exists.
                        if (oldPath.equals(newFile.getAbsolutePath())) {
                            Toast.makeText(context, "导入数据已存在", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The space estimate counts only files directly in the source folder whose
                        // text after the last dot is zdb or mzmap, in any case. "A.ZDB" matches. A
                        // name with no dot is compared whole, so a file named "zdb" matches too.
                        File[] oldfiles = new File(oldPath).listFiles(new FilenameFilter() {

                            @Override
                            public boolean accept(File dir, String filename) {
                                String hzm = filename.substring(filename.lastIndexOf(".") + 1);
                                if (hzm.toLowerCase().equals("zdb")) {
                                    return true;
                                } else if (hzm.toLowerCase().equals("mzmap")) {
                                    return true;
                                }
                                return false;
                            }
                        });
                        // Example: files of 1000, 2000 and 500 give a total of 3500.
                        long total = 0;
                        for (File f : oldfiles) {
                            total = total + f.length();
                        }
                        String sdAvailableSize = FileUtils.getSDAvailableSize();
                        // The copy starts only when the parsed available size is strictly greater
                        // than the summed byte total. Unmounted storage (null) counts as no space.
                        if (sdAvailableSize != null && Long.parseLong(sdAvailableSize) > total) {
                            // A fresh target is created and then filled by copyFolder inside an
                            // MzCommonTask. doingOperate hands back any RuntimeException as its
                            // result instead of throwing.
                            if (!newFile.exists()) {
                                newFile.mkdirs();
                                new MzCommonTask(OpenOtherMapActivity.this, R.string.loading, false, new CommonTaskListener() {
                                    @Override
                                    public Object doingOperate() {
                                        try {
                                            copyFolder(oldPath, newFile.getAbsolutePath());
                                        } catch (RuntimeException e) {
                                            return e;
                                        }
                                        return null;
                                    }

                                    @Override
                                    public boolean resultOperate(Context context, Object result) {
                                        // A non-null result means the copy failed. The user gets a
                                        // failure toast and the project is not opened.
                                        if (result != null) {
                                            Toast.makeText(context, "导入数据失败", Toast.LENGTH_LONG).show();
                                            return false;
                                        }
                                        String openPath = newFile.getAbsolutePath();
                                        MZLog.MZStabilityLog("导入数据，打开工程");
                                        // On success the copied folder, not the original, is
                                        // opened as the project.
                                        OpenProjectHelper.asyncOpenProject(context, openPath);
                                        return false;
                                    }

                                    @Override
                                    public void resultCancel(Context context) {

                                    }

                                }).execute();
                            } else {
                                // The target already exists, so a second confirmation is required
                                // before overwriting it.
                                String text = (String) infos.get(position).get("name") + "在数据目录已存在，是否覆盖";
                                AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, text, false, new AlertDialogs.DialogOnClickListener() {
                                    @Override
                                    public void onClickListener_try(View v, Dialog dialog) {
                                        dialog.dismiss();
                                        if (v.getId() == R.id.dialog_cancel) {
                                            return;
                                        }
                                        // The whole existing target is deleted before copying. Its
                                        // old contents are therefore gone even if the copy that
                                        // follows fails.
                                        FileUtils.deleteDir(newFile.getAbsolutePath());
                                        newFile.mkdirs();
                                        new MzCommonTask(OpenOtherMapActivity.this, R.string.loading, false, new CommonTaskListener() {
                                            @Override
                                            public Object doingOperate() {
                                                try {
                                                    // Same copy-and-open flow as the fresh-target case,
                                                    // using the folder recreated above.
                                                    copyFolder(oldPath, newFile.getAbsolutePath());
                                                } catch (RuntimeException e) {
                                                    return e;
                                                }
                                                return null;
                                            }

                                            @Override
                                            public boolean resultOperate(Context context, Object result) {
                                                if (result != null) {
                                                    Toast.makeText(context, "导入数据失败", Toast.LENGTH_LONG).show();
                                                    return false;
                                                }
                                                String openPath = newFile.getAbsolutePath();
                                                MZLog.MZStabilityLog("导入数据覆盖，打开工程");
                                                OpenProjectHelper.asyncOpenProject(context, openPath);
                                                return false;
                                            }

                                            @Override
                                            public void resultCancel(Context context) {

                                            }

                                        }).execute();
                                    }
                                });
                            }
                        } else {
                            // Shown when the available size is unknown or not larger than the
                            // estimated total.
                            Toast.makeText(OpenOtherMapActivity.this, "存储空间不足", Toast.LENGTH_LONG).show();
                            //提示 空间不足
                        }
                    }
                });
            }
        }
    };

    /**
     * 是地图目录，必须包含mzmap 和zdb文件
     */
    private boolean isMapDir(File f1) {
        // 必须有zdb mzmap
        boolean isZDB = false;
        // Both flags must be set by direct children of the folder. Subfolders are not searched.
        boolean isMZMap = false;
        File[] files = f1.listFiles();
        // 无法读取的目录不是地图目录
        if (files == null) {
            return false;
        }
        for (File f2 : files) {
            // The extension is the text after the last dot, compared in lower case. A folder
            // holding "a.zdb" and "a.MZMAP" qualifies. One holding only "a.zdb" does not. Children
            // are not checked for being files, so a subfolder named "x.zdb" also sets the flag.
            String hzm = f2.getName().substring(f2.getName().lastIndexOf(".") + 1);
            if (hzm.toLowerCase().equals("zdb")) {
                isZDB = true;
            } else if (hzm.toLowerCase().equals("mzmap")) {
                isMZMap = true;
            }
        }
        if (isZDB && isMZMap) {
            return true;
        }
        return false;
    }

    /**
     * 复制整个文件夹内容
     *
     * @param oldPath String
     * @param newPath String
     */
    private void copyFolder(String oldPath, String newPath) {
        // Called from doingOperate. Converting every failure into an unchecked exception lets that
        // method report it through its result.
        try {
            // Any exception is logged and rethrown unchecked, so the task does not open the
            // target folder.
            FileUtils.copyDirectiory(oldPath, newPath);
        } catch (Exception e) {
            // The error is logged with an empty tag before the stack trace is printed.
            GISLog.sysLog("", "复制整个文件夹内容操作出错");
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}

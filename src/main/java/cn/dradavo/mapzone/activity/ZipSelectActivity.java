/*
 * Lets the user browse external storage for a .zip data package and open it as a project. initList
 * lists the subfolders and .zip files of a folder, sorted by name, into infos and a new
 * FileManagerAdapter. The item listener reads infos by position: folders are opened through
 * initList, and .zip files are handed to ExDataAnalysisUtils.analysisData in an MzCommonTask. A
 * non-empty result path opens the project in that path's parent folder, while an empty one shows
 * ExDataAnalysisUtils.errorLog in a dialog. Moving up uses mReturnPath, and the "返回上一级" text on
 * mReturn marks that the list is below the storage root.
 */
package cn.dradavo.mapzone.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.FileManagerAdapter;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.OpenProjectHelper;

import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;
import com.tornelor.utils.ExDataAnalysisUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ZipSelectActivity extends MzTitleBarActivity {

    /**
     * 返回上级菜单代码
     */
    private String mReturnPath  = null;
    private TextView mCurrentPath;
    private View mPathLine;
    private TextView mReturn;
    private ListView mList;
    /**
     * Rebuilt by each initList call; list positions from clicks index straight into it, because
     * the adapter is given this same list.
     */
    private ArrayList<Map<String, Object>> infos  = null;
    private FileManagerAdapter  adapter;
    private  MzOnItemClickListener clickListener = new MzOnItemClickListener() {
        @Override
        public void onItemClick_try(AdapterView<?> parent, View view,
                                    final int position, long id) {
            // The icon resource id doubles as the entry's type: icon_dir marks a folder, and
            // icon_xml_map marks a .zip file.
            int type_file=(int) infos.get(position).get("icon") ;
            if(type_file==R.drawable.icon_dir){
                String cameraPath = (String) infos.get(position).get("path");
                initList(cameraPath);
            }else if(type_file==R.drawable.icon_xml_map){
                new MzCommonTask(ZipSelectActivity.this, "正在解析数据包", new CommonTaskListener() {
                    @Override
                    public Object doingOperate() {
                        return ExDataAnalysisUtils.analysisData((String) infos.get(position).get("path"));
                    }

                    @Override
                    public boolean resultOperate(Context context, Object obj) {
                        // An empty or null result means the analysis failed, and errorLog is shown
                        // as the message; otherwise the result is a file path whose parent folder
                        // is opened.
                        String path = (String) obj;
                        if (TextUtils.isEmpty(path)) {
                            MZLog.MZStabilityLog(ExDataAnalysisUtils.errorLog);
                            AlertDialogs.getInstance().showAlertDialog(ZipSelectActivity.this,getResources().getString(R.string.app_name),ExDataAnalysisUtils.errorLog);
                        } else {
                            MZLog.MZStabilityLog("");
                            openProject(context, path);
                        }

                        return false;
                    }

                    @Override
                    public void resultCancel(Context context) {

                    }
                }).execute();
            }
        }
    };

    @Override
    protected boolean keycodeBack() {
        // The back key steps up just like the return label: while below the root it lists
        // mReturnPath and returns true; at the root the label is empty and false is returned.
        if(mReturn.getText().toString().equals("返回上一级")){
            initList(mReturnPath);
            return true;
        }else{
            return false;
        }

    }
    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.openzdb_list);
        initView();

        setTitle("选择数据包(*.zip)");
        setActionInfo("执行选择数据包");
        MZLog.MZStabilityLog("ZipSelectActivity，执行选择数据包");
    }

    /**
     * 初始化界面事件
     */
    private void initView() {
        mCurrentPath = (TextView) findViewById(R.id.file_path);
        mPathLine = findViewById(R.id.file_path_line);
        mReturn = (TextView) findViewById(R.id.file_return);
        mList = (ListView) findViewById(R.id.file_list);

        mList.setOnItemClickListener(clickListener);

        mReturn.setOnClickListener(new MzOnClickListener() {

            @Override
            public void onClick_try(View v) throws Exception {
                if(mReturn.getText().toString().equals("返回上一级")){
                    initList(mReturnPath);
                }
            }
        });
        // 初始化文件路径列表
        initList(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * 初始化文件目录列表
     */
    private void initList(String path) {
        // 获取sd卡输入
        File f = new File(path);
        File[] files = f.listFiles();

        infos = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;
        // The root is found by comparing path strings, so only the exact absolute root path takes
        // this branch; any other path records its parent as the target for going up. Example: in
        // root/Download the parent is the root string itself, so going up lands back in this
        // branch.
        if (path.equals(Environment.getExternalStorageDirectory()
                .getAbsolutePath())) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_dir);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            mCurrentPath.setCompoundDrawablePadding(10);
            mCurrentPath.setCompoundDrawables(drawable, null, null, null);
            mCurrentPath.setText("根目录列表");
            // Clearing the text also clears the marker that keycodeBack and the return label
            // check.
            mReturn.setText("");
            mReturn.setVisibility(View.GONE);
            mPathLine.setVisibility(View.GONE);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_dir);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            mReturn.setCompoundDrawables(drawable, null, null, null);
            mReturn.setText("返回上一级");
            mReturnPath = f.getParent();
            mCurrentPath.setVisibility(View.VISIBLE);
            mReturn.setVisibility(View.VISIBLE);
            mPathLine.setVisibility(View.VISIBLE);
            mCurrentPath.setText(f.getPath());
        }
        try {
            // If listFiles returned null, as for an unreadable folder, files.length throws and the
            // catch leaves infos empty, so an empty list is shown.
            for (int i = 0; i < files.length; i++) {
                map = new HashMap<String, Object>();
                File file = files[i];
                if (file.isDirectory()) {
                    map.put("icon", R.drawable.icon_dir);
                    map.put("name", file.getName());
                    map.put("path", file.getAbsolutePath());
                } else if (FileUtils.getExtension(file.getName()) //扩展名   ".zip"  文件名 "test.zip"
                        .toLowerCase().equals(".zip")){

                    map.put("icon", R.drawable.icon_xml_map);
                    map.put("name", file.getName());
                    map.put("path", file.getAbsolutePath());

                }else{
                    //非".zip"文件 跳过
                    continue;
                }
                infos.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sorts by name with String.compareTo, which is case-sensitive and mixes folders with
        // files: "B.zip" (B is 66) comes before the folder "a" (a is 97).
        Comparator c = new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> filter1, Map<String, Object> filter2) {

                return  ((String)filter1.get("name")).compareTo((String) filter2.get("name"));
            }

            @Override
            public boolean equals(Object obj) {
                return false;
            }
        };

        Collections.sort(infos, c);

        //更新UI
        adapter = new FileManagerAdapter(this);
        adapter.setFileListInfo(infos);
        mList.setAdapter(adapter);

    }

    private void openProject(Context context, String path) {
        MZLog.MZStabilityLog("openProject:" + path);
        // The project is opened from the folder that holds the path returned by the analysis, not
        // from that path itself.
        OpenProjectHelper.asyncOpenProject(context, new File(path).getParent());
    }
}

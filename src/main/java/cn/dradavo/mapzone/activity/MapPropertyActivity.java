/*
 * Shows project management by hosting a ProjectManagerFragment, and routes results from other
 * screens into the application's data transmission object. The title comes from the MapzoneConfig
 * value stored under "工程TITLE" and falls back to the main menu configuration when that value is
 * empty. onActivityResult_try turns the extras returned by other screens into download calls.
 */
package cn.dradavo.mapzone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.config.ConfigMenu;
import cn.dradavo.mapzone.fragment.ProjectManagerFragment;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tordedor.bean.DownLoadMissionsBean;

import java.util.List;

public class MapPropertyActivity extends MzTitleBarActivity {

    private ProjectManagerFragment fragment;

    @Override
    protected boolean keycodeBack() {
        // Back always closes this screen and reports the key as handled.
        finish();
        return true;
    }

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_map_property);
        String title = MapzoneConfig.getInstance().getString("工程TITLE");

        // 设置页面名称
        setActionInfo("工程管理界面初始化");
        // An empty or missing configured title falls back to the title of the main menu entry.
        if (TextUtils.isEmpty(title)) {
            setTitle(getTitleName());

        } else {
            setTitle(title);
        }
        MZLog.MZStabilityLog("MapPropertyActivity，工程管理");
        // 界面初始化
        initView();
    }

    private String getTitleName() {
        List<ConfigMenu> list = APPConfiguration.MainMenu.list;
        String DEFAULT = "工程管理";
        if (list != null) {
            // The loop does not stop at the first match, so the last menu item with action "工程管理"
            // supplies the title; with no match, or with no list, the default "工程管理" stays.
            for (ConfigMenu item : list) {
                if (item.action.equals("工程管理")) {
                    DEFAULT = item.title;
                }
            }
        }
        return DEFAULT;

    }

    private void initView() {
        fragment = ProjectManagerFragment.createFragment();
        showFragment(fragment);
    }

    /**
     * Valid only after onCreate_try, because the fragment is created in initView.
     */
    public void refProjectList() {
        fragment.refProjectList();
    }

    @Override
    protected void onActivityResult_try(int requestCode, int resultCode, Intent data) throws Exception {
        super.onActivityResult_try(requestCode, resultCode, data);
        // Each branch requires both the request code and the result code to match; any other
        // combination is ignored.
        if (requestCode == 291) {
            if (4657 == resultCode) {
                MapzoneApplication.getInstance().getDataTransmissionNineteen().isUnfinishedTask(MapPropertyActivity.this);
            }
        }
        if (requestCode == 455) {
            if (4863 == resultCode) {
                // 显示任务
                DownLoadMissionsBean downLoadMissionsBean = (DownLoadMissionsBean) data.getSerializableExtra("KEY_MISSION");
                MapzoneApplication.getInstance().getDataTransmissionNineteen().downloadDataByMission(downLoadMissionsBean);
            } else if (4864 == resultCode) {
                String scope = data.getStringExtra("SCHEME_SCOPE");
                String schemeId = data.getStringExtra("SCHEME_ID");
                String schemeName = data.getStringExtra("SCHEME_NAME");
                String schemeScopeJson = data.getStringExtra("SCHEME_SCOPE_JSON");
                // The five scheme extras are passed on in the order that downloadDataByScheme
                // takes them.
                String projectName = data.getStringExtra("SCHEME_PROJECT_NAME");
                // 显示方案
                MapzoneApplication.getInstance().getDataTransmissionNineteen().downloadDataByScheme(scope, schemeId, schemeName,
                        schemeScopeJson, projectName);
            }
        }
    }

    private void showFragment(Fragment fragment) {
        // Replacing keeps a single fragment in the container, and commit schedules the transaction
        // rather than running it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_main_content_project_manager_activity, fragment).commit();
    }
}

/*
 * Shows the properties of the current project by placing a CurrentProjectFragment, built from the
 * last opened map path and the application's GeoMap, into the layout container. The title comes
 * from the "图层属性TITLE" config string when set, otherwise from the main-menu entry whose action is
 * "工程属性", otherwise a fixed default.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.config.ConfigMenu;
import cn.dradavo.mapzone.fragment.CurrentProjectFragment;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.List;

/**
 * 工程属性界面
 */
public class ProjectPropertyActivity extends MzTitleBarActivity {


    /**
     * 值传递key  工程文件路径
     */
    public static final String INTENT_KEY_XML_PATH = "XMLPATH";

    /**
     * Request and result codes are public so other screens can match them against this activity's
     * results.
     */
    public static final int INTENT_REQUESTCODE = 0x1187;
    public static final int INTENT_RESULT_CODE_MISSION = 0x1188;
    public static final int RESULT_CODE_SCHEME = 4489;

    /**
     * 传回结果的KEY 任务
     */
    public static final String RESULT_KEY_MISSION = "RESULT_KEY_MISSION";
    public static final String RESULT_KEY_SCHEME_ID = "SCHEME_ID";
    public static final String RESULT_KEY_SCHEME_NAME = "SCHEME_NAME";
    public static final String RESULT_KEY_SCHEME_PROJECT_NAME = "SCHEME_PROJECT_NAME";
    public static final String RESULT_KEY_SCHEME_SCOPE = "SCHEME_SCOPE";
    public static final String RESULT_KEY_SCHEME_SCOPE_JSON = "SCHEME_SCOPE_JSON";



    @Override
    protected boolean keycodeBack() {
        // Returning false leaves the back key unconsumed here.
        return false;
    }

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        MZLog.MZStabilityLog("ProjectPropertyActivity，执行工程属性");
        setActionInfo("执行工程属性");
        setContentView(R.layout.activity_map_property);

        // A non-empty configured title takes precedence over the menu-derived one.
        String menuTitle = MapzoneConfig.getInstance().getString("图层属性TITLE");
        if (TextUtils.isEmpty(menuTitle)) {
            this.setTitle(getTitleName());
        } else {
            this.setTitle(menuTitle);
        }

        initView();
    }

    /**
     * 获取界面标题
     */
    private String getTitleName() {
        List<ConfigMenu> list = APPConfiguration.MainMenu.list;
        String title = "工程属性";
        if (list != null) {
            // Every entry is scanned with no break, so when several share the "工程属性" action the
            // last one's title wins.
            for (ConfigMenu g : list) {
                if (g.action.equals("工程属性")) {
                    title = g.title;
                }
            }
        }

        return title;
    }

    private void initView() {
        // The path is read from MapzoneConfig rather than the INTENT_KEY_XML_PATH extra.
        String path = MapzoneConfig.getInstance().getLastMzmapPath();
        Fragment fragment = getShowFragment(path);
        showFragment(fragment);
    }

    private void showFragment(Fragment fragment) {
        // replace swaps out whatever fragment is already in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_main_content_project_manager_activity, fragment).commit();
    }

    private Fragment getShowFragment(String paraXMLPath) {
        Fragment fragment = CurrentProjectFragment.createFragment(paraXMLPath, MapzoneApplication.getInstance().getGeoMap());

        return fragment;
    }

}

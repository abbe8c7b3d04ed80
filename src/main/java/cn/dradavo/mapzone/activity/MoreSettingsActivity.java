/*
 * Builds the "我的" screen: a header showing login state, a grid of tool tiles, entries for
 * settings, upgrade, authorization and about, and a list of per-platform login states.
 * onCreate_try sets the layout, makes the status bar transparent, sizes the header, wires the
 * click listeners and builds the tile grid from extraOptions, then hides sections according to
 * APPConfiguration.MoreSettings flags. A tapped tile's label string goes to extraOptions.doOption,
 * which handles the labels it knows and passes any other label to the externally configured option
 * set. Each onResume_try refreshes the login text, the orientation lock and the login list, and
 * onActivityResult_try handles QR scan results and request code 291.
 */
package cn.dradavo.mapzone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.LoginInfoRecyclerAdapter;
import cn.dradavo.mapzone.adapter.ToolBoxAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bussiness.AutoLoginBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.config.ExtraOptions;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.listen.LoginInfoRecyclerListen;
import cn.dradavo.mapzone.util.OpenProjectHelper;
import cn.dradavo.mapzone.util.ToolBoxHelper;
import cn.dradavo.mapzone.util.Utils;
import cn.dradavo.mapzone.wiget.ToolBoxBean;
import cn.dradavo.mapzoneloginmodule.LoginSet;
import cn.dradavo.mapzoneloginmodule.LoginUserState;

import com.draderio.mapzone.utils.Constance;
import com.calvira.dradavo.base.MzTryActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.treeheight.activity.SGMeasureActivity;
import com.dradavo.update.UpdateCheckActivity;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.welleren.AuthorizationManager;
import com.welleren.ModuleBean;
import com.tornelor.UploadAndDownMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import yangxixi.zxinglib.CaptureActivity;

/**
 * 更多界面
 */
public class MoreSettingsActivity extends MzTryActivity implements UploadAndDownMessage {
    // 跳转系统相机的标识
    public static final int GET_IMAGE_VIA_CAMERA = 1;
    // 扫描的标识
    public static final int REQUEST_CODE_SCAN = 0;
    /**
     * Tile list taken from extraOptions in initToolBox and given to toolBoxAdapter;
     * renameToolBoxBean edits entries in this list in place and then notifies the adapter.
     */
    private List<ToolBoxBean> beans;
    private ToolBoxAdapter toolBoxAdapter;
    private GridView gridView;
    private LinearLayout layout_login;
    private RecyclerView logininfo_recycler;
    private LinearLayout layout_tool_title;
    private ScrollView view_tool_content;
    private TextView userName, user_type;
    // 添加用户信息
    private ImageButton user_info;
    public static final String INTENT_NAVICATION_SHOW = "showMap";

    public static String MORESETTING_ACTIVITY = "/login/LoginCASActivity";
    private ImageView isupdatestate;
    /**
     * Rotation setting last applied by lockInitScreenOrientation; it starts false, so
     * resetlockInitScreenOrientation requests an orientation only when the stored value differs
     * from this one.
     */
    private boolean isScreenRotateOpen;

    /**
     * Shared static listener whose callback has an empty body, so any row click reported through
     * it has no effect.
     */
    public static LoginInfoRecyclerListen loginInfoRecyclerListen =
            new LoginInfoRecyclerListen() {
                @Override
                public void loginInfoRecyclerClickListener(
                        LoginInfoRecyclerAdapter adapter, int pos, LoginUserState userState) {

                }
            };

    /**
     * Routes clicks by view id; initView registers it on exactly the ids listed there.
     */
    MzOnClickListener onClickListener =
            new MzOnClickListener() {
                @Override
                public void onClick_try(View v) throws Exception {
                    // Only the six ids in the branches below do anything; any other view id falls
                    // through every branch silently.
                    int id = v.getId();
                    if (id == R.id.system_setting) {
                        Intent intent = new Intent(MoreSettingsActivity.this, SettingActivity.class);
                        startActivity(intent);
                    } else if (id == R.id.upgrade) {
                        Intent upgradeintent =
                                new Intent(getApplicationContext(), UpdateCheckActivity.class);
                        startActivity(upgradeintent);
                    } else if (id == R.id.authorization) {
                        Intent aIntent =
                                new Intent(
                                        getApplicationContext(),
                                        AuthorizationActivity_new.class);
                        startActivity(aIntent);
                    } else if (id == R.id.about) {
                        Intent aboutIntent =
                                new Intent(getApplicationContext(), AboutActivity.class);
                        startActivity(aboutIntent);
                    } else if (id == R.id.user_info) {
                        // The user info button starts login through AutoLoginBiz using the clicked
                        // view's context.
                        AutoLoginBiz.login(v.getContext());
                    } else if (id == R.id.ll_ib_back) {
                        // Finishes this screen and also calls removeStack(0) on the application
                        // object.
                        finish();
                        MapzoneApplication.getInstance().removeStack(0);
                    }
                }
            };


    // 扩展工具箱项的类（自定义扩展选项）
    private ExtraOptions extraOptions =
            new ExtraOptions() {

                // Order of addExtraOption calls is the order of tiles in the grid: flag-gated
                // built-in tiles first, then external options, then rolling shutter, tree
                // measuring, photo wall and feedback.
                @Override
                public void init() {
                    if (APPConfiguration.MoreSettings.isShowPhotoGraph)
                        addExtraOption(new ToolBoxBean(R.drawable.ic_my_photograph, "拍照"));

                    if (APPConfiguration.MoreSettings.isShowPhoto)
                        addExtraOption(new ToolBoxBean(R.drawable.ic_my_photo, "照片"));

                    if (APPConfiguration.MoreSettings.isShowTrackRecord)
                        addExtraOption(new ToolBoxBean(R.drawable.ic_my_trackrecord, "轨迹"));

                    if (APPConfiguration.MoreSettings.isShowNavigation)
                        addExtraOption(new ToolBoxBean(R.drawable.ic_my_navigation, "导航"));

                    if (APPConfiguration.MoreSettings.isShowMeasurement)
                        addExtraOption(new ToolBoxBean(R.drawable.ic_my_measurement, "测量"));

                    if (APPConfiguration.MoreSettings.isShowGNSS)
                        addExtraOption(new ToolBoxBean(R.drawable.ic_my_gnss, "GNSS"));

                    if (APPConfiguration.MoreSettings.isShowGNSSParam)
                        addExtraOption(new ToolBoxBean(R.drawable.ic_my_gnss_param, "GNSS参数"));

                    if (APPConfiguration.MoreSettings.isShowQRCode)
                        addExtraOption(new ToolBoxBean(R.drawable.ic_my_qr_code, "扫一扫"));

                    if (APPConfiguration.MoreSettings.isShowLocation)
                        addExtraOption(new ToolBoxBean(R.drawable.ic_my_location, "坐标定位"));
                    // The offline map tile reuses the GNSS parameter icon, so the two tiles differ
                    // only by label.
                    if (APPConfiguration.MoreSettings.isShowOfflineMap)
                        addExtraOption(
                                new ToolBoxBean(R.drawable.ic_my_gnss_param, "离线地图管理"));
                    if (APPConfiguration.MoreSettings.isShowMapCache)
                        addExtraOption(
                                new ToolBoxBean(R.drawable.ic_clear_mapcache, "清除地图缓存"));

                    //判断添加外部扩展的工具箱模块，然后添加
                    if (APPConfiguration.MoreSettings.toolBoxExtraOptions != null) {
                        // External tiles are inserted between the built-in tiles and the rolling
                        // shutter tile, so their position shifts with how many built-in flags are
                        // on.
                        addExtraOptions(APPConfiguration.MoreSettings.toolBoxExtraOptions.getExtraOptions());
                    }
                    //添加卷帘功能

                    if (APPConfiguration.MoreSettings.isShowRollingShutter) {
                        addExtraOption(new ToolBoxBean(R.drawable.ic_my_rollingshutter, "卷帘"));
                    }

                    if (APPConfiguration.MoreSettings.isShowTreeMeasuring) {
                        addExtraOption(new ToolBoxBean(R.drawable.ic_my_tree_height, "树高测量"));
                    }

                    // The photo wall tile depends on an application-level switch rather than a
                    // MoreSettings flag.
                    if (MapzoneApplication.getInstance().getIsOpenNewPhotoW()) {
                        addExtraOption(new ToolBoxBean(R.drawable.photo_wall, "照片墙"));
                    }
                    // Feedback is the only tile added with no condition, so it is always present
                    // and always last.
                    addExtraOption(new ToolBoxBean(R.drawable.feedback, "问题反馈"));

                }
                // 执行项的点击事件
                @Override
                public void doOption(Context mContext, String optionName, View v) {
                    // Tile labels are the dispatch keys, so any label matched here is handled by
                    // this activity even if the external option set contributed it; renaming a
                    // tile changes which branch its next tap reaches.
                    switch (optionName) {
                        case "拍照":
                            ToolBoxHelper.takePicture(MoreSettingsActivity.this, null, null);
                            break;
                        case "照片":
                            // Pictures are browsed from the parent folder of the configured
                            // picture path.
                            String PicturePath = MoreSettingsActivity.this.getAdjunctParentPath();
                            // A null or empty parent path skips browsing and shows nothing.
                            if (!(TextUtils.isEmpty(PicturePath))) {
                                ToolBoxHelper.browsePictures(mContext, PicturePath);
                            }
                            break;
                        case "一键透明":
                            ToolBoxHelper.transparent(mContext);
                            // After making the map transparent the app returns to its home page.
                            MapzoneApplication.getInstance().returnHomePage();
                            break;
                        case "轨迹":
                            Intent gpsTrackIntent =
                                    new Intent(getApplicationContext(), TrackRecordActivity.class);
                            MoreSettingsActivity.this.startActivity(gpsTrackIntent);
                            break;
                        case "导航":
                            ToolBoxHelper.startNavigtion(mContext);
                            break;
                        case "测量":
                            ToolBoxHelper.startMeasure(mContext);
                            break;
                        case "GNSS":
                            ToolBoxHelper.skipGpsControlActivity(mContext);
                            break;
                        case "GNSS参数":
                            ToolBoxHelper.skipCoordinateParameterActivity(mContext);
                            break;
                        case "字典管理":
                            ToolBoxHelper.skipDictionaryManagerActivity(mContext);
                            break;
                        case "扫一扫":
                            // With camera permission the scanner starts; otherwise permission is
                            // requested and this tap does not open the scanner.
                            if (Utils.selfCameraPermissionGranted(MoreSettingsActivity.this)) {
                                Intent intentScan = new Intent(MoreSettingsActivity.this, CaptureActivity.class);
                                // The scan result comes back to onActivityResult_try under
                                // REQUEST_CODE_SCAN.
                                MoreSettingsActivity.this.startActivityForResult(intentScan, REQUEST_CODE_SCAN);
                            } else {//申请相机权限
                                ActivityCompat.requestPermissions(MoreSettingsActivity.this, ToolBoxHelper.cameraMainifest, 0X70);
                            }
                            break;
                        case "蓄积计算":
                            ToolBoxHelper.uploadXuJiAPK(mContext);
                            break;
                        case "坐标定位":
                            ToolBoxHelper.startCoordinateLocation(mContext);
                            break;
                        case "GNSS修正":
                            if (ToolBoxHelper.autoFix(mContext)) {
                                // Renames the tile carrying this label in place and redraws, so the
                                // two labels swap and the next tap on that tile takes the other
                                // branch.
                                renameToolBoxBean("GNSS修正", "清除修正");
                            }
                            break;
                        case "清除修正":
                            if (ToolBoxHelper.autofixClear(mContext)) {
                                // Mirror of the GNSS修正 branch: a successful clear turns the tile
                                // back to GNSS修正.
                                renameToolBoxBean("清除修正", "GNSS修正");
                            }
                            break;
                        case "离线地图管理":
                            ToolBoxHelper.skipOfflineMapActivity(mContext);
                            break;
                        case "清除地图缓存":
                            ToolBoxHelper.showClearDialog(mContext);
                            break;
                        case "卷帘":
                            ToolBoxHelper.startRollingShutter(mContext);
                            break;
                        case "树高测量":
                            //调用树高测量插件功能
                            startActivity(SGMeasureActivity.class);
                            break;
                        case  "问题反馈" :
                            startActivity(XhFeedBackActivity.class);
                            break ;
                        case "照片墙":
                            // When the photo wall flag is already true, only a notice is shown and
                            // the method returns without leaving this screen.
                            if (MapzoneConfig.getInstance().getBoolean("PHOTOWALLISOPEN",false)) {
                                AlertDialogs.showCustomViewDialog(mContext, "照片墙已经打开。");
                                return;
                            }
                            // Current map scale, truncated to an int before comparing.
                            int scalexx = (int) MapzoneApplication.getInstance().getMainMapControl().getMapTransform()
                                    .getMapScale();

                            // Threshold is stored as a string with default "50000";
                            // Integer.parseInt throws NumberFormatException if a non-numeric value
                            // is stored.
                            String photowalllimit = MapzoneConfig.getInstance().getString("照片墙显示比例", "50000");
                            // For example, scale 20000 is below 50000, so the wall opens at once;
                            // scale 80000 shows the explanatory dialog instead.
                            if (scalexx < Integer.parseInt(photowalllimit)) {
                                // This screen is finished, PHOTOWALLTYPE is set to ALL, and then
                                // the photo wall starts.
                                MoreSettingsActivity.this.finish();
                                MapzoneConfig.getInstance().putString("PHOTOWALLTYPE", "ALL");
                                ToolBoxHelper.startShowPhotoWall(mContext);
                            } else {
                                AlertDialogs.showCustomViewDialog(mContext, MoreSettingsActivity.this.getResources()
                                                .getString(R.string.app_name),
                                        "提示：当前地图比例为" + scalexx + ",照片墙在地图比例尺大于" + photowalllimit
                                                + "时隐藏，当地图比例尺小于" + photowalllimit + "时自动显示。",
                                        false, new AlertDialogs.DialogOnClickListener() {
                                            @Override
                                            public void onClickListener_try(View view, Dialog dialog) throws Exception {
                                                // The dialog closes on any button; only the confirm
                                                // button opens the photo wall anyway.
                                                dialog.dismiss();
                                                if (view.getId() == R.id.dialog_sure) {
                                                    MoreSettingsActivity.this.finish();
                                                    MapzoneConfig.getInstance().putString("PHOTOWALLTYPE", "ALL");
                                                    ToolBoxHelper.startShowPhotoWall(mContext);
                                                }
                                            }
                                        });
                            }

                            break;
                        default:
                            //判断点击事件是否是外部的工具箱扩展模块功能，然后给外部实现
                            if (APPConfiguration.MoreSettings.toolBoxExtraOptions != null) {
                                APPConfiguration.MoreSettings.toolBoxExtraOptions.doOption(mContext, optionName, v);
                            }
                            break;
                    }
                }
            };

    /**
     * Order matters: the content view must be set before any findViewById, and initView must run
     * before the visibility toggles because it assigns layout_tool_title and view_tool_content.
     */
    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        setTitle("我的");
        MZLog.MZStabilityLog("MoreSettingsActivity，我的界面");
        initTheme();
        initHeadTitle();
        initView();

        // Tool title and tool grid are shown or hidden together from one flag.
        if (APPConfiguration.MoreSettings.isShowToolView) {
            layout_tool_title.setVisibility(View.VISIBLE);
            view_tool_content.setVisibility(View.VISIBLE);
        } else {
            layout_tool_title.setVisibility(View.GONE);
            view_tool_content.setVisibility(View.GONE);
        }
        // layout_login and user_info are assigned here, after initView; they are first read in
        // setUserInfoValue from onResume_try, which runs after onCreate.
        layout_login = (LinearLayout) findViewById(R.id.layout_login);
        user_info = (ImageButton) findViewById(R.id.user_info);
        // Each of the four entries is shown or hidden by its own MoreSettings flag.
        if (APPConfiguration.MoreSettings.isShowSetting)
            findViewById(R.id.system_setting).setVisibility(View.VISIBLE);
        else findViewById(R.id.system_setting).setVisibility(View.GONE);

        if (APPConfiguration.MoreSettings.isShowAbout)
            findViewById(R.id.about).setVisibility(View.VISIBLE);
        else findViewById(R.id.about).setVisibility(View.GONE);

        if (APPConfiguration.MoreSettings.isShowUpdate)
            findViewById(R.id.upgrade).setVisibility(View.VISIBLE);
        else findViewById(R.id.upgrade).setVisibility(View.GONE);

        if (APPConfiguration.MoreSettings.isShowAuthorization)
            findViewById(R.id.authorization).setVisibility(View.VISIBLE);
        else findViewById(R.id.authorization).setVisibility(View.GONE);
    }


    /**
     * Layout resource used by onCreate_try; as a public method it can be overridden to supply
     * another layout.
     */
    public int getLayoutId() {
        return R.layout.activity_more_setting;
    }

    public void initView() {
        layout_tool_title = (LinearLayout) findViewById(R.id.layout_tool_title);
        view_tool_content = (ScrollView) findViewById(R.id.view_tool_content);
        initToolBox();
        // Every id here must exist in the layout, because findViewAndSetListen calls
        // setOnClickListener on each lookup with no null check.
        int[] ids = new int[]{R.id.authorization, R.id.upgrade, R.id.about, R.id.system_setting, R.id.user_info, R.id.ll_ib_back};
        findViewAndSetListen(onClickListener, ids);
        userName = (TextView) findViewById(R.id.user_name);
        user_type = (TextView) findViewById(R.id.user_type);
        isupdatestate = (ImageView) findViewById(R.id.isupdatestate);
        logininfo_recycler = (RecyclerView) findViewById(R.id.logininfo_recycler);
        // A configured external authorization listener replaces the one just set, since a view
        // keeps only its last click listener.
        if (APPConfiguration.MainMoreSetting.authorizationListener != null) {
            findViewById(R.id.authorization).setOnClickListener(APPConfiguration.MainMoreSetting.authorizationListener);
        }
    }


    /**
     * Fills the header from LoginSet.userLogin; logged-in users see their name, others see a login
     * prompt.
     */
    private void setUserInfoValue() {

        if (LoginSet.userLogin.isLogin()) {
            user_type.setText("已登录");
            userName.setText(LoginSet.userLogin.getLoginInfo().getUserName());
            // Constances.isShowLoginLayout is the shared flag written by setLoginlayout and
            // decides whether the user button is shown after login.
            if (Constances.isShowLoginLayout) {
                if (user_info != null) {
                    user_info.setVisibility(View.VISIBLE);
                }
            } else {
                if (user_info != null) {
                    user_info.setVisibility(View.GONE);
                }
            }
            // Extra work after a logged-in refresh; the body is empty here, and since the method
            // is public it can be overridden.
            setOhters();
        } else {
            user_type.setText("未登录");
            userName.setText("你好,请登录账号");
            // For logged-out users the login area and user button are both controlled by
            // isShowLogin.
            if (APPConfiguration.MoreSettings.isShowLogin) {
                layout_login.setVisibility(View.VISIBLE);
                user_info.setVisibility(View.VISIBLE);
            } else {
                layout_login.setVisibility(View.GONE);
                user_info.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Empty hook called from setUserInfoValue only when a user is logged in.
     */
    public void setOhters() {
    }

    /**
     * Writes the static flag read by setUserInfoValue, so it takes effect on the next resume of
     * this screen.
     */
    public static void setLoginlayout(boolean isShowLayout) {
        Constances.isShowLoginLayout = isShowLayout;
    }

    @Override
    public void findViewAndSetListen(View.OnClickListener onClickListener, int ids[]) {
        // Applies the same listener to every id in turn.
        for (int id : ids) {
            findViewById(id).setOnClickListener(onClickListener);
        }
    }


    /**
     * Builds the tile grid from extraOptions and sends each tap to extraOptions.doOption using the
     * tapped tile's label.
     */
    private void initToolBox() {
        gridView = (GridView) findViewById(R.id.gv_tool_box_more_activity);
        beans = getToolBoxList();
        toolBoxAdapter = new ToolBoxAdapter(this, beans);
        gridView.setAdapter(toolBoxAdapter);

        gridView.setOnItemClickListener(
                new MzOnItemClickListener() {
                    @Override
                    public void onItemClick_try(
                            AdapterView<?> parent, View view, int position, long id) {
                        // The label is read from the adapter at tap time, so a renamed tile
                        // dispatches under its new name.
                        String name = ((ToolBoxBean) parent.getAdapter().getItem(position)).getName();
                        extraOptions.doOption(MoreSettingsActivity.this, name, view);
                    }
                });
        // Width fills the parent and height is fixed at 498 pixels regardless of how many tiles
        // there are.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 498);
        gridView.setLayoutParams(params);
        gridView.invalidate();
    }

    /**
     * 设置系统状态栏及其样式
     */
    public void initTheme() {
        // On API 21 and above, the window lays out behind the status bar and draws it transparent
        // so the header background shows through.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Sizes the header from Constance.getItemHeight; for example, with an item height of 48 and a
     * status bar of 24, the back bar is 48, the translucent head 144 and the title background 168.
     */
    @Override
    public void initHeadTitle() {
        //大头部界面的高度
        View ll_back = findViewById(R.id.ll_ib_back);
        ViewGroup.LayoutParams l = ll_back.getLayoutParams();
        l.height = Constance.getItemHeight(this);
        ll_back.setLayoutParams(l);

        //透明头部的高度
        View tv_translucent_head = findViewById(R.id.tv_translucent_head);
        ViewGroup.LayoutParams h = tv_translucent_head.getLayoutParams();
        h.height = Constance.getItemHeight(this) * 3;
        tv_translucent_head.setLayoutParams(h);

        // The title strip and background only get status bar padding where initTheme made the
        // status bar transparent; older versions use a drawable background instead.
        if (Build.VERSION.SDK_INT >= 21) {
            //状态栏透明界面,设置"我的"title高度
            TextView tv_translucent_head_title = (TextView) findViewById(R.id.tv_translucent_head_title);
            ViewGroup.LayoutParams t = tv_translucent_head_title.getLayoutParams();
            t.height = getStatusBarHeight();
            tv_translucent_head_title.setLayoutParams(t);

            //状态栏透明顶部主题切换,设置背景的高度
            View more_setting_title_bg = findViewById(R.id.more_setting_title_bg);
            ViewGroup.LayoutParams n = more_setting_title_bg.getLayoutParams();
            n.height = getStatusBarHeight() + Constance.getItemHeight(this) * 3;
            more_setting_title_bg.setLayoutParams(n);
            tv_translucent_head_title.setVisibility(View.VISIBLE);
            more_setting_title_bg.setVisibility(View.VISIBLE);
        } else {
            //"我的"大头部界面
            View head = findViewById(R.id.tv_translucent_head);
            head.setBackgroundResource(R.drawable.ic_moresetting_login_bg);
        }

    }

    //获得状态栏的高度
    @Override
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; if it is not found the id
        // is 0 and the result stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        // Android 4.4.4 上状态栏高度按三倍计算
        if ("4.4.4".equals(Build.VERSION.RELEASE)) {
            result = result * 3;
        }
        return result;
    }

    /**
     * Starts the given activity class with an intent built on the application context.
     */
    @Override
    public void startActivity(Class<?> activityName) {
        Intent reportIntent = new Intent(getApplicationContext(), activityName);
        startActivity(reportIntent);
    }


    /**
     * Returns the extraOptions list unchanged; the authorization lookup below only logs the login
     * module's sub-module id and filters nothing.
     */
    private List<ToolBoxBean> getToolBoxList() {
        List<ToolBoxBean> toolBoxBeans = extraOptions.getExtraOptions();
        AuthorizationManager authorizationManager = AuthorizationManager.getInstance();
        // Both the manager and its module are checked for null before logging.
        if (authorizationManager != null) {
            ModuleBean module = authorizationManager.getLoginModule();

            if (module != null)
                Log.i("subModuleId", "" + module.getnSubModuleID());
        }
        return toolBoxBeans;
    }


    /**
     * Renames only the first tile whose name matches; the adapter is notified even if no tile
     * matched.
     */
    private void renameToolBoxBean(String oldName, String newName) {
        for (ToolBoxBean bean : beans) {
            if (oldName.equals(bean.getName())) {
                bean.setName(newName);
                break;
            }
        }
        toolBoxAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a notice that user features are not open yet, titled with Constances.app_name.
     */
    private void showDialog() {
        AlertDialogs.getInstance();
        AlertDialogs.showCustomViewDialog(this, Constances.app_name, "用户功能暂未开放，敬请期待！");
    }

    @Override
    protected void onActivityResult_try(int requestCode, int resultCode, Intent data) throws Exception {
        // The superclass handler runs first, then the request code selects the branch.
        super.onActivityResult_try(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SCAN:// 二维码扫描
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // qrinfo can be null if the extra is absent; it goes as-is to
                        // Utils.decodeQRinfo together with this activity.
                        String qrinfo = data.getStringExtra("codedContent");
                        Utils.decodeQRinfo(qrinfo, this,this);
                    }
                }
                break;
            // Request code 291 with result code 4657 refreshes the header and checks for
            // unfinished tasks, and runs the login-success handling only if the user is now logged
            // in.
            case 291:
                if (resultCode == 4657) {

                    setUserInfoValue();

                    MapzoneApplication.getInstance().getDataTransmissionNineteen().isUnfinishedTask(this);


                    if (LoginSet.userLogin.isLogin()) {
                        //登录成功后的处理
                        ToolBoxHelper.loginSuccess(this);
                    }

                }
                break;
        }

    }


    /**
     * 更新工具箱的状态并刷新
     */
    private void updateToolBoxStatusAndDate(boolean isupdate) {
        // Passes the status to the adapter and redraws every tile.
        toolBoxAdapter.setToolStatus(isupdate);
        toolBoxAdapter.notifyDataSetChanged();
    }

    @Override
    public void onReceiveMessage(int what, String reason, Object obj) {

    }

    @Override
    public void onSuccess(String savePath, Object obj) {
        // A path that does not exist on disk is ignored silently.
        File file = new File(savePath);

        if (!file.exists()) {
            return;
        }

        MZLog.MZStabilityLog("扫一扫后打开工程 message = " + savePath);

        // Opens the project at that path asynchronously, with this activity as context.
        OpenProjectHelper.asyncOpenProject(this, savePath);
    }

    @Override
    public void onFail(String error, Object obj) {

    }

    @Override
    protected void onStart_try() throws Exception {
        super.onStart_try();
        // Only ever makes the update marker visible; nothing here hides it again while this
        // activity lives.
        if (MapzoneConfig.getInstance().getBoolean("isUpdate")) {
            isupdatestate.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void resetlockInitScreenOrientation() {
        // Stored setting defaults to false when absent, so on first resume with no stored value
        // nothing is requested.
        boolean isOpen = MapzoneConfig.getInstance().getBoolean("screen_rotate_is_open", false);
        if (isScreenRotateOpen == isOpen)
            return;

        lockInitScreenOrientation(isOpen);
    }

    /**
     * Stores the setting, then keeps the app's current orientation: sensor variants allow both
     * directions of that orientation when rotation is on, fixed variants lock it when off.
     */
    public void lockInitScreenOrientation(boolean isOpen) {
        isScreenRotateOpen = isOpen;
        if (com.draderio.mapzone.utils.Utils.getAppScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            if (isOpen)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            if (isOpen)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private String getAdjunctParentPath() {
        // Configured picture path, resolved with two null arguments.
        String Paths = MapzoneConfig.getInstance().getMZPicturePath(null, null);
        File filePaths = new File(Paths);
        // Returns the parent directory, which is null when the path has no parent.
        Paths = filePaths.getParent();
        return Paths;
    }

    /**
     * Shows one row per login state, rebuilt with a new adapter on every resume.
     */
    private void initLogininfoView() {
        View title = findViewById(R.id.logininfo_title);
        // Hidden only when there are no other user states and the tile login is marked invalid;
        // either condition alone keeps the list visible.
        if (LoginSet.otherUserStates.size() == 0 && LoginSet.isTileLoginInvalid) {
            title.setVisibility(View.GONE);
            logininfo_recycler.setVisibility(View.GONE);
            return;
        }
        title.setVisibility(View.VISIBLE);
        logininfo_recycler.setVisibility(View.VISIBLE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        logininfo_recycler.setLayoutManager(linearLayoutManager);

        List<LoginUserState> loginUserStates = new ArrayList<>();
        // The first row is always the fixed platform entry with the tile login state, followed by
        // otherUserStates in order; for example, two other states give three rows.
        loginUserStates.add(new LoginUserState("国家森林资源智慧管理平台", LoginSet.tileLogin.isLogin()));
        for (LoginUserState loginUserState : LoginSet.otherUserStates) {
            loginUserStates.add(loginUserState);
        }

        LoginInfoRecyclerAdapter adapter = new LoginInfoRecyclerAdapter(this, loginUserStates);
        logininfo_recycler.setAdapter(adapter);

    }

    @Override
    protected void onResume_try() throws Exception {
        // On each return the header, orientation lock and login list are refreshed in that order,
        // so changes made on other screens show up here.
        super.onResume_try();
        setUserInfoValue();
        resetlockInitScreenOrientation();
        initLogininfoView();
    }
}

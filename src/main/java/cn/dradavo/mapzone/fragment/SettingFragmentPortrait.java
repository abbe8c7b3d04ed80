/*
 * Builds the portrait settings screen from an XML preference resource, hides sections according to
 * APPConfiguration.Settings flags, and keeps each widget in step with values held in
 * MapzoneConfig. At startup, stored values are read into checkboxes and summaries. Change
 * listeners then write the user's choices back to MapzoneConfig and, for imagery modes, refresh
 * the main map or notify the DownloadManager. Groups of checkboxes act as single-choice groups: a
 * listener refuses unchecking and clears the siblings of the box just ticked. The
 * shared-preference listener is registered in onResume_try and removed in onPause_try, so it
 * reacts only between those two calls.
 */
package cn.dradavo.mapzone.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.MoreSettingsActivity;
import cn.dradavo.mapzone.activity.NetSettingActivity;
import cn.dradavo.mapzone.activity.SettingActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bussiness.AutoLoginBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.offline.DownloadManager;
import cn.dradavo.mapzone.offline.download.MzOfflineTaskManager;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.ToolBoxHelper;
import cn.dradavo.mapzone.view.ColorPickerPreference;
import cn.dradavo.mapzone.view.PhotoWMColorPickerPreference;
import cn.dradavo.mapzone.wiget.BaseSettingItem;
import cn.dradavo.mapzone.wiget.SettingPreference;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.calvira.dradavo.base.MzPreferenceFragment;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.MapzoneConfigConstants;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * Implements three listener interfaces: shared-preference changes for plain toggles, preference
 * changes for the two color pickers, and MapzoneConfigConstants, so any constants it declares are
 * in scope here.
 */
public class SettingFragmentPortrait extends MzPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener, MapzoneConfigConstants {
    /**
     * Host activity, cast in onCreate_try, so the fragment must be attached to a SettingActivity;
     * it is the context for the network screen and for the logout and exit dialogs.
     */
    private SettingActivity ac;
    /**
     * MapzoneConfig instance fetched once in onCreate_try; the anonymous listeners reach it
     * through this field or through a local of the same name.
     */
    private MapzoneConfig mzConfig;
    /**
     * Its summary shows the service address and is refreshed in each onResume_try; tapping it
     * opens NetSettingActivity.
     */
    private Preference loginURL;
    // 地图中心十字丝
    private CheckBoxPreference mapCenterCrossShow;
    /**
     * Color picker for the map-center cross; its changes go through onPreferenceChange, which
     * stores the color with an alpha forced to opaque when it is zero.
     */
    private ColorPickerPreference mapCenterCrossColor;
    /**
     * Picker for the photo watermark text color; the chosen color is stored as decimal text, not
     * as an int.
     */
    private PhotoWMColorPickerPreference photoWMColorPickerPreference;

    // GNSS图标
    private CheckBoxPreference mapGnssIconShow, mapGnssIconShowRed, mapGnssIconShowYellow, mapGnssIconShowGreen;
    // 是否进地图
    private CheckBoxPreference identifyIsOpen;
    //屏幕旋转是否打开
    private CheckBoxPreference screenrotateIsOpen;
    //自动备份zdb是否打开
    private CheckBoxPreference autobackup_is_open_data, autobackup_is_close_data;
    // 照片水印
    private CheckBoxPreference photo_sy_text_content_xy, photo_sy_text_content_time;

    /**
     * 草图吸附
     */
    // 取消吸附
    private CheckBoxPreference sketch_snap_unable;
    /**
     * Snap-mode codes written under the key snaptype; initWebTilePreference reads the same 1, 2
     * and 3 back to decide which of the three snap checkboxes is ticked.
     */
    public final int unable = 1;
    // 点吸附
    private CheckBoxPreference sketch_snap_vertex;
    /**
     * Code stored when vertex snapping is chosen.
     */
    public final int vertex = 2;
    // 线吸附
    private CheckBoxPreference sketch_snap_route;
    /**
     * Code stored when route snapping is chosen.
     */
    public final int route = 3;

    /**
     * 高级GNSS设置
     */
    private Preference min_time_label, min_distance_label;

    /**
     * 开启照片墙显示比例设置
     */
    private Preference photo_wall_show_bl;

    /**
     * 自动检测更新时间设置
     */
    private Preference auto_checkupdatetime;

    /**
     * 草图设置 其他设置
     */
    // 是否默认进入详情
    private CheckBoxPreference sketch_other_autoin;
    // 是否启用网路辅助定位
    private CheckBoxPreference start_location_by_network;

    /**
     * 地图中心点十子丝颜色
     */
    private SeekBar seekBarAlphy;
    private TextView tvAlphyValue;

    /**
     * 地图控制参数
     */
    // wifi自动下载影像
    private CheckBoxPreference webtileWiFi;
    // 所有网络下载影像
    private CheckBoxPreference webtileAllNetWork;
    // 离线影像模式，不下载
    private CheckBoxPreference webtileOffline;
    // 离线影像下载设置
    private CheckBoxPreference offlineDownloadWifi;
    /**
     * Pairs with offlineDownloadWifi as a two-way choice; ticking either unchecks the other and
     * stores 1 or 2 under offlineDownloadType.
     */
    private CheckBoxPreference offlineDownloadAllNetwork;
    /**
     * gps 显示类型
     */
    private CheckBoxPreference keep_map_center;
    /**
     * Together with keep_map_center these form the three-way GNSS display choice, stored as 1, 2
     * or 3 under gpslocationtype.
     */
    private CheckBoxPreference keep_map_show;
    private CheckBoxPreference no_map_keep;

    /**
     * 刷新加载最新影像
     */
    private CheckBoxPreference webtileWiFiRefresh;
    /**
     * Refresh variants of the imagery modes; they share one five-way choice with the three plain
     * modes, stored as 1 to 5 under loadWebtileType.
     */
    private CheckBoxPreference webtileAllNetWorkRefresh;

    /**
     * Keys and codes kept in MapzoneConfig; the int codes within each group must stay distinct
     * because the startup code and the listeners compare against them.
     */
    public static final String GPS_LOCATION_TYPE_KEY = "gpslocationtype";
    public static final String OFFLINE_DOWNLOAD_TYPE_PREFERENCES_KEY = "offlineDownloadType";
    public static final String LOAD_WEBTILE_TYPE_PREFERENCES_KEY = "loadWebtileType";
    /**
     * Keys of the two backup switches; onSharedPreferenceChanged copies the saved values into
     * MapzoneConfig under these same names.
     */
    public static final String SP_KEY_AUTOBACKUP_IS_OPEN_DATA = "autobackup_is_open_data";
    public static final String SP_KEY_AUTOBACKUP_IS_CLOSE_DATA = "autobackup_is_close_data";
    /**
     * Preference keys of the two offline-imagery directory checkboxes; offlineListen and
     * showOfflineDialog branch on these exact strings.
     */
    public static final String SP_KEY_OFFLINE_PRIVATE_DIRECTORY = "offline_images_storage_directory_current_app";
    public static final String SP_KEY_OFFLINE_PUBLIC_DIRECTORY = "offline_images_storage_directory_public";
    /**
     * GNSS display modes. Any other stored value, including the read default 0, shows no_map_keep
     * as ticked without writing 3 back.
     */
    public static final int KEEP_MAP_CENTER = 1;
    public static final int KEEP_MAP_SHOW = 2;
    public static final int NO_MAP_KEEP = 3;
    /**
     * Offline download network modes; -1 used as a read default marks an unset value, which
     * initWebTilePreference replaces with 1.
     */
    public static final int OFFLINE_DOWNLOAD_ONLY_WIFI = 1;
    public static final int OFFLINE_DOWNLOAD_ALL_NETWORK = 2;

    /**
     * Imagery loading modes; 4 and 5 are the refresh variants of 1 and 2, and an unset value is
     * replaced with 2 on first start.
     */
    public static final int LOAD_WEBTILE_ALL_NETWORK = 2;
    public static final int LOAD_WEBTILE_ONLY_WIFI = 1;
    public static final int LOAD_WEBTILE_ONLY_OFFLINE = 3;
    public static final int LOAD_WEBTILE_ONLY_WIFI_REFRESH = 4;
    public static final int LOAD_WEBTILE_ALL_NETWORK_REFRESH = 5;


    //应用私有目录
    private CheckBoxPreference currentAppDirectory;
    //公共离线影像目录
    private CheckBoxPreference publicDirectory;

    //应用缓存
    private CheckBoxPreference currentAppCache;
    //公共缓存
    private CheckBoxPreference publicCacheDirectory;

    /**
     * The order matters here: the preference file name is set before the XML is inflated, so the
     * inflated preferences use that file. initPreference then needs both the inflated tree and
     * mzConfig to look up and fill the widgets.
     */
    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        ac = (SettingActivity) getActivity();
        setActionInfo("设置界面初始化");
        getPreferenceManager().setSharedPreferencesName("MAPZONE_3_SETTING");
        mzConfig = MapzoneConfig.getInstance();
        addPreferencesFromResource(R.xml.preferences);
        initPreference();
        MZLog.MZStabilityLog("SettingFragmentPortrait，我的-》设置界面");
    }

    /**
     * Takes the view built by the parent class, hides the list's vertical scrollbar and horizontal
     * fading edge, and zeroes only the left and right padding, keeping the top and bottom padding
     * as they were.
     */
    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = super.onCreateView_try(inflater, container, savedInstanceState);
        // With both null checks, the unmodified view is returned when the parent gives no view or
        // a layout without android.R.id.list.
        if (mView != null) {
            View listView = mView.findViewById(android.R.id.list);
            if (listView != null) {
                listView.setVerticalScrollBarEnabled(false);
                listView.setHorizontalFadingEdgeEnabled(false);
                listView.setPadding(0, listView.getPaddingTop(), 0,
                        listView.getPaddingBottom());
            }
        }
        return mView;
    }

    /**
     * 初始化偏好中心
     */
    private void initPreference() {
        //账号和网络设置
        loginURL = findPreference("login_url");

        //地图控制
        mapCenterCrossShow = (CheckBoxPreference) findPreference("map_center_cross_show");
        // Only the two color pickers are wired to this fragment's onPreferenceChange; plain
        // toggles such as the cross checkbox are handled in onSharedPreferenceChanged after the
        // framework saves them.
        mapCenterCrossColor = (ColorPickerPreference) findPreference("map_center_cross_color");
        mapCenterCrossColor.setOnPreferenceChangeListener(this);
        photoWMColorPickerPreference = (PhotoWMColorPickerPreference) findPreference("photo_sy_text_color");
        photoWMColorPickerPreference.setOnPreferenceChangeListener(this);
        mapGnssIconShow = (CheckBoxPreference) findPreference("map_gnss_icon_show");
        identifyIsOpen = (CheckBoxPreference) findPreference("identify_is_open");
        screenrotateIsOpen = (CheckBoxPreference) findPreference("screen_rotate_is_open");
        autobackup_is_open_data = (CheckBoxPreference) findPreference("autobackup_is_open_data");
        autobackup_is_close_data = (CheckBoxPreference) findPreference("autobackup_is_close_data");
        // Screen rotation and both watermark content flags are read from MapzoneConfig with
        // default false and pushed into the checkboxes, so the widget and the config agree on
        // entry.
        boolean isopen = mzConfig.getBoolean("screen_rotate_is_open", false);
        screenrotateIsOpen.setChecked(isopen);
        photo_sy_text_content_xy = (CheckBoxPreference) findPreference("photo_sy_text_content_xy");
        photo_sy_text_content_time = (CheckBoxPreference) findPreference("photo_sy_text_content_time");
        boolean photoxyShow = mzConfig.getBoolean(main.java.com.mz_map_adjunct.Constances.PHOTOWMCONTENTXY, false);
        boolean phototimeShow = mzConfig.getBoolean(main.java.com.mz_map_adjunct.Constances.PHOTOWMCONTENTTIME, false);
        photo_sy_text_content_xy.setChecked(photoxyShow);
        photo_sy_text_content_time.setChecked(phototimeShow);

        // Registers this fragment's change listener on the exit-app entry; the exit dialog itself
        // is opened from onPreferenceTreeClick.
        Preference exitLoginKey = findPreference("exit_app_key");
        exitLoginKey.setOnPreferenceChangeListener(this);
        // 加载影像
        initWebTilePreference();

        // initWebTilePreference has already run, so widgets inside sections removed below were
        // looked up while still attached. Each false flag removes its whole section from the root
        // screen.
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (!APPConfiguration.Settings.isShowLoginUrl) {
            preferenceScreen.removePreference(findPreference("loginurlsetting"));//移除连接网络区域
        }
        if (!APPConfiguration.Settings.isShowWebTileSetting) {
            preferenceScreen.removePreference(findPreference("webtilesetting"));//移除地图加载
        }
        if (!APPConfiguration.Settings.isShowOfflineWebTileSetting) {
            preferenceScreen.removePreference(findPreference("offlinewebtilesetting"));//移除影像下载
        }
        if (!APPConfiguration.Settings.isShowOfflineWebTileStorageDirectorySetting) {
            preferenceScreen.removePreference(findPreference("offline_images_storage_directory_setting"));//移除影像存储目录
        }
        if (!APPConfiguration.Settings.isShowStartLocationByNetworkSetting) {
            preferenceScreen.removePreference(findPreference("startlocationbynetwork"));//移除启用网络辅助定位功能
        }
        if (!APPConfiguration.Settings.isShowPhotoWallSetting) {
            preferenceScreen.removePreference(findPreference("photowallsettings"));//移除照片墙开启比例与照片墙中心点
        }
        if (!APPConfiguration.Settings.isShowGnssSetting) {
            preferenceScreen.removePreference(findPreference("gnsssetting"));//移除GNSS
        }
        if (!APPConfiguration.Settings.isShowGnssIconSetting) {
            preferenceScreen.removePreference(findPreference("gnsssiconetting"));//移除GNSS图标显示
        }
        if (!APPConfiguration.Settings.isShowGnssIconColorSetting) {
            preferenceScreen.removePreference(findPreference("gnssiconcolorsetting"));//移除GNSS图标颜色
        }
        if (!APPConfiguration.Settings.isShowMapCenterSetting) {
            preferenceScreen.removePreference(findPreference("mapcentersetting"));//移除地图中心点十字丝
        }
        if (!APPConfiguration.Settings.isShowIdentifySetting) {
            preferenceScreen.removePreference(findPreference("identifysetting"));//移除是否进入地图开关
        }
        if (!APPConfiguration.Settings.isShowScreenRotateSetting) {
            preferenceScreen.removePreference(findPreference("screenrotatesetting"));//移除屏幕旋转开关
        }
        if (!APPConfiguration.Settings.isShowAutoBackupSetting) {
            preferenceScreen.removePreference(findPreference("autobackupsetting"));//移除自动备份zdb开关
        }
        if (!APPConfiguration.Settings.isShowSketchSetting) {
            preferenceScreen.removePreference(findPreference("sketchsetting"));//移除草图设置
        }
        if (!APPConfiguration.Settings.isShowSketchGnssSetting) {
            preferenceScreen.removePreference(findPreference("sketchgnsssetting"));//移除GNSS
        }
        if (!APPConfiguration.Settings.isShowSketchOtherSetting) {
            preferenceScreen.removePreference(findPreference("sketchothersetting"));//移除其他设置
        }
        if (!APPConfiguration.Settings.isShowPanelTextSizeSetting) {
            preferenceScreen.removePreference(findPreference("paneltextsetting"));//移除区域面板字体大小
        }
        // The logout entry stays only when login is enabled in the configuration and a user is
        // currently logged in.
        if (!APPConfiguration.MoreSettings.isShowLogin || !LoginSet.userLogin.isLogin()) {
            preferenceScreen.removePreference(findPreference("exit_login_key_container"));
        }
        if (!APPConfiguration.Settings.isShowPhotoWaterMark) {
            preferenceScreen.removePreference(findPreference("photowatersetting"));//照片水印
        }

        // Appends one SettingPreference for each configured extra item to the extra category, in
        // list order; an empty list adds nothing.
        for (BaseSettingItem prference : APPConfiguration.MoreSettings.extraPreferences) {
            SettingPreference sp = new SettingPreference(getActivity(), prference);
            ((PreferenceCategory)findPreference("preference_category_extra")).addPreference(sp);
        }

        // When the photo-wall section is allowed but the application reports that the new photo
        // wall is not open, the section is removed here as well.
        if (APPConfiguration.Settings.isShowPhotoWallSetting && !MapzoneApplication.getInstance().getIsOpenNewPhotoW()) {
            preferenceScreen.removePreference(findPreference("photowallsettings"));//开启照片墙显示比例与照片墙中心点
        }
        if (!APPConfiguration.Settings.isShowCheckUpdate){
            preferenceScreen.removePreference(findPreference("checkupdatesetting"));//移除自动检测更新时间设置
        }


        // Both directory paths are computed even when the directory section is hidden, and the
        // public directory is created on disk if it is missing.
        String offlineDirectory = MapzoneConfig.getInstance().getOfflineMapPath();
        String screenageDirectory = MapzoneConfig.getInstance().getExternalSDCardPublicScreenageDir() + File.separator + "离线地图"
                + File.separator;
        File screenageFileDir = new File(screenageDirectory);
        if (!screenageFileDir.exists()) {
            screenageFileDir.mkdirs();
        }
        // Collapses doubled separators for the title text only. For example, a base of /a/b/
        // joined with a separator gives /a/b//..., which becomes /a/b/.... The folder above was
        // created from the unmodified path.
        screenageDirectory = screenageDirectory.replace("//", "/");
        if (APPConfiguration.Settings.isShowOfflineWebTileStorageDirectorySetting) {
            PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("offline_images_storage_directory_setting");

            currentAppDirectory = (CheckBoxPreference) preferenceCategory.findPreference(SP_KEY_OFFLINE_PRIVATE_DIRECTORY);
            publicDirectory = (CheckBoxPreference) preferenceCategory.findPreference(SP_KEY_OFFLINE_PUBLIC_DIRECTORY);

            // 设置默认空间的路径
            currentAppDirectory.setTitle("当前程序离线影像目录[" + offlineDirectory + "]");
            publicDirectory.setTitle("公共离线影像目录[" + screenageDirectory + "]");
            // Both directory boxes go through offlineListen, which never lets the framework change
            // their ticks directly.
            currentAppDirectory.setOnPreferenceChangeListener(offlineListen);
            publicDirectory.setOnPreferenceChangeListener(offlineListen);

            // Path type 1 means the public directory. Every other value, including the 0 that
            // showOfflineDialog writes for the private choice, ticks the private box, so exactly
            // one of the two is ticked.
            if (MapzoneConfig.getInstance().getOfflinePathType() == 1) {
                publicDirectory.setChecked(true);
                currentAppDirectory.setChecked(false);
            } else {
                currentAppDirectory.setChecked(true);
                publicDirectory.setChecked(false);
            }
        }

        // The cache-location category is detached from the screen. Its two checkboxes are still
        // looked up from the detached category, retitled and wired to offlineListen, which clears
        // one when the other is ticked.
        PreferenceScreen webTileSave = (PreferenceScreen) findPreference("preference_setting_fragment");
        if (APPConfiguration.Settings.isShowWebTileSetting) {
            PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("web_layer_cache_setting");
            webTileSave.removePreference(preferenceCategory);
            currentAppCache = (CheckBoxPreference) preferenceCategory.findPreference("web_layer_cache_current_app_cache");
            publicCacheDirectory = (CheckBoxPreference) preferenceCategory.findPreference("web_layer_cache_public_cache_directory");
            currentAppCache.setTitle("使用当前程序缓存目录（其他应用不可使用）");
            publicCacheDirectory.setTitle("使用公共缓存目录（Mapzone系列产品均可使用）");
            currentAppCache.setOnPreferenceChangeListener(offlineListen);
            publicCacheDirectory.setOnPreferenceChangeListener(offlineListen);
        }
    }

    /**
     * 加载影像设置
     */
    private void initWebTilePreference() {
        // Caches every radio-style checkbox and restores the ticked member of each group from
        // MapzoneConfig. It also fills the GNSS, photo-wall and update-interval summaries, then
        // attaches prefernceWebListen to every group member.
        webtileWiFi = (CheckBoxPreference) findPreference("load_webtile_only_wifi");
        webtileAllNetWork = (CheckBoxPreference) findPreference("load_webtile_all_network");
        webtileOffline = (CheckBoxPreference) findPreference("load_webtile_only_offline");

        webtileWiFiRefresh = (CheckBoxPreference) findPreference("load_webtile_only_wifi_refresh");
        webtileAllNetWorkRefresh = (CheckBoxPreference) findPreference("load_webtile_all_network_refresh");

        offlineDownloadWifi = (CheckBoxPreference) findPreference("offline_download_only_wifi");
        offlineDownloadAllNetwork = (CheckBoxPreference) findPreference("offline_download_all_network");

        keep_map_center = (CheckBoxPreference) findPreference("keep_map_center");
        keep_map_show = (CheckBoxPreference) findPreference("keep_map_show");
        no_map_keep = (CheckBoxPreference) findPreference("no_map_keep");

        MapzoneConfig mzConfig1 = MapzoneConfig.getInstance();
        // The default 0 matches no mode, so a fresh install shows no_map_keep ticked. Only the
        // ticked box is set here; the other two stay as inflated.
        int gpslocationtype = mzConfig1.getIntValue(GPS_LOCATION_TYPE_KEY, 0);
        if (gpslocationtype == KEEP_MAP_CENTER) {
            keep_map_center.setChecked(true);
        } else if (gpslocationtype == KEEP_MAP_SHOW) {
            keep_map_show.setChecked(true);
        } else {
            no_map_keep.setChecked(true);
        }
        // A read default of -1 detects a first start: all-network loading is ticked and 2 is
        // written, so later reads find a real mode. When a value is already stored, the imagery
        // checkboxes are left as inflated.
        int loadWebtileType = mzConfig1.getIntValue(LOAD_WEBTILE_TYPE_PREFERENCES_KEY, -1);
        if (loadWebtileType == -1) {
            webtileAllNetWork.setChecked(true);//默认全网络加载
            mzConfig1.putInt(LOAD_WEBTILE_TYPE_PREFERENCES_KEY, LOAD_WEBTILE_ALL_NETWORK);
        }
        // Same first-start handling for offline downloads, defaulting to Wi-Fi only (1).
        int offlineDownloadType = mzConfig1.getIntValue(OFFLINE_DOWNLOAD_TYPE_PREFERENCES_KEY, -1);
        if (offlineDownloadType == -1) {
            offlineDownloadWifi.setChecked(true);//默认启用是wifi下载
            mzConfig1.putInt(OFFLINE_DOWNLOAD_TYPE_PREFERENCES_KEY, OFFLINE_DOWNLOAD_ONLY_WIFI);
        }

        // GNSS图标颜色
        mapGnssIconShowRed = (CheckBoxPreference) findPreference("map_gnss_icon_showred");
        mapGnssIconShowYellow = (CheckBoxPreference) findPreference("map_gnss_icon_showyellow");
        mapGnssIconShowGreen = (CheckBoxPreference) findPreference("map_gnss_icon_showgreen");

        /// 草图捕捉模式
        sketch_snap_unable = (CheckBoxPreference) findPreference("sketch_snap_unable");
        sketch_snap_vertex = (CheckBoxPreference) findPreference("sketch_snap_vertex");
        sketch_snap_route = (CheckBoxPreference) findPreference("sketch_snap_route");

        // The default 1 ticks the no-snap box; a stored value outside 1 to 3 leaves all three
        // boxes as inflated.
        int snaptype = mzConfig1.getIntValue("snaptype", 1);
        if (snaptype == 1)
            sketch_snap_unable.setChecked(true);
        else if (snaptype == 2)
            sketch_snap_vertex.setChecked(true);
        else if (snaptype == 3)
            sketch_snap_route.setChecked(true);

        /// 高级GNSS设置
        min_time_label = findPreference("min_time_label");
        min_distance_label = findPreference("min_distance_label");

        // These float summaries come from plain string concatenation, so a stored 0 shows as 0.0
        // here, while the edit dialog's getEditValue shows it as 0.
        min_time_label.setSummary(MapzoneConfig.getInstance(getActivity()).getFloatValue("timespace", 0) + "");
        min_distance_label.setSummary(MapzoneConfig.getInstance(getActivity()).getFloatValue("distancespace", 0) + "");

        // 开启照片墙比例
        photo_wall_show_bl = findPreference("photo_wall_show_bl");
        // Photo-wall scale and update interval are stored as strings with defaults 50000 and 12;
        // each summary shows the raw stored text.
        photo_wall_show_bl.setSummary(MapzoneConfig.getInstance().getString("照片墙显示比例", "50000"));

        // 自动检测更新时间设置
        auto_checkupdatetime = findPreference("auto_checkupdatetime");
        auto_checkupdatetime.setSummary(MapzoneConfig.getInstance().getString("自动检测更新时间设置(小时)", "12"));

        // 草图设置
        sketch_other_autoin = (CheckBoxPreference) findPreference("sketch_other_autoin");
        // The tick state mirrors MapzoneConfig; later clicks toggle both the flag and the box in
        // onPreferenceTreeClick.
        sketch_other_autoin.setChecked(mzConfig.getBoolean("autointodetail"));

        start_location_by_network = (CheckBoxPreference) findPreference("start_location_by_network");
        start_location_by_network.setChecked(mzConfig.getBoolean("startlocationbynetwork"));

        // All sixteen group members below share one listener, which picks its behaviour by
        // preference key.
        sketch_snap_unable.setOnPreferenceChangeListener(prefernceWebListen);
        sketch_snap_vertex.setOnPreferenceChangeListener(prefernceWebListen);
        sketch_snap_route.setOnPreferenceChangeListener(prefernceWebListen);
        webtileWiFi.setOnPreferenceChangeListener(prefernceWebListen);
        webtileAllNetWork.setOnPreferenceChangeListener(prefernceWebListen);
        webtileWiFiRefresh.setOnPreferenceChangeListener(prefernceWebListen);
        webtileAllNetWorkRefresh.setOnPreferenceChangeListener(prefernceWebListen);
        webtileOffline.setOnPreferenceChangeListener(prefernceWebListen);
        offlineDownloadWifi.setOnPreferenceChangeListener(prefernceWebListen);
        offlineDownloadAllNetwork.setOnPreferenceChangeListener(prefernceWebListen);
        keep_map_center.setOnPreferenceChangeListener(prefernceWebListen);
        keep_map_show.setOnPreferenceChangeListener(prefernceWebListen);
        no_map_keep.setOnPreferenceChangeListener(prefernceWebListen);
        mapGnssIconShowRed.setOnPreferenceChangeListener(prefernceWebListen);
        mapGnssIconShowYellow.setOnPreferenceChangeListener(prefernceWebListen);
        mapGnssIconShowGreen.setOnPreferenceChangeListener(prefernceWebListen);
    }

    /**
     * Picks the message: a blocking notice when a download is running, otherwise a warning naming
     * the directory about to be used. The actual switch happens only in the click callback.
     */
    private void showOfflineDialog(boolean hasTask, final String key) {
        String message = "";
        if (hasTask) {
            message = "有离线影像下载任务没有完成，不可以修改离线影像位置。";
        } else {
            if (key.equals(SP_KEY_OFFLINE_PRIVATE_DIRECTORY)) {
                message = "修改离线影像目录后，离线影像的下载和加载都会使用“当前程序离线影像目录”，原目录中的离线影像会保存在存储中，但是不会被加载。";
            } else if (key.equals(SP_KEY_OFFLINE_PUBLIC_DIRECTORY)) {
                message = "修改离线影像目录后，离线影像的下载和加载都会使用“公共离线影像目录”，原目录中的离线影像会保存在存储中，但是不会被加载。";
            }
        }
        // hasTask is also passed to the dialog builder. The callback ignores the confirm button
        // whenever hasTask is true, so during a running download the setting stays unchanged and
        // the dialog only closes.
        AlertDialogs.getInstance().showCustomViewDialog(getActivity(), Constances.app_name, message, hasTask, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View view, Dialog dialog) {
                // On confirm, the path type and both boxes are updated together, so the ticked box
                // matches the stored type: 0 for private, 1 for public. Any other click only
                // dismisses the dialog.
                if (!hasTask && view.getId() == R.id.dialog_sure) {
                    if (key.equals(SP_KEY_OFFLINE_PRIVATE_DIRECTORY)) {
                        //选择当前私有目录
                        publicDirectory.setChecked(false);
                        currentAppDirectory.setChecked(true);
                        MapzoneConfig.getInstance().setOfflinePathType(0);
                    } else if (key.equals(SP_KEY_OFFLINE_PUBLIC_DIRECTORY)) {
                        //选择公共存储目录
                        MapzoneConfig.getInstance().setOfflinePathType(1);
                        currentAppDirectory.setChecked(false);
                        publicDirectory.setChecked(true);
                    }
                }
                dialog.dismiss();
            }
        });
    }

    //判断是否有下载任务
    private boolean hasDownloadTask() {
        // True when the offline task manager reports at least one downloading task; used to block
        // directory changes during a download.
        return !MzOfflineTaskManager.getInstance().getDownloadingTask().isEmpty();
    }

    /**
     * 设置项目的监听
     */
    private Preference.OnPreferenceChangeListener prefernceWebListen = new Preference.OnPreferenceChangeListener() {

        // Makes each checkbox group single-choice. A non-Boolean value or an uncheck returns
        // false, so the framework keeps the box ticked. A check returns true so the framework
        // saves it, after the switch has cleared the siblings and stored the mode code.
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (!(newValue instanceof Boolean)) {
                return false;
            }
            if (!(Boolean) newValue) {
                return false;
            }

            Context context = getActivity().getBaseContext();
            // This local shadows the fragment field, and both come from
            // MapzoneConfig.getInstance(); the GNSS icon cases name the field explicitly.
            MapzoneConfig mzConfig = MapzoneConfig.getInstance();
            // The main map control is fetched for every change but used only by the five imagery
            // cases, which call refreshAll after storing the new mode.
            MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
            switch (preference.getKey()) {
                // Each imagery case unchecks the other four imagery boxes before storing its code
                // from 1 to 5, so exactly one of the five stays ticked.
                case "load_webtile_only_wifi"://在WiFi下下载影像
                    webtileAllNetWork.setChecked(false);
                    webtileOffline.setChecked(false);
                    webtileWiFiRefresh.setChecked(false);
                    webtileAllNetWorkRefresh.setChecked(false);
                    mzConfig.putInt(LOAD_WEBTILE_TYPE_PREFERENCES_KEY, LOAD_WEBTILE_ONLY_WIFI);
                    mapControl.refreshAll();
                    break;
                case "load_webtile_all_network"://全网络下载影像
                    webtileWiFi.setChecked(false);
                    webtileOffline.setChecked(false);
                    webtileWiFiRefresh.setChecked(false);
                    webtileAllNetWorkRefresh.setChecked(false);
                    mzConfig.putInt(LOAD_WEBTILE_TYPE_PREFERENCES_KEY, LOAD_WEBTILE_ALL_NETWORK);
                    mapControl.refreshAll();
                    break;
                case "load_webtile_only_offline"://仅使用离线影像
                    webtileWiFi.setChecked(false);
                    webtileAllNetWork.setChecked(false);
                    webtileWiFiRefresh.setChecked(false);
                    webtileAllNetWorkRefresh.setChecked(false);
                    mzConfig.putInt(LOAD_WEBTILE_TYPE_PREFERENCES_KEY, LOAD_WEBTILE_ONLY_OFFLINE);
                    mapControl.refreshAll();
                    break;
                //加载最新影像
                case "load_webtile_only_wifi_refresh":
                    webtileAllNetWork.setChecked(false);
                    webtileOffline.setChecked(false);
                    webtileWiFi.setChecked(false);
                    webtileAllNetWorkRefresh.setChecked(false);
                    mzConfig.putInt(LOAD_WEBTILE_TYPE_PREFERENCES_KEY, LOAD_WEBTILE_ONLY_WIFI_REFRESH);
                    mapControl.refreshAll();
                    break;
                case "load_webtile_all_network_refresh":
                    webtileAllNetWork.setChecked(false);
                    webtileWiFi.setChecked(false);
                    webtileOffline.setChecked(false);
                    webtileWiFiRefresh.setChecked(false);
                    mzConfig.putInt(LOAD_WEBTILE_TYPE_PREFERENCES_KEY, LOAD_WEBTILE_ALL_NETWORK_REFRESH);
                    mapControl.refreshAll();
                    break;
                // Offline download cases clear the opposite box, store 1 or 2, then tell the
                // DownloadManager that the setting changed.
                case "offline_download_only_wifi":
                    offlineDownloadAllNetwork.setChecked(false);
                    mzConfig.putInt(OFFLINE_DOWNLOAD_TYPE_PREFERENCES_KEY, OFFLINE_DOWNLOAD_ONLY_WIFI);
                    DownloadManager.getInstance().offlineSettingChange(getActivity());
                    break;
                case "offline_download_all_network":
                    offlineDownloadWifi.setChecked(false);
                    mzConfig.putInt(OFFLINE_DOWNLOAD_TYPE_PREFERENCES_KEY, OFFLINE_DOWNLOAD_ALL_NETWORK);
                    DownloadManager.getInstance().offlineSettingChange(getActivity());
                    break;
                // GNSS display cases store 1, 2 or 3; no map refresh is triggered for them.
                case "keep_map_center":
                    keep_map_show.setChecked(false);
                    no_map_keep.setChecked(false);
                    mzConfig.putInt(GPS_LOCATION_TYPE_KEY, KEEP_MAP_CENTER);
                    break;
                case "keep_map_show":
                    keep_map_center.setChecked(false);
                    no_map_keep.setChecked(false);
                    mzConfig.putInt(GPS_LOCATION_TYPE_KEY, KEEP_MAP_SHOW);
                    break;
                case "no_map_keep":
                    keep_map_center.setChecked(false);
                    keep_map_show.setChecked(false);
                    mzConfig.putInt(GPS_LOCATION_TYPE_KEY, NO_MAP_KEEP);
                    break;
                // Snap cases store the field codes 1, 2 or 3, which are read back at startup.
                case "sketch_snap_unable":
                    sketch_snap_vertex.setChecked(false);
                    sketch_snap_route.setChecked(false);
                    mzConfig.putInt("snaptype", unable);
                    break;
                case "sketch_snap_vertex":
                    sketch_snap_unable.setChecked(false);
                    sketch_snap_route.setChecked(false);
                    mzConfig.putInt("snaptype", vertex);
                    break;
                case "sketch_snap_route":
                    sketch_snap_unable.setChecked(false);
                    sketch_snap_vertex.setChecked(false);
                    mzConfig.putInt("snaptype", route);
                    break;
                // GNSS icon color cases save through the dedicated setter and set all three boxes
                // explicitly, the tapped one included.
                case "map_gnss_icon_showred":
                    SettingFragmentPortrait.this.mzConfig.setShowGnssIconColor(Color.RED);
                    mapGnssIconShowRed.setChecked(true);
                    mapGnssIconShowYellow.setChecked(false);
                    mapGnssIconShowGreen.setChecked(false);
                    break;
                case "map_gnss_icon_showyellow":
                    SettingFragmentPortrait.this.mzConfig.setShowGnssIconColor(Color.YELLOW);
                    mapGnssIconShowRed.setChecked(false);
                    mapGnssIconShowYellow.setChecked(true);
                    mapGnssIconShowGreen.setChecked(false);
                    break;
                case "map_gnss_icon_showgreen":
                    SettingFragmentPortrait.this.mzConfig.setShowGnssIconColor(Color.GREEN);
                    mapGnssIconShowRed.setChecked(false);
                    mapGnssIconShowYellow.setChecked(false);
                    mapGnssIconShowGreen.setChecked(true);
                    break;
            }
            // Reached for every ticked key, including keys no case matches, which are accepted
            // without side effects.
            return true;
        }
    };

    /**
     * Handles the directory and cache checkboxes. The new value must be a Boolean; unchecks are
     * refused, so one box of each pair stays ticked.
     */
    private Preference.OnPreferenceChangeListener offlineListen = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (!(Boolean) newValue) {
                return false;
            }
            String key = preference.getKey();
            // Directory changes are always refused here and deferred to the dialog. Returning
            // false keeps the current ticks, and confirming in showOfflineDialog applies both the
            // new ticks and the stored path type.
            if (key.equals(SP_KEY_OFFLINE_PRIVATE_DIRECTORY)
                    || key.equals(SP_KEY_OFFLINE_PUBLIC_DIRECTORY)) {
                boolean hasTask = hasDownloadTask();
                // 目录的切换在对话框确认后进行
                showOfflineDialog(hasTask, key);
                return false;
            } else if (key.equals("web_layer_cache_current_app_cache")) {
                publicCacheDirectory.setChecked(false);
            } else if (key.equals("web_layer_cache_public_cache_directory")) {
                currentAppCache.setChecked(false);
            }
            return true;
        }
    };


    /**
     * Reacts only between registration in onResume_try and removal in onPause_try, after the
     * framework has saved the changed key. Each case copies the saved boolean into MapzoneConfig.
     * The read defaults are false for the cross, GNSS icon and debug keys and true for the rest;
     * they apply only when the key is absent.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        new TryRunMethod(getActivity()) {
            @Override
            public void run_try(Context context_try) throws Exception {
                setActionInfo("");
                boolean isopen;
                switch (key) {
                    case "map_center_cross_show"://地图中心十字丝
                        mzConfig.setCross(sharedPreferences.getBoolean(key, false));
                        break;
                    case "map_gnss_icon_show"://显示GNSS图标
                        mzConfig.setShowGnssIcon(sharedPreferences.getBoolean(key, false));
                        break;
                    case "screen_rotate_is_open":
                        //判断屏幕旋转是否打开
                        isopen = sharedPreferences.getBoolean(key, true);
                        mzConfig.putBoolean("screen_rotate_is_open", isopen);
                        ((MzTitleBarActivity) getActivity()).resetlockInitScreenOrientation();
                        break;
                    case "photolayer_is_open":
                        //判断照片墙不显示范围是否打开
                        isopen = sharedPreferences.getBoolean(key, true);
                        mzConfig.putBoolean("photolayer_is_open", isopen);
                        MapzoneApplication.getInstance().getMainMapControl();
                        break;
                    case SP_KEY_AUTOBACKUP_IS_OPEN_DATA:
                        isopen = sharedPreferences.getBoolean(key, true);
                        mzConfig.putBoolean(SP_KEY_AUTOBACKUP_IS_OPEN_DATA, isopen);
                        // The checkbox is set again from the saved value, so the widget matches
                        // MapzoneConfig, which initialises it in onResume_try.
                        autobackup_is_open_data.setChecked(isopen);

                        break;
                    case SP_KEY_AUTOBACKUP_IS_CLOSE_DATA:
                        isopen = sharedPreferences.getBoolean(key, true);
                        mzConfig.putBoolean(SP_KEY_AUTOBACKUP_IS_CLOSE_DATA, isopen);
                        autobackup_is_close_data.setChecked(isopen);

                        break;
                    // Watermark content flags are stored under the adjunct module's constant keys,
                    // the same keys initPreference reads at startup.
                    case "photo_sy_text_content_xy":
                        isopen = sharedPreferences.getBoolean(key, true);
                        mzConfig.putBoolean(main.java.com.mz_map_adjunct.Constances.PHOTOWMCONTENTXY, isopen);
                        photo_sy_text_content_xy.setChecked(isopen);
                        break;
                    case "photo_sy_text_content_time":
                        isopen = sharedPreferences.getBoolean(key, true);
                        mzConfig.putBoolean(main.java.com.mz_map_adjunct.Constances.PHOTOWMCONTENTTIME, isopen);
                        photo_sy_text_content_time.setChecked(isopen);
                        break;
                    case "debug_show_boolean"://Debug模式
                        mzConfig.setDebug(sharedPreferences.getBoolean(key, false));
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Re-reads MapzoneConfig into the widgets on every resume. The shared-preference listener is
     * registered last, so the setChecked calls above cannot reach onSharedPreferenceChanged.
     */
    @Override
    public void onResume_try() throws Exception {
        super.onResume_try();

        loginURL.setSummary(cn.dradavo.mapzone.util.Constances.getSERVICE_IP());

        mapCenterCrossShow.setChecked(mzConfig.isCross());

        // 十字丝颜色
        Integer valueColor = Integer.valueOf(String.valueOf(mzConfig.getCrossColor()));
        mapCenterCrossColor.setColor(valueColor);
        mapCenterCrossColor.setSummary(ColorPickerPreference.convertToARGB(valueColor));
        // The stored text is parsed as a decimal int, matching how onPreferenceChange writes it;
        // unset, it is the red that the watermark is drawn in (AdjunctUtil.defWm).
        Integer photoWMColor = Integer.valueOf(mzConfig.getString(main.java.com.mz_map_adjunct.Constances.PHOTOWMTEXTCOLOR, "" + Color.RED));
        photoWMColorPickerPreference.setColor(photoWMColor);
        photoWMColorPickerPreference.setSummary(PhotoWMColorPickerPreference.convertToARGB(photoWMColor));

        mapGnssIconShow.setChecked(mzConfig.isShowGnssIcon());
        // One color box is ticked only when the stored color is exactly red, yellow or green; any
        // other value leaves all three as they were.
        int color = mzConfig.getShowGnssIconColor();
        if (color == Color.RED) {
            mapGnssIconShowRed.setChecked(true);
            mapGnssIconShowYellow.setChecked(false);
            mapGnssIconShowGreen.setChecked(false);
        } else if (color == Color.YELLOW) {
            mapGnssIconShowRed.setChecked(false);
            mapGnssIconShowYellow.setChecked(true);
            mapGnssIconShowGreen.setChecked(false);
        } else if (color == Color.GREEN) {
            mapGnssIconShowRed.setChecked(false);
            mapGnssIconShowYellow.setChecked(false);
            mapGnssIconShowGreen.setChecked(true);
        }

        // Identification defaults to on; both backup switches default to the project configuration
        // value.
        identifyIsOpen.setChecked(mzConfig.getBoolean("identify_is_open", true));
        //设置自动备份开关的状态
        autobackup_is_open_data.setChecked(MapzoneConfig.getInstance().getBoolean(SP_KEY_AUTOBACKUP_IS_OPEN_DATA,
                APPConfiguration.ProjectConfig.defaultUseAutoBackupZdb));

        autobackup_is_close_data.setChecked(MapzoneConfig.getInstance().getBoolean(SP_KEY_AUTOBACKUP_IS_CLOSE_DATA,
                APPConfiguration.ProjectConfig.defaultUseAutoBackupZdb));

        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Pairs with the registration at the end of onResume_try, so changes made while the screen is
     * paused are not handled by this fragment.
     */
    @Override
    public void onPause_try() throws Exception {
        super.onPause_try();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Handles the two color pickers. It always returns false, so the framework does not store the
     * raw picker value; the color is saved through MapzoneConfig instead.
     */
    @Override
    public boolean onPreferenceChange(final Preference preference, Object objValue) {
        new TryRunMethod(getActivity()) {
            @Override
            public void run_try(Context context_try) throws Exception {
                setActionInfo("");
                switch (preference.getKey()) {
                    case "map_center_cross_color":
                        // The summary shows the color as picked, before getColorInt forces an
                        // alpha. For example, 0x00112233 is summarised as picked, then stored and
                        // set on the picker as 0xff112233.
                        Integer cColor = Integer.valueOf(String.valueOf(objValue));
                        preference.setSummary(ColorPickerPreference.convertToARGB(cColor));
                        cColor = getColorInt(cColor);
                        mzConfig.setCrossColor(cColor);
                        mapCenterCrossColor.setColor(cColor);
                        break;
                    case "map_gnss_icon_color":
                        // The GNSS icon color key only shows a not-available toast and stores
                        // nothing.
                        Toast.makeText(getActivity(), "功能未开放", Toast.LENGTH_LONG).show();
                        break;
                    case "photo_sy_text_color":
                        Integer gnssColor = Integer.valueOf(String.valueOf(objValue));
                        preference.setSummary(PhotoWMColorPickerPreference.convertToARGB(gnssColor));
                        gnssColor = getColorInt(gnssColor);
                        // Stored as decimal text, so onResume_try parses it back with
                        // Integer.valueOf; a color with the top bit set is negative, for example
                        // 0xffff0000 is written as -65536.
                        mzConfig.putString(main.java.com.mz_map_adjunct.Constances.PHOTOWMTEXTCOLOR, "" + gnssColor);
                        ((PhotoWMColorPickerPreference)preference).setColor(gnssColor);
                        break;
                    default:
                        break;
                }
            }
        };
        return false;
    }

    /**
     * Dispatches clicks by key and ignores entries without one. Returning false lets the
     * framework's default click handling still run.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
        final String key = preference.getKey();
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        new TryRunMethod(getActivity()) {
            @Override
            public void run_try(Context context_try) throws Exception {
                switch (key) {
                    case "login_url":
                        startActivity(new Intent(ac, NetSettingActivity.class));
                        break;
                    case "exit_login_key":
                        exitLoginDialog();
                        break;
                    case "exit_app_key":
                        exitAPPDialog();
                        break;
                    case "min_time_label":
                        showGNSSSettingDialog(1);
                        break;
                    case "min_distance_label":
                        showGNSSSettingDialog(2);
                        break;
                    case "sketch_other_autoin":
                        // Flips the stored autointodetail flag and ticks the box to match; both
                        // lines read the old value, so they agree.
                        sketch_other_autoin.setChecked(!mzConfig.getBoolean("autointodetail"));
                        mzConfig.putBoolean("autointodetail", !mzConfig.getBoolean("autointodetail"));
                        break;
                    // Turning network-assisted location on needs confirmation in a dialog; turning
                    // it off happens at once. On confirm the flag is flipped and the box follows
                    // it; any other button resets the box to the stored value.
                    case "start_location_by_network":
                        AlertDialogs.DialogOnClickListener dialogOnClickListener = new AlertDialogs.DialogOnClickListener() {
                            @Override
                            public void onClickListener_try(View view, Dialog dialog) {
                                if (view.getId() == R.id.dialog_sure) {
                                    start_location_by_network.setChecked(!mzConfig.getBoolean("startlocationbynetwork"));
                                    mzConfig.putBoolean("startlocationbynetwork", !mzConfig.getBoolean("startlocationbynetwork"));
                                    dialog.dismiss();
                                } else {
                                    start_location_by_network.setChecked(mzConfig.getBoolean("startlocationbynetwork"));
                                    dialog.dismiss();
                                }
                            }
                        };
                        if (!mzConfig.getBoolean("startlocationbynetwork")) {
                            String message = "启用网络辅助定位后，可能因网络定位不稳定造成实际定位位置的偏差，请谨慎启用此功能。确定启用网络辅助定位吗？";
                            AlertDialogs.getInstance().showCustomViewDialog(getActivity(), getActivity().getResources()
                                    .getString(R.string.app_name), message, false, dialogOnClickListener);
                        } else {
                            start_location_by_network.setChecked(false);
                            mzConfig.putBoolean("startlocationbynetwork", false);
                        }
                        break;
                    case "photo_wall_show_bl":
                        showPWSettingDialog();
                        break;
                    case "auto_checkupdatetime":
                        showCheckUpdateTimeSettingDialog();
                        break;
                    default:
                        break;
                }
            }
        };
        return false;
    }

    /**
     * clickType 1 edits the minimum time (timespace); any other value edits the minimum distance
     * (distancespace). The field is prefilled through getEditValue, so a stored 0 appears as 0
     * rather than 0.0.
     */
    private void showGNSSSettingDialog(final int clickType) {
        final View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.singleline_edittext_layout,
                null);
        final EditText etValue = (EditText) textEntryView.findViewById(R.id.singleline_edittext_et);
        etValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etValue.setHint("0");
        TextView title = (TextView) textEntryView.findViewById(R.id.tv_name_lable);
        title.setText(clickType == 1 ? "最小时间间隔(s):" : "最小距离间隔(m):");
        String value = MapzoneConfig.getInstance(getActivity()).getFloatValue(clickType == 1 ? "timespace" : "distancespace", 0)
                + "";
        etValue.setText(getEditValue(Float.valueOf(value)));
        etValue.setSelection(etValue.length());
        AlertDialogs.getInstance().showCustomViewDialog(getActivity(), textEntryView, Constances.app_name, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View view, Dialog dialog) {
                String inputValue = etValue.getText().toString();
                // Returning without dismissing keeps the dialog open for correction after empty or
                // non-numeric input.
                if (TextUtils.isEmpty(inputValue)) {
                    AlertDialogs.getInstance().showShortToast(getActivity(), "填写值不可以为空");
                    return;
                } else {
                    // Accepts unsigned decimals only: 12 and 0.5 pass, while .5, 1., -1 and 1e3
                    // are rejected.
                    if (!inputValue.matches("^[0-9]+(\\.[0-9]+)?$")) {
                        AlertDialogs.getInstance().showShortToast(getActivity(), "填写值只能为数字");
                        return;
                    }
                    // The summary is built from the parsed value, while the stored float comes
                    // from Float.valueOf on the same text.
                    float value = FileUtils.parseStringToFloat(inputValue);
                    if (clickType == 1) {
                        min_time_label.setSummary(getEditValue(value));
                        mzConfig.putFloat("timespace", Float.valueOf(inputValue));
                    } else {
                        min_distance_label.setSummary(getEditValue(value));
                        mzConfig.putFloat("distancespace", Float.valueOf(inputValue));
                    }
                }
                dialog.dismiss();
            }
        });
    }


    /**
     * Edits the photo-wall scale, kept as raw text with default 50000; the text is saved and shown
     * exactly as entered, with no numeric check.
     */
    private void showPWSettingDialog() {
        final View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.singleline_edittext_layout, null);
        final EditText etValue = (EditText) textEntryView.findViewById(R.id.singleline_edittext_et);
        etValue.setHint("0");
        TextView title = (TextView) textEntryView.findViewById(R.id.tv_name_lable);
        title.setText("照片显示比例设置");
        etValue.setText(MapzoneConfig.getInstance().getString("照片墙显示比例", "50000"));
        AlertDialogs.showCustomViewDialog(getActivity(), textEntryView, Constances.app_name, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View view, Dialog dialog) {
                String value = etValue.getText().toString();
                photo_wall_show_bl.setSummary(value);
                mzConfig.putString("照片墙显示比例", value);
                dialog.dismiss();
            }
        });
    }

    // 自动检测更新频率设置
    private void showCheckUpdateTimeSettingDialog() {
        // Same flow as the photo-wall dialog, for the update interval in hours with default 12,
        // kept as raw text.
        final View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.singleline_edittext_layout, null);
        final EditText etValue = (EditText) textEntryView.findViewById(R.id.singleline_edittext_et);
        etValue.setHint("0");
        TextView title = (TextView) textEntryView.findViewById(R.id.tv_name_lable);
        title.setText("自动检测更新时间设置(小时)");
        etValue.setText(MapzoneConfig.getInstance().getString("自动检测更新时间设置(小时)", "12"));
        AlertDialogs.showCustomViewDialog(getActivity(), textEntryView, Constances.app_name, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View view, Dialog dialog) {
                String value = etValue.getText().toString();
                 auto_checkupdatetime.setSummary(value);
                mzConfig.putString("自动检测更新时间设置(小时)", value);
                dialog.dismiss();
            }
        });
    }

    /**
     * Maps zero to 0 and any other value to Float's default text, for example 2.5 to 2.5 and 3 to
     * 3.0; negative zero also compares equal to 0.
     */
    private String getEditValue(float value) {
        return value == 0 ? "0" : String.valueOf(value);
    }

    /**
     * Only defers to the base class; no request codes are handled here.
     */
    @Override
    public void onActivityResult_try(int requestCode, int resultCode, Intent data) throws Exception {
        super.onActivityResult_try(requestCode, resultCode, data);
    }

    /**
     * 退出程序提示框
     */
    public void exitAPPDialog() {
        // The dialog is dismissed before any check. Cancel then returns; any other click runs the
        // toolbox exit followed by the application exit, in that order.
        AlertDialogs.showCustomViewDialog(ac, Constances.app_name, "确定要退出程序？", false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View view, Dialog dialog) {
                dialog.dismiss();
                if (view.getId() == R.id.dialog_cancel) return;
                ToolBoxHelper.exitApp(getActivity());
                MapzoneApplication.getInstance().exitApp(getActivity());
            }
        });
    }

    /**
     * On confirm, clears the stored encrypted login text and the in-memory login info, then runs
     * the toolbox logout. It then starts automatic login when login verification is configured, or
     * otherwise replaces this activity with MoreSettingsActivity.
     */
    public void exitLoginDialog() {
        AlertDialogs.getInstance().showCustomViewDialog(ac, Constances.app_name, "确定要退出当前登录的账号？", false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View view, Dialog dialog) {
                dialog.dismiss();
                if (view.getId() == R.id.dialog_cancel) return;
                MapzoneConfig.getInstance().putString(LoginSet.userLogin.LOGININFO_ENCRYPT_JSON, "");
                LoginSet.userLogin.setLoginInfo(null);
                ToolBoxHelper.exitLogin(ac);
                if (APPConfiguration.MainPager.isLoginVerification) {

                    AutoLoginBiz.login(getActivity(), false);
                } else {
                    skipMoreSettingActivity();
                }
            }
        });
    }

    private void skipMoreSettingActivity() {
        // The host activity finishes right after starting MoreSettingsActivity, so going back does
        // not return to it.
        getActivity().startActivity(new Intent(getActivity(), MoreSettingsActivity.class));
        getActivity().finish();
    }

    /**
     * Forces a visible alpha: when the top byte is 0 it becomes 0xff, otherwise the color is
     * returned unchanged. The four masked parts do not overlap, so the sum acts like a bitwise OR;
     * for example, 0x00336699 gives 0xff336699, and 0x80336699 stays 0x80336699.
     */
    private int getColorInt(Integer integer) {
        int alpha = integer & 0xff000000;
        // 透明度为0时按不透明处理
        return (alpha == 0 ? 0xff000000 : alpha) + (integer & 0x00ff0000) + (integer & 0x0000ff00) + (integer & 0x000000ff);
    }

}

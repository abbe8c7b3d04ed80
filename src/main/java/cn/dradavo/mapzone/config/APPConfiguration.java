/*
 * Holds the app's feature switches and UI options as mutable static fields, grouped by screen or
 * tool in nested classes, so any code can read or change them and every change is seen
 * process-wide. Most members are plain booleans with a starting value. The few members with
 * behavior are CheckRule.setShowType, which keeps a copy in Constance in step, the MainPager and
 * DetailSettings accessors, and DetailSettings.getActivityClass. That method picks the detail
 * screen for a form type by checking dynamic forms, then a case-insensitive registry, then the
 * form manager in portrait mode, and finally a default.
 */
package cn.dradavo.mapzone.config;

import android.text.TextUtils;
import android.view.View;

import cn.dradavo.mapzone.activity.DetailsActivity;
import cn.dradavo.mapzone.activity.DynamicFormActivity;
import cn.dradavo.mapzone.bussiness.UIManager;
import cn.dradavo.mapzone.common.CommonFormActivity;
import cn.dradavo.mapzone.wiget.BaseSettingItem;

import com.lorvetec.common.formview.FormManager;
import com.lorvetec.common.formview.business.FormBusinessManager;
import com.lorvetec.common.formview.business.IFormBusiness;
import com.draderio.mapzone.utils.Constance;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only nested classes live here, so an instance of the outer class carries no settings; all reads
 * and writes go to the static fields directly. Object-valued settings such as the listeners, the
 * ExtraOptions fields, MainMenu.list and ProjectManagement.listName start null, so readers see
 * null until some code assigns them, while the ArrayList fields start empty. Apart from the
 * CheckRule constants, only MainPager.menuList is final, and that fixes its reference, not its
 * contents.
 */
public class APPConfiguration {

    /**
     * 可编辑图层字段设置
     */
    public static class LayerField {
        /**
         * 底部菜单是否显示创建字段 false/true 默认false
         */
        public static boolean isShowCreateFieldMenu = false;

    }

    /**
     * 图层设置
     */
    public static class LayerSettings {
        /**
         * 是否显示图层组合分组统计 false/true 默认false
         */
        public static boolean isShowMoreGroupStatisticsButton = false;
        /**
         * 是否显示字段设置 false/true 默认false
         */
        public static boolean isShowFieldSetting = false;
        /**
         * 是否显示参数设置 false/true 默认false
         */
        public static boolean isShowAdvanceSetting = false;
        /**
         * 是否显示符号设置 false/true 默认false
         */
        public static boolean isShowSymbolSetting = false;
        /**
         * 是否显示标注设置 false/true 默认false
         */
        public static boolean isShowLabelSetting = false;
    }


    /**
     * 项目功能设置
     */
    public static class projectFunction {
        // 是否校验授权
        public static boolean isVerifyAuthorization = false;
    }

    /**
     * 画板工具设置
     */
    public static class SketchTool {
        /**
         * This field has no initializer, so it starts false, while the three switches below start
         * true.
         */
        public static boolean isShowCenterPoint;
        public static boolean isShowFile = true;
        public static boolean isShowFreeHandPoint = true;
        public static boolean isShowGnssStreamPoint = true;
    }

    /**
     * 授权设置
     */
    public static class Authorization {
        /**
         * 是否允许使用试用授权
         */
        public static boolean isAllowUsedTryOutAuthorization;
    }


    /**
     * 系统设置
     */
    public static class Settings {
        /**
         * 是否显示系统设置的登录地址修改 false/true 默认true
         */
        public static boolean isShowLoginUrl = true;
        /**
         * 是否显示系统设置的自动备份设定 false/true 默认true
         */
        public static boolean isShowAutoBackupSetting = true;
        /**
         * 是否显示系统设置的检查更新 false/true 默认true
         */
        public static boolean isShowCheckUpdate = true;
        /**
         * 是否显示系统设置的图标设定 false/true 默认true
         */
        public static boolean isShowGnssIconSetting = true;
        /**
         * 是否显示系统设置的图标颜色设定 false/true 默认true
         */
        public static boolean isShowGnssIconColorSetting = true;
        /**
         * 是否显示系统设置的GNSS设定 false/true 默认true
         */
        public static boolean isShowGnssSetting = true;
        /**
         * 是否显示系统设置的画板和工具箱 false/true 默认true
         */
        public static boolean isShowSketchSetting = true;
        /**
         * 是否显示系统设置的画板其他设置 false/true 默认true
         */
        public static boolean isShowSketchOtherSetting = true;
        /**
         * 是否显示系统设置的数据源设定 false/true 默认true
         */
        public static boolean isShowWebTileSetting = true;
        /**
         * 是否显示系统设置的退出登录 false/true 默认true
         */
        public static boolean isShowPanelExitLogin = true;
        /**
         * 是否显示系统设置的图片照片墙设定 false/true 默认true
         */
        public static boolean isShowPhotoWallSetting = true;
        /**
         * 是否显示系统设置的GNSS画板设定 false/true 默认true
         */
        public static boolean isShowSketchGnssSetting = true;
        /**
         * 是否显示系统设置的识别设定 false/true 默认true
         */
        public static boolean isShowIdentifySetting = true;
        /**
         * 是否显示系统设置的离线底图缓存位置设定 false/true 默认true
         */
        public static boolean isShowOfflineWebTileStorageDirectorySetting = true;
        /**
         * 是否显示系统设置的离线底图设定 false/true 默认true
         */
        public static boolean isShowOfflineWebTileSetting = true;
        /**
         * 是否显示系统设置的首次定位设置 false/true 默认true
         */
        public static boolean isShowMapCenterSetting = true;
        /**
         * 是否显示系统设置的GPS网络定位设置 false/true 默认true
         */
        public static boolean isShowStartLocationByNetworkSetting = true;
        /**
         * 是否显示系统设置的自动旋转屏幕设定 false/true 默认true
         */
        public static boolean isShowScreenRotateSetting = true;
        /**
         * 是否显示系统设置的照片水印 false/true 默认true
         */
        public static boolean isShowPhotoWaterMark = true;
        /**
         * 是否显示系统设置的底部面板文字字号
         */
        public static boolean isShowPanelTextSizeSetting = true;

    }


    /**
     * 更多设置
     */
    public static class MoreSettings {
        /**
         * 扩展设置项
         */
        public static List<BaseSettingItem> extraPreferences = new ArrayList<>();
        /**
         * 是否显示底图缓存 false/true 默认false
         */
        public static boolean isShowMapCache = false;
        /***
         * 是否显示离线地图 默认为false
         */
        public static boolean isShowOfflineMap = false;
        /**
         * 是否显示快门速度 默认为false
         */
        public static boolean isShowRollingShutter = false;

        /**
         * 是否显示登录 false/true 默认false
         */
        public static boolean isShowLogin = false;
        /**
         * 是否显示拍照 false/true 默认false
         */
        public static boolean isShowPhotoGraph = false;
        /**
         * 是否显示照片墙 false/true 默认false
         */
        public static boolean isShowPhoto = false;
        /**
         * 是否显示指南针 false/true 默认false
         */
        public static boolean isShowCompass = false;
        /**
         * 是否显示轨迹 false/true 默认false
         */
        public static boolean isShowTrackRecord = false;
        /**
         * 是否显示导航 false/true 默认false
         */
        public static boolean isShowNavigation = false;
        /**
         * 是否显示测量 false/true 默认false
         */
        public static boolean isShowMeasurement = false;
        /**
         * 是否显示GNSS false/true 默认false
         */
        public static boolean isShowGNSS = false;
        /**
         * 是否显示GNSS参数 false/true 默认false
         */
        public static boolean isShowGNSSParam = false;
        /**
         * 是否显示二维码 false/true 默认false
         */
        public static boolean isShowQRCode = false;
        /**
         * 是否显示定位 false/true 默认false
         */
        public static boolean isShowLocation = false;
        /**
         * 是否显示更多设置 false/true 默认false
         */
        public static boolean isShowMoreSettings = false;
        /**
         * 是否展示工具箱页面 false/true 默认false
         */
        public static boolean isShowToolView = false;

        /**
         * These six menu switches carry no description and, like the documented ones above, start
         * false until some code sets them.
         */
        public static boolean isShowTreeMeasuring = false;

        public static boolean isShowSetting = false;

        public static boolean isShowAbout = false;

        public static boolean isShowUpdate = false;

        public static boolean isShowAuthorization = false;

        public static boolean isShowMoreVerifyAuthorization = false;


        /**
         * 工具箱选项设置
         */
        public static ExtraOptions toolBoxExtraOptions = null;
    }

    /**
     * 主界面更多菜单设置
     */
    public static class MainMoreSetting {
        /**
         * 授权按钮点击事件
         */
        public static View.OnClickListener authorizationListener;
    }

    /**
     * The buffer-area group has no description of its own; the javadoc on each field names the
     * shape it enables. All seven start true, and isBufferArea is a separate field from the six
     * shape switches, with no code in this class linking them.
     */
    public static class BufferArea {
        /**
         * 是否启用缓冲区范围 默认为 true
         */
        public static boolean isBufferArea = true;

        /**
         * 是否启用居中矩形 默认为 true false 则不启用
         */
        public static boolean isBufferSquare = true;

        /**
         * 是否启用居中长度 默认为 true false 则不启用
         */
        public static boolean isBufferSize = true;

        /**
         * 是否启用两侧矩形 默认为 true false 则不启用
         */
        public static boolean isBufferALL = true;

        /**
         * 是否启用左侧矩形 默认为 true false 则不启用
         */
        public static boolean isBufferLeft = true;

        /**
         * 是否启用右侧矩形 默认为 true false 则不启用
         */
        public static boolean isBufferRight = true;

        /**
         * 是否启用居中圆形 默认为 true false 则不启用
         */
        public static boolean isBufferRound = true;

    }


    /**
     * 快捷图层配置
     */
    public static class ShortCutLayer {
        /**
         * 底部菜单项
         */
        public static ArrayList<String> bottomMenus = new ArrayList<String>();
        /**
         * 是否显示地图审核按钮 false/true 默认true
         */
        public static boolean isShowMapCheckButton = true;
        /**
         * 是否显示创建图层按钮 false/true 默认false
         */
        public static boolean isShowCreateButton = false;
        /**
         * 是否开启距离范围外禁止GNSS自动定位功能 false/true 默认true
         */
        public static boolean isOpenDistanceRangeControlGNSSAutoFix = true;

        /**
         * 图层选取条目标题是否可见，false:不可见，true:可见
         */
        public static boolean layerTitleIsVisible = true;

        /**
         * 图层是否可见，false:不可见，true:可见
         */
        public static boolean layerIsVisible = true;

        /**
         * 图层是否可选取，false不可选取，true可选取
         */
        public static boolean layerIsSelected = true;

        /**
         * 图层是否可编辑，false不可编辑，true:可编辑
         */
        public static boolean layerIsEdit = true;

        /**
         * 是否显示图层样式，true可显示样式，false不显示图层样式
         */
        public static boolean layerIsDimension = true;

        /**
         * 快捷图层的图层侧边栏的【+】按钮的菜单列表
         */
        public static ExtraOptions shortcutLayerExtraOptions = null;
    }


    /**
     * 底部工具栏
     */
    public static class MainBottomEditingToolbar {
        /**
         * 是否显示底部工具相关工具按钮
         */
        public static boolean isShowSegmentation = true;//切割
        /**
         * Each trailing comment names the editing tool that its switch shows or hides.
         */
        public static boolean isShowDeburring = true;//修面
        public static boolean isShowMerge = true;//合并
        public static boolean isShowProperty = true;//属性
        public static boolean isShowCopyValue = true;//复制
        public static boolean isShowCopyGeometry = true;//拷贝几何
        public static boolean isShowNavigation = true;//导航
        public static boolean isShowNodeList = true;//顶点列表
        public static boolean isShowSelectSplit = true;//按选择线分割
        public static boolean isShowOverlayAnalysis = true;//叠加分析
        /**
         * Delete starts hidden, unlike most tools in this toolbar.
         */
        public static boolean isShowDelete = false;//删除
        public static boolean isShowMoreTools = true;//更多工具
        public static boolean isShowPhoto = true;//拍照
        public static boolean isShowPhotoInCreate = true;//创建照片
        public static boolean isShowCreateBySelect = true;//按选择创建
        public static boolean isShowPasteValue = true;//粘贴值
        /**
         * Buffer analysis also starts hidden.
         */
        public static boolean isShowBufferArea = false;//缓冲区分析
    }


    /**
     * Both data-config upgrade paths start off unless code switches them on, while automatic
     * database backup starts on. The two query interface strings start as "" and stay so until
     * assigned.
     */
    public static class ProjectConfig {
        /**
         * 是否允许自动更新数据配置文件
         */
        public static boolean isAllowAutoDownloadDataConfigUpgrade = false;
        /**
         * 是否允许加载本地数据配置文件
         */
        public static boolean isAllowLoadLocalDataConfigUpgrade = false;
        /**
         * 项目是否使用自动备份数据库文件,默认为true
         */
        public static boolean defaultUseAutoBackupZdb = true;

        /**
         * 详情查询接口
         */
        public static String interfaceForQueryGetDataDetails = "";
        /**
         * 单点查询接口
         */
        public static String interfaceForQueryPoint = "";
    }

    /**
     * 检查规则显示设置
     */
    public static class CheckRule {
        /**
         * 全部显示
         */
        public static final int SHOW_TYPE_ALL_CHECKRULE = 0;
        /**
         * 只显示未通过
         */
        public static final int SHOW_TYPE_UNPASS_CHECKRULE = 1;

        /**
         * Starts at 0, which is SHOW_TYPE_ALL_CHECKRULE; it is private, so it can only change
         * through setShowType.
         */
        private static int showType = 0;

        /**
         * Stores the new type both here and in Constance.showType, so the two hold the same value
         * after each call. The value is not checked, so a number other than 0 or 1 is stored as
         * given.
         */
        public static void setShowType(int newType) {
            showType = newType;
            Constance.showType = newType;
        }
    }

    /**
     * 属性查询与编辑设置
     */
    public static class AdvanceSettings {

        /**
         * 是否显示标识设置选项 false/true 默认false
         */
        public static boolean isShowIdentitySetting = false;
        /**
         * 是否显示数据锁开关选项 false/true 默认false
         */
        public static boolean isShowDataLockSetting = false;
        /**
         * 是否过滤自相交数据 false/true 默认false
         */
        public static boolean isShowDisableSelfIntersect = false;
        /**
         * 是否过滤越界数据 false/true 默认false
         */
        public static boolean isShowDisableBeyongBound = false;
        /**
         * 是否禁用拓扑规则 false/true 默认false
         */
        public static boolean isShowDisableTopologySetting = false;
        /**
         * 是否显示查询字段 false/true 默认false
         */
        public static boolean isShowQueryConditionField = false;
        /**
         * 是否显示查询结果字段 false/true 默认false
         */
        public static boolean isShowQueryResultField = false;
        /**
         * 是否显示简要信息 false/true 默认false
         */
        public static boolean isShowBriefInfoSetting = false;
        /**
         * 是否显示多选字段选择 false/true 默认false
         */
        public static boolean isShowMultipleChoiceField = false;
        /**
         * 是否显示相连命名功能 false/true 默认false
         */
        public static boolean isShowAdjucntNaming = false;
        /**
         * 是否显示坐标自动填充功能 false/true 默认false
         */
        public static boolean isShowCoorAutoFillField = false;
        /**
         * 是否显示长度自动填充功能 false/true 默认false
         */
        public static boolean isShowLengthAutoFillField = false;
        /**
         * 是否显示面积自动填充功能 false/true 默认false
         */
        public static boolean isShowAreaAutoFillField = false;

        /**
         * 是否显示自动填充字段设置功能 false/true 默认false
         */
        public static boolean isShowAutoFillFields = false;
    }


    /**
     * 数据编辑页“更多”菜单设置
     */
    public static class ProjectProperties {
        /**
         * 使用是否编辑导入图层 false/true 默认false
         */
        public static boolean isCanEditWhenImportNewLayer = false;

        /**
         * Of these eight menu switches, only isShowUpData starts true; the rest start hidden.
         */
        public static boolean isShowUpData = true;
        public static boolean isShowDataSubmit = false;
        public static boolean isShowImportShape = false;
        public static boolean isShowExportShape = false;
        public static boolean isShowDataExport = false;
        public static boolean isShowDictionaryManage = false;
        public static boolean isShowTrackUpLoad = false;
        public static boolean isShowDataUpLoad = false;
        //显示数据备份
        public static boolean isShowDataBackUp = false;
        /**
         * 数据更新按钮
         */
        public static boolean isShowDataUpdate = false;
        /**
         * 数据同步按钮
         */
        public static boolean isShowDataSynch = true;
        /**
         * 更新增量按钮
         */
        public static boolean isShowCreateIncrement = false;
        /***
         * 操作项列表
         */
        public static ArrayList<String> operate = new ArrayList<>();

        /**
         * 工具箱选项设置
         */
        public static ExtraOptions toolBoxExtraOptions = null;

        /**
         * 是否显示ducah数据上传
         */
        public static boolean isShowDuCahDataUpLoad = false;
    }

    /***
     * 项目管理设置
     */
    public static class ProjectManagement {
        /**
         * 是否显示ducah数据加载按钮
         */
        public static boolean isShowDuCahDataLoad = false;
        /**
         * 工具箱选项设置
         */
        public static ExtraOptions toolBoxExtraOptions = null;
        /**
         *是否显示“创建”按钮
         */
        public static boolean isShowCreate = false;
        /**
         *是否显示“下载”按钮
         */
        public static boolean isShowDownload = false;
        /**
         *是否显示“分析”按钮
         */
        public static boolean isAnalyData = false;
        /**
         * 主分析数据表
         */
        public static String listName;

    }

    /**
     * 主界面菜单是否开启无人机模块 false/true 默认false
     */
    public static class Mzdrone {
        /**
         * Drone module switch for the main menu, off until set.
         */
        public static boolean isOpenDrone = false;
    }

    /**
     * 主界面菜单
     */
    public static class MainMenu {
        /**
         * Null until some code assigns a list; reading it earlier gives null, not an empty list.
         */
        public static List<ConfigMenu> list;
    }

    /**
     * 主界面设置
     */
    public static class MainPager {
        /**
         * 主页面中心菜单底部菜单
         */
        public static final ArrayList<String> menuList = new ArrayList<String>();
        /**
         * 设置是否显示撤销按钮（no/yes）  默认no
         */
        public static boolean isShowUnDoButton = false;
        /**
         * 设置是否显示重做按钮       默认no
         */
        public static boolean isShowReDoButton = false;
        /**
         * 设置是否显示创建按钮（no/yes）  默认no
         */
        public static boolean isShowCreateButton = false;
        /**
         * 设置是否显示(本页)删除按钮（no/yes）  默认no
         */
        public static boolean isShowDeleteButton = false;
        /**
         * 快速查询按钮
         */
        public static boolean isShowQuery = true;
        /**
         * 环境变量按钮
         */
        public static boolean isShowEnvironmentVariable = false;
        /**
         * 统计按钮
         */
        public static boolean isShowStatisticsButton = false;
        /**
         * 统计按钮点击事件
         */
        public static View.OnClickListener statisticsButtonListener = null;

        /**
         * 选择动作，只对单点查询有效
         * 填充范围
         */
        public static boolean isShowSelectActionRegion = false;
        /**
         * 增量
         */
        public static boolean isShowSelectActionAdd = false;
        /**
         * 清除
         */
        public static boolean isShowSelectActionClear = false;


        /**
         * 区域定位
         */
        public static boolean isShowRegionLocation = false;

        /**
         * 模糊搜索按钮，只对查询有效
         */
        public static boolean isShowFuzzySearchButton = false;

        /**
         * 是否显示轨迹按钮
         */
        public static boolean isShowTrackButton = false;

        /**
         * 进入软件是否需要登录验证
         */
        public static boolean isLoginVerification = false;

        /**
         * 主页面
         */
        public static Class mainActivity = null;

        /**
         * The argument is not checked, so passing null clears the stored main screen again.
         */
        public static void setMainActivity(Class activity1) {
            mainActivity = activity1;
        }

        /**
         * Returns null until setMainActivity has run, with no fallback, unlike
         * DetailSettings.getDefaultActivity.
         */
        public static Class getMainActivity() {
            return mainActivity;
        }
    }

    /***
     * 详情页设置
     */
    public static class DetailSettings {
        /**
         * 详情菜单项显示
         */
        public static DetailsMenuOptions detailsMenuOptions;
        /**
         * updateSettings fills this registry and getActivityClass reads it. Both lower-case the
         * type, so "Tree", "TREE" and "tree" share one entry, and a later registration for the
         * same type replaces the earlier one.
         */
        private static Map<String, Class> settingsMap = new HashMap<>();
        /**
         * 动态表单布局界面
         */
        public static Class dynamicFormActivity = null;
        /**
         * Null means DetailsActivity is used, both in getDefaultActivity and in the last step of
         * getActivityClass.
         */
        private static Class defaultActivity = null;//默认活动

        /**
         * 是否显示自动填充字段，默认为false
         */
        public static boolean isShowDetailAutoFillFields = false;
        /**
         * 是否在标题中显示子项，默认false
         */
        public static boolean isShowChildInTitle = false;
        /**
         * 是否显示获取坐标，默认false
         */
        public static boolean isShowGetCoordinate = false;
        /**
         * 是否显示获取长度面积，默认false
         */
        public static boolean isShowGetAreaLength = false;
        /**
         * 是否显示数据检查，默认false
         */
        public static boolean isShowDataCheck = false;
        /**
         * 是否显示相机，默认false
         */
        public static boolean isShowCamera = false;
        /**
         * 是否显示拍照，默认false
         */
        public static boolean isShowPhotos = false;
        /**
         * 是否显示事件编辑，默认false
         */
        public static boolean isShowEventEditor = false;
        /**
         * 是否显示树木测量，默认false
         */
        public static boolean isShowDetailTreeMeasuring = false;

        /**
         * Passing null restores the DetailsActivity fallback.
         */
        public static void setDefaultActivity(Class activity) {
            defaultActivity = activity;
        }

        public static Class getDefaultActivity() {
            // Never returns null: an unset default resolves to DetailsActivity.
            return defaultActivity == null ? DetailsActivity.class : defaultActivity;
        }

        /**
         * A null type throws NullPointerException from toLowerCase. A null class is stored, but
         * getActivityClass treats such an entry as absent and moves on.
         */
        public static void updateSettings(String type, Class c) {
            settingsMap.put(type.toLowerCase(), c);
        }


        /**
         * 根据类型获取详情页面的Activity
         */
        public static Class getActivityClass(String type) {
            // The checks run in a fixed order and the first match wins; type must be non-null
            // because it is lower-cased below. Dynamic forms come first, so a registry entry for a
            // dynamic-form type is never reached. They use dynamicFormActivity when it is set,
            // else DynamicFormActivity.
            if (UIManager.isDynamicForm(type)) {
                return dynamicFormActivity == null ? DynamicFormActivity.class : dynamicFormActivity;
            }
            // Second comes the registry, looked up with the lower-cased type, matching how
            // updateSettings stored it.
            Class c = settingsMap.get(type.toLowerCase());
            // A registered class is returned as is, skipping the orientation and form checks.
            if (c != null)
                return c;
            // Reads the screen orientation from MapzoneConfig, using 1 when the key is absent;
            // only the value 1 enables the form lookup below.
            int orientation = MapzoneConfig.getInstance().getIntValue("AppScreenOrientation", 1);
            // A form business registered for the type can map it to a form id. The type is
            // upper-cased before getFormId, and a non-empty answer replaces type for the
            // FormManager check only, since the registry has already been consulted.
            IFormBusiness businessById = FormBusinessManager.getInstance().getFormBusinessById(type);
            if (businessById != null) {
                //默认将type化为大写
                String msg = businessById.getFormId(type.toUpperCase());
                // A null or empty id leaves type as the caller spelled it. If getFormId("PLOT")
                // returns "" for type "plot", FormManager is then asked for "plot", not "PLOT".
                if (!TextUtils.isEmpty(msg)) {
                    type = msg;
                }
            }
            // In portrait only (value 1), CommonFormActivity is chosen when FormManager knows the
            // form. Example: type "plot", orientation 1, a business that maps "PLOT" to "F01", and
            // form "F01" present, so CommonFormActivity is returned. With orientation 2 the same
            // call skips this step.
            if (orientation == 1) {//竖屏
                // getFormById receives the possibly replaced type; a null result leaves c null and
                // sends control to the default step.
                if (FormManager.getInstance().getFormById(type) != null) {
                    c = CommonFormActivity.class;
                }
            }
            // As a last resort this applies the same rule as getDefaultActivity: the configured
            // default, else DetailsActivity. In the example above with orientation 2 and no
            // default set, DetailsActivity is returned, so c is never null after this step.
            if (c == null) {
                if (defaultActivity == null) {
                    c = DetailsActivity.class;//默认进入详情
                } else {
                    c = defaultActivity;
                }
            }

            return c;
        }

    }
}
